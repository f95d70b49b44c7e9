/*
 * Reports a change in the wavelength chooser. An int id names what changed, and each constructor
 * fills only the fields that change needs: visual items, a render mode, or a source and wavelength
 * name. The lookup table is never set by a constructor, only through setLut.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.WavelengthVisualItem;

import java.util.Vector;

public class WavelengthChooserEvent 
{
	/**
	 * Ids 5 and 6 lack the EID_ prefix but belong to the same numbering; listeners must handle all
	 * eight values.
	 */
	public static final int EID_WAVELENGTH_SELECTION_CHANGED   = 0;
	public static final int EID_LUT_SELECTION_CHANGED          = 1;
	public static final int EID_RGB_SELECTION_CHANGED          = 2;
	public static final int EID_BLENDED_SELECTION_CHANGED      = 3;
	public static final int EID_LOOKUP_SELECTION_CHANGED       = 4;
	public static final int FUSED_RGB_SELECTION_CHANGED        = 5;
	public static final int FUSED_BLENDED_SELECTION_CHANGED    = 6;
	public static final int EID_DISPLAY_MODE_CHANGED           = 7;
	
	private Object   m_Source         = null;
	private int      m_EventID        = -1;
    /**
     * Fields not filled by the chosen constructor keep these defaults: null references and -1 for
     * the render mode.
     */
    private String   m_WavelengthName = null;
    private byte m_Lut[][]            = null;
    private int    m_RenderMode       = -1;
    private Vector<WavelengthVisualItem> m_WavelengthVisualItems;
    
    /**
     * This constructor, like the two visual-item ones, leaves the source null.
     */
    public WavelengthChooserEvent (int eventID)
    {
    	m_EventID = eventID;
    }
    
	public WavelengthChooserEvent (int eventID, Vector<WavelengthVisualItem> wavelengthVisualItems)
    {
    	m_EventID = eventID;
    	m_WavelengthVisualItems = wavelengthVisualItems;
    }

    public WavelengthChooserEvent (int eventID, Vector<WavelengthVisualItem> wavelengthVisualItems, int renderMode)
    {
    	m_EventID = eventID;
    	m_WavelengthVisualItems = wavelengthVisualItems;
    	m_RenderMode            = renderMode;
    }
    
    /**
     * Only this constructor sets the source and wavelength name. Events built any other way return
     * null from getSourceObject().
     */
    public WavelengthChooserEvent (Object source, int event_id, String wavelengthString)
    {
    	m_Source = source;
    	m_EventID = event_id;
    	m_WavelengthName = wavelengthString;
    }
    
	/**
	 * @return event_id
	 */
	public int getEventID () 
	{
		return m_EventID;
	}
	
	/**
	 * @return m_Source
	 */
	public Object getSourceObject () 
	{
		return m_Source;
	}
	
    public String getWavelengthName ()
    {
    	return m_WavelengthName;
    }
    
    /**
     * The returned array is the stored one, so changes made by a listener are seen by any later
     * reader.
     */
    public byte [][] getLut ()
    {
    	return m_Lut;
    }
    
    public void setLut (byte [][] lut)
    {
    	m_Lut = lut;
    }
    
    /**
     * Prints the id, the name, and only whether the lookup table is null, to standard output.
     */
    public void showInfo ()
    {
    	System.out.println ("m_EventID        = " + m_EventID);
    	System.out.println ("m_WavelengthName = " + m_WavelengthName);
    	if (m_Lut != null)
    	{
    		System.out.println ("m_Lut is not null");
    	}
    	else
    	{
    		System.out.println ("m_Lut is null");
    	}
    }

	/**
	 * @return the m_WavelengthVisualItems
	 */
	public Vector<WavelengthVisualItem> getWavelengthVisualItems() 
	{
		return m_WavelengthVisualItems;
	}
	
	/**
	 * Stays -1 unless the three-argument constructor or setRenderMode set it.
	 */
	public int getRenderMode ()
	{
		return m_RenderMode;
	}
	
	public void setRenderMode (int renderMode)
	{
		m_RenderMode = renderMode;
    }
}
