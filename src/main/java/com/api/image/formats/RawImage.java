package com.api.image.formats;

import com.api.framework.file.FileUtility;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.IFiveDImageDecoder;
import com.api.image.formats.codecs.RawDecoder;
import com.api.image.formats.codecs.SegmentedStream;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Used for creating a raw data image (.raw).
 */
public class RawImage extends FiveDImage implements IFiveDImageDecoder
{
    /**
     * Holds the file format metadata.
     */
    public static FileFormat s_FileFormat;

    /**
     * The version of this class.
     */
    public static final int VERSION = 1;

    /**
     * The name of the image.
     */
    public static final String IMAGE_NAME = "rawImage";

    /**
     * The short name of this file format.
     */
    public static final String FILE_FORMAT_NAME = "Raw Data";
    
    /**
     * Registers this class to be used to process files.
     * This method should only have to be called once at framework start up.
     */
    public static void registerFileFormat()
    {
        // This registration runs once at startup and shares one manager instance across the
        // framework.
        FileFormatManager fileFormatManager = 
            FileFormatManager.getSharedInstance();
        
        try
        {
            //handler class name, format name, suffix, suffixes
            s_FileFormat = 
                new FileFormat("com.api.image.formats.RawImage",
                               FILE_FORMAT_NAME,
                               ".raw",
                               new String[]{".raw"});
            
            // This marks the format as a data format; the flags below then declare it write-only,
            // so it is never offered for opening files.
            s_FileFormat.setDataFormat(true);
            
            //This file format is not a picture format -- it contains data that must be manipulated before viewed.
            s_FileFormat.setPictureFormat(false);
        
            // This file format cannot be read from.
            s_FileFormat.setReadable(false);
            
            //It is possible to write this file format.
            s_FileFormat.setWriteable(true);
            
            // it is possible to write unsigned 8-bit data to it.
            s_FileFormat.setUnsigned8BitDataSupported(true);

            // it is possible to write signed 8-bit data to it.
            s_FileFormat.setSigned8BitDataSupported(true);

            // it is possible to write unsigned 16-bit data to it.
            s_FileFormat.setUnsigned16BitDataSupported(true);

            // it is possible to write signed 16-bit data to it.
            s_FileFormat.setSigned16BitDataSupported(true);

            // it is possible to write 32-bit float data to it.
            s_FileFormat.setFloatDataSupported(true);
            
            // If registration fails, s_FileFormat may already be assigned without being
            // registered, and getFileFormat then returns that unregistered object.
            fileFormatManager.registerFileFormat(s_FileFormat);
        }
        catch(Exception e)
        {
            // Registration failures are logged, not rethrown, so startup continues without this
            // format.
            Debug.warn("Exception registering RawImage file format.");
        }
        catch(Error e)
        {
            // Errors such as class loading failures are caught too, so a problem with this format
            // does not stop the framework.
            Debug.warn("Error registering RawImage file format.");
        }
    }    

    /**
     * Allows access to the file format metadata.  This method should only be
     * called after this file format has been registered.
     * @return the file format metadata
     */
    @Override
    public FileFormat getFileFormat()
    {
        // This returns null until registerFileFormat has assigned the shared metadata.
        return s_FileFormat;
    }

    
    
    public RawImage() throws FailedToAllocateMemoryException
    {
        super();
    }


    //*********************************//
    //**     Decoder Support         **//
    //*********************************//

    
    /**
     * Sets up the decoder.
     * @param type the decoder type to use
     * @param arg the object that the decoder should read from.
     * @throws UnsupportedDecoderTypeException if the decoder type or argument is not supported
     */
    @Override
    public void initializeDecoder(IDecoder.DECODER_TYPE type,
                                  Object arg)
                throws UnsupportedDecoderTypeException
    {
        switch(type)
        {
            case MEMORY_DECODER:
                // Each decoder type accepts only its matching argument class. A null arg fails
                // instanceof and is rejected with the same exception as a wrong class.
                if (arg instanceof byte[])
                {
                    m_Decoder = 
                        new RawDecoder(this,
                                       (byte[])arg);
                }
                else
                {
                    throw new UnsupportedDecoderTypeException(
                                "initializeDecoder() - Unknown argument" + 
                                " class sent to MEMORY_DECODER");
                }
                
                break;
                
            case STREAM_DECODER:
                if (arg instanceof InputStream)
                {
                    m_Decoder = 
                        new RawDecoder(this,
                                           (InputStream)arg);
                }
                else
                {
                    throw new UnsupportedDecoderTypeException(
                                "initializeDecoder() - Unknown argument" + 
                                " class sent to STREAM_DECODER");
                }
                
                break;
                
            case SEGMENTED_STREAM_DECODER:
                if (arg instanceof SegmentedStream)
                {
                    m_Decoder = 
                        new RawDecoder(this,
                                       (SegmentedStream)arg);
                }                
                else
                {
                    throw new UnsupportedDecoderTypeException(
                                "initializeDecoder() - Unknown argument" + 
                                " class sent to SEGMENTED_STREAM_DECODER");
                }
                
                break;
                
            default:
                // A null type reaches this default branch and gets its own message. An unhandled
                // non-null constant, such as URI_DECODER, gets the unsupported-type message.
                if (type != null)
                {
                    throw new UnsupportedDecoderTypeException(
                        "initializeDecoder() - Unsupported decoder type:" + type);
                }
                
                throw new UnsupportedDecoderTypeException(
                            "initializeDecoder() - decoder type cannot be null");
        }
    }


