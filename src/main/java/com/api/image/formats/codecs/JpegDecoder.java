/*
 * Decodes a JPEG, or any image that ImageIO can read, into a JpegImage. Each readMetaData overload
 * labels the image for its kind of source, then _readHeader decodes the whole picture. It chooses
 * the input by decoder type: the buffered file reader for URIs, the memory buffer, or the input
 * stream. It stores the BufferedImage and its Raster, and sets fixed metadata of one time point,
 * one z section and three unsigned-byte channels R, G, B ranging 0–255. readPixelData later copies
 * rows of one channel from that stored raster, so metadata must be read before any pixels.
 * Segmented streams are first buffered into memory and then decoded as a memory source.
 */
package com.api.image.formats.codecs;

import com.api.framework.location.LocationUtility;
import com.api.image.FiveDImageConstants;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.JpegImage;
import com.api.image.processing.dataprocessors.DataProcessor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.imageio.ImageIO;

/**
 * Decoder specifically for JpegImages
 *
 */
public class JpegDecoder extends ImageDecoder {

	/*******************************************************************************************************
	 * Default and other constants
	 *******************************************************************************************************/

	private static final Color[] IMAGE_CHANNEL_COLORS = {Color.red, Color.green, Color.blue};

	/*******************************************************************************************************
	 * Attributes
	 *******************************************************************************************************/

	private final JpegImage m_JpegImage;

	//-----------------------------------------------------------------------------------------------------
	public JpegDecoder(JpegImage in_JpegImage, URI inURI) {
		// Each constructor sets the source and decoder type through the superclass; m_JpegImage
		// receives all decoded state.
		super(inURI);
		m_JpegImage = in_JpegImage;
	}

	//-----------------------------------------------------------------------------------------------------
	public JpegDecoder(JpegImage in_JpegImage, String inAbsoluteFileName) {
		super(inAbsoluteFileName);
		m_JpegImage = in_JpegImage;
	}

	//-----------------------------------------------------------------------------------------------------
	public JpegDecoder(JpegImage in_JpegImage, byte[] inDataBuffer) {
		super(inDataBuffer);
		m_JpegImage = in_JpegImage;
	}

	//-----------------------------------------------------------------------------------------------------

	public JpegDecoder(JpegImage in_JpegImage, InputStream in_InputStream) {
		super(in_InputStream);
		m_JpegImage = in_JpegImage;
	}

	//-----------------------------------------------------------------------------------------------------
	public JpegDecoder(JpegImage in_JpegImage, SegmentedStream in_SegmentedStream) {
		super(in_SegmentedStream);
		m_JpegImage = in_JpegImage;
	}

	//-----------------------------------------------------------------------------------------------------

	@Override
	public void closeDecoder() {
		// This releases whatever random or buffered file reader the base class opened; memory and
		// stream sources hold no reader here.
		deleteFileReader();
	}

	//-----------------------------------------------------------------------------------------------------

	@Override
	public boolean readMetaData(URI inURI) throws ErrorProcessingFileException, FileNotFoundException,
	                                              FailedToAllocateMemoryException, InvalidFileFormatException,
	                                              InvalidRequestForDecoderTypeException, IOException,
	                                              UnsupportedDecoderTypeException, UnsupportedFileFormatException {
		// The buffered reader must be opened before _readHeader, whose URI_DECODER branch decodes
		// from getBufferedFileReader.
		boolean bSuccess = true;


		//
		// Open the reader
		//
		openFileForBufferedReadAccess(inURI, m_JpegImage);

		// The location-corrected path is used for all three names, so the reference name is not
		// timestamped for file sources.
		String imagePath = LocationUtility.getLocationCorrectedUriPath(inURI);
		m_JpegImage.setDisplayedImagePath(imagePath);
		m_JpegImage.setFullFilename(imagePath);
		m_JpegImage.setReferenceName(imagePath);

		_readHeader();

		return bSuccess;
	}

	//-----------------------------------------------------------------------------------------------------

