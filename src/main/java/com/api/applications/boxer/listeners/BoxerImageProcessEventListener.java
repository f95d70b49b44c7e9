package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.BoxerImageProcessEvent;

/**
 * Does not extend EventListener, so EventListenerList-style lookups by that type will not find it.
 */
public interface BoxerImageProcessEventListener {

	/**
	 * Will be called by the BoxerImageProcess when a processing task is complete.
	 * 
	 * @param e
	 */
	public void boxerImageProcessed(BoxerImageProcessEvent e);
	
} // end - BoxerImageProcessEventListener
