package com.api.framework.charting.trendline;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 *******************************************************************************
 * Default model that maintains the data used to plot a trend line.
 */

public class DefaultTrendLineModel
	implements ITrendLineModel
{
	/**
	 * This formatter is shared by all instances, while DecimalFormat itself is not thread-safe. It
	 * gives at most three decimals, e.g. 1.23456 becomes "1.235".
	 */
	private static DecimalFormat s_FormulaFormatter = new DecimalFormat("##0.###");

	// instance members

	private final Point2D.Float[][]		m_DataPoints;
	private final int					m_NumSeries;
	private final double[]				m_R2;
	private final double[]				m_Slope;
	private final double[]				m_YIntercept;

	/**
	 * Constructs the trend line model for a predetermined number of series.
	 *
	 * @param numSeries The number of series provided by the trend line model.
	 */

	public DefaultTrendLineModel(int numSeries)
	{
		m_NumSeries = numSeries;

		// Every array has one slot per series, and indices outside 0..numSeries-1 throw. Point
		// arrays start out null until set.
		m_DataPoints = new Point2D.Float[m_NumSeries][];
		m_R2 = new double[m_NumSeries];
		m_Slope	= new double[m_NumSeries];
		m_YIntercept = new double[m_NumSeries];
	}

	/**
	 * {@inheritDoc}
	 */

	public String getFormula(int index)
	{
		String slope = s_FormulaFormatter.format(m_Slope[index]);
		String yIntercept = s_FormulaFormatter.format(Math.abs(m_YIntercept[index]));

		String plusOrMinus = " + ";
		// The sign is picked from the raw intercept, and the intercept is formatted without its own
		// minus sign. For example, -2.5 gives "y = 1x - 2.5".
		if (m_YIntercept[index] < 0)
		{
			plusOrMinus = " - ";
		}

		return ("y = "+ slope + "x" + plusOrMinus + yIntercept);
	}

	/**
	 * {@inheritDoc}
	 */

	public void setR2(int index, double r2)
	{
		m_R2[index] = r2;
	}

	/**
	 * {@inheritDoc}
	 */

	public double getR2(int index)
	{
		return m_R2[index];
	}

	/**
	 * {@inheritDoc}
	 */

	public String getR2String(int index)
	{
		return s_FormulaFormatter.format(m_R2[index]);
	}

	/**
	 * {@inheritDoc}
	 */

	public double getSlope(int index)
	{
		return m_Slope[index];
	}

	/**
	 * {@inheritDoc}
	 */

	public void setSlope(int index, double slope)
	{
		m_Slope[index] = slope;
	}

	/**
	 * {@inheritDoc}
	 */

	public double getYIntercept(int index)
	{
		return m_YIntercept[index];
	}

	/**
	 * {@inheritDoc}
	 */

	public void setYIntercept(int index, double yIntercept)
	{
		m_YIntercept[index] = yIntercept;
	}

	/**
	 * {@inheritDoc}
	 */

	public Point2D.Float[] getDataPoints(int series)
	{
		return m_DataPoints[series];
	}

	/**
	 * {@inheritDoc}
	 */

	public void setDataPoints(int series, Point2D.Float[] dataPoints)
	{
		m_DataPoints[series] = dataPoints;
	}

	/**
	 * {@inheritDoc}
	 */

	public int getNumSeries()
	{
		return m_NumSeries;
	}
}

/**
 * End of file.
 */
