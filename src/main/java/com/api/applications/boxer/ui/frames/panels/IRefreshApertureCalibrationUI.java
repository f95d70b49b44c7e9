package com.api.applications.boxer.ui.frames.panels;

/**
 * Aperture calibration UI contract: opens the calibration window and shows the progress and
 * error messages of a calibration run.
 */
public interface IRefreshApertureCalibrationUI {

    /**
     * Shows the aperture calibration window.
     */
    void open();

    /**
     * Shows a progress message of the calibration run.
     */
    void setProcessInfoMessage(String message);

    /**
     * Shows an error message of the calibration run.
     */
    void setProcessInfoErrorMessage(String message);

}
