/*
 * Builds the fixed service-console toolbar whose buttons open scanner dialogs, download the
 * controller configuration file, restart the instrument control program over SSH, and launch
 * WinSCP, PuTTY or Python helper scripts against the scanner host. The constructor loads icons and
 * prepares a script chooser, then calls _buildToolBar before _addActionListeners, because listener
 * wiring dereferences the button fields the builder creates. External programs run on SwingWorker
 * threads that block until the program exits and report through the main window's status line.
 * Dialog fields are lazily created shared instances that window-closed listeners reset to null.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.dialogs.service.ContinuousAcquisitionDialog;
import com.api.applications.boxer.ui.dialogs.service.InstrumentSettingsDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.ServiceConsoleDialog;
import com.api.applications.boxer.ui.frames.panels.IServiceConsoleUI;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.ui.dialogs.ScannerConfigEditorDialog;
import com.api.icsconnector.ui.dialogs.ScannerLogUploadDialog;
import com.api.icsconnector.ui.dialogs.ScannerSnapshotDialog;
import com.api.icsconnector.utils.ScpHandler;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;
import com.api.tools.IIntegrationHelp;
import com.api.ui.UIUtility;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;


/**
 * Toolbar placed in the service console; it reaches the scanner through the main window's
 * ScanManager and uses the console component as owner for its own choosers and message boxes.
 */
public class ServiceConsoleInteranlFrameToolBar extends JToolBar
{
    /**
     * Source of the ScanManager, the scanner hostname and the status line that both event-thread
     * handlers and background workers write to.
     */
    private final BoxerAppWindow m_MainFrame;
    /**
     * The console passed to the constructor, cast to Component; an IServiceConsoleUI
     * implementation that is not a Component makes the constructor throw ClassCastException. When
     * it is a JDialog, the integration item disposes it.
     */
    private final Component m_Parent;
    /**
     * Created on the first Config Edit click and set back to null by a windowClosed listener, so a
     * click after the dialog is disposed builds a new editor for the current scanner hostname.
     */
    private ScannerConfigEditorDialog m_ScannerConfigEditorDialog = null;
    /**
     * Same lifecycle as the configuration editor: built on demand, cleared when its window closes.
     */
    private ScannerSnapshotDialog m_ScannerSnapshotDialog = null;
    /**
     * Same lifecycle as the other two dialogs: built on demand, cleared when its window closes.
     */
    private ScannerLogUploadDialog m_ScannerLogUploadDialog = null;
    /**
     * Icons are loaded once here in the constructor and handed to their buttons in _buildToolBar.
     */
    private final ImageIcon m_ConfigEditIcon;
    private final ImageIcon m_SaveIcon;
    private final ImageIcon m_SnapShotIcon;
    private final ImageIcon m_LogFileUploadIcon;
    /**
     * Button fields stay null until _buildToolBar runs; _addActionListeners relies on them being
     * set.
     */
    private JButton m_ConfigEditButton;
    private JButton m_SaveButton;
    private JButton m_SnapShotButton;
    private JButton m_UploadArchivedLogFilesButton;
    /**
     * Text button, unlike the icon buttons; its handler calls _reinitScanner on the event thread.
     */
    private JButton m_ReInitializeButton;
    private JButton m_Refresh;
    // WinSCP and PuTTY Buttons
    private JButton m_InvokeWinScpButton;
    /**
     * WinSCP process started from this toolbar, or null when none is running; a non-null value
     * makes another click report that WinSCP is already running instead of starting a second copy.
     * Only worker threads set and clear it.
     */
    private Process m_WinSCPProcess = null;
    private JButton m_InvokePuttyButton;
    /**
     * PuTTY counterpart of the WinSCP process field, with the same single-instance rule.
     */
    private Process m_PuttyProcess = null;

    /**
     * Built once and reused for every Support Tools click, so the folder the user last browsed to
     * is kept between opens.
     */
    private final JFileChooser m_SupportToolsFileChooser;
    

