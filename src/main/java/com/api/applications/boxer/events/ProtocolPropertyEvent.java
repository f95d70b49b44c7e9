package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;

import java.util.EventObject;

/**
 * This Event is used to communicate between the Data Model dialog components to notify
 * clients when the data model changes. It carries with it an AcquisionProtocol that was
 * in existence at the time of instantiation of the event. Listeners for this event, or one
 * of its derivatives, should check to see that the AcquisitionProtocol and the current protocol
 * are the same, in order to ensure the listener is not processing stale data.
 */

public class ProtocolPropertyEvent extends EventObject 
{
	/**
	 * This field is protected so that subclasses can read it directly, as PlateMapEvent does.
	 */
	protected AcquisitionProtocol m_Protocol = null;
	
	public ProtocolPropertyEvent (Object source, AcquisitionProtocol protocol)
	{
		super (source);
		m_Protocol = protocol;
		
	}
	
	/**
	 * @return the m_Protocol
	 */
	public AcquisitionProtocol getProtocol() 
	{
		return m_Protocol;
	}

	/**
	 * The check compares identity, not equality, and an event with a null protocol matches only
	 * while the current protocol is null.
	 */
	public boolean isFromCurrentProtocol()
	{
		return m_Protocol == ProtocolConfig.getCurrentProtocol ();
	}

}
