/*
 * Adds read-only Delta Vision values to the generic attributes: indexed comments, image type, lens
 * ID, indexed channel labels and per-axis pixel size in microns. DeltaVisionFileAttributesModel
 * supplies them.
 */
package com.api.image.formats.attributes;

import com.api.image.formats.DeltaVisionConstants;

/**
 * Interface for Delta Vision image format specific file attributes.
 */
public interface IDeltaVisionFileAttributes extends IGenericFileAttributes {

	// [------------------------------------------------------------------------------------------]

	public String getComment(int nIndex);

	/**
	 * In DeltaVisionFileAttributesModel the count stops at the first null comment, so comments set
	 * after a gap are not counted.
	 */
	public int getNumberComments();

	// [------------------------------------------------------------------------------------------------------]
	// Image Type
	public DeltaVisionConstants.DVImageType getImageType();

	// [------------------------------------------------------------------------------------------------------]

	// Lens ID
	public short getLensID();

	// [------------------------------------------------------------------------------------------------------]

	public String getChannelLabel(int nIndex);

	
	public double getPixelDimension_um(int nIndex);
	

	// [------------------------------------------------------------------------------------------------------]
	
}
