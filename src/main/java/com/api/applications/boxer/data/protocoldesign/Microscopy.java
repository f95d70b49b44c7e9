/*
 * Holds a protocol's microscopy type as a string that defaults to
 * ProtocolConfigConstants.MICROSCOPY_TYPE. The setter tracks changes, and equals and hashCode
 * depend on that type alone.
 */
package com.api.applications.boxer.data.protocoldesign;

public class Microscopy extends ProtocolMember implements IProtocolParameter
{

	private String type;

	public Microscopy(AcquisitionProtocol protocol)
	{
		super(protocol);
		type = ProtocolConfigConstants.MICROSCOPY_TYPE;
	}

	@Override
	public Object clone()
	{
		Microscopy clone = null;
		try
		{
			clone = (Microscopy)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		clone.type = this.type != null ? new String(this.type) : null;
		return clone;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		if ((this.type == null && type != null)
		        || (this.type != null && !this.type.equals(type)))
		{
			this.type = type;
			// Records the change code with the field name only, without the group name other
			// parameter classes pass, and sends no event. A null replacing an existing type counts
			// as a change.
			this.addChangeCode("type");
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
		        + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Microscopy other = (Microscopy)obj;
		if (type == null)
		{
			if (other.type != null)
				return false;
		}
		else if (!type.equals(other.type))
			return false;
		return true;
	}
}
