/*
 * Holds the pixel gap between neighbouring bars within a group, shared by bar chart types,
 * defaulting to INTERSERIES_SPACING (2). setSeriesSpacing accepts any int unclamped, negatives
 * included, and passes a BarChartEvent to generateEvent only when the value differs.
 */
package com.api.framework.charting.types.barchart;

import com.api.framework.charting.ChartEvent;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.types.AbstractChart;

public abstract class AbstractBarChart extends AbstractChart
	implements IBarChart
{
	private static final int INTERSERIES_SPACING = 2;
	private int m_SeriesSpacing;
	
	public AbstractBarChart()
	{
		super();
		_init();
	}
	
	public AbstractBarChart(IChartModel chartModel)
	{
		super(chartModel);
		_init();
	}
	
	public AbstractBarChart(IChart chart)
	{
		super(chart);
		_init();
	}

	private void _init()
	{
		m_SeriesSpacing = INTERSERIES_SPACING;
	}

	public int getSeriesSpacing()
	{
		return m_SeriesSpacing;
	}

	public void setSeriesSpacing(int seriesSpacing)
	{
		int seriesSpacingChanged = m_SeriesSpacing;
		m_SeriesSpacing = seriesSpacing;
		if (m_SeriesSpacing != seriesSpacingChanged)
			generateEvent(new BarChartEvent(this, ChartEvent.CHART_BAR_CHART_PROPERTY_CHANGED, BarChartEvent.BARCHART_SERIES_SPACING_CHANGED_EVENT));
	}

}
