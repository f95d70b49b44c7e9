/*
 * Turns a Swing file chooser into one reusable dialog for loading images and for saving image
 * data, image windows and movies. Each show method sets the shared state (selection mode, chooser
 * mode, save name and suffix, filter list, accessory panel), opens the modal dialog, and returns
 * its status. Afterwards callers read isFileSelectionApproved, getSelectedFile, getRoi,
 * getSelectedFileFormat, getSelectedQuality and getSelectedFPS, which answer from the accessory
 * panel chosen by the last show method. In windowed mode the constructor sizes the dialog and
 * finds the name field, accept button and name label in the look-and-feel's component tree so it
 * can keep them in step. The last load and save folders are kept in FileChooserPreferences and
 * written when a selection is approved.
 */
package com.api.ui.dialogs.impl;

import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.framework.applications.BaseApplication;
import com.api.framework.file.FileUtility;
import com.api.framework.file.filters.OmeImageFilter;
import com.api.framework.file.filters.SuffixAwareFilter;
import com.api.framework.file.filters.SupportedDVImageFilter;
import com.api.framework.file.filters.SupportedImageFilter;
import com.api.framework.file.filters.TiffImageFilter;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Platform;
import com.api.image.FiveDImage;
import com.api.image.formats.FileFormat;
import com.api.ui.components.ImageCanvas;
import com.api.ui.dialogs.FileChooserPreferences;
import com.api.ui.dialogs.ImageFileChooserDialogInterface;
import com.api.ui.panels.AnimationParameterPanel;
import com.api.ui.panels.FiveDParameterControlPanel;
import com.api.ui.panels.WindowParameterControlPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class ImageFileChooserImpl extends BugFixFileChooser implements ImageFileChooserDialogInterface {

    private static final long serialVersionUID = 7892931689439057946L;

    /**
     * Label texts that _setFileLabel puts on the name-field label when the dialog switches between
     * naming a file and choosing a folder. The Windows pair is used on Windows and the Mac pair on
     * Mac; other platforms keep the look-and-feel's own text.
     */
    private static final String WIN_FILE_NAME_LBL = "File name:";

    private static final String WIN_FOLDER_NAME_LBL = "Folder name:";

    private static final String MAC_FILE_NAME_LBL = "Save As:";

    private static final String MAC_FOLDER_NAME_LBL = "Save To Folder:";

    //>>>>>  Compression quality values for movie output
    private static final float IMAGE_QUALITY_LOW = 0.2f;   
    private static final float IMAGE_QUALITY_MEDIUM = 0.5f;
    private static final float IMAGE_QUALITY_HIGH = 0.95f;

    /**
     * Created only when an application instance exists. The show and approve methods read it with
     * no null check, so they rely on that instance.
     */
    protected FileChooserPreferences m_Preferences;

    /**
     * Each show method sets this false before the dialog opens. It turns true only after an
     * approval goes through, which for saves includes the overwrite prompt.
     */
    protected boolean m_isSelectionApproved;

    /**
     * Private mode code: 0 is files and folders, 1 files only, 2 folders only. In code 2,
     * getSelectedFile rebuilds the file from the current directory and m_SaveName instead of
     * asking the chooser.
     */
    protected int m_SelectionMode;

    private FiveDParameterControlPanel m_FiveDParameterControl;

    private WindowParameterControlPanel m_WindowParameterControl;

    private AnimationParameterPanel m_AnimationParameterPanel;

    private final TiffImageFilter m_TiffImageFilter = new TiffImageFilter();

    private final OmeImageFilter m_OmeImageFilter = new OmeImageFilter();

    private final SupportedDVImageFilter m_SupportedDVImageFilter = new SupportedDVImageFilter();

    private final SupportedImageFilter m_SupportedImageFilter = new SupportedImageFilter();

    /**
     * Copy of the caller's region, made by the image-data and movie save dialogs. getRoi writes
     * the panel's ranges into this copy and returns it.
     */
    private RoiBox m_Roi;

    /**
     * The chooser's name text field. It is found only in windowed mode and is null otherwise,
     * which is why most uses check for null.
     */
    private JTextField m_SelectedFileField;

    private Window m_ParentWindow;

    private final Toolkit m_Toolkit = Toolkit.getDefaultToolkit();

    /**
     * Found by its position among the chooser's buttons on Windows and Mac only. It stays null
     * elsewhere, and then _setAcceptState does nothing.
     */
    private JButton m_AcceptButton;

    private JLabel m_FileNameLabel;

    /**
     * Base name used to build the suggested save path; in folder mode it is the chosen folder's
     * name. It is null while a folder-only image save is showing.
     */
    private String m_SaveName;

    /**
     * Keeps the file name while a folder-saving format has cleared m_SaveName, so switching back
     * to a file format can restore it.
     */
    private String m_CachedSaveName;

    /**
     * Suffix passed to FileUtility.createDerivativeFilename. It comes from the caller, the filter
     * description, or the active accessory panel.
     */
    private String m_SaveSuffix;

    private String m_FileTitle;

    private String m_FolderTitle;

    /**
     * When non-null, this directory takes precedence over the remembered save path. It is read
     * only by the three-argument showSaveDialog.
     */
    private String m_CurrentDirectory;

    /**
     * Selects which accessory panel the getters read: 0 for load (no panel), 1 for the
     * five-dimension panel, 2 for the window panel, 3 for the animation panel. The three-argument
     * showSaveDialog also sets 1.
     */
    private int m_ChooserMode;

    /**
     * True only while the TIFF filter added by _setFiltersEnabled(true) is in the list.
     * setFileFilter and every disabling call set it back to false.
     */
    private boolean m_FiltersAreSet;

    /**
     * Set only in the windowed branch of _init and false otherwise. Each accessory panel receives
     * it once, when that panel is first created.
     */
    private boolean m_ShowPreview;

    /**
     * With isWindowed true, the dialog is sized for an accessory panel and the name field, accept
     * button and label are located and wired. The one-argument constructor skips all of that.
     */
    public ImageFileChooserImpl(Window parent, boolean isWindowed) {
        super();

        _init(parent, isWindowed);
    }

    public ImageFileChooserImpl(Window parent) {
        super();

        _init(parent, false);
    }

    private void _init(Window parent, boolean isWindowed) {
        m_ParentWindow = parent;
        // Without an application instance m_Preferences stays null, and the dialog methods that
        // read preferences cannot run.
        if (BaseApplication.getInstance() != null) {
            m_Preferences = new FileChooserPreferences();
        }

        if (isWindowed) {
            // The chooser's own preferred width plus 248 pixels. For example, 500 gives 748.
            int dialogWidth = (int)(super.getPreferredSize().getWidth() + 248.0);
            int dialogHeight = 505;
            Dimension bounds = m_Toolkit.getScreenSize();

            // Insets (taskbars, menu bars) are taken from the parent's screen only when a parent
            // exists; without one the full screen size is used.
            if (m_ParentWindow != null) {
                GraphicsConfiguration c = m_ParentWindow.getGraphicsConfiguration();
                Insets in = m_Toolkit.getScreenInsets(c);

                bounds.width -= (in.left + in.right);
                bounds.height -= (in.top + in.bottom);
            }
            // A margin of 8 pixels is kept on the width only. The height is never capped against
            // maxHeight; maxHeight is used only for centering and for the preview decision.
            int maxWidth = bounds.width - 8;
            int maxHeight = bounds.height;
            if (dialogWidth > maxWidth) {
                dialogWidth = maxWidth;
            }

            int platform = Platform.getPlatform();
            m_ShowPreview = true;
            // default falls through to the Windows case, so any other platform gets a height of
            // 505 with the preview shown.
            switch (platform) {
                default:
                case Platform.OS_PLATFORM_WINDOWS:
                    dialogHeight = 505;
                    break;

                case Platform.OS_PLATFORM_MAC:
                case Platform.OS_PLATFORM_LINUX:
                    // For example, a usable height of 580 gives 480 pixels with the preview icons
                    // hidden, while 1000 gives 615 with them shown.
                    if (maxHeight <= 600) {         //    usable screen height
                        m_ShowPreview = false;
                        dialogHeight = 480;
                    } else {
                        dialogHeight = 615;
                    }
                    break;
            }
            setPreferredSize(new Dimension(dialogWidth, dialogHeight));
            // Centers within the usable area. With maxWidth 1016 and width 748, x is (1016 − 748)
            // / 2 = 134.
            setLocation((maxWidth-dialogWidth)/2, (maxHeight-dialogHeight)/2);

            setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            // The depth-first search returns the first JTextField it meets, and that field is
            // treated as the name field.
            m_SelectedFileField = _findSelectedFileField(this);

            Vector comps = new Vector();
            // Buttons are collected depth-first, so their indexes depend on the look-and-feel's
            // layout. Index 8 is the ninth button found on Windows and index 5 the sixth on Mac.
            // With fewer buttons m_AcceptButton stays null.
            _findButtonCtrls(this, comps);

            if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS) {
                if (comps.size() >= 9) {
                    m_AcceptButton = (JButton)comps.elementAt(8);
                    m_AcceptButton.setName("");

                }
            } else if (Platform.getPlatform() == Platform.OS_PLATFORM_MAC) {
                if (comps.size() >= 6) {
                    m_AcceptButton = (JButton)comps.elementAt(5);
                    m_AcceptButton.setName("");
                }
            }

            comps = new Vector();
            // Labels are collected the same way. The name label is the second one found on Windows
            // and the first on Mac, and at least two must exist on either platform.
            _findLabels(this, comps);
            if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS) {
                if (comps.size() >= 2) {
                    m_FileNameLabel = (JLabel)comps.elementAt(1);
                }
            } else if (Platform.getPlatform() == Platform.OS_PLATFORM_MAC) {
                if (comps.size() >= 2) {
                    m_FileNameLabel = (JLabel)comps.elementAt(0);
                }
            }

            // When a save dialog changes folder, the suggested name is rebuilt in the new folder.
            // In directories-only mode the name is cleared instead, because a folder is being
            // picked.
            addPropertyChangeListener(DIRECTORY_CHANGED_PROPERTY, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    if (getDialogType() == SAVE_DIALOG) {
                        if (getFileSelectionMode() == DIRECTORIES_ONLY) {
                            m_SaveName = null;
                        } else {
                            _computeSaveAsFilename();
                        }
                    }
                }
            });

            // Pressing Enter in the name field, or the field losing focus, re-checks whether the
            // accept button should be enabled.
            m_SelectedFileField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    _setAcceptState();
                }
            });

            m_SelectedFileField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    _setAcceptState();
                }
            } );

        }
    }

    /**
     * Does nothing when no label was found, and on platforms other than Windows and Mac.
     */
    private void _setFileLabel(boolean isFile) {
        if (m_FileNameLabel != null) {
            switch (Platform.getPlatform()) {
                case Platform.OS_PLATFORM_WINDOWS:
                    if (isFile) {
                        m_FileNameLabel.setText(WIN_FILE_NAME_LBL);
                    } else {
                        m_FileNameLabel.setText(WIN_FOLDER_NAME_LBL);
                    }
                    break;

                case Platform.OS_PLATFORM_MAC:
                    if (isFile) {
                        m_FileNameLabel.setText(MAC_FILE_NAME_LBL);
                    } else {
                        m_FileNameLabel.setText(MAC_FOLDER_NAME_LBL);
                    }
                    break;
            }
        }
    }

    /**
     * Enables the accept button only when the name field holds at least one character. It reads
     * the field only when a button was found, which happens only in windowed mode.
     */
    private void _setAcceptState() {
        if (m_AcceptButton != null) {
            String fname = m_SelectedFileField.getText();
            if (fname != null && fname.length() > 0) {
                m_AcceptButton.setEnabled(true);
            } else {
                m_AcceptButton.setEnabled(false);
            }
        }
    }

    /**
     * Sets the m_SelectionMode and will call setFileSelectionMode().  Interested property
     * change listeners will be notified.
     *
     * @param mode corresponding to the mode in getSelectedFile(s)
     *
     */
    private void _setSelectionMode(int mode) {
        m_SelectionMode = mode;
        // mode goes straight to setFileSelectionMode, which reads it as a JFileChooser constant,
        // so the 0 passed by the show methods means FILES_ONLY there. The check skips the call,
        // and its property change, when the mode already matches.
        if (getFileSelectionMode() != m_SelectionMode) {
            setFileSelectionMode(m_SelectionMode);
        }
    }

    /**
     * Returns the first JTextField found by a depth-first walk of the component tree, or null if
     * there is none.
     */
    private JTextField _findSelectedFileField(Component comp) {
        if (comp instanceof JTextField) {
            return (JTextField)comp;
        } else if (comp instanceof Container) {
            Component[] elems = ((Container)comp).getComponents();

            for (int i = 0; i < elems.length; i++) {
                JTextField tf = _findSelectedFileField(elems[i]);

                if (tf != null) {
                    return tf;
                }
            }
        }

        return null;
    }

    /**
     * Appends every JButton in depth-first order. It does not search inside a button, because a
     * match ends that branch.
     */
    private void _findButtonCtrls(Component comp, Vector comps) {
        if (comp instanceof JButton) {
            comps.add(comp);
        } else if (comp instanceof Container) {
            Component[] elems = ((Container)comp).getComponents();

            for (int i = 0; i < elems.length; i++) {
                _findButtonCtrls(elems[i], comps);
            }
        }
    }

    /**
     * Appends every JLabel in depth-first order, in the same way as _findButtonCtrls.
     */
    private void _findLabels(Component comp, Vector comps) {
        if (comp instanceof JLabel) {
            comps.add(comp);
        } else if (comp instanceof Container) {
            Component[] elems = ((Container)comp).getComponents();

            for (int i = 0; i < elems.length; i++) {
                _findLabels(elems[i], comps);
            }
        }
    }

    /**
     * This method is called to get the selected file.  In selection mode 2 the
     * file is built from the current directory and the save name.
     *
     */
    public File getSelectedFile() {
        File f = null;

        if (m_SelectionMode == 2) {
            // For example, current directory /data with m_SaveName "run1" gives /data/run1. That
            // is the chosen folder, not a file inside it.
            f = new File(getCurrentDirectory() + File.separator + m_SaveName);
        } else {
            f = super.getSelectedFile();
        }

        return f;
    }

    /**
     * This method is called to set the selected file.  A directory clears the
     * selection unless the selection mode is 2.
     *
     * @param file The file to be set as selected.
     */
    public void setSelectedFile(File file) {
        // Any non-null file enables the accept button first. The later _setAcceptState calls may
        // disable it again, depending on the name field's text.
        if (file != null) {
            if (m_AcceptButton != null) {
                m_AcceptButton.setEnabled(true);
            }

            if (m_SelectionMode == 2) {
                // In folder mode only the name is kept. getSelectedFile later joins it with the
                // current directory, so the name field is not updated here.
                m_SaveName = file.getName();                
                super.setSelectedFile(file);
            } else {
                // A directory clears both the chooser's selection and the name field. Picking a
                // folder while a file is wanted therefore leaves nothing to accept.
                if (!file.isDirectory()) {
                    super.setSelectedFile(file);

                    if (m_SelectedFileField != null) {
                        String fname = file.getName();

                        m_SelectedFileField.setText(fname);
                    }

                    _setAcceptState();
                } else {
                    if (m_SelectedFileField != null) {
                        m_SelectedFileField.setText("");
                    }
                    super.setSelectedFile(null);
                    _setAcceptState();
                }
            }
        } else {

            // null clears the field and the selection. The accept state then follows the now-empty
            // field, which disables the button.
            if (m_SelectedFileField != null) {
                m_SelectedFileField.setText("");
            }
            super.setSelectedFile(file);
            _setAcceptState();
        }
    }

    /**
     * Only stores the name. It takes effect at the next _computeSaveAsFilename, for example from a
     * show method or a directory change.
     */
    public void setBaseSaveFilename(String filename) {
        m_SaveName = filename;
    }

