/*
 * Stand-in for com.jniwrapper.Parameter of the JNIWrapper native bridge, a commercial library that
 * Maven Central does not serve and whose native half calls Windows DLLs and COM servers these
 * machines do not have. Written from this project's callers: value types hold their values in Java,
 * calls into native code fail as they do where the bridge's native part is missing.
 */
package com.jniwrapper;

/**
 * A value that can be passed to a native function. Each value keeps its state in Java and can be
 * written to and read from its native byte form (little-endian), which is how structures, arrays
 * and copies move values between parameters.
 */
public abstract class Parameter implements Cloneable
{
	/**
	 * Size of the value's native form in bytes.
	 */
	protected abstract int getLength();

	/**
	 * Writes the native form of the value into buffer at offset.
	 */
	protected abstract void write(byte[] buffer, int offset);

	/**
	 * Reads the value from its native form in buffer at offset.
	 */
	protected abstract void read(byte[] buffer, int offset);

	/**
	 * A copy of this value. Values whose state is plain fields are copied field by field; those
	 * that hold other parameters copy those too.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}

	/**
	 * Copies the value of source (of the same layout) into this parameter.
	 */
	protected void copyFrom(Parameter source)
	{
		byte[] bytes= new byte[source.getLength()];
		source.write(bytes, 0);
		read(bytes, 0);
	}

	static void putLong(long value, int length, byte[] buffer, int offset)
	{
		for (int i= 0; i < length; i++)
		{
			buffer[offset + i]= (byte)(value >>> (8 * i));
		}
	}

	static long getLong(int length, byte[] buffer, int offset)
	{
		long value= 0;
		for (int i= 0; i < length; i++)
		{
			value|= (buffer[offset + i] & 0xFFL) << (8 * i);
		}
		return value;
	}
}
