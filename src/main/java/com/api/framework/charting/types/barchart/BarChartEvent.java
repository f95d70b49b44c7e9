/*
 * Chart event carrying a bar-chart sub-ID. AbstractBarChart raises
 * BARCHART_SERIES_SPACING_CHANGED_EVENT with CHART_BAR_CHART_PROPERTY_CHANGED as the general ID.
 */
package com.api.framework.charting.types.barchart;

import com.api.framework.charting.ChartEvent;

public class BarChartEvent extends ChartEvent
{	
	// Event IDs.
	
	public final static int BARCHART_SERIES_SPACING_CHANGED_EVENT = 0;
	private final int m_BarChartEventID;
	
	public BarChartEvent(Object source, int eventID, int barChartEventID)
	{
		super(source, eventID);
		m_BarChartEventID = barChartEventID;
	}
	public int getBarChartEventID()
	{
		return m_BarChartEventID;
	}
}
