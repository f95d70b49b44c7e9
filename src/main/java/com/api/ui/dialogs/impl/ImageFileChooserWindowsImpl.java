package com.api.ui.dialogs.impl;

import com.api.framework.util.Platform;
import com.api.ui.dialogs.FileChooserPreferences;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import sun.awt.shell.ShellFolder;

/**  
 * Windows-specific file chooser dialog for Windows-specific behavior
 * and workarounds.
 * 
 */
public class ImageFileChooserWindowsImpl extends ImageFileChooserImpl {
	
	/**
	 * OPEN_DIALOG handling replaces the base behaviour so that .lnk shortcuts are followed before
	 * the path is recorded.
	 */
	private static final long serialVersionUID = -3359219390583764933L;

	/**  
	 * Creates a Windows-specific file chooser.
	 * 
	 * @param p_Parent Parent frame
	 */
    public ImageFileChooserWindowsImpl(JFrame p_Parent) {
		super(p_Parent, true);
	}

    /**  
	 * Creates a Windows-specific file chooser.
	 * 
	 * @param p_Parent Parent dialog
	 */
	public ImageFileChooserWindowsImpl(JDialog p_Parent) {
		super(p_Parent, true);
	}

	@Override
	public void approveSelection() {
        
		// Any dialog type other than save or open is ignored here, so selection is never approved
		// for it.
		if (getDialogType() == JFileChooser.SAVE_DIALOG) {
            // Save file dialog
            approveSelectionForSave();
        } else if (getDialogType() == JFileChooser.OPEN_DIALOG) {

            // Platform 0 is Windows
            if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS) {
                // Windows shortcut resolution
                // resolve shortcuts *only* on Windows

                File chosen = getSelectedFile();
                // The match is case-sensitive, so a name ending in ".LNK" is not resolved.
                if (chosen.getPath().endsWith(".lnk")) {
                    // *.lnk
                    ShellFolder shl = null;
                    try {
                        // This uses the JDK's internal sun.awt.shell API to read the target of a
                        // Windows shortcut.
                        shl = ShellFolder.getShellFolder(chosen);
                        // The link location may be null, and that case is caught by the null check
                        // below.
                        shl = shl.getLinkLocation();
                    } catch (FileNotFoundException ex) {
                        // link points to missing location, ignore
                    }

                    if (shl != null) {
                        if (shl.isDirectory()) {
                            // a directory link
                            setCurrentDirectory(shl);
                            // Choosing a shortcut to a folder opens that folder and leaves the
                            // selection unapproved.
                            return;
                        } else {
                            File newSel = shl;
                            if (!newSel.equals(chosen)) {
                                // resolved to different file
                                setSelectedFile(newSel);
                            }
                        }
                    }
                }
            }

            // Stores the folder to reopen next time: the folder itself when a directory is
            // selected, otherwise the file's parent.
            String lastPath = null;

            if (getSelectedFile().isDirectory()) {
                lastPath = getSelectedFile().getAbsolutePath();
            } else {
                lastPath = getSelectedFile().getParent();
            }

            m_Preferences.setAttribute(FileChooserPreferences.LAST_LOAD_PATH, lastPath);
            // Calls the base JFileChooser approval; setSelectionApproved then marks the result for
            // callers.
            superApproveSelection();
            setSelectionApproved(true);
        }
	}
	
}
