/*
 * Holds a 5-D image whose pixel data lives in in-memory byte arrays, one per channel for up to 15
 * channels, each backed by a locked block from the shared PooledDataBlockManager. Callers set
 * dimensions, data type and channel count, or copy them from another image with copyImageMetaData,
 * which allocates or grows the channel blocks, then work on the arrays returned by getImageBuffer.
 * Reads go through a ByteBufferDecoder built at construction around a temp.dat path. The instance
 * that allocated the blocks returns them to the pool in finalize, while clones are marked as
 * non-owners and free nothing. Saving and file validation do nothing for this format.
 */
package com.api.image.formats;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.image.FileFormatManager;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.ImageEvent;
import com.api.image.caching.PooledDataBlock;
import com.api.image.caching.PooledDataBlockManager;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.IFiveDImageDecoder;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageProcessingAttributes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

@Deprecated
public class ByteBufferImage extends FiveDImage implements Cloneable, IFiveDImageDecoder
{

    private final static String IMAGE_NAME= "ByteBufferImage";
    public final static int VERSION= 2;

    /**
     * Filled by registerFileFormat, and stays null if registration throws.
     */
    public static FileFormat s_FileFormat= null;

    /**
     * Each entry is the data array of the matching m_PooledDataBlock slot, or null when that
     * channel has no block.
     */
    private byte[][] m_ImageBuffer;
    private long m_InitialBufferSize= 0;
    /**
     * Set only when an existing block is replaced by a larger one, to the requested size.
     */
    private long m_AllocatedBufferSize= 0;
    /**
     * True for images built by a constructor and false for clones; only an owner frees blocks in
     * finalize.
     */
    private boolean m_IsDataBufferOwner;
    private boolean m_Locked= false;
    // Clones keep the owning image reachable so it is not finalized while they share its blocks.
    private ByteBufferImage m_BufferOwner= null;

    private PooledDataBlockManager m_PooledDataBlockManager;
    /**
     * One slot per channel index 0..14; each block is locked while held here.
     */
    private PooledDataBlock[] m_PooledDataBlock;

    private FiveDImageProcessingAttributes[] m_ImageProcessingAttributes;
    /**
     * Each channel's domain and attributes are attached to every block allocated for that channel,
     * and the domain carries the channel index and current size.
     */
    private FiveDDataBlockDomain[] m_FiveDDomain;
    private String m_TempFileName;

    /**
     * Any registration error is swallowed, leaving s_FileFormat null; the format advertises .bbi
     * and allows signed 16-bit and float data.
     */
    public static void registerFileFormat()
    {
        FileFormatManager ffm= FileFormatManager.getSharedInstance();
        try
        {
            s_FileFormat= new FileFormat("com.api.image.formats.ByteBufferImage",
                    "Byte buffer image", ".bbi",
                    new String[] { ".bbi" });
            s_FileFormat.setSigned16BitDataSupported(true);
            s_FileFormat.setFloatDataSupported(true);
            ffm.registerFileFormat(s_FileFormat);
        }
        catch(Exception e)
        {
        }
    }

    /*********************************************************************
     * Default constructor
     */
    public ByteBufferImage() throws FailedToAllocateMemoryException
    {
        _init(IMAGE_NAME);
    }

    /*********************************************************************
     * Constructor.
     */
    public ByteBufferImage(String displayName) throws FailedToAllocateMemoryException
    {
        _init(IMAGE_NAME+ "::" + displayName);
    }

    @Override
    public void finalize() throws Throwable
    {
        // Blocks are unlocked before being freed because _allocatePDB locked them; clones skip the
        // loop, so shared blocks are released only by their owner.
        PooledDataBlock pdb;
        if (m_IsDataBufferOwner == true)
        {
            for(int c= 0; c < 15; ++c)
            {
                pdb= m_PooledDataBlock[c];
                if(pdb != null)
                {
                    pdb.setLocked(false);
                    m_PooledDataBlockManager.freePooledDataBlock(pdb);
                }
            }
        }
    }