/**
*   This method is used to set a FileFilter that will determine which files are selectable
*   @param fileFilter The FileFilter to use 
*/
    public void setFileFilter(SuffixAwareFilter fileFilter) {
        // Replaces the filter list with this single filter. The flag is cleared so that a later
        // _setFiltersEnabled(true) will install the TIFF filter again.
        resetChoosableFileFilters ();
        addChoosableFileFilter (fileFilter);
        m_FiltersAreSet = false;
    }

    /**
     * Method to display a "Save As..." dialog.
     *
     * @param parent points to parent window
     * @param title String that represents the title to be displayed in the title bar
     * @param defaultFileType String representing default save file type
     */
    public int showSaveDialog(Window parent, String title, String defaultFileType) {
        _setSelectionMode(0);
        // Directory precedence: m_CurrentDirectory if set, then a non-empty LAST_SAVE_PATH
        // preference, then the default user folder.
        String saveFilename = FileChooserPreferences.getDefaultUserFolder();
        if (m_CurrentDirectory == null) {
            String prefPath = m_Preferences.getAttribute(FileChooserPreferences.LAST_SAVE_PATH);
            if (prefPath != null && prefPath.length() > 0) {
               saveFilename = prefPath;
            }
        } else {
            saveFilename = m_CurrentDirectory;
        }
        setCurrentDirectory(new File(saveFilename));
        rescanCurrentDirectory();

        m_SaveSuffix = defaultFileType;

        // A filter described as "TIFF (*.tif)" has its last '.' before "tif)". The substring drops
        // the closing character, which gives "tif". The description must end with one character
        // after the suffix.
        FileFilter ff = getFileFilter();
        if (ff != null) {
            String filedesc = ff.getDescription();
            int pos = filedesc.lastIndexOf(".");
            if (pos != -1) {
                m_SaveSuffix = filedesc.substring(pos + 1, filedesc.length() - 1);
            }
        }

        // Without a base name, the suggested file is derived from "NewFile".
        if (m_SaveName == null || m_SaveName.length() == 0) {
            m_SaveName = "NewFile";
        }
        _computeSaveAsFilename();

        m_ChooserMode = 1;

        setDialogTitle(title);

        // The help key, like the later ones, needs an application instance.
        BaseApplication.getInstance().getHelpManager().enableHelpKey(this, "ui.dialogs.ImageFileChooser.Save");

        // JFileChooser's modal dialog returns APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION once
        // it closes.
        return super.showSaveDialog(parent);
    }

    /**
     * Method to display a "Save Image Data As..." dialog.
     *
     * @param roi points to an RoiBox to be applied prior to the save
     * @param filename is the file name for this save
     * @param canvas is the image canvas to be used to get the current channel, z, and t indexes
     * @param parent points to parent window
     */
    public int showSaveImageDialog(RoiBox roi, String filename, ImageCanvas canvas, Window parent) {
        m_FileTitle = "Save Image Data As...";
        m_FolderTitle = "Save Image Data To Folder...";
        m_SaveName = filename;
        // The cache is filled at once so that a later switch from a folder format back to a file
        // format can restore the caller's name.
        m_CachedSaveName = m_SaveName;
        m_ChooserMode = 1;
        m_Roi = new RoiBox(roi);

        // Creates the panel and its listener on first use. The return value is not needed because
        // the field now holds the panel.
        _getFiveDParameterControlPanel();
        m_FiveDParameterControl.setImageCanvasAndRoi(canvas, m_Roi);

        // The suffix has to be read after the panel knows the canvas, because the panel supplies
        // the current file type.
        m_SaveSuffix = m_FiveDParameterControl.getSaveAsFileTypeSuffix();

        // A format that saves into a folder switches the dialog to picking directories; any other
        // format picks a file name.
        if (!m_FiveDParameterControl.getSaveAsFileFormat().isFolderSaver()) {
            setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            String saveFilename = m_Preferences.getAttribute(FileChooserPreferences.LAST_SAVE_PATH);
            if (saveFilename == null) {
                saveFilename = FileChooserPreferences.getDefaultUserFolder();
            }
            setCurrentDirectory(new File(saveFilename));
            rescanCurrentDirectory();

            // Set directly, not through _setSelectionMode, because the real JFileChooser mode was
            // already set above with a named constant.
            m_SelectionMode = 0;

            _computeSaveAsFilename();

            setDialogTitle(m_FileTitle);
            _setFileLabel(true);
            if (m_SelectedFileField != null) {
                m_SelectedFileField.setEnabled(true);
            }
        } else {
            setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            String saveFilename = m_Preferences.getAttribute(FileChooserPreferences.LAST_SAVE_PATH);
            if (saveFilename == null) {
                saveFilename = FileChooserPreferences.getDefaultUserFolder();
            }
            setCurrentDirectory(new File(saveFilename));
            rescanCurrentDirectory();

            m_SelectionMode = 2;

            setDialogTitle(m_FolderTitle);
            _setFileLabel(false);
            if (m_SelectedFileField != null) {
                m_SelectedFileField.setEnabled(false);
            }

            // In folder mode the file name is moved to the cache and cleared, and the selection is
            // emptied, so getSelectedFile returns the chosen folder.
            m_CachedSaveName = m_SaveName;
            m_SaveName = null;
            setSelectedFile(null);
        }

        // Removes the TIFF filter so the full list shows while saving.
        _setFiltersEnabled(false);
        setAccessory(m_FiveDParameterControl);
        setSelectionApproved(false);

        _setAcceptState();

        BaseApplication.getInstance().getHelpManager().enableHelpKey(this, "ui.dialogs.ImageFileChooser.SaveImage");

        int status = super.showSaveDialog(parent);
        // The field may have been disabled for folder mode. It is re-enabled so the next use of
        // this reused chooser starts editable.
        if (m_SelectedFileField != null) {
            m_SelectedFileField.setEnabled(true);
        }

        return status;
    }

    /**
     * Method to display a "Save Image Window As..." dialog.
     *
     * @param image is the Image to be saved
     * @param fimg is the five dimension image associated with the bitmap image
     * @param parent points to parent window
     */
    public int showSaveImageWindowDialog(BufferedImage image, FiveDImage fimg, Window parent) {
        _setSelectionMode(0);
        String saveFilename = m_Preferences.getAttribute(FileChooserPreferences.LAST_SAVE_PATH);
        if (saveFilename == null) {
            saveFilename = FileChooserPreferences.getDefaultUserFolder();
        }
        setCurrentDirectory(new File(saveFilename));
        rescanCurrentDirectory();

        // The suggested name is derived from the image's own file name and the window panel's
        // suffix.
        m_SaveName = fimg.getFilename();

        _getWindowsControlPanel();
        m_WindowParameterControl.setImage(image);
        m_SaveSuffix = m_WindowParameterControl.getSaveAsFileTypeSuffix();
        _computeSaveAsFilename();

        _setFiltersEnabled(false);
        m_ChooserMode = 2;

        setAccessory(m_WindowParameterControl);
        setDialogTitle("Save Image Window As...");

        setSelectionApproved(false);

        BaseApplication.getInstance().getHelpManager().enableHelpKey(this, "ui.dialogs.ImageFileChooser.SaveImageWindow");

        // This calls JFileChooser's one-argument showSaveDialog, not the three-argument overload
        // in this class, so the title, directory and chooser mode 2 set here stay in force.
        return showSaveDialog(parent);
    }

    /**
     * Method to display a "Load Image As..." dialog.
     *
     */
    public int showLoadImageDialog(Window parent) {
        _setSelectionMode(0);
        String loadFilename = m_Preferences.getAttribute(FileChooserPreferences.LAST_LOAD_PATH);
        if (loadFilename == null) {
            loadFilename = FileChooserPreferences.getDefaultUserFolder();
        }
        setCurrentDirectory(new File(loadFilename));
        rescanCurrentDirectory();

        // Load dialogs offer the TIFF filter in addition to the chooser's starting list.
        _setFiltersEnabled(true);

        m_ChooserMode = 0;
        setAccessory(null);
        setDialogTitle("Select Image to Load...");

        setSelectionApproved(false);

        BaseApplication.getInstance().getHelpManager().enableHelpKey(this, "ui.dialogs.ImageFileChooser.LoadImage");

        int rval = showOpenDialog(parent);

        // Resets the selection mode after the dialog closes, so mode codes chosen for this load do
        // not carry into later uses.
        _setSelectionMode(0);

        return rval;
    }

    /**
     *
     * Method to display "Load..." dialog.
     *
     * @param parent points to parent window
     * @param title String that represents the title to be displayed in the title bar
     * @param selectionMode should be one of:
     *   0 (files and folders)
     *   1 (files only)
     *   2 (folders only)
     * @param filters is an array of FileFilters, can be null to enable all files
     */
    public int showLoadDialog(Window parent, String title, int selectionMode, SuffixAwareFilter[] filters) {
        return _showLoadDialog(parent, title, selectionMode, filters);
    }

    /**
     *
     * Method to display "Load..." dialog.
     *
     * @param parent points to parent window
     * @param title String that represents the title to be displayed in the title bar
     * @param selectionMode should be one of:
     *   0 (files and folders)
     *   1 (files only)
     *   2 (folders only)
     *
     * SuffixAwareFilter allows you to pass in an array of FileFilters to define which files
     * should be accepted by the Open Dialog. To allow all files, pass a null for filters.
     * SuffixAwareFilter also allows you to define a description for each filter.
     */
    private int _showLoadDialog(Window parent, String title, int selectionMode, SuffixAwareFilter[]filters) {

        // Stored before the directory and selection are set, so the setSelectedFile(null) below
        // runs with the caller's mode.
        m_SelectionMode = selectionMode;

        int fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;

        String loadFilename = m_Preferences.getAttribute(FileChooserPreferences.LAST_LOAD_PATH);
        if (loadFilename == null) {
            loadFilename = FileChooserPreferences.getDefaultUserFolder();
        }

        // Maps the private codes to JFileChooser constants; for example 1 becomes FILES_ONLY. An
        // unknown code keeps FILES_AND_DIRECTORIES.
        switch (m_SelectionMode) {
            case 0:
                fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
                break;

            case 1:
                fileSelectionMode = JFileChooser.FILES_ONLY;
                break;

            case 2:
                fileSelectionMode = JFileChooser.DIRECTORIES_ONLY;
                this.setApproveButtonText("Select Folder");
                break;

            default:
                break;
        }

        setFileSelectionMode(fileSelectionMode);
        setCurrentDirectory(new File(loadFilename));
        // Clears any earlier selection and empties the name field.
        setSelectedFile(null);
        rescanCurrentDirectory();

        _setFiltersEnabled(false);
        if (filters != null) {
          // Removes from the end because the list shrinks after each removal. With three filters,
          // indexes 2, 1 and 0 are removed in turn.
          for (int i = getChoosableFileFilters().length-1; i >= 0; i--) {
            removeChoosableFileFilter(getChoosableFileFilters()[i]);
          }

          for (int i=0; i < filters.length; i++) {
            addChoosableFileFilter(filters[i]);
          }
        }

        m_ChooserMode = 0;
        setAccessory(null);

        setDialogTitle(title);

        setSelectionApproved(false);

        BaseApplication.getInstance().getHelpManager().enableHelpKey(this, "ui.dialogs.ImageFileChooser.Load");

        // With no filters passed, the list stays as _setFiltersEnabled(false) left it, so all
        // files are shown.
        int rval = showOpenDialog(parent);

        _setSelectionMode(0);

        return rval;
    }

    /**
     * Method to display a "Save Movie As..." dialog.
     *
     * @param roi points to an RoiBox to be applied prior to the save
     * @param filename is the filename to be used to compute the save as filename default value
     * @param canvas is the image canvas to be used to get the current channel, z, and t indexes
     * @param parent points to parent window
     */
    public int showSaveMovieDialog(RoiBox roi, String filename, ImageCanvas canvas, Window parent) {
        _setSelectionMode(0);
        String saveFilename = m_Preferences.getAttribute(FileChooserPreferences.LAST_SAVE_PATH);
        if (saveFilename == null) {
            saveFilename = FileChooserPreferences.getDefaultUserFolder();
        }
        setCurrentDirectory(new File(saveFilename));
        rescanCurrentDirectory();

        m_SaveName = filename;
        // The region is copied so that getRoi can change the dialog's copy without touching the
        // caller's box.
        m_Roi = new RoiBox(roi);

        _getAnimationParameterPanel();
        m_AnimationParameterPanel.setImageCanvas(canvas);
        m_SaveSuffix = m_AnimationParameterPanel.getSaveAsFileTypeSuffix();
        _computeSaveAsFilename();

        _setFiltersEnabled(false);
        m_ChooserMode = 3;

        setAccessory(m_AnimationParameterPanel);
        setDialogTitle("Save Movie As...");

        setSelectionApproved(false);

        BaseApplication.getInstance().getHelpManager().enableHelpKey(this, "ui.dialogs.ImageFileChooser.SaveMovie");

        // The panel is refreshed from the canvas before the dialog opens, and its animation is
        // stopped once the dialog returns, whatever the outcome.
        m_AnimationParameterPanel.updateFromImageCanvas();
        int val = showSaveDialog(parent);
        m_AnimationParameterPanel.stopAnimation();

        return val;
    }

    /**
     * enable true installs the TIFF filter only if it is not already installed. enable false
     * always resets the list to the chooser's starting filters. Calling with true twice leaves a
     * single TIFF filter.
     */
    private void _setFiltersEnabled(boolean enable) {
        if (m_FiltersAreSet) {
            if (!enable) {
                resetChoosableFileFilters();
                m_FiltersAreSet = false;
            }
        } else {
            if (enable) {
                resetChoosableFileFilters();
                addChoosableFileFilter(m_TiffImageFilter);
                m_FiltersAreSet = true;

            } else {
                resetChoosableFileFilters();
                m_FiltersAreSet = false;
            }

        }
    }

    /**
     * Only the standard save and open types are handled; any other dialog type is never approved.
     */
    public void approveSelection() {
        if (getDialogType() == JFileChooser.SAVE_DIALOG) {
            approveSelectionForSave();
        } else if (getDialogType() == JFileChooser.OPEN_DIALOG) {
            // Remembers the folder that holds the selection, for the next load dialog.
            m_Preferences.setAttribute(FileChooserPreferences.LAST_LOAD_PATH, getSelectedFile().getParent());

            super.approveSelection();

            setSelectionApproved(true);
        }
    }

    protected void approveSelectionForSave() {
        File file = getSelectedFile();

        // In folder mode the remembered path is the chosen folder's parent, normally the current
        // directory. For /data/run1 that is /data. A file with no parent, such as a root, is
        // stored as it is.
        if (m_SelectionMode == 2) {
            File parent = file.getParentFile();
            String lastSavePath = null;

            if (parent != null) {
                lastSavePath = parent.getAbsolutePath();
            } else {
                lastSavePath = file.getAbsolutePath();
            }

            // The path is stored before any overwrite prompt, so it is kept even if the user
            // declines to replace the file.
            m_Preferences.setAttribute(FileChooserPreferences.LAST_SAVE_PATH, lastSavePath);
        } else {
            m_Preferences.setAttribute(FileChooserPreferences.LAST_SAVE_PATH, getSelectedFile().getParent());
        }

        // An existing file needs a Yes answer. Answering No leaves the dialog open and the
        // selection not approved.
        if (m_SelectionMode != 2) {
            if (file.exists()) {
                int val = JOptionPane.showConfirmDialog(this, getSelectedFile().toString() + " already exists.\nDo you want to replace it?", "Save As...", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (val == JOptionPane.YES_OPTION) {
                    super.approveSelection();
                    setSelectionApproved(true);
                }
            } else {
                super.approveSelection();
                setSelectionApproved(true);
            }
        } else {
            super.approveSelection();
            setSelectionApproved(true);
        }
    }

    /**
     * Lets subclasses approve directly through JFileChooser, skipping this class's preference
     * update and overwrite prompt.
     */
    protected void superApproveSelection() {
        super.approveSelection();
    }

    protected void setSelectionApproved(boolean v) {
        m_isSelectionApproved = v;
    }

    public boolean isFileSelectionApproved() {
        return m_isSelectionApproved;
    }

    /**
     * Chooser mode 1 copies the Z range, the time range and the channel flags from the
     * five-dimension panel. Mode 3 copies only the Z and time ranges. Other modes return the
     * stored box unchanged. Every call changes and returns the same object.
     */
    public RoiBox getRoi() {
        if (m_ChooserMode == 1) {
            int sz = m_FiveDParameterControl.getStartZ();
            int ez = m_FiveDParameterControl.getEndZ();
            int st = m_FiveDParameterControl.getStartT();
            int et = m_FiveDParameterControl.getEndT();

            m_Roi.setMinZ(sz);
            m_Roi.setMaxZ(ez);
            m_Roi.setMinTime(st);
            m_Roi.setMaxTime(et);
            // Channel flags are copied for indexes 0 to 14.
            for (int i=0; i < 15; i++) {
                m_Roi.setChannelEnabled(i, m_FiveDParameterControl.isChannelSelected(i));
            }
        } else if (m_ChooserMode == 3) {
            m_Roi.setMinZ(m_AnimationParameterPanel.getStartZ());
            m_Roi.setMaxZ(m_AnimationParameterPanel.getEndZ());
            m_Roi.setMinTime(m_AnimationParameterPanel.getStartT());
            m_Roi.setMaxTime(m_AnimationParameterPanel.getEndT());
        }

        return m_Roi;
    }

    /**
     * Does nothing in folder mode, where no file name is suggested.
     */
    private void _computeSaveAsFilename() {

        if (m_SelectionMode != 2) {
            String path = getCurrentDirectory() + File.separator + m_SaveName;
            if (path == null) {
                return;
            }

            // When the helper returns null, the current selection stays as it was.
            path = FileUtility.createDerivativeFilename(path, m_SaveSuffix);

            if (path != null) {
                setSelectedFile(new File(path));
            }
        }
    }

    /**
      * Gets file format selected by user
      * @return FileFormat the file format selected by the user
      */
    public FileFormat getSelectedFileFormat() {
        // Returns null in chooser mode 0, the load dialogs.
        FileFormat fileFormat = null;

        if (m_ChooserMode == 1) {
            fileFormat = m_FiveDParameterControl.getSaveAsFileFormat();
        } else if (m_ChooserMode == 2) {
            fileFormat = m_WindowParameterControl.getSaveAsFileFormat();
        } else if (m_ChooserMode == 3) {
            fileFormat = m_AnimationParameterPanel.getSaveAsFileFormat();
        }

        return fileFormat;
    }

    /**
     * Quality codes 0, 1 and 2 map to the low, medium and high constants. An unknown code, or any
     * mode other than movie, gives high.
     */
    public float getSelectedQuality() {
        float quality = IMAGE_QUALITY_HIGH;

        if (m_ChooserMode == 3) {
            switch(m_AnimationParameterPanel.getImageQuality()) {
                case 0:
                    quality = IMAGE_QUALITY_LOW;
                    break;

                case 1:
                    quality = IMAGE_QUALITY_MEDIUM;
                    break;

                case 2:
                    quality = IMAGE_QUALITY_HIGH;
                    break;

                default:
                    break;
            }
        }

        return quality;
    }

    /**
     * Returns 0 unless the last dialog was the movie save.
     */
    public float getSelectedFPS() {
        float fps = 0.0f;
        if (m_ChooserMode == 3) {
            fps = m_AnimationParameterPanel.getFPS();
        }

        return fps;
    }

    /**
     * The panel is created once and reused by later dialogs. Its listener and preview setting are
     * therefore applied only once.
     */
    private FiveDParameterControlPanel _getFiveDParameterControlPanel() {
        if (m_FiveDParameterControl == null) {
            m_FiveDParameterControl = new FiveDParameterControlPanel();

            m_FiveDParameterControl.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (evt.getID() == FiveDParameterControlPanel.EVENT_FILETYPE_CHANGE_ID) {
                        // set m_SelectionMode according to the folder saver flag
                        if (m_FiveDParameterControl.getSaveAsFileFormat().isFolderSaver()) {
                            m_SelectionMode = 2;

                            // The swap runs only when the chooser is not already picking folders,
                            // so a second folder-format event does not overwrite the cached name
                            // with null.
                            if (getFileSelectionMode() != JFileChooser.DIRECTORIES_ONLY) {
                                setFileSelectionMode(DIRECTORIES_ONLY);
                                setDialogTitle(m_FolderTitle);
                                _setFileLabel(false);
                                if (m_SelectedFileField != null) {
                                    m_SelectedFileField.setEnabled(false);
                                }

                                // For example, a name of "cells" is cached and cleared here.
                                // Choosing a file format later restores "cells" and rebuilds it
                                // with that format's suffix.
                                m_CachedSaveName = m_SaveName;
                                m_SaveName = null;
                                setSelectedFile(null);
                            }

                        } else {
                            m_SelectionMode = 0;

                            m_SaveSuffix = m_FiveDParameterControl.getSaveAsFileTypeSuffix();
                            // The cached name is restored only when leaving folder mode. A change
                            // between two file formats keeps the current name and only updates the
                            // suffix.
                            if (getFileSelectionMode() != JFileChooser.FILES_AND_DIRECTORIES) {
                                setFileSelectionMode(FILES_AND_DIRECTORIES);
                                setDialogTitle(m_FileTitle);
                                _setFileLabel(true);
                                if (m_SelectedFileField != null) {
                                    m_SelectedFileField.setEnabled(true);
                                }

                                m_SaveName = m_CachedSaveName;
                            }
                            _computeSaveAsFilename();
                        }
                    }
                }
            });
            m_FiveDParameterControl.showPreviewIcon(m_ShowPreview);
        }

        return m_FiveDParameterControl;
    }

    private WindowParameterControlPanel _getWindowsControlPanel() {
        if (m_WindowParameterControl == null) {
            m_WindowParameterControl = new WindowParameterControlPanel();

            m_WindowParameterControl.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Only file-type changes rebuild the suggested name with the new suffix; other
                    // panel events are ignored.
                    if (evt.getID() == WindowParameterControlPanel.EVENT_FILETYPE_CHANGE) {
                        m_SaveSuffix = m_WindowParameterControl.getSaveAsFileTypeSuffix();
                        _computeSaveAsFilename();
                    }
                }
            });
        }

        return m_WindowParameterControl;
    }

    private AnimationParameterPanel _getAnimationParameterPanel() {
        if (m_AnimationParameterPanel == null) {
            m_AnimationParameterPanel = new AnimationParameterPanel();

            m_AnimationParameterPanel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Only events with no modifier keys rebuild the suggested name with the
                    // panel's current suffix.
                    if (evt.getModifiers() == 0) {
                        m_SaveSuffix = m_AnimationParameterPanel.getSaveAsFileTypeSuffix();
                        _computeSaveAsFilename();
                    }
                }
            });
            m_AnimationParameterPanel.showPreviewIcon(m_ShowPreview);
        }

        return m_AnimationParameterPanel;
    }

    /**
     * Only the three-argument showSaveDialog reads this value. null there falls back to the
     * remembered save path.
     */
    public void setChooserCurrentDirectory(String currentDirectory) {
        m_CurrentDirectory = currentDirectory;
    }

    public String getChooserCurrentDirectory() {
        return m_CurrentDirectory;
    }
}
