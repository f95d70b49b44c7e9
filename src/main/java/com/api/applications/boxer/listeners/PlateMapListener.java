package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.PlateMapEvent;

import java.util.EventListener;

/**
 * <p>Interface to listen for a change of plate map
 * 
 *
 */
public interface PlateMapListener extends EventListener {

    /**
     * Called when the plate map changes; the event carries the new map.
     */
    public void plateMapChanged(PlateMapEvent plateMapEvent);

}//end PlateMapListener
