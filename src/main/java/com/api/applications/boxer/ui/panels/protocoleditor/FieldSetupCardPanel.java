/*
 * Wraps a FieldSetupPanel in a wizard card laid out with a BorderLayout. Reading the GUI back,
 * locking and unlocking pass straight to that inner panel. updateGuiInfoFromProtocol,
 * updateScanSetupInfoFromGUI and the image acquisition callback do nothing, so the card itself
 * never pushes protocol data into the inner panel.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupPanel;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;

import java.awt.BorderLayout;

/**
 * Panel for configuring the field setup of a well
 * 
 * 
 */

public class FieldSetupCardPanel extends ProtocolEditorWizardCard implements 
		ImageAcquirationEventListener {

	/******************************
	 * FIELDS
	 ******************************/

	private FieldSetupPanel m_FieldSetupPanel;

	/******************************
	 * CONSTRUCTORS
	 ******************************/

	public FieldSetupCardPanel(BoxerAppWindow mainFrame,
			IProtocolEditorWizardUI internalFrame, String title) {
		super(mainFrame, internalFrame, title);
		m_Description = "Specify placement and acquisition pattern of fields within wells.";
		updateTitleAndDescription();

		setLayout(new BorderLayout());
		// The inner panel is built with the main frame and fills the centre region.
		m_FieldSetupPanel = new FieldSetupPanel(mainFrame);
		add(m_FieldSetupPanel, BorderLayout.CENTER);
	}

	/******************************
	 * METHODS
	 ******************************/

	public void updateGuiInfoFromProtocol() {
	}

	public void retrieveProtocolInfoFromGui() {
		m_FieldSetupPanel.retrieveProtocolInfoFromGui();
	}

	public void lockUI() {
		m_FieldSetupPanel.lockUI();
	}

	public void unlockUI() {
		m_FieldSetupPanel.unlockUI();
	}

	public void updateScanSetupInfoFromGUI(ScanSetupInfo setupInfo) {
	}

	public void imageAcquirationStatusChanged(ImageAcquirationEvent e) {
	}

}
