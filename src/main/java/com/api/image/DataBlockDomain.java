package com.api.image;

import com.api.framework.util.Debug;

/**
 * Base of the descriptions of which part of an image a pooled data block holds. Each kind of
 * domain carries a type value, so that the comparisons only cast another domain of the same type.
 */
public abstract class DataBlockDomain implements Cloneable
{
	/**
	 * The type value of the domain kind.
	 */
	private final int m_Type;

	/**
	 * Constructor.
	 * @param type the type value of the domain kind
	 */
	protected DataBlockDomain(int type)
	{
		// Fixed at construction, so a domain's kind never changes.
		m_Type = type;
	}

	/**
	 * Returns the type value of the domain kind.
	 * @return the type value
	 */
	public int getType()
	{
		return m_Type;
	}

	/**
	 * Returns true if this domain contains all of the passed domain.
	 */
	public abstract boolean containsAllOf(DataBlockDomain dataDomainObject);

	/**
	 * Returns true if part of the passed domain is within this domain.
	 */
	public abstract boolean containsPartOf(DataBlockDomain dataDomainObject);

	/**
	 * Returns a copy of this domain.
	 */
	public abstract DataBlockDomain cloneObject();

	/**
	 * Returns a shallow copy of this domain, or null if the copy fails.
	 */
	@Override
	public Object clone()
	{
		// Stays null when super.clone() throws, so callers of clone() must be ready for a null
		// result.
		Object clone = null;
		try
		{
			// Copies fields as they are, so the copy has the same type value and shares any
			// referenced objects.
			clone = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			Debug.warn(this, "clone() - Exception cloning data block domain.", e);
		}
		return clone;
	}
}
