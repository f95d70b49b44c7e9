/*
 * Decodes Photoshop image files into a PhotoshopImage model from one of four sources: a URI, a
 * memory buffer, an InputStream or a segmented stream. Each readMetaData entry point names the
 * image and calls _readHeader, which walks the file's sections in order: header, color mode data,
 * image resources, layer and mask data, then the image data header. m_CurrFileOffset carries the
 * byte position from one section reader to the next. Sequential readers must run in exactly this
 * order, while the memory branch indexes the shared buffer by that offset. readPixelData later
 * serves line strips, either copied raw or unpacked with PackBits using the per-line RLE tables
 * stored during the header pass.
 */
package com.api.image.formats.codecs;

import com.api.framework.location.LocationUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.framework.util.PackBitsDecoder;
import com.api.image.FiveDImageConstants;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.PhotoshopImage;
import com.api.image.formats.PhotoshopImageConstants;
import com.api.image.formats.photoshop.ImageResourceBlock;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Decoder bound to a single PhotoshopImage: the header pass writes every parsed value into that
 * image, and pixel reads take their geometry, offsets and RLE tables back from it.
 */
public class PhotoshopDecoder extends ImageDecoder {

    /**
     * Display colors for RGB channels, indexed by channel number: 0 red, 1 green, 2 blue.
     */
    private static final Color[] IMAGE_CHANNEL_COLORS = {Color.red, Color.green, Color.blue};

    /**
     * Receives all parsed header values, and also supplies the byte reader (getByteArrayIOObject)
     * used to decode every multi-byte field.
     */
    private final PhotoshopImage m_PhotoshopImage;
    /**
     * One PackBits decoder, reused for every compressed line that readPixelData unpacks.
     */
    private final PackBitsDecoder m_RLEDecoder;
    /**
     * Byte position within the file, reset to 0 by _readHeader and advanced by each section reader
     * by the bytes it consumed. Memory reads index the buffer with it, and its value after the
     * compression field becomes the pixel data offset and the base of the RLE line offsets.
     */
    private long m_CurrFileOffset;

    /**
     * The five constructors differ only in the source handed to the base class; each one creates
     * its own PackBits decoder. The branch taken in every source switch below comes from
     * getDecoderType().
     */
    public PhotoshopDecoder(PhotoshopImage photoshopImage, URI inUri) {
        super(inUri);
        m_PhotoshopImage = photoshopImage;
        m_RLEDecoder = new PackBitsDecoder();
    }

    public PhotoshopDecoder(PhotoshopImage photoshopImage, String inFileLocator) {
        super(inFileLocator);
        m_PhotoshopImage = photoshopImage;
        m_RLEDecoder = new PackBitsDecoder();
    }

    public PhotoshopDecoder(PhotoshopImage photoshopImage, byte[] inMemoryBuffer) {
        super(inMemoryBuffer);
        m_PhotoshopImage = photoshopImage;
        m_RLEDecoder = new PackBitsDecoder();
    }

    public PhotoshopDecoder(PhotoshopImage photoshopImage, InputStream inInputStream) {
        super(inInputStream);
        m_PhotoshopImage = photoshopImage;
        m_RLEDecoder = new PackBitsDecoder();
    }

    public PhotoshopDecoder(PhotoshopImage photoshopImage, SegmentedStream inputStream) {
        super(inputStream);
        m_PhotoshopImage = photoshopImage;
        m_RLEDecoder = new PackBitsDecoder();
    }

    /**
     * Releases the reader through deleteFileReader.
     */
    @Override
    public void closeDecoder() {
        deleteFileReader();
    }

    /**
     * URI entry point. It always returns true when it returns at all, because any parsing failure
     * surfaces as one of the declared exceptions.
     */
    @Override
    public boolean readMetaData(URI requestUri) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException {
        boolean res = true;

        // Must come before _readHeader, since the URI branches of the section readers pull bytes
        // from this reader in sequence.
        openFileForRandomReadAccess(requestUri, m_PhotoshopImage);
        String uriPath = LocationUtility.getLocationCorrectedUriPath(requestUri);
        m_PhotoshopImage.setDisplayedImagePath(uriPath);
        m_PhotoshopImage.setFullFilename(uriPath);
        m_PhotoshopImage.setReferenceName(uriPath);
        _readHeader();

        return res;
    }

