package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.CameraRoiEvent;

import java.util.EventListener;

/**
 * <b>CameraRoiListener</b>
 * <p>Interface used by classes that are interested in changes related to a camera's region of interest.</p>
 * 
 */
public interface CameraRoiListener extends EventListener {

	/**
	 * Called when a camera's region of interest changes; the event carries the change.
	 */
	public void cameraRoiChange(CameraRoiEvent cameraRoiEvent);
	
} //end CameraRoiListener
