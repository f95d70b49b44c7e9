/*
 * Holds one flat-field-correction image as it moves from raw received bytes to a saved TIFF.
 * Callers set the dimensions and binning, fill the byte array from getBuffer(), and then call
 * retrieveImageData to decode it into floats. createFloatFFCImage or createUShortFFCImage then
 * builds a PlanarImage from those floats. saveFFCTiffImage writes the unsigned-short pixels
 * together with camera, lens, job and model metadata. Subclasses implement the three abstract
 * callbacks. Failures while creating or saving the image are logged through Debug.warn rather than
 * thrown.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.utils.ImageProcessingUtil;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.image.FiveDImageConstants;
import com.api.image.ImageUtil;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.readers.MemoryImageReader;
import com.api.iwl.util.DataTypeCastUtil;

import javax.media.jai.PlanarImage;

/**
 * A base data holder object for FFC image. It contains FFC solution data as well 
 * as the derived image data, and the tiff saving routine.  
 */
public abstract class FFCHolder
{
  protected byte[] m_Buffer = null;
  
  protected int m_ImageWidthInPixel  = 0;
  protected int m_ImageHeightInPixel = 0;
  protected int m_BinningX = 1;
  protected int m_BinningY = 1;
  
  protected int m_ReceivedImageDataArraySize = 0;
  
  // info of the FFC model
  protected boolean m_Measured         = true;
  protected double  m_Flatness;
  protected int     m_XShift;
  protected int     m_YShift;
  protected double  m_DarkImgIntenOffset;
  
  private ByteArrayIOSwapped m_ByteArrayIO = null;
  private ScannerImage m_ScannerImage = null;
  
  protected ICLen m_SelectedLen = null;
  protected ICPolychroicMirror m_SelectedPolychroicMirror = null;
  
  private ICCamera m_Camera = null;
  
  private FFCJob   m_CurrentFFCJob    = null;
  
  protected float[] m_ImageBuffer     = null;
  protected short[] m_UShortImageBuffer = null;
  private PlanarImage m_FFCImage      = null;
  
  public FFCHolder()
  {
    // 2560*2160*4 bytes is room for one 2560x2160 frame at four bytes per pixel. The array is
    // allocated once and reused, so width*height must not exceed 2560*2160 for retrieveImageData
    // to stay inside it.
    m_Buffer = new byte[2560*2160*4]; // size for float format
    
    m_ByteArrayIO = new ByteArrayIOSwapped();
    
    try
    {
      // Created once as a 2560x2160 unsigned-short image, and each save resets its width and
      // height. If construction throws, the field stays null and every later save fails inside its
      // own try and is only logged.
      m_ScannerImage = new ScannerImage(2560, 2160, 1, 1, 1, DataProcessor.DATATYPE_USHORT);
      m_ScannerImage.setDataInverted(false);
    }
    catch(Exception e)
    {
      Debug.warn(this, "Failed to initialize ScannerImage", e);
    }
  }
  
  /**
   * Returns the same array as getRawDataBuffer, and callers fill it in place.
   */
  public byte[] getBuffer()
  {
    return m_Buffer;
  }
  
  public int getImageWidthInPixel() {return m_ImageWidthInPixel;}
  public void setImageWidthInPixel(int imgWidthInPixel) {m_ImageWidthInPixel = imgWidthInPixel;}

  public int getImageHeightInPixel() {return m_ImageHeightInPixel;}
  public void setImageHeightInPixel(int imgHeightInPixel) {m_ImageHeightInPixel = imgHeightInPixel;}

  public int getBinningX() {return m_BinningX;}
  public void setBinningX(int binningX) {m_BinningX = binningX;}
  
  public int getBinningY() {return m_BinningY;}
  public void setBinningY(int binningY) {m_BinningY = binningY;}
  
