package com.api.ui.dialogs.impl;

import com.api.framework.util.Platform;
import com.api.ui.dialogs.FileChooserPreferences;

import java.awt.FileDialog;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JDialog;
import javax.swing.JFrame;

import sun.awt.shell.ShellFolder;

/**
 * This class wraps the Abstract Window Toolkit's FileDialog class
 * to select an image to load, resolving Windows shortcuts to the
 * files or directories they point to.
 */
public class ImageFileDialogWindowsImpl extends ImageFileDialogImpl 
{

  /**
   * Constructor for ImageFileDialogWindowsImpl.
   * @param owner the parent frame
   */
  public ImageFileDialogWindowsImpl(JFrame owner) {
    super(owner);
  }

  /**
   * Constructor for ImageFileDialogWindowsImpl.
   * @param owner the parent dialog
   */
  public ImageFileDialogWindowsImpl(JDialog owner) {
    super(owner);
  }

  /**
   * @param owner the parent frame
   * @return int return code, 0 if a file was approved, 1 otherwise
   */
  public int showLoadImageDialog(JFrame owner) {

    // Each call starts unapproved with return code 1, so a cancel, an unresolvable shortcut or a
    // shortcut that resolves to itself leaves the dialog reporting no file.
    m_Approved = false;
    int returnCode = 1;
    m_ChooserMode = 0;

    String lastPath =
      m_Preferences.getAttribute(FileChooserPreferences.LAST_LOAD_PATH);
    if (lastPath == null) {
      lastPath = FileChooserPreferences.getDefaultUserFolder();
    }

    FileDialog fc = new FileDialog(owner);
    fc.setMode(FileDialog.LOAD);
    fc.setTitle("Select Image to Load...");
    fc.setDirectory(lastPath);
    fc.setVisible(true);
    fc.toFront();
    setSelectedFileInfo(fc);

    // Platform 0 is the only branch that follows ".lnk" shortcuts; on any other platform the
    // selection is accepted as the dialog returned it.
    if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS) {

      boolean notShortcut = false;

      // The loop runs until a non-shortcut file is reached or nothing is selected, so a chain of
      // shortcuts is followed one link per pass.
      while (notShortcut == false && m_SelectedFileName != null) {

        File selectedFile = getSelectedFile();

        //can check for windows shortcuts with ".lnk" extension
        if (selectedFile.getPath().endsWith(".lnk")) {

          //we need to get the linked file or directory
          ShellFolder shell = null;
          try {
            // getShellFolder may throw FileNotFoundException for a missing target; that case is
            // treated like an unresolvable link and ends the loop unapproved.
            ShellFolder sf = ShellFolder.getShellFolder(selectedFile);
            shell = sf.getLinkLocation();
          } catch (FileNotFoundException fne) {
            shell = null;
          }
          if (shell == null) {
            //we can't resolve the shortcut
            break;
          }
          //we have the linked file or directory
          if (shell.isDirectory()) {
            // A shortcut to a directory keeps the old file name but moves into the target
            // directory, then the loop checks that new path again.
            setSelectedFileInfo(shell.getPath(), m_SelectedFileName);
            //look at the next shortcut or file
            continue;
          }

          // A link whose target equals the shortcut itself would loop forever, so that case breaks
          // out without approval.
          if (!shell.equals(selectedFile)) {
            setSelectedFileInfo(m_SelectedDirectoryName, shell.getPath());
            //look at the next shortcut or file
            continue;
          }
          break;
        }
        notShortcut = true;
        // Only a resolved, non-shortcut file updates the remembered load directory and marks the
        // selection approved.
        m_Preferences.setAttribute(
          FileChooserPreferences.LAST_LOAD_PATH,
          m_SelectedDirectoryName);
        m_Approved = true;
        returnCode = 0;
      }
    } else if (m_SelectedFileName != null) {
      m_Preferences.setAttribute(
        FileChooserPreferences.LAST_LOAD_PATH,
        m_SelectedDirectoryName);
      m_Approved = true;
      returnCode = 0;
    }
    // The native dialog is disposed on every path, including cancel and unresolved shortcuts.
    fc.dispose();
    return returnCode;
  }

}
