package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DownloadUrl;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.data.AccessState;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.ProtocolLoadedEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.LockStateModifiedListener;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.listeners.ProtocolLoadedListener;
import com.api.applications.boxer.robotics.RoboticsControlDialog;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.actions.BoxerActions;
import com.api.applications.boxer.ui.actions.ChangeDeviceAction;
import com.api.applications.boxer.ui.actions.EjectAction;
import com.api.applications.boxer.ui.actions.NewProtocolFileAction;
import com.api.applications.boxer.ui.actions.OpenProtocolFileAction;
import com.api.applications.boxer.ui.components.userdefined.EjectButton;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewOverviewRenderer;
import com.api.applications.boxer.ui.dialogs.LampInfoDialog;
import com.api.applications.boxer.ui.dialogs.LaserAutoFocusSetupDialog;
import com.api.applications.boxer.ui.dialogs.LaserHourInfoDialog;
import com.api.applications.boxer.ui.dialogs.LicenseAgreementDisplayDialog;
import com.api.applications.boxer.ui.dialogs.ProcessingQueueInfoDialog;
import com.api.applications.boxer.ui.dialogs.TimeSeriesInfoDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.ComponentRepository;
import com.api.applications.boxer.ui.frames.SelectApertureCalibrationDialog;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerToolBar;
import com.api.applications.boxer.ui.lookandfeel.IUICheckBoxMenuItem;
import com.api.applications.boxer.ui.lookandfeel.IUIMenu;
import com.api.applications.boxer.ui.lookandfeel.IUIMenuItem;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUITopLevelMenu;
import com.api.applications.boxer.ui.panels.FocusFinderPanel;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.hardware.ICLoadStatus;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.ui.dialogs.LaserAutofocusHardwareTestDialog;
import com.api.icsconnector.ui.dialogs.ScannerLogUploadDialog;
import com.api.tools.ZoomModel;
import com.api.tools.roi.ImageRoiTool;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshException;

