/*
 * Shows the main frame's image file chooser with the title "Open Image File" and an "Open" approve
 * button.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class OpenImageAction extends AbstractAction
{
	private BoxerAppWindow m_MainFrame;
	
	/**
	 * @param mainFrame 
	 */
	public OpenImageAction(BoxerAppWindow mainFrame) {
		m_MainFrame = mainFrame;
	}
	
	/**
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(final ActionEvent event)
	{
		JFileChooser imageFileChooser = m_MainFrame.getImageFileChooser();
		// The title is set on every call because the chooser is taken from the main frame rather
		// than owned by this action.
		imageFileChooser.setDialogTitle("Open Image File");
		
		int userAction = imageFileChooser.showDialog(m_MainFrame, "Open");
		if (userAction==JFileChooser.APPROVE_OPTION)
		{
			imageFileChooser.getSelectedFile();
		}
	}
}
