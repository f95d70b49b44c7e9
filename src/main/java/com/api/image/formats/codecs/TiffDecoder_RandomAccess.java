/*
 * Parses TIFF headers and image file directories into TiffFrame records on a shared
 * TiffImage_RandomAccess model, then reads rows of uncompressed pixel data from those frames on
 * demand. A readMetaData overload picks the source (file URI, byte array, fully buffered input
 * stream or segmented stream), names the image and calls _readHeader. _readHeader checks byte
 * order and magic number and walks the directory chain in _readIFD, which gives each frame
 * channel, Z and time indexes. For a single file, _setGlobal5DAttributes then takes dimensions,
 * data type, min/max and labels from the first frame, with vendor-specific branches for recognised
 * custom image types; for one section of a multi-file series, _setMultifileSectionAttributes
 * updates only that section's statistics. readPixelData needs the metadata read first, since it
 * finds rows through each frame's strip offsets, and the parser's position in the source is
 * tracked in m_CurrFileOffset.
 */
package com.api.image.formats.codecs;

import com.api.framework.location.LocationUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.framework.util.SortableVector;
import com.api.image.FiveDImageConstants;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.TiffImage_RandomAccess;
import com.api.image.formats.md.MolecularDynamicsGelData;
import com.api.image.formats.md.SampleInfoTag;
import com.api.image.formats.tiff.IFDEntry;
import com.api.image.formats.tiff.TiffFrame;
import com.api.image.formats.tiff.TiffXmlImageDescriptor;
import com.api.image.formats.zeiss.ZeissDetectionChannel;
import com.api.image.formats.zeiss.ZeissScanInfoRecording;
import com.api.image.formats.zeiss.ZeissTiffHeader;
import com.api.image.formats.zeiss.ZeissTrack;
import com.api.image.processing.dataprocessors.DataProcessor;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.Vector;

/**
 * Random access decoder for TIFF images.
 */
public class TiffDecoder_RandomAccess extends ImageDecoder_RandomAccess
{
    private final static boolean DISPLAY_DEBUG = false;

    /**
     * Image model that every method reads from and writes into: file names, multifile series
     * state, the frame list built by _readIFD, dimensions, channel labels, colours and min/max
     * statistics. It is supplied by the caller and never replaced.
     */
    private final TiffImage_RandomAccess m_OldTiffImage;

    /**
     * Byte position in the source as the parser knows it. _readHeader sets it just past the
     * header, and _readIFD advances it by every byte it consumes. Memory reads use it as an
     * absolute index, and segmented-stream reads skip forward by the gap between it and a target
     * offset, so it must stay in step with what was actually read.
     */
    private long m_CurrFileOffset;


    /************************* Constructors ********************************
     *
     *	@method TiffDecoder_RandomAccess()
     *	@Description Description: Constructors.
     */
    public TiffDecoder_RandomAccess(TiffImage_RandomAccess oldTiffImage, URI uri){
        // Each constructor only passes the image source to the superclass and binds the image
        // model; nothing is parsed until one of the readMetaData overloads is called for the
        // matching source.
        super(uri);
        m_OldTiffImage = oldTiffImage;
    }
    public TiffDecoder_RandomAccess(TiffImage_RandomAccess oldTiffImage, String filename){
        super(filename);
        m_OldTiffImage = oldTiffImage;
    }
    public TiffDecoder_RandomAccess(TiffImage_RandomAccess oldTiffImage, byte[] data){
        super(data);
        m_OldTiffImage = oldTiffImage;
    }
    public TiffDecoder_RandomAccess(TiffImage_RandomAccess oldTiffImage, byte[][][][] data){
        super(data);
        m_OldTiffImage = oldTiffImage;
    }
    public TiffDecoder_RandomAccess(TiffImage_RandomAccess oldTiffImage, InputStream streamReader){
        super(streamReader);
        m_OldTiffImage = oldTiffImage;
    }
    public TiffDecoder_RandomAccess(TiffImage_RandomAccess oldTiffImage, SegmentedStream segmentedStream){
        super(segmentedStream);
        m_OldTiffImage = oldTiffImage;
    }


    /************************* closeDecoder ********************************
     *
     *	@method closeDecoder()
     *	@Description Description: Clear the existing image from the decoder.
     */
    @Override
    public void closeDecoder(){
        // Releases the reader held by the superclass; the frames and attributes already stored in
        // the image model are left in place.
        deleteFileReader();
    }


    /************************* readMetaData ********************************
     *
     *	@method readMetaData()
     *	@Description Description: Read file header information.
     */
    @Override
    public boolean readMetaData(URI uri) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException,
            InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException{
        boolean returnSuccess = true;
        // The corrected path is used for the displayed path and the full name, and also for the
        // reference name unless a series replaces it below. A plain file goes through the
        // non-multifile block at the end, while a series reads the section file that openImage
        // picked.
        String filename = LocationUtility.getLocationCorrectedUriPath(uri);
        //-- Open random access to the image.
        openImage(uri);

        m_OldTiffImage.setDisplayedImagePath(filename);
        m_OldTiffImage.setFullFilename(filename);
        m_OldTiffImage.setReferenceName(filename);

        // openImage has already decided whether the path belongs to a series, so the current
        // channel, Z section and time point are copied from the series before the section's header
        // is parsed with full global setup.
        if (m_OldTiffImage.isMultifileImage()){
            m_OldTiffImage.setCurrentTiffChannel(m_OldTiffImage.getMultiFileTiff().getCurrentChannel());
            m_OldTiffImage.setCurrentTiffZSection(m_OldTiffImage.getMultiFileTiff().getCurrentZSection());
            m_OldTiffImage.setCurrentTiffTimePoint(m_OldTiffImage.getMultiFileTiff().getCurrentTimePoint());
            _readHeader(filename, m_OldTiffImage.getCurrentTiffChannel(), m_OldTiffImage.getCurrentTiffZSection(), m_OldTiffImage.getCurrentTiffTimePoint(), true);
            // A series of non-RGB files is shown as one image named after the series, so only the
            // section's own channel stays enabled by default. The reader is then closed, and later
            // pixel reads reopen each section file through openTiffFrame.
            if (m_OldTiffImage.getPhotometricInterpretation() != FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB){
                //-- This image is from a multifile series. Set the name of the displayed file
                m_OldTiffImage.setReferenceName(m_OldTiffImage.getMultiFileTiff().getReferenceName());

                //-- Disable all channels other than the current one.
                for (int i=0; i<15; i++){
                    // Channel slots 0 to 14 are all visited, not only the channels the series
                    // reports.
                    if (i != m_OldTiffImage.getCurrentTiffChannel()){
                        m_OldTiffImage.setDefaultChannelEnabled(i, false);
                    }
                }
                deleteFileReader();
            }
            else{
                // An RGB file found in a series is treated as a standalone image: clearing the
                // multifile flag makes the next block run. The seek back to 0 is needed because
                // the URI branch of _readHeader reads the header from the reader's current
                // position, which the first parse has moved.
                m_OldTiffImage.clearMultifile();
                seekCurrLocation(0);
            }
        }

        // Reached for a plain file, and also for an RGB file whose multifile flag was just cleared
        // above, in which case the header is parsed again with indexes 0, 0, 0.
        if (!m_OldTiffImage.isMultifileImage()){
            m_OldTiffImage.setCurrentTiffChannel(0);
            m_OldTiffImage.setCurrentTiffZSection(0);
            m_OldTiffImage.setCurrentTiffTimePoint(0);
            _readHeader(filename, m_OldTiffImage.getCurrentTiffChannel(), m_OldTiffImage.getCurrentTiffZSection(), m_OldTiffImage.getCurrentTiffTimePoint(), true);
        }

        return returnSuccess;
    }


    /************************* readMetaData ********************************
     *
     *	@method readMetaData()
     *	@Description Description: Read file header information.
     */
    @Override
    public boolean readMetaData(byte[] data) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException,
            InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException{
        boolean returnSuccess = true;
        // A byte-array source has no path, so a fixed pseudo-name is used. The reference name gets
        // the current time in milliseconds appended, so images loaded from memory at different
        // moments get different reference names.
        String filename = "Memory:OldTiffImage";
        m_OldTiffImage.setDisplayedImagePath(filename);
        m_OldTiffImage.setFullFilename(filename);
        m_OldTiffImage.setReferenceName(filename+":"+System.currentTimeMillis());

        // Memory images are never treated as part of a series, so the current indexes start at 0
        // and the header is parsed with full global setup.
        m_OldTiffImage.setMultifileImage(false);
        m_OldTiffImage.setCurrentTiffChannel(0);
        m_OldTiffImage.setCurrentTiffZSection(0);
        m_OldTiffImage.setCurrentTiffTimePoint(0);
        _readHeader(filename, m_OldTiffImage.getCurrentTiffChannel(), m_OldTiffImage.getCurrentTiffZSection(), m_OldTiffImage.getCurrentTiffTimePoint(), true);
        return returnSuccess;
    }


    /************************* readMetaData ********************************
     *
     *	@method readMetaData()
     *	@Description Description: Read file header information.
     */
    @Override
    public boolean readMetaData(InputStream streamReader) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException,
            InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException{
        boolean returnSuccess = true;
        String filename = "InputStream:OldTiffImage";
        m_OldTiffImage.setDisplayedImagePath(filename);
        m_OldTiffImage.setFullFilename(filename);
        m_OldTiffImage.setReferenceName(filename);

        // _readHeader and _readIFD refuse the plain stream decoder type. The whole stream is
        // therefore buffered into a byte array, the stream is closed, and the decoder is switched
        // to memory mode before parsing, which means a large stream is held fully in memory.
        byte[] data = readStreamToMemory(getInputStreamReader());
        getInputStreamReader().close();
        setAsMemoryDecoder(data);

        m_OldTiffImage.setMultifileImage(false);
        m_OldTiffImage.setCurrentTiffChannel(0);
        m_OldTiffImage.setCurrentTiffZSection(0);
        m_OldTiffImage.setCurrentTiffTimePoint(0);
        _readHeader(filename, m_OldTiffImage.getCurrentTiffChannel(), m_OldTiffImage.getCurrentTiffZSection(), m_OldTiffImage.getCurrentTiffTimePoint(), true);
        return returnSuccess;
    }


    /************************* readMetaData ********************************
     *
     *	@method readMetaData()
     *	@Description Description: Read file header information.
     */
    @Override
    public boolean readMetaData(SegmentedStream segmentedStream) throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException,
            InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException{
        boolean returnSuccess = true;
        // The segmented stream's own reader supplies the stream that later readStreamBytes and
        // skipStreamBytes calls consume. Parsing moves through it by skipping the gap from
        // m_CurrFileOffset to each directory.
        setInputStreamReader(segmentedStream.getReader().readMetaData(segmentedStream.getUri()));
        URI uri = segmentedStream.getUri();
        if (uri != null){
            String filename = uri.getPath();
            m_OldTiffImage.setDisplayedImagePath(filename);
            m_OldTiffImage.setFullFilename(filename);
            m_OldTiffImage.setReferenceName(uri.toString());

            m_OldTiffImage.setMultifileImage(false);
            m_OldTiffImage.setCurrentTiffChannel(0);
            m_OldTiffImage.setCurrentTiffZSection(0);
            m_OldTiffImage.setCurrentTiffTimePoint(0);
            _readHeader(filename, m_OldTiffImage.getCurrentTiffChannel(), m_OldTiffImage.getCurrentTiffZSection(), m_OldTiffImage.getCurrentTiffTimePoint(), true);
        }
        else{
            // A null URI fails with ErrorProcessingFileException before any header bytes are
            // parsed, although the reader has already been set above.
            throw new ErrorProcessingFileException("readMetaData() - URI cannot be null");
        }
        return returnSuccess;
    }


    /************************* openImage ********************************
     *
     *	@method openImage()
     *	@Description Description: Open the file and set the multifile flag if needed.
     */
    protected void openImage(URI uri) throws FileNotFoundException, IOException{
        // A null URI leaves the decoder untouched and returns without error.
        if (uri != null){
            String readingPath;
            boolean isFileOpened = false;
            String filename = LocationUtility.getLocationCorrectedUriPath(uri);
            RandomAccessFile rAFile = null;

            // Determine whether the file is part of a multi-file series
            if (m_OldTiffImage.isMultiFileImagesSupported()){
                // Series detection is handed to the multifile helper only when the image model
                // allows series; its result becomes the multifile flag that every later step
                // checks.
                m_OldTiffImage.setMultifileImage(m_OldTiffImage.getMultiFileTiff().determineMultifile(filename));
            }
            else{
                m_OldTiffImage.setMultifileImage(false);
            }

            // If so, then pick the current section in the multi-file TIFF series to look at
            if (m_OldTiffImage.isMultifileImage()){
                int channel = m_OldTiffImage.getMultiFileTiff().getCurrentChannel();
                int zSection = m_OldTiffImage.getMultiFileTiff().getCurrentZSection();
                int timePoint = m_OldTiffImage.getMultiFileTiff().getCurrentTimePoint();
                // For a series, the file actually opened is the section file for the helper's
                // current channel, Z section and time point, not necessarily the path that was
                // passed in.
                readingPath = m_OldTiffImage.getMultiFileTiff().getSectionFilename(channel, zSection, timePoint);
                isFileOpened = true;
            }
            else{
                readingPath = filename;
                isFileOpened = true;
            }

            if (isFileOpened){
                // Here the image model is passed along with the path, whereas _readMultifile and
                // _processMDGelData open section files with null in its place.
                openFileForRandomReadAccess(readingPath, m_OldTiffImage);
            }
        }
    }


