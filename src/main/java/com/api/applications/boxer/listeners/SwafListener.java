package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.SwafEvent;

import java.util.EventListener;

/**
 * This interface is implemented by classes interested in SWAF settings.
 *
 */
public interface SwafListener extends EventListener {

    /**
     * Notify listeners that SWAF has changed.
     * 
     * @param e
     */
    public void swafChanged(SwafEvent e);

}//end SwafListener
