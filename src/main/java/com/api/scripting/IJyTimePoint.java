package com.api.scripting;

import java.util.List;

/**
 * One time point of a schedule; only active ones are imaged.
 */
public interface IJyTimePoint {
    // ********************************************************************************
    // Time point definition
    // ********************************************************************************
	
	// Operation for the liquid handling before starting with imaging in this time point
	String getLiquidHandlingOperation();
	
	// Flag that indicates if this time point is active
	boolean isActive();
	
	// Time from zero point
	long getTime_msec();
	
	// Active channels in this time point
	List<IJyChannel> getActiveChannels();

    /**
     * Indent sets the nesting depth of the printed text.
     */
    void print(int indent);
}
