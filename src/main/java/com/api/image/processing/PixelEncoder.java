/*
 * Converts one frame of a five-dimensional image into bytes on an output stream, limited to a
 * region-of-interest box and the shape that box has at a given timepoint and z section. The
 * constructor fixes the source processor, its image, an optional destination image, the ROI and
 * the stream. The two public writers pick a private writer from the encoding and planar-layout
 * constants. Each writer walks the ROI rows top-down or bottom-up and writes zeros outside the
 * shape. Shape pixels are read from pooled data blocks or from a row reader, mapped through
 * PixelTransform tables, and written out. Each writer returns a FrameInfo holding the pixel count,
 * the byte size and statistics.
 */
package com.api.image.processing;

import com.api.framework.geometry.Line5D;
import com.api.framework.geometry.RoiBox;
import com.api.framework.geometry.Shape2D;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.FiveDImage;
import com.api.image.analysis.FrameInfo;
import com.api.image.caching.PooledDataBlock;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.attributes.IJpegFileAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.image.processing.readers.IDataReader;
import com.api.image.processing.readers.MemoryImageReader;
import com.api.image.processing.readers.PooledDataBlockDataReader;
import com.api.iwl.util.PerfUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

/**
 * Encodes pixels from a source datastream into an output datastream in various
 * pixel types 
 */
public class PixelEncoder
{
    //-------------------------------------------------------------------------
    // ENUMS
    //------------------------------------------------------------------------- 
	/**
	 * RGB Color Blending Mode
	 */
	public enum ColorBlendingMode
	{
		/**
		 * Each enabled channel gets its own table of intensity times its own color component.
		 * Channels that overlap add their contributions per component, and the sum is clamped at
		 * 255. For example, a red component of 0.5 maps intensity 200 to 100, and a second channel
		 * can push that total past 255.
		 */
		COLORMODE_RGB_COLORBLENDING_KEEP_COLOR ,
		/**
		 * Like KEEP_COLOR, but first each component is summed over all enabled channels. When a
		 * sum is above 1, every channel's share of that component is divided by the sum before its
		 * table is built. For example, two pure red channels each end up with red 0.5, so full
		 * intensity on both gives 127 + 127 = 254 and stays below the clamp.
		 */
		COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY ,
		/**
		 * The colors argument is read as a 256-entry palette indexed by the transformed 8-bit
		 * intensity, not as one color per channel. Every enabled channel slot gets the same
		 * palette table, with components scaled to 0..255. An inverted color map is applied while
		 * the table is built, not per pixel.
		 */
		COLORMODE_RGB_PALETTE
	};
	
	
	/** No Pixel Encoding **/
	public static final int NO_ENCODING = 0;
	
	
	/** Linear to Square Root Pixel Encoding **/
	public static final int LINEAR_TO_SQUARE_ROOT_ENCODING = 3;
	
	
	/** JPG Pixel Encoding **/
	public static final int JPEG_ENCODING = 4;
	
	
	/** Planar Configuration = Chunky  **/
	public static final int PLANAR_CONFIGURATION_CHUNKY = 0;
	
	
	/** Planar Configuration = Planar **/
	public static final int PLANAR_CONFIGURATION_PLANAR = 1;

	private static final int BYTE_MASK = 0xFF;
	
	/**
	 * Color Map Mode = Palette
	 */
	public static final int COLORMODE_PALETTE = 2;
	
	/**
	 * Holds zero bytes for padding pixels. Each padding write copies the first destBytesPerPixel
	 * bytes of this array, so 24 entries cover any element size a writer requests. One shared
	 * array avoids allocating a new zero buffer for every padding pixel.
	 */
	private static final byte[] ZERO_BUFFER = new byte[] { 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0 };

	/**
	 * Clamp table indexed by a summed channel intensity. It has 256 identity entries followed by
	 * 14 blocks of 256 saturated entries, 3840 entries in all. Fifteen channel contributions of at
	 * most 255 each add up to 3825, so even the largest sum the 15-slot tables can produce lands
	 * inside the table instead of throwing an index exception.
	 */
	private static final int[] PIXEL_CLIPPER = new int[256 + (256 * 14)];
	
	/**
	 * Runs once when the class loads, so the clamp table is filled before any encoder instance can
	 * index it.
	 */
	static
	{
		// The first 256 entries return their own index, because any sum up to 255 already fits in
		// one output byte.
		for(int i=0; i<256; i++)
		{
			PIXEL_CLIPPER[i] = i;
		}
		
		// Every larger sum saturates at 255. For example, a blend of 200 and 150 indexes entry 350
		// and yields 255 instead of wrapping around to 94 as a byte cast would.
		for(int i=256; i<PIXEL_CLIPPER.length; i++)
		{
			PIXEL_CLIPPER[i] = 0xFF;
		}
	}
	
    //-------------------------------------------------------------------------
    // INSTANCE VARIABLES
    //------------------------------------------------------------------------- 
	/** Source Image **/
	private FiveDImage m_SrcImage;
	
	/** Source Processor **/
	private FiveDImageDataProcessor m_SrcProcessor;
	
	/** Destination Image **/
	private FiveDImage m_DestImage;
	
	/** RoiBox **/
	private RoiBox m_Roi;
	
	/** OutputStream **/
	private OutputStream m_OutStream;
	
	/** Pad Size to 16 Bits **/
	private boolean m_PadSizeTo16Bits = false;
	

	/** m_ScalingFactor **/
	private float m_ScalingFactor;
	
	private static ReentrantLock s_WriteLock;
	
	static
	{
		// The lock is static, so one instance is shared by every encoder in the process. Fair mode
		// makes waiting threads acquire it in the order they asked for it.
		s_WriteLock = new ReentrantLock(true);
	}
	
    //-------------------------------------------------------------------------
    // CONSTRUCTORS
    //------------------------------------------------------------------------- 
	/**
	 * Constructor
	 * @param srcProcessor
	 * @param destImage
	 * @param roi
	 * @param outputStream
	 */
	public PixelEncoder(FiveDImageDataProcessor srcProcessor, FiveDImage destImage, RoiBox roi,  OutputStream outputStream)
	{
		// Both public constructors go through _init, so the field setup and the fallback to a
		// default ROI are defined in one place.
		_init(srcProcessor,destImage,roi,outputStream);
	}
	
	
	/**
	 * 
	 * @param srcProcessor
	 * @param outputStream
	 */
	public PixelEncoder(FiveDImageDataProcessor srcProcessor,  OutputStream outputStream)
	{
		// No destination image or ROI is passed here. _init therefore builds the default ROI from
		// the source image and leaves the destination image null. The single-channel writers read
		// the destination image's inversion flag and byte-order helper, so they need the
		// four-argument constructor.
		_init(srcProcessor,null,null,outputStream);
	}
	
	
	/**
	 * 
	 * @param srcProcessor
	 * @param destImage
	 * @param roi
	 * @param outputStream
	 */
	private void _init(FiveDImageDataProcessor srcProcessor, FiveDImage destImage, RoiBox roi, OutputStream outputStream)
	{
		// The processor is kept because all row reads, data types, dataset keys and processor
		// names are queried from it later, not from the image.
		m_SrcProcessor = srcProcessor;
		
		// A processor that is itself a FiveDImage serves as its own source image. Any other
		// processor supplies the image it produces through getDestinationImage. Channel ranges and
		// the default ROI come from whichever image is chosen.
		if (m_SrcProcessor instanceof FiveDImage)
			m_SrcImage = (FiveDImage)srcProcessor;
		else
			m_SrcImage = srcProcessor.getDestinationImage();
		
		// This only logs a warning and carries on. When no ROI was passed, the default ROI below
		// is then requested from that null image.
		if (m_SrcImage == null)
			Debug.warn(this,"PixelEncoder() - Source Image is null!");
		
		// May be null when the two-argument constructor was used. Only the single-channel writers
		// and the ROI size check dereference it.
		m_DestImage = destImage;
		
		// Without an explicit ROI, the box returned by createDefaultRoi on the source image
		// decides every bound, shape and enabled channel used by the writers.
		if (roi == null)
			m_Roi = m_SrcImage.createDefaultRoi();
		else
			m_Roi = roi;
		
	    // The stream is not opened or closed here. Every writer only writes to it and flushes it,
	    // so the caller owns its lifetime and may append several frames in a row.
	    m_OutStream = outputStream;
	    
	    // A factor of 1.0 leaves values unchanged before the square root in the
	    // LINEAR_TO_SQUARE_ROOT path, the only place the field is read.
	    m_ScalingFactor = 1.0f;
	}
	
	
    //-------------------------------------------------------------------------
    // GETTER/SETTER METHODS
    //------------------------------------------------------------------------- 
	/**
	 * Set the Scaling Factor
	 * 
	 * @param scalingFactor
	 */
	public void setScalingFactor(float scalingFactor)
	{
		// The square-root writer divides each transformed pixel by this factor before taking the
		// root. For example, a factor of 4 turns 400 into sqrt(100) = 10. A factor of zero gives
		// infinity for positive pixels and NaN for zero pixels in float arithmetic.
		m_ScalingFactor = scalingFactor;
	}
	
	
	/**
	 * If the total number of bytes written to stream is odd, pad one byte
	 * so that the frame size is a multiple of 16 bits
	 * 
	 * @param abool
	 */
	public void setPadFrameSizeTo16Bits(boolean abool)
	{
		// Only the two single-channel writers check this flag. When the total pixel bytes of a
		// frame are odd, they write one extra byte so the frame size is even. The RGB writers
		// never pad.
		m_PadSizeTo16Bits = abool;
	}

	
    //-------------------------------------------------------------------------
    // PUBLIC METHODS
    //------------------------------------------------------------------------- 
	/**
	 * Writes 5D Image Frame Data to a file (if already encoded) or performs encoding
	 * on a per pixel basis otherwise
	 * 
	 * @throws ErrorProcessingFileException 
	 * @throws FailedToAllocateMemoryException 
	 * @throws IOException 
	 * @throws UnsupportedFileFormatException 
	 * 
	 */
	public FrameInfo writeFrameToDestinationFile(int channel, int zSection, int timepoint, int pixelEncoding, IGenericFileAttributes destAttributes) throws ErrorProcessingFileException, FailedToAllocateMemoryException, UnsupportedFileFormatException, IOException 
	{
		FrameInfo fInfo = null;
		
		// A single channel can be written in two ways: unchanged encoding, or a square-root
		// encoding. JPEG_ENCODING and any other value throw before anything has been written to
		// the stream.
		switch (pixelEncoding)
		{
			case NO_ENCODING:
				// In the raw path each pixel is mapped through the display transform into the
				// attributes' pixel type. When source and destination are both unsigned short with
				// no scaling, the bytes are copied unchanged.
				fInfo = _writeFrameDataToFileFromPDB(channel,zSection,timepoint,destAttributes);
				break;
			case LINEAR_TO_SQUARE_ROOT_ENCODING:
				// In the square-root path each transformed pixel is divided by the scaling factor
				// and replaced by its square root before it is encoded and written.
				fInfo = _writeLinearToSquareRootFrameDataToFileFromPDB(channel,zSection,timepoint,destAttributes);
				break;
			default:
				// The checked exception tells the caller the frame was not written. At this point
				// the stream has not been touched, so the caller can handle it cleanly.
				throw new UnsupportedFileFormatException("Unsupported Pixel Encoding.");
		}
	
		return fInfo;
	}



	/**
	 * Writes an RGB frame using the given planar configuration and pixel encoding
	 * 
	 * @throws ErrorProcessingFileException
	 * @throws FailedToAllocateMemoryException
	 * @throws UnsupportedFileFormatException
	 * @throws IOException
	 */
	public FrameInfo writeRGBFrameToDestinationFile(int planarConfiguration,  Color[] paletteColors, ScalingProcessingAttributes[] channelMappings, ColorBlendingMode colorBlendingMode,  PixelTransform.TransformMethod colorTScalingMethod, int quality, boolean enableAlphaChannel, int pixelEncoding, int blockWidth, int blockHeight, IGenericFileAttributes destAttributes) throws ErrorProcessingFileException, FailedToAllocateMemoryException, UnsupportedFileFormatException, IOException
	{
		FrameInfo fInfo = null;
		
		// The dispatch runs in two levels, first on encoding and then on planar configuration.
		// Only three combinations produce output: chunky raw, planar raw and chunky JPEG.
		switch (pixelEncoding)
		{
			case NO_ENCODING:
				// Uncompressed RGB supports both layouts. Chunky interleaves R, G and B for each
				// pixel, row by row. Planar writes the whole red plane, then the green plane, then
				// the blue plane.
				switch (planarConfiguration)
				{
					case PLANAR_CONFIGURATION_CHUNKY:
						// The chunky writer receives the arguments in this order, and it matches
						// them to its own parameter list by position.
						fInfo = _writeChunkyRGBFrameDataToFile(paletteColors,channelMappings,colorBlendingMode,colorTScalingMethod,quality,enableAlphaChannel,blockWidth,blockHeight,destAttributes);
						break;
					case PLANAR_CONFIGURATION_PLANAR:
						// The planar writer fills three ROI-sized byte planes completely in memory
						// before it writes any byte to the stream.
						fInfo = _writePlanarRGBFrameDataToFileFromPDB(paletteColors,channelMappings,colorBlendingMode,colorTScalingMethod,quality,enableAlphaChannel,blockWidth,blockHeight,destAttributes);
						break;
					default:
						throw new UnsupportedFileFormatException("Unsupported Planar Configuration.");
				}
				break;
			case JPEG_ENCODING:
				// JPEG output is built in an interleaved RGB image, so only the chunky
				// configuration is accepted for it.
				switch (planarConfiguration)
				{
					case PLANAR_CONFIGURATION_CHUNKY:
						// The image is encoded through ImageIO, so the frame size reported
						// afterwards is computed from the pixel count and data type, not from the
						// compressed byte count.
						fInfo = _writeChunkyRGBFrameDataToJPGFileFromPDB(paletteColors,channelMappings,colorBlendingMode,colorTScalingMethod,quality,enableAlphaChannel,blockWidth,blockHeight,destAttributes);
						break;
					default:
						// A planar JPEG is rejected before the stream is touched.
						throw new UnsupportedFileFormatException("Unsupported Planar Configuration.");
				}
				break;
			default:
				// This also covers LINEAR_TO_SQUARE_ROOT_ENCODING, which has no RGB form.
				throw new UnsupportedFileFormatException("Unsupported Pixel Encoding.");
		}
		
		return fInfo;
	}


