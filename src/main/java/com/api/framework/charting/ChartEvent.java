package com.api.framework.charting;

/**
 * A ChartEvent is an object that defines events that occur concerning
 * a chart, such as when the chart data is altered or when the user clicks on a chart
 * datapoint. The chart event contains a pointer to the object that emitted the event
 * and information about which event occurred.
 * 
  */
public class ChartEvent 
{
	/**
	 * The Event ID raised when a chart element is selected
	 */
	public static final int CHART_ELEMENT_SELECTED_EVENT = 0;
	
	/**
	 * The Event ID raised when the model has been changed;
	 */
	public static final int CHART_MODEL_CHANGED = 1;
	
	/**
	 * The Event ID raised when the chart title has been changed
	 */
	public static final int CHART_TITLE_CHANGED = 2;
	
	/**
	 * The Event ID raised when the series color has been changed
	 */
	public static final int CHART_SERIES_COLOR_CHANGED = 3;
	
	/**
	 * The Event ID raised when the series data datapoint symbol is changed
	 */
	public static final int CHART_DATA_POINT_SYMBOL_CHANGED = 4;
	
	/**
	 * The Event ID raised when a line chart property has been changed
	 */
	public static final int CHART_LINE_CHART_PROPERTY_CHANGED = 5;
	
	/**
	 * The Event ID raised when a bar chart property has been changed
	 */
	public static final int CHART_BAR_CHART_PROPERTY_CHANGED = 6;
	
	/**
	 * The Event ID raised when an area chart property has been changed
	 */
	public static final int CHART_AREA_CHART_PROPERTY_CHANGED = 7;
	
	/**
	 * The Event ID raised when a scatter plot chart property has been changed
	 */
	public static final int CHART_SCATTERPLOT_CHART_PROPERTY_CHANGED = 8;
	
	/**
	 * The Event ID raised when the showing-title option has been altered
	 */
	public static final int CHART_SHOWING_TITLE_CHANGED = 9;
	
	/**
	 * IDs from here on carry no separate description; each one is the previous ID plus one, with
	 * no gaps.
	 */
	public static final int CHART_DOMAIN_AXIS_LABEL_CHANGED = 10;
	
	public static final int CHART_SHOWING_DOMAIN_AXIS_LABEL_CHANGED = 11;
	
	public static final int CHART_RANGE_AXIS_LABEL_CHANGED = 12;
	
	public static final int CHART_SHOWING_RANGE_AXIS_LABEL_CHANGED = 13;
	
	public static final int CHART_SHOWING_RANGE_LABELS_CHANGED = 14;
	
	public static final int CHART_RANGE_LABELS_CHANGED = 15;
	
	public static final int CHART_SHOWING_DOMAIN_LABELS_CHANGED = 16;
	
	public static final int CHART_DOMAIN_LABELS_CHANGED = 17;
	
	public static final int CHART_Z_DATA_LABELS_CHANGED = 18;
	
	public static final int CHART_SHOWING_Z_DATA_LABELS_CHANGED = 19;
	
	public static final int CHART_SHOWING_BORDER_CHANGED = 20;
	
	public static final int CHART_INTERACTIVE_CHANGED = 21;
	
	public static final int CHART_ORIENTATION_CHANGED = 22;
	
	public static final int CHART_SHOWING_ERRORBARS_CHANGED = 23;
	
	public static final int CHART_ERRORBAR_TYPE_CHANGED = 24;
	
	public static final int CHART_ERRORBAR_CALC_MODE_CHANGED = 25;
	
	public static final int CHART_ERRORBAR_CALC_VALUE_CHANGED = 26;
	
	public static final int CHART_SHOWING_VALUES_CHANGED = 27;
	
	public static final int CHART_SHOWING_VALUES_ABOVE_DATA_POINT_CHANGED = 28;
	
	public static final int CHART_SHOWING_ONLY_MIN_MAX_VALUES_CHANGED = 29;
	
	public static final int CHART_Z_DATA_AXIS_LABEL_CHANGED = 30;
	
	public static final int CHART_SHOWING_Z_DATA_AXIS_LABEL_CHANGED = 31;
	
	public static final int CHART_BACKGROUND_COLOR_CHANGED = 32;
	
	public static final int CHART_TEXT_COLOR_CHANGED = 33;
	
	public static final int CHART_AXIS_LABEL_FONT_CHANGED = 34;
	
	public static final int CHART_LABEL_FONT_CHANGED = 35;
	
	public static final int CHART_LEGEND_FONT_CHANGED = 36;
	
	public static final int CHART_TITLE_FONT_CHANGED = 37;
	
	public static final int CHART_SHOWING_LEGEND_CHANGED = 38;
	
	public static final int CHART_SHOWING_DOMAIN_AXIS_CHANGED = 39;
	
	public static final int CHART_SHOWING_RANGE_AXIS_CHANGED = 40;
	
	public static final int CHART_SHOWING_DOMAIN_GRIDLINES_CHANGED = 41;
	
	public static final int CHART_SHOWING_RANGE_GRIDLINES_CHANGED = 42;
	
	public static final int CHART_SHOWING_GRAPHING_ELEMENTS_CHANGED = 43;
	
	public static final int CHART_RANGE_GRIDLINE_LINE_STYLE_CHANGED = 44;
	
	public static final int CHART_NUMBER_RANGE_GRIDLINES_CHANGED = 45;

	/**
	 * This is the highest ID. A new event type should take 47 so that existing IDs keep their
	 * meaning for listeners that switch on them.
	 */
	public static final int CHART_SHOWING_DOMAIN_TICKMARKS_CHANGED = 46;
	
	/**
	 * The ChartElement that was selected, if relevant.
	 */
	private final ChartElement m_ChartElement;

	/**
	 * This is the pointer to the original object that caused the event
	 */
	private final Object m_Source;
	
	/**
	 * The ID of this event, as defined by the constants in this class
	 */
	private final int m_EventID;
	
	/**
	 * Constructor for a ChartEvent carrying an associated chart element.
	 * 
	 * @param source
	 * @param eventID
	 * @param chartElement
	 */
	public ChartEvent(final Object source, final int eventID, final ChartElement chartElement)
	{
		// The event ID is not checked against the constants, so any int is accepted and listeners
		// have to deal with unknown IDs.
		m_Source = source;
		m_EventID = eventID;
		// The element may be null even in this constructor; only events tied to a particular point
		// carry one.
		m_ChartElement = chartElement;
	}
	
	/**
	 * Constructor for a ChartEvent without an associated chart element.
	 * 
	 * @param source
	 * @param eventID
	 */
	public ChartEvent(final Object source, final int eventID)
	{
		m_Source = source;
		m_EventID = eventID;
		// The two-argument form always leaves the element null, so getChartElement() returns null
		// for model and property change events.
		m_ChartElement = null;
	}
	
	/**
	 * Returns the source or originator of the ChartEvent
	 * 
	 * @return the originator of the event.
	 */
	public Object getSource()
	{
		return m_Source;
	}
	
	/**
	 * provides information on exactly which event occurred, as defined by 
	 * the public constants.
	 * 
	 * @return the ID of the event
	 */
	public int getEventID()
	{
		return m_EventID;
	}
	
	/**
	 * Returns ChartElement associated with this event, if relevant
	 * 
	 * @return
	 */
	public ChartElement getChartElement()
	{
		// This may be null, as it always is for events made with the two-argument constructor, so
		// check before use.
		return m_ChartElement;
	}
}
