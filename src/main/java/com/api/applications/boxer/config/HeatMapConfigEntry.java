/*
 * Holds display settings for one heat map key: value type, a printf-style format, whether it is
 * shown, a display name and a colour map name.
 */
package com.api.applications.boxer.config;

public class HeatMapConfigEntry
{
    public static final String SPECTRUM = "Spectrum";

	private String m_Key = "";
	/**
	 * Defaults to SPECTRUM, the only type constant defined here.
	 */
	private String m_Type = SPECTRUM;
	/**
	 * A String.format pattern; the default renders 3.14159 as "3.1".
	 */
	private String m_Format = "%.1f"; // default
	private Boolean m_Display = true;
	private String m_DisplayName = "";
	private String m_ColorMap = "Heat Map 2";
	
	public String getKey()
	{
		return m_Key;
	}
	
	public String getType()
	{
		return m_Type;
	}
	
	public String getFormat()
	{
		return m_Format;
	}

	
	public void setKey( String pKey )
	{
		m_Key = pKey;
	}
	
	public void setType( String pType )
	{
		m_Type = pType;
	}
	
	public void setFormat( String pFormat )
	{
		m_Format = pFormat;
	}

	public Boolean getDisplay()
	{
		return m_Display;
	}

	public void setDisplay(Boolean pDisplay)
	{
		m_Display = pDisplay;
	}
	
	public String getDisplayName()
	{
		return m_DisplayName;
	}


	public void setDisplayName(String pDisplayName)
	{
		m_DisplayName = pDisplayName;
	}


	public String getColorMap()
	{
		return m_ColorMap;
	}


	public void setColorMap(String pColorMap)
	{
		m_ColorMap = pColorMap;
	}
	
	
}
