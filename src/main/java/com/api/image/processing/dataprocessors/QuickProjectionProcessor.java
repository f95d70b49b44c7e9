package com.api.image.processing.dataprocessors;

import com.api.image.FiveDImage;
import com.api.image.processing.readers.IDataReader;

/**
 *
 *	Projection processor utilized to create Z projection via mean, sum, max and 
 *	min functions.  Processor is designed so that projections are collapsed in
 *	the z dimension only, across all timepoints and channels.
 * 
 *
 */
public class QuickProjectionProcessor extends FiveDImageDataProcessor {

    //*******************************************
    //****************		Class Data      ************
    //*******************************************
    // Name of processor-- declared this way so that it can be referenced in 'getProcessorName'.
    public static final String	PROCESSOR_NAME = "QuickProjectionProcessor";

    // Maximum frame size that can be cached to file.
    public static final int			AUTO_SELECT_METHOD_FRAMESIZE = 1024 * 1024;

    //*******************************************
    //****************		Class Members      ***********
    //*******************************************
    // Z Projection attributes
    private QuickProjectionProcessingAttributes      m_QuickProjectionProcessingAttributes;

    //*******************************************
    //****************		Construction				*************
    //******************************************
    /**
     *	Create ZProjector for in memory processing.  ZProjector processor should only handle 
	 *	in memory processing.
	 *
     */
    public QuickProjectionProcessor()
    {
        super( PROCESSOR_NAME );

        // Reader type 0 with a null reader makes setDataReader build a
        // QuickProjectionDataBlockReader, so the no-argument constructor always ends up with the
        // in-memory reader.
        _init( DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK, null );
    }

    /**
     *	<p> Create Projection processor for the method of data reading specified by
     *  (readerType).  Projection processor should only be constructed with
	 *	in-memory reader type.
	 *  </p>
     *
     * @param	readerType	Reader type to use for processing.
     */
    public QuickProjectionProcessor( int readerType )
    {
        super( PROCESSOR_NAME );

        _init( readerType, null );
    }

    /**
     *	<p> Create projection processor for the specified data reader (reader) and
     *  reader type (readerType).
	 * 
	 *	Projection processor should only be constructed with in-memory reader type.
	 *  </p>
     *
     * @param	readerType	Reader type to use for processing.
     * @param	reader		Data reader to use, may be null.
     */
    public QuickProjectionProcessor( int readerType, IDataReader reader )
    {
        super( PROCESSOR_NAME );

        _init( readerType, reader );
    }

    /**
     *	Common code for constructors.
     *
     * @param	readerType	Reader type to use for processing.
     * @param	reader		Data reader to use, may be null.
     */
    private void _init( int readerType, IDataReader reader )
    {
        // Initialization
        m_QuickProjectionProcessingAttributes	= new QuickProjectionProcessingAttributes( 0, -1, -1 );

        // Z projection is collapsed to one slice.  Makes display easier this way.
        setDestinationDataType( DataProcessor.DATATYPE_FLOAT );			// Leave everything interleaved.
        // Data reader
        setDataReader( readerType, reader );
    }


    //*******************************************
    //****************		Get Methods					*************
    //*******************************************
    /**
     *	Valid frame size may be tested for, up to the size specified by 'getAutoFileCachingFrameSize'.
     *
     * @return	Maximum frame size that can be cached to file.
     */
    @Override
    public int getAutoFileCachingFrameSize()
    {
        // This is 1024 * 1024 = 1048576, a fixed limit that does not depend on the image.
        return (AUTO_SELECT_METHOD_FRAMESIZE);
    }

    /**
     *	Creates data reader if reader is null.
     *
     * @param	readerType	Type of reader used for processing.
     * @param	reader		Data reader, may be null.
     */
    @Override
    public void setDataReader( int readerType, IDataReader reader )
    {

        // Create reader if reader is null.
        if (reader == null) {
            // A reader is created only when none is given and the type is 0; for any other type
            // the null reader is passed on to the superclass unchanged.
            switch (readerType) {
                // In-memory reader.
                case DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK:
                    // The reader is handed this processor before the superclass call, so it sees a
                    // partly configured object during construction.
                    reader	= new QuickProjectionDataBlockReader( this );
                    break;
                default:
                    break;
            }
        }

        super.setDataReader( readerType, reader );
    }

    /**
     *	Returns the name of the data processor.
     *
     * @return	Name of data processor.
     */
    @Override
    public String getProcessorName()
    {
        return (PROCESSOR_NAME);
    }

    /**
     *	Returns the current QuickProjectionProcessingAttributes.
     *
     * @return	Current QuickProjectionProcessingAttributes.
     */
    @Override
    public DataProcessingAttributes getProcessingAttributes()
    {
        return (m_QuickProjectionProcessingAttributes);
    }

    /**
     *	Sets the choice for Z projection 'calculation_method'.
     */
    public void setCalculationMode( int calculationMode )
    {
        // Set new mode for projection
        m_QuickProjectionProcessingAttributes.setCalculationMode( calculationMode );

        // Alert listeners of new change for Z projection.
        generateDataProcessingEvent(DataProcessingEvent.ATTRIBUTE_CHANGE_EVENT);
    }

    /**
     *	Returns the calculation mode for projections.
     *
     * @return	Current mode for calculations.
     */
    public int getCalculationMode()
    {
        return(m_QuickProjectionProcessingAttributes.getCalculationMode());
    }