    /**
     * Memory entry point; the header pass reads its bytes through getMemoryBuffer().
     */
    @Override
    public boolean readMetaData(byte[] memoryBuffer) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException {
        boolean res = true;

        String path = "Memory:PhotoshopImage";
        m_PhotoshopImage.setDisplayedImagePath(path);
        m_PhotoshopImage.setFullFilename(path);
        // Appending the current time in milliseconds gives each in-memory image a reference name
        // distinct from earlier ones, while the displayed path stays the fixed label.
        m_PhotoshopImage.setReferenceName(path + ":" + System.currentTimeMillis());
        _readHeader();

        return res;
    }

    /**
     * InputStream entry point. Unlike the URI and memory paths, it calls readStreamPixelData right
     * after the header pass, and readPixelData's stream branch later reads from
     * getStreamPixelBuffer().
     */
    @Override
    public boolean readMetaData(InputStream inputStream) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException {
        boolean res = true;

        String path = "InputStream:PhotoshopImage";
        m_PhotoshopImage.setDisplayedImagePath(path);
        m_PhotoshopImage.setFullFilename(path);
        m_PhotoshopImage.setReferenceName(path);
        _readHeader();
        readStreamPixelData(m_PhotoshopImage);

        return res;
    }

    /**
     * Segmented stream entry point. The input reader comes from the stream's own reader via
     * readMetaData on the stream URI. A null URI throws ErrorProcessingFileException before any
     * header bytes are parsed.
     */
    @Override
    public boolean readMetaData(SegmentedStream inputStream) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException {
        boolean res = true;

        setInputStreamReader(inputStream.getReader().readMetaData(inputStream.getUri()));
        URI uri = inputStream.getUri();
        if (uri != null) {
            String uriPath = uri.getPath();
            m_PhotoshopImage.setDisplayedImagePath(uriPath);
            m_PhotoshopImage.setFullFilename(uriPath);
            // The reference name uses the full URI string, while the displayed path and filename
            // use only its path component.
            m_PhotoshopImage.setReferenceName(uri.toString());
            _readHeader();
            readStreamPixelData(m_PhotoshopImage);
        } else {
            throw new ErrorProcessingFileException("readMetaData() - URI cannot be null");
        }

        return res;
    }

