/*
 * Runs the robotics remote-control session: a single Swing dialog that logs the traffic with a
 * robot client and turns the robot's requests into plate scans. Parsed client messages arrive
 * through messageReceived, are logged, and are handed to the RoboticsStateMachine. Replies go out
 * through sendResponseToRobot, which writes them to the client socket and logs them in the same
 * status table. startScanning reads the dialog's fields to set up the acquisition session, and can
 * send images to a local temp folder for a later copy to a network drive. Scan and image-process
 * events come back through the two listener methods, which send imager messages and return the
 * state machine to waiting for the next plate. The toolbar's Enable/Disable button opens and
 * closes the server socket, and its label, the title bar and the close behaviour follow that
 * state.
 */
package com.api.applications.boxer.robotics;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.NetworkDriveMapItem;
import com.api.applications.boxer.data.SavingToNetworkDriveTask;
import com.api.applications.boxer.data.imagestack.AcquisitionSessionManager;
import com.api.applications.boxer.data.imagestack.Experiment;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolChange;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.BoxerImageProcessEventListener;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.managers.NetworkDriveManager;
import com.api.applications.boxer.managers.SavingToNetworkDriveManager;
import com.api.applications.boxer.robotics.messages.Abort;
import com.api.applications.boxer.robotics.messages.Cancel;
import com.api.applications.boxer.robotics.messages.ClientMessage;
import com.api.applications.boxer.robotics.messages.Configure;
import com.api.applications.boxer.robotics.messages.GetProtocolList;
import com.api.applications.boxer.robotics.messages.GetSerialNumber;
import com.api.applications.boxer.robotics.messages.GetVersionNumber;
import com.api.applications.boxer.robotics.messages.ImageStack;
import com.api.applications.boxer.robotics.messages.ImagerMessage;
import com.api.applications.boxer.robotics.messages.ImagerState;
import com.api.applications.boxer.robotics.messages.ImagerStatus;
import com.api.applications.boxer.robotics.messages.Lamp;
import com.api.applications.boxer.robotics.messages.LastImageStack;
import com.api.applications.boxer.robotics.messages.Password;
import com.api.applications.boxer.robotics.messages.Plate;
import com.api.applications.boxer.robotics.messages.PlateHeater;
import com.api.applications.boxer.robotics.messages.Protocol;
import com.api.applications.boxer.robotics.messages.ProtocolList;
import com.api.applications.boxer.robotics.messages.RoboticsMessage;
import com.api.applications.boxer.robotics.messages.ScanComplete;
import com.api.applications.boxer.robotics.messages.SetPlateID;
import com.api.applications.boxer.ui.actions.BoxerActions;
import com.api.applications.boxer.ui.actions.SaveProtocolFileAction;
import com.api.applications.boxer.ui.components.userdefined.IRunTiffNamingOptions;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUISplitPane;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.exception.LaserAutofocusIncompatibleException;
import com.api.icsconnector.exception.ScanAreaHasNotBeenDefined;
import com.api.icsconnector.exception.SocketConnectionLostException;
import com.api.icsconnector.exception.UnknownResponseException;
import com.api.icsconnector.interfaces.IExperiment;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;
import com.api.iwl.util.IQueueConsumer;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Listens on three channels: parsed client messages from the socket manager's handler, acquisition
 * events from ScanManager, and image-process events from the main window. The last is registered
 * only when the toolbar's Enable/Disable button is pressed.
 */
public class RoboticsControlDialog extends JDialog implements RoboticsClientMessageListener, ImageAcquirationEventListener, BoxerImageProcessEventListener
{
	/**
	 * Initial size handed to GuiUtil.centerWindow in the constructor, together with
	 * PREFERRED_HEIGHT.
	 */
	private static final int PREFERRED_WIDTH = 1100;
	private static final int PREFERRED_HEIGHT = 600;

    /**
     * The title bar is the visible connection state. The Enable button handler, enableConnection
     * and disableConnection switch between these two strings.
     */
    private static final String TITLE_BAR_STATE_ENABLED = "Robotics Connection / Remote Control Mode - Enabled";
    private static final String TITLE_BAR_STATE_DISABLED = "Robotics Connection / Remote Control Mode - Disabled";

	/**
	 * Rows are inserted by position, so the values from StatusTableRowItem.getObjectList fill
	 * these four headers in order.
	 */
	private static final String[] STATUS_TABLE_COLUMNS = {"Date / Time","Received","Sent","State"};
    /**
     * The constructor sets preferred widths by column index 0 to 2, so reordering these headers
     * moves the widths to other columns.
     */
    private static final String[] MESSAGE_TABLE_COLUMNS = {"Date / Time","Type","Message"};
   
	/**
	 * The prepend label's text doubles as the prepend flag. isPrependAnnotation is true whenever
	 * the label shows anything other than blanks, so this text means "on" and a single space means
	 * "off".
	 */
	private static final String PREPEND_TEXT = "Prepend the annotation to all TIF file names";

	private BoxerAppWindow m_MainFrame = null; 
	/**
	 * Set only by getSharedInstance. getRoboticsControlDialog returns null until that first call.
	 */
	private static RoboticsControlDialog s_Instance = null; 
	private ScanManager m_ScanManager = null; 
	
    private RoboticsServerSocketManager m_RoboticsServerSocketManager = null;
    private RoboticsStateMachine m_RoboticsStateMachine = null;

	/**
	 * Holds the Enable/Disable button and the socket open/close logic. disconnect and the
	 * scan-failure handling also close the socket through it.
	 */
	private final RoboticsControlDialogToolBar m_RoboticsControlDialogToolBar;

    // Saving images to shared network drive
    private String m_PossibleRemoteFolder = null;
    /**
     * Set to true in startScanning only when saving to network is configured and the target drive
     * is mapped and connected. At that point m_PossibleRemoteFolder keeps the remote base path
     * while images go to the local temp folder.
     */
    private boolean m_SavingToNetworkDrive = false; 
    

	// Bottom Status Bar
	private JLabel m_Status = null;
	/**
	 * Holds the latest text passed to showStatus. The queued runnable reads it when it runs, so if
	 * two calls come before either runnable runs, both show the newer text.
	 */
	private String m_StatusMessage = null;
	
	// Messages Received and Status tables.
    private JTable m_MessageTable = null;
	private JTable m_StatusTable = null;
	/**
	 * Written only by InsertRowToStatusTableConsumer, which inserts each queued row at index 0, so
	 * the newest row is on top.
	 */
	private StatusTableModel m_StatusTableModel = null;
	private final JScrollBar m_StatusTableScrollBar;
	
	// Message fields
	private JTextField m_ProtocolNameField = null;
	private JTextField m_BaseFolderField = null;
	private JTextField m_ReviewScanFolderField = null;
	private JTextField m_ImageStackField = null;
	private JTextField m_AnnotationField = null;
	/**
	 * The label's text is the prepend state, read by isPrependAnnotation and written by
	 * setPrependAnnotation, _clearAnnotationField and clearUI.
	 */
	private JLabel m_PrependLabel = null;

	/**
	 * Decouples callers from Swing. insertRowToStatusTable only puts items here, and the consumer
	 * added in the constructor inserts them into the status table.
	 */
	private RoboticsDecouplingQueue m_InsertRowQueue = null;
	
	// Folder  Naming options for image saving
	private String m_FolderType;

	/**
	 * Captured in startScanning right after initializeImageStack and before any switch to the temp
	 * folder, so it holds the intended destination rather than the local temp path.
	 */
	private File m_CurrentImageStackDestinationFolder = null;

