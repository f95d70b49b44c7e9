package com.api.image.formats.codecs;

import com.api.framework.location.LocationUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.PNGImage;
import com.api.image.formats.PNGImageConstants;
import com.api.image.formats.png.IDAT;
import com.api.image.formats.png.IHDR;
import com.api.image.formats.png.PNGChunk;
import com.api.image.formats.png.cHRM;
import com.api.image.formats.png.gAMA;
import com.api.image.processing.dataprocessors.DataProcessor;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * PNG image file codec that isolates the work of decoding the file
 * from the class that does all the data storage.
 */
public class PNGDecoder extends ImageDecoder
{
    //------ Fields ------
    //--- Private Fields ---
    //--- Object References ---
    private final PNGImage         m_PngImage;

    //--- Simple Types ---
    private long                   m_CurrFileOffset;

    //--- Buffers and Arrays ---
    private byte[]                 m_BytePixelData;

    //------ Constructors ------

    /**
     * Creates a new <code>PNGDecoder</code> object.
     */
    public PNGDecoder (final PNGImage pngImage, URI uri)
    {
        super(uri);
        m_PngImage = pngImage;
    }

    /**
     * Creates a new <code>PNGDecoder</code> object.
     */
    public PNGDecoder(final PNGImage pngImage, String filename)
    {
        super(filename);
        m_PngImage = pngImage;
    }

    /**
     * Creates a new <code>PNGDecoder</code> object.
     */
    public PNGDecoder(final PNGImage pngImage, byte[] memoryBuffer)
    {
        super(memoryBuffer);
        m_PngImage = pngImage;
    }

    /**
     * Creates a new <code>PNGDecoder</code> object.
     */
    public PNGDecoder(final PNGImage pngImage, InputStream stream)
    {
        super(stream);
        m_PngImage = pngImage;
    }

    /**
     * Creates a new <code>PNGDecoder</code> object.
     */
    public PNGDecoder(final PNGImage pngImage, SegmentedStream stream)
    {
        super(stream);
        m_PngImage = pngImage;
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
     * Reads the meta-data (ex. not pixel data) for a URI based image.
     */
    @Override
    public boolean readMetaData(URI uri)
            throws ErrorProcessingFileException, FileNotFoundException,
            FailedToAllocateMemoryException, InvalidFileFormatException,
            InvalidRequestForDecoderTypeException, IOException,
            UnsupportedDecoderTypeException, UnsupportedFileFormatException
    {
        boolean             result;

        result = true;

        // Open the file for reading
        openFileForRandomReadAccess(uri, m_PngImage);

        // The path is stored three times because display name, full filename and reference name
        // are separate properties of the image; for a URI all three hold the same corrected path.
        String fullPath = LocationUtility.getLocationCorrectedUriPath(uri);

        m_PngImage.setDisplayedImagePath(fullPath);
        m_PngImage.setFullFilename(fullPath);
        m_PngImage.setReferenceName(fullPath);

        // The header and chunks must be parsed before pixel decoding, since readPixelData later
        // relies on the IHDR chunk for width and sample size.
        _readHeader();

        // Pixel decoding rereads the whole source through ImageIO, independently of the chunk walk
        // above, so a file can pass chunk parsing and still yield no pixel data.
        _decodePixelData();

        return(result);    // Report status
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

        String memoryImageString = "Memory:PNGImage";

        m_PngImage.setDisplayedImagePath(memoryImageString);
        m_PngImage.setFullFilename(memoryImageString);
        // A timestamp is appended so that two memory images opened one after another get distinct
        // reference names even though their displayed path is identical.
        m_PngImage.setReferenceName(memoryImageString + ":" + System.currentTimeMillis());

        _readHeader();

        _decodePixelData();

        return(result);    // Report status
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

        String streamImageString = "InputStream:PNGImage";

        m_PngImage.setDisplayedImagePath(streamImageString);
        m_PngImage.setFullFilename(streamImageString);
        m_PngImage.setReferenceName(streamImageString);

        // The stream is buffered into memory and the decoder switched to memory mode, because the
        // chunk walk and ImageIO both need to read from the start of the data; a plain stream
        // could be consumed only once.
        byte[] memoryBuffer = readStreamToMemory(getInputStreamReader());

        // The original stream is closed here, so after this call the caller's stream is no longer
        // usable.
        getInputStreamReader().close();

        // From here on getDecoderType() reports MEMORY_DECODER, so _readHeader and
        // _decodePixelData take their memory branches.
        setAsMemoryDecoder(memoryBuffer);

        _readHeader();

        _decodePixelData();

        return(result);    // Report status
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
            m_PngImage.setDisplayedImagePath(uriPath);
            m_PngImage.setFullFilename(uriPath);
            m_PngImage.setReferenceName(uri.toString());

            // Buffered into memory as for a plain stream, so the chunk walk and ImageIO both
            // read from the start of the data.
            setAsMemoryDecoder(readStreamToMemory(getInputStreamReader()));

            // Decode the data
            _readHeader();

            _decodePixelData();
        }
        else
        {
            // A segmented stream without a URI cannot be named or decoded, so this fails rather
            // than leaving the image unnamed.
            throw(new ErrorProcessingFileException("readMetaData() - URI cannot be null"));
        }

        return(result);    // Report status
    }

