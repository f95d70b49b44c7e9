/*
 * Stand-in for com.jniwrapper.win32.system.SecurityAttributes of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.system;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

/**
 * SECURITY_ATTRIBUTES: no security descriptor, and whether handles created with it are inherited
 * by child processes.
 */
public class SecurityAttributes extends Structure
{
	private final UInt32 m_Length= new UInt32();
	private final Pointer.Void m_SecurityDescriptor= new Pointer.Void();
	// A Win32 BOOL: nonzero means inherited.
	private final UInt32 m_InheritHandle= new UInt32(0);

	public SecurityAttributes()
	{
		init(new Parameter[]{m_Length, m_SecurityDescriptor, m_InheritHandle});
		m_Length.setValue(getLength());
	}

	public void setInheritHandle(boolean inherit)
	{
		m_InheritHandle.setValue(inherit ? 1 : 0);
	}
}
