package com.api.image.formats.tiff;

import com.api.framework.util.Debug;
import com.api.framework.util.SortableVector;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.codecs.ImageDecoder;
import com.api.image.processing.dataprocessors.DataProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A Tiff frame is a subimage in a multipage tiff file.
 **/
public class TiffFrame {

    //=== Constants ===//
    // Color channel constants
    private static final int MAX_CHANNELS = 3;

    //=== Instance variables ===//
    // Strip descriptions 
    private int    []m_StripOffsetArray;
    private int    []m_StripByteCountArray;
    private int    []m_RowsPerStripArray;

    private int    m_NumStrips;

    // Tags: ImageLength (height)                                             
    private int    m_Height;

    // Tags: ImageWidth                                                       
    private int    m_Width;

    // Tags: BitsPerSample                                                    
    private int    m_BitsPerSample;

    // Tags: Compression                                                      
    private int    m_Compression;

    // Tags: PhotometricInterpretation                                        
    private TiffImageConstants.PHOTO_INTERP m_PhotometricInterp;

    // Tags: DocumentName                                                     
    private String m_DocumentName;

    // Tags: ImageDescription                                                 
    private String m_ImageDescription;

    // Tags: Make                                                             
    private String m_Make;

    // Tags: Model                                                            
    private String m_Model;

    // Tags: Software                                                         
    private String m_Software;

    // Tags: Orientation                                                      
    private int    m_Orientation;

    // Tags: SamplesPerPixel                                                  
    private int    m_SamplesPerPixel;

    // Tags: XResolution (per ResolutionUnit)
    private float m_XResolution;

    // Tags: YResolution (per ResolutionUnit)
    private float m_YResolution;

    // Tags: PlanarConfiguration                                              
    private int    m_PlanarConfig;

    // Tags: ResolutionUnit                                                   
    private int    m_ResolutionUnit;

    // Tags: Artist                                                           
    private String m_Artist;

    // Tags: Copyright                                                        
    private String m_Copyright;

    // Tags: HostComputer                                                     
    private String m_HostComputer;

    // Tags: MaxSampleValue                                                   
    private final int    m_MaxSampleValue[] = new int[MAX_CHANNELS];

    // Tags: MinSampleValue                                                   
    private final int    m_MinSampleValue[] = new int[MAX_CHANNELS];

    // Tags: SMaxSampleValue
    private final float  m_SMaxSampleValue[] = new float[MAX_CHANNELS];

    // Tags: SMinSampleValue                                                  
    private final float  m_SMinSampleValue[] = new float[MAX_CHANNELS];

    // Mean sample value per channel
    private final float  m_SMeanSampleValue[] = new float[MAX_CHANNELS];

    // Color map for palette images
    private short   []m_ColorMap;

    // Derived field - m_BitsPerSample / 8
    private int    m_SampleSize;

    // Pixel type derived from the bits per sample
    private int    m_PixelType;

    // Tags: SampleFormat – default = 1                                       
    private int    m_SampleFormat;

    // Info
    private int m_ZSection;

    private int m_TimePoint;

    private int m_Channel;

    private String m_FilePath;

    private long m_FileSize;

    private SortableVector<IFDEntry> m_IFDEntries;

    private Object m_CustomTiffImageDataObject;

    private int m_CustomImageType;

    //======================================================================
    //=== Constructor(s) =================================================== 
    //======================================================================
    public TiffFrame() {
        // Set some sensible defaults...

        setZSection(-1);
        // Minus one marks time point, channel and z section as not yet assigned.
        setTimePoint(-1);
        setChannel(-1);
        // Defaults describe a single-sample, 8-bit, chunky, unsigned integer image with inch
        // resolution units.
        setCompression(1); 
        setPlanarConfig(1);
        setSamplesPerPixel(1);
        // Also sets pixel type, sample size 1 and the 0..255 range on every channel.
        setBitsPerSample(8);
        setSampleFormat(1);
        setResolutionUnit(2);

        setXResolutionPerUnit(0);
        setYResolutionPerUnit(0);

        // Make space for minimum of 1 strip of information
        m_StripOffsetArray = new int [1];
        m_StripByteCountArray = new int [1];
        m_RowsPerStripArray = new int [1];
    } 

    //======================================================================															   
    //=== Setters/Getters ==================================================															   
    //======================================================================															   
    /**
     * Method setZSection.
     * @param zSection
     */
    public void setZSection(int zSection) {
        m_ZSection = zSection;
    }

