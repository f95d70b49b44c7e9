/*
 * Wash step carrying only a volume in microlitres, 50 by default; cloneEvent copies that volume
 * into a new instance, and showInfo prints it.
 */
package com.api.applications.boxer.data;

public class LiquidHandlingWashEvent extends LiquidHandlingEvent
{
	private int m_Volume_ul = 50;
	
	public LiquidHandlingWashEvent()
	{
		super(LiquidHandlingEvent.EVENT_NAME_WASH);
	}
	
	public int getVolume_ul()
	{
		return m_Volume_ul;
	}
	
	public void setVolume_ul(int volume)
	{
		m_Volume_ul = volume;
	}
	
	public LiquidHandlingEvent cloneEvent()
	{
		LiquidHandlingWashEvent clone = new LiquidHandlingWashEvent();
		clone.m_Volume_ul = this.m_Volume_ul;
		return clone;
	}
	
	public void showInfo()
	{
		System.out.println("m_Volume_ul                      = " + this.m_Volume_ul);
	}
}
