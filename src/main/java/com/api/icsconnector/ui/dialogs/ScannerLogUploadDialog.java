/*
 * Builds a progress dialog that copies a scanner's diagnostic snapshot and log directory into a
 * new timestamped folder on the desktop. The constructor makes the folder, and only then builds
 * the window and starts a SwingWorker. On the worker thread, _uploadFiles opens an SCP session and
 * calls _getSystemSnapshot, which runs the snapshot script through an SshHandler and reads the ZIP
 * name from its output. _uploadFiles then downloads that ZIP, followed by the remote log
 * directory. Every text update made from the worker goes through SwingUtilities.invokeAndWait, and
 * the Close button is enabled once the transfers end.
 */
package com.api.icsconnector.ui.dialogs;

import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.utils.SshHandler;
import com.jscape.inet.scp.Scp;
import com.jscape.inet.ssh.util.SshParameters;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class ScannerLogUploadDialog extends JDialog
{
	/**
	 * Owner window for the folder chooser in _showFolderSelectDialog.
	 */
	private JFrame m_parent = null;
	
	// since m_ScannerHostname is final, we need to initialize it in the constructor.
	private final String m_ScannerHostname; 
	
	private JTextArea m_OutputArea;
	private JButton m_CloseButton;
	
	/**
	 * Local directory that SCP writes into; the constructor sets it to the timestamped desktop
	 * folder, and an approved folder choice replaces it.
	 */
	private File              m_targetFolder = null;
			
	private int m_commandsDone = 0;
	
	private SwingWorker<Void,Void> m_Worker = null;
	
	private boolean m_Connected = false;
	
	private SshHandler sshHandler = null;   // runs the snapshot command on the scanner
	
    /**
     * If the folder cannot be created, only a debug message is written: no controls are built and
     * no worker starts, so the dialog stays empty.
     */
    public ScannerLogUploadDialog(JFrame parent, String scannerHostname) 
    {
        super(parent);
        m_parent = parent;
       
        m_ScannerHostname = scannerHostname;
             
        // Kept when ScanManager has no shared instance, so the folder name always has a serial
        // part.
        String serialNum = "sn_unknown";
        
        if(ScanManager.getSharedInstance() != null)
        {
        	serialNum = ScanManager.getSharedInstance().getInstSerialNum();
        }
        
        Date date = new Date();
        // cannot use ":" in folder name on Windows platform
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");     
        
        // For serial "ABC123" this gives the desktop path plus "instrument_log_files_ABC123_",
        // then an 8-digit date, "_" and a 6-digit time; two dialogs opened within the same second
        // share one folder through the else branch below.
        String instFolderName = Platform.getDesktopDir() + File.separator + "instrument_log_files_" + serialNum + "_" + sdf.format(date);
        
        m_targetFolder = new File(instFolderName);
                
        if(!m_targetFolder.exists())
        {
            if(m_targetFolder.mkdirs() == true)
            {
            	_initializeDialog();
            }
            else
            {
                Debug.info(this, "Unable to create folder \"" + instFolderName + "\" for instrument log files.");
            }
        }
        else
        {
        	_initializeDialog();
        }
    }

    /**
     * Builds the output area and the Close button, then starts the background upload; must run on
     * the event dispatch thread, as the constructor does.
     */
    private void _initializeDialog() 
    {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Scanner Log File Upload");

        Dimension dimension = new Dimension(700, 240);
        setMinimumSize(dimension);
        setPreferredSize(dimension);
        
        Container contentPane = getContentPane();
                        
        JPanel panel = new JPanel(new BorderLayout());
        contentPane.add(panel, BorderLayout.CENTER);
        panel.setBorder(new EtchedBorder());
               
        m_OutputArea = new JTextArea();
        
        panel.add(new JScrollPane(m_OutputArea), BorderLayout.CENTER);
        m_OutputArea.setEditable(false);
                   
        JPanel bottomPanel = new JPanel(new BorderLayout());
        panel.add(bottomPanel, BorderLayout.SOUTH);
        
        bottomPanel.setBorder(new EtchedBorder());
        
        m_CloseButton = new JButton("Close");
        m_CloseButton.setToolTipText("Close this window.");

        // cancel(true) interrupts the worker thread if it is still running, then the window is
        // disposed.
        m_CloseButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {           
                if(m_Worker != null)
                {
                    m_Worker.cancel(true);
                }
                
                // dispose of the dialog before resetting the SwingWorker
                dispose();
                m_Worker = null;
            }
         });
        
        // Kept disabled until _uploadFiles re-enables it at the end; closing the window frame
        // still disposes it through DISPOSE_ON_CLOSE without cancelling the worker.
        m_CloseButton.setEnabled(false);
        
        bottomPanel.add(m_CloseButton, BorderLayout.EAST);
        
        // similar to the use of Thread, but its intended for non-UI thread tasks that periodically
        // need to get some info. onto the display. 
        
        m_Worker = new SwingWorker<Void, Void>()
        {
            // override this method to perform background task.
            @Override
            protected Void doInBackground() throws Exception 
            {
        		// Runs on a worker thread; the output area, the Close button and the messages are
        		// changed on the event dispatch thread here and in the methods it calls.
        		Thread.currentThread().setName("ScannerLogBThread");
                // Exceptions thrown here are held by the SwingWorker and are not shown to the
                // user.
                _uploadFiles();
                return null;
            }                    
        };
        
        // the background task only starts once execute() is called.
        m_Worker.execute();
    }
        
    /**
     * Returns the snapshot ZIP file name, or null when the login fails, when syncCommand returns
     * true, or when sending or waiting throws; _uploadFiles treats null as "skip the snapshot
     * download" and still copies the logs.
     */
    private String _getSystemSnapshot() throws Exception
    {
        // generate the snapshot ZIP file first
        sshHandler = new SshHandler();
        
        // Output collection must be on before the command runs so that getOutputInfo has text to
        // parse afterwards.
        sshHandler.setCollectOutputInfo(true);
        
        try
        {
            sshHandler.setupSSHConnectionWithPasswordAuthentication(m_ScannerHostname, "root", "<password>");
        }
        catch(Exception error)
        {   	
        	error.printStackTrace();
        	
            // invokeAndWait holds the worker until the modal error dialog is closed, so null is
            // returned only after the user has seen the message.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    // Only a message containing this exact timeout text gets the "unable to find"
                    // wording; every other failure shows the raw exception message.
                    if((error.getMessage()).contains("Could not connect for 2000 milliseconds"))
                    {
                        JOptionPane.showMessageDialog(ScannerLogUploadDialog.this, "Unable to find an instrument with address/name " +
                            "\"" + m_ScannerHostname + "\"", 
                                "Error ", JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(ScannerLogUploadDialog.this, "Unable to connect to instrument: " + m_ScannerHostname + "\n" + error.getMessage(), 
                            "Error ", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        	
            Debug.warn(this, error.getMessage());
            return null;
        }      
        
        try
        {
            String command = "ap_scanner_snapshot.sh";
            
            // The carriage return and line feed end the command line on the remote shell.
            sshHandler.sendCommand(command + "\r\n");
         
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    m_OutputArea.append("Generating the instrument snapshot...\n");
                }
            });
            
            // wait for the snapshot command to finish
            double timeInSeconds = 1200.0;
            
            // syncCommand waits up to 1200 seconds (20 minutes) and is given the output area; a
            // true result makes this method return null, so no ZIP is downloaded.
            if (sshHandler.syncCommand("Generating the instrument snapshot...", timeInSeconds, m_OutputArea))
            {
                return null;
            }
        }
        catch (Exception error1)
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    m_OutputArea.append("An error occurred while requesting the instrument snapshot." + "\n");
                    m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                }
            });
            
            return null;
        }
                
        // Used as-is when no output line contains a snapshot name.
        String zipFile = "ap_scanner_snapshot.zip";
        
        String info = sshHandler.getOutputInfo();
        
        Debug.info("info = " + info);
        
        // Example: the line "saved /root/scanner_snapshot_X1.zip" gives start at the "s" of
        // "scanner_snapshot_" and end at ".zip", so the substring "scanner_snapshot_X1" plus
        // ".zip" becomes the name.
        StringTokenizer stringTokenizer = new StringTokenizer(info, "\n");
        
        Object token = null;
        
        // the last output line naming a snapshot ZIP file wins
        while (stringTokenizer.hasMoreTokens())
        {
            token = stringTokenizer.nextToken().trim();
            
            Debug.info("Line = " + token);
            
            int start = ((String)token).indexOf("scanner_snapshot_");
            
            Debug.info("start index = " + start);
            
            if (start != -1)
            {
                int end = ((String)token).indexOf(".zip", start);
                
                // A line without ".zip" after the start index keeps the name found so far.
                if (end != -1)
                {
                    zipFile = ((String)token).substring(start, end);
                    
                    zipFile = zipFile + ".zip";
                }
           
            }
        }
        
        Debug.info(this, "Snapshot file name: " + zipFile);
                
        return zipFile;
    }
    
    private void _uploadFiles() throws Exception
    {   
    	// The same host and account are used for the SCP session; the SshHandler in
    	// _getSystemSnapshot opens its own separate connection.
    	SshParameters sshParameters = new SshParameters(m_ScannerHostname, "root", "<password>");   
    	
    	try
    	{
            // SCP connects before the snapshot runs, so an unreachable host fails here with an
            // IOException before the snapshot script is sent.
            Scp scp = new Scp(sshParameters);
            
            scp.connect();
                       
            // Set before any download so that the ZIP and the log directory both land in the
            // timestamped folder.
            scp.setLocalDir(m_targetFolder);            

            // get and upload the snapshot first
            String zipFile = _getSystemSnapshot();

            // A null name skips only the snapshot transfer; the log directory below is copied
            // either way.
            if(zipFile != null)
            {               
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        m_OutputArea.append("Uploading the instrument snapshot \"" + zipFile + "\"..." + "\n");
                        Debug.info("Uploading the instrument snapshot \"" + zipFile + "\"..."); 
                        m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                    }
                });
                
                // if snapshot zipFile is not null, then download it to local machine
                scp.download("/root/", zipFile);
                
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        m_OutputArea.append("Done." + "\n");
                        m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                    }
                });
                
            }
            
            // now back to scanner log files
            Debug.info(this, "\n"+ "Uploading scanner log files to " + m_targetFolder + "...");
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    m_OutputArea.append("Uploading scanner log files to" +  " \"" + m_targetFolder + "\"" + "..." + "\n" + "Please wait...  ");
                    m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                }
            });
            
            // Copies the remote "log" directory under this path, with its contents, into the local
            // folder.
            scp.downloadDir("/usr/local/softWoRx/", "log");

            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    m_OutputArea.append("Done." + "\n");
                    m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                }
            });
            
            scp.disconnect();
        }
        catch (IOException error) 
        {
            // Reports the failure both in the output area and in a modal error dialog with no
            // owner window.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    m_OutputArea.append("Unable to transfer the scanner log files to " + m_targetFolder + "." + "\n");
                    m_OutputArea.setCaretPosition(m_OutputArea.getText().length());      
                    
                    JOptionPane.showMessageDialog(null, "Unable to transfer the scanner log files to "
                        + m_targetFolder + ". ", "Message: ", JOptionPane.ERROR_MESSAGE);
                }
            });
            
            Debug.warn(this, "Unable to transfer the scanner log files to " + m_targetFolder + ":", error);
        }
        
        // Reached after success or an IOException; any other exception leaves the method first,
        // and the Close button then stays disabled.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                m_CloseButton.setEnabled(true);
            }
        });
    }
    
    
    /**
     * Returns 1 and replaces m_targetFolder when the user approves a directory; returns 0 and
     * keeps the folder on cancel or error.
     */
    private int _showFolderSelectDialog()
    {
        int result = 0;
        
        JFileChooser fileChooser = new BugFixFileChooser();
        
        fileChooser.setDialogTitle("Destination Folder for Scanner Log Files");
              
        fileChooser.setCurrentDirectory(m_targetFolder); // starts at the current target folder
        
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        result = fileChooser.showDialog(m_parent, "Select");
        
        if(result == JFileChooser.APPROVE_OPTION)
        {
            Debug.info(this, "Log files archived in: " + fileChooser.getSelectedFile().getAbsolutePath());
            
            // get the abstract pathname of the selected file
            m_targetFolder = fileChooser.getSelectedFile();
            
            return 1;
        }
        
        return 0;
    }
}
