/*
 * Stand-in for com.jniwrapper.win32.com.types.ClsCtx of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com.types;

import com.jniwrapper.IntegerParameter;

/**
 * The context a COM object runs in (CLSCTX).
 */
public class ClsCtx extends IntegerParameter
{
	/**
	 * In a server library loaded into this process.
	 */
	public static final ClsCtx INPROC_SERVER= new ClsCtx(1);

	private ClsCtx(long value)
	{
		super(4, false, value);
	}
}
