package com.api.ui.dialogs.impl;

import com.api.framework.file.FileUtility;
import com.api.framework.file.filters.SuffixAwareFilter;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.formats.FileFormat;
import com.api.ui.components.ImageCanvas;
import com.api.ui.dialogs.AnimationParametersDialog;
import com.api.ui.dialogs.FileChooserPreferences;
import com.api.ui.dialogs.ImageFileChooserDialogInterface;
import com.api.ui.dialogs.ImageSaveDialog;
import com.api.ui.dialogs.ImageWindowParametersDialog;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Default implementation of a image file chooser dialog.
 * 
 */
public class ImageFileDialogImpl implements ImageFileChooserDialogInterface {

    /**
     * JPEG-style compression quality factors, which getSelectedQuality maps from the animation
     * panel's index 0 to 2.
     */
    private final static float IMAGE_QUALITY_LOW = 0.2f;
    private final static float IMAGE_QUALITY_MEDIUM = 0.5f;
    private final static float IMAGE_QUALITY_HIGH = 0.95f;

    private RoiBox m_Roi;
    protected boolean m_Approved;
    /**
     * Mode 0 is load, 1 is save a 5D image, 2 is save an image window and 3 is save a movie. The
     * getters below branch on it, so it reflects the most recent show call.
     */
    protected int m_ChooserMode;

    // Dialogs to show for each chooser mode
    private ImageSaveDialog m_ImageSaveDialog;
    private final ImageWindowParametersDialog m_ImageWindowParametersDialog;
    private final AnimationParametersDialog m_AnimationParametersDialog;

    // Save data
    private String m_SavePath;
    private String m_SaveName;
    private String m_SaveSuffix;

    // Selection data
    private File m_SelectedFile;
    protected String m_SelectedFileName;
    protected String m_SelectedDirectoryName;

    // Chooser preferences for remembering last load and save locations.
    protected FileChooserPreferences m_Preferences;


    /**
     * Allows selection of files only, default
     */
    protected int m_SelectionMode = JFileChooser.FILES_ONLY;
    
    private String m_CurrentDirectory;

    /**
     * Constructs an <code>ImageFileChooserDialogImpl</code> with the
     * specified parent.
     * @param p_Parent The parent frame
     */
    public ImageFileDialogImpl(JFrame p_Parent) {
        // Both parameter dialogs are built once here and reused for every save.
        super();

        m_Preferences = new FileChooserPreferences();
        
        m_ImageWindowParametersDialog = new ImageWindowParametersDialog(p_Parent);
        m_AnimationParametersDialog = new AnimationParametersDialog(p_Parent);
    }

    /**
     * Constructs an <code>ImageFileChooserDialogImpl</code> with the
     * specified parent.
     * @param p_Parent The parent dialog
     */
    public ImageFileDialogImpl(JDialog p_Parent) {
        super();

        m_Preferences = new FileChooserPreferences();
        m_ImageWindowParametersDialog = new ImageWindowParametersDialog(p_Parent);
        m_AnimationParametersDialog = new AnimationParametersDialog(p_Parent);
    }

    @Override
    public File getSelectedFile() {
        return m_SelectedFile;
    }

    @Override
    public boolean isFileSelectionApproved() {
        return m_Approved;
    }

    @Override
    public void setFileFilter(SuffixAwareFilter p_Filter) {}

    @Override
    public void setBaseSaveFilename(String p_SaveName) {
        m_SaveName = p_SaveName;
    }

