/*
 * Holds the JPEG display name shared through the JpegImageConstants interface.
 */
package com.api.image.formats;

public interface JpegImageConstants
{
	final String FILE_FORMAT_NAME		= "JPEG Image File";

}
