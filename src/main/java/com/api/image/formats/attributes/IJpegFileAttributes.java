package com.api.image.formats.attributes;

/**
 * Interface for Jpeg image format specific file attributes.
 */
public interface IJpegFileAttributes extends IGenericFileAttributes {

	// [-------------------------------------------------------------------------------------------------------]
	/**
	 * Compression quality
	 */
	public float getCompressionQuality();

	// [-------------------------------------------------------------------------------------------------------]

}
