/*
 * Implemented by DisplayLogInternalFramePanel, which syncs its column checkboxes to its filter
 * map.
 */
package com.api.applications.boxer.ui.frames.panels;

public interface IDisplayLogUI {

    void resetFilterButtons();

}
