/*
 * Immutable event value carrying an event identifier, the object that raised it and an autofocus
 * range mode, all fixed at construction and read back through getters. SAF_METHOD_CHANGED is the
 * only identifier defined in this class.
 */
package com.api.icsconnector.events;

import com.api.icsconnector.data.SoftwareAutoFocusModel;

public class SoftwareAutoFocusEvent
{

	public static final int SAF_METHOD_CHANGED = 0;
	private final Object m_SourceObject;
	private final int m_EventID;
	private final SoftwareAutoFocusModel.AutoFocusRange m_RangeMode;

	public SoftwareAutoFocusEvent(int eventID, Object source, SoftwareAutoFocusModel.AutoFocusRange rangeMode)
	{
		m_EventID = eventID;
		m_SourceObject = source;
		m_RangeMode = rangeMode;
	}

	public Object getSourceObject()
	{
		return m_SourceObject;
	}

	public int getEventID()
	{
		return m_EventID;
	}
	
	public SoftwareAutoFocusModel.AutoFocusRange getRangeMode() {
		return m_RangeMode;
	}
}