    //------ Private methods ------

    /**
     * Reads the header and chunks from a PNG file.
     */
    private void _readHeader() throws UnsupportedFileFormatException,
            InvalidFileFormatException, ErrorProcessingFileException,
            FailedToAllocateMemoryException
    {
        // Read the 'Image Header' and PNG chunks from the file
        _readPNGHeader();
        _readChunks();
        _determineCompatability();
    }

    /**
     * Decode the pixel data in the packet data chunks.
     */
    private void _decodePixelData() throws UnsupportedFileFormatException
    {
        BufferedImage          bufImage;
        DataBuffer             dataBuffer;


        bufImage = null;

        // Errors are logged and passed on as an unsupported format
        try
        {
            switch(getDecoderType())
            {
                case URI_DECODER:
                {
                    String fullPath = LocationUtility.getLocationCorrectedUriPath(getURI());

                    // Read the image(s) using the Java Image IO library methods
                    // using the file-base InputStream
                    bufImage = ImageIO.read(new File(fullPath));
                    break;
                }
                case MEMORY_DECODER:
                {
                    bufImage = ImageIO.read(new ByteArrayInputStream(getMemoryBuffer()));
                    break;
                }
                case STREAM_DECODER:
                case SEGMENTED_STREAM_DECODER:

                    // Read the image(s) using the Java Image IO library methods
                    bufImage = ImageIO.read(getInputStreamReader());
                    break;
            }

            // ImageIO.read returns null when no registered reader recognises the data; that case
            // is silently left with no pixel data.
            if (bufImage != null)
            {
                // Get the Raster from the Buffered Image
                dataBuffer = bufImage.getRaster().getDataBuffer();

                // Get the correct Data Buffer type
                if (dataBuffer instanceof DataBufferByte)
                {
                    // Palette indices are expanded to their colours, then the first samples of
                    // each pixel (grey, or R, G, B) are copied in that order, without alpha, so
                    // each pixel holds one byte per channel whatever layout ImageIO decoded to.
                    if (bufImage.getColorModel() instanceof IndexColorModel)
                    {
                        bufImage = ((IndexColorModel)bufImage.getColorModel()).convertToIntDiscrete(bufImage.getRaster(), false);
                    }
                    int[] bands = Arrays.copyOf(new int[] {0, 1, 2}, m_PngImage.getNumChannels());
                    Raster raster = bufImage.getRaster().createChild(0, 0, bufImage.getWidth(), bufImage.getHeight(), 0, 0, bands);
                    int[] samples = raster.getPixels(0, 0, raster.getWidth(), raster.getHeight(), (int[])null);
                    m_BytePixelData = new byte[samples.length];
                    for (int currIndex = 0; currIndex < samples.length; currIndex++)
                    {
                        m_BytePixelData[currIndex] = (byte)samples[currIndex];
                    }

                } // if (dataBuffer instanceof DataBufferByte)
                else
                {
                    String message = "_decodePixelData() - Unsupported pixel data type";

                    Debug.warn(this, message);

                    throw (new UnsupportedFileFormatException(message));
                } // else

            } // if (bufImage != null)

        } // try
        catch(Exception exception)
        {
            Debug.warn(this, "_decodePixelData() - Exception decoding pixel data", exception);
            throw (new UnsupportedFileFormatException(exception.getMessage()));
        }
    }

