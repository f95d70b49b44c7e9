package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.ImageEvent;
import com.api.image.processing.PixelScaling;
import com.api.image.processing.readers.IDataReader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Data processor which scales the pixel values of the source data for each
 * channel. Lookup tables produced by calculateLUT are applied to the source
 * data instead of using pixel by pixel call backs.
 */
public class ImagePixelScalingProcessor extends FiveDImageDataProcessor
{
	/**
	 * Frame size in bytes (1MB) recommended for automatic file caching with
	 * this data processor.
	 */
	public final static int AUTO_SELECT_METHOD_FRAMESIZE = 0x00100000;
	
    /**
     * Image processor type name for this data processor class.
     */
    private static final String PROCESSOR_NAME = "ImagePixelScaler";

    /**
     * ActionEvent identifier for an event indicating that the scaling minimum
     * value has been changed (set).
     */
    public static final int EVENT_MIN_CHANGED = 0;

    /**
     * ActionEvent identifier for an event indicating that the scaling maximum
     * value has been changed (set).
     */
    public static final int EVENT_MAX_CHANGED = 1;

    /**
     * ActionEvent identifier for an event indicating that the scaling gamma
     * value has been changed (set).
     */
    public static final int EVENT_GAMMA_CHANGED = 2;

    /**
     * ActionEvent identifier for an event indicating that the scaling min max
     * gamma values has been changed (set).
     */
    public static final int EVENT_MIN_MAX_GAMMA_CHANGED = 3;

    /**
     * Command (String) for a min changed (set) action event.
     */
    public static final String EVENT_MIN_CHANGED_STR = "DisplayMinChanged";

    /**
     * Command (String) for a max changed (set) action event.
     */
    public static final String EVENT_MAX_CHANGED_STR = "DisplayMaxChanged";

    /**
     * Command (String) for a gamma changed (set) action event.
     */
    public static final String EVENT_GAMMA_CHANGED_STR = "DisplayGammaChanged";

    /**
     * Command (String) for a min/max/gamma changed (set) action event.
     */
    public static final String EVENT_MIN_MAX_GAMMA_CHANGED_STR =
        "DisplayMinMaxGammaChanged";

    /**
     * Array specifying the event strings for the set state (min, max, gamma)
     * change events.
     */
    private static final String[] EVENT_CMDS = new String[] {
        EVENT_MIN_CHANGED_STR, EVENT_MAX_CHANGED_STR, EVENT_GAMMA_CHANGED_STR,
        EVENT_MIN_MAX_GAMMA_CHANGED_STR};

    /**
     * The pixel scaling processor being used by this processor class to
     * perform atomic pixel value scaling on the pixel data.
     */
    private PixelScaling[] m_PixelScaling;

    /**
     * Array of scaling processing attributes to specify the scaling min, max,
     * and gamma values for each channel.
     */
    private ScalingProcessingAttributes[] m_ScalingAttributes;

    /**
     * Vector of listeners (Action Listeners) which want to be notified whenever
     * the processor changes states.
     */
    private Vector<ActionListener> m_Listeners;

    /**
     * Custom image auto scaler which can be set to override the default collection
     * of methods for setting the image display max, min, and gamma.
     */
    private ICustomImageAutoScaler m_CustomScaler;

    /**
     * The FiveDImage that serves as the source for the scaling attributes of
     * this processor (or null if none is set).
     */
    private FiveDImage m_5DImage;

    /**
     * Boolean indicator to indicate whether auto scaling is enabled. This
     * means the scaler min and max will be set to the min/max value for the
     * channel and the gamma for auto scaling is set to 1.0.
     */
    private boolean m_IsAutoScaling;

    /**
     * Constructor called to create an instance of this new class.
     */
    public ImagePixelScalingProcessor()
    {
        super(PROCESSOR_NAME);
        this._init(DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK, null);
    }

    /**
     * Constructor called to create an instance of this new class.
     * @param readerType data reader that this processor should be using to
     * get the data.
     */
    public ImagePixelScalingProcessor(int readerType)
    {
        super(PROCESSOR_NAME);
        this._init(readerType, null);
    }

    /**
     * Constructor called to create an instance of this new class.
     * @param readerType data reader that this processor should be using to
     * get the data.
     * @param reader the data reader to use when reading data for this
     * processor.
     */
    public ImagePixelScalingProcessor(int readerType, IDataReader reader)
    {
        super(PROCESSOR_NAME);
        this._init(readerType, reader);
    }
    
