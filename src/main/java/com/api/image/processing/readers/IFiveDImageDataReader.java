/*
 * Adds copying one (C, Z, T) plane of a named dataset into a byte buffer at an offset, either at
 * full size or resampled to given column and row counts.
 */
package com.api.image.processing.readers;

public interface IFiveDImageDataReader extends IDataReader
{

	boolean copyDatasetToByteBuffer(final String datasetName,
									final int destinationC,
									final int destinationZ,
									final int destinationT,
									final byte buffer[],
									final int destinationOffset);

	boolean copyScaledDatasetToByteBuffer(	String datasetName,
											int destinationC,
											int destinationZ,
											int destinationT,
											int destinationNumDataColumns,
											int destinationNumDataRows,
											byte Buffer[],
											int byteOffset);
}
