package com.api.framework.charting;

import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.renderers.IChartRenderer;
import com.api.framework.charting.trendline.ITrendLine;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * An IChart is the root interface for all charts that can be created within the
 * program. It defines all the methods a GUI chart must have.
 */
public interface IChart
{
	/**
	 * This option represents the stroke style with which gridlines will be drawn
	 * on the chart.
	 */
	public enum LineStrokeStyle
	{
		/**
		 * A solid line style will be drawn.
		 */
		LINE_STYLE_SOLID,
		
		/**
		 * A dashed line style will be used.
		 */
		LINE_STYLE_DASHED,
		
		/**
		 * A dotted line style will be used.
		 */
		LINE_STYLE_DOTTED		
	}
	
	/**
	 * This option represents the different symbols with which a datapoint may be 
	 * represented by on the chart.
	 */
	public enum ChartSymbolType
	{
		/**
		 * The filled circle symbol with which the data point will be drawn.
		 */
		SYMBOL_FILLED_CIRCLE,
		
		/**
		 * The hollow (outline circle) symbol with which the data point will be drawn.
		 */
		SYMBOL_HOLLOW_CIRCLE,
		
		/**
		 * The filled square symbol with which the data point will be drawn.
		 */
		SYMBOL_FILLED_SQUARE,
		
		/**
		 * The hollow (outline square) symbol with which the data point will be drawn.
		 */
		SYMBOL_HOLLOW_SQUARE,
		
		/**
		 * The filled up-triangle symbol with which the data point will be drawn
		 */
		SYMBOL_FILLED_UP_TRIANGLE,
		
		/**
		 * The hollow (outline) up-triangle symbol with which the data point will
		 * be drawn.
		 */
		SYMBOL_HOLLOW_UP_TRIANGLE,
		
		/**
		 * The filled down-triangle symbol with which the data point will be drawn
		 */
		SYMBOL_FILLED_DOWN_TRIANGLE,
		
		/**
		 * The hollow (outline) down-triangle symbol with which the data point will
		 * be drawn.
		 */
		SYMBOL_HOLLOW_DOWN_TRIANGLE,
		
		/**
		 * The filled diamond symbol with which the data point will be drawn
		 */
		SYMBOL_FILLED_DIAMOND,
		
		/**
		 * The hollow (outline) diamond symbol with which the data point will
		 * be drawn.
		 */
		SYMBOL_HOLLOW_DIAMOND		
	};
	
	/**
	 * This option represents the different errorbar types that may be displayed
	 * on the chart.
	 */
	public enum ErrorBarType
	{
		/**
		 * The error bars will appear for both positive and negative deviations
		 * from the datapoint.
		 */
		ERRORBARS_POSITIVE_AND_NEGATIVE,
		
		/**
		 * The error bars will appear only above the datapoint, representing positive
		 * deviations from the value of the point.
		 */
		ERRORBARS_POSITIVE,
		
		/**
		 * The error bars will appear only below the datapoint, representing negative
		 * deviations from the value of the point.
		 */
		ERRORBARS_NEGATIVE		
	};
	
	/**
	 * This option represents the different calculation modes for errorbars. These are
	 * the methods by which the error values of each point is calculated.
	 */
	public enum ErrorBarCalculationMode
	{
		/**
		 * The error values are based on a fixed value defined by the user.
		 */
		ERRORBARS_CALC_FIXED_VALUE,
		
		/**
		 * The error values are calculated as a percentage of the value of the point.
		 */
		ERRORBARS_CALC_PERCENT		
	};
	
	/**
	 * This option represents the orientation style of the chart (e.g. vertical or horizontal).
	 */
	public enum ChartOrientation
	{
		/**
		 * The chart is drawn in portrait mode.
		 */
		CHART_ORIENTATION_VERTICAL,
		
		/**
		 * The chart is drawn in landscape mode.
		 */
		CHART_ORIENTATION_HORIZONTAL
	}
	
	/**
	 * Sets the model for the chart itself.
	 * @param chartModel
	 */
	public void setChartModel(final IChartModel chartModel);
	