  public boolean isMeasured() {return m_Measured;}
  public void setMeasured(boolean measured) {m_Measured = measured;}
  public double getFlatness() {return m_Flatness;}
  public void setFlatness(double flatness) {m_Flatness = flatness;}
  public int getXShift() {return m_XShift;}
  public void setXShift(int xShift) {m_XShift = xShift;}
  public int getYShift() {return m_YShift;}
  public void setYShift(int yShift) {m_YShift = yShift;}
  public double getIntenOffset() {return m_DarkImgIntenOffset;}
  public void setIntenOffset(double intenOffset) {m_DarkImgIntenOffset = intenOffset;}
  
  public int getReceivedImageDataArraySize() {return m_ReceivedImageDataArraySize;}
  public void setReceivedImageDataArraySize(int size) {m_ReceivedImageDataArraySize = size;}
  
  public void setCurrentSelectedLen(ICLen selectedLen) {m_SelectedLen = selectedLen;}
  public void setCurrentSelectedPolychroicMirror(ICPolychroicMirror selectedPolyMirror) {m_SelectedPolychroicMirror = selectedPolyMirror;}
  
  public void setCamera(ICCamera camera) {m_Camera = camera;}
  
  public void setCurrentFFCJob(FFCJob job) {m_CurrentFFCJob = job;}
  
  public abstract void averageDarkImageReceived();
  public abstract void sumImageReceived();
  public abstract void sampleCountImageReceived();
  
  public byte[] getRawDataBuffer() {return m_Buffer;}

  public float[] getImageBuffer() {return m_ImageBuffer;}
  public PlanarImage getFFCImage() {return m_FFCImage;}
  
  public void retrieveImageData()
  {
    // A new array is allocated on each call, so an array obtained earlier from getImageBuffer is
    // left unchanged.
    m_ImageBuffer = new float[m_ImageWidthInPixel*m_ImageHeightInPixel];
    
    int imp1DLen = m_ImageWidthInPixel*m_ImageHeightInPixel;
    
    int ptr = 0;
    for(int i=0; i<imp1DLen; i++)
    {
      // Pixel i is read from bytes 4i to 4i+3, so pixel 2 starts at offset 8.
      m_ImageBuffer[i] = m_ByteArrayIO.readFloat(ptr, m_Buffer);
      ptr = ptr+4;
    }
  }
  
  public void createFloatFFCImage()
  {
    try
    {
      // If creation throws, m_FFCImage keeps whatever image it held before.
      m_FFCImage = ImageUtil.createFloatTypeImage(m_ImageBuffer, 
          m_ImageWidthInPixel, m_ImageHeightInPixel);
    }
    catch(Exception e)
    {
      Debug.warn(this, "Failed to create float image", e);
    }
  }
  /**
   * retrieveImageData must run first. The conversion loop sits outside the try, so a null
   * m_ImageBuffer throws a NullPointerException to the caller instead of being logged.
   */
  public void createUShortFFCImage()
  {
    // Keeps the converted pixels because saveFFCTiffImage writes its pixel data from this array.
    m_UShortImageBuffer = new short[m_ImageBuffer.length];
    
    for(int i=0; i<m_ImageBuffer.length; i++)
    {
      m_UShortImageBuffer[i] = DataTypeCastUtil.floatToUShort(m_ImageBuffer[i]);
    }
    
    try
    {
      m_FFCImage = ImageUtil.createTwoByteUShortImage(m_UShortImageBuffer, m_ImageWidthInPixel, m_ImageHeightInPixel);
    }
    catch(Exception e)
    {
      Debug.warn(this, "Failed to create ushort image", e);
    }
  }
  
