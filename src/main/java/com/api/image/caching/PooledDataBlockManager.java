package com.api.image.caching;

import com.api.framework.util.Debug;
import com.api.image.DataBlockDomain;
import com.api.image.exception.FailedToAllocateMemoryException;

import java.util.ArrayList;
import java.util.Vector;

/**
 *
 * This class manages the parceling out of the baseline pool memory. It will handle the allocation and the
 * de-allocation of the pooled memory. This class will create PooledData blocks that can be used as a pool
 * for the PooledImageSegmentTiles.
 *
 */
public class PooledDataBlockManager
{
  /** Constants **/
  private static final int ONE_MEG 					= 1048576;
  /**
   * Subtracted from the VM maximum in bytes, so 4000 stays a byte count and the result is not a
   * megabyte figure.
   */
  private static final int DEFAULT_RESERVED_MEGABYTES_MEMORY 			= 4000;
  /**
   * Megabytes of VM headroom that allocation checks keep free on top of the requested block size.
   */
  private static final int DEFAULT_RESERVED_MINIMUM_MEGABYTES_MEMORY 	= 5;
  
  
  /** Instance Variables **/
  private static PooledDataBlockManager s_Instance 	= null;										// The shared singleton instance.  
  /**
   * Order matters: index 0 is the least recently acquired block, the end is the most recent, and
   * eviction scans from the front.
   */
  private final ArrayList<PooledDataBlock> m_DataBlockPool;												// The allocated data in the pool
  /**
   * A Vector so the listener list can be cloned before events are sent out.
   */
  private final Vector<PooledDataBlockManagerListener> m_Listeners;										// Listens for PDB events
  /**
   * Read once from Runtime.maxMemory(), so it never reflects later heap changes.
   */
  private final long m_TotalMemorySize;																	// The total allotted size of the VM.  
  
  /** Instance Variables - this values determine the amount of memory available and to keep free **/
  private long m_MaxPoolMemoryFree;																		// The pool memory still free to use
  /**
   * Pool budget in bytes; at least 200 MB when set by setApplicationReservedMemory, whatever the
   * fraction gives.
   */
  private long m_MaxPoolMemoryAvailable;
  /**
   * Holds the VM maximum minus the reserved value; it is written here but read by no shown method.
   */
  private long m_ReservedMegabytesMemory;																
  /**
   * Kept in megabytes and multiplied by ONE_MEG at each use.
   */
  private int m_ReservedMinimumMegabytesMemory;
  /**
   * Once false, acquirePooledDataBlock stops growing the pool; nothing shown sets it back to
   * true.
   */
  private boolean m_IsPoolSpaceAvailable;
  /**
   * Cached so each memory query goes to the same Runtime object.
   */
  private final Runtime m_Runtime = Runtime.getRuntime();

  /** Class Methods **/

  /**
   * The private constructor; use getSharedInstance() to obtain the instance.
   * 
   * @throws FailedToAllocateMemoryException
   */
  private PooledDataBlockManager() throws FailedToAllocateMemoryException
  {
     // Create the vector to hold the pooled data blocks.
     m_DataBlockPool = new ArrayList<PooledDataBlock>();
     // Listener list starts empty, so no events are built until someone registers.
     m_Listeners = new Vector<PooledDataBlockManagerListener>();
     
     // Get our total memory
     m_TotalMemorySize = m_Runtime.maxMemory(); 
     // Starts true so acquirePooledDataBlock may grow the pool.
     m_IsPoolSpaceAvailable = true;
     
     // Use the default memory settings.
     setApplicationReservedMemory(DEFAULT_RESERVED_MEGABYTES_MEMORY, DEFAULT_RESERVED_MINIMUM_MEGABYTES_MEMORY);
  }

  /**
   * Gets the singleton instance of the PooledDataBlockManager class.
   * This will return null IF an internal exception is thrown during instantiation.
   * 
   * @return The singleton instance of the PooledDataBlockManager class or null.
   */
  public static synchronized PooledDataBlockManager getSharedInstance()
  {
     // The whole method is synchronized, so two threads cannot both build an instance.
     if (s_Instance == null)
     {
        // A failed constructor leaves s_Instance null, so the next call tries again.
        try
        {
           s_Instance = new PooledDataBlockManager();
        }
        catch (Exception e)
        {
           // Failures are only logged here, so callers must handle a null return.
           Debug.warn("PooledDataBlockManager::getSharedInstance() - Exception");
        }
     }
     return s_Instance;
  }

  /** Instance Methods **/	
 	
  public synchronized void setApplicationReservedMemory(int integerReservedMegabytes, int integerReservedMinimumMegabytes)
  { 		
     // For example, a 2000 MB heap at 0.2 gives a 400 MB pool, while a 500 MB heap gives 100 MB
     // and is raised to the 200 MB floor.
     double dblReservedMemoryFraction = 0.2;		// Use 20% of memory by default
     // A malformed ReservedMemoryFraction property is ignored and the 0.2 default stays in use.
     try
     {
        if (System.getProperty("ReservedMemoryFraction") != null)
        {
           dblReservedMemoryFraction = Double.valueOf(System.getProperty("ReservedMemoryFraction"));
        }
     }
     catch (Exception e) {}
     
     // Calculate our max pool available from fraction of total memory allocated to use. 
     m_MaxPoolMemoryAvailable = (long)(dblReservedMemoryFraction * m_TotalMemorySize);
     // 200 * ONE_MEG is about 209.7 million and still fits in an int, so the multiplication does
     // not overflow.
     m_MaxPoolMemoryAvailable = Math.max(m_MaxPoolMemoryAvailable, 200 * ONE_MEG);
          	
     // Set the max we can use.          	
     m_MaxPoolMemoryFree = m_MaxPoolMemoryAvailable;
     
     // Set reserved memory
     m_ReservedMegabytesMemory = m_TotalMemorySize - integerReservedMegabytes;
     // Calling this again resets the free budget to the full amount even when blocks already
     // exist, so the free count can then overstate the real headroom.
     m_ReservedMinimumMegabytesMemory = integerReservedMinimumMegabytes;
    	
  }
  
  /**
   * Allocates a PooledDataBlock of the default size and adds it to the pool.
   * 
   * @return PooledDataBlock The new block, or null if it could not be allocated.
   */
  public synchronized PooledDataBlock allocateDataBlock()
  	throws FailedToAllocateMemoryException
  {
	// The default size comes from PooledDataBlock, so this total budget depends on that class.
	return allocateDataBlock(PooledDataBlock.getDefaultDataBlockSize());
  }

