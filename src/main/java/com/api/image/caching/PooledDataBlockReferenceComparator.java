/*
 * Orders PooledDataBlockReference snapshots by one attribute chosen when the comparator is built,
 * as any java.util.Comparator. The sorting ID selects one of ten cases in compare. String
 * attributes put null first and otherwise use String.compareTo, while numeric attributes use
 * explicit greater/less tests that yield -1, 0 or 1. A reverse flag then negates whatever the case
 * produced, so each instance sorts in one fixed direction.
 */
package com.api.image.caching;

import java.util.Comparator;

public class PooledDataBlockReferenceComparator implements Comparator<PooledDataBlockReference>
{	
	/**
	 * Sorting IDs for the constructor; the domain and processing IDs sort on the names stored at
	 * snapshot time, not on the cloned objects.
	 */
	public static final int SORT_ATTR_OBJECT = 0;
	public static final int SORT_ATTR_ORDERING = 1;
	public static final int SORT_ATTR_LOCK_COUNT = 2;
	public static final int SORT_ATTR_CREATED = 3;
	public static final int SORT_ATTR_BYTE_SIZE = 4;
	public static final int SORT_ATTR_DATA_TYPE = 5;
	public static final int SORT_ATTR_OWNER = 6;
	public static final int SORT_ATTR_KEYID = 7;
	public static final int SORT_ATTR_DOMAIN_OBJ = 8;
	public static final int SORT_ATTR_PROCESSING_OBJ = 9;	
	
	/**
	 * Both values are fixed for the life of the comparator, so a different column or direction
	 * needs a new instance.
	 */
	public PooledDataBlockReferenceComparator(int sortingID, boolean isReverseSort)
	{
		m_SortingID   = sortingID;
		m_ReverseSort = isReverseSort;
	}
	
