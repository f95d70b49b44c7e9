/*
 * Draws an area chart by filling one polygon per series under its data points, in the series
 * colour with the chart's transparency as alpha when enabled. Axis components are painted first,
 * then the fills, then analysis tools and legend, so later layers cover earlier ones. Every data
 * point is also recorded as an 8-pixel circular ChartElement, which AreaChart uses for
 * hit-testing.
 */
package com.api.framework.charting.types.areachart;

import com.api.framework.charting.ChartElement;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.renderers.AbstractChartRenderer;
import com.api.framework.charting.renderers.IChartRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

public class AreaChartRenderer extends AbstractChartRenderer
{
	private final int m_PointSize = 8;
	public AreaChartRenderer(IChart barChart)
	{
		super(barChart);
	}
	
	public void renderChart(Graphics2D graphics2D)
	{
		IAreaChart areaChart = (IAreaChart)getChart();
		IChartModel dm = areaChart.getChartModel();
		float[][] data = dm.get2DData();		
		int numSeries = dm.getMaxYCount();
		Point p = new Point();
		
		IChartRenderer cr = areaChart.getChartRenderer();
		Rectangle chartGraphingArea = cr.getChartGraphingArea();
		// Must render components first.
		cr.renderChartComponents(graphics2D, chartGraphingArea);
		
		// Draw the chart.
		
		Stroke origStroke = graphics2D.getStroke();		
		// This is half the 8-pixel size, 4, so each hit circle is centred on its data point.
		int dataPointOffset = (int)(m_PointSize*0.5f);
		// Series are drawn last to first, so series 0 is painted over the others.
		for (int i = numSeries - 1; i >= 0; i--)
		{
			Color color = areaChart.getSeriesColor(i);
			if (areaChart.isUsingTransparency())
			{				
				// Transparency 0.80 gives alpha 204, which replaces the series colour's own alpha.
				int alpha = (int)(areaChart.getTransparency()*255.0f);
				graphics2D.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
			}
			else
			{
				graphics2D.setColor(color);
			}
			
			// Define the polygon to fill.
			
			Polygon fillVolume = new Polygon(); 
			// Add the top left x,y points (bottom left on range).
			fillVolume.addPoint(chartGraphingArea.x, (int)chartGraphingArea.getMaxY());
			// Define the top.			
			int numPoints = data[i].length;			
			// p is passed to calculateDataPixelPosition with domain index j and series i, and its
			// x and y are then read as that point's pixel.
			for (int j = 0; j < numPoints; j++)
			{
				calculateDataPixelPosition(p, j, i);
				fillVolume.addPoint(p.x, p.y);
				// Add a chart element for every point.
				ChartElement ce = new ChartElement(new Ellipse2D.Float(p.x - dataPointOffset, 
																	   p.y - dataPointOffset, 
																	   m_PointSize, 
																	   m_PointSize),
																	   color, 
																	   j, 
																	   i, 
																	   0, 
																	   j + 1,
																	   data[i][j],
																	   p.x,
																	   p.y);
																	   
				// Elements are recorded whether or not isShowingChartElements lets the fill below
				// be drawn.
				areaChart.addChartElement(ce);
			}
			// Bottom right points (bottom right on range).
			fillVolume.addPoint(p.x, (int)chartGraphingArea.getMaxY());
			// The polygon runs from bottom-left through each point left to right, then down to the
			// baseline under the last point, which p still holds, and back to bottom-left.
			fillVolume.addPoint(chartGraphingArea.x, (int)chartGraphingArea.getMaxY());
			if (areaChart.isShowingChartElements())
				graphics2D.fillPolygon(fillVolume);		
		}

		graphics2D.setStroke(origStroke);
		
		// Analysis tools.
		
		cr.renderAnalysisTools(graphics2D, chartGraphingArea);
		
		// Legend.
		
		cr.renderLegend(graphics2D, chartGraphingArea);		
	}
}
