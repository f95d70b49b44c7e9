package com.api.image.formats.codecs;

import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.RawImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Raw image file codec that isolates the work of decoding the file
 * from the class that does all the data storage.
 */
public class RawDecoder extends ImageDecoder
{
    //------ Fields ------
    //--- Private Fields ---
    //--- Object References ---
    private final RawImage      m_RawImage;

    //------ Constructors ------

    /**
     * Creates a new <code>RawDecoder</code> object.
     */
    public RawDecoder (final RawImage rawImage, URI uri)
    {
        super(uri);
        m_RawImage = rawImage;
    }

    /**
     * Creates a new <code>RawDecoder</code> object.
     */
    public RawDecoder(final RawImage rawImage, String filename)
    {
        super(filename);
        m_RawImage = rawImage;
    }

    /**
     * Creates a new <code>RawDecoder</code> object.
     */
    public RawDecoder(final RawImage rawImage, byte[] memoryBuffer)
    {
        super(memoryBuffer);
        m_RawImage = rawImage;
    }

    /**
     * Creates a new <code>RawDecoder</code> object.
     */
    public RawDecoder(final RawImage rawImage, InputStream stream)
    {
        super(stream);
        m_RawImage = rawImage;
    }

    /**
     * Creates a new <code>RawDecoder</code> object.
     */
    public RawDecoder(final RawImage rawImage, SegmentedStream stream)
    {
        super(stream);
        m_RawImage = rawImage;
    }


    //--- Abstract Methods implemented ---

    /**
     * Releases any resources owned by this decoder.
     */
    @Override
    public void closeDecoder()
    {
        deleteFileReader();
    }

    /**
     * Reads the meta-data (ex. not pixel data) for a memory buffer based image.
     */
    @Override
    public boolean readMetaData(byte[] memoryBuffer)
            throws ErrorProcessingFileException, FileNotFoundException,
            FailedToAllocateMemoryException, InvalidFileFormatException,
            InvalidRequestForDecoderTypeException, IOException,
            UnsupportedDecoderTypeException, UnsupportedFileFormatException
    {
        boolean             result;

        result = true;
        String memoryImageString = "Memory:RawImage";

        m_RawImage.setDisplayedImagePath(memoryImageString);
        m_RawImage.setFullFilename(memoryImageString);
        m_RawImage.setReferenceName(memoryImageString + ":" + System.currentTimeMillis());

        return(result);
    }

    /**
     * Reads the meta-data (ex. not pixel data) for a stream based image.
     */
    @Override
    public boolean readMetaData(InputStream stream)
            throws ErrorProcessingFileException, FileNotFoundException,
            FailedToAllocateMemoryException, InvalidFileFormatException,
            InvalidRequestForDecoderTypeException, IOException,
            UnsupportedDecoderTypeException, UnsupportedFileFormatException
    {
        boolean             result;

        result = true;
        String streamImageString = "Stream:RawImage";

        m_RawImage.setDisplayedImagePath(streamImageString);
        m_RawImage.setFullFilename(streamImageString);
        m_RawImage.setReferenceName(streamImageString + ":" + System.currentTimeMillis());

        return(result);
    }

    /**
     * Reads the meta-data (ex. not pixel data) for a segmented file based
     * image.
     */
    @Override
    public boolean readMetaData(SegmentedStream stream)
            throws ErrorProcessingFileException, FileNotFoundException,
            FailedToAllocateMemoryException, InvalidFileFormatException,
            InvalidRequestForDecoderTypeException, IOException,
            UnsupportedDecoderTypeException, UnsupportedFileFormatException
    {
        boolean             result;

        result = true;

        // Call the segmented stream's reader implementation to get
        // an input stream for the stream's URI.
        setInputStreamReader(stream.getReader().readMetaData(stream.getUri()));

        URI uri = stream.getUri();

        if (uri != null)
        {
            String uriPath = uri.getPath();

            // Set the information needed for display
            m_RawImage.setDisplayedImagePath(uriPath);
            m_RawImage.setFullFilename(uriPath);
            m_RawImage.setReferenceName(uri.toString());
        }
        else
        {
            throw(new ErrorProcessingFileException("readMetaData() - URI cannot be null"));
        }

        return(result);    // Report status
    }

    /**
     * Walks the strip from startY to endY for the plane, band and channel
     * specified; no pixel values are copied into 'pixelStrip'.
     */
    @Override
    public boolean readPixelData(int plane, int band, int channel, int startY, int endY, byte[] pixelStrip)
    {
        boolean             result;
        int                 memoryOffset;

        result = true;

        // The returned object is not kept, so this call has no effect on the loop below.
        m_RawImage.getByteArrayIOObject();

        memoryOffset = 0;

        // This branch only advances a local offset and writes nothing into pixelStrip; the result
        // is always true.
        if (m_RawImage.getDestinationDataTypeByteSize() == 2)
        {
            for(int rows = startY; rows <= endY; rows++)
            {
                for(int columns = 0; columns < m_RawImage.getImageWidth(); columns++)
                {
                    memoryOffset += 2;
                } // for(int columns = 0; columns < m_RawImage.getImageWidth(); columns++)
            } // for(int rows = startY; rows <= endY; rows++)
        } // if (m_RawImage.getDestinationDataTypeByteSize() == 2)
        else if (m_RawImage.getDestinationDataTypeByteSize() == 1)
        {
            for(int rows = startY; rows <= endY; rows++)
            {
                for(int columns = 0; columns < m_RawImage.getImageWidth(); columns++)
                {
                } // for(int columns = 0; columns < m_RawImage.getImageWidth(); columns++)
            } // for(int rows = startY; rows <= endY; rows++)
        } // else if (m_RawImage.getDestinationDataTypeByteSize() == 1)

        return(result);    // Report status
    }

