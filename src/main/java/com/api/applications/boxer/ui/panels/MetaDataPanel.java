/*
 * Builds a form for editing the user, project and screen names of the current acquisition
 * protocol, plus an optional plate map section: a check box, a CSV path field and a browse button.
 * The panel itself listens to the check box and the button, so ticking the box enables the path
 * controls and browsing fills in the chosen file's absolute path. updateGuiInfoFromProtocol copies
 * the protocol's ProjectInformation into the controls, and retrieveProtocolInfoFromGui writes the
 * controls back. The overridden setEnabled enables the path controls only when both the panel is
 * enabled and the check box is ticked, and setUseTransferFile reuses it to keep that rule.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProjectInformation;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUITextField;
import com.api.framework.file.filters.CSVFilter;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel for editing the user, project, screen and plate map information of the current protocol.
 */
public class MetaDataPanel extends JPanel implements ActionListener
{
    /**
     * Decides whether the plate map path field and browse button can be edited; its selection is
     * saved as the protocol's use-transfer-file flag.
     */
    private JCheckBox m_UsePlateInfoFileCheckBox;

    /**
     * Holds the plate map path as typed or as chosen in the file chooser; its text is saved even
     * when the check box is clear.
     */
    private JTextField m_PlateInfoFileTextField;

    private ActionButton m_PlateInfoFileSelectButton;

    /**
     * Created once and kept, so a later browse opens in the last directory the user visited.
     */
    private BugFixFileChooser m_PlateInfoFileChooser;

    private JLabel m_UserLabel = new JLabel("User:", SwingConstants.RIGHT);

    private JTextField m_UserTextField;

    private JLabel m_ProjectLabel;

    private JTextField m_ProjectTextField;

    private JLabel m_ScreenLabel;

    private JTextField m_ScreenTextField;

