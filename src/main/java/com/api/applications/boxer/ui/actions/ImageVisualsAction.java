package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.dialogs.IDisplayScalingUI;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * @note On the off chance we have another element of state and we don't want to
 *       sync it with the user interface, we would consider modeling explicitly
 * 
 * @note Consider restructuring to avoid potentially dangerous circularity of
 *       mutating calls
 */
public class ImageVisualsAction extends AbstractAction {

	private IViewerImagePanelProvider m_CanvasHolder = null;

	/**
	 * Constructor for the <code>ImageVisualsAction</code> object.
	 */
	public ImageVisualsAction(IViewerImagePanelProvider container) {
		m_CanvasHolder = container;
	}

	/**
	 * Implements <code>ActionListener</code> interface
	 * 
	 * @param evt
	 *            the action event
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		assert m_CanvasHolder != null;
		// Opens the visuals dialog for whichever panel has focus when the action fires.
		execute(m_CanvasHolder.getFocusedImagePanel());
	}

	/**
	 * Initiates all action associated with this action.
	 */
	public void execute(ViewerImagePanel imgPanel) {
		IDisplayScalingUI dialog = imgPanel.getVisualsDialog();
		// Only a hidden dialog is repositioned, so a dialog that is already open keeps the place
		// the user gave it.
		if (!((Component)dialog).isVisible()) {
			Point p = imgPanel.getLocationOnScreen();
			if (dialog instanceof JDialog){
				// Puts the dialog to the left of the panel with a 20 px gap, clamped at 0. For
				// example, a panel at x=100 and a 300 px dialog give -220, which is clamped to 0.
				p.x -= (((JDialog)dialog).getWidth()+20);
				if (p.x < 0 )
					p.x = 0;
			}
			((Component)dialog).setLocation(p);
		}
		dialog.open();
	}
	
	public void setViewerPanelProvider(IViewerImagePanelProvider panel) {
		m_CanvasHolder = panel;
	}
}
