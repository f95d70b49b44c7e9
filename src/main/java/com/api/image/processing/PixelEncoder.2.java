package com.api.image.processing;

import com.api.framework.geometry.RoiBox;
import com.api.framework.geometry.Shape2D;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.FiveDImage;
import com.api.image.analysis.FrameInfo;
import com.api.image.caching.PooledDataBlock;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.readers.PooledDataBlockDataReader;
import java.io.IOException;
import java.io.OutputStream;

public class PixelEncoder
  {
    /**
     * Zero source for padding pixels: each padding write copies destDataTypeByteSize bytes from
     * here, so no destination type may be wider than its 24 bytes.
     */
    private static final byte[] ZERO_BUFFER={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    private FiveDImage m_SrcImage;
    private FiveDImageDataProcessor m_SrcProcessor;
    private FiveDImage m_DestImage;

    private RoiBox m_Roi;
    private OutputStream m_OutStream;

    private boolean m_PadSizeTo16Bits=false;

    private float m_ScalingFactor;

    /** Writes the square root of the scaled pixels of the channel, z section and timepoint for the entire ROI,
    * read from the pooled data blocks, to the output stream.
    * 
    * @param channel the channel to write
    * @param section the z section to write
    * @param timepoint the timepoint to write
    * @param attrs the file attributes holding the display and transform settings
    * @return the pixel count, size, min, max and mean of the written frame
    * @throws ErrorProcessingFileException
    * @throws FailedToAllocateMemoryException
    * @throws UnsupportedFileFormatException
    * @throws IOException 
    */
    private FrameInfo _writeLinearToSquareRootFrameDataToFileFromPDB(int channel,int section,int timepoint,IGenericFileAttributes attrs) throws ErrorProcessingFileException,FailedToAllocateMemoryException,UnsupportedFileFormatException,IOException
      {
        float fileMinValue,fileMaxValue; //used to set PixelTransform
        float displayMin,displayMax,displayGamma; //used to set PixelTransform
        // These sentinels are replaced by the first pixel read and are returned unchanged when the
        // frame has no shape pixels.
        float frameMinValue=Float.MAX_VALUE;
        float frameMaxValue=-Float.MAX_VALUE;
        double frameValueSum=0.0d;
        int frameValueSumCount=0;

        int frameSize=0;
        int pixelCount=0;

        PixelTransform.TransformMethod transformScalingMethod=PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE;
        PixelTransform transformer=new PixelTransform();

        Shape2D shape=m_Roi.get3DShapeAtTimepoint(timepoint).get2DShapeAtZSection(section);

        int roiMinX=m_Roi.getMinX();
        int roiMaxX=m_Roi.getMaxX();

        int roiMinY=m_Roi.getMinY();
        int roiMaxY=m_Roi.getMaxY();

        int shapeMinY=shape.getMinY();
        int shapeMaxY=shape.getMaxY();

        int roiWidth=m_Roi.getWidth();

        int readIndex,x,y;

        float pixelValue=0;

        int srcDataType;
        int srcDataTypeByteSize;
        int destDataType;
        int destDataTypeByteSize;

        String datasetID;
        String processorName;

        byte[] dataBlocData;

        FrameInfo frameInfo;
        PooledDataBlock pdb;
        PooledDataBlockDataReader pddReader;

        int inyi,inye,stopY=0; //Direction of the y axis incrementer, initial value, end value and stop criterium
        int roiEndY,shapeStartY,shapeEndY; //Last ROI row and first/last shape rows in the direction of the y axis

        // Source pixels are always read through the swapped-order reader, while output uses the
        // destination image's own byte order.
        InterfaceByteArrayIO byteArrayIOObject=new ByteArrayIOSwapped();
        InterfaceByteArrayIO destinationByteArrayIOObject=m_DestImage.getByteArrayIOObject();

        boolean dataInverted=m_DestImage.isDataInverted();

        byte[] outputBuffer=new byte[8];

        frameInfo=new FrameInfo();

        // Inverted output walks rows from roiMaxY down to roiMinY; stopY sits one row past the
        // last row so the loop can test with != in either direction.
        if(dataInverted)
          {
            inyi=-1;
            inye=roiMaxY;
            stopY=roiMinY-1;
            roiEndY=roiMinY;
            shapeStartY=shapeMaxY;
            shapeEndY=shapeMinY;
          }
        else
          {
            inyi=1;
            inye=roiMinY;
            stopY=roiMaxY+1;
            roiEndY=roiMaxY;
            shapeStartY=shapeMinY;
            shapeEndY=shapeMaxY;
          }

        srcDataType=m_SrcProcessor.getActiveDestinationDataType();
        srcDataTypeByteSize=m_SrcProcessor.getActiveDestinationDataTypeByteSize();

        // Without attributes, the output type equals the source type. An attribute value of -1 is
        // resolved just below.
        destDataType=(attrs!=null)?attrs.getTransformPixelType():srcDataType;
        destDataTypeByteSize=DataProcessor.getDataTypeByteSize(destDataType);

        fileMinValue=m_SrcImage.getFileChannelMinValue(channel);
        fileMaxValue=m_SrcImage.getFileChannelMaxValue(channel);

        //Setup local min/max values
        displayMin=fileMinValue;
        displayMax=fileMaxValue;
        displayGamma=1.0f;

        //Scrape up the min, max, gamma associated with the file attributes selected
        if(attrs!=null)
          {
            displayMin=attrs.getDisplayMin(channel);
            displayMax=attrs.getDisplayMax(channel);
            displayGamma=attrs.getDisplayGamma(channel);
            transformScalingMethod=attrs.getTransformScalingMethod();

            //If the transform pixel type is -1, set it to the source data type
            if(attrs.getTransformPixelType()==-1)
              {
                attrs.setTransformPixelType(m_SrcProcessor.getActiveDestinationDataType());
                destDataType=attrs.getTransformPixelType();
                destDataTypeByteSize=DataProcessor.getDataTypeByteSize(destDataType);
              }
          }

        //Reset current min/max values if the transform scaling method is set to min/max, otherwise keep the channel's file min/max values
        if(transformScalingMethod==PixelTransform.TransformMethod.TRANSFORM_METHOD_DATA_MINMAX)
          {
            fileMinValue=m_SrcImage.getEnabledChannelsFileMinValue();
            fileMaxValue=m_SrcImage.getEnabledChannelsFileMaxValue();
          }

        //Configure the pixel transformer
        transformer.setTransformAttributes(srcDataType,destDataType,fileMinValue,fileMaxValue,displayMin,displayMax,displayGamma,transformScalingMethod);

        //Write empty rows for the difference between the shape's start row and the ROI's start row
        if(shapeStartY<inye)
          {
            int numExcessRows=inye-shapeStartY;

            for(y=0;y<numExcessRows;y++)
              {
                for(x=0;x<roiWidth;x++)
              {
                m_OutStream.write(ZERO_BUFFER,0,destDataTypeByteSize);
                pixelCount++;
              }
              }
          }

        datasetID=m_SrcProcessor.getActiveDataSetKeyID();
        processorName=m_SrcProcessor.getActiveProcessorName();

        pddReader=(PooledDataBlockDataReader)m_SrcProcessor.getActiveDataReaderObject();

        //First get the data from the 3d shape
        for(y=inye;y!=stopY;y+=inyi)
          {
            //Get the minx,maxx for the current y value
            int minX=shape.findMinXatY(y);
            int maxX=shape.findMaxXatY(y);

            //Write empty pixels between the ROI's min x and the current min x
            if(minX>roiMinX)
              {
                int numExcessRows=minX-roiMinX;
                for(x=0;x<numExcessRows;x++)
              {
                m_OutStream.write(ZERO_BUFFER,0,destDataTypeByteSize);
                pixelCount++;
              }
              }

            FiveDDataBlockDomain blockDomain;
            int scanDatay;

            // The source row index is flipped when the source is stored inverted. For example,
            // with 512 rows, y=0 reads row 511.
            if(m_SrcProcessor.isDataInverted())
                scanDatay=m_SrcProcessor.getActiveDestinationNumDataRows()-1-y;
            else
                scanDatay=y;

            blockDomain=new FiveDDataBlockDomain(m_SrcProcessor.getActiveDestinationNumDataColumns(),m_SrcProcessor.getActiveDestinationNumDataRows(),
                                             channel,section,timepoint,
                                             scanDatay,scanDatay);

            // The domain covers the single row scanDatay, so only the first segment is requested.
            pdb=pddReader.acquireProcessedPooledDataBlock(datasetID,processorName,blockDomain.getSegmentedDataBlockDomains(m_SrcProcessor.getActiveDestinationDataTypeByteSize(),dataInverted)[0]);

            // If no block is returned, the pixels from minX to maxX of this row are skipped
            // entirely. Only the left and right padding is written, so the row comes out shorter
            // than roiWidth.
            if(pdb!=null)
              {
                dataBlocData=pdb.getDataBuffer();

                //Byte offset of the current row in the data block
                int rowOffset=blockDomain.getByteOffsetInDataBlock(scanDatay,pdb);

                for(x=minX;x<=maxX;x++)
              {
                // x is an absolute column, not relative to the ROI. For example, rowOffset=1000,
                // x=5 and 2-byte pixels give readIndex=1010.
                readIndex=rowOffset+(x*srcDataTypeByteSize);

                //Read and transform the source pixel
                switch(srcDataType)
                    {
                        case 1: //byte
                          {
                            pixelValue=transformer.transformPixel(InterfaceByteArrayIO.readByte(readIndex,dataBlocData));
                            break;
                          }
                        case 2: //unsigned byte
                          {
                            pixelValue=transformer.transformPixel(InterfaceByteArrayIO.readUByte(readIndex,dataBlocData));
                            break;
                          }
                        case 3: //short
                          {
                            pixelValue=transformer.transformPixel(byteArrayIOObject.readShort(readIndex,dataBlocData));
                            break;
                          }
                        case 4: //unsigned short
                          {
                            pixelValue=transformer.transformPixel(byteArrayIOObject.readUShort(readIndex,dataBlocData));
                            break;
                          }
                        // Types 5 and 6 are both read as a 4-byte int.
                        case 5: //int
                        case 6:
                          {
                            pixelValue=transformer.transformPixel(byteArrayIOObject.readInt(readIndex,dataBlocData));
                            break;
                          }
                        case 7: //float
                            pixelValue=transformer.transformPixel(byteArrayIOObject.readFloat(readIndex,dataBlocData));
                            break;
                      }

                // The mean sums the transformed value before the square root, while min and max
                // track the square-rooted value. The two statistics are therefore on different
                // scales.
                frameValueSumCount++;
                pixelCount++;
                frameValueSum+=pixelValue;

                //Take the square root of the scaled pixel value
                float scaledValue=(float)Math.sqrt(pixelValue/m_ScalingFactor);

                // Update the min and max values
                if(scaledValue<frameMinValue)
              {
                frameMinValue=scaledValue;
              }
                if(scaledValue>frameMaxValue)
              {
                frameMaxValue=scaledValue;
              }

                switch(destDataType)
                  {
                    case 1: //byte
                      {
                        // Integer destinations truncate toward zero, so 10.9 is written as 10.
                        InterfaceByteArrayIO.writeByte((byte)(int)scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,1);
                        break;
                      }
                    case 2: //unsigned byte
                      {
                        InterfaceByteArrayIO.writeUByte((byte)(int)scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,1);
                        break;
                      }
                    case 3: //short
                      {
                        destinationByteArrayIOObject.writeShort((short)scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,2);
                        break;
                      }
                    case 4: //unsigned short
                      {
                        destinationByteArrayIOObject.writeUShort((short)scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,2);
                        break;
                      }
                    case 5: //int
                    case 6:
                      {
                        destinationByteArrayIOObject.writeInt((int)scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,4);
                        break;
                      }
                    case 7: //float
                      {
                        destinationByteArrayIOObject.writeFloat(scaledValue,0,outputBuffer);
                        m_OutStream.write(outputBuffer,0,4);
                        break;
                      }
                    }
              }

                //Release the dataBlockData buffer
                pddReader.releasePooledDataBlock(pdb);
              }

            //Now write any pixels needed from max x in the shape to the end of the ROI
            if(roiMaxX>maxX)
              {
                int numExcessRows=roiMaxX-maxX;
                for(x=0;x<numExcessRows;x++)
              {
                m_OutStream.write(ZERO_BUFFER,0,destDataTypeByteSize);
                pixelCount++;
              }
              }
          }

        //Write empty rows for the difference between the shape's end row and the ROI's end row
        if(shapeEndY<roiEndY)
          {
            int numExcessRows=roiEndY-shapeEndY;

            for(y=0;y<numExcessRows;y++)
              {
                for(x=0;x<roiWidth;x++)
              {
                m_OutStream.write(ZERO_BUFFER,0,destDataTypeByteSize);
                pixelCount++;
              }
              }
          }

        //Calculate the frame size
        frameSize=pixelCount*destDataTypeByteSize;

        //Make sure the frame size is an even multiple of 16-bits
        if(m_PadSizeTo16Bits==true)
          {
            // The extra byte is outputBuffer[0], which holds whatever the last written pixel left
            // there, or 0 if no pixel was written. For example, 5 one-byte pixels give frameSize
            // 5, which becomes 6.
            if((frameSize&0x1)==1)
              {
                //write 1 more byte to the channel
                m_OutStream.write(outputBuffer,0,1);
                frameSize++;
              }
          }

        // Flushing lets the caller rely on the whole frame having reached the stream when this
        // returns.
        m_OutStream.flush();

        frameInfo.setPixelCount(pixelCount);
        frameInfo.setFrameSize(frameSize);
        frameInfo.setFrameMin(frameMinValue);
        frameInfo.setFrameMax(frameMaxValue);
        // If no shape pixel was read, this divides 0.0 by 0 in double arithmetic, giving NaN. In
        // that case min and max keep their starting sentinels.
        frameInfo.setFrameMean((float)(frameValueSum/frameValueSumCount));

        return frameInfo;
      }
  }
