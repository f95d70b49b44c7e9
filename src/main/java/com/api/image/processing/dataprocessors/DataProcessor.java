package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;
import com.api.image.caching.CachedDataBlockManager;
import com.api.image.caching.PooledDataBlockManager;
import com.api.image.processing.readers.IDataReader;

public abstract class DataProcessor implements Cloneable
{
    // Constant reference for unknown type.
    public static final int DATATYPE_UNKNOWN = -1;

    // Constant reference for common data types to read and write.
    public static final int DATATYPE_SBYTE   = 1;
    public static final int DATATYPE_UBYTE   = 2;
    public static final int DATATYPE_SSHORT  = 3;
    public static final int DATATYPE_USHORT  = 4;
    public static final int DATATYPE_SLONG   = 5;
    public static final int DATATYPE_ULONG   = 6;
    public static final int DATATYPE_FLOAT   = 7;
    public static final int DATATYPE_DOUBLE  = 8;

    // Constant reference for undefined data reader type.
    public static final int DATAREADER_TYPE_UNKNOWN = -1;

    // Constant reference for a pooled data block type.
    public static final int DATAREADER_TYPE_POOLEDDATABLOCK = 0;

    // Constant reference for a memory buffer type.
    public static final int DATAREADER_TYPE_MEMORY = 1;

    // Data format of data read to generate values.
    private int m_DataType;

    // Constant reference for unknown data byte ordering.
    public static final int DATA_BYTE_ORDERING_UNDEFINED = -1;

    // Destination data object
    private Object m_DestinationDataObject;

    // Data set key of were the source originates.
    private String m_DataSetKey;

    // Data reader type, may be DATAREADER_TYPE_UNKNOWN meaning an unknown type.
    private int m_DataReaderType;

    // Data reader object to read source data.
    private IDataReader m_DataReader;

    // Descriptive name of data processor's function.
    private String m_ProcessorTypeName;

    // List of interested data processor listeners.
    protected java.util.Vector<DataProcessingListener> m_DataProcessorListeners;

    // Source data processors, used to access source data when this processor
    // does not transform data.
    private java.util.Vector<DataProcessor> m_SourceDataProcessors;

    // Id whether or not the data processor active or not.
    private boolean m_ProcessorEnabled;

    // True if data is transformed(at source) from source data.
    private boolean m_IsDataTransformed;

    // Shared pooled memory data block manager used for data IO.
    private PooledDataBlockManager m_PooledDataBlockManager;

    // Shared cached data block manager used for data IO, if configured.
    private CachedDataBlockManager m_CachedDataBlockManager;

    public DataProcessor(String processorTypeName)
    // Called by derived constructors
    {
        // A DATAREADER constant is used as the data format. The reader stays null until
        // setDataReader is called.
        int    inDataFormat   = DataProcessor.DATAREADER_TYPE_UNKNOWN;
        IDataReader sourceDataField = null;
        // Call private initialization method
        _init(processorTypeName, inDataFormat, sourceDataField);

    } // Constructor

    public DataProcessor(String processorName, int inDataFormat,
                         IDataReader dataReader)
    // Called from external sources.
    {
        // Call private initialization method
        _init(processorName, inDataFormat, dataReader);

    } // Constructor

    private void _init(String processorName, int inDataFormat,
                       IDataReader dataReader)
    // Internal initialization method
    {
        // Initialize listener vector
        m_DataProcessorListeners = new java.util.Vector<DataProcessingListener>();

        // Handle processor name
        setProcessorTypeName(processorName);

        // Handle data format logic
        setDataReader(inDataFormat, dataReader);

        // Handle processor enabled logic
        setProcessorEnabled(true);

        // Instantiate source data processor collection
        m_SourceDataProcessors = new java.util.Vector<DataProcessor>();

        // Flag whether the processor transforms data.
        m_IsDataTransformed = true;

        // Obtain reference to a pooled data block manager
        m_PooledDataBlockManager = PooledDataBlockManager.getSharedInstance();

        // The cached manager is looked up here if already configured; otherwise later in clearDataCache.
        if (CachedDataBlockManager.isConfigured() == true)
        {
            // Obtain reference to a cached data block manager
            m_CachedDataBlockManager = CachedDataBlockManager.getSharedInstance();
        }

    } // _init

