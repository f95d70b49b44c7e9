/*
 * Carries a Z step size, with a Boolean true source and a null protocol.
 */
package com.api.applications.boxer.events;

public class ZStepEvent extends ProtocolPropertyEvent 
{
	private Double m_ZStep;
	
	public ZStepEvent (Double zstep)
	{
		super (new Boolean(true), null);
		m_ZStep = zstep;
	}

	/**
	 * @return the m_ZStep
	 */
	public Double getZStep() 
	{
		return m_ZStep;
	}

}
