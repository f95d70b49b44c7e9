/*
 * Base of the liquid handling steps: each subclass fixes its name from these constants at
 * construction. cloneEvent must return a new instance of the same subclass, because operation
 * cloning relies on it.
 */
package com.api.applications.boxer.data;

public abstract class LiquidHandlingEvent
{
	public final static String EVENT_NAME_FLUSH    = "Flush";
	public final static String EVENT_NAME_PRIME    = "Prime";
	public final static String EVENT_NAME_ASPIRATE = "Aspirate";
	public final static String EVENT_NAME_DISPENSE = "Dispense";
	public final static String EVENT_NAME_WASH     = "Wash";
	
	private String m_EventName = null;
	
	public LiquidHandlingEvent(String eventName)
	{
		m_EventName = eventName;
	}
	
	public String getEventName()
	{
		return m_EventName;	
	}	
	
	public abstract LiquidHandlingEvent cloneEvent();
}