	/**
	 * Value used by getImageStack. That method calls trim on it, so it must be set through
	 * setReviewScanFolder before a scan starts or getImageStack throws a NullPointerException.
	 * setReviewScanFolderField changes only the displayed text, not this value.
	 */
	private String m_ReviewScanFolder;
	/**
	 * Reuses the read-only StatusTableModel. insertRowToMessageTable inserts rows at index 0 on
	 * the event dispatch thread without going through the queue.
	 */
	private StatusTableModel m_MessageTableModel;
	private JScrollBar m_MessageTableScrollBar;

	/**
	 * Create the one and only object of this class and return it.
	 * 
	 * @param parent
	 * @return
	 */
	public synchronized static RoboticsControlDialog getSharedInstance(BoxerAppWindow parent) 
	{
		// Synchronized, so concurrent first calls still create only one dialog, which every later
		// call returns.
		if (s_Instance == null)
		{
			s_Instance = new RoboticsControlDialog(parent);
		}
		return s_Instance;
	}
	
	
	/**
	 * Return the shared instance if it exists. Do not create it.
	 * @return
	 */
	public static RoboticsControlDialog getRoboticsControlDialog()
	{
		// Not synchronized and never creates the dialog, so callers must handle null.
		return s_Instance;
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public RoboticsControlDialog(BoxerAppWindow parent)
	{
		super(parent);
		m_MainFrame = parent;

		// Registers for acquisition events and takes the socket manager's message-listener slot
		// before any component exists. The state machine below is given this dialog and the same
		// socket manager.
		m_ScanManager = ScanManager.getSharedInstance(m_MainFrame);
		m_ScanManager.addImageAcquirationEventListener(this);
		
		m_RoboticsServerSocketManager = RoboticsServerSocketManager.getSharedInstance(parent);
		m_RoboticsServerSocketManager.getRoboticsMessageHandler().setRoboticsClientMessageListener(this);
		
		// The state machine is created before the constructor's final step, which reads its
		// current status row into the table.
		m_RoboticsStateMachine = new RoboticsStateMachine(this,m_RoboticsServerSocketManager);
		
		setTitle(TITLE_BAR_STATE_DISABLED);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		ImageIcon icon = SimpleImageIcon.loadImageIcon("/images/robot-on.gif");
		setIconImage(icon.getImage());

		GuiUtil.centerWindow(this,PREFERRED_WIDTH,PREFERRED_HEIGHT);
        
		// Create the status and message tables and scroll panes.
		m_StatusTableModel = new StatusTableModel();
		// Headers are added one by one to an empty DefaultTableModel, which sets the column count
		// to 4.
		for (int c = 0; c < STATUS_TABLE_COLUMNS.length; c++)
			m_StatusTableModel.addColumn(STATUS_TABLE_COLUMNS[c]);
		m_StatusTable = new JTable(m_StatusTableModel);
		JScrollPane statusTableScrollPane = new JScrollPane(m_StatusTable);
		statusTableScrollPane.setBorder(GuiUtil.loweredbevelBorder);
		m_StatusTableScrollBar = statusTableScrollPane.getVerticalScrollBar();
		// Rows can only be selected one at a time. StatusTableModel makes every cell non-editable,
		// so the table is display-only.
		m_StatusTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		m_MessageTableModel = new StatusTableModel();
		for (int c = 0; c < MESSAGE_TABLE_COLUMNS.length; c++)
			m_MessageTableModel.addColumn(MESSAGE_TABLE_COLUMNS[c]);
		m_MessageTable = new JTable(m_MessageTableModel);
		TableColumnModel c = m_MessageTable.getColumnModel();
		// Widths are by index: 0 is the time, 1 the type and 2 the message text.
		c.getColumn(0).setPreferredWidth(200);
		c.getColumn(1).setPreferredWidth(80);
		c.getColumn(2).setPreferredWidth(1000); // Set large to show most or all of the text.
		JScrollPane messageTableScrollPane = new JScrollPane(m_MessageTable);
		messageTableScrollPane.setBorder(GuiUtil.loweredbevelBorder);
		m_MessageTableScrollBar = messageTableScrollPane.getVerticalScrollBar();
		m_MessageTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
		// Create the message fields.
		Dimension dim = new Dimension(460,UIUtility.getDefaultWidgetHeight());
		
		// The fields are read-only and filled from code. The setters, the clear helpers and
		// _refreshUI write them, and the getters trim what they read.
		m_ProtocolNameField = new JTextField();
		m_ProtocolNameField.setMaximumSize(dim);
		m_ProtocolNameField.setMinimumSize(dim);
		m_ProtocolNameField.setPreferredSize(dim);
		m_ProtocolNameField.setEditable(false);
		// Fills the field only when a current protocol exists, passes validation, has no change
		// codes and has a non-blank name. Otherwise the field stays blank.
		_updateProtocolNameField();

		m_ImageStackField = new JTextField();
		m_ImageStackField.setMaximumSize(dim);
		m_ImageStackField.setMinimumSize(dim);
		m_ImageStackField.setPreferredSize(dim);
		m_ImageStackField.setEditable(false);
		_clearImageStackField();

		m_BaseFolderField = new JTextField();
		m_BaseFolderField.setMaximumSize(dim);
		m_BaseFolderField.setMinimumSize(dim);
		m_BaseFolderField.setPreferredSize(dim);
		m_BaseFolderField.setEditable(false);
		_clearBaseFolderField();

		m_ReviewScanFolderField = new JTextField();
		m_ReviewScanFolderField.setMaximumSize(dim);
		m_ReviewScanFolderField.setMinimumSize(dim);
		m_ReviewScanFolderField.setPreferredSize(dim);
		m_ReviewScanFolderField.setEditable(false);
		_clearReviewScanFolderField();

		m_AnnotationField = new JTextField();
		m_AnnotationField.setMaximumSize(dim);
		m_AnnotationField.setMinimumSize(dim);
		m_AnnotationField.setPreferredSize(dim);
		// Left empty at creation. Its text is used as the annotation and plate ID, and only
		// setAnnotation and the clear methods change it.
		m_AnnotationField.setEditable(false);
		
		// A single space means prepend is off, because isPrependAnnotation trims the text before
		// checking whether it is empty.
		m_PrependLabel = new JLabel(" ");

		// Create the tool bar
		m_RoboticsControlDialogToolBar = new RoboticsControlDialogToolBar();

		// Create the BckGrndQueue just once to insert StatusTableRowItems into the status table.
		InsertRowToStatusTableConsumer consumer = new InsertRowToStatusTableConsumer(m_StatusTableModel);
		// One queue per dialog. The consumer is added right after, before any row is put on the
		// queue, including the first state row at the end of the constructor.
		m_InsertRowQueue = new RoboticsDecouplingQueue();
        m_InsertRowQueue.addConsumer(consumer);
	    
	    // Create the main panel and add the sub-components
        Container parentPanel = this.getContentPane();
        parentPanel.setLayout(new BorderLayout());
        // The toolbar goes on top, the working panel with fields and tables in the center, and the
        // status bar at the bottom.
        parentPanel.add(m_RoboticsControlDialogToolBar,BorderLayout.PAGE_START);
        
        JPanel workingPanel = new JPanel();
        workingPanel.setName("WorkingPanel");
        workingPanel.setLayout(new BorderLayout());
        workingPanel.setBorder(GuiUtil.etchedBorder);
        parentPanel.add(workingPanel,BorderLayout.CENTER);

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BorderLayout());
        statusPanel.add(new JLabel("<HTML><B><H3>Status and Communication"),BorderLayout.NORTH);
        statusPanel.add(statusTableScrollPane,BorderLayout.CENTER);
        
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout());
        messagePanel.add(new JLabel("<HTML><B><H3>Messages and Errors"),BorderLayout.NORTH);
        messagePanel.add(messageTableScrollPane,BorderLayout.CENTER);
        
