/*
 * Declares what callers use on an analysis window: main frame and image stack access, chain viewer
 * selection, role permissions, UI locking, analysis retrieval, opening, chain count and scanner
 * busy or available notifications.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

public interface IAnalysisUI {

    BoxerAppWindow getMainFrame();

    ImageStack getCurrentImageStack();

    void setChainViewerSelection(String name, boolean state);

    void setChainViewerSelection(String name);

    void setRolePermissions(String role, String permissions);

    void lockUI();

    void unlockUI();

    void setCurrentImageStack(ImageStack is);

    int getChainCount();

    void retrieveAnalysisInfo(boolean refresh);

    void open();

    void setScannerBusy();

    void setScannerAvailable();
}
