package com.api.image.caching;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.DiskInfo;
import com.api.framework.util.ObjectsArgThread;
import com.api.image.DataBlockDomain;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.processing.dataprocessors.DataProcessingAttributes;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * This class is responsible for caching data blocks to disk to alleviate heap issues.  It performs the 
 * writing and reading of cached PDBs to the local disk storage.
 * 
 * @hidden
 */
public final class CachedDataBlockManager
{
   //====================================
   // Constants
   //====================================

   private static final long  MIN_SPACE_REQUIRED_FOR_CACHING  = 1024*1024*1024;    // One gig by default
   private static final int   MAX_ALLOWED_PDB_HELD            = 20;                 // Limit to number of blocks being saved by thread

   //====================================
   // Class Variables
   //====================================
   
   private static CachedDataBlockManager s_Instance;
   
   private final ArrayList<CachedDataBlock> m_DataBlockPool;
   private static final String      CACHE_FOLDER_NAME  =  "CachedDataBlocks";
   private static boolean           s_IsConfigured     =  false;

   //====================================
   // Instance Variables
   //====================================
   
   private final PooledDataBlockManager      m_PooledDataBlockManager;
   private       boolean                     m_FolderAvailable;
   private       boolean                     m_DiskSpaceAvailable;
   private       boolean                     m_SupportThreading;
   private       DiskInfo                    m_DiskInfo;
   private       String                      m_RootDrive;
   private       long                        m_MinSpaceRequired;
   private final Object                      m_SyncObj = new Object();
   private       int                         m_NumBlocksHeld;
   private       int                         m_MaxBlocksHeld;

   //====================================
   // Instance Variables
   //====================================

   private final String                      m_CacheDirName;   // Path of the "CachedDataBlocks" directory
   private final File                        m_CacheDirFile;

   //************************************************************
   //  Constructor
   //************************************************************
   
   private CachedDataBlockManager()
   {
      String prefsLocation = PreferenceConfigInfo.getSharedInstance().getUserTempFolder();
      
      m_CacheDirName = prefsLocation + File.separator + CACHE_FOLDER_NAME;

      m_DataBlockPool               =  new ArrayList<CachedDataBlock>();
      m_PooledDataBlockManager      =  PooledDataBlockManager.getSharedInstance();
      m_MinSpaceRequired            =  MIN_SPACE_REQUIRED_FOR_CACHING;
      m_SupportThreading            =  false;

      try
      {
         // DiskInfo can fail to load with NoClassDefFoundError. In that case m_DiskInfo stays null
         // and getAvailableDiskSpace reports a fixed half gigabyte, which is below the default
         // one-gigabyte minimum.
         m_DiskInfo                    =  new DiskInfo();
      }
      catch(NoClassDefFoundError e)
      {
         Debug.warn(this, "CachedDataBlockManager() - Exception because of Class Not Found.", e);
      }

      m_CacheDirFile                =  new File(m_CacheDirName);

      boolean dirConfigured = false;

      if(m_CacheDirFile.exists()) 
      {
         dirConfigured = true;
         // An existing folder can still hold files from an earlier run. Flushing works here
         // because s_IsConfigured is set just before the call, and because
         // m_DataBlockPool and m_CacheDirFile are assigned above this call.
         s_IsConfigured = true;
         flushCache();
      }
      else 
      {
         dirConfigured = m_CacheDirFile.mkdirs();

         if(!dirConfigured) 
         {
            Debug.warn(this, "CachedDataBlockManager() - Failed to create temporary folder:" +
                  m_CacheDirName + " for caching data.");
         }
      }
      
      // This is set even when the folder could not be created. isEnabled therefore also depends on
      // m_FolderAvailable and m_DiskSpaceAvailable.
      s_IsConfigured = true;  

      if(dirConfigured)
      {
         m_RootDrive                = FileUtility.getPathRootDrive(m_CacheDirFile);
         m_FolderAvailable           = FileUtility.isFolderWriteable(m_CacheDirFile);

         if(m_FolderAvailable) 
         {
            verifyCachingSpace();
         }
         else 
         {
            Debug.warn(this, "CachedDataBlockManager() - Permissions do not allow files to be created in the cache folder:" +
                  m_CacheDirName );
         }
      }
   }
   