        // Status table on top, message table below, with the divider 200 pixels from the top.
        JSplitPane splitPane = new IUISplitPane(JSplitPane.VERTICAL_SPLIT,statusPanel,messagePanel);
        splitPane.setDividerLocation(200);
        workingPanel.add(splitPane,BorderLayout.CENTER);
        
        // Working panel fields
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setBorder(new EmptyBorder(5,5,10,5));
        
		JLabel protocolNameLabel = new JLabel("Protocol name: "); 
			protocolNameLabel.setHorizontalAlignment(JLabel.LEFT);
			protocolNameLabel.setForeground(Color.GRAY.darker());
			protocolNameLabel.setToolTipText("<HTML>The name of the acquisition protocol used to scan the plate.<BR>The procotol must exist in the XAQP folder shown in the Preferences dialog.<BR>The current protocol will be used if a non-existent or invalid protocol is requested by the remote control client.");
		
		JLabel baseFolderLabel = new JLabel("Base folder: "); 
			baseFolderLabel.setHorizontalAlignment(JLabel.LEFT);
			baseFolderLabel.setForeground(Color.GRAY.darker());
			baseFolderLabel.setToolTipText("The folder used to store image data.");
		
		JLabel reviewScanFolderLabel = new JLabel("Review Scan folder: "); 
			reviewScanFolderLabel.setHorizontalAlignment(JLabel.LEFT);
			reviewScanFolderLabel.setForeground(Color.GRAY.darker());
			reviewScanFolderLabel.setToolTipText("The folder used to store the review scan results (if there are any).");
		
		JLabel imageStackLabel = new JLabel("Image stack: "); 
			imageStackLabel.setHorizontalAlignment(JLabel.LEFT);
			imageStackLabel.setForeground(Color.GRAY.darker());
			imageStackLabel.setToolTipText("The name of the current image stack.");
		
		JLabel annotationLabel = new JLabel("Annotation/PlateID: "); 
			annotationLabel.setHorizontalAlignment(JLabel.LEFT);
			annotationLabel.setForeground(Color.GRAY.darker());
			annotationLabel.setToolTipText("Additional information about the plate, as provided by the remote control client. Can be used to specify the barcode.");
        
