/*
 * Serves pixel reads for a ByteBufferImage straight from its per-channel byte arrays instead of
 * from a file. The image passes itself in at construction. readMetaData only records the URI path
 * as the image's displayed and full file name, and readPixelData copies whole rows of one channel
 * into the caller's buffer. closeDecoder drops the image reference, so any later read ends in a
 * NullPointerException.
 */
package com.api.image.formats;

import com.api.framework.location.LocationUtility;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.codecs.ImageDecoder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

/**********************************************************************
 * Decoder that reads pixel data from the in-memory buffers of a ByteBufferImage
 */
class ByteBufferDecoder extends ImageDecoder
{

    private ByteBufferImage m_ByteBufferImage;

    public ByteBufferDecoder(ByteBufferImage byteBufferImage, URI uri)
    {
        super(uri);
        m_ByteBufferImage= byteBufferImage;
    }

    public ByteBufferDecoder(ByteBufferImage byteBufferImage, String location)
    {
        super(location);
        m_ByteBufferImage= byteBufferImage;
    }

    @Override
    public void closeDecoder()
    {
        m_ByteBufferImage= null;
    }

    @Override
    public boolean readMetaData(URI uri) throws ErrorProcessingFileException,
            FileNotFoundException, FailedToAllocateMemoryException,
            InvalidFileFormatException, InvalidRequestForDecoderTypeException,
            IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
    {
        boolean readOK= true;
        // Nothing is read from the location, so this always returns true.
        String displayedImageName= LocationUtility.getLocationCorrectedUriPath(uri);
        m_ByteBufferImage.setDisplayedImagePath(displayedImageName);
        m_ByteBufferImage.setFullFilename(displayedImageName);
        return readOK;
    }

    @Override
    public boolean readPixelData(int imageDestCh, int x1, int x2, int y1, int y2,
    		byte[] imageBuf) throws ErrorProcessingFileException,
    			InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException
    {
        boolean readOK= false;

        // Assumes that the buffer is large enough to hold the entire image
        int imageDestWd1= m_ByteBufferImage.getImageWidth();
        int nBytesPixel= m_ByteBufferImage.getDestinationDataTypeByteSize();
        // Rows are always copied at full image width; x1 and x2 are not used, so the copy starts
        // at column 0 of row y1.
        int lineWd1= imageDestWd1*nBytesPixel;
        // Example: with 200-byte rows, y1 = 3 and y2 = 5 copy 3 * 200 = 600 bytes into imageBuf
        // starting at its index 0.
        int totalData1 = lineWd1 * (y2-y1+1);
        // Worked example: width 100 with 2 bytes per pixel gives rows of 200 bytes; y1 = 3 starts
        // at 3 * 200 = 600, the row start.
        int startIndex = y1 * lineWd1;
        int index = 0;
        byte[] src = m_ByteBufferImage.getImageBuffer(imageDestCh);
        // If either array is too short, an ArrayIndexOutOfBoundsException ends the read before
        // readOK is set.
        for ( int i = 0; i < totalData1; i++ )
        {
            imageBuf[index++] = src[startIndex++];
        }

        // Returns true after a full copy.
        readOK= true;
        return readOK;
    }

}
