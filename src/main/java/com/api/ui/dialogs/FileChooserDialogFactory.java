/*
 * Chooses one of four image file dialog classes from two inputs: the stored dialog style
 * preference and whether the platform is Windows. getInstance(Window) sends JFrame and JDialog
 * parents to matching private overloads, and any other window, including null, goes to the JFrame
 * overload with a null parent. Both overloads read the "dialog_style" attribute from
 * FileChooserPreferences when an application instance exists. If the attribute is unset, they pick
 * style 2 on the Mac platform and style 1 elsewhere and write that choice back. Style 1 yields a
 * chooser class and any other style a native dialog class. A constructor failure is logged and
 * null is returned.
 */
package com.api.ui.dialogs;

import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.ui.dialogs.impl.ImageFileChooserImpl;
import com.api.ui.dialogs.impl.ImageFileChooserWindowsImpl;
import com.api.ui.dialogs.impl.ImageFileDialogImpl;
import com.api.ui.dialogs.impl.ImageFileDialogWindowsImpl;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The FileChooserDialogFactory contains static methods for
 * obtaining common Java file chooser dialog types.
 */

public class FileChooserDialogFactory {

    /**
     * Returns a file chooser dialog instance based on the parent comp type
     *
     * @param comp the parent window
     * @return the file chooser dialog
     */
    public static FileChooserDialogInterface getInstance(Window comp) {
        // A null parent fails both instanceof tests and reaches the else branch.
        if (comp instanceof JFrame)
            return getInstance((JFrame)comp);
        else if (comp instanceof JDialog)
            return getInstance((JDialog)comp);
        else {
            // shouldn't really come here
            Debug.warn("FileChooserDialogFactory trying to create dialog with null parent.");
            return getInstance((JFrame)null);
        }
    }

