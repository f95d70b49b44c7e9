/*
 * Extends the TIFF attributes with MDGel values. These are the count of enabled channels, a pixel
 * encoding method code, a DIG file naming flag, per-channel pixel scaling and gel data sets, the
 * standard channel index, and text fields for lab name, sample information and file units.
 */
package com.api.image.formats.attributes;

import com.api.image.formats.md.MolecularDynamicsGelData;

/**
 * Interface for MDGel image format specific file attributes.
 */
public interface IMDGelFileAttributes extends ITiffFileAttributes {

	// [-------------------------------------------------------------------------------------------------------]

	public int getNumEnabledChannels();

	// [-------------------------------------------------------------------------------------------------------]
	/**
	 * Pixel encoding method for MDGel style of images.
	 */
	public int getPixelEncodingMethod();
	
	
	/**
	 * The encoding method is a plain int code with a setter, unlike most values here, which are
	 * read-only through this interface.
	 */
	public void setPixelEncodingMethod(int nEncodingMethod);

	// [-------------------------------------------------------------------------------------------------------]
	/**
	 * Use DIG file naming style
	 */
	public boolean isUsingDIGFileNamingFormat();

	// [-------------------------------------------------------------------------------------------------------]
	public float getPixelScaling(int nChannelIndex);
	
	
	/**
	 * Scaling is a float per channel index, and it can be both read and written through this
	 * interface.
	 */
	public void setPixelScaling(int nChannelIndex, float Scale);

	// [-------------------------------------------------------------------------------------------------------]

	public MolecularDynamicsGelData getGelData(int nChannelIndex);

	/**
	 * getGelData returns one channel's entry, while getGelDataSets returns the whole array of
	 * them.
	 */
	public MolecularDynamicsGelData[] getGelDataSets();

	// Standard channel index
	public int getStandardChannel();

	// [-------------------------------------------------------------------------------------------------------]

	// Data gel TEXT attributes
	public String getLabName();

	public String getSampleInfoString();

	public String getFileUnits();

	// [-------------------------------------------------------------------------------------------------------]
}
