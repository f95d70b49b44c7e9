/*
 * Shows and edits the exposure time, in seconds, of the current channel. In the default mode the
 * spinner registers for channel events and copies the channel's exposure into the display, raised
 * to the filter's configured minimum. A change listener writes user edits back through the
 * channel's validateExposure and announces them with a channels-changed event. A passive spinner
 * skips that listener and the event registrations, so it only holds the value and limits set up
 * from the configuration. m_IsListening, cleared during each write-back, keeps the channel events
 * it triggers from refreshing the display.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.panels.utils.ProtocolFormatters;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.Debug;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 *	Exposure field with spinner.
 */

@SuppressWarnings("serial")
public class ExposureSpinner
  	extends BoxerNumberSpinner
	implements
	  ChannelsListener,
	  CurrentChannelListener,
	  ChannelModifiedListener
{

	private JFormattedTextField m_ExposureField;
	private boolean m_IsListening = true;
	/**
	 * Fixed at construction; when true, _init adds no change listener and registers for no events.
	 */
	private boolean m_IsPassive = false;
	private NumberFormatter m_ExposureFormatter;
	/**
	 * Channel shown by the spinner; the change listener writes to it, and channelModified reacts
	 * only to events for this same object.
	 */
	private Wavelength m_Wavelength = null;
	private BoxerApplicationConfigInfo m_AppInfo;	
	
	public ExposureSpinner() {
		_init(null);
		return;
	}

	public ExposureSpinner(boolean passive) {
		this.m_IsPassive = passive;
		_init(null);
		return;
	}


	/**
	 * Enables/disables the spinner's editor and formatted text field.
	 */
	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		// Also toggles the text field, which is a separate component inside the editor.
		m_ExposureField.setEnabled(pEnabled);		
	}


	//
	// ChannelsListener
	//
	public void channelsChange(ChannelsEvent event) {
		if (this.m_IsListening) {
			// Both the field and _updateValue take the current channel from NonProtocolModel, not
			// from the event.
			m_Wavelength = NonProtocolModel.getInstance().getCurrentWavelength(); 
			_updateValue(NonProtocolModel.getInstance().getCurrentWavelength());
		}
	}

	//
	// CurrentChannelListener
	//
	public void currentChannelChange(CurrentChannelEvent event) {
		if (this.m_IsListening) {
			// Here the channel comes from the event itself.
			m_Wavelength = event.getChannel(); 
			_updateValue(event.getChannel());
		}
	}

	//
	// ChannelModifiedListener
	//
	public void channelModified(ChannelModifiedEvent event) {
		if (this.m_IsListening) {
			 // Compares by identity, so only a change to the very object being shown, within the
			 // current protocol, refreshes the display.
			 if (event.isFromCurrentProtocol() && this.m_Wavelength == event.getChannel()) {
				 _updateValue(m_Wavelength);
			 }
		}
	}



	//
	// Update the display
	//
	private void _updateValue(Wavelength channel)
	{
		m_Wavelength = channel;
		if (channel != null) {
			double value = m_Wavelength.getExposure_sec();				
			// The minimum depends on the channel's excitation filter; a stored exposure of 0.01 s
			// with a 0.05 s filter minimum is shown as 0.05.
			double minExposure_sec = m_AppInfo.getMinExposureTime_secs(m_Wavelength.getExFilterName());
			if (value < minExposure_sec) {
				value = minExposure_sec;
			}
			// The value is raised before the minimum so it never sits below the new limit; in an
			// active spinner a clamped value differs from the channel's, so if the model reports
			// the change the listener writes it back.
			this.setValue(value);
			this.setMinimum(minExposure_sec);
		}
	}





	// *************************************************************************
	// Init code
	// *************************************************************************

	private void _init(BoxerSpinnerNumberModel model) {
		// Config is read first because the model limits and per-filter minimums come from it.
		this.m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();			
		this.setToolTipText(
			"<HTML>Set the exposure time of the channel.<BR>" +
			"<Table cellpadding=\"0\">" +
			"<TR><TD><I>Hint:</I></TD><TD>CTRL+arrow = 10 x Increment</TD></TR>" +
			"<TR><TD></TD><TD>SHIFT+arrow=Increment/10</TD></TR>" +
			"</TABLE>"
			);
		
		m_ExposureFormatter = ProtocolFormatters.ExposureTimeFormatter;
		// Double is the value class the shared formatter already has, so its other users keep it.
		m_ExposureFormatter.setValueClass(Double.class);

		
		// Setup the model
		if (model == null) {
			// Starts at 0.1 s and is then clamped into the configured range.
			double initialValue = .1;
			double minValue = m_AppInfo.getMinExposureTime_secs();
			double maxValue = m_AppInfo.getMaxExposureTime_secs();
			// An empty or inverted range is widened to twice the minimum: min 0.5 and max 0.2 give
			// max 1.0, and the 0.1 start is then raised to 0.5; a minimum of 0 leaves the maximum
			// at 0.
			if (maxValue <= minValue) {
				maxValue = minValue * 2;
			}
			if (initialValue > maxValue) {
				initialValue = maxValue;
			}
			if (initialValue < minValue) {
				initialValue = minValue;
			}
			double stepValue = m_AppInfo.getStepExposureTime_secs();
			model = new BoxerSpinnerNumberModel(initialValue,minValue,maxValue,stepValue);
			setModel(model);
		}			
		this.enforceLimits(true);

		
		// Setup the text field
		m_ExposureField = ((JSpinner.DefaultEditor) this.getEditor()).getTextField();
		m_ExposureField.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));
		m_ExposureField.setEditable(true);	
	    // The same formatter parses, displays and edits the text.
	    DefaultFormatterFactory ff = new DefaultFormatterFactory(m_ExposureFormatter, m_ExposureFormatter, m_ExposureFormatter);			    
	    m_ExposureField.setFormatterFactory(ff);									

		// Passive spinners stop here, without a listener or event registration.
		if (!this.m_IsPassive) {
			// Handle model changes
			this.addChangeListener(	
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						try {
							m_IsListening = false;
							if (m_Wavelength != null) {
								double oldExposure = m_Wavelength.getExposure_sec();	
								double val = (Double) getModel().getValue();
								// Changes within 0.000001 s of the stored exposure are ignored, so
								// values loaded from the channel by _updateValue are not written
								// straight back.
								if (Math.abs(oldExposure - val) > .000001) {
									// validateExposure may adjust the value; the spinner is then
									// moved to the adjusted value so the display and the channel
									// match.
									double validatedVal = m_Wavelength.validateExposure(val);
									if (validatedVal != val) {
										setValue(validatedVal);
									}
									m_Wavelength.setExposure_sec(validatedVal);
									// If this event is delivered during this call, this spinner's
									// own channelsChange ignores it because m_IsListening is still
									// false.
									EventNotifier.getInstance().notifyChannelsChanged();									
								}
							}
						}
						catch(Exception ex) {
							// Any failure is only logged as a warning; finally still restores
							// listening.
							Debug.warn(this,"Unable to set exposure: " + ex.getMessage());				
						}
						finally {
							m_IsListening = true;
						}
					}
				}
			);
			// Register for events
			EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY,this);
			EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY,this);
			EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY,this);
		}
		return;
	}

	

}
