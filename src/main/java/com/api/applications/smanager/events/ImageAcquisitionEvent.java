package com.api.applications.smanager.events;

/**
 * Event passed to ImageAcquisitionListener. Only the source and ID are set by every constructor.
 * The description and value stay null unless a longer constructor or setValue supplies them.
 */
public class ImageAcquisitionEvent 
{
	private Object 		m_Source; 
	private int			m_EventID; 
	private String		m_Description; 
	private Object		m_Value;
	
	/**
	 * The only ID defined here. Other IDs are not checked, so any int is accepted.
	 */
	public static final int EID_PREVIEW_IMAGE_IS_READY = 0;
	
	/** Constructor
	 * 
	 * @param src		Source of the event.
	 * @param eventID	Identifier of the event.
	 */
	public ImageAcquisitionEvent(Object src, int eventID)
	{
		m_Source = src;
		m_EventID = eventID;
		m_Description = null;
		m_Value = null;
	}
	
	/** Constructor
	 * 
	 * @param src		Source of the event.
	 * @param eventID	Identifier of the event.
	 * @param description	A text description describing event.
	 */
	public ImageAcquisitionEvent(Object src, int eventID, String description)
	{
		m_Source = src;
		m_EventID = eventID;
		m_Description = description;
		m_Value = null;
	}
	
	/** Constructor
	 * 
	 * @param src		Source of the event.
	 * @param eventID	Identifier of the event.
	 * @param description	A text description describing event.
	 * @param value		A value pertaining to this event.
	 */
	public ImageAcquisitionEvent(Object src, int eventID, String description, Object value)
	{
		m_Source = src;
		m_EventID = eventID;
		m_Description = description;
		m_Value = value;
	}
	
	/**
	 * @return Source of event.
	 */
	public Object getSource()
	{
		return m_Source;
	}
	
	/** 
	 * @return Identifier of event.
	 */
	public int getID()
	{
		return m_EventID;
	}
	
	/** Retrieve description of event.
	 * 
	 * @return		Description of event.
	 */
	public String getDescription()
	{
		return m_Description;
	}
	
	/** Retrieve value pertaining to this event.
	 * 
	 * @return		Event value (if one has been added).
	 */
	public Object getValue()
	{
		return m_Value;
	}
	
	/** Set event value.
	 */
	public void setValue(Object value)
	{
		// This is the only field that can change after construction. Listeners that share one
		// event instance will see each other's writes.
		m_Value = value;
	}
}
