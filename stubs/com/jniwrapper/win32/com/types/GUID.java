/*
 * Stand-in for com.jniwrapper.win32.com.types.GUID of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

/**
 * A 128-bit globally unique identifier; a new one is all zeros.
 */
public class GUID extends Structure
{
	private final UInt32 m_Data1= new UInt32();
	private final UInt16 m_Data2= new UInt16(0);
	private final UInt16 m_Data3= new UInt16(0);
	private final PrimitiveArray m_Data4= new PrimitiveArray(UInt8.class, 8);

	public GUID()
	{
		init(new Parameter[]{m_Data1, m_Data2, m_Data3, m_Data4});
	}

	/**
	 * Sets the value from its registry form, "{XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}".
	 */
	void setValue(String text)
	{
		String hex= text.replaceAll("[{}-]", "");
		if (hex.length() != 32)
		{
			throw new IllegalArgumentException("Not a GUID: " + text);
		}
		m_Data1.setValue(Long.parseLong(hex.substring(0, 8), 16));
		m_Data2.setValue(Integer.parseInt(hex.substring(8, 12), 16));
		m_Data3.setValue(Integer.parseInt(hex.substring(12, 16), 16));
		for (int i= 0; i < 8; i++)
		{
			m_Data4.setElement(i, new UInt8((short)Integer.parseInt(hex.substring(16 + 2 * i, 18 + 2 * i), 16)));
		}
	}

	/**
	 * The registry form of the value.
	 */
	public String toString()
	{
		StringBuilder text= new StringBuilder(String.format("{%08X-%04X-%04X-", m_Data1.getValue(), m_Data2.getValue(),
			m_Data3.getValue()));
		for (int i= 0; i < 8; i++)
		{
			text.append(i == 2 ? "-" : "").append(String.format("%02X", ((UInt8)m_Data4.getElement(i)).getValue()));
		}
		return text.append('}').toString();
	}
}
