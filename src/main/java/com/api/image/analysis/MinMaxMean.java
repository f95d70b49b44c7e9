package com.api.image.analysis;

import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.FiveDImage;
import com.api.image.caching.PooledDataBlock;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidPixelResultException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.readers.MemoryImageReader;
import com.api.image.processing.readers.PooledDataBlockDataReader;
import com.api.iwl.util.PerfUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Holds per-frame min, max, mean, sum, pixel count and signal-to-background ratio, indexed
 * [z][t][channel]. Every per-frame array is sized by _init, so the channel index is the
 * enabled-channel slot, not the raw image channel.
 */
public class MinMaxMean {
  
  // Whether to calculate the signal-to-background ratio
  public static boolean calculateSBR() { return true; }
  
  private static final int MIN_INDEX = 0;   private static final int MAX_INDEX = 1;   private static final int MEAN_INDEX = 2;
  private float   m_MinMaxMeanArray[][][][];
  private double  m_TotalArray[][][];   
  private long    m_CountArray[][][];   
  
  // Signal-to-background ratio
  private static final int HIST_SIZE = 8192; 	// Number of histogram bins
  private double  m_SBRArray[][][];
      
  private int m_NumChannels;
  private int m_NumTimePoints;
  private int m_NumZSections;
  
  private static int m_num_times_used = 0;
  
  // Thread pool for parallel calculation
  private static ExecutorService m_ThreadPool = Executors.newCachedThreadPool();
  
  /**
   * Worker for one horizontal band of an unsigned-short frame. It keeps its own min, max, sum and
   * histogram, so bands can run in parallel with no shared writes; the caller merges them after
   * all bands finish.
   */
  private class Accumulator implements Callable<Void> {
    private int y1, y2;
    private int x1, x2;
    private InterfaceByteArrayIO byteReader;
    private int lineWidth;
    private byte[] data;
  
    public Accumulator(byte data[], InterfaceByteArrayIO byteReader, int y1, int y2,
                       int x1, int x2, int lineWidth ) {
      this.data = data;
      this.byteReader = byteReader;
      this.y1 = y1;
      this.y2 = y2;
      this.x1 = x1;
      this.x2 = x2;
      this.lineWidth = lineWidth;
      
      if (calculateSBR()) {
        frameSrbHistogram = new int[HIST_SIZE];
      }
    }
    
    @Override
    public Void call() {
      int step = 0;
      int histStep = 0;
      int numPixelsToStep = (ICScanner.getSharedInstance().getCamera()).getMaxDigitalValue() + 1;
      // Integer division: a 4096-level camera gives 4096/8192 = 0, which the next check replaces
      // by 2, so bins then hold two values each.
      histStep = numPixelsToStep/HIST_SIZE;
      if (histStep < 1) {
        histStep = 2;
      }  	

      // y2 is exclusive, so adjacent workers split a row range without overlap.
      for (int y = y1; y < y2; ++y) {
        int by = y * lineWidth;
        // x is a byte offset, and stepping by 2 moves one unsigned 16-bit pixel. x2 is inclusive,
        // so the caller must pass the byte offset of the last pixel, not one past it.
        for (int x = x1; x <= x2; x += 2) {
          
          int val = byteReader.readUShort(by+x, data);
          // Both bounds are tested for every value, since they start at opposite extremes.
          if (val < frameMinResult) frameMinResult = val;
          if (val > frameMaxResult) frameMaxResult = val;
          frameAccumulator += val;
          
          // SBR
          if (calculateSBR()) {
            // The bin is val/histStep, and a value at or above HIST_SIZE*histStep goes into the top
            // bin. With a max digital value of 65535, histStep is 65536/8192 = 8 and the highest
            // value 65535 lands in bin 8191.
            frameSrbHistogram[Math.min(val/histStep, HIST_SIZE-1)]++;
          }
        }     	
      }
      return null;
    }
  
    protected float frameMaxResult = -Float.MAX_VALUE;
    protected float frameMinResult = Float.MAX_VALUE;;
    protected double  frameAccumulator = 0;
    protected int[] frameSrbHistogram = null;	// Histogram counts for data range
    protected int frameSignal = 0;
  }
  
  public MinMaxMean(int numChannelsToCalculateValuesFor, int numZSections, int numTimePoints) {
    _init(numChannelsToCalculateValuesFor, numZSections, numTimePoints);
  }
  
  public MinMaxMean(RoiBox roiBox) {
    _init(roiBox.getNumEnabledChannels(), roiBox.getNumZSections(), roiBox.getNumTimePoints());
  }
  
