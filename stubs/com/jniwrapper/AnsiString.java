/*
 * Stand-in for com.jniwrapper.AnsiString of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * A zero-terminated narrow (ANSI) string buffer; see Str.
 */
public class AnsiString extends Str
{
	public AnsiString(int capacity)
	{
		super(capacity, false);
	}

	public AnsiString(String value)
	{
		super(value, false);
	}
}
