package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.WavelengthChooserEvent;

/**
 * <b>FusedImageDefinitionListener</b>
 *
 */
public interface FusedImageDefinitionListener {

	/**
	 * Used to notify component of changes to fused image definition.
	 * <p>The WavelengthChooserEvent class is reused for this notification.
	 * </p>
	 * @param event
	 */
	public void fusedImageDefinitionChanged(WavelengthChooserEvent event);
	
} //end - FusedImageDefinitionListener
