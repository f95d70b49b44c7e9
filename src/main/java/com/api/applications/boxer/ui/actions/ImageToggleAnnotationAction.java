/*
 * Turns the annotation tool on or off for image panels, taking the wanted state from the selected
 * state of a checkbox menu item or toggle button; any other event source means off. In multi mode
 * it visits every panel of every actionable renderer. Only each renderer's focused panel gets the
 * requested state, and the other panels are marked as not focused and left otherwise unchanged. In
 * single mode only the provider's focused panel is touched. Switching on only takes effect for a
 * panel whose quantitative image exists and is XY-measurable.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.image.FiveDImage;
import com.api.tools.AnnotationTool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;

/**
 * @note On the off chance we have another element of state and we don't want to
 *       sync it with the user interface, we would consider modeling explicitly

 *
 */
public class ImageToggleAnnotationAction extends AbstractAction {
	private IImageRendererProvider m_CanvasHolder;
	private boolean m_IsMulti = false;
	/**
	 * Defaults to multi mode, so every actionable renderer is affected.
	 */
	public ImageToggleAnnotationAction(IMultipleRendererContainer container) {
		this(container, true);
	}

	public ImageToggleAnnotationAction(IImageRendererProvider container, boolean isMulti) {
		m_CanvasHolder = container;
		m_IsMulti = isMulti;
	}

	/**
	 * Implements ActionListener interface
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		boolean onOff = false;
		if (evt.getSource() instanceof JCheckBoxMenuItem) {
			onOff = ((JCheckBoxMenuItem)evt.getSource()).isSelected();
		} else if (evt.getSource() instanceof JToggleButton) {
			onOff = ((JToggleButton)evt.getSource()).isSelected();
		}
		assert m_CanvasHolder != null;
		if (m_IsMulti) {
			execute(onOff);
		} else {
			// Single mode always treats the panel as focused.
			_execute(m_CanvasHolder.getFocusedImagePanel(), onOff, true);
		}
	}

	/**
	 *  Initiates all action associated with this action.
	 */
	public void execute(boolean onOff) {
		
		for (ISingleRendererContainer c : m_CanvasHolder.getActionableRenderers()) {
			for (ViewerImagePanel canvas: c.getAllImagePanels()) {
				// Compared by reference to pick out the focused panel of this renderer.
				if (canvas == c.getFocusedImagePanel()) {
					_execute(canvas, onOff, true);
				} else {
					_execute(canvas, false, false);
				}
			}
		}
	}

	/**
	 *  Initiates all action associated with this action.
	 */
	private void _execute(ViewerImagePanel canvas, boolean onOff, boolean isFocus) {
		AnnotationTool annotationTool = canvas.getAnnotationTool();
		// Focus is recorded on every panel before the early return, so panels that are not focused
		// lose focus without having their enabled state changed.
		annotationTool.setFocusWindow(isFocus);
		if (!isFocus)
			return;
		// Switching off is unconditional; switching on needs a loaded image with XY calibration,
		// otherwise the tool keeps its current state.
		if (!onOff) {
			annotationTool.setEnabled(onOff);
		} else {
			FiveDImage image = canvas.getQuantitativeDataImage();
			if (image != null){			
				if (image.isXYMeasureable())
					annotationTool.setEnabled(onOff);
			}
		}
	}

}
