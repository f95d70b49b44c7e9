/*
 * Single-method callback contract through which implementers receive a RangeSliderEvent each time
 * a range change is reported.
 */
package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.RangeSliderEvent;

/**
 * RangeSliderEventListener
 * 
 *
 */
public interface RangeSliderEventListener {

    public void rangeChanged(RangeSliderEvent rangeSliderEvent);

} //end RangeSliderEventListener
