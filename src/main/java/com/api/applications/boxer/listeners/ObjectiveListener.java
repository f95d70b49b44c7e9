package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.ObjectiveEvent;

import java.util.EventListener;

/**
 * Used to notify listeners of changes to the current objective.
 * 
 *
 */
public interface ObjectiveListener extends EventListener {

    /**
     * Notify listeners that the current objective has changed.
     * @param objectiveChangeEvent
     */
    public void objectiveChange(ObjectiveEvent objectiveChangeEvent);

} //end ObjectiveListener
