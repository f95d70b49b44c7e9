package com.api.image.processing.dataprocessors;

import com.api.image.FiveDImage;

/**
 *  Class that represents the processing attributes associated with
 *  the <code>SubtractionProcessor</code>.
 *
 */
public class SubtractionProcessingAttributes extends DataProcessingAttributes {
    //*******************************************
    //****************		Class Data      	*************
    //*******************************************
    public enum	SubtractionFuncMode {
        SUB_MODE_NONE,
        SUB_MODE_CONSTANT,
        SUB_MODE_IMAGE,
        SUB_MODE_CHANNEL,
        SUB_MODE_TIMEPOINT
    };

    //*******************************************
    //****************			Class Members		*************
    //*******************************************
    // Constant to subtract
    private float[]						m_SubtractionConstant;
    // Image to subtract
    private FiveDImage					m_SubtractionImage;
    // Subtraction mode
    private SubtractionFuncMode	m_SubtractionMode;

    // Channels to subtract
    private int							m_SubFromChannel, m_SubThisChannel;
    // Timepoints to subtract
    private int							m_SubFromTimepoint, m_SubThisTimepoint;


    //*******************************************
    //****************			Construction			*************
    //*******************************************
    /**
     *	Creates a new <code>SubtractionProcessingAttributes</code> instance.
     *
     */
    public SubtractionProcessingAttributes()
    {
        // Clean-up
        clear();
    }

    //*******************************************
    //****************			Clean-up					*************
    //*******************************************
    @Override
    public void clear()
    {
        // Reset subtraction information.
        m_SubtractionConstant = new float[ 15 ];
        // All 15 slots begin as NaN, which isConfiguredForProcessing treats as unset.
        for( int i = 0; i < 15; i++)
            m_SubtractionConstant[i] = Float.NaN;
        m_SubtractionMode = SubtractionFuncMode.SUB_MODE_NONE;
        m_SubtractionImage = null;
        m_SubFromChannel = m_SubThisChannel = -1;
        m_SubFromTimepoint = m_SubThisTimepoint = -1;
    }

    //*******************************************
    //****************			Get Methods				*************
    //*******************************************
    /**
     *  Returns the current subtraction mode.
     *
     * @return SubtractionFuncMode Current subtraction mode.
     */
    public SubtractionFuncMode getSubtractionMode()
    {
        return( m_SubtractionMode );
    }
    /**
     *  Sets the new subtraction mode.
     *
     * @param mode New subtraction mode.
     */
    public void setSubtractionMode( SubtractionFuncMode mode )
    {
        m_SubtractionMode = mode;
    }

    /**
     *  Returns the subtraction image if there is one, else returns null.
     *
     * @return FiveDImage Reference to subtraction image, else null.
     */
    public FiveDImage getSubtractionImage()
    {
        return( m_SubtractionImage );
    }

    /**
     *  Sets the image to be subtracted.
     *
     * @param subImage FiveDImage reference to subtraction image.
     */
    public void setSubtractionImage( FiveDImage subImage )
    {
        // Set input subtraction image
        m_SubtractionImage = subImage;
    }

    /**
     *  Returns to 'from' channel for channel subtraction.
     *
     * @return int 'From' channel for channel subtraction.
     */
    public int getSubtractFromChannel()
    {
        return(m_SubFromChannel);
    }
    /**
     *  Returns to 'this' channel for channel subtraction.
     *
     * @return int 'This' channel for channel subtraction.
     */
    public int getSubtractThisChannel()
    {
        return(m_SubThisChannel);
    }

    /**
     *  Returns to 'from' timepoint for timepoint subtraction.
     *
     * @return int 'From' timepoint for timepoint subtraction.
     */
    public int getSubtractFromTimepoint()
    {
        return(m_SubFromTimepoint);
    }
    /**
     *  Returns to 'this' timepoint for timepoint subtraction.
     *
     * @return int 'This' timepoint for timepoint subtraction.
     */
    public int getSubtractThisTimepoint()
    {
        return(m_SubThisTimepoint);
    }

    /**
     *  Sets new subtraction constants.
     *
     * @param constants New subtraction constants.
     */
    public void setSubtractionConstants( float constants[] )
    {
        // Only as many constants are copied as fit in both arrays, so a longer input is cut off at
        // 15 entries and a null input throws.
        int	numChannels = Math.min(	m_SubtractionConstant.length, constants.length );

        // If not all values are set, make sure to reset anything not provided in new set.
        for( int i = 0; i < 15; i++)
            m_SubtractionConstant[i] = Float.NaN;
        // Slots past the input length stay NaN from the reset just above, so stale values from an
        // earlier call never survive.
        for( int i = 0; i < numChannels; i++)
            m_SubtractionConstant[i] = constants[i];
    }

    /**
     *  Sets the channel information for channel subtraction.
     *
     * @param thisChannel 'This' channel in channel subtraction.
     * @param fromChannel 'From' channel in channel subtraction.
     */
    public void setSubtractionChannels( int thisChannel, int fromChannel )
    {
        m_SubThisChannel = thisChannel;
        m_SubFromChannel = fromChannel;
    }

    /**
     *  Sets the timepoint information for timepoint subtraction.
     *
     * @param thisTimepoint 'This' timepoint in timepoint subtraction.
     * @param fromTimepoint 'From' timepoint in timepoint subtraction.
     */
    public void setSubtractionTimepoints( int thisTimepoint, int fromTimepoint )
    {
        m_SubThisTimepoint = thisTimepoint;
        m_SubFromTimepoint = fromTimepoint;
    }

