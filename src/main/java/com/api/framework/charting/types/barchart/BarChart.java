/*
 * Concrete bar chart that attaches a BarChartRenderer and defaults to vertical orientation with
 * range gridlines only, no range axis and no values above bars. Hit-testing returns the first
 * recorded ChartElement whose rectangle contains the point, or null.
 */
package com.api.framework.charting.types.barchart;

import com.api.framework.charting.ChartElement;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;

import java.awt.Rectangle;
import java.util.Vector;

public class BarChart extends AbstractBarChart
{
	public BarChart()
	{
		// The cast picks the IChartModel constructor, because an uncast null would be ambiguous.
		super((IChartModel)null);
		setChartRenderer(new BarChartRenderer(this));
		_init();
	}
			
	public BarChart(IChartModel chartModel)
	{
		super(chartModel);
		setChartRenderer(new BarChartRenderer(this));
		_init();
	}
		
	public BarChart(IChart chart)
	{
		super(chart);
		setChartRenderer(new BarChartRenderer(this));
		_init();
	}

	private void _init()
	{
		setOrientation(IChart.ChartOrientation.CHART_ORIENTATION_VERTICAL);
		setShowingDomainGridlines(false);
		setShowingRangeGridlines(true);
		setShowingRangeAxis(false);
		setShowingValuesAboveDataPoint(false);
	}

	public synchronized ChartElement getChartElementAt(int x, int y)
	{
		ChartElement chartElement = null;
		Vector chartElements = getChartElements();
		int numChartElements = chartElements.size();
		for (int i = 0; i < numChartElements; i++)
		{
			ChartElement ce = (ChartElement)chartElements.elementAt(i);
			// The Rectangle cast matches the shapes BarChartRenderer records for bars in either
			// orientation.
			if (((Rectangle)ce.getShape()).contains(x, y))
			{
				chartElement = ce;
				break;
			}
		}
		return chartElement;
	}
}
