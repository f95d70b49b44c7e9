/*
 * Pairs a canvas with an id saying whether it was added or removed; neither value changes after
 * construction.
 */
package com.api.ui.components;

public class ImageCanvasManagerEvent
{
	public static final int CANVAS_ADDED = 0;
	public static final int CANVAS_REMOVED = 1;

	private ImageCanvas m_ImageCanvas;
	private int m_EventId;

	/**
	 * Any int is accepted as the id; nothing checks it against the two constants above.
	 */
	public ImageCanvasManagerEvent(ImageCanvas imageCanvas, int id)
	{
		m_ImageCanvas = imageCanvas;
		m_EventId = id;
	}

	public int getID()
	{
		return (m_EventId);
	}

	public ImageCanvas getSource()
	{
		return (m_ImageCanvas);
	}
}