    @Override
	public int compare(PooledDataBlockReference ref1, PooledDataBlockReference ref2)
    {
    	int result    = 1;        	
    	Object objA   = null;
    	Object objB   = null;
        
        switch(m_SortingID)
        {
	    	case PooledDataBlockReferenceComparator.SORT_ATTR_OBJECT:   
	    		
	    		objA = ref1.m_SourceObjectName;
	    		objB = ref2.m_SourceObjectName;	    		
	    		// For example, "B" against null gives 1, so the null name sorts first, and two
	    		// nulls give 0. Two non-null names compare case-sensitively: "a" against "B" gives
	    		// 97 - 66 = 31, so lowercase sorts after uppercase.
	    		if(objA != null)
                {
                	if(objB != null)
                	{                		
                		result = ((String)objA).compareTo((String)objB);
                	}
                	else
                	{
                		result = (1);                		
                	}
                }
	    		else if(objB != null)
                {
                    result = (-1);
                }
                else
                {
                    result = (0);
                }     	 
	    		break;
	    	
	    	case PooledDataBlockReferenceComparator.SORT_ATTR_ORDERING: 
	    		{
	    		// Explicit tests rather than subtraction keep the result at -1, 0 or 1 and avoid
	    		// int overflow when the values are far apart.
	    		if(ref1.m_Ordering > ref2.m_Ordering)
                {
                    result = (1);
                }
                else if(ref1.m_Ordering < ref2.m_Ordering)
                {
                    result = (-1);
                }
                else
                {
                    result = (0);
                }
	    		}
	    		break;
	    		
	    	case PooledDataBlockReferenceComparator.SORT_ATTR_LOCK_COUNT: 
            	// A reference with more locks sorts after one with fewer, for example 3 against 1
            	// gives 1.
            	if(ref1.m_LockCount > ref2.m_LockCount)
                {
                    result = (1);
                }
                else if(ref1.m_LockCount < ref2.m_LockCount)
                {
                    result = (-1);
                }
                else
                {
                    result = (0);
                }
                break;
	    		
	    	case PooledDataBlockReferenceComparator.SORT_ATTR_CREATED:  
            	// The long timestamps are compared directly, so in forward order the
            	// earlier-created block comes first.
            	if(ref1.m_CreationTimestamp > ref2.m_CreationTimestamp)
                {
                    result = (1);
                }
                else if(ref1.m_CreationTimestamp < ref2.m_CreationTimestamp)
                {
                    result = (-1);
                }
                else
                {
                    result = (0);
                }
                break;
	    		
	    	case PooledDataBlockReferenceComparator.SORT_ATTR_BYTE_SIZE:  
            	// For example, 4096 bytes against 1024 gives 1, so larger blocks sort after
            	// smaller ones.
            	if(ref1.m_DataByteSize > ref2.m_DataByteSize)
                {
                    result = (1);
                }
                else if(ref1.m_DataByteSize < ref2.m_DataByteSize)
                {
                    result = (-1);
                }
                else
                {
                    result = (0);
                }
                break; 	    	
	    		
	    	case PooledDataBlockReferenceComparator.SORT_ATTR_DATA_TYPE:  
            	// This compares the raw type codes, not the byte size per element that
            	// getDataTypeByteSize derives from them.
            	if(ref1.m_DataType > ref2.m_DataType)
                {
                    result = (1);
                }
                else if(ref1.m_DataType < ref2.m_DataType)
                {
                    result = (-1);
                }
                else
                {
                    result = (0);
                }
                break;
                
	    	case PooledDataBlockReferenceComparator.SORT_ATTR_OWNER:  
	    		
	    		// Owners follow the same null-first, case-sensitive rule as the source name.
	    		objA = ref1.m_Owner;
	    		objB = ref2.m_Owner;	    		
	    		if(objA != null)
                {
                	if(objB != null)
                	{                		
                		result = ((String)objA).compareTo((String)objB);
                	}
                	else
                	{
                		result = (1);                		
                	}
                }
	    		else if(objB != null)
                {
                    result = (-1);
                }
                else
                {
                    result = (0);
                }     	 	    		
	    		break;
	    		
	    	case PooledDataBlockReferenceComparator.SORT_ATTR_KEYID:  
	    		
	    		// Key IDs use the same null-first string ordering.
	    		objA = ref1.m_KeyID;
	    		objB = ref2.m_KeyID;	    		
	    		if(objA != null)
                {
                	if(objB != null)
                	{                		
                		result = ((String)objA).compareTo((String)objB);
                	}
                	else
                	{
                		result = (1);                		
                	}
                }
	    		else if(objB != null)
                {
                    result = (-1);
                }
                else
                {
                    result = (0);
                }     	 		    		
	    		break;
	    		
	    	case PooledDataBlockReferenceComparator.SORT_ATTR_DOMAIN_OBJ:  
	    		
	    		// This sorts on the domain name taken from toString when the snapshot was made.
	    		objA = ref1.m_DataDomainObjectName;
	    		objB = ref2.m_DataDomainObjectName;	    		
	    		if(objA != null)
                {
                	if(objB != null)
                	{                		
                		result = ((String)objA).compareTo((String)objB);
                	}
                	else
                	{
                		result = (1);                		
                	}
                }
	    		else if(objB != null)
                {
                    result = (-1);
                }
                else
                {
                    result = (0);
                }     	
	    		break;
	    		
	    	case PooledDataBlockReferenceComparator.SORT_ATTR_PROCESSING_OBJ:  
	    		
	    		// This sorts on the processing attributes name taken before cloning, with null
	    		// first.
	    		objA = ref1.m_ProcessingAttributesObjectName;
	    		objB = ref2.m_ProcessingAttributesObjectName;	    		
	    		if(objA != null)
                {
                	if(objB != null)
                	{                		
                		result = ((String)objA).compareTo((String)objB);
                	}
                	else
                	{
                		result = (1);                		
                	}
                }
	    		else if(objB != null)
                {
                    result = (-1);
                }
                else
                {
                    result = (0);
                }     	
	    		break;	    			    		
	    		
    		default:
            
        }
        
        // Negating flips every outcome: sizes 1024 against 4096 give -1, which becomes 1, so
        // larger blocks come first and null names move last.
        if(m_ReverseSort == true)
        {
        	result *= -1; // reverse sort
        }
        
	    return result;
	}
    
    private int m_SortingID;
	private boolean m_ReverseSort;
}
