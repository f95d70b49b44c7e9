/*
 * Contract for saving image data from a FiveDImageDataProcessor to a path, with the same signature
 * as IEncoder: a RoiBox region, a destination path and a Properties set of options, with failures
 * reported through checked exceptions.
 */
package com.api.image.formats.codecs;

import com.api.framework.geometry.RoiBox;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public interface IImageEncoder {

	public void saveImage(final FiveDImageDataProcessor in_DataProcessor, final RoiBox in_SaveRoi,
	                      final String inSavePath, final Properties inProps)
			throws FailedToAllocateMemoryException, ErrorProcessingFileException, UnsupportedFileFormatException,
			UnableToCreateFileException, FileNotFoundException, IOException;
}
