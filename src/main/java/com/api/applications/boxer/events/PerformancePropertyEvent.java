/*
 * Reports a change to a named performance setting. The new value is stored untyped, and the
 * protocol is null.
 */
package com.api.applications.boxer.events;

public class PerformancePropertyEvent extends ProtocolPropertyEvent 
{
	
	private String m_Property;
	private Object m_Value;
	
	/**
	 * Listeners compare getProperty() against these keys, so the string values must stay stable.
	 */
	public static final String REFRESH_RATE_PROPERTY          = "refresh_rate"; 
	public static final String DEBUG_LEVEL_PROPERTY           = "debug_level"; 
	public static final String ACQUISITION_THUMBNAIL_RESOLUTION = "acq_thumbnails";
	public static final String DATAREVIEW_THUMBNAIL_RESOLUTION  = "dr_thumbnails";
	public static final String PERF_MARKS                     = "perf_marks";
    public static final String XDCE_WRITE_INTERVAL_PROPERTY   = "xdce_write_interval";
	
	public PerformancePropertyEvent (String property, Object value)
	{
		// With a null protocol, the inherited isFromCurrentProtocol() returns true only while no
		// current protocol is set.
		super (new Boolean(true), null);
		m_Property = property;
		m_Value    = value;
	}
	
	public Object getValue ()
	{
		return m_Value;
	}
	
	public String getProperty ()
	{
		return m_Property;
	}

}