  /**
   * Allocates a PooledDataBlock of the requested size and adds it to the pool. If the pool
   * does not have enough free memory, the oldest unlocked blocks are freed to make room.
   * 
   * @return PooledDataBlock The new block, or null if it could not be allocated.
   */
  public synchronized PooledDataBlock allocateDataBlock(long longRequestedSize)
  	throws FailedToAllocateMemoryException
  {
    	// Define the new PooledDataBlock to return
      PooledDataBlock objectNewDataBlock = null;
     
      // Make sure we even have this much available first in our Pool.
     if (m_MaxPoolMemoryFree > longRequestedSize)
     {
      	// Create the new block from system memory
    	objectNewDataBlock = allocateDataBlockFromSystemMemory(longRequestedSize, true);
     }
     else if ( (m_DataBlockPool.size() > 0) && (longRequestedSize > PooledDataBlock.getDefaultDataBlockSize()) )
     {
    	 // Calc how much space we have
    	 ArrayList<PooledDataBlock> vectorPDBsToFree = new ArrayList<PooledDataBlock>();
    	 // Starting from the free budget minus the minimum reserve means evicted blocks only need
    	 // to cover the shortfall.
    	 long sumPotentialFreedMemory = m_MaxPoolMemoryFree - (m_ReservedMinimumMegabytesMemory * ONE_MEG);
    	     	 
    	 // Loop around and then calc any oldest one we can free to make room
		 int intSize = m_DataBlockPool.size();
		 // Only the eviction path runs when the request is at least as large as the remaining
		 // budget. A request of the default size or smaller never evicts and returns null.
		 PooledDataBlock tempPooledDataBlock;
		 // Scans from index 0, the least recently acquired end, so the oldest unlocked blocks are
		 // chosen first.
		 for (int i = 0; i < intSize; i++ )
		 {
		   // Blocks are only collected here; the pool is not changed while it is being indexed.
		   tempPooledDataBlock = m_DataBlockPool.get(i);
		   // Locked blocks are in use and are never chosen for freeing.
		   if (tempPooledDataBlock.isLocked() == false)
		   {
			   // Adds the raw block size without the 78-byte per-block overhead that
			   // freePooledDataBlock credits back.
			   sumPotentialFreedMemory += tempPooledDataBlock.getDataBlockSize();
			   vectorPDBsToFree.add(tempPooledDataBlock);
     	 
			   // Stops as soon as enough is gathered, so no more blocks are freed than needed.
			   if (sumPotentialFreedMemory >= longRequestedSize)
		       {
				   break;
		       }
		   }
		 }

		 // Double check we have enough free.
         if (sumPotentialFreedMemory >= longRequestedSize)
         {
        	 // Free what we need
        	 int intSizePools = vectorPDBsToFree.size();
        	 // Blocks are freed only after the check confirms the total is enough, so a short
        	 // total evicts nothing.
        	 for (int i = 0; i < intSizePools; i++ )
        	 {
        		// freePooledDataBlock skips blocks that are unavailable, so the amount actually
        		// reclaimed can be less than was counted.
        		freePooledDataBlock(vectorPDBsToFree.get(i));
        	 }

        	 // We should have data here now
        	 vectorPDBsToFree.clear();
        	 // Clearing these locals has no effect on behavior.
        	 vectorPDBsToFree = null;
        	 tempPooledDataBlock = null;
        	 // Passes false to skip the VM headroom check, since the blocks just freed are
        	 // expected to supply the memory.
        	 objectNewDataBlock = allocateDataBlockFromSystemMemory(longRequestedSize, false);
        	 
        	 // The evicted blocks stay freed even when this allocation fails.
        	 if (objectNewDataBlock == null)
        	 {
        	   // Logs that the freed memory could not be reused for the new block.
        	   Debug.warn(this, "allocateDataBlock() - Failed to reallocate freed memory from the VM.");
  		       // Returns null.
  		       return objectNewDataBlock;
        	 }
         }
         else
         {
  		   // Returns null because unlocked blocks could not cover the request and nothing was
  		   // freed.
  		   return objectNewDataBlock;
         }
     }
    
	 // Null if neither branch produced a block.
	 return objectNewDataBlock;
  }

  /**
   * Allocates a PooledDataBlock of the default size from system memory, checking
   * that enough VM memory is available, and adds it to the pool.
   * 
   * @return PooledDataBlock The new block, or null if it could not be allocated.
   */
  public synchronized PooledDataBlock allocateDataBlockFromSystemMemory()
  	throws FailedToAllocateMemoryException
  {
	// Always runs the VM headroom check.
	return allocateDataBlockFromSystemMemory(PooledDataBlock.getDefaultDataBlockSize(), true);
  }

  /**
   * Allocates a PooledDataBlock of the given size from system memory and adds it to the pool.
   * 
   * @param longSize The requested size of the PooledDataBlock to allocate.
   * @param boolCalcVMAvailable If true, we check to see if there is enough memory in the VM to allocate.
   * @return PooledDataBlock The newly allocated datablock; null if not able to allocate or if there is not enough VM memory. 
   * @throws FailedToAllocateMemoryException
   */
  public synchronized PooledDataBlock allocateDataBlockFromSystemMemory(long longSize, boolean boolCalcVMAvailable)
  	throws FailedToAllocateMemoryException
  {
     // Initialize the new PooledDataBlock object to null; and we'll know if we've created it or not.
     PooledDataBlock objectNewDataBlock = null;
     // The -1 defaults show up in the failure log when the VM was not measured.
     long longVMAvailable, longMaxVMAvailable, longVMAllocated, longVMFreeMemory, longVMUsed;
     // Chained assignment sets all five variables to -1.
     longVMAvailable = longMaxVMAvailable = longVMAllocated = longVMFreeMemory = longVMUsed = -1;
     
     // Used to tell if we are out of memory
     boolean boolContinue = true;
     
     // Check if we have enough memory in the VM
     if (boolCalcVMAvailable == true)
     {
    	// VM headroom is maxMemory minus used memory. For example, 1024 MB max with 600 MB
    	// committed and 100 MB of it free gives 1024 - 500 = 524 MB available.
    	longMaxVMAvailable = m_Runtime.maxMemory();	
     	// totalMemory is the heap committed so far, which can be less than maxMemory.
     	longVMAllocated = m_Runtime.totalMemory();	
     	// Free space inside the committed heap only.
     	longVMFreeMemory = m_Runtime.freeMemory();		 
     	// Bytes currently in use.
     	longVMUsed = longVMAllocated - longVMFreeMemory;
     	// Space the heap could still grow into plus its current free space.
     	longVMAvailable = longMaxVMAvailable - longVMUsed;
     		
     	// Now check that we have enough still over
     	if (longVMAvailable <= (m_ReservedMinimumMegabytesMemory * ONE_MEG) + longSize)
     	{
     	  // Skips the allocation entirely and returns null.
     	  boolContinue = false;
     	  // Latches pool growth off; acquirePooledDataBlock checks this flag.
     	  m_IsPoolSpaceAvailable = false;
     	}
     }
     
     // Allocation happens only when the check passed or was skipped.
     if (boolContinue == true)
     {    	
        // The size is cast to int, so a request above Integer.MAX_VALUE wraps.
        try
        {
           // Allocate a new PooledDataBlock object and store it in the pool vector.
           objectNewDataBlock = new PooledDataBlock((int)longSize);

           // Add the new PooledDataBlock object to the pool.
           m_DataBlockPool.add(objectNewDataBlock);

           // Bust the free allocation memory number
           m_MaxPoolMemoryFree -= (longSize + PooledDataBlock.OBJECT_SIZE);
           
           // Notify listeners
           _generateEvent(objectNewDataBlock, PooledDataBlockManagerEvent.PDB_ALLOCATED_EVENT);
        }
        catch(Exception e)
        {
     	  // Any allocation failure also stops future growth.
     	  m_IsPoolSpaceAvailable = false;
        	// The log includes every measured VM figure so a failed allocation can be diagnosed.
        	Debug.warn(this, "allocateDataBlockFromSystemMemory() - Failed to allocate PooledDataBlock. Calculated m_MaxPoolMemoryFree:" +
     	               m_MaxPoolMemoryFree + " Calculated Available VM Memory:" + longVMAvailable + " Requested Allocation Size:" + longSize + " Max VM:" + longMaxVMAvailable + " VM Allocated:" + longVMAllocated + " Used VM:" + longVMUsed +
     	               " Free VM:" + longVMFreeMemory + " Verified:" + boolCalcVMAvailable);
       	// Asks the VM for a garbage collection after a failure; the call is only a hint.
       	m_Runtime.gc();
        }
     }

     // Return the newly created PooledDataBlock object. May be null
     return objectNewDataBlock;
  }
  