  private void _init(int numChannelsToCalculateValuesFor, int numZSections, int numTimePoints) {
    m_NumChannels = numChannelsToCalculateValuesFor;
    m_NumZSections = numZSections;
    m_NumTimePoints = numTimePoints;
    m_MinMaxMeanArray = new float[m_NumZSections][m_NumTimePoints][m_NumChannels][3];
    m_TotalArray = new double[m_NumZSections][m_NumTimePoints][m_NumChannels];
    m_CountArray = new long[m_NumZSections][m_NumTimePoints][m_NumChannels];
    
    // SBR
    if (calculateSBR()) {
      m_SBRArray = new double[m_NumZSections][m_NumTimePoints][m_NumChannels];
    }
    
    invalidateAllEntries();
  }
  
  public int getNumChannels() {
    return m_NumChannels;
  }
  
  /**
   * NaN marks a frame as not computed. The per-channel aggregates skip NaN entries, and sums and
   * counts are not reset here.
   */
  public void invalidateAllEntries() {
    for (int z = 0; z < m_NumZSections; z++) {
      for (int t = 0; t < m_NumTimePoints; t++) {
        for (int c = 0; c < m_NumChannels; c++) {
          m_MinMaxMeanArray[z][t][c][MIN_INDEX] = Float.NaN;
          m_MinMaxMeanArray[z][t][c][MAX_INDEX] = Float.NaN;
          m_MinMaxMeanArray[z][t][c][MEAN_INDEX] = Float.NaN;
        }
      }
    }
  }
  
  /**
   * Reallocates every array, so all earlier values are lost.
   */
  public void setArraySizes(int numChannelsToCalculateValuesFor, int numZSections, int numTimePoints) {
	_init(numChannelsToCalculateValuesFor, numZSections, numTimePoints);
  }
  
  public void setFrameMin(int channelIndex, int zIndex, int timeIndex, float min) {
    m_MinMaxMeanArray[zIndex][timeIndex][channelIndex][MIN_INDEX] = min;
  }
  public void setFrameMax(int channelIndex, int zIndex, int timeIndex, float max) {
    m_MinMaxMeanArray[zIndex][timeIndex][channelIndex][MAX_INDEX] = max;
  }
  public void setFrameMean(int channelIndex, int zIndex, int timeIndex, float mean) {
    m_MinMaxMeanArray[zIndex][timeIndex][channelIndex][MEAN_INDEX] = mean;
  }
  
  public void setFrameSum(int channelIndex, int zIndex, int timeIndex, double sum) {
    m_TotalArray[zIndex][timeIndex][channelIndex] = sum;
  }
  
  public void setFrameCount(int channelIndex, int zIndex, int timeIndex, long count) {
    m_CountArray[zIndex][timeIndex][channelIndex] = count;
  }
  
  public void setFrameSBR(int channelIndex, int zIndex, int timeIndex, double sbr) {
    if (calculateSBR()) {
      m_SBRArray[zIndex][timeIndex][channelIndex] = sbr;
    }
  }
  
  public float getFrameMin(int channelIndex, int zIndex, int timeIndex) {
    return(m_MinMaxMeanArray[zIndex][timeIndex][channelIndex][MIN_INDEX]);
  }
  public float getFrameMax(int channelIndex, int zIndex, int timeIndex) {
    return(m_MinMaxMeanArray[zIndex][timeIndex][channelIndex][MAX_INDEX]);
  }
  public float getFrameMean(int channelIndex, int zIndex, int timeIndex) {
    return(m_MinMaxMeanArray[zIndex][timeIndex][channelIndex][MEAN_INDEX]);
  }
  
  public double getFrameSum(int channelIndex, int zIndex, int timeIndex) {
    return m_TotalArray[zIndex][timeIndex][channelIndex];
  }
  
  public long getFrameCount(int channelIndex, int zIndex, int timeIndex) {
    return m_CountArray[zIndex][timeIndex][channelIndex];
  }

  public double getFrameSBR(int channelIndex, int zIndex, int timeIndex) {
    // Returns 1.0 when the ratio is not computed, which means neither signal nor background
    // dominates.
    return calculateSBR() ? m_SBRArray[zIndex][timeIndex][channelIndex] : 1.0;	// Set to 1 in case we are not calc.
  }
  
  public float getChannelMin(int channelIndex) {
    // If no frame is valid, Float.MAX_VALUE is returned.
    float min = Float.MAX_VALUE;
    for (int t = 0; t < m_NumTimePoints; t++) {
      for (int z = 0; z < m_NumZSections; z++) {
        float minVal = m_MinMaxMeanArray[z][t][channelIndex][MIN_INDEX];
        if (!Float.isNaN(minVal) && (minVal < min)) {
          min = minVal;
        }
      }
    }
    return(min);
  }
  
  public float getChannelMax(int channelIndex) {
    // If no frame is valid, -Float.MAX_VALUE is returned.
    float max = -Float.MAX_VALUE;
    for (int t = 0; t < m_NumTimePoints; t++) {
      for (int z = 0; z < m_NumZSections; z++) {
        float maxVal = m_MinMaxMeanArray[z][t][channelIndex][MAX_INDEX];
        if (!Float.isNaN(maxVal) && (maxVal > max)) {
          max = maxVal;
        }
      }
    }
    return(max);
  }
  
