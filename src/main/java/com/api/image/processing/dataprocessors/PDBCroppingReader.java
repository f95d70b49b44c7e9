/*
 * Crops image data held in pooled data blocks to the rectangle kept in the cropping processor's
 * attributes. processPooledDataBlockData reuses a block whose stored attributes still match the
 * processor's and which holds valid data. Otherwise it records the current crop points on the
 * block and passes it to the inherited processData. processPDBData fills a destination block by
 * pulling the needed uncropped source rows segment by segment from a reader and copying only the
 * cropped columns of each row. processMemoryData only warns and reports failure.
 */
package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.caching.PooledDataBlock;
import com.api.image.processing.readers.FiveDImageMemoryReader;
import com.api.image.processing.readers.PooledDataBlockDataReader;

class PDBCroppingReader extends DataProcessorDataBlockReader {

	/**
	 * Defines default class constructor.
	 *
	 * @param dataProcessor FiveD image data processor whose data is being processed.
	 */
	public PDBCroppingReader ( CroppingProcessor dataProcessor ) {
		super( "PDBCroppingReader", dataProcessor, "Crop" );
	}

//-----------------------------------------------------------------------------
// Protected Methods

	/**
	 * Handles processing of requested data found in the provided PooledDataBlock.
	 *
	 * @param pooledDataBlock Data block containing data regions matching requested domain.
	 * @return True if data was processed. False is returned otherwise.
	 */
	@Override
	public synchronized boolean processPooledDataBlockData( PooledDataBlock pooledDataBlock ) {
		// The result stays false unless the block is reused or processing succeeds;
		// needsProcessing is cleared only when the cached data can be reused as is.
		boolean pooledDataBlockProcessed = false;
		boolean needsProcessing = true;

		FiveDImageDataProcessor dataProcessor = getFiveDImageDataProcessor();
		try {
			// These casts assume the block's domain is a FiveDDataBlockDomain and the processor
			// holds CroppingProcessingAttributes; a failed cast is caught below and yields false.
			FiveDDataBlockDomain pooledDataBlockDomain = (FiveDDataBlockDomain)pooledDataBlock.getDataDomainObject();
			DataProcessingAttributes pooledDataBlockAttributes = pooledDataBlock.getDataProcessingAttributesObject();
			CroppingProcessingAttributes dataProcessorAttributes =
				(CroppingProcessingAttributes)dataProcessor.getProcessingAttributes();
			// If the attributes match but the block's data is not valid, the attributes are left
			// as they are and the block is reprocessed; mismatched attributes are overwritten in
			// place so the block records the crop it is about to receive.
			if ( pooledDataBlockAttributes != null ) {
				if ( pooledDataBlockAttributes.isEqual( dataProcessorAttributes ) ) {
					if ( pooledDataBlock.isContainsValidData() ) {
						pooledDataBlockProcessed = true;
						needsProcessing = false;
					}
				} else {
					((CroppingProcessingAttributes)pooledDataBlockAttributes).setCroppingPoints( dataProcessorAttributes.getCropX1(), dataProcessorAttributes.getCropY1(), dataProcessorAttributes.getCropX2(), dataProcessorAttributes.getCropY2() );
				}
			} else {
				// A block with no attributes gets its own new object holding a copy of the four
				// crop points, not a reference to the processor's attributes.
				CroppingProcessingAttributes attributes = new CroppingProcessingAttributes();
				attributes.setCroppingPoints( dataProcessorAttributes.getCropX1(), dataProcessorAttributes.getCropY1(), dataProcessorAttributes.getCropX2(), dataProcessorAttributes.getCropY2() );
				pooledDataBlock.setProcessingAttributesObject( attributes );
			}

			if ( needsProcessing ) {
				// A CropY1 of -1 is taken to mean the crop was never set; only Y1 is checked,
				// although the warning logs all four points.
				if ( dataProcessorAttributes.getCropY1() != -1 ) {
					pooledDataBlockProcessed = processData( dataProcessor, pooledDataBlock, pooledDataBlockDomain );
				} else {
					Debug.warn( this, "processPooledDataBlockData() - Data Processor is in an invalid state. Processing is not possible with uninitialized cropping values. CropX1:" + dataProcessorAttributes.getCropX1() + " CropX2:" + dataProcessorAttributes.getCropX2() + " CropY1:" + dataProcessorAttributes.getCropY1() + " CropY2:" + dataProcessorAttributes.getCropY2() );
					pooledDataBlockProcessed = false;
				}
			}
		} catch ( Exception exception ) {
			// Owner and key fall back to "undefined" when the block is null, so the warning can
			// still be built.
			String pooledDataBlockOwner = "undefined";
			String pooledDataBlockKeyID = "undefined";

			if ( pooledDataBlock != null ) {
				pooledDataBlockOwner = pooledDataBlock.getOwner();
				pooledDataBlockKeyID = pooledDataBlock.getKeyID();
			}
			Debug.warn( this, "processPooledDataBlockData() - Exception processing PooledDataBlock. Owner:" + pooledDataBlockOwner + " KeyID:" + pooledDataBlockKeyID, exception );
		}

		return pooledDataBlockProcessed;
	}