	/**
	 * Returns a reference to the model that is drawn on the chart.
	 * @return
	 */
	public IChartModel getChartModel();
	
	/**
	 * Returns a reference to the renderer used for drawing chart elements
	 * @return
	 */
	public IChartRenderer getChartRenderer();
	
	/**
	 * Set a new renderer to the chart
	 * @param chartRenderer
	 */
	public void setChartRenderer(final IChartRenderer chartRenderer);
	
	/**
	 * Sets a title to be shown on the chart.
	 * @param title
	 */
	public void setTitle(final String title);
	
	/**
	 * Returns the chart title.	 
	 * @return
	 */
	public String getTitle();

	/**
	 * Sets whether or not the chart title will be shown.
	 * @param show
	 */
	public void setShowingTitle(final boolean show);
	
	/**
	 * Returns whether or not the chart title is being displayed
	 * @return
	 */
	public boolean isShowingTitle();

	/**
	 * Sets whether or not the legend will be shown on the chart.
	 * @param show
	 */
	public void setShowingLegend(final boolean show);
	
	/**
	 * Returns whether or not the chart legend is being displayed
	 * @return
	 */
	public boolean isShowingLegend();
	
	/**
	 * Sets the label to be shown on the domain axis of the chart.
	 * @param label
	 */
	public void setDomainAxisLabel(final String label);
	
	/**
	 * Returns the label used for the domain axis.
	 * @return
	 */
	public String getDomainAxisLabel();

	/**
	 * Sets whether or not the domain axis label will be shown.
	 * @param show
	 */
	public void setShowingDomainAxisLabel(final boolean show);
	
	/**
	 * Returns whether or not the domain axis label is being shown.
	 * @return
	 */
	public boolean isShowingDomainAxisLabel();

	/**
	 * Sets whether or not gridlines will be shown for the domain axis
	 * @param show
	 */
	public void setShowingDomainGridlines(final boolean show);
	
	/**
	 * Returns whether or not domain gridlines will be shown on the chart.
	 * @return
	 */
	public boolean isShowingDomainGridlines();
	
	/**
	 * Sets whether or not tickmarks will be shown for the domain axis
	 * @param show
	 */
	public void setShowingDomainTickMarks(final boolean show);
	
	/**
	 * Returns whether or not domain tickmarks will be shown on the chart.
	 * @return
	 */
	public boolean isShowingDomainTickMarks();
	
	/**
	 * Sets whether or not only the first and last domain labels will be shown.
	 * @param show
	 */
	public void setShowingOnlyDomainEndpointLabels(final boolean show);
	
	/**
	 * Returns whether or not only the domain endpoint labels will be shown.
	 * @return
	 */
	public boolean isShowingOnlyDomainEndpointLabels();
	
	/**
	 * Sets the label to be shown on the range axis of the chart.
	 * @param label
	 */
	public void setRangeAxisLabel(final String label);
	
	/**
	 * Returns the label used for the range axis.
	 * @return
	 */
	public String getRangeAxisLabel();

	/**
	 * Sets whether or not the range axis label will be shown.
	 * @param show
	 */
	public void setShowingRangeAxisLabel(final boolean show);
	
	/**
	 * Returns whether or not the range axis label is being shown.
	 * @return
	 */
	public boolean isShowingRangeAxisLabel();

	/**
	 * Sets whether or not gridlines will be shown for the range axis
	 * @param show
	 */
	public void setShowingRangeGridlines(final boolean show);
	
	/**
	 * Sets the line stroke style with which range gridlines will be drawn
	 * on the chart.
	 * 
	 * @param style
	 */
	public void setRangeGridlineStrokeStyle(final LineStrokeStyle style);
	
	/**
	 * Returns the line stroke style with which range gridlines are drawn.
	 * 
	 * @return
	 */
	public LineStrokeStyle getRangeGridlineStrokeStyle();
	
	/**
	 * Returns whether or not range gridlines are being shown on the chart.
	 * @return
	 */
	public boolean isShowingRangeGridlines();

	/**
	 * Sets whether or not the domain axis will be shown.
	 * @param show
	 */
	public void setShowingDomainAxis(final boolean show);
	
