/*
 * Pairs a Shape2D with the integer Z section it belongs to; both are fixed at construction, and
 * the shape is held by reference, so changes made to it show through.
 */
package com.api.framework.geometry;

class ThreeDShape
{
	private final Shape2D m_Shape;
	private final int m_ZSection;
	
	
	/*
	 * Constructor
	 */
	public ThreeDShape( Shape2D shape, int zSection )
	{
		m_Shape = shape;
		m_ZSection = zSection;
	}
	
	
	/*
	 * Method: getShape2D
	 */
	public Shape2D getShape2D()
	{
		return m_Shape;
	}
	
	
	/*
	 * Method: getZSection
	 */
	public int getZSection()
	{
		return m_ZSection;
	}
	
	
}	// end of ThreeDShape.java