    public void setDataReader(int readerType, IDataReader dataReader)
    // Called to associate a data reader.
    {
        m_DataReaderType = readerType;
        m_DataReader     = dataReader;

    } // setDataReader

    public int getDataReaderType()
    // Supports other processors in accessing source data without intermediate
    // conversion.
    {
        return m_DataReaderType;

    } // getDataReaderType

    /**
     * Follows index-0 sources through every processor whose data is not transformed and returns
     * the reader type of the first one that transforms. Returns DATAREADER_TYPE_UNKNOWN when the
     * chain has no source.
     */
    public int getActiveDataReaderType()
    {
        DataProcessor sourceProcessor;
        int    activeDataReaderType = DataProcessor.DATAREADER_TYPE_UNKNOWN;

        // A transformed processor answers for itself; a pass-through one defers to its source.
        if (m_IsDataTransformed == true)
        {
            activeDataReaderType = getDataReaderType();
        }
        else if ((m_SourceDataProcessors != null) &&
                 (m_SourceDataProcessors.size() > 0))
        {
            sourceProcessor = m_SourceDataProcessors.elementAt(0);

            if (sourceProcessor != null)
            {
                activeDataReaderType = sourceProcessor.getActiveDataReaderType();
            }
        }
        else
        {
            Debug.warn(this, ".getActiveDataReaderType() Data processor missing source.",
                       new Throwable());
        }

        return activeDataReaderType;

    } // getActiveDataReaderType

    public IDataReader getDataReaderObject()
    // Supports other processors in accessing source data without intermediate
    // conversion.
    {
        return m_DataReader;

    } // getDataReaderObject

    /**
     * Same chain walk as getActiveDataReaderType. This method does not null-check the source
     * vector, but _init always creates it.
     */
    public IDataReader getActiveDataReaderObject()
    {
        IDataReader activeDataReaderObject = null;
        DataProcessor  sourceProcessor;

        if (m_IsDataTransformed == true)
        {
            activeDataReaderObject = getDataReaderObject();
        }
        else if (m_SourceDataProcessors.size() > 0)
        {
            sourceProcessor = m_SourceDataProcessors.elementAt(0);

            if (sourceProcessor != null)
            {
                activeDataReaderObject = sourceProcessor.getActiveDataReaderObject();
            }
        }
        else
        {
            Debug.warn(this, ".getActiveDataReaderObject() Data processor missing source.",
                       new Throwable());
        }

        return activeDataReaderObject;

    } // getActiveDataReaderObject

    /**
     * Unlike the other getActive methods, this skips this processor's own transform flag and
     * starts the search at its first source. Returns null if a null source is reached.
     */
    public DataProcessor getActiveSourceDataProcessor()
    // Returns the active source processor.
    {
        DataProcessor sourceDataProcessor = null;
        DataProcessor currentProcessor;

        // Verify data processor has a source data processor collection.
        if ((m_SourceDataProcessors != null) &&
            (m_SourceDataProcessors.size() > 0))
        {
            currentProcessor = m_SourceDataProcessors.elementAt(0);

            if (currentProcessor != null)
            {
                if (currentProcessor.isDataTransformed())
                {
                    sourceDataProcessor = currentProcessor;
                }
                else
                {
                    sourceDataProcessor = currentProcessor.
                                          getActiveSourceDataProcessor();
                }
            }
        } // End $if$ data processor has a source data processor
        // collection.
        else
        {
            Debug.warn(this, "getActiveSourceDataProcessor() - " + "Data processor is missing source.",
                       new Throwable());
        }

        return sourceDataProcessor;

    } // getActiveSourceDataProcessor

    public DataProcessor getSourceProcessor(int sourceProcessorIndex)
    // Returns the source processor.
    {
        DataProcessor sourceProcessor = null;

        // Verify source processor exists.  Normally only one, but subclasses
        // may implement
        // more than one.
        if (sourceProcessorIndex < m_SourceDataProcessors.size())
        {
            sourceProcessor =
                    m_SourceDataProcessors.elementAt(sourceProcessorIndex);
        }

        return sourceProcessor;

    } // getSourceProcessor

