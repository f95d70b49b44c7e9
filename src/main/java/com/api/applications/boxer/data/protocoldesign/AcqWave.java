package com.api.applications.boxer.data.protocoldesign;

/**
 * A channel acquired at a time point, named by the 1-based id of a Wave of the time schedule.
 */
public class AcqWave extends ProtocolMember implements IProtocolParameter
{
	private int id;

	public AcqWave(AcquisitionProtocol protocol, int id)
	{
		super(protocol);
		this.id = id;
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

	public int getId()
	{
		return id;
	}

	@Override
	public int hashCode()
	{
		// Only the id counts, so AcqWaves with the same id are one element in the sets TimePoint
		// compares.
		return id;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return id == ((AcqWave) obj).id;
	}
}
