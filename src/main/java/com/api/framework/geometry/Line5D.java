/*
 * Holds a mutable address of one image line as four ints: channel, z-section, time point and line
 * number. Every setter stores its argument as given, with no range or sign check, and the copy
 * constructor delegates to setValues(Line5D).
 */
package com.api.framework.geometry;

public class Line5D
{
	public Line5D(int Channel, int ZSection, int TimePoint, int LineNumber)
	{
		setValues(Channel, ZSection, TimePoint, LineNumber);
	}
	
	public Line5D(Line5D l)
	{
		setValues(l);
	}
	
	protected int m_Channel;
	protected int m_ZSection;
	protected int m_TimePoint;
	protected int m_LineNumber;
	
	public void setValues(int Channel, int ZSection, int TimePoint, int LineNumber)
	{
		m_LineNumber = LineNumber;
		m_ZSection = ZSection;
		m_TimePoint = TimePoint;
		m_Channel = Channel;
	}
	
	/**
	 * Copies the four primitive fields from l, so later changes to either object do not affect the
	 * other; a null l throws NullPointerException.
	 */
	public void setValues(Line5D l)
	{
		m_LineNumber = l.m_LineNumber;
		m_ZSection = l.m_ZSection;
		m_TimePoint = l.m_TimePoint;
		m_Channel = l.m_Channel;
	}
	
	public void setChannel(int c)
	{
		m_Channel = c;
	}
	
	public int getChannel()
	{
		return(m_Channel);
	}
	
	public void setZSection(int Section)
	{
		m_ZSection = Section;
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
	
	public void setLineNumber(int n)
	{
		m_LineNumber = n;
	}
	
	public int getLineNumber()
	{
		return(m_LineNumber);
	}
}
