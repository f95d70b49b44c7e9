/*
 * Holds a source object, an integer event id and a region rectangle, all set once by the
 * constructor.
 */
package com.api.iwl.event;

import java.awt.Rectangle;

public class ROIEvent 
{
/**
 * This is the only id constant defined here, and the constructor does not check eid against it.
 */
public static final int EID_ROI_POSITION_CHANGED = 0;
private Object m_Source = null;
private int m_EventID;
private Rectangle m_Roi = null;
	
	
public ROIEvent(Object source,
				int eid,
				Rectangle roi)
{
	m_Source = source;
	m_EventID = eid;
	m_Roi = roi;
}
	
	
public Object getSource()
{
	 return m_Source;
}
	
public int getEventID()
{
	return m_EventID;
}
	
public Rectangle getROI()
{
	return m_Roi;
}

}
