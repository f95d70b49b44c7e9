/*
 * Lays out and draws grouped bars: each domain index forms a group with one bar per series side by
 * side, and each bar grows from the baseline by its value times the range scaling.
 * calculateDomainScaling derives the bar width, stored in m_BarWidth, and the group pitch from the
 * graphing area, and the position and drawing methods read that width. Both orientation paths
 * paint components, then bars, then analysis tools and legend, and record a rectangular
 * ChartElement per value for BarChart hit-testing.
 */
package com.api.framework.charting.types.barchart;

import com.api.framework.charting.ChartElement;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.renderers.AbstractChartRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class BarChartRenderer extends AbstractChartRenderer
{
	/**
	 * Pixel gap between the graphing area's edge and the first group.
	 */
	public static final int OFFSET_TO_FIRST_BAR_ELEMENT = 4;
	/**
	 * Set equal to the bar width, so groups are separated by one bar width.
	 */
	private int m_DomainElementSpacing;
	/**
	 * Bar width in pixels, never below 1 once set, and 0 until calculateDomainScaling runs.
	 */
	private int m_BarWidth;
	
	public BarChartRenderer(IChart barChart)
	{
		super(barChart);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.api.framework.charting.renderers.AbstractChartRenderer#renderChart(java.awt.Graphics2D)
	 */
	public void renderChart(Graphics2D graphics2D)
	{
		if (getChart().getOrientation() == IChart.ChartOrientation.CHART_ORIENTATION_VERTICAL)
			_renderVericalBarChart(graphics2D);
		else
			_renderHorizontalBarChart(graphics2D);
	}
	
	/**
	 * Gives the centre of the value end of series yIndex's bar in group xIndex, reading the value
	 * from the model as data[yIndex][xIndex].
	 */
	public void calculateDataPixelPosition(Point point, int xIndex, int yIndex)
	{
		int pixelX = 0;
		int pixelY = 0;		
		
		IBarChart barChart = (IBarChart)getChart();
		IChartModel dm = barChart.getChartModel();
		float[][] data = dm.get2DData();		
		Rectangle chartDrawingArea = getChartGraphingArea();
		float domainScaling = getDomainScaling();
		float rangeScaling = getRangeScaling();
		// The value is rounded by adding 0.5 before truncating, so 10 at scaling 3.25 gives
		// (int)(32.5 + 0.5) = 33.
		int rangeOffset = (int)(data[yIndex][xIndex]*rangeScaling + 0.5f);
		
		if (m_Chart.getOrientation() == IChart.ChartOrientation.CHART_ORIENTATION_VERTICAL)
		{
			// The group start plus half a bar, then one bar-plus-gap per series: with area x 50,
			// scaling 146, bar width 48, spacing 2, xIndex 1 and yIndex 1, (int)(50+4+146+24) =
			// 224, plus 50 gives 274.
			pixelX = (int)(chartDrawingArea.x + OFFSET_TO_FIRST_BAR_ELEMENT + domainScaling*xIndex + m_BarWidth*0.5f) + yIndex*(m_BarWidth + barChart.getSeriesSpacing());
			pixelY = (int)(chartDrawingArea.getMaxY() - rangeOffset);
			point.x = pixelX;
			point.y = pixelY;
		}
		else
		{
			// Horizontal bars stack groups downward from the top edge and grow rightward from the
			// left edge.
			pixelY = (int)(chartDrawingArea.y + OFFSET_TO_FIRST_BAR_ELEMENT + domainScaling*xIndex + m_BarWidth*0.5f) + yIndex*(m_BarWidth + barChart.getSeriesSpacing());
			pixelX = chartDrawingArea.x;
			point.x = pixelX + rangeOffset;
			point.y = pixelY;
		}
	}
	
	/**
	 * Same layout as calculateDataPixelPosition, but for a supplied value instead of the model's;
	 * a value of 0 gives the baseline point used for label placement.
	 */
	public void calculateValuePixelPosition(Point point, int xIndex, int yIndex, float yValue)
	{
		int pixelX = 0;
		int pixelY = 0;
		
		IBarChart barChart = (IBarChart)getChart();
		Rectangle chartDrawingArea = getChartGraphingArea();
		float domainScaling = getDomainScaling();
		int rangeOffset = (int)(yValue*getRangeScaling() + 0.5f);
		
		if (m_Chart.getOrientation() == IChart.ChartOrientation.CHART_ORIENTATION_VERTICAL)
		{
			pixelX = (int)(chartDrawingArea.x + OFFSET_TO_FIRST_BAR_ELEMENT + domainScaling*xIndex + m_BarWidth*0.5f) + yIndex*(m_BarWidth + barChart.getSeriesSpacing());
			pixelY = (int)(chartDrawingArea.getMaxY() - rangeOffset);
			point.x = pixelX;
			point.y = pixelY;
		}
		else
		{
			pixelY = (int)(chartDrawingArea.y + OFFSET_TO_FIRST_BAR_ELEMENT + domainScaling*xIndex + m_BarWidth*0.5f) + yIndex*(m_BarWidth + barChart.getSeriesSpacing());
			pixelX = chartDrawingArea.x;
			point.x = pixelX + rangeOffset;
			point.y = pixelY;
		}
	}
	
	public float calculateDomainScaling()
	{		
		IBarChart barChart = (IBarChart)getChart();
		IChartModel dm = m_Chart.getChartModel();
		Rectangle chartDrawingArea = getChartGraphingArea();
		int numGroups = dm.getMaxXCount();
		int barsPerGroup = dm.getMaxYCount();
		float scaleValue = 0.0f;
		int lesserOffset = 0;
		if (m_Chart.getOrientation() == IChart.ChartOrientation.CHART_ORIENTATION_VERTICAL)
		{
			lesserOffset = chartDrawingArea.width;
		}
		else
		{
			lesserOffset = chartDrawingArea.height;
		}
		// Determine suitable bar width.
		m_BarWidth = (lesserOffset - OFFSET_TO_FIRST_BAR_ELEMENT - barChart.getSeriesSpacing()*(barsPerGroup-1)*numGroups)/((numGroups)*barsPerGroup + (numGroups-1));
		// The floor of 1 keeps every bar visible when the computed width is 0 or negative.
		if (m_BarWidth < 1)
			m_BarWidth = 1;
			
		m_DomainElementSpacing = m_BarWidth;
		// Group pitch: continuing the example, 48*2 + 1*2 + 48 = 146 pixels from one group's start
		// to the next.
		scaleValue = m_BarWidth*barsPerGroup + (barsPerGroup-1)*barChart.getSeriesSpacing() + m_DomainElementSpacing; 
				
		return scaleValue;
	}
	
	private void _renderVericalBarChart(Graphics2D graphics2D)
	{
		IChart barChart = getChart();
		IChartModel dm = barChart.getChartModel();		
		float[][] data = dm.get2DData();		
		int numSeries = dm.getMaxYCount();
		BarChartRenderer bcr = (BarChartRenderer)barChart.getChartRenderer();
		Rectangle chartGraphingArea = bcr.getChartGraphingArea();
		// Must render components first.
		bcr.renderChartComponents(graphics2D, chartGraphingArea);
		
		// Draw the bar chart.
		
		Point p = new Point();
		for (int i = 0; i < numSeries; i++)
		{
			Color color = barChart.getSeriesColor(i);
			graphics2D.setColor(color);
			int numElements = data[i].length;
			for (int j = 0; j < numElements; j++)
			{
				calculateDataPixelPosition(p, j, i);
				
				// p is the bar's top centre, so the bar shifts left by half its width and reaches
				// down to the bottom edge: p.x 274 with width 48 starts at 250. The recorded
				// anchor is that top centre.
				int drawX = p.x - m_BarWidth/2;
				int drawY = p.y;
				int width = m_BarWidth;
				int height = (int)(chartGraphingArea.getMaxY() - p.y);
				
				// Only the fill depends on isShowingChartElements; the element below is recorded
				// either way.
				if (barChart.isShowingChartElements())
					graphics2D.fillRect(drawX,
										drawY,
										width,
										height);
										
				// Add a chart element for every point.
				ChartElement ce = new ChartElement(new Rectangle(drawX,
																 drawY, 
													 			 width, 
												 				 height),
											 		  			 color,
																 j, 
																 i, 
																 0, 
																 j + 1,
																 data[i][j],
																 drawX + width/2,
																 drawY);
																
				barChart.addChartElement(ce);
			}
			
		}
		
		// Analysis tools.
		
		bcr.renderAnalysisTools(graphics2D, chartGraphingArea);
		
		// Legend.
		
		bcr.renderLegend(graphics2D, chartGraphingArea);		
	}
	
	
	private void _renderHorizontalBarChart(Graphics2D graphics2D)
	{
		IChart barChart = getChart();
		IChartModel dm = barChart.getChartModel();		
		float[][] data = dm.get2DData();		
		int numSeries = dm.getMaxYCount();
		BarChartRenderer bcr = (BarChartRenderer)barChart.getChartRenderer();
		Rectangle chartGraphingArea = bcr.getChartGraphingArea();
		// Must render components first.
		bcr.renderChartComponents(graphics2D, chartGraphingArea);
		
		// Draw the bar chart.
		
		Point p = new Point();
		for (int i = 0; i < numSeries; i++)
		{
			Color color = barChart.getSeriesColor(i);
			graphics2D.setColor(color);
			int numElements = data[i].length;
			for (int j = 0; j < numElements; j++)
			{
				calculateDataPixelPosition(p, j, i);				
				
				// The bar spans from the left edge to the value end, so its width equals the range
				// offset, and the recorded anchor is its right end at mid-height.
				int drawX = chartGraphingArea.x;
				int drawY = p.y - m_BarWidth/2;
				int width = p.x - chartGraphingArea.x;
				int height = m_BarWidth;
				
				if (barChart.isShowingChartElements())
					graphics2D.fillRect(drawX,
										drawY,
										width,
										height);
										
				// Add a chart element for every point.
				ChartElement ce = new ChartElement(new Rectangle(drawX,
										 		 drawY, 
										 		 width, 
										 		 height),
										 		 color,
										 		 j, 
										 		 i, 
										 		 0, 
										 		 j + 1,
										 		 data[i][j],
										 		 drawX + width,
										 		 drawY + height/2);
																
				barChart.addChartElement(ce);
			}
		}
		
		// Analysis tools.
		
		bcr.renderAnalysisTools(graphics2D, chartGraphingArea);
		
		// Legend.
		
		bcr.renderLegend(graphics2D, chartGraphingArea);		
	}
	
	/**
	 * Returns the domain-axis pixel for group xIndex's label, which is x when vertical and y when
	 * horizontal; a value of 0 is passed because only that coordinate is used.
	 */
	public int getDomainLabelPosition(int xIndex)
	{
		int pos = 0;
		Point p = new Point();
		IChart barChart = getChart();
		int numSeries = barChart.getChartModel().getMaxYCount();
		// With 3 series, numSeries/2 picks series 1, the middle bar.
		if ((numSeries & 1) == 1) // Odd number.
		{
			// Take the middle bar as the start point.
			calculateValuePixelPosition(p, xIndex, numSeries/2, 0);
			if (m_Chart.getOrientation() == IChart.ChartOrientation.CHART_ORIENTATION_VERTICAL)
				pos = p.x;
			else
				pos = p.y;
		}
		else
		{
			// Take the top middle bars and average the difference in x-offset
			// to work out the mid point of the two bars.
			int y1 = numSeries/2;
			int y2 = y1 - 1;
			calculateValuePixelPosition(p, xIndex, y1, 0);
			if (m_Chart.getOrientation() == IChart.ChartOrientation.CHART_ORIENTATION_VERTICAL)
			{
				int x1 = p.x;
				calculateValuePixelPosition(p, xIndex, y2, 0);
				// With 4 series this is the midpoint of series 2 and 1, whose centres are 50
				// pixels apart at bar width 48 and spacing 2, so pos is series 1's centre plus 25.
				pos = p.x + (x1 - p.x)/2;
			}
			else
			{
				int y_a = p.y;
				calculateValuePixelPosition(p, xIndex, y2, 0);
				pos = p.y + (y_a - p.y)/2;
			}
		}
		return pos;
	}
}
