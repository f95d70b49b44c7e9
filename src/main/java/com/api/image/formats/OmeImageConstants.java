package com.api.image.formats;

/**
 * OmeImageConstants is a class containing all of the used constants of the OmeImage class
 * 
 * <p>Title: com.api.image.formats.OmeImageConstants</p>
 * 
 * <p>Description: This is an interface class containing constants used by the OmeImage class</p>
 *
 */
public interface OmeImageConstants
{
	/** The long name of the file format. */
    public static final String FILE_FORMAT_NAME	= "OME (RC2) Image File";

	/** String representation of true */
	public static final String VALUE_TRUE	= "true";

	/** String representation of false */
	public static final String VALUE_FALSE	= "false";

	/** The CDATA start tag. */
	public static final String CDATA_TAG	= "[CDATA[";

	/** The guid instance type for the project class. */
	public static final int GUID_INSTANCE_TYPE_PROJECT	= 1;

	/** The guid instance type for the dataset class. */
	public static final int GUID_INSTANCE_TYPE_DATASET	= 2;

	/** The guid instance type for the image class. */
	public static final int GUID_INSTANCE_TYPE_IMAGE	= 3;

	/** The guid instance type for the feature class. */
	public static final int GUID_INSTANCE_TYPE_FEATURE	= 4;

	/** The guid instance type for the pixels class. */
	public static final int GUID_INSTANCE_TYPE_PIXELS	= 31;

	/** The guid instance type for the image class. */
	public static final String GUID_INSTANCE_TYPE_IMAGE_STR	= "3";

	/** The guid instance type for the pixels class. */
	public static final String GUID_INSTANCE_TYPE_PIXELS_STR	= "31";

	/** The dimension order represented by a String */
	public static final String VALUE_DIMENSION_ORDER_XYZCT	= "XYZCT";

	/** The dimension order represented by a String */
	public static final String VALUE_DIMENSION_ORDER_XYZTC	= "XYZTC";

	/** The dimension order represented by a String */
	public static final String VALUE_DIMENSION_ORDER_XYCTZ	= "XYCTZ";

	/** The dimension order represented by a String */
	public static final String VALUE_DIMENSION_ORDER_XYCZT	= "XYCZT";

	/** The dimension order represented by a String */
	public static final String VALUE_DIMENSION_ORDER_XYTCZ	= "XYTCZ";

	/** The dimension order represented by a String */
	public static final String VALUE_DIMENSION_ORDER_XYTZC	= "XYTZC";

	/** The dimension order for the pixel data stored in the BinData tag. */
	public static final int DIMENSION_ORDER_XYZCT	= 0;

	/** The dimension order for the pixel data stored in the BinData tag. */
	public static final int DIMENSION_ORDER_XYZTC	= 1;

	/** The dimension order for the pixel data stored in the BinData tag. */
	public static final int DIMENSION_ORDER_XYCTZ	= 2;

	/** The dimension order for the pixel data stored in the BinData tag. */
	public static final int DIMENSION_ORDER_XYCZT	= 3;

	/** The dimension order for the pixel data stored in the BinData tag. */
	public static final int DIMENSION_ORDER_XYTCZ	= 4;

	/** The dimension order for the pixel data stored in the BinData tag. */
	public static final int DIMENSION_ORDER_XYTZC	= 5;

	/** String representatione of the Bit pixel data type. */
	public static final String VALUE_PIXEL_TYPE_BIT	= "bit";

	/** String representatione of the Uint8 pixel data type. */
	public static final String VALUE_PIXEL_TYPE_UINT8	= "Uint8";

	/** String representatione of the Int8 pixel data type. */
	public static final String VALUE_PIXEL_TYPE_INT8	= "int8";

	/** String representatione of the Uint16 pixel data type. */
	public static final String VALUE_PIXEL_TYPE_UINT16	= "Uint16";

	/** String representatione of the Int16 pixel data type. */
	public static final String VALUE_PIXEL_TYPE_INT16	= "int16";

	/** String representatione of the Uint32 pixel data type. */
	public static final String VALUE_PIXEL_TYPE_UINT32	= "Uint32";

	/** String representatione of the Int32 pixel data type. */
	public static final String VALUE_PIXEL_TYPE_INT32	= "int32";

	/** String representatione of the Float pixel data type. */
	public static final String VALUE_PIXEL_TYPE_FLOAT	= "float";

