package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.caching.PooledDataBlock;
import com.api.image.processing.readers.FiveDImageMemoryReader;
import com.api.image.processing.readers.PooledDataBlockDataReader;

/**
 * Converts source pixel data into unsigned byte output using the per-channel pixel scaler.
 */
class PDBScalingReader extends DataProcessorDataBlockReader {
	/**
	 * Defines default class constructor.
	 *
	 * @param dataProcessor FiveD image data processor whose data is being processed.
	 */
	public PDBScalingReader( ImagePixelScalingProcessor dataProcessor ) {
		super( "PDBScalingReader", dataProcessor, "Scaling" );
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
		boolean pooledDataBlockProcessed = false;
		boolean needsProcessing = true;

		ImagePixelScalingProcessor dataProcessor = (ImagePixelScalingProcessor)getFiveDImageDataProcessor();
		try {
			FiveDDataBlockDomain pooledDataBlockDomain = (FiveDDataBlockDomain)pooledDataBlock.getDataDomainObject();
			// Scaling attributes are looked up per channel, so each block is compared against the
			// settings of its own channel.
			ScalingProcessingAttributes dataProcessorAttributes = dataProcessor.getProcessingAttributes( pooledDataBlockDomain.getChannel() );
			DataProcessingAttributes pooledDataBlockAttributes = pooledDataBlock.getDataProcessingAttributesObject();
			if ( pooledDataBlockAttributes != null ) {
				// A matching and valid block is reused without rescaling; a mismatched block has
				// its attributes overwritten with the current channel settings before it is
				// rescaled.
				if ( pooledDataBlockAttributes.isEqual( dataProcessorAttributes ) ) {
					if ( pooledDataBlock.isContainsValidData() ) {
						pooledDataBlockProcessed = true;
						needsProcessing = false;
					}
				} else {
					((ScalingProcessingAttributes)pooledDataBlockAttributes).setAttributes( dataProcessorAttributes );
				}
			} else {
				pooledDataBlock.setProcessingAttributesObject( new ScalingProcessingAttributes( dataProcessorAttributes  ) );
			}

			if ( needsProcessing ) {
				pooledDataBlockProcessed = processData( dataProcessor, pooledDataBlock, pooledDataBlockDomain );
			}
		} catch ( Exception exception ) {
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
	 * @param destinationDataProcessor Data processor whose values are used for segmentation of the source data.
	 * @param dataReader Data reader that provides data to segment and process.
	 * @param dataDestinationBlock Destination data buffer to process data into.
	 * @param pooledDataBlockDomain 5D domain requested for the data's destination buffer.
	 * @return True if data processed successfully. False is returned otherwise.
	 */
	@Override
	protected boolean processPDBData( FiveDImageDataProcessor dataProcessor, FiveDImageDataProcessor destinationDataProcessor, PooledDataBlockDataReader dataReader,  PooledDataBlock dataDestinationBlock, FiveDDataBlockDomain pooledDataBlockDomain ) {
		boolean pooledDataBlockCropped = false;

		try {
			if (( dataReader != null )&&( dataDestinationBlock != null )&&( pooledDataBlockDomain != null )) {
				int domainChannel = pooledDataBlockDomain.getChannel();
				// The destination type is set before segmentation so that the segmented domains
				// below are computed for the output element size.
				dataDestinationBlock.setDataType(DataProcessor.DATATYPE_UBYTE);
				FiveDDataBlockDomain[] nestedDomains = pooledDataBlockDomain.getSegmentedDataBlockDomains( destinationDataProcessor.getActiveDestinationDataTypeByteSize(), dataDestinationBlock );
				String pooledDataBlockKeyID = dataDestinationBlock.getKeyID();
				String pooledDataBlockOwner = destinationDataProcessor.getActiveProcessorName();
				byte[] destinationBuffer = dataDestinationBlock.getDataBuffer();
				for ( int nestedDomain = 0; nestedDomain < nestedDomains.length; nestedDomain++ ) {
					PooledDataBlock nestedSourceDataBlock = dataReader.acquireProcessedPooledDataBlock( pooledDataBlockKeyID, pooledDataBlockOwner, nestedDomains[nestedDomain] );
					if ( nestedSourceDataBlock != null ) {
						// Each segment covers only part of the requested rows; the union limits
						// scaling to the rows shared by the segment and the request.
						int scaleY1 = nestedDomains[nestedDomain].getY1Union( pooledDataBlockDomain.getY1(), pooledDataBlockDomain.getY2() );
						int scaleY2 = nestedDomains[nestedDomain].getY2Union( pooledDataBlockDomain.getY1(), pooledDataBlockDomain.getY2() );
						try {
							((ImagePixelScalingProcessor)dataProcessor).getPixelScaler( domainChannel ).scaleDataToUBytes( nestedSourceDataBlock.getDataBuffer(), nestedDomains[nestedDomain].getByteOffsetInDataBlock(scaleY1,nestedSourceDataBlock), destinationBuffer, pooledDataBlockDomain.getByteOffsetInDataBlock(scaleY1,dataDestinationBlock), nestedDomains[nestedDomain].getRequestedNumberDataElements(scaleY1, scaleY2), nestedSourceDataBlock.getDataType() );
						} catch ( Exception exception ) {
							Debug.warn( this, "processData() - Exception in scaling data. dby1:" + scaleY1 + " dby2:" + scaleY2 + " srcPdb:" + nestedSourceDataBlock + " block:" + nestedDomain + " srcOffset:" + nestedDomains[nestedDomain].getByteOffsetInDataBlock(scaleY1,nestedSourceDataBlock) );
							// The exception is rethrown to the outer handler, which returns false;
							// in that case the nested source block is not released.
							throw exception;
						}
						dataReader.releasePooledDataBlock(nestedSourceDataBlock);
					} else {
						// A segment that cannot be acquired is logged and skipped, yet the method
						// still reports success, leaving those destination rows untouched.
						Debug.warn(this, "_scalePooledDataBlockData() - Failed to allocate PDB. Key:" + pooledDataBlockKeyID + " Owner:" + pooledDataBlockOwner + " Domain:" + nestedDomains[nestedDomain] );
					}
				}
				pooledDataBlockCropped = true;
			} else {
				Debug.warn( this, "_scalePooledDataBlockData() - Invalid parameters for scaling. srcReader:" + dataReader + " destPdb:" + dataDestinationBlock + " fiveDDomain:" + pooledDataBlockDomain );
			}
		} catch ( Exception exception ) {
			Debug.warn( this, "_scalePooledDataBlockData() - Exception processing PooledDataBlock.", exception );
		}

		return pooledDataBlockCropped;
	}

	/**
	 * Handles data processing from data reader.
	 *
	 * @param dataReader Data reader that provides data to segment and process.
	 * @param dataProcessor Data processor whose attributes are required for processessing data.
	 * @param dataDestinationBlock Destination data buffer to process data into.
	 * @param pooledDataBlockDomain 5D domain requested for the data's destination buffer.
	 * @return True if data processed successfully. False is returned otherwise.
	 */
	@Override
	protected boolean processMemoryData( FiveDImageMemoryReader dataReader, FiveDImageDataProcessor dataProcessor, PooledDataBlock dataDestinationBlock, FiveDDataBlockDomain pooledDataBlockDomain ) {
		boolean pooledDataBlockCropped = false;

		try {
			if (( dataReader != null )&&( dataDestinationBlock != null )&&( pooledDataBlockDomain != null )) {
				int domainChannel = pooledDataBlockDomain.getChannel();
				int domainZSection = pooledDataBlockDomain.getZSection();
				int domainTimepoint = pooledDataBlockDomain.getTimepoint();
				ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor)getFiveDImageDataProcessor();
				// The destination type is set before the buffer is fetched and filled with scaled
				// output.
				dataDestinationBlock.setDataType(DataProcessor.DATATYPE_UBYTE);
				byte[] destinationBuffer = dataDestinationBlock.getDataBuffer();
					byte[] srcBuffer = dataReader.getDataBuffer(domainChannel, domainZSection, domainTimepoint);
					try {
						// The memory path scales the whole requested row range in one call,
						// starting at destination offset 0 and at the source line offset of Y1.
						scalingProcessor.getPixelScaler( domainChannel ).scaleDataToUBytes( srcBuffer, dataReader.getLineByteOffset(pooledDataBlockDomain.getY1()), destinationBuffer, 0, pooledDataBlockDomain.getRequestedNumberDataElements(pooledDataBlockDomain.getY1(), pooledDataBlockDomain.getY2()), dataReader.getDataType() );
					} catch ( Exception exception ) {
						Debug.warn( this, "processData() - Exception in scaling data. dby1:" + pooledDataBlockDomain.getY1() + " dby2:" + pooledDataBlockDomain.getY2() + " srcOffset:" + dataReader.getLineByteOffset(pooledDataBlockDomain.getY1()) );
						throw exception;
					}
				pooledDataBlockCropped = true;
			} else {
				Debug.warn( this, "_scalePooledDataBlockData() - Invalid parameters for scaling. srcReader:" + dataReader + " destPdb:" + dataDestinationBlock + " fiveDDomain:" + pooledDataBlockDomain );
			}
		} catch ( Exception exception ) {
			Debug.warn( this, "_scalePooledDataBlockData() - Exception processing PooledDataBlock.", exception );
		}

		return pooledDataBlockCropped;
	}
}
