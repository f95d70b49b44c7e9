/*
 * Gathers the application-wide limits, the local automation socket endpoint, image and focus
 * bounds, enums for network save, delete and door states, the highlight colour for edited values
 * and the two auto-scale strategy keys.
 */
package com.api.applications.boxer.config;

import java.awt.Color;

public interface BoxerConfigConstants
{
	public static final int MAX_NUMBER_OF_CHANNELS = 15;
	
	/**
	 * Integer.MAX_VALUE leaves time points bounded only by the int range.
	 */
	public static final int MAX_NUMBER_OF_TIME_POINTS = Integer.MAX_VALUE;
	
	public static final int MAX_VALUE_OF_CELL_COUNTING_AREA = 1000000;
	
	public static final int MAX_VALUE_OF_CELL_COUNTING_ACQUIRED = 9999999;
	
	public static final int MAX_NUMBER_OF_DECONVOLUTION_CYCLES = 20;
	
	public static final String AUTOMATION_SERVER_SOCKET_HOST_NAME = "localhost";
	public static final int AUTOMATION_SERVER_SOCKET_PORT = 9999;
	
	public static final int SOFT_AUTO_FOCUS_DEFAULT_RANGE = 50;

    public static final int MAX_ALLOWED_IMAGE_WIDTH = 2560;
    public static final int MAX_ALLOWED_IMAGE_HEIGHT = 2160;

    public enum SaveToNetworkDisplayBehavior
    {
        DEFAULT,
        LOAD_IMAGE_STACK,
        LOAD_IMAGE_STACK_IF_NOT_ROBOTICS
    }
    
    public enum SaveToNetworkDeletePolicy
    {
        DELETE_ON_COPY,
        DELETE_ON_PLATE_COMPLETION
    }
    
    // door state
	public enum DoorState
	{
		DOOR_OPEN_UNLOCKED,
		DOOR_CLOSED_UNLOCKED,
		DOOR_CLOSED_LOCKED
	}
	
	public static final Color CHANGED_COLOR = new Color(255, 255, 225);
	
	// scale strategy
	public static final String AUTO_SCALE_MAXMAX_STRATEGY = "maxofmax";
	public static final String AUTO_SCALE_AVGMAX_STRATEGY = "avgofmax";
	
	/**
	 * As an interface field this is implicitly static and final, so it stays false at runtime.
	 */
	public boolean s_CR1350 = false;
}
