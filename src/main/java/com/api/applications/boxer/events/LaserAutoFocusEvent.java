package com.api.applications.boxer.events;

public class LaserAutoFocusEvent {

	/**
	 * The only ID defined; the constructor accepts any int.
	 */
	public static final int LAF_POWER_CHANGED = 0;
    
    /**
     * Final, set once; the source may be null because it is not checked.
     */
    private final Object m_Source;
    private final int m_EventID;
    
    /**
     * Sole constructor that links the source of the event.
     * 
     * @param source	Source object for callback.
     * @param eventID	LaserAutoFocusEventID associated with this event.
     */
    public LaserAutoFocusEvent( Object source, int eventID) {
        super();
        
        m_Source = source;
        m_EventID = eventID;
    }

    public int getEventID() { return m_EventID; }
    public Object getSourceObject() { return m_Source; }    
}
