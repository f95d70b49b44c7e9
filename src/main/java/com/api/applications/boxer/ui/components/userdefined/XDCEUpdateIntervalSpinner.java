package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.applications.boxer.listeners.PerformancePropertyListener;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A spinner for the maximum time, in seconds, between disk updates of the XDCE file.
 */
@SuppressWarnings("serial")
public class XDCEUpdateIntervalSpinner extends BoxerNumberSpinner implements PerformancePropertyListener
{
	public static final String toolTip = "<HTML>The maximum time (in seconds) between disk updates of the XDCE file";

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
		super(new BoxerSpinnerNumberModel(Math.max(1, PerformanceManager.getSharedInstance().getXDCEWriteInterval()), 1, 3600, 1));

		enforceLimits(true);
		setToolTipText(toolTip);

		if (!suppressListener)
		{
			addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					PerformanceManager.getSharedInstance().setXDCEWriteInterval(((Integer)getValue()).intValue());
				}
			});
		}

		// Register for performance change events
		EventNotifier.getInstance().addPropertyListener("performance", this);
	}

	@Override
	public void performancePropertyChange(PerformancePropertyEvent e)
	{
		if (e.getProperty().equals("xdce_write_interval") && e.getValue() instanceof Integer)
		{
			setValue(Math.max(1, ((Integer)e.getValue()).intValue()));
		}
	}
}
