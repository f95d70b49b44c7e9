package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 *
 * This action class opens the main window's "Flat Field Correction" internal frame.
 *
 */
public class DisplayFlatFieldCorrectionInternalFrameAction extends AbstractAction {
	private BoxerAppWindow m_MainFrame;

	/**
	 * Holds the main window so the flat field frame is looked up each time the action runs.
	 */
	public DisplayFlatFieldCorrectionInternalFrameAction(BoxerAppWindow mainFrame) {
		m_MainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Opens whatever frame the main window returns at the moment of the action.
		m_MainFrame.getFlatFieldCorrectionInternalFrame().open();
	}
}
