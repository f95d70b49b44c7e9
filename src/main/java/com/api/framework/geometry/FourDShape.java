/*
 * Pairs a Shape3D with an integer time point; both are set by the constructor and only read
 * afterwards.
 */
package com.api.framework.geometry;

class FourDShape
{
	private Shape3D m_Shape;
	private int m_TimePoint;
	
	public FourDShape(Shape3D Shape3D, int TimePoint)
	{
		m_Shape = Shape3D;
		m_TimePoint = TimePoint;
	}
	
	public Shape3D getShape3D()
	{
		return(m_Shape);
	}
	
	public int getTimePoint()
	{
		return(m_TimePoint);
	}
}
