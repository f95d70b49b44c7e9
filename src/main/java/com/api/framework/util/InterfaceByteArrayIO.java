package com.api.framework.util;

/**
 * This class provides convenient methods to read and write key data types to and from a byte array
 *
 */
public abstract class InterfaceByteArrayIO
{
    /************************************************************************
     * Methods that must be implemented because they differ according to byte order
     ************************************************************************/
    /**
     * Read an int value from the given byte buffer at the given offset
     * 
     * @param offset byte offset at to start read
     * @param buffer byte array containing data
     * @return int value read
     */
    public abstract int readInt(int offset, byte[] buffer);
    

    /**
     * Read a 32bit unsigned int value from the given byte buffer at the given offset
     * 
     * @param offset byte offset at to start read
     * @param buffer byte array containing data
     * @return int value read
     */
    public abstract long readUInt(int offset, byte[] buffer);
    

    /**
     * Write an int value to a byte buffer at the given offset
     * 
     * @param val int to write
     * @param offset byte offset at to start write
     * @param buffer byte array to write data to 
     */
    public abstract void writeInt(int val, int offset, byte[] buffer);
    
    
    /**
     * Write an unsigned int value to a byte buffer at the given offset
     * 
     * @param val int to write
     * @param offset byte offset at to start write
     * @param buffer byte array to write data to 
     */
    public abstract void writeUInt(long val, int offset, byte[] buffer);
    
    
    /**
     * Read a short value from the given byte buffer at the given offset
     * 
     * @param offset byte offset at to start read
     * @param buffer byte array containing data
     * @return short value read
     */
    public abstract short readShort(int offset, byte[] buffer);
    
    
    /**
     * Read an unsigned 16-bit short value from the given byte buffer at the given offset
     * @param offset byte offset at to start read
     * @param buffer byte array containing data
     * @return short value read
     */
    public abstract int readUShort(int offset, byte[] buffer);


    /**
     * Write a short value to a byte buffer at the given offset
     * 
     * @param s short to write
     * @param offset byte offset at to start write
     * @param buffer byte array to write data to 
     */
    public abstract void writeShort(short s, int offset, byte[] buffer);

    /**
     * Write an unsigned 16-bit short value to a byte buffer at the given offset
     * 
     * @param s short to write
     * @param offset byte offset at to start write
     * @param buffer byte array to write data to 
     */
    public abstract void writeUShort(int s, int offset, byte[] buffer);


    /**
     * Read a 32 bit float value from the given byte buffer at the given offset
     * 
     * @param offset byte offset at to start read
     * @param buffer byte array containing data
     * @return float value read
     */
    public abstract float readFloat(int offset, byte[] buffer);

    
    /**
     * Write a 32 bit float value to a byte buffer at the given offset
     * 
     * @param f float to write
     * @param offset byte offset at to start write
     * @param buffer byte array to write data to 
     */
    public abstract void writeFloat(float f, int offset, byte[] buffer);


    /**
     * Read a 64 bit double value from the given byte buffer at the given offset
     * 
     * @param offset byte offset at to start read
     * @param buffer byte array containing data
     * @return double value read
     */
    public abstract double readDouble(int offset, byte[] buffer);

    
    /**
     * Write a 64 bit double value to a byte buffer at the given offset
     * 
     * @param d double to write
     * @param offset byte offset at to start write
     * @param buffer byte array to write data to 
     */
    public abstract void writeDouble(double d, int offset, byte[] buffer);

    

    /************************************************************************
     * Methods that don't require endian type
     ************************************************************************/

    /**
     * Read a string from a byte buffer
     * The String is read until the max length is reached or a NULL character is found. 
     * The NULL character is not added to the string.
     * 
     * @param offset byte offset at to start read
     * @param buffer byte array containing data
     * @param maxLength maximum number of bytes to read
     * @return String read
     */
    public static final String readString(int offset, byte[] buffer, int maxLength)
    {
        // Each byte becomes one char in the range 0 to 255, so only single-byte text survives a
        // write and read round trip; "AB\0C" read with maxLength 4 gives "AB".
        char c;
        int i;
    
        StringBuilder sb = new StringBuilder();
    
        // No bounds check is made: offset + maxLength must not pass the end of buffer unless a
        // zero byte comes first, or ArrayIndexOutOfBoundsException is thrown.
        for (i = 0; i < maxLength ; i++)
        {
            // The 0xFF mask keeps bytes above 127 from sign-extending, so byte 0xE9 becomes char
            // 233 rather than 65513.
            c = (char)(buffer[offset++] & 0xFF);
            if (c == 0)
                break;
            else
                sb.append(c);
        }
        
        return sb.toString();
    }
    

