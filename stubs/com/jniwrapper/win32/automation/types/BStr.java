/*
 * Stand-in for com.jniwrapper.win32.automation.types.BStr of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Pointer;

/**
 * A COM automation string (BSTR), passed as a pointer to its characters; a new one is a null
 * string.
 */
public class BStr extends Pointer.Void
{
	public BStr()
	{
	}
}
