package com.api.image.formats;

import com.api.framework.file.FileUtility;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.ImageEvent;
import com.api.image.ImageUtil;
import com.api.image.analysis.MinMaxMean;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.InvalidFileFormatException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.FiveDImageCompositeAttributes;
import com.api.image.formats.attributes.ICompositeImageAttributes;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.codecs.CompositeImageDecoder;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.IFiveDImageDecoder;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.readers.IDataReader;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

//TODO: handlle setCurrentZSection case where not all channels have Z's (sub off 1)


public class CompositeImage extends FiveDImage implements IFiveDImageDecoder
{
// ------------------------------------------------------------------------------------------------------
// Begin static field declarations
// ------------------------------------------------------------------------------------------------------
  public static final String FILE_FORMAT_NAME = "CompositeImage";
  public static FileFormat s_FileFormat;

  public static final int VERSION = 1;

  // Size of the per-channel arrays
  private static final int MAX_CHANNELS = 15;

  /**
   * Registers the composite image file format with the FileFormatManager
   */
  public static void registerFileFormat()
  {
     FileFormatManager manager = FileFormatManager.getSharedInstance();

    try
    {
      // Registered only as a data format that is neither readable nor writeable; failures are
      // logged and left with s_FileFormat possibly null or unregistered.
      s_FileFormat = new FileFormat("com.api.image.formats.CompositeImage",  FILE_FORMAT_NAME,  ".ci", new String[]{".ci"});
      s_FileFormat.setDataFormat(true);
      s_FileFormat.setPictureFormat(false);
      s_FileFormat.setReadable(false);       //TODO: would be nice to be able to read this format.
      s_FileFormat.setWriteable(false);
      s_FileFormat.setUnsigned8BitDataSupported(true);
      s_FileFormat.setSigned8BitDataSupported(true);
      s_FileFormat.setUnsigned16BitDataSupported(true);
      s_FileFormat.setSigned16BitDataSupported(true);
      s_FileFormat.setFloatDataSupported(true);
      manager.registerFileFormat(s_FileFormat);
    }
    catch (Exception e)
    {
      Debug.warn("Exception registering " + FILE_FORMAT_NAME + " file format.");
    }
    catch (Error e)
    {
      Debug.warn("Error registering " + FILE_FORMAT_NAME + " file format.");
    }
   }

//------------------------------------------------------------------------------------------------------------------
//End static field declarations
//------------------------------------------------------------------------------------------------------------------

// Begin member field declarations
//------------------------------------------------------------------------------------------------------------------
  //NOTE: 5D Image object mapped by its composite attributes
  private HashMap<ICompositeImageAttributes, FiveDImage>     m_CompositeMap;                 //Represents the mapping of files
  private float                                             m_FileMin;
  private float                                             m_FileMax;
  private int  m_checks  = 0;
  private int                                               m_MaxChannelAdded;
  private int[]                                             m_NumZSectionsInChannel;
  private boolean                                           m_IsSupportingUnequalImageSizes;
  private boolean                                           m_IsImageStateValid;

  private int                                               m_RepZ              = 0;
  private int                                               m_RepT              = 0;
  private FiveDImage[]                                      m_RepresentativeImage;
// ------------------------------------------------------------------------------------------------------
// End member field declarations
// ------------------------------------------------------------------------------------------------------
  boolean                                                   m_UseDynamicImageSize = false;

//------------------------------------------------------------------------------------------------------------------------------------------------
// Begin Composite Image class method definitions
//------------------------------------------------------------------------------------------------------------------------------------------------

  public CompositeImage() throws FailedToAllocateMemoryException
  {
    super();
    this.setDataReader(DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK, new CompositeImageReader(this));

    _init();
  }

   /**
    * Picks which Z and T index supplies the per-channel representative image; both are 0 with the
    * other constructors.
    */
   public CompositeImage(int repZ, int repT) throws FailedToAllocateMemoryException
   {
     super();
     this.setDataReader(DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK, new CompositeImageReader(this));
     _init();
     m_RepT  = repT;
     m_RepZ  = repZ;
   }

   public CompositeImage(int destinationDataType) throws FailedToAllocateMemoryException
   {
     super(destinationDataType);

     _init();
   }

   public CompositeImage(int destinationDataType, IDataReader dataReader) throws FailedToAllocateMemoryException
   {
     super(destinationDataType, dataReader);

     _init();
   }

