/*
 * Protocol property event that carries a binning value along with the previous protocol held by
 * ProtocolPropertyEvent.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;

public class BinningEvent extends ProtocolPropertyEvent
{
	/**
	 * The default of 1 is always replaced by the constructor argument.
	 */
	private int m_Binning = 1;
	
	public BinningEvent( Object aSource, AcquisitionProtocol aOldProtocol, int aBinning )
	{
		super( aSource, aOldProtocol );
		m_Binning = aBinning;
	}
	
	public int getBinning( )
	{
		return m_Binning;
	}
}