    /**
     * Returns a file chooser dialog instance.
     *
     * @param frame the parent container (frame)
     * @return the file chooser dialog
     */
    private static FileChooserDialogInterface getInstance(JFrame frame) {
        // If there is no application instance, the preference is never read and the style stays
        // style_1, so the platform default below is skipped.
        BaseApplication app = BaseApplication.getInstance();
        FileChooserDialogInterface dialog = null;
        String preferredDialogType = FileChooserPreferences.DIALOG_STYLE_1_VALUE;
        FileChooserPreferences fcpref      = null;

        if (app != null ) {
            fcpref      = new FileChooserPreferences();
            // read the preferred dialog style
            preferredDialogType = fcpref.getAttribute(FileChooserPreferences.DIALOG_STYLE);
        }

        int dialogStyle = 0;

        if (preferredDialogType != null) {
            // Any stored value other than "style_1" selects style 2; for example, a stored
            // "style_2" or an unknown string both lead to native dialogs.
            if (preferredDialogType.equals(FileChooserPreferences.DIALOG_STYLE_1_VALUE)) {
                dialogStyle = FileChooserPreferences.DIALOG_STYLE_1;
            } else {
                dialogStyle = FileChooserPreferences.DIALOG_STYLE_2;
            }
        } else {
            // Reached only when an application exists but the attribute is unset; the platform
            // default is written back so later calls read it from preferences.
            if (Platform.getPlatform() == Platform.OS_PLATFORM_MAC) {
                dialogStyle = FileChooserPreferences.DIALOG_STYLE_2;
                preferredDialogType = FileChooserPreferences.DIALOG_STYLE_2_VALUE;
            } else {
                dialogStyle = FileChooserPreferences.DIALOG_STYLE_1;
                preferredDialogType = FileChooserPreferences.DIALOG_STYLE_1_VALUE;
            }
            if (fcpref != null) {
                fcpref.setAttribute(FileChooserPreferences.DIALOG_STYLE, preferredDialogType);
            }
        }

        // Windows gets its own classes for both styles; every other platform, Mac included, gets
        // the generic ones, so the Mac with style 1 gets ImageFileChooserImpl.
        if (dialogStyle == FileChooserPreferences.DIALOG_STYLE_1) {
            // platform 0 is Windows
            if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS){
                // A failing constructor is logged and leaves dialog null, so callers must handle a
                // null result.
                try {
                    dialog = new ImageFileChooserWindowsImpl(frame);
                } catch(Exception ex) {
                    Debug.warn("FileChooserDialogFactory.getInstance() - Exception in creating Windows File Chooser.", ex);
                }
            } else {
                try {
                    dialog = new ImageFileChooserImpl(frame, true);
                } catch(Exception ex) {
                    Debug.warn("FileChooserDialogFactory.getInstance() - Exception in creating Non-Windows File Chooser.", ex);
                }
            }
        } else {
            // use native file dialogs
            if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS){
                try {
                    dialog = new ImageFileDialogWindowsImpl(frame);
                } catch(Exception ex) {
                    Debug.warn("FileChooserDialogFactory.getInstance() - Exception in creating Windows Native File Dialog.", ex);
                }
            } else {
                try {
                    dialog = new ImageFileDialogImpl(frame);
                } catch(Exception ex) {
                    Debug.warn("FileChooserDialogFactory.getInstance() - Exception in creating Non-Windows Native File Dialog.", ex);
                }
            }
        }

        return dialog;
    }

    /**
     * Returns a file chooser dialog instance.
     *
     * @param jdialog the parent dialog
     * @return the file chooser dialog
     */
    private static FileChooserDialogInterface getInstance(JDialog jdialog) {
        // Repeats the JFrame overload step by step and differs only in the parent passed to the
        // constructors, so any change to the selection rules must be made in both.
        BaseApplication app = BaseApplication.getInstance();
        FileChooserDialogInterface dialog = null;
        String preferredDialogType = FileChooserPreferences.DIALOG_STYLE_1_VALUE;
        FileChooserPreferences fcpref      = null;

        if (app != null) {
            fcpref      = new FileChooserPreferences();
            // read the preferred dialog style
            preferredDialogType = fcpref.getAttribute(FileChooserPreferences.DIALOG_STYLE);
        }

        int dialogStyle = 0;

        if (preferredDialogType != null) {
            if (preferredDialogType.equals(FileChooserPreferences.DIALOG_STYLE_1_VALUE)) {
                dialogStyle = FileChooserPreferences.DIALOG_STYLE_1;
            } else {
                dialogStyle = FileChooserPreferences.DIALOG_STYLE_2;
            }
        } else {
            if (Platform.getPlatform() == Platform.OS_PLATFORM_MAC) {
                dialogStyle = FileChooserPreferences.DIALOG_STYLE_2;
                preferredDialogType = FileChooserPreferences.DIALOG_STYLE_2_VALUE;
            } else {
                dialogStyle = FileChooserPreferences.DIALOG_STYLE_1;
                preferredDialogType = FileChooserPreferences.DIALOG_STYLE_1_VALUE;
            }
            if (fcpref != null) {
                fcpref.setAttribute(FileChooserPreferences.DIALOG_STYLE, preferredDialogType);
            }
        }

        if (dialogStyle == FileChooserPreferences.DIALOG_STYLE_1) {
            // platform 0 is Windows
            if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS){
                try {
                    dialog = new ImageFileChooserWindowsImpl(jdialog);
                } catch(Exception ex) {
                    Debug.warn("FileChooserDialogFactory.getInstance() - Exception in creating Windows File Chooser.", ex);
                }
            } else {
                try {
                    dialog = new ImageFileChooserImpl(jdialog, true);
                } catch(Exception ex) {
                    Debug.warn("FileChooserDialogFactory.getInstance() - Exception in creating Non-Windows File Chooser.", ex);
                }
            }
        } else {
            // use native file dialogs
            if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS){
                try {
                    dialog = new ImageFileDialogWindowsImpl(jdialog);
                } catch(Exception ex) {
                    Debug.warn("FileChooserDialogFactory.getInstance() - Exception in creating Windows Native File Dialog.", ex);
                }
            } else {
                try {
                    dialog = new ImageFileDialogImpl(jdialog);
                } catch(Exception ex) {
                    Debug.warn("FileChooserDialogFactory.getInstance() - Exception in creating Non-Windows Native File Dialog.", ex);
                }
            }
        }

        return dialog;
    }
}
