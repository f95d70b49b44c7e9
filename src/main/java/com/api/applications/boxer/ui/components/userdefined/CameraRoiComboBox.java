package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.events.BinningEvent;
import com.api.applications.boxer.events.CameraRoiEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.listeners.BinningListener;
import com.api.applications.boxer.listeners.CameraRoiListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.ui.actions.ChangeCameraRoiAction;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICScanner;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The CameraRoiComboBox is a custom combo box component for setting the camera's ROI value.
 */
public class CameraRoiComboBox extends JComboBox<CameraRoiSettings> implements PropertyChangeListener,
		CurrentProtocolListener, CameraRoiListener, BinningListener {
	/* ----------------------------- Member Variables ----------------------------- */

	/** The tool tip string for the camera ROI combo box */
	private static final String s_ToolTipText = "<HTML>Select the image size of the image acquired by the camera.";

	/** Flag to indicate whether events are handled; cleared while a binning change is in progress. */
	private boolean m_IsListening = true;

	/** The camera ROI combo box listener. */
	private ChangeCameraRoiAction m_ComboBoxListener;

	/** The Renderer for Tooltip */
	private ComboboxToolTipRenderer m_ComboBoxRenderer;

	/**
	 * Shared by every instance and placed first in each model; the initial and fallback selection
	 * compares against this same object.
	 */
	public static CameraRoiSettings s_FullSize = new CameraRoiSettings();

	/* ----------------------------- Constructors ----------------------------- */

	/**
	 * The Constructor for the CameraRoiComboBox.
	 */
	public CameraRoiComboBox() {
		this(false);
	}

	/**
	 * The Constructor for the CameraRoiComboBox.
	 */
	public CameraRoiComboBox(boolean doNotListenForEvents) {
		// The model must be a DefaultComboBoxModel because the helpers cast getModel() to it to
		// add elements.
		super(new DefaultComboBoxModel());
		// Building happens before the notifier registrations, so no protocol event can arrive
		// while the model is still empty.
		_buildComboBox(doNotListenForEvents);
		if (!doNotListenForEvents) {
			// With doNotListenForEvents set, this box neither hears protocol events nor forwards
			// user selections to the action.
			EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
			EventNotifier.getInstance().addPropertyListener(EventNotifier.CAMERAROI_PROPERTY, this);
			EventNotifier.getInstance().addPropertyListener(EventNotifier.BINNING_PROPERTY, this);
		}
	}

	/* ----------------------------- Public Methods ----------------------------- */

	@Override
	public void binningChange(BinningEvent evt) {
		String toolTip = CameraRoiComboBox.s_ToolTipText + BinningComboBox.formToolTipText(evt.getProtocol());
		setToolTipText(toolTip);
	}

	/**
	 * cleanup - action to take when this component will no longer be used.
	 */
	public void cleanup() {
		EventNotifier.getInstance().removePropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().removePropertyListener(EventNotifier.CAMERAROI_PROPERTY, this);
		EventNotifier.getInstance().removePropertyListener(EventNotifier.BINNING_PROPERTY, this);
		// Detaches both directions of the action wiring; the removal calls are expected to be
		// harmless on an instance built with doNotListenForEvents, where the wiring was never
		// added.
		m_ComboBoxListener.removePropertyChangeListener(this);
		removeItemListener(m_ComboBoxListener);
	}

	/**
	 * getRoiValue - gets the CameraRoiValue held in the ROI combo box
	 * 
	 * @return CameraRoiValue
	 */
	public CameraRoiSettings getRoiValue() {
		return (CameraRoiSettings) getSelectedItem();
	}

	/**
	 * propertyChange - handles property change events published by components that this component is listening to.
	 * 
	 * @param evt A PropertyChangeEvent object describing the event source and the property that has changed.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("ChangeBinningAction.working")) {
			// While a binning change is running, the new value is true, so protocol and ROI events
			// are ignored until it reports false.
			m_IsListening = !(Boolean) evt.getNewValue();
		}
	}

	/**
	 * protocolChange - method that is invoked when a new protocol is published
	 * 
	 * @param evt A CurrentProtocolEvent object with the newly changed protocol
	 */
	@Override
	public void protocolChange(CurrentProtocolEvent evt) {
		// The selection mirrors the protocol only when the event concerns the current protocol and
		// no binning change is in progress.
		if (m_IsListening && evt.isFromCurrentProtocol()) {
			_setRoiComboBoxSelection(evt.getProtocol().getCamera().getRoiValue());
			String toolTip = CameraRoiComboBox.s_ToolTipText + BinningComboBox.formToolTipText(evt.getProtocol());
			setToolTipText(toolTip);
		}
	}

	/**
	 * cameraRoiChange - method that is invoked when a new camera ROI is published
	 * 
	 * @param evt A CameraRoiEvent object with the newly changed camera ROI
	 */
	@Override
	public void cameraRoiChange(CameraRoiEvent evt) {
		if (m_IsListening) {
			if (evt.isFromCurrentProtocol()) {
				// The selection follows a published ROI only under unrestricted access, but the
				// tooltip below is refreshed either way.
				if (BoxerAppWindow.getSharedInstance().getAccessState().isUnrestricted()) {
					_setRoiComboBoxSelection(evt.getProtocol().getCamera().getRoiValue());
				}
			}
		}
		String toolTip = CameraRoiComboBox.s_ToolTipText + BinningComboBox.formToolTipText(evt.getProtocol());
		setToolTipText(toolTip);
	}

	/* ----------------------------- Helper Methods ----------------------------- */

	private void _buildComboBox(boolean doNotListenForEvents) {
		m_ComboBoxRenderer = new ComboboxToolTipRenderer();
		setRenderer(m_ComboBoxRenderer);
		// Caps height at the standard widget height so layouts cannot stretch the box vertically;
		// the width bound is only a loose limit.
		setMaximumSize(new Dimension(1000, UIUtility.getDefaultWidgetHeight()));

		_initRoiComboBox();

		setToolTipText(CameraRoiComboBox.s_ToolTipText);
		m_ComboBoxListener = new ChangeCameraRoiAction();
		if (!doNotListenForEvents) {
			m_ComboBoxListener.addPropertyChangeListener(this);
			addItemListener(m_ComboBoxListener);
		}
	}

	/**
	 * Initialize the ROI Combo Box with the available ROI options.
	 * 
	 */
	private void _initRoiComboBox() {
		// Get the configmodel
		BoxerApplicationConfigInfo configModel = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
		boolean foundInvalidRoi = false;

		DefaultComboBoxModel model = (DefaultComboBoxModel) this.getModel();
		List<CameraRoiSettings> options = configModel.getROIList();
		// Full size always comes first, ahead of the configured options.
		model.addElement(s_FullSize);
		for (Iterator<CameraRoiSettings> it = options.iterator(); it.hasNext();) {
			CameraRoiSettings value = it.next();
			// An option is kept only if it fits inside the camera sensor in both rows and columns;
			// e.g. a 2048-row option is dropped for a 1024-row camera.
			if (value.getRows() <= ICScanner.getSharedInstance().getCamera().getRows() &&
					value.getColumns() <= ICScanner.getSharedInstance().getCamera().getColumns()) {
				model.addElement(value);
			} else {
				foundInvalidRoi = true;
			}
		}
		if (foundInvalidRoi) {
			// One warning covers all rejected options rather than one per entry.
			Debug.warn("Invalid ROI options have been ignored. Check your configuration file to assure all ROIs are supported by the camera.");
		}

		// Select "Full Size" as the default selection
		model.setSelectedItem(s_FullSize);
	}

	/**
	 * _setRoiComboBoxSelection - sets combo box selection. This adds the camera roi to the camera roi combo box model
	 * if it's not already there.
	 * 
	 * @param value roi value
	 */
	private void _setRoiComboBoxSelection(CameraRoiSettings value) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) this.getModel();
		// The action listener is detached so a programmatic selection is not treated as a user
		// change and sent back as a new ROI.
		this.removeItemListener(m_ComboBoxListener);
		int index = model.getIndexOf(value);
		// An ROI absent from the list, such as one rejected at build time, is appended so the box
		// can still show it.
		if (index < 0) {
			model.addElement(value);
			model.setSelectedItem(value);
		} else {
			setSelectedIndex(index);
		}
		// Reattached even when the constructor never attached it, which turns on forwarding for
		// that instance from the first event-driven selection.
		this.addItemListener(m_ComboBoxListener);
	}
}
