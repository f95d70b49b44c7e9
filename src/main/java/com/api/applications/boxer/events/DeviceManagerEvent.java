package com.api.applications.boxer.events;

public class DeviceManagerEvent {

    public static final int DME_PLATE_ADDED = 0;
    /**
     * Each ID is one more than the one before, so the IDs run 0 through 5; inserting a constant in
     * the middle shifts every later value.
     */
    public static final int DME_PLATE_REMOVED = DME_PLATE_ADDED + 1;
    public static final int DME_PLATE_EDITED = DME_PLATE_REMOVED + 1;
    public static final int DME_SLIDE_ADDED = DME_PLATE_EDITED + 1;
    public static final int DME_SLIDE_REMOVED = DME_SLIDE_ADDED + 1;
    public static final int DME_SLIDE_EDITED = DME_SLIDE_REMOVED + 1;
    
    /**
     * Source and ID are final, so an event cannot be retargeted after construction.
     */
    private final Object m_Source;
    private final int m_EventID;
    
    /**
     * Sole constructor that links the source of the event.
     * 
     * @param source	Source object for callback.
     * @param eventID	DeviceManagerEvent ID associated with this event.
     */
    public DeviceManagerEvent(Object source, int eventID) {
        super();
        
        m_Source = source;
        m_EventID = eventID;
    }
    public int getEventID() { return m_EventID; }    
    public Object getSourceObject() { return m_Source; }
}