    /**
     * Mode 1 relies on m_Roi having been set and on m_ImageSaveDialog, which is not assigned in
     * this class; without m_ImageSaveDialog, m_Roi is returned unchanged, as in modes 0 and 2.
     */
    @Override
    public RoiBox getRoi() {

        // Correct roi for save 5D image mode (mode 1)
        if (m_ChooserMode == 1 && m_ImageSaveDialog != null) {
            int l_StartZ = m_ImageSaveDialog.get5DParameterControl().getStartZ();
            int l_EndZ = m_ImageSaveDialog.get5DParameterControl().getEndZ();
            int l_StartT = m_ImageSaveDialog.get5DParameterControl().getStartT();
            int l_EndT = m_ImageSaveDialog.get5DParameterControl().getEndT();

            m_Roi.setMinZ(l_StartZ);
            m_Roi.setMaxZ(l_EndZ);

            m_Roi.setMinTime(l_StartT);
            m_Roi.setMaxTime(l_EndT);

            // Update enabled channels
            for (int l_Channel = 0; l_Channel < 15; ++l_Channel) {
                m_Roi.setChannelEnabled(l_Channel, m_ImageSaveDialog.get5DParameterControl().isChannelSelected(l_Channel));
            }
        }
        // Correct roi for movie (mode 3).
        else if (m_ChooserMode == 3) {
            m_Roi.setMinZ(m_AnimationParametersDialog.getAnimationParameterPanel().getStartZ());
            m_Roi.setMaxZ(m_AnimationParametersDialog.getAnimationParameterPanel().getEndZ());

            m_Roi.setMinTime(m_AnimationParametersDialog.getAnimationParameterPanel().getStartT());
            m_Roi.setMaxTime(m_AnimationParametersDialog.getAnimationParameterPanel().getEndT());
        }

        return m_Roi;
    }

    @Override
    public FileFormat getSelectedFileFormat() {

        // Returns null in load mode 0.
        FileFormat l_FileFormat = null;

        if (m_ChooserMode == 1 && m_ImageSaveDialog != null) {
            l_FileFormat = m_ImageSaveDialog.get5DParameterControl().getSaveAsFileFormat();
        } else if (m_ChooserMode == 2) {
            l_FileFormat = m_ImageWindowParametersDialog.getWindowParameterControl().getSaveAsFileFormat();
        } else if (m_ChooserMode == 3) {
            l_FileFormat = m_AnimationParametersDialog.getAnimationParameterPanel().getSaveAsFileFormat();
        }

        return l_FileFormat;

    }

