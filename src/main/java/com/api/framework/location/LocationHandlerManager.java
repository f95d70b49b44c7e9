package com.api.framework.location;

import java.util.Vector;

/**
 * The LocationHandlerManager is a shared singleton which keeps track of all the
 * Location Handlers configured for the application.
 * 
 */
public class LocationHandlerManager
{

    /**
     * Lazily created in getSharedInstance, which is synchronized so that only one instance is ever
     * built.
     */
    private static LocationHandlerManager s_Instance = null;

    private Vector<ILocationHandler> m_LocationHandlers;

    private LocationHandlerManager()
    {
        m_LocationHandlers = new Vector<ILocationHandler>();
    }

    /**
     * Returns the shared LocationHandlerManager instance.
     * 
     * @return LocationHandlerManager
     */
    public synchronized static LocationHandlerManager getSharedInstance()
    {
        if ( LocationHandlerManager.s_Instance == null )
            LocationHandlerManager.s_Instance = new LocationHandlerManager();
        return LocationHandlerManager.s_Instance;
    }

    /**
     * Returns a copy of the shared list of all the Location Handlers currently
     * configured with the system.
     * 
     * @return Vector of ILocationHandler instances.
     */
    public synchronized Vector<ILocationHandler> getLocationHandlers()
    {
        return (Vector<ILocationHandler>) m_LocationHandlers.clone();
    }

    /**
     * Duplicates are not checked; adding the same handler twice stores it twice.
     */
    public synchronized void addLocationHandler( ILocationHandler handler )
    {
        m_LocationHandlers.add( handler );
    }

    /**
     * Removes only the first occurrence and returns whether one was found.
     */
    public synchronized boolean removeLocationHandler( ILocationHandler handler )
    {
        return m_LocationHandlers.remove( handler );
    }

}
