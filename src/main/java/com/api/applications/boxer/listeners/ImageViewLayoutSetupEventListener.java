package com.api.applications.boxer.listeners;

import com.api.applications.boxer.events.ImageViewLayoutSetupEvent;

/**
 * Does not extend EventListener; called after an ImageView component's layout has changed.
 */
public interface ImageViewLayoutSetupEventListener {
	
	/**
	 * Notify the listener that there has been a change to the layout within an ImageView component. 
	 * @param e <code>ImageViewLayoutSetupEvent</code>
	 */
	public void layoutChanged(ImageViewLayoutSetupEvent e);

} //end - ImageViewLayoutSetupEventListener
