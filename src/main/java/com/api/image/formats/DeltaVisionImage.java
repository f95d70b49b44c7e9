package com.api.image.formats;

import com.api.framework.file.FileUtility;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.analysis.FrameInfo;
import com.api.image.analysis.MinMaxMean;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.GenericFileAttributesModel;
import com.api.image.formats.attributes.IDeltaVisionFileAttributes;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.codecs.DeltaVisionDecoder;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.IFiveDImageDecoder;
import com.api.image.formats.codecs.SegmentedStream;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.text.NumberFormat;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implementation of the DeltaVision 5D Image.
 *
 */
public class DeltaVisionImage extends FiveDImage implements DeltaVisionConstants,
                                         IFiveDImageDecoder
{
   /**
    * The <code>FileFormat</code> instance associated with this class.
    */
   public static FileFormat         s_FileFormat                = null;

   /**
    * The default reduction quotient value.
    */
   private static final short       DEFAULT_REDUCTION_QUOTIENT  = 1;

   /**
    * The DeltaVision version.
    */
   private static final int         VERSION                     = 2;

   //
   // Primary Header
   //
   /**
    * Number of Sections
    */
   private int                      m_NumSections;
   /**
    * Starting points of sub image, first used to define the X axis subset, 
    *                  second - y, and third - z.
    */
   private int[]                    m_StartPoint                = new int[3];
   /**
    * Axis angles
    */
   private float[]                  m_AxisAngle                 = new float[3];
   /**
    * Column axis sequence - determines which axis the column values are on
    *    1 = X axis
    *    2 = Y axis
    *    3 = Z axis
    *  Default, i.e. for standard slice order, this value is 1.
    */
   private int                      m_ColumnSeq                 = 1;
   /**
    * Row axis sequence - determines which axis the row values are on
    *    1 = X axis
    *    2 = Y axis
    *    3 = Z axis
    *  Default, i.e. for standard slice order, this value is 2.
    */
   private int                      m_RowSeq                    = 2;
   /**
    * Section axis sequence - determines which axis the section values are on
    *    1 = X axis
    *    2 = Y axis
    *    3 = Z axis
    *  Default, i.e. for standard slice order, this value is 3.
    */
   private int                      m_SectionSeq                = 3;
   /**
    * Space group number
    */
   private int                      m_SpaceGroupNum;
   /**
    * Extended Header Size
    */
   private int                      m_ExtendedHdrSize;
   /**
    * Wavelength Channel Display Minimum Value for support extended bit depths for
    * each channel.
    */
   private float[]                  m_ExtendedChannelDisplayMin;
   /**
    * Wavelength Channel Display Maximum Value for support extended bit depths for
    * each channel.
    */
   private float[]                  m_ExtendedChannelDisplayMax;
   /**
    * Wavelength Channel Display Gamma Value for support extended bit depths for
    * each channel.
    */
   private float[]                  m_ExtendedChannelDisplayGamma;
   private DVExtendedHeaderType     m_ExtendedHeaderType;
   //
   // Extended/General Header
   //
   /**
    * DeltaVision ID
    */
   private short                    m_ID;
   /**
    * Image Type Flag
    */
   private DVImageType              m_ImageType;
   /**
    * Number of extended header integers per section.
    */
   private short                    m_ExtHdrIntsPerSection;
   /**
    * Number of extended header floats per section.
    */
   private short                    m_ExtHdrFloatsPerSection;
   /**
    * Number of sub-resolution data sets.
    */
   private short                    m_SubResDataSets;
   /**
    * Reduction quotient.
    */
   private short                    m_ReductionQuotient;
   /**
    * Lens Id
    */
   private short                    m_LensID;
   /**
    * N1 - meaning depends on image type.
    */
   private short                    m_ImageTypeN1;
   /**
    * N2 - meaning depends on image type.
    */
   private short                    m_ImageTypeN2;
   /**
    * V1 - meaning depends on image type.
    */
   private short                    m_ImageTypeV1;
   /**
    * V2 - meaning depends on image type.
    */
   private short                    m_ImageTypeV2;
   /**
    * Axis tilt angles - these tilt angles allow a rotation to be saved along with 
    * the data. The X axis tilt is first.
    */
   private float[]                  m_TiltAngle                 = new float[3];
   /**
    * Origin values to rotate about.
    */
   private float[]                  m_Origin                    = new float[3];
   /**
    * Code values used in linked images
    */
   private short                    m_Code;
   /**
    * The extended float attributes.
    * The extended header attributes are arranged as [Z-Section][Time][Channel][Attribute]
    */
   private float[][][][]            m_ExtHeaderFloats;
   /**
    * The extended integer attributes.
    * The extended header attributes are arranged as [Z-Section][Time][Channel][Attribute]
    */
   private int[][][][]              m_ExtHeaderInts;
   
   /**
    * Registers the usage of this class as a <code>ImageApi</code> file format.
    */
   public static void registerFileFormat()
   {
      FileFormatManager fileFormatManager = 
                                    FileFormatManager.getSharedInstance();
      
      // Failures are only logged, so the format silently stays unregistered.
      try
      {
         s_FileFormat = 
            new FileFormat( "com.api.image.formats.DeltaVisionImage",
                            FILE_FORMAT_NAME,
                            ".dv",
                            new String[]
                            {
                               ".dv",
                               ".stc",
                               ".otf",
                               ".r3d",
                               ".d3d",
                               ".pnl",
                               ".cal"
                            }
                          );
         
         // Set support flags.
         s_FileFormat.setSigned16BitDataSupported( true );
         s_FileFormat.setFloatDataSupported( true );
         
         // Register the file format.
         fileFormatManager.registerFileFormat( s_FileFormat );
      }
      catch ( Exception e)
      {
         Debug.warn( "Exception registering DeltaVisionImage file format." );
      }
      catch ( Error e )
      {
         Debug.warn( "Error registering DeltaVisionImage file format." );
      }
   }
   
   /**
    * Default constructor.
    */
   public DeltaVisionImage()
               throws FailedToAllocateMemoryException 
   {
      super();
      _init();
   }

   /**
    * Creates an instance of this class with default attributes and the 
    * specified number of sections.
    * 
    * @param numSections the number of sections to create.
    * 
    * @throws FailedToAllocateMemoryException if an error occurs allocating
    *            frame memory for this object.
    */
   public DeltaVisionImage( int numSections )
               throws FailedToAllocateMemoryException 
   {
      super( numSections );
      _init();
   }
   
   /**
    * Common initialization method called from all constructors.
    */
   private void _init()
   {
      // Set the default byte order.
      setDataInverted( true );
      
      // Initialize the extended header type to unknown.
      setExtendedHeaderType( DVExtendedHeaderType.DVI_EXTENDED_HEADER_UNKNOWN );
      
      // Allocate/initialize the additional non-file channel attribute arrays.
      m_ExtendedChannelDisplayMin   = new float[5];
      m_ExtendedChannelDisplayMax   = new float[5];
      m_ExtendedChannelDisplayGamma = new float[5];
      
      // Initialize the value of each default axis to 90.
      for ( int axis = 0; axis < 3; axis++ )
         setAxisAngle( axis, 90 );
      
      // Set the default sequence params as for standard slice order.
      setColumnIndex( 1 );
      setRowIndex( 2 );
      setSectionIndex( 3 );
      
      // The DeltaVision ID written at offset 96 and checked by isValidImage.
      setFileID( ( short )-16224 );
      setSpaceGroupNum( 0 );
      setImageType( DVImageType.DVI_IMAGETYPE_NORMAL );
      setImageTypeN1( ( short )0 );
      setImageTypeN2( ( short )0 );
      setImageTypeV1( ( short )0 );
      setImageTypeV2( ( short )0 );
      setCode( ( short )0 );
      setDVImageSequence( 0 );
      setReductionQuotient( DEFAULT_REDUCTION_QUOTIENT );
      setSubResolutionDataSets( ( short )1 );
   }

   /**
    * Gets the file format registered with this class.
    */
   public FileFormat getFileFormat()
   {
      return s_FileFormat;
   }
   
   /**
    * Creates the DeltaVision decoder for the given decoder type and source.
    */
   public void initializeDecoder( IDecoder.DECODER_TYPE decoderType, Object decoderSource )
      throws UnsupportedDecoderTypeException
   {
      switch( decoderType )
      {
         case URI_DECODER :
         {
            if ( decoderSource instanceof String )
               m_Decoder = new DeltaVisionDecoder( this, (String)decoderSource );
            else if ( decoderSource instanceof URI )
               m_Decoder = new DeltaVisionDecoder( this, (URI)decoderSource );
            else
               throw new UnsupportedDecoderTypeException( "initializeDecoder() - " + 
                     "Unknown argument class sent to URI_DECODER" );
            break;
         }
         case MEMORY_DECODER:
         {
            if ( decoderSource instanceof byte[] )
               m_Decoder = new DeltaVisionDecoder( this, (byte[])decoderSource );
            else if ( decoderSource instanceof byte[][][][] )
               m_Decoder = new DeltaVisionDecoder( this, (byte[][][][])decoderSource );
            else
               throw new UnsupportedDecoderTypeException( "initializeDecoder() - " + 
                     "Unknown argument class sent to MEMORY_DECODER" );
            break;
         }
         case STREAM_DECODER:
         {
            if ( decoderSource instanceof InputStream )
               m_Decoder = new DeltaVisionDecoder( this, (InputStream)decoderSource );
            else
               throw new UnsupportedDecoderTypeException( "initializeDecoder() - " +
                     "Unknown argument class sent to STREAM_DECODER" );
            break;
         }
         case SEGMENTED_STREAM_DECODER:
         {
            if ( decoderSource instanceof SegmentedStream )
               m_Decoder = new DeltaVisionDecoder( this, (SegmentedStream)decoderSource );
            else
               throw new UnsupportedDecoderTypeException( "initializeDecoder() - " +
                     "Unknown argument class sent to SEGMENTED_STREAM_DECODER" );
            break;
         }
         default:
         {            
            // A null type reaches here because switching on a null enum in Java throws before any
            // case runs. That makes this branch only for non-null types that have no case.
            if ( decoderType != null )
               throw new UnsupportedDecoderTypeException( "initializeDecoder() - " + 
                        "Unsupported decoder type:" + decoderType );
            else
               throw new UnsupportedDecoderTypeException( "initializeDecoder() - " + 
                     "decoder type cannot be null" );
         }
      }
   }
   
   /**
    * All decoder types are supported.
    */
   public boolean isDecoderSupported( IDecoder.DECODER_TYPE decoderType )
   {
      // Must stay consistent with initializeDecoder, which rejects unknown source classes for each
      // type.
      return true;
   }

   /**
    * Creates a DeltaVision image by copying the attributes of the passed in
    * image source.
    * 
    * @param fiveDImgStore source 5D image buffer.
    * @param roi Region of interest to use for the copy.
    * 
    * @return the copy of the 5D Image.
    */
   public static DeltaVisionImage copy5DImage( FiveDImageDataProcessor fiveDImgStore, RoiBox roi ) 
               throws FailedToAllocateMemoryException
   {
      // Returns null and only logs when no source image can be resolved.
      DeltaVisionImage   copy = null;
      
      // Test for null source.
      FiveDImage   srcIm   = null;
      // A processor that is not itself an image hands over its destination image.
      if ( fiveDImgStore instanceof FiveDImage )
         srcIm = ( FiveDImage )fiveDImgStore;
      else
         srcIm = fiveDImgStore.getDestinationImage();
      if ( srcIm != null )
      {
         copy = new DeltaVisionImage();
         
         // Test for null ROI.
         if ( roi == null )
            roi = srcIm.createDefaultRoi();
         
         // Set the 5D image attributes for the dimensions
         FiveDImage.cloneCommonAttributes( srcIm, roi, copy );
         
         int   numCLevels = roi.getNumEnabledChannels();
         int   numTLevels = roi.getNumTimePoints();
         int   numZLevels = roi.getNumZSections();
         // The section count covers only the channels, time points and z-sections inside the ROI.
         copy.setNumSections( numCLevels * numTLevels * numZLevels );
         
         // Set the remaining default 5D attribute values.
         copy.setFileID( ( short )-16224 );
         copy.setSpaceGroupNum( 0 );
         copy.setImageType( DVImageType.DVI_IMAGETYPE_NORMAL );
         copy.setImageTypeN1( ( short )0 );
         copy.setImageTypeN2( ( short )0 );
         copy.setImageTypeV1( ( short )0 );
         copy.setImageTypeV2( ( short )0 );
         copy.setCode( ( short )0 );
         copy.setDVImageSequence( 0 );
         copy.setReductionQuotient( DEFAULT_REDUCTION_QUOTIENT );
         copy.setSubResolutionDataSets( ( short )1 );
         
         // Set the default value for each axis.
         for ( int axis = 0; axis < 3; axis++ )
         {
            copy.setStartPoint( axis, 0 );
            copy.setTiltAngle( axis, 0 );
         }
         
         // Copy common attribute info.
         if ( srcIm instanceof DeltaVisionImage ) 
         {
            DeltaVisionImage  dvSrc = ( DeltaVisionImage )srcIm;
            
            // Allocate memory for each channel's extended header.
            DVExtendedHeaderType  extendedType = dvSrc.getExtendedHeaderType();
            copy.setExtendedHeaderType( extendedType );
            // The copy's arrays are sized by the ROI. They are indexed by ROI position, while the
            // source is indexed by real position.
            copy.setExtendedHeaderSize( copy._allocateExtendedHeaderArrays( numZLevels, 
                                                                      numTLevels, 
                                                                      numCLevels, 
                                                                      extendedType ) );
            
            // Copy the attributes.
            copy.setColumnIndex( dvSrc.getColumnIndex() );
            copy.setRowIndex( dvSrc.getRowIndex() );
            copy.setSectionIndex( dvSrc.getSectionIndex() );
            copy.setSpaceGroupNum( dvSrc.getSpaceGroupNum() );
            copy.setImageType( dvSrc.getImageType() );
            copy.setImageTypeN1( dvSrc.getImageTypeN1() );
            copy.setImageTypeN2( dvSrc.getImageTypeN2() );
            copy.setImageTypeV1( dvSrc.getImageTypeV1() );
            copy.setImageTypeV2( dvSrc.getImageTypeV2() );
            copy.setCode( dvSrc.getCode() );
            copy.setDVImageSequence( dvSrc.getDVImageSequence() );
            copy.setReductionQuotient( dvSrc.getReductionQuotient() );
            copy.setSubResolutionDataSets( dvSrc.getSubResolutionDataSets() );
            copy.setLensID( dvSrc.getLensID() );
            for ( int axis = 0; axis < 3; axis++ ) 
            {
               copy.setAxisAngle( axis, dvSrc.getAxisAngle( axis ) );
               copy.setTiltAngle( axis, dvSrc.getTiltAngle( axis ) );
            }
            
            // Copy the extended header attributes of the ROI to the new image.
            if ( extendedType != DVExtendedHeaderType.DVI_EXTENDED_HEADER_UNKNOWN ) 
            {
               // Only the first five channel slots are scanned for enabled ones.
               for ( int ch = 0; ch < 5; ch++ ) 
               {
                  // Disabled channels return -1 and are skipped. Enabled ones give their compact
                  // index in the copy.
                  int   cIndex = roi.getEnabledIndexFromChannelIndex( ch );
                  if ( cIndex != -1 ) 
                  {
                     for ( int t = 0; t < numTLevels; t++ ) 
                     {
                        int               tPoint = roi.getTimePointFromIndex( t );
                        for ( int z = 0; z < numZLevels; z++ ) 
                        {
                           int            zPoint = roi.getZSectionFromIndex( z );
                           // Copy the extended header info for the API extended types.
                           if ( extendedType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_2 ) 
                           {
                              copy.setExtendedHeaderIntAttribute( z, t, cIndex, 0, 
                                                         dvSrc.getExtendedHeaderIntAttribute( zPoint, 
                                                                                              tPoint, 
                                                                                              ch, 
                                                                                              0 ) );
                              // API type 2 carries 15 meaningful floats per section. The rest of
                              // the 32 slots stay zero.
                              for ( int attIndex = 0; attIndex < 15; attIndex++ ) 
                              {
                                 copy.setExtendedHeaderFloatAttribute( z, t, cIndex, attIndex, 
                                                            dvSrc.getExtendedHeaderFloatAttribute( zPoint, 
                                                                                                   tPoint, 
                                                                                                   ch, 
                                                                                                   attIndex ) );
                              }
                           }
                           else if ( extendedType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_1 ) 
                           {
                              copy.setExtendedHeaderFloatAttribute( z, t, cIndex, 0, 
                                                         dvSrc.getExtendedHeaderFloatAttribute( zPoint, 
                                                                                                tPoint, 
                                                                                                ch, 
                                                                                                0 ) );
                              copy.setExtendedHeaderFloatAttribute( z, t, cIndex, 1, 
                                       dvSrc.getExtendedHeaderFloatAttribute( zPoint, tPoint, ch, 1 ) );
                           }
                           else if ( extendedType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_UCSF_TYPE_1 ) 
                           {
                              copy.setExtendedHeaderIntAttribute( z, t, cIndex, 0, 
                                                         dvSrc.getExtendedHeaderIntAttribute( zPoint, 
                                                                                              tPoint, 
                                                                                              ch, 
                                                                                              0 ) );
                              copy.setExtendedHeaderFloatAttribute( z, t, cIndex, 0, 
                                       dvSrc.getExtendedHeaderFloatAttribute( zPoint, tPoint, ch, 0 ) );
                           }
                        }
                     }
                  }
               }
            }
         }
         else 
         {
            // Sources that are not DeltaVision get an API type 2 header, with attribute arrays
            // that start at zero.
            copy.setExtendedHeaderType( DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_2 );
            copy.setExtendedHeaderSize( copy._allocateExtendedHeaderArrays( numZLevels, 
                                                                      numTLevels, 
                                                                      numCLevels, 
                                                                      DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_2 ) );
         }
      }
      else 
      {
         Debug.warn( "DeltaVisionImage::copy5DImage() - Failed to copy null source image." );
      }

      return copy;
   }
   
   /**
    * Saves a 5D image to the given output filename in the DeltaVision file format with
    * the associated attributes.  For region of interest, a null can
    * be passed in to indicate all pixels of the image are to be written.
    *
    * @param fiveDImgStore source 5D image buffer.
    * @param roi Region of interest to use for the pixel data copy.
    * @param outputFile the file to write the image to.
    * @param attributes the file format attributes interface.
    * 
    * 
    * @throws FailedToAllocateMemoryException if failed to allocate sufficient memory.
    * @throws ErrorProcessingFileException if an error occured processing the file.
    * @throws UnsupportedFileFormatException if an unsupported file format was encountered.
    * @throws UnableToCreateFileException if failure attempting to create the requested file.
    * @throws FileNotFoundException if failure attempting to open the file.
    * @throws IOException if an I/O error occurs.
    */
   public void save5DImage( FiveDImageDataProcessor fiveDImgStore, RoiBox roi, 
                            String outputFile, IGenericFileAttributes attributes ) 
               throws FailedToAllocateMemoryException, 
                      ErrorProcessingFileException,
                      UnsupportedFileFormatException,
                      UnableToCreateFileException,
                      FileNotFoundException, IOException
   {
      // Define loop variables.
      int   z;
      int   t;
      int   c;
      
      int   framesSaved = 0;
      
      int                  extendedHdrSize            = 0;
      byte[]               extendedHdr                = null;
      BufferedOutputStream ioBOut                     = null;
      
      try 
      {
         // Make sure the 5dImageStore is valid.
         FiveDImage  fiveDImgStoreI = null;
         if ( fiveDImgStore instanceof FiveDImage )
            fiveDImgStoreI = ( FiveDImage )fiveDImgStore;
         else
            fiveDImgStoreI = fiveDImgStore.getDestinationImage();
         
         if ( attributes == null )
         {
            attributes = new GenericFileAttributesModel();
            attributes.setTransformPixelType( fiveDImgStoreI.getDestinationDataType() );
            attributes.setTransformScalingMethod( PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE );
         }
         
         if ( fiveDImgStoreI != null ) 
         {
            // Try to create the output stream.
            try 
            {
               // The output is opened before any header is built. Once it opens, the finally block
               // always flushes and closes it, even if writing fails.
               ioBOut = FileUtility.createBufferedOutputFile( outputFile );
            }
            catch ( Exception e )
            {
               throw new UnableToCreateFileException( e );
            }
      
            // Initialize progress indictor disabled.
            setProgressBusy( false );
            setProgressPercentDone( 0 );
            
            // Set the destination file path.
            attributes.setDestinationFilePath( outputFile );
            
            // Test for null ROI.
            if ( roi == null )
               roi = fiveDImgStore.getDestinationImage().createDefaultRoi();
            
            // Set the default sequence if none is set.
            if ( getDVImageSequence() == -1 )
               setDVImageSequence( 0 );
            
            // Set invert to true since only written intel.
            setDataInverted( true );
            
            // Calculate the percentage increase for each frame saved to the file.
            int numFramesToSave  = roi.getNumEnabledChannels() * 
                                   roi.getNumTimePoints() * 
                                   roi.getNumZSections();
            // An empty ROI is treated as one frame so the percent step does not divide by zero.
            if ( numFramesToSave == 0 )
               numFramesToSave = 1;
            // For example, 60 frames give 1.666 percent per frame. The cast truncates, so 100 is
            // only reached on the last frame.
            double framePercentComplete   = 100 / ( double )( numFramesToSave );
            MinMaxMean minMaxMean = new MinMaxMean( roi );
            
            // Set the destination data type if not set externally.
            if ( attributes.getTransformPixelType() == DataProcessor.DATATYPE_UNKNOWN )
               attributes.setTransformPixelType( getDestinationDataType() );
            
            // Create the extended header if it exists for writing.
            extendedHdrSize = 0;
            extendedHdr = _createExtendedHeader( roi );
            if ( extendedHdr != null )
               extendedHdrSize = extendedHdr.length;
            
            // Write the main header to the file.
            byte[] tmpBuffer = _createHeader( roi, attributes );
            // The main header is always 1024 bytes and comes first. The extended header and the
            // pixel frames follow straight after it.
            ioBOut.write( tmpBuffer, 0, 1024 );
            
            // Write the extended header created from the DeltaVision extended header attributes.
            if ( extendedHdrSize > 0 ) 
               ioBOut.write( extendedHdr, 0, extendedHdrSize );
            
            // Use an instance of the PixelEncoder for writing the frames to a DeltaVision file.
            PixelEncoder fileEncoder = createPixelEncoder( fiveDImgStore, roi, ioBOut );
            
            // Write the specified frames from the internal 5D image into the specified output 
            // filename in DeltaVision file format.
            int      zActual        = 0;
            int      tActual        = 0;
            // The loop nesting sets the order frames appear in the file. It must match the
            // sequence number written at offset 182 and the order used for the extended header.
            switch( getDVImageSequence() ) 
            {
               case 0:
               {
                  // Export either all or the enabled selected wavelengths to the file.
                  for ( c = 0; c < roi.getNumEnabledChannels(); c++ ) 
                  {
                     int   cActual = roi.getEnabledImageChannelIndex( c );
                     for ( t = 0; t < roi.getNumTimePoints(); t++ ) 
                     {
                        tActual = roi.getTimePointFromIndex( t );
                        for ( z = 0; z < roi.getNumZSections(); z++ ) 
                        {
                           zActual = roi.getZSectionFromIndex( z );
                           
                           // Write the frame information to the file.
                           FrameInfo frameInfo = 
                              fileEncoder.writeFrameToDestinationFile( cActual, 
                                                                          zActual, 
                                                                          tActual, 
                                                                          PixelEncoder.NO_ENCODING, 
                                                                          attributes );
                           // Statistics are stored by ROI position (c, z, t), not by real image
                           // index.
                           minMaxMean.setFrameMin( c, z, t, frameInfo.getFrameMin() );
                           minMaxMean.setFrameMax( c, z, t, frameInfo.getFrameMax() );
                           minMaxMean.setFrameMean( c, z, t, frameInfo.getFrameMean() );
                           
                           // Update the save progress.
                           framesSaved++;
                           setProgressPercentDone( ( int )( framesSaved * framePercentComplete ) );
                           
                        }  // z-loop
                     }   // t-loop
                  }   // c-loop
                  break;
               }
               
               case 1:
               {
                  // Export either all or the enabled selected wavelengths to the file for the CZT sequence.
                  for ( t = 0; t < roi.getNumTimePoints(); t++ ) 
                  {
                     tActual = roi.getTimePointFromIndex( t );
                     for ( z = 0; z < roi.getNumZSections(); z++ ) 
                     {
                        zActual = roi.getZSectionFromIndex( z );
                        for ( c = 0; c < roi.getNumEnabledChannels(); c++ ) 
                        {
                           int   cActual = roi.getEnabledImageChannelIndex( c );
                           
                           // Write the frame information to the file.
                           FrameInfo frameInfo = fileEncoder.writeFrameToDestinationFile( cActual, 
                                                                                         zActual, 
                                                                                         tActual, 
                                                                                         PixelEncoder.NO_ENCODING, 
                                                                                         attributes );
                           minMaxMean.setFrameMin( c, z, t, frameInfo.getFrameMin() );
                           minMaxMean.setFrameMax( c, z, t, frameInfo.getFrameMax() );
                           minMaxMean.setFrameMean( c, z, t, frameInfo.getFrameMean() );
                           
                           // Update the save progress.
                           framesSaved++;
                           setProgressPercentDone( ( int )( framesSaved * framePercentComplete ) );
      
                        }  // c-loop
                     }   // z-loop
                  }   // t-loop
                  break;
               }
               case 2:
               {
                  // Export either all or the enabled selected wavelengths to the file for the ZCT sequence.
                  for ( t = 0; t < roi.getNumTimePoints(); t++ ) 
                  {
                     tActual = roi.getTimePointFromIndex( t );
                     for ( c = 0; c < roi.getNumEnabledChannels(); c++ ) 
                     {
                        int   cActual = roi.getEnabledImageChannelIndex( c );
                        for ( z = 0; z < roi.getNumZSections(); z++ ) 
                        {
                           zActual = roi.getZSectionFromIndex( z );
                           
                           // Write the frame information to the file.
                           FrameInfo frameInfo = fileEncoder.writeFrameToDestinationFile( cActual, 
                                                                                          zActual, 
                                                                                          tActual, 
                                                                                          PixelEncoder.NO_ENCODING, 
                                                                                          attributes );
                           minMaxMean.setFrameMin( c, z, t, frameInfo.getFrameMin() );
                           minMaxMean.setFrameMax( c, z, t, frameInfo.getFrameMax() );
                           minMaxMean.setFrameMean( c, z, t, frameInfo.getFrameMean() );
                           
                           // Update the save progress.
                           framesSaved++;
                           setProgressPercentDone( ( int )( framesSaved * framePercentComplete ) );
      
                        }  // z-loop
                     }   // c-loop
                  }   // t-loop
                  break;
               }
               // An unknown sequence writes no frames, leaving only the headers.
               default:
               {
                  break;
               }
            }
            
            // Push the buffered headers and frames to the file before patching it.
            ioBOut.flush();
            
            // Update the file with the min/max/mean values gathered while writing the frames.
            _updateFileAttributes( outputFile, attributes, roi, minMaxMean );
         }
      }
      finally
      {
         // Close the output file stream.
         if ( ioBOut != null ) 
         {
            // Flushing before closing pushes the buffered bytes to the file.
            ioBOut.flush();
            ioBOut.close();
            ioBOut = null;
         }
      }   // finally
   }
   
   /**
    * Updates the written file with the channel and frame min/max/mean values.
    * 
    * @param fileName the name of the file to update the attributes for.
    * @param attributes the file attributes used for writing the file.
    * @param roi the region of interest that was written.
    * @param minMaxMean the collected min/max/mean values.
    */
   private void _updateFileAttributes( String fileName, 
                                       IGenericFileAttributes attributes,
                                       RoiBox roi,
                                       MinMaxMean minMaxMean )
   {
      // Patches statistics into a file that has already been written. It runs after the frames
      // because the min, max and mean values are only known once every frame has passed through
      // the encoder.
      RandomAccessFile     file    = null;
      
      // Buffer used for writing the bytes to the file to update the min, max, and mean 
      // channel values.
      byte[]               buffer                  = new byte[8];
      
      try
      {
         // Open the output file for update.
         file = new RandomAccessFile( fileName, "rw" );
         if ( file != null )
         {
            DVExtendedHeaderType   extendedHeaderType = getExtendedHeaderType();
            
            // Update each channels statistics.
            for ( int c = 0; c < roi.getNumEnabledChannels(); c++ )
            {
               float min      = minMaxMean.getChannelMin( c );
               float max      = minMaxMean.getChannelMax( c );
               float mean     = minMaxMean.getChannelMean( c );
               // The header has fixed slots for the first five enabled channels only. Statistics
               // for any later channel are not written.
               switch ( c )
               {
                  case 0 :
                  {
                     // Write the minimum file channel value.
                     m_ByteArrayIO.writeFloat( min, 0, buffer );
                     // Channel 0 takes min, max and mean at 76, 80 and 84, matching the slots
                     // _createHeader fills.
                     file.seek( 76L );
                     file.write( buffer, 0, 4 );
                     
                     // Write the maximum file channel value.
                     m_ByteArrayIO.writeFloat( max, 0, buffer );
                     file.seek( 80L );
                     file.write( buffer, 0, 4 );
                     
                     // Write the file channel average value.
                     m_ByteArrayIO.writeFloat( mean, 0, buffer );
                     file.seek( 84L );
                     file.write( buffer, 0, 4 );
                     break;
                  }
                  case 1 :
                  {
                     // Write the minimum file channel value.
                     m_ByteArrayIO.writeFloat( min, 0, buffer );
                     // Channels 1 to 4 get min and max only at this step. Their header slots sit
                     // at 136/140, 144/148, 152/156 and 172/176.
                     file.seek( 136L );
                     file.write( buffer, 0, 4 );
                     
                     // Write the maximum file channel value.
                     m_ByteArrayIO.writeFloat( max, 0, buffer );
                     file.seek( 140L );
                     file.write( buffer, 0, 4 );
                     break;
                  }
                  case 2 :
                  {
                     // Write the minimum file channel value.
                     m_ByteArrayIO.writeFloat( min, 0, buffer );
                     file.seek( 144L );
                     file.write( buffer, 0, 4 );
                     
                     // Write the maximum file channel value.
                     m_ByteArrayIO.writeFloat( max, 0, buffer );
                     file.seek( 148L );
                     file.write( buffer, 0, 4 );
                     break;
                  }
                  case 3:
                  {
                     // Write the minimum file channel value.
                     m_ByteArrayIO.writeFloat( min, 0, buffer );
                     file.seek( 152L );
                     file.write( buffer, 0, 4 );
                     
                     // Write the maximum file channel value.
                     m_ByteArrayIO.writeFloat( max, 0, buffer );
                     file.seek( 156L );
                     file.write( buffer, 0, 4 );
                     break;
                  }
                  case 4 :
                  {
                     // Write the minimum file channel value.
                     m_ByteArrayIO.writeFloat( min, 0, buffer );
                     file.seek( 172L );
                     file.write( buffer, 0, 4 );
                     
                     // Write the maximum file channel value.
                     m_ByteArrayIO.writeFloat( max, 0, buffer );
                     file.seek( 176L );
                     file.write( buffer, 0, 4 );
                     break;
                  }
                  default:
                  {
                     // Do nothing for the number of channels supported here.
                     break;
                  }
               }
               
               // Only API type 2 stores per-frame statistics in the extended header. They go to
               // attribute codes 106, 107 and 108.
               if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_2 )
               {
                  for ( int t = 0; t < roi.getNumTimePoints(); t++ )
                  {
                     for ( int z = 0; z < roi.getNumZSections(); z++ )
                     {
                        // Write the frame minimum file value to the extended header.
                        _updateExtendedHeaderAttribute( file,
                                                        extendedHeaderType,
                                                        106,
                                                        c,
                                                        z, t,
                                                        minMaxMean.getFrameMin( c, z, t ) );
                        
                        // Write the frame maximum file value to the extended header.
                        _updateExtendedHeaderAttribute( file,
                                                        extendedHeaderType,
                                                        107,
                                                        c,
                                                        z, t,
                                                        minMaxMean.getFrameMax( c, z, t ) );
                        
                        // Write the frame mean value to the extended header.
                        _updateExtendedHeaderAttribute( file,
                                                        extendedHeaderType,
                                                        108,
                                                        c,
                                                        z, t,
                                                        minMaxMean.getFrameMean( c, z, t ) );
                     }
                  }
               }
            }
            
            // Close the file.
            file.close();
            file = null;
         }
         else
            Debug.warn( this, "_updateFileAttributes() - Failed to open file to update it with correct image attributes. File:" + fileName );
      }
      catch ( Exception e )
      {
         Debug.warn( this, "_updateFileAttributes() - Exception updating existing file with correct image attributes. File:" + fileName );
      }
   }

   /**
    * Helper method for creating the DeltaVision header for a file to be exported.
    *
    * @param roi the region of interest being written.
    * @param attributes the file attributes used for writing the file.
    * 
    * @return the 1024 byte main header.
    */
   private byte[] _createHeader( RoiBox roi, IGenericFileAttributes attributes )
   {
      // Set the default number of comment lines
      int numberHdrComment          = 10;
      int numberCData               = 0;
      String[] cData                = null;
      
      float pixelDimX               = 0;
      float pixelDimY               = 0;
      float pixelDimZ               = 0;
      String title                  = null;
      int  destinationType          = 0;
      
      IDeltaVisionFileAttributes dvAttributes = null;
      DVImageType dvImageType = DVImageType.DVI_IMAGETYPE_NORMAL;
      
      int xSize               = roi.getWidth();
      int ySize               = roi.getHeight();
      
      // The total number of sections is the product of channels, z-sections and time points.
      int zActualSize         = roi.getNumEnabledChannels() * 
                                roi.getNumZSections() * 
                                roi.getNumTimePoints();
            
      int numCLevels          = roi.getNumEnabledChannels();
      int numZLevels          = roi.getNumZSections();
      int numTLevels          = roi.getNumTimePoints();
      DVExtendedHeaderType   extendedHeaderType = getExtendedHeaderType();
      
      // A new Java array is already all zeros. Every byte not written below stays zero in the
      // 1024-byte header.
      byte[]               header                  = new byte[1024];
      
      // Initalize the main header to 0.
      for ( int i = 0; i < 1024; i++ )
         header[i] = 0;
      
      boolean  useFileAttributes = false;
      
      // Get the attributes for the primary destination.
      if ( attributes instanceof IDeltaVisionFileAttributes )
      {
         dvAttributes = ( IDeltaVisionFileAttributes )attributes;
         useFileAttributes = true;
      }
      
      if ( useFileAttributes )
      {
         // Define loop variable.
         int   i;
         dvImageType = dvAttributes.getImageType();
         
         // With extended channel support, only 4 comment lines fit. The display block at offset
         // 700 takes space that further comment lines would otherwise use.
         if ( dvImageType == DVImageType.DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT )
            numberHdrComment = 4;
         
         // Limit the comment lines to the number the header supports.
         numberCData = dvAttributes.getNumberComments();
         // Extra comments beyond the limit are dropped silently.
         if ( numberCData > numberHdrComment )
            numberCData = numberHdrComment;
         cData = new String[numberCData];
         for ( i = 0; i < numberCData; i++ )
            cData[i] = dvAttributes.getComment( i );
         
         // Set the lens ID value.
         setLensID( dvAttributes.getLensID() );
         
         // Start with the pixel dimensions of this image.
         pixelDimX = ( float )getPixelDimension_um( FiveDImageConstants.IF_REF_X );
         pixelDimY = ( float )getPixelDimension_um( FiveDImageConstants.IF_REF_Y );
         pixelDimZ = ( float )getPixelDimension_um( FiveDImageConstants.IF_REF_Z );
         
         // Update with the dataset values if they exist.
         float x = ( float )dvAttributes.getPixelDimension_um( FiveDImageConstants.IF_REF_X );
         float y = ( float )dvAttributes.getPixelDimension_um( FiveDImageConstants.IF_REF_Y );
         float z = ( float )dvAttributes.getPixelDimension_um( FiveDImageConstants.IF_REF_Z );
         
         // A NaN dimension in the attributes means not supplied, so this image's own value is
         // kept.
         if ( !Float.isNaN( x ) )
            pixelDimX = x;
         if ( !Float.isNaN( y ) )
            pixelDimY = y;
         if ( !Float.isNaN( z ) )
            pixelDimZ = z;
         
         // Set the data destination type.
         destinationType = getDVPixelType();
         int attrPixelType = getDVPixelType( dvAttributes.getTransformPixelType() );
         // A pixel type of -1 from getDVPixelType means the attribute's data type has no
         // DeltaVision code, so this image's type is kept.
         if ( attrPixelType != -1 )
            destinationType = attrPixelType;
      }
      else
      {
         dvImageType = getImageType();
         if ( dvImageType == DVImageType.DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT )
            numberHdrComment = 4;         
         
         numberCData = getNumImageCommentLines();
         if ( numberCData > numberHdrComment )
            numberCData = numberHdrComment;
         cData = new String[numberCData];
         for ( int i = 0; i < numberCData; i++ )
            cData[i] = getImageCommentLine( i );
         
         // Use the pixel dimensions of this image.
         pixelDimX = ( float )getPixelDimension_um( FiveDImageConstants.IF_REF_X );
         pixelDimY = ( float )getPixelDimension_um( FiveDImageConstants.IF_REF_Y );
         pixelDimZ = ( float )getPixelDimension_um( FiveDImageConstants.IF_REF_Z );
         destinationType = getDVPixelType();
      }
      
      // Populate the header
      
      m_ByteArrayIO.writeInt( xSize, 0, header );
      m_ByteArrayIO.writeInt( ySize, 4, header );
      
      // Write z-level
      m_ByteArrayIO.writeInt( zActualSize, 8, header );
      
      // Write file pixel type.
      m_ByteArrayIO.writeInt( destinationType, 12, header );
      
      m_ByteArrayIO.writeInt( getStartPoint( 0 ), 16, header );
      m_ByteArrayIO.writeInt( getStartPoint( 1 ), 20, header );
      m_ByteArrayIO.writeInt( getStartPoint( 2 ), 24, header );
      
      // Write the x-, y-, and z-axis sample sizes.
      m_ByteArrayIO.writeInt( getSamplesPerPixel(), 
                              28, header );
      m_ByteArrayIO.writeInt( getSamplesPerPixel(), 
                              32, header );
      m_ByteArrayIO.writeInt( getSamplesPerPixel(), 
                              36, header );
      
      // Write the pixel lengths (x, y, and z).
      m_ByteArrayIO.writeFloat( pixelDimX, 40, header );
      m_ByteArrayIO.writeFloat( pixelDimY, 44, header );
      m_ByteArrayIO.writeFloat( pixelDimZ, 48, header );
      
      // Write the axis angles (x, y, and z).
      m_ByteArrayIO.writeFloat( getAxisAngle( 0 ), 52, header );
      m_ByteArrayIO.writeFloat( getAxisAngle( 1 ), 56, header );
      m_ByteArrayIO.writeFloat( getAxisAngle( 2 ), 60, header );
      
      // Write the axis sequence ( column, row, and section)
      m_ByteArrayIO.writeInt( getColumnIndex(), 64, header );
      m_ByteArrayIO.writeInt( getRowIndex(), 68, header );
      m_ByteArrayIO.writeInt( getSectionIndex(), 72, header );
      
      // A -1 enabled index means fewer channels are enabled. The slot then stays zero.
      int channel0 = roi.getEnabledImageChannelIndex( 0 );
      if ( channel0 != -1 )
      {
         // Write the minimum file channel value.
         m_ByteArrayIO.writeFloat( getFileChannelMinValue( channel0 ), 76, header );  
         
         // Write the maximum file channel value.
         m_ByteArrayIO.writeFloat( getFileChannelMaxValue( channel0 ), 80, header );
         
         // Write the file channel average value.
         m_ByteArrayIO.writeFloat( getFileChannelMeanValue( channel0 ), 84, header );
      }
      
      // Write the space group number.
      m_ByteArrayIO.writeInt( getSpaceGroupNum(), 88, header );        //Default 0
      
      // Write extended header size.
      int   extendedHeaderSize = calculateExtendedHeaderSize( numCLevels, 
                                                              numZLevels, 
                                                              numTLevels, 
                                                              extendedHeaderType );
      // This value must equal the length of the byte array _createExtendedHeader returns, since
      // readers skip that many bytes to reach pixel data. Both use the same calculation with the
      // same ROI counts and type.
      m_ByteArrayIO.writeInt( extendedHeaderSize, 92, header );
      
      // Write File type ID.
      m_ByteArrayIO.writeShort( getFileID(), 96, header );               // Default -16224
      
      // Write the # of integers in the extended header per section
      m_ByteArrayIO.writeShort( ( short )calculateNumExtendedHdrIntegersPerSection( extendedHeaderType ), 
                                128, header );
      
      // Write the # of float values in the extended header per section
      m_ByteArrayIO.writeShort( ( short )calculateNumExtendedHdrFloatsPerSection( extendedHeaderType ), 
                                130, header );
      
      // Write the number of sub resolution data sets and the reduction quotient.
      m_ByteArrayIO.writeShort( getSubResolutionDataSets(), 
                                          132, header );
      m_ByteArrayIO.writeShort( getReductionQuotient(), 
                                          134, header );
      
      int channel1 = roi.getEnabledImageChannelIndex( 1 );
      if ( channel1 != -1 )
      {
         // Write the minimum file channel value.
         m_ByteArrayIO.writeFloat( getFileChannelMinValue( channel1 ), 136, header );
         
         // Write the maximum file channel value.
         m_ByteArrayIO.writeFloat( getFileChannelMaxValue( channel1 ), 140, header );
         
         // Write the file channel average value.
         m_ByteArrayIO.writeFloat( getFileChannelMeanValue( channel1 ), 864, header );  
      }
      
      int channel2 = roi.getEnabledImageChannelIndex( 2 );
      if ( channel2 != -1 )
      {
         // Write the minimum file channel value.
         m_ByteArrayIO.writeFloat( getFileChannelMinValue( channel2 ), 144, header );
         
         // Write the maximum file channel value.
         m_ByteArrayIO.writeFloat( getFileChannelMaxValue( channel2 ), 148, header );
         
         // Write the file channel average value.
         m_ByteArrayIO.writeFloat( getFileChannelMeanValue( channel2 ), 868, header );
      }
      
      int channel3 = roi.getEnabledImageChannelIndex( 3 );
      if ( channel3 != -1 )
      {
         // Write the minimum file channel value.
         m_ByteArrayIO.writeFloat( getFileChannelMinValue( channel3 ), 152, header );
         
         // Write the maximum file channel value.
         m_ByteArrayIO.writeFloat( getFileChannelMaxValue( channel3 ), 156, header );
         
         
         // Write the file channel average value.
         m_ByteArrayIO.writeFloat( getFileChannelMeanValue( channel3 ), 872, header );
      }
      
      // Write the ImageType flag
      int   dvImageTypeID = _getDVImageTypeID( dvImageType );
      m_ByteArrayIO.writeShort( ( short ) dvImageTypeID, 160, header );
      m_ByteArrayIO.writeShort( getLensID(), 162, header );
      
      m_ByteArrayIO.writeShort( getImageTypeN1(), 164, header );
      m_ByteArrayIO.writeShort( getImageTypeN2(), 166, header );
      m_ByteArrayIO.writeShort( getImageTypeV1(), 168, header );
      m_ByteArrayIO.writeShort( getImageTypeV2(), 170, header );
      
      int channel4 = roi.getEnabledImageChannelIndex( 4 );
      if ( channel4 != -1 )
      {
         // Write the minimum file channel value.
         m_ByteArrayIO.writeFloat( getFileChannelMinValue( channel4 ), 172, header );
         
         // Write the maximum file channel value.
         m_ByteArrayIO.writeFloat( getFileChannelMaxValue( channel4 ), 176, header );
         
         // Write the file channel average value.
         m_ByteArrayIO.writeFloat( getFileChannelMeanValue( channel4 ), 876, header );
      }
      
      // Write the number of time points.
      m_ByteArrayIO.writeShort( ( short ) numTLevels, (180), header ); 
      
      // Write the current image sequence.
      m_ByteArrayIO.writeShort( ( short ) getDVImageSequence(), 
                                          (182), header );
      
      // Write the tiled angles of the image.
      m_ByteArrayIO.writeFloat( getTiltAngle( 0 ), 184, header );
      m_ByteArrayIO.writeFloat( getTiltAngle( 1 ), 188, header );
      m_ByteArrayIO.writeFloat( getTiltAngle( 2 ), 192, header );
      
      // Write the number of channels
      m_ByteArrayIO.writeShort( ( short )numCLevels,  196, header );
      
      // Write the individual labels for each enabled channel.
      for ( int c = 0; c < 5; c++ )
      {
         int   cIndex = roi.getEnabledImageChannelIndex( c );
         if ( cIndex != -1 )
         {
            String channelLabel = getChannelLabel( cIndex );
            if ( dvAttributes != null )
            {
               title = dvAttributes.getChannelLabel( cIndex );
               if ( title != null )
                  channelLabel = title;
            }
            // A numeric label such as a wavelength is stored as is. A label that does not parse
            // falls back to the enabled position c.
            int channelLabelVal = c;
            // Label text from the attributes overrides this image's label for the same channel.
            try { channelLabelVal = Integer.parseInt( channelLabel ); }
            catch ( NumberFormatException e ) { }
            m_ByteArrayIO.writeShort( ( short )channelLabelVal,  
                                                 198 + ( c * 2 ), header );
         }
      }
      
      // Write the origin of the image. 
      m_ByteArrayIO.writeFloat( getOrigin( 0 ), 208, header );
      m_ByteArrayIO.writeFloat( getOrigin( 1 ), 212, header );
      m_ByteArrayIO.writeFloat( getOrigin( 2 ), 216, header );
      
      // Write the number of comment lines.
      m_ByteArrayIO.writeShort( ( short )numberCData,  222, header );
      
      // Write the comment lines
      for( int i = 0; i < numberCData; i++ ) 
      {
         if ( cData[i] != null && cData[i].length() > 0 ) 
         {
            int   length = cData[i].length();
            if ( length > 80 )
               length = 80;
            InterfaceByteArrayIO.writeString( cData[i].substring( 0, length ), TITLE_OFFSETS[i], header );
         }
      }
      
      if ( dvImageType == DVImageType.DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT )
      {
         // Each enabled channel takes 12 bytes here: min, max, gamma. Five channels reach offset
         // 760.
         int dv_display_offset = 700;
         
         // Dataset min and max values - change to use destination data type
         float fileMinValue = 0;
         float fileMaxValue = 0;
         int destinationDataType = getDestinationDataType();
         PixelTransform.TransformMethod destTransformMethod = PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE;
         PixelTransform transform = null;
         if ( attributes != null )
         {
            destinationDataType = attributes.getTransformPixelType();
            destTransformMethod = attributes.getTransformScalingMethod();
         }
         
         // A transform is only built for the two methods that rescale values. The switch below
         // uses it only in those same cases, so it is never null there.
         if ( destTransformMethod == PixelTransform.TransformMethod.TRANSFORM_METHOD_DATATYPE ||
              destTransformMethod == PixelTransform.TransformMethod.TRANSFORM_METHOD_DATA_MINMAX )
         {
            transform = new PixelTransform();
            transform.setTransformAttributes( getDestinationDataType(),
                                              destinationDataType,
                                              getEnabledChannelsFileMinValue(),
                                              getEnabledChannelsFileMaxValue(),
                                              destTransformMethod );
         }
         
         // Write the extended channel display supported attributes.
         for( int c = 0; c < numCLevels; c++ )
         {
            int cIndex = roi.getEnabledImageChannelIndex( c );
            
            // Write the minimum display value supported in the extended header.
            fileMinValue = getFileChannelMinValue( cIndex );
            fileMaxValue = getFileChannelMaxValue( cIndex );
            float   displayGamma = 1.0f;
            
            if ( attributes != null )
            {
               // Write the minimum file channel value overriding the new min if it is supplied.
               float minValue = attributes.getDisplayMin( cIndex );
               if ( !Float.isNaN( minValue ) )
                  fileMinValue = minValue;
               
               // Write the maximum file channel value overriding the new max if it is supplied.
               float maxValue = attributes.getDisplayMax( cIndex );
               if ( !Float.isNaN( maxValue ) )
                  fileMaxValue = maxValue;
               
               // Write the channel display gamma overriding the new gamma if it is supplied.
               float gamma = attributes.getDisplayGamma( cIndex );
               if ( !Float.isNaN( gamma ) )
                  displayGamma = gamma;
            }
            
            // Write the transformed file values in the header as the display values.  If the transform method is
            // NONE, do for additional check against the data type min/max to make sure the header doesn't have
            // invalid display min/max values.
            switch ( destTransformMethod ) 
            {
               case TRANSFORM_METHOD_NONE:
               {
                  // Check the min/max for the data type.
                  float   dataTypeMax       = DataProcessor.getDataTypeValueMax( destinationDataType ); 
                  // With no transform, a max beyond what the destination type can hold resets the
                  // range to 0 through the type maximum. This keeps the display range inside the
                  // stored data range.
                  if ( fileMaxValue > dataTypeMax ) 
                  {
                     fileMinValue = 0;
                     fileMaxValue = dataTypeMax;
                  }
                  break;
               }
               case TRANSFORM_METHOD_DATATYPE:
               case TRANSFORM_METHOD_DATA_MINMAX:
               {
                  // Transform the min and max data.
                  float min = transform.transformPixel( fileMinValue );
                  float max = transform.transformPixel( fileMaxValue );
                  
                  fileMinValue = min;
                  fileMaxValue = max;
                  break;
               }
               // Display-range scaling fills the whole destination type, so the full type range is
               // stored.
               case TRANSFORM_METHOD_DISPLAY_MINMAX:
               {
                  // Use the full range of the destination data type.
                  fileMinValue = 0;
                  fileMaxValue = DataProcessor.getDataTypeValueMax( destinationDataType );
                  break;
               }                  
            }
            
            // Write the minimum extended display value for each enabled channel in the header.
            m_ByteArrayIO.writeFloat( fileMinValue, dv_display_offset, header );
            dv_display_offset += 4;
            
            // Write the maximum extended display value for each enabled channel in the header.
            m_ByteArrayIO.writeFloat( fileMaxValue, dv_display_offset, header );
            dv_display_offset += 4;
            
            // Write the channel display gamma in the header.
            m_ByteArrayIO.writeFloat( displayGamma, dv_display_offset, header );
            dv_display_offset += 4;
         }
      }
      
      return header;
   }
   
   /**
    * Helper method for creating the DeltaVision extended image header for a file 
    * to be exported.
    *
    * @param roi the region of interest being written.
    * 
    * @return the byte array with the DeltaVision extended header info, or null if
    * there is no extended header.
    */
   private byte[] _createExtendedHeader( RoiBox roi )
   {
      byte[] extendedHeader = null;
      
      int   numZLevels           = roi.getNumZSections();
      int   numTLevels           = roi.getNumTimePoints();
      int   numCLevels           = roi.getNumEnabledChannels();
      int   bytesWritten            = 0;
      
      DVExtendedHeaderType extendedHeaderType = getExtendedHeaderType();
      int extendedHeaderSize = calculateExtendedHeaderSize( numCLevels, 
                                                            numZLevels, 
                                                            numTLevels, 
                                                            extendedHeaderType );
      
      // Check to see if we need to construct a new extended header from the supplied attributes.
      if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_UNKNOWN || 
           extendedHeaderSize <= 0 )
         return extendedHeader;
         
      extendedHeader = new byte[extendedHeaderSize];
      // The write order must match the frame order save5DImage uses for the same sequence, so each
      // section describes the frame at the same position.
      switch( getDVImageSequence() ) 
      {
         case 0:
         {
            // Loop through each z-section of the current channels
            for ( int c = 0; c < numCLevels; c++ ) 
            {
               int   cIndex = roi.getEnabledImageChannelIndex( c );
               for ( int t = 0; t < numTLevels; t++ ) 
               {
                  // The ROI position is mapped to the image's own time point and z-section before
                  // the attributes are read. The arrays are indexed by full image coordinates.
                  int   tIndex = roi.getTimePointFromIndex( t );
                  for( int z = 0; z < numZLevels; z++ ) 
                  {
                     // Write the integer and float extended header attributes to the file.
                     bytesWritten = _writeExtendedHeaderAttributes( extendedHeaderType, 
                                                                     cIndex, 
                                                                     roi.getZSectionFromIndex( z ), 
                                                                     tIndex, 
                                                                     bytesWritten, 
                                                                     extendedHeader );
                  }
               }
            }
            break;
         }
         case 1:
         {
            // Loop through each z-section of the current channels
            for ( int t = 0; t < numTLevels; t++ ) 
            {
               int   tIndex = roi.getTimePointFromIndex( t );
               for ( int z = 0; z < numZLevels; z++ ) 
               {
                  int   zIndex = roi.getZSectionFromIndex( z );
                  for( int c = 0; c < numCLevels; c++ ) 
                  {
                     int   cIndex = roi.getEnabledImageChannelIndex( c );

                     // Write the integer and float extended header attributes to the file.
                     bytesWritten = _writeExtendedHeaderAttributes( extendedHeaderType, 
                                                                    cIndex, 
                                                                    zIndex, 
                                                                    tIndex, 
                                                                    bytesWritten, 
                                                                    extendedHeader );
                  }
               }
            }
            break;
         }
         
         case 2:
         {
            // Loop through each z-section of the current channels
            for ( int t = 0; t < numTLevels; t++ ) 
            {
               int   tIndex = roi.getTimePointFromIndex( t );
               for( int c = 0; c < numCLevels; c++ ) 
               {
                  int   cIndex = roi.getEnabledImageChannelIndex( c );
                  for ( int z = 0; z < numZLevels; z++ ) 
                  {
                     int   zIndex = roi.getZSectionFromIndex( z );

                     // Write the integer and float extended header attributes to the file.
                     bytesWritten = _writeExtendedHeaderAttributes( extendedHeaderType, 
                                                                    cIndex, 
                                                                    zIndex, 
                                                                    tIndex, 
                                                                    bytesWritten, 
                                                                    extendedHeader );
                  }
               }
            }
            break;
         }
         default:
         {
            break;
         }
      }

      return extendedHeader;
   }
   
   /**
    * Checks whether the given file carries the DeltaVision ID.
    */
   public boolean isValidImage ( String fileName ) 
   {
      RandomAccessFile  file = null;
      
      boolean isValidIndicator = false;

      try 
      {
         // Open the input file for reading.
         file = new RandomAccessFile( fileName, "r" );
         
         // Read the first 128 bytes of the header and check for the DeltaVision ID.
         byte[]         header   = new byte[128];
         // Files shorter than 128 bytes throw here and are reported as not valid.
         file.readFully( header, 0, 128 );
         // The ID is read with swapped byte order, matching the byte order this class writes.
         short id = new ByteArrayIOSwapped().readShort( 96, header );
         if ( id == -16224 )
            isValidIndicator = true;
      }
      catch ( Exception e )
      {      
         // Assume not valid file.
      }
      finally
      {
         // Close the file.
         if ( file != null ) 
         {
            try { file.close(); } 
            catch ( Exception e ) { /* do nothing on exception */ }
            file = null;
         }
      }
      
      return isValidIndicator;
   }
   
   /**
    * Helper method for allocating the extended file header.
    * 
    * @param zLevels the total number of Z levels.
    * @param tLevels the total number of time points.
    * @param cLevels the total number of channel present.
    * @param extendedHeaderType the type of extended header attributes to be allocated.
    * 
    * @return the size of the extended header based on number of attributes and C-Z-T levels.
    */
   private int _allocateExtendedHeaderArrays( int zLevels, int tLevels, 
                                             int cLevels, DVExtendedHeaderType extendedHeaderType )
   {
      int extendedHeaderSize = 0;
      
      // Create the seperate integer and float arrays for extended integer and float attributes.
      if ( extendedHeaderType != DVExtendedHeaderType.DVI_EXTENDED_HEADER_UNKNOWN ) 
      {
         // Both arrays are allocated even when a count is zero, so the lookup dimensions exist for
         // every type except UNKNOWN.
         int  ucsfExtendedIntCount   = calculateNumExtendedHdrIntegersPerSection( extendedHeaderType );
         int  ucsfExtendedFloatCount = calculateNumExtendedHdrFloatsPerSection( extendedHeaderType );
         
         // Replaces any existing attribute arrays. Values set earlier are lost.
         allocateExtendedFloatsArray( zLevels, tLevels, cLevels, ucsfExtendedFloatCount );
         allocateExtendedIntsArray( zLevels, tLevels, cLevels, ucsfExtendedIntCount );
         
         setExtendedHdrIntsPerSection( ( short )ucsfExtendedIntCount );
         setExtendedHdrFloatsPerSection( ( short )ucsfExtendedFloatCount );
   
         // For UNKNOWN the size stays zero and the arrays keep their previous contents.
         extendedHeaderSize = calculateExtendedHeaderSize( cLevels, zLevels, tLevels, extendedHeaderType );
      }
      
      return extendedHeaderSize;
   }
   
   /**
    * Calculates the size of the extended header in bytes.
    * 
    * @param cSize the C-size of the image being written.
    * @param zSize the Z-size of the image being written.
    * @param tSize the T-size of the image being written.
    * 
    * @return The size of the extended header.
    */
   public int calculateExtendedHeaderSize( int cSize, int zSize, int tSize, DVExtendedHeaderType extendedHeaderType )
   {
      int   extendedHeaderSize  =   0;
      
      int ints    = calculateNumExtendedHdrIntegersPerSection( extendedHeaderType );
      int floats  = calculateNumExtendedHdrFloatsPerSection( extendedHeaderType );
      // Each section holds its ints then its floats, at four bytes apiece. API type 2 gives 8 ints
      // and 32 floats, so 160 bytes per section. With 2 channels, 10 z-sections and 3 time points
      // that is 160 * 60 = 9600 bytes.
      extendedHeaderSize = ints * 4 + floats * 4;
      
      // Any zero dimension gives a size of zero. The UNKNOWN type also gives zero, because both
      // per-section counts are zero for it.
      return extendedHeaderSize * cSize * zSize * tSize;
   }
   
   /**
    * Calculates the number of Extended Header integers per section for the
    * specified extended header type.
    * 
    * @param extendedHeaderType the DeltaVision extended header type to return the size for.
    * 
    * @return The Number of Integers within each section of the Extended Header.
    */
   public int calculateNumExtendedHdrIntegersPerSection( DVExtendedHeaderType extendedHeaderType )
   {
      int   numExtendedHeaderIntegers = 0;
      if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_UCSF_TYPE_1 ) 
         numExtendedHeaderIntegers = 1;
      else if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_1 ) 
         numExtendedHeaderIntegers = 0;
      else if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_2 ) 
         numExtendedHeaderIntegers = 8;
      
      return numExtendedHeaderIntegers;
   }
   
   /**
    * Calculates the number of Extended Header floats per section for the
    * specified extended header type.
    * 
    * @param extendedHeaderType the DeltaVision extended header type to return the size for.
    * 
    * @return The Number of floats within each section of the Extended Header.
    */
   public int calculateNumExtendedHdrFloatsPerSection( DVExtendedHeaderType extendedHeaderType )
   {
      int   numExtendedHeaderFloats = 0;
      if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_UCSF_TYPE_1 ) 
         numExtendedHeaderFloats = 1;
      else if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_1 ) 
         numExtendedHeaderFloats = 2;
      else if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_2 ) 
         numExtendedHeaderFloats = 8 * 4;
      
      return numExtendedHeaderFloats;
   }

   /**
    * Helper method for updating extended header attribute for the DeltaVision file.
    *
    * @param file the random access file used to update the attributes.
    * @param extendedHeaderType the type of extended header.
    * @param attribute the attribute being updated within the file.
    * @param channel the channel position of the attribute being updated within the file.
    * @param zReal the z-section position of the attribute being updated within the file.
    * @param tReal the time point position of the attribute being updated within the file.
    * @param value the extended header float attribute value being updated for the file.
    */
   private void _updateExtendedHeaderAttribute( RandomAccessFile file,
                                                DVExtendedHeaderType extendedHeaderType, int attribute, 
                                                int channel, int zReal, int tReal, float value )
   {
      byte[] buffer = new byte[8];
      
      try
      {
         // Get the file section size for the specified extended header type.
         int   sectionSize = _getExtendedHeaderSectionSize( extendedHeaderType );
         
         // Compose the correct seek offset for the specified attribute position for the section.
         int   seekOffset  = 1024;
         switch ( getDVImageSequence() )
         {
            case 0:
            {
               // The nesting here must mirror the write order of the same sequence in
               // _createExtendedHeader. Example for sequence 0 with a 160-byte section, 10
               // z-sections and 2 time points: zOffset = 1600, so channel 1, t 1, z 3 seeks to
               // 1024 + 3200 + 1600 + 480 = 6304.
               int   zOffset     = ( sectionSize * getNumZSections() );
               // Sizes come from this image's own counts, not from the ROI that was written.
               // Offsets only line up when the ROI covered every channel, z-section and time
               // point.
               seekOffset += ( ( zOffset * getNumTimePoints() ) * channel ) + 
                             ( zOffset * tReal ) + ( sectionSize * zReal );
               break;
            }
            case 1:
            {
               int   tOffset = sectionSize * getNumChannels();
               seekOffset += ( ( tOffset * getNumZSections() ) * tReal ) +
                             ( tOffset * zReal ) + ( sectionSize * channel );
               break;
            }
            case 2:
            {
               int   zOffset = sectionSize * getNumZSections();
               seekOffset += ( ( zOffset * getNumChannels() ) * tReal ) +
                             ( zOffset * channel ) + ( sectionSize * zReal );
               break;
            }
            default:
            {
               // An unknown sequence leaves the offset at 1024, the first section of the extended
               // header.
               break;
            }
         }
         
         // Update the attribute at the seek offset of its position within the section.
         switch( extendedHeaderType )
         {
            case DVI_EXTENDED_HEADER_UCSF_TYPE_1 :
            {
               switch ( attribute )
               {
                  // Attribute 100 is the int at the start of the section and 101 is the float
                  // right after it. Any other code is ignored.
                  case 100 :
                  {
                     // Write the integer extended value to the extended header file section.
                     m_ByteArrayIO.writeInt( ( int )value, 0, buffer );
                     file.seek( seekOffset );
                     file.write( buffer, 0, 4 );
                     break;
                  }
                  case 101 :
                  {
                     // Write the float extended value to the extended header file section.
                     seekOffset += 4;
                     m_ByteArrayIO.writeFloat( value, 0, buffer );
                     file.seek( seekOffset );
                     file.write( buffer, 0, 4 );
                     break;
                  }
                  default:
                  {
                     break;
                  }
               }
               break;
            }
            case DVI_EXTENDED_HEADER_API_TYPE_1 :
            {
               // Attribute 101 is the first float of the section and 102 the second. Other codes
               // write nothing.
               boolean  isFloatAttributeType = true;
               switch ( attribute )
               {
                  case 101 :
                  {
                     break;
                  }
                  case 102 :
                  {
                     // Second float of the section.
                     seekOffset += 4;
                     break;
                  }
                  default:
                  {
                     isFloatAttributeType = false;
                     break;
                  }
               }                  
               
               if ( isFloatAttributeType )
               {
                  // Write the float extended value to the extended header file section.
                  m_ByteArrayIO.writeFloat( value, 0, buffer );
                  file.seek( seekOffset );
                  file.write( buffer, 0, 4 );
               }
               break;
            }
            case DVI_EXTENDED_HEADER_API_TYPE_2 :
            {
               boolean isFloatAttributeType = true;
               // Code 100 is the first integer of the section. Codes 101 to 115 are the floats that
               // follow the 8 leading integers, so 101 lands 32 bytes in and 108 lands 60 bytes in.
               // Codes outside 100 to 115 write nothing.
               if ( attribute > 100 )
                  seekOffset += ( 8 * 4 ) - 4;
               switch ( attribute )
               {
                  case 100 :
                  {
                     break;
                  }
                  case 101 :
                  {
                     seekOffset += 4;
                     break;
                  }
                  case 102 :
                  {
                     seekOffset += 8;
                     break;
                  }
                  case 103 :
                  {
                     seekOffset += 12;
                     break;
                  }
                  case 104 :
                  {
                     seekOffset += 16;
                     break;
                  }
                  case 105 :
                  {
                     seekOffset += 20;
                     break;
                  }
                  case 106 :
                  {
                     seekOffset += 24;
                     break;
                  }
                  case 107 :
                  {
                     seekOffset += 28;
                     break;
                  }
                  case 108 :
                  {
                     seekOffset += 32;
                     break;
                  }
                  case 109 :
                  {
                     seekOffset += 36;
                     break;
                  }
                  case 110 :
                  {
                     seekOffset += 40;
                     break;
                  }
                  case 111 :
                  {
                     seekOffset += 44;
                     break;
                  }
                  case 112 :
                  {
                     seekOffset += 48;
                     break;
                  }
                  case 113 :
                  {
                     seekOffset += 52;
                     break;
                  }
                  case 114 :
                  {
                     seekOffset += 56;
                     break;
                  }
                  case 115 :
                  {
                     seekOffset += 60;
                     break;
                  }
                  default:
                  {
                     isFloatAttributeType = false;
                     break;
                  }
               }
               
               if ( isFloatAttributeType )
               {
                  // Write the float extended value to the extended header file section.
                  m_ByteArrayIO.writeFloat( value, 0, buffer );
                  file.seek( seekOffset );
                  file.write( buffer, 0, 4 );
               }
               break;
            }
            default:
            {
               break;
            }
         }
      }
      catch ( Exception e )
      {
         Debug.warn( this, "_writeExtendedHeaderFloatAttribute() - Exception in updating an extended header attribute." );
      }
   }
   
   /**
    * Returns the extended header section size for the specified header type.
    * 
    * @param extendedHeaderType the type of extended header to return the file section
    * size for.
    * 
    * @return the size of the section within the extended header for the specified type.
    */
   private static int _getExtendedHeaderSectionSize( DVExtendedHeaderType extendedHeaderType )
   {
      int   sectionSize = 0;
      switch ( extendedHeaderType )
      {
         // Return the number of bytes for each of the 1 integer and 1 float attributes.
         case DVI_EXTENDED_HEADER_UCSF_TYPE_1 :
         {
            sectionSize = 8;
            break;
         }
         // Return the number of bytes for each of the 2 float attributes.
         case DVI_EXTENDED_HEADER_API_TYPE_1 :
         {
            sectionSize = 8;
            break;
         }
         // Return the number of bytes for each of the 8 integer and 32 float attributes.
         case DVI_EXTENDED_HEADER_API_TYPE_2 :
         {
            // This must match calculateExtendedHeaderSize for the same type: 8 ints plus 32 floats
            // is 160 bytes. Seek offsets computed from this size land in the wrong section if the
            // two disagree.
            sectionSize = 120 + ( 10 * 4 );
            break;
         }
         default:
         {
            break;
         }
      }
      
      return sectionSize;
   }
   
   /**
    * Writes the extended file header attributes for the specified extended header type for
    * the image slice represented by the specified channel, Z section, and time position.
    * 
    * @param extendedHeaderType the type of extended header to be written.
    * @param channel the channel position of the attribute being saved.
    * @param zReal the z-section position of the attribute being saved.
    * @param tReal the time point position of the attribute being saved.
    * @param bytesWritten the total number of bytes already written to the TZX section 
    * of the extended file header.
    * @param extendedHeader the byte array in memory for the extended file header 
    * to write the attributes of the specified type to.
    * 
    * @return the updated number of bytes written.
    */
   private int _writeExtendedHeaderAttributes( DVExtendedHeaderType extendedHeaderType,
                                               int channel, int zReal, int tReal,
                                               int bytesWritten, byte[] extendedHeader )
   {
      // The type must match the one used to size extendedHeader. A type with more bytes per
      // section would write past the end of the array.
      switch( extendedHeaderType ) 
      {
         case DVI_EXTENDED_HEADER_UCSF_TYPE_1 :
         {
            int value = getExtendedHeaderIntAttribute( zReal, tReal, channel, 0 );
            m_ByteArrayIO.writeInt( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // int = 4 bytes

            float fvalue = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 0 );
            m_ByteArrayIO.writeFloat( fvalue, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes
            return bytesWritten;
         }
         case DVI_EXTENDED_HEADER_API_TYPE_1 :
         {
            float value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 0 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 1 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes
            return bytesWritten;
         }
         case DVI_EXTENDED_HEADER_API_TYPE_2 :
         {
            int iValue = getExtendedHeaderIntAttribute( zReal, tReal, channel, 0 );
            m_ByteArrayIO.writeInt( iValue, bytesWritten, extendedHeader );
            // Only the first of the 8 ints is filled. The other seven stay zero from the array
            // allocation, but they still take up space so the section layout holds.
            bytesWritten += 4 * 8; // 8 ints of 4 bytes

            float value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 0 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 1 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 2 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 3 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 4 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 5 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 6 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 7 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 8 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 9 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 10 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 11 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 12 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 13 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            value = getExtendedHeaderFloatAttribute( zReal, tReal, channel, 14 );
            m_ByteArrayIO.writeFloat( value, bytesWritten, extendedHeader );
            bytesWritten += 4; // float = 4 bytes

            // Skip the remaining 17 unused floats of the section.
            bytesWritten += 4 * 17;
            return bytesWritten;
         }
         default:
         {
            return bytesWritten;
         }
      }  // end of switch block
   }
   /**
    * Gets the Dv ImageType ID for the specified image type.
    * 
    * @param imageType  the 5D image ImageType Enum
    *                   
    * @return   The corresponding Int value for the DV Image Type
    */
   private int _getDVImageTypeID ( DVImageType imageType )
   {            
      int dvImageTypeID = 0;
      
      switch ( imageType )
      {
         case DVI_IMAGETYPE_NORMAL                       : 
         { 
            dvImageTypeID = 0; 
            break; 
         }
         case DVI_IMAGETYPE_TILT_SERIES                  : 
         { 
            dvImageTypeID = 1; 
            break; 
         }
         case DVI_IMAGETYPE_STEREO_TILT_SERIES           : 
         { 
            dvImageTypeID = 2; 
            break; 
         }
         case DVI_IMAGETYPE_AVERAGED_IMAGES              : 
         { 
            dvImageTypeID = 3; 
            break; 
         }
         case DVI_IMAGETYPE_AVERAGED_STEREO_PAIRS        : 
         { 
            dvImageTypeID = 4; 
            break; 
         }
         case DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT     : 
         { 
            dvImageTypeID = 100; 
            break; 
         }
         default:
         {
            break;
         }
      }
      
      return dvImageTypeID;
   }
   
   //##############################
   //#  InterfaceImageAttributes
   //##############################
   
   /**
    * Enables the default channels based on their labels.
    */
   public void enableDefaultChannels()
   {
      // Clear the default channel table.
      int   numChannels = getNumChannels();
      // Resets all 15 default-enabled slots, whatever the actual channel count.
      for ( int ch = 0; ch < 15; ch++ ) 
         setDefaultChannelEnabled( ch, false );
      
      // Enable the wavelength channels and the red, green and blue channels.
      for ( int chIndex = 0; chIndex < numChannels; chIndex++ ) 
      {
         String   channelLabel   = getChannelLabel( chIndex );
         if ( channelLabel != null ) 
         {
            // A label that does not parse as an integer throws NumberFormatException out of this
            // method.
            int   channelLabelVal = Integer.parseInt( channelLabel );
            // Non-negative labels and the three RGB codes -71, -72 and -73 count as displayable
            // channels. Other negative codes are left disabled by default.
            if ( channelLabelVal >= 0 ||
                 channelLabelVal == -71 ||
                 channelLabelVal == -72 ||
                 channelLabelVal == -73 ) 
            {
               // Use the modified rgb method for controlling how they are displayed.
               if ( getMultiChannelColoringMethod() == FiveDImageConstants.MultiChannelColoringMethod.MULTI_CHANNEL_COLORING_B_G_R_OFF ) 
               {
                  // With B_G_R_OFF coloring, only the first three channels are enabled.
                  if ( chIndex < 3 ) 
                  {
                     setDefaultChannelEnabled( chIndex, true );
                     setChannelEnabled( chIndex, true );
                  }
                  else 
                  {
                     setDefaultChannelEnabled( chIndex, false ); 
                     setChannelEnabled( chIndex, false );
                  }
               }
               else 
               {
                  setDefaultChannelEnabled( chIndex, true );
                  setChannelEnabled( chIndex, true );
               }
            }
            else 
            {
               setDefaultChannelEnabled( chIndex, false );
            }
         }
      }
      
      // Test if none are still enabled and enable the first channel.
      boolean[] defaultChannels     = getDefaultChannleEnabledArray();
      boolean  anySet               = false;
      for ( int chIndex = 0; chIndex < 15; chIndex++ ) 
      {
         if ( defaultChannels[chIndex] == true ) 
         {
            anySet   = true;
            break;
         }
      }
      // At least one channel is always enabled, falling back to channel 0.
      if ( !anySet ) 
      {
         setDefaultChannelEnabled( 0, true );
         setChannelEnabled( 0, true );
      }
      setMostRecentlyEnabledChannel( getFirstEnabledChannel() );
   }
   
   
   public void setChannelLabel( int index, String label )
   {
      super.setChannelLabel( index, label );
      
      // Update the default and assigned channel colors based on the new channel label.
      _updateChannelColor( index );
   
   }
   
   public void setChannelLabel( int index, int label )
   {
      super.setChannelLabel( index, label );
      
      // Update the default and assigned channel colors based on the new channel label.
      _updateChannelColor( index );
   }
   
   
   public void applyChannelPolicy()
   {
      int   numChannels = getNumChannels();
      
      // Update the channel colors for each channel.
      for ( int ch = 0; ch < numChannels; ch++ ) 
         _updateChannelColor( ch );
      
      enableDefaultChannels();
   }
   
   /**
    * This method handles the assignment of channel colors which is defined
    * dependent on the single channel coloring and multi-channel coloring methods set for the
    * specified 5D image.
    * 
    * @param index   the index for the channel to control the color for.
    */
   private void _updateChannelColor( int index )
   {
      // Get the channel label string that is used in determining the correct color.
      String   channelLabel = getChannelLabel( index );
      
      // Single channel images always use single channel coloring method.
      if ( getNumChannels() == 1 )
      {
         FiveDImageConstants.SingleChannelColoringMethod   singleChannelMethod = getSingleChannelColoringMethod();
         switch( singleChannelMethod ) 
         {
            case SINGLE_CHANNEL_COLORING_CLOSEST_WAVELENGTH :
            {
               Color    color = getPrimaryColorFromWavelength( channelLabel );
               setDefaultChannelColor( index, color );
               setAssignedChannelColor( index, color );
               break;
            }
            case SINGLE_CHANNEL_COLORING_GREYSCALE :
            {
               Color    color = Color.white;
               setDefaultChannelColor( index, color );
               setAssignedChannelColor( index, color );
               break;
            }
            default:
            {
               break;
            }
         }
      }
      else
      {
         FiveDImageConstants.MultiChannelColoringMethod multiChannelMethod = getMultiChannelColoringMethod();
         switch( multiChannelMethod ) 
         {
            case MULTI_CHANNEL_COLORING_CLOSEST_WAVELENGTH :
            {
               Color    color = getPrimaryColorFromWavelength( channelLabel );
               setDefaultChannelColor( index, color );
               setAssignedChannelColor( index, color );
               break;
            }
            case MULTI_CHANNEL_COLORING_B_G_R_OFF :
            {
               Color    color = getPrimaryColorFromWavelength( channelLabel );
               // Only the first three channels may be recoloured by wavelength sort. Later ones
               // keep their closest-wavelength color.
               if ( index < 3 ) 
               {
                  // Get the wavelengths for the '1st', '2nd', and '3rd' channels to
                  // determine how many actually have wavelength defined.
                  Color[]  outColors = _getWavelengthSortedColors();
                  // A null entry means that channel had no wavelength label, so its
                  // closest-wavelength color stays.
                  if ( outColors[index] != null )
                     color = outColors[index];
               }
               setDefaultChannelColor( index, color );
               setAssignedChannelColor( index, color );
               break;
            }
            default:
            {
               break;
            }
         }
      }
   }

   /**
    * Sorts out the colors to assign to to the 'First', 'Second', and 'Third' channels
    * based on the wavelengths specified in the channel labels.
    * 
    * @return<code>Color[]</code> of the colors to assign to the first 3 channels.  If
    *             any of the 3 channels have no wavelength assignment, assign those
    *             channels the value of <code>null</code>.
    */
   private Color[] _getWavelengthSortedColors()
   {
      int   min      = Integer.MAX_VALUE;
      int   max      = Integer.MIN_VALUE;
      int   index1   = 0;
      int   index2   = 0;
      int   index3   = 0;
      Color[]  colors = null;
      
      // At most three channels take part in the sort.
      int   channels = Math.min( 3, getNumChannels() );
      
      int[] wavelengths = new int[channels];
      int   numAssigned = 0;
      for ( int c = 0; c < channels; c++ )
      {
         String   str = getChannelLabel( c );
         try 
         {
            int      val = Integer.parseInt( str );
            // Only labels above 100 count as wavelengths. The array stores the channel index, or
            // -1 when there is no wavelength.
            if ( val > 100 ) 
            {
               wavelengths[c] = c;
               numAssigned++;
            }
            else 
               wavelengths[c] = -1;
         }
         catch( Exception e ) 
         {
            wavelengths[c] = -1;
         }
      }
      
      // Initialize the field contents.
      switch ( numAssigned ) 
      {
         // No wavelengths defined, no colors assigned.
         case 0 : 
         {
            colors = new Color[3];
            for ( int c = 0; c < 3; c++ )
               colors[c] = null;
            break;
         }
         // Assign the color of the single defined wavelength.
         case 1 : 
         {
            colors = new Color[3];
            for ( int c = 0; c < 3; c++ )
               colors[c] = null;
            for ( int c = 0; c < channels; c++ ) 
            {
               if ( wavelengths[c] != -1 )
                  colors[c] = getPrimaryColorFromWavelength( getChannelLabel( c ) );
            }
            break;
         }
         // Define the last 2 wavelengths in the color list in order.
         case 2 : 
         {
            colors = new Color[3];
            for ( int c = 0; c < 3; c++ )
               colors[c] = null;
            for ( int c = 0; c < channels; c++ ) 
            {
               if ( wavelengths[c] != -1 ) 
               {
                  String   tmp = getChannelLabel( c );
                  int      tmpWavelength = Integer.parseInt( tmp );
                  if ( tmpWavelength < min ) 
                  {
                     min         = tmpWavelength;
                     // If two wavelengths are equal, the later channel wins the max slot (index3),
                     // and the min slot keeps the first.
                     index1      = wavelengths[c];
                  }
                  if ( tmpWavelength > max ) 
                  {
                     max         = tmpWavelength;
                     index3      = wavelengths[c];
                  }
                  else if ( tmpWavelength == max ) 
                     index3   = wavelengths[c];
               }
            }
            
            // Default the color to the assigned min color.
            Color    color = getPrimaryColorFromWavelength( Integer.parseInt( getChannelLabel( index1 ) ) );
            if ( color.equals( Color.red ) )
               color = Color.green;
            colors[index1] = color;
            if ( color.equals( Color.blue ) )
               colors[index3] = Color.green;
            else
               colors[index3] = Color.red;
            
            break;
         }
         // Define all 3 wavelengths in the color list in order.
         case 3 : 
         {
            colors = new Color[3];
            // All three labels parsed as wavelengths above 100, so parsing here cannot fail.
            for ( int c = 0; c < channels; c++ ) 
            {
               String   tmp = getChannelLabel( c );
               int      tmpWavelength = Integer.parseInt( tmp );
               if ( tmpWavelength < min ) 
               {
                  min         = tmpWavelength;
                  index1      = wavelengths[c];
               }
               if ( tmpWavelength > max ) 
               {
                  max         = tmpWavelength;
                  index3      = wavelengths[c];
               }
               else if ( tmpWavelength == max ) 
                  index3   = wavelengths[c];
            }
            
            // The middle wavelength is the index that is neither the min nor the max.
            switch ( index1 ) 
            {
               case 0 :
               {
                  switch ( index3 ) 
                  {
                     case 1 :
                     {
                        index2 = 2;
                        break;
                     }
                     case 2 :
                     {
                        index2 = 1;
                        break;
                     }
                  }
                  break;
               }
               case 1 :
               {
                  switch ( index3 ) 
                  {
                     case 0 :
                     {
                        index2 = 2;
                        break;
                     }
                     case 2 :
                     {
                        index2 = 0;
                        break;
                     }
                  }
                  break;
               }
               case 2 :
               {
                  switch ( index3 ) 
                  {
                     case 0 :
                     {
                        index2 = 1;
                        break;
                     }
                     case 1 :
                     {
                        index2 = 0;
                        break;
                     }
                  }
                  break;
               }
            }

            // Shortest wavelength is blue, middle green, longest red, regardless of the actual
            // values.
            Color    color = Color.blue;
            colors[index1] = color;
            color          = Color.green;
            colors[index2] = color;
            color          = Color.red;
            colors[index3] = color;
            break;
         }
      }
      
      return colors;
   }
   
   /**
    * Returns the primary color for the specified wavelength or red, green and
    * blue channel label value.
    * 
    * @param wavelength   the wavelength for the channel used to determine the color.
    * 
    * @return the color to assign to the specified wavelength color.
    */
   public Color getPrimaryColorFromWavelength( int wavelength )
   {
      Color    color = null;
      if ( wavelength == -71 ) 
         color = Color.red;
      else if ( wavelength == -72 ) 
         color = Color.green;
      else if ( wavelength == -73 ) 
         color = Color.blue;
      // Determine the color to assign based on the true wavelength color
      // if one exists.
      else if ( wavelength < 380 ) 
      {
         color = Color.white;
      }
      else if ( wavelength < 500 ) 
      {
         color = Color.blue;
      }
      else if ( wavelength < 560 ) 
      {
         color = Color.green;
      }
      else if ( wavelength < 820 ) 
      {
         color = Color.red;
      }
      else 
      {
         color = Color.white;
      }
      
      return color;
   }

   /**
    * This method retrieves and processes the internal image attributes
    * and stores them into the given <code>DefaultMutableTreeNode</code>, usually representing
    * a file for display.
    * 
    * @param node A reference to the root of the JTree.
    */
   public void retrieveImageInfo( DefaultMutableTreeNode node )
   {
      // For nice formatting of numbers.
      NumberFormat   nf       = NumberFormat.getInstance();
      
      // Node labels follow the byte order of the main header fields.
      DefaultMutableTreeNode  ImageNode   = new DefaultMutableTreeNode( "DeltaVision Properties" );
      ImageNode.setAllowsChildren( true );
      node.add( ImageNode );
      
      // Add all the primary header info to the node.
      ImageNode.add( new DefaultMutableTreeNode( "Num Columns: " + getImageWidth() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Num Rows: " + getImageHeight() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Num Sections: " + getNumSections() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Pixel Type: " + getDVPixelType() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Subimage X-Start: " + getStartPoint( 0 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Subimage Y-Start: " + getStartPoint( 1 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Subimage Z-Start: " + getStartPoint( 2 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "X-Sample Size: " + getSamplesPerPixel() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Y-Sample Size: " + getSamplesPerPixel() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Z-Sample Size: " + getSamplesPerPixel() ) );
      ImageNode.add( new DefaultMutableTreeNode( "X-Pixel Length: " + getPixelDimension_um( FiveDImageConstants.IF_REF_X ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Y-Pixel Length: " + getPixelDimension_um( FiveDImageConstants.IF_REF_Y ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Z-Pixel Length: " + getPixelDimension_um( FiveDImageConstants.IF_REF_Z ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "X-Axis Angle: " + getAxisAngle( 0 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Y-Axis Angle: " + getAxisAngle( 1 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Z-Axis Angle: " + getAxisAngle( 2 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Column Axis Sequence: " + getColumnIndex() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Row Axis Sequence: " + getRowIndex() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Section Axis Sequence: " + getSectionIndex() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 1 Min: " + getFileChannelMinValue( 0 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 1 Max: " + getFileChannelMaxValue( 0 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 1 Mean: " + getFileChannelMeanValue( 0 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Space Group Number: " + getSpaceGroupNum() ) );
      String str = nf.format( getExtendedHeaderSize() );
      ImageNode.add( new DefaultMutableTreeNode( "Extended Header Size: " + str ) );
      ImageNode.add( new DefaultMutableTreeNode( "DeltaVision ID: " + getFileID() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Extended Header Integers per Section: " + getExtendedHdrIntsPerSection() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Extended Header Floats per Section: " + getExtendedHdrFloatsPerSection() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Number of Sub-Resolution Data Sets: " + getSubResolutionDataSets() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Z-Axis Reduction Quotient: " + getReductionQuotient() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 2 Min: " + getFileChannelMinValue( 1 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 2 Max: " + getFileChannelMaxValue( 1 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 3 Min: " + getFileChannelMinValue( 2 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 3 Max: " + getFileChannelMaxValue( 2 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 4 Min: " + getFileChannelMinValue( 3 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 4 Max: " + getFileChannelMaxValue( 3 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Image Type: " + getImageTypeAsString() + " (" + getImageType() + ")" ) );
      ImageNode.add( new DefaultMutableTreeNode( "Lens Number: " + getLensID() ) );
      ImageNode.add( new DefaultMutableTreeNode( "N1: " + getImageTypeN1() ) );
      ImageNode.add( new DefaultMutableTreeNode( "N2: " + getImageTypeN2() ) );
      ImageNode.add( new DefaultMutableTreeNode( "V1: " + getImageTypeV1() ) );
      ImageNode.add( new DefaultMutableTreeNode( "V2: " + getImageTypeV2() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 5 Min: " + getFileChannelMinValue( 4 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 5 Max: " + getFileChannelMaxValue( 4 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Number of Time Points: " + getNumTimePoints() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Image Sequence: " + getImageSequenceAsString() ) );
      ImageNode.add( new DefaultMutableTreeNode( "X-Tilt Angle: " + getTiltAngle( 0 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Y-Tilt Angle: " + getTiltAngle( 1 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Z-Tilt Angle: " + getTiltAngle( 2 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Number Waves: " + getNumChannels() ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 1: " + getChannelLabel( 0 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 2: " + getChannelLabel( 1 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 3: " + getChannelLabel( 2 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 4: " + getChannelLabel( 3 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Channel 5: " + getChannelLabel( 4 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "X-Origin: " + getOrigin( 0 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Y-Origin: " + getOrigin( 1 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Z-Origin: " + getOrigin( 2 ) ) );
      ImageNode.add( new DefaultMutableTreeNode( "Number of Titles: " + getNumImageCommentLines() ) );
      
      // Add each comment title string.
      int count = getNumImageCommentLines();
      for ( int c = 0; c < count; c++ )
      {
         String   commentStr = getImageCommentLine( c );
         if ( commentStr != null && commentStr.length() > 0 )
            ImageNode.add( new DefaultMutableTreeNode( "Comment " + ( c + 1 ) + ": " + commentStr ) );
      }
   
      // Obtain the number of channels, z-sections, and time points for this image.
      int   numChannels = getNumChannels();
      int   numZSections = getNumZSections();
      int   numTimePoints = getNumTimePoints();
      
      // Extended channels type include additional channels for displaying the
      // calculated bit-depth dependent channel values.
      if ( getImageType() == DVImageType.DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT )
      {
         for ( int ch = 0; ch < numChannels; ch++ )
         {
            ImageNode.add( new DefaultMutableTreeNode( "Channel " + ( ch + 1 ) + " Display Min: " + getExtendedChannelDisplayMin( ch ) ) );
            ImageNode.add( new DefaultMutableTreeNode( "Channel " + ( ch + 1 ) + " Display Max: " + getExtendedChannelDisplayMax( ch ) ) );
            ImageNode.add( new DefaultMutableTreeNode( "Channel " + ( ch + 1 ) + " Display Gamma: " + getExtendedChannelDisplayGamma( ch ) ) );
         }
         // The mean for channel 1 is already listed above, so this starts at the second channel.
         for ( int ch = 1; ch < numChannels; ch++ )
         {
            ImageNode.add( new DefaultMutableTreeNode( "Channel " + ( ch + 1 ) + " Mean: " + getFileChannelMeanValue( ch ) ) );
         }
      }
   
      // Add the extended headers in the format [T][W][Z].
      switch( getExtendedHeaderType() ) 
      {
         case DVI_EXTENDED_HEADER_UCSF_TYPE_1 :
         {
            DefaultMutableTreeNode  typeNode = new DefaultMutableTreeNode( "Extended Header Properties for Type: " + getExtendedHeaderTypeAsString() );
            typeNode.setAllowsChildren( true );
            ImageNode.add( typeNode );
            
            // Retrieve the header info for the specified frame.
            for ( int t = 0; t < numTimePoints; t++ )
            {
               for ( int c = 0; c < numChannels; c++ )
               {
                  for ( int z = 0; z < numZSections; z++ )
                  {
                     DefaultMutableTreeNode  zNode = new DefaultMutableTreeNode( "Z: " + ( z + 1 ) + " T: " + ( t + 1 ) + " C: " + ( c + 1 ) );
                     zNode.setAllowsChildren( true );
                     typeNode.add( zNode );
                     
                     zNode.add( new DefaultMutableTreeNode( "PhotoInterp: " + String.valueOf( getExtendedHeaderIntAttribute( z, t, c, 0 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "PhotoSensor Reading: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 0 ) ) ) );
                  }
               }
            }
            break;
         }
         case DVI_EXTENDED_HEADER_API_TYPE_1 :
         {
            DefaultMutableTreeNode  typeNode = new DefaultMutableTreeNode( "Extended Header Properties for Type: " + getExtendedHeaderTypeAsString() );
            typeNode.setAllowsChildren( true );
            ImageNode.add( typeNode );
            
            // Retrieve the header info for the specified frame.
            for ( int t = 0; t < numTimePoints; t++ )
            {
               for ( int c = 0; c < numChannels; c++ )
               {
                  for ( int z = 0; z < numZSections; z++ )
                  {
                     DefaultMutableTreeNode  zNode = new DefaultMutableTreeNode( "Z: " + ( z + 1 ) + " T: " + ( t + 1 ) + " C: " + ( c + 1 ) );
                     zNode.setAllowsChildren( true );
                     typeNode.add( zNode );
                     
                     zNode.add( new DefaultMutableTreeNode( "PhotoSensor Reading: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 0 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Time Stamp: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 1 ) ) ) );
                  }
               }
            }
            break;
         }
         case DVI_EXTENDED_HEADER_API_TYPE_2 :
         {
            DefaultMutableTreeNode  typeNode = new DefaultMutableTreeNode( "Extended Header Properties for Type: " + getExtendedHeaderTypeAsString() );
            typeNode.setAllowsChildren( true );
            ImageNode.add( typeNode );
            
            // Retrieve the header info for the specified frame.
            for ( int t = 0; t < numTimePoints; t++ )
            {
               for ( int c = 0; c < numChannels; c++ )
               {
                  for ( int z = 0; z < numZSections; z++ )
                  {
                     DefaultMutableTreeNode  zNode = new DefaultMutableTreeNode( "Z: " + ( z + 1 ) + " T: " + ( t + 1 ) + " C: " + ( c + 1 ) );
                     zNode.setAllowsChildren( true );
                     typeNode.add( zNode );
                     
                     zNode.add( new DefaultMutableTreeNode( "PhotoInterp: " + String.valueOf( getExtendedHeaderIntAttribute( z, t, c, 0 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "PhotoSensor Reading: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 0 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Time Stamp: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 1 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Stage X Coord: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 2 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Stage Y Coord: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 3 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Stage Z Coord: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 4 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Min Intensity: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 5 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Max Intensity: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 6 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Mean Intensity: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 7 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Exposure Time: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 8 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "ND Filter: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 9 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Ex Wavelength: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 10 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Em Wavelength: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 11 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Intensity Scaling: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 12 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Energy Conversion Factor: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 13 ) ) ) );
                     zNode.add( new DefaultMutableTreeNode( "Intensity Offset: " + String.valueOf( getExtendedHeaderFloatAttribute( z, t, c, 14 ) ) ) );
                  }
               }
            }
            break;
         }
         default:
         {
            break;
         }
      }  // End of switch block.
   }
   
   //##################
   // Getters/Setters
   //##################
   
   public void setStartPoint( int axis, int value )
   {
      m_StartPoint[axis] = value;
   }

   public int getStartPoint( int axis )
   {
      return m_StartPoint[axis];
   }

   public void setAxisAngle( int axis, float value )
   {
      m_AxisAngle[axis] = value;
   }

   public float getAxisAngle( int axis )
   {
      return m_AxisAngle[axis];
   }

   public void setColumnIndex( int index )
   {
      m_ColumnSeq = index;
   }

   public int getColumnIndex()
   {
      return m_ColumnSeq;
   }

   public void setRowIndex( int index )
   {
      m_RowSeq = index;
   }

   public int getRowIndex()
   {
      return m_RowSeq;
   }

   public void setSectionIndex( int index )
   {
      m_SectionSeq = index;
   }

   public int getSectionIndex()
   {
      return m_SectionSeq;
   }

   public int getSpaceGroupNum()
   {
      return m_SpaceGroupNum;
   }

   public void setSpaceGroupNum( int sgn )
   {
      m_SpaceGroupNum = sgn;
   }

   /**
    * Returns the channel display minimum value for the extended display attributes.
    * 
    * @return the channel image the display minimum value for the specified channel
    * index.
    */
   public float getExtendedChannelDisplayMin( int channel )
   {
      return m_ExtendedChannelDisplayMin[channel];
   }
   /**
    * Sets the channel display minimum value for the extended display attributes.
    */
   public void setExtendedChannelDisplayMin( int channel, float displayMin )
   {
      m_ExtendedChannelDisplayMin[channel] = displayMin;
   }
   
   /**
    * Gets the channel the display maximum value for the extended display attributes.
    * 
    * @param channel the channel display max value to get.
    * 
    * @return the channel the display maximum value for the specified channel
    * index.
    */
   public float getExtendedChannelDisplayMax( int channel )
   {
      return m_ExtendedChannelDisplayMax[channel];
   }
   /**
    * Sets the channel the display maximum value for the extended display attributes.
    */
   public void setExtendedChannelDisplayMax( int channel, float displayMax )
   {
      m_ExtendedChannelDisplayMax[channel] = displayMax;
   }
   public float getExtendedChannelDisplayGamma( int channel )
   {
      return m_ExtendedChannelDisplayGamma[channel];   
   }
   public void setExtendedChannelDisplayGamma( int channel, float gamma )
   {
      m_ExtendedChannelDisplayGamma[channel] = gamma;   
   }
   
   /**
    * Returns the extended file header size in bytes.
    * 
    * @return the size in bytes of the extended file header.
    */
   public int getExtendedHeaderSize()
   {
      return m_ExtendedHdrSize;
   }
   
   /**
    * Sets the extended file header size (in bytes).
    *  
    * @param extendedHeaderSize the size, in bytes, of the extended file header.
    */
   public void setExtendedHeaderSize( int extendedHeaderSize )
   {
      m_ExtendedHdrSize = extendedHeaderSize;
   }

   /**
    * Returns the display label for the specified channel.
    */
   public String getDisplayedChannelLabel( int index )
   {
      String  channelLabel = null;
      
      // Retrieve the string label for the specified channel.  If the label value
      // has no special meaning, just return the actual string.
      String   chLabel = getChannelLabel( index );
      if ( chLabel != null ) 
      {
         // The label must be numeric, or NumberFormatException escapes. A null label returns null.
         int channelIndex = Integer.parseInt( chLabel );
         switch( channelIndex ) 
         {
            case -71 :
            {
               channelLabel = "R";
               break;
            }
            case -72 :
            {
               channelLabel = "G";
               break;
            }
            case -73 :
            {
               channelLabel = "B";
               break;
            }
            case -70 :
            {
               channelLabel = "?";
               break;
            }
            case -11 :
            {
               channelLabel = "( * )";
               break;
            }
            case -10 :
            {
               channelLabel = "( / )";
               break;
            }
            case -13 :
            {
               channelLabel = "( - )";
               break;
            }
            case -12 :
            {
               channelLabel = "( + )";
               break;
            }
            case -50 :
            {
               channelLabel = "DIC";
               break;
            }
            case -20 :
            {
               channelLabel = "MSK";
               break;
            }
            case -60 :
            {
               channelLabel = "PH";
               break;
            }
            case -90 :
            {
               channelLabel = "dI";
               break;
            }
            case -91 :
            {
               channelLabel = "dI2";
               break;
            }
            case -82 :
            {
               channelLabel = "%E";
               break;
            }
            case -21 :
            {
               channelLabel = "BIN";
               break;
            }
            case -80 :
            {
               channelLabel = "FT";
               break;
            }
            case -81 :
            {
               channelLabel = "nFT";
               break;
            }
            case -92 :
            {
               channelLabel = "ROI";
               break;
            }
            default:
            {
               // Set to the current tag value.
               channelLabel = chLabel;
               break;
            }
         }
      }
      
      return channelLabel;
   }
   
   public short getFileID() 
   {
      return m_ID;
   }

   public void setFileID( short fileID ) 
   {
      m_ID = fileID;
   }

   public DVImageType getImageType() 
   {
      return m_ImageType;
   }
   
   public String getImageTypeAsString() 
   {
      String   type = null;
      switch ( m_ImageType )
      {
         case DVI_IMAGETYPE_NORMAL : { type = "Standard Image"; break; }
         case DVI_IMAGETYPE_TILT_SERIES : { type = "Tilt-Series"; break; }
         case DVI_IMAGETYPE_STEREO_TILT_SERIES : { type = "Stereo Tilt-Series"; break; }
         case DVI_IMAGETYPE_AVERAGED_IMAGES : { type = "Averaged Images"; break; }
         case DVI_IMAGETYPE_AVERAGED_STEREO_PAIRS : { type = "Averaged Stereo Pairs"; break; }
         case DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT : { type = "Standard Image with Extended Channel Support"; break; }
         default : { break; }
      }
      return type;
   }
   
   public void setImageType( DVImageType imageType ) 
   {
      m_ImageType = imageType;
   }

   public short getImageTypeN1() 
   {
      return m_ImageTypeN1;
   }

   public void setImageTypeN1( short imageTypeN1 ) 
   {
      m_ImageTypeN1 = imageTypeN1;
   }
   
   public String getImageTypeLabelStringN1()
   {
      String label = null;
      
      // The string object that is populated for the ImageTypeN1, 
      // which varies with the image type.
      switch ( m_ImageType ) 
      {
         case DVI_IMAGETYPE_TILT_SERIES : 
         case DVI_IMAGETYPE_STEREO_TILT_SERIES :  { label = "Tilt-Axis"; break; }
         case DVI_IMAGETYPE_AVERAGED_IMAGES : 
         case DVI_IMAGETYPE_AVERAGED_STEREO_PAIRS : { label = "Num Averaged Sections"; break; }
         default : { break; }
      }
      
      return label;
   }

   public short getImageTypeN2() 
   {
      return m_ImageTypeN2;
   }

   public void setImageTypeN2( short imageTypeN2 ) 
   {
      m_ImageTypeN2 = imageTypeN2;
   }
   
   public String getImageTypeLabelStringN2()
   {
      String label = null;
      
      // The string object that is populated for the ImageTypeN2, 
      // which varies with the image type.
      switch ( m_ImageType ) 
      {
         case DVI_IMAGETYPE_TILT_SERIES : { label = "N/A"; break; }
         case DVI_IMAGETYPE_STEREO_TILT_SERIES : { label = "N/A"; break; }
         case DVI_IMAGETYPE_AVERAGED_IMAGES : { label = "Detections Between Averaged Sections"; break; }
         case DVI_IMAGETYPE_AVERAGED_STEREO_PAIRS : { label = "Sections Between Averaged Sections"; break; }
         default : { break; }
      }
      
      return label;
   }
   
   public short getImageTypeV1() 
   {
      return m_ImageTypeV1;
   }

   public void setImageTypeV1( short imageTypeV1 ) 
   {
      m_ImageTypeV1 = imageTypeV1;
   }
   
   public String getImageTypeLabelStringV1()
   {
      String label = null;
      
      // The string object that is populated for the ImageTypeV1, 
      // which varies with the image type.
      switch ( m_ImageType ) 
      {
         case DVI_IMAGETYPE_TILT_SERIES : { label = "Tilt Angle, Degrees"; break; }
         case DVI_IMAGETYPE_STEREO_TILT_SERIES : { label = "Tilt Angle, Degrees"; break; }
         case DVI_IMAGETYPE_AVERAGED_IMAGES : { label = "N/A"; break; }
         case DVI_IMAGETYPE_AVERAGED_STEREO_PAIRS : { label = "Angular Separation of the Stereo Pair, Degrees"; break; }
         default : { break; }
      }
      
      return label;
   }

   public short getImageTypeV2() 
   {
      return m_ImageTypeV2;
   }

   public void setImageTypeV2( short imageTypeV2 ) 
   {
      m_ImageTypeV2 = imageTypeV2;
   }
   
   public String getImageTypeLabelStringV2()
   {
      String label = null;
      
      // The string object that is populated for the ImageTypeV2, 
      // which varies with the image type.
      switch ( m_ImageType ) 
      {
         case DVI_IMAGETYPE_TILT_SERIES : { label = "N/A"; break; }
         case DVI_IMAGETYPE_STEREO_TILT_SERIES : { label = "Angular Separation of the Stereo Pair, Degrees"; break; }
         case DVI_IMAGETYPE_AVERAGED_IMAGES : { label = "N/A"; break; }
         case DVI_IMAGETYPE_AVERAGED_STEREO_PAIRS : { label = "N/A"; break; }
         default : { break; }
      }
      
      return label;
   }

   public short getLensID() 
   {
      return m_LensID;
   }

   public void setLensID( short lensID ) 
   {
      m_LensID = lensID;
   }

   public void setTiltAngle( int axis, float value )
   {
      m_TiltAngle[axis] = value;
   }

   public float getTiltAngle( int axis )
   {
      return m_TiltAngle[axis];
   }

   public void setOrigin( int axis, float value )
   {
      m_Origin[axis] = value;
   }

   public float getOrigin( int axis ) 
   {
      return m_Origin[axis];
   }

   public int getNumSections() 
   {
      return m_NumSections;
   }

   public void setNumSections( int numSections ) 
   {
      m_NumSections = numSections;
   }
   
   /**
    * Getter for the 5d Image Sequence from the generic FrameSequenceOrdering
    * sequence.  Note, this is used for the purpose of the DeltaVision extended header
    * and should not be used as the primary sequence of the 5D image.
    * 
    * @return the integer sequence value in a DeltaVision image header.
    */
   public int getDVImageSequence()
   {
      // -1 means the ordering is null or not one of the three DeltaVision sequences.
      int   imageSequence = -1;
      FRAME_SEQUENCE_ORDERING   sequenceOrdering = getFrameSequenceOrdering();
      if ( sequenceOrdering != null ) 
      {
         switch ( sequenceOrdering )
         {
            case ZTC_ORDERING :
            {
               imageSequence = 0;
               break;
            }
            case CZT_ORDERING :
            {
               imageSequence = 1;
               break;
            }
            case ZCT_ORDERING :
            {
               imageSequence = 2;
               break;
            }
            default :
            {
               Debug.warn( this, "getDVImageSequence() - Invalid ordering of Frame Sequence. Found value:" + sequenceOrdering );
               break;
            }
         }
      }
      else
         Debug.warn( this, "getDVImageSequence() - Null frame sequence ordering object found" );
      
      return imageSequence;
   }
   
   /**
    * Setter for the 5d Image Sequence Standard Image Sequence public enum Types from
    * the integer values for the DeltaVision integer sequence type.  Note, this is used 
    * for the purpose of the DeltaVision extended header and should not be used as the 
    * primary sequence of the 5D image.
    * 
    * @param imageSequence the DeltaVision integer sequence value
    */
   public void setDVImageSequence( int imageSequence )
   {
      // Values other than 0, 1 and 2 leave the current ordering unchanged.
      switch ( imageSequence )
      {
         case 0 :
         {
            setFrameSequenceOrdering( FRAME_SEQUENCE_ORDERING.ZTC_ORDERING );
            break;
         }
         case 1 :
         {
            setFrameSequenceOrdering( FRAME_SEQUENCE_ORDERING.CZT_ORDERING );
            break;
         }
         case 2 :
         {
            setFrameSequenceOrdering( FRAME_SEQUENCE_ORDERING.ZCT_ORDERING );
            break;
         }
      }
   }
   
   /**
    * Getter for the 5d Image Sequence as a string displayed for the
    * DeltaVision Image Info Panel.
    * 
    * @return ImageSequence the Image Sequence string
    */
   public String getImageSequenceAsString()
   {
   
      String   imageSequence = null;
      
      // Populate the Image Sequence String
      switch ( getDVImageSequence() )
      {
         // W stands for the channel axis, so 0 lists ZTC ordering as ZTW.
         case 0   : { imageSequence = "ZTW"; break; }
         case 1   : { imageSequence = "WZT"; break; }
         case 2 : { imageSequence = "ZWT"; break; }
         default : { break; }
      }
      
      return imageSequence;
   }
   
   public void setNumChannels( int numChannels ) 
   {
      super.setNumChannels( numChannels );
      // Each dimension change recomputes the section count as channels * z * time.
      setNumSections( getNumChannels() * getNumZSections() * getNumTimePoints() );
   }

   public synchronized void setNumTimePoints( int numTimePoints )
   {
      super.setNumTimePoints( numTimePoints );
      setNumSections( getNumChannels() * getNumZSections() * getNumTimePoints() );
   }

   public synchronized void setNumZSections( int numZSections )
   {
      super.setNumZSections( numZSections );
      setNumSections( getNumChannels() * getNumZSections() * getNumTimePoints() );
   }

   public short getCode() 
   {
      return m_Code;
   }

   public void setCode( short code ) 
   {
      m_Code = code;
   }

   public short getReductionQuotient() 
   {
      return m_ReductionQuotient;
   }

   public void setReductionQuotient( short reductionQuotient ) 
   {
      m_ReductionQuotient = reductionQuotient;
   }
   
   public void setExtendedHeaderType( DVExtendedHeaderType extendedHeaderType )
   {
      m_ExtendedHeaderType = extendedHeaderType;
   }
   
   public DVExtendedHeaderType getExtendedHeaderType()
   {
      return m_ExtendedHeaderType;
   }
   
   public String getExtendedHeaderTypeAsString()
   {
      String   extendedHeaderTypeAsString = null;
      
      switch( m_ExtendedHeaderType )
      {
         case DVI_EXTENDED_HEADER_UCSF_TYPE_1 :
         {
            extendedHeaderTypeAsString = "UCSF TYPE 1";
            break;
         }
         case DVI_EXTENDED_HEADER_API_TYPE_1 :
         {
            extendedHeaderTypeAsString = "API TYPE 1";
            break;
         }
         case DVI_EXTENDED_HEADER_API_TYPE_2 :
         {
            extendedHeaderTypeAsString = "API TYPE 2";
            break;
         }
         default:
         {
            extendedHeaderTypeAsString = "Unknown (or none)";
            break;
         }
      }
      
      return extendedHeaderTypeAsString;
   }

   public short getSubResolutionDataSets() 
   {
      return m_SubResDataSets;
   }

   public void setSubResolutionDataSets( short subresolutionDataSets ) 
   {
      m_SubResDataSets = subresolutionDataSets;
   }
   
   public short getExtendedHdrIntsPerSection( )
   {
      return m_ExtHdrIntsPerSection;
   }

   public void setExtendedHdrIntsPerSection( short extendedIntsPerSection )
   {
      m_ExtHdrIntsPerSection = extendedIntsPerSection;
   }
   
   public short getExtendedHdrFloatsPerSection()
   {
      return m_ExtHdrFloatsPerSection;
   }
   
   public void setExtendedHdrFloatsPerSection( short extendedFloatsPerSection )
   {
      m_ExtHdrFloatsPerSection = extendedFloatsPerSection;
   }
   
   public void setExtendedHeaderIntAttribute( int z_level, int t_level, int channel, int attribute, int value )
   {
      m_ExtHeaderInts[z_level][t_level][channel][attribute] = value;
   }
   
   public int getExtendedHeaderIntAttribute( int z_level, int t_level, int channel, int attribute )
   {
      return m_ExtHeaderInts[z_level][t_level][channel][attribute];
   }
   
   public void allocateExtendedIntsArray( int Z, int T, int C, int sizeOfArray )
   {
      m_ExtHeaderInts = new int[Z][T][C][sizeOfArray];
   }
   
   public void setExtendedHeaderFloatAttribute( int z_level, int t_level, int channel, int attribute, float value )
   {
      m_ExtHeaderFloats[z_level][t_level][channel][attribute] = value;
   }
   
   public float getExtendedHeaderFloatAttribute( int z_level, int t_level, int channel, int attribute )
   {
      return m_ExtHeaderFloats[z_level][t_level][channel][attribute];
   }
   
   public void allocateExtendedFloatsArray( int Z, int T, int C, int sizeOfArray )
   {
      m_ExtHeaderFloats = new float[Z][T][C][sizeOfArray];
   }
   
   /**
    * Getter for the file format pixel type associated with the specified data type.
    * 
    * @param dataType the data type to get the DeltaVision file type for.
    * 
    * @return the file format pixel type as an integer, or -1 if not supported.
    */
   public int getDVPixelType( int dataType )
   {
      int   pixelTypeID = -1;
      
      // Unlisted data types give -1, which callers treat as no DeltaVision pixel type.
      switch ( dataType )
      {
         case DataProcessor.DATATYPE_UBYTE : { pixelTypeID = 0;  break; }
         case DataProcessor.DATATYPE_SSHORT : { pixelTypeID = 1;  break; }
         case DataProcessor.DATATYPE_USHORT : { pixelTypeID = 6;  break; }
         case DataProcessor.DATATYPE_FLOAT : { pixelTypeID = 2;  break; }
      }
      
      return pixelTypeID;
   }
   
   /**
    * Getter for the file format pixel type associated with the current data 
    * type of this image.
    * 
    * @return the file format pixel type as an integer.
    */
   public int getDVPixelType()
   {
      return getDVPixelType( getDestinationDataType() );
   }
   
   /**
    * Set the image data type based on the file pixel type.
    * @param pixelTypeID the file pixel type
    */
   public void setDVPixelType( int pixelTypeID )
   {
      int   dataType = DataProcessor.DATATYPE_UNKNOWN;
      
      switch( pixelTypeID )
      {
         case 0 : 
         {
            dataType = DataProcessor.DATATYPE_UBYTE;
            break;
         }
         case 1 :
         {
            dataType = DataProcessor.DATATYPE_SSHORT;
            break;
         }
         case 2 :
         {
            dataType = DataProcessor.DATATYPE_FLOAT;
            break;
         }
         case 6 : 
         {
            dataType = DataProcessor.DATATYPE_USHORT;
            break;
         }
      }
         
      // An unknown pixel type sets the data type to -1.
      setDestinationDataType( dataType );
   }

   /**
    * 
    * @see com.api.image.FiveDImage#getVersion()
    */
   public int getVersion()
   {
      return VERSION;
   }
   
   /**
    * Convenience retrieval method for the comments.
    * 
    * @param numComment index to the comment line to be retrieved.
    * 
    * @return The comment at the specified index.
    */
   public String getComment( int numComment )
   {
      return getImageCommentLine( numComment );
   }
   
   /**
    * Convenience retrieval method for the number of comments.
    * 
    * @return The number of comment lines.
    */
   public int getNumberComments()
   {
      return getNumImageCommentLines();
   }
   
   /**
    * Copy method for the DeltaVision image.  Copies the contents of the
    * specified image to this image.  Unlike the clone() method, which
    * calls the copy method, this ensures that the specific attributes
    * to the DeltaVision are there as well for the image.
    */
   public void copy( FiveDImage copy )
   {
      try
      {
         // Copy all common attributes for the FiveDImage.
         super.copy( copy );

         if ( copy instanceof DeltaVisionImage )
         {
            DeltaVisionImage  image = ( DeltaVisionImage )copy;
            
            // Copy the DeltaVision attributes.
            m_NumSections              = image.m_NumSections;
            m_ColumnSeq                = image.m_ColumnSeq;
            m_RowSeq                   = image.m_RowSeq;
            m_SectionSeq               = image.m_SectionSeq;
            m_SpaceGroupNum            = image.m_SpaceGroupNum;
            m_ExtendedHdrSize          = image.m_ExtendedHdrSize;
            m_ExtendedHeaderType       = image.m_ExtendedHeaderType;
            m_ID                       = image.m_ID;
            m_ImageType                = image.m_ImageType;
            m_ExtHdrIntsPerSection     = image.m_ExtHdrIntsPerSection;
            m_ExtHdrFloatsPerSection   = image.m_ExtHdrFloatsPerSection;
            m_SubResDataSets           = image.m_SubResDataSets;
            m_ReductionQuotient        = image.m_ReductionQuotient;
            m_LensID                   = image.m_LensID;
            m_ImageTypeN1              = image.m_ImageTypeN1;
            m_ImageTypeN2              = image.m_ImageTypeN2;
            m_ImageTypeV1              = image.m_ImageTypeV1;
            m_ImageTypeV2              = image.m_ImageTypeV2;
            m_Code                     = image.m_Code;
            
            // Create associated arrays.
            m_StartPoint                  = new int[3];
            m_AxisAngle                   = new float[3];
            m_TiltAngle                   = new float[3];
            m_Origin                      = new float[3];
            for ( int axis = 0; axis < 3; axis++ )
            {
               m_StartPoint[axis]  = image.m_StartPoint[axis];
               m_AxisAngle[axis]   = image.m_AxisAngle[axis];
               m_TiltAngle[axis]   = image.m_TiltAngle[axis];
               m_Origin[axis]      = image.m_Origin[axis];
            }
            
            m_ExtendedChannelDisplayMin   = new float[5];
            m_ExtendedChannelDisplayMax   = new float[5];
            m_ExtendedChannelDisplayGamma = new float[5];
            for ( int ch = 0; ch < 5; ch++ )
            {
               m_ExtendedChannelDisplayMin[ch] = image.m_ExtendedChannelDisplayMin[ch];
               m_ExtendedChannelDisplayMax[ch] = image.m_ExtendedChannelDisplayMax[ch];
               m_ExtendedChannelDisplayGamma[ch] = image.m_ExtendedChannelDisplayGamma[ch];
            }
            
            // Copy the extended header info for the sepcified extended header type.
            DVExtendedHeaderType extendedHeaderType = image.getExtendedHeaderType();
            
            // Allocate memory for each channel's extended header.
            int   numExtended       = image.getNumChannels();
            int   numTimePoints     = image.getNumTimePoints();
            int   numZSections      = image.getNumZSections();
            // Arrays are sized from the source's full dimensions, so copying by the same indices
            // stays in bounds.
            _allocateExtendedHeaderArrays( numZSections, 
                                           numTimePoints, 
                                           numExtended, 
                                           extendedHeaderType );
            
             
            if ( extendedHeaderType != DVExtendedHeaderType.DVI_EXTENDED_HEADER_UNKNOWN ) 
            {
               
               for ( int c = 0; c < numExtended; c++ )
               {
                  for ( int t = 0; t < numTimePoints; t++ )
                  {
                     for ( int z = 0; z < numZSections; z++ )
                     {
                        if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_2 )
                        {
                           // Copy the extended header info for the API extended types.
                           setExtendedHeaderIntAttribute( z, t, c, 0, image.getExtendedHeaderIntAttribute( z, t, c, 0 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 0, image.getExtendedHeaderFloatAttribute( z, t, c, 0 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 1, image.getExtendedHeaderFloatAttribute( z, t, c, 1 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 2, image.getExtendedHeaderFloatAttribute( z, t, c, 2 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 3, image.getExtendedHeaderFloatAttribute( z, t, c, 3 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 4, image.getExtendedHeaderFloatAttribute( z, t, c, 4 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 5, image.getExtendedHeaderFloatAttribute( z, t, c, 5 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 6, image.getExtendedHeaderFloatAttribute( z, t, c, 6 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 7, image.getExtendedHeaderFloatAttribute( z, t, c, 7 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 8, image.getExtendedHeaderFloatAttribute( z, t, c, 8 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 9, image.getExtendedHeaderFloatAttribute( z, t, c, 9 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 10, image.getExtendedHeaderFloatAttribute( z, t, c, 10 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 11, image.getExtendedHeaderFloatAttribute( z, t, c, 11 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 12, image.getExtendedHeaderFloatAttribute( z, t, c, 12 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 13, image.getExtendedHeaderFloatAttribute( z, t, c, 13 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 14, image.getExtendedHeaderFloatAttribute( z, t, c, 14 ) );
                        }
                        else if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_API_TYPE_1 )
                        {
                           // Copy the extended header info for the API extended types.
                           setExtendedHeaderFloatAttribute( z, t, c, 0, image.getExtendedHeaderFloatAttribute( z, t, c, 0 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 1, image.getExtendedHeaderFloatAttribute( z, t, c, 1 ) );
                        }
                        else if ( extendedHeaderType == DVExtendedHeaderType.DVI_EXTENDED_HEADER_UCSF_TYPE_1 )
                        {
                           // Copy the extended header info for the UCSF type.
                           setExtendedHeaderIntAttribute( z, t, c, 0, image.getExtendedHeaderIntAttribute( z, t, c, 0 ) );
                           setExtendedHeaderFloatAttribute( z, t, c, 0, image.getExtendedHeaderFloatAttribute( z, t, c, 0 ) );
                        }
                     }
                  }
               }
            }
         }
      }
      catch( Exception e )
      {
         Debug.warn( this, "copy() - Exception copying attributes.", e );
      }
   }
   
   /**
    * Performs a clone of the DeltaVision image.
    * 
    * @return a copy of the DeltaVision image.
    */
   public Object clone()
   {
      DeltaVisionImage  image = null;
      try
      {
         // The shallow clone shares array references until copy(this) replaces them with new
         // arrays.
         image = ( DeltaVisionImage )super.clone();
         image.copy( this );
      }
      catch( Exception e )
      {
         Debug.warn( this, "clone() - Exception performing clone.", e );
      }
      
      // Returns null if the clone fails.
      return image;
   }
}
