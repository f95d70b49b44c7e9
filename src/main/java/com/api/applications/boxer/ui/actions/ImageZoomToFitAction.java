/*
 * Scales images so that they fit their view. A zoom percent is derived from the focused panel's
 * view size and image size, stored in that panel's zoom model, and the value setZoom returns is
 * applied. The action instance, which has a provider, then centers and scales the focused panel of
 * every actionable renderer. The static exec has no stored provider, so it applies the zoom only
 * to the given container's focused panel. Either way, panels end up flagged as scale-to-fit.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.image.FiveDImage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 *
 *
 * @note On the off chance we have another element of state and we don't want to
 *       sync it with the user interface, we would consider modeling explicitly
 *
 */
public class ImageZoomToFitAction extends AbstractAction {

	private IImageRendererProvider m_RendererProvider;


	public static void exec(IImageRendererProvider container) {
		new ImageZoomToFitAction(null).execute(container);
	}

	public ImageZoomToFitAction(IImageRendererProvider container) {
		m_RendererProvider = container;
	}

	/**
	 * Implements <code>ActionListener</code> interface
	 *
	 * @param evt
	 *            the action event
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		assert m_RendererProvider != null;
		execute(m_RendererProvider);
	}

	/**
	 * Initiates all action associated with this action.
	 */
	public void execute(IImageRendererProvider container) {
		if (m_RendererProvider != null) {		
			
			// The zoom comes from the provider's own focused panel, and the container argument is
			// not used on this path.
			int zoom = m_RendererProvider.getFocusedImagePanel().getZoomModel().setZoom(_getFitToWindowZoom(m_RendererProvider.getFocusedImagePanel()));
			for (ISingleRendererContainer c : m_RendererProvider.getActionableRenderers()) {
				c.getFocusedImagePanel().setImageAbsoluteCenter();
				c.getFocusedImagePanel().setScale(zoom);
				c.getFocusedImagePanel().setScaleToFit(true);			
			}
		} else {
			// This path is reached through exec, where the stored provider is null.
			int zoom = container.getFocusedImagePanel().getZoomModel().setZoom(_getFitToWindowZoom(container.getFocusedImagePanel()));
			container.getFocusedImagePanel().setImageAbsoluteCenter();
			container.getFocusedImagePanel().setScale(zoom);
			container.getFocusedImagePanel().setScaleToFit(true);
		}
	}

	/**
	 * Uses the smaller of the width and height ratios, so the whole image fits. For example, a
	 * 800x600 view and a 1600x1000 image give 0.5 and 0.6, so the zoom is 50. The cast truncates,
	 * so 0.999 becomes 99. With no panel or image, the result is the current zoom, or 100 when
	 * there is no provider.
	 */
	private int _getFitToWindowZoom(ViewerImagePanel panel) {
		int tempZoom = m_RendererProvider != null ? m_RendererProvider.getFocusedImagePanel().getZoomModel().getZoom() : 100;
		if (panel != null) {		
			FiveDImage image = panel.getQuantitativeDataImage();
			if (image != null){
				int wWidth = panel.getViewWidth();
				int wHeight = panel.getViewHeight();
				int imgWidth = image.getImageWidth();
				int imgHeight = image.getImageHeight();
				double scaleWidth = wWidth/(double)imgWidth;
				double scaleHeight = wHeight/(double)imgHeight;

				if (scaleWidth < scaleHeight)
					tempZoom = (int) (100*scaleWidth);
				else
					tempZoom = (int) (100*scaleHeight);
			}
		}
		return tempZoom;
	}
}