    public int getNumberSourceProcessors()
    // Supports the rare occasion of having more than one processor source.
    {
        return m_SourceDataProcessors.size();

    } // getNumberSourceProcessors

    /**
     * Returns the live vector, not a copy, so changes made through it bypass the synchronized add
     * and remove methods.
     */
    public java.util.Vector<DataProcessor> getSourceProcessors()
    // Supports the rare occasion of having more than one processor source.
    {
        return m_SourceDataProcessors;

    } // getSourceProcessors

    /**
     * Null is ignored; duplicates are allowed.
     */
    public synchronized void addSourceProcessor(DataProcessor processor)
    // Rare occasion for multiple sources defined.  However this should only be
    // done
    // if there can only be one active source processor.
    {
        if (processor != null)
        {
            m_SourceDataProcessors.add(processor);
        }

    } // addSourceProcessor

    public synchronized void removeAllSourceProcessors()
    // Resets collection of source processors to an empty state.
    {
        m_SourceDataProcessors.removeAllElements();

    } // removeAllSourceProcessors

    public synchronized void removeSourceProcessor(DataProcessor processor)
    // Allows removing one of many data processors, but not applicable otherwise
    {
        m_SourceDataProcessors.remove(processor);

    } // removeSourceProcessor

    public DataProcessor getRootProcessor()
    {
        DataProcessor rootProcessor  = this;
        DataProcessor sourceProcessor = getSourceProcessor(0);

        // The walk always follows index 0. It stops on a missing source or a direct
        // self-reference, but a longer cycle such as A to B to A never ends.
        while ((sourceProcessor != rootProcessor) &&
               (sourceProcessor != null))
        {
            rootProcessor  = sourceProcessor;
            sourceProcessor = rootProcessor.getSourceProcessor(0);
        }

        return rootProcessor;

    } // getRootProcessor

    public Object getDestinationDataObject()
    // Returns the destination data object.
    {
        return m_DestinationDataObject;

    } // getDestinationDataObject

    protected void setDestinationDataObject(Object dataObject)
    // Set the destination data object.
    {
        m_DestinationDataObject = dataObject;

    } // setDestinationDataObject

    public void setDataSetKeyID(String key)
    {
        m_DataSetKey = key;

    } // setDataSetKeyID

    public String getDataSetKeyID()
    // Returns the data set key.
    {
        return m_DataSetKey;

    } // getDataSetKeyID

    /**
     * Returns null when no transforming processor is found along the chain.
     */
    public String getActiveDataSetKeyID()
    {
        DataProcessor sourceProcessor;
        String activeDataSetKeyID = null;

        if (m_IsDataTransformed == true)
        {
            activeDataSetKeyID = getDataSetKeyID();
        }
        else if ((m_SourceDataProcessors != null) &&
                 (m_SourceDataProcessors.size() > 0))
        {
            sourceProcessor = m_SourceDataProcessors.elementAt(0);

            if (sourceProcessor != null)
            {
                activeDataSetKeyID = sourceProcessor.getActiveDataSetKeyID();
            }
        }
        else
        {
            Debug.warn(this, ".getActiveDataSetKeyID() Data processor missing source.",
                       new Throwable());
        }

        return activeDataSetKeyID;

    } // getActiveDataSetKeyID

    public abstract DataProcessingAttributes getProcessingAttributes();

    public int getDestinationDataType()
    // Returns the enumeration that identifies the data type processed by this
    // processor.
    {
        return m_DataType;

    } // getDestinationDataType

    public void setDestinationDataType(int dataType)
    // Sets the enumeration that identifies the data type processed by this
    // processor.
    {
        m_DataType = dataType;

    } // setDestinationDataType