    /**
     * Method getZSection.
     * @return int
     */
    public int getZSection() {
        return m_ZSection;
    }

    /**
     * Method setTimePoint.
     * @param timePoint
     */
    public void setTimePoint(int timePoint) {
        m_TimePoint = timePoint;
    }

    /**
     * Method getTimePoint.
     * @return int
     */
    public int getTimePoint() {
        return m_TimePoint;
    }

    /**
     * Method setChannel.
     * @param channel
     */
    public void setChannel(int channel) {
        m_Channel = channel;
    }

    /**
     * Method getChannel.
     * @return int
     */
    public int getChannel() {
        return m_Channel;
    }

    /**
     * Method getSrcLineWidthInBytes.
     * @return int
     */
    public int getSrcLineWidthInBytes() {
        // Result is the byte length of one stored row: chunky data interleaves samples, planar
        // data holds one channel per plane, and palette data is one byte-wide index per pixel.
        int width = 0;

        // A null photometric interpretation is not palette, so a frame with no interpretation set
        // takes the sample-based path.
        if (getPhotometricInterpretation() != TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_PALETTE_COLOR) {
            // If planar, line width is per channel...planar orders by channel 1st
            if (getPlanarConfig() == TiffImageConstants.TIFF_PLANARCONFIG_CHUNKY) {
                // Chunky layout: 100 pixels wide, 3 samples, 2 bytes per sample gives 600 bytes.
                width = (m_Width * m_SamplesPerPixel * m_SampleSize);
            }
            else {
                // Planar layout counts only one channel: 100 pixels wide at 2 bytes per sample
                // gives 200 bytes.
                width = (m_Width * m_SampleSize);
            }
        }
        else {
            // if paletted, width is simply image width
            width = m_Width;
        }

        return width;
    }

    /**
     * Method setImageWidth.
     * @param width
     */
    public void setImageWidth(int width) {
        m_Width = width;
    }

    /**
     * Method getImageWidth.
     * @return int
     */
    public int getImageWidth() {
        return m_Width;
    }

    /**
     * Method setImageHeight.
     * @param height
     */
    public void setImageHeight(int height) {
        m_Height = height;
    }

    /**
     * Method getImageHeight.
     * @return int
     */
    public int getImageHeight() {
        return m_Height;
    }

    /**
     * Method setBitsPerSample.
     * @param bps
     */
    public void setBitsPerSample(int bps) {
        // Only 8 and 16 bits update pixel type, sample size and sample range; any other depth
        // keeps the previous derived values, so sample size may no longer equal bits / 8.
        m_BitsPerSample = bps;

        // Based on bps, set min/max values
        if (m_BitsPerSample == 8) {
            setPixelType(DataProcessor.DATATYPE_UBYTE);
            setSampleSize (1);

            // Resetting to the full unsigned range overwrites any min/max set earlier, so call
            // this before applying MinSampleValue or MaxSampleValue tags.
            for (int i = 0; i < MAX_CHANNELS; i++) {
                setMinSampleValue(i, 0);
                setMaxSampleValue(i, 255);
            }
        }
        else if (m_BitsPerSample == 16) {
            setPixelType(DataProcessor.DATATYPE_USHORT);
            setSampleSize (2);

            for (int i = 0; i < MAX_CHANNELS; i++) {
                setMinSampleValue(i, 0);
                setMaxSampleValue(i, 65535);
            }
        }
    }

    /**
     * Method getBitsPerSample.
     * @return int
     */
    public int getBitsPerSample() {
        return m_BitsPerSample;
    }

    /**
     * Method setSampleSize.
     * @param ss
     */
    public void setSampleSize(int ss) {
        m_SampleSize = ss;
    }

    /**
     * Method getSampleSize.
     * @return int
     */
    public int getSampleSize() {
        return m_SampleSize;
    }

    /**
     * Method setSampleFormat.
     * @param sampleFormat
     */
    public void setSampleFormat(int sampleFormat) {
        m_SampleFormat = sampleFormat;
    }

    /**
     * Method getSampleFormat.
     * @return int
     */
    public int getSampleFormat() {
        return m_SampleFormat;
    }

    /**
     * Method setCompression.
     * @param compression
     */
    public void setCompression(int compression) {
        m_Compression = compression;
    }

    /**
     * Method getCompression.
     * @return int
     */
    public int getCompression() {
        return m_Compression;
    }