    /************************* _readIFD ********************************
     *
     *	@method _readIFD()
     *	@Description Description: this reads through the chain off IFDs in the file
     *                            and gets the general image information.
     */
    private boolean _readIFD(String currFilename, long ifdLocation, int channel, int zSection, int timePoint) throws ErrorProcessingFileException, InvalidFileFormatException,
            UnsupportedDecoderTypeException, UnsupportedFileFormatException{
        // Walks the directory chain from ifdLocation. For each directory it reads the 2-byte entry
        // count, each fixed-size entry and the 4-byte next offset, creates a TiffFrame for each
        // image directory and fills it from the recognised tags. The channel, zSection and
        // timePoint arguments are starting indexes that _calculateCZTFrameValues advances per
        // frame. An entry with an unknown field type stops parsing and throws
        // InvalidFileFormatException; otherwise it returns true once a next offset of 0 is read.
        short entryCount;
        byte[] data;
        int tag, type;
        int count;
        TiffFrame frame = null;
        boolean allIFDsParsed = true, supportedTypeFound;
        boolean errorFound = false;
        // Scratch buffer for one raw directory entry; it and valueOffset are reused for every
        // entry rather than reallocated.
        byte[] valueOffsetData = new byte[TiffImageConstants.TIFF_IFD_ENTRY_SIZE];
        byte[] valueOffset = new byte[4];
        long nextIFDOffset;
        IFDEntry ifdEntry;
        int intData;
        float floatData;
        String stringData;
        SortableVector ifdVector = null;
        String errorMsg = "";
        // Set to 1 when a subfile-type tag marks the directory as one to skip. Later entries of
        // that directory are then read past but not decoded or recorded, and it is reset to 0 at
        // the next directory.
        int checkSubFileType = 0;
        // The custom type and its data object carry over from one directory to the next, so a
        // vendor marker found in the first directory also tags every later frame.
        int customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_NONE;
        Object gelData = null;
        int zSectionCount = 0;
        InterfaceByteArrayIO byteArrayIOObject = m_OldTiffImage.getByteArrayIOObject();
        int[] zCTValues;
        int loop;

        ifdVector = new SortableVector();
        data = new byte[4];

        // Positions the source at the first directory. The URI reader seeks, memory reads need no
        // positioning because they take absolute offsets, and a segmented stream skips forward by
        // the distance from the byte after the header.
        switch (getDecoderType()) {
            case URI_DECODER:
                seekCurrLocation(ifdLocation);
                break;
            case MEMORY_DECODER:
                break;
            case SEGMENTED_STREAM_DECODER:
                skipStreamBytes(ifdLocation-m_CurrFileOffset);
                break;
            case STREAM_DECODER:
                throw new UnsupportedDecoderTypeException("_readIFD() - This method does not support reading via streams");
		}
        m_CurrFileOffset = ifdLocation;

        // The URI read here takes no offset and relies on the seek above; the 2-byte count is then
        // decoded through the image model's byte-array reader.
        switch (getDecoderType()) {
            case URI_DECODER:
                readFileBytes(2, data);
                break;
            case MEMORY_DECODER:
                readMemoryBytes((int)m_CurrFileOffset, 2, data);
                break;
            case SEGMENTED_STREAM_DECODER:
                readStreamBytes(2, data);
                break;
            case STREAM_DECODER:
                throw new UnsupportedDecoderTypeException("_readIFD() - This method does not support reading via streams");
		}
        m_CurrFileOffset += 2;
        entryCount = byteArrayIOObject.readShort(0, data);

        // A directory with 0 entries ends the walk at once. The loop also ends when the
        // next-offset field is 0 or an unsupported type is met, both of which force entryCount to
        // 0.
        while (entryCount != 0){
            for (loop=0;loop<entryCount;loop++){
                switch (getDecoderType()) {
                    case URI_DECODER:
                        // URI and memory reads pass the tracked offset explicitly, while the
                        // segmented stream relies on its position already matching it, so the
                        // offset has to be advanced after every read in every mode.
                        readFileBytes(m_CurrFileOffset, TiffImageConstants.TIFF_IFD_ENTRY_SIZE, valueOffsetData);
                        break;
                    case MEMORY_DECODER:
                        readMemoryBytes((int)m_CurrFileOffset, TiffImageConstants.TIFF_IFD_ENTRY_SIZE, valueOffsetData);
                        break;
                    case SEGMENTED_STREAM_DECODER:
                        readStreamBytes(TiffImageConstants.TIFF_IFD_ENTRY_SIZE, valueOffsetData);
                        break;
                    case STREAM_DECODER:
                        throw new UnsupportedDecoderTypeException("_readIFD() - This method does not support reading via streams");
		        }
                m_CurrFileOffset += TiffImageConstants.TIFF_IFD_ENTRY_SIZE;

                // Entries are decoded only while the directory is not marked for skipping. Skipped
                // entries still have to be read so that the position reaches the next-offset
                // field.
                if (checkSubFileType == 0){

                    // Read the tag and the field type of the entry
                    tag = byteArrayIOObject.readUShort(TiffImageConstants.TIFF_IFD_TAG_OFFSET, valueOffsetData);
                    type = byteArrayIOObject.readUShort(TiffImageConstants.TIFF_IFD_TYPE_OFFSET, valueOffsetData);
                    // Only the twelve standard TIFF field types are accepted. Any other type value
                    // marks the file invalid below, after the entry has already been added to the
                    // entry list.
                    switch (type){
                        case TiffImageConstants.TIFF_TYPE_BYTE:     // BYTE
                        case TiffImageConstants.TIFF_TYPE_ASCII:     // ASCII
                        case TiffImageConstants.TIFF_TYPE_SHORT:     // SHORT
                        case TiffImageConstants.TIFF_TYPE_LONG:     // LONG
                        case TiffImageConstants.TIFF_TYPE_RATIONAL:     // RATIONAL
                        case TiffImageConstants.TIFF_TYPE_SBYTE:     // SBYTE
                        case TiffImageConstants.TIFF_TYPE_UNDEFINED:     // UNDEFINED
                        case TiffImageConstants.TIFF_TYPE_SSHORT:     // SSHORT
                        case TiffImageConstants.TIFF_TYPE_SLONG:     // SLONG
                        case TiffImageConstants.TIFF_TYPE_SRATIONAL:    // SRATIONAL
                        case TiffImageConstants.TIFF_TYPE_FLOAT:    // FLOAT
                        case TiffImageConstants.TIFF_TYPE_DOUBLE:    // DOUBLE
                            supportedTypeFound = true;
                            break;
                        default:
                            supportedTypeFound = false;
                    }

                    // The count is the number of values, not bytes. The last 4 bytes of the entry
                    // are copied out as the raw value-or-offset field that IFDEntry decodes when
                    // asked, and this decoder is handed to it as well.
                    count = byteArrayIOObject.readInt(TiffImageConstants.TIFF_IFD_NUM_VALUES_OFFSET, valueOffsetData);
                    InterfaceByteArrayIO.copyBytes(TiffImageConstants.TIFF_IFD_VALUE_OFFSET, valueOffsetData, valueOffset, 4);

                    ifdEntry = new IFDEntry(tag, type, count, valueOffset, byteArrayIOObject, this);
                    ifdVector.add(ifdEntry);

                    //-- process the tag only if its type is supported.
                    if (supportedTypeFound){
                        // TIFF orders entries by ascending tag number, so the subfile-type and
                        // ImageWidth tags arrive before the other image tags. The later cases use
                        // frame without a null check and depend on one of those first three cases
                        // having created it.
                        switch(tag){
                            case TiffImageConstants.TIFF_TAG_NEW_SUBFILE_TYPE:       // NewSubfileType
                                intData = ifdEntry.getValueAsInt();
                                // Values 0 and 12 start a new frame, and any other value marks the
                                // directory to be skipped. A new frame advances the frame counter,
                                // gets its derived indexes and records the file it came from.
                                if ((intData == 0) || (intData == 12)){     // Allows the TIFF reader to bypass reading TIFF thumbnails
                                    zSectionCount++;
                                    zCTValues = _calculateCZTFrameValues(zSectionCount, channel, zSection, timePoint);
                                    channel = zCTValues[0];
                                    zSection = zCTValues[1];
                                    timePoint = zCTValues[2];
                                    frame = m_OldTiffImage.allocateTiffFrame();
                                    frame.setFilePath(currFilename);
                                    _assignCZTValues(frame, channel, zSection, timePoint);
                                }
                                else{
                                    checkSubFileType = 1;
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_SUBFILE_TYPE:       // SubfileType
                                intData = ifdEntry.getValueAsInt();
                                // The old-style subfile type creates a frame only for the value 1,
                                // and only while the image has no frames yet; otherwise frame
                                // stays null here and ImageWidth creates it. Any other value marks
                                // the directory to be skipped.
                                if (intData == 1){
                                    if (m_OldTiffImage.getTiffImageFrames().size() == 0){
                                        zSectionCount++;
                                        zCTValues = _calculateCZTFrameValues(zSectionCount, channel, zSection, timePoint);
                                        channel = zCTValues[0];
                                        zSection = zCTValues[1];
                                        timePoint = zCTValues[2];
                                        frame = m_OldTiffImage.allocateTiffFrame();
                                        frame.setFilePath(currFilename);
                                        _assignCZTValues(frame, channel, zSection, timePoint);
                                    }
                                }
                                else{
                                    checkSubFileType = 1;
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_IMAGE_WIDTH:       // ImageWidth
                                // Fallback creation for directories that carry no subfile-type
                                // tag, so each image directory still yields one frame.
                                if (frame == null){
                                    zSectionCount++;
                                    zCTValues = _calculateCZTFrameValues(zSectionCount, channel, zSection, timePoint);
                                    channel = zCTValues[0];
                                    zSection = zCTValues[1];
                                    timePoint = zCTValues[2];
                                    frame = m_OldTiffImage.allocateTiffFrame();
                                    frame.setFilePath(currFilename);
                                    _assignCZTValues(frame, channel, zSection, timePoint);
                                }
                                frame.setImageWidth(ifdEntry.getValueAsInt());
                                break;
                            case TiffImageConstants.TIFF_TAG_IMAGE_LENGTH:       // ImageLength
                                frame.setImageHeight(ifdEntry.getValueAsInt());
                                break;
                            case TiffImageConstants.TIFF_TAG_BITS_PER_SAMPLE:       // BitsPerSample
                                frame.setBitsPerSample(ifdEntry.getValueAsInt());
                                break;
                            case TiffImageConstants.TIFF_TAG_COMPRESSION:       // Compression
                                intData = ifdEntry.getValueAsInt();
                                frame.setCompression(intData);
                                break;
                            case TiffImageConstants.TIFF_TAG_PHOTOMETRIC_INTERP:       // PhotometricInterpretation
                                intData = ifdEntry.getValueAsInt();
                                frame.setPhotometricInterpretationByTagValue(intData);
                                break;
                            case TiffImageConstants.TIFF_TAG_STRIP_OFFSETS:       // StripOffsets
                                // One offset per strip. The entry's count sets the strip count,
                                // which _getOffsetForLine uses to choose between its single-strip
                                // and multi-strip formulas.
                                frame.setNumStrips(count);
                                for (int valueIndex=0;valueIndex<count;valueIndex++) {
                                    frame.setStripOffset(valueIndex, ifdEntry.getIndexValueAsInt(valueIndex));
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_SAMPLES_PER_PIXEL:       // SamplesPerPixel
                                frame.setSamplesPerPixel(ifdEntry.getValueAsInt());
                                break;
                            case TiffImageConstants.TIFF_TAG_ROWS_PER_STRIP:       // RowsPerStrip
                                // Every value is stored, but _getOffsetForLine only reads index 0.
                                for (int valueIndex=0;valueIndex<count;valueIndex++){
                                    frame.setRowsPerStrip(valueIndex, ifdEntry.getIndexValueAsInt(valueIndex));
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_STRIP_BYTE_COUNTS:       // StripByteCounts
                                for (int valueIndex=0;valueIndex<count;valueIndex++){
                                    frame.setStripByteCount(valueIndex, ifdEntry.getIndexValueAsInt(valueIndex));
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_X_RESOLUTION:       // XResolution
                                // Resolution is a rational per unit. It is narrowed to float here
                                // and read back later through getXResolutionMicronsPerPixel and
                                // getYResolutionMicronsPerPixel in _setGlobal5DAttributes.
                                frame.setXResolutionPerUnit((float)ifdEntry.getValueAsDouble());
                                break;
                            case TiffImageConstants.TIFF_TAG_Y_RESOLUTION:       // YResolution
                                frame.setYResolutionPerUnit((float)ifdEntry.getValueAsDouble());
                                break;
                            case TiffImageConstants.TIFF_TAG_PLANAR_CONFIG:       // PlanarConfiguration
                                frame.setPlanarConfig(ifdEntry.getValueAsInt());
                                break;
                            case TiffImageConstants.TIFF_TAG_IMAGE_DESCRIPTION:       // ImageDescription
                                stringData = ifdEntry.getValueAsString();
                                frame.setImageDescription(stringData);
                                // A known marker string anywhere in the description flags the
                                // vendor-specific type that _processAPData handles.
                                if (stringData.indexOf("<softWoRx >") != -1){
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_APPLIED_PRECISION_DV;
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_DOCUMENT_NAME:       // DocumentName
                                frame.setDocumentName(ifdEntry.getValueAsString());
                                break;
                            case TiffImageConstants.TIFF_TAG_MAKE:       // Make
                                stringData = ifdEntry.getValueAsString();
                                frame.setMake(stringData);
                                // A Make value starting with either spelling of the known vendor
                                // prefix sets the same custom type as the description marker.
                                if (stringData.startsWith("Applied Precision") || stringData.startsWith("AppliedPrecision")){
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_APPLIED_PRECISION_DV;
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_MODEL:       // Model
                                frame.setModel(ifdEntry.getValueAsString());
                                break;
                            case TiffImageConstants.TIFF_TAG_ORIENTATION:       // Orientation
                                frame.setOrientation(ifdEntry.getValueAsInt());
                                break;
                            case TiffImageConstants.TIFF_TAG_RESOLUTION_UNIT:       // ResolutionUnit
                                frame.setResolutionUnit(ifdEntry.getValueAsInt());
                                break;
                            case TiffImageConstants.TIFF_TAG_SOFTWARE:       // Software
                                frame.setSoftware(ifdEntry.getValueAsString());
                                break;
                            case TiffImageConstants.TIFF_TAG_ARTIST:       // Artist
                                frame.setArtist(ifdEntry.getValueAsString());
                                break;
                            case TiffImageConstants.TIFF_TAG_HOST_COMPUTER:       // HostComputer
                                frame.setHostComputer(ifdEntry.getValueAsString());
                                break;
                            case TiffImageConstants.TIFF_TAG_COLOR_MAP:       // ColorMap
                                // The palette is kept as raw 16-bit values; createColormap builds
                                // the display colour map from the frame later, for palette images
                                // only.
                                frame.setColorMap(ifdEntry.getShortDataArray());
                                break;
                            case TiffImageConstants.TIFF_TAG_MIN_SAMPLE_VALUE:       // MinSampleValue
                                for (int valueIndex=0;valueIndex<count;valueIndex++){
                                	frame.setMinSampleValue(valueIndex, ifdEntry.getIndexValueAsInt(valueIndex));
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_MAX_SAMPLE_VALUE:       // MaxSampleValue
                                for (int valueIndex=0;valueIndex<count;valueIndex++){
                                	frame.setMaxSampleValue(valueIndex, ifdEntry.getIndexValueAsInt(valueIndex));
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_COPYRIGHT:     // Copyright
                                frame.setCopyright(ifdEntry.getValueAsString());
                                break;
                            case TiffImageConstants.TIFF_TAG_SAMPLE_FORMAT:       // SampleFormat
                                frame.setSampleFormat(ifdEntry.getValueAsInt());
                                break;
                            case TiffImageConstants.TIFF_TAG_SMIN_SAMPLE_VALUE:       // SMinSampleValue
                                // Signed min and max are decoded according to SampleFormat, so
                                // correct decoding needs SampleFormat to come first. TIFF tag
                                // order places it earlier; without it the default integer path is
                                // taken.
                                switch (frame.getSampleFormat()){
                                    case TiffImageConstants.TIFF_SAMPLEFORMAT_IEEE_FLOATING:     // IEEE floating point
                                        for (int valueIndex=0;valueIndex<count;valueIndex++){
                                            frame.setSMinSampleValue(valueIndex, ifdEntry.getIndexValueAsFloat(valueIndex));
                                        }
                                        break;
                                    default:
                                        for (int valueIndex=0;valueIndex<count;valueIndex++){
                                            frame.setSMinSampleValue(valueIndex, ifdEntry.getIndexValueAsInt(valueIndex));
                                        }
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_SMAX_SAMPLE_VALUE:       // SMaxSampleValue
                                switch (frame.getSampleFormat()){
                                    case TiffImageConstants.TIFF_SAMPLEFORMAT_IEEE_FLOATING:     // IEEE floating point
                                        for (int valueIndex=0;valueIndex<count;valueIndex++){
                                            frame.setSMaxSampleValue(valueIndex, ifdEntry.getIndexValueAsFloat(valueIndex));
                                        }
                                        break;
                                    default:
                                        for (int valueIndex=0;valueIndex<count;valueIndex++){
                                            frame.setSMaxSampleValue(valueIndex, ifdEntry.getIndexValueAsInt(valueIndex));
                                        }
                                }
                                break;
                            // Non-standard tag holding a mean value per sample;
                            // _getMeanSampleValue reads it back and returns NaN where it is
                            // absent.
                            case TiffImageConstants.TIFF_TAG_API_CHANNEL_MEAN_VALUE:     // mean sample value
                                for (int valueIndex=0;valueIndex<count;valueIndex++){
                                    frame.setSMeanSampleValue(valueIndex, ifdEntry.getIndexValueAsInt(valueIndex));
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_MD_SAMPLEINFO:     // Molecular Dynamics sample info
                                // Each gel tag gets the gel data object through _getMDDataObject,
                                // which reuses the current object or creates one, and sets the
                                // custom type for the directory. For the sample info tag, a frame
                                // whose file name contains the standard name is also flagged as
                                // the standard channel.
                                gelData = _getMDDataObject(gelData);
                                if (gelData != null){
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
                                    ((MolecularDynamicsGelData)gelData).setSampleInfoString(ifdEntry.getValueAsString());
                                }
                                //-- If this is the standard and it has not already been set up for, do it here.
                                if (frame.getFilename().indexOf(MolecularDynamicsGelData.STANDARD_NAME) != -1){
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
                                    _getMDDataObject(gelData).setStandardChannel(true);
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_MD_LABNAME:     // Molecular Dynamics lab name
                                gelData = _getMDDataObject(gelData);
                                if (gelData != null){
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
                                    ((MolecularDynamicsGelData)gelData).setLabName(ifdEntry.getValueAsString());
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_MD_PREPDATE:     // Molecular Dynamics prep date
                                gelData = _getMDDataObject(gelData);
                                if (gelData != null){
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
                                    ((MolecularDynamicsGelData)gelData).setPrepDate(ifdEntry.getValueAsString());
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_MD_PREPTIME:     // Molecular Dynamics prep time
                                gelData = _getMDDataObject(gelData);
                                if (gelData != null){
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
                                    ((MolecularDynamicsGelData)gelData).setPrepTime(ifdEntry.getValueAsString());
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_MD_FILEUNITS:     // Molecular Dynamics file units
                                gelData = _getMDDataObject(gelData);
                                if (gelData != null){
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
                                    ((MolecularDynamicsGelData)gelData).setFileUnits(ifdEntry.getValueAsString());
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_MD_FILETAG:     // Molecular Dynamics pixel data format
                                gelData = _getMDDataObject(gelData);
                                if (gelData != null){
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
                                    ((MolecularDynamicsGelData)gelData).setPixelDataFormat(ifdEntry.getValueAsInt());
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_MD_SCALEPIXEL:     // Molecular Dynamics pixel scaling
                                gelData = _getMDDataObject(gelData);
                                if (gelData != null){
                                    // The rational is read as a separate numerator and denominator
                                    // and divided in float, so a stored 1/4 gives 0.25.
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
                                    //-- The scaling value is stored as a rational.
                                    floatData = (float)ifdEntry.getRationalNumeratorValue()/ifdEntry.getRationalDenominatorValue();
                                    ((MolecularDynamicsGelData)gelData).setPixelScaling(floatData);
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_MD_COLORTABLE:     // Molecular Dynamics color table
                                gelData = _getMDDataObject(gelData);
                                if (gelData != null){
                                    // The colour table is stored against the image's current
                                    // channel rather than the frame's channel, together with its
                                    // value count.
                                    customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL;
                                    ((MolecularDynamicsGelData)gelData).setColorTable(m_OldTiffImage.getCurrentTiffChannel(), ifdEntry.getShortDataArray(), ifdEntry.getCount());
                                }
                                break;
                            case TiffImageConstants.TIFF_TAG_ZEISS_HDR:     // Zeiss LSM header
                                // The parsed header object replaces gelData. Parsing it also sets
                                // dimensions, frame order and channel labels on the image model.
                                customImageType = TiffImageConstants.CUSTOM_IMAGE_TYPE_ZEISS_LSM_4;
                                gelData = _parseZeissHeader(ifdEntry);
                                break;
                            default:
                                break;
                        }
                    }
                    else{
                        // Unknown field types are logged and stop the walk; the throw after the
                        // loop turns this into InvalidFileFormatException.
                        errorFound = true;
                        Debug.warn(this,  "_readIFD() - Found invalid tag in file. Tag Type:"+type+" File:"+currFilename);
                    }
                }

                if (errorFound){
                    // Forces the for loop to exit and leaves any remaining entries of this
                    // directory unread.
                    loop = entryCount+1;
                }
            }

            // The 4-byte next-directory offset is read only after a clean directory, and only then
            // does the finished frame receive its entry list, custom data object and custom type.
            if (!errorFound){

                // gets the offset to the next IDF and loops back around to parse it.
                switch (getDecoderType()) {
                    case URI_DECODER:
                        readFileBytes(m_CurrFileOffset, 4, data);
                        break;
                    case MEMORY_DECODER:
                        readMemoryBytes((int)m_CurrFileOffset, 4, data);
                        break;
                    case SEGMENTED_STREAM_DECODER:
                        readStreamBytes(4, data);
                        break;
                    case STREAM_DECODER:
                        throw new UnsupportedDecoderTypeException("_readIFD() - This method does not support reading via streams");
		            }
                m_CurrFileOffset += 4;
                nextIFDOffset = byteArrayIOObject.readUInt(0, data);
                // A skipped directory that never created a frame gets nothing attached.
                if (frame != null){
                    frame.setIFDArray(ifdVector);
                    frame.setCustomImageDataObject(gelData);
                    frame.setCustomImageType(customImageType);
                }
                if (nextIFDOffset == 0){
                    entryCount = 0;
                }
                else{
                    // The old position is kept so that the segmented stream skips exactly the gap
                    // to the next directory; URI and memory reads jump straight to it.
                    long prevFileOffset = m_CurrFileOffset;
                    m_CurrFileOffset = nextIFDOffset;
                    switch (getDecoderType()) {
                        case URI_DECODER:
                            readFileBytes(m_CurrFileOffset, 2, data);
                            break;
                        case MEMORY_DECODER:
                            m_CurrFileOffset = nextIFDOffset;
                            readMemoryBytes((int)m_CurrFileOffset, 2, data);
                            break;
                        case SEGMENTED_STREAM_DECODER:
                            skipStreamBytes(nextIFDOffset-prevFileOffset);
                            readStreamBytes(2, data);
                            break;
                        case STREAM_DECODER:
                            throw new UnsupportedDecoderTypeException("_readIFD() - This method does not support reading via streams");
		            }
                    m_CurrFileOffset += 2;
                    entryCount = byteArrayIOObject.readShort(0, data);
                    // Per-directory state is reset for the next directory, but gelData,
                    // customImageType and the running frame counter carry on.
                    frame = null;
                    checkSubFileType = 0;
                }
            }
            else{
                entryCount = 0;
            }
        }

        // Thrown only after the loop, so a directory with an unsupported field type reaches the
        // caller as an invalid format.
        if (errorFound){
            throw new InvalidFileFormatException(errorMsg);
        }

        return allIFDsParsed;
    }


    /************************* readPixelData ********************************
     *
     *	@method readPixelData()
     *	@Description Description: Read pixel data.
     */
    @Override
    public boolean readPixelData(int channel, int zSection, int timePoint, int minRow, int maxRow, byte[] dataBuffer) throws ErrorProcessingFileException,
            InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException{
        // Copies rows minRow to maxRow, both inclusive, of one channel, Z section and time point
        // into dataBuffer, starting at index 0. Rows are located with _getOffsetForLine and read
        // one at a time into rowBuffer. Each row is then copied as is, taken apart from chunky
        // RGB, or passed through the gel scaling table into 4-byte floats. The caller must size
        // dataBuffer for the layout that applies.
        TiffFrame tiffFrame;
        int rowCount;
        int sampleSize, samplesPerPixel, lineOffset, currTargetPos, count, xPos, sampleOr0Pos, sample1Pos;
        byte[] rowBuffer = null;
        int imageWidth;
        boolean returnSuccess = true;
        MolecularDynamicsGelData mdGelData = null;
        float[] scalingLUT = null;
        float scaledValue;
        int srcLineWidthInBytes;
        boolean isMDDataScaled = false;
        InterfaceByteArrayIO byteArrayIOObject = m_OldTiffImage.getByteArrayIOObject();

        // In a series the frame may not have been parsed yet, so openTiffFrame reads that
        // section's header on demand and opens its file; the file is closed again at the end of
        // this method.
        if (m_OldTiffImage.isMultifileImage()){
            tiffFrame = openTiffFrame(channel, zSection, timePoint);
        }
        else{
            tiffFrame = m_OldTiffImage.getTiffFrame(channel, zSection, timePoint);
        }

        // A missing frame, such as an index outside the parsed range, is reported as an
        // IOException naming the requested indexes.
        if (tiffFrame == null){
            throw new IOException("Exception doing frame lookup for C:"+channel+" Z:"+zSection+" T:"+timePoint);
        }

        sampleSize = tiffFrame.getSampleSize();
        samplesPerPixel = tiffFrame.getSamplesPerPixel();
        imageWidth = tiffFrame.getImageWidth();
        // Size of one source row in bytes; the buffer is reused for every row read below.
        srcLineWidthInBytes = tiffFrame.getSrcLineWidthInBytes();
        rowBuffer = new byte[srcLineWidthInBytes];

        // The scaled path is chosen only when the image's custom type equals 3 and the frame's gel
        // data declares square-root pixel format. Each output pixel then takes 4 bytes instead of
        // the source sample size.
        if (m_OldTiffImage.getCustomTiffImageType() == 3){
            mdGelData = (MolecularDynamicsGelData)tiffFrame.getCustomImageDataObject();
            if ((mdGelData != null) && (mdGelData.getPixelDataFormat() == MolecularDynamicsGelData.PIXEL_FORMAT_SQUARE_ROOT_DATA)){
                isMDDataScaled = true;
            }
        }

        // Black is Zero means that we do not have to do a look-up table because the data is readable as is
        if (((samplesPerPixel == 1) && (tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_BLACKISZERO)) || (tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_WHITEISZERO)){

            // Have to check if the data needs to be scaled
            if (isMDDataScaled){
                // Each source pixel is read as an unsigned 16-bit value at byte xPos*2 and used as
                // an index into the scaling table. The float result is written at 4 bytes per
                // pixel, so a 1000-pixel row fills 4000 bytes of dataBuffer.
                scalingLUT = mdGelData.getScalingLUT();
                currTargetPos = 0;
                for (rowCount=minRow;rowCount<=maxRow;rowCount++){
                    lineOffset = _getOffsetForLine(tiffFrame, srcLineWidthInBytes, rowCount);
                    switch (getDecoderType()) {
                        case URI_DECODER:
                            readFileBytes(lineOffset, srcLineWidthInBytes, rowBuffer);
                            break;
                        case MEMORY_DECODER:
                            readMemoryBytes(lineOffset, srcLineWidthInBytes, rowBuffer, channel, zSection, timePoint);
                            break;
                        case STREAM_DECODER:
                            throw new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams");
		            }
                    for (xPos=0;xPos<imageWidth;xPos++){
                        scaledValue = scalingLUT[byteArrayIOObject.readUShort((xPos<<1), rowBuffer)];
                        byteArrayIOObject.writeFloat(scaledValue, currTargetPos, dataBuffer);
                        currTargetPos += 4;
                    }
                }
            }
            else{
                // Unscaled single-sample rows are copied byte for byte, so dataBuffer needs
                // srcLineWidthInBytes bytes per row. Rows 10 to 19 with a 512-byte row width fill
                // 5120 bytes.
                currTargetPos = 0;
                for (rowCount=minRow;rowCount<=maxRow;rowCount++){
                    lineOffset = _getOffsetForLine(tiffFrame, srcLineWidthInBytes, rowCount);
                    switch (getDecoderType()) {
                        case URI_DECODER:
                            readFileBytes(lineOffset, srcLineWidthInBytes, rowBuffer);
                            break;
                        case MEMORY_DECODER:
                            readMemoryBytes(lineOffset, srcLineWidthInBytes, rowBuffer, channel, zSection, timePoint);
                            break;
                        case STREAM_DECODER:
                            throw new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams");
		            }
                    for (count=0;count<srcLineWidthInBytes;count++){
                        dataBuffer[currTargetPos++] = rowBuffer[count];
                    }
                }
            }
        }
        else if ((samplesPerPixel == 3) && (tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_RGB) &&
                (tiffFrame.getPlanarConfig() == TiffImageConstants.TIFF_PLANARCONFIG_CHUNKY)){    // Chunky (interleaved) format
            // Chunky RGB stores the samples of each pixel side by side, so the requested channel
            // is picked by starting at channel*sampleSize within each pixel. dataBuffer receives
            // one plane with sampleSize bytes per pixel.
            sample1Pos = (channel*sampleSize);

            currTargetPos = 0;
            if (sampleSize == 1){
                for (rowCount=minRow;rowCount<=maxRow;rowCount++){
                    lineOffset = _getOffsetForLine(tiffFrame, srcLineWidthInBytes, rowCount);
                    switch (getDecoderType()) {
                        case URI_DECODER:
                            readFileBytes(lineOffset, srcLineWidthInBytes, rowBuffer);
                            break;
                        case MEMORY_DECODER:
                            readMemoryBytes(lineOffset, srcLineWidthInBytes, rowBuffer, channel, zSection, timePoint);
                            break;
                        case STREAM_DECODER:
                            throw new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams");
		            }
                    for (xPos=0;xPos<imageWidth;xPos++){
                        // With 1-byte samples a pixel spans 3 bytes, so channel 1 of pixel 2 is at
                        // 1 + 2*3 = 7.
                        sampleOr0Pos = (xPos*3);
                        dataBuffer[currTargetPos++] = rowBuffer[sample1Pos+sampleOr0Pos];
                    }
                }
            }
            else if (sampleSize == 2){
                for (rowCount=minRow;rowCount<=maxRow;rowCount++){
                    lineOffset = _getOffsetForLine(tiffFrame, srcLineWidthInBytes, rowCount);
                    switch (getDecoderType()) {
                        case URI_DECODER:
                            readFileBytes(lineOffset, srcLineWidthInBytes, rowBuffer);
                            break;
                        case MEMORY_DECODER:
                            readMemoryBytes(lineOffset, srcLineWidthInBytes, rowBuffer, channel, zSection, timePoint);
                            break;
                        case STREAM_DECODER:
                            throw new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams");
		            }
                    for (xPos=0;xPos<imageWidth;xPos++){
                        // With 2-byte samples a pixel spans 6 bytes and both bytes of the sample
                        // are copied in order. Channel 2 of pixel 1 starts at 2*2 + 1*6 = 10 and
                        // takes bytes 10 and 11.
                        sampleOr0Pos = (xPos*6);
                        dataBuffer[currTargetPos++] = rowBuffer[sample1Pos+sampleOr0Pos];
                        dataBuffer[currTargetPos++] = rowBuffer[sample1Pos+sampleOr0Pos+1];
                    }
                }
            }
        }
        else{
            // Palette images are read only at 8 bits per sample, with the indexes copied unchanged
            // or passed through the scaling table when the gel data is scaled. Other bit depths or
            // photometric types only log a warning, leave dataBuffer untouched and still return
            // true.
            if (tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_PALETTE_COLOR){
                if (tiffFrame.getBitsPerSample() == 8){
                    if (isMDDataScaled){
                        scalingLUT = mdGelData.getScalingLUT();
                        currTargetPos = 0;
                        for (rowCount=minRow;rowCount<=maxRow;rowCount++){
                            lineOffset = _getOffsetForLine(tiffFrame, srcLineWidthInBytes, rowCount);
                            switch (getDecoderType()) {
                                case URI_DECODER:
                                    readFileBytes(lineOffset, srcLineWidthInBytes, rowBuffer);
                                    break;
                                case MEMORY_DECODER:
                                    readMemoryBytes(lineOffset, srcLineWidthInBytes, rowBuffer, channel, zSection, timePoint);
                                    break;
                                case STREAM_DECODER:
                                    throw new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams");
		                    }
                            for (xPos=0;xPos<imageWidth;xPos++){
                                scaledValue = scalingLUT[byteArrayIOObject.readUShort((xPos<<1), rowBuffer)];
                                byteArrayIOObject.writeFloat(scaledValue, currTargetPos, dataBuffer);
                                currTargetPos += 4;
                            }
                        }
                    }
                    else{
                        currTargetPos = 0;
                        for (rowCount=minRow;rowCount<=maxRow;rowCount++){
                            lineOffset = _getOffsetForLine(tiffFrame, srcLineWidthInBytes, rowCount);
                            switch (getDecoderType()) {
                                case URI_DECODER:
                                    readFileBytes(lineOffset, srcLineWidthInBytes, rowBuffer);
                                    break;
                                case MEMORY_DECODER:
                                    readMemoryBytes(lineOffset, srcLineWidthInBytes, rowBuffer, channel, zSection, timePoint);
                                    break;
                                case STREAM_DECODER:
                                    throw new UnsupportedDecoderTypeException("readPixelData() - This method does not support reading via streams");
		                    }
                            for (count=0;count<srcLineWidthInBytes;count++){
                                dataBuffer[currTargetPos++] = rowBuffer[count];
                            }
                        }
                    }
                }
                else{
                    Debug.warn("Unsupported TIFF data format");
                }
            }
            else{
                Debug.warn("Unsupported TIFF data format");
            }
        }

        // Pairs with the openFrameFile call made through openTiffFrame at the start.
        if (m_OldTiffImage.isMultifileImage()){
            tiffFrame.closeFrameFile(this);
        }
        return returnSuccess;
    }


    /************************* _readMultifile ********************************
     *
     *	@method _readMultifile()
     *	@Description Description: This reads the attributes in the specified file and sets up the minMax value.
     */
    private synchronized boolean _readMultifile(String filename, int channel, int zSection, int timePoint){
        // Parses the header of one section file of a series into the image model without global
        // setup, so only that section's frame statistics are updated. Any failure is logged and
        // reported only as false. The current channel, Z and time point are set before parsing, so
        // they stay changed even if the parse itself fails.
        boolean returnSuccess = false;

        try{
            openFileForRandomReadAccess(filename, null);
            m_OldTiffImage.setCurrentTiffChannel(channel);
            m_OldTiffImage.setCurrentTiffZSection(zSection);
            m_OldTiffImage.setCurrentTiffTimePoint(timePoint);
            _readHeader(filename, channel, zSection, timePoint, false);
            returnSuccess = true;
        }
        catch(Exception ioExcept){
            Debug.warn(this,  "readMultifile() - Exception opening file path:"+filename);
        }
        finally{
            // Closing in finally means the decoder holds no open reader after this call, whether
            // or not parsing succeeded; pixel reads reopen the frame's file through openTiffFrame.
            deleteFileReader();
        }

        return returnSuccess;
    }


    /************************* _readHeader ********************************
     *
     *	@method _readHeader()
     *	@Description Description: Just looks at the header of the specified file
     *                            from the start of the file.
     */
    private void _readHeader(String currFilename, int channel, int zSection, int timePoint, boolean requireGlobalDataFormat) throws ErrorProcessingFileException, InvalidFileFormatException,
            InvalidRequestForDecoderTypeException, UnsupportedDecoderTypeException, UnsupportedFileFormatException{
        // Validates the TIFF header and parses the whole directory chain from the offset it names.
        // It then either runs global image setup or updates one series section, and finally
        // rejects frame layouts that readPixelData cannot decode. Callers must position the source
        // at the header first, because the URI and segmented-stream branches read from the current
        // position.
        byte[] data = null;
        short versionId;
        long ifdDirectoryOffset;
        InterfaceByteArrayIO byteArrayIOObject = m_OldTiffImage.getByteArrayIOObject();

        // The memory branch uses the whole buffer, because the header fields are read at fixed
        // offsets from index 0.
        switch (getDecoderType()) {
            case URI_DECODER:
                data = new byte[TiffImageConstants.TIFF_HEADER_SIZE];
                readFileBytes(TiffImageConstants.TIFF_HEADER_SIZE, data);
                break;
            case MEMORY_DECODER:
                data = getMemoryBuffer();
                break;
            case SEGMENTED_STREAM_DECODER:
                data = new byte[TiffImageConstants.TIFF_HEADER_SIZE];
                readStreamBytes(TiffImageConstants.TIFF_HEADER_SIZE, data);
                break;
            case STREAM_DECODER:
                throw new UnsupportedDecoderTypeException("_readHeader() - This method does not support reading via streams");
		}
        // Resetting the tracked offset keeps the segmented-stream skips in _readIFD measured from
        // the first byte after the header.
        m_CurrFileOffset = TiffImageConstants.TIFF_HEADER_SIZE;

        // The first two bytes are the byte-order marker, and anything other than the two accepted
        // markers is rejected. The big-endian marker is let through with only a warning, and
        // parsing goes on through the same byte-array reader.
        versionId = byteArrayIOObject.readShort(TiffImageConstants.TIFF_HDR_BYTE_ORDER, data);

        // reads in the identifier byte to ensure that this is even a tiff file to read.
        // the Identifier can be 0x4D4D or 0x4949
        if (versionId != TiffImageConstants.TIFF_MOTOROLA_BYTE_ORDER){
            if (versionId != TiffImageConstants.TIFF_INTEL_BYTE_ORDER){
                throw new InvalidFileFormatException("Not a valid TIFF File");
            }
        }
        else{
            Debug.warn(this, "_readHeader() - Motorola Byte Ordering is unsupported by the INCell Analyzer. ID:"+versionId);
        }

        // Gets the magic number, then the offset of the first IFD and parses the IFD.
        versionId = byteArrayIOObject.readShort(TiffImageConstants.TIFF_HDR_MAGIC, data);

        // this checks the magic number and makes sure that it is there
        if (versionId == TiffImageConstants.TIFF_MAGIC_VALUE){
            // The offset of the first directory is an unsigned 32-bit value at a fixed header
            // position; _readIFD takes over from there.
            ifdDirectoryOffset = byteArrayIOObject.readUInt(TiffImageConstants.TIFF_HDR_OFFSET, data);
            _readIFD(currFilename, ifdDirectoryOffset, channel, zSection, timePoint);
        }
        else{
            throw new InvalidFileFormatException("Not a valid TIFF File");
        }

        // Global setup needs at least one frame, because _setGlobal5DAttributes and
        // _isSupportedImageType both read frame 0; series sections take the other branch.
        if (requireGlobalDataFormat){
            if (m_OldTiffImage.getTiffImageFrames().size() == 0){
                throw new ErrorProcessingFileException("OldTiffImage::_readHeader() - Error. No frame data found in file.");
            }
            _setGlobal5DAttributes();
        }
        else{
            _setMultifileSectionAttributes(channel, zSection, timePoint);
        }

        // Support is judged on frame 0 only; later frames are not checked.
        if (!_isSupportedImageType()){
            throw new UnsupportedFileFormatException("OldTiffImage::_readHeader() - Error. Unsupported image type.");
        }
    }


    /************************* _setGlobal5DAttributes ********************************
     *
     *	@method _setGlobal5DAttributes()
     *	@Description Description: initializes the variables for the tiff file information and allocates the space.
     */
    private void _setGlobal5DAttributes(){
        int channel, zSection, timePoint;
        // Takes the image-wide attributes from the first frame only: photometric type, size,
        // destination data type, C/Z/T counts, min/max bookkeeping, pixel size, custom-type
        // processing, enabled channels and the starting Z section and time point. Nothing is set
        // when element 0 is null.
        TiffFrame frame = m_OldTiffImage.getTiffImageFrames().elementAt(0);
        float pixelXSize, pixelYSize;
        int channels, customImageType;
        int samplesPerPixel;

        if (frame != null){
            TiffImageConstants.PHOTO_INTERP photoMetricInterp = frame.getPhotometricInterpretation();
            // Only the bilevel, RGB and palette interpretations are mapped. For RGB the channel
            // count is the samples per pixel, e.g. 3.
            switch (photoMetricInterp) {
                case PHOTOINTERP_BILEVEL_BLACKISZERO:
                case PHOTOINTERP_BILEVEL_WHITEISZERO:
                    m_OldTiffImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
                    break;
                case PHOTOINTERP_RGB:
                    m_OldTiffImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB);
                    m_OldTiffImage.setTiffNumChannels(frame.getSamplesPerPixel());
                    break;
                case PHOTOINTERP_PALETTE_COLOR:
                    m_OldTiffImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_COLORMAP);
                    break;
            }

            // Sets the image objects attributes to be displayed.
            m_OldTiffImage.setImageWidth(frame.getImageWidth());
            m_OldTiffImage.setImageHeight(frame.getImageHeight());
            // 8-bit samples become unsigned bytes and 16-bit samples unsigned shorts; any other
            // depth leaves the destination data type as it was.
            int bitsPerSample = frame.getBitsPerSample();
            if (bitsPerSample == 8){
                m_OldTiffImage.setDestinationDataType(DataProcessor.DATATYPE_UBYTE);
            }
            else if (bitsPerSample == 16){
                m_OldTiffImage.setDestinationDataType(DataProcessor.DATATYPE_USHORT);
            }
            samplesPerPixel = frame.getSamplesPerPixel();
            m_OldTiffImage.setSamplesPerPixel(samplesPerPixel);

            if (m_OldTiffImage.isMultifileImage()){
                // Use the channel count of the series, unless an RGB image comes from a single-channel series.
                channels = m_OldTiffImage.getMultiFileTiff().getNumChannels();
                // A series supplies the Z and time counts. Its channel count is used unless the
                // file is RGB and the series has only one channel, in which case the
                // samples-per-pixel count set above stays.
                if (photoMetricInterp != TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_RGB){
                    m_OldTiffImage.setTiffNumChannels(channels);
                }
                else if (channels > 1){
                    m_OldTiffImage.setTiffNumChannels(channels);
                }
                m_OldTiffImage.setTiffNumZSections(m_OldTiffImage.getMultiFileTiff().getNumZSections());
                m_OldTiffImage.setTiffNumTimePoints(m_OldTiffImage.getMultiFileTiff().getNumTimePoints());
            }

            // Any count still 0 becomes 1, so each axis gets at least one slot in the arrays
            // allocated below.
            if (m_OldTiffImage.getTiffNumChannels() == 0){
                m_OldTiffImage.setTiffNumChannels(1);
            }
            if (m_OldTiffImage.getTiffNumZSections() == 0){
                m_OldTiffImage.setTiffNumZSections(1);
            }
            if (m_OldTiffImage.getTiffNumTimePoints() == 0){
                m_OldTiffImage.setTiffNumTimePoints(1);
            }
            m_OldTiffImage.setNumChannels(m_OldTiffImage.getTiffNumChannels());
            m_OldTiffImage.setNumZSections(m_OldTiffImage.getTiffNumZSections());
            m_OldTiffImage.setNumTimePoints(m_OldTiffImage.getTiffNumTimePoints());
            // Every channel, Z section and time point starts flagged for min/max computation;
            // _setMultifileSectionAttributes and _processAPData later clear the flags they satisfy
            // from file data.
            m_OldTiffImage.allocateComputeMinMaxValuesArray(m_OldTiffImage.getTiffNumChannels(), m_OldTiffImage.getTiffNumZSections(), m_OldTiffImage.getTiffNumTimePoints());

			// Initialize all channels to require min max, not just one.
            for (channel=0;channel<m_OldTiffImage.getTiffNumChannels();channel++){
                for (zSection=0;zSection<m_OldTiffImage.getTiffNumZSections();zSection++){
                    for (timePoint=0;timePoint<m_OldTiffImage.getTiffNumTimePoints();timePoint++){
                        m_OldTiffImage.setComputeMinMaxValue(channel, zSection, timePoint, true);
                    }
                }
            }

            if (photoMetricInterp == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_WHITEISZERO){
                m_OldTiffImage.setZeroIsWhite(true);
            }

            m_OldTiffImage.allocateMinMaxMeanArray(m_OldTiffImage.getNumChannels(), m_OldTiffImage.getNumZSections(), m_OldTiffImage.getNumTimePoints());

            pixelXSize = frame.getXResolutionMicronsPerPixel();
            pixelYSize = frame.getYResolutionMicronsPerPixel();
            // Pixel size is applied only when both axes are positive, so a file without usable
            // resolution tags keeps the model's existing size.
            if ((pixelXSize > 0) && (pixelYSize > 0)){
                m_OldTiffImage.setPixelDimension_um(FiveDImageConstants.IF_REF_X, pixelXSize);
                m_OldTiffImage.setPixelDimension_um(FiveDImageConstants.IF_REF_Y, pixelYSize);
            }
            // Custom types choose their own min/max and labelling routine, and both vendor
            // routines also call _setDefaultMinMaxValues in some or all of their cases.
            customImageType = frame.getCustomImageType();

            //-- Determine whether custom code needs to be be looked at. This is only for certain image types.
            if (customImageType == TiffImageConstants.CUSTOM_IMAGE_TYPE_APPLIED_PRECISION_DV){
                _processAPData(frame);
            }
            else if (customImageType == TiffImageConstants.CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL){
                _processMDGelData(m_OldTiffImage.getCurrentTiffChannel(), frame);
            }
            else{
                _setDefaultMinMaxValues(frame);
                _setDefaultLabelValues(frame);
            }

			// Enable the channels to display.
            switch (photoMetricInterp){
                case PHOTOINTERP_BILEVEL_BLACKISZERO:
                case PHOTOINTERP_BILEVEL_WHITEISZERO:
                case PHOTOINTERP_PALETTE_COLOR:
                    // Palette images get their display colour map from the frame's palette before
                    // their channels are enabled.
                    if (photoMetricInterp == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_PALETTE_COLOR){
                        m_OldTiffImage.setDefaultColorMap(m_OldTiffImage.createColormap(frame));
                    }
                    // In a series only the section's own channel is enabled, matching the default
                    // channels readMetaData disabled; a single file enables every counted channel.
                    if (m_OldTiffImage.isMultifileImage()){
                        //-- Only the current channel is enabled
                        m_OldTiffImage.setChannelEnabled(m_OldTiffImage.getCurrentTiffChannel(), true);
                    }
                    else{
                        for (channel=0;channel<m_OldTiffImage.getTiffNumChannels();channel++){
                            m_OldTiffImage.setChannelEnabled(channel, true);
                        }
                    }
                    break;
                case PHOTOINTERP_RGB:
                    // RGB enables channels 0, 1 and 2 whatever the counted channels are.
                    m_OldTiffImage.setChannelEnabled(0, true);
                    m_OldTiffImage.setChannelEnabled(1, true);
                    m_OldTiffImage.setChannelEnabled(2, true);
                    break;
            }

            //-- Sets the current Z section and time point.
            if (!m_OldTiffImage.isMultifileImage()){
                //-- If there is only a Z section then set it to be this one, otherwise set it in the
                //-- center of multiple Z Sections
                if (m_OldTiffImage.getTiffNumZSections() > 1 ){
                    // A single file opens at the middle Z section by integer division, so 5
                    // sections give index 2 and 4 sections also give 2.
                    zSection = (m_OldTiffImage.getTiffNumZSections())/2;
                }
                else{
                    zSection = 0;
                }
                timePoint = 0;
            }
            else{
                // A series keeps the position chosen by the multifile helper.
                zSection = m_OldTiffImage.getMultiFileTiff().getCurrentZSection();
                timePoint = m_OldTiffImage.getMultiFileTiff().getCurrentTimePoint();
            }
            m_OldTiffImage.setCurrentZTSection(zSection, timePoint);
        }
    }


    /************************* _setMultifileSectionAttributes ********************************
     *
     *	@method _setMultifileSectionAttributes()
     *	@Description Description: If this is a multisection image, minMax must be set at run time.
     *                            This sets the minMax based on the values found in the file.
     */
    private void _setMultifileSectionAttributes(int channel, int zSection, int timePoint){
        // After a series section is parsed, records that section's min, max and mean from its tags
        // in the per-frame table and updates the channel-wide values when they differ. It acts
        // only for multifile images whose frame was found, and only once per section, guarded by
        // the compute flag.
        TiffImageConstants.PHOTO_INTERP photoMetricInterp;
        TiffFrame tiffFrame;
        float minValue, maxValue, meanValue, tiffFrameMinValue, tiffFrameMaxValue, tiffFrameMeanValue;

        if (m_OldTiffImage.isMultifileImage()){
            tiffFrame = m_OldTiffImage.getTiffFrame(channel, zSection, timePoint);
            if (tiffFrame != null){
                if (m_OldTiffImage.isMinMaxComputationRequired(channel, zSection, timePoint)){
                    photoMetricInterp = tiffFrame.getPhotometricInterpretation();
                    switch (photoMetricInterp) {
                        case PHOTOINTERP_PALETTE_COLOR:
                        case PHOTOINTERP_BILEVEL_BLACKISZERO:
                        case PHOTOINTERP_BILEVEL_WHITEISZERO:
                            minValue = m_OldTiffImage.getMinMaxMeanArray().getChannelMin(channel);
                            maxValue = m_OldTiffImage.getMinMaxMeanArray().getChannelMax(channel);
                            meanValue = m_OldTiffImage.getMinMaxMeanArray().getChannelMean(channel);
                            tiffFrameMinValue = _getMinSampleValue(tiffFrame, 0);
                            tiffFrameMaxValue = _getMaxSampleValue(tiffFrame, 0);
                            tiffFrameMeanValue = _getMeanSampleValue(tiffFrame, 0);
                            m_OldTiffImage.getMinMaxMeanArray().setFrameMin(channel, zSection, timePoint, tiffFrameMinValue);
                            m_OldTiffImage.getMinMaxMeanArray().setFrameMax(channel, zSection, timePoint, tiffFrameMaxValue);
                            m_OldTiffImage.getMinMaxMeanArray().setFrameMean(channel, zSection, timePoint, tiffFrameMeanValue);

                            // if the frame values extend or differ from the channel values, replace them.
                            if ((tiffFrameMinValue < minValue) || (tiffFrameMaxValue > maxValue) || (tiffFrameMeanValue != meanValue)){
                                // When the frame extends the channel range or reports a different
                                // mean, all three channel values are overwritten with this frame's
                                // values and triggerFileChannelAttributeChange is called for the
                                // channel.
                                m_OldTiffImage.setFileChannelMinValue(channel, tiffFrameMinValue);
                                m_OldTiffImage.setFileChannelMaxValue(channel, tiffFrameMaxValue);
                                m_OldTiffImage.setFileChannelMeanValue(channel, tiffFrameMeanValue);
                                m_OldTiffImage.triggerFileChannelAttributeChange(channel);
                            }
                            break;
                    }
                    // Cleared for every photometric type, including RGB whose values are not
                    // recorded, so the section is not processed again.
                    m_OldTiffImage.setComputeMinMaxValue(channel, zSection, timePoint, false);
                }
            }
            else{
                Debug.warn(this,  "_setMultifileSectionAttributes() - Failed to get Tiff Frame.");
            }
        }
    }


    /************************* _setDefaultMinMaxValues ********************************
     *
     *	@method _setDefaultMinMaxValues()
     *	@Description Description: Looks through the min max information
     *                            to get the min max values for the file.
     */
    private void _setDefaultMinMaxValues(TiffFrame tiffFrame){
        // Fills file-level channel min, max and mean from the frame's sample-value tags. A series
        // frame fills only its own channel, from sample 0. A single file maps channel n to sample
        // n, and RGB fills channels 0 to 2 from samples 0 to 2.
        int channel, sampleNum;
        TiffImageConstants.PHOTO_INTERP photoMetricInterpolation;

        photoMetricInterpolation = tiffFrame.getPhotometricInterpretation();
        channel = tiffFrame.getChannel();

        // sets new minMax values.
        switch (photoMetricInterpolation){
            case PHOTOINTERP_BILEVEL_BLACKISZERO:
            case PHOTOINTERP_BILEVEL_WHITEISZERO:
            case PHOTOINTERP_PALETTE_COLOR:
                if (m_OldTiffImage.isMultifileImage()){
                    m_OldTiffImage.setFileChannelMinValue(channel, _getMinSampleValue(tiffFrame, 0));
                    m_OldTiffImage.setFileChannelMaxValue(channel, _getMaxSampleValue(tiffFrame, 0));
                    m_OldTiffImage.setFileChannelMeanValue(channel, _getMeanSampleValue(tiffFrame, 0));
                }
                else{
                    for (sampleNum=0;sampleNum<m_OldTiffImage.getTiffNumChannels();sampleNum++){
                        m_OldTiffImage.setFileChannelMinValue(sampleNum, _getMinSampleValue(tiffFrame, sampleNum));
                        m_OldTiffImage.setFileChannelMaxValue(sampleNum, _getMaxSampleValue(tiffFrame, sampleNum));
                        m_OldTiffImage.setFileChannelMeanValue(sampleNum, _getMeanSampleValue(tiffFrame, sampleNum));
                    }
                }
                break;
            case PHOTOINTERP_RGB:
                m_OldTiffImage.setFileChannelMinValue(0, _getMinSampleValue(tiffFrame, 0));
                m_OldTiffImage.setFileChannelMaxValue(0, _getMaxSampleValue(tiffFrame, 0));
                m_OldTiffImage.setFileChannelMeanValue(0, _getMeanSampleValue(tiffFrame, 0));

                m_OldTiffImage.setFileChannelMinValue(1, _getMinSampleValue(tiffFrame, 1));
                m_OldTiffImage.setFileChannelMaxValue(1, _getMaxSampleValue(tiffFrame, 1));
                m_OldTiffImage.setFileChannelMeanValue(1, _getMeanSampleValue(tiffFrame, 1));

                m_OldTiffImage.setFileChannelMinValue(2, _getMinSampleValue(tiffFrame, 2));
                m_OldTiffImage.setFileChannelMaxValue(2, _getMaxSampleValue(tiffFrame, 2));
                m_OldTiffImage.setFileChannelMeanValue(2, _getMeanSampleValue(tiffFrame, 2));
                break;
        }
    }


    /************************* _getMinSampleValue ********************************
     *
     *	@method _getMinSampleValue()
     *	@Description Description: Gets the minimum sample value for the specified frame at the specified sample index.
     */
    private float _getMinSampleValue(TiffFrame tiffFrame, int sampleIndex){
        // The minimum starts at 0 and a tag value replaces it only if larger, so negative minima
        // clamp to 0: a stored -5 gives 0 and a stored 12 gives 12. The signed tag wins over the
        // unsigned one when both exist.
        float minValue = 0.0f, sampleValue;

        if (tiffFrame.findIFDEntry(TiffImageConstants.TIFF_TAG_SMIN_SAMPLE_VALUE) != null){
            sampleValue = tiffFrame.getSMinSampleValue(sampleIndex);
            if (sampleValue > minValue){
                minValue = sampleValue;
            }
        }
        else if (tiffFrame.findIFDEntry(TiffImageConstants.TIFF_TAG_MIN_SAMPLE_VALUE) != null){
            sampleValue = tiffFrame.getMinSampleValue(sampleIndex);
            if (sampleValue > minValue){
                minValue = sampleValue;
            }
        }
        return minValue;
    }


    /************************* _getMaxSampleValue ********************************
     *
     *	@method _getMaxSampleValue()
     *	@Description Description: Gets the maximum sample value for the specified frame at the specified sample index.
     */
    private float _getMaxSampleValue(TiffFrame tiffFrame, int sampleIndex){
        float maxValue = 0.0f, sampleValue;

        // The ceiling comes from the bit depth, 65535 for 16 bits and 255 for anything else, and a
        // tag can only lower it. A 16-bit frame with a stored max of 4095 gives 4095, while an
        // 8-bit frame storing 300 still gives 255.
        switch (tiffFrame.getBitsPerSample()){
            case 16:
                maxValue = 65535.0f;
                break;
            default:
                maxValue = 255.0f;
        }

        // As with the minimum, the signed tag is preferred when both are present.
        if (tiffFrame.findIFDEntry(TiffImageConstants.TIFF_TAG_SMAX_SAMPLE_VALUE) != null){
            sampleValue = tiffFrame.getSMaxSampleValue(sampleIndex);
            maxValue = Math.min(maxValue, sampleValue);
        }
        else if (tiffFrame.findIFDEntry(TiffImageConstants.TIFF_TAG_MAX_SAMPLE_VALUE) != null){
            sampleValue = tiffFrame.getMaxSampleValue(sampleIndex);
            maxValue = Math.min(maxValue, sampleValue);
        }

        return maxValue;
    }


    /************************* _getMeanSampleValue ********************************
     *
     *	@method _getMeanSampleValue()
     *	@Description Description: If not available, return NaN.
     */
    private float _getMeanSampleValue(TiffFrame tiffFrame, int sampleIndex){
        float meanValue;

        // NaN marks a missing mean, so callers can tell it apart from a real value of 0.
        meanValue = Float.NaN;
        if (tiffFrame.findIFDEntry(TiffImageConstants.TIFF_TAG_API_CHANNEL_MEAN_VALUE) != null){
            meanValue = tiffFrame.getSMeanSampleValue(sampleIndex);
        }
        return meanValue;
    }


    /************************* _setDefaultLabelValues ********************************
     *
     *	@method _setDefaultLabelValues()
     *	@Description Description: Sets the default channel labels and colors
     */
    private void _setDefaultLabelValues(TiffFrame tiffFrame){
        // Assigns default channel colours and labels only when none were set before, as
        // _parseZeissHeader does when it labels every channel.
        TiffImageConstants.PHOTO_INTERP photGetPhotometricInterpretationMetric;
        String labelString;

        photGetPhotometricInterpretationMetric = tiffFrame.getPhotometricInterpretation();
        if (!m_OldTiffImage.isChannelLabelsSet()){
            if (m_OldTiffImage.isMultifileImage()){
                // A three-channel RGB series gets red, green and blue with labels R, G and B. Any
                // other series takes its labels from the series, skipping channels whose label is
                // null.
                if ((photGetPhotometricInterpretationMetric == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_RGB) && (m_OldTiffImage.getTiffNumChannels() == 3)){
                    m_OldTiffImage.setDefaultChannelColor(0, Color.red);
                    m_OldTiffImage.setAssignedChannelColor(0, Color.red);
                    m_OldTiffImage.setChannelLabel(0, "R");
                    m_OldTiffImage.setDefaultChannelColor(1, Color.green);
                    m_OldTiffImage.setAssignedChannelColor(1, Color.green);
                    m_OldTiffImage.setChannelLabel(1, "G");
                    m_OldTiffImage.setDefaultChannelColor(2, Color.blue);
                    m_OldTiffImage.setAssignedChannelColor(2, Color.blue);
                    m_OldTiffImage.setChannelLabel(2, "B");
                }
                else{
                    // Set the labels found in the multifile TIFF
                    for (int channel=0; channel<m_OldTiffImage.getTiffNumChannels(); channel++){
                        labelString = m_OldTiffImage.getMultiFileTiff().getChannelLabel(channel);
                        if (labelString != null){
                            m_OldTiffImage.setChannelLabel(channel,  labelString);
                        }
                    }
                }
            }
            else{
                // A single file gets a white channel labelled 1 or an RGB set; other channel
                // counts keep whatever labels they already have.
                if (m_OldTiffImage.getTiffNumChannels() == 1){
                    m_OldTiffImage.setDefaultChannelColor(0, Color.white);
                    m_OldTiffImage.setAssignedChannelColor(0, Color.white);
                    m_OldTiffImage.setChannelLabel(0, "1");
                }
                else if (m_OldTiffImage.getTiffNumChannels() == 3){
                m_OldTiffImage.setDefaultChannelColor(0, Color.red);
                    m_OldTiffImage.setAssignedChannelColor(0, Color.red);
                    m_OldTiffImage.setChannelLabel(0, "R");
                    m_OldTiffImage.setDefaultChannelColor(1, Color.green);
                    m_OldTiffImage.setAssignedChannelColor(1, Color.green);
                    m_OldTiffImage.setChannelLabel(1, "G");
                    m_OldTiffImage.setDefaultChannelColor(2, Color.blue);
                    m_OldTiffImage.setAssignedChannelColor(2, Color.blue);
                    m_OldTiffImage.setChannelLabel(2, "B");
                }
            }
        }
    }


    /************************* openTiffFrame ********************************
     *
     *	@method openTiffFrame()
     *	@Description Description: Open the TIFF frame for reading
     */
    public TiffFrame openTiffFrame(int channel, int zSection, int timePoint) throws ErrorProcessingFileException,
            InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException{
        // Returns the frame for the given indexes with its file opened through this decoder, or
        // null if the frame cannot be found. A series section that has not been parsed yet is
        // parsed first through _readMultifile, whose failures are only logged, and then looked up
        // again. readPixelData closes the opened file with closeFrameFile.
        TiffFrame tiffFrame = null;

        tiffFrame = m_OldTiffImage.getTiffFrame(channel, zSection, timePoint);
        if ((tiffFrame == null) && (m_OldTiffImage.isMultifileImage())){
            try{
                // The section file name comes from the series helper for the requested indexes; a
                // successful parse adds the frame, so the second lookup can find it.
                _readMultifile(m_OldTiffImage.getMultiFileTiff().getSectionFilename(channel, zSection, timePoint), channel, zSection, timePoint);
                tiffFrame = m_OldTiffImage.getTiffFrame(channel, zSection, timePoint);
            }
            catch(Exception ex){
                Debug.warn(this,  "readPixelData() - Exception reading multifile TIFF frame", ex);
            }
        }
        if (tiffFrame != null){
            tiffFrame.openFrameFile(this);
        }
        return tiffFrame;
    }


    /************************* _processAPData ********************************
     *
     *	@method _processAPData()
     *	@Description Description: Get proprietary information about the image from Applied Precision.
     *                            This is read in through XML.
     */
    private void _processAPData(TiffFrame tiffFrame){
        // Reads channel statistics, labels and pixel sizes from the image description. An XML
        // description with the exact expected declaration is parsed by TiffXmlImageDescriptor,
        // other XML is kept only as comments, and plain text may yield a wavelength label.
        // Whatever it could not set falls back to the default min/max and label routines.
        String imageDescription;
        boolean channelAttributesSet = false, channelLabelsSet = false;
        int[] channelMap;
        boolean validMappingFound;
        String descriptorChannelLabel, fileChannelLabel;
        TiffXmlImageDescriptor imageDescriptor;
        int wavelength = -1;
        float pixelXSize;

        //-- Look through the image description tages for any Tiff tags specific to AppliedPrecision
        imageDescription = tiffFrame.getImageDescription();
        if (imageDescription != null){
            // The description must start with the XML prefix and be longer than the declaration
            // string, and the next check requires the declaration to match exactly, single quotes
            // included.
            if ((imageDescription.startsWith("<?xml")) && (imageDescription.length() > "<?xml version='1.0' encoding='UTF-8'?>".length())){
                if (imageDescription.substring(0, "<?xml version='1.0' encoding='UTF-8'?>".length()).equals("<?xml version='1.0' encoding='UTF-8'?>")){

                    //-- The channel information is encoded as XML.
                    try{
                        imageDescriptor = new TiffXmlImageDescriptor(m_OldTiffImage);
                        imageDescriptor.parseString(imageDescription);
                        // In a multi-channel series the descriptor's channel order can differ from
                        // the series' file order, so channels are matched by label before values
                        // are copied.
                        if (m_OldTiffImage.isMultifileImage() && (m_OldTiffImage.getTiffNumChannels() > 1)){

                            //-- When this is a multifile image, match up channel labels and reorder the channel indexes.
                            channelMap = new int[m_OldTiffImage.getTiffNumChannels()];
                            validMappingFound = false;
                            for (int descChannel=0; descChannel<m_OldTiffImage.getTiffNumChannels(); descChannel++){
                                validMappingFound = false;
                                descriptorChannelLabel = imageDescriptor.getChannelLabel(descChannel);
                                for (int fileChannel=0; fileChannel<m_OldTiffImage.getTiffNumChannels(); fileChannel++){
                                    fileChannelLabel = m_OldTiffImage.getMultiFileTiff().getChannelLabel(fileChannel);
                                    // Labels are compared ignoring case, and the last file channel
                                    // with a matching label wins. Descriptor labels A, B, C
                                    // against file labels C, A, B give channelMap [1, 2, 0].
                                    if (descriptorChannelLabel.compareToIgnoreCase(fileChannelLabel) == 0){
                                        channelMap[descChannel] = fileChannel;
                                        validMappingFound = true;
                                    }
                                }
                                // One unmatched descriptor label stops the search with
                                // validMappingFound false, so no reordering is done and the values
                                // below are applied in descriptor order.
                                if (!validMappingFound){
                                    break;
                                }
                            }

                            //-- Rearrange the channels to reflect this...
                            if (validMappingFound){
                                // The helper is reordered first and the frames then follow through
                                // _reorderChannelIndexes, which inverts the map; both use the same
                                // map, so channel n means the same in each.
                                m_OldTiffImage.getMultiFileTiff().reorderChannelIndexes(channelMap);
                                _reorderChannelIndexes(channelMap);
                            }

                            // Values are copied by channel index after any reordering, and each
                            // channel's compute flag is cleared because the descriptor supplies
                            // its min, max and mean.
                            for (int channel=0; channel<m_OldTiffImage.getTiffNumChannels(); channel++){
                                m_OldTiffImage.setFileChannelMinValue(channel, imageDescriptor.getChannelMin(channel));
                                m_OldTiffImage.setFileChannelMaxValue(channel, imageDescriptor.getChannelMax(channel));
                                m_OldTiffImage.setFileChannelMeanValue(channel, imageDescriptor.getChannelMean(channel));
                                m_OldTiffImage.setChannelLabel(channel, imageDescriptor.getChannelLabel(channel));
                                m_OldTiffImage.setComputeMinMaxValue(channel, false);
                            }
                            channelAttributesSet = true;
                            channelLabelsSet = true;
                        }
                        else{
                            for (int channel=0; channel<m_OldTiffImage.getTiffNumChannels(); channel++){
                                m_OldTiffImage.setFileChannelMinValue(channel, imageDescriptor.getChannelMin(channel));
                                m_OldTiffImage.setFileChannelMaxValue(channel, imageDescriptor.getChannelMax(channel));
                                m_OldTiffImage.setFileChannelMeanValue(channel, imageDescriptor.getChannelMean(channel));
                                m_OldTiffImage.setChannelLabel(channel, imageDescriptor.getChannelLabel(channel));
                                m_OldTiffImage.setComputeMinMaxValue(channel, false);
                            }
                            channelAttributesSet = true;
                            channelLabelsSet = true;
                        }
                        pixelXSize = imageDescriptor.getPixelXSize();
                        // X size is applied only when it is a positive number, whereas the Y and Z
                        // sizes are applied as the descriptor returns them.
                        if (!Float.isNaN(pixelXSize) && (pixelXSize>0)){
                            m_OldTiffImage.setPixelDimension_um(FiveDImageConstants.IF_REF_X,  pixelXSize);
                        }
                        m_OldTiffImage.setPixelDimension_um(FiveDImageConstants.IF_REF_Y,  imageDescriptor.getPixelYSize());
                        m_OldTiffImage.setPixelDimension_um(FiveDImageConstants.IF_REF_Z, imageDescriptor.getPixelZSize());
                    }
                    catch(Exception ioEx){
                        Debug.warn(this,  "_setGlobal5DAttributes() - exception processing XML section", ioEx);
                    }
                }
                else{
                    // An XML description with a different declaration is not parsed and is only
                    // kept as image comments.
                    m_OldTiffImage.setImageComments(imageDescription);
                }
            }
            else{
                //-- Try to parse as a wavelength
                if (imageDescription.length() > 6){
                    // Plain text longer than 6 characters is tried as a wavelength: the first
                    // three characters must parse as a positive integer and the text must contain
                    // nm anywhere. So 488nm laser labels the frame's channel 488, while abc nm, or
                    // a 3-digit prefix without nm, sets nothing.
                    String wavelengthString = imageDescription.substring(0, 3);
                    try{
                        wavelength = Integer.parseInt(wavelengthString);
                    }
                    catch(Exception impeEx){
                        wavelength = -1;
                    }
                    if ((wavelength > 0) && (imageDescription.indexOf("nm") != -1)){
                        m_OldTiffImage.setChannelLabel(tiffFrame.getChannel(), String.valueOf(wavelength));
                        channelLabelsSet = true;
                    }
                }
                m_OldTiffImage.setImageComments(imageDescription);
            }
        }

        // The two defaults are applied independently: parsed XML sets both, a wavelength sets only
        // the label, and anything else sets neither.
        if (!channelAttributesSet){
            _setDefaultMinMaxValues(tiffFrame);
        }
        if (!channelLabelsSet){
            _setDefaultLabelValues(tiffFrame);
        }
    }


    /************************* _reorderChannelIndexes ********************************
     *
     *	@method _reorderChannelIndexes()
     *	@Description Description: Reorder the channel indexes for all data relating to the channels.
     */
    private synchronized void _reorderChannelIndexes(int[] channelMap){
        // Turns channelMap, which maps descriptor channel to file channel, into its inverse, then
        // renumbers the current channel and every frame through it. channelMap must be a
        // permutation of 0 to n-1; for example [2, 0, 1] inverts to [1, 2, 0], so a frame on file
        // channel 0 becomes channel 1.
        int[] inverseMap;
        TiffFrame frame;

        inverseMap = new int[m_OldTiffImage.getTiffNumChannels()];

        //-- Fill in the inverse map
        for (int channel=0; channel<m_OldTiffImage.getTiffNumChannels(); channel++){
            inverseMap[channelMap[channel]] = channel;
        }

        m_OldTiffImage.setCurrentTiffChannel(inverseMap[m_OldTiffImage.getCurrentTiffChannel()]);

        for (int section=0; section<m_OldTiffImage.getTiffImageFrames().size(); section++){
            frame = m_OldTiffImage.getTiffImageFrames().elementAt(section);
            frame.setChannel(inverseMap[frame.getChannel()]);
        }
    }


    /************************* _processMDGelData ********************************
     *
     *	@method _processMDGelData()
     *	@Description Description: Finds the channel label for the Molecular Dynamics image.
     */
    private void _processMDGelData(int currentChannel, TiffFrame tiffFrame){
        // Labels channels of a gel-data image from dye names, sample info or excitation text. It
        // then switches monochrome display to black and white, sets float output for square-root
        // data and fills the default min/max. The frame's custom object must be the gel data set
        // by _readIFD, because it is cast without a check.
        MolecularDynamicsGelData gelData;
        int channel;
        RandomAccessFile rndAccessFile = null;

        channel = tiffFrame.getChannel();
        gelData = (MolecularDynamicsGelData)tiffFrame.getCustomImageDataObject();
        gelData.setImageDescription(tiffFrame.getImageDescription());

        // For a single file the label is tried from three sources in order, each only if the one
        // before set nothing: the dye, a number before nm) in the sample info string, then the
        // digits after Excitation= in the description.
        if (!m_OldTiffImage.isMultifileImage()){
            //-- First try the dye from the sample info tag.
            boolean channelSetFromTiffAttribute = _setChannelLabelFromMDGelDye(tiffFrame);

            if (!channelSetFromTiffAttribute){
                //-- Refer to the sample data string, e.g. "... (532nm)" gives 532
                String sampleInfoStr = gelData.getSampleInfoString();
                if (sampleInfoStr != null){
                    int textLength = sampleInfoStr.length();
                    int nmPos = sampleInfoStr.indexOf("nm)");
                    if (nmPos != -1){
                        //-- Now look for the numbers just before that
                        String channelLabel;
                        // Up to five characters before nm) are taken and only digits are kept, so
                        // ex=488nm) gives the window x=488 and the label 488. When the marker is
                        // near the start, Math.max stops the window at index 0.
                        channelLabel = sampleInfoStr.substring(Math.max(0, nmPos-5), nmPos);
                        //-- This value can have letters in the beginning, just keep the numbers
                        StringBuffer labelBuffer = new StringBuffer();
                        for (int keptChannel=0; keptChannel<channelLabel.length(); keptChannel++){
                            if (Character.isDigit(channelLabel.charAt(keptChannel))){
                                labelBuffer.append(channelLabel.charAt(keptChannel));
                            }
                        }
                        if (labelBuffer.length() > 0){
                            m_OldTiffImage.setChannelLabel(channel, labelBuffer.toString());
                            channelSetFromTiffAttribute = true;
                        }
                    }
                }
            }

            if (!channelSetFromTiffAttribute){
                //-- Look for the excitation wavelength in the image description
                String imageDescription = tiffFrame.getImageDescription();
                if (imageDescription != null){
                    int textLength = imageDescription.length();
                    int ePos = imageDescription.indexOf("Excitation=");
                    if (ePos != -1){
                        // 11 is the length of Excitation=, so only the text after it is scanned.
                        // Leading non-digits are skipped and the first run of digits is kept, e.g.
                        // Excitation= 633 nm gives 633.
                        String excitation = imageDescription.substring(ePos+11, textLength);

                        StringBuffer labelBuffer = new StringBuffer();
                        boolean digitFound = false;
                        for (int keptChannel=0; keptChannel<excitation.length(); keptChannel++){
                            if (Character.isDigit(excitation.charAt(keptChannel))){
                                labelBuffer.append(excitation.charAt(keptChannel));
                                digitFound = true;
                            }
                            else if (digitFound){
                                //-- End at the first non-digit character
                                break;
                            }
                        }
                        if (labelBuffer.length() > 0){
                            m_OldTiffImage.setChannelLabel(channel, labelBuffer.toString());
                            channelSetFromTiffAttribute = true;
                        }
                    }
                }
            }
        }
        else{
            //-- Read the headers of the other channels to set up their channel labels.
            for (int localChannel=0; localChannel<m_OldTiffImage.getTiffNumChannels(); localChannel++){
                if (localChannel != channel){
                    // For a series, the file at Z 0 and time 0 of each other channel is parsed as
                    // a section so that its frame exists for labelling; the current channel uses
                    // the frame already parsed.
                    String filename = m_OldTiffImage.getMultiFileTiff().getSectionFilename(localChannel, 0, 0);
                    rndAccessFile = null;
                    try{
                        rndAccessFile = new RandomAccessFile(filename, "r");
                        if (rndAccessFile != null){
                            //-- _readHeader reads through the decoder's reader, so point it at this channel's file
                            openFileForRandomReadAccess(filename, null);
                            // Parsing without global setup stores the other channel's frame and
                            // statistics but leaves image-wide attributes alone. A failure for one
                            // channel is logged and the loop moves on.
                            _readHeader(filename, localChannel, 0, 0, false);

                            TiffFrame localChannelTiffFrame = m_OldTiffImage.getTiffFrame(localChannel, 0, 0);
                            if (localChannelTiffFrame != null){
                                _setChannelLabelFromMDGelDye(localChannelTiffFrame);
                            }
                        }
                    }
                    catch(Exception ex){
                        Debug.warn(this, "_processMDGelData() - Exception opening file path:"+filename, ex);
                    }
                    finally{
                        if (rndAccessFile != null){
                            try{
                                rndAccessFile.close();
                            }
                            catch(Exception ioEx){
                                //-- The IO Exception can be ignored
                            }
                            rndAccessFile = null;
                        }
                    }
                }
                else{
                    _setChannelLabelFromMDGelDye(tiffFrame);
                }
            }
            //-- Point the decoder's reader back at this channel's file
            try{
                tiffFrame.openFrameFile(this);
            }
            catch(Exception ex){
                Debug.warn(this, "_processMDGelData() - Exception reopening image file", ex);
            }
        }

        //-- Monochrome Molecular Dynamics images are shown as black and white
        if (m_OldTiffImage.getPhotometricInterpretation() == FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME){
            m_OldTiffImage.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_BW);
        }

        //-- Scaled data is decoded into floating point data
        if (gelData.getPixelDataFormat() == MolecularDynamicsGelData.PIXEL_FORMAT_SQUARE_ROOT_DATA){
            m_OldTiffImage.setDestinationDataType(DataProcessor.DATATYPE_FLOAT);
        }

        // Default min/max values are taken from this frame's sample-value tags, as for an image
        // without a custom type.
        _setDefaultMinMaxValues(tiffFrame);
        _setDefaultMinMaxValues(tiffFrame);
    }


    /************************* _getMDDataObject ********************************
     *
     *	@method _getMDDataObject()
     *	@Description Description: Confirms that the data coming in is of the correct type.
     */
    private MolecularDynamicsGelData _getMDDataObject(Object dataIn){
        // Returns the argument when it is already gel data and a fresh MolecularDynamicsGelData
        // otherwise, so the result is never null. A header object stored in gelData earlier would
        // be replaced by a new gel data object.
        MolecularDynamicsGelData returnMolecularDynamicsGelData = null;

        if (dataIn != null){
            if (dataIn instanceof MolecularDynamicsGelData){
                returnMolecularDynamicsGelData = (MolecularDynamicsGelData)dataIn;
            }
            else{
                returnMolecularDynamicsGelData = new MolecularDynamicsGelData();
            }
        }
        else{
            returnMolecularDynamicsGelData = new MolecularDynamicsGelData();
        }

        return returnMolecularDynamicsGelData;
    }


    /************************* _parseZeissHeader ********************************
     *
     *	@method _parseZeissHeader()
     *	@Description Description: parse the Zeiss header tag from the TIFF metadata info
     */
    private ZeissTiffHeader _parseZeissHeader(IFDEntry ifdEntry){
        // Parses the header tag's bytes with ZeissTiffHeader and copies its Z, channel and time
        // counts, voxel sizes and, for a time series of Z stacks, the ZTW frame order into the
        // image model, so _calculateCZTFrameValues uses them for the frames that follow. It then
        // walks recordings, tracks and detection channels to label and colour channels in order.
        // The returned header becomes the frames' custom data object.
        ZeissTiffHeader zeissHeader;
        byte[] zeissData;
        InterfaceByteArrayIO byteArrayIOObject = m_OldTiffImage.getByteArrayIOObject();
        int channelIndex;
        boolean channelLabelsSet = false;
        Vector detectionChannels, tracks, scanInfoRecordings;
        String fullFilterName;
        int fullFilterNameLength;
        String channelLabel;
        ZeissTrack track;
        ZeissDetectionChannel detectionChannel;
        ZeissScanInfoRecording scanInfoRecording;

        zeissData = ifdEntry.getByteDataArray();
        zeissHeader = new ZeissTiffHeader(this);
        zeissHeader.parseHeader(zeissData, byteArrayIOObject);
        // Only the time-series-of-Z-stacks scan type changes the frame order; other scan types
        // keep the image's existing sequence.
        if (zeissHeader.getScanType() == ZeissTiffHeader.SCAN_TYPE_TIME_SERIES_X_Y_Z){
            m_OldTiffImage.setImageSequence(TiffImageConstants.IMAGE_SEQUENCE_ZTW);
        }
        // These counts overwrite any set earlier, and the Z count set here is what the ZTW branch
        // of _calculateCZTFrameValues divides by.
        m_OldTiffImage.setTiffNumZSections(zeissHeader.getZDimension());
        m_OldTiffImage.setTiffNumChannels(zeissHeader.getNumberChannels());
        m_OldTiffImage.setTiffNumTimePoints(zeissHeader.getTimeStackSize());
        m_OldTiffImage.setPixelDimensions_um(zeissHeader.getVoxelSizeX(), zeissHeader.getVoxelSizeY(), zeissHeader.getVoxelSizeZ());

        channelIndex = 0;
        scanInfoRecordings = zeissHeader.getScanInfoRecordings();
        for (int recnum=0; recnum<scanInfoRecordings.size(); recnum++){
            scanInfoRecording = (ZeissScanInfoRecording)scanInfoRecordings.elementAt(recnum);
            tracks = scanInfoRecording.getTracks();
            for (int trackIndex=0; trackIndex<tracks.size(); trackIndex++){
                track = (ZeissTrack)tracks.elementAt(trackIndex);
                // Only tracks and detection channels with a non-zero acquire entry produce labels.
                // channelIndex counts the labels assigned, so labels fill channels 0, 1, 2 and so
                // on in the order they are found.
                if (track.getEntryAcquire() != 0){
                    detectionChannels = track.getDetectionChannels();
                    for (int detChannelIndex=0; detChannelIndex<detectionChannels.size(); detChannelIndex++){
                        detectionChannel = (ZeissDetectionChannel)detectionChannels.elementAt(detChannelIndex);
                        if (detectionChannel.getEntryAcquire() != 0){
                            //-- Create the proper channel label
                            fullFilterName = detectionChannel.getFilterName();
                            fullFilterNameLength = fullFilterName.length();
                            //-- The label is the text following a space in the filter name
                            for (int pos=fullFilterNameLength-1; pos>=0; pos--){
                                if (fullFilterName.charAt(pos) == ' '){
                                    channelLabel = fullFilterName.substring(pos+1, fullFilterNameLength);
                                    m_OldTiffImage.setChannelLabel(channelIndex,  channelLabel);

                                    //-- Set the color
                                    Color wavelengthColor = m_OldTiffImage.getPrimaryColorFromWavelength(m_OldTiffImage.getChannelLabel(channelIndex));
                                    // The colour comes from the image model's wavelength-to-colour
                                    // lookup applied to the label just stored, and is used as both
                                    // the default and the assigned colour.
                                    m_OldTiffImage.setDefaultChannelColor(channelIndex, wavelengthColor);
                                    m_OldTiffImage.setAssignedChannelColor(channelIndex, wavelengthColor);
                                    channelIndex++;
                                    // Once every counted channel has a label the labels-set flag
                                    // is raised. This stops all enclosing loops and makes
                                    // _setDefaultLabelValues leave these labels alone.
                                    if (channelIndex >= m_OldTiffImage.getTiffNumChannels()){
                                        //-- This is required to ensure that the channel colors are set.
                                        m_OldTiffImage.setChannelLabelsSet(true);
                                        channelLabelsSet = true;
                                    }
                                }
                            }
                            //-- Only the first acquired detection channel of the track is used
                            break;
                        }
                        if (channelLabelsSet){
                            break;
                        }
                    }
                }
                if (channelLabelsSet){
                    break;
                }
            }
            if (channelLabelsSet){
                break;
            }
        }

        return zeissHeader;
    }


    /************************* _setChannelLabelFromMDGelDye ********************************
     *
     *	@method _setChannelLabelFromMDGelDye()
     *	@Description Description: Place the data in the SampleInfoTag into the channel labels.
     */
    private boolean _setChannelLabelFromMDGelDye(TiffFrame tiffFrame){
        // Uses the dye from the gel data's sample info tag as the frame's channel label and
        // reports whether one was found. It returns false for a null frame, a missing tag or a
        // null dye, and casts the frame's custom object to gel data without a check.
        MolecularDynamicsGelData mdGelData;
        SampleInfoTag sampleInfoTag;
        String readDyeData;
        boolean dyeDetected = false;

        if (tiffFrame != null){
            mdGelData = (MolecularDynamicsGelData)tiffFrame.getCustomImageDataObject();
            sampleInfoTag = mdGelData.getSampleInfoTag();

            if (sampleInfoTag != null){
                readDyeData = sampleInfoTag.getDye();
                if (readDyeData != null){
                    m_OldTiffImage.setChannelLabel(tiffFrame.getChannel(), readDyeData);
                    dyeDetected = true;
                }
            }
        }
        return dyeDetected;
    }


    /************************* _assignCZTValues ********************************
     *
     *	@method _assignCZTValues()
     *	@Description Description: given the frame object, CZT will set up the values.
     */
    private void _assignCZTValues(TiffFrame frame, int c, int z, int t){
        // Copies the three indexes onto the frame; used wherever _readIFD creates a frame.
        frame.setChannel(c);
        frame.setZSection(z);
        frame.setTimePoint(t);
    }


    /************************* _getOffsetForLine ********************************
     *
     *	@method _getOffsetForLine()
     *	@Description Description: Gets the offset from the start of the file for the specified line
     */
    private int _getOffsetForLine(TiffFrame tiffFrame, int srcLineWidthInBytes, int row){
        // Returns the absolute byte offset of a row within the frame's strips. A single strip is a
        // contiguous block: strip offset 8 with 1024-byte rows puts row 10 at 8 + 10240 = 10248.
        // With several strips, each strip is taken to hold the first RowsPerStrip value's rows: 8
        // rows per strip and 512-byte rows put row 19 in strip 2, at that strip's offset plus
        // 3*512 = 1536. A rowsPerStrip of 0 or less returns 0.
        int lineOffset;
        int rowsPerStrip;

        lineOffset = 0;
        if (tiffFrame.getNumStrips() == 1){
            lineOffset = tiffFrame.getStripOffset(0) + (row*srcLineWidthInBytes);
        }
        else{
            rowsPerStrip = tiffFrame.getRowsPerStrip(0);
            if (rowsPerStrip > 0){
                // get the offset of the current strip that the row is in
                lineOffset = tiffFrame.getStripOffset(row/rowsPerStrip);

                //-- Offset to the exact row by adding the difference between the row start and the strip start
                lineOffset += (row%rowsPerStrip)*tiffFrame.getSrcLineWidthInBytes();
            }
        }
        return lineOffset;
    }

    /************************* _calculateCZTFrameValues ********************************
     *
     *	@method _calculateCZTFrameValues()
     *	@Description Description: Calculates the frame values based upon the sequencing and frame number/
     */
    private int[] _calculateCZTFrameValues(int currentFrame, int channel, int zSection, int timePoint){
        // Works out channel, Z and time indexes for the nth frame of a file, counting from 1. For
        // a series the indexes passed in are returned unchanged.
        int[] returnValues = new int[3];

        //-- this is not done for multisection 5D TIFF images
        if (!m_OldTiffImage.isMultifileImage()){
            if (m_OldTiffImage.getImageSequence() == TiffImageConstants.IMAGE_SEQUENCE_ZTW){
                // In ZTW order Z cycles within each time point. Each time currentFrame-1 is a
                // multiple of the Z count, Z returns to 0 and the time point advances; otherwise Z
                // advances by one, so with 4 Z sections frames 1, 5 and 9 restart Z. The Z count
                // must already be set, as _parseZeissHeader does.
                if ((currentFrame-1) % m_OldTiffImage.getTiffNumZSections() == 0){
                    zSection = 0;
                    timePoint++;
                }
                else{
                    zSection++;
                }
            }
            else{
                // Otherwise every frame is a Z section and the Z count grows with each one, so
                // after frame 3 the indexes are Z 2 and the count is 3.
                zSection = currentFrame - 1;
                m_OldTiffImage.setTiffNumZSections(currentFrame);
            }
        }

        returnValues[0] = channel;
        returnValues[1] = zSection;
        returnValues[2] = timePoint;

        return returnValues;
    }


    /************************* _isSupportedImageType ********************************
     *
     *	@method _isSupportedImageType()
     *	@Description Description: Is this a supported image type.
     */
    private boolean _isSupportedImageType(){
        // Accepts three uncompressed layouts, judged on frame 0: one-sample bilevel greyscale,
        // three-sample chunky RGB, and 8-bit palette. These match the branches readPixelData can
        // decode, so any other layout is rejected before pixels are requested.
        boolean returnSupported = false;
        TiffFrame tiffFrame;

        tiffFrame = m_OldTiffImage.getTiffImageFrames().elementAt(0);
        if ((tiffFrame.getSamplesPerPixel() == 1) && ((tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_WHITEISZERO) ||
                (tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_BLACKISZERO)) && (tiffFrame.getCompression() == TiffImageConstants.TIFF_COMPRESSION_NONE)){
            returnSupported = true;
        }
        else if ((tiffFrame.getSamplesPerPixel() == 3) && (tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_RGB) &&
                (tiffFrame.getPlanarConfig() == TiffImageConstants.TIFF_PLANARCONFIG_CHUNKY) && (tiffFrame.getCompression() == TiffImageConstants.TIFF_COMPRESSION_NONE)){
            returnSupported = true;
        }
        else if ((tiffFrame.getPhotometricInterpretation() == TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_PALETTE_COLOR) && (tiffFrame.getBitsPerSample() == 8) &&
                (tiffFrame.getCompression() == TiffImageConstants.TIFF_COMPRESSION_NONE)){
            returnSupported = true;
        }

        return returnSupported;
    }
}
