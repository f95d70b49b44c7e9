/*
 * Keeps a percent spinner and the current wavelength's laser power in step, in both directions.
 * Protocol, channel-list, current-channel and channel-modified events pull the wavelength's value
 * into the spinner through _updateLaserPower. Spinner changes and loss of text focus push the
 * value into the wavelength through _updateProtocol, which then broadcasts a channel-modified
 * event. m_IsListening is cleared during the push, so a notification that reaches this spinner
 * meanwhile does not overwrite its value.
 */
package com.api.applications.boxer.ui.components.userdefined;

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
import com.api.applications.boxer.ui.panels.protocoleditor.MicroscopyCardPanel;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/** A local spinner widget instance to set laser percentage for current channel
*/

@SuppressWarnings("serial")
public class LaserPowerSpinner extends BoxerNumberSpinner
	implements ChangeListener, FocusListener, CurrentProtocolListener, CurrentChannelListener, ChannelsListener, ChannelModifiedListener
{
	/**
	 * False only while _updateProtocol is writing to the wavelength.
	 */
	private boolean m_IsListening = true;

	public LaserPowerSpinner()
	{
		// Starts at 8, limited to 1 through 100, stepping by 2.
		setModel(new BoxerSpinnerNumberModel(8.0, 1.0, 100.0, 2.0));

		enforceLimits(true);

		// DecimalFormat's percent pattern normally multiplies by 100; a multiplier of 1 makes a
		// value of 8 display as "8%" rather than "800%".
		DecimalFormat	format = new DecimalFormat("0%");
		format.setMultiplier(1);

		NumberFormatter	formatter = new NumberFormatter(format);
		// Parsed text is returned as an Integer, matching the integer percentage stored on the
		// wavelength.
		formatter.setValueClass(Integer.class);
		
		setNumberFormatter(new DefaultFormatterFactory(formatter));
						
		setSmallIncrement(getIncrement());

		addChangeListener(this);
		
		((BoxerSpinnerNumberEditor)getEditor()).getTextField().addFocusListener(this);		

		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);

	}
	
	@Override
	public void channelModified(ChannelModifiedEvent event)
	{
		_updateLaserPower();
	}

	@Override
	public void channelsChange(ChannelsEvent event)
	{
		_updateLaserPower();
	}

	@Override
	public void currentChannelChange(CurrentChannelEvent event)
	{
		_updateLaserPower();
	}

	@Override
	public void protocolChange(CurrentProtocolEvent event)
	{
		_updateLaserPower();
	}
	
	@Override
	public void focusGained(FocusEvent event)
	{
	}

	@Override
	public void focusLost(FocusEvent event)
	{
		// Committing on focus loss also covers text typed into the field but not yet turned into a
		// change event.
		_updateProtocol();
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		_updateProtocol();
	}

	private void _updateProtocol()
	{
		m_IsListening = false;
		
		try
		{
	        Wavelength currentWavelength = NonProtocolModel.getInstance().getCurrentWavelength();
	        
	        // Comparing integer values keeps an unchanged value from firing a notification. For
	        // example, when _updateLaserPower sets 10 on a wavelength already at 10, the resulting
	        // stateChanged finds 10 == 10 and stops, so the two directions do not loop.
	        if((currentWavelength != null) && (MicroscopyCardPanel.Int(getValue()).intValue() != currentWavelength.getLaser_power_pct()))
	        {
	        	currentWavelength.setLaser_power_pct(MicroscopyCardPanel.Int(getValue()));

	        	EventNotifier.getInstance().notifyChannelModified(ProtocolConfig.getCurrentProtocol(), currentWavelength);
	        }
		} finally
		{
			// Restored in finally, so listening resumes even if the update or the notification
			// throws.
			m_IsListening = true;
		}		
	}
	
	private void _updateLaserPower()
	{
		Wavelength currentWavelength = NonProtocolModel.getInstance().getCurrentWavelength(); 

		// Skipped while this spinner is itself writing the wavelength, and when no channel is
		// current.
		if((currentWavelength != null) && m_IsListening)
		{
			setValue(currentWavelength.getLaser_power_pct());
		}		
	}
}