   //************************************************************
   //  getSharedInstance (Static Method)
   //************************************************************

   /**
    * Provides access to the single instance
    */
   public synchronized static CachedDataBlockManager getSharedInstance()
   {
      if(s_Instance == null)
      {
         s_Instance = new CachedDataBlockManager();
      }

      return s_Instance;
   }

   //************************************************************
   //  isConfigured (Static Method)
   //************************************************************

   /**
    * A class variable indicating whether the cache is configured
    */
   public static boolean isConfigured()
   {
      return s_IsConfigured;
   }

   //************************************************************
   //  isSupportingThreadedFileWrites ()
   //************************************************************
   
   /**
    * Indicates whether threaded file writes are supported
    */
   public boolean isSupportingThreadedFileWrites()
   {
      return m_SupportThreading;
   }

   //************************************************************
   //  setSupportingThreadedFileWrites ()
   //************************************************************
   
   /**
    * Sets whether threaded file writes are supported.  When enabled, each PDB is
    * copied before it is written to disk on a separate thread, which increases
    * memory use for large blocks.
    * 
    * @param supportThreading
    */
   public void setSupportingThreadedFileWrites(boolean supportThreading)
   {
      m_SupportThreading = supportThreading;
   }

   //************************************************************
   //  cachePooledDataBlock ()
   //************************************************************

   /**
    * This method takes the supplied PooledDataBlock, creates a temporary file, then saves the
    * data to it, on a separate thread if threaded file writes are supported and not too many
    * blocks are awaiting writing.  The supplied PDB must be a valid data block and all of it's
    * dependent objects should be configured accordingly.
    * 
    * @param    pDataBlock
    * @param    key                Use the key to differentiate the owners of the data blocks
    */
   public synchronized void cachePooledDataBlock(PooledDataBlock pDataBlock, String key)
   {
      boolean threaded = true;

      if(s_IsConfigured)
      {
         // Determine whether there are too many blocks awaiting writing
         if(m_SupportThreading)
         {
            synchronized(m_SyncObj)
            {
               // Each threaded write takes a slot here, and _savePDBToDisk gives it back in its
               // finally block once the copy is written. At MAX_ALLOWED_PDB_HELD (20) pending
               // copies, further blocks are written on the calling thread instead, which caps how
               // many copies are held in memory.
               if(m_NumBlocksHeld >= MAX_ALLOWED_PDB_HELD)
               {
                  threaded = false;
               }
               else
               {
                  // Increment the number of PDBs held 
                  m_NumBlocksHeld++;
   
                  // m_MaxBlocksHeld only records the highest number of pending threaded writes
                  // reached. Nothing else in this class reads it.
                  if(m_NumBlocksHeld > m_MaxBlocksHeld) m_MaxBlocksHeld = m_NumBlocksHeld;
               }
            }
         }
         else
         {
            threaded = false;
         }
                  
         File tempFile;
   
         try
         {
            // Create a file in the cache directory
            tempFile = File.createTempFile(key, "", m_CacheDirFile);
            
            // The source block is copied before the thread starts, so the caller can reuse it as
            // soon as this method returns. The write then runs from the copy rather than the live
            // buffer.
            if(threaded)
            {
               // To ensure that the incoming pdb is not used again before the file gets written
               // we will copy it.
               PooledDataBlock temp = _copyPDB(pDataBlock);
               
               // Start up a saving thread
               ObjectsArgThread thread = new ObjectsArgThread("CachedDataBlockManagerThread", tempFile, temp)
                  {
                     public void run()
                     {
                        File temp = (File)getObject1Arg();
                        PooledDataBlock pdb = (PooledDataBlock)getObject2Arg();
                        // Passing true tells _savePDBToDisk that this block is a copy. It is
                        // released back to the pooled manager afterwards and the pending-write
                        // count is decremented.
                        _savePDBToDisk(temp, pdb, true);
                     }
                  };
               
               thread.start();
            }
            else
            {
               // Save the pdb without threading.
               _savePDBToDisk(tempFile, pDataBlock, false);
            }
         }
         catch (Exception e)
         {
            Debug.warn(this, "cachePooledDataBlock() - Exception in caching image data.",e);
         }
      }
      else
      {
         Debug.warn(this, "cachePooledDataBlock() - This singleton has not been initialized and cannot perform the requested action");
      }
   }

