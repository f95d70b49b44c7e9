package com.api.scripting;

/**
 * Plate device adding plate height and nominal well volume.
 */
public interface IJyPlate extends IJyDevice {
	/**
	 * @return Height of the plate
	 */
	double getPlateHeight();

	/**
	 * @return Nominal volume of a well
	 */
	double getWellVolume();
    
}