    /**
     * This method is called to initialize this data processor.
     * @param readerType data reader type that this processor should be using
     * to get the data.
     * @param reader the data reader to use when reading data for this
     * processor (or null to use the default one for the reader type).
     */
    private void _init(int readerType, IDataReader reader)
    {
        m_Listeners = new Vector<ActionListener>();
        // There are fixed 15-entry arrays per channel. Every per-channel method indexes them
        // directly, so a channel outside 0..14 throws ArrayIndexOutOfBoundsException.
        m_PixelScaling = new PixelScaling[15];
        m_ScalingAttributes =
            new ScalingProcessingAttributes[15];
        m_IsAutoScaling = true;
        for (int i = 0; i < 15; i++) {
            try {
                m_PixelScaling[i] = new PixelScaling();
                m_ScalingAttributes[i] = new ScalingProcessingAttributes(0.0f,
                    255.0f, 1.0f, 2);
            } catch (Exception excp) {
                Debug.warn(this, "ImagePixelScaler() - Failed to allocate " +
                    "Pixel Scaler.");
            }
        }

        /* Set the data type for this processor. */
        this.setDestinationDataType(DataProcessor.DATATYPE_UBYTE);
        
        /* Set the data reader to use for this processor now. */
        this.setDataReader(readerType, reader);
    }

    /**
     * This method gets the default recommended setting for the auto
     * file caching frame size in bytes when automatic file caching is being
     * used. This size is just: 1MB bytes for this data processor.
     * @return the default recommended frame size in bytes for this data
     * processor when automatic file caching is being used (1MB).
     */
    @Override
    public int getAutoFileCachingFrameSize() {
		return ImagePixelScalingProcessor.AUTO_SELECT_METHOD_FRAMESIZE;
	}

    /**
     * This method is called to set the FiveDImage (source image) that is being
     * used to drive the auto scaling values.
     * @param img the source FiveDImage (or null to clear it).
     */
    public void setSrc5DImage(FiveDImage img)
    {
        // Passing null keeps the current scaling attributes. Only a non-null image triggers a
        // recalculation.
        m_5DImage = img;
        if (m_5DImage != null)
            this.calculateAutoScaling();
    }
    
    /**
     * This method gets the FiveDImage (source image) that is set for use to set
     * the auto scaling values.
     * @return the source FiveDImage or null if none is set.
     */
    public FiveDImage get5DImage()
    {
        return m_5DImage;
    }

    /**
     * This method is called to set whether automatic scaling should be enabled
     * (default), meaning the scaling min and max values will be set to the
     * channel min/max and the gamma will be 1.0.
     * @param isScaling true to auto set the scaling attributes or false to
     * use the specified scaling attributes.
     */
    public void setUsingAutoScaling(boolean isScaling) {
        // The state is recalculated and listeners are notified only on an actual toggle. Setting
        // the current value again does nothing.
        if (isScaling != m_IsAutoScaling) {
            m_IsAutoScaling = isScaling;
            this.calculateAutoScaling();
            // This event always fires on a toggle, even when no source image is set and
            // calculateAutoScaling changed nothing.
            this._stateChanged(EVENT_MIN_MAX_GAMMA_CHANGED);
        }
    }
    
    /**
     * This method gets whether the image data processor is using auto scaling
     * or not.
     * @return true if auto scaling is being used (default) or false if not.
     */
    public boolean isUsingAutoScaling() {
        return m_IsAutoScaling;
    }

