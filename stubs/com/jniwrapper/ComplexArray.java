/*
 * Stand-in for com.jniwrapper.ComplexArray of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * A native array of structures, each a copy of a prototype, laid out one after another: the
 * array of {@link PrimitiveArray} over those copies.
 */
public class ComplexArray extends PrimitiveArray
{
	public ComplexArray(Parameter prototype, int count)
	{
		super(copies(prototype, count));
	}

	private static Parameter[] copies(Parameter prototype, int count)
	{
		Parameter[] elements= new Parameter[count];
		for (int i= 0; i < count; i++)
		{
			elements[i]= (Parameter)prototype.clone();
		}
		return elements;
	}
}