  /**
   * Preallocates the given number of megabytes as blocks of the default size.
   * Allocation stops at the first block that cannot be allocated.
   *  
   * @param intSizeMegabytes The size in megabytes
   * @return The number of PDBs in the pool.
   * @throws FailedToAllocateMemoryException
   */
  public synchronized int preallocateDataBuffers(int intSizeMegabytes)
  	throws FailedToAllocateMemoryException
  {
  	// Preallocate the number of buffers specified.
  	int intNumberToAllocate = (int)(((float)(intSizeMegabytes * ONE_MEG)) / PooledDataBlock.getDefaultDataBlockSize());
  	// The count rounds down, so a leftover partial block is not allocated.
  	PooledDataBlock objectDataBlock = null;
  	// A thrown exception ends preallocation but keeps the blocks already made.
  	try
  	{		
     	// intSizeMegabytes * ONE_MEG is int math and overflows past 2047 MB.
     	for (int i = 0; i < intNumberToAllocate; i++)
     	{
     	  // Allocate a new PooledDataBlock object and store it in the pool vector.
     	  objectDataBlock = allocateDataBlockFromSystemMemory();
     	  		
     	  // If we failed to allocate, then jump out
     	  if (objectDataBlock == null)
     	  {
     		// Stops at the first failure, since later allocations would most likely fail too.
     		Debug.warn(this, "preallocateDataBuffers() - Failed to pre-allocate PooledDataBlock " + i);
     		// Leaves the loop after the first null block.
     		break;
     	  }
        }
  	}
  	catch(FailedToAllocateMemoryException e)
  	{
  	  // The exception is swallowed, so callers see only the pool count.
  	  Debug.warn(this, "preallocateDataBuffers() - Failed to pre-allocate one or more PooledDataBlocks. ", e);
  	}
  	
  	// Return the number of blocks in the pool.
  	return m_DataBlockPool.size();
  	
  }

