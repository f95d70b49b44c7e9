/*
 * Declares what callers use on a plate viewer window. It exposes the current operation state, the
 * main frame, the plate viewer and fine-tuning panels, the current well panel and its toggle, and
 * three toolbars. It also covers preview channel, exposure, binning and filter set names, a status
 * text, a mode value, and copying GUI settings into a ScanSetupInfo. setRolePermissions has the
 * same signature as in IAnalysisUI.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.ui.components.PlateViewerInternalFrameToolBar;
import com.api.applications.boxer.ui.components.PlateViewerInternalFrameToolBar2;
import com.api.applications.boxer.ui.components.PlateViewerInternalFrameToolBar3;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.plateviewer.CurrentWellPanel;
import com.api.applications.boxer.ui.panels.plateviewer.FineTuningPanel;
import com.api.applications.boxer.ui.panels.plateviewer.PlateViewerPanel;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.ScanSetupInfo;

public interface IPlateViewerUI {

    /**
     * The values stored by setCurrentOperation and returned by getCurrentOperation; OPERATION_NONE
     * is one of them.
     */
    public enum OperationStatus {
        OPERATION_NONE,
        OPERATION_PREVIEW_SETUP,
        OPERATION_ZOOM_IN_TO_ROI,
        OPERATION_ZOOM_IN_TO_WELL,
        OPERATION_SELECT_WELL_FOR_SCANNING,
        OPERATION_POINTLIST_POINT_SELECTION
    }

    void setRolePermissions(String role, String permissions);

    OperationStatus getCurrentOperation();

    void setCurrentOperation(OperationStatus s);

    PlateViewerPanel getPlateViewerPanel();

    PlateViewerInternalFrameToolBar getPlateViewerInternalFrameToolBar();

    PlateViewerInternalFrameToolBar2 getPlateViewerInternalFrameToolBar2();

    PlateViewerInternalFrameToolBar3 getPlateViewerInternalFrameToolBar3();

    FineTuningPanel getFineTuningPanel();

    CurrentWellPanel getCurrentWellPanel();

    void toggleCurrentWellPanel();

    void updateScanSetupInfoFromGUI(ScanSetupInfo ssi);

    BoxerAppWindow getMainFrame();

    void updateGUIWhenPixelSizeChanged();

    void setPreviewFilterSetNames(String fs1, String fs2);

    void setCurrentPreviewChannel(ChannelSetupInfo ci);

    void setPreviewExposure(float exposure);

    void setPreviewBinning(int binning);

    String getStatus();

    void setStatus(String msg);

    public void open();

    void setMode(int mode);

}
