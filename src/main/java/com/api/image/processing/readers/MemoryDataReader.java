/*
 * Named reader that keeps the owning DataProcessor in a protected field so that subclasses can
 * query it.
 */
package com.api.image.processing.readers;

import com.api.image.processing.dataprocessors.DataProcessor;

public class MemoryDataReader extends DataReader
{

	protected DataProcessor	m_OwnerDataProcessor;

	// -----------------------------------------------------------------------
	public MemoryDataReader(String readerName,
							DataProcessor ownerDataProcessor)
	{
		super(readerName);
		m_OwnerDataProcessor = ownerDataProcessor;
	}
}
