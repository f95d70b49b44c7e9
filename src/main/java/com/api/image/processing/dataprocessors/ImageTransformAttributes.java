package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;

/**
 * This is the base class for all image transformation data processors which
 * specify the type image transformation and the attributes for that
 * transformation (which varies depending on the type of image processing
 * function).
 *
 */
public class ImageTransformAttributes extends DataProcessingAttributes
    implements Cloneable
{
    /**
     * Enumerated type the specifies the type of image processing function
     * to perform on the image data.
     */
    public enum ImageProcFunction {
        SUBTRACTION_FUNC, /* Image subtraction processing function. */
        ADDITION_FUNC, /* Image addition processing function. */
        MULTIPLICATION_FUNC, /* Image multiplication processing function. */
        DIVISION_FUNC, /* Image division processing function. */
        BACKGROUND_SUBTRACTION_FUNC, /* Image background subtraction processing function. */
        SHARPENING_FUNC, /* Image sharpening processing function. */
        SMOOTHING_FUNC; /* Image smoothing processing function. */
    }
    
    /**
     * The image processing function to apply to the image data (or null if
     * none has been specified yet).
     */
    private ImageProcFunction m_ImageProcessingFunction;
    
    /**
     * The image transform attributes data processor providing the function
     * specific attributes (this can also be null if m_ImageProcessingFunction
     * is null).
     */
    private DataProcessingAttributes m_ImageTransformAttributes;
    
    /**
     * Constructor called to create an instance of this class.
     */
    public ImageTransformAttributes() {
    }
    
    /**
     * Constructor called to create an instance of this class.
     * @param atts the attributes whose settings are copied.
     */
    public ImageTransformAttributes(ImageTransformAttributes atts) {
        this.copySettings(atts);
    }
    
    /**
     * Constructor called to create an instance of this class.
     * @param procFunction the processing function for this data processing
     * attributes.
     */
    public ImageTransformAttributes(ImageProcFunction procFunction) {
        /* Create the specific image transform attributes based upon the
         * specified processing function. */
        switch (procFunction) {
        // Only the four arithmetic functions get specific attributes. Background subtraction,
        // sharpening and smoothing leave both fields null, which makes them look unconfigured.
        case SUBTRACTION_FUNC:
            m_ImageProcessingFunction = procFunction;
            m_ImageTransformAttributes = new SubtractionProcessingAttributes();
            break;
        case ADDITION_FUNC:
            m_ImageProcessingFunction = procFunction;
            m_ImageTransformAttributes = new AdditionProcessingAttributes();
            break;
        case MULTIPLICATION_FUNC:
            m_ImageProcessingFunction = procFunction;
            m_ImageTransformAttributes = new MultiplicationProcessingAttributes();
            break;
        case DIVISION_FUNC:
            m_ImageProcessingFunction = procFunction;
            m_ImageTransformAttributes = new DivisionProcessingAttributes();
            break;
        // For the remaining functions, the function is stored as null rather than as the requested
        // value, so getImageProcessingFunction reports nothing set.
        default:
            m_ImageProcessingFunction = null;
            m_ImageTransformAttributes = null;
            break;
        }
    }
    
    /**
     * This method gets the image processing function being applied to the
     * image data. If this value is null and the getSpecificAttributes method
     * returns null, then no configuration has been set yet.
     * @return the image processing function (or null if none is set).
     */
    public ImageProcFunction getImageProcessingFunction() {
        return m_ImageProcessingFunction;
    }
    
    /**
     * This method gets the data processing attributes for the particular type
     * of image transformation (or null if no type of function is set).
     * @return the data transform attributes (which varies depending on the
     * type of image transformation). The specific type of image transformation
     * can be identified from the getImageProcessingFunction method.
     */
    public DataProcessingAttributes getSpecificAttributes() {
        return m_ImageTransformAttributes;
    }
    
    /*
     * (non-Javadoc)
     * @see com.api.image.processing.dataprocessors.DataProcessingAttributes#isEqual(
     * com.api.image.processing.dataprocessors.DataProcessingAttributes)
     */
    @Override
    public boolean isEqual(DataProcessingAttributes atts)
    {
        boolean rval = false;
        
        /* Check if the passed data processor attributes are a transformation
         * image data processor. */
        if (this.getDataProcessorName() == atts.getDataProcessorName()) {
            ImageTransformAttributes itAtts = (ImageTransformAttributes)atts;
            // Two instances whose functions are both null compare as equal.
            if (m_ImageProcessingFunction == itAtts.m_ImageProcessingFunction) {
                // The switch is reached only when both functions are the same. Function types
                // without specific attributes fall through to default and compare as not equal.
                if (m_ImageProcessingFunction == null) {
                    rval = true;
                } else switch (m_ImageProcessingFunction) {
                /* Compare the specific attributes for the image processing
                 * function. */
                case SUBTRACTION_FUNC:
                    rval = ((SubtractionProcessingAttributes)
                    	this.m_ImageTransformAttributes).isEqual(
                        (SubtractionProcessingAttributes)
                        	itAtts.m_ImageTransformAttributes);
                    break;
                case ADDITION_FUNC:
                    rval = ((AdditionProcessingAttributes)
                    	this.m_ImageTransformAttributes).isEqual(
                    	(AdditionProcessingAttributes)
                    		itAtts.m_ImageTransformAttributes);
                    break;
                case MULTIPLICATION_FUNC:
                    rval = ((MultiplicationProcessingAttributes)
                    	this.m_ImageTransformAttributes).isEqual(
                    	(MultiplicationProcessingAttributes)
                    		itAtts.m_ImageTransformAttributes);
                    break;
                case DIVISION_FUNC:
                    rval = ((DivisionProcessingAttributes)
                    	this.m_ImageTransformAttributes).isEqual(
                    	(DivisionProcessingAttributes)
                    		itAtts.m_ImageTransformAttributes);
                    break;
                default:
                    break;
                }
            }
        }
        
        return rval;
    }
    
    /*
     * (non-Javadoc)
     * @see com.api.image.processing.dataprocessors.DataProcessingAttributes#
     * isConfiguredForProcessing()
     */
    @Override
    public boolean isConfiguredForProcessing()
    {
        boolean rval = false; /* Default to false until proven otherwise. */
        
        /* No processing function set means nothing is configured. */
        if (m_ImageProcessingFunction == null) {
            return rval;
        }
        
        /* Based upon the image processing function, check if the underlying
         * data processor is configured for processing. */
        switch (m_ImageProcessingFunction) {
        case SUBTRACTION_FUNC:
            SubtractionProcessingAttributes spa = (SubtractionProcessingAttributes)
            	m_ImageTransformAttributes;
            // This is a null guard, so a function set without specific attributes reports not
            // configured rather than throwing.
            if (spa != null) {
                rval = spa.isConfiguredForProcessing();
            }
            break;
        case ADDITION_FUNC:
            AdditionProcessingAttributes apa = (AdditionProcessingAttributes)
            	m_ImageTransformAttributes;
            if (apa != null) {
                rval = apa.isConfiguredForProcessing();
            }
            break;
        case MULTIPLICATION_FUNC:
            MultiplicationProcessingAttributes mpa = (MultiplicationProcessingAttributes)
            	m_ImageTransformAttributes;
            if (mpa != null) {
                rval = mpa.isConfiguredForProcessing();
            }
            break;
        case DIVISION_FUNC:
            DivisionProcessingAttributes dpa = (DivisionProcessingAttributes)
            	m_ImageTransformAttributes;
            if (dpa != null) {
                rval = dpa.isConfiguredForProcessing();
            }
            break;
        default:
            break;
        }
        
        return rval;
    }

    /*
     * (non-Javadoc)
     * @see com.api.image.processing.dataprocessors.DataProcessingAttributes#clear()
     */
    @Override
    public void clear() {
        // Both fields are cleared together, so isConfiguredForProcessing returns false afterwards.
        m_ImageProcessingFunction = null;
        m_ImageTransformAttributes = null;
    }

    /**
     * Method called to copy the settings of the specified attributes into
     * this object.
     * @param atts the attributes whose settings are copied.
     */
    public void copySettings(ImageTransformAttributes atts) {
        // The function is copied first, and the specific attributes are deep-copied into a new
        // object, so changes to the copy do not alter the source.
        m_ImageProcessingFunction = atts.m_ImageProcessingFunction;
        if (m_ImageProcessingFunction == null) {
            m_ImageTransformAttributes = null;
            return;
        }
        
        /* Based upon the copy data processing attributes image processing
         * function, make a copy of the specific image transform attributes. */
        switch (m_ImageProcessingFunction) {
        case SUBTRACTION_FUNC:
            SubtractionProcessingAttributes satts =
            	new SubtractionProcessingAttributes();
            satts.copySettings((SubtractionProcessingAttributes)atts.getSpecificAttributes());
            m_ImageTransformAttributes = satts;
            break;
        case ADDITION_FUNC:
            AdditionProcessingAttributes aatts =
            	new AdditionProcessingAttributes();
            aatts.copySettings((AdditionProcessingAttributes)atts.getSpecificAttributes());
            m_ImageTransformAttributes = aatts;
            break;
        case MULTIPLICATION_FUNC:
            MultiplicationProcessingAttributes matts =
            	new MultiplicationProcessingAttributes();
            matts.copySettings((MultiplicationProcessingAttributes)atts.getSpecificAttributes());
            m_ImageTransformAttributes = matts;
            break;
        case DIVISION_FUNC:
            DivisionProcessingAttributes datts =
            	new DivisionProcessingAttributes();
            datts.copySettings((DivisionProcessingAttributes)atts.getSpecificAttributes());
            m_ImageTransformAttributes = datts;
            break;
        // For function types without specific attributes, m_ImageTransformAttributes keeps
        // whatever value it had before the copy.
        default:
            break;
        }
    }

    /**
     * Method to clone the object.
     * @return Object clone of this object.
     */
    @Override
    public Object clone()
    {
        Object clone = null;
        
        try {
            // super.clone() is a shallow copy, so the clone shares the same specific attributes
            // object with this instance. Use the copy constructor for an independent copy.
            clone = super.clone();
        } catch (Exception excp) {
            // If cloning fails, only a warning is logged and null is returned.
            Debug.warn(this, "clone() - Exception cloning data processor.", excp);
        }
        
        return clone;
    }
}
