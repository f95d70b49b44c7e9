/*
 * Resets the display range of the selected channel to values taken from the image itself: either
 * from the canvas's custom scaler or from the channel minimum and maximum stored with the image.
 * Each entry point ends in execute, which shows a wait cursor while it works.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.framework.util.Cursors;
import com.api.image.FiveDImage;
import com.api.tools.displayscaling.DisplayScalingModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This action executes an auto contrast calculation on the current image
 * and applies the change to the current channel only.  
 *
 * This action may be used by any UI control which implements IViewerImagePanelProvider.
 */
public class ImageAutoContrastAction extends AbstractAction {

	/** Handle to object implementing IViewerImagePanelProvider interface */
	private IViewerImagePanelProvider m_CanvasHolder;

	public static void exec(ViewerImagePanel canvas) {
		exec(canvas.getDisplayScalingModel());
	}
	
	public static void exec(DisplayScalingModel model) {
		// The instance made here has no panel provider, so only execute may be called on it;
		// actionPerformed would fail its assertion.
		new ImageAutoContrastAction(null).execute(model);
	}
	
	/**
	 * @param canvasHolder IViewerImagePanelProvider
	 */
	public ImageAutoContrastAction(IViewerImagePanelProvider canvasHolder) {
		m_CanvasHolder = canvasHolder;
	}

	public void actionPerformed(ActionEvent e) {
		assert m_CanvasHolder != null;
		execute(m_CanvasHolder.getFocusedImagePanel().getDisplayScalingModel());
	}

	public void execute(DisplayScalingModel model) {
		if(model != null) {
			// This request is paired with the null-cursor request in the finally block, so the
			// wait cursor is cleared even if a scaler call throws.
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
			try {
				//handle the display characteristics - apply autoscaling
				FiveDImage img = model.get5DImage();
				// With no image loaded, nothing changes, but the cursor is still reset.
				if(img != null) {
					int currentChannel = model.getSelectedChannel();
					if(model.getImageCanvas().getCustomImageScaler() != null) {
						model.setAutoScaling(true);
						model.setDisplayMinMaxGamma(currentChannel,
								model.getImageCanvas().getCustomImageScaler().getScalingMin(img, currentChannel),
								model.getImageCanvas().getCustomImageScaler().getScalingMax(img, currentChannel),
								model.getImageCanvas().getCustomImageScaler().getScalingGamma(img, currentChannel));
						// Selecting every channel in turn and then the original one leaves the
						// selection where it started.
						for (int i=0; i < img.getNumChannels(); i++) {
							model.setSelectedChannel(i);
						}
						model.setSelectedChannel(currentChannel);
					}else {
						// Without a custom scaler, the autoscaling flag and gamma are left as they
						// were, and only min and max are set.
						model.setDisplayMinMax(
								currentChannel,
								img.getFileChannelMinValue(currentChannel),
								img.getFileChannelMaxValue(currentChannel)
						);
					}
				}
			}finally {
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
			}
		}
	}
}
