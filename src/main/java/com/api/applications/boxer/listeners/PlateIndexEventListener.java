/*
 * Single-method callback contract through which implementers receive each generated
 * PlateIndexEvent notification.
 */
package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.PlateIndexEvent;

/**
 * <b>PlateIndexEventListener</b>
 *
 */

public interface PlateIndexEventListener {
	
	public void plateIndexEventGenerated(PlateIndexEvent plateIndexEvent);
	
}//end PlateIndexEventListener
