package com.api.image.formats.tiff;

import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.ImageDecoder;

/**
 * One entry of a TIFF image file directory: a tag, a field type, a value count and the values.
 * The values are kept as the bytes of the file (or, for an entry made in memory, as little-endian
 * bytes) together with the byte order they are stored in; the getters decode them by type.
 */
public class IFDEntry implements TiffImageConstants
{
	/** Byte size of one element of each field type, indexed by type (0 is no type). */
	private static final int[] TYPE_SIZES = { 0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };

	private final int m_Tag;

	private final int m_Type;

	private final int m_Count;

	/** The count * type-size bytes of the values. */
	private byte[] m_Data;

	/** The byte order m_Data is stored in. */
	private final InterfaceByteArrayIO m_ByteArrayIO;

	/**
	 * Creates the entry read from a directory of a file. Values of up to 4 bytes stand in the
	 * entry's value field itself; longer values are read through the decoder from the offset the
	 * value field holds.
	 * @param tag the tag
	 * @param type the field type
	 * @param count the number of values
	 * @param valueField the 4 bytes of the entry's value/offset field
	 * @param byteArrayIO the byte order of the file
	 * @param decoder the decoder reading the file
	 */
	public IFDEntry(int tag, int type, int count, byte[] valueField, InterfaceByteArrayIO byteArrayIO, ImageDecoder decoder)
	{
		m_Tag = tag;
		m_Type = type;
		m_Count = count;
		m_ByteArrayIO = byteArrayIO;

		// The size is 0 for a zero count or for a type outside 1 to 12. Such an entry holds no
		// bytes.
		int size = getDataSize();

		if (size <= 0)
		{
			m_Data = new byte[0];
		}
		else if (size <= 4)
		{
			// Values of up to 4 bytes are left-justified in the value field, so only the first
			// size bytes are copied. For example, one SHORT takes bytes 0 and 1.
			m_Data = new byte[size];
			System.arraycopy(valueField, 0, m_Data, 0, size);
		}
		else
		{
			// The offset is read as an unsigned 32-bit value in the file's byte order.
			long offset = byteArrayIO.readUInt(0, valueField);

			m_Data = new byte[size];
			try
			{
				// A memory decoder is addressed by an int offset and a file decoder by a long one.
				if (decoder.getDecoderType() == IDecoder.DECODER_TYPE.MEMORY_DECODER)
					decoder.readMemoryBytes((int)offset, size, m_Data);
				else
					decoder.readFileBytes(offset, size, m_Data);
			}
			catch (Exception e)
			{
				Debug.warn(this, "IFDEntry() - Unable to read the values of tag " + tag + " at offset " + offset, e);
				// After a failed read, getCount and getDataSize still report count * type size,
				// but no value bytes are kept.
				m_Data = new byte[0];
			}
		}
	}

	/**
	 * Creates an entry holding one SHORT or SSHORT value.
	 */
	public IFDEntry(int tag, int type, short value)
	{
		// Entries made in memory store their values in the ByteArrayIOSwapped order. writeData
		// converts them to the order being written.
		this(tag, type, 1, new ByteArrayIOSwapped());
		m_ByteArrayIO.writeShort(value, 0, m_Data);
	}

	/**
	 * Creates an entry holding one LONG or SLONG value.
	 */
	public IFDEntry(int tag, int type, int value)
	{
		this(tag, type, 1, new ByteArrayIOSwapped());
		m_ByteArrayIO.writeInt(value, 0, m_Data);
	}

	/**
	 * Creates an entry holding one RATIONAL or SRATIONAL value.
	 */
	public IFDEntry(int tag, int type, int numerator, long denominator)
	{
		this(tag, type, 1, new ByteArrayIOSwapped());
		m_ByteArrayIO.writeInt(numerator, 0, m_Data);
		// The denominator is written unsigned, in bytes 4 to 7.
		m_ByteArrayIO.writeUInt(denominator, 4, m_Data);
	}

	/**
	 * Creates an ASCII entry holding the string and its terminating null.
	 */
	public IFDEntry(int tag, String value)
	{
		// The count includes the terminating null, so "abc" gives a count of 4.
		this(tag, TIFF_TYPE_ASCII, value.length() + 1, new ByteArrayIOSwapped());
		InterfaceByteArrayIO.writeNullTerminatedString(value, 0, m_Data);
	}

