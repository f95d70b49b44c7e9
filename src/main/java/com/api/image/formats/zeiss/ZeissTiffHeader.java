/*
 * Reads the Zeiss LSM private header embedded in a TIFF image and exposes its values through
 * getters and a Swing tree. parseHeader checks a magic value in a caller-supplied byte array and
 * branches on the version held in the upper byte of the next short. Version 2 decodes an
 * image-type bitfield, while version 4 reads fixed-offset dimensions, voxel sizes and two file
 * offsets. Those offsets drive further reads through the shared ImageDecoder: first a
 * channel-color block, then a tag-type-size scan-info stream whose nested containers become
 * recording objects in m_Recordings. retrieveCustomTiffImageInfo only renders fields already
 * parsed, so parseHeader must run first.
 */
package com.api.image.formats.zeiss;

import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.formats.codecs.ImageDecoder;

import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class ZeissTiffHeader 
{
	/**
	 * Compared with the first 16-bit value of the header array. readShort yields a short that
	 * widens with its sign, and since this constant is positive the match holds only when that
	 * short equals it exactly.
	 */
	private static int ZEISS_MAGIC_VALUE = 0x494C;
    
	// Custom TAG - Zeiss LSDM
    public static int ZEISS_LSDM_TIFF_TAG = -31124;

    // Data Type Types
    private static final int DATA_TYPE_GREY8 = 1;
    /**
     * Codes read from the version 4 data-type field. getDataTypeString maps 1, 2 and 5 to text and
     * every other value, including 3 and 4, to "Unknown".
     */
    private static final int DATA_TYPE_GREY16_UNSIGNED = 2;
    private static final int DATA_TYPE_GREY32_FLOAT = 5;
    
    // Scan Type Types
    public static final int SCAN_TYPE_NORMAL_X_Y_Z = 0;
    /**
     * Codes matched against the version 4 scan-type short by getScanTypeString; values 0 through 6
     * have text, and anything else prints as "Unknown". Being public, they are visible outside
     * this class for comparison with getScanType().
     */
    public static final int SCAN_TYPE_Z_SCAN = 1;
    public static final int SCAN_TYPE_LINE_SCAN = 2;
    public static final int SCAN_TYPE_TIME_SERIES_X_Y = 3;
    public static final int SCAN_TYPE_TIME_SERIES_X_Z = 4;
    public static final int SCAN_TYPE_TIME_SERIES_ROI_MEANS = 5;
    public static final int SCAN_TYPE_TIME_SERIES_X_Y_Z = 6;
    
    // LSM Offsets
    private static final int LSM_HDR_MAGIC = 0;
    /**
     * Byte offsets into the header array given to parseHeader, not file offsets. Magic and version
     * are 2-byte shorts at 0 and 2, and image type is a short at 4. The dimension, channel,
     * time-stack and data-type fields are 4-byte ints from 8 to 28, and the voxel sizes are 8-byte
     * doubles at 40, 48 and 56. Scan type and the spectral flag are shorts at 88 and 90. The sub
     * data type and both block offsets are ints at 92, 108 and 124. Bytes in the gaps are not
     * read.
     */
    private static final int LSM_HDR_VERSION = 2;
    private static final int LSM_HDR_IMAGE_TYPE = 4;
    private static final int LSM_HDR_DIMENSION_X = 8;
    private static final int LSM_HDR_DIMENSION_Y = 12;
    private static final int LSM_HDR_DIMENSION_Z = 16;
    private static final int LSM_HDR_NUM_CHANNELS = 20;
    private static final int LSM_HDR_TIME_STACK_SIZE = 24;
    private static final int LSM_HDR_DATA_TYPE = 28;
    private static final int LSM_HDR_VOXEL_SIZE_X = 40;
    private static final int LSM_HDR_VOXEL_SIZE_Y = 48;
    private static final int LSM_HDR_VOXEL_SIZE_Z = 56;
    private static final int LSM_HDR_SCAN_TYPE = 88;
    private static final int LSM_HDR_SPECTRAL_SCAN = 90;
    private static final int LSM_HDR_SUB_DATA_TYPE = 92;
    private static final int LSM_HDR_OFFSET_CHANNEL_COLORS = 108;
    private static final int LSM_HDR_OFFSET_SCAN_INFO = 124;
    
    /**
     * Block tags of the scan-info stream, compared with the first int of each 12-byte block
     * header. This marker is 0xFFFFFFFF, which as a Java int is -1, so it matches when readInt
     * returns -1. It closes the innermost open container and lowers the nesting depth by one.
     */
    private static final int SCANINFO_TAG_END_CONTAINER = 0xFFFFFFFF;
    /**
     * Opens a recording and starts the walk at depth one. Leaf tags for a recording share its top
     * byte, 0x10, with low bits 0x01 to 0x47. The switch matches exact values only and does not
     * use this prefix, so an unlisted tag in that range is skipped by its size rather than treated
     * as a recording field.
     */
    private static final int SCANINFO_TAG_RECORDINGS = 0x10000000;
    private static final int SCANINFO_TAG_ENTRY_NAME = 0x10000001;
    private static final int SCANINFO_TAG_ENTRY_OBJECTIVE = 0x10000004;
    private static final int SCANINFO_TAG_SPECIAL_SCAN = 0x10000006;
    private static final int SCANINFO_TAG_SCAN_TYPE = 0x10000007;
    private static final int SCANINFO_TAG_SCAN_MODE = 0x10000008;
    private static final int SCANINFO_TAG_STACK_COUNT = 0x10000009;
    private static final int SCANINFO_TAG_LINES_PER_PLANE = 0x1000000A;
    private static final int SCANINFO_TAG_SAMPLES_PER_LINE = 0x1000000B;
    private static final int SCANINFO_TAG_PLANES_PER_VOLUME = 0x1000000C;
    private static final int SCANINFO_TAG_IMAGES_WIDTH = 0x1000000D;
    private static final int SCANINFO_TAG_IMAGES_HEIGHT = 0x1000000E;
    private static final int SCANINFO_TAG_NUM_PLANES = 0x1000000F;
    private static final int SCANINFO_TAG_IMAGES_NUM_STACKS = 0x10000010;
    private static final int SCANINFO_TAG_IMAGES_NUM_CHANNELS = 0x10000011;
    private static final int SCANINFO_TAG_LINESCAN_X_Y = 0x10000012;
    private static final int SCANINFO_TAG_SCAN_DIRECTION = 0x10000013;
    private static final int SCANINFO_TAG_TIMES_SERIES = 0x10000014;
    private static final int SCANINFO_TAG_ORIGINAL_SCAN_DATA = 0x10000015;
    private static final int SCANINFO_TAG_ZOOOM_X = 0x10000016;
    private static final int SCANINFO_TAG_ZOOOM_Y = 0x10000017;
    private static final int SCANINFO_TAG_ZOOOM_Z = 0x10000018;
    private static final int SCANINFO_TAG_SAMPLE_0X = 0x10000019;
    private static final int SCANINFO_TAG_SAMPLE_0Y = 0x1000001A;
    private static final int SCANINFO_TAG_SAMPLE_0Z = 0x1000001B;
    private static final int SCANINFO_TAG_SAMPLE_SPACING = 0x1000001C;
    private static final int SCANINFO_TAG_LINE_SPACING = 0x1000001D;
    private static final int SCANINFO_TAG_PLANE_SPACING = 0x1000001E;
    private static final int SCANINFO_TAG_PLANE_WIDTH = 0x1000001F;
    private static final int SCANINFO_TAG_PLANE_HEIGHT = 0x10000020;
    private static final int SCANINFO_TAG_VOLUME_DEPTH = 0x10000021;
    private static final int SCANINFO_TAG_ROTATION = 0x10000034;
    private static final int SCANINFO_TAG_PRECESSION = 0x10000035;
    private static final int SCANINFO_TAG_SAMPLE_0_TIME = 0x10000036;
    private static final int SCANINFO_TAG_START_SCAN_TRIGGER_IN = 0x10000037;
    private static final int SCANINFO_TAG_START_SCAN_TRIGGER_OUT = 0x10000038;
    private static final int SCANINFO_TAG_START_SCAN_EVENT = 0x10000039;
    private static final int SCANINFO_TAG_START_SCAN_TIME = 0x10000040;
    private static final int SCANINFO_TAG_STOP_SCAN_TRIGGER_IN = 0x10000041;
    private static final int SCANINFO_TAG_STOP_SCAN_TRIGGER_OUT = 0x10000042;
    private static final int SCANINFO_TAG_STOP_SCAN_EVENT = 0x10000043;
    private static final int SCANINFO_TAG_START_SCAN_TIME2 = 0x10000044;
    private static final int SCANINFO_TAG_USE_ROIS = 0x10000045;
    private static final int SCANINFO_TAG_USE_REDUCED_MEM_ROIS = 0x10000046;
    private static final int SCANINFO_TAG_USER = 0x10000047;
    /**
     * Timer and marker sections are two-level. The plural tag (0x11000000, 0x13000000) only
     * deepens the nesting. The singular tag (0x12000000, 0x14000000) appends a new object to the
     * current recording, and leaves whose top byte matches the singular tag fill that newest
     * object.
     */
    private static final int SCANINFO_TAG_TIMERS = 0x11000000;
    private static final int SCANINFO_TAG_TIMER = 0x12000000;
    private static final int SCANINFO_TAG_TIMER_NAME = 0x12000001;
    private static final int SCANINFO_TAG_TIMER_TRIGGER_INTERVAL = 0x12000003;
    private static final int SCANINFO_TAG_TIMER_TRIGGER_IN = 0x12000004;
    private static final int SCANINFO_TAG_TIMER_TRIGGER_OUT = 0x12000005;
    private static final int SCANINFO_TAG_MARKERS = 0x13000000;
    private static final int SCANINFO_TAG_MARKER = 0x14000000;
    private static final int SCANINFO_TAG_MARKER_NAME = 0x14000001;
    private static final int SCANINFO_TAG_MARKER_TRIGGER_IN = 0x14000003;
    private static final int SCANINFO_TAG_MARKER_TRIGGER_OUT = 0x14000004;
    /**
     * Tracks and lasers are listed under plural tags 0x20000000 and 0x30000000, but their elements
     * and leaves use top bytes 0x40 and 0x50. Here the plural and singular codes therefore do not
     * share a prefix the way the timer and marker codes do.
     */
    private static final int SCANINFO_TAG_TRACKS = 0x20000000;
    private static final int SCANINFO_TAG_LASERS = 0x30000000;
    private static final int SCANINFO_TAG_TRACK = 0x40000000;
    private static final int SCANINFO_TAG_TRACK_MULTIPLEX_TYPE = 0x40000001;
    private static final int SCANINFO_TAG_TRACK_MULTIPLEX_ORDER = 0x40000002;
    private static final int SCANINFO_TAG_TRACK_SAMPLING_MODE = 0x40000003;
    private static final int SCANINFO_TAG_TRACK_SAMPLING_METHOD = 0x40000004;
    private static final int SCANINFO_TAG_TRACK_SAMPLING_NUMBER = 0x40000005;
    private static final int SCANINFO_TAG_TRACK_ENTRY_ACQUIRE = 0x40000006;
    private static final int SCANINFO_TAG_TRACK_OBSERVATION_TIME = 0x40000007;
    private static final int SCANINFO_TAG_TRACK_TIME_BETWEEN_STACKS = 0x4000000B;
    private static final int SCANINFO_TAG_TRACK_NAME = 0x4000000C;
    private static final int SCANINFO_TAG_TRACK_COLLIMATOR1_NAME = 0x4000000D;
    private static final int SCANINFO_TAG_TRACK_COLLIMATOR1_POS = 0x4000000E;
    private static final int SCANINFO_TAG_TRACK_COLLIMATOR2_POS = 0x40000010;
    private static final int SCANINFO_TAG_TRACK_BLEACH_TRACK = 0x40000011;
    private static final int SCANINFO_TAG_TRACK_BLEACH_AFTER_SCAN_NUM = 0x40000012;
    private static final int SCANINFO_TAG_TRACK_BLEACH_SCAN_NUM = 0x40000013;
    private static final int SCANINFO_TAG_TRACK_TRIGGER_IN = 0x40000014;
    private static final int SCANINFO_TAG_TRACK_TRIGGER_OUT = 0x40000015;
    private static final int SCANINFO_TAG_TRACK_IS_RATIO_TRACK = 0x40000016;
    private static final int SCANINFO_TAG_TRACK_BLEACH_COUNT = 0x40000017;
    private static final int SCANINFO_TAG_LASER = 0x50000000;
    private static final int SCANINFO_TAG_LASER_NAME = 0x50000001;
    private static final int SCANINFO_TAG_LASER_ACQUIRE = 0x50000002;
    private static final int SCANINFO_TAG_LASER_POWER = 0x50000003;
    /**
     * Detection-channel, illumination-channel, beam-splitter and data-channel elements are created
     * on the most recent track, not on the recording. Their blocks only have a parent once a TRACK
     * block has been seen.
     */
    private static final int SCANINFO_TAG_DETECTION_CHANNELS = 0x60000000;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL = 0x70000000;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_DET_GAIN = 0x70000003;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_AMPLIFIER_GAIN = 0x70000005;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_AMPLIFIER_OFFSET = 0x70000007;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_PIHHOLE_DIAMETER = 0x70000009;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_ENTRY_ACQUIRE = 0x7000000B;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_DET_NAME = 0x7000000C;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_AMPLIFIER_NAME = 0x7000000D;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_PINHOLE_NAME = 0x7000000E;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_FILTER_SET_NAME = 0x7000000F;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_FILTER_NAME = 0x70000010;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_INTEGRATOR_NAME = 0x70000013;
    private static final int SCANINFO_TAG_DETECTION_CHANNEL_NAME = 0x70000014;
    /**
     * From here on the tag values are 0x80000000 or above, so they are negative as Java ints; for
     * example, 0x80000000 is -2147483648. The switch compares them by plain int equality against
     * readInt results, so the sign does not affect matching.
     */
    private static final int SCANINFO_TAG_ILLUMINATION_CHANNELS = 0x80000000;
    private static final int SCANINFO_TAG_ILLUMINATION_CHANNEL = 0x90000000;
    private static final int SCANINFO_TAG_ILLUMINATION_CHANNEL_NAME = 0x90000001;
    private static final int SCANINFO_TAG_ILLUMINATION_POWER = 0x90000002;
    private static final int SCANINFO_TAG_ILLUMINATION_WAVELENGTH = 0x90000003;
    private static final int SCANINFO_TAG_ILLUMINATION_ACCEPT = 0x90000004;
    private static final int SCANINFO_TAG_BEAM_SPLITTERS = 0xA0000000;
    private static final int SCANINFO_TAG_BEAM_SPLITTER = 0xB0000000;
    private static final int SCANINFO_TAG_BEAM_SPLITTER_FILTER_SET_NAME = 0xB0000001;
    private static final int SCANINFO_TAG_BEAM_SPLITTER_FILTER_NAME = 0xB0000002;
    private static final int SCANINFO_TAG_BEAM_SPLITTER_NAME = 0xB0000003;
    private static final int SCANINFO_TAG_DATA_CHANNELS = 0xC0000000;
    private static final int SCANINFO_TAG_DATA_CHANNEL = 0xD0000000;
    private static final int SCANINFO_TAG_DATA_CHANNEL_NAME = 0xD0000001;
    private static final int SCANINFO_TAG_DATA_CHANNEL_COLOR = 0xD0000004;
    private static final int SCANINFO_TAG_DATA_CHANNEL_SAMPLE_TYPE = 0xD0000005;
    private static final int SCANINFO_TAG_DATA_CHANNEL_BITS_PER_SAMPLE = 0xD0000006;
    private static final int SCANINFO_TAG_DATA_CHANNEL_RATIO_TYPE = 0xD0000007;
    private static final int SCANINFO_TAG_DATA_CHANNEL_RATIO_TRACK1 = 0xD0000008;
    private static final int SCANINFO_TAG_DATA_CHANNEL_RATIO_TRACK2 = 0xD0000009;
    private static final int SCANINFO_TAG_DATA_CHANNEL_RATIO_CONST1 = 0xD000000C;
    private static final int SCANINFO_TAG_DATA_CHANNEL_RATIO_CONST2 = 0xD000000D;
    private static final int SCANINFO_TAG_DATA_CHANNEL_RATIO_CONST3 = 0xD000000E;
    private static final int SCANINFO_TAG_DATA_CHANNEL_RATIO_CONST4 = 0xD000000F;
    
    // Scan Info Value Types
    private static final int SCANINFO_TYPE_ASCII = 2;
    private static final int SCANINFO_TYPE_INT = 4;
    private static final int SCANINFO_TYPE_DOUBLE = 5;
    
    /**
     * Field offsets inside the channel-color body buffer. That buffer starts 4 bytes past
     * m_OffsetChannelColors, after the leading size int, so index 0 here is the first int after
     * that size word. The colour and name offsets read from it are likewise used as indexes into
     * the same buffer.
     */
    private static final int LSM_CHANNELCOLOR_NUM_COLORS = 0;
    private static final int LSM_CHANNELCOLOR_OFFSET_COLORS = 8;
    private static final int LSM_CHANNELCOLOR_OFFSET_NAMES = 12;
    
    /**
     * Length of each scan-info block header: tag, type and size, each a 4-byte int. A block's
     * value starts right after these 12 bytes and is scanInfoSize bytes long, so the next header
     * sits at offset + 12 + size.
     */
    private static final int SCANINFO_BLOCK_SIZE = 12;
    
    /**
     * Holds the magic exactly as read from offset 0, stored before the comparison. getHexMagic
     * therefore shows what was found even when it did not match.
     */
    private int m_Magic;
    private int m_Version;
    /**
     * Version 2 fields, filled only by _parseVersion2 from the image-type bitfield. They keep
     * their default zero or false for every other version.
     */
    private int m_NumPlanes;
    private int m_NumChannelsPerPixel;
    private boolean m_IsCalculatedData;
    private boolean m_IsTimeSeries;
    private boolean m_IsSequence;
    private boolean m_IsXDirectionTime;
    private boolean m_IsYDirectionTime;
    private int m_SizeX;
    private int m_SizeY;
    /**
     * Version 4 fields, set by _parseVersion4 from fixed header offsets. They stay zero when the
     * version is not 4 or the magic did not match.
     */
    private int m_DimensionX;
    private int m_DimensionY;
    private int m_DimensionZ;
    private int m_NumChannels;
    private int m_TimeStackSize;
    private int m_DataType;
    private int m_SubDataType;
    /**
     * File offsets of the channel-color block and the scan-info stream. They are taken from the
     * header and then used as absolute positions for ImageDecoder reads, not as indexes into the
     * header array.
     */
    private int m_OffsetChannelColors;
    private int m_OffsetScanInfo;
    /**
     * Offsets of the colour table and the name text inside the channel-color body buffer. Both are
     * read from that buffer at LSM_CHANNELCOLOR_OFFSET_COLORS and LSM_CHANNELCOLOR_OFFSET_NAMES.
     */
    private int m_OffsetColors;
    private int m_OffsetNames;
    /**
     * Scan type is held as a short because the header stores it in 2 bytes; getScanType widens it
     * to int.
     */
    private short m_ScanType;
    private boolean m_IsSpectralScan;
    /**
     * Becomes true as soon as the magic matches, before any version-specific parsing, and is never
     * reset. It stays true even when the version is neither 2 nor 4 or later reads fail.
     */
    private boolean m_Valid;
    /**
     * Voxel sizes in microns, converted from meter doubles at parse time and narrowed to float.
     */
    private float m_VoxelSizeX;
    private float m_VoxelSizeY;
    private float m_VoxelSizeZ;
    /**
     * Count of channel colours. It sizes m_Colors and bounds the colour loop in
     * retrieveCustomTiffImageInfo.
     */
    private int m_NumColors;
    /**
     * Channel names as a single string, read from the name offset to the end of the channel-color
     * body. The code does not split it per channel.
     */
    private String m_ChannelNames;
    /**
     * Raw colour ints, one per channel, allocated with m_NumColors entries. The array is null
     * until _parseChannelInfo reaches the allocation, and entries not reached before a failure
     * stay zero.
     */
    private int[] m_Colors;
    /**
     * Recordings gathered by _parseScanInfo. The list is created once and only ever appended to,
     * so a second parseHeader call adds new recordings after the earlier ones.
     * getScanInfoRecordings hands out this same Vector.
     */
    private final Vector<ZeissScanInfoRecording> m_Recordings;
    /**
     * Source for every read beyond the fixed header array. Channel-color and scan-info data come
     * through it, so its decoder type decides whether those reads can happen at all.
     */
    private final ImageDecoder m_ImageDecoder;
    
    /**
     * Only stores the decoder and the empty recording list; nothing is read until parseHeader is
     * called. Until then, all numeric and flag fields are zero or false and the string and array
     * fields are null.
     */
    public ZeissTiffHeader(ImageDecoder decoder)
    {
        m_ImageDecoder = decoder;
    	m_Valid = false;
        m_IsSpectralScan = false;
        
        // Scan Info Recordings
        m_Recordings = new Vector<ZeissScanInfoRecording>();
    }

    /**
     * Reports whether the magic matched in parseHeader, and is false before any call. It says
     * nothing about whether version-specific parsing or the decoder reads succeeded.
     */
    public boolean isValidAttributes() {
        
        return m_Valid;
    }
    
    /**
     * Entry point for parsing. For version 4 the array must span at least 128 bytes, since the
     * last fixed field is a 4-byte int at 124. Unlike the decoder reads further on, these
     * fixed-offset reads have no try block here, so whatever the reader does on a short array
     * reaches the caller.
     */
    public void parseHeader(byte[] image, InterfaceByteArrayIO io)
    {
    	// readShort returns a short that widens with its sign into the int field, and the raw
    	// value is kept whether or not it matches.
    	m_Magic = io.readShort(LSM_HDR_MAGIC, image);
        if(m_Magic == ZEISS_MAGIC_VALUE) {
            
            // Set before the version check, so an unknown version still reports valid while no
            // further fields are filled.
            m_Valid = true;
            short version = io.readShort(LSM_HDR_VERSION, image);
            // The version lives in the high byte of the short at offset 2; for example, a short of
            // 0x0400 shifts to 4 and 0x0200 shifts to 2. Because the short is signed, a high byte
            // of 0x80 or more yields a negative version, which matches neither branch.
            m_Version = version >> 8; // upper 8-bits
            
            // Check for different versions
            if(m_Version == 2) {
                
                _parseVersion2(image, io);
            } else if(m_Version == 4) {
                
                // Version 4 parsing also reads through the decoder, first the channel colours and
                // then the scan info. Each of those catches its own exceptions, so a failure in
                // the first does not stop the second.
                _parseVersion4(image, io);
            }
        }
    }

    /************************************************************************************************************************
     * 
     * _parseVersion2
     *
     * @param image
     * @param io 
     *
     * Purpose:  Parse out the version 2 information
     *
     *************************************************************************************************************************/
    private void _parseVersion2(final byte[] image, InterfaceByteArrayIO io) {
        
        // The image type is a bitfield. The low two bits give the plane count (0 to 3), and single
        // bits mark calculated data (0x10), time series (0x20), sequence (0x80), Y-direction time
        // (0x100) and X-direction time (0x200). For example, 0x0121 gives 1 plane with the
        // time-series and Y-direction-time flags set. The flags are only set to true here, never
        // cleared.
        short imageType = io.readShort(LSM_HDR_IMAGE_TYPE, image);
        // Number Planes
        m_NumPlanes = imageType & 0x0003;
        // Num Channels Per Pixel
        m_NumChannelsPerPixel = imageType & 0x000C;
        // Is Calculated Data
        if((imageType & 0x0010) > 0) {
            
            m_IsCalculatedData = true;
        }
        // Is Time Series
        if((imageType & 0x0020) > 0) {

            m_IsTimeSeries = true;
        }
        // Is Sequence
        if((imageType & 0x0080) > 0) {

            m_IsSequence = true;
        }
        // Is Y Direction Time
        if((imageType & 0x0100) > 0) {

            m_IsYDirectionTime = true;
        }
        // Is X Direction Time
        if((imageType & 0x0200) > 0) {

            m_IsXDirectionTime = true;
        }
    }
    
    /************************************************************************************************************************
     * 
     * _parseVersion4
     *
     * @param image
     * @param io 
     *
     * Purpose:  Parse out the version 4 information
     *
     *************************************************************************************************************************/
    private void _parseVersion4(final byte[] image, InterfaceByteArrayIO io) {
        
        // Dimension X
        m_DimensionX = io.readInt(LSM_HDR_DIMENSION_X, image);
        // Dimension Y
        m_DimensionY = io.readInt(LSM_HDR_DIMENSION_Y, image);
        // Dimension Z
        m_DimensionZ = io.readInt(LSM_HDR_DIMENSION_Z, image);
        // Num Channels
        m_NumChannels = io.readInt(LSM_HDR_NUM_CHANNELS, image);
        // Get Time Stack Size
        m_TimeStackSize = io.readInt(LSM_HDR_TIME_STACK_SIZE, image);
        // Data Type
        m_DataType = io.readInt(LSM_HDR_DATA_TYPE, image);
        
        // Voxel Sizes (Remember to convert to microns - formatted in meters)
        m_VoxelSizeX = (float)(io.readDouble(LSM_HDR_VOXEL_SIZE_X, image) * 1e6);
        // Each voxel size is an 8-byte double in meters, scaled by 1e6 to microns and narrowed to
        // float. For example, 2.0e-7 becomes 0.2, shown later as "0.200". The narrowing keeps
        // about seven significant digits.
        m_VoxelSizeY = (float)(io.readDouble(LSM_HDR_VOXEL_SIZE_Y, image) * 1e6);
        m_VoxelSizeZ = (float)(io.readDouble(LSM_HDR_VOXEL_SIZE_Z, image) * 1e6);
        
        // Scan Type
        m_ScanType = io.readShort(LSM_HDR_SCAN_TYPE, image);
        // Check to see if it is a Spectral Scan
        int spectralScan = io.readShort(LSM_HDR_SPECTRAL_SCAN, image);
        // Only the exact value 1 marks a spectral scan; 0, 2 or any other value leaves the flag
        // false.
        if(spectralScan == 1) {
            
            m_IsSpectralScan = true;
        }
        
        // Sub Data Type
        m_SubDataType = io.readInt(LSM_HDR_SUB_DATA_TYPE, image);
        
        // Channel Color Offset
        m_OffsetChannelColors = io.readInt(LSM_HDR_OFFSET_CHANNEL_COLORS, image);
        
        // Scan Info Offset
        m_OffsetScanInfo = io.readInt(LSM_HDR_OFFSET_SCAN_INFO, image);
        
        // Parse the Channel Info
        _parseChannelInfo(io);
        
        // Parse the Scan Info
        _parseScanInfo(io);
    }
    
    /************************************************************************************************************************
     *
     * retrieveCustomTiffImageInfo
     *
     * @param attrRootNode DefaultMutableTreeNode 
     *
     * Purpose:  add the properties to the given tree node
     *
     *************************************************************************************************************************/
    public void retrieveCustomTiffImageInfo(DefaultMutableTreeNode attrRootNode) {
        
        // One formatter serves every double shown in the tree. The pattern "0.000" always gives
        // three decimals, so 0.2 prints as 0.200 and 1.23456 as 1.235. Its symbols come from the
        // default locale, so the decimal separator may be a comma.
        DecimalFormat df3 = new DecimalFormat("0.000");
        
        // Zeiss LSM Custom header
        DefaultMutableTreeNode zeissNode = new DefaultMutableTreeNode("Zeiss LSM Properties");
        zeissNode.setAllowsChildren(true);
        // The new node is appended under the caller's root on every call, so calling twice yields
        // two sibling property subtrees.
        attrRootNode.add(zeissNode);
        
        // Hex Value of Magic Number
        zeissNode.add(new DefaultMutableTreeNode("Magic: " + getHexMagic()));
        
        // Version
        int version = getVersion();
        // The lines listed depend only on the stored version. For a mismatched magic, or a version
        // other than 2 or 4, only the magic and version lines appear.
        zeissNode.add(new DefaultMutableTreeNode("Version: " + version));
        
        // Check Version
        if(version == 2) {
            
            // Version 2 lines come from the fields decoded out of the image-type bitfield.
            zeissNode.add(new DefaultMutableTreeNode("Num 8-Bit Planes: " + getNumberPlanes()));
            zeissNode.add(new DefaultMutableTreeNode("Num Channels Per Pixel: " + getNumberChannelsPerPixel()));
            zeissNode.add(new DefaultMutableTreeNode("Is Calculated Data: " + isCalculatedData()));
            zeissNode.add(new DefaultMutableTreeNode("Time Series: " + isTimeSeries()));
            zeissNode.add(new DefaultMutableTreeNode("Sequence Image: " + isSequence()));
            zeissNode.add(new DefaultMutableTreeNode("Y-Direction Is Time: " + isYDirectionTime()));
            zeissNode.add(new DefaultMutableTreeNode("X-Direction Is Time: " + isXDirectionTime()));
            
            zeissNode.add(new DefaultMutableTreeNode("X Image Size: " + getXSize()));
            zeissNode.add(new DefaultMutableTreeNode("Y Image Size: " + getYSize()));
            
        } else if(version == 4) {
            
            zeissNode.add(new DefaultMutableTreeNode("X Dimension: " + getXDimension()));
            zeissNode.add(new DefaultMutableTreeNode("Y Dimension: " + getYDimension()));
            zeissNode.add(new DefaultMutableTreeNode("Z Dimension: " + getZDimension()));
            zeissNode.add(new DefaultMutableTreeNode("Number Channels: " + getNumberChannels()));
            zeissNode.add(new DefaultMutableTreeNode("Time Stack Size: " + getTimeStackSize()));
            // Codes print next to their labels, so data type 2 shows as "Data Type: (2) 16-Bit
            // Unsigned Gray".
            zeissNode.add(new DefaultMutableTreeNode("Data Type: (" + getDataType() + ") " + getDataTypeString()));
            // Voxel sizes get three decimals followed by a space, the micro sign and "m", so 0.2
            // shows as "Voxel Size X: 0.200 µm".
            String text = df3.format(getVoxelSizeX());
            zeissNode.add(new DefaultMutableTreeNode("Voxel Size X: " + text + " \u00B5" + "m"));
            text = df3.format(getVoxelSizeY());
            zeissNode.add(new DefaultMutableTreeNode("Voxel Size Y: " + text + " \u00B5" + "m"));
            text = df3.format(getVoxelSizeZ());
            zeissNode.add(new DefaultMutableTreeNode("Voxel Size Z: " + text + " \u00B5" + "m"));
            
            // Scan Type
            zeissNode.add(new DefaultMutableTreeNode("Scan Type: (" + getScanType() + ") " + getScanTypeString()));
            zeissNode.add(new DefaultMutableTreeNode("Is Spectral Scan: " + isSpectralScan()));
            // Sub Data Type
            zeissNode.add(new DefaultMutableTreeNode("SubData Type: (" + getSubDataType() + ") " + getSubDataTypeString()));
            
            // Number of Colors
            zeissNode.add(new DefaultMutableTreeNode("Number Colors: " + getNumberColors()));
            // Color Names
            zeissNode.add(new DefaultMutableTreeNode("Channel Names: " + getChannelNames()));
            // Iterates up to m_NumColors. If channel parsing failed before the count was set, the
            // count is 0 and no colour lines appear.
            for(int i = 0; i< getNumberColors(); i++) {
                
                int cc = getChannelColor(i);
                // Colours are unpacked with red in the lowest byte, green in the next and blue in
                // the third; the top byte is ignored. For cc = 0x00336699 this gives R=153 G=102
                // B=51.
                String color = "Channel Color " + (i+1) + " : R=" + (cc & 0x000000FF) + " G=" + ((cc & 0x0000FF00) >> 8) + " B=" + ((cc & 0x00FF0000) >> 16);
                zeissNode.add(new DefaultMutableTreeNode(color));
            }
            
            // Check to see if any Scan Info is present
            Vector<ZeissScanInfoRecording> recordings = getScanInfoRecordings();
            if(recordings != null) {
                
                // Recordings print in list order, which is the order their RECORDINGS blocks
                // appeared in the stream. Each one becomes a sibling branch under the Zeiss node.
                for(int i = 0; i< recordings.size(); i++) {
                    
                    ZeissScanInfoRecording recording = recordings.elementAt(i);
                    // Each recording branch lists its scalar fields first, then lasers, tracks,
                    // timers and markers, in that order.
                    DefaultMutableTreeNode ziRecordingNode = new DefaultMutableTreeNode("Recordings - " + recording.getName());
                    ziRecordingNode.setAllowsChildren(true);
                    zeissNode.add(ziRecordingNode);
                    
                    ziRecordingNode.add(new DefaultMutableTreeNode("Name: " + recording.getName()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Objective: " + recording.getEntryObjective()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Special Scan: " + recording.getSpecialScanDescription()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Scan Type: " + recording.getScanTypeDescription()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Scan Mode: " + recording.getScanModeDescription()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Stack Count: " + recording.getStackCount()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Lines Per Plane: " + recording.getLinesPerPlane()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Samples Per Line: " + recording.getSamplesPerLine()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Planes Per Volume: " + recording.getPlanesPerVolume()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Images Width: " + recording.getImagesWidth()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Images Height: " + recording.getImagesHeight()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Number Planes: " + recording.getNumberPlanes()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Images Number Stacks: " + recording.getImagesNumberStacks()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Images Number Channels: " + recording.getImagesNumberChannels()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Linescan X-Y: " + recording.getLineScanXY()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Scan Direction: " + recording.getScanDirection()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Time Series: " + recording.getTimeSeries()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Original Scan Data: " + recording.getOriginalScanData()));
                    // Fields that the scan-info walk read as doubles are passed through df3 here,
                    // while int and string fields are concatenated as they are.
                    String ns = df3.format(recording.getZoomX());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Zoom X: " + ns));
                    ns = df3.format(recording.getZoomY());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Zoom Y: " + ns));
                    ns = df3.format(recording.getZoomZ());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Zoom Z: " + ns));
                    ns = df3.format(recording.getSample0X());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Sample 0X: " + ns));
                    ns = df3.format(recording.getSample0Y());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Sample 0Y: " + ns));
                    ns = df3.format(recording.getSample0Z());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Sample 0Z: " + ns));
                    ns = df3.format(recording.getSampleSpacing());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Sample Spacing: " + ns));
                    ns = df3.format(recording.getLineSpacing());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Line Spacing: " + ns));
                    ns = df3.format(recording.getPlaneSpacing());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Plane Spacing: " + ns));
                    ns = df3.format(recording.getPlaneWidth());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Plane Width: " + ns));
                    ns = df3.format(recording.getPlaneHeight());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Plane Height: " + ns));
                    ns = df3.format(recording.getVolumeDepth());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Volume Depth: " + ns));
                    ns = df3.format(recording.getRotation());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Rotation: " + ns));
                    ns = df3.format(recording.getPrecession());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Precession: " + ns));
                    ns = df3.format(recording.getSample0Time());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Sample 0 Time: " + ns));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Start Scan Trigger In: " + recording.getStartScanTriggerIn()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Start Scan Trigger Out: " + recording.getStartScanTriggerOut()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Start Scan Event: " + recording.getStartScanEvent()));
                    ns = df3.format(recording.getStartScanTime());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Start Scan Time: " + ns));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Stop Scan Trigger In: " + recording.getStopScanTriggerIn()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Stop Scan Trigger Out: " + recording.getStopScanTriggerOut()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Stop Scan Event: " + recording.getStopScanEvent()));
                    ns = df3.format(recording.getStartScanTime2());
                    ziRecordingNode.add(new DefaultMutableTreeNode("Start Scan Time 2: " + ns));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Use ROIs: " + recording.getUseROIs()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("Use Reduced Memory ROIs: " + recording.getUseROIs()));
                    ziRecordingNode.add(new DefaultMutableTreeNode("User: " + recording.getUser()));
                    
                    // Output Laser Data
                    Vector<ZeissLaser> lasers = recording.getLasers();
                    // Lasers hang directly off the recording node, one child per element of the
                    // lasers list, in list order.
                    for(int i2 = 0; i2 < lasers.size(); i2++) {
                        
                        ZeissLaser laser = lasers.elementAt(i2);
                        DefaultMutableTreeNode laserNode = new DefaultMutableTreeNode("Laser - " + laser.getName());
                        laserNode.setAllowsChildren(true);
                        ziRecordingNode.add(laserNode);
                        
                        laserNode.add(new DefaultMutableTreeNode("Name: " + laser.getName()));
                        laserNode.add(new DefaultMutableTreeNode("Acquire: " + laser.getLaserAcquire()));
                        ns = df3.format(laser.getLaserPower());
                        laserNode.add(new DefaultMutableTreeNode("Power: " + ns));
                    }
                    
                    // Output Track Data
                    Vector<ZeissTrack> tracks = recording.getTracks();
                    // Each track gets its own node holding its scalar fields, followed by four
                    // nested groups as child nodes: detection channels, beam splitters,
                    // illumination channels and data channels.
                    for(int i2 = 0; i2 < tracks.size(); i2++) {
                        
                        ZeissTrack track = tracks.elementAt(i2);
                        DefaultMutableTreeNode trackNode = new DefaultMutableTreeNode("Track - " + track.getName());
                        trackNode.setAllowsChildren(true);
                        ziRecordingNode.add(trackNode);
                        
                        trackNode.add(new DefaultMutableTreeNode("Multiplex Type: " + track.getMultiplexType()));
                        trackNode.add(new DefaultMutableTreeNode("Multiplex Order: " + track.getMultiplexOrder()));
                        trackNode.add(new DefaultMutableTreeNode("Sampling Mode: " + track.getSamplingMode()));
                        trackNode.add(new DefaultMutableTreeNode("Sampling Method: " + track.getSamplingMethod()));
                        trackNode.add(new DefaultMutableTreeNode("Sampling Number: " + track.getSamplingNumber()));
                        trackNode.add(new DefaultMutableTreeNode("Entry Acquire: " + track.getEntryAcquire()));
                        ns = df3.format(track.getObservationTime());
                        trackNode.add(new DefaultMutableTreeNode("Observation Time: " + ns));
                        ns = df3.format(track.getTimeBetweenStacks());
                        trackNode.add(new DefaultMutableTreeNode("Time Between Stacks: " + ns));
                        trackNode.add(new DefaultMutableTreeNode("Name: " + track.getName()));
                        trackNode.add(new DefaultMutableTreeNode("Collimator 1 Name: " + track.getCollimator1Name()));
                        trackNode.add(new DefaultMutableTreeNode("Collimator 1 Position: " + track.getCollimator1Position()));
                        trackNode.add(new DefaultMutableTreeNode("Collimator 2 Position: " + track.getCollimator2Position()));
                        trackNode.add(new DefaultMutableTreeNode("Bleach Track: " + track.getBleachTrack()));
                        trackNode.add(new DefaultMutableTreeNode("Bleach After Scan Number: " + track.getBleachAfterScanNumber()));
                        trackNode.add(new DefaultMutableTreeNode("Bleach Scan Number: " + track.getBleachScanNumber()));
                        trackNode.add(new DefaultMutableTreeNode("Trigger In: " + track.getTriggerIn()));
                        trackNode.add(new DefaultMutableTreeNode("Trigger Out: " + track.getTriggerOut()));
                        trackNode.add(new DefaultMutableTreeNode("Is Ratio Track: " + track.getIsRatioTrack()));
                        trackNode.add(new DefaultMutableTreeNode("Bleach Count: " + track.getBleachCount()));
                        
                        // Detection Channel
                        Vector<ZeissDetectionChannel> detChannels = track.getDetectionChannels();
                        // Inner loops use i3 so they leave the enclosing i2 track index and i
                        // recording index untouched.
                        for(int i3 = 0; i3 < detChannels.size(); i3++) {
                            
                            ZeissDetectionChannel detectionChannel = detChannels.elementAt(i3);
                            DefaultMutableTreeNode detChannelNode = new DefaultMutableTreeNode("Detection Channel - " + detectionChannel.getName());
                            detChannelNode.setAllowsChildren(true);
                            trackNode.add(detChannelNode);
                            
                            detChannelNode.add(new DefaultMutableTreeNode("Detector Gain: " + detectionChannel.getDetectorGain()));
                            detChannelNode.add(new DefaultMutableTreeNode("Amplifier Gain: " + detectionChannel.getAmplifierGain()));
                            ns = df3.format(detectionChannel.getAmplifierOffset());
                            detChannelNode.add(new DefaultMutableTreeNode("Amplifier Offset: " + ns));
                            ns = df3.format(detectionChannel.getPinholeDiameter());
                            detChannelNode.add(new DefaultMutableTreeNode("Pinhole Diameter: " + ns));
                            detChannelNode.add(new DefaultMutableTreeNode("Entry Acquire: " + detectionChannel.getEntryAcquire()));
                            detChannelNode.add(new DefaultMutableTreeNode("Detector Name: " + detectionChannel.getDetectorName()));
                            detChannelNode.add(new DefaultMutableTreeNode("Amplifier Name: " + detectionChannel.getAmplifierName()));
                            detChannelNode.add(new DefaultMutableTreeNode("Pinhole Name: " + detectionChannel.getPinholeName()));
                            detChannelNode.add(new DefaultMutableTreeNode("Filter Set Name: " + detectionChannel.getFilterSetName()));
                            detChannelNode.add(new DefaultMutableTreeNode("Filter Name: " + detectionChannel.getFilterName()));
                            detChannelNode.add(new DefaultMutableTreeNode("Integrator Set Name: " + detectionChannel.getIntegratorName()));
                            detChannelNode.add(new DefaultMutableTreeNode("Name: " + detectionChannel.getName()));
                        }
                        
                        // Beam Splitter
                        Vector<ZeissBeamSplitter> splitters = track.getBeamSplitters();
                        for(int i3 = 0; i3 < splitters.size(); i3++) {
                            
                            ZeissBeamSplitter beamSplitter = splitters.elementAt(i3);
                            DefaultMutableTreeNode splitterNode = new DefaultMutableTreeNode("Beam Splitter - " + beamSplitter.getName());
                            splitterNode.setAllowsChildren(true);
                            trackNode.add(splitterNode);
                            
                            splitterNode.add(new DefaultMutableTreeNode("Filter Set Name: " + beamSplitter.getFilterSetName()));
                            splitterNode.add(new DefaultMutableTreeNode("Filter Name: " + beamSplitter.getFilterName()));
                            splitterNode.add(new DefaultMutableTreeNode("Name: " + beamSplitter.getName()));
                        }
                        
                        // Illumination Channels
                        Vector<ZeissIlluminationChannel> ic = track.getIlluminationChannels();
                        for(int i3 = 0; i3 < ic.size(); i3++) {
                            
                            ZeissIlluminationChannel illuminationChannel = ic.elementAt(i3);
                            DefaultMutableTreeNode icNode = new DefaultMutableTreeNode("Illumination Channel - " + illuminationChannel.getName());
                            icNode.setAllowsChildren(true);
                            trackNode.add(icNode);
                            
                            icNode.add(new DefaultMutableTreeNode("Name: " + illuminationChannel.getName()));
                            icNode.add(new DefaultMutableTreeNode("Power: " + illuminationChannel.getPower()));
                            icNode.add(new DefaultMutableTreeNode("Wavelength: " + illuminationChannel.getWavelength()));
                            icNode.add(new DefaultMutableTreeNode("Accept: " + illuminationChannel.getAccept()));
                        }
                        
                        // Data Channels
                        Vector<ZeissDataChannel> dc = track.getDataChannels();
                        for(int i3 = 0; i3 < dc.size(); i3++) {
                            
                            ZeissDataChannel dataChannel = dc.elementAt(i3);
                            DefaultMutableTreeNode dcNode = new DefaultMutableTreeNode("Data Channel - " + dataChannel.getName());
                            dcNode.setAllowsChildren(true);
                            trackNode.add(dcNode);
                            
                            dcNode.add(new DefaultMutableTreeNode("Name: " + dataChannel.getName()));
                            dcNode.add(new DefaultMutableTreeNode("Color: " + dataChannel.getColor()));
                            dcNode.add(new DefaultMutableTreeNode("Sample Type: " + dataChannel.getSampleType()));
                            dcNode.add(new DefaultMutableTreeNode("Bits Per Sample: " + dataChannel.getBitsPerSample()));
                            dcNode.add(new DefaultMutableTreeNode("Ratio Type: " + dataChannel.getRatioType()));
                            dcNode.add(new DefaultMutableTreeNode("Ratio Track 1: " + dataChannel.getRatioTrack1()));
                            dcNode.add(new DefaultMutableTreeNode("Ratio Track 2: " + dataChannel.getRatioTrack2()));
                            dcNode.add(new DefaultMutableTreeNode("Ratio Constant 1: " + dataChannel.getRatioConstant1()));
                            dcNode.add(new DefaultMutableTreeNode("Ratio Constant 2: " + dataChannel.getRatioConstant2()));
                            dcNode.add(new DefaultMutableTreeNode("Ratio Constant 3: " + dataChannel.getRatioConstant3()));
                            dcNode.add(new DefaultMutableTreeNode("Ratio Constant 4: " + dataChannel.getRatioConstant4()));
                        }
                    }
                    
                    // Output Timer Data
                    Vector<ZeissTimer> timers = recording.getTimers();
                    // Timers and markers attach to the recording node after the tracks, so in the
                    // tree they appear below all track branches of that recording.
                    for(int i2 = 0; i2 < timers.size(); i2++) {
                        
                        ZeissTimer timer = timers.elementAt(i2);
                        DefaultMutableTreeNode timerNode = new DefaultMutableTreeNode("Timer - " + timer.getName());
                        timerNode.setAllowsChildren(true);
                        ziRecordingNode.add(timerNode);
                        
                        timerNode.add(new DefaultMutableTreeNode("Name: " + timer.getName()));
                        timerNode.add(new DefaultMutableTreeNode("Interval: " + timer.getInterval()));
                        timerNode.add(new DefaultMutableTreeNode("Trigger In: " + timer.getTriggerIn()));
                        timerNode.add(new DefaultMutableTreeNode("TriggerOut: " + timer.getTriggerOut()));
                    }
                    
                    // Output Marker Data
                    Vector<ZeissMarker> markers = recording.getMarkers();
                    // Markers are the last children added for each recording.
                    for(int i2 = 0; i2 < markers.size(); i2++) {
                        
                        ZeissMarker marker = markers.elementAt(i2);
                        DefaultMutableTreeNode markerNode = new DefaultMutableTreeNode("Marker - " + marker.getName());
                        markerNode.setAllowsChildren(true);
                        ziRecordingNode.add(markerNode);
                        
                        markerNode.add(new DefaultMutableTreeNode("Name: " + marker.getName()));
                        markerNode.add(new DefaultMutableTreeNode("Trigger In: " + marker.getTriggerIn()));
                        markerNode.add(new DefaultMutableTreeNode("TriggerOut: " + marker.getTriggerOut()));
                    }
                }
            }
        }
    }
    
    /************************************************************************************************************************
     * 
     * _parseChannelInfo
     *
     * @param io 
     *
     * Purpose:  Parse out the ChannelInfo Tag
     *
     *************************************************************************************************************************/
    private void _parseChannelInfo(InterfaceByteArrayIO io) {
        
        // Reads the channel-color block in two steps: first its 4-byte leading size, then that
        // many bytes of body. Only URI and memory decoders can do this; stream decoders throw.
        // Every exception is caught at the bottom, leaving the colour fields partly filled.
        byte[] buffer = new byte[4];
        try {

            switch(m_ImageDecoder.getDecoderType()) {

                case URI_DECODER : {

                    // The file path positions at the block start and reads the size word. The body
                    // read that follows issues no new seek, so it relies on the decoder sitting
                    // just after these 4 bytes.
                    m_ImageDecoder.seekCurrLocation(m_OffsetChannelColors);
                    m_ImageDecoder.readFileBytes(4, buffer);
                    break;
                }
                case MEMORY_DECODER : {

                    // The memory path addresses bytes by absolute offset, so both of its reads
                    // name their start explicitly.
                    m_ImageDecoder.readMemoryBytes(m_OffsetChannelColors, 4, buffer);
                    break;
                }
                case STREAM_DECODER : 
                case SEGMENTED_STREAM_DECODER : throw new UnsupportedDecoderTypeException("_parseChannelInfo() - This method does not support reading via streams");
            }
            
            // Size of Block
            int size = io.readInt(LSM_CHANNELCOLOR_NUM_COLORS, buffer);
            // The body buffer is sized from the block's own size word. A negative size throws here
            // and lands in the catch, leaving every colour field unset.
            buffer = new byte[size];

            switch(m_ImageDecoder.getDecoderType()) {

                case URI_DECODER : {

                    m_ImageDecoder.readFileBytes(size, buffer);
                    break;
                }
                case MEMORY_DECODER : {

                    // The body starts 4 bytes past the block offset, just after the size word read
                    // above.
                    m_ImageDecoder.readMemoryBytes(m_OffsetChannelColors + 4, size, buffer);
                    break;
                }
                case STREAM_DECODER : 
                case SEGMENTED_STREAM_DECODER : throw new UnsupportedDecoderTypeException("_parseChannelInfo() - This method does not support reading via streams");
            }
            
            // Number Colors
            m_NumColors = io.readInt(LSM_CHANNELCOLOR_NUM_COLORS, buffer);
            // The colour array is allocated from the count before the names or colours are read. A
            // failure later in this block therefore leaves zero entries rather than a null array.
            m_Colors = new int[m_NumColors];
            
            // Color Data Offset
            m_OffsetColors = io.readInt(LSM_CHANNELCOLOR_OFFSET_COLORS, buffer);
            
            // Color Name Data Offset
            m_OffsetNames = io.readInt(LSM_CHANNELCOLOR_OFFSET_NAMES, buffer);
            
            // Channel Names
            m_ChannelNames = InterfaceByteArrayIO.readString(m_OffsetNames, buffer, size - m_OffsetNames);
  
            // Channel Colors
            for(int i = 0; i< m_NumColors; i++) {
                
                // Colours are consecutive 4-byte ints starting at m_OffsetColors inside the body
                // buffer. Example: size 60, count 2, colour offset 20 and name offset 28 give
                // colours from buffer bytes 20-23 and 24-27, and the names as one string read from
                // byte 28 for 32 bytes, the rest of the buffer.
                m_Colors[i] = io.readInt(m_OffsetColors + (i*4), buffer);
            }
        } catch(Exception e) {
            
            // Any failure here, including an unsupported decoder type, is only logged. Fields set
            // so far are kept, and _parseVersion4 goes on to _parseScanInfo.
            Debug.warn(this, "_parseChannelInfo() - Exception in reading/parsing Channel Color Data", e);
        }
    }
    
    /************************************************************************************************************************
     * 
     * _parseScanInfo
     *
     * @param io 
     *
     * Purpose:  Parse out the Scan Info
     *
     *************************************************************************************************************************/
    private void _parseScanInfo(InterfaceByteArrayIO io) {
        
        // Walks the scan-info stream as a chain of 12-byte headers, each followed by a value of
        // the stated size. This header buffer is reused for every block, and values are fetched
        // separately by the typed helpers.
        byte[] buffer = new byte[SCANINFO_BLOCK_SIZE];
        // Nesting depth: container tags add one, END_CONTAINER subtracts one, and the walk stops
        // once the depth is back to zero or below. Because the loop is do-while, the first block
        // is always processed. If that block is not a container, the depth stays 0 and the walk
        // ends after it.
        int level = 0;
    
        int scanInfoTag;
        int scanInfoType;
        int scanInfoSize;
        
        // Tags
        ZeissScanInfoRecording recordingTag = null;
        // These hold the most recent object of each kind, and leaf tags write into whichever one
        // of their kind was created last. A leaf arriving before any such object dereferences
        // null; the resulting exception ends the walk through the catch, keeping what was already
        // gathered.
        ZeissLaser laserTag = null;
        ZeissTrack trackTag = null;
        ZeissDetectionChannel detectionChannelTag = null;
        ZeissBeamSplitter beamSplitterTag = null;
        ZeissIlluminationChannel illuminationChannelTag = null;
        ZeissDataChannel dataChannelTag = null;
        ZeissTimer timerTag = null;
        ZeissMarker markerTag = null;
        
        try {
            
            // Get the offset location of the Scan Info
            long currOffset = m_OffsetScanInfo;
            // The offset is kept as a long so adding block lengths does not wrap. The memory path
            // still narrows it to int for each read, so there only offsets within the int range
            // can be reached.
            do {

                // Read block data
                switch(m_ImageDecoder.getDecoderType()) {

                    case URI_DECODER : {

                        // Re-seeking on every pass makes the header read independent of where the
                        // value helpers last positioned the decoder.
                        m_ImageDecoder.seekCurrLocation(currOffset);
                        m_ImageDecoder.readFileBytes(SCANINFO_BLOCK_SIZE, buffer);
                        break;
                    }
                    case MEMORY_DECODER : {

                        m_ImageDecoder.readMemoryBytes((int)currOffset, SCANINFO_BLOCK_SIZE, buffer);
                        break;
                    }
                    case STREAM_DECODER : 
                    case SEGMENTED_STREAM_DECODER : throw new UnsupportedDecoderTypeException("_parseScanInfo() - This method does not support reading via streams");
                }
                
                // Get data in block
                scanInfoTag = io.readInt(0, buffer);
                scanInfoType = io.readInt(4, buffer);
                scanInfoSize = io.readInt(8, buffer);

                // switch depending on the tag (value getters read right after the block header at currOffset)
                switch(scanInfoTag) {

                    // A RECORDINGS block creates a new recording, appends it to m_Recordings and
                    // makes it the target for the recording leaf tags that follow, replacing any
                    // earlier target.
                    case SCANINFO_TAG_RECORDINGS : {

                        recordingTag = new ZeissScanInfoRecording();
                        m_Recordings.add(recordingTag);
                        level++;
                        break;
                    }
                    
                    // String leaves pass the block's size as the read length, so the whole value
                    // goes to readString. Int and double leaves ignore the size and read 4 or 8
                    // bytes.
                    case SCANINFO_TAG_ENTRY_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        recordingTag.setName(val);
                        break;
                    }
                    case SCANINFO_TAG_ENTRY_OBJECTIVE : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        recordingTag.setEntryObjective(val);
                        break;
                    }
                    case SCANINFO_TAG_SPECIAL_SCAN : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        recordingTag.setSpecialScanDescription(val);
                        break;
                    }
                    case SCANINFO_TAG_SCAN_TYPE : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        recordingTag.setScanTypeDescription(val);
                        break;
                    }
                    case SCANINFO_TAG_SCAN_MODE : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        recordingTag.setScanModeDescription(val);
                        break;
                    }
                    // For integer leaves, _getScanInfoInt throws if the block type is not INT.
                    // That aborts the rest of the walk, not just this field.
                    case SCANINFO_TAG_STACK_COUNT : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setStackCount(val);
                        break;
                    }
                    case SCANINFO_TAG_LINES_PER_PLANE : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setLinesPerPlane(val);
                        break;
                    }
                    case SCANINFO_TAG_SAMPLES_PER_LINE : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setSamplesPerLine(val);
                        break;
                    }
                    case SCANINFO_TAG_PLANES_PER_VOLUME : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setPlanesPerVolume(val);
                        break;
                    }
                    case SCANINFO_TAG_IMAGES_WIDTH : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setImagesWidth(val);
                        break;
                    }
                    case SCANINFO_TAG_IMAGES_HEIGHT : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setImagesHeight(val);
                        break;
                    }
                    case SCANINFO_TAG_NUM_PLANES : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setNumberPlanes(val);
                        break;
                    }
                    case SCANINFO_TAG_IMAGES_NUM_STACKS : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setImagesNumberStacks(val);
                        break;
                    }
                    case SCANINFO_TAG_IMAGES_NUM_CHANNELS : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setImagesNumberChannels(val);
                        break;
                    }
                    case SCANINFO_TAG_LINESCAN_X_Y : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setLineScanXY(val);
                        break;
                    }
                    case SCANINFO_TAG_SCAN_DIRECTION : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setScanDirection(val);
                        break;
                    }
                    case SCANINFO_TAG_TIMES_SERIES : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setTimeSeries(val);
                        break;
                    }
                    case SCANINFO_TAG_ORIGINAL_SCAN_DATA : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setOriginalScanData(val);
                        break;
                    }
                    // Double leaves read the 8 bytes after the header, and a type other than
                    // DOUBLE likewise aborts the walk.
                    case SCANINFO_TAG_ZOOOM_X : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setZoomX(val);
                        break;
                    }
                    case SCANINFO_TAG_ZOOOM_Y : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setZoomY(val);
                        break;
                    }
                    case SCANINFO_TAG_ZOOOM_Z : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setZoomZ(val);
                        break;
                    }
                    case SCANINFO_TAG_SAMPLE_0X : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setSample0X(val);
                        break;
                    }
                    case SCANINFO_TAG_SAMPLE_0Y : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setSample0Y(val);
                        break;
                    }
                    case SCANINFO_TAG_SAMPLE_0Z : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setSample0Z(val);
                        break;
                    }
                    case SCANINFO_TAG_SAMPLE_SPACING : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setSampleSpacing(val);
                        break;
                    }
                    case SCANINFO_TAG_LINE_SPACING : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setLineSpacing(val);
                        break;
                    }
                    case SCANINFO_TAG_PLANE_SPACING : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setPlaneSpacing(val);
                        break;
                    }
                    case SCANINFO_TAG_PLANE_WIDTH : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setPlaneWidth(val);
                        break;
                    }
                    case SCANINFO_TAG_PLANE_HEIGHT : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setPlaneHeight(val);
                        break;
                    }
                    case SCANINFO_TAG_VOLUME_DEPTH : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setVolumeDepth(val);
                        break;
                    }
                    case SCANINFO_TAG_ROTATION : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setRotation(val);
                        break;
                    }
                    case SCANINFO_TAG_PRECESSION : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setPrecession(val);
                        break;
                    }
                    case SCANINFO_TAG_SAMPLE_0_TIME : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setSample0Time(val);
                        break;
                    }
                    // Trigger fields of a recording are strings, while the scan events next to
                    // them are ints. Each case must therefore call the helper that matches the
                    // block's type code.
                    case SCANINFO_TAG_START_SCAN_TRIGGER_IN : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        recordingTag.setStartScanTriggerIn(val);
                        break;
                    }
                    case SCANINFO_TAG_START_SCAN_TRIGGER_OUT : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        recordingTag.setStartScanTriggerOut(val);
                        break;
                    }
                    case SCANINFO_TAG_START_SCAN_EVENT : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setStartScanEvent(val);
                        break;
                    }
                    case SCANINFO_TAG_START_SCAN_TIME : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setStartScanTime(val);
                        break;
                    }
                    case SCANINFO_TAG_STOP_SCAN_TRIGGER_IN : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        recordingTag.setStopScanTriggerIn(val);
                        break;
                    }
                    case SCANINFO_TAG_STOP_SCAN_TRIGGER_OUT : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        recordingTag.setStopScanTriggerOut(val);
                        break;
                    }
                    case SCANINFO_TAG_STOP_SCAN_EVENT : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setStopScanEvent(val);
                        break;
                    }
                    case SCANINFO_TAG_START_SCAN_TIME2 : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        recordingTag.setStartScanTime2(val);
                        break;
                    }
                    
                    case SCANINFO_TAG_USE_ROIS : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setUseROIs(val);
                        break;
                    }

                    case SCANINFO_TAG_USE_REDUCED_MEM_ROIS : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        recordingTag.setUseReducedMemoryROIs(val);
                        break;
                    }

                    case SCANINFO_TAG_USER : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        recordingTag.setUser(val);
                        break;
                    }
                    
                    // The plural TIMERS tag creates nothing. It only raises the depth, so that its
                    // matching END_CONTAINER keeps the count balanced.
                    case SCANINFO_TAG_TIMERS : {
                        
                        level++;
                        break;
                    }
                    
                    case SCANINFO_TAG_TIMER : {
                        
                        // Each TIMER block adds a timer to the current recording. That timer is
                        // the target for TIMER_NAME and the other timer leaves until the next
                        // TIMER block.
                        timerTag = recordingTag.addTimer();
                        level++;
                        break;
                    }

                    case SCANINFO_TAG_TIMER_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        timerTag.setName(val);
                        break;
                    }

                    case SCANINFO_TAG_TIMER_TRIGGER_INTERVAL : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        timerTag.setInterval(val);
                        break;
                    }

                    case SCANINFO_TAG_TIMER_TRIGGER_IN : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        timerTag.setTriggerIn(val);
                        break;
                    }

                    case SCANINFO_TAG_TIMER_TRIGGER_OUT : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        timerTag.setTriggerOut(val);
                        break;
                    }
                    
                    case SCANINFO_TAG_MARKERS : {
                        
                        level++;
                        break;
                    }
                    
                    case SCANINFO_TAG_MARKER : {
                        
                        // Markers follow the same pattern as timers: a new marker on the current
                        // recording and one extra depth level, with the following marker leaves
                        // filling it.
                        markerTag = recordingTag.addMarker();
                        level++;
                        break;
                    }

                    case SCANINFO_TAG_MARKER_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        markerTag.setName(val);
                        break;
                    }

                    case SCANINFO_TAG_MARKER_TRIGGER_IN : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        markerTag.setTriggerIn(val);
                        break;
                    }

                    case SCANINFO_TAG_MARKER_TRIGGER_OUT : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        markerTag.setTriggerOut(val);
                        break;
                    }
                    
                    // TRACKS and LASERS are containers only; the elements inside them are attached
                    // to the current recording by their own cases.
                    case SCANINFO_TAG_TRACKS : {

                        level++;
                        break;
                    }

                    case SCANINFO_TAG_LASERS : {

                        level++;
                        break;
                    }
                                
                    case SCANINFO_TAG_TRACK : {

                        // A new track becomes the parent for any detection channel, data channel,
                        // beam splitter or illumination channel that follows, until another TRACK
                        // block replaces it.
                        trackTag = recordingTag.addTrack();
                        level++;
                        break;
                    }
                            
                    case SCANINFO_TAG_TRACK_MULTIPLEX_TYPE : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setMultiplexType(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_MULTIPLEX_ORDER : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setMultiplexOrder(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_SAMPLING_MODE : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setSamplingMode(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_SAMPLING_METHOD : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setSamplingMethod(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_SAMPLING_NUMBER : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setSamplingNumber(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_ENTRY_ACQUIRE : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setEntryAcquire(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_OBSERVATION_TIME : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        trackTag.setObservationTime(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_TIME_BETWEEN_STACKS : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        trackTag.setTimeBetweenStacks(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        trackTag.setName(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_COLLIMATOR1_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        trackTag.setCollimator1Name(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_COLLIMATOR1_POS : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setCollimator1Position(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_COLLIMATOR2_POS : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setCollimator2Position(val);
                        break;
                    }


                    case SCANINFO_TAG_TRACK_BLEACH_TRACK : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setBleachTrack(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_BLEACH_AFTER_SCAN_NUM : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setBleachAfterScanNumber(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_BLEACH_SCAN_NUM : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setBleachScanNumber(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_TRIGGER_IN : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        trackTag.setTriggerIn(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_TRIGGER_OUT : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        trackTag.setTriggerOut(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_IS_RATIO_TRACK : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setIsRatioTrack(val);
                        break;
                    }

                    case SCANINFO_TAG_TRACK_BLEACH_COUNT :{

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        trackTag.setBleachCount(val);
                        break;
                    }
                    
                    // Detection Channels
                    case SCANINFO_TAG_DETECTION_CHANNELS : {

                        level++;
                        break;
                    }
                    
                    case SCANINFO_TAG_DETECTION_CHANNEL : {

                        // Added to the current track; the detection-channel leaves below fill this
                        // newest channel.
                        detectionChannelTag = trackTag.addDetectionChannel();
                        level++;
                        break;
                    }                
                    case SCANINFO_TAG_DETECTION_CHANNEL_DET_GAIN : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        detectionChannelTag.setDetectorGain(val);
                        break;
                    }
                    case SCANINFO_TAG_DETECTION_CHANNEL_AMPLIFIER_GAIN : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        detectionChannelTag.setAmplifierGain(val);
                        break;
                    }                
                    case SCANINFO_TAG_DETECTION_CHANNEL_AMPLIFIER_OFFSET : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        detectionChannelTag.setAmplifierOffset(val);
                        break;
                    }
                    case SCANINFO_TAG_DETECTION_CHANNEL_PIHHOLE_DIAMETER : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        detectionChannelTag.setPinholeDiameter(val);
                        break;
                    }
                    case SCANINFO_TAG_DETECTION_CHANNEL_ENTRY_ACQUIRE : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        detectionChannelTag.setEntryAcquire(val);
                        break;
                    }                
                    case SCANINFO_TAG_DETECTION_CHANNEL_DET_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        detectionChannelTag.setDetectorName(val);
                        break;
                    }
                    case SCANINFO_TAG_DETECTION_CHANNEL_AMPLIFIER_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        detectionChannelTag.setAmplifierName(val);
                        break;
                    }
                    case SCANINFO_TAG_DETECTION_CHANNEL_PINHOLE_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        detectionChannelTag.setPinholeName(val);
                        break;
                    }
                    case SCANINFO_TAG_DETECTION_CHANNEL_FILTER_SET_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        detectionChannelTag.setFilterSetName(val);
                        break;
                    }
                    case SCANINFO_TAG_DETECTION_CHANNEL_FILTER_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        detectionChannelTag.setFilterName(val);
                        break;
                    }
                    case SCANINFO_TAG_DETECTION_CHANNEL_INTEGRATOR_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        detectionChannelTag.setIntegratorName(val);
                        break;
                    }
                    case SCANINFO_TAG_DETECTION_CHANNEL_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        detectionChannelTag.setName(val);
                        break;
                    }
                                
                    case SCANINFO_TAG_LASER : {

                        // Lasers are attached to the recording, unlike the channel and splitter
                        // elements, which go on the track.
                        laserTag = recordingTag.addLaser();
                        level++;
                        break;
                    }
                
                    case SCANINFO_TAG_LASER_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        laserTag.setName(val);
                        break;
                    }
                    
                    case SCANINFO_TAG_LASER_ACQUIRE : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        laserTag.setLaserAcquire(val);
                        break;
                    }
                    
                    case SCANINFO_TAG_LASER_POWER : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        laserTag.setLaserPower(val);
                        break;
                    }
                    
                    
                    // Data Channels
                    case SCANINFO_TAG_DATA_CHANNELS : {

                        level++;
                        break;
                    }
                    
                    case SCANINFO_TAG_DATA_CHANNEL : {

                        // Data channels belong to the current track and receive the DATA_CHANNEL
                        // leaves that follow.
                        dataChannelTag = trackTag.addDataChannel();
                        level++;
                        break;
                    }                
                    case SCANINFO_TAG_DATA_CHANNEL_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        dataChannelTag.setName(val);
                        break;
                    }
                    case SCANINFO_TAG_DATA_CHANNEL_COLOR : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        dataChannelTag.setColor(val);
                        break;
                    }                
                    case SCANINFO_TAG_DATA_CHANNEL_SAMPLE_TYPE : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        dataChannelTag.setSampleType(val);
                        break;
                    }
                    case SCANINFO_TAG_DATA_CHANNEL_BITS_PER_SAMPLE : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        dataChannelTag.setBitsPerSample(val);
                        break;
                    }
                    case SCANINFO_TAG_DATA_CHANNEL_RATIO_TYPE : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        dataChannelTag.setRatioType(val);
                        break;
                    }                
                    case SCANINFO_TAG_DATA_CHANNEL_RATIO_TRACK1 : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        dataChannelTag.setRatioTrack1(val);
                        break;
                    }
                    case SCANINFO_TAG_DATA_CHANNEL_RATIO_TRACK2 : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        dataChannelTag.setRatioTrack2(val);
                        break;
                    }
                    case SCANINFO_TAG_DATA_CHANNEL_RATIO_CONST1 : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        dataChannelTag.setRatioConstant1(val);
                        break;
                    }                
                    case SCANINFO_TAG_DATA_CHANNEL_RATIO_CONST2 : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        dataChannelTag.setRatioConstant2(val);
                        break;
                    }
                    case SCANINFO_TAG_DATA_CHANNEL_RATIO_CONST3 : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        dataChannelTag.setRatioConstant3(val);
                        break;
                    }
                    case SCANINFO_TAG_DATA_CHANNEL_RATIO_CONST4 : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        dataChannelTag.setRatioConstant4(val);
                        break;
                    }
                    
                    // Beam Splitters
                    case SCANINFO_TAG_BEAM_SPLITTERS : {

                        level++;
                        break;
                    }
                    
                    case SCANINFO_TAG_BEAM_SPLITTER : {

                        beamSplitterTag = trackTag.addBeamSplitter();
                        level++;
                        break;
                    }                
                    case SCANINFO_TAG_BEAM_SPLITTER_FILTER_SET_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        beamSplitterTag.setFilterSetName(val);
                        break;
                    }
                    case SCANINFO_TAG_BEAM_SPLITTER_FILTER_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        beamSplitterTag.setFilterName(val);
                        break;
                    }             
                    case SCANINFO_TAG_BEAM_SPLITTER_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        beamSplitterTag.setName(val);
                        break;
                    }
                    
                    // Illumination Channels
                    case SCANINFO_TAG_ILLUMINATION_CHANNELS : {

                        level++;
                        break;
                    }                
                    
                    case SCANINFO_TAG_ILLUMINATION_CHANNEL : {

                        illuminationChannelTag = trackTag.addIlluminationChannel();
                        level++;
                        break;
                    }                
                    
                    case SCANINFO_TAG_ILLUMINATION_CHANNEL_NAME : {

                        String val = _getScanInfoString(io, currOffset, scanInfoSize, scanInfoType);
                        illuminationChannelTag.setName(val);
                        break;
                    }
                    case SCANINFO_TAG_ILLUMINATION_POWER : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        illuminationChannelTag.setPower(val);
                        break;
                    }                
                    case SCANINFO_TAG_ILLUMINATION_WAVELENGTH : {

                        double val = _getScanInfoDouble(io, currOffset, scanInfoType);
                        illuminationChannelTag.setWavelength(val);
                        break;
                    }
                    case SCANINFO_TAG_ILLUMINATION_ACCEPT : {

                        int val = _getScanInfoInt(io, currOffset, scanInfoType);
                        illuminationChannelTag.setAccept(val);
                        break;
                    }
                    
                    // End of Block
                    case SCANINFO_TAG_END_CONTAINER : {
                        
                        // END_CONTAINER closes one level, whether it ends a plural container or an
                        // element. It does not clear the current target objects, so a leaf
                        // appearing after it still writes to the last ones.
                        level--;
                        break;
                    }
                }
                
                // Advances past the header and the value length for every block, known or not,
                // which is how unknown tags are skipped. Example: a header at 1000 with size 10
                // puts its value at 1012-1021 and the next header at 1022.
                currOffset += SCANINFO_BLOCK_SIZE + scanInfoSize;
            } while(level > 0);
            
        } catch(Exception e) {
            
            // Any exception ends the walk at the failing block. Recordings and children added
            // before it remain in m_Recordings.
            Debug.warn(this, "_parseChannelInfo() - Exception in reading/parsing Scan Info", e);
        }
    }
    
    /**
     * Reads a string value of length bytes that starts right after the block header at baseOffset.
     * A wrong type code throws out of this method before the try, while read failures inside the
     * try are swallowed and return null.
     */
    private String _getScanInfoString(InterfaceByteArrayIO io, long baseOffset, int length, int type) throws Exception
    {
        String val = null;
        if(type != SCANINFO_TYPE_ASCII) {
            
            throw new Exception("_getScanInfoInt() - Exception because integer tag is of wrong type");
        }
        
        try {
            
            // The buffer is sized by the block's size field. A negative length fails here and,
            // being inside the try, yields null instead of aborting the walk.
            byte[] buffer = new byte[length];
            switch(m_ImageDecoder.getDecoderType()) {
                
                case URI_DECODER : {
                    
                    // Value bytes start SCANINFO_BLOCK_SIZE past the header offset; for example, a
                    // header at 500 means the string starts at 512.
                    m_ImageDecoder.seekCurrLocation(baseOffset + SCANINFO_BLOCK_SIZE);
                    m_ImageDecoder.readFileBytes(length, buffer);
                    break;
                }
                case MEMORY_DECODER : {
                    
                    m_ImageDecoder.readMemoryBytes((int)(baseOffset + SCANINFO_BLOCK_SIZE), length, buffer);
                    break;
                }
                case STREAM_DECODER :
                // Stream decoders throw here, inside the try, so the exception is swallowed and
                // the field receives null.
                case SEGMENTED_STREAM_DECODER : throw new UnsupportedDecoderTypeException("_getScanInfoString() - This method does not support reading via streams");
            }
            baseOffset += length;
            
            // Read String
            val = InterfaceByteArrayIO.readString(0, buffer, length);
        } catch(Exception e) {
            
            // Eat exception
        }
        
        // Returns null when the read failed or the decoder type is a stream, and callers pass it
        // straight to a setter.
        return val;
    }
    
    /**
     * Reads the 4-byte int that follows the header at baseOffset. A type other than INT throws to
     * the caller, while read errors return 0, which cannot be told apart from a stored zero.
     */
    private int _getScanInfoInt(InterfaceByteArrayIO io, long baseOffset, int type) throws Exception
    {
    	int val = 0;
        if(type != SCANINFO_TYPE_INT) {
            
            throw new Exception("_getScanInfoInt() - Exception because integer tag is of wrong type");
        }
        
        try {
            
            byte[] buffer = new byte[4];
            switch(m_ImageDecoder.getDecoderType()) {
                
                case URI_DECODER : {
                    
                    m_ImageDecoder.seekCurrLocation(baseOffset + SCANINFO_BLOCK_SIZE);
                    m_ImageDecoder.readFileBytes(4, buffer);
                    break;
                }
                case MEMORY_DECODER : {
                    
                    m_ImageDecoder.readMemoryBytes((int)(baseOffset + SCANINFO_BLOCK_SIZE), 4, buffer);
                    break;
                }
                case STREAM_DECODER :
                case SEGMENTED_STREAM_DECODER : throw new UnsupportedDecoderTypeException("_getScanInfoInt() - This method does not support reading via streams");
            }
            baseOffset += 4;

            // Decoded with the same InterfaceByteArrayIO as the header fields, so the same byte
            // order applies to scan-info values.
            val = io.readInt(0, buffer);
        } catch(Exception e) {
            
            // Eat Exception
        }
        
        return val;
    }
    
    /**
     * Reads the 8-byte double after the header, with the same split as the int reader: a wrong
     * type throws, and a read failure returns 0.0.
     */
    private double _getScanInfoDouble(InterfaceByteArrayIO io, long baseOffset, int type) throws Exception
    {
    	double val = 0;
        if(type != SCANINFO_TYPE_DOUBLE) {
            
            throw new Exception("_getScanInfoInt() - Exception because integer tag is of wrong type");
        }
        
        try {
            
            byte[] buffer = new byte[8];
            switch(m_ImageDecoder.getDecoderType()) {
                
                case URI_DECODER : {
                    
                    m_ImageDecoder.seekCurrLocation(baseOffset + SCANINFO_BLOCK_SIZE);
                    m_ImageDecoder.readFileBytes(8, buffer);
                    break;
                }
                case MEMORY_DECODER : {
                    
                    m_ImageDecoder.readMemoryBytes((int)(baseOffset + SCANINFO_BLOCK_SIZE), 8, buffer);
                    break;
                }
                case STREAM_DECODER :
                case SEGMENTED_STREAM_DECODER : throw new UnsupportedDecoderTypeException("_getScanInfoInt() - This method does not support reading via streams");
            }
            baseOffset += 8;

            val = io.readDouble(0, buffer);
        } catch(Exception e) {
            
            // Eat exception
        }
        
        return val;
    }
        
    /**
     * Returns the live list, not a copy. Changes made by a caller are seen here, and later
     * parseHeader calls keep appending to it.
     */
    public Vector<ZeissScanInfoRecording> getScanInfoRecordings()
    {
    	return m_Recordings;
    }
    
    public int getMagic() {
        
        return m_Magic;
    }
    
    /**
     * Upper-case hex of the stored int. 0x494C gives "0x494C", while a short with its top bit set
     * was sign-extended and prints as eight digits; for example, -32768 gives "0xFFFF8000".
     */
    public String getHexMagic() {
        
        return "0x" + Integer.toHexString(m_Magic).toUpperCase();
    }
    
    /**
     * Version taken from the high byte of the short at offset 2. It is 0 when the magic did not
     * match or parseHeader was never called.
     */
    public int getVersion() {
        
        return m_Version;
    }

    public int getNumberPlanes() {
        
        return m_NumPlanes;
    }

    public int getNumberChannelsPerPixel() {
        
        return m_NumChannelsPerPixel;
    }

    public boolean isCalculatedData() {
        
        return m_IsCalculatedData;
    }

    public boolean isTimeSeries() {
        
        return m_IsTimeSeries;
    }

    public boolean isSequence() {
        
        return m_IsSequence;
    }

    public boolean isXDirectionTime() {
        
        return m_IsXDirectionTime;
    }

    public boolean isYDirectionTime() {
        
        return m_IsYDirectionTime;
    }

    public int getXSize() {
        
        return m_SizeX;
    }

    public int getYSize() {
        
        return m_SizeY;
    }

    public int getXDimension() {
        
        return m_DimensionX;
    }

    public int getYDimension() {
        
        return m_DimensionY;
    }

    public int getZDimension() {
        
        return m_DimensionZ;
    }

    public int getNumberChannels() {
        
        return m_NumChannels;
    }

    public int getTimeStackSize() {
        
        return m_TimeStackSize;
    }

    /**
     * Raw data-type code; getDataTypeString gives its label.
     */
    public int getDataType() {
        
        return m_DataType;
    }
    
    /**
     * Maps the raw code to a label. Unrecognised codes, including 0 when version 4 was not parsed,
     * give "Unknown".
     */
    public String getDataTypeString()
    {
    	String val = null;
    	
    	switch(m_DataType)
    	{
    		case DATA_TYPE_GREY8 : val = "8-Bit Gray"; break;
    		case DATA_TYPE_GREY16_UNSIGNED : val = "16-Bit Unsigned Gray"; break;
    		case DATA_TYPE_GREY32_FLOAT : val = "32-Bit Float Gray"; break;
    		default : val = "Unknown"; break;
    	}
    	
    	return val;
    }

    public int getScanType() {
        
        return m_ScanType;
    }
    
    /**
     * Label for the raw scan type. Since m_ScanType defaults to 0, an unparsed header reports
     * "Normal X-Y-Z Scan" rather than "Unknown".
     */
    public String getScanTypeString()
    {
    	String val = null;
    	switch(m_ScanType)
    	{
    		case SCAN_TYPE_NORMAL_X_Y_Z : val = "Normal X-Y-Z Scan"; break;
    		case SCAN_TYPE_Z_SCAN : val = "Z Scan"; break;
    		case SCAN_TYPE_LINE_SCAN : val = "Line Scan"; break;   
    		case SCAN_TYPE_TIME_SERIES_X_Y : val = "Time Series X-Y"; break;
    		case SCAN_TYPE_TIME_SERIES_X_Z : val = "Time Series X-Z"; break;
    		case SCAN_TYPE_TIME_SERIES_ROI_MEANS : val = "Time Series - Means of ROIs"; break;
    		case SCAN_TYPE_TIME_SERIES_X_Y_Z : val = "Time Series X-Y-Z"; break;
    		default : val = "Unknown"; break;
    	}
    	
    	return val;
    }
    
    public boolean isSpectralScan() {
        
        return m_IsSpectralScan;
    }

    public int getSubDataType() {
        
        return m_SubDataType;
    }
    
    public String getSubDataTypeString()
    {
    	String val = null;
    	
    	switch(m_SubDataType)
    	{
    		default : val = "Unknown"; break;
    	}
    	
    	return val;
    }
    
    /**
     * Already converted to microns at parse time.
     */
    public float getVoxelSizeX() {
        
        return m_VoxelSizeX;
    }
    
    public float getVoxelSizeY() {
        
        return m_VoxelSizeY;
    }
    
    public float getVoxelSizeZ() {
        
        return m_VoxelSizeZ;
    }
    
    /**
     * Zero until _parseChannelInfo reads the count; it is the bound for getChannelColor indexes.
     */
    public int getNumberColors() {
        
        return m_NumColors;
    }
    
    /**
     * The whole name region as one string. It is null if channel parsing failed before reaching
     * the names or version 4 was not parsed.
     */
    public String getChannelNames() {
        
        return m_ChannelNames;
    }

    /**
     * No bounds check is made. An index outside 0 to getNumberColors()-1 throws
     * ArrayIndexOutOfBoundsException, and calling this when m_Colors was never allocated throws
     * NullPointerException. The int packs red, green and blue in its low three bytes, as unpacked
     * in retrieveCustomTiffImageInfo.
     */
    public int getChannelColor(int index) {
        
        return m_Colors[index];
    }
}
