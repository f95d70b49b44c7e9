package com.api.framework.charting.types.scatterplotchart;

import com.api.framework.charting.ChartEvent;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.types.AbstractChart;

/**
 * This is an abstract implementation of the IScatterPlotChart interface.
 * 
 * @see com.api.framework.charting.types.scatterplotchart.IScatterPlotChart
 */
public abstract class AbstractScatterPlotChart extends AbstractChart
		implements
			IScatterPlotChart {
	/**
	 * Dot diameter in pixels, read by the renderer for each point it draws and for each hit area
	 * it stores.
	 */
	private int m_SpotSize;

	/**
	 * Creates a new instance of AbstractScatterPlotChart. The default dot size
	 * is four pixels.
	 */
	public AbstractScatterPlotChart( ) {
		// The no-argument constructor runs the superclass's no-argument constructor before the dot
		// size is set to its default.
		_init( );
	}

	/**
	 * Creates a new instance of AbstractScatterPlotChart. The default dot size
	 * is four pixels.
	 * 
	 * @param chartModel
	 *            A implementation of the IChartModel interface.
	 */
	public AbstractScatterPlotChart( IChartModel chartModel ) {
		super( chartModel );
		_init( );
	}

	/**
	 * Creates a new instance of AbstractScatterPlotChart, based on an
	 * IChart.
	 * 
	 * @param chart
	 *            an IChart.
	 */
	public AbstractScatterPlotChart( IChart chart ) {
		super( chart );
		_init( );
	}

	/**
	 * Sets the default dot size of 4 pixels, shared by all constructors. This assignment goes
	 * straight to the field and raises no change event.
	 */
	private void _init( ) {
		m_SpotSize = 4;
	}

	/**
	 * Returns the size that the scatter plot chart data value will be drawn on
	 * the specified <code>Graphics</code>.
	 * 
	 * @return the size that the scatter plot chart data value will be drawn on
	 *         the specified <code>Graphics</code>.
	 */
	public int getDotSize( ) {
		return m_SpotSize;
	}

	/**
	 * Sets the size that the scatter plot chart data value will be drawn on the
	 * specified <code>Graphics</code>.
	 * 
	 * @param spotSize
	 *            the size that the scatter plot chart data value will be drawn
	 *            on the specified <code>Graphics</code>.
	 */
	public void setDotSize( int spotSize ) {
		int oldSpotSize = m_SpotSize;
		m_SpotSize = spotSize;
		// An event is raised only when the size really changes, so setting the current value again
		// notifies no listener.
		if ( m_SpotSize != oldSpotSize )
			generateEvent( new ScatterPlotChartEvent( this,
					ChartEvent.CHART_SCATTERPLOT_CHART_PROPERTY_CHANGED, ScatterPlotChartEvent.SCATTERPLOTCHART_SPOT_SIZE_CHANGED_EVENT ) );
	}
}
