/*
 * Copies one (c, z, t) image plane out of pooled data blocks into a caller's byte buffer, either
 * at full size or resampled by nearest neighbour to a requested size. Both copy methods build a
 * domain covering all rows of the plane at the owner processor's destination size. They split it
 * into segments and, for each segment in turn, acquire its processed block, copy rows and release
 * the block. When the owner reports inverted data, rows are written bottom-up. The copy methods
 * and setDataReadingMethod are synchronized on the reader.
 */
package com.api.image.processing.readers;

import com.api.framework.util.Debug;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.caching.PooledDataBlock;
import com.api.image.processing.dataprocessors.DataProcessor;

public abstract class FiveDImagePooledDataBlockReader extends PooledDataBlockDataReader implements IFiveDImageDataReader
{
	// -----------------------------------------------------------------------------------
	public static final int	READ_DIRECT_FROM_PDB				= 0x0000;
	public static final int	READ_FROM_TEMP_FILE					= 0x0001;
	public static final int	READ_USING_AUTO_SELECT_METHOD		= 0x0002;

	private int				m_DataReadingMethod;

	// -----------------------------------------------------------------------------------
	public FiveDImagePooledDataBlockReader(	String readerName,
											DataProcessor ownerDataProcessor)
	{
		super(readerName, ownerDataProcessor);

		setDataReadingMethod(READ_DIRECT_FROM_PDB);
	}

	// -----------------------------------------------------------------------------------
	public synchronized void setDataReadingMethod(int method)
	{
		m_DataReadingMethod = method;
	}

