/*
 * Announces a current channel; the source is a fixed Boolean and the protocol handed to the
 * superclass is null.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.Wavelength;

public class CurrentChannelEvent extends ProtocolPropertyEvent
{
	private Wavelength m_Channel;
	
	public CurrentChannelEvent( Wavelength aChannel )
	{
		super( new Boolean( true ), null );
		m_Channel = aChannel;
	}
	
	public Wavelength getChannel( )
	{
		return m_Channel;
	}
}
