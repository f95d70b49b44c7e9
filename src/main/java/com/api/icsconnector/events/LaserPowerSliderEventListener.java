/*
 * Callback interface whose single method receives a LaserPowerSliderEvent from whichever object
 * notifies it.
 */
package com.api.icsconnector.events;

public interface LaserPowerSliderEventListener 
    {
    public void laserPowerSliderEventReceived(LaserPowerSliderEvent evt);
    }
