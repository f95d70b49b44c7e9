/*
 * Carries a Z position, with no protocol attached.
 */
package com.api.applications.boxer.events;

public class ZEvent extends ProtocolPropertyEvent 
{
	private Double m_Z;
	
	public ZEvent (Double zPos)
	{
		super (new Boolean(true), null);
		m_Z = zPos;
	}

	/**
	 * @return z
	 */
	public Double getZ() 
	{
		return m_Z;
	}
}
