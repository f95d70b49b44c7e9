/*
 * Stand-in for com.jniwrapper.win32.process.StartupInfo of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.process;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.Handle;

/**
 * How a new process starts (STARTUPINFO): its flags and, when the options say so, the handles it
 * gets as standard input, output and error.
 */
public class StartupInfo extends Structure
{
	private static final long STARTF_USESTDHANDLES= 0x100;

	private final UInt32 m_Size= new UInt32();
	private final UInt32 m_Flags= new UInt32();
	private final Handle m_StdInput= new Handle();
	private final Handle m_StdOutput= new Handle();
	private final Handle m_StdError= new Handle();

	public StartupInfo(Options options)
	{
		init(new Parameter[]{m_Size, new Pointer.Void(), new Pointer.Void(), new Pointer.Void(), new UInt32(),
			new UInt32(), new UInt32(), new UInt32(), new UInt32(), new UInt32(), new UInt32(), m_Flags,
			new UInt16(0), new UInt16(0), new Pointer.Void(), m_StdInput, m_StdOutput, m_StdError});
		m_Size.setValue(getLength());
		m_Flags.setValue(options.isUseStdHandles() ? STARTF_USESTDHANDLES : 0);
	}

	public Handle getStdOutput()
	{
		return m_StdOutput;
	}

	public Handle getStdError()
	{
		return m_StdError;
	}

	/**
	 * The STARTUPINFO flags.
	 */
	public static class Options
	{
		private boolean m_UseStdHandles;

		public Options()
		{
		}

		/**
		 * Whether the process gets the standard handles of the StartupInfo (STARTF_USESTDHANDLES).
		 */
		public void setUseStdHandles(boolean useStdHandles)
		{
			m_UseStdHandles= useStdHandles;
		}

		boolean isUseStdHandles()
		{
			return m_UseStdHandles;
		}
	}
}