	@Override
	public boolean readMetaData(byte[] inData) throws ErrorProcessingFileException, FileNotFoundException,
	                                                  FailedToAllocateMemoryException, InvalidFileFormatException,
	                                                  InvalidRequestForDecoderTypeException, IOException,
	                                                  UnsupportedDecoderTypeException, UnsupportedFileFormatException {
		// Decoding in _readHeader draws on the decoder's memory buffer through its MEMORY_DECODER
		// branch.
		boolean bSuccess = true;

		String imagePath = "Memory:JpegImage";

		m_JpegImage.setDisplayedImagePath(imagePath);
		m_JpegImage.setFullFilename(imagePath);
		// The millisecond suffix gives memory images read at different milliseconds distinct
		// reference names.
		m_JpegImage.setReferenceName(imagePath + ":" + System.currentTimeMillis());

		_readHeader();

		return bSuccess;
	}

	//-----------------------------------------------------------------------------------------------------

	@Override
	public boolean readMetaData(InputStream inData) throws ErrorProcessingFileException, FileNotFoundException,
	                                                       FailedToAllocateMemoryException, InvalidFileFormatException,
	                                                       InvalidRequestForDecoderTypeException, IOException,
	                                                       UnsupportedDecoderTypeException, UnsupportedFileFormatException {
		boolean bSuccess = true;

		// Stream sources all share this fixed name with no timestamp suffix, so their reference
		// names coincide.
		String imagePath = "InputStream:JpegImage";

		m_JpegImage.setDisplayedImagePath(imagePath);
		m_JpegImage.setFullFilename(imagePath);
		m_JpegImage.setReferenceName(imagePath);

		_readHeader();

		return bSuccess;
	}

	//-----------------------------------------------------------------------------------------------------

	@Override
	public boolean readMetaData(SegmentedStream inData) throws ErrorProcessingFileException, FileNotFoundException,
	                                                           FailedToAllocateMemoryException, InvalidFileFormatException,
	                                                           InvalidRequestForDecoderTypeException, IOException,
	                                                           UnsupportedDecoderTypeException, UnsupportedFileFormatException {
		boolean bSuccess = true;

		URI inURI = inData.getUri();

		//
		// If a URI was obtained from the segmented stream, use it to set metadata parameters and properties
		//
		if (inURI != null) {
			// Display and file names take only the URI path, while the reference name keeps the
			// full URI string, including scheme and query.
			String imagePath = inURI.getPath();
			m_JpegImage.setDisplayedImagePath(imagePath);
			m_JpegImage.setFullFilename(imagePath);
			m_JpegImage.setReferenceName(inURI.toString());
		} else throw new ErrorProcessingFileException("readMetaData() - URI cannot be null");

		// The reader's stream is buffered into memory as for PNG, so _readHeader decodes it
		// through its memory branch.
		setAsMemoryDecoder(readStreamToMemory(inData.getReader().readMetaData(inURI)));

		_readHeader();

		return bSuccess;
	}

	//-----------------------------------------------------------------------------------------------------

	/*******************************************************************************************************
	 * Decodes the image and fills in the RGB image metadata
	 *******************************************************************************************************/
	private void _readHeader() throws IOException, InvalidRequestForDecoderTypeException {
		// SEGMENTED_STREAM_DECODER and other types fall to default and leave bu null. ImageIO.read
		// also returns null when no installed reader recognizes the data. Either way, bu.getData
		// below throws NullPointerException.
		BufferedImage bu = null;

		switch (getDecoderType()) {
			case URI_DECODER:
				bu = ImageIO.read(getBufferedFileReader());
				break;
			case MEMORY_DECODER:
				bu = ImageIO.read(new ByteArrayInputStream(getMemoryBuffer()));
				break;
			case STREAM_DECODER:
				bu = ImageIO.read(getInputStreamReader());
				break;
			default:
				break;
		}

		m_JpegImage.setDecodedImage(bu);
		// The whole decoded raster is kept so that readPixelData can slice rows without decoding
		// again.
		Raster raster = bu.getData();
		m_JpegImage.setImageRaster(raster);
		m_JpegImage.setImageWidth(bu.getWidth());
		m_JpegImage.setImageHeight(bu.getHeight());
		m_JpegImage.setNumTimePoints(1);
		m_JpegImage.setNumZSections(1);
		// Three channels are declared whatever the raster's band count is; readPixelData maps the
		// channels onto the bands it finds.
		m_JpegImage.setNumChannels(3);
		m_JpegImage.setChannelLabel(0, "R");
		m_JpegImage.setChannelLabel(1, "G");
		m_JpegImage.setChannelLabel(2, "B");

		m_JpegImage.setDefaultChannelColor(0, Color.red);
		m_JpegImage.setAssignedChannelColor(0, Color.red);

		m_JpegImage.setDefaultChannelColor(1, Color.green);
		m_JpegImage.setAssignedChannelColor(1, Color.green);

		m_JpegImage.setDefaultChannelColor(2, Color.blue);
		m_JpegImage.setAssignedChannelColor(2, Color.blue);

		m_JpegImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB);
		m_JpegImage.setDestinationDataType(DataProcessor.DATATYPE_UBYTE);

