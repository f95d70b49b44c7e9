/*
 * Base operator that pairs a display label, also returned by toString, with the token used in the
 * model. It supplies identity conversions and a POOR match for subclasses to override.
 */
package com.api.framework.query.operators;

public class QueryOperator
{
	/**
	 * Declared from worst to best, so compareTo ranks the qualities.
	 */
	public enum MatchQuality
	{
		POOR, FAIR, GREAT
	}

	private String m_DisplayString;
	private String m_ActualString;

	public QueryOperator(String strDisplayString, String strActualString)
	{
		m_DisplayString = strDisplayString;
		m_ActualString = strActualString;
	}

	public String getDisplayString()
	{
		return m_DisplayString;
	}
	
	public String getActualString()
	{
		return m_ActualString;
	}
	
	/**
	 * To be implemented by conversion class.
	 * 
	 */
	public String viewValueToModel(String viewValueEx)
	{
		return viewValueEx;
	}

	public String modelValueToView(String mModelValue)
	{
		return mModelValue;
	}

	public MatchQuality matches(String value)
	{
		return MatchQuality.POOR;
	}


	public String toString()
	{
		return m_DisplayString; 
	}
}
