/*
 * Presents preferences in a dialog with two tabs. The "Application" tab lists folders and files
 * from the shared PreferenceConfigInfo as read-only fields. The "User" tab holds editable paths,
 * the batch-analysis program choice and display options. The constructor reads that preference
 * object once, sizes the window by which optional INI-defined entries exist, and builds every
 * widget. A component listener refills the user paths from the same object each time the dialog is
 * shown. Save copies widget values back into it and disposes the dialog, while the other buttons
 * redraw the main window's internal frames or open an external diff of the active configuration
 * against its template.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DownloadUrl;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.managers.InternalFrameLayoutManager;
import com.api.applications.boxer.ui.components.userdefined.ComboboxToolTipRenderer;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.GuiUtil;
import com.api.tools.color.ColorMapComboBox;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * A non-modal dialog owned by the main application window; all widgets and listeners are created
 * in the constructor, and no other method in this class touches them.
 */
public class BoxerPreferencesDialog extends JDialog {


    /**
     * Display text shared by the read-only "Batch Analysis Program" field on the Application tab
     * and by the two radio buttons on the User tab.
     */
    public static final String UseWorkstationForBatchAnalysisLabel = "IN Cell Analyzer Workstation";
    public static final String UseDeveloperForBatchAnalysisLabel = "IN Cell Developer";

    /**
     * Kept so the "Refresh Workspaces" button can recompute this window's bounds and refresh its
     * internal frame layout.
     */
    private final BoxerAppWindow m_MainFrame;

    /**
     * Cached instance handed out by getSharedInstance; it is created on the first call and reused
     * after that.
     */
    private static BoxerPreferencesDialog s_Instance = null;

    private final int m_DialogWidth = 660;
    /**
     * Base height, raised by 70 in the constructor for each optional INI-defined entry, so it is
     * 500, 570 or 640.
     */
    private int m_DialogHeight = 500;
    private final int m_DialogWidthBorder = 40;
    /**
     * Fetched once in the constructor; the show listener reads from it and Save writes to it, so
     * both work on the same object.
     */
    private PreferenceConfigInfo m_PreferenceConfigInfo = null;


    /**
     * Editable user paths; their text comes from the preference object when the dialog is shown
     * and is trimmed and stored back on Save.
     */
    private JTextField m_UserImageStackDestinationField = null;
    private JTextField m_UserSavedImagesField = null;
    private JTextField m_UserWavelengthManagerField = null;
    private JButton m_BrowseUserImageStackDestinationButton = null;
    private JButton m_BrowseUserDeconvolutionProcessingQueueButton = null;
    private JButton m_BrowseUserSaveImagesButton = null;
    private JButton m_BrowseUserWavelengthManagerButton = null;
    private JButton m_BrowseUserTempFolderButton = null;

    /**
     * Created near the end of the constructor, after the Browse listeners that use them are
     * attached; this works because no click can reach a listener before construction finishes.
     */
    private JFileChooser m_UserImageStackDestinationFileChooser = null;
    private JFileChooser m_UserDeconvolutionProcessingQueueFileChooser = null;
    private JFileChooser m_UserVisualsFileChooser = null;
    private JFileChooser m_UserSavedImagesFileChooser = null;
    private JFileChooser m_UserWavelengthManagerFileChooser = null;

    /**
     * Groups the two radio buttons so that selecting one clears the other.
     */
    private static ButtonGroup m_BatchAnalysisProgramGroup;
    private JRadioButton m_UseWorkstationForBatchAnalysis = null;
    private JRadioButton m_UseDeveloperForBatchAnalysis = null;

    private JButton m_SaveUserPreferencesButton = null;
    private JButton m_RefreshLayoutButton = null;
    private JButton m_CompareActiveConfig = null;
    /**
     * Options combos whose selections are restored near the end of the constructor and read back
     * by Save.
     */
    private JComboBox<String> m_StartPageComboBox;
    private JComboBox<String> m_FileNamingComboBox;
    private JComboBox<ColorSchemeEntry> m_ColorSchemeComboBox;
    private ColorMapComboBox m_ColorMapComboBox;
    private JComboBox m_DefaultBrowserComboBox;

    /**
     * Synchronized so that concurrent first calls create only one instance; mainFrame is used only
     * on that first call and ignored afterwards.
     */
    public static synchronized BoxerPreferencesDialog getSharedInstance(BoxerAppWindow mainFrame)
    {
        if (s_Instance==null)
        {
            s_Instance = new BoxerPreferencesDialog(mainFrame);
        }
        return s_Instance;
    }


