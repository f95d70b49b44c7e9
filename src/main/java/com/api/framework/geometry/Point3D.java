/*
 * Mutable point holding x, y and z as doubles; the int constructor widens its arguments, while the
 * copy constructor and setValues(Point3D) copy all three values.
 */
package com.api.framework.geometry;

public class Point3D
{
	public Point3D(int x, int y, int z)
	{
		m_X = x;
		m_Y = y;
		m_Z = z;
	}
	
	public Point3D(double x, double y, double z)
	{
		m_X = x;
		m_Y = y;
		m_Z = z;
	}
	
	public Point3D(Point3D p)
	{
		m_X = p.m_X;
		m_Y = p.m_Y;
		m_Z = p.m_Z;
	}
	
	protected double m_X;
	protected double m_Y;
	protected double m_Z;
	
	public void setValues(double x, double y, double z)
	{
		m_X = x;
		m_Y = y;
		m_Z = z;
	}
	
	public void setValues(Point3D p)
	{
		m_X = p.m_X;
		m_Y = p.m_Y;
		m_Z = p.m_Z;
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
	
	/**
	 * Rounds by adding 0.5 and truncating in the cast, so 2.5 gives 3 and 2.4 gives 2.
	 */
	public int getXInt()
	{
		int XInt = (int) (m_X + 0.5);
		return(XInt);
	}
	
	public int getYInt()
	{
		int YInt = (int) (m_Y + 0.5);
		return(YInt);
	}
	
	public int getZInt()
	{
		int ZInt = (int) (m_Z + 0.5);
		return(ZInt);
	}
	
	/**
	 * Shifts this point in place by the vector's components; being final, subclasses cannot
	 * override it.
	 */
	public final void Add(Vector3D v)
	{
		m_X = m_X + v.m_X;
		m_Y = m_Y + v.m_Y;
		m_Z = m_Z + v.m_Z;
	}
}
