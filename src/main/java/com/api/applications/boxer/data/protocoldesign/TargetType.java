package com.api.applications.boxer.data.protocoldesign;

/**
 * One entry of the configuration's target map: the kind of target (e.g. nuclei) a channel with the
 * given excitation and emission filters images. Wavelengths store only the type name.
 */
public class TargetType
{
	private static final String DEFAULT_TARGET_TYPE = "Other";

	/**
	 * toString gives only the type, and it is null until setType is called.
	 */
	private String m_Type;
	private String m_ExFilter;
	private String m_EmFilter;

	/**
	 * @return the type name a new channel starts with
	 */
	public static String getDefaultTargetType()
	{
		return DEFAULT_TARGET_TYPE;
	}

	public String getType()
	{
		return m_Type;
	}

	public void setType(String type)
	{
		m_Type = type;
	}

	public void setExFilter(String exFilter)
	{
		m_ExFilter = exFilter;
	}

	public void setEmFilter(String emFilter)
	{
		m_EmFilter = emFilter;
	}

	@Override
	public String toString()
	{
		return m_Type;
	}
}
