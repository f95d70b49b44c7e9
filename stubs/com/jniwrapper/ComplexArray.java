/*
 * Stand-in for com.jniwrapper.ComplexArray of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * A native array of structures, each a copy of a prototype, laid out one after another.
 */
public class ComplexArray extends Parameter
{
	private Parameter[] m_Elements;

	public ComplexArray(Parameter prototype, int count)
	{
		m_Elements= new Parameter[count];
		for (int i= 0; i < count; i++)
		{
			m_Elements[i]= (Parameter)prototype.clone();
		}
	}

	protected void copyFrom(Parameter source)
	{
		Parameter[] sourceElements= ((ComplexArray)source).m_Elements;
		for (int i= 0; i < m_Elements.length; i++)
		{
			m_Elements[i].copyFrom(sourceElements[i]);
		}
	}

	protected int getLength()
	{
		return m_Elements.length == 0 ? 0 : m_Elements.length * m_Elements[0].getLength();
	}

	protected void write(byte[] buffer, int offset)
	{
		for (Parameter element : m_Elements)
		{
			element.write(buffer, offset);
			offset+= element.getLength();
		}
	}

	protected void read(byte[] buffer, int offset)
	{
		for (Parameter element : m_Elements)
		{
			element.read(buffer, offset);
			offset+= element.getLength();
		}
	}

	/**
	 * A copy of the array whose elements are copies of this array's elements.
	 */
	public Object clone()
	{
		ComplexArray copy= (ComplexArray)super.clone();
		copy.m_Elements= new Parameter[m_Elements.length];
		for (int i= 0; i < m_Elements.length; i++)
		{
			copy.m_Elements[i]= (Parameter)m_Elements[i].clone();
		}
		return copy;
	}
}
