/*
 * Modal dialog shown before a scan, kept as one shared instance by getSharedInstance. Each
 * setVisible call rebuilds the performance recommendations and the Investigator warning from the
 * current protocol, then packs the dialog. Run has two listeners: one applies the performance
 * options when that panel is showing, and the other is RunScanAction. RunScanButton exposes the
 * dialog's folder and naming inputs through IRunScanSource. Cancel and closing the window both
 * clear the scan manager's scan-in-process flag. Edits to the base folder field make the
 * save-to-network check box re-test the path, and preference changes and cursor requests from the
 * main frame update the field and the cursor.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.BoxerPreferences;
import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.managers.NetworkDriveManager;
import com.api.applications.boxer.ui.actions.RunScanAction;
import com.api.applications.boxer.ui.components.userdefined.IRunScanSource;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.DataNamingFolderPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.applications.boxer.utils.ToolTipHelper;
import com.api.framework.util.Platform;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * AcquisitionSessionDialog is a modal dialog shown before a scan is run. The
 * user confirms the base image folder and the data folder naming, and the
 * dialog shows performance recommendations and Investigator compatibility
 * warnings for the current protocol. Run starts the scan; Cancel closes the
 * dialog and resets the scan-in-process state.
 * 
 */
public class AcquisitionSessionDialog extends JDialog implements PreferenceChangeListener, MainFrameListener {
	final BoxerAppWindow m_MainFrame;
	/**
	 * Set by getSharedInstance on its first call; the constructor is public, so other instances
	 * can still be built directly.
	 */
	private static AcquisitionSessionDialog s_Instance = null;
	private final ScanManager m_ScanManager;

	private PreferenceConfigInfo m_PreferenceConfigInfo = null;
	/**
	 * Used only for the first centring; setVisible calls pack(), so the size shown afterwards
	 * follows the content.
	 */
	private final int m_DialogWidth = 470;
	private final int m_DialogHeight = 565;
	private final JEditorPane m_HtmlPane;
	private final JTextField m_DataFolderTextField;
	private final JButton m_DataFolderBrowseButton;
	/**
	 * Created on the first Browse click and then reused, so it keeps the last directory it showed
	 * unless a saved base path overrides it.
	 */
	private JFileChooser m_DateFolderFileChooser = null;
	private final JLabel m_InvestigatorWarningLabel;
	public final JButton m_RunButton;
	private final JButton m_CancelButton;

	private PerformanceRecommendationPanel m_PerformancePanel;

	private DataNamingFolderPanel m_DataFolderNamingPanel;

	private _SaveToNetworkCheckBox m_SaveToNetworkCheckBox;

	/**
	 * Queried by the check box to classify the typed path; setVisible refreshes its drive map
	 * before each show so that check uses current mappings.
	 */
	private NetworkDriveManager m_NDM = NetworkDriveManager.getSharedInstance();

	/**
	 * Returns the shared dialog, creating it on first use.
	 */
	public static synchronized AcquisitionSessionDialog getSharedInstance(BoxerAppWindow parent) {

		// The parent is used only when the instance is first created; later calls ignore their
		// argument.
		if (s_Instance == null) {
			s_Instance = new AcquisitionSessionDialog(parent);
		}

		return s_Instance;
	}