    /**
     * Method setRowsPerStrip.
     * @param index
     * @param rows
     */
    public void setRowsPerStrip(int index, int rows) {
        m_RowsPerStripArray[index] = rows;
    }

    /**
     * Method getRowsPerStrip.
     * @param index
     * @return int
     */
    public int getRowsPerStrip(int index) {
        return m_RowsPerStripArray[index];
    }

    /**
     * Method setNumStrips.
     * @param nStrips
     */
    public void setNumStrips(int nStrips) {
        // Reallocating discards every earlier strip offset, byte count and rows value, so set the
        // count before filling any strip entry; indices must stay below nStrips.
        m_NumStrips = nStrips;

        // Allocate arrays
        m_StripOffsetArray = new int[m_NumStrips];
        m_StripByteCountArray = new int[m_NumStrips];
        m_RowsPerStripArray = new int[m_NumStrips];
    }

    /**
     * Method getNumStrips.
     * @return int
     */
    public int getNumStrips() {
        return m_NumStrips;
    }

    /**
     * Method setStripOffset.
     * @param stripNumber
     * @param offset
     */
    public void setStripOffset(int stripNumber, int offset) {
        m_StripOffsetArray[stripNumber] = offset;
    }

    /**
     * Method getStripOffset.
     * @param stripNumber
     * @return int
     */
    public int getStripOffset(int stripNumber) {
        return m_StripOffsetArray[stripNumber];
    }

    /**
     * Method setStripByteCount.
     * @param stripNumber
     * @param bcount
     */
    public void setStripByteCount(int stripNumber, int bcount) {
        m_StripByteCountArray[stripNumber] = bcount;
    }

    /**
     * Method getStripByteCount.
     * @param stripNumber
     * @return int
     */
    public int getStripByteCount(int stripNumber) {
        return m_StripByteCountArray[stripNumber];
    }

    /**
     * Method setPhotometricInterpretation.
     * @param photoInterp
     */
    public void setPhotometricInterpretation(TiffImageConstants.PHOTO_INTERP photoInterp) {
        m_PhotometricInterp = photoInterp;
    }

    /**
     * Method getPhotometricInterpretation.
     * @return PHOTO_INTERP
     */
    public TiffImageConstants.PHOTO_INTERP getPhotometricInterpretation() {
        return m_PhotometricInterp;
    }

    /**
     * Method getPhotometricInterpretationByTagValue.
     * @return int
     */
    public int getPhotometricInterpretationByTagValue() {
        // Any interpretation not listed here comes back as 0, the same as white-is-zero bilevel; a
        // null interpretation makes the switch throw NullPointerException.
        int pi = 0;

        // Convert photo interpretation
        switch (m_PhotometricInterp) {
        case PHOTOINTERP_BILEVEL_WHITEISZERO:
            pi = TiffImageConstants.PHOTOINTERP_BILEVEL_WHITEISZERO_VALUE;
            break;

        case PHOTOINTERP_BILEVEL_BLACKISZERO:
            pi = TiffImageConstants.PHOTOINTERP_BILEVEL_BLACKISZERO_VALUE;
            break;

        case PHOTOINTERP_RGB:
            pi = TiffImageConstants.PHOTOINTERP_RGB_VALUE;
            break;

        case PHOTOINTERP_PALETTE_COLOR:
            pi = TiffImageConstants.PHOTOINTERP_PALETTE_COLOR_VALUE;
            break;

        case PHOTOINTERP_TRANSPARENCY_MASK:
            pi = TiffImageConstants.PHOTOINTERP_TRANSPARENCY_MASK_VALUE;
            break;

        default:
            break;
        }

        return pi;
    }

    /**
     * Method setPhotometricInterpretationByTagValue.
     * @param photoInterp - tag value for photo interpretation
     */
    public void setPhotometricInterpretationByTagValue(int photoInterp) {
        // Unknown tag values leave the current interpretation unchanged.
        switch (photoInterp) {
        case TiffImageConstants.PHOTOINTERP_BILEVEL_WHITEISZERO_VALUE:
            m_PhotometricInterp = TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_WHITEISZERO;
            break;

        case TiffImageConstants.PHOTOINTERP_BILEVEL_BLACKISZERO_VALUE:
            m_PhotometricInterp = TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_BILEVEL_BLACKISZERO;
            break;

        case TiffImageConstants.PHOTOINTERP_RGB_VALUE:
            m_PhotometricInterp = TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_RGB;
            break;

        case TiffImageConstants.PHOTOINTERP_PALETTE_COLOR_VALUE:
            m_PhotometricInterp = TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_PALETTE_COLOR;
            break;

        case TiffImageConstants.PHOTOINTERP_TRANSPARENCY_MASK_VALUE:
            m_PhotometricInterp = TiffImageConstants.PHOTO_INTERP.PHOTOINTERP_TRANSPARENCY_MASK;
            break;

        default:
            break;
        }
    }