    /**
     *  Helper function to set both the Z section start and end 'start' and 'end' (inclusive).
     *
     */
    public void setZRange( int zStart, int zEnd )
    {
        // Set new ranges for Z projection
        int currentZStart = m_QuickProjectionProcessingAttributes.getZStart();
        int currentZEnd = m_QuickProjectionProcessingAttributes.getZEnd();
        // Listeners hear event 2 only when start or end actually changes, so repeating the same
        // range sends no event.
        if (currentZStart != zStart || currentZEnd != zEnd ) {
            // Set new start and end sections.
            m_QuickProjectionProcessingAttributes.setZStart( zStart);
            m_QuickProjectionProcessingAttributes.setZEnd( zEnd);

            // Alert listeners of new change for Z projection.
            generateDataProcessingEvent(DataProcessingEvent.ATTRIBUTE_CHANGE_EVENT);
        }
    }

    public void setAttributes(int mode, int zStart, int zEnd)
    {
        // Set new ranges for Z projection
        int currentZStart = m_QuickProjectionProcessingAttributes.getZStart();
        int currentZEnd = m_QuickProjectionProcessingAttributes.getZEnd();
        int currentCalculationMode = m_QuickProjectionProcessingAttributes.getCalculationMode();
        // All three values are written and a single event is sent when any of them differs,
        // instead of one event per setter.
        if (currentZStart != zStart || currentZEnd != zEnd || mode != currentCalculationMode) {

            // Set new start and end sections.
            m_QuickProjectionProcessingAttributes.setZStart( zStart);
            m_QuickProjectionProcessingAttributes.setZEnd( zEnd);
            m_QuickProjectionProcessingAttributes.setCalculationMode(mode);

            // Alert listeners of new change for Z projection.
            generateDataProcessingEvent(DataProcessingEvent.ATTRIBUTE_CHANGE_EVENT);
        }
    }
    /**
     *	Returns the starting Z section.
     *
     * @return  Int [0, ...]
     */
    public int getZStart()
    {
        return( m_QuickProjectionProcessingAttributes.getZStart() );
    }

    /**
     *	Returns the ending Z section.
     *
     * @return  Int ( 0, ...]
     */
    public int getZEnd()
    {
        return( m_QuickProjectionProcessingAttributes.getZEnd() );
    }

    //*******************************************
    //****************		Initialize/Reinitialize			***************
    //*******************************************
    /**
     *	Initializes destination image from source image ( source ).
     *
     *	Note that the number of slices on the destination will only contain the current slice,
     *	as projection is collapsed to a single slice only that is only produced in Z.
     *
     * @return boolean True if successfully initialized, else false.
     */
    @Override
    public boolean initializeFromSource( FiveDImage source, FiveDImage destination )
    {
        // Initializing and reinitializing share one routine because the destination layout never
        // depends on the source; the source argument is not read.
        return( _initializeFromSource( source, destination ) );
    }

    /**
     *	Reinitializes destination image from source image ( source ).
     *
     *  Note that the number of slices on the destination will be collapsed to a single
	 *	slice representing current z section.
     *
     * @return boolean True if successfully initialized, else false.
     */
    @Override
    public boolean reinitializeFromSource( FiveDImage source, FiveDImage destination )
    {
        return( _initializeFromSource( source, destination ) );
    }

    /**
     *  Reinitializes processor from specified 'attributes'.  The attributes passed
     *  in must be of type 'QuickProjectionProcessingAttributes'.
     *
     * @param	attributes		'QuickProjectionProcessingAttributes' to use for reinitialization.
     */
    @Override
    public boolean reinitializeFromAttributes( DataProcessingAttributes attributes )
    {
        boolean	result = false;

        // Inform any listeners we're changing attributes
        generateDataProcessingEvent(DataProcessingEvent.BEGIN_STATE_CHANGE_EVENT);

        // An argument of any other attribute class changes nothing, but the events on both sides
        // still fire and the result is false.
        if (attributes != null) {
            if (attributes instanceof QuickProjectionProcessingAttributes) {
                // The incoming object is cloned, so later edits by the caller do not reach this
                // processor; the double cast only narrows the type the clone returns.
                m_QuickProjectionProcessingAttributes	= (QuickProjectionProcessingAttributes)((QuickProjectionProcessingAttributes)attributes).clone();
                // The transformed flag follows the attributes, so a clone still holding the
                // default z range of -1 reports untransformed data.
                setDataTransformed( m_QuickProjectionProcessingAttributes.isConfiguredForProcessing() );
                result = true;
            }
        }
        else {
            // A null argument restores the default attributes used at construction.
            m_QuickProjectionProcessingAttributes = new QuickProjectionProcessingAttributes( 0, -1, -1 );
            setDataTransformed( false );
        }

        // Provide attributes changed event after attributes have been set.
        generateDataProcessingEvent(DataProcessingEvent.END_STATE_CHANGE_EVENT);
        // Event 5 follows the change announced by event 4 at the start, and event 2 then tells
        // listeners the projection changed even when the result is false.
        generateDataProcessingEvent(DataProcessingEvent.ATTRIBUTE_CHANGE_EVENT);

        return( result );
    }


    /**
     *  Helper method for all of the initialize/reinitialize methods.
     *
     * @param source		Source image.
     * @param destination	Destination image.
     * @return boolean True if successfully initialized, else false.
     */
    private boolean _initializeFromSource( FiveDImage source, FiveDImage destination )
    {
        // Set destination data type
        destination.setDestinationDataType(
                DataProcessor.DATATYPE_FLOAT);

        // Number of slices in destination here is set to one always, as projection is across Z only.
        destination.setNumZSections(1);
        // With one Z section the only valid index is 0, so the current, start and end sections are
        // all pinned to 0.
        destination.setCurrentZSection(0);

        destination.setCurrentZStartSection(0);
        destination.setCurrentZEndSection(0);

        // Set last time destination was modified.  This causes
        // dependent objects of this class to update to changes made here.
        destination.updateLastModified();
        return( true );
    }
}
