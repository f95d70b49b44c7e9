/*
 * Holds the text of a protocol's acquisition order. setValue records a change under "Acquisition
 * Options" only when the text really changes, and equals and hashCode compare the text alone, not
 * the protocol it belongs to.
 */
package com.api.applications.boxer.data.protocoldesign;

/**
 * The order in which fields and wells are visited; the value is the text of one of
 * ProtocolConfigConstants.AcquisitionModeDirection (horizontal snake by default).
 */
public class AcqModeDirection extends ProtocolMember implements IProtocolParameter
{
	private String value = ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_SNAKE.text();

	public AcqModeDirection(AcquisitionProtocol protocol)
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

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		// Null-safe comparison: setting the same text again, or null over null, records no change.
		if ((this.value == null && value != null) || (this.value != null && !this.value.equals(value)))
		{
			this.value = value;
			addChangeCode("value", "Acquisition Options");
		}
	}

	@Override
	public int hashCode()
	{
		// Null hashes to 0, matching equals, which treats two null values as equal.
		return (value == null) ? 0 : value.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		AcqModeDirection other = (AcqModeDirection) obj;
		return (value == null) ? other.value == null : value.equals(other.value);
	}
}
