/*
 * Callback interface whose single method receives a PolychroicWheelEvent from whichever object
 * notifies it.
 */
package com.api.icsconnector.events;

public interface PolychroicWheelEventListener 
    {
    public void polychroicWheelStatusChanged(PolychroicWheelEvent evt);
    }
