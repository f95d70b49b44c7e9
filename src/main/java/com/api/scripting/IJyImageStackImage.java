package com.api.scripting;

/**
 * One plane of a stack, with its well, field, channel, Z-slice and time point indices.
 */
public interface IJyImageStackImage extends IJyImage {
	// Pathname of the image within the parent image stack
	String getPath();
	
	/**
	 * Filename, as distinct from the path inside the stack given by getPath.
	 */
	String getFilename();
	
	// Well containing the field of the image
	IJyWell getWell();
	
	// Field defining the offset of the image from well center
	IJyField getField();
	
	// Channel of the image in the sequence of image data with current timepoint
	int getChannelIndex();

	// TimePoint containing the image
	IJyTimePoint getTimePoint();
	
	// Index of the Z-Slice of this image in the sequence of image data with current timepoint
	int getZSliceIndex();

	// Image field index in the sequence of image data
	int getFieldIndex();
	
	// Time point index of the image in the sequence of image data
	int getTimePointIndex();

	// Offset of the image field from the well center (x-axis)
	double getXOffsetFromWellCenter();

	// Offset of the image field from the well center (y-axis)
	double getYOffsetFromWellCenter();
	
	// Focus position in Z-Pos
	double getFocusPosition();
	
	// Number of objects found in image
	int getCellCount();
	
	// FFC information for image
	IJyFFCInfo getFFC();
}
