/*
 * Stand-in for com.jniwrapper.Pointer of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * A pointer to another parameter, passed where a native function takes an address. The stand-in
 * has no native memory, so the pointer keeps the parameter it points to; its native form (an
 * address) is written as null.
 */
public class Pointer extends Parameter
{
	/**
	 * Size of a native address in bytes.
	 */
	static final int ADDRESS_LENGTH= "64".equals(System.getProperty("sun.arch.data.model")) ? 8 : 4;

	private Parameter m_Referenced;

	public Pointer(Parameter referenced)
	{
		m_Referenced= referenced;
	}

	protected int getLength()
	{
		return ADDRESS_LENGTH;
	}

	protected void write(byte[] buffer, int offset)
	{
		putLong(0, ADDRESS_LENGTH, buffer, offset);
	}

	protected void read(byte[] buffer, int offset)
	{
		// An address read back from native memory cannot be turned into a Java parameter; the
		// pointer keeps the parameter it points to.
	}

	/**
	 * A copied pointer points to the same parameter, as a copied address does.
	 */
	protected void copyFrom(Parameter source)
	{
		m_Referenced= ((Pointer)source).m_Referenced;
	}

	/**
	 * The copy points to a copy of the referenced parameter, so the two never share a value.
	 */
	public Object clone()
	{
		Pointer copy= (Pointer)super.clone();
		copy.m_Referenced= (Parameter)m_Referenced.clone();
		return copy;
	}

	/**
	 * A pointer to data the called function only reads.
	 */
	public static class Const extends Pointer
	{
		public Const(Parameter referenced)
		{
			super(referenced);
		}
	}

	/**
	 * A pointer to a buffer the called function only writes.
	 */
	public static class OutOnly extends Pointer
	{
		public OutOnly(Parameter referenced)
		{
			super(referenced);
		}
	}

	/**
	 * An untyped pointer (void*) held as a plain address; a new one is NULL. Native functions
	 * return handles through it.
	 */
	public static class Void extends Parameter
	{
		private long m_Value;

		public Void()
		{
		}

		public long getValue()
		{
			return m_Value;
		}

		protected int getLength()
		{
			return ADDRESS_LENGTH;
		}

		protected void write(byte[] buffer, int offset)
		{
			putLong(m_Value, ADDRESS_LENGTH, buffer, offset);
		}

		protected void read(byte[] buffer, int offset)
		{
			m_Value= getLong(ADDRESS_LENGTH, buffer, offset);
			if (ADDRESS_LENGTH == 4)
			{
				m_Value= (int)m_Value;
			}
		}
	}
}
