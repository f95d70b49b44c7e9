/*
 * Contract for a container that lays several viewers out in a grid. It tracks the current row and
 * column counts, refreshes content or layout, and lists its viewer panels and master toolbar.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.ui.imageviewers.MultiImageMasterToolBar;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;

import java.util.List;

public interface IMultipleRendererContainer extends IDataReviewRenderer, IImageRendererProvider
{
   void setCurrentRows(int rows);

   int getCurrentRows();

   void setCurrentCols(int cols);

   int getCurrentCols();

   void refresh();

   void refreshLayout();

   List<? extends ViewerImagePanel> asListOfViewerPanels();

   MultiImageMasterToolBar getToolbar();
}
