/*
 * Gives access to the ROI tool, the zoom model, the focused viewer panel and all viewer panels.
 */
package com.api.applications.boxer.ui.imageviewers;

import com.api.tools.ZoomModel;
import com.api.tools.roi.ImageRoiTool;

import java.util.List;

public interface IViewerImagePanelProvider 
{
	ImageRoiTool getImageRoiTool();
	ZoomModel getZoomModel();
	ViewerImagePanel getFocusedImagePanel();
	List<ViewerImagePanel> getAllImagePanels();
}