		// y is the grid row. Each label sits in column 0 and its field in column 1. The
		// base-folder and review-scan fields span two columns, and the prepend label gets its own
		// last row under the fields.
		int y = 0;
		fieldsPanel.setLayout(new GridBagLayout());
		fieldsPanel.add(protocolNameLabel   ,new GridBagConstraints(0,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
		fieldsPanel.add(m_ProtocolNameField ,new GridBagConstraints(1,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));

		y++;
		fieldsPanel.add(baseFolderLabel     ,new GridBagConstraints(0,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
		fieldsPanel.add(m_BaseFolderField   ,new GridBagConstraints(1,y,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
		
		y++;
		fieldsPanel.add(reviewScanFolderLabel, new GridBagConstraints(0,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
		fieldsPanel.add(m_ReviewScanFolderField, new GridBagConstraints(1,y,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
		
		y++;
		fieldsPanel.add(imageStackLabel     ,new GridBagConstraints(0,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
		fieldsPanel.add(m_ImageStackField   ,new GridBagConstraints(1,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
		
		y++;
		fieldsPanel.add(annotationLabel     ,new GridBagConstraints(0,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
		fieldsPanel.add(m_AnnotationField   ,new GridBagConstraints(1,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));

		y++;
		fieldsPanel.add(m_PrependLabel      ,new GridBagConstraints(1,y,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));

		workingPanel.add(fieldsPanel,BorderLayout.NORTH);

		// Bottom Status Bar
		m_Status = new IUIStatusLabel("    ");
        // m_Status is filled only through showStatus, which clears it when given null or blank
        // text.
        JPanel statusBarPanel = new JPanel();
        statusBarPanel.setBorder(GuiUtil.etchedBorder);
        statusBarPanel.setLayout(new BorderLayout());
        statusBarPanel.add(m_Status,BorderLayout.CENTER);
        parentPanel.add(statusBarPanel,BorderLayout.SOUTH);
        
        // Set up the status table with the first line containing the current state
        StatusTableRowItem statusTableRowItem = m_RoboticsStateMachine.getCurrentStatusTableRowItem(); 
        // The first status row shows the state machine's initial state. It goes through the same
        // queue as every later status row.
        insertRowToStatusTable(statusTableRowItem);
  
	}
	
	public ScanManager getScanManager()
	{
		return m_ScanManager;
	}

	/**
	 * Prepares and starts a robot-requested scan on a SwingWorker thread, so the caller returns at
	 * once. Failures are reported to the robot from inside the worker rather than thrown to the
	 * caller.
	 */
	public void startScanning()
	{
		// Any Throwable in the body reaches the catch at the end, which reports a failed scan and
		// puts the state machine back to waiting for the next plate.
		new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				try
				{
					Thread.currentThread().setName("RoboticsScanStartBThread");

					// Switches the main window to acquisition mode first, unless it is already in
					// that mode.
					if (m_MainFrame.getCurrentDisplayMode() != BoxerAppWindow.DISPLAY_MODE_ACQUISITION)
						m_MainFrame.displayAcquisitionModeUI(); 

					AcquisitionSessionManager asm = AcquisitionSessionManager.getSharedInstance();

					asm.setTimePoints(null); // Remove possible persistent time points
					// getAnnotation is called three times in this method. Each call that finds
					// repeated spaces posts the "Multiple spaces removed" notice again, because
					// the field itself is never rewritten.
					asm.setAnnotation(getAnnotation());
					// Built from the current fields, the folder type and m_ReviewScanFolder. The
					// same object supplies the paths for initialization, network checks and the
					// session start.
					ImageStack is = getImageStack();

					// Set the options object before calling initializeImageStack().
					asm.setTiffNamingOptions(new RoboticsTiffNamingOptions(getAnnotation(), isPrependAnnotation()));

					// A false result only sends the network-drive message to the robot. Execution
					// continues to the UI refresh and the session start below.
					if (!asm.initializeImageStack(is.getBaseFolderPathWithReviewScan(),is.getReviewScanFolder(),is.getFolderNaming(),ProtocolConfigConstants.ORIGINATED_FROM_ROBOTICS,getAnnotation()))
					{
						Debug.warn(this,is.getBaseFolderPathWithReviewScan() + " is not available on the network.\nPlease check the network connection.");
						try
						{
							_sendImagerMessage(ImagerMessage.IMAGER_MESSAGE_NETWORK_DRIVE_NOT_AVAILABLE);
						}
						catch (Exception e)
						{
							Debug.warn(this, "Failed to send response to robot: " + e.getMessage());
						}
					}

					// Brings the protocol, base folder, review scan and image stack fields in line
					// with the new stack.
					_refreshUI(is);

					// Taken before the network branch can replace the destination with the temp
					// folder.
					m_CurrentImageStackDestinationFolder = AcquisitionSessionManager.getSharedInstance().getImageStackDestinationFolder();

					// Reset the network drive saving state.
					SavingToNetworkDriveTask possibleSavingToNetworkDriveTask = null;
					m_PossibleRemoteFolder = null;
					// Both values are reset on every scan, so a previous network-drive scan leaves
					// no remote path behind.
					m_SavingToNetworkDrive = false;
					NetworkDriveManager ndm = NetworkDriveManager.getSharedInstance();
					// Refreshes the drive map before isNetworkDrive and
					// findNetworkDriveMapItemByPath query it.
					ndm.retrieveNetworkDriveMap();

					// Both conditions must hold: saving to network is configured and the base path
					// is on a network drive. If the drive item is missing or disconnected, the
					// robot is told and the scan keeps its original destination.
					if (BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().shouldSaveToNetwork() && ndm.isNetworkDrive(is.getBaseFolderPathWithReviewScan()))
					{
						NetworkDriveMapItem item = ndm.findNetworkDriveMapItemByPath(is.getBaseFolderPathWithReviewScan());
						if (item != null && item.isConnected())
						{
							m_SavingToNetworkDrive = true;
							m_PossibleRemoteFolder = is.getBaseFolderPathWithReviewScan();
							// Images are written locally, and the remote path is kept in
							// m_PossibleRemoteFolder for the copy task.
							asm.setImageStackDestinationFolder(asm.getImageStackTempFolder());
						}
						else
						{
							Debug.warn(this, is.getBaseFolderPathWithReviewScan() + " is not available on the network.\nPlease check the network connection.");
							try
							{
								_sendImagerMessage(ImagerMessage.IMAGER_MESSAGE_NETWORK_DRIVE_NOT_AVAILABLE);
							}
							catch (Exception e)
							{
								Debug.warn(this, "Failed to send response to robot: " + e.getMessage());
							}
						}
					}
					
					SavingToNetworkDriveManager sndm = SavingToNetworkDriveManager.getSharedInstance(m_MainFrame);
					// Reset on every scan, so settings from a previous network-drive scan do not
					// carry over when this scan saves locally.
					sndm.reset();

					// The copy task is built before the session starts, from the image stack, the
					// xdce file, the local temp destination and the remote path.
					if (m_SavingToNetworkDrive)
					{
						com.api.applications.boxer.data.imagestack.ImageStack imageStack = asm.getImageStack();
						File sourceXdceFile = asm.getXdceFile();
						File localImageStackDestinationFolder = asm.getImageStackDestinationFolder();

						sndm.setShouldSavingToNetworkDrive(true);
						sndm.setImageStack(imageStack);
						sndm.setLocalImageStackDestinationFolder(localImageStackDestinationFolder);
						sndm.setXdceFile(sourceXdceFile);
						sndm.setRemoteNetworkDrivePath(m_PossibleRemoteFolder);
						possibleSavingToNetworkDriveTask = sndm.createTask();
					}

					// Starts the session with the base path that includes the review scan and the
					// robotics origin constant.
					asm.startAcquisitionSession(is.getBaseFolderPathWithReviewScan(), is.getFolderNaming(), ProtocolConfigConstants.ORIGINATED_FROM_ROBOTICS);

					if (m_SavingToNetworkDrive)
					{
						// The task is attached to the experiment that is current after the session
						// starts. If there is no current experiment, the task is not attached.
						if (possibleSavingToNetworkDriveTask != null)
						{
							IExperiment experiment = m_MainFrame.getScanManager().getDeconvolutionManager().getCurrentExperiment();

							if (experiment != null)
								((Experiment)experiment).setPossibleSavingToNetworkDriveTask(possibleSavingToNetworkDriveTask);
						}
					}
				}
				catch (Throwable tr)
				{
					// Any failure here sends the generic scan-failed message. A failure to send
					// that message is itself only logged.
					Debug.warn("Unexpected Exception while starting scan",tr);		
					try
					{
						_sendImagerMessage(ImagerMessage.IMAGER_MESSAGE_SCAN_FAILED);
					}
					catch (Exception e)
					{
						Debug.warn(this, "Failed to send response to robot: " + e.getMessage());
					}
					// Returns the state machine to waiting for the next plate after a setup
					// failure.
					m_RoboticsStateMachine.waitingForNextPlateInThread();
				}
				return null;
			}
		}.execute();
	}
	
	public void disconnect()
	{
		// Closes the server socket with an empty reason and resets the UI and the state machine,
		// just as the Disable button does.
		m_RoboticsControlDialogToolBar.disableConnection("");
	}
	
	public void setProtocolName(String protocol)
	{
		m_ProtocolNameField.setText(protocol);
	}

	public void setBaseFolder(String folder)
	{
		m_BaseFolderField.setText(folder);
	}

	public void setReviewScanFolder(String reviewScanFolder)
	{
		// Stores the value used by getImageStack. The displayed field is separate and is set
		// through setReviewScanFolderField.
		m_ReviewScanFolder = reviewScanFolder;
	}
	
	public void setReviewScanFolderField(String folder)
	{
		// The text is trimmed before display, and a null argument throws a NullPointerException.
		m_ReviewScanFolderField.setText(folder.trim());
	}

	public void setImageStack(String imageStack)
	{
		m_ImageStackField.setText(imageStack);
	}
	
	
	/**
	 * Return the state of the prepend field.
	 * @return
	 */
	public boolean isPrependAnnotation()
	{
		// Example: the label showing PREPEND_TEXT gives true, and " " gives false.
		return ! m_PrependLabel.getText().trim().isEmpty();
	}
	
	/**
	 * Set the prepend text to the provided state.
	 * @param prepend
	 */
	public void setPrependAnnotation(boolean prepend)
	{
		m_PrependLabel.setText(prepend ? PREPEND_TEXT : " ");
	}
	
	
	/**
	 * Return the annotation with all cosecutive spaces replaced by a single space. 
	 * 
	 * @return
	 */
	public String getAnnotation()
	{
		// Leading and trailing blanks go first, then runs of spaces are reduced by repeated
		// passes. Example: "A   B" (three spaces) becomes "A  B" after one replace, because pairs
		// are replaced without overlap, and "A B" after the second, which ends the loop.
		String editAnnotation = m_AnnotationField.getText().trim();
		boolean condensed = false;
		
		// Convert multiple spaces to single spaces
		while ( editAnnotation.contains("  ") )
		{
			condensed = true;
			editAnnotation = editAnnotation.replace("  ", " ");
		}
		if (condensed )
		{
			// The notice goes to the main frame's status area only when something was condensed.
			// The returned string is condensed but the field keeps its original text.
			EventNotifier en = EventNotifier.getInstance();
			en.notifyMainFrameRequest(
					MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, 
					                  "Multiple spaces removed", 
					                  "Annotations do not support multiple spaces. Multiple spaces have been reduced to single spaces.");	
		}
		return editAnnotation;
	}

	public void setAnnotation(final String annotation)
	{
		// Null becomes an empty field, so getAnnotation always has text to trim.
		if (annotation != null)
			m_AnnotationField.setText(annotation);
		else m_AnnotationField.setText("");
	}
	
	public String getProtocolNameField()
	{
		return m_ProtocolNameField.getText().trim();
	}

	public String getBaseFolderField()
	{
		return m_BaseFolderField.getText().trim();
	}
	
	public String getReviewScanFolderField()
	{
		return m_ReviewScanFolderField.getText().trim();
	}

	public String getImageStackField()
	{
		return m_ImageStackField.getText().trim();
	}
	
	public void showStatus(final String statusMessage)
	{
		m_StatusMessage = statusMessage; // save the parameter into a member so it can be accessed within the Runnable
		// Runs on the event dispatch thread. Null or blank text clears the status bar.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_StatusMessage == null || m_StatusMessage.trim().length() == 0)
					m_Status.setText("");
				else
					m_Status.setText(m_StatusMessage);
			}
		});
	}
	
	public void insertRowToStatusTable(StatusTableRowItem statusTableRowItem)
	{
		// Returns once the row is queued. The queue's consumer inserts it into the table later.
		m_InsertRowQueue.put(statusTableRowItem);
	}
	
	/**
	 * Do not use a queue to insert rows into the message table. Messages occur at a much slower rate than
	 * status messages so they should show up immediately in the table.
	 * 
	 * @param item
	 */
	public void insertRowToMessageTable(final MessageTableRowItem item)
	{
		// The row values are given to the runnable's constructor and read back with getArgs when
		// it runs.
		RunnableWithArgs insertRows = new RunnableWithArgs (item.getObjectList())
		{
			@Override
			public void run()
			{
				Object[] args = getArgs();
				// Index 0 puts the newest message first.
				m_MessageTableModel.insertRow(0,args);
			}
		};
		
		// Runs at once on the event dispatch thread, otherwise queues it there, so the row is
		// always inserted on that thread.
		if (SwingUtilities.isEventDispatchThread())
			insertRows.run();
		else SwingUtilities.invokeLater(insertRows);
	}

	/**
	 * Logs the message received from the client and passes it to the state machine.
	 */
	@Override
	public void messageReceived(final String messageReceived)
	{
		// The text parameter is not used here. The parsed message is taken from the handler,
		// logged as a robot-sourced row, and then passed to the state machine.
		RoboticsMessage roboticsMessage = m_RoboticsServerSocketManager.getRoboticsMessageHandler().getCurrentRoboticsMessage();
		StatusTableRowItem statusTableRowItem = new StatusTableRowItem(StatusTableRowItem.INFO_SOURCE_TYPE_Robot);
		statusTableRowItem.setRoboticsMessage(roboticsMessage);
		insertRowToStatusTable(statusTableRowItem);
		// message state machine here
		m_RoboticsStateMachine.messageReceivedFromRobot(roboticsMessage);
	}

	@Override
	public void imageAcquirationStatusChanged(ImageAcquirationEvent event)
	{
		// Start time for the timing log at the end of the method.
		long now = System.currentTimeMillis();

		// Only scan mode 1 is handled. Events in any other mode are ignored and are not timed.
		if (m_ScanManager.getScanMode() != 1)
			return;

		if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED)
		{
			// Tells the robot that the plate scan has started.
			_sendImagerMessage(ImagerMessage.IMAGER_MESSAGE_SCAN_START);
		}
		else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED)
		{
			// A cancelled scan is reported and the state machine goes back to waiting for the next
			// plate.
			_sendImagerMessage(ImagerMessage.IMAGER_MESSAGE_SCAN_CANCELLED);
			m_RoboticsStateMachine.waitingForNextPlateInThread();
		}
		else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED)
		{
			// This generic message is sent for a null exception or a type not listed below, and
			// the state machine then returns to waiting for the next plate.
			String message = ImagerMessage.IMAGER_MESSAGE_SCAN_FAILED;
			// The exception type chooses a specific message. Most types also return the state
			// machine to waiting, while connection and I/O failures close the robot socket
			// instead.
			Exception ex = event.getLastException();
			if (ex != null)
			{
				if (ex instanceof ScanAreaHasNotBeenDefined)
				{
					// A scan area that has not been defined gets its own message, followed by a
					// return to waiting.
					_sendImagerMessage(ImagerMessage.IMAGER_MESSAGE_SCAN_FAILED_NO_SCAN_AREA_DEFINED);
					m_RoboticsStateMachine.waitingForNextPlateInThread();
				}
				else if (ex instanceof LaserAutofocusIncompatibleException)
				{
					_sendImagerMessage(ImagerMessage.IMAGER_MESSAGE_SCAN_FAILED_LASER_AUTOFOCUS_FAILED);
					m_RoboticsStateMachine.waitingForNextPlateInThread();
				}
				else if (ex instanceof SocketConnectionLostException)
				{
					// Checked before IOException, so this type gets its own message even if it is
					// an IOException subtype. The socket is then closed through the toolbar, which
					// also sets the state to idle.
					_sendImagerMessage(ImagerMessage.IMAGER_MESSAGE_SCAN_FAILED_SOCKET_CONNECTION_LOST);
					// Disable the port (if it's enabled)
					m_RoboticsControlDialogToolBar.disableConnection("ics connection lost");
				}
				else if (ex instanceof IOException)
				{
					// Other I/O failures also close the robot socket instead of returning to
					// waiting.
					_sendImagerMessage(ImagerMessage.IMAGER_MESSAGE_SCAN_SCANNER_IO_EXCEPTION);
					// Disable the port (if it's enabled)
					m_RoboticsControlDialogToolBar.disableConnection("ics socket communication error");
				}
				else if (ex instanceof UnknownResponseException)
				{
					_sendImagerMessage(ImagerMessage.IMAGER_MESSAGE_SCAN_FAILED_UNKNOWN_RESPONSE);
					m_RoboticsStateMachine.waitingForNextPlateInThread();
				}
				else
				{
					_sendImagerMessage(message);
					m_RoboticsStateMachine.waitingForNextPlateInThread();
				}
			}
			else
			{
				_sendImagerMessage(message);
				m_RoboticsStateMachine.waitingForNextPlateInThread();
			}
		}
		else if (event.getEventID() == ImageAcquirationEvent.EID_START_SCAN_NEW_WELL)
		{
			// A space and the well ID are appended when the event carries well info, otherwise the
			// bare message is used.
			String message = ImagerMessage.IMAGER_MESSAGE_START_TO_SCAN_NEW_WELL;
			if (event.getCurrentWellInfo() != null)
			{
				message += " " + event.getCurrentWellInfo().getWellID();
			}
			// Sent only while unsolicited messages are not suppressed, a setting that configure
			// can change at runtime.
			if (! BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getSuppressUnsolicited())
				_sendImagerMessage(message);
		}
		
		long dt = System.currentTimeMillis() - now;
		// Handling that takes more than 2 ms is logged with the event ID and the elapsed time.
		if (dt > 2)
			Debug.info(this, " event " + event.getEventID() + ", dt=" + dt);
	}
	
	@Override
	public void boxerImageProcessed(BoxerImageProcessEvent event)
	{
		// Either the end of all review scans or the end of a 3DD scan completes the plate and
		// sends ScanComplete.
		if (event.getEventID() == BoxerImageProcessEvent.EID_ALL_REVIEW_SCANS_FINSISHED || event.getEventID() == BoxerImageProcessEvent.EID_3DD_SCAN_FINISHED )
			finishPlateScan();
	}
	
	
	
	public void finishPlateScan()
	{
		// The shared robot-state lock is taken under a caller name. The same name is passed to
		// unlock in the finally block, so the lock is released even if sending throws.
		ConcurrencyManager.s_RobotStateLock.lock(this.getClass().getSimpleName()+".finishPlateScan"); 
		try
		{
			ScanComplete msg = new ScanComplete();
			sendResponseToRobot(msg);
		}
		finally{    ConcurrencyManager.s_RobotStateLock.unlock(this.getClass().getSimpleName()+".finishPlateScan"); }

		// Called after the lock is released, so the move to waiting happens outside the lock.
		m_RoboticsStateMachine.waitingForNextPlateInThread();
	}
	
	/**
	 * Wraps a text in an ImagerMessage and sends it under the shared robot-state lock. All the
	 * acquisition-event replies go through here.
	 */
	private void _sendImagerMessage(String message)
	{
		// Under this lock, sendResponseToRobot also synchronizes on the dialog, so the robot-state
		// lock is always taken first on this path.
		ConcurrencyManager.s_RobotStateLock.lock(this.getClass().getSimpleName()+"._sendImagerMessage"); 
		try
		{
			ImagerMessage msg = new ImagerMessage();
			msg.setImagerMessage(message);
			sendResponseToRobot(msg);
		}
		finally{    ConcurrencyManager.s_RobotStateLock.unlock(this.getClass().getSimpleName()+"._sendImagerMessage"); }
	}

	/**
	 * Send the message to the connected robot client and log it in the status table.
	 * @param msg
	 */
	public synchronized void sendResponseToRobot(RoboticsMessage msg)
	{
		String sMsg = null;
		
		// Only handler type 0 produces SOAP text. With any other type sMsg stays null and the
		// message is neither sent nor logged.
		if (m_RoboticsServerSocketManager.getRoboticsMessageHandler().getMessageHandlerType() == 0)
			sMsg = msg.getSoapMessage();
		
		if (sMsg != null)
		{
			RoboticsClientSocket rcs = m_RoboticsServerSocketManager.getRoboticsClientSocket();
			
			// With no connected client socket, nothing is sent or logged.
			if (rcs != null)
			{
				try
				{
					// Newlines are replaced by spaces so each sent message fits on one log line.
					Debug.info("Message sent: " + sMsg.replace('\n', ' '));
					rcs.sendMessage(sMsg);
					// The imager-sourced row is added only after sendMessage returns. A failed
					// send is logged as a warning and adds no row.
					StatusTableRowItem statusTableRowItem = new StatusTableRowItem(StatusTableRowItem.INFO_SOURCE_TYPE_Imager);
					statusTableRowItem.setRoboticsMessage(msg);
					insertRowToStatusTable(statusTableRowItem);
				}
				catch (Exception ex)
				{
					Debug.warn(this, "Failed to send message to robot", ex);
				}
			}
		}
	}

	public ImagerStatus getCurrentImagerStatus()
	{
		// Reports only the state machine's current state.
		ImagerStatus is = new ImagerStatus();
		is.setImagerState(m_RoboticsStateMachine.getCurrentState());
		
		return is;
	}
	
	public ImageStack getImageStack()
	{
		// A new object on each call. The base folder and review scan name are trimmed, and the
		// folder naming is m_FolderType as it stands.
		ImageStack is = new ImageStack();
		is.setBaseFolderPath(m_BaseFolderField.getText().trim());
		is.setFolderNaming(getFolderType());
		is.setReviewScanFolderName(m_ReviewScanFolder.trim());
		return is;
	}

	public PlateHeater getPlateHeater()
	{
		
		// Each call returns a new, default-constructed object.
		return new PlateHeater();
	}

	public Lamp getLamp()
	{
		return new Lamp();
	}
	
	public Plate getPlate()
	{
		return new Plate();
	}

	/**
	 * Prints the raw message text, then the parsed message and its type-specific values, to
	 * standard output. It prints "RoboticsMessage = null" when the handler has no current message.
	 */
	private void _showMessage(String messageReceived)
	{
		System.out.println();
		System.out.println("======== Message Received Start =============");
		System.out.println(messageReceived);
		System.out.println("--------- Message Received End --------------");

		RoboticsMessage rmsg = m_RoboticsServerSocketManager.getRoboticsMessageHandler().getCurrentRoboticsMessage();
		if (rmsg != null)
		{
			System.out.println("RoboticsMessage = " + rmsg.toString());
			if (rmsg instanceof Abort)
				System.out.println(" reason = " + ((Abort)rmsg).getReason());
			else if (rmsg instanceof Cancel)
				System.out.println(" reason = " + ((Cancel)rmsg).getReason());
			else if (rmsg instanceof ClientMessage)
				System.out.println(" message = " + ((ClientMessage)rmsg).getClientMessage());
			else if (rmsg instanceof ImagerMessage)
				System.out.println(" message = " + ((ImagerMessage)rmsg).getImagerMessage());
			else if (rmsg instanceof ImagerState)
				System.out.println(" state = " + ((ImagerState)rmsg).getImagerState());
			else if (rmsg instanceof ImageStack)
				System.out.println(" base folder = " + ((ImageStack)rmsg).getBaseFolderPath() + ", folder naming =" + ((ImageStack)rmsg).getFolderNaming());
			else if (rmsg instanceof LastImageStack)
				System.out.println(" LastImageStack = " + ((LastImageStack)rmsg).getLastImageStack());
			else if (rmsg instanceof Password)
				System.out.println(" Password = " + ((Password)rmsg).getPassword());
			else if (rmsg instanceof Protocol)
			{
				System.out.println(" Protocol Name = " + ((Protocol)rmsg).getProtocolName());
			}
			else if (rmsg instanceof GetProtocolList)
			{
				System.out.println(" GetProtocolList ");
			}
			else if (rmsg instanceof GetVersionNumber)
			{
				System.out.println(" GetVersionNumber ");
			}
			else if (rmsg instanceof GetSerialNumber)
			{
				System.out.println(" GetSerialNumber ");
			}
			else if (rmsg instanceof SetPlateID)
			{
				System.out.println(" SetPlateID ");
			}
			else if (rmsg instanceof ProtocolList)
			{
				// Each protocol name in the list is printed on its own line.
				Vector<String> list = ((ProtocolList)rmsg).getProtocolList();
				System.out.println("----- Protocol List -------");
				for (int i=0; i < list.size(); i++)
					System.out.println(list.elementAt(i));
			}
			else if (rmsg instanceof ImagerStatus)
			{
				System.out.println(" Imager Status : ");
				((ImagerStatus)rmsg).showInfo();
			}
		}
		else System.out.println("RoboticsMessage = null");
		System.out.println();
	}
	
	/**
	 * The field ends up blank unless all of these hold: a current protocol exists, validation
	 * returns 0, there are no change codes, and the name is not blank. Each blank case logs its
	 * reason.
	 */
	private void _updateProtocolNameField()
	{
		boolean updateBlank = true;
		
		AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
		
		if ( currentProtocol != null )
		{
			// If there is a protocol, but it is not valid, do not display anything in the field.
			int validationState = BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().validateProtocol(currentProtocol,SaveProtocolFileAction.Reason.UPDATE_PROTOCOL);

			if (validationState != 0 )
				Debug.info(this, "The protocol appears to be invalid (state " + validationState + "). Setting the name field to blank in the RC dialog...");
			else if ( currentProtocol.hasChangeCode()  )
			{
				// Logs the first change code. At debug mode 4 it also lists every change code in
				// the loop below.
				Debug.info(this, "The protocol has changed (" + currentProtocol.getChangeCodes(false).get(0).m_Name + "). Setting The name field to blank in the RC dialog...");
				if (Debug.getDebugMode() == 4)
				{
					for (ProtocolChange change:currentProtocol.getChangeCodes(true))
						Debug.debug("    Additional change code: " + change.m_Name);
				}	
			}
			else
			{
				String protocolName = currentProtocol.getNameP();
				// The name is shown trimmed. That matters for isProtocolLoaded, which compares the
				// field with the untrimmed name.
				if ( protocolName != null && protocolName.trim().length() > 0 )
				{
					m_ProtocolNameField.setText(protocolName.trim());
					updateBlank = false;
				}
				else
					Debug.info(this, "The protocol name string is empty/null. Blanking the name field in the remote control dialog.");
			}
		}
		else
			Debug.info(this, "No current protocol is active for remote control. The name field will be empty.");
		
		if( updateBlank )
			m_ProtocolNameField.setText("");
		
	}
	
	private void _clearImageStackField()
	{
		m_ImageStackField.setText("");
	}	

	private void _clearBaseFolderField()
	{
		m_BaseFolderField.setText("");
	}	

	private void _clearReviewScanFolderField()
	{
		m_ReviewScanFolderField.setText("");
	}	
	
	private void _clearAnnotationField()
	{
		m_AnnotationField.setText("");
		m_PrependLabel.setText(" ");
	}	
	
	/**
	 * Shows the new base folder and review scan folder, then derives the image stack name from the
	 * destination path by removing both prefixes.
	 */
	private void _refreshUI(ImageStack imageStack)
	{
		_updateProtocolNameField();
		
		String newBaseFolder = imageStack.getBaseFolderPath();
		String oldBaseFolder = m_BaseFolderField.getText().trim();
		// The field is written only when its text differs from the new value.
		if (!oldBaseFolder.equals(newBaseFolder))
		{
			m_BaseFolderField.setText(newBaseFolder);
		}
		
		String newReviewScanFolder =  imageStack.getReviewScanFolder();
		String oldReviewScanFolder = m_ReviewScanFolderField.getText().trim();
		if(!oldReviewScanFolder.equals(newReviewScanFolder))
		{
			m_ReviewScanFolderField.setText(newReviewScanFolder);
		}

		// Update the Image stack field
		AcquisitionSessionManager asm = AcquisitionSessionManager.getSharedInstance();
		if (asm.getImageStackDestinationFolder() != null )
		{
			String imageStackString = asm.getImageStackDestinationFolder().getAbsolutePath();
			// Example with "/" as the separator: destination "/data/base/review/stack1", base
			// "/data/base" and review "review". The first replace gives "review/stack1" and the
			// second gives "stack1". String.replace removes every occurrence, not only the leading
			// one.
			imageStackString = imageStackString.replace(getBaseFolderField() + File.separator, "");
			// The review-scan removal is skipped when that field is empty.
			if (!getReviewScanFolderField().isEmpty())
				imageStackString = imageStackString.replace(getReviewScanFolderField() + File.separator, "");
			setImageStack(imageStackString);
		}
	}
	
	/**
	 * Used when the connection is enabled. It reloads the protocol name and clears the image
	 * stack, base folder and annotation with the prepend flag, but leaves the review scan field as
	 * it is.
	 */
	public void updateTheUI()
	{
		_updateProtocolNameField();
		_clearImageStackField();
		_clearBaseFolderField();	
		_clearAnnotationField();		
	}
	

	/**
	 * Unlike updateTheUI, blanks every field including the protocol name and the review scan
	 * folder, without looking up the protocol again.
	 */
	public void clearUI()
	{
		m_ProtocolNameField.setText("");
		m_ImageStackField.setText("");
		m_BaseFolderField.setText("");
		m_ReviewScanFolderField.setText("");
		m_AnnotationField.setText("");
		m_PrependLabel.setText(" ");
	}	

	public BoxerAppWindow getMainFrame()
	{
		return m_MainFrame;
	}
	
	public RoboticsStateMachine getRoboticsStateMachine()
	{
		return m_RoboticsStateMachine;
	}
	
	/**
	 * A DefaultTableModel whose cells can never be edited. Both tables use it.
	 */
	private class StatusTableModel extends DefaultTableModel
	{
		public StatusTableModel()
		{
			super();
		}
		
		/**
		 * Every cell returns false, whatever the row or column.
		 */
		@Override
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}
		
	}
	
	/**
	 * Queue consumer that inserts status rows at the top of the table model.
	 */
	private class InsertRowToStatusTableConsumer implements IQueueConsumer
	{
		/**
		 * The model that queued rows are inserted into, here the status table's model.
		 */
		private DefaultTableModel m_Model;
		public InsertRowToStatusTableConsumer(DefaultTableModel model)
		{
			m_Model = model;
		}
		
		/**
		 * Insert the given StatusTableRowItem as the first row of the model.
		 * @throws Exception 
		 */
		@Override
		public void process(final Object item) throws Exception
		{
			// The row is handed from a SwingWorker background thread to the event dispatch
			// thread through invokeLater. insertRowToMessageTable also runs on the EDT, directly
			// when already there or through invokeLater.
			new SwingWorker<Void,Void>()
			{
				@Override
				protected Void doInBackground() throws Exception
				{
					// Names the worker thread so it can be told apart in thread dumps.
					Thread.currentThread().setName("InsertRowsBThread");

					// Get the object array
					final Object[] objectArr = ((StatusTableRowItem)item).getObjectList();
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							// Runs on the event dispatch thread. Index 0 keeps the newest status
							// row on top.
							m_Model.insertRow(0,objectArr);
						}
					});
					
					return null;
				}
			}.execute();
		}
	}
	
	/**
	 * A snapshot of the annotation and prepend flag taken when startScanning runs. Edits to the
	 * dialog after that do not reach the running scan's TIF naming.
	 */
	private class RoboticsTiffNamingOptions implements IRunTiffNamingOptions
	{
		private boolean m_IsPrepend;
		private String m_Annotation;
		
		/**
		 * Constructor.
		 * @param annotation
		 */
		public RoboticsTiffNamingOptions(String annotation, boolean isPrependAnnotation)
		{
			m_Annotation = annotation;
			m_IsPrepend = isPrependAnnotation;
		}
		
		public String getAnnotation()
		{
			return m_Annotation;
		}
		
		public boolean isPrependAnnotation()
		{
			return m_IsPrepend;
		}
	}
	
	/**
	 * Non-floating toolbar with Save, Copy and Enable/Disable. The Enable button's text is the
	 * connection state, which enableConnection and disableConnection keep up to date.
	 */
	private class RoboticsControlDialogToolBar extends JToolBar
	{		
		private final static int Y_POSITION_OFFSET =  10;
		private final ImageIcon m_SaveIcon;
		private final ImageIcon m_CopyIcon;

		private JButton m_SaveButton = null;
		private JButton m_CopyButton = null;
		private JButton m_EnableButton = null;
		
		/**
		 * Constructor
		 */
		public RoboticsControlDialogToolBar()
		{
			// Loaded before _buildToolBar, which puts them on the buttons.
			m_SaveIcon = SimpleImageIcon.loadImageIcon("/images/save20.gif");
			m_CopyIcon	= SimpleImageIcon.loadImageIcon("/images/clone.gif");
			_buildToolBar();
			_addListeners();
		}
		
		private void _buildToolBar()
		{
			setFloatable(false); 
			setRollover(true);
			setBorder(GuiUtil.emptyBorder);

			// Width in pixels of the blank space on each side of a separator.
			int offset = 2;

			_addSpace(4);
			
			m_SaveButton = new JButton("Save");
			m_SaveButton.setIcon(m_SaveIcon);
			// The text is cleared after construction so the button shows only its icon, with the
			// tooltip as its label.
			m_SaveButton.setText(null);
			m_SaveButton.setToolTipText("Save the remote control session log...");
			m_SaveButton.setFocusable(false);
			add(m_SaveButton);
			
			_addSpaceWithSeparator(offset);
			
			m_CopyButton = new JButton("Copy");
			m_CopyButton.setIcon(m_CopyIcon);
			m_CopyButton.setText(null);
			m_CopyButton.setToolTipText("Copy the remote control session log to clipboard...");
			m_CopyButton.setFocusable(false);
			add(m_CopyButton);
			
			_addSpaceWithSeparator(offset);
			
			// This button keeps its text, because the action handler reads "Enable" or "Disable"
			// as the current state.
			m_EnableButton = new JButton("Enable");
			m_EnableButton.setToolTipText("Enable/Disable the remote control port. The title bar shows the current state.");
			m_EnableButton.setFocusable(false);
			add(m_EnableButton);
		}
		
		private void _addListeners()
		{
			m_SaveButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Placeholder. Not implemented yet.
				}
			});
			m_CopyButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Placeholder. Not implemented yet.
				}
			});
			m_EnableButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Registers the dialog with the main window for image-process events, which is
					// the only way boxerImageProcessed is reached.
					BoxerAppWindow.getSharedInstance().addBoxerImageProcessEventListener(RoboticsControlDialog.this);
					
					
					// "Enable" means the connection is currently off, so this press turns it on.
					// Any other text turns it off.
					if (m_EnableButton.getText().trim().equals("Enable"))
					{
						// disable "X" button
						s_Instance.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
						
						// Set before enableConnection, which sets the title back to disabled if
						// socket creation throws.
						setTitle(TITLE_BAR_STATE_ENABLED);

						updateTheUI();
						
						{
							// Create the socket
							enableConnection();
							// if something goes wrong disable back
						}
					}
					else
					{
						// Closes the socket, then restores dispose-on-close once the connection is
						// off.
						setTitle(TITLE_BAR_STATE_DISABLED);
						
						// destroy socket
						disableConnection("button push");
						// enable "X" button
						s_Instance.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					}
				}
			});
		}
		
		/** 
		 * Add a spacer to the tool bar.
		 * @param width
		 */
		private void _addSpace(int width)
		{
			// A separator with a size adds blank space of the given width.
			addSeparator(new Dimension(width,2));
		}
		
		/** 
		 * Add a spacer with a separator to the tool bar.
		 * @param width
		 */
		private void _addSpaceWithSeparator(int width)
		{
			// Blank space, a visible separator, then the same blank space again.
			addSeparator(new Dimension(width,2));
			addSeparator();
			addSeparator(new Dimension(width,2));
		}	
	
		
		public void enableConnection()
		{
			// Read from configuration only for the status and log text. createServerSocket is
			// called without it.
			int port = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getAutomationServerSocketPort();
			try
			{
				ScanManager sm = ScanManager.getSharedInstance();
				// Enabling is refused while a scan is in progress. The method then returns with
				// only a status message.
				if (sm.isScanInProcess())
				{
					showStatus("Can't enable remote control mode while a scan is in progress.");
					return;
				}
				
				showStatus("Creating the remote control socket at port " + port + "...");
				Debug.info("Creating the remote control socket at port " + port + "...");
				// The button becomes Disable and the state machine starts waiting only after the
				// socket is created without an exception.
				m_RoboticsServerSocketManager.createServerSocket();
				m_EnableButton.setText("Disable");
				setTitle(TITLE_BAR_STATE_ENABLED);
				showStatus("The remote control socket has been enabled on port " + port + ".");
				m_RoboticsStateMachine.waitingForNextPlateInThread(); 
			}
			catch (Exception ex)
			{
				// On failure the button stays Enable and the title shows disabled, so the next
				// press tries again.
				showStatus("Failed to create the remote control socket at port " + port + ": " + ex.getMessage());
				Debug.warn("Failed to create the remote control socket at port " + port + ": " + ex.getMessage());
				m_EnableButton.setText("Enable");
				setTitle(TITLE_BAR_STATE_DISABLED);
			}
		}
		
		public void disableConnection(String reason)
		{
			try
			{
				// The inner try only logs a failure to close, so the button, title and state are
				// still reset after a close that fails.
				showStatus("Closing the remote control socket...");
				Debug.info("Closing the remote control socket (reason: " + reason + ")...");
				try
				{
					m_RoboticsServerSocketManager.closeServerSocket();
				}
				catch (Exception exx)
				{
					Debug.info("Failed to close the remote control socket");
				}
				m_EnableButton.setText("Enable");
				setTitle(TITLE_BAR_STATE_DISABLED);
				showStatus("The remote control socket has been disabled.");
				// The state goes back to idle and a new status row records it.
				m_RoboticsStateMachine.setCurrentState(RoboticsMessage.IMAGER_STATE_IDLE); // reset the state
				StatusTableRowItem statusTableRowItem = m_RoboticsStateMachine.getCurrentStatusTableRowItem(); 
				insertRowToStatusTable(statusTableRowItem);
			}
			catch (Exception ex)
			{
				showStatus("Failed to close the remote control socket: " + ex.getMessage());
				Debug.warn("Failed to close the remote control socket: " + ex.getMessage());
			}
		}
		
		
		
	}

	public String getFolderType()
	{
		return m_FolderType;
	}

	public void setFolderType(String folderType)
	{
		m_FolderType = folderType;
	}
	
	/**
	 * Return the image stack destination folder of the current scan.
	 * @return
	 */
	public File getCurrentImageStackDestinationFolder()
	{
		return m_CurrentImageStackDestinationFolder;
	}

	
	/**
	 * Return whether the protocol field in the dialog matches the current protocol.
	 * @return
	 */
	public boolean isProtocolLoaded()
	{
		// The field is trimmed and compared with the protocol's name as is, case-sensitive. An
		// empty field or no current protocol gives false.
		boolean isLoaded = false;
		AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
		if ( currentProtocol != null  )
		{
			String currentProtocolName = currentProtocol.getNameP();
			String fieldText = m_ProtocolNameField.getText().trim();
			if ( !fieldText.equals("") && fieldText.equals(currentProtocolName) )
			{
				isLoaded = true;
			}
		}
		
		return isLoaded;
	}
	

	/**
	 * Return whether all channels of the current protocol use Brightfield excitation. 
	 * @return
	 */
	public boolean isBrightfieldOnly()
	{
		// No current protocol gives false. A protocol with no wavelengths gives true, because the
		// loop never runs. Otherwise every excitation filter name must equal "Brightfield"
		// exactly.
		boolean isBrightfieldOnly = true;
		AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
		if ( currentProtocol != null  )
		{
			for (Wavelength wvl: currentProtocol.getWavelengths())
			{
				if (!wvl.getExFilterName().equals("Brightfield"))
				{
					isBrightfieldOnly = false;
					break;
				}
			}
		}
		else isBrightfieldOnly = false;
		
		return isBrightfieldOnly;
	}
	
	
	/**
	 * Return true if the base folder field and the image stack field are non-empty.
	 * @return
	 */
	public boolean isImageStackAssigned()
	{
		boolean isImageStackAssigned = false;
		
		// Both the base folder and the image stack fields must be non-blank after trimming.
		if ( !m_BaseFolderField.getText().trim().equals("") && !m_ImageStackField.getText().trim().equals("") )
			isImageStackAssigned = true;
		
		return isImageStackAssigned;
	}
	

	/**
	 * Method to configure client and Boxer application runtime options.
	 * Currently, the only supported option is suppressing unsolicited responses
	 * to given remote control requests.
	 *
	 * @param: configure - configuration options object
	 */
	public void configure(Configure configure)
	{
		// The option is the SuppressUnsolicited value of the request. Anything other than "true",
		// ignoring case, turns suppression off, and a null or empty string leaves the setting unchanged.
		String strOption = configure.getSuppressUnsolicitied();
		if (strOption == null || strOption.isEmpty())
			return;
		boolean suppress = Boolean.parseBoolean(strOption);
		// The stored value is read by imageAcquirationStatusChanged before it sends new-well
		// messages.
		BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().setSuppressUnsolicited(suppress);
	}

}
