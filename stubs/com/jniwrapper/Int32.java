/*
 * Stand-in for com.jniwrapper.Int32 of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * Signed 32-bit integer.
 */
public class Int32 extends IntegerParameter
{
	public Int32()
	{
		super(4, true, 0);
	}

	public Int32(long value)
	{
		super(4, true, value);
	}
}
