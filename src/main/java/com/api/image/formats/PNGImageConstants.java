package com.api.image.formats;

/**
 * The file format constants of the PNGImageConstants class.
 * 
 * <p>Title: com.api.image.formats.PNGImageConstants</p>
 * 
 * <p>Description: A support class for the reading/writing of PNG image files.</p>
 * 
 *
 */
public interface PNGImageConstants 
{
	/** The long file format name of a PNGImage. */
	public static final String FILE_FORMAT_NAME = "PNG Image File";

	/** The PNG file header size. */
	public static final int PNG_HEADER_SIZE      = 8;

	/** The IHDR type. */
	public static final int PNG_CHUNK_IHDR             = 0x49484452;
    
    /** The PLTE type. */
	public static final int PNG_CHUNK_PLTE             = 0x504c5445;
    
    /** The IDAT type. */
	public static final int PNG_CHUNK_IDAT             = 0x49444154;
    
    /** The IEND type. */
	public static final int PNG_CHUNK_IEND             = 0x49454e44;
    
    /** The pHYs type. */
	public static final int PNG_CHUNK_PHYS             = 0x70485973;
    
    /** The gAMA type. */
	public static final int PNG_CHUNK_GAMA             = 0x67414d41;
    
    /** The cHRM type. */
	public static final int PNG_CHUNK_CHRM             = 0x6348524d;

	// IHDR Constants:
	
	/** The IHDR color type: Indexed. */
	public static final int IHDR_COLOR_TYPE_PALETTE    = 1;
	
	/** The IHDR color type: Color. */
	public static final int IHDR_COLOR_TYPE_COLOR      = 2;
	
	/** The IHDR color type: Alpha. */
	public static final int IHDR_COLOR_TYPE_ALPHA      = 4;
	
	/** The IHDR compression method. */
	public static final int IHDR_COMPRESSION_SLIDING_WINDOW  = 0;
	
	/** The IHDR filtering method. */
	public static final int IHDR_FILTERING_ADAPTIVE          = 0;
	
	/** The IHDR interlace method: none. */
	public static final int IHDR_INTERLACE_NONE              = 0;
	
	/** The IHDR interlace method: Adam 7. */
	public static final int IHDR_INTERLACE_ADAM7             = 1;

}