    /**
     * Two warnings are logged when there is no source: one for the missing source, then one for
     * the unknown type.
     */
    public int getActiveDestinationDataType()
    {
        int    activeDestinationDataType      = DATATYPE_UNKNOWN;
        DataProcessor sourceDataProcessor;

        if (m_IsDataTransformed == true)
        {
            activeDestinationDataType = getDestinationDataType();
        }
        else if ((m_SourceDataProcessors != null) &&
                 (m_SourceDataProcessors.size() > 0))
        {
            sourceDataProcessor = m_SourceDataProcessors.elementAt(0);

            if (sourceDataProcessor != null)
            {
                activeDestinationDataType =
                        sourceDataProcessor.getActiveDestinationDataType();
            }
            else
            { // Source Processor doesn't exist!
                Debug.warn(this,
                           "getActiveDestinationDataType() - Source Processor doesn't exist.");
            }
        }
        else
        { // Source Processor doesn't exist!
            Debug.warn(this,
                       "getActiveDestinationDataType() - Source Processor doesn't exist.");
        }

        // Also fires when a transforming processor never had its data type set; m_DataType then
        // stays 0, not DATATYPE_UNKNOWN.
        if (activeDestinationDataType == DataProcessor.DATATYPE_UNKNOWN)
        {
            Debug.warn(this,
                       "getActiveDestinationDataType() - Found type is unknown.");
        }

        return activeDestinationDataType;

    } // getActiveDestinationDataType

    public boolean getDataAtDomain(Object domainValue, byte[] dataValues)
    // Returns the data values at a specified domain value.  The dataValues
    // array will
    // be filled with the values associated with the domainValue in the
    // specified
    // byte order.  The domainValue is any dimensional coordinate.
    // Caller must pass in an array of size destBlockNrCol.
    // Returns true if the domainValue is valid and the data values
    // are successfully set, otherwise false.
    {
        // A null encoder and 0 endianness are passed; the reader decides what those mean.
        return getDataAtDomain(domainValue, null, 0, dataValues);

    } // getDataAtDomain

    /**
     * With no transform, the request goes to source 0 unchanged. Returns false when neither a
     * reader nor a source exists.
     */
    public boolean getDataAtDomain(Object domainValue,
                                   IDataEncoder dataEncoder,
                                   int endianness, byte[] dataValues)
    // Returns the data values at a specified domain value.  The dataValues
    // array will
    // be filled based on the specified dataEncoder using the endianness
    // parameter
    // value in the specified byte order.  The domainValue is any dimensional
    // coordinate.
    // Caller must pass in an array of size destBlockNrCol.
    // Returns true if the domainValue is valid and the data values
    // are successfully set, otherwise false.
    {
        boolean   result     = false;
        DataProcessor sourceProcessor;
        IDataReader dataReader;

        // Check if this data processor transforms data
        if (isDataTransformed() == true)
        {
            // Access source data via data reader object
            dataReader = getDataReaderObject();

            if (dataReader != null)
            {
                result = dataReader.getDataAtDomain(domainValue, dataEncoder,
                                                    endianness, dataValues);
            }
        }
        else
        {
            sourceProcessor = getSourceProcessor(0);

            if (sourceProcessor != null)
            {
                result = sourceProcessor.getDataAtDomain(domainValue,
                                                         dataEncoder,
                                                         endianness, dataValues);
            } // if (sourceProcessor != null)
        } // else source data from source processor

        return result;

    } // getDataAtDomain

    public int getActiveDestinationNumDataRows()
    {
        int    activeDestinationNumDataRows = 0;
        DataProcessor sourceDataProcessor;

        if (m_IsDataTransformed == true)
        {
            activeDestinationNumDataRows = getDestinationNumDataRows();
        }
        else if (m_SourceDataProcessors.size() > 0)
        {
            sourceDataProcessor = m_SourceDataProcessors.elementAt(0);

            if (sourceDataProcessor != null)
            {
                activeDestinationNumDataRows =
                        sourceDataProcessor.getActiveDestinationNumDataRows();
            }
            else
            {
                Debug.warn(this,
                           "getActiveDestinationNumDataRows() - " + "Source Processor is null!");
            }
        }
        else
        {
            Debug.warn(this,
                       "getActiveDestinationNumDataRows() - Source Processor is null!");
        }

        // Zero is also returned when the chain has no source, so callers cannot tell that case
        // apart from a real zero size.
        if (activeDestinationNumDataRows == 0)
        {
            Debug.warn(this,
                       "getActiveDestinationNumDataRows() - Unexpected result of zero rows.");
        }

        return activeDestinationNumDataRows;

    } // getActiveDestinationNumDataRows