    /**
     * Write a string to a byte buffer at the given offset. The string is written
     * NULL terminated so that when the string is read back it stops at the NULL
     * if the full length is not used.
     * 
     * @param str String to write
     * @param offset byte offset at to start write
     * @param buffer byte array to write data to 
     */
    public static final void writeNullTerminatedString(String str, int offset, byte[] buffer)
    {
        // A null string writes nothing at all, not even the terminator.
        if (str != null)
        {
            // The write needs str.length() + 1 bytes from offset; "AB" at offset 10 fills 10, 11
            // and the zero at 12.
            int stringLength = str.length();
            char val;
            
            // Write the characters
            for (int index = 0; index < stringLength ; index++)
            {
                val = str.charAt(index);
                // Only the low 8 bits of each char are kept, so chars above 255 are silently
                // truncated.
                buffer[offset++] = (byte)(val & 0xFF);
            }
            // Add the null terminator
            buffer[offset] = (byte)0;
        }
    }
        
    
    /**
     * Write a string to a byte buffer at the given offset. The string is NOT written
     * NULL terminated
     * 
     * @param str String to write
     * @param offset byte offset at to start write
     * @param buffer byte array to write data to 
     */
    public static final void writeString(String str, int offset, byte[] buffer)
    {
        // A null string leaves the buffer untouched.
        if (str != null)
        {
            // Exactly str.length() bytes are written, with no terminator; a reader needs the
            // length from elsewhere, since readString would run on into whatever follows.
            int stringLength = str.length();
            char val;
            
            for (int index = 0; index < stringLength ; index++)
            {
                val = str.charAt(index);
                buffer[offset++] = (byte)(val & 0xFF);
            }
        }
    }
    

    /**
     * Read a 8 bit signed byte value from the given byte buffer at the given offset
     * 
     * @param offset byte offset at to start read
     * @param buffer byte array containing data
     * @return int byte value read
     */
    public static final int readByte(int offset, byte[] buffer)
    {
        // The byte is sign-extended, so 0xFF reads as -1.
        return buffer[offset];
    }


    /**
     * Read a 8 bit unsigned byte value from the given byte buffer at the given offset
     * 
     * @param offset byte offset at to start read
     * @param buffer byte array containing data
     * @return int unsigned byte value read
     */
    public static final int readUByte(int offset, byte[] buffer)
    {
        // The mask gives 0 to 255, so 0xFF reads as 255.
        return (buffer[offset]&0xFF); 
    }

    
    /**
     * Write a 8 bit byte value to a byte buffer at the given offset
     * 
     * @param b byte to write
     * @param offset byte offset at to start write
     * @param buffer byte array to write data to 
     */
    public static final void writeByte(int b, int offset, byte[] buffer)
    {
        // Only the low 8 bits are stored; 256 writes 0 and -1 writes 0xFF.
        buffer[offset] = (byte)b;
    }

    
    /**
     * Write a 8 bit unsigned byte value to a byte buffer at the given offset
     * 
     * @param b byte to write
     * @param offset byte offset at to start write
     * @param buffer byte array to write data to 
     */
    public static final void writeUByte(int b, int offset, byte[] buffer)
    {
        // The mask changes nothing about the stored byte, since the cast keeps the low 8 bits
        // anyway.
        buffer[offset] = (byte)(b & 0xFF);
    }

    
    /**
     * Copy size number of bytes from buffer1 starting at offset1 to buffer2.
     * 
     * @param offset1 byte offset at to start read
     * @param buffer1 byte array containing data
     * @param buffer2 byte array to copy data to
     * @param size number of bytes to copy
     */
    public static final void copyBytes(int offset1, byte[] buffer1, byte[] buffer2, int size)
    {
        // The copy always lands at index 0 of buffer2, and buffer2 must hold at least size bytes;
        // size 0 or less copies nothing.
        for(int i = 0; i < size; i++)
            buffer2[i] = buffer1[offset1++];
    }
}
