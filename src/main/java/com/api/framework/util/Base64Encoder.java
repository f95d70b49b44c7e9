package com.api.framework.util;

import java.io.IOException;
import java.io.OutputStream;

/* Begin Base64Encoder Class Definition */
/**
* A class the encodes a string/data into base64.
* An encoder that takes binary data can encode it
* into a base64 string. It can take either individual
* bytes,  or it can take in a byte[]. Once you encode
* the data. It can be output as a string or to a stream.
*/

public class Base64Encoder
{
    /* outputstream for writing */
    private OutputStream    m_OutStream;
    /* counts the buffered bytes; 3 means 3 bytes have been given to this class - so write out 4 bytes. 
    * Reset after that*/
    private int             m_Count = 0;
    /* A temporary buffer that holds 3 entries which are output in 4 chars.
    */
    private int             m_ByteBuffer [] = new int[3];
    /* The total out count during write/encode.*/
    private int             m_TotalOutCount = 0;
    /* String buffer*/
    private StringBuffer    m_OutString;
    /* Table to convert a number to it's base64 equivalent. */
    private final static byte base64Chars[] = {
      'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
      'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
      'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
      'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
      'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
      'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
      'w', 'x', 'y', 'z', '0', '1', '2', '3',
      '4', '5', '6', '7', '8', '9', '+', '/'
    };

    /***********************************************************************
    * Constructor. Takes an output stream.
    ************************************************************************/
    public Base64Encoder( OutputStream stream)
    {
        // Stream mode: with m_OutString null, encodeByte and close route every byte and the
        // padding to this stream.
        m_OutStream = stream;
        m_OutString = null;
    }

    /***********************************************************************
    * Constructor. Assumes that a string is desired.
    ************************************************************************/
    public Base64Encoder()
    {
        // String mode: m_OutString is non-null, so encodeByte always takes the string path even if
        // a stream were set.
        m_OutString = new StringBuffer();
        m_OutStream = null;
    }

    /***********************************************************************
    * @return The number of bytes that have been encoded
    ************************************************************************/
    public int getNumBytesWritten()
    {
        return m_TotalOutCount;
    }

    /***********************************************************************
    * Encodes the bytes and returns the string form of them.
    * @return The string form of the bytes.
    * @param buffer An array of bytes to be encoded.
    * @param length The number of bytes of the array to be encoded.
    ************************************************************************/
    public String encodeAsString( byte [] buffer, int length)
    {
        String retStr = null;
        try
        {
            // Bytes are grouped in threes across calls, so leftovers from earlier encodeByte calls
            // join this run before padding is added.
            for ( int loop = 0; loop < length; loop++ )
            {
                encodeByte( buffer[loop] );
            }
            // The padding is appended here, so a later call to close would see m_Count still at 1
            // or 2 and add the trailing group a second time.
            _stringClose();
            // On any exception the method returns null rather than partial text.
            retStr = m_OutString.toString();
        }
        catch (Exception ioe)
        {
        }
        return retStr;

    }


    /***********************************************************************
    * Encodes the bytes in the array.  If the array length is not
    * 4, 2, or 1, then it does not encode.
    * @param buffer An array of bytes of length 4, 2 or 1
    * This is usually used when you know the bytes encoded are
    * of a particular size.
    ************************************************************************/
    public void encodeBytes( byte [] buffer, int length) throws IOException
    {
        switch ( length )
        {
        // Case 4 falls through to 2 and then 1, so bytes go in from the highest index down, e.g.
        // length 4 encodes buffer[3], buffer[2], buffer[1], buffer[0]. Length 3 or any other value
        // encodes nothing.
        case 4:
            encodeByte(buffer[3]);
            encodeByte(buffer[2]);
        case 2:
            encodeByte(buffer[1]);
        case 1:
            encodeByte(buffer[0]);
        }
    }

    /***********************************************************************
    * Encodes one byte for output.
    * Is it a very good idea to use this call (one that calls through
    * to _stringEncodeByte or _streamEncodeByte).
    * @param val
    ************************************************************************/
    public void encodeByte( byte val) throws IOException
    {
        // If both targets are null the byte is dropped without an error.
        if ( m_OutString != null )
        {
            _stringEncodeByte(val);
        }
        else if ( m_OutStream != null )
        {
            _streamEncodeByte(val);
        }
    }