    /**
     * Reads and verifies the PNG file header.
     */
    private void _readPNGHeader()
            throws UnsupportedFileFormatException, InvalidFileFormatException,
            ErrorProcessingFileException, FailedToAllocateMemoryException
    {
        // Read the PNG header
        byte[]              pngHeader;

        pngHeader = null;
        // Offsets count from the start of the PNG data; the 8-byte signature advances this to 8
        // before the first chunk is read.
        m_CurrFileOffset = 0;

        try
        {
            // Read the 8-byte PNG signature
            switch(getDecoderType())
            {
                case URI_DECODER:
                {
                    pngHeader = new byte[PNGImageConstants.PNG_HEADER_SIZE];
                    readFileBytes(PNGImageConstants.PNG_HEADER_SIZE, pngHeader);
                    break;
                }
                case MEMORY_DECODER:
                {
                    // The signature is at the start of the memory buffer
                    pngHeader = getMemoryBuffer();
                    break;
                }
                case STREAM_DECODER:
                case SEGMENTED_STREAM_DECODER:
                {
                    pngHeader = new byte[PNGImageConstants.PNG_HEADER_SIZE];
                    readStreamBytes(PNGImageConstants.PNG_HEADER_SIZE, pngHeader);
                    break;
                }
            }

            m_CurrFileOffset += PNGImageConstants.PNG_HEADER_SIZE;

            // Is this a valid PNG file?
            if ((pngHeader[0] != (byte)0x89) ||
                (pngHeader[1] != (byte)'P'   ) ||
                (pngHeader[2] != (byte)'N'   ) ||
                (pngHeader[3] != (byte)'G'   ) ||
                (pngHeader[4] != (byte)0x0D  ) ||
                (pngHeader[5] != (byte)0x0A  ) ||
                (pngHeader[6] != (byte)0x1A  ) ||
                (pngHeader[7] != (byte)0x0A  ))
            {
                throw(new InvalidFileFormatException("Not a valid PNG File"));
            } // if ((pngHeader[0] != (byte)0x89) || ...
        } // try
        catch(Exception exception)
        {
            throw(new InvalidFileFormatException("Not a valid PNG File"));
        } // catch(Exception exception)
    }

