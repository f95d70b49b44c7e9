/*
 * Concrete area chart that attaches an AreaChartRenderer, shows domain and range gridlines and
 * values above points, and hides the range axis. Hit-testing searches the ChartElements that the
 * renderer recorded.
 */
package com.api.framework.charting.types.areachart;

import com.api.framework.charting.ChartElement;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;

import java.awt.geom.Ellipse2D;
import java.util.Vector;

public class AreaChart extends AbstractAreaChart
{
	
	public AreaChart()
	{
		// The cast is required because a bare null would match both the IChartModel and IChart
		// constructors.
		super((IChartModel)null);
		setChartRenderer(new AreaChartRenderer(this));
		_init();
	}
				
	public AreaChart(IChartModel chartModel)
	{
		super(chartModel);
		setChartRenderer(new AreaChartRenderer(this));
		_init();
	}
			
	public AreaChart(IChart chart)
	{
		super(chart);
		setChartRenderer(new AreaChartRenderer(this));
		_init();
	}

	private void _init()
	{
		setShowingDomainGridlines(true);
		setShowingRangeGridlines(true);
		setShowingRangeAxis(false);
		setShowingValuesAboveDataPoint(true);
	}

	public synchronized ChartElement getChartElementAt(int x, int y)
	{
		ChartElement chartElement = null;
		Vector chartElements = getChartElements();
		int numChartElements = chartElements.size();
		for (int i = 0; i < numChartElements; i++)
		{
			ChartElement ce = (ChartElement)chartElements.elementAt(i);
			// The Ellipse2D.Float cast matches the circles AreaChartRenderer records; the first
			// element in list order that contains the point wins, and null means none did.
			if (((Ellipse2D.Float)ce.getShape()).contains(x, y))
			{
				chartElement = ce;
				break;
			}
		}
		return chartElement;
	}
}
