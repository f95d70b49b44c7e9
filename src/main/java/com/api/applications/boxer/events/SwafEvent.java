/*
 * Carries a protocol's software autofocus settings to listeners, along with the source.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.SoftwareAutoFocus;

public class SwafEvent extends ProtocolPropertyEvent 
{
	private SoftwareAutoFocus m_Focus = null;
	
	public SwafEvent (Object source, AcquisitionProtocol protocol, SoftwareAutoFocus focus)
	{
		super (source, protocol);
		m_Focus = focus;
	}

	/**
	 * @return the swaf
	 */
	public SoftwareAutoFocus getSwaf () 
	{
		// Returns the object passed in at construction, which may be null.
		return m_Focus;
	}

}
