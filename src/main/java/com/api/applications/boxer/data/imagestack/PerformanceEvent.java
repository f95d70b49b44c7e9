/*
 * A timestamped event of a named type with string data; writeFile collects a stack's events into
 * its performance times element.
 */
package com.api.applications.boxer.data.imagestack;

import java.util.Map;

public class PerformanceEvent {
    /**
     * Type names usable as m_Type.
     */
    public static final String PLATE_SCAN_STARTED_EVENT = "PLATE_SCAN_STARTED";
    public static final String PLATE_SCAN_FINISHED_EVENT = "PLATE_SCAN_FINISHED";
    public static final String PLATE_SCAN_TIME_SERIES_T0 = "PLATE_SCAN_TIME_SERIES_T0";
    
    public static final String LH_DISPENSE_START_EVENT = "LH_DISPENSE_START";
    public static final String LH_DISPENSE_END_EVENT = "LH_DISPENSE_END";
    
    public String m_Type;
    
    public long m_Time;
    
    public Map<String, String> m_Data;
    
    public PerformanceEvent(String type, long time, Map<String, String> data) {
        m_Type = type;
        m_Time = time;
        m_Data = data;
    }
    
}