   //************************************************************
   //  _copyPDB ()
   //************************************************************

   /**
    * Copy the data and secondary objects of the supplied PDB into a newly acquired PDB
    */
   private PooledDataBlock _copyPDB(PooledDataBlock pdb)
   {
      // Get the size and buffer from the incoming pdb
      FiveDDataBlockDomain domainObj = (FiveDDataBlockDomain)pdb.getDataDomainObject();
      int byteSize = domainObj.getRequestedDataByteSize(pdb);
      byte buffer[] = pdb.getDataBuffer();
      PooledDataBlock temp = null;
      
      try
      {
         temp = m_PooledDataBlockManager.acquirePooledDataBlock(
                                                      null, hashCode() + "CachedDataBlockManager", null);
         
         // When no block can be acquired this returns null. The thread then receives null, and
         // _savePDBToDisk fails when it reads the block.
         if(temp != null)
         {
            byte tempBuffer[] = temp.getDataBuffer();
            
            // The copy runs for byteSize bytes of the source block. This assumes the newly
            // acquired block's buffer is at least that large.
            for(int i=0; i<byteSize; i++)
            {
               tempBuffer[i] = buffer[i];
            }
            
            // The secondary objects are cloned so the copy does not share them with the source
            temp.setDataDomainObject(pdb.getDataDomainObject().cloneObject());
            temp.setProcessingAttributesObject((DataProcessingAttributes)pdb.getDataProcessingAttributesObject().clone());
            temp.setDataType(pdb.getDataType());
            // The copy carries the source's key ID and owner, so the cached entry made from it
            // can be matched in obtainCachedDataBlock and clearDataBlocks.
            temp.setKeyID(pdb.getKeyID());
            temp.setOwner(pdb.getOwner());
         }
         else
         {
            Debug.warn(this, "_allocateTempBuffer() - Failed to allocate temp PDB.");
         }
      } 
      catch (Exception e)
      {
         Debug.warn(this, "_allocateTempBuffer() - Failed to allocate temp PDB.", e);
      }
      
      return temp;
   }

   //************************************************************
   //  setMinDiskCachingSpaceRequired ()
   //************************************************************

   /**
    * Set the minimum amount of allowable free disk space so that the caching service can be used
    * @param   minSpaceRequired
    */
   public void setMinDiskCachingSpaceRequired(long minSpaceRequired)
   {
      // Setting a new minimum re-checks the disk straight away, so isEnabled changes immediately.
      m_MinSpaceRequired = minSpaceRequired;

      // Verify that there is enough space
      verifyCachingSpace();
   }

   //************************************************************
   //  getMinDiskCachingSpaceRequired ()
   //************************************************************

   /**
    * Get the minimum amount of allowable free disk space so that the caching service can be used
    */
   public long getMinDiskCachingSpaceRequired()
   {
      return m_MinSpaceRequired;
   }

   //************************************************************
   //  isEnabled ()
   //************************************************************

   /**
    * Is the disk caching service enabled?
    */
   public boolean isEnabled()
   {
      boolean enabled = false;

      if(s_IsConfigured && m_FolderAvailable && m_DiskSpaceAvailable)
      {
         enabled = true;
      }

      return enabled;
   }

   //************************************************************
   //  verifyCachingSpace()
   //************************************************************

   /**
    * Make sure that there is enough disk space before draining the heap to disk
    */
   public boolean verifyCachingSpace()
   {
      // Evaluate the available disk space
      if(getAvailableDiskSpace() > m_MinSpaceRequired)
      {
         m_DiskSpaceAvailable = true;
      }
      else
      {
         m_DiskSpaceAvailable = false;
      }

      return m_DiskSpaceAvailable;
   }

