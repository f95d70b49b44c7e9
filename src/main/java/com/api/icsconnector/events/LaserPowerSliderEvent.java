/*
 * Event reporting a laser-power slider's state: an ID saying whether the value changed or the
 * slider was selected, the source, and the slider's integer minimum, maximum and current value.
 */
package com.api.icsconnector.events;

public class LaserPowerSliderEvent 
    {
    public static final int EID_NONE            = 0;
    public static final int EID_VALUE_CHANGED   = 1;
    public static final int EID_SLIDER_SELECTED = 2;
    
    
    /**
     * The single constructor always overwrites these defaults, and there are no setters, so an
     * instance never changes. The constructor does not check that min <= value <= max.
     */
    private int     m_EventID = EID_NONE;
    private Object  m_Source = null;
    private int     m_Min = -1;
    private int     m_Max = -1;
    private int     m_Value = -1;

    
    public LaserPowerSliderEvent(int iEventID, Object source, int min, int max, int value)
        {
        m_EventID = iEventID;
        m_Source = source;
        m_Min = min;
        m_Max = max;
        m_Value = value;
        }
    
    public int      getEventId()
        {
        return m_EventID;
        }


    public Object getSourceObject()
        {
        return m_Source;
        }
    
    public int getValue()
        {
        return m_Value;
        }

    
    public int getMinimum()
        {
        return m_Min;
        }
    
    
    public int getMaximum()
        {
        return m_Max;
        }
    }
