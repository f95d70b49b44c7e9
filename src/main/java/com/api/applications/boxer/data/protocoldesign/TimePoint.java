package com.api.applications.boxer.data.protocoldesign;

import com.api.framework.util.ComparableAttribute;
import com.api.scripting.IJyTimeSchedule;

import java.util.Arrays;

/**
 * One point of a time schedule: its 0-based index, its planned acquisition time, whether it is
 * selected, the channels (Event of AcqWaves) taken at it and the liquid operation run at it.
 * As a ComparableAttribute it sorts by index (SORT_ATTR_INDEX) or planned time (SORT_ATTR_MS).
 */
public class TimePoint extends ProtocolMember implements IProtocolParameter, ComparableAttribute
{
	public static final int SORT_ATTR_INDEX = 0;
	public static final int SORT_ATTR_MS    = 1;

	private int             index;
	private long            plannedAcqTime_ms;
	/**
	 * New points start selected.
	 */
	private boolean         selected        = true;
	private Event           events;
	private LiquidOperation liquidOperation;

	public TimePoint(AcquisitionProtocol protocol)
	{
		super(protocol);
	}

	public TimePoint(AcquisitionProtocol protocol, int index, long plannedAcqTime_ms)
	{
		super(protocol);
		this.index = index;
		this.plannedAcqTime_ms = plannedAcqTime_ms;
	}