    /**
     * This method is called to calculate the auto scaling attributes for this
     * data processor using the image source attached to this data processor.
     * Note: if there is no image source set, then this method does nothing.
     */
    public void calculateAutoScaling()
    {
        /* If no source image is set, then there is nothing to do. */
        if (m_5DImage == null) {
            return;
        } 
        /* Otherwise, set the scaling attributes based upon the custom scaler,
         * the image source channel min/max values or the data type range. */
        else {
            // Only channels the source image reports are updated. The remaining slots of the 15
            // keep their earlier attributes. The order of precedence is: a custom scaler first,
            // then the file channel min and max when auto scaling is on, otherwise the full data
            // type range from 0 to the type maximum.
            for (int c = 0; c < m_5DImage.getNumChannels(); c++) {
                if (this.isUsingCustomScaling()) {
                    // A custom scaler takes precedence even when auto scaling is off, so
                    // setUsingAutoScaling(false) has no visible effect while a custom scaler is
                    // set.
                    this.setAttributes(c, m_CustomScaler.getScalingMin(m_5DImage,
                        c), m_CustomScaler.getScalingMax(m_5DImage, c),
                        m_CustomScaler.getScalingGamma(m_5DImage, c),
                        m_5DImage.getDestinationDataType());
                } else if (m_IsAutoScaling) {
                    this.setAttributes(c, m_5DImage.getFileChannelMinValue(c),
                        m_5DImage.getFileChannelMaxValue(c), 1.0f,
                        m_5DImage.getDestinationDataType());
                } else {
                    this.setAttributes(c, 0.0f, m_5DImage.getDataTypeValueMax(), 1.0f,
                        m_5DImage.getDestinationDataType());
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.api.image.IDataProcessor#defaultHandleFileChannelAttributeEvent(
     * com.api.image.ImageEvent)
     */
    @Override
    protected void defaultHandleFileChannelAttributeEvent(ImageEvent evt) {
        FiveDImage destImg = this.getDestinationImage();
        int channel = evt.getChannel();
        // The source file channel statistics are copied to the destination before recalculating.
        // The auto scaling itself reads from m_5DImage, not from the destination.
        destImg.setFileChannelMinValue(channel,
            this.getDataProcessorSourceImage().getFileChannelMinValue(channel));
        destImg.setFileChannelMaxValue(channel,
            this.getDataProcessorSourceImage().getFileChannelMaxValue(channel));
        destImg.setFileChannelMeanValue(channel,
            this.getDataProcessorSourceImage().getFileChannelMeanValue(channel));
        
        /* Recalculate the scaling based upon the updated file channel min and
         * max values. */
        this.calculateAutoScaling();
        
        /* Call trigger event on the destination image. */
        this.getDestinationImage().triggerFileChannelAttributeChange(evt.getChannel());
    }

    /**
     * Method called to set a custom image auto scaler. The custom scaler will
     * be called for each channel to get the appropriate scaling attributes for
     * the image source data.
     * @param scaler custom scaler (or null to remove).
     */
    public void setCustomScaler(ICustomImageAutoScaler scaler) {
        m_CustomScaler = scaler;
        // This recalculates even when null is passed. Removing the custom scaler therefore falls
        // back to the auto or full-range attributes, provided a source image is set.
        this.calculateAutoScaling();
    }
    
    /**
     * Method called to get the custom image auto scaler set for this image
     * data processor or null if none is set.
     * @return custom scaler (or null) being used.
     */
    public ICustomImageAutoScaler getCustomScaler() {
        return m_CustomScaler;
    }
    
    /**
     * Method called to check whether a custom image auto scaler is being used.
     * @return true if using a custom image auto scaler or false if not.
     */
    public boolean isUsingCustomScaling() {
        boolean rval = false;
        if (m_CustomScaler != null) {
            rval = true;
        }
        return rval;
    }
    
    /* (non-Javadoc)
     * @see com.api.image.IDataProcessor#setDataReader(int, 
     * com.api.image.IDataReader)
     */
    @Override
    public void setDataReader(int readerType, IDataReader reader) {
        if (reader == null) {
            switch (readerType) {
            // Only reader type 0 gets a default reader when none is given. For any other type, a
            // null reader is passed on to the parent unchanged.
            case DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK:
                /* If no reader is specified, then use the PDB scaling
                 * reader. */
                reader = new PDBScalingReader(this);
                break;
            default:
                break;
            }
        }
        
        /* Call parent set data reader to handle the rest. */
        super.setDataReader(readerType, reader);
    }

    /**
     * Method called to set the ceiling for the pixel value processing. If this
     * is set, then every time a pixel value is scaled if the scaled value is
     * greater than this ceiling, the pixel value is set to the ceiling.
     * @param ceil a float specifying the ceiling to use for pixel scaling
     * processing.
     */
    public void setCeiling(float ceil)
    {
        // The same ceiling applies to all 15 channel scalers. There is no per-channel variant.
        for (int i = 0; i < 15; i++)
            m_PixelScaling[i].setCeiling(ceil);
    }

    /**
     * Method called to disable the use of a pixel scaling ceiling in the pixel
     * value processing after using the setCeiling(float) method.
     */
    public void disableCeilingProcessing()
    {
        for (int i = 0; i < 15; i++)
            m_PixelScaling[i].disableCeilingProcessing();
    }

    /**
     * Method called to disable the use of a pixel scaling floor in the pixel
     * value processing after using the setFloor(float) method.
     */
    public void disableFloorProcessing()
    {
        for (int i = 0; i < 15; i++)
            m_PixelScaling[i].disableFloorProcessing();
    }

    /**
     * Method called to set the floor for the pixel value processing. If this
     * is set, then every time a pixel value is scaled if the scaled value is
     * less than this floor, the pixel value is set to the floor.
     * @param floor a float specifying the floor to use for pixel scaling
     * processing.
     */
    public void setFloor(float floor)
    {
        // The same floor applies to all 15 channel scalers.
        for (int i = 0; i < 15; i++)
            m_PixelScaling[i].setFloor(floor);
    }

    /**
     * Method called to clear all attributes for this data processor to their
     * default values.
     */
    public void clear() {
        for (int i = 0; i < 15; i++) {
            // Only the attributes are reset. The scaler LUTs, ceilings and floors are left as they
            // were, and no event is sent.
            m_ScalingAttributes[i].setAttributes(0.0f, 255.0f, 1.0f,
                2);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.api.image.IDataProcessor#getDataAtDomain(java.lang.Object, byte[])
     */
    @Override
    public boolean getDataAtDomain(Object domain, byte[] inputCopy)
    {
        boolean rval = false;
        Debug.warn(this, "getDataAtDomain() - Method Not implemented.");
        return rval;
    }

    /*
     * (non-Javadoc)
     * @see com.api.image.IDataProcessor#getProcessorName()
     */
    @Override
    public String getProcessorName() {
        /* Since there may be multiple scaling processors in a processor chain,
         * we need to prepend a unique string (based upon the hash code) to 
         * the processor name to ensure a unique name. */
        return Integer.toHexString(this.hashCode()) + PROCESSOR_NAME;
    }

    /**
     * This method is called to set the data type of the process.
     * The object can transform data from one value range to another so to
     * be valid, it must know what data type is being used in the lookup
     * table(s).  This method should be called to properly set up this data
     * type or improper values might be returned by this object.  
     * @param dataType defined in image constants.
     */
    public void setDataType(int dataType)
    {
        for (int i = 0; i < 15; i++) {
            m_ScalingAttributes[i].setDataType(dataType);
            // The attribute type and the LUT type are updated together so they stay in step. This
            // method does not rebuild the LUT.
            m_PixelScaling[i].setLUTDataType(dataType);   
        }
    }

    /**
     * This method is called to set the data type of the process.
     * The object can transform data from one value range to another so to
     * be valid, it must know what data type is being used in the lookup
     * table(s).  This method should be called to properly set up this data
     * type or improper values might be returned by this object.  
     * @param channel channel to set the data type for.
     * @param dataType defined in image constants.
     */
    public void setDataType(int channel, int dataType) {
        m_ScalingAttributes[channel].setDataType(dataType);
        // This updates one channel only and does not rebuild its LUT. The next min, max or gamma
        // change picks up the new type.
        m_PixelScaling[channel].setLUTDataType(dataType);
    }

    /*
     * (non-Javadoc)
     * @see com.api.image.processing.IImageDataProcessor#getProcessingAttributes()
     */
    @Override
    public DataProcessingAttributes getProcessingAttributes() {
        Debug.warn(this, "getProcessingAttributes() - Misuse of this method. " +
            "Use getProcessingAttributes(channel) instead");
        // This always returns null. Callers must use the per-channel overload.
        return null;
    }
    
    /**
     * This method is called to get the processing attributes for a particular
     * channel.
     * @param channel the channel whose attributes are to be retrieved.
     * @return the processing attributes for the specified channel.
     */
    public ScalingProcessingAttributes getProcessingAttributes(int channel) {
        return m_ScalingAttributes[channel];
    }

    /**
     * This method will set the minimum value for the scaling before pixel and
     * frame level information is converted to 8-bit values for display purposes.
     * @param channel channel to change the min scaling value for.
     * @param min requested minimum (not rounded 8-bit integer
     * value, but rather an actual data type value before conversion to 8-bit)
     * @return true to indicate if the requested value was changed by the
     * request, if false then current value was not changed.
     */
    public boolean setScalingMin(int channel, float min)
    {
        /* Get the current value for the min. */
        float curMin = m_ScalingAttributes[channel].getDisplayMin();
        
        /* Get the LUT scaling minimum limit. */
        float minLimit = m_PixelScaling[channel].getScalingMinLimit();
        
        /* Check if the new min value is less than the minimum scaling limit,
         * set the minimum to this limit if so. */
        if (min < minLimit) min = minLimit;

        /* Recalculate the LUT if values do not match. */
        boolean rval = false;
        // This is an exact float comparison: any nonzero difference counts as a change. Setting
        // the same value again does nothing, sends no event and returns false. The clamped value
        // is what gets compared, so a request below the limit matches a current min that already
        // sits at the limit.
        if (Math.abs(curMin - min) > 0) {
            m_ScalingAttributes[channel].setDisplayMin(min);
            // The LUT is calculated from the requested min, and the min is then read back from the
            // scaler, so the stored display min always matches what the LUT actually uses, even if
            // calculateLUT adjusts the requested value.
            m_PixelScaling[channel].calculateLUT(m_ScalingAttributes[channel]);
            m_ScalingAttributes[channel].setDisplayMin(
                m_PixelScaling[channel].getScalingMin());
            this._stateChanged(EVENT_MIN_CHANGED);
            rval = true;
        }
        return rval;
    }

    /**
     * This method will get the minimum value for the scaling.
     * @param channel channel to get the min scaling value for.
     * @return the minimum (not rounded 8-bit integer value,
     * but rather an actual data type value before conversion to 8-bit).
     */
    public float getScalingMin(int channel) {
        return m_ScalingAttributes[channel].getDisplayMin();
    }

    /**
     * This method will set the maximum value for the scaling before the pixel
     * and frame level information is converted to 8-bit values for display
     * purposes.
     * @param channel channel to change the max scaling value for.
     * @param max requested maximum (not rounded 8-bit integer
     * value, but rather an actual data type value before conversion to 8-bit).
     * @return true to indicate if the requested value was changed by the
     * request, if false then current value was not changed.
     */
    public boolean setScalingMax(int channel, float max)
    {
        /* Get the current value for max. */
        float curMax = m_ScalingAttributes[channel].getDisplayMax();

        /* Get the LUT ceiling scaling limit. */
        float ceiling = m_PixelScaling[channel].getScalingMaxLimit();
        
        /* If the new max is greater than the ceiling, set it to ceiling. */
        if (max > ceiling) max = ceiling;

        /* Recalculate the LUT if values do not match. */
        boolean rval = false;
        // As with the min, this is an exact float comparison after clamping. Re-requesting any
        // value above the ceiling, once the max already sits at the ceiling, is a no-op and
        // returns false.
        if (Math.abs(curMax - max) > 0) {
            m_ScalingAttributes[channel].setDisplayMax(max);
            m_PixelScaling[channel].calculateLUT(m_ScalingAttributes[channel]);
            m_ScalingAttributes[channel].setDisplayMax(
                m_PixelScaling[channel].getScalingMax());
            this._stateChanged(EVENT_MAX_CHANGED);
            rval = true;
        }
        return rval;
    }

    /**
     * This method will get the maximum value for the scaling.
     * @param channel channel to get the max scaling value for.
     * @return the maximum (not rounded 8-bit integer value, but rather an
     * actual data type value before conversion to 8-bit).
     */
    public float getScalingMax(int channel) {
        return m_ScalingAttributes[channel].getDisplayMax();
    }

    /**
     * This method will set the gamma value for the scaling.
     * @param channel channel to change the gamma scaling value for.
     * @param gamma the gamma value.
     * @return true to indicate that the specified gamma value has changed
     * from the current gamma value or false if it's the same.
     */
    public boolean setScalingGamma(int channel, float gamma)
    {
        // Check to see if the value changed from the current value, if so
        // then handle setting the value, otherwise forget it.
        boolean changed = false;
        // Gamma is not clamped here, unlike min and max. The value passed in is stored and used
        // for the LUT as given.
        if (Math.abs(m_ScalingAttributes[channel].getDisplayGamma() -
            gamma) > 0)
        {
            m_ScalingAttributes[channel].setDisplayGamma(gamma);
            m_PixelScaling[channel].calculateLUT(m_ScalingAttributes[channel]);
            this._stateChanged(EVENT_GAMMA_CHANGED);
            changed = true;
        }

        return changed;
    }

    /**
     * This method will get the gamma value for the scaling.
     * @param channel channel to get the gamma scaling value for.
     * @return the gamma value.
     */
    public float getScalingGamma(int channel) {
        return m_ScalingAttributes[channel].getDisplayGamma();
    }

    /**
     * This method is called to set all three display parameters at the same
     * time and then calculate the LUTs based upon the final display attributes.
     * This method can be used to save time when all three parameters are being
     * set at one time (the other methods in this class can also be used, but
     * each one will cause a recalculation of the LUTs).
     * @param channel the channel to change the display settings for.
     * @param min minimum pixel used to find the range scale.
     * @param max maximum pixel used to find the range scale.
     * @param gamma gamma value.
     * @return true to indicate that one or more values have changed or
     * false if no values changed.
     */
    public boolean setScalingMinMaxGamma(int channel, float min, float max, float gamma)
    {
        /* Initialize the return value. */
        boolean rval = false;
        
        /* Check each value to see if it has changed. */
        float curVal = m_ScalingAttributes[channel].getDisplayMin();
        float minLimit = m_PixelScaling[channel].getScalingMinLimit();
        
        /* Check if the new min value is less than the minimum scaling limit,
         * set the minimum to this limit if so. */
        if (min < minLimit) min = minLimit;
        
        /* Calculate the difference between values. */
        float minDiff = Math.abs(curVal - min);
        
        /* Now check max. */
        curVal = m_ScalingAttributes[channel].getDisplayMax();
        float maxLimit = m_PixelScaling[channel].getScalingMaxLimit();
        
        /* If the new max is greater than the ceiling, set it to ceiling. */
        if (max > maxLimit) max = maxLimit;
        
        /* Calculate the difference between values. */
        float maxDiff = Math.abs(curVal - max);

        /* Now check the gamma value. */
        curVal = m_ScalingAttributes[channel].getDisplayGamma();
        // Gamma has no limit check, so its difference is taken against the raw argument. Min and
        // max are compared only after they are clamped to the scaler limits.
        float gamDiff = Math.abs(curVal - gamma);

        /* If any of them have a difference > 0.0f, then set the values and
         * recalculate the LUT once for all three parameters. */
        if ((minDiff > 0.0f) || (maxDiff > 0.0f) || (gamDiff > 0.0f)) {
            m_ScalingAttributes[channel].setDisplayAttributes(min, max, gamma);
            m_PixelScaling[channel].calculateLUT(m_ScalingAttributes[channel]);
            // After the single LUT calculation, min and max are read back from the scaler, so the
            // stored attributes match the LUT that was built. Gamma is not read back; it stays
            // exactly as requested.
            m_ScalingAttributes[channel].setDisplayMin(
                m_PixelScaling[channel].getScalingMin());
            m_ScalingAttributes[channel].setDisplayMax(
                m_PixelScaling[channel].getScalingMax());
            this._stateChanged(EVENT_MIN_MAX_GAMMA_CHANGED);
            rval = true;
        }

        return rval;
    }

    /**
     * This method will get the minimum allowable value for the scaling min
     * before pixel and frame level information is converted to 8-bit
     * for display purposes.
     * @param channel channel to get the scaling minimum limit for.
     * @return the minimum limit (not rounded 8-bit integer
     * value, but rather an actual data type value before conversion to 8-bit)
     * for the scaling minimum.
     */
    public float getScalingMinLimit(int channel) {
        return m_PixelScaling[channel].getScalingMinLimit();
    }

    /**
     * This method will get the maximum allowable value for the scaling value
     * before pixel and frame level information is converted to 8-bit values for
     * display purposes.
     * @param channel channel to get the scaling maximum limit for.
     * @return the maximum limit (not rounded 8-bit integer
     * value, but rather an actual data type value before conversion to 8-bit)
     * for the scaling maximum.
     */
    public float getScalingMaxLimit(int channel) {
        return m_PixelScaling[channel].getScalingMaxLimit();
    }

    /**
     * This method is called to set the scaling attributes for a particular
     * channel.
     * @param channel the channel to set the attributes for.
     * @param scalingMin the pixel scaling minimum to set.
     * @param scalingMax the pixel scaling maximum to set.
     * @param scalingGamma the pixel scaling gamma to set.
     * @param dataType the data type for the destination scaling min and max.
     */
    public void setAttributes(int channel, float scalingMin, float scalingMax, 
        float scalingGamma, int dataType) {
        // The data type is set before the min, max and gamma are applied, so the LUT that
        // setScalingMinMaxGamma builds uses the new type. In the reverse order the LUT would be
        // built with the previous type. When min, max and gamma are unchanged (e.g. an 8-bit
        // image's 0..255 range, the initial one) no LUT is built there, so it is built here.
        this.setDataType(channel, dataType);
        if (!this.setScalingMinMaxGamma(channel, scalingMin, scalingMax, scalingGamma))
            m_PixelScaling[channel].calculateLUT(m_ScalingAttributes[channel]);
    }

    /**
     * This method is called to get the pixel scaler (pixel scaling lut set
     * used) being used by this data processor for the specified channel.
     * @param channel the channel to get the pixel scaler for.
     * @return the pixel scaler being used by this data processor.
     */
    public PixelScaling getPixelScaler(int channel) {
        return m_PixelScaling[channel];
    }
    
    /*
     * (non-Javadoc)
     * @see com.api.image.processing.dataprocessors.FiveDImageDataProcessor#
     * initializeFromSource(com.api.image.FiveDImage, com.api.image.FiveDImage)
     */
    @Override
    public boolean initializeFromSource(FiveDImage src, FiveDImage dest) {
        /* Set up the override scaler source to be this source image in case
         * the scaling is auto scale. */
        this.setSrc5DImage(src);

        /* Set the destination data type of this scaler. */
        dest.setDestinationDataType(DataProcessor.DATATYPE_UBYTE);
        // The destination type is set on both the destination image and this processor, so the two
        // agree.
        this.setDestinationDataType(DataProcessor.DATATYPE_UBYTE);

        /* Update the last modified timestamp for the destination image. */
        dest.updateLastModified();

        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see com.api.image.processing.dataprocessors.FiveDImageDataProcessor#
     * reinitializeFromSource(com.api.image.FiveDImage, 
     * com.api.image.FiveDImage)
     */
    @Override
    public boolean reinitializeFromSource(FiveDImage prevSrc, 
        FiveDImage newSrc) {
        /* Do not reset the source image, simply reset the data processor state
         * so that it is consistent with the settings for the source image. */

        /* Set the destination data type of this scaler. */
        newSrc.setDestinationDataType(DataProcessor.DATATYPE_UBYTE);
        this.setDestinationDataType(DataProcessor.DATATYPE_UBYTE);

        /* Update the last modified timestamp for the destination image. */
        newSrc.updateLastModified();

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.api.image.processing.dataprocessors.FiveDImageDataProcessor#
     * reinitializeFromAttributes(
     * com.api.image.processing.dataprocessors.DataProcessingAttributes)
     */
    @Override
    public boolean reinitializeFromAttributes(DataProcessingAttributes atts)
    {
        boolean rval = false;
        
        Debug.warn(this, "reinitializeFromAttributes() - This is an unimplemented " +
            "method at this time");
        return rval;
    }

    /**
     * Method called to add an action listener to this data processor.
     * @param l listener to added to this data processor.
     */
    public synchronized void addActionListener(ActionListener l)
    {
        m_Listeners.addElement(l);
    }

    /**
     * Method called to remove an action listener from this data processor.
     * @param l listener to remove from this data processor.
     */
    public synchronized void removeActionListener(ActionListener l)
    {
        m_Listeners.removeElement(l);
    }

    /**
     * This method is called to notify all attached listeners to the current
     * state of the data processor. Notification is synchronous (not threaded).
     * @param state the state for the notification.
     */
    private void _stateChanged(int state)
    {
        /* Get the command for the state event. */
        String state_str = EVENT_CMDS[state];

        /* Create the action event to pass onto the listeners. */
        ActionEvent evt = new ActionEvent(this, state, state_str);

        /* For synchronization purposes, create a clone of the list of
         * listeners and synchronously notify all of them. */
        Vector vt;
        // The listener list is copied under the lock and listeners are called outside it. A
        // listener can then add or remove listeners without affecting this pass, and without
        // blocking other threads that register listeners.
        synchronized (this) {
            vt = (Vector)m_Listeners.clone();
        }
        int sz = vt.size();
        for (int i = 0; i < sz; i++) {
            ((ActionListener)vt.elementAt(i)).actionPerformed(evt);
        }
    }
}
