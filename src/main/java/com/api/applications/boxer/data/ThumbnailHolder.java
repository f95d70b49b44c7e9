/*
 * Collects the thumbnails of one channel, identified by an index and two filter names. It keeps
 * running totals of each thumbnail's min, max and mean so that channel-wide averages can be read
 * at any time. addThumbnailInfo, setThumbnailInfoList and clean each change the list and the
 * totals together, then notify PropertyChangeListeners under a property name that tells which
 * change happened. The average getters divide the totals by the panel count, so count and totals
 * should change only through these three methods.
 */
package com.api.applications.boxer.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public class ThumbnailHolder
{
	public final static String THUMBNAIL_LIST_SET_PROPERTY	 = "ThumbnailHolder.list_set";
	public final static String THUMBNAIL_LIST_ADD_PROPERTY	 = "ThumbnailHolder.thumbnail_added";
	public final static String THUMBNAIL_LIST_CLEAR_PROPERTY = "ThumbnailHolder.list_cleared";

	/* Control of listeners	*/
	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private
		  int	m_ChannelIndex	= -1
		;

	private
		String	m_ExFilterName   = null
			  , m_EmFilterName   = null
			  ;

	/**
	 * Number of panels the totals below cover; each average is a total divided by this count.
	 */
	private
	      int	m_TotalPanelCount  = 0
	;
	
	 private
	      double	m_TotalMin			 = 0d
	    , m_TotalMax			 = 0d
		, m_TotalMean		 = 0d
		;
	
	private
		Vector<ThumbnailInfo> m_ThumbnailInfoList	 = null
		;

	public ThumbnailHolder(int channelIndex, String exFilterName, String emFilterName)
	{
		super();
		m_ChannelIndex = channelIndex;
		m_EmFilterName = emFilterName;
		m_ExFilterName = exFilterName;
		
		m_ThumbnailInfoList  = new Vector<ThumbnailInfo>()
				;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		pcs.removePropertyChangeListener(listener);
	}

	public int getChannelIndex()
    {
		return m_ChannelIndex;
	}

	public String getExFilterName()
    {
		return m_ExFilterName;
	}

	public String getEmFilterName()
	{
		return m_EmFilterName;
	}

	public Vector<ThumbnailInfo> getThumbnailInfoList()
	{
		return m_ThumbnailInfoList;
	}

	public void setThumbnailInfoList(Vector<ThumbnailInfo> tils)
	{
		m_ThumbnailInfoList = tils;
		// Replacing the list keeps the current averages and rescales the totals to the new list
		// size; it does not read the new thumbnails. For example, 2 panels with a total min of 10
		// give an average of 5, and a new list of 4 makes the total min 20, so the average stays
		// 5. A null list leaves the count and totals as they were.
		if ( m_ThumbnailInfoList != null )
		{
			double min, max, mean;
			min = this.getChannelImageMin();
			max = this.getChannelImageMax();
			mean = this.getChannelImageMean();
			
			m_TotalPanelCount = m_ThumbnailInfoList.size();
			m_TotalMin = min * m_TotalPanelCount;
			m_TotalMax = max * m_TotalPanelCount;
			m_TotalMean = mean * m_TotalPanelCount;
			
		}
		// PropertyChangeSupport skips an event only when the old and new values are both non-null
		// and equal. Since the old value is passed as null, every call fires, even when the same
		// Vector is passed again.
		pcs.firePropertyChange(THUMBNAIL_LIST_SET_PROPERTY, null, m_ThumbnailInfoList);
	}	
	
	/**
	 * Adds one panel's statistics to the totals and stores its mean on the ThumbnailInfo itself.
	 * For example, adding min 10 and then min 30 gives a total of 40 over 2 panels, so
	 * getChannelImageMin returns 20.
	 */
	public void addThumbnailInfo(ThumbnailInfo ti, double min, double max, double mean)
	{
		ti.setChannelMean(mean);
		m_ThumbnailInfoList.addElement(ti);
		m_TotalPanelCount++;
		m_TotalMin += min;
		m_TotalMax += max;
		m_TotalMean += mean;
		pcs.firePropertyChange(THUMBNAIL_LIST_ADD_PROPERTY, null, m_ThumbnailInfoList);
	}
	
	/**
	 * Empties the existing Vector in place rather than replacing it, so listeners holding that
	 * Vector see it empty; the count and totals then go back to zero.
	 */
	public void clean()
	{
		m_ThumbnailInfoList.removeAllElements();
		m_TotalPanelCount = 0;
		m_TotalMin = 0d;
		m_TotalMax = 0d;
		m_TotalMean = 0d;
		pcs.firePropertyChange(THUMBNAIL_LIST_CLEAR_PROPERTY, null, m_ThumbnailInfoList);
	}
	
	public double getChannelImageMin()
	{
		double value = 0f;
		// With no panels the average is 0, which avoids a division by zero.
		if ( m_TotalPanelCount != 0 )
		{
			value = m_TotalMin / m_TotalPanelCount;
		}
		return value;
	}

	public double getChannelImageMax()
	{
		double value = 0f;
		if ( m_TotalPanelCount != 0 )
		{
			value = m_TotalMax / m_TotalPanelCount;
		}
		return value;
	}
	
	public double getChannelImageMean()
	{
		double value = 0f;
		if ( m_TotalPanelCount != 0 )
		{
			value = m_TotalMean / m_TotalPanelCount;
		}
		return value;
	}
	
	public void showInfo()
	{
		System.out.println("m_ChannelIndex    = " + m_ChannelIndex);
		System.out.println("m_ExFilterName    = " + m_ExFilterName);
		System.out.println("m_EmFilterName    = " + m_EmFilterName);
		System.out.println("m_TotalPanelCount = " + m_TotalPanelCount);
		System.out.println("m_TotalMin        = " + m_TotalMin);
		System.out.println("m_TotalMax        = " + m_TotalMax);
		System.out.println("m_TotalMean       = " + m_TotalMean);
	}
}