	// -----------------------------------------------------------------------------------
	public int getDataReadingMethod()
	{
		return m_DataReadingMethod;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public synchronized boolean copyDatasetToByteBuffer(final String datasetName,
														final int c,
														final int z,
														final int t,
														final byte buffer[],
														final int destinationOffset)
	{
		// Copies the whole plane at the owner's destination size; buffer must hold
		// w*h*bytes-per-element from destinationOffset, e.g. 512*256*2 = 262144 bytes.
		boolean success = true;

		int pos = destinationOffset;
		int w = m_OwnerDataProcessor.getDestinationNumDataColumns();
		int h = m_OwnerDataProcessor.getDestinationNumDataRows();
		int numBytesPerElement = m_OwnerDataProcessor.getDestinationDataTypeByteSize();
		boolean dataIsInverted = m_OwnerDataProcessor.isDataInverted();
		String processorName = m_OwnerDataProcessor.getProcessorName();

		FiveDDataBlockDomain[] segmentedDataBlockDomains;

		try
		{
			// One domain covering rows 0..h-1 of plane (c, z, t) is split into segments, with the
			// element size and inversion flag passed to the split. pos only moves forward, so the
			// order of the returned segments decides where their rows land in the buffer.
			segmentedDataBlockDomains = new FiveDDataBlockDomain(	w,
																	h,
																	c,
																	z,
																	t,
																	0,
																	h - 1).getSegmentedDataBlockDomains(numBytesPerElement,
																										dataIsInverted);

			PooledDataBlock pooledRawDataBlock = null;

			// One row's bytes; every segment is copied a whole row at a time.
			int numImageDataBytes = w * numBytesPerElement;

			int sourceOffset;

			byte[] sourceDataBuffer;

			int numLinesToTransfer;

			if (dataIsInverted)
			{
				for (int i = 0; i < segmentedDataBlockDomains.length; i++)
				{
					pooledRawDataBlock = acquireProcessedPooledDataBlock(	datasetName,
																			processorName,
																			segmentedDataBlockDomains[i]);

					// A missing block ends the copy with false. Rows from earlier segments are
					// already in the buffer, and their blocks have already been released.
					if (pooledRawDataBlock == null)
					{
						return false;
					}

					sourceDataBuffer = pooledRawDataBlock.getDataBuffer();

					// Segment height from its inclusive Y bounds, e.g. Y1 20 and Y2 29 give 10
					// rows.
					numLinesToTransfer = segmentedDataBlockDomains[i].getY2() -
											segmentedDataBlockDomains[i].getY1() +
											1;

					// Starts at the segment's last row and steps back one row per line, so with 3
					// rows of 8 bytes the reads begin at 16, 8 and 0 and the rows come out
					// bottom-up.
					int endOffset = (numLinesToTransfer - 1) * numImageDataBytes;

					for (int line = 0; line < numLinesToTransfer; line++)
					{
						for (int b = 0; b < numImageDataBytes; b++)
						{
							buffer[pos++] = sourceDataBuffer[endOffset + b];
						}

						endOffset -= numImageDataBytes; // Move to the next line offset.
					}

					// Each block goes back to the pool before the next segment is acquired.
					releasePooledDataBlock(pooledRawDataBlock);
				}
			}
			else
			{
				for (int i = 0; i < segmentedDataBlockDomains.length; i++)
				{
					pooledRawDataBlock = acquireProcessedPooledDataBlock(	datasetName,
																			processorName,
																			segmentedDataBlockDomains[i]);

					if (pooledRawDataBlock == null)
					{
						return false;
					}

					sourceDataBuffer = pooledRawDataBlock.getDataBuffer();

					numLinesToTransfer = segmentedDataBlockDomains[i].getY2() -
											segmentedDataBlockDomains[i].getY1() +
											1;

					// Rows are read top-down from the start of the block's buffer.
					sourceOffset = 0;

					for (int line = 0; line < numLinesToTransfer; line++)
					{
						for (int b = 0; b < numImageDataBytes; b++)
						{
							buffer[pos++] = sourceDataBuffer[sourceOffset + b];
						}

						sourceOffset += numImageDataBytes; // Move to the next line offset.
					}

					releasePooledDataBlock(pooledRawDataBlock);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, such as an index past the end of buffer, is logged with C, Z and T
			// and turns into a false result.
			Debug.warn(	this,
						"copyDatasetToByteBuffer() - Exception copying data to buffer. C:" +
								c + " Z:" + z + " T:" + t,
						e);

			success = false;
		}

		return success;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public synchronized boolean copyScaledDatasetToByteBuffer(	String datasetName,
																int destinationC,
																int destinationZ,
																int destinationT,
																int destinationNumDataColumns,
																int destinationNumDataRows,
																byte buffer[],
																int destinationOffset)
	{
		// Resamples by nearest neighbour to destinationNumDataColumns x destinationNumDataRows;
		// buffer must hold that many elements from destinationOffset.
		boolean success = true;

		int pos = destinationOffset;
		// The source plane's size is the owner's destination size; only the output here is
		// resized.
		int w = m_OwnerDataProcessor.getDestinationNumDataColumns();
		int h = m_OwnerDataProcessor.getDestinationNumDataRows();
		int numBytesPerElement = m_OwnerDataProcessor.getDestinationDataTypeByteSize();
		boolean dataIsInverted = m_OwnerDataProcessor.isDataInverted();
		String processorName = m_OwnerDataProcessor.getProcessorName();

		FiveDDataBlockDomain[] segmentedDataBlockDomains;

		try
		{
			segmentedDataBlockDomains = new FiveDDataBlockDomain(	w,
																	h,
																	destinationC,
																	destinationZ,
																	destinationT,
																	0,
																	h - 1).getSegmentedDataBlockDomains(numBytesPerElement,
																										dataIsInverted);

			PooledDataBlock pooledRawDataBlock = null;

			int sourceDataNumRows = h;
			int sourceDataNumColumns = w;

			int i;
			int line;
			int col;
			int datumOffset;

			// The step spreads the source over destination indices 0..n-1. With 100 source columns
			// into 11, the step is 10 and the indices map to 0, 10, ..., 100. The clamp below
			// turns 100 into 99, so the last column takes the last source column.
			float xStep = (float) sourceDataNumColumns / (float) (destinationNumDataColumns - 1);
			float yStep = (float) sourceDataNumRows / (float) (destinationNumDataRows - 1);

			float x;
			float y;

			// Lookup tables from destination column and row to source column and row, built once
			// and used for every segment.
			int srcColOffsets[] = new int[destinationNumDataColumns];
			int srcRowOffsets[] = new int[destinationNumDataRows];

			int maxColumnOffset = sourceDataNumColumns - 1;
			int maxRowOffset = sourceDataNumRows - 1;

			// Map each destination column to a source column.
			for (i = 0; i < destinationNumDataColumns; i++)
			{
				datumOffset = (int) (i * xStep);

				if (datumOffset > maxColumnOffset)
				{
					datumOffset = maxColumnOffset;
				}

				srcColOffsets[i] = datumOffset;
			}

			// For inverted data the table is filled back to front. With 100 rows into 11,
			// srcRowOffsets becomes 99, 90, 80, ..., 10, 0, so destination row 0 reads the bottom
			// source row.
			if (dataIsInverted) // Map flipped rows.
			{
				for (i = 0; i < destinationNumDataRows; i++)
				{
					datumOffset = (int) (i * yStep);

					if (datumOffset > maxRowOffset)
					{
						datumOffset = maxRowOffset;
					}
					srcRowOffsets[destinationNumDataRows - 1 - i] = datumOffset;
				}
			}
			else
			// Else do the regular row mapping (no flipping).
			{
				for (i = 0; i < destinationNumDataRows; i++)
				{
					datumOffset = (int) (i * yStep);

					if (datumOffset > maxRowOffset)
					{
						datumOffset = maxRowOffset;
					}

					srcRowOffsets[i] = datumOffset;
				}
			}

			byte[] sourceDataBuffer;

			if (dataIsInverted)
			{
				int y1Org;
				int y2Org;
				int startDestinationY;
				int endDestinationY;
				int byteOffsetInPDB;

				for (i = 0; i < segmentedDataBlockDomains.length; i++)
				{
					pooledRawDataBlock = acquireProcessedPooledDataBlock(	datasetName,
																			processorName,
																			segmentedDataBlockDomains[i]);

					if (pooledRawDataBlock == null)
					{
						return false;
					}

					sourceDataBuffer = pooledRawDataBlock.getDataBuffer();

					y1Org = segmentedDataBlockDomains[i].getY1Union(0, h - 1); // Row range of this domain within the image.
					y2Org = segmentedDataBlockDomains[i].getY2Union(0, h - 1);

					// The table is descending here. Start is the first entry at or above...
					// rather, the first entry not past the segment's last row, and end is the last
					// entry at or past its first row. With 99, 90, ..., 0 and rows 50..99,
					// destination rows 0..5 come from this block.
					endDestinationY = 0;

					for (int k = srcRowOffsets.length - 1; k >= 0; k--)
					{
						if (srcRowOffsets[k] >= y1Org)
						{
							endDestinationY = k;
							break;
						}
					}

					startDestinationY = 0;

					for (int k = 0; k < srcRowOffsets.length; k++)
					{
						if (srcRowOffsets[k] <= y2Org)
						{
							startDestinationY = k;
							break;
						}
					}

					for (line = startDestinationY; line <= endDestinationY; line++)
					{
						// This source row is turned into a byte position inside this block's
						// buffer, then each destination column picks its source element from that
						// row.
						y = srcRowOffsets[line];

						// Get the byte offset from the data block starting at 0.
						byteOffsetInPDB = segmentedDataBlockDomains[i].getByteOffsetInDataBlock((int) (y),
																								pooledRawDataBlock);

						for (col = 0; col < destinationNumDataColumns; col++)
						{
							x = srcColOffsets[col]; // Index into the source buffer.

							// Element size sets how many bytes are copied per column; the column
							// index is scaled by a shift, so column 7 with 4-byte elements starts
							// 28 bytes into the row. Bytes keep their stored order.
							switch (numBytesPerElement)
							{
								case 1:
									buffer[pos++] = sourceDataBuffer[byteOffsetInPDB + (int) (x)];
									break;

								case 2:

									datumOffset = byteOffsetInPDB + (((int) (x)) << 1); // 2 Bytes.

									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset];
									break;

								case 4:

									datumOffset = byteOffsetInPDB + (((int) (x)) << 2); // 4 Bytes.

									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset];
									break;

								case 8:
									datumOffset = byteOffsetInPDB + (((int) (x)) << 3); // 8 Bytes.

									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset];
									break;
							}
						}
					}
					// Released before the next segment is acquired; pos carries on into that
					// segment's rows.
					releasePooledDataBlock(pooledRawDataBlock);
				}
			}
			else
			{
				int y1Org;
				int y2Org;
				int startDestinationY;
				int endDestinationY;
				int byteOffsetInPDB;

				for (i = 0; i < segmentedDataBlockDomains.length; i++)
				{
					pooledRawDataBlock = acquireProcessedPooledDataBlock(	datasetName,
																			processorName,
																			segmentedDataBlockDomains[i]);

					if (pooledRawDataBlock == null)
					{
						return false;
					}

					sourceDataBuffer = pooledRawDataBlock.getDataBuffer();

					y1Org = segmentedDataBlockDomains[i].getY1Union(0, h - 1); // Row range of this domain within the image.
					y2Org = segmentedDataBlockDomains[i].getY2Union(0, h - 1);

					// The table is ascending here. Start is the first entry at or after the
					// segment's first row, and end is the last entry at or before its last row.
					// With 0, 10, ..., 90, 99 and rows 0..49, destination rows 0..4 come from this
					// block.
					startDestinationY = 0;

					for (int k = 0; k < srcRowOffsets.length; k++)
					{
						if (srcRowOffsets[k] >= y1Org)
						{
							startDestinationY = k;
							break;
						}
					}

					endDestinationY = 0;

					for (int k = srcRowOffsets.length - 1; k >= 0; k--)
					{
						if (srcRowOffsets[k] <= y2Org)
						{
							endDestinationY = k;
							break;
						}
					}

					for (line = startDestinationY; line <= endDestinationY; line++)
					{
						y = srcRowOffsets[line];

						// Get the byte offset from the data block starting at 0.
						byteOffsetInPDB = segmentedDataBlockDomains[i].getByteOffsetInDataBlock((int) (y),
																								pooledRawDataBlock);

						for (col = 0; col < destinationNumDataColumns; col++)
						{
							x = srcColOffsets[col]; // Index into the source buffer.

							// Same per-element copy as the inverted branch: only the set of
							// destination rows differs.
							switch (numBytesPerElement)
							{
								case 1:
									buffer[pos++] = sourceDataBuffer[byteOffsetInPDB + (int) (x)];
									break;

								case 2:

									datumOffset = byteOffsetInPDB + (((int) (x)) << 1); // 2 Bytes.

									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset];
									break;

								case 4:

									datumOffset = byteOffsetInPDB + (((int) (x)) << 2); // 4 Bytes.

									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset];
									break;

								case 8:
									datumOffset = byteOffsetInPDB + (((int) (x)) << 3); // 8 Bytes.

									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset++];
									buffer[pos++] = sourceDataBuffer[datumOffset];
									break;
							}
						}
					}
					releasePooledDataBlock(pooledRawDataBlock);
				}
			}
		}
		catch (Exception e)
		{
			Debug.warn(	this,
						"copyScaledImageFrameDataToByteBuffer() - Exception copying image data to buffer. C:" +
								destinationC + " Z:" + destinationZ + " T:" + destinationT,
						e);

			success = false;
		}

		return (success);
	}

	// -----------------------------------------------------------------------------------
}
