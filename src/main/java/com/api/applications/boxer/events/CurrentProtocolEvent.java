/*
 * Announces a current protocol by passing it as the base event's protocol, with no extra data.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;

public class CurrentProtocolEvent extends ProtocolPropertyEvent
{
	public CurrentProtocolEvent( Object aSource, AcquisitionProtocol aProtocol )
	{
		super( aSource, aProtocol );
	}
}