	/**
	 * Handles data processing from data reader.
	 *
	 * @param dataProcessor Data processor whose attributes are required for processessing data.
	 * @param destinationDataProcessor Data processor whose values are used for inter-buffer destination and segmentation processing requirements.
	 * @param dataReader Data reader that provides data to segment and process.
	 * @param dataDestinationBlock Destination data buffer to process data into.
	 * @param requestedDomain 5D domain requested for the data's destination buffer.
	 * @return True if data processed successfully. False is returned otherwise.
	 */
	@Override
	protected boolean processPDBData( FiveDImageDataProcessor dataProcessor, FiveDImageDataProcessor destinationDataProcessor, PooledDataBlockDataReader dataReader,  PooledDataBlock dataDestinationBlock, FiveDDataBlockDomain requestedDomain ) {
		// Starts true and is cleared only by an invalid source or destination offset, which also
		// ends the segment loop.
		boolean pooledDataBlockCropped = true;

		int preCroppingDataRows = destinationDataProcessor.getDestinationNumDataRows();
		int preCroppingDataColumns = destinationDataProcessor.getDestinationNumDataColumns();
		int dataTypeByteSize = DataProcessor.getDataTypeByteSize( destinationDataProcessor.getDestinationDataType() );
		String pooledDataBlockKeyID = destinationDataProcessor.getDataSetKeyID();
		String pooledDataBlockOwner = destinationDataProcessor.getProcessorName();
		int requestedDomainChannel = requestedDomain.getChannel();
		int requestedDomainZSection = requestedDomain.getZSection();
		int requestedDomainTimepoint = requestedDomain.getTimepoint();
		int requestedDomainDataColumns = requestedDomain.getDataColumns();
		int destinationBufferByteOffset;
		byte[] destinationBuffer = dataDestinationBlock.getDataBuffer();

		// Byte length of one full uncropped source row, used to step the source offset per row;
		// for example, 512 columns of 2-byte data give 1024. The destination step is the requested
		// domain's own row width in the destination block.
		int requestedColumnByteOffset = dataTypeByteSize*preCroppingDataColumns;
		int requestedRowByteOffset = requestedDomain.getByteWidth( dataDestinationBlock );

		CroppingProcessingAttributes croppingAttributes = (CroppingProcessingAttributes)dataProcessor.getProcessingAttributes();
		int cropX1 = croppingAttributes.getCropX1();
		int cropY1 = croppingAttributes.getCropY1();

		int lastSourceDataRow = preCroppingDataRows-1;
		// Inverted data counts rows from the other edge, so the top crop row is mirrored; with 100
		// rows and CropY2 of 79, cropY1 becomes 99-79 = 20.
		if ( dataProcessor.isDataInverted() ) {
			cropY1 = lastSourceDataRow-croppingAttributes.getCropY2();
		}
		// Requested rows are relative to the cropped image, so adding cropY1 maps them to source
		// rows; rows 0..9 with cropY1 20 read source rows 20..29.
		int sourceDataBlockY1 = cropY1 + requestedDomain.getY1();
		int sourceDataBlockY2 = cropY1 + requestedDomain.getY2();

		FiveDDataBlockDomain preCroppingDomain = new FiveDDataBlockDomain( preCroppingDataColumns, preCroppingDataRows, requestedDomainChannel, requestedDomainZSection, requestedDomainTimepoint, sourceDataBlockY1, sourceDataBlockY2 );
		// The full-width source range is split into segments sized for the data type, and each
		// segment is acquired from the reader separately.
		FiveDDataBlockDomain[] nestedPreCroppingDomains = preCroppingDomain.getSegmentedDataBlockDomains( dataTypeByteSize );

		for ( int block = 0, blocks = nestedPreCroppingDomains.length; block < blocks; block++ ) {
			PooledDataBlock sourceDataBlock = dataReader.acquireProcessedPooledDataBlock( pooledDataBlockKeyID, pooledDataBlockOwner, nestedPreCroppingDomains[block] );
			byte[] sourceBuffer = sourceDataBlock.getDataBuffer();
			int sourceDataRowRequested;
			// Clips this segment's rows to the requested source range, so only the overlapping
			// rows are copied.
			int preCroppedY1 = nestedPreCroppingDomains[block].getY1Union( sourceDataBlockY1, sourceDataBlockY2 );
			int preCroppedY2 = nestedPreCroppingDomains[block].getY2Union( sourceDataBlockY1, sourceDataBlockY2 );
			sourceDataRowRequested = preCroppedY1;
			// Despite its name this holds a row index: the source row minus cropY1 gives the
			// cropped row, which is turned into a byte offset on the next use; source row 25 with
			// cropY1 20 gives cropped row 5.
			destinationBufferByteOffset = preCroppedY1 - cropY1;
			int sourceBufferByteOffset = nestedPreCroppingDomains[block].getByteOffsetInDataBlock( sourceDataRowRequested, sourceDataBlock );
			// An offset of -1 means the row does not lie within the block.
			if ( sourceBufferByteOffset == -1 ) {
				Debug.warn( this, "_cropPDBData() - Invalid source offset." );
				pooledDataBlockCropped = false;
			}
			int destinationBufferByteOffsetOrig = requestedDomain.getByteOffsetInDataBlock( destinationBufferByteOffset, dataDestinationBlock );
			if ( destinationBufferByteOffsetOrig == -1 ) {
				Debug.warn( this, "_cropPDBData() - Invalid destination offset." );
				pooledDataBlockCropped = false;
			}

			// The source block is released before leaving the loop, so a failed segment does not
			// keep it held; rows copied from earlier segments stay in the destination.
			if ( !pooledDataBlockCropped ) {
				dataReader.releasePooledDataBlock(sourceDataBlock);
				break;
			}

			// The row range is inclusive, so Y1 of 20 and Y2 of 29 give 10 rows.
			int rows = preCroppedY2-preCroppedY1+1;
			// Copy each row element by element according to the byte size of one data element
			switch( dataTypeByteSize ) {
				case 1:
					// For each row the source start is moved right by cropX1 elements, then
					// requestedDomainDataColumns elements are copied; the destination then
					// advances one requested row width and the source one full source row.
					for ( int rowL1=0, destinationBufferByteOffsetL2=destinationBufferByteOffsetOrig, sourceBufferByteOffsetL2=(sourceBufferByteOffset); rowL1<rows; rowL1++, destinationBufferByteOffsetL2+=requestedRowByteOffset, sourceBufferByteOffsetL2+=requestedColumnByteOffset ) {
						for ( int columnL1=0, sourceByteOffsetL3=sourceBufferByteOffsetL2+(cropX1),destinationByteOffsetL3=destinationBufferByteOffsetL2; columnL1<requestedDomainDataColumns; columnL1++) {
							destinationBuffer[destinationByteOffsetL3++] = sourceBuffer[sourceByteOffsetL3++];
						}
					}
					break;

				case 2:
					for ( int rowL1=0, destinationBufferByteOffsetL2=destinationBufferByteOffsetOrig, sourceBufferByteOffsetL2=(sourceBufferByteOffset); rowL1<rows; rowL1++, destinationBufferByteOffsetL2+=requestedRowByteOffset, sourceBufferByteOffsetL2+=requestedColumnByteOffset ) {
						// The shift turns cropX1 into a byte count for 2-byte elements; cropX1 of
						// 10 skips 20 bytes. Case 4 shifts by 2 for 4-byte elements, and a byte
						// size that matches no case copies nothing.
						for ( int columnL1=0, sourceByteOffsetL3=sourceBufferByteOffsetL2+(cropX1<<1),destinationByteOffsetL3=destinationBufferByteOffsetL2; columnL1<requestedDomainDataColumns; columnL1++) {
							destinationBuffer[destinationByteOffsetL3++] = sourceBuffer[sourceByteOffsetL3++];
							destinationBuffer[destinationByteOffsetL3++] = sourceBuffer[sourceByteOffsetL3++];
						}
					}
					break;

				case 4:
					for ( int rowL1=0, destinationBufferByteOffsetL2=destinationBufferByteOffsetOrig, sourceBufferByteOffsetL2=(sourceBufferByteOffset); rowL1<rows; rowL1++, destinationBufferByteOffsetL2+=requestedRowByteOffset, sourceBufferByteOffsetL2+=requestedColumnByteOffset ) {
						for ( int columnL1=0, sourceByteOffsetL3=sourceBufferByteOffsetL2+(cropX1<<2),destinationByteOffsetL3=destinationBufferByteOffsetL2; columnL1<requestedDomainDataColumns; columnL1++) {
							destinationBuffer[destinationByteOffsetL3++] = sourceBuffer[sourceByteOffsetL3++];
							destinationBuffer[destinationByteOffsetL3++] = sourceBuffer[sourceByteOffsetL3++];
							destinationBuffer[destinationByteOffsetL3++] = sourceBuffer[sourceByteOffsetL3++];
							destinationBuffer[destinationByteOffsetL3++] = sourceBuffer[sourceByteOffsetL3++];
						}
					}
					break;
			}

			// Each acquired source block is released once its rows are copied.
			dataReader.releasePooledDataBlock(sourceDataBlock);
		}

		return pooledDataBlockCropped;
	}

	/**
	 * Handles data processing from data reader.
	 *
	 * @param dataReader Data reader that provides data to segment and process.
	 * @param dataProcessor Data processor whose attributes are required for processessing data.
	 * @param dataDestinationBlock Destination data buffer to process data into.
	 * @param requestedDomain 5D domain requested for the data's destination buffer.
	 * @return True if data processed successfully. False is returned otherwise.
	 */
	@Override
	protected boolean processMemoryData( FiveDImageMemoryReader dataReader, FiveDImageDataProcessor dataProcessor, PooledDataBlock dataDestinationBlock, FiveDDataBlockDomain requestedDomain ) {
		// Memory-backed readers are not handled for cropping, so this always warns and returns
		// false.
		boolean pooledDataBlockCropped = false;

		Debug.warn( this, "processMemoryData() - Unsupported Data Reader Type!" );

		return pooledDataBlockCropped;
	}
}
