/*
 * Stand-in for com.jniwrapper.win32.com.types.ComEnumeration of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com.types;

import com.jniwrapper.IntegerParameter;

/**
 * Base of the generated COM enumerations: a 32-bit value holding one of the enumeration's
 * constants.
 */
public abstract class ComEnumeration extends IntegerParameter
{
	public ComEnumeration()
	{
		super(4, true, 0);
	}

	public ComEnumeration(long value)
	{
		super(4, true, value);
	}

	/**
	 * An enumeration value equal to source's value.
	 */
	public ComEnumeration(IntegerParameter source)
	{
		super(4, true, source.getValue());
	}
}
