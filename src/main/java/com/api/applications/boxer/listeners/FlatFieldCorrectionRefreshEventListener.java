package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.FlatFieldCorrectionRefreshEvent;

/**
 * Does not extend EventListener; implementers are told only after a background refresh has
 * completed, not when it starts.
 */
public interface FlatFieldCorrectionRefreshEventListener {

	/**
	 * <p>Will be called after a request to refresh a flat-field correction background image
	 * has been completed.</p>
	 * 
	 * @param e <code>FlatFieldCorrectionRefreshEvent</code>
	 */
	public void flatFieldCorrectionRefreshed(FlatFieldCorrectionRefreshEvent e);
	
} // end - FlatFieldCorrectionRefreshEventListener
