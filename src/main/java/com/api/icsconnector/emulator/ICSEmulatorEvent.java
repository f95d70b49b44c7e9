/*
 * Carries one simulator event, an ID, source, value and log flag, to ICSEmulatorListener
 * implementations. The one-argument constructor leaves the value null and the log flag false, so
 * the simulator window ignores such events. showInfo prints source, ID and value to standard
 * output.
 */
package com.api.icsconnector.emulator;

public class ICSEmulatorEvent
{
	/**
	 * Event IDs: the simulator window prefixes COMMAND and RESPONSE values in its log and shows
	 * INFORMATION and ADV_INFO values bare.
	 */
	public static final int EID_INFORMATION = 0;
	public static final int EID_COMMAND     = 1;
	public static final int EID_RESPONSE    = 2;
	public static final int EID_ADV_INFO    = 3;

	private Object m_SourceObject;
	private int m_EventID;
	private Object m_Value;
	private boolean m_ReportToLog;

	public ICSEmulatorEvent(int eventID)
	{
		m_EventID = eventID;
	}

	public ICSEmulatorEvent(int eventID, Object source, Object value, boolean reportToLog)
	{
		m_EventID = eventID;
		m_SourceObject = source;
		m_Value = value;
		m_ReportToLog = reportToLog;
	}

	public Object getSourceObject()
	{
		return m_SourceObject;
	}

	public int getEventID()
	{
		return m_EventID;
	}

	public Object getValue()
	{
		return m_Value;
	}

	public boolean reportToLog()
	{
		return m_ReportToLog;
	}

	public void showInfo()
	{
		System.out.println(" m_SourceObject = " + m_SourceObject);
		System.out.println(" m_EventID      = " + m_EventID);
		System.out.println(" m_Value        = " + m_Value);
	}


}
