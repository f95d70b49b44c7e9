package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.analysis.MinMaxMean;
import com.api.image.processing.readers.FiveDImagePooledDataBlockReader;
import com.api.image.processing.readers.IDataReader;

/**
 * Processor that narrows the destination image to an inclusive rectangle of the source; crop
 * points are always stored relative to the full source image, never to an earlier crop.
 */
public class CroppingProcessor extends FiveDImageDataProcessor
{
    /**
     * 16 MiB, i.e. 1024 * 1024 * 16 = 16,777,216; returned as the caching frame size so the
     * reader's frame size is fixed here rather than chosen elsewhere.
     */
    public static final int AUTO_SELECT_METHOD_FRAMESIZE = 1024 * 1024 * 16;

    private static final String PROCESSOR_NAME = "CroppingProcessor";

    private CroppingProcessingAttributes m_CroppingProcessingAttributes;
    private MinMaxMean m_MinMaxMean;
    private boolean m_IsCropped;

    public CroppingProcessor()
    {
        super(PROCESSOR_NAME);
        _init(DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK, null);
    }
    
    public CroppingProcessor(int readerType)
    {
        super(PROCESSOR_NAME);
        _init(readerType, null);
    }
    
    public CroppingProcessor(int readerType, IDataReader readerObject)
    {
        super(PROCESSOR_NAME);
        _init(readerType, readerObject);
    }
    
    /**
     * Attributes are created and cleared before the reader is set, because the reader is built
     * with a reference to this processor and may read the attributes.
     */
    private void _init(int readerType, IDataReader readerObject)
    {
        m_CroppingProcessingAttributes = new CroppingProcessingAttributes();
        m_CroppingProcessingAttributes.clear();
        
        // Create a new data reader object if not provided.
        setDataReader(readerType, readerObject);
        
        // When in paged read mode only change the data reading method. The caching
        // frame size will be set by the getAutoFileCachingFrameSize method.
        if (getDataReaderObject() instanceof FiveDImagePooledDataBlockReader)
            ((FiveDImagePooledDataBlockReader)getDataReaderObject()).setDataReadingMethod(FiveDImagePooledDataBlockReader.READ_FROM_TEMP_FILE);
    }
    
    @Override
    public int getAutoFileCachingFrameSize()
    {
        return AUTO_SELECT_METHOD_FRAMESIZE;
    }

