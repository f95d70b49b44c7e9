/*
 * Declares open, refresh and scanner busy or available notifications for a window.
 */
package com.api.applications.boxer.ui.frames.panels;

public interface IFlatFieldCorrectionUI {

    void open();

    void refresh();

    void setScannerBusy();

    void setScannerAvailable();

}