    /**
     * Method setImageDescription.
     * @param iDesc
     */
    public void setImageDescription(String iDesc) {
        m_ImageDescription = iDesc;
    }

    /**
     * Method getImageDescription.
     * @return String
     */
    public String getImageDescription() {
        return m_ImageDescription;
    }

    /**
     * Method setDocumentName.
     * @param docName
     */
    public void setDocumentName(String docName) {
        m_DocumentName = docName;
    }

    /**
     * Method getDocumentName.
     * @return String
     */
    public String getDocumentName() {
        return m_DocumentName;
    }

    /**
     * Method setArtist.
     * @param a
     */
    public void setArtist(String a) {
        m_Artist = a;
    }

    /**
     * Method getArtist.
     * @return String
     */
    public String getArtist() {
        return m_Artist;
    }

    /**
     * Method setCopyright.
     * @param c
     */
    public void setCopyright(String c) {
        m_Copyright = c;
    }

    /**
     * Method getCopyright.
     * @return String
     */
    public String getCopyright() {
        return m_Copyright;
    }

    /**
     * Method setHostComputer.
     * @param c
     */
    public void setHostComputer(String c) {
        m_HostComputer = c;
    }

    /**
     * Method getHostComputer.
     * @return String
     */
    public String getHostComputer() {
        return m_HostComputer;
    }

    /**
     * Method setMake.
     * @param m
     */
    public void setMake(String m) {
        m_Make = m;
    }

    /**
     * Method getMake.
     * @return String
     */
    public String getMake() {
        return m_Make;
    }

    /**
     * Method setModel.
     * @param m
     */
    public void setModel(String m) {
        m_Model = m;
    }

    /**
     * Method getModel.
     * @return String
     */
    public String getModel() {
        return m_Model;
    }

    /**
     * Method setOrientation.
     * @param orientation
     */
    public void setOrientation(int orientation) {
        m_Orientation = orientation;
    }

    /**
     * Method getOrientation.
     * @return int
     */
    public int getOrientation() {
        return m_Orientation;
    }

    /**
     * Method setSamplesPerPixel.
     * @param nSamples
     */
    public void setSamplesPerPixel(int nSamples) {
        m_SamplesPerPixel = nSamples;
    }

    /**
     * Method getSamplesPerPixel.
     * @return int
     */
    public int getSamplesPerPixel() {
        return m_SamplesPerPixel;
    }

    /**
     * Method setXResolutionPerUnit.
     * @param xres
     */
    public void setXResolutionPerUnit(float xres) {
        m_XResolution = xres;
    }

    /**
     * Method getXResolutionPerUnit.
     * @return float
     */
    public float getXResolutionPerUnit() {
        return m_XResolution;
    }

    /**
     * Method getXResolutionMicronsPerPixel.
     * @return float
     */
    public float getXResolutionMicronsPerPixel() {
        float mpp = 0;

        // Zero or negative resolution, the constructor default, yields 0 instead of dividing.
        if (m_XResolution > 0) {
            // Unit 3 divides 10000 by the resolution and unit 2 divides 25400; a resolution of
            // 25400 per unit 2 gives 1.0. Any other unit returns 0.
            if (m_ResolutionUnit == 3) {
                mpp = 10000.0F / m_XResolution;
            }
            else if (m_ResolutionUnit == 2) {
                mpp = 25400.0F / m_XResolution;
            }
            else {
                mpp = 0;
            }
        }

        return mpp;
    }

    /**
     * Method setYResolutionPerUnit.
     * @param yres
     */
    public void setYResolutionPerUnit(float yres) {
        m_YResolution = yres;
    }

    /**
     * Method getYResolutionPerUnit.
     * @return float
     */
    public float getYResolutionPerUnit() {
        return m_YResolution;
    }

