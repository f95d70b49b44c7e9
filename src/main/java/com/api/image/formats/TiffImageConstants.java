/*
 * Collects the numeric layout of the TIFF format as constants: byte offsets within the 8-byte
 * header and within each 12-byte directory entry, field type codes, tag numbers (baseline, JPEG
 * and several private ones), and the defined values of a number of tags, plus a few library
 * settings. The interface holds no state and no methods; classes that implement it, or callers
 * that name it, read the fields directly. Every int field is a compile-time constant, so Java
 * copies its value into each class that uses it, and a change here reaches those classes only when
 * they are recompiled.
 */
package com.api.image.formats;

public interface TiffImageConstants
{
	public final static String FILE_FORMAT_NAME = "TIFF Image File";
	
	/**
	 * Each byte-order mark repeats one byte, so the first two bytes of a file give the same int in
	 * either byte order; a reader can therefore test for big-endian or little-endian before it
	 * knows the order.
	 */
	public final static int TIFF_MOTOROLA_BYTE_ORDER = 0x4d4d; //"MM"
	public final static int TIFF_INTEL_BYTE_ORDER = 0x4949; //"II"
	/**
	 * Read at TIFF_HDR_MAGIC once the byte order is chosen; any value other than 42 means the
	 * order was chosen wrongly or the data is not TIFF.
	 */
	public final static int TIFF_MAGIC_VALUE = 42;
	public final static int DEFAULT_WRITE_STRIP_HEIGHT = 256;

	/**
	 * Equals 2 bytes of byte order, plus 2 of magic number, plus 4 of first directory offset,
	 * which matches the TIFF_HDR_ offsets 0, 2 and 4 below.
	 */
	public final static int TIFF_HEADER_SIZE = 8;
	/**
	 * Equals 2 bytes of tag, 2 of type, 4 of value count and 4 of value or offset; with its 2-byte
	 * entry count and 4-byte next-directory link, a directory of 10 entries spans 2 + 120 + 4 =
	 * 126 bytes.
	 */
	public final static int TIFF_IFD_ENTRY_SIZE = 12;
	
	//TIFF Header Info
	public final static int TIFF_HDR_BYTE_ORDER = 0;
	/**
	 * Offsets count from the start of the header, which is the start of the file; the value at
	 * offset 4 is the absolute position of the first directory.
	 */
	public final static int TIFF_HDR_MAGIC = 2;
	public final static int TIFF_HDR_OFFSET = 4;

	// TIFF IFD Entry Info
	public final static int TIFF_IFD_TAG_OFFSET = 0;
	/**
	 * Offsets count from the start of one 12-byte entry. Under TIFF, the value field holds the
	 * data itself when count times type size fits in 4 bytes, and otherwise holds a file offset to
	 * the data: 2 SHORTs take 4 bytes and sit inline, while 3 SHORTs take 6 and are stored
	 * elsewhere.
	 */
	public final static int TIFF_IFD_TYPE_OFFSET = 2;
	public final static int TIFF_IFD_NUM_VALUES_OFFSET = 4;
	public final static int TIFF_IFD_VALUE_OFFSET = 8;
	public final static int TIFF_IFD_NEXT_IFD_OFFSET = 0;

	// TIFF IFD Types
	public final static int TIFF_TYPE_BYTE = 1;
	/**
	 * Sizes in bytes are 1 for BYTE, ASCII, SBYTE and UNDEFINED; 2 for SHORT and SSHORT; 4 for
	 * LONG, SLONG and FLOAT; and 8 for RATIONAL, SRATIONAL and DOUBLE.
	 */
	public final static int TIFF_TYPE_ASCII = 2;
	public final static int TIFF_TYPE_SHORT = 3;
	public final static int TIFF_TYPE_LONG = 4;
	/**
	 * A RATIONAL is two LONGs, numerator then denominator, so 72 dpi is stored as 72/1 and, at 8
	 * bytes, never fits inline.
	 */
	public final static int TIFF_TYPE_RATIONAL = 5;
	public final static int TIFF_TYPE_SBYTE = 6;
	public final static int TIFF_TYPE_UNDEFINED = 7;
	public final static int TIFF_TYPE_SSHORT = 8;
	public final static int TIFF_TYPE_SLONG = 9;
	public final static int TIFF_TYPE_SRATIONAL = 10;
	public final static int TIFF_TYPE_FLOAT = 11;
	public final static int TIFF_TYPE_DOUBLE = 12;