  /**
   * Acquires a PooledDataBlock to use.  If no unlocked PooledDataBlock is available
   * and a new one cannot be allocated, then the first unlocked block of the lowest
   * priority is cleared and reused.
   *
   * Other uses may use this same PooledDataBlock to draw cached data if the keyID
   * and dataDomainObject match.
   *
   * @param strKeyID The image key ID.
   * @param strOwner The owner of the tile (ie. PooledTile's sessionID or
   * PooledImageSegment's tag). The owner is used to keep caches seperate.
   * @param dataDomainObject The data domain of the tile
   *
   * @return A PooledDataBlock.
   */
  public synchronized PooledDataBlock acquirePooledDataBlock(String strKeyID, String strOwner, DataBlockDomain dataDomainObject)
  {
     // Three-phase search: reuse a cached match, then take a free unowned block or grow the pool,
     // then evict the lowest-priority unlocked block.
     PooledDataBlock objectPooledDataBlock = null;
    	// Records the index so the reorder step can skip a block already at the end.
    	int intPDBLocation = -1;
    	// Set once any phase picks a block.
    	boolean boolFoundPDB = false;
    	
     // Get the pool of blocks.
     ArrayList<PooledDataBlock> vectorPooledDataBlocks = m_DataBlockPool;
    	// Size is read once before the loops; the pool is not changed until the final reorder.
    	int intNumPDBs = vectorPooledDataBlocks.size();
    	// The most recently used slot; a block already here needs no move.
    	int intLastLocation = intNumPDBs - 1;
    		
    	// We need the owner and data information to search for free cached blocks
    	if ( (strOwner != null) && (dataDomainObject != null) )
     {
     	// Loop thru all unlocked data blocks to see if we have an available PDB that matches our owner and has the same data cached.
     	PooledDataBlock tempPooledDataBlock;
     	// Searches from the newest end, so the most recently used matching block is reused.
     	for (int i = intLastLocation; i >= 0; i--)
     	{
          // Get the next block so we can review
    		  tempPooledDataBlock = vectorPooledDataBlocks.get(i);

    		  // If this one is appropriate, then us it
    		  if (tempPooledDataBlock.isAvailable() == true)
    		  {
    			 // Get the owner of the PDB
    			 String strPDBOwner = tempPooledDataBlock.getOwnerPrivileged();
    			 // Unowned blocks cannot hold a cached match for this owner.
    			 if (strPDBOwner != null)
    			 {
    			   // Check if they are the same
    			   if (strPDBOwner.compareTo(strOwner) == 0)
    		 	   {
    			     // Compare the keys (ImageFileID from the Key)
    			     String strPDBKeyID = tempPooledDataBlock.getKeyIDPrivileged();
    			     // A null strKeyID throws here when a block with a matching owner and key is
    			     // reached.
    			     if ( (strPDBKeyID != null) && (strPDBKeyID.compareTo(strKeyID) == 0) )
    				  {
     				    // The cached domain must cover the whole request; a partial overlap is not
     				    // reused.
     				    if (tempPooledDataBlock.getDataDomainObjectPrivileged().containsAllOf(dataDomainObject) == true)
    					 {
      			      // We found a match
    					    // Return this PDB
    					    objectPooledDataBlock = tempPooledDataBlock;
    						 // Locked before returning so other paths cannot evict or hand out the
    						 // block.
    						 objectPooledDataBlock.setLocked(true);
    						 // Index kept for the reorder check.
    						 intPDBLocation = i;
    					    // Skips the later phases.
    					    boolFoundPDB = true;
    					    // Stops at the first match found from the newest end.
    					    break;
    					 }
    				  }
    			   }
    			 }
    		}
        }
    }
    	
     // If we didn't find a perfect match already, we need to find an open PDB slot or allocate a new one.
     if (boolFoundPDB == false)
     {
    	 // Remember the first reusable blocks of each priority
    	 int intFirstLowestPriorityFile = -1;
    	 // The first unlocked block with priority 0 or 1 in oldest-first order; only these two
    	 // priorities can be evicted.
    	 int intFirstLowestPriorityFrame = -1;
    		 
     	// Second scan goes oldest first.
     	PooledDataBlock tempPooledDataBlock;
     	// Runs even when the cache lookup above was skipped.
     	for (int i = 0; i < intNumPDBs; i++)
     	{
          // Get the next block so we can review
    		  tempPooledDataBlock = vectorPooledDataBlocks.get(i);
    			
    		  // Only consider blocks that are available and not locked
     	  if ( (tempPooledDataBlock.isAvailable() == true) && (tempPooledDataBlock.isLocked() == false) )
     	  {
     		  // Read before the owner test, though only the eviction candidates use it.
     		  int intPriority = tempPooledDataBlock.getDataPriority();
     		  
     		  // If it has no owner, use it right away
     		  if (tempPooledDataBlock.getOwnerPrivileged() == null)
     		  {
     		    // An unowned block holds no cached data for anyone, so it is taken without
     		    // clearing.
     		    objectPooledDataBlock = tempPooledDataBlock;
     			 // Locked first so no other path can take it.
     			 objectPooledDataBlock.setLocked(true);								// Lock it
     			 // Key, owner and domain are stamped on it so later matches can find it.
     			 objectPooledDataBlock.setKeyIDPrivileged(strKeyID);					// Set its key id
     		    // Sets the new owner.
     		    objectPooledDataBlock.setOwnerPrivileged(strOwner);				   // Set the owner of the the PDB
     			 // The domain is cloned so later caller changes do not alter what the block
     			 // records.
     			 if (dataDomainObject != null)
     			 {
     				// Stores a clone of the requested domain.
     				objectPooledDataBlock.setDataDomainObjectPrivileged(dataDomainObject.cloneObject());	// Set the data we i currently have
     			 }
     			 else
     			 {
     				// A null domain means this block can never satisfy a cache lookup.
     				objectPooledDataBlock.setDataDomainObjectPrivileged(null);	// Set the data we i currently have
     			 }
	     		  // Clears processing attributes left from an earlier use.
	     		  objectPooledDataBlock.setProcessingAttributesObjectPrivileged(null);// There are no processing attribs right now
     			 // Priority is reset to 0, making the block the first to be evicted.
     			 objectPooledDataBlock.setDataPriority(PooledDataBlock.NORMAL_DATA_PRIORITY);										// There is no priority
     		    // Index kept for the reorder check.
     		    intPDBLocation = i;
     		    // Ends the search.
     		    boolFoundPDB = true;
     		    // Stops at the first unowned block.
     		    break;
     		  }
     		  else
     		  {
     		    // Check if this one is lower in priority
     		    if ((intFirstLowestPriorityFrame == -1) && (intPriority == PooledDataBlock.NORMAL_DATA_PRIORITY))
     			 {
     		      // Remembers only the first priority-0 block.
     		      intFirstLowestPriorityFrame = i;
     		    }
     		    else if ((intFirstLowestPriorityFile == -1) && (intPriority == PooledDataBlock.HIGH_DATA_PRIORITY))
     			 {
     		      // Remembers only the first priority-1 block; other priorities are never evicted.
     		      intFirstLowestPriorityFile = i;
     		    }
     		  }
     	  }
        }
    	 
     	// No free ones so create a new one if possible
     	if (boolFoundPDB == false)
     	{
    		 // The pool grows only while the growth latch is on and the free budget exceeds one
    		 // default block.
    		 if ((m_IsPoolSpaceAvailable == true) && (m_MaxPoolMemoryFree > PooledDataBlock.getDefaultDataBlockSize()))
    		 {
    			 // Null means the allocation did not happen.
    			 PooledDataBlock tmpPDB = null;
           	
    			 // Allocation errors fall through to the eviction phase instead of reaching the
    			 // caller.
    			 try
    			 {
    			   // Runs the VM headroom check.
    			   tmpPDB = allocateDataBlockFromSystemMemory(PooledDataBlock.getDefaultDataBlockSize(), true);
    			 }
    			 catch (Exception e)
    			 {
    				// Allocation failed, so fall back to eviction.
    				tmpPDB = null;
    				// Logs the allocation error.
    				Debug.warn(this, "acquirePooledDataBlock() - Exception in allocating PDB", e);
    			 }
            	
    			 // Check we have enough memory left here in the VM to make a new object
    			 if (tmpPDB != null)
    			 {
    		       // A new block is already at the end of the pool, but intPDBLocation stays -1,
    		       // so the reorder step still moves it there again.
    		       objectPooledDataBlock = tmpPDB;											// Set our lock to it
    			    // Lock it.
    			    objectPooledDataBlock.setLocked(true);								// Lock it
    				 // Set its key id.
    				 objectPooledDataBlock.setKeyIDPrivileged(strKeyID);					// Set its key id
    			    // Set the owner.
    			    objectPooledDataBlock.setOwnerPrivileged(strOwner);				// Set the owner of the the PDB
    		        // Clone the domain, or store null if there is none.
    		        if (dataDomainObject != null)
    			     {
    				   // Stores a clone of the requested domain.
    				   objectPooledDataBlock.setDataDomainObjectPrivileged(dataDomainObject.cloneObject());	// Set the data we i currently have
    			     }
    			     else
    			     {
    				   // No domain was given.
    				   objectPooledDataBlock.setDataDomainObjectPrivileged(null);	// Set the data we i currently have
    			     }
	    		     // No processing attributes yet.
	    		     objectPooledDataBlock.setProcessingAttributesObjectPrivileged(null);// There are no processing attribs right now
    			    // Priority is not set here, unlike the other two paths.
    			    boolFoundPDB = true;
    			 }
    		 }
    		
    		 // If we still haven't found one yet then take one from the priority list
     	  if (boolFoundPDB == false)
     	  {
     		 // Grab what to use in terms of priority level we will use
     		 int intLocationToUse = -1;
     		 // Priority 0 is evicted before priority 1.
     		 if (intFirstLowestPriorityFrame != -1)
     		 {
     		   // Use the first priority-0 block.
     		   intLocationToUse = intFirstLowestPriorityFrame;
     		 }
     		 else if (intFirstLowestPriorityFile != -1)
     			 {
     			 // Otherwise use the first priority-1 block.
     			 intLocationToUse = intFirstLowestPriorityFile;
     		 }
     			
    			// Now use them 
    			if (intLocationToUse != -1)
    			{
    				// Takes a block owned by someone else, dropping that owner's cached data.
    				objectPooledDataBlock = vectorPooledDataBlocks.get(intLocationToUse);       // Set our lock to it
    				// Lock it.
    				objectPooledDataBlock.setLocked(true);										      // Lock it
    		     // Clears the old cached data before the new identity is stamped on.
    		     objectPooledDataBlock.clearAttributes();									         // Clear out any cached data
    				// Set its key id.
    				objectPooledDataBlock.setKeyIDPrivileged(strKeyID);					         // Set its key id
    		     // Set the new owner.
    		     objectPooledDataBlock.setOwnerPrivileged(strOwner);							// Set the owner of the the PDB
    		     // Clone the domain, or store null if there is none.
    		     if (dataDomainObject != null)
    			  {
    				 // Stores a clone of the requested domain.
    				 objectPooledDataBlock.setDataDomainObjectPrivileged(dataDomainObject.cloneObject());	// Set the data we i currently have
    			  }
    			  else
    			  {
    				 // No domain was given.
    				 objectPooledDataBlock.setDataDomainObjectPrivileged(null);	// Set the data we i currently have
    			  }
    			  // Priority is reset to 0.
    			  objectPooledDataBlock.setDataPriority(PooledDataBlock.NORMAL_DATA_PRIORITY);									// There is no priority
     		    // Index kept for the reorder check.
     		    intPDBLocation = intLocationToUse;
     		    // The block was found by eviction.
     		    boolFoundPDB = true;
    			}
     		 else
     		 {
     		   // Logs that every block is locked or has a priority that cannot be evicted; the
     		   // method then returns null.
     		   Debug.warn(this, "acquirePooledDataBlock() - All PDB are LOCKED!!!");	
     		 }
     	  }
         }
     }

    	// Move this PDB to the top of the queue, so that it will be the last to be freed.
    	if ( (objectPooledDataBlock != null) && (intPDBLocation != intLastLocation) )
    	{
    	  // Moving the block to the end makes it the last choice for eviction in
    	  // allocateDataBlock.
    	  m_DataBlockPool.remove(objectPooledDataBlock);
    	  // The pool order is how recency is tracked.
    	  m_DataBlockPool.add(objectPooledDataBlock);
    	  // Clearing this local has no effect on behavior.
    	  vectorPooledDataBlocks = null;
    	}

    	// Return the newly acquired PooledDataBlock object
    	return objectPooledDataBlock;
  }

