package com.api.image.formats.ome;

import com.api.image.FiveDImage;
import com.api.image.formats.OmeImageConstants;

/**
 * Channel Information
 * 
 * Holds the information related to one OME channel.
 *
 */
public class
OmeChannelInfo
{
	/**
	 * Index from the ChannelComponent element; channels with no such element keep 0.
	 */
	public int m_Index;					// Channel number
	public String m_Name;				// Channel name
	public String m_PhotoInterp;		// "monochrome", "RGB", "ARGB", "CMYK", "HSV"
	public String m_SamplesPerPixel;
	public String m_ExWave;				// Excitation wavelength
	private float m_Min;
	private float m_Max;
	/*
	 * Class method set5DImage
	 * 
	 * Set default min and max to be values associated with FiveDImage data type.
	 *
	 */
	public void 
	set5DImage(FiveDImage p_5DImage)
	{
	    // Replaces any custom min/max, so custom values must be set after this call to survive.
	    m_Min = 0;
	    m_Max = p_5DImage.getDataTypeValueMax();
	    m_UsesDefaultMinMax = true;
	}
	
	/*
	 * Class method setChannelMin
	 * 
	 * This method is used to set the Min value for the channel display.
	 *
	 */
	public void setChannelMin(float min)
	{
		m_Min = min;
		m_UsesDefaultMinMax = false;
	}
	
	/*
	 * Class method getChannelMin
	 * 
	 * This method is used to get the Min value for the channel display.
	 *
	 */
	public float getChannelMin()
	{
		return m_Min;
	}

	/*
	 * Class method setChannelMax
	 * 
	 * This method is used to set the Max value for the channel display.
	 *
	 */
	public void setChannelMax(float max)
	{
		m_Max = max;
		m_UsesDefaultMinMax = false;
	}
	
	/*
	 * Class method getChannelMax
	 * 
	 * This method is used to get the Max value for the channel display.
	 *
	 */
	public float getChannelMax()
	{
		return m_Max;
	}

	/**
	 * Class method isUsingDefaultMinMax
	 * 
	 * This method is used to determine whether
	 * the channel has been assigned custom min/max values or not.
	 */
	public boolean isUsingDefaultMinMax()
	{
	    return m_UsesDefaultMinMax;
	}
	
	/**
	 * Cleared by either setter and set again by set5DImage; reports whether min/max still hold the
	 * data-type defaults.
	 */
	private boolean m_UsesDefaultMinMax = true;
	
	/*
	 * Class method getPhotoInterp
	 * 
	 * Returns numeric code for the photometric interpretation mode:
	 * 0 monochrome, 1 RGB, 2 ARGB, 3 CMYK, 4 HSV, -1 unknown.
	 *
	 */
	public int 
	getPhotoInterp()
	{
		// Null means monochrome, while a non-null value that matches none of the names means
		// unknown.
		int type = OmeImageConstants.PHOTOINTERP_MONO;
		
		if (m_PhotoInterp != null)
		{
			if (m_PhotoInterp.equals(OmeImageConstants.VALUE_PHOTOINTERP_MONO))
				type = OmeImageConstants.PHOTOINTERP_MONO;
			else if (m_PhotoInterp.equals(OmeImageConstants.VALUE_PHOTOINTERP_RGB))
				type = OmeImageConstants.PHOTOINTERP_RGB;
			else if (m_PhotoInterp.equals(OmeImageConstants.VALUE_PHOTOINTERP_ARGB))
				type = OmeImageConstants.PHOTOINTERP_ARGB;
			else if (m_PhotoInterp.equals(OmeImageConstants.VALUE_PHOTOINTERP_CMYK))
				type = OmeImageConstants.PHOTOINTERP_CMYK;
			else if (m_PhotoInterp.equals(OmeImageConstants.VALUE_PHOTOINTERP_HSV))
				type = OmeImageConstants.PHOTOINTERP_HSV;
			else
				type = OmeImageConstants.PHOTOINTERP_UNKNOWN; 
		}
		
		return type;
	}
	
	/*
	 * Class method toString
	 * 
	 */
	public String
	toString()
	{
		return "m_Index=" + m_Index + " " + 
			"m_Name=" + m_Name + " " +
			"m_PhotoInterp=" + m_PhotoInterp + " " +
			"m_SamplesPerPixel=" + m_SamplesPerPixel + " " +
			"m_ExWave=" + m_ExWave + " " +
			"m_Min=" + m_Min + " " + 
			"m_Max=" + m_Max;

	}
}
