/*
 * Runs one shell command on a scanner host over SSH in a dialog and shows the output as it arrives
 * in a scrolling text area. The constructor builds the window and starts a SwingWorker whose
 * background thread calls _issueSystemCommand. That method registers a listener, connects, and
 * writes the command followed by a newline. The listener echoes incoming text on the event
 * dispatch thread and counts chunks that contain "#"; when the count reaches two it calls
 * _closeConnection, which enables Close. Close cancels the worker and disposes the dialog.
 */
package com.api.icsconnector.ui.dialogs;

import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshConnectedEvent;
import com.jscape.inet.ssh.SshDataReceivedEvent;
import com.jscape.inet.ssh.SshDisconnectedEvent;
import com.jscape.inet.ssh.SshException;
import com.jscape.inet.ssh.SshListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;

public class SshCommandDialog extends JDialog {

    // ////////////////////////////////////////////////////////////////////
    // ///////////////////////// PRIVATE FIELDS //////////////////////////
    // ///////////////////////////////////////////////////////////////////

    private JFrame m_parent = null;
    private final String m_ScannerHostname;
    private JTextArea m_OutputArea;
    private JButton m_cancelButton;
    private File m_targetFolder = null;
    private Ssh m_ssh;
    /**
     * Set true by the connected callback and false by the disconnected callback. It is read from
     * the worker thread to decide whether to send the command and whether to echo output, so it is
     * volatile.
     */
    private volatile boolean m_Connected = false;
    /**
     * Counts received chunks that contain "#". For example, the first such chunk makes it 1 and
     * the next makes it 2, which closes the connection. It is then bumped to 3, so later "#"
     * chunks no longer match the == 2 test and the close runs only once.
     */
    private int m_commandsDone = 0;
    private SwingWorker<Void, Void> m_Worker = null;
    /**
     * Stays null until connect returns, so data received during connect is echoed but not
     * buffered.
     */
    private StringBuffer m_ResponseBuffer = null;
    private String m_Command;

    // ////////////////////////////////////////////////////////////////////
    // ///////////////////////// CONSTRUCTORS ////////////////////////////
    // ///////////////////////////////////////////////////////////////////

    /**
     * @param parent
     */
    public SshCommandDialog(JFrame parent, String scannerHostname, String command) {
        this(parent, scannerHostname, command, null);
    }
    
    /**
     * Construct a dialog that runs an SSH command on the scanner.
     * 
     * @param parent main frame
     */
    public SshCommandDialog(JFrame parent, String scannerHostname, String command, ActionListener listener) {
        super(parent);
        m_parent = parent;

        // The default destination folder is the user's home directory.
        String homeFolder = Platform.getHomeDir();
        // The destination folder is only used as the starting directory of the folder chooser and
        // is replaced when the user approves a choice there.
        m_targetFolder = new File(homeFolder);
        m_ScannerHostname = scannerHostname;
        m_Command = command;

        _initiliazeDialog(listener);
    }

    // ////////////////////////////////////////////////////////////////////
    // /////////////////////// PRIVATE METHODS ///////////////////////////
    // ///////////////////////////////////////////////////////////////////

