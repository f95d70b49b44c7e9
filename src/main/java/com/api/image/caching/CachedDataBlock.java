package com.api.image.caching;

import com.api.framework.util.Debug;
import com.api.image.DataBlockDomain;
import com.api.image.processing.dataprocessors.DataProcessingAttributes;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

/**
 * <p>Description: Class CachedDataBlock provides a wrapper around a cached
 * data buffer. CachedDataBlock objects can be associated with PooledDataBlock
 * objects through the unique KeyID associated with said Objects.
 * </p>
 * <p>This object provides access to the following information about the CachedDataBlock.</p>
 * <code>
 *   1. The unique Owner of the PooledDataBlock (assigned to the object at initialization).<br>
 *   2. The unique KeyID of the PooledDataBlock (assigned to the object at initialization).<br>
 *   3. The unique Path to the destination cached data file (assigned to the object at initialization).<br>
 *   4. The size of the cached data block (assigned to the object at initialization).<br>
 *   5. The DataBlockDomain object associated with the cached data block.<br>
 *   6. The DataProcessingAttrubutes associated with the cached data block.<br>
 *   7. The Locked state of the CachedDataBlock object (used during caching).<br>
 *   8. The current Lock Count associated with the current CachedDataBlock object.
 * </code>
 */

public final class CachedDataBlock {
    private final DataProcessingAttributes m_ProcessingAttributesObject;
    private final DataBlockDomain m_DataDomainObject;
    private boolean m_Locked;
    private int m_LockCount;
    private final String m_KeyID;
    private final String m_Owner;
    private final String m_FilePath;
    private final int m_FileSize;

    /**
     * Copies owner and key, and clones the domain and attributes, so later changes to the source
     * block do not alter this entry. The source's attributes must be non-null.
     */
    public CachedDataBlock(PooledDataBlock destinationPDB,
                           String fileName,
                           int fileSize) {
        m_Owner = destinationPDB.getOwner();
        m_KeyID = destinationPDB.getKeyID();
        m_DataDomainObject = destinationPDB.getDataDomainObject().cloneObject();
        m_ProcessingAttributesObject = (DataProcessingAttributes)
                                       destinationPDB.
                                       getDataProcessingAttributesObject().clone();
        m_FilePath = fileName;
        m_FileSize = fileSize;
    }

    public String getOwner() {
        return (m_Owner);
    }

    public String getKeyID() {
        return (m_KeyID);
    }

    public DataBlockDomain getDataDomainObject() {
        return (m_DataDomainObject);
    }

    public DataProcessingAttributes getDataProcessingAttributes() {
        return (m_ProcessingAttributesObject);
    }

    public String getFilePath() {
        return (m_FilePath);
    }

    public int getFileSize() {
        return (m_FileSize);
    }

    /**
     * Fills the block's buffer from the cache file. True means the read call returned, not that
     * fileSize bytes were read, since a single read may return fewer.
     */
    public boolean readCachedData(PooledDataBlock destinationPDB) {
        BufferedInputStream in = null;
        FileInputStream fis = null;
        byte[] destinationBuffer = null;
        boolean readStatus = false;

        try {
            //  Try to retrieve the data buffer associated with the PooledDataBlock.
            destinationBuffer = destinationPDB.getDataBuffer();

            //  Open the file for reading.
            fis = new FileInputStream(m_FilePath);
            in = new BufferedInputStream(fis);

            //  Read the data from the file into the cache block.
            if (in != null) {
                //  Read the data into the buffer.
                in.read(destinationBuffer, 0, m_FileSize);

                //  Close the input stream.
                in.close();

                //  Indicate that the cached data was read sucessfully.
                readStatus = true;
            }
        }
        catch (Exception e) {
            // On an exception the stream is left open and false is returned.
            Debug.warn(this,
                       "readCachedData() - Exception reading cached data.", e);
        }

        return (readStatus);
    }

    /**
     * Nested locking: each true increments the count, each false decrements it without going below
     * zero, and the block unlocks only at zero.
     */
    public synchronized void setLocked(boolean lockStatus) {
        if (lockStatus) {
            ++m_LockCount;
            m_Locked = true;
        }
        else {
            if (m_LockCount > 0) {
                --m_LockCount;
            }

            // Extra unlock calls at a count of zero leave the block unlocked.
            if (m_LockCount == 0) {
                m_Locked = false;
            }
        }
    }

    public synchronized boolean isLocked() {
        return (m_Locked);
    }

    public synchronized int getLockCount() {
        return (m_LockCount);
    }
}
