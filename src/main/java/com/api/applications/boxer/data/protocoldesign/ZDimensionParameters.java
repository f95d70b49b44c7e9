/*
 * Holds a plate map's Z stack settings as plain fields. Each setter reports a change under
 * "Microscopy" only when its value really differs. A new stack has one slice, and zero step, start
 * position and start index. Equality and hash use all five fields.
 */
package com.api.applications.boxer.data.protocoldesign;

/**
 * The Z stack of a plate map: number of slices, step between slices (µm), start position and the
 * index of the first slice relative to the focus plane (e.g. -2 for 5 slices centred on focus).
 * When linked, all 3D wavelengths use these settings.
 */
public class ZDimensionParameters extends ProtocolMember implements IProtocolParameter
{
	private boolean linked;
	private int     number_of_slices  = 1;
	private double  step;
	private double  starting_position;
	private int     start_index;

	public ZDimensionParameters(AcquisitionProtocol protocol)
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

	public boolean isLinked()
	{
		return linked;
	}

	public void setLinked(boolean linked)
	{
		if (this.linked != linked)
		{
			this.linked = linked;
			addChangeCode("linked", "Microscopy");
		}
	}

	public int getNumber_of_slices()
	{
		return number_of_slices;
	}

	public void setNumber_of_slices(int number_of_slices)
	{
		if (this.number_of_slices != number_of_slices)
		{
			this.number_of_slices = number_of_slices;
			addChangeCode("number_of_slices", "Microscopy");
		}
	}

	public double getStep()
	{
		return step;
	}

	public void setStep(double step)
	{
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. So setting NaN
		// again reports nothing, while 0.0 to -0.0 does, which matches the bit comparison in
		// equals.
		if (Double.compare(this.step, step) != 0)
		{
			this.step = step;
			addChangeCode("step", "Microscopy");
		}
	}

	public void setStarting_position(double starting_position)
	{
		// Uses the same Double.compare rule as setStep.
		if (Double.compare(this.starting_position, starting_position) != 0)
		{
			this.starting_position = starting_position;
			addChangeCode("starting_position", "Microscopy");
		}
	}

	public int getStart_index()
	{
		return start_index;
	}

	public void setStart_index(int start_index)
	{
		if (this.start_index != start_index)
		{
			this.start_index = start_index;
			addChangeCode("start_index", "Microscopy");
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (linked ? 1231 : 1237);
		result = prime * result + number_of_slices;
		// This folds the 64 bits of the double into an int by XOR of its high and low halves, the
		// same result Double.hashCode gives.
		long temp = Double.doubleToLongBits(step);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(starting_position);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + start_index;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ZDimensionParameters other = (ZDimensionParameters) obj;
		// The doubles are compared by their bits rather than with ==, which keeps equals
		// consistent with hashCode and the setters; for example, two NaN steps are equal here.
		return linked == other.linked && number_of_slices == other.number_of_slices
		        && Double.doubleToLongBits(step) == Double.doubleToLongBits(other.step)
		        && Double.doubleToLongBits(starting_position) == Double.doubleToLongBits(other.starting_position)
		        && start_index == other.start_index;
	}
}
