package com.api.scripting;

/**
 * A point in plate coordinates, with x along columns and y along rows.
 */
public interface IJyPoint {
	// ********************************************************************************
	// Point in relative wells coordinate system along x (columns) and y (rows).
	// ********************************************************************************

	double getX();

	/**
	 * Y runs along the rows.
	 */
	double getY();
}
