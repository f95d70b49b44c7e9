package com.api.image.caching;

import com.api.framework.util.Debug;
import com.api.framework.util.ThreadUtility;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.FiveDImage;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.readers.PooledDataBlockDataReader;

/**
 * Class CacheImageSourceData pre-loads the source data of a five dimensional image.
 */
public class CacheImageSourceData extends Thread {
  private final FiveDImage m_5DImage;
  private boolean m_CacheData;

  public CacheImageSourceData(FiveDImage image5D) {
    super("CacheImageSourceData");
    m_5DImage = image5D;
  }

  /**
   * Only takes effect at the next flag check in run(). The field is not volatile.
   */
  public void stopCaching() {
    m_CacheData = false;
  }

  public void run() {
    int channel;
    int zSection;
    int timepoint;

    //  Indicate that the caching Thread is currently running.
    m_CacheData = true;

    // Only caches when the data reader type is 0, which run() casts to a
    // PooledDataBlockDataReader.
    if ((m_5DImage != null) && (m_5DImage.getDataReaderType() == DataProcessor.DATAREADER_TYPE_POOLEDDATABLOCK)) {
      try {
        //  Retrieve information required by the algorithm.
        FiveDDataBlockDomain dbd;
        PooledDataBlock PDB;
        PooledDataBlockDataReader PDBImageDataReader;
        int numChannels = m_5DImage.getNumChannels();
        int numZSections = m_5DImage.getNumZSections();
        int numTimepoints = m_5DImage.getNumTimePoints();

        //  Set the caching Thread to use the lowest priority.
        setPriority(Thread.MIN_PRIORITY);

        //  Index through all of the timepoints.
        for (timepoint = 0; (timepoint < numTimepoints); ++timepoint) {
          //  Index through all of the Z Sections.
          for (zSection = 0; (zSection < numZSections); ++zSection) {
            //  Index through all of the channels.
            for (channel = 0; (channel < numChannels); ++channel) {
              //  Construct the data block domain and segment it.
              dbd = new FiveDDataBlockDomain(m_5DImage.getImageWidth(), m_5DImage.getImageHeight(), channel, zSection, timepoint, 0, m_5DImage.getImageHeight() - 1);
              // Each full-height frame, from row 0 to height minus 1, is split into blocks sized
              // by the destination byte size.
              FiveDDataBlockDomain[] segmentedDomains = dbd.getSegmentedDataBlockDomains(m_5DImage.getDestinationDataTypeByteSize());
              PDBImageDataReader = (PooledDataBlockDataReader) m_5DImage.getDataReaderObject();

              //  Index through each of the data block domains.
              for (int domain = 0; domain < segmentedDomains.length; ++domain) {
                // Acquire and release is done only to fill the pool's cache. A failure on one
                // segment is logged and the next segment is tried.
                try {
                  //  Read the Pooled Data Block
                  PDB = PDBImageDataReader.acquireProcessedPooledDataBlock(m_5DImage.getDataSetKeyID(), m_5DImage.getProcessorName(), segmentedDomains[domain]);

                  //  Release the Pooled Data Block.
                  PDBImageDataReader.releasePooledDataBlock(PDB);

                  //  Check for the abort flag.
                  if (!m_CacheData) {
                    break;
                  }
                }
                catch (Exception e) {
                  Debug.warn(this, "run() - Exception in caching frame data.");
                }
              }

              //  Check for the abort flag.
              if (!m_CacheData) {
                break;
              }

              //  Sleep for a short period of time to allow the caller a chance to interrupt.
              ThreadUtility.sleep(10);

              //  Check to see if the thread has been aborted.
              if (!m_CacheData) {
                break;
              }
            }

            //  Check for the abort flag.
            if (!m_CacheData) {
              break;
            }
          }

          //  Check for the abort flag.
          if (!m_CacheData) {
            break;
          }
        }

        //  Attempt to garbage collect.
        Runtime.getRuntime().gc();
      }
      catch (Exception e) {
      }
      finally {
        // Always tells the image that caching has ended, whether the loop finished, was aborted or
        // threw.
        m_5DImage.stopSrcDataCache();
      }
    }
  }
}
