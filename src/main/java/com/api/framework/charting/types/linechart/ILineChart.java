package com.api.framework.charting.types.linechart;

import com.api.framework.charting.IChart;

import java.awt.Stroke;

/**
 * ILineChart is the interface definition for a basic line chart.
 */
public interface ILineChart extends IChart {
    /**
     * Returns <b>true</b> if symbols are drawn at each data point. Returns 
     * <b>false</b> if data points are connected with a line and are not 
     * indicated by symbols.
     *
     * @return <b>true</b> if symbols are drawn at data points; <b>false</b> otherwise.
     */
    public boolean isDrawingSymbols();
    
    /**
     * Specifies if symbols will be drawn at each data point. By passing in 
     * <b>true</b>, symbols will be drawn at each data point.  Pass in <b>false</b>
     * to have the data points connected with lines only and will not be indicated
     * by symbols.
     *
     * @param drawSymbols <b>true</b> to show symbols at data points; <b>false</b> to not show symbols
     */
    public void setDrawingSymbols(boolean drawSymbols);
    
    /**
     * Returns the size of the symbols in pixels.
     * 
     * @return the size of the symbols in pixels.
     */
    public int getSymbolSize();
    
    /**
     * Specifies the size of the symbols in pixels.
     *
     * @param symbolSize the size of the symbols in pixels.
     */
    public void setSymbolSize(int symbolSize);
    
    /**
     * Returns <b>true</b> if the symbol type for a series is based on the series index.
     *
     * @return <b>true</b> if the symbol type for a series is based on the series index.
     */
    public boolean isShowingSeriesSpecificSymbols();
    
    /**
     * Specifies if the symbol type will be determined by the series index.  If <b>true</b>,
     * the symbol type will be determined by a series index.  Pass in <b>false</b> to
     * have the symbol type for all series determined by the <code>setSymbol</code>
     * method.
     *
     * @param useSeriesSpecificSymbol <b>true</b> if the symbol type will be determined by series index; <b>false</b> otherwise
     */
    public void setShowingSeriesSpecificSymbols(boolean useSeriesSpecificSymbol);
    
    /**
     * Returns the symbol to use to indicate each data point. The symbol
     * will only be used if <code>isDrawingSymbols</code> returns <b>true</b>
     * and <code>isShowingSeriesSpecificSymbols</code> returns <b>false</b>.
     *
     * @return the symbol to use to indicate each data point.
     * @see ILineChart#setSymbol(IChart.ChartSymbolType)
     * @see ILineChart#isShowingSeriesSpecificSymbols()
     */
    public ChartSymbolType getSymbol(); 
    
    /**
     * Specifies the symbol to use to indicate each data point. The symbol
     * will only be used if <code>isDrawingSymbols</code> returns <b>true</b>
     * and <code>isShowingSeriesSpecificSymbols</code> returns <b>false</b>.
     *
     * @param symbol the symbol to use to indicate each data point.
     * @see ILineChart#getSymbol()
     * @see ILineChart#isShowingSeriesSpecificSymbols()
     */
    public void setSymbol(ChartSymbolType symbol);
    
    /**
     * Returns the style for the chart lines.
     *
     * @return the style for the chart lines.
     */
    public LineStrokeStyle getLineStyle();   
    
    /**
     * Specifies the style for the chart lines.
     *
     * @param lineStyle the style for the chart lines.
     */
    public void setLineStyle(LineStrokeStyle lineStyle);
    
    /**
     * Returns the style for a series line based on the series index.
     *
     * @param seriesIndex the series index to get the line style for.
     * @return the line style for the given series.
     */
    public LineStrokeStyle getSeriesLineStyle(int seriesIndex);
    
    /**
     * Returns <b>true</b> if the line style for a series is based on the series index.
     *
     * @return <b>true</b> if the line style for a series is based on the series index.
     */
    public boolean isUsingSeriesSpecificLineStyle();
    
    /**
     * Specifies if the line style will be determined by the series index.  If <b>true</b>,
     * the line style will be determined by a series index.  Pass in <b>false</b> to
     * have the line style for all series determined by the <code>setLineStyle</code>
     * method.
     *
     * @param useSeriesSpecificLineStyle <b>true</b> if the line style will be determined by series index; <b>false</b> otherwise
     */
    public void setUsingSeriesSpecificLineStyle(boolean useSeriesSpecificLineStyle);
    
    /**
     * Returns the line thickness for the chart lines.
     *
     * @return the line thickness for the chart lines.
     */
    public int getLineThickness();
    
    /**
     * Specifies the line thickness for the chart lines.
     *
     * @param lineThickness the line thickness for the chart lines.
     */
    public void setLineThickness(int lineThickness);
    
    /** 
     * Returns the <code>Stroke</code> to use when rendering the chart lines.
     *
     * @return the <code>Stroke</code> to use when rendering the chart lines.
     */
    public Stroke getLineStroke();
    
    /** 
     * Returns the <code>Stroke</code> for a series line, from the series line style
     * and the line thickness, without changing the chart's line style.
     *
     * @param seriesIndex the series index to get the stroke for.
     * @return the <code>Stroke</code> for the given series.
     */
    public Stroke getSeriesLineStroke(int seriesIndex);
}
