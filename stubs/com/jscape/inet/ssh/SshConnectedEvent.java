/*
 * Stand-in for com.jscape.inet.ssh.SshConnectedEvent of the commercial JSCAPE Secure iNet library (not served by
 * Maven Central). Written from this project's callers; the work is handed on to JSch.
 */
package com.jscape.inet.ssh;

import java.util.EventObject;

public class SshConnectedEvent extends EventObject
{
	private final String m_Host;

	public SshConnectedEvent(Ssh source, String host)
	{
		super(source);
		m_Host = host;
	}

	public String getHost()
	{
		return m_Host;
	}
}
