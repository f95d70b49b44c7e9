/*
 * Takes a snapshot of a PooledDataBlock's state so it can be listed or sorted without going back
 * to the block. The constructor reads each value once, through the block's privileged getters.
 * Later changes to the block's flags, counts and names therefore do not show here, and the
 * attribute and domain objects are kept as clones. Fields are package-private, so
 * PooledDataBlockReferenceComparator in the same package reads them directly. The ordering value
 * is the only field with a setter, so it is the one meant to change afterward.
 */
package com.api.image.caching;

import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.DataBlockDomain;
import com.api.image.processing.dataprocessors.DataProcessingAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;

public class PooledDataBlockReference
{	
	/**
	 * Constructor
	 */
	public PooledDataBlockReference()
	{
		
	}
	
	/**
	 * Constructor that takes the pooled data block reference
	 * @param block
	 * @param ordering
	 */
	public PooledDataBlockReference(PooledDataBlock block, int ordering)
	{		
		// block must not be null, because _init dereferences it at once.
		_init(block, ordering);		
	}
	
	/**
	 * init with a block
	 * @param block
	 * @param ordering
	 */
	private void _init(PooledDataBlock block, int ordering)
	{
		// The name is taken from the block's own object before cloning, and the comparator sorts
		// on this name rather than on the clone.
		DataProcessingAttributes attr = block.getDataProcessingAttributesObjectPrivileged();		
		if(attr != null)
		{
			m_ProcessingAttributesObjectName = attr.toString();
			m_ProcessingAttributesObject 	 = (DataProcessingAttributes)attr.clone();
		}
		else
		{
			// With no attributes object, both the name and the clone stay null, and the comparator
			// sorts a null name before any non-null one.
			m_ProcessingAttributesObjectName = null;
			m_ProcessingAttributesObject 	 = null;
		}	
		
		DataBlockDomain domain = block.getDataDomainObjectPrivileged();
		if(domain != null)
		{
			m_DataDomainObjectName = domain.toString();
			m_DataDomainObject	   = (DataBlockDomain)domain.clone();
		}
		else
		{
			m_DataDomainObjectName = null;
			m_DataDomainObject	   = null;
		}	
		
		// The block's toString result is kept as the source name that SORT_ATTR_OBJECT sorts on.
		m_SourceObjectName   = block.toString();
		m_Locked			 = block.isLocked();
		m_Available			 = block.isAvailable();
		m_DataPriority		 = block.getDataPriority();
		m_LockCount			 = block.getLockCount();
		m_KeyID				 = block.getKeyIDPrivileged();
		m_Owner				 = block.getOwnerPrivileged();
		m_DataByteSize	 	 = block.getDataBlockSizePrivileged();
		m_Data				 = block.getDataBufferPrivileged();
		m_DataType		 	 = block.getDataTypePrivileged();
		m_CreationTimestamp  = block.getCreationTimestampPrivileged();
		m_HasValidData		 = block.isContainsValidData();
		// The ordering comes from the caller, not from the block, and is the value that
		// SORT_ATTR_ORDERING sorts on.
		m_Ordering			 = ordering;		
	}		
	
	public DataProcessingAttributes getDataProcessingAttributesObject(){return m_ProcessingAttributesObject;}
	public String getDataProcessingAttributesObjectName(){return m_ProcessingAttributesObjectName;}
	public DataBlockDomain getDataDomainObject(){return m_DataDomainObject;}
	public String getDataDomainObjectName(){return m_DataDomainObjectName;}
	public byte[] getDataBuffer(){return m_Data;}
	public boolean isLocked(){ return m_Locked;	} 
	public boolean isAvailable(){ return m_Available;}
	public int getDataPriority(){ return m_DataPriority;} 
	public int getLockCount(){ return m_LockCount;}
	public int getDataBlockSize(){ return m_DataByteSize;} 
	public String getKeyID(){ return m_KeyID;}
	public int getDataType(){return m_DataType;} 
	/**
	 * The byte size per element is worked out from m_DataType on every call rather than stored.
	 */
	public int getDataTypeByteSize(){return DataProcessor.getDataTypeByteSize(m_DataType);} 
	public String getOwner(){return m_Owner;} 
	public long getCreationTimestamp(){return m_CreationTimestamp;}
	public int getOrdering(){return m_Ordering;}
	public void setOrdering(int ordering){m_Ordering = ordering;}
	public String getSourceObjectName(){return m_SourceObjectName;}
	
	/**
	 * Builds comma-separated key=value text; null objects print as "null", and the byte array
	 * prints its type and identity hash rather than its contents, because arrays keep
	 * Object.toString. The source name, ordering and timestamp are not included.
	 */
	public String getObjectDescription()
	{
		String desc = "";
		
		desc += "DataByteSize=" + m_DataByteSize;
		desc += ", ProcessingAttributesObject=" + m_ProcessingAttributesObject;
		desc += ", DataDomainObject=" + m_DataDomainObject;
		desc += ", Locked=" + m_Locked;
		desc += ", Available=" + m_Available;
		desc += ", Priority=" + m_DataPriority;
		desc += ", KeyID=" + m_KeyID;
		desc += ", Owner=" + m_Owner;
		desc += ", Data=" + m_Data;
		desc += ", LockCount=" + m_LockCount;
		desc += ", DataType=" + m_DataType;
		desc += ", HasValidData=" + m_HasValidData;		
		
		return desc;
	}
	
	int m_DataByteSize;	
	DataProcessingAttributes m_ProcessingAttributesObject;
	String m_ProcessingAttributesObjectName;
	DataBlockDomain m_DataDomainObject;
	String m_DataDomainObjectName;
	String m_SourceObjectName;
	boolean m_Locked;
	String m_KeyID;
	String m_Owner;	
	byte[] m_Data;
	int m_LockCount;
	int m_DataType;	
	InterfaceByteArrayIO m_ByteIO;
	long m_CreationTimestamp;	
	private int     m_DataPriority;
	private boolean m_Available;
	/**
	 * Left at 0 by the no-argument constructor until setOrdering is called.
	 */
	int m_Ordering;
	private boolean m_HasValidData;
}