    /**
     * Read chunks from input file until IEND Chunk is reached.
     */
    private void _readChunks()
    {
        byte[]                 lengthTypeCRC;
        byte[]                 chunkData;
        PNGChunk               pngChunk;
        int                    chunkLength;
        int                    chunkType;
        int                    chunkCRC;
        int                    chunkOffset;
        boolean                readChunks;
        InterfaceByteArrayIO   byteArrayIO;
        Vector                 chunks;
        Vector                 dataChunks;


        // The chunk walk stops only at IEND or on an exception; a file without IEND ends when a
        // read fails, which is logged below rather than thrown.
        pngChunk     = null;
        lengthTypeCRC = new byte[8];
        readChunks    = true;

        // PNG integers are big-endian and the image's reader is little-endian, so each integer
        // read below has its bytes reversed.
        byteArrayIO = m_PngImage.getByteArrayIOObject();
        chunks      = m_PngImage.getChunksVector();
        dataChunks  = m_PngImage.getDataChunksVector();

        try
        {
            // Read all the PNG file chunks until there are no more
            while(readChunks == true)
            {
                // Set up variables in case of a memory decoding and no
                // chunk data exists.
                chunkLength   = 0;
                chunkType     = 0;
                chunkData     = null;
                chunkCRC      = 0;

                // Read the length, type, and crc sections of the chunk
                switch(getDecoderType())
                {
                    case URI_DECODER:

                        // Read the length, type, and crc sections of the chunk
                        readFileBytes(8, lengthTypeCRC);

                        // Parse the length and chunk type values
                        chunkLength = Integer.reverseBytes(byteArrayIO.readInt(0, lengthTypeCRC));
                        chunkType = Integer.reverseBytes(byteArrayIO.readInt(4, lengthTypeCRC));

                        // Make sure the chunk fits within the file
                        _checkChunkLength(chunkLength,
                                new File(LocationUtility.getLocationCorrectedUriPath(getURI())).length());

                        // Read the chunk data
                        if (chunkLength > 0)
                        {
                            chunkData = new byte[chunkLength];
                            readFileBytes(chunkLength, chunkData);
                        } // if (chunkLength > 0)

                        // Read the chunk CRC
                        readFileBytes(4, lengthTypeCRC);

                        // Extract the read CRC value
                        chunkCRC = Integer.reverseBytes(byteArrayIO.readInt(0, lengthTypeCRC));

                        break;

                    case MEMORY_DECODER:

                        // Point to the memory buffer for the file contents
                        lengthTypeCRC = getMemoryBuffer();

                        // Parse the length and chunk type values
                        chunkLength = Integer.reverseBytes(byteArrayIO.readInt((int)m_CurrFileOffset, lengthTypeCRC));
                        chunkType   = Integer.reverseBytes(byteArrayIO.readInt((int)(m_CurrFileOffset + 4), lengthTypeCRC));

                        // Make sure the chunk fits within the memory buffer
                        _checkChunkLength(chunkLength, lengthTypeCRC.length);

                        // Read the chunk data
                        if (chunkLength > 0)
                        {
                            chunkOffset = (int)(m_CurrFileOffset + 8);
                            chunkData = new byte[chunkLength];
                            for(int currIndex = 0; currIndex < chunkLength; currIndex++)
                            {
                                chunkData[currIndex] = lengthTypeCRC[chunkOffset + currIndex];
                            } // for(int currIndex = 0; currIndex < chunkLength; currIndex++)
                        } // if (chunkLength > 0)

                        // Extract the read CRC value
                        chunkCRC = Integer.reverseBytes(byteArrayIO.readInt((int)(m_CurrFileOffset + 8 + chunkLength), lengthTypeCRC));

                        break;

                    case STREAM_DECODER:
                    case SEGMENTED_STREAM_DECODER:

                        // Read the length, type, and crc sections of the chunk
                        readStreamBytes(8, lengthTypeCRC);

                        // Parse the length and chunk type values
                        chunkLength = Integer.reverseBytes(byteArrayIO.readInt(0, lengthTypeCRC));
                        chunkType = Integer.reverseBytes(byteArrayIO.readInt(4, lengthTypeCRC));

                        // Read the chunk data
                        if (chunkLength < 0)
                        {
                            throw(new InvalidFileFormatException("_readChunks() - Invalid chunk length"));
                        }
                        if (chunkLength > 0)
                        {
                            chunkData = _readStreamChunkData(chunkLength);
                        } // if (chunkLength > 0)

                        // Read the chunk CRC
                        readStreamBytes(4, lengthTypeCRC);

                        // Extract the read CRC value
                        chunkCRC = Integer.reverseBytes(byteArrayIO.readInt(0, lengthTypeCRC));

                        break;
                }

                // Get new position in file.
                m_CurrFileOffset += (long)(8 + chunkLength + 4);

                // Process the chunk based on the type
                switch (chunkType)
                {
                    case PNGImageConstants.PNG_CHUNK_IHDR:    // IHDR
                        pngChunk = new IHDR(chunkLength, chunkType, chunkData, chunkCRC);

                        // Parse the chunk data
                        ((IHDR)pngChunk).parseData(byteArrayIO);

                        // Add the chunk to the vector
                        chunks.add(pngChunk);

                        // Save off the header chunk
                        m_PngImage.setHeaderChunk((IHDR)pngChunk);

                        // Set the image dimensions, pixel depth and channel setup
                        m_PngImage.setImageWidth(m_PngImage.getHeaderChunk().getWidth());
                        m_PngImage.setImageHeight(m_PngImage.getHeaderChunk().getHeight());
                        _setPixelDepth(m_PngImage.getHeaderChunk().getBitDepth());
                        _setPhotoInterp(m_PngImage.getHeaderChunk().getColorType());
                        break;

                    case PNGImageConstants.PNG_CHUNK_GAMA:    // gAMA
                        pngChunk = new gAMA(chunkLength, chunkType, chunkData, chunkCRC);

                        // Parse the chunk data
                        ((gAMA)pngChunk).parseData(byteArrayIO);

                        // Add the chunk to the vector
                        chunks.add(pngChunk);
                        break;

                    case PNGImageConstants.PNG_CHUNK_CHRM:    // cHRM
                        pngChunk = new cHRM(chunkLength, chunkType, chunkData, chunkCRC);

                        // Parse the chunk data
                        ((cHRM)pngChunk).parseData(byteArrayIO);

                        // Add the chunk to the vector
                        chunks.add(pngChunk);
                        break;

                    case PNGImageConstants.PNG_CHUNK_PLTE:    // PLTE
                        pngChunk = new PNGChunk(chunkLength, chunkType, chunkData, chunkCRC);

                        // Add the chunk to the vector
                        chunks.add(pngChunk);
                        break;

                    case PNGImageConstants.PNG_CHUNK_IDAT:    // IDAT
                        pngChunk = new IDAT(chunkLength, chunkType, chunkData, chunkCRC);

                        // Parse the chunk data
                        ((IDAT)pngChunk).parseData(byteArrayIO);

                        // Add the chunk to the vector
                        chunks.add(pngChunk);

                        // Add the image data to the list of data chunks
                        dataChunks.add(pngChunk);
                        break;

                    case PNGImageConstants.PNG_CHUNK_IEND:    // IEND
                        // Set the flag to signal end of file
                        readChunks = false;
                        break;

                    default:
                        pngChunk = new PNGChunk(chunkLength, chunkType, chunkData, chunkCRC);

                        // Add the chunk to the vector
                        chunks.add(pngChunk);
                        break;
                }
            }
        } // try
        catch (Exception exception)
        {
            // Chunk errors are logged, not thrown, so chunks read before the failure stay in the
            // vectors and metadata loading still returns true.
            Debug.warn(this, "_readChunks() - Exception processing file.", exception);
        } // catch (Exception exception)
    }