    /**
     * Method getYResolutionMicronsPerPixel.
     * @return float
     */
    public float getYResolutionMicronsPerPixel() {
        float mpp = 0;

        if (m_YResolution > 0) {
            if (m_ResolutionUnit == 3) {
                mpp = 10000.0F / m_YResolution;
            }
            else if (m_ResolutionUnit == 2) {
                mpp = 25400.0F / m_YResolution;
            }
            else {
                mpp = 0;
            }
        }

        return mpp;
    }

    /**
     * Method setMinSampleValue.
     * @param value
     */
    public void setMinSampleValue(int value) {
        // Applies the same value to all three channels; the per-channel overloads accept only
        // indices 0..2.
        for (int i = 0; i < MAX_CHANNELS; i++) {
            m_MinSampleValue[i] = value;
        }
    }

    /**
     * Method setMinSampleValue.
     * @param channel
     * @param value
     */
    public void setMinSampleValue(int channel, int value) {
        m_MinSampleValue[channel] = value;
    }

    /**
     * Method getMinSampleValue.
     * @return int
     */
    public int getMinSampleValue(int channel) {
        return m_MinSampleValue[channel];
    }

    /**
     * Method setMaxSampleValue.
     * @param value
     */
    public void setMaxSampleValue(int value) {
        for (int i = 0; i < MAX_CHANNELS; i++) {
            m_MaxSampleValue[i] = value;
        }
    }

    /**
     * Method setMaxSampleValue.
     * @param channel
     * @param value
     */
    public void setMaxSampleValue(int channel, int value) {
        m_MaxSampleValue[channel] = value;
    }

    /**
     * Method getMaxSampleValue.
     * @return int
     */
    public int getMaxSampleValue(int channel) {
        return m_MaxSampleValue[channel];
    }

    /**
     * Method setSMinSampleValue.
     * @param value
     */
    public void setSMinSampleValue(float value) {
        for (int i = 0; i < MAX_CHANNELS; i++) {
            m_SMinSampleValue[i] = value;
        }
    }

    /**
     * Method setSMinSampleValue.
     * @param channel
     * @param value
     */
    public void setSMinSampleValue(int channel, float value) {
        m_SMinSampleValue[channel] = value;
    }

    /**
     * Method getSMinSampleValue.
     * @return float
     */
    public float getSMinSampleValue(int channel) {
        return m_SMinSampleValue[channel];
    }

    /**
     * Method setSMaxSampleValue.
     * @param value
     */
    public void setSMaxSampleValue(float value) {
        for (int i = 0; i < MAX_CHANNELS; i++) {
            m_SMaxSampleValue[i] = value;
        }
    }

    /**
     * Method setSMaxSampleValue.
     * @param channel
     * @param value
     */
    public void setSMaxSampleValue(int channel, float value) {
        m_SMaxSampleValue[channel] = value;
    }

    /**
     * Method getSMaxSampleValue.
     * @return float
     */
    public float getSMaxSampleValue(int channel) {
        return m_SMaxSampleValue[channel];
    }

    /**
     * Method setSMeanSampleValue.
     * @param value
     */
    public void setSMeanSampleValue(float value) {
        for (int i = 0; i < MAX_CHANNELS; i++) {
            m_SMeanSampleValue[i] = value;
        }
    }

    /**
     * Method setSMeanSampleValue.
     * @param channel
     * @param value
     */
    public void setSMeanSampleValue(int channel, float value) {
        m_SMeanSampleValue[channel] = value;
    }

    /**
     * Method getSMeanSampleValue.
     * @return float
     */
    public float getSMeanSampleValue(int channel) {
        return m_SMeanSampleValue[channel];
    }

    /**
     * Method setPlanarConfig.
     * @param config
     */
    public void setPlanarConfig(int config) {
        m_PlanarConfig = config;
    }

    /**
     * Method getPlanarConfig.
     * @return int
     */
    public int getPlanarConfig() {
        return m_PlanarConfig;
    }

    /**
     * Method setResolutionUnit.
     * @param unit
     */
    public void setResolutionUnit(int unit) {
        m_ResolutionUnit = unit;
    }

    /**
     * Method getResolutionUnit.
     * @return int
     */
    public int getResolutionUnit() {
        return m_ResolutionUnit;
    }

    /**
     * Method setSoftware.
     * @param software
     */
    public void setSoftware(String software) {
        m_Software = software;
    }

    /**
     * Method getSoftware.
     * @return String
     */
    public String getSoftware() {
        return m_Software;
    }

