/*
 * Stand-in for com.jniwrapper.Bool of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * Native boolean, held in a 32-bit int (nonzero is true) as the Win32 BOOL is.
 */
public class Bool extends Parameter
{
	private boolean m_Value;

	public Bool()
	{
	}

	public Bool(boolean value)
	{
		m_Value= value;
	}

	protected int getLength()
	{
		return 4;
	}

	protected void write(byte[] buffer, int offset)
	{
		putLong(m_Value ? 1 : 0, 4, buffer, offset);
	}

	protected void read(byte[] buffer, int offset)
	{
		m_Value= getLong(4, buffer, offset) != 0;
	}
}
