/*
 * Stand-in for com.jniwrapper.Int64 of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * Signed 64-bit integer.
 */
public class Int64 extends IntegerParameter
{
	public Int64()
	{
		super(8, true, 0);
	}
}
