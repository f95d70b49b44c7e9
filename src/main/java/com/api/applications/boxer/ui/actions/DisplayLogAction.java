package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.DisplayLogDialog;
import com.api.applications.boxer.ui.frames.panels.IDisplayLogUI;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
 *
 * This action class displays the "Get Log" dialog.  The dialog is created once, when the action
 * is constructed, and is added to the main window's desktop pane if it is an internal frame.
 * Each action makes it visible again.
 *
 */
public class DisplayLogAction extends AbstractAction {
	private static final long serialVersionUID = -6894737733466304338L;

	private IDisplayLogUI m_DisplayLogDialog = null;

	/**
	 * The dialog is created once; when it is an internal frame it must be added to the desktop
	 * pane before it can be shown.
	 */
	public DisplayLogAction(BoxerAppWindow mainFrame) {
		m_DisplayLogDialog = new DisplayLogDialog(mainFrame);
		if (m_DisplayLogDialog instanceof JInternalFrame){ 
			mainFrame.getDesktopPane().add((JInternalFrame)m_DisplayLogDialog);
		}
	}

	/**
	 * The dialog is assumed to be a Component so it can be made visible.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		((Component)m_DisplayLogDialog).setVisible(true);
	}
}
