package com.api.image.formats.ome;

/**
 * OME Pixels
 * 
 * The 5D Image image is represented as Pixels in OME.
 *  
 */
public class OmePixels 
{
	/**
	 * Class method constructor
	 * 
	 * Creates unique pixel ID
	 */
	public OmePixels()
	{
		// The ID is fixed at construction, and each instance gets a new one.
		m_ID = OmeGuid.generateGUID(OmeGuid.Pixels);
	}
	
	/**
	 * Class method getGUID
	 * 
	 * Returns globally unique ID 
	 * for OME pixels.
	 */
	public String getGUID()
	{
		return m_ID;
	}
	
	// globally unique ID
	private String m_ID;
}
