/*
 * Contract for a composite data-review renderer. On top of the multi-renderer container it can be
 * opened, cleared (optionally blocking) and retitled. It also looks up panel holders, image panels
 * and models by key and exposes its image-inspection action.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.ui.actions.ImageInspectAction;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.imageviewers.ColorViewerImagePanel;

public interface IBaseCompositeRenderer extends IMultipleRendererContainer
{

   public abstract void open();

   public abstract ISingleRendererContainer getImageExplorerPanelHolder(String renderKey);

   public abstract ColorViewerImagePanel getImageExplorerPanel(String renderKey);

   public abstract void updateFrameTitle(String info);

   public abstract void clear(boolean blocking);

   public abstract IDataReviewViewerModel getDataReviewModel(String key);

   public abstract ImageInspectAction getDataInspectionAction();

}
