/*
 * Offers one setter-then-show API over two back ends: an AWT FileDialog on the Mac platform and a
 * BugFixFileChooser on every other platform. Setters only store values in fields. Each show call
 * drops the previous dialog through _reset, builds a fresh one from the stored settings, shows it
 * and maps its result to this class's own option constants. getSelectedFile then reads from
 * whichever dialog the last show call created. On the Mac path only the title, load or save mode,
 * directory and directories-only flag are applied; filters, the preselected file and the button
 * flags reach only the Swing chooser.
 */
package com.api.ui.dialogs;

import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.framework.util.Platform;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 *
 * The FileChooser class is used for file chooser dialogs which change their
 * look and feel depending on the desktop platform.
 *
 * call showDialog(component, approveButtonText)
 *
 */

public class FileChooser {

    /**
     * Return codes of the show methods; _getResult maps the Swing chooser's codes onto these one
     * by one.
     */
    public static final int CANCEL_OPTION = 1;
    public static final int APPROVE_OPTION = 0;
    public static final int ERROR_OPTION = -1;

    /**
     * Selection modes; on the Swing path any other value falls back to FILES_AND_DIRECTORIES, and
     * the Mac path only tells DIRECTORIES_ONLY apart from the rest.
     */
    public static final int FILES_ONLY = 0;
    public static final int DIRECTORIES_ONLY = 1;
    public static final int FILES_AND_DIRECTORIES = 2;


    /**
     * _constructDialog picks the Swing show call from this type; only the Mac path treats
     * SAVE_DIALOG specially, and anything else opens in load mode there.
     */
    public static final int OPEN_DIALOG = 0;
    public static final int SAVE_DIALOG = 1;
    public static final int CUSTOM_DIALOG = 2;


    private String m_Title;
    private String m_Path;
    private int m_SelectionMode;
    private int m_Platform;                    // what the platform is
    private int m_DialogType;

    /**
     * After a show call at most one of these is non-null, and getSelectedFile and _getResult test
     * the Swing chooser first to decide where to read.
     */
    private FileDialog m_FileDialog;             // native file dialog
    private JFileChooser m_JFileChooser;         // Swing file chooser

    private JTextField m_SelectedFileField;
    private JButton m_AcceptButton;

    /**
     * Used only by the Swing path and cleared by _reset on every show, so a preselection applies
     * to a single showing.
     */
    private File m_SelectedFile;
    private FileFilter m_FileFilter;

    private boolean m_ControlButtonsAreShown;
    private boolean m_AcceptAllFileFilterUsed;
    private Vector<FileFilter> m_ChoosableFileFilters;

    /**
     * _init runs before m_Path is set here, so the path ends up as an empty string rather than
     * null and a directory is still passed to the dialog.
     */
    public FileChooser() {
        _init();
        m_Path = "";
    }

    /**
     * A null path makes both back ends skip setting a starting directory.
     */
    public FileChooser(String path) {
        m_Path = path;
        _init();
    }


    private void _init() {
        m_Platform = Platform.getPlatform();
        m_DialogType = CUSTOM_DIALOG;

        m_ControlButtonsAreShown = true;
        m_AcceptAllFileFilterUsed = true;

        m_ChoosableFileFilters = new Vector<FileFilter>();
    }

    public void setFileSelectionMode(int mode) {
        m_SelectionMode = mode;
    }

    public void setDialogTitle(String title) {
        m_Title = title;
    }

    public void setCurrentDirectory(File path) {
        // Stores the absolute path string; a null argument throws NullPointerException.
        m_Path = path.getAbsolutePath();
    }

    public void setDialogType(int dialogType) {
        m_DialogType = dialogType;
    }

    public void setSelectedFile(File selectedFile) {
        m_SelectedFile = selectedFile;
    }

    public void setFileFilter(FileFilter filter) {
        m_FileFilter = filter;
    }

    public void addChoosableFileFilter(FileFilter filter) {
        m_ChoosableFileFilters.add(filter);
    }

