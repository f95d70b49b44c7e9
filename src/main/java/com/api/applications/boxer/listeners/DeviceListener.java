package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.DeviceEvent;

import java.util.EventListener;

/**
 * This interface is implemented by classes that are watching and operational parameter such
 * as camera binning that has a breadth of affect across the application.
 *  
 */
public interface DeviceListener extends EventListener {

	/**
	 * Notify a device listener of a change in device state.
	 * 
	 * @param e <code>DeviceEvent</code>
	 */
	public void deviceChanged(DeviceEvent e);
	
} //end DeviceListener
