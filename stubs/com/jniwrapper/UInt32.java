/*
 * Stand-in for com.jniwrapper.UInt32 of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * Unsigned 32-bit integer.
 */
public class UInt32 extends IntegerParameter
{
	public UInt32()
	{
		super(4, false, 0);
	}

	public UInt32(long value)
	{
		super(4, false, value);
	}
}
