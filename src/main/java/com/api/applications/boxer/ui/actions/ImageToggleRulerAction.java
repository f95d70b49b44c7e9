package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.image.FiveDImage;
import com.api.tools.ScaleBarTool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;

/**
 * @note On the off chance we have another element of state and we don't want to
 *       sync it with the user interface, we would consider modeling explicitly
 *
 */
public class ImageToggleRulerAction extends AbstractAction {
	private IImageRendererProvider m_CanvasHolder;
	private boolean m_IsMulti = false;

	/**
	 * A multiple-renderer container always acts in multi mode.
	 */
	public ImageToggleRulerAction(IMultipleRendererContainer container) {
		this(container, true);
	}

	public ImageToggleRulerAction(IImageRendererProvider container, boolean isMulti) {
		m_CanvasHolder = container;
		m_IsMulti = isMulti;
	}

	/**
	 * Implements ActionListener interface
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Any other event source leaves the state false, so the scale bar is turned off.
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
			_execute(m_CanvasHolder.getFocusedImagePanel(), onOff);
		}
	}

	/**
	 *  Initiates all action associated with this action.
	 */
	public void execute(boolean onOff) {
		
		for (ISingleRendererContainer c : m_CanvasHolder.getActionableRenderers()) {
			for (ViewerImagePanel canvas: c.getAllImagePanels()) {
				// Only the focused panel of each container gets the requested state; every other
				// panel is turned off.
				if (canvas == c.getFocusedImagePanel()) {
					_execute(canvas, onOff);
				} else {
					_execute(canvas, false);
				}
			}
		}
	}

	/**
	 *  Initiates all action associated with this action.
	 */
	private void _execute(ViewerImagePanel canvas, boolean onOff) {
		ScaleBarTool scaleBar = canvas.getScaleBarTool();
		// Turning off is unconditional. Turning on requires an image that is XY-measurable.
		if (!onOff) {
			scaleBar.setEnabled(onOff);
		} else {
			FiveDImage image = canvas.getQuantitativeDataImage();
			if (image != null){			
				if (image.isXYMeasureable())
					scaleBar.setEnabled(true);
			}
		}
	}

}
