/*
 * Event sent when a new objective is selected, carrying an ID, the source object and an untyped
 * value that receivers must cast.
 */
package com.api.icsconnector.events;

public class ObjectiveWheelEvent 
    {
    public static final int EID_NEW_OBJECTIVE_SELECTED = 0;
    
    private Object m_SourceObject;
    private int m_EventID;
    private Object m_Value;
    
    /**
     * Leaves the source and value null; use the three-argument form when receivers need them.
     */
    public ObjectiveWheelEvent(int iEventID)
        {
        m_EventID = iEventID;
        }
    
    
    public ObjectiveWheelEvent(int iEventID, Object obsObj, Object value)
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
