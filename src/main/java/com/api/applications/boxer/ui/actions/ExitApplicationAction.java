package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This action exits the application.
 * This action may be used by any UI control which calls BoxerAppWindow.closeApplication().
 */
public class ExitApplicationAction extends AbstractAction {

	/** The main frame */
	private final BoxerAppWindow m_MainFrame;

	public ExitApplicationAction(final BoxerAppWindow mainFrame) {
		m_MainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Delegates all shutdown work to the main frame, so this action holds no state beyond the
		// frame reference.
		m_MainFrame.closeApplication();
	}
}
