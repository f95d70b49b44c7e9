package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.ImageStackConfigEvent;

import java.util.EventListener;

/**
 * <b>ImageStackConfigListener</b>
 * <p>Interface for receiving events when a change is made to the image stack configuration.</p>
 * 
 *
 */
public interface ImageStackConfigListener extends EventListener {

    /**
     * Notify listeners that the image stack configuration has changed.
     * 
     * @param e <code>ImageStackConfigEvent</code>
     */
    public void imageStackConfigChanged(ImageStackConfigEvent e);

}
