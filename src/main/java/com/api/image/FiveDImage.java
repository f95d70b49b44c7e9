package com.api.image;

import com.api.framework.geometry.Point5D;
import com.api.framework.geometry.RoiBox;
import com.api.framework.swing.ProgressBarInterface;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.analysis.MinMaxMean;
import com.api.image.caching.CacheImageSourceData;
import com.api.image.caching.PooledDataBlockManager;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.FileFormat;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.IFiveDImageDecoder;
import com.api.image.formats.codecs.ImageDecoder;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.dataprocessors.DataProcessingAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageProcessingAttributes;
import com.api.image.processing.readers.IDataReader;
import com.api.image.processing.readers.MemoryImageReader;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base class for five dimensional images (X, Y, Z, time and channel).
 */

public abstract class FiveDImage extends FiveDImageDataProcessor
   implements Cloneable, IFiveDImageDecoder
{
   public enum FRAME_SEQUENCE_ORDERING
   {
      CZT_ORDERING, // channel, Z, time
      CTZ_ORDERING, // channel, time, Z
      ZCT_ORDERING, // Z, channel, time
      ZTC_ORDERING, // Z, time, channel
      TCZ_ORDERING, // time, channel, Z
      TZC_ORDERING  // time, Z, channel
   }

   private final static String  PROCESSOR_NAME = "FiveDImage";

   // Derived or assigned color arrays
   private Color[] m_DerivedChannelColor;
   private Color[] m_AssignedChannelColor;
   private int[]   m_DefaultColorMap;

   protected ImageDecoder          m_Decoder;     // The decoder used to read/write this image
   private PooledDataBlockManager  m_PooledDataBlockManager;

   private double[] m_PixelSize_um;
   private float[][][] m_TimeValues_sec;         // Time values can be allocate of dimension [C][Z][T]
   private boolean m_TimeValuesValid;            // True while m_TimeValues_sec is allocated

   // For computing minimum and maximum values when reading.
   private float[]  m_FileMinWaveValue;
   private float[]  m_FileMaxWaveValue;
   private float[]  m_FileMeanWaveValue;

   private ProgressBarInterface  m_ProgressBar;

   private FiveDImageProcessingAttributes  m_5DProcessingAttributes;

   private int                  m_NumChannels; // Number of channels in this image (C)
   private int                  m_CurrentZSection; // Current z-section this image is displaying
   private int                  m_CurrentTimePoint; // Current time point this image is displaying

   private int                  m_CurrentZStartSection;
   private int                  m_CurrentZEndSection;

   private int                  m_CurrentTStartPoint;
   private int                  m_CurrentTEndPoint;

   private int                  m_NumXColumns; // Width of Image
   private int                  m_NumYRows; // Height of the image
   private int                  m_NumZSections; // Number of z-sections in the image (Z)
   private int                  m_NumTimePoints; // Number of time points in the image (T)
   private int                  m_SamplesPerPixel;

   protected long                m_ImageByteSize;
   private long                  m_LastModified;

   private String  m_ApplicationVersion;
   private String  m_ApplicationName;
   private String  m_ApplicationCompany;

   private String  m_DisplayedImagePath;
   private String  m_ReferenceName;

   private String  m_ImageComments;

   private boolean m_ZeroIsWhite;
   private boolean	m_ImageDataInverted;

   // Default channel enable logic
   private boolean[]  m_ChannelEnabled;
   private boolean[]  m_DefaultChannelEnabled;
   private int        m_MostRecentlyEnabledChannel;

   private FRAME_SEQUENCE_ORDERING m_FrameSequenceOrdering;

   private String[]   m_ChannelLabel;
   private int[]      m_ChannelWavelength;
   private String	   m_FullFilename;	// The full filename for this image.
   private String	   m_Filename;		// The simple filename sans the path information.

   private int 		   m_DummyTimePoint = 0;
   private int 		   m_DummyZSectionIndex = 0;

   protected InterfaceByteArrayIO m_ByteArrayIO = new ByteArrayIOSwapped();

   protected boolean                      m_isMultiFile;
   private boolean                        m_IsMultiFileSupported;

   private CacheImageSourceData         m_DataCacher;

   private FiveDImageConstants.ImagePhotometricInterp      m_PhotometricInterp;

   private Vector<ImageListener>          m_ImageListeners;

   //Multi channel coloring enumerations
   private FiveDImageConstants.MultiChannelColoringMethod      m_MultiChannelColoringMethod;
   private FiveDImageConstants.SingleChannelColoringMethod     m_SingleChannelColoringMethod;

   // User custom data store
   private Map<String, Object>     m_UserData = new HashMap<String, Object>();

   /**
    * *****************************************************************************************************************************************
    * ************************* Abstract Definitions Begin ***********************************************
    */
   /**
    * This method is used to save the 5D Image. This method relies on the work of
    * sub-processor PixelEncoder. FiveDImage implementations should override this
    * method to encode the image contents using the specific encoder object
     * @param processor
     * @param bb bounding box field of view, may be null which results in use of full field
     * by default
     * @param outFilename file to which we are writing too
     * @param attributes additional options
     * @throws FailedToAllocateMemoryException
     * @throws ErrorProcessingFileException
     * @throws UnsupportedFileFormatException
     * @throws UnableToCreateFileException
     * @throws FileNotFoundException
     * @throws IOException 
     */
   public abstract void save5DImage(FiveDImageDataProcessor processor,
         RoiBox bb, String outFilename, IGenericFileAttributes attributes)
            throws FailedToAllocateMemoryException,
                        ErrorProcessingFileException,
                        UnsupportedFileFormatException,
                        UnableToCreateFileException,
                        FileNotFoundException,
                        IOException;

   /**
    * This method is used to determine if the Image Source Path points to
    * a valid image file.
    * @param imagePath the image path to test
    * @return true if valid
    */
   public abstract boolean isValidImage(String imagePath);

   public abstract void retrieveImageInfo(final DefaultMutableTreeNode vtmNode);

   /**
    * This method extract the version  for this instance of the image.
    */
   public abstract int	getVersion();

   /**
    * Get the file format of this FiveDImage.
    * @return the file format.
    */
   public abstract FileFormat getFileFormat();

   /**
    * *********************************************************
    * ***************************Abstract Definition End ******************.
    * *********************************************************
    */

   /**
    * This null constructors uses default PROCESSOR_NAME for this data processor
    * and the pooled data block reader type.
    */
   public FiveDImage() throws FailedToAllocateMemoryException
   {
      super(PROCESSOR_NAME);
      _init(DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK, null);
   }

   /**
    * Constructs an image that uses a default reader of the given type.
    */
   public FiveDImage(int readerType) throws FailedToAllocateMemoryException
   {
      super(PROCESSOR_NAME);
      _init(readerType, null);
   }

   /**
    * Constructs an image that uses the given reader, or a default reader
    * of the given type if the reader is null.
    */
   public FiveDImage(int readerType, IDataReader reader) throws FailedToAllocateMemoryException
   {
      super(PROCESSOR_NAME);
      _init(readerType, reader);
   }

   /**
    *
    * Initialize reader object and assign default values for the
    * class instance variables for our image. They can be overridden by derived
    * classes post this initialization.
    *
    * @throws FailedToAllocateMemoryException
    */
   private void _init(int readerType, IDataReader reader) throws FailedToAllocateMemoryException
   {
      m_ImageListeners = new Vector<ImageListener>();

      // Every per-channel array has a fixed capacity of 15. Loops elsewhere in this class
      // hard-code 15, so changing this alone leaves those loops out of step.
      int maxChannels = 15;

      m_FileMinWaveValue = new float[maxChannels];
      m_FileMaxWaveValue = new float[maxChannels];
      m_FileMeanWaveValue = new float[maxChannels];
      m_ChannelEnabled = new boolean[maxChannels];
      m_DefaultChannelEnabled = new boolean[maxChannels];

      m_DerivedChannelColor = new Color[maxChannels];
      m_AssignedChannelColor = new Color[maxChannels];

      m_PixelSize_um = new double[3];

      m_ChannelLabel = new String[maxChannels];
      m_ChannelWavelength = new int[maxChannels];

      //Initialize all wavelength's to -1
      Arrays.fill(m_ChannelWavelength, -1);

      setMultiChannelColoringMethod(FiveDImageConstants.MultiChannelColoringMethod.MULTI_CHANNEL_COLORING_CLOSEST_WAVELENGTH);
      setSingleChannelColoringMethod(FiveDImageConstants.SingleChannelColoringMethod.SINGLE_CHANNEL_COLORING_CLOSEST_WAVELENGTH);

      boolean[] enabledStates = new boolean[maxChannels];
      for (int ch=0; ch < maxChannels; ++ch)
      {
         m_DerivedChannelColor[ch] = Color.white;
         m_AssignedChannelColor[ch] = Color.white;
         enabledStates[ch] = false;
         setChannelLabel(ch, Integer.toString(ch));
         setFileChannelMinValue(ch, Float.NaN);
         setFileChannelMaxValue(ch, Float.NaN);
         setFileChannelMeanValue(ch, Float.NaN);

         // Make default channels enabled.
         m_DefaultChannelEnabled[ch] = true;
      }

      // All flags start false, so nothing changes and no event fires here. getFirstEnabledChannel
      // returns -1, so the most recently enabled channel becomes -1 until a channel is turned on.
      setChannelsEnabled(enabledStates);

      // This section initializes the reader properties
      setDataReader(readerType, reader);

      // Set up the destination image information.  We do this and set
      // ourselves in this constructor so that the Processor Object
      // structure reflects that derived objects will not themselves
      // be setting, and loading, their destination info.
      setDestinationDataType(DataProcessor.DATATYPE_UNKNOWN);

      // Setting Z and T counts also resets the start/end ranges. Setting the count first also lets
      // setCurrentZSection(0) pass its range check.
      setNumChannels(1);
      setNumZSections(1);
      setNumTimePoints(1);
      setCurrentZSection(0);
      setCurrentZStartSection(0);
      setCurrentZEndSection(0);
      setCurrentTimePoint(0);
      setCurrentTimeStartPoint(0);
      setCurrentTimeEndPoint(0);
      setTimeValuesValid(false);

      setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);

      setSamplesPerPixel(1);
      setMultifileImage(false);

      setPixelDimensions_um(0.0, 0.0, 1.0);

      // A timestamp-based reference name is the provisional key. setReferenceName also sets the
      // data-set key ID, which readMetaData and readPixelData require to be non-null.
      setReferenceName(PROCESSOR_NAME + ':' + String.valueOf(System.currentTimeMillis()));

      // Set ourselves as our source image, so we can process through the data.
      addSourceProcessor(this);

		// The destination has to be set for a component to also be its own source this
		// must be accounted for in the image list as well, as a source image may not be
		// set until our initializeFromSource method is called.
      setDestinationImage(this);

      m_LastModified = 0;
      m_ZeroIsWhite = false;
      m_ImageDataInverted = false;

      // This must come after m_LastModified is set and before any call to setLastModified, which
      // writes through to this object and would throw a NullPointerException if it ran earlier.
      m_5DProcessingAttributes = new FiveDImageProcessingAttributes(m_LastModified);

      // The shared pool is used by the reader-type 0 path in clearDerivedData.
      m_PooledDataBlockManager  = PooledDataBlockManager.getSharedInstance();
   }

   /**
    * Sets the reader used for the image data. If no reader object is given,
    * a default reader is created for reader type 0 (pooled data blocks)
    * or 1 (memory).
    *
    * @param readerType The type of reader the image source will be read into
    * @param reader The reader to use, or null for a default reader of the given type
    */
   @Override
   public void setDataReader(int readerType, IDataReader reader)
   {
      // Behavior is such that if the reader object is null
      // it will use the caller's reader type passed in for creating its
      // needed reader.  If the object is non-NULL it will assume it is
      // what is to be used explicitly.
      if (reader == null)
      {
         // Only reader types 0 and 1 get a default reader. Any other type with a null reader
         // passes null to the superclass.
         switch (readerType)
         {
            case DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK:
               reader = new PDBImageReader(this);
               break;

            case DataProcessor.DATAREADER_TYPE_MEMORY:
               reader = new MemoryImageReader(this);
               break;

            default:
               break;
         }
      }

      super.setDataReader(readerType, reader);
   }

   /**
    * Reads the meta data of the image through its decoder, if the decoder's
    * source contains meta data. If the decoder fails, it is closed and the
    * error is rethrown.
    */
   @Override
   public void readMetaData() throws ErrorProcessingFileException, FileNotFoundException, FailedToAllocateMemoryException, InvalidFileFormatException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException, UnsupportedFileFormatException
   {
      // attempt to read the meta data
      IDecoder decoder = getDecoder();
      if (decoder == null )
      {
         Debug.warn(this, "readMetaData() - Attempting to read metadata on image without a decoder.");

         throw new ErrorProcessingFileException("readMetaData() - Attempting to read metadata on image without a decoder.");
      }
      else
      {
         // use decoder to read the meta data
         if (decoder.isMetadataContainedInSource())
         {
            try
            {
               decoder.readMetaData();
            }
            catch (Exception exception)
            {
               // The decoder is closed on any failure so that no file handle stays open. Each
               // checked type listed in the throws clause is rethrown as-is, and everything else
               // is wrapped.
               decoder.closeDecoder();

               Debug.warn(this, "readMetaData() - decoder failed to read meta data.");

               // FileNotFoundException extends IOException, so it must be tested before the
               // IOException branch, or it would be rethrown as a plain IOException.
               if (exception instanceof FileNotFoundException)
                  throw (FileNotFoundException)exception;
               else if (exception instanceof FailedToAllocateMemoryException)
                  throw (FailedToAllocateMemoryException)exception;
               else if (exception instanceof InvalidFileFormatException)
                  throw (InvalidFileFormatException)exception;
               else if (exception instanceof IOException)
                  throw (IOException)exception;
               else if (exception instanceof UnsupportedDecoderTypeException)
                  throw (UnsupportedDecoderTypeException)exception;
               else if (exception instanceof UnsupportedFileFormatException)
                  throw (UnsupportedFileFormatException)exception;
               else
                  throw new ErrorProcessingFileException("readMetaData() - decoder failed to read meta data.");
            }

            // The image must have its unique key set.
            if (this.getActiveDataSetKeyID() == null)
            {
               Debug.warn(this, "readMetaData() - Cannot process image that does not have it's unique key set");

               throw new ErrorProcessingFileException("readMetaData() - Cannot process image that does not have it's unique key set");
            }
         }
      }
   }

   /**
    * This method get the pixel data at that location
    * in the source image. The coordinate (0,0) is the
    * top left corner of the image.
    *
    * @param zoneX        The panel coordinate offset along the X-axis.
    * @param zoneY        The panel coordinate offset along the Y-axis.
    * @param width        The width in pixels of the data block to get.
    * @param height       The height in pixels of the data block to get.
    * @param zoomFactor   The zoom factor requested while retrieving data.
    * @param pixelBuffer The buffer to receive the data requested.
    * @throws ErrorProcessingFileException
    * @throws InvalidRequestForDecoderTypeException
    * @throws IOException 
    * @throws UnsupportedDecoderTypeException
    *
    */
   @Override
   public void readPixelData(int zoneX, int zoneY,
      int width, int height, int zoomFactor, byte[]  pixelBuffer)
      throws ErrorProcessingFileException, InvalidRequestForDecoderTypeException, IOException, UnsupportedDecoderTypeException
   {
      // The key check comes before the decoder check. A missing decoder makes this a silent no-op
      // that leaves pixelBuffer untouched.
      if (getActiveDataSetKeyID() == null)
      {
         Debug.warn("readPixelData() - Cannot process image that does not have it's unique key set");

         throw new ErrorProcessingFileException("readPixelData() - Cannot process image that does not have it's unique key set");
      }

      // attempt to read the data
      IDecoder decoder = getDecoder();
      if (decoder != null)
         decoder.readPixelData(zoneX, zoneY, width, height, zoomFactor, pixelBuffer);
   }

   /**
    * This method gets the decoder associated with this ImageSet.
    *
    */
   @Override
   public ImageDecoder getDecoder()
   {
      return m_Decoder;
   }

   /**
    * This method closes the file that is open and allocated for reading of
    * the document image file.
    */
   public void close()
   {
      // Failures while freeing or closing are swallowed, so close() never throws. The time values
      // are freed even if deleting the reader fails.
      try
      {
         _freeTimeValueArray();
         deleteFileReader();
      }
      catch (Exception exception)
      {
         //do nothing
      }
   }

   /**
    * Return a flag indicating that the file is open and ready for reading.
    *
    * @return flag indicating if the file is opened by the buffered reader.
    */
   public boolean isFileOpen()
   {
      Object randomAccessFileReader;
      BufferedInputStream  bufferedFileReader;

      ImageDecoder decoder = getDecoder();
      boolean isOpen = false;
      if (decoder != null)
      {
         try
         {
            randomAccessFileReader = decoder.getRandomAccessFileReader();
            bufferedFileReader = decoder.getBufferedFileReader();
            // The file counts as open if either the random-access reader or the buffered reader
            // exists. Any exception from the decoder reports it as closed.
            isOpen = (randomAccessFileReader != null) || (bufferedFileReader != null);
         }
         catch (Exception exception)
         {
            // Do nothing for now.
         }
      }

      return isOpen;
   }

   /**
    * A objector method to update the Image size attributes
    * when the header of a file is read.  This includes bytesize information
    * reference key information, and also updates the time stamps for
    * last modification so it can be used as a cache control mechanism
    * @param imagesSetPath - A String objector for the image file name.
    *
    */
   private void _setOpenedFileAttributes( String imagesSetPath )
   {
      File fileData;

      // The File length and lastModified values are 0 for a missing path, so a bad path gives a
      // size and timestamp of 0 rather than an error.
      fileData = new File(imagesSetPath);
      setImageByteSize(fileData.length());
      setLastModified(fileData.lastModified());

      setDisplayedImagePath(imagesSetPath);
      setFullFilename(imagesSetPath);
      
      // Get and Set the Reference Name
      setReferenceName(imagesSetPath);
   }

   /**
    * This method deletes the file reader associated with this
    * FiveDImage.
    *
    */
   protected void deleteFileReader()
   {
      ImageDecoder imageDecoder;

      imageDecoder = getDecoder();

      if (imageDecoder != null)
         imageDecoder.deleteFileReader();
   }

   /**
    * This method sets the image path.  Use is to conserve from a displayed
    * name, the original path for accounting purposes.
    * @param imagePath - Giving an image file name.
    */
   public void setDisplayedImagePath(String imagePath)
   {
      m_DisplayedImagePath = imagePath;
   }

   /**
    * This method gets the width in x.
    */
   public int getImageWidth()
   {
      return(m_NumXColumns);
   }
   
   /**
    * Get how many destination columns are to be read in. This is hopefully the same
    * as the number read from the file.
    * 
    * @return The same value as getImageWidth()
    */
   @Override 
   public int getDestinationNumDataColumns()
   {
      return getImageWidth();
   }

   /**
    * Get how many destination rows are to be read in. This is hopefully the same
    * as the number read from the file.
    * 
    * @return The same value as getImageHeight()
    */
   @Override 
   public int getDestinationNumDataRows()
   {
      return getImageHeight();
   }
   
   /**
    * This method gets the height in y.
    */
   public int getImageHeight()
   {
      return(m_NumYRows);
   }

   /**
    * This method gets the depth in z, or number of z-sections in this image.
    */
   public int getImageDepth()
   {
      return (getNumZSections());
   }

   /**
    * This method sets the width in x to be used for raster reading of
    * image and image derivations spawned off from its call.
    * @param width - An integer value to set the width dimension of the
    *                image being operated on.
    */
   public void setImageWidth(int width)
   {
      m_NumXColumns = width;
   }

   /**
    * This method sets the height in y to be used for raster reading of
    * image and image derivations spawned off from its call.
    * @param height - An integer value to set the height dimension of the
    *                 image being operated on.
    */
   public void setImageHeight(int height)
   {
      m_NumYRows = height;
   }

   /**
    * This method sets the image size in x and y for use by the
    * image raster reading operations.
    *
    * @param width - An integer (x) dimensive value (width) of the image.
    * @param height - An integer (y) dimensive value (height) of the image.
    */
   public void setImageSize(int width, int height)
   {

      m_NumXColumns = width;
      m_NumYRows  = height;
   }

   /**
    * Gets the center value in the x direction. If the image width is odd, then we pretend
    * we have an even number of pixels (add one pixel to the width), so that when
    * registered to another image of an even number of pixels (add one to the width),
    * everything will line up correctly. Note: doing integer division (width/2) will
    * result in rounding down if the width is odd.
    */
   public int getCenterX()
   {
      int width = getImageWidth();
      // Rounds odd sizes up before halving. Width 5 gives a center of 3, and width 4 gives 2.
      if ((width & 0x01) == 1) // If the width is odd, then make it even (won't affect the image registration)
         width++;
      return (width / 2);
   }

   /**
    * Gets the center value in the y direction. If the image height is odd, then we pretend
    * we have an even number of pixels (add one pixel to the height), so that when
    * registered to another image of an even number of pixels (add one to the height),
    * everything will line up correctly. Note: doing integer division (height/2) will
    * result in rounding down if the height is odd.
    */
   public int getCenterY()
   {
      int height = getImageHeight();
      if ((height & 0x01) == 1) // If the height is odd, then make it even (won't affect the image registration)
         height++;
      return (height / 2);
   }

   /**
    * This method sets the depth in z to be used for raster reading of
    * image and image derivations spawned off from its call.
    *
    * @param depth - An integer (z) dimensive value (depth) of the image.
    */
   public void setImageDepth(int depth)
   {
      setNumZSections(depth);
   }

   /**
    * This method sets the label of the channel. This is the wavelength
    * of the channel, or the name that was set for it.
    *
    * @param nCh Channel of the FiveDImage
    * @param  strLabel The label (string) value for this channel.
    */
   public void setChannelLabel(int nCh, String strLabel)
   {
      // Channel indices are not checked. Any index outside 0..14 throws
      // ArrayIndexOutOfBoundsException.
      m_ChannelLabel[nCh] = strLabel;
   }


   /**
    * This method sets the label of the channel.
    *
    * @param  nCh Channel of the FiveDImage
    * @param  nChannelWavelength The actual wavelength of the channel.
    *
    */
   public void setChannelLabel(int nCh, int nChannelWavelength)
   {
      m_ChannelLabel[nCh] = String.valueOf(nChannelWavelength);
   }

   /**
    * This method gets the label of the channel.
    *
    * @param  nCh Channel of the FiveDImage
    *
    */
   public String getChannelLabel(int nCh)
   {
       return(m_ChannelLabel[nCh]);
   }

   /**
    * This is a direct access to getChannelLabel().
    *
    * @return Returns the channel label.
    *
    */
   public String getDisplayedChannelLabel(int nCh)
   {
      return m_ChannelLabel[nCh];
   }

   /**
    * This method sets the wavelength of the channel.
    *
    * @param  nCh Channel of the FiveDImage.
    * @param  nChannelWavelength the wavelength in integer value to assign to this
    *               FiveDImage channel.
    */
   public void setChannelWavelength(int nCh, int nChannelWavelength)
   {
      m_ChannelWavelength[nCh] = nChannelWavelength;
   }

   /**
    * This method gets the wavelength of the channel.
    *
    * @param  nCh Channel of the FiveDImage.
    *
    */
   public int getChannelWavelength(int nCh)
   {
      return(m_ChannelWavelength[nCh]);
   }

   /**
    * Sets the requested z-section and time point. If either differs from
    * the current one, the listeners are notified that the data changed.
    *
    * @param  nZSection The operative requested z-section value to read in
    *             FiveDImage.
    * @param  nTimePoint The operative requested time point value to read in
    *             FiveDImage.
    */
   public void readZTSection(int nZSection, int nTimePoint)
   {
      int initZSection = getCurrentZSection();
      int initTimePoint = getCurrentTimePoint();
      // The setters ignore out-of-range values and return the value actually in effect. Comparing
      // those results means an invalid request fires no event.
      int _ZSection = setCurrentZSection(nZSection);
      int _TimePoint = setCurrentTimePoint(nTimePoint);

      if ((_ZSection != initZSection) || (_TimePoint != initTimePoint))
         notifyImageChanged(ImageEvent.IE_REQUEST_ZT_SECTION_CHANGE); //This currently updates all clients.
   }

   /**
    * Get the processor's name.
    */
   @Override
   public String getProcessorName()
   {
      return (PROCESSOR_NAME);
   }

   public void clearDerivedData(Object reference)
   {
      // Only the pooled-block reader (type 0) keeps shared derived blocks. The memory reader (type
      // 1) has nothing to clear.
      switch (getDataReaderType())
      {
         case DataProcessor.DATAREADER_TYPE_MEMORY:
              break;

         case DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK:
            if ((getDataReaderObject() != null) && (reference != null))
            {
               // If the reference is null, then do not clear the data. This will most likely occur when reading in the full image set
               // and it was not done through the image viewer system.
               m_PooledDataBlockManager.clearDataBlocksNotFromOwner((String)reference, getProcessorName());
            }
            break;

         default:
             break;
      }
   }

   /**
    * Marks the data blocks of the given domain as dirty for a specific reference.
    * If b is true, only blocks not owned by this processor are marked.
    */
   public void clearDerivedData(Object reference, DataBlockDomain region, boolean b)
   {
      switch (getDataReaderType())
      {
         case DataProcessor.DATAREADER_TYPE_MEMORY:
              break;

         case DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK:
            if ((getDataReaderObject() != null) && (reference != null))
            {
               // If the reference is null, then do not clear the data. This will most likely occur when reading in the full image set
               // and it was not done through the image viewer system.
               if (b == true)
                  m_PooledDataBlockManager.markDirtyDomainNotFromOwner((String)reference, getProcessorName(), region);
               else
                  m_PooledDataBlockManager.markDirtyDomain((String)reference, region);
            }
            break;

         default:
             break;
      }
   }

   /**
    * This method allows the caching of the Image_Source data to start early on in the application.
    * This utility has been designed for applications processing images in calculation-intensive
    * situations.  Having helper instances starting may warrant a pre-emptive start without blocking
    * on the application, but also speeds up running of the Image source data.
    *<p>
    * If using this or the caching of the native data, make sure to close the File when subsequent
    * operations are no longer needed.
    */
   public void cacheSrcImageData()
   {

      // If a cacher is already running, stop it.
      if (m_DataCacher != null)
         stopSrcDataCache();

      // Create the runnable thread and start it.
      m_DataCacher = new CacheImageSourceData(this);
      m_DataCacher.start();
   }


   /**
    * This method kills any cacher processes associated with a FiveDImage currently reading data.
    */
   public void stopSrcDataCache()
   {
      if (m_DataCacher != null)
      {
         // Both the stop request and the interrupt are needed: stopCaching ends the loop, and the
         // interrupt wakes a sleeping thread so it can see the request.
         m_DataCacher.stopCaching();

         // If thread is sleeping, interrupt it.
         m_DataCacher.interrupt();

         m_DataCacher = null;
      }
   }

   protected PixelEncoder createPixelEncoder(FiveDImageDataProcessor processor, RoiBox box, OutputStream fileReader)
   {
      return new PixelEncoder(processor, this, box, fileReader);
   }

   @Override
   public int getAutoFileCachingFrameSize()
   {
      // Integer.MAX_VALUE means no frame-size limit applies to automatic caching.
      return Integer.MAX_VALUE;
   }


   /**
    * Allocate the 4D buffer with the outer three dimensions arranged
    * according to the given frame sequence ordering. The innermost
    * dimension holds one frame of pixelBytesPerValue * frameWidth * frameHeight bytes.
    *
    * @param width Width of FiveDImage
    * @param height Height of FiveDImage
    * @param pixelByteSize Data type of the pixels
    * @param fso Frame sequence ordering
    * @param numCh Number of channels in FiveDImage
    * @param numZ Number of z-sections in FiveDImage
    * @param numT Number of time points in FiveDImage
    *
    */
   public static byte[][][][] allocate4DMemoryPixelBuffer(int width, int height, int pixelByteSize, FRAME_SEQUENCE_ORDERING fso, int numCh, int numZ, int numT) throws FailedToAllocateMemoryException
   {
      byte[][][][] imgBuffer = null;
      int outer = 0;
      int middle = 0;
      int inner = 0;

      // The frame size is an int, so width * height * byteSize must stay below 2^31. Larger frames
      // overflow silently instead of reaching the catch below.
      int frameSize = (width * height) * DataProcessor.getDataTypeByteSize(pixelByteSize);

      // For the 4D buffer the first letter of the ordering is the outermost array index. A null
      // ordering throws a NullPointerException here before any allocation happens.
      switch (fso)
      {
         case CTZ_ORDERING:
             outer = numCh;
             middle = numT;
             inner = numZ;
             break;

         case CZT_ORDERING:
             outer = numCh;
             middle = numZ;
             inner = numT;
             break;

         case TCZ_ORDERING:
             outer = numT;
             middle = numCh;
             inner = numZ;
             break;

         case TZC_ORDERING:
             outer = numT;
             middle = numZ;
             inner = numCh;
             break;

         case ZCT_ORDERING:
             outer = numZ;
             middle = numCh;
             inner = numT;
             break;

         case ZTC_ORDERING:
             outer = numZ;
             middle = numT;
             inner = numCh;
             break;
      }

      try
      {
         // Only the three index dimensions are allocated here. The frame arrays are filled in by
         // the loops below. OutOfMemoryError is not an Exception, so a failed allocation
         // propagates and is not turned into FailedToAllocateMemoryException.
         imgBuffer = new byte[outer][middle][inner][];
      }
      catch (Exception exception)
      {
         throw new FailedToAllocateMemoryException("allocate4DMemoryImageBuffer() - Exception allocating memory for image buffer");
      }

      for (int o=0; o < outer; ++o)
      {
         for (int m=0; m < middle; ++m)
         {
            for (int i=0; i < inner; ++i)
               imgBuffer[o][m][i] = new byte[frameSize];
         }
      }

      return imgBuffer;
   }

   public static byte[] allocate1DMemoryPixelBuffer(int width, int height, int pixelByteSize, int numCh, int numZ, int numT) throws FailedToAllocateMemoryException
   {
      byte[] imgBuffer = null;

      long frameSize = ((long) width * height) * DataProcessor.getDataTypeByteSize(pixelByteSize);

      // All frames are stored in one contiguous block.
      try
      {
         // The product of frame size and all three counts is computed in long and must fit in an
         // int. A total that does not fit throws ArithmeticException, and a negative length throws
         // NegativeArraySizeException; the catch turns both into FailedToAllocateMemoryException.
         // An OutOfMemoryError is an Error, not an Exception, so it is not caught here.
         imgBuffer = new byte[Math.toIntExact(Math.multiplyExact(Math.multiplyExact(Math.multiplyExact(frameSize, (long) numCh), (long) numZ), (long) numT))];
      }
      catch (Exception e)
      {
         throw new FailedToAllocateMemoryException("allocate4DMemoryImageBuffer() - Exception allocating memory for image buffer");
      }

      return imgBuffer;
   }

   /**
    * Return the 1D buffer offset at which the frame requested is stored.
    */
   public int getFrameOffsetInPixelBuffer(int iCh, int iZ, int iT)
   {
      int offset = 0;

      int channelOffset = 0;
      int zOffset = 0;
      int timeOffset = 0;

      int toi = getXYFrameSizeBytes();

      // The enum name lists dimensions from fastest to slowest varying, so the first letter gets
      // the single-frame stride. This is the reverse of the 4D buffer, where the first letter is
      // the outermost index. If the ordering is null, the switch throws a NullPointerException.
      switch (getFrameSequenceOrdering())
      {
         case CTZ_ORDERING:
             channelOffset = toi;
             timeOffset = channelOffset * getNumChannels();
             // The stride for the slowest dimension is not needed for the offset. Only the three
             // strides below are combined with the indices.
             zOffset = timeOffset * getNumTimePoints();
             break;

         case CZT_ORDERING:
             channelOffset = toi;
             zOffset = channelOffset * getNumChannels();
             timeOffset = zOffset * getNumZSections();
             break;

         case TCZ_ORDERING:
             timeOffset = toi;
             channelOffset = timeOffset * getNumTimePoints();
             zOffset = channelOffset * getNumChannels();
             break;

         case TZC_ORDERING:
             timeOffset = toi;
             zOffset = timeOffset  * getNumTimePoints();
             channelOffset = zOffset * getNumZSections();
             break;

         case ZCT_ORDERING:
             zOffset = toi;
             channelOffset = zOffset  * getNumZSections();
             timeOffset = channelOffset * getNumChannels();
             break;

         case ZTC_ORDERING:
             zOffset = toi;
             timeOffset =  zOffset * getNumZSections();
             channelOffset = timeOffset  * getNumTimePoints();
             break;
      }

      // Each stride is the product of the sizes of all faster-varying dimensions. Example with
      // CZT, a 100x100 16-bit frame, 3 channels and 4 z-sections: channelOffset = 20000, zOffset =
      // 60000, timeOffset = 240000, so frame (ch 1, z 2, t 1) starts at 20000 + 120000 + 240000 =
      // 380000.
      offset = (channelOffset * iCh) + (zOffset * iZ) + (timeOffset * iT);

      return offset;
   }

   /**
    * If the data is stored as a 4D array, this routine
    * will return the frame by slicing the 4D buffer.
    * It returns the frame requested from the order stored
    *
    * If the data is ordered with a 1D byte array, use
    * getFrameOffsetInPixelBuffer to get the buffer offset
    * of a given channel, z-section and time point.
    *
    * @param iCh Channel index
    * @param iZ z-section index
    * @param iT time point
    *
    * @return byte[] buffer pointing to the frame of interest
    */
   public byte[] getFrameFrom4DMemoryBuffer(byte[][][][] imageBuffer, int iCh, int iZ, int iT)
   {
      byte[] frame = null;
      int outer = 0;
      int middle = 0;
      int inner = 0;

      // This must use the same mapping as allocate4DMemoryPixelBuffer, or frames land in the wrong
      // slot. The image's current ordering is used, not the ordering the buffer was allocated
      // with, so the two must agree.
      switch (getFrameSequenceOrdering())
      {
         case CTZ_ORDERING:
             outer = iCh;
             middle = iT;
             inner = iZ;
             break;

         case CZT_ORDERING:
             outer = iCh;
             middle = iZ;
             inner = iT;
             break;

         case TCZ_ORDERING:
             outer = iT;
             middle = iCh;
             inner = iZ;
             break;

         case TZC_ORDERING:
             outer = iT;
             middle = iZ;
             inner = iCh;
             break;

         case ZCT_ORDERING:
             outer = iZ;
             middle = iCh;
             inner = iT;
             break;

         case ZTC_ORDERING:
             outer = iZ;
             middle = iT;
             inner = iCh;
             break;
      }

      // Returns the stored frame array itself, not a copy, so writes to it change the buffer.
      // Out-of-range indices throw ArrayIndexOutOfBoundsException.
      frame = imageBuffer[outer][middle][inner];

      return frame;
   }

   /**
    * This method gets the current number of channels for this FiveDImage.
    */
   public int getNumChannels()
   {
      return(m_NumChannels);
   }

   /**
    * This method sets the current number of channels for this FiveDImage.
    *
    * @param numChannels Number of channels in FiveDImage.
    */
   public void setNumChannels(int numChannels)
   {
      m_NumChannels = numChannels;
   }

   /**
    * This method gets the number of enabled channels for this FiveDImage.
    */
   public int getNumEnabledChannels()
   {
      int numEnabledChannels = 0;
      // This scans all 15 slots, not just the first getNumChannels, so flags set above the channel
      // count are still counted.
      for (int ch = 0; ch < 15; ch++)
      {
         if (m_ChannelEnabled[ch])
            numEnabledChannels++;
      }

      return numEnabledChannels;
   }

   /**
    * This method gets the first enabled channel for this FiveDImage.
    */
   public int getFirstEnabledChannel()
   {
      int firstEnabledChannel = -1;
      for (int ch = 0; ch < 15; ch++)
      {
         if (m_ChannelEnabled[ch])
         {
            firstEnabledChannel = ch;
            break;
         }
      }
      return firstEnabledChannel;
   }

   /**
    * This method gets the last enabled channel for this FiveDImage.
    */
   public int getLastEnabledChannel()
   {
      int lastEnabledChannel = -1;
      for (int ch = 15 - 1; ch >= 0; ch--)
      {
         if (m_ChannelEnabled[ch])
         {
            lastEnabledChannel = ch;
            break;
         }
      }
      return lastEnabledChannel;
   }

   /**
    * This method gets the boolean enabled/disabled state of the channel.
    *
    * @param Ch Channel of the FiveDImage.
    *
    */
   public boolean isChannelEnabled(int Ch)
   {
      boolean chEnabled = false;
      // Out-of-range indices, including -1, report false rather than throwing. Other channel
      // accessors do no such check.
      if (Ch >= 0 && Ch < 15)
         chEnabled = m_ChannelEnabled[Ch];

      return chEnabled;
   }

   /**
    * This method sets the boolean enabled/disabled state of the channel.
    *
    * @param  Ch Channel of the FiveDImage.
    *
    */
   public boolean setChannelEnabled(int Ch, boolean isChEnabled)
   {
      return setChannelEnabled(Ch, isChEnabled, true);
   }

   /**
    * This method sets the boolean enabled/disabled state of the channel.
    *
    * @param  Ch Channel of the FiveDImage.
    *
    */
   public boolean setChannelEnabled(int Ch, boolean isChEnabled, boolean fireEvent)
   {
      boolean bWasModified = false;
      // Unlike isChannelEnabled, this does not check Ch, so an index outside 0..14 throws.
      boolean originalState = m_ChannelEnabled[Ch];
      m_ChannelEnabled[Ch] = isChEnabled;

      // Re-enabling an already enabled channel still makes it the most recent, even though no
      // event fires.
      if (isChEnabled)
         setMostRecentlyEnabledChannel(Ch);

      // If the state of the channel has changed then notify the image listener.
      if (isChEnabled != originalState)
      {
         bWasModified = true;
         if (fireEvent)
            notifyImageChanged(ImageEvent.IE_REQUEST_CHANNEL_ACTIVATION, Ch, -1, -1);
      }

      return bWasModified;
   }

   /**
    * This method sets the boolean enabled/disabled state for all channels
    * by passing an array of booleans.
    *
    * @param  enabledStates Array of enabled states corresponding to each channel.
    *
    */
   public boolean setChannelsEnabled(boolean[] enabledStates)
   {
      return setChannelsEnabled(enabledStates, true);
   }

   /**
    * This method sets the boolean enabled/disabled state for all channels
    * by passing an array of booleans.
    *
    * @param  enabledStates Array of enabled states corresponding to each channel.
    *
    */
   public boolean setChannelsEnabled(boolean[] enabledStates, boolean fireEvent)
   {
      boolean bWasModified = false;
      // Only the first enabledStates.length channels change. An array longer than 15 throws
      // ArrayIndexOutOfBoundsException.
      for (int ch = 0; ch < enabledStates.length; ch++)
      {
         if (enabledStates[ch] != m_ChannelEnabled[ch])
         {
            bWasModified = true;
            if (enabledStates[ch])
                  setMostRecentlyEnabledChannel(ch);
         }

         m_ChannelEnabled[ch] = enabledStates[ch];
      }

      // Make sure mostRecentlyEnabledChannel is still valid
      if (!isChannelEnabled(m_MostRecentlyEnabledChannel))
                  setMostRecentlyEnabledChannel(getFirstEnabledChannel());

      if (bWasModified && fireEvent)
         notifyImageChanged(ImageEvent.IE_REQUEST_CHANNEL_ACTIVATION);

      return bWasModified;
   }

   /**
    * This method Toggles the boolean enable/disable state
    * of a channel.
    *
    * @param Ch Channel of the FiveDImage
    */
   public void toggleChannel(int Ch)
   {
         m_ChannelEnabled[Ch] = !m_ChannelEnabled[Ch];

      if (m_ChannelEnabled[Ch])
                  setMostRecentlyEnabledChannel(Ch);

      // Toggling always changes the state, so the event always fires.
      notifyImageChanged(ImageEvent.IE_REQUEST_CHANNEL_ACTIVATION, Ch, -1, -1);
   }

   /**
    * This method gets a copy of the boolean array of ChannelEnabled for the channels.
    *
    * @return a copy of the channel enabled states.
    *
    */
   public boolean[] getChannelEnabledArray()
   {
      // A copy is returned so callers cannot change enabled states without the events and
      // bookkeeping. The default-enabled and color arrays below are returned directly and can be
      // changed through the result.
      return (m_ChannelEnabled.clone());
   }

   /**
    * This method gets the index of the most recently enabled channel.
    */
   public int getMostRecentlyEnabledChannel()
   {
      return m_MostRecentlyEnabledChannel;
   }

   /**
    * This method sets the most recently enabled channel.
    *
    * @param  mostRecentlyEnabledChannel The most recently enabled channel index.
    *
    */
   public void setMostRecentlyEnabledChannel(int mostRecentlyEnabledChannel)
   {
      m_MostRecentlyEnabledChannel = mostRecentlyEnabledChannel;
   }

   /**
    * This method sets the default boolean enabled/disabled state of the channel.
    *
    * @param  Ch Channel of the FiveDImage.
    * @param  canChEnabled Set the isChannelEnabled state.
    *
    */
   public void setDefaultChannelEnabled(int Ch, boolean canChEnabled)
   {
      m_DefaultChannelEnabled[Ch] = canChEnabled;
   }

   /**
    * This method gets the default boolean enabled/disabled state of the channel.
    *
    * @param  Ch Channel of the FiveDImage.
    *
    */
   public boolean isDefaultChannelEnabled(int Ch)
   {
      return m_DefaultChannelEnabled[Ch];
   }

   /**
    * This method gets the default boolean array of ChannelEnabled for each channel.
    */
   public boolean[] getDefaultChannleEnabledArray()
   {
      return m_DefaultChannelEnabled;
   }

   /**
    * Notifies all listeners that the channel state has changed.
    */
   public void triggerChannelActivation()
   {
      notifyImageChanged(ImageEvent.IE_CHANNEL_ACTIVATION);
   }

   /**
    * This method gets the current number of time points(T) for this FiveDImage.
    */
   public int getNumTimePoints()
   {
      return (m_NumTimePoints);
   }

   /**
    * This method allocates the array used for storing
    * the time information.
    *
    * @param numChannels Number of channels in FiveDImage
    * @param numSections Number of z-sections in FiveDImage
    * @param numPoints Number of time points in FiveDImage
    *
    */
   public void allocateTimeValueArray(int numChannels, int numSections, int numPoints)
   {
      // allocate the array used for storing the time information
      m_TimeValues_sec = new float[numChannels][numSections][numPoints];
      // The validity flag guards every access to the array. Setting it true here and false on free
      // keeps the getters and setters from reading a null array.
      setTimeValuesValid(true);
   }

   private void _freeTimeValueArray()
   {
      // free the array used for storing the time information
      m_TimeValues_sec = null;
      setTimeValuesValid(false);
   }

   /**
    * This method sets the time value associated with
    * the specified channel #, z section, and time point.
    * This method doesn't verify that the indexes are valid.
    *
    * @param ch The channel # to set the time value for.
    * @param z The z section to set the time value for.
    * @param t The time point to set the time value for.
    *
    */
   public void setTimeValue_sec(int ch, int z, int t, double time)
   {
      // Writes before allocation are dropped silently. The indices are not checked against the
      // allocated size.
      if (m_TimeValuesValid)
         m_TimeValues_sec[ch][z][t] = (float)time;
   }

   /**
    * This method gets the time value associated with
    * the specified channel #, z section, and time point.
    * (No indices verification is performed)
    *
    * @param ch The channel # to get the time value for.
    * @param z The z section to get the time value for.
    * @param t The time point to get the time value for.
    *
    */
   public double getTimeValue_sec(int ch, int z, int t)
   {
      // NaN marks the case where no time values are allocated.
      double timeValue = Double.NaN;
      if (m_TimeValuesValid)
         timeValue = m_TimeValues_sec[ch][z][t];

      return timeValue;
   }

   public boolean isTimeValuesValid()
   {
      return m_TimeValuesValid;
   }

   protected void setTimeValuesValid(boolean state)
   {
      m_TimeValuesValid = state;
   }

   /**
    * A method to trigger a notification event that updates the z section
    * in each of the registered listeners to this processor.
    *
    * @param j - an integer index for the z section to be set in the ImageSet.
    * @return int j - the value to verify against.
    */
   public int triggerZSectionChange(int j)
   {
      int old_iZ = getCurrentZSection();
      int new_iZ = setCurrentZSection(j);
      if (new_iZ != old_iZ)
         notifyImageChanged(ImageEvent.IE_REQUEST_Z_SECTION_CHANGE, -1, new_iZ, -1);

      return(new_iZ);
   }

   /**
    * A method to trigger a notification event that updates the z section
    * in each of the registered listeners to this processor. This method
    * increments the section currently set.
    *
    * @return int j - the value to verify against.
    */
   public int triggerZSectionIncrement()
   {
      int old_iZ = getCurrentZSection();
      int new_iZ = setCurrentZSection(getCurrentZSection() + 1);
      if (new_iZ != old_iZ)
         notifyImageChanged(ImageEvent.IE_REQUEST_Z_SECTION_CHANGE, -1, new_iZ, -1);

      return(new_iZ);
   }

   /**
    * A method to trigger a notification event that updates the z section
    * in each of the registered listeners to this processor. This method
    * decrements the section currently set.
    *
    * @return int j - the value to verify against.
    */
   public int triggerZSectionDecrement()
   {
      int old_iZ = getCurrentZSection();
      int new_iZ = setCurrentZSection(getCurrentZSection() - 1);
      if (new_iZ != old_iZ)
         notifyImageChanged(ImageEvent.IE_REQUEST_Z_SECTION_CHANGE, -1, new_iZ, -1);

      return(new_iZ);
   }

   /**
    * A method to trigger a notification event that updates the z start section
    * in each of the registered listeners to this processor.
    *
    * @param j - an integer index for the z section to be set in the ImageSet.
    * @return int j - the value to verify against.
    */
   public int triggerZStartSectionChange(int j)
   {
      // The start and end setters do not check their values, so any int is accepted and the change
      // is reported.
      if (getCurrentZStartSection()!=j)
      {
         setCurrentZStartSection(j);
         notifyImageChanged(ImageEvent.IE_REQUEST_Z_START_END_CHANGE);
      }

      return(j);
   }

   /**
    * A method to trigger a notification event that updates the z end section
    * in each of the registered listeners to this processor.
    *
    * @param j - an integer index for the z section to be set in the ImageSet.
    * @return int j - the value to verify against.
    */
   public int triggerZEndSectionChange(int j)
   {
      if (getCurrentZEndSection()!=j)
      {
         setCurrentZEndSection(j);
         notifyImageChanged(ImageEvent.IE_REQUEST_Z_START_END_CHANGE);
      }

      return(j);
   }


   /**
    * A method to trigger a notification event that updates the z start and end section
    * in each of the registered listeners to this processor.
    *
    * @param start             The Z Start Section.
    * @param end          		The Z End Section.
    */
   public void triggerZStartAndEndSectionChange(int start, int end)
   {
      int currentZStart       = getCurrentZStartSection();
      int currentZEnd         = getCurrentZEndSection();

      if ((currentZStart!=start) || (currentZEnd!=end))
      {
         setCurrentZStartSection(start);
         setCurrentZEndSection(end);

         notifyImageChanged(ImageEvent.IE_REQUEST_Z_START_END_CHANGE);
      }
   }


   /**
    * This method gets the current number of z-sections(Z) for this FiveDImage.
    */
   public int getNumZSections()
   {
      return(m_NumZSections);
   }

   /**
    * This method sets the current number of z-sections(Z) for this FiveDImage.
    *
    * @param numZSections Number of z sections in FiveDImage
    */
   public void setNumZSections(int numZSections)
   {
      m_NumZSections = numZSections;
      // Resetting the count always resets the Z range to the whole stack. Zero sections gives an
      // end of -1.
      setCurrentZStartSection(0);
      setCurrentZEndSection(numZSections-1);

      // Verify if the ZSection is okay
      int zs = getCurrentZSection();
      int z_start = getCurrentZStartSection();
      int z_end   = getCurrentZEndSection();

      // Keeps the current section inside the new range. If numZSections is 0, setCurrentZSection
      // rejects 0 and the old value stays.
      if ((zs < z_start) || (zs > z_end))
         setCurrentZSection(0);
   }

   /**
    * This method gets the desired current z - image Section
    * from this FiveDImage.
    *
    * @return m_CurrentZSection - the z section currently being used.
    */
   public int getCurrentZSection()
   {
      return(m_CurrentZSection);
   }


   /**
    * This method sets the desired current z - image Section
    * of this FiveDImage if it is within range.
    *
    *
    * @param  zSection Current z - image section from FiveDImage
    * @return the current z section afterwards.
    */
   public int setCurrentZSection(int zSection)
   {
      // Out-of-range requests are ignored, not clamped, so incrementing past the last section
      // leaves it unchanged and fires no event.
      if ((zSection >= 0) && (zSection < m_NumZSections))
      m_CurrentZSection = zSection;

      return(m_CurrentZSection);
   }

   public void setDummyZSectionIndex(int section)
   {
      m_DummyZSectionIndex = section;
   }

   public int getDummyZSectionIndex()
   {
      return m_DummyZSectionIndex;
   }


   /**
    * This method sets the desired z - image Start Section
    * of this FiveDImage.
    *
    *
    * @param  zStartSection Start z - image section of the FiveDImage
    */
   public void setCurrentZStartSection(int zStartSection)
   {
      m_CurrentZStartSection = zStartSection;
   }

   /**
    * This method sets the desired z - image End Section
    * of this FiveDImage.
    *
    *
    * @param  zEndSection End z - image section of the FiveDImage
    */
   public void setCurrentZEndSection(int zEndSection)
   {
      m_CurrentZEndSection = zEndSection;
   }

   /**
    * This method gets the desired current z - image Start Section
    * from this FiveDImage.
    *
    *
    * @return int zSection Current z - image section from FiveDImage
    */
   public int getCurrentZStartSection()
   {
      return m_CurrentZStartSection;
   }

   /**
    * This method gets the desired current z - image End Section
    * from this FiveDImage.
    *
    *
    * @return int zSection Current z - image section from FiveDImage
    */
   public int getCurrentZEndSection()
   {
      return m_CurrentZEndSection;
   }

   /**
    * A method to trigger a notification event that updates the time point
    * in each of the registered listeners to this processor.
    *
    * @param j - an integer index for the time point to be set in the ImageSet.
    * @return int j - the value to verify against.
    */
   public int triggerTimePointChange(int j)
   {
      int old_iT = getCurrentTimePoint();
      int new_iT = setCurrentTimePoint(j);
      if (new_iT != old_iT)
         notifyImageChanged(ImageEvent.IE_REQUEST_TIME_POINT_CHANGE, -1, -1, new_iT);

      return(new_iT);
   }


   /**
    * A method that triggers notification of time point
    * The difference with this set notification is that we simply
    * increment the time point.
    *
    * @return int j - the value to verify against.
    */
   public int triggerTimePointIncrement()
   {
      int old_iT = getCurrentTimePoint();
      int new_iT = setCurrentTimePoint(getCurrentTimePoint()+1);
      if (new_iT != old_iT)
         notifyImageChanged(ImageEvent.IE_REQUEST_TIME_POINT_CHANGE, -1, -1, new_iT);

      return(new_iT);
   }


   /**
    * A method that triggers notification of time point
    * which decrements the time point.
    *
    * @return int j - the value to verify against.
    */
   public int triggerTimePointDecrement()
   {
      int old_iT = getCurrentTimePoint();
      int new_iT = setCurrentTimePoint(getCurrentTimePoint()-1);
      if (new_iT != old_iT)
         notifyImageChanged(ImageEvent.IE_REQUEST_TIME_POINT_CHANGE, -1, -1, new_iT);

      return(new_iT);
   }

   /**
    * A method to get the current time point in the ImageSet.
    *
    * @return int t - the time point set in the ImageSet.
    */
   public int getCurrentTimePoint()
   {
      return(m_CurrentTimePoint);
   }

   public int getCurrentTimeStartPoint()
   {
      return m_CurrentTStartPoint;
   }

   public int getCurrentTimeEndPoint()
   {
      return m_CurrentTEndPoint;
   }

   /**
    * This method sets the current number of time points(T) for this FiveDImage.
    *
    * @param numTimePoints Number of time points in FiveDImage
    */
   public void setNumTimePoints(int numTimePoints)
   {
      // Unlike setNumZSections, this does not pull the current time point back into the new range.
      m_NumTimePoints = numTimePoints;
      setCurrentTimeStartPoint(0);
      setCurrentTimeEndPoint(numTimePoints-1);
   }

   /**
    * A method to set the current time point in the ImageSet.
    *
    * @param  t  time point in the ImageSet
    */
   public int setCurrentTimePoint(int t)
   {
      // Out-of-range requests are ignored, so the trigger methods at either end return the
      // unchanged point and fire no event.
      if ((t >= 0) && (t < m_NumTimePoints))
      m_CurrentTimePoint = t;

      return(m_CurrentTimePoint);
   }


   public void setDummyTimePointIndex(int value)
   {
      m_DummyTimePoint = value;
   }

   public int getDummyTimePointIndex()
   {
      return m_DummyTimePoint;
   }

   public int triggerTimeStartPointChange(int i)
   {
         if (getCurrentTimeStartPoint()!=i)
         {
             setCurrentTimeStartPoint(i);
             notifyImageChanged(ImageEvent.IE_REQUEST_TIME_START_END_CHANGE);
         }

         return i;
      }

   public int triggerTimeEndPointChange(int i)
   {
         if (getCurrentTimeEndPoint()!=i)
         {
             setCurrentTimeEndPoint(i);
             notifyImageChanged(ImageEvent.IE_REQUEST_TIME_START_END_CHANGE);
         }
         return i;
   }

   public void triggerTimeStartAndEndPointChange(int startPoint, int endPoint)
   {
      int curStartPoint = getCurrentTimeStartPoint();
      int curEndPoint   = getCurrentTimeEndPoint();

      if ((curStartPoint != startPoint) || (curEndPoint != endPoint))
      {
         setCurrentTimeStartPoint(startPoint);
         setCurrentTimeEndPoint(endPoint);

         notifyImageChanged(ImageEvent.IE_REQUEST_TIME_START_END_CHANGE);
      }
   }

   public void setCurrentTimeStartPoint(int i)
   {
             m_CurrentTStartPoint = i;
   }

   public void setCurrentTimeEndPoint(int i)
   {
             m_CurrentTEndPoint = i;
   }

   /**
    * A method to set the current ZT in the ImageSet.
    *
    * @param  zs  the z-section in the ImageSet
    * @param  t   the time point in the ImageSet
    */
   public void setCurrentZTSection(int zs, int t)
   {
      setCurrentZSection(zs);
      setCurrentTimePoint(t);
   }

   /**
    *
    * @return The FRAME_SEQUENCE_ORDERING value.
    */
   public FRAME_SEQUENCE_ORDERING getFrameSequenceOrdering()
   {
       return m_FrameSequenceOrdering;
   }

   /**
    * Sets the FRAME_SEQUENCE_ORDERING value.
    */
   public void setFrameSequenceOrdering(FRAME_SEQUENCE_ORDERING _fso)
   {
       m_FrameSequenceOrdering = _fso;
   }

   /**
    * A method that sets this flag if the ImageSet consists of multiple
    * image files that need to be combined into a single stack.
    */
    public void setMultifileImage(boolean multifile)
   {
       m_isMultiFile = multifile;
   }

   /**
    * A checking method that indicates if this ImageSet consists of
    * a single file or multiple image files.
    * @return boolean true if this image consists of multiple files.
    */
   public boolean isMultifileImage()
   {
      return m_isMultiFile;
   }

   /**
    * A method that sets whether a class type supports multiple forms of image configurations,
    * as well as tiled, and multi-file data containment for each.
    *
    * @param multiFileSupported is the flag indicating if supported or not.
    */
   public void setMultiFileImagesSupported(boolean multiFileSupported)
   {
      m_IsMultiFileSupported = multiFileSupported;
   }

   /**
    * A method to check if this ImageSet Object type supports the
    * linking of sub-image data for data tiling, as well as image data containment.
    *
    * @return true if the image format supports multi-file, tiled data.
    */
   public boolean isMultiFileImagesSupported()
   {
      return m_IsMultiFileSupported;
   }


   /**
    * A method used to obtain the full path name for the file.
    *
    * @return the fuilename as type String.
    */
   public String getFullFilename()
   {
      return m_FullFilename;
   }

   /**
    * A method used to set the full path name for the file.
    *
    * @param fullFilename - the full filename as type String.
    */
   public void setFullFilename(String fullFilename)
   {
      m_FullFilename = fullFilename;

      // Check for a file separator char. If so, then strip off the path information
      // and only use the simple filename.

      int lastSeparator = m_FullFilename.lastIndexOf(File.separator);

      if ( lastSeparator != -1 )
      {
         setFilename(m_FullFilename.substring(lastSeparator+1));
      }
      else
      {
         setFilename(m_FullFilename);
      }
   }

   /**
    * A method used to assign the simple filename (ie. strip off the path information
    * and leave just the filename.
    *
    * @param filename the filename as type String.
    */
   protected void setFilename(String filename)
   {
      m_Filename = filename;
   }


   /**
    * A method used to obtain the simple filename (ie. strip off the path information
    * leaving just the filename.
    *
    * @return the filename as type String.
    */
   public String getFilename()
   {
      return m_Filename;
   }

   /**
    * A method used to set the reference name for the file.
    *
    * @param fullFilename - the reference name as type String.
    */
   public void setReferenceName(String fullFilename)
   {
       m_ReferenceName = fullFilename;
       // Set the processor's keyID to this. It is in essence the unique ID for the processor.
       // We use this as such in a number of places.
       setDataSetKeyID(fullFilename);
   }

   /**
    * A method used to obtain the reference name of the image.
    *
    * @return the reference name of the image.
    */
   public String getReferenceName()
   {
      return m_ReferenceName;
   }

   /**
    * getEnabledChannelsFileMinValue. Get the min value of all the enabled channels.
    *
    */
   public float getEnabledChannelsFileMinValue()
   {
      // With no enabled channels this returns Float.MAX_VALUE. NaN entries are not skipped, unlike
      // in getFileMinValue, but a NaN never compares less, so it never becomes the minimum.
      float minValue=Float.MAX_VALUE;

      for (int i=0;i<15;i++)
      {
         if (isChannelEnabled(i))
         {
            float channelMinValue = getFileChannelMinValue(i);
            if (channelMinValue < minValue)
               minValue = channelMinValue;
         }
      }
      return minValue;
   }

   /**
    * getEnabledChannelsFileMaxValue. Get the max value of all the enabled channels.
    *
    */
   public float getEnabledChannelsFileMaxValue()
   {
      float maxValue=-Float.MAX_VALUE;

      for (int i=0;i<15;i++)
      {
         if (isChannelEnabled(i))
         {
            float channelMaxValue = getFileChannelMaxValue(i);
            if (channelMaxValue > maxValue)
               maxValue = channelMaxValue;
         }
      }
      return maxValue;
   }

   /**
    * getFileMinValue. Get the min value of any of the channels.
    *
    */
   public float getFileMinValue()
   {
      float minValue=Float.MAX_VALUE;
      for (int i=0;i<15;i++)
      {
         float channelMinValue = getFileChannelMinValue(i);
         // Unset channels hold NaN from initialization and are skipped. If every channel is unset,
         // Float.MAX_VALUE is returned.
         if (!Float.isNaN(channelMinValue) && channelMinValue < minValue)
            minValue = channelMinValue;
      }
      return minValue;
   }

   /**
    * getFileMaxValue. Get the max value of any of the channels.
    *
    */
   public float getFileMaxValue()
   {
      float maxValue=-Float.MAX_VALUE;
      for (int i=0;i<15;i++)
      {
         float channelMaxValue = getFileChannelMaxValue(i);
         // If every channel is unset, -Float.MAX_VALUE is returned.
         if (!Float.isNaN(channelMaxValue) && channelMaxValue > maxValue)
            maxValue = channelMaxValue;
      }
      return maxValue;
   }

   /**
    * getFileChannelMinValue. Get the minimum value for the specified channel.
    * @param ch - the specified channel number.
    */
   public float getFileChannelMinValue(int ch)
   {
      return m_FileMinWaveValue[ch];
   }

   /**
    * setFileChannelMinValue. Set the minimum value for the specified channel.
    * @param ch - the specified channel number.
    * @param value - the minimum value for the channel.
    */
   public void setFileChannelMinValue(int ch, float value)
   {
      m_FileMinWaveValue[ch] = value;
   }

   /**
    * getFileChannelMaxValue. Get the maximum value for the specified channel.
    * @param ch - the specified channel number.
    */
   public float getFileChannelMaxValue(int ch)
   {
      return m_FileMaxWaveValue[ch];
   }

   /**
    * setFileChannelMaxValue. Set the maximum value for the specified channel.
    * @param ch - the specified channel number.
    * @param value - the maximum value for the channel.
    */
   public void setFileChannelMaxValue(int ch, float value)
   {
      m_FileMaxWaveValue[ch] = value;
   }

   /**
    * getFileChannelMeanValue. Get the mean value for the specified channel.
    * @param ch - the specified channel number.
    */
   public float getFileChannelMeanValue(int ch)
   {
      return m_FileMeanWaveValue[ch];
   }

   /**
    * setFileChannelMeanValue. Set the mean value for the specified channel.
    * @param ch - the specified channel number.
    * @param value - the mean value for the channel.
    */
   public void setFileChannelMeanValue(int ch, float value)
   {
      m_FileMeanWaveValue[ch] = value;
   }

   /**
    * This method applies a change in the default channel attributes such as
    * file min, max, mean to all dependent clients by firing an image modified event.
    *
    */
   public void triggerFileChannelAttributeChange(int ch)
   {
      notifyImageChanged(ImageEvent.IE_FILE_CHANNEL_MIN_MAX_MEAN_CHANGE, ch, -1, -1);
   }

   /**
    * This method sets the default color of the channel.
    *
    * @param  Ch Channel of the FiveDImage.
    * @param  newColor The new color passed in for the channel.
    *
    */
   public void setDefaultChannelColor(int Ch, Color newColor)
   {
      m_DerivedChannelColor[Ch] = newColor;
   }

   /**
    * This method gets the default color of the channel.
    *
    * @param  Ch Channel of the FiveDImage.
    *
    */
   public Color getDefaultChannelColor(int Ch)
   {
      return(m_DerivedChannelColor[Ch]);
   }

   /**
    * This method sets the assigned color of the channel.
    *
    * @param  Ch Channel of the FiveDImage.
    * @param  newColor The new color passed in for the channel.
    *
    */
   public void setAssignedChannelColor(int Ch, Color newColor)
   {
      m_AssignedChannelColor[Ch] = newColor;
   }

   /**
    * This method gets the assigned color of the channel.
    *
    * @param  Ch Channel of the FiveDImage.
    *
    */
   public Color getAssignedChannelColor(int Ch)
   {
      return m_AssignedChannelColor[Ch];
   }

   /**
    * Assign the channel color to its default state.
    *
    * @param Ch The channel number of the FiveDImage.
    */
   public void setAssignedChannelColorToDefault(int Ch)
   {
      m_AssignedChannelColor[Ch] = m_DerivedChannelColor[Ch];
   }
   
   /**
    * This method gets the array of assigned channel colors for this FiveDImage.
    */
   public Color[] getAssignedChannleColorArray()
   {
      return m_AssignedChannelColor;
   }

   /**
    * Notifies all listeners that some channel color has changed.
    */
   public void triggerChannelColorChange()
   {
      notifyImageChanged(ImageEvent.IE_CHANNEL_COLOR_CHANGE);
   }
   /**
    * This method gets the size of an XY frame in bytes
    *
    * @return The size in bytes of a frame of the image data.
    *
    */
   public int getXYFrameSizeBytes()
   {
      // This is an int product. It overflows for frames over 2^31 bytes, for example 32768 x 32768
      // at 2 bytes per value.
      return (getImageWidth() * getImageHeight() * getDestinationDataTypeByteSize());
   }

   /**
    * This method gets the size of an a line with the line defined as an
    * x-row in bytes.
    *
    * @return The size in bytes of a line of the image data.
    *
    */
   public int getXYLineSizeBytes()
   {
      return (getImageWidth() * getDestinationDataTypeByteSize());
   }

   /**
    * This method gets the size of an a stripSize amount of lines with each line
    * defined as an x-row in bytes.
    *
    * @param  stripSize Height of the strip requested to allocate the size of
    * @return The size in bytes of a strip of the image data.
    *
    */
   public int getXYStripSizeInBytes(int stripSize)
   {
      return (getXYLineSizeBytes() * stripSize);
   }


   /**
    * Gets the Offset of the line requested in the frame.
    * @param frameOffsetBytes the offset in the stack containing the frame
    * @param relY  the relative y line to get the offset of.
    *
    * @return the byte offset of the line in the given image frame
    */
   public long getLineOffsetInFrame(long frameOffsetBytes, int relY)
   {
      // relY * line size is computed in int before it is widened to long, so only the sum with the
      // frame offset is long.
      return (frameOffsetBytes + (relY * getXYLineSizeBytes()));
   }
   
   /**
    * This method gets one of the pixel dimensions associated with this image
    * @param dim
    * @return
    */
   public double getPixelDimension_um(int dim)
   {
      return m_PixelSize_um[dim];
   }

   public void setPixelDimension_um(int dim, double value)
   {
      // The tolerance of 1e-10 avoids firing event 7 for floating-point noise. An unchanged value
      // is never written.
      if (Math.abs(m_PixelSize_um[dim] - value) > 0.0000000001)
      {
         m_PixelSize_um[dim] = value;
         notifyImageChanged(ImageEvent.IE_PIXEL_SIZE_CHANGE);
      }
   }

   public void setPixelDimensions_um(double xDim, double yDim, double zDim)
   {
      // This bulk setter fires no event, unlike setPixelDimension_um.
      m_PixelSize_um[0] = xDim;
      m_PixelSize_um[1] = yDim;
      m_PixelSize_um[2] = zDim;
   }

   /**
    * This method checks to see if the XY pixel dimensions for this
    * image are valid to take measurements.
    *
    * @return true if the measurement is valid
    */
   public boolean isXYMeasureable()
   {
      boolean bMeasureable = false;
      
      // Both X and Y must be positive. The default dimensions are 0, 0, 1, so a new image is not
      // measurable until they are set.
      if (getPixelDimension_um(FiveDImageConstants.IF_REF_X) > 0.0 && getPixelDimension_um(FiveDImageConstants.IF_REF_Y) > 0.0)
      {
         bMeasureable = true;
      }
      return bMeasureable;
   }

   /**
    * This method checks to see if the XYZ pixel dimensions for this
    * image are valid to take measurements.
    *
    * @return true if the measurement is valid
    */
   public boolean isXYZMeasureable()
   {
      boolean bMeasureable = false;
      
      if (getPixelDimension_um(FiveDImageConstants.IF_REF_X) > 0.0 && 
          getPixelDimension_um(FiveDImageConstants.IF_REF_Y) > 0.0 && 
          getPixelDimension_um(FiveDImageConstants.IF_REF_Z) > 0.0)
      {
         bMeasureable = true;
      }
      return bMeasureable;
   }
   
   /**
    * Returns true if the pixel dimensions are valid.
    * @return
    */
   public boolean isValidXYPixelDimensions()
   {
      boolean valid = false;
      if (m_PixelSize_um[0] > 0.0 && 
          m_PixelSize_um[1] > 0.0)
         valid = true;
      return valid;
   }

   /**
    * A utility method used to notify listeners of metadata changes associated with this ImageSet.
    *
    */
   public void triggerMetadataUpdate()
   {
      notifyImageChanged(ImageEvent.IE_METADATA_CHANGE);
   }

   /**
    * Set the samples per pixel for the image set.
    * @param samplesPerPixel
    */
   public void setSamplesPerPixel(int samplesPerPixel)
   {
       m_SamplesPerPixel = samplesPerPixel;
   }

   /**
    * Get the number of samples per pixel for this image set.
    */
   public int getSamplesPerPixel()
   {
      return m_SamplesPerPixel;
   }


   /**
    * After a successful open of an ImageSet, the ImageSet can get the size of the
    * file opened and sets this value accordingly.
    *
    * @param imageByteSize the size of the file loaded.
    */
   public void setImageByteSize(long imageByteSize)
   {
      m_ImageByteSize = imageByteSize;
   }

   /**
    * A getter method that can be used to retrieve the byte size
    * of the opened file in the ImageSet.
    *
    * @return the byte size of the file opened.
    */
   public long getImageByteSize()
   {
      return m_ImageByteSize;
   }


   /**
    * Return the total byte size of this image set. For single file-loaded
    * image sets, this is just equal to the size of the image file.
    * However, for tiled images this will be the sum of all the tiles.
    *
    * By default just return the size of the file loaded.
    *
    * Derived classes must reimplement this method if they can consist of
    * multiple images from multiple source files.
    */
   public long  getImageSetByteSize()
   {
      return m_ImageByteSize;
   }

   /**
    * This method retreives a long value representing Date and time the FiveDImage
    * was last modified
    *
    */
   public long getLastModified()
   {
      return (m_LastModified);
   }

   /**
    * This method sets the Date and time the FiveDImage was last modified
    *
    * @param  lastModified Date and time the FiveDImage was last modified
    *
    */
   public void setLastModified(long lastModified)
   {
      m_LastModified = lastModified;
      m_5DProcessingAttributes.setLastModified(m_LastModified);
   }

   /**
    * Update the implementation of the last modified
    * for all subclasses and distill it to a common denominator.
    */
   public void updateLastModified()
   {
      // We use setter to ensure all the fields are set.
      setLastModified(System.currentTimeMillis());
   }


   /**
    * This method retreives a IDataProcessingAttributes of this FiveDImage.
    *
    */
   @Override
   public DataProcessingAttributes getProcessingAttributes()
   {
      return (m_5DProcessingAttributes);
   }


   /**
    * This method gets the object used to read and write values in byte arrays.
    */
   public InterfaceByteArrayIO getByteArrayIOObject()
   {
      return (m_ByteArrayIO);
   }

   /**
    * Gets the size of a single frame in bytes
    */
   public int getFrameSize()
   {
      return getXYFrameSizeBytes();
   }

   /**
    * Gets size of a single frame times the number of channels.
    */
   public int getAllChannelFrameSize()
   {
      return getXYFrameSizeBytes() * getNumChannels();
   }



   /**
    * This method sets the flag denoting whether the image is inverted or not
    */
   public void setDataInverted(boolean bImageInverted)
   {
	   this.m_ImageDataInverted = bImageInverted;
   }


	/**
	 * This method gets the flag indicating whether the image is inverted or not
	 */
	@Override
	public boolean isDataInverted()
	{
		return(m_ImageDataInverted);
	}

   /**
    * This method sets the photometicInterpretation for this ImageSet Object.
    * @param enPhotometricInterp the photometric interpretation
    */
   public void setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp enPhotometricInterp)
   {
	   m_PhotometricInterp = enPhotometricInterp;
   }


   /**
    * This method gets the photometricInterpretation for
    * the image set.
    *
    */
	public FiveDImageConstants.ImagePhotometricInterp getPhotometricInterpretation()
	{
		return(m_PhotometricInterp);
	}

   /**
    * Set the ProgressBar associated with this Data processor
    * @param pBar
    */
   public void setProgressBar(ProgressBarInterface pBar)
   {
      this.m_ProgressBar = pBar;
   }

   /**
    * Get the ProgressBar associated with this Data processor
    * @return
    */
   public ProgressBarInterface getProgressBar()
   {
      return this.m_ProgressBar;
   }


   /**
    * This method gets the displayed image path.
    */
   public String getDisplayedImagePath()
   {
      return(m_DisplayedImagePath);
   }

   /**
    * Set the text Image comments
    * @param comments
    */
   public void setImageComments(String comments)
   {
      if (comments != null)
            m_ImageComments = comments.trim();
      else
            m_ImageComments = comments;
   }

   /**
    * Appends a string to the exisiting comments. If there are no comments, then the string becomes the new comments.
    * @param comments
    */
   public void appendImageComments(String comments)
   {
      if (comments != null)
      {
         String trimmed = comments.trim();
         if (m_ImageComments != null)
         {
            // Lines are joined with '\n', which is the separator getImageCommentLine and
            // getNumImageCommentLines split on.
            m_ImageComments += "\n" + trimmed;
         }
         else
         {
            m_ImageComments = trimmed;
         }
      }
   }

   /**
    * Get the full comments
    * @return
    */
   public String getImageComments()
   {
      return m_ImageComments;
   }

    /*
    * getImageCommentLine.
    * 		Scans the m_ImageComments property for "\n" characters and returns the
    * 		substring after the 'comment_num' occurance of them.
    * @return value of type String, the text comment data at the line
    *		   specified by comment_num, but only if one exists.
    *
    * @param comment_num the specified comment line that is requested for
    *				     the ImageSet.
    */
    public String getImageCommentLine(int comment_num)
    {
      String temp = null;
      int last_index = 0;
      int index = 0;

      int commentlen = 0;
      boolean isValidComment = false;
      
      if(m_ImageComments != null)
      {
        commentlen = m_ImageComments.length();
        if(commentlen > 0)
        {
          // Line 0 starts at index 0. Line n starts after the nth newline. For "a\nb\n", line 1 is
          // "b" and line 2 is null because the last newline ends the text.
          if(comment_num != 0)
          {
            for (int i=0; i < comment_num; i++)
            {
              index = m_ImageComments.indexOf('\n',last_index);
              if(index == -1)
                break;
              last_index = index + 1;
            }

            // A missing newline, or one that is the last character, means the requested line does
            // not exist.
            if((index == -1) || (index == (commentlen-1)))
            {
              isValidComment = false;
            }
            else
            {
              // Bypass the first newLine character.
              index = index + 1;
              isValidComment = true;
            }
          }  // End if comment_num != 0
          else
          {
              isValidComment = true;
          }

          if(isValidComment)
          {
            // look for next newLine
            last_index = index;
            index = m_ImageComments.indexOf('\n',last_index);
            if (index != -1)
              temp = m_ImageComments.substring(last_index,index);
            else
              temp = m_ImageComments.substring(last_index,commentlen);
          }

        } // Endn if commentlen > 0

      } // End if m_ImageComments != null
      
      return temp;
   }

  /*
   * getNumImageCommentLines.
   * Counts the lines of the comments. A trailing newline does not start a
   * new line.
   *
   * @return value of type int, the number of comment lines, 0 if there are
   *		   no comments.
   */
    public int getNumImageCommentLines()
    {
     int numfound = 0;
     int len_tot = 0;
     int index = 0;
     int last_index = 0;
     
     if(m_ImageComments != null)
     {
       len_tot = m_ImageComments.length();
       if(len_tot > 0)
       {
         // Non-empty comments have at least one line.
         numfound++;

         // Each newline that is not the last character starts another line.
         last_index = 0;
         while((index = m_ImageComments.indexOf('\n',last_index)) != -1)
         {
           // A trailing newline does not count. "a\nb\n" has 2 lines.
           if(index == (len_tot-1))
             break;

           last_index = index+1;
           numfound++;
         }
       } // Endn if len_tot > 0
       
     } // End if(m_ImageComments != null)

     return numfound;
    }


   /**
    * This method reads the values of the enabled channels at the given pixel.
    *
    * @param  x The x position of the pixel.
    * @param  y The y position of the pixel.
    * @param  z The z section of the pixel.
    * @param  t The time point of the pixel.
    * @param  rgb The array of pixel values: floats since floats able to support
    *             unsigned dataTypes to greatest bit size.
    */
   public void getEnabledChannelPixelValues(int x, int y, int z, int t, float[] rgb)
   {
      float pixelVal = 0.0f;
      int rgbIndex = 0;
      // Each enabled channel's value is read as a 4-byte float, whatever the source data type. The
      // byte order is fixed by m_ByteArrayIO.
      byte[] bArray = new byte[4];

      IDataReader iDataReader = getDataReaderObject();

      if (iDataReader != null)
      {
         for (int iCh = 0; iCh < 15; iCh++)
         {
            if (isChannelEnabled(iCh))
            {
               iDataReader.getDataAtDomain(new Point5D(x, y, z, t, iCh), bArray);
               pixelVal = getByteArrayIOObject().readFloat(0, bArray);
               // Values are packed in enabled-channel order, not by channel index, so rgb needs at
               // least getNumEnabledChannels() entries.
               rgb[rgbIndex++] = pixelVal;
            }
         } // end ch
      } // end if (iDataReader != null)
   }

   /**
    * get the image Listener vector
    */
   public Vector<ImageListener> getImageListeners()
   {
      return (Vector<ImageListener>)m_ImageListeners.clone();
   }

   /**
    * Associate an ImageViewer Listener for the FiveDImage
    */
   public void addImageListener(ImageListener l)
   {
      m_ImageListeners.addElement(l);
   }

   /**
    * Remove an ImageViewer Listener for the FiveDImage
    */
   public void removeImageListener(ImageListener l)
   {
      m_ImageListeners.removeElement(l);
   }

   public void notifyImageChanged(int eventType)
   {
      notifyImageChanged(eventType, -1, -1, -1);
   }

   /**
    * Notify all ViewerListeners associated
    * with this FiveDImage that a change to the source
    * FiveDImage has occurred.
    */
   public void notifyImageChanged(int eventType, int ch, int iZ, int iT)
   {
      // No event object is built when there are no listeners.
      if (m_ImageListeners.size() > 0)
      {
         ImageEvent viewerEvent = new ImageEvent(this, eventType, ch, iZ, iT);
         Vector<ImageListener> clonedListeners = null;

         // We clone the vector while synchronized on the image.
         synchronized (this)
         {
            // Notifying from a copy lets a listener add or remove listeners during the callback
            // without disturbing this loop. Listeners run on the calling thread.
            clonedListeners = (Vector<ImageListener>) m_ImageListeners.clone();
         }

         // Now do notification if necessary.
         if (clonedListeners != null)
         {
            int numListeners = clonedListeners.size();

            for (int i = 0; i < numListeners; i++)
            {
               ImageListener imageListener = clonedListeners.elementAt(i);
               imageListener.imageChanged(viewerEvent);
            }
         } // End if (clonedListener != null)
      }
   }

   /**
    * Return the primary color associated to the specific wavelength.
    * Below 380 nm the color is white, below 500 nm blue, below 560 nm green,
    * below 820 nm red and white otherwise. If the wavelength cannot be parsed,
    * white is returned.
    *
    */
   public Color getPrimaryColorFromWavelength(String wavelength)
   {
      Color assignedColor;
      try
      {
         int wavelength_val = Integer.parseInt(wavelength);
         assignedColor = getPrimaryColorFromWavelength(wavelength_val);
      }
      catch (Exception exception)
      {
         assignedColor = Color.white;
      }

      return assignedColor;
   }

   /**
    *@see getPrimaryColorFromWavelength(String wavelength)
    */
   public Color getPrimaryColorFromWavelength(int wavelength)
   {
      // At 820 nm and above the color falls through as white.
      Color assignedColor = Color.white;

      // Wavelength Color
      // We use fluoresenct dye color ranges.

      if (wavelength < 380)
         assignedColor = Color.white;
      else if (wavelength < 500)
         assignedColor = Color.blue;
      else if (wavelength < 560)
         assignedColor = Color.green;
      else if (wavelength < 820)
         assignedColor = Color.red;

      return assignedColor;
   }

   /**
    * @return A RoiBox denoting the full extent of the image
    */
   public RoiBox createDefaultRoi()
   {
      int minX = 0;
      int maxX = getImageWidth() - 1;
      int minY = 0;
      int maxY = getImageHeight() - 1;
      int minZ = 0;
      int maxZ = getImageDepth() - 1;
      int minT = 0;
      int maxT = getNumTimePoints() - 1;

      // Only channels 0 to 4 are passed to the box, so enabled channels 5 to 14 are left out of
      // the default region.
      return new RoiBox(minX, maxX, minY, maxY, minZ, maxZ, minT, maxT,
                        isChannelEnabled(0), isChannelEnabled(1), isChannelEnabled(2),
                        isChannelEnabled(3), isChannelEnabled(4));
   }

   /**
    * This iterates through the image and gets basic statistics on its data and differences
    *
    * @return true if the values have been set, false otherwise ( the calculations have failed )
    */
   public boolean updateMinMaxMean()
   {
      boolean bSuccess = false;
      MinMaxMean minMaxMean = calculateMinMaxMean();
      if ( minMaxMean != null )
      {
         // Only channels below m_NumChannels are updated. Higher channels keep their earlier
         // values.
         for (int ch = 0; ch < m_NumChannels; ch++)
         {
            setFileChannelMinValue(ch, minMaxMean.getChannelMin(ch));
            setFileChannelMaxValue(ch, minMaxMean.getChannelMax(ch));
            setFileChannelMeanValue(ch, minMaxMean.getChannelMean(ch));
         }
         bSuccess = true;
      }
      return bSuccess;
   }

   /**
    * This iterates through the image and gets basic statistics on its data and differences
    *
    * @return min max and mean in a class, null if it couldn't be made
    */
   public MinMaxMean calculateMinMaxMean()
   {
      // Calculate the metric table for the target image
      MinMaxMean metrics = new MinMaxMean(getNumChannels(), getNumZSections(), getNumTimePoints());

      try
      {
         metrics.computeMinMaxMeanValues(this);
      }
      catch(Exception e)
      {
         //We can safely ignore this, all it does is not set the metric table
         metrics = null;
      }

      return metrics;
   }

    /**
     * Clone the image attributes such as the number of channels and such
     * @param sourceImage
     * @param bb if a class cropping operation was performed, this denotes what
     *              exactly this resulting box is
     * @param destImage
     */
    public static void cloneCommonAttributes(FiveDImage sourceImage, RoiBox bb, FiveDImage destImage)
    {
        destImage.setApplicationName(sourceImage.getApplicationName());
        destImage.setApplicationVersion(sourceImage.getApplicationVersion());
        destImage.setApplicationCompany(sourceImage.getApplicationCompany());

        // The destination is sized from the box, not the source, so a null box throws here. Its
        // channels are renumbered densely by enabled index.
        int numChannels = bb.getNumEnabledChannels();
        int numTimePoints = bb.getNumTimePoints();
        int numZSections = bb.getNumZSections();

        destImage.setImageWidth(bb.getWidth());
        destImage.setImageHeight(bb.getHeight());

        destImage.setNumChannels(numChannels);
        destImage.setNumTimePoints(numTimePoints);
        // The Z count is set after the T count. setNumZSections also resets the Z range and
        // current section for the new size.
        destImage.setNumZSections(numZSections);

        destImage.setDestinationDataType(sourceImage.getDestinationDataType());

        destImage.setSamplesPerPixel(sourceImage.getSamplesPerPixel());
        destImage.setPhotometricInterpretation(sourceImage.getPhotometricInterpretation());

        // Each call fires event 7 on the destination when the value changes.
        for (int i = 0; i < 3; ++i)
            destImage.setPixelDimension_um(i, sourceImage.getPixelDimension_um(i));

        for (int ch = 0; ch < 15; ++ch)
        {
            int newChNum = bb.getEnabledIndexFromChannelIndex(ch);
            if (newChNum == -1)
                continue;

            destImage.setChannelLabel(newChNum, sourceImage.getChannelLabel(ch));
            destImage.setAssignedChannelColor(newChNum, sourceImage.getAssignedChannelColor(ch));

        }

        for (int ch = 0; ch < 15; ++ch)
        {
            int newChNum = bb.getEnabledIndexFromChannelIndex(ch);
            if (newChNum == -1)
                continue;

            destImage.setFileChannelMinValue(newChNum, sourceImage.getFileChannelMinValue(ch));
            destImage.setFileChannelMaxValue(newChNum, sourceImage.getFileChannelMaxValue(ch));
            destImage.setFileChannelMeanValue(newChNum, sourceImage.getFileChannelMeanValue(ch));

            // The flag is set directly, so no events fire and the most recently enabled channel is
            // not updated. Channels that are not in the box keep their earlier flags.
            destImage.m_ChannelEnabled[newChNum] = true;
        }

        if (sourceImage.isTimeValuesValid())
        {
            // The destination's time table is indexed by box position. Each entry is mapped back
            // to the source's original z and time through the box.
            destImage.allocateTimeValueArray(numChannels, numZSections, numTimePoints);
            for (int ch = 0; ch < 15; ++ch)
            {
                int newChNum = bb.getEnabledIndexFromChannelIndex(ch);
                if (newChNum == -1)
                    continue;

                for (int t = 0; t < numTimePoints; ++t)
                {
                    int origT = bb.getTimePointFromIndex(t);
                    for (int z = 0; z < numZSections; ++z)
                    {
                        int origZ = bb.getZSectionFromIndex(z);
                        destImage.setTimeValue_sec(newChNum, z, t, sourceImage.getTimeValue_sec(ch, origZ, origT));
                    }
                }

            }
        }

        destImage.setImageComments(sourceImage.getImageComments());
    }

   /**
    * Set the ProgressBar of the associated ImageSet (Utility method used
    * as a security fall-out on the mutators used for ProgressBar from the
    * ImageSet Object.
    *
    * @param	boolean isBusy
    */
   public void setProgressBusy(boolean isBusy)
   {
      if (m_ProgressBar != null)
         m_ProgressBar.setBusy(isBusy);
   }

   public void setProgressBusy(boolean isBusy, String message)
   {
      if (m_ProgressBar != null)
         m_ProgressBar.setBusy(isBusy, message);
   }

   public void setProgressPercentDone(int pPercent)
   {
      if (m_ProgressBar != null)
         m_ProgressBar.setPercentDone(pPercent);
   }

   /**
    * This generates a new unique reference identifier for the image.
    */
   public void generateUniqueImageKey()
   {
      setReferenceName(PROCESSOR_NAME + ':' + String.valueOf(System.currentTimeMillis()));
   }

   /**
    * Recognition code for the entity responsible for creation of image.
    *
    * @param applicationVersion String object indicating the associated
    *               Application Version.
    */
   public void setApplicationVersion(String applicationVersion)
   {
      m_ApplicationVersion = applicationVersion;
   }

   /**
    * Recognition code for the entity responsible for creation of image.
    *
    * @return String object indicating the associated
    *               Application Version.
    */
   public String getApplicationVersion()
   {
      return m_ApplicationVersion;
   }

   /**
    * Recognition code for the entity responsible for creation of image.
    *
    * @param applicationName String object indicating the associated
    *               Application Name.
    */
   public void setApplicationName(String applicationName)
   {
      m_ApplicationName = applicationName;
   }

   public String getApplicationName()
   {
      return m_ApplicationName;
   }

   public void setApplicationCompany(String applicationCompany)
   {
      m_ApplicationCompany = applicationCompany;
   }

   public String getApplicationCompany()
   {
      return m_ApplicationCompany;
   }

   public int[] getDefaultColorMap()
   {
      return m_DefaultColorMap;
   }

   public void setDefaultColorMap(int[] defaultColorMap)
   {
      // The map is copied so later changes to the caller's array do not affect this image. A null
      // argument throws.
      int len = defaultColorMap.length;
      m_DefaultColorMap = new int[len];
      for (int i=0;i<len;i++)
         m_DefaultColorMap[i] = defaultColorMap[i];
   }

   public void setColorFromChannelWavelength( int ch )
   {
      // If the channel wavelength is within a valid visible light spectrum, assign the appropriate color.
      // Otherwise the assigned color is left unchanged.
      Color c = getColorFromChannelWavelength( ch );
      if ( c != null )
         setAssignedChannelColor(ch, c);
   }

   /**
    * A utility to get a color from the wavelength in the channel label. If the label
    * is not a number strictly between 300nm and 750nm, null is returned.
    * @param ch - the subject channel number
    */
         public Color getColorFromChannelWavelength( int ch )
         {
         String wavelength = getChannelLabel( ch );
         Color c = null;
         try
         {
            int nw = Integer.parseInt(wavelength);
            // Only 301 to 749 nm gets a color. Other values or non-numeric labels return null, and
            // the caller keeps its existing color.
            if ( nw > 300 && nw < 750 )
               c = wavelength2RGB(nw);
         }
         catch (Exception exception)
         {
         }

      return( c );
         }

   /**
    * Set the zero intensity value for ths image to be white,
    * otherwise black.
    * @param z
    */
   public void setZeroIsWhite(boolean z)
   {
      m_ZeroIsWhite = z;
   }

   /**
    * Return true if the zero value of intensity of the
    * image is associated with white intensity value.
    * Otherwise it is black.
    */
   public boolean isZeroWhite()
   {
      return m_ZeroIsWhite;
   }


  /**
   * Convert a given wavelength to RGB color
   *
   */

  public static Color wavelength2RGB(int wavelength)
  {
    float red = 0.0f;
    float green = 0.0f;
    float blue=0.0f;

    // Compute the Red, Green, Blue Color depending on
    // where the wavelength is in the color-spectrum.
    //
    if (wavelength <= 1.0f)
    {
        red = 0.0f;
        green = 0.0f;
        blue = 0.0f;

    } // end if (wavelength <= 1.0f)

    else if (wavelength < 380.0f)
    {
        red = 0.0f;
        green = 0.0f;
        blue = 0.5f;

    } // end else if (wavelength < 380.0f)

    // Between 380 and 440 red decreases from 1 to 0, blue is 1.
    else if (wavelength >= 380.0f && wavelength <= 440.0f)
    {
        // Example: 410 nm gives red = 30/60 = 0.5 with blue at full, a violet.
        red = (-1.0f)*(wavelength-440.0f)/60.0f;
        green = 0.0f;
        blue = 1.0f;

    } // end else if (wavelength >= 380.0f && wavelength <= 440.0f)

    // Between 440 and 490 green is increasing from 0 to 1.
    else if (wavelength > 440.0f && wavelength <= 490.0f)
    {
        red = 0.0f;
        green = (wavelength-440.0f)/50.0f;
        blue = 1.0f;

    } // end else if (wavelength > 440.0f && wavelength <= 490.0f)

    // Between 490 and 510 blue decreases from 1 to 0 while green is at 1.
    else if (wavelength > 490.0f && wavelength <= 510.0f)
    {
        red = 0.0f;
        green = 1.0f;
        blue = (-1.0f)*(wavelength-510.0f)/20.0f;

    } // end else if (wavelength > 490.0f && wavelength <= 510.0f)

    // Between 510 and 580 red increases from 0 to 1 while green is at 1.
    else if (wavelength > 510.0f && wavelength <= 580.0f)
    {
        red = (wavelength-510.0f)/70.0f;
        green = 1.0f;
        blue = 0.0f;

    } // end else if (wavelength > 510.0f && wavelength <= 580.0f)

    // Red enters between 580 and 645. Green goes off.
    else if (wavelength > 580.0f && wavelength <= 645.0f)
    {
        red = 1.0f;
        // Example: 612 nm gives green = 33/65, about 0.51, with red at full, an orange.
        green = (-1.0f)*(wavelength-645.0f)/65.0f;
        blue = 0.0f;

    } // end else if (wavelength > 580.0f && wavelength <= 645.0f)

    // Above 645 red is at half intensity.
    else
    {
        // Every branch keeps components within 0..1, as the Color(float, float, float) constructor
        // requires.
        red = 0.5f;
        green = 0.0f;
        blue = 0.0f;
    }

    // Set the color solution set.
    return new Color( red, green, blue );

  } // end Color wavelength2RGB(int wavelength)


  /**
   * Initialize the current data processor's destination Image
   * and set this state appropriately in the current data processor.
   * This method simply needs to return true if it's already
   * setup.
   * @param jai - unused
   *
   * @return The state, true if successfully initiated, false otherwise.
   */
  @Override
  public boolean initializeFromSource( boolean jai )
  {
    // Set the Destination Image.
    setDestinationImage(this);

    return true;
  }

  /**
   * If the resultant destination Image requires re-initialization
   * as with new settings or sizing for example, do so here.
   * For FiveDImage, it sets itself as destination and returns true.
   *
   * @return Successful initialization (dest image was init'ed).
   */
  @Override
  public boolean reinitializeFromSource()
  {
    // Set ourselves as destination and return success.
    setDestinationImage(this);

    return true;
  }
  
  @Override
  public boolean reinitializeFromAttributes( DataProcessingAttributes attrib )
  {
     return true;
  }

  /**
   * For a FiveDImage there is nothing to initialize; it always returns true.
   * 
   * @param srcImage - unused
   * @param destImage - unused
   */
  @Override
  public boolean initializeFromSource( FiveDImage srcImage, FiveDImage destImage )
  {
    return true;
  }
  
  /**
   * For a FiveDImage there is nothing to re-initialize; it always returns true.
   *
   * @param srcImage - unused
   * @param destImage - unused
   *
   * @return always true.
   */
  @Override
  public boolean reinitializeFromSource( FiveDImage srcImage, FiveDImage destImage )
  {
    return true;
  }
  
  /**
   * A FiveDImage is its own source image.
   * 
   * @param i - unused
   * @return this image
   */
  @Override
  public FiveDImage getSourceImage(int i)
  {
     return this;
  }

   /**
    * This method returns the method used to color multi channel images
    *
    * @return
    */
   public  FiveDImageConstants.MultiChannelColoringMethod getMultiChannelColoringMethod()
   {
      return m_MultiChannelColoringMethod;
   }

   /**
    * This method sets the method used to color multi channel images
    */
   public void setMultiChannelColoringMethod(FiveDImageConstants.MultiChannelColoringMethod multiChannelColoringMethod)
   {
      m_MultiChannelColoringMethod = multiChannelColoringMethod;
   }

   /**
    * This method returns the method used to color single channel images
    *
    * @return
    */
   public FiveDImageConstants.SingleChannelColoringMethod getSingleChannelColoringMethod()
   {
      return m_SingleChannelColoringMethod;
   }

   /**
    * This method sets the method used to color single channel images
    */
   public void setSingleChannelColoringMethod(FiveDImageConstants.SingleChannelColoringMethod singleChannelColoringMethod)
   {
      m_SingleChannelColoringMethod = singleChannelColoringMethod;
   }

  /**
   * This method adds user specific data to the image.
   */
  public void addUserData(String strKey, Object data)
  {
     m_UserData.put(strKey, data);
  }

  /**
   * This method gets user specific data from the image.
   */
  public Object getUserData(String strKey)
  {
     return m_UserData.get(strKey);
  }

  /**
   * This method gets user specific data from the image.
   */
  public Map<String, Object> getUserData()
  {
     return m_UserData;
  }

  /**
   * Make a copy of this FiveDImage
   * @return the copy, or null if the copy failed
   */
   @Override
  public Object clone()
  {
    FiveDImage newImage = null;
    try
    {
        // super.clone() is shallow. Every array and mutable field that is not replaced below stays
        // shared with the original, including the time values, the user data map and the decoder.
        newImage = (FiveDImage) super.clone();

        // Init the things that store listeners.
        newImage.m_ImageListeners = new Vector<ImageListener>();
        // Remove the sources and add ourselves so that when this clone is
        // operated on a new processing chain, it appears as a distinct object
        // that can be cleared.
        newImage.removeAllSourceProcessors();
        // The clone must be its own only source. Otherwise processing it would read through the
        // original image.
        newImage.addSourceProcessor(newImage);

        // Per-channel arrays are re-created so that changing the clone's channel state does not
        // change the original.
        newImage.m_FileMinWaveValue = new float[15];
        newImage.m_FileMaxWaveValue = new float[15];
        newImage.m_FileMeanWaveValue = new float[15];
        newImage.m_ChannelEnabled = new boolean[15];
        newImage.m_DefaultChannelEnabled = new boolean[15];
        newImage.m_DerivedChannelColor = new Color[15];
        newImage.m_AssignedChannelColor = new Color[15];
        newImage.m_ChannelLabel = new String[15];
        newImage.m_ChannelWavelength = new int[15];
        newImage.m_PixelSize_um = new double[3];

        for (int i = 0; i < 15; i++)
        {
            newImage.m_FileMinWaveValue[i] = m_FileMinWaveValue[i];
            newImage.m_FileMaxWaveValue[i] = m_FileMaxWaveValue[i];
            newImage.m_FileMeanWaveValue[i] = m_FileMeanWaveValue[i];
            newImage.m_DerivedChannelColor[i] = m_DerivedChannelColor[i];
            newImage.m_AssignedChannelColor[i] = m_AssignedChannelColor[i];
            newImage.m_ChannelEnabled[i] = m_ChannelEnabled[i];
            newImage.m_DefaultChannelEnabled[i] = m_DefaultChannelEnabled[i];
            newImage.m_ChannelLabel[i] = m_ChannelLabel[i];
            newImage.m_ChannelWavelength[i] = m_ChannelWavelength[i];
        }

        for (int i = 0; i < 3; i++)
        {
            newImage.m_PixelSize_um[i] = m_PixelSize_um[i];
        }
    }
    catch (Exception exception)
    {
        Debug.warn(this, "clone() - Exception performing clone.", exception);
        // A failed clone returns null instead of throwing, so callers must check the result.
        newImage = null;
    }

    return newImage;
  }

  /***
   * Copy the given FiveDImage into this FiveDImage
   * @param iSource
   */
  public void copy(FiveDImage iSource)
  {
    copyAttributes(iSource);
  }

  /**
   * Copies the attributes of the given image into this one
   * @param iSource
   */
  public void copyAttributes(FiveDImage iSource)
  {
    this.m_ByteArrayIO = iSource.m_ByteArrayIO;
    this.m_ImageByteSize = iSource.m_ImageByteSize;
    this.m_IsMultiFileSupported = iSource.m_IsMultiFileSupported;
    this.m_isMultiFile = iSource.m_isMultiFile;
    // The cacher, pool manager and progress bar are shared with the source, not duplicated.
    this.m_DataCacher = iSource.m_DataCacher;
    this.m_PooledDataBlockManager = iSource.m_PooledDataBlockManager;
    this.m_ProgressBar = iSource.m_ProgressBar;
    // The validity flag is copied along with the array reference, so the two stay consistent.
    this.m_TimeValuesValid = iSource.m_TimeValuesValid;
    this.m_ZeroIsWhite = iSource.m_ZeroIsWhite;
	this.m_ImageDataInverted = iSource.m_ImageDataInverted;
    this.m_NumChannels = iSource.m_NumChannels;
    this.m_PhotometricInterp = iSource.m_PhotometricInterp;
    this.m_CurrentZSection = iSource.m_CurrentZSection;
    this.m_CurrentTimePoint = iSource.m_CurrentTimePoint;
    this.m_CurrentZStartSection = iSource.m_CurrentZStartSection;
    this.m_CurrentZEndSection = iSource.m_CurrentZEndSection;
    this.m_CurrentTStartPoint = iSource.m_CurrentTStartPoint;
    this.m_CurrentTEndPoint = iSource.m_CurrentTEndPoint;
    this.m_DummyTimePoint = iSource.m_DummyTimePoint;
    this.m_DummyZSectionIndex = iSource.m_DummyZSectionIndex;
    this.m_NumXColumns = iSource.m_NumXColumns;
    this.m_NumYRows = iSource.m_NumYRows;
    this.m_NumZSections = iSource.m_NumZSections;
    this.m_NumTimePoints = iSource.m_NumTimePoints;
    this.m_SamplesPerPixel = iSource.m_SamplesPerPixel;
    this.m_MostRecentlyEnabledChannel = iSource.m_MostRecentlyEnabledChannel;
    this.m_LastModified = iSource.m_LastModified;
    this.m_ImageComments = iSource.m_ImageComments;
    this.m_ApplicationVersion = iSource.m_ApplicationVersion;
    this.m_ApplicationName = iSource.m_ApplicationName;
    this.m_ApplicationCompany = iSource.m_ApplicationCompany;
    this.m_FullFilename = iSource.m_FullFilename;
    this.m_Filename = iSource.m_Filename;
    this.m_DisplayedImagePath = iSource.m_DisplayedImagePath;
    this.m_ReferenceName = iSource.m_ReferenceName;
    this.m_FrameSequenceOrdering = iSource.m_FrameSequenceOrdering;
    this.m_MultiChannelColoringMethod = iSource.m_MultiChannelColoringMethod;
    this.m_SingleChannelColoringMethod = iSource.m_SingleChannelColoringMethod;
    // This cast throws ClassCastException if the source's user data is not a HashMap. The map is
    // copied, but the stored values stay shared.
    this.m_UserData = (Map<String, Object>) ((HashMap<String, Object>)iSource.m_UserData).clone();

    // The elements are copied into this image's existing arrays, so arrays handed out earlier by
    // getters see the new values.
    for (int i = 0, j = 15; i < j; i++)
    {
      this.m_DerivedChannelColor[i] = iSource.m_DerivedChannelColor[i];
      this.m_AssignedChannelColor[i] = iSource.m_AssignedChannelColor[i];
      this.m_ChannelEnabled[i] = iSource.m_ChannelEnabled[i];
      this.m_DefaultChannelEnabled[i] = iSource.m_DefaultChannelEnabled[i];
      this.m_FileMinWaveValue[i] = iSource.m_FileMinWaveValue[i];
      this.m_FileMaxWaveValue[i] = iSource.m_FileMaxWaveValue[i];
      this.m_FileMeanWaveValue[i] = iSource.m_FileMeanWaveValue[i];
      this.m_ChannelLabel[i] = iSource.m_ChannelLabel[i];
      this.m_ChannelWavelength[i] = iSource.m_ChannelWavelength[i];
    }
    for (int i = 0, j = 3; i < j; i++)
    {
      this.m_PixelSize_um[i] = iSource.m_PixelSize_um[i];
    }
    if (iSource.m_DefaultColorMap != null)
      this.m_DefaultColorMap = iSource.m_DefaultColorMap.clone();
    else
      this.m_DefaultColorMap = null;
    if (iSource.m_TimeValues_sec != null)
      this.m_TimeValues_sec = iSource.m_TimeValues_sec.clone();
    else
      this.m_TimeValues_sec = null;

  }
}