    public MetaDataPanel()
    {
        JPanel userInfoPanel;
        JPanel transferPanel;

        // User, project and screen controls
        m_UserLabel.setToolTipText("The user name is determined from the login account name.");
        m_UserTextField = new IUITextField();

        m_ProjectLabel = new JLabel("Project:", SwingConstants.RIGHT);
        m_ProjectLabel.setToolTipText("The overall name of the project.");
        m_ProjectTextField = new IUITextField();

        m_ScreenLabel = new JLabel("Screen:", SwingConstants.RIGHT);
        m_ScreenLabel.setToolTipText("The name of the screen within the project.");
        m_ScreenTextField = new IUITextField();

        userInfoPanel = new JPanel();
        userInfoPanel.setLayout(new GridBagLayout());

        // Labels sit in column 0 with a 10 pixel left inset and fields in column 1. Only the user
        // field has a horizontal weight, but GridBagLayout gives column 1 that weight, so all
        // three fields share the extra width.
        userInfoPanel.add(m_UserLabel, new GridBagConstraints(0, 0, // x, y
                1, 1, // gridwidth,height
                0.0, 0.0, // weight x,y
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 10, 1, 1), 0, 0));
        userInfoPanel.add(m_UserTextField, new GridBagConstraints(1, 0, // x, y
                1, 1, // gridwidth,height
                1.0, 0.0, // weight x,y
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        userInfoPanel.add(m_ProjectLabel, new GridBagConstraints(0, 1, // x, y
                1, 1, // gridwidth,height
                0.0, 0.0, // weight x,y
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 10, 1, 1), 0, 0));
        userInfoPanel.add(m_ProjectTextField, new GridBagConstraints(1, 1, // x, y
                1, 1, // gridwidth,height
                0.0, 0.0, // weight x,y
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        userInfoPanel.add(m_ScreenLabel, new GridBagConstraints(0, 2, // x, y
                1, 1, // gridwidth,height
                0.0, 0.0, // weight x,y
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 10, 1, 1), 0, 0));
        userInfoPanel.add(m_ScreenTextField, new GridBagConstraints(1, 2, // x, y
                1, 1, // gridwidth,height
                0.0, 0.0, // weight x,y
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        // **************************************************************************
        //
        // Transfer Function Panel
        //
        // **************************************************************************

        // File chooser for the transfer file
        m_PlateInfoFileChooser = new BugFixFileChooser();
        // The CSV filter is both added to the list and made the active one, so the dialog opens
        // showing CSV files.
        CSVFilter filter1 = new CSVFilter();
        m_PlateInfoFileChooser.addChoosableFileFilter(filter1);
        m_PlateInfoFileChooser.setFileFilter(filter1);
        m_PlateInfoFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The chooser starts in the preferred protocol directory only when one is configured;
        // otherwise it keeps its own default start directory.
        String filePath = PreferenceConfigInfo.getSharedInstance().getApplicationAcquisitionProtocolDir();
        if (filePath != null)
        {
            File location = new File(filePath);
            m_PlateInfoFileChooser.setCurrentDirectory(location);
        }

        m_UsePlateInfoFileCheckBox = new JCheckBox("Plate Map");
        // The panel handles this event in actionPerformed, which toggles the path field and browse
        // button.
        m_UsePlateInfoFileCheckBox.addActionListener(this);
        m_UsePlateInfoFileCheckBox.setToolTipText("Optional field for providing a map of the plate contents. Maps are in "
            + "CSV format and can be created from the template files installed with INCell.");
        m_PlateInfoFileTextField = new IUITextField();
        m_PlateInfoFileTextField.setHorizontalAlignment(SwingConstants.TRAILING);
        m_PlateInfoFileTextField.setToolTipText("The name of the CSV file that contains information about the plate map. "
            + "The file is copied to the destination folder during the scan.");
        m_PlateInfoFileSelectButton = new ActionButton("...");
        m_PlateInfoFileSelectButton.setToolTipText("Browse for a plate map file (CSV format).");
        // Width 16 keeps the "..." button narrow next to the path field, and its height follows
        // the standard widget height.
        m_PlateInfoFileSelectButton.setPreferredSize(new Dimension(16, UIUtility.getDefaultWidgetHeight()));
        m_PlateInfoFileSelectButton.addActionListener(this);

        // Leave the info file components disabled by default.
        m_PlateInfoFileTextField.setEnabled(false);
        m_PlateInfoFileSelectButton.setEnabled(false);


        // Layout the object
        setLayout(new BorderLayout());

        // TRANSFER FUNCTION
        transferPanel = new JPanel();
        transferPanel.setLayout(new BorderLayout());
        transferPanel.add(m_UsePlateInfoFileCheckBox, BorderLayout.NORTH);
        transferPanel.add(m_PlateInfoFileTextField, BorderLayout.CENTER);
        transferPanel.add(m_PlateInfoFileSelectButton, BorderLayout.EAST);

        // SCREEN INFO
        this.add(userInfoPanel, BorderLayout.CENTER);

        // The plate map section is shown only when this check allows it. If it is hidden, its
        // controls still exist, so the getters and setters and the protocol copy still read and
        // write their values.
        if (ProjectInformation.supportPlateTransferFile())
        {
            this.add(transferPanel, BorderLayout.SOUTH);
        }
    }

    /**
     * Handles the plate map check box and the file select button.
     * 
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Sources are compared by identity because this one handler serves both the check box and
        // the browse button.
        if (e.getSource() == m_UsePlateInfoFileCheckBox)
        {
            m_PlateInfoFileTextField.setEnabled((m_UsePlateInfoFileCheckBox.isSelected()));
            m_PlateInfoFileSelectButton.setEnabled((m_UsePlateInfoFileCheckBox.isSelected()));
        }
        else if (e.getSource() == m_PlateInfoFileSelectButton)
        {
            BoxerAppWindow mainFrame = BoxerAppWindow.getSharedInstance();

            // Blocks until the dialog closes; "Select Info File" replaces the approve button's
            // text, and the main application window is the parent.
            int returnValue = m_PlateInfoFileChooser.showDialog(mainFrame, "Select Info File");
            if (returnValue == JFileChooser.APPROVE_OPTION)
            {
                File file = m_PlateInfoFileChooser.getSelectedFile();
                // A cancelled dialog leaves the previous text unchanged.
                m_PlateInfoFileTextField.setText(file.getAbsolutePath());
            }
        }
    }

    public boolean isUseTransferFile()
    {
        return m_UsePlateInfoFileCheckBox.isSelected();
    }

    public void setUseTransferFile(boolean use)
    {
        // JCheckBox.setSelected does not fire an ActionEvent, so actionPerformed will not update
        // the dependent controls here. Re-applying the panel's current enabled state makes
        // setEnabled re-derive them from the new selection.
        m_UsePlateInfoFileCheckBox.setSelected(use);
        // Disable the select button etc
        setEnabled(isEnabled());
    }

    public String getTransferFile()
    {
        return m_PlateInfoFileTextField.getText();
    }

    public void setTransferFile(String file)
    {
        m_PlateInfoFileTextField.setText(file);
    }

    public String getUser()
    {
        return m_UserTextField.getText();
    }

    public void setUser(String user)
    {
        m_UserTextField.setText(user);
    }

    public String getProject()
    {
        return m_ProjectTextField.getText();
    }

    public void setProject(String project)
    {
        m_ProjectTextField.setText(project);
    }

    public String getScreen()
    {
        return m_ScreenTextField.getText();
    }

    public void setScreen(String screen)
    {
        m_ScreenTextField.setText(screen);
    }

    /**
     * Disables the info file text field and select button unless the use info file check box is selected.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        m_UsePlateInfoFileCheckBox.setEnabled(enabled);
        // Example: panel enabled and box cleared gives false, so the field stays disabled. Panel
        // enabled and box ticked gives true.
        m_PlateInfoFileTextField.setEnabled(enabled && (m_UsePlateInfoFileCheckBox.isSelected()));
        m_PlateInfoFileSelectButton.setEnabled(enabled && (m_UsePlateInfoFileCheckBox.isSelected()));

        m_UserLabel.setEnabled(enabled);
        m_UserTextField.setEnabled(enabled);

        m_ProjectLabel.setEnabled(enabled);
        m_ProjectTextField.setEnabled(enabled);

        m_ScreenLabel.setEnabled(enabled);
        m_ScreenTextField.setEnabled(enabled);
    }

    /**
     * Updates the GUI fields from the meta data of the current protocol.
     */
    public void updateGuiInfoFromProtocol()
    {
        AcquisitionProtocol currentProtocol;

        // Nothing changes when there is no current protocol.
        currentProtocol = ProtocolConfig.getCurrentProtocol(true);
        if (currentProtocol != null)
        {
            ProjectInformation metaData = currentProtocol.getMetaData();

            // This runs before the path is set, so the enabled state of the path controls follows
            // the stored flag.
            setUseTransferFile(metaData.usePlateInfoTransferFile());
            // A null stored path leaves whatever path is already in the field instead of clearing
            // it.
            if (metaData.getPlateInfoTransferFile() != null)
            {
                setTransferFile(metaData.getPlateInfoTransferFile());
            }

            // Unlike the path, these three are set unconditionally from the metadata.
            setUser(metaData.getUser());
            setProject(metaData.getProject());
            setScreen(metaData.getScreen());
        }
    }

    /**
     * Retreives the info from the GUI and stores it in the protocol.
     */
    public void retrieveProtocolInfoFromGui()
    {
        AcquisitionProtocol currentProtocol;

        // The reverse of updateGuiInfoFromProtocol. Values are written only when both a current
        // protocol and its metadata exist.
        currentProtocol = ProtocolConfig.getCurrentProtocol();
        if (currentProtocol != null)
        {
            ProjectInformation metaData = currentProtocol.getMetaData();
            if (metaData != null)
            {
                metaData.setUsePlateInfoTransferFile(isUseTransferFile());
                // The path is stored whatever the check box state, so a path entered earlier is
                // kept even when plate map use is off.
                metaData.setPlateInfoTransferFile(getTransferFile());

                metaData.setUser(getUser());
                metaData.setProject(getProject());
                metaData.setScreen(getScreen());
            }
        }
    }
}
