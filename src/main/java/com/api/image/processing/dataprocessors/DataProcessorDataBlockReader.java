/*
 * Fills pooled data blocks for a five-dimensional image data processor and serves pixel, line and
 * region reads from the processed blocks. processData is the entry point. It picks a path from the
 * source processor's reader type and reading method: direct processing through the subclass's
 * processPDBData, the disk-cache path in processCachedPDBData, or processMemoryData for memory
 * readers. The getDataAtDomain overloads dispatch on Point5D, Line5D or Region5D. They read
 * through acquireProcessedPooledDataBlock and release each acquired block after copying out of it.
 * noopTransform is a static helper that copies source blocks into a destination block unchanged,
 * row by row.
 */
package com.api.image.processing.dataprocessors;

import com.api.framework.geometry.Line5D;
import com.api.framework.geometry.Point5D;
import com.api.framework.geometry.Region5D;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.FiveDImage;
import com.api.image.caching.CachedDataBlock;
import com.api.image.caching.CachedDataBlockManager;
import com.api.image.caching.PooledDataBlock;
import com.api.image.processing.readers.FiveDImageMemoryReader;
import com.api.image.processing.readers.FiveDImagePooledDataBlockReader;
import com.api.image.processing.readers.PooledDataBlockDataReader;

import java.io.IOException;

public abstract class DataProcessorDataBlockReader extends FiveDImagePooledDataBlockReader {

  /**
   * The processor this reader serves; its destination dimensions, data type and inversion flag
   * drive every read below.
   */
  private final FiveDImageDataProcessor m_DataProcessor;
  /**
   * Process-wide cache manager fetched once in the constructor; processData bypasses it entirely
   * while it is disabled.
   */
  protected final CachedDataBlockManager m_CachedDataBlockManager;
  /**
   * Info name handed to the cache manager whenever a freshly processed block is stored.
   */
  private final String m_CachedDBName;

  public DataProcessorDataBlockReader(String name, FiveDImageDataProcessor dataProcessor, String cachedName) {
    super(name, dataProcessor);
    
    m_DataProcessor       = dataProcessor;
    m_CachedDBName        = cachedName;
    m_CachedDataBlockManager  = CachedDataBlockManager.getSharedInstance();
  }

  public FiveDImageDataProcessor getFiveDImageDataProcessor() {
    return m_DataProcessor;
  }

