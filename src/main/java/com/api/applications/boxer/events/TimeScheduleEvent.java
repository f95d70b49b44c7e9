/*
 * Reports a protocol's time schedule to listeners, with the source and protocol passed through to
 * the base event.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;

public class TimeScheduleEvent extends ProtocolPropertyEvent 
{
	private TimeSchedule m_TimeSeries = null;
	
	public TimeScheduleEvent (Object source, AcquisitionProtocol protocol, TimeSchedule timeSeries)
	{
		super (source, protocol);
		// The schedule is kept exactly as passed.
		m_TimeSeries = timeSeries;
	}

	/**
	 * @return the m_TimeSeries
	 */
	public TimeSchedule getTimeSeries() 
	{
		return m_TimeSeries;
	}

}
