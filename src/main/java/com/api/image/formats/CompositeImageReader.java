/*
 * Fills one pooled data block of a composite image, which is assembled from separate source
 * images, one per channel, Z-section and timepoint. processPooledDataBlockData skips blocks whose
 * cached processing attributes still match the composite's; otherwise it stamps the block and
 * passes it to the inherited processData. processPDBData finds the source image for the block's
 * C/Z/T, opens it on its own, and copies rows y1..y2 into the block buffer. A source whose size
 * differs from the composite is centred: margins are padded with the channel's minimum intensity,
 * and wider sources are cropped.
 */
package com.api.image.formats;

import com.api.framework.geometry.Region5D;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.FiveDImage;
import com.api.image.ImageUtil;
import com.api.image.caching.PooledDataBlock;
import com.api.image.formats.attributes.FiveDImageCompositeAttributes;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.processing.dataprocessors.DataProcessingAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.DataProcessorDataBlockReader;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageProcessingAttributes;
import com.api.image.processing.readers.FiveDImageMemoryReader;
import com.api.image.processing.readers.PooledDataBlockDataReader;

class CompositeImageReader extends DataProcessorDataBlockReader
{
	//
	// Members
	//
	
	private final CompositeImage	m_5DImage;
	
	
	//
	// Constructors
	//
	
	public CompositeImageReader(CompositeImage f5DImage)
	{
		// The composite is passed to the superclass and also kept here, because the overrides
		// below need its size, data type and source-image lookup.
		super("CompositeImageReader",f5DImage,"CompositeImage");
		m_5DImage = f5DImage;
	}
	
	
	//
	// Override/Implement DataReader Methods
	//
		
	@Override
	public synchronized boolean processPooledDataBlockData(PooledDataBlock pPooledDataBlock)
	{
		// fNeedsProcessingData starts true, so a block is processed unless the cache check below
		// proves its data is current.
		boolean						fSuccess = false,fNeedsProcessingData = true;

		try
		{
			
			// The cast assumes every block handed to this reader carries a FiveDDataBlockDomain; a
			// different type throws ClassCastException, which the catch below turns into a false
			// return.
			FiveDDataBlockDomain fiveDDataBlockDomainObject = (FiveDDataBlockDomain)pPooledDataBlock.getDataDomainObject();
		    // For the performance let's first see if the current DataProcessingAttributes match
		    // the last modified date of the original image.
		    DataProcessingAttributes dataProcessingAttributesObject = pPooledDataBlock.getDataProcessingAttributesObject();
		    // Non-null attributes mean the block was stamped on an earlier pass, so its data may
		    // be reusable.
		    if (dataProcessingAttributesObject != null)
		    {
		        FiveDImageProcessingAttributes f5DImageProcessingAttributes = (FiveDImageProcessingAttributes)dataProcessingAttributesObject;
		        // Reuse needs both equal attributes and valid data. When the attributes differ,
		        // the block's last-modified value is updated to the composite's and the data is
		        // reprocessed.
		        if (dataProcessingAttributesObject.isEqual(m_5DImage.getProcessingAttributes()) == true)
		        {
		            if (pPooledDataBlock.isContainsValidData() == true)
		            {
		                // The data in the pooled data block has already been processed, so don't reprocess it
		                fNeedsProcessingData = false;
		                fSuccess = true;
		            }
		        }
		        else
		            f5DImageProcessingAttributes.setLastModified(((FiveDImageProcessingAttributes)m_5DImage.getProcessingAttributes()).getLastModified());
		    }
		    else
		    {
                // Set the pooled data block's data processing attributes
		        FiveDImageProcessingAttributes f5DImageProcessingAttributes = (FiveDImageProcessingAttributes)m_5DImage.getProcessingAttributes();
		        // The block gets its own attributes object, built from the composite's
		        // last-modified value, rather than sharing the composite's instance. Later
		        // comparisons therefore test a snapshot.
		        pPooledDataBlock.setProcessingAttributesObject(new FiveDImageProcessingAttributes(f5DImageProcessingAttributes.getLastModified()));
		        // A block seen for the first time is marked high priority.
		        pPooledDataBlock.setDataPriority(PooledDataBlock.HIGH_DATA_PRIORITY);
		    }

		    // See if we actually need to process the pooled data block
		    if (fNeedsProcessingData == true)
		        fSuccess = processData(m_5DImage,pPooledDataBlock,fiveDDataBlockDomainObject);
		}
		catch(Exception pException)
		{
			String	szOwner = "undefined";
			String	szKeyID = "undefined";
			// The block may be null here, so owner and key default to "undefined" for the log
			// message.
			if (pPooledDataBlock != null)
			{
				szOwner = pPooledDataBlock.getOwner();
				szKeyID = pPooledDataBlock.getKeyID();
			}
			Debug.warn(this,"processPooledDataBlockData() - Exception processing PooledDataBlock. Owner:" + szOwner + " KeyID:" + szKeyID,pException);
		}
		
		// False after any exception or failed read; true when cached data was reused or processing
		// succeeded.
		return(fSuccess);
	}
	
	
	//
	// Override DataProcessorDataBlockReader methods
	//

