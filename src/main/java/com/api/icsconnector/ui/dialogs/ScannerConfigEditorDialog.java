/*
 * Lets a user view and edit a configuration file held on an instrument, copy the edited text back
 * over SCP, and compare the instrument's active file with its template in an external diff tool.
 * Construction builds the editor and button bar, then immediately downloads the file into the text
 * area. Revert repeats that download. Upload writes the text area to a local file and copies it to
 * the instrument. Compare downloads both files fresh and opens them side by side. The
 * m_ConfigLoaded flag links loading and uploading so that only text from a complete download can
 * be uploaded, and each failure is shown in a message box and logged.
 */
package com.api.icsconnector.ui.dialogs;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.jscape.inet.scp.Scp;
import com.jscape.inet.ssh.util.SshParameters;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 * The dialog is not modal, because no modality is passed to the JDialog constructor, and
 * confirmation boxes are parented to null, so they centre on the screen rather than on this
 * dialog.
 */
public class ScannerConfigEditorDialog extends JDialog
{
    /**
     * The host that every SCP connection in this dialog opens, whether for loading, comparing or
     * uploading; it is fixed at construction.
     */
    private final String m_ScannerHostname;

    /**
     * Filled by _presentCurrentConfigFile and read back verbatim by _uploadConfigFile; there is no
     * other copy of the edited text.
     */
    private JTextArea m_EditorArea;

    /**
     * True only while the editor holds a configuration file that was read completely from the instrument.
     */
    private boolean m_ConfigLoaded = false;

    /**
     * Constructs a new ScannerConfigEditorDialog.
     */
    public ScannerConfigEditorDialog(JFrame owner, String scannerHostname)
    {
        super(owner);
        m_ScannerHostname = scannerHostname;
        // The first download runs inside this call, so a failed load shows its error and disposes
        // the dialog before the caller can show it.
        _initializeDialog();
    }

