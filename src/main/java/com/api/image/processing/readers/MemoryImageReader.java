package com.api.image.processing.readers;

import com.api.framework.geometry.Line5D;
import com.api.framework.geometry.Point5D;
import com.api.framework.geometry.Region5D;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.processing.dataprocessors.DataEncoderNoOp;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.IDataEncoder;

import java.io.IOException;

/**
 * Serves pixel, line and region requests straight from the in-memory buffers of one FiveDImage,
 * selected by channel, Z section and time point.
 */
public class MemoryImageReader extends FiveDImageMemoryReader
{
private final FiveDImage m_5DImage;

public MemoryImageReader(final FiveDImage f5DImage)
	{
	super("MemoryImageReader", f5DImage);
	m_5DImage = f5DImage;
	}

public MemoryImageReader(final String sMemoryImageDataReaderName, final FiveDImage f5DImage)
	{	
	super(sMemoryImageDataReaderName, f5DImage);
	m_5DImage = f5DImage;
	}

/**
 * @return Returns the FiveDImage instance that this reader is assigned to, that this data reader gets data from.
 */
public FiveDImage get5DImage()
	{
	return m_5DImage;
	}

@Override
public boolean getDataAtDomain(final Object domainID, final byte[] destByteBuffer) 
	{
	// Without an encoder the four-argument overload uses a DataEncoderNoOp and writes from offset
	// 0.
	return getDataAtDomain(domainID, null, 0, destByteBuffer);
	}

@Override
public boolean getDataAtDomain(final Object domainID, IDataEncoder dataEncoder, final int destOffset, final byte[] destByteBuffer)
	{
	boolean bSuccess = false;
	// Replaced here so the line and region paths can always call encode.
	if(dataEncoder == null)
		dataEncoder = new DataEncoderNoOp();
	// See if its a pixel (Point5D) that we are getting.
	if(domainID instanceof Point5D)
		{
		final Point5D p5dSourceCoordinateID =(Point5D)domainID;
		// Any exception in a branch is logged and turns into a false result; nothing is thrown to
		// the caller.
		try
			{
			// The coordinates are cast to int, so fractional positions truncate toward zero.
			final float fPixelData = _getSrcPixelAsFloat((int)p5dSourceCoordinateID.getC(), (int)p5dSourceCoordinateID.getX(), (int)p5dSourceCoordinateID.getY(),  
																		(int)p5dSourceCoordinateID.getZ(), (int)p5dSourceCoordinateID.getT());
			// A pixel is always written as a float, whatever the stored data type and whatever
			// encoder was passed. An out-of-range pixel writes NaN and still counts as success.
			m_5DImage.getByteArrayIOObject().writeFloat(fPixelData, destOffset, destByteBuffer);
			bSuccess = true;
			}
		catch(Exception e)
			{
			Debug.warn(this, "getDataAtDomain() - Exception getting pixel point.");
			}		
		}
	else if(domainID instanceof Line5D)
		{
		try
			{
			final Line5D l5dSourceCoordinateID = (Line5D)domainID;
			bSuccess = _getSourceDataLine(dataEncoder, l5dSourceCoordinateID.getChannel(), l5dSourceCoordinateID.getZSection(), l5dSourceCoordinateID.getTimePoint(),
												l5dSourceCoordinateID.getLineNumber(), destOffset, destByteBuffer);
			}
		catch(Exception e)
			{
			Debug.warn(this, "getDataAtDomain() - Exception getting line data.", e);
			}
		}
	else if(domainID instanceof Region5D)
		{
		try
			{
			final Region5D r5dSourceCoordinateID = (Region5D)domainID;
			bSuccess = _getSourceDataRegion(dataEncoder, r5dSourceCoordinateID.getChannel(), r5dSourceCoordinateID.getZSection(), r5dSourceCoordinateID.getTimePoint(),
					r5dSourceCoordinateID.getLineY1(), r5dSourceCoordinateID.getLineY2(), destOffset, destByteBuffer);
			}
		catch(Exception e)
			{
			Debug.warn(this, "getDataAtDomain() - Exception getting region data.", e);
			}
		}
	else
		{
		// Domain types other than Point5D, Line5D and Region5D always give false.
		Debug.warn(this, "getDataAtDomain() - Requested data using an unknown domain type.");
		}
	return bSuccess;
	}

/**
 * @param channel
 * @param x
 * @param y
 * @param z
 * @param t
 * @return Returns the specified pixel from the data buffer at the specified channel X Y Z and T (TimePoint), or NaN if it could not be read.
 */
private float _getSrcPixelAsFloat(final int channel, int x, int y,  final int z, final int t) throws IOException, FailedToAllocateMemoryException, ErrorProcessingFileException
	{
	// Get the source pixel data for the specified coordinate. 
	float fPixelData = Float.NaN;
	// Make sure we are in range.
	final int imageHeight = m_5DImage.getImageHeight();
	final int imageWidth = m_5DImage.getImageWidth();
	// Bounds are checked against the requested y, before any inversion.
	if(y < imageHeight && x < imageWidth && x > -1 && y > -1)
		{
		if(m_5DImage.isDataInverted() == true)
			y = (imageHeight - 1) - y;  // index must go from bottom to top.
		final byte[] sourceByteBuffer = getDataBuffer(channel, z, t);
		if(sourceByteBuffer != null)
			{
			// Rows are packed with no padding. Example: width 512, 2-byte data, y 10 gives 512 * 2
			// * 10 = 10240.
			final int baseOffset = imageWidth * m_5DImage.getDestinationDataTypeByteSize() * y;
			// Data type codes: 1 byte, 2 unsigned byte, 3 int16, 4 unsigned int16, 7 float.
			switch(m_5DImage.getDestinationDataType())
				{
				// A data type not listed here leaves the result as NaN.
				case DataProcessor.DATATYPE_FLOAT:
					fPixelData = m_5DImage.getByteArrayIOObject().readFloat(baseOffset + (x * 4), sourceByteBuffer);
					break;
				case DataProcessor.DATATYPE_SBYTE:
					fPixelData = (float)sourceByteBuffer[baseOffset + x];
					break;
				case DataProcessor.DATATYPE_UBYTE:
					// The mask keeps the unsigned range 0..255 instead of sign-extending.
					fPixelData = (float)((int)sourceByteBuffer[baseOffset + x] & 0x000000FF);
					break;
				case DataProcessor.DATATYPE_SSHORT:
					fPixelData = (float)m_5DImage.getByteArrayIOObject().readShort(baseOffset + (x * 2), sourceByteBuffer);
					break;
				case DataProcessor.DATATYPE_USHORT:
					fPixelData = (float)m_5DImage.getByteArrayIOObject().readUShort(baseOffset + (x * 2), sourceByteBuffer);
					break;
				}
			}
		}
	else
		Debug.warn(this, "_getSrcPixelAsFloat() _ Requested X|Y location is outside image dimensions. Image height:" + imageHeight + " , requested Y:" + y + " ,image width:" + imageWidth + " , requested X:" + x );
	return fPixelData;
	}

/**
 * Gets the specified Channel, ZSection, Time point and line number's data from the 5DImage memory source and encodes it into the output byte array.
 * @return Returns true if successful.
 */
private boolean _getSourceDataLine(final IDataEncoder dataEncoder, final int channel, final int zSection, final int timePoint, int lineY, final int outputByteArrayOffset, final byte[] outputByteArray) throws IOException, FailedToAllocateMemoryException, ErrorProcessingFileException
	{
	boolean bSuccess = false;
	// Make sure we are in range first.
	final int imageHeight = m_5DImage.getImageHeight();
	final int imageWidth = m_5DImage.getImageWidth();
	// The bound is checked on the requested line, before any inversion.
	if(lineY < imageHeight)
		{
		final int bytesPerLine =  imageWidth * m_5DImage.getDestinationDataTypeByteSize();
		if(m_5DImage.isDataInverted() == true)
			lineY = (imageHeight - 1) - lineY;  // index must go from bottom to top.
		final byte[] sourceByteBuffer = getDataBuffer(channel, zSection, timePoint);
		if(sourceByteBuffer != null)
			{
			// Encodes exactly one row of imageWidth pixels, starting at that row's first byte.
			dataEncoder.encode(m_5DImage.getDestinationDataType(), imageWidth, sourceByteBuffer,  lineY * bytesPerLine, outputByteArray, outputByteArrayOffset);
			bSuccess = true;
			}
		}
	else
		Debug.warn(this, "_getSourceDataLine() - Requested Y line that is outside image dimensions. Image Height:" + imageHeight + " Requested Y Line:" + lineY);
	return bSuccess;
	}

/**
 * Gets the specified Channel, ZSection, Time point and line range's data from the 5DImage memory source and encodes it into the output byte array.
 * @return Returns true if successful.
 */
private boolean _getSourceDataRegion(final IDataEncoder dataEncoder, final int channel, final int zSection, final int timePoint, int lineY1, int lineY2, final int outputByteArrayOffset, final byte[] outputByteArray) throws IOException, FailedToAllocateMemoryException, ErrorProcessingFileException
	{
	boolean bSuccess = false;
	// Check the coordinates first.
	final int imageHeight = m_5DImage.getImageHeight();
	final int imageWidth = m_5DImage.getImageWidth();
	final int bytesPerLine =  imageWidth * m_5DImage.getDestinationDataTypeByteSize();
	final int numberOfPixelsToEncode = (Math.abs(lineY2 - lineY1) + 1) * imageWidth;  // add 1 to get proper value.
	if(lineY1 >= 0 && lineY2 >= 0 && lineY1 < imageHeight && lineY2 < imageHeight)
		{
		if(m_5DImage.isDataInverted() == true)
			{
			lineY1 = (imageHeight - 1) - lineY1;  // index must go from bottom to top.
			lineY2 =(imageHeight - 1) - lineY2;	// index must go from bottom to top.
			}
		// Inversion can swap which line is lower, so the start is taken afterwards. The rows are
		// contiguous, so a single encode covers the whole block.
		final int yStart = Math.min(lineY1, lineY2);
		// Get the source data.
		final byte[] sourceByteBuffer = getDataBuffer(channel, zSection, timePoint);
		if(sourceByteBuffer != null)
			{
			dataEncoder.encode(m_5DImage.getDestinationDataType(), numberOfPixelsToEncode, sourceByteBuffer, yStart *bytesPerLine, outputByteArray, outputByteArrayOffset);
			bSuccess = true;
			}
		}
	else
		Debug.warn(this, "_getSourceDataRegion() - failed to get PooledDataBlock for Key:" + m_5DImage.getDataSetKeyID() + " Processor:" + m_5DImage.getProcessorName() + " C:" + channel + " Z:" + zSection + " T:" + timePoint + " Y1:" + lineY1 + " Y2:" + lineY2);
	return bSuccess;	
	}
}
