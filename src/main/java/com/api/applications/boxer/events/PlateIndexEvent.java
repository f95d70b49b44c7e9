package com.api.applications.boxer.events;

import com.api.applications.boxer.data.ScannedWellInfo;

import java.awt.Point;

/**
 * This event is used to communicate between components of the PlateView component, when
 * a user interacts with the PlateIndexComponent. It carries with it a ScannedWellInfo object,
 * which is a representation of the plate well data at the time of the request.
 */

public class PlateIndexEvent 
{
	/**
	 * The event ids run from 0 to 10 with no gaps and are compared against getEventID.
	 */
	public static final int EID_EXPLORE_IMAGE             = 0;
	public static final int EID_SAVE_FUSED_IMAGE          = 1;
	public static final int EID_WELL_DOUBLE_CLICKED       = 2;
	public static final int EID_WELL_SINGLE_CLICK         = 3;
	public static final int EID_WELLS_SELECTED_FOR_FUSING = 4;
	public static final int EID_WELLS_DESELECTED          = 5;
	public static final int EID_DISPLAY_TIME_SERIES_POINT_CHART = 6;
	public static final int EID_EXPLORE_IMAGE_BY_CHANNEL     = 7;
	public static final int EID_WELL_MOUSE_MOVE              = 8;
	public static final int EID_WELL_ZT_CHANGED              = 9;
        public static final int EID_EXPORT_HEATMAP_AS_CSV        = 10;
	
	/**
	 * This class does not extend EventObject, so a null source is allowed here and the source is
	 * read through getSourceObject.
	 */
	private Object            m_Source             = null;
	/**
	 * The field starts at -1, but every constructor replaces it with the id passed in.
	 */
	private int               m_EventID            = -1;
	private ScannedWellInfo   m_ScannedWellInfo    = null;
	/**
	 * The trigger location is not set by the constructor, so it stays null until
	 * setEventTriggerLocation is called, for example for a mouse event.
	 */
	private Point             m_EventTriggerLocation = null;
	
	public PlateIndexEvent (Object source, int event_id, ScannedWellInfo scannedWellInfo)
	{
	 	m_Source         = source;
	 	m_EventID        = event_id;
	 	m_ScannedWellInfo = scannedWellInfo;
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

	/**
	 * @return m_ScannedWellInfo
	 */
	public ScannedWellInfo getScannedWellInfo () 
	{
		return m_ScannedWellInfo;
	}

	/**
	 * @return m_EventTriggerLocation
	 */
	public Point getEventTriggerLocation() 
	{
		return m_EventTriggerLocation;
	}

	/**
	 * @param the_eventTriggerLocation 
	 */
	public void setEventTriggerLocation(Point the_eventTriggerLocation) 
	{
		m_EventTriggerLocation = the_eventTriggerLocation;
	}

}
