package com.api.framework.query;

/** 
 * This class is sent to all {@link IQueryManagementListener}s to identify that a query template
 * was added, modified or removed.
 * 
 */
public class QueryManagementEvent
{	
	// METHODS ///////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 * 
	 * @param template to which this event occured.
	 * @param eventType the kind of change that occured
	 */
	public QueryManagementEvent( QueryTemplate template, QueryManager.ManagementEventType eventType )
	{
		// Both values are fixed at construction, since the class has no setters.
		m_Template = template;
		m_EventType = eventType;
	}

	/**
	 * Obtain the event type.
	 * 
	 * @return The type of event.
	 */
	public QueryManager.ManagementEventType getType() { return m_EventType; }

	/**
	 * Obtain the affected template.
	 * 
	 * @return The template affected by this event.
	 */
	public QueryTemplate getTemplate() { return m_Template; }
	
	// MEMBERS ///////////////////////////////////////////////////////////////

	/** The Template to which this event applies. */
	private QueryTemplate m_Template;

	/** The type of this event. */
	private QueryManager.ManagementEventType m_EventType;

}
