package com.api.framework.charting.types.linechart;

import com.api.framework.charting.ChartEvent;
import com.api.framework.charting.IChart;
import com.api.framework.charting.model.IChartModel;
import com.api.framework.charting.types.AbstractChart;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * AbstractLineChart is the base class for LineChart types. Line Charts
 * show data as a series of symbols connected by lines.
 */
public abstract class AbstractLineChart extends AbstractChart implements ILineChart {
    /** Flag indicating if data point symbols will be drawn at each data point. */
    private boolean m_DrawSymbols;
    
    /** Flag indicating if distinct symbol types will be drawn for each series. */
    private boolean m_UseSeriesSpecificSymbol;
    
    /** Flag indicating if distinct line styles will be drawn for each series. */
    private boolean m_UseSeriesSpecificLineStyle;
    
    /** The size of the chart symbols. */
    private int m_SymbolSize;
    
    /** The symbol shape. */
    private ChartSymbolType m_Symbol;
        
    /** The line style. */
    private LineStrokeStyle m_LineStyle;
    
    /** The line thickness. */
    private int m_LineThickness;
    
    /** The line shape. */
    private Stroke m_LineStroke;
    
    /** User-definable line styles for each series in the model. */
    private LineStrokeStyle[] m_UserDefinedLineStyle;
    
    /**
     * Constructs an AbstractLineChart with no model. Note that 
     * without a model, the chart will not render correctly. 
     * The default chart model should be set using the 
     * <code>setChartModel</code> method.
     *
     * @see AbstractLineChart#AbstractLineChart(IChartModel)
     */
    public AbstractLineChart() {
        // Runs after the superclass constructor, so defaults set here win over anything the
        // superclass set, but a subclass _init runs later still and can override them.
        _init();
    }
    
    /**
     * Constructs an AbstractLineChart using the given chart model.
     *
     * @param model the default chart model
     * @see AbstractLineChart#AbstractLineChart()
     */
    public AbstractLineChart(IChartModel model) {
        super(model);
        _init();
    }
    
    /**
     * Constructs an AbstractLineChart using the given chart and binds
     * all of the chart listeners to the newly created chart object.
     *
     * @param chart the chart to replace with this AbstractLineChart 
     */
    public AbstractLineChart(IChart chart) {
        super(chart);
        _init();
    }
    
