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
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.image.processing.readers.IDataReader;
import com.api.image.processing.readers.MemoryImageReader;
import com.api.image.processing.readers.PooledDataBlockDataReader;
import com.api.iwl.util.PerfUtil;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.locks.ReentrantLock;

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
		COLORMODE_RGB_COLORBLENDING_KEEP_COLOR ,
		COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY ,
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
	 * 24 zero bytes, enough for one padding pixel of any destination type written from it.
	 */
	private static final byte[] ZERO_BUFFER = new byte[] { 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0 };

	/**
	 * Table of 256 + 256*14 entries: indices 0..255 map to themselves and every higher index maps
	 * to 255.
	 */
	private static final int[] PIXEL_CLIPPER = new int[256 + (256 * 14)];
	
	static
	{
		for(int i=0; i<256; i++)
		{
			PIXEL_CLIPPER[i] = i;
		}
		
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
		// Fair lock, so waiting threads acquire it in arrival order.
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
		_init(srcProcessor,destImage,roi,outputStream);
	}
	
	
	/**
	 * 
	 * @param srcProcessor
	 * @param outputStream
	 */
	public PixelEncoder(FiveDImageDataProcessor srcProcessor,  OutputStream outputStream)
	{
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
		m_SrcProcessor = srcProcessor;
		
		if (m_SrcProcessor instanceof FiveDImage)
			m_SrcImage = (FiveDImage)srcProcessor;
		else
			m_SrcImage = srcProcessor.getDestinationImage();
		
		if (m_SrcImage == null)
			Debug.warn(this,"PixelEncoder() - Source Image is null!");
		
		m_DestImage = destImage;
		
		// Without a ROI the source image's default ROI is used, so the source image must be
		// non-null here.
		if (roi == null)
			m_Roi = m_SrcImage.createDefaultRoi();
		else
			m_Roi = roi;
		
	    m_OutStream = outputStream;
	    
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
		
		// Only uncompressed and linear-to-square-root encodings are handled for single-channel
		// frames; anything else is rejected.
		switch (pixelEncoding)
		{
			case NO_ENCODING:
				fInfo = _writeFrameDataToFileFromPDB(channel,zSection,timepoint,destAttributes);
				break;
			case LINEAR_TO_SQUARE_ROOT_ENCODING:
				fInfo = _writeLinearToSquareRootFrameDataToFileFromPDB(channel,zSection,timepoint,destAttributes);
				break;
			default:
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
		
		// JPEG output supports only the chunky planar configuration.
		switch (pixelEncoding)
		{
			case NO_ENCODING:
				switch (planarConfiguration)
				{
					case PLANAR_CONFIGURATION_CHUNKY:
						fInfo = _writeChunkyRGBFrameDataToFile(paletteColors,channelMappings,colorBlendingMode,colorTScalingMethod,quality,enableAlphaChannel,blockWidth,blockHeight,destAttributes);
						break;
					case PLANAR_CONFIGURATION_PLANAR:
						fInfo = _writePlanarRGBFrameDataToFileFromPDB(paletteColors,channelMappings,colorBlendingMode,colorTScalingMethod,quality,enableAlphaChannel,blockWidth,blockHeight,destAttributes);
						break;
					default:
						throw new UnsupportedFileFormatException("Unsupported Planar Configuration.");
				}
				break;
			case JPEG_ENCODING:
				switch (planarConfiguration)
				{
					case PLANAR_CONFIGURATION_CHUNKY:
						fInfo = _writeChunkyRGBFrameDataToJPGFileFromPDB(paletteColors,channelMappings,colorBlendingMode,colorTScalingMethod,quality,enableAlphaChannel,blockWidth,blockHeight,destAttributes);
						break;
					default:
						throw new UnsupportedFileFormatException("Unsupported Planar Configuration.");
				}
				break;
			default:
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
		// True only when both width and height match the destination image.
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
		byte[] byteBuffer = new byte[8];
		int buffPosition = 0;
		
		float pixelValue = 0;
		
		FrameInfo fInfo = new FrameInfo();
		//-----------------------------------------------------------------
		// Init
		//-----------------------------------------------------------------	
		float lfileMin = Float.MAX_VALUE;
		float lfileMax = 0 - Float.MAX_VALUE;
		double lfileTotal = 0;
		
		long numTransformedPixels = 0;
		long numPixels = 0;
		
		boolean arePooledDataBlocksAvailable = false;
		PooledDataBlockDataReader pooledDataBlockDataReader = null;
		MemoryImageReader memoryImageReader = null;
		IDataReader dataReader;
		
		byte[] rawPixelData = null;
		
		PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);
		Debug.info("Start file write " + genericFileAttributes.getDestinationFilePath());
		
		PixelTransform imageScaling = new PixelTransform();
		
		Shape2D currentShape = m_Roi.get3DShapeAtTimepoint(timepoint).get2DShapeAtZSection(zSection);
		int minX = m_Roi.getMinX();
		int maxX = m_Roi.getMaxX();
		int minY = m_Roi.getMinY();
		int maxY = m_Roi.getMaxY();
		
		int minShapeY = currentShape.getMinY();
		int maxShapeY = currentShape.getMaxY();
		int roiWidth   = m_Roi.getWidth();
		
		InterfaceByteArrayIO abyteArrayIOHelper = new ByteArrayIOSwapped();
		InterfaceByteArrayIO bByterrayIOHelper = m_DestImage.getByteArrayIOObject();
		
		boolean isFlipped = false;
		if (m_DestImage.isDataInverted())
			isFlipped = true;
		else
			isFlipped = false;
		
		int currRow, currShapeY, lastRow, shapeMaxY, increment, terminationRow;
		
		// Inverted destination data is written from the bottom ROI row upward; terminationRow sits
		// one past the last row in the walk direction so the loop stops with !=.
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
			currRow   = minY;
			currShapeY = minShapeY;
			lastRow = maxY;
			shapeMaxY = maxShapeY;
			increment = +1;
			terminationRow = maxY + 1;
		}
		
		int srcDataType = m_SrcProcessor.getActiveDestinationDataType();
		int srcBytesPerPixel = m_SrcProcessor.getActiveDestinationDataTypeByteSize();
		
		int destDataType = genericFileAttributes.getTransformPixelType();
		int destBytesPerPixel = DataProcessor.getDataTypeByteSize(destDataType);		
						
		//---------------------------------------------------------------------
		// Parse Conversion Attributes
		//---------------------------------------------------------------------
		float lowInput  = m_SrcImage.getFileChannelMinValue(channel);
		float highInput = m_SrcImage.getFileChannelMaxValue(channel);
		float lowOutput = lowInput;
		float highOutput = highInput;
		float gammaValue = 1.0f;
		
		PixelTransform.TransformMethod transformMethod = PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE;
		// Display min, max, gamma and scaling method come from the file attributes; without them
		// the input range is passed through unchanged.
		if(genericFileAttributes != null)
		{
			lowOutput = genericFileAttributes.getDisplayMin(channel);
			highOutput = genericFileAttributes.getDisplayMax(channel);
			gammaValue = genericFileAttributes.getDisplayGamma(channel);
			transformMethod = genericFileAttributes.getTransformScalingMethod();
			// -1: no transform pixel type set, use the source data type
			if (genericFileAttributes.getTransformPixelType() == -1)
				genericFileAttributes.setTransformPixelType(m_SrcProcessor.getActiveDestinationDataType());
		}
		
		// Data min/max scaling uses the range across all enabled channels so channels share one
		// scale.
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
		// The lookup table must be built after the transform attributes are set and before any
		// pixel is read.
		imageScaling.calculateLUT();
				
		
		//---------------------------------------------------------------------
		// Unsigned short data (type 4) with no transform - rows are copied as is
		//---------------------------------------------------------------------
		boolean isSourceAndDestinationSame = (srcDataType == destDataType 
				&& abyteArrayIOHelper.getClass() == bByterrayIOHelper.getClass()
				&& srcDataType == 4
				&& transformMethod == PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE);
		
		// Rows between the walk's starting ROI edge and the shape's first row are emitted straight
		// to the stream as zero rows of roiWidth pixels each, before the buffered body, so row
		// order in the output matches the walk direction.
		if (currShapeY < currRow)
		{
			int numPadBytes = currRow - currShapeY;
			for(int j=0; j<numPadBytes; j++)
			{
				for(int h=0; h<roiWidth; h++)
				{
					
					m_OutStream.write(ZERO_BUFFER,0,destBytesPerPixel);
					numPixels++;
				}
			}
		}
		
		String keyID = m_SrcProcessor.getActiveDataSetKeyID();
		String processorName = m_SrcProcessor.getActiveProcessorName();
		dataReader = m_SrcProcessor.getActiveDataReaderObject();
		
		if (dataReader instanceof PooledDataBlockDataReader)
		{
			pooledDataBlockDataReader = (PooledDataBlockDataReader)dataReader;
			arePooledDataBlocksAvailable = true;				
		}	
		else
		{
			// Any reader that is not a pooled block reader is cast to MemoryImageReader; a row
			// buffer sized to the ROI width is reused for every row.
			memoryImageReader = (MemoryImageReader)dataReader;
			rawPixelData = new byte[srcBytesPerPixel * roiWidth];	
		}
	
		// The buffer holds the whole ROI frame so the body goes to the stream in one write; the
		// extra 100 bytes per row are slack on top of width*height*destBytesPerPixel, which is the
		// most the row loop writes when each row spans at most the ROI width.
		byte[] producedBuffer = new byte[m_Roi.getWidth() * m_Roi.getHeight() * destBytesPerPixel + m_Roi.getHeight()*100];
		int offset =0;
		
		
		for (int y = currRow; y != terminationRow; y += increment)
		{
			int xMin = currentShape.findMinXatY(y);
			int xMax = currentShape.findMaxXatY(y);
			
			//---------------------------------------------------------------------
			// If shape scanform margin on l., add padding bytes
			//---------------------------------------------------------------------
			if (xMin > minX)
			{
				int numPadBytes = xMin - minX;
				
				for(int j=0; j<numPadBytes; j++)
				{
					for(int h=0; h<destBytesPerPixel; h++)
					{
						producedBuffer[offset++] = 0;
					}
					
					numPixels++;
				}
			}
			
			int yRowIndex = y;
			// When the source is stored inverted, row y is fetched from the mirrored row; e.g. 512
			// rows with y = 10 reads row 501.
			if (m_SrcProcessor.isDataInverted())
				yRowIndex = m_SrcProcessor.getActiveDestinationNumDataRows() -1 - y;

			
			if (arePooledDataBlocksAvailable)
			{
				FiveDDataBlockDomain fddbd = new FiveDDataBlockDomain(m_SrcProcessor.getActiveDestinationNumDataColumns(), m_SrcProcessor.getActiveDestinationNumDataRows(), channel, zSection, timepoint, yRowIndex, yRowIndex);	
				// Only the first segmented domain is acquired, since the domain covers a single
				// row.
				FiveDDataBlockDomain[] segmentedFiveDDataBlockDomains = fddbd.getSegmentedDataBlockDomains(m_SrcProcessor.getActiveDestinationDataTypeByteSize(),isFlipped);
				PooledDataBlock pooledDataBlock = pooledDataBlockDataReader.acquireProcessedPooledDataBlock(keyID, processorName, segmentedFiveDDataBlockDomains[0]);
				
				// If no pooled block comes back, the row contributes only its margin padding.
				if (pooledDataBlock != null)
				{
					byte[] blockData = pooledDataBlock.getDataBuffer();
					long pixelOffset = fddbd.getByteOffsetInDataBlock(yRowIndex, pooledDataBlock);
				
				
					if (isSourceAndDestinationSame)
					{
						int srcIndex = (int)(pixelOffset + (xMin*srcBytesPerPixel));
						int lengthToRead = ((xMax-xMin+1)*srcBytesPerPixel);
						
						System.arraycopy(blockData, srcIndex, producedBuffer, offset, lengthToRead);
						offset += lengthToRead;
					}
					else
					{
						for (int x=xMin; x <= xMax; x++)
						{
							// The mask keeps the lower 32 bits of the offset before the cast to
							// int.
							int srcIndex = (int) ((pixelOffset + (x*srcBytesPerPixel)) & 0xFFFFFFFF);
							switch (srcDataType)
							{
								case 1: // byte
									// 8- and 16-bit sources go through the precomputed lookup
									// table; wider and float types are transformed per pixel.
									pixelValue = imageScaling.getLUTValue(InterfaceByteArrayIO.readByte(srcIndex,blockData));
									break;
								case 2: // unsigned byte
									pixelValue = imageScaling.getLUTValue(InterfaceByteArrayIO.readUByte(srcIndex,blockData));
									break;
								case 3: // short
									pixelValue = imageScaling.getLUTValue(abyteArrayIOHelper.readShort(srcIndex,blockData));
									break;
								case 4: // unsigned short
									pixelValue = imageScaling.getLUTValue(abyteArrayIOHelper.readUShort(srcIndex,blockData));
									break;
								case 5: // int
								case 6: // unsigned int
									pixelValue = imageScaling.transformPixel(abyteArrayIOHelper.readInt(srcIndex,blockData));
									break;
								case 7: // float
									pixelValue = imageScaling.transformPixel(abyteArrayIOHelper.readFloat(srcIndex,blockData));
									break;
							}
							
							numTransformedPixels++;
							numPixels++;
							lfileTotal += pixelValue;
			
								
						
							if (pixelValue < lfileMin)
								lfileMin = pixelValue;
							
							if (pixelValue > lfileMax)
								lfileMax = pixelValue;
							
							buffPosition = 0;
							switch (destDataType)
							{
								case 1: // byte
									InterfaceByteArrayIO.writeByte((int)pixelValue,buffPosition, byteBuffer);
									break;
								case 2: // unsigned byte
									InterfaceByteArrayIO.writeUByte((int)pixelValue,buffPosition, byteBuffer);
									break;
								case 3: // short
									bByterrayIOHelper.writeShort((short)pixelValue, buffPosition, byteBuffer);
									break;
								case 4: // unsigned short
									bByterrayIOHelper.writeUShort((short)pixelValue, buffPosition, byteBuffer);
									break;
								case 5: // int
								case 6: // unsigned int
									bByterrayIOHelper.writeInt((int)pixelValue, buffPosition, byteBuffer);
									break;
								case 7: // float
									bByterrayIOHelper.writeFloat(pixelValue, buffPosition, byteBuffer);
									break;
							}
								
							// Only the first destBytesPerPixel bytes of the scratch buffer belong
							// to this pixel.
							for(int s=0; s<destBytesPerPixel; s++)
								producedBuffer[offset++] = byteBuffer[s];
						
						}
					}
					
					// The block is released after its bytes are copied into the produced buffer.
					pooledDataBlockDataReader.releasePooledDataBlock(pooledDataBlock);
				}
				
			}
			else
			{
				memoryImageReader.getDataAtDomain(new Line5D(channel, zSection, timepoint, yRowIndex), rawPixelData);
				
				if (isSourceAndDestinationSame)
				{
					int srcIndex = (xMin*srcBytesPerPixel);
					int lengthToRead = ((xMax-xMin+1)*srcBytesPerPixel);
					
					System.arraycopy(rawPixelData, srcIndex, producedBuffer, offset, lengthToRead);
					offset += lengthToRead;
				}
				else
				{
					for (int x=xMin; x <= xMax; x++)
					{
						int srcIndex = x*srcBytesPerPixel;
						
						switch (srcDataType)
						{
							case 1: // byte
								pixelValue = imageScaling.getLUTValue(InterfaceByteArrayIO.readByte(srcIndex,rawPixelData));
								break;
							case 2: // unsigned byte
								pixelValue = imageScaling.getLUTValue(InterfaceByteArrayIO.readUByte(srcIndex,rawPixelData));
								break;
							case 3: // short
								pixelValue = imageScaling.getLUTValue(abyteArrayIOHelper.readShort(srcIndex,rawPixelData));
								break;
							case 4: // unsigned short
								pixelValue = imageScaling.getLUTValue(abyteArrayIOHelper.readUShort(srcIndex,rawPixelData));
								break;
							case 5: // int
							case 6: // unsigned int
								pixelValue = imageScaling.transformPixel(abyteArrayIOHelper.readInt(srcIndex,rawPixelData));
								break;
							case 7: // float
								pixelValue = imageScaling.transformPixel(abyteArrayIOHelper.readFloat(srcIndex,rawPixelData));
								break;
						}
						
						numTransformedPixels++;
						numPixels++;
						lfileTotal += pixelValue;
		
							
					
						if (pixelValue < lfileMin)
							lfileMin = pixelValue;
						
						if (pixelValue > lfileMax)
							lfileMax = pixelValue;
						
						buffPosition = 0;
						switch (destDataType)
						{
							case 1: // byte
								InterfaceByteArrayIO.writeByte((int)pixelValue,buffPosition, byteBuffer);
								break;
							case 2: // unsigned byte
								InterfaceByteArrayIO.writeUByte((int)pixelValue,buffPosition, byteBuffer);
								break;
							case 3: // short
								bByterrayIOHelper.writeShort((short)pixelValue, buffPosition, byteBuffer);
								break;
							case 4: // unsigned short
								bByterrayIOHelper.writeUShort((short)pixelValue, buffPosition, byteBuffer);
								break;
							case 5: // int
							case 6: // unsigned int
								bByterrayIOHelper.writeInt((int)pixelValue, buffPosition, byteBuffer);
								break;
							case 7: // float
								bByterrayIOHelper.writeFloat(pixelValue, buffPosition, byteBuffer);
								break;
						}
							
			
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
		
		
		pm.mark("Memory transformed " + arePooledDataBlocksAvailable + ", " + isSourceAndDestinationSame + ", " + offset);
		m_OutStream.write(producedBuffer,0,offset);
		pm.mark("Stream to disk: " + offset + " bytes");
		
		//---------------------------------------------------------------------
		// Write out zeroes when we've reached the bottom of the shape 
		//---------------------------------------------------------------------
		if (shapeMaxY < lastRow)
		{
			int numPadBytes = lastRow - shapeMaxY;
			for(int j=0; j<numPadBytes; j++)
			{
				for(int h=0; h<roiWidth; h++)
				{
					m_OutStream.write(ZERO_BUFFER,0,destBytesPerPixel);
					numPixels++;
				}
			}
		}
		
		ShortBuffer buffer = null;
		// On the copy-as-is path no pixels were counted per pixel, so statistics are rebuilt from
		// the buffer as unsigned 16-bit values, using the destination byte order, and the pixel
		// count becomes offset/destBytesPerPixel.
		if(isSourceAndDestinationSame)
		{
			ByteBuffer byteBuff = ByteBuffer.wrap(producedBuffer);
			if (bByterrayIOHelper instanceof ByteArrayIOSwapped)
				byteBuff.order(ByteOrder.LITTLE_ENDIAN);
			buffer = byteBuff.asShortBuffer();
			lfileTotal = 0;
			// This replaces the count that included the top and bottom zero rows, so those rows
			// are not part of the pixel count on this path.
			numPixels = offset/destBytesPerPixel;
		}
		
		
		long numPixelBytes = numPixels*destBytesPerPixel;
		// When the pixel bytes come to an odd number, one extra byte is written so the frame size
		// is a multiple of 16 bits; the reported frame size includes it.
		if (m_PadSizeTo16Bits)
		{
			//if the number of total bytes that represent the image data is odd
			if((numPixelBytes & 1) == 1)
			{
				m_OutStream.write(byteBuffer, 0, 1);
				numPixelBytes++;
			}
		}
			
		m_OutStream.flush();
		
		if (isSourceAndDestinationSame)
		{
			for(int i=0; i<offset/destBytesPerPixel; i++)
			{
				// Masking with 0xFFFF reads the short as unsigned, so 0xFFFF counts as 65535
				// rather than -1.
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
		fInfo.setFrameSize(numPixelBytes);
		fInfo.setFrameMin(lfileMin);
		fInfo.setFrameMax(lfileMax);
		
		// The mean divides by all pixels on the copy path but only by transformed pixels
		// otherwise, so zero padding is left out of the mean there; with no transformed pixels the
		// result is NaN.
		if (isSourceAndDestinationSame)
			fInfo.setFrameMean((float)(lfileTotal/(double)numPixels));
		else
			fInfo.setFrameMean((float)(lfileTotal/(double)numTransformedPixels));
		
		pm.mark("Done with " + genericFileAttributes.getDestinationFilePath());
		return fInfo;
	}
	
	
	
}
