/*
 * Describes a time-lapse schedule: whether it is enabled, whether to incubate between time points,
 * all time points and the active subset, and the current scan mode name.
 */
package com.api.scripting;

import java.util.List;

public interface IJyTimeSchedule {
    // ********************************************************************************
    // Time Schedule definition
    // ********************************************************************************
	
    public static String[] TIME_SERIES_SCAN_MODES = {
    	"Spit and stare", 
    	"Look walk look", 
    	"As fast as possible",
    	"Burst mode"
    };

    boolean isEnabled();
	
	boolean isIncubateBetweenTimePoints();

	List<IJyTimePoint> getActiveTimePoints();
	
	List<IJyTimePoint> getTimePoints();

	String getModeName();
	
    void print(int indent);
}
