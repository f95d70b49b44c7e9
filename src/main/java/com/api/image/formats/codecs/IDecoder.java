package com.api.image.formats.codecs;

import com.api.image.FiveDImage;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *
 * NOTE: IMPLEMENTING CLASSES WITH ROBUST POSSIBILITY OF NON-REPEATABLE READS MUST ONLY SUPPORT SEQUENTIAL PIXEL READS<br>
 * AS IN 
 * <ul><li>Series.X_Start, Series.X_Start+1... Series.X_Start + Series.X_Size</li>
 * <li>Series.Y_Start+1, Series.Y_Start+2 . . . . Series.Y_Start</li>
 * <li>Series.Z_Start + 1, Series.Z_Start+2 . . . . Series.Z_Start + Series.Z_Stack</li>
 * <li>Series.C_Start + 1, Series.C_Start+2 . . . . Series.C_Start + Series.NumChannelsForDecode</li>
 * </ul>
 */
public interface IDecoder  {
	/**
	 * The kind of source a decoder reads from; it decides which reader accessors are valid, as
	 * getRandomAccessFileReader accepts only URI_DECODER.
	 */
	public static enum DECODER_TYPE {
		/**
		 * Reads from a file location, allowing random access through seeks.
		 */
		URI_DECODER,
		/**
		 * Reads from a byte buffer already held in memory.
		 */
		MEMORY_DECODER,
		/**
		 * Reads from an InputStream, which can be read forward only once.
		 */
		STREAM_DECODER,
		/**
		 * Reads a stream delivered in segments, which may carry a URI.
		 */
		SEGMENTED_STREAM_DECODER;
	}

	//----------------------------------------------------------------------------------------------------

	/**
	 * Function to read in the meta-data portion of the image file into the m_FiveDImageIF attribute<br><br>
	 */
	public boolean readMetaData() throws ErrorProcessingFileException, FileNotFoundException,
			FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException,
			IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException;

	//----------------------------------------------------------------------------------------------------

/**
 * Reads pixel data from the (important to distinguish the tiff IFD from the the series Dimension
 * Descriptors)underlying image source applying windowing and channel level scaling as specified
 *
 * @param outDestDataType One of the ImagePlusConstants_IF.?_BUF_TYPE constants specified in ImagePlusConstants
 *
 * @param outChannel The channel to read data for
 *
 * @param outSlice The slice or z-start position in the file data from whence to start reading data
 *
 * @param outFrame The frame or t start position in the file data to start reading from
 *
 * @param outBufferType
 *         the type of data elements in the out_Data buffer. The specified buffer must be of the matching buffer type.
 * Specifically,
 * <P>
 * If outDataType is BYTE_BUF_TYPE, then outBufferType must be BYTE_BUF_TYPE<br>
 * If outDataType is SHORT_BUF_TYPE, then outBufferType must be SHORT_BUF_TYPE<br>
 * If outDataType is FLOAT_BUF_TYPE, then outBufferType must be FLOAT_BUF_TYPE<br>
 * <P>
 * .
 *
 * @param out_Data
 *         The actual data buffer (or array of ints) or shorts or just one big float. This structure should be allocated
 * to be big enough to handle all possible data requests.
 * This buffer is organized in simple linear order.
 * In other words, if the buffer corresponds to an x,y section,
 * look for data elements at [y_index * x_size + x_index]
 *
 * @return True if data was read in successfully, false otherwise
 */

	public boolean readPixelData(final int outDestDataType, final int outChannel, final int outSlice, final int outFrame, int outBufferType,
	                             byte[] out_Data) throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException,
			IOException, UnsupportedDecoderTypeException;

	//----------------------------------------------------------------------------------------------------

	/**
	 * @return The decoder type
	 */
	public DECODER_TYPE getDecoderType();

	//----------------------------------------------------------------------------------------------------

	/**
	 * To clean up whatever might need to be cleaned up<br><br>
	 */
	public void closeDecoder();

	//----------------------------------------------------------------------------------------------------

	/**
	 * @param in_bMetadataContained if true, means the metadata is part of the underlying source data. If false, it indicates this information cannot be decoded from the underlying source.
	 */
	public void setMetadataContainedInSource(boolean in_bMetadataContained);

	//----------------------------------------------------------------------------------------------------

	/**
	 * @return A boolean set by the decoder indicating whether the underlying source has metadata embedded or not
	 */
	public boolean isMetadataContainedInSource();

	//----------------------------------------------------------------------------------------------------

	/**
	 * @param _MemoryFrameSequence The enum value (t-first, z-first,c-first) for a memory Decoder containing 5-D data
	 */
	public void setMemoryFrameSequence(final FiveDImage.FRAME_SEQUENCE_ORDERING _MemoryFrameSequence);

	//----------------------------------------------------------------------------------------------------

	/**
	 * @return The order or interleaving of the 5-D pixel data contained within a memory buffer (short*)or byte*)linear array
	 *         <P>
	 */
	public FiveDImage.FRAME_SEQUENCE_ORDERING getMemoryFrameSequence();
	//----------------------------------------------------------------------------------------------------

}
