/*
 * Keeps this spinner and the focus offset of the current wavelength in step, both ways. Protocol,
 * channel list, current channel and channel changed events all reload the spinner through
 * _updateOffset. A user edit goes through stateChanged, which writes the new offset to the
 * wavelength and sends a channel modified notification. m_IsListening is cleared during that
 * write, so any reload event that arrives meanwhile leaves the spinner alone instead of setting
 * its value back.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A spinner for the autofocus Z offset in um of the current channel: the offset between the
 * autofocus result and the desired focal plane, used to correct for optical aberrations.
 */
@SuppressWarnings("serial")
public class OffsetSpinner extends BoxerNumberSpinner
	implements ChangeListener, CurrentProtocolListener, CurrentChannelListener, ChannelsListener, ChannelModifiedListener
{
	/**
	 * False only while stateChanged is writing a user edit; _updateOffset skips its setValue while
	 * it is false.
	 */
	private boolean m_IsListening = true;

	public OffsetSpinner()
	{
		BoxerApplicationConfigInfo config = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
		// Starts at 0.0, with the range and step taken from the application configuration.
		setModel(new BoxerSpinnerNumberModel(0.0, config.getMinZOffset(), config.getMaxZOffset(), config.getZOffsetIncreaseStep()));

		enforceLimits(true);
		setToolTipText("Autofocus Z offsets. Use Z offsets to correct for optical aberrations.");

		addChangeListener(this);

		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);

		// Loads the current channel's offset at once, without waiting for an event; with no
		// current wavelength the spinner keeps 0.0.
		_updateOffset();
	}

	@Override
	public void channelModified(ChannelModifiedEvent event)
	{
		_updateOffset();
	}

	@Override
	public void channelsChange(ChannelsEvent event)
	{
		_updateOffset();
	}

	@Override
	public void currentChannelChange(CurrentChannelEvent event)
	{
		_updateOffset();
	}

	@Override
	public void protocolChange(CurrentProtocolEvent event)
	{
		_updateOffset();
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		m_IsListening = false;
		try
		{
			Wavelength currentWavelength = NonProtocolModel.getInstance().getCurrentWavelength();
			// A user edit of 1.5 against a stored 1.0 is written and notified; an equal value,
			// such as one set by _updateOffset, writes nothing.
			double offset = ((Number)getValue()).doubleValue();

			// Writes and notifies only when the value differs.
			if ((currentWavelength != null) && (offset != currentWavelength.getFocusOffset_um()))
			{
				currentWavelength.setFocusOffset_um(offset);
				EventNotifier.getInstance().notifyChannelModified(ProtocolConfig.getCurrentProtocol(), currentWavelength);
			}
		}
		finally
		{
			// Restored in finally, so an exception from the write or the notification cannot leave
			// the spinner deaf to later events.
			m_IsListening = true;
		}
	}

	private void _updateOffset()
	{
		Wavelength currentWavelength = NonProtocolModel.getInstance().getCurrentWavelength();

		if ((currentWavelength != null) && m_IsListening)
		{
			// If this setValue fires a change event, stateChanged sees the wavelength's own value
			// and so neither writes nor notifies.
			setValue(currentWavelength.getFocusOffset_um());
		}
	}
}
