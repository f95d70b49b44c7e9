/*
 * Reports whether flat field correction was applied to an image, and the names of its gain and
 * offset files.
 */
package com.api.scripting;

public interface IJyFFCInfo {
	// ********************************************************************************
	// Flat Field Correction
	// ********************************************************************************

	boolean isApplied();
	
	String getGainFileName();

	String getOffsetFileName();
}
