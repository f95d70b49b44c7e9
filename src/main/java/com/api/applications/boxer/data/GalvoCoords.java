package com.api.applications.boxer.data;

/** Class holding both Galvo values and the acquisition time */
public class GalvoCoords {
	/**
	 * time is a long timestamp paired with each galvo value and its row.
	 */
	public long time;
	public int galvo1;
	public double row1;
	public int galvo2;
	public double row2;

}
