/*
 * Holds button icons as public static final constants, each loaded by
 * SimpleImageIcon.loadImageIcon from a resource path while the class is initialized. Because the
 * fields are static, every component that references one shares the same ImageIcon instance. The
 * loads run once, in declaration order, the first time any constant is touched. The constants fall
 * into groups for file actions, application modes, acquisition controls, views and microscope
 * controls.
 */
package com.api.applications.boxer.ui.components;

import com.api.framework.util.SimpleImageIcon;

import javax.swing.ImageIcon;

public class BoxerToolData {

    /*
     * The following image icons are for use in buttons
     */


    public final static ImageIcon s_NewIcon = SimpleImageIcon.loadImageIcon("/images/new20.png");
    public final static ImageIcon s_OpenIcon = SimpleImageIcon.loadImageIcon("/images/open20.png");
    public final static ImageIcon s_SaveIcon = SimpleImageIcon.loadImageIcon("/images/save20.png");



    //Mode Icons
    public final static ImageIcon s_AssayDevelopmentModeIcon = SimpleImageIcon.loadImageIcon("/images/assay_mode20.png");
    public final static ImageIcon s_AcquisitionModeIcon = SimpleImageIcon.loadImageIcon("/images/acquisition_mode20.png");
    public final static ImageIcon s_DataReviewModeIcon = SimpleImageIcon.loadImageIcon("/images/data_review_mode20.png");
    public final static ImageIcon s_AnalysisModeIcon = SimpleImageIcon.loadImageIcon("/images/analysis_mode20.png");
    public final static ImageIcon s_DiagosticModeIcon = SimpleImageIcon.loadImageIcon("/images/service_mode.png");

    /**
     * These and the following groups mix PNG and GIF files, and each field keeps whatever format
     * its path names, so replacing an image means editing its path here.
     */
    public final static ImageIcon s_RunProtocolIcon = SimpleImageIcon.loadImageIcon("/images/run_protocol20.png");
    public final static ImageIcon s_PreviewScanIcon = SimpleImageIcon.loadImageIcon("/images/preview_scan20.png");
    public final static ImageIcon s_ContinuousAcquisitionIcon = SimpleImageIcon.loadImageIcon("/images/continuous_acquisition20.png");

    public final static ImageIcon s_WizardIcon = SimpleImageIcon.loadImageIcon("/images/project16.gif");
    public final static ImageIcon s_PanelViewIcon = SimpleImageIcon.loadImageIcon("/images/display20b.gif");
    public final static ImageIcon s_MultiImagesViewIcon = SimpleImageIcon.loadImageIcon("/images/multi_image_view.gif");
    public final static ImageIcon s_PlateIcon = SimpleImageIcon.loadImageIcon("/images/plate20b.gif");
    public final static ImageIcon s_ScannerIcon = SimpleImageIcon.loadImageIcon("/images/temp_control.gif");
    public final static ImageIcon s_WaterDropIcon = SimpleImageIcon.loadImageIcon("/images/r_waterdrop.gif");

    /*
     * Microscope Mode
     */
    public final static ImageIcon s_StopIcon = SimpleImageIcon.loadImageIcon("/images/cancel_scan20.png");
    public final static ImageIcon s_LampOnIcon = SimpleImageIcon.loadImageIcon("/images/LampOn20.png");
    public final static ImageIcon s_LampOffIcon = SimpleImageIcon.loadImageIcon("/images/LampOff20.png");
    public final static ImageIcon s_MicroscopeIcon = SimpleImageIcon.loadImageIcon("/images/microscope_mode.png");
    public final static ImageIcon s_ObjectiveIcon = SimpleImageIcon.loadImageIcon("/images/objective20.png");
    public final static ImageIcon s_PolychroicIcon = SimpleImageIcon.loadImageIcon("/images/polychroic20.png");
    public final static ImageIcon s_FocusFinderIcon = SimpleImageIcon.loadImageIcon("/images/focus_finder20.png");
    public final static ImageIcon s_StepUpIcon = SimpleImageIcon.loadImageIcon("/images/step_up20.png");
    public final static ImageIcon s_StepDownIcon = SimpleImageIcon.loadImageIcon("/images/step_down20.png");
    public final static ImageIcon s_SaveProtocolIcon = SimpleImageIcon.loadImageIcon("/images/save_to_protocol20.png");

}
