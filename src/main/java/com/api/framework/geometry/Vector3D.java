package com.api.framework.geometry;

/**
 * A displacement in 3D space; Point3D.Add moves a point by one.
 */
public class Vector3D extends Point3D
{
	/**
	 * Same coordinates as a point; the type only marks the value as a displacement.
	 */
	public Vector3D(double x, double y, double z)
	{
		super(x, y, z);
	}
}
