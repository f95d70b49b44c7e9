/*
 * Stand-in for com.jniwrapper.Str of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A zero-terminated native string buffer, narrow (ANSI, the platform charset) or wide (UTF-16).
 * Its native form has room for its capacity in characters (bytes for a narrow string) plus the
 * terminating zero; a longer value is cut to the capacity, as the native buffer would hold it.
 */
public class Str extends Parameter
{
	private final boolean m_Unicode;
	private final int m_Capacity;
	private String m_Value;

	/**
	 * A buffer holding value, sized to it.
	 */
	public Str(String value, boolean unicode)
	{
		m_Unicode= unicode;
		m_Value= value;
		m_Capacity= value.getBytes(charset()).length / charSize();
	}

	/**
	 * An empty buffer with room for capacity characters.
	 */
	public Str(int capacity, boolean unicode)
	{
		m_Unicode= unicode;
		m_Capacity= capacity;
		m_Value= "";
	}

	public String getValue()
	{
		return m_Value;
	}

	private int charSize()
	{
		return m_Unicode ? 2 : 1;
	}

	private Charset charset()
	{
		return m_Unicode ? StandardCharsets.UTF_16LE : Charset.defaultCharset();
	}

	protected int getLength()
	{
		return (m_Capacity + 1) * charSize();
	}

	protected void write(byte[] buffer, int offset)
	{
		byte[] bytes= m_Value.getBytes(charset());
		int length= Math.min(bytes.length, m_Capacity * charSize());
		System.arraycopy(bytes, 0, buffer, offset, length);
		java.util.Arrays.fill(buffer, offset + length, offset + getLength(), (byte)0);
	}

	protected void read(byte[] buffer, int offset)
	{
		int length= 0;
		while (length < m_Capacity * charSize()
			&& (buffer[offset + length] != 0 || (m_Unicode && buffer[offset + length + 1] != 0)))
		{
			length+= charSize();
		}
		m_Value= new String(buffer, offset, length, charset());
	}
}
