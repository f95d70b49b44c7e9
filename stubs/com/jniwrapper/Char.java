/*
 * Stand-in for com.jniwrapper.Char of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * Native C char (one byte).
 */
public class Char extends IntegerParameter
{
	public Char()
	{
		super(1, false, 0);
	}

	public Char(char value)
	{
		super(1, false, value);
	}
}