	@Override
	protected boolean processPDBData(FiveDImageDataProcessor	p5DImageDataProcessor,
									 FiveDImageDataProcessor	p5DImageDataProcessor2,
									 PooledDataBlockDataReader	pPooledDataBlockDataReader,
									 PooledDataBlock			pPooledDataBlock,
									 FiveDDataBlockDomain		f5DDataBlockDomain)
	{
		boolean	fSuccess = false;
		
		try
		{
			// The source image is chosen by channel, Z-section and timepoint. The block's Y1..Y2
			// range selects the rows within it.
			int channel = f5DDataBlockDomain.getChannel	();
			int zSection = f5DDataBlockDomain.getZSection();
			int timepoint = f5DDataBlockDomain.getTimepoint();
			
			byte[]	byteDataBuffer = pPooledDataBlock.getDataBuffer();
			// The first argument of the lookup attributes is null, so matching relies on the C/Z/T
			// values.
			FiveDImage	f5DSourceImage = m_5DImage.findImage(new FiveDImageCompositeAttributes(null, channel, zSection, timepoint));
			if (f5DSourceImage != null)
			{
				// Each call opens the source again and closes it after the copy, so nothing stays
				// open between blocks.
				FiveDImage f5DOpenedImage = _openSourceImage(f5DSourceImage);
				if (f5DOpenedImage != null)
				{
					// With equal dimensions, composite rows map one-to-one onto source rows. The
					// block is then read straight into its own buffer, with no padding.
					if (_isImageSizeTheSame(f5DOpenedImage) == true)
					{
						Region5D region = new Region5D(	0,
														0,
														0,
														f5DDataBlockDomain.getY1(),
														f5DDataBlockDomain.getY2());
						fSuccess = f5DOpenedImage.getDataAtDomain(region,null,0,byteDataBuffer);
					}
					else
					{
						int destOffset = 0;
						int srcOffset = 0;
						int	srcPixelByteSize = 0;
						// Destination offsets advance by the composite's data type size, which can
						// differ from the source pixel size in srcPixelByteSize.
						int	destinationDataTypeByteSize = DataProcessor.getDataTypeByteSize(m_5DImage.getDestinationDataType());
						int destImageWidth = m_5DImage.getImageWidth	();
						int destImageHeight= m_5DImage.getImageHeight();
						int srcImageWidth = f5DOpenedImage.getImageWidth();
						int srcImageHeight = f5DOpenedImage.getImageHeight();
						srcPixelByteSize = f5DOpenedImage.getDestinationDataTypeByteSize();
						int srcByteCountPerLine	= srcImageWidth * srcPixelByteSize;
						int y1 = f5DDataBlockDomain.getY1();
						int y2 = f5DDataBlockDomain.getY2();
						int srcLineToCopy = -1;
						
						// Get the pixel min value from the 5D image and fill in the padding pixels with this value
						int numTopPaddingLines,numSrcLinesToCopy,numBottomPaddingLines,extraPixels;
						
						// The three counts should add up to y2-y1+1. For example, with composite
						// height 100, source height 60 (a 20-line margin each side) and y1=10,
						// y2=29: 10 top padding lines, 10 source lines (source rows 0..9) and 0
						// bottom lines.
						numTopPaddingLines = _calculateTopPaddingLines(destImageHeight,srcImageHeight,y1,y2);
						numBottomPaddingLines = _calculateBottomPaddingLines(destImageHeight,srcImageHeight,y1,y2);
						numSrcLinesToCopy = _calculateNumSrcLinesToCopy(destImageHeight,srcImageHeight,y1,y2);
						if (numTopPaddingLines > 0)
						{
							// Each padding line is a full composite-width row of minimum-intensity
							// pixels.
							for(int i=0;i<numTopPaddingLines;i++)
							{
								_writeMinIntensityPixelsToBuffer(f5DOpenedImage,channel,destOffset,byteDataBuffer,destImageWidth);
								destOffset += (destImageWidth * destinationDataTypeByteSize);
							}
						}
						
						if (numSrcLinesToCopy > 0)
						{
							// The block's first row is converted to a source row by removing the
							// top margin, clamped into the source.
							srcLineToCopy = _calculateSrcLine(destImageHeight,srcImageHeight,y1);
							Region5D srcImageRegion = new Region5D(	0,
																	0,
																	0,
																	srcLineToCopy,
																	_calculateSrcLine(destImageHeight,srcImageHeight,y2));
							// The temporary buffer is sized from the source pixel size and holds
							// only the rows being copied.
							byte[]	byteSourceDataBuffer = new byte[srcByteCountPerLine * numSrcLinesToCopy];
							fSuccess = f5DOpenedImage.getDataAtDomain(srcImageRegion,null,0,byteSourceDataBuffer);
							// A narrower source is centred. With width 100 and source 75, 12
							// pixels go on the left and 100-(75+12)=13 on the right, so an odd
							// surplus falls on the right.
							if (destImageWidth >= srcImageWidth)
							{
								for(int i=srcLineToCopy;i<=_calculateSrcLine(destImageHeight,srcImageHeight,y2);i++)
								{
									// Fill in the padding to the left
									extraPixels = (destImageWidth - srcImageWidth) / 2;
									_writeMinIntensityPixelsToBuffer(f5DOpenedImage,channel,destOffset,byteDataBuffer,extraPixels);
									
									// Write out the source line
									destOffset += (extraPixels * destinationDataTypeByteSize);
									// One full source row is copied between the left and right
									// padding. srcOffset then moves on by exactly one source row.
									System.arraycopy(	byteSourceDataBuffer,
														srcOffset,
														byteDataBuffer,
														destOffset,
														srcImageWidth * destinationDataTypeByteSize);
									
									// Fill in the padding to the right
									destOffset += (srcImageWidth * destinationDataTypeByteSize);
									srcOffset += (srcImageWidth * destinationDataTypeByteSize);
									// The right margin is computed as the remainder rather than
									// halved again, so the row always totals destImageWidth
									// pixels.
									extraPixels = destImageWidth - (srcImageWidth + extraPixels);
									_writeMinIntensityPixelsToBuffer(f5DOpenedImage,channel,destOffset,byteDataBuffer,extraPixels);
									destOffset += (extraPixels * destinationDataTypeByteSize);
									extraPixels = 0;
								}
							}
							else // Crop the image to fit in the volume
							{
								for(int i=srcLineToCopy;i<=_calculateSrcLine(destImageHeight,srcImageHeight,y2);i++)
								{
									// Cropping takes the centre of the row. With source 110 and
									// destination 100, 5 pixels are skipped, 100 are copied, and
									// the remaining 5 are skipped, so srcOffset advances 110
									// pixels per row.
									extraPixels = (srcImageWidth - destImageWidth) / 2;
									
									// Crop image and write it out
									srcOffset += (extraPixels * destinationDataTypeByteSize);
									System.arraycopy(	byteSourceDataBuffer,
														srcOffset,
														byteDataBuffer,
														destOffset,
														destImageWidth * destinationDataTypeByteSize);
									destOffset += (destImageWidth * destinationDataTypeByteSize);
									
									// Advance to the next line
									srcOffset += (destImageWidth * destinationDataTypeByteSize) +
												 ((srcImageWidth - (destImageWidth + extraPixels)) * destinationDataTypeByteSize);
								}
							}
						}
								
						// Write out any padding lines at the end
						if (numBottomPaddingLines > 0)
						{
							// Bottom padding covers rows below the source. For example, with y1=75
							// and y2=99 (height 100 vs 60), the block gets 5 source rows followed
							// by 20 padding lines.
							for(int i=0;i<numBottomPaddingLines;i++)
							{
								_writeMinIntensityPixelsToBuffer(f5DOpenedImage,channel,destOffset,byteDataBuffer,destImageWidth);
								destOffset += (destImageWidth * destinationDataTypeByteSize);
							}
						}
						
						// A block lying entirely in the margins reads nothing from the source, yet
						// it is fully written with padding, so it counts as success.
						if (numSrcLinesToCopy <= 0)
							fSuccess = true;
					}
					
					// The opened copy is closed on the normal paths once the copy is done.
					f5DOpenedImage.close();
				}
				else
					Debug.warn(this,"processPDBData() - Failed to open source image for reading pixel data");
			}
			else
				Debug.warn(this,"processPDBData() - Error - Source Image for C:" + channel + " Z:" + zSection + " T:" + timepoint + " has not been added to this CompositeImage.");
		}
		catch(Exception pException)
		{
			Debug.warn(this,"getDataAtDomain() - Exception getting region data.",pException);
		}
		
		return(fSuccess);
	}
	
