/*
 * Single callback through which filter wheel status changes arrive as FilterWheelEvent.
 */
package com.api.icsconnector.events;

public interface FilterWheelEventListener {
    public void filterWheelStatusChanged (FilterWheelEvent event);
}
