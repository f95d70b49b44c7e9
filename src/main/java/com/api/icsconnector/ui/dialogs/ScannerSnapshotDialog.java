/*
 * Runs a snapshot script on a scanner over an interactive SSH shell and copies the resulting ZIP
 * file into a chosen local folder. The constructor fixes the destination first, asking the user
 * when none is passed, and then builds the window and starts a SwingWorker. The worker connects
 * and sends the command. An SSH listener echoes the shell output, buffers it and counts chunks
 * that contain "#". When that count reaches two, _closeConnection disconnects, parses the buffer
 * for the ZIP name and downloads it by SCP. Callers can then read the folder, the file name and
 * the completion flag.
 */
package com.api.icsconnector.ui.dialogs;

import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.jscape.inet.scp.Scp;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshConnectedEvent;
import com.jscape.inet.ssh.SshDataReceivedEvent;
import com.jscape.inet.ssh.SshDisconnectedEvent;
import com.jscape.inet.ssh.SshException;
import com.jscape.inet.ssh.SshListener;
import com.jscape.inet.ssh.util.SshParameters;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class ScannerSnapshotDialog extends JDialog
{
	private JFrame m_parent = null;
	
	// since m_ScannerHostname is final, we need to initialize it in the constructor.
	private final String m_ScannerHostname; 
	
	private JTextArea      m_OutputArea;
	private JButton        m_cancelButton;
	
	private File              m_targetFolder = null;

	/**
	 * Interactive shell session; it is created by the worker and disconnected by _closeConnection
	 * from inside its own listener.
	 */
	private Ssh m_ssh;
	
	/**
	 * Set and cleared only by the SSH listener's connected and disconnected events; it decides
	 * whether the command is sent and whether output is echoed.
	 */
	private boolean m_Connected = false;
			
	/**
	 * Counts received chunks that contain "#", not the "#" characters themselves; the value 2
	 * triggers the download.
	 */
	private int m_commandsDone = 0;
	
	private SwingWorker<Void,Void> m_Worker = null;
	
	/**
	 * Null until connect returns, so any data arriving before that is shown but not parsed.
	 */
	private StringBuffer m_ResponseBuffer = null;
	
	/**
	 * Set after _closeConnection returns, even when the SCP transfer there raised an IOException.
	 */
	private boolean m_Downloaded;
	
	/**
	 * Default name, replaced only if the buffered output contains a snapshot name ending in
	 * ".zip".
	 */
	private String m_SnapShotResultFileName = "ap_scanner_snapshot.zip";
	
    /**
     * A null folder makes the constructor show the folder chooser.
     */
    public ScannerSnapshotDialog(JFrame parent, String scannerHostname)
    {
    	this(parent, scannerHostname, null);
    }
    
    public ScannerSnapshotDialog(JFrame parent, String scannerHostname, File targetFolder) 
    {
        super(parent);
        m_parent = parent;
       
        // By default, send it to the user's desktop. Let the user choose a location if need be. 
        String currentDir = Platform.getDesktopDir();  
        
        if(targetFolder == null)
        {
            m_targetFolder = new File(currentDir);
            // Runs modally before the dialog is built; if the user cancels, the desktop directory
            // stays the destination.
            _showFolderSelectDialog();
        }
        else
        {
            m_targetFolder = targetFolder;
        }
        
        // Must be set before _initiliazeDialog, because the worker started there reads the
        // hostname right away.
        m_ScannerHostname = scannerHostname;
            
        _initiliazeDialog();
    }

    private void _initiliazeDialog() 
    {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Scanner Snapshot");

        Dimension dimension = new Dimension(600, 400);
        setMinimumSize(dimension);
        setPreferredSize(dimension);
        
        Container contentPane = getContentPane();
                        
        JPanel panel = new JPanel(new BorderLayout());
        contentPane.add(panel, BorderLayout.CENTER);
        panel.setBorder(new EtchedBorder());
               
        m_OutputArea = new JTextArea();
        
        panel.add(new JScrollPane(m_OutputArea), BorderLayout.CENTER);
                   
        JPanel bottomPanel = new JPanel(new BorderLayout());
        panel.add(bottomPanel, BorderLayout.SOUTH);
        
        bottomPanel.setBorder(new EtchedBorder());
        
        m_cancelButton = new JButton("Close");
        m_cancelButton.setToolTipText("Close this dialog.");
         
        m_cancelButton.addActionListener(new ActionListener()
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
        
        m_cancelButton.setEnabled(false);
     
        bottomPanel.add(m_cancelButton, BorderLayout.EAST);
        
        // Cleared before the worker starts, so isDownloadComplete reports false until the second
        // prompt is handled.
        m_Downloaded = false;
     
        // similar to the use of Thread, but its intended for non-UI thread tasks that periodically
        // need to get some info. onto the display. 
        m_Worker = new SwingWorker<Void, Void>()
        {
            // override this method, to perform background task.
            @Override
            protected Void doInBackground() throws Exception 
            {   
                // naming the thread makes it easier to identify.
                Thread.currentThread().setName("ScannerSnapshotBThread");
                // Returns once the command is written; the rest of the work happens in the SSH
                // listener callbacks.
                _issueSystemSnapshotCommand();
                return null;
            }
              
            @Override
            public void done()
            {  
            }                  
        };
        
        // the background task only starts once execute() is called.
        m_Worker.execute();
    }
      
    /**
     * True only after the second "#" chunk has triggered _closeConnection; polling callers learn
     * nothing about whether SCP succeeded.
     */
    public boolean isDownloadComplete()
    {
    	return m_Downloaded;
    }
    
    private void _issueSystemSnapshotCommand() 
    {
    	// Stays 1 unless the command bytes are written; the finally block then enables the Close
    	// button, because no listener callback will do so.
    	int errorOccured = 1;
                 
        m_ssh = new Ssh(m_ScannerHostname, "root", "<password>");
          
        m_ssh.addSshListener(new SshListener()
        {   
            @Override
            public void connected(SshConnectedEvent e)
            {
                m_Connected = true;
            }

            @Override
            public void dataReceived(SshDataReceivedEvent e) 
            {
                // Called for each chunk of shell output, so one line may arrive in several chunks
                // and one chunk may hold several lines.
                String data = e.getData();
                              
                if(m_ResponseBuffer != null)
                {
                    m_ResponseBuffer.append(data);
                }
                
                if(m_Connected == true)
                {
                    m_OutputArea.append(data);
                    m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                }
                
                // each shell prompt marks a finished command
                if(data.indexOf("#") != -1)
                {
                    // For example, a login prompt chunk makes 1 and the prompt after the script
                    // makes 2.
                    m_commandsDone++;
                }
                
                // the second prompt means the snapshot script has finished
                if(m_commandsDone == 2)
                {
                    // Runs inside the listener callback, so the disconnect and the SCP download
                    // both happen on the SSH event thread.
                    m_OutputArea.append(
                        "\n" + "Uploading the instrument status snapshot..." + "\n");
                    m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                    
                    _closeConnection();
                    
                    m_Downloaded = true;
                    
                    m_OutputArea.append("The snapshot transfer is complete." + "\n");
                    m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                             
                    // Raising the count to 3 makes the equality test false for every later chunk,
                    // so the download runs only once.
                    m_commandsDone++;
                }
            }

            @Override
            public void disconnected(SshDisconnectedEvent e)
            {
                m_Connected = false;
            }
        });
        
        try
        {
            m_ssh.connect();
            
            // Created only after connect succeeds; before this the null check in the listener
            // skips buffering.
            m_ResponseBuffer = new StringBuffer();
            
            String cmd = "ap_scanner_snapshot.sh"; 
                     
            String command = cmd + "\r\n";
         
            // If the connected event has not set the flag by the time connect returns, the command
            // is never sent.
            if(m_Connected == true)
            {
                OutputStream out = m_ssh.getOutputStream();
            
                out.write(command.getBytes());
                out.flush();
                
                errorOccured = 0;
            }
        }
        catch(SshException error)
        {
            // SSH connection failures end the worker here; the finally block still enables the
            // Close button.
            m_OutputArea.append("Unable to open a connection to scanner." + "\n");
            m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
            
            return;
        }
        catch(IOException error)
        {
            m_OutputArea.append("An error occurred during transfer of command string." + "\n");
            m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
            
            return;
        }
        finally
        {
            if(errorOccured != 0)
            {
                m_cancelButton.setEnabled(true);
            }
        }
  
    }
    
    /**
     * Disconnects the shell, takes the ZIP name from the buffered output and downloads it over a
     * fresh SCP connection into m_targetFolder.
     */
    private void _closeConnection()
    {
        if(m_Connected == true)
        { 
            m_ssh.disconnect();
            
            if(m_Connected == false)
            {
                Debug.warn(this, "Unexpected connection status.");
                m_Connected = false;
            }
        }
        
        // SCP opens its own connection with the same host and account, after the shell session has
        // been closed.
        SshParameters sshParameters = new SshParameters(m_ScannerHostname, "root", "<password>");   
        
        try
        {
            if(m_ResponseBuffer != null)
            {
                Debug.info(this, "Parsing snapshot file name from:\n" + m_ResponseBuffer);
                
                // Every line is checked, so the last line naming a "scanner_snapshot_" file with
                // ".zip" after it wins; for " /root/scanner_snapshot_7.zip" the name becomes
                // "scanner_snapshot_7.zip".
                StringTokenizer st = new StringTokenizer(m_ResponseBuffer.toString(), "\n");
                
                Object tokenizeString = null;
                
                while (st.hasMoreTokens()) 
                {
                    tokenizeString = st.nextToken().trim();
                    int start = ((String)tokenizeString).indexOf("scanner_snapshot_");
                    
                    if (start != -1)
                    {
                        int end = ((String)tokenizeString).indexOf(".zip", start);
                        if (end != -1)
                        {
                            m_SnapShotResultFileName = ((String)tokenizeString).substring(start, end);
                            m_SnapShotResultFileName = m_SnapShotResultFileName + ".zip";
                        }
                    }
                }
                
                Debug.info(this, "Parsed snapshot file name: " + m_SnapShotResultFileName);
            }
            
            Scp scp = new Scp(sshParameters);
            
            scp.connect();
                         
            scp.setLocalDir(m_targetFolder);
           
            // The file is fetched from the remote /root/ directory by name only.
            scp.download("/root/", m_SnapShotResultFileName);
            
            scp.disconnect();   
        }
        catch (IOException error)
        {
            // Shows the file name that was attempted, which may still be the default name.
            JOptionPane.showMessageDialog(null, "Unable to transfer the snapshot file"
                + " (" + m_SnapShotResultFileName + ")", 
                "Message: ", JOptionPane.ERROR_MESSAGE);
            
            Debug.warn(this, "Unable to transfer the snapshot file:", error);
        }
        
        // Enabled on both success and failure so the user can always close the dialog after the
        // attempt.
        m_cancelButton.setEnabled(true); 
    }
    
    /**
     * Absolute path of the destination, reflecting any folder picked in the chooser.
     */
    public String getTargetFolderName()
    {
    	return m_targetFolder.getAbsolutePath();
    }
    
    /**
     * Returns the default name until _closeConnection has parsed a snapshot name from the output.
     */
    public String getResultFileName()
    {
    	return m_SnapShotResultFileName;
    }
    
    /**
     * Changes m_targetFolder only when the user approves a directory; otherwise the preset folder
     * remains.
     */
    private void _showFolderSelectDialog()
    {
        int result = 0;
        
        JFileChooser fileChooser = new BugFixFileChooser();
        
        fileChooser.setDialogTitle("Select Scanner Snapshot Destination Folder");
              
        fileChooser.setCurrentDirectory(m_targetFolder); // starts at default desktop folder
        
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        result = fileChooser.showDialog(m_parent, "Select");
        
        if(result == JFileChooser.APPROVE_OPTION)
        {
            Debug.info(this, "You chose to archive the scanner snapshot file to " +
                "folder: " + fileChooser.getSelectedFile().getAbsolutePath());
            
            // get the abstract pathname of the selected file
            m_targetFolder = fileChooser.getSelectedFile();
        } 
    }
}
