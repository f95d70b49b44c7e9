package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.CurrentProtocolEvent;

import java.util.EventListener;

/**
 * This interface is implemented by classes that are interested in changes
 * related to the current protocol.
 *
 */
public interface CurrentProtocolListener extends EventListener {

	/**
	 * Notify listeners of a protocol change.
	 * @param e
	 */
	public void protocolChange(CurrentProtocolEvent e);
	
} //end CurrentProtocolListener
