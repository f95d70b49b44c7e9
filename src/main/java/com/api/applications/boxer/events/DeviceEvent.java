/*
 * Protocol property event describing a device change; it holds the device before and after the
 * change along with the previous protocol.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;

public class DeviceEvent extends ProtocolPropertyEvent
{
	private IDevice m_OldDevice = null;
	/**
	 * Passed through unchanged from the constructor; this class never compares the old and new
	 * devices itself.
	 */
	private boolean m_EditedOnly = false; 
	private IDevice m_NewDevice = null;
	
	public DeviceEvent( Object aSource, AcquisitionProtocol aOldProtocol, IDevice aOldDevice, IDevice aNewDevice, boolean aEditedOnly )
	{
		super( aSource, aOldProtocol );
		m_OldDevice = aOldDevice;
		m_NewDevice = aNewDevice;
		m_EditedOnly = aEditedOnly;
	}
	
	public IDevice getOldDevice( )
	{
		return m_OldDevice;
	}
	
	public IDevice getNewDevice( )
	{
		return m_NewDevice;
	}
	
	public boolean isEditedOnly( )
	{
		return m_EditedOnly;
	}
}