  /**
   * The mean of frame means, unweighted by pixel count. With no valid frames it returns 0.
   */
  public float getChannelMean(int channelIndex) {
    float mean = 0.0f;
    double sum = 0;
    int numValidPoints = 0;
    for (int t = 0; t < m_NumTimePoints; t++) {
      for (int z = 0; z < m_NumZSections; z++) {
        float meanValue = m_MinMaxMeanArray[z][t][channelIndex][MEAN_INDEX];
        if (!Float.isNaN(meanValue)) {
          sum += meanValue;
          numValidPoints++;
        }
      }
    }
    if (numValidPoints > 0) {
      mean = (float)(sum / (double)numValidPoints);
    }
    return(mean);
  }
  
  public double getChannelSum(int channelIndex) {
    double mean = 0.0f;
    double sum = 0;
    for (int t = 0; t < m_NumTimePoints; t++) {
      for (int z = 0; z < m_NumZSections; z++) {
        double meanValue = m_TotalArray[z][t][channelIndex];
        if (!Double.isNaN(meanValue)) {
          sum += meanValue;
        }
      }
    }
    return(sum);
  }
  
  public long getChannelCount(int channelIndex) {
    long mean = 0l;
    long sum = 0;
    for (int t = 0; t < m_NumTimePoints; t++) {
      for (int z = 0; z < m_NumZSections; z++) {
        long meanValue = m_CountArray[z][t][channelIndex];
        sum += meanValue;
      }
    }
    return(sum);
  }
  
  /**
   * The mean of frame ratios. Only NaN entries are skipped, and uncomputed entries hold 0 after
   * allocation.
   */
  public double getChannelSBR(int channelIndex) {
    if (!calculateSBR()) {
      return 1.0;
    }
    
    double sbrMean = 0.0;
    double sbrSum = 0;
    int validPoints = 0;
    for (int t = 0; t < m_NumTimePoints; t++) {
      for (int z = 0; z < m_NumZSections; z++) {
        double meanValue = m_SBRArray[z][t][channelIndex];
        if (!Double.isNaN(meanValue)) {
          sbrSum += meanValue;
          validPoints++;
        }
      }
    }
    if (validPoints > 0) {
      sbrMean = sbrSum / validPoints;
    }
    return(sbrMean);
  }
  
  
  /**
   *  Calculate the values for each frame in the RoiBox
   * 
   * @param dataProcessorObject
   * @param roiBox
   * @throws InvalidPixelResultException
   */
  public void computeMinMaxMeanValues(FiveDImageDataProcessor dataProcessorObject, RoiBox roiBox) throws InvalidPixelResultException {
    
    try {
      // Image channels 0..14 are scanned. Only those the ROI enables get a slot, at the index the
      // ROI reports.
      for (int channelIndex = 0; channelIndex < 15; channelIndex++) {
        int enabledChannelIndex = roiBox.getEnabledIndexFromChannelIndex(channelIndex);
        if (enabledChannelIndex != -1) {
          // channel enabled
          int roiFrameZIndex = 0;
          int roiFrameTimeIndex = 0;
          // The ROI time and z ranges are inclusive and are rebased to 0 for the per-frame arrays.
          for (int framet = roiBox.getMinTime(); framet <= roiBox.getMaxTime(); framet++, roiFrameTimeIndex++) {
            roiFrameZIndex = 0;
            for (int framez = roiBox.getMinZ(); framez <= roiBox.getMaxZ(); framez++, roiFrameZIndex++) {
              MinMaxMeanValues minMaxMeanStruct = this._getFrameMinMaxMean(dataProcessorObject, roiBox, channelIndex, framez, framet);
              this.setFrameMin(enabledChannelIndex, roiFrameZIndex, roiFrameTimeIndex, minMaxMeanStruct.m_Min);
              this.setFrameMax(enabledChannelIndex, roiFrameZIndex, roiFrameTimeIndex, minMaxMeanStruct.m_Max);
              this.setFrameMean(enabledChannelIndex, roiFrameZIndex, roiFrameTimeIndex, minMaxMeanStruct.m_Mean);
              this.setFrameSum(enabledChannelIndex, roiFrameZIndex, roiFrameTimeIndex, minMaxMeanStruct.m_Sum);
              this.setFrameCount(enabledChannelIndex, roiFrameZIndex, roiFrameTimeIndex, minMaxMeanStruct.m_Count);
              this.setFrameSBR(enabledChannelIndex, roiFrameZIndex, roiFrameTimeIndex, minMaxMeanStruct.m_SBR);
            }
          }
        }
      }
    } catch (InvalidPixelResultException e) {
      throw e;
    } catch (Exception e) {
      // catch any exceptions and log...
      Debug.warn(this, "computeMinMaxMeanValues() - Exception in computing MinMaxMean", e);
    }
  }
  
