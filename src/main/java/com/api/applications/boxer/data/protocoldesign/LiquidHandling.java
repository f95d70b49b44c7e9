/*
 * Holds a protocol's liquid-handling settings: an ordered array of operations, a plate name and a
 * from-bottle flag. Each setter stores only a real change and records a change code under "Liquid
 * Handling"; no events are sent. equals and hashCode compare the operations element by element and
 * in order.
 */
package com.api.applications.boxer.data.protocoldesign;

import java.util.Arrays;

public class LiquidHandling extends ProtocolMember implements IProtocolParameter
{

	private Operation[] operations;
	private String plate_name;
	private boolean from_bottle;

	public LiquidHandling(AcquisitionProtocol protocol)
	{
		super(protocol);
		// Starts as an empty array rather than null, so getOperations returns an array before any
		// set.
		operations = new Operation[0];
	}

	@Override
	public Object clone()
	{
		LiquidHandling clone = null;
		try
		{
			clone = (LiquidHandling)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		// The clone gets its own array, so replacing entries in it leaves this instance untouched,
		// but the Operation objects are shared.
		clone.operations =
				operations != null ? operations.clone() : null;
		clone.plate_name =
				plate_name != null ? new String(plate_name) : null;
		clone.from_bottle = from_bottle;
		return clone;
	}

	public Operation[] getOperations()
	{
		return operations;
	}

	public void setOperations(Operation[] operations)
	{
		// Arrays.equals compares element by element, so an array with equal operations in the same
		// order is not a change. The caller's array is stored without copying, and null over an
		// existing array counts as a change.
		if ((this.operations == null && operations != null)
		        || (this.operations != null
		                && !Arrays.equals(this.operations, operations)))
		{
			this.operations = operations;
			this.addChangeCode("operations",
			                   "Liquid Handling");
		}
	}

	public boolean isFrom_bottle()
	{
		return from_bottle;
	}

	public void setFrom_bottle(boolean from_bottle)
	{
		if (this.from_bottle != from_bottle)
		{
			this.from_bottle = from_bottle;
			this.addChangeCode("from_bottle",
			                   "Liquid Handling");

		}
	}

	public String getPlate_name()
	{
		return plate_name;
	}

	public void setPlate_name(String plate_name)
	{
		if ((this.plate_name == null && plate_name != null)
		        || (this.plate_name != null
		                && !this.plate_name.equals(plate_name)))
		{
			this.plate_name = plate_name;
			this.addChangeCode("plate_name",
			                   "Liquid Handling");

		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (from_bottle ? 1231 : 1237);
		result = prime * result + Arrays.hashCode(operations);
		result = prime * result + ((plate_name == null) ? 0 : plate_name.hashCode());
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
		LiquidHandling other = (LiquidHandling) obj;
		if (from_bottle != other.from_bottle)
			return false;
		if (!Arrays.equals(operations, other.operations))
			return false;
		if (plate_name == null)
		{
			if (other.plate_name != null)
				return false;
		}
		else if (!plate_name.equals(other.plate_name))
			return false;
		return true;
	}

}
