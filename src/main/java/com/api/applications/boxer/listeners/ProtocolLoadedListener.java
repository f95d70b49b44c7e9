package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.ProtocolLoadedEvent;

import java.util.EventListener;

/**
* interface for observers call on protocol loaded
* 
*/
public interface ProtocolLoadedListener extends EventListener
{
    /**
     * capture protocol loaded event
     * 
     * @param p
     */
    public void protocolLoaded(ProtocolLoadedEvent p);
}// end ProtocolLoadedListener
