/*
 * Swing window that runs a socket-based instrument simulator: it binds a lock port so only one
 * copy runs, builds its controls, and starts a server whose command engine is chosen from the
 * instrument type list. main parses command-line options into static fields before it constructs
 * the window, because the constructor reads the advanced-mode flag and the default type index to
 * lay out and size the window. The Start and Stop buttons create and tear down the static server,
 * and the type combo box restarts it by clicking both. Events from the server and its engine come
 * back through ICSEmulatorEventReceived into the activity log. XDCE files are loaded into the
 * engine under the server's file-load lock.
 */
package com.api.icsconnector.emulator;

import com.api.framework.file.filters.XDCEFileFilter;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.GuiUtil;
import com.api.iwl.util.PerfUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public class ICSEmulator extends JFrame implements ICSEmulatorListener
{
	/**
	 * Set by the constructor before any listener exists; the anonymous listeners use it to
	 * register this window with the server and to change the title.
	 */
	private static ICSEmulator s_Instance;

	private static final String ICS_EMULATOR_LOG_FILE = "incell_simulator_log.txt";

	/**
	 * Initial values only: the constructor overwrites both with the size for simple or advanced
	 * view before centring the window.
	 */
	private static int m_PreferredWidth = 2000;
	private static int m_PreferredHeight = 360;

	/**
	 * Shared by main, every button listener and the XDCE worker. It is null until Start runs and
	 * set back to null after a successful Stop.
	 */
	private static ICSEmulatorServerSocket m_Server = null;

	/**
	 * Kept open for the life of the process so the port stays bound; a second copy's bind on the
	 * same port then fails.
	 */
	private ServerSocket m_ProgramID_Socket = null;

	private final JTextField m_PortField;

	private final JButton m_CreateSocketServerButton;
	private final JButton m_CloseSocketServerButton;
	private final JButton m_ClearScreenButton;
	private final JButton m_LoadXDCEButton;

	private JTextArea m_InfoArea = null;

	private final JComboBox m_ScannerTypeComboBox;
	private final JRadioButton m_EmulateTimeOutRadioButton;

	private JFileChooser m_XdceFileChooser = null;

	private JRadioButton				m_EmulateMoveVelocityRadioButton;

	static
	{
		// activate the profiler
		PerfUtil.getSharedInstance().setOn(true);
	}

	/**
	 * Returns the flag set by the -useV option or by the stage-velocity radio button.
	 */
	public static boolean isUsingMoveVelocity()
	{
		return s_UseMoveVelocity;
	}

	//////////////////
	// instrument type 
	private static String MARK2_NAME = "2200";
	private static String MAHI_NAME = "2500";
	private static String BLINK_NAME = "6000";
	private static String BLUEFIN_NAME = "6500";
	private static String BOXER_NAME = "2000";
	private static String LYNX_NAME = "Cytell";
	private static String BEARCUB_NAME = "CytellAnalyzer";

	/**
	 * Positions in m_ScannerTypeList and therefore in the combo box; main turns -type values into
	 * one of these.
	 */
	private static int MAHI_INDEX = 0;
	private static int BLUEFIN_INDEX = 1;
	private static int MARK2_INDEX = 2;
	private static int BLINK_INDEX = 3;
	private static int LYNX_INDEX = 4;
	private static int BEARCUB_INDEX = 5;
	private static int BOXER_INDEX = 6;
	private static int m_DefaultScannerTypeIndex = MAHI_INDEX;
	/**
	 * 0 gives the simple view with only the XDCE button; any other value, set by -adv, shows the
	 * full setup panel and the socket open/close log lines.
	 */
	private static int m_AdvancedMode = 0;

	/**
	 * The order must match the *_INDEX constants, because the combo box index is used directly to
	 * index this array when building titles.
	 */
	private static String[] m_ScannerTypeList = { MAHI_NAME, // MAHI_INDEX
			BLUEFIN_NAME, // BLUEFIN_INDEX
			MARK2_NAME, // MARK2_INDEX
			BLINK_NAME, // BLINK_INDEX
			LYNX_NAME, // LYNX_INDEX
			BEARCUB_NAME, // BEARCUB_INDEX
			BOXER_NAME }; // BOXER_INDEX

	private static boolean s_UseMoveVelocity = false;
	//
	//////////////////

	// allocate a lock socket to make sure only one copy of the
	// program runs at a time
	private boolean _allocateSocket(int port, boolean showMsg)
	{
		boolean retStatus = false;

		try
		{
			// If another process already holds the port, the constructor throws and control goes
			// to the catch, so the method returns false.
			m_ProgramID_Socket = new ServerSocket(port);
			if (m_ProgramID_Socket != null)
			{
				retStatus = true;
			}
		}
		catch (Exception ioe)
		{
			try
			{
				// Switches to the system look and feel so the error dialog matches the platform; a
				// failure here is ignored and the dialog still shows.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (Exception e)
			{
			}
			if (showMsg)
			{
				JOptionPane.showMessageDialog(null, "Only one copy of the Simulator may be run at a time.", "Unable to start a second Simulator.",
						JOptionPane.ERROR_MESSAGE);
			}
		}

		return retStatus;
	}

	public ICSEmulator()
	{
		// Assigned first because listeners created below refer to s_Instance, and the combo box
		// listener can run during construction.
		s_Instance = this;
		_initLogger();

		// The lock port is taken before any window is built; if it is busy, the process exits with
		// status 0 after the dialog.
		if (!_allocateSocket(51685, true))
		{
			System.exit(0);
		}

		setTitle("Simulator - Built-in Images");

		this.setIconImage(SimpleImageIcon.loadImageIcon("/images/simulator.gif").getImage());

		// get content pane, which is usually the
		// Container of all the window's components.
		Container c = this.getContentPane();

		JPanel guiPanel = new JPanel();
		guiPanel.setLayout(new BorderLayout());
		guiPanel.setBorder(GuiUtil.etchedBorder);
		c.add(guiPanel, BorderLayout.CENTER);

		m_LoadXDCEButton = new JButton("Load XDCE Images");
		m_LoadXDCEButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEven)
			{
				// The chooser is created on first use and reused, so later opens start where the
				// last one left off; the first start folder is images/emulator under the working
				// directory.
				if (m_XdceFileChooser == null)
				{
					m_XdceFileChooser = new JFileChooser(System.getProperty("user.dir") + File.separator + "images" + File.separator + "emulator");
					m_XdceFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					XDCEFileFilter xdceFileFilter = new XDCEFileFilter();
					m_XdceFileChooser.addChoosableFileFilter(xdceFileFilter);
					m_XdceFileChooser.setFileFilter(xdceFileFilter);
				}
				if (m_XdceFileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
				{
					// The load runs on a worker thread so the event thread, and with it the
					// window, stays responsive while a large image map is read.
					new SwingWorker<Void, Void>()
					{
						@Override
						protected Void doInBackground() throws Exception
						{
							File xdceFile = m_XdceFileChooser.getSelectedFile();
							ICSEmulatorCommandEngine commandEngine = m_Server.getCurrentICSEmulatorCommandEngine();
							// Only the Incell engine can load an image map and change the title;
							// the panel count is reset whatever the engine type.
							if (commandEngine instanceof ICSEmulatorCommandEngineForIncell)
							{
								// The server's file-load lock is held for the whole load, so other
								// code taking the same lock waits until it finishes; finally
								// releases it even when loading throws.
								m_Server.getFileLoadLock().lock();
								try
								{
									((ICSEmulatorCommandEngineForIncell) commandEngine).loadImageMapFromXdce(xdceFile);
								}
								finally
								{
									m_Server.getFileLoadLock().unlock();
								}
								s_Instance.setTitle(m_ScannerTypeList[m_ScannerTypeComboBox.getSelectedIndex()] + " " + "Simulator" + " - "
										+ xdceFile.getName());
							}
							commandEngine.resetPanelCount();

							return null;
						}

						@Override
						protected void done()
						{
							// get() rethrows any exception from doInBackground, so a failed load
							// is reported in the activity log instead of being lost.
							try
							{
								get();
							}
							catch (Exception e)
							{
								_appendLine("Unable to load XDCE images: " + e.getMessage());
							}
						}
					}.execute();
				}
			}
		});

		m_PortField = new JTextField("51234");
		m_PortField.setColumns(4);

		m_CreateSocketServerButton = new JButton("Start Simulator");
		m_CreateSocketServerButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// create a new server
				m_Server = new com.api.icsconnector.emulator.ICSEmulatorServerSocket();

				// create the command engine and bind it to the server --            
				_selectEmulatorEngine();
				// Registers this window for server events; the engine's listener is bound inside
				// _selectEmulatorEngine.
				m_Server.addEmulatorEventListener(s_Instance);

				// Disabled before binding so a second click cannot start another server; it is
				// enabled again only if binding fails or after Stop.
				m_CreateSocketServerButton.setEnabled(false);

				int portNum = 51234;
				try
				{
					// An empty or non-numeric field falls back to the default: for example "abc"
					// throws NumberFormatException and port 51234 is used.
					portNum = Integer.parseInt(m_PortField.getText().trim());
				}
				catch (Exception nfe)
				{
					portNum = 51234;
				}

				if (m_AdvancedMode != 0)
				{
					String infoString = "Creating TCPIP socket at port " + portNum + "...";
					_appendLine(infoString);
				}

				try
				{
					// On success Stop becomes available; on failure the error goes to the log and
					// Start is enabled again for another try.
					m_Server.createServerSocket(portNum);
					m_CloseSocketServerButton.setEnabled(true);
				}
				catch (Exception ee)
				{
					String infoString = "Unable to create simulator TCPIP socket: " + ee.getMessage();
					_appendLine(infoString);
					m_CreateSocketServerButton.setEnabled(true);
				}
			}
		});
		m_CloseSocketServerButton = new JButton("Stop Simulator");
		m_CloseSocketServerButton.setEnabled(false);
		m_CloseSocketServerButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// The socket is closed first, then the listener is removed and the reference
					// dropped, so the next Start builds a fresh server with its own engine.
					m_Server.closeSocket();
					m_CloseSocketServerButton.setEnabled(false);
					if (m_AdvancedMode != 0)
					{
						String infoString = "Simulator TCPIP socket is closed.";
						_appendLine(infoString);
					}
					m_CreateSocketServerButton.setEnabled(true);
					m_Server.removeEmulatorEventListener(s_Instance);
					m_Server = null;
				}
				catch (Exception ee)
				{
					// Whatever failed, both buttons are reset so the user can press Start again.
					String infoString = "Unable to close simulator TCPIP socket: " + ee.getMessage();
					_appendLine(infoString);
					m_CloseSocketServerButton.setEnabled(false);
					m_CreateSocketServerButton.setEnabled(true);
				}

			}
		});

		m_ClearScreenButton = new JButton("Clear Text Area");
		m_ClearScreenButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_InfoArea.setText("");
			}
		});

		m_EmulateTimeOutRadioButton = new JRadioButton("Simulate Time-Out");
		m_EmulateTimeOutRadioButton.setSelected(false);
		m_EmulateTimeOutRadioButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Forwards the choice to the engine of the running server.
				if(m_EmulateTimeOutRadioButton.isSelected())
					m_Server.getCurrentICSEmulatorCommandEngine().setSouldEmulateTimeOut(true);
				else
					m_Server.getCurrentICSEmulatorCommandEngine().setSouldEmulateTimeOut(false);
			}
		});


		m_EmulateMoveVelocityRadioButton = new JRadioButton("Simulate Stage Move Velocity");
		m_EmulateMoveVelocityRadioButton.setSelected(s_UseMoveVelocity);
		m_EmulateMoveVelocityRadioButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Updates the static flag that isUsingMoveVelocity reports.
				s_UseMoveVelocity = m_EmulateMoveVelocityRadioButton.isSelected();
			}
		});

		m_ScannerTypeComboBox = new JComboBox();
		m_ScannerTypeComboBox.setToolTipText("Choose instrument type.");
		for (int ii = 0; ii < m_ScannerTypeList.length; ii++)
		{
			m_ScannerTypeComboBox.addItem(m_ScannerTypeList[ii]);
		}
		m_ScannerTypeComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Restarts the server so the newly selected type takes effect; Swing fires no
				// action for a disabled button, so with no server running the Stop click does
				// nothing.
				m_CloseSocketServerButton.doClick();

				m_CreateSocketServerButton.doClick();

				s_Instance.setTitle(m_ScannerTypeList[m_ScannerTypeComboBox.getSelectedIndex()] + " Simulator" + " - " + "Built-in Images");
			}
		});
		// setSelectedIndex fires the combo box listener, which clicks Start, so a server is
		// started during construction; m_InfoArea does not exist yet, so _appendLine drops any log
		// line from that start.
		m_ScannerTypeComboBox.setSelectedIndex(m_DefaultScannerTypeIndex);

		m_InfoArea = new JTextArea();
		m_InfoArea.setEditable(false);

		JScrollPane jsp = new JScrollPane(m_InfoArea);
		jsp.setBorder(GuiUtil.loweredbevelBorder);

		JPanel infoAreaPanel = new JPanel();
		infoAreaPanel.setLayout(new BorderLayout());
		infoAreaPanel.add(jsp, BorderLayout.CENTER);
		infoAreaPanel.setBorder(GuiUtil.getCompoundTitleBorder("Activity Log"));
		guiPanel.add(infoAreaPanel, BorderLayout.CENTER);

		JPanel optionPanel = new JPanel();
		guiPanel.add(optionPanel, BorderLayout.EAST);

		optionPanel.setLayout(new GridBagLayout());
		int row = 0;
		// Simple view shows only the XDCE button; the advanced view adds type, port, start/stop,
		// clear and the two simulation options, one per GridBag row.
		if (m_AdvancedMode == 0)
		{
			// simple view
			optionPanel.setBorder(GuiUtil.getCompoundTitleBorder("Image Source"));
			optionPanel.add(m_LoadXDCEButton, new GridBagConstraints(0, row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1),
					0, 0));
		}
		else
		{
			// advanced view
			optionPanel.setBorder(GuiUtil.getCompoundTitleBorder("Set up"));

			optionPanel.add(m_LoadXDCEButton, new GridBagConstraints(0, row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1),
					0, 0));
			row++;
			optionPanel.add(new JLabel("Scanner Type: ", SwingConstants.RIGHT), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			optionPanel.add(m_ScannerTypeComboBox, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(1, 1, 1, 1), 0, 0));
			row++;
			optionPanel.add(new JLabel("Server Port: ", SwingConstants.RIGHT), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			optionPanel.add(m_PortField, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0,
					0));
			row++;
			optionPanel.add(new JLabel(" ", SwingConstants.RIGHT), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(1, 1, 1, 1), 0, 0));
			row++;
			optionPanel.add(m_CreateSocketServerButton, new GridBagConstraints(0, row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(1, 1, 1, 1), 0, 0));
			row++;
			optionPanel.add(m_CloseSocketServerButton, new GridBagConstraints(0, row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(1, 1, 1, 1), 0, 0));
			row++;
			optionPanel.add(m_ClearScreenButton, new GridBagConstraints(0, row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1),
					0, 0));
			row++;
			optionPanel.add(m_EmulateTimeOutRadioButton, new GridBagConstraints(0, row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1),
					0, 0));
			row++;
			optionPanel.add(m_EmulateMoveVelocityRadioButton, new GridBagConstraints(0, row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1),
					0, 0));
		}

		this.addWindowListener(new WindowAdapter()
		{
			// Any exception while closing the server is printed and the process still exits.
			public void windowClosing(WindowEvent we)
			{
				try
				{
					m_Server.closeSocket();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				System.exit(0);
			}
		});

		// Simple view is 750x180 and advanced view 1000x360; the window is centred at that size.
		if (m_AdvancedMode == 0)
		{
			// simple view
			m_PreferredWidth = 750;
			m_PreferredHeight = 180;
		}
		else
		{
			// advanced view
			m_PreferredWidth = 1000;
			m_PreferredHeight = 360;
		}
		GuiUtil.centerWindow(this, m_PreferredWidth, m_PreferredHeight);
	}

	private void _initLogger()
	{
		// Logs go to both standard output and a single non-rotating file in the application
		// directory.
		Debug.setUseRotatingLogFiles(false);
		Debug.logToStdOut(true);
		Debug.logToFile(true, Platform.getApplicationDir() + File.separator + ICS_EMULATOR_LOG_FILE);

		Calendar cal = new GregorianCalendar();
		// Calendar.MONTH counts from 0, hence +1; fields are not zero-padded, so 9 hours, 5
		// minutes, 3 seconds prints as 9:5:3.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int year = cal.get(Calendar.YEAR);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		Debug.logInfo("Date: " + month + "/" + day + "/" + year + " " + hour + ":" + minute + ":" + second);
		// Timestamps are switched on only after the date line, so each later log line carries its
		// own time.
		Debug.logTimestamp(true);
	}

	// add a new info line to the end
	private synchronized void _appendLine(String aLineStr)
	{
		// Lines logged before the info area is built, such as those from the constructor's first
		// server start, are silently dropped.
		if (m_InfoArea != null)
		{
			// Synchronized so concurrent callers append whole lines one at a time; text is trimmed
			// and one newline added, and any exception from the text area is ignored.
			try
			{
				m_InfoArea.append(aLineStr.trim() + "\n");
				// Scrolls to a rectangle at the bottom of the area so the newest line stays
				// visible.
				m_InfoArea.scrollRectToVisible(new Rectangle(0, m_InfoArea.getHeight() - 2, 1, 1));
			}
			catch (Exception e)
			{
			}
		}
	}

	public void ICSEmulatorEventReceived(ICSEmulatorEvent anEvent)
	{
		// Events not flagged for the log are ignored entirely.
		if (anEvent.reportToLog())
		{
			StringBuffer infoStr = new StringBuffer();

			// Commands and responses get a prefix; information and advanced-information events are
			// logged as their bare value.
			if (anEvent.getEventID() == ICSEmulatorEvent.EID_COMMAND)
			{
				infoStr.append("Command: ");
			}
			else if (anEvent.getEventID() == ICSEmulatorEvent.EID_RESPONSE)
			{
				infoStr.append("Response: ");
			}
			else if (anEvent.getEventID() == ICSEmulatorEvent.EID_INFORMATION || anEvent.getEventID() == ICSEmulatorEvent.EID_ADV_INFO)
			{
				//nothing
			}

			// The event value must be a String here, or the cast throws.
			infoStr.append((String) anEvent.getValue());

			// A trailing newline is replaced by a NUL character, which trim() in _appendLine
			// removes: "OK\n" as a response becomes "Response: OK\0" and is logged as "Response:
			// OK".
			if (infoStr.charAt(infoStr.length() - 1) == '\n')
			{
				infoStr.setCharAt(infoStr.length() - 1, (char) 0);
			}

			_appendLine(infoStr.toString());
		}
	}

	private void _selectEmulatorEngine()
	{
		// Ensures there is a server to bind the engine to, even when called outside the Start
		// handler.
		if (m_Server == null)
		{
			m_Server = new ICSEmulatorServerSocket();
		}

		// instrument type code passed to the command engine (not the combo box index)
		int scannerType = 3;

		// The engine code differs from the combo box index: for example "6500" is index 1 in the
		// list but code 5 here. Unknown names keep the initial code 3, the same as the first
		// branch.
		String scannerTypeName = (String) (m_ScannerTypeComboBox.getSelectedItem());
		Debug.info("Switching instrument type to \"" + scannerTypeName + "\"...");
		if (scannerTypeName.equals(MARK2_NAME) == true)
		{
			scannerType = 3;
		}
		else if (scannerTypeName.equals(MAHI_NAME) == true)
		{
			scannerType = 6;
		}
		else if (scannerTypeName.equals(BLINK_NAME) == true)
		{
			scannerType = 1;
		}
		else if (scannerTypeName.equals(BLUEFIN_NAME) == true)
		{
			scannerType = 5;
		}
		else if (scannerTypeName.equals(BOXER_NAME) == true)
		{
			scannerType = 0;
		}
		else if (scannerTypeName.equals(LYNX_NAME) == true)
		{
			scannerType = 2;
		}
		else if (scannerTypeName.equals(BEARCUB_NAME) == true)
		{
			scannerType = 4;
		}
		else
		{
			Debug.info("Coding error. Unrecognized instrument type (\"" + scannerTypeName + "\"). Using \"" + MARK2_NAME + "\"...");
		}

		// A new engine replaces any previous one on the server, and this window is registered on
		// it so engine events reach the log.
		m_Server.setCurrentICSEmulatorCommandEngine(new ICSEmulatorCommandEngineForIncell(scannerType));
		// bind emulator engine
		m_Server.getCurrentICSEmulatorCommandEngine().addEmulatorEventListener(this);
	}

	public static void main(String[] args)
	{
		try
		{
			// Nimbus is used when installed; otherwise the default look and feel stays, and any
			// failure is only logged as a warning.
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			{
				if ("Nimbus".equals(info.getName()))
				{
					UIManager.setLookAndFeel(info.getClassName());
				}
			}
		}
		catch (Exception ex)
		{
			Debug.warn("main() - Exception setting look-and-feel.", ex);
		}

		try
		{
			int scannerTypeIndex = -1;

			int advancedIdx = -1;
			File defaultImageMap = null;

			int parmIdx = 0;
			if (args != null)
			{
				// Option names are matched case-insensitively, while -type values must match
				// exactly; for example "-type 6500 -adv" selects index 1 and the advanced view.
				for (parmIdx = 0; parmIdx < args.length; parmIdx++)
				{
					if (args[parmIdx].compareToIgnoreCase("-type") == 0 && (parmIdx + 1 < args.length))
					{
						if (args[parmIdx + 1].equals("2200"))
						{
							scannerTypeIndex = MARK2_INDEX;
						}
						else if (args[parmIdx + 1].equals("mark2"))
						{
							scannerTypeIndex = MARK2_INDEX;
						}
						else if (args[parmIdx + 1].equals("2500"))
						{
							scannerTypeIndex = MAHI_INDEX;
						}
						else if (args[parmIdx + 1].equals("mahi"))
						{
							scannerTypeIndex = MAHI_INDEX;
						}
						else if (args[parmIdx + 1].equals("6000"))
						{
							scannerTypeIndex = BLINK_INDEX;
						}
						else if (args[parmIdx + 1].equals("blink"))
						{
							scannerTypeIndex = BLINK_INDEX;
						}
						else if (args[parmIdx + 1].equals("6500"))
						{
							scannerTypeIndex = BLUEFIN_INDEX;
						}
						else if (args[parmIdx + 1].equals("bluefin"))
						{
							scannerTypeIndex = BLUEFIN_INDEX;
						}
						else if (args[parmIdx + 1].equals("2000"))
						{
							scannerTypeIndex = BOXER_INDEX;
						}
						else if (args[parmIdx + 1].equals("boxer"))
						{
							scannerTypeIndex = BOXER_INDEX;
						}
						else if (args[parmIdx + 1].equals("cytell"))
						{
							scannerTypeIndex = LYNX_INDEX;
						}
						else if (args[parmIdx + 1].equals("lynx"))
						{
							scannerTypeIndex = LYNX_INDEX;
						}
						else if (args[parmIdx + 1].equals("bearcub"))
						{
							scannerTypeIndex = BEARCUB_INDEX;
						}
						else if (args[parmIdx + 1].equals("ca"))
						{
							scannerTypeIndex = BEARCUB_INDEX;
						}
						else if (args[parmIdx + 1].equals("500"))
						{
							scannerTypeIndex = BEARCUB_INDEX;
						}
						else if (args[parmIdx + 1].equals("cytellanalyzer"))
						{
							scannerTypeIndex = BEARCUB_INDEX;
						}
						// The value after -type is consumed even when it matches no type, so it is
						// not parsed as an option.
						parmIdx = parmIdx + 1;
					}
					else if (args[parmIdx].compareToIgnoreCase("-adv") == 0)
					{
						m_AdvancedMode = 1;
					}
					else if (args[parmIdx].compareToIgnoreCase("-xdce") == 0)
					{
						// The path after -xdce is consumed and only used after the window is
						// shown, and only if the file exists.
						defaultImageMap = new File(args[parmIdx + 1]);
						if (defaultImageMap != null)
						{
							parmIdx = parmIdx + 1;
						}
					}
					else if (args[parmIdx].compareToIgnoreCase("-useV") == 0)
					{
						s_UseMoveVelocity = true;
					}
				}
			}

			if (advancedIdx > -1)
			{
				m_AdvancedMode = advancedIdx;
			}
			// Only a recognised -type value overrides the default index.
			if (scannerTypeIndex > -1)
			{
				m_DefaultScannerTypeIndex = scannerTypeIndex;
			}

			// Constructed only after every option is parsed, since the constructor reads
			// m_AdvancedMode and m_DefaultScannerTypeIndex.
			ICSEmulator mw = new ICSEmulator();
			// Selecting fires the combo box listener again, restarting the server with the chosen
			// type.
			mw.m_ScannerTypeComboBox.setSelectedIndex(m_DefaultScannerTypeIndex);
			mw.setTitle(m_ScannerTypeList[m_DefaultScannerTypeIndex] + " Simulator" + " - " + "Built-in Images");

			// create a new server
			mw.m_CreateSocketServerButton.doClick();

			mw.setVisible(true);

			if (defaultImageMap != null)
			{
				if (defaultImageMap.exists())
				{
					// The lock is released even if loading throws; the image map is loaded after
					// the window is shown.
					m_Server.getFileLoadLock().lock();
					try
					{
						((ICSEmulatorCommandEngineForIncell) (m_Server.getCurrentICSEmulatorCommandEngine())).loadImageMapFromXdce(defaultImageMap);
					}
					finally
					{
						m_Server.getFileLoadLock().unlock();
					}
				}
			}
		}
		catch (Exception excep)
		{
			// Any exception during start-up is logged as a warning and main returns.
			Debug.warn("main() - Exception running incell simulator", excep);
		}
	}
}
