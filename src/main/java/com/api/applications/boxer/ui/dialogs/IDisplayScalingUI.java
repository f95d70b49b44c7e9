package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.panels.DisplayScalingPanel;

/**
 * Shared contract for the dialog and the internal frame, so callers can drive either. close() only
 * hides; release() frees resources and must come last.
 */
public interface IDisplayScalingUI {
	
	/**
	 * close the Display Scaling Frame
	 */
	public void close();

	/**
	 * free any resources before exiting
	 */
	public void release();
	
	/**
	 * Open the display scaling frame
	 */
	public void open();
	
	/**
	 * Set the ViewerImagePanel whose display settings we are showing
	 */
	public void setViewerPanel(ViewerImagePanel viewerPanel);
	
	/**
	 * Returns the DisplayScalingPanel.
	 * @return			the DisplayScalingPanel
	 */
	public DisplayScalingPanel getDisplayScalingPanel();
	
	/**
	 * refresh the model with the contents of the model for this viewer for the current image.
	 */
	public void reinit();
}