    /**
     * Crops to the inclusive rectangle (x1,y1)-(x2,y2); any coordinate of -1 means release the
     * crop. Returns true only when a new crop was applied without an exception.
     */
    public synchronized boolean crop(int x1, int y1, int x2, int y2)
    {
        boolean didCrop = false;
        
        if (((x1 == -1) || (y1 == -1)) ||
            ((x2 == -1) || (y2 == -1)))
        {
            // A stored X1 of -1 means no crop is configured, so the state is reset quietly with no
            // events.
            if (m_CroppingProcessingAttributes.getCropX1() == -1)
            {
                // Redundant request to release cropping of image. Since we currently are
                // not configured to crop the image then there is nothing to do.
                setDataTransformed(false);
                m_CroppingProcessingAttributes.clear();
                m_MinMaxMean = null;
            }
            else
            {
                // clearCrop fires its own start/end and spatial events.
                clearCrop();
            }
        }
        else
        {
            // Compared against the stored points before any offset is added, so the same numbers
            // passed while cropped are treated as redundant, not as a further nested crop.
            if ((m_CroppingProcessingAttributes.getCropX1() == x1) && (m_CroppingProcessingAttributes.getCropY1() == y1) && 
                (m_CroppingProcessingAttributes.getCropX2() == x2) && (m_CroppingProcessingAttributes.getCropY2() == y2))
            {
                // The requested cropping points are the same as the current cropping points so just
                // ignore the request.
                Debug.info(this, "crop() - Redundant request made to crop image to existing size.");
            }
            else
            {
                generateDataProcessingEvent(DataProcessingEvent.BEGIN_STATE_CHANGE_EVENT);
                
                try
                {
                    if (m_CroppingProcessingAttributes.isConfiguredForProcessing() == true)
                    {
                        // Since we were cropping the image prior to this request what appears is that the
                        // new crop points specified are relative to the current crop points. So adjust the
                        // new crop points to be relative to the true image dimensions to simplify the crop
                        // reader.
                        int cropX1 = m_CroppingProcessingAttributes.getCropX1();
                        int cropY1 = m_CroppingProcessingAttributes.getCropY1();

                        // Example: current crop starts at (100,50); a request for (10,20)-(30,40)
                        // becomes (110,70)-(130,90) in full image coordinates.
                        x1 = x1 + cropX1;
                        x2 = x2 + cropX1;
                        y1 = y1 + cropY1;
                        y2 = y2 + cropY1;
                    }
                    
                    m_CroppingProcessingAttributes.setCroppingPoints(x1, y1, x2, y2);

                    // The attributes decide whether the new points form a usable crop; if not, the
                    // data is marked untransformed even though the points were stored.
                    if (m_CroppingProcessingAttributes.isConfiguredForProcessing() == true)
                    {
                        setDataTransformed(true);
                        m_IsCropped = true;
                    }
                    else
                    {
                        setDataTransformed(false);
                        m_IsCropped = false;
                    }
                    
                    // Update the size of the destination image to reflect the dimensions
                    // of the cropped data.
                    _updateDestImageSize(getDestinationImage());
                    
                    // We need to recompute the min/max values for the new image size.
                    _calculateNewMinMaxMeanValues();
                    
                    generateDataProcessingEvent(DataProcessingEvent.END_STATE_CHANGE_EVENT);
                    
                    didCrop = true;
                }
                catch (Exception ioex)
                {
                    // END_STATE_CHANGE is still fired so listeners that saw BEGIN are never left
                    // waiting; the crop is then released to get back to a known state.
                    Debug.warn(this, "crop() - Exception during crop state change.", ioex);
                    generateDataProcessingEvent(DataProcessingEvent.END_STATE_CHANGE_EVENT);
                    
                    clearCrop();
                }
                
                // The spatial event is fired only after END_STATE_CHANGE and only on success.
                if (didCrop == true)
                {
                    generateDataProcessingEvent(DataProcessingEvent.SPATIAL_CHANGE_EVENT);
                }
            }
        }
        
        return (didCrop);
    }
    
    /**
     * Recomputes per-channel min, max and mean for the cropped data by reading through this
     * processor; on failure the destination keeps its previous values and m_MinMaxMean stays null.
     */
    private void _calculateNewMinMaxMeanValues()
    {
        FiveDImage sourceImage = getSourceImage(0);
        int channels = sourceImage.getNumChannels();
        int loci = sourceImage.getNumZSections();
        int frames = sourceImage.getNumTimePoints();

        // Create a new MinMaxMean object with the dimensions of this image.
        m_MinMaxMean = new MinMaxMean(channels, loci, frames);
        
        try
        {
            // Now compute the minimum, maximum, and mean values for the
            // timeseries data.
            m_MinMaxMean.computeMinMaxMeanValues(this);
        }
        catch (Exception ioex)
        {
            // Unable to get MinMaxMean values of the image so leave out of the
            // stored FiveDImage.
            m_MinMaxMean = null;
            
            Debug.warn(this, "_calculateNewMinMaxMeanValues() - Exception in calculating MinMaxMean of cropped image", ioex);
        }
        
        if (m_MinMaxMean != null)
        {
            FiveDImage image = getDestinationImage();
            
            for (int chanIndex=0; chanIndex<image.getNumChannels(); chanIndex++)
            {
                image.setFileChannelMinValue(chanIndex, m_MinMaxMean.getChannelMin(chanIndex));
                image.setFileChannelMaxValue(chanIndex, m_MinMaxMean.getChannelMax(chanIndex));
                image.setFileChannelMeanValue(chanIndex, m_MinMaxMean.getChannelMean(chanIndex));
                image.triggerFileChannelAttributeChange(chanIndex);
            }
        }
    }
    
