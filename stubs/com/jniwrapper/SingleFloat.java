/*
 * Stand-in for com.jniwrapper.SingleFloat of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * Native 32-bit float. The value is read and set as a double but kept at float precision, as the
 * native store keeps it.
 */
public class SingleFloat extends Parameter
{
	private float m_Value;

	public SingleFloat()
	{
	}

	public SingleFloat(float value)
	{
		m_Value= value;
	}

	public double getValue()
	{
		return m_Value;
	}

	public void setValue(double value)
	{
		m_Value= (float)value;
	}

	protected int getLength()
	{
		return 4;
	}

	protected void write(byte[] buffer, int offset)
	{
		putLong(Float.floatToRawIntBits(m_Value), 4, buffer, offset);
	}

	protected void read(byte[] buffer, int offset)
	{
		m_Value= Float.intBitsToFloat((int)getLong(4, buffer, offset));
	}
}
