package com.api.framework.charting.types.scatterplotchart;

import com.api.framework.charting.IChart;

/**
 * This interface provides general ScatterPlotChart properties and methods.
 * 
 * @see com.api.framework.charting.IChart
 */
public interface IScatterPlotChart extends IChart {
	/**
	 * Returns the size that the scatter plot chart data value will be drawn on
	 * the specified <code>Graphics</code>.
	 * 
	 * @return the size that the scatter plot chart data value will be drawn on
	 *         the specified <code>Graphics</code>.
	 */
	int getDotSize( );

	/**
	 * Sets the size that the scatter plot chart data value will be drawn on the
	 * specified <code>Graphics</code>.
	 * 
	 * @param dotSize
	 *            the size that the scatter plot chart data value will be drawn
	 *            on the specified <code>Graphics</code>.
	 */
	void setDotSize( int dotSize );
}
