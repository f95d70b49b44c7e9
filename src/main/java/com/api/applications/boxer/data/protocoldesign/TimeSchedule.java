package com.api.applications.boxer.data.protocoldesign;

import com.api.scripting.IJyTimeSchedule;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The time series of a plate map: whether it is on, its scan mode (one of
 * IJyTimeSchedule.TIME_SERIES_SCAN_MODES, stored lower case as in the protocol file), the channels
 * (Waves) it may acquire and its time points (Times). Burst mode adds an image count and an
 * estimated duration.
 */
public class TimeSchedule extends ProtocolMember implements IProtocolParameter
{
	private boolean enabled;
	private boolean displayHms;
	/**
	 * Defaults to the first scan mode, in lower case.
	 */
	private String  modeName                     = IJyTimeSchedule.TIME_SERIES_SCAN_MODES[0].toLowerCase();
	private String  time_unit                    = ProtocolConfigConstants.TimeUnit.SEC.value();
	private boolean incubate_between_time_points;
	private double  burstDuration_sec            = 10.0;
	private int     burstImageCount              = 100;
	private Wave[]  waves;
	private Times   times;

	public TimeSchedule(AcquisitionProtocol protocol)
	{
		super(protocol);
		// times is set here, so it is not null after construction. clone, equals and hashCode
		// still accept null.
		times = new Times(protocol);
	}

	@Override
	public Object clone()
	{
		TimeSchedule clone = null;
		try
		{
			clone = (TimeSchedule) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		// The array is copied but its Waves are shared. The time points are copied deeply through
		// Times.clone.
		clone.waves = waves != null ? waves.clone() : null;
		clone.times = times != null ? (Times) times.clone() : null;
		return clone;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			addChangeCode("enabled", "Time Series");
		}
	}

	public boolean isDisplayHms()
	{
		return displayHms;
	}

	public void setDisplayHms(boolean displayHms)
	{
		if (this.displayHms != displayHms)
		{
			this.displayHms = displayHms;
			addChangeCode("displayHms", "Time Series");
		}
	}

	public String getModeName()
	{
		return modeName;
	}

	public void setModeName(String modeName)
	{
		if ((this.modeName == null && modeName != null) || (this.modeName != null && !this.modeName.equals(modeName)))
		{
			this.modeName = modeName;
			addChangeCode("modeName", "Time Series");
		}
	}

	private boolean _isMode(int modeIndex)
	{
		// Case is ignored, so the stored lower-case name matches the constant as it is written.
		return modeName != null && modeName.equalsIgnoreCase(IJyTimeSchedule.TIME_SERIES_SCAN_MODES[modeIndex]);
	}

	/**
	 * "Spit and stare": all time points are taken in one well before the next well.
	 */
	public boolean isSingleWell()
	{
		return _isMode(0);
	}

	/**
	 * "Look walk look": each time point is taken over all wells.
	 */
	public boolean isMultiWell()
	{
		return _isMode(1);
	}

	public boolean isAFAPMode()
	{
		return _isMode(2);
	}

	public boolean isBurstMode()
	{
		return _isMode(3);
	}

	public String getTime_unit()
	{
		return time_unit;
	}

	public void setTime_unit(String time_unit)
	{
		if ((this.time_unit == null && time_unit != null) || (this.time_unit != null && !this.time_unit.equals(time_unit)))
		{
			this.time_unit = time_unit;
			addChangeCode("time_unit", "Time Series");
		}
	}

	public boolean isIncubate_between_time_points()
	{
		return incubate_between_time_points;
	}

	public void setIncubate_between_time_points(boolean incubate_between_time_points)
	{
		if (this.incubate_between_time_points != incubate_between_time_points)
		{
			this.incubate_between_time_points = incubate_between_time_points;
			addChangeCode("incubate_between_time_points", "Time Series");
		}
	}

	public double getBurstDuration_sec()
	{
		return burstDuration_sec;
	}

	public void setBurstDuration_sec(double burstDuration_sec)
	{
		// Double.compare treats NaN as equal to itself and tells 0.0 from -0.0, unlike ==. This
		// matches the bitwise test in equals.
		if (Double.compare(this.burstDuration_sec, burstDuration_sec) != 0)
		{
			this.burstDuration_sec = burstDuration_sec;
			addChangeCode("burstDuration_sec", "Time Series");
		}
	}

