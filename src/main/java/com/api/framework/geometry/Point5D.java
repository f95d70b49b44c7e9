/*
 * Mutable point with five double values x, y, z, t and c. The copy constructor and
 * setValues(Point5D) copy all five primitives, so source and copy stay independent; values change
 * only through the two setValues overloads, which always set all five together.
 */
package com.api.framework.geometry;

public class Point5D
{
	public Point5D(double x, double y, double z, double t, double c)
	{
		m_X = x;
		m_Y = y;
		m_Z = z;
		m_T = t;
		m_C = c;
	}
	
	public Point5D(Point5D p)
	{
		m_X = p.m_X;
		m_Y = p.m_Y;
		m_Z = p.m_Z;
		m_T = p.m_T;
		m_C = p.m_C;
	}
	
	protected double m_X;
	protected double m_Y;
	protected double m_Z;
	protected double m_T;
	protected double m_C;
	
	public void setValues(double x, double y, double z, double t, double c)
	{
		m_X = x;
		m_Y = y;
		m_Z = z;
		m_T = t;
		m_C = c;
	}
	
	public void setValues(Point5D p)
	{
		m_X = p.m_X;
		m_Y = p.m_Y;
		m_Z = p.m_Z;
		m_T = p.m_T;
		m_C = p.m_C;
	}
	
	public double getX()
	{
		return(m_X);
	}
	
	public double getY()
	{
		return(m_Y);
	}
	
	public double getZ()
	{
		return(m_Z);
	}
	
	public double getT()
	{
		return(m_T);
	}
	
	public double getC()
	{
		return(m_C);
	}
}