    /**
     * Reads pixel values, starting at startY and going to endY, for the
     * plane, band, and channel specified, returning them in a 1D array.
     */
    @Override
    public boolean readPixelData(byte[] memoryBuffer, int plane, int band, int channel, int startY, int endY, byte[] pixelStrip)
    {
        boolean             result;
        int                 bytesToCopy;
        int                 startOffset;

        result = true;

        try {

            // The frame offset is taken from the image layout, then moved down startY lines; with
            // 512-byte lines and startY 10 the copy starts 5120 bytes into the frame.
            startOffset = m_RawImage.getFrameOffsetInPixelBuffer(plane, band, channel);

            bytesToCopy = m_RawImage.getXYStripSizeInBytes(endY - startY + 1);

            // Set the position in the array to read the y data
            startOffset += (m_RawImage.getXYLineSizeBytes() * startY);

            byte[] memBuffer = getMemoryBuffer();

            // Copy the array elements to a unit array
            for(int currByte = 0; currByte < bytesToCopy; currByte++)
            {
                pixelStrip[currByte] = memBuffer[startOffset + currByte];
            } // for(int currByte = 0; currByte < bytesToCopy; currByte++)
        }
        catch(Exception exception)
        {
            // Errors are reported through the returned status
            result = false;
        }

        return(result);    // Report status
    }

    /**
     * Reads pixel values, starting at startY and going to endY, for the
     * plane, band, and channel specified, returning them in a 1D array.
     */
    @Override
    public boolean readPixelData(byte[][][][] memoryBuffer, int plane, int band, int channel, int startY, int endY, byte[] pixelStrip)
            throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException,
            IOException, UnsupportedDecoderTypeException
    {
        boolean             result;
        int                 bytesToCopy;
        int                 startOffset;

        result = true;

        try {

            // Get the buffer slice at the position specified
            byte[] frameBuffer = m_RawImage.getFrameFrom4DMemoryBuffer(get4DMemoryBuffer(), plane, band, channel);

            // Compute the size of the data to return
            bytesToCopy = m_RawImage.getXYStripSizeInBytes(endY - startY + 1);

            // Set the position in the array to read the y data
            startOffset =  (m_RawImage.getXYLineSizeBytes() * startY);

            // Copy the array elements to a unit array
            for(int currByte = 0; currByte < bytesToCopy; currByte++)
            {
                pixelStrip[currByte] = frameBuffer[startOffset + currByte];
            } // for(int currByte = 0; currByte < bytesToCopy; currByte++)
        }
        catch(Exception exception)
        {
            // Errors are reported through the returned status
            result = false;
        }

        return(result);    // Report status
    }

    /**
     * Reads pixel values, starting at startY and going to endY, for the
     * plane, band, and channel specified, returning them in a 1D array.
     */
    @Override
    public boolean readPixelData(InputStream stream, int plane, int band, int channel, int startY, int endY, byte[] pixelStrip)
            throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException,
            IOException, UnsupportedDecoderTypeException
    {
        boolean             result;
        int                 bytesToCopy;

        result = true;

        try {
            // Compute the size of the data to return
            bytesToCopy = m_RawImage.getXYStripSizeInBytes(endY - startY + 1);

            // Offset of the first requested line within the frame
            long skipOffset = m_RawImage.getLineOffsetInFrame(0L, startY);

            // Skip to the line being read.
            stream.skipNBytes(skipOffset);

            // Read the byte values into the provided array
            for(int currByte = 0; currByte < bytesToCopy; currByte++)
            {
                // At end of stream read() returns -1, which stops the read with an error.
                int value = stream.read();
                if (value < 0)
                {
                    throw(new IOException("readPixelData() - unexpected end of stream"));
                }
                pixelStrip[currByte] = (byte)value;
            } // for(int currByte = 0; currByte < bytesToCopy; currByte++)
        }
        catch(Exception exception)
        {
            // Errors are reported through the returned status
            result = false;
        }

        return(result);    // Report status
    }

    /**
     * Reads pixel values, starting at startY and going to endY, for the
     * plane, band, and channel specified, returning them in a 1D array.
     */
    @Override
    public boolean readPixelData(SegmentedStream stream, int plane, int band, int channel, int startY, int endY, byte[] pixelStrip)
            throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException,
            IOException, UnsupportedDecoderTypeException
    {
        boolean             result;
        int                 bytesToCopy;

        result = true;

        try {
            // Call the segmented stream's reader implementation to get
            // an input stream for the requested pixel data.
            InputStream inputStream = stream.getReader().readPixelData(stream.getUri(), plane, band, channel, startY, endY);

            // Keep the stream as this decoder's reader
            setInputStreamReader(inputStream);

            // Compute the size of the data to return
            bytesToCopy = m_RawImage.getXYStripSizeInBytes(endY - startY + 1);

            // Offset of the first requested line within the frame
            long skipOffset = m_RawImage.getLineOffsetInFrame(0L, startY);

            inputStream.skipNBytes(skipOffset);

            // Read the byte values into the provided array
            for(int currByte = 0; currByte < bytesToCopy; currByte++)
            {
                int value = inputStream.read();
                if (value < 0)
                {
                    throw(new IOException("readPixelData() - unexpected end of stream"));
                }
                pixelStrip[currByte] = (byte)value;
            } // for(int currByte = 0; currByte < bytesToCopy; currByte++)
        }
        catch(Exception exception)
        {
            // Errors are reported through the returned status
            result = false;
        }

        return(result);    // Report status
    }
}
