/*
 * Stand-in for com.jscape.inet.ssh.SshException of the commercial JSCAPE Secure iNet library (not served by
 * Maven Central). Written from this project's callers; the work is handed on to JSch.
 */
package com.jscape.inet.ssh;

/**
 * Failure to open or authenticate the SSH connection.
 */
public class SshException extends Exception
{
	public SshException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