    /**
     * Builds the whole dialog in a fixed order: read preferences, size the window, fill the
     * Application tab, create the user widgets and their listeners, lay out the User tab, then
     * restore the combo selections and select the User tab.
     */
    public BoxerPreferencesDialog(BoxerAppWindow ownerFrame)
    {
        super(ownerFrame);

        m_MainFrame = ownerFrame;

        // Every read-only field, every radio lock and every initial selection below comes from
        // this object, so it must be fetched before anything is built.
        m_PreferenceConfigInfo = BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo();

        setTitle("Preferences");

        setIconImage(SimpleImageIcon.loadImageIcon("/images/soft_focus20.gif").getImage());

        //Calculate the height of the dialog based on the existence of certain prefs.
        if (m_PreferenceConfigInfo.isBatchAnalysisProgramDefinedInINIFile())
        {
            m_DialogHeight += 70;  //An additional entry will need to be displayed, so increase the dialog height.
        }
        // With both optional entries present the height becomes 500 + 70 + 70 = 640, so the two
        // extra label and field pairs fit without clipping.
        if (m_PreferenceConfigInfo.isUserImageStackDestinationDirDefinedInINIFile())
        {
            m_DialogHeight+=70;  //The image stack destination is shown on the application tab, so increase the dialog height.
        }

        // Sizes the window to 660 wide by the computed height and centers it.
        GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);

        final Container c = getContentPane();

        // An etched-border panel fills the content pane and holds the tab pane, which takes the
        // whole center area.
        final JPanel p = new JPanel();
        p.setBorder(GuiUtil.etchedBorder);
        p.setLayout(new BorderLayout());
        c.add(p, BorderLayout.CENTER);

        final JTabbedPane tp = new JTabbedPane(JTabbedPane.TOP);
        p.add(tp,BorderLayout.CENTER);

        JPanel appSettingsPanel = new JPanel();
        appSettingsPanel.setLayout(new GridBagLayout());

        //The read-only application fields are given a fixed size.
        Dimension d = new Dimension(620, UIUtility.getDefaultButtonHeight());
        // Reused for every read-only entry; each entry takes three grid rows in column 0: a label,
        // the field, then a blank spacer label.
        JTextField field = null;
        JLabel label = null;
        int column = 0;
        int row = 0;

