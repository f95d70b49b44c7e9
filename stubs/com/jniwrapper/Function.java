/*
 * Stand-in for com.jniwrapper.Function of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * A function of a native library. Invoking it needs the library loaded, which fails in the
 * stand-in with UnsatisfiedLinkError (see Library); no parameter is changed.
 */
public class Function
{
	private final Library m_Library;
	private final String m_Name;
	private byte m_CallingConvention;

	Function(Library library, String name)
	{
		m_Library= library;
		m_Name= name;
	}

	public void setCallingConvention(byte callingConvention)
	{
		// Only stored here; the library makes its native call with it.
		m_CallingConvention= callingConvention;
	}

	/**
	 * Calls the function with the given arguments; its result is stored in returnValue (null for
	 * a function that returns nothing).
	 */
	public void invoke(Parameter returnValue, Parameter... arguments)
	{
		m_Library.load();
	}
}