	/** String representatione of the Double pixel data type. */
	public static final String VALUE_PIXEL_TYPE_DOUBLE	= "double";

	/** String representatione of the Complex pixel data type. */
	public static final String VALUE_PIXEL_TYPE_COMPLEX	= "complex";

	/** String representatione of the DoubleComplex pixel data type. */
	public static final String VALUE_PIXEL_TYPE_DCOMPLEX	= "double-complex";

	/** String representation of the mono photometric interpretation. */
	public static final String VALUE_PHOTOINTERP_MONO	= "monochrome";

	/** String representation of the RGB photometric interpretation. */
	public static final String VALUE_PHOTOINTERP_RGB	= "RGB";

	/** String representation of the ARGB photometric interpretation. */
	public static final String VALUE_PHOTOINTERP_ARGB	= "ARGB";

	/** String representation of the CMYK photometric interpretation. */
	public static final String VALUE_PHOTOINTERP_CMYK	= "CMYK";

	/** String representation of the HSV photometric interpretation. */
	public static final String VALUE_PHOTOINTERP_HSV	= "HSV";

	/** Monochrome photometric interpretation. */
	public static final int PHOTOINTERP_MONO	= 0;

	/** RGB photometric interpretation. */
	public static final int PHOTOINTERP_RGB	= 1;

	/** ARGB photometric interpretation. */
	public static final int PHOTOINTERP_ARGB	= 2;

	/** CMYK photometric interpretation. */
	public static final int PHOTOINTERP_CMYK	= 3;

	/** HSV photometric interpretation. */
	public static final int PHOTOINTERP_HSV	= 4;

	/** An unknown photometric interpretation. */
	public static final int PHOTOINTERP_UNKNOWN	= -1;

	/** No compression of the pixels in the binary data. */
	public static final int PIXEL_COMPRESSION_NONE	= 0;

	/** BZIP 2 compression of the pixels in the binary data. */
	public static final int PIXEL_COMPRESSION_BZIP2	= 1;

	/** ZLIB compression of the pixels in the binary data. */
	public static final int PIXEL_COMPRESSION_ZLIB	= 2;

	/** An unknown compression of the pixels in the binary data. */
	public static final int PIXEL_COMPRESSION_UNKNOWN	= -1;

	/** No compression of the pixels in the binary data. */
	public static final String PIXEL_COMPRESSION_NONE_STR	= "none";

	/** BZIP 2 compression of the pixels in the binary data. */
	public static final String PIXEL_COMPRESSION_BZIP2_STR	= "bzip2";

	/** ZLIB compression of the pixels in the binary data. */
	public static final String PIXEL_COMPRESSION_ZLIB_STR	= "zlib";

	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_FP				= "FP";

	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_FRET							= "FRET";

	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_TIME_LAPSE					= "Time-lapse";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_4D_PLUS						= "4-D+";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_SCREEN						= "Screen";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_IMMUNOCYTOCHEMISTRY			= "Immunocytochemistry";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_IMMUNOFLUORESCENCE			= "Immunofluorescence";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_FISH							= "FISH";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_ELECTROPHYSIOLOGY				= "Electrophysiology";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_ION_IMAGING					= "Ion-Imaging";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_COLOCALIZATION				= "Colocalization";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_PGI_DOCUMENTATION				= "PGI/Documentation";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_FRAP							= "FRAP";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_PHOTOABLATION					= "Photoablation";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_PHOTOACTIVATION				= "Photoactivation";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_UNCAGING						= "Uncaging";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_OPTICAL_TRAPPING				= "Optical-Trapping";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_FLUORESCENCE_LIFETIME			= "Fluorescence-Lifetime";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_SPECTRAL_IMAGING				= "Spectral-Imaging";
	
	/** Experiment type. */
	public static final String VALUE_EXP_TYPE_OTHER							= "Other";
	
