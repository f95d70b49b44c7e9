package com.api.image.caching;

import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.DataBlockDomain;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.processing.dataprocessors.DataProcessingAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;

public class PooledDataBlock implements Cloneable
{
    private final static int DEFAULT_BLOCK_SIZE = 1048576;
    public final static int NORMAL_DATA_PRIORITY = 0;
    public final static int HIGH_DATA_PRIORITY = 1;

    private DataProcessingAttributes    m_ProcessingAttributesObject;
    private DataBlockDomain             m_DataDomainObject;
    private String                      m_KeyID;
    private String                      m_Owner;
    private byte []                     m_Data;
    private int                         m_DataByteSize;
    private int                         m_LockCount;
    /**
     * Set while the lock count is above zero. m_Available is reset to true when the count falls
     * back to zero.
     */
    private boolean                     m_Locked;   //if data is locked, it can not be relocated.
    private boolean                     m_Available;
    private int                         m_DataType;
    private long                        m_CreationTimestamp;
    private int                         m_DataPriority;
    private boolean                     m_HasValidData;

    private InterfaceByteArrayIO m_ByteIO          = new ByteArrayIOSwapped();


    /**
     * This is the size used by the no-argument constructor. setDefaultDataBlockSize can change it
     * at run time, while DEFAULT_BLOCK_SIZE stays fixed.
     */
    private static int s_DefaultBlockSize = 1048576; //1meg

 	final static int OBJECT_SIZE = 78;

    /**
     * Constructor for the PooledDataBlock.
     *
     * @exception FailedToAllocateMemoryException is thrown if the block can not be allocated.
     */
    public PooledDataBlock()
               throws FailedToAllocateMemoryException
    {
        _init(s_DefaultBlockSize);
    }

    /**
     * Constructor for the PooledDataBlock.
     *
     * @exception FailedToAllocateMemoryException is thrown if the block can not be allocated.
     */
    public PooledDataBlock(int blockSize)
               throws FailedToAllocateMemoryException
    {
        _init(blockSize);
    }

    /**
     * Method _init.
     *
     * @param blockSize
     *
     * @exception FailedToAllocateMemoryException is thrown if the block can not be allocated.
     */
    private void _init(int blockSize)
            throws FailedToAllocateMemoryException
    {
        // The timestamp is taken before the allocation, so it is set even if the allocation fails.
        try
        {
           	m_CreationTimestamp = System.currentTimeMillis();
            m_Data = new byte[blockSize];
            m_DataByteSize = blockSize;
            m_DataPriority = NORMAL_DATA_PRIORITY;
            m_Available    = true;

            // A data type of -1 means no type is set yet. getBufferDataValue returns NaN for it.
            setDataTypePrivileged(DataProcessor.DATATYPE_UNKNOWN);
        }
        catch(OutOfMemoryError e)
        {
            // The size is reset so that it does not report a buffer that was never allocated. The
            // collection runs only so that the logged free memory figure reflects what can be
            // reclaimed.
            m_DataByteSize = 0;
            Runtime run = Runtime.getRuntime();
            run.gc();

            Debug.warn(this,"_init() - Failed to allocate memory for PooledDataBlock. FreeMemory:"+run.freeMemory());

            throw new FailedToAllocateMemoryException();
        }
    }

    /**
     * clone method comment.
     */
    public java.lang.Object clone()
    {
        // super.clone is a shallow copy, so a clone would share m_Data and the attribute objects
        // with this block. Null is returned if cloning throws.
        Object op = null;
        try
        {
            op = super.clone();
        }
        catch(Exception e)
        {
            Debug.warn(this,"clone() - Exception");
        }

        return op;
    }

    /**
     * Method setProcessingAttributesObject.
     * @param processingAttributesObject
     */
    public synchronized void setProcessingAttributesObject(DataProcessingAttributes processingAttributesObject)
    {
        // The public accessors only act while the block is locked. Otherwise they log a warning
        // and either ignore the value or return a fallback: null, -1 for the size and type, or 0
        // for the type byte size. The package-level Privileged variants skip this check.
        if(isLocked())
        {
            m_ProcessingAttributesObject = processingAttributesObject;
        }
        else
        {
            Debug.warn(this,"setProcessingAttributesObject() - Attempted to set attribute on unlocked object.");
        }
    }

