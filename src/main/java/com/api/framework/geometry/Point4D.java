/*
 * Mutable point with double x, y, z and t values. The copy constructor and setValues(Point4D) copy
 * all four primitives, so the copy shares nothing with its source; coordinates change only through
 * the two setValues overloads.
 */
package com.api.framework.geometry;

public class Point4D
{
	public Point4D(double x, double y, double z, double t)
	{
		m_X = x;
		m_Y = y;
		m_Z = z;
		m_T = t;
	}
	
	public Point4D(Point4D p)
	{
		m_X = p.m_X;
		m_Y = p.m_Y;
		m_Z = p.m_Z;
		m_T = p.m_T;
	}
	
	protected double m_X;
	protected double m_Y;
	protected double m_Z;
	protected double m_T;
	
	public void setValues(double x, double y, double z, double t)
	{
		m_X = x;
		m_Y = y;
		m_Z = z;
		m_T = t;
	}
	
	public void setValues(Point4D p)
	{
		m_X = p.m_X;
		m_Y = p.m_Y;
		m_Z = p.m_Z;
		m_T = p.m_T;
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
}
