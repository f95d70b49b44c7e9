package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.PixelSizeEvent;

import java.util.EventListener;

/**
 * This interface is implemented by classes that are interested in
 * camera pixel size settings.
 *
 */
public interface PixelSizeListener  extends EventListener{

    /**
     * Called when camera pixel size settings change; the event holds the new pixel size.
     */
    public void pixelSizeChanged(PixelSizeEvent p);

}//end PixelSizeListener
