/*
 * Stand-in for com.jniwrapper.Structure of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * A native structure: its members, in layout order, as given to init. Copying and the native form
 * go member by member. The stand-in packs members without alignment padding: the alignment given
 * to init only matters for native memory, which the stand-in never reaches.
 */
public class Structure extends Parameter
{
	private Parameter[] m_Members= new Parameter[0];

	protected void init(Parameter[] members)
	{
		m_Members= members;
	}

	protected void init(Parameter[] members, short alignment)
	{
		init(members);
	}

	/**
	 * Copies the values of source's members into this structure's members.
	 */
	public void initFrom(Structure source)
	{
		copyFrom(source);
	}

	protected void copyFrom(Parameter source)
	{
		Parameter[] sourceMembers= ((Structure)source).m_Members;
		for (int i= 0; i < m_Members.length; i++)
		{
			m_Members[i].copyFrom(sourceMembers[i]);
		}
	}

	protected int getLength()
	{
		int length= 0;
		for (Parameter member : m_Members)
		{
			length+= member.getLength();
		}
		return length;
	}

	protected void write(byte[] buffer, int offset)
	{
		for (Parameter member : m_Members)
		{
			member.write(buffer, offset);
			offset+= member.getLength();
		}
	}

	protected void read(byte[] buffer, int offset)
	{
		for (Parameter member : m_Members)
		{
			member.read(buffer, offset);
			offset+= member.getLength();
		}
	}

	/**
	 * A new structure of the same class (built by its no-argument constructor) holding this one's
	 * values.
	 */
	public Object clone()
	{
		try
		{
			java.lang.reflect.Constructor<? extends Structure> constructor= getClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			Structure copy= constructor.newInstance();
			copy.initFrom(this);
			return copy;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot copy " + getClass().getName(), e);
		}
	}
}
