/*
 * Stand-in for com.jniwrapper.PrimitiveArray of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * A native array of simple values of one type, laid out one after another.
 */
public class PrimitiveArray extends Parameter
{
	private Parameter[] m_Elements;

	/**
	 * An array of count zero values of elementType.
	 */
	public PrimitiveArray(Class elementType, int count)
	{
		m_Elements= new Parameter[count];
		for (int i= 0; i < count; i++)
		{
			m_Elements[i]= newElement(elementType);
		}
	}

	/**
	 * An array over the given elements; values written into the array land in them.
	 */
	public PrimitiveArray(Parameter[] elements)
	{
		m_Elements= elements;
	}

	/**
	 * An array of elementType values read from their native form in bytes (little-endian); the
	 * element count is the byte count divided by the element size.
	 */
	public PrimitiveArray(byte[] bytes, Class elementType)
	{
		int elementLength= newElement(elementType).getLength();
		m_Elements= new Parameter[bytes.length / elementLength];
		for (int i= 0; i < m_Elements.length; i++)
		{
			m_Elements[i]= newElement(elementType);
			m_Elements[i].read(bytes, i * elementLength);
		}
	}

	private static Parameter newElement(Class elementType)
	{
		try
		{
			return (Parameter)elementType.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("Not an array element type: " + elementType, e);
		}
	}

	public Parameter getElement(int index)
	{
		return m_Elements[index];
	}

	/**
	 * Stores value's value at index.
	 */
	public void setElement(int index, Parameter value)
	{
		m_Elements[index].copyFrom(value);
	}

	/**
	 * The native form of the whole array.
	 */
	public byte[] getBytes()
	{
		byte[] bytes= new byte[getLength()];
		write(bytes, 0);
		return bytes;
	}

	protected void copyFrom(Parameter source)
	{
		Parameter[] sourceElements= ((PrimitiveArray)source).m_Elements;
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
		PrimitiveArray copy= (PrimitiveArray)super.clone();
		copy.m_Elements= new Parameter[m_Elements.length];
		for (int i= 0; i < m_Elements.length; i++)
		{
			copy.m_Elements[i]= (Parameter)m_Elements[i].clone();
		}
		return copy;
	}
}