	public int getBurstImageCount()
	{
		return burstImageCount;
	}

	public void setBurstImageCount(int burstImageCount)
	{
		if (this.burstImageCount != burstImageCount)
		{
			this.burstImageCount = burstImageCount;
			addChangeCode("burstImageCount", "Time Series");
		}
	}

	public Wave[] getWaves()
	{
		return waves;
	}

	public void setWaves(Wave[] waves)
	{
		// The waves are compared in order here, but equals compares them as a set. The same waves
		// in a new order record a change while the schedule stays equal.
		if ((this.waves == null && waves != null) || (this.waves != null && !Arrays.equals(this.waves, waves)))
		{
			this.waves = waves;
			addChangeCode("waves", "Time Series");
		}
	}

	public boolean isEmptyWavesList()
	{
		return waves == null || waves.length == 0;
	}

	public Times getTimes()
	{
		return times;
	}

	public boolean isEmptyTimePointsList()
	{
		return times == null || times.getNumberOfTimePoints() == 0;
	}

	/**
	 * The number of time points the schedule takes: the image count in burst mode, else the
	 * number of points listed.
	 */
	public int findNumberOfTimePoints()
	{
		if (isBurstMode())
		{
			// In burst mode the listed points are not counted. With the defaults this gives 100
			// points.
			return burstImageCount;
		}
		return times != null ? times.getNumberOfTimePoints() : 0;
	}

	/**
	 * Image stacks can be merged whatever their time points and modes (the merge checks the modes
	 * itself and gives a stack without a time series one point). When both schedules are on they
	 * must acquire the same channels, in any order.
	 */
	public boolean isMergeCompatible(TimeSchedule other)
	{
		if (other == null)
			return false;
		// If either schedule is off, the channels are not compared at all.
		if (!enabled || !other.enabled)
			return true;
		// A null wave array counts as empty here. In equals, null and an empty array differ.
		HashSet<Wave> mine = new HashSet<Wave>(waves != null ? Arrays.asList(waves) : new HashSet<Wave>());
		HashSet<Wave> theirs = new HashSet<Wave>(other.waves != null ? Arrays.asList(other.waves) : new HashSet<Wave>());
		return mine.equals(theirs);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		long temp = Double.doubleToLongBits(burstDuration_sec);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + burstImageCount;
		result = prime * result + (displayHms ? 1231 : 1237);
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + (incubate_between_time_points ? 1231 : 1237);
		result = prime * result + ((modeName == null) ? 0 : modeName.hashCode());
		result = prime * result + ((time_unit == null) ? 0 : time_unit.hashCode());
		result = prime * result + ((times == null) ? 0 : times.hashCode());
		// The waves are hashed as a set to match equals, so order and duplicates do not change the
		// hash.
		result = prime * result + ((waves == null) ? 0 : new HashSet<Wave>(Arrays.asList(waves)).hashCode());
		return result;
	}

	/**
	 * Waves are compared as a set: the editor and the image stack merge build them from sets.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TimeSchedule other = (TimeSchedule) obj;
		// The doubles are compared by bits, matching doubleToLongBits in hashCode. NaN equals NaN,
		// and 0.0 differs from -0.0.
		if (Double.doubleToLongBits(burstDuration_sec) != Double.doubleToLongBits(other.burstDuration_sec))
			return false;
		if (burstImageCount != other.burstImageCount || displayHms != other.displayHms || enabled != other.enabled
		        || incubate_between_time_points != other.incubate_between_time_points)
			return false;
		if (modeName == null ? other.modeName != null : !modeName.equals(other.modeName))
			return false;
		if (time_unit == null ? other.time_unit != null : !time_unit.equals(other.time_unit))
			return false;
		if (times == null ? other.times != null : !times.equals(other.times))
			return false;
		if (waves == null || other.waves == null)
			return waves == other.waves;
		return new HashSet<Wave>(Arrays.asList(waves)).equals(new HashSet<Wave>(Arrays.asList(other.waves)));
	}
}
