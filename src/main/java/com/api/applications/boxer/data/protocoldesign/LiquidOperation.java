/*
 * Holds the name of the liquid operation run at a time point, and the name may be null. setName
 * reports a change only when the name really differs. Equality and hash depend on the name alone,
 * with two null names equal and a null name hashing to 0.
 */
package com.api.applications.boxer.data.protocoldesign;

/**
 * The liquid handling operation run at a time point, named after one of the LiquidHandling
 * operations' titles.
 */
public class LiquidOperation extends ProtocolMember implements IProtocolParameter
{
	private String name;

	public LiquidOperation(AcquisitionProtocol protocol)
	{
		super(protocol);
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		// A change is a move from null to a name, from a name to a different name, or from a name
		// to null; null to null counts as no change.
		if ((this.name == null && name != null) || (this.name != null && !this.name.equals(name)))
		{
			this.name = name;
			addChangeCode("name", "Time Series");
		}
	}

	@Override
	public int hashCode()
	{
		return (name == null) ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		LiquidOperation other = (LiquidOperation) obj;
		return (name == null) ? other.name == null : name.equals(other.name);
	}
}