  /**
   * Marks the given pooled data block as unlocked.  Also, it set the pooled data
   * block's owner to null.  This way the pooled data block can be used by anyone
   * next.
   *
   * @param block PooledDataBlock to mark as unlocked.
   */
  public synchronized void releasePooledDataBlock(PooledDataBlock block)
  {
	// Reset for persistent data
    block.setOwner(null);
    // Unlocks the block; key, domain and cached data stay, but with no owner the block can be
    // taken directly.
    block.setLocked(false);
  }

  /**
   * Marks the given pooled data block as unlocked, but leaves in the cached data.
   * Also leaves the owner in the block.
   *
   * @param pooledDataBlock PooledDataBlock to mark as unlocked.
   */
  public synchronized void releasePooledDataBlockKeepCachedData(PooledDataBlock pooledDataBlock) {
    // Keeps the owner so the same owner's next acquire can reuse the cache.
    pooledDataBlock.setLocked(false);
  }

  /**
   * This frees the given PooledDataBlock from the memory pool.
   *
   * @param objectPooledDataBlock PooledDataBlock to free.
   */
  public synchronized void freePooledDataBlock(PooledDataBlock objectPooledDataBlock)
  {
    // Null input is ignored.
    if (objectPooledDataBlock != null)
    {
    	// Locked blocks are refused and only a warning is logged.
    	if (objectPooledDataBlock.isLocked() == false)
    	{
    		// Unavailable blocks are refused too, so clearDataBlocks can stop a block from being
    		// freed.
    		if (objectPooledDataBlock.isAvailable() == true)
    		{
    	     // From the end of the loop to the start, check if we found the PDB
    			PooledDataBlock tempPooledDataBlock;
    			// Searches newest first and compares by identity, not equals.
    			for (int i = m_DataBlockPool.size() - 1; i >= 0; i--)
    			{
    			  tempPooledDataBlock = m_DataBlockPool.get(i);
    			  // Reference comparison finds this exact block.
    			  if (tempPooledDataBlock == objectPooledDataBlock)
    			  {
    					// Get the size before we free it
    					long longOldPDBSize = tempPooledDataBlock.getDataBlockSizePrivileged();
    					
        			// Drop it from the vector and free up its data
           		m_DataBlockPool.remove(tempPooledDataBlock);				
           		// References are dropped before the data is freed.
           		tempPooledDataBlock.setDataDomainObjectPrivileged(null);
        			// Clears the processing attributes.
        			tempPooledDataBlock.setProcessingAttributesObjectPrivileged(null);
        			// Frees the block's data.
        			tempPooledDataBlock.freeData();
           		     
           		// Up the free amount of memory
           		m_MaxPoolMemoryFree += (longOldPDBSize + PooledDataBlock.OBJECT_SIZE);

      		      // Clearing this local has no effect on behavior.
      		      tempPooledDataBlock = null;
      		      // The free event carries no block, so listeners cannot tell which one was freed.
      		      _generateEvent(null, PooledDataBlockManagerEvent.PDB_FREE_EVENT);
        			
      		       // Stop the search
      		       break;
         	  }
    		 }

    	     // Clearing this local has no effect on behavior.
    	     tempPooledDataBlock = null;
    		}
    		else
    		{
    		   // Logs the refused free of an unavailable block.
    		   Debug.warn(this, "freePooledDataBlock() - Attempted to free unavailable PooledDataBlock.");
    		}
    	}
    	else
    	{
    	   // Logs the refused free of a locked block.
    	   Debug.warn(this, "freePooledDataBlock() - Attempted to free locked PooledDataBlock.");
    	}
    }
  }

