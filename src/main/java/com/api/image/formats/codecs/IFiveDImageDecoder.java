package com.api.image.formats.codecs;

import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Wrapper that picks an IDecoder for a source and reads metadata and pixel planes through it.
 */
public interface IFiveDImageDecoder  {

/**
 *
 * NOTE: IMPLEMENTING CLASSES WITH ROBUST POSSIBILITY OF NON-REPEATABLE READS MUST ONLY SUPPORT SEQUENTIAL PIXEL READS<br>
 * AS IN <ul><li>Series.X_Start, Series.X_Start+1... Series.X_Start + Series.X_Size</li>
<li>Series.Y_Start+1, Series.Y_Start+2 . . . . Series.Y_Start</li>
<li>Series.Z_Start + 1, Series.Z_Start+2 . . . . Series.Z_Start + Series.Z_Stack</li>
<li>Series.C_Start + 1, Series.C_Start+2 . . . . Series.C_Start + Series.NumChannelsForDecode</li>
</ul>
 *
 */

	//----------------------------------------------------------------------------------------------------

	/**
	 * Function to read in the meta-data portion of the image file into the m_FiveDImageIF attribute<br><br>
	 */
	public void readMetaData() throws ErrorProcessingFileException, FileNotFoundException,
			FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException,
			IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException;

	//----------------------------------------------------------------------------------------------------

/**
 * Reads pixel data from the (important to distinguish the tiff IFD
 * from the the series Dimension Descriptors)underlying image source
 * applying windowing and channel level scaling as specified
 *
 * @param in_SliceNo            The slice or z-start position in the file data from whence to start reading data
 * @param in_FrameNo            The frame or t start position in the file data to start reading from
 * @param in_ChannelNo          The channel to read data for
 * @param in_byteReadPartition  The type of data buffer being written to
 *                              data, 1 = full byte data, 2 = Low byte data, 3 = High byte data
 * @param inout_DestDataType    One of the ImagePlusConstants_IF.?_BUF_TYPE constants specified in ImagePlusConstants
 * @param out_Data              The actual data buffer (or array of ints) or shorts or just one big float. This structure should be allocated
 *                              to be big enough to handle all possible data requests.
 *                              This buffer is organized in simple linear order. In other words, if the buffer corresponds to an x,y section,
 *                              look for data elements at [y_index * x_size + x_index]
 * @throws InvalidRequestForDecoderTypeException when an invalid request for decoder type has been made to this decoder
 * @throws IOException When an I_O issue occurs
 * @throws UnsupportedDecoderTypeException indicates a decoder of the requested type is not supported in the method function
 * @throws ErrorProcessingFileException When the file being worked with suffers some kind of internal invalidation (such as invalid or defective data being detected within its Ifd's)
 */
public void readPixelData(final int in_FrameNo, final int in_SliceNo, final int in_ChannelNo,
                          int in_byteReadPartition, int inout_DestDataType,
                          byte[] out_Data) throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException;

	//----------------------------------------------------------------------------------------------------

	/**
	 * @return The underlying decoder instantiated for this method
	 *         <P>
	 */
	public IDecoder getDecoder();

	//----------------------------------------------------------------------------------------------------
	/**
	 * method to allow a user to explicitly specify the decoder to use
	 *
	 * @param in_DecoderType The underlying decoder to use to read this data
	 * @param in_DataSource  The underlying data source to use (may be URI, AbstractFile, InputStream, Long byte[], or short byte[] etc.)
	 *
	 * @throws UnsupportedDecoderTypeException in the case that the calling method requests an unsupported/unimplemented decoder type
	 */
	public void initializeDecoder(IDecoder.DECODER_TYPE in_DecoderType, Object in_DataSource) throws UnsupportedDecoderTypeException;

	//----------------------------------------------------------------------------------------------------

	/**
	 * @return True if the image format you are trying to process supports support by this Decoder, false otherwise
	 */
	public boolean isDecoderSupported(IDecoder.DECODER_TYPE _Format);

	//----------------------------------------------------------------------------------------------------
}
