/*
 * Draws a trend line's precomputed results onto its chart. renderTrendLines returns early unless
 * trend lines are shown and the chart model has more than one domain point, then picks the linear
 * or moving-average path. Both paths read per-series points from the trend line model and turn
 * data values into pixels through the chart renderer's calculateValuePixelPosition, reusing a
 * single Point. Each path swaps in a 2-pixel stroke and puts the previous stroke back once all
 * series are drawn. The linear path can also stack formula and R² text boxes near the graphing
 * area's upper-left corner.
 */
package com.api.framework.charting.trendline;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.charting.IChart;
import com.api.framework.charting.renderers.IChartRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 *******************************************************************************
 * Default class for rendering trend lines of various varieties.
 */

public class DefaultTrendLineRenderer
	implements ITrendLineRenderer
{
	// private static members.

	private static final int	FORMULA_X_OFFSET = 10;
	/**
	 * Y offset is a text baseline, so the first formula line's glyphs rise above it by about the
	 * font size.
	 */
	private static final int	FORMULA_Y_OFFSET = 15;
	private static final int	FORMULA_SPACING_BETWEEN_LINES = 4;
	private static final int	FORMULA_SPACING_BETWEEN_SERIES = 10;
	private static final int	FORMULA_AREA_PADDING = 2;

	final static BasicStroke									STROKE_2PIXEL = new BasicStroke(2.0f);
	final static Font 											FONT_11	= IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);
	private final static char[]									R_SQR_CHAR_SYMBOL = { 0x0052, 0x00B2 };
	final static String 										R_SQR_SYMBOL = new String(R_SQR_CHAR_SYMBOL);

	// instance members.

	private DecimalFormat										m_FormulaFormatter;
	private final ITrendLine									m_TrendLine;

	/**
	 * Constructs the default trend line renderer for a trend line
	 * instance.
	 *
	 * @param trendLine The trend line for which all rendering is performed.
	 */

	public DefaultTrendLineRenderer(ITrendLine trendLine)
	{
		super();
		m_TrendLine = trendLine;
		m_FormulaFormatter = new DecimalFormat("##0.###");
	}

	/**
	 * {@inheritDoc}
	 */

	public final void renderTrendLines(Graphics2D g2d)
	{
		int numPoints = m_TrendLine.getChart().getChartModel().getMaxXCount();
		// DefaultTrendLine computes results only when there is more than one domain point, so this
		// guard keeps rendering away from a model that was never filled for the current data.
		if (!m_TrendLine.isShowingTrendLines() || numPoints <= 1)
		{
			return;
		}

		ITrendLine.TrendLineType trendLineType = m_TrendLine.getTrendLineType();

		switch (trendLineType)
		{
			case TRENDLINE_LINEAR:
				_renderLinearTrendLine(g2d);
				break;
			case TRENDLINE_MOVING_AVERAGE:
				_renderMovingAverageTrendLine(g2d);
				break;
		}
	}

	/**
	 * Renders the linear trend line and, if enabled, its formula.
	 *
	 * @param g2d The graphics context to use for rendering.
	 */

	private void _renderLinearTrendLine(Graphics2D g2d)
	{
		Point pt1 = new Point();
		IChart chart = m_TrendLine.getChart();
		IChartRenderer renderer = chart.getChartRenderer();
		Rectangle graphing = renderer.getChartGraphingArea();

		int startX = graphing.x + FORMULA_X_OFFSET;
		int startY = graphing.y + FORMULA_Y_OFFSET;

		Stroke previousStroke = g2d.getStroke();
		g2d.setStroke(STROKE_2PIXEL);

		ITrendLineModel model = m_TrendLine.getTrendLineModel();
		int numberSeries = model.getNumSeries();

		for (int i = 0; i < numberSeries; i++)
		{
			// The brighter shade of the series colour sets the trend line apart from the series it
			// fits.
			g2d.setColor(chart.getSeriesColor(i).brighter());

			Point2D.Float[] points = model.getDataPoints(i);
			// A null array marks a series with no data, and that series is skipped.
			if (points != null && points.length > 0)
			{
				double slope = model.getSlope(i);
				double yIntercept = model.getYIntercept(i);

				// The y value is evaluated from slope and intercept, so the segment lies on the
				// fitted line. For example, with slope 2 and intercept 1, x = 0 gives 1 and x = 4
				// gives 9.
				double xValue = slope * points[0].x + yIntercept;
				renderer.calculateValuePixelPosition(pt1, (int)points[0].x, i, (float)xValue);

				// pt1 is reused, so its coordinates are copied before the next call overwrites
				// them.
				int startPixelX = pt1.x;
				int startPixelY = pt1.y;

				// This reads points[1], so the linear model must hold at least two points per
				// series. DefaultTrendLine stores exactly the first and last sample.
				xValue = slope * points[1].x + yIntercept;
				renderer.calculateValuePixelPosition(pt1, (int)points[1].x, i, (float)xValue);

				int endPixelX = pt1.x;
				int endPixelY = pt1.y;

				g2d.drawLine(startPixelX, startPixelY, endPixelX, endPixelY);
			}
		}

		// The stroke is restored only after every series is drawn, so later chart drawing does not
		// inherit the 2-pixel width.
		g2d.setStroke(previousStroke);

		if (m_TrendLine.isShowingTrendLineFormula())
		{
			int originalX = startX;
			int originalY = startY;

			Font font = FONT_11;
			g2d.setFont(font);

			FontMetrics fm = g2d.getFontMetrics();

			for (int i = 0; i < numberSeries; i++)
			{
				Point2D.Float[] points = model.getDataPoints(i);

				// Placeholder text keeps a box for each series, even an empty one, so later boxes
				// still line up in series order.
				String formula = "Formula: N/A";
				String r2 = R_SQR_SYMBOL + " = N/A";

				if (points != null && points.length > 0)
				{
					formula = model.getFormula(i);
					r2 = R_SQR_SYMBOL + " = " + model.getR2String(i);
				}

				int formulaWidth = (int)fm.getStringBounds(formula, g2d).getWidth();

				// For an 11-point font the box starts 13 px above the baseline and is 30 px tall,
				// covering both lines. Its width is measured from the formula string alone.
				g2d.setColor(new Color(0.0f, 0.0f, 0.0f, 0.5f));
				g2d.fillRect(
					originalX - FORMULA_AREA_PADDING,
					originalY - font.getSize() - FORMULA_AREA_PADDING,
					formulaWidth + (2 * FORMULA_AREA_PADDING),
					(2 * font.getSize()) + (2 * FORMULA_AREA_PADDING) + FORMULA_SPACING_BETWEEN_LINES);

				g2d.setColor(Color.white);
					g2d.drawString(formula, originalX, originalY);

				originalY += (font.getSize() + FORMULA_SPACING_BETWEEN_LINES);
				g2d.drawString(r2, originalX, originalY);

				// Each series takes 11 + 4 + 10 = 25 px after its R² line, so with 11-point text
				// the blocks start 40 px apart.
				originalY +=
					(font.getSize() + FORMULA_SPACING_BETWEEN_LINES +
					 FORMULA_SPACING_BETWEEN_SERIES);
			}
		}
	}

	/**
	 * Renders the moving average trend line.
	 *
	 * @param g2d The graphics context to use for rendering.
	 */

	private void _renderMovingAverageTrendLine(Graphics2D g2d)
	{
		IChart chart = m_TrendLine.getChart();
		IChartRenderer renderer = chart.getChartRenderer();

		Point pt1 = new Point();

		Stroke previousStroke = g2d.getStroke();
		g2d.setStroke(STROKE_2PIXEL);

		ITrendLineModel model = m_TrendLine.getTrendLineModel();
		int numberSeries = model.getNumSeries();

		for (int i = 0; i < numberSeries; i++)
		{
			g2d.setColor(chart.getSeriesColor(i).brighter());

			Point2D.Float[] points = model.getDataPoints(i);

			if (points !=  null && points.length > 0)
			{
				float lastX = 0;
				float lastY = 0;

				int numberOfPoints = points.length;
				for (int j = 0; j < numberOfPoints; j++)
				{
					Point2D.Float currentPoint = points[j];

					// The first point only seeds lastX and lastY, so a series with one averaged
					// point draws nothing.
					if (j != 0)
					{
						renderer.calculateValuePixelPosition(pt1, (int)lastX, i, lastY);
						int startX = pt1.x;
						int startY = pt1.y;

						renderer.calculateValuePixelPosition(pt1, (int)currentPoint.x, i, currentPoint.y);
						int endX = pt1.x;
						int endY = pt1.y;

						g2d.drawLine(startX,  startY,  endX,  endY);
					}

					lastX = currentPoint.x;
					lastY = currentPoint.y;
				}
			}
		}

		g2d.setStroke(previousStroke);
	}
}

/**
 * End of file.
 */
