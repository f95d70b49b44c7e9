/*
 * Runs a two-step wizard window that connects to an instrument over SSH and SCP, then installs a
 * chosen firmware file on it. Subclasses fill in the install details through the abstract hooks:
 * destination folder, update command, file filter, confirmation text, timing and whether a restart
 * is needed. Opening the window clicks Connect, and connect() opens both handlers and clicks Next.
 * Next switches to the install card and clicks itself again, which stops the control program,
 * checks the instrument type from its serial number and asks for a firmware file.
 * InstallationThread then uploads the file, runs the update and checks the output for the
 * confirmation. The handlers, m_SerialNum, m_FirmwareFile and m_CurrentCardName are shared across
 * these steps, so connect() must succeed before any SSH step runs.
 */
package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.file.filters.RegexFileFilter;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.utils.ScpHandler;
import com.api.icsconnector.utils.SshHandler;
import com.api.iwl.util.CommonUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Base class for firmware updater that is common across all instruments and fw versions.
 */
abstract public class BaseFirmwareUpdater
	extends JFrame
{
	/**
	 * Read once when the class loads; the constructor uses it to cap the window size and to place
	 * the window.
	 */
	static public Dimension			screen					= Toolkit.getDefaultToolkit().getScreenSize();
	static public final Border			emptyBorder20			= new EmptyBorder(20,20,20,20);
	static public final Border			emptyBorder10			= new EmptyBorder(10,10,10,10);
	static public final Border			space					= new EmptyBorder(5,5,5,5);
	static public final Border			etchedBorder10			= new CompoundBorder(new EtchedBorder(), emptyBorder10);
	static public final Border			etchedBorder			= new CompoundBorder(new EtchedBorder(), new EmptyBorder(5,5,5,5));
	static public final Border			raisedBorder			= new BevelBorder(BevelBorder.RAISED);
	static public final Border			lightLoweredBorder		= new BevelBorder(BevelBorder.LOWERED, Color.white, Color.gray);
	static public final Border			loweredBorder			= new SoftBevelBorder(BevelBorder.LOWERED);

	/**
	 * Preferred window size in pixels; the constructor shrinks each side to the screen size if the
	 * screen is smaller.
	 */
	protected static final int  	PREFERRED_WIDTH		= 680;
	protected static final int  	PREFERRED_HEIGHT	= 440;
	
	/**
	 * Builds image paths, the log folder and the title, and must equal, character for character,
	 * the type string that _getTypeFromSerialNumber returns, or the install is refused.
	 */
	protected String				m_ProductName			= null;
	/**
	 * Null until _getTypeFromSerialNumber runs; after that it holds the trimmed, lower-cased reply
	 * and appears in the progress and error messages.
	 */
	protected String				m_SerialNum				= null;
	protected String				m_InstrumentNameQuery   = "Enter the instrument name (or IP address), then press \"Connect\"";

	/**
	 * Folder under the process working directory; the firmware file chooser opens here.
	 */
	protected final String			m_ScannerSoftwareFolderPath = System.getProperty("user.dir") + File.separator + "scanner_software";
	protected final File			m_ScannerSoftwareFolder     = new File(m_ScannerSoftwareFolderPath);
	/**
	 * Set by getFirmwareFile and read by the installation thread for the upload path and the
	 * messages.
	 */
	protected File					m_FirmwareFile			= null;

	protected long					m_StartTime				= 0;

	protected final ImageIcon		m_PointIcon;
	protected final ImageIcon		m_PassIcon;
	protected final ImageIcon		m_BackgroundIcon;

	protected final JLabel			m_ConnectIconLabel;
	protected final JLabel			m_InstallingIconLabel;

	protected final JLabel			m_ConnectLabel;
	protected final JLabel			m_InstallingLabel;

	protected final JButton			m_CancelButton;
	protected final JButton			m_PreviousButton;
	protected final JButton			m_NextButton;

	protected final JPanel			m_ConnectPanel;
	protected final JPanel			m_InstallPanel;

	protected final String			m_ConnectPanelName		= "ConnectPanelName";
	protected final String			m_InstallPanelName		= "InstallPanelName";
	/**
	 * Tracks which card is visible; the Previous and Next listeners branch on it, so it must
	 * change only through showCard.
	 */
	protected String				m_CurrentCardName		= m_ConnectPanelName;

	protected final Font      	m_DefaultFont			= new Font("Dialog", Font.BOLD, 12);
	protected final Font      	m_DefaultItalicFont		= new Font("Dialog", Font.BOLD | Font.ITALIC, 12);

	protected CardLayout			m_CardLayout			= null;
	protected JPanel                m_Cards					= null;

	//---------------------------------------------------
	// Cards:
	//---------------------------------------------------
	// Connection panel:
	protected final JLabel			m_ConnectInfoLabel;
	protected final JTextField      m_ScannerNameField;
	protected final JButton			m_ConnectButton;
	protected final JLabel			m_StdConnectInfoLabel;
	
	// Installer panel:
	protected final JLabel			m_InstallInfoLabel;
	protected final JTextArea		m_InstallInfoArea;

	/**
	 * Both handlers are created anew on each connect(); before the first connect they are null,
	 * and every SSH or SCP step uses them directly.
	 */
	protected ScpHandler			m_ScpHandler;
	protected SshHandler			m_SshHandler;
	
	/**
	 * The same string is sent as the command and used as the key for getCommandResponse, so both
	 * calls must use this one field.
	 */
	protected static String   m_GetSysSerialNumCmd = "get_system_serial_num.sh";

	// The calling software should return the appropriate file filter.
	abstract protected String _getFirmwareDestinationDir();
	/**
	 * Sent as is over SSH after the upload; the text from _getFirmwareUpdateConfirmation is then
	 * searched for in the collected output unless _isUpdateConfirmationResponseKnown returns
	 * false.
	 */
	abstract protected String _getFirmwareUpdateCommand();
	abstract protected FileFilter _getFirmwareFileFilter();
	abstract protected String _getDescriptor();
	abstract protected String _getFirmwareUpdateConfirmation();
	abstract protected boolean _isUpdateConfirmationResponseKnown();
	abstract protected String _getCurrentlyInstalledFirmwareCommand();
	/**
	 * Converted to milliseconds by multiplying by 1000 and truncating, so 2.5 gives a 2500 ms
	 * sleep before the version reply is read.
	 */
	abstract protected double _getFirmwareRetrievalDelayTime_secs();
	abstract protected boolean _isRestartNeeded();
	/**
	 * Sets both the wait message and the limit passed when syncing the update command, which is
	 * this value plus 600.
	 */
	abstract protected int _expectedDuration_secs();


	/******************************************************************************
	 * Constructor. Creates the Firmware Installer UI
	 *
	 * @param productName will be used for images, icons, etc.
	 ******************************************************************************/
	public BaseFirmwareUpdater(String productName)
	{
		m_ProductName = productName;

		// A null name only logs a warning; construction carries on.
		if (m_ProductName == null)
		{
			Debug.warn("NULL product name. No firmware updated. Programming Error.");
		}

		if (!m_ScannerSoftwareFolder.exists())
		{
			// Path does not exist.
		}

		System.getProperty("os.name", "not specified");

		// Set look and feel:
		try
		{
			// Applies the installed look and feel whose name matches; any failure is ignored and
			// the default look stays.
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			{
		    	if ("Nimbus".equals(info.getName()))
		    	{
		        	UIManager.setLookAndFeel(info.getClassName());
		    	}
			}
		}
		catch (Exception e1)
		{
		}

		Debug.logToStdOut(true);
		Debug.setMaxNumberRotatingLogFiles(10);
		Debug.setUseRotatingLogFiles(true);

		// The log folder is created if missing before file logging starts, so the log file can be
		// opened inside it.
		final String folder = BoxerUtil.getSharedInstance().getLogFolder(m_ProductName);
		final String filespec = folder + File.separator + "firmware_installer_log.txt";

		File logFolder = new File(folder);
		
		if (!logFolder.exists())
		{
			CommonUtil.createFolder(logFolder);
		}
		
		Debug.logToFile(true, filespec);


		// End of error logging initialization.

		m_PointIcon		= SimpleImageIcon.loadImageIcon("/images/finger.gif");
		m_PassIcon		= SimpleImageIcon.loadImageIcon("/images/pass20.gif");
		// The product name is part of the resource path, so the splash image is looked up per
		// product.
		m_BackgroundIcon	= SimpleImageIcon.loadImageIcon("/images/" + m_ProductName + " splash.jpg");

		// The start time is kept in a field and also shown in the first log line.
		m_StartTime 	= System.currentTimeMillis();
		Date currentDate	= new Date(m_StartTime);
		Debug.info("Beginning " + _getDescriptor() + " firmware installation. " + currentDate.toString());


		//---------------------------------------------------
		// Set title and icon:
		//---------------------------------------------------

		setTitle(m_ProductName + " - " + _getDescriptor() + " Firmware Installer");
		// Falls back to a shared icon; if both loads return null, setIconImage is skipped and the
		// default frame icon stays.
		Image iconImg = SimpleImageIcon.loadImage("/images/" + m_ProductName + " icon 64.gif");
		if (iconImg == null)
		{
			iconImg = SimpleImageIcon.loadImage("/images/app_fallback_icon.gif");
		}
		if (iconImg != null)
		{
			setIconImage(iconImg);
		}

		//---------------------------------------------------
		// Window size, position, etc.:
		//---------------------------------------------------
		setResizable( false ); // Do not allow resizing.

		// Example: on a 1024x768 screen the size stays 680x440, and x = (1024-680)/4 = 86, y =
		// (768-440)/4 = 82, so dividing by four puts the window up and to the left of centre.
		int width  = (PREFERRED_WIDTH  < screen.width)  ? PREFERRED_WIDTH  : screen.width;
		int height = (PREFERRED_HEIGHT < screen.height) ? PREFERRED_HEIGHT : screen.height;


		int x = (screen.width  - width)/4;
		int y = (screen.height - height)/4;


		setSize(width, height);
		setBounds(x, y, width, height);

		final Container contentPane = this.getContentPane();

		final JPanel guiPanel = new JPanel();
		guiPanel.setBorder(etchedBorder);
		guiPanel.setLayout( new BorderLayout() );
		contentPane.add(guiPanel, BorderLayout.CENTER);

		final JPanel guideLabelPanel = new JPanel();
		guideLabelPanel.setLayout(new GridBagLayout());
		guideLabelPanel.setBorder(etchedBorder10);

		//---------------------------------------------------
		// Instrument Connect:
		//---------------------------------------------------
		m_ConnectIconLabel = new JLabel();
		m_ConnectIconLabel.setIcon(m_PointIcon);

		m_InstallingIconLabel = new JLabel();

		m_ConnectLabel = new JLabel("Find Instrument", SwingConstants.LEFT);
		m_ConnectLabel.setFont(m_DefaultFont);
	
		m_InstallingLabel = new JLabel("Install Firmware", SwingConstants.LEFT);
		m_InstallingLabel.setFont(m_DefaultFont);

		// The guide column shows a pointer icon beside the current step and a pass icon beside a
		// finished one; the listeners below swap these icons.
		int row = 0;
		
		// Mostly empty grid bag layout convenient for easy inserting of extra spacing:
		guideLabelPanel.add(m_ConnectIconLabel,    new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		guideLabelPanel.add(m_ConnectLabel,        new GridBagConstraints(1, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		guideLabelPanel.add(new JLabel("   "),     new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		guideLabelPanel.add(m_InstallingIconLabel, new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		guideLabelPanel.add(m_InstallingLabel,     new GridBagConstraints(1, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		guideLabelPanel.add(new JLabel("   "),     new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));


		// Card Layout:
		m_CardLayout = new CardLayout();

		m_Cards = new JPanel();
		m_Cards.setBorder(etchedBorder);
		m_Cards.setLayout(m_CardLayout);

		// --------------------------------------------------------------------
		// Instrument Connection Card:
		// --------------------------------------------------------------------
		m_ConnectPanel = new JPanel();
		m_ConnectPanel.setLayout(new GridBagLayout());

		m_ConnectInfoLabel = new JLabel(m_InstrumentNameQuery, SwingConstants.LEFT);
		m_ConnectInfoLabel.setFont(m_DefaultItalicFont);
		m_ConnectInfoLabel.setForeground(Color.BLUE.darker());

		m_ScannerNameField = new JTextField(BaseApplication.DefaultIP_1);
		m_ScannerNameField.setColumns(16);
		
		String instrType = "IN Cell";
		
		// Only the hint text below the name field depends on this family choice.
		if (m_ProductName.equals("Cytell Utility") || m_ProductName.equals("Cytell Analyzer"))
		{
			instrType = "Cytell";
		}
		
		m_StdConnectInfoLabel = new JLabel(BaseApplication.DefaultIP_1 + " is the standard IP address for " + instrType + " instruments.", SwingConstants.LEFT);
		m_ConnectButton = new JButton(" Connect  ");

		m_ConnectButton.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)
			{
				// The button acts on its own label, which connect() and disconnect() switch, so
				// these literals, padding spaces included, must match the strings set there.
				if (m_ConnectButton.getText().equals(" Connect  "))
				{
					try
					{
						// The finally restores the cursor even when connect() throws; the outer
						// catch then disables Next and reports the host that was tried.
						setCursor(new Cursor(Cursor.WAIT_CURSOR));

						try
						{
							connect();
						}
						finally
						{
							setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						}
					}
					catch (Exception error)
					{
						m_NextButton.setEnabled(false);
						error.printStackTrace();
						JOptionPane.showMessageDialog(BaseFirmwareUpdater.this, "Unable to find the instrument at \"" + m_ScannerNameField.getText().trim() + "\"\n" + error.getMessage(), "Error ", JOptionPane.ERROR_MESSAGE);
						Debug.warn(this, error.getMessage());
					}
				}
				else if (m_ConnectButton.getText().equals("Disconnect"))
				{
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					try
					{
						disconnect();
					}
					finally
					{
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				}
				else
				{
					// Reached only if the button label is neither of the two strings set by
					// connect() and disconnect().
					m_ConnectInfoLabel.setText("Installation software error.");
				}
			}
		}
		);


		int row1 = 0;
		m_ConnectPanel.add(m_ConnectInfoLabel,       new GridBagConstraints(0, row1, 3, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		// Rows are skipped with += 2 so that empty grid rows act as vertical spacing.
		row1+=2; m_ConnectPanel.add(new JLabel("    "),      new GridBagConstraints(0, row1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row1++;  m_ConnectPanel.add(m_ScannerNameField,      new GridBagConstraints(0, row1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		row1+=2; m_ConnectPanel.add(m_StdConnectInfoLabel,   new GridBagConstraints(0, row1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		m_Cards.add(m_ConnectPanelName, m_ConnectPanel);

		// --------------------------------------------------------------------
		// Install Card:
		// --------------------------------------------------------------------
		m_InstallPanel = new JPanel();
		m_InstallPanel.setBorder(lightLoweredBorder);
		m_InstallPanel.setLayout   ( new BorderLayout() );

		m_InstallInfoArea = new JTextArea();
		m_InstallInfoArea.setForeground(Color.BLUE.darker());
		m_InstallInfoArea.setEditable(false);
		m_InstallPanel.add(new JScrollPane(m_InstallInfoArea), BorderLayout.CENTER);

		m_InstallInfoLabel = new JLabel("Select firmware.", SwingConstants.LEFT);
		m_InstallInfoLabel.setBorder (new EmptyBorder(5, 10, 5, 10));
		m_InstallInfoLabel.setFont(m_DefaultFont);
		m_InstallInfoLabel.setForeground(Color.BLUE.darker());
		m_InstallInfoLabel.setBackground(Color.gray);
		m_InstallPanel.add(m_InstallInfoLabel, BorderLayout.SOUTH);

		m_Cards.add(m_InstallPanelName, m_InstallPanel);

		//---------------------------------------------------
		// Control buttons:
		//---------------------------------------------------

		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new BorderLayout() );

		m_CancelButton = new JButton("Cancel");
		// Cancel ends the process through _quit.
		m_CancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				_quit();
			}
		}
		);

		m_PreviousButton = new JButton("Previous");
		m_PreviousButton.setEnabled(false);
		m_PreviousButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Acts only from the install card: it goes back to the connect card, restores the
				// Next label and moves the pointer icon back to the first step.
				if (!m_CurrentCardName.equals(m_ConnectPanelName))
				{
					if (m_CurrentCardName.equals(m_InstallPanelName))
					{
						showCard(m_ConnectPanelName);
						m_NextButton.setText("Next");
						m_PreviousButton.setEnabled  (false);

						m_ConnectIconLabel.setIcon(m_PointIcon);
						m_InstallingIconLabel.setIcon(null);
					}
				}
			}
		}
		);

		m_NextButton = new JButton("Next");
		m_NextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// One handler serves both cards; it branches on m_CurrentCardName and restores the
				// cursor in finally.
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				String info = "";
				try
				{
					if (m_CurrentCardName.equals(m_ConnectPanelName))
					{
						showCard(m_InstallPanelName);

						m_NextButton.setText("Next");
						m_PreviousButton.setEnabled(true);
						m_ConnectButton.setEnabled(true);
						m_ConnectIconLabel.setIcon (m_PassIcon);
						m_InstallingIconLabel.setIcon (m_PointIcon);
						// doClick calls this listener again synchronously, and m_CurrentCardName
						// is now the install card, so the second pass runs the install branch at
						// once: one click goes from the connection step straight to stopping the
						// control program and choosing a file.
						m_NextButton.doClick();
					}
					else if (m_CurrentCardName.equals(m_InstallPanelName))
					{
						// The installation thread sets the "Done" label when it finishes, so a
						// later click quits instead of reinstalling.
						if (m_NextButton.getText().equals("Done"))
						{
							m_ConnectButton.setEnabled(false);
							_quit();
						}
						else
						{
							m_ConnectButton.setEnabled(false);
							info = "Stopping the instrument control program... Please wait...\n";
							m_InstallInfoArea.append(info);
							Debug.info(info);
							
							try
							{
								// A failed echo is only printed and a failed _stopICS is ignored,
								// so the type check and file choice still run.
								m_SshHandler.sendCommand("echo \"Starting the installation procedure...\"");
							}
							catch (Exception e1)
							{
								e1.printStackTrace();
							}
							
							try
							{
								_stopICS();
							}
							catch (Exception sshError)
							{
							}

							// getFirmwareFile blocks on its dialogs; on true, the upload and
							// update run on a separate thread so this listener returns, and on
							// false the process exits after the error message.
							if (getFirmwareFile())
							{
								InstallationThread installationThread = new InstallationThread();
								installationThread.start();
							}
							else
							{
								String btext = "Unable to install the " + _getDescriptor() + " firmware.\nPlease review the log file for details.";
								JOptionPane.showMessageDialog(BaseFirmwareUpdater.this, btext, "Error ", JOptionPane.ERROR_MESSAGE);
								Debug.warn(this, btext);
								_quit();
							}
						}
					}
				}
				finally
				{
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		}
		);


		JPanel buttonPanel1 = new JPanel();
		buttonPanel1.add(m_CancelButton);
		buttonPanel.add(buttonPanel1, BorderLayout.WEST);

		JPanel buttonPanel2 = new JPanel();
		buttonPanel2.add(m_ConnectButton);
		buttonPanel2.add(m_PreviousButton);
		buttonPanel2.add(m_NextButton);
		
		buttonPanel.add(buttonPanel2, BorderLayout.EAST);

		// add to content panel
		guiPanel.add(guideLabelPanel, BorderLayout.WEST);
		guiPanel.add(m_Cards,         BorderLayout.CENTER);
		guiPanel.add(buttonPanel,     BorderLayout.SOUTH);

		// Opening the window clicks Connect, so a connection to the default address is tried at
		// once; closing the window exits the process.
		addWindowListener
		(
			new WindowAdapter()
			{
				public void windowOpened(WindowEvent we)
				{
					m_ConnectButton.doClick();
				}

				public void windowClosing(WindowEvent e)
				{
					_quit();
				}
			}
		);
	}
	
	/**
	 * Disables navigation, checks the instrument type, shows the installed version when available,
	 * then asks for a file. It returns true only when a selected file exists, returns false on a
	 * type mismatch or SSH error, and exits the process if the chooser is not approved.
	 */
	public boolean getFirmwareFile()
	{
		m_NextButton.setEnabled(false);
		m_PreviousButton.setEnabled(false);

		// Verify this firmware is intended for the instrument type being updated.
		String info = "Verifying instrument type...\n";
		m_InstallInfoArea.append(info);
		Debug.info(info);
		
		try
		{
			// An unrecognised prefix yields "Unknown", which never equals a product name, so those
			// instruments are refused as well.
			String instType = _getTypeFromSerialNumber();
			
			if (!instType.equals(m_ProductName))
			{
				JOptionPane.showMessageDialog(null, String.format("<HTML>The '%s' client should not be used to update the '%s' instrument (SN " + m_SerialNum + ").<BR><BR>This is not allowed.", m_ProductName, instType));
				
				return false;
			}
		}
		catch (Exception sshError)
		{
			sshError.printStackTrace();
			// Only the SSH-error path re-enables Previous and Next for a retry; after a type
			// mismatch they stay disabled.
			m_NextButton.setEnabled(true);
			m_PreviousButton.setEnabled(true);
			String btext = "Failed to install the " + _getDescriptor() + " firmware: \n" + sshError.getMessage();
			JOptionPane.showMessageDialog(BaseFirmwareUpdater.this, btext, "Error ", JOptionPane.ERROR_MESSAGE);
			Debug.warn(this, sshError.getMessage());
			return false;
		}
		
		// The version query is skipped for two product names; otherwise its reply is shown unless
		// it contains "unknown", and any error is ignored.
		if (!m_ProductName.equals("Cytell Utility") && !m_ProductName.equals("Cytell Analyzer"))
		{
		    String version = "";
		    
			try
			{
				m_InstallInfoArea.append("Determining currently installed firmware...\n");
				version = _getCurrentlyInstalledFWVersion();
				
				if (!version.contains("unknown"))
				{
					m_InstallInfoArea.append("Currently installed firmware: " + version + "\n");
				}
			}
			catch (Exception firmwareError)
			{
			}
		}
		

		BugFixFileChooser fchooser = new BugFixFileChooser(m_ScannerSoftwareFolder);

		fchooser.setDialogTitle("Select Firmware File to Install");
		FileFilter fileFilterRef = _getFirmwareFileFilter();
		fchooser.addChoosableFileFilter(fileFilterRef);
		fchooser.setFileFilter(fileFilterRef);
		fchooser.setLocation(500, 500);

		// A null parent means the dialog is not tied to this frame; any result other than approve,
		// including cancel, ends the process.
		int result = fchooser.showOpenDialog(null);

		if (result != JFileChooser.APPROVE_OPTION)
		{
			System.exit(0);
		}

		m_FirmwareFile = fchooser.getSelectedFile();

		// Confirms the chosen file exists on disk before the upload is allowed.
		if(m_FirmwareFile != null && m_FirmwareFile.exists())
		{
			return true;
		}
		else
		{
			String btext = "Unable to find the required firmware file '" + m_FirmwareFile.getName() + "' in folder '" + m_ScannerSoftwareFolder.getAbsolutePath() + "'";
			JOptionPane.showMessageDialog(this, btext, "Error ", JOptionPane.ERROR_MESSAGE);
			Debug.warn(this, btext);
		}

		return false;
	}

	/**
	 * Keeps m_CurrentCardName in step with the visible card; calling the CardLayout directly would
	 * leave the listeners branching on a stale name.
	 */
	public void showCard(String cardName)
	{
		m_CurrentCardName = cardName;
		m_CardLayout.show(m_Cards, m_CurrentCardName);
	}

	//-----------------------------------------------------
	// Inner classes:
	//-----------------------------------------------------

	protected class ImageCanvas extends JComponent
	{
		public ImageCanvas()
		{
		}

		/**
		 * Scales the background image to the component's current width and height each time it
		 * paints.
		 */
		public void paint(Graphics g)
		{
			Graphics2D g2 = (Graphics2D)g;
			int width  = getWidth();
			int height = getHeight();
			g2.drawImage(m_BackgroundIcon.getImage(), 0, 0, width, height, this);
		}
	}

	protected class InstallationThread extends Thread
	{
		public InstallationThread()
		{

		}

		/**
		 * Runs the install off the event thread. Whatever the result, Next becomes "Done", and
		 * Cancel and Previous are disabled. A false result reports a possible failure. An
		 * exception instead re-enables Previous and Next and shows the message.
		 */
		public void run()
		{
			try
			{
				boolean result = _performInstallation();
				m_NextButton.setText("Done");
				m_NextButton.setEnabled(true);
				m_PreviousButton.setEnabled(false);
				m_CancelButton.setEnabled(false);

				m_ConnectIconLabel.setIcon     (m_PassIcon);
				m_InstallingIconLabel.setIcon  (m_PointIcon);

				if(result)
				{
					m_InstallInfoArea.append("\nThe installation is finished.\n");
					m_InstallInfoArea.append(m_FirmwareFile.getName() + "\n" + "has been installed on instrument " + m_SerialNum + "\n");
					m_InstallInfoArea.append("Restart the instrument after the power has been shutoff.");
				}
				else
				{
					m_InstallInfoArea.append("\nThe installation may have failed.\n");
					m_InstallInfoArea.append(m_FirmwareFile.getName() + "\n" + "is not necessarily installed on instrument " + m_SerialNum + "\n");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				m_NextButton.setEnabled(true);
				m_PreviousButton.setEnabled(true);
				String btext = "Failed to install the " + _getDescriptor() + " firmware: \n" + e.getMessage();
				JOptionPane.showMessageDialog(BaseFirmwareUpdater.this, btext, "Error ", JOptionPane.ERROR_MESSAGE);
				Debug.warn(this, e.getMessage());
			}
		}
	}

	/**
	 * A normal stop request followed by a forced kill, each followed by a syncCommand call with a
	 * progress label, a limit of 20 and then 4, and the info area.
	 */
	protected void _stopICS() throws Exception
	{
		m_SshHandler.sendCommand("icstop");
		Debug.info("icstop");
		m_SshHandler.syncCommand("Confirming icstop.", 20, m_InstallInfoArea);

		m_SshHandler.sendCommand("killall -9 ics");
		m_SshHandler.syncCommand("Confirming that ICS is really stopped.", 4, m_InstallInfoArea);
	}

	/**
	 * Uploads the file, kills the control program, sends the update command, waits, then searches
	 * the collected SSH output for the confirmation text. Returns true when no confirmation is
	 * expected or one was found, after an optional shutdown prompt.
	 */
	protected boolean _performInstallation() throws Exception
	{
		int STOP_ICS_TIMEOUT_SECS   = 4;
		int READY_TO_START_TIMEOUT  = 600;

		boolean ret_code = false;

		String info = "Downloading firmware to instrument " + m_SerialNum + "...\n";
		m_InstallInfoArea.append(info);
		Debug.info(info);
		
		m_ScpHandler.uploadFile(m_FirmwareFile.getAbsolutePath(), _getFirmwareDestinationDir() );

		m_SshHandler.sendCommand("killall -9 ics");
		m_SshHandler.syncCommand("Confirming that ICS is stopped.", STOP_ICS_TIMEOUT_SECS, m_InstallInfoArea);

		m_InstallInfoArea.append("Updating to " + m_FirmwareFile.getName() + "...\n");
		m_InstallInfoLabel.setText("Update in progress...\n");

		// Integer division truncates: 300 gives "5 minutes" and 150 gives "2 minutes"; values from
		// 31 to 120 get a generic message, and 30 or less a plain wait.
		if (_expectedDuration_secs() > 120)
		{
			m_InstallInfoArea.append("Please wait... The update will take approximately " + (_expectedDuration_secs()/60) + " minutes...\n");
		}
		else if (_expectedDuration_secs() > 30)
		{
			m_InstallInfoArea.append("Please wait... The update may require several minutes...\n");
		}
		else
		{
			m_InstallInfoArea.append("Please wait...\n");
		}

		String updateCommand = _getFirmwareUpdateCommand();
		m_SshHandler.sendCommand(updateCommand);
		Debug.info(updateCommand);
		// The limit is the expected duration plus 600, so an expected 300 gives 900.
		m_SshHandler.syncCommand("Confirming update command.", _expectedDuration_secs() + 600, m_InstallInfoArea);

		String expectedResponse = _searchForResponse(m_SshHandler, _getFirmwareUpdateConfirmation());

		// Success when the confirmation is not expected at all, or when it is expected and a
		// matching output line was found.
		if (!_isUpdateConfirmationResponseKnown() || expectedResponse != null)
		{
			m_InstallInfoLabel.setText("The update is complete.\n");
			
			if (_isRestartNeeded())
			{
				int selected = JOptionPane.showConfirmDialog(null, "<HTML>The instrument must be restarted for changes to take effect.<BR><BR>Shutdown now?", "Shutdown", JOptionPane.YES_NO_OPTION);
	
				// Only a Yes answer waits on the ready sync and then sends the shutdown; No still
				// returns success.
				if (selected == JOptionPane.YES_OPTION)
				{
					// Internal message:
					info = "Shutting down the instrument...\n";
					m_InstallInfoArea.append(info);
					Debug.info(info);
	
					m_SshHandler.syncCommand("Confirming ready to start.", READY_TO_START_TIMEOUT , m_InstallInfoArea);
					m_SshHandler.sendCommand("shutdown -h now");
					
					JOptionPane.showMessageDialog(null, "Please wait until the instrument is off and then restart the instrument using the power button on the back.");
				}
			}
	
			ret_code = true;
		}
		else
		{
			m_InstallInfoLabel.setText("The update was unsuccessful.\n");
			// leave ret_code false
		}

		return ret_code;
	}

	/**
	 * Sends the serial-number command, sleeps 2 s, syncs, then trims and lower-cases the reply, so
	 * " BK12\n" becomes "bk12". Its first letters select one of the product-name strings that
	 * getFirmwareFile compares against. Any other prefix shows a dialog and returns "Unknown".
	 * Also stores the reply in m_SerialNum.
	 */
	protected String _getTypeFromSerialNumber() throws Exception
	{
		m_SshHandler.sendCommand(m_GetSysSerialNumCmd);

		Thread.sleep(2000);
		m_SshHandler.syncCommand("Verifying serial number", 10, m_InstallInfoArea);

		m_SerialNum = m_SshHandler.getCommandResponse(m_GetSysSerialNumCmd).trim().toLowerCase();
		
		String type = "Unknown";

		if (m_SerialNum.startsWith("lx"))
		{
			/**** At this point, cytell products seem to have different prefixes than IN CELL instruments ****/
			type = "Cytell Utility";
		}
		else if (m_SerialNum.startsWith("bc"))
		{
			type = "Cytell Analyzer";
		}
		else if (m_SerialNum.startsWith("bx"))
		{
			type = "IN Cell Analyzer 2000";
		}
		else if (m_SerialNum.startsWith("bk"))
		{
			type = "IN Cell Analyzer 6000";
		}
		else if (m_SerialNum.startsWith("bf"))
		{
			type = "IN Cell Analyzer 6500";
		}
		else if (m_SerialNum.startsWith("mk"))
		{
			type = "IN Cell Analyzer 2200";
		}
		else if (m_SerialNum.startsWith("mh"))
		{
			type = "IN Cell Analyzer 2500";
		}
		else
		{
			JOptionPane.showMessageDialog(null,  "Unable to determine the instrument type from " + m_SerialNum);
		}
		
		return type;
	}
	

	/******************************************************************************
	 * retrieve the currently installed firmware version.
	 *
	 * @return Firmware Version
	 ******************************************************************************/
	protected String _getCurrentlyInstalledFWVersion() throws Exception
	{
		// The hook is called twice, for the send and for the reply lookup, so it must return the
		// same string both times.
		m_SshHandler.sendCommand(_getCurrentlyInstalledFirmwareCommand());
		double delay = _getFirmwareRetrievalDelayTime_secs();
		long delay_millis = (long)(delay*1000);

		Thread.sleep(delay_millis);
		m_SshHandler.syncCommand("Retrieving currently installed firmware version...", 10, m_InstallInfoArea);

		final String fwInfo = m_SshHandler.getCommandResponse(_getCurrentlyInstalledFirmwareCommand()).trim();

		return fwInfo;
	}


	//-------------------------------------
	// Utility methods:
	//-------------------------------------
	protected void _quit()
	{
		// Every exit path here (Cancel, window close, Done and failed setup) ends the JVM at once.
		System.exit(0);
	}

	/**
	 * Splits the collected output on newlines, which skips empty lines, and returns the first
	 * trimmed line that contains the expected text and does not start with "[root@". Example: with
	 * output "[root@x ~]# run\nUpdate OK" and "OK" expected, the prompt line is skipped and
	 * "Update OK" is returned. Null or empty output, or no match, gives null. Output is collected
	 * because connect() turns collection on.
	 */
	private static String _searchForResponse(SshHandler handler, String expectedResponseInfo)
	{
		String response = null;

		Debug.info("lookForResponse looking for response string: \"" + expectedResponseInfo + "\"");
		String info = (handler.getOutputInfo());

		if (info != null && info.length() > 0)
		{
			StringTokenizer st = new StringTokenizer(info, "\n");
			String token = null;

			while (st.hasMoreTokens())
			{
				token = st.nextToken();
				Debug.info(token);

				// Skip echoed shell prompt lines.
				if (token.trim().contains(expectedResponseInfo) && !token.trim().startsWith("[root@"))
				{
					response = token.trim();
					break;
				}
			}

			if (response != null)
			{
				Debug.info("Found: " + response);
			}
			else
			{
				Debug.info("\"" + expectedResponseInfo +"\" not found");
			}
		}
		else
		{
			Debug.info("ERROR: RESPONSE INFO IS NULL OR BLANK...");
		}

		return response;
	}

	/**
	 * Runs the same serial-number query without the 2 s sleep and returns the reply as is,
	 * untrimmed and with its case kept.
	 */
	public static String getSerialNumber(SshHandler sshHandler, JComponent errorHandler) throws Exception
	{
		sshHandler.sendCommand(m_GetSysSerialNumCmd);
		sshHandler.syncCommand("Verifying serial number", 10, errorHandler);

		String responseInfo = sshHandler.getCommandResponse(m_GetSysSerialNumCmd);

		return responseInfo;
	}

	public void downloadFile(String remotePath, String localFolder, String fileName) throws Exception
	{
		// Requires a prior connect(), since m_ScpHandler is null before it.
		m_ScpHandler.downloadFile(remotePath, localFolder, fileName);
	}

	//-------------------------------------
	// Connection:
	//-------------------------------------
	public void connect() throws Exception
	{
		// New handlers are created on each call, and both connect to the trimmed host from the
		// name field; an exception from either setup reaches the Connect listener, which shows the
		// error.
		m_ScpHandler = new ScpHandler();
		m_SshHandler = new SshHandler();
		m_SshHandler.setCollectOutputInfo(true);

		m_ScpHandler.setupScpConnectionWithPasswordAuthentication(m_ScannerNameField.getText().trim(), "root", "<root-password>");
		m_SshHandler.setupSSHConnectionWithPasswordAuthentication(m_ScannerNameField.getText().trim(), "root", "<root-password>");
		m_SshHandler.setCollectOutputInfo(true);


		m_ConnectInfoLabel.setText("Connected to the instrument. Press \"Next\" to begin the installation.");
		m_ConnectButton.setText("Disconnect");
		m_NextButton.setEnabled(true);
		// doClick runs synchronously, so the whole Next sequence up to starting the installation
		// thread completes before the sync below runs.
		m_NextButton.doClick(); // Connected, so advance to the next step.

		m_SshHandler.syncCommand("Initializing...", 5, null);
	}

	public void disconnect()
	{
		// Each handler is closed only if it exists and reports connected; failures are logged and
		// not rethrown, so the UI reset below always runs. The handler objects are kept, not set
		// to null.
		if (m_ScpHandler != null && m_ScpHandler.isConnected())
		{
			try
			{
				m_ScpHandler.disconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Debug.warn(this, e.getMessage());
			}
		}

		if (m_SshHandler != null && m_SshHandler.isConnected())
		{
			try
			{
				m_SshHandler.disconnectSSH();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Debug.warn(this, e.getMessage());
			}
		}
		
		m_ConnectInfoLabel.setText(m_InstrumentNameQuery);
		m_ConnectButton.setText(" Connect  ");
		m_NextButton.setEnabled(false);
	}

	//----------------------------------------------------
	// protected classes
	//----------------------------------------------------
	protected class FirmwareFileFilter
		extends RegexFileFilter
	{
		/**
		 * Text shown in brackets in the chooser's filter list.
		 */
		String m_Label = "";

		public FirmwareFileFilter(String fileNameRegExpPattern, String label)
		{
			super(fileNameRegExpPattern);
			m_Label = label;
		}

	    public String getDescription()
	    {
	        // Example: label "abc" gives "Firmware Files (abc)".
	        return "Firmware Files (" + m_Label + ")";
	    }
	}
}
