package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;

/**
 * Shows or hides the crosshair on every panel of every actionable renderer, not just the focused
 * one.
 */
public class ImageToggleCrosshairAction extends AbstractAction {
	//	we can cheat and store an image renderer or image renderers
	//	but the undo actions complicate the issue
	private IImageRendererProvider m_Holder;

	/**
	 *	constructor
	 */
	public  ImageToggleCrosshairAction(IImageRendererProvider c) {
		m_Holder = c;
	}

	/**
	 * Implements ActionListener interface
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		assert m_Holder != null;
		// Defaults to true, so a source that is not a check box or toggle turns the crosshair on.
		boolean onOff = true;

		if (evt.getSource() instanceof JCheckBoxMenuItem) {
			onOff = ((JCheckBoxMenuItem)evt.getSource()).isSelected();
		} else if (evt.getSource() instanceof JToggleButton) {
			onOff = ((JToggleButton)evt.getSource()).isSelected();;
		}
		_execute(onOff);
	}

	/**
	 *  Initiates all action associated with this action.
	 */
	private void _execute(boolean onOff) {
		for (ISingleRendererContainer c : m_Holder.getActionableRenderers()) {
			for (ViewerImagePanel i: c.getAllImagePanels()) {
				i.displayCrossHair(onOff);
			}
		}
	}
}
