package com.api.icsconnector.ui.panels;

import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshConnectedEvent;
import com.jscape.inet.ssh.SshDataReceivedEvent;
import com.jscape.inet.ssh.SshDisconnectedEvent;
import com.jscape.inet.ssh.SshException;
import com.jscape.inet.ssh.SshListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Provides a GUI for viewing scanner log data.
 * Uses the JSCAPE SSH library to get the log data.
 */
public class ScanLogPanel extends JPanel implements SshListener{
	//////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 8756219013963056335L;
	// Spaces below make the border separate from the text label.
	// Also, etchedBorder only gets applied to the log scrolling area, not the whole panel.
	public static final Border etchedBorder = new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2, 2, 2));
	public static final Border raisedBorder = new BevelBorder(BevelBorder.RAISED);
	public static final Border lightLoweredBorder = new BevelBorder(BevelBorder.LOWERED, Color.white, Color.gray);
	public static final Border loweredBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
	//////////////////////////////////////////////////////////////
    private String m_ScannerHostName;
    private String m_Command;
    private JButton m_ShowLogButton;
    private JButton m_ClearButton;
	/**
	 * Read-only log view; incoming SSH data is appended and the caret kept at the end.
	 */
	private JTextArea m_DisplayArea;		
	/**
	 * Set and cleared only by the SSH connected and disconnected callbacks, not by _showLog
	 * itself.
	 */
	private boolean m_Connected = false;
	// Connection timeout in seconds; -1 keeps the library default
	private int m_ConnectionTimeOut = -1;
	private Ssh m_Ssh = null;
	
	/**
	 * Constructor.
	 * @param hostname host name (or network address) of the scanner computer.
	 * @param cmdPath path of the command; currently unused.
	 * @param cmd name of command to run at startup.
	 */
	public ScanLogPanel(String hostname, String cmdPath, String cmd) {		
		m_ScannerHostName = hostname;
		// Ideally, this would be a full command, including the command's file
		// path. For now, the command is just a file name, so cmdPath is really 
		// just used as a comment.
		m_Command = cmd;
		
		String env;
		// Read as a JVM system property, not an environment variable; a value that is not an
		// integer falls back to -1.
		env = System.getProperty("SSH_CONNECTION_TIMEOUT", null);
		if (env != null) {
			try {
				m_ConnectionTimeOut = Integer.parseInt(env.trim());
			} catch (Exception e) {
				m_ConnectionTimeOut = -1;
			}
		}
		
		this.setLayout (new BorderLayout());

		JPanel composite = new JPanel();
		composite.setLayout (new BorderLayout());

		m_DisplayArea = new JTextArea();
		m_DisplayArea.setEditable (false);
		
		JScrollPane scrollPane = new JScrollPane (m_DisplayArea);
		scrollPane.setBorder (etchedBorder);

		composite.add (scrollPane, BorderLayout.CENTER);
		m_ShowLogButton = new JButton("Connect");
		m_ShowLogButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// The same button toggles: it connects when disconnected and disconnects when
				// connected, and its label is switched by the SSH callbacks.
				if (m_Connected == false) {
					// We are not running; so bring up the log.
					try {
						_showLog ();
					} catch (SshException ex) {
						JOptionPane.showMessageDialog(null, "Unable to open a connection to scanner.", "Connection Error", JOptionPane.ERROR_MESSAGE);
					} catch (IOException ex1){
						JOptionPane.showMessageDialog(null, "An exception occurred during transfer of command string.", "Command Error", JOptionPane.ERROR_MESSAGE);
					}
				}  else {
					// We are running; so shut down the connection.
					if (m_Ssh != null) {
						try {
							m_Ssh.disconnect();
						} catch (Exception ex2) {
							JOptionPane.showMessageDialog(null, "Failure while disconnecting from the scanner.", "Disconnection Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				
			}
		});
		
		m_ClearButton = new JButton ("Clear Screen");
		m_ClearButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				m_DisplayArea.setText("");
			}
		});

						// Default layout for a JPanel is FlowLayout.
		JPanel buttonPanel = new JPanel();
		buttonPanel.add (m_ShowLogButton);
		buttonPanel.add (m_ClearButton);
		composite.add (buttonPanel, BorderLayout.SOUTH);
		this.add (composite, BorderLayout.CENTER);
	}
	private void _showLog() throws IOException, SshException{
		m_Ssh = new Ssh(m_ScannerHostName, "root", "PASSWORD_PLACEHOLDER");
		
		if (m_ConnectionTimeOut != -1) {
			// The property is in seconds and the library takes milliseconds, e.g. 30 becomes
			// 30000.
			m_Ssh.setTimeout (m_ConnectionTimeOut * 1000);
		}
		m_Ssh.addSshListener(this);
		m_Ssh.connect();

		// Each call appends another CRLF, so reconnecting sends the command with accumulated line
		// endings.
		m_Command = m_Command + "\r\n";

		// The command is written only if the connected callback has already set m_Connected during
		// connect().
		if (m_Connected) {
			OutputStream out = m_Ssh.getOutputStream();
			out.write(m_Command.getBytes());
			out.flush();
		}
	}
	/**
	 * Appends the contents of a string to a text display area
	 * @param buf a string object.
	 */

	private void _appendString (String buf) {
		m_DisplayArea.append (buf);
		// Moving the caret to the end keeps the scroll pane following the newest output.
		m_DisplayArea.setCaretPosition (m_DisplayArea.getText().length());		
	}
	public void connected(SshConnectedEvent e) {
		m_Connected = true;
		m_ShowLogButton.setText("Disconnect");
	}
	public void dataReceived(SshDataReceivedEvent e) {
		_appendString(e.getData());
	}
	public void disconnected(SshDisconnectedEvent e) {
		m_Connected=false;
		m_ShowLogButton.setText("Connect");
	}
}