    private void _init(String name)
    {
        // Get the temp file name for the decoder
        String userTemp= _createUserTempFolder();
        // This path only gives the decoder a location; the constructors write no file there.
        m_TempFileName= userTemp + File.separator + "temp.dat";
        // One timestamp is used for the reference name and every channel's processing attributes,
        // so they agree.
        long timeStamp = System.currentTimeMillis();
        m_PooledDataBlockManager = PooledDataBlockManager.getSharedInstance();

        // By default, it is the owner of the data buffers
        m_PooledDataBlock= new PooledDataBlock[15];
        setReferenceName(name + "::" + timeStamp);
        m_ImageBuffer= new byte[15][];
        m_ImageProcessingAttributes = new FiveDImageProcessingAttributes[15];
        m_FiveDDomain = new FiveDDataBlockDomain[15];
        for(int c= 0; c < 15; ++c)
        {
            m_ImageProcessingAttributes[c] = new FiveDImageProcessingAttributes(timeStamp);
            // Each channel domain starts at 1 x 1 with its channel index c and section and time
            // point 0; setImageWidth and setImageHeight later set the real size.
            m_FiveDDomain[c] = new FiveDDataBlockDomain(1, 1, c, 0, 0,0, 0);
            m_ImageBuffer[c] = null;
            // Each channel's value range defaults to 0..255, matching the unsigned byte type set
            // below.
            setFileChannelMinValue(c, 0.0f);
            setFileChannelMaxValue(c, 255.0f);
        }
        setDestinationDataType(DataProcessor.DATATYPE_UBYTE);
        setSamplesPerPixel(1);

        // Make sure that ByteBufferDecoder is initialized
        try { initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, m_TempFileName); }
        catch(Exception e) { }

