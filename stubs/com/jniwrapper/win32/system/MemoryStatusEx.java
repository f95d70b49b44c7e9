/*
 * Stand-in for com.jniwrapper.win32.system.MemoryStatusEx of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.system;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt64;

/**
 * The memory statistics of the machine (MEMORYSTATUSEX), read by GlobalMemoryStatusEx when it is
 * built.
 */
public class MemoryStatusEx extends Structure
{
	private final UInt32 m_Length= new UInt32();
	private final UInt32 m_MemoryLoad= new UInt32();
	private final UInt64 m_TotalPhys= new UInt64(0);
	private final UInt64 m_AvailPhys= new UInt64(0);
	private final UInt64 m_TotalPageFile= new UInt64(0);
	private final UInt64 m_AvailPageFile= new UInt64(0);
	private final UInt64 m_TotalVirtual= new UInt64(0);
	private final UInt64 m_AvailVirtual= new UInt64(0);
	private final UInt64 m_AvailExtendedVirtual= new UInt64(0);

	public MemoryStatusEx()
	{
		init(new Parameter[]{m_Length, m_MemoryLoad, m_TotalPhys, m_AvailPhys, m_TotalPageFile, m_AvailPageFile,
			m_TotalVirtual, m_AvailVirtual, m_AvailExtendedVirtual});
		// The call needs the structure's size in its first field.
		m_Length.setValue(64);
		Kernel32.getInstance().getFunction("GlobalMemoryStatusEx").invoke(new UInt32(), new Pointer(this));
	}

	/**
	 * Free physical memory in bytes.
	 */
	public long getAvailPhys()
	{
		return m_AvailPhys.getValue();
	}
}