    public void setControlButtonsAreShown(boolean value) {
        m_ControlButtonsAreShown = value;
    }

    public void setAcceptAllFileFilterUsed(boolean value) {
        m_AcceptAllFileFilterUsed = value;
    }

    public int showDialog(Component parent, String approveButtonText) {
        // Uses the stored dialog type, which stays OPEN or SAVE after an earlier showOpenDialog or
        // showSaveDialog because only those calls and setDialogType change it.
        return _constructDialog(parent, approveButtonText);
    }

    public int showOpenDialog(Component parent) {
        // Changes the stored type permanently, so a later showDialog on this instance also opens
        // as an open dialog.
        m_DialogType = OPEN_DIALOG;
        return _constructDialog(parent, null);
    }


    public int showSaveDialog(Component parent) {
        // Changes the stored type permanently, like showOpenDialog.
        m_DialogType = SAVE_DIALOG;
        return _constructDialog(parent, null);
    }

    /**
     * Returns null if no dialog has been shown yet, or if the native dialog returned no name or an
     * empty one.
     */
    public File getSelectedFile() {
        File selectedFile = null;
        if (m_JFileChooser != null) {
            selectedFile = m_JFileChooser.getSelectedFile();
        } else {
            if (m_FileDialog != null) {
                String file = m_FileDialog.getFile();
                if (file != null && file.length() > 0) {
                    String dir = m_FileDialog.getDirectory();
                    // Joins the directory and the name by plain string concatenation; no separator
                    // is added here.
                    String filename =  dir + file;
                    selectedFile = new File(filename);
                }
            }
        }

        return selectedFile;
    }

    private int _constructDialog(Component parent, String approveButtonText) {
        // keep the preselected file, _reset() clears it
        File preselectedFile = m_SelectedFile;
        // Clears the previous dialogs and the preselected file so results from an earlier showing
        // cannot leak into this one.
        _reset();
        // On the Mac path this value is never updated; _getResult ignores it there and looks at
        // the chosen file name instead.
        int rtnValue = CANCEL_OPTION;

        if (m_Platform == Platform.OS_PLATFORM_MAC) {
            // use the native file dialog
            int mode = FileDialog.LOAD;
            if (m_DialogType == SAVE_DIALOG)
                mode = FileDialog.SAVE;
            String title = "";
            if (m_Title != null && m_Title.length() > 0)
                title = m_Title;
            // A parent that is neither a Frame nor a Dialog, including null, leaves m_FileDialog
            // null, so nothing is shown and the result is CANCEL_OPTION.
            if (parent instanceof Frame)
                m_FileDialog = new FileDialog((Frame)parent, title, mode);
            else if (parent instanceof Dialog)
                m_FileDialog = new FileDialog((Dialog)parent, title, mode);

            if (m_FileDialog != null) {
                // The property is set just before showing and put back to "false" afterwards, so
                // it affects only this dialog.
                if (m_SelectionMode == DIRECTORIES_ONLY)
                    System.setProperty("apple.awt.fileDialogForDirectories", "true");
                else
                    System.setProperty("apple.awt.fileDialogForDirectories", "false");

                if (m_Path != null)
                    m_FileDialog.setDirectory(m_Path);

                // Any exception from showing is swallowed, and the result then depends only on
                // what getFile returns.
                try {
                    m_FileDialog.setVisible(true);
                }
                catch(Exception ex) {
                }

                System.setProperty("apple.awt.fileDialogForDirectories", "false");
            }
        } else {
            // use the Java JFileChooser
            m_JFileChooser = new BugFixFileChooser();

            // Translates this class's modes to JFileChooser's; a value not matched by the switch
            // keeps FILES_AND_DIRECTORIES.
            int selectionMode = JFileChooser.FILES_AND_DIRECTORIES;
            switch(m_SelectionMode) {
                case FILES_ONLY: selectionMode = JFileChooser.FILES_ONLY; break;
                case DIRECTORIES_ONLY: selectionMode = JFileChooser.DIRECTORIES_ONLY; break;
            }

            m_JFileChooser.setFileSelectionMode(selectionMode);
            if (m_Path != null)
                m_JFileChooser.setCurrentDirectory(new File(m_Path));
            if (preselectedFile != null)
                m_JFileChooser.setSelectedFile(preselectedFile);
            if (m_FileFilter != null)
                m_JFileChooser.setFileFilter(m_FileFilter);
            // The chooser is new on every show, so the stored filters are added once per showing
            // without piling up; duplicates in the list are added as they are.
            int max = m_ChoosableFileFilters.size();
            for(int i=0; i<max; i++) {
                FileFilter filter = m_ChoosableFileFilters.elementAt(i);
                m_JFileChooser.addChoosableFileFilter(filter);
            }
            // Calls the setters only when the stored flag differs from the chooser's own default.
            if (m_JFileChooser.getControlButtonsAreShown() != m_ControlButtonsAreShown)
                m_JFileChooser.setControlButtonsAreShown(m_ControlButtonsAreShown);
            if (m_JFileChooser.isAcceptAllFileFilterUsed() != m_AcceptAllFileFilterUsed)
                m_JFileChooser.setAcceptAllFileFilterUsed(m_AcceptAllFileFilterUsed);

            String title = "";
            if (m_Title != null && m_Title.length() > 0)
                title = m_Title;
            m_JFileChooser.setDialogTitle(title);

            // Any other dialog type matches no case, nothing is shown and rtnValue stays
            // CANCEL_OPTION.
            switch (m_DialogType) {
                case OPEN_DIALOG: rtnValue = m_JFileChooser.showOpenDialog(parent); break;
                case SAVE_DIALOG: rtnValue = m_JFileChooser.showSaveDialog(parent); break;
                case CUSTOM_DIALOG: rtnValue = m_JFileChooser.showDialog(parent, approveButtonText); break;
            }
        }

        // process the result
        rtnValue = _getResult(rtnValue);

        return rtnValue;
    }

