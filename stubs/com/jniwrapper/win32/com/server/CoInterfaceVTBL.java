/*
 * Stand-in for com.jniwrapper.win32.com.server.CoInterfaceVTBL of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The vtable of a COM interface served from Java: its methods in slot order, each a callback to a
 * Java method. Serving it to native callers needs the bridge's native part; the stand-in only
 * holds the table.
 */
public class CoInterfaceVTBL
{
	private final CoClassMetaInfo m_CoClass;
	private final List<VirtualMethodCallback> m_Members= new ArrayList<VirtualMethodCallback>();

	public CoInterfaceVTBL(CoClassMetaInfo coClass)
	{
		m_CoClass= coClass;
	}

	/**
	 * Appends methods to the table, in slot order.
	 */
	protected void addMembers(VirtualMethodCallback[] members)
	{
		for (VirtualMethodCallback member : members)
		{
			m_Members.add(member);
		}
	}

	/**
	 * One vtable slot: the Java method named methodName of target, with the native return type and
	 * parameter types.
	 */
	public static class VirtualMethodCallback
	{
		private final Object m_Target;
		private final String m_MethodName;
		private final Parameter m_ReturnValue;
		private final Parameter[] m_Parameters;
		private final int m_ReturnParameterIndex;

		public VirtualMethodCallback(Object target, String methodName, Parameter returnValue, Parameter[] parameters)
		{
			this(target, methodName, returnValue, parameters, -1);
		}

		/**
		 * A method whose Java result goes out through the pointer parameter at
		 * returnParameterIndex.
		 */
		public VirtualMethodCallback(Object target, String methodName, Parameter returnValue, Parameter[] parameters,
			int returnParameterIndex)
		{
			m_Target= target;
			m_MethodName= methodName;
			m_ReturnValue= returnValue;
			m_Parameters= parameters;
			m_ReturnParameterIndex= returnParameterIndex;
		}
	}
}
