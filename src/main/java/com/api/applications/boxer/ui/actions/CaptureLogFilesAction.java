/*
 * Builds one log-capture dialog for the main window when the action is constructed, and shows that
 * same dialog each time the action fires.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.CaptureLogFilesDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CaptureLogFilesAction extends AbstractAction {
	private static final long serialVersionUID = -6894737733466304338L;

	private CaptureLogFilesDialog m_CaptureLogFilesDlg = null;

	public CaptureLogFilesAction(BoxerAppWindow mainFrame) {
		// Creating the dialog here means every click reuses this one instance, keeping its state
		// between showings.
		m_CaptureLogFilesDlg = new CaptureLogFilesDialog(mainFrame);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		m_CaptureLogFilesDlg.setVisible(true);
	}
}
