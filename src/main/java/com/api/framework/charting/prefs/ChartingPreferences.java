/*
 * Holds the string keys and stored values for chart preferences, all kept under one node name.
 * ChartingPrefsAdapter reads and writes each attribute key under that node and maps the value
 * strings to and from chart enums and classes.
 */
package com.api.framework.charting.prefs;

import com.api.framework.preferences.BasePreferences;

/*
 * Charting preferences. 
 */
public class ChartingPreferences extends BasePreferences 
{	

	/**
	 * Stored chart type values. On read, any value that matches none of these, or no stored value,
	 * yields a bar chart.
	 */
	public static final String VALUE_CHART_TYPE_AREACHART 				= "AreaChart";
	public static final String VALUE_CHART_TYPE_BARCHART 				= "BarChart";
	public static final String VALUE_CHART_TYPE_LINECHART 				= "LineChart";
	public static final String VALUE_CHART_TYPE_SCATTERPLOTCHART 		= "ScatterPlotChart";
	
	/**
	 * On read only the horizontal value is matched; any other stored value gives vertical.
	 */
	public static final String VALUE_CHART_ORIENTATION_VERTICAL 		= "OrientVertical";
	public static final String VALUE_CHART_ORIENTATION_HORIZONTAL 		= "OrientHorizontal";	
	
	/**
	 * Error bar type values. On read, a value that is neither positive-only nor negative-only
	 * gives positive and negative.
	 */
	public static final String VALUE_ERROR_BARS_POS_AND_NEG		   		= "ErrorBarsPosAndNeg";
	public static final String VALUE_ERROR_BARS_POS		   				= "ErrorBarsPos";
	public static final String VALUE_ERROR_BARS_NEG		   				= "ErrorBarsNeg";	
		
	/**
	 * On read only the percent value is matched; anything else gives the fixed mode.
	 */
	public static final String VALUE_ERROR_CALC_MODE_FIXED				= "ErrorBarsCalcModeFixed";
	public static final String VALUE_ERROR_CALC_MODE_PERCENT			= "ErrorBarsCalcModePercent";
	
	public static final String VALUE_TREND_LINE_TYPE_LINEAR				= "TrendLineTypeLinear";
	public static final String VALUE_TREND_LINE_TYPE_MOVING_AVG			= "TrendLineTypeMovingAvg";	
	
	/**
	 * Node under which every attribute below is read and written.
	 */
	public static final String PREF_NODE_NAME							= "charting";
	
	/* preference attributes */
	public static final String ATTRIBUTE_CHART_TYPE						= "chart_type";
	public static final String ATTRIBUTE_CHART_BACKGROUND_COLOR			= "chart_background_color";
	public static final String ATTRIBUTE_CHART_TEXT_COLOR				= "chart_text_color";
	public static final String ATTRIBUTE_CHART_ORIENTATION				= "chart_orientation";
	
	public static final String ATTRIBUTE_SHOWING_ERROR_BARS				= "showing_error_bars";
	public static final String ATTRIBUTE_ERROR_BAR_TYPE					= "error_bar_type";
	public static final String ATTRIBUTE_ERROR_BAR_CALC_MODE			= "error_bar_calc_mode";
	public static final String ATTRIBUTE_ERROR_BAR_CALC_VALUE			= "error_bar_calc_value";	

	/**
	 * Stored as the colors' RGB strings joined by semicolons, with no separator after the last.
	 */
	public static final String ATTRIBUTE_USER_DEFINED_SERIES_COLORS		= "user_defined_series_colors"; 	 
		
	public static final String ATTRIBUTE_SHOWING_TITLE					= "showing_title";
	public static final String ATTRIBUTE_SHOWING_VALUES					= "showing_values";
	public static final String ATTRIBUTE_SHOWING_VALUES_BELOW_DATA_POINTS	= "show_values_below_data_points";
	public static final String ATTRIBUTE_SHOWING_ONLY_MIN_MAX_VALUES	= "show_only_min_max_values";
	public static final String ATTRIBUTE_SHOWING_LEGEND					= "showing_legend";	
	
	public static final String ATTRIBUTE_SHOWING_TREND_LINE				= "showing_trend_line";
	public static final String ATTRIBUTE_TREND_LINE_TYPE				= "trend_line_type";
	public static final String ATTRIBUTE_SHOWING_TREND_LINE_FORMULA		= "showing_trend_line_formula";
	/**
	 * Read as an integer, with 2 when nothing usable is stored.
	 */
	public static final String ATTRIBUTE_TREND_LINE_PERIOD				= "trend_line_period";
}
