package com.api.applications.boxer.utils;

import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.FFCMap;

/**
 * Key of the flat-field correction map: the excitation and emission filter names of a channel.
 */
public class FFCMapKey
{
	private final String m_ExFilterName;
	private final String m_EmFilterName;

	public FFCMapKey(String exFilterName, String emFilterName)
	{
		m_ExFilterName = exFilterName;
		m_EmFilterName = emFilterName;
	}

	public FFCMapKey(FFCMap map)
	{
		this(map.getExFilterName(), map.getEmFilterName());
	}

	public FFCMapKey(ChannelSetupInfo channelSetupInfo)
	{
		this(channelSetupInfo.getExFilterName(), channelSetupInfo.getEmFilterName());
	}

	@Override
	public int hashCode()
	{
		int result = 31 + ((m_ExFilterName == null) ? 0 : m_ExFilterName.hashCode());
		return 31 * result + ((m_EmFilterName == null) ? 0 : m_EmFilterName.hashCode());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		FFCMapKey other = (FFCMapKey) obj;
		return (m_ExFilterName == null ? other.m_ExFilterName == null : m_ExFilterName.equals(other.m_ExFilterName))
		        && (m_EmFilterName == null ? other.m_EmFilterName == null : m_EmFilterName.equals(other.m_EmFilterName));
	}
}
