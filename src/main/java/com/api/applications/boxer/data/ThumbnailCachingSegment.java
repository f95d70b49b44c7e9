/*
 * Serializable holder for one Vector of ThumbnailInfo, stored and returned by reference and null
 * until set, so a thumbnail list is kept as one object.
 */
package com.api.applications.boxer.data;

import java.io.Serializable;
import java.util.Vector;

public class ThumbnailCachingSegment implements Serializable
{
	private Vector<ThumbnailInfo> m_ThumbnailInfoList = null;

	public ThumbnailCachingSegment()
	{
		super();
	}

	public void setThumbnailInfoList(Vector<ThumbnailInfo> tils)
	{
		m_ThumbnailInfoList = tils;
	}

	public Vector<ThumbnailInfo> getThumbnailInfoList()
	{
		return m_ThumbnailInfoList;
	}
}