		for (int i = 0; i < 3; i++) {
			m_JpegImage.setAssignedChannelColor(i, IMAGE_CHANNEL_COLORS[i]);
			// A 0–255 range matches 8-bit samples stored as DATATYPE_UBYTE.
			m_JpegImage.setFileChannelMinValue(i, 0.0f);
			m_JpegImage.setFileChannelMaxValue(i, 255.0f);
			m_JpegImage.setChannelEnabled(i, true);
		}

		// Pixel sizes are set to 0.0 µm on X, Y and Z because no physical calibration is taken
		// from the image.
		m_JpegImage.setPixelDimension_um(FiveDImageConstants.IF_REF_X, 0.0);
		m_JpegImage.setPixelDimension_um(FiveDImageConstants.IF_REF_Y, 0.0);
		m_JpegImage.setPixelDimension_um(FiveDImageConstants.IF_REF_Z, 0.0);
	}

	//-----------------------------------------------------------------------------------------------------

	@Override
	public boolean readPixelData(int inChannel,
	                             int inSlice,
	                             int inFrame,
	                             int inStartRow,
	                             int inEndRow,
	                             byte[] out_Data) {
		// The row range is inclusive, so getPixels below is asked for inEndRow - inStartRow + 1
		// rows; for example, rows 2..4 fetch 3 rows.
		boolean bSuccess = true;

		// Passing null lets Raster.getPixels allocate the sample array it returns.
		int[] rgb = null;
		int xSize = m_JpegImage.getImageWidth();
		final Raster rasta = m_JpegImage.getImageRaster();
		// interleaved RGB samples for rows inStartRow..inEndRow
		int[] OW = rasta.getPixels(0, inStartRow, xSize, inEndRow - inStartRow + 1, rgb);

		// ni is the last row offset relative to inStartRow, which is why the loops below run i
		// from 0 through ni inclusive.
		int ni = inEndRow - inStartRow;
		// Each raster row holds nb interleaved samples per pixel (3 for RGB, 1 for grayscale). For
		// example, with RGB and xSize 4 the row stride is 12, and pixel k's green sample sits at row
		// start plus 3k+1. A grayscale source serves its single sample for every channel.
		int nb = rasta.getNumBands();
		int nj = xSize * nb;
		// count walks out_Data linearly, xSize bytes per row. With xSize 4 and rows 2..4, 12 bytes
		// are written, so out_Data must hold at least xSize * (ni + 1) bytes.
		int count = 0;
		// A channel other than 0, 1 or 2 matches no case, and the method returns true with
		// out_Data unchanged.
		switch (inChannel) {
			case 0:
				for (int i = 0; i <= ni; i++) {
					for (int j = i * nj, k = 0; k < xSize; k++) {
						// Masking with 0xFF and then casting keeps the low 8 bits. A sample of 200
						// is stored as the byte -56, which has the same bit pattern.
						out_Data[count++] = (byte) ((OW[j + nb * k]) & 0xFF);
					}
				}
				break;
			case 1:
				for (int i = 0; i <= ni; i++) {
					for (int j = i * nj, k = 0; k < xSize; k++) {
						out_Data[count++] = (byte) ((OW[j + nb * k + (nb > 1 ? 1 : 0)]) & 0xFF);
					}
				}
				break;
			case 2:
				for (int i = 0; i <= ni; i++) {
					for (int j = i * nj, k = 0; k < xSize; k++) {
						out_Data[count++] = (byte) ((OW[j + nb * k + (nb > 2 ? 2 : 0)]) & 0xFF);
					}
				}
				break;
		}


		return bSuccess;
	}

}
