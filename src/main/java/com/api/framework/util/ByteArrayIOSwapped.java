package com.api.framework.util;

public class ByteArrayIOSwapped extends InterfaceByteArrayIO
{
    public ByteArrayIOSwapped()
    {
        super();
    }

    /*****************************************************************************
    * Reads in an integer from the data.
    * @param offset, where to start reading from in data.
    * @param data, the byte array
    * @return the integer value. This is a signed integer. It is supposed
    *         to be in little endian.
    ******************************************************************************/
    final public int readInt( int offset, byte data[])
    {
        int ret;
        // Little endian: data[offset] is the lowest byte, e.g. 01 00 00 80 reads as 0x80000001,
        // which is negative.
        ret =    (data[offset++] & 0xFF) |
                 ((data[offset++] & 0xFF) << 8) |
                 ((data[offset++] & 0xFF) << 16) |
                 ((data[offset] & 0xFF) <<24);
        return ret;
    }

    /*****************************************************************************
    * Reads in an unsigned integer from the data.
    * @param offset, where to start reading from in data.
    * @param data, the byte array
    * @return a long assuming the integer is an unsigned integer
    ******************************************************************************/
    final public long readUInt( int offset, byte[] data)
    {
        int ret;
        ret =    (data[offset++] & 0xFF) |
                 ((data[offset++] & 0xFF) << 8) |
                 ((data[offset++] & 0xFF) << 16) |
                 ((data[offset] & 0xFF) << 24);
        // The mask drops sign extension, so 0xFFFFFFFF reads as 4294967295 and not -1.
        return ((long)ret) & 0xFFFFFFFFL;
    }

    /*****************************************************************************
    * Writes out an integer into the data.
    * @param value, the integer to write
    * @param offset, where to start writing from in data.
    * @param data, the byte array
    ******************************************************************************/
    final public void writeInt( int value, int offset, byte[] data)
    {
        data[offset++] = (byte)(value & 0xFF);
        data[offset++] = (byte)((value>>8) & 0xFF);
        data[offset++] = (byte)((value>>16) & 0xFF);
        data[offset] = (byte)((value>>24) & 0xFF);
    }

    /*****************************************************************************
    * Writes out an unsigned integer into the data.
    * @param value, the (long) to write. This assumes that it can be expressed
    *               in 32 bits
    * @param offset, where to start writing from in data.
    * @param data, the byte array
    ******************************************************************************/
    final public void writeUInt( long value, int offset, byte[] data)
    {
        // Only the low 32 bits of value are written. Higher bits are silently dropped.
        data[offset++] = (byte)(((int)value)& 0xFF);
        data[offset++] = (byte)((((int)value)>>8) & 0xFF);
        data[offset++] = (byte)((((int)value)>>16) & 0xFF);
        data[offset] = (byte)((((int)value)>>24) & 0xFF);
    }


    /*****************************************************************************
    * Reads in a short from the data.
    * @param offset, where to start reading from in data.
    * @param data, the byte array
    * @return the short value. This is a signed short. But this should only
    *         be used to read positive shorts.
    ******************************************************************************/
    final public short readShort( int offset, byte[] data)
    {
        // The cast to short sign-extends, so bytes FF 7F give 32767 but 00 80 gives -32768.
        return (short)((data[offset++] & 0xFF) |
                       ((data[offset] &0xFF) << 8));
    }

    /*****************************************************************************
    * Writes out a short into the data.
    * @param value, the short to write
    * @param offset, where to start writing from in data.
    * @param data, the byte array
    ******************************************************************************/
    final public void writeShort( short value, int offset, byte[] data)
    {
        data[offset++] = (byte)(value & 0xFF);
        data[offset] = (byte)((value >> 8) & 0xFF);
    }

    /*****************************************************************************
    * Reads in an unsigned integer (as a short) from the data.
    * @param offset, where to start reading from in data.
    * @param data, the byte array
    * @return the short value. This is an unsigned short
    ******************************************************************************/
    final public int readUShort( int offset, byte[] data)
    {
        // Widening to int without a sign gives 0..65535, e.g. 00 80 reads as 32768.
        return (data[offset++] & 0xFF |
                     ( data[offset] & 0xFF) << 8);
    }

