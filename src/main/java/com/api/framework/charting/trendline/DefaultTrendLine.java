package com.api.framework.charting.trendline;

import com.api.framework.charting.ChartEvent;
import com.api.framework.charting.ChartListener;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.ChartModelEvent;
import com.api.framework.charting.model.ChartModelListener;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.prefs.ChartingPrefsAdapter;
import com.api.image.analysis.LinearRegression;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 *******************************************************************************
 * Encapsulates all of the functionality associated with a trend line.
 */

public class DefaultTrendLine
	implements ITrendLine
{
	// instance members.

	private int							m_TrendLinePeriod;
	private boolean						m_IsShowingTrendLines;
	private TrendLineType 				m_TrendLineType;
	private boolean						m_IsShowingTrendLineFormula;
	private Vector<TrendLineListener>	m_Listeners;
	private ITrendLineRenderer			m_TrendLineRenderer;
	private IChart						m_Chart;
	private IChartModel					m_ChartModel;
	private ChartModelListener			m_ChartModelListener;
	private ITrendLineModel				m_TrendLineModel;
	private DecimalFormat				m_FormulaFormatter;
	private ChartingPrefsAdapter        m_PrefsAdapter;

	/**
	 * Construct a trendline.  The user using this method will get
	 * the default renderer and model for this trend line.
	 *
	 * @param chart     The chart instance to which this trend line belongs.
	 */

	public DefaultTrendLine(IChart chart)
	{
		// All construction goes through _init, which needs the chart and its model to be present,
		// because it reads the model immediately.
		super();
		_init(chart, null, null);
	}

	/**
	 * Construct a trendline using a renderer and/or model that may have
	 * been customized by the user.
	 *
	 * @param chart     The chart instance to which this trend line belongs.
	 * @param renderer  The renderer for this trend line.
	 * @param model     The model that maintains the statistics and charting
	 *                  coordinates used by the renderer to draw this
	 *                  trend line.
	 */

	public DefaultTrendLine(IChart chart, ITrendLineRenderer renderer, ITrendLineModel model)
	{
		super();
		_init(chart, renderer, model);
	}

	/**
	 * Performs construction-related initializations given potentially
	 * user provided renderer and model objects.
	 *
	 * @param chart     The chart instance to which this trend line belongs.
	 * @param renderer  The renderer for this trend line (can be null).
	 * @param model     The model that maintains the statistics and charting
	 *                  coordinates used by the renderer to draw this
	 *                  trend line (can be null).
	 */

	private void _init(IChart chart, ITrendLineRenderer renderer, ITrendLineModel model)
	{
		// setup renderer and model related objects.  Assume the
		// user provided sensible values if they were given.

		if (renderer == null)
		{
			m_TrendLineRenderer = new DefaultTrendLineRenderer(this);
		}
		else
		{
			m_TrendLineRenderer = renderer;
		}

		if (model == null)
		{
			// This one-series placeholder is replaced as soon as results are generated for a data
			// set with more than one domain point.
			m_TrendLineModel = new DefaultTrendLineModel(1);
		}
		else
		{
			m_TrendLineModel = model;
		}

		m_Chart = chart;
		m_FormulaFormatter = new DecimalFormat("##0.###");
		m_Listeners = new Vector<TrendLineListener>();
		m_IsShowingTrendLines = false;
		// A period of 2 averages each point with the point before it. A series of n values then
		// yields n - 1 averaged points.
		m_TrendLinePeriod = 2;
		m_TrendLineType = TrendLineType.TRENDLINE_LINEAR;
		m_IsShowingTrendLineFormula = true;
		m_PrefsAdapter = new ChartingPrefsAdapter();

		// Listeners must be attached before results are generated, because attaching them is what
		// first sets m_ChartModel, and _generateTrendLineResults reads it.
		_addListeners();
		_generateTrendLineResults();
	}

	/**
	 * Generates the trend line results.  The trend line model instance
	 * is replaced by one holding the new results.
	 */

	private synchronized void _generateTrendLineResults()
	{
		// With one domain point or fewer, no regression or average is computed, and the previous
		// model is kept unchanged.
		if (m_ChartModel.getMaxXCount() > 1)
		{
			TrendLineType type = getTrendLineType();

			switch (type)
			{
				case TRENDLINE_LINEAR:
					_calcualteLinearTrendLine();
					break;
				case TRENDLINE_MOVING_AVERAGE:
					_calculateMovingAverageTrendLine();
					break;
			}
		}
	}

	/**
	 * Calculates a linear trend line along each series present in the domain.
	 */

	private void _calcualteLinearTrendLine()
	{
		float[][] twoDdata			= m_ChartModel.get2DData();
		int maxSeries   			= m_ChartModel.getMaxYCount();

		// A new model is built each time rather than updated in place. A renderer that read the
		// old model keeps a consistent set of points.
		m_TrendLineModel = new DefaultTrendLineModel(maxSeries);

		for (int i = 0; i < maxSeries; i ++)
		{
			float[] seriesData = twoDdata[i];

			// An empty or null series gets null points. The renderer then skips the line and shows
			// the formula as N/A.
			if (seriesData == null || seriesData.length <= 0)
			{
				m_TrendLineModel.setDataPoints(i, null);
				continue;
			}

			int numElements = seriesData.length;

			Point2D.Float[] points = new Point2D.Float[numElements];
			for (int j = 0; j < numElements; j++)
			{
				// The x coordinate is the sample index, so the slope is the change per domain
				// step, not per unit of any domain value.
				points[j] = new Point2D.Float(j, seriesData[j]);
			}

			LinearRegression lr = new LinearRegression(points);

			double slope = lr.getSlope();
			double yIntercept = lr.getYIntercept();
			double r2 = lr.getR2();

			m_TrendLineModel.setSlope(i, slope);
			m_TrendLineModel.setYIntercept(i, yIntercept);
			m_TrendLineModel.setR2(i, r2);

			Point2D.Float[] endpoints = new Point2D.Float[2];
			// Only the first and last x positions are kept. The renderer recomputes y from the
			// slope and intercept, so the line spans the whole series.
			endpoints[0] = points[0];
			endpoints[1] = points[numElements - 1];

			m_TrendLineModel.setDataPoints(i, endpoints);
		}
	}

	/**
	 * Calculates a moving average trend line along each series present in
	 * the domain.
	 */

	private void _calculateMovingAverageTrendLine()
	{
		float[][] twoDdata			= m_ChartModel.get2DData();
		int maxSeries   			= m_ChartModel.getMaxYCount();

		m_TrendLineModel = new DefaultTrendLineModel(maxSeries);

		for (int i = 0; i < maxSeries; i ++)
		{
			float[] seriesData = twoDdata[i];
			if (seriesData == null || seriesData.length <= 0)
			{
				m_TrendLineModel.setDataPoints(i, null);
				continue;
			}

			int numElements = seriesData.length;

			// A window of the full period fits only from index period-1 onward. For example, 5
			// values with period 3 give 3 averages, at x = 2, 3 and 4.
			int numPoints = numElements - (m_TrendLinePeriod - 1);

			if (numPoints > 0)
			{
				Point2D.Float[] movingAveragePoints = new Point2D.Float[numPoints];

				// j is the x position of the window's last sample, and k is the output slot. Each
				// average is plotted at the end of its window.
				for (int j = m_TrendLinePeriod - 1, k = 0; j < numElements; j++, k++)
				{
					float sum = 0;
					for (int l = j; l >= j - (m_TrendLinePeriod - 1); l--)
					{
						sum += seriesData[l];
					}

					float movingAverage = sum / m_TrendLinePeriod;
					movingAveragePoints[k] = new Point2D.Float(j, movingAverage);
				}

				m_TrendLineModel.setDataPoints(i, movingAveragePoints);
			}
			else
			{
				// A series shorter than the period has no complete window, so it is given no line.
				m_TrendLineModel.setDataPoints(i, null);
			}
		}
	}

	/**
	 * Adds a listener to the chart that will receive messages when the
	 * chart model changes.
	 */

	private void _addListeners()
	{
		m_Chart.addChartListener(
			new ChartListener()
			{
				public void chartEventOccurred(ChartEvent e)
				{
					// chart model replaced
					if (e.getEventID() == ChartEvent.CHART_MODEL_CHANGED)
					{
						_addChartModelListener();
						DefaultTrendLine.this._generateTrendLineResults();
					}
				}
			});

		_addChartModelListener();
	}

	/**
	 * Adds a listener to the chart's model so that this trend line
	 * component can react when the contents of the model change.
	 */

	private void _addChartModelListener()
	{
		// The listener is detached from the previous model first, so the old model no longer
		// triggers recalculation for this trend line.
		if (m_ChartModel != null && m_ChartModelListener != null)
		{
			m_ChartModel.removeChartModelListener(m_ChartModelListener);
			m_ChartModelListener = null;
		}

		m_ChartModel = m_Chart.getChartModel();
		m_ChartModel.addChartModelListener(
			m_ChartModelListener = new ChartModelListener()
			{
				public void chartModelEventOccurred(ChartModelEvent e)
				{
					// model contents changed
					if (e.getEvenetID() == 0)
					{
						DefaultTrendLine.this._generateTrendLineResults();
					}
				}
			});
	}

	/**
	 * {@inheritDoc}
	 */

	public IChart getChart()
	{
		return m_Chart;
	}

	/**
	 * Returns the trend line renderer that is responsible for
	 * rendering all aspects of a trend line.
	 *
	 * @return The trend line renderer.
	 */

	public ITrendLineRenderer getTrendLineRenderer()
	{
		return m_TrendLineRenderer;
	}

	/**
	 * Returns the model that stores the results of the algorithm
	 * used by this trend line component and provides methods the
	 * renderer uses to acquire data.
	 *
	 * @return The trend line model.
	 */

	public ITrendLineModel getTrendLineModel()
	{
		return m_TrendLineModel;
	}

	/**
	 * Sets whether trend lines are shown on the chart.
	 *
	 * @param  isDrawingSymbols  <code>true</code> if showing trend lines
	 */

	public final void setShowingTrendLines(boolean isDrawingSymbols)
	{
		// Preferences are saved and events are fired only when the value actually changes. Setting
		// the same value again is a no-op.
		boolean oldValue = m_IsShowingTrendLines;
		m_IsShowingTrendLines = isDrawingSymbols;

		if (m_IsShowingTrendLines != oldValue)
		{
			m_PrefsAdapter.setShowingTrendLine(m_IsShowingTrendLines);
			// trend line visibility changed
			_generateEvent(TrendLineEvent.TRENDLINE_SHOWING_TRENDLINES_CHANGED);
		}
	}

	/**
	 * Returns <code>true</code> if trend lines are shown on the chart.
	 *
	 * @return <code>true</code> if showing trend lines
	 */

	public final boolean isShowingTrendLines()
	{
		return m_IsShowingTrendLines;
	}

	/**
	 * Sets the number of moving average samples the trend line
	 * renderer uses to draw a moving average trend line.
	 *
	 * @param numSamples	The number of moving averages to plot
	 *                      across list a trend line.
	 */

	public final void setTrendLinePeriod(int numSamples)
	{
		int oldNumSamples = m_TrendLinePeriod;
		m_TrendLinePeriod = numSamples;

		if (m_TrendLinePeriod != oldNumSamples)
		{
			// Results are regenerated before listeners are notified, so anything reacting to the
			// event sees the model for the new period.
			_generateTrendLineResults();
			m_PrefsAdapter.setTrendLinePeriod(m_TrendLinePeriod);
			// trend line period changed
			_generateEvent(TrendLineEvent.TRENDLINE_TRENDLINE_PERIOD_CHANGED);
		}
	}

	/**
	 * @return numSamples	The number of moving averages to plot
	 *                      across list a trend line.
	 */

	public final int getTrendLinePeriod()
	{
		return m_TrendLinePeriod;
	}

	/**
	 * Sets the type of trend line (moving average or linear) to render.
	 *
	 * @param trendLineType		The trend line type.
	 */

	public final void setTrendLineType(TrendLineType trendLineType)
	{
		TrendLineType oldValue = m_TrendLineType;
		m_TrendLineType = trendLineType;

		if (m_TrendLineType != oldValue)
		{
			_generateTrendLineResults();
			m_PrefsAdapter.setTrendLineType(m_TrendLineType);
			// trend line type changed
			_generateEvent(TrendLineEvent.TRENDLINE_TRENDLINE_TYPE_CHANGED);
		}

	}

	/**
	 * Gets the type of trend line (moving average or linear) to render.
	 *
	 * @return The trend line type.
	 */

	public final TrendLineType getTrendLineType()
	{
		return m_TrendLineType;
	}

	/**
	 * Render the y = mx + b formula on a linear trending chart.
	 *
	 * @param isShowingTrendLineFormula  <code>true</code> to draw
	 *                                   the formula
	 */

	public final void setShowingTrendLineFormula(boolean isShowingTrendLineFormula)
	{
		boolean oldValue = m_IsShowingTrendLineFormula;
		m_IsShowingTrendLineFormula = isShowingTrendLineFormula;

		if (m_IsShowingTrendLineFormula != oldValue)
		{
			m_PrefsAdapter.setShowingTrendLineFormula(m_IsShowingTrendLineFormula);
			// formula visibility changed
			_generateEvent(TrendLineEvent.TRENDLINE_SHOWING_TRENDLINE_FORMULA_CHANGED);
		}
	}

	/**
	 * Renders the y = mx + b formula on a linear trending chart.
	 *
	 * @return <code>true</code> if the formula is drawn for
	 *         a linear trend line
	 */

	public final boolean isShowingTrendLineFormula()
	{
		return m_IsShowingTrendLineFormula;
	}

	/**
	 * Changes the trend line parameters for this trend line using
	 * those set in an already existing trend line instance.
	 * <p>
	 * No trend line event is generated.
	 *
	 * @param  setTrendLine  The trend line that provides the attributes.
	 */

	public void cloneAttributes(ITrendLine setTrendLine)
	{
		// Fields are assigned directly, so no recalculation, preference save or event takes place.
		// The caller must trigger regeneration if needed.
		m_IsShowingTrendLines = setTrendLine.isShowingTrendLines();
		m_TrendLinePeriod = setTrendLine.getTrendLinePeriod();
		m_TrendLineType = setTrendLine.getTrendLineType();
		m_IsShowingTrendLineFormula = setTrendLine.isShowingTrendLineFormula();
	}

	/**
	 * Adds a listener that will receive all events that change
	 * trend line data.
	 *
	 * @param listener The trend line listener whose methods
	 *                 will be invoked when the trend line
	 *                 changes.
	 */

	public final void addTrendLineListener(TrendLineListener listener)
	{
		m_Listeners.add(listener);
	}

	/**
	 * Removes a listener that will receive all events that change trend line data.
	 *
	 * @param listener The trend listener that will no longer listen for trend
	 *                 line events.
	 */

	public final void removeTrendLineListener(TrendLineListener listener)
	{
		m_Listeners.remove(listener);
	}

	/**
	 * Generates a trend line event and sends it to all of the trend line
	 * listeners.
	 *
	 * @param eventID The trend line event ID to generate.
	 */

	private void _generateEvent(int eventID)
	{
		TrendLineEvent trendLineEvent = new TrendLineEvent(this, eventID);
		Vector listeners;

		synchronized(this)
		{
			// The snapshot lets listeners add or remove listeners during dispatch without
			// disturbing this loop.
			listeners = (Vector) m_Listeners.clone();
		}

		int listenerCount = listeners.size();

		for (int i = 0; i < listenerCount; i++)
		{
			((TrendLineListener) listeners.elementAt(i)).trendLineEventOccurred(trendLineEvent);
		}
	}
}

/**
 * End of file.
 */
