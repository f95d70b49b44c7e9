package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;

import java.awt.Color;

/**
 * Contains the common interface for all types of renderers of the Data Review Tab, such as the
 * IMultipleRendererContainer for all the viewers contained within the composite viewer.
 *
 */

public interface IDataReviewRenderer
{
   /**
    * Title background colors: focus window first, then actionable, else non-actionable.
    */
   Color s_FocusColor = IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND);
   Color s_ActionableColor = Color.blue.brighter().brighter();
   Color s_NonActionableColor = Color.gray;

   IDataReviewViewerModel getDataReviewModel();
}
