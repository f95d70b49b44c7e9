/*
 * Stand-in for com.jniwrapper.IntegerParameter of the JNIWrapper native bridge (commercial, not
 * served by Maven Central; its native half is absent here). Written from this project's callers.
 */
package com.jniwrapper;

/**
 * An integer of a fixed native width, signed or unsigned, held in a Java long. Setting a value
 * keeps only the bits the native width holds, as a native store would.
 */
public abstract class IntegerParameter extends Parameter
{
	private final int m_Length;
	private final boolean m_Signed;
	private long m_Value;

	protected IntegerParameter(int length, boolean signed, long value)
	{
		m_Length= length;
		m_Signed= signed;
		setValue(value);
	}

	public long getValue()
	{
		return m_Value;
	}

	public void setValue(long value)
	{
		if (m_Length < 8)
		{
			int shift= 64 - 8 * m_Length;
			value= m_Signed ? (value << shift) >> shift : (value << shift) >>> shift;
		}
		m_Value= value;
	}

	protected int getLength()
	{
		return m_Length;
	}

	protected void write(byte[] buffer, int offset)
	{
		putLong(m_Value, m_Length, buffer, offset);
	}

	protected void read(byte[] buffer, int offset)
	{
		setValue(getLong(m_Length, buffer, offset));
	}
}
