/*
 * Announces that a protocol was loaded. It adds no fields to the base protocol event.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;

public class ProtocolLoadedEvent extends ProtocolPropertyEvent 
{
	public ProtocolLoadedEvent (Object source, AcquisitionProtocol protocol)
	{
		super (source, protocol);
	}

}
