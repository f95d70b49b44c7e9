/*
 * Keeps 5D image planes in memory as a nested byte array, indexed by three section levels whose
 * C/Z/T order comes from a section-ordering constant. allocateAllDataBuffers or setDataBuffer must
 * run first, because they set the width, height, data type, ordering and buffer that every other
 * method reads. getDataBuffer then maps a (c, z, t) request onto the stored order and returns one
 * plane of width*height*bytes-per-pixel. The line and strip helpers compute byte offsets and sizes
 * from the same width and data-type size.
 */
package com.api.image.processing.readers;

import com.api.framework.util.Debug;
import com.api.image.processing.dataprocessors.DataProcessor;

public abstract class FiveDImageMemoryReader extends MemoryDataReader implements IFiveDImageMemoryReader
{

	/**
	 * Planes indexed [section1][section2][section3]; which of c, z and t each level means depends
	 * on m_SectionOrdering. Null until allocated or set, and after a failed allocation.
	 */
	private byte											m_DataBuffer[][][][];
	private int												m_SectionOrdering;
	private int												m_DataType;
	private int												m_Width;
	private int												m_Height;
	private com.api.framework.util.InterfaceByteArrayIO	m_ByteReader;

	// -------------------------------------------------------------------------------------------------
	public FiveDImageMemoryReader(	String readerName,
									DataProcessor ownerDataProcessor)
	{
		super(readerName, ownerDataProcessor);
	}

	// Allocates all of the buffers for original 5D images.
	// --------------------------------------------------------------------------------------------
	@Override
	public boolean allocateAllDataBuffers(	int width,
											int height,
											int dataType,
											int numSection1,
											int numSection2,
											int numSection3,
											int sectionOrdering,
											com.api.framework.util.InterfaceByteArrayIO byteReader)
	{
		int i1;
		int i2;
		int i3;
		boolean success = false;

		// These fields are assigned before allocation is tried, so they hold the new values even
		// when allocation fails.
		m_SectionOrdering = sectionOrdering;
		m_ByteReader = byteReader;
		m_DataType = dataType;
		m_Width = width;
		m_Height = height;

		// Bytes per plane; for example width 512, height 256 and a 2-byte type give 262144.
		int totalBufferLengthBytes = width * height * DataProcessor.getDataTypeByteSize(dataType);

		int numSectionOne = 0;
		int numSectionTwo = 0;
		int numSectionThree = 0;

		// Counts arrive in C, Z, T order (numSection1 is C, numSection2 Z, numSection3 T, matching
		// getDataBuffer's mapping) and are reordered so the outer level follows the ordering; ZTC
		// with C=3, Z=10, T=5 gives a 10 x 5 x 3 array.
		switch (m_SectionOrdering)
		{
			case IFiveDImageMemoryReader.SECTION_ORDERING_ZTC:
				numSectionOne = numSection2;
				numSectionTwo = numSection3;
				numSectionThree = numSection1;
				break;

			case IFiveDImageMemoryReader.SECTION_ORDERING_CZT:
				numSectionOne = numSection1;
				numSectionTwo = numSection2;
				numSectionThree = numSection3;
				break;

			case IFiveDImageMemoryReader.SECTION_ORDERING_ZCT:
				numSectionOne = numSection2;
				numSectionTwo = numSection1;
				numSectionThree = numSection3;
				break;
		}

		try
		{
			// Plane arrays start as null here and are filled in below, each as its own
			// width*height*size array.
			m_DataBuffer = new byte[numSectionOne][numSectionTwo][numSectionThree][];

			// Initialize all the arrays.
			for (i1 = 0; i1 < numSectionOne; i1++)
			{
				for (i2 = 0; i2 < numSectionTwo; i2++)
				{
					for (i3 = 0; i3 < numSectionThree; i3++)
					{
						m_DataBuffer[i1][i2][i3] = new byte[totalBufferLengthBytes]; // Create the new array.
					}
				}
			}

			success = true;
		}
		catch (Exception e)
		{

			Debug.warn(this, "allocateDataBuffers() - Failed allocating data buffer", e);
			m_DataBuffer = null; // Make sure the buffer is null.
		}
		catch (OutOfMemoryError e)
		{
			m_DataBuffer = null; // Make sure the buffer is null.
		}

		return success; // Return success.

	}