  /**
   * Requires createUShortFFCImage, setCamera, setCurrentFFCJob and setCurrentSelectedLen to have
   * been called first. If any of them is missing, a NullPointerException is raised inside the try
   * and is logged, not thrown.
   */
  public void saveFFCTiffImage(String filename)
  {
    try
    {
      m_ScannerImage.setImageWidth(m_ImageWidthInPixel);
      m_ScannerImage.setImageHeight(m_ImageHeightInPixel);
      // The physical pixel size is the camera pixel size times the holder's binning, so 6.5 µm
      // with binning 2 gives 13 µm.
      m_ScannerImage.setPixelDimension_um(FiveDImageConstants.IF_REF_X, m_Camera.getPixelSizeX_um()*m_BinningX);
      m_ScannerImage.setPixelDimension_um(FiveDImageConstants.IF_REF_Y, m_Camera.getPixelSizeY_um()*m_BinningY);

      // The stage position is the midpoint of the job's ordered scan range, so a start of 100 and
      // an end of 300 give 200.
      m_ScannerImage.setStagePositionX_cc((float)(m_CurrentFFCJob.getStartX()+m_CurrentFFCJob.getEndX())/2.0f);
      m_ScannerImage.setStagePositionY_cc((float)(m_CurrentFFCJob.getStartY()+m_CurrentFFCJob.getEndY())/2.0f);
      m_ScannerImage.setStagePositionZ_cc((float)m_Camera.getCameraPositionZ_cc());

      // These values describe a single field, time point and z section.
      m_ScannerImage.setFieldIndex(0);
      m_ScannerImage.setTimePointIndex(0);
      m_ScannerImage.setZSectionIndex(0);
      m_ScannerImage.setDeconvolved(false);
      m_ScannerImage.setIsCenterZ(false);

      m_ScannerImage.setLaserPower_frac(m_CurrentFFCJob.getChannelSetupInfo().getLaserPower_frac());

      ChannelSetupInfo chanInfo = m_CurrentFFCJob.getChannelSetupInfo();

      m_ScannerImage.setChannelIndex(chanInfo.getChannelIndex());
      m_ScannerImage.setExposureTime_sec(Double.valueOf(chanInfo.getExposureTime_sec()).floatValue());
      m_ScannerImage.setExFilterName(chanInfo.getExFilterName());
      m_ScannerImage.setEmFilterName(chanInfo.getEmFilterName());
      m_ScannerImage.setImageType(ImageModeConfig.IMAGE_TYPE_2D);
      
      // Pixels are written directly into the reader's plane buffer at indices 0,0,0, which is the
      // data that the save call below reads.
      byte[] imgDataBuffer = ((MemoryImageReader)m_ScannerImage.getDataReaderObject()).getDataBuffer(0, 0, 0);
      
      int ptr =0;
      for(int i=0; i<m_UShortImageBuffer.length; i++)
      {
        // Two bytes are written per pixel, so pixel i goes to offset 2i.
        m_ByteArrayIO.writeUShort(m_UShortImageBuffer[i], ptr, imgDataBuffer);
        ptr = ptr+2;
      }
      
      float magnification = m_SelectedLen.getMagnification();
      
      // These use the camera's own binning, unlike the pixel dimensions set above, which use
      // m_BinningX and m_BinningY.
      double ccdPixelSizeX_um = m_Camera.getCCDPixelSizeX_um()*m_Camera.getBinning();
      double ccdPixelSizeY_um = m_Camera.getCCDPixelSizeY_um()*m_Camera.getBinning();
      
      // The laser power fraction is scaled to a percentage, so 0.25 is passed as 25.0.
      ImageProcessingUtil.saveFFCTiffImage(filename, m_ScannerImage, 
          magnification, ccdPixelSizeX_um, ccdPixelSizeY_um,
          isMeasured(), m_ScannerImage.getExposureTime_sec(),
          100.0f*(float)m_ScannerImage.getLaserPower_frac(), 
          (float)m_Flatness, m_XShift, m_YShift);
      
      Debug.info(this, "Finished saving FFC image file " +filename);
    }
    catch(Exception e)
    {
      Debug.warn(this, "Failed to save FFC image as tiff", e);
    }
    
  }
  
  public void showInfo()
  {
    System.out.println("m_ImageWidthInPixel          = " +m_ImageWidthInPixel);
    System.out.println("m_ImageHeightInPixel         = " +m_ImageHeightInPixel);
    System.out.println("m_BinningX                   = " +m_BinningX);
    System.out.println("m_BinningY                   = " +m_BinningY);
    System.out.println("m_ReceivedImageDataArraySize = " +m_ReceivedImageDataArraySize);
  }
}
