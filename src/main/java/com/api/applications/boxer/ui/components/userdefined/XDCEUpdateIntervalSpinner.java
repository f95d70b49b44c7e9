package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.applications.boxer.managers.PerformanceManager;

/**
 * A spinner for the maximum time, in seconds, between disk updates of the XDCE file: the
 * refresh spinner of the XDCE file.
 */
@SuppressWarnings("serial")
public class XDCEUpdateIntervalSpinner extends RefreshRateSpinner
{
	public static final String toolTip = "<HTML>The maximum time (in seconds) between disk updates of the XDCE file";

	/**
	 * By default, changes of the spinner are written to the performance manager.
	 */
	public XDCEUpdateIntervalSpinner()
	{
		this(false);
	}

	/**
	 * @param suppressListener when true, changes of the spinner are not written to the
	 *        performance manager; the owner applies them.
	 */
	public XDCEUpdateIntervalSpinner(boolean suppressListener)
	{
		// Starts at the manager's current interval. The lambda writes each change back unless
		// suppressListener is true.
		super(PerformanceManager.getSharedInstance().getXDCEWriteInterval(), 3600, toolTip, PerformancePropertyEvent.XDCE_WRITE_INTERVAL_PROPERTY,
			value -> PerformanceManager.getSharedInstance().setXDCEWriteInterval(value), suppressListener);
	}
}
