/*
 * Stand-in for com.jniwrapper.win32.HResult of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32;

import com.jniwrapper.IntegerParameter;

/**
 * A COM result code (HRESULT, signed 32-bit).
 */
public class HResult extends IntegerParameter
{
	public HResult()
	{
		super(4, true, 0);
	}
}
