/*
 * Single-method callback through which each FolderViewEvent is delivered to an observer.
 */
package com.api.ui.panels.events;

public interface FolderViewListener {
    public void folderViewEventOccurred(FolderViewEvent evt);
}