    /**
     * Verifies that a chunk of the given length, starting at the current
     * offset, fits within data of the given size.
     */
    private void _checkChunkLength(int chunkLength, long dataSize)
            throws InvalidFileFormatException
    {
        // Twelve bytes are reserved for the length, type and CRC fields around the data, measured
        // from the current chunk start.
        if ((chunkLength < 0) || (chunkLength > (dataSize - m_CurrFileOffset - 12)))
        {
            throw(new InvalidFileFormatException("_readChunks() - Chunk length exceeds available data"));
        }
    }

    /**
     * Reads chunk data from the stream in blocks, growing the result only
     * as data is read.
     */
    private byte[] _readStreamChunkData(int chunkLength) throws Exception
    {
        // The block is capped at 8192 bytes; a 20000-byte chunk is read as 8192 + 8192 + 3616.
        int                    blockSize = Math.min(chunkLength, 8192);
        byte[]                 block = new byte[blockSize];
        ByteArrayOutputStream  data = new ByteArrayOutputStream(blockSize);
        int                    remaining = chunkLength;

        while (remaining > 0)
        {
            int count = Math.min(remaining, blockSize);
            readStreamBytes(count, block);
            data.write(block, 0, count);
            remaining -= count;
        }

        return(data.toByteArray());
    }

