package com.api.image.formats;

/**
 * Constants for dealing with Photoshop format images (.PSD).
 */
public interface PhotoshopImageConstants
{
	/**
	 * The short name of this file format.
	 */
	public static final String FILE_FORMAT_NAME = "Photoshop Image File";
	
	/**
	 * Specifies an unsigned 32-bit signature to all Photoshop files.
	 * There is no variation in the signature according to channels, bit depths, or
	 * resolution.  The signature is found the first 4 bytes of the file.
	 */
	public static final String PS_HDR_SIGNATURE_VALUE = "8BPS"; //0-3
	
	/**
	 * Specifies an 8BIM type for image resource blocks.  All image resource blocks 
	 * contain this type, which appears on the first 4 bytes in the resource block.
	 */
	public static final String PS_IMAGE_RESOURCE_TYPE_VALUE = "8BIM"; //0-3	
	
	/**
	 * Version 1 Value.
	 */
	public static final int PS_HDR_VERSION_VALUE = 1; //4-5
	
	/**
	 * Header size is a fixed 26 bytes.
	 */
	public static final int PS_HEADER_SIZE = 26; //0-25

	/**
	 * Relative offset from start of header to find the signature.  The 
	 * header signature is always the first 4 bytes of the file.
	 */
	public static final int PS_HDR_SIGNATURE_OFFSET = 0; //0-3
	
	/**
	 * Relative offset from start of header to find the version.  The 
	 * file version is located 4 bytes into the file as an unsigned 16-bit integer.
	 */
	public static final int PS_HDR_VERSION_OFFSET = 4; //4-5
	
	/**
	 * Relative offset from start of header to find the reserved area.  The 
	 * reserved area is located 6 bytes into the file and is 6 bytes long.  This
	 * reserved area should not be used.
	 */
	public static final int PS_HDR_RESERVED_OFFSET = 6; //6-11
	
	/**
	 * Relative offset from start of header to find the channel count.  The 
	 * channel count is located 12 bytes into the file as an unsigned 16-bit integer.
	 * The channel count can be 1..24
	 */
	public static final int PS_HDR_CHANNELS_OFFSET = 12; //12-13
	
	/**
	 * Relative offset from start of header to find the row count.  The 
	 * row count is located 14 bytes into the file as an unsigned 32-bit integer,
	 * which is also the height of the image.  The number of rows can be up to 30000.
	 */
	public static final int PS_HDR_ROWS_OFFSET = 14; //14-17
	
	/**
	 * Relative offset from start of header to find the column count.  The 
	 * column count is located 18 bytes into the file as an unsigned 32-bit integer,
	 * which is also the width of the image.  The number of columns can be up to 30000.
	 */
	public static final int PS_HDR_COLUMNS_OFFSET = 18; //18-21
	
	/**
	 * Relative offset from start of header to find the bit-depth.  The 
	 * bit-depth is located 22 bytes into the file as an unsigned 16-bit integer.
	 * The bit-depth can be 1..8 , 16, and 32
	 */
	public static final int PS_HDR_DEPTH_OFFSET = 22; //22-23
	
	/**
	 * Relative offset from start of header to find the file color-mode.  The 
	 * color mode is located 24 bytes into the file as an unsigned 16-bit integer.
	 */
	public static final int PS_HDR_MODE_OFFSET = 24; //24-25
	
	/**
	 * Relative offset from start of header to find a color mode's data length.  
	 * This value is only used if color mode is indexed or duotone.
	 */
	public static final int PS_COLOR_MODE_OFFSET = 26; //(26-25)+n
	
	
	/**
	 * Relative offset from start of section to find the length of the section.
	 * The section length is an unsigned 32-bit value.  For no data sections,
	 * the value of this field will be 0, otherwise the section length will have
	 * some value greater than zero, not including this field.
	 */
	public static final int PS_SECTION_SIZE_OFFSET = 0; //0-3
	
