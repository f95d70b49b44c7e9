/*
 * Carries a pixel size value, with a Boolean true source and no protocol.
 */
package com.api.applications.boxer.events;

public class PixelSizeEvent extends ProtocolPropertyEvent 
{
	private Double m_PixelSize;
	
	public PixelSizeEvent (Double pixelSize)
	{
		super (new Boolean(true), null);
		m_PixelSize = pixelSize;
	}

	/**
	 * @return the m_PixelSize
	 */
	public Double getPixelSize() 
	{
		return m_PixelSize;
	}

}
