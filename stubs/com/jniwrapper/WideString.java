/*
 * Stand-in for com.jniwrapper.WideString of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * A zero-terminated wide (UTF-16) string buffer; see Str.
 */
public class WideString extends Str
{
	public WideString()
	{
		super(0, true);
	}
}