	// TIFF IFD Tag Types
	public final static int TIFF_TAG_NEW_SUBFILE_TYPE = 254;
	/**
	 * These are compared with the 2-byte tag field of each entry; TIFF requires the entries of a
	 * directory to be sorted by ascending tag number.
	 */
	public final static int TIFF_TAG_SUBFILE_TYPE = 255;
	public final static int TIFF_TAG_IMAGE_WIDTH = 256;
	public final static int TIFF_TAG_IMAGE_LENGTH = 257;
	public final static int TIFF_TAG_BITS_PER_SAMPLE = 258;
	public final static int TIFF_TAG_COMPRESSION = 259;
	public final static int TIFF_TAG_PHOTOMETRIC_INTERP = 262;
	public final static int TIFF_TAG_THRESHOLDING = 263;
	public final static int TIFF_TAG_CELL_WIDTH = 264;
	public final static int TIFF_TAG_CELL_LENGTH = 265;
	public final static int TIFF_TAG_FILL_ORDER = 266;
	public final static int TIFF_TAG_DOCUMENT_NAME = 269;
	public final static int TIFF_TAG_IMAGE_DESCRIPTION = 270;
	public final static int TIFF_TAG_MAKE = 271;
	public final static int TIFF_TAG_MODEL = 272;
	public final static int TIFF_TAG_STRIP_OFFSETS = 273;
	public final static int TIFF_TAG_ORIENTATION = 274;
	public final static int TIFF_TAG_SAMPLES_PER_PIXEL = 277;
	public final static int TIFF_TAG_ROWS_PER_STRIP = 278;
	public final static int TIFF_TAG_STRIP_BYTE_COUNTS = 279;
	public final static int TIFF_TAG_MIN_SAMPLE_VALUE = 280;
	public final static int TIFF_TAG_MAX_SAMPLE_VALUE = 281;
	public final static int TIFF_TAG_X_RESOLUTION = 282;
	public final static int TIFF_TAG_Y_RESOLUTION = 283;
	public final static int TIFF_TAG_PLANAR_CONFIG = 284;
	public final static int TIFF_TAG_PAGE_NAME = 285;
	public final static int TIFF_TAG_X_POSITION = 286;
	public final static int TIFF_TAG_Y_POSITION = 287;
	public final static int TIFF_TAG_FREE_OFFSETS = 288;
	public final static int TIFF_TAG_FREE_BYTE_COUNTS = 289;
	public final static int TIFF_TAG_GRAY_RESPONSE_UNITS = 290;
	public final static int TIFF_TAG_GRAY_RESPONSE_CURVE = 291;
	public final static int TIFF_TAG_T4_OPTIONS = 292;
	public final static int TIFF_TAG_T6_OPTIONS = 293;
	public final static int TIFF_TAG_RESOLUTION_UNIT = 296;
	public final static int TIFF_TAG_PAGE_NUMBER = 297;
	public final static int TIFF_TAG_TRANSFER_FUNCTION = 301;
	public final static int TIFF_TAG_SOFTWARE = 305;
	public final static int TIFF_TAG_DATE_TIME = 306;
	public final static int TIFF_TAG_ARTIST = 315;
	public final static int TIFF_TAG_HOST_COMPUTER = 316;
	public final static int TIFF_TAG_PREDICTOR = 317;
	public final static int TIFF_TAG_WHITE_POINT = 318;
	public final static int TIFF_TAG_PRIMARY_CHROMATICITIES = 319;
	public final static int TIFF_TAG_COLOR_MAP = 320;
	public final static int TIFF_TAG_HALFTONE_HINTS = 321;
	public final static int TIFF_TAG_TILE_WIDTH = 322;
	public final static int TIFF_TAG_TILE_LENGTH = 323;
	public final static int TIFF_TAG_TILE_OFFSETS = 324;
	public final static int TIFF_TAG_TILE_BYTE_COUNTS = 325;
	public final static int TIFF_TAG_INK_SET = 332;
	public final static int TIFF_TAG_INK_NAMES = 333;
	public final static int TIFF_TAG_NUMER_OF_INKS = 334;
	public final static int TIFF_TAG_DOT_RANGE = 336;
	public final static int TIFF_TAG_TARGET_PRINTER = 337;
	public final static int TIFF_TAG_EXTRA_SAMPLES = 338;
	public final static int TIFF_TAG_SAMPLE_FORMAT = 339;
	public final static int TIFF_TAG_SMIN_SAMPLE_VALUE = 340;
	public final static int TIFF_TAG_SMAX_SAMPLE_VALUE = 341;
	public final static int TIFF_TAG_TRANSFER_RANGE = 342;
	public final static int TIFF_TAG_JPEG_TABLES = 347;
	
