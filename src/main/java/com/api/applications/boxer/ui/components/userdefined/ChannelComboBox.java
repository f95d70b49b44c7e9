package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.ImageModeConfig;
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
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.ui.UIUtility;
import com.api.ui.components.ComboBoxItem;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * ChannelComboBox - Custom combo box component for selecting channels.
 */
public class ChannelComboBox extends JComboBox<ChannelComboBoxItemWrapper> implements PropertyChangeListener,
		ICScannerListener, CurrentProtocolListener, ChannelsListener, ChannelModifiedListener,
		CurrentChannelListener, ItemListener {
	/* ----------------------------- Member Variables ----------------------------- */

	/** Flag to indicate whether events are handled; cleared while an objective change is in progress. */
	private boolean m_IsListening = true;

	/* ----------------------------- Constructors ----------------------------- */

	/**
	 * ChannelComboBox - The Constructor for the ChannelsComboBox.
	 */
	public ChannelComboBox(final IProtocolEditorWizardUI parent) {
		// The model must be a DefaultComboBoxModel because _buildComboBox casts getModel() to it.
		super(new DefaultComboBoxModel());
		this._buildComboBox();
		setToolTipText(" ");
		// Item events from this box become the current wavelength in NonProtocolModel.
		addItemListener(this);
		EventNotifier.getInstance().addPropertyChangeListener(this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
	}

	/**
	 * getSelectedWavelength - gets the wavelength of the selected item.
	 * 
	 * @return wavelength the selected Wavelength
	 */
	public Wavelength getSelectedWavelength() {
		Object selItem = this.getSelectedItem();
		if (selItem == null) {
			return null;
		}
		assert (selItem instanceof ChannelComboBoxItemWrapper);
		ChannelComboBoxItemWrapper w = (ChannelComboBoxItemWrapper) selItem;
		return w.getWavelength();
	}

	/**
	 * itemStateChanged - handles the ItemListener event generated when an item has changed.
	 * 
	 * @param e the ItemEvent to process
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		Wavelength wavelength = this.getSelectedWavelength();
		// Selections made while rebuilding, or during an objective change, are not pushed to the
		// model.
		if (m_IsListening && wavelength != null) {
			NonProtocolModel.getInstance().setCurrentWavelength(wavelength);
		}
		return;
	}

	/**
	 * getToolTipText - method for setting a dynamic tooltip
	 * 
	 * @return the tootip for the combo box
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		String toolTip;
		if ((getModel() == null) || (getModel().getSelectedItem() == null)) {
			toolTip = "";
		} else {
			toolTip = getModel().getSelectedItem().toString();
		}
		return toolTip;
	}

	/**
	 * cleanup - action to take when this component will no longer be used. Removes this component as a general
	 * property change listener.
	 */
	public void cleanup() {
		// Only the general listener is removed; the named property registrations stay in place.
		EventNotifier.getInstance().removePropertyChangeListener(this);
	}

	/* ----------------------------- Helper Methods ----------------------------- */

	/**
	 * _buildComboBox - gets the main panel for this UI component and builds the GUI
	 */
	private void _buildComboBox() {
		// Save previous selection
		Wavelength oldWavelength = getSelectedWavelength();

		this.setMaximumSize(new Dimension(1000, UIUtility.getDefaultWidgetHeight()));

		// Clear the values from the combo box
		DefaultComboBoxModel model = (DefaultComboBoxModel) this.getModel();
		// Listening is turned off first, so clearing and refilling the model does not set the
		// current wavelength.
		m_IsListening = false;
		model.removeAllElements();
		// With no current protocol the box stays empty, and listening is restored before the early
		// return.
		if (null == ProtocolConfig.getCurrentProtocol()) {
			// for Unit Testing
			m_IsListening = true;
			return;
		}
		List<Wavelength> channels = ProtocolConfig.getCurrentProtocol().getWavelengths();
		// Add the values from the model directly to the combo box so that the
		// list is populated again

		Wavelength firstEnabledChannel = null; // selected to set when current and selected channel are disabled.
		for (Wavelength channel : channels) {
			// A channel can be selected only when its image mode is 3D deconvolution, 3D or max
			// intensity; other channels are listed but disabled.
			boolean enableChannel = ImageModeConfig.isMatchingAndValid(channel.getImageModeName(),
					ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION)
					|| ImageModeConfig.isMatchingAndValid(channel.getImageModeName(),
							ImageModeConfig.IMAGE_TYPE_3D)
					|| ImageModeConfig.isMatchingAndValid(channel.getImageModeName(),
							ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY);
			ComboBoxItem enableText = new ChannelComboBoxItemWrapper(channel);
			enableText.setEnabled(enableChannel);
			model.addElement(enableText);
			if (enableChannel && firstEnabledChannel == null) {
				firstEnabledChannel = channel;
			}
		}

		boolean oldEnableCH = false;
		if (oldWavelength == null) {
			oldEnableCH = false;
		} else if (ImageModeConfig.isMatchingAndValid(oldWavelength.getImageModeName(),
				ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION) ||
				ImageModeConfig.isMatchingAndValid(oldWavelength.getImageModeName(),
						ImageModeConfig.IMAGE_TYPE_3D) ||
				ImageModeConfig.isMatchingAndValid(oldWavelength.getImageModeName(),
						ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY)) {
			oldEnableCH = true;
		}

		// The previous selection is kept only while it is still a valid mode, otherwise the first
		// enabled channel is chosen; if no channel is enabled, nothing is selected.
		if (oldWavelength != null && oldEnableCH) {
			// A new wrapper matches the existing list entry through equals, which compares the
			// wrapped wavelength.
			setSelectedItem(new ChannelComboBoxItemWrapper(oldWavelength));
		} else if (firstEnabledChannel != null) {
			setSelectedItem(new ChannelComboBoxItemWrapper(firstEnabledChannel));
		}
		m_IsListening = true;
	}

	/* ----------------------------- Event Handlers ----------------------------- */
	@Override
	public void protocolChange(CurrentProtocolEvent evt) {
		if (m_IsListening && evt.isFromCurrentProtocol()) {
			_buildComboBox();
		}
		return;
	}

	@Override
	public void channelsChange(ChannelsEvent evt) {
		if (m_IsListening && evt.isFromCurrentProtocol()) {
			_buildComboBox();
		}
	}

	@Override
	public void channelModified(ChannelModifiedEvent evt) {
		if (m_IsListening && evt.isFromCurrentProtocol()) {
			_buildComboBox();
		}

	}

	@Override
	public void currentChannelChange(CurrentChannelEvent evt) {

		Wavelength channel = evt.getChannel();
		boolean enableChannel = channel != null &&
				(ImageModeConfig.isMatchingAndValid(channel.getImageModeName(),
						ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION)
						|| ImageModeConfig.isMatchingAndValid(channel.getImageModeName(),
								ImageModeConfig.IMAGE_TYPE_3D)
						|| ImageModeConfig.isMatchingAndValid(channel.getImageModeName(),
								ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY));
		// Channels that are null or in an unsupported mode leave the current selection unchanged.
		if (enableChannel) {
			setSelectedItem(new ChannelComboBoxItemWrapper(channel));
		}
	}

	@Override
	public void ScannerStatusChanged(ICScannerEvent event) {
	}

	/**
	 * propertyChange - handles property change events published by components that this component is listening to.
	 * 
	 * @param evt A PropertyChangeEvent object describing the event source and the property that has changed.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("ChangeObjectiveAction.working")) {
			// While an objective change is working, the new value is true, so rebuild and
			// selection events are ignored until it reports false.
			m_IsListening = !((Boolean) evt.getNewValue()).booleanValue();
		} else if (evt.getPropertyName().equals("ChangeDeviceAction.vetoed")) {
			Wavelength device = (Wavelength) evt.getNewValue();
			_setWavelengthComboBoxSelection(device);
		} else {
			return;
		}
	}

	private void _setWavelengthComboBoxSelection(Wavelength device) {
	}

	private boolean layingOut = false;

	// Outside of layout, report at least the preferred width so the popup list is wide enough for its items.
	@Override
	public void doLayout() {
		try {
			layingOut = true;
			super.doLayout();
		} finally {
			layingOut = false;
		}
	}

	@Override
	public Dimension getSize() {
		Dimension dim = super.getSize();
		if (!layingOut)
			dim.width = Math.max(dim.width, getPreferredSize().width);
		return dim;
	}

}