	private FiveDImage _openSourceImage(FiveDImage f5DSourceImage)
	{
		FiveDImage	f5DOpenedImage = null;
		String		szFullFilename = f5DSourceImage.getFullFilename();
		// Returns null when the format is unknown or opening throws; the caller logs that and
		// skips the block.
		if (f5DSourceImage != null)
		{
			// TIFF sources are recognised by their format's display name and built directly as
			// TiffImage. Other formats are detected from the file name.
			if (f5DSourceImage.getFileFormat().getDisplayName().compareTo(TiffImageConstants.FILE_FORMAT_NAME) == 0)
			{
				try
				{
					TiffImage	f5DLocalTiffImage = new TiffImage();
					f5DLocalTiffImage.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER,szFullFilename);
					// Multi-file support is turned off, so each source file is read as a single
					// image.
					f5DLocalTiffImage.setMultiFileImagesSupported(false);
					f5DLocalTiffImage.readMetaData();
					f5DOpenedImage = f5DLocalTiffImage;
				}
				catch (Exception pException)
				{
					Debug.warn(this,"_openSourceImage() - Exception opening TIFF image",pException);
				}
			}
				
			else
			{
				// Find the image file format for this file and create a matching image
				FileFormat	f5DImageFileFormat = ImageUtil.determineImageFileFormat(szFullFilename);
				if (f5DImageFileFormat != null)
				{
					try
					{
						FiveDImage	f5DLocalImage = ImageUtil.createImage(f5DImageFileFormat);
						f5DLocalImage.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, szFullFilename);
						f5DLocalImage.setMultiFileImagesSupported(false);
						f5DLocalImage.readMetaData();
						f5DOpenedImage = f5DLocalImage;
					}
					catch (Exception pException)
					{
						Debug.warn(this,"_openSourceImage() - Exception opening image",pException);
					}
				}
			}
		}
		
		return(f5DOpenedImage);
	}

	/**
	 * Memory-backed readers are rejected: this composite supplies data only through the
	 * pooled-block path.
	 */
	@Override
	protected boolean processMemoryData(FiveDImageMemoryReader		pImageDataReader,
												FiveDImageDataProcessor		p5DImageDataProcessor,
												PooledDataBlock				pPooledDataBlock,
												FiveDDataBlockDomain		f5DDataBlockDomain)
	{
		Debug.warn(this,"processMemoryData() - Unsupported Data Reader Type!");
		return(false);
	}
	
	/**
	 * Only width and height are compared. A null image counts as different.
	 */
	private boolean _isImageSizeTheSame(FiveDImage f5DImage)
	{
		boolean	fSameSize = false;
		
		if (f5DImage != null)
		{
			if ((m_5DImage.getImageWidth	() == f5DImage.getImageWidth	()) &&
			    (m_5DImage.getImageHeight	() == f5DImage.getImageHeight()))
				fSameSize = true;
		}
		
		return(fSameSize);
	}
	
	
	
	/**
	 * Returns the rows of the block lying above the source. For example, with a margin of 20 and
	 * y1=0, y2=9, 20 is reduced by 20-9-1=10 rows past y2, giving 10. The result is 0 when the
	 * composite is not taller than the source.
	 */
	private int _calculateTopPaddingLines(	int destImageHeight,
															   int srcImageHeight,
															   int y1,
															   int y2)
	{
		int	numLines = 0;
		
		if (destImageHeight > srcImageHeight)
		{
			numLines = ((destImageHeight - srcImageHeight) / 2) - y1;
			if (numLines < 0)
				numLines = 0;
			else
			{
				int linesAfterY2 = (((destImageHeight - srcImageHeight) / 2) - y2) - 1;
				if (linesAfterY2 > 0)
					numLines -= linesAfterY2;
			}
		}
		
		return(numLines);
	}
	
	/**
	 * Lines from the source's bottom edge (margin plus source height) through y2, minus any lying
	 * before y1. The result is 0 when the block ends above that edge.
	 */
	private int _calculateBottomPaddingLines(	int destImageHeight,
												 int srcImageHeight,
												 int y1,
												 int y2)
	{
		int	numLines = 0;
		
		if (destImageHeight > srcImageHeight)
		{
			// First figure out how many lines we need to have to get to the bottom
			numLines = (y2 - (srcImageHeight + ((destImageHeight - srcImageHeight) / 2))) + 1;
			
			// Then reduce this number by the bottom padding lines that lie before y1
			if (numLines < 0)
				numLines = 0;
			else
			{
				int linesBeforeY1 = y1 - (srcImageHeight + ((destImageHeight - srcImageHeight) / 2));
				if (linesBeforeY1 > 0)
					numLines -= linesBeforeY1;
			}
		}
		
		return(numLines);
	}
	
	/**
	 * Maps a composite row to a source row by subtracting the top margin, clamped to
	 * 0..srcImageHeight-1. For example, with height 100 vs 60, row 25 maps to 5 and row 10 maps to
	 * 0. The row is returned unchanged when the composite is not taller.
	 */
	private int _calculateSrcLine(	int destImageHeight,
															int srcImageHeight,
															int lineNum)
	{
		int	srcLineNum = lineNum;
		
		if (destImageHeight > srcImageHeight)
		{
			srcLineNum = lineNum - ((destImageHeight - srcImageHeight) / 2);
			if (srcLineNum < 0)
				srcLineNum = 0;
			if (srcLineNum >= srcImageHeight)
				srcLineNum = srcImageHeight - 1;
		}
		
		return (srcLineNum);
	}
	
	/**
	 * The block's rows, shifted by the margin and clamped to the source. The count is 0 when the
	 * block lies wholly in either margin. When the composite is not taller than the source, the
	 * count is simply y2-y1+1.
	 */
	private int _calculateNumSrcLinesToCopy(	int destImageHeight,
															 int srcImageHeight,
															 int y1,
															 int y2)
	{
		int	count = 0;
		
		if (destImageHeight > srcImageHeight)
		{
			int	delta = (destImageHeight - srcImageHeight) / 2;
			int	firstSrcLine = y1 - delta;
			int lastSrcLine = y2 - delta;
			
			if (lastSrcLine < 0)
				count = 0;
			else if (firstSrcLine >= srcImageHeight)
				count = 0;
			else
			{
				if (firstSrcLine < 0)
					firstSrcLine = 0;
				if (lastSrcLine >= srcImageHeight)
					lastSrcLine = srcImageHeight - 1;
				count = (lastSrcLine - firstSrcLine) + 1;
			}
		}
		else
			count = (y2 - y1) + 1;
		
		return(count);
	}
	
	/**
	 * Writes numberOfPixels copies of the channel's file minimum in the composite's data type,
	 * starting at destOffset. The caller advances its own offset afterwards.
	 */
	private void _writeMinIntensityPixelsToBuffer(	FiveDImage	f5DImage,
																int		channel,
																int		destOffset,
																byte[]	byteDataBuffer,
																int		numberOfPixels)
	{
		if (f5DImage != null)
		{
			float	pixelMinValue;
			InterfaceByteArrayIO	byteArrayIOObject = m_5DImage.getByteArrayIOObject();
			
			pixelMinValue = f5DImage.getFileChannelMinValue(channel);
			// A NaN minimum, meaning no usable value, becomes 0.
			if (Float.isNaN(pixelMinValue) == true)
				pixelMinValue = 0;
			
			// Multi-byte values go through the composite's byte-array IO object, so padding uses
			// the same byte layout as the copied pixels. Only the five listed data types write
			// anything.
			switch(m_5DImage.getDestinationDataType())
			{
				case DataProcessor.DATATYPE_SBYTE:	byte byteValue = (byte)pixelMinValue; 
																for(int i=0;i<numberOfPixels;i++)
																	byteDataBuffer[destOffset++] = byteValue;
																break;
																
				case DataProcessor.DATATYPE_UBYTE:	int intValue = (int)pixelMinValue;
																for(int i=0;i<numberOfPixels;i++)
																	byteDataBuffer[destOffset++] = (byte)(intValue & 0x00FF);
																break;
															
				case DataProcessor.DATATYPE_SSHORT:	short	shortValue = (short)pixelMinValue;
																for(int i=0;i<numberOfPixels;i++)
																{
																	byteArrayIOObject.writeShort(shortValue,destOffset,byteDataBuffer);
																	destOffset += 2;
																}
																break;
																
				case DataProcessor.DATATYPE_USHORT:	intValue = (int)pixelMinValue;
																for(int i=0;i<numberOfPixels;i++)
																{
																	byteArrayIOObject.writeUShort(intValue,destOffset,byteDataBuffer);
																	destOffset += 2;
																}
																break;
				
				case DataProcessor.DATATYPE_FLOAT:	for(int i=0;i<numberOfPixels;i++)
																{
																	byteArrayIOObject.writeFloat(pixelMinValue,destOffset,byteDataBuffer);
																	destOffset += 4;
																}
																break;
			}
		}
	}
		

}