	/**
	 * Relative offset from start of record to find the compression used in the 
	 * image data section.  The compression is an unsigned 16-bit value.  
	 */	
	public static final int PS_IMAGE_COMPRESSION_OFFSET = 0;	
	
	/**
	 * Relative offset from start of record to find the OSType of the resource block.  
	 * The OSType is located 0 bytes into the record as an unsigned 32-bit integer.
	 */
	public static final int PS_IMAGE_RESOURCE_OSTYPE_OFFSET = 0; //0-3
	
	/**
	 * Relative offset from start of record to find the ID of the resource block.  
	 * The ID is located 4 bytes into the record as an unsigned 16-bit integer.
	 */
	public static final int PS_IMAGE_RESOURCE_ID_OFFSET = 4; //4-5
	
	/**
	 * Relative offset from start of record to find the length of the resource name.  
	 * The length is located 6 bytes into the record as an unsigned 8-bit integer.
	 */
	public static final int PS_IMAGE_RESOURCE_NAME_LEN_OFFSET = 6; //6
	
	
	//
	// Color mode constants.	
	//
	
	
	/**
	 * The color mode value for a bitmap.
	 */
	public static final int PS_COLORMODE_BITMAP = 0;
	
	/**
	 * The color mode value for a grayscale image.
	 */
	public static final int PS_COLORMODE_GRAYSCALE = 1;
	
	/**
	 * The color mode value for an indexed color image.
	 */
	public static final int PS_COLORMODE_INDEXED = 2;
	
	/**
	 * The color mode value for an RGB image.
	 */	
	public static final int PS_COLORMODE_RGB = 3;
	
	/**
	 * The color mode value for a CMYK image.
	 */	
	public static final int PS_COLORMODE_CMYK = 4;
	
	/**
	 * The color mode value for a multichannel image.
	 */
	public static final int PS_COLORMODE_MULTICHANNEL = 7;
	
	/**
	 * The color mode value for a duotone image.
	 */
	public static final int PS_COLORMODE_DUOTONE = 8;
	
	/**
	 * The color mode value for a lab image.
	 */
	public static final int PS_COLORMODE_LAB = 9;

	
	//
	// Image data compression methods.
	//
	
	/**
	 * The value for uncompressed image data.
	 */
	public static final int PS_COMPRESSION_NONE = 0;
	
	/**
	 * The value for R.L.E compressed data, using the Packbits algorithm, 
	 * which is found in TIFF, Bitmap, and MacPaint files.
	 */
	public static final int PS_COMPRESSION_RLE = 1;		
	
	/**
	 * The value for ZIP compressed image data.
	 */
	public static final int PS_COMPRESSION_ZIP = 2;
	
	/**
	 * The value for ZIP compressed image data where
	 * predictive analysis data has been used to encode 16 or 32-bit
	 * images.
	 */
	public static final int PS_COMPRESSION_ZIP_PREDICTION = 3;	
	
	//
	//Image resource blocks, where they are found, and what they contain.
	//
	
	
	/**
	 * Resource block 1000.  Contains: Obsolete Photoshop 2.0 data.  This resource block is in
	 * the Image Resources section of the file.
	 */
	public static final int IRB_1000 = 1000;
	
	/**
	 * Resource block 1001.  Contains: Mac print manager print info record.  This resource block is in
	 * the Image Resources section of the file.
	 */
	public static final int IRB_1001 = 1001;
	
	/**
	 * Resource block 1003.  Contains: obsolete.  This resource block is in
	 * the Image Resources section of the file.
	 */
	public static final int IRB_1003 = 1003;	
	
	/**
	 * Resource block 1005.  Contains: 16.16 fixed value of file's horizontal resolution in pixels/inch,
	 * 2 bytes, horizontal resolution units: 1 = 1 inch, 2 = 1 cm, 3 = width, 4 = 2 bytes,
	 * vertical resolution 16.16 fixed flag: 1 = original differs, 2 = always pixels/inch, 3 = always pixels/cm,
	 * width units, width = same, 4 = 2 bytes, height units: height = same
	 * 2 bytes  .  This resource block is in
	 * the Image Resources section of the file.
	 */
	public static final int IRB_1005 = 1005;
	
