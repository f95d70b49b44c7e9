/*
 * Protocol property event that carries camera region-of-interest settings along with the previous
 * protocol.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;

public class CameraRoiEvent extends ProtocolPropertyEvent
{
	/**
	 * The default instance is always replaced in the constructor, so getRoi returns null if null
	 * was passed in.
	 */
	private CameraRoiSettings m_Roi = new CameraRoiSettings();
	
	public CameraRoiEvent( Object aSource, AcquisitionProtocol aOldProtocol, CameraRoiSettings aRoi )
	{
		super( aSource, aOldProtocol );
		m_Roi = aRoi;
	}
	
	public CameraRoiSettings getRoi( )
	{
		return m_Roi;
	}
}
