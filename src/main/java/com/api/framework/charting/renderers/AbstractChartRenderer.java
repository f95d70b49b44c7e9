package com.api.framework.charting.renderers;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.charting.IChart;
import com.api.framework.charting.IChart.ChartOrientation;
import com.api.framework.charting.IChart.ChartSymbolType;
import com.api.framework.charting.IChart.ErrorBarCalculationMode;
import com.api.framework.charting.IChart.ErrorBarType;
import com.api.framework.charting.IChart.LineStrokeStyle;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.types.linechart.ILineChart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

/**
 * implements the basic chart rendering functionality.  this implementation assumes that charts have 0-based domain and range axes,
 * otherwise chart-specific derivatives should be used.  this class is abstract because the IChartRenderer.renderChart() method is left unimplemented
 */
public abstract class AbstractChartRenderer implements IChartRenderer
    {
    //  static define the default font settings for all the chart components...when not specified, we use these attributes
    final static Font FONT_14_BOLD = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_P2);
    final static Font FONT_11 = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);

    //  explicit layout constants
    protected static final int SPACE_ABOVE_X_AXIS_LABELS = 4;
    private static final int SPACE_ABOVE_X_AXISLABEL = 6;
    private static final int LEGEND_SYMBOL_SIZE = 12;   // width and height of the filled rectangle used to illustrate a legend item
    private static final int MAX_LEGEND_ITEMS_PER_ROW = 4;
    private static final int LEGEND_INTERROW_SPACING = 4;
    private static final int SPACE_ABOVE_LEGEND = 10;    // distance between bottom of last x-axis label and top of first row of legend
    //  these represent the minimum spacing between x/y axes and nearest chart border
    private static final int MINIMUM_CHART_BORDER_SPACING = 3;    // distance between the nearest border of the chart graphing area and the axes etc.
    private static final int CHART_BORDER_SPACING_RIGHT = 20;
    //  explicit rendering constants: these allow us to fine-tune the can size based on the rendering we use
    private static final int CHART_DOMAIN_HEIGHT = 7;    //  a line down from the x axis to provide a hint as to the x axis label
    private static final int CHART_DOMAIN_TICK_SPACING = 10;
    private final DecimalFormat m_LabelFormatter;  // a decimal format used to format the chart labels
    private final DecimalFormat m_ValueFormatter;  // a decimal format used to format data values
    protected final IChart m_Chart;    // the chart that uses this renderer instance

    //  cache range and domain scaling values for now to be set by whatever ends up calculating them
    private float m_RangeScalingFactor;     //  set by calculateRangeScaling()
    private float m_DomainScalingFactor;    //  set by calculateDomainScaling()
    private Rectangle m_ChartGraphingArea;     //  set by chartComponentsRenderer

    //  cache the range max value
    private float m_RangeMaximumValue;
    private boolean m_IsUsingRangeAutoScaling;

    public AbstractChartRenderer(IChart aChart)
        {
        m_Chart = aChart;
        m_IsUsingRangeAutoScaling = true;
        m_RangeMaximumValue = Float.NaN;

        //  define the formatter used to build labels strings from numeric label values
        m_LabelFormatter = new DecimalFormat("#,###,##0.#");

        //  define the formatter used to build value strings from numeric data values
        m_ValueFormatter = new DecimalFormat("#,###,##0.##");
        }

    public IChart getChart()
        {
        return (m_Chart);
        }

    public void setChartGraphingArea(Rectangle aBounds)
        {
        m_ChartGraphingArea = aBounds;
        }

    public Rectangle getChartGraphingArea()
        {
        return (m_ChartGraphingArea);
        }

    public float getRangeScaling()
        {
        return (m_RangeScalingFactor);
        }

    public void setRangeScaling(float aScalingFactor)
        {
        m_RangeScalingFactor = aScalingFactor;
        }

    public float getDomainScaling()
        {
        return (m_DomainScalingFactor);
        }

    public void setDomainScaling(float aScalingFactor)
        {
        m_DomainScalingFactor = aScalingFactor;
        }

    /*--------------------------------------------------------------------------------------------------------------------------------*
    |                                                    ICHART REFACTOR: IMPLEMENTED METHODS                                         |
    *---------------------------------------------------------------------------------------------------------------------------------*/
    /**
     * this method renders all chart components that are not
     * considered part of the implementing chart's graphing area (title, most labels, etc.)
     * @param g2
     */
    public final void renderChartComponents(Graphics2D g2, Rectangle aChartSize)
        {
        /*--------------------------------------------------------------------------------------------------*
        |  these methods should be common to all charts rendered by this renderer.  for                     |
        |  chart-specific components that are not accounted for here, use the chart renderer's "main"       |
        |  renderChart method.                                                                              |
        *---------------------------------------------------------------------------------------------------*/
        //  chart background, border, and title
        renderChartBackground(g2, aChartSize);
        renderChartBorder(g2, aChartSize);
        renderChartTitle(g2, aChartSize);

        //  gridlines and labels
        renderDomainGridlines(g2);
        renderRangeGridlines(g2, aChartSize);
        renderDomainGridlineLabels(g2);
        renderRangeGridlineLabels(g2, aChartSize);

        //  axis labels and axes
        renderDomainAxisLabel(g2, aChartSize);
        renderRangeAxisLabel(g2, aChartSize);
        renderDomainAxis(g2, aChartSize);
        renderRangeAxis(g2, aChartSize);
        }

    public final void renderAnalysisTools(Graphics2D g2, Rectangle aChartSize)
        {
        /*--------------------------------------------------------------------------------------------------*
        |   chart specific tools should be rendered here                                                    |
        *---------------------------------------------------------------------------------------------------*/

        //  render any error bars associated with the chart
        renderErrorBars(g2, aChartSize);

        //  render any chart values associated with the chart
        renderChartValues(g2, aChartSize);

        //  render any trend lines associated with the chart
        m_Chart.getTrendLine().getTrendLineRenderer().renderTrendLines(g2);
        }

    public final void renderLegend(Graphics2D g2, Rectangle aChartSize)
        {
        /*--------------------------------------------------------------------------------------------------*
        |     render a legend for a chart, giving the name of each series and not including additional labels.|
        |     four items per row content fits in the chart's width by calculating the width/4 as the width  |
        |     for a legend item.  the graphic corresponding to the legend item is a filled rectangle of a   |
        |     constant height and width defined by LEGEND_SYMBOL_SIZE.                                      |
        |                                                                                                   |
        |     the content of the legend items is the either the series label from the chart, or the         |
        |     default name ("Untitled 1") if none exists.                                                   |
        *---------------------------------------------------------------------------------------------------*/
        if (m_Chart.isShowingLegend())
            {
            //  spacing between symbol and legend item text
            final int SYMBOL_TO_TEXT_SPACE = 2;

            //  simplify rendering: assume 4 items/row, and that the legend starts at the left edge of the x axis
            final IChartModel modelToUse = m_Chart.getChartModel();
            // Rows come from numSeries / 4 + 1, so an exact multiple of four series adds one row
            // that draws nothing. With 8 series this gives 3 rows, while calculateLegendAreaHeight
            // reserves room for only 2.
            final int numSeries = modelToUse.getMaxYCount();        // how many series are being graphed
            final int maxItems = MAX_LEGEND_ITEMS_PER_ROW;
            final int numRows = (numSeries / maxItems) + 1;
            final Font legendFont = m_Chart.getLegendFont();
            g2.setFont(legendFont);
            final int legendFontHeight = legendFont.getSize();
            final int fontDescent = g2.getFontMetrics().getDescent();
            final Stroke originalStroke = g2.getStroke();       //  cache the current stroke to restore later
            //  determine a common height for each row...which is the maximum height needed to display a symbol/font
            final int rowHeight = Math.max(LEGEND_SYMBOL_SIZE, legendFontHeight);
            final String[] legendNames = m_Chart.getSeriesLabels();

            // initialize the position where the items will be placed
            int currentXPos = aChartSize.x;

            //  y position for the legend can be determined by adding the x axis height, x axis labels height,
            //  margin between axis and legend, and the chart's top border
            //     these values may need to be added to the Y value in order to render a canvas bounds that fits
            //     around the actual rendering bounds, in which case so should the rectangle below
            int currentYPos = (int)(aChartSize.getMaxY() + calculateDomainLabelAreaHeight() + calculateDomainAxisLabelAreaHeight() + SPACE_ABOVE_LEGEND);

            // With zero series, Math.min gives 0 and itemWidth becomes infinite. With one to three
            // series, each item takes width / numSeries, so three series split the width into
            // thirds.
            float itemWidth = ((float)aChartSize.width / Math.min(MAX_LEGEND_ITEMS_PER_ROW, numSeries));

            // adjust vertical positioning of legend symbols inside their boxes
            int symbolYOffset = (rowHeight - LEGEND_SYMBOL_SIZE) / 2;

            // adjust vertical positioning of legend item text inside its box
            int textYOffset = 0;

            int symbolWidth = 0;

            // display all the items, as many as we have or as many as will fit
            for (int i = 0; i < numRows; i++)
                {
                // save the index value of the last item displayed in the prior row;
                // this is the index of the first item we display this row
                int startItem = i * MAX_LEGEND_ITEMS_PER_ROW;

                // display one row of legend items, using selected font/colors to distinguish
                for (int j = 0; j < MAX_LEGEND_ITEMS_PER_ROW; j++)
                    {
                    //  counter var for string labeling of labels
                    int curentSeries = startItem + j;
                    // The x position is recomputed from the row start on every item instead of
                    // being accumulated. The float item width therefore adds no rounding drift
                    // across a row.
                    currentXPos = (int)(aChartSize.x + (j * itemWidth));

                    if (curentSeries < numSeries)
                        {
                        // determine is the  color assigned to the legend symbol
                        final Color curSeriesColor = m_Chart.getSeriesColor(curentSeries);
                        g2.setColor(curSeriesColor);
                        //  allow for the possibility of centering y-pos of text & symbol within row's bounds
                        int curYPos = currentYPos + textYOffset + symbolYOffset;

                        //  if the chart is a line chart, render the string with the corresponding seies' color
                        //  along with a line and drawn symbol matching that used on the chart 
                        if (m_Chart instanceof ILineChart)
                            {
                            final ILineChart aLineChart = (ILineChart)m_Chart;
                            final int symbolSize = LEGEND_SYMBOL_SIZE-3;
                            final int symbolMargin = symbolSize/2;

                            // This value is assigned only on the line chart path and is never
                            // reset. Every text position after it is shifted right by 25 pixels to
                            // leave room for the drawn line sample.
                            symbolWidth = 25;

                            // The series stroke is built without changing the chart's own line style.
                            final Stroke curStroke = aLineChart.isUsingSeriesSpecificLineStyle() ? aLineChart.getSeriesLineStroke(curentSeries) : aLineChart.getLineStroke();
                            g2.setStroke(curStroke);

                            g2.drawLine(currentXPos+symbolMargin, curYPos+symbolMargin, currentXPos+symbolMargin+symbolWidth, curYPos+symbolMargin);

                            /*--------------------------------------------------------------------------------------------------*
                            |     render the symbol on the line                                                                 |
                            *---------------------------------------------------------------------------------------------------*/
                            final ChartSymbolType curSymbolType;

                            if (aLineChart.isShowingSeriesSpecificSymbols())
                                {
                                // get the series specific data point symbol
                                curSymbolType = aLineChart.getSeriesDataPointSymbol(curentSeries);
                                }
                            else
                                {
                                // get the default data point symbol for all data series
                                curSymbolType = aLineChart.getSymbol();
                                }
                           // The symbol is centred on the sample line at symbolMargin, which is 4
                           // for the 9-pixel symbol. That centring puts it at the left end of the
                           // line.
                           renderSymbol(curSymbolType, symbolSize, aLineChart.getLineThickness(),
                                        curSeriesColor, g2.getBackground(), g2, currentXPos+symbolMargin, curYPos+symbolMargin);

                            }
                        //  non-line chart styling
                        else
                            {
                            // display the legend rectangle in the series' color
                            g2.fillRect(currentXPos, curYPos, LEGEND_SYMBOL_SIZE, LEGEND_SYMBOL_SIZE);
                            }


                        // calculate the starting x location of the current legend item's string
                        final int symbolRightXPos = currentXPos + LEGEND_SYMBOL_SIZE;
                        final int StringXPos = symbolRightXPos + SYMBOL_TO_TEXT_SPACE + symbolWidth;
                        // The clip stops SYMBOL_TO_TEXT_SPACE short of the next item's left edge,
                        // so a long series name is cut off instead of overlapping its neighbour.
                        final int strMaxXPos = (int)(aChartSize.x + (j + 1) * itemWidth - SYMBOL_TO_TEXT_SPACE);
                        final int StringYPos = currentYPos;

                        // determine the string that describes the selected series
                        final String legendItem;
                        // The label array may be null, shorter than the series count, or hold null
                        // entries. In each of those cases the 1-based default name is used.
                        if ((legendNames != null) && (curentSeries < legendNames.length) && (legendNames[curentSeries] != null))
                            {
                            legendItem = legendNames[curentSeries];
                            }
                        else
                            {
                            legendItem = "Untitled " + (curentSeries + 1);
                            }

                        // set clipping to rendering legend item string
                        g2.setColor(Color.black);
                        final Shape origClip = g2.getClip();
                        // The width of this clip can be negative when the symbol and offset
                        // already extend past the item's slot, as with narrow items on a line
                        // chart. The label is then fully hidden.
                        g2.setClip(StringXPos, StringYPos, strMaxXPos - StringXPos, rowHeight);

                        // render the string
                        g2.drawString(legendItem, StringXPos, StringYPos + rowHeight / 2 + fontDescent);

                        // reset old clipping region
                        g2.setClip(origClip);
                        }
                    }   //  end handling of legend row renderint

                // adjust current y-position to the next row position
                currentYPos += rowHeight + LEGEND_INTERROW_SPACING;
                }

            // reset old stroke
            g2.setStroke(originalStroke);
            }
        }

    /**
     * low-level rendering of a basic symbol
     */
    public static void renderSymbol(ChartSymbolType aSymbolType, int aSymbolSize, int aLineThickness, Color aSymbolColor,
        Color aBgColor, Graphics2D g2, int pixelX, int pixelY)
        {
        // calculate symbol bounds
        final int symbolRightSideSize = aSymbolSize / 2;

        // save old/set new colors and strokes to render symbol
        final Color saveColor = g2.getColor();
        final Stroke saveStroke = g2.getStroke();
        g2.setColor(aSymbolColor);

        // draw the actual symbol
        switch (aSymbolType)
            {
            case SYMBOL_FILLED_CIRCLE:

                // symbolRightSideSize is aSymbolSize / 2 rounded down, so an odd size such as 9
                // sits 4 pixels left and up from the centre and 5 pixels right and down.
                g2.fillOval(pixelX - symbolRightSideSize, pixelY - symbolRightSideSize, aSymbolSize, aSymbolSize);
                break;

            case SYMBOL_HOLLOW_CIRCLE:
                // symbol parameters
                final int outerRectSize = (aSymbolSize - 1);
                final int outerRectXPos = pixelX - symbolRightSideSize;
                final int outerRectYPos = pixelY - symbolRightSideSize;

                // erase the center of the circle
                g2.setColor(aBgColor);
                // The interior is filled with the background colour first, so line segments
                // already drawn beneath the symbol do not show through the hollow centre.
                g2.fillOval(outerRectXPos, outerRectYPos, outerRectSize, outerRectSize);

                // render the outline, using the data color to create a donut
                g2.setColor(aSymbolColor);
                g2.setStroke(new BasicStroke(aLineThickness));
                g2.drawOval(outerRectXPos, outerRectYPos, outerRectSize, outerRectSize);

                break;

            case SYMBOL_FILLED_SQUARE:
                g2.fillRect(pixelX - symbolRightSideSize, pixelY - symbolRightSideSize, aSymbolSize, aSymbolSize);
                break;

            case SYMBOL_HOLLOW_SQUARE:
                // symbol parameters
                final int size = aSymbolSize - 1;
                final int outerRectX_2 = pixelX - symbolRightSideSize;
                final int outerRectY_2 = pixelY - symbolRightSideSize;

                // erase the center of the square
                g2.setColor(aBgColor);
                g2.fillRect(outerRectX_2, outerRectY_2, size, size);

                // render the outline, using the data color to create a square donut
                g2.setColor(aSymbolColor);
                g2.setStroke(new BasicStroke(aLineThickness));
                g2.drawRect(outerRectX_2, outerRectY_2, size, size);

                break;

            case SYMBOL_FILLED_UP_TRIANGLE:
                {
                // The half-extent is the size rounded up, so a 9-pixel symbol spans 10 pixels tall
                // and wide. That makes the filled triangle slightly larger than the filled square.
                final int i = (aSymbolSize + 1) / 2;
                final int[] xCoordinates = new int[4];
                final int[] yCoordinates = new int[4];

                // coordinates of the top-most point of the triangle
                xCoordinates[0] = pixelX;
                yCoordinates[0] = pixelY - i;

                // coordinates of the right end point of the triangle;
                xCoordinates[1] = pixelX + i;
                yCoordinates[1] = pixelY + i;

                // coordinates of the left end point of the triangle
                xCoordinates[2] = pixelX - i;
                yCoordinates[2] = pixelY + i;

                // tie the polygon by coming back to the top-most point again
                xCoordinates[3] = pixelX;
                yCoordinates[3] = pixelY - i;

                // connect these points and fill the polygon
                final Polygon filledShape = new Polygon(xCoordinates, yCoordinates, 4);
                g2.fillPolygon(filledShape);
                }
                break;

            case SYMBOL_HOLLOW_UP_TRIANGLE:
                {
                final int i2 = (aSymbolSize + 1) / 2;
                final int[] xPoints = new int[4];
                final int[] yPoints = new int[4];

                // coordinates of the top-most point of the triangle
                xPoints[0] = pixelX;
                // The hollow triangle is inset by one pixel on each side relative to the filled
                // one, to offset the pixel the stroked outline adds.
                yPoints[0] = pixelY - i2 + 1;

                // coordinates of the right end point of the triangle
                xPoints[1] = pixelX + i2 - 1;
                yPoints[1] = pixelY + i2 - 1;

                // coordinates of the left end point of the triangle
                xPoints[2] = pixelX - i2 + 1;
                yPoints[2] = pixelY + i2 - 1;

                // tie the polygon by coming back to the top-most point again
                xPoints[3] = pixelX;
                yPoints[3] = pixelY - i2 + 1;

                final Polygon hollowShape = new Polygon(xPoints, yPoints, 4);

                // erase the center of the triangle
                g2.setColor(aBgColor);
                g2.fillPolygon(hollowShape);

                // render the outline of the triangle, using the data color to create an "outlined triangle"
                g2.setColor(aSymbolColor);
                g2.setStroke(new BasicStroke(aLineThickness));
                g2.drawPolygon(hollowShape);

                }
                break;

            case SYMBOL_FILLED_DOWN_TRIANGLE:
                {
                final int i = (aSymbolSize + 1) / 2;
                final int[] xPoints = new int[4];
                final int[] yPoints = new int[4];

                // coordinates of the bottom-most point of the triangle
                xPoints[0] = pixelX;
                yPoints[0] = pixelY + i;

                // coordinates of the left end point of the triangle
                xPoints[1] = pixelX - i;
                yPoints[1] = pixelY - i;

                // coordinates of the right end point of the triangle;
                xPoints[2] = pixelX + i;
                yPoints[2] = pixelY - i;

                // tie the polygon by coming back to the bottom-most point again
                xPoints[3] = pixelX;
                yPoints[3] = pixelY + i;

                // connect these points and fill the polygon
                final Polygon filledShape = new Polygon(xPoints, yPoints, 4);
                g2.fillPolygon(filledShape);
                }
                break;

            case SYMBOL_HOLLOW_DOWN_TRIANGLE:
                {
                final int i2 = (aSymbolSize + 1) / 2;
                final int[] xPoints = new int[4];
                final int[] yPoints = new int[4];

                // coordinates of the bottom-most point of the triangle
                xPoints[0] = pixelX;
                yPoints[0] = pixelY + i2 - 1;

                // coordinates of the left end point of the triangle
                xPoints[1] = pixelX - i2 + 1;
                yPoints[1] = pixelY - i2 + 1;

                // coordinates of the right end point of the triangle;
                xPoints[2] = pixelX + i2 - 1;
                yPoints[2] = pixelY - i2 + 1;

                // tie the polygon by coming back to the bottom-most point again
                xPoints[3] = pixelX;
                yPoints[3] = pixelY + i2 - 1;

                final Polygon hollowShape = new Polygon(xPoints, yPoints, 4);

                // erase the center of the triangle
                g2.setColor(aBgColor);
                g2.fillPolygon(hollowShape);

                // render the outline of the triangle, using the data color to create an "outlined triangle"
                g2.setColor(aSymbolColor);
                g2.setStroke(new BasicStroke(aLineThickness));
                g2.drawPolygon(hollowShape);
                }
                break;

            case SYMBOL_FILLED_DIAMOND:
                {
                // A half-extent of (size + 4) / 2 makes the filled diamond larger than the other
                // filled shapes. For size 9 it reaches 6 pixels from the centre in each direction.
                final int i = (aSymbolSize + 4) / 2;
                final int[] xPoints = new int[5];
                final int[] yPoints = new int[5];

                // top-most vertex of the diamond
                xPoints[0] = pixelX;
                yPoints[0] = pixelY - i;

                // coordinates of the right vertex
                xPoints[1] = pixelX + i;
                yPoints[1] = pixelY;

                // coordinates of the bottom vertex
                xPoints[2] = pixelX;
                yPoints[2] = pixelY + i;

                // coordinates of the left vertex
                xPoints[3] = pixelX - i;
                yPoints[3] = pixelY;

                // go back to first vertex to close the shape
                xPoints[4] = pixelX;
                yPoints[4] = pixelY - i;

                // connect these points and fill the polygon
                final Polygon filledShape = new Polygon(xPoints, yPoints, 5);
                g2.fillPolygon(filledShape);
                }
                break;

            case SYMBOL_HOLLOW_DIAMOND:
                {
                final int radius = (aSymbolSize + 1) / 2;
                final int[] xPoints = new int[5];
                final int[] yPoints = new int[5];

                // top-most vertex of the diamond
                xPoints[0] = pixelX;
                yPoints[0] = pixelY - radius;

                // coordinates of the right vertex
                xPoints[1] = pixelX + radius;
                yPoints[1] = pixelY;

                // coordinates of the bottom vertex
                xPoints[2] = pixelX;
                yPoints[2] = pixelY + radius;

                // coordinates of the left vertex
                xPoints[3] = pixelX - radius;
                yPoints[3] = pixelY;

                // go back to first vertex to close the shape
                xPoints[4] = pixelX;
                yPoints[4] = pixelY - radius;

                // fill the inside of the diamond with the background color
                final Polygon filledShape = new Polygon(xPoints, yPoints, 5);
                g2.setColor(aBgColor);
                g2.fillPolygon(filledShape);

                // render the outline, using the data color to create an outlined diamond
                g2.setColor(aSymbolColor);
                g2.setStroke(new BasicStroke(aLineThickness));
                g2.drawPolygon(filledShape);
                g2.drawPolygon(filledShape);
                }
                break;

            default:
                break;
            }

        // restore normal drawing color & stroke
        g2.setStroke(saveStroke);
        g2.setColor(saveColor);
        }

    /**
     * calculate the bounds of the chart's graphing area, leaving room within the chart's width/height for all the components
     * of the chart (legends, tick mark labels etc.)
     */
    public final Rectangle calculateChartSize(Graphics2D g2, IChart aChart)
        {
        // This width reserves room on the left for the range labels. It is the main thing that
        // moves the graphing area's x origin.
        int yAxisLabelAreaWidth = 0;           // width reserved to the left of the range axis for its labels

        /*--------------------------------------------------------------------------------------------------*
        |  extra space will be reserved for the y/z axis labels if they are being displayed, based on the   |
        |  length of the string value needed to display that largest value with the y-axis data set plus    |
        |  leading and trailing spaces to ensure there is a good bit of white-space between the largest       |
        |  label and the y axis                                                                             |
        *---------------------------------------------------------------------------------------------------*/
        final int aLeadingSpace = 10;
        final int aTrailingSpace = 10; // room on the right of the y axis label to draw the y values and keep them separated from the y axis
        if (aChart.isShowingRangeLabels())
            {
            if (aChart.getChartModel() != null)
                {
                // cache current font
                final Font saveFont = g2.getFont();

                // measure the labels with the chart's label font
                g2.setFont(m_Chart.getLabelFont());

                final FontMetrics fontMetrics = g2.getFontMetrics();
                // The widest label is assumed to be the one for the maximum range value. This
                // holds only because ranges are non-negative, so no label carries a minus sign.
                final float yMax = _getMaxRangeValue();// the maximum value found in any range

                //  extra space for the y axis is needed to labels whose lengths are based on the largest entry along the y axis
                yAxisLabelAreaWidth = (int)fontMetrics.getStringBounds(m_LabelFormatter.format(yMax), g2).getWidth() +
                    aLeadingSpace + aTrailingSpace;

                // restore service graphics font
                g2.setFont(saveFont);
                }
            else
                {
                // This fixed fallback width is used when there is no model to measure labels
                // against.
                yAxisLabelAreaWidth = 43;
                }
            }
        else
            {
            yAxisLabelAreaWidth = MINIMUM_CHART_BORDER_SPACING;
            }

        //  extra space is needed for the range axis label when it is being displayed
        final int xAxisLabelLength = (aChart.isShowingRangeAxisLabel() ? 20 : 0);

        final int minXStart = yAxisLabelAreaWidth + xAxisLabelLength;

        //  space kept clear to the right of and above the graphing area
        final int rightSpacing = CHART_BORDER_SPACING_RIGHT + MINIMUM_CHART_BORDER_SPACING;
        // This top inset makes room for the title, which renderChartTitle draws 6 pixels above the
        // graphing area.
        final int minYStart = 21;

        //  calculates bottom spacing based on actual items being displayed: x axis labels, axis label, legend labels, domain tick marks
        final int bottomSpacing = 8 + calculateDomainLabelAreaHeight() + calculateDomainAxisLabelAreaHeight() + calculateLegendAreaHeight() +
            (aChart.isShowingDomainTickMarks() ? CHART_DOMAIN_TICK_SPACING : 0);

        final int chartWidth = aChart.getWidth();
        final int chartHeight = aChart.getHeight();

        /*--------------------------------------------------------------------------------------------------*
        |  the top/left coordinates are moved back by one pixel so that a form that uses both the returned  |
        |  rectangle AND the rendering elements AS IF they were of the same origin can get to work without  |
        |  additional subtraction.                                                                          |
        *---------------------------------------------------------------------------------------------------*/
        final int xAdjustFactor = -1;
        final int yAdjustFactor = -1;
        final int minX = minXStart + xAdjustFactor;
        final int minY = minYStart + yAdjustFactor;

        // The -1 and +1 terms cancel, so the width is chartWidth - rightSpacing - minX. For
        // example, with a width of 400, right spacing of 23 and minX of 52, the width is 325.
        return (new Rectangle(minX, minY, (chartWidth - 1 - rightSpacing - minX + 1), (chartHeight - 1 - bottomSpacing - minY + 1)));
        }

    public void calculateDataPixelPosition(Point aPoint, int aDataPointIndex, int aSeriesIndex)
        {
        final IChart chart = getChart();
        final IChartModel chartModel = chart.getChartModel();
        final float[][] data = chartModel.get2DData();
        final Rectangle chartRenderingBounds = getChartGraphingArea();
        final float rangeSF = getRangeScaling();
        final float domainSF = getDomainScaling();

        //  calculate the x coordinate based on the index of the data point being rendered
        //  and the domain scaling factor
        int pixelX = (int)((chartRenderingBounds.x) + ((domainSF * aDataPointIndex) + 0.5F));

        //  calculate the y coordinate based on the value being rendered and the range scaling
        // factor; note the inversion that takes into account that pixel coordinates
        //  are in the fourth quadrant (origin at upper left)
        int pixelY = (int)((chartRenderingBounds.getMaxY() - ((data[aSeriesIndex][aDataPointIndex] * rangeSF) + 0.5F)));

        // initialize output point
        aPoint.x = pixelX;
        aPoint.y = pixelY;
        }

    public void calculateValuePixelPosition(Point aPoint, int aSeriesIndex, int aDataPointIndex, float aDataPointValue)
        {
        final Rectangle chartRenderingBounds = getChartGraphingArea();
        final float rangeSF = getRangeScaling();
        final float domainSF = getDomainScaling();

        //  calculate the x coordinate based on the index of the data point being rendered
        //  and the domain scaling factor
        int pixelX = (int)((chartRenderingBounds.x) + ((domainSF * aSeriesIndex) + 0.5F));

        //  calculate the y coordinate based on the value being rendered and the range scaling
        // factor; note the inversion that takes into account that pixel coordinates
        //  are in the fourth quadrant (origin at upper left)
        int pixelY = (int)((chartRenderingBounds.getMaxY() - ((aDataPointValue * rangeSF) + 0.5F)));

        // initialize output point
        aPoint.x = pixelX;
        aPoint.y = pixelY;
        }

    /**
     * calculate the amount to scale the raw range values to increase/decrease the distance between pixels on the y axis to a distance required to fit
     * the chart into the rendering bounds.  in general, this should be AFTER the lengths allotted to chart component rendering have been determined
     * @return
     */
    public final float calculateRangeScaling()
        {
        /*--------------------------------------------------------------------------------------------------*
        |  note: only render ranges correspond to positive                                                  |
        *---------------------------------------------------------------------------------------------------*/
        /*--------------------------------------------------------------------------------------------------*
        |  the amount of pixels being represented by a given range value is (maxY-minY)/maxRange, where     |
        |  maxRange is derived from the maximum value of the data set, so that the graphing canvas can      |
        |  represent the entire data set.                                                                   |
        *---------------------------------------------------------------------------------------------------*/
        float scale = 1;
        final Rectangle renderingBounds = getChartGraphingArea();	// the rendering area of the graphs
        // calculateMaxRange always returns at least 1, so this division never divides by zero.
        final int maxRange = calculateMaxRange(_getMaxRangeValue());	// the maximum value found in any range

        if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
            {
            //  drawing is vertical, so distances between indexed range values is measured by height of the rendering area
            scale = (float)renderingBounds.height / maxRange;// calculate the scaling factor for pixels-per-index
            }
        else
            //  drawing is horizontal, so distances between indexed range values is measured by width of the rendering area
            {
            scale = (float)renderingBounds.width / maxRange;// calculate the scaling factor for pixels-per-index
            }

        // output the resulting pixel units/range unit
        return scale;

        }   //  end calculateRangeScaling();

    private float _getMaxRangeValue()
        {
        // The model's maximum is replaced only when auto-scaling is off and a maximum has actually
        // been set. NaN is the "unset" marker the constructor installs.
        float aRetValue = m_Chart.getChartModel().getDataSetMaxValue();

        //  assimilate lots of state info
        boolean isAutoRange = isUsingRangeAutoScaling();
        float setMaxRange = getRangeMaximumValue();

        //  if no auto-scaling, and range has been set to a non-NaN value, use it 
        if (!isAutoRange && !Float.isNaN(setMaxRange))
            {
            aRetValue = getRangeMaximumValue();
            }
        return (aRetValue);
        }

    /**
     * method returns the maximum value to be used on the range axis, rounded up to a step size suited to the magnitude of the range.
     *
     * @param aMaxRange
     * @return
     */
    public final int calculateMaxRange(float aMaxRange)
        {
        int maxRange = 1;

        //  convert the range to an integer; if there is anything after the decimal, increment the range by one
        int range = (int)aMaxRange;
        // This is a ceiling for positive values: 10.2 becomes 11. For negative values, truncation
        // goes toward zero and the increment is skipped, so -3.5 becomes -3, which then falls into
        // the "<= 1" branch.
        if ((aMaxRange - range) > 0)
            {
            range++;
            }

		/*--------------------------------------------------------------------------------------------------*
		*  Algorithm for calculating max range: if the max range to be displayed is <= 1 point, set range   *
		*  to 1.  if the max range is 2-10, use the max range value.  larger ranges are moved up to the     *
		*  next multiple of a step that grows with the range: 5 up to 50, 10 up to 100, 50 up to 500, 100   *
		*  up to 1000, and so on up to a step of 10000000 for ranges up to 100000000.  larger ranges are kept as is.*
		*  This algorithm will currently only handle positive numbers...as do charts that plan to use this  *
		*---------------------------------------------------------------------------------------------------*/
        if (range <= 1)
            {
            maxRange = 1;
            }
        else if (range <= 10)
            {
            maxRange = range;
            }
        else if (range <= 50)
            {
            // This rounds up to the next multiple of 5, and always strictly above the input. For
            // example, 23 becomes 25, and an exact 25 becomes 30.
            maxRange = (int)(((range + 5F) / 5F)) * 5;
            }
        else if (range <= 100)
            {
            maxRange = (int)(((range + 10F) / 10F)) * 10;
            }
        else if (range <= 500)
            {
            maxRange = (int)(((range + 50F) / 50F)) * 50;
            }
        else if (range <= 1000)
            {
            maxRange = (int)(((range + 100F) / 100F)) * 100;
            }
        else if (range <= 5000)
            {
            maxRange = (int)(((range + 500F) / 500F)) * 500;
            }
        else if (range <= 10000)
            {
            maxRange = (int)(((range + 1000F) / 1000F)) * 1000;
            }
        else if (range <= 50000)
            {
            maxRange = (int)(((range + 5000F) / 5000F)) * 5000;
            }
        else if (range <= 100000)
            {
            maxRange = (int)(((range + 10000F) / 10000F)) * 10000;
            }
        else if (range <= 500000)
            {
            maxRange = (int)(((range + 50000F) / 50000F)) * 50000;
            }
        else if (range <= 1000000)
            {
            maxRange = (int)(((range + 100000F) / 100000F)) * 100000;
            }
        else if (range <= 5000000)
            {
            maxRange = (int)(((range + 500000F) / 500000F)) * 500000;
            }
        else if (range <= 10000000)
            {
            maxRange = (int)(((range + 1.0E6F) / 1.0E6F)) * 1000000;
            }
        else if (range <= 50000000)
            {
            maxRange = (int)(((range + 5.0E6F) / 5.0E6F)) * 5000000;
            }
        else if (range <= 100000000)
            {
            // Ranges above 100000000 fall through to the final branch, which keeps the range as is.
            maxRange = (int)(((range + 1.0E7F) / 1.0E7F)) * 10000000;
            }
        else
            {
            maxRange = range;
            }

        return maxRange;

        }   //  end calculateMaxRange()

    /**
     * utility method for unifying determination of the space id needed above the x-axis label for displaying domain
     * labels AND/OR tick marks
     *
     * @return
     */
    protected final int calculateDomainLabelAreaHeight()
        {
        int heightNeeded = 0;
        //  if the direction of the domain is along the x axis, then labels/ticks are aligned along the y axis
        if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
            {
            if (m_Chart.isShowingDomainTickMarks())
                {
                heightNeeded += CHART_DOMAIN_TICK_SPACING;
                }
            if (m_Chart.isShowingDomainLabels())
                {
                // This sum must match the spacing _getDomainLabelsYPos adds below the tick marks,
                // so the reserved height covers where labels are actually drawn.
                heightNeeded += (m_Chart.getLabelFont().getSize() + SPACE_ABOVE_X_AXIS_LABELS);
                }
            }
        //  otherwise, the domain is orthogonal to the x axis, andtick marks have been disallowed
        else if (m_Chart.isShowingRangeLabels())
            {
            heightNeeded = (m_Chart.getLabelFont().getSize() + SPACE_ABOVE_X_AXIS_LABELS);
            }
        return (heightNeeded);
        }   //  end    calculateDomainLabelAreaHeight()

    protected final int calculateDomainAxisLabelAreaHeight()
        {
        int heightNeeded = 0;

        //  if the direction of the domain is along the x axis, then labels/ticks are aligned along the y axis
        if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
            {
            if (m_Chart.isShowingDomainAxisLabel())
                {
                heightNeeded = (m_Chart.getAxisLabelFont().getSize() + SPACE_ABOVE_X_AXISLABEL);
                }
            }
        //  otherwise, the domain is orthogonal to the x axis, andtick marks have been disallowed
        else if (m_Chart.isShowingRangeAxisLabel())
            {
            heightNeeded = (m_Chart.getAxisLabelFont().getSize() + SPACE_ABOVE_X_AXISLABEL);
            }

        return (heightNeeded);
        }   //  calculateDomainAxisLabelAreaHeight()

    protected final int calculateLegendAreaHeight()
        {
        //  initialize constants
        int height = 0;

        /*--------------------------------------------------------------------------------------------------*
        |     if we are including a legend, calculate the height needed for its rows                        |
        *---------------------------------------------------------------------------------------------------*/
        if (m_Chart.isShowingLegend())
            {
            //  a row will be high enough to accommodate either the symbol or the string...whichever is the higher
            final int rowHeight = Math.max(LEGEND_SYMBOL_SIZE, m_Chart.getLegendFont().getSize());
            final int nSeries = m_Chart.getChartModel().getMaxYCount();
            // This is a ceiling division: 5 series give 2 rows and 8 series give 2 rows.
            int numRows = nSeries / MAX_LEGEND_ITEMS_PER_ROW;

            //  we need room for the reminder of the series
            if ((numRows * MAX_LEGEND_ITEMS_PER_ROW) < nSeries)
                {
                numRows++;
                }
            //  allocate room for spacing between rows
            int extraSpacing = 0;
            if (numRows > 1)
                {
                extraSpacing = (numRows - 1) * LEGEND_INTERROW_SPACING;
                }
            // For example, 6 series with a 12-pixel row give 10 + 4 + 24 = 38 pixels.
            height = SPACE_ABOVE_LEGEND + extraSpacing + (numRows * rowHeight);

            }
        return (height);
        }

    /**
     * computes the increment of the x axis of the chart = max plot width divided by number of plot points
     * return the scaling factor to be used when determining where to place a point along the domain
     * @return
     */
    public float calculateDomainScaling()
        {
        // With zero or one point the scale stays at 0, which places every point on the domain
        // origin.
        final int numPlotPoints = m_Chart.getChartModel().getMaxXCount();
        final Rectangle renderingBounds = getChartGraphingArea();	// the rendering area of the graphs
        float scale = 0;

        //  if processing a vertical chart, the incrementing value corresponds to the x axis, otherwise, it corresponds
        //  to the y axis
        if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
            {
            //  vertically oriented chart: calculate the scaling factor for pixels-per-index so that the data set can be
            //  rendered along the x axis of the chart's rendering bounds
            if (numPlotPoints > 1)
                {
                // note the convolution: because there are "numPlotPoints" points, there are "numPlotPoints - 1" segments into which the width of
                //  the rendering canvas is divided
                scale = (renderingBounds.width - 1) / ((float)(numPlotPoints - 1));
                }
            }
        else
            //  drawing is horizontal, so distances between indexed domain values is measured by height of the rendering area
            {
            //  horizontally oriented chart: calculate the scaling factor for pixels-per-index so that the data set can be
            //  rendered along the y axis of the chart's rendering bounds
            if (numPlotPoints > 1)
                {
                // note the convolution: because there are "numPlotPoints" points, there are "numPlotPoints - 1" segments into which the height of
                //  the rendering canvas is divided
                scale = (renderingBounds.height - 1) / ((float)(numPlotPoints - 1));
                }
            }

        //  measured in pixels/data point
        return scale;
        }


    public final void renderChartBackground(Graphics2D g2, Rectangle aChartBounds)
        {
        // set the colour
        g2.setColor(m_Chart.getChartBackgroundColor());

        // fill the chart bounds with the background color
        g2.fillRect(aChartBounds.x, aChartBounds.y, aChartBounds.width, aChartBounds.height);
        }

    public final void renderChartBorder(Graphics2D g2, Rectangle aChartBounds)
        {
        if (m_Chart.isShowingChartBorder())
            {
            g2.setColor(Color.black);
            // drawRect covers width + 1 pixels, so the border falls one pixel outside the right
            // and bottom of the bounds.
            g2.drawRect(aChartBounds.x, aChartBounds.y, aChartBounds.width, aChartBounds.height);
            }
        }

    public final void renderChartTitle(Graphics2D g2, Rectangle aChartBounds)
        {
        if (m_Chart.isShowingTitle())
            {
            //  how far above the top of the chart bounds the title's baseline is placed
            final int extraBorderSpace = 6;
            // The title's baseline sits above the bounds passed in. Those bounds are the graphing
            // area, which leaves only the top inset from calculateChartSize for the title.
            int yPosition = aChartBounds.y - extraBorderSpace;

            //  establish default title if one has not been specified
            String titleStr = m_Chart.getTitle();
            if ((titleStr == null) || (titleStr.length() == 0))
                {
                titleStr = "Chart " + m_Chart.getChartInstanceCount();
                }
            g2.setColor(m_Chart.getTextColor());
            g2.setFont(m_Chart.getTitleFont());
            //  calculate the width of the rendered string to support centering atop the chart rendering bounds
            final int titleWidth = (int)g2.getFontMetrics().getStringBounds(titleStr, g2).getWidth();
            //  title horizontally centered on the chart rendering bounds
            final int xPosition = (int)(aChartBounds.getCenterX() - (titleWidth / 2));

            g2.drawString(titleStr, xPosition, yPosition);
            }
        }

    /**
     * determine which horizontal domain gridlines should be rendered and render them.  these are interpreted as lines dividing the
     * plot index horizontally, and for this reason not worth rendering unless sufficient domain slots exist such that the lines
     * dividing them are visible.
     *
     * @param g2
     */
    public final void renderDomainGridlines(Graphics2D g2)
        {
        if (m_Chart.isShowingDomainGridlines())
            {
            //  initialize all the values we'll need to render thousands of times in the for loop
            //  related to the chart bounds
            final Rectangle renderingBounds = getChartGraphingArea();
            // The loop count is the domain point count, despite the name numSeries.
            final int numSeries = m_Chart.getChartModel().getMaxXCount();

            //  now for defining the actual lines
            g2.setColor(Color.lightGray);

            // calculate the scale number
            final float scale = getDomainScaling();

            //  only render the gridlines when they are at least 3 pixels apart; otherwise, they won't be meaningful
            if (scale >= 3)
                {
                //  draw x-axis (domain) gridlines on chart background
                for (int i = 0; i < numSeries; i++)
                    {
                    //  for vertical charts, need to draw vertical lines, so x coordinate is static and the
                    //  y coordinate start/end must be incremented by the scaled value of the current series
                    if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                        {
                        // calculate the pixel on which the index is to lie
                        int pixelX = (int)(renderingBounds.x + ((scale * i) + 0.5F));
                        g2.drawLine(pixelX, renderingBounds.y, pixelX, (int)renderingBounds.getMaxY());
                        }
                    //  chart orientation is horizontal
                    else
                        {
                        //  for horizontal charts, need to draw horizontal lines, so y coordinate is static and the
                        //  x coordinate start/end must be incremented by the scaled value of the current series
                        // calculate the pixel on which the index is to lie
                        int pixelXStart = renderingBounds.x;
                        int pixelXEnd = (int)renderingBounds.getMaxX();
                        int pixelY = (int)(renderingBounds.getMaxY() - ((scale * i) + 0.5F));
                        g2.drawLine(pixelXStart, pixelY, pixelXEnd, pixelY);
                        }
                    }
                }
            }
        }

    /**
     * determine which horizontal range gridlines should be rendered and render them.  these are interpreted as lines representing range
     * values horizontally, and for this reason should be spaced in  "nice" increments that lend themselves to drawing cleanly and
     * without obfuscating the x axis labels
     *
     * @param g2
     * @param aChartBounds
     */
    public final void renderRangeGridlines(Graphics2D g2, Rectangle aChartBounds)
        {
        if (m_Chart.isShowingRangeGridlines())
            {
            //  initialize our loop control variables
            //
            final int numRangeLines = m_Chart.getNumRangeGridlines();
            final int labelValueCount = numRangeLines;
            final int maxRangeValue = calculateMaxRange(_getMaxRangeValue());	// the maximum value found in any range
            final float[] valuesToLabel = calculateRangeGridlineSpacing(maxRangeValue, labelValueCount);
            float scale = 0;	// pixels per range unit

            //  for vertically oriented charts, the y axis is the range axis, so the scale is the chart's height
            //  divided by the # of units to be graphed along the axis
            if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                {
                //  determine how many pixels are needed to represent one indexed value on the y-axis.  this is needed to place
                //  the horizontal gridlines at the correct y coordinate.
                scale = (float)aChartBounds.height / maxRangeValue;

                }
            //  for horizontally oriented charts, the x axis is the range axis, so the scale is the chart's
            //  width divided by the # of units to be graphed along the axis
            else
                {
                //  determine how many pixels are needed to represent one indexed value on the x-axis.  this is needed to place
                //  the vertical gridlines at the correct x coordinate.
                scale = (float)aChartBounds.width / maxRangeValue;

                }
            int xMin = aChartBounds.x;

            int yMin = aChartBounds.y;
            int yMax = aChartBounds.y + aChartBounds.height - 1;

            int xMax = aChartBounds.x + aChartBounds.width - 1;

            //  initialize variables used in loop to set/reset graphics context colors, strokes, etc...
            final LineStrokeStyle gridlineStroke = m_Chart.getRangeGridlineStrokeStyle();
            BasicStroke theStroke = null;

            // Any stroke style other than these three leaves theStroke null. setStroke would then
            // be handed null.
            switch (gridlineStroke)
                {
                case LINE_STYLE_SOLID:
                    theStroke = new BasicStroke(1.0f);
                    break;

                case LINE_STYLE_DASHED:
                    // This dash pattern uses equal 6-pixel dashes and gaps.
                    float[] values = {6.0f};
                    theStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 6.0f, values, 0.0f);
                    break;

                case LINE_STYLE_DOTTED:
                    final float[] values2 = {1.0f, 2.0f};
                    theStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f, values2, 0.0f);
                    break;

                default:
                    break;
                }

            // set the stroke
            final Stroke savedStroke = g2.getStroke();
            g2.setStroke(theStroke);

            // draw range line on chart background
            int lineCount = valuesToLabel.length;
            g2.setColor(Color.lightGray);

            // determine the mark of Y axis where the range line is to come
            //  for vertically oriented charts, range lines are drawn horizontally...
            if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                {
                // Index 0 is the origin line, which the axis already covers, so it is skipped.
                for (int i = 1; i < lineCount; i++)
                    {
                    // scaling the value of the mark (at which range value needs to come on y-axis)
                    int pixels = (int)(yMax - (valuesToLabel[i] * scale) + 0.5F);
                    g2.drawLine(aChartBounds.x, pixels, xMax, pixels);
                    }
                }
            //  for horizontally oriented charts, range lines are drawn vertically...
            else
                {
                for (int i = 1; i < lineCount; i++)
                    {
                    // scaling the value of the mark (at which range value needs to come on x-axis)
                    int pixels = (int)((xMin + (valuesToLabel[i] * scale)) + 0.5F);
                    g2.drawLine(pixels, yMin, pixels, yMax);
                    }
                }

            //  Restore graphics context stroke
            g2.setStroke(savedStroke);
            }
        }

    /**
     * render the labels along the domain axis; when there isn't room for every label, only a subset of them is rendered
     *
     * @param g2
     */
    public final void renderDomainGridlineLabels(Graphics2D g2)
        {
        //  initialize all the default values we'll for loop counter, labelling values, etc.
        //
        final int spaceAbove = SPACE_ABOVE_X_AXIS_LABELS;//4
        int tickXPos = 0;
        final Rectangle renderingBounds = getChartGraphingArea();
        final int tickY = (int)renderingBounds.getMaxY();
        final int tickHeightEnd = tickY + CHART_DOMAIN_HEIGHT;
        int domainLabelCount = m_Chart.getChartModel().getMaxXCount();

        //  domain label color and font size
        g2.setColor(m_Chart.getTextColor());
        g2.setFont(m_Chart.getLabelFont());

        //  get the fontMetrics for the current font...from which we will infer string length
        final FontMetrics fontMetrics = g2.getFontMetrics();
        final int rightAdjust = 6; //    amount to adjust the right side of the string's bounding box for scaling
        final int bottomAdjust = fontMetrics.getDescent();
        String[] domainLabels = m_Chart.getDomainLabels();      //  optional labels defined for each index along the domain
        final int availablePixels;

        //  for vertically oriented charts, labels along the domain vary in the x-direction, and the rendering bounds are
        //  the rendering canvas's width
        if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
            {
            availablePixels = renderingBounds.width;  //  number of pixels available to place domain labels
            }
        else
            //  orientation is horizontal
            {
            availablePixels = renderingBounds.height;  //  number of pixels available to place domain labels
            }
        int indexWidth = availablePixels;
        if (domainLabelCount > 1)
            {
            // This is integer division, so for example 300 pixels across 7 labels gives 42 pixels
            // per index.
            indexWidth = availablePixels / domainLabelCount;
            }

        if (!m_Chart.isShowingOnlyDomainEndpointLabels())
            {
            String labelStr;
            // The last label stands in for the widest one. A wider label earlier in the array can
            // still overlap its neighbours.
            if ((domainLabels != null) && (domainLabels.length > domainLabelCount - 1) && (domainLabels[domainLabelCount - 1] != null))
                {
                labelStr = domainLabels[domainLabelCount - 1];
                }
            else
                {
                labelStr = "Untitled " + domainLabelCount;
                }
            //  calculate the scaled width of the string...or rather, how much horizontal rendering space it requires
            final int maxStringWidth = (int)((fontMetrics.getStringBounds(labelStr, g2)).getWidth() + rightAdjust);
            //  if the last entry is thinner than the width determined by the # of indices, we can render all domain labels
            if (indexWidth > maxStringWidth)
                {
                /*--------------------------------------------------------------------------------------------------*
                |  for each index along the domain, a label is determine to display the index's value by examining  |
                |  the getDomainLabels() array of strings, if it exists, OTHERWISE the default label is determined  |
                |  by the index number ("Untitled 3")                                                               |
                *---------------------------------------------------------------------------------------------------*/
                for (int ii = 0; ii < domainLabelCount; ii++)
                    {
                    String currLabel = null;
                    if ((domainLabels != null) && (ii < domainLabels.length) && (domainLabels[ii] != null))
                        {
                        currLabel = domainLabels[ii];
                        }
                    else
                        {
                        currLabel = "Untitled " + (ii + 1);
                        }
                    final int strWidth = (int)(fontMetrics.getStringBounds(currLabel, g2)).getWidth();

                    int strXPos;
                    int strYPosition;
                    if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                        {
                        final int labelPosition = getDomainLabelPosition(ii);
                        // tickXPos is updated only for vertical charts. On horizontal charts the
                        // tick is drawn at x = 0.
                        tickXPos = labelPosition;			//  store location of each tick to support rendering of the tick marks

                        strXPos = labelPosition - (strWidth / 2); //  adjust the left end of the bounding box by half the width of the string
                        strYPosition = _getDomainLabelsYPos(g2, renderingBounds) - bottomAdjust;
                        }
                    else
                        {
                        strXPos = renderingBounds.x - strWidth - spaceAbove;
                        strYPosition = getDomainLabelPosition(ii) + bottomAdjust;
                        }

                    // draw the label at the calculate x and y coordinates
                    if (m_Chart.isShowingDomainLabels())
                        {
                        g2.drawString(currLabel, strXPos, strYPosition);
                        }

                    // draw the tick mark in black
                    if (m_Chart.isShowingDomainTickMarks())
                        {
                        final Color origColor = g2.getColor();
                        g2.setColor(Color.black);
                        g2.drawLine(tickXPos, tickY, tickXPos, tickHeightEnd);
                        g2.setColor(origColor);
                        }
                    }
                }
            else
                {
                //  always render the first entry's label
                _renderOneDomainGridlineLabel(g2, 0, null);
                //  always render the last entries label
                _renderOneDomainGridlineLabel(g2, domainLabelCount - 1, null);
                //  render additional labels only if the available width is large enough relative to the
                //  maximum string width
                if ((availablePixels / 9) > maxStringWidth)
                    {
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.125), null);
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.25), null);
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.375), null);
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.5), null);
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.625), null);
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.75), null);
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.875), null);
                    }
                else if ((availablePixels / 5) > maxStringWidth)
                    {
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.25), null);
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.50), null);
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.75), null);
                    }
                else if ((availablePixels / 3) > maxStringWidth)
                    {
                    _renderOneDomainGridlineLabel(g2, (int)(domainLabelCount * 0.50), null);
                    }
                }   //  end else...can't justify including additional labels
            }
        else
            {
            //  always render the first entry's label
            _renderOneDomainGridlineLabel(g2, 0, null);

            int labelCount = 0;
            if (domainLabels != null)
                {
                labelCount = domainLabels.length;
                }
            //  the endpoint label is taken from the domain labels if they hold either just the two endpoints or
            //  a label for every index; otherwise an empty label is rendered
            String endpointLabel;
            // The endpoint label is read from index 1 when the array holds exactly two entries.
            // With any other length that does not match the domain count, an empty label is drawn.
            if (labelCount == 2)
                {
                endpointLabel = domainLabels[1];
                }
            else if (labelCount == domainLabelCount)
                {
                endpointLabel = domainLabels[domainLabelCount - 1];
                }
            else
                {
                endpointLabel = "";
                }
            _renderOneDomainGridlineLabel(g2, domainLabelCount - 1, endpointLabel);
            }

        }   //  end renderDomainGridlineLabels(Graphics2D g2)

    /**
     * render the domain gridline label for the indexed series, using the given label or, if it is null, the domain label for that index
     * @param g2
     * @param aNSeriesIndex
     * @param aLabel
     */
    private void _renderOneDomainGridlineLabel(Graphics2D g2, int aNSeriesIndex, String aLabel)
        {
        final int spaceAbove = SPACE_ABOVE_X_AXIS_LABELS;//4
        int tickXPos = 0;
        final Rectangle renderingBounds = getChartGraphingArea();
        final int tickY = (int)renderingBounds.getMaxY();
        final int tickHeightEnd = tickY + CHART_DOMAIN_HEIGHT;
        final Font labelFont = m_Chart.getLabelFont();
        String[] domainLabels = m_Chart.getDomainLabels();      //  optional labels defined for each index along the domain

        // get the fontMetrics for the current font
        final FontMetrics fontMetrics = g2.getFontMetrics();
        final int bottomAdjust = fontMetrics.getDescent();

        String currLabel = null;
        if (aLabel == null)
            {
            if ((domainLabels != null) && (aNSeriesIndex < domainLabels.length) && (domainLabels[aNSeriesIndex] != null))
                {
                currLabel = domainLabels[aNSeriesIndex];
                }
            else
                {
                currLabel = "Untitled " + (aNSeriesIndex + 1);
                }
            }
        else
            {
            currLabel = aLabel;
            }
        final int strWidth = (int)(fontMetrics.getStringBounds(currLabel, g2)).getWidth();

        int strXPos;
        int strYPosition;
        if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
            {
            final int labelPosition = getDomainLabelPosition(aNSeriesIndex);
            tickXPos = labelPosition;			//  store location of the tick to support rendering of the tick mark
            strXPos = labelPosition - (strWidth / 2); //  adjust the left end of the bounding box by half the width of the string
            strYPosition = _getDomainLabelsYPos(g2, renderingBounds) - bottomAdjust;
            }
        else
            {
            strXPos = renderingBounds.x - strWidth - spaceAbove;
            strYPosition = getDomainLabelPosition(aNSeriesIndex) + bottomAdjust;
            }

        // draw the label at the calculate x and y coordinates
        if (m_Chart.isShowingDomainLabels())
            {
            g2.drawString(currLabel, strXPos, strYPosition);
            }

        // draw the tick mark in black
        if (m_Chart.isShowingDomainTickMarks())
            {
            final Color origColor = g2.getColor();
            g2.setColor(Color.black);
            g2.drawLine(tickXPos, tickY, tickXPos, tickHeightEnd);
            g2.setColor(origColor);

            }
        }


    /**
     * returns the pixel position of the given domain index: an x coordinate for vertical charts, a y coordinate (measured up
     * from the bottom of the graphing area) for horizontal charts.
     *
     * @param aRangeIndex
     * @return
     */
    public int getDomainLabelPosition(int aRangeIndex)
        {
        int retValue = 0;
        //  domain positioning alone the x axis (vertical graph)
        if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
            {
            final Rectangle chartRenderingBounds = getChartGraphingArea();
            final float domainSF = getDomainScaling();
            retValue = (int)((chartRenderingBounds.x) + ((domainSF * aRangeIndex) + 0.5F));
            }
        //  domain positioning alone the y axis (horizontal graph)
        else
            {
            final Rectangle chartRenderingBounds = getChartGraphingArea();
            final float domainSF = getDomainScaling();
            // Horizontal charts measure the domain up from the bottom, which mirrors how pixelY is
            // computed in calculateDataPixelPosition.
            retValue = (int)((chartRenderingBounds.getMaxY()) - ((domainSF * aRangeIndex) + 0.5F));
            }

        return (retValue );
        }

    /**
     * render the labels of the range gridlines
     * @param g2
     * @param aChartBounds
     */
    public final void renderRangeGridlineLabels(Graphics2D g2, Rectangle aChartBounds)
        {

        //  initialize all the default values we'll for loop counter, labeling values, etc.
        //
        final int numRangeLines = m_Chart.getNumRangeGridlines();
        final int labelValueCount = numRangeLines;
        final int maxRangeValue = calculateMaxRange(_getMaxRangeValue());	// the maximum value found in any range
        final float[] valuesToLabel = calculateRangeGridlineSpacing(maxRangeValue, labelValueCount);
        String[] labels = null;
        final boolean useLabels = m_Chart.isShowingRangeLabels();
        float scale = 0;

        //  generate labels for the actual values whose triangulation will draw the range gridlines
        if (useLabels)
            {
            // When range labels are off, labels stays null and nothing is drawn below.
            labels = generateLabelsFromValues(valuesToLabel);
            }
        //  for vertically oriented charts, the y axis is the range axis, so the scale is the chart's
        //  height divided by the # of units to be graphed along the axis
        if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
            {
            //  determine how many pixels are needed to represent one indexed value on the y-axis.  this is needed to place
            //  the labels at the correct y coordinate.
            scale = (float)aChartBounds.height / maxRangeValue;

            }
        //  for horizontally oriented charts, the x axis is the range axis, so the scale is the chart's
        //  width divided by the # of units to be graphed along the axis
        else
            {
            //  determine how many pixels are needed to represent one indexed value on the x-axis.  this is needed to place
            //  the labels at the correct x coordinate.
            scale = (float)aChartBounds.width / maxRangeValue;

            }

        int xMin = aChartBounds.x;
        int yMax = aChartBounds.y + aChartBounds.height - 1;
        final Color curColor = m_Chart.getTextColor();

        // initialization of graphics setting
        final int lineCount = valuesToLabel.length;
        int pixels, breadth;
        final Font labelFont = m_Chart.getLabelFont();
        g2.setColor(curColor);
        g2.setFont(labelFont);

        final FontMetrics fontMetrics = g2.getFontMetrics();
        final int fontDescent = fontMetrics.getDescent();
        final int fontHeight = labelFont.getSize();
        final int halfFontHeight = fontHeight / 2;

        if (labels != null)
            {
            // for each range line and their respective label...
            for (int i = 0; i < lineCount; i++)
                {
                //  vertical graph: determine the mark of Y axis where the range line is to come (scaling the value of the mark)
                if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                    {
                    //  calculate the baseline of the label, centered on the position of the tick
                    pixels = (int)(yMax - (valuesToLabel[i] * scale) + 0.5F + halfFontHeight);
                    breadth = (int)(fontMetrics.getStringBounds(labels[i], g2)).getWidth();

                    //  label values are right justified against the axis
                    g2.drawString(labels[i], aChartBounds.x - breadth, pixels);
                    }
                else
                    //  horizontal graph: determine where the range line label is to be rendered along the x-axis scaling value of the mark)
                    {
                    //  calculate the position on axis where the tick is to be rendered
                    pixels = (int)(xMin + (valuesToLabel[i] * scale) + 0.5F);
                    breadth = (int)(fontMetrics.getStringBounds(labels[i], g2)).getWidth();

                    //  label values are centered on the position where tick will be renderered
                    g2.drawString(labels[i], pixels - (breadth / 2), (int)(aChartBounds.getMaxY() + fontHeight + 4 - fontDescent));
                    }
                }

            }

        }

    /**
     * use our various indications as to whether to render the domain axis label or not, whether it exists or not, and if it is to be rendered and
     * does not exist, what to render in its place
     *
     * @param g2
     * @param aChartBounds
     */
    public final void renderDomainAxisLabel(Graphics2D g2, Rectangle aChartBounds)
        {
        if (m_Chart.isShowingDomainAxisLabel())
            {
            boolean drawVertically = false;
            //  establish default title if one has not been specified
            String axisStr = m_Chart.getDomainAxisLabel();
            if ((axisStr == null) || (axisStr.length() == 0))
                {
                if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                    {
                    axisStr = "X Axis";
                    }
                else
                    //  assume horizontal (only other working orientation)
                    {
                    axisStr = "Y Axis";
                    }
                }
            //  for horizontally charts, the domain label is to be centered next to the calculated point and must be
            //  rendered vertically to support comfortable viewing
            if (m_Chart.getOrientation() != ChartOrientation.CHART_ORIENTATION_VERTICAL)
                {
                drawVertically = true;
                }
            //  render the domain axis label
            _renderAxisLabel(g2, aChartBounds, axisStr, drawVertically);
            }

        }

    /**
     * use our various indications as to whether to render the range axis label or not, whether it exists or not, and if it is to be
     * rendered and does not exist, what to render in its place
     *
     * @param g2
     * @param aChartBounds
     */
    public final void renderRangeAxisLabel(Graphics2D g2, Rectangle aChartBounds)
        {
        if (m_Chart.isShowingRangeAxisLabel())
            {
            boolean drawVertically = true;
            //  establish default title if one has not been specified
            String axisStr = m_Chart.getRangeAxisLabel();
            if ((axisStr == null) || (axisStr.length() == 0))
                {
                if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                    {
                    axisStr = "Y Axis";
                    }
                else
                    //  assume horizontal (only other working orientation)
                    {
                    axisStr = "X Axis";
                    }
                }
            //  for vertical charts, the range label is rendered horizontally
            if (m_Chart.getOrientation() != ChartOrientation.CHART_ORIENTATION_VERTICAL)
                {
                drawVertically = false;
                }
            //  render the range axis label
            _renderAxisLabel(g2, aChartBounds, axisStr, drawVertically);
            }
        }

    /**
     * render the domain axis along the appropriate edge of the chart (range values as y-values and range axis along x axis for vertical
     * graph, domain values along y axis and domain axis along y-axis for horizontal graph
     *
     * @param g2
     * @param aChartBounds
     */
    public final void renderDomainAxis(Graphics2D g2, Rectangle aChartBounds)
        {
        // add the extreme lines
        if (m_Chart.isShowingDomainAxis())
            {
            g2.setColor(Color.black);

            //  VERTICAL orientation: domain axis = x-axis
            if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                {
                //  draw horizontal domain values line along the bottom edge of the bounds
                g2.drawLine(aChartBounds.x, aChartBounds.y + aChartBounds.height, aChartBounds.x + aChartBounds.width, aChartBounds.y
                    + aChartBounds.height);
                }
            //  HORIZONTAL orientation: domain axis = y-axis
            else
                {
                //  draw vertical domain values line (move to start point and draw a line to end point, which is set to y-axis))
                g2.drawLine(aChartBounds.x, aChartBounds.y, aChartBounds.x, aChartBounds.y + aChartBounds.height);
                }
            }

        }

    /**
     * render the range axis along the appropriate edge of the chart (range values as y-values and range axis along x axis for vertical
     * graph, domain values along y axis and domain axis along y-axis for horizontal graph
     *
     * @param g2
     * @param aChartBounds
     */
    public final void renderRangeAxis(Graphics2D g2, Rectangle aChartBounds)
        {
        if (m_Chart.isShowingRangeAxis())
            {
            // add the extreme lines

            g2.setColor(Color.black);

            //  for vertical charts, range values are on the y-axis, which means that we need to draw vertical line between x1=x2
            if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                {
                //  for vertical charts, draw a line along a vertical axis where x1=x2 (at the far left edge of the bounds)
                g2.drawLine(aChartBounds.x, aChartBounds.y, aChartBounds.x, aChartBounds.y + aChartBounds.height);
                }
            //  HORIZONTAL orientation: range axis and domain axis = x-axis and y-axis
            else
                {
                //  for horizontal charts, draw a line along a horizontal axis where y1=y2 (at the bottom edge of the bounds)
                g2.drawLine(aChartBounds.x, aChartBounds.y + aChartBounds.height, aChartBounds.x + aChartBounds.width, aChartBounds.y
                    + aChartBounds.height);
                }
            }
        }

    /**
     * render error bars, if this option has been specified
     *
     * @param g2
     * @param aChartBounds
     */
    final void renderErrorBars(Graphics2D g2, Rectangle aChartBounds)
        {
        //  should we render error bars?
        if (m_Chart.isShowingErrorBars())
            {
            final int capDistance = 2;

            //  local vars
            int errorAmount = 0;        // the error value in pixels
            final IChartModel model = m_Chart.getChartModel();
            final float[][] dataSet = model.get2DData();
            final int numSeries = model.getMaxYCount();

            //  start and end points used when dynamically populated in support of rendering
            final Point point = new Point();
            g2.setColor(Color.black);

            // the maximum value found in any range
            final int maxRangeValue = calculateMaxRange(_getMaxRangeValue());

            // calculate the scaling factor for pixels-per-index
            float scale = 0;
            if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                {
                scale = (float)aChartBounds.height / maxRangeValue;
                }
            else
                {
                scale = (float)aChartBounds.width / maxRangeValue;
                }

            // get what positive and/or negative error bars should be displayed
            boolean displayPositiveErrorBar = false;
            boolean displayNegativeErrorBar = false;
            final ErrorBarType errorBarType = m_Chart.getErrorBarType();
            switch (errorBarType)
                {
                case ERRORBARS_POSITIVE_AND_NEGATIVE:
                    displayPositiveErrorBar = true;
                    displayNegativeErrorBar = true;
                    break;

                case ERRORBARS_POSITIVE:
                    displayPositiveErrorBar = true;
                    break;

                case ERRORBARS_NEGATIVE:
                    displayNegativeErrorBar = true;
                    break;

                default:
                    break;
                }

            // get the error bar calculation mode
            final ErrorBarCalculationMode mode = m_Chart.getErrorBarCalculationMode();

            // get the value for which error bar calculation needs to be done
            final float modeValue = m_Chart.getErrorBarCalculationValue();

            // for each data point of all data series...
            for (int i = 0; i < numSeries; i++)
                {
                // The inner loop uses each series' own length, which may differ from getMaxXCount.
                final int numPoints = dataSet[i].length;
                for (int j = 0; j < numPoints; j++)
                    {
                    // initialize starting and ending points for the data set as we iterate those (domain and range values) for each data point in each series
                    calculateDataPixelPosition(point, j, i);

                    // determine the error value in pixels
                    switch (mode)
                        {
                        case ERRORBARS_CALC_FIXED_VALUE:
                            // in this case, the errorAmount is ALWAYS the CONSTANT supplied by the user to be used as error bar value
                            errorAmount = (int)((modeValue * scale) + 0.5F);
                            break;

                        case ERRORBARS_CALC_PERCENT:
                            // in this case, the errorAmount is the SPECIFIED PERCENT of the VALUE BEING RENDERED
                            errorAmount = (int)((modeValue / 100F) * dataSet[i][j] * scale + 0.5F);
                            break;

                        default:
                          break;
                        }
                    // determine the starting point of the error bar
                    final int xBeginPos = point.x;
                    final int yBeginPos = point.y;

                    //  draw the error bars.  the cases break down like this:
                    //  yaxis = range axis && displayNegErrBar  --> point.y + errorAmount
                    //  yaxis = range axis && displayPosErrBar  --> point.y - errorAmount

                    // render error bars along the Y axis
                    if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
                        {
                        // render a positive error bar, if this is required
                        if (displayPositiveErrorBar)
                            {
                            //  establish negative y-axis pixel for the top of the error bar
                            final int ypixPos = yBeginPos - errorAmount;

                            //  draw error bar positive component
                            g2.drawLine(xBeginPos, yBeginPos, xBeginPos, ypixPos);           //  draw the vertical part of the error bar
                            g2.drawLine(xBeginPos - capDistance, ypixPos, xBeginPos + capDistance, ypixPos);           //  draw the top error cap line segment
                            }

                        // render a negative error bar, if this is required
                        if (displayNegativeErrorBar)
                            {
                            //  establish negative y-axis pixel for the bottom of the error bar
                            final int ypixNegEnd = yBeginPos + errorAmount;

                            //  draw error bar negative component
                            g2.drawLine(xBeginPos, yBeginPos, xBeginPos, ypixNegEnd);       //  draw the vertical part of the error bar
                            g2.drawLine(xBeginPos - capDistance, ypixNegEnd, xBeginPos + capDistance, ypixNegEnd);       //  draw the bottom error cap line segment
                            }
                        }

                    // render error bars along the x axis
                    else
                        {
                        // render a positive error bar, if this is required
                        if (displayPositiveErrorBar)
                            {
                            //  calculate the start and end positions of the...
                            final int xpixPos = xBeginPos + errorAmount;

                            //  draw error bar positive component:  establish horizontal bounding box for positive component of the error bar
                            g2.drawLine(xBeginPos, yBeginPos, xpixPos, yBeginPos);
                            g2.drawLine(xpixPos, yBeginPos - capDistance, xpixPos, yBeginPos + capDistance);
                            }

                        // render a negative error bar, if this is required
                        if (displayNegativeErrorBar)
                            {
                            //  calculate the start and end positions of the...
                            final int xpixNegEnd = xBeginPos - errorAmount;

                            //  draw error bar negative component: establish horizontal bounding box for negative component of the error bar
                            g2.drawLine(xpixNegEnd, yBeginPos, xBeginPos, yBeginPos);
                            g2.drawLine(xpixNegEnd, yBeginPos - capDistance, xpixNegEnd, yBeginPos + capDistance);
                            }
                        }
                    }
                }
            }
        }

    /**
     * simple method to render numeric value beside's each data point's position
     * @param g2
     * @param aChartBounds
     */
    final void renderChartValues(Graphics2D g2, Rectangle aChartBounds)
        {
        // values are rendered with the default value font; the values are positioned relative to the chart's points

        if (m_Chart.isShowingValues())
            {
            // use the default font size and color for values display
            final Font currFont = FONT_11;
            g2.setFont(currFont);

            final IChartModel model = m_Chart.getChartModel();
            final float[][] dataSet = model.get2DData();
            final int numSeries = model.getMaxYCount();

            if (m_Chart.isShowingOnlyMinMaxValues())
                {
                // for all data series...
                for (int i = 0; i < numSeries; i++)
                    {
                    final int numPoints = dataSet[i].length;

                    // get the max and min values for each data series
                    final float minValue = model.getMinValue(i);
                    final float maxValue = model.getMaxValue(i);

                    // NOTE: if multiple data points contain the same min or max values, the first occurance is marked

                    // check and mark each data point's value that has same min value
                    for (int j = 0; j < numPoints; j++)
                        {
                        // The <= and >= comparisons with break mark only the first point that
                        // reaches the minimum or maximum. A value of NaN never matches either
                        // comparison.
                        if (dataSet[i][j] <= minValue)
                            {
                            _renderOneChartValue(g2, j, i, currFont);
                            break;
                            }
                        }
                    // check and mark each data point's value that has same max value
                    for (int k = 0; k < numPoints; k++)
                        {
                        if (dataSet[i][k] >= maxValue)
                            {
                            _renderOneChartValue(g2, k, i, currFont);
                            break;
                            }
                        }
                    }
                }

            //  mark all datapoints with their values
            else
                {
                // for all data series...
                for (int i = 0; i < numSeries; i++)
                    {
                    final int numPoints = dataSet[i].length;

                    // for each data point of the current data series...
                    for (int j = 0; j < numPoints; j++)
                        {
                        _renderOneChartValue(g2, j, i, currFont);
                        }
                    }
                }
            }

        }

    /**
     *  render the numeric value based on charts model of data for the corresponding series/index (used by all methods that render values)
     * @param g2
     * @param aDataPointIndex
     * @param aRangeSeriesIndex
     * @param aChartsFont
     */
    private void _renderOneChartValue(Graphics2D g2, int aDataPointIndex, int aRangeSeriesIndex, Font aChartsFont)
        {
        /*--------------------------------------------------------------------------------------------------*
        |  this method or any of its dependencies should be extended if the algorithm for determining the   |
        |  next position to place a value should change.                                                    |
        *---------------------------------------------------------------------------------------------------*/
        //  local vars and constants
        final int labelPixelSpacing = 2;
        final int axisPixelSpacing = 4;
        final Point point = new Point();
        final IChartModel chartModel = m_Chart.getChartModel();
        final float[][] dataSet = chartModel.get2DData();
        // The metrics come from the graphics' current font, which renderChartValues sets to
        // FONT_11 before calling here.
        final FontMetrics fontMetrics = g2.getFontMetrics();
        final int fontDescent = fontMetrics.getDescent();
        final int fontSize = aChartsFont.getSize();

        //  whether the value goes above (vertical chart) or to the right (horizontal chart) of the point
        final boolean orientRight = m_Chart.isShowingValuesAboveDataPoint();
        calculateDataPixelPosition(point, aDataPointIndex, aRangeSeriesIndex);

        //  determine the string to use to label the data point
        final String labelString = m_ValueFormatter.format(dataSet[aRangeSeriesIndex][aDataPointIndex]);

        //  determine the width of the label string
        final int gWidth = (int)fontMetrics.getStringBounds(labelString, g2).getWidth();

        int x, y;
        //  orientation/point placement will be dependant on whether the chart itself is vertical or horizontal
        if (m_Chart.getOrientation() == ChartOrientation.CHART_ORIENTATION_VERTICAL)
            {
            x = point.x - (gWidth / 2);
            //  the string above the data point
            if (orientRight)
                {
                // Above the point, the descent and spacing are subtracted so the glyphs sit clear
                // of the symbol. Below it, a full font size is added so the top of the text clears
                // the point.
                y = point.y - fontDescent - labelPixelSpacing;
                }
            //  the string below the data point
            else
                {
                y = point.y + fontSize + labelPixelSpacing;
                }
            }
        //  horizontal chart orientation
        else
            {
            //  the string being to the right of the data point
            if (orientRight)
                {
                x = point.x + axisPixelSpacing;
                }
            //  the string being to the left of the data point
            else
                {
                x = point.x - gWidth - axisPixelSpacing;
                }
            y = point.y + fontDescent;
            }

        //  draw the string
        g2.setColor(Color.black);
        g2.drawString(labelString, x, y);
        }

    /**
     * utility routine intended to isolate the respnsibility of calculating what points along a range axis should be labeled
     *
     * @param aMaxRange
     * @param aNPoints
     * @return
     */
    protected final float[] calculateRangeGridlineSpacing(int aMaxRange, int aNPoints)
        {
        //  an axis needs at least two marks (the origin and the maximum) to define its scale
        if (aNPoints < 2)
            {
            // A count below two is raised to two, so the result always includes 0 and aMaxRange.
            // This keeps the division below away from zero.
            aNPoints = 2;
            }

        //  the data structure used to store the evenly spaced values along the axis, starting at the origin
        float[] tickValues = new float[aNPoints];
        // For example, a maximum range of 100 and 5 points give an increment of 25, producing
        // values 0, 25, 50, 75 and 100.
        float increment = (float)aMaxRange / (aNPoints - 1);
        for (int i = 0; i < aNPoints; i++)
            {
            tickValues[i] = i * increment;
            }

        //  return the array, which is now populated from [0, aNPoints-1]
        return tickValues;

        }

    /** (assumes that the string value representing the range value we want to render can be rendered as a String
     * @param aLabeledPoints
     * @return
     */
    final String[] generateLabelsFromValues(float[] aLabeledPoints)
        {
        String[] labels = null;

        if (aLabeledPoints != null)
            {
            int labelCount = aLabeledPoints.length;

            //  allocate space for the labels
            labels = new String[labelCount];
            for (int i = 0; i < labelCount; i++)
                {
                labels[i] = m_LabelFormatter.format(aLabeledPoints[i]);
                }
            }

        return (labels);

        }

    /**
     * draw text string explaining that no data was available to be rendered.  string is rendered in red
     *
     * @param aChartRef
     * @param g2
     */
    public final void renderNoDataMessage(IChart aChartRef, Graphics2D g2)
        {
        {

        final String mesg = "No Data";

        g2.setFont(FONT_14_BOLD);
        Rectangle2D rect2d = g2.getFontMetrics().getStringBounds(mesg,g2);
        final int canvasWidth = aChartRef.getWidth();
        final int canvasHeight = aChartRef.getHeight();
        final int xtoCenter = canvasWidth/2;
        final int ytoCenter = canvasHeight/2;
        final int startX = (int) (xtoCenter - rect2d.getWidth() / 2);
        // Subtracting half the height from the centre puts the baseline above the middle, so the
        // text sits somewhat high of true centre.
        final int startY = (int) (ytoCenter - rect2d.getHeight() / 2);

        // draw the rendering string...base offset a bit to show the boldness of the font
        g2.setColor(Color.black);
        // The black copy offset by one pixel is drawn first as a shadow. The coloured text drawn
        // next lands on top of it.
        g2.drawString(mesg, startX+1, startY+1);
        g2.setColor(new Color(255, 80, 110));
        g2.drawString(mesg, startX, startY);
        }

    }

    /**
     *  implements outer method that renders domain and range axis labels
     * @param a_g2
     * @param aChartBounds
     * @param axisString
     * @param drawAxisVertically
     */
    private void _renderAxisLabel(Graphics2D a_g2, Rectangle aChartBounds, String axisString, boolean drawAxisVertically)
        {
        //  allow a charts axis strings to determine whether they will be rendered
        if (m_Chart.isShowingDomainAxisLabel() || m_Chart.isShowingRangeAxisLabel())
            {
            //  set the graphics context's color
            a_g2.setColor(m_Chart.getTextColor());

            //  get the charts axis label font
            final Font labelFont = m_Chart.getAxisLabelFont();
            a_g2.setFont(labelFont);

            //     get font metric - interested in the descent and the string's width
            final FontMetrics fm = a_g2.getFontMetrics();
            final int descent = fm.getDescent();
            final int labelMargin = 11;
            final int labelHeight = labelFont.getSize();
            final int width = (int)fm.getStringBounds(axisString, a_g2).getWidth();

            //  if domain axis label isn't being drawing vertically, it is being rendered horizontally
            if (drawAxisVertically)
                {
                //  get the chart's vertical center along the domain axis
                int x = labelMargin + labelHeight;

                // Once rotated by -90 degrees around (x, y), this y becomes the text's centre
                // point along the vertical extent of the graphing area.
                int y = (int)aChartBounds.getCenterY();


                //  save the charts amount transform and "rotate" +-
                final AffineTransform savedTransform = a_g2.getTransform();
                final AffineTransform aRotation = new AffineTransform(savedTransform);
                final double rotateAngle = -Math.PI / 2.0;
                aRotation.rotate(rotateAngle, x, y);
                // The rotation is built on the saved transform, so any existing scale or
                // translation on the graphics still applies while the label is drawn. It is
                // restored afterwards.
                a_g2.setTransform(aRotation);

                //  shift the start position back by half the string's width
                final int decrement = width / 2;
                x = x - decrement;

                //  now that any required rotation has been applied to the graphics context, draw the string
                a_g2.drawString(axisString, x, y);

                a_g2.setTransform(savedTransform);

                }
            //  horizontal labels must be aligned along the domain axis and must not rotate
            else
                {
                final int originalX = aChartBounds.x + (aChartBounds.width - width) / 2;

                // The axis label's baseline sits below the domain labels' baseline. Both positions
                // build on _getDomainLabelsYPos, so they move together.
                final int originalY = _getDomainAxisLabelYPos(a_g2, aChartBounds) - descent;

                // draw the label at the center bottom of the x-axis
                a_g2.drawString(axisString, originalX, originalY);

                }

            }

        }

    /**
     * manages domain labels based on y position and type of labels displayed along the domain axis...ALL CHART METHODS SHOULD CALL THIS METHOD
     * TO DETERMINE THE ACTUAL Y POSITION OF DOMAIN LABELS CAUSE SO MANY METHODS DISPLAY Y POSITION!!!!
     *
     * @param g2
     * @param aChartGraphingArea
     * @return
     */
    private int _getDomainLabelsYPos(Graphics2D g2, Rectangle aChartGraphingArea)
        {
        //  the domain labels will be located beneath the chart
        int retYPos = (int)aChartGraphingArea.getMaxY();

        //  if showing domain tick marks, leave room for them below the chart's bounds
        if (m_Chart.isShowingDomainTickMarks())
            {
            // This spacing must match what calculateDomainLabelAreaHeight reserves, or the labels
            // fall outside the space calculateChartSize left for them.
            retYPos += CHART_DOMAIN_TICK_SPACING;
            }

        //  if showing domain labels, leave room for them below the tick marks
        if (m_Chart.isShowingDomainLabels())
            {
            retYPos += SPACE_ABOVE_X_AXIS_LABELS + m_Chart.getLabelFont().getSize();
            }

        return (retYPos);
        }

    /**
     * manages y position of domain axis, using helper method to determine position of tick marks/labels
     * @param g2
     * @param aChartGraphingArea
     * @return
     */
    private int _getDomainAxisLabelYPos(Graphics2D g2, Rectangle aChartGraphingArea)
        {
        //  now continue rendering and calculating amount of space needed from the axis...
        int retYPos  = _getDomainLabelsYPos(g2, aChartGraphingArea);

        //  adjust y position for the axis label...based on what rendering items exist
        if (m_Chart.isShowingDomainAxisLabel())
            {
            retYPos += SPACE_ABOVE_X_AXIS_LABELS + m_Chart.getAxisLabelFont().getSize();
            }

        return (retYPos);
        }

    public void setUsingRangeAutoScaling(boolean aRangeIsAutoscaled)
        {
        m_IsUsingRangeAutoScaling = aRangeIsAutoscaled;
        }

    public boolean isUsingRangeAutoScaling()
        {
        return m_IsUsingRangeAutoScaling;
        }

    public void setRangeMaximumValue(float aRangeMaxValue)
        {
        m_RangeMaximumValue = aRangeMaxValue;
        }

    public float getRangeMaximumValue()
        {
        return m_RangeMaximumValue;
        }
    }