	/**
	 * Resource block 1006.  Contains: Names of the alpha channels as a series of Pascal Strings.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1006 = 1006;	
	
	/**
	 * Resource block 1007.  Contains: Display Information structure.  See ID 1007 for structure.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1007 = 1007;

	/**
	 * Resource block 1008.  Contains: The value of the proportional setting in the ratio box in the Save for
	 * Web dialog box.  This resource block is in
	 * the Image Resources section of the file.
	 */
	public static final int IRB_1008 = 1008;	
	
	/**
	 * Resource block 1009.  Contains: An EXIF data block - Undocumented.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1009 = 1009;	
	
	/**
	 * Resource block 1010.  Contains: The characters used as separators between copyright status (©),
	 * the text of the copyright notice, the URL, and text of the URL,
	 * separated by “\r” without any prefix characters; (for example, ©Copyright\rWW.Copyright\r
	 * Undocumented.  This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1010 = 1010;		
	
	/**
	 * Resource block 1011.  Contains: The XMP metadata in XML data format.  
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1011 = 1011;	
	
	/**
	 * Resource block 1012.  Contains: Object Material Library Layer Default Data
	 * The Default data in the Smart Object’s Material Library Layer.
	 * Undocumented.  This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1012 = 1012;	
	
	/**
	 * Resource block 1013.  Contains: The number of copies to print.  4 Bytes
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1013 = 1013;	
	
	/**
	 * Resource block 1014.  Contains: The starting page in the print page range options.  4 Bytes
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1014 = 1014;

	
	/**
	 * Resource block 1015.  Contains: The ending page in the print page range options.  4 bytes
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1015 = 1015;	
	
	/**
	 * Resource block 1016.  Contains:  The minimum value of the effective print range for an image.  4 bytes
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1016 = 1016;	
	
	/**
	 * Resource block 1017.  Contains:  The maximum value of the effective print range for an image 4 bytes.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1017 = 1017;	
	
	/**
	 * Resource block 1018.  Contains: The white point chromaticity X,Y used in the Create New dialog
	 * Undocumented.  4 bytes
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1018 = 1018;	
	
	/**
	 * Resource block 1019.  Contains:  Tthe native color space values used in the Create New dialog Undocumented.  4 bytes
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1019 = 1019;	
	
	/**
	 * Resource block 1020.  Contains: available working color spaces boolean[3] Undocumented.
	 * 1 byte
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1020 = 1020;	
	
	/**
	 * Resource block 1021.  Contains: ICC Untagged Profile 1 byte
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1021 = 1021;	
	
	/**
	 * Resource block 1022.  Contains: Set if Version Cue is disabled 1 byte
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1022 = 1022;	

	/**
	 * Resource block 1023.  Contains: Set of Print Flags Boolean: Labels—Crop marks—Color bars— Registration marks—Negative— Flip—Interpolate—Caption— Print flags
	 * 1 byte
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1023 = 1023;	
	
	/**
	 * Resource block 1024.  Contains: 4 bytes Grayscale and multichannel halftoning information Undocumented.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1024 = 1024;	
	
	/**
	 * Resource block 1025.  Contains: Grayscale and multichannel transfer function Undocumented.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1025 = 1025;	
	
	/**
	 * Resource block 1026.  Contains:Layer states data:Layer visibility boolean[1…-1]
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1026 = 1026;	
	
	/**
	 * Resource block 1027.  Contains: An alternate Layer Comps data block.  
	 * This block contains the same type of data as resource ID,
	 * but the difference is that the OldLayerComp key is not present in this data block.
	 * Undocumented.  This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1027 = 1027;	

	/**
	 * Resource block 1028.  Contains: Entire Illustrator (.ai ) file available as a file resource block.
	 * A RAW byte stream of the entire AI file should match exactly what is embedded in the file.
	 * Undocumented.  This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1028 = 1028;	
	
	/**
	 * Resource block 1029.  Contains: Image Resource block information
	 * 
	
	The data structure contains the following information:
	a. File version
	b. Number of blocks in the file
	c. IDsof each block found in the file
	d. The offset to the beginning of the image resource data block
	e. The length of the image resource, starting with the first Image 
	   Resource Block and ending with the last block in the file
	
	The actual structure of this resource block is as follows:

	--Version info
	+0x0000 UINT32 Version
	
	--Block count info
	+0x0004 UINT32 BlockCount
	
	--Each block's ID is listed one after the other
	+0x0004 UINT32 ID (For each block counted in block count)
	+0x000? UINT32 ID (Next block ID)
	 ...
	+0x000? UINT32 ID (Last block ID)
	
	--Location of the block, right after the ID
	+0x000? UINT64	FileOffset
	
	--Size of the block, right after the file offset
	+0x000? UINT64	Size
	
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1029 = 1029;	

	/**
	 * Resource block 1030.  Contains: All Xtras data including tagged data. Undocumented.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1030 = 1030;	

	/**
	 * Resource block 1032.  Contains: Compatible Image resource block
	 * Undocumented.  This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1032 = 1032;	
	
	/**
	 * Resource block 1033.  Contains: An alternate print flags block.
	The structure of this resource follows:

	Signature: '8BIM' (4 bytes)
	Type: 1033 (2 bytes)
	Size: Number of bytes (4 bytes)
	Version: 1
	Center crop marks: boolean (1 byte)
	(padding byte – value 0) (8 bits)
	Bleed width: Double (4 bytes)
	Bleed width scale: UInt16 (2 bytes)
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1033 = 1033;	
	
	/**
	 * Resource block 1034.  Contains: an image related resource data block.  See ID 1028.
	Image Resources Type Block ID
	<?xml version="1.0" encoding="UTF-8"?>
	<xmpGImg:GImage xmlns:xmpGImg="http://ns.adobe.com/xmp/image/">
	<xmpGImg:width>32</xmpGImg:width>
	<xmpGImg:height>32</xmpGImg:height>
	<xmpGImg:format>PNG</xmpGImg:format> <xmpGImg:image>base64-encoded JPEG thumbnail image</xmpGImg:image>
	</xmpGImg:GImage>
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1034 = 1034;	
	
	/**
	 * Resource Image Resources type block 1035.  Contains: an image related resource data block.  See ID 1028.
	* <stDim:w>32</stDim:w>
	* <stDim:h>32</stDim:h>
	* <stDim:unit>pixels</stDim:unit>
	* <xmpGImg:image>base64-encoded JPEG thumbnail image</xmpGImg:image>
	* </rdf:Description>
	* </rdf:li>
	* </rdf:Alt>
	* </xmp:Thumbnails>
	* </rdf:Description>
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1035 = 1035;	
	
	/**
	 * Resource Block 1036.  Contains:  A Configurable JPEG thumbnail.
	 * <stDim:w>64</stDim:w>
	 * <stDim:h>64</stDim:h>
	 * <stDim:unit>pixels</stDim:unit>
	 * <xmpGImg:image>
	 * /9j/4AAQSkZJRgABAQEAYABgAAD//gA7Q1JFQVRPUjogZ2QtanBlZyB2MS4wICh1c2luZyBJSkcg 
	 * sD//2Q==
	 * </xmpGImg:image>
	 * </rdf:Description>
	 * </rdf:li>
	 * </rdf:Alt>
	 * </xmp:Thumbnails>
	 * 
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1036 = 1036;	
	
	/**
	 * Resource block 1037.  Contains:  Date time as a Pascal string in format mm/dd/yyyy
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1037 = 1037;	
	
	/**
	 * Resource block 1038.  Contains:  The UT/ENGLISH! GlobalObjectID describing patent ID as a Pascal string for a 16 byte ID
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1038 = 1038;	
	
	/**
	 * Resource block 1039.  Contains:  The global angle in degrees represented by a 4 byte integer
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1039 = 1039;	
	
	/**
	 * Resource block 1040.  Contains:  The global altitude in degrees represented by a 4 byte integer
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1040 = 1040;	
	
	/**
	 * Resource block 1041.  Contains: Obsolete — Photoshop 4.0. Contains five 2-byte values:
	 * number of slices; the left, top, right, and bottom of the slices' bounding rectangle.
	 * Followed by the slice number, id, group id, dialect indicator,
	 * inside and outside rectangle coordinates, color, cell text, HTML slice name,
	 * type and alt-tag. Only present if resource ID = 1006
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1041 = 1041;	
	
	/**
	 * Resource block 1042.  Contains: Slices rectangles count, an 4 byte unsigned count
	 * helps iterate through the slice data.  Slices after IRB 1008.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1042 = 1042;	
	
	/**
	 * Resource block 1043.  Contains: Slices URL Data, an unknown entry more research
	 * needed.  Slices after IRB 1008.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1043 = 1043;	
	
	/**
	 * Resource block 1044.  Contains: Slice rectangles, notes, or URL data is kept using
	 * separate resource blocks with the same header, but where the resource counter is used
	 * as the key to associate them.  For slice rectangle, it is 4 byte slice descriptor
	 * Slices after IRB 1008.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1044 = 1044;	
	
	/**
	 * Resource block 1045.  Contains: Slices notes are kept using separate resource blocks
	 * with the same header, but where the resource counter is used to match them.
	 * Slices after IRB 1008.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1045 = 1045;
	
	/**
	 * Resource block 1046.  Contains: Slice URL Data
	 * Slices after IRB 1008.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1046 = 1046;
	
	/**
	 * Resource block 1047.  Contains: Slice Data
	 * Slices after IRB 1008.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1047 = 1047;

	/**
	 * Resource block 1049.  Contains: Global resolution.  16 bytes
	Resolution: 72.00 dpi
	Version: 1 
	Horizontal scale: Double - floating point Resolution in pixels/inch, such as 72.00
	Width scale factor: UInt16 - When the screen resolution is used,
	the display width of each printed pixel is scaled
	to this multiple of printer pixels.
	Vertical scale: Double - floating point Resolution in pixels/inch, such as 72.00 
	Height scale factor: UInt16 - When the screen resolution is used,
	the display height of each printed pixel is scaled
	to this multiple of printer pixels.
	This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1049 = 1049;
	
	/**
	 * Resource block 1050.  Contains: Global altitude in degrees as a 4 byte integer.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1050 = 1050;
	
	/**
	 * Resource block 1051.  Contains: Global altitude in slices as a 4 byte integer.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1051 = 1051;

	/**
	 * Resource block 1052.  Contains: Global altitude in URL as a 4 byte integer.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1052 = 1052;

	/**
	 * Resource block 1053.  Contains: Global altitude in a Pascal String.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1053 = 1053;

	/**
	 * Resource block 1054.  Contains: Global altitude in print flags as a 1 byte.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1054 = 1054;

	/**
	 * Resource block 1057.  Contains: Version info.  Version = 1 
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_1057 = 1057;

	/**
	 * Resource block 2000.  Contains: Path information (saved paths).
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_2000 = 2000;	

	/**
	 * Resource block 2998.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_2998 = 2998;
	
	/**
	 * Resource block 2999.  Contains: 1 byte flag, then if flag is negative the second byte contains
	 * the name length.  A raw byte string.
	 * This resource block is in the Image Resources section of the file.
	 */
	public static final int IRB_2999 = 2999;
	
	/**
	 * Resource block 10000.  Contains: Print flags information
	 * - Version (2 bytes)
	 * - Center crop marks (1 byte)
	 * - (padding, 1 byte ) 
	 * - Bleed width value (4 bytes)
	 * - Bleed width scale(2 bytes). 
	 */
	public static final int IRB_10000 = 10000;
		
	
}
