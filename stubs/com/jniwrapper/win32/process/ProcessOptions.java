/*
 * Stand-in for com.jniwrapper.win32.process.ProcessOptions of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.process;

/**
 * The creation flags of a new process (CreateProcess dwCreationFlags).
 */
public class ProcessOptions
{
	private static final long CREATE_NO_WINDOW= 0x08000000L;

	private long m_Flags;

	public ProcessOptions()
	{
	}

	/**
	 * Adds the given creation flags.
	 */
	public void add(long flags)
	{
		m_Flags|= flags;
	}

	public void setNoWindow(boolean noWindow)
	{
		m_Flags= noWindow ? m_Flags | CREATE_NO_WINDOW : m_Flags & ~CREATE_NO_WINDOW;
	}

	long getFlags()
	{
		return m_Flags;
	}
}
