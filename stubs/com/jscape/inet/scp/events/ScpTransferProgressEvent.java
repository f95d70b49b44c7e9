/*
 * Stand-in for com.jscape.inet.scp.events.ScpTransferProgressEvent of the commercial JSCAPE Secure iNet library (not served
 * by Maven Central). Written from this project's callers; the work is handed on to JSch.
 */
package com.jscape.inet.scp.events;

import java.util.EventObject;

/**
 * Sent after each block of a file is transferred.
 */
public class ScpTransferProgressEvent extends EventObject
{
	private final String m_Filename;
	private final long m_TransferredBytes;

	public ScpTransferProgressEvent(Object source, String filename, long transferredBytes)
	{
		super(source);
		m_Filename = filename;
		m_TransferredBytes = transferredBytes;
	}

	public String getFilename()
	{
		return m_Filename;
	}

	/**
	 * @return bytes of this file transferred so far
	 */
	public long getTransferredBytes()
	{
		return m_TransferredBytes;
	}
}
