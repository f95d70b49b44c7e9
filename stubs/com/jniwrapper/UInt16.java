/*
 * Stand-in for com.jniwrapper.UInt16 of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * Unsigned 16-bit integer.
 */
public class UInt16 extends IntegerParameter
{
	public UInt16()
	{
		super(2, false, 0);
	}

	public UInt16(int value)
	{
		super(2, false, value);
	}
}