	/**
	 * These are the TIFF JPEG tags that go with TIFF_COMPRESSION_JPG.
	 */
	public final static int TIFF_TAG_JPEG_PROC = 512;
	public final static int TIFF_TAG_JPEG_INTERCHANGE_FORMAT = 513;
	public final static int TIFF_TAG_JPEG_INTERCHANGE_FORMAT_LEN = 514;
	public final static int TIFF_TAG_JPEG_RESTART_INTERVAL = 515;
	public final static int TIFF_TAG_JPEG_LOSSLESS_PREDICTORS = 517;
	public final static int TIFF_TAG_JPEG_POINT_TRANSFORMS = 518;
	public final static int TIFF_TAG_JPEG_Q_TABLES = 519;
	public final static int TIFF_TAG_JPEG_DC_TABLES = 520;
	public final static int TIFF_TAG_JPEG_AC_TABLES = 521;
	public final static int TIFF_TAG_YCBCR_COEFFICIENTS = 529;
	public final static int TIFF_TAG_YCBCR_SUBSAMPLING = 530;
	public final static int TIFF_TAG_YCBCR_POSITIONING = 531;
	public final static int TIFF_TAG_REFERENCE_BLACK_WHITE = 532;
	
	// XMP metadata
	public final static int TIFF_TAG_XMP_XML_PACKET = 700;
	
	// COPYRIGHT
	public final static int TIFF_TAG_COPYRIGHT = 33432;
	
	// EXTENDED TAGS
	public static final int TIFF_TAG_EXTENDED_TAG_OFFSET = 33858;
	
	// PHOTOSHOP IMAGE SOURCE DATA
	public static final int TIFF_TAG_PHOTOSHOP_IMAGE_SOURCE_DATA = 37724;
	
	// exported metadata
	public final static int TIFF_TAG_API_CHANNEL_MEAN_VALUE = 0xff78;
	/**
	 * From 0xff78 (65400) upward these lie in the TIFF private tag range, which starts at 32768.
	 */
	public final static int TIFF_TAG_API_CHANNEL_WAVELENGTH = 0xff79;
	public final static int TIFF_TAG_API_MODELED_FFC_ISMEASURED = 0xff80;
	public final static int TIFF_TAG_API_MODELED_FFC_EXPOSURE = 0xff81;
	public final static int TIFF_TAG_API_MODELED_FFC_LASER_POWER = 0xff82;
	public final static int TIFF_TAG_API_MODELED_FFC_FLATNESS = 0xff83;
	public final static int TIFF_TAG_API_MODELED_FFC_XSHIFT = 0xff84;
	public final static int TIFF_TAG_API_MODELED_FFC_YSHIFT = 0xff85;
	
	// SOFTWORX VARIABLES
	public final static String WRITE_MULTIPLE_STRIPS_PROPERTY = "WriteMultipleStrips"; 
	/**
	 * Unlike the surrounding fields, these two are property keys, not tag numbers.
	 */
	public final static String WRITE_SOFTWORX_DESCRIPTION_PROPERTY = "WriteSoftworxDescription"; 
	public static final int TIFF_TAG_IPTC_METADATA = 0x83bb;
	public static final int TIFF_TAG_PHOTOSHOP_IMAGE_RESOURCE_BLOCKS = 0x8649;
	public static final int TIFF_TAG_PHOTOSHOP_EXIF_IFD = 0x8769;
	public static final int TIFF_TAG_PHOTOSHOP_ICC_PROFILE = 0x8773;
	public static final int TIFF_TAG_ZEISS_HDR = 0x866c;
	
	// Meta Data Tags for LSM 
	public final static int TIFF_TAG_MD_FILETAG = 33445;
	/**
	 * These are numbered consecutively from 33445 to 33452, all in the private tag range.
	 */
	public final static int TIFF_TAG_MD_SCALEPIXEL = 33446;
	public final static int TIFF_TAG_MD_COLORTABLE = 33447;
	public final static int TIFF_TAG_MD_LABNAME = 33448;
	public final static int TIFF_TAG_MD_SAMPLEINFO = 33449;
	public final static int TIFF_TAG_MD_PREPDATE = 33450;
	public final static int TIFF_TAG_MD_PREPTIME = 33451;
	public final static int TIFF_TAG_MD_FILEUNITS = 33452;

	/**
	 * Ordinals run 0 to 4 in the same order as the PHOTOINTERP_*_VALUE constants below, so each
	 * member's ordinal equals its tag value; inserting or reordering members breaks that match.
	 */
	public static enum PHOTO_INTERP
	{
		PHOTOINTERP_BILEVEL_WHITEISZERO,
		PHOTOINTERP_BILEVEL_BLACKISZERO,
		PHOTOINTERP_RGB,
		PHOTOINTERP_PALETTE_COLOR,
		PHOTOINTERP_TRANSPARENCY_MASK
	}
	
