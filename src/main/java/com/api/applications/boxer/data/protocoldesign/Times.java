/*
 * Keeps a time schedule's points in an array that starts empty and is never null inside this
 * class. setTimes swaps in a new array only when the contents differ, and addTimePoint appends by
 * building a new array; both report the change. clone copies each point, so a copy can be edited
 * without affecting the original. Equality and hash follow Arrays.equals and Arrays.hashCode, so
 * order matters and TimePoint.equals decides for each entry.
 */
package com.api.applications.boxer.data.protocoldesign;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The time points of a time schedule, in index order.
 */
public class Times extends ProtocolMember implements IProtocolParameter
{
	private TimePoint[] timePoints = new TimePoint[0];

	public Times(AcquisitionProtocol protocol)
	{
		super(protocol);
	}

	@Override
	public Object clone()
	{
		Times clone = null;
		try
		{
			clone = (Times) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		// Null entries stay null in the copy; every other point gets its own clone.
		clone.timePoints = new TimePoint[timePoints.length];
		for (int i = 0; i < timePoints.length; i++)
		{
			clone.timePoints[i] = timePoints[i] != null ? (TimePoint) timePoints[i].clone() : null;
		}
		return clone;
	}

	public TimePoint[] getTimePoints()
	{
		// This returns the live array, so writing into it bypasses change reporting.
		return timePoints;
	}

	/**
	 * @return the points as the list setTimes takes
	 */
	public List<TimePoint> getTimes()
	{
		// The list is a new Vector, so editing it leaves the points untouched until it is passed
		// back to setTimes.
		return new Vector<TimePoint>(Arrays.asList(timePoints));
	}

	public int getNumberOfTimePoints()
	{
		return timePoints.length;
	}

	/**
	 * Replaces all points with the given list (null clears them).
	 */
	public void setTimes(List<TimePoint> points)
	{
		TimePoint[] newPoints = points != null ? points.toArray(new TimePoint[0]) : new TimePoint[0];
		// For example, the same points in the same order give no change and no report.
		if (!Arrays.equals(timePoints, newPoints))
		{
			timePoints = newPoints;
			addChangeCode("timePoints", "Time Series");
		}
	}

	public void addTimePoint(TimePoint point)
	{
		Vector<TimePoint> points = new Vector<TimePoint>(Arrays.asList(timePoints));
		points.add(point);
		timePoints = points.toArray(new TimePoint[0]);
		// Always reports a change, even when the appended point is null; three points plus one
		// give a new array of four.
		addChangeCode("timePoints", "Time Series");
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(timePoints);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Arrays.equals(timePoints, ((Times) obj).timePoints);
	}
}