    /**
     * Method setProcessingAttributesObject - access to non-locked object...
     * @param processingAttributesObject
     */
    void setProcessingAttributesObjectPrivileged(DataProcessingAttributes processingAttributesObject)
    {
       m_ProcessingAttributesObject = processingAttributesObject;
    }


    /**
     * Method getDataProcessingAttributesObject.
     * @return DataProcessingAttributes
     */
    public synchronized DataProcessingAttributes getDataProcessingAttributesObject()
    {
        DataProcessingAttributes op = null;
        if(isLocked())
        {
            op = m_ProcessingAttributesObject;
        }
        else
        {
            Debug.warn(this,"getDataProcessingAttributesObject() - Attempted to get attribute on unlocked object.");
        }
        return op;
    }

    /**
     * Method getDataProcessingAttributesObject - access to non-locked object...
     * @return DataProcessingAttributes
     */
    synchronized DataProcessingAttributes getDataProcessingAttributesObjectPrivileged()
    {
        return m_ProcessingAttributesObject;
    }

    /**
     * Method setDataDomainObject.
     * @param dataDomainObject
     */
    public synchronized void setDataDomainObject(DataBlockDomain dataDomainObject)
    {
        if(isLocked())
        {
            m_DataDomainObject = dataDomainObject;
        }
        else
        {
            Debug.warn(this,"setDataDomainObject() - Attempted to set attribute on unlocked object.");
        }
    }

    /**
     * Method setDataDomainObject - access to non-locked object...
     * @param dataDomainObject
     */
    void setDataDomainObjectPrivileged(DataBlockDomain dataDomainObject)
    {
        m_DataDomainObject = dataDomainObject;
    }

    /**
     * Method getDataDomainObject.
     * @return DataBlockDomain
     */
    public synchronized DataBlockDomain getDataDomainObject()
    {
        DataBlockDomain op = null;
        if(isLocked())
        {
            op = m_DataDomainObject;
        }
        else
        {
            Debug.warn(this,"getDataDomainObject() - Attempted to get attribute on unlocked object.");
        }

        return op;
    }

    /**
     * Method getDataDomainObject - access to non-locked object...
     * @return DataBlockDomain
     */
    DataBlockDomain getDataDomainObjectPrivileged()
    {
        return m_DataDomainObject;
    }

    /**
     * Method getDataBuffer.
     * @return byte[]
     */
    public synchronized byte[] getDataBuffer()
    {
        byte[] op = null;
        if(isLocked())
        {
            op = m_Data;
        }
        else
        {
            Debug.warn(this,"getDataBuffer() - Attempted to get attribute on unlocked object.");
        }

        return op;
    }

    /**
     * Method getDataBuffer.
     * @return byte[]
     */
    byte[] getDataBufferPrivileged()
    {
        return m_Data;
    }


    /**
     * Locks or unlocks this PooledDataBlock.  Locked Data can not be moved in memory.
     *
     * @param lock If true, the lock count is increased and the object marked as locked.  Otherwise, the lock count
     *             is decreased and the object is unlocked and made available once it reaches zero.
     */
    public synchronized void setLocked(boolean lock)
    {
        // Locks are counted, so each lock call must be matched by one unlock call. The block only
        // becomes unlocked when the count returns to zero.
        if(lock)
        {
            m_LockCount++;
            m_Locked = true;
        }
        else
        {
            // Extra unlock calls never push the count below zero.
            if(m_LockCount > 0)
            {
                m_LockCount--;
            }

            // Reaching a count of zero marks the block available again. This also happens on an
            // unlock call when the block was never locked.
            if(m_LockCount == 0)
            {
                m_Locked = false;
                m_Available = true;
            }
        }
    }


    /**
     * Returns true if this PooledDataBlock is locked.  Locked Data can not be moved in memory.
     *
     * @return boolean
     */
    public synchronized boolean isLocked()
    {
        return m_Locked;
    }


    /**
     * Returns the lock count for this datablock.
     * Returns 0 if this PooledDataBlock is not locked. Locked Data can not be moved in memory.
     *
     * @return int
     */
    public synchronized int getLockCount()
    {
        return m_LockCount;
    }


    /**
     * Returns the default data blocks size.
     *
     * @return int
     */
    public static int getDefaultDataBlockSize()
    {
        return s_DefaultBlockSize;
    }


