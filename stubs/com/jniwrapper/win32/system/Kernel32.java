/*
 * Stand-in for com.jniwrapper.win32.system.Kernel32 of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.system;

import com.jniwrapper.Library;

/**
 * The Windows kernel library (kernel32), shared.
 */
public class Kernel32 extends Library
{
	private static final Kernel32 s_Instance= new Kernel32();

	private Kernel32()
	{
		super("kernel32");
	}

	public static Kernel32 getInstance()
	{
		return s_Instance;
	}
}
