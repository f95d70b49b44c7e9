package com.api.applications.boxer.ui.frames.panels;

/**
 * Service console UI contract: the window that holds the service tool bar, wavelength and
 * command panels. Implementations are Components, since the tool bar anchors its dialogs on them.
 */
public interface IServiceConsoleUI {

    /**
     * Shows the service console.
     */
    void open();

}
