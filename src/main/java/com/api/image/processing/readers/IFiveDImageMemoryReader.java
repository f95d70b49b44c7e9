/*
 * Declares an in-memory 5D reader whose planes sit in three nested sections, with the
 * SECTION_ORDERING constants picking which of C, Z and T is outermost. Buffers are allocated from
 * three counts, then fetched per (c, z, t), and getLineByteOffset gives the byte offsets of rows
 * within a plane.
 */
package com.api.image.processing.readers;

public interface IFiveDImageMemoryReader extends IDataReader
{
	// -----------------------------------------------------------------------------------
	public static final int	SECTION_ORDERING_ZTC	= 0x0000;
	public static final int	SECTION_ORDERING_CZT	= 0x0001;
	public static final int	SECTION_ORDERING_ZCT	= 0x0002;

	// -----------------------------------------------------------------------------------
	boolean allocateAllDataBuffers(	int width,
									int height,
									int dataType,
									int dim1,
									int dim2,
									int dim3,
									int sectionOrdering,
									com.api.framework.util.InterfaceByteArrayIO byteReader);

	// -----------------------------------------------------------------------------------
	byte[] getDataBuffer(	int c,
							int z,
							int t);

	// -----------------------------------------------------------------------------------
	int getSectionOrdering();

	// -----------------------------------------------------------------------------------
	int getLineByteOffset(int line);
}
