/*
 * Stand-in for com.jniwrapper.win32.process.ProcessVariables of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.process;

import com.jniwrapper.Bool;
import com.jniwrapper.Str;
import com.jniwrapper.win32.system.Kernel32;

/**
 * The environment variables of this process. A process started with them inherits them.
 */
public class ProcessVariables
{
	public ProcessVariables()
	{
	}

	/**
	 * Sets the variable name to value in this process's environment (SetEnvironmentVariableA).
	 */
	public void setValue(String name, String value)
	{
		Kernel32.getInstance().getFunction("SetEnvironmentVariableA").invoke(new Bool(), new Str(name, false),
			new Str(value, false));
	}
}
