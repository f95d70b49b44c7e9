package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.PerformancePropertyEvent;

import java.util.EventListener;

/**
 * <b>PerformancePropertyListener</b>
 * <p>Interface used by classes that are interested in changes related to a performance property.</p>
 * 
 */
public interface PerformancePropertyListener extends EventListener {

	/**
	 * Called when a performance property changes; the event identifies the property and its
	 * change.
	 */
	public void performancePropertyChange(PerformancePropertyEvent e);
	
} //end PerformancePropertyListener