    public int getActiveDestinationNumDataColumns()
    {
        int    activeDestinationNumDataColumns = 0;
        DataProcessor sourceDataProcessor;

        if (m_IsDataTransformed == true)
        {
            activeDestinationNumDataColumns = getDestinationNumDataColumns();
        }
        else if (m_SourceDataProcessors.size() > 0)
        {
            sourceDataProcessor = m_SourceDataProcessors.elementAt(0);

            if (sourceDataProcessor != null)
            {
                activeDestinationNumDataColumns =
                        sourceDataProcessor.getActiveDestinationNumDataColumns();
            }
            else
            {
                Debug.warn(this,
                           "getActiveDestinationNumDataColumns() - Source Processor is null!");
            }
        }
        else
        {
            Debug.warn(this,
                       "getActiveDestinationNumDataColumns() - Source Processor is null!");
        }

        if (activeDestinationNumDataColumns == 0)
        {
            // This message names the row method although it is logged by the column method.
            Debug.warn(this,
                       "getActiveDestinationNumDataRows() - Unexpected result of zero columns.");
        }

        return activeDestinationNumDataColumns;

    } // getActiveDestinationNumDataColumns

    public abstract int getDestinationNumDataRows();
    public abstract int getDestinationNumDataColumns();
    public abstract boolean initializeFromSource(boolean forceInitialization);
    public abstract boolean reinitializeFromSource();
    public abstract String getProcessorName();

    public String getActiveProcessorName()
    {
        DataProcessor sourceProcessor;
        String activeProcessorName = null;

        if (m_IsDataTransformed == true)
        {
            activeProcessorName = getProcessorName();
        }
        else if (m_SourceDataProcessors.size() > 0)
        {
            sourceProcessor = m_SourceDataProcessors.elementAt(0);

            if (sourceProcessor != null)
            {
                activeProcessorName = sourceProcessor.getActiveProcessorName();
            }
        }
        else
        {
            Debug.warn(this, ".getActiveProcessorName() Data processor missing source.",
                       new Throwable());
        }

        return activeProcessorName;

    } // getActiveProcessorName

    /**
     * Only processors that override this report true. The base version returns false at the end of
     * the chain.
     */
    public boolean isDataInverted()
    // Each processor has a source data processor who must have the answer.
    {
        DataProcessor sourceProcessor = getSourceProcessor(0);
        boolean       isInverted = false;

        if (sourceProcessor != null)
        {
            isInverted = sourceProcessor.isDataInverted();
        }

        return isInverted;

    } // isDataInverted

    public void clearDataCache(Object dataCacheKey)
    // Clears the cached data blocks associated with the specified cache key.
    // Nothing is cleared if the cache key is null.
    {
        switch (getDataReaderType())
        {
        case DATAREADER_TYPE_POOLEDDATABLOCK:

            if ((getDataReaderObject() != null) && (dataCacheKey != null))
            {
                // The cache key is cast to String, so a non-null key of any other type throws
                // ClassCastException. Blocks are cleared per key and processor name, so processors
                // sharing a key but differing in getProcessorName() keep their blocks.
                m_PooledDataBlockManager.clearDataBlocks((String) dataCacheKey,
                        getProcessorName());

                // Clear any cached memory blocks
                if (CachedDataBlockManager.isConfigured() == true)
                {
                    // This field is set in _init only when the cached manager was configured at
                    // construction time, so it is looked up here if configuration turned on later.
                    if (m_CachedDataBlockManager == null)
                    {
                        m_CachedDataBlockManager = CachedDataBlockManager.getSharedInstance();
                    }
                    m_CachedDataBlockManager.clearDataBlocks(
                            (String) dataCacheKey, getProcessorName());
                }
            }

        // The pooled-block case has no break, so it falls through into this branch; that is
        // harmless only because this branch does nothing but break.
        case DATAREADER_TYPE_MEMORY:
        default:

            // Memory based data readers don't do caching itself, however
            // external
            // image pools may be used outside of this API.

            break;
        } // end $switch$ for data reader type

    } // clearDataCache

