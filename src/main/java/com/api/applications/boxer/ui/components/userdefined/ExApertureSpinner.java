/*
 * Keeps an excitation aperture spinner and the current channel's aperture row count in step in
 * both directions. Protocol, channel and objective events all lead to _updateAperture, which loads
 * the selected lens's optics and row limits into the spinner and then shows the channel's stored
 * rows. Edits made in the spinner go the other way through _updateProtocol, which converts the
 * value back to rows, stores it on the channel and announces the change. The m_IsListening1 flag
 * is cleared for the length of each write-back, so the resulting channel event does not refresh
 * the spinner mid-edit.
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
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.MicroscopyCardPanel;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import java.awt.event.FocusEvent.Cause;

/*
 * An excitation aperture spinner
 * Listens for changes in the lens type or the excitation channels
 *
 */

@SuppressWarnings("serial")
public class ExApertureSpinner extends ApertureSpinner implements	ObjectiveListener, ChangeListener,FocusListener, CurrentProtocolListener, CurrentChannelListener, ChannelsListener, ChannelModifiedListener
{
	/**
	 * Chooses in _updateAperture between showing the channel's stored rows (true) and resetting
	 * the display to 3.0 (false); it starts true.
	 */
	private boolean m_IsInitialized = true;
	/**
	 * Cleared by _updateProtocol while it writes to the channel; _updateAperture does nothing
	 * while it is false.
	 */
	private boolean m_IsListening1 = true;


	public ExApertureSpinner() {
		// Value 3.0 within 0.0 to 5.0 in steps of 0.1; the "#0.00" pattern below shows 3.0 as 3.00
		// and 0.1 as 0.10.
		setModel(new BoxerSpinnerNumberModel(3.0, 0.0, 5.0, 0.1));
		NumberFormatter formatter = new NumberFormatter(new DecimalFormat("#0.00"));
		formatter.setValueClass(Double.class);
		// One formatter serves as the default, display and edit formatter, so typed text is parsed
		// to a Double with the same pattern it is shown in.
		this.setNumberFormatter(new DefaultFormatterFactory(formatter,formatter,formatter));
		this.addChangeListener(this);
		// The editor is cast to BoxerSpinnerNumberEditor, and the focus listener goes on its text
		// field, where typing takes place, rather than on the spinner.
		JFormattedTextField textField = ((BoxerSpinnerNumberEditor) getEditor()).getTextField();
		textField.addFocusListener(this);
		// Five event kinds are registered, and each handler below only calls _updateAperture, so
		// any of them refreshes the whole display.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
		return;
	}


	//
	// CurrentChannelListener
	//
	public void currentChannelChange(CurrentChannelEvent event) {
		_updateAperture();
	}

	//
	// ChannelModifiedListener
	//
	public void channelModified(ChannelModifiedEvent event) {
		_updateAperture();
	}
	
	public void channelsChange(ChannelsEvent event) {
		_updateAperture();
	}
	
	public void protocolChange(CurrentProtocolEvent event) {
		_updateAperture();			
	}

	//
	// ObjectiveListener
	//
	public void objectiveChange(ObjectiveEvent event) {
		_updateAperture();
		return;
	}

	//
	// ChangeListener
	//
	public void stateChanged(ChangeEvent event) {
		// Every model value change, including arrow clicks, is written back into the current
		// channel.
		_updateProtocol();
	}




	// *********************************************************************************
	// FocusListener Methods
	// *********************************************************************************
	public void focusGained(FocusEvent event) {}
	public void focusLost(FocusEvent event) {

		// Focus traversal does not push the value; other focus losses do
		FocusEvent focusEvent = event;
		// Each traversal cause is compared separately; any other cause, such as ACTIVATION or
		// MOUSE_EVENT, reaches _updateProtocol.
		if (!focusEvent.getCause().equals(Cause.TRAVERSAL)      &&
			!focusEvent.getCause().equals(Cause.TRAVERSAL_UP)   &&
			!focusEvent.getCause().equals(Cause.TRAVERSAL_DOWN) &&
			!focusEvent.getCause().equals(Cause.TRAVERSAL_FORWARD) &&
			!focusEvent.getCause().equals(Cause.TRAVERSAL_BACKWARD)) {
			_updateProtocol();
		}

		return;
	}




	// *********************************************************************************
	// Internal
	// *********************************************************************************

	//
	// Update source channel with any changes in the spinner
	//
	private void _updateProtocol()
	{
		// Cleared first so that the channel-modified event raised below, if delivered during this
		// call, does not make _updateAperture reload the spinner before the write finishes;
		// finally restores it even when a call throws.
		this.m_IsListening1 = false;
		try {
			Double d = MicroscopyCardPanel.Dbl(this.getValue());
			Wavelength channel = NonProtocolModel.getInstance().getCurrentWavelength();
			// With no current channel the value stays only in the spinner and no event is sent.
			if (channel != null) {
				// apertureToRows turns the spinner value into a row count, taking the channel's
				// open-aperture setting and excitation filter name as inputs.
				channel.setAperture_rows(apertureToRows(channel.getOpenAperture(),channel.getExFilterName(),MicroscopyCardPanel.Dbl(d)));  // Push update into source channel
				EventNotifier.getInstance().notifyChannelModified(ProtocolConfig.getCurrentProtocol(),channel);
			}
		}
		finally {
			this.m_IsListening1 = true;
		}
	}

	//
	// Update the aperture spinner
	//
	private void _updateAperture()
	{
		Wavelength channel = NonProtocolModel.getInstance().getCurrentWavelength();
		// Skips the whole refresh when there is no current channel or while _updateProtocol is
		// writing.
		if (channel != null && m_IsListening1) {
			int lensId = BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().getSelectedLensId();
			// A lens id of -1 leaves the spinner's previous settings untouched.
			if (lensId != -1) {
				LensIdMap lensIdMap = ScanManager.getSharedInstance().getLensIdMapList().get(lensId);  // Just do this to see if the lens is valid
				// An id without an entry in the map also leaves the spinner unchanged; the entry
				// supplies the row limits used below.
				if (lensIdMap != null) {
					ICScanner theScanner = ICScanner.getSharedInstance();
					ICLen lens =  theScanner.getICLenList().getLensById(lensId);
					// All lens and filter settings are loaded before the value is set at the end
					// of this block.
					setWavelength(ICFilterWheel.getFilterWavelength_nm(channel.getExFilterName(),true));
					setNA(lens.getNA());
					// Pixel size at the sample is the camera pixel size divided by the
					// magnification, e.g. 6.5 um / 20 = 0.325 um.
					setPixelSize(theScanner.getCamera().getCCDPixelSizeX_um() / lens.getMagnification());
					setMinRows(lensIdMap.getLineConfocalRowsMin());
					setMaxRows(lensIdMap.getLineConfocalRowsMax());
					setOpenAperture(channel.getOpenAperture());

					if (m_IsInitialized) {
						setRowsValue(channel.getAperture_rows());
					}
					else {
						setDirectValue(3.0);
					}

				}
			}
		}
	}



}
