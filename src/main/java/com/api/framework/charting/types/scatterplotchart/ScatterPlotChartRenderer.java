package com.api.framework.charting.types.scatterplotchart;

import com.api.framework.charting.ChartElement;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.renderers.AbstractChartRenderer;
import com.api.framework.charting.renderers.IChartRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * ScatterPlotChartRenderer is the implementation of the IChartRenderer
 * interface for a ScatterPlotChart.
 * 
 * @see com.api.framework.charting.renderers.IChartRenderer
 * @see com.api.framework.charting.renderers.AbstractChartRenderer
 */
public class ScatterPlotChartRenderer extends AbstractChartRenderer {
	/**
	 * Creates and returns a new ScatterPlotChartRenderer with the specified
	 * IChart.
	 * 
	 * @param chart
	 *            An object that implements the IChart interface.
	 * @see com.api.framework.charting.IChart
	 */
	public ScatterPlotChartRenderer( IChart chart ) {
		super( chart );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.api.framework.charting.renderers.IChartRenderer#renderChart(java.awt.Graphics2D)
	 */
	public void renderChart( Graphics2D g ) {
		Point p = new Point( );
		IScatterPlotChart chart = ( IScatterPlotChart ) getChart( );
		IChartModel chartModel = chart.getChartModel( );
		float[][] data = chartModel.get2DData( );
		int numSeries = chartModel.getMaxYCount( );

		// Get focus rectangle
		IChartRenderer renderer = chart.getChartRenderer( );
		Rectangle focusRectangle = renderer.getChartGraphingArea( );

		// Render chart components
		renderer.renderChartComponents( g, focusRectangle );

		// The stroke is saved here and put back after the data loop, so later tool and legend
		// drawing is not affected.
		Stroke stroke = g.getStroke( );
		// Draw the chart data
		Color color;
		int spotSize = chart.getDotSize( );
		// Integer halving centres the dot on the data point. With spotSize 4 the dot starts at
		// p-2. With spotSize 5 it starts at p-2 and covers 5 pixels, so it sits slightly right of
		// and below the point.
		int adjustSpotPos = spotSize / 2;
		// Rows of data are read up to getMaxYCount. If the model returns fewer rows than that
		// count, data[i] throws an exception.
		for ( int i = 0 ; i < numSeries ; i++ ) {
			color = chart.getSeriesColor( i );
			g.setColor( color );
			for ( int vi = 0 , m = data[i].length; vi < m; vi++ ) {
				calculateDataPixelPosition( p, vi, i );
				// A hit element is added for every point even when dots are hidden, so tooltips
				// and hit tests still work. The element rectangle matches the drawn oval exactly.
				if ( chart.isShowingChartElements( ) )
					g.fillOval( p.x - adjustSpotPos, p.y - adjustSpotPos, spotSize, spotSize );
				// Generate chart data for event processing and tooltip
				// generation
				chart.addChartElement( new ChartElement( new Ellipse2D.Float( p.x
						- adjustSpotPos, p.y - adjustSpotPos, spotSize, spotSize ), color, vi, i, 0, vi + 1, data[i][vi], p.x, p.y ) );
			}
		}

		g.setStroke( stroke );
		// Let chart renderer render anymore stuff to chart
		renderer.renderAnalysisTools( g, focusRectangle );
		// render the chart legend
		renderer.renderLegend( g, focusRectangle );
	}
}
