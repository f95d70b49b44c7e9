package com.api.applications.boxer.data.imagestack;

/**
 * Holds a reading of the plate temperature.
 */
public class PlateTemperature {
	/**
	 * The temperature reading itself.
	 */
	private double value;
}