	/**
	 * Values of PhotometricInterpretation (262). With 0, a stored 0 is white, so in an 8-bit
	 * grayscale image 0 is white and 255 is black.
	 */
	public final static int PHOTOINTERP_BILEVEL_WHITEISZERO_VALUE = 0;
	public final static int PHOTOINTERP_BILEVEL_BLACKISZERO_VALUE = 1;
	public final static int PHOTOINTERP_RGB_VALUE = 2;
	public final static int PHOTOINTERP_PALETTE_COLOR_VALUE = 3;
	public final static int PHOTOINTERP_TRANSPARENCY_MASK_VALUE = 4;
	
	/**
	 * Values of Compression (259); 1 means the strips hold raw, uncompressed samples.
	 */
	public final static int TIFF_COMPRESSION_NONE = 1;
	public final static int TIFF_COMPRESSION_HUFFMAN = 2;
	public final static int TIFF_COMPRESSION_T4_CCITT = 3;
	public final static int TIFF_COMPRESSION_T6_CCITT = 4;
	public final static int TIFF_COMPRESSION_LZW = 5;
	public final static int TIFF_COMPRESSION_JPG = 6;
	/**
	 * PackBits uses a code from the private range instead of the next small number.
	 */
	public final static int TIFF_COMPRESSION_PACKBITS = 32773;
	
	/**
	 * Values of ResolutionUnit (296); with NONE, the X and Y resolutions give only an aspect
	 * ratio.
	 */
	public final static int TIFF_RESOLUTIONUNIT_NONE = 1;
	public final static int TIFF_RESOLUTIONUNIT_INCH = 2;
	public final static int TIFF_RESOLUTIONUNIT_CENTIMETER = 3;
	
	/**
	 * Values of PlanarConfiguration (284). CHUNKY keeps a pixel's samples together, as in RGBRGB,
	 * while PLANAR stores each component in its own plane, as in RRR then GGG then BBB.
	 */
	public final static int TIFF_PLANARCONFIG_CHUNKY = 1;
	public final static int TIFF_PLANARCONFIG_PLANAR = 2;
	
	/**
	 * Values of Orientation (274), which say where row 0 and column 0 lie; 1 puts row 0 at the top
	 * and column 0 at the left.
	 */
	public final static int TIFF_ORIENTATION_NORMAL = 1;
	public final static int TIFF_ORIENTATION_FLIP = 2;
	public final static int TIFF_ORIENTATION_FLIP_INVERT = 3;
	public final static int TIFF_ORIENTATION_INVERT = 4;
	public final static int TIFF_ORIENTATION_ROTATE90LEFT_FLIP = 5;
	public final static int TIFF_ORIENTATION_ROTATE90RIGHT = 6;
	public final static int TIFF_ORIENTATION_ROTATE90RIGHT_FLIP = 7;
	public final static int TIFF_ORIENTATION_ROTATE90LEFT = 8;
	
	/**
	 * Values of SampleFormat (339), read together with BitsPerSample; 32 bits with IEEE_FLOATING
	 * means single-precision floats.
	 */
	public final static int TIFF_SAMPLEFORMAT_UNSIGNED_INT = 1;
	public final static int TIFF_SAMPLEFORMAT_TWOS_COMP_SIGNED_INT = 2;
	public final static int TIFF_SAMPLEFORMAT_IEEE_FLOATING = 3;
	public final static int TIFF_SAMPLEFORMAT_UNDEFINED = 4;

	public final static int CUSTOM_IMAGE_TYPE_NONE = 0;
	public final static int CUSTOM_IMAGE_TYPE_APPLIED_PRECISION_DV = 1;
	public final static int CUSTOM_IMAGE_TYPE_ZEISS_LSM_4 = 2;
	public final static int CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL = 3;
	
	/**
	 * A resolution in pixels per inch, the same unit that the TiffImage_RandomAccess(int dpi)
	 * constructor takes.
	 */
	public final static int DEFAULT_DPI = 72;

	/**
	 * NONE is -1, outside the 0 and 1 of the two format values, so it cannot be mistaken for
	 * either.
	 */
	public final static int MULTIFRAME_NONE = -1;
	public final static int MULTIFRAME_MULTFILE_FORMAT = 0;
	public final static int MULTIFRAME_SINGLEFILE_FORMAT = 1;
	
	public final static int IMAGE_SEQUENCE_ONLY_Z = 0;
	public final static int IMAGE_SEQUENCE_ZTW = 1;

}