import java.awt.Event;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class BoxerMenuBar extends JMenuBar implements IViewerImagePanelProvider, MenuListener, CurrentProtocolListener,
		ProtocolLoadedListener, LockStateModifiedListener, MainFrameListener, ICScannerListener {
	/**
	 * The main frame for this application.
	 */
	private final BoxerAppWindow m_MainFrame;
	/**
	 * The common actions for the toolbar and menu
	 */
	private final BoxerActions m_BoxerActions;
	private final BoxerToolBarData m_BoxerToolBarData;
	/**
	 * The user and role
	 */
	private String m_User = null, m_Role = "Default";
	/**
	 * The menu items
	 */
	private JMenu m_FileMenu = null, m_ViewMenu = null, m_ModeMenu = null, m_ImageMenu = null, m_ApplicationMenu = null;
	private VisualsMenu m_VisualsMenu = null;
	private JMenu m_DiagnosticsMenu = null;
	private Boolean m_DisplayFullDiagnosticsMenu = Boolean.FALSE;
	private JMenu m_HelpMenu = null;
	private JMenuItem m_PrintImageMenuItem;
	private JMenuItem m_SaveAsImageMenuItem;
	private JMenuItem m_PropertiesImageMenuItem;
	private JMenuItem m_NewMenuItem = null;
	private JMenuItem m_OpenMenuItem = null;
	private JMenuItem m_SaveMenuItem = null;
	private JMenuItem m_SaveAsMenuItem = null;
	private JMenuItem m_DisplayServiceModeMenuItem = null;
	private JMenuItem m_PreferencesMenuItem = null;
	private JMenuItem m_ProtocolDesignerMenuItem = null;
	private JMenuItem m_AssayDevelopmentMenuItem = null;
	private JMenuItem m_PlateManagerMenuItem = null;
	private JMenuItem m_AccessProtocolMenuItem = null;
	private LaserAutofocusHardwareTestDialog m_LaserAutofocusTestDialog = null;
	private JMenuItem m_ShowProcessingQueueMenuItem = null;
	private JMenuItem m_StartAcquisitionMenuItem = null;
	private JMenu m_HardwareMenu = null;
	private JMenuItem m_InstrumentShutdownMenuItem = null;
	private JMenuItem m_RoboticsMenuItem = null;
	private ScannerLogUploadDialog m_ScannerLogUploadDialog = null;

	private java.lang.Process m_OnlineHelpProcess;

	private JMenuItem m_UserDefinedWavelengthManagerMenuItem;
	/**
	 * A modeless dialog for searching focus
	 */
	protected FocusFinderPanel m_FocusFinderDialog;
	private JMenuItem m_EjectMenuItem;
	private JMenuItem m_ReportManagerMenuItem;
	private JMenuItem m_PerformanceManagerMenuItem;
	private JMenuItem m_MergeImageStackTool;
	private AbstractButton m_SaveLafTraceMenuItem;
	private JCheckBoxMenuItem m_DiagSaveLafTraceMenuItem;

	/** The most recently used protocol files in the File menu **/
	private BoxerMenuBar.MRUManager m_MRUItems;
	private AbstractButton m_PlateSlideMenuItem;
	private JMenuItem m_TimeSeriesInfoTool;

	/**
	 * Creates and initializes a new instance.
	 * 
	 * @param mainFrame         The main frame.
	 * @param boxerToolBarData  The toolbar data used to start a scan.
	 */
	public BoxerMenuBar(BoxerAppWindow mainFrame, BoxerToolBarData boxerToolBarData) {
		super();

		// Initialize the members
		m_MainFrame = mainFrame;
		m_BoxerToolBarData = boxerToolBarData;
		m_BoxerActions = BoxerActions.getSharedInstance(m_MainFrame);
		m_OnlineHelpProcess = null;
		_buildMenu();
		// Listeners are registered after the menus are built because the handlers touch the menu
		// items.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PROTOCOL_LOADED_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.LOCK_STATE_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.MAINFRAME_REQUEST_PROPERTY, this);
		ICScanner.getSharedInstance().addScannerEventListener(this);
	} // end constructor

	/**
	 * Builds the menus.
	 */
	private void _buildMenu() {
		// The build order sets the left-to-right order of the menus on the bar. The Visuals menu
		// is not built here, so m_VisualsMenu stays null unless it is built elsewhere.
		_buildFileMenu();
		_buildModeMenu(); // mode menu
		_buildApplicationMenu();
		_buildDiagnosticsMenu();
		_buildHelpMenu();
	} // end _buildMenu

	@Override
	public void updateUI() {
		// Swing's JMenuBar constructor calls updateUI() before this class's fields are set, so the
		// plate/slide item can still be null here.
		if (m_PlateSlideMenuItem != null) {
			// Re-filters the plate icon on each look-and-feel change so it matches the new theme.
			m_PlateSlideMenuItem.setIcon(IUIResources.filterIcon(BoxerToolData.s_PlateIcon, "IUISwapFilter"));
		}
		super.updateUI();
	}

	/**
	 * Builds the File menu
	 */
	private void _buildFileMenu() {
		m_FileMenu = new IUITopLevelMenu("File");
		m_FileMenu.setMnemonic(KeyEvent.VK_F);

		// Add the New menu item
		int allModKeysActiveMask = Event.CTRL_MASK;
		m_NewMenuItem = new IUIMenuItem("New", BoxerToolData.s_NewIcon);
		m_NewMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, allModKeysActiveMask));
		m_NewMenuItem.addActionListener(m_BoxerActions.getNewProtocolFileAction());
		m_NewMenuItem.setToolTipText("Start a new, blank acquisition protocol.");
		m_FileMenu.add(m_NewMenuItem);

		// Add the Open menu item
		m_OpenMenuItem = new IUIMenuItem("Open", BoxerToolData.s_OpenIcon);
		m_OpenMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, allModKeysActiveMask));
		m_OpenMenuItem.addActionListener(m_BoxerActions.getOpenProtocolFileAction());
		m_OpenMenuItem.setToolTipText("Open an existing acquisition protocol.");
		m_FileMenu.add(m_OpenMenuItem);

		// Add a separator
		m_FileMenu.addSeparator();

		// Add the Save menu item
		m_SaveMenuItem = new IUIMenuItem("Save", BoxerToolData.s_SaveIcon);
		m_SaveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, allModKeysActiveMask));
		m_SaveMenuItem.addActionListener(m_BoxerActions.getSaveProtocolFileAction());
		m_SaveMenuItem.setToolTipText("Save the current acquisition settings to the active protocol.");
		m_FileMenu.add(m_SaveMenuItem);

		// Add the SaveAs menu item
		m_SaveAsMenuItem = new IUIMenuItem("Save As...");
		m_SaveAsMenuItem.addActionListener(m_BoxerActions.getSaveProtocolFileAsAction());
		m_SaveAsMenuItem.setToolTipText("Save the current acquisition settings to a new protocol.");
		m_FileMenu.add(m_SaveAsMenuItem);

		// Add a separator
		m_FileMenu.addSeparator();

		// Add the Preferences menu item.
		m_PreferencesMenuItem = new IUIMenuItem("Preferences...");
		m_PreferencesMenuItem.addActionListener(m_BoxerActions.getOpenPreferenceDialogAction());
		m_FileMenu.add(m_PreferencesMenuItem);

		// Add a separator
		m_FileMenu.addSeparator();
		// Add the most recently opened file list
		m_MRUItems = new MRUManager(m_FileMenu, -2);

		// Add a separator
		m_FileMenu.addSeparator();

		// Add the Exit menu item.
		JMenuItem exitProgramMenuItem = new IUIMenuItem("Exit");
		exitProgramMenuItem.addActionListener(m_BoxerActions.getExitApplicationAction());
		m_FileMenu.add(exitProgramMenuItem);

		this.add(m_FileMenu);
		// Filled after the File menu is complete so the -2 offset counts from the final separator
		// and Exit item.
		m_MRUItems.updateMRUs();
	} // end _buildFileMenu

	/**
	 * Builds the Mode menu.
	 */
	private void _buildModeMenu() {
		JMenuItem m_DataAnalysisModeMenuItem = null;
		JMenuItem m_GoToDataReviewModeMenuItem = null;

		m_ModeMenu = new IUITopLevelMenu("Mode");
		m_ModeMenu.setMnemonic(KeyEvent.VK_M);

		// Add the Setup menu item
		m_AssayDevelopmentMenuItem = new IUIMenuItem("Setup");
		m_AssayDevelopmentMenuItem.setToolTipText("Setup an acquisition protocol. Acquire images interactively.");
		m_AssayDevelopmentMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If there's not a current protocol, create a new one
				if (ProtocolConfig.getCurrentProtocol() == null) {
					m_MainFrame.createNewProtocol();
				} // end if
				m_MainFrame.displayAssayDevelopmentModeUI();
			} // end actionPerformed
		});
		m_ModeMenu.add(m_AssayDevelopmentMenuItem);

		// Add the Scanning menu item
		JMenuItem scanningModeMenuItem = new IUIMenuItem("Scanning");
		scanningModeMenuItem.setToolTipText("View the active scan.");
		scanningModeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If there's not a current protocol, create a new one
				if (ProtocolConfig.getCurrentProtocol() == null) {
					m_MainFrame.createNewProtocol();
				} // end if
				m_MainFrame.displayAcquisitionModeUI();
			} // end actionPerformed
		});
		m_ModeMenu.add(scanningModeMenuItem);

		// Add the Data Review menu item
		m_GoToDataReviewModeMenuItem = new IUIMenuItem("Review");
		m_GoToDataReviewModeMenuItem.setToolTipText("View images from a previous scan or from a scan in progress.");
		m_GoToDataReviewModeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A missing stack is only logged. Review mode opens either way.
				if (ImageStackConfig.getAcquiredImageStack() == null) {
					Debug.info("\n Opening acquisition/processing stack .. none is available \n");
				}
				m_MainFrame.displayDataReviewModeUI();
			} // end actionPerformed
		});
		m_ModeMenu.add(m_GoToDataReviewModeMenuItem);

		// Add the Data Analysis menu item.
		m_DataAnalysisModeMenuItem = new IUIMenuItem("Results");
		m_DataAnalysisModeMenuItem.setToolTipText("View results from a review scan analysis.");
		m_DataAnalysisModeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A missing stack is only logged. Results mode opens either way.
				if (ImageStackConfig.getAcquiredImageStack() == null) {
					Debug.info("\n Opening acquisition/processing stack .. none is available \n");
				}
				m_MainFrame.displayAnalysisModeUI();
			} // end actionPerformed
		});
		m_ModeMenu.add(m_DataAnalysisModeMenuItem);

		// Add a separator
		m_ModeMenu.addSeparator();

		// Add the Display Service Mode menu item.
		m_DisplayServiceModeMenuItem = new IUIMenuItem("Service...");
		m_DisplayServiceModeMenuItem.setToolTipText("Open the service tool. Intended for use by GE.");
		m_DisplayServiceModeMenuItem.addActionListener(m_BoxerActions.getStartServiceAction());
		m_ModeMenu.add(m_DisplayServiceModeMenuItem);

		this.add(m_ModeMenu);
	} // end _buildModeMenu

	/**
	 * Builds the Application menu.
	 */
	private void _buildApplicationMenu() {
		m_ApplicationMenu = new IUITopLevelMenu("Application");
		m_ApplicationMenu.setMnemonic(KeyEvent.VK_A);

		// Add the Plate/Slide Manager menu item
		m_PlateManagerMenuItem = new IUIMenuItem("Plate/Slide Manager...");
		m_PlateManagerMenuItem.setToolTipText("Create (or modify) plate and slide types.");
		m_PlateManagerMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_MainFrame.displayDeviceManagerUI();
			} // end actionPerformed
		});
		m_ApplicationMenu.add(m_PlateManagerMenuItem);

		// Add the Report Generator menu item
		m_ReportManagerMenuItem = new IUIMenuItem("Report Generator...");
		m_ReportManagerMenuItem.setToolTipText("Generate data reports from previous scans, and create new report types.");
		m_ReportManagerMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_MainFrame.displayReportManager();
			} // end actionPerformed
		});
		m_ApplicationMenu.add(m_ReportManagerMenuItem);

		// Add the Performance Manager menu item
		m_PerformanceManagerMenuItem = new IUIMenuItem("Performance Manager...");
		m_PerformanceManagerMenuItem.setToolTipText("Modify software settings related to acquisition performance.");
		m_PerformanceManagerMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_MainFrame.displayPerformanceManagerDialog();
			} // end actionPerformed
		});
		m_ApplicationMenu.add(m_PerformanceManagerMenuItem);

		// Add the Merge Image Stack menu item
		m_MergeImageStackTool = new IUIMenuItem("Merge Image Stacks...");
		m_MergeImageStackTool.setToolTipText("Merge image stacks (XDCE files) from previous scans. Create a single image stack from multiple image stacks.");
		m_MergeImageStackTool.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_MainFrame.displayMergeImageStackTool();
			} // end actionPerformed
		});
		m_ApplicationMenu.add(m_MergeImageStackTool);

		// Add the User-defined Channel Manager menu item
		m_UserDefinedWavelengthManagerMenuItem = new IUIMenuItem("User-defined Channel Manager...");
		m_UserDefinedWavelengthManagerMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_MainFrame.displayUserDefinedWavelengthManagerUI();
			} // end actionPerformed
		});
		m_ApplicationMenu.add(m_UserDefinedWavelengthManagerMenuItem);

		// Time Series Scan Log
		m_TimeSeriesInfoTool = new IUIMenuItem("Time Series Scan Log...");
		m_TimeSeriesInfoTool.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TimeSeriesInfoDialog.getInstance().setVisible(true);
			}
		});
		m_ApplicationMenu.add(m_TimeSeriesInfoTool);

		m_ApplicationMenu.addSeparator();

		// Add the Start Acquisition menu item.
		m_StartAcquisitionMenuItem = new IUIMenuItem("Start Scanning...");
		m_StartAcquisitionMenuItem.setToolTipText("Start a scan using the current acquisition protocol.");
		// Starts disabled. Mode-change and scanner-available events enable it later.
		m_StartAcquisitionMenuItem.setEnabled(false);
		m_StartAcquisitionMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same code path as the toolbar run button, so both start a scan
				// identically.
				m_BoxerToolBarData.runProtocolButtonIsPushed();
			} // end actionPerformed
		});
		m_ApplicationMenu.add(m_StartAcquisitionMenuItem);

		// Add the Open Image Stack submenu
		JMenu openImageStackSubMenu = new IUIMenu("Open Image Stack...");
		m_ApplicationMenu.add(openImageStackSubMenu);

		// Add the Open Current Image Stack
		JMenuItem openCurrentImageStackMenuItem = new IUIMenuItem("Current Image Stack...");
		openCurrentImageStackMenuItem.setToolTipText("Open the current image stack and switch to review mode (XCDE file).");
		openCurrentImageStackMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ImageStack currentImageStack = ImageStackConfig.getAcquiredImageStack();

				if (currentImageStack != null) {
					// set as current image stack
					ImageStackConfig.setCurrentImageStack(currentImageStack);
				} else {
					// There is no current image stack to open
					Debug.info("There are currently no image stacks to open.");
				}

				// Go to data review
				m_MainFrame.displayDataReviewModeUI();
				// The analysis view receives the current stack even when no acquired stack was
				// found, which may be null.
				BoxerAppWindow.getAnalysisUI().setCurrentImageStack(ImageStackConfig.getCurrentImageStack());
				// The data review renderer is only updated when it has been registered in the
				// component repository.
				DataReviewOverviewRenderer dataReview = (DataReviewOverviewRenderer) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_DATAREVIEW_OVERVIEW);
				if (dataReview != null) {
					dataReview.getDataReviewModel().setDRImageStack(ImageStackConfig.getCurrentImageStack());
				}
			}
		});
		openImageStackSubMenu.add(openCurrentImageStackMenuItem);

		// Add the Open File menu item.
		JMenuItem openImageStackFileMenuItem = new IUIMenuItem("File...");
		openImageStackFileMenuItem.addActionListener(m_BoxerActions.getOpenImageStackFileAction());
		openImageStackSubMenu.add(openImageStackFileMenuItem);

		// Add the Access Protocol... menu item
		m_AccessProtocolMenuItem = new IUIMenuItem("Access Protocol...");
		m_AccessProtocolMenuItem.setEnabled(false);
		m_AccessProtocolMenuItem.addActionListener(m_BoxerActions.getAccessProtocolAction());
		m_ApplicationMenu.add(m_AccessProtocolMenuItem);
		// The menu listener recomputes the Access Protocol item each time the Application menu
		// opens, rather than on each state event.
		m_ApplicationMenu.addMenuListener(this); // updates the Access Protocol item when the menu opens

		m_ApplicationMenu.addSeparator();

		// Add the Hardware submenu
		m_HardwareMenu = new IUIMenu("Hardware");
		m_ApplicationMenu.add(m_HardwareMenu);

		m_EjectMenuItem = new IUIMenuItem("Eject plate/slide", EjectButton.EJECT_ICON);
		_updateEjectMenuItem();
		m_EjectMenuItem.addActionListener(new EjectAction());
		m_HardwareMenu.add(m_EjectMenuItem);

		// Add the Measure flat-field correction menu item.
		JMenuItem measureFlatFieldCorrectionButton = new IUIMenuItem("Measure flat-field correction...");
		measureFlatFieldCorrectionButton.addActionListener(m_BoxerActions.getDisplayFlatFieldCorrectionInternalFrameAction());
		m_HardwareMenu.add(measureFlatFieldCorrectionButton);

		// Hardware items are added only for features the running instrument reports: laser AF,
		// confocal, or the Boxer build.
		if (BaseApplication.getInstance().hasLaserAF()) {
			// Laser Autofocus Hardware Test dialog
			JMenuItem laserAutofocusTraceMenuItem = new IUIMenuItem("Laser autofocus trace...");
			laserAutofocusTraceMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Event.CTRL_MASK));
			laserAutofocusTraceMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					if (m_LaserAutofocusTestDialog == null) {
						m_LaserAutofocusTestDialog = new LaserAutofocusHardwareTestDialog(m_MainFrame, BoxerAppWindow.getSharedInstance().getScanManager(), false);
					}
					m_LaserAutofocusTestDialog.addWindowListener(new WindowAdapter() {
						@Override
						public void windowClosed(WindowEvent event) {
							// Clearing the field on close makes the next click build a fresh
							// dialog rather than reuse a closed one.
							m_LaserAutofocusTestDialog = null;
						}
					});
					m_LaserAutofocusTestDialog.setVisible(true);
				}
			});
			m_HardwareMenu.add(laserAutofocusTraceMenuItem);
		}

		if (BaseApplication.getInstance().isConfocal()) {
			// Add the Refresh aperture calibration menu item.
			JMenuItem refreshApertureCalibrationMenuItem = new IUIMenuItem("Refresh aperture calibration...");
			refreshApertureCalibrationMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BoxerApplicationConfigInfo boxerApplicationConfigInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
					// The 'ask' host name only produces a warning; the calibration still goes
					// ahead afterwards.
					if (boxerApplicationConfigInfo.getConfiguredScannerHostName().equalsIgnoreCase("ask")) {
						JOptionPane.showMessageDialog(m_MainFrame, "<HTML>The Refresh Aperture Calibration procedure may not work when the scanner name is 'ask'.<BR><BR>" + "To use the calibration procedure, do either of the following:<BR>"
								+ " - reconfigure the workstation and scanner to use a direct network connection.<BR>" + " - provide the scanner name in support_tools/scanner_name.txt",
								"'Ask' scanner name not fully supported", JOptionPane.WARNING_MESSAGE);
					}
					// Create a new protocol with a plate primed for a confocal calibration
					NewProtocolFileAction createNewProtocolAction = new NewProtocolFileAction(m_MainFrame);
					// The action is invoked directly with a null event to create the new protocol
					// before the plate is chosen.
					createNewProtocolAction.actionPerformed(null);
					// Uses the first key of the aperture calibration map, so the map must hold at
					// least one entry or iteration throws NoSuchElementException.
					String calibrationIDToUse = boxerApplicationConfigInfo.getApertureCalibrationMapList().keySet().iterator().next();
					// The device is changed only when a plate with that calibration ID exists;
					// otherwise the current plate is kept.
					if (PlateConfig.getPlates().get(calibrationIDToUse) != null) {
						// use execute without launching the modeless dialog
						new ChangeDeviceAction().execute(((IDevice) PlateConfig.getPlates().get(calibrationIDToUse)));
					}
					SelectApertureCalibrationDialog selectApertureCalibrationDialog = (SelectApertureCalibrationDialog) SelectApertureCalibrationDialog.getSharedInstance(m_MainFrame);
					selectApertureCalibrationDialog.open();
				}
			});
			m_HardwareMenu.add(refreshApertureCalibrationMenuItem);
		}

		if (BaseApplication.isBoxer()) {
			JMenuItem lampInfoMenuItem = new IUIMenuItem("Illuminator...");
			lampInfoMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					LampInfoDialog dlg = LampInfoDialog.getSharedInstance(m_MainFrame);
					dlg.refresh();
					dlg.setVisible(true);
				}
			});
			m_HardwareMenu.add(lampInfoMenuItem);
		}
		if (BaseApplication.getInstance().isConfocal()) {
			JMenuItem laserHourInfoMenuItem = new IUIMenuItem("Laser hours...");
			laserHourInfoMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					LaserHourInfoDialog dlg = LaserHourInfoDialog.getSharedInstance(m_MainFrame);
					dlg.refresh();
					dlg.setVisible(true);
				}
			});
			m_HardwareMenu.add(laserHourInfoMenuItem);
		}

		if (BaseApplication.getInstance().hasLaserAF()) {
			// Save LAF Trace button
			m_SaveLafTraceMenuItem = new IUICheckBoxMenuItem("Save LAF Traces");
			m_SaveLafTraceMenuItem
					.setToolTipText("Save laser AF traces during scans. Every LAF will generate a CSV file next to the corresponding TIFF image. Enable this item when investigating LAF problems.");
			m_SaveLafTraceMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
					boolean val = source.isSelected();
					// The main frame is only told to change when the check state differs from its
					// current mode, so re-selecting the same state does nothing.
					if (m_MainFrame.getIsLafTraceDiagnosticsMode() != val) {
						m_MainFrame.setIsLafTraceDiagnosticsMode(val);
					}
				}
			});
			m_HardwareMenu.add(m_SaveLafTraceMenuItem);
		}

		// Add the Upload instrument snapshot menu item.
		JMenuItem uploadInstrumentSnapshotMenuItem = new IUIMenuItem("Upload instrument snapshot...");
		uploadInstrumentSnapshotMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_ScannerLogUploadDialog == null) {
					m_ScannerLogUploadDialog = new ScannerLogUploadDialog(m_MainFrame, m_MainFrame.getScanManager().getScannerHostname());
				}
				m_ScannerLogUploadDialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						// Clearing the field on close makes the next click create a new dialog
						// with the current scanner host name.
						m_ScannerLogUploadDialog = null;
					} // end windowClosed
				});
				Point position = new Point();
				if (position != null) {
					m_ScannerLogUploadDialog.setLocation(position.x + 20, position.y + 10);
				}

				m_ScannerLogUploadDialog.setVisible(true);
			} // end actionPerformed
		});
		m_HardwareMenu.add(uploadInstrumentSnapshotMenuItem);

		// Shutdown Instrument
		m_InstrumentShutdownMenuItem = new IUIMenuItem("Shutdown Instrument...", SimpleImageIcon.loadImageIcon("/images/shutdown.png"));
		m_InstrumentShutdownMenuItem.setToolTipText("Shutdown the instrument (not the workstation software)");
		m_InstrumentShutdownMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				Object[] options = { "Shutdown", "Cancel" };
				int dialogResult = JOptionPane.showOptionDialog(m_MainFrame, "Do you really want to shutdown the instrument and stop the software?", "Shutdown Instrument", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, options, options[0]);

				// Index 0 is "Shutdown". Cancel gives 1, and closing the dialog gives
				// JOptionPane.CLOSED_OPTION (-1), so both return here.
				if (dialogResult != 0) {
					return; // Cancel or dialog closed
				}

				String scannerName = m_MainFrame.getScanManager().getScannerHostname();
				m_MainFrame.displayStatus("Shutting down the instrument...");
				// The wait cursor stays until done() runs, on success and on failure alike.
				m_MainFrame.setCurrentCursor(Cursors.WAIT_CURSOR);

				final Ssh ssh = new Ssh(scannerName, "root", "<ssh-password>");

				SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

					boolean failed = false;

					@Override
					protected Void doInBackground() throws Exception {
						try {
							// The worker thread is renamed so the shutdown work can be told apart
							// in logs and thread dumps.
							Thread.currentThread().setName("ShutdownThread");

							// Stop the ICS polling thread before powering off
							ScanManager.getSharedInstance().stopICSPollingThread();

							// Connection timeout in milliseconds, 5 seconds.
							ssh.setTimeout(5000);
							ssh.connect();
							// The command is sent as a line on the shell stream, ended by CR LF,
							// and flushed so it is sent before disconnect.
							String cmdToSend = "poweroff\r\n";
							OutputStream outputStream = ssh.getOutputStream();
							outputStream.write(cmdToSend.getBytes());
							outputStream.flush();

						} catch (SshException userClosedPromptExcept) {

							m_MainFrame.displayStatus("Instrument shutdown failed", "Communication failure");
							Debug.warn("Instrument shutdown failed", userClosedPromptExcept);

							// The flag is read in done() on the event thread. Only when it is
							// still false does the application show the closing message and exit.
							failed = true;

							return null;

						} catch (IOException userClosedPromptExcept) {

							m_MainFrame.displayStatus("Instrument shutdown failed", "Communication failure");
							Debug.warn("Instrument shutdown failed", userClosedPromptExcept);

							failed = true;

							return null;

						} finally {
							// Disconnect runs on every path, including the failure returns.
							ssh.disconnect();
						}
						return null;
					}

					@Override
					protected void done() {
						m_MainFrame.resetCurrentCursor();

						// On failure the application stays open with the status message already
						// shown.
						if (!failed) {
							JOptionPane.showMessageDialog(BoxerAppWindow.getSharedInstance(), "Session complete.", "Instrument Disconnected.", JOptionPane.INFORMATION_MESSAGE);
							// The whole workstation process ends after the user acknowledges the
							// message.
							System.exit(0);
						}
					}

				};

				worker.execute();

			}

		});

		m_HardwareMenu.add(m_InstrumentShutdownMenuItem);

		// Robotics Mode
		m_ApplicationMenu.addSeparator();
		m_RoboticsMenuItem = new IUIMenuItem("Robotics / Remote Control...");
		m_RoboticsMenuItem.setToolTipText("Operate the instrument in remote control mode. The controlling device is often a plate loading robot.");
		m_RoboticsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RoboticsControlDialog.getSharedInstance(m_MainFrame).updateTheUI();
				RoboticsControlDialog.getSharedInstance(m_MainFrame).setVisible(true);
			} // end actionPerformed
		});
		m_ApplicationMenu.add(m_RoboticsMenuItem);

		// Add the Show Processing Queue menu item
		m_ApplicationMenu.addSeparator();
		m_ShowProcessingQueueMenuItem = new IUIMenuItem("Processing Queue...");
		m_ShowProcessingQueueMenuItem.setToolTipText("View the current processing queue. Monitor the progress of 3D deconvolution jobs.");
		m_ShowProcessingQueueMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProcessingQueueInfoDialog.getSharedInstance(m_MainFrame).setVisible(true);
			} // end actionPerformed
		});
		m_ApplicationMenu.add(m_ShowProcessingQueueMenuItem);

		this.add(m_ApplicationMenu);
	} // end _buildApplicationMenu()

	/**
	 * Builds the Visuals menu.
	 */
	private void _buildVisualsMenu() {
		m_VisualsMenu = new VisualsMenu(ViewerToolBar.getVisualsString());
		this.add(m_VisualsMenu);
	} // end _buildVisualsMenu

	/**
	 * Builds the Diagnostics menu.
	 */
	private void _buildDiagnosticsMenu() {
		m_DiagnosticsMenu = new IUITopLevelMenu("Diagnostics");
		m_DiagnosticsMenu.setMnemonic(KeyEvent.VK_D);

		//
		// Developer submenu, added to the Diagnostics menu only in the full menu
		//
		JMenu developerMenu = new IUIMenu("Developer");

		// Save LAF Trace button
		m_DiagSaveLafTraceMenuItem = new IUICheckBoxMenuItem("Save LAF Traces");
		m_DiagSaveLafTraceMenuItem.setToolTipText(
				"Save laser AF traces during scans. Every LAF will generate a CSV file next to the corresponding TIFF image. Enable this item when investigating LAF problems.");
		m_DiagSaveLafTraceMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
				boolean val = source.isSelected();
				// Same guard as the Application-menu copy. Both items drive one shared mode flag.
				if (m_MainFrame.getIsLafTraceDiagnosticsMode() != val) {
					m_MainFrame.setIsLafTraceDiagnosticsMode(val);
				}
			}
		});
		m_DiagnosticsMenu.add(m_DiagSaveLafTraceMenuItem);

		JMenuItem laserAutoFocusMenuItem = new IUIMenuItem("Laser Auto Focus");
		laserAutoFocusMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LaserAutoFocusSetupDialog.getSharedInstance(m_MainFrame).setVisible(true);
			}
		});
		m_DiagnosticsMenu.add(laserAutoFocusMenuItem);

		// The separator, Field Image Generator and Developer submenu appear only when the
		// full-diagnostics flag is true. The flag starts false.
		if (m_DisplayFullDiagnosticsMenu) {
			m_DiagnosticsMenu.addSeparator();
		}
		if (m_DisplayFullDiagnosticsMenu) {
			// Add the Field Image Generator menu item
			JMenuItem fieldImageGeneratorMenuItem = new IUIMenuItem("Field Image Generator...");
			fieldImageGeneratorMenuItem.addActionListener(m_BoxerActions.getDiagnosticFieldViewerTestAction());
			m_DiagnosticsMenu.add(fieldImageGeneratorMenuItem);
		}
		if (m_DisplayFullDiagnosticsMenu) {
			developerMenu.addSeparator();
			m_DiagnosticsMenu.add(developerMenu);

			JMenuItem lockEditorMenuItem = new IUIMenuItem("Lock Protocol Editor");
			lockEditorMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					BoxerAppWindow.getProtocolEditorWizardUI().lockUI();
				}
			});
			developerMenu.add(lockEditorMenuItem);

			JMenuItem unlockEditorMenuItem = new IUIMenuItem("Unlock Protocol Editor");
			unlockEditorMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					BoxerAppWindow.getProtocolEditorWizardUI().unlockUI();

				}
			});
			developerMenu.add(unlockEditorMenuItem);
		}

		this.add(m_DiagnosticsMenu);

		// The Diagnostics menu is built but stays hidden until enableDiagnosticsMenu() is called.
		m_DiagnosticsMenu.setVisible(false);
	} // end _buildDiagnosticsMenu

	/**
	 * Builds the Help menu.
	 */
	private void _buildHelpMenu() {
		m_HelpMenu = new IUITopLevelMenu("Help");
		m_HelpMenu.setMnemonic(KeyEvent.VK_H);
		String applicationName = BaseApplication.getInstance().getApplicationName();

		JMenuItem mi; // use mi as a temporary handle

		ImageIcon iconHelp = SimpleImageIcon.loadImageIcon("/images/help.png");
		// Width 16 with height -1 scales the icon to menu size while keeping its aspect ratio.
		iconHelp.setImage(iconHelp.getImage().getScaledInstance(16, -1, Image.SCALE_SMOOTH));

		// Cytell builds get no application help item or F1 accelerator.
		if (!BaseApplication.getInstance().isCytell()) {
			// Add the Application Help menu item
			JMenuItem appHelpMenuItem = new IUIMenuItem(applicationName + " Help", iconHelp);
			appHelpMenuItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
			appHelpMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Launch the help viewer on a background thread
					SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {

						@Override
						public Void doInBackground() {

							try {
								Thread.currentThread().setName("HelpBThread");

								// only create another Help process if none is currently running
								if (m_OnlineHelpProcess == null) {

									// The command runs hh.exe from the Windows directory on
									// "<application name>.chm" in the current working directory.
									m_OnlineHelpProcess = Runtime.getRuntime().exec(System.getenv("windir") + File.separator + "hh.exe \"." + File.separator
											+ BaseApplication.getInstance().getApplicationName() + ".chm" + "\"");
									// blocks until the help viewer exits, so no new help process is created meanwhile
									m_OnlineHelpProcess.waitFor();
									m_OnlineHelpProcess = null;
								}

							} catch (IOException uncaughtException) {
								m_MainFrame.displayStatus("Online help", "Unable to launch help file");
								Debug.warn(this, "Unable to launch help file");
								// Resetting the field after a failure lets a later F1 try again.
								m_OnlineHelpProcess = null;
							} catch (InterruptedException uncaughtException) {
								Debug.info(this, "Online help interrupted");
								m_OnlineHelpProcess = null;
							}

							return null;
						}
					};

					swingWorker.execute();
				} // end actionPerformed
			});
			m_HelpMenu.add(appHelpMenuItem);
			m_HelpMenu.addSeparator();
		}

		// download menu items
		mi = new IUIMenuItem(applicationName + " Downloads...");
		mi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PreferenceConfigInfo preferenceConfigInfo = BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo();
				BoxerApplicationConfigInfo appInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
				String browserToUse = preferenceConfigInfo.getUserDefaultBrowserName();
				DownloadUrl downloadUrl = appInfo.getDownloadUrl(browserToUse);

				// Falls back to the default download location when the chosen browser has no
				// configured URL.
				if (downloadUrl == null) {
					downloadUrl = DownloadUrl.getDefaultDownloadUrl();
				}
				downloadUrl.launchBrowser(m_MainFrame);
			}
		});
		m_HelpMenu.add(mi);

		// view full license agreement menu item
		mi = new IUIMenuItem("License Agreement...");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LicenseAgreementDisplayDialog.getSharedInstance().setVisible(true);
			} // end actionPerformed
		});
		m_HelpMenu.add(mi);

		m_HelpMenu.addSeparator();

		// Add the Display Log menu item
		mi = new IUIMenuItem("Display Log...", KeyEvent.VK_L);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_MASK));
		mi.getAccessibleContext().setAccessibleDescription("Display Log");
		mi.addActionListener(m_BoxerActions.getDisplayLogAction());
		m_HelpMenu.add(mi);

		// Add the Capture Log Files menu item
		mi = new IUIMenuItem("Capture Log Files...");
		mi.getAccessibleContext().setAccessibleDescription("Capture Log Files to a ZIP File");
		mi.addActionListener(m_BoxerActions.getCaptureLogFilesAction());
		m_HelpMenu.add(mi);

		// Add a separator
		m_HelpMenu.addSeparator();

		// Add the About menu item.
		mi = new IUIMenuItem("About...", KeyEvent.VK_O);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK));
		mi.getAccessibleContext().setAccessibleDescription("About");
		mi.addActionListener(m_BoxerActions.getAboutAction());
		m_HelpMenu.add(mi);

		this.add(m_HelpMenu);
	}

	public void enableDiagnosticsMenu() {
		if (m_DiagnosticsMenu != null) {
			m_DiagnosticsMenu.setVisible(true);
		}
	}

	/**
	 * @param user The current user
	 * @param role The role of the current user
	 */
	public void setRolePermissions(String user, String role) {
		m_User = user;
		m_Role = role;
		// Role names must match exactly and case-sensitively. Any role not listed here keeps every
		// item enabled.
		if (m_Role.equals("Administrator")) {
			m_DisplayServiceModeMenuItem.setEnabled(false); // Disabled
		} else if (m_Role.equals("Analyst")) {
			// Analyst has access to data review only
			m_NewMenuItem.setEnabled(false);
			m_SaveMenuItem.setEnabled(false);
			m_SaveAsMenuItem.setEnabled(false);
			// Some of these items may never have been created, so they are null-checked before
			// use.
			if (m_ProtocolDesignerMenuItem != null) {
				m_ProtocolDesignerMenuItem.setEnabled(false);
			}
			m_DisplayServiceModeMenuItem.setEnabled(false);
			m_PlateManagerMenuItem.setEnabled(false);
			m_AccessProtocolMenuItem.setEnabled(false);
			if (m_VisualsMenu != null) {
				m_VisualsMenu.getVisualsSaveAsMenuItem().setEnabled(false);
			}
			// To hide Manager menu from Analyst
			if (m_UserDefinedWavelengthManagerMenuItem != null) {
				m_UserDefinedWavelengthManagerMenuItem.setEnabled(false);
			}

			// Analysts can start a scan only when a protocol named "PREVIEW" exists.
			boolean previewExists = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL) != null;
			m_StartAcquisitionMenuItem.setEnabled(previewExists);
		} else if (m_Role.equals("Developer")) {
			// Developer has access to all modes except service mode
			m_DisplayServiceModeMenuItem.setEnabled(false);
		} else if (m_Role.equals("Service")) {
			// Service has access to all modes except setup
			m_AssayDevelopmentMenuItem.setEnabled(false);
		}
	} // end setRolePermissions

	/**
	 * When the engine changes modes this is invoked. This is used mainly to enable
	 * or disable menu items and toolbar buttons and to set other mode-related
	 * stuff.
	 */
	public void displayModeChanged() {
		// In remote-control mode the menu state is left as it is.
		if (RoboticsServerSocketManager.isActive()) {
			return;
		} // skip the event if we're in remote-controlled mode

		// During a type-3 scan, mode changes do not re-enable scanning.
		if (m_MainFrame.getScanManager().isScanInProcess() && m_MainFrame.getScanManager().getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN) {
			return;
		} // skip the event while a scan of type 3 is in process

		// Display modes 1 to 5 all enable Start Scanning. Any other mode leaves the item as it
		// was.
		if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT) {
			m_StartAcquisitionMenuItem.setEnabled(true);
		} else if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ACQUISITION) {
			m_StartAcquisitionMenuItem.setEnabled(true);
		} else if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_DATA_REVIEW || m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ANALYSIS) {
			m_StartAcquisitionMenuItem.setEnabled(true);
		} else if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_SERVICE) {
			m_StartAcquisitionMenuItem.setEnabled(true);
		}

		// Analysts only have access to data review
		if (m_Role != null && m_Role.equals("Analyst")) {
			// For analysts, Start Scanning depends only on whether a protocol named "PREVIEW"
			// exists, overriding the result above.
			boolean previewExists = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL) != null;
			m_StartAcquisitionMenuItem.setEnabled(previewExists);
		}
	} // end displayModeChanged

	/**
	 * When the hardware is busy disable the menu items
	 */
	public void setScannerBusy() {
		// Disable
		m_StartAcquisitionMenuItem.setEnabled(false);
		m_HardwareMenu.setEnabled(false);
		// The robotics item stays enabled while remote control is active so the operator can still
		// reach the remote-control dialog.
		m_RoboticsMenuItem.setEnabled(RoboticsServerSocketManager.isActive());
		m_NewMenuItem.setEnabled(false);
		m_OpenMenuItem.setEnabled(false);
		m_SaveAsMenuItem.setEnabled(false);
		m_SaveMenuItem.setEnabled(false);
		// Recent-file entries are disabled too, since each one would open a protocol.
		m_MRUItems.setEnabled(false);
	} // end setScannerBusy

	/**
	 * When the hardware is available enable the menu items, subject to the
	 * current role
	 */
	public void setScannerAvailable() {
		// In remote-control mode the menus keep the busy state set by setScannerBusy.
		if (RoboticsServerSocketManager.isActive()) {
			return;
		} // skip the event if we're in remote-controlled mode

		// Enable
		m_StartAcquisitionMenuItem.setEnabled(true);

		// Analysts only have access to data review
		if (m_Role != null && m_Role.equals("Analyst")) {
			boolean previewExists = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL) != null;
			m_StartAcquisitionMenuItem.setEnabled(previewExists);
		}
		m_HardwareMenu.setEnabled(true);
		m_RoboticsMenuItem.setEnabled(true);
		// m_Role is dereferenced without a null check, so the role must never be null. It starts
		// as "Default".
		if (m_Role.equals("Analyst")) {
			m_NewMenuItem.setEnabled(false);
		} else {
			m_NewMenuItem.setEnabled(true);
		}
		m_OpenMenuItem.setEnabled(true);
		m_MRUItems.setEnabled(true);
		if (m_Role.equals("Analyst")) {
			m_SaveAsMenuItem.setEnabled(false);
		} else {
			m_SaveAsMenuItem.setEnabled(true);
		}

		// Save is only enabled when access is not restricted
		AccessState accessState = m_MainFrame.getAccessState();
		// Save is enabled only when access is not restricted, and never for analysts.
		boolean modified = accessState.isRestricted();
		m_SaveMenuItem.setEnabled(!modified && !m_Role.equals("Analyst"));
	} // end setScannerAvailable

	/**
	 * Enables or disables the Visuals Save As item; always disabled for analysts.
	 * 
	 * @param enabled The requested enabled state
	 */
	public void setEnabledStateOfVisualsSave(boolean enabled) {
		if (m_VisualsMenu != null) {
			// Analysts only have access to data review
			if (m_Role.equals("Analyst")) {
				m_VisualsMenu.getVisualsSaveAsMenuItem().setEnabled(false);
			} else {
				m_VisualsMenu.getVisualsSaveAsMenuItem().setEnabled(enabled);
			}
		}
	}

	public void setEnabledStateOfPrintImage(boolean enabled) {
		if (m_PrintImageMenuItem != null) {
			m_PrintImageMenuItem.setEnabled(enabled);
		}
	}

	public void setEnabledStateOfPropertiesImage(boolean enabled) {
		if (m_PropertiesImageMenuItem != null) {
			m_PropertiesImageMenuItem.setEnabled(enabled);
		}
	}

	public void setEnabledStateOfSaveAsImage(boolean enabled) {
		if (m_SaveAsImageMenuItem != null) {
			m_SaveAsImageMenuItem.setEnabled(enabled);
		}
	}

	/**
	 * Does nothing.
	 */
	public void loggedIn() {
	}

	/**
	 * Does nothing.
	 */
	public void logout() {
	}

	// *****************************************************************************
	// **** IViewerImagePanelProvider ****
	// *****************************************************************************
	/**
	 * The menu bar has no image panels.
	 * 
	 * @return Always <code>null</code>
	 * @see #getAllImagePanels
	 */
	public ViewerImagePanel getFocusedImagePanel() {
		return null;
	} // end getFocusedImagePanel

	/**
	 * The menu bar has no zoom model.
	 * 
	 * @return Always <code>null</code>
	 */
	public ZoomModel getZoomModel() {
		return null;
	}

	/**
	 * The menu bar has no ROI tool.
	 * 
	 * @return Always <code>null</code>
	 */
	public ImageRoiTool getImageRoiTool() {
		return null;
	}

	/**
	 * The menu bar has no image panels.
	 * 
	 * @return Always <code>null</code>
	 * @see #getFocusedImagePanel()
	 */
	public List<ViewerImagePanel> getAllImagePanels() {
		return null;
	} // end getAllImagePanels()

	// *****************************************************************************
	// **** IViewerImagePanelProvider ****
	// *****************************************************************************

	// *****************************************************************************
	// **** MenuListener ****
	// *****************************************************************************
	/**
	 * Invoked when the menu is about to become the active menu in the menu bar.
	 */
	public void menuSelected(MenuEvent e) {
		if (e.getSource() == m_ApplicationMenu) {
			AccessState accessState = m_MainFrame.getAccessState();
			// Analysts cannot access the protocol
			if (m_Role.equals("Analyst")) {
				m_AccessProtocolMenuItem.setEnabled(false);
			} else {
				m_AccessProtocolMenuItem.setEnabled(accessState.isRestricted());
			}
		}
	}

	/**
	 * Invoked when the menu is no longer the active menu.
	 */
	public void menuDeselected(MenuEvent e) {
	}

	/**
	 * Invoked when the menu is canceled.
	 */
	public void menuCanceled(MenuEvent e) {
	}

	// *****************************************************************************
	// **** MenuListener ****
	// *****************************************************************************

	// *****************************************************************************
	// **** MainFrameListener ****
	// *****************************************************************************

	@Override
	public void mainFrameRequest(MainFrameEvent event) {
		// Event 20 carries the laser-AF trace flag as a Boolean in value1. Both check items are
		// set from it so the Application and Diagnostics copies stay in step.
		if (event.getId() == MainFrameEvent.SAVE_LAF_TRACE_REQUEST) {
			// Reflect the LAF trace state in both menu items
			if (m_SaveLafTraceMenuItem != null) {
				m_SaveLafTraceMenuItem.setSelected((Boolean) event.getValue1()); // Part of Application menu
			}
			m_DiagSaveLafTraceMenuItem.setSelected((Boolean) event.getValue1()); // Part of Diagnostics menu
		}
	}

	// *****************************************************************************
	// **** ProtocolLoadedListener ****
	// *****************************************************************************

	@Override
	public void protocolLoaded(ProtocolLoadedEvent event) {
		// Protocols with no backing file, such as a new unsaved one, are never added to the recent
		// list.
		if (event.getProtocol().getFileP() != null)
			_updateMRU(event.getProtocol().getFileP().getAbsolutePath());
	}

	// *****************************************************************************
	// **** CurrentProtocolListener ****
	// *****************************************************************************

	@Override
	public void protocolChange(CurrentProtocolEvent e) {
		// Analysts only have access to data review
		if (m_Role != null && m_Role.equals("Analyst")) {
			// For analysts the Start Scanning state is recomputed before the general refresh.
			displayModeChanged();
		}
		// the menu items need updating from both things being saved and loaded
		setScannerAvailable();
	}

	// *****************************************************************************
	// **** LockStateModifiedListener ****
	// *****************************************************************************
	@Override
	public void lockStateModified(LockStateModifiedEvent event) {
		if (event.isFromCurrentProtocol()) {
			// Only lock changes on the current protocol affect the Save item.
			setScannerAvailable(); // update the save menu item
		}
	}

	// *****************************************************************************
	// **** ICScannerListener ****
	// *****************************************************************************
	@Override
	public void ScannerStatusChanged(ICScannerEvent event) {
		// Only scanner event 15 refreshes the eject item; all other scanner events are ignored
		// here.
		if (event.getEventID() == ICScannerEvent.EID_LOAD_STATUS_CHANGED) {
			// Update the eject menu item...
			_updateEjectMenuItem();
		}
	}

	// *****************************************************************************
	// **** Internal ****
	// *****************************************************************************

	/**
	 * Updates the eject menu item's text and icon from the door state: load when
	 * the door is open, eject when it is closed.
	 */
	private void _updateEjectMenuItem() {
		// The text and icon follow the scanner's door state when the item is built and on each
		// scanner event 15.
		ICLoadStatus loadStatus = ICScanner.getSharedInstance().getLoadStatus();
		// Only two door states are produced here, open-unlocked and closed-unlocked. The
		// DOOR_CLOSED_LOCKED case is shared with closed-unlocked, and the default case leaves the
		// item unchanged.
		BoxerConfigConstants.DoorState doorState = (!loadStatus.isDoorOpen()) ? BoxerConfigConstants.DoorState.DOOR_CLOSED_UNLOCKED : BoxerConfigConstants.DoorState.DOOR_OPEN_UNLOCKED;

		switch (doorState) {

		case DOOR_OPEN_UNLOCKED:
			// With the door open the item offers loading, and with the door closed it offers
			// ejecting.
			m_EjectMenuItem.setText("Load the plate/slide");
			m_EjectMenuItem.setIcon(EjectButton.LOAD_ICON);
			break;

		case DOOR_CLOSED_LOCKED:
		case DOOR_CLOSED_UNLOCKED:
			m_EjectMenuItem.setText("Eject the plate/slide");
			m_EjectMenuItem.setIcon(EjectButton.EJECT_ICON);
			break;

		default:
			return;
		}
	}

	/**
	 * Updates the MRU menu items with the given file.
	 */
	private void _updateMRU(String path) {
		List mostRecentAQPs = PreferenceConfigInfo.getSharedInstance().getMostRecentAQPs();
		// add the latest filename
		// If the list doesn't exist already...
		if (mostRecentAQPs == null) {
			// A missing stored list is replaced with an empty one, so the first protocol opened
			// starts the history.
			mostRecentAQPs = new ArrayList();
		} // end if
		if (!mostRecentAQPs.contains(path)) {
			// The list is capped at 10 entries with the oldest at index 0. Adding an 11th path
			// drops the first one.
			mostRecentAQPs.add(path);
			// If the list has more than 10 items...
			if (mostRecentAQPs.size() > 10) {
				// Remove the first (i.e., the oldest) item
				mostRecentAQPs.remove(0);
			} // end if
		} else {
			// we currently have the item in our list - just move it to the end, since it
			// was used most recently
			int found = mostRecentAQPs.indexOf(path);
			// The path is appended before the old copy is removed. The old index stays valid
			// because appending only affects the end. Example: [a, b, c] with path a becomes [a,
			// b, c, a], then [b, c, a].
			mostRecentAQPs.add(path);
			mostRecentAQPs.remove(found);
		} // end if/else
		// Write the list to the user specific preferences
		PreferenceConfigInfo.getSharedInstance().setMostRecentAQPs(mostRecentAQPs);
		// Update the menu
		m_MRUItems.updateMRUs();
	} // end _updateMRU

	// *****************************************************************************
	// **** Internal Classes ****
	// *****************************************************************************

	/**
	 * Manages the MRU list
	 */
	private class MRUManager {
		// The JMenu to manage
		private JMenu m_Menu;
		// The items held in this menu
		private List<JMenuItem> m_Items = new ArrayList<JMenuItem>();
		// Where to place the items, relative to the end of the menu
		private int m_Pos;

		public MRUManager(JMenu menu, int pos) {
			m_Menu = menu;
			m_Pos = pos;
		} // end constructor

		/**
		 * Retrieves the list of items to display
		 */
		protected List<String> getItems() {
			return PreferenceConfigInfo.getSharedInstance().getMostRecentAQPs();
		} // end getItems

		/**
		 * Enables/Disables the MRUs
		 */
		public void setEnabled(boolean b) {
			for (JMenuItem item : m_Items) {
				item.setEnabled(b);
			} // end for
		} // end setEnabled

		/**
		 * Updates the MRUs
		 */
		public void updateMRUs() {
			// remove the previous items
			for (JMenuItem menuItem : m_Items) {
				// All old MRU items are removed before rebuilding, so repeated calls never
				// duplicate entries.
				m_Menu.remove(menuItem);
			} // end for
			m_Items.clear();
			List<String> items = getItems();
			JMenuItem item;
			String path;
			int idx = 0;
			// Walks the stored list from its end, so the newest entry comes first. With [a, b, c]
			// the menu shows "1: c", "2: b", "3: a".
			for (int i = items.size() - 1; i >= 0; i--) {
				// open the previously used protocol file
				path = items.get(i);
				// Numbering starts at 1 and follows display order, not the stored order.
				item = new IUIMenuItem(Integer.toString(++idx) + ": " + _format(items.get(i)));
				item.addActionListener(new OpenProtocolFileAction(m_MainFrame, path));
				item.setToolTipText(path);
				// The item goes in at getItemCount() + m_Pos, which is -2 for the File menu. That
				// places it above the trailing separator and Exit. Each later item lands below the
				// previous one.
				m_Menu.insert(item, m_Menu.getItemCount() + m_Pos);
				m_Items.add(item);
			} // end for
		} // end updateMRUs

		/**
		 * Formats the path
		 */
		private String _format(String path) {
			// The menu shows only the file name. The full path is kept in the tooltip and in the
			// open action.
			return new File(path).getName();
		} // end _format
	} // end class MRUManager

}