	// -----------------------------------------------------------------------------------
	@Override
	public int getLineByteOffset(int line)
	{

		int lineOffset = -1; // Indicates error unless the range is valid.

		if (line >= 0 && line < m_Height)
		{
			int bytesPerPixel = DataProcessor.getDataTypeByteSize(m_DataType);

			lineOffset = line * m_Width * bytesPerPixel;
		}

		return (lineOffset);
	}

	// -----------------------------------------------------------------------------------
	public int getXYStripSizeInBytes(int numLines)
	{
		// Bytes in numLines full rows; numLines is not range-checked.
		return getXYLineSizeBytes() * numLines;
	}

	// -----------------------------------------------------------------------------------
	public int getXYLineSizeBytes()
	{
		return m_Width * DataProcessor.getDataTypeByteSize(m_DataType);
	}

	// -----------------------------------------------------------------------------------
	@Override
	public byte[] getDataBuffer(int c,
								int z,
								int t)
	{

		byte[] dataBuffer = null;
		int section1 = 0;
		int section2 = 0;
		int section3 = 0;

		if (m_DataBuffer != null)
		{
			// Reorders the request into storage order, mirroring the count mapping in
			// allocateAllDataBuffers; an unmatched ordering leaves all three indices at 0.
			switch (m_SectionOrdering)
			{
				case IFiveDImageMemoryReader.SECTION_ORDERING_ZTC:
					section1 = z;
					section2 = t;
					section3 = c;
					break;

				case IFiveDImageMemoryReader.SECTION_ORDERING_CZT:
					section1 = c;
					section2 = z;
					section3 = t;
					break;

				case IFiveDImageMemoryReader.SECTION_ORDERING_ZCT:
					section1 = z;
					section2 = c;
					section3 = t;
					break;
			}

			// An index beyond the allocated counts throws ArrayIndexOutOfBoundsException. That
			// exception is logged here and the method returns null, the same result as an
			// unallocated buffer.
			try
			{
				dataBuffer = m_DataBuffer[section1][section2][section3];

			}
			catch (Exception e)
			{
				Debug.warn(this,
							"getDataBuffer() - Exception getting data for C:" + c + " Z:" + z + " T:" +
									t + " Order: " + m_SectionOrdering,
							e);
			}

		}

		return dataBuffer;

	}

	// -----------------------------------------------------------------------------------
	public byte[][][][] getDataBuffer()
	{
		// Returns the internal nested array itself, so changes made through it affect this reader.
		return m_DataBuffer;
	}

	// -----------------------------------------------------------------------------------
	public void setDataBuffer(	byte dataBuffer[][][][],
								int width,
								int height,
								int dataType,
								int sectionOrdering,
								com.api.framework.util.InterfaceByteArrayIO byteReader)
	{
		// Takes over an already filled array instead of allocating one. Its nesting must follow
		// sectionOrdering for getDataBuffer to find planes, and width, height and dataType must
		// describe each plane.
		m_Width = width;
		m_Height = height;
		m_DataBuffer = dataBuffer;
		m_DataType = dataType;
		m_SectionOrdering = sectionOrdering;
		m_ByteReader = byteReader;
	}

	// -----------------------------------------------------------------------------------
	public void setWidth(int width)
	{
		m_Width = width;
	}

	// -----------------------------------------------------------------------------------
	public int getWidth()
	{
		return m_Width;
	}

	// -----------------------------------------------------------------------------------
	public void setHeight(int height)
	{
		m_Height = height;
	}

	// -----------------------------------------------------------------------------------
	public int getHeight()
	{
		return m_Height;
	}

	// -----------------------------------------------------------------------------------
	public void setDataType(int dataType)
	{
		m_DataType = dataType;
	}

	// -----------------------------------------------------------------------------------
	@Override
	public int getSectionOrdering()
	{
		return m_SectionOrdering;
	}

	// -----------------------------------------------------------------------------------
	public int getDataType()
	{
		return m_DataType;
	}

	// -----------------------------------------------------------------------------------
	public com.api.framework.util.InterfaceByteArrayIO getByteReader()
	{
		return m_ByteReader;
	}

}