	/**
	 * Returns whether or not the domain axis is being shown.
	 * @return
	 */
	public boolean isShowingDomainAxis();

	/**
	 * Sets whether or not the range axis will be shown.
	 * @param show
	 */
	public void setShowingRangeAxis(final boolean show);
	
	/**
	 * Returns whether or not the range axis is being shown.
	 * @return
	 */
	public boolean isShowingRangeAxis();
	
	/**
	 * Sets the domain labels to be shown for the chart.
	 * @param labels
	 */
	public void setDomainLabels(final String[] labels);
	
	/**
	 * Returns the domain labels used by the chart.
	 */
	public String[] getDomainLabels();
	
	/**
	 * Sets whether or not the domain labels will be shown for the chart.
	 * @param show
	 */
	public void setShowingDomainLabels(final boolean show);
	
	/**
	 * Returns whether or not domain axis labels are being shown.
	 * @return
	 */
	public boolean isShowingDomainLabels();
	
	/**
	 * Sets the series labels to be shown for the chart.
	 * @param labels
	 */
	public void setSeriesLabels(final String[] labels);
	
	/**
	 * Returns the series labels used by the chart.
	 */
	public String[] getSeriesLabels();
	
	/**
	 * Sets whether or not the range labels will be shown for the chart.
	 * @param show
	 */
	public void setShowingRangeLabels(final boolean show);
	
	/**
	 * Returns whether or not range axis labels are being shown.
	 * @return
	 */
	public boolean isShowingRangeLabels();
	
	/**
	 * Sets the number of range axis gridlines that will be shown on the chart.
	 * 
	 * @param numGridlines
	 */
	public void setNumRangeGridlines(final int numGridlines);
	
	/**
	 * Returns the number of range gridlines shown on the chart.
	 * 
	 * @return
	 */
	public int getNumRangeGridlines();

	/**
	 * Sets whether or not the axis label for the z data will be shown.
	 * @param show
	 */
	public void setShowingZDataAxisLabel(final boolean show);
	
	/**
	 * Returns whether or not the z data axis label is being shown.
	 * @return
	 */
	public boolean isShowingZDataAxisLabel();

	/**
	 * Sets the label to be shown on the z data axis of the chart.
	 * @param label
	 */
	public void setZDataAxisLabel(final String label);
	
	/**
	 * Returns the label used for the z data axis.
	 * @return
	 */
	public String getZDataAxisLabel();
	
	/**
	 * Sets the z data labels to be shown for the chart.
	 * @param labels
	 */
	public void setZDataLabels(final String[] labels);
	
	/**
	 * Returns the z data labels used by the chart.
	 */
	public String[] getZDataLabels();
	
	/**
	 * Sets whether or not the z data labels will be shown for the chart.
	 * @param show
	 */
	public void setShowingZDataLabels(final boolean show);
	
	/**
	 * Returns whether or not z data axis labels are being shown.
	 * @return
	 */
	public boolean isShowingZDataLabels();
	
	/**
	 * Sets the orientation of the chart to either vertical or horizontal
	 * @param orientation
	 */
	public void setOrientation(final ChartOrientation orientation);
	
	/**
	 * Returns the orientation of the chart (vertical or horizontal).
	 * @return
	 */
	public ChartOrientation getOrientation();
	
	/**
	 * Sets the datapoint symbol that will be used to represent each data point
	 * of a series in the chart.
	 * 
	 * @param seriesIndex The series to be affected
	 * @param symbol The symbol to be used for the data series
	 */
	public void setSeriesDataPointSymbol(final int seriesIndex, final ChartSymbolType symbol);
	
	/**
	 * Returns the datapoint symbol used for a specific series within the chart.
	 * 
	 * @param seriesIndex The series whose symbol type is requested
	 */
	public ChartSymbolType getSeriesDataPointSymbol(final int seriesIndex);
	
	/**
	 * Returns the font used for the data point labels
	 * @return
	 */
	public Font getLabelFont();
	
