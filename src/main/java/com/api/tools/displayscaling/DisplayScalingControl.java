package com.api.tools.displayscaling;

/**
* <p>The interface for pixel scaling UI components to deal with data min/max 
* values and scaled display min/max values.</p>
*
*/
public interface DisplayScalingControl {

	/**
	 * Range of the underlying data intensities, as distinct from the display range below.
	 */
	public float getMinIntensityValue();

	public float getMaxIntensityValue();

	public float getDisplayMin();

	public float getDisplayMax();
	
	public void setIntensityRange(float min, float max);

	public void setDisplayRange(float min, float max);
}