    /**
     * Releases any crop and restores the destination's per-channel min/max/mean from the source.
     * PROCESSING_END is always fired after START, even on exception.
     */
    public synchronized void clearCrop()
    {
        boolean cleared = false;
        
        generateDataProcessingEvent(DataProcessingEvent.PROCESSING_START_EVENT);
        
        try
        {
            setDataTransformed(false);
            
            m_CroppingProcessingAttributes.clear();
            m_IsCropped = false;
            
            // Values only need reverting when cropped statistics were applied; otherwise the
            // destination still holds the source values.
            if (m_MinMaxMean != null)
            {
                // Release the current MinMaxMean object as it's values are associated with
                // a cropped image.
                m_MinMaxMean = null;
                
                // Revert the destination image min/max values to the original values found
                // from our source image.
                FiveDImage src = getDataProcessorSourceImage();
                FiveDImage dst = getDestinationImage();
                
                for (int chanIndex=0; chanIndex<dst.getNumChannels(); chanIndex++)
                {
                    dst.setFileChannelMinValue(chanIndex, src.getFileChannelMinValue(chanIndex));
                    dst.setFileChannelMaxValue(chanIndex, src.getFileChannelMaxValue(chanIndex));
                    dst.setFileChannelMeanValue(chanIndex, src.getFileChannelMeanValue(chanIndex));
                    dst.triggerFileChannelAttributeChange(chanIndex);
                }
            }
            
            cleared = true;
        }
        catch (Exception ioex)
        {
            Debug.warn(this, "clearCrop() - Exception during crop state change.", ioex);
        }
        
        generateDataProcessingEvent(DataProcessingEvent.PROCESSING_END_EVENT);
        
        if (cleared == true)
        {
            // Only fire a spatial event if the crop was released without error.
            generateDataProcessingEvent(DataProcessingEvent.SPATIAL_CHANGE_EVENT);
        }
    }
    
    public int getCropX1()
    {
        return (m_CroppingProcessingAttributes.getCropX1());
    }
    
    public int getCropX2()
    {
        return (m_CroppingProcessingAttributes.getCropX2());
    }

    public int getCropY1()
    {
        return (m_CroppingProcessingAttributes.getCropY1());
    }

    public int getCropY2()
    {
        return (m_CroppingProcessingAttributes.getCropY2());
    }
    
    public boolean isCropped()
    {
        return (m_IsCropped);
    }

    /**
     * Resets the crop state for new source data; any earlier crop and its statistics are dropped.
     */
    @Override
    public boolean initializeFromSource(FiveDImage srcImage, FiveDImage dstImage)
    {
        boolean success = true;
        
        // Since we do not have any data we have to reset our state.
        m_CroppingProcessingAttributes.clear();
        setDataTransformed(false);
        
        // We also have to reset the destination image attribute that
        // describe the image dimensions to allow for re-computation.
        int width = dstImage.getImageWidth();
        int height = dstImage.getImageHeight();
        
        // Writing back the current size lets the image recompute attributes derived from its
        // dimensions.
        dstImage.setImageWidth(width);
        dstImage.setImageHeight(height);
        
        // Update the last-modification time.
        dstImage.updateLastModified();
        
        // Make sure we keep the same data type as the source image.
        setDestinationDataType(srcImage.getDestinationDataType());
        
        m_MinMaxMean = null;
        
        return (success);
    }
    
    /**
     * Unlike initializeFromSource, this keeps the current crop and reapplies its size and any
     * cached statistics to the new destination image.
     */
    @Override
    public boolean reinitializeFromSource(FiveDImage srcImage, FiveDImage dstImage)
    {
        boolean success = true;
        
        _updateDestImageSize(dstImage);
        
        if (m_MinMaxMean != null)
        {
            // Apply the min/max/mean values computed for the cropped image
            // to the destination image.
            
            for (int chanIndex=0; chanIndex<dstImage.getNumChannels(); chanIndex++)
            {
                dstImage.setFileChannelMinValue(chanIndex, m_MinMaxMean.getChannelMin(chanIndex));
                dstImage.setFileChannelMaxValue(chanIndex, m_MinMaxMean.getChannelMax(chanIndex));
                dstImage.setFileChannelMeanValue(chanIndex, m_MinMaxMean.getChannelMean(chanIndex));
            }
        }
        
        // Update the last-modification time.
        dstImage.updateLastModified();
        
        // Make sure we keep the same data type as the source image.
        setDestinationDataType(srcImage.getDestinationDataType());
        
        return (success);
    }
    
