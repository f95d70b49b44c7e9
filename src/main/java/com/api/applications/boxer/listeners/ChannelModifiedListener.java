package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.ChannelModifiedEvent;

import java.util.EventListener;

/**
 * <b>ChannelModifiedListener</b>
 * <p>Interface used to receive notification when a channel is added or removed from the current channel.</p> 
 * 
 */
public interface ChannelModifiedListener extends EventListener {

	/**
	 * Called when a channel is added to or removed from the current channel.
	 */
	public void channelModified(ChannelModifiedEvent e);
	
} //end ChannelModifiedListener
