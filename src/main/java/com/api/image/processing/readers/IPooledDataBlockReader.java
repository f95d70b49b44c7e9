/*
 * Declares the pooled-block cycle of acquiring a processed block for a dataset, processor and
 * domain, and releasing it once its data is used.
 */
package com.api.image.processing.readers;

import com.api.image.DataBlockDomain;
import com.api.image.caching.PooledDataBlock;

public interface IPooledDataBlockReader extends IDataReader
{

	public boolean processPooledDataBlockData(PooledDataBlock pooledDataBlock);

	public PooledDataBlock acquireProcessedPooledDataBlock(	String datasetName,
															String processorName,
															DataBlockDomain destinationDataBlockDomain);

	public void releasePooledDataBlock(PooledDataBlock pdb);

}
