/*
 * Stand-in for com.jscape.inet.scp.events.ScpFileUploadedEvent of the commercial JSCAPE Secure iNet library (not served
 * by Maven Central). Written from this project's callers; the work is handed on to JSch.
 */
package com.jscape.inet.scp.events;

import java.util.EventObject;

public class ScpFileUploadedEvent extends EventObject
{
	private final String m_Filename;

	public ScpFileUploadedEvent(Object source, String filename)
	{
		super(source);
		m_Filename = filename;
	}

	public String getFilename()
	{
		return m_Filename;
	}
}
