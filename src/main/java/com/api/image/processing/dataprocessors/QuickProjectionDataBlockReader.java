/*
 * Builds Z projections of a stacked image into a float pooled data block. For each output row it
 * reads the same rows from every plane in a Z range and combines them per pixel by maximum, mean,
 * sum, minimum, median or sample standard deviation. processPooledDataBlockData first checks
 * whether the block already holds valid data for the current projection attributes. Only if it
 * does not does it record the attributes on the block and hand off to the inherited processData.
 * processPDBData forces the destination to float, splits the requested domain into segments and
 * dispatches on the calculation mode to one helper per statistic. Each helper acquires source
 * plane blocks from the reader, decodes them by their own element width, writes four-byte floats
 * and releases each plane block before acquiring the next.
 */
package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.FiveDImage;
import com.api.image.caching.PooledDataBlock;
import com.api.image.processing.readers.FiveDImageMemoryReader;
import com.api.image.processing.readers.PooledDataBlockDataReader;

import java.util.Arrays;

/**
 * The QuickProjectionDataBlockReader class manages the reading and
 * processing of data from PooledDataBlock and Memory objects.
 *
 */
class QuickProjectionDataBlockReader extends DataProcessorDataBlockReader
{

/**
 * Constructs and initializes the default state of the QuickProjectionDataBlockReader object.
 *
 */
	public QuickProjectionDataBlockReader(QuickProjectionProcessor image) {
        // Passes a reader name, the owning processor and a short tag to the base reader. The
        // processor given here is what getFiveDImageDataProcessor returns later; the
        // maximum-intensity helper casts it back to QuickProjectionProcessor to read its Z limits.
        super("PDBQPReader",image, "QProj");
	}

/**
 * Reads data from PooledDataBlock object into an internal PooledDataBlock object.
 *
 * @param pooledDataBlock the block to be filled with the projection data.
 */
    @Override
    public synchronized boolean processPooledDataBlockData(PooledDataBlock pooledDataBlock)
    {
        // Becomes true only when cached data is reused or the recalculation reports success, so an
        // exception anywhere in the try block leaves the method returning false.
        boolean complete = false;
        // Cleared only on the single path where the stored attributes match and the block reports
        // valid data; every other path, including a fresh block, recomputes.
        boolean recalculateData = true;
        FiveDImageDataProcessor projectionProcessor = getFiveDImageDataProcessor();
// Check to see if the data is already in this pooled data block object
        try
        {
            // Domain of the region this block covers, read before the attribute check because the
            // recalculation call below needs it. If the block holds some other domain type, the
            // cast throws and the catch logs it.
            FiveDDataBlockDomain processedDataObject = (FiveDDataBlockDomain)pooledDataBlock.getDataDomainObject();
            DataProcessingAttributes pdba = pooledDataBlock.getDataProcessingAttributesObject();
            // Live settings of the processor: calculation mode plus Z start and end. These are
            // compared with the block's own attribute object and copied into it.
            QuickProjectionProcessingAttributes currentAttributes = (QuickProjectionProcessingAttributes)projectionProcessor.getProcessingAttributes();
            // A null attribute object means this reader has not stamped the block yet, so a new
            // attribute copy is attached instead of comparing.
            if(pdba!=null)
            {
                // Matching mode and Z range alone is not enough to skip work. The block must also
                // report that it contains valid data, otherwise the projection is rebuilt with the
                // same attributes.
                if(pdba.isEqual(currentAttributes))
                {
                    if(pooledDataBlock.isContainsValidData())
                    {
                        recalculateData = false;
                        complete = true;
                    }
                }
                else
                {
                     // The existing attribute object is updated in place rather than replaced. The
                     // cast assumes any attributes already on this block are
                     // QuickProjectionProcessingAttributes; anything else throws and is logged
                     // below.
                     QuickProjectionProcessingAttributes a = (QuickProjectionProcessingAttributes)pdba;
                     a.setCalculationMode(currentAttributes.getCalculationMode());
                     a.setZStart(currentAttributes.getZStart());
                     a.setZEnd(currentAttributes.getZEnd());
                }
            }
            else
            {
               // The block gets its own object holding the three values rather than a reference to
               // the processor's attribute object. A later change to the processor's settings
               // therefore appears as a mismatch in the isEqual check above.
               pooledDataBlock.setProcessingAttributesObject(new QuickProjectionProcessingAttributes(
                                                                currentAttributes.getCalculationMode(),
                                                                currentAttributes.getZStart(),currentAttributes.getZEnd()));
            }
            if(recalculateData)
            {
               // Hands off to the inherited processData with this reader's processor, the block
               // and its domain; its boolean result becomes the return value.
               complete = processData(projectionProcessor,pooledDataBlock,processedDataObject);
            }
        }
        catch(Exception e)
        {
             // Placeholders keep the warning readable when the failing block is itself null.
             String owner = "undefined";
             String keyID = "undefined";
             if(pooledDataBlock!=null)
             {
                 owner = pooledDataBlock.getOwner();
                 keyID = pooledDataBlock.getKeyID();
             }
             // Failures are logged, not rethrown. The caller only sees false, and the block keeps
             // whatever attributes were stamped on it above.
             Debug.warn(this, "processPooledDataBlockData() - Exception processing PooledDataBlock. Owner:"+owner+" KeyID:"+keyID,e);
        }
        return complete;
    }
/**
 * Processes data from PooledDataBlock object using quick projection processor.
 *
 * @param processingAttributeProcessor processor holding the projection attributes.
 * @param projectionProcessor processor providing the active processor name and data type size.
 * @param internalDataReader reader used to acquire the source planes.
 * @param pooledDataBlock block receiving the projection.
 * @param ddo data domain object for a single plane to be read from.
 * @return boolean specifying success of this operation.
 */
    @Override
    protected boolean processPDBData(FiveDImageDataProcessor processingAttributeProcessor, FiveDImageDataProcessor projectionProcessor,
                                                PooledDataBlockDataReader internalDataReader, PooledDataBlock pooledDataBlock,
                                                 FiveDDataBlockDomain ddo)
    {
        // Stays false when the calculation mode matches none of the cases below.
        boolean complete = false;
        //get the destination processed byte size and calculate the segmented blocks
        int processingByteSize = projectionProcessor.getActiveDestinationDataTypeByteSize();
        //force the PDB to be in floattype format
        pooledDataBlock.setDataType(DataProcessor.DATATYPE_FLOAT);
        // The block was just forced to float because every helper writes one four-byte float per
        // destination pixel. The domain is split into sub-domains sized from the destination byte
        // size, and each helper visits these segments one by one.
        FiveDDataBlockDomain []subsetDomains = ddo.getSegmentedDataBlockDomains(processingByteSize);
        // Attributes come from processingAttributeProcessor, while processor name and byte size
        // come from projectionProcessor. The two parameters may be different processors, so the
        // mode read here is not necessarily the one the other processor carries.
        QuickProjectionProcessingAttributes projectionAttributes = (QuickProjectionProcessingAttributes)processingAttributeProcessor.getProcessingAttributes();
        // Mode numbers 0 to 5 pick the statistic. Any other value matches no case, leaves complete
        // false and leaves the destination buffer untouched.
        switch(projectionAttributes.getCalculationMode())
        {
            case 0: // maximum intensity
               complete = _processMaxIntensityFromPDB(projectionProcessor,internalDataReader,ddo,subsetDomains,pooledDataBlock);
            break;
            case 1: // average intensity
               complete = _processAverageFromPDB(projectionProcessor,internalDataReader,ddo,subsetDomains,pooledDataBlock);
            break;
            case 2: // sum of intensities
               complete = _processSumFromPDB(projectionProcessor,internalDataReader,ddo,subsetDomains,pooledDataBlock);
            break;
            case 3: // minimum intensity
               complete = _processMinIntensityFromPDB(projectionProcessor,internalDataReader,ddo,subsetDomains,pooledDataBlock);
            break;
            case 4: // median intensity
               complete = _processMedianIntensityFromPDB(projectionProcessor,internalDataReader,ddo,subsetDomains,pooledDataBlock);
            break;
            case 5: // standard deviation of intensities
               complete = _processStandardDeviationIntensityFromPDB(projectionProcessor,internalDataReader,ddo,subsetDomains,pooledDataBlock);
            break;
        }
        return complete;
    }
/**
 * Processes data from a PooledDataBlock object.
 *
 * @param activeProcessor processor providing the active processor name.
 * @param pooledDataBlock block receiving the projection.
 * @return boolean specifying success of this operation.
 */
    private boolean _processMaxIntensityFromPDB(FiveDImageDataProcessor activeProcessor, PooledDataBlockDataReader pdbr,
                                                    FiveDDataBlockDomain ddo, FiveDDataBlockDomain subsetDomains[], PooledDataBlock pooledDataBlock)
    {
        // Set true only after every segment and plane has been processed without an exception.
        boolean complete = false;
        // The cast to QuickProjectionProcessor is needed because this helper, unlike the others,
        // takes its Z range from the processor's getZStart and getZEnd rather than from the source
        // image's current sections.
        QuickProjectionProcessor projectionProcessor = (QuickProjectionProcessor)getFiveDImageDataProcessor();
        try
        {
            // The destination block's key ID is passed as the owner of every acquired plane block,
            // together with the active processor name as reference.
            String owner = pooledDataBlock.getKeyID();
            String reference = activeProcessor.getActiveProcessorName();
            PooledDataBlock xyPlanePooledDataBlock;
            // Only source image 0 is projected. Its destination data type picks the decode width
            // and its width fixes the number of columns per row.
            FiveDImage sourceImage = projectionProcessor.getSourceImage(0);
            FiveDDataBlockDomain processedDataObject = (FiveDDataBlockDomain)pooledDataBlock.getDataDomainObject();
            // Clearing gives the starting value for each comparison. The running maximum then
            // lives directly in the destination float buffer, so nothing else holds state between
            // planes.
            pooledDataBlock.clearData();
            // The raw buffer is read and written through the source image's InterfaceByteArrayIO
            // implementer for floats, avoiding a call on the block per pixel.
            byte []projectionData = pooledDataBlock.getDataBuffer();
            // Segments are processed one after another, and each segment visits every plane of the
            // Z range before moving on.
            for(int k=0; k<subsetDomains.length; k++)
            {
                int startOffsetLocation=0,endOffsetLocation=0,x;
                // Row limits come from the segment's getY1Union and getY2Union against the full
                // domain's Y1 and Y2. Both bounds are inclusive in the loop below.
                int startRow = subsetDomains[k].getY1Union(ddo.getY1(),ddo.getY2());
                int endRow = subsetDomains[k].getY2Union(ddo.getY1(),ddo.getY2());

                // The element type fixes the source stride: 1 byte for SBYTE and UBYTE, 2 for
                // SSHORT and USHORT, 4 for SLONG, ULONG and FLOAT. Any other type matches no case,
                // so neither offset advances and nothing is written.
                int ddt = sourceImage.getDestinationDataType();
                InterfaceByteArrayIO implementer = sourceImage.getByteArrayIOObject();

                // The range is inclusive: ZStart 3 and ZEnd 7 visit five planes. If start exceeds
                // end, no plane is read and the cleared block is still reported complete.
                int startPlane = projectionProcessor.getZStart();
                int endPlane = projectionProcessor.getZEnd();
                for(int i=startPlane;i<=endPlane;i++)
                {
                    // setZSection mutates the shared segment domain, so the acquire below fetches
                    // plane i of this segment. The domain keeps the last plane's Z section after
                    // the loop ends.
                    subsetDomains[k].setZSection(i);
                    // Each acquired plane block is released after its rows are consumed, before
                    // the next Z section is requested.
                    xyPlanePooledDataBlock = pdbr.acquireProcessedPooledDataBlock(owner,reference,subsetDomains[k]);
                    byte []data = xyPlanePooledDataBlock.getDataBuffer();
                    // Every row is processed across the full image width, so each destination row
                    // receives width floats.
                    int totalColumns = sourceImage.getImageWidth();
                    for(int l=startRow;l<=endRow;l++)
                    {
                        // Both offsets are recomputed per row because the two blocks lay rows out
                        // differently. The source stores its native element type, while the
                        // destination stores four-byte floats.
                        startOffsetLocation = subsetDomains[k].getByteOffsetInDataBlock(l,xyPlanePooledDataBlock);
                        endOffsetLocation = processedDataObject.getByteOffsetInDataBlock(l,pooledDataBlock);
                        int loc = startOffsetLocation;
                        for(int j = 0; j<totalColumns; j++)
                        {
                            switch(ddt)
                            {
                                case DataProcessor.DATATYPE_SBYTE: // byte
                                    // readByte is a static call, while wider reads go through the
                                    // image's implementer. The value is widened to int and
                                    // compared with the stored float at the same pixel.
                                    x = InterfaceByteArrayIO.readByte(loc,data);
                                    if(x > implementer.readFloat(endOffsetLocation,projectionData) )
                                    {

                                        // The larger value replaces the stored one as a float. For
                                        // example, stored 12.0 and source 30 leave 30.0; the
                                        // destination offset then moves four bytes to the next
                                        // column's slot.
                                        implementer.writeFloat(x,endOffsetLocation,projectionData);
                                    }
                                    loc++;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_UBYTE: // unsigned byte
                                    // Unsigned bytes are read as 0 to 255 before comparison, so a
                                    // raw byte with the high bit set counts as a large value
                                    // rather than a negative one.
                                    x = InterfaceByteArrayIO.readUByte(loc,data);
                                    if(x > implementer.readFloat(endOffsetLocation,projectionData) )
                                    {
                                        implementer.writeFloat(x,endOffsetLocation,projectionData);
                                    }
                                    loc++;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_SSHORT: // short
                                    // Signed 16-bit value read through the implementer and widened
                                    // to int. The source advances two bytes, while the destination
                                    // still advances four.
                                    x = (int)implementer.readShort(loc,data);
                                    if(x > implementer.readFloat(endOffsetLocation,projectionData) )
                                    {
                                        implementer.writeFloat(x,endOffsetLocation,projectionData);
                                    }
                                    loc+=2;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_USHORT: // unsigned short
                                    x = implementer.readUShort(loc,data);
                                    if(x > implementer.readFloat(endOffsetLocation,projectionData) )
                                    {
                                        implementer.writeFloat(x,endOffsetLocation,projectionData);
                                    }
                                    loc+=2;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_SLONG: // integer
                                case DataProcessor.DATATYPE_ULONG: // unsigned integer
                                    // SLONG and ULONG share one path through readInt, with a
                                    // four-byte stride on both sides.
                                    x = implementer.readInt(loc,data);
                                    if(x > implementer.readFloat(endOffsetLocation,projectionData) )
                                    {
                                        implementer.writeFloat(x,endOffsetLocation,projectionData);
                                    }
                                    loc+=4;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_FLOAT: // float
                                        // Float sources are compared without conversion to int, so
                                        // fractional intensities survive in the projection.
                                        float lx = implementer.readFloat(loc,data);
                                        if(lx > implementer.readFloat(endOffsetLocation,projectionData) )
                                        {
                                            implementer.writeFloat(lx,endOffsetLocation,projectionData);
                                        }
                                        loc+=4;
                                        endOffsetLocation+=4;
                                break;
                            }
                        }
                    }
                    // The plane block goes back to the reader here, so at most one source plane
                    // per segment is held at a time.
                    pdbr.releasePooledDataBlock(xyPlanePooledDataBlock);
                }
            }
            // Reached only when every segment and plane loop finished without throwing.
            complete = true;
        }
        catch(Exception e)
        {
            Debug.warn(this,"_processMaxIntensityFromPDB() - Exception generating projection.",e);
        }
        return complete;
    }

/**
 * Processes data from a PooledDataBlock object.
 *
 * @param activeProcessor processor providing the active processor name.
 * @param pooledDataBlock block receiving the projection.
 * @return boolean specifying success of this operation.
 */
    private boolean _processMinIntensityFromPDB(FiveDImageDataProcessor activeProcessor, PooledDataBlockDataReader pdbr,
                                                    FiveDDataBlockDomain ddo, FiveDDataBlockDomain subsetDomains[], PooledDataBlock pooledDataBlock)
    {
        boolean complete = false;
        FiveDImageDataProcessor projectionProcessor = getFiveDImageDataProcessor();
        try
        {
            // Owner and reference are built as in the maximum helper: the destination key ID plus
            // the active processor name.
            String owner = pooledDataBlock.getKeyID();
            String reference = activeProcessor.getActiveProcessorName();
            PooledDataBlock xyPlanePooledDataBlock;
            FiveDImage sourceImage = projectionProcessor.getSourceImage(0);
            FiveDDataBlockDomain processedDataObject = (FiveDDataBlockDomain)pooledDataBlock.getDataDomainObject();
            // Every destination float starts at Float.MAX_VALUE so the first plane always wins the
            // less-than test. For example, 40 replaces MAX_VALUE, then 25 replaces 40, then 31
            // leaves 25.
            pooledDataBlock.setData(DataProcessor.DATATYPE_FLOAT,Float.MAX_VALUE);
            byte []projectionData = pooledDataBlock.getDataBuffer();
            for(int k=0; k<subsetDomains.length; k++)
            {
                int startOffsetLocation=0,endOffsetLocation=0,x;
                int startRow = subsetDomains[k].getY1Union(ddo.getY1(),ddo.getY2());
                int endRow = subsetDomains[k].getY2Union(ddo.getY1(),ddo.getY2());

                InterfaceByteArrayIO implementer = sourceImage.getByteArrayIOObject();
                int ddt = sourceImage.getDestinationDataType();
                // The Z range here comes from the source image's current start and end sections,
                // not from the processor's ZStart and ZEnd used by the maximum helper.
                int startPlane = sourceImage.getCurrentZStartSection();
                int endPlane = sourceImage.getCurrentZEndSection();
                for(int i=startPlane;i<=endPlane;i++)
                {
                    subsetDomains[k].setZSection(i);
                    xyPlanePooledDataBlock = pdbr.acquireProcessedPooledDataBlock(owner,reference,subsetDomains[k]);
                    byte []data = xyPlanePooledDataBlock.getDataBuffer();
                    int totalColumns = sourceImage.getImageWidth();
                    for(int l=startRow;l<=endRow;l++)
                    {
                        // Source offset is in the plane block's native layout, while the
                        // destination offset is in the float layout; each is recomputed at the
                        // start of each row.
                        startOffsetLocation = subsetDomains[k].getByteOffsetInDataBlock(l,xyPlanePooledDataBlock);
                        endOffsetLocation = processedDataObject.getByteOffsetInDataBlock(l,pooledDataBlock);
                        int loc = startOffsetLocation;
                        for(int j = 0; j<totalColumns; j++)
                        {
                            switch(ddt)
                            {
                                case DataProcessor.DATATYPE_SBYTE: // byte
                                    x = InterfaceByteArrayIO.readByte(loc,data);
                                    // The strict less-than keeps the stored value on ties, which
                                    // gives the same result either way.
                                    if(x < implementer.readFloat(endOffsetLocation,projectionData) )
                                    {
                                        implementer.writeFloat(x,endOffsetLocation,projectionData);
                                    }
                                    loc++;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_UBYTE: // unsigned byte
                                    x = InterfaceByteArrayIO.readUByte(loc,data);
                                    if(x < implementer.readFloat(endOffsetLocation,projectionData) )
                                    {
                                        implementer.writeFloat(x,endOffsetLocation,projectionData);
                                    }
                                    loc++;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_SSHORT: // short
                                    x = (int)implementer.readShort(loc,data);
                                    if(x < implementer.readFloat(endOffsetLocation,projectionData) )
                                    {
                                        implementer.writeFloat(x,endOffsetLocation,projectionData);
                                    }
                                    loc+=2;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_USHORT: // unsigned short
                                    x = implementer.readUShort(loc,data);
                                    if(x < implementer.readFloat(endOffsetLocation,projectionData) )
                                    {
                                        implementer.writeFloat(x,endOffsetLocation,projectionData);
                                    }
                                    loc+=2;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_SLONG: // integer
                                case DataProcessor.DATATYPE_ULONG: // unsigned integer
                                    x = implementer.readInt(loc,data);
                                    if(x < implementer.readFloat(endOffsetLocation,projectionData) )
                                    {
                                        implementer.writeFloat(x,endOffsetLocation,projectionData);
                                    }
                                    loc+=4;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_FLOAT: // float
                                    float lx = implementer.readFloat(loc,data);
                                    // Float sources keep their fractions. If the range holds no
                                    // planes, MAX_VALUE stays in every pixel.
                                    if(lx < implementer.readFloat(endOffsetLocation,projectionData) )
                                    {
                                        implementer.writeFloat(lx,endOffsetLocation,projectionData);
                                    }
                                    loc+=4;
                                    endOffsetLocation+=4;
                                break;
                            }
                        }
                    }
                    // Released before the next plane is acquired, as in the maximum helper.
                    pdbr.releasePooledDataBlock(xyPlanePooledDataBlock);
                }
            }
            // Success means every plane of every segment was compared without an exception.
            complete = true;
        }
        catch(Exception e)
        {
            Debug.warn(this,"_processMinIntensityFromPDB() - Exception generating projection.",e);
        }
        return complete;
    }
/**
 * Processes data from a PooledDataBlock object.
 *
 * @param activeProcessor processor providing the active processor name.
 * @param pooledDataBlock block receiving the projection.
 * @return boolean specifying success of this operation.
 */
    private boolean _processMedianIntensityFromPDB(FiveDImageDataProcessor activeProcessor, PooledDataBlockDataReader pdbr,
                                                    FiveDDataBlockDomain ddo, FiveDDataBlockDomain subsetDomains[], PooledDataBlock pooledDataBlock)
    {
        boolean complete = false;
        FiveDImageDataProcessor projectionProcessor = getFiveDImageDataProcessor();

        try
        {
            String owner = pooledDataBlock.getKeyID();
            String reference = activeProcessor.getActiveProcessorName();
            PooledDataBlock xyPlanePooledDataBlock;
            FiveDImage sourceImage = projectionProcessor.getSourceImage(0);
            // Count of planes in the inclusive current Z range, for example sections 2 to 6 give
            // 5. It sizes each column's value buffer.
            int totalPlanes = sourceImage.getCurrentZEndSection() - sourceImage.getCurrentZStartSection()+1;
            int totalColumns = sourceImage.getImageWidth();
            // One float array per column holding that column's value from each plane for the
            // current row. The same arrays are refilled for every row and segment.
            float [][]pixels = new float[totalColumns][totalPlanes];
            FiveDDataBlockDomain processedDataObject = (FiveDDataBlockDomain)pooledDataBlock.getDataDomainObject();
            // Pre-fill of the whole block. Every pixel of a visited row is later overwritten with
            // its median, so MAX_VALUE remains only in rows the segments never reach.
            pooledDataBlock.setData(DataProcessor.DATATYPE_FLOAT,Float.MAX_VALUE);
            byte []projectionData = pooledDataBlock.getDataBuffer();
            for(int k=0; k<subsetDomains.length; k++)
            {
                int startOffsetLocation=0,endOffsetLocation=0,x;
                int startRow = subsetDomains[k].getY1Union(ddo.getY1(),ddo.getY2());
                int endRow = subsetDomains[k].getY2Union(ddo.getY1(),ddo.getY2());

                InterfaceByteArrayIO implementer = sourceImage.getByteArrayIOObject();
                int ddt = sourceImage.getDestinationDataType();
                // Row-outer, plane-inner order: for each row, all planes are acquired so the
                // column buffers hold a complete Z stack before the median is taken. Each plane
                // block is therefore acquired and released once per row.
                for(int l=startRow;l<=endRow;l++)
                {
                    int loc;
                    // Destination offset for the row is fixed before the plane loop, and it only
                    // advances while medians are written.
                    endOffsetLocation = processedDataObject.getByteOffsetInDataBlock(l,pooledDataBlock);
                    int startPlane = sourceImage.getCurrentZStartSection();
                    int endPlane = sourceImage.getCurrentZEndSection();
                    // l1 is the plane's slot in the column buffers, 0 for startPlane, and it
                    // advances together with the Z section i.
                    for(int i=startPlane,l1 = 0;i<=endPlane;i++,l1++)
                    {
                        subsetDomains[k].setZSection(i);
                        xyPlanePooledDataBlock = pdbr.acquireProcessedPooledDataBlock(owner,reference,subsetDomains[k]);
                        byte []data = xyPlanePooledDataBlock.getDataBuffer();
                        // The source offset is computed for this row within the freshly acquired
                        // plane block, since each Z section is a separate block.
                        startOffsetLocation = subsetDomains[k].getByteOffsetInDataBlock(l,xyPlanePooledDataBlock);
                        loc = startOffsetLocation;
                        for(int j = 0; j<totalColumns; j++)
                        {
                            switch(ddt)
                            {
                                case DataProcessor.DATATYPE_SBYTE: // byte
                                    x = InterfaceByteArrayIO.readByte(loc,data);
                                    // Stored as float whatever the source type, so the sort and
                                    // the averaging below treat every type the same way.
                                    pixels[j][l1] = x;
                                    loc++;
                                break;
                                case DataProcessor.DATATYPE_UBYTE: // unsigned byte
                                    x = InterfaceByteArrayIO.readUByte(loc,data);
                                    pixels[j][l1] = x;
                                    loc++;
                                break;
                                case DataProcessor.DATATYPE_SSHORT: // short
                                    x = (int)implementer.readShort(loc,data);
                                    pixels[j][l1] = x;
                                    loc+=2;
                                break;
                                case DataProcessor.DATATYPE_USHORT: // unsigned short
                                    x = implementer.readUShort(loc,data);
                                    pixels[j][l1] = x;
                                    loc+=2;
                                break;
                                case DataProcessor.DATATYPE_SLONG: // integer
                                case DataProcessor.DATATYPE_ULONG: // unsigned integer
                                    x = implementer.readInt(loc,data);
                                    pixels[j][l1] = x;
                                    loc+=4;
                                break;
                                case DataProcessor.DATATYPE_FLOAT: // float
                                    float lx = implementer.readFloat(loc,data);
                                    pixels[j][l1] = lx;
                                    loc+=4;
                                break;
                            }
                        }
                        // Released inside the row loop, so a plane block is never held across
                        // rows.
                        pdbr.releasePooledDataBlock(xyPlanePooledDataBlock);
                    }
                    for(int j = 0; j<totalColumns; j++)
                    {
                        loc = endOffsetLocation;
                        float []arr = pixels[j];
                        // Sorts the column buffer in place. The next row overwrites every entry,
                        // so no needed value is lost.
                        Arrays.sort(arr);
                        float medianValue = 0;
                        // Middle index is half the plane count rounded down: 4 planes give 2, 5
                        // planes give 2.
                        int middle = (totalPlanes>>1);
                        // an even number of planes averages the two middle values
                        if(((totalPlanes&0x1)!=1)&&(middle!=0))
                        {
                            // With an even count, the two central values are averaged. For
                            // example, sorted 1, 3, 8, 9 gives middle 2 and (8 + 3) / 2 = 5.5.
                            medianValue = (arr[middle] + arr[middle-1])/(float)2.0;
                        }
                        else
                        {
                            // An odd count takes the centre value, for example 1, 3, 8 gives 3. A
                            // single plane gives middle 0 and returns arr[0].
                            medianValue = arr[middle];
                        }
                        // loc was captured before endOffsetLocation advances, so each column's
                        // median lands in its own four-byte slot.
                        implementer.writeFloat(medianValue,loc,projectionData);
                        endOffsetLocation+=4;
                    }
                }
            }
            complete = true;
        }
        catch(Exception e)
        {
            Debug.warn(this,"_processMedianIntensityFromPDB() - Exception generating projection.",e);
        }
        return complete;
    }
/**
 * Processes data from a PooledDataBlock object.
 *
 * @param activeProcessor processor providing the active processor name.
 * @param pooledDataBlock block receiving the projection.
 * @return boolean specifying success of this operation.
 */
    private boolean _processStandardDeviationIntensityFromPDB(FiveDImageDataProcessor activeProcessor, PooledDataBlockDataReader pdbr,
                                                    FiveDDataBlockDomain ddo, FiveDDataBlockDomain subsetDomains[], PooledDataBlock pooledDataBlock)
    {
        boolean complete = false;
        FiveDImageDataProcessor projectionProcessor = getFiveDImageDataProcessor();
        try
        {
            String owner = pooledDataBlock.getKeyID();
            String reference = activeProcessor.getActiveProcessorName();
            PooledDataBlock xyPlanePooledDataBlock;
            FiveDImage sourceImage = projectionProcessor.getSourceImage(0);
            // Plane count over the inclusive current Z range, used both to size the buffers and as
            // n in the statistics.
            int totalPlanes = sourceImage.getCurrentZEndSection() - sourceImage.getCurrentZStartSection()+1;
            int totalColumns = sourceImage.getImageWidth();
            // Per-column buffers for one row across all planes, filled exactly as in the median
            // helper.
            float [][]pixels = new float[totalColumns][totalPlanes];
            FiveDDataBlockDomain processedDataObject = (FiveDDataBlockDomain)pooledDataBlock.getDataDomainObject();
            // Pre-fill; visited rows are overwritten with their deviation, including 0 where there
            // is a single plane.
            pooledDataBlock.setData(DataProcessor.DATATYPE_FLOAT,Float.MAX_VALUE);
            byte []projectionData = pooledDataBlock.getDataBuffer();
            for(int k=0; k<subsetDomains.length; k++)
            {
                int startOffsetLocation=0,endOffsetLocation=0,x;
                int startRow = subsetDomains[k].getY1Union(ddo.getY1(),ddo.getY2());
                int endRow = subsetDomains[k].getY2Union(ddo.getY1(),ddo.getY2());

                InterfaceByteArrayIO implementer = sourceImage.getByteArrayIOObject();
                int ddt = sourceImage.getDestinationDataType();
                // Same row-outer, plane-inner order as the median helper, so each column sees its
                // whole Z stack before computing.
                for(int l=startRow;l<=endRow;l++)
                {
                    int loc;
                    endOffsetLocation = processedDataObject.getByteOffsetInDataBlock(l,pooledDataBlock);
                    int startPlane = sourceImage.getCurrentZStartSection();
                    int endPlane = sourceImage.getCurrentZEndSection();
                    for(int i=startPlane,l1 = 0;i<=endPlane;i++,l1++)
                    {
                        subsetDomains[k].setZSection(i);
                        xyPlanePooledDataBlock = pdbr.acquireProcessedPooledDataBlock(owner,reference,subsetDomains[k]);
                        byte []data = xyPlanePooledDataBlock.getDataBuffer();
                        startOffsetLocation = subsetDomains[k].getByteOffsetInDataBlock(l,xyPlanePooledDataBlock);
                        loc = startOffsetLocation;
                        for(int j = 0; j<totalColumns; j++)
                        {
                            switch(ddt)
                            {
                                case DataProcessor.DATATYPE_SBYTE: // byte
                                    x = InterfaceByteArrayIO.readByte(loc,data);
                                    pixels[j][l1] = x;
                                    loc++;
                                break;
                                case DataProcessor.DATATYPE_UBYTE: // unsigned byte
                                    x = InterfaceByteArrayIO.readUByte(loc,data);
                                    pixels[j][l1] = x;
                                    loc++;
                                break;
                                case DataProcessor.DATATYPE_SSHORT: // short
                                    x = (int)implementer.readShort(loc,data);
                                    pixels[j][l1] = x;
                                    loc+=2;
                                break;
                                case DataProcessor.DATATYPE_USHORT: // unsigned short
                                    x = implementer.readUShort(loc,data);
                                    pixels[j][l1] = x;
                                    loc+=2;
                                break;
                                case DataProcessor.DATATYPE_SLONG: // integer
                                case DataProcessor.DATATYPE_ULONG: // unsigned integer
                                    x = implementer.readInt(loc,data);
                                    pixels[j][l1] = x;
                                    loc+=4;
                                break;
                                case DataProcessor.DATATYPE_FLOAT: // float
                                    float lx = implementer.readFloat(loc,data);
                                    pixels[j][l1] = lx;
                                    loc+=4;
                                break;
                            }
                        }
                        // The plane block is released before the next plane of the same row is
                        // acquired.
                        pdbr.releasePooledDataBlock(xyPlanePooledDataBlock);
                    }
                    for(int j = 0; j<totalColumns; j++)
                    {
                        loc = endOffsetLocation;
                        float []arr = pixels[j];
                        double stdDeviation = 0;
                        // With one plane, the divisor totalPlanes - 1 would be zero, so the
                        // deviation stays 0.
                        if(totalPlanes>1)
                        {
                          double meanValue=0,varianceValue = 0;
                          // Two-pass calculation in double: the mean first, then the sum of
                          // squared differences from it.
                          for(int n = 0; n<totalPlanes; n++)
                          {
                              meanValue+=arr[n];
                          }
                          meanValue = meanValue/(totalPlanes);
                          // Worked case: values 2, 4, 6 give mean 4 and squares 4 + 0 + 4 = 8.
                          // Then 8 / (3 - 1) = 4, and the square root is 2.
                          for(int n = 0; n<totalPlanes; n++)
                          {
                                double t1 = (arr[n]-meanValue);
                                varianceValue+=t1*t1;
                          }
                          // sample standard deviation
                          stdDeviation = java.lang.Math.sqrt(varianceValue/(totalPlanes-1.0));
                        }
                        // Narrowed to float to match the destination type set in processPDBData,
                        // then written to the column's slot.
                        implementer.writeFloat((float)stdDeviation,loc,projectionData);
                        endOffsetLocation+=4;
                    }
                }
            }
            complete = true;
        }
        catch(Exception e)
        {
            Debug.warn(this,"_processStandardDeviationIntensityFromPDB() - Exception generating projection.",e);
        }
        return complete;
    }
/**
 * Processes data from a PooledDataBlock object.
 *
 * @param activeProcessor processor providing the active processor name.
 * @param pooledDataBlock block receiving the projection.
 * @return boolean specifying success of this operation.
 */
    private boolean _processAverageFromPDB(FiveDImageDataProcessor activeProcessor, PooledDataBlockDataReader pdbr,
                                                    FiveDDataBlockDomain ddo, FiveDDataBlockDomain subsetDomains[], PooledDataBlock pooledDataBlock)
    {
        boolean complete = false;
        FiveDImageDataProcessor projectionProcessor = getFiveDImageDataProcessor();
        try
        {
            String owner = pooledDataBlock.getKeyID();
            String reference = activeProcessor.getActiveProcessorName();
            PooledDataBlock xyPlanePooledDataBlock;
            FiveDImage sourceImage = projectionProcessor.getSourceImage(0);
            FiveDDataBlockDomain processedDataObject = (FiveDDataBlockDomain)pooledDataBlock.getDataDomainObject();
            // The cleared buffer acts as a per-pixel accumulator of sums until the division pass
            // below.
            pooledDataBlock.clearData();
            byte []projectionData = pooledDataBlock.getDataBuffer();
            for(int k=0; k<subsetDomains.length; k++)
            {
                int startOffsetLocation=0,endOffsetLocation=0,x;
                int startRow = subsetDomains[k].getY1Union(ddo.getY1(),ddo.getY2());
                int endRow = subsetDomains[k].getY2Union(ddo.getY1(),ddo.getY2());
                int ddt = sourceImage.getDestinationDataType();

                InterfaceByteArrayIO implementer = sourceImage.getByteArrayIOObject();

                // Z range from the source image's current sections, the same range the sum,
                // minimum, median and deviation helpers use.
                int startPlane = sourceImage.getCurrentZStartSection();
                int endPlane = sourceImage.getCurrentZEndSection();
                for(int i=startPlane;i<=endPlane;i++)
                {
                    subsetDomains[k].setZSection(i);
                    xyPlanePooledDataBlock = pdbr.acquireProcessedPooledDataBlock(owner,reference,subsetDomains[k]);
                    byte []data = xyPlanePooledDataBlock.getDataBuffer();
                    int totalColumns = sourceImage.getImageWidth();
                    for(int l=startRow;l<=endRow;l++)
                    {
                        startOffsetLocation = subsetDomains[k].getByteOffsetInDataBlock(l,xyPlanePooledDataBlock);
                        endOffsetLocation = processedDataObject.getByteOffsetInDataBlock(l,pooledDataBlock);
                        int loc = startOffsetLocation;
                        for(int j = 0; j<totalColumns; j++)
                        {
                            switch(ddt)
                            {
                                case DataProcessor.DATATYPE_SBYTE: // byte
                                    x = InterfaceByteArrayIO.readByte(loc,data);
                                    // Read-modify-write on the destination float: for example,
                                    // stored 10.0 plus source 7 becomes 17.0.
                                    implementer.writeFloat(x + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc++;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_UBYTE: // unsigned byte
                                    x = InterfaceByteArrayIO.readUByte(loc,data);
                                    implementer.writeFloat(x + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc++;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_SSHORT: // short
                                    x = (int)implementer.readShort(loc,data);
                                    implementer.writeFloat(x + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc+=2;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_USHORT: // unsigned short
                                    x = implementer.readUShort(loc,data);
                                    implementer.writeFloat(x + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc+=2;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_SLONG: // integer
                                case DataProcessor.DATATYPE_ULONG: // unsigned integer
                                    x = implementer.readInt(loc,data);
                                    implementer.writeFloat(x + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc+=4;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_FLOAT: // float
                                    float lx = implementer.readFloat(loc,data);
                                    implementer.writeFloat(lx + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc+=4;
                                    endOffsetLocation+=4;
                                break;
                            }
                        }
                    }
                    // Plane block released after its rows are added into the running sums.
                    pdbr.releasePooledDataBlock(xyPlanePooledDataBlock);
                }
                // Second pass for this segment, run only after all its planes are summed. Each
                // accumulated sum is divided by the plane count.
                int totalColumns = sourceImage.getImageWidth();
                for(int l=startRow;l<=endRow;l++)
                {
                    int loc = processedDataObject.getByteOffsetInDataBlock(l,pooledDataBlock);
                    for(int j = 0; j<totalColumns; j++)
                    {
                        // Divisor is endPlane - startPlane + 1 from this segment's loop. For
                        // example, a sum of 60 over sections 1 to 3 becomes 20.0.
                        implementer.writeFloat(implementer.readFloat(loc,projectionData)/(float)((endPlane-startPlane+1)),loc,projectionData);
                        loc+=4;
                    }
                }
            }
            // Success after every segment's sums have been divided.
            complete = true;
        }
        catch(Exception e)
        {
            Debug.warn(this,"_processAverageFromPDB() - Exception generating projection.",e);
        }
        return complete;
    }
/**
 * Processes data from a PooledDataBlock object.
 *
 * @param activeProcessor processor providing the active processor name.
 * @param pooledDataBlock block receiving the projection.
 * @return boolean specifying success of this operation.
 */
    private boolean _processSumFromPDB(FiveDImageDataProcessor activeProcessor, PooledDataBlockDataReader pdbr,
                                                    FiveDDataBlockDomain ddo, FiveDDataBlockDomain subsetDomains[], PooledDataBlock pooledDataBlock)
    {
        boolean complete = false;
        FiveDImageDataProcessor projectionProcessor = getFiveDImageDataProcessor();
        try
        {
            String owner = pooledDataBlock.getKeyID();
            String reference = activeProcessor.getActiveProcessorName();
            PooledDataBlock xyPlanePooledDataBlock;
            FiveDImage sourceImage = projectionProcessor.getSourceImage(0);
            FiveDDataBlockDomain processedDataObject = (FiveDDataBlockDomain)pooledDataBlock.getDataDomainObject();
            // Same accumulation as the average helper but without the final division, so each
            // pixel holds the plain float sum over the Z range.
            pooledDataBlock.clearData();
            byte []projectionData = pooledDataBlock.getDataBuffer();
            for(int k=0; k<subsetDomains.length; k++)
            {
                int startOffsetLocation=0,endOffsetLocation=0,x;
                int startRow = subsetDomains[k].getY1Union(ddo.getY1(),ddo.getY2());
                int endRow = subsetDomains[k].getY2Union(ddo.getY1(),ddo.getY2());
                int ddt = sourceImage.getDestinationDataType();
                InterfaceByteArrayIO implementer = sourceImage.getByteArrayIOObject();

                // Inclusive current Z range of the source image; an empty range leaves the cleared
                // block as the result.
                int startPlane = sourceImage.getCurrentZStartSection();
                int endPlane = sourceImage.getCurrentZEndSection();
                for(int i=startPlane;i<=endPlane;i++)
                {
                    subsetDomains[k].setZSection(i);
                    xyPlanePooledDataBlock = pdbr.acquireProcessedPooledDataBlock(owner,reference,subsetDomains[k]);
                    byte []data = xyPlanePooledDataBlock.getDataBuffer();
                    int totalColumns = sourceImage.getImageWidth();
                    for(int l=startRow;l<=endRow;l++)
                    {
                        startOffsetLocation = subsetDomains[k].getByteOffsetInDataBlock(l,xyPlanePooledDataBlock);
                        endOffsetLocation = processedDataObject.getByteOffsetInDataBlock(l,pooledDataBlock);
                        int loc = startOffsetLocation;
                        for(int j = 0; j<totalColumns; j++)
                        {
                            switch(ddt)
                            {
                                case DataProcessor.DATATYPE_SBYTE: // byte
                                    x = InterfaceByteArrayIO.readByte(loc,data);
                                    // The new value is added to the stored float. Large sums of
                                    // many planes are kept in float precision, not integer.
                                    implementer.writeFloat(x + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc++;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_UBYTE: // unsigned byte
                                    x = InterfaceByteArrayIO.readUByte(loc,data);
                                    implementer.writeFloat(x + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc++;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_SSHORT: // short
                                    x = (int)implementer.readShort(loc,data);
                                    implementer.writeFloat(x + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc+=2;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_USHORT: // unsigned short
                                    x = implementer.readUShort(loc,data);
                                    implementer.writeFloat(x + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc+=2;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_SLONG: // integer
                                case DataProcessor.DATATYPE_ULONG: // unsigned integer
                                    x = implementer.readInt(loc,data);
                                    implementer.writeFloat(x + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc+=4;
                                    endOffsetLocation+=4;
                                break;
                                case DataProcessor.DATATYPE_FLOAT: // float
                                    float lx = implementer.readFloat(loc,data);
                                    implementer.writeFloat(lx + implementer.readFloat(endOffsetLocation,projectionData),endOffsetLocation,projectionData);
                                    loc+=4;
                                    endOffsetLocation+=4;
                                break;
                            }
                        }
                    }
                    // Released per plane, before the next Z section is acquired.
                    pdbr.releasePooledDataBlock(xyPlanePooledDataBlock);
                }
            }
            // Returned as success once every segment has summed all its planes.
            complete = true;
        }
        catch(Exception e)
        {
            Debug.warn(this,"_processSumFromPDB() - Exception generating projection.",e);
        }
        return complete;
    }
/**
 * Reading from a Memory object is not supported; logs a warning.
 *
 * @param memoryImage contains data to be processed.
 * @return always false.
 */
    @Override
    protected boolean processMemoryData(FiveDImageMemoryReader memoryImage, FiveDImageDataProcessor fiveDImageDataProcessor, PooledDataBlock pooledDataBlock, FiveDDataBlockDomain fiveDDataBlockDomain)
    {
        // Only pooled-data-block sources are handled. A memory-backed source only logs a warning
        // and returns false, without touching the destination block.
        Debug.warn(this,"processMemoryData() - Unsupported Data Reader Type!");
        return false;
    }
}
