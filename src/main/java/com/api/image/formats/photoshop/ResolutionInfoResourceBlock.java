package com.api.image.formats.photoshop;

import com.api.framework.util.InterfaceByteArrayIO;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * ResolutionInfo structure
 * +-+-+-+-+-+-+-+--+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *
 * Size		Description
 * +----------------------------------------------------------------
 *  4		Fixed Horizontal resolution
 *  2		WORD Horizontal resolution units 1=pixels/inch 2=pixels/cm
 *  2		WORD Display width as 1=inches 2=cm 3=points 4=columns
 *  4		Fixed Vertical resolution
 *  2		WORD Vertical resolution units 1=pixels/inch 2=pixels/cm
 *  2		WORD Display height as 1=inches 2=cm 3=points 4=columns
 * +----------------------------------------------------------------
 */
public class 
ResolutionInfoResourceBlock
extends ImageResourceBlock
{
	/**
	* Class constructor
	* 
	*/
	public
	ResolutionInfoResourceBlock()
	{
		_init();
	}
	
	/**
	* Class constructor
	* 
	*/
	public
	ResolutionInfoResourceBlock(int p_Width, int p_Height)
	{
		_init();
	}

	/*
	 * Class method _init
	 * 
	 */
	private void 
	_init()
	{
		// Defaults give 300 pixels/inch in both directions with inch display units.
		m_ID = IRB_1005; 
		m_Type = PS_IMAGE_RESOURCE_TYPE_VALUE;
		m_ValidSize = DATA_SIZE;
		
		m_HorizResUpper = DEFAULT_RESOLUTION;
		m_HorizResLower = 0;
		m_HorizResUnits = PIXELS_PER_INCH;
		m_HorizUnits = UNIT_INCHES;
		
		m_VertResUpper = DEFAULT_RESOLUTION;
		m_VertResLower = 0;
		m_VertResUnits = PIXELS_PER_INCH;
		m_VertUnits = UNIT_INCHES;
		
		// Set here so getBlockSize is right (12 + 16 = 28) before write is ever called.
		m_DataLen = DATA_SIZE;
	}

	/**
	* Class method read
	* 	
	* Read header info and data.
	*
	*/
	public int read(InterfaceByteArrayIO p_IO, byte[] p_Buf, int pOffset)
	{
		int numRead = super.read(p_IO, p_Buf, pOffset);

		// Each Fixed value is read as two shorts, integer part then fraction; eight shorts fill
		// the 16 data bytes.
		m_HorizResUpper = p_IO.readShort(0, m_Data);
		m_HorizResLower = p_IO.readShort(2, m_Data);	// No decimal points
		m_HorizResUnits = p_IO.readShort(4, m_Data);
		m_HorizUnits = p_IO.readShort(6, m_Data);
		m_VertResUpper = p_IO.readShort(8, m_Data);
		m_VertResLower = p_IO.readShort(10, m_Data);	// No decimal points
		m_VertResUnits = p_IO.readShort(12, m_Data);
		m_VertUnits = p_IO.readShort(14, m_Data);
		
		return numRead;
	}

	/**
	 * Class method getHorizontalResolution
	 * 
	 * Returns the horizontal resolution
	 * from an upper and lower register that,
	 * in the Photoshop file format, is used
	 * to represent a fixed-point variable.
	 */
	public float
	getHorizontalResolution()
	{
	    // 16.16 fixed point: integer part plus fraction
	    return m_HorizResUpper + (m_HorizResLower & 0xFFFF) / 65536.0f;
	}
	
	/**
	 * Class method getHorizontalResolutionUnits
	 * 
	 * Returns the units in which the 
	 * horizontal resolution is defined.
	 */
	public int
	getHorizontalResolutionUnits()
	{
	    return m_HorizResUnits;
	}

	/**
	 * Class method getWidthUnits
	 * 
	 * Returns the units of width.
	 */
	public int
	getWidthUnits()
	{
	    return m_HorizUnits;
	}
	

	/**
	 * Class method getVerticalResolution
	 * 
	 * Returns the vertical resolution
	 * from an upper and lower register that,
	 * in the Photoshop file format, is used
	 * to represent a fixed-point variable.
	 */
	public float
	getVerticalResolution()
	{
	    // 16.16 fixed point: integer part plus fraction
	    return m_VertResUpper + (m_VertResLower & 0xFFFF) / 65536.0f;
	}

	/**
	 * Class method getVerticalResolutionUnits
	 * 
	 * Returns the units in which the 
	 * vertical resolution is defined.
	 */
	public int
	getVerticalResolutionUnits()
	{
	    return m_VertResUnits;
	}
	
	/**
	 * Class method getHeightUnits
	 * 
	 * Returns the units of height.
	 */
	public int
	getHeightUnits()
	{
	    return m_VertUnits;
	}

	/**
	 * Class method write
	 * 
	 * Writes Image Resource Block and 
	 * resolution info to output stream.
	 */
	public void
	write(InterfaceByteArrayIO p_IO, BufferedOutputStream p_Stream)
	throws IOException
	{
	    //	data
	    m_Data = new byte[DATA_SIZE];
	    // Data is rebuilt from the fields, so the output reflects the parsed or default values,
	    // not the bytes originally read.
	    m_DataLen = DATA_SIZE;
	    p_IO.writeShort(m_HorizResUpper, 0, m_Data);
	    p_IO.writeShort(m_HorizResLower, 2, m_Data);
	    p_IO.writeShort(m_HorizResUnits, 4, m_Data);
	    p_IO.writeShort(m_HorizUnits, 6, m_Data);
	    p_IO.writeShort(m_VertResUpper, 8, m_Data);
	    p_IO.writeShort(m_VertResLower, 10, m_Data);
	    p_IO.writeShort(m_VertResUnits, 12, m_Data);
	    p_IO.writeShort(m_VertUnits, 14, m_Data);
	    
	    //	image resource block
	    super.write(p_IO, p_Stream);
	}
	
	//	horizontal dpi
	private short m_HorizResUpper;
	/**
	 * Fraction part of the 16.16 value; the getters mask it with 0xFFFF so it is read as unsigned,
	 * e.g. 0x8000 adds 0.5.
	 */
	private short m_HorizResLower;

	//	horizontal dpi units
	private short m_HorizResUnits;
	
	//	vertical dpi
	private short m_VertResUpper;
	private short m_VertResLower;
	
	//	vertical dpi units
	private short m_VertResUnits;
	
	//	image dimension units
	private short m_HorizUnits;
	private short m_VertUnits;
	

	//	constants
	private final static short DEFAULT_RESOLUTION = 300;
	/**
	 * Eight 2-byte fields: two Fixed values as two shorts each plus four unit words.
	 */
	private final static int DATA_SIZE = 16;
													
	//	resolution units	
	public final static short UNIT_INCHES = 1;
	public final static short UNIT_CM = 2;
	public final static short UNIT_POINTS = 3;
	public final static short UNIT_COLUMNS = 4;
	/**
	 * Resolution unit codes share values with display units (1, 2) but belong to different fields.
	 */
	public final static short PIXELS_PER_INCH = 1;
	public final static short PIXELS_PER_CM = 2;
}