    /**
     * Depth-first search that returns the first JTextField in component order, or null if the tree
     * holds none.
     */
    private JTextField _findSelectedFileField(Component component) {
        JTextField rtnField = null;

        if (component instanceof JTextField) {
            rtnField = (JTextField)component;
        }
        else {
            if (component instanceof Container) {
                Component[] components = ((Container)component).getComponents();
                for(int i=0; i<components.length; i++) {
                    rtnField = _findSelectedFileField(components[i]);
                    if (rtnField != null)
                        break;
                }
            }
        }

        return rtnField;
    }

    /**
     * Adds every JButton in the tree to the given vector; it does not look inside a component that
     * is itself a button.
     */
    private void _findButtonCtrls(Component component, Vector<Component> components) {

        if (component instanceof JButton) {
            components.add(component);
        }
        else {
            if (component instanceof Container) {
                Component[] list = ((Container)component).getComponents();
                for(int i=0; i<list.length; i++) {
                    _findButtonCtrls(list[i], components);
                }
            }
        }
    }

    private void _reset() {
        m_JFileChooser = null;
        m_FileDialog = null;
        m_SelectedFile = null;
    }

    /**
     * On the Swing path the chooser's code is mapped one to one and anything unknown becomes
     * CANCEL_OPTION; on the native path the result is APPROVE_OPTION only when a non-empty name
     * was chosen, and ERROR_OPTION never occurs.
     */
    private int _getResult(int rtnValue) {
        int result = CANCEL_OPTION;

        if (m_JFileChooser != null) {
            switch(rtnValue) {
                case JFileChooser.CANCEL_OPTION: result = CANCEL_OPTION; break;
                case JFileChooser.APPROVE_OPTION: result = APPROVE_OPTION; break;
                case JFileChooser.ERROR_OPTION: result = ERROR_OPTION; break;
                default: result = CANCEL_OPTION; break;
            }
        }
        else {
            if (m_FileDialog != null) {
                String filename = m_FileDialog.getFile();
                if (filename != null && filename.length() > 0) {
                    result = APPROVE_OPTION;
                }
            }
        }

        return result;
    }

}