        // Complete
        m_Locked= false;
        m_IsDataBufferOwner= true;
    }

    public void setLocked(boolean locked) { m_Locked= locked; }

    public boolean isLocked() { return(m_Locked); }

    @Override
    public FileFormat getFileFormat() { return s_FileFormat; }

    @Override
    public void initializeDecoder(IDecoder.DECODER_TYPE decoderType, Object arg) throws
            UnsupportedDecoderTypeException
    {
        // Only URI_DECODER is accepted, with a String path or a URI; any other argument throws
        // UnsupportedDecoderTypeException and leaves the current decoder in place.
        switch(decoderType)
        {
            case URI_DECODER:
                if(arg instanceof String)
                {

                    m_Decoder= new ByteBufferDecoder(this,
                            (String)arg);
                }
                else if(arg instanceof URI)
                {
                    m_Decoder= new ByteBufferDecoder(this,
                            (URI)arg);
                }
                else
                {
                    throw new UnsupportedDecoderTypeException(
                            "initializeDecoder() - Unknown argument" + " class sent to URI_DECODER");
                }
                break;
            default:
                if(decoderType != null)
                {
                    throw new UnsupportedDecoderTypeException(
                            "initializeDecoder() - Unsupported decoder type:" + decoderType);
                }
                else
                {
                    throw new UnsupportedDecoderTypeException(
                            "initializeDecoder() - decoder type cannot be null");
                }
        }
    }

    @Override
    public boolean isDecoderSupported(IDecoder.DECODER_TYPE decoderType)
    {
        boolean decoderIsSupported= false;
        // Only URI_DECODER reports true.
        switch(decoderType)
        {
            case URI_DECODER:
                decoderIsSupported= true;
                break;
            default:
                break;
        }
        return(decoderIsSupported);
    }

    public String getBufferInfo()
    {
        // Always returns an empty string.
        StringBuffer rv = new StringBuffer();
        return(rv.toString());
    }

    /*************************************************************************
     *
     * @param bufferSzInBytes   The size of the buffer to allocate
     * @param numChannels       The number of channels to allocate for
     * @param lastChLoaded      True = The last channel is loaded
     */
    public void allocateBuffersForAllChannels(long bufferSzInBytes, int numChannels, boolean lastChLoaded)
    {
        // Every channel below numChannels - 1 is allocated, the last one only when lastChLoaded is
        // true; for example 3 channels with lastChLoaded false allocate channels 0 and 1.
        m_Locked= true;
        for(int i= 0; i < numChannels; ++i)
        {
            if(i == numChannels - 1)
            {
                if(lastChLoaded)
                {
                    allocateChannelBuffer(bufferSzInBytes, i);
                }
            }
            else
            {
                allocateChannelBuffer(bufferSzInBytes, i);
            }
        }
        m_Locked= false;
    }

    public void allocateChannelBuffer(long sizeInBytes, int chNum)
    {
        m_Locked= true;
        // A block of at least sizeInBytes is reused; a smaller one is freed and replaced. Example:
        // with a 1000-byte block, a request for 800 keeps it and a request for 1200 replaces it.
        boolean b= false;

        // Allocate
        if (m_PooledDataBlock[chNum] == null)
        {
            b= true;
        }
        else
        {
            if (m_PooledDataBlock[chNum].getDataBlockSize() < sizeInBytes)
            {
                // Unlocking comes before the free because _allocatePDB locked the block.
                m_PooledDataBlock[chNum].setLocked(false);      // Forcibly Unlock
                m_PooledDataBlockManager.freePooledDataBlock(m_PooledDataBlock[chNum]);
                m_PooledDataBlock[chNum] = null;
                m_ImageBuffer[chNum] = null;
                b= true;
                m_AllocatedBufferSize= sizeInBytes;
            }
        }
        if (b == true)
        {
            m_PooledDataBlock[chNum] = _allocatePDB(sizeInBytes, chNum);
            if (m_PooledDataBlock[chNum] != null)
            {
                // The array comes from the block itself, so writes through getImageBuffer(chNum)
                // land in the pooled block.
                m_ImageBuffer[chNum] = m_PooledDataBlock[chNum].getDataBuffer();
            }
            else
            {
                // On failure both the block slot and m_ImageBuffer[chNum] stay null, so
                // getImageBuffer returns null for that channel.
                Debug.warn(this, "allocateBuffer() - Failed to allocate PooledDataBlock of size:" + sizeInBytes);
            }
        }
        m_Locked= false;
    }

    /**
     * Returns null when the pool returns nothing or throws, after showing a message dialog and
     * logging a warning, so callers must check the result.
     */
    private PooledDataBlock _allocatePDB(long sizeInBytes, int chNum)
    {
        PooledDataBlock pdb= null;
        String msg;

        try
        {
            pdb= m_PooledDataBlockManager.allocateDataBlock(sizeInBytes);
            if (pdb != null)
            {
                // From this point forward, you make sure to nullify the m_ImageBuffer[chNum]
                // if you free this PooledDataBlock if the size is incorrect. You may also want
                // to set it manually to false to prevent it from being recycled and used by
                // someone else
                pdb.setLocked(true);
                pdb.setProcessingAttributesObject(m_ImageProcessingAttributes[chNum]);
                pdb.setDataDomainObject(m_FiveDDomain[chNum]);
                pdb.setKeyID(getDataSetKeyID());
                pdb.setOwner(getProcessorName());
                pdb.setDataType(getDestinationDataType());
            }
            else
            {
                msg = "Failed to allocate PooledDataBlock of size: " + sizeInBytes;
                JOptionPane.showMessageDialog(null, msg);
                Debug.warn(this, "_allocatePDB() - " + msg);
            }
        }
        catch (Exception e)
        {
            msg = "Failed to allocate PooledDataBlock of size: " + sizeInBytes;
            JOptionPane.showMessageDialog(null, msg);
            Debug.warn(this, "_allocatePDB() - " + msg);
        }

        return(pdb);
    }

    public void allocateBuffersForImage(boolean lastChLoaded, int numChannels)
    {
        m_Locked= true;
        // Allocate size
        long bufferSzInBytes;
        int dataSizeInBytes= getDestinationDataTypeByteSize();
        // One buffer holds every time point at the current plane size, with no factor for Z
        // sections.
        bufferSzInBytes = getImageWidth() * getImageHeight() * dataSizeInBytes * getNumTimePoints();
        // The compound assignment multiplies in float and truncates back to long, adding about 5%;
        // roughly 1,000,000 bytes become roughly 1,050,000.
        bufferSzInBytes *= 1.05f;    // Add 5%
        for(int i= 0; i < numChannels; ++i)
        {
            if(i == numChannels - 1)
            {
                if(lastChLoaded)
                {
                    allocateChannelBuffer(bufferSzInBytes, i);
                }
            }
            else
            {
                allocateChannelBuffer(bufferSzInBytes, i);
            }
        }
        m_Locked= false;
    }

    @Override
    public void setDestinationDataType(int dataType)
    {
        super.setDestinationDataType(dataType);
    }

    @Override
    public void setImageWidth(int dataColumns)
    {
        // All 15 domains are updated whether or not a channel is in use, so channels allocated
        // later see the current width.
        for(int c= 0; c < 15; ++c)
        {
            m_FiveDDomain[c].setDataColumns(dataColumns);
        }
        super.setImageWidth(dataColumns);
    }

    @Override
    public void setImageHeight(int dataRows)
    {
        for(int c= 0; c < 15; ++c)
        {
            m_FiveDDomain[c].setDataRows(dataRows);
            // The Y range is reset to cover the whole height, 0..dataRows - 1.
            m_FiveDDomain[c].setY1(0);
            m_FiveDDomain[c].setY2(dataRows - 1);
        }
        super.setImageHeight(dataRows);
    }

    @Override
    public void setNumChannels(int numChannels)
    {
        // Sized without the 5% margin used by allocateBuffersForImage; for example 64 x 64 pixels
        // at 2 bytes over 3 time points give 24,576 bytes per channel.
        int size = getImageWidth() * getImageHeight() * getDestinationDataTypeByteSize();
        size *= getNumTimePoints();
        // While width, height, data type size or time points are still zero, no buffers are
        // allocated and only the count is stored.
        if(size > 0)
        {
            for(int i= 0; i < numChannels; ++i)
            {
                // A channel that already has a block keeps it, even if that block is smaller than
                // size.
                if(m_PooledDataBlock[i] == null)
                {
                    allocateChannelBuffer(size, i);
                }
            }
        }
        super.setNumChannels(numChannels);
    }

    @Override
    public void setNumZSections(int numZSections)
    {
        super.setNumZSections(numZSections);
    }

    @Override
    public void setNumTimePoints(int numTimePoints)
    {
        super.setNumTimePoints(numTimePoints);
    }

    public byte[] getImageBuffer(int ch)
    {
        // Returns the stored array itself, which is null for a channel without a block.
        return(m_ImageBuffer[ch]);
    }

    public void resetImageSizeParameters(int imageWidth, int imageHeight, int numStandardChannels, int numZSections,
            int numTimepoints)
    {
        // Channels are set after width and height change, so any buffers allocated here use the
        // new dimensions.
        setNumZSections(numZSections);
        setNumTimePoints(numTimepoints);
        for(int c= 0; c < 15; ++c)
        {
            // Every domain is reset to Z section 0 and time point 0.
            m_FiveDDomain[c].setZSection(0);
            m_FiveDDomain[c].setTimepoint(0);
        }
        setImageWidth(imageWidth);
        setImageHeight(imageHeight);
        setNumChannels(numStandardChannels);
        setLastModified(System.currentTimeMillis());
    }

    public void resetImageSizeParameters(int imageWidth, int imageHeight)
    {
        int wd= getImageWidth();
        int ht= getImageHeight();
        // When the size is unchanged nothing is set, so the modification time is left alone.
        if(wd != imageWidth || ht != imageHeight)
        {
            setImageWidth(imageWidth);
            setImageHeight(imageHeight);
            this.setLastModified(System.currentTimeMillis());
        }
    }

    public void removeUnlockedDataBlocks()
    {
        // The call goes to the process-wide manager instance rather than to this image's own
        // blocks.
        m_PooledDataBlockManager.removeUnLockedDataBlocks();
    }

    public void copyImageMetaData(FiveDImage src, String name)
    {
        m_Locked= true;
        // Unlocked blocks are cleared both before resizing and again after all settings are
        // copied.
        removeUnlockedDataBlocks();

        // Set all of the parameters
        resetImageSizeParameters(src.getImageWidth(), src.getImageHeight());
        // The data type changes before buffers may be allocated, so those buffers use the new
        // byte size per pixel.
        setDestinationDataType(src.getDestinationDataType());
        setNumChannels(src.getNumChannels());
        setNumZSections(src.getNumZSections());
        setNumTimePoints(src.getNumTimePoints());
        setSamplesPerPixel(src.getSamplesPerPixel());
        setPixelDimension_um(FiveDImageConstants.IF_REF_X, src.getPixelDimension_um(FiveDImageConstants.IF_REF_X));
        setPixelDimension_um(FiveDImageConstants.IF_REF_Y, src.getPixelDimension_um(FiveDImageConstants.IF_REF_Y));
        setPixelDimension_um(FiveDImageConstants.IF_REF_Z, src.getPixelDimension_um(FiveDImageConstants.IF_REF_Z));
        // For each source channel, copies its color, value range and label, and enables every one
        // of them.
        for(int t= 0; t < src.getNumChannels(); ++t)
        {
            setAssignedChannelColor(t, src.getAssignedChannelColor(t));
            setFileChannelMinValue(t, src.getFileChannelMinValue(t));
            setFileChannelMaxValue(t, src.getFileChannelMaxValue(t));
            setChannelEnabled(t, true);
            setChannelLabel(t, src.getChannelLabel(t));
        }
        removeUnlockedDataBlocks();
        setLastModified(System.currentTimeMillis());

        m_Locked= false;
    }

    /**
     * Empty body: no file is written for this format.
     */
    @Override
    public void save5DImage(FiveDImageDataProcessor imageProcessor, RoiBox box, String filename, IGenericFileAttributes att) throws FailedToAllocateMemoryException, ErrorProcessingFileException, UnsupportedFileFormatException, UnableToCreateFileException, FileNotFoundException, IOException  { }


    @Override
    public boolean isValidImage(String location)
    {
        // Reports false for every location.
        return false;
    }

    @Override
    public void retrieveImageInfo(DefaultMutableTreeNode node)
    {
    }

    @Override
    public int getVersion() { return VERSION; }

    /**
     * Clears derived data stored under this image's reference name before sending a refresh event,
     * so the notification follows the clearing.
     */
    public void markImageChanged()
    {
        // Determine if you need the super. If you do, then you need to create and IImageProcesser object
    	clearDerivedData(getReferenceName());
    	notifyImageChanged(ImageEvent.IE_REFRESH_CHANGE);
    }

    private String _createUserTempFolder()
    {
        String tmpFolderLoc = null;
        String userTempFolder= PreferenceConfigInfo.getSharedInstance().getUserTempFolder();
        File f = new File(userTempFolder);
        // Returns null when the folder neither exists nor can be created.
        if (f.exists() || f.mkdirs())
        {
            tmpFolderLoc = userTempFolder;
        }
        return tmpFolderLoc;
    }

    @Override
    public Object clone()
    {
        ByteBufferImage img= null;

        try
        {
            img = (ByteBufferImage)super.clone();
        }
        catch(Exception e)
        {
            Debug.warn(this, "clone() - Exception performing clone.", e);
        }
        // Only an owning image is recorded as the buffer owner, and this happens before the clone
        // is marked as a non-owner.
        if (m_IsDataBufferOwner)
        {
            img.m_BufferOwner = this;
        }
        // A clone never frees blocks in finalize.
        img.m_IsDataBufferOwner = false;
        // Each clone gets fresh processing attributes and its own copies of the domains, so size
        // changes on the clone do not change the original's domains.
        img.m_ImageProcessingAttributes = new FiveDImageProcessingAttributes[15];
        img.m_FiveDDomain = new FiveDDataBlockDomain[15];
        for(int c= 0; c < 15; ++c)
        {
            img.m_ImageProcessingAttributes[c] = new FiveDImageProcessingAttributes(System.currentTimeMillis());
            img.m_FiveDDomain[c] = (FiveDDataBlockDomain)m_FiveDDomain[c].cloneObject();
        }
        return (Object)img;
    }
}