	/**
	 * These are the element and attribute names used when reading or writing OME XML, so each
	 * value must match the document text exactly, including case.
	 */
	public static final String ATTR_BIG_ENDIAN         				= "BigEndian";
	/**
	 * This is the namespace-prefixed form of BinData, which is distinct from ATTR_BINDATA; a
	 * lookup by qualified name needs this form, while a lookup by local name needs the plain one.
	 */
	public static final String ATTR_BIN_BINDATA         				= "Bin:BinData";
	/**
	 * This is the unprefixed element name that holds the encoded pixel data, whose layout is given
	 * by DimensionOrder and Compression.
	 */
	public static final String ATTR_BINDATA         					= "BinData";
	public static final String ATTR_CHANNEL         					= "Channel";
	public static final String ATTR_CHANNEL_COMPONENT 			       	= "ChannelComponent";
	public static final String ATTR_CHANNEL_INFO        				= "ChannelInfo";
	/**
	 * The values expected here are the PIXEL_COMPRESSION_*_STR strings; any other value maps to
	 * PIXEL_COMPRESSION_UNKNOWN.
	 */
	public static final String ATTR_COMPRESSION         				= "Compression";
	public static final String ATTR_CONTACT        		 				= "Contact";
	public static final String ATTR_CREATION_DATE       				= "CreationDate";
	public static final String ATTR_CUSTOM_ATTRIBUTES	 				= "CustomAttributes";
	public static final String ATTR_DESCRIPTION         				= "Description";
	/**
	 * The value is one of the VALUE_DIMENSION_ORDER_* strings, and the index of that string
	 * matches the DIMENSION_ORDER_* int of the same suffix, so both lists must keep the same
	 * order.
	 */
	public static final String ATTR_DIMENSION_ORDER         			= "DimensionOrder";
	public static final String ATTR_EMAIL      		   					= "Email";
	public static final String ATTR_EXPERIMENT         					= "Experiment";
	public static final String ATTR_EXPERIMENT_REF         				= "ExperimentRef";
	public static final String ATTR_EXPERIMENTER		  				= "Experimenter";
	public static final String ATTR_EXPERIMENTER_REF					= "ExperimenterRef";
	public static final String ATTR_EX_WAVE								= "ExWave";
	public static final String ATTR_FIRSTNAME		    				= "FirstName";
	public static final String ATTR_GROUP								= "Group";
	public static final String ATTR_GROUP_REF							= "GroupRef";
	/**
	 * ID values can be compared with GUID_INSTANCE_TYPE_IMAGE_STR and
	 * GUID_INSTANCE_TYPE_PIXELS_STR, which are the text forms of 3 and 31 and must stay equal to
	 * the int constants.
	 */
	public static final String ATTR_ID         							= "ID";
	public static final String ATTR_IMAGE         						= "Image";
	public static final String ATTR_IMAGE_ID        					= "ImageID";
	public static final String ATTR_INDEX         						= "Index";
	public static final String ATTR_INSTITUTION      					= "Institution";	
	public static final String ATTR_LASTNAME        					= "LastName";	
	public static final String ATTR_MAXIMUM        						= "Maximum";
	public static final String ATTR_MINIMUM        						= "Minimum";
	public static final String ATTR_NAME        						= "Name";
	public static final String ATTR_OME        							= "OME";
	public static final String ATTR_OME_NAME        					= "OMEName";
	/**
	 * The value is one of the VALUE_PHOTOINTERP_* strings, and it maps to the PHOTOINTERP_* int of
	 * the same suffix, with -1 for anything else.
	 */
	public static final String ATTR_PHOTOMETRIC_INTERP        			= "PhotometricInterpretation";
	public static final String ATTR_PIXELS        						= "Pixels";
	public static final String ATTR_PIXELS_ID        					= "PixelsID";
	public static final String ATTR_PIXELSIZE_X       					= "PixelSizeX";
	public static final String ATTR_PIXELSIZE_Y        					= "PixelSizeY";
	public static final String ATTR_PIXELSIZE_Z        					= "PixelSizeZ";
	/**
	 * The value is one of the VALUE_PIXEL_TYPE_* strings, and the comparison is case sensitive,
	 * because "Uint8" is capitalised while "int8" is not.
	 */
	public static final String ATTR_PIXEL_TYPE							= "PixelType";
	public static final String ATTR_SAMPLES_PER_PIXEL					= "SamplesPerPixel";
	public static final String ATTR_SIZE_X        						= "SizeX";
	public static final String ATTR_SIZE_Y        						= "SizeY";
	public static final String ATTR_SIZE_Z         			  			= "SizeZ";
	public static final String ATTR_SIZE_T								= "SizeT";
	public static final String ATTR_SIZE_C								= "SizeC";
	public static final String ATTR_STACK_MAX							= "StackMaximum";
	public static final String ATTR_STACK_MIN							= "StackMinimum";
	/**
	 * Under Experiment, the Type value is one of the VALUE_EXP_TYPE_* strings, which keep their
	 * hyphens and slash as written.
	 */
	public static final String ATTR_TYPE								= "Type";

}