  /**
   * Fills dataBlock for queryDomain and returns whether it now holds data. A start event fires
   * before any work and an end event fires on both the normal and the exception path, so listeners
   * always see the pair. Exceptions are logged with the domain's C, Z, T and Y range and then
   * rethrown.
   */
  public boolean processData(FiveDImageDataProcessor dataProcessor, PooledDataBlock dataBlock, FiveDDataBlockDomain queryDomain) throws Exception {
    boolean retBlockHasData = false;
    FiveDImageDataProcessor srcDataProcessor = (FiveDImageDataProcessor)dataProcessor.getActiveSourceDataProcessor();
    int readerType = srcDataProcessor.getDataReaderType();
    // The block takes the source's destination type before processing, so whichever path fills it
    // writes in that layout.
    dataBlock.setDataType(srcDataProcessor.getDestinationDataType());
    
    // 0 = processing begins, 1 = processing ends
    dataProcessor.generateDataProcessingEvent(DataProcessingEvent.PROCESSING_START_EVENT);
    try {
      // reader type 0 = pooled data block reader, 1 = memory reader
      if (readerType == DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK) {
        PooledDataBlockDataReader srcDataObject = (PooledDataBlockDataReader)srcDataProcessor.getDataReaderObject();
        int dataMethod = getDataReadingMethod();

        // reading method 0 = no caching, 1 = always cached, 2 = cached above the auto caching frame size
        if ((dataMethod == READ_DIRECT_FROM_PDB) || (!m_CachedDataBlockManager.isEnabled()))
          retBlockHasData = processPDBData(dataProcessor, srcDataProcessor, srcDataObject, dataBlock, queryDomain);
        else {
          switch (dataMethod) {
            case READ_USING_AUTO_SELECT_METHOD:
              // Auto select compares the source frame's pixel count to the threshold: a 512 x 512
              // frame gives 262144 and goes through the cache only if that exceeds
              // getAutoFileCachingFrameSize(); smaller frames are processed directly.
              if (((srcDataProcessor.getDestinationNumDataColumns() * srcDataProcessor.getDestinationNumDataRows()) > dataProcessor.getAutoFileCachingFrameSize())) {
                retBlockHasData = processCachedPDBData(dataProcessor, srcDataProcessor, srcDataObject, dataBlock, queryDomain, m_CachedDBName);
              } else {
                retBlockHasData = processPDBData(dataProcessor, srcDataProcessor, srcDataObject, dataBlock, queryDomain);
              }
              break;
            case READ_FROM_TEMP_FILE:
              retBlockHasData = processCachedPDBData(dataProcessor, srcDataProcessor, srcDataObject, dataBlock, queryDomain, m_CachedDBName);
              break;
            // Any other reading method leaves retBlockHasData false, so the block is not marked
            // valid.
            default:
              break;
          }
        }
        // Only the pooled-block path sets the valid flag here; the memory path below does not
        // touch it in this method.
        if (retBlockHasData)
          dataBlock.setContainsValidData(true);
      } else if (readerType == DataProcessor.DATAREADER_TYPE_MEMORY) {
        FiveDImageMemoryReader memoryDataReader = (FiveDImageMemoryReader)srcDataProcessor.getActiveDataReaderObject();
        retBlockHasData = processMemoryData(memoryDataReader, dataProcessor, dataBlock, queryDomain);
      } else {
        com.api.framework.util.Debug.warn(this, "processPooledDataBlockData() - Unsupported Data Reader Type!");
      }
    } catch(Exception exc) {
      dataProcessor.generateDataProcessingEvent(DataProcessingEvent.PROCESSING_END_EVENT);
      com.api.framework.util.Debug.warn(this, "processPooledDataBlockData() - Exception generating projection. C:" + queryDomain.getChannel() + " Z:" + queryDomain.getZSection() + " T:" + queryDomain.getTimepoint() + " Y1:" + queryDomain.getY1() + " Y2:" + queryDomain.getY2());
      throw exc;
    }
    dataProcessor.generateDataProcessingEvent(DataProcessingEvent.PROCESSING_END_EVENT);

    return(retBlockHasData);
  }