    /**
     * Each section reader returns true, so the nested checks never stop early; a failure ends the
     * pass with an exception instead. Channel labels, colors and ranges are set only after the
     * image data header has been read, and they replace the labels _setChannels set earlier (for
     * example "1" becomes "Gray").
     */
    private void _readHeader() throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException {
        // Reset so that every parse, including a repeated one, counts bytes from the start of the
        // file.
        m_CurrFileOffset = 0;

        _readPSDHeader();
        if (_readColorModeData()) {
            if (_readImageResourcesData()) {
                if (_readLayerAndMaskData()) {
                    _readImageData();

                    //-- Setup the channels info in the image. RGB
                    if (m_PhotoshopImage.getMode() == PhotoshopImageConstants.PS_COLORMODE_RGB) {
                        //-- Image has RGB channels
                        m_PhotoshopImage.setChannelLabel(0, "R");
                        m_PhotoshopImage.setChannelLabel(1, "G");
                        m_PhotoshopImage.setChannelLabel(2, "B");
                        m_PhotoshopImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB);
                        // Channels 0 to 2 get red, green and blue, with a file value range of 0 to
                        // 255 each, and all three are enabled.
                        for (int i = 0; i < 3; ++i) {
                            m_PhotoshopImage.setDefaultChannelColor(i, IMAGE_CHANNEL_COLORS[i]);
                            m_PhotoshopImage.setAssignedChannelColor(i, IMAGE_CHANNEL_COLORS[i]);

                            m_PhotoshopImage.setFileChannelMinValue(i, 0);
                            m_PhotoshopImage.setFileChannelMaxValue(i, 255);

                            m_PhotoshopImage.setChannelEnabled(i, true);
                        }
                    }  //-- Setup the channels info in the image. Monochrome
                    else if (m_PhotoshopImage.getMode() == PhotoshopImageConstants.PS_COLORMODE_GRAYSCALE) {
                        //-- Image has a single gray channel
                        m_PhotoshopImage.setChannelLabel(0, "Gray");
                        m_PhotoshopImage.setDefaultChannelColor(0, Color.white);
                        m_PhotoshopImage.setAssignedChannelColor(0, Color.white);
                        m_PhotoshopImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);

                        m_PhotoshopImage.setFileChannelMinValue(0, 0);
                        m_PhotoshopImage.setFileChannelMaxValue(0, 255);

                        m_PhotoshopImage.setChannelEnabled(0, true);
                    }
                }
            }
        }
    }

    /**
     * Reads the fixed-size header and fills the image's dimensions, depth and mode. The URI and
     * stream branches read exactly PS_HEADER_SIZE bytes into a fresh array. The memory branch uses
     * the whole buffer, which works because the header sits at byte 0 and all header offsets are
     * absolute.
     */
    private void _readPSDHeader() throws ErrorProcessingFileException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, UnsupportedFileFormatException {
        final int HEADER_BYTE_SIZE = PhotoshopImageConstants.PS_HEADER_SIZE;
        byte[] headerBuffer = null;
        switch (getDecoderType()) {
            case URI_DECODER: {
                headerBuffer = new byte[HEADER_BYTE_SIZE];
                readFileBytes(HEADER_BYTE_SIZE, headerBuffer);
                break;
            }
            case MEMORY_DECODER: {
                headerBuffer = getMemoryBuffer();
                break;
            }
            case STREAM_DECODER:
            case SEGMENTED_STREAM_DECODER: {
                headerBuffer = new byte[HEADER_BYTE_SIZE];
                readStreamBytes(HEADER_BYTE_SIZE, headerBuffer);
                break;
            }
        }

        // Set to the header size whatever the source, so the following section readers start right
        // after the header.
        m_CurrFileOffset = HEADER_BYTE_SIZE;  // After reading header
        InterfaceByteArrayIO byteArrayIO = m_PhotoshopImage.getByteArrayIOObject();
        String fileTypeStr = InterfaceByteArrayIO.readString(PhotoshopImageConstants.PS_HDR_SIGNATURE_OFFSET, headerBuffer, 4);
        // The four characters read at the signature offset must equal PS_HDR_SIGNATURE_VALUE
        // exactly; otherwise the else branch throws InvalidFileFormatException.
        boolean signatureOK = PhotoshopImageConstants.PS_HDR_SIGNATURE_VALUE.compareTo(fileTypeStr) == 0;
        if (signatureOK) {

            // Any version other than PS_HDR_VERSION_VALUE ends in InvalidFileFormatException.
            short version = byteArrayIO.readShort(PhotoshopImageConstants.PS_HDR_VERSION_OFFSET, headerBuffer);
            if (version != PhotoshopImageConstants.PS_HDR_VERSION_VALUE) {
                byteArrayIO = m_PhotoshopImage.getByteArrayIOObject();
                version = byteArrayIO.readShort(PhotoshopImageConstants.PS_HDR_VERSION_OFFSET, headerBuffer);
                if (version != PhotoshopImageConstants.PS_HDR_VERSION_VALUE) {
                    throw new InvalidFileFormatException("Not a valid Photoshop File");
                }
            }
            // The header's channel count is stored as the layered channel count. The working
            // channel count comes from the mode in _updateChannelsFromMode: an RGB file whose
            // header says 4 channels gets 4 layered channels but 3 working channels.
            m_PhotoshopImage.setNumLayeredChannels(byteArrayIO.readShort(PhotoshopImageConstants.PS_HDR_CHANNELS_OFFSET, headerBuffer));
            m_PhotoshopImage.setImageHeight(byteArrayIO.readInt(PhotoshopImageConstants.PS_HDR_ROWS_OFFSET, headerBuffer));
            m_PhotoshopImage.setImageWidth(byteArrayIO.readInt(PhotoshopImageConstants.PS_HDR_COLUMNS_OFFSET, headerBuffer));
            m_PhotoshopImage.setPixelDepth(byteArrayIO.readShort(PhotoshopImageConstants.PS_HDR_DEPTH_OFFSET, headerBuffer));
            m_PhotoshopImage.setMode(byteArrayIO.readShort(PhotoshopImageConstants.PS_HDR_MODE_OFFSET, headerBuffer));
            _updateChannelsFromMode();

            // Only grayscale (1) and RGB (3) images with 8 or 16 bit depth are supported
            boolean supportedFileFormat = false;
            // Only grayscale or RGB, at depth 8 or 16, passes. An RGB file at depth 16 is
            // accepted; a grayscale file at depth 1, or a file in any other mode, throws
            // UnsupportedFileFormatException.
            if (((m_PhotoshopImage.getMode() == PhotoshopImageConstants.PS_COLORMODE_GRAYSCALE) ||
                    (m_PhotoshopImage.getMode() == PhotoshopImageConstants.PS_COLORMODE_RGB)) && ((m_PhotoshopImage.getDepth() == 8) || (m_PhotoshopImage.getDepth() == 16))) {
                supportedFileFormat = true;
                m_PhotoshopImage.setCurrentZSection(0);
            }

            if (!supportedFileFormat) {
                throw new UnsupportedFileFormatException();
            }
        } else {
            throw new InvalidFileFormatException("Not a valid Photoshop File");
        }
    }

    /**
     * Sets the working channel count from the mode. Any other mode leaves the channel settings
     * untouched, and _readPSDHeader then rejects that mode.
     */
    private void _updateChannelsFromMode() {
        switch (m_PhotoshopImage.getMode()) {
            case PhotoshopImageConstants.PS_COLORMODE_GRAYSCALE: {
                // Grayscale
                _setChannels(1);
                break;
            }
            case PhotoshopImageConstants.PS_COLORMODE_RGB: {
                // RGB
                _setChannels(3);
                break;
            }
        }
    }

    /**
     * Sets both the channel count and samples per pixel to numChannels, enables each channel, and
     * gives default labels and colors for the 1-channel and 3-channel cases. Other counts get only
     * the count and the enabled flags.
     */
    private void _setChannels(int numChannels) {
        m_PhotoshopImage.setNumChannels(numChannels);
        m_PhotoshopImage.setSamplesPerPixel(numChannels);
        for (int channel = 0; channel < numChannels; channel++) {
            m_PhotoshopImage.setChannelEnabled(channel, true);
        }
        if (numChannels == 1) {
            m_PhotoshopImage.setDefaultChannelColor(0, Color.white);
            m_PhotoshopImage.setAssignedChannelColor(0, Color.white);
            m_PhotoshopImage.setChannelLabel(0, "1");
        } else if (numChannels == 3) {
            m_PhotoshopImage.setDefaultChannelColor(0, Color.red);
            m_PhotoshopImage.setAssignedChannelColor(0, Color.red);
            m_PhotoshopImage.setChannelLabel(0, "R");

            m_PhotoshopImage.setDefaultChannelColor(1, Color.green);
            m_PhotoshopImage.setAssignedChannelColor(1, Color.green);
            m_PhotoshopImage.setChannelLabel(1, "G");

            m_PhotoshopImage.setDefaultChannelColor(2, Color.blue);
            m_PhotoshopImage.setAssignedChannelColor(2, Color.blue);
            m_PhotoshopImage.setChannelLabel(2, "B");
        }
    }

    /**
     * Reads the 4-byte color mode data length and moves past that section. The URI and stream
     * branches read the length from a 4-byte array and read the section body into a throwaway
     * array, which advances the sequential reader. The memory branch reads the length at the fixed
     * PS_COLOR_MODE_OFFSET and has no branch in the skipping switch, so only m_CurrFileOffset
     * moves past the body.
     */
    private boolean _readColorModeData() throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException {
        int colorModeDataLength = 0;
        byte[] buffer = null;
        InterfaceByteArrayIO byteArrayIO = m_PhotoshopImage.getByteArrayIOObject();
        switch (getDecoderType()) {
            case URI_DECODER: {
                buffer = new byte[4];
                readFileBytes(4, buffer);
                colorModeDataLength = byteArrayIO.readInt(0, buffer);
                break;
            }
            case MEMORY_DECODER: {
                buffer = getMemoryBuffer();
                colorModeDataLength = byteArrayIO.readInt(PhotoshopImageConstants.PS_COLOR_MODE_OFFSET, buffer);
                break;
            }
            case STREAM_DECODER:
            case SEGMENTED_STREAM_DECODER: {
                buffer = new byte[4];
                readStreamBytes(4, buffer);
                colorModeDataLength = byteArrayIO.readInt(0, buffer);
                break;
            }
        }

        // Counts the 4-byte length field itself.
        m_CurrFileOffset += 4;
        // A length of zero or less skips nothing, but it is still stored below as the section
        // size.
        if (colorModeDataLength > 0) {
            // Color mode data is skipped
            switch (getDecoderType()) {
                case URI_DECODER: {
                    buffer = new byte[colorModeDataLength];
                    readFileBytes(colorModeDataLength, buffer);
                    break;
                }
                case STREAM_DECODER:
                case SEGMENTED_STREAM_DECODER: {
                    buffer = new byte[colorModeDataLength];
                    readStreamBytes(colorModeDataLength, buffer);
                    break;
                }
            }

            m_CurrFileOffset += colorModeDataLength;
        }

        m_PhotoshopImage.setColorModeDataSize(colorModeDataLength);

        return true;
    }

    /**
     * Reads the image resources section and splits it into ImageResourceBlocks stored on the
     * image. For memory input, the length field is read at m_CurrFileOffset. For example, after a
     * header of size H and a color mode section of length L, that is H + 4 + L.
     */
    private boolean _readImageResourcesData() throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException {
        int resourcesDataLength = 0;
        int numResourceBlocks = 0;
        byte[] buffer = null;
        InterfaceByteArrayIO byteArrayIO = m_PhotoshopImage.getByteArrayIOObject();
        switch (getDecoderType()) {
            case URI_DECODER: {
                buffer = new byte[4];
                readFileBytes(4, buffer);
                resourcesDataLength = byteArrayIO.readInt(0, buffer);
                break;
            }
            case MEMORY_DECODER: {
                buffer = getMemoryBuffer();
                resourcesDataLength = byteArrayIO.readInt((int) m_CurrFileOffset, buffer);
                break;
            }
            case STREAM_DECODER:
            case SEGMENTED_STREAM_DECODER: {
                buffer = new byte[4];
                readStreamBytes(4, buffer);
                resourcesDataLength = byteArrayIO.readInt(0, buffer);
                break;
            }
        }

        m_CurrFileOffset += 4;
        // The whole section is buffered, because block parsing works on offsets relative to this
        // buffer. The memory branch copies from m_CurrFileOffset, which already points past the
        // length field.
        if (resourcesDataLength > 0) {
            buffer = new byte[resourcesDataLength];
            switch (getDecoderType()) {
                case URI_DECODER: {
                    readFileBytes(resourcesDataLength, buffer);
                    break;
                }
                case MEMORY_DECODER: {
                    readMemoryBytes((int) m_CurrFileOffset, resourcesDataLength, buffer);
                    break;
                }
                case STREAM_DECODER:
                case SEGMENTED_STREAM_DECODER: {
                    readStreamBytes(resourcesDataLength, buffer);
                    break;
                }
            }

            m_CurrFileOffset += resourcesDataLength;

            // Parsing starts at 0 within the section. Each block's read returns the offset of the
            // next block, or -1, which ends the loop. The loop also ends once the offset reaches
            // the section length.
            int offset = 0;
            while (offset < resourcesDataLength) {
                ImageResourceBlock irb = ImageResourceBlock.createIRB(byteArrayIO, buffer, offset);
                offset = irb.read(byteArrayIO, buffer, offset);
                // The block is stored before the -1 check, so numResourceBlocks counts only the
                // blocks whose read returned a next offset.
                m_PhotoshopImage.addImageResourceBlock(irb);

                if (offset == -1) {
                    break;
                }
                numResourceBlocks++;
            }
        }

        m_PhotoshopImage.setImageResourcesDataSize(resourcesDataLength);
        m_PhotoshopImage.setNumImageResourceBlocks(numResourceBlocks);

        return true;
    }

    /**
     * Reads the layer and mask section length and moves past the section using the same pattern as
     * _readColorModeData. URI and stream bodies are read and discarded, while memory input
     * advances only m_CurrFileOffset. The section size is recorded on the image.
     */
    private boolean _readLayerAndMaskData() throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException {
        int layerAndMaskDataLength = 0;
        byte[] buffer = null;
        InterfaceByteArrayIO byteArrayIO = m_PhotoshopImage.getByteArrayIOObject();
        switch (getDecoderType()) {
            case URI_DECODER: {
                buffer = new byte[4];
                readFileBytes(4, buffer);
                layerAndMaskDataLength = byteArrayIO.readInt(0, buffer);
                break;
            }
            case MEMORY_DECODER: {
                buffer = getMemoryBuffer();
                layerAndMaskDataLength = byteArrayIO.readInt((int) m_CurrFileOffset, buffer);
                break;
            }
            case STREAM_DECODER:
            case SEGMENTED_STREAM_DECODER: {
                buffer = new byte[4];
                readStreamBytes(4, buffer);
                layerAndMaskDataLength = byteArrayIO.readInt(0, buffer);
                break;
            }
        }

        m_CurrFileOffset += 4;
        if (layerAndMaskDataLength > 0) {
            // Layer and mask data is skipped
            switch (getDecoderType()) {
                case URI_DECODER: {
                    buffer = new byte[layerAndMaskDataLength];
                    readFileBytes(layerAndMaskDataLength, buffer);
                    break;
                }
                case STREAM_DECODER:
                case SEGMENTED_STREAM_DECODER: {
                    buffer = new byte[layerAndMaskDataLength];
                    readStreamBytes(layerAndMaskDataLength, buffer);
                    break;
                }
            }

            m_CurrFileOffset += layerAndMaskDataLength;
        }

        m_PhotoshopImage.setLayerAndMaskDataSize(layerAndMaskDataLength);

        return true;
    }

    /**
     * Reads the 2-byte compression code that starts the image data section, records where the
     * pixel data begins and its uncompressed size, and for RLE builds per-line size and offset
     * tables. The offset after the code becomes the pixel data offset. The size is width × height
     * × channels × destination byte size: a 100 × 50 RGB image with 1-byte samples gives 100 × 50
     * × 3 × 1 = 15000.
     */
    private void _readImageData() throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedFileFormatException {
        byte[] buffer = null;
        short compressionMode = 0;
        short size = 0;
        int totalLines = 0;
        int[] lineSizeArray = null;
        int[] lineOffsetArray = null;
        InterfaceByteArrayIO byteArrayIO = m_PhotoshopImage.getByteArrayIOObject();
        switch (getDecoderType()) {
            case URI_DECODER: {
                buffer = new byte[2];
                readFileBytes(2, buffer);
                compressionMode = byteArrayIO.readShort(0, buffer);
                break;
            }
            case MEMORY_DECODER: {
                buffer = getMemoryBuffer();
                compressionMode = byteArrayIO.readShort((int) m_CurrFileOffset, buffer);
                break;
            }
            case STREAM_DECODER:
            case SEGMENTED_STREAM_DECODER: {
                buffer = new byte[2];
                readStreamBytes(2, buffer);
                compressionMode = byteArrayIO.readShort(0, buffer);
                break;
            }
        }

        m_CurrFileOffset += 2;
        m_PhotoshopImage.setCompression(compressionMode);

        // Image data offset
        m_PhotoshopImage.setPixelDataOffset(m_CurrFileOffset);

        // Image data size
        long imageDataSize = m_PhotoshopImage.getImageWidth() * m_PhotoshopImage.getImageHeight() *
                m_PhotoshopImage.getNumChannels() * m_PhotoshopImage.getDestinationDataTypeByteSize();
        m_PhotoshopImage.setPixelDataSize(imageDataSize);

        // RLE compressed: read the table of compressed line sizes
        if (compressionMode == PhotoshopImageConstants.PS_COMPRESSION_RLE) {
            // RLE data begins with one 2-byte compressed length for each row of each channel, so
            // the table has height × channels entries. At height 50 with 3 channels, that is 150
            // entries taking 300 bytes.
            buffer = new byte[2];
            totalLines = m_PhotoshopImage.getImageHeight() * m_PhotoshopImage.getNumChannels();
            int totalBytesForTable = totalLines * 2;

            lineSizeArray = new int[totalLines];
            lineOffsetArray = new int[totalLines];
            int currOffset = 0;

            switch (getDecoderType()) {
                case URI_DECODER: {
                    currOffset = (int) (m_CurrFileOffset + totalBytesForTable);
                    break;
                }
                case MEMORY_DECODER: {
                    currOffset = (int) (m_CurrFileOffset + totalBytesForTable);
                    break;
                }
                case STREAM_DECODER:
                case SEGMENTED_STREAM_DECODER: {
                    // For streams, offsets count from 0, the start of the compressed line data;
                    // readPixelData indexes the stream pixel buffer with them.
                    currOffset = 0;
                    break;
                }
            }

            for (int i = 0; i < totalLines; ++i) {
                lineOffsetArray[i] = currOffset;
                switch (getDecoderType()) {
                    case URI_DECODER: {
                        readFileBytes(2, buffer);
                        size = byteArrayIO.readShort(0, buffer);
                        break;
                    }
                    case MEMORY_DECODER: {
                        buffer = getMemoryBuffer();
                        // Memory input reads each entry at the running m_CurrFileOffset, which
                        // moves 2 bytes per entry below. The other branches read the next 2 bytes
                        // from their sequential reader.
                        size = byteArrayIO.readShort((int) m_CurrFileOffset, buffer);
                        break;
                    }
                    case STREAM_DECODER:
                    case SEGMENTED_STREAM_DECODER: {
                        readStreamBytes(2, buffer);
                        size = byteArrayIO.readShort(0, buffer);
                        break;
                    }
                }

                m_CurrFileOffset += 2;
                lineSizeArray[i] = size;
                currOffset += size;
            }

            // Save line offset and length info
            m_PhotoshopImage.setRLELineSizeArray(lineSizeArray);
            // These tables stay on the image and are read back by readPixelData's RLE branch,
            // indexed by plane × height + row.
            m_PhotoshopImage.setRLELineOffsetArray(lineOffsetArray);
        }

        // Only raw (0) and RLE (1) compression are supported
        if (!((compressionMode == PhotoshopImageConstants.PS_COMPRESSION_NONE) | (compressionMode == PhotoshopImageConstants.PS_COMPRESSION_RLE))) {
            // Codes other than raw and RLE throw only here, after the compression code, pixel
            // offset and size have already been stored on the image.
            throw new UnsupportedFileFormatException();
        }
    }

    /**
     * Fills dataBuffer with rows startLine through endLine, inclusive, of plane frameIndex. Raw
     * data is copied directly, and RLE data is unpacked one line at a time. It returns true once
     * the copy finishes. A mode or compression outside grayscale/RGB and raw/RLE returns false
     * without reading anything. Exceptions in the URI raw path and in the whole RLE path are
     * logged, and the method then returns false.
     */
    @Override
    public boolean readPixelData(int frameIndex, int timeIndex, int zIndex, int startLine, int endLine, byte[] dataBuffer)
            throws InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException {
        boolean res = false;
        final int NO_DECOMPRESSION_REQUIRED = PhotoshopImageConstants.PS_COMPRESSION_NONE;

        // Modes: 3 = RGB, 1 = grayscale
        if ((((m_PhotoshopImage.getMode() == PhotoshopImageConstants.PS_COLORMODE_RGB) ||
                (m_PhotoshopImage.getMode() == PhotoshopImageConstants.PS_COLORMODE_GRAYSCALE)) && (m_PhotoshopImage.getCompression() == NO_DECOMPRESSION_REQUIRED))) {
            // Raw planes lie one after another from the pixel data offset. With a frame size of
            // 5000 bytes, frameIndex 2 starts 10000 bytes past the pixel data offset.
            int frameSizeInBytes = m_PhotoshopImage.getXYFrameSizeBytes();
            long frameOffsetInBytes = m_PhotoshopImage.getPixelDataOffset();
            long frameNumberOffset = frameIndex * frameSizeInBytes;

            frameOffsetInBytes += frameNumberOffset;

            // The strip covers endLine - startLine + 1 lines. Rows 10 to 19, for example, are 10
            // lines.
            int stripSizeInBytes = m_PhotoshopImage.getXYStripSizeInBytes((endLine - startLine) + 1);

            switch (getDecoderType()) {
                case URI_DECODER: {
                    try {
                        // The absolute start of the strip comes from the image, given the plane's
                        // offset and the first row.
                        long lineStripOffsetInBytes = m_PhotoshopImage.getLineOffsetInFrame(frameOffsetInBytes, startLine);
                        readFileBytes(lineStripOffsetInBytes, stripSizeInBytes, dataBuffer);
                        res = true;
                    } catch (Exception e) {
                        Debug.warn(this, "readPixelData() - Exception reading data", e);
                    }
                    break;
                }
                case MEMORY_DECODER: {
                    long lineStripOffsetInBytes = m_PhotoshopImage.getLineOffsetInFrame(frameOffsetInBytes, startLine);
                    byte[] memoryBuffer = getMemoryBuffer();
                    // The copy is byte by byte within the memory buffer. This branch has no try
                    // block, so an index past the buffer end propagates to the caller instead of
                    // returning false.
                    int offset = (int) lineStripOffsetInBytes;
                    for (int i = 0; i < stripSizeInBytes; i++) {
                        dataBuffer[i] = memoryBuffer[offset + i];
                    }
                    res = true;
                    break;
                }
                case STREAM_DECODER: {
                    int numBytesRead = 0;
                    // The pixel data offset is not added here: the position in the stream pixel
                    // buffer is the plane offset plus line size × startLine, counted from the
                    // buffer's own start.
                    numBytesRead = (int) (frameNumberOffset + (m_PhotoshopImage.getXYLineSizeBytes() * startLine));

                    byte[] streamBuffer = getStreamPixelBuffer();
                    for (int i = 0; i < stripSizeInBytes; i++) {
                        dataBuffer[i] = streamBuffer[numBytesRead + i];
                    }

                    res = true;
                    break;
                }
                case SEGMENTED_STREAM_DECODER: {
                    int numBytesRead = 0;
                    numBytesRead = (int) (frameNumberOffset + (m_PhotoshopImage.getXYLineSizeBytes() * startLine));

                    byte[] streamBuffer = getStreamPixelBuffer();
                    for (int i = 0; i < stripSizeInBytes; i++) {
                        dataBuffer[i] = streamBuffer[numBytesRead + i];
                    }

                    res = true;
                    break;
                }
            }
        } else if (((m_PhotoshopImage.getMode() == PhotoshopImageConstants.PS_COLORMODE_RGB) ||
                (m_PhotoshopImage.getMode() == PhotoshopImageConstants.PS_COLORMODE_GRAYSCALE)) && (m_PhotoshopImage.getCompression() == PhotoshopImageConstants.PS_COMPRESSION_RLE)) {
            // RLE path: each requested row is looked up in the line tables, copied or read into a
            // scratch buffer, and decoded into dataBuffer at currOffset.
            int yLine = 0;
            int xDimension = m_PhotoshopImage.getImageWidth();
            int lineLengthBytes = 0;

            try {

                // Index of the plane's first row in the line tables. At height 50, frameIndex 1
                // and row 3, the entry used is 50 × 1 + 3 = 53.
                int startLineIndex = m_PhotoshopImage.getImageHeight() * frameIndex;
                int currOffset = 0;
                // Scratch buffer of twice the image width, holding one compressed line at a time.
                byte[] rLEBuffer = new byte[(int) (m_PhotoshopImage.getImageWidth() * 2.0)];
                switch (getDecoderType()) {
                    case URI_DECODER: {
                        currOffset = 0;
                        for (yLine = startLine; yLine <= endLine; yLine++) {
                            int offset = m_PhotoshopImage.getRLELineOffsetArray()[startLineIndex + yLine];
                            lineLengthBytes = m_PhotoshopImage.getRLELineSizeArray()[startLineIndex + yLine];
                            // The URI branch uses the absolute offsets recorded for URI input
                            // during the header pass.
                            readFileBytes(offset, lineLengthBytes, rLEBuffer);
                            m_RLEDecoder.decode(rLEBuffer, 0, lineLengthBytes, dataBuffer, currOffset);

                            // Each decoded row takes width × depth / 8 bytes of output. At width
                            // 100 and depth 16, the next row starts 200 bytes later.
                            currOffset += xDimension * (m_PhotoshopImage.getDepth() / 8);
                        }
                        res = true;
                        break;
                    }
                    case MEMORY_DECODER: {
                        currOffset = 0;
                        for (yLine = startLine; yLine <= endLine; yLine++) {

                            int offset = m_PhotoshopImage.getRLELineOffsetArray()[startLineIndex + yLine];
                            lineLengthBytes = m_PhotoshopImage.getRLELineSizeArray()[startLineIndex + yLine];

                            byte[] buffer = getMemoryBuffer();

                            // Memory input copies the compressed line from its absolute offset in
                            // the whole buffer.
                            for (int i = 0; i < lineLengthBytes; i++) {
                                rLEBuffer[i] = buffer[offset + i];
                            }

                            m_RLEDecoder.decode(rLEBuffer, 0, lineLengthBytes, dataBuffer, currOffset);

                            currOffset += xDimension * (m_PhotoshopImage.getDepth() / 8);
                        }
                        res = true;
                        break;
                    }
                    case STREAM_DECODER:
                    case SEGMENTED_STREAM_DECODER: {
                        currOffset = 0;
                        for (yLine = startLine; yLine <= endLine; yLine++) {

                            int offset = m_PhotoshopImage.getRLELineOffsetArray()[startLineIndex + yLine];
                            lineLengthBytes = m_PhotoshopImage.getRLELineSizeArray()[startLineIndex + yLine];

                            // For streams, the recorded offsets start at 0, so they index the
                            // stream pixel buffer directly.
                            byte[] buffer = getStreamPixelBuffer();

                            for (int i = 0; i < lineLengthBytes; i++) {
                                rLEBuffer[i] = buffer[offset + i];
                            }

                            m_RLEDecoder.decode(rLEBuffer, 0, lineLengthBytes, dataBuffer, currOffset);

                            currOffset += xDimension * (m_PhotoshopImage.getDepth() / 8);
                        }
                        res = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // The log message reports the width, the compressed length of the last row
                // attempted and that row's index. res stays false because it is set only after a
                // loop completes.
                Debug.warn(this, "readPixelData() - Exception reading pixel data. Image Width:" + xDimension + " Line Size:" + lineLengthBytes + " YLine:" + yLine, e);
            }
        }

        return res;
    }

}
