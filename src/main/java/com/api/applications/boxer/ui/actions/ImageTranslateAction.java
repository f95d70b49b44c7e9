package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 *
 *
 * @note On the off chance we have another element of state and we don't want to
 *       sync it with the user interface, we would consider modeling explicitly
 * 
 */
public class ImageTranslateAction extends AbstractAction {
	
	/**
	 * Public Intialization method for this action
	 * 
	 * @param viewerPanel
	 *            component used to display the image
	 * @param x
	 *            horizontal position
	 * @param y
	 *            vertical position
	 */
	public static void exec(ViewerImagePanel viewerPanel, int x, int y) {
		// Each call uses a throwaway instance because this action keeps no state.
		new ImageTranslateAction().execute(viewerPanel, x, y);
	}

	/**
	 * Implements <code>ActionListener</code> interface
	 * 
	 * @param evt
	 *            the action event
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// TODO: Implement Action
	}

	/**
	 * Initiates all action associated with this action
	 * 
	 * @param viewerPanel
	 *            component used to display the image
	 * @param x
	 *            horizontal position
	 * @param y
	 *            vertical position
	 */
	public void execute(ViewerImagePanel viewerPanel, int x, int y) {
		// The horizontal and vertical scroll positions are set first, so the canvas is only
		// notified once both are in place.
		viewerPanel.setHorizontalScrollPosition(x);
		viewerPanel.setVerticalScrollPosition(y);
		// Listeners are told the image center changed after the scroll positions are set.
		viewerPanel.getImageCanvas().notifyImageCenterChanged();
	}
}
