/*
 * Stand-in for com.jniwrapper.win32.Handle of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32;

import com.jniwrapper.Bool;
import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.system.Kernel32;

/**
 * A Win32 handle (pointer-sized); a new one is empty (0).
 */
public class Handle extends IntegerParameter
{
	public Handle()
	{
		super("64".equals(System.getProperty("sun.arch.data.model")) ? 8 : 4, false, 0);
	}

	/**
	 * Closes the handle with the kernel's CloseHandle.
	 */
	public static void closeHandle(Handle handle)
	{
		Kernel32.getInstance().getFunction("CloseHandle").invoke(new Bool(), handle);
	}
}
