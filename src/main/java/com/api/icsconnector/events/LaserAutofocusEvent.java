/*
 * Immutable event holding an ID, a source object and an untyped value, all fixed by the
 * constructor. LAF_OFFSET_CHANGED (0) is the only ID defined here, and receivers must cast the
 * value themselves.
 */
package com.api.icsconnector.events;

public class LaserAutofocusEvent 
    {
    public static final int LAF_OFFSET_CHANGED = 0;
    
    private final Object m_SourceObject;
    private final int    m_EventID;
    private final Object m_Value;
    
    public LaserAutofocusEvent(int iEventID, Object obsObj, Object value)
        {
        m_EventID = iEventID;
        m_SourceObject = obsObj;
        m_Value = value;
        }

    
    public Object  getSourceObject()
        {
        return m_SourceObject;
        }
    
    
    public int     getEventID()
        {
        return m_EventID;
        }

    
    public Object  getValue()
        {
        return m_Value;
        }
    }
