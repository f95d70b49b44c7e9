/*
 * Holds a protocol's laser autofocus settings: an enabled flag, false by default, and a power
 * level fraction that defaults to 0.01. Each setter stores only a real change. It then calls
 * notifyHwafChanged with this object and records a change code under "Focus Options", in that
 * order.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;

public class LaserAutoFocus extends ProtocolMember
        implements IProtocolParameter
{
	private boolean enabled;
	private double power_level_frac = 0.01;

	public LaserAutoFocus(AcquisitionProtocol protocol)
	{
		super(protocol);
	}

	@Override
	public Object clone()
	{
		LaserAutoFocus clone = null;
		try
		{
			clone = (LaserAutoFocus)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		clone.enabled = this.enabled;
		clone.power_level_frac = this.power_level_frac;
		clone.m_Protocol = this.m_Protocol;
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
			EventNotifier.getInstance().notifyHwafChanged(m_Protocol, this);
			this.addChangeCode("enabled", "Focus Options");
		}
	}

	public double getPowerLevel_frac()
	{
		return power_level_frac;
	}

	public void setPowerLevel_frac(double power_level_frac)
	{
		// Values within 0.0099999 of the current level are ignored. Starting from 0.01, a request
		// of 0.015 differs by 0.005 and leaves 0.01 stored. A request of 0.02 differs by about
		// 0.01 and replaces it.
		if (Math.abs(power_level_frac - this.power_level_frac) > 0.0099999)
		{
			this.power_level_frac = power_level_frac;
			EventNotifier.getInstance().notifyHwafChanged(m_Protocol, this);
			this.addChangeCode("power_level_frac", "Focus Options");
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (enabled ? 1231 : 1237);
		long temp;
		temp = Double.doubleToLongBits(power_level_frac);
		result = prime * result + (int)(temp ^ (temp >>> 32));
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
		LaserAutoFocus other = (LaserAutoFocus) obj;
		if (enabled != other.enabled)
			return false;
		// Exact comparison, with none of the tolerance setPowerLevel_frac applies.
		if (power_level_frac != other.power_level_frac)
			return false;
		return true;
	}

}