        public boolean isProcessorEnabled()
    // Returns true if the processor is actively participating in computing
    // pixels for
    // displayable images.
    {
        return m_ProcessorEnabled;

    } // isProcessorEnabled

    public static float getDataTypeValueMax(int dataType)
    // Returns the maximum range of pixel values when given a specific data type.
    {
        float dataTypeValueMax = 0;

        switch (dataType)
        {
        case DATATYPE_SBYTE:
            dataTypeValueMax = Byte.MAX_VALUE;

            break;

        case DATATYPE_UBYTE:
            // Byte.MAX_VALUE * 2 + 1 = 127 * 2 + 1 = 255, the unsigned byte maximum.
            dataTypeValueMax = Byte.MAX_VALUE * 2 + 1;

            break;

        case DATATYPE_SSHORT:
            dataTypeValueMax = Short.MAX_VALUE;

            break;

        case DATATYPE_USHORT:
            // Short.MAX_VALUE * 2 + 1 = 32767 * 2 + 1 = 65535, the unsigned short maximum.
            dataTypeValueMax = Short.MAX_VALUE * 2 + 1;

            break;

        case DATATYPE_SLONG:
            dataTypeValueMax = Integer.MAX_VALUE;

            break;

        case DATATYPE_ULONG:
            // The 2L forces long arithmetic; with int arithmetic Integer.MAX_VALUE * 2 + 1
            // overflows to -1. The result, 4294967295, cannot be held exactly in a float and
            // rounds to 4294967296.
            dataTypeValueMax = Integer.MAX_VALUE * 2L + 1;

            break;

        case DATATYPE_FLOAT:
            // FLOAT reports the same maximum as USHORT, 65535, rather than a floating point limit.
            dataTypeValueMax = Short.MAX_VALUE * 2 + 1;

            break;

        case DATATYPE_DOUBLE:
            // DOUBLE is capped at Float.MAX_VALUE because the return type is float and cannot hold
            // a larger maximum.
            dataTypeValueMax = Float.MAX_VALUE;

            break;
        } // switch

        // DATATYPE_UNKNOWN and unlisted codes return 0.
        return dataTypeValueMax;

    } // getDataTypeValueMax

    public float getDataTypeValueMax()
    // Returns the maximum pixel value for the current destination data type.
    {
        return getDataTypeValueMax(getDestinationDataType());

    } // getDataTypeValueMax

    public static float getDataTypeValueMin(int dataType)
    // Returns the minimum range of pixel values when given a specific data type.
    // This method assumes the DATATYPE_FLOAT is only unsigned for the time
    // being.
    {
        // Returns 0 for every type, signed types included.
        float dataTypeValueMin = 0;

        return dataTypeValueMin;

    } // getDataTypeValueMin

    public float getDataTypeValueMin()
    // Returns the minimum pixel value for the current destination data type.
    {
        return getDataTypeValueMin(getDestinationDataType());

    } // getDataTypeValueMin

    public String getDataTypeAsString()
    // Returns a text label identifying the current destination data type.
    {
        return getDataTypeAsString(getDestinationDataType());

    } // getDataTypeAsString

    public static String getDataTypeAsString(int dataType)
    // Returns a text label identifying the type of data returned by this source.
    {
        String typeString;

        switch (dataType)
        {
        case DATATYPE_SBYTE:
            typeString = "1 Byte Signed Integer";
            break;

        case DATATYPE_UBYTE:
            typeString = "1 Byte Unsigned Integer";
            break;

        case DATATYPE_SSHORT:
            typeString = "2 Byte Signed Integer";
            break;

        case DATATYPE_USHORT:
            typeString = "2 Byte Unsigned Integer";
            break;

        case DATATYPE_SLONG:
            typeString = "4 Byte Signed Integer";
            break;

        case DATATYPE_ULONG:
            typeString = "4 Byte Unsigned Integer";
            break;

        case DATATYPE_FLOAT:
            typeString = "4 Byte Floating Point Number";
            break;

        case DATATYPE_DOUBLE:
            typeString = "8 Byte Floating Point Number";
            break;

        case DATATYPE_UNKNOWN:
            typeString = "Undefined Type";
            break;

        default:
            typeString = "Unknown Number Format!";
            break;
        } // end $switch$ given data type

        return typeString;

    } // getDataTypeAsString