   //************************************************************
   //  getAvailableDiskSpace()
   //************************************************************

   /**
    * Get the available disk space for the cache directory
    */
   public long getAvailableDiskSpace()
   {
      long availBytes = 0L;

      if(m_DiskInfo != null)
      {
         // The free-space query uses the root drive of the cache folder. That root is set only
         // when the folder was created or already existed.
         m_DiskInfo.getDiskInfo(m_RootDrive);
         availBytes = m_DiskInfo.getFreeBytesAvailable();
      }
      else 
      {
         // At the default minimum this is 536870912 bytes, which is below 1073741824, so
         // verifyCachingSpace reports no space. A minimum set below half a gigabyte would still
         // enable caching without real disk information.
         availBytes = (MIN_SPACE_REQUIRED_FOR_CACHING/2);
      }
      
      return availBytes;
   }

   //************************************************************
   //  flushCache ()
   //************************************************************

   /**
    * Clear the block pool and delete all contents of the cache directory, including
    * subdirectories, on a low priority thread.
    */
   public synchronized void flushCache()
   {
      if(s_IsConfigured)
      {
         if(m_CacheDirFile.exists())
         {
            // Reset the block pool
            if(m_DataBlockPool != null)
            {
               // The pool is emptied before the files are deleted. Entries that are still locked
               // are dropped along with the rest.
               m_DataBlockPool.clear();
            }
            
            // Delete the files
            File[] files = m_CacheDirFile.listFiles();
            
            // listFiles returns null if the folder cannot be read. In that case this check throws
            // instead of skipping the deletion.
            if(files.length > 0)
            {
               ObjectsArgThread th = new ObjectsArgThread("cachedDataBlockManager.flushCache", files)
               {
                  public void run()
                  {
                     File[] files = (File[])getObject1Arg();
                     
                     for(int i=0; i< files.length; i++)
                     {
                        File f = files[i];

                        if(f.isDirectory())
                        {
                           FileUtility.deleteFolderAndContents(f);
                        }
                        else
                        {
                           f.delete();
                        }
                     }
                  }
               };
               
               th.setPriority(Thread.MIN_PRIORITY);
               th.start();
            }
         }
      }
      else
      {
         Debug.warn(this, "flushCache() - This singleton has not been initialized and cannot perform the requested action");
      }
   }

   //************************************************************
   //  flushCache ()
   //************************************************************

   /**
    * Remove all files out of the cache with the supplied key
    */
   public synchronized void flushCache(String key)
   {
      if(s_IsConfigured)
      {
         CachedDataBlock block;
         String blockKey;
         int numItems = m_DataBlockPool.size();
         
         if(numItems > 0)
         {
            ArrayList<CachedDataBlock> deleteList = new ArrayList<CachedDataBlock>();
            
            // The loop runs from the end so that remove(i) does not shift the entries still
            // waiting to be checked.
            for(int i=numItems-1; i>=0; i--)
            {
               block = m_DataBlockPool.get(i);
               blockKey = block.getKeyID();
               
               // Entries with no key are skipped. A null key argument with keyed entries present
               // stops this loop with an exception.
               if(blockKey != null && blockKey.compareTo(key) == 0)
               {
                  // Pull this out for deletion 
                  m_DataBlockPool.remove(i);
                  deleteList.add(block);
               }
            }
            
            if(deleteList.size() > 0)
            {
               // Entries leave the pool right away under the lock. Only the file deletions run
               // later, on a low-priority thread, so the caller is not blocked by disk work.
               ObjectsArgThread th = new ObjectsArgThread("CachedDataBlockManager.flushCache", deleteList)
               {
                  public void run()
                  {
                     ArrayList<CachedDataBlock> deleteList = (ArrayList<CachedDataBlock>)getObject1Arg();
                     int numItems = deleteList.size();
                     
                     for(int i=0; i<numItems; i++)
                     {
                        CachedDataBlock block = deleteList.get(i);
                        String path = block.getFilePath();
                        new File(path).delete();
                     }
                  }
               };
               
               th.setPriority(Thread.MIN_PRIORITY);
               th.start();
            }
         }
         
      }
      else
      {
         Debug.warn(this, "flushCache() - This singleton has not been initialized and cannot perform the requested action");
      }
   }