    /**
     * Determine if the PNG file's characteristics match what this codec can
     * handle.
     */
    private void _determineCompatability()
            throws UnsupportedFileFormatException
    {
    }

    /**
     * Sets the pixel depth.
     */
    private void _setPixelDepth(int bitDepth)
    {
        // PNG pixel depth can be 8 or 16 bit
        if (bitDepth == 8)
        {
            m_PngImage.setDestinationDataType(DataProcessor.DATATYPE_UBYTE);
        }
        else if (bitDepth == 16)
        {
            m_PngImage.setDestinationDataType(DataProcessor.DATATYPE_USHORT);
        }
    }

    /**
     * Sets the channel color interpretations based on the color type.
     */
    private void _setPhotoInterp(int colorType)
    {
        int                numChannels;


        // Set the number of channels
        numChannels = 1;
        if ((colorType & PNGImageConstants.IHDR_COLOR_TYPE_COLOR) > 0)
        {
            // Color (bit 1 set)
            numChannels = 3;
        }

        m_PngImage.setNumChannels(numChannels);
        m_PngImage.setSamplesPerPixel(numChannels);

        for(int currChannel = 0; currChannel < numChannels; currChannel++)
        {
            // Enable this channel
            m_PngImage.setChannelEnabled(currChannel, true);
        }

        // Set up channel values according to above information to render image.
        if (numChannels == 1)
        {
            // Values for greyscale PNG files.
            m_PngImage.setDefaultChannelColor(0, java.awt.Color.white);
            m_PngImage.setAssignedChannelColor(0, java.awt.Color.white);
            m_PngImage.setChannelLabel(0, "B/W");

            // Set the file intensity max and min values
            short bitDepth = m_PngImage.getHeaderChunk().getBitDepth();
            if (bitDepth == 8)
            {
                m_PngImage.setFileChannelMinValue(0, 0.0F);
                m_PngImage.setFileChannelMaxValue(0, 255.0F);
            }
            else if (bitDepth == 16)
            {
                m_PngImage.setFileChannelMinValue(0, 0.0F);
                // For 16-bit samples the maximum is set to 16384, not 65535.
                m_PngImage.setFileChannelMaxValue(0, 16384.0F);
            }
        }
        else if (numChannels == 3)
        {
            m_PngImage.setDefaultChannelColor(0, java.awt.Color.red);
            m_PngImage.setAssignedChannelColor(0, java.awt.Color.red);
            m_PngImage.setChannelLabel(0, "R");

            m_PngImage.setDefaultChannelColor(1, java.awt.Color.green);
            m_PngImage.setAssignedChannelColor(1, java.awt.Color.green);
            m_PngImage.setChannelLabel(1, "G");

            m_PngImage.setDefaultChannelColor(2, java.awt.Color.blue);
            m_PngImage.setAssignedChannelColor(2, java.awt.Color.blue);
            m_PngImage.setChannelLabel(2, "B");

            // Set the file intensity max and min values
            short bitDepth = m_PngImage.getHeaderChunk().getBitDepth();
            if (bitDepth == 8)
            {
                m_PngImage.setFileChannelMinValue(0, 0.0F);
                m_PngImage.setFileChannelMaxValue(0, 255.0F);

                m_PngImage.setFileChannelMinValue(1, 0.0F);
                m_PngImage.setFileChannelMaxValue(1, 255.0F);

                m_PngImage.setFileChannelMinValue(2, 0.0F);
                m_PngImage.setFileChannelMaxValue(2, 255.0F);
            }
            else if (bitDepth == 16)
            {
                m_PngImage.setFileChannelMinValue(0, 0.0F);
                m_PngImage.setFileChannelMaxValue(0, 16384.0F);

                m_PngImage.setFileChannelMinValue(1, 0.0F);
                m_PngImage.setFileChannelMaxValue(1, 16384.0F);

                m_PngImage.setFileChannelMinValue(2, 0.0F);
                m_PngImage.setFileChannelMaxValue(2, 16384.0F);
            }
        }
    }