    private void _initializeDialog()
    {
        // Closing through the window frame disposes at once, without the Cancel confirmation, so
        // unsaved edits are dropped.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Scanner Configuration Editor");

        Dimension size = new Dimension(800, 400);
        setMinimumSize(size);
        setPreferredSize(size);
        // A null argument centres the dialog on the screen.
        setLocationRelativeTo(null);
        setAlwaysOnTop(false);

        Container container = getContentPane();

        JPanel mainPanel = new JPanel(new BorderLayout());
        container.add(mainPanel, BorderLayout.CENTER);
        mainPanel.setBorder(new EtchedBorder());

        m_EditorArea = new JTextArea();
        mainPanel.add(new JScrollPane(m_EditorArea), BorderLayout.CENTER);
        m_EditorArea.setEditable(true);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.setBorder(new EtchedBorder());

        JButton button;

        button = new JButton("Revert");
        button.setToolTipText("Cancel all changes and reload original configuration file.");
        // Revert downloads the file again and replaces the whole text area, so all edits are lost.
        // If the reload fails, m_ConfigLoaded stays false and the dialog is disposed.
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                int result;

                result =
                        JOptionPane.showConfirmDialog(null,
                                                      "Are you sure you want to revert to the original configuration file?",
                                                      "Confirm Revert Request",
                                                      JOptionPane.YES_NO_OPTION);

                if (result == JOptionPane.YES_OPTION)
                {
                    _presentCurrentConfigFile();
                }
            }
        });
        buttonPanel.add(button);

        button = new JButton("Upload");
        button.setToolTipText("Save configuration changes to instrument. Restart the instrument to activate the changes.");
        // After a confirmed upload the dialog is disposed. Any failure inside _uploadConfigFile
        // has already been reported by that method.
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                int result;

                result =
                        JOptionPane.showConfirmDialog(null,
                                                      "Are you sure you want to upload the contents of\n"
                                                              + "this display to the instrument's configuration file?",
                                                      "Confirm Upload Request",
                                                      JOptionPane.YES_NO_OPTION);

                if (result == JOptionPane.YES_OPTION)
                {
                    _uploadConfigFile();

                    // close window
                    dispose();
                }
            }
        });
        buttonPanel.add(button);

        // Platform 0 uses WinMerge, platform 2 uses xxdiff for the comparison
        if ((Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS)
                || (Platform.getPlatform() == Platform.OS_PLATFORM_LINUX))
        {
            button = new JButton("Compare");
            button.setToolTipText("Compare the active configuration file with the template.");
            // The comparison works on files fetched fresh from the instrument, not on the editor
            // text, as the prompt below warns.
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    int result;

                    result =
                            JOptionPane.showConfirmDialog(null,
                                                          "Certain differences between the active and template configuration files are normal.\n"
                                                                  + "The configuration files that are currently on the instrument will be compared (not the configuration that is in this editor).\n"
                                                                  + "Do you want to continue?",
                                                          "Configuration Comparison",
                                                          JOptionPane.YES_NO_OPTION);

                    if (result == JOptionPane.YES_OPTION)
                    {
                        _launchConfigurationComparison();
                    }
                }
            });
            buttonPanel.add(button);
        }

        button = new JButton("Cancel");
        button.setToolTipText("Cancel any changes made to the configuration file and exit the editor.");
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                int result;

                result =
                        JOptionPane.showConfirmDialog(null,
                                                      "Are you sure you want to close this window and lose modifications?",
                                                      "Confirm Cancel Request",
                                                      JOptionPane.YES_NO_OPTION);

                if (result == JOptionPane.YES_OPTION)
                {
                    dispose();
                }
            }
        });
        buttonPanel.add(button);

        // The initial load runs here, after all buttons exist, so a load failure disposes a fully
        // built dialog.
        _presentCurrentConfigFile();

        addComponentListener(new ComponentListener()
        {
            public void componentResized(ComponentEvent e)
            {
            }

            public void componentHidden(ComponentEvent e)
            {
            }

            public void componentMoved(ComponentEvent e)
            {
            }

            public void componentShown(ComponentEvent e)
            {
            }
        });
    }

    private void _presentCurrentConfigFile()
    {
        BufferedReader in = null;
        String line;
        // Cleared first, so a failure at any later step leaves uploads blocked until a load
        // completes.
        m_ConfigLoaded = false;
        // The suffix is month-day_hour-minute, giving names of the form ic601.ini.MM-dd_HH-mm. Two
        // loads within the same minute produce the same name.
        DateFormat dateSuffixFormat = new SimpleDateFormat("MM-dd_HH-mm");
        File tempSaveDir = new File(PreferenceConfigInfo.getSharedInstance().getUserTempFolder());
        File tempSaveFile = new File(tempSaveDir, "ic601.ini." + dateSuffixFormat.format(new Date()));

        // A failure to create the folder is only logged; the method then goes on to the download
        // anyway.
        if (!tempSaveDir.exists())
        {
            if (!tempSaveDir.mkdirs())
            {
                Debug.warn("Failed to create temp directory: " + tempSaveDir.getAbsolutePath());
            }
        }

        // Every connection in this dialog logs in as root with the same fixed password.
        SshParameters params = new SshParameters(m_ScannerHostname, "root", "<scanner-password>");

        try
        {
            Scp scp = new Scp(params);
            scp.connect();
            Debug.info(this,
                       "ScannerConfigEditorDialog: grabbing from /usr/local/softWoRx/config/ic601.ini");
            Debug.info(this, "ScannerConfigEditorDialog:            to " + tempSaveDir);

            scp.setLocalDir(tempSaveDir);
            // Downloads into tempSaveDir under the remote file name; the returned File is the
            // local copy.
            File f = scp.download("/usr/local/softWoRx/config/", "ic601.ini");

            Debug.info(this, "ScannerConfigEditorDialog: renaming to " + tempSaveFile);
            // Gives the local copy the dated name, which the reader below opens.
            f.renameTo(tempSaveFile);

            // The connection is closed before local reading starts. This point is reached only
            // when connect and download did not throw.
            scp.disconnect();

            try
            {
                // Clearing first makes a reload replace the text rather than append to it.
                m_EditorArea.setText("");
                in = new BufferedReader(new FileReader(tempSaveFile));

                while ((line = in.readLine()) != null)
                {
                    // readLine strips line terminators, so every line gets a single "\n". CRLF
                    // endings become LF in the editor, and a last line without a terminator gains
                    // one.
                    m_EditorArea.append(line + "\n");
                }

                // Moves the caret to the start so the view opens at the top of the file instead of
                // at the last appended line.
                m_EditorArea.setCaretPosition(0);
                // Set only once the loop reaches end of file, so a read error partway through
                // keeps uploads blocked.
                m_ConfigLoaded = true;
            }
            catch (IOException e)
            {
                JOptionPane.showMessageDialog(null, "Unable to open the instrument configuration file.", "File Open Error", JOptionPane.ERROR_MESSAGE);
                Debug.warn(this, "Unable to open the configuration file:", e);
                // A local read failure closes the editor, just as a download failure does.
                dispose();
            }
        }
        catch (IOException e)
        {
            // Covers IOExceptions from connect, download and disconnect; the nested catch above
            // handles only failures in reading the local copy.
            JOptionPane.showMessageDialog(null, "Unable to communicate with the instrument. The instrument configuration file was not downloaded.", "Download Error", JOptionPane.ERROR_MESSAGE);
            Debug.warn(this, "Error during configuration file download:", e);
            dispose();
        }
        finally
        {
            // in is non-null only if the FileReader was opened, so this closes exactly the reader
            // created above.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    JOptionPane.showMessageDialog(null, "An error occurred while closing the instrument configuration file.", "File Close Error", JOptionPane.ERROR_MESSAGE);
                    Debug.warn(this, "Unable to close the configuration file stream:", e);
                }
            }
        }

    }

    private void _launchConfigurationComparison()
    {
        BufferedReader in = null;
        File tempActiveDir;
        File tempActiveFile;
        File tempTemplateDir;
        File tempTemplateFile;
        DateFormat dateSuffixFormat = new SimpleDateFormat("MM-dd_HH-mm");

        // Set up cache directory for downloading
        tempTemplateDir = new File(PreferenceConfigInfo.getSharedInstance().getUserTempFolder());
        // Both downloads go into the same user temp folder.
        tempActiveDir = tempTemplateDir;
        if (!(tempTemplateDir.exists()))
        {
            tempTemplateDir.mkdirs();
        }

        // These dated names are replaced below by the Files that download returns, so the tool
        // receives the paths download produced.
        tempTemplateFile = new File(tempTemplateDir,
                                    BaseApplication.getInstance().getScannerTemplateConfigFileName()
                                            + "."
                                            + dateSuffixFormat.format(new Date()));
        tempActiveFile = new File(tempActiveDir, "ic601.ini." + dateSuffixFormat.format(new Date()));
        SshParameters params = new SshParameters(m_ScannerHostname, "root", "<scanner-password>");

        try
        {
            Scp scp = new Scp(params);
            scp.connect();

            scp.setLocalDir(tempTemplateDir);
            // The template's file name comes from the application instance, and the template lives
            // in the same remote folder as the active file.
            tempTemplateFile =
                    scp.download("/usr/local/softWoRx/config/",
                                 BaseApplication.getInstance().getScannerTemplateConfigFileName());

            // The second download reuses the open connection, so both files come from one session.
            tempActiveFile = scp.download("/usr/local/softWoRx/config/", "ic601.ini");

            scp.disconnect();

            try
            {
                String command[] = null;

                // Build the command for differing tools depending on platform and start the app
                if (Platform.getPlatform() == Platform.OS_PLATFORM_LINUX)
                {
                    // The template path comes before the active path, so the template opens in the
                    // first pane and the active file in the second, matching the titles.
                    command =
                            new String[] { "xxdiff",
                                    "--title1",
                                    "Template system configuration",
                                    "--title2",
                                    "Active system configuration",
                                    tempTemplateFile.getPath(),
                                    tempActiveFile.getPath() };
                    Debug.info(this, "Launching: " + Arrays.toString(command));
                    // exec starts the tool without waiting for it, so this dialog stays usable.
                    // The returned Process is not kept, and its exit status is never checked.
                    Runtime.getRuntime().exec(command);
                }
                else if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS)
                {
                    // The executable path is relative, so it resolves against the process's
                    // working directory. As on Linux, the template path comes before the active
                    // path.
                    command =
                            new String[] { "bin\\WinMergeU.exe",
                                    "/s",
                                    "/wl",
                                    "/wr",
                                    "/dl",
                                    "Template system configuration",
                                    "/dr",
                                    "Active system configuration",
                                    tempTemplateFile.getPath(),
                                    tempActiveFile.getPath() };
                    Debug.info(this, "Launching: " + Arrays.toString(command));
                    Runtime.getRuntime().exec(command);
                }
                else
                {
                    // The Compare button is added only on Windows or Linux, so this branch is
                    // reached only if the method is called on another platform.
                    JOptionPane.showMessageDialog(null,
                                                  "Unknown file comparison tool.",
                                                  "File Comparison Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
            catch (Exception e)
            {
                // Mainly catches exec failing to start a tool that is not installed. The tool name
                // is picked again from the platform so the message can name it.
                String appName = "Unknown";
                if (Platform.getPlatform() == Platform.OS_PLATFORM_LINUX)
                {
                    appName = "xxdiff";
                }
                else if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS)
                {
                    appName = "WinMerge";
                }

                JOptionPane.showMessageDialog(null,
                                              "Unable to start the file comparison tool. Is \""
                                                      + appName
                                                      + "\" installed?",
                                              "File Comparison Error",
                                              JOptionPane.ERROR_MESSAGE);
                Debug.warn(this,
                           "Unable to start the configuration file comparison tool.  Is \""
                                   + appName
                                   + "\" installed? ",
                           e);
            }
        }
        catch (IOException e)
        {
            // Unlike a failed load, a failed comparison download leaves the dialog open with its
            // edits intact.
            JOptionPane.showMessageDialog(null,
                                          "Unable to communicate with the instrument.",
                                          "Download Error",
                                          JOptionPane.ERROR_MESSAGE);
            Debug.warn(this, "Error during configuration file download:", e);
        }
        finally
        {
            // Nothing in this method assigns in, so this block does no work.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    JOptionPane.showMessageDialog(null,
                                                  "An error occurred while closing the instrument configuration file.",
                                                  "File Close Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    Debug.warn(this, "Unable to close the configuration file stream:", e);
                }
            }
        }
    }

    private void _uploadConfigFile()
    {
        PrintWriter out = null;
        String tmpDir = null;

        // Stops an upload when the editor content did not come from a complete download, for
        // example after a failed Revert.
        if (!m_ConfigLoaded)
        {
            JOptionPane.showMessageDialog(null, "The instrument configuration file was not loaded, so nothing was uploaded.", "File Transfer Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Writes to the application directory, not the user temp folder the downloads use. The
        // local file name must match the remote one, because upload takes a file name relative to
        // the local directory.
        tmpDir = Platform.getApplicationDir() + File.separator;

        try
        {
            // FileWriter replaces any existing ic601.ini in that directory.
            out = new PrintWriter(new FileWriter(tmpDir + "ic601.ini"));
            out.write(m_EditorArea.getText());
            out.flush();
            // PrintWriter never throws on write failures, so checkError is the only way to detect
            // them. Throwing here routes that failure into the same catch as transfer errors,
            // before any connection is opened.
            if (out.checkError())
            {
                throw new IOException("Unable to write the local configuration file: " + tmpDir + "ic601.ini");
            }

            SshParameters params = new SshParameters(m_ScannerHostname, "root", "<scanner-password>");
            Scp scp = new Scp(params);
            scp.connect();

            scp.setLocalDir(new File(tmpDir));
            // Sends the file of this name from the local directory set just above to the remote
            // configuration folder, where it replaces the instrument's file.
            scp.upload("/usr/local/softWoRx/config/", "ic601.ini");

            scp.disconnect();
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(null, "An error occurred while transferring and saving the configuration file.", "File Transfer Error", JOptionPane.ERROR_MESSAGE);
            Debug.warn(this, "Unable to transfer the configuration file:", e);
        }
        finally
        {
            if (out != null)
            {
                // Closing also closes the underlying FileWriter, releasing the local file whether
                // or not the transfer succeeded.
                out.close();
            }
        }
    }
}
