/*
 * Mutable holder for image processing notifications. An integer id from the EID_ constants names
 * the kind of event, and that id decides what the two untyped values, the saving task, the image
 * stack and the image path mean. It does not extend EventObject, so it has no source.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.data.SavingToNetworkDriveTask;
import com.api.applications.boxer.data.imagestack.ImageStack;

public class BoxerImageProcessEvent
{
	/**
	 * Ids run one after another from 0 to 12; a new id must not reuse one of these values, or
	 * listeners that branch on getEventID cannot tell the events apart.
	 */
	public static final int EID_TIFF_IMAGE_FILE_SAVED_SUCCESS = 0;
	public static final int EID_TIFF_IMAGE_FILE_SAVED_FAILED = 1;
	public static final int EID_XDCE_FILE_SAVED_SUCCESS = 2;
	public static final int EID_DV_IMAGE_FILE_SAVED_SUCCESS = 3;
	public static final int EID_D3D_LOG_CREATED = 4;
	public static final int EID_REMOTE_IMAGE_COPIED = 5;
	public static final int EID_REVIEW_SCAN_ANALYSES_FINISHED = 6;
	public static final int EID_ALL_REVIEW_SCANS_FINSISHED = 7;
	public static final int EID_XFPC_FILE_READY = 8;
	public static final int EID_REPORT_FILE_SAVED_SUCCESS = 9;
	public static final int EID_MINI_SCAN_IS_COMPLETE_STEP_0 = 10;
	public static final int EID_MINI_SCAN_IS_COMPLETE = 11;
	
	public static final int EID_3DD_SCAN_FINISHED = 12;
	
	private int m_EventID;

	private Object m_Value;
	
	private Object m_Value1;
	
	private SavingToNetworkDriveTask m_SavingToNetworkDriveTask;
	
	private ImageStack m_ImageStack;
	private String m_ImagePath;
	
	
	/**
	 * Leaves the id at 0, which equals EID_TIFF_IMAGE_FILE_SAVED_SUCCESS, so callers should set
	 * the id explicitly.
	 */
	public BoxerImageProcessEvent()
	{
	}
	
	/**
	 * Sets only the id and the first value; the other fields stay null until their setters are
	 * called.
	 */
	public BoxerImageProcessEvent( int aEventID, Object aValue )
	{
		m_EventID = aEventID;
		m_Value = aValue;
	}

	public int getEventID()
	{
		return m_EventID;
	}

	public void setEventID( int aEventID )
	{
		m_EventID = aEventID;
	}

	public Object getValue()
	{
		return m_Value;
	}

	public void setValue( Object aValue )
	{
		m_Value = aValue;
	}

	public Object getValue1()
	{
		return m_Value1;
	}

	public void setValue1( Object aValue )
	{
		m_Value1 = aValue;
	}

	public void setSavingToNetworkDriveTask( SavingToNetworkDriveTask aSavingToNetworkDriveTask )
	{
		m_SavingToNetworkDriveTask = aSavingToNetworkDriveTask;
	}

	public SavingToNetworkDriveTask getSavingToNetworkDriveTask()
	{
		return m_SavingToNetworkDriveTask;
	}

	public void setImageStack( ImageStack aImageStack )
	{
		m_ImageStack = aImageStack;
	}

	public ImageStack getImageStack()
	{
		return m_ImageStack;
	}

	public void setImagePath( String aImagePath )
	{
		m_ImagePath = aImagePath;
	}

	public String getImagePath()
	{
		return m_ImagePath;
	}
}
