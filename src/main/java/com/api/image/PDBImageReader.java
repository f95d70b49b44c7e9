/*
 * Fills pooled data blocks with pixels for a five-dimensional image, and reloads a block only when
 * its contents may be out of date. processPooledDataBlockData compares the block's processing
 * attributes with the image's current ones. It skips loading only when they match and the block is
 * flagged as holding valid data. Otherwise it updates or creates the block's attributes and passes
 * the block to the inherited processData. processPDBData decodes a row range from the image's
 * decoder into the block buffer. The memory-reader path is refused with a warning.
 */
package com.api.image;

import com.api.framework.util.Debug;
import com.api.image.caching.PooledDataBlock;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.processing.dataprocessors.DataProcessingAttributes;
import com.api.image.processing.dataprocessors.DataProcessorDataBlockReader;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageProcessingAttributes;
import com.api.image.processing.readers.FiveDImageMemoryReader;
import com.api.image.processing.readers.PooledDataBlockDataReader;

class PDBImageReader extends DataProcessorDataBlockReader {
    private final FiveDImage m_5DImage;

    public PDBImageReader(FiveDImage image5D) {
        super("PDBImageReader", image5D, "5DImage");
        m_5DImage = image5D;
    }

    /**
     * Returns true only when the block already held current data or a load succeeded. Any
     * exception, including a failed cast of the domain or attributes object, is logged and yields
     * false.
     */
    public boolean processPooledDataBlockData(PooledDataBlock PDB) {
      boolean validData = false;
      boolean loadData = true;

      try {
        FiveDDataBlockDomain dbd = (FiveDDataBlockDomain)PDB.getDataDomainObject();
        DataProcessingAttributes attrsObject = PDB.getDataProcessingAttributesObject();
        FiveDImageProcessingAttributes attrs;

        if (attrsObject != null) {
          attrs = (FiveDImageProcessingAttributes)attrsObject;

          // Equal attributes alone are not enough; a block not flagged as holding valid data is
          // still reloaded.
          if (attrsObject.isEqual(m_5DImage.getProcessingAttributes())) {
            if (PDB.isContainsValidData()) {
              loadData = false;
              validData = true;
            }
          }
          else {
            //  Apply the new Processing Attributes to the Pooled DataBlock
            //  and indicate that the data needs to be loading.
            attrs.setLastModified( ((FiveDImageProcessingAttributes) m_5DImage.getProcessingAttributes()).getLastModified() );
          }
        }
        else {
          //  Set the new Processing Attributes and loading priority of the Pooled DataBlock
          //  and indicate that the data needs to be loading.
          attrs = (FiveDImageProcessingAttributes) m_5DImage.getProcessingAttributes();
          // A new attributes object carrying only the image's last-modified value is stored, not
          // the image's own instance. First-time blocks also get high loading priority.
          PDB.setProcessingAttributesObject(new FiveDImageProcessingAttributes(attrs.getLastModified()));
          PDB.setDataPriority(PooledDataBlock.HIGH_DATA_PRIORITY);
        }

        if (loadData) {
          validData = processData(m_5DImage, PDB, dbd);
        }
      }
      catch(Exception e) {
        // These defaults let the warning be built even when the block itself is null.
        String owner = "undefined";
        String keyID = "undefined";

        if (PDB != null) {
          owner = PDB.getOwner();
          keyID = PDB.getKeyID();
        }

        Debug.warn(this,"processPooledDataBlockData() - Exception processing PooledDataBlock. Owner:" + owner + " KeyID:" + keyID, e);
      }

      return(validData);
    }

    protected boolean processPDBData(FiveDImageDataProcessor dataProcessor, FiveDImageDataProcessor imageObserver, PooledDataBlockDataReader dataReader, PooledDataBlock PDB, FiveDDataBlockDomain dbd) {
        boolean validData = false;
        IDecoder decoder = m_5DImage.getDecoder();

        try {
          // Rows Y1 through Y2 of one channel, Z section and timepoint are decoded directly into
          // the block's buffer. validData becomes true only if this call returns without throwing.
          decoder.readPixelData(dbd.getChannel(), dbd.getZSection(), dbd.getTimepoint(), dbd.getY1(), dbd. getY2(), PDB.getDataBuffer() );
          validData = true;
        }
        catch(Exception e) {
          Debug.warn(this,"processPooledDataBlockData() - Exception reading data from image file. C:" + dbd.getChannel() + " Z:" + dbd.getZSection() + " T:" + dbd.getTimepoint() + " Y1:" + dbd.getY1() + " Y2:" + dbd.getY2(), e);
        }

        return(validData);
    }

    /**
     * Always reports failure, because blocks from this reader are only loaded through the
     * pooled-data-block path.
     */
    protected boolean processMemoryData(FiveDImageMemoryReader imageMemoryReader, FiveDImageDataProcessor imageObserver, PooledDataBlock PDB, FiveDDataBlockDomain dbd) {
        Debug.warn(this,"processMemoryData() - Unsupported Data Reader Type!");
        return(false);
    }
}