  /**
   *  Calculate the values for each frame in the Channel
   * 
   * @param dataProcessorObject
   * @param channelIndex
   * @throws InvalidPixelResultException
   */
  public void computeMinMaxMeanValues(FiveDImageDataProcessor dataProcessorObject, int channelIndex) throws InvalidPixelResultException {
    
    try {

      int minX = 0;
      int minY = 0;
      int maxX = dataProcessorObject.getActiveDestinationNumDataColumns() - 1;
      int maxY = dataProcessorObject.getActiveDestinationNumDataRows() - 1;
      FiveDImage destinationImage = dataProcessorObject.getDestinationImage();
      for (int time = 0; time < destinationImage.getNumTimePoints(); time++) {
        for (int z = 0; z < destinationImage.getNumZSections(); z++) {
          MinMaxMeanValues minMaxMeanStruct = this._getFrameMinMaxMeanFromPDB(dataProcessorObject, minX, maxX, minY, maxY, channelIndex, z, time);
          this.setFrameMin(channelIndex, z, time, minMaxMeanStruct.m_Min);
          this.setFrameMax(channelIndex, z, time, minMaxMeanStruct.m_Max);
          this.setFrameMean(channelIndex, z, time, minMaxMeanStruct.m_Mean);
          this.setFrameSum(channelIndex, z, time, minMaxMeanStruct.m_Sum);
          this.setFrameCount(channelIndex, z, time, minMaxMeanStruct.m_Count);
          this.setFrameSBR(channelIndex, z, time, minMaxMeanStruct.m_SBR);
        }
      }
    } catch (InvalidPixelResultException e) {
      throw e;
    } catch (Exception e) {
      // catch any exceptions and log...
      Debug.warn(this, "computeMinMaxMeanValues() - Exception in computing MinMaxMean", e);
    }
  }
  
  /**
   *  Calculate the values for every channel/frame in the entire DataProcessor object given.
   * 
   * @param dataProcessorObject
   * @throws InvalidPixelResultException
   */
  public void computeMinMaxMeanValues(FiveDImageDataProcessor dataProcessorObject) throws InvalidPixelResultException {
	  
	MinMaxMeanValues minMaxMeanStruct = null;
    
    try {
      int minX = 0;
      int minY = 0;
      int maxX = dataProcessorObject.getActiveDestinationNumDataColumns() - 1;
      int maxY = dataProcessorObject.getActiveDestinationNumDataRows() - 1;
      FiveDImage destinationImage = dataProcessorObject.getDestinationImage();
      
      // Go through all frames (we will probably run into some kind of memory limitation when this happens
      // as the number of frames is intrinsically unlimited!)
      int dataReaderType = destinationImage.getDataReaderType();
      
      for (int c = 0; c < destinationImage.getNumChannels(); c++) {
        for (int t = 0; t < destinationImage.getNumTimePoints(); t++) {
          for (int z = 0; z < destinationImage.getNumZSections(); z++) {
        	  
            switch (dataReaderType) {
            // Reader type 0 reads from pooled data blocks and 1 from a memory buffer. Any other
            // type is reported as invalid data.
            case DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK: // pooled data blocks
              minMaxMeanStruct = this._getFrameMinMaxMeanFromPDB(dataProcessorObject, minX, maxX, minY, maxY, c, z, t);
              break;
            case DataProcessor.DATAREADER_TYPE_MEMORY: // memory
              minMaxMeanStruct = this._getFrameMinMaxMeanFromMemory(dataProcessorObject, minX, maxX, minY, maxY, c, z, t);
              break;
            default:
              // TODO: File case here
            	throw new InvalidPixelResultException("MinMaxMean::computeMinMaxMeanValues() - Unsupported data reader type");
            }
            this.setFrameMin(c, z, t, minMaxMeanStruct.m_Min);
            this.setFrameMax(c, z, t, minMaxMeanStruct.m_Max);
            this.setFrameMean(c, z, t, minMaxMeanStruct.m_Mean);
            this.setFrameSum(c, z, t, minMaxMeanStruct.m_Sum);
            this.setFrameCount(c, z, t, minMaxMeanStruct.m_Count);
            this.setFrameSBR(c, z, t, minMaxMeanStruct.m_SBR);
          }
        }
      }

    } catch (InvalidPixelResultException e) {
      throw e;
    } catch (Exception e) {
      // catch any exceptions and log...
      Debug.warn(this, "computeMinMaxMeanValues() - Exception in computing MinMaxMean", e);
    }
  }
  
