/*
 * Receives folder view changes and actions from file locations.
 */
package com.api.ui.panels;

public interface FileLocationsListener
{
    void viewChanged(FileLocationFolderEvent event);
    void actionPerformed(FileLocationActionEvent event);
}