	/**
	 * Creates an entry holding the values of an int array as SHORT or LONG values.
	 */
	public IFDEntry(int tag, int type, int[] values)
	{
		this(tag, type, values.length, new ByteArrayIOSwapped());
		for (int i = 0; i < values.length; i++)
		{
			if (getTypeSize() == 2)
				m_ByteArrayIO.writeShort((short)values[i], i * 2, m_Data);
			else
				m_ByteArrayIO.writeInt(values[i], i * 4, m_Data);
		}
	}

	/**
	 * Creates an entry of count zeroed values in the byte order given.
	 */
	private IFDEntry(int tag, int type, int count, InterfaceByteArrayIO byteArrayIO)
	{
		m_Tag = tag;
		m_Type = type;
		m_Count = count;
		m_ByteArrayIO = byteArrayIO;
		// The buffer holds count * type size zero bytes.
		m_Data = new byte[getDataSize()];
	}

	public int getTag()
	{
		return m_Tag;
	}

	public int getType()
	{
		return m_Type;
	}

	public int getCount()
	{
		return m_Count;
	}

	/**
	 * Returns the byte size of one value of the entry's type, or 0 for an unknown type.
	 */
	public int getTypeSize()
	{
		// Type 0 and any type above 12 have size 0.
		return (m_Type > 0 && m_Type < TYPE_SIZES.length) ? TYPE_SIZES[m_Type] : 0;
	}

	/**
	 * Returns the byte size of all the values.
	 */
	public int getDataSize()
	{
		return getTypeSize() * m_Count;
	}

	/**
	 * Returns the first value as an int.
	 */
	public int getValueAsInt()
	{
		return getIndexValueAsInt(0);
	}

	/**
	 * Returns the value at the index as an int; a rational or floating value is rounded down.
	 */
	public int getIndexValueAsInt(int index)
	{
		switch (m_Type)
		{
			case TIFF_TYPE_BYTE:
			case TIFF_TYPE_ASCII:
			case TIFF_TYPE_UNDEFINED:
				return InterfaceByteArrayIO.readUByte(index, m_Data);
			case TIFF_TYPE_SBYTE:
				return InterfaceByteArrayIO.readByte(index, m_Data);
			case TIFF_TYPE_SHORT:
				return m_ByteArrayIO.readUShort(index * 2, m_Data);
			case TIFF_TYPE_SSHORT:
				return m_ByteArrayIO.readShort(index * 2, m_Data);
			case TIFF_TYPE_LONG:
			case TIFF_TYPE_SLONG:
				// LONG is read signed here, so values of 2^31 and above come back negative.
				// getIndexValueAsDouble reads LONG unsigned.
				return m_ByteArrayIO.readInt(index * 4, m_Data);
			default:
				// The cast truncates toward zero, so -2.5 gives -2.
				return (int)getIndexValueAsDouble(index);
		}
	}

	/**
	 * Returns the value at the index as a float.
	 */
	public float getIndexValueAsFloat(int index)
	{
		return (float)getIndexValueAsDouble(index);
	}

	/**
	 * Returns the first value as a double; a rational gives numerator / denominator.
	 */
	public double getValueAsDouble()
	{
		return getIndexValueAsDouble(0);
	}

	private double getIndexValueAsDouble(int index)
	{
		switch (m_Type)
		{
			// Every type with a size must be handled in this switch or in the one in
			// getIndexValueAsInt. Otherwise the two defaults call each other without end.
			case TIFF_TYPE_RATIONAL:
				// For example, 72/1 gives 72.0. A zero denominator gives Infinity, or NaN for 0/0.
				return (double)m_ByteArrayIO.readUInt(index * 8, m_Data) / (double)m_ByteArrayIO.readUInt(index * 8 + 4, m_Data);
			case TIFF_TYPE_SRATIONAL:
				return (double)m_ByteArrayIO.readInt(index * 8, m_Data) / (double)m_ByteArrayIO.readInt(index * 8 + 4, m_Data);
			case TIFF_TYPE_FLOAT:
				return m_ByteArrayIO.readFloat(index * 4, m_Data);
			case TIFF_TYPE_DOUBLE:
				return m_ByteArrayIO.readDouble(index * 8, m_Data);
			case TIFF_TYPE_LONG:
				return m_ByteArrayIO.readUInt(index * 4, m_Data);
			default:
				// An unknown type gives 0.
				return (getTypeSize() == 0) ? 0 : getIndexValueAsInt(index);
		}
	}

