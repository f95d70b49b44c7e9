package com.api.tools;

import java.util.EventObject;

/**
 * A simple event that passes information to an associated
 * <code>@link ToolListener</code> object.
 */
public class ToolEvent extends EventObject {

	/**
	 * Fixed so serialized events stay compatible while the field layout is unchanged.
	 */
	private static final long serialVersionUID = -3143289887546633277L;
	private String m_EventName;
	private int m_EventID;

	/**
	 * Constructor.
	 * 
	 * @param source The object creating the event.
	 * @param eventID An integer giving the event ID.
	 * @param name The name of the event.
	 */
	public ToolEvent(Object source, int eventID, String name) {
		super(source);
		m_EventID = eventID;
		// The name is stored as given and may be null.
		m_EventName = name;
	}

	/**
	 * Gets the numeric event ID.
	 * 
	 * @return the ID of the event.
	 */
	public int getEventID() {
		return m_EventID;
	}

	/**
	 * Gets the name of the event.
	 * 
	 * @return The name of the event.
	 */
	public String getEventName() {
		return m_EventName;
	}
}