    /**
     * Method setPixelType.
     * @param ptype
     */
    public void setPixelType(int ptype) {
        m_PixelType = ptype;
    }

    /**
     * Method getPixelType.
     * @return int
     */
    public int getPixelType() {
        return m_PixelType;
    }

    /**
     * Method setColorMap.
     * @param colorMap
     */
    public void setColorMap(short[] colorMap) {
        m_ColorMap = colorMap;
    }

    /**
     * Method getColorMap.
     * @return short[]
     */
    public short[] getColorMap() {
        return m_ColorMap;
    }

    /**
     * Method setFilePath.
     * @param path
     */
    public void setFilePath(String path) {
        m_FilePath = path;
        // Attempt to capture the file size
        try {
            // A missing file leaves size 0 because File.length returns 0 for it; only exceptions
            // such as a null path are swallowed, keeping any previous size.
            File f = new File(m_FilePath);
            m_FileSize = f.length();
        }
        catch (Exception e) { }
    }

    /**
     * Method getFilePath.
     * @return String
     */
    public String getFilePath() {
        return m_FilePath;
    }

    /**
     * Method getFilename.
     * @return String
     */
    public String getFilename() {
        String filename = null;

        // A null path makes the File constructor throw NullPointerException, so the null test
        // never helps; the result is the last path component.
        File f = new File(m_FilePath);
        if (f != null) {
            filename = f.getName();
        }

        return filename;
    }

    /**
     * Method getFileSize.
     * @return long
     */
    public long getFileSize() {
        return m_FileSize;
    }

    /**
     * Method setIFDArray.
     * @param ifdEntries
     */
    public synchronized void setIFDArray(SortableVector<IFDEntry> ifdEntries) {
        // Copy these in
        m_IFDEntries = (SortableVector<IFDEntry>)ifdEntries.clone();
    }

    /**
     * Method getIFDArray.
     * @return SortableVector
     */
    public SortableVector<IFDEntry> getIFDArray() {
        return m_IFDEntries;
    }

    /**
     * Method findIFDEntry.
     * @param tag
     * @return IFDEntry
     */
    public synchronized IFDEntry findIFDEntry(int tag) {
        IFDEntry idfe = null;

        if (m_IFDEntries != null) {
            // Returns the first entry with the tag, or null when none matches or no entries were
            // set.
            for (int i = 0, size = m_IFDEntries.size(); i < size; i++) {
                IFDEntry temp = m_IFDEntries.elementAt(i);
                if (temp.getTag() == tag) {
                    idfe = temp;
                    break;
                }
            }
        }

        return idfe;
    }

    /**
     * Method setCustomImageDataObject.
     * @param customTiffImageDataObject
     */
    public void setCustomImageDataObject(Object customTiffImageDataObject) {
        this.m_CustomTiffImageDataObject = customTiffImageDataObject;
    }

    /**
     * Method getCustomImageDataObject.
     * @return Object
     */
    public Object getCustomImageDataObject() {
        return m_CustomTiffImageDataObject;
    }

    /**
     * Method setCustomImageType.
     * @param type
     */
    public void setCustomImageType(int type){
        m_CustomImageType = type;
    }

    /**
     * Method getCustomImageType.
     * @return int
     */
    public int getCustomImageType(){
        return m_CustomImageType;
    }

    /**
     * Method openFrameFile.
     * @param decoder
     * @return RandomAccessFile
     * @throws FileNotFoundException
     * @throws IOException
     */
    public RandomAccessFile openFrameFile(ImageDecoder decoder) 
        throws FileNotFoundException, IOException {
        RandomAccessFile raf = null;

        if (m_FilePath != null) {
            // The decoder keeps the opened file; the returned reference is always null, so callers
            // must read through the decoder.
            decoder.openFileForRandomReadAccess(m_FilePath, null);
        }
        else {
            // A null path only logs a warning and does not throw.
            Debug.warn(this, "openFrameFile() - Unable to open null file name.");
        }

        return raf;
    }

    /**
     * Method closeFrameFile.
     * @param decoder
     */
    public void closeFrameFile(ImageDecoder decoder) {
        try {
            // Any failure while releasing the reader is logged and swallowed so closing never
            // throws.
            decoder.deleteFileReader();
        }
        catch (Exception e) {
            Debug.warn(this, "closeFrameFile() - Exception closing file.");
        }
    }
}