    /**
     * Reads pixel values, starting at startY and going to endY, for the
     * plane, band, and channel specified, storing them into
     * 'pixelStrip' as a 1D array and returning 'true'.
     */
    @Override
    public boolean readPixelData(int plane, int band, int channel, int startY, int endY, byte[] pixelStrip)
            throws InvalidRequestForDecoderTypeException, IOException,
            UnsupportedDecoderTypeException
    {
        boolean             result;

        result = true;

        // The row stride uses the IHDR sample size and channel count, so with 100 pixels, 1 byte
        // per sample and 3 channels each row spans 300 bytes.
        int numBytes = m_PngImage.getHeaderChunk().getSampleSize();
        int lineWidth = m_PngImage.getHeaderChunk().getWidth();

        // Note: PNG data values are read left to right, top to bottom.
        // The decoded data is held in a byte[] buffer, from which the
        // requested strip is copied.
        int bytesInARow = lineWidth * numBytes * m_PngImage.getNumChannels();

        // When pixel decoding failed this buffer is null and the method returns true with
        // pixelStrip untouched.
        if (m_BytePixelData != null)
        {
            // Eliminate one level of indirection for array access
            byte[] byteData = m_BytePixelData;
            int pixelRowOffset = 0;
            int pixelOffset0 = 0;

            // Grey data is copied a byte per pixel, so for 16-bit samples only the first byte of
            // each row's pixels is taken.
            if (m_PngImage.getNumChannels() == 1)
            {
                for(int rowDec = startY; rowDec <= endY; rowDec++)
                {
                    pixelRowOffset = rowDec * bytesInARow;

                    for (int colDec = 0; colDec < lineWidth; colDec++)
                    {
                        pixelStrip[pixelOffset0++] = byteData[pixelRowOffset++];
                    } // for (int colDec = 0; colDec < lineWidth; colDec++)
                } // for(int rowDec = startY; rowDec <= endY; rowDec++)
            } // if (m_PngImage.getNumChannels() == 1)
            else if (m_PngImage.getNumChannels() == 3)
            {
                switch(channel)
                {
                    // Samples are interleaved R,G,B, so each channel starts at its own index and
                    // steps by 3.
                    case 0:
                    {
                        for(int rowDec = startY; rowDec <= endY; rowDec++)
                        {
                            pixelRowOffset = rowDec * bytesInARow;

                            for (int colDec = 0; colDec < lineWidth; colDec++)
                            {
                                pixelStrip[pixelOffset0++] = byteData[pixelRowOffset];
                                pixelRowOffset += 3;
                            } // for (int colDec = 0; colDec < lineWidth; colDec++)
                        } // for(int rowDec = startY; rowDec <= endY; rowDec++)
                        break;
                    }
                    case 1:

                        for(int rowDec = startY; rowDec <= endY; rowDec++)
                        {
                            pixelRowOffset = (rowDec * bytesInARow) + 1;

                            for (int colDec = 0; colDec < lineWidth; colDec++)
                            {
                                pixelStrip[pixelOffset0++] = byteData[pixelRowOffset];
                                pixelRowOffset += 3;
                            } // for (int colDec = 0; colDec < lineWidth; colDec++)
                        } // for(int rowDec = startY; rowDec <= endY; rowDec++)
                        break;
                    case 2:

                        for(int rowDec = startY; rowDec <= endY; rowDec++)
                        {
                            pixelRowOffset = (rowDec * bytesInARow) + 2;

                            for (int colDec = 0; colDec < lineWidth; colDec++)
                            {
                                pixelStrip[pixelOffset0++] = byteData[pixelRowOffset];
                                pixelRowOffset += 3;
                            } // for (int colDec = 0; colDec < lineWidth; colDec++)
                        } // for(int rowDec = startY; rowDec <= endY; rowDec++)
                } // switch(channel)
            } // else if (m_PngImage.getNumChannels() == 3)
        } // if (m_BytePixelData != null)

        return(result);    // Report status
    }
}