  /**
   * This will remove all the unlocked data blocks.
   */
  public synchronized void removeUnLockedDataBlocks()
  {
  	// Unlike freePooledDataBlock, this removes unavailable unlocked blocks as well.
  	PooledDataBlock tempPooledDataBlock;
  	// Walking backwards keeps the remaining indexes valid while removing.
  	for (int i = m_DataBlockPool.size() - 1; i >= 0; i--)
  	{
  	  // Gets the next block to check.
  	  tempPooledDataBlock = m_DataBlockPool.get(i);
  	  // Only locked blocks survive.
  	  if (tempPooledDataBlock.isLocked() == false)
  	  {
  		// Get the size before we free it
 		  long longOldPDBSize = tempPooledDataBlock.getDataBlockSizePrivileged();
 		  	
 		  // Drop it from the vector and free up its data
    	  m_DataBlockPool.remove(tempPooledDataBlock);				
    	  // Frees the same way freePooledDataBlock does.
    	  tempPooledDataBlock.setDataDomainObjectPrivileged(null);
 		     // Clears the processing attributes.
 		     tempPooledDataBlock.setProcessingAttributesObjectPrivileged(null);
 		     // Frees the block's data.
 		     tempPooledDataBlock.freeData();
    	        		 
    	  // Up the free amount of memory
    	  m_MaxPoolMemoryFree += (longOldPDBSize + PooledDataBlock.OBJECT_SIZE);
  	  }
  	}
	// Sends one free event even when nothing was removed.
	_generateEvent(null, PooledDataBlockManagerEvent.PDB_FREE_EVENT);
  }
	
  /**
   * Marks all pooled data block as dirty so that the next time the given
   * image key is used it will know that it's cached data is dirty and not valid.
   *
   * @param strKey Key of the image whose data is being marked as dirty.
   * @param objectDataDomain Domain of image data to mark as dirty
   *                             (includes resolution of action region).
   * @return boolRegionCached If True, then we actually marked dirty a block which at least
   * contained a piece of the region in which we marked dirty
   */
  public synchronized boolean markDirtyDomain(String strKey, DataBlockDomain objectDataDomain)
  {
    // Stays false unless some block is cleared.
    boolean boolRegionCached = false;
    // Size is read once; the pool is not resized in the loop.
    int intNumDataBlocks = m_DataBlockPool.size();
    // Holds each block while it is checked.
    PooledDataBlock tempPooledDataBlock;
    // Checks every block, locked or not.
    for (int i = 0; i < intNumDataBlocks; i++)
    {
      // Gets the next block to check.
      tempPooledDataBlock = m_DataBlockPool.get(i);
      // Unkeyed blocks are skipped.
      String strPDBKey = tempPooledDataBlock.getKeyIDPrivileged();
      // Blocks with no domain are skipped; any partial overlap is enough to clear.
      if ( (strPDBKey != null) && (strPDBKey.compareTo(strKey) == 0) && (tempPooledDataBlock.getDataDomainObjectPrivileged() != null) && (tempPooledDataBlock.getDataDomainObjectPrivileged().containsPartOf(objectDataDomain) == true) )
      {
        // Clears the block's cached attributes.
        tempPooledDataBlock.clearAttributesPrivileged();
        // At least one block was cleared.
        boolRegionCached = true;
      }
    }
    
    // Clearing this local has no effect on behavior.
    tempPooledDataBlock = null;
    
    // Return our info
    return boolRegionCached;
  }
	
  /**
   * Marks all pooled data block as dirty so that the next time the given
   * image key is used it will know that it's cached data is dirty and not valid.
   *
   * @param strKey Key of the image whose data is being marked as dirty.
   * @param strOwner The name of the owner that is doing the clearing of blocks.
   * @param objectDataDomain Domain of image data to mark as dirty
   *                             (includes resolution of action region).
   * @return boolRegionCached If True, then we actually marked dirty a block which at least
   * contained a piece of the region in which we marked dirty
   */
  public synchronized boolean markDirtyDomainNotFromOwner(String strKey, String strOwner, DataBlockDomain objectDataDomain)
  {
     // Same as markDirtyDomain but skips blocks owned by strOwner.
     boolean boolRegionCached = false;
     // Size is read once.
     int intNumDataBlocks = m_DataBlockPool.size();
     // Holds each block while it is checked.
     PooledDataBlock tempPooledDataBlock;
     // Checks every block.
     for (int i = 0; i < intNumDataBlocks; i++)
     {
       // Gets the next block to check.
       tempPooledDataBlock = m_DataBlockPool.get(i);
       // Unkeyed blocks are skipped.
       String strPDBKey = tempPooledDataBlock.getKeyIDPrivileged();
       // A block with no owner counts as not owned by strOwner; a null domain throws here.
       if ( (strPDBKey != null) && (strPDBKey.compareTo(strKey) == 0) && 
    		   ((tempPooledDataBlock.getOwnerPrivileged() == null) || (tempPooledDataBlock.getOwnerPrivileged().compareTo(strOwner) != 0)) &&     // If this owner doesn't own this PooledDataBlock
    	       (tempPooledDataBlock.getDataDomainObjectPrivileged().containsPartOf(objectDataDomain) == true) )
       {
         // Clears the block's cached attributes.
         tempPooledDataBlock.clearAttributesPrivileged();
         // At least one block was cleared.
         boolRegionCached = true;
       }
     }
     
     // Return our info
     return boolRegionCached;
  }
	
  /**
   * This method will clear out any PooledDataBlock flagged with the
   * input key id and owner.
   *
   * <ul>Clearing Action
   * <li>Locked blocks are marked as unavailable.</li>
   * <li>Unlocked blocks have their cached attributes cleared.</li>
   * </ul>
   *
   * @param keyID The keyID associated with this PooledDataBlock.
   * @param owner The name of the owner that is doing the clearing of blocks.
   * @return boolean True if some blocks were cleared
   */
  public synchronized boolean clearDataBlocks(String keyID, String owner)
  {
     // Stays false unless a block matches.
     boolean boolBlockCleared = false;
     // Key of the block being checked.
     String strPDBKeyID;
     // Owner of the block being checked.
     String strPDBOwner;
     // Holds each block while it is checked.
     PooledDataBlock tempPooledDataBlock;
     // Size is read once.
     int intSize = m_DataBlockPool.size();
     // Checks every block.
     for (int i = 0; i < intSize; i++)
     {
    	// Gets the next block to check.
    	tempPooledDataBlock = m_DataBlockPool.get(i);
    	// Null keys on either side never match.
    	strPDBKeyID = tempPooledDataBlock.getKeyIDPrivileged();
    	// Compares the keys.
    	if ( (strPDBKeyID != null) && (keyID != null) && (strPDBKeyID.compareTo(keyID) == 0) )
        {
    	   // Null owners on either side never match.
    	   strPDBOwner = tempPooledDataBlock.getOwnerPrivileged();
    	   // Compares the owners.
    	   if ( (strPDBOwner != null) && (owner != null) && (strPDBOwner.compareTo(owner) == 0) )
    	   {
    			 // Clear the data
        	 if (tempPooledDataBlock.isLocked() == true)
        	 {
    		     // A locked block is in use, so it is only flagged; that flag also stops it from
    		     // being reused or freed.
    		     tempPooledDataBlock.setAvailable(false);
        	 }
        	 else
        	 {
        	   // Clears the block's cached attributes.
        	   tempPooledDataBlock.clearAttributesPrivileged();
        	 }
    			 // At least one block matched.
    			 boolBlockCleared = true;
    	   }
        }
     }
     
     // Clearing this local has no effect on behavior.
     tempPooledDataBlock = null;
     
     // True if any block matched.
     return boolBlockCleared;
  }
    