    /**
     * Requires parent to be a Component; mainFrame is used later from both the event thread and
     * worker threads.
     */
    public ServiceConsoleInteranlFrameToolBar(BoxerAppWindow mainFrame, IServiceConsoleUI parent)
    {
        m_MainFrame = mainFrame;
        m_Parent = (Component)parent;

        m_ConfigEditIcon = SimpleImageIcon.loadImageIcon("/images/config_edit.gif");
        m_SaveIcon = SimpleImageIcon.loadImageIcon("/images/save_ms20b.gif");
        m_SnapShotIcon = SimpleImageIcon.loadImageIcon("/images/system_snapshot.gif");
        m_LogFileUploadIcon = SimpleImageIcon.loadImageIcon("/images/log_file_upload.png");

        // The same support_tools folder under the application directory is where the launch worker
        // resolves the chosen script name.
        File supportToolsDir = new File(Platform.getApplicationDir() + File.separator + "support_tools");
        m_SupportToolsFileChooser = new BugFixFileChooser();

        // Only .py files are listed, and removing the accept-all filter stops the user switching
        // to other file types.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Python scripts", "py");
        m_SupportToolsFileChooser.setFileFilter(filter);
        m_SupportToolsFileChooser.setAcceptAllFileFilterUsed(false);
        m_SupportToolsFileChooser.setCurrentDirectory(supportToolsDir);
        // Hides the chooser's places bar, matched by class name because it is an internal Swing
        // class, and any nested toolbar holding the navigation buttons.
        for (Component comp : m_SupportToolsFileChooser.getComponents())
        {
            if (comp.getClass().getName().equals("sun.swing.WindowsPlacesBar") || comp instanceof JToolBar)
            {
                comp.setVisible(false);
            }
        }
        // Disables every text field in the chooser, including the file-name box, so a script can
        // only be picked from the file list.
        disableTextComponent(m_SupportToolsFileChooser);

        // Order matters: listeners are attached to buttons that exist only after the toolbar is
        // built.
        this._buildToolBar();
        this._addActionListeners();
    }

    /**
     * Depth-first walk of the component tree that disables each JTextField it meets at any depth;
     * branches with no children end the recursion.
     */
    private void disableTextComponent(Container parent)
    {
        for (Component comp : parent.getComponents())
        {
            if (comp instanceof JTextField)
            {
                comp.setEnabled(false);
            }
            if (((Container)comp).getComponentCount() > 0)
            {
                disableTextComponent((Container)comp);
            }
        }
    }