    private void _initiliazeDialog(ActionListener listener) {

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Scanner Snapshot");
        Dimension size = new Dimension(600, 400);
        setMinimumSize(size);
        setPreferredSize(size);

        Container cp = getContentPane();
        JPanel mainPanel = new JPanel(new BorderLayout());
        cp.add(mainPanel, BorderLayout.CENTER);
        mainPanel.setBorder(new EtchedBorder());

        m_OutputArea = new JTextArea();
        JScrollPane scrollPane = new JScrollPane(m_OutputArea);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        /*
         * Status Panel
         */
        JPanel statusPanel = new JPanel(new BorderLayout());
        mainPanel.add(statusPanel, BorderLayout.SOUTH);
        statusPanel.setBorder(new EtchedBorder());

        /*
         * Action Panel
         */
        m_cancelButton = new JButton("Close");
        m_cancelButton.setToolTipText("Close this dialog.");
        m_cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passing true to cancel lets the worker thread be interrupted if it is still
                // connecting or sending; the worker is then dropped after dispose.
                if (m_Worker != null ) {
                    m_Worker.cancel(true);
                }
                dispose();
                m_Worker = null;
            }
        });
        // The caller's listener is also notified when Close is pressed, for example so it can
        // react to the dialog closing.
        if ( listener != null ) {
            m_cancelButton.addActionListener(listener);
        }
        // Close stays disabled while the command runs. Only the finally block of
        // _issueSystemCommand (when nothing was sent) or _closeConnection enables it.
        m_cancelButton.setEnabled(false);
        statusPanel.add(m_cancelButton, BorderLayout.EAST);

        m_Worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				
				Thread.currentThread().setName("SshCommandBThread");
				// Runs on the worker thread, so connecting and sending never block the event
				// dispatch thread; the text area and button are changed on the event dispatch
				// thread from here and from the listener callbacks.
				_issueSystemCommand();
				return null;
			}
        	
        };
        
        // Starts the background work as soon as the dialog is constructed, before the caller shows
        // it.
        m_Worker.execute();
    }

    /**
     * Connects to the scanner over SSH, sends the command and echoes the
     * output into the text area.
     */
    private void _issueSystemCommand() {
        m_ssh = new Ssh(m_ScannerHostname, "root", "<password>");
        
        m_ssh.addSshListener(new SshListener() {
            public void connected(SshConnectedEvent event) {
            	m_Connected = true;
            }

            public void dataReceived(SshDataReceivedEvent event) {
                final String eventStream = event.getData();
                if ( m_ResponseBuffer != null ) {
                	m_ResponseBuffer.append(eventStream);
                }
                // Output is echoed only while connected. Each append is queued to the event
                // dispatch thread, and the caret is moved to the end so the view scrolls with new
                // text.
                if ( m_Connected ) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            m_OutputArea.append(eventStream);
                            m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                        }
                    });
                }
                if ( eventStream.indexOf("#") != -1 ) {
                	m_commandsDone++;
                }
                // Reaching two "#" chunks is taken as the sign that the command has finished. The
                // connection is closed from inside the data callback, and the completion message
                // is queued after any output already posted.
                if ( m_commandsDone == 2 ) {
                	
                	// Close the connection now and inform user that command is
                	// complete.
                	
                	_closeConnection();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            m_OutputArea.append("The command is complete.\n");
                            m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                        }
                    });
	                m_commandsDone++;
                }
            }

            public void disconnected(SshDisconnectedEvent event) {
                m_Connected = false;
            }
        });
        
        boolean commandNotSent = true;
        try {
			m_ssh.connect();
			// The buffer is created only after connect returns, so text received during the
			// handshake is not kept in it.
			m_ResponseBuffer = new StringBuffer();
			// The command is sent only if the connected callback has already set the flag by the
			// time connect returns. Otherwise nothing is written, and the finally block enables
			// Close.
			if ( m_Connected ) {
		        OutputStream outStream = m_ssh.getOutputStream();
		        // The newline makes the remote shell run the line. It is appended to the field
		        // itself, so a second call would add another newline.
		        m_Command += "\n";
		        outStream.write(m_Command.getBytes());
		        outStream.flush();
		        commandNotSent = false;
			}
		} catch (SshException e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m_OutputArea.append("Unable to open a connection to scanner.\n");
                    m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                }
            });
		} catch (IOException e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m_OutputArea.append("An error occurred during transfer of command string.\n");
                    m_OutputArea.setCaretPosition(m_OutputArea.getText().length());
                }
            });
		}
        finally {
        	// This is true after either exception or when no connection was seen, so the user can
        	// still close the dialog. When the command was sent, Close is enabled later by
        	// _closeConnection instead.
        	if ( commandNotSent ) {
        		SwingUtilities.invokeLater(new Runnable() {
        			public void run() {
        				m_cancelButton.setEnabled(true);
        			}
        		});
        	}
        }
    }

    /**
     * Disconnects only if still marked connected. It always queues enabling of Close on the event
     * dispatch thread, so the user can dismiss the dialog whether or not a disconnect happened.
     */
    private void _closeConnection() {
        if ( m_Connected ) {
            m_ssh.disconnect();
            if ( m_Connected == false ) {
                Debug.warn(this, "Unexpected connection status.");
                m_Connected = false;
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                m_cancelButton.setEnabled(true);
            }
        });
    }
    
    /**
     * Opens a directories-only chooser starting at the current destination folder. m_targetFolder
     * is replaced only when the user approves; cancelling leaves it unchanged.
     */
    private void _showFolderSelectDialog() {

        // Let the user select the output folder.
        JFileChooser chooser = new BugFixFileChooser();
        chooser.setDialogTitle("Select Scanner Snapshot Destination Folder");
        chooser.setCurrentDirectory(m_targetFolder);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if ( chooser.showDialog(m_parent, "Select") == JFileChooser.APPROVE_OPTION ) {
            Debug.info(this, "You chose to archive the scanner snapshot file to folder: "
                    + chooser.getSelectedFile().getAbsolutePath());
            m_targetFolder = chooser.getSelectedFile();
        }
    }
}
