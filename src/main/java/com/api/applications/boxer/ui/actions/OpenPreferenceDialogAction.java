/*
 * Opens the application preferences dialog, fetching its shared instance with the main frame each
 * time the action fires.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.dialogs.BoxerPreferencesDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenPreferenceDialogAction extends AbstractAction
{

	/**
	 * Set once at construction and passed to the preferences dialog on every invocation.
	 */
	private final BoxerAppWindow m_MainFrame;
	
	/**
	 * @param MainFrame
	 */
	public OpenPreferenceDialogAction(BoxerAppWindow MainFrame) {
		m_MainFrame = MainFrame;
	}
	
	/**
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(final ActionEvent event) {	
		BoxerPreferencesDialog.getSharedInstance(m_MainFrame).setVisible(true);
	}
}
