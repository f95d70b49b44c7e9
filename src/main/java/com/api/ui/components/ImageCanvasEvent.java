package com.api.ui.components;

/**
 * Event sent when an image canvas changes; the id is one of the CANVAS_ constants.
 */
public class ImageCanvasEvent
{
	/** Canvas info has changed. */
	public static final int CANVAS_CHANGED = 0;
	/** Attribute of the canvas has changed. */
	public static final int CANVAS_ATTRIBUTE_CHANGED = 1;
	/** Canvas is re-positioned on its image. */
	public static final int CANVAS_IMAGE_POSITION_CHANGED = 2;

	private ImageCanvas m_ImageCanvas;
	private int m_EventId;

	/**
		@param imageCanvas Canvas that caused the event.
		@param id Event id.
	*/
	public ImageCanvasEvent(ImageCanvas imageCanvas, int id)
	{
		m_ImageCanvas = imageCanvas;
		m_EventId = id;
	}

	public int getID()
	{
		return (m_EventId);
	}

	/** Returns the ImageCanvas that caused the event.
	
		@return ImageCanvas.
	*/
	public ImageCanvas getSource()
	{
		return (m_ImageCanvas);
	}
}
