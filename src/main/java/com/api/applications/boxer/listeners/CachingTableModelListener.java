package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.CachingTableModelChangeEvent;

/**
 * <p>The interface used to create listeners that can interrupt normal model change processing.
 *
 */
public interface CachingTableModelListener {

    /**
     * Called for each model change; implementations may interrupt normal change processing.
     */
    public void cachingTableModelChanged(CachingTableModelChangeEvent event);
    
}//end listener