  @Override
  public boolean getDataAtDomain(Object domainObject, byte[] dataBuffer) {
    return(getDataAtDomain(domainObject, null, 0, dataBuffer));
  }
  
  
  @Override
  public boolean getDataAtDomain(Object domainObject, IDataEncoder dataEncoder, int destOffset, byte[] dataBuffer) {
    boolean  retBoolean = false;
    if (dataEncoder == null)
      dataEncoder = new DataEncoderNoOp();
    
    if (domainObject instanceof Point5D) {
      Point5D pt = (Point5D)domainObject;
      try {
        // Coordinates are truncated to int; the pixel comes back as a float whatever the stored
        // type, or NaN when it is out of range or unreadable.
        float value = _getSrcPixelAsFloat((int)pt.getC(), (int)pt.getX(), (int)pt.getY(), (int)pt.getZ(), (int)pt.getT());

        FiveDImage srcImage = m_DataProcessor.getSourceImage(0);
        // The point result is written as a four-byte float at the start of dataBuffer; destOffset
        // is not used for points.
        srcImage.getByteArrayIOObject().writeFloat(value, 0, dataBuffer);
        
        retBoolean = true;
      } catch(Exception exc) {
        com.api.framework.util.Debug.warn(this, "getDataAtDomain() - Exception getting pixel point.");
      }
    } else if (domainObject instanceof Line5D) {
      Line5D     line5D   = (Line5D)domainObject;
      try {
        _getSourceDataLine(dataEncoder, line5D.getChannel(), line5D.getZSection(), 
            line5D.getTimePoint(), line5D.getLineNumber(), destOffset, dataBuffer);
        
        retBoolean       = true;
      } catch(Exception exc) {
        com.api.framework.util.Debug.warn(this, "getDataAtDomain() - Exception getting line data.", exc);
      }
    } else if (domainObject instanceof Region5D) {
      Region5D region5D = (Region5D)domainObject;
      try {
        _getSourceDataRegion(dataEncoder, region5D.getChannel(), region5D.getZSection(), 
            region5D.getTimePoint(), region5D.getLineY1(), region5D.getLineY2(), destOffset, dataBuffer);
        
        retBoolean       = true;
      } catch(Exception exc) {
        com.api.framework.util.Debug.warn(this, "getDataAtDomain() - Exception getting region data.", exc);
      }
    }else {
      com.api.framework.util.Debug.warn(this, "getDataAtDomain() - Requested data using an unknown domain type.");
    }

    return(retBoolean);
  }
  
  
  /**
   * Reads one pixel of the processed destination image and widens it to float. Returns NaN when X
   * or Y lies outside the destination size, when the block cannot be acquired, or when the
   * destination type is none of the five handled below.
   */
  private float _getSrcPixelAsFloat(int channel, int pixX, int pixY, int zSection, int timepoint)
      throws IOException, com.api.image.exception.FailedToAllocateMemoryException, 
      com.api.image.exception.ErrorProcessingFileException {
    float ret = Float.NaN;
    
    FiveDImage destImage = m_DataProcessor.getDestinationImage();
    int imageHgt = m_DataProcessor.getDestinationNumDataRows();
    int imageWid = m_DataProcessor.getDestinationNumDataColumns();
    
    if ((pixY >= imageHgt) || (pixX >= imageWid) || (pixX < 0) || (pixY < 0)) {
      com.api.framework.util.Debug.warn(this, "_getSrcPixelAsFloat() - Requested X|Y location is outside image dimensions. Image height:" + imageHgt + " , requested Y:" + pixY + " ,image width:" + imageWid + " , requested X:" + pixX);
      return(ret);
    }
    
    boolean dataInverted = m_DataProcessor.isDataInverted();
    if (dataInverted) {
      // When the data is stored inverted the row index is mirrored: with height 100, requested Y 0
      // becomes row 99.
      pixY = (imageHgt - 1 - pixY);
    }
    
    FiveDDataBlockDomain queryDomain = 
        new FiveDDataBlockDomain(m_DataProcessor.getDestinationNumDataColumns(), imageHgt, channel, 
        zSection, timepoint, pixY, pixY);

    // The query covers a single row, and only the first segment returned is acquired.
    FiveDDataBlockDomain[] segmentedDomains = 
        queryDomain.getSegmentedDataBlockDomains(m_DataProcessor.getDestinationDataTypeByteSize(), dataInverted);
    
    PooledDataBlock segmentedDB = acquireProcessedPooledDataBlock(m_DataProcessor.getDataSetKeyID(),
       m_DataProcessor.getProcessorName(), segmentedDomains[0]);
    if (segmentedDB != null) {
      byte[] dataBuffer = segmentedDB.getDataBuffer();        
      // dbOffset is the byte start of row pixY inside the segment; the X offset is added per type
      // below.
      int dbOffset = queryDomain.getByteOffsetInDataBlock(pixY, segmentedDB);
       
      // data types: 1 = byte, 2 = unsigned byte, 3 = short, 4 = unsigned short, 7 = float
      switch(destImage.getDestinationDataType()) {
        case DataProcessor.DATATYPE_SBYTE:
          byte byteValue = dataBuffer[dbOffset + pixX];
          ret = byteValue;
          break;
        case DataProcessor.DATATYPE_UBYTE:
          // Masking with 0xFF reads the byte as unsigned, so a stored -1 yields 255.
          short sValue = (short)(dataBuffer[dbOffset + pixX] & 0xFF);
          ret = sValue;
          break;
        case DataProcessor.DATATYPE_SSHORT:
          // Shifting by 1 multiplies X by the two-byte sample size: X 10 starts at dbOffset + 20.
          int shortValue  = destImage.getByteArrayIOObject().readShort(dbOffset + (pixX << 1), dataBuffer);
          ret = shortValue;
          break;
        case DataProcessor.DATATYPE_USHORT:
          int value = destImage.getByteArrayIOObject().readUShort(dbOffset + (pixX << 1), dataBuffer);
          ret = value;
          break;
        case DataProcessor.DATATYPE_FLOAT:
          // Shifting by 2 gives four bytes per float: X 10 starts at dbOffset + 40.
          float pixelValue = destImage.getByteArrayIOObject().readFloat(dbOffset + (pixX << 2), dataBuffer);
          ret = pixelValue;
          break;
      }
      // Pairs with the acquire above; the value is already in ret, so the buffer is not read
      // again.
      releasePooledDataBlock(segmentedDB);
    }
                
    return(ret);
  }
  
