/*
 * Stand-in for com.jniwrapper.Const of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * Marks a parameter as one the called function does not change; it passes as the parameter itself.
 */
public class Const extends Parameter
{
	private final Parameter m_Parameter;

	public Const(Parameter parameter)
	{
		m_Parameter= parameter;
	}

	protected int getLength()
	{
		return m_Parameter.getLength();
	}

	protected void write(byte[] buffer, int offset)
	{
		m_Parameter.write(buffer, offset);
	}

	protected void read(byte[] buffer, int offset)
	{
		m_Parameter.read(buffer, offset);
	}

	public Object clone()
	{
		return new Const((Parameter)m_Parameter.clone());
	}
}
