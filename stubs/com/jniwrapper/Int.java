/*
 * Stand-in for com.jniwrapper.Int of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * Native C int (32-bit, signed).
 */
public class Int extends IntegerParameter
{
	public Int()
	{
		super(4, true, 0);
	}

	public Int(long value)
	{
		super(4, true, value);
	}
}
