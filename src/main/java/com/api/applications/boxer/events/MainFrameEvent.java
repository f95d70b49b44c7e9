/*
 * Generic event that asks the main frame to act. An int id picks the request, and two untyped
 * arguments carry its data. Receivers switch on getId() and cast getValue0() and getValue1() to
 * whatever that id expects.
 */
package com.api.applications.boxer.events;

import java.util.EventObject;

/**
 * EventObject for controlling the MainFrame.
 */

public class MainFrameEvent extends EventObject 
{
	/**
	 * Request ids are plain ints, not an enum, so any int is accepted. The value 7 is not defined
	 * in this list, so new ids must not reuse an existing number.
	 */
	public static final int CURSOR_REQUEST							=  1;
	public static final int STATUS_MESSAGE_REQUEST					=  2;
	public static final int EX_STATUS_MESSAGE_REQUEST				=  3;
	public static final int ERROR_MESSAGE_REQUEST					=  4;
	public static final int DISPLAY_IMAGE_VIEWER					=  5;
	public static final int ANALYSIS_TITLE_UPDATE					=  6;
	public static final int APERTURE_CALIBRATIONS_UPDATE			=  8;
	public static final int ANALYSIS_MANAGER_UPDATE					=  9;
	public static final int SET_PROGRESS_BAR_VISIBILITY				= 10;
	public static final int SET_PROGRESS_BAR_VALUE					= 11;
	public static final int LOG_FILE_ROTATED						= 12;
	public static final int CONTINUOUS_ACQUISITION_START			= 13;
	public static final int CONTINUOUS_ACQUISITION_FINISH			= 14;
	public static final int CONTINUOUS_ACQUISITION_IN_PROGRESS		= 15;
	public static final int PROTOCOL_PAGE_CHANGED					= 16;
	public static final int MEMORY_LIMITED_MODE						= 17;
	public static final int REPORT_LIST_CHANGED						= 18;
	public static final int COLOR_SCHEME_CHANGED					= 19;
	public static final int SAVE_LAF_TRACE_REQUEST					= 20;
	public static final int CHANGE_CODE_CHANGED						= 21;
	public static final int CHANGE_CODE_CLEARED						= 22;
	
	/**
	 * Both arguments are optional and default to null. Their meaning and type depend entirely on
	 * m_Id.
	 */
	private Object m_Arg0 = null;
	private Object m_Arg1 = null;
	private int m_Id      = 0;
	
	public MainFrameEvent (int id, Object arg0, Object arg1) 
	{
		// Every instance gets a new Boolean true as its source, so getSource() cannot identify the
		// sender.
		super(new Boolean(true));
		m_Arg0 = arg0;
		m_Arg1 = arg1;
		m_Id   = id;
	}
	
	public int getId ()
	{
		return m_Id;
	}
	
	public Object getValue0 ()
	{
		return m_Arg0;
	}
	
	public Object getValue1 ()
	{
		return m_Arg1;
	}
	
}
