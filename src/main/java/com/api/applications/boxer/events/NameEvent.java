/*
 * Reports a new name for a protocol, holding the caller's source, the protocol and the name
 * string.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;

public class NameEvent extends ProtocolPropertyEvent 
{
	private String m_Name = null;
	
	public NameEvent (Object source, AcquisitionProtocol protocol, String name)
	{
		super (source, protocol);
		// The name is stored as given; null is not rejected.
		m_Name = name;
	}

	/**
	 * @return the m_Name
	 */
	public String getName() 
	{
		return m_Name;
	}
}
