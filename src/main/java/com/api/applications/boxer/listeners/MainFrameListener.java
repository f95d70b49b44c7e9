package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.MainFrameEvent;

import java.util.EventListener;

/**
 * MainFrameListener
 * 
 *
 */
public interface MainFrameListener extends EventListener {

    /**
     * Notify the main frame of a request.
     * @param e
     */
    public void mainFrameRequest(MainFrameEvent e);
    
} //end MainFrameListener
