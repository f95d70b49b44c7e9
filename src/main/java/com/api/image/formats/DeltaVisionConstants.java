/*
 * Holds the byte layout of a 1024-byte image file header and the codes its fields hold, as
 * constants that implementing classes can use unqualified. The byte offsets locate each header
 * field. The type, sequence and pixel codes give the values those fields may take. The
 * extended-header counts and attribute indexes describe the optional per-record attributes. The
 * two nested enums name the same image type and extended header kinds. Nothing here runs or keeps
 * state.
 */
package com.api.image.formats;

/**
 * Fields of an interface are implicitly public, static and final, and nested enums are implicitly
 * static, so every value here is shared by all users and cannot be reassigned.
 */
public interface DeltaVisionConstants {
    String    FILE_FORMAT_NAME                            = "DeltaVision Image File";
    // General Constants
    int       DVI_MAX_WAVES                               = 5;
    /**
     * Zero-based wave indexes: the values 0 through 4 cover exactly the DVI_MAX_WAVES slots, so an
     * index w is valid when 0 <= w < 5.
     */
    int       DVI_WAVE_1                                  = 0;
    int       DVI_WAVE_2                                  = 1;
    int       DVI_WAVE_3                                  = 2;
    int       DVI_WAVE_4                                  = 3;
    int       DVI_WAVE_5                                  = 4;
    /**
     * Ten titles of 80 bytes fill 800 bytes, which is exactly the span from TITLE_1 at 224 to the
     * end of the 1024-byte header (224 + 800 = 1024).
     */
    int       DVI_MAX_TITLES                              = 10;
    int       DVI_MAX_TITLE_LEN                           = 80;
    /**
     * Matches the gap after the ID field: DVI_FILE_ID is a short and takes bytes 96 and 97, and
     * the next field starts at 128, which leaves 128 - 98 = 30 bytes.
     */
    int       DVI_BLANK_LEN                               = 30;
    int       DVI_HEADER_SIZE                             = 1024;
    /**
     * Sized as a short to fit the two-byte slot at DVI_HDROFFSET_ID; the literal has its top bit
     * set, so the cast gives a negative short, and comparing it with the int literal 0xC0A0 is
     * false unless the value is masked with 0xFFFF or both sides are shorts.
     */
    short     DVI_FILE_ID                                 = (short) 0xC0A0;
    /**
     * Three sequence codes, 0 to 2, small enough for the two-byte slot at
     * DVI_HDROFFSET_IMG_SEQUENCE (182, with the next field at 184).
     */
    int       DVI_IMGSEQ_ZTW                              = 0;
    int       DVI_IMGSEQ_WZT                              = 1;
    int       DVI_IMGSEQ_ZWT                              = 2;
    /**
     * Image type IDs run 0 to 4 and then jump to 100; DVImageType lists the same six kinds in this
     * order, so its ordinal equals the ID for the first five but is 5, not 100, for extended
     * channel support, and any conversion needs an explicit case there.
     */
    int       DVI_IMAGETYPE_NORMAL_ID                     = 0;
    int       DVI_IMAGETYPE_TILT_SERIES_ID                = 1;
    int       DVI_IMAGETYPE_STEREO_TILT_SERIES_ID         = 2;
    int       DVI_IMAGETYPE_AVERAGED_IMAGES_ID            = 3;
    int       DVI_IMAGETYPE_AVERAGED_STEREO_PAIRS_ID      = 4;
    int       DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT_ID   = 100;
    /**
     * Defaults for the four two-byte fields at offsets 164 to 170 (IMAGE_TYPE_N1, N2, V1 and V2).
     */
    short     DVI_IMAGETYPE_N1_DEFAULT                    = 0;
    short     DVI_IMAGETYPE_N2_DEFAULT                    = 0;
    short     DVI_IMAGETYPE_V1_DEFAULT                    = 0;
    short     DVI_IMAGETYPE_V2_DEFAULT                    = 0;
    /**
     * Axis codes start at 1, so a zero value matches none of them.
     */
    short     DVI_IMAGETYPE_TILT_ANGLE_X                  = 1;
    short     DVI_IMAGETYPE_TILT_ANGLE_Y                  = 2;
    short     DVI_IMAGETYPE_TILT_ANGLE_Z                  = 3;
    /**
     * -1 lies outside the 0 to 8 range of the other pixel codes, so it can never be mistaken for
     * one of them.
     */
    int       DVI_PIXELTYPE_UNKNOWN                       = -1;
    int       DVI_PIXELTYPE_BYTE                          = 0;
    int       DVI_PIXELTYPE_SHORT                         = 1;
    int       DVI_PIXELTYPE_FLOAT                         = 2;
    int       DVI_PIXELTYPE_FCOMPLEX                      = 3;
    int       DVI_PIXELTYPE_DCOMPLEX                      = 4;
    int       DVI_PIXELTYPE_UNUSED                        = 5;
    int       DVI_PIXELTYPE_USHORT                        = 6;
    int       DVI_PIXELTYPE_LONG                          = 7;
    int       DVI_PIXELTYPE_DFLOAT                        = 8;
    // Extended image text headers
    int       DVI_EXTENDED_HEADER_UNKNOWN_ID              = 0;
    int       DVI_EXTENDED_HEADER_UCSF_TYPE_1_ID          = 1;
    int       DVI_EXTENDED_HEADER_API_TYPE_1_ID           = 2;
    int       DVI_EXTENDED_HEADER_API_TYPE_2_ID           = 3;
    // Extension Attribute Type Attributes
    int       DVI_UCSF_TYPE_1_NUM_INTS                    = 1;
    int       DVI_UCSF_TYPE_1_NUM_FLOATS                  = 1;
    int       DVI_API_TYPE_1_NUM_INTS                     = 0;
    int       DVI_API_TYPE_1_NUM_FLOATS                   = 2;
    int       DVI_API_TYPE_2_NUM_INTS                     = 8;            //maximum integer attributes
    int       DVI_API_TYPE_2_NUM_FLOATS                   = 32;           //maximum float attributes
    // Floating-point attribute indexes
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_PHOTOSENSOR_READING           = 0;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_TIME_STAMP_SECS               = 1;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_STAGE_X_COORD                 = 2;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_STAGE_Y_COORD                 = 3;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_STAGE_Z_COORD                 = 4;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_MIN_INTEN                     = 5;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_MAX_INTEN                     = 6;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_MEAN_INTEN                    = 7;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_EXP_TIME                      = 8;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_ND_FILTER                     = 9;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_EX_WAVELEN                    = 10;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_EM_WAVELEN                    = 11;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_INTEN_SCALING                 = 12;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_ENERGY_CONV_FACTOR            = 13;
    int       DVI_EXTHDR_FLOAT_ATTRIBUTE_INTEN_OFFSET                  = 14;
    // Extended channel-wavelength (channel-specific) support
    int       CHANNEL_WAVELENGTH_RATIO_IMAGE_WAVELENGTH                = -10;
    int       CHANNEL_WAVELENGTH_PRODUCT_IMAGE_WAVELENGTH              = -11;
    int       CHANNEL_WAVELENGTH_ADDITION_IMAGE_WAVELENGTH             = -12;
    int       CHANNEL_WAVELENGTH_SUBTRACTION_IMAGE_WAVELENGTH          = -13;
    int       CHANNEL_WAVELENGTH_MASK_IMAGE_WAVELENGTH                 = -20;
    int       CHANNEL_WAVELENGTH_BINARY_IMAGE_WAVELENGTH               = -21;
    int       CHANNEL_WAVELENGTH_DIC_IMAGE_WAVELENGTH                  = -50;
    int       CHANNEL_WAVELENGTH_PHASE_IMAGE_WAVELENGTH                = -60;
    int       CHANNEL_WAVELENGTH_BLEND_IMAGE_WAVELENGTH                = -70;
    int       CHANNEL_WAVELENGTH_BLEND_IMAGE_RED_WAVELENGTH            = -71;
    int       CHANNEL_WAVELENGTH_BLEND_IMAGE_GREEN_WAVELENGTH          = -72;
    int       CHANNEL_WAVELENGTH_BLEND_IMAGE_BLUE_WAVELENGTH           = -73;
    int       CHANNEL_WAVELENGTH_FRET_IMAGE_WAVELENGTH                 = -80;
    int       CHANNEL_WAVELENGTH_NET_FRET_IMAGE_WAVELENGTH             = -81;
    int       CHANNEL_WAVELENGTH_FRET_EFFICIENCY_IMAGE_WAVELENGTH      = -82;
    int       CHANNEL_WAVELENGTH_VELOCITY_IMAGE_WAVELENGTH             = -90;
    int       CHANNEL_WAVELENGTH_ACCELERATION_IMAGE_WAVELENGTH         = -91;
    int       CHANNEL_WAVELENGTH_ROI_IMAGE_WAVELENGTH                  = -92;
    // Extended extension header int attributes
    int       DVI_EXTHDR_INT_ATTRIBUTE_PHOTOMETRIC_INTERP              = 0;
    /**
     * The one int attribute has ID 100, and each float attribute's ID is its float index plus 101,
     * e.g. PHOTOSENSOR_READING 0 -> 101, EXP_TIME 8 -> 109, INTEN_OFFSET 14 -> 115.
     */
    int       DVI_EXTHDR_ATTRIBUTE_PHOTOMETRIC_INTERP_ID               = 100;
    int       DVI_EXTHDR_ATTRIBUTE_PHOTOSENSOR_READING_ID              = 101;
    int       DVI_EXTHDR_ATTRIBUTE_TIME_STAMP_SECS_ID                  = 102;
    int       DVI_EXTHDR_ATTRIBUTE_STAGE_X_COORD_ID                    = 103;
    int       DVI_EXTHDR_ATTRIBUTE_STAGE_Y_COORD_ID                    = 104;
    int       DVI_EXTHDR_ATTRIBUTE_STAGE_Z_COORD_ID                    = 105;
    int       DVI_EXTHDR_ATTRIBUTE_MIN_INTEN_ID                        = 106;
    int       DVI_EXTHDR_ATTRIBUTE_MAX_INTEN_ID                        = 107;
    int       DVI_EXTHDR_ATTRIBUTE_MEAN_INTEN_ID                       = 108;
    int       DVI_EXTHDR_ATTRIBUTE_EXP_TIME_ID                         = 109;
    int       DVI_EXTHDR_ATTRIBUTE_ND_FILTER_ID                        = 110;
    int       DVI_EXTHDR_ATTRIBUTE_EX_WAVELEN_ID                       = 111;
    int       DVI_EXTHDR_ATTRIBUTE_EM_WAVELEN_ID                       = 112;
    int       DVI_EXTHDR_ATTRIBUTE_INTEN_SCALING_ID                    = 113;
    int       DVI_EXTHDR_ATTRIBUTE_ENERGY_CONV_FACTOR_ID               = 114;
    int       DVI_EXTHDR_ATTRIBUTE_INTEN_OFFSET_ID                     = 115;
    // Header Offset Values
    int       DVI_HDROFFSET_NUM_COLUMNS                   = 0;
    int       DVI_HDROFFSET_NUM_ROWS                      = 4;
    int       DVI_HDROFFSET_NUM_SECTIONS                  = 8;
    int       DVI_HDROFFSET_PIXEL_TYPE                    = 12;
    int       DVI_HDROFFSET_START_X                       = 16;
    int       DVI_HDROFFSET_START_Y                       = 20;
    int       DVI_HDROFFSET_START_Z                       = 24;
    int       DVI_HDROFFSET_SAMPLESIZE_X                  = 28;
    int       DVI_HDROFFSET_SAMPLESIZE_Y                  = 32;
    int       DVI_HDROFFSET_SAMPLESIZE_Z                  = 36;
    int       DVI_HDROFFSET_ELEMENTLEN_X                  = 40;
    int       DVI_HDROFFSET_ELEMENTLEN_Y                  = 44;
    int       DVI_HDROFFSET_ELEMENTLEN_Z                  = 48;
    int       DVI_HDROFFSET_AXIS_X                        = 52;
    int       DVI_HDROFFSET_AXIS_Y                        = 56;
    int       DVI_HDROFFSET_AXIS_Z                        = 60;
    int       DVI_HDROFFSET_COLUMN_SEQ                    = 64;
    int       DVI_HDROFFSET_ROW_SEQ                       = 68;
    int       DVI_HDROFFSET_SECTION_SEQ                   = 72;
    /**
     * Only wave 1 has min, max and mean side by side; waves 2 to 4 keep only min and max at 136 to
     * 156, wave 5's pair is at 172 and 176, and the means for channels 2 to 5 are at 864 to 876.
     */
    int       DVI_HDROFFSET_WAVE1_MIN                     = 76;
    int       DVI_HDROFFSET_WAVE1_MAX                     = 80;
    int       DVI_HDROFFSET_WAVE1_MEAN                    = 84;
    int       DVI_HDROFFSET_SPACE_GROUP                   = 88;
    int       DVI_HDROFFSET_HEADER_SIZE                   = 92;
    int       DVI_HDROFFSET_ID                            = 96;
    /**
     * From 128 the step drops to 2, so these counts and codes are two-byte values, while the wave
     * 2 to 4 limits from 136 go back to four bytes.
     */
    int       DVI_HDROFFSET_NUM_INTEGERS                  = 128;
    int       DVI_HDROFFSET_NUM_FLOATS                    = 130;
    int       DVI_HDROFFSET_SUB_DATASETS                  = 132;
    int       DVI_HDROFFSET_RED_QUOTIENT                  = 134;
    int       DVI_HDROFFSET_WAVE2_MIN                     = 136;
    int       DVI_HDROFFSET_WAVE2_MAX                     = 140;
    int       DVI_HDROFFSET_WAVE3_MIN                     = 144;
    int       DVI_HDROFFSET_WAVE3_MAX                     = 148;
    int       DVI_HDROFFSET_WAVE4_MIN                     = 152;
    int       DVI_HDROFFSET_WAVE4_MAX                     = 156;
    /**
     * Two-byte fields from 160 to 170; at 172 the layout returns to four-byte wave 5 limits.
     */
    int       DVI_HDROFFSET_IMAGE_TYPE                    = 160;
    int       DVI_HDROFFSET_LENS_NUM                      = 162;
    int       DVI_HDROFFSET_IMAGE_TYPE_N1                 = 164;
    int       DVI_HDROFFSET_IMAGE_TYPE_N2                 = 166;
    int       DVI_HDROFFSET_IMAGE_TYPE_V1                 = 168;
    int       DVI_HDROFFSET_IMAGE_TYPE_V2                 = 170;
    int       DVI_HDROFFSET_WAVE5_MIN                     = 172;
    int       DVI_HDROFFSET_WAVE5_MAX                     = 176;
    int       DVI_HDROFFSET_TIME_POINTS                   = 180;
    int       DVI_HDROFFSET_IMG_SEQUENCE                  = 182;
    int       DVI_HDROFFSET_TILT_X                        = 184;
    int       DVI_HDROFFSET_TILT_Y                        = 188;
    int       DVI_HDROFFSET_TILT_Z                        = 192;
    /**
     * NUM_WAVES and the five wave slots step by 2, one slot per DVI_WAVE_n index, so index n sits
     * at 198 + 2 * n for n from 0 to 4 (index 4 -> 206).
     */
    int       DVI_HDROFFSET_NUM_WAVES                     = 196;
    int       DVI_HDROFFSET_WAVE_1                        = 198;
    int       DVI_HDROFFSET_WAVE_2                        = 200;
    int       DVI_HDROFFSET_WAVE_3                        = 202;
    int       DVI_HDROFFSET_WAVE_4                        = 204;
    int       DVI_HDROFFSET_WAVE_5                        = 206;
    int       DVI_HDROFFSET_ORIGIN_X                      = 208;
    int       DVI_HDROFFSET_ORIGIN_Y                      = 212;
    int       DVI_HDROFFSET_ORIGIN_Z                      = 216;
    int       DVI_HDROFFSET_CODE                          = 220;
    int       DVI_HDROFFSET_NUM_TITLES                    = 222;
    /**
     * Title n (1 to 10) starts at 224 + 80 * (n - 1), e.g. title 6 at 624; title 10 at 944 ends at
     * byte 1023, the last header byte.
     */
    int       DVI_HDROFFSET_TITLE_1                       = 224;
    int       DVI_HDROFFSET_TITLE_2                       = 304;
    int       DVI_HDROFFSET_TITLE_3                       = 384;
    int       DVI_HDROFFSET_TITLE_4                       = 464;
    int       DVI_HDROFFSET_TITLE_5                       = 544;
    int       DVI_HDROFFSET_TITLE_6                       = 624;
    int       DVI_HDROFFSET_TITLE_7                       = 704;
    int       DVI_HDROFFSET_TITLE_8                       = 784;
    int       DVI_HDROFFSET_TITLE_9                       = 864;
    int       DVI_HDROFFSET_TITLE_10                      = 944;
    /**
     * Holds the same ten values as TITLE_1 to TITLE_10 in order, so title n is TITLE_OFFSETS[n -
     * 1]; changing one offset means changing both the named constant and this entry.
     */
    int       TITLE_OFFSETS[]                             = { 224, 304, 384, 464, 544, 624, 704, 784, 864, 944 };
    /**
     * These offsets lie inside the title area: 544 is the start of title 5, 700 falls in title 6
     * (624 to 703), and 864 to 879 are in title 9, so bytes written through one set change what
     * the other reads.
     */
    int       DVI_HDROFFSET_MIN_06                        = 544;
    int       DVI_HDROFFSET_DISPLAY_SCALE                 = 700;
    int       DVI_HDROFFSET_CHANNEL_02_MEAN               = 864;
    int       DVI_HDROFFSET_CHANNEL_03_MEAN               = 868;
    int       DVI_HDROFFSET_CHANNEL_04_MEAN               = 872;
    int       DVI_HDROFFSET_CHANNEL_05_MEAN               = 876;

    enum DVImageType {
        DVI_IMAGETYPE_NORMAL,
        DVI_IMAGETYPE_TILT_SERIES,
        DVI_IMAGETYPE_STEREO_TILT_SERIES,
        DVI_IMAGETYPE_AVERAGED_IMAGES,
        DVI_IMAGETYPE_AVERAGED_STEREO_PAIRS,
        DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT
    }

    enum DVExtendedHeaderType {
        DVI_EXTENDED_HEADER_UNKNOWN,
        DVI_EXTENDED_HEADER_UCSF_TYPE_1,
        DVI_EXTENDED_HEADER_API_TYPE_1,
        DVI_EXTENDED_HEADER_API_TYPE_2
    }
}
