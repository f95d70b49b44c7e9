package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.applications.boxer.listeners.PerformancePropertyListener;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;

import java.util.function.IntConsumer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A spinner for the acquisition display refresh rate: the display is refreshed every Nth image.
 * It writes its changes to the performance manager and follows the manager's events.
 */
@SuppressWarnings("serial")
public class RefreshRateSpinner extends BoxerNumberSpinner implements PerformancePropertyListener
{
	public static final String toolTip = "<HTML>Refresh the acquisition display every Nth image. Use 1 to view every image. "
			+ "Use larger numbers for better acquisition performance.";

	/**
	 * Performance events are matched against this name; events for other properties are ignored.
	 */
	private final String m_Property;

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
		// The refresh rate runs from 1 to 1000.
		this(PerformanceManager.getSharedInstance().getRefreshRate(), 1000, toolTip, PerformancePropertyEvent.REFRESH_RATE_PROPERTY,
			value -> PerformanceManager.getSharedInstance().setRefreshRate(value), suppressListener);
	}

	/**
	 * A spinner of another performance setting, from 1 to max, that follows the performance
	 * events of the given property.
	 *
	 * @param setter writes a change of the spinner to the performance manager
	 * @param suppressListener when true, changes of the spinner are not written; the owner
	 *        applies them.
	 */
	protected RefreshRateSpinner(int value, int max, String toolTipText, String property, IntConsumer setter, boolean suppressListener)
	{
		// A stored value below the model minimum is raised to it: 0 or -3 becomes 1.
		super(new BoxerSpinnerNumberModel(Math.max(1, value), 1, max, 1));
		m_Property = property;

		enforceLimits(true);
		setToolTipText(toolTipText);

		if (!suppressListener)
		{
			addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					// This also runs when a performance event sets a new value, so the setter then
					// receives the value the manager just reported.
					setter.accept(((Integer)getValue()).intValue());
				}
			});
		}

		// Register for performance change events
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PERFORMANCE_PROPERTY, this);
	}

	@Override
	public void performancePropertyChange(PerformancePropertyEvent e)
	{
		// Non-Integer values of the property are ignored.
		if (e.getProperty().equals(m_Property) && e.getValue() instanceof Integer)
		{
			// As in the constructor, values below 1 are shown as 1.
			setValue(Math.max(1, ((Integer)e.getValue()).intValue()));
		}
	}
}