    @Override
    public float getSelectedQuality() {
        // High quality is used for every mode except animation; an index outside 0 to 2 also keeps
        // high.
        float quality = IMAGE_QUALITY_HIGH;

        // get quality if we are saving an animation
        if (m_ChooserMode == 3) {
            switch (m_AnimationParametersDialog.getAnimationParameterPanel().getImageQuality()) {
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

    @Override
    public float getSelectedFPS() {
        // Returns 0 unless the last dialog was the movie save.
        float fps = 0;

        // get frame rate if we are saving an animation
        if (m_ChooserMode == 3) {
            fps = m_AnimationParametersDialog.getAnimationParameterPanel().getFPS();
        }

        return fps;
    }

    @Override
    public int showSaveDialog(Window p_Parent, String p_SaveMode, String p_SaveSuffix) {

        int l_ApproveSelection = JFileChooser.CANCEL_OPTION;
        m_Approved = false;

        m_ChooserMode = 1;

        // Initialize the current save directory
        String l_SavePath = FileChooserPreferences.getDefaultUserFolder();
        // A directory set through setChooserCurrentDirectory takes precedence. Otherwise the last
        // saved path is used unless it is null or empty. This mode never writes last_save_path
        // back.
        if (m_CurrentDirectory == null) {
        	String l_LastSavePath = m_Preferences.getAttribute(FileChooserPreferences.LAST_SAVE_PATH);
        	if (l_LastSavePath != null && l_LastSavePath.length() > 0) {
        		l_SavePath = l_LastSavePath;
        	}
        } else {
        	l_SavePath = m_CurrentDirectory;
        }
        m_SavePath = l_SavePath;

        // if the save name was not configured by the setBaseSaveFilename prior to
        // this call, set it now
        if (m_SaveName == null || m_SaveName.length() == 0) {
            m_SaveName = "NewFile";
        }
        m_SaveSuffix = p_SaveSuffix;

        // Create the derivative filename for the dialog
        _computeSaveAsFilename();

        FileDialog l_Dialog = _createFileDialog(p_Parent);
        _showSaveDialog(l_Dialog, p_SaveMode);

        // FileDialog.getFile returns null when the user cancels.
        if (l_Dialog.getFile() != null) {
            // get selected filename
            setSelectedFileInfo(l_Dialog);
            l_Dialog.dispose();
            m_Approved = true;
            l_ApproveSelection = JFileChooser.APPROVE_OPTION;
        }

        return l_ApproveSelection;
    }

    @Override
    public int showSaveImageWindowDialog(BufferedImage p_Image, 
            FiveDImage p_FiveDImage, Window p_Parent) {

        int l_ApproveSelection = JFileChooser.CANCEL_OPTION;
        m_Approved = false;

        m_ChooserMode = 2;

        // Initialize the current save directory
        String l_SavePath = m_Preferences.getAttribute(FileChooserPreferences.LAST_SAVE_PATH);
        if (l_SavePath == null) {
            l_SavePath = FileChooserPreferences.getDefaultUserFolder();
        }
        m_SavePath = l_SavePath;

        // Initialize the original filename from the given 5D image
        m_SaveName = p_FiveDImage.getFilename();

        // Show the save as parameters dialog
        m_ImageWindowParametersDialog.setImage(p_Image);
        m_ImageWindowParametersDialog.display(true);
        boolean l_Approved = m_ImageWindowParametersDialog.isApproved();

        // Get the parameters and show the save dialog if approved
        if (l_Approved) {
            // Wait of half a second to be sure dialog is out of way before saving
            try {
                // Interruption is ignored; the wait is only a delay.
                Thread.sleep(500);
            } catch(Exception e) {};

            FileDialog l_Dialog = _createFileDialog(p_Parent);
            m_SaveSuffix = m_ImageWindowParametersDialog.getWindowParameterControl().getSaveAsFileTypeSuffix();
            // Create the derivative filename for the dialog
            _computeSaveAsFilename();
            _showSaveDialog(l_Dialog, "Save Image Window File As...");

            if (l_Dialog.getFile() != null) {
                // get selected filename
                setSelectedFileInfo(l_Dialog);
                l_Dialog.dispose();

                // Only an approved save updates the remembered folder, so a cancel keeps the
                // previous one.
                m_Preferences.setAttribute(FileChooserPreferences.LAST_SAVE_PATH, m_SelectedDirectoryName);
                m_Approved = true;
                l_ApproveSelection = JFileChooser.APPROVE_OPTION;
            }
        }

        return l_ApproveSelection;
    }

    @Override
    public int showSaveMovieDialog(RoiBox p_Roi, String p_FileName, 
            ImageCanvas p_ImageCanvas, Window p_Parent) {

        int l_ApproveSelection = JFileChooser.CANCEL_OPTION;
        m_Approved = false;

        m_ChooserMode = 3;

        // Initialize the current save directory
        String l_SavePath = m_Preferences.getAttribute(FileChooserPreferences.LAST_SAVE_PATH);
        if (l_SavePath == null) {
            l_SavePath = FileChooserPreferences.getDefaultUserFolder();
        }
        m_SavePath = l_SavePath;

        // Initialize the original save filename
        m_SaveName = p_FileName;

        // Works on a copy, so the ROI edits made in getRoi leave p_Roi untouched.
        m_Roi = new RoiBox(p_Roi);
        m_AnimationParametersDialog.setImageCanvas(p_ImageCanvas);
        m_AnimationParametersDialog.display(true);
        boolean l_Approved = m_AnimationParametersDialog.isApproved();

        // Get the parameters and show the save dialog if approved
        if (l_Approved) {
            // Wait of half a second to be sure dialog is out of way before showing next dialog
            try {
                Thread.sleep(500);
            } catch(Exception e) {};

            FileDialog l_Dialog = _createFileDialog(p_Parent);
            m_SaveSuffix = m_AnimationParametersDialog.getAnimationParameterPanel().getSaveAsFileTypeSuffix();
            // Create the derivative filename for the dialog
            _computeSaveAsFilename();
            _showSaveDialog(l_Dialog, "Save Animation File As...");

            if (l_Dialog.getFile() != null) {
                // get selected filename
                setSelectedFileInfo(l_Dialog);
                l_Dialog.dispose();
                m_Preferences.setAttribute(FileChooserPreferences.LAST_SAVE_PATH, m_SelectedDirectoryName);
                m_Approved = true;
                l_ApproveSelection = JFileChooser.APPROVE_OPTION;
            }
        }

        return l_ApproveSelection;
    }
    
    
    @Override
    public int showLoadImageDialog(Window p_Parent) {
        int l_ApproveSelection = JFileChooser.CANCEL_OPTION;
        m_Approved = false;

        // Specific mode for loading an image
        m_ChooserMode = 0;

        String l_LoadFolder = m_Preferences.getAttribute(FileChooserPreferences.LAST_LOAD_PATH);
        if (l_LoadFolder == null) {
            l_LoadFolder = FileChooserPreferences.getDefaultUserFolder();
        }


        FileDialog l_Dialog = _createFileDialog(p_Parent);
        l_Dialog.setMode(FileDialog.LOAD);
        l_Dialog.setTitle("Select Image to Load...");
        l_Dialog.setDirectory(l_LoadFolder);

        // For a modal FileDialog, setVisible blocks until it closes, so the selection is read
        // afterwards.
        l_Dialog.setVisible(true);
        l_Dialog.toFront();


        // get selected filename
        setSelectedFileInfo(l_Dialog);

        if (m_SelectedFileName != null) {
            m_Preferences.setAttribute(FileChooserPreferences.LAST_LOAD_PATH, m_SelectedDirectoryName);
            m_Approved = true;
            l_ApproveSelection = JFileChooser.APPROVE_OPTION;
        }
        l_Dialog.dispose();
        return l_ApproveSelection;
    }
    

    /**
     * Shows a load dialog with the given title and selection mode.
     */
    @Override
    public int showLoadDialog(Window p_Parent, String p_LoadMode, int
            p_SelectionMode, SuffixAwareFilter[] p_FileFilters) {
        return _showLoadDialog(p_Parent, p_LoadMode, p_SelectionMode,
            p_FileFilters);
    }

    private int _showLoadDialog(Window p_Parent, String p_LoadMode, int p_SelectionMode, 
            SuffixAwareFilter[] p_FileFilters) {

        int l_ApproveSelection = JFileChooser.CANCEL_OPTION;
        m_Approved = false;

        // Specific mode for loading an image
        m_ChooserMode = 0;

        // The selection mode persists after this call, and it changes how setSelectedFileInfo
        // builds the path on later load dialogs.
        m_SelectionMode = p_SelectionMode;
        String l_LoadFolder = m_Preferences.getAttribute(FileChooserPreferences.LAST_LOAD_PATH);
        if (l_LoadFolder == null) {
            l_LoadFolder = FileChooserPreferences.getDefaultUserFolder();
        }


        FileDialog l_Dialog = _createFileDialog(p_Parent);
        l_Dialog.setMode(FileDialog.LOAD);
        l_Dialog.setTitle(p_LoadMode);
        l_Dialog.setDirectory(l_LoadFolder);

        l_Dialog.setVisible(true);
        l_Dialog.toFront();


        // get selected filename
        setSelectedFileInfo(l_Dialog);

        if (m_SelectedFileName != null) {
            m_Preferences.setAttribute(FileChooserPreferences.LAST_LOAD_PATH, m_SelectedDirectoryName);
            m_Approved = true;
            l_ApproveSelection = JFileChooser.APPROVE_OPTION;
        }
        l_Dialog.dispose();
        return l_ApproveSelection;
    }

    private void _showSaveDialog(FileDialog p_Dialog, String p_Title) {

        p_Dialog.setMode(FileDialog.SAVE);
        p_Dialog.setTitle(p_Title);
        p_Dialog.setDirectory(m_SavePath);
        p_Dialog.setFile(m_SaveName);
        p_Dialog.setVisible(true);
        p_Dialog.toFront();
    }

    /**
     * Called by the save dialog and load dialog to set selected filename.
     */
    protected void setSelectedFileInfo(FileDialog p_Dialog) {

        m_SelectedFile = null;
        m_SelectedFileName = p_Dialog.getFile();
        m_SelectedDirectoryName = p_Dialog.getDirectory();
        // For a load in FILES_AND_DIRECTORIES mode the result is the directory, and the file name
        // is ignored.
        if (m_ChooserMode == 0 && m_SelectionMode == JFileChooser.FILES_AND_DIRECTORIES) {
            m_SelectedFile = new File(m_SelectedDirectoryName);
        } else {
            // String concatenation never produces null, so a cancelled dialog still yields a File
            // whose path ends in "null". Callers must check m_SelectedFileName.
            String l_Path = m_SelectedDirectoryName + File.separator + m_SelectedFileName;
            if (l_Path != null) {
                m_SelectedFile = new File(l_Path);
            }
        }
    }
    
    /**
     * Resestablishes the selected file and directory names based on 
     * the provided JFileChooser instance.
     * @param p_FileChooser The file chooser holding the current selection
     */
    protected void setSelectedFileInfo(JFileChooser p_FileChooser) {

        m_SelectedFile = null;

        File l_CurrSelection = p_FileChooser.getSelectedFile();
        if (l_CurrSelection != null) {

            if (m_SelectionMode == JFileChooser.FILES_AND_DIRECTORIES) {
                m_SelectedFileName = l_CurrSelection.getName();
                m_SelectedDirectoryName = l_CurrSelection.getAbsolutePath();
                m_SelectedFile = new File(m_SelectedDirectoryName);
            } else {
                m_SelectedFileName = l_CurrSelection.getName();
                m_SelectedDirectoryName = l_CurrSelection.getParent();

                String l_Path = m_SelectedDirectoryName + File.separator + m_SelectedFileName;
                if (l_Path != null) {
                    m_SelectedFile = new File(l_Path);
                }
            }
        }


    }

    /**
     * Called by the save dialog and load dialog to set selected filename.
     */
    protected void setSelectedFileInfo(String p_DirectoryName, String p_FileName) {

        m_SelectedFile = null;
        m_SelectedFileName = p_FileName;
        m_SelectedDirectoryName = p_DirectoryName;

        String l_Path = m_SelectedDirectoryName + File.separator + m_SelectedFileName;
        if (l_Path != null) {
            m_SelectedFile = new File(l_Path);
        }
    }

    private void _computeSaveAsFilename() {
        String l_Path = null;
        // Avoids doubling the separator when the save path already ends with one.
        if (m_SavePath.endsWith(File.separator)) {
            l_Path = m_SavePath + m_SaveName;
        } else {
            l_Path = m_SavePath + File.separator + m_SaveName;
        }
        if (l_Path != null) {
            String l_DerivativePath = FileUtility.createDerivativeFilename(l_Path, m_SaveSuffix);
            if (l_DerivativePath != null) {
                // Only the name part is kept; the directory still comes from m_SavePath.
                m_SaveName = new File(l_DerivativePath).getName();
            }
        }
    }

    /**
     * Creates a file dialog given the parent frame or parent dialog objects.
     * @param p_Parent The parent Frame or Dialog of the dialog to be created
     * @return A file dialog
     */
    private FileDialog _createFileDialog(Window p_Parent) {

        FileDialog l_Dialog = null;

        boolean l_Found = false;

        if (p_Parent instanceof JFrame) 
        {
            l_Dialog = new FileDialog((JFrame)p_Parent);
            l_Found = true;
        } 
        else if (p_Parent instanceof JDialog) 
        {
            l_Dialog = new FileDialog((JDialog)p_Parent);
            l_Found = true;
        }

        // Consider throwing an exception here.
        if (!l_Found) {
            // A parent that is neither a JFrame nor a JDialog, including null, gets an ownerless
            // dialog. A warning with a stack trace is logged.
            l_Dialog = new FileDialog((JFrame) null);
            Debug.warn(this, "_createFileDialog() called with null parent window", new Exception());
        }

        return l_Dialog;
    }

	@Override
	public void setChooserCurrentDirectory(String p_Directory) {
		m_CurrentDirectory = p_Directory;
	}

	@Override
	public String getChooserCurrentDirectory() 
		{return m_CurrentDirectory;}

}
