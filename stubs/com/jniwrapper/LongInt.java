/*
 * Stand-in for com.jniwrapper.LongInt of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * Native C long: 32-bit on Windows, 64-bit on the 64-bit Unix systems.
 */
public class LongInt extends IntegerParameter
{
	/**
	 * Width of the native C long in bytes.
	 */
	static final int NATIVE_LONG_LENGTH=
		System.getProperty("os.name", "").startsWith("Windows")
			|| !"64".equals(System.getProperty("sun.arch.data.model")) ? 4 : 8;

	public LongInt()
	{
		super(NATIVE_LONG_LENGTH, true, 0);
	}
}
