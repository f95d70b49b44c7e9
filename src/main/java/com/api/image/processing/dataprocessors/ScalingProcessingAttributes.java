package com.api.image.processing.dataprocessors;

/**
 *	<p> Data processing attributes used to scale intensity information.
 *  Scaling Processing attributes are intensity min, max and gamma information
 *  together with the data type.
 *  </p>
 *
 */
public class ScalingProcessingAttributes extends DataProcessingAttributes {

    //*******************************************
    //****************		Class Members      *********
    //*******************************************
    // Intensity information for data.
    // Display minimum
    private float      m_DisplayMin;
    // Display maximum
    private float      m_DisplayMax;
    // Display gamma
    private float      m_DisplayGamma;
    // Data type, -1 if undefined
    private int				m_DataType;

    //*******************************************
    //****************		Construction				*************
    //*******************************************
    /**
     *  Creates a new ScalingProcessingAttributes object.  Defaults for these
     *  processing attributes are Float.NaN, and the data type is undefined (-1).
     */
    public ScalingProcessingAttributes()
    {
        // Clean-up
        clear();
    }

    /**
     *  Creates a new <code>ScalingProcessingAttributes</code> instance using
     *  the specified <code>displayMin</code>, <code>displayMax</code>,
     *  <code>displayGamma</code> and <code>dataType</code>.
     *
     * @param displayMin the minimum value to display.
     * @param displayMax the maximum value to display.
     * @param displayGamma the display gamma value to use.
     * @param dataType the type of data for which these attributes will be used.
     */
    public ScalingProcessingAttributes( float displayMin, float displayMax, float displayGamma, int dataType )
    {
        // Initialize '_DisplayMin'
        m_DisplayMin			= displayMin;

        // Initialize '_DisplayMax'
        m_DisplayMax			= displayMax;

        // Initialize '_DisplayGamma'
        m_DisplayGamma			= displayGamma;

        // Set data type
        m_DataType				= dataType;

    }

    /**
     *  Creates a new <code>ScalingProcessingAttributes</code> instance using
     *  the specified <code>displayMin</code>, <code>displayMax</code>
     *  and <code>displayGamma</code>.  The data type is set to
     *  undefined (-1).
     *
     * @param displayMin the minimum value to display.
     * @param displayMax the maximum value to display.
     * @param displayGamma the display gamma value to use.
     */
    public ScalingProcessingAttributes( float displayMin, float displayMax, float displayGamma )
    {
        // Initialize '_DisplayMin'
        m_DisplayMin			= displayMin;

        // Initialize '_DisplayMax'
        m_DisplayMax			= displayMax;

        // Initialize '_DisplayGamma'
        m_DisplayGamma			= displayGamma;

        // Set data type
        m_DataType				= DataProcessor.DATATYPE_UNKNOWN;

    }

    /**
     *  Creates a new <code>ScalingProcessingAttributes</code> by coping values
     *  from the specified <code>ScalingProcessingAttributes</code>.
     *
     * @param scalingAttributes the attributes with which to initialize this
     * object.
     */
    public ScalingProcessingAttributes( ScalingProcessingAttributes scalingAttributes )
    {
        // Initialize '_DisplayMin'
        m_DisplayMin	= scalingAttributes.m_DisplayMin;

        // Initialize '_DisplayMax'
        m_DisplayMax	= scalingAttributes.m_DisplayMax;

        // Initialize '_DisplayGamma'
        m_DisplayGamma	= scalingAttributes.m_DisplayGamma;

        // Initialize data type
        m_DataType		= scalingAttributes.m_DataType;
    }

    //*******************************************
    //****************		Clean-up						*************
    //*******************************************
    /**
     *	Clean-up.
     *
     */
    @Override
    public void clear()
    {
        // Default display minimum
        m_DisplayMin = Float.NaN;

        // Default display maximum
        m_DisplayMax = Float.NaN;

        // Default display gamma
        m_DisplayGamma = Float.NaN;

        // Default data type here is undefined.
        m_DataType = DataProcessor.DATATYPE_UNKNOWN;
    }

    //*******************************************
    //****************		Settings & Queries			*************
    //*******************************************
    /**
     *  <p> Sets the min, max and gamma display values for the image ( display range ).
     *  </p>
     *
     * @param displayMin new display minimum.
     * @param displayMax new display maximum.
     * @param displayGamma new display gamma.
     */
    public void setDisplayAttributes( float displayMin, float displayMax, float displayGamma )
    {
        // Set display minimum
        m_DisplayMin = displayMin;
        // Set display maximum
        m_DisplayMax = displayMax;
        // Set display gamma
        m_DisplayGamma	= displayGamma;
    }