        // Each label carries a tooltip that explains the folder; the field below it is not
        // editable, so these paths can only be changed in the configuration itself.
        label = new JLabel("Acquisition Protocols (xaqp)", SwingConstants.LEFT);
        label.setToolTipText("Default folder for storage and retrieval of acquisition protocol files. The software will"
                + " use this location when operating in remote control mode.");
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        field = new JTextField(m_PreferenceConfigInfo.getApplicationAcquisitionProtocolDir());
        field.setEditable(false);
        field.setMaximumSize(d);
        field.setMinimumSize(d);
        field.setPreferredSize(d);
        row++;
        appSettingsPanel.add(field, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        row++;
        // A label made only of spaces serves as a vertical gap between entries; row is advanced
        // before each add, so no two components share a cell.
        label = new JLabel("                    ", SwingConstants.CENTER);
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        row++;
        label = new JLabel("Analysis Protocols (xanp)", SwingConstants.LEFT);
        label.setToolTipText("Default folder for storage and retrieval of Investigator analysis protocols.");
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        field = new JTextField(m_PreferenceConfigInfo.getApplicationAnalysisProtocolDir());
        field.setEditable(false);
        field.setMaximumSize(d);
        field.setMinimumSize(d);
        field.setPreferredSize(d);
        row++;
        appSettingsPanel.add(field, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        row++;
        label = new JLabel("                    ", SwingConstants.CENTER);
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        row++;
        label = new JLabel("Plate/Slide definitions (xplt)", SwingConstants.LEFT);
        label.setToolTipText("Default folder for storage and retrieval of customized plate/slide maps.");
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        field = new JTextField(m_PreferenceConfigInfo.getApplicationPlateDefinitionDir());
        field.setEditable(false);
        field.setMaximumSize(d);
        field.setMinimumSize(d);
        field.setPreferredSize(d);
        row++;
        appSettingsPanel.add(field, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        row++;
        label = new JLabel("                    ", SwingConstants.CENTER);
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        row++;
        label = new JLabel("Flat-field correction (FFC) repository");
        label.setToolTipText("Default folder for storage and retrieval of flat-field calibration files.");
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        field = new JTextField(m_PreferenceConfigInfo.getApplicationFlatFieldCorrectionRepositoryDir());
        field.setEditable(false);
        field.setMaximumSize(d);
        field.setMinimumSize(d);
        field.setPreferredSize(d);
        row++;
        appSettingsPanel.add(field, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));


        row++;
        label = new JLabel("                    ", SwingConstants.CENTER);
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        row++;
        label = new JLabel("Batch Analysis Queue", SwingConstants.LEFT);
        label.setToolTipText("Default file name for listing queued batch analysis jobs.");
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
        field = new JTextField(m_PreferenceConfigInfo.getApplicationBatchAnalysisQueueFilePath());
        field.setEditable(false);
        field.setMaximumSize(d);
        field.setMinimumSize(d);
        field.setPreferredSize(d);
        row++;
        appSettingsPanel.add(field, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));

        row++;
        label = new JLabel("                    ", SwingConstants.CENTER);
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        row++;
        label = new JLabel("Channel Manager", SwingConstants.LEFT);
        label.setToolTipText("XML file with factory default channel configurations to define channel names and "
                + "EX/EM pairings.");
        appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        field = new JTextField(m_PreferenceConfigInfo.getApplicationWavelengthManagerFilePath());
        field.setEditable(false);
        field.setMaximumSize(d);
        field.setMinimumSize(d);
        field.setPreferredSize(d);
        row++;
        appSettingsPanel.add(field, new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        // The image stack destination appears here as read-only only when the INI file defines it;
        // otherwise it appears as an editable field with a Browse button on the User tab, so it is
        // shown in exactly one of the two places.
        if (m_PreferenceConfigInfo.isUserImageStackDestinationDirDefinedInINIFile())
        {
            row++;
            label = new JLabel("                    ", SwingConstants.CENTER);
            appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));

            row++;
            label = new JLabel("Image Stack Destination", SwingConstants.LEFT);
            appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
            field = new JTextField(m_PreferenceConfigInfo.getApplicationImageStackDestinationDir());
            field.setEditable(false);
            field.setMaximumSize(d);
            field.setMinimumSize(d);
            field.setPreferredSize(d);
            row++;
            appSettingsPanel.add(field, new GridBagConstraints(column, row, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
        }

        // Shown only when the INI file fixes the batch program; the matching radio buttons on the
        // User tab are then locked to that value.
        if (m_PreferenceConfigInfo.isBatchAnalysisProgramDefinedInINIFile())
        {
            row++;
            label = new JLabel("                    ", SwingConstants.CENTER);
            appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

            row++;
            label = new JLabel("Batch Analysis Program", SwingConstants.LEFT);
            appSettingsPanel.add(label, new GridBagConstraints(column, row, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
            // Only the exact, case-sensitive value "Workstation" shows the first label; any other
            // value, including other capitalisations, shows the second label.
            if (m_PreferenceConfigInfo.getApplicationBatchAnalysisProgram().equals("Workstation"))
            {
                field = new JTextField(UseWorkstationForBatchAnalysisLabel);
            }
            else
            {
                field = new JTextField(UseDeveloperForBatchAnalysisLabel);
            }


            field.setEditable(false);
            field.setMaximumSize(d);
            field.setMinimumSize(d);
            field.setPreferredSize(d);
            row++;
            appSettingsPanel.add(field, new GridBagConstraints(column, row, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        }




        //Create the user file path location panel, which will hold values from the Preferences object.
        JPanel userPathsPanel = new JPanel();

        // 540 wide leaves room in the third grid column of the User tab for a Browse button beside
        // each field.
        Dimension fieldSize = new Dimension(540, UIUtility.getDefaultWidgetHeight());

        m_UserImageStackDestinationField=new JTextField();
        m_UserImageStackDestinationField.setMaximumSize(fieldSize);
        m_UserImageStackDestinationField.setMinimumSize(fieldSize);
        m_UserImageStackDestinationField.setPreferredSize(fieldSize);


        m_UserSavedImagesField=new JTextField();
        m_UserSavedImagesField.setMaximumSize(fieldSize);
        m_UserSavedImagesField.setMinimumSize(fieldSize);
        m_UserSavedImagesField.setPreferredSize(fieldSize);

        m_UserWavelengthManagerField = new JTextField();
        m_UserWavelengthManagerField.setMaximumSize(fieldSize);
        m_UserWavelengthManagerField.setMinimumSize(fieldSize);
        m_UserWavelengthManagerField.setPreferredSize(fieldSize);


        m_BrowseUserImageStackDestinationButton = new JButton("Browse...");
        // On approval the chosen folder's absolute path replaces the field text; on cancel the
        // field is left unchanged. Nothing is stored until Save is pressed.
        m_BrowseUserImageStackDestinationButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (m_UserImageStackDestinationFileChooser.showDialog(BoxerPreferencesDialog.this,"Open")==JFileChooser.APPROVE_OPTION)
                {
                    String s = m_UserImageStackDestinationFileChooser.getSelectedFile().getAbsolutePath();
                    m_UserImageStackDestinationField.setText(s);
                }
            }
        });

        m_BrowseUserSaveImagesButton = new JButton("Browse...");
        m_BrowseUserSaveImagesButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (m_UserSavedImagesFileChooser.showDialog(BoxerPreferencesDialog.this,"Open")==JFileChooser.APPROVE_OPTION)
                {
                    String s = m_UserSavedImagesFileChooser.getSelectedFile().getAbsolutePath();
                    m_UserSavedImagesField.setText(s);
                }
            }
        });

