/*
 * Chart event that also carries which area-chart setting changed. The sub-IDs start at 0, so they
 * only mean something alongside CHART_AREA_CHART_PROPERTY_CHANGED.
 */
package com.api.framework.charting.types.areachart;

import com.api.framework.charting.ChartEvent;

public class AreaChartEvent extends ChartEvent
{	
	// Event IDs.
	
	public final static int AREACHART_USING_TRANSPARENCY_CHANGED_EVENT = 0;
	public final static int AREACHART_TRANSPARENCY_CHANGED_EVENT = 1;
	private final int m_AreaChartEventID;
	
	public AreaChartEvent(Object source, int eventID, int areaChartEventID)
	{
		super(source, eventID);
		m_AreaChartEventID = areaChartEventID;
	}
	public int getAreaChartEventID()
	{
		return m_AreaChartEventID;
	}
}