	/**
	 * Checks to see if the roi is the same size as the destination image
	 * 
	 * @return
	 */
	private boolean _isRoiSameAsDestinationImageSize()
	{
		boolean abool = false;
		// True only when both dimensions match. For example, a 512x512 ROI on a 512x512
		// destination image returns true, but a 512x256 ROI returns false. A destination image is
		// required.
		if(m_Roi.getWidth() == m_DestImage.getImageWidth() && m_Roi.getHeight() == m_DestImage.getImageHeight())
			abool = true;
		return abool;
	}
	
		
	/**
	 * Writes Frame Data to the Output Stream, directly from the PooledDataBlock if possible
	 * 
	 * @param channel
	 * @param zSection
	 * @param timepoint
	 * @param genericFileAttributes
	 * @return 
	 * @throws FailedToAllocateMemoryException 
	 * @throws ErrorProcessingFileException 
	 * @throws IOException 
	 * @throws UnsupportedFileFormatException 
	 */
	private FrameInfo _writeFrameDataToFileFromPDB(int channel, int zSection, int timepoint, IGenericFileAttributes genericFileAttributes) throws ErrorProcessingFileException, FailedToAllocateMemoryException, UnsupportedFileFormatException, IOException
	{
		// Scratch space for one encoded output pixel. Eight bytes comfortably hold the widest
		// element written here, a four-byte int or float. Its first byte is also reused later as
		// the pad byte for odd-sized frames.
		byte[] byteBuffer = new byte[8];
		int buffPosition = 0;
		
		float pixelValue = 0;
		
		FrameInfo fInfo = new FrameInfo();
		//-----------------------------------------------------------------
		// Init
		//-----------------------------------------------------------------	
		float lfileMin = Float.MAX_VALUE;
		// Starts at the most negative float, so the first transformed pixel always becomes the
		// maximum. Float.MIN_VALUE would be the smallest positive float, which is the wrong
		// starting point.
		float lfileMax = 0 - Float.MAX_VALUE;
		// The sum is kept in a double so it stays precise over frames with millions of pixels. On
		// the raw-copy path it is reset and rebuilt from the output bytes.
		double lfileTotal = 0;
		
		// Counts only pixels that passed through the transform. The mean on the transform path
		// divides by this count, so zero padding does not lower it.
		long numTransformedPixels = 0;
		// Counts every pixel of the frame, margins and zero rows included, and sets the reported
		// byte size. On the raw-copy path it is replaced by the number of pixels produced in the
		// buffer.
		long numPixels = 0;
		
		// Exactly one of the two readers below is filled in, depending on the runtime type of the
		// processor's active data reader. The flag records which one, so the row loop does not
		// have to test the type again.
		boolean arePooledDataBlocksAvailable = false;
		PooledDataBlockDataReader pooledDataBlockDataReader = null;
		MemoryImageReader memoryImageReader = null;
		IDataReader dataReader;
		
		// On the memory reader path this buffer is allocated once and reused for every row. It
		// stays null when pooled blocks are used.
		byte[] rawPixelData = null;
		
		// Performance marks below record timing checkpoints for the in-memory transform, the
		// stream write and completion, labelled with this encoder.
		PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);
		Debug.info("Start file write " + genericFileAttributes.getDestinationFilePath());
		
		// The transformer is built once per frame. Its table is computed only after the attributes
		// have set its ranges, gamma and method.
		PixelTransform imageScaling = new PixelTransform();
		
		// The shape for this exact timepoint and z section decides, row by row, which columns hold
		// real data and which become zero margins.
		Shape2D currentShape = m_Roi.get3DShapeAtTimepoint(timepoint).get2DShapeAtZSection(zSection);
		// ROI bounds are inclusive. Left margin, shape span and right margin add up to maxX - minX
		// + 1 pixels per row. For example, minX 10 and maxX 19 give ten pixels.
		int minX = m_Roi.getMinX();
		int maxX = m_Roi.getMaxX();
		int minY = m_Roi.getMinY();
		int maxY = m_Roi.getMaxY();
		
		// The shape may cover fewer rows than the ROI. The rows before and after it in walk order
		// become full rows of zeros.
		int minShapeY = currentShape.getMinY();
		int maxShapeY = currentShape.getMaxY();
		// The number of pixels in each full zero row written before and after the shape.
		int roiWidth   = m_Roi.getWidth();
		
		// Source bytes are always decoded with the swapped helper, whatever byte order the
		// destination uses.
		InterfaceByteArrayIO abyteArrayIOHelper = new ByteArrayIOSwapped();
		// The destination image's own helper decides how each encoded pixel's bytes are laid out
		// on the stream. Comparing its class with the source helper's class decides whether raw
		// copying is allowed.
		InterfaceByteArrayIO bByterrayIOHelper = m_DestImage.getByteArrayIOObject();
		
		boolean isFlipped = false;
		// An inverted destination is written bottom row first, so the walk direction and the
		// shape's start and end rows are swapped.
		if (m_DestImage.isDataInverted())
			isFlipped = true;
		else
			isFlipped = false;
		
		int currRow, currShapeY, lastRow, shapeMaxY, increment, terminationRow;
		
		// Bottom-up walk: start at maxY and step -1 until y reaches minY - 1. The shape's maximum
		// row becomes its start, so the zero-row counts still compare the first and last rows in
		// walk order.
		if (isFlipped)
		{
			currRow = maxY;
			currShapeY = maxShapeY;
			lastRow = minY;
			shapeMaxY = minShapeY;
			increment = -1;
			terminationRow = minY - 1;
		}
		else
		{
			// Top-down walk: start at minY and stop at maxY + 1. For example, rows 5..9 visit 5,
			// 6, 7, 8 and 9, then stop at 10, which is why the loop tests with != rather than <.
			currRow   = minY;
			currShapeY = minShapeY;
			lastRow = maxY;
			shapeMaxY = maxShapeY;
			increment = +1;
			terminationRow = maxY + 1;
		}
		
		// The source type and its size come from the processor's active output, because that is
		// the layout the readers and pooled blocks return.
		int srcDataType = m_SrcProcessor.getActiveDestinationDataType();
		int srcBytesPerPixel = m_SrcProcessor.getActiveDestinationDataTypeByteSize();
		
		// The destination type is read from the attributes as they stand at this point, before the
		// unknown-type check further down.
		int destDataType = genericFileAttributes.getTransformPixelType();
		// Bytes per output pixel, used for padding writes and buffer sizing. For example, 2 for
		// unsigned short and 4 for float.
		int destBytesPerPixel = DataProcessor.getDataTypeByteSize(destDataType);		
						
		//---------------------------------------------------------------------
		// Parse Conversion Attributes
		//---------------------------------------------------------------------
		float lowInput  = m_SrcImage.getFileChannelMinValue(channel);
		// By default the output range equals the input range, so with no attributes the transform
		// keeps values where they are.
		float highInput = m_SrcImage.getFileChannelMaxValue(channel);
		float lowOutput = lowInput;
		float highOutput = highInput;
		// A gamma of 1.0 gives a straight line between the input and output ranges.
		float gammaValue = 1.0f;
		
		// With no attributes the method stays NONE, which also allows the raw-copy path when the
		// types match.
		PixelTransform.TransformMethod transformMethod = PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE;
		if(genericFileAttributes != null)
		{
			// This channel's display minimum, maximum and gamma replace the defaults. They decide
			// how input values are stretched into the output range.
			lowOutput = genericFileAttributes.getDisplayMin(channel);
			highOutput = genericFileAttributes.getDisplayMax(channel);
			gammaValue = genericFileAttributes.getDisplayGamma(channel);
			// The scaling method chooses the input range below and decides whether bytes can be
			// copied unchanged.
			transformMethod = genericFileAttributes.getTransformScalingMethod();
			// -1: no transform pixel type set, use the source data type
			if (genericFileAttributes.getTransformPixelType() == DataProcessor.DATATYPE_UNKNOWN)
				genericFileAttributes.setTransformPixelType(m_SrcProcessor.getActiveDestinationDataType());
		}
		
		// DATA_MINMAX widens the input range to the smallest minimum and largest maximum over all
		// enabled channels, so every channel shares one scale instead of being stretched
		// separately.
		if (transformMethod == PixelTransform.TransformMethod.TRANSFORM_METHOD_DATA_MINMAX)
		{
			//---------------------------------------------------------------------
			// Use min/max values of all enabled channels
			//---------------------------------------------------------------------
			lowInput = m_SrcImage.getEnabledChannelsFileMinValue();
			highInput = m_SrcImage.getEnabledChannelsFileMaxValue();
		}
		
		//---------------------------------------------------------------------
		// Set up the transformer
		//---------------------------------------------------------------------
		imageScaling.setTransformAttributes(srcDataType, destDataType, 
												lowInput, highInput, 
												lowOutput, highOutput, 
												gammaValue, transformMethod);
		// The table must be built after setTransformAttributes, because the pixel loops call
		// getLUTValue for 8- and 16-bit sources and read it directly.
		imageScaling.calculateLUT();
				
		
		//---------------------------------------------------------------------
		// Unsigned short data (type 4) with no transform - rows are copied as is
		//---------------------------------------------------------------------
		boolean isSourceAndDestinationSame = (srcDataType == destDataType 
				&& abyteArrayIOHelper.getClass() == bByterrayIOHelper.getClass()
				&& srcDataType == DataProcessor.DATATYPE_USHORT
				&& transformMethod == PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE);
		
		// Zero rows for the part of the ROI before the shape begins in walk order. They go
		// straight to the stream, ahead of the buffered rows written later, so the output stays in
		// row order.
		if (currShapeY < currRow)
		{
			// For example, a first walk row of 10 and a shape start of 7 give three zero rows of
			// roiWidth pixels each.
			int numPadBytes = currRow - currShapeY;
			for(int j=0; j<numPadBytes; j++)
			{
				for(int h=0; h<roiWidth; h++)
				{
					
					// Each zero pixel takes destBytesPerPixel bytes from the shared zero array,
					// one write call per pixel.
					m_OutStream.write(ZERO_BUFFER,0,destBytesPerPixel);
					// Counted toward the frame size but not toward the mean.
					numPixels++;
				}
			}
		}
		
		// The dataset key and processor name select which processed blocks the pooled reader hands
		// back.
		String keyID = m_SrcProcessor.getActiveDataSetKeyID();
		String processorName = m_SrcProcessor.getActiveProcessorName();
		dataReader = m_SrcProcessor.getActiveDataReaderObject();
		
		// Pooled blocks are used when the active reader provides them. Any other reader goes
		// through the per-row copy path.
		if (dataReader instanceof PooledDataBlockDataReader)
		{
			pooledDataBlockDataReader = (PooledDataBlockDataReader)dataReader;
			arePooledDataBlocksAvailable = true;				
		}	
		else
		{
			// Any reader that is not a pooled block reader is cast to MemoryImageReader; a row
			// buffer sized to the full source row is reused for every row.
			memoryImageReader = (MemoryImageReader)dataReader;
			// One full source row: bytes per pixel times the processor's column count. For
			// example, 1024 columns of 2-byte data need 2048 bytes. The buffer is reused for every
			// row.
			rawPixelData = new byte[srcBytesPerPixel * m_SrcProcessor.getActiveDestinationNumDataColumns()];	
		}
	