  /**
   *  Get the min, max, mean for this channel/time-frame/z-frame as a struct. The mean is computed because this is often
   *  available 'for free'...
   * 
   * @param dataProcessorObject
   * @param roiBox
   * @param channelIndex
   * @param zIndex
   * @param timeIndex
   * @return
   * @throws IOException
   * @throws FailedToAllocateMemoryException
   * @throws ErrorProcessingFileException
   * @throws InvalidPixelResultException
   */
  private MinMaxMeanValues _getFrameMinMaxMean(FiveDImageDataProcessor dataProcessorObject, RoiBox roiBox, int channelIndex, int zIndex, int timeIndex)
  throws IOException, FailedToAllocateMemoryException, ErrorProcessingFileException, InvalidPixelResultException	{
    
    return _getFrameMinMaxMeanFromPDB(dataProcessorObject, roiBox.getMinX(), roiBox.getMaxX(), roiBox.getMinY(), roiBox.getMaxY(), channelIndex,
        zIndex, timeIndex);
  }
    
  /**
   *  Get the min, max, mean for this channel/time-frame/z-frame as a struct. The mean is computed because this is often
   *  available 'for free'...
   * 
   * @param dataProcessorObject
   * @param channelIndex
   * @param zIndex
   * @param timeIndex
   * @return
   * @throws IOException
   * @throws FailedToAllocateMemoryException
   * @throws ErrorProcessingFileException
   * @throws InvalidPixelResultException
   */
  private MinMaxMeanValues _getFrameMinMaxMeanFromMemory(FiveDImageDataProcessor dataProcessorObject, int minX, int maxX, int minY, int maxY,
                                                         int channelIndex, int zIndex, int timeIndex)
  throws IOException, FailedToAllocateMemoryException, ErrorProcessingFileException, InvalidPixelResultException	{
    
    Boolean validMinMaxMean = null;
    {
      // open context to make pixel IO objects garbage collectable to save on memory...
      boolean validDataBuffer = true;
      float maxResult, minResult;
      minResult = maxResult = -Float.MAX_VALUE;
      minResult = Float.MAX_VALUE;
      double accumulator = 0.0;
      
      // SBR
      int[] srbHistogram = new int[HIST_SIZE];
      
      // Inclusive bounds on both axes: x 0..511 and y 0..511 give 262144 pixels.
      int numPixelsInMinMeanMax = ( (maxX - minX) + 1) * ( (maxY - minY) + 1);
      
      PerfUtil.PerfMark pMark = PerfUtil.getSharedInstance().get(this);
           
      MemoryImageReader iReader = (MemoryImageReader)dataProcessorObject.getDataReaderObject();
      InterfaceByteArrayIO pixelIO = dataProcessorObject.getDestinationImage().getByteArrayIOObject();
      
      int width = iReader.getWidth();
      int pixType = iReader.getDataType();
      // Bytes per row for the full buffer width, so y*bpr locates a row even when minX is not
      // zero.
      int bpr = width * DataProcessor.getDataTypeByteSize(pixType);
      
      byte data[] = iReader.getDataBuffer(channelIndex, zIndex, timeIndex);
      
      switch (pixType) {
        case DataProcessor.DATATYPE_SBYTE: { // byte
          int by;
          byte val;
          for (int y = minY; y <= maxY; ++y) {
            by = y * bpr;
            for (int x = minX; x <= maxX; ++x) {
              val = data[by+x];
              // Both bounds are tested for every pixel, since min starts at +MAX and max at -MAX.
              if (val < minResult) minResult = val;
              if (val > maxResult) maxResult = val;
              accumulator += val; 
            }
          }
          break;
        }
        case DataProcessor.DATATYPE_UBYTE: { // unsigned byte
          int by;
          int val;
          for (int y = minY; y <= maxY; ++y) {
            by = y * bpr;
            for (int x = minX; x <= maxX; ++x) {
              val = (data[by+x] & 0xFF);
              if (val < minResult) minResult = val;
              if (val > maxResult) maxResult = val;
              accumulator += val; 
            }
          }
          break;
        }
        case DataProcessor.DATATYPE_SSHORT: { // short
          int by;
          short val;
          for (int y = minY; y <= maxY; ++y) {
            by = y * bpr;
            for (int x = minX; x <= maxX; ++x) {
              val = pixelIO.readShort(by+(x << 1), data);
              if (val < minResult) minResult = val;
              if (val > maxResult) maxResult = val;
              accumulator += val; 
            }
          }
          break;
        }
        case DataProcessor.DATATYPE_USHORT: { // unsigned short
          
          // The inner loop runs once per pixel, so the rows are split across CPUs and
          // each part is accumulated separately.
          
          int xend = maxX * 2;
          // Seeding both bounds with pixel 0 keeps them valid even when a band sees no values. It
          // reads byte offset 0 of the buffer, not the ROI origin.
          maxResult = minResult = pixelIO.readUShort(0, data);	// Seed with the first pixel value
          
          // Split up the work into multiple CPUs if we have enough of it
          // Calculate the number of cpus to use based on 512 rows per cpu
          int cpus_to_use_calculated = 1 + (maxY-minY)/512;
          int cpus_available = Runtime.getRuntime().availableProcessors();
          int cpus_to_use = Math.min(cpus_to_use_calculated, cpus_available);
          // Rows are split evenly and the last band takes the remainder. For example, 1100 rows on
          // 3 CPUs gives delta 366, bands of 366, 366 and 368 rows.
          int delta = (maxY - minY + 1)/cpus_to_use;
          List<Accumulator> lst = new ArrayList<Accumulator>();
          for (int cpu = 0; cpu < cpus_to_use; ++cpu) {
            int this_ymin = minY + cpu*delta;
            int this_ymax = this_ymin + delta;
            if (cpu == cpus_to_use-1) this_ymax = maxY+1;
            lst.add(new Accumulator(data, pixelIO, this_ymin, this_ymax, 
                       minX, xend, bpr));
          }
          // A single band runs on the calling thread to avoid pool overhead.
          if (cpus_to_use == 1) lst.get(0).call();
          else {
            try {
              // invokeAll returns only after every band completes, so reading the accumulators
              // below sees finished results. A failed band or an interrupt makes the frame invalid.
              for (Future<Void> f : m_ThreadPool.invokeAll(lst)) {
                f.get();
              }
            } catch (InterruptedException e) {
              Thread.currentThread().interrupt();
              throw new InvalidPixelResultException("MinMaxMean::computeMinMaxMeanValues() - Interrupted");
            } catch (ExecutionException e) {
              throw new InvalidPixelResultException("MinMaxMean::computeMinMaxMeanValues() - Invalid Data");
            }
          }
          
          // Gather up the results of the CPU calculation
          accumulator = 0;
          // The histogram is filled only in this case, so for other pixel types the ratio comes
          // from an all-zero histogram.
          Arrays.fill(srbHistogram, 0);	// SBR
          for (Accumulator res: lst) {
			    accumulator += res.frameAccumulator;
				if (res.frameMinResult < minResult) minResult = res.frameMinResult;
				if (res.frameMaxResult > maxResult) maxResult = res.frameMaxResult;
				
				// SBR: Get total histogram for whole ROI
				if (calculateSBR()) {
					for (int i=0; i<HIST_SIZE; i++) {
						srbHistogram[i] += res.frameSrbHistogram[i];
					}
				}
          }
          
          break;
        }
        case DataProcessor.DATATYPE_SLONG: // int
        case DataProcessor.DATATYPE_ULONG: { // unsigned int
          int by;
          int val;
          for (int y = minY; y <= maxY; ++y) {
            by = y * bpr;
            for (int x = minX; x <= maxX; ++x) {
              val = pixelIO.readInt(by+(x << 2), data);
              if (val < minResult) minResult = val;
              if (val > maxResult) maxResult = val;
              accumulator += val; 
            }
          }
          break;
        }
        case DataProcessor.DATATYPE_FLOAT: { // float
          int by;
          float val;
          for (int y = minY; y <= maxY; ++y) {
            by = y * bpr;
            for (int x = minX; x <= maxX; ++x) {
              val = pixelIO.readFloat(by+(x << 2), data);
              if (val < minResult) minResult = val;
              if (val > maxResult) maxResult = val;
              accumulator += val; 
            }
          }
          break;
        }
        default: {
          break;
        }
      }
        
      if (validDataBuffer) {
        
        MinMaxMeanValues minMaxMeanStruct = new MinMaxMeanValues();
        
        minMaxMeanStruct.m_Min= minResult;
        minMaxMeanStruct.m_Max	= maxResult;
        minMaxMeanStruct.m_Count = numPixelsInMinMeanMax;
        minMaxMeanStruct.m_Sum = accumulator;
        if (numPixelsInMinMeanMax > 0) {
          minMaxMeanStruct.m_Mean = (float)(accumulator / numPixelsInMinMeanMax);
        } else {
          minMaxMeanStruct.m_Mean = 0.0f;
        }
        
        // SBR: calculate the background and the signal
        if (calculateSBR()) {
        	
	    	// SBR: Calculate component step size (integer division, as in the accumulator)
			int numPixelsToStep = ICScanner.getSharedInstance().getCamera().getMaxDigitalValue() + 1;
			double histStep = numPixelsToStep / HIST_SIZE;
			
			// Must have a histSize of at least 2 values in the histogram to get a valid SRB
			if (histStep < 1) {
				histStep = 2;
			}  	

        	/*
        	 * Signal to Background ratio: Background as peak count in histogram
        	 */
        	
        	// Find the peak on the histogram
        	double peakCount = 0;
        	int peakPos = 1;
        	// Bin 0 and the top bins are excluded, so pixels stuck at zero or at saturation cannot
        	// become the background peak. peakPos stays 1 when all counted bins are empty.
        	for (int i=1; i<HIST_SIZE-3; i++) {
        		if (peakCount < srbHistogram[i]) {
        			peakCount = srbHistogram[i];
        			peakPos = i;
        		}
        	}
        	
        	// Find the background level as a peak position
        	double background = peakPos*histStep;
        	if (background < 1) {
        		// Only possible if histStep falls below 2, since peakPos is at least 1.
        		background = histStep/2;	// Avoid a zero background (and a later /0), use 1/2 of a step
        	}
        
        	// TODO: Skip saturated pixels - identify by binning them and gathering them up at the ends of the histogram
        	
        	// ...and signal as a mean of the brightest 5% of the pixels
			double signal = 0;
			// The signal is the mean of the brightest 5% of ROI pixels. For a 1000×1000 ROI, that
			// is 50000 pixels taken from the top bin downward, with the last bin partly counted.
			int maxSignalPixels = (int)(0.05*numPixelsInMinMeanMax);
			int pixelsSeen = 0;
			int bin = HIST_SIZE-1;
			while (bin > 0) {
				// Bins are walked down to bin 1, so bin 0 never adds to the signal. The partial
				// count in the else branch fills exactly maxSignalPixels.
				if (pixelsSeen + srbHistogram[bin] < maxSignalPixels) {
					signal += histStep * bin * srbHistogram[bin];
					pixelsSeen += srbHistogram[bin];
				} else {
					signal += histStep * bin * (maxSignalPixels-pixelsSeen);
					break;
				}
				bin--;
			}
			
			// Calculate the SBR as signal over background			
			double sbr = signal/maxSignalPixels;			
			// Ratio of the brightest-5% mean to the modal background. For example, a signal of
			// 4000 over a background of 800 gives 5.0.
			minMaxMeanStruct.m_SBR	= sbr/background;
			
			// Signal saturation diagnostic
			double undersaturate = (double)srbHistogram[0];
			double oversaturate = (double)srbHistogram[HIST_SIZE-1];
			Debug.info(String.format("SBR=%.1f,S=%.0f,B=%.0f,SUB=%d (%.1f%%),SAT=%d (%.1f%%)", 
					minMaxMeanStruct.m_SBR, sbr, background,
					(int)(undersaturate), 100.0*undersaturate/numPixelsInMinMeanMax,
					(int)(oversaturate), 100.0*oversaturate/numPixelsInMinMeanMax));
        }
        
        m_num_times_used++;
        pMark.mark("MinMaxMean times used=" + m_num_times_used);
          
        return minMaxMeanStruct;
      }
    }
    throw new InvalidPixelResultException("MinMaxMean::computeMinMaxMeanValues() - Invalid Data");
  }
  
  
  /**
   *  Get the min, max, mean for this channel/time-frame/z-frame as a struct. The mean is computed because this is often
   *  available 'for free'...
   * 
   * @param dataProcessorObject
   * @param channelIndex
   * @param zIndex
   * @param timeIndex
   * @return
   * @throws IOException
   * @throws FailedToAllocateMemoryException
   * @throws ErrorProcessingFileException
   * @throws InvalidPixelResultException
   */
  private MinMaxMeanValues _getFrameMinMaxMeanFromPDB(FiveDImageDataProcessor dataProcessorObject, int minX, int maxX, int minY, int maxY, int channelIndex, int zIndex, int timeIndex)
  throws IOException, FailedToAllocateMemoryException, ErrorProcessingFileException, InvalidPixelResultException	{
    
    Boolean validMinMaxMean = null;
    // open context to make pixel IO objects garbage collectable to save on memory...
      boolean validDataBuffer = true;
      float maxResult, minResult;
      minResult = maxResult = -Float.MAX_VALUE;
      minResult = Float.MAX_VALUE;
      long numPixelsInMinMeanMax = 0;
      double accumulator = 0.0;
      {
        PooledDataBlockDataReader pdbReader = (PooledDataBlockDataReader)dataProcessorObject.getActiveDataReaderObject();
        
        FiveDDataBlockDomain roiBoxDomain = new FiveDDataBlockDomain(dataProcessorObject.getActiveDestinationNumDataColumns(),
                                                                         dataProcessorObject.getActiveDestinationNumDataRows(),
                                                                         channelIndex, zIndex, timeIndex, minY, maxY);
        
        FiveDDataBlockDomain segmentDomainArray[] = roiBoxDomain.getSegmentedDataBlockDomains(dataProcessorObject.getActiveDestinationDataTypeByteSize());
        int dbIndex = 0;
        // A frame can span several pooled blocks. Each is acquired, scanned for the rows it holds
        // inside minY..maxY, and released before the next.
        for (dbIndex = 0; dbIndex < segmentDomainArray.length; dbIndex++) {
          PooledDataBlock dataBlock = pdbReader.acquireProcessedPooledDataBlock(dataProcessorObject.getActiveDataSetKeyID(),
                                                                                dataProcessorObject.getActiveProcessorName(),
                                                                                segmentDomainArray[dbIndex]);
          if (dataBlock != null) {
            FiveDDataBlockDomain dBlockDomain = segmentDomainArray[dbIndex];
            
            // the data block could cover a much larger area than our required area, truncate to the required area.
            int lowerYG = dBlockDomain.getY1Union(minY, maxY);
            int higherYG = dBlockDomain.getY2Union(minY, maxY);
            
            // iterate over the rows of the rectangle we want that this block holds
            for (int j = lowerYG; j <= higherYG; j++) {
              int byteOffsetInDataBlock = dBlockDomain.getByteOffsetInDataBlock(j, dataBlock);
              for (int x = minX; x <= maxX; x++) {
                float val = dataBlock.getBufferDataValue(x, byteOffsetInDataBlock);
                // A NaN pixel marks the frame invalid and stops the scan. The break leaves only
                // the x loop, but the check after release ends the block loop.
                if (Float.isNaN(val)) {
                  validDataBuffer = false;
                  break;
                } else {
                  accumulator += val;
                  numPixelsInMinMeanMax++;
                  // Both bounds are tested for every value, since they start at opposite extremes.
                  if (val > maxResult) {
                    maxResult = val;
                  }
                  if (val < minResult) {
                    minResult = val;
                  }
                }
              }
            }
            
            pdbReader.releasePooledDataBlock(dataBlock);
            
            if (!validDataBuffer) {
              break;
            }
            
          } else {
            // A missing block makes the whole frame invalid and the caller gets
            // InvalidPixelResultException.
            validDataBuffer = false;
            break;
          }
        }
      }
      
      if (validDataBuffer) {
        MinMaxMeanValues minMaxMeanStruct = new MinMaxMeanValues();
        minMaxMeanStruct.m_Min= minResult;
        minMaxMeanStruct.m_Max	= maxResult;
        minMaxMeanStruct.m_Count = numPixelsInMinMeanMax;
        minMaxMeanStruct.m_Sum = accumulator;
        // With no pixels, m_Mean keeps the default from MinMaxMeanValues.
        if (numPixelsInMinMeanMax > 0) {
          minMaxMeanStruct.m_Mean = (float)(accumulator / numPixelsInMinMeanMax);
        }
        return minMaxMeanStruct;
      }
      throw new InvalidPixelResultException("MinMaxMean::computeMinMaxMeanValues() - Invalid Data");
  }
    