    /*****************************************************************************
    * Writes out an unsigned short into the data.
    * @param value, the unsigned int to write
    * @param offset, where to start writing from in data.
    * @param data, the byte array
    ******************************************************************************/
    final public void writeUShort( int value, int offset, byte[] data)
    {
        // Only the low 16 bits of value are stored.
        data[offset++] = (byte)((value) & 0xFF);
        data[offset] = (byte)((value >> 8) & 0xFF);
    }

    /*****************************************************************************
    * Reads in a float (4 bytes) from the data. The bytes are read as an integer,
    * then converted with intBitsToFloat().
    * @param offset, where to start reading from in data.
    * @param data, the byte array
    * @return the integer value. This is converted to a float.
    ******************************************************************************/
    final public float readFloat( int offset, byte[] data)
    {
        int ret;
        ret =    (data[offset++] & 0xFF) |
                 ((data[offset++] & 0xFF) << 8) |
                 ((data[offset++] & 0xFF) << 16) |
                 ((data[offset] & 0xFF) <<24);
        return Float.intBitsToFloat( ret);
    }

    /*****************************************************************************
    * Writes out a float into the data.
    * @param value, the float to write
    * @param offset, where to start writing from in data.
    * @param data, the byte array
    ******************************************************************************/
    final public void writeFloat( float value, int offset, byte[] data)
    {
        int temp = Float.floatToIntBits(value);
        data[offset++] = (byte)(temp & 0xFF);
        data[offset++] = (byte)((temp>>8) & 0xFF);
        data[offset++] = (byte)((temp>>16) & 0xFF);
        data[offset] = (byte)((temp>>24) & 0xFF);
    }


    /*****************************************************************************
    * Reads in an double (8 bytes) from the data. The low and high 32 bits are
    * read separately and merged together to create a double.
    * @param offset, where to start reading from in data.
    * @param data, the byte array
    * @return the double value.
    ******************************************************************************/
    final public double readDouble( int offset, byte[] data)
    {
        long lowInt, highInt, val;
        // The first four bytes are the low word of the 64-bit pattern, in little-endian order.
        lowInt =    ((long)(data[offset++] & 0xFF)) |
                 ((long)((data[offset++] & 0xFF) << 8)) |
                 ((long)(data[offset++] & 0xFF) << 16) |
                 ((long)(data[offset++] & 0xFF) <<24);
        lowInt &= 0xFFFFFFFF;
        highInt = (long)(data[offset++] & 0xFF) |
                 (long)((data[offset++] & 0xFF) << 8) |
                 (long)((data[offset++] & 0xFF) << 16) |
                 (long)((data[offset] & 0xFF) <<24);
        highInt &= 0xFFFFFFFF;
        // The high word holds the sign, exponent and top of the fraction once shifted into bits
        // 32..63.
        highInt = highInt << 32;
        val = (highInt | lowInt);
        return Double.longBitsToDouble( val);
    }

    /*****************************************************************************
    * Writes out a double value into the data.
    * @param value, the double to write
    * @param offset, where to start writing from in data.
    * @param data, the byte array
    ******************************************************************************/
    final public void writeDouble( double value, int offset, byte[] data)
    {
        long temp = Double.doubleToLongBits(value);
        // Least significant byte first, matching readDouble; eight bytes are written from offset
        // onward.
        data[offset++] = (byte)(temp & 0xFF);
        data[offset++] = (byte)((temp>>8) & 0xFF);
        data[offset++] = (byte)((temp>>16) & 0xFF);
        data[offset++] = (byte)((temp>>24) & 0xFF);
        data[offset++] = (byte)((temp>>32) & 0xFF);
        data[offset++] = (byte)((temp>>40) & 0xFF);
        data[offset++] = (byte)((temp>>48) & 0xFF);
        data[offset] = (byte)((temp>>56) & 0xFF);
    }

};
