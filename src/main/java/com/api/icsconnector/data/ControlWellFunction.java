/*
 * Names the four functions a control well can have, each tied to a string constant from
 * ControlWellType that toString returns and fromString parses back.
 */
package com.api.icsconnector.data;

public enum ControlWellFunction
{
        SELECT (ControlWellType.CONTROL_WELL_FCN_SELECT_STR),
        NEVER (ControlWellType.CONTROL_WELL_FCN_NEVER_STR),
        NEVER_RS (ControlWellType.CONTROL_WELL_FCN_NEVER_RS_STR),
        ALWAYS (ControlWellType.CONTROL_WELL_FCN_ALWAYS_STR);

    private final String m_Type;

    private ControlWellFunction (String type)
    {
        m_Type = type;
    }
    public String toString ()
    {
        return m_Type;
    }
    public static final ControlWellFunction fromString (String str)
    {
        ControlWellFunction controlWellFunction = null;
        // Matching is exact and case-sensitive, with NEVER tested before NEVER_RS; because both
        // carry the same string in ControlWellType, "never" yields NEVER, and an unknown or null
        // string yields null.
        if (ControlWellFunction.SELECT.m_Type.equals (str))
        {
            controlWellFunction = ControlWellFunction.SELECT;
        }
        else if (ControlWellFunction.ALWAYS.m_Type.equals (str))
        {
            controlWellFunction = ControlWellFunction.ALWAYS;
        }
        else if (ControlWellFunction.NEVER.m_Type.equals (str))
        {
            controlWellFunction = ControlWellFunction.NEVER;
        }
        else if (ControlWellFunction.NEVER_RS.m_Type.equals (str))
        {
            controlWellFunction = ControlWellFunction.NEVER_RS;
        }
        return controlWellFunction;
    }
}
