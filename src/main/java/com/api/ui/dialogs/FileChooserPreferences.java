/*
 * Reads and writes string attributes under the "file_choosers" user preference node through
 * BasePreferences, and gives the platform desktop directory as the default folder. The factory
 * compares the stored style string against the two style values to choose a dialog class.
 */
package com.api.ui.dialogs;

import com.api.framework.preferences.BasePreferences;
import com.api.framework.util.Platform;

public class FileChooserPreferences extends BasePreferences {

	public static final String FILE_CHOOSER_NODE = "file_choosers";

    public static final String LAST_SAVE_PATH = "last_save_path";
    public static final String LAST_LOAD_PATH = "last_load_path";
    public static final String DIALOG_STYLE = "dialog_style";

    /**
     * Integer codes used only in memory; the preference store holds the matching strings below.
     */
    public static final int DIALOG_STYLE_1 = 0;
    public static final int DIALOG_STYLE_2 = 1;

    public static final String DIALOG_STYLE_1_VALUE = "style_1";
    public static final String DIALOG_STYLE_2_VALUE = "style_2";

    /**
     * The key is looked up under the file_choosers node.
     */
    public String getAttribute(String key) {
        return getUserPreferenceNodeAttribute(FILE_CHOOSER_NODE, key);
    }

    public void setAttribute(String key, String value) {
        setUserPreferenceNodeAttribute(FILE_CHOOSER_NODE, key, value);
    }

    public static String getDefaultUserFolder() {
        return Platform.getDesktopDir();
    }
}
