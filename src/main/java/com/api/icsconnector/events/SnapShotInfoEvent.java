/*
 * Event naming which snapshot setting changed, through one of the SSIE_ codes, together with its
 * source object. It carries no new value, so a receiver learns only what changed and where the
 * event came from.
 */
package com.api.icsconnector.events;

public class SnapShotInfoEvent 
    {
    /**
     * The codes start at 1, so 0 matches none of them.
     */
    public static final int SSIE_EVENT_OBJECTIVE_CHANGED                = 1;
    public static final int SSIE_EVENT_EXCITATION_FILTER_CHANGED        = 2;
    public static final int SSIE_EVENT_EMISSION_FILTER_CHANGED          = 3;
    public static final int SSIE_EVENT_BINNING_CHANGED                  = 4;
    public static final int SSIE_EVENT_EXPOSURE_TIME_CHANGED            = 5;
    public static final int SSIE_EVENT_OPEN_APERTURE_CHANGED            = 6;
    public static final int SSIE_EVENT_APERTURE_ROWS_CHANGED            = 7;
    public static final int SSIE_EVENT_LASER_POWER_CHANGED              = 8;
    
    private final Object m_Source;
    private final int m_EventID;
    
    /**
     * Takes the source first and the ID second, the reverse of the argument order used by the
     * wheel and autofocus event constructors.
     */
    public SnapShotInfoEvent(Object source, int evtId)
        {
        m_Source = source;
        m_EventID = evtId;
        }
    
    
    public Object getSource()
        {
        return m_Source;
        }
    
    
    public int getEventID()
        {
        return m_EventID;
        }
    }