		// The whole frame is built in memory and written in one call. The size is width times
		// height times pixel size, plus 100 spare bytes per row. For example, a 100x50 ROI of
		// 2-byte pixels takes 10000 + 5000 = 15000 bytes.
		byte[] producedBuffer = new byte[m_Roi.getWidth() * m_Roi.getHeight() * destBytesPerPixel + m_Roi.getHeight()*100];
		// The next free byte in producedBuffer. After the loop it is also the number of bytes
		// produced from the shape rows.
		int offset =0;
		
		
		// Testing with != works for both walk directions, because terminationRow is always one
		// step past the last row.
		for (int y = currRow; y != terminationRow; y += increment)
		{
			// The columns the shape covers on this row, inclusive at both ends.
			int xMin = currentShape.findMinXatY(y);
			int xMax = currentShape.findMaxXatY(y);
			
			//---------------------------------------------------------------------
			// If shape scanform margin on l., add padding bytes
			//---------------------------------------------------------------------
			if (xMin > minX)
			{
				// For example, minX 10 and xMin 12 put two zero pixels before the row's data.
				int numPadBytes = xMin - minX;
				
				for(int j=0; j<numPadBytes; j++)
				{
					for(int h=0; h<destBytesPerPixel; h++)
					{
						// Zeros go into the buffer byte by byte rather than to the stream, so the
						// row stays in place between its neighbours.
						producedBuffer[offset++] = 0;
					}
					
					numPixels++;
				}
			}
			
			// The source row to fetch. It equals the ROI row unless the processor stores its rows
			// upside down.
			int yRowIndex = y;
			// Mirrors the row index. With 100 source rows, ROI row 0 reads source row 99 and row
			// 99 reads row 0.
			if (m_SrcProcessor.isDataInverted())
				yRowIndex = m_SrcProcessor.getActiveDestinationNumDataRows() -1 - y;

			
			if (arePooledDataBlocksAvailable)
			{
				// A domain covering exactly one row of this channel, z section and timepoint, with
				// the same start and end row.
				FiveDDataBlockDomain fddbd = new FiveDDataBlockDomain(m_SrcProcessor.getActiveDestinationNumDataColumns(), m_SrcProcessor.getActiveDestinationNumDataRows(), channel, zSection, timepoint, yRowIndex, yRowIndex);	
				// Splits the domain at data-block boundaries. Only the first segment is requested
				// below, so the row is expected to lie within one block.
				FiveDDataBlockDomain[] segmentedFiveDDataBlockDomains = fddbd.getSegmentedDataBlockDomains(m_SrcProcessor.getActiveDestinationDataTypeByteSize(),isFlipped);
				// The block belongs to the pool and is handed back through releasePooledDataBlock
				// once the row has been read.
				PooledDataBlock pooledDataBlock = pooledDataBlockDataReader.acquireProcessedPooledDataBlock(keyID, processorName, segmentedFiveDDataBlockDomains[0]);
				
				// When no block is returned, this row gets no shape pixels. Its left and right
				// margins are still written, so it contributes fewer bytes than a full row.
				if (pooledDataBlock != null)
				{
					// The block's backing array. It is read only until the block is released
					// below.
					byte[] blockData = pooledDataBlock.getDataBuffer();
					// Byte offset of this row's column 0 inside the block's buffer.
					long pixelOffset = fddbd.getByteOffsetInDataBlock(yRowIndex, pooledDataBlock);
				
				
					// Raw path: the shape columns' bytes are copied unchanged with one arraycopy
					// per row.
					if (isSourceAndDestinationSame)
					{
						// For example, a row offset of 4096, xMin 12 and 2-byte pixels start the
						// copy at byte 4120.
						int srcIndex = (int)(pixelOffset + (xMin*srcBytesPerPixel));
						// The inclusive column count times the pixel size. For example, columns 12
						// to 17 are 6 pixels, or 12 bytes.
						int lengthToRead = ((xMax-xMin+1)*srcBytesPerPixel);
						
						System.arraycopy(blockData, srcIndex, producedBuffer, offset, lengthToRead);
						// The copy path adds nothing to the counters. They are rebuilt from the
						// produced bytes after the stream write.
						offset += lengthToRead;
					}
					else
					{
						// Transform path: each column is decoded, mapped, recorded in the
						// statistics and encoded again in the destination type.
						for (int x=xMin; x <= xMax; x++)
						{
							// 0xFFFFFFFF is the int -1, which widens to a long with every bit set,
							// so the mask leaves the offset unchanged before the int cast.
							int srcIndex = (int) ((pixelOffset + (x*srcBytesPerPixel)) & 0xFFFFFFFF);
							// 8- and 16-bit values go through the precomputed table. 32-bit ints
							// and floats are too wide for a table and are transformed directly.
							switch (srcDataType)
							{
								case DataProcessor.DATATYPE_SBYTE: // byte
									// A signed byte at this index, one byte per pixel.
									pixelValue = imageScaling.getLUTValue(InterfaceByteArrayIO.readByte(srcIndex,blockData));
									break;
								case DataProcessor.DATATYPE_UBYTE: // unsigned byte
									// An unsigned byte, giving 0..255 as the table index.
									pixelValue = imageScaling.getLUTValue(InterfaceByteArrayIO.readUByte(srcIndex,blockData));
									break;
								case DataProcessor.DATATYPE_SSHORT: // short
									// Shorts are decoded with the swapped helper, matching the
									// source byte order used everywhere in this writer.
									pixelValue = imageScaling.getLUTValue(abyteArrayIOHelper.readShort(srcIndex,blockData));
									break;
								case DataProcessor.DATATYPE_USHORT: // unsigned short
									// Unsigned shorts give 0..65535 before the table lookup.
									pixelValue = imageScaling.getLUTValue(abyteArrayIOHelper.readUShort(srcIndex,blockData));
									break;
								case DataProcessor.DATATYPE_SLONG: // int
								case DataProcessor.DATATYPE_ULONG: // unsigned int
									// Signed and unsigned ints are both read as a signed int
									// before transformPixel.
									pixelValue = imageScaling.transformPixel(abyteArrayIOHelper.readInt(srcIndex,blockData));
									break;
								case DataProcessor.DATATYPE_FLOAT: // float
									// Floats are transformed value by value, with no table.
									pixelValue = imageScaling.transformPixel(abyteArrayIOHelper.readFloat(srcIndex,blockData));
									break;
							}
							
							// Both counters rise together here. The mean later divides by the
							// transformed count only.
							numTransformedPixels++;
							numPixels++;
							// Summed before any narrowing cast, so the mean reflects the
							// transformed values rather than the truncated output.
							lfileTotal += pixelValue;
			
								
						
							// Minimum and maximum are taken on the transformed floats, before the
							// narrowing casts below.
							if (pixelValue < lfileMin)
								lfileMin = pixelValue;
							
							if (pixelValue > lfileMax)
								lfileMax = pixelValue;
							
							// Each pixel is encoded at the start of the scratch array, which is
							// then copied into the frame buffer.
							buffPosition = 0;
							// Casts truncate toward zero. For example, 12.9 written as a short
							// becomes 12, and 3.99 written as a byte becomes 3.
							switch (destDataType)
							{
								case DataProcessor.DATATYPE_SBYTE: // byte
									InterfaceByteArrayIO.writeByte((int)pixelValue,buffPosition, byteBuffer);
									break;
								case DataProcessor.DATATYPE_UBYTE: // unsigned byte
									// An unsigned byte is handed to the helper as the truncated
									// int.
									InterfaceByteArrayIO.writeUByte((int)pixelValue,buffPosition, byteBuffer);
									break;
								case DataProcessor.DATATYPE_SSHORT: // short
									bByterrayIOHelper.writeShort((short)pixelValue, buffPosition, byteBuffer);
									break;
								case DataProcessor.DATATYPE_USHORT: // unsigned short
									// The short cast keeps the low 16 bits. For example, 40000.0
									// becomes the short -25536, whose bits still read back as
									// 40000 unsigned.
									bByterrayIOHelper.writeUShort((short)pixelValue, buffPosition, byteBuffer);
									break;
								case DataProcessor.DATATYPE_SLONG: // int
								case DataProcessor.DATATYPE_ULONG: // unsigned int
									// Int and unsigned int share one four-byte encoding.
									bByterrayIOHelper.writeInt((int)pixelValue, buffPosition, byteBuffer);
									break;
								case DataProcessor.DATATYPE_FLOAT: // float
									// Floats keep their fraction and are written in four bytes.
									bByterrayIOHelper.writeFloat(pixelValue, buffPosition, byteBuffer);
									break;
							}
								
							// Copies exactly destBytesPerPixel bytes, so leftover bytes from
							// earlier, wider writes in the scratch array are ignored.
							for(int s=0; s<destBytesPerPixel; s++)
								producedBuffer[offset++] = byteBuffer[s];
						
						}
					}
					
					// Returns the block right after the row is read, so the pool can reuse it.
					// Nothing is released when no block was acquired.
					pooledDataBlockDataReader.releasePooledDataBlock(pooledDataBlock);
				}
				
			}
			else
			{
				// The memory reader fills rawPixelData with the whole source row for this channel,
				// z section, timepoint and row.
				memoryImageReader.getDataAtDomain(new Line5D(channel, zSection, timepoint, yRowIndex), rawPixelData);
				
				if (isSourceAndDestinationSame)
				{
					// Offsets are relative to the row buffer, which starts at column 0, so no
					// block offset is added.
					int srcIndex = (xMin*srcBytesPerPixel);
					int lengthToRead = ((xMax-xMin+1)*srcBytesPerPixel);
					
					System.arraycopy(rawPixelData, srcIndex, producedBuffer, offset, lengthToRead);
					offset += lengthToRead;
				}
				else
				{
					// The same decode, transform, statistics and encode steps as the pooled path,
					// reading from the row buffer.
					for (int x=xMin; x <= xMax; x++)
					{
						// For example, column 12 of 4-byte floats starts at byte 48.
						int srcIndex = x*srcBytesPerPixel;
						
						switch (srcDataType)
						{
							case DataProcessor.DATATYPE_SBYTE: // byte
								pixelValue = imageScaling.getLUTValue(InterfaceByteArrayIO.readByte(srcIndex,rawPixelData));
								break;
							case DataProcessor.DATATYPE_UBYTE: // unsigned byte
								pixelValue = imageScaling.getLUTValue(InterfaceByteArrayIO.readUByte(srcIndex,rawPixelData));
								break;
							case DataProcessor.DATATYPE_SSHORT: // short
								// Signed 16-bit values also index the table.
								pixelValue = imageScaling.getLUTValue(abyteArrayIOHelper.readShort(srcIndex,rawPixelData));
								break;
							case DataProcessor.DATATYPE_USHORT: // unsigned short
								pixelValue = imageScaling.getLUTValue(abyteArrayIOHelper.readUShort(srcIndex,rawPixelData));
								break;
							case DataProcessor.DATATYPE_SLONG: // int
							case DataProcessor.DATATYPE_ULONG: // unsigned int
								// 32-bit values skip the table here too.
								pixelValue = imageScaling.transformPixel(abyteArrayIOHelper.readInt(srcIndex,rawPixelData));
								break;
							case DataProcessor.DATATYPE_FLOAT: // float
								pixelValue = imageScaling.transformPixel(abyteArrayIOHelper.readFloat(srcIndex,rawPixelData));
								break;
						}
						
						// Statistics match the pooled path, so both readers report alike.
						numTransformedPixels++;
						numPixels++;
						lfileTotal += pixelValue;
		
							
					
						if (pixelValue < lfileMin)
							lfileMin = pixelValue;
						
						if (pixelValue > lfileMax)
							lfileMax = pixelValue;
						
						buffPosition = 0;
						// Encoded with the destination image's byte-order helper, as on the pooled
						// path.
						switch (destDataType)
						{
							case DataProcessor.DATATYPE_SBYTE: // byte
								InterfaceByteArrayIO.writeByte((int)pixelValue,buffPosition, byteBuffer);
								break;
							case DataProcessor.DATATYPE_UBYTE: // unsigned byte
								InterfaceByteArrayIO.writeUByte((int)pixelValue,buffPosition, byteBuffer);
								break;
							case DataProcessor.DATATYPE_SSHORT: // short
								bByterrayIOHelper.writeShort((short)pixelValue, buffPosition, byteBuffer);
								break;
							case DataProcessor.DATATYPE_USHORT: // unsigned short
								bByterrayIOHelper.writeUShort((short)pixelValue, buffPosition, byteBuffer);
								break;
							case DataProcessor.DATATYPE_SLONG: // int
							case DataProcessor.DATATYPE_ULONG: // unsigned int
								bByterrayIOHelper.writeInt((int)pixelValue, buffPosition, byteBuffer);
								break;
							case DataProcessor.DATATYPE_FLOAT: // float
								bByterrayIOHelper.writeFloat(pixelValue, buffPosition, byteBuffer);
								break;
						}
							
			
						// Only the destination size is copied into the frame buffer.
						for(int s=0; s<destBytesPerPixel; s++)
							producedBuffer[offset++] = byteBuffer[s];
					}
				}
				
			}
			
			//-----------------------------------------------------------------
			// If shape scanform margin on r., add padding bytes
			//-----------------------------------------------------------------
			if (maxX > xMax)
			{
				// For example, maxX 19 and xMax 17 give two zero pixels. With a left margin of 2
				// and 6 data pixels, the row totals 10 pixels, the ROI width.
				int numPadBytes = maxX - xMax;
				for(int j=0; j<numPadBytes; j++)
				{
					for(int h=0; h<destBytesPerPixel; h++)
					{
						producedBuffer[offset++] = 0;
					}
					
					numPixels++;
				}
			}
		}
		
		
		// The timing mark records which path ran, whether raw copying was used, and how many bytes
		// were produced.
		pm.mark("Memory transformed " + arePooledDataBlocksAvailable + ", " + isSourceAndDestinationSame + ", " + offset);
		// One write sends all shape rows. The leading zero rows were already written directly, so
		// the stream stays in row order.
		m_OutStream.write(producedBuffer,0,offset);
		pm.mark("Stream to disk: " + offset + " bytes");
		
		//---------------------------------------------------------------------
		// Write out zeroes when we've reached the bottom of the shape 
		//---------------------------------------------------------------------
		if (shapeMaxY < lastRow)
		{
			// Trailing zero rows after the shape ends in walk order. They are written after the
			// buffered rows, each roiWidth pixels wide.
			int numPadBytes = lastRow - shapeMaxY;
			for(int j=0; j<numPadBytes; j++)
			{
				for(int h=0; h<roiWidth; h++)
				{
					// Counted in numPixels, which the raw path replaces below.
					m_OutStream.write(ZERO_BUFFER,0,destBytesPerPixel);
					numPixels++;
				}
			}
		}
		
		// Only the raw-copy path has to compute statistics from the output bytes, because none of
		// its pixels passed through the transform.
		ShortBuffer buffer = null;
		if(isSourceAndDestinationSame)
		{
			// Wraps the produced bytes without copying them. Reading starts at byte 0.
			ByteBuffer byteBuff = ByteBuffer.wrap(producedBuffer);
			// On this path the destination helper's class equals ByteArrayIOSwapped, so this test
			// always passes and the short view is little-endian. A ByteBuffer is big-endian by
			// default.
			if (bByterrayIOHelper instanceof ByteArrayIOSwapped)
				byteBuff.order(ByteOrder.LITTLE_ENDIAN);
			buffer = byteBuff.asShortBuffer();
			// Reset, because the copy loop never added to it.
			lfileTotal = 0;
			// The pixel count becomes produced bytes divided by pixel size, which leaves out the
			// zero rows written straight to the stream. For example, 15000 bytes of 2-byte pixels
			// give 7500.
			numPixels = offset/destBytesPerPixel;
		}
		
		
		// The frame size in bytes before any padding. For example, 7500 pixels of 2 bytes give
		// 15000.
		long numPixelBytes = numPixels*destBytesPerPixel;
		// Padding keeps each frame at an even number of bytes when the caller asked for it.
		if (m_PadSizeTo16Bits)
		{
			//if the number of total bytes that represent the image data is odd
			if((numPixelBytes & 1) == 1)
			{
				// Writes the first scratch byte, which holds the first byte of the last encoded
				// pixel, or zero if none was encoded. For example, 3 unsigned-byte pixels become a
				// 4-byte frame.
				m_OutStream.write(byteBuffer, 0, 1);
				numPixelBytes++;
			}
		}
			
		// Flushes so the frame's bytes reach the underlying sink before its FrameInfo is returned.
		m_OutStream.flush();
		
		if (isSourceAndDestinationSame)
		{
			// Walks every produced 16-bit value, including margin zeros within the shape rows, so
			// a margin can set the minimum to 0.
			for(int i=0; i<offset/destBytesPerPixel; i++)
			{
				// Masking with 0xFFFF reads the short as unsigned. For example, the bits of -1
				// give 65535.
				float conversion = buffer.get(i) & 0xFFFF;
				if(conversion > lfileMax)
					lfileMax = conversion;
				
				if(conversion < lfileMin)
					lfileMin = conversion;
				
				lfileTotal += conversion;
			}
		}
		
		//---------------------------------------------------------------------
		// Update the images frame info object
		//---------------------------------------------------------------------
		fInfo.setPixelCount(numPixels);
		// The frame size includes the pad byte when one was written.
		fInfo.setFrameSize(numPixelBytes);
		fInfo.setFrameMin(lfileMin);
		fInfo.setFrameMax(lfileMax);
		
		// The raw path divides by all produced pixels, the transform path by transformed pixels
		// only. With no transformed pixels the division is 0.0 / 0, which gives NaN.
		if (isSourceAndDestinationSame)
			fInfo.setFrameMean((float)(lfileTotal/(double)numPixels));
		else
			fInfo.setFrameMean((float)(lfileTotal/(double)numTransformedPixels));
		
