package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.TimeScheduleEvent;

import java.util.EventListener;

/**
 * <b>TimeScheduleListener</b>
 * <p>Interface for objects listening for change in a TimeSchedule.</p>
 *
 */
public interface TimeScheduleListener extends EventListener {

	/**
	 * Notify listeners of a change to time schedule.
	 * 
	 * @param timeScheduleChangeEvent
	 */
    public void timeScheduleChanged(TimeScheduleEvent timeScheduleChangeEvent);
	
} //end TimeScheduleListener