    /**
    * Encodes one byte for the stream output.
    * Is it a very good idea to use this call.
    * @param val
    */
    private void _streamEncodeByte( byte val) throws IOException
    {
        /* convert to int */
        m_ByteBuffer[m_Count++] = (val & 0xFF);
        // Three bytes, 24 bits, become four 6-bit table indices, e.g. 0x4D 0x61 0x6E gives 19, 22,
        // 5, 46, which is "TWFu".
        if ( m_Count == 3 )
        {
            /** write it out */
            m_OutStream.write( base64Chars[m_ByteBuffer[0] >> 2] );
            // Low 2 bits of byte 0 become bits 5 and 4 of the index, and the high 4 bits of byte 1
            // fill the rest.
            m_OutStream.write( base64Chars[((m_ByteBuffer[0] << 4) & 0x30 ) |
                                           (m_ByteBuffer[1] >> 4)] );
            m_OutStream.write( base64Chars[((m_ByteBuffer[1] << 2) & 0x3c) |
                                           (m_ByteBuffer[2] >> 6)] );
            // m_TotalOutCount counts output characters, not input bytes, so it always grows by 4.
            m_OutStream.write( base64Chars[(m_ByteBuffer[2] & 0x3F)] );
            m_TotalOutCount+=4;
            // Resetting here keeps m_Count in 0..2 between calls, which is the range the close
            // methods test.
            m_Count = 0;
        }
    }

    /**
    * Encodes one byte for the string output. 
    * @param val, the byte to encode.
    */
    private void _stringEncodeByte( byte val) throws IOException
    {
        /* convert to int */
        m_ByteBuffer[m_Count++] = (val & 0xFF);
        // Same 3-byte to 4-character split as the stream path, written to the StringBuffer
        // instead.
        if ( m_Count == 3 )
        {
            /** write it out */
            m_OutString.append( (char)base64Chars[m_ByteBuffer[0] >> 2] );
            m_OutString.append( (char)base64Chars[((m_ByteBuffer[0] << 4) & 0x30 ) |
                                           (m_ByteBuffer[1] >> 4)] );
            m_OutString.append( (char)base64Chars[((m_ByteBuffer[1] << 2) & 0x3c) |
                                           (m_ByteBuffer[2] >> 6)]);
            m_OutString.append( (char)base64Chars[(m_ByteBuffer[2] & 0x3F)] );
            m_TotalOutCount+=4;
            m_Count = 0;
        }
    }


    /***********************************************************************
    * Closes this. Writes out the lingering bytes (if any) and flushes the
    * output stream (if any).
    ************************************************************************/
    public void close() throws IOException
    {
        if ( m_OutString != null )
        {
            _stringClose();
        }
        else if ( m_OutStream != null )
        {
            _streamClose();
        }
        
    }

    /***********************************************************************
    * Pads out the remaining blank bytes with '='
    ************************************************************************/
    private void _streamClose() throws IOException
    {
        // One leftover byte gives 8 bits, so two characters carry data and two '=' fill the group.
        // With m_Count 0 nothing is added.
        if ( m_Count == 1 )
        {
            /** write it out */
            m_OutStream.write( base64Chars[m_ByteBuffer[0] >> 2] );
            // The missing second byte counts as zero, so only the 2 low bits of byte 0 reach this
            // index.
            m_OutStream.write( base64Chars[(m_ByteBuffer[0] << 4) & 0x30] );
            m_OutStream.write( '=' );
            m_OutStream.write( '=' );
            m_TotalOutCount+=4;
        }
        else if (m_Count == 2 )
        {
            // Two leftover bytes give 16 bits, so three characters carry data and one '=' fills
            // the group.
            m_OutStream.write( base64Chars[m_ByteBuffer[0] >> 2] );
            m_OutStream.write( base64Chars[((m_ByteBuffer[0] << 4) & 0x30 ) |
                                           (m_ByteBuffer[1] >> 4)] );
            m_OutStream.write( base64Chars[(m_ByteBuffer[1] << 2) & 0x3c] );
            m_OutStream.write( '=' );
            m_TotalOutCount+=4;
        }
        // Flush runs even when nothing was pending. m_Count is not reset, so a second close writes
        // the same tail again.
        m_OutStream.flush();
    }


    private void _stringClose() throws IOException
    {
        if ( m_Count == 1 )
        {
            /** write it out */
            m_OutString.append( (char)base64Chars[m_ByteBuffer[0] >> 2] );
            m_OutString.append( (char)base64Chars[(m_ByteBuffer[0] << 4) & 0x30] );
            m_OutString.append( '=' );
            m_OutString.append( '=' );
            m_TotalOutCount+=4;
        }
        else if (m_Count == 2 )
        {
            m_OutString.append( (char)base64Chars[m_ByteBuffer[0] >> 2] );
            m_OutString.append( (char)base64Chars[((m_ByteBuffer[0] << 4) & 0x30 ) |
                                           (m_ByteBuffer[1] >> 4)] );
            m_OutString.append( (char)base64Chars[(m_ByteBuffer[1] << 2) & 0x3c] );
            m_OutString.append('=');
            m_TotalOutCount+=4;
        }
    }

};
