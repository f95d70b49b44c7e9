/*
 * Declares provider setup plus open, close and reset calls for a data inspection window.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;

public interface IDataInspectionUI {

    void setPanelProvider(IViewerImagePanelProvider provider);

    void open();

    void close();

    void reset();

}
