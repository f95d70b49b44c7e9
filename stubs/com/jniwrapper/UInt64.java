/*
 * Stand-in for com.jniwrapper.UInt64 of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * Unsigned 64-bit integer (held in a Java long).
 */
public class UInt64 extends IntegerParameter
{
	public UInt64()
	{
		super(8, false, 0);
	}

	public UInt64(long value)
	{
		super(8, false, value);
	}
}
