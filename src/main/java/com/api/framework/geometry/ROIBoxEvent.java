/*
 * Immutable notice sent by RoiBox to its listeners, carrying the source object, the changed box
 * and an event ID.
 */
package com.api.framework.geometry;

public class ROIBoxEvent
{
	/**
	 * RoiBox sends RESIZED from its edge and corner setters and MOVED from setNewSize.
	 */
	public static final int RBE_ROI_BOX_MOVED   = 0;
	public static final int RBE_ROI_BOX_RESIZED = 1;
	
	private RoiBox m_RoiBox;
	private Object m_Object;
	private int m_EventID;
	
	public ROIBoxEvent(Object co, RoiBox r, int EventID)
	{
		m_Object  = co;
		m_RoiBox  = r;
		m_EventID = EventID;
	}
	
	public RoiBox getRoiBox()
	{
		return(m_RoiBox);
	}
	
	public Object getSource()
	{
		return(m_Object);
	}
	
	public int getID()
	{
		return(m_EventID);
	}
}