    /**
     * Common initialization code used by all constructors.
     */
    private void _init() {
        // Only symbols, size, style and thickness get defaults; the series-specific flags start
        // false and m_Symbol starts null until a subclass sets them.
        m_DrawSymbols          = true;
        m_SymbolSize           = 7;
        m_LineStyle            = LineStrokeStyle.LINE_STYLE_SOLID;
        m_LineThickness        = 2;
        
        // Must come after m_LineStyle and m_LineThickness are assigned, because the switch on a
        // null style would throw and the stroke depends on both values.
        m_LineStroke = _calculateLineStroke(m_LineStyle);
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public boolean isDrawingSymbols() {
        return m_DrawSymbols;
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public void setDrawingSymbols(boolean drawSymbols) {
        boolean oldDrawSymbols = m_DrawSymbols;
        
        m_DrawSymbols = drawSymbols;
        
        // Events fire only on an actual change, so setting the same value twice notifies listeners
        // once.
        if (m_DrawSymbols != oldDrawSymbols) {
            generateEvent(new LineChartEvent(this, ChartEvent.CHART_LINE_CHART_PROPERTY_CHANGED, LineChartEvent.LINECHART_SHOWING_SYMBOLS_CHANGED_EVENT));
        }
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public int getSymbolSize() {
        return m_SymbolSize;
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public void setSymbolSize(int symbolSize) {
        int oldSymbolSize = m_SymbolSize;
        
        m_SymbolSize = symbolSize;
        
        if (m_SymbolSize != oldSymbolSize) {
            generateEvent(new LineChartEvent(this, ChartEvent.CHART_LINE_CHART_PROPERTY_CHANGED, LineChartEvent.LINECHART_SYMBOL_SIZE_CHANGED_EVENT));
        }        
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public boolean isShowingSeriesSpecificSymbols() {
        return m_UseSeriesSpecificSymbol;
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public void setShowingSeriesSpecificSymbols(boolean useSeriesSpecificSymbol) {
        boolean oldUseSeriesSpecificSymbol = m_UseSeriesSpecificSymbol;
        
        m_UseSeriesSpecificSymbol = useSeriesSpecificSymbol;
        
        if (m_UseSeriesSpecificSymbol != oldUseSeriesSpecificSymbol) {
            generateEvent(new LineChartEvent(this, ChartEvent.CHART_LINE_CHART_PROPERTY_CHANGED, LineChartEvent.LINECHART_SHOWING_SERIES_SPECIFIC_SYMBOLS_CHANGED_EVENT));
        }
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public ChartSymbolType getSymbol() {
        return m_Symbol;
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public void setSymbol(ChartSymbolType symbol) {
        ChartSymbolType oldSymbol = m_Symbol;
        
        m_Symbol = symbol;
        
        // Compared by reference, which is enough for enum constants; passing null is accepted and
        // clears the symbol.
        if (m_Symbol != oldSymbol) {
            generateEvent(new LineChartEvent(this, ChartEvent.CHART_LINE_CHART_PROPERTY_CHANGED, LineChartEvent.LINECHART_SYMBOL_CHANGED_EVENT));
        }
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public LineStrokeStyle getLineStyle() {
        return m_LineStyle;
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public void setLineStyle(LineStrokeStyle lineStyle) {
        LineStrokeStyle oldLineStyle = m_LineStyle;
        
        m_LineStyle = lineStyle;
        
        if (m_LineStyle != oldLineStyle) {
            // The stroke is rebuilt before the event fires so listeners that repaint already see
            // the new stroke.
            m_LineStroke = _calculateLineStroke(m_LineStyle);
            generateEvent(new LineChartEvent(this, ChartEvent.CHART_LINE_CHART_PROPERTY_CHANGED, LineChartEvent.LINECHART_LINE_STYLE_CHANGED_EVENT));
        }
    }

    /*
     * Documentation copied from ILineChart
     */
    public LineStrokeStyle getSeriesLineStyle(int seriesIndex) {
        Object o;
        LineStrokeStyle style = null;
        // Falls back to the cycled default when the array is absent, too short, or has a null slot
        // for this series. A negative index skips the array check and reaches the modulo below.
        if ((m_UserDefinedLineStyle != null) && (m_UserDefinedLineStyle.length > seriesIndex) && (m_UserDefinedLineStyle[seriesIndex] != null)) {
            style = m_UserDefinedLineStyle[seriesIndex];
        }
        else {
            // default behavior if there is no user-defined line style.
            
            int styleIndex = seriesIndex % LineStrokeStyle.values().length;
            
            // Cycles through the enum in declaration order, so with three styles series 0, 3, 6
            // share the first style. A negative seriesIndex gives a negative remainder and throws
            // ArrayIndexOutOfBoundsException.
            style = LineStrokeStyle.values()[styleIndex];
        }
        
        return style;
    }

    /*
     * Documentation copied from ILineChart
     */
    public boolean isUsingSeriesSpecificLineStyle() {
        return m_UseSeriesSpecificLineStyle;
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public void setUsingSeriesSpecificLineStyle(boolean useSeriesSpecificLineStyle) {
        boolean oldUseSeriesSpecificLineStyle = m_UseSeriesSpecificLineStyle;
        
        m_UseSeriesSpecificLineStyle = useSeriesSpecificLineStyle;
        
        if (m_UseSeriesSpecificLineStyle != oldUseSeriesSpecificLineStyle) {
            generateEvent(new LineChartEvent(this, ChartEvent.CHART_LINE_CHART_PROPERTY_CHANGED, LineChartEvent.LINECHART_SHOWING_SERIES_SPECIFIC_LINE_STYLES_CHANGED_EVENT));
        }
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public int getLineThickness() {
        return m_LineThickness;
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public void setLineThickness(int lineThickness) {
        int oldLineThickness = m_LineThickness;
        
        m_LineThickness = lineThickness;
        
        if (m_LineThickness != oldLineThickness) {
            // Thickness feeds both the stroke width and the dotted gap, so every style's stroke is
            // rebuilt.
            m_LineStroke = _calculateLineStroke(m_LineStyle);
            generateEvent(new LineChartEvent(this, ChartEvent.CHART_LINE_CHART_PROPERTY_CHANGED, LineChartEvent.LINECHART_LINE_THICKNESS_CHANGED_EVENT));
        }
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public Stroke getLineStroke() {
        return m_LineStroke;
    }
    
    /*
     * Documentation copied from ILineChart
     */
    public Stroke getSeriesLineStroke(int seriesIndex) {
        return _calculateLineStroke(getSeriesLineStyle(seriesIndex));
    }
    
    /**
     * Calculates the line stroke for the given line style and the line
     * thickness. The internal line stroke must be set from this any time the line
     * style or thickness changes, otherwise the chart will not render properly.
     */
    private Stroke _calculateLineStroke(LineStrokeStyle lineStyle) {
        // Throws NullPointerException if lineStyle is null, which setLineStyle(null) allows. A
        // style not listed here gives the previous stroke.
        Stroke lineStroke = m_LineStroke;
        switch(lineStyle) {
        case LINE_STYLE_SOLID:
                lineStroke = new BasicStroke(m_LineThickness);
                break;
        case LINE_STYLE_DASHED: {
                // A single dash length is used for both on and off segments: 10 pixels drawn, 10
                // pixels skipped.
                float[] fs = {10.0f};
                lineStroke = new BasicStroke(m_LineThickness, BasicStroke.CAP_SQUARE, 
                                                BasicStroke.JOIN_MITER, 10.0f, fs, 0.0f);
                break;
            }
        case LINE_STYLE_DOTTED: {
            // A 1-pixel dash with round caps draws as a dot; the gap grows with thickness, so
            // thickness 2 gives a 4-pixel gap and dots stay apart as lines widen.
            float[] fs = {1.0f, (m_LineThickness * 2)};
            lineStroke = new BasicStroke(m_LineThickness, BasicStroke.CAP_ROUND,
                                                BasicStroke.JOIN_MITER, 10.0f, fs, 0.0f);
            break;
            }
        }
        return lineStroke;
    }
}
