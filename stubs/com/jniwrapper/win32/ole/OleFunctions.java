/*
 * Stand-in for com.jniwrapper.win32.ole.OleFunctions of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.ole;

import com.jniwrapper.Library;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;

/**
 * OLE library calls (ole32).
 */
public class OleFunctions
{
	private OleFunctions()
	{
	}

	/**
	 * Puts the object into the running state (OleRun).
	 */
	public static void oleRun(IUnknown object) throws ComException
	{
		try
		{
			new Library("ole32").getFunction("OleRun").invoke(new HResult(), (IUnknownImpl)object);
		}
		catch (UnsatisfiedLinkError e)
		{
			throw new ComException("OleRun failed: COM is not available", e);
		}
	}
}
