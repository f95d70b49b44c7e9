package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.ZStepEvent;

import java.util.EventListener;

/**
 * <b>ZStepListener</b>
 * <p>Interface used by classes that are interested in changes related to zstep.</p>
 * 
 */
public interface ZStepListener extends EventListener {

	/**
	 * Called when the z step changes; the event carries the new step.
	 */
	public void zstepChange(ZStepEvent zstepEvent);
	
} //end ZStepListener
