/*
 * Stand-in for com.jniwrapper.win32.com.ComFunctions of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Pointer;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.win32.HResult;

/**
 * The COM library calls (ole32) for this thread.
 */
public class ComFunctions
{
	private ComFunctions()
	{
	}

	public static void coInitialize()
	{
		call("CoInitialize", new Pointer.Void());
	}

	public static void coUninitialize()
	{
		call("CoUninitialize");
	}

	/**
	 * Calls the ole32 function; where the bridge's native part is missing the call fails, and it
	 * fails to the COM caller as a ComException.
	 */
	private static void call(String function, Parameter... arguments)
	{
		try
		{
			new Library("ole32").getFunction(function).invoke(new HResult(), arguments);
		}
		catch (UnsatisfiedLinkError e)
		{
			throw new ComException(function + " failed: COM is not available", e);
		}
	}
}
