package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.ChannelsEvent;

import java.util.EventListener;

/**
 * <p>Interface for receiving events that occur when a change is made to
 * the list of selected channels.
 * 
 *
 */
public interface ChannelsListener extends EventListener {

    /**
     * Notify listeners that the list of selected channels has been changed.
     * 
     * @param e <code>ChannelsEvent</code>
     */
    public void channelsChange(ChannelsEvent e);
    
} //end ChannelsListener
