/*
 * One viewer slot. It adds a settable title, a release step and a callback for when its actionable
 * state changes.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;

public interface ISingleRendererContainer extends IViewerImagePanelProvider, IDataReviewRenderer
{
	void setTitle(String title);

	String getTitle();

	void release();

	void updateOnActionableChanged(boolean isActionable);
}
