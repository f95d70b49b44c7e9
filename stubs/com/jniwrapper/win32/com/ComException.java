/*
 * Stand-in for com.jniwrapper.win32.com.ComException of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com;

/**
 * A failed COM call.
 */
public class ComException extends RuntimeException
{
	public ComException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ComException(String message)
	{
		super(message);
	}
}
