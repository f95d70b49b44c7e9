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
 * A spinner for the acquisition display refresh rate: the display is refreshed every Nth image.
 */
@SuppressWarnings("serial")
public class RefreshRateSpinner extends BoxerNumberSpinner implements PerformancePropertyListener
{
	public static final String toolTip = "<HTML>Refresh the acquisition display every Nth image. Use 1 to view every image. "
			+ "Use larger numbers for better acquisition performance.";

	public RefreshRateSpinner()
	{
		this(false);
	}

	/**
	 * @param suppressListener when true, changes of the spinner are not written to the
	 *        performance manager; the owner applies them (e.g. on OK of a dialog).
	 */
	public RefreshRateSpinner(boolean suppressListener)
	{
		super(new BoxerSpinnerNumberModel(Math.max(1, PerformanceManager.getSharedInstance().getRefreshRate()), 1, 1000, 1));

		enforceLimits(true);
		setToolTipText(toolTip);

		if (!suppressListener)
		{
			addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					PerformanceManager.getSharedInstance().setRefreshRate(((Integer)getValue()).intValue());
				}
			});
		}

		// Register for performance change events
		EventNotifier.getInstance().addPropertyListener("performance", this);
	}

	@Override
	public void performancePropertyChange(PerformancePropertyEvent e)
	{
		if (e.getProperty().equals("refresh_rate") && e.getValue() instanceof Integer)
		{
			setValue(Math.max(1, ((Integer)e.getValue()).intValue()));
		}
	}
}