    /**
     *  Returns the current subtraction constants.
     *
     * @return float[] Array of subtraction constants.
     */
    public float[] getSubtractionConstants()
    {
        // The internal array itself is returned, so writes by the caller change these attributes
        // directly.
        return(m_SubtractionConstant);
    }

    /**
     *  Compares two SubtractionProcessingAttributes objects.
     *  Returns true if the key attributes are the same for this
     *  processor and the one being tested for.
     *
     * @return boolean True if attributes are equal, else false.
     */
    @Override
    public boolean isEqual( DataProcessingAttributes attr )
    {
        boolean					result = false;

        // Identical classes and parameters?
        if(	attr instanceof SubtractionProcessingAttributes) {
            SubtractionProcessingAttributes	subAttr = (SubtractionProcessingAttributes)attr;

            // Same subtraction mode ?
            SubtractionFuncMode mode = getSubtractionMode();
            if(	mode == subAttr.getSubtractionMode()) {
                switch( mode ) {
                    case	SUB_MODE_CONSTANT:
                        // Constants are compared slot by slot; two unset (NaN) slots count as
                        // equal.
                        result = true;
                        // Compare constants.
                        float	constants[] = getSubtractionConstants();
                        float	otherconstants[] = subAttr.getSubtractionConstants();
                        for( int channel = 0; channel < 15; channel++) {
                            if( constants[channel] != otherconstants[channel] &&
                                    !( Float.isNaN(constants[channel]) && Float.isNaN(otherconstants[channel]) ) ) {
                                result = false;
                                break;
                            }
                        }
                        break;

                    case	SUB_MODE_CHANNEL:
                        // Check to see if same subtraction channels.
                        if( getSubtractFromChannel() == subAttr.getSubtractFromChannel() &&
                                getSubtractThisChannel() == subAttr.getSubtractThisChannel() )
                            result = true;
                        break;

                    case	SUB_MODE_TIMEPOINT:
                        // Check to see if same subtraction timepoints.
                        if( getSubtractFromTimepoint() == subAttr.getSubtractFromTimepoint() &&
                                getSubtractThisTimepoint() == subAttr.getSubtractThisTimepoint() )
                            result = true;
                        break;

                    // Image mode never compares equal, not even to itself, because the image is
                    // not compared.
                    case	SUB_MODE_IMAGE:
                        break;

                    case	SUB_MODE_NONE:
                        result = true;
                        break;
                    default:
                }
            }
        }
        return( result );
    }


    /**
     *  Tests whether or not subtraction attributes have been
     *  initialized for processing.
     *
     * @return boolean True if subtraction parameters have been initialized, else false.
     */
    @Override
    public boolean isConfiguredForProcessing()
    {
        boolean result = false;
        SubtractionFuncMode mode = getSubtractionMode();
        switch(	mode ) {
            case	SUB_MODE_CONSTANT:
                // Configured if any constant is set and non-zero.
                float	subtractionConstants[] = getSubtractionConstants();
                for( int i = 0; i < 15; i++)
                    if( !Float.isNaN(subtractionConstants[i]) && subtractionConstants[i] != 0.0f ) {
                        result = true;
                        break;
                    }
                break;

            case	SUB_MODE_CHANNEL:
                if( getSubtractFromChannel() != -1 && getSubtractThisChannel() != -1 )
                    result = true;
                break;

            case	SUB_MODE_TIMEPOINT:
                if( getSubtractFromTimepoint() != -1 && getSubtractThisTimepoint() != -1)
                    result = true;
                break;

            // Image mode is configured once an image to subtract is set.
            case	SUB_MODE_IMAGE:
                if( getSubtractionImage() != null )
                    result = true;
                break;

            case	SUB_MODE_NONE:
                break;
            default:
        }
        return( result );
    }

    /**
     *  Copies parameters from a 'DataProcessingAttributes' object into this one.
     *
     * @param attr 'DataProcessingAttributes' to copy parameters from.
     */
    public void copySettings( DataProcessingAttributes attr )
    {
        if( attr instanceof SubtractionProcessingAttributes) {
            SubtractionProcessingAttributes	subAttr = (SubtractionProcessingAttributes)attr;

            m_SubtractionMode	= subAttr.getSubtractionMode();
            // The subtraction image is shared by reference, while the constants are copied into
            // this object's own array.
            m_SubtractionImage	= subAttr.getSubtractionImage();
            m_SubFromChannel	= subAttr.getSubtractFromChannel();
            m_SubThisChannel	= subAttr.getSubtractThisChannel();
            m_SubFromTimepoint	= subAttr.getSubtractFromTimepoint();
            m_SubThisTimepoint	= subAttr.getSubtractThisTimepoint();
            float	constants[] = subAttr.getSubtractionConstants();
            // All 15 slots are read from the source array, so an array shorter than 15 throws.
            for( int i = 0; i < 15; i++)
                m_SubtractionConstant[i] = constants[i];
        }
    }

    /**
     *  Returns a shallow copy of this objct ( clones self ).  Convenience.
     *
     * @return Object Clone of this object, or null if cloning fails.
     */
    @Override
    public Object clone()
    {
        Object clone = null;
        try {
            // super.clone copies fields shallowly, so the clone shares the constants array and the
            // image with this object; a failed clone is swallowed and null is returned.
            clone = super.clone();
        }
        catch (Exception e ) {
        }
        return( clone );
    }
}
