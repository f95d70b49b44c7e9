/*
 * Events carrying a line-chart sub-ID next to the general ChartEvent type; AbstractLineChart
 * setters fire them with type CHART_LINE_CHART_PROPERTY_CHANGED only when the new value differs
 * from the old.
 */
package com.api.framework.charting.types.linechart;

import com.api.framework.charting.ChartEvent;

/**
 * LineChartEvent is the event class for line chart events.
 */
public class LineChartEvent extends ChartEvent {
    /**
     * Each code names the single property whose setter fired the event, so listeners can tell
     * changes apart under one shared type.
     */
    public static final int LINECHART_SHOWING_SYMBOLS_CHANGED_EVENT                            = 0;
    public static final int LINECHART_SYMBOL_SIZE_CHANGED_EVENT                                = 1;
    public static final int LINECHART_SHOWING_SERIES_SPECIFIC_SYMBOLS_CHANGED_EVENT            = 2;
    public static final int LINECHART_SYMBOL_CHANGED_EVENT                                     = 3;
    public static final int LINECHART_LINE_STYLE_CHANGED_EVENT                                 = 4;
    public static final int LINECHART_LINE_THICKNESS_CHANGED_EVENT                             = 5;
    public static final int LINECHART_SHOWING_SERIES_SPECIFIC_LINE_STYLES_CHANGED_EVENT       = 6;
    
    /**
     * Fixed at construction and read back through getLineChartEventID.
     */
    private final int m_LineChartEventID;
    
    public LineChartEvent(Object source, int type, int lineChartEventID) {
        super(source, type);
        m_LineChartEventID = lineChartEventID;
    }
    
    public int getLineChartEventID() {
        return m_LineChartEventID;
    }
}
