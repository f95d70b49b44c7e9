package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;

public class DashboardCardPanel extends ProtocolEditorWizardCard {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public DashboardCardPanel( BoxerAppWindow application, IProtocolEditorWizardUI parentUI, String iconFile ) {

		super( application, parentUI, iconFile );

		// create this panel UI
		updateTitleAndDescription();

		// Hosts the shared dashboard UI inside this wizard card. The card holds no protocol
		// fields, so the sync and lock hooks below do nothing.
		add( BoxerAppWindow.getDashboardUI() );

	}

	@Override
	public void updateGuiInfoFromProtocol() {
	}

	public void updateRestrictionFields() {
	}

	@Override
	public void retrieveProtocolInfoFromGui() {
	}

	@Override
	public void lockUI() {
		// this panel has no control to lock
	}

	@Override
	public void unlockUI() {
		// this panel has no control to unlock
	}

}