   //************************************************************
   //  _savePDBToDisk ()
   //************************************************************

   /**
    * This method writes the data of the supplied pooled data block to the supplied file
    * in the cache directory and adds an entry for it to the block pool.
    * 
    * @param    tempFile          The file to write to
    * @param    pDataBlock        The block whose data is written
    * @param    useThread         True if the block is a copy that must be released afterwards
    * @return   True if the block was saved
    */
   private boolean _savePDBToDisk(File tempFile, PooledDataBlock pDataBlock, boolean useThread)
   {
      boolean success                                = false;

      try
      {
         // Cache the data piece if there is a file to write to
         if(tempFile != null)
         {
            FileOutputStream fos                      = new FileOutputStream(tempFile);
            BufferedOutputStream bos                  = new BufferedOutputStream(fos);

            // Put the object data on the file
            if(bos != null)
            {
               FiveDDataBlockDomain domainObj         = (FiveDDataBlockDomain)pDataBlock.getDataDomainObject();
               int byteSize                     = domainObj.getRequestedDataByteSize(pDataBlock);
               byte[] buffer                          = pDataBlock.getDataBuffer();
               
               // Only the requested byte size is written, not the whole buffer. The entry records
               // that same size, and getTotalCachedBytes sums these sizes.
               bos.write(buffer, 0, byteSize);
               bos.close();

               // Add a new entry
               _addDataBlock(pDataBlock, tempFile.getAbsolutePath(), byteSize);
               success = true;
            }
         }
      }
      catch(Exception e)
      {
         // Most likely this means that we ran out of disk space and should reset the availability flag
         Debug.warn(this, "_savePDBToDisk() - Exception saving PDB to disk cache.",e);
         // A failed write triggers a fresh check of free disk space. If that check falls under the
         // minimum, isEnabled reports false from then on.
         verifyCachingSpace();
      }
      finally
      {
         // Unlock the data buffer reference object
         pDataBlock.setOwner(null);
         
         // Release the pdb if it was copied and not passed in from the original source
         if(useThread)
         {
            m_PooledDataBlockManager.releasePooledDataBlockKeepCachedData(pDataBlock);

            // Decrement the number of objects being saved.
            synchronized(m_SyncObj)
            {
               m_NumBlocksHeld--;
            }
         }
      }

      return success;
   }

   //************************************************************
   //  _addDataBlock
   //************************************************************

   /**
    * Add a new data object reference with info from the supplied data block
    */
   private synchronized void _addDataBlock(PooledDataBlock dataBlock, String filePath, int fileSize)
   {
      CachedDataBlock referenceObject = new CachedDataBlock(dataBlock, filePath, fileSize);

      // Add it to the LIFO Stack
      m_DataBlockPool.add(referenceObject);
   }

   //************************************************************
   // obtainCachedDataBlock ()
   //************************************************************