    /**
     * Lays out, left to right, a small margin, seven icon buttons, a separator, the Reinitialize
     * button, a second separator and the Tools drop-down whose items depend on the application
     * flavour.
     */
    private void _buildToolBar()
    {
        // The toolbar cannot be dragged out, and rollover draws button borders only while the
        // pointer is over them.
        this.setFloatable(false);
        this.setRollover(true);

        this.setBorder(GuiUtil.emptyBorder);

        // An invisible 4-pixel separator acts as the left margin before the first button.
        this._addSpace(4);

        m_ConfigEditButton = new JButton();
        m_ConfigEditButton.setIcon(m_ConfigEditIcon);
        m_ConfigEditButton.setToolTipText("Edit the instrument's configuration file. Compare the active configuration to the template configuration.");
        this.add(m_ConfigEditButton);
        
        m_SaveButton = new JButton();
        m_SaveButton.setIcon(m_SaveIcon);
        m_SaveButton.setToolTipText("Save instrument controller configuration file...");
        this.add(m_SaveButton);
        
        m_SnapShotButton = new JButton();
        m_SnapShotButton.setIcon(m_SnapShotIcon);
        m_SnapShotButton.setToolTipText("Record a snapshot of the current instrument status...");
        this.add(m_SnapShotButton);
        
        m_UploadArchivedLogFilesButton = new JButton();
        m_UploadArchivedLogFilesButton.setIcon(m_LogFileUploadIcon);
        m_UploadArchivedLogFilesButton.setToolTipText("Upload all instrument controller log files (potentially a large data transfer)...");
        this.add(m_UploadArchivedLogFilesButton);
        
        m_Refresh = new JButton();
        m_Refresh.setIcon(SimpleImageIcon.loadImageIcon("/images/refresh20.png"));
        m_Refresh.setToolTipText("Refresh the connection with the instrument. Refresh the current HW state.");
        this.add(m_Refresh);
        
        m_InvokeWinScpButton = new JButton();
        m_InvokeWinScpButton.setIcon(SimpleImageIcon.loadImageIcon("/images/scp.png"));
        m_InvokeWinScpButton.setToolTipText("Launch WinScp to transfer files to and from the instrument...");
        this.add(m_InvokeWinScpButton);
        
        // The PuTTY button is forced square at the default button height; the other icon buttons
        // keep their icon-derived size.
        Dimension pnlDimension = new Dimension(UIUtility.getDefaultButtonHeight(), UIUtility.getDefaultButtonHeight());

        m_InvokePuttyButton = new JButton();

        m_InvokePuttyButton.setIcon(SimpleImageIcon.loadImageIcon("/images/connect.gif"));
        m_InvokePuttyButton.setMinimumSize(pnlDimension);
        m_InvokePuttyButton.setMaximumSize(pnlDimension);
        m_InvokePuttyButton.setPreferredSize(pnlDimension);
        m_InvokePuttyButton.setToolTipText("Launch PuTTY to create a terminal connection with the instrument...");
        this.add(m_InvokePuttyButton);

        this._addSpaceWithSeparator(2);
        // The Reinitialize text button is pinned to 100 pixels wide at the default button height
        // by setting minimum, maximum and preferred sizes alike.
        Dimension noPreferredSize = new Dimension(100, UIUtility.getDefaultButtonHeight());

        m_ReInitializeButton = new JButton("Reinitialize");

        m_ReInitializeButton.setToolTipText("Reinitialize the instrument by restarting the instrument control program.");
        m_ReInitializeButton.setMinimumSize(noPreferredSize);
        m_ReInitializeButton.setMaximumSize(noPreferredSize);
        m_ReInitializeButton.setPreferredSize(noPreferredSize);
        this.add(m_ReInitializeButton);

        this._addSpaceWithSeparator(2);
        // Tools is pinned to 65 pixels wide; margins of 5 on each side leave room for its label
        // and the 5-pixel triangle.
        Dimension toolsDimension = new Dimension(65, UIUtility.getDefaultButtonHeight());
        DropDownButton toolsBtn = new DropDownButton("Tools");
        toolsBtn.setMinimumSize(toolsDimension);
        toolsBtn.setMaximumSize(toolsDimension);
        toolsBtn.setPreferredSize(toolsDimension);
        // Opens the menu at (0, button height), directly under the button's left edge; a height of
        // 24.0, for example, gives a y offset of 24.
        toolsBtn.setDropDownLocation(new Point(0, ((Double)toolsDimension.getHeight()).intValue()));
        toolsBtn.setTriangleSize(5);
        toolsBtn.setMargin(new Insets(0, 5, 0, 5));

        JPopupMenu popupMenu = new JPopupMenu();
        // The Support Tools entry exists only in the confocal application flavour.
        if (BaseApplication.getInstance().isConfocal())
        {
            JMenuItem supportTool = new JMenuItem("Support Tools...");
            supportTool.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    // The chooser is modal; cancel or error returns something other than
                    // APPROVE_OPTION and nothing else happens.
                    int returnVal = m_SupportToolsFileChooser.showOpenDialog(m_Parent);
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        // Only the bare file name is captured; the worker rebuilds the path inside
                        // the support_tools folder before launching it.
                        final String selectedFile = m_SupportToolsFileChooser.getSelectedFile().getName();
                        (new SwingWorker<Object, Object>()
                        {
                            @Override
                            protected Object doInBackground() throws Exception
                            {
                                // Naming the worker thread makes it identifiable in thread dumps
                                // and logs.
                                Thread.currentThread().setName("ServiceToolsBThread");
                                try
                                {
                                    // Scripts are launched through bin/exec.bat with the script's
                                    // full path as its one argument; if that launcher is absent
                                    // the task only reports it as not found.
                                    File execFile = new File(Platform.getApplicationDir() + File.separator + "bin" + File.separator + "exec.bat");
                                    if (execFile.exists())
                                    {
                                        File toolsDir = new File(Platform.getApplicationDir() + File.separator, "support_tools");
                                        File toolFile = new File(toolsDir, selectedFile);

                                        String prefix = "Launching";
                                        m_MainFrame.displayStatus(prefix + " : " + selectedFile);
                                        Debug.info(prefix + " : " + selectedFile);

                                        String[] cmd = new String[]
                                        {
                                            execFile.getAbsolutePath(), toolFile.getAbsolutePath()
                                        };
                                        ProcessBuilder pb = new ProcessBuilder(cmd);
                                        // Running from support_tools lets scripts refer to
                                        // neighbouring files with relative paths.
                                        pb.directory(toolsDir);
                                        // Merging stderr into stdout leaves a single stream to
                                        // drain.
                                        pb.redirectErrorStream(true);
                                        Process proc = pb.start();
                                        InputStream procOut = proc.getInputStream();
                                        // All output is read and discarded in 4 KB chunks until
                                        // end of stream; without draining, the child could block
                                        // on a full pipe and waitFor would never return.
                                        byte[] buf = new byte[4096];
                                        while (procOut.read(buf) != -1)
                                        {
                                        }
                                        procOut.close();

                                        // After end of stream the process may still be exiting;
                                        // waitFor ensures exitValue does not throw
                                        // IllegalThreadStateException.
                                        proc.waitFor();

                                        // A nonzero exit code is reported as a processing error
                                        // for the script; zero reports it as finished.
                                        if (proc.exitValue() != 0)
                                        {
                                            String statusPrefix = selectedFile;
                                            String statusString = "Processing error";
                                            m_MainFrame.displayStatus(statusPrefix, statusString);
                                            Debug.warn(this, statusPrefix + " : " + statusString);
                                        }
                                        else
                                        {
                                            m_MainFrame.displayStatus(selectedFile + " finished");
                                            Debug.info(this, selectedFile + " finished");
                                        }
                                    }
                                    else
                                    {
                                        String title = "Error";
                                        String message = execFile.getName() + " not found";
                                        Debug.warn(this, title + " : " + message);
                                        m_MainFrame.displayStatus(title, message);
                                    }
                                }
                                catch (InterruptedException ie)
                                {
                                    m_MainFrame.displayStatus(selectedFile + " : interrupted");
                                    Debug.info(this, selectedFile + " : interrupted");
                                }
                                catch (Exception e)
                                {
                                    // Any other failure, such as an IOException from starting the
                                    // process, is shown and logged as being unable to execute the
                                    // script.
                                    String prefix = "Error";
                                    String suffix = "Unable to execute " + selectedFile;
                                    m_MainFrame.displayStatus(prefix, suffix);
                                    Debug.warn(this, prefix + " : " + suffix, e);
                                }
                                return null;
                            }
                        }).execute();

                    }
                }
            });
            popupMenu.add(supportTool);
        }

        JMenuItem continuousAccItem = new JMenuItem("Continuous Acquisition...");
        continuousAccItem.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A shared instance, so reopening brings back the same dialog with its existing
                // state.
                ContinuousAcquisitionDialog dialog = ContinuousAcquisitionDialog.getSharedInstance(m_MainFrame);
                // Offsets the dialog 20 pixels right and 10 down from the toolbar's screen origin;
                // a toolbar at (300, 200) puts the dialog at (320, 210).
                Point locationOnScreen = getLocationOnScreen();
                if (locationOnScreen != null)
                {
                    dialog.setLocation(locationOnScreen.x + 20, locationOnScreen.y + 10);
                }
                dialog.setVisible(true);
            }
        });
        popupMenu.add(continuousAccItem);

        JMenuItem instrumentSettingsItem = new JMenuItem("Instrument Settings...");
        instrumentSettingsItem.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Unlike continuous acquisition, a new settings dialog is created on every click.
                InstrumentSettingsDialog dialog = new InstrumentSettingsDialog();
                Point locationOnScreen = getLocationOnScreen();
                if (locationOnScreen != null)
                {
                    dialog.setLocation(locationOnScreen.x + 20, locationOnScreen.y + 10);
                }
                dialog.setVisible(true);
            }
        });
        popupMenu.add(instrumentSettingsItem);

        JMenuItem acqDarkImageItem = new JMenuItem("Acquire Dark Image...");
        acqDarkImageItem.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The wait cursor is set on the main frame through the event notifier and on the
                // console dialog before the capture, and every path restores it in the finally
                // block below.
                EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
                ServiceConsoleDialog.getSharedInstance(m_MainFrame).setCursor(new Cursor(Cursor.WAIT_CURSOR));

                // Deferring with invokeLater returns control so the wait cursor can be painted,
                // but the capture itself still runs on the event thread and blocks the UI until it
                // returns.
                SwingUtilities.invokeLater(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        ICScanner scanner = ICScanner.getSharedInstance();
                        
                        // The dark frame is taken with the scanner's current emission and
                        // excitation filter names and the camera exposure in seconds.
                        ChannelSetupInfo channelSetupInfo = new ChannelSetupInfo(scanner.getCurrentEmissionFilter().getFilterName(), scanner.getCurrentExcitationFilter().getFilterName(), scanner.getCamera().getExposure_sec());
                        try
                        {
                            ScanManager.getSharedInstance().justCamDark(channelSetupInfo);
                        }
                        catch (CameraOutsideScanableAreaException e)
                        {
                            // Only the out-of-area case is shown to the user; every other
                            // exception is only printed to the console output.
                            m_MainFrame.displayErrorMessage("Cannot acquire dark image", "The plate is not within the scannable area");
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                        finally
                        {
                            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
                            ServiceConsoleDialog.getSharedInstance(m_MainFrame).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });

            }
        });
        popupMenu.add(acqDarkImageItem);
        // The integration listener is created in every flavour, but the item is added to the menu
        // only for Cytell.
        JMenuItem integrationItem = new JMenuItem("Integration tasks...");
        integrationItem.addActionListener(new ActionListener()
        {
            /** The same interpreter instance is reused across invocations. */
            private PythonInterpreter m_Python;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The console is closed before the integration script starts, and it stays closed
                // if the script then fails.
                if (m_Parent instanceof JDialog)
                {
                    ((JDialog)m_Parent).dispose();
                }

                // Sets python.home to the lynx_integration folder before the first interpreter is
                // created on a later line.
                String path = Platform.getApplicationDir() + File.separator + "support_tools" + File.separator + "lynx_integration";
                java.lang.System.setProperty("python.home", path);
                // The interpreter is created on first use and kept in this listener, so later
                // clicks reuse its loaded modules.
                if (m_Python == null)
                {
                    m_Python = new PythonInterpreter();
                }
                
                // Makes modules in the lynx_integration folder importable by appending it to the
                // interpreter's sys.path.
                m_Python.exec("import sys");
                m_Python.exec("sys.path.append(r'" + path + "')");
                // Module and class share this name, so the import reads as from integrationHelp_p
                // import integrationHelp_p.
                String pyStr = "integrationHelp_p";
                // Imports the class, calls it with the shared main window converted to a Python
                // object, converts the result to IIntegrationHelp and runs it; errors from any of
                // these steps land in the catches below.
                try
                {
                    
                    // Import the class
                    m_Python.exec("from " + pyStr + " import " + pyStr);
                    // Instantiate the class via the __call__ interface
                    PyObject res = m_Python.get(pyStr).__call__(Py.java2py(BoxerAppWindow.getSharedInstance()));
                    res.__tojava__(IIntegrationHelp.class);
                    // call the method in question
                    ((IIntegrationHelp)res.__tojava__(IIntegrationHelp.class)).run();
                }
                catch (PyException pye)
                {
                    // Failures are only logged; the user sees no message.
                    Debug.warn("Failed to load integration class " + pyStr);
                    Debug.warn(pye.toString());
                }
                catch (Exception e1)
                {
                    Debug.warn("Failed to load integration class " + pyStr);
                    Debug.warn(e1.getMessage());
                }
            }
        });

        if (BaseApplication.getInstance().isCytell())
        {
            popupMenu.add(integrationItem);
        }

        toolsBtn.setMenu(popupMenu);
        this.add(toolsBtn);

    }

    /**
     * Must run after _buildToolBar, since every button field read here is assigned there.
     */
    private void _addActionListeners()
    {

        m_ConfigEditButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Numbered trace messages mark progress through the handler in the debug log.
                Debug.info(this, "ConfigEditButon: 000100");
                // An editor still on screen is reused; a new one is built only after windowClosed
                // has cleared the field.
                if (m_ScannerConfigEditorDialog == null)
                {
                    m_ScannerConfigEditorDialog = new ScannerConfigEditorDialog(m_MainFrame, m_MainFrame.getScanManager().getScannerHostname());
                }
                Debug.info(this, "ConfigEditButon: 000110");
                // windowClosed fires when the dialog is disposed, not when it is merely hidden;
                // clearing the field then lets the next click build a fresh editor.
                m_ScannerConfigEditorDialog.addWindowListener(new WindowAdapter()
                {
                    @Override
                    public void windowClosed(WindowEvent we)
                    {
                        m_ScannerConfigEditorDialog = null;
                    }
                });

                // Places the dialog 20 pixels right and 10 down from the Config Edit button's
                // screen position.
                Point locationOnScreen = m_ConfigEditButton.getLocationOnScreen();
                if (locationOnScreen != null)
                {
                    m_ScannerConfigEditorDialog.setLocation(locationOnScreen.x + 20, locationOnScreen.y + 10);
                }

                m_ScannerConfigEditorDialog.setVisible(true);

                Debug.info(this, "ConfigEditButon: 000140");
            }
        });

        m_SaveButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // A fresh chooser for each click, opening in the user's home folder and accepting
                // only a destination folder.
                JFileChooser fc = new BugFixFileChooser();
                fc.setDialogTitle("Retrieve Scanner Configuration File...");
                fc.setCurrentDirectory(new File(Platform.getHomeDir()));
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int rc = fc.showDialog(m_Parent, "Select");
                if (rc == JFileChooser.APPROVE_OPTION)
                {
                    Debug.info(this, "You chose to archive the configuration file to the following folder: " + fc.getSelectedFile().getAbsolutePath());

                    // --------------------------------------------------------
                    // Perform file transfer ...
                    // --------------------------------------------------------

                    try
                    {
                        // Copies the scanner's configuration file into the chosen folder on the
                        // event thread, so the UI waits until the transfer ends; the final
                        // argument is passed unchanged.
                        ScpHandler.downloadConfigFile(m_MainFrame.getScanManager().getScannerHostname(), fc.getSelectedFile(), 0);
                    }
                    catch (IOException e)
                    {
                        // An IOException produces an error box and a log entry; the box has no
                        // owner, so it is centred on screen.
                        JOptionPane.showMessageDialog(null, "Unable to upload the configuration file.", "File Transfer Error", JOptionPane.ERROR_MESSAGE);
                        Debug.warn(this, "Unable to transfer the configuration file:", e);
                    }

                }
            }
        });

        m_SnapShotButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Snapshot dialog follows the same build-once, clear-on-close pattern as the
                // config editor.
                if (m_ScannerSnapshotDialog == null)
                {
                    m_ScannerSnapshotDialog = new ScannerSnapshotDialog(m_MainFrame, m_MainFrame.getScanManager().getScannerHostname());
                }
                m_ScannerSnapshotDialog.addWindowListener(new WindowAdapter()
                {
                    @Override
                    public void windowClosed(WindowEvent we)
                    {
                        m_ScannerSnapshotDialog = null;
                    }
                });

                // The snapshot dialog is positioned from the Config Edit button's screen position,
                // 20 pixels right and 10 down.
                Point locationOnScreen = m_ConfigEditButton.getLocationOnScreen();
                if (locationOnScreen != null)
                {
                    m_ScannerSnapshotDialog.setLocation(locationOnScreen.x + 20, locationOnScreen.y + 10);
                }

                m_ScannerSnapshotDialog.setVisible(true);
            }
        });

        m_UploadArchivedLogFilesButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                if (m_ScannerLogUploadDialog == null)
                {
                    m_ScannerLogUploadDialog = new ScannerLogUploadDialog(m_MainFrame, m_MainFrame.getScanManager().getScannerHostname());
                }

                // Clearing the field when the window closes lets the next click build a new upload
                // dialog for the current hostname.
                m_ScannerLogUploadDialog.addWindowListener(new WindowAdapter()
                {
                    @Override
                    public void windowClosed(WindowEvent we)
                    {
                        m_ScannerLogUploadDialog = null;
                    }
                });

                Point locationOnScreen = m_ConfigEditButton.getLocationOnScreen();
                if (locationOnScreen != null)
                {
                    m_ScannerLogUploadDialog.setLocation(locationOnScreen.x + 20, locationOnScreen.y + 10);
                }

                m_ScannerLogUploadDialog.setVisible(true);
            }
        });

        // The reinitialize sequence runs on the event thread, so the window stays unresponsive for
        // at least 10 seconds plus 5 seconds per reconnect attempt.
        m_ReInitializeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Only exceptions that escape _reinitScanner, such as one from constructing
                    // the SSH session, reach the dialog below; errors inside its own try show a
                    // separate message.
                    _reinitScanner();
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(m_Parent, "Unable to issue the reinitialize scanner request!", "Communication Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        m_Refresh.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // A refresh is always requested; when this is Boxer, no scan is running and the
                // robotics socket is inactive, another refresh is issued and the bulb age is
                // checked.
                m_MainFrame.getScanManager().refresh();
                if (BaseApplication.isBoxer() && !m_MainFrame.getScanManager().isScanInProcess() && !RoboticsServerSocketManager.isActive())
                {
                    m_MainFrame.getScanManager().refresh();
                    m_MainFrame.checkBulbAge();
                }
            }
        });

        m_InvokeWinScpButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                (new SwingWorker<Object, Object>()
                {
                    // Field initialisers run when the worker is constructed, so the hostname is
                    // read on the event thread at click time, not on the worker thread.
                    private String scannerHostname = m_MainFrame.getScanManager().getScannerHostname();
                    private File winSCPExecutable = null;

                    @Override
                    protected Object doInBackground() throws Exception
                    {
                        // Runs on the worker thread, so waiting for WinSCP to exit does not block
                        // the UI.
                        Thread.currentThread().setName("WinSCP launch thread");

                        m_MainFrame.displayStatus("Launching WinSCP...");

                        // Search order: each path from getProgramPath, taking the first that
                        // exists and is executable, then WinSCP under PROGRAMFILES, then under
                        // PROGRAMFILES(X86).
                        String[] winscppaths = BoxerUtil.getSharedInstance().getProgramPath("WinSCP.exe");
                        for (int i=0;i<winscppaths.length;i++) {
                        	File f = new File(winscppaths[i]);
                        	if (f.exists() && f.canExecute()) {
                        		winSCPExecutable = f;
                        		break;
                        	}
                        }

                        if (winSCPExecutable == null) {
                            // This is the best guess for where the WinSCP executable resides.
                            File winSCPGuess = new File(System.getenv("PROGRAMFILES"), "WinSCP" + File.separator + "WinSCP.exe");
                            if (winSCPGuess.exists() && winSCPGuess.canExecute())
                            {
                                winSCPExecutable = winSCPGuess;
                            }
                            else
                            {
                                // Check the 32-bit program files folder ...
                                winSCPGuess = new File(System.getenv("PROGRAMFILES(X86)"), "WinSCP" + File.separator + "WinSCP.exe");
                                if (winSCPGuess.exists() && winSCPGuess.canExecute())
                                {
                                    winSCPExecutable = winSCPGuess;
                                }
                            }
                        }

                        if (winSCPExecutable != null)
                        {
                            try
                            {
                                // Allows one WinSCP launched from this toolbar at a time; the
                                // worker waits for it to exit, then clears the field and the
                                // status line.
                                if (m_WinSCPProcess == null)
                                {
                                    // The second argument is a session string naming the user, the
                                    // scanner host and the remote log folder to open.
                                    String[] cmd = new String[]
                                    {
                                            winSCPExecutable.getAbsolutePath(),
                                            "root:" + "<password>" + "@" + scannerHostname + "/usr/local/softWoRx/" + "/log/"
                                    };
                                    m_WinSCPProcess = Runtime.getRuntime().exec(cmd);
                                    m_WinSCPProcess.waitFor();
                                    m_WinSCPProcess = null;
                                    m_MainFrame.displayStatus(null);
                                }
                                else
                                {
                                    m_MainFrame.displayStatus("WinSCP", "WinSCP is already running");
                                }
                            }
                            catch (IOException ioe)
                            {
                                // A failed launch is reported on the status line and the field
                                // reset so the next click can try again.
                                m_MainFrame.displayStatus("WinSCP", "Unable to launch WinSCP");
                                Debug.warn(this, "Unable to launch WinSCP");
                                m_WinSCPProcess = null;
                            }
                            catch (InterruptedException e)
                            {
                                // An interrupted wait is only logged, and the field is cleared so
                                // WinSCP can be launched again.
                                Debug.info(this, "WinSCP interrupted");
                                m_WinSCPProcess = null;
                            }
                        }
                        else
                        {
                            // Reached when neither the configured paths nor either program-files
                            // folder held an executable WinSCP.exe.
                            m_MainFrame.displayStatus("WinSCP", "WinSCP executable not found");
                            Debug.info(this, "WinSCP executable not found");
                        }
                        return null;
                    }
                }).execute();
            };
        });

        m_InvokePuttyButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                (new SwingWorker<Object, Object>()
                {
                    // Read at click time on the event thread, as in the WinSCP worker.
                    private String scannerHostname = m_MainFrame.getScanManager().getScannerHostname();
                    private File puttyExecutable = null;

                    @Override
                    protected Object doInBackground() throws Exception
                    {
                        Thread.currentThread().setName("PuTTY launch thread");
                        m_MainFrame.displayStatus("Launching PuTTY...");

                        // PuTTY is located with the same search order as WinSCP: configured paths,
                        // then PROGRAMFILES, then PROGRAMFILES(X86).
                        String[] puttypaths = BoxerUtil.getSharedInstance().getProgramPath("putty.exe");
                        for (int i=0;i<puttypaths.length;i++) {
                        	File f = new File(puttypaths[i]);
                        	if (f.exists() && f.canExecute()) {
                        		puttyExecutable = f;
                        		break;
                        	}
                        }
                        
                        if (puttyExecutable == null)
                        {
                            File puttyGuess = new File(System.getenv("PROGRAMFILES"), "PuTTY" + File.separator + "putty.exe");
                            if (puttyGuess.exists() && puttyGuess.canExecute())
                            {
                                puttyExecutable = puttyGuess;
                            }
                            else
                            {
                                // Check the 32-bit program files folder ...
                                puttyGuess = new File(System.getenv("PROGRAMFILES(X86)"), "PuTTY" + File.separator + "putty.exe");
                                if (puttyGuess.exists() && puttyGuess.canExecute())
                                {
                                    puttyExecutable = puttyGuess;
                                }
                            }
                        }

                        if (puttyExecutable != null)
                        {
                            try
                            {
                                // Allows one PuTTY session launched from this toolbar at a time;
                                // the field is cleared once the user closes it.
                                if (m_PuttyProcess == null)
                                {
                                    // user@host as the single argument makes PuTTY connect to the
                                    // scanner as root.
                                    String[] cmd = new String[]
                                    {
                                            puttyExecutable.getAbsolutePath(), "root@" + scannerHostname
                                    };
                                    m_PuttyProcess = Runtime.getRuntime().exec(cmd);
                                    m_PuttyProcess.waitFor();
                                    m_PuttyProcess = null;
                                    m_MainFrame.displayStatus(null);
                                }
                                else
                                {
                                    m_MainFrame.displayStatus("PuTTY", "PuTTY is already running");
                                }
                            }
                            catch (IOException ioe)
                            {
                                // Launch failures are reported and the field reset so a later
                                // click can retry.
                                m_MainFrame.displayStatus("PuTTY", "Unable to launch PuTTY");
                                Debug.warn(this, "Unable to launch PuTTY");
                                m_PuttyProcess = null;
                            }
                            catch (InterruptedException e)
                            {
                                Debug.info(this, "PuTTY interrupted");
                                m_PuttyProcess = null;
                            }
                        }
                        else
                        {
                            // Reached when no executable putty.exe was found in any searched
                            // location.
                            m_MainFrame.displayStatus("PuTTY", "PuTTY executable not found");
                            Debug.info(this, "PuTTY executable not found");
                        }

                        return null;
                    }
                }).execute();
            };
        });
    }

    /**
     * Stops polling and disconnects if the scanner is online, sends a restart command over SSH,
     * then waits 10 seconds and tries to reconnect up to 20 times at 5-second intervals before
     * polling resumes; the worst case is 10 + 20 × 5 = 110 seconds. An SSH failure or interruption
     * shows an error box and skips the polling restart.
     */
    private void _reinitScanner() throws IOException, SshException
    {
        ScanManager scanManager = m_MainFrame.getScanManager();
        String scannerHostname = scanManager.getScannerHostname();

        // Polling is stopped before disconnecting so the polling thread does not use the socket
        // while it is torn down.
        if (scanManager.isOnLine())
        {
            scanManager.stopICSPollingThread();
            scanManager.disconnectScanner();
        }

        // Constructed outside the try, so an exception from this constructor propagates to the
        // Reinitialize handler.
        Ssh icsSsh = new Ssh(scannerHostname, "root", "<password>");
        try
        {
            icsSsh.connect();
            // nohup with a trailing ampersand runs the restart in the background and keeps it
            // alive after the SSH session closes; CRLF ends the command line for the remote shell.
            String icRestart = "nohup icrestart &\r\n";

            OutputStream os = icsSsh.getOutputStream();
            os.write(icRestart.getBytes());
            os.flush();

            // The session is closed straight away because the restart drops the connection anyway.
            icsSsh.disconnect();

        	/* restart causes connection loss and the ICS needs a moment to restart,
        	 * so wait 10 seconds
        	 */
        	Thread.sleep(10000);
        	
            // Counts reconnect attempts; with a limit of 20 and a 5-second pause before each, up
            // to 100 seconds are spent here.
            int count = 0;

            // ICS Reinitialize causes the socket to close. Retry the reconnect up to
            // 20 times, with a 5-second delay between retries.
            for (count = 0; count < 20; count++)
            {
                try
                {
                    Thread.sleep(5000);
                    // A successful reconnect ends the loop.
                    scanManager.reconnectScanner();
                    break;
                }
                catch (UnknownHostException e)
                {
                    Debug.warn(this, "Unable to reconnect to instrument.", e);
                    // An unknown host will not resolve on retry, so the loop stops after logging.
                    break;
                }
                catch (IOException e)
                {
                    // Other IOExceptions are expected while the control program is still starting,
                    // so the next attempt follows after another 5 seconds.
                    continue;
                }
            }
            // Polling resumes after the loop whether or not a reconnect succeeded.
            scanManager.startICSPollingThread();
        }
        catch (Exception e)
        {
            // Reached on an SSH connect failure or an interrupted sleep; the box has no owner, so
            // it is centred on screen.
            JOptionPane.showMessageDialog(null, "Unable to reinitialize the instrument", "Communication Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Adds a blank gap, a visible separator, then another gap; width 2 gives 2 pixels of space on
     * each side of the line.
     */
    private void _addSpaceWithSeparator(int width)
    {
        this.addSeparator(new Dimension(width, 2));
        this.addSeparator();
        this.addSeparator(new Dimension(width, 2));
    }

    /**
     * Adds only a blank gap of the given width with no visible separator line.
     */
    private void _addSpace(int width)
    {
        this.addSeparator(new Dimension(width, 2));
    }

}