    /**
     *  Sets all ScalingProcessingAttributes stored with this object.
     *
     * @param	displayMin	New display minimum.
     * @param	displayMax	New display maximum.
     * @param	displayGamma	New display gamma.
     * @param	dataType	New data type.
     */
    public void setAttributes( float displayMin, float displayMax, float displayGamma, int dataType )
    {
        // Set display minimum
        m_DisplayMin = displayMin;

        // Set display maximum
        m_DisplayMax = displayMax;

        // Set display gamma
        m_DisplayGamma	= displayGamma;

        // Set data type
        m_DataType		= dataType;
    }

    /**
     *  Sets the attributes to match the specified <code>ScalingProcessingAttributes</code>.
     *
     * @param scalingAttributes attributes to copy into this object.
     */
    public void setAttributes( ScalingProcessingAttributes scalingAttributes )
    {
        // Set min
        m_DisplayMin = scalingAttributes.m_DisplayMin;

        // Set max
        m_DisplayMax = scalingAttributes.m_DisplayMax;

        // Set gamma
        m_DisplayGamma = scalingAttributes.m_DisplayGamma;

        // Set data type
        m_DataType = scalingAttributes.m_DataType;
    }

    /**
     *	Returns the current display min value for attributes.
     *
     * @return float Current display min value.
     */
    public float getDisplayMin()
    {
        // The value is NaN until it is set, either by clear or by the default constructor.
        return( m_DisplayMin );
    }
    /**
     *	Sets the current display min. range ( scaling ).
     *
     * @param	displayMin	New display minimum.
     */
    public void setDisplayMin( float displayMin )
    {
        m_DisplayMin = displayMin;
    }

    /**
     *	Returns the current display max value for attributes.
     *
     * @return float Current display max value.
     */
    public float getDisplayMax()
    {
        return( m_DisplayMax );
    }
    /**
     *	Sets the current display max. range ( scaling ).
     *
     * @param	displayMax	New display maximum.
     */
    public void setDisplayMax( float displayMax )
    {
        m_DisplayMax = displayMax;
    }

    /**
     *	Returns the current display gamma value for attributes.
     *
     * @return float Current display gamma value.
     */
    public float getDisplayGamma()
    {
        return( m_DisplayGamma );
    }
    /**
     *	Sets the current display gamma ( scaling ).
     *
     * @param	displayGamma	New display gamma.
     */
    public void setDisplayGamma( float displayGamma )
    {
        m_DisplayGamma = displayGamma;
    }

    /**
     * Returns the type of data for which these attributes are applied.
     *
     * @return the type of data for which these attributes are applied.
     */
    public int getDataType()
    {
        return( m_DataType );
    }

    /**
     * Sets the type of data for which these attributes are applied.
     */
    public void setDataType( int dataType )
    {
        m_DataType = dataType;
    }

    /**
     *  <p> Compares two ScalingProcessingAttributes objects.
     *  Returns true if the display min/max, gamma and data type are the same for this
     *  processor and the one being tested for, else returns false.
     *  </p>
     *
     * @return boolean True if attributes are equal, else false.
     */
    @Override
    public boolean isEqual( DataProcessingAttributes attr )
    {
        boolean	result = false;

        // Identical classes?
        if(	getDataProcessorName() == attr.getDataProcessorName() ) {
            // Go ahead and cast
            ScalingProcessingAttributes scalingAttr = (ScalingProcessingAttributes)attr;

            // Compare contents
            if(	m_DisplayMin		== scalingAttr.m_DisplayMin		&&
                    m_DisplayMax		== scalingAttr.m_DisplayMax		&&
                    m_DisplayGamma		== scalingAttr.m_DisplayGamma	&&
                    m_DataType			== scalingAttr.m_DataType ) {
                result = true;
            }
        }
        return( result );
    }

    /**
     *  Tests whether or not scaling attributes have been initialized(configured) for processing.  Checks to see if min, max, gamma and data type
     *  are not set to defaults, i.e., NaN and -1.
     *
     * @return boolean True if attributes are not equal to default values, else false.
     */
    @Override
    public boolean isConfiguredForProcessing()
    {
        boolean result = false;

        // Every one of the four fields must differ from its default; one NaN or a data type of -1
        // makes the result false.
        if( !Float.isNaN(m_DisplayMin) &&
                !Float.isNaN(m_DisplayMax) &&
                !Float.isNaN(m_DisplayGamma) &&
                 m_DataType	!= DataProcessor.DATATYPE_UNKNOWN)
            result = true;

        return( result );
    }
}