   /**
    * This method attempts to locate a CachedDataBlock in the pool of objects that matches
    * the contents of the supplied PooledDataBlock.  If a match is located it is locked and 
    * returned, otherwise Null is returned.
    * 
    * @param	prefDataBlock			The DataBlock and domain object to match
    * 
    */
   public synchronized CachedDataBlock obtainCachedDataBlock(PooledDataBlock prefDataBlock)
   {
      CachedDataBlock desiredDataBlock        = null;
      int searchIndex                     = -1;
      int position                        = -1;
      String srcOwner                        = prefDataBlock.getOwner();
      String srcKey                          = prefDataBlock.getKeyID();
      DataBlockDomain srcDataDomain          = prefDataBlock.getDataDomainObject();
      DataProcessingAttributes srcAttributes = prefDataBlock.getDataProcessingAttributesObject();

      // The search runs from the end of the list, which holds the most recently added or used
      // entries, and stops at the first match.
      position = m_DataBlockPool.size() - 1;

      // Search the data pool for an appropriate object
      while(position >=0 && searchIndex == -1)
      {
         CachedDataBlock testObject = m_DataBlockPool.get(position);

         // Evaluate the owners
         String testOwner = testObject.getOwner();

         // Every field must match before an entry is taken: owner and key ID exactly, then a
         // domain that contains all of the requested domain, and finally equal processing
         // attributes.
         if(testOwner != null && testOwner.compareTo(srcOwner) == 0)
         {
            // Compare the key IDs
            String testKey = testObject.getKeyID();

            if(testKey != null && testKey.compareTo(srcKey) == 0 )
            {
               DataBlockDomain testDomain = testObject.getDataDomainObject();

               // Compare the data domains
               if(testDomain.containsAllOf(srcDataDomain))
               {
                  DataProcessingAttributes testAttributes = testObject.getDataProcessingAttributes();

                  // Compare the data processing attributes
                  if(testAttributes.isEqual(srcAttributes))
                  {
                     // The oldest object in the pool is at the Zero Position   (FIFO)
                     searchIndex             = position;
                     desiredDataBlock        = testObject;
                     // The lock stays set until releaseCachedDataBlock is called for this entry.
                     desiredDataBlock.setLocked(true);
                  }
               }
            }
         }

         position--;
      }

      // Move the block to the top if we found it
      if(desiredDataBlock != null && searchIndex != 0)
      {
         m_DataBlockPool.remove(desiredDataBlock);

         // Add it to end for LIFO
         m_DataBlockPool.add(desiredDataBlock);
      }

      return desiredDataBlock;
   }

   //************************************************************
   //  releaseCachedDataBlock ()
   //************************************************************

   /**
    * Release the reference for a CachedDataBlock object which includes the read-lock
    */
   public synchronized void releaseCachedDataBlock(CachedDataBlock prefDataBlock)
   {
      // Unlock the block for deletion if necessary
      prefDataBlock.setLocked(false);
   }

   //************************************************************
   // getTotalCachedBytes ()
   //************************************************************

   /**
    * Get the total number of bytes of data actually cached in the cached data blocks
    * as opposed to the cache folder capacity
    */
   public synchronized long getTotalCachedBytes()
   {
      long totalBytes = 0;

      int numItems = m_DataBlockPool.size();

      for(int i=0; i<numItems; i++)
      {
         totalBytes += m_DataBlockPool.get(i).getFileSize();
      }

      return totalBytes;
   }

   //************************************************************
   // clearDataBlocks ()
   //************************************************************

   /**
    * Clear all data blocks which match the supplied key and return their capacity back to
    * the cache directory pool.  Returns the result of the last file deletion.
    *
    * @param    key               The key (name) on the DataBlocks we wish to delete
    * @param    owner             The name of the library that created the block
    */
   public synchronized boolean clearDataBlocks(String key, String owner)
   {
      boolean madeCurrent = false;

      if(s_IsConfigured)
      {
         // See if there is a supplied key
         CachedDataBlock block;
         String blockKey;
         int position = m_DataBlockPool.size()-1;
         String filePath;

         while(position >=0)
         {
            block = m_DataBlockPool.get(position);
            blockKey = block.getKeyID();

            // Entries with a null key never match here. The owner is compared only after the key
            // has matched.
            if(blockKey != null && key != null && blockKey.compareTo(key) == 0 && block.getOwner().compareTo(owner) == 0)
            {
               filePath = block.getFilePath();

               try
               {
                  // The entry is removed before its file is deleted, so a failed delete leaves a
                  // file on disk that the pool no longer tracks.
                  m_DataBlockPool.remove(position);
                  File tempFile = new File(filePath);
                  // Each deletion overwrites this result, so the return value reflects only the
                  // last matching file. It is false when nothing matched.
                  madeCurrent = tempFile.delete();
               }
               catch (Exception e)
               {
                  Debug.warn(this, "clearDataBlocks() - Exception deleting temp file:" + filePath);
               }
            }

            position--;
         }
      }
      else
      {
         Debug.warn(this, "clearDataBlocks() - This singleton has not been initialized and cannot perform the requested action");
      }

      return madeCurrent;
   }
}
