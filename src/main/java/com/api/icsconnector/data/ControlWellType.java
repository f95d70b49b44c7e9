/*
 * Describes one kind of control well by a name, a function and a display color, and holds string
 * constants for the XML tags and attributes that serialize control wells and their types, plus the
 * function strings that ControlWellFunction wraps. Identity rests on the name alone: equals and
 * hashCode compare only m_Name, so two types with the same name but different functions or colors
 * are equal. getColor supplies a fallback color when none was set, and clone fixes that resolved
 * color into the copy.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;

import java.awt.Color;

public class ControlWellType implements Cloneable
{
    // Serial XML Protocol Tags
    //
    public static final String CONTROL_WELLS_TAG = "ControlWells";
    public static final String CONTROL_WELL_TYPES_TAG = "ControlWellTypes";

    public static final String CONTROL_WELL_TYPE_TAG = "ControlWellType";
    public static final String CONTROL_WELL_TYPE_RESCAN_ATT_TAG = "rescan";
    public static final String CONTROL_WELL_TYPE_NAME_ATT_TAG = "name";

    public static final String CONTROL_WELL_TAG = "ControlWell";
    public static final String CONTROL_WELL_TYPE_ATT_TAG = "type";
    public static final String CONTROL_WELL_WELLID_ATT_TAG = "wellId";

    // Control Well Type Strings
    //
    public static final String CONTROL_WELL_OFF_STR = "Off";
    public static final String CONTROL_WELL_FCN_ALWAYS_STR = "always";
    public static final String CONTROL_WELL_FCN_SELECT_STR = "select";
    public static final String CONTROL_WELL_FCN_NEVER_STR = "never";
    public static final String CONTROL_WELL_FCN_NEVER_RS_STR = "never";

    // ControlWellType Attributes
    //
    public String m_Name = "";

    /**
     * New instances default to ALWAYS; the three-argument constructor stores whatever it is given,
     * null included.
     */
    public ControlWellFunction m_Function = ControlWellFunction.ALWAYS;

    private Color m_Color = null;

    // Constructors
    //
    public ControlWellType ()
    {
    }
    public ControlWellType (String name, ControlWellFunction function, Color color)
    {
        m_Name = name;
        m_Function = function;
        m_Color = color;
    }
    public Color getColor ()
    {
        Color color = m_Color;
        if (color == null)
        {
            // Guess color
            //
            if (m_Name.toLowerCase ().contains ("negative"))
                color = IUIResources.getStandardColor (IUIResources.StandardColor.RED_FOREGROUND);
            else
                color = IUIResources.getStandardColor ((IUIResources.StandardColor.GREEN_FOREGROUND));
        }
        return color;
    }
    public void setColor (Color color)
    {
        m_Color = color;
    }
    @Override
    public boolean equals (Object obj)
    {
        boolean isEqual = true;
        if (this == obj)
            isEqual = true;
        else if (obj == null)
            isEqual = false;
        else
        {
            if (getClass () != obj.getClass ())
                isEqual = false;
            else
            {
                ControlWellType other = (ControlWellType) obj;
                // Two null names count as equal; otherwise String.equals decides, so a difference
                // in letter case makes the two types unequal.
                if (m_Name == null)
                {
                    if (other.m_Name != null)
                        isEqual = false;
                }
                else
                {
                    if (!m_Name.equals (other.m_Name))
                        isEqual = false;
                }
            }
        }
        return isEqual;
    }
    // Only the name takes part, matching equals
    //
    public int hashCode ()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_Name == null) ? 0 : m_Name.hashCode ());
        return result;
    }
    public Object clone ()
    {
        // Passes getColor() rather than m_Color, so a type with no color set yields a clone whose
        // color is fixed to the guessed one and no longer follows later name changes.
        ControlWellType clone = new ControlWellType (m_Name, m_Function, getColor ());
        return clone;
    }
}