  public void transformValues(FiveDImageDataProcessor dataProcessorObject, IGenericFileAttributes fileAttributes, RoiBox roiBox) {
    int destinationImageType;
    FiveDImage fiveDImage;
    if (dataProcessorObject instanceof FiveDImage) {
      fiveDImage = (FiveDImage)dataProcessorObject;
      destinationImageType = dataProcessorObject.getDestinationDataType();
    } else {
      fiveDImage = dataProcessorObject.getDestinationImage();
      destinationImageType = dataProcessorObject.getDestinationDataType();
    }
    
    int transformToImageType = fileAttributes.getTransformPixelType();
    PixelTransform pixelTransform = new PixelTransform();
    PixelTransform.TransformMethod transformMethod = fileAttributes.getTransformScalingMethod();
    float fcMinima = fiveDImage.getEnabledChannelsFileMinValue();
    float fcMaxima = fiveDImage.getEnabledChannelsFileMaxValue();
    
    // roiChannel advances only on enabled channels, matching the slots used by the ROI compute
    // method.
    for (int imageChannel = 0, roiChannel = 0; imageChannel < 15; imageChannel++) {
      if (roiBox.getEnabledIndexFromChannelIndex(imageChannel) == -1) {
        continue;
      }
      
      // not FileChannel, recalc.
      if (transformMethod != PixelTransform.TransformMethod.TRANSFORM_METHOD_DATA_MINMAX) {
        fcMinima = fiveDImage.getFileChannelMinValue(imageChannel);
        fcMaxima = fiveDImage.getFileChannelMaxValue(imageChannel);
      }
      pixelTransform.setTransformAttributes(destinationImageType, transformToImageType, fcMinima, fcMaxima,
                                            fileAttributes.getDisplayMin(imageChannel),
                                            fileAttributes.getDisplayMax(imageChannel),
                                            fileAttributes.getDisplayGamma(imageChannel),
                                            transformMethod);
      
      // land here if a match for scaling
      for (int timeIndex = 0; timeIndex < m_NumTimePoints; timeIndex++) {
        for (int zIndex = 0; zIndex < m_NumZSections; zIndex++) {
          this.setFrameMin(roiChannel, zIndex, timeIndex, pixelTransform.transformPixel(this.getFrameMin(roiChannel, zIndex, timeIndex)));
          this.setFrameMax(roiChannel, zIndex, timeIndex, pixelTransform.transformPixel(this.getFrameMax(roiChannel, zIndex, timeIndex)));
          // The mean is transformed as a pixel value. This matches averaging transformed pixels
          // only for a linear transform.
          this.setFrameMean(roiChannel, zIndex, timeIndex, pixelTransform.transformPixel(this.getFrameMean(roiChannel, zIndex, timeIndex)));
        }
      }
      // only enabled channels have a slot in the ROI arrays
      roiChannel++;
    }
  }
  

}
