package com.api.framework.charting.model;

/*
 * The ChartModelEvent class is used to send chart model 
 * related events to the charting model listener(s).
 */
public class ChartModelEvent 
{
	/*
	 * The id returned when the charting data model is 
	 * expanded vertically and or horizontally.
	 */
	public static final int CME_EVENT_DATA_CHANGED 						= 0;
	
	
	/**
	 * The source is fixed at construction, so every listener sees the model that published the
	 * event, never a later replacement.
	 */
	private final Object m_Source;
	/**
	 * Holds one of the CME_EVENT_ constants; the event never checks it, so listeners should
	 * compare against those constants.
	 */
	private final int m_EventID;
	
	
	/*
	 * Constructs a newly initialized ChartModelEvent object of type
	 * specified by predefined values.
	 * 
	 * @param source The object that publishes the event.
	 * @param eventID The event type
	 */
	public ChartModelEvent( Object source, int eventID )
	{
		m_Source = source;
		m_EventID = eventID;		
	}	
	
	/*
	 * Returns the object that sent the event.
	 */
	public Object getSource()
	{
		return m_Source;
	}
	
	/*
	 * Returns the event id of the chart model event.
	 */
	public int getEvenetID()
	{
		return m_EventID;
	}
}