    /**
     * Set the data block size.  Note that this only affects newly created
     * data blocks - existing data blocks already allocated maintain their
     * old size.
     *
     * @param defaultBlockSize
     */
    public static void setDefaultDataBlockSize(int defaultBlockSize)
    {
        // Only the no-argument constructor reads this value, so blocks that already exist keep
        // their size.
        s_DefaultBlockSize = defaultBlockSize;
    }


    /**
     * Returns the data block size for this pooled data block.
     *
     * @return int
     */
    public synchronized int getDataBlockSize()
    {
        // A result of -1 means the block was unlocked, not that the size is negative.
        int op = -1;
        if(isLocked())
        {
            op = m_DataByteSize;
        }
        else
        {
            Debug.warn(this,"getDataBlockSize() - Attempted to get attribute on unlocked object.");
        }
        return op;
    }

    /**
     * Returns the data block size for this pooled data block.
     *
     * @return int
     */
    int getDataBlockSizePrivileged()
    {
        return m_DataByteSize;
    }

    /**
     * Method setKeyID.
     * @param keyID
     */
    public synchronized void setKeyID(String keyID)
    {
        if(isLocked())
        {
            m_KeyID = keyID;
        }
        else
        {
            Debug.warn(this,"setKeyID() - Attempted to set attribute on unlocked object.");
        }
    }


    /**
     * Method setKeyID.
     * @param keyID
     */
    void setKeyIDPrivileged(String keyID)
    {
        m_KeyID = keyID;
    }


    /**
     * Method getKeyID.
     * @return String
     */
    public synchronized String getKeyID()
    {
        String op = null;
        if(isLocked())
        {
            op = m_KeyID;
        }
        else
        {
            Debug.warn(this,"getKeyID() - Attempted to get attribute on unlocked object.");
        }

        return op;
    }


    /**
     * Method getKeyID.
     * @return String
     */
    String getKeyIDPrivileged()
    {
        return m_KeyID;
    }


    /**
     * Method setDataType.
     * @param type
     */
    public synchronized void setDataType(int type)
    {
        if(isLocked())
        {
            m_DataType = type;
        }
        else
        {
            Debug.warn(this,"setDataType() - Attempted to set attribute on unlocked object.");
        }
    }


    /**
     * Method setDataType.
     * @param type
     */
    void setDataTypePrivileged(int type)
    {
        m_DataType = type;
    }


    /**
     * Method getDataType.
     * @return int
     */
    public synchronized int getDataType()
    {
        int op = -1;

        if(isLocked())
        {
            op = m_DataType;
        }
        else
        {
            Debug.warn(this,"getDataType() - Attempted to get attribute on unlocked object.");
        }

        return op;
    }


    /**
     * Method getDataType.
     * @return int
     */
    int getDataTypePrivileged()
    {
        return m_DataType;
    }


    /**
     * Method getDataTypeByteSize.
     * @return int
     */
    public synchronized int getDataTypeByteSize()
    {
        int op = 0;
        if(isLocked())
        {
            // The byte width comes from DataProcessor for the current type code.
            op = DataProcessor.getDataTypeByteSize(m_DataType);
        }
        else
        {
            Debug.warn(this,"getDataTypeByteSize() - Attempted to get attribute on unlocked object.");
        }

        return op;
    }


    /**
     * Method getDataTypeByteSize.
     * @return int
     */
    synchronized int getDataTypeByteSizePrivileged()
    {
        return DataProcessor.getDataTypeByteSize(m_DataType);
    }


    /**
     * Method clearAttributes.
     */
    public synchronized void clearAttributes()
    {
        // These setters are lock-gated, so on an unlocked block the first five calls only log
        // warnings. The priority and valid-data flag are reset in either case.
        this.setKeyID(null);
        this.setOwner(null);
        this.setDataDomainObject(null);
        this.setDataType(DataProcessor.DATATYPE_UNKNOWN);
        this.setProcessingAttributesObject(null);
        this.setDataPriority(PooledDataBlock.NORMAL_DATA_PRIORITY);
        this.setContainsValidData(false);
    }


    /**
     * Method clearAttributesPrivileged.
     */
    void clearAttributesPrivileged()
    {
        // Unlike clearAttributes, this leaves the priority and the valid-data flag unchanged.
        this.setKeyIDPrivileged(null);
        this.setOwnerPrivileged(null);
        this.setDataDomainObjectPrivileged(null);
        this.setDataTypePrivileged(DataProcessor.DATATYPE_UNKNOWN);
        this.setProcessingAttributesObjectPrivileged(null);
    }

