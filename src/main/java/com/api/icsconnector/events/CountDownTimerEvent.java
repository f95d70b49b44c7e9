/*
 * Immutable value object describing a countdown timer notification: an event ID, the object that
 * raised it, and an arbitrary payload. All three are fixed at construction and handed to
 * CountDownTimerListener callbacks.
 */
package com.api.icsconnector.events;

public class CountDownTimerEvent  {
	
	/**
	 * Event IDs returned by getEventID: tick is 0 and finished is 1.
	 */
	public final static int EID_TIMER_TICK      = 0x00000000;
	public final static int EID_TIMER_FINISHED  = 0x00000001;
	
	
	//--------------------------------------------------
	// Member variables
	//--------------------------------------------------	
	private Object         m_SourceObject   = null;
	private int            m_EventID        = 0x00000000;
	private Object         m_Value          = null;
	
	
	public CountDownTimerEvent (int eventID, Object sourceObject, Object value) {
		m_EventID       = eventID;
		m_SourceObject  = sourceObject;
		m_Value         = value;
	}
	
	public Object getSourceObject () {
		return m_SourceObject;
	}
	
	public int getEventID () {
		return m_EventID;
	}
	
	public Object getValue () {
		return m_Value;
	}
}