    /**
     * Types that are not listed return 0, just as DATATYPE_UNKNOWN does.
     */
    public static int getDataTypeByteSize(int dataType)
    // Returns the byte size of a data type.
    {
        int dataTypeByteSize = 0;

        switch (dataType)
        {
        case DATATYPE_SBYTE:
        case DATATYPE_UBYTE:
            dataTypeByteSize = 1;

            break;

        case DATATYPE_SSHORT:
        case DATATYPE_USHORT:
            dataTypeByteSize = 2;

            break;

        case DATATYPE_SLONG:
        case DATATYPE_ULONG:
        case DATATYPE_FLOAT:
            dataTypeByteSize = 4;

            break;

        case DATATYPE_DOUBLE:
            dataTypeByteSize = 8;

            break;

        case DATATYPE_UNKNOWN:
            dataTypeByteSize = 0;

            break;
        } // end $switch$ for data type

        return dataTypeByteSize;

    } // getDataTypeByteSize

    public int getDestinationDataTypeByteSize()
    // Returns the byte size of the source for this object.
    {
        // Acquire byte size of the data samples provided by this object
        return getDataTypeByteSize(getDestinationDataType());

    } // getDestinationDataTypeByteSize

    public int getActiveDestinationDataTypeByteSize()
    {
        int    activeDestinationDataTypeByteSize = 0;
        DataProcessor sourceProcessor;

        if (m_IsDataTransformed == true)
        {
            activeDestinationDataTypeByteSize =
                    getDataTypeByteSize(getDestinationDataType());
        }
        else if (m_SourceDataProcessors.size() > 0)
        {
            sourceProcessor = m_SourceDataProcessors.elementAt(0);

            if (sourceProcessor != null)
            {
                activeDestinationDataTypeByteSize =
                        sourceProcessor.getActiveDestinationDataTypeByteSize();
            }
        }
        else
        {
            Debug.warn(this, ".getActiveDestinationDataTypeByteSize() Data processor missing source.",
                       new Throwable());
        }

        return activeDestinationDataTypeByteSize;

    } // getActiveDestinationDataTypeByteSize

    /**
     * The widths match getDataTypeByteSize times 8. An unknown type gives 0.
     */
    public int getBitsPerPixel()
    // Returns the bits per pixel of the current destination data type
    {
        int bitsPerPixel = 0;

        switch (getDestinationDataType())
        {
        case DATATYPE_SBYTE:
        case DATATYPE_UBYTE:
            bitsPerPixel = 8;

            break;

        case DATATYPE_SSHORT:
        case DATATYPE_USHORT:
            bitsPerPixel = 16;

            break;

        case DATATYPE_SLONG:
        case DATATYPE_ULONG:
            bitsPerPixel = 32;

            break;

        case DATATYPE_FLOAT:
            bitsPerPixel = 32;

            break;

        case DATATYPE_DOUBLE:
            bitsPerPixel = 64;

            break;
        } // switch

        return bitsPerPixel;

    } // getBitsPerPixel

    public synchronized void addDataProcessingListener(DataProcessingListener pml)
    // Supports listening in on changes to processing status.
    {
        // Null and duplicates are accepted. A duplicate is notified once per registration.
        m_DataProcessorListeners.addElement(pml);

    } // addDataProcessingListener

    public synchronized void removeDataProcessingListener(DataProcessingListener pml)
    // Supports removing the listening in on changes to processing status.
    {
        m_DataProcessorListeners.removeElement(pml);

    } // removeDataProcessingListener

