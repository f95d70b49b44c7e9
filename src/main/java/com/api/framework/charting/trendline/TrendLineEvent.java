package com.api.framework.charting.trendline;

/**
 * Immutable trendline notification carrying a source and one of the event IDs below.
 */
public class TrendLineEvent
{	
	// Event IDs.
	public final static int TRENDLINE_SHOWING_TRENDLINES_CHANGED = 0; // Boolean.
	public final static int TRENDLINE_TRENDLINE_TYPE_CHANGED = 1; // TrendLine type.
	public final static int TRENDLINE_TRENDLINE_PERIOD_CHANGED = 2; // Number of time periods.
	public final static int TRENDLINE_SHOWING_TRENDLINE_FORMULA_CHANGED = 3; // Boolean.
	/**
	 * Events 0 to 4 are told apart only by getEventID(), so new IDs must not reuse these values.
	 */
	public final static int TRENDLINE_DATA_CHANGED = 4; // TrendLineModel.
	// Source of the occurrence.
	private final Object m_Source;
	// Event ID.
	private final int m_EventID;
	public TrendLineEvent(Object source, int eventID)
	{
		m_Source = source;
		m_EventID = eventID;
	}
	
	public Object getSource()
	{
		return m_Source;
	}
	
	public int getEventID()
	{
		return m_EventID;
	}
}
