package com.api.ui.components;

/**
 * Receives ImageCanvasEvent notifications from an image canvas.
 */
public interface ImageCanvasListener
{
	/**
		Handle events.
		@param evt Event object.
	*/
	void handleCanvasEvent(ImageCanvasEvent evt);
}
