/*
 * Shows a Swing panel where the user checks diagnostic files in a checkbox tree and packs them
 * into one ZIP file. _init builds the comment area, tree and buttons, and _initTree then fills
 * group nodes with BaseNode subclasses. The renderer and editor draw each BaseNode's isSelected
 * flag as a checkbox and write clicks back to it. Create ZIP walks the tree: checked FileNodes
 * give paths, a checked NewProtocolNode first writes the current protocol to disk, and checked
 * ICSLogNode and SnapshotNode entries set flags. Zipper then builds the archive on a SwingWorker
 * thread and reports progress in the status label. Protocol-change and log-rotation events rebuild
 * the matching parts of the tree.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.frames.BaseFirmwareUpdater;
import com.api.applications.boxer.ui.lookandfeel.IUISplitPane;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.icsconnector.ui.dialogs.ScannerSnapshotDialog;
import com.api.icsconnector.utils.ScpHandler;
import com.api.icsconnector.utils.SshHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Listens to its own three buttons, to current-protocol events and to main-frame requests, all
 * wired in _init.
 */
@SuppressWarnings("serial")
public class StateRecorderTreePanel extends JPanel implements ActionListener, CurrentProtocolListener, MainFrameListener {

	/**
	 * Frame whose glass pane Zipper uses to block input while zipping; it is also the owner of the
	 * scanner snapshot dialog.
	 */
	private JFrame 								m_Parent;
	private JTree								m_Tree;
	private JButton 							m_AddButton;
	private JButton 							m_ZipButton;
	private JToggleButton 						m_ShowPathButton;
	private JLabel 								m_Status;
	/**
	 * Created on the first Add click and reused after that, so its start directory and
	 * multi-select setting are applied only once.
	 */
	private BugFixFileChooser		m_AddFileChooser;

	private BaseApplication					m_Application;

	/**
	 * Group nodes are kept in fields so later calls can insert children under them without
	 * searching the tree.
	 */
	private DefaultMutableTreeNode 				m_IncellConfigFileNode;
	private DefaultMutableTreeNode 				m_IcsLogFileNode;
	private DefaultMutableTreeNode 				m_RoboticsLogFileNode;
	private DefaultMutableTreeNode 				m_IncellLogFilesNode;
	private DefaultMutableTreeNode 				m_AddtionalFilesNode;
	/**
	 * Reset to false on each Create ZIP click and set to true by _walk only if the snapshot entry
	 * is checked; Zipper gets it as a plain boolean copy.
	 */
	private Boolean								m_DoICSSnapshot;
	private DefaultMutableTreeNode				m_CurrentProtocolFileNode;
	private JTextArea							m_CommentArea;
	private Boolean								m_DoICSLogFile = false;

	/**
	 * Static and not final: every constructor overwrites it with its application name, so all
	 * panels share the name of the last one built.
	 */
	static String					IN_CELL_LOG_FILES = " Log Files";
	static final String 					ROBOTICS_LOG_FILE             = "Robotics Log File";
	static final String 					ICS_LOG_FILE             = "ICS Snapshot";
	static String						IN_CELL_CONFIGURATION_FILE = " Configuration File";

	static final String 					CURRENT_PROTOCOL         = "Current Protocol";
	/**
	 * Emptied and refilled from the newest log file each time a LOG_FILE_ROTATED event arrives.
	 */
	private DefaultMutableTreeNode 				m_LatestSessionLogFileNode;

	/**
	 * Passes application as the ID and docType as the version of a new StateRecorderApplication,
	 * which also sets up Debug logging.
	 */
	public StateRecorderTreePanel(JFrame parent, String application, String docType){
		super();
		m_Application = new StateRecorderApplication(application, docType);
		
		// Must run before _init, because _initTree reads these labels to name the group nodes.
		IN_CELL_LOG_FILES = m_Application.getApplicationName() + " Log Files";
		IN_CELL_CONFIGURATION_FILE = m_Application.getApplicationName() + " Configuration Files";

		_init(parent);
	}
	
	public StateRecorderTreePanel(JFrame parent, BaseApplication application){
		super();
		m_Application = application;
		
		IN_CELL_LOG_FILES = m_Application.getApplicationName() + " Log Files";
		IN_CELL_CONFIGURATION_FILE = m_Application.getApplicationName() + " Configuration Files";

		_init(parent);
	}

	/**
	 * An application object whose construction turns off log rotation and writes its properties to
	 * the shared log file.
	 */
	public class StateRecorderApplication extends BaseApplication{
		public StateRecorderApplication(String applicationID, String applicationVersion) {
			super(applicationID, applicationVersion);
			// This is a utility call that prevents the log files from rotating.
			Debug.setUseRotatingLogFiles(false);
			Debug.setMaxNumberRotatingLogFiles(10);
			// Logs properties into the file BoxerUtil names as the full log file.
			logProperties(BoxerUtil.getSharedInstance().getFullLogFileName());
		}
	}