	@Override
	public Object clone()
	{
		TimePoint clone = null;
		try
		{
			clone = (TimePoint) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		// Events and the liquid operation are cloned, so editing the copy's channels or operation
		// leaves this point as it was.
		clone.events = events != null ? (Event) events.clone() : null;
		clone.liquidOperation = liquidOperation != null ? (LiquidOperation) liquidOperation.clone() : null;
		return clone;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		if (this.index != index)
		{
			this.index = index;
			addChangeCode("index", "Time Series");
		}
	}

	public long getPlannedAcqTime_ms()
	{
		return plannedAcqTime_ms;
	}

	/**
	 * The planned time as it applies in the given schedule mode: the "as fast as possible" and
	 * burst modes take the points one after the other with no planned delay, so every point is
	 * planned at 0 ms there.
	 */
	public long getPlannedAcqTime_ms(String modeName)
	{
		// Modes 2 and 3 are the two modes named in the comment above. Case is ignored because
		// TimeSchedule stores the mode name in lower case.
		if (modeName != null
		        && (modeName.equalsIgnoreCase(IJyTimeSchedule.TIME_SERIES_SCAN_MODES[2])
		                || modeName.equalsIgnoreCase(IJyTimeSchedule.TIME_SERIES_SCAN_MODES[3])))
		{
			return 0;
		}
		return plannedAcqTime_ms;
	}

	public void setPlannedAcqTime_ms(long plannedAcqTime_ms)
	{
		if (this.plannedAcqTime_ms != plannedAcqTime_ms)
		{
			this.plannedAcqTime_ms = plannedAcqTime_ms;
			addChangeCode("plannedAcqTime_ms", "Time Series");
		}
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		if (this.selected != selected)
		{
			this.selected = selected;
			addChangeCode("selected", "Time Series");
		}
	}

	public Event getEvents()
	{
		return events;
	}

	public void setEvents(Event events)
	{
		if ((this.events == null && events != null) || (this.events != null && !this.events.equals(events)))
		{
			this.events = events;
			addChangeCode("events", "Time Series");
		}
	}

	public LiquidOperation getLiquidOperation()
	{
		return liquidOperation;
	}

	public void setLiquidOperation(LiquidOperation liquidOperation)
	{
		if ((this.liquidOperation == null && liquidOperation != null)
		        || (this.liquidOperation != null && !this.liquidOperation.equals(liquidOperation)))
		{
			this.liquidOperation = liquidOperation;
			addChangeCode("liquidOperation", "Time Series");
		}
	}

	private boolean _isAcquired(int waveId)
	{
		// A point with no events, or with no AcqWaves, acquires no channel. Null entries are
		// skipped.
		if (events != null && events.getAcqWaves() != null)
		{
			for (AcqWave acqWave : events.getAcqWaves())
			{
				if (acqWave != null && acqWave.getId() == waveId)
					return true;
			}
		}
		return false;
	}

	/**
	 * @return for each wave, "excitation | emission" as the time series table names its channels
	 */
	public String[] findWavesExEmPairs(Wave[] waves)
	{
		// A null array gives an empty array, never null. The three find methods return arrays that
		// line up with waves by position.
		if (waves == null)
			return new String[0];
		String[] pairs = new String[waves.length];
		for (int i = 0; i < waves.length; i++)
		{
			// For example, excitation "A" and emission "B" give "A | B". A null filter shows as
			// "null".
			pairs[i] = waves[i].getExcitation_filter() + " | " + waves[i].getEmission_filter();
		}
		return pairs;
	}

	/**
	 * @return for each wave, its 0-based channel index (wave ids are 1-based)
	 */
	public int[] findWavesIndicesForPoint(Wave[] waves)
	{
		if (waves == null)
			return new int[0];
		int[] ids = new int[waves.length];
		for (int i = 0; i < waves.length; i++)
		{
			// For example, wave id 3 gives channel index 2.
			ids[i] = waves[i].getId() - 1;
		}
		return ids;
	}

	/**
	 * @return for each wave, whether this point's events acquire it
	 */
	public Boolean[] findEnabledWavesForTimePoint(Wave[] waves)
	{
		if (waves == null)
			return new Boolean[0];
		Boolean[] enabled = new Boolean[waves.length];
		for (int i = 0; i < waves.length; i++)
		{
			enabled[i] = Boolean.valueOf(_isAcquired(waves[i].getId()));
		}
		return enabled;
	}

	private int _compare(int attr, Object r, Object s)
	{
		// Both arguments must be TimePoints, or the cast throws ClassCastException. The receiver's
		// own fields are not used.
		TimePoint p1 = (TimePoint) r;
		TimePoint p2 = (TimePoint) s;
		switch (attr)
		{
			case SORT_ATTR_INDEX:
				return Integer.compare(p1.index, p2.index);
			case SORT_ATTR_MS:
				return Long.compare(p1.plannedAcqTime_ms, p2.plannedAcqTime_ms);
			default:
				return 0;
		}
	}

	private boolean _isKnown(int attr)
	{
		return attr == SORT_ATTR_INDEX || attr == SORT_ATTR_MS;
	}

	@Override
	public boolean lessThan(int attr, Object r, Object s)
	{
		// For an unknown attribute all four comparisons are false, even the "or equal" ones,
		// because _isKnown is checked first.
		return _isKnown(attr) && _compare(attr, r, s) < 0;
	}

	@Override
	public boolean moreThan(int attr, Object r, Object s)
	{
		return _isKnown(attr) && _compare(attr, r, s) > 0;
	}

	@Override
	public boolean lessThanOrEqual(int attr, Object r, Object s)
	{
		return _isKnown(attr) && _compare(attr, r, s) <= 0;
	}

	@Override
	public boolean greaterThanOrEqual(int attr, Object r, Object s)
	{
		return _isKnown(attr) && _compare(attr, r, s) >= 0;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + index;
		// Folds the two halves of the long into an int, as Long.hashCode does.
		result = prime * result + (int) (plannedAcqTime_ms ^ (plannedAcqTime_ms >>> 32));
		result = prime * result + (selected ? 1231 : 1237);
		// The AcqWaves are hashed as a set, which matches equals. Their order and duplicates
		// therefore change neither the hash nor equality.
		result = prime * result + ((events == null || events.getAcqWaves() == null) ? 0 : new java.util.HashSet<AcqWave>(Arrays.asList(events.getAcqWaves())).hashCode());
		result = prime * result + ((liquidOperation == null) ? 0 : liquidOperation.hashCode());
		return result;
	}

	/**
	 * Events compare their AcqWaves in order (Arrays.equals); the same channels listed in another
	 * order are therefore compared as sets here.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TimePoint other = (TimePoint) obj;
		if (index != other.index || plannedAcqTime_ms != other.plannedAcqTime_ms || selected != other.selected)
			return false;
		if (!_sameAcqWaves(events, other.events))
			return false;
		if (liquidOperation == null ? other.liquidOperation != null : !liquidOperation.equals(other.liquidOperation))
			return false;
		return true;
	}

	private static boolean _sameAcqWaves(Event e1, Event e2)
	{
		// Null events equal only null events. A null AcqWaves array equals only another null
		// array, so an empty array and null differ.
		if (e1 == null || e2 == null)
			return e1 == e2;
		AcqWave[] w1 = e1.getAcqWaves();
		AcqWave[] w2 = e2.getAcqWaves();
		if (w1 == null || w2 == null)
			return w1 == w2;
		return new java.util.HashSet<AcqWave>(Arrays.asList(w1)).equals(new java.util.HashSet<AcqWave>(Arrays.asList(w2)));
	}
}
