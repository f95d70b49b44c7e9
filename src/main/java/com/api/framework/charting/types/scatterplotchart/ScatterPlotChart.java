package com.api.framework.charting.types.scatterplotchart;

import com.api.framework.charting.ChartElement;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;

import java.awt.geom.Ellipse2D;
import java.util.Vector;

/**
 * This is a concrete implementation of ScatterPlotChart.
 * 
 * @see com.api.framework.charting.types.scatterplotchart.IScatterPlotChart
 * @see com.api.framework.charting.types.scatterplotchart.AbstractScatterPlotChart
 */
public class ScatterPlotChart extends AbstractScatterPlotChart {

	/**
	 * Creates a new instance of ScatterPlotChart with no associated ChartModel.
	 * 
	 * @see com.api.framework.charting.model.ChartModel
	 */
	public ScatterPlotChart( ) {
		// The cast picks the IChartModel constructor, because a bare null would match both the
		// IChartModel and the IChart overloads.
		super( ( IChartModel ) null );
		setChartRenderer( new ScatterPlotChartRenderer( this ) );
		// Runs after the superclass constructor and the renderer are set up, so these defaults
		// replace any gridline and axis settings made earlier.
		_init( );
	}

	/**
	 * Creates a new instance of ScatterPlotChart with the specified ChartModel.
	 * 
	 * @param chartModel
	 *            the ChartModel that defines the data for the chart.
	 */
	public ScatterPlotChart( IChartModel chartModel ) {
		super( chartModel );
		setChartRenderer( new ScatterPlotChartRenderer( this ) );
		_init( );
	}

	/**
	 * Creates a new instance of ScatterPlotChart, based on an IChart.
	 * 
	 * @param chart
	 *            an IChart.
	 */
	public ScatterPlotChart( IChart chart ) {
		super( chart );
		setChartRenderer( new ScatterPlotChartRenderer( this ) );
		_init( );
	}

	/**
	 * Returns the ChartElement that corresponds to the specified x and y
	 * pixel coordinate.
	 * 
	 * @param x
	 *            the x pixel coordinate.
	 * @param y
	 *            the y pixel coordinate.
	 * @return the ChartElement that corresponds to the specified x and y pixel
	 *         coordinate, or <code>null</code> if not found.
	 */
	public synchronized ChartElement getChartElementAt( int x, int y ) {
		// The first element whose shape holds the point is returned, so where dots overlap the
		// earliest one drawn wins. If none holds it, the result is null.
		ChartElement ce = null;
		Vector ces = getChartElements( );
		for ( int vi = 0 , m = ces.size( ); vi < m; vi++ ) {
			ChartElement cei = ( ChartElement ) ces.elementAt( vi );
			// The cast assumes every stored element shape is an Ellipse2D.Float, as the scatter
			// renderer creates them. An element with any other shape type would throw
			// ClassCastException here.
			if ( ( ( Ellipse2D.Float ) cei.getShape( ) ).contains( x, y ) ) {
				ce = cei;
				break;
			}
		}
		return ce;
	}

	private void _init( ) {
		setShowingDomainGridlines( false );
		setShowingRangeGridlines( false );
		setShowingDomainAxis( true );
		setShowingRangeAxis( true );
		setShowingValuesAboveDataPoint( true );
	}
}
