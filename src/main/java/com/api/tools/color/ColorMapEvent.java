/*
 * Carries one of the two CME_ codes for a colormap change, plus the object that raised it, to
 * handleColorMapManagerStateChange.
 */
package com.api.tools.color;

public class ColorMapEvent {
	public static final int CME_ADDED_COLORMAP = 0;
	public static final int CME_EDITED_COLORMAP = 1;
	
	private final Object m_SourceObject;
	private final int m_EventID;
	
	public ColorMapEvent(Object sourceObject, int eventID) {
		m_EventID = eventID;
		m_SourceObject = sourceObject;
	}
	
	public Object getSourceObject() {
		return m_SourceObject;
	}
	
	public int getEventID() {
		return m_EventID;
	}
}
