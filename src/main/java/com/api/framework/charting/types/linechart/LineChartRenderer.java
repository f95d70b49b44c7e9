package com.api.framework.charting.types.linechart;

import com.api.framework.charting.ChartElement;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.renderers.AbstractChartRenderer;
import com.api.framework.charting.renderers.IChartRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * The <code>LineChartRenderer</code> class is the default chart renderer for line charts.
 */
public class LineChartRenderer extends AbstractChartRenderer {
    /**
     * The overall size of the chart elements. Used to "increase the hit area".
     */
    private static final int CHART_ELEMENT_HIT_SIZE = 10; // 10 pixels
            
    public LineChartRenderer(ILineChart chart) {
        super(chart);
    }
    
    public void renderChart(Graphics2D g) {
        Point                     point            = new Point();
        ILineChart                chart            = (ILineChart) getChart();
        IChartModel               chartModel       = chart.getChartModel();
        float[][]                 values           = chartModel.get2DData();
        int                       maxYCount        = chartModel.getMaxYCount();
        IChartRenderer            chartRenderer    = chart.getChartRenderer();
        Rectangle                 rectangle        = chartRenderer.getChartGraphingArea();
        int                       seriesIndex;
        int                       valueIndex;
        int                       size;
        ChartElement              element;
        IChart.ChartSymbolType    symbol;
        Color                     color;
        int                       lastX            = 0;
        int                       lastY            = 0;
        int                       symbolSize       = chart.getSymbolSize();
        int                       halfSymbolSize   = symbolSize / 2;
        
        // Render the XY axis, gridlines and tracklines.
        chartRenderer.renderChartComponents(g, rectangle);
        
        Stroke originalStroke = g.getStroke();
        
        for (seriesIndex=0; seriesIndex < maxYCount; seriesIndex++) {
            color = chart.getSeriesColor(seriesIndex);
            
            g.setColor(color);
            // Assumes the model has at least maxYCount rows in its 2D data; fewer rows throw
            // ArrayIndexOutOfBoundsException.
            size = values[seriesIndex].length;
            
            // The series stroke is built without changing the chart's own line style.
            g.setStroke(chart.isUsingSeriesSpecificLineStyle() ? chart.getSeriesLineStroke(seriesIndex) : chart.getLineStroke());
            
            // draw the entire series first
            for (valueIndex=0; valueIndex < size; valueIndex++) {
                calculateDataPixelPosition(point, valueIndex, seriesIndex);

                // Index 0 only records a position; each later point draws a segment from the
                // previous one, so a series with one value draws no line.
                if (chart.isShowingChartElements() && (valueIndex != 0)) {
                    g.drawLine(lastX, lastY, point.x, point.y);
                }
                lastX = point.x;
                lastY = point.y;
            }
            
            // draw the symbols AFTER the entire series has been drawn 
            // so that the symbols will be visible
            for (valueIndex=0; valueIndex < size; valueIndex++) {
                // The pixel position is recomputed rather than cached so symbols land at the same
                // points as the line ends.
                calculateDataPixelPosition(point, valueIndex, seriesIndex);

                if (chart.isShowingChartElements() && chart.isDrawingSymbols()) {
                    if (chart.isShowingSeriesSpecificSymbols()) {
                        symbol = chart.getSeriesDataPointSymbol(seriesIndex);
                    }
                    else {
                        // use the chart-wide symbol
                        symbol = chart.getSymbol();
                    }
                    renderSymbol(symbol, symbolSize, chart.getLineThickness(), color, g.getBackground(), g, point.x, point.y);
                }
                // The hit ellipse starts at the symbol's top-left corner but is always 10 pixels
                // wide, so it is centred on the point only when the symbol size is about 10.
                // Elements are added on every render, even when symbols or elements are not shown.
                chart.addChartElement(new ChartElement(new Ellipse2D.Float(point.x - halfSymbolSize, point.y - halfSymbolSize, CHART_ELEMENT_HIT_SIZE, CHART_ELEMENT_HIT_SIZE), 
                              color, valueIndex, seriesIndex, 0, (valueIndex + 1), values[seriesIndex][valueIndex], point.x, point.y));
            }
        }
        
        // Restores the caller's stroke so the analysis tools and legend are not drawn dashed or
        // thick.
        g.setStroke(originalStroke);
        
        // Render all of the analysis tools associated to this chart.
        chartRenderer.renderAnalysisTools(g, rectangle);
        
        // Render chart legend if specified.
        chartRenderer.renderLegend(g, rectangle);
    }
}