	/**
	 * Builds the dialog. Below is an overview of the graphical interface:
	 * <ul>
	 * <li>A panel with a text field for the base image folder and a button to
	 * browse for it
	 * <li>A check box to save directly to network storage
	 * <li>A panel to configure the data folder naming
	 * <li>A performance recommendation panel and an Investigator warning label
	 * <li>Run and Cancel buttons
	 * </ul>
	 * 
	 * @param mainFrame
	 */
	public AcquisitionSessionDialog(BoxerAppWindow mainFrame) {
		super(mainFrame);
		// Hiding rather than disposing lets the shared instance be shown again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		m_MainFrame = mainFrame;
		m_ScanManager = m_MainFrame.getScanManager();
		m_PreferenceConfigInfo = BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo();
		this.setTitle("Acquisition Session");
		this.setModal(true);
		// The fixed width and height only position the dialog at first; the pack() in setVisible
		// resizes it.
		GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
		setResizable(false);

		Container container = getContentPane();

		JPanel panel_msdi = new JPanel();
		panel_msdi.setBorder(GuiUtil.etchedBorder);
		panel_msdi.setLayout(new BorderLayout());
		container.add(panel_msdi, BorderLayout.CENTER);

		JPanel panel_northPanel = new JPanel();
		panel_northPanel.setLayout(new BorderLayout());
		panel_msdi.add(panel_northPanel, BorderLayout.NORTH);

		// html pane; it is not added to the dialog
		m_HtmlPane = new JEditorPane();
		m_HtmlPane.setEditable(false);
		m_HtmlPane.setContentType("text/html");
		m_HtmlPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
			BorderFactory.createEmptyBorder(5, 5, 5, 2)));

		JPanel panel_centerPanel = new JPanel();
		panel_centerPanel.setLayout(new BorderLayout());
		panel_msdi.add(panel_centerPanel, BorderLayout.CENTER);

		// data save folder
		JPanel panel_baseFolder = new JPanel();
		panel_baseFolder.setLayout(new GridBagLayout());
		panel_baseFolder.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Base Image Folder"),
			BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		panel_baseFolder.setLayout(new GridBagLayout());
		panel_centerPanel.add(panel_baseFolder, BorderLayout.NORTH);

		// Grid row index: row 0 holds the label, text field and Browse button, and row 1 holds the
		// check box.
		int line = 0;

		// The check box must exist before the text field, because the field's constructor
		// registers it as the document listener.
		m_SaveToNetworkCheckBox = new _SaveToNetworkCheckBox();
		m_DataFolderTextField = new _BaseFolderTextField(m_SaveToNetworkCheckBox);
		m_DataFolderBrowseButton = new JButton("Browse...");
		// Preferences are read on every click, so a base path saved elsewhere since the last click
		// is picked up.
		m_DataFolderBrowseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BoxerPreferences boxerPreferences = BoxerConfigEngine.getSharedInstance().getBoxerPreferences();
				String fetchedPath = boxerPreferences.getBaseImageFolderPath();
				if (null == m_DateFolderFileChooser) {
					m_DateFolderFileChooser = new BugFixFileChooser("Choose Base Image Folder");

					m_DateFolderFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					// Starting directory for a new chooser: the image stack folder under the
					// application directory.
					m_DateFolderFileChooser.setCurrentDirectory(new File(Platform.getApplicationDir() + File.separator + ProtocolConfigConstants.IMGSTACK_FOLDER_NAME));
				}

				// A null or blank saved path is skipped, and a path that no longer exists leaves
				// the chooser on its previous directory.
				if (fetchedPath != null && !fetchedPath.trim().equals("")) {
					File file = new File(fetchedPath);
					if (file.exists()) {
						m_DateFolderFileChooser.setCurrentDirectory(file);
					}
				}

				if (m_DateFolderFileChooser.showOpenDialog(m_MainFrame) == JFileChooser.APPROVE_OPTION) {
					/******************************************************
					 * User has chosen a directory -- Save chosen directory
					 ******************************************************/
					String tmpAbsoluteFilePath = m_DateFolderFileChooser.getSelectedFile().getAbsolutePath();
					// setText fires document events, so the check box re-tests the new path for a
					// network drive.
					m_DataFolderTextField.setText(tmpAbsoluteFilePath);
					// The chosen folder is also stored as the base image folder preference, so the
					// next Browse starts there.
					boxerPreferences.setBaseImageFolderPath(tmpAbsoluteFilePath);
				}
			}
		});

		JLabel baseFolderLabel = new JLabel("Base Folder: ", SwingConstants.RIGHT);
		baseFolderLabel
			.setToolTipText("<html>The destination folder for the scan results.<br>Subfolders will be created according to the protocol settings and folding naming option.<br>The default base folder can be modified by selecting \"Preferences\" from the menu.</html>");
		panel_baseFolder.add(baseFolderLabel, new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		panel_baseFolder.add(m_DataFolderTextField, new GridBagConstraints(1, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1),
			0, 0));
		panel_baseFolder.add(m_DataFolderBrowseButton, new GridBagConstraints(2, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0,
			0));

		line++;
		// The larger left inset indents the check box under the label column.
		panel_baseFolder.add(m_SaveToNetworkCheckBox, new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 15, 1, 1), 0,
			0));

		// data save foldering
		m_DataFolderNamingPanel = new DataNamingFolderPanel(true);
		panel_centerPanel.add(m_DataFolderNamingPanel, BorderLayout.CENTER);

		// performance panel
		m_PerformancePanel = new PerformanceRecommendationPanel();

		m_InvestigatorWarningLabel = new JLabel();
		// Hidden until setVisible finds a non-empty warning for the current protocol.
		m_InvestigatorWarningLabel.setVisible(false);
		m_InvestigatorWarningLabel.setText("");
		JPanel optionalPanel = new JPanel();
		optionalPanel.setLayout(new BorderLayout());
		optionalPanel.add(m_PerformancePanel, BorderLayout.CENTER);
		optionalPanel.add(m_InvestigatorWarningLabel, BorderLayout.NORTH);
		panel_centerPanel.add(optionalPanel, BorderLayout.SOUTH);

		JPanel panel_southPanel = new JPanel();
		panel_southPanel.setLayout(new BorderLayout());
		panel_msdi.add(panel_southPanel, BorderLayout.SOUTH);

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		m_RunButton = new RunScanButton("Run");
		m_RunButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Options are applied only when configure() reported a recommendation and
				// setVisible made the panel visible.
				if (m_PerformancePanel.isVisible()) {
					m_PerformancePanel.applyPerformanceOptions();
				}
			}
		});
		m_RunButton.addActionListener(new RunScanAction());

		m_CancelButton = new JButton("Cancel");
		m_CancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				// Cancel restores the main window's preview to the current protocol before
				// clearing the scan flag and hiding.
				BoxerAppWindow.getSharedInstance().setPreviewProtocol(ProtocolConfig.getCurrentProtocol());

				m_ScanManager.setScanInProcess(false);
				setVisible(false);
			}
		});

		buttons.add(m_RunButton);
		buttons.add(m_CancelButton);

		panel_southPanel.add(buttons, BorderLayout.EAST);

		// Registers for changes under the application's preference node; preferenceChange reacts
		// to only one key.
		BoxerPreferences.getSharedInstance().getApplicationPreferences().getUserPreferences(BoxerPreferences.PREF_NODE_NAME).addPreferenceChangeListener(this);
		// Subscribes to main-frame requests, which mainFrameRequest uses for cursor changes.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.MAINFRAME_REQUEST_PROPERTY, this);

	}

	/**
	 * Only WINDOW_CLOSING events reach JDialog's handling, where HIDE_ON_CLOSE hides the dialog;
	 * other window event types are not passed on.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (WindowEvent.WINDOW_CLOSING == e.getID()) {
			// User has just closed the window, so reset
			m_ScanManager.setScanInProcess(false);
			super.processWindowEvent(e);
		}
	}

	@Override
	public void preferenceChange(PreferenceChangeEvent pce) {
		String tmpKey = pce.getKey();
		if (tmpKey.equals("_UserImageStackDestinationDir")) {
			// The new text is read from PreferenceConfigInfo rather than from the event, and
			// setText fires document events that re-test the network drive.
			m_DataFolderTextField.setText(m_PreferenceConfigInfo.getUserImageStackDestinationDir());
		}
	}

	/**
	 * main frame state update
	 */
	@Override
	public void mainFrameRequest(MainFrameEvent e) {
		// id 1 requests a cursor change
		if (e.getId() == MainFrameEvent.CURSOR_REQUEST) {
			Cursor cursor = (Cursor) e
				.getValue0();

			// A request carrying no cursor resets to the default arrow.
			if (cursor == null) {
				cursor = new Cursor(Cursor.DEFAULT_CURSOR);
			}

			this._setCursor(cursor);
		}

	}

	public void setAnnotation(final String annotation) {
		m_DataFolderNamingPanel.setAnnotation(annotation);
	}

	public void clearAnnotation() {
		m_DataFolderNamingPanel.clearAnnotation();
	}

	public void setReviewScanProtocol(final boolean review) {
		m_DataFolderNamingPanel.setReviewScanProtocol(review);
	}

	public JButton getRunButton() {
		return m_RunButton;
	}

	public void setEnableRunButton(boolean enable) {
		m_RunButton.setEnabled(enable);
	}

	/**
	 * Every call, including one that hides the dialog, reconfigures both warning areas from the
	 * current protocol, packs, gives the annotation focus and refreshes the network drive map
	 * before delegating to JDialog.
	 */
	public void setVisible(boolean isVisible) {
		boolean needsWarning = m_PerformancePanel.configure(ProtocolConfig.getCurrentProtocol());
		m_PerformancePanel.setVisible(needsWarning);
		String warning = _getInvestigatorWarngin(ProtocolConfig.getCurrentProtocol());
		m_InvestigatorWarningLabel.setText(warning);
		// An empty warning string hides the label, so it takes no space after pack().
		m_InvestigatorWarningLabel.setVisible(warning.length() > 0);
		pack();
		m_DataFolderNamingPanel.giveAnnotationFocus();
		m_NDM.retrieveNetworkDriveMap();
		super.setVisible(isVisible);
	}

	public BoxerAppWindow getBoxerAppWindow() {
		return m_MainFrame;
	}

	/**
	 * Checks run in order and the first match wins: point-list layout, then custom layout, then
	 * excluded fields. The result is an empty string when none applies.
	 */
	private String _getInvestigatorWarngin(AcquisitionProtocol protocol) {
		String text = "";
		if (FieldSetupModel.getInstance().getType() == FieldSetupModel.FieldSpacingType.POINTLIST) {
			text = "<HTML><I>Note: Results may be incompatible with Investigator due to Point List field layout.";
		}else if (FieldSetupModel.getInstance().getType() == FieldSetupModel.FieldSpacingType.CUSTOM){
			text = "<HTML><I>Note: Results may be incompatible with Investigator due to Custom field layout.";
		} else if (protocol.getPlateMap().getAcquisitionMap().getExcludes() != null) {
			for (Object item : protocol.getPlateMap().getAcquisitionMap().getExcludes()) {
				Exclude exclude = (Exclude) item;
				// An exclude counts only if it fixes some but not all fields. For example, with 9
				// fields per well, an exclude with 3 immutable fields warns, while one with 0 or 9
				// does not.
				if ((exclude.getImmutableFields() != null) && (exclude.getImmutableFields().size() > 0)
					&& (exclude.getImmutableFields().size() < FieldSetupModel.getInstance().getCurrentNumFields())) {
					text = "<HTML><I>Note: Results may be incompatible with Investigator due to Excluded fields.";
					break;
				}
			}

		}
		return text;
	}

	/**
	 * Cursor changes must happen on the event dispatch thread: run now when already on it,
	 * otherwise queue with invokeLater. The cursor travels in the RunnableWithArgs argument array.
	 */
	private void _setCursor(final Cursor cursor) {
		Runnable r = new RunnableWithArgs(cursor) {
			public void run() {
				AcquisitionSessionDialog.this.setCursor((Cursor) getArgs()[0]);
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Starts with the stored destination folder and has a fixed width of 260. The listener is
	 * added after super() sets the initial text, so that text does not fire it and the check box
	 * stays disabled until the first edit.
	 */
	private class _BaseFolderTextField extends JTextField {
		public _BaseFolderTextField(final DocumentListener docList) {
			super(m_PreferenceConfigInfo.getUserImageStackDestinationDir());
			Dimension dim = new Dimension(260, UIUtility.getDefaultWidgetHeight());
			dim.height += 3; // a little taller than the default widget height
			setMaximumSize(dim);
			setMinimumSize(dim);
			setPreferredSize(dim);
			getDocument().addDocumentListener(docList);
		}
	}

	/**
	 * Check box that overrides the save-to-network setting. It is enabled only while the base
	 * folder field holds a path on a network drive.
	 */
	private class _SaveToNetworkCheckBox extends JCheckBox implements ActionListener, DocumentListener {

		BoxerApplicationConfigInfo m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();

		public _SaveToNetworkCheckBox() {
			super("Save direct to network storage");
			// Selection is the inverse of shouldSaveToNetwork: a true configuration value starts
			// the box unchecked.
			setSelected(!m_AppInfo.shouldSaveToNetwork());
			setEnabled(false);

			addActionListener(this);

			setToolTipText(ToolTipHelper
				.autoBreakText(
					"<HTML>Typically, for performance and robustness when using a mapped drive, INCell first saves acquired images to the local disk and then copys the images to the network storage. If your network storge is fast and reliable, check this box to write directly to the network storage without making a local copy.<BR><I>Hint: The default setting may be changed in the configuration file",
					120));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Writes the inverse of the selection back, so checking the box passes false to
			// overrideSaveToNetwork.
			m_AppInfo.overrideSaveToNetwork(!m_SaveToNetworkCheckBox.isSelected());
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			checkForNetworkDrive();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			checkForNetworkDrive();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			checkForNetworkDrive();
		}

		/**
		 * An empty path disables the box without consulting the drive manager. A whitespace-only
		 * path is not empty and is passed to isNetworkDrive. Disabling keeps the current
		 * selection.
		 */
		private void checkForNetworkDrive() {
			String path = m_DataFolderTextField.getText();
			setEnabled(!(path == null || path.isEmpty()) && m_NDM.isNetworkDrive(path));
		}

	}

	/**
	 * Run button that lets RunScanAction read the dialog's inputs through IRunScanSource. It marks
	 * the scan as user-started from the application.
	 */
	private class RunScanButton extends JButton implements IRunScanSource {

		public RunScanButton(String text) {
			super(text);
		}

		@Override
		public String getOrigination() {
			return ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION;
		}

		@Override
		public ScanSource getScanSource() {
			return IRunScanSource.ScanSource.USER;
		}

		@Override
		public String getAnnotation() {
			return m_DataFolderNamingPanel.getAnnotation();
		}

		@Override
		public String getFolderStyle() {
			return m_DataFolderNamingPanel.getFolderStyle();
		}

		@Override
		public String getDataFolder() {
			// Surrounding whitespace is trimmed from the typed folder before it is handed to the
			// scan.
			return m_DataFolderTextField.getText().trim();
		}

		@Override
		public String getBaseFolder() {
			return null;
		}

		@Override
		public String getReviewScanFolder() {
			return m_DataFolderNamingPanel.getReviewScanFolder();
		}

		@Override
		public String getFixedUpReviewScanFolder() {
			return null;
		}

		@Override
		public boolean isPrependAnnotation() {
			// Backed by the naming panel's prepend-plate-ID setting.
			return m_DataFolderNamingPanel.isPrependPlateID();
		}

	}

}
