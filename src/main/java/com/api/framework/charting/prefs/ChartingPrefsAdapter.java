package com.api.framework.charting.prefs;

import com.api.framework.charting.IChart;
import com.api.framework.charting.IChart.ChartOrientation;
import com.api.framework.charting.IChart.ErrorBarCalculationMode;
import com.api.framework.charting.IChart.ErrorBarType;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.trendline.ITrendLine.TrendLineType;
import com.api.framework.charting.types.areachart.AreaChart;
import com.api.framework.charting.types.areachart.IAreaChart;
import com.api.framework.charting.types.barchart.BarChart;
import com.api.framework.charting.types.barchart.IBarChart;
import com.api.framework.charting.types.linechart.ILineChart;
import com.api.framework.charting.types.linechart.LineChart;
import com.api.framework.charting.types.scatterplotchart.IScatterPlotChart;
import com.api.framework.charting.types.scatterplotchart.ScatterPlotChart;
import com.api.framework.preferences.PreferenceUtility;

import java.awt.Color;

/*
 * An adapter class to read and write charting preferences 
 * for a <a href="../IChart">com.api.framework.charting.IChart</a> 
 * object. Setters write the preference to storage while getters
 * retrieve the preferences. It is the responsibility 
 * of the caller to apply the changed values 
 * to the object.
 */
public class ChartingPrefsAdapter 
{
	/* charting preferences */
	private final ChartingPreferences m_Prefs = new ChartingPreferences();
	
	
	/**
	 * Reserved for reading charting preferences for the chart model;
	 * currently does nothing.
	 * 
	 * @param chartModel The chart model.
	 */
	public void readPrefs( IChartModel chartModel )
	{		
	}	
		
	/**
	 * Reserved for writing charting preferences of the chart model;
	 * currently does nothing.
	 * 
	 * @param chartModel The chart model.
	 */
	public void writePrefs( IChartModel chartModel )
	{	
	}	
	
	/**
	 * Returns a chart of the previously set chart type.
	 */
	public IChart getChartType( IChartModel chartModel  )
	{
		// Any stored type that is absent or unrecognised falls back to a bar chart, so this never
		// returns null.
		IChart chart = null;
		
		String chartType = m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_CHART_TYPE );
		
		if( chartType != null )
		{
			if( chartType.equals(ChartingPreferences.VALUE_CHART_TYPE_AREACHART) )
				chart = new AreaChart( chartModel );
			else if( chartType.equals(ChartingPreferences.VALUE_CHART_TYPE_LINECHART) )
				chart = new LineChart( chartModel );
			else if( chartType.equals(ChartingPreferences.VALUE_CHART_TYPE_SCATTERPLOTCHART) )
				chart = new ScatterPlotChart( chartModel );
			else
				chart = new BarChart( chartModel );			
		}
		else
			chart = new BarChart( chartModel );		
		