  /**
   * This method will clear out any PooledDataBlock flagged with the
   * input key id that is not from the given owner.
   *
   * <ul>Clearing Action
   * <li>Locked blocks are marked as unavailable.</li>
   * <li>Unlocked blocks have their cached attributes cleared.</li>
   * </ul>
   *
   * @param keyID The keyID associated with this PooledDataBlock.
   * @param owner The name of the owner that is NOT doing the clearing of blocks.
   * @return boolean True if some blocks were cleared
   */
  public synchronized boolean clearDataBlocksNotFromOwner(String keyID, String owner)
  {
     // Stays false unless a block matches.
     boolean boolBlockCleared = false;
     // Key of the block being checked.
     String strPDBKeyID;
     // Holds each block while it is checked.
     PooledDataBlock tempPooledDataBlock;
     // Size is read once.
     int intSize = m_DataBlockPool.size();
     // Checks every block.
     for (int i = 0; i < intSize; i++)
     {
    	// Gets the next block to check.
    	tempPooledDataBlock = m_DataBlockPool.get(i);
    	// Reads the block's key.
    	strPDBKeyID = tempPooledDataBlock.getKeyIDPrivileged();
    	// A block with no owner counts as not from the owner; a null owner argument throws here.
    	if ( (strPDBKeyID != null) && (keyID != null) && (strPDBKeyID.compareTo(keyID) == 0) && ((tempPooledDataBlock.getOwnerPrivileged() == null) || (tempPooledDataBlock.getOwnerPrivileged().compareTo(owner) != 0)) )
        {
    		  // This is a block we need to clear
    		 // Clear the data
    		 if (tempPooledDataBlock.isLocked() == true)
    		 {
    		   // A locked block is only flagged, which also stops it from being reused or freed.
    		   tempPooledDataBlock.setAvailable(false);
    		 }
    		 else
    		 {
    		   // Clears the block's cached attributes.
    		   tempPooledDataBlock.clearAttributesPrivileged();
    		 }
    			 
    		 // At least one block matched.
    		 boolBlockCleared = true;
     }
     }
     
     // Clearing this local has no effect on behavior.
     tempPooledDataBlock = null;
     
     // True if any block matched.
     return boolBlockCleared;
  }

  /**
   * This method will clear out any PooledDataBlock flagged with the
   * input key id.
   *
   * <ul>Clearing Action
   * <li>Locked blocks are marked as unavailable.</li>
   * <li>Unlocked blocks have their cached attributes cleared.</li>
   * </ul>
   *
   * @param keyID The keyID associated with this PooledDataBlock.
   * @return boolean True if some blocks were cleared
   */
  public synchronized boolean clearDataBlocks(String keyID)
  {
     // Stays false unless a block matches.
     boolean boolBlockCleared = false;
     // Key of the block being checked.
     String strPDBKeyID;
     // Holds each block while it is checked.
     PooledDataBlock tempPooledDataBlock;
     // Size is read once.
     int intSize = m_DataBlockPool.size();
     // Checks every block, whatever its owner.
     for (int i = 0; i < intSize; i++)
     {
    	// Gets the next block to check.
    	tempPooledDataBlock = m_DataBlockPool.get(i);
    	// Reads the block's key.
    	strPDBKeyID = tempPooledDataBlock.getKeyIDPrivileged();
    	// Null keys on either side never match.
    	if ( (strPDBKeyID != null) && (keyID != null) && (strPDBKeyID.compareTo(keyID) == 0) )
        {
    		 // Clear the data
    		if (tempPooledDataBlock.isLocked() == true)
    		{
    	      // A locked block is only flagged.
    	      tempPooledDataBlock.setAvailable(false);
    		}
    		else
    	    {
        	   // Clears the block's cached attributes.
        	   tempPooledDataBlock.clearAttributesPrivileged();
    		}
    			
    		// At least one block matched.
    		boolBlockCleared = true;
     }
     }
     
     // Clearing this local has no effect on behavior.
     tempPooledDataBlock = null;
     
     // True if any block matched.
     return boolBlockCleared;
  }
    
  /**
   * This method will initialize the memory pool for the datablock manager.
   * This method will set the reserved memory and preallocate
   * the given number of megabytes for the pool.
   * 
   * @param intReservedMegabytes the number of megabytes to reserve.
   * @param intReservedMinimumMegabytes the minimum number of the megabytes to reserve.
   * @param intAllocateMegabytes the number of megabytes to use for our pool
   * @throws FailedToAllocateMemoryException 
   */
  public void initializeMemoryPool(int intReservedMegabytes, int intReservedMinimumMegabytes, int intAllocateMegabytes)
  	throws FailedToAllocateMemoryException
  {
  	// Check our input
    if ((intReservedMegabytes == 0) || (intReservedMinimumMegabytes == 0) || (intAllocateMegabytes == 0))
    {
      // Zero values are ignored
    }
    else
    {
    	// Reset the pools
    	setApplicationReservedMemory(intReservedMegabytes, intReservedMinimumMegabytes);

    	// Preallocate it now
    	preallocateDataBuffers(intAllocateMegabytes);
    }
  }
  
  /**
   * This method will initialize the memory pool for the datablock manager.
   * This method will setup the Pool memory for the pool attribute.
   * 
   * @param intMemoryToUseMegabytes
   * @throws FailedToAllocateMemoryException 
   */
  public void initializeMemoryPool(int intMemoryToUseMegabytes)
  	throws FailedToAllocateMemoryException
  {
    // Not synchronized; the budget is reset without counting blocks already allocated.
    m_MaxPoolMemoryAvailable = (long)intMemoryToUseMegabytes * ONE_MEG;
    // The free budget starts at the same byte count.
    m_MaxPoolMemoryFree = (long)intMemoryToUseMegabytes * ONE_MEG;
    // Stores a fixed 5 here rather than the byte difference setApplicationReservedMemory computes.
    m_ReservedMegabytesMemory = 5;
    // The reserve drops to 5 MB.
    m_ReservedMinimumMegabytesMemory = 5;
  }

