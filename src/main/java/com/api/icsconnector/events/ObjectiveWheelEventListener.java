/*
 * Callback interface whose single method receives an ObjectiveWheelEvent from whichever object
 * notifies it.
 */
package com.api.icsconnector.events;

public interface ObjectiveWheelEventListener 
    {
    public void objectiveWheelStatusChanged(ObjectiveWheelEvent evt);
    }
