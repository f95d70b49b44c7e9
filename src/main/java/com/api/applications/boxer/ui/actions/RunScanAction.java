package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.NetworkDriveMapItem;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.SavingToNetworkDriveTask;
import com.api.applications.boxer.data.imagestack.AcquisitionSessionManager;
import com.api.applications.boxer.data.imagestack.Experiment;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.NetworkDriveManager;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.applications.boxer.managers.SavingToNetworkDriveManager;
import com.api.applications.boxer.ui.components.userdefined.IRunScanSource;
import com.api.applications.boxer.ui.dialogs.AcquisitionSessionDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.interfaces.IExperiment;
import com.api.icsconnector.managers.ScanManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Action that validates the scan settings of a run scan source
 * and starts the acquisition scan.
 */
public class RunScanAction extends AbstractAction 
{
	//=========================================
	// Public static constants.
	//=========================================

	/** Property indicating that this action is working. */
	public static final String WORKING_PROPERTY = "RunScanAction.working";

	//=========================================
	// Private member variables.
	//=========================================

	/** Reference to the main frame. */
	private BoxerAppWindow m_MainFrame = null; 
	
	/** Reference to the wizard panel. */
	private IProtocolEditorWizardUI m_ProtocolEditor = null;

	/** Reference to the scan manager. */
	private ScanManager    m_ScanManager    = null;

	/** Indicates that a scan was started. */
	private boolean        m_ScanStarted   = false;

	//=========================================
	// Public static methods.
	//=========================================

	//======================================
	/**
	 * Run the action for the given source.
	 * @param source the run scan source that initiates the action.
	 * @return true if a scan was started, false otherwise.
	 */
	public static boolean exec(final IRunScanSource source) {
		// A new action per call, so the started flag always starts false and no state leaks
		// between runs.
		final RunScanAction action = new RunScanAction();
		try {
			action.execute(source);
		} 
		catch (Throwable ex) {
			// Any failure is only logged; the caller then sees false unless the worker had already
			// been handed off.
			Debug.warn("Scan execution failed", ex);
		}
		// True only once the worker was started; it says nothing about whether the scan itself
		// later succeeded.
		return action.isScanStarted();
	}

	//=========================================
	// Constructors.
	//=========================================

	//======================================
	/**
	 * Initialize a run scan action.
	 */
	public RunScanAction() {
	}

	//=========================================
	// Public methods.
	//=========================================