	/**
	 * Sets the font to be used for the data point labels
	 * @param font
	 */
	public void setLabelFont(final Font font);
	
	/**
	 * Returns the font used for the axis labels
	 * @return
	 */
	public Font getAxisLabelFont();
	
	/**
	 * Sets the font to be used for the axis labels
	 * @param font
	 */
	public void setAxisLabelFont(final Font font);
	
	/**
	 * Returns the font used for the title
	 * @return
	 */
	public Font getTitleFont();
	
	/**
	 * Sets the font to be used for the title
	 * @param font
	 */
	public void setTitleFont(final Font font);
	
	/**
	 * Returns the font used for the legend
	 * @return
	 */
	public Font getLegendFont();
	
	/**
	 * Sets the font to be used for the legend
	 * @param font
	 */
	public void setLegendFont(final Font font);
	
	/**
	 * Sets whether or not the chart has a border
	 * @param show
	 */
	public void setShowingChartBorder(final boolean show);
	
	/**
	 * Returns whether or not the chart has a border
	 * @return
	 */
	public boolean isShowingChartBorder();
	
	/**
	 * Sets the background color used by the chart
	 * @param color
	 */
	public void setChartBackgroundColor(final Color color);
	
	/**
	 * Returns the background color used by the chart
	 * @return
	 */
	public Color getChartBackgroundColor();
	
	/**
	 * Sets the color of all textual elements on the chart
	 * @param color
	 */
	public void setTextColor(final Color color);
	
	/**
	 * Returns the color of all textual elements on the chart
	 * @return
	 */
	public Color getTextColor();
	
	/**
	 * Returns the x,y data point at the specified pixel coordinates. If no data point was found
	 * at the coordinates, null is returned.
	 * @param xPos The pixel xPos
	 * @param yPos The pixel yPos
	 * @return
	 */
	public ChartElement getChartElementAt(final int xPos, final int yPos);
	
	/**
	 * Returns the set of all graphing elements corresponding to a specific series in the chart
	 * @param seriesIndex
	 * @return
	 */
	public Vector<ChartElement> getChartSeriesElements(final int seriesIndex);
	
	/**
	 * Adds the specified ChartElement to the chart.
	 * @param element
	 */
	public void addChartElement(final ChartElement element);
	
	/**
	 * Returns a list of the default colors for each series.
	 * @return
	 */
	public Color[] getDefaultColors();
	
	/**
	 * Returns the default color for a specified index.
	 * @return
	 */
	public Color getDefaultColor(final int index);
	
	/**
	 * Sets the color that will be used for the specified series index.
	 * @param seriesIndex
	 * @param color
	 */
	public void setSeriesColor(final int seriesIndex, final Color color);
	
	/**
	 * Sets the colors for each of the series to the specified set of colors
	 * @param colors
	 */
	public void setSeriesColors(final Color[] colors);
	
	/**
	 * Returns the color associated with a specified series index.
	 * @param seriesIndex
	 * @return
	 */
	public Color getSeriesColor(final int seriesIndex);
	
	/**
	 * Resets all colors back to the default color scheme.
	 */
	public void resetSeriesColors();
	
	/**
	 * Sets whether or not the chart is fully interactive (e.g. supports
	 * zooming/panning/selection, etc.)
	 * @param interactive
	 */
	public void setInteractive(final boolean interactive);
	
	/**
	 * Returns whether or not this chart is interactive (e.g. supports
	 * zooming/panning/selection, etc.)
	 * @return
	 */
	public boolean isInteractive();
	
	/**
	 * Sets whether or not errorbars are shown on the chart.
	 * @param show
	 */
	public void setShowingErrorBars(final boolean show);

	/**
	 * Returns whether or not the chart currently displays errorbars.
	 * @return
	 */
	public boolean isShowingErrorBars();

	/**
	 * Defines the type of errorbars that are drawn on the chart. The errorbar type may
	 * be set as ERRORBARS_POSITIVE_AND_NEGATIVE, ERRORBARS_POSITIVE, or 
	 * ERRORBARS_NEGATIVE.
	 * @param type
	 */
	public void setErrorBarType(final ErrorBarType type);

