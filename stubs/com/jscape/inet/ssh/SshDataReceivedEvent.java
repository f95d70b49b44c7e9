/*
 * Stand-in for com.jscape.inet.ssh.SshDataReceivedEvent of the commercial JSCAPE Secure iNet library (not served by
 * Maven Central). Written from this project's callers; the work is handed on to JSch.
 */
package com.jscape.inet.ssh;

import java.util.EventObject;

/**
 * A piece of the remote shell's output, as it arrived.
 */
public class SshDataReceivedEvent extends EventObject
{
	private final String m_Data;

	public SshDataReceivedEvent(Ssh source, String data)
	{
		super(source);
		m_Data = data;
	}

	public String getData()
	{
		return m_Data;
	}
}
