package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.Link3DEvent;

import java.util.EventListener;

/**
 * Notify listeners that a change has occurred to 3D Linking
 *
 */
public interface Link3DListener extends EventListener {

    /**
     * Called when 3D linking changes; the event describes the new linking state.
     */
    public void link3DChanged(Link3DEvent e);
    
}//end Link3DListener
