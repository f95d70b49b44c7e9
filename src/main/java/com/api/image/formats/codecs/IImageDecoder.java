package com.api.image.formats.codecs;

import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.UnsupportedFileFormatException;

import java.io.FileNotFoundException;
import java.io.IOException;

/*******************************************************************************************************
 *  Interface for something that assists the ApiImage in reading metadata from
 *  a file input. 
 *******************************************************************************************************/
public interface IImageDecoder  {
	
	/**
	 *  Reads the meta-data from the underlying source
	 */
	public void readMetaData() throws FileNotFoundException, IOException, UnsupportedFileFormatException,
			InvalidFileFormatException, ErrorProcessingFileException, FailedToAllocateMemoryException;
	
	/**
	 * Arguments are given in channel, time, depth, width, height order; implementations must keep
	 * to that order.
	 */
	public void readPixelData( int channel, int time, int depth, int width, int height);
	
	/**
	 * @return	the underlying decoder instantiated for this method
	 */
	public IDecoder getDecoder();
	
	/**
	 * @param in_DecoderType		The underlying decoder to use to read this data
	 * @param in_DataSource			The underlying data source to use (may be URI, AbstractFile, InputStream, Long byte[], or short byte[] etc.)
	 */
	public void useDecoder(IDecoder.DECODER_TYPE in_DecoderType, Object in_DataSource);
}
