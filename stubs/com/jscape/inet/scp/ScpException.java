/*
 * Stand-in for com.jscape.inet.scp.ScpException of the commercial JSCAPE Secure iNet library (not served
 * by Maven Central). Written from this project's callers; the work is handed on to JSch.
 */
package com.jscape.inet.scp;

import java.io.IOException;

/**
 * Failure to connect or to transfer a file, including errors the remote scp reports.
 */
public class ScpException extends IOException
{
	public ScpException(String message)
	{
		super(message);
	}

	public ScpException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
