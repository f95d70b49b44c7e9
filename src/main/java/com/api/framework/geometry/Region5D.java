/*
 * Holds a mutable address of a span of image lines as five ints: channel, z-section, time point
 * and the two line positions LineY1 and LineY2. Neither the constructors nor the setters enforce
 * LineY1 <= LineY2 or any range, so callers must order the pair themselves if they rely on it.
 */
package com.api.framework.geometry;

public class Region5D
{
	public Region5D(int Channel, int ZSection, int TimePoint, int LineY1, int LineY2)
	{
		setValues(Channel, ZSection, TimePoint, LineY1, LineY2);
	}
	
	public Region5D(Region5D r)
	{
		setValues(r);
	}
	
	protected int m_Channel;
	protected int m_ZSection;
	protected int m_TimePoint;
	protected int m_LineY1;
	protected int m_LineY2;
	
	public void setValues(int Channel, int ZSection, int TimePoint, int LineY1, int LineY2)
	{
		m_LineY1 = LineY1;
		m_LineY2 = LineY2;
		m_ZSection = ZSection;
		m_TimePoint = TimePoint;
		m_Channel = Channel;
	}
	
	/**
	 * Copies all five primitive fields, so the two regions stay independent afterwards.
	 */
	public void setValues(Region5D r)
	{
		m_LineY1 = r.m_LineY1;
		m_LineY2 = r.m_LineY2;
		m_ZSection = r.m_ZSection;
		m_TimePoint = r.m_TimePoint;
		m_Channel = r.m_Channel;
	}
	
	public void setChannel(int c)
	{
		m_Channel = c;
	}
	
	public int getChannel()
	{
		return(m_Channel);
	}
	
	public void setZSection(int z)
	{
		m_ZSection = z;
	}
	
	public int getZSection()
	{
		return(m_ZSection);
	}
	
	public void setTimePoint(int t)
	{
		m_TimePoint = t;
	}
	
	public int getTimePoint()
	{
		return(m_TimePoint);
	}
	
	public void setLineY1(int y1)
	{
		m_LineY1 = y1;
	}
	
	public int getLineY1()
	{
		return(m_LineY1);
	}
	
	public void setLineY2(int y2)
	{
		m_LineY2 = y2;
	}
	
	public int getLineY2()
	{
		return(m_LineY2);
	}
}
