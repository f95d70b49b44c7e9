package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Wavelength;

import java.util.List;

/**
 * A ChannelsEvent organizes a set of channels.
 */
public class ChannelsEvent extends ProtocolPropertyEvent {

	/**
	 * The list is stored by reference; changes made by the caller are visible through getChannels.
	 */
	private List<Wavelength> m_Channels = null;

	/**
	 * Creates a new ChannelsEvent.
	 * 
	 * @param aSource  Source object of This event.
	 * @param aOldProtocol The associated protocol.
	 * @param aChannels The set of Wavelength channels associated with this event.
	 */
	public ChannelsEvent( Object aSource, AcquisitionProtocol aOldProtocol, List<Wavelength> aChannels ) {
		super( aSource, aOldProtocol );
		m_Channels = aChannels;
	}

	/**
	 * Returns the set of associated channels.
	 * 
	 * @return List of associated channels.
	 */
	public List<Wavelength> getChannels( ) {
		return m_Channels;
	}

}
