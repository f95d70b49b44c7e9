/*
 * Single-method callback contract through which implementers receive LaserAutoFocusEvent
 * notifications of laser autofocus state changes.
 */
package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.LaserAutoFocusEvent;

/**
 * LaserAutoFocusListener
 * 
 *
 */
public interface LaserAutoFocusListener {

    public void laserAutoFocusStateChange(LaserAutoFocusEvent e);

} //end LaserAutoFocusListener