		return chart;
	}
	
	/**
	 * Sets the chart type in the preferences.
	 * 
	 * @param chart The chart whose type is stored.
	 */
	public void setChartType( IChart chart )
	{
		String chartType = null;
		
		// The instanceof tests run in this order, so a chart implementing several chart interfaces
		// is stored as the first one matched.
		if( chart instanceof IAreaChart )
			chartType = ChartingPreferences.VALUE_CHART_TYPE_AREACHART;
		else if( chart instanceof IBarChart )
			chartType = ChartingPreferences.VALUE_CHART_TYPE_BARCHART;
		else if( chart instanceof ILineChart )
			chartType = ChartingPreferences.VALUE_CHART_TYPE_LINECHART;
		else if( chart instanceof IScatterPlotChart )
			chartType = ChartingPreferences.VALUE_CHART_TYPE_SCATTERPLOTCHART;
			
		// A chart matching none of the known interfaces leaves the stored type unchanged instead
		// of erasing it.
		if( chartType != null )
		{
			m_Prefs.setUserPreferenceAttribute(
					ChartingPreferences.PREF_NODE_NAME, 
					ChartingPreferences.ATTRIBUTE_CHART_TYPE, 
					chartType );	
		}
	}		
	
	/**
	 * Returns the previously set background color of the chart.
	 * 
	 * @return If successful, the value of the preference; null otherwise.
	 */
	public Color getChartBackgroundColor()
	{
		Color chartBackgroundColor = null;
		
		String color = m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_CHART_BACKGROUND_COLOR );
		
		// An empty string is treated like a missing value, so the method returns null instead of
		// parsing.
		if( color != null && color.length() > 0 )
			chartBackgroundColor = PreferenceUtility.parseColorFromPrefs( color );
		
		return chartBackgroundColor;
	}
	
	/**
	 * Sets the background color of the chart in the preferences.
	 * 
	 * @param chartBackgroundColor The background color of the chart.
	 */
	public void setChartBackgroundColor( Color chartBackgroundColor )
	{
		// The color is converted to the RGB string form that parseColorFromPrefs reads back in the
		// getters.
		String colorString = PreferenceUtility.createRGBStringFromColor( chartBackgroundColor );
		
		m_Prefs.setUserPreferenceAttribute(
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_CHART_BACKGROUND_COLOR, 
				colorString );			
	}
	
	/**
	 * Returns the previously set text color.
	 * 
	 * @return If successful, the value of the preference; null otherwise.
	 */
	public Color getChartTextColor()
	{
		Color chartTextColor = null;
		
		String color = m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_CHART_TEXT_COLOR );
		
		if( color != null && color.length() > 0 )
			chartTextColor = PreferenceUtility.parseColorFromPrefs( color );
		
		return chartTextColor;
	}
	
	/**
	 * Sets the text color of the chart in the preferences.
	 * 
	 * @param chartTextColor The text color of the chart.
	 */
	public void setChartTextColor( Color chartTextColor )
	{
		String colorString = PreferenceUtility.createRGBStringFromColor( chartTextColor );
		
		m_Prefs.setUserPreferenceAttribute(
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_CHART_TEXT_COLOR, 
				colorString );		
	}	
	
	/**
	 * Returns the previously set chart orientation.
	 * 
	 * @return If successful, the value of the preference; vertical otherwise.
	 */
	public ChartOrientation getChartOrientation()
	{
		// Vertical is the default whenever the preference is absent, empty or has any value other
		// than horizontal.
		ChartOrientation orientation = ChartOrientation.CHART_ORIENTATION_VERTICAL;
		
		String chartOrientation = m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_CHART_ORIENTATION );
		
		if( chartOrientation != null && chartOrientation.length() > 0 )
		{			
			if( chartOrientation.equals(ChartingPreferences.VALUE_CHART_ORIENTATION_HORIZONTAL) )
				orientation = ChartOrientation.CHART_ORIENTATION_HORIZONTAL;
		}
		
		return orientation;
	}
	
	/**
	 * Sets the orientation of the chart in the preferences.
	 * 
	 * @param orientation The orientation of the chart.
	 */
	public void setChartOrientation( ChartOrientation orientation )
	{
		String orientationString = ChartingPreferences.VALUE_CHART_ORIENTATION_VERTICAL;
		
		// Any value other than horizontal, including null, is stored as vertical.
		if( orientation == ChartOrientation.CHART_ORIENTATION_HORIZONTAL )
			orientationString = ChartingPreferences.VALUE_CHART_ORIENTATION_HORIZONTAL;
		
		m_Prefs.setUserPreferenceAttribute(
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_CHART_ORIENTATION, 
				orientationString );			
	}		
	
	/**
	 * Returns whether error bars are shown.
	 * 
	 * @return True if error bars are shown; false otherwise.
	 */
	public boolean isShowingErrorBars()
	{
		// Reads the value as a boolean, returning false when it is absent. The setter stores it as
		// Boolean.toString text.
		return m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_ERROR_BARS, 
				false );
	}
	
	/**
	 * Sets whether error bars are shown. 
	 * 
	 * @param showErrorBars True if the error bars are to be shown; false otherwise.
	 */
	public void setShowingErrorBars( boolean showErrorBars )
	{
		m_Prefs.setUserPreferenceAttribute( 
			ChartingPreferences.PREF_NODE_NAME, 
			ChartingPreferences.ATTRIBUTE_SHOWING_ERROR_BARS, 
			Boolean.toString(showErrorBars) );		
	}	
	
	/**
	 * Returns the previously set error bar type.
	 * 
	 * @return If successful, the value of the preference; positive and negative otherwise.
	 */
	public ErrorBarType getErrorBarType()
	{
		// Both directions is the default whenever the stored value is absent or matches neither
		// single direction.
		ErrorBarType errorType = ErrorBarType.ERRORBARS_POSITIVE_AND_NEGATIVE;
		
		String type = m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_ERROR_BAR_TYPE );
		
		if( type != null )
		{
			if( type.equals(ChartingPreferences.VALUE_ERROR_BARS_POS) )
				errorType = ErrorBarType.ERRORBARS_POSITIVE;
			else if( type.equals(ChartingPreferences.VALUE_ERROR_BARS_NEG) )
				errorType = ErrorBarType.ERRORBARS_NEGATIVE;
		}
		
		return errorType;
	}	
	
	/**
	 * Sets the error bar type in the preferences.
	 * 
	 * @param errorBarType An IChart.ErrorBarType value.
	 */	
	public void setErrorBarType( ErrorBarType errorBarType )
	{
		String type = null;
		
		// A null type matches no branch, so nothing is written and the previous preference is
		// kept.
		if( errorBarType == ErrorBarType.ERRORBARS_POSITIVE_AND_NEGATIVE )
			type = ChartingPreferences.VALUE_ERROR_BARS_POS_AND_NEG;		
		else if( errorBarType == ErrorBarType.ERRORBARS_POSITIVE )
			type = ChartingPreferences.VALUE_ERROR_BARS_POS;
		else if( errorBarType == ErrorBarType.ERRORBARS_NEGATIVE )
			type = ChartingPreferences.VALUE_ERROR_BARS_NEG;
		
		if( type != null )
		{			
			m_Prefs.setUserPreferenceAttribute( 
					ChartingPreferences.PREF_NODE_NAME, 
					ChartingPreferences.ATTRIBUTE_ERROR_BAR_TYPE, 
					type );	
		}
	}	
	
	/**
	 * Returns the previously set error bar calculation mode.
	 * 
	 * @return If successful, the value of the preference; fixed value otherwise.
	 */
	public ErrorBarCalculationMode getErrorCalculationMode()
	{
		// Fixed value is the default, so any stored text other than the percent constant reads as
		// fixed.
		ErrorBarCalculationMode calcMode = ErrorBarCalculationMode.ERRORBARS_CALC_FIXED_VALUE;
		
		String mode = m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_ERROR_BAR_CALC_MODE );
		
		if( mode != null && mode.equals(ChartingPreferences.VALUE_ERROR_CALC_MODE_PERCENT) )
			calcMode = ErrorBarCalculationMode.ERRORBARS_CALC_PERCENT;				
		
		return calcMode;
	}	
	
	/**
	 * Sets the error bar calculation mode in the preferences.
	 * 
	 * @param calcMode An IChart.ErrorBarCalculationMode value.
	 */
	public void setErrorBarCalcMode( ErrorBarCalculationMode calcMode )
	{
		String mode = null;
		
		// A null mode writes nothing, leaving the earlier stored mode in place.
		if( calcMode == ErrorBarCalculationMode.ERRORBARS_CALC_FIXED_VALUE )
			mode = ChartingPreferences.VALUE_ERROR_CALC_MODE_FIXED;
		else if( calcMode == ErrorBarCalculationMode.ERRORBARS_CALC_PERCENT )
			mode = ChartingPreferences.VALUE_ERROR_CALC_MODE_PERCENT;
		
		if( mode != null )
		{
			m_Prefs.setUserPreferenceAttribute( 
					ChartingPreferences.PREF_NODE_NAME, 
					ChartingPreferences.ATTRIBUTE_ERROR_BAR_CALC_MODE, 
					mode );
		}
	}	
	
	/**
	 * Returns the previously set error bar calculation value.
	 * 
	 * @return If successful, the value of the preference; 5.0 otherwise.
	 */
	public float getErrorBarCalcValue()
	{		
		// The 5.0 default is returned when nothing is stored. Its meaning depends on the
		// calculation mode, either a fixed amount or a percentage.
		return m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_ERROR_BAR_CALC_VALUE, 
				5.0f );
	}	
	
	/**
	 * Sets the error bar calculation value in the preferences.
	 * This value is dependent on the value returned from getErrorCalculationMode().
	 * 
	 * @param calcValue A value specific to the calculation mode.
	 */
	public void setErrorBarCalcValue( float calcValue )
	{
		// Stored as Float.toString text so the typed float getter can read it back.
		m_Prefs.setUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_ERROR_BAR_CALC_VALUE, 
				Float.toString(calcValue) );
	}	
	
	/**
	 * Sets the series colors in the preferences.
	 * 
	 * @param colors An array of Colors to display for data series.
	 */
	public void setUserDefinedSeriesColors( Color[] colors )
	{		
		// A null or empty array writes nothing, so earlier stored colors stay in place; they
		// cannot be cleared through this method.
		if( colors != null && colors.length > 0 )
		{
			int colorCount = colors.length;
			
			String rgbColor;
			
			StringBuffer colorString = new StringBuffer();
			
			/*
			 * Join the RGB strings of the colors, separated by semicolons.
			 */
			for( int i = 0; i < colorCount; i++ )
			{
				// Each color becomes one RGB string. For example, three colors give "a;b;c" with
				// two separators.
				rgbColor = PreferenceUtility.createRGBStringFromColor( colors[i] );
				
				colorString.append( rgbColor );
				
				// no separator after the last color
				if( i != colorCount -1 )
					colorString.append( ";" );
			}			
			
			m_Prefs.setUserPreferenceAttribute( 
					ChartingPreferences.PREF_NODE_NAME, 
					ChartingPreferences.ATTRIBUTE_USER_DEFINED_SERIES_COLORS, 
					colorString.toString() );			
		}
	}	
	
	/**
	 * Returns whether the title of the chart is shown.
	 * 
	 * @return If successful, the value of the preference; true otherwise.
	 */
	public boolean isShowingTitle()
	{
		// The title is shown by default when no preference is stored, unlike the other display
		// flags, which default to false.
		return m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_TITLE, 
				true );
	}
	
	/**
	 * Sets whether to display the title of the chart in the preferences. 
	 * 
	 * @param showTitle True if to be shown; false otherwise.
	 */
	public void setShowingTitle( boolean showTitle )
	{
		m_Prefs.setUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_TITLE, 
				Boolean.toString(showTitle) );			
	}
	
	/**
	 * Returns whether values are shown as part of a label.
	 * 
	 * @return If successful, the value of the preference; false otherwise.
	 */
	public boolean isShowingValues()
	{
		return m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_VALUES, 
				false );
	}
	
	/**
	 * Sets whether values are shown as part of a label.
	 * 
	 * @param showValues True if to be shown; false otherwise.
	 */
	public void setShowingValues( boolean showValues )
	{
		m_Prefs.setUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_VALUES, 
				Boolean.toString(showValues) );		
	}	
	
	/**
	 * Sets whether the values are shown above or below the data points. 
	 * 
	 * @param aboveDataPoint The value stored for the data point label position.
	 */
	public void setShowingValuesAboveDataPoint( boolean aboveDataPoint )
	{
		// The flag is written as passed under the key named for "below".
		m_Prefs.setUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_VALUES_BELOW_DATA_POINTS, 
				Boolean.toString(aboveDataPoint) );			
	}
	
	/**
	 * Sets whether only min/max values are displayed on the chart. 
	 * 
	 * @param showOnlyMinMaxVals True if only minimum and maximum values are displayed; false otherwise.
	 */
	public void setShowingOnlyMinMaxValues( boolean showOnlyMinMaxVals )
	{
		m_Prefs.setUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_ONLY_MIN_MAX_VALUES, 
				Boolean.toString(showOnlyMinMaxVals) );			
	}	
	
	/**
	 * Returns whether legend is shown.
	 * 
	 * @return If successful, the value of the preference; false otherwise.
	 */
	public boolean isShowingLegend()
	{
		return m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_LEGEND, 
				false );
	}	
	
	/**
	 * Sets whether to display the legend in the preferences. 
	 * 
	 * @param showLegend True if to be shown; false otherwise.
	 */
	public void setShowingLegend( boolean showLegend )
	{
		m_Prefs.setUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_LEGEND, 
				Boolean.toString(showLegend) );				
	}
	
	/**
	 * Returns whether a trend line is shown.
	 * 
	 * @return If successful, the value of the preference; false otherwise.
	 */
	public boolean isShowingTrendLine()
	{
		return m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_TREND_LINE, 
				false );
	}
	
	/**
	 * Sets whether to display a trend line in the preferences. 
	 * 
	 * @param showTrendLine True if to be shown; false otherwise.
	 */
	public void setShowingTrendLine( boolean showTrendLine )
	{
		m_Prefs.setUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_TREND_LINE, 
				Boolean.toString(showTrendLine) );				
	}	
	
	/**
	 * Returns the previously set trend line type.
	 * 
	 * @return If successful, the value of the preference; linear otherwise.
	 */
	public TrendLineType getTrendLineType()
	{
		// Linear is the default; only the exact moving-average string selects a moving average.
		TrendLineType trendLineType = TrendLineType.TRENDLINE_LINEAR;
		
		String type = m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_TREND_LINE_TYPE );
		
		if( type != null && type.equals(ChartingPreferences.VALUE_TREND_LINE_TYPE_MOVING_AVG) )
			trendLineType = TrendLineType.TRENDLINE_MOVING_AVERAGE;				
		
		return trendLineType;
	}
	
	/**
	 * Sets the trend line type in the preferences.
	 * 
	 * @param trendLineType An ITrendLine.TrendLineType value.
	 */
	public void setTrendLineType( TrendLineType trendLineType )
	{
		String value = null;
		
		// A null trend line type writes nothing.
		if( trendLineType == TrendLineType.TRENDLINE_LINEAR )
			value = ChartingPreferences.VALUE_TREND_LINE_TYPE_LINEAR;
		else if( trendLineType == TrendLineType.TRENDLINE_MOVING_AVERAGE )
			value = ChartingPreferences.VALUE_TREND_LINE_TYPE_MOVING_AVG;
		
		if( value != null )
		{
			m_Prefs.setUserPreferenceAttribute( 
					ChartingPreferences.PREF_NODE_NAME, 
					ChartingPreferences.ATTRIBUTE_TREND_LINE_TYPE, 
					value );
		}
	}	
	
	/**
	 * Returns whether a trend line formula is shown.
	 * 
	 * @return If successful, the value of the preference; false otherwise.
	 */
	public boolean isShowingTrendLineFormula()
	{
		return m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_TREND_LINE_FORMULA, 
				false );
	}
	
	/**
	 * Sets whether to display the trend line formula in the preferences. 
	 * 
	 * @param showTrendLineFormula True if to be shown; false otherwise.
	 */
	public void setShowingTrendLineFormula( boolean showTrendLineFormula )
	{
		m_Prefs.setUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_SHOWING_TREND_LINE_FORMULA, 
				Boolean.toString(showTrendLineFormula) );				
	}
	
	/**
	 * Returns the previously set trend line period.
	 * 
	 * @return If successful, the value of the preference; 2 otherwise.
	 */
	public int getTrendLinePeriod()
	{
		// The default period of 2 is returned when nothing is stored. No range check is made on
		// the value read back.
		return m_Prefs.getUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_TREND_LINE_PERIOD, 
				2 );		
	}
	
	/**
	 * Sets the trend line period.
	 * 
	 * @param period An integer that represents the moving average period.
	 */
	public void setTrendLinePeriod( int period )
	{
		// Stored as decimal text; any int, including zero or a negative number, is written
		// unchecked.
		m_Prefs.setUserPreferenceAttribute( 
				ChartingPreferences.PREF_NODE_NAME, 
				ChartingPreferences.ATTRIBUTE_TREND_LINE_PERIOD, 
				Integer.toString(period) );
	}
}
