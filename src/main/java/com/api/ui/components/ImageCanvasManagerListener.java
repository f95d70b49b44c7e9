package com.api.ui.components;

/**
 * Receives notifications when canvases are added or removed.
 */
public interface ImageCanvasManagerListener
{
	/**
		Handle events.
		@param evt Event object.
	*/
	void handleCanvasManagerEvent(ImageCanvasManagerEvent evt);
}
