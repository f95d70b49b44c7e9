/*
 * Couples a zoom button with a popup of two spinners that edit a DisplayScalingControl's display
 * minimum and maximum. Clicking the button runs the caller's listener; opening the popup reloads
 * both spinners from the control, and a spinner change writes the pair back through
 * setDisplayRange. The spinners constrain each other so the minimum stays below the maximum, and
 * m_IsListening suppresses the events raised while the code itself adjusts them.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICScanner;
import com.api.tools.displayscaling.DisplayScalingControl;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The graph's "zoom" buttons that lets the user restore the graph window to its
 * full LUT range. It has a little arrow that activates a popup showing the
 * current values of the min and max points in the graph window.
 * 
 */
public class DisplayScalingZoomAllButton extends SplitToolbarButton implements ChangeListener
{
	private DisplayScalingControl m_Control;
	private BoxerNumberSpinner m_DisplayMinSpinner;
	private BoxerNumberSpinner m_DisplayMaxSpinner;
	/**
	 * Largest camera value, read once at construction; it is the upper bound of both spinners.
	 */
	private int m_AbsMax;
	/**
	 * Cleared while this class adjusts the spinners so stateChanged ignores the resulting events;
	 * each clearing is undone in a finally block.
	 */
	private boolean m_IsListening;

	public DisplayScalingZoomAllButton(DisplayScalingControl ctrl, ActionListener listener)
	{
		super(SimpleImageIcon.loadImageIcon("/images/zoom_all20.png"));

		m_IsListening = true;
		assert ctrl != null;
		m_Control = ctrl;

		ICScanner scanner = ICScanner.getSharedInstance();
		m_AbsMax = scanner.getCamera().getMaxDigitalValue();

		Dimension buttonSize = new Dimension(60, 28);
		setPreferredSize(buttonSize);
		setMinimumSize(buttonSize);
		setMaximumSize(buttonSize);
		setToolTipText("Zoom out to the maximum graph range (button). Manually set the min/max values to specific intensities (pull down).");

		addActionListener(listener);

		// Set up the Min spinner
		m_DisplayMinSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(1, 0, m_AbsMax, 1));
		// set small int so down arrow works and single step
		((BoxerSpinnerNumberModel) m_DisplayMinSpinner.getModel()).setSmallIncrement(1.0);
		// Both spinners start at 1 within 0 to m_AbsMax in steps of 1; their real bounds are set
		// later by _update and stateChanged.
		m_DisplayMinSpinner.enforceLimits(true);
		Dimension spinSize = new Dimension(80, UIUtility.getDefaultWidgetHeight());
		m_DisplayMinSpinner.setMaximumSize(spinSize);
		m_DisplayMinSpinner.setMinimumSize(spinSize);
		m_DisplayMinSpinner.setPreferredSize(spinSize);
		m_DisplayMinSpinner.addChangeListener(this);

		// Set up the Max spinner
		m_DisplayMaxSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(1, 0, m_AbsMax, 1));
		// set small int so down arrow works and single step
		((BoxerSpinnerNumberModel) m_DisplayMaxSpinner.getModel()).setSmallIncrement(1.0);
		m_DisplayMaxSpinner.enforceLimits(true);
		m_DisplayMaxSpinner.setMaximumSize(spinSize);
		m_DisplayMaxSpinner.setMinimumSize(spinSize);
		m_DisplayMaxSpinner.setPreferredSize(spinSize);
		m_DisplayMaxSpinner.addChangeListener(this);

		JPanel pop = new JPanel();
		pop.setLayout(new GridBagLayout());
		int y = 0;
		JLabel minLabel = new JLabel("Minimum:");
		minLabel.setToolTipText("The image intensity assigned to the bottom end of the display LUT. Often displayed as black.");
		pop.add(minLabel, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		pop.add(m_DisplayMinSpinner, new GridBagConstraints(1, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		++y;
		JLabel maxLabel = new JLabel("Maximum:");
		maxLabel.setToolTipText("The image intensity assigned to the top end of the display LUT. Usually displayed at the brightest level.");
		pop.add(maxLabel, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		pop.add(m_DisplayMaxSpinner, new GridBagConstraints(1, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		pop.setBorder(new TitledBorder("Control Point Values"));
		JPopupMenu menu = getMenu();
		menu.add(pop);

		// Set up the pop up menu to get and set the spin box values
		menu.addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				// Reloaded each time the popup opens, so values changed elsewhere on the control
				// are shown.
				_update();
			}
		});
	}

	private void _update()
	{
		m_IsListening = false;
		try
		{
			// Rounded to whole intensities, e.g. 100.4 and 2000.6 become 100 and 2001, giving the
			// min spinner a maximum of 2000 and the max spinner a minimum of 101.
			int displayMin = Math.round(m_Control.getDisplayMin());
			int displayMax = Math.round(m_Control.getDisplayMax());
			// keep the max above the lowest value and the min below the highest
			if (displayMax == 0)
			{
				// A maximum of 0 would give the min spinner a maximum of -1, below its floor of 0.
				displayMax = 1;
			}
			if (displayMin >= m_AbsMax)
			{
				// With m_AbsMax 4095, a min of 4095 becomes 4094, so the max spinner's minimum of
				// 4095 stays within its range.
				displayMin = m_AbsMax - 1;
			}

			m_DisplayMinSpinner.setMaximum((displayMax - 1));
			m_DisplayMinSpinner.setValue(displayMin);

			m_DisplayMaxSpinner.setMinimum((displayMin + 1));
			m_DisplayMaxSpinner.setValue(displayMax);
		}
		finally
		{
			m_IsListening = true;
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Returns early while _update or this method is adjusting the spinners, which stops these
		// bound changes from re-entering.
		if (!m_IsListening)
		{
			return;
		}
		m_IsListening = false;
		try
		{
			int selMin = (Integer) m_DisplayMinSpinner.getValue();
			int selMax = (Integer) m_DisplayMaxSpinner.getValue();
			// Moving the min raises the max spinner's floor to selMin + 1, e.g. 500 gives 501;
			// moving the max lowers the min spinner's ceiling to selMax - 1.
			if (e.getSource() == m_DisplayMinSpinner)
			{
				m_DisplayMaxSpinner.setMinimum(selMin + 1);
			}
			else if (e.getSource() == m_DisplayMaxSpinner)
			{
				m_DisplayMinSpinner.setMaximum(selMax - 1);
			}
			// Both values are sent on every change, whichever spinner moved.
			m_Control.setDisplayRange(selMin, selMax);
		}
		finally
		{
			m_IsListening = true;
		}
	}
}
