/*
 * Stand-in for com.jniwrapper.win32.process.Process of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.process;

import com.jniwrapper.Bool;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.system.Kernel32;

/**
 * A Windows process, started by the constructor with CreateProcessA.
 */
public class Process
{
	// PROCESS_INFORMATION, filled by CreateProcessA.
	private final Handle m_Process= new Handle();
	private final Handle m_Thread= new Handle();
	private final Structure m_ProcessInformation= new Structure()
	{
		{
			init(new Parameter[]{m_Process, m_Thread, new UInt32(), new UInt32()});
		}
	};

	/**
	 * Starts commandLine with the options' flags and the startup info; inheritHandles lets it use
	 * this process's inheritable handles. It gets this process's environment, where variables have
	 * set their values.
	 */
	public Process(String applicationName, String commandLine, Object processSecurity, Object threadSecurity,
		boolean inheritHandles, ProcessOptions options, ProcessVariables variables, String currentDirectory,
		StartupInfo startupInfo)
	{
		// processSecurity, threadSecurity and variables are not passed on. Both security arguments
		// go to CreateProcessA as null, and a null environment makes Windows give the child a copy
		// of this process's environment.
		Kernel32.getInstance().getFunction("CreateProcessA").invoke(new Bool(), new Parameter[]{
			applicationName == null ? new Pointer.Void() : new Str(applicationName, false),
			new Str(commandLine, false), new Pointer.Void(), new Pointer.Void(), new Bool(inheritHandles),
			new UInt32(options.getFlags()), new Pointer.Void(),
			currentDirectory == null ? new Pointer.Void() : new Str(currentDirectory, false),
			new Pointer(startupInfo), new Pointer(m_ProcessInformation)});
	}

	/**
	 * Waits until the process ends and returns its exit code.
	 */
	public long waitFor()
	{
		Kernel32.getInstance().getFunction("WaitForSingleObject").invoke(new UInt32(), m_Process, new UInt32(0xFFFFFFFFL));
		return getExitCode();
	}

	public long getExitCode()
	{
		UInt32 exitCode= new UInt32();
		Kernel32.getInstance().getFunction("GetExitCodeProcess").invoke(new Bool(), m_Process, new Pointer(exitCode));
		return exitCode.getValue();
	}

	/**
	 * Releases the process handle.
	 */
	public void close()
	{
		Handle.closeHandle(m_Thread);
		Handle.closeHandle(m_Process);
	}

	/**
	 * Scheduling priority classes (creation flags).
	 */
	public enum PriorityClass
	{
		NORMAL_PRIORITY_CLASS(0x20), IDLE_PRIORITY_CLASS(0x40), HIGH_PRIORITY_CLASS(0x80);

		private final long m_Value;

		PriorityClass(long value)
		{
			m_Value= value;
		}

		public long getValue()
		{
			return m_Value;
		}
	}
}
