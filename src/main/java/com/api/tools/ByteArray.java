/*
 * Holds pixel data in a byte array tagged with a pixel type code, and reads one pixel as a float.
 * Single-byte types are read directly from the array; short and float types go through a
 * ByteArrayIOSwapped reader created in each constructor.
 */
package com.api.tools;

import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.processing.dataprocessors.DataProcessor;

/**
 * Pixel data held in a byte buffer, read according to its pixel type.
 */
class ByteArray
{

    protected InterfaceByteArrayIO m_ByteArrayIO;
    private final int m_PixelType;
    private final int m_PixelSize;
    private final byte[] m_ByteBuffer;

    public ByteArray(byte[] buffer, int type, int pixelSize)
    {
        // The passed array is stored as is, so later writes by the caller show up here.
        m_ByteBuffer = buffer;
        m_PixelType = type;
        m_ByteArrayIO = new ByteArrayIOSwapped();
        m_PixelSize = pixelSize;
    }

    public ByteArray(int size, int type, int pixelSize)
    {
        m_ByteBuffer = new byte[size];
        m_PixelType = type;
        m_ByteArrayIO = new ByteArrayIOSwapped();
        m_PixelSize = pixelSize;
    }

    public byte[] getByteBuffer()
    {
        return m_ByteBuffer;
    }

    public void copyBytes(ByteArray from, int fromOffset, int toOffset)
    {
        byte[] src = from.getByteBuffer();

        // Copies from the source's buffer at fromOffset into this buffer at toOffset.
        InterfaceByteArrayIO.copyBytes(fromOffset, src, m_ByteBuffer, toOffset);
    }

    public float getPixelValue(int index)
    {
        float value;
        try
        {
            switch (m_PixelType)
            {
                case DataProcessor.DATATYPE_SBYTE:
                    value = (float) m_ByteBuffer[index];
                    break;
                case DataProcessor.DATATYPE_UBYTE:
                    // Masking with 0xff keeps the byte unsigned, so a stored -1 reads as 255.
                    value = (float) (0xff & m_ByteBuffer[index]);
                    break;
                case DataProcessor.DATATYPE_SSHORT:
                    value = (float) m_ByteArrayIO.readShort(index, m_ByteBuffer);
                    break;
                case DataProcessor.DATATYPE_USHORT:
                    value = (float) m_ByteArrayIO.readUShort(index, m_ByteBuffer);
                    break;
                case DataProcessor.DATATYPE_FLOAT:
                    value = m_ByteArrayIO.readFloat(index, m_ByteBuffer);
                    break;
                default:
                    // Unknown type codes give NaN rather than an exception.
                    value = Float.NaN;
                    break;
            }
        }
        catch (Exception e)
        {
            // Any failed read, such as an index past the end of the buffer, also gives NaN.
            value = Float.NaN;
        }
        return value;
    }
}
