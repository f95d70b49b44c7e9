package com.api.framework.charting;

import java.awt.Color;
import java.awt.Shape;

/**
 *  A ChartElement is a container class for computed data points and encapsulates a data
 *  point representation of a visual plot point as well as a summary of the point's 
 *  data characteristics.
 *
 */
public class ChartElement 
{
	/**
	 * The Shape of the element on the screen
	 */
	private final Shape m_Shape;
	
	/**
	 * The color of the element on the screen;
	 */
	private final Color m_Color;
	
	/**
	 * The x value of the element
	 */
	private final float m_XValue;
	
	/**
	 * The y value of the element
	 */
	private final float m_YValue;
	
	/**
	 * The x index of the element in the data array. 
	 */
	private final int m_XIndex;
	
	/**
	 * The y index of the element in the data array. 
	 */
	private final int m_YIndex;
	
	/**
	 * The z index of the element in the data array. 
	 */
	private final int m_ZIndex;
	
	/**
	 * The x pixel position of the point
	 */
	private final int m_XPixelPosition;
	
	/**
	 * The y pixel position of the point
	 */
	private final int m_YPixelPosition;
	
	/**
	 * Constructor.
	 * 
	 * @param shape
	 * @param color
	 * @param xIndex
	 * @param yIndex
	 * @param zIndex
	 * @param xValue
	 * @param yValue
	 * @param xPixelPosition
	 * @param yPixelPosition
	 */
	public ChartElement(final Shape shape, final Color color, 
						final int xIndex, final int yIndex, 
						final int zIndex, 
						final float xValue, final float yValue, 
						final int xPixelPosition, final int yPixelPosition)
	{
		// Every field is final and set only here, so an element keeps its values for its whole
		// life; a changed point needs a new ChartElement.
		m_Shape = shape;
		m_Color = color;
		// The data values and the pixel positions are stored side by side but never linked here;
		// nothing checks that the pixels match the values.
		m_XValue = xValue;
		m_YValue = yValue;
		// These indexes point back into the source data array; nothing checks them against its
		// bounds, so they are only as valid as the caller's data.
		m_XIndex = xIndex;
		m_YIndex = yIndex;
		m_ZIndex = zIndex;
		m_XPixelPosition = xPixelPosition;
		m_YPixelPosition = yPixelPosition;
	}
	
	/**
	 * Retrieves the Shape of the element on the screen
	 */
	public Shape getShape()
	{
		// This returns the stored Shape reference itself, so a caller that changes a mutable Shape
		// also changes this element.
		return m_Shape;
	}
	
	/**
	 * Retrieves the Color of the element on the screen
	 */
	public Color getColor()
	{
		return m_Color;
	}
	
	/**
	 * Retrieves the X Value of the element on the screen
	 */
	public float getXValue()
	{
		return m_XValue;
	}
	
	/**
	 * Retrieves the Y Value of the element on the screen
	 */
	public float getYValue()
	{
		return m_YValue;
	}
	
	/**
	 * Retrieves the X Index of the data vector
	 */
	public int getDataXIndex()
	{
		return m_XIndex;
	}
	
	/**
	 * Retrieves the Y Index of the data vector
	 */
	public int getDataYIndex()
	{
		return m_YIndex;
	}
	
	/**
	 * Retrieves the Z Index of the data vector
	 */
	public int getDataZIndex()
	{
		return m_ZIndex;
	}
	
	/**
	 * Retrieves the X Pixel Position
	 */
	public int getXPixelPosition()
	{
		return m_XPixelPosition;
	}
	
	/**
	 * Retrieves the Y Pixel Position
	 */
	public int getYPixelPosition()
	{
		return m_YPixelPosition;
	}
}