	/**
	 * Returns the numerator of the first rational value.
	 */
	public long getRationalNumeratorValue()
	{
		// The type is not checked, so any entry's first 8 bytes are read as a rational.
		return (m_Type == TIFF_TYPE_SRATIONAL) ? m_ByteArrayIO.readInt(0, m_Data) : m_ByteArrayIO.readUInt(0, m_Data);
	}

	/**
	 * Returns the denominator of the first rational value.
	 */
	public long getRationalDenominatorValue()
	{
		return (m_Type == TIFF_TYPE_SRATIONAL) ? m_ByteArrayIO.readInt(4, m_Data) : m_ByteArrayIO.readUInt(4, m_Data);
	}

	/**
	 * Returns the values as text: an ASCII entry up to its first null, any other entry as its
	 * values separated by blanks.
	 */
	public String getValueAsString()
	{
		if (m_Type == TIFF_TYPE_ASCII)
		{
			int length = 0;
			// Reading stops at the first null or at the end of the data, so a missing terminator
			// still yields all bytes.
			while (length < m_Data.length && m_Data[length] != 0)
				length++;
			return new String(m_Data, 0, length, java.nio.charset.StandardCharsets.ISO_8859_1);
		}

		StringBuilder text = new StringBuilder();
		// The count comes from the bytes held rather than m_Count, so an entry whose read failed
		// gives empty text.
		int count = (getTypeSize() == 0) ? 0 : m_Data.length / getTypeSize();
		for (int i = 0; i < count; i++)
		{
			if (i > 0)
				text.append(' ');
			switch (m_Type)
			{
				case TIFF_TYPE_RATIONAL:
				case TIFF_TYPE_SRATIONAL:
				case TIFF_TYPE_FLOAT:
				case TIFF_TYPE_DOUBLE:
					text.append(getIndexValueAsDouble(i));
					break;
				case TIFF_TYPE_LONG:
					text.append(m_ByteArrayIO.readUInt(i * 4, m_Data));
					break;
				default:
					text.append(getIndexValueAsInt(i));
			}
		}
		return text.toString();
	}

	/**
	 * Returns the values of a SHORT entry as shorts.
	 */
	public short[] getShortDataArray()
	{
		// Values are read signed, so a SHORT above 32767 comes back negative.
		short[] values = new short[m_Data.length / 2];
		for (int i = 0; i < values.length; i++)
			values[i] = m_ByteArrayIO.readShort(i * 2, m_Data);
		return values;
	}

	/**
	 * Returns the raw bytes of the values.
	 */
	public byte[] getByteDataArray()
	{
		// The internal array is returned, so writing into it changes the entry.
		return m_Data;
	}

	/**
	 * Writes the values into the buffer at the offset in the byte order given, value by value.
	 * @param buffer the buffer receiving the values
	 * @param offset the offset of the first byte
	 * @param byteArrayIO the byte order to write in
	 */
	public void writeData(byte[] buffer, int offset, InterfaceByteArrayIO byteArrayIO)
	{
		int typeSize = getTypeSize();
		// Rationals are two 4-byte values each.
		int elementSize = (m_Type == TIFF_TYPE_RATIONAL || m_Type == TIFF_TYPE_SRATIONAL) ? 4 : typeSize;

		// Each element is read in the stored order and written in the target order. An empty
		// m_Data writes nothing.
		for (int i = 0; i + elementSize <= m_Data.length; i += elementSize)
		{
			switch (elementSize)
			{
				case 2:
					byteArrayIO.writeShort(m_ByteArrayIO.readShort(i, m_Data), offset + i, buffer);
					break;
				case 4:
					byteArrayIO.writeInt(m_ByteArrayIO.readInt(i, m_Data), offset + i, buffer);
					break;
				case 8:
					// An 8-byte DOUBLE is swapped as one unit, while a rational is written as two
					// 4-byte halves.
					byteArrayIO.writeDouble(m_ByteArrayIO.readDouble(i, m_Data), offset + i, buffer);
					break;
				default:
					// Single bytes have no order and are copied unchanged.
					buffer[offset + i] = m_Data[i];
			}
		}
	}
}
