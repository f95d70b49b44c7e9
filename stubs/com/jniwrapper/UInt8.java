/*
 * Stand-in for com.jniwrapper.UInt8 of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * Unsigned 8-bit integer.
 */
public class UInt8 extends IntegerParameter
{
	public UInt8()
	{
		super(1, false, 0);
	}

	public UInt8(short value)
	{
		super(1, false, value);
	}
}
