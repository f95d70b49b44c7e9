package com.api.applications.boxer.data.protocoldesign;

/**
 * One step (Aspirate, Dispense, Flush, Prime, Wash) of a liquid handling Operation. The name is the
 * step kind as written in the protocol file; the id orders the steps within their operation.
 */
public class ProtocolLiquidHandlingEvent extends ProtocolMember implements IProtocolParameter
{
	private String name;
	private int    id;

	public ProtocolLiquidHandlingEvent(AcquisitionProtocol protocol)
	{
		super(protocol);
	}

	/**
	 * Subclasses call this without a try block, so the checked exception is turned into an error
	 * here.
	 */
	@Override
	public Object clone()
	{
		ProtocolLiquidHandlingEvent clone = null;
		try
		{
			clone = (ProtocolLiquidHandlingEvent) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		clone.name = name;
		clone.id = id;
		return clone;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		// The same null-aware check as the other setters. Null to a name, a name to another name,
		// and a name to null are each recorded once.
		if ((this.name == null && name != null) || (this.name != null && !this.name.equals(name)))
		{
			this.name = name;
			addChangeCode("name", "Liquid Handling");
		}
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		if (this.id != id)
		{
			this.id = id;
			addChangeCode("id", "Liquid Handling");
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		// For example, id 2 with a null name gives 31 * (31 + 2) + 0 = 1023.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so a Wash never equals a plain event with the same name
		// and id. Wash.equals relies on this before it casts.
		if (getClass() != obj.getClass())
			return false;
		ProtocolLiquidHandlingEvent other = (ProtocolLiquidHandlingEvent) obj;
		if (id != other.id)
			return false;
		if (name == null)
		{
			if (other.name != null)
				return false;
		}
		else if (!name.equals(other.name))
			return false;
		return true;
	}
}