    /**
     * Method clearData
     */
    public void clearData()
    {
        // Zeroes only the first m_DataByteSize bytes. After freeData the array is null and this
        // does nothing.
        if(m_Data != null)
        {
            int size = m_DataByteSize;
            for(int i = 0; i < size; i++)
            {
                m_Data[i] = 0;
            }
        }
    }

    /**
     * Method freeData - releases the data array
     */
    void freeData()
    {
        // Dropping the array and zeroing the size together keeps clearData and setData within
        // bounds.
        m_Data = null;
        m_DataByteSize = 0;
    }

    /**
     * Method setData.
     * @param type
     * @param value
     */
    public void setData(int type, float value)
    {
        // Fills every element of the buffer with one value, using the element width that the type
        // code selects. Codes 1 and 2 write bytes, 3 and 4 write shorts, 5 and 6 write ints, and 7
        // writes floats. Any other code leaves the buffer untouched. This method does not check
        // the lock, so callers must make sure the buffer is not being read or moved meanwhile.
        byte data[]     = m_Data;
        int  dataLength = m_DataByteSize;
        long longValue;
        switch(type)
        {
            case DataProcessor.DATATYPE_SBYTE:
            case DataProcessor.DATATYPE_UBYTE:
            {
                // For the integer types the float is first truncated toward zero and then masked
                // down to the element width. So 300.0 written as a byte becomes 300 & 0xFF = 44,
                // and -1.0 becomes 0xFF.
                longValue = (long)value;
                
                byte byteValue = (byte)(longValue & 0xFFL);
                for(int i = 0; i < dataLength; i++)
                {
                    data[i] = byteValue; 
                }
            }
            break;
            case DataProcessor.DATATYPE_SSHORT:
            case DataProcessor.DATATYPE_USHORT:
            {
                // The element count rounds down. With the 1048576 byte default this gives 524288
                // shorts at byte offsets 0, 2, 4 and so on. An odd trailing byte keeps its
                // previous contents.
                int numShorts = (dataLength >> 1);

                longValue = (long)value;
                
                short shortValue = (short)(longValue & 0xFFFFL);
                for(int i = 0; i < numShorts; i++)
                {
                    m_ByteIO.writeShort(shortValue, (i<<1), data);
                }
            }
            break;
            case DataProcessor.DATATYPE_SLONG:
            case DataProcessor.DATATYPE_ULONG:
            {
                // The count rounds down here too. A 1048576 byte block holds 262144 ints, and any
                // 1 to 3 leftover bytes are not written.
                int numInts = (dataLength >> 2);

                longValue = (long)value;
                int intValue = (int)(longValue & 0xFFFFFFFFL);
                for(int i = 0; i < numInts; i++)
                {
                    m_ByteIO.writeInt(intValue, (i<<2), data);
                }
            }
            break;
            case DataProcessor.DATATYPE_FLOAT:
            {
                int numFloats = (dataLength >> 2);
                for(int i = 0; i < numFloats; i++)
                {
                    m_ByteIO.writeFloat(value, (i<<2), data);
                }
            }
            break;
            default:
            {
            }
        }
    }

    /**
     * Method setOwner sets the string identifying the owner of this data.
     * @param owner
     */
    public synchronized void setOwner(String owner)
    {
        if(isLocked())
        {
            m_Owner = owner;
        }
        else
        {
            Debug.warn(this,"setOwner() - Attempted to set attribute on unlocked object.");
        }
    }


    /**
     * Method getOwner retrieves the string identifying the owner of this data.  This method
     * will only work when the owner is locked.  Otherwise, further updates to the owner via
     * the setOwnerPrivileged method will result in the incorrect string being read.
     * @return String
     */
    public synchronized String getOwner()
    {
        String owner = null;
        if(isLocked())
        {
            owner = m_Owner;
        }
        else
        {
            Debug.warn(this,"getOwner() - Attempted to get attribute on unlocked object.");
        }

        return owner;
    }


    /**
     * Method setOwnerPrivileged ignores the lock status of this object and sets
     * the string identifying the owner of this data.
     * @param owner
     */
    void setOwnerPrivileged(String owner)
    {
        m_Owner = owner;
    }


