package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.ZEvent;

import java.util.EventListener;

/**
 * <b>ZListener</b>
 * <p>Interface used by classes that are interested in changes related to z.</p>
 * 
 */
public interface ZListener extends EventListener {

	/**
	 * Called when z changes; the event carries the new z information.
	 */
	public void zChange(ZEvent zChangeEvent);
	
} //end ZListener
