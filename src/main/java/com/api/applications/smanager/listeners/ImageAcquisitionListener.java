package com.api.applications.smanager.listeners;

import com.api.applications.smanager.events.ImageAcquisitionEvent;

/**
 * Callback for changes in image acquisition status. Implementations receive an
 * ImageAcquisitionEvent.
 */
public interface ImageAcquisitionListener 
{
	/** Callback invoked when image acquisition status has changed.
	 * 
	 * @param event
	 */
	public void AcquisitionStatusChanged(ImageAcquisitionEvent event);
}
