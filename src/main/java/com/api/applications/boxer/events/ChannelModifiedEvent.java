package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Wavelength;

/**
 * A ChannelModifiedEvent object represents an event which is referred to a specific channel with respect to its attributes.
 *
 */
public class ChannelModifiedEvent extends ProtocolPropertyEvent
{
	/**
	 * The channel of this event
	 */
	private Wavelength m_Channel;
	
	/**
	 * Creates a new ChannelModifiedEvent object.
	 * 
	 * @param aOldProtocol The associated protocol.
	 * 
	 * @param aNewChannel The channel of this event.
	 */
	public ChannelModifiedEvent( AcquisitionProtocol aOldProtocol, Wavelength aNewChannel )
	{
		// No real source object exists, so a placeholder Boolean is passed as the source, because
		// EventObject rejects a null source.
		super( new Boolean( true ), aOldProtocol );
		m_Channel = aNewChannel;
	}
	
	/**
	 * Returns an object representing the channel of this event.
	 * 
	 * @return The channel of this event.
	 */
	public Wavelength getChannel( )
	{
		return m_Channel;
	}
}
