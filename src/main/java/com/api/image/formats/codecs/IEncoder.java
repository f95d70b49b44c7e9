/*
 * Contract for saving image data from a FiveDImageDataProcessor to a path, limited to a RoiBox
 * region and tuned by a Properties set of options, with failures reported through checked
 * exceptions for memory, processing, format and file creation.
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

public interface IEncoder {

	public void saveImage(final FiveDImageDataProcessor in_DataProcessor, final RoiBox in_SaveRoi,
	                      final String inSavePath, final Properties inProps)
			throws FailedToAllocateMemoryException, ErrorProcessingFileException, UnsupportedFileFormatException,
			UnableToCreateFileException, FileNotFoundException, IOException;
}
