package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.applications.boxer.listeners.PerformancePropertyListener;
import com.api.iwl.util.PerfUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * A check box that turns the performance marks (timing messages in the log) on and off.
 */
@SuppressWarnings("serial")
public class PerformanceTuningCheckBox extends JCheckBox implements PerformancePropertyListener
{
	public static final String toolTip = "<HTML>Write performance timing marks to the log file";

	public PerformanceTuningCheckBox()
	{
		this(false);
	}

	/**
	 * @param suppressListener when true, a click is not applied to the performance marks; the
	 *        owner applies it.
	 */
	public PerformanceTuningCheckBox(boolean suppressListener)
	{
		// The initial state is read once here; later changes arrive through
		// performancePropertyChange.
		super("Performance Marks", PerfUtil.getSharedInstance().isOn());

		setToolTipText(toolTip);

		if (!suppressListener)
		{
			addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					PerfUtil.getSharedInstance().setOn(isSelected());
				}
			});
		}

		// Register for performance change events
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PERFORMANCE_PROPERTY, this);
	}

	@Override
	public void performancePropertyChange(PerformancePropertyEvent e)
	{
		// Only a Boolean PERF_MARKS value is applied. setSelected fires no action event, so this
		// does not write the value back to the performance marks.
		if (e.getProperty().equals(PerformancePropertyEvent.PERF_MARKS) && e.getValue() instanceof Boolean)
		{
			setSelected(((Boolean)e.getValue()).booleanValue());
		}
	}
}