  /**
   * Copies one full row of the destination image, imageWid samples, through dataEncoder into
   * dataBuffer at destOffset. Returns false when the row is at or past the image height or the
   * block cannot be acquired. As with single pixels, the row is mirrored first when the data is
   * inverted.
   */
  private boolean _getSourceDataLine(IDataEncoder dataEncoder, int channel, int zSection, int timepoint, int lineNumber, int destOffset, byte[] dataBuffer) throws IOException, com.api.image.exception.FailedToAllocateMemoryException, com.api.image.exception.ErrorProcessingFileException {
    boolean ret = false;
    int imageWid   = m_DataProcessor.getDestinationNumDataColumns();
    int imageHgt   = m_DataProcessor.getDestinationNumDataRows();

    if (lineNumber >= imageHgt) {
      com.api.framework.util.Debug.warn(this, "_getSourceDataLine() - Requested Y line that is outside image dimensions. Image Height:" + imageHgt + " Requested Y Line:" + lineNumber);
      return(ret);
    }
    
    boolean dataInverted = m_DataProcessor.isDataInverted();
    if (dataInverted) {
      lineNumber = (imageHgt - 1 - lineNumber);
    }
    
    FiveDDataBlockDomain queryDomain = new FiveDDataBlockDomain(imageWid, imageHgt, channel, zSection, timepoint, lineNumber, lineNumber);
    FiveDDataBlockDomain[] segmentedDomains = queryDomain.getSegmentedDataBlockDomains(m_DataProcessor.getDestinationDataTypeByteSize(), dataInverted);
    PooledDataBlock segmentedDB = acquireProcessedPooledDataBlock(m_DataProcessor.getDataSetKeyID(), m_DataProcessor.getProcessorName(), segmentedDomains[0]);
    if (segmentedDB != null) {
      byte[] dataBuffer_seg = segmentedDB.getDataBuffer();
      int segOffset = queryDomain.getByteOffsetInDataBlock(lineNumber, segmentedDB);
      // The count passed to encode is imageWid samples, not bytes.
      dataEncoder.encode(m_DataProcessor.getDestinationDataType(), imageWid
          , dataBuffer_seg, segOffset, dataBuffer, destOffset);
      releasePooledDataBlock(segmentedDB);
      ret = true;
    }

    return(ret);
  }
  
  
  /**
   * Copies rows Y1 to Y2 into dataBuffer from destOffset onward, across as many pooled segments as
   * the range spans, writing one segment's rows directly after the previous one's.
   */
  private boolean _getSourceDataRegion(IDataEncoder dataEncoder, int channel, int zSection, int timepoint, int Y1, int Y2, int destOffset, byte[] dataBuffer) throws IOException, com.api.image.exception.FailedToAllocateMemoryException, com.api.image.exception.ErrorProcessingFileException {
    int bufferSize = dataBuffer.length;
    
    int imageWid   = m_DataProcessor.getDestinationNumDataColumns();
    int imageHgt   = m_DataProcessor.getDestinationNumDataRows();
    int dataTypeByteSize = m_DataProcessor.getDestinationDataTypeByteSize();
    // Row order does not matter for the size: Y1 20 and Y2 11 make 10 rows, which at width 512 and
    // two bytes per sample need 10240 bytes of buffer.
    int numLines      = Math.abs(Y2 - Y1) + 1;
    int numBytes      = numLines*imageWid*dataTypeByteSize;
    int numValues     = numLines*imageWid;
    
    // Both checks run before any block is acquired, so a rejected request touches no pooled block.
    if (numBytes > bufferSize) {
      com.api.framework.util.Debug.warn(this, "_getSourceDataRegion() - Error - The requested index is larger than the buffer size");
      return(false);
    }
    if ((Y1 < 0) || (Y2 < 0) || (Y1 >= imageHgt) || (Y2 >= imageHgt)) {
      com.api.framework.util.Debug.warn(this, "_getSourceDataRegion() - Requested lines are outside image dimensions. Image Height:" + imageHgt + " Requested Y1:" + Y1 + " Y2:" + Y2);
      return(false);
    }


    FiveDDataBlockDomain queryDomain = new FiveDDataBlockDomain(imageWid, imageHgt, channel, zSection, timepoint, Y1, Y2);
    // Rows are used as given here, without the mirroring applied to pixel and line reads.
    FiveDDataBlockDomain[] segmentedDomains = queryDomain.getSegmentedDataBlockDomains(m_DataProcessor.getDestinationDataTypeByteSize());
    PooledDataBlock segmentedDB;

    for (int j = 0; j < segmentedDomains.length; j++) {
      segmentedDB = acquireProcessedPooledDataBlock(m_DataProcessor.getDataSetKeyID(), m_DataProcessor.getProcessorName(), segmentedDomains[j]);
      // A segment that cannot be acquired is only logged; destOffset does not advance, so later
      // segments are written where its rows would have gone.
      if (segmentedDB != null) {
        int seg_Y1  = segmentedDomains[j].getY1Union(queryDomain.getY1(), queryDomain.getY2());
        int seg_Y2  = segmentedDomains[j].getY2Union(queryDomain.getY1(), queryDomain.getY2());
        
        byte[] dataBuffer_seg = segmentedDB.getDataBuffer();
        int segOffset = queryDomain.getByteOffsetInDataBlock(seg_Y1, segmentedDB);
        // The row count of this segment's part of the request is inclusive of both ends.
        int dimYDiff = seg_Y2 - seg_Y1 + 1;
        int segmentNumValues = dimYDiff*imageWid;
        dataEncoder.encode(m_DataProcessor.getDestinationDataType(), segmentNumValues
          , dataBuffer_seg, segOffset, dataBuffer, destOffset);
        // destOffset advances by the bytes just written, so the next segment follows directly; 14
        // rows of width 512 at two bytes each move it 14336 bytes.
        destOffset+=(segmentNumValues*m_DataProcessor.getDestinationDataTypeByteSize());
        
        releasePooledDataBlock(segmentedDB);
      }
      else
        com.api.framework.util.Debug.warn(this, "_getSourceDataRegion() - failed to get PooledDataBlock for Key:" + m_DataProcessor.getDataSetKeyID() + " Processor:" + m_DataProcessor.getProcessorName() + " C:" + channel + " Z:" + zSection + " T:" + timepoint + " Y1:" + Y1 + " Y2:" + Y2);
    }

    return(false);
  }

  
  /**
   * Gets/creates the destination datablock and processes the source data blocks into the dest datablock which is then returned.
   * 
   * @param dataProcessor - the requesting Data Processor
   * @param srcDataProcessor - the source data processor for all of this requesting data processors source images and/or datareaders
   * @param srcDataReader - the data reader reading the data for the source datareaders
   * @param dataBlock - the datablock to fill with the projected data.
   * @param queryDomain - the domain used to query the source data. 
   * @return - true if the data was successfully acquired and processed
   */
   protected abstract boolean processPDBData(FiveDImageDataProcessor dataProcessor,
      FiveDImageDataProcessor srcDataProcessor,
      PooledDataBlockDataReader srcDataReader,
      PooledDataBlock dataBlock,
      FiveDDataBlockDomain queryDomain); 
   
                                            
  /**
   * Processes the source data held by a memory reader into the given datablock.
   * 
   * @param memoryDataReader - the memory reader holding the source data
   * @param dataProcessor - the requesting Data Processor
   * @param dataBlock - the datablock to fill with the projected data.
   * @param queryDomain - the domain used to query the source data. 
   * @return - true if the data was successfully acquired and processed
   */
  protected abstract boolean processMemoryData(FiveDImageMemoryReader memoryDataReader,
                                                            FiveDImageDataProcessor dataProcessor,
                                                            PooledDataBlock dataBlock,
                                                            FiveDDataBlockDomain queryDomain);

  
  /**
   * Reads the datablock from the cache if it is cached; otherwise processes it and caches the result.
   */
  protected boolean processCachedPDBData(FiveDImageDataProcessor dataProcessor,
                                                        FiveDImageDataProcessor srcDataProcessor,
                                                        PooledDataBlockDataReader srcDataReader,
                                                        PooledDataBlock dataBlock,
                                                        FiveDDataBlockDomain queryDomain,
                                                        String cachedDataBlockInfoName) {
    
    // Lookup is keyed by the block itself. A hit fills dataBlock from the cache, returns the cache
    // read's result without processing, and releases the cached block. A miss processes the source
    // data and then hands the filled block to the cache under cachedDataBlockInfoName, so the next
    // request for the same block is served from the cache.
    CachedDataBlock cachedDB;
    boolean ret = false;
    cachedDB = m_CachedDataBlockManager.obtainCachedDataBlock(dataBlock);
    if (cachedDB != null) {
      ret = cachedDB.readCachedData(dataBlock);
      m_CachedDataBlockManager.releaseCachedDataBlock(cachedDB);
    }
    else {
      ret         = processPDBData(dataProcessor, srcDataProcessor, srcDataReader, dataBlock, queryDomain);
      m_CachedDataBlockManager.cachePooledDataBlock(dataBlock, cachedDataBlockInfoName);
    }
    
    return(ret);
  }
  
  
  /**
   * Fills dataBlock with the source processor's data for dataBlockDomainObject without altering
   * any value. For each segment of the domain it acquires the source block, copies the rows that
   * fall in the domain sample by sample, and releases that block. Returns true only if every
   * segment was copied without an exception; any exception, including one from a segment that
   * comes back null, is logged and yields false.
   */
  public static boolean noopTransform(FiveDImageDataProcessor dataProcessor,
                          FiveDImageDataProcessor srcDataProcessor,
                          PooledDataBlockDataReader srcDataProcessor_reader,
                          FiveDDataBlockDomain dataBlockDomainObject,
                         PooledDataBlock dataBlock) {

     boolean retBoolean = false;
     try {
       String dataSetKey_ID              = dataBlock.getKeyID();
       String srcProcessorName           = srcDataProcessor.getActiveProcessorName();
       FiveDImage destImage          = srcDataProcessor.getDestinationImage();
       FiveDDataBlockDomain destQueryDim    = (FiveDDataBlockDomain)dataBlock.getDataDomainObject();
       byte[] pooledDataBlockBuffer      = dataBlock.getDataBuffer();
       int d_dataType           = destImage.getDestinationDataType();

       InterfaceByteArrayIO byteArrayIO = destImage.getByteArrayIOObject();

       // Segments are split by the source sample size, and the same segment objects locate rows
       // inside the source blocks.
       FiveDDataBlockDomain[] dataBlockDomains = dataBlockDomainObject.getSegmentedDataBlockDomains(srcDataProcessor.getDestinationDataTypeByteSize());
       for (int i = 0; i < dataBlockDomains.length; i++) {
         int seg_Y1 = dataBlockDomains[i].getY1Union(dataBlockDomainObject.getY1(), dataBlockDomainObject.getY2());
         int seg_Y2 = dataBlockDomains[i].getY2Union(dataBlockDomainObject.getY1(), dataBlockDomainObject.getY2());
         PooledDataBlock sourcePooledDataBlock = srcDataProcessor_reader.acquireProcessedPooledDataBlock(dataSetKey_ID, srcProcessorName, dataBlockDomains[i]);

         byte[] sourceDataBlockBuffer = sourcePooledDataBlock.getDataBuffer();

         int destDBOffset = 0;
         int srcDBOffset = 0;

         // Row length comes from the destination image width, and each source row is copied to the
         // same Y in the destination.
         int w = destImage.getImageWidth();

         for (int y = seg_Y1; y <= seg_Y2; y++) {
           // Offsets are computed per row because the source segment and dataBlock may start at
           // different rows, so row y sits at a different byte position in each.
           srcDBOffset = dataBlockDomains[i].getByteOffsetInDataBlock(y, sourcePooledDataBlock);
           destDBOffset = destQueryDim.getByteOffsetInDataBlock(y, dataBlock);
           int x = 0;
           int srcDataBlockOffset = srcDBOffset;
           // Each pass copies one sample and advances both offsets by its size: one byte, two for
           // shorts, four for ints and floats. For a type not listed, nothing is copied and the
           // offsets stay put.
           while (x < w) {
             // data types: 1 = byte, 2 = unsigned byte, 3 = short, 4 = unsigned short, 5/6 = int, 7 = float
             switch (d_dataType) {
               case DataProcessor.DATATYPE_SBYTE:
                 byte _byte = sourceDataBlockBuffer[srcDataBlockOffset++];

                 pooledDataBlockBuffer[destDBOffset++] = _byte;

                 break;
               case DataProcessor.DATATYPE_UBYTE:
                 int _ubyte = sourceDataBlockBuffer[srcDataBlockOffset++] & 0xFF;
                 pooledDataBlockBuffer[destDBOffset++] = (byte) (_ubyte & 0xFF);

                 break;
               case DataProcessor.DATATYPE_SSHORT:
                 byteArrayIO.writeShort(byteArrayIO.readShort(srcDataBlockOffset, sourceDataBlockBuffer), destDBOffset, pooledDataBlockBuffer);
                 destDBOffset += 2;
                 srcDataBlockOffset += 2;
                 break;
               case DataProcessor.DATATYPE_USHORT:
                 int _ushort = byteArrayIO.readUShort(srcDataBlockOffset, sourceDataBlockBuffer);
                 byteArrayIO.writeUShort(_ushort, destDBOffset, pooledDataBlockBuffer);
                 destDBOffset += 2;
                 srcDataBlockOffset += 2;
                 break;
               // Signed and unsigned 32-bit values share one path, since a raw int copy keeps
               // every bit.
               case DataProcessor.DATATYPE_SLONG:
               case DataProcessor.DATATYPE_ULONG:
                 int _int = byteArrayIO.readInt(srcDataBlockOffset, sourceDataBlockBuffer);
                 byteArrayIO.writeInt(_int, destDBOffset, pooledDataBlockBuffer);
                 destDBOffset += 4;
                 srcDataBlockOffset += 4;
                 break;
               case DataProcessor.DATATYPE_FLOAT:
                 float _float = byteArrayIO.readFloat(srcDataBlockOffset, sourceDataBlockBuffer);
                 byteArrayIO.writeFloat(_float, destDBOffset, pooledDataBlockBuffer);
                 destDBOffset += 4;
                 srcDataBlockOffset += 4;
                 break;
             }
             x++;

           }
         }
         srcDataProcessor_reader.releasePooledDataBlock(sourcePooledDataBlock);
       }
       retBoolean = true;
     } catch (Exception exc) {
       com.api.framework.util.Debug.warn("noopTransform() - Exception doing nothing to data", exc);
     }
     
     return(retBoolean);
   }
}