    /**
     * Method getOwnerPrivileged retrieves the string identifying the owner of this data. Ignores the lock status of the data.
     * This method will possibly obtain incorrect data if the object is updated while it is locked.  Intended for use only when
     * relocating data to a new owner object.
     * @return String
     */
    String getOwnerPrivileged()
    {
        return m_Owner;
    }


    /**
     * Method getCreationTimestampPrivileged retrieves the time when this object was created.
     * @return
     */
    long getCreationTimestampPrivileged()
    {
        return m_CreationTimestamp;
    }

    /**
     * Unlike most attributes, the priority, availability and valid-data flag are readable and
     * writable without the lock.
     */
    public int getDataPriority()
    {
        return m_DataPriority;
    }

    public void setDataPriority(int priority)
    {
        m_DataPriority = priority;
    }

    /**
     * @return
     */
    public boolean isAvailable()
    {
    		return m_Available;
    }

    /**
     * @param b
     */
    public void setAvailable(boolean b)
    {
        m_Available = b;
    }


	/**
	 * Description of attributes
	 *
	 * @return    String description of attributes...
	 */
	public String getObjectDescription()
	{
    	StringBuffer objectDescription = new StringBuffer();
        
        objectDescription.append("DataByteSize=").append(m_DataByteSize);
        objectDescription.append(", ProcessingAttributesObject=").append(m_ProcessingAttributesObject);
        objectDescription.append(", DataDomainObject=").append(m_DataDomainObject);
        objectDescription.append(", Locked=").append(m_Locked);
        objectDescription.append(", Available=").append(m_Available);
        objectDescription.append(", Priority=").append(m_DataPriority);
        objectDescription.append(", KeyID=").append(m_KeyID);
        objectDescription.append(", Owner=").append(m_Owner);
        // Appends the array reference, not its contents.
        objectDescription.append(", Data=").append(m_Data);
        objectDescription.append(", LockCount=").append(m_LockCount);
        objectDescription.append(", DataType=").append(m_DataType);
        objectDescription.append(", HasValidData=").append(m_HasValidData);

		return objectDescription.toString();
	}
	
	/**
	 * Reads one element as a float. offset counts elements and is scaled by the element width, but
	 * dataXOffset is a raw byte offset added unscaled. For example, with type 3, offset 5 and
	 * dataXOffset 100, the short is read from bytes 110 and 111. The block must be locked, because
	 * the buffer comes from getDataBuffer.
	 */
	public float getBufferDataValue(int offset, int dataXOffset)
	{
		float value;
		byte [] data = getDataBuffer();
	    switch(m_DataType)
    	{
        	case DataProcessor.DATATYPE_SBYTE:
        	{
			    // Type 1 keeps the sign, so byte 0xFF reads as -1. Type 2 masks the byte, so the
			    // same byte reads as 255.
			    value = data[dataXOffset + offset];
			}
   			break;
        	case DataProcessor.DATATYPE_UBYTE:
        	{
			    value = (0xFF & data[dataXOffset + offset]);
			}
    		break;
        	case DataProcessor.DATATYPE_SSHORT:
        	{
			    value = m_ByteIO.readShort(dataXOffset + (offset << 1), data);
			}
    	    break;
        	case DataProcessor.DATATYPE_USHORT:
        	{
        		value = m_ByteIO.readUShort(dataXOffset + (offset << 1), data);
			}
    	    break;
        	case DataProcessor.DATATYPE_SLONG:
        	case DataProcessor.DATATYPE_ULONG:
        	{
			    // Codes 5 and 6 are read the same way, as a signed int.
			    value = m_ByteIO.readInt(dataXOffset + (offset << 2), data);
			}
    		break;
        	case DataProcessor.DATATYPE_FLOAT:
        	{
        		value = m_ByteIO.readFloat(dataXOffset + (offset << 2), data);
			}
    		break;
        	default:
			{
			    // An unknown data type, including -1 for none, yields NaN rather than a number.
			    value = Float.NaN;
			}
		}

		return value;
	}


    /**
     * @return
     */
    public boolean isContainsValidData()
    {
        return m_HasValidData;
    }

    /**
     * @param b
     */
    public void setContainsValidData(boolean b)
    {
        m_HasValidData = b;
    }
}
