/*
 * Adds a wash volume to a liquid handling step. clone, hash and equals extend the parent's
 * versions, so name, id and volume all count.
 */
package com.api.applications.boxer.data.protocoldesign;

/**
 * A wash step; its only setting is the wash volume in microlitres.
 */
public class Wash extends ProtocolLiquidHandlingEvent implements Cloneable
{
	private int volume_ul;

	public Wash(AcquisitionProtocol protocol)
	{
		super(protocol);
	}

	@Override
	public Object clone()
	{
		// The parent's clone already turns the checked exception into an error and copies name and
		// id, so no try block is needed here.
		Wash clone = (Wash) super.clone();
		clone.volume_ul = volume_ul;
		return clone;
	}

	public int getVolume_ul()
	{
		return volume_ul;
	}

	public void setVolume_ul(int volume_ul)
	{
		if (this.volume_ul != volume_ul)
		{
			this.volume_ul = volume_ul;
			addChangeCode("volume_ul", "Liquid Handling");
		}
	}

	@Override
	public int hashCode()
	{
		return 31 * super.hashCode() + volume_ul;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// The cast cannot fail, because super.equals has already checked that obj is non-null and
		// of the same class.
		return volume_ul == ((Wash) obj).volume_ul;
	}
}