    protected void generateDataProcessingEvent(int changeID)
    // Supports notifying all registered listeners that processing status has
    // changed.
    {
        java.util.Vector<DataProcessingListener> tempDataProcessorListeners;
        DataProcessingEvent  de                   = null;
        DataProcessingListener dl                   = null;

        // Build a data processing event to represent this occurrence
        de = new DataProcessingEvent(this, changeID);

        // Notify each registered listener of a data processing event
        // Make a clone of the listeners vector, in case a listener wants to
        // remove itself
        // during this event.
        synchronized (this)
        {
            // Listeners are snapshotted under the lock so a listener can add or remove listeners
            // during notification without shifting indexes in this loop. Listeners added after the
            // snapshot are not notified of this event.
            tempDataProcessorListeners = (java.util.Vector<DataProcessingListener>) m_DataProcessorListeners.clone();
        }

        // Determine number of listeners that should be notified
        int  numListeners      = tempDataProcessorListeners.size();

        for (int i = 0; i < numListeners; i++)
        {
            dl = tempDataProcessorListeners.elementAt(i);
            // A null listener stored through addDataProcessingListener throws NullPointerException
            // here. An exception from any listener stops delivery to the listeners after it.
            dl.handleDataProcessingEvent(de);
        } // end $for$ over the number of listeners.

    } // generateDataProcessingEvent

    public void setProcessorTypeName(String name)
    // Provides a mechanism for specific data processor to have a different
    // identifying name.
    {
        m_ProcessorTypeName = name;

    } // setProcessorTypeName

    public String getProcessorTypeName()
    // Supports providing interested parties a text description of data
    // processor.
    {
        return m_ProcessorTypeName;

    } // getProcessorTypeName

    public void setDataTransformed(boolean transformed)
    // Identifies whether the data processor transforms the source data.
    {
        m_IsDataTransformed = transformed;

    } // setDataTransformed

    public boolean isDataTransformed()
    // Returns true if the processor transforms source data
    {
        return m_IsDataTransformed;

    } // isDataTransformed
    public void setProcessorEnabled(boolean processorEnabled)
    // Allow the data processor to be actively part of the processing.
    {
        m_ProcessorEnabled = processorEnabled;

    } // setProcessorEnabled

    @Override
    public Object clone()
    // Uses shallow copy for fast transference of some important values
    {
        // Invoke super implementation of clone() (this results in a shallow
        // copy)
        Object    clonedProcessor = null;
        DataProcessor theClone        = null;

        try
        {
            clonedProcessor = super.clone();
            theClone        = (DataProcessor) clonedProcessor;

            // Create a truly independent collection of source processors.
            theClone.m_SourceDataProcessors = new java.util.Vector<DataProcessor>();

            // Clear the listener collection
            theClone.m_DataProcessorListeners = new java.util.Vector<DataProcessingListener>();

            // Clear reference to any destination data object
            theClone.m_DestinationDataObject = null;

            // Create independent copy of the data set key
            if (m_DataSetKey != null)
            {
                theClone.m_DataSetKey = new String(m_DataSetKey);
            }
            else
            {
                theClone.m_DataSetKey = null;
            }

            // Create independent copy of the processor type name
            if (m_ProcessorTypeName != null)
            {
                theClone.m_ProcessorTypeName = new String(m_ProcessorTypeName);
            }
            else
            {
                theClone.m_ProcessorTypeName = null;
            }

            // Copy the data reader access type.
            theClone.m_DataReaderType = this.m_DataReaderType;
        }
        catch (Exception e)
        {
            Debug.warn(this, "clone() - Exception cloning data processor.", e);
            // On failure null is returned instead of throwing, so callers must check for null.
            theClone = null;
        }

        return theClone;

    } // clone

    /**
     * Unlike clone(), this shares the other processor's source vector, so adding or removing a
     * source on either processor affects both.
     */
    public void copy(DataProcessor processor)
    // Inserts important source and destination data values
    {
        m_SourceDataProcessors = processor.m_SourceDataProcessors;
        // The listener collection starts empty.
        // The reader object and flags are not copied.
        m_DataProcessorListeners   = new java.util.Vector<DataProcessingListener>();
        m_DestinationDataObject    = null;
        m_DataSetKey               = processor.m_DataSetKey;
        m_ProcessorTypeName        = processor.m_ProcessorTypeName;
        m_DataReaderType       = processor.m_DataReaderType;
        m_DataType            = processor.m_DataType;

    } // copy

} // DataProcessor
