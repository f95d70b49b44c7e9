package com.api.applications.boxer.events;

/**
 * This event is used to communicate between components of the PlateView component, when
 * a user interacts with the PlateViewComponent. It carries with it a Reason and an
 * optional info object describing the request.
 */

public class PlateViewEvent 
{
	/**
	 * This enum lists the requests sent between the PlateView components.
	 */
	public enum Reason 
	{
		PLATE_CONFIG_INFO_UPDATE_NEEDED, 
		CURRENT_SELECTED_WELLS_UPDATE_NEEDED,
	};
	
	private Object m_Source = null;
	/**
	 * The meaning of the info object depends on the Reason, and it may be null.
	 */
	private Object m_Info   = null;
	private Reason m_Reason;
	
	public PlateViewEvent (Object source, Reason reason, Object info)
	{
	 	m_Source = source;
	 	m_Reason = reason;
		m_Info = info;

	}
	
	/**
	 * @return m_Source
	 */
	public Object getSourceObject () 
	{
		return m_Source;
	}
	
	/**
	 * @return m_Info
	 */
	public Object getInfo () 
	{
		return m_Info;
	}

	/**
	 * @return m_Reason
	 */
	public Reason getReason() 
	{
		return m_Reason;
	}
}
