package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.CurrentChannelEvent;

import java.util.EventListener;

/**
 * <b>CurrentChannelListener</b>
 * <p>Interface used by classes that are interested in changes related to a current channel.</p>
 * 
 */
public interface CurrentChannelListener extends EventListener {

	/**
	 * Called when the current channel changes; the event holds the new current channel state.
	 */
	public void currentChannelChange(CurrentChannelEvent currentChannelEvent);
	
} //end CurrentChannelListener