	//======================================
	/**
	 * Run the action specified by the source object.
	 * @param source the run scan source that initiates the action.
	 */
	public void execute(IRunScanSource source) {
		
		//Provide a default main frame if not provided
		if(this.m_MainFrame == null) {
			// Collaborators are filled lazily so an action built with no arguments still works;
			// fields already set are kept.
			this.m_MainFrame = BoxerAppWindow.getSharedInstance();
		}
		
		//Provide a default protocol editor wizard panel UI if not provided
		if(this.m_ProtocolEditor == null) {
			this.m_ProtocolEditor = BoxerAppWindow.getProtocolEditorWizardUI();
		}
		
		//Provide a default scan manager if not provided
		if(this.m_ScanManager == null) {
			this.m_ScanManager = ScanManager.getSharedInstance();
		}
		
		// Set the TIFF naming options from the run scan source
		AcquisitionSessionManager acquisitionSessionManager = 
			AcquisitionSessionManager.getSharedInstance();
		// Naming options are set before any validation, so they stay changed even when a check
		// below returns early.
		acquisitionSessionManager.setTiffNamingOptions(source);
				
		//Get the base folder from the run scan source
		String baseFolder = source.getBaseFolder();
		
		// Retrieve the network drive map
		NetworkDriveManager networkDriveMgr = NetworkDriveManager.getSharedInstance();
		// The map is refreshed up front so the network drive lookups further down see current
		// drive state.
		networkDriveMgr.retrieveNetworkDriveMap();
		
		//Validate the review scan protocol folder
		if(acquisitionSessionManager.validateReviewScanProtocolFolder(source.getReviewScanFolder()) == false) {
			JOptionPane.showMessageDialog(this.m_MainFrame, "If a review scan protocol is used, you must specify " +
					"a review scan protocol folder name", "No review scan protocol folder...", JOptionPane.INFORMATION_MESSAGE);
			// A failed folder check stops the action before any image stack or network task is
			// prepared.
			return;
		}
		
		StringBuffer report = new StringBuffer();
		// The confirmation appears only for user-started scans; other scan sources continue past
		// warnings silently.
		if(acquisitionSessionManager.validateReviewScanProtocol(report) && source.getScanSource() == IRunScanSource.ScanSource.USER) {
			
			// Only CANCEL aborts; closing the dialog returns another value and the scan goes on.
			if(JOptionPane.showConfirmDialog(AcquisitionSessionDialog.getSharedInstance(null), "The review scan protocol has warnings." + "\n\n" +
					report.toString() + "\n" + "Do you want to continue?", "Protocol has Warnings", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
				return;
			}
		}
		
		// Stays empty unless a review scan protocol is active, so the stack is then initialized
		// without a review subfolder.
		String reviewScanFolder = "";
		// A user scan, or a source with no base folder, always rebuilds the path from the data
		// folder, ignoring the given base folder.
		if(source.getBaseFolder() == null || source.getScanSource() == IRunScanSource.ScanSource.USER) {
			
			baseFolder = source.getDataFolder();
			
			AcquisitionProtocol currentAcquisitionProtocol = ProtocolConfig.getCurrentProtocol();
			if(currentAcquisitionProtocol != null && currentAcquisitionProtocol.getReviewScanProtocol() != null && currentAcquisitionProtocol.getReviewScanProtocol().isUseReviewScanProtocol()) {
				// The review folder name gets the fixed-up suffix, then is appended as a subfolder
				// of the data folder.
				reviewScanFolder = source.getReviewScanFolder() + acquisitionSessionManager.fixupBaseFolder();
				baseFolder = baseFolder + File.separator + reviewScanFolder;
			}
		}
		else if(source.getFixedUpReviewScanFolder() != null) {
			// Non-user sources with their own base folder reuse a review folder name the source
			// already fixed up.
			reviewScanFolder = source.getFixedUpReviewScanFolder();
		}
		
		boolean savingToNetworkDrive = false;
		String remoteNetworkDrivePath = null;
		SavingToNetworkDriveTask task = null;
		
		//If there is a base folder specified
		if(baseFolder.length() > 0) {
			
			//Validate the base folder
			if(acquisitionSessionManager.validateBaseFolder(baseFolder) == false) {
				JOptionPane.showMessageDialog(this.m_MainFrame, "The base folder \"" + baseFolder + "\" is missing " +
						"and could not be created... ", "Could not create destination folder...", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			String annotation = source.getAnnotation();
			// The limit is 30 characters: a 31 character annotation is rejected, 30 is accepted;
			// null or empty passes.
			if(annotation != null && annotation.length() > 0 && annotation.length() > 30) {
				JOptionPane.showMessageDialog(this.m_MainFrame, "The annotation should not exceed 30 characters ... ", "Annotation is invalid...", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			acquisitionSessionManager.setAnnotation(source.getAnnotation());
			
			// Time points are cleared so values from an earlier session are not carried into this
			// one.
			acquisitionSessionManager.setTimePoints(null);
					
			// Initialize ImageSTack
			boolean isImageStackInitialized = acquisitionSessionManager.initializeImageStack(
					baseFolder, reviewScanFolder, source.getFolderStyle(), source.getOrigination(),source.getAnnotation());
		
			//Check if the file should be saved directly in the network Drive as specified in the configuration 
			BoxerConfigEngine configEngine = BoxerConfigEngine.getSharedInstance();
			boolean shouldSaveToNetworkDrive = configEngine.getBoxerApplicationConfigInfo().shouldSaveToNetwork();
			// Checks the drive only when the configuration asks for network saving, so both flags
			// agree.
			boolean isNetworkDrive = shouldSaveToNetworkDrive && networkDriveMgr.isNetworkDrive(baseFolder);
			
			//Save the acquired images directly to the network drive if the configuration requests it
			boolean shouldDirectSave = shouldSaveToNetworkDrive && isNetworkDrive;
			// Mini scans, with or without save, always write locally even when the base folder is
			// on a network drive.
			if(shouldDirectSave && NonProtocolModel.getInstance().isMiniScanInProgress() == false && NonProtocolModel.getInstance().isMiniScanInProgressWithSave() == false) {
				NetworkDriveMapItem item = networkDriveMgr.findNetworkDriveMapItemByPath(baseFolder);
				//If the network drive is not available, warn the user
				if(item==null || item.isConnected() == false){
					Debug.warn(this, baseFolder + " is not available on the network.\nPlease check the network connection.");
					JOptionPane.showMessageDialog(m_MainFrame,baseFolder + " is not available on the network.\nPlease check the network connection.", baseFolder + " Not Available", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				else {
					//If the network drive is available
					savingToNetworkDrive=true;
					// The network path is remembered separately because images are first written
					// to a local temp folder.
					remoteNetworkDrivePath = baseFolder;
					
					File imageStackTempFolder = acquisitionSessionManager.getImageStackTempFolder();
					
					// The info dialog and chain file cleanup happen only outside a review scan, so
					// review runs are not interrupted.
					if(ReviewScanManager.getInstance().isReviewScanInProcess() == false) {
						JOptionPane.showMessageDialog(
							m_MainFrame,
							"<html><body><table><tr><td>Network folder:</td><td>" + remoteNetworkDrivePath + 
							"</td></tr><tr><td>Temp folder:</td><td>" + imageStackTempFolder.getAbsolutePath() + "</td></tr></table></body></html>", 
							"Base folder on Network drive", JOptionPane.INFORMATION_MESSAGE);
						
						// The chain file is looked for two levels above the temp folder; a null
						// grandparent skips cleanup.
						File ParentFolder = FileUtility.getGrandparentFolder(imageStackTempFolder);
						
						if(ParentFolder != null) {
							File file = new File(ParentFolder, "ReviewScanProtocolChain.xfpc");
							if(file.exists() == true) {
								file.delete();
							}
						}
					}
					
					// Redirects the stack to the local temp folder; the background task later
					// copies it to the network path.
					acquisitionSessionManager.setImageStackDestinationFolder(imageStackTempFolder);
				}
			}
					
			//Get the saving To Network Drive manager
			SavingToNetworkDriveManager savingToNetworkDriveManager = SavingToNetworkDriveManager.getSharedInstance(this.m_MainFrame);
			// Reset on every run so settings from a previous network save do not leak into a local
			// one.
			savingToNetworkDriveManager.reset();
						
			// A task is created only when the stack initialized and the network path was accepted;
			// otherwise it stays null.
			if(isImageStackInitialized && savingToNetworkDrive) {
				ImageStack imageStack = acquisitionSessionManager.getImageStack();
				
				File xdceFile = acquisitionSessionManager.getXdceFile();
				File destinationFolder = acquisitionSessionManager.getImageStackDestinationFolder();
				
				savingToNetworkDriveManager.setShouldSavingToNetworkDrive(true);
				savingToNetworkDriveManager.setImageStack(imageStack);
				savingToNetworkDriveManager.setLocalImageStackDestinationFolder(
					destinationFolder
				);
				savingToNetworkDriveManager.setXdceFile(xdceFile);
				savingToNetworkDriveManager.setRemoteNetworkDrivePath(
					remoteNetworkDrivePath);
				task = savingToNetworkDriveManager.createTask();
			}
						
			//Validates that the inputs for data acquisition are correct
			//If the inputs aren't valid then an error message is displayed
			if(this.m_MainFrame.isPlateScanSetupOK() == false) {
				// Read before the scan-in-process flag is cleared so the right failure event can
				// be sent.
				boolean isReviewScanProtocolInProcess = ReviewScanManager.getInstance().isReviewScanInProcess();
				this.m_ScanManager.setScanInProcess(false);
				AcquisitionSessionDialog.getSharedInstance(null).setVisible(false);
				
				if(isReviewScanProtocolInProcess) {
					// Review scans are told that starting failed, so whatever waits on the review
					// scan does not hang.
					ImageAcquirationEvent event = new ImageAcquirationEvent(
						ImageAcquirationEvent.EID_REVIEW_SCAN_START_FAILED,
						ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN
					);
					this.m_ScanManager.notifyImageAcquisitionEvent(event);
				}
				
				return;
			}
			
			// Tells the main frame where a mini scan with save will write its images.
			if(source.getScanSource() == IRunScanSource.ScanSource.MINIWITHSAVE)
			{
				ImageStack imageStack = acquisitionSessionManager.getImageStack();
				
				EventNotifier.getInstance()
					.notifyMainFrameRequest(
						MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
						"Scan Saved",
						String.format("The scan will be saved in %s", imageStack.getImageStackDestinationFolder().toString())
					);
			}
			
			// Run scan in a separate thread
			m_ScanStarted = true;
			// The scan starts off the event thread; the flag is set first, so it is true even if
			// the worker later fails.
			new ScanWorker(source, task).execute();

		}
		// If there is no base folder then displays an error
		else
		{
			// An empty base folder is the only case that reaches here; a null one would fail at
			// the length check above.
			JOptionPane.showMessageDialog(this.m_MainFrame, "Specify the base folder...",
					                      "Base folder must be specified",
					                      JOptionPane.INFORMATION_MESSAGE);
		}// End if
	}// End execute method

	//======================================
	/**
	 * Indicates whether a scan was started.
	 * @return true if a scan was started, false otherwise.
	 */
	private boolean isScanStarted()
	{
		return m_ScanStarted;
	} // End method

	//=========================================
	// ActionListener interface implementation.
	//=========================================	
	
	//=========================================
	/**
	 * Run the action specified by the source object.
	 * @param e the action event.
	 */
	public void actionPerformed(ActionEvent e) {
		//Ensure the source can run the action
		assert e.getSource() instanceof IRunScanSource;

		//Indicate that this action is working
		this.firePropertyChange(RunScanAction.WORKING_PROPERTY, null, new Boolean(true));
		
		//Execute this action
		this.execute((IRunScanSource)e.getSource());
		
		//Indicate that this action is not working anymore
		this.firePropertyChange(RunScanAction.WORKING_PROPERTY, null, new Boolean(false));
	}// End actionPerformed method
	
	//=========================================
	// Inner dialog class that allows users to 
	// choose to not have the files save to 
	// network drive.
	//=========================================
	public class NetworkDriveDialog extends JDialog implements ActionListener, ItemListener
	{
		//==================================
		// Member Variables
		//==================================
		
		/** The object representing the options portion of the dialog. */
		private JToggleButton m_OptionsButton;
		
		/** The button that cancels the dialog. */
		private JButton m_CancelButton;
		
		/** The button the accepts the dialog. */
		private JButton m_OkButton;
		
		/** Indicates whether the dialog was 
		 * canceled or accepted. */
		private boolean m_IsOk = false;
		
		/** The options panel within the dialog. */
		private JPanel m_OptionsPanel;
		
		/** The value of the maximum local disk usage. */
		private BoxerNumberSpinner m_FieldSpinner;
		
		/** jcheckbox to limit disk usage. */
		private JCheckBox m_LimitDiskUsageCheckBox;
		
		/** jcheckbox to pause until plate is complete. */
		private JCheckBox m_PauseUntilPlateCompleteCheckBox;
		
		/** The On Copy button. */
		private JRadioButton m_DeleteOnCopy;
		
		/** The on complete button. */
		private JRadioButton m_DeleteOnScanCompletion;
		
		/** The local disk label. */
		private JLabel m_LocalDiskUsageLabel;
		
		
		//==================================
		// Constructors.
		//==================================
		
		//==================================
		/**
		 * Construct a network drive dialog that presents the provided message.
		 * @param owner the parent window.
		 * @param message the message to display.
		 */
		public NetworkDriveDialog(BoxerAppWindow owner, String message)
		{
			// Modal, so the caller blocks until OK or Cancel hides the dialog.
			super(owner, "Base folder on network drive", true);
			
			// Use a border layout as the default layout
			Container contentPane = this.getContentPane();
			contentPane.setLayout(new BorderLayout());
			
			// Add a border around the dialog
			if(contentPane instanceof JPanel) {
				((JPanel)contentPane).setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
			}
			
			// Create the center part of the dialog
			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(new JLabel(message), BorderLayout.CENTER);
			BoxerConfigEngine configEngine = BoxerConfigEngine.getSharedInstance();
			BoxerConfigConstants.SaveToNetworkDeletePolicy localDeletePolicy = 
				configEngine.getBoxerApplicationConfigInfo().getDeletePolicy();
			
			// Create the south part of the dialog
			JPanel optionsManagignPanel = new JPanel();
			optionsManagignPanel.setBorder( new TitledBorder(  "File Management Options"));
			optionsManagignPanel.setLayout(new GridBagLayout());
			
			// Create the options for file deletion.
			m_DeleteOnCopy = new JRadioButton("Delete each temp image file after successful copy",
				localDeletePolicy == BoxerConfigConstants.SaveToNetworkDeletePolicy.DELETE_ON_COPY);
			// Both buttons start from the configured delete policy; if it matches neither, neither
			// is selected.
			m_DeleteOnScanCompletion = new JRadioButton("Batch delete all temp image files when plate complete",
				localDeletePolicy == BoxerConfigConstants.SaveToNetworkDeletePolicy.DELETE_ON_PLATE_COMPLETION);
			m_DeleteOnCopy.addItemListener(this);
			m_DeleteOnScanCompletion.addItemListener(this);
			ButtonGroup bg = new ButtonGroup();
			bg.add(m_DeleteOnCopy);
			bg.add(m_DeleteOnScanCompletion);
			
			// Starts at 10000 MB, minimum 10, step 1.
			BoxerSpinnerNumberModel availableMemoryFieldSpinnerModel = 
				new BoxerSpinnerNumberModel(10000, 10, Integer.MAX_VALUE, 1);
			
			// Used for making fields smaller
			m_FieldSpinner = new BoxerNumberSpinner(availableMemoryFieldSpinnerModel);
			Dimension d = m_FieldSpinner.getPreferredSize();
			// Keeps the spinner's own height but forces a narrow width.
			m_FieldSpinner.setPreferredSize(new Dimension(50, d.height));
							
			// Add the components to the panel
			optionsManagignPanel.add(
				m_DeleteOnCopy, 
				new GridBagConstraints(
					0, 0, 2, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(1, 1, 1, 1), 0, 0)
				);
			optionsManagignPanel.add(
				m_DeleteOnScanCompletion, 
				new GridBagConstraints(
					2, 0, 1, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(1, 15, 1, 1), 0, 0)
				);
			m_LimitDiskUsageCheckBox = new JCheckBox("Limit local disk usage");
			m_LimitDiskUsageCheckBox.addItemListener(this);
			m_PauseUntilPlateCompleteCheckBox = new JCheckBox("Pause before next plate");
			optionsManagignPanel.add(
				m_LimitDiskUsageCheckBox, 
				new GridBagConstraints(
					0, 1, 2, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(1, 20, 1, 1), 0, 0)
				);
			optionsManagignPanel.add(
				m_PauseUntilPlateCompleteCheckBox, 
				new GridBagConstraints(
					2, 1, 2, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(1, 35, 1, 1), 0, 0)
				);
			m_LocalDiskUsageLabel = new JLabel("Max. Local Disk Usage (MB):", SwingConstants.RIGHT);
			optionsManagignPanel.add(
				m_LocalDiskUsageLabel, 
				new GridBagConstraints(
					0, 2, 1, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(1, 1, 1, 1), 0, 0)
				);
			optionsManagignPanel.add(
				m_FieldSpinner, 
				new GridBagConstraints(					
					1, 2, 1, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(1, 1, 1, 1), 0, 0)
				);
			
			// Create the options panel
			m_OptionsPanel = new JPanel();
			m_OptionsPanel.add(optionsManagignPanel);
			// Options start hidden; the Options toggle shows them and repacks.
			m_OptionsPanel.setVisible(false);
			centerPanel.add(m_OptionsPanel, BorderLayout.SOUTH);
			
			// Create the south part of the dialog
			JPanel southPanel = new JPanel();
			southPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
			m_OptionsButton = new JToggleButton("Options");
			m_OptionsButton.addActionListener(this);
			m_CancelButton = new JButton("Cancel");
			m_CancelButton.addActionListener(this);
			m_OkButton = new JButton("OK");
			m_OkButton.addActionListener(this);
			southPanel.add(m_OptionsButton);
			southPanel.add(m_CancelButton);
			southPanel.add(m_OkButton);
			
			// Add the components to the dialog
			contentPane.add(new JLabel(UIManager.getIcon("OptionPane.informationIcon")), BorderLayout.WEST);
			contentPane.add(centerPanel, BorderLayout.CENTER);
			contentPane.add(southPanel, BorderLayout.SOUTH);
			
			// Resize the dialog
			this.pack();
			// Called after building so the enabled states match the initial radio selection.
			this._setEnabled();
			
		}// End constructors
		
		
		//==================================
		// Public methods.
		//==================================
		
		//==================================
		/**
		 * Validate if the OK button was clicked.
		 * @return true if the ok button was clicked, false otherwise.
		 */
		public boolean isOk()
		{
			return m_IsOk;
		}// End method

		//==================================
		// ActionListener interface implementation.
		//==================================
		
		/**
		 * Event handling method for generic events.
		 * @param e the generic event.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == m_CancelButton)
			{
				m_IsOk = false;
				// Hiding ends the modal wait; isOk then tells the caller which button closed it.
				this.setVisible(false);
			}
			else if (e.getSource() == m_OkButton)
			{
				m_IsOk = true;
				this.setVisible(false);
			}
			else if (e.getSource() == m_OptionsButton)
			{
				m_OptionsPanel.setVisible(m_OptionsButton.isSelected());
				// Repacked so the dialog grows or shrinks with the options panel.
				this.pack();
			}
		}// End actionPerformed

		//==================================
		// ItemListener interface implementation.
		//==================================
		
		//==================================
		/**
		 * Event handling method for item events.
		 * @param e the item event.
		 */
		public void itemStateChanged(ItemEvent e) {
			// Checkbox changes refresh in both directions; radio buttons refresh only on
			// selection, avoiding a second pass on deselection.
			if(e.getSource() == this.m_LimitDiskUsageCheckBox || e.getStateChange() == ItemEvent.SELECTED) {
				this._setEnabled();
			}
		}

        //==================================
		// Private methods.
		//==================================
		
		//==================================
		/**
		 * Set the enabled state of the checkbox, radio buttons etc on the dialog.
		 */
		private void _setEnabled() {
			boolean isRadioButtonOnCopySelected = this.m_DeleteOnCopy.isSelected();
			boolean isDiskUsageChecked = this.m_LimitDiskUsageCheckBox.isSelected();
		
			// Disk limit applies only to delete-on-copy; pausing applies only to batch delete at
			// plate completion.
			this.m_LimitDiskUsageCheckBox.setEnabled(isRadioButtonOnCopySelected);
			this.m_LocalDiskUsageLabel.setEnabled(isRadioButtonOnCopySelected && isDiskUsageChecked);
			this.m_FieldSpinner.setEnabled(isRadioButtonOnCopySelected && isDiskUsageChecked);
			this.m_PauseUntilPlateCompleteCheckBox.setEnabled(!isRadioButtonOnCopySelected);
		}
		
	}// End inner class
	
	//=========================================
	// Private Class: ScanWorker
	//=========================================	
	/**
	 * This class is used to run scan in a separate thread.
	 */
	private class ScanWorker extends SwingWorker<Void, Void>
	{
		//==================================
		// Private member variable.
		//==================================
		
		/** Represents the run source from which the scan worker was instantiated. */
		private IRunScanSource m_Source;
		
		/** Represents the saving to network drive task prepared after validating 
		 * the network drive user choice of saving the files to the network. */ 
		private SavingToNetworkDriveTask m_Task;
		
		
		//==================================
		// Constructor.
		//==================================
		
		//==================================
		/**
		 * Creates a ScanWorker object.
		 * @param source the object generating the scan worker.
		 * @param task the task to be executed to save the data to
		 * the network drive if necessary.
		 */
		public ScanWorker(IRunScanSource source, SavingToNetworkDriveTask task)
		{
			m_Source = source;
			m_Task = task;
		}
		
		//==================================
		// Protected methods.
		//==================================
		
		/**
		 * Run the scan in the background.
		 * @return null.
		 */
		protected Void doInBackground() throws Exception
		{
			try
			{
				// Names the worker thread so its log lines can be told apart.
				Thread.currentThread().setName("RunScanActionBThread");
				
				// The run button stays disabled until done runs, which blocks a second concurrent
				// start. The dialog's components are changed on the event thread while this worker
				// waits.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						AcquisitionSessionDialog.getSharedInstance(null).getRunButton().setEnabled(false);
					}
				});
				
				BoxerApplicationConfigInfo configInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
				Dimension defaultAcqThumbnailResolution = new Dimension(configInfo.getAcqThumbnailDefWidth(), configInfo.getAcqThumbnailDefHeight());
				Dimension currentAcqThumbnailResolution = PerformanceManager.getSharedInstance().getAcquisitionThumbnailResolution();
				
				// Only widths are compared; a larger current resolution is cut back to the
				// configured default.
				if(currentAcqThumbnailResolution.width > defaultAcqThumbnailResolution.width) {
					PerformanceManager.getSharedInstance().setAcquisitionThumbnailResolution(defaultAcqThumbnailResolution); 
					EventNotifier.getInstance()
						.notifyMainFrameRequest(
							MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
							"Acquistition Thumbnail Resolution Adjusted",
							"Acquisition thumbnail resolution reset to default to improve performance"
						);
				}
		
				boolean isAcquisitionSessionInitialized = AcquisitionSessionManager.getSharedInstance().startAcquisitionSession(m_Source.getDataFolder(), 
					m_Source.getFolderStyle(), m_Source.getOrigination());
				
				IExperiment experiment = m_MainFrame.getScanManager().getDeconvolutionManager().getCurrentExperiment();
				
				// Attaches the network save task, possibly null, to the current experiment so
				// saving follows acquisition.
				if(experiment != null) {
					((Experiment)experiment).setPossibleSavingToNetworkDriveTask(m_Task);
				}
				
				// The session dialog is hidden only on success, so the user can retry from it
				// after a failure.
				if(isAcquisitionSessionInitialized) {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							AcquisitionSessionDialog.getSharedInstance(null).setVisible(false);
						}
					});
				}
			}
			catch (Throwable ex) {
				Debug.warn("Run Scan failed", ex);
				// Reports the exception class only; the full trace goes to the log. The message is
				// shown on the event thread while this worker waits.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(m_MainFrame,
								"The scan failed to start due to " + ex.getClass() + ". See log file for details.",
								"Scan failed to start...",
								JOptionPane.WARNING_MESSAGE);
					}
				});
				try
				{
					ImageAcquirationEvent acqEvent = new ImageAcquirationEvent(
						ImageAcquirationEvent.EID_PLATE_SCAN_FAILED_TO_START,
						ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN
					);
					acqEvent.setDescription(ex.getMessage());
					// Errors that are not Exceptions are reported without a last exception
					// attached.
					if (ex instanceof Exception) acqEvent.setLastException((Exception)ex);
					ScanManager.getSharedInstance().notifyImageAcquisitionEvent(acqEvent);
				}
				catch (Throwable ignore) { }
			}
			
			return null;
		}// end doInBackground
		
		//==================================
		/**
		 * Re-enable the run button.
		 */
		protected void done()
		{
			// Runs on the event thread after doInBackground, on success or failure.
			AcquisitionSessionDialog.getSharedInstance(null).getRunButton().setEnabled(true);
		}// end done
	}
}// End outer class