   /**
    * Shared by every constructor and reinit; it replaces the map and the per-channel arrays, so
    * images held before are dropped without being closed.
    */
   private void _init()
   {
     m_CompositeMap              = new HashMap<ICompositeImageAttributes, FiveDImage>();
     setReferenceName("CompositeImage:" + System.currentTimeMillis());

     //Allocate the channel/z arrays for the maximum number of channels
     m_MaxChannelAdded           = 1;
     // Fixed at 15 slots; channel indices are used directly as array positions.
     m_NumZSectionsInChannel     = new int[MAX_CHANNELS];
     m_RepresentativeImage       = new FiveDImage[MAX_CHANNELS];

     setFilename("CompositeImage");
     m_IsSupportingUnequalImageSizes   = false;
     // Initialize for first image load
     setImageWidth(-1);
     setImageHeight(-1);
     this.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);

  }

   /**
    * Reinitializes the composite image
    * Warning: The image map is recreated, but the images themselves are not closed!
    */
   public void reinit()
   {
     _init();
     setNumChannels(1);
     setNumZSections(1);
     setNumTimePoints(1);
   }

  /**
   * @see com.api.image.FiveDImage#getFileFormat()
   */
  public FileFormat getFileFormat()
  {
    return s_FileFormat;
  }

   /**
    * @see com.api.image.formats.codecs.IFiveDImageDecoder#initializeDecoder()
    */
  @Override
  public void initializeDecoder(IDecoder.DECODER_TYPE decoderType, Object param) throws UnsupportedDecoderTypeException
   {
     switch (decoderType)
     {
       case MEMORY_DECODER:
         m_Decoder = new CompositeImageDecoder(this);
       break;

       default:
         if (decoderType != null)
         {
           throw new UnsupportedDecoderTypeException("initializeDecoder() - Unsupported decoder type:" + decoderType);
         }
         else
         {
           throw new UnsupportedDecoderTypeException("initializeDecoder() - decoder type cannot be null");
         }
     }
  }

  public void setUseDynamicImageSize(boolean useDynamic)
  {
    m_UseDynamicImageSize     = useDynamic;
  }

   /**
    * @see com.api.image.formats.codecs.IFiveDImageDecoder#isDecoderSupported(DECODER_TYPE)
    */
  @Override
  public boolean isDecoderSupported(IDecoder.DECODER_TYPE decoderType)
  {
    boolean isSupported  = false;

    switch (decoderType)
    {
      case MEMORY_DECODER:
        isSupported      = true;
      break;

      default:
      break;
    }
    return isSupported;
  }

  public float getEnabledChannelsFileMinValue()
  {
    return m_FileMin;
  }

  public float setFileMinValue(float min)
  {
    m_FileMin     = min;
    return min;
  }

  public float getEnabledChannelsFileMaxValue()
  {
    return m_FileMax;
  }

  public float setFileMaxValue(float max)
  {
    m_FileMax     = max;
    return max;
  }

  /**
   * @see com.api.image.FiveDImage#setChannelEnabled(int, boolean)
   */
  public boolean setChannelEnabled(int channel, boolean enabled)
  {
    boolean channelChanged       = super.setChannelEnabled(channel, enabled, false);
    _updateEffectiveNumberZSections();
    if (channelChanged)
    {
      // 23: visible channel changed
      notifyImageChanged(ImageEvent.IE_REQUEST_CHANNEL_ACTIVATION, channel, -1, -1);
    }
    return channelChanged;
  }

  /**
   * @see com.api.image.FiveDImage#setChannelsEnabled(boolean[])
   */
  public boolean setChannelsEnabled(boolean[] enabledFlags)
  {
    boolean imageChanged  = super.setChannelsEnabled(enabledFlags, false);
    _updateEffectiveNumberZSections();
    if (imageChanged)
    {
      // 23: visible channel changed
      notifyImageChanged(ImageEvent.IE_REQUEST_CHANNEL_ACTIVATION);
    }
    return imageChanged;
  }

  public int getMaxChannelsAdded()
  {
    return m_MaxChannelAdded;
  }

  private void _updateEffectiveNumberZSections()
  {
    int firstEnabledChannel;
    int icsZ;

    // We may not have any enabled channels
    if (imageSetConsistency() != 0 && getNumZSections() >= 1)
    {
      // Our composite image, at least one of the channels is missing a Z
      setNumZSections(1);
      setCurrentZSection(0);
      // 10: Z size changed
      notifyImageChanged(ImageEvent.IE_REQUEST_Z_SECTION_CHANGE);
    }
    else
    {
      // With a consistent set every enabled channel has the same depth, so the first one gives the
      // Z count for all.
      firstEnabledChannel = getFirstEnabledChannel();

      if (firstEnabledChannel > -1)
      {
        icsZ        = m_NumZSectionsInChannel[firstEnabledChannel];

        if (getNumZSections() != icsZ)
        {
          setNumZSections(icsZ);
          // A changed Z count moves the current Z to the last section, for example 5 sections
          // gives index 4.
          setCurrentZSection(icsZ - 1);
          // 10: Z size changed
          notifyImageChanged(ImageEvent.IE_REQUEST_Z_SECTION_CHANGE);
        }
      }
    }
  }

  /**
   * This method addImage has been created to add a image to the Hashmap
   * @param filename           - File to store in map.
   * @param imageAttributes    - Image Attributes for image being added.
   * @param computeStats       - Boolean value used to determine if statistics should be calculated.
   * @throws InvalidFileFormatException
   * @return the added image, or null if it could not be added
   */
  public synchronized FiveDImage addImage(String filename, ICompositeImageAttributes imageAttributes, boolean computeStats) throws InvalidFileFormatException
  {
    return addImage(filename, imageAttributes, computeStats, true);
  }

  /**
   * This method addImage has been created to add a image to the Hashmap
   * @param filename           - File to store in map.
   * @param imageAttributes    - Image Attributes for image being added.
   * @param computeStats       - Boolean value used to determine if statistics should be calculated.
   * @param enableChannel      - Boolean value used to enable the associated channel.
   * @throws InvalidFileFormatException
   * @return the added image, or null if it could not be added
   */
  public synchronized FiveDImage addImage(String filename, ICompositeImageAttributes imageAttributes, boolean computeStats, boolean enableChannel) throws InvalidFileFormatException
  {
    FiveDImage image = null;
    if ((filename != null) && (imageAttributes != null))
    {
      FileFormat fileFormat  = ImageUtil.determineImageFileFormat(filename);
      if (fileFormat != null)
      {
        try
        {
          FiveDImage fileImage = ImageUtil.createImage(fileFormat);
          fileImage.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, filename);
          fileImage.setMultiFileImagesSupported(false);
          fileImage.readMetaData();
          // The file image is closed after adding even though the map keeps it; its metadata read
          // above is what the add relies on.
          image      = addImage(fileImage, imageAttributes, computeStats, enableChannel);
          fileImage.close();
        }
        catch (InvalidFileFormatException exc)
        {
          // A mismatch is passed to the caller; other failures are logged and give null.
          throw exc;
        }
        catch (Exception exc)
        {
          Debug.warn(this, "addImage() - Exception adding image", exc);
        }
      }
    }
    else
    {
      Debug.warn(this, "addImage() - One or more input parameters are null");
    }
    return image;
  }

  /**
   * This method addImage has been created to add a image to the Hashmap
   * @param image              - FiveDImage to store in map.
   * @param imageAttributes    - Image Attributes for image being added.
   * @param computeStats       - Boolean value used to determine if statistics should be calculated.
   * @param enableChannel      - Boolean value used to enable the associated channel.
   * @throws InvalidFileFormatException
   * @return the added image, or null if an input parameter is null
   */
  public synchronized FiveDImage addImage(FiveDImage image, ICompositeImageAttributes imageAttributes, boolean computeStats, boolean enableChannel) throws InvalidFileFormatException
  {
    FiveDImage addedImage = null;
    if ((image != null) && (imageAttributes != null))
    {
      int fileCAdded        = 0;
      int fileZAdded        = 0;
      int fileTAdded        = 0;
      float fileChannelMin  = 0f;
      float fileChannelMax  = 0f;
      float fileMean        = 0f;

      // The image goes into the map before any check; a data type or size mismatch thrown below
      // restores the earlier mapping for that key. An equal attributes key replaces the earlier
      // image.
      FiveDImage previousImage = m_CompositeMap.put(imageAttributes, image);

      // The first image sets the width, height, data type, pixel size and inversion that later
      // images are compared against, and resets the file min to Float.MAX_VALUE and max to
      // -Float.MAX_VALUE so the first real values replace them.
      if (m_CompositeMap.size() == 1)
      {
        initFromFirstImage(image);
      }
      else
      {
        // Only do this if we need to
        if (m_UseDynamicImageSize)
        {
          // With dynamic size the composite grows to the largest width and height seen, taken
          // independently; for example 512x256 then 256x512 gives 512x512. The equal-size check
          // below still applies unless unequal sizes are also allowed.
          _updateImageSize(image);
        }

        if (image.getDestinationDataType() != getDestinationDataType())
        {
          _restoreMapping(imageAttributes, previousImage);
          throw new InvalidFileFormatException("Composite Image Files must be the same pixel data types. " +
                                               "CompositeImage DataType:" + DataProcessor.getDataTypeAsString(this.getDestinationDataType()) + " " +
                                               "Requested Image DataType:" + DataProcessor.getDataTypeAsString(image.getDestinationDataType()));
        }

        if (m_IsSupportingUnequalImageSizes == false)
        {
          int w  = image.getImageWidth();
          int h  = image.getImageHeight();
          if (w != this.getImageWidth() || h != this.getImageHeight())
          {
            _restoreMapping(imageAttributes, previousImage);
            throw new InvalidFileFormatException("Exception adding image:'" + image.getFullFilename() + "'. " +
                                                 "Composite Image Files must be the same X|Y dimensions. " +
                                                 "CompositeImage Width:" +this. getImageWidth() + " " +
                                                 "Requested Image Width:" + w + " " +
                                                 "CompositeImage Height:" + this.getImageHeight() + " " +
                                                 "Requested Image Height:" + h);
          }
        }
      }

      // Check if we can use this one as one of the rep images
      if (imageAttributes.getDestinationZSectionIndex() == m_RepZ && imageAttributes.getDestinationTimePointIndex() == m_RepT)
      {
        // Only the image at the representative Z and T (both 0 unless set by the two-argument
        // constructor) is kept per channel; imageSetConsistency returns -1 while the first enabled
        // channel has none.
        m_RepresentativeImage[imageAttributes.getDestinationChannelIndex()] = image;
      }

      // Counts are one more than the highest zero-based index seen, so channel index 2 makes at
      // least 3 channels. Counts only grow here; reinit is the only reset.
      fileCAdded  = imageAttributes.getDestinationChannelIndex() + 1;

      if (fileCAdded > getNumChannels())
      {
        setNumChannels(fileCAdded);
        if (fileCAdded > m_MaxChannelAdded)
        {
          m_MaxChannelAdded   = fileCAdded;
        }
      }

      fileZAdded  = imageAttributes.getDestinationZSectionIndex() + 1;

      if (fileZAdded > getNumZSections())
      {
        setNumZSections(fileZAdded);
      }

      // The channel index comes from the attributes unchecked; a destination channel of
      // MAX_CHANNELS (15) or more, or below zero, throws ArrayIndexOutOfBoundsException here,
      // after the image is already in the map and the channel and Z counts are already raised.
      if (m_NumZSectionsInChannel[fileCAdded - 1] < fileZAdded)
      {
        m_NumZSectionsInChannel[fileCAdded - 1] = fileZAdded;
      }

      fileTAdded  = imageAttributes.getDestinationTimePointIndex() + 1;

      if (fileTAdded > getNumTimePoints())
      {
        setNumTimePoints(fileTAdded);
      }

      // Get the file channel min/max values
      if (computeStats)
      {
        try
        {
          MinMaxMean mm       = new MinMaxMean(1, 1, 1);
          mm.computeMinMaxMeanValues(image, 0);
          fileChannelMin      = mm.getChannelMin(0);
          fileChannelMax      = mm.getChannelMax(0);
          fileMean            = mm.getChannelMean(0);
        }
        catch (Exception exc)
        {
          Debug.warn(this, "", exc);
        }
      }
      else
      {
        fileChannelMin    = image.getFileChannelMinValue(imageAttributes.getDestinationChannelIndex());

        // NaN means the image has no stored range; the min falls back to 0 and the max to the
        // camera's largest digital value, so stats need a scanner with a camera when the file has
        // no max.
        if (Float.isNaN(fileChannelMin))
        {
          fileChannelMin  = 0;
        }

        fileChannelMax    = image.getFileChannelMaxValue(imageAttributes.getDestinationChannelIndex());

        if (Float.isNaN(fileChannelMax))
        {
          fileChannelMax  = ICScanner.getSharedInstance().getCamera().getMaxDigitalValue();
        }

        // Without computed stats the mean is the midpoint of the range; for example min 0 and max
        // 4095 give 2047.5.
        fileMean          = (float)(fileChannelMin + (fileChannelMax - fileChannelMin)/2.0);
      }

      if (fileChannelMin < getEnabledChannelsFileMinValue())
      {
        this.setFileMinValue(fileChannelMin);
      }

      // If the CompositeImage fileMin for this channel is not set or is greater than the passed in image min
      // update the min for this channel
      float compositeFileChannelMin  = getFileChannelMinValue(imageAttributes.getDestinationChannelIndex());

      // Per-channel min and max only widen across all Z and T images of the channel; NaN means the
      // channel has no value yet.
      if (Float.isNaN(compositeFileChannelMin) || (fileChannelMin < compositeFileChannelMin))
      {
        this.setFileChannelMinValue(imageAttributes.getDestinationChannelIndex(), fileChannelMin);
      }

      if (fileChannelMax > getEnabledChannelsFileMaxValue())
      {
        this.setFileMaxValue(fileChannelMax);
      }

      // If the CompositeImage fileMax for this channel is not set or is less than the passed in image max
      // update the max for this channel
      float compositeFileChannelMax  = this.getFileChannelMaxValue(imageAttributes.getDestinationChannelIndex());
      if (Float.isNaN(compositeFileChannelMax) || (fileChannelMax > compositeFileChannelMax))
      {
        this.setFileChannelMaxValue(imageAttributes.getDestinationChannelIndex(), fileChannelMax);
      }

      // We dont need to care if the previous mean doesn't exist
      this.setFileChannelMeanValue(imageAttributes.getDestinationChannelIndex(), fileMean);

      // Make sure to enable the channel so everything gets updated!
      if (enableChannel)
      {
        this.setChannelEnabled(imageAttributes.getDestinationChannelIndex(), true);
      }
      else
      {
        _updateEffectiveNumberZSections();
      }
      // Computed after every add, so it reflects the state after the last added image.
      m_IsImageStateValid = this._isImageStateValid();
      addedImage = image;
    }
    else
    {
      Debug.warn(this, "addImage() - One or more input parameters is null");
    }
    return addedImage;
  }

  private void _restoreMapping(ICompositeImageAttributes key, FiveDImage previous)
  {
    if (previous != null)
    {
      m_CompositeMap.put(key, previous);
    }
    else
    {
      m_CompositeMap.remove(key);
    }
  }

  protected void _updateImageSize(FiveDImage image)
  {
    if (getImageWidth() < image.getImageWidth())
    {
      this.setImageWidth(image.getImageWidth());
    }
    if (getImageHeight() < image.getImageHeight())
    {
      this.setImageHeight(image.getImageHeight());
    }
  }

  protected void initFromFirstImage(FiveDImage image)
  {
    // Width is -1 only until the first image is taken (set in _init), so a size set by the caller
    // beforehand is kept.
    if (getImageWidth() == -1)
    {
      this.setImageWidth(image.getImageWidth());
      this.setImageHeight(image.getImageHeight());
    }
    this.setDestinationDataType(image.getDestinationDataType());
    setPixelDimensions_um(image.getPixelDimension_um(FiveDImageConstants.IF_REF_X), image.getPixelDimension_um(FiveDImageConstants.IF_REF_Y), image.getPixelDimension_um(FiveDImageConstants.IF_REF_Z));
    this.setDataInverted(image.isDataInverted());
    // Starting the extremes at the opposite ends makes the first compared value always win; for
    // example a first image with range 12..4000 sets min 12 and max 4000.
    setFileMinValue(Float.MAX_VALUE);
    setFileMaxValue(-Float.MAX_VALUE);
  }

  /**
   * This method will find an image associated with the ImageAttributes channel, z-section and time point
   * @param attributes FiveDImageCompositeAttributes
   * @return the matching image, or null if none was found
   */
  public synchronized FiveDImage findImage(FiveDImageCompositeAttributes attributes)
  {
    FiveDImage image                          = null;
    ICompositeImageAttributes imgAttributes;
    Set keys                                  = m_CompositeMap.keySet();
    Iterator iterator                         = keys.iterator();
    HashMap compositeMap                      = m_CompositeMap;

    if (attributes != null)
    {
      // Each call to imageSetConsistency logs when the result is non-zero and bumps the check
      // counter.
      int consistencyFlag                     = imageSetConsistency();

      //consistencyFlag == 0 means image set is consistent.
      if (consistencyFlag == 0)
      {
        while (iterator.hasNext())
        {
          imgAttributes = (ICompositeImageAttributes) iterator.next();
          if (imgAttributes.isEqual(attributes))
          {
            image = (FiveDImage)compositeMap.get(imgAttributes);
            break;
          }
        }
        if (image == null)
        {
          Debug.warn(this, "findImage() A: inconsistent images. Failed to find image for C:" + attributes.getDestinationChannelIndex() + " Z:" + attributes.getDestinationZSectionIndex() + " T:" + attributes.getDestinationTimePointIndex());
        }
      }
      else
      {
        //consistency flag != 0 means image set is inconsistent, perform special find.
        int requestedChannel     = attributes.getDestinationChannelIndex();
        while (iterator.hasNext())
        {
          imgAttributes            = (ICompositeImageAttributes) iterator.next();
          int imageAttribChannel   = imgAttributes.getDestinationChannelIndex();
          if (imageAttribChannel == requestedChannel)
          {
            //get num z's for this particular channel.
            int numZs                = m_NumZSectionsInChannel[imageAttribChannel];
            int midpointZ            = 0;

            //if > 1, then calculate the midpoint, otherwise leave at z zero.
            if (numZs > 1)
            {
              midpointZ = numZs / 2;
            }

            //re-assign the requested z in the passed in attributes object to be the midpoint of the z's for this channel.
            attributes.setDestinationZSectionIndex(midpointZ);

            //check the currently selected image attributes object with the newly assigned attributes object.
            if (imgAttributes.isEqual(attributes))
            {
              image      = (FiveDImage)compositeMap.get(imgAttributes);
              break;
            }
          }
        }
        if (image == null)
        {
          Debug.warn(this, "findImage() B: inconsistent images. Failed to find image for C:" + attributes.getDestinationChannelIndex() + " Z:" + attributes.getDestinationZSectionIndex() + " T:" + attributes.getDestinationTimePointIndex());
          Debug.warn(this, "               Failure code " + consistencyFlag);
        }
      }
    }
    else
    {
      Debug.warn(this, "findImage() - Failed to find image because a null object attributes object was passed in");
    }
    return image;
  }

  public synchronized FiveDImage findInMap(int channel, int z, int t)
  {
    FiveDImage image        = null;
    ICompositeImageAttributes imgAttributes;
    // Only channel, Z and T are filled; matching goes by isEqual on every key, a linear scan, not
    // by HashMap lookup.
    ICompositeImageAttributes keyAttributes = new FiveDImageCompositeAttributes(null, channel, z, t);
    HashMap compositeMap                    = m_CompositeMap;

    if (compositeMap != null)
    {
      Iterator iterator  = compositeMap.keySet().iterator();

      while (iterator.hasNext())
      {
        imgAttributes  = (ICompositeImageAttributes)iterator.next();

        if (imgAttributes.isEqual(keyAttributes))
        {
          image        = (FiveDImage)compositeMap.get(imgAttributes);
          break;
        }
      }
    }
    return image;
  }

  /**
   * Checks whether all enabled channels have the same number of Z sections as the first enabled channel.
   * @return result of test, 0 means image set consistent, non-zero means not.
   */
  public synchronized int imageSetConsistency()
  {
    // 0 means every enabled channel has the same Z depth as the first enabled one; c + 1 names the
    // first channel that differs, so channel 0 reports 1 and 0 stays free for consistent.
    int result           = 0;
    int firstChannel     = getFirstEnabledChannel();

    if (firstChannel > -1)
    {
      int numZSectionsPreviousChannel  = m_NumZSectionsInChannel[firstChannel];

      if (m_RepresentativeImage[firstChannel] != null)
      {
        int c = 0;
        // Scans all 15 slots, not just the channels added, so enabled slots with no images count
        // as depth 0.
        while(c < MAX_CHANNELS)
        {
          if (isChannelEnabled(c))
          {
            int numCurrentZSections                  = m_NumZSectionsInChannel[c];

            if (numCurrentZSections != numZSectionsPreviousChannel)
            {
              result  = c + 1;
              break;
            }
          }
          c++;
        } // end while(c < MAX_CHANNELS)
      } //end if (m_RepresentativeImage[firstChannel] != null)
      else
      {
        result    = -1;
        //result == -1 means that there is no representative image for the first enabled channel.
      }
    }
    else
    {
      result      = -2;
      //result == -2 means there are no enabled channels.
      Debug.warn(this, "isImageSetConsistent() - There are no enabled channels!");
    }
    if (result != 0)
    {
      Debug.info("imageSetConsistency(): "+result+", "+m_checks);
    }
    m_checks++;

    return result;
  }


  public void setSupportingUnequalImageSizes(boolean isSupportingUnequalImageSizes)
  {
    m_IsSupportingUnequalImageSizes = isSupportingUnequalImageSizes;
  }

  public boolean isSupportingUnequalImageSizes()
  {
    return m_IsSupportingUnequalImageSizes;
  }


  public static CompositeImage copy5DImage(FiveDImageDataProcessor decoder, RoiBox roiBox) throws FailedToAllocateMemoryException
  {
    CompositeImage targetImage  = new CompositeImage();
    FiveDImage sourceImage      = null;

    // A decoder that is itself an image is copied directly; otherwise its destination image is
    // used, and null gives a null result.
    if (decoder instanceof FiveDImage)
    {
      sourceImage               = (FiveDImage)decoder;
    }
    else
    {
      sourceImage               = decoder.getDestinationImage();
    }

    if (sourceImage != null)
    {
      FiveDImage.cloneCommonAttributes(sourceImage, roiBox, targetImage);
    }
    else
    {
      // This is not a valid file
      targetImage               = null;
      Debug.warn("CompositeImage.copy5DImage() - Failed to copy null source image.");
    }
    return targetImage;
  }

  // This overrides instead of overloads because of the base class declaration!
  @Override
  public void save5DImage(FiveDImageDataProcessor decoder, RoiBox roiBox, String destinationFile, IGenericFileAttributes header) throws ErrorProcessingFileException,
                                                                     FailedToAllocateMemoryException,
                                                                     FileNotFoundException,
                                                                     IOException,
                                                                     UnsupportedFileFormatException,
                                                                     UnableToCreateFileException
  {
    BufferedOutputStream outputStream     = null;
    PixelEncoder encoder                  = null;
    int channel;
    int t_index,slice;
    long counter                          = 0;
    double percentageIsTime               = 100;

    // Set up the percent value
    int numTotalImages                    = roiBox.getNumEnabledChannels()*roiBox.getNumTimePoints()*roiBox.getNumZSections();
    // Avoids division by zero when the ROI is empty; progress then steps by 100 per frame.
    if (numTotalImages == 0)
    {
      numTotalImages                      = 1;
    }
    // Each written frame adds this share; for example 2 channels x 3 time points x 5 Z give 30
    // frames and about 3.33 percent per frame.
    percentageIsTime                      /= (double)(numTotalImages);

    // Start
    this.setFullFilename(destinationFile);
    try
    {
      try
      {
        outputStream                      = FileUtility.createBufferedOutputFile(destinationFile);
      }
      catch (Exception exc)
      {
        throw new UnableToCreateFileException(exc);
      }
      encoder                             = createPixelEncoder(decoder, roiBox, outputStream);
      setProgressBusy(false);
      setProgressPercentDone(0);
      // Frames are written channel first, then time, then Z, so the file holds all Z of a time
      // point together.
      for (int i = 0; i < roiBox.getNumEnabledChannels(); i++)
      {
        channel                           = roiBox.getEnabledImageChannelIndex(i);
        for (int t = 0; t < roiBox.getNumTimePoints(); t++)
        {
          t_index                         = roiBox.getTimePointFromIndex(t);
          for (int z = 0; z < roiBox.getNumZSections(); z++)
          {
            slice                         = roiBox.getZSectionFromIndex(z);
            encoder.writeFrameToDestinationFile(channel, slice, t_index, PixelEncoder.NO_ENCODING, header);
            counter++;
            setProgressPercentDone((int)(counter*percentageIsTime));
          }
        }
      }
    }
    finally
    {
      // The stream is flushed and closed even when encoding throws; a failure to create it is
      // reported as UnableToCreateFileException.
      if (outputStream != null)
      {
        outputStream.flush();
        outputStream.close();
      }
    }
  }

  public boolean isImageStateValid()
  {
    return m_IsImageStateValid;
  }

  private boolean _isImageStateValid()
  {
    boolean isValid  = false;

    // Valid only when every channel from 0 up to the highest added has an image at Z 0 and T 0; a
    // gap such as channels 0 and 2 without 1 makes it invalid.
    if ((m_CompositeMap.size() > 0) && (m_MaxChannelAdded > 0))
    {
      isValid  = true;

      // See if we have enough data
      FiveDImageCompositeAttributes attributes;
      Set imageKeys;
      Iterator iterator;
      ICompositeImageAttributes imageAttributes;
      boolean found;

      for (int channel = 0; channel < m_MaxChannelAdded; channel++)
      {
        found                = false;
        // Don't really care what z, we just need an image with stats
        attributes           = new FiveDImageCompositeAttributes(null, channel, 0, 0);
        imageKeys            = this.m_CompositeMap.keySet();
        iterator             = imageKeys.iterator();

        while (iterator.hasNext())
        {
          imageAttributes    = (ICompositeImageAttributes)iterator.next();

          if (imageAttributes.isEqual(attributes))
          {
            found            = true;
            break;
          }
        }

        if (!found)
        {
          isValid            = false;
          break;
        }
      }
    }
    return isValid;
  }

  /**
   * @see com.api.image.FiveDImage#isValidImage(java.lang.String)
   */
  public boolean isValidImage(String filename)
  {
    //TODO: Implement method
    return true;
  }

  /**
   * @see com.api.image.FiveDImage#retrieveImageInfo(javax.swing.tree.DefaultMutableTreeNode)
   */
  public void retrieveImageInfo(DefaultMutableTreeNode rootNode)
  {
    //TODO: Implement method
  }

  /**
   * @see com.api.image.FiveDImage#getVersion()
   */
  public int getVersion()
  {
    return VERSION;
  }

  public void printMapping()
  {
    int maxChannel                                 = getMaxChannelsAdded();
    boolean[] channelsEnabled                      = getChannelEnabledArray();
    StringBuilder msg                              = new StringBuilder();
    msg.append("CompositeImage Mapping for image:" + this + "\n");
    msg.append("Num Channels:" + getNumChannels() + "\n");
    msg.append("Num Timepoints:" + getNumTimePoints() + "\n");
    msg.append("Max Channels Added:" + maxChannel + "\n");
    msg.append("Image Valid:" + isImageStateValid() + "\n");
    msg.append("Channels Enabled:");
    // Loops to the highest channel added, so the enabled array must be at least that long.
    for (int c = 0; c < maxChannel; c++)
    {
      msg.append(c + ":" + channelsEnabled[c] + " ");
    }
    msg.append("\n");
    // Calling imageSetConsistency here logs and bumps the check counter like any other call.
    msg.append("Image Set Consistency:" + imageSetConsistency()  + "\n");
    msg.append("Image Num Z's:" + getNumZSections()  + "\n");
    msg.append("Num Z's per channel:\n");
    for (int c = 0; c < maxChannel;c++)
    {
      int numZ  = m_NumZSectionsInChannel[c];
      msg.append("    Z:" + c + ":" + numZ + "\n");
    }

    msg.append("Mapping:\n");
    for (int c =0; c < maxChannel;c++)
    {
      for (int t = 0; t < getNumTimePoints(); t++)
      {
        int numZ      = m_NumZSectionsInChannel[c];
        for (int z = 0; z < numZ; z++)
        {
          String path      = "N/A";
          FiveDImage image = findInMap(c, z, t);
          if (image != null)
          {
            path = image.getFullFilename();
          }
          msg.append ("    C:" + c + " T:" + t + " Z:" + z + " Path:" + path + "\n");
        }
      }
    }

    System.out.println(msg.toString());
  }

  //------------------------------------------------------------------------------------------------------------------------------------------------
  // End Composite Image class method definitions
  //------------------------------------------------------------------------------------------------------------------------------------------------

}