	/**
	 * Returns the type of errorbars that are drawn on the chart. The errorbar type may
	 * be set as ERRORBARS_POSITIVE_AND_NEGATIVE, ERRORBARS_POSITIVE, or 
	 * ERRORBARS_NEGATIVE.
	 * @return
	 */
	public ErrorBarType getErrorBarType();

	/**
	 * Defines the method through which errorbars are calculated. In ERRORBARS_CALC_FIXED_VALUE,
	 * the same exact value is used for the error for all data points.
	 * In ERRORBARS_CALC_PERCENT, the error is defined as the specified calculation value
	 * times the data point.
	 * @param calculationMode
	 */
	public void setErrorBarCalculationMode(final ErrorBarCalculationMode calculationMode);
	
	/**
	 * Returns the calculation mode of the errorbars on the chart.
	 * @return
	 */
	public ErrorBarCalculationMode getErrorBarCalculationMode();
	
	/**
	 * Defines the calculation value of the errorbars on the chart. If the calculation
	 * mode is percent, then the calculation value is multiplied by the value of
	 * each point.
	 * @param calculationValue
	 */
	public void setErrorBarCalculationValue(final float calculationValue);
	
	/**
	 * Returns the calculation value used for errorbars in the chart.
	 */
	public float getErrorBarCalculationValue();
	
	/**
	 * Sets whether or not the values on the chart should be displayed.
	 * @param show
	 */
	public void setShowingValues(final boolean show);
	
	/**
	 * Returns whether or not the values on the chart are displayed.
	 * @return
	 */
	public boolean isShowingValues();
	
	/**
	 * Sets whether or not the values on the chart should be displayed above or below 
	 * data points. Vertical charts (e.g. bar charts) have the values displayed above the data, and horizontal
	 * charts will show the values to the left of the datapoints.
	 * @param show
	 */
	public void setShowingValuesAboveDataPoint(final boolean show);
	
	/**
	 * Returns whether or not the values on the chart are displayed above the data
	 * point.
	 * @return
	 */
	public boolean isShowingValuesAboveDataPoint();
	
	/**
	 * Sets whether or not only the minimum and maximum value for a series will be
	 * shown.
	 * @param show
	 */
	public void setShowingOnlyMinMaxValues(final boolean show);
	
	/**
	 * Returns whether or not only the minimum and maximum values of each series are 
	 * displayed on the chart.
	 * @return
	 */
	public boolean isShowingOnlyMinMaxValues();
	
	/**
	 * Sets whether or not the individual chart elements will be displayed. This may not
	 * be the default behavior for all charts.
	 * @param show
	 */
	public void setShowingChartElements(final boolean show);
	
	/**
	 * Returns whether or not the individual chart elements are displayed. This may not
	 * be the default behavior for all charts.
	 * @return
	 */
	public boolean isShowingChartElements();
	
	/**
	 * Returns the trend line associated with this Chart. May be null.
	 * @return
	 */
	public ITrendLine getTrendLine();
	
	/**
	 * Sets the trend line to be displayed on this Chart. Set to null
	 * for none.
	 * @param trendLine
	 */
	public void setTrendLine(final ITrendLine trendLine);
	
	/**
	 * Convenience method for repainting the chart.
	 */
	public void repaint();
	
	/**
	 * Convenience method to get chart's pixel Height.
	 * @return
	 */
	public int getHeight();
	
	/**
	 * 
	 * Convenience method to get chart's pixel Width.
	 * @return
	 */
	public int getWidth();
	
	/**
	 * Returns the number of concurrent instances of the chart.
	 * @return
	 */
	public int getChartInstanceCount();
	
	/**
	 * Returns a list of all of the chart points displayed on the chart.
	 * @return
	 */
	public Vector<ChartElement> getChartElements();
	
	/**
	 * Registers a listener to be notified of chart events.
	 * @param listener
	 */
	public void addChartListener(final ChartListener listener);
	
	/**
	 * Unregisters a previously added chart listener.
	 * @param listener
	 */
	public void removeChartListener(final ChartListener listener);
}
