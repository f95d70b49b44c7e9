package com.api.framework.charting.renderers;

import com.api.framework.charting.IChart;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 *******************************************************************************
 * This interface defines the contract between a chart and a rendering algorithm
 * for that chart.  The renderers rely on two agreements: (1) they only modify
 * the graphics context in ways that will be reset to their original values when
 * the rendering methods are called again; (2) they use the container's arrays
 * that store chart attributes when rendering components -- they do not make a
 * copy of any of the arrays.
 */

public interface IChartRenderer
{
	/**
	 * Renders all of the components of a chart.
	 *
	 * @param  g2d  The graphics context within which to draw the chart.
	 */

	public abstract void renderChart(Graphics2D g2d);

	/**
	 * Calculates the size required by the chart, starting at 0,0, to
	 * render all of its components in addition to the total amount of
	 * space taken up by the graphing area.
	 * <p>
	 * Components such as titles, axis labels, legends are all outside the
	 * graphing area.  Given the bounds of the graphing area, the rendering
	 * algorithm will calculate the upper-left and lower-right corners of
	 * the total chart's size.  The calculated heights in pixels of the
	 * various chart components are also set at this time as these values
	 * are not normally saved between frames.
	 * <p>
	 *
	 * <u>PRE-CONDITIONS FOR MAKING THE CALL TO THIS METHOD</u>
	 * <ul>
	 * <li>The actual range of values and domain labels will be retrieved from
	 * the chart using the container's public methods.</li>
	 * <li>Axis range and domain label bounds are set.</li></ul>
	 *
	 * <u>POST-CALL VALIDATIONS OF RETURNED DATA</u>
	 * <ul>
	 * <li>The chart component height attributes have been set.</li>
	 * <li>The rendering algorithm will respect the container's axis range
	 * and domain labels bounds limits.
	 * <li>The chart size dimension is set.</li></ul>
	 *
	 * @param	g2d				The graphics context within which to draw the chart.
	 * @param	chart			A reference to the chart.
	 *
	 * @return	The size of the chart starting from 0, 0.
	 */

	public abstract Rectangle calculateChartSize(Graphics2D g2d, IChart chart);

	/**
	 * Sets the graphing area of this chart.  Other components of the chart
	 * such as the axis are rendered relative to this area.
	 *
	 * @param  newGraphingArea  The new bounds of the graphing area.
	 */

	public abstract void setChartGraphingArea(Rectangle newGraphingArea);

	/**
	 * Returns the current area being used to graph data.
	 *
	 * @return  The rectangle defining the bounds of the graphing area.
	 */

	public abstract Rectangle getChartGraphingArea();

	/**
	 * Gets the scaling factor being used to transform the drawing values to
	 * graphics coordinate system pixel coordinates along the range vector.
	 *
	 * @return  The range scaling factor.
	 */

	public abstract float getRangeScaling();

	/**
	 * Sets the scaling factor being used to transform the drawing values to
	 * graphics coordinate system pixel coordinates along the range vector.
	 *
	 * @param  newRangeScaling  The new range scaling factor.
	 */

	public abstract void setRangeScaling(float newRangeScaling);

	/**
	 * Gets the scaling factor being used to transform the drawing values to
	 * graphics coordinate system pixel coordinates along the domain vector.
	 *
	 * @return  The domain scaling factor.
	 */

	public abstract float getDomainScaling();

	/**
	 * Sets the scaling factor being used to transform the drawing values to
	 * graphics coordinate system pixel coordinates along the domain vector.
	 *
	 * @param  newDomainScaling  The new domain scaling factor
	 */

	public abstract void setDomainScaling(float newDomainScaling);

	/**
	 * Calculates the scaling factor being used to transform the data values to
	 * graphics coordinate system pixel coordinates along the range vector.
	 *
	 * @return  The new range scaling factor
	 */

	public abstract float calculateRangeScaling();

	/**
	 * Calculates the scaling factor being used to transform the data values to
	 * graphics coordinate system pixel coordinates along the domain vector.
	 * <p>
	 * Subclasses are responsible for defining the rules used to calculate the
	 * domain scaling factor.
	 *
	 * @return  The new domain scaling factor
	 */

	public abstract float calculateDomainScaling();

	/**
	 * Calculates the physical (graphics pixel) position on the graphing area
	 * (relative to the upper-leftmost corner of the graphing area) for the
	 * specified data point.  The result is returned in variable passed in an
	 * invocation of the method.  No new points are created within the method.
	 * <p>
	 * The pixel position is calculated based on all the other chart's components
	 * that are currently using rendering related attributes:
	 * <ul>
	 * <li>the current domain scaling factor;</li>
	 * <li>the current range scaling factor;</li>
	 * <li>the current graphing area bounds.</li></ul>
	 *
	 * @param	dataPosition		The point to store the result.
	 * @param	seriesIndex			The series to calculate.
	 * @param	rawDataIndex		The index in the series to calculate.
	 */

	public abstract void calculateDataPixelPosition(Point dataPosition, int seriesIndex, int rawDataIndex);

	/**
	 * Calculates the physical (graphics pixel) position on the graphing area
	 * (relative to the upper-leftmost corner of the graphing area) for the
	 * specified data value.  The result is returned in variable passed in an
	 * invocation of the method.  No new points are created within the method.
	 * <p>
	 * The pixel position is calculated based on all the other chart's components
	 * that are currently using rendering related attributes:
	 * <ul>
	 * <li>the current domain scaling factor;</li>
	 * <li>the current range scaling factor;</li>
	 * <li>the current graphing area bounds.</li></ul>
	 *
	 * @param	position			The position to store the result.
	 * @param	rawDomainIndex		The index in the domain corresponding to this value
	 * @param	seriesIndex			The series to which the axis point belongs
	 * @param	dataValue			The raw data value.
	 */