    /**
     * Crop bounds are inclusive: X1=10, X2=29 gives a width of 20.
     */
    private void _updateDestImageSize(FiveDImage dstImage)
    {
        int width, height;
        
        // Update the size of the destination image to reflect the dimensions
        // of the cropped data, if we are configured for cropping.
        if (m_CroppingProcessingAttributes.isConfiguredForProcessing() == true)
        {
            width = (m_CroppingProcessingAttributes.getCropX2() - m_CroppingProcessingAttributes.getCropX1()) + 1;
            height = (m_CroppingProcessingAttributes.getCropY2() - m_CroppingProcessingAttributes.getCropY1()) + 1;
        }
        else
        {
            width = dstImage.getImageWidth();
            height = dstImage.getImageHeight();
        }
        
        dstImage.setImageWidth(width);
        dstImage.setImageHeight(height);
    }
    
    @Override
    public void setDataReader(int readerType, IDataReader readerObject)
    {
        // Only reader type 0 gets a default cropping reader; other types with a null object pass
        // null to the base class.
        if (readerObject == null)
        {
            // Create a new data reader object if not provided.
            switch (readerType)
            {
                case DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK:
                    readerObject = new PDBCroppingReader(this);
                    break;
            }
        }
        
        // Pass the reader to the base class to set.
        super.setDataReader(readerType, readerObject);
    }
    
    @Override
    public String getProcessorName()
    {
        // The hash prefix makes the name differ between instances of this processor.
        return (Integer.toHexString(this.hashCode()) + PROCESSOR_NAME);
    }
    
    @Override
    public DataProcessingAttributes getProcessingAttributes()
    {
        return (m_CroppingProcessingAttributes);
    }
    
    /**
     * Replaces the crop from saved attributes. A null argument leaves the attributes null, so
     * later calls that read them will throw; attributes of another type change nothing but still
     * fire the events.
     */
    @Override
    public boolean reinitializeFromAttributes(DataProcessingAttributes processingAttributes)
    {
        boolean success = false;
        
        // Fire an event to signal that we are changing state at this time.
        generateDataProcessingEvent(DataProcessingEvent.BEGIN_STATE_CHANGE_EVENT);
        
        if (processingAttributes != null)
        {
            if (processingAttributes instanceof CroppingProcessingAttributes)
            {
                // A clone is kept so later changes by the caller do not alter this processor's
                // crop.
                m_CroppingProcessingAttributes = (CroppingProcessingAttributes)((CroppingProcessingAttributes)processingAttributes).clone();

                setDataTransformed(m_CroppingProcessingAttributes.isConfiguredForProcessing());
                m_IsCropped = m_CroppingProcessingAttributes.isConfiguredForProcessing();

                // Update the size of the destination image to reflect the dimensions
                // of the cropped data.
                _updateDestImageSize(getDestinationImage());

                // We need to recompute the min/max values for the new image size.
                _calculateNewMinMaxMeanValues();
                
                success = true;
            }
        }
        else
        {
            m_CroppingProcessingAttributes = null;
            setDataTransformed(false);
        }
        
        // Fire an event to signal that our state change has ended.
        generateDataProcessingEvent(DataProcessingEvent.END_STATE_CHANGE_EVENT);

        // Always propagate the event in case the resolution has changed when re-initializing from
        // configuration attributes.
        generateDataProcessingEvent(DataProcessingEvent.SPATIAL_CHANGE_EVENT);

        return (success);
    }
}
