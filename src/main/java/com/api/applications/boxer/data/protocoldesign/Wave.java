/*
 * Describes a channel whose id and filter names are set once in the constructor and have no
 * setters, so the shallow clone shares only the strings. Equality and hash combine all three
 * fields in a null-safe way, which lets TimeSchedule and TimePoint compare Wave arrays as hash
 * sets. Two Waves with the same id but different filters are different.
 */
package com.api.applications.boxer.data.protocoldesign;

/**
 * A channel of the time schedule: its 1-based id and its excitation and emission filter names.
 */
public class Wave extends ProtocolMember implements IProtocolParameter
{
	private int    id;
	private String excitation_filter;
	private String emission_filter;

	public Wave(AcquisitionProtocol protocol, int id, String excitation_filter, String emission_filter)
	{
		super(protocol);
		this.id = id;
		this.excitation_filter = excitation_filter;
		this.emission_filter = emission_filter;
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

	public String getExcitation_filter()
	{
		return excitation_filter;
	}

	public String getEmission_filter()
	{
		return emission_filter;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Worked example: with id 1 and both filters null, result goes 1 → 32 → 992 → 30752.
		result = prime * result + id;
		result = prime * result + ((excitation_filter == null) ? 0 : excitation_filter.hashCode());
		result = prime * result + ((emission_filter == null) ? 0 : emission_filter.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Wave other = (Wave) obj;
		if (id != other.id)
			return false;
		// Null filters are equal only to null filters; otherwise String.equals decides, so case
		// matters.
		if (excitation_filter == null ? other.excitation_filter != null : !excitation_filter.equals(other.excitation_filter))
			return false;
		if (emission_filter == null ? other.emission_filter != null : !emission_filter.equals(other.emission_filter))
			return false;
		return true;
	}
}