	public abstract void calculateValuePixelPosition(Point position, int rawDomainIndex, int seriesIndex, float dataValue);

	/**
	 * Calculates the physical (graphics pixel) position on the graphing
	 * area (relative to the upper-leftmost corner of the graphing area)
	 * for the specified domain labels.  Domain labels are assumed to be
	 * centered on grid lines.
	 *
	 * @param	rawDomainIndex		The index in the domain corresponding to this value.
	 * @return 	The domain label position.
	 */

	public abstract int getDomainLabelPosition(int rawDomainIndex);

	/**
	 * Renders all of the components of a chart that do not depend on size
	 * constraints.
	 *
	 * @param  g2d         The graphics context used to draw the chart.
	 * @param  chartSize   The total size of the chart component.
	 */

	public abstract void renderChartComponents(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders any data analysis tools.
	 *
	 * @param  g2d         The graphics context used to draw the chart.
	 * @param  chartSize   The total size of the chart component.
	 */

	public abstract void renderAnalysisTools(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders the chart legend.
	 *
	 * @param  g2d         The graphics context used to draw the chart.
	 * @param  chartSize   The total size of the chart component.
	 */

	public abstract void renderLegend(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders any message that indicates that no data is available (or any
	 * other message deemed appropriate given the circumstances.)
	 *
	 * @param  chart             A reference to a chart instance.
	 * @param  g2d               The graphics context used to draw the chart.
	 */

	public abstract void renderNoDataMessage(IChart chart, Graphics2D g2d);

	/**
	 * Renders the chart background.
	 *
	 * @param  g2d         The graphics context used to draw the chart.
	 * @param  chartSize   The total size of the chart component.
	 */

	public abstract void renderChartBackground(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders the chart's border.
	 *
	 * @param  g2d         The graphics context used to draw the border.
	 * @param  chartSize   The total size of the chart component.
	 */

	public abstract void renderChartBorder(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders the chart title.
	 *
	 * @param  g2d         The graphics context used to draw the title.
	 * @param  chartSize   The total size of the chart component (and not the size
	 *                     of the graphing area).
	 */

	public abstract void renderChartTitle(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders the domain gridlines onto the graphing area.
	 *
	 * @param  g2d         The graphics context used to draw the gridlines.
	 */

	public abstract void renderDomainGridlines(Graphics2D g2d);

	/**
	 * Renders the domain label text.
	 *
	 * @param  g2d         The graphics context used to draw the text labels.
	 */

	public abstract void renderDomainGridlineLabels(Graphics2D g2d);

	/**
	 * Renders the range axis gridlines onto the graphing area.
	 *
	 * @param  g2d         The graphics context used to draw the gridlines.
	 * @param  chartSize   The total size of the chart component.  The size of this
	 *                     total component bounds, modulo any exterior axis bounds,
	 *                     is the graphing area.
	 */

	public abstract void renderRangeGridlines(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders the range axis gridline labels.
	 *
	 * @param  g2d         The graphics context used to draw the labels.
	 * @param  chartSize   The total size of the chart component.
		 */

	public abstract void renderRangeGridlineLabels(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders the domain axis label.
	 *
	 * @param  g2d         The graphics context used to draw the label.
	 * @param  chartSize   The total size of the chart component.
	 */

	public abstract void renderDomainAxisLabel(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders the range axis label.
	 *
	 * @param  g2d         The graphics context used to draw the label.
	 * @param  chartSize   The total size of the chart component.
	 */

	public abstract void renderRangeAxisLabel(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders the Domain axis.
	 *
	 * @param  g2d         The graphics context used to draw the axis.
	 * @param  chartSize   The total size of the chart component.
	 */

	public abstract void renderDomainAxis(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Renders the range axis and its tick marks.
	 *
	 * @param  g2d         The graphics context used to draw the axis.
	 * @param  chartSize   The total size of the chart component.
	 */

	public abstract void renderRangeAxis(Graphics2D g2d, Rectangle chartSize);

	/**
	 * Sets if the range axis is set to auto-scaling mode.  Auto-scaling
	 * will look at the maximum amount of range in a set of data and set
	 * the maximum range axis so that the range is evenly distributed over
	 * the components existing range.
	 *
	 * @param usingRangeAutoScaling <code>true</code> to use auto-scaling
	 *                              on the range axis.
	 */

	public abstract void setUsingRangeAutoScaling(boolean usingRangeAutoScaling);

	/**
	 * Returns <code>true</code> if the range axis is currently being
	 * auto-scaled based on what is visibly displayed in the chart graphing area.
	 *
	 * @return <code>true</code> if using range autoscaling
	 */

	public abstract boolean isUsingRangeAutoScaling();

	/**
	 * Sets the range maximum based on the chart data.
	 *
	 * @param maximumValue The maximum range value used for scaling.
	 */

	public abstract void setRangeMaximumValue(float maximumValue);

	/**
	 * Returns the maximum range value that should be displayed on any chart
	 * graphical component.  If a chart is set to automatically scale its
	 * range on visible data, the value may be different based on what data
	 * is visible in the graphical area.
	 *
	 * @return  The maximum range value that is included on the graphing area.
	 */

	public abstract float getRangeMaximumValue();
}

/**
 * End of file.
 */