        // Same pattern as the other Browse buttons, except this chooser accepts files rather than
        // folders.
        m_BrowseUserWavelengthManagerButton = new JButton("Browse...");
        m_BrowseUserWavelengthManagerButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (m_UserWavelengthManagerFileChooser.showDialog(BoxerPreferencesDialog.this,"Open")==JFileChooser.APPROVE_OPTION)
                {
                    String s = m_UserWavelengthManagerFileChooser.getSelectedFile().getAbsolutePath();
                    m_UserWavelengthManagerField.setText(s);
                }
            }
        });



        m_BatchAnalysisProgramGroup = new ButtonGroup();
        m_UseWorkstationForBatchAnalysis = new JRadioButton(UseWorkstationForBatchAnalysisLabel);
        m_UseDeveloperForBatchAnalysis = new JRadioButton(UseDeveloperForBatchAnalysisLabel);
        m_BatchAnalysisProgramGroup.add(m_UseWorkstationForBatchAnalysis);
        m_BatchAnalysisProgramGroup.add(m_UseDeveloperForBatchAnalysis);


        // When the INI file names the program, the matching radio is selected and both are
        // disabled. The match is a case-insensitive substring test on the trimmed name, so " My
        // Workstation " selects the first radio. A blank name, or a name containing neither word,
        // leaves both radios enabled and neither selected.
        if (m_PreferenceConfigInfo.isBatchAnalysisProgramDefinedInINIFile())
        {
            String programName = m_PreferenceConfigInfo.getApplicationBatchAnalysisProgram();
            if (programName!=null && !programName.trim().equals(""))
            {
                programName = programName.trim();
                if (programName.toLowerCase().indexOf("workstation")!=-1)
                {
                    m_UseWorkstationForBatchAnalysis.setSelected(true);
                    m_UseWorkstationForBatchAnalysis.setEnabled(false);
                    m_UseDeveloperForBatchAnalysis.setEnabled(false);
                }
                else
                {
                    if (programName.toLowerCase().indexOf("developer")!=-1)
                    {
                        m_UseDeveloperForBatchAnalysis.setSelected(true);
                        m_UseWorkstationForBatchAnalysis.setEnabled(false);
                        m_UseDeveloperForBatchAnalysis.setEnabled(false);
                    }

                }

            }

        }

        m_SaveUserPreferencesButton = new JButton("Save");
        m_SaveUserPreferencesButton.setToolTipText("Save user preferences.");
        // Copies every user widget into the preference object and then closes the dialog. The
        // batch program is stored as "Workstation" only when that radio is selected, so
        // "Developer" is stored when neither radio is selected. The color map is stored by its
        // display name.
        m_SaveUserPreferencesButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                m_PreferenceConfigInfo.setUserImageStackDestinationDir(m_UserImageStackDestinationField.getText().trim());
                m_PreferenceConfigInfo.setUserSavedImagesDir(m_UserSavedImagesField.getText().trim());
                m_PreferenceConfigInfo.setUserWavelengthManagerFilePath(m_UserWavelengthManagerField.getText().trim());
                m_PreferenceConfigInfo.setUserStartPage((String) m_StartPageComboBox.getSelectedItem());

                m_PreferenceConfigInfo.setBatchAnalysisProgram((m_UseWorkstationForBatchAnalysis.isSelected()) ? "Workstation" : "Developer");
                m_PreferenceConfigInfo.setUserFileNamingConvention((String) m_FileNamingComboBox.getSelectedItem());
                m_PreferenceConfigInfo.setUserDefaultColorMapName(((ColorMapModel)m_ColorMapComboBox.getSelectedItem()).getDisplayName());
                // This has the same rule as the line above: a null selection throws. That happens
                // when the download URL list is empty.
                m_PreferenceConfigInfo.setUserDefaultBrowserName(((DownloadUrl)m_DefaultBrowserComboBox.getSelectedItem()).getName());
                // dispose hides the dialog; if the cached instance is shown again, the show
                // listener reloads the path fields from the preference object.
                dispose();
            }
        });

        m_RefreshLayoutButton = new JButton("Refresh Workspaces");
        m_RefreshLayoutButton.setToolTipText("Redraw all program windows.");
        // Recomputes the main window bounds first, then asks the shared layout manager for that
        // window to refresh its internal frames.
        m_RefreshLayoutButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                m_MainFrame.refreshWindowBounds();
                InternalFrameLayoutManager.getSharedInstance(m_MainFrame).refresh();
            }
        });

        m_CompareActiveConfig = new JButton("Review Configuration");
        m_CompareActiveConfig.setToolTipText("Compare the current configuration with the default.");
        // Opens an external side-by-side comparison of the template configuration on the left
        // against the active one on the right, choosing the command by platform.
        m_CompareActiveConfig.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Both file names share one folder and base name. For example, a config path
                    // "/cfg" and the name "App" give "/cfg/App.xml" (active) and
                    // "/cfg/App.xml_default" (template).
                    String path = BoxerConfigEngine.getSharedInstance().getConfigPath() + System.getProperty("file.separator");
                    String activeConfigFile = path + BaseApplication.getInstance().getApplicationName() + ".xml";
                    String defaultConfigFile = path + BaseApplication.getInstance().getApplicationName() + ".xml_default";
                    if (Platform.getPlatform() == Platform.OS_PLATFORM_LINUX)
                    {
                        String command[] = {"xxdiff", "--title1", "Template system configuration", "--title2", "Active system configuration", defaultConfigFile, activeConfigFile};
                        Debug.info(this, "Launching: " + String.join(" ", command));
                        // The command is passed as an array, so no shell parses it, and the
                        // process is started without waiting for it to finish.
                        Runtime.getRuntime().exec(command);
                    } else if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS) {
                        // The executable path is relative, so it resolves against the process
                        // working directory.
                        String command[] = {"bin\\WinMergeU.exe", "/s", "/wl", "/wr", "/dl", "Template system configuration", "/dr", "Active system configuration", defaultConfigFile, activeConfigFile};
                        Debug.info(this, "Launching: " + String.join(" ", command));
                        Runtime.getRuntime().exec(command);
                    } else {
                        // On any other platform no tool is tried and only this error is shown.
                        JOptionPane.showMessageDialog(null, "Unknown comparison tool.", "File Comparison Error", JOptionPane.ERROR_MESSAGE);
                    }
                } 
                catch (Exception eActionPerformed) 
                {
                    // Runtime.exec throws when the program cannot be started, for example when it
                    // is not installed; the tool name for the message is chosen again by platform.
                    String fileDiffTool = "Unknown";

                    if (Platform.getPlatform() == Platform.OS_PLATFORM_LINUX) 
                    {
                        fileDiffTool = "xxdiff";
                    } 
                    else if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS) {
                        fileDiffTool = "WinMerge";
                    }

                    JOptionPane.showMessageDialog(null, "Unable to start the comparison tool. Is \"" + fileDiffTool + "\" installed?", "File Comparison Error", JOptionPane.ERROR_MESSAGE);
                    Debug.warn(this, "Unable to start the file comparison tool. Is \"" + fileDiffTool + "\" installed? ", eActionPerformed);
                }
            }
        });

        // componentShown fires each time the dialog becomes visible, so reopening it discards
        // unsaved edits and shows the stored values. The other three callbacks are empty.
        addComponentListener(new ComponentListener()
        {
            @Override
            public void componentHidden(ComponentEvent e)
            {}

            @Override
            public void componentMoved(ComponentEvent e)
            {}

            @Override
            public void componentResized(ComponentEvent e)
            {}

            @Override
            public void componentShown(ComponentEvent e)
            {
                m_UserImageStackDestinationField.setText(m_PreferenceConfigInfo.getUserImageStackDestinationDir());
                m_UserSavedImagesField.setText(m_PreferenceConfigInfo.getUserSavedImagesDir());
                m_UserWavelengthManagerField.setText(m_PreferenceConfigInfo.getUserWavelengthManagerFilePath());

                // The radios follow the stored program only when the INI file does not fix it;
                // otherwise the locked selection made in the constructor is kept.
                boolean useWorkstation = m_PreferenceConfigInfo.getBatchAnalysisProgram().equals("Workstation");

                if (!m_PreferenceConfigInfo.isBatchAnalysisProgramDefinedInINIFile())
                {
                    m_UseWorkstationForBatchAnalysis.setSelected(useWorkstation);
                    m_UseDeveloperForBatchAnalysis.setSelected(!useWorkstation);
                }
            }
        });

        // Layout state for the User tab: gridx and gridy act as a cursor. Labels and spacers span
        // 3 columns, a text field spans 2, and its Browse button sits in column 2.
        int gridx = 0;
        int gridy = 0;
        int w = 1;
        int h = 1;
        double wx = 0.0;
        double wy = 0.0;
        int cellAlignment = GridBagConstraints.WEST;
        int fillOption    = GridBagConstraints.BOTH;
        int space = 1;



        // The three action buttons are centered with 50-pixel gaps and placed in the last row of
        // the User tab.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        ((FlowLayout)buttonPanel.getLayout()).setHgap(50);
        buttonPanel.add(m_RefreshLayoutButton);
        buttonPanel.add(m_SaveUserPreferencesButton);
        buttonPanel.add(m_CompareActiveConfig);


        // Each chooser opens in the parent of the stored path, so "/data/stacks" opens in "/data".
        // If the path has no parent, getParentFile returns null, and setCurrentDirectory(null)
        // falls back to the user's default directory.
        m_UserImageStackDestinationFileChooser = new BugFixFileChooser("Choose Image Stack Destination Folder");
        m_UserImageStackDestinationFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        File f = new File(m_PreferenceConfigInfo.getUserImageStackDestinationDir());
        f = f.getParentFile();
        m_UserImageStackDestinationFileChooser.setCurrentDirectory(f);

        m_UserVisualsFileChooser = new BugFixFileChooser("Choose Visuals Folder");
        m_UserVisualsFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        f = new File(m_PreferenceConfigInfo.getUserVisualsDir());
        f = f.getParentFile();
        m_UserVisualsFileChooser.setCurrentDirectory(f);

        // Folder-only chooser for the saved-images path; it starts in the parent of the stored
        // folder.
        m_UserSavedImagesFileChooser = new BugFixFileChooser("Choose Folder for Saving Individual Images");
        m_UserSavedImagesFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        f = new File(m_PreferenceConfigInfo.getUserSavedImagesDir());
        f = f.getParentFile();
        m_UserSavedImagesFileChooser.setCurrentDirectory(f);

        // The channel manager is a single file, so this chooser accepts files only.
        m_UserWavelengthManagerFileChooser = new BugFixFileChooser("Choose Channel Manager File");
        m_UserWavelengthManagerFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        f = new File(m_PreferenceConfigInfo.getUserWavelengthManagerFilePath());
        f = f.getParentFile();
        m_UserWavelengthManagerFileChooser.setCurrentDirectory(f);

        userPathsPanel.setLayout(new GridBagLayout());

        int compRowCnt = 0;
        int compColumnCnt = 0;

        // Editable only when the INI file does not define the destination; when this block is
        // skipped, the spacer below takes row 0.
        if (!m_PreferenceConfigInfo.isUserImageStackDestinationDirDefinedInINIFile())
        {
            label = new JLabel("Image Stack Destination (Base Folder)", SwingConstants.LEFT);
            label.setToolTipText("The location where images and metadata will be stored during scans.");
            userPathsPanel.add(label, new GridBagConstraints(gridx, gridy, 3, h, wx, wy,
                    cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));
            gridy++;
            userPathsPanel.add(m_UserImageStackDestinationField, new GridBagConstraints(gridx, gridy, 2, h, wx, wy,
                    cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));
            gridx += 2;
            userPathsPanel.add(m_BrowseUserImageStackDestinationButton, new GridBagConstraints(gridx, gridy, w, h, wx, wy,
                    cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

            gridy++;
            gridx = 0;
        }

        label = new JLabel("                    ", SwingConstants.CENTER);
        userPathsPanel.add(label, new GridBagConstraints(gridx, gridy, 3, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        gridy++;
        // Same three-part row as above: a label across 3 columns, then the field in columns 0 and
        // 1 and the Browse button in column 2, after which the cursor moves to the next row at
        // column 0.
        label = new JLabel("Saved images", SwingConstants.LEFT);
        label.setToolTipText("The location where individual images are saved (for example, when using \"Save As\").");
        userPathsPanel.add(label, new GridBagConstraints(gridx, gridy, 3, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));
        gridy++;
        userPathsPanel.add(m_UserSavedImagesField, new GridBagConstraints(gridx, gridy, 2, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));
        gridx += 2;
        userPathsPanel.add(m_BrowseUserSaveImagesButton,	new GridBagConstraints(gridx, gridy, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        gridy++;
        gridx = 0;

        label = new JLabel("                    ", SwingConstants.CENTER);
        userPathsPanel.add(label, new GridBagConstraints(gridx, gridy, 3, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        gridy++;
        label = new JLabel("User Defined Channel Manager", SwingConstants.LEFT);
        label.setToolTipText("XML file with user defined channel configurations to describe custom channel names and"
                + " EX/EM pairings.");
        userPathsPanel.add(label, new GridBagConstraints(gridx, gridy, 3, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));
        gridy++;
        userPathsPanel.add(m_UserWavelengthManagerField, new GridBagConstraints(gridx, gridy, 2, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));
        gridx += 2;
        userPathsPanel.add(m_BrowseUserWavelengthManagerButton, new GridBagConstraints(gridx, gridy, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        gridy++;
        gridx = 0;
        label = new JLabel("                    ", SwingConstants.CENTER);
        userPathsPanel.add(label, new GridBagConstraints(gridx, gridy, 3, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        // Places the batch-program box and the options box side by side in a single row of the
        // User tab.
        JPanel batchAnalsybPanel = new JPanel();
        batchAnalsybPanel.setLayout(new BoxLayout(batchAnalsybPanel, BoxLayout.X_AXIS));

        JPanel baPanel = new JPanel();
        baPanel.setLayout(new GridBagLayout());
        int border=2;
        Border compound = BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Batch Analysis program"),
                BorderFactory.createEmptyBorder(border, border, border, border));
        baPanel.setBorder(compound);


        // The radios are stacked in rows 0 and 1 of their bordered panel.
        baPanel.add(m_UseWorkstationForBatchAnalysis, new GridBagConstraints(compColumnCnt, compRowCnt, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        baPanel.add(m_UseDeveloperForBatchAnalysis, new GridBagConstraints(compColumnCnt, compRowCnt+1, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));


        JPanel optionsPanel=new JPanel();
        optionsPanel.setLayout( new GridBagLayout());
        Border optionsBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Options"),
                BorderFactory.createEmptyBorder(border, border, border, border));
        optionsPanel.setBorder(optionsBorder);

        compRowCnt = 0;
        compColumnCnt = 0;
        // The first entry is an HTML-italic dashboard item, followed by the protocol editor card
        // names. The stored start page is matched against these strings near the end of the
        // constructor; for a non-editable combo a value not in the list leaves the selection
        // unchanged.
        m_StartPageComboBox = new JComboBox<>();
        m_StartPageComboBox.addItem("<HTML><I>Dashboard");
        for (String item : IProtocolEditorWizardUI.s_CardNames)
        {
            m_StartPageComboBox.addItem(item);
        }
        optionsPanel.add(new JLabel("Start Page:",SwingConstants.RIGHT), new GridBagConstraints(compColumnCnt, compRowCnt, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        optionsPanel.add(m_StartPageComboBox, new GridBagConstraints(compColumnCnt+1, compRowCnt, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));


        compRowCnt++;

        optionsPanel.add(new JLabel("TIFF File Naming:",SwingConstants.RIGHT), new GridBagConstraints(compColumnCnt, compRowCnt, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));
        m_FileNamingComboBox = new JComboBox<>();
        // The three tooltips are added in the same order as the three naming items added to the
        // combo below.
        ArrayList<String> tipList = new ArrayList<>();
        tipList.add("<HTML>Use a sorting-friendly file naming convention<BR>by padding numeric fields in the filename with 0.<BR>Example Filename: A - 01(fld 01 wv Cy5 - Cy5).tif");
        tipList.add("<HTML>Use a sorting-friendly naming convention which does<BR>not use special characters or spaces.<BR>Example Filename: A_01_fld_01_wv_Cy5_Cy5.tif");
        tipList.add("<HTML>Use the pre-v4.6 file naming convention which does<BR>not pad numeric fields. The file names may not sort well.<BR>Example Filename: A - 1(fld 1 wv Cy5 - Cy5).tif");
        ComboboxToolTipRenderer r = new ComboboxToolTipRenderer();
        r.setTooltips(tipList);
        m_FileNamingComboBox.setRenderer(r);
        m_FileNamingComboBox.addItem("Default");
        m_FileNamingComboBox.addItem("No Special Characters");
        m_FileNamingComboBox.addItem("Compact (pre v4.6 style)");
        optionsPanel.add(m_FileNamingComboBox, new GridBagConstraints(compColumnCnt+1, compRowCnt, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        
        compRowCnt++;


        optionsPanel.add(new JLabel("Default Display Method:",SwingConstants.RIGHT), new GridBagConstraints(compColumnCnt, compRowCnt, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));
        // Only the monochrome and channel-highlighted maps are offered; the current default map is
        // preselected, and Save stores the chosen map's display name.
        Vector<ColorMapModel> colorMaps = new Vector<>();
        colorMaps.add(ColorMapManager.getSharedInstance().getColorMap(ColorMapManager.MONOCHROME_COLOR_MAP));
        colorMaps.add(ColorMapManager.getSharedInstance().getColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP));
        m_ColorMapComboBox = new ColorMapComboBox(colorMaps);
        m_ColorMapComboBox.setToolTipText("Select a default color map for the image viewers");
        m_ColorMapComboBox.setSelectedItem(ColorMapManager.getDefaultColorMap());
        optionsPanel.add(m_ColorMapComboBox, new GridBagConstraints(compColumnCnt+1, compRowCnt, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        compRowCnt++;


        optionsPanel.add(new JLabel("Default Browser:",SwingConstants.RIGHT), new GridBagConstraints(compColumnCnt, compRowCnt, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        BoxerApplicationConfigInfo bci = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
        // The download URLs are copied into a Vector for the combo; a combo built from a non-empty
        // Vector starts with its first entry selected.
        Vector<DownloadUrl> v = new Vector<>(bci.getDownloadUrls());
        m_DefaultBrowserComboBox = new JComboBox<>(v);
        m_DefaultBrowserComboBox.setToolTipText("<HTML>Select a default browser for the INCell download site.<BR>Browsers can be added to list by modifying the configuration file.");
        PreferenceConfigInfo pci = BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo();
        // getDownloadUrl may find no match for the stored name, and in that case the first
        // browser stays selected.
        if (pci.getUserDefaultBrowserName()!=null)
        {
            String defaultBrowserName = pci.getUserDefaultBrowserName();
            DownloadUrl db = bci.getDownloadUrl(defaultBrowserName);
            if (db != null)
            {
                m_DefaultBrowserComboBox.setSelectedItem(db);
            }
        }
        optionsPanel.add(m_DefaultBrowserComboBox, new GridBagConstraints(compColumnCnt+1, compRowCnt, w, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));



        // The program radios are added before the options, so they appear on the left.
        batchAnalsybPanel.add(baPanel);
        batchAnalsybPanel.add(optionsPanel);


        gridy++;
        gridx = 0;

        // The side-by-side panel goes on the row after the last spacer and spans all 3 columns.
        userPathsPanel.add(batchAnalsybPanel, new GridBagConstraints(gridx, gridy, 3, h, wx, wy,
                cellAlignment, fillOption, new Insets(space, space, space, space), 0, 0));

        gridy++;
        gridx = 0;

        // PAGE_END anchors the button row within the last grid row.
        userPathsPanel.add(buttonPanel, new GridBagConstraints(gridx, gridy, 3, h, wx, wy,
                GridBagConstraints.PAGE_END, fillOption, new Insets(space, space, space, space), 0, 0));

        m_StartPageComboBox.setSelectedItem(m_PreferenceConfigInfo.getUserStartPage());
        // The stored naming convention is mapped through FILE_NAMING_MAP to the display string
        // that the combo holds, and only then is it selected.
        m_FileNamingComboBox.setSelectedItem(PreferenceConfigInfo.FILE_NAMING_MAP.get(m_PreferenceConfigInfo.getUserFileNamingConvention()));
        tp.add(appSettingsPanel,"Application");
        tp.add(userPathsPanel,"User");
        // The User tab is added second but is brought to the front, so it is what the dialog shows
        // first.
        tp.setSelectedComponent(userPathsPanel);

    }

    private void _initColorSchemes()
    {
    }

}
