/*
 * Single-method callback contract through which implementers receive generated PlateViewEvent
 * notifications.
 */
package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.PlateViewEvent;

public interface PlateViewEventListener {
	
	public void plateViewEventGenerated(PlateViewEvent plateViewEvent);
	
}//end PlateViewEventListener
