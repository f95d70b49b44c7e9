package com.api.framework.charting.trendline;

import com.api.framework.charting.IChart;

/**
 *******************************************************************************
 *  Interface for a trend line component.
 */

public interface ITrendLine
{
	/**
	 *******************************************************************************
	 *  Enumeration of all TrendLine types.
	 */

	public enum TrendLineType
	{
		/**
		 * Linear fits one least-squares line per series. Moving average plots the mean of each
		 * window of period samples.
		 */
		TRENDLINE_LINEAR,
		TRENDLINE_MOVING_AVERAGE
	}

	/**
	 * Sets whether trend lines are shown on the chart.
	 *
	 * @param  isDrawingSymbols  <code>true</code> if showing trend lines
	 */

	public abstract void setShowingTrendLines(boolean isDrawingSymbols);

	/**
	 * Returns <code>true</code> if trend lines are shown on the chart.
	 *
	 * @return <code>true</code> if showing trend lines
	 */

	public abstract boolean isShowingTrendLines();

	/**
	 * Sets the number of moving average samples the trend line
	 * renderer uses to draw a moving average trend line.
	 *
	 * @param numSamples	The number of moving averages to plot
	 *                      across list a trend line.
	 */

	public abstract void setTrendLinePeriod(int numSamples);

	/**
	 * @return numSamples	The number of moving averages to plot
	 *                      across list a trend line.
	 */

	public abstract int getTrendLinePeriod();

	/**
	 * Sets the type of trend line (moving average or linear) to render.
	 *
	 * @param trendLineType		The trend line type.
	 */

	public abstract void setTrendLineType(TrendLineType trendLineType);

	/**
	 * Gets the type of trend line (moving average or linear) to render.
	 *
	 * @return The trend line type.
	 */

	public abstract TrendLineType getTrendLineType();

	/**
	 * Render the y = mx + b formula on a linear trending chart.
	 *
	 * @param isShowingTrendLineFormula  <code>true</code> to draw
	 *                                   the formula
	 */

	public abstract void setShowingTrendLineFormula(boolean isShowingTrendLineFormula);

	/**
	 * Renders the y = mx + b formula on a linear trending chart.
	 *
	 * @return <code>true</code> if the formula is drawn for
	 *         a linear trend line
	 */

	public abstract boolean isShowingTrendLineFormula();

	/**
	 * Returns the trend line renderer that is responsible for
	 * rendering all aspects of a trend line.
	 *
	 * @return The trend line renderer.
	 */

	public abstract ITrendLineRenderer getTrendLineRenderer();

	/**
	 * Returns the model that stores the results of the algorithm
	 * used by this trend line component and provides methods the
	 * renderer uses to acquire data.
	 *
	 * @return The trend line model.
	 */

	public abstract ITrendLineModel getTrendLineModel();

	/**
	 * Returns the chart instance to which a trend line
	 * belongs.
	 *
	 * @return	The chart instance to which this trend line belongs.
	 */

	public abstract IChart getChart();

	/**
	 * Changes the trend line parameters for this trend line using
	 * those set in an already existing trend line instance.
	 * <p>
	 * Implementations are free to change only those attributes that
	 * they wish to allow a user of the interface to change.
	 *
	 * @param  trendLine  The trend line that provides the attributes
	 *                    to set.
	 */

	public abstract void cloneAttributes(ITrendLine trendLine);

	/**
	 * Adds a listener that will receive all events that change
	 * trend line data.
	 *
	 * @param listener The trend line listener whose methods
	 *                 will be invoked when the trend line
	 *                 changes.
	 */

	public abstract void addTrendLineListener(TrendLineListener listener);

	/**
	 * Removes a listener that will receive all events that change trend line data.
	 *
	 * @param listener The trend listener that will no longer listen for trend
	 *                 line events.
	 */

	public abstract void removeTrendLineListener(TrendLineListener listener);

}

/**
 * End of file.
 */
