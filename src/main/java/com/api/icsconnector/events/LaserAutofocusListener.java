/*
 * Callback interface whose single method receives a LaserAutofocusEvent from whichever object
 * notifies it.
 */
package com.api.icsconnector.events;

public interface LaserAutofocusListener 
    { 
    public void laserAutofocusHandler(LaserAutofocusEvent evt);
    }
