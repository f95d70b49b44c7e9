/*
 * Reports the polychroic selected for a protocol, along with the caller's source.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Polychroic;

public class PolychroicEvent extends ProtocolPropertyEvent 
{
	private Polychroic m_Polychroic = null;
	
	public PolychroicEvent (Object source, AcquisitionProtocol protocol, Polychroic polychroic)
	{
		super (source, protocol);
		// Stored as passed; a null polychroic is kept as null.
		m_Polychroic = polychroic;
	}

	/**
	 * @return the m_Polychroic
	 */
	public Polychroic getPolychroic() 
	{
		return m_Polychroic;
	}

}