		pm.mark("Done with " + genericFileAttributes.getDestinationFilePath());
		return fInfo;
	}


    /** Writes the square root of the scaled pixels of the channel, z section and timepoint for the entire ROI,
    * read from the pooled data blocks, to the output stream.
    * 
    * @param channel the channel to write
    * @param section the z section to write
    * @param timepoint the timepoint to write
    * @param attrs the file attributes holding the display and transform settings
    * @return the pixel count, size, min, max and mean of the written frame
    * @throws ErrorProcessingFileException
    * @throws FailedToAllocateMemoryException
    * @throws UnsupportedFileFormatException
    * @throws IOException 
    */
    private FrameInfo _writeLinearToSquareRootFrameDataToFileFromPDB(int channel,int section,int timepoint,IGenericFileAttributes attrs) throws ErrorProcessingFileException,FailedToAllocateMemoryException,UnsupportedFileFormatException,IOException
      {
        // The input range for the transformer. It starts as this channel's file range.
        float fileMinValue,fileMaxValue; //used to set PixelTransform
        float displayMin,displayMax,displayGamma; //used to set PixelTransform
        // The extremes start at opposite ends of the float range, so the first rooted value sets
        // both.
        float frameMinValue=Float.MAX_VALUE;
        float frameMaxValue=-Float.MAX_VALUE;
        // Holds values before the square root, so the reported mean is on that scale while the
        // minimum and maximum are on the rooted scale.
        double frameValueSum=0.0d;
        int frameValueSumCount=0;

        // An int, so the pixel count times the element size must stay below 2^31 bytes.
        int frameSize=0;
        int pixelCount=0;

        // Stays NONE when no attributes are given.
        PixelTransform.TransformMethod transformScalingMethod=PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE;
        // No table is computed for this transformer. Every pixel, 8-bit ones included, goes
        // through transformPixel.
        PixelTransform transformer=new PixelTransform();

        Shape2D shape=m_Roi.get3DShapeAtTimepoint(timepoint).get2DShapeAtZSection(section);

        // Inclusive ROI column bounds, used for the left and right zero margins.
        int roiMinX=m_Roi.getMinX();
        int roiMaxX=m_Roi.getMaxX();

        int roiMinY=m_Roi.getMinY();
        int roiMaxY=m_Roi.getMaxY();

        // The shape's row range. ROI rows outside it become zero rows.
        int shapeMinY=shape.getMinY();
        int shapeMaxY=shape.getMaxY();

        int roiWidth=m_Roi.getWidth();

        int readIndex,x,y;

        float pixelValue=0;

        int srcDataType;
        int srcDataTypeByteSize;
        int destDataType;
        int destDataTypeByteSize;

        String datasetID;
        String processorName;

        byte[] dataBlocData;

        FrameInfo frameInfo;
        PooledDataBlock pdb;
        PooledDataBlockDataReader pddReader;

        // inyi is the step, inye the first row, and stopY one step past the last row.
        int inyi,inye,stopY=0; //Direction of the y axis incrementer, initial value, end value and stop criterium
        int roiEndY,shapeStartY,shapeEndY; //Last ROI row and first/last shape rows in the direction of the y axis

        // Source pixels are always decoded in swapped byte order.
        InterfaceByteArrayIO byteArrayIOObject=new ByteArrayIOSwapped();
        // The destination helper decides how output values are encoded.
        InterfaceByteArrayIO destinationByteArrayIOObject=m_DestImage.getByteArrayIOObject();

        // An inverted destination is written bottom row first.
        boolean dataInverted=m_DestImage.isDataInverted();

        // Scratch for one output element. At most 4 bytes are used, and its first byte also serves
        // as the pad byte.
        byte[] outputBuffer=new byte[8];

        frameInfo=new FrameInfo();

        // Bottom-up walk from roiMaxY down to roiMinY, stopping at roiMinY - 1.
        if(dataInverted)
          {
            inyi=-1;
            inye=roiMaxY;
            stopY=roiMinY-1;
            roiEndY=roiMinY;
            shapeStartY=shapeMaxY;
            shapeEndY=shapeMinY;
          }
        else
          {
            // Top-down walk from roiMinY up to roiMaxY, stopping at roiMaxY + 1.
            inyi=1;
            inye=roiMinY;
            stopY=roiMaxY+1;
            roiEndY=roiMaxY;
            shapeStartY=shapeMinY;
            shapeEndY=shapeMaxY;
          }

        srcDataType=m_SrcProcessor.getActiveDestinationDataType();
        srcDataTypeByteSize=m_SrcProcessor.getActiveDestinationDataTypeByteSize();

        // Without attributes the output keeps the source type.
        destDataType=(attrs!=null)?attrs.getTransformPixelType():srcDataType;
        // Element size in bytes, used for padding and for the frame size. For example, 4 for
        // float.
        destDataTypeByteSize=DataProcessor.getDataTypeByteSize(destDataType);

        // This channel's own file range, used unless DATA_MINMAX is chosen.
        fileMinValue=m_SrcImage.getFileChannelMinValue(channel);
        fileMaxValue=m_SrcImage.getFileChannelMaxValue(channel);

        //Setup local min/max values
        displayMin=fileMinValue;
        displayMax=fileMaxValue;
        // A gamma of 1 leaves the curve linear.
        displayGamma=1.0f;

        //Scrape up the min, max, gamma associated with the file attributes selected
        if(attrs!=null)
          {
            // Display settings from the attributes replace the defaults.
            displayMin=attrs.getDisplayMin(channel);
            displayMax=attrs.getDisplayMax(channel);
            displayGamma=attrs.getDisplayGamma(channel);
            transformScalingMethod=attrs.getTransformScalingMethod();

            //If the transform pixel type is -1, set it to the source data type
            if(attrs.getTransformPixelType()==DataProcessor.DATATYPE_UNKNOWN)
              {
                // An unknown transform type is resolved to the source type and stored back into
                // the attributes. The local type and its size then follow it, so later writes use
                // the matching element size.
                attrs.setTransformPixelType(m_SrcProcessor.getActiveDestinationDataType());
                destDataType=attrs.getTransformPixelType();
                destDataTypeByteSize=DataProcessor.getDataTypeByteSize(destDataType);
              }
          }

        //Reset current min/max values if the transform scaling method is set to min/max, otherwise keep the channel's file min/max values
        if(transformScalingMethod==PixelTransform.TransformMethod.TRANSFORM_METHOD_DATA_MINMAX)
          {
            // DATA_MINMAX makes every enabled channel share one input range, from the smallest
            // minimum to the largest maximum.
            fileMinValue=m_SrcImage.getEnabledChannelsFileMinValue();
            fileMaxValue=m_SrcImage.getEnabledChannelsFileMaxValue();
          }

        //Configure the pixel transformer
        transformer.setTransformAttributes(srcDataType,destDataType,fileMinValue,fileMaxValue,displayMin,displayMax,displayGamma,transformScalingMethod);

        //Write empty rows for the difference between the shape's start row and the ROI's start row
        if(shapeStartY<inye)
          {
            // For example, a first walk row of 10 and a shape start of 7 give three zero rows.
            int numExcessRows=inye-shapeStartY;

            for(y=0;y<numExcessRows;y++)
              {
                for(x=0;x<roiWidth;x++)
              {
                // Zero pixels go straight to the stream, one element at a time.
                m_OutStream.write(ZERO_BUFFER,0,destDataTypeByteSize);
                pixelCount++;
              }
              }
          }

        datasetID=m_SrcProcessor.getActiveDataSetKeyID();
        processorName=m_SrcProcessor.getActiveProcessorName();

        // Requires the active reader to be a PooledDataBlockDataReader. Any other type throws
        // ClassCastException here, before any shape row is written.
        pddReader=(PooledDataBlockDataReader)m_SrcProcessor.getActiveDataReaderObject();

        //First get the data from the 3d shape
        for(y=inye;y!=stopY;y+=inyi)
          {
            //Get the minx,maxx for the current y value
            int minX=shape.findMinXatY(y);
            int maxX=shape.findMaxXatY(y);

            //Write empty pixels between the ROI's min x and the current min x
            if(minX>roiMinX)
              {
                // The number of zero pixels between the ROI's first column and the shape's first
                // column on this row.
                int numExcessRows=minX-roiMinX;
                for(x=0;x<numExcessRows;x++)
              {
                m_OutStream.write(ZERO_BUFFER,0,destDataTypeByteSize);
                pixelCount++;
              }
              }

            FiveDDataBlockDomain blockDomain;
            int scanDatay;

            // Mirrors the row when the processor stores its rows upside down. For example, with
            // 100 rows, row 3 reads row 96.
            if(m_SrcProcessor.isDataInverted())
                scanDatay=m_SrcProcessor.getActiveDestinationNumDataRows()-1-y;
            else
                scanDatay=y;

            // A one-row domain for this channel, section and timepoint.
            blockDomain=new FiveDDataBlockDomain(m_SrcProcessor.getActiveDestinationNumDataColumns(),m_SrcProcessor.getActiveDestinationNumDataRows(),
                                             channel,section,timepoint,
                                             scanDatay,scanDatay);

            // Only the first segment is fetched. The block is released after the row has been
            // read.
            pdb=pddReader.acquireProcessedPooledDataBlock(datasetID,processorName,blockDomain.getSegmentedDataBlockDomains(m_SrcProcessor.getActiveDestinationDataTypeByteSize(),dataInverted)[0]);

            // When no block comes back, the row's shape pixels are skipped while its margins are
            // still written.
            if(pdb!=null)
              {
                dataBlocData=pdb.getDataBuffer();

                //Byte offset of the current row in the data block
                int rowOffset=blockDomain.getByteOffsetInDataBlock(scanDatay,pdb);

                // The shape's columns on this row, both ends included.
                for(x=minX;x<=maxX;x++)
              {
                // For example, a row offset of 2048, column 5 and 2-byte pixels read from byte
                // 2058.
                readIndex=rowOffset+(x*srcDataTypeByteSize);

                //Read and transform the source pixel
                switch(srcDataType)
                    {
                        // Every source type goes through transformPixel here, including the 8-bit
                        // ones that other writers look up in a table.
                        case DataProcessor.DATATYPE_SBYTE: //byte
                          {
                            pixelValue=transformer.transformPixel(InterfaceByteArrayIO.readByte(readIndex,dataBlocData));
                            break;
                          }
                        case DataProcessor.DATATYPE_UBYTE: //unsigned byte
                          {
                            pixelValue=transformer.transformPixel(InterfaceByteArrayIO.readUByte(readIndex,dataBlocData));
                            break;
                          }
                        case DataProcessor.DATATYPE_SSHORT: //short
                          {
                            pixelValue=transformer.transformPixel(byteArrayIOObject.readShort(readIndex,dataBlocData));
                            break;
                          }
                        case DataProcessor.DATATYPE_USHORT: //unsigned short
                          {
                            pixelValue=transformer.transformPixel(byteArrayIOObject.readUShort(readIndex,dataBlocData));
                            break;
                          }
                        case DataProcessor.DATATYPE_SLONG: //int
                        case DataProcessor.DATATYPE_ULONG:
                          {
                            // Signed and unsigned ints are both read as a signed int.
                            pixelValue=transformer.transformPixel(byteArrayIOObject.readInt(readIndex,dataBlocData));
                            break;
                          }
                        case DataProcessor.DATATYPE_FLOAT: //float
                            pixelValue=transformer.transformPixel(byteArrayIOObject.readFloat(readIndex,dataBlocData));
                            break;
                      }

                // Pixels read from the block count toward the mean; zero margins do not.
                frameValueSumCount++;
                pixelCount++;
                // Summed before the square root is taken.
                frameValueSum+=pixelValue;

                //Take the square root of the scaled pixel value
                float scaledValue=(float)Math.sqrt(pixelValue/m_ScalingFactor);

                // Update the min and max values
                if(scaledValue<frameMinValue)
              {
                // Minimum and maximum track the rooted values.
                frameMinValue=scaledValue;
              }
                if(scaledValue>frameMaxValue)
              {
                frameMaxValue=scaledValue;
              }

                // Each output is the square root of the value divided by the scaling factor. For
                // example, 400 with a factor of 4 gives sqrt(100) = 10. Negative values give NaN,
                // which the int casts below turn into 0.
                switch(destDataType)
                  {
                    case DataProcessor.DATATYPE_SBYTE: //byte
                      {
                        // A signed byte keeps the low 8 bits of the truncated value.
                        InterfaceByteArrayIO.writeByte((byte)(int)scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,1);
                        break;
                      }
                    case DataProcessor.DATATYPE_UBYTE: //unsigned byte
                      {
                        // For unsigned byte output, the value is cast to a byte before the helper
                        // sees it.
                        InterfaceByteArrayIO.writeUByte((byte)(int)scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,1);
                        break;
                      }
                    case DataProcessor.DATATYPE_SSHORT: //short
                      {
                        // Short output uses two bytes in the destination byte order.
                        destinationByteArrayIOObject.writeShort((short)scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,2);
                        break;
                      }
                    case DataProcessor.DATATYPE_USHORT: //unsigned short
                      {
                        destinationByteArrayIOObject.writeUShort((short)scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,2);
                        break;
                      }
                    case DataProcessor.DATATYPE_SLONG: //int
                    case DataProcessor.DATATYPE_ULONG:
                      {
                        // Int and unsigned int outputs share one four-byte encoding.
                        destinationByteArrayIOObject.writeInt((int)scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,4);
                        break;
                      }
                    case DataProcessor.DATATYPE_FLOAT: //float
                      {
                        // Float output keeps the fractional part of the root.
                        destinationByteArrayIOObject.writeFloat(scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,4);
                        break;
                      }
                    }
              }

                //Release the dataBlockData buffer
                pddReader.releasePooledDataBlock(pdb);
              }

            //Now write any pixels needed from max x in the shape to the end of the ROI
            if(roiMaxX>maxX)
              {
                // For example, roiMaxX 19 and a shape maxX of 17 give two zero pixels to close the
                // row.
                int numExcessRows=roiMaxX-maxX;
                for(x=0;x<numExcessRows;x++)
              {
                m_OutStream.write(ZERO_BUFFER,0,destDataTypeByteSize);
                pixelCount++;
              }
              }
          }

        //Write empty rows for the difference between the shape's end row and the ROI's end row
        if(shapeEndY<roiEndY)
          {
            // Zero rows after the shape ends in walk order, each roiWidth pixels wide.
            int numExcessRows=roiEndY-shapeEndY;

            for(y=0;y<numExcessRows;y++)
              {
                for(x=0;x<roiWidth;x++)
              {
                m_OutStream.write(ZERO_BUFFER,0,destDataTypeByteSize);
                pixelCount++;
              }
              }
          }

        //Calculate the frame size
        frameSize=pixelCount*destDataTypeByteSize;

        //Make sure the frame size is an even multiple of 16-bits
        if(m_PadSizeTo16Bits==true)
          {
            // An odd byte count gets one extra byte. For example, 5 unsigned-byte pixels give a
            // 6-byte frame.
            if((frameSize&0x1)==1)
              {
                //write 1 more byte to the channel
                m_OutStream.write(outputBuffer,0,1);
                frameSize++;
              }
          }

        // Pushes the bytes out before the statistics are returned.
        m_OutStream.flush();

        frameInfo.setPixelCount(pixelCount);
        frameInfo.setFrameSize(frameSize);
        frameInfo.setFrameMin(frameMinValue);
        frameInfo.setFrameMax(frameMaxValue);
        // An int count and a double sum: if no pixel was read, the division is 0.0 / 0, which is
        // NaN.
        frameInfo.setFrameMean((float)(frameValueSum/frameValueSumCount));

        return frameInfo;
      }


	/**
	 * Writes one frame as chunky RGB, three bytes per pixel, blending the enabled channels through
	 * color tables. Each row goes to the stream as soon as it is complete. Channel rows come from
	 * the processor's getDataAtDomain into full-width row buffers. The returned FrameInfo holds
	 * the pixel count and byte size, with minimum, maximum and mean fixed at 0, 255 and 127.
	 */
	private FrameInfo _writeChunkyRGBFrameDataToFile( Color[] colors, ScalingProcessingAttributes[] usb, ColorBlendingMode cbm,
			PixelTransform.TransformMethod trans_m, int inDataType, boolean isYInverted, int z, int t, IGenericFileAttributes gfa )
	throws ErrorProcessingFileException, FailedToAllocateMemoryException, UnsupportedFileFormatException, IOException
	{
		// Set up temp variables
		FrameInfo			fi = new FrameInfo();
		// Counts every pixel written, black padding included. It sets the frame size.
		long				pixcnt = 0;
		// Per-component color sums over the enabled channels, used by the KEEP_INTENSITY scaling.
		float				sum_red = 0, sum_green = 0, sum_blue = 0;
		// Scratch for one color's components, each in 0..1.
		float[] 			rgbfloat = new float[3];
		// Becomes true only from the attributes. Palette mode clears it again after building
		// reversed tables.
		boolean				isInvertedColorMap = false;
		// One transformer per enabled channel, packed into slots 0..n-1. Fifteen slots match the
		// fifteen flags of the enabled array.
		PixelTransform[]	pix_transforms = new PixelTransform[15];
		
		Shape2D		shape = m_Roi.get3DShapeAtTimepoint( t ).get2DShapeAtZSection( z );
		// Inclusive ROI bounds, used for the margins.
		int			Rx0 = m_Roi.getMinX();
		int			Rx1 = m_Roi.getMaxX();
		int			Ry0 = m_Roi.getMinY();
		int			Ry1 = m_Roi.getMaxY();
		// The shape's row extent. Rows outside it become black rows.
		int			Sy0 = shape.getMinY();
		int			Sy1 = shape.getMaxY();
		// The ROI width in pixels, the size of each black row.
		int			len = m_Roi.getWidth();
		// Channel data is decoded in swapped byte order.
		InterfaceByteArrayIO b_io = new ByteArrayIOSwapped();
        /* Amount of bytes in a row */
        int         length_inbytes = m_SrcProcessor.getActiveDestinationNumDataColumns() * 3 * DataProcessor.getDataTypeByteSize( inDataType );
		// One output row. For example, 1024 source columns with a 1-byte type give 3072 bytes.
		// Every row write sends this full length.
		byte[] buffer = new byte[length_inbytes];

		int firstRow, firstShapeRow, lastRow, lastShapeRow, rowStep, stopRow;
		
		// Bottom-up walk: rows Ry1 down to Ry0, stopping at Ry0 - 1.
		if ( isYInverted ) {
			firstRow = Ry1; firstShapeRow = Sy1; lastRow = Ry0; lastShapeRow = Sy0;
			rowStep = -1;
			stopRow = Ry0-1;
		}
		else {
			// Top-down walk: rows Ry0 up to Ry1, stopping at Ry1 + 1.
			firstRow = Ry0; firstShapeRow = Sy0; lastRow = Ry1; lastShapeRow = Sy1;
			rowStep = 1;
			stopRow = Ry1+1;
		}

		// Set up transformation for every enabled channel
		if ( gfa != null ) isInvertedColorMap = gfa.isUsingInvertedColorMap();
		// The processor's active output type. It decides how channel rows are decoded.
		int dstType = m_SrcProcessor.getActiveDestinationDataType();
		// The element size of that type. For example, 2 for unsigned short.
		int intSize = DataProcessor.getDataTypeByteSize( dstType );
		// The element size of inDataType, used for the output row length and the frame size.
		int inBytes = DataProcessor.getDataTypeByteSize( inDataType );
		// Up to 15 flags. Only enabled channels get a slot.
		boolean[] chanEnabled = m_Roi.getChannelEnabledArray();
		// Three components of inBytes each, used when computing the frame size.
		int bytesPerPixel = inBytes * 3;
		// The next free slot. It ends equal to the number of enabled channels.
		int index = 0;
		// Per slot, maps an 8-bit intensity 0..255 to a red contribution. The green and blue
		// tables work the same way.
		short[][] rLUT = new short[15][256];
		short[][] gLUT = new short[15][256];
		short[][] bLUT = new short[15][256];
		// Builds each enabled channel's transform and, for the blending modes, its color tables.
		for ( int ch0=0; ch0<15; ch0++ )
		{
			if ( chanEnabled[ch0] )
			{
				// Palette mode ignores per-channel colors. Its tables are built after this loop.
				if ( cbm != ColorBlendingMode.COLORMODE_RGB_PALETTE ) {
					// Reads this channel's color as three components in 0..1.
					colors[ch0].getRGBColorComponents( rgbfloat );
					float val_red   = rgbfloat[0];	float val_green = rgbfloat[1];
					float val_blue  = rgbfloat[2];
					
					// These sums feed the KEEP_INTENSITY check below.
					sum_red += val_red; sum_green += val_green; sum_blue += val_blue;
					
					// KEEP_COLOR tables are built now from the raw color. For example, green 0.8
					// maps 100 to 80.
					if (cbm==ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR)
						for ( int k=0; k<256; k++ ) {	// create channel array
							rLUT[index][k] = (short)(k * val_red);
							gLUT[index][k] = (short)(k * val_green);
							bLUT[index][k] = (short)(k * val_blue);
						}
				}
				// Scales from the channel's file range through the display minimum, maximum and
				// gamma, always with the DATATYPE method.
				pix_transforms[index] = new PixelTransform();
				pix_transforms[index].setTransformAttributes( dstType, inDataType, 
						m_SrcImage.getFileChannelMinValue( ch0 ), m_SrcImage.getFileChannelMaxValue( ch0 ),
						usb[ch0].getDisplayMin(), usb[ch0].getDisplayMax(),
						usb[ch0].getDisplayGamma(), PixelTransform.TransformMethod.TRANSFORM_METHOD_DATATYPE );
				// Must run before getLUTValue is called in the pixel loops.
				pix_transforms[index].calculateDisplayScalingLUT();
				index += 1;
			}
		}
		// KEEP_INTENSITY: rescale the colors so each component summed over the channels is at most
		// 1, then build the tables.
		if ( cbm == ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY )
		{
			// The enabled channels' colours are packed into slots, so slot i holds the i-th enabled
			// channel's colour. Each adjusted entry is replaced with a new Color.
			Color col[] = new Color[index];
			// Fills slots in enabled-channel order, matching the transformer slots.
			for ( int c=0, s=0; c<15; c++ ) if ( chanEnabled[c] ) col[s++] = colors[c];
			
			// For example, red components of 0.8 and 0.6 sum to 1.4, so they become about 0.57 and
			// 0.43.
			if ( sum_red > 1.0 ) // adjust color intensities
			{
				for (int ch0=0; ch0<index; ch0++) {
					col[ch0].getRGBColorComponents( rgbfloat );
					// Only red is divided. Green and blue are carried over unchanged.
					float val_red = rgbfloat[0]/sum_red; float val_green = rgbfloat[1]; float val_blue = rgbfloat[2];
					// Keeps the component within the 0..1 range the Color constructor accepts.
					if (val_red > 1.0f) val_red = 1.0f;
					col[ch0] = new Color( val_red, val_green, val_blue );
				}
			}
			// Green is scaled from the red-adjusted colors, so each pass keeps the earlier
			// changes.
			if ( sum_green > 1.0 )
			{
				for (int ch0=0; ch0<index; ch0++) {
					col[ch0].getRGBColorComponents( rgbfloat );
					float val_red = rgbfloat[0]; float val_green = rgbfloat[1]/sum_green; float val_blue = rgbfloat[2];
					if (val_green > 1.0f) val_green = 1.0f;
					col[ch0] = new Color( val_red, val_green, val_blue );
				}
			}
			// The blue pass follows the same rule.
			if ( sum_blue > 1.0 )
			{
				for (int ch0=0; ch0<index; ch0++) {
					col[ch0].getRGBColorComponents( rgbfloat );
					float val_red = rgbfloat[0]; float val_green = rgbfloat[1]; float val_blue = rgbfloat[2]/sum_blue;
					if (val_blue > 1.0f) val_blue = 1.0f;
					col[ch0] = new Color( val_red, val_green, val_blue );
				}
			}
			
			// create channel arrays
			for (int ch0=0; ch0<index; ch0++) {
				// Tables are rebuilt from the adjusted colors for every slot.
				col[ch0].getRGBColorComponents( rgbfloat );
				float val_red = rgbfloat[0]; float val_green = rgbfloat[1]; float val_blue = rgbfloat[2];
				for (int k=0; k<256; k++) {
					// For example, red 0.5 maps 255 to 127.
					rLUT[ch0][k] = (short)(k * val_red);
					gLUT[ch0][k] = (short)(k * val_green);
					bLUT[ch0][k] = (short)(k * val_blue);
				}
			}
		}
		else if ( cbm == ColorBlendingMode.COLORMODE_RGB_PALETTE ) {
			// Palette mode: every slot gets the same 256-entry table built from colors, so colors
			// must hold at least 256 entries.
			for (int ch0=0; ch0<index; ch0++)
			{
				for (int k=0; k<256; k++)
				{
					// An inverted map reads the palette backwards: intensity 0 takes entry 255.
					if (isInvertedColorMap) colors[255-k].getRGBColorComponents( rgbfloat );
					else colors[k].getRGBColorComponents( rgbfloat );
					float val_red   = rgbfloat[0];
					float val_green = rgbfloat[1];
					float val_blue  = rgbfloat[2];
					// Components are scaled to 0..255. For example, 0.5 becomes 127.
					rLUT[ch0][k] = (short)(val_red * 255.0);
					gLUT[ch0][k] = (short)(val_green * 255.0);
					bLUT[ch0][k] = (short)(val_blue * 255.0);
				}
			} isInvertedColorMap = false;	// inversion is already applied by the palette lookup
		}
		
		// Row buffers for every enabled channel
		int numChannels = index;
		// Each channel row buffer holds a full source row of the destination type, as the
		// processor returns it.
		byte[][] channel = new byte[numChannels][m_SrcProcessor.getActiveDestinationNumDataColumns() * intSize];
		
		// The shape starts after the first ROI row in walk order, so black rows are written first.
		// Each black row is written to the stream as one buffer-length row.
		if ( firstShapeRow < firstRow )	{ // create & fill buffer to correct import start point
			int outdex = 0;
			// For example, a first walk row of 10 and a shape start of 7 give three black rows.
			int rows = firstRow - firstShapeRow;
			for ( int r=0; r<rows; r++ )
			{
				outdex = 0;
				for ( int x=0; x<len; x++ )
				{
					// Three zero bytes per pixel, one for each component.
					buffer[outdex++] = 0; buffer[outdex++] = 0; buffer[outdex++] = 0; pixcnt++;
				}
				// Writes the whole row buffer, length_inbytes bytes, for each black row.
				m_OutStream.write( buffer, 0, length_inbytes );
			}
		}
		
		// One reusable line descriptor. Its channel and row are set before each read.
		Line5D line = new Line5D(0, z, t, 0);
		// Walks the rows in the chosen direction until one step past the last.
		for ( int row=firstRow; row!=stopRow; row+=rowStep )
		{
			// The output position restarts at 0 for every row.
			int outdex = 0;
			// Source data for this row covers x0..x1 inclusive. The channel buffers hold the full
			// row, so they are read from x0 on.
			int x0 = shape.findMinXatY( row );
			int x1 = shape.findMaxXatY( row );
			// Left margin: for example, Rx0 10 and x0 13 add three black pixels.
			if ( x0 > Rx0 ) { int j = x0-Rx0;
				for ( int k=0; k<j; k++ ) {
					buffer[outdex++] = 0; buffer[outdex++] = 0; buffer[outdex++] = 0; pixcnt++;
				}
			}
			// A local alias of the clamp table for the pixel loops.
			int[] clip = PIXEL_CLIPPER;
			// grab the current line of every enabled channel
			for ( int ch1=0, ch0=0; ch0<15; ch0++ )
			{
				// Disabled channels get no buffer. ch1 advances only on enabled ones, keeping the
				// slot order.
				if ( !chanEnabled[ch0] ) continue;
				line.setChannel(ch0);
				// The ROI row number is passed as it is.
				line.setLineNumber(row);
				// Fills this slot's buffer with the full source row.
				m_SrcProcessor.getDataAtDomain( line, channel[ch1++] );
			}
			// The start of column x0 in the row buffers. For example, x0 13 with 2-byte data is
			// byte 26.
			int inIndex = x0 * intSize;
			int v0, v1, v2, v3, v4;
			int r_val, g_val, b_val;

			// Branching once per row on channel count and data type keeps the per-pixel loops free
			// of dispatch. Other channel counts convert nothing for the row.
			switch ( numChannels )
			{
			// Single channel: its color table alone sets the pixel.
			case 1:	switch ( dstType )
					{
					// Signed bytes, with a one-byte stride.
					case DataProcessor.DATATYPE_SBYTE:
						// Inverted map: XOR with 0xFF flips a clamped 0..255 value. For example,
						// 200 becomes 55.
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							// The transformer table turns the raw value into an index for the
							// 256-entry color tables, so it must fall in 0..255.
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					// Unsigned bytes, with a one-byte stride.
					case DataProcessor.DATATYPE_UBYTE:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					// Signed shorts read in swapped order, with a two-byte stride.
					case DataProcessor.DATATYPE_SSHORT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					// Unsigned shorts, with a two-byte stride.
					case DataProcessor.DATATYPE_USHORT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					// Floats bypass the table. transformDisplayScaledPixel returns a value whose
					// low 8 bits are kept; for example, 300 becomes 44.
					case DataProcessor.DATATYPE_FLOAT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 4; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 4; pixcnt++;
						} break;
					// Other types leave the row's data bytes untouched.
					default:
						break;
					}
				break;
			// Two channels: contributions add up per component before clamping. For example, 200 +
			// 150 = 350, which clamps to 255.
			case 2:	switch ( dstType )
					{
					// Signed bytes for both channels, read at the same offset.
					case DataProcessor.DATATYPE_SBYTE:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							// The sum of both channels' red contributions.
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					// Unsigned bytes for both channels.
					case DataProcessor.DATATYPE_UBYTE:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					// Signed shorts, two bytes per step.
					case DataProcessor.DATATYPE_SSHORT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					// Unsigned shorts, two bytes per step.
					case DataProcessor.DATATYPE_USHORT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					// Floats keep the low 8 bits of each display-scaled value.
					case DataProcessor.DATATYPE_FLOAT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 4; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 4; pixcnt++;
						} break;
					default:
						break;
					}
				break;
			// Three channels. Three contributions of up to 255 reach at most 765, well inside the
			// clamp table.
			case 3:	switch ( dstType )
					{
					// Signed bytes for three channels.
					case DataProcessor.DATATYPE_SBYTE:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					// Unsigned bytes for three channels.
					case DataProcessor.DATATYPE_UBYTE:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					// Signed shorts for three channels.
					case DataProcessor.DATATYPE_SSHORT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					// Unsigned shorts for three channels.
					case DataProcessor.DATATYPE_USHORT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					// Floats for three channels.
					case DataProcessor.DATATYPE_FLOAT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 4; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 4; pixcnt++;
						} break;
					default:
						break;
					}
				break;
			// Four channels. The sums reach at most 1020.
			case 4:	switch ( dstType )
					{
					// Signed bytes for four channels.
					case DataProcessor.DATATYPE_SBYTE:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					// Unsigned bytes for four channels.
					case DataProcessor.DATATYPE_UBYTE:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					// Signed shorts for four channels.
					case DataProcessor.DATATYPE_SSHORT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readShort( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readShort( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					// Unsigned shorts for four channels.
					case DataProcessor.DATATYPE_USHORT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readUShort( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readUShort( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					// Floats for four channels.
					case DataProcessor.DATATYPE_FLOAT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							v3 = (int)pix_transforms[3].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[3] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 4; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							v3 = (int)pix_transforms[3].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[3] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 4; pixcnt++;
						} break;
					default:
						break;
					}
				break;
			// Five channels, the most handled. The sums stay under 1275.
			case 5:	switch ( dstType )
					{
					// Signed bytes for five channels.
					case DataProcessor.DATATYPE_SBYTE:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					// Unsigned bytes for five channels.
					case DataProcessor.DATATYPE_UBYTE:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					// Signed shorts for five channels.
					case DataProcessor.DATATYPE_SSHORT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readShort( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( b_io.readShort( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readShort( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( b_io.readShort( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					// Unsigned shorts for five channels.
					case DataProcessor.DATATYPE_USHORT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readUShort( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( b_io.readUShort( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readUShort( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( b_io.readUShort( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					// Floats for five channels.
					case DataProcessor.DATATYPE_FLOAT:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							v3 = (int)pix_transforms[3].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[3] ) ) & 0xFF;
							v4 = (int)pix_transforms[4].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[4] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 4; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							v3 = (int)pix_transforms[3].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[3] ) ) & 0xFF;
							v4 = (int)pix_transforms[4].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[4] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 4; pixcnt++;
						} break;
					default:
						break;
					}
				break;
			// Zero or more than five channels: nothing is converted for the row.
			default:
				break;
			}
			
			// Right margin: for example, Rx1 19 and x1 16 add three black pixels.
			if ( Rx1 > x1 ) { // fill back of row
				int j = Rx1 - x1;
				for ( int k=0; k<j; k++ ) {
					buffer[outdex++]=0; buffer[outdex++]=0; buffer[outdex++]=0; pixcnt++;
				}
			}

			// Sends the whole row buffer, length_inbytes bytes, regardless of how far outdex
			// reached.
			m_OutStream.write( buffer, 0, length_inbytes );
		}

		// Black trailing rows are produced when the shape ends before the ROI in walk order. Each
		// is written as one buffer-length row.
		if ( lastShapeRow < lastRow ) { // create & fill buffer to correct import end point
			int outdex = 0;
			// Trailing black rows. For example, a shape end of 15 and a last row of 18 give three.
			int rows = lastRow - lastShapeRow;
			for ( int r=0; r<rows; r++ )
			{
				outdex = 0;
				for ( int x=0; x<len; x++ )
				{
					buffer[outdex++] = 0; buffer[outdex++] = 0; buffer[outdex++] = 0; pixcnt++;    
				}
				m_OutStream.write( buffer, 0, length_inbytes );
			}
	    }
		
		// The frame size from the pixel count. For example, 100 pixels of three 1-byte components
		// is 300 bytes.
		long pixsize = pixcnt * bytesPerPixel;
		
		m_OutStream.flush();

		fi.setPixelCount( pixcnt );
		fi.setFrameSize( pixsize );
		// Fixed values 0, 255 and 127 are reported, whatever the content.
		fi.setFrameMin( 0.0f );
		fi.setFrameMax( 255.0f );
		fi.setFrameMean( 127.0f );

		return fi;
	}


    /**
     * Writes one Z-section of the ROI as planar RGB data (a red, a green and a blue plane)
     * to the output stream, reading the source rows as PooledDataBlocks.
     *
     * @param colors Array of colors associated with each channel, or the palette in palette mode.
     * @param scalingProcessingAttributes Scaling settings (min/max/gamma) per channel.
     * @param blendingMode The strategy for blending channels.
     * @param tMethod The transformation method.
     * @param dataType The data type of the source data.
     * @param bInverted Whether the rows are written in reverse order.
     * @param zIndex The current Z-section index.
     * @param timepoint The current time point index.
     * @param fileAttributes Attributes of the target file.
     * @return FrameInfo statistics (currently placeholder values).
     * @throws ErrorProcessingFileException
     * @throws FailedToAllocateMemoryException
     * @throws UnsupportedFileFormatException
     * @throws IOException
     */
    private FrameInfo _writePlanarRGBFrameDataToFileFromPDB (
            Color[] colors,
            ScalingProcessingAttributes[] scalingProcessingAttributes,
            ColorBlendingMode blendingMode,
            PixelTransform.TransformMethod tMethod,
            int dataType,
            boolean bInverted,
            int zIndex,
            int timepoint,
            IGenericFileAttributes fileAttributes
    ) throws ErrorProcessingFileException, FailedToAllocateMemoryException, UnsupportedFileFormatException, IOException {

        // How it works:
        //
        // First, iterate through all enabled channels in the ROI and use the color blending mode to
        // calculate the needed transformation LUTs.
        //
        // Second, read each row of the segmented data blocks and convert the data into RGB values
        // stored in separate red, green and blue planes.
        //
        // Third, the planes of the z-section are written directly to the active output stream.
        //
        // The frame information returned holds placeholder values.

        FrameInfo frameInfo = new FrameInfo ();

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Setup variables for the export
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        int pixelCount = 0 ;

        // Color component sums over the enabled channels, used by KEEP_INTENSITY.
        float sumRedChannels = 0.0f ;
        float sumGreenChannels = 0.0f ;
        float sumBlueChannels = 0.0f ;
        // Scratch for one color's 0..1 components.
        float[] colorValues = new float[3] ;

        // Only the float form of the table index while tables are built.
        float pixelValue = 0.0f ;

        // Comes from the attributes. Palette mode resets it after building reversed tables.
        boolean bUseColorPaletteInverted = false ;

        // Fifteen slots, one per possible channel, packed in enabled order.
        PixelTransform[] pixelTransform = new PixelTransform[15];
        // Per slot, the red contribution for each 8-bit intensity. The green and blue tables
        // mirror it.
        short [][] colorLUTRedIntensity = new short[15][256];
        short [][] colorLUTGreenIntensity = new short[15][256];
        short [][] colorLUTBlueIntensity = new short[15][256];

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get Z slice shape information
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        Shape2D sliceRoi = m_Roi.get3DShapeAtTimepoint(timepoint).get2DShapeAtZSection(zIndex) ;


        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get ROI shape information
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        // Get the ROI bounds
        int roiMinX = m_Roi.getMinX() ;
        // Inclusive ROI bounds.
        int roiMaxX = m_Roi.getMaxX() ;
        int roiMinY = m_Roi.getMinY() ;
        int roiMaxY = m_Roi.getMaxY() ;


        // Get the slice shape Min and Max along y to determine if we have gaps in the rendered
        // rows.
        int sliceShapeMinY = sliceRoi.getMinY() ;
        // The shape's row extent, compared with the ROI rows to find black rows.
        int sliceShapeMaxY = sliceRoi.getMaxY() ;

        // The plane width in pixels, also the length of a black row.
        int width = m_Roi.getWidth() ;
        int height = m_Roi.getHeight() ;

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Setup a source data converter to read the source byte data.
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        InterfaceByteArrayIO bio = new ByteArrayIOSwapped() ;


        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Setup looping
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        int srcNumDataColumns = m_SrcProcessor.getActiveDestinationNumDataColumns() ;



        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Allocate a byte array for each color plane, sized to the ROI.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        int planeDataSize = width * height ;
        // One byte per pixel per plane. For example, a 100x50 ROI needs 5000 bytes for each of R,
        // G and B. New arrays start zeroed.
        byte[] slicePlaneDataR = new byte[planeDataSize] ;
        byte[] slicePlaneDataG = new byte[planeDataSize] ;
        byte[] slicePlaneDataB = new byte[planeDataSize] ;


        // Determine if the rows need to be written in reverse order.
        int startRenderingLoopY ;
        int startShapeLoopY ;
        int endRenderingLoopY ;
        int endShapeLoopY ;
        // Row step and the row just past the last rendered row.
        int stepLoopY ;
        int stopRenderingLoopY ;

        if ( bInverted == false ) {
            // Start reading pixels from row 0 to row Max.
            startRenderingLoopY = roiMinY ;
            startShapeLoopY = sliceShapeMinY ;
            endRenderingLoopY = roiMaxY ;
            endShapeLoopY = sliceShapeMaxY ;
            // Top-down: from roiMinY to roiMaxY, stopping at roiMaxY + 1.
            stepLoopY = 1 ;
            stopRenderingLoopY = roiMaxY + 1 ;
        }
        else {
            // Start reading pixels from row Max to row 0.
            startRenderingLoopY = roiMaxY ;
            startShapeLoopY = sliceShapeMaxY ;
            endRenderingLoopY = roiMinY ;
            endShapeLoopY = sliceShapeMinY ;
            // A step of -1 walks down from roiMaxY. Stopping at roiMinY - 1 makes roiMinY the last
            // row visited.
            stepLoopY = -1 ;
            stopRenderingLoopY = roiMinY - 1 ;
        }



        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Check whether the target file uses an inverted color map.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        if ( fileAttributes != null ) {
            bUseColorPaletteInverted = fileAttributes.isUsingInvertedColorMap() ;
        }

        // Decoding follows the processor's active output type.
        int destinationDataType = m_SrcProcessor.getActiveDestinationDataType() ;
        // The size of dataType, used only for the reported frame size.
        int sourceDataTypeByteSize = DataProcessor.getDataTypeByteSize(dataType) ;


        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get the enabled channels of the ROI.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        boolean [] channelsArray = m_Roi.getChannelEnabledArray() ;

        // For example, 2-byte data counts 6 bytes per pixel in the size, while each plane holds
        // one byte per pixel.
        int bytesPerPixel = 3 * sourceDataTypeByteSize ;

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get the number of actual channels.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        int numChannels = 0 ;
        // Counts the enabled flags, which sizes the per-row arrays and picks the pixel handler.
        for ( int c = 0 ; c < 15 ; c++ ) {
            if ( channelsArray[c] == true ) numChannels++ ;
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // For Each enabled channel, create a color Slice and setup colors lut
        // //////////////////////////////////////////////////////////////////////////////////////////////////////
        int colorSliceIndex = 0 ;
        // The slot index follows enabled channels only.
        for ( int c = 0 ; c < 15 ; c++ ) {

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Skip disabled channels.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            if (channelsArray[c] == false) continue ;

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // if blending mode is palette mode, then do not calculate the color blending RGB LUTs.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            if ( blendingMode != ColorBlendingMode.COLORMODE_RGB_PALETTE ) {
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // Extract the generic color of the channel and apply related color value for each possible fileValue
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                colors[c].getRGBColorComponents(colorValues) ;

                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // Store the color values.
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                float red = colorValues[0] ;
                float grn = colorValues[1] ;
                float blu = colorValues[2] ;

                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // Accumulate the colors to track sum totals in order to normalize the color intensity of the
                // channels to prevent blowing out all channels to white if the user uses too many fully saturated
                // colors.
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                sumRedChannels += red ;
                sumGreenChannels += grn ;
                sumBlueChannels += blu ;


                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // If mode is color blending, then apply the actual channel color for maximum values. Generate LUTs.
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                if (blendingMode == ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR) {
                    // KEEP_COLOR tables are built from the raw color. For example, blue 0.25 maps
                    // 200 to 50.
                    for (int value = 0; value < 256; value++) {
                        pixelValue = (float) value;

                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        // Store Red values
                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        colorLUTRedIntensity[colorSliceIndex][value] = (short) (red * pixelValue);

                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        // Store Green Values
                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        colorLUTGreenIntensity[colorSliceIndex][value] = (short) (grn * pixelValue);

                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        // Store Blue Values
                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        colorLUTBlueIntensity[colorSliceIndex][value] = (short) (blu * pixelValue);
                    }
                }
            }

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Create and prepare the Pixel transform to use in the pixel loop.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            pixelTransform[colorSliceIndex] = new PixelTransform() ;
            // DATATYPE scaling from the file range through the display minimum, maximum and gamma.
            // The table is computed next.
            pixelTransform[colorSliceIndex].setTransformAttributes(
                    destinationDataType,
                    dataType,
                    m_SrcImage.getFileChannelMinValue(c),
                    m_SrcImage.getFileChannelMaxValue(c),
                    scalingProcessingAttributes[c].getDisplayMin(),
                    scalingProcessingAttributes[c].getDisplayMax(),
                    scalingProcessingAttributes[c].getDisplayGamma(),
                    PixelTransform.TransformMethod.TRANSFORM_METHOD_DATATYPE
            ) ;
            // Needed before the pixel loops call getLUTValue.
            pixelTransform[colorSliceIndex].calculateDisplayScalingLUT() ;

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Increment color pane.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            colorSliceIndex++ ;


        } // end of for each channel

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // if blending mode is keep intensity, then normalize the color values to maximize without blowing to
        // white.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        if ( blendingMode == ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY ) {

            //////////////////////////////////////////////////////////////////////////////////////////////////
            // For red, if the sum is greater than 1, then scale the red of each channel down by the sum.
            //////////////////////////////////////////////////////////////////////////////////////////////////
            Color [] normalizedColors = new Color[numChannels] ;
            // Gathers the enabled colors in slot order.
            for ( int c = 0, s = 0 ; c < 15 ; c++ ) {
                if ( channelsArray[c] ) normalizedColors[s++] = colors[c] ;
            }
            float denominator = 1.0f ;
            // For example, if red sums to 1.5, each red component is divided by 1.5, so 0.9
            // becomes 0.6.
            if ( sumRedChannels > 1.0 ) {
                denominator = sumRedChannels ;
                for ( colorSliceIndex = 0 ; colorSliceIndex < numChannels ; colorSliceIndex++ ) {

                    // Get colors again.
                    normalizedColors[colorSliceIndex].getRGBColorComponents(colorValues);

                    float scaledRed = colorValues[0];
                    scaledRed = scaledRed / denominator;
                    // The cap keeps the component inside what the Color constructor accepts.
                    if (scaledRed > 1.0) scaledRed = 1.0f;
                    float grn = colorValues[1] ;
                    float blu = colorValues[2] ;

                    normalizedColors[colorSliceIndex] = new Color(scaledRed, grn, blu) ;
                } // end of for each color slice.
            } // end of if red number greater than 1

            //////////////////////////////////////////////////////////////////////////////////////////////////
            // For green, if the sum is greater than 1, then scale the green of each channel down by the sum.
            //////////////////////////////////////////////////////////////////////////////////////////////////
            denominator = 1.0f ;
            // The green pass works on colors already adjusted for red.
            if ( sumGreenChannels > 1.0 ) {
                denominator = sumGreenChannels ;
                for ( colorSliceIndex = 0 ; colorSliceIndex < numChannels ; colorSliceIndex++ ) {
                    // Get colors again.
                    normalizedColors[colorSliceIndex].getRGBColorComponents(colorValues);
                    float red = colorValues[0];
                    float scaledGrn = colorValues[1];
                    scaledGrn = scaledGrn / denominator;
                    if (scaledGrn > 1.0) scaledGrn = 1.0f;
                    float blu = colorValues[2] ;

                    normalizedColors[colorSliceIndex] = new Color(red, scaledGrn, blu) ;
                } // end of for each color slice.
            } // end of if green number greater than 1

            //////////////////////////////////////////////////////////////////////////////////////////////////
            // For blue, if the sum is greater than 1, then scale the blue of each channel down by the sum.
            //////////////////////////////////////////////////////////////////////////////////////////////////
            denominator = 1.0f ;
            // The blue pass follows the same rule.
            if ( sumBlueChannels > 1.0 ) {
                denominator = sumBlueChannels ;
                for ( colorSliceIndex = 0 ; colorSliceIndex < numChannels ; colorSliceIndex++ ) {
                    // Get colors again.
                    normalizedColors[colorSliceIndex].getRGBColorComponents(colorValues);

                    float red = colorValues[0] ;
                    float grn = colorValues[1];

                    float scaledBlu = colorValues[2];
                    scaledBlu = scaledBlu / denominator;
                    if (scaledBlu > 1.0) scaledBlu = 1.0f;

                    normalizedColors[colorSliceIndex] = new Color(red, grn, scaledBlu) ;
                } // end of for each color slice.
            } // end of if Blue number greater than 1

            //////////////////////////////////////////////////////////////////////////////////////////////////
            // Rebuild the RGB LUT using possibly modified colors
            //////////////////////////////////////////////////////////////////////////////////////////////////
            for ( colorSliceIndex = 0 ; colorSliceIndex < numChannels ; colorSliceIndex++ ) {
                // Rebuilds every slot's tables from the adjusted colors.
                normalizedColors[colorSliceIndex].getRGBColorComponents(colorValues) ;
                float red = colorValues[0] ;
                float grn = colorValues[1] ;
                float blu = colorValues[2] ;

                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // Scale each possible 0 to 255 intensity by the channel color.
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                for (int value = 0; value < 256; value++) {
                    pixelValue = (float) value;

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Red values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTRedIntensity[colorSliceIndex][value] = (short) (red * pixelValue);

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Green Values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTGreenIntensity[colorSliceIndex][value] = (short) (grn * pixelValue);

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Blue Values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTBlueIntensity[colorSliceIndex][value] = (short) (blu * pixelValue);
                }
            }



        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // else if blending mode is keep palette, then simple build a color palette.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        else if ( blendingMode == ColorBlendingMode.COLORMODE_RGB_PALETTE ) {
            // Palette mode: colors is read as 256 palette entries shared by every slot.
            for ( colorSliceIndex = 0 ; colorSliceIndex < numChannels ; colorSliceIndex++ ) {
                for (int value = 0; value < 256; value++) {
                    // Inverted maps read entries from the end: intensity 10 takes entry 245.
                    if ( bUseColorPaletteInverted ) {
                        colors[255 - value].getRGBColorComponents(colorValues);
                    }
                    else {
                        colors[value].getRGBColorComponents(colorValues);
                    }

                    float red = colorValues[0];
                    float grn = colorValues[1];
                    float blu = colorValues[2];

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Red values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTRedIntensity[colorSliceIndex][value] = (short) (red * 255.0);

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Green Values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTGreenIntensity[colorSliceIndex][value] = (short) (grn * 255.0);

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Blue Values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTBlueIntensity[colorSliceIndex][value] = (short) (blu * 255.0);
                }
            } // end of for each color slice.

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Set the bUseColorPalette to false to prevent further double flipping at pixel level in the main
            // method by doing this here.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            bUseColorPaletteInverted = false ;
        } // end of else if blending mode is palette.


        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Setup the data Domain needed to fill the channel rows
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        FiveDDataBlockDomain[] cRowDomain = new FiveDDataBlockDomain[numChannels];
        // Per-slot row domains and their segments for the current row.
        FiveDDataBlockDomain[][] segmentedcRowDomain = new FiveDDataBlockDomain[numChannels][];

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Create an array of PDBs and byte buffers for each channel to use with that channel.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        PooledDataBlock[] proBuffer = new PooledDataBlock[numChannels];
        // The blocks' backing arrays, valid until they are released.
        byte[][] proBufferData = new byte[numChannels][];

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // If the shape start row is less than the rendering start row, then fill empty data.
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        if (startShapeLoopY < startRenderingLoopY) {
            // Calculate the number of rows with zeroes
            int numRows = startRenderingLoopY - startShapeLoopY ;
            // Fill the zero rows
            for (int y = 0; y < numRows; y++) {
                // For example, 3 leading rows in a 100-wide ROI fill the first 300 bytes of each
                // plane.
                for (int x = 0; x < width; x++) {
                    slicePlaneDataR[pixelCount] = 0 ;
                    slicePlaneDataG[pixelCount] = 0 ;
                    slicePlaneDataB[pixelCount] = 0 ;
                    // pixelCount is the shared write position in all three planes.
                    pixelCount++;
                }
            }
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get file dataset ID and processor name to get reference to data source.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        String actDataSetKeyID = m_SrcProcessor.getActiveDataSetKeyID();
        String actProcessorName = m_SrcProcessor.getActiveProcessorName();

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get the PDB DataReader to pull the data as Color intensity LUT transformed PDBs.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        PooledDataBlockDataReader proDataReader = (PooledDataBlockDataReader) m_SrcProcessor.getActiveDataReaderObject();

        int yTemp ;

        // Each visited row adds exactly the ROI width: left margin, shape span and right margin.
        for (int y = startRenderingLoopY; y != stopRenderingLoopY; y = y + stepLoopY) {

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Get the valid start and end columns of the shape in this row.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            int startX = sliceRoi.findMinXatY(y);
            int endX = sliceRoi.findMaxXatY(y);

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // if there is a gap in the area before, then do a zero fill.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            if (startX > roiMinX) {
                // For example, roiMinX 10 and startX 14 leave four black pixels.
                int numToFill = startX - roiMinX;
                for (int i = 0; i < numToFill; i++) {
                    slicePlaneDataR[pixelCount] = 0 ;
                    slicePlaneDataG[pixelCount] = 0 ;
                    slicePlaneDataB[pixelCount] = 0 ;
                    pixelCount++;
                }
            }

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Determine correct y-position of data block.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            if ( m_SrcProcessor.isDataInverted() == true ) {
                // Mirrors the row when source rows are stored upside down. For example, with 200
                // rows, row 0 reads row 199.
                yTemp = ( m_SrcProcessor.getActiveDestinationNumDataRows() - y - 1 ) ;
            }
            else {
                yTemp = y ;
            }

            // Get pooled data block for the row with data.
            int withData=0;
            // Acquires one pooled block per enabled channel for this row. Slots follow enabled
            // order.
            for (int c = 0; c < 15; c++) {
                if (channelsArray[c] == false) {
                    continue;
                }

                // A one-row domain for each channel.
                cRowDomain[withData] = new FiveDDataBlockDomain(srcNumDataColumns,
                        m_SrcProcessor.getActiveDestinationNumDataRows(),
                        c,
                        zIndex,
                        timepoint,
                        yTemp,
                        yTemp);

                // Segmented using bInverted. Only the first segment is used.
                segmentedcRowDomain[withData] = cRowDomain[withData].getSegmentedDataBlockDomains(
                        m_SrcProcessor.getActiveDestinationDataTypeByteSize(),
                        bInverted
                );


                // The block stays held until the release loop after the pixel loop.
                proBuffer[withData] = proDataReader.acquireProcessedPooledDataBlock(
                        actDataSetKeyID,
                        actProcessorName,
                        segmentedcRowDomain[withData][0]);
                if (proBuffer[withData] != null) {
                    proBufferData[withData] = proBuffer[withData].getDataBuffer();
                }
                withData++;

            } // end looping channels and generating the needed data blocks.

            // The row offset is taken from channel 0's block and used for every channel, so all
            // blocks are read at the same offset.
            int bioSourcePointer = segmentedcRowDomain[0][0].getByteOffsetInDataBlock(yTemp, proBuffer[0]);

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Convert the data for each data channel for the current line.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            for (int x = startX; x <= endX; x++) {
                // data handler for 1 channels
                if (numChannels == 1) {
                    // 8-bit signed data
                    if ( destinationDataType == DataProcessor.DATATYPE_SBYTE ) {
                        // Inverted map: XOR with 0xFF turns a clamped 255 into 0 and 0 into 255.
                        if ( bUseColorPaletteInverted ) {
                            // The byte is read and looked up in the table; the result indexes the
                            // 256-entry color tables.
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            // The mask and cast store the 0..255 value as one byte. For example,
                            // 200 is stored as -56 and reads back as 200 unsigned.
                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            // One byte per element.
                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;

                        }

                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            // Normal map: clamp only.
                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }


                    }

                    // 8-bit unsigned data
                    else if ( destinationDataType == DataProcessor.DATATYPE_UBYTE) {
                        // Unsigned byte path.
                        if ( bUseColorPaletteInverted) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 16-bit signed data
                    else if ( destinationDataType == DataProcessor.DATATYPE_SSHORT) {
                        // Signed shorts, swapped order, two-byte step.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 16-bit unsigned data
                    else if ( destinationDataType == DataProcessor.DATATYPE_USHORT) {
                        // Unsigned shorts, two-byte step.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 32-bit float data
                    else if ( destinationDataType == DataProcessor.DATATYPE_FLOAT ) {
                        // The float path keeps the low 8 bits of the display-scaled value. For
                        // example, 260 gives 4.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            // A four-byte step for floats.
                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                    }

                } // end of 1 channels

                // data handler for 2 channels
                else if (numChannels == 2) {
                    // 8-bit signed data
                    if ( destinationDataType == DataProcessor.DATATYPE_SBYTE ) {
                        // Two channels: per-component sums before clamping.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            // Casting the sum to short keeps it intact, since two channels reach
                            // at most 510.
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 8-bit unsigned data
                    else if ( destinationDataType == DataProcessor.DATATYPE_UBYTE ) {
                        // Unsigned bytes for two channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 16-bit signed data
                    else if ( destinationDataType == DataProcessor.DATATYPE_SSHORT ) {
                        // Signed shorts for two channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 16-bit unsigned data
                    else if ( destinationDataType == DataProcessor.DATATYPE_USHORT ) {
                        // Unsigned shorts for two channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 32-bit float data
                    else if ( destinationDataType == DataProcessor.DATATYPE_FLOAT) {
                        // Floats for two channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);


                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                    }

                } // end of 2 channels

                // data handler for 3 channels
                else if (numChannels == 3) {

                    // 8-bit signed data
                    if ( destinationDataType == DataProcessor.DATATYPE_SBYTE) {
                        // Three channels, with sums up to 765.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);


                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 8-bit unsigned data
                    else if ( destinationDataType == DataProcessor.DATATYPE_UBYTE) {
                        // Unsigned bytes for three channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 16-bit signed data
                    else if ( destinationDataType == DataProcessor.DATATYPE_SSHORT) {
                        // Signed shorts for three channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 16-bit unsigned data
                    else if ( destinationDataType == DataProcessor.DATATYPE_USHORT) {
                        // Unsigned shorts for three channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 32-bit float data
                    else if ( destinationDataType == DataProcessor.DATATYPE_FLOAT) {
                        // Floats for three channels.
                        if ( bUseColorPaletteInverted) {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                    }

                } // end of 3 channels

                // data handler for 4 channels
                else if (numChannels == 4) {
                    // 8-bit signed data
                    if ( destinationDataType == DataProcessor.DATATYPE_SBYTE) {
                        // Four channels, with sums up to 1020.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 8-bit unsigned data
                    else if ( destinationDataType == DataProcessor.DATATYPE_UBYTE) {
                        // Unsigned bytes for four channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 16-bit signed data
                    else if ( destinationDataType == DataProcessor.DATATYPE_SSHORT) {
                        // Signed shorts for four channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);


                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 16-bit unsigned data
                    else if ( destinationDataType == DataProcessor.DATATYPE_USHORT) {
                        // Unsigned shorts for four channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 32-bit float data
                    else if ( destinationDataType == DataProcessor.DATATYPE_FLOAT) {
                        // Floats for four channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            int sourceValue3 = ( (int) pixelTransform[3].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[3]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            int sourceValue3 = ( (int) pixelTransform[3].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[3]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                    }
                } // end of 4 channels


                // data handler for 5 channels
                else if (numChannels == 5) {
                    // 8-bit signed data
                    if ( destinationDataType == DataProcessor.DATATYPE_SBYTE) {
                        // Five channels, with sums up to 1275, still within the clamp table.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);


                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 8-bit unsigned data
                    else if ( destinationDataType == DataProcessor.DATATYPE_UBYTE) {
                        // Unsigned bytes for five channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 16-bit signed data
                    else if ( destinationDataType == DataProcessor.DATATYPE_SSHORT) {
                        // Signed shorts for five channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 16-bit unsigned data
                    else if ( destinationDataType == DataProcessor.DATATYPE_USHORT) {
                        // Unsigned shorts for five channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 32-bit float data
                    else if ( destinationDataType == DataProcessor.DATATYPE_FLOAT) {
                        // Floats for five channels.
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            int sourceValue3 = ( (int) pixelTransform[3].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[3]))) & 0xFF;
                            int sourceValue4 = ( (int) pixelTransform[4].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[4]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            int sourceValue3 = ( (int) pixelTransform[3].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[3]))) & 0xFF;
                            int sourceValue4 = ( (int) pixelTransform[4].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[4]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                    }

                } // end of 5 channels

            } // end of for x loop

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Release the channel pooled data blocks.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            for (int c = 0; c < numChannels; c++) {
                // Returns each row's blocks to the pool before the next row acquires new ones.
                proDataReader.releasePooledDataBlock(proBuffer[c]);
            }




            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // If end point gap exists, then fill after rendered row section.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            if (endX < roiMaxX) {
                // For example, roiMaxX 99 and endX 95 leave four black pixels.
                int numToFill = roiMaxX - endX;
                for (int i = 0; i < numToFill; i++) {
                    slicePlaneDataR[pixelCount] = 0 ;
                    slicePlaneDataG[pixelCount] = 0 ;
                    slicePlaneDataB[pixelCount] = 0 ;
                    pixelCount++;
                }
            }

        } // end of for each ROI source row




        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // If the shape end row is less than the rendering end row, then fill empty data.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        if (endShapeLoopY < endRenderingLoopY) {
            // Calculate the number of rows with zeroes
            int numRows = endRenderingLoopY - endShapeLoopY ;
            // Fill the zero rows
            for (int y = 0; y < numRows; y++) {
                // Trailing black rows, width pixels each.
                for (int x = 0; x < width; x++) {
                    slicePlaneDataR[pixelCount] = 0;
                    slicePlaneDataG[pixelCount] = 0 ;
                    slicePlaneDataB[pixelCount] = 0  ;
                    pixelCount++;
                }
            }
        }


        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Calculate the frame size.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        long frameSize = pixelCount * bytesPerPixel  ;

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Cool everything has been converted to a byte array.  Now write the array to the
        // output stream
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        m_OutStream.write(slicePlaneDataR,0,planeDataSize) ;
        // The full planes are written in the order R, G, B, each planeDataSize bytes regardless of
        // pixelCount.
        m_OutStream.write(slicePlaneDataG,0,planeDataSize) ;
        m_OutStream.write(slicePlaneDataB,0,planeDataSize) ;
        // Pushes all three planes out.
        m_OutStream.flush() ;
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Generate information about the image frame just read in.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        frameInfo.setPixelCount(pixelCount);
        // The size counts three components of the data type's size per pixel.
        frameInfo.setFrameSize(frameSize) ;
        // Fixed values are reported, not measured.
        frameInfo.setFrameMin(0.0f) ;
        frameInfo.setFrameMax(255.0f) ;
        frameInfo.setFrameMean(127.0f) ;

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Return the information bundle.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        return frameInfo;

    }


	/**
	 * Renders one frame into an in-memory RGB image, blending the channels through color tables as
	 * the other RGB writers do. It then encodes the image as JPEG with ImageIO onto the stream.
	 * Pixels outside the shape stay black. The returned FrameInfo counts the pixels written and
	 * gives the size as pixels times three components of the original type's size. Its statistics
	 * are fixed.
	 */
	private FrameInfo _writeChunkyRGBFrameDataToJPGFileFromPDB(
			Color[]                       channelColors, 
			ScalingProcessingAttributes[] channelDisplayAdjustments,
			ColorBlendingMode             colorBlendingMode,
			PixelTransform.TransformMethod pixelTransformMethod,
			int                           originalDataType,
			boolean                       dataInverted,
			int                           zSection, 
			int                           timepoint,
			IGenericFileAttributes        windowAttributes) throws ErrorProcessingFileException, FailedToAllocateMemoryException, UnsupportedFileFormatException, IOException{

		FrameInfo frameInfo = new FrameInfo();
		// The next pixel position in the image's int array, advancing row by row.
		int       rgbIndex = 0;

		// Component sums for KEEP_INTENSITY.
		float rgbSum[] = new float[]{0.0f,0.0f,0.0f};
		float[] tempRGB = new float[3];
		boolean invertColorMap = false;
		float currentColorR, currentColorG, currentColorB;

		currentColorR = currentColorG = currentColorB = 1.0f;

		int w   = m_Roi.getWidth();
		int h   = m_Roi.getHeight();

		// TYPE_INT_RGB stores each pixel as one int 0xRRGGBB. A new image starts black.
		BufferedImage blankImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);// rgb
		// A direct view of the image's pixel array. Writes here change the image without copying.
		int[] rgbBuffer = ((DataBufferInt) blankImage.getRaster().getDataBuffer()).getData();

		// The enabled-channel slot counter. It is reused below as a loop index.
		int activeChannelCount = 0;
		// The fixed count of enabled channels after the setup loop.
		int selectedChannelCount = 0;

		PixelTransform[]    ptList    = new PixelTransform[15];

		Shape2D shape2d = m_Roi.get3DShapeAtTimepoint(timepoint).get2DShapeAtZSection(zSection);

		int currY;
		int minX = m_Roi.getMinX();
		int maxX = m_Roi.getMaxX();
		int minY = m_Roi.getMinY();
		int maxY = m_Roi.getMaxY();
		int shapeMinY     = shape2d.getMinY();
		int shapeMaxY     = shape2d.getMaxY();

		int tmpZ = zSection;
		int tmpT = timepoint;

		InterfaceByteArrayIO bio16 = new ByteArrayIOSwapped();

		
		// The default walk is top-down, stopping at maxY + 1.
		int stopIndex = maxY+1;
		int startY = minY;
		int endY = maxY;
		int shapeStartY = shapeMinY;
		int shapeEndY = shapeMaxY;
		int step = 1;

		
		// Inverted walk: from maxY down to minY, stopping at minY - 1.
		if (dataInverted){
			stopIndex = minY-1;
			startY = maxY;
			endY = minY;
			shapeStartY = shapeMaxY;
			shapeEndY   = shapeMinY;
			step = -1;
		} 

		if (windowAttributes!=null){
			
			// The inverted map comes from the target attributes.
			invertColorMap = windowAttributes.isUsingInvertedColorMap();
			if (windowAttributes instanceof IJpegFileAttributes){
				((IJpegFileAttributes)windowAttributes).getCompressionQuality();
			}
		}

		currY = startY;

		// The processor's active type decides how rows are decoded.
		int displayScaledDataType = m_SrcProcessor.getActiveDestinationDataType();
		// The size of the original type, used only for the reported size.
		int displayScaledDataTypeByteLength = DataProcessor.getDataTypeByteSize(originalDataType);


		boolean[] activeChannelArray = m_Roi.getChannelEnabledArray();

		// For example, 2-byte data reports 6 bytes per pixel.
		int     pixelDepthBytes  = displayScaledDataTypeByteLength * 3; //3 channels

		
		// Per slot, maps an 8-bit intensity to a color contribution.
		short[][] red   = new short[15][256]; //do looups to here once only
		short[][] green = new short[15][256];
		short[][] blue  = new short[15][256];

		// Builds the transformers and, in KEEP_COLOR mode, the color tables for each enabled
		// channel.
		for( int chn = 0; chn < 15; chn++ ){
			if (activeChannelArray[chn]){
				if (colorBlendingMode!=ColorBlendingMode.COLORMODE_RGB_PALETTE){
					channelColors[chn].getRGBColorComponents( tempRGB );
					currentColorR = tempRGB[0];
					currentColorG = tempRGB[1];
					currentColorB = tempRGB[2];
					rgbSum[0] += currentColorR;
					rgbSum[1] += currentColorG;
					rgbSum[2] += currentColorB;
					
					// For example, red 0.5 maps 255 to 127.
					if (colorBlendingMode==ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR){


						for ( int y = 0; y < 256; y++) {
							red[activeChannelCount][y]   = (short)(currentColorR * y);
							green[activeChannelCount][y] = (short)(currentColorG * y);
							blue[activeChannelCount][y]  = (short)(currentColorB * y);
						}
					}
				}
				// The same DATATYPE display scaling as the other RGB writers.
				ptList[activeChannelCount] = new PixelTransform();
				ptList[activeChannelCount].setTransformAttributes(
						displayScaledDataType, originalDataType,  
						m_SrcImage.getFileChannelMinValue(chn), m_SrcImage.getFileChannelMaxValue(chn), 
						channelDisplayAdjustments[chn].getDisplayMin(), channelDisplayAdjustments[chn].getDisplayMax(), 
						channelDisplayAdjustments[chn].getDisplayGamma(), 
						PixelTransform.TransformMethod.TRANSFORM_METHOD_DATATYPE );
				// The table is built before any getLUTValue call.
				ptList[activeChannelCount].calculateDisplayScalingLUT();
				activeChannelCount++;
			}
		}
		// activeChannelCount is reused as a loop index below, so this keeps the count.
		selectedChannelCount = activeChannelCount;

		if (colorBlendingMode==ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY){
			// The active channels' colours are packed in order, matching the table rows. Replacing
			// entries below leaves the caller's array unchanged.
			Color[] blendedChannelColors = new Color[selectedChannelCount];
			// The enabled colors in slot order.
			for( int chn = 0, s = 0; chn < 15; chn++ ) if (activeChannelArray[chn]) blendedChannelColors[s++] = channelColors[chn];

			// summed color components > 1: scale the colors down and recalculate rgb
			if (rgbSum[0] > 1.0){
				// For example, a red sum of 2.0 halves every red component.
				double scale = rgbSum[0];
				for( activeChannelCount = 0; activeChannelCount < selectedChannelCount; activeChannelCount++ ){
					blendedChannelColors[activeChannelCount].getRGBColorComponents( tempRGB );
					float tempR = tempRGB[0] / (float)scale;
					// Keeps the component within 0..1.
					if (tempR > 1.0f){
						tempR = 1.0f;
					}
					blendedChannelColors[activeChannelCount] = new Color(tempR, tempRGB[1], tempRGB[2]);
				}
			}
			if (rgbSum[1] > 1.0){
				// The green pass works on colors already adjusted for red.
				double scale = rgbSum[1];
				for( activeChannelCount = 0; activeChannelCount < selectedChannelCount; activeChannelCount++ ){
					blendedChannelColors[activeChannelCount].getRGBColorComponents( tempRGB );
					float tempG = tempRGB[1] / (float)scale;
					if (tempG > 1.0f){
						tempG = 1.0f;
					}
					blendedChannelColors[activeChannelCount] = new Color(tempRGB[0], tempG, tempRGB[2]);
				}
			}

			if (rgbSum[2] > 1.0){
				// The blue pass follows the same rule.
				double scale = rgbSum[2];
				for( activeChannelCount = 0; activeChannelCount < selectedChannelCount; activeChannelCount++ ){
					blendedChannelColors[activeChannelCount].getRGBColorComponents( tempRGB );
					float tempB = tempRGB[2] / (float)scale;
					if (tempB > 1.0f){
						tempB = 1.0f;
					}
					blendedChannelColors[activeChannelCount] = new Color(tempRGB[0], tempRGB[1], tempB);
				}
			}

			// Each loop leaves activeChannelCount equal to selectedChannelCount, so the arrays
			// sized with it below match the number of enabled channels.
			for( activeChannelCount = 0; activeChannelCount < selectedChannelCount; activeChannelCount++ ){
				blendedChannelColors[activeChannelCount].getRGBColorComponents( tempRGB );
				currentColorR = tempRGB[0];
				currentColorG = tempRGB[1];
				currentColorB = tempRGB[2];

				for ( int y = 0; y < 256; y++) {

					red[activeChannelCount][y]   = (short)(currentColorR * y);
					green[activeChannelCount][y] = (short)(currentColorG * y);
					blue[activeChannelCount][y]  = (short)(currentColorB * y);
				}
			}
		}else if (colorBlendingMode==ColorBlendingMode.COLORMODE_RGB_PALETTE){
			//lookup tables taken from the palette colors
			for( activeChannelCount = 0; activeChannelCount < selectedChannelCount; activeChannelCount++ ){
				// Every slot gets the same palette-based table.
				for ( int y = 0; y < 256; y++) {
					if (invertColorMap){
						// Reversed palette: intensity 0 takes entry 255.
						channelColors[255-y].getRGBColorComponents( tempRGB );
					}else{
						channelColors[y].getRGBColorComponents( tempRGB );
					}
					currentColorR = tempRGB[0];
					currentColorG = tempRGB[1];
					currentColorB = tempRGB[2];
					// For example, 0.25 becomes 63.
					red[activeChannelCount][y]   = (short)(currentColorR*255.0);
					green[activeChannelCount][y] = (short)(currentColorG*255.0);
					blue[activeChannelCount][y]  = (short)(currentColorB*255.0);
				}
			}
			// The inversion is already applied through the table, so the pixel loops must not flip
			// the values again.
			invertColorMap = false;
		}

		// Per-slot domains, segments, pooled blocks and their arrays for the current row.
		FiveDDataBlockDomain domains[]   		= new FiveDDataBlockDomain[activeChannelCount];
		FiveDDataBlockDomain segmentedDomains[][] = new FiveDDataBlockDomain[activeChannelCount][];
		PooledDataBlock    dataBlocks[]         = new PooledDataBlock[activeChannelCount];
		byte[]             dataBuffers[]        = new byte[activeChannelCount][];

		
		byte[]             dataBuffer;

		// The shape begins after the first ROI row in walk order, so black rows come first.
		if (shapeStartY < startY){//need some padding

			int leadingShapeYPadding = startY - shapeStartY;
			for (int row = 0;row<leadingShapeYPadding;row++){
				//encode blanks
				for (int x=0;x<w;x++){
					// Black is 0. The image is already black, but the index still has to advance.
					rgbBuffer[rgbIndex] = 0;
					rgbIndex++;
				}
			}

		}

		// The byte offset of the current pixel in the blocks.
		int currentBlockOffset = 0;
		int currentChannel = 0;

		int currentShapeMinX,  currentShapeMaxX;
		int pixel; 
		int red0;
		int green0;
		int blue0;
		int red1;
		int red2;
		int red3;
		int red4;

		int rgbR, rgbG, rgbB;
		int chk;

		PixelTransform pt0;
		PixelTransform pt1;
		PixelTransform pt2;
		PixelTransform pt3;
		PixelTransform pt4;

		// The full source row width, used for the domains.
		int numColumns =  m_SrcProcessor.getActiveDestinationNumDataColumns();
		String dataSetKeyID = m_SrcProcessor.getActiveDataSetKeyID();
		String channelProcessorName = m_SrcProcessor.getActiveProcessorName();
		// Requires a pooled-block reader. Any other type throws ClassCastException.
		PooledDataBlockDataReader dataReader = (PooledDataBlockDataReader)m_SrcProcessor.getActiveDataReaderObject();

		// currY starts at the first walk row and moves by step until one past the last.
		for (; currY != stopIndex;currY+=step){

			currentShapeMinX = shape2d.findMinXatY(currY);
			currentShapeMaxX = shape2d.findMaxXatY(currY);


			// Left margin: for example, minX 10 and a shape start of 12 give two black pixels.
			if (currentShapeMinX > minX){
				//do padding
				int paddingPixels = currentShapeMinX - minX;

				for (int i = 0;i<paddingPixels;i++){
					rgbBuffer[rgbIndex] = 0;
					rgbIndex++;
				}
			}

			int yPos = currY;
			
			// Mirrors the row when the source rows are stored upside down.
			if (m_SrcProcessor.isDataInverted()){
				yPos = m_SrcProcessor.getActiveDestinationNumDataRows()-1-currY;
			}

			currentChannel = 0;

			PixelTransform[] pt =  ptList;

			// Acquires this row's block for every enabled channel, in slot order.
			for( int chn = 0; chn < 15; chn++ ){


				if (activeChannelArray[chn]){
					
					domains[currentChannel] = new FiveDDataBlockDomain(numColumns, m_SrcProcessor.getActiveDestinationNumDataRows(), chn, tmpZ, tmpT, yPos, yPos);
					segmentedDomains[currentChannel] = domains[currentChannel].getSegmentedDataBlockDomains(m_SrcProcessor.getActiveDestinationDataTypeByteSize(),dataInverted);
					// Each block is held until the release loop at the end of the row.
					dataBlocks[currentChannel] = dataReader.acquireProcessedPooledDataBlock(dataSetKeyID, channelProcessorName, segmentedDomains[currentChannel][0]);
					if (dataBlocks[currentChannel]!=null){
						dataBuffers[currentChannel] = dataBlocks[currentChannel].getDataBuffer();	
					}

					currentChannel++;
				}
			}

			// Channel 0's array is cached in a local for the loops.
			dataBuffer = dataBuffers[0];
			// The row offset from channel 0's block, used for every channel.
			currentBlockOffset = segmentedDomains[0][0].getByteOffsetInDataBlock(yPos, dataBlocks[0]);

			// One loop per channel count and data type. Counts above five convert nothing.
			switch (selectedChannelCount){
			case 1:
				// Single channel.
				pt0 = pt[0];

				switch (displayScaledDataType){
				case DataProcessor.DATATYPE_SBYTE:
					// Inverted: 255 minus the clamped value. For example, 200 becomes 55.
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							// The table result indexes the 256-entry color tables.
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							// Packs the components as 0xRRGGBB. For example, 255, 128 and 0 give
							// 0xFF8000.
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							// One byte per element.
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}

					break;
				// Unsigned bytes for one channel.
				case DataProcessor.DATATYPE_UBYTE:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				// Signed shorts for one channel, two-byte step.
				case DataProcessor.DATATYPE_SSHORT:

					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;
						}	
					}

					break;
				// Unsigned shorts for one channel.
				case DataProcessor.DATATYPE_USHORT:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}	
					}

					break;

				// Float: the low 8 bits of the display-scaled value.
				case DataProcessor.DATATYPE_FLOAT:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=4;
							rgbIndex++;
							
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=4;
							rgbIndex++;
							
						}	
					}

					break;
				default: 
					break;
				}
				break;
			// Two channels: contributions are summed per component, then clamped.
			case 2:
				pt0 = pt[0];
				pt1 = pt[1];

				switch (displayScaledDataType){
				case DataProcessor.DATATYPE_SBYTE:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				// Unsigned bytes for two channels.
				case DataProcessor.DATATYPE_UBYTE:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				// Signed shorts for two channels.
				case DataProcessor.DATATYPE_SSHORT:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}	
					}

					break;
				// Unsigned shorts for two channels.
				case DataProcessor.DATATYPE_USHORT:

					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;


						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;


						}	
					}

					break;

				// Floats for two channels.
				case DataProcessor.DATATYPE_FLOAT:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=4;
							rgbIndex++;
							
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=4;
							rgbIndex++;
							
						}
					}

					break;
				default: 
					break;
				}

				break;
			// Three channels.
			case 3:
				pt0 = pt[0];
				pt1 = pt[1];
				pt2 = pt[2];
				switch (displayScaledDataType){
				case DataProcessor.DATATYPE_SBYTE:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=1;
							rgbIndex++;
						}	
					}

					break;
				// Unsigned bytes for three channels.
				case DataProcessor.DATATYPE_UBYTE:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				// Signed shorts for three channels.
				case DataProcessor.DATATYPE_SSHORT:

					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;

						}	
					}

					break;
				// Unsigned shorts for three channels.
				case DataProcessor.DATATYPE_USHORT:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}	
					}

					break;

				// Floats for three channels.
				case DataProcessor.DATATYPE_FLOAT:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=4;
							rgbIndex++;


						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=4;
							rgbIndex++;

						}	
					}

					break;
				default: 
					break;
				}
				break;

			// Four channels.
			case 4:
				pt0 = pt[0];
				pt1 = pt[1];
				pt2 = pt[2];
				pt3 = pt[3];
				switch (displayScaledDataType){
				case DataProcessor.DATATYPE_SBYTE:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				// Unsigned bytes for four channels.
				case DataProcessor.DATATYPE_UBYTE:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];


							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[3]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				// Signed shorts for four channels.
				case DataProcessor.DATATYPE_SSHORT:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}	
					}

					break;
				// Unsigned shorts for four channels.
				case DataProcessor.DATATYPE_USHORT:

					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}	
					}

					break;

				// Floats for four channels.
				case DataProcessor.DATATYPE_FLOAT:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;
							red3 = (int)pt3.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[3]))&0xff;


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=4;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;
							red3 = (int)pt3.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[3]))&0xff;


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=4;
							rgbIndex++;

						}	
					}

					break;
				default: 
					break;
				}
				break;
			// Five channels.
			case 5:
				pt0 = pt[0];
				pt1 = pt[1];
				pt2 = pt[2];
				pt3 = pt[3];
				pt4 = pt[4];
				switch (displayScaledDataType){
				case DataProcessor.DATATYPE_SBYTE:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer));
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[4]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				// Unsigned bytes for five channels.
				case DataProcessor.DATATYPE_UBYTE:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				// Signed shorts for five channels.
				case DataProcessor.DATATYPE_SSHORT:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=2;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=2;
							rgbIndex++;

						}	
					}

					break;
				// Unsigned shorts for five channels.
				case DataProcessor.DATATYPE_USHORT:

					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}	
					}

					break;

				// Floats for five channels.
				case DataProcessor.DATATYPE_FLOAT:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;
							red3 = (int)pt3.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[3]))&0xff;
							red4 = (int)pt4.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[4]))&0xff;


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=4;
							rgbIndex++;


						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;
							red3 = (int)pt3.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[3]))&0xff;
							red4 = (int)pt4.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[4]))&0xff;


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=4;
							rgbIndex++;

						}	
					}

					break;
				default: 
					break;
				}
				break;
			}

			//release all pooled data blocks
			for (chk=0;chk<activeChannelCount;chk++){
				// Releases every block acquired for this row before the next row.
				dataReader.releasePooledDataBlock(dataBlocks[chk]);
			}

			// Right margin: black pixels up to maxX.
			if (maxX>currentShapeMaxX){
				int paddingPixels = maxX - currentShapeMaxX;

				for (int i = 0;i<paddingPixels;i++){
					rgbBuffer[rgbIndex] = 0;
					rgbIndex++;
				}
			}
		}

		// Trailing black rows.
		if (shapeEndY<endY){//need some padding

			int trailingShapeYPadding = endY - shapeEndY;
			for (int row = 0;row<trailingShapeYPadding;row++){
				//encode blanks

				for (int x=0;x<w;x++){
					rgbBuffer[rgbIndex] = 0;
					rgbIndex++;
				}
			}

		}

		// Encodes the whole image as JPEG into the stream with ImageIO's default settings. ImageIO
		// does not close the stream.
		ImageIO.write(blankImage, "jpg", m_OutStream);
		m_OutStream.flush();

		// An estimate: pixels times pixelDepthBytes. For example, 5000 pixels of 1-byte data give
		// 15000.
		long frameSize = rgbIndex * pixelDepthBytes;

		frameInfo.setPixelCount(rgbIndex);
		frameInfo.setFrameSize(frameSize);
		frameInfo.setFrameMin(0.0f);
		frameInfo.setFrameMax(255.0f);
		frameInfo.setFrameMean(127.0f);

		return frameInfo;

	}
}
