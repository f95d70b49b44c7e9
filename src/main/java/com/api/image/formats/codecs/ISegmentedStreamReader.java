/*
 * Reads a segmented container addressed by a URI, handing back its content as input streams
 * instead of filled buffers. One call yields the metadata stream and another yields the pixel
 * stream for a single position in the five dimensions. JpegDecoder buffers the metadata stream
 * into memory and decodes it from there.
 */
package com.api.image.formats.codecs;

import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public interface ISegmentedStreamReader {

	/**
	 * Reads the meta-data of the container at the given URI
	 *
	 * @param inURI			The URI for the container
	 */
	public InputStream readMetaData(URI inURI) throws ErrorProcessingFileException,
	                                                  FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException,
	                                                  InvalidRequestForDecoderTypeException, IOException,
	                                                  UnsupportedDecoderTypeException, UnsupportedFileFormatException;

    /**
     * Dimensions are given in channel, z, time, x, y order, which differs from the channel, slice,
     * frame order of the decoders' readPixelData.
     */
    public InputStream readPixelData(URI inURI, int dimC, int dimZ, int dimT, int dimX, int dimY)
		    throws InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException;

}