    /**
     * Method to determine which decoder types this class supports.
     * @param decoderType the decoder type to check
     * @return true if the decoder type is supported, false otherwise
     */
    @Override
    public boolean isDecoderSupported(IDecoder.DECODER_TYPE decoderType)
    {
        //Every decoder type except URI_DECODER is supported.
        boolean isSupported = true;
        
        // A null decoderType throws NullPointerException here, because switching on an enum
        // dereferences it. Any constant not listed leaves the default result of true.
        switch(decoderType)
        {
            case MEMORY_DECODER:
            case STREAM_DECODER:
            case SEGMENTED_STREAM_DECODER:
                isSupported = true;
                break;
            
            case URI_DECODER:
                isSupported = false;
                break;
        }
        
        return isSupported;
    }
    
    
    /**
     * Method used to retrieve the version of this decoder.  
     * @return the version
     */
    @Override
    public int getVersion()
    {
        return VERSION;
    }
    
    
    //*********************************//
    //**     Copy Constructors       **//
    //*********************************//


	/**
	 * Copies selected data from one FiveDImage into a new FiveDImage. 
	 * @param sourceProcessor the source to copy objects from
	 * @param roiBox the roi to copy
	 * @return the new image, or null if there was no source image
	 */
	public static RawImage copy5DImage(FiveDImageDataProcessor sourceProcessor,
			                           RoiBox roiBox) 
		  throws FailedToAllocateMemoryException
    {                                       
        RawImage destinationImage = new RawImage();
        
		//retrieve image
		FiveDImage sourceImage = null;
		
		// A processor that is itself a FiveDImage is used directly; any other processor supplies
		// its destination image, which may be null.
		if(sourceProcessor instanceof FiveDImage) 
		{
			sourceImage = (FiveDImage)sourceProcessor;
		}
		else
		{
			sourceImage = sourceProcessor.getDestinationImage();
		}
		                             
        if (sourceImage != null)
        {
            // Attributes are cloned only for the ROI, so the new image matches the selected region
            // rather than the full source.
            FiveDImage.cloneCommonAttributes(sourceImage,
                                             roiBox,
                                             destinationImage);
        }
        else
        {
            // Returning null, not an empty image, tells the caller that no source image was
            // available.
            destinationImage = null;
            
            Debug.warn("RawImage::copy5DImage() - Failed to copy" +
                       " null source image.");
        }
        
        return destinationImage;                                              
    }                                       



    //*********************************//
    //**     Required Methods        **//
    //*********************************//




    /**
     * Raw data files cannot be validated, so no file is recognized as a
     * RawImage file.
     * @param fullFilename the full file name or the URL of the file to check.
     * @return always false
     */
    @Override
    public boolean isValidImage(String fullFilename)
    {
    	// Since raw files carry no signature, they are never detected by content; isValidImage
    	// always returns false, so no file is recognized as this type.
    	boolean isValid;
    	
        isValid = false;
        
        return isValid;
    }


    /**
     * Gets the particular information about a file.  Raw data files add no
     * information.
     * @param topNode the parent of all file specific nodes
     */
    @Override
    public void retrieveImageInfo(DefaultMutableTreeNode topNode)
    {
    }