  /**
   * This method will initialize the memory pool for the datablock manager.
   * This method will preallocate the Data Buffers for the pool attribute.
   * 
   * @param intPoolSizeInbytes
   * @throws FailedToAllocateMemoryException 
   */
  public void initializePreallocatedMemoryPool(int intPoolSizeInbytes)
  	throws FailedToAllocateMemoryException
  {
    // Make the correct pool assignments 
    m_MaxPoolMemoryAvailable = intPoolSizeInbytes;

    // Allocate the buffers now.
    preallocateDataBuffers(intPoolSizeInbytes / ONE_MEG);

    // Total up our free memory
    m_MaxPoolMemoryFree = 0;
    // The byte count is converted to megabytes for preallocateDataBuffers. A zero free budget means
    // acquire will not grow the pool, and only the eviction path of allocateDataBlock can still
    // allocate.
    m_ReservedMegabytesMemory = 5;
    // The reserve drops to 5 MB.
    m_ReservedMinimumMegabytesMemory = 5;
  }

  /**
   * @return Amount of free memory available in the data block pool.
   */
  public long getPoolMemoryFree()
  {
    // Not synchronized, so the value read may be stale.
    return m_MaxPoolMemoryFree;
  }

  /**
   * @return Maximum amount of memory available to the data block pool.
   */
  public long getPoolMemoryAvailable()
  {
    // Not synchronized, so the value read may be stale.
    return m_MaxPoolMemoryAvailable;
  }

  /**
   * This will return the number of pooled data blocks in the pool.
   * 
   * @return int The number of blocks in the pool
   */
  public synchronized int getNumberPooledDataBlocks()
  {
    // Number of blocks currently in the pool.
    return m_DataBlockPool.size();
  }
  
  /**
   * This will return references to the pooled data blocks together
   * with their index in the pool.
   * 
   * @return ArrayList<PooledDataBlockReference> The references to the pooled data blocks.
   */
  public synchronized ArrayList<PooledDataBlockReference> getPoolVector()
  {
	// Return our new list
	ArrayList<PooledDataBlockReference> vectorPooledDataBlockReferences = new ArrayList<PooledDataBlockReference>();
	
	// Loop around and add them all
	PooledDataBlock pooledDataBlock;
	// Each index is a snapshot; the next acquire or free changes the order.
	int intSize = m_DataBlockPool.size();
	// Walks the pool in order.
	for (int i = 0; i < intSize; ++i)
	{
	   // Gets each block.
	   pooledDataBlock = m_DataBlockPool.get(i);
	   // Wraps the block with its position.
	   vectorPooledDataBlockReferences.add(new PooledDataBlockReference(pooledDataBlock, i));
	}
	  
	// A new list, so changes to it do not affect the pool.
	return vectorPooledDataBlockReferences;
  }

  /**
   * This method will print out the PooledDataBlock
   * Objects as obtained via the <code>toString()</code> method.
   */
  public synchronized void printPooledDataBlocks() {
    // Prints in pool order, oldest first.
    Debug.info("printPooledDataBlocks() - Printing PDBs");
    // Separator line.
    Debug.info("------------------------------------------------------");
    // Holds each block while printing.
    PooledDataBlock b;
    // Size is read once.
    int size = m_DataBlockPool.size();
    // Walks the pool in order.
    for (int i = 0; i < size; i++) {
      // Gets each block.
      b = m_DataBlockPool.get(i);
      // Uses the block's toString().
      Debug.info("    " + i + ": " + b);
    }
    // Separator line.
    Debug.info("------------------------------------------------------");
  }
  
  /**
   * @return Total allocated bytes for the data blocks
   */
  public synchronized long getTotalAllocatedBytes() {
    // Counts data bytes only, without the 78-byte per-block overhead in the free budget.
    long lSum = 0;
    // Size is read once.
    int size = m_DataBlockPool.size();
    // Walks the pool.
    for (int i = 0; i < size; i++) {
      // Gets each block.
      PooledDataBlock pdb = m_DataBlockPool.get(i);
      // Adds the block's data size.
      lSum += pdb.getDataBlockSizePrivileged();
    }
    // Total data bytes in the pool.
    return lSum;
  }
  
  /**
   * @return The maximum memory of the VM
   */
  public long getVMMemoryAllocated()
  {
    // This is maxMemory captured at construction, not the heap committed now.
    return m_TotalMemorySize;
  }
  
  /**
   * Adds the given manager listener to the vector of listeners.
   *
   * @param newListener The object that will listen for manager events.
   */
  public synchronized void addManagerListener(PooledDataBlockManagerListener newListener) {
	// Duplicates are allowed and then get each event more than once.
	m_Listeners.addElement(newListener); 
  }
  
  /**
   * Removes the given manager listener from the vector of listeners.
   *
   * @param aListener The object that will listen for manager events.
   */
  public synchronized void removeManagerListener(PooledDataBlockManagerListener aListener) {
	// Removes the listener if present.
	m_Listeners.removeElement(aListener);
  }

  /**
   * Generates an event for all listeners waiting for events.
   * 
   * @param pdb The pooled data block generating the event.
   * @param eventID The ID of the event.
   */
  private void _generateEvent(PooledDataBlock pdb, int eventID)
  {
	// Skips building an event when no one is listening.
	if (m_Listeners.size() > 0)
	{
	  // Create the event
	  PooledDataBlockManagerEvent event = new PooledDataBlockManagerEvent(pdb, eventID);
	  
	  // Clone our listeners
	  @SuppressWarnings("unchecked")
	  Vector<PooledDataBlockManagerListener> listenerClone;
	  // Listeners are called on a copy, so a listener can add or remove listeners without breaking
	  // the loop.
	  synchronized (this) {
		// Copies the listener list.
		listenerClone = (Vector<PooledDataBlockManagerListener>) m_Listeners.clone();
	  }
		  
	  // Loop around and call on each one
	  int size = listenerClone.size();    
	  // Holds each listener while calling it.
	  PooledDataBlockManagerListener l;
	  // Calls each listener in turn.
	  for (int i = 0; i < size; i++)
	  {
		// Gets the next listener.
		l = listenerClone.elementAt(i);
		// Runs while the caller still holds the manager lock, so a listener that blocks stalls
		// every pool operation.
		l.handleEvent(event);
	  }
	}
  }

}
