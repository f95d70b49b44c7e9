/*
 * Reports a range slider's current minimum and maximum, together with the source. The values can
 * be changed after construction through the setters.
 */
package com.api.applications.boxer.events;

public class RangeSliderEvent
{
	private Object m_Source = null;
	
	/**
	 * The -1 defaults are always replaced by the constructor's arguments.
	 */
	private int m_RangeMinValue = -1;
	
	private int m_RangeMaxValue = -1;
	
	/**
	 * Constructor.
	 * 
	 * @param source 
	 * @param rangeMinValue
	 * @param rangeMaxValue
	 */
	
	public RangeSliderEvent(Object source, int rangeMinValue, int rangeMaxValue) 
	{
		m_Source = source;
		
		m_RangeMinValue = rangeMinValue;
		
		m_RangeMaxValue = rangeMaxValue;
	}
	
	/**
	 * @return m_Source
	 */
	public Object getSourceObject () 
	{
		return m_Source;
	}
	
	/**
	 * @return m_RangeMinValue
	 */
	public int getRangeMinValue ()
	{
		return m_RangeMinValue;
	}
	
	/**
	 * @param minValue
	 */
	public void setRangeMinValue (int minValue)
	{
		// No check keeps min at or below max. A listener that changes one bound changes it for
		// every later reader of this same event.
		m_RangeMinValue = minValue;
	}

	/**
	 * @return m_RangeMaxValue
	 */
	public int getRangeMaxValue ()
	{
		return m_RangeMaxValue;
	}
	
	/**
	 * @param maxValue
	 */
	public void setRangeMaxValue (int maxValue)
	{
		m_RangeMaxValue = maxValue;
	}
}
