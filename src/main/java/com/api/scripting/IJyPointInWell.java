package com.api.scripting;

/**
 * A point tied to a well, with its offset from that well.
 */
public interface IJyPointInWell extends IJyPoint {
	// ********************************************************************************
	// Point in a well, with its offset along x and y.
	// ********************************************************************************

	IJyWell getWell();

	/**
	 * X offset within the well.
	 */
	double getXOffset();

	/**
	 * Y offset within the well.
	 */
	double getYOffset();

}
