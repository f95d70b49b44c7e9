/*
 * Stand-in for com.jscape.inet.ssh.SshListener of the commercial JSCAPE Secure iNet library (not served by
 * Maven Central). Written from this project's callers; the work is handed on to JSch.
 */
package com.jscape.inet.ssh;

import java.util.EventListener;

/**
 * connected is called from Ssh.connect(); dataReceived and disconnected from the thread that
 * reads the shell output.
 */
public interface SshListener extends EventListener
{
	void connected(SshConnectedEvent event);

	void dataReceived(SshDataReceivedEvent event);

	void disconnected(SshDisconnectedEvent event);
}
