/*
 * Immutable notice that pairs the DataProcessor raising it with one of six integer event IDs,
 * which listeners read back through getSource and getID.
 */
package com.api.image.processing.dataprocessors;

public class DataProcessingEvent
{
    public static final int PROCESSING_START_EVENT = 0;
    public static final int PROCESSING_END_EVENT = 1;
    public static final int ATTRIBUTE_CHANGE_EVENT = 2;
    public static final int SPATIAL_CHANGE_EVENT = 3;
    public static final int BEGIN_STATE_CHANGE_EVENT = 4;
    public static final int END_STATE_CHANGE_EVENT = 5;

    private final DataProcessor m_Object;
    private final int m_EventID;
    
    /**
     * The constructor does not check eventID, so values outside the six constants are stored as
     * given.
     */
    public DataProcessingEvent(DataProcessor object, int eventID)
    {
        m_Object = object;
        m_EventID = eventID;
    }
    
    public DataProcessor getSource()
    {
        return (m_Object);
    }
    
    public int getID()
    {
        return (m_EventID);
    }
}
