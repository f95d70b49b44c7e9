package com.api.image.formats.attributes;

import com.api.image.formats.tiff.TiffStyle;

/**
 * Interface for all Tiff image format specific file attributes. Adds styles and
 * tag fidelity.
 */
public interface ITiffFileAttributes extends IGenericFileAttributes {

	// [-------------------------------------------------------------------------------------------------------]

	public TiffStyle getTiffStyle();

	// [-------------------------------------------------------------------------------------------------------]
	public boolean isUsingPackBitsCompression();

	// [-------------------------------------------------------------------------------------------------------]
	public int getMultiFrameFormat();

	// [-------------------------------------------------------------------------------------------------------]
	/**
	 * Artist
	 */
	public String getArtist();


	/**
	 * Copyright
	 */
	public String getCopyright();


	/**
	 * Computer Host
	 */
	public String getHostComputer();

	// [-------------------------------------------------------------------------------------------------------]
	/**
	 * Make
	 */
	public String getMake();


	/**
	 * Model
	 */
	public String getModel();


	/**
	 * Comments
	 */
	public String getComments();

	// [-------------------------------------------------------------------------------------------------------]

	public boolean isMultipleStripsSupported();

	// [-------------------------------------------------------------------------------------------------------]

	public boolean isSoftworxDescriptionSupported();

	// [-------------------------------------------------------------------------------------------------------]

}
