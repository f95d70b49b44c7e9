package com.api.ui.dialogs;

import com.api.framework.file.filters.SuffixAwareFilter;
import com.api.image.formats.FileFormat;

import java.awt.Window;
import java.io.File;

/**
 *  The FileChooserDialogInterface is the top level interface for
 *  file chooser dialog implementations that support:
 *  1) open a dialog that has the option to navigate to an image dataset
 *  2) set the current file name outside the dialog
 *  3) save the file name of a chosen file for use elsewhere
 *  4) call to figure out what got chosen
 *  5) look at visible (default) data and load file with same info
 *  6) (OPT) file filter (which could be imgformat)
 */

public interface FileChooserDialogInterface {


	/**
	 * Modes for the choosers; the two sets of constants are separate integer ranges.
	 */
	int CHOOSER_MODE_LOAD        = 0;
	int CHOOSER_MODE_SAVE_DATA   = 1;
	int CHOOSER_MODE_SAVE_WINDOW = 2;
    int CHOOSER_MODE_SAVE_MOVIE = 3;

    /**
     * These differ from FileChooser's selection constants: here 0 means all content, not files
     * only.
     */
    int CHOOSER_SHOW_ALL_CONTENT = 0;
    int CHOOSER_SHOW_FILES_ONLY = 1;
    int CHOOSER_SHOW_FOLDERS_ONLY = 2;


    File getSelectedFile();

    boolean isFileSelectionApproved();

    FileFormat getSelectedFileFormat();

    float getSelectedQuality();

    void setFileFilter(SuffixAwareFilter filter);

    void setBaseSaveFilename(String filename);

    /**
     * The return code convention is left to the implementations.
     */
    int showLoadDialog(Window parent, String title, int showMode, SuffixAwareFilter[] saveFilters);

    int showSaveDialog(Window parent, String title, String baseFilenameText);

    void setChooserCurrentDirectory(String newDirectory);

    String getChooserCurrentDirectory();

}