	/**
	 * The model must be set before _initTree fills it, and listeners are registered last, so
	 * events never arrive before the group nodes exist.
	 */
	public void _init(JFrame parent){
		setLayout(new BorderLayout());
		setBorder(new TitledBorder("Select the files to be included in the ZIP file..."));

		m_Parent = parent;
		// The top part of the panel is for a comment area
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(new JLabel("Add a comment (optional):"), BorderLayout.NORTH);
		m_CommentArea = new JTextArea();
		topPanel.add(new JScrollPane(m_CommentArea), BorderLayout.CENTER);

		// The bottom part of the panel is for a tree and some button
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());

		// Create and populate the Tree
		m_Tree = new JTree();
		// The renderer and editor both draw BaseNode entries as checkboxes; making the tree
		// editable lets a click enter the editor and toggle the flag.
		m_Tree.setCellRenderer(new IncellStateRecorderFileRenderer());
		m_Tree.setCellEditor(new IncellStateRecorderFileEditor(m_Tree));
		m_Tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode ("Files")));
		m_Tree.setEditable(true);
		// A JTree shows per-cell tooltips only after it is registered with the ToolTipManager;
		// here they carry each node's full path.
		ToolTipManager.sharedInstance().registerComponent(m_Tree);
		bottomPanel.add(new JScrollPane(m_Tree), BorderLayout.CENTER);

		// Add the buttons to the bottom panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		m_ShowPathButton = new JToggleButton("Show Paths");
		m_AddButton = new JButton("Add Addtional Files");
		m_ZipButton = new JButton("Create ZIP");

		m_ShowPathButton.addActionListener(this);
		m_AddButton.addActionListener(this);
		m_ZipButton.addActionListener(this);

		buttonPanel.add(m_ShowPathButton);
		buttonPanel.add(m_AddButton);
		buttonPanel.add(m_ZipButton);
		bottomPanel.add(buttonPanel, BorderLayout.SOUTH);

		// Create a Status Label
		m_Status = new JLabel("      ", JLabel.LEFT);

		// Add to the split pane
		JSplitPane sp = new IUISplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, bottomPanel);
		// Leaves an 80-pixel strip for the comment area above the tree.
		sp.setDividerLocation(80);
		add(sp, BorderLayout.CENTER);

		// Add the status label
		add(m_Status, BorderLayout.SOUTH);

		_initTree();

		// Register listeners
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, (CurrentProtocolListener) this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.MAINFRAME_REQUEST_PROPERTY, (MainFrameListener) this);
	}

	/****************************************************************************
	 * Handle user actions
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Refresh path display
		if (event.getSource() == m_ShowPathButton) {
			// Toggling the button changes what FileNode.toString returns, so each FileNode is
			// marked changed so that its label is measured and drawn again.
			_refreshTreeFileNodes((DefaultMutableTreeNode) m_Tree.getModel().getRoot());
		}

		// Create ZIP file
		if (event.getSource() == m_ZipButton) {
			// A set, so a path reached twice, for example a file added again under Additional
			// Files, is zipped only once.
			HashSet<String> files = new HashSet<>();
			m_DoICSSnapshot = new Boolean(false);
			m_DoICSLogFile = new Boolean(false);
			_walk((DefaultMutableTreeNode) m_Tree.getModel().getRoot(), files);
			// Timestamp for the suggested file name, which is placed on the desktop with a fixed
			// prefix and a .zip suffix.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
			BugFixFileChooser fc = new BugFixFileChooser("Create ZIP File");
			String zipFile = Platform.getDesktopDir() + File.separator + "INCellSnapshot_" + sdf.format(Calendar.getInstance().getTime()) + ".zip";
			fc.setSelectedFile(new File(zipFile));
			fc.setFileFilter(new FileNameExtensionFilter("Compressed Files", "zip"));
			// The Zipper starts only if the user approves. A temporary protocol file that _walk
			// already wrote stays on disk even if the dialog is cancelled.
			if (fc.showDialog(null, "Save") == BugFixFileChooser.APPROVE_OPTION) {
				final String destinationZipFile = fc.getSelectedFile().getAbsolutePath();
				// execute returns at once; the Zipper constructor has already blocked the frame,
				// and done() unblocks it.
				new Zipper(destinationZipFile, files, m_DoICSSnapshot, m_DoICSLogFile).execute();
			}
		}

		// Add addtional files
		if (event.getSource() == m_AddButton) {
			// The chooser opens in the folder that contains the Debug log path.
			File file = new File(Debug.getLogPath());
			if (m_AddFileChooser == null) {
				m_AddFileChooser = new BugFixFileChooser("Select Additional Files");
				m_AddFileChooser.setCurrentDirectory(file.getParentFile());
				m_AddFileChooser.setMultiSelectionEnabled(true);
			}
			// Each chosen file becomes a checked entry under Additional Files.
			if (m_AddFileChooser.showDialog(null, "Add") == BugFixFileChooser.APPROVE_OPTION) {
				File[] files = m_AddFileChooser.getSelectedFiles();
				for (File file2 : files) {
					_addAdditionalFile(file2);
				}
			}
		}
	}

	/****************************************************************************
	 * Handle events
	 */
	@Override
	public void protocolChange(CurrentProtocolEvent event) {
		// Replaces the Current Protocol entry with the protocol that is current now.
		_attachProtocolFile();
	}

	@Override
	public void mainFrameRequest(MainFrameEvent event) {
		// Only the Latest Session group is rebuilt; Past Sessions keeps what it had at start-up.
		if ( event.getId() == MainFrameEvent.LOG_FILE_ROTATED) {
			// The code treats the last element of the sorted list as the newest session.
			File[] files = Debug.getSortedLogFiles(Debug.getLogPath());

			// removeAllChildren does not notify the model, which is why reload is called on this
			// node afterwards.
			m_LatestSessionLogFileNode.removeAllChildren();
			if (files != null && files.length > 0) {
				_attachLogFiles(m_LatestSessionLogFileNode, files[files.length - 1], true);
			}
			((DefaultTreeModel) m_Tree.getModel()).reload(m_LatestSessionLogFileNode);
		}
	}

	/****************************************************************************
	 * Initialize the tree using defaults
	 */
	private void _initTree() {
		// Root children end up in this order: log files, configuration, Current Protocol, ICS
		// Snapshot, robotics logs, Additional Files, because the protocol group is inserted at
		// index 2 after the first three groups exist.
		BaseNode node = null;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_Tree.getModel().getRoot();
		DefaultMutableTreeNode parent = null;
		DefaultMutableTreeNode child  = null;
		
		m_IncellLogFilesNode = new DefaultMutableTreeNode(IN_CELL_LOG_FILES);
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(m_IncellLogFilesNode, root, root.getChildCount());
		m_IncellLogFilesNode.setAllowsChildren(true);
		// Add Latest Session
		parent = m_IncellLogFilesNode;
		child  = new DefaultMutableTreeNode("Latest Session");
		m_LatestSessionLogFileNode = child;
		m_LatestSessionLogFileNode.setAllowsChildren(true);
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, parent, parent.getChildCount());
		// The newest log file is checked by default, and older sessions are listed unchecked.
		File[] files        = Debug.getSortedLogFiles( Debug.getLogPath() );
		if ( files != null && files.length > 0 ) {
			_attachLogFiles(child, files[files.length - 1], true);
		}

		// Add past sessions
		parent = new DefaultMutableTreeNode("Past Sessions");
		m_LatestSessionLogFileNode.setAllowsChildren(true);
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(parent, m_IncellLogFilesNode, m_IncellLogFilesNode.getChildCount());
		int counter = 1;
		if (files != null) {
			// Walks from the second-newest file back to the oldest. With 4 files, files[2] becomes
			// "Latest Session - 1", files[1] becomes "- 2" and files[0] becomes "- 3".
			for (int i = files.length - 2; i >= 0; i--) {
				child  = new DefaultMutableTreeNode(" Latest Session - " + counter++);
				child.setAllowsChildren(true);
				((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, parent, parent.getChildCount());
				_attachLogFiles(child, files[i], false);
			}
		}

		// Add configuration file
		child  = new DefaultMutableTreeNode( IN_CELL_CONFIGURATION_FILE);
		// Must be assigned before _attachConfigFiles, which inserts under this field rather than
		// under its parameter.
		m_IncellConfigFileNode = child;
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, root, root.getChildCount());
		_attachConfigFiles(child);

		// Add ICS log file and snapshot
		BoxerConfigEngine config = BoxerConfigEngine.getSharedInstance();
		parent = m_IcsLogFileNode = new DefaultMutableTreeNode(ICS_LOG_FILE);
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(parent, root, root.getChildCount());

		// Add the path to the log
		String nodeText = "Latest log file from " + config.getBoxerApplicationConfigInfo().getScannerHostName();
		// For ICS entries, the path field holds display text, not a file; _walk reads only their
		// isSelected flag. The log entry starts unchecked and the snapshot entry starts checked.
		node = new ICSLogNode(nodeText, false);
		child   = new DefaultMutableTreeNode(node);
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, parent, parent.getChildCount());
		m_Tree.scrollPathToVisible(new TreePath(child.getPath()));

		// Add the snapshot entry so that a snapshot can be created automatically
		nodeText = "Capture snapshot from " + config.getBoxerApplicationConfigInfo().getScannerHostName();
		node = new SnapshotNode(nodeText, true);
		child   = new DefaultMutableTreeNode(node);
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, parent, parent.getChildCount());
		m_Tree.scrollPathToVisible(new TreePath(child.getPath()));

		// Add current protocols
		_attachProtocolFile();

		// Add robotic logs
		parent = new DefaultMutableTreeNode(ROBOTICS_LOG_FILE);
		m_RoboticsLogFileNode = parent;
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(parent, root, root.getChildCount());
		// Three fixed Windows paths are checked; each one is added unchecked only if the file
		// exists, so the group may stay empty.
		String path = "C:" + File.separator + "Program Files (x86)" + File.separator + "PAA" + File.separator + "Overlord3" + File.separator + "tracelog.txt";
		if ( (new File(path)).exists() ) {
			BaseNode node2 = new FileNode(path, false);
			child   = new DefaultMutableTreeNode(node2);
			((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, parent, parent.getChildCount());
		}
		path = "C:" + File.separator + "Program Files" + File.separator + "HighRes Biosolutions" + File.separator + "Cellario" + File.separator + "ErrorLog.txt";
		if ( (new File(path)).exists() ) {
			BaseNode node2 = new FileNode(path, false);
			child   = new DefaultMutableTreeNode(node2);
			((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, parent, parent.getChildCount());
		}
		path = "C:" + File.separator + "Program Files" + File.separator + "HighRes Biosolutions" + File.separator + "Cellario" + File.separator + "Debug.txt";
		if ( (new File(path)).exists() ) {
			BaseNode node2 = new FileNode(path, false);
			child   = new DefaultMutableTreeNode(node2);
			((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, parent, parent.getChildCount());
		}

		// Add addtional files placeholder
		parent = new DefaultMutableTreeNode("Additional Files");
		m_AddtionalFilesNode = parent;
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(parent, root, root.getChildCount());
	}

	/****************************************************************************
	 * Navigate through the tree and collect selected files.
	 * This will also create temporary protocol files.
	 * @param node
	 * @param files
	 */
	private void _walk(DefaultMutableTreeNode node, HashSet<String> files) {
		// Depth-first and pre-order. Group nodes carry a String, match no branch and are only
		// recursed into.
		Object object = node.getUserObject();
		if (object instanceof FileNode) {
			FileNode fileNode = (FileNode) object;
			if (fileNode.isSelected) {
				files.add(fileNode.path);
			}
		}
		// Since we can not find the file for CURRENT_PROTOCOL we create a temp file.
		else if (object instanceof NewProtocolNode) {
			NewProtocolNode protocolNode = (NewProtocolNode) object;
			if (protocolNode.isSelected) {
				try {
					File file = new File(protocolNode.path);
					// The protocol is written to the planned path before the path is added. If
					// writing throws, the path is left out and no message is shown.
					ProtocolConfig.writeFile(ProtocolConfig.getCurrentProtocol(), file, null);
					files.add(protocolNode.path);
				} catch (Exception e) {} // eat exception
			}
		}
		else if (object instanceof SnapshotNode) {
			SnapshotNode snapshotNode = (SnapshotNode) object;
			if (snapshotNode.isSelected) {
				// Only ever set to true here; the caller resets it before each walk.
				m_DoICSSnapshot = true;
			}
		}
		else if (object instanceof ICSLogNode) {
			ICSLogNode logFileNode = (ICSLogNode) object;
			if (logFileNode.isSelected) {
				m_DoICSLogFile = true;
			}
		}

		// Recurse
		for (int i=0; i<node.getChildCount(); i++) {
			_walk((DefaultMutableTreeNode) node.getChildAt(i), files);
		}
	}

	/****************************************************************************
	 * Navigate through the tree and change the node names appropriately.
	 * @param node
	 */
	private void _refreshTreeFileNodes(DefaultMutableTreeNode node) {
		// Only FileNode entries are marked changed; group labels never depend on the toggle.
		Object object = node.getUserObject();
		if (object instanceof FileNode) {
			((DefaultTreeModel) m_Tree.getModel()).nodeChanged(node);
		}
		// Recurse
		for (int i=0; i<node.getChildCount(); i++) {
			_refreshTreeFileNodes((DefaultMutableTreeNode) node.getChildAt(i));
		}
	}

	/****************************************************************************
	 * Attach the current protocol.
	 */
	private void _attachProtocolFile() {
		// With no current protocol the tree is left as it is, including any earlier protocol
		// entry.
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if (protocol != null) {
			// Create the protocol group node, or remove the previous protocol files
			if (m_CurrentProtocolFileNode == null) {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_Tree.getModel().getRoot();
				// Index min(2, count): at start-up the root holds log, configuration and ICS
				// groups, so the protocol group goes at index 2, just before ICS Snapshot.
				m_CurrentProtocolFileNode = new DefaultMutableTreeNode(CURRENT_PROTOCOL);
				((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(m_CurrentProtocolFileNode, root, Math.min(2, root.getChildCount()));
			}
			else {
				Enumeration<?> children = m_CurrentProtocolFileNode.children();
				while (children.hasMoreElements()) {
					MutableTreeNode child = (MutableTreeNode) children.nextElement();
					((DefaultTreeModel) m_Tree.getModel()).removeNodeFromParent(child);
				}
			}

			BaseNode node = null;
			// Try to find a file. If not found then construct one
			String path = null;
			// A saved protocol is shown as a FileNode pointing at its file. An unsaved one gets a
			// NewProtocolNode whose path is the protocol directory, a separator, the protocol name
			// and XAQP_SUFFIX; _walk writes the file there when zipping.
			if (protocol.getFileP() != null) {
				path = protocol.getFileP().getAbsolutePath();
				node = new FileNode(path, true);
			}
			else {
				path = String.format("%s%s%s%s", PreferenceConfigInfo.getSharedInstance().getApplicationAcquisitionProtocolDir(), File.separator, protocol.getNameP(), ProtocolConfigConstants.XAQP_SUFFIX);
				node = new NewProtocolNode(path, true);
			}

			DefaultMutableTreeNode child = new DefaultMutableTreeNode(node);
			((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, m_CurrentProtocolFileNode, m_CurrentProtocolFileNode.getChildCount());
			m_Tree.scrollPathToVisible(new TreePath(child.getPath()));
		}
	}

	/****************************************************************************
	 * Attach files.
	 * @param node
	 * @param logFile
	 */
	private void _attachLogFiles(DefaultMutableTreeNode node, File logFile, boolean selected) {
		FileNode fileNode = null;
		DefaultMutableTreeNode child = null;

		fileNode = new FileNode(logFile.getAbsolutePath(), selected);
		child   = new DefaultMutableTreeNode(fileNode);
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, node, node.getChildCount());
		// Scrolling to a checked entry expands its parents; unchecked past-session entries stay
		// collapsed.
		if (selected) {
			m_Tree.scrollPathToVisible(new TreePath(child.getPath()));
		}

		int count = 0;
		File logFile2 = null;
		while (true) {
			logFile2 = new File(logFile.getAbsolutePath().replace(".txt", String.format(".%03d.txt", count++)));
			if (!logFile2.exists()) {
				break;
			}
			fileNode = new FileNode(logFile2.getAbsolutePath(), selected);
			child   = new DefaultMutableTreeNode(fileNode);
			((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, node, node.getChildCount());
			if (selected) {
				m_Tree.scrollPathToVisible(new TreePath(child.getPath()));
			}
		}
	}

	/****************************************************************************
	 * Attach files.
	 * @param node
	 */
	private void _attachConfigFiles(DefaultMutableTreeNode node) {
		FileNode fileNode = null;
		DefaultMutableTreeNode child = null;

		// Add existing files with selection
		String[] paths = null;

		BoxerConfigEngine config =BoxerConfigEngine.getSharedInstance();

		String inCellConfigFile = config.getBoxerApplicationConfigInfo().getConfigFilePath();
		// The main and default configuration files are added checked. The four files further down
		// are added unchecked, and any missing file is skipped.
		if ( (new File(inCellConfigFile)).exists() ) {
			fileNode = new FileNode(inCellConfigFile, true);
			child   = new DefaultMutableTreeNode(fileNode);
			((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, m_IncellConfigFileNode, m_IncellConfigFileNode.getChildCount());
			m_Tree.scrollPathToVisible(new TreePath(child.getPath()));

		}

		String inCellDefaultConfigFile = config.getBoxerApplicationConfigInfo().getDefaultConfigFilePath();
		if ( (new File(inCellDefaultConfigFile)).exists() ) {
			fileNode = new FileNode(inCellDefaultConfigFile, true);
			child   = new DefaultMutableTreeNode(fileNode);
			((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, m_IncellConfigFileNode, m_IncellConfigFileNode.getChildCount());
			m_Tree.scrollPathToVisible(new TreePath(child.getPath()));

		}

		// Add existing files without selection
		paths = new String[] {
				BoxerConfigEngine.getSharedInstance().getDeltaVisionObjectiveLensConfigPath().getAbsolutePath(),
				PreferenceConfigInfo.getSharedInstance().getApplicationHeatMapConfigFilePath(),
				PreferenceConfigInfo.getSharedInstance().getApplicationWavelengthManagerFilePath(),
				PreferenceConfigInfo.getSharedInstance().getUserWavelengthManagerFilePath(),
		};
		for (String path : paths) {
			if (new File(path).exists()) {
				fileNode = new FileNode(path, false);
				child   = new DefaultMutableTreeNode(fileNode);
				((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, m_IncellConfigFileNode, m_IncellConfigFileNode.getChildCount());
			}
		}
	}

	/****************************************************************************
	 * Add an additional file
	 * @param additionalFile
	 */
	private void _addAdditionalFile(File additionalFile) {
		FileNode fileNode = new FileNode(additionalFile.getAbsolutePath(), false);
		// Files the user picks explicitly are always added checked.
		fileNode.isSelected = true;
		DefaultMutableTreeNode child   = new DefaultMutableTreeNode(fileNode);
		((DefaultTreeModel) m_Tree.getModel()).insertNodeInto(child, m_AddtionalFilesNode, m_AddtionalFilesNode.getChildCount());
		m_Tree.scrollPathToVisible(new TreePath(child.getPath()));
	}

	/************************************************************
	 * This class is a BaseNode for the files to be zipped.
	 ***********************************************************/
	public class BaseNode {
		// The path for this node
		public String path;
		// A flag in case the node is selectable.
		public boolean isSelected = false;

		public BaseNode(String path, boolean selection) {
			this.path = path;
			isSelected = selection;
		}

		public String getPath() {
			return path;
		}

		/**
		 * The renderer and editor use this as the checkbox label; subclasses that do not override
		 * it show the raw path field.
		 */
		@Override
		public String toString() {
			return path;
		}
	}

	/************************************************************
	 * This class implements a Node for a Protocol
	 ***********************************************************/
	public class NewProtocolNode extends BaseNode {
		public NewProtocolNode(String path, boolean selection) {
			super(path, selection);
		}

		/**
		 * Reads the toggle each time it is drawn. Without paths it shows the protocol name with
		 * the suffix removed.
		 */
		@Override
		public String toString() {
			File file = new File(path);
			return m_ShowPathButton.isSelected() ? file.getAbsolutePath() : file.getName().replace(ProtocolConfigConstants.XAQP_SUFFIX, "");
		}
	}

	/************************************************************
	 * This class implements a Node for a file.
	 ***********************************************************/
	public class FileNode extends BaseNode {
		public FileNode(String path, boolean selection) {
			super(path, selection);
		}

		/**
		 * Shows the full absolute path while Show Paths is pressed, and only the file name
		 * otherwise.
		 */
		@Override
		public String toString() {
			File file = new File(path);
			return m_ShowPathButton.isSelected() ? file.getAbsolutePath() : file.getName();
		}
	}

	/************************************************************
	 * This class implements a Node for ICS log files
	 ***********************************************************/
	public class ICSLogNode extends BaseNode {
		public ICSLogNode(String path, boolean selection) {
			super(path, selection);
		}
	}

	/************************************************************
	 * This class implements a Node for the snapshot.
	 ***********************************************************/
	public class SnapshotNode extends BaseNode {
		public SnapshotNode(String path, boolean selection) {
			super(path, selection);
		}
	}

	/************************************************************
	 * A class to make a ZIP file
	 ***********************************************************/
	public class Zipper extends SwingWorker<Void, String> {

		private HashSet<String> 			m_Files;
		/**
		 * An empty adapter that swallows mouse clicks on the glass pane; the same instance must be
		 * kept so done() can remove it.
		 */
		private final MouseAdapter 		m_mouseAdapter = new MouseAdapter() {};
		private String						m_ZipFile;
		/**
		 * Copies of the snapshot and ICS log flags taken from the panel when the ZIP was
		 * requested.
		 */
		private Boolean						m_DoSnapshot = false;
		private Boolean						m_DoICSLogFile = false;

		public Zipper(String zipFile, HashSet<String> files, boolean doSnapshot, boolean doICSLogFile) {
			m_ZipFile = zipFile;
			m_Files = files;
			m_DoSnapshot = doSnapshot;
			m_DoICSLogFile = doICSLogFile;

			// The glass pane covers the frame, so with a mouse listener on it, clicks no longer
			// reach the components underneath.
			Component gp = m_Parent.getGlassPane();

			if (!gp.isVisible()) {
				gp.setVisible(true);
			}

			Debug.debug("StateRecorder set glass pane");
			gp.addMouseListener(m_mouseAdapter);

			// Zipper is not a component, so this call reaches the enclosing panel's setCursor.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
		}

		/**
		 * do a background task
		 */
		@Override
		protected Void doInBackground() throws Exception {
			// The thread name identifies this worker in thread dumps and logs.
			Thread.currentThread().setName("ZIPBThread");
			ZipOutputStream zos = null;
			try {
				// Write the comment to a README file that is added to the ZIP file
				{
					String comment = m_CommentArea.getText();
					if (comment != null && comment.length() > 0) {
						// The comment is saved as README.txt in the user temp folder and added to
						// the file set, so the loop below zips it with the others.
						String readmePath = PreferenceConfigInfo.getSharedInstance().getUserTempFolder() + File.separator + "README.txt";
						FileOutputStream fos = new FileOutputStream(readmePath);
						fos.write(comment.getBytes());
						fos.close();
						m_Files.add(readmePath);
					}
				}
				// Opened after the README is written, so a failed README write stops before any
				// archive file is created.
				FileOutputStream fos = new FileOutputStream(m_ZipFile);
				zos = new ZipOutputStream(new BufferedOutputStream(fos));
				
				BoxerConfigEngine config = BoxerConfigEngine.getSharedInstance();
				String scannerHostName = config.getBoxerApplicationConfigInfo().getScannerHostName();

				// Download the ICS log file, if requested.
				try {
					// This step has its own try block, so a failed download only publishes an
					// error and the rest of the ZIP is still built.
					if (m_DoICSLogFile) {
						SshHandler sshHandler = new SshHandler();
						sshHandler.setCollectOutputInfo(true);
						sshHandler.setupSSHConnectionWithPasswordAuthentication( scannerHostName, "root", "<scanner-password>");
						
						// The serial number read over SSH names the remote file; serial X1 gives
						// ics_log_X1_active.txt.
						String serial = BaseFirmwareUpdater.getSerialNumber(sshHandler, null);
						Debug.info("Found serial number = " + serial);
						
						sshHandler.disconnectSSH();
						ScpHandler scpHandler = new ScpHandler();
						sshHandler.setCollectOutputInfo(true);
						scpHandler.setupScpConnectionWithPasswordAuthentication( scannerHostName, "root", "<scanner-password>");

						String logFileName = String.format("ics_log_%s_active.txt", serial);
						Debug.info("Starting download of " + logFileName);
						scpHandler.downloadFile("/usr/local/softWoRx/log/", logFileName, PreferenceConfigInfo.getSharedInstance().getUserTempFolder());
						// Added to the set before the copy loop below, so the downloaded log is
						// zipped with the local files.
						m_Files.add(PreferenceConfigInfo.getSharedInstance().getUserTempFolder() + File.separator + logFileName);

						scpHandler.disconnect();
					}
				}
				catch (Exception e) {
					publish("Error capturing ICS log file.");
				}
				
				ScannerSnapshotDialog snapshotDialog = null;
				File targetFolder = new File(Platform.getHomeDir());
				// Start generating the scanner snapshot
				if (m_DoSnapshot) {
					// The dialog is started before the local files are copied, so the snapshot
					// runs while the loop works.
					publish("Generating the scanner snapshot... Please wait...");
					snapshotDialog = new ScannerSnapshotDialog(m_Parent, config.getBoxerApplicationConfigInfo().getScannerHostName(), targetFolder);
				}
				
				// 1 MiB copy buffer, reused for every entry.
				byte[] buffer = new byte[1024*1024];
				int read = 0;
				// Use a HashSet to protect against collisions
				HashSet<String> thePaths = new HashSet<>();
				Iterator<String> iter = m_Files.iterator();
				while (iter.hasNext()) {
					String sourceFile = iter.next();
					String destinationFile = new File(sourceFile).getName();
					String destinationFile2 = destinationFile;
					String prefix = FileUtility.getFilenameNoSuffix(destinationFile2);
					int index = 0;
					while (thePaths.contains(destinationFile2)) {
						destinationFile2 = prefix + '_' + index++ + '/' + destinationFile;
					}
					thePaths.add(destinationFile2);
					publish("Adding " + destinationFile2 + "...");
					zos.putNextEntry(new ZipEntry(destinationFile2));
					// The input stream is closed in the finally block even if copying throws; the
					// exception then ends the worker.
					FileInputStream fis = new FileInputStream(sourceFile);
					BufferedInputStream bis = new BufferedInputStream(fis);
					try {
						while ((read = bis.read(buffer)) >= 0) {
							zos.write(buffer, 0, read);
						}
					}
					finally {
						bis.close();
					}
					zos.closeEntry();
				}

				// Wait for the snapshot and add it
				if (m_DoSnapshot && snapshotDialog != null) {
					// Polls the dialog every 500 ms until the download reports complete.
					publish("Uploading scanner snapshot... Please wait...");

					while (!snapshotDialog.isDownloadComplete()) {
						Thread.sleep(500);
					}
					// Add the snapshot to the zip file
					String snapshotFileName = snapshotDialog.getResultFileName();
					File snapshotFile = new File(snapshotDialog.getTargetFolderName() + File.separator + snapshotFileName);
					if (snapshotFile.exists()) {
						publish("Adding " + snapshotFile.getName() + "...");
						zos.putNextEntry(new ZipEntry(snapshotFile.getName()));
						FileInputStream fis = new FileInputStream(snapshotFile);
						BufferedInputStream bis = new BufferedInputStream(fis);
						while ((read = bis.read(buffer)) >= 0) {
							zos.write(buffer, 0, read);
						}
						zos.closeEntry();
						bis.close();
						// The local snapshot copy is deleted once it is in the archive.
						snapshotFile.delete();
					}
					else {
						publish("Failed to create " + snapshotFile.getAbsolutePath());
					}
				}
			}
			finally {
				// Closing writes the ZIP central directory. Any exception still reaches done()
				// through get().
				if (zos != null) {
					zos.close();
				}
			}
			return null;
		}

		/**
		 * Executed in event dispatching thread
		 */
		@Override
		public void done() {
			// Runs on the EDT after success or failure alike, so the input block and wait cursor
			// are always cleared. The status line reports a failure if an exception occurred.
			Component gp = m_Parent.getGlassPane();
			Debug.debug("StateRecorder remove glass pane");
			gp.removeMouseListener(m_mouseAdapter);

			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			try {
				get();
				m_Status.setText("Done. See " + m_ZipFile);
			}
			catch (Exception e) {
				Debug.info("StateRecorder failed to create " + m_ZipFile + ": " + e);
				m_Status.setText("Failed to create " + m_ZipFile);
			}
		}
		/**
		 * publish calls may be merged into one batch, so only the newest message is shown.
		 */
		@Override
		protected void process(List<String> chunks) {
			// Messages received from the doInBackground() method that needs to be processed on the EDT should be handled here.
			m_Status.setText(chunks.get(chunks.size() - 1));
		}
	}

	/**
	 * This class implements a cell editor for the Tree if need be.
	 */
	public class IncellStateRecorderFileEditor extends AbstractCellEditor implements TreeCellEditor {
		private JTree tree;
		/**
		 * Exactly one of these is set per edit: the BaseNode being edited, or the plain node when
		 * the value is a group label.
		 */
		private BaseNode xdcenode = null;
		private Object othernode = null;

		public IncellStateRecorderFileEditor( JTree tree ) {
			this.tree = tree;
		}

		@Override
		public Component getTreeCellEditorComponent(JTree tree, Object nodevalue, boolean isSelected, boolean expanded, boolean leaf, int row) {
			JComponent renderer = null;
			Object obj = ((DefaultMutableTreeNode) nodevalue).getUserObject();

			if (obj instanceof BaseNode ) {
				xdcenode = (BaseNode) obj;
				othernode = null;
				// Same label, tooltip and check state as the renderer, so entering the editor does
				// not visibly change the cell.
				renderer = new MyCheckBox(xdcenode.toString(), xdcenode.getClass().getName());
				((JCheckBox) renderer).setToolTipText(xdcenode.getPath());
				((JCheckBox) renderer).setSelected(xdcenode.isSelected);
			}
			else {
				renderer = new JLabel(obj.toString());
				xdcenode = null;
				othernode = nodevalue;
			}

			/*
			 * Use ItemListener to detect a change in a checkbox
			 */
			ItemListener cbitemlistener = new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// The flag is written before editing stops, so the change is already in the
					// node when _walk reads it later.
					xdcenode.isSelected = ((JCheckBox)e.getSource()).isSelected();
					if (stopCellEditing()) {
						fireEditingStopped();
					}
				}
			};
			if (renderer instanceof JCheckBox) {
				((JCheckBox)renderer).addItemListener(cbitemlistener);
			}
			return renderer;
		}

		@Override
		public Object getCellEditorValue() {
			// JTree passes this value to DefaultTreeModel.valueForPathChanged, which stores it as
			// the user object. Returning the same BaseNode or node keeps the tree contents as they
			// were.
			if (othernode != null) {
				return othernode;
			}
			return xdcenode;
		}
	}

	/**************************************************************************
	 * This class implements a renderer for the Tree
	 */
	public class IncellStateRecorderFileRenderer implements TreeCellRenderer {
		public IncellStateRecorderFileRenderer() {
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object nodeValue, boolean isSelected, boolean expanded, boolean isLeaf, int row, boolean hasFocus) {
			JComponent renderer = null;
			Object obj = ((DefaultMutableTreeNode) nodeValue).getUserObject();
			if (obj instanceof BaseNode) {
				BaseNode xdceNode = (BaseNode) obj;
				renderer = new MyCheckBox(xdceNode.toString(), obj.getClass().getName());
				((JCheckBox) renderer).setToolTipText(xdceNode.getPath());
				((JCheckBox) renderer).setSelected(xdceNode.isSelected);
			}
			else {
				renderer = new JLabel(obj.toString());
			}
			return renderer;
		}
	}

	@SuppressWarnings("serial")
	private class MyCheckBox extends JCheckBox {
		public String type = "Unknown";
		public MyCheckBox( String text, String type ) {
			super( text );
			this.type = type;
		}
	}
}
