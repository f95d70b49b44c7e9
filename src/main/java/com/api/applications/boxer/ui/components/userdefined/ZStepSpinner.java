package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ZStepEvent;
import com.api.applications.boxer.listeners.ZStepListener;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A spinner for the Z step: the distance in um to move when the Z position is adjusted. All
 * instances show the step held by the non-protocol model.
 */
@SuppressWarnings("serial")
public class ZStepSpinner extends BoxerNumberSpinner implements ChangeListener, ZStepListener
{
	public static final String toolTip = "The distance to move in um when the Z position is adjusted.";

	/**
	 * False while this spinner shows a step reported by the model, so that it is not written back.
	 */
	private boolean m_IsListening = true;

	public ZStepSpinner()
	{
		// Starts at the model's step and is held between 0 and 1500 in increments of 0.5.
		setModel(new BoxerSpinnerNumberModel(NonProtocolModel.getInstance().getZStep(), 0.0, 1500.0, 0.5));
		enforceLimits(true);
		setToolTipText(toolTip);

		addChangeListener(this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.ZSTEP_PROPERTY, this);
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		if (m_IsListening)
		{
			NonProtocolModel.getInstance().setZStep(((Number)getValue()).doubleValue());
		}
	}

	@Override
	public void zstepChange(ZStepEvent zstepEvent)
	{
		// Cleared so the change event raised by setValue is not written back to the model that
		// reported the step; finally restores it even if setValue throws.
		m_IsListening = false;
		try
		{
			setValue(zstepEvent.getZStep());
		}
		finally
		{
			m_IsListening = true;
		}
	}
}
