package com.api.image.processing.readers;

import com.api.framework.util.Debug;
import com.api.image.DataBlockDomain;
import com.api.image.caching.PooledDataBlock;
import com.api.image.caching.PooledDataBlockManager;
import com.api.image.processing.dataprocessors.DataProcessor;

/**
 * Abstract base class for data readers that get their data from PooledDataBlocks, acquired and released through the shared PooledDataBlockManager.
 * <p>Subclasses provide the processing of the pooled data that is done when a PooledDataBlock is acquired.
 * @see com.api.image.caching.PooledDataBlock
 */
public abstract class PooledDataBlockDataReader extends DataReader implements IPooledDataBlockReader
{
/**
 * Protected so subclasses can reach the owning processor while processing a block.
 */
protected DataProcessor m_OwnerDataProcessor;
private final PooledDataBlockManager m_PooledDataBlockManager;

public PooledDataBlockDataReader(final String sPooledDataBlockReaderName, final DataProcessor pdbReaderOwnerDataProcessor)
	{
	super(sPooledDataBlockReaderName);
	// Every instance of this reader uses the same shared manager instance.
	m_PooledDataBlockManager = PooledDataBlockManager.getSharedInstance();
	m_OwnerDataProcessor = pdbReaderOwnerDataProcessor;	
	}

public DataProcessor getOwnerDataProcessor()
	{
	return m_OwnerDataProcessor;
	}

/**
 * See {@link com.api.image.processing.readers.IPooledDataBlockReader#acquireProcessedPooledDataBlock(String, String, com.api.image.DataBlockDomain)}
 */
@Override
public PooledDataBlock acquireProcessedPooledDataBlock(final String sDataSetKey, final String sImageProcessorName, final DataBlockDomain dataBlockDomain)
	{
	PooledDataBlock refreshDataPooledDataBlock = null;
	Object pooledDataLockKey = null;
	// A null here is returned to the caller unchanged, after a warning.
	refreshDataPooledDataBlock = m_PooledDataBlockManager.acquirePooledDataBlock(sDataSetKey, sImageProcessorName, dataBlockDomain);
	if(refreshDataPooledDataBlock != null)		
		{
		// Success: Process the data. 		
		if(processPooledDataBlockData(refreshDataPooledDataBlock) == false)
			{
			// A block that failed processing goes back to the manager, keeping its cached data, so
			// the caller never holds it and gets null.
			m_PooledDataBlockManager.releasePooledDataBlockKeepCachedData(refreshDataPooledDataBlock);
			refreshDataPooledDataBlock = null;  // something failed, forget this datablock
			Debug.warn(this, "acquireProcessedPooledDataBlock() - Failed to process the PooledDataBlock. For key:" + sDataSetKey + " owner:" + sImageProcessorName + " domain:" + dataBlockDomain);
			}
		}
	else
		Debug.warn(this, "acquireProcessedPooledDataBlock() - Failed to allocate a PooledDataBlock. For key:" + sDataSetKey + " owner:" + sImageProcessorName + " domain:" + dataBlockDomain);
	// A non-null block should be handed back through releasePooledDataBlock once the caller is
	// done.
	return refreshDataPooledDataBlock;
	}

/**
 * Releases the specified PooledDataBlock back to the PooledDataBlockManager, keeping its cached data.
 * @param releasedPooledDataBlock The specified PooledDataBlock
 */
@Override
public void releasePooledDataBlock(final PooledDataBlock releasedPooledDataBlock)
	{
	m_PooledDataBlockManager.releasePooledDataBlockKeepCachedData(releasedPooledDataBlock);
	}

public void clearPooledDataBlockCache(final String sDataSetKey, final String sImageProcessorName)
	{
	// Clears the manager's blocks for this data set key and processor name.
	m_PooledDataBlockManager.clearDataBlocks(sDataSetKey, sImageProcessorName);
	}
}
