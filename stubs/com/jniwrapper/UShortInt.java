/*
 * Stand-in for com.jniwrapper.UShortInt of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * Native C unsigned short (16-bit).
 */
public class UShortInt extends IntegerParameter
{
	public UShortInt()
	{
		super(2, false, 0);
	}
}
