package com.api.ui.panels.events;

import com.api.framework.file.FileInfo;

/**
 * Event passed to FolderViewListener; getID returns one of the action constants below and
 * getSourceFiles the files the action applies to.
 */
public class FolderViewEvent {
    public final static int SINGLE_CLICK_SELECT_EVENT = 0;
    public final static int DOUBLE_CLICK_SELECT_EVENT = 1;

    public final static int LOCATION_CHANGED_EVENT = 2;
    public final static int COPY_REQUEST_EVENT = 3;
    public final static int FOLDER_CHANGED_EVENT = 4;
    public final static int OPEN_FILE_EVENT = 5;
    public final static int DELETE_FILES_REQUEST_EVENT = 6;
    public final static int RENAME_FILES_REQUEST_EVENT = 7;
    public final static int SELECTION_EVENT = 8;
    public final static int GET_THUMBNAIL_EVENT = 9;
    public final static int ADD_ANNOTATION_REQUEST_EVENT = 10;
    public final static int CATEGORIZATION_REQUEST_EVENT = 11;
    public final static int DROPPED_FILES_COPY_EVENT = 12;
    public final static int DROPPED_FILES_MOVE_EVENT = 13;
    public final static int SHOW_FULL_SCREEN_EVENT = 14;

    private final int m_ActionId;


    private FileInfo[] m_SrcFileInfo;


    private final Object m_Source;


    /**
     * creates a <code>FolderViewEvent</code> object.
     * @param source the source of the event.
     * @param actionID the action id.
     * @param srcFile the source file.
     */
    public FolderViewEvent(Object source, int actionID, FileInfo srcFile) {
        m_Source = source;
        // A single file is wrapped in a one-element array, so getSourceFiles never returns null
        // here, though the element may be null.
        m_SrcFileInfo = new FileInfo[1];
        m_SrcFileInfo[0] = srcFile;
        m_ActionId = actionID;
    }


    /**
     * creates a <code>FolderViewEvent</code> object.
     * @param source the source of the event.
     * @param actionID the action id.
     * @param sourcefiles the source files.
     */
    public FolderViewEvent(Object source, int actionID, FileInfo[] sourcefiles) {
        m_Source = source;
        // The array is copied element by element, so later changes to the caller's array do not
        // alter this event; the FileInfo objects themselves are shared.
        if (sourcefiles != null) {
            int length = sourcefiles.length;
            m_SrcFileInfo = new FileInfo[length];
            for (int i = 0; i < length; i++)
                m_SrcFileInfo[i] = sourcefiles[i];

        } else
            m_SrcFileInfo = null;
        m_ActionId = actionID;
    }


    public int getID() {
        return m_ActionId;
    }


    /**
     * Returns the internal array itself; a caller writing into it changes what other listeners
     * see.
     */
    public FileInfo[] getSourceFiles() {
        return m_SrcFileInfo;
    }


    public Object getSource() {
        return m_Source;
    }
}
