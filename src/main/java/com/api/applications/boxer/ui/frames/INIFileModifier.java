/*
 * Runs a standalone three-step window that connects to an instrument over SCP and SSH, rewrites
 * two Z axis motor settings in its configuration file and restarts it. A CardLayout holds connect,
 * modify and complete cards, and m_CurrentCardName, kept in step by showCard, decides what the
 * Modify button does. Connecting creates the two handlers that _startModification later needs, so
 * Modify stays disabled until a connection succeeds. The modification runs on a ModificationThread
 * so the long sleeps and remote waits stay off the event thread; its outcome either switches to
 * the complete card or reports an error.
 */
package com.api.applications.boxer.ui.frames;

import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.utils.ScpHandler;
import com.api.icsconnector.utils.SshHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Window for modifying the Z motion settings of an IN Cell instrument.
 */
public class INIFileModifier
        extends JFrame {
    /**
     * Screen size read once when the class loads and used to clamp and centre the window.
     */
    public static Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    /**
     * the etched border to separate the button panel
     */
    public static final Border etchedBorder = new CompoundBorder(new EtchedBorder(),
            new EmptyBorder(1, 1, 1, 1));
    /**
     * the bevelled sub-border for the title label
     */
    public static final Border lightLoweredBorder = new BevelBorder(BevelBorder.LOWERED,
            Color.white, Color.gray);

    /**
     * Preferred window size in pixels; the constructor shrinks either side to the screen when the
     * screen is smaller.
     */
    private static final int PREFERRED_WIDTH = 385;
    private static final int PREFERRED_HEIGHT = 150;

    private String m_InstrumentNameQuery = "Provide the instrument address, then press \"Connect\"";

    private final JButton m_CancelButton;
    private final JButton m_ModifyButton;

    private final JPanel m_ConnectPanel;
    private final JPanel m_InstallPanel;
    private final JPanel m_CompletePanel;

    /**
     * Card names used both to register cards in m_Cards and to compare against m_CurrentCardName,
     * so the two uses must match exactly.
     */
    private final String m_ConnectPanelName = "ConnectPanelName";
    private final String m_ModifyPanelName = "ModifyPanelName";
    private final String m_CompletePanelName = "CompletePanel";

    /**
     * Starts on the connect card, which matches CardLayout showing the first card added.
     */
    private String m_CurrentCardName = m_ConnectPanelName;

    private final Font m_DefaultFont = new Font("Dialog", Font.BOLD, 12);
    private final Font m_DefaultItalicFont = new Font("Dialog", Font.BOLD | Font.ITALIC, 12);

    private CardLayout m_CardLayout = null;

    private JPanel m_Cards = null;

    //////// Connect Panel Items ////////

    private final JLabel m_ConnectInfoLabel;

    /**
     * The text name of the instrument
     */
    private final JTextField m_ScannerNameField;

    /**
     * Used to initialize the connection with the machine.
     */
    private final JButton m_ConnectButton;

    private JLabel m_StdConnectInfoLabel;

    //////// Modify Panel Items /////////

    /**
     * Used to display information during the modification
     */
    private final JLabel m_InstallInfoLabel;

    //////// Completion Panel

    private final JLabel m_CompleteInfoLabel;

    /**
     * SCP connection to the IN Cell system.
     */
    private ScpHandler m_ScpHandler;

    /**
     * Used to issue commands to the IN Cell system.
     */
    private SshHandler m_SshHandler;

    /**
     * The main constructor.
     */
    public INIFileModifier(String argv_0) {
        super();

        // Switches to the Nimbus look and feel when it is installed; any failure is ignored and
        // the default look and feel stays.
        try {
            UIManager.LookAndFeelInfo[] lafis = UIManager.getInstalledLookAndFeels();
            for (UIManager.LookAndFeelInfo x : lafis) {
                if ("Nimbus".equals(x.getName())) {
                    UIManager.setLookAndFeel(x.getClassName());
                }
            }
        } catch (Exception x) {
        }

        Debug.logToStdOut(true);
        Debug.setMaxNumberRotatingLogFiles(10);
        Debug.setUseRotatingLogFiles(true);

        // Logging to standard output is on regardless, but the rotating log file on the desktop is
        // used only if that directory exists.
        String dir = Platform.getDesktopDir();
        String logFile = dir + File.separator + "z_motion_control_update_log.txt";
        File ldir = new File(dir);
        if (ldir.exists()) {
            Debug.logToFile(true, logFile);
        }

        Debug.info("Beginning Z motion modification procedure. ");

        setTitle("IN Cell Z Motion Modifier");

        Image ii = SimpleImageIcon.loadImage("/images/app_fallback_icon.gif");
        if (ii != null) {
            setIconImage(ii);
        }

        this.setResizable(false);

        // Clamps each side to the screen and centres the window: on a 1920x1080 screen it is
        // 385x150 at left (1920-385)/2 = 767 and top (1080-150)/2 = 465.
        int width = PREFERRED_WIDTH < screen.width ? PREFERRED_WIDTH : screen.width;
        int height = PREFERRED_HEIGHT < screen.height ? PREFERRED_HEIGHT : screen.height;
        int left = (screen.width - width) / 2;
        int top = (screen.height - height) / 2;

        this.setSize(width, height);
        this.setBounds(left, top, width, height);

        Container contentPane = getContentPane();
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(etchedBorder);
        mainPanel.setLayout(new BorderLayout());
        contentPane.add(mainPanel, BorderLayout.CENTER);

        int currentRow = 0;

        m_CardLayout = new CardLayout();
        m_Cards = new JPanel();
        m_Cards.setBorder(etchedBorder);
        m_Cards.setLayout(m_CardLayout);

        m_ConnectPanel = new JPanel();
        m_ConnectPanel.setLayout(new GridBagLayout());

        m_ConnectInfoLabel = new JLabel(m_InstrumentNameQuery, SwingConstants.LEFT);
        m_ConnectInfoLabel.setFont(m_DefaultItalicFont);
        m_ConnectInfoLabel.setForeground(Color.BLUE.darker());

        // Prefilled with the default address; the connect handler compares the field against this
        // value to decide whether to replace its text and clear the hint label.
        m_ScannerNameField = new JTextField(BaseApplication.DefaultIP_1);
        m_ScannerNameField.setColumns(32);

        m_ConnectButton = new JButton(" Connect  ");
        // Connect opens an SCP and an SSH session to the trimmed address, with output collection
        // enabled on SSH so syncCommand can read results. On success Connect is disabled and
        // Modify enabled. On failure a dialog tells an unreachable host, recognised by a time-out
        // text in the exception message, apart from other errors.
        m_ConnectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (m_ConnectButton.getText().equals(" Connect  ")) {
                    m_ScpHandler = new ScpHandler();
                    m_SshHandler = new SshHandler();
                    m_SshHandler.setCollectOutputInfo(true);

                    try {
                        m_ScpHandler.setupScpConnectionWithPasswordAuthentication(m_ScannerNameField.getText().trim(),
                                "root", "<password>");
                        m_SshHandler.setupSSHConnectionWithPasswordAuthentication(m_ScannerNameField.getText().trim(),
                                "root", "<password>");

                        m_ConnectInfoLabel.setText("Instrument found. Press \"Modify\" to continue.");
                        m_ConnectButton.setEnabled(false);
                        m_ModifyButton.setEnabled(true);

                        // Only when the default address was used does the field get a status text
                        // and the typical-address hint get cleared; a custom address stays
                        // visible.
                        if (m_ScannerNameField.getText().equals(BaseApplication.DefaultIP_1)) {
                            m_ScannerNameField.setText("Connected. Ready for modification.");
                            m_StdConnectInfoLabel.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        if (ex.getMessage().contains("Could not connect for 2000 milliseconds")) {
                            JOptionPane.showMessageDialog(INIFileModifier.this,
                                    "Unable to find an instrument with address/name \"" + m_ScannerNameField.getText().trim() + "\"",
                                    "Error ",
                                    JOptionPane.ERROR_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(INIFileModifier.this,
                                    "Unable to connect to instrument: " + m_ScannerNameField.getText().trim() + "\n" + ex.getMessage(),
                                    "Error ",
                                    JOptionPane.ERROR_MESSAGE);
                        }

                        Debug.warn(this, ex.getMessage());
                    }
                } else {
                    m_ConnectInfoLabel.setText("Modification error.");
                }
            }
        });

        // Rows are 0 for the prompt spanning three columns, 1 for the address field and 3 for the
        // hint label; row 2 is left unused.
        currentRow = 0;
        m_ConnectPanel.add(m_ConnectInfoLabel, new GridBagConstraints(0, currentRow, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        currentRow++;
        m_ConnectPanel.add(m_ScannerNameField, new GridBagConstraints(0, currentRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        currentRow += 2;
        m_StdConnectInfoLabel = new JLabel(BaseApplication.DefaultIP_1 + " is typical.", SwingConstants.LEFT);
        m_ConnectPanel.add(m_StdConnectInfoLabel,
                new GridBagConstraints(0, currentRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        m_Cards.add(m_ConnectPanelName, m_ConnectPanel);

        m_InstallPanel = new JPanel();
        m_InstallPanel.setBorder(lightLoweredBorder);
        m_InstallPanel.setLayout(new BorderLayout());

        m_InstallInfoLabel = new JLabel("Press \"Modify\" to continue.", SwingConstants.LEFT);
        m_InstallInfoLabel.setBorder(new EmptyBorder(5, 10, 5, 10));
        m_InstallInfoLabel.setFont(m_DefaultFont);
        m_InstallInfoLabel.setForeground(Color.BLUE.darker());
        m_InstallInfoLabel.setBackground(Color.gray);

        m_InstallPanel.add(m_InstallInfoLabel, BorderLayout.NORTH);

        m_Cards.add(m_ModifyPanelName, m_InstallPanel);

        m_CompletePanel = new JPanel();
        m_CompletePanel.setLayout(new BorderLayout());
        m_CompletePanel.setBorder(lightLoweredBorder);

        m_CompleteInfoLabel = new JLabel("Complete.", SwingConstants.LEFT);
        m_CompleteInfoLabel.setBorder(new EmptyBorder(5, 10, 5, 10));
        m_CompleteInfoLabel.setFont(m_DefaultFont);
        m_CompleteInfoLabel.setForeground(Color.BLUE.darker());
        m_CompleteInfoLabel.setBackground(Color.gray);

        m_CompletePanel.add(m_CompleteInfoLabel, BorderLayout.NORTH);

        m_Cards.add(m_CompletePanelName, m_CompletePanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        m_CancelButton = new JButton("Cancel");
        m_CancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _quit();
            }
        });
        m_ModifyButton = new JButton("Modify");
        m_ModifyButton.setEnabled(false);
        // One click on the connect card moves to the modify card and then calls doClick on itself,
        // which now finds the modify card current and starts the ModificationThread, so a single
        // press begins the change. On the modify card Connect and Cancel are disabled for the run;
        // on the complete card the button, relabelled Done, exits the program.
        m_ModifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (m_CurrentCardName.equals(m_ConnectPanelName)) {
                    showCard(m_ModifyPanelName);
                    m_ModifyButton.setText("Modify");
                    m_ConnectButton.setEnabled(true);
                    m_ModifyButton.doClick();
                } else if (m_CurrentCardName.equals(m_ModifyPanelName)) {
                    m_ConnectButton.setEnabled(false);
                    m_CancelButton.setEnabled(false);
                    ModificationThread t = new ModificationThread();
                    t.start();
                } else if (m_CurrentCardName.equals(m_CompletePanelName)) {
                    m_ConnectButton.setEnabled(false);
                    m_CancelButton.setEnabled(false);
                    _quit();
                }
            }
        });

        JPanel leftButtonPanel = new JPanel();
        leftButtonPanel.add(m_CancelButton);

        buttonPanel.add(leftButtonPanel, BorderLayout.WEST);

        JPanel rightButtonPanel = new JPanel();
        rightButtonPanel.add(m_ConnectButton);
        rightButtonPanel.add(m_ModifyButton);

        buttonPanel.add(rightButtonPanel, BorderLayout.EAST);

        mainPanel.add(m_Cards, BorderLayout.WEST);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Closing the window exits the process, the same as Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                _quit();
            }
        });

        // Tries to connect to the prefilled address as soon as the window is built; this must stay
        // after m_ModifyButton and m_StdConnectInfoLabel are created because the handler uses
        // both.
        m_ConnectButton.doClick();
    }

    /**
     * Keeps m_CurrentCardName in step with the visible card; the Modify button's behaviour depends
     * on it, so cards are switched only through this method.
     */
    public void showCard(String cardName) {
        m_CurrentCardName = cardName;
        m_CardLayout.show(m_Cards, m_CurrentCardName);
    }

    /**
     * Ends the whole process with status 0, whatever step is in progress.
     */
    private void _quit() {
        System.exit(0);
    }

    /**
     * Sends the remote steps in order over the SSH session opened by Connect, so it must not run
     * before a successful connection. Fixed sleeps give the control program 15 s to stop and 10 s
     * to restart. Each config change is followed by syncCommand with a limit of 10.0, and the
     * final check allows 240.0. Returns true only when the final syncCommand returns false.
     * Exceptions from the handlers or the sleeps propagate to the caller.
     */
    public boolean _startModification()
            throws Exception {
        boolean modified = false;

        // Stays disabled for the run; ModificationThread enables it again after an exception, or
        // as Done on success.
        m_ModifyButton.setEnabled(false);

        String m = "Stopping the instrument control program...";
        m_InstallInfoLabel.setText(m);
        Debug.info(m);

        m_SshHandler.sendCommand("icstop");
        Debug.info("icstop");
        Thread.sleep(15000);

        m = "Modifying the Z motor configuration settings...";
        m_InstallInfoLabel.setText(m);
        Debug.info(m);
        m_SshHandler.sendCommand("modify_config /usr/local/softWoRx/config/ic601.ini \"Z Axis Motor\" \"Velocity Table\" \"600 1950 0 0\"");
        m_SshHandler.syncCommand("Confirming modification command 1.", 10.0, m_InstallInfoLabel);

        m_SshHandler.sendCommand("modify_config /usr/local/softWoRx/config/ic601.ini \"Z Axis Motor\" \"Acceleration Table\" \"250000 450000 0 0\"");
        m_SshHandler.syncCommand("Confirming modification command 2.", 10.0, m_InstallInfoLabel);

        m = "Restarting the instrument...";
        m_InstallInfoLabel.setText(m);
        Debug.info(m);
        m_SshHandler.sendCommand("icrestart");
        Thread.sleep(10000);

        // A true result is reported as a time-out, and the 10 s pause delays the caller's error
        // dialog before false is returned.
        if (m_SshHandler.syncCommand("Confirming final step.", 240.0, m_InstallInfoLabel)) {
            m_InstallInfoLabel.setText("Time-out error during final step.");
            Thread.sleep(10000);
        } else{
            modified = true;
        }

        return modified;
    }

    /**
     * Main function which calls the constructor
     */
    public static void main(String[] argv) {
        new INIFileModifier(null).setVisible(true);
    }

    /**
     * Runs _startModification off the event thread and turns its result into UI. Success shows the
     * complete card with a Done button, a false result shows an error dialog, and an exception
     * shows an error dialog and enables Modify again so the user can retry.
     */
    private class ModificationThread extends Thread {
        public ModificationThread() {
            super();
        }

        @Override
        public void run() {
            try {
                if (_startModification()) {
                    showCard(m_CompletePanelName);
                    m_ModifyButton.setText("Done");
                    m_ModifyButton.setEnabled(true);
                    m_CancelButton.setEnabled(false);
                    m_CompleteInfoLabel.setText("The modifications are complete.\n");
                } else {
                    String message = "Unable to modify the Z motion settings.\nPlease contact GE service for assistance.";
                    JOptionPane.showMessageDialog(INIFileModifier.this, message, "Error ", JOptionPane.ERROR_MESSAGE);
                    Debug.warn(this, message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                m_ModifyButton.setEnabled(true);
                JOptionPane.showMessageDialog(INIFileModifier.this,
                        "Failed to modify the Z motion settings: \n" + ex.getMessage(),
                        "Error ",
                        JOptionPane.ERROR_MESSAGE);
                Debug.warn(this, ex.getMessage());
            }
        }
    }
}
