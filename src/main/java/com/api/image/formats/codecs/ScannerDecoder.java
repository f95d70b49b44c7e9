package com.api.image.formats.codecs;

import com.api.framework.geometry.Region5D;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.readers.IDataReader;
import com.api.image.processing.readers.MemoryImageReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

    /**
     * Decoder for ScannerImage objects.  The pixel data is read out of
     * the in-memory data held by the ScannerImage.
     *
     */
public class ScannerDecoder extends ImageDecoder
{
  //***************************************************************************
  // Data
  //***************************************************************************

  private final ScannerImage m_ScannerImage;

  //***************************************************************************
  // Constructor
  //***************************************************************************

    /**
     * Constructor
     * @param scannerImageIn ScannerImage to use for data
     * @param uriIn inMemory URI that will be used for decoder
     */
  public ScannerDecoder(ScannerImage scannerImageIn, URI uriIn)
  {
    super(uriIn);

    m_ScannerImage = scannerImageIn;
  }

    /**
     * Constructor
     * @param scannerImageIn ScannerImage to use for data
     * @param filePathIn inMemory file path that will be used for decoder
     */
  public ScannerDecoder(ScannerImage scannerImageIn, String filePathIn)

  {
    super(filePathIn);

    m_ScannerImage = scannerImageIn;
  }

  /**
   * Constructor
   *
   * @param scannerImageIn
   * @param dataIn
   */
  public ScannerDecoder(ScannerImage scannerImageIn, byte[] dataIn)
  {
    super(dataIn);

    m_ScannerImage = scannerImageIn;
  }

  public ScannerDecoder(ScannerImage scannerImageIn, byte[][][][] dataIn)
  {
    super(dataIn);

    m_ScannerImage = scannerImageIn;
  }

  //***************************************************************************
  // Public methods
  //***************************************************************************

    /**
     * Close decoder
     */
  @Override
  public void closeDecoder()
  {
    deleteFileReader();
  }

    /**
     * Read meta data
     * @throws IOException
     */
  @Override
  public boolean readMetaData(byte[] stringData) throws
      ErrorProcessingFileException,
      FileNotFoundException,
    FailedToAllocateMemoryException,
    InvalidFileFormatException,
    InvalidRequestForDecoderTypeException,
    IOException,
    UnsupportedDecoderTypeException,
      UnsupportedFileFormatException
  {
    // Metadata is not parsed from the argument; this method only fills in naming fields on the
    // ScannerImage and always reports success.
    boolean wasSuccessful = true;

    //***
    // Fill in some required ImageFile data
    //***
    String scannerImageName = "Memory:ScanImage";
    m_ScannerImage.setDisplayedImagePath(scannerImageName);
    m_ScannerImage.setFullFilename(scannerImageName);
    // The current time in milliseconds is appended so that two scanner images decoded at different
    // times get distinct reference names even though they share the same display path.
    m_ScannerImage.setReferenceName(scannerImageName + ":" + System.currentTimeMillis());

    return(wasSuccessful);
  }

    /**
     * Read pixel data for the given Z-Plane and Row
     * @param series
     * @param frame
     * @param channel
     * @param plane
     * @param startRow
     * @param endRow
     * @param oneXYStrip
     */
  public boolean readPixelData(int series, int frame, int channel, int plane, int startRow, int endRow,
                               byte[] oneXYStrip)
  {
    boolean wasSuccessful = false;

    // Only a MemoryImageReader can serve rows here; any other reader type, or none, makes this
    // method return false without touching the strip.
    IDataReader dataReader = m_ScannerImage.getDataReaderObject();

    if ( (dataReader != null) && (dataReader instanceof MemoryImageReader) )
    {
      int domainStartRow = startRow;
      int domainEndRow = endRow;

      // When the data is stored bottom-up, rows are mirrored about the last row: with a height of
      // 100, rows 10..20 become 89..79, so the start row ends up larger than the end row.
      if (m_ScannerImage.isDataInverted() == true)
      {
        int imageHeight = m_ScannerImage.getImageHeight();

        domainStartRow = (imageHeight - 1) - domainStartRow;
        domainEndRow = (imageHeight - 1) - domainEndRow;
      }

      //***
      // MemoryImageReaders have the data stored in an array
      //***
      Region5D dataDomain =
        new Region5D(series, frame, channel, domainStartRow, domainEndRow);
      MemoryImageReader memoryImageReader = (MemoryImageReader)dataReader;
      // The plane argument is not part of the region; only series, frame, channel and the row
      // range select the data.
      wasSuccessful = memoryImageReader.getDataAtDomain(dataDomain, oneXYStrip);
    }

    return(wasSuccessful);
  }

  @Override
  public boolean readPixelData(byte[] imageBuffer, int series, int frame,
                               int channel, int startRow, int endRow, byte[] oneXYStrip)
  {
    // The result is false when the copy fails, because any exception, including a bad cast or
    // an index out of range, is caught and reported as a failure.
    boolean wasSuccessful = true;

    try
    {
      MemoryImageReader memoryImageReader
        = (MemoryImageReader)m_ScannerImage.getDataReaderObject();
      // The strip size covers rows startRow through endRow inclusive, so for rows 4..7 it is four
      // rows' worth of bytes.
      int desiredStripSizeBytes = memoryImageReader.getXYStripSizeInBytes(endRow-startRow+1);

      int startOffset = memoryImageReader.getLineByteOffset(startRow);

      byte[] sourceData = memoryImageReader.getDataBuffer(series, frame, channel);
      // oneXYStrip must hold at least desiredStripSizeBytes bytes; if the copy stops partway, the
      // bytes already copied stay in the strip.
      for (int i=0; (i<desiredStripSizeBytes); i++)
      {
        oneXYStrip[i] = sourceData[startOffset+i];
      }
    }
    catch (Exception e)
    {
      wasSuccessful = false;
    }


    return(wasSuccessful);
  }

  @Override
  public boolean readPixelData(byte[][][][] imageBuffer, int series, int frame,
                               int channel, int startRow, int endRow, byte[] oneXYStrip)
    throws ErrorProcessingFileException,
      InvalidRequestForDecoderTypeException,
      IOException,
      UnsupportedDecoderTypeException
  {
    // Like the single-buffer variant, this reports false when the copy throws, and the
    // imageBuffer argument is ignored in favour of the decoder's own 4D buffer.
    boolean wasSuccessful = true;

    try
    {
      byte[] oneXYPlaneBuffer
        = m_ScannerImage.getFrameFrom4DMemoryBuffer(get4DMemoryBuffer(), series, frame, channel);
      int desiredStripSizeBytes = m_ScannerImage.getXYStripSizeInBytes(endRow-startRow+1);

      // The offset is the row index times the line size, so row 3 with a 640-byte line starts at
      // byte 1920 of the plane.
      int startOffset = m_ScannerImage.getXYLineSizeBytes() * startRow;

      for (int i=0; (i<desiredStripSizeBytes); i++)
      {
        oneXYStrip[i] = oneXYPlaneBuffer[startOffset+i];
      }
    }
    catch (Exception e)
    {
      wasSuccessful = false;
    }


    return(wasSuccessful);
  }

}
