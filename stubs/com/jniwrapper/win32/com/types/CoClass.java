/*
 * Stand-in for com.jniwrapper.win32.com.types.CoClass of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com.types;

/**
 * Base of the generated COM class descriptions: each names its class id.
 */
public abstract class CoClass
{
	public CoClass()
	{
	}

	/**
	 * A description of the same class as other.
	 */
	public CoClass(CoClass other)
	{
	}

	public abstract CLSID getCLSID();

	public abstract Object clone();
}
