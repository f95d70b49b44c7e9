package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.tools.ZoomModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * @note On the off chance we have another element of state and we don't want to
 *       sync it with the user interface, we would consider modeling explicitly
 *
 */
public class ImageZoomAction extends AbstractAction {

	private IMultipleRendererContainer m_RendererProvider;
	private boolean m_ZoomIn = false;

	public static void exec(List<ISingleRendererContainer> renderers, ZoomModel model, boolean zoomIn) {
		// A null container is fine here because execute() is given the renderers and model
		// directly.
		new ImageZoomAction(null, zoomIn).execute(renderers, model);
	}

	public static void exec(ISingleRendererContainer renderer, ZoomModel model, boolean zoomIn) {
		List<ISingleRendererContainer> renderers = new ArrayList<ISingleRendererContainer>();
		renderers.add(renderer);
		new ImageZoomAction(null, zoomIn).execute(renderers, model);
	}

	public ImageZoomAction(IMultipleRendererContainer container, boolean zoomIn) {
		m_RendererProvider = container;
		m_ZoomIn = zoomIn;
	}

	/**
	 * Implements ActionListener interface
	 *
	 * @param evt
	 *            the action event
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		assert m_RendererProvider != null;
		execute(m_RendererProvider.getActionableRenderers(), m_RendererProvider.getFocusedImagePanel().getZoomModel());
	}

	/**
	 *  Initiates all action associated with this action.
	 */
	public void execute(List<? extends ISingleRendererContainer> containers, ZoomModel model) {

		// The shared zoom model is stepped once, and every container is then given the same zoom.
		int zoom = m_ZoomIn ? model.increaseZoom() : model.decreaseZoom();
		for (ISingleRendererContainer c : containers) {
			// Scale-to-fit is cleared first so the explicit zoom is not overridden by fitting.
			c.getFocusedImagePanel().setScaleToFit(false);
			c.getFocusedImagePanel().setScale(zoom);
		}
	}
}
