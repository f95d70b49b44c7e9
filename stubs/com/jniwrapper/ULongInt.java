/*
 * Stand-in for com.jniwrapper.ULongInt of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * Native C unsigned long: 32-bit on Windows, 64-bit on the 64-bit Unix systems.
 */
public class ULongInt extends IntegerParameter
{
	public ULongInt()
	{
		super(LongInt.NATIVE_LONG_LENGTH, false, 0);
	}
}
