/*
 * Serves a composite image that already lives in memory, so there is no file or stream to read.
 * readMetaData only labels the held CompositeImage with a fixed memory path and a reference name
 * made unique by a timestamp. closeDecoder has nothing to release.
 */
package com.api.image.formats.codecs;

import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.CompositeImage;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CompositeImageDecoder extends ImageDecoder {
	
	/*******************************************************************************************************
	 * Attributes
	 *******************************************************************************************************/

	private final CompositeImage m_CompositeImage;

	/*******************************************************************************************************
	 * Constructor
	 *******************************************************************************************************/
	
	public CompositeImageDecoder(CompositeImage in_CompositeImage) {
		// The cast picks the byte[] overload of the superclass constructor, since a bare null
		// would be ambiguous among its other reference-typed constructors (String, URI,
		// byte[][][][], InputStream and so on).
		super((byte[]) null);
		// All labels set in readMetaData are written into this image, which the caller supplies
		// and keeps using after decoding.
		m_CompositeImage = in_CompositeImage;
	}

	/*******************************************************************************************************
	 * Override Methods
	 *******************************************************************************************************/

	@Override
	public void closeDecoder() {
		// No-Op
	}

	@Override
	public boolean readMetaData(byte[] inData) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException,
			InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException,
			UnsupportedFileFormatException {
		// Nothing below can fail, so the result stays true.
		boolean bSuccess = true;
		
		String imagePath = "Memory:CompositeImage";

		m_CompositeImage.setDisplayedImagePath(imagePath);
		m_CompositeImage.setFullFilename(imagePath);
		// The millisecond clock suffix gives two composites labelled at different milliseconds
		// distinct reference names, while the displayed path and file name stay the same fixed
		// string.
		m_CompositeImage.setReferenceName(imagePath + ":" + System.currentTimeMillis());
		
		return bSuccess;
	}

	@Override
	public boolean readPixelData(int outDestDataType, int outChannel, int outSlice, int outFrame, int outBufferType, byte[] out_Data) {
		boolean bSuccess = true;
		
		
		return bSuccess;
	}

	@Override
	public boolean readPixelData(byte[] channelFilter, int outDestDataType, int outChannel, int outSlice, int outFrame, int outBufferType, byte[] out_Data) {
		boolean bSuccess = true;
		
		
		return bSuccess;
	}
	
	@Override
	public boolean readPixelData(byte[][][][] inPixelData, int outDestDataType, int outChannel, int outSlice, int outFrame, int outBufferType, byte[] out_Data) throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException {
		boolean bSuccess = true;
		
		
		return bSuccess;
	}
}
