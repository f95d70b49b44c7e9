package com.api.ui.panels;

/**
	Listener interface that has to be implemented by all class objects
 	that want to be notified about changes in the image panel.
 */
public interface ImagePanelEventListener {
    /**
     * Called on the thread that fired the event, while the panel's listener loop is running.
     */
    void handleImagePanelEvent(ImagePanelEvent event);
}
