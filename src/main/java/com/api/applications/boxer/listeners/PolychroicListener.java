/*
 * Single-method callback contract, typed as a standard EventListener, through which implementers
 * receive PolychroicEvent notifications.
 */
package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.PolychroicEvent;

import java.util.EventListener;

public interface PolychroicListener extends EventListener {

	public void polychroicChange(PolychroicEvent pe);
	
} //end PolychroicListener