    /**
     * Saves a FiveDImage to disk as raw data.
     * @param sourceProcessor the processor to retrieve information from during the save; this was the object that called save5DImage()
     * @param roiBox the region to copy between the images
     * @param defaultFilename the filename to save the source image to
     * @param genericFileAttributes the generic file attributes to be saved into the file
     * @exception ErrorProcessingFileException thrown if the pixels cannot be written due to a processing error
     * @exception IOException if an I/O error occurs
     * @exception FailedToAllocateMemoryException if the memory for working with the file cannot be allocated
     * @exception FileNotFoundException if the file to save to cannot be opened for writing
     * @exception UnsupportedFileFormatException if the file cannot be saved because the pixel type cannot be saved to disk or the number of channels is wrong
     * @exception UnableToCreateFileException if the file cannot be created for writing.
     */
    @Override
    public void save5DImage(FiveDImageDataProcessor sourceProcessor,
                            RoiBox roiBox,
                            String defaultFilename,
                            IGenericFileAttributes genericFileAttributes)
        throws ErrorProcessingFileException,
               FailedToAllocateMemoryException,
               FileNotFoundException,
               IOException,
               UnsupportedFileFormatException,
               UnableToCreateFileException
    {
        BufferedOutputStream bufferedOutputStream;
        
        int pixelSize;
        int i,
            j,
            channel2D,
            time,
            zIndex,
            zSection;
        double itemsProcessed,
               totalItemsToProcess,
               percent;
        PixelEncoder pixelEncoder;
        
        itemsProcessed = 0;
        bufferedOutputStream = null;
        
        pixelSize = 0;
        
        // The total counts one frame per enabled channel, time point and Z section, which matches
        // the three nested loops below, so progress is measured in frames.
        totalItemsToProcess = 
            roiBox.getNumEnabledChannels() *
            roiBox.getNumTimePoints() * 
            roiBox.getNumZSections();
        
        // An ROI with no enabled channels, time points or Z sections would make the divisor zero;
        // using 1 keeps percent finite while the loops below write nothing.
        if (totalItemsToProcess == 0)
        {
            totalItemsToProcess = 1;
        }
        
        // Each frame adds this share of 100 percent; for example, 4 frames give 25 per frame and 3
        // give 33.33, so the last update can land just under 100 after the int cast.
        percent = 100 / totalItemsToProcess;
        
        // The file name is recorded before the output file is opened, so it stays set even when
        // creation fails.
        setFullFilename(defaultFilename);
        
        try
        {
            try
            {
                bufferedOutputStream = FileUtility.createBufferedOutputFile(defaultFilename);
            }
            catch(Exception e)
            {
                // Any failure to open the output, including a FileNotFoundException, is reported
                // as UnableToCreateFileException.
                throw(new UnableToCreateFileException(e));
            }
            
            pixelEncoder = 
                createPixelEncoder(sourceProcessor,
                                   roiBox,
                                   bufferedOutputStream);
            
            // Progress is reported as a determinate percentage rather than a busy indicator,
            // starting from zero.
            setProgressBusy(false);
            setProgressPercentDone(0);
    
            // The loop order fixes the layout of the raw file: each channel holds all its time
            // points, and each time point holds all its Z sections. A reader has to follow the
            // same order, because the file stores no dimensions.
            for(i = 0; i < roiBox.getNumEnabledChannels(); i++)
            {
                channel2D = roiBox.getEnabledImageChannelIndex(i);
    
    
                for(j = 0; j < roiBox.getNumTimePoints(); j++)
                {
                    time = roiBox.getTimePointFromIndex(j);
    
                    for(zIndex = 0; zIndex < roiBox.getNumZSections(); 
                        zIndex++)
                    {
                        zSection = roiBox.getZSectionFromIndex(zIndex);
    
                        // The trailing 0 is passed the same way for every frame; only channel, Z
                        // section and time change between calls.
                        pixelEncoder.writeFrameToDestinationFile(channel2D,
                                                                 zSection,
                                                                 time,
                                                                 PixelEncoder.NO_ENCODING,
                                                                 genericFileAttributes);
                        // The percentage is recomputed from the running count, not accumulated, so
                        // rounding errors do not build up across frames.
                        itemsProcessed = itemsProcessed + 1;
    
                        setProgressPercentDone(
                            (int)(itemsProcessed * percent));
                    }
                }
            }
        }
        finally
        {
            // The stream stays null if it could not be created, and then there is nothing to
            // close. Flush and close run even when encoding throws, so the frames already written
            // reach the disk before the exception propagates.
            if (bufferedOutputStream != null)
            {
                // If flush throws, close is skipped, and the IOException replaces any exception
                // that was already propagating from the try block.
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            }
        }
    }    
}
