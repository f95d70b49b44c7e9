package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.HwafEvent;

import java.util.EventListener;

/**
 * This interface is implemented by classes interested in HWAF settings.
 *
 */
public interface HwafListener extends EventListener {

    /**
     * Notify listeners that HWAF has changed.
     * 
     * @param e
     */
    public void hwafChanged(HwafEvent e);
    
    /**
     * Notify listeners that the Hwaf offset state has enabled.
     * 
     * @param e
     */
    public void hwafOffsetEnabled(HwafEvent e);
}//end HwafListener
