package com.api.scripting;

/**
 * Slide device adding cover slip position and thickness.
 */
public interface IJySlide extends IJyDevice {
	/**
	 * @return Cover slip position
	 */
	String getCoverSlipPosition();

	/**
	 * @return Cover slip thickness
	 */
	double getCoverSlipThickness();
}
