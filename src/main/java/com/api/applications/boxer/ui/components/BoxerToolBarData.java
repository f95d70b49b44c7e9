/*
 * Builds the main window's toolbar controls and keeps their enabled state in step with the
 * scanner, the current protocol and the user's role. The controls cover protocol files,
 * display-mode toggles, the scan run, preview, stop and continuous buttons, the objective and
 * polychroic choosers, the lamp, environmental and liquid-handling drop-downs, and manual Z focus.
 * initInstance creates the single instance, whose constructor builds every control, wires each one
 * to main-frame, scan-manager or hardware calls, and subscribes to scanner, protocol, lock-state
 * and main-frame events. Enabled state is recomputed by setScannerBusy, setScannerAvailable,
 * displayModeChanged, setRolePermissions and continuous-acquisition requests, mostly from the
 * display mode, role, continuous mode and robotics activity. m_NotifyOtherGuy is shared between
 * the scanner listener and the focus field so that hardware-driven Z updates are not sent back as
 * move commands.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.LockStateModifiedListener;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.managers.PlateViewerManager;
import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.actions.BoxerActions;
import com.api.applications.boxer.ui.actions.SaveProtocolFileAction;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTip;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipRoundedStyle;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipTimingUtil;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.components.userdefined.EjectButton;
import com.api.applications.boxer.ui.components.userdefined.LaserAutoFocusButton;
import com.api.applications.boxer.ui.components.userdefined.SoftwareAutoFocusButton;
import com.api.applications.boxer.ui.components.userdefined.SplitToolbarButton;
import com.api.applications.boxer.ui.components.userdefined.ToggleActionButton;
import com.api.applications.boxer.ui.components.userdefined.ZStepSpinner;
import com.api.applications.boxer.ui.dialogs.AcquisitionSessionDialog;
import com.api.applications.boxer.ui.dialogs.service.ContinuousAcquisitionDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.FullScreenOcularViewWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUIToggleActionButton;
import com.api.applications.boxer.ui.panels.EnvironmentalControlPanel;
import com.api.applications.boxer.ui.panels.LiquidHandlingPanel;
import com.api.applications.boxer.ui.panels.ObjectiveSelectionPanel;
import com.api.applications.boxer.ui.panels.PolychroicSelectionPanel;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.ICSController;
import com.api.icsconnector.communications.ICCommands;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.events.CountDownTimerEvent;
import com.api.icsconnector.events.CountDownTimerListener;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.events.ObjectiveWheelEvent;
import com.api.icsconnector.events.ObjectiveWheelEventListener;
import com.api.icsconnector.events.PolychroicWheelEvent;
import com.api.icsconnector.events.PolychroicWheelEventListener;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLamp;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.ui.panels.CountDownTimer;
import com.api.ui.UIUtility;
import com.api.ui.components.FloatTextFieldControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.NumberFormatter;

/**
 * One object serves as listener for four notification sources: scanner status, current-protocol
 * changes, lock-state changes and main-frame requests. The constructor registers it with the
 * scanner model and with EventNotifier.
 */
public class BoxerToolBarData implements
		ICScannerListener, 
		CurrentProtocolListener, 
		LockStateModifiedListener, 
		MainFrameListener {

	/**
	 * Holds the single instance; it stays null until initInstance runs, and getInstance only
	 * asserts on it (when assertions are enabled) rather than creating it.
	 */
	private static BoxerToolBarData s_ToolBarData = null;
	/**
	 * Pixel gap added below the run button's screen y when runProtocolButtonIsPushed places the
	 * acquisition session dialog.
	 */
	private static final int Y_POSITION_OFFSET = 10;

	protected String m_User = null;
	/**
	 * Role is compared against "Administrator", "Analyst", "Developer" and "Service" throughout;
	 * the starting value "Default" matches none of them, so no role-specific restriction applies
	 * until setRolePermissions is called.
	 */
	protected String m_Role = "Default";

	protected final BoxerAppWindow m_MainFrame;
	protected final BoxerActions m_BoxerActions;
	/**
	 * Filled lazily from the main window's shared instance by each handler that needs it; every
	 * such handler checks for null before using it.
	 */
	protected ScanManager m_ScanManager;
	protected final ICScanner m_ScannerModel;
	protected final ICSlide m_Slide;
	protected final ICCamera m_Camera;
	/**
	 * Assigned only for Boxer; the acquisition-event handlers test it for null before asking
	 * whether the lamp is on.
	 */
	protected ICLamp m_ICLamp = null;

	protected AbstractButton m_NewButton;
	protected ActionButton m_OpenButton;
	protected ActionButton m_SaveButton;

	protected DropDownButton m_ObjectiveButton;
	protected ObjectiveSelectionPanel m_ObjectiveSelectionPanel;

	protected DropDownButton m_PolychroicButton;
	protected PolychroicSelectionPanel m_PolychroicSelectionPanel;

	protected AbstractButton m_AssayDevelopmentModeButton;
	protected AbstractButton m_AcquisitionModeButton;
	protected AbstractButton m_DataReviewModeButton;
	protected AbstractButton m_AnalysisModeButton;

	protected ActionButton m_ServiceModeButton;
	protected AbstractButton m_RunProtocolButton;
	protected AbstractButton m_PreviewScanButton;
	protected AbstractButton m_ContinuousAcquisitionButton;
	protected JButton m_WizardButton;
	protected JButton m_PanelViewButton;
	protected JButton m_MultiImagesViewButton;

	protected AbstractButton m_EnvironmentalControlButton;

	/**
	 * Remains null, together with the liquid-handling panel and popup, unless liquid handling
	 * equipment is reported available while the toolbar is built.
	 */
	protected DropDownButton m_LiquidHandlingButton = null;
	protected AbstractButton m_StopButton;

	//the lamp button and its warning are only created for Boxer; null otherwise.
	protected ActionButton m_LampButton = null;
	/**
	 * Balloon attached under the lamp button, shown for 3000 ms by showLampOffWarning when a plate
	 * scan or non-brightfield snapshot starts with the lamp off.
	 */
	protected BoxerBalloonTip m_LampOffWarning;

	protected ActionButton m_MicroscopeModeButton;
	protected ActionButton m_EjectButton;
	protected SplitToolbarButton m_SoftFocusButton;
	protected SplitToolbarButton m_LaserAutoFocusButton = null;
	protected ActionButton m_StepUpButton;
	protected ActionButton m_StepDownButton;
	protected ActionButton m_SaveProtocolButton;
	protected FloatTextFieldControl m_FocusPositionField;
	protected final NumberFormatter m_FocusPositionFormatter;
	/**
	 * Gate for the focus field: while false, the field's action listener sends no move and _moveZ
	 * shows no warning. ScannerStatusChanged clears it around its own writes to the field. The
	 * constructor sets it only after the initial Z is written, since a boolean field starts false.
	 */
	protected boolean m_NotifyOtherGuy;

	/**
	 * Created on the first microscope-mode click and reused afterwards. It stays null until then,
	 * so every method that touches it checks for null first.
	 */
	protected FullScreenOcularViewWindow m_FullScreenOcularViewWindow;
	protected EnvironmentalControlPanel m_EnvironmentalControlPanel = null;
	protected LiquidHandlingPanel m_LiquidHandlingPanel = null;
	protected JDialog m_LiquidHandlingPopup = null;

	protected ZStepSpinner m_ZStepSpinner;

	protected JToggleButton m_FocusFinderButton;

	/**
	 * The configuration stores the layout as an int that is compared with these ordinals. Only
	 * CLASSIC gives small icon buttons; every other value, NONE included, gives large text
	 * buttons. Reordering the constants changes the meaning of stored settings.
	 */
	protected enum LayoutOption {
		NONE,
		CLASSIC,
		BUTTONS_ORIG_POS,
		MODE_BUTTONS_RIGHT,
		RUN_BUTTONS_RIGHT,
		BETTER_GROUPING,
		DEMOTE_1,
		DEMOTE_2
		}

	/**
	 * Returns whatever initInstance last created; before that it returns null, or fails the
	 * assertion when assertions are enabled.
	 */
	public static BoxerToolBarData getInstance() {
		assert(s_ToolBarData != null);
		return s_ToolBarData;
	}

	/**
	 * Each call replaces the previous instance. It needs the main frame and the scanner singletons
	 * to exist, because the constructor reads hardware models and builds and wires every control.
	 */
	public static void initInstance(BoxerAppWindow frame) {
		s_ToolBarData = new BoxerToolBarData(frame);
	}

	/**
	 * Hardware references are taken first because _buildToolBar and the listeners use them. The
	 * toolbar is built before _addListeners, which attaches handlers to the fields _buildToolBar
	 * fills; reversing the two calls would leave those fields null.
	 */
	private BoxerToolBarData(BoxerAppWindow frame) {

		m_MainFrame = frame;
		m_BoxerActions = BoxerActions.getSharedInstance(m_MainFrame);
		m_ScannerModel = ICScanner.getSharedInstance();
		m_Slide = m_ScannerModel.getSlide();
		m_Camera = m_ScannerModel.getCamera();
		if (BaseApplication.isBoxer()) {
			m_ICLamp = m_ScannerModel.getLamp();
		}

		// ScannerStatusChanged receives camera-position, lamp-status and warm-up-time events
		// through this registration.
		m_ScannerModel.addScannerEventListener(this);
		
		// Two-decimal formatter with a float value class; it is created here so the final field is
		// assigned in the constructor.
		m_FocusPositionFormatter = new NumberFormatter(new DecimalFormat("######0.00"));
		m_FocusPositionFormatter.setValueClass(float.class);

		_buildToolBar();
		_addListeners();

		EventNotifier.getInstance()
				.addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);

		EventNotifier.getInstance()
			.addPropertyListener(EventNotifier.LOCK_STATE_PROPERTY, this);

		EventNotifier.getInstance()
			.addPropertyListener(EventNotifier.MAINFRAME_REQUEST_PROPERTY, this);

		// Seeds the focus field with the camera's current Z. m_NotifyOtherGuy is still false here,
		// so even if this write fires the field's action listener, no move is sent.
		m_FocusPositionField.setValue((float) m_Camera.getCameraPositionZ_cc());

		// From here on, user edits in the focus field are forwarded to the hardware.
		m_NotifyOtherGuy = true;
	}

	public FullScreenOcularViewWindow getFullScreenOcularViewWindow() {
		return m_FullScreenOcularViewWindow;
	}

	/**
	 * Creates and configures every toolbar control and stores each in a field; nothing is added to
	 * a container here. The lamp button and balloon exist only for Boxer, and the liquid-handling
	 * controls only when that equipment is available.
	 */
	private void _buildToolBar() {

		BoxerApplicationConfigInfo configInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
		// Int layout setting, passed to the button factories, where it is compared with
		// LayoutOption.CLASSIC.ordinal().
		int layoutOption = configInfo.getLayoutOption();

		m_NewButton = new IUIActionButton(BoxerToolData.s_NewIcon);
		m_NewButton.setToolTipText("Start a new protocol...");

		m_OpenButton = new IUIActionButton(BoxerToolData.s_OpenIcon);
		m_OpenButton.setToolTipText("Open an existing protocol...");

		m_SaveButton = new IUIActionButton(BoxerToolData.s_SaveIcon);
		m_SaveButton.setToolTipText("Save the current protocol...");


		// Mode buttons are toggles; with the CLASSIC layout they show only the icon, otherwise
		// only the first text argument.
		m_AssayDevelopmentModeButton = _makeModeButton(layoutOption, "Setup", BoxerToolData.s_AssayDevelopmentModeIcon, "Setup an acquisition protocol. Acquire images interactively.");

		m_AcquisitionModeButton = _makeModeButton(layoutOption, "Scanning", BoxerToolData.s_AcquisitionModeIcon, "View the active scan.");

		m_DataReviewModeButton = _makeModeButton(layoutOption, "Review", BoxerToolData.s_DataReviewModeIcon,
				"View images from a previous scan or from a scan in progress.");

		m_AnalysisModeButton = _makeModeButton(layoutOption, "Results", BoxerToolData.s_AnalysisModeIcon,
				"View results from a review scan analysis.");

		// The group keeps at most one mode toggle selected. The mode listeners act only for the
		// selected toggle, and displayModeChanged selects the toggle matching the frame's mode.
		ButtonGroup modeButtonGroup = new ButtonGroup();
		modeButtonGroup.add(m_AssayDevelopmentModeButton);
		modeButtonGroup.add(m_AcquisitionModeButton);
		modeButtonGroup.add(m_DataReviewModeButton);
		modeButtonGroup.add(m_AnalysisModeButton);

		m_MicroscopeModeButton = new IUIActionButton(BoxerToolData.s_MicroscopeIcon);
		m_MicroscopeModeButton.setToolTipText("Microscope Mode... Full screen imaging...");

		m_ServiceModeButton = new IUIActionButton(BoxerToolData.s_DiagosticModeIcon);
		m_ServiceModeButton.setToolTipText("Service Mode...");


		// The run-type buttons start disabled; displayModeChanged, setScannerAvailable,
		// setRolePermissions or a continuous-acquisition request enable them later.
		m_RunProtocolButton = _makeRunButton(layoutOption, "Scan", BoxerToolData.s_RunProtocolIcon, "Run Protocol...");
		m_RunProtocolButton.setEnabled(false);

		m_PreviewScanButton = _makeRunButton(layoutOption, "Preview", BoxerToolData.s_PreviewScanIcon, "Preview Scan...");
		m_PreviewScanButton.setEnabled(false);


		m_StopButton = _makeRunButton(layoutOption, "Stop", BoxerToolData.s_StopIcon, "Stop Scan...");
		m_StopButton.setEnabled(false);

		m_ContinuousAcquisitionButton = _makeRunButton(layoutOption, "Continuous", BoxerToolData.s_ContinuousAcquisitionIcon, "Start continuous acquisition using the current conditions... Press again to stop.");
		m_ContinuousAcquisitionButton.setEnabled(false);

		// Acquisition Protocol Wizard button
		m_WizardButton = new JButton("Scan Setup");
		// The constructor text is replaced by an icon and then cleared, so the button shows only
		// the icon and keeps the wording in its tooltip.
		m_WizardButton.setIcon(BoxerToolData.s_WizardIcon);
		m_WizardButton.setText(null);
		m_WizardButton.setToolTipText("Scan Setup Wizard...");

		// Panel Viewer button
		m_PanelViewButton = new JButton("Preview...");
		m_PanelViewButton.setIcon(BoxerToolData.s_PanelViewIcon);
		m_PanelViewButton.setText(null);
		m_PanelViewButton.setToolTipText("Field Preview...");

		// Multiple Images viewer button
		m_MultiImagesViewButton = new JButton("Fields View...");
		m_MultiImagesViewButton.setIcon(BoxerToolData.s_MultiImagesViewIcon);
		m_MultiImagesViewButton.setText(null);
		m_MultiImagesViewButton.setToolTipText("Fields View...");

		//Lamp button is only created for Boxer
		if (BaseApplication.isBoxer()) {
			// Starts with the lamp-on icon and tooltip; ScannerStatusChanged swaps both when the
			// lamp status changes, and the click handler reads the icon to decide which way to
			// switch.
			m_LampButton = new IUIActionButton(BoxerToolData.s_LampOnIcon);
			m_LampButton.setToolTipText("Illuminator is on...");
		
	        // Pale yellow rounded style with black text, used only for the lamp-off balloon below.
	        BoxerBalloonTipRoundedStyle warningTipLightStyle =
	                new BoxerBalloonTipRoundedStyle(10, 10, 3, new Color(254, 255, 221),
	                        Color.BLACK);
	        
			// Balloon anchored to the lamp button's south edge, opening below-right; it is created
			// once here and only shown or hidden later.
			m_LampOffWarning = new BoxerBalloonTip(m_LampButton,
	                "<html><b>Illuminator Status</b></html>",
	                "The illuminator is off",  
	                warningTipLightStyle,
	                BoxerBalloonTip.Orientation.BELOW_RIGHT, 
	                BoxerBalloonTip.AttachLocation.SOUTH,
	                10, 15, true);
			m_LampOffWarning.setIcon(SimpleImageIcon.loadImageIcon("/images/lamp.png"));
			m_LampOffWarning.setIconTextGap(10);	
		}


		// Size shared by the drop-down buttons
		Dimension dim = new Dimension(50, UIUtility.getDefaultButtonHeight());

		//liquid handling
		if (ICScanner.getSharedInstance().getICLiquidHandlingEquipment().isAvailable()) {

			// Every drop-down is fixed at 50 px wide by the default button height. Its menu
			// location is (0, height), which puts the popup at the button's bottom-left corner.
			m_LiquidHandlingButton = new DropDownButton(BoxerToolData.s_WaterDropIcon);
			m_LiquidHandlingButton.setText(null);
			m_LiquidHandlingButton.setMargin(new Insets(0, 6, 0, 6));
			m_LiquidHandlingButton.setSize(dim);
			m_LiquidHandlingButton.setPreferredSize(dim);
			m_LiquidHandlingButton.setMinimumSize(dim);
			m_LiquidHandlingButton.setMaximumSize(dim);
			m_LiquidHandlingButton.setDropDownLocation(new Point(0, (int)dim.getHeight()));
			m_LiquidHandlingButton.setTriangleSize(5);
			
			// An undecorated dialog owned by the main frame serves as the popup, sized once to the
			// panel's preferred size.
			m_LiquidHandlingPopup = new JDialog(m_MainFrame);
			m_LiquidHandlingPopup.setUndecorated(true);
			m_LiquidHandlingPanel = new LiquidHandlingPanel(m_MainFrame);
			m_LiquidHandlingPopup.add(m_LiquidHandlingPanel);
			m_LiquidHandlingPopup.setSize(m_LiquidHandlingPanel.getPreferredSize());
			m_LiquidHandlingPopup.setFocusable(true);
			m_LiquidHandlingPopup.setEnabled(true);
			
			m_LiquidHandlingButton.setToolTipText("Liquid Handling...");
			m_LiquidHandlingButton.setAlignmentX(0.5f);
			m_LiquidHandlingButton.setActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) {
					// Shows the popup directly under the button's screen position only when it is
					// hidden. For example, a button at screen (400, 30) that is 32 px high puts
					// the popup at (400, 62).
					if ((m_LiquidHandlingPopup != null) && (!m_LiquidHandlingPopup.isVisible())) {
						m_LiquidHandlingPopup.setLocation(m_LiquidHandlingButton.getLocationOnScreen().x, m_LiquidHandlingButton.getLocationOnScreen().y + m_LiquidHandlingButton.getHeight());
						m_LiquidHandlingPopup.setVisible(true);						
					}
				}
			});

			// Hides the popup when it loses focus, unless one of its owned windows is visible.
			// This lets a dialog opened from the panel take focus without closing the panel behind
			// it.
			m_LiquidHandlingPopup.addWindowFocusListener(new WindowAdapter() {

				public void windowLostFocus(WindowEvent evt) {
					Window owneds[];
					boolean windowOwnedisDisplayable = false;
					owneds = m_LiquidHandlingPopup.getOwnedWindows();

					for (int i2 = 0; i2 < m_LiquidHandlingPopup.getOwnedWindows().length; i2++) {
						Window ownedd = owneds[i2];

						if (ownedd.isVisible()) {
							windowOwnedisDisplayable = true;
						}
					}
					if (m_LiquidHandlingPopup.isVisible() && !windowOwnedisDisplayable) {
						m_LiquidHandlingPopup.setVisible(false);
					}
				}
			});

			// Activating the main frame, for example by clicking back into it, also hides the
			// popup.
			m_MainFrame.addWindowListener(new WindowAdapter() {

				public void windowActivated(WindowEvent evt) {
					if (m_LiquidHandlingPopup.isVisible()) {
						m_LiquidHandlingPopup.setVisible(false);
					}
				}
			});
  
		}

		// This subclass replaces the plain drop-down click: it may launch an external program,
		// warn about licensing, or show the menu below.
		DropDownButton environmentalControlDropDown = new EnvironmentControlDropDownButton(BoxerToolData.s_ScannerIcon);
		environmentalControlDropDown.setText(null);
		environmentalControlDropDown.setMargin(new Insets(0, 6, 0, 6));
		dim = new Dimension(50, UIUtility.getDefaultButtonHeight());
		environmentalControlDropDown.setSize(dim);
		environmentalControlDropDown.setPreferredSize(dim);
		environmentalControlDropDown.setMinimumSize(dim);
		environmentalControlDropDown.setMaximumSize(dim);
		environmentalControlDropDown.setDropDownLocation(new Point(0, (int)dim.getHeight()));
		environmentalControlDropDown.setTriangleSize(5);
		environmentalControlDropDown.setToolTipText("Environmental Control...");
		// Only BlueFin and Mahi builds get the extended tooltip, which depends on whether a plate
		// heating license file is valid.
		if (BaseApplication.isBlueFin() || BaseApplication.isMahi()) {
			if (ScanManager.getSharedInstance().isPlateHeatingLicenseFileValid()) {
				environmentalControlDropDown.setToolTipText("<HTML>Environmental Control...<BR><BR>The original style controller is in effect, because the software folder contains a plate heating license.");
			}
			else {
				environmentalControlDropDown.setToolTipText("<HTML>Environmental Control...<BR><BR>New style controller with gas mixer.");
			}
		}
		m_EnvironmentalControlPanel = new EnvironmentalControlPanel(m_MainFrame);
	    environmentalControlDropDown.getMenu().add(m_EnvironmentalControlPanel);
	    // Before the menu appears each time, the panel refreshes its plate heater on-time, so the
	    // value shown is current at opening.
	    environmentalControlDropDown.getMenu().addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuCanceled(PopupMenuEvent arg0) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
				m_EnvironmentalControlPanel.updatePlateHeaterOnTime();
			}} );
		m_EnvironmentalControlButton = environmentalControlDropDown;

		// Objective Changer button
		m_ObjectiveButton = new DropDownButton(BoxerToolData.s_ObjectiveIcon);
		m_ObjectiveButton.setToolTipText("Objective Changer");
		m_ObjectiveButton.setMargin(new Insets(0, 6, 0, 6));
		dim = new Dimension(50, UIUtility.getDefaultButtonHeight());
		m_ObjectiveButton.setSize(dim);
		m_ObjectiveButton.setPreferredSize(dim);
		m_ObjectiveButton.setMinimumSize(dim);
		m_ObjectiveButton.setMaximumSize(dim);
		m_ObjectiveButton.setDropDownLocation(new Point(0, (int)dim.getHeight()));
		m_ObjectiveButton.setTriangleSize(5);
		// The panel reports lens choices through objective-wheel events handled in _addListeners,
		// which set the lens on the scan manager.
		m_ObjectiveSelectionPanel = new ObjectiveSelectionPanel();
		m_ObjectiveButton.getMenu().add(m_ObjectiveSelectionPanel);

		// Polychroic Changer button
		m_PolychroicButton = new DropDownButton(BoxerToolData.s_PolychroicIcon);
		m_PolychroicButton.setToolTipText("Polychroic Changer");
		m_PolychroicButton.setMargin(new Insets(0, 6, 0, 6));
		dim = new Dimension(50, UIUtility.getDefaultButtonHeight());
		m_PolychroicButton.setSize(dim);
		m_PolychroicButton.setPreferredSize(dim);
		m_PolychroicButton.setMinimumSize(dim);
		m_PolychroicButton.setMaximumSize(dim);
		m_PolychroicButton.setDropDownLocation(new Point(0, (int)dim.getHeight()));
		m_PolychroicButton.setTriangleSize(5);
		m_PolychroicSelectionPanel = new PolychroicSelectionPanel();
		m_PolychroicButton.getMenu().add(m_PolychroicSelectionPanel);

		// The eject, laser autofocus and software autofocus buttons carry their own behaviour;
		// this class only enables and disables them.
		m_EjectButton = new EjectButton();
		m_FocusFinderButton = new IUIToggleActionButton(BoxerToolData.s_FocusFinderIcon);
		m_FocusFinderButton.setToolTipText("Open the Focus Finder tool for semi-automated focusing.");
		m_LaserAutoFocusButton = new LaserAutoFocusButton();
		m_SoftFocusButton = new SoftwareAutoFocusButton();



		//z controls

		Dimension maximumSize = new Dimension(65, UIUtility.getDefaultButtonHeight());
		// The Z field is fixed at 65 px by the default button height. Its typed value goes to the
		// hardware through the action listener in _addListeners.
		m_FocusPositionField = new FloatTextFieldControl(6, (float) -1500, (float) 5050, (float) 2525);
		m_FocusPositionField.setMaximumSize(maximumSize);
		m_FocusPositionField.setMinimumSize(maximumSize);
		m_FocusPositionField.setPreferredSize(maximumSize);
		m_FocusPositionField.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));
		m_FocusPositionField.setToolTipText("Current Z Position in \u00b5m. Enter a new Z position if desired.");

		m_StepUpButton = new IUIActionButton(BoxerToolData.s_StepUpIcon);
		m_StepUpButton.setToolTipText("Increase Focus Position by Z-Step Value");

		m_StepDownButton = new IUIActionButton(BoxerToolData.s_StepDownIcon);
		m_StepDownButton.setToolTipText("Decrease Focus Position by Z-Step Value");

		Font labelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M1);

		JLabel stepLabel = new JLabel("Z Step: ", SwingConstants.TRAILING);
		stepLabel.setFont(labelFont);
		stepLabel.setToolTipText("Set the step size (in um) used by the manual focus adjustment arrows.");

		// The step used by the up and down buttons is read from NonProtocolModel when they are
		// clicked, not from this spinner directly; this class only enables and disables the
		// spinner.
		m_ZStepSpinner = new ZStepSpinner();

		m_SaveProtocolButton = new IUIActionButton(BoxerToolData.s_SaveProtocolIcon);
		m_SaveProtocolButton.setToolTipText("<html>Save the current Z position to the protocol <I>Z<sub>0</sub></I>.<br>Also save the SAC collar position, if applicable.</html>");
	}

	/**
	 * CLASSIC gives an icon-only IUIActionButton; any other layout gives a
	 * BoxerToolBarRunActionButton with text. Only the latter can be highlighted, which is why the
	 * event handlers test instanceof before highlighting.
	 */
	private AbstractButton _makeRunButton(int layoutOption, String bigButtonText, ImageIcon smallButtonImage, String toolTipText) {
		AbstractButton button = null;
		if (layoutOption == LayoutOption.CLASSIC.ordinal()) {
			button = new IUIActionButton(smallButtonImage);
		} else {
			button = new BoxerToolBarRunActionButton(bigButtonText);
		}
		
		button.setToolTipText(toolTipText);
		
		return button;
	}
	
	/**
	 * Same choice as _makeRunButton, but returns toggle buttons so that the mode ButtonGroup can
	 * keep one of them selected.
	 */
	private AbstractButton _makeModeButton(int layoutOption, String bigButtonText, ImageIcon smallButtonImage, String toolTipText) {
		AbstractButton button = null;
		if (layoutOption == LayoutOption.CLASSIC.ordinal()) {
			button = new ToggleActionButton(smallButtonImage);
		} else {
			button = new BoxerToolBarModeToggleActionButton(bigButtonText);
		}
		
		button.setToolTipText(toolTipText);
		
		return button;
	}

	/**
	 * Connects every control to its behaviour and subscribes to scan-manager acquisition events.
	 * It must run after _buildToolBar, because it dereferences the buttons built there; only the
	 * lamp button is checked for null.
	 */
	private void _addListeners() {
		// The file buttons delegate straight to the shared BoxerActions instances, so their
		// behaviour lives in those actions.
		m_NewButton.addActionListener(m_BoxerActions
				.getNewProtocolFileAction());
		m_OpenButton.addActionListener(m_BoxerActions
				.getOpenProtocolFileAction());
		m_SaveButton.addActionListener(m_BoxerActions
				.getSaveProtocolFileAction());

		m_ServiceModeButton.addActionListener(m_BoxerActions
				.getStartServiceAction());

		// Mode buttons. They act only if they are selected.
		m_AssayDevelopmentModeButton.addActionListener(new ActionListener() {

			// Creates a protocol first when none is current, so the setup UI always has one to
			// show. JToggleButton.setSelected does not fire action events, so displayModeChanged
			// selecting this button does not re-enter here.
			public void actionPerformed(ActionEvent e) {
				if (!m_AssayDevelopmentModeButton.isSelected()) {
					return;
				}

				if (ProtocolConfig.getCurrentProtocol() == null) {
					m_MainFrame.createNewProtocol();
				}

				m_MainFrame.displayAssayDevelopmentModeUI();
			}
		});

		// Same pattern as the setup toggle: it makes sure a current protocol exists, then switches
		// the frame to the scanning view.
		m_AcquisitionModeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!m_AcquisitionModeButton.isSelected()) {
					return;
				}

				if (ProtocolConfig.getCurrentProtocol() == null) {
					m_MainFrame.createNewProtocol();
				}

				m_MainFrame.displayAcquisitionModeUI();
			}
		});

		m_DataReviewModeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!m_DataReviewModeButton.isSelected()) {
					return;
				}
				// A missing acquired image stack is only logged; the review view is opened anyway.
				if (ImageStackConfig.getAcquiredImageStack() == null) {
					Debug.info("\n Opening acquisition/processing stack .. none is available \n");
				}
				m_MainFrame.displayDataReviewModeUI();
			}
		});

		m_AnalysisModeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!m_AnalysisModeButton.isSelected()) {
					return;
				}
				// As with review, the results view is opened even when no acquired image stack
				// exists.
				if (ImageStackConfig.getAcquiredImageStack() == null) {
					Debug.info("\n Opening acquisition/processing stack .. none is available \n");
				}
				m_MainFrame.displayAnalysisModeUI();
			}
		});

		
		m_WizardButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				BoxerAppWindow.getProtocolEditorWizardUI().open();
			}
		});

		m_PanelViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BoxerAppWindow.getProtocolByChannelRenderer().open();
			}
		});

		m_MultiImagesViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BoxerAppWindow.getAcquisitionByChannelRenderer().open();
			}
		});

		// Refuses with a warning when the camera is outside the scannable area.
		m_MicroscopeModeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!ICScanner.getSharedInstance().isCameraInScannableArea()) {
					m_MainFrame
					.displayWarningMessage("Instrument Not Ready",
							"Move the plate/slide to a scannable area before using Microscope mode.");
					return;
				}
				// The window is built once and given the user and role known at that moment. Later
				// setRolePermissions calls do not reach it, but setScannerBusy and
				// setScannerAvailable lock and unlock its wavelength chooser.
				if(m_FullScreenOcularViewWindow == null) {
					m_FullScreenOcularViewWindow =
							new FullScreenOcularViewWindow(m_MainFrame, true);
					m_FullScreenOcularViewWindow
							.getWavelengthChooserPanel()
							.setRolePermissions(m_User, m_Role);
					
					if(m_MainFrame.isProtocolProtectedByPassword()) {
						if (BoxerAppWindow.getProtocolEditorWizardUI().isProtocolEditorLocked()) {
							m_FullScreenOcularViewWindow.getWavelengthChooserPanel().lockUI();
						}
					}
				}

				// State is reinitialised from the slide on every opening, so a reused window
				// reflects the current slide.
				m_FullScreenOcularViewWindow.initializeState(m_Slide);
				m_FullScreenOcularViewWindow.setVisible(true);
			}
		});

		// The lamp button's icon decides the direction. Turning the lamp off is refused while a
		// scan runs or the robotics server is active; turning it on is refused only while a scan
		// runs. Failures are logged and handed to the scan manager's recoverFromException.
		if (m_LampButton != null) {
			m_LampButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					if (m_LampButton.getIcon().equals(BoxerToolData.s_LampOnIcon)) {
						// If the lamp is on.. turn it off
						if (m_ScanManager == null) {
							m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
						}
						try {
							if (!m_MainFrame.getScanManager()
									.isScanInProcess()
									&& !RoboticsServerSocketManager
											.isActive()) {
								if (m_ScanManager.isLampOn()) {
									m_ScanManager.turnOffLamp();
								}
							} else {
								m_MainFrame.displayStatus("System busy",
										"Cannot turn illuminator off");
							}
						} catch (Exception e) {
							Debug.warn(this, "Unable to turn off the illuminator: ", e);
							m_MainFrame.getScanManager().recoverFromException(e);
						}
					} else {
						if (m_ScanManager == null) {
							m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
						}
						try {
							// If the lamp is off and no scan in process... turn on the lamp.
							if (!m_MainFrame.getScanManager().isScanInProcess()) {
								if (!m_ScanManager.isLampOn()) {
									m_ScanManager.turnOnLamp();
								}
							} 
							else {
								m_MainFrame.displayStatus("System busy",
										"Cannot turn illuminator on");
							}
						} catch (Exception e) {
							Debug.warn(this, "Unable to turn on the illuminator: ", e);
							m_MainFrame.getScanManager().recoverFromException(e);
						}
					}
				}
			});
		}

		// The button only forwards to runProtocolButtonIsPushed, which is public so the same run
		// sequence can be started without a click.
		m_RunProtocolButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runProtocolButtonIsPushed();
			}
		});
		
		m_ContinuousAcquisitionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Switches to the setup view before broadcasting the start request. The buttons
				// are updated when a CONTINUOUS_ACQUISITION_IN_PROGRESS request arrives in
				// mainFrameRequest.
				BoxerAppWindow.getSharedInstance().displayAssayDevelopmentModeUI();
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CONTINUOUS_ACQUISITION_START, true, false);
			}
		});

		m_ObjectiveSelectionPanel
				.addObjectiveWheelEventListener(new ObjectiveWheelEventListener() {

					public void objectiveWheelStatusChanged(
							ObjectiveWheelEvent event) {
						// Only new-objective events are handled. A null event value skips the lens
						// change, but the main window is still cleared.
						if (event.getEventID() == ObjectiveWheelEvent.EID_NEW_OBJECTIVE_SELECTED) {
							if (m_ScanManager == null) {
								m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
							}
							Object obj = event.getValue();
							if (obj != null) {
								// Grab the lens the user chose to set the current lens to
								ICLen lens = (ICLen) obj;
								m_ScanManager.setLens(lens.getId(), true);
							}
							BoxerAppWindow.getSharedInstance().clear(true);
						}
					}
				});

		// Add event listener to wheel changer panel
		m_PolychroicSelectionPanel
				.addPolychroicWheelEventListener(new PolychroicWheelEventListener() {

					public void polychroicWheelStatusChanged(
							PolychroicWheelEvent event) {
						// Only new-polychroic events are handled, and a null event value changes
						// nothing.
						if (event.getEventID() == PolychroicWheelEvent.EID_NEW_POLYCHROIC_SELECTED) {
							if (m_ScanManager == null) {
								m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
							}
							
							Object obj = event.getValue();
							if (obj != null) {
								// Grab the mirror the user chose to set the current polychroic to
								ICPolychroicMirror mirror = (ICPolychroicMirror) obj;
								m_ScanManager.setPolychroic(mirror);
							}
						}
					}
				});

		m_FocusFinderButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// Passes the toggle state, so the same button both opens and closes the focus
				// finder.
				m_MainFrame.displayInitialFocusFinder(m_FocusFinderButton.isSelected());
			}
		});

		m_FocusPositionField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// Requested and current Z are compared after rounding to thousandths. For example,
				// 12.3401 and 12.3404 both round to 12340, so nothing is sent, while 12.34 against
				// 12.35 gives 12340 and 12350 and triggers a move.
				if (m_NotifyOtherGuy) {
					try {
						double currentZ = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc();
						double zNewPos = m_FocusPositionField.getValue();

						if (Math.round(zNewPos * 1000) != Math.round(currentZ * 1000)) {
							if (m_ScanManager == null) {
								m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
							}
							// The request is clipped to the range allowed for the slide and
							// current lens before the move.
							zNewPos = ICCommands.clipZCoord_cc(zNewPos, m_Slide, m_ScanManager.getCurrentLens());
							_moveZ(zNewPos);
							// Reads back the position the camera actually reached and shows it, so
							// a clipped or refused move displays the real Z rather than the typed
							// one.
							double updateZ = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc();
							m_FocusPositionField.setValue((float) updateZ, false);
						} else {
							Debug.info(this, "m_FocusPositionField.actionPerformed() - Requested Z & current Z are the same - Request to hardware was not sent");
						}
					} catch (Exception e) {
						Debug.warn(this, "Unable to set z position: ", e);
					}
				}
			}
		});

		m_StepUpButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				try {
					// Only the field value changes, for example 100.00 + 2.50 = 102.50; this
					// handler issues no move itself.
					float curPos = m_FocusPositionField.getValue();
					float zStep = (float) NonProtocolModel.getInstance().getZStep();

					m_FocusPositionField.setValue(curPos + zStep);
				} catch (Exception e) {
					Debug.warn(this, "Unable to step up z position: ", e);
				}
			}
		});

		m_StepDownButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				try {
					// Mirror of step up: subtracts the NonProtocolModel Z step from the field
					// value.
					float curPos = m_FocusPositionField.getValue();
					float zStep = (float) NonProtocolModel.getInstance().getZStep();

					m_FocusPositionField.setValue(curPos - zStep);
				} catch (Exception e) {
					Debug.warn(this, "Unable to step down z position: ", e);
				}
			}
		});

		m_PreviewScanButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// Switches to the setup view first, then stops if the main frame reports the
				// preview setup is not ready.
				BoxerAppWindow.getSharedInstance().displayAssayDevelopmentModeUI();
				
				if (!m_MainFrame.isPreviewScanSetupOK()) {
					return;
				}

				// Get current channel value from nonprotocolmodel
				Wavelength wave = NonProtocolModel.getInstance()
						.getCurrentWavelength();

				// Get wavelength in protocol
				AcquisitionProtocol cp = ProtocolConfig.getCurrentProtocol();
				// The channel index is the position of NonProtocolModel's current wavelength
				// within the current protocol. It is stored on the channel info so the plate
				// viewer and overlay renderer know which channel is being previewed.
				int channelIndex = cp.getWavelengthIndex(wave);

				ChannelSetupInfo chanInfo = new ChannelSetupInfo(wave
						.getEmFilterName(), wave.getExFilterName(),
						wave.getExposure_sec());
				chanInfo.setChannelIndex(channelIndex);

				// Set the chanInfo to plateviewer manager
				PlateViewerManager.getSharedInstance().setPreviewChannel(
						chanInfo);
				BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel()
				.getPreviewImageOverlayRenderer().newPreviewChannelSelected(chanInfo);

				BoxerAppWindow.getPlateViewerUI().setPreviewFilterSetNames(
						chanInfo.getExFilterName(),
						chanInfo.getEmFilterName());
				// Trigger the preview scan
				if (m_ScanManager == null) {
					m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
				}
				
				// Sets scan mode 0 and marks the scan in process before the preview thread starts.
				m_ScanManager.setScanMode(0);
				m_ScanManager.setScanInProcess(true);
				m_ScanManager.psPreviewScanInThread();
			}
		});

		m_StopButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// In continuous acquisition, stopping is only a broadcast finish request; the scan
				// pause lock is not taken.
				if (ContinuousAcquisitionDialog.isContinuousAcquisitionMode()) {
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CONTINUOUS_ACQUISITION_FINISH, true, false);
				} else {
					if (m_ScanManager == null) {
						m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
					}
					
					Debug.debug("Acquiring scan pause lock");
					// Each of the branches below releases the pause lock itself. The lock stays
					// held while the plate-scan confirmation dialog is open.
					ConcurrencyManager.s_ScanPauseLock.lock();
					if (m_MainFrame.getScanManager().isScanInProcess()) {
						Debug.info("Pause lock acquired: scan in progress");
						// Anything other than scan mode 4 or a plate-scan type is cancelled at
						// once, without asking.
						if (!(m_ScanManager.getScanMode() == 4
								|| m_ScanManager.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN)) {
							Debug.info("Scan is not a plate scan");
							m_ScanManager.cancelScan();
							ConcurrencyManager.s_ScanPauseLock.unlock();
						} else { // Scan is a plate scan.
							if (JOptionPane.showConfirmDialog(m_MainFrame,
									"Do you want to stop the run?", "Stop Run?",
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								// Burst-mode schedules get a status message before cancelling.
								if (ProtocolConfig.getCurrentProtocol().getPlateMap().getTimeSchedule() != null
										&& ProtocolConfig.getCurrentProtocol().getPlateMap().getTimeSchedule().isEnabled()
										&& ProtocolConfig.getCurrentProtocol().getPlateMap().getTimeSchedule().isBurstMode()) {
									EventNotifier.
									getInstance().
									notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Burst Mode Cancel in progress",
											"Burst Mode Scan will be canceled as soon as possible. Please wait.");
								}
	
								// Analysis stop is requested before the scan is cancelled.
								ReviewScanManager.getInstance(m_MainFrame).setAnalysisStopRequested(true);
								m_ScanManager.cancelScan();
								ConcurrencyManager.s_ScanPauseLock.unlock();
							} else {
								ConcurrencyManager.s_ScanPauseLock.unlock();
							}
						}
					} else {
						Debug.info("Scan not in progress");
						ConcurrencyManager.s_ScanPauseLock.unlock();
					}
				}
			}
		});

		// Save Z0 button
		m_SaveProtocolButton.addActionListener(new ActionListener() {

			// Copies the live camera Z into the current protocol's software-autofocus initial
			// focus; with no current protocol nothing happens.
			public void actionPerformed(ActionEvent arg0) {
				double currentZ = ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc();
				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
				if (protocol != null) {
					protocol.getSoftwareAutofocus().setInitFocus_cc(currentZ);
				}
			}
		});

		// Scan manager listener
		ScanManager.getSharedInstance().addImageAcquirationEventListener(new ImageAcquirationEventListener()
				{
					public void imageAcquirationStatusChanged(
							final ImageAcquirationEvent event) {
						// Handling is posted to the Swing event thread with the event carried as
						// an argument, since every branch updates components.
						SwingUtilities.invokeLater(new RunnableWithArgs(event) {

							public void run() {
								int eventID = ((ImageAcquirationEvent) getArgs()[0]).getEventID();
								// Plate scan start disables microscope mode, warns when a lamp
								// model exists and reports the lamp off, and highlights the run
								// button when it is the large style.
								if (eventID == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED) {
									m_MicroscopeModeButton.setEnabled(false);
									
									if (m_ICLamp != null) {
										if (!m_ICLamp.isLampOn())
										{
											showLampOffWarning(); 
										}
									}
									
									if (m_RunProtocolButton instanceof BoxerToolBarRunActionButton) {
										((BoxerToolBarRunActionButton)m_RunProtocolButton).highlight(true);
									}
								} else if (eventID == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED
										|| eventID == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED
										|| eventID == ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED) {
									m_MicroscopeModeButton.setEnabled(true);

									if (m_RunProtocolButton instanceof BoxerToolBarRunActionButton) {
										((BoxerToolBarRunActionButton)m_RunProtocolButton).highlight(false);
									}
								} else if (eventID == ImageAcquirationEvent.EID_SNAP_SHOT_STARTED) {
									// Snapshots warn about a lamp that is off only when the
									// current excitation filter name is not "Brightfield".
									if (m_ICLamp != null) {
										// No warning in brightfield mode
										if (!ICScanner.getSharedInstance().
											getCurrentExcitationFilter().
											getFilterName().
											equals("Brightfield")) {
											if (!m_ICLamp.isLampOn())
											{
												showLampOffWarning(); 
											}
										}
									}
								}
								else if (eventID == ImageAcquirationEvent.EID_PREVIEW_SCAN_STARTED) {
									// Preview start and end events only highlight or unhighlight
									// the large-style preview button; the classic icon button is
									// left unchanged.
									if (m_PreviewScanButton instanceof BoxerToolBarRunActionButton) {
										((BoxerToolBarRunActionButton)m_PreviewScanButton).highlight(true);
									}									
								}
								else if (eventID == ImageAcquirationEvent.EID_PREVIEW_SCAN_FINISHED
										|| eventID == ImageAcquirationEvent.EID_PREVIEW_SCAN_CANCELLED
										|| eventID == ImageAcquirationEvent.EID_PREVIEW_SCAN_FAILED) {
									if (m_PreviewScanButton instanceof BoxerToolBarRunActionButton) {
										((BoxerToolBarRunActionButton)m_PreviewScanButton).highlight(false);
									}									
								}
							}});
					}

				});
	}

	/**
	 * Handles three scanner events: a camera move refreshes the Z field, a lamp change swaps the
	 * lamp icon and tooltip, and a ready-time report shows a countdown dialog.
	 */
	public void ScannerStatusChanged(ICScannerEvent e) {
		if (e != null) {
			
			{
				// The gate is cleared around this write, so a hardware-driven Z change is not
				// treated as a user request to move.
				if (e.getEventID() == ICScannerEvent.EID_CAMERA_POSITION_CHANGED) {
					m_NotifyOtherGuy = false;
					double zPos = m_Camera.getCameraPositionZ_cc();
					m_FocusPositionField.setValue((float) zPos);
					m_NotifyOtherGuy = true;
				} else if (e.getEventID() == ICScannerEvent.EID_LAMP_STATUS_CHANGED) {
					m_NotifyOtherGuy = false;
					if (m_ICLamp.isLampOn()) {
						m_LampButton.setIcon(BoxerToolData.s_LampOnIcon);
						m_LampButton.setToolTipText("Illuminator is on");
					} else {
						m_LampButton.setIcon(BoxerToolData.s_LampOffIcon);
						m_LampButton.setToolTipText("Illuminator is off");
					}	
					m_NotifyOtherGuy = true;
				} else if (e.getEventID() == ICScannerEvent.EID_SCAN_GETREADYTIME_INFO_RECEIVED) {
					// No dialog appears when the lamp reports zero or fewer seconds until ready.
					int secondsToWait = m_ICLamp.getSecondsUntilReady();
					if(secondsToWait > 0) {
						// The dialog is not modal and stays always on top.
						final JDialog popUp = new JDialog(m_MainFrame, "Illuminator warm up");
						popUp.setResizable(false);
						popUp.setAlwaysOnTop(true);
						final CountDownTimer timer = new CountDownTimer();
						timer.setDescription("The illuminator will be ready in: ");

						popUp.setLayout(new BorderLayout(20, 20));
						popUp.add(timer,  BorderLayout.CENTER);					
						popUp.pack();

						// Adds 50 px to each packed dimension. For example, a packed size of
						// 200x100 becomes 250x150; with the lamp button at (600, 40), the dialog
						// goes to (600 - 250/3, 40 + 150) = (517, 190).
						Dimension popupDimensions = popUp.getPreferredSize();						
						popupDimensions.height += 50;				
						popupDimensions.width += 50;				

						popUp.setSize(popupDimensions);					
						Point locationOfLampButton = m_LampButton.getLocationOnScreen();
						popUp.setLocation(
								(int) locationOfLampButton.getX() - popupDimensions.width/3, 
								(int) locationOfLampButton.getY() + popupDimensions.height);



						// The timer is set and started before the dialog is shown and before the
						// listener is attached.
						timer.setTime(secondsToWait);
						timer.startTimer();
						popUp.setVisible(true);

						timer.addCountDownTimerListener(new CountDownTimerListener(){

							public void countDownTimerFinished(CountDownTimerEvent e) {
								popUp.dispose();
							}

							public void countDownTimerTick(CountDownTimerEvent e) {

								// Re-shows the dialog on each tick if it was hidden while the
								// countdown is still running. The finished event disposes of it.
								if (timer.isRunning() && !popUp.isVisible())
								{
									popUp.setVisible(true);
								}

							}

						});
					}
				}
			}
		}		
	}

	/**
	 * Only disables controls and never re-enables them; later calls to setScannerAvailable or
	 * displayModeChanged restore the state for the role. Administrator and Developer lose service
	 * mode, Service loses the setup toggle, and Analyst loses several editing and running
	 * controls.
	 */
	public void setRolePermissions(String user, String role) {
		m_User = user;
		m_Role = role;
		if (role.equals("Administrator")) {
			m_ServiceModeButton.setEnabled(false);
		} else if (role.equals("Analyst")) {
			m_NewButton.setEnabled(false);
			m_SaveButton.setEnabled(false);
			m_ServiceModeButton.setEnabled(false);
			m_PreviewScanButton.setEnabled(false);
			m_SaveProtocolButton.setEnabled(false);
			// Analysts may still run when a protocol named PREVIEW_PROTOCOL exists and continuous
			// acquisition is off.
			AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
			boolean previewExists = protocol != null;
			m_RunProtocolButton.setEnabled(previewExists && !ContinuousAcquisitionDialog.isContinuousAcquisitionMode());
		} else if (role.equals("Developer")) {
			m_ServiceModeButton.setEnabled(false);
		} else if (role.equals("Service")) {
			m_AssayDevelopmentModeButton.setEnabled(false);
		}
	}

	/**
	 * First selects the mode toggle matching the frame's display mode; setSelected does not fire
	 * the mode listeners, so no view switch repeats. The run-type buttons are then recomputed for
	 * that mode.
	 */
	public void displayModeChanged() {

		switch (m_MainFrame.getCurrentDisplayMode()) {
		case BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT:
			if (m_AssayDevelopmentModeButton.isSelected() == false)
				m_AssayDevelopmentModeButton.setSelected(true);
			break;
		case BoxerAppWindow.DISPLAY_MODE_ACQUISITION:
			if (m_AcquisitionModeButton.isSelected() == false)
				m_AcquisitionModeButton.setSelected(true);
			break;
		case BoxerAppWindow.DISPLAY_MODE_DATA_REVIEW:
			if (m_DataReviewModeButton.isSelected() == false)
				m_DataReviewModeButton.setSelected(true);
			break;
		case BoxerAppWindow.DISPLAY_MODE_ANALYSIS:
			if (m_AnalysisModeButton.isSelected() == false)
				m_AnalysisModeButton.setSelected(true);
			break;
		default:
			break;
		}

		// Robotics control and running preview or plate scans both return early, so the buttons
		// keep the state setScannerBusy gave them.
		if (RoboticsServerSocketManager.isActive() == true) {
			//Leave the buttons grayed out.
			return;
		}

		// an interactive acquisition or plate acquisition is still in process.
		// Keep it disabled until a call to setScannerAvailable
		if ((m_MainFrame.getScanManager().isScanInProcess() == true)
				&& ((m_MainFrame.getScanManager().getScanType() == ImageAcquirationEvent.SCAN_TYPE_PREVIEW_SCAN)
						|| (m_MainFrame.getScanManager().getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN))) {
			return;
		}

		// Example: an Analyst in scanning mode, with the preview protocol present and no
		// continuous acquisition, gets run enabled, preview disabled and the focus finder
		// disabled. Setup and service modes enable the focus finder and both autofocus buttons;
		// the other modes disable them.
		boolean inContinuousMode = ContinuousAcquisitionDialog.isContinuousAcquisitionMode();
		if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT) {
			m_RunProtocolButton.setEnabled(!inContinuousMode);
			m_ContinuousAcquisitionButton.setEnabled(!inContinuousMode); 
			m_FocusFinderButton.setEnabled(!inContinuousMode); 
			if (m_Role.equals("Analyst")) { 
				m_PreviewScanButton.setEnabled(false);
				AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
				boolean previewExists = protocol != null;
				m_RunProtocolButton.setEnabled(previewExists && !inContinuousMode);
			} else { 
				m_PreviewScanButton.setEnabled(!inContinuousMode); 
			} 
			m_LaserAutoFocusButton.setEnabled(true);
			m_SoftFocusButton.setEnabled(true);
		} else if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ACQUISITION) {
			m_RunProtocolButton.setEnabled(!inContinuousMode); 
			m_ContinuousAcquisitionButton.setEnabled(!inContinuousMode);
			m_FocusFinderButton.setEnabled(false);
			if (m_Role.equals("Analyst")) { 
				m_PreviewScanButton.setEnabled(false);
				AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
				boolean previewExists = protocol != null;
				m_RunProtocolButton.setEnabled(previewExists && !inContinuousMode);
			} else { 
				m_PreviewScanButton.setEnabled(!inContinuousMode);
			} 
			m_LaserAutoFocusButton.setEnabled(false);
			m_SoftFocusButton.setEnabled(false);
		} else if ((m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_DATA_REVIEW) ||
				(m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ANALYSIS)) {
			m_RunProtocolButton.setEnabled(!inContinuousMode);
			m_ContinuousAcquisitionButton.setEnabled(!inContinuousMode); 
			m_FocusFinderButton.setEnabled(false);		
			if (m_Role.equals("Analyst")) { 
				m_PreviewScanButton.setEnabled(false);
				AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
				boolean previewExists = protocol != null;
				m_RunProtocolButton.setEnabled(previewExists && !inContinuousMode);
			} else { 
				m_PreviewScanButton.setEnabled(!inContinuousMode);
			} 
			m_LaserAutoFocusButton.setEnabled(false);
			m_SoftFocusButton.setEnabled(false);
		} else if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_SERVICE) {
			m_RunProtocolButton.setEnabled(!inContinuousMode); 
			m_ContinuousAcquisitionButton.setEnabled(!inContinuousMode);
			m_FocusFinderButton.setEnabled(!inContinuousMode); 
			if (m_Role.equals("Analyst")) {
				m_PreviewScanButton.setEnabled(false);
				AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
				boolean previewExists = protocol != null;
				m_RunProtocolButton.setEnabled(previewExists && !inContinuousMode);
			} else { 
				m_PreviewScanButton.setEnabled(!inContinuousMode);
			} 
			m_LaserAutoFocusButton.setEnabled(true);
			m_SoftFocusButton.setEnabled(true);
		}
	}

	/**
	 * Disables almost every scanning and focus control, with stop as the only one enabled, and
	 * only while robotics is inactive. The mode toggles, service, lamp, environmental and
	 * liquid-handling drop-downs are not touched.
	 */
	public void setScannerBusy() {
		m_NewButton.setEnabled(false);
		m_OpenButton.setEnabled(false);
		m_SaveButton.setEnabled(false);
		m_RunProtocolButton.setEnabled(false);
		m_ContinuousAcquisitionButton.setEnabled(false);
		m_FocusFinderButton.setEnabled(false);
		m_PreviewScanButton.setEnabled(false);
		m_WizardButton.setEnabled(false);
		m_ObjectiveButton.setEnabled(false);
		m_StopButton.setEnabled(!RoboticsServerSocketManager.isActive());
		m_MicroscopeModeButton.setEnabled(false);
		m_EjectButton.setEnabled(false);
		m_SoftFocusButton.setEnabled(false);
		m_LaserAutoFocusButton.setEnabled(false);
		m_StepUpButton.setEnabled(false);
		m_StepDownButton.setEnabled(false);
		m_SaveProtocolButton.setEnabled(false);
		// The focus field is made read-only rather than disabled.
		m_FocusPositionField.setEditable(false);
		m_ZStepSpinner.setEnabled(false);
		m_PolychroicButton.setEnabled(false);
		m_SoftFocusButton.setEnabled(false);
		m_LaserAutoFocusButton.setEnabled(false);

		// The environmental panel, liquid-handling panel and open microscope window are also
		// switched to their busy states.
		m_EnvironmentalControlPanel.changeGUIForScanStart();
		
		if (m_LiquidHandlingPanel != null) {
			m_LiquidHandlingPanel.setScannerBusy();
		}
		
		if(m_FullScreenOcularViewWindow != null) {
			m_FullScreenOcularViewWindow
				.getWavelengthChooserPanel()
				.lockUI();
		}
	}

	/**
	 * Undoes setScannerBusy while respecting mode, role, continuous acquisition and protocol
	 * protection.
	 */
	public void setScannerAvailable() {		
		//Leave the buttons grayed out
		if (RoboticsServerSocketManager.isActive() == true) {
			// Under robotics control, every control keeps its busy state.
			return;
		}

		// The per-mode block matches displayModeChanged's, except that the autofocus buttons are
		// enabled further down whatever the mode.
		boolean inContinuousMode = ContinuousAcquisitionDialog.isContinuousAcquisitionMode();
		if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT) {
			m_RunProtocolButton.setEnabled(!inContinuousMode); 
			m_ContinuousAcquisitionButton.setEnabled(!inContinuousMode);
			m_FocusFinderButton.setEnabled(!inContinuousMode);
			if (m_Role.equals("Analyst")) { 
				m_PreviewScanButton.setEnabled(false);
				AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
				boolean previewExists = protocol != null;
				m_RunProtocolButton.setEnabled(previewExists && !inContinuousMode);
			} else { 
				m_PreviewScanButton.setEnabled(!inContinuousMode); 
			} 
		} else if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ACQUISITION) {
			m_RunProtocolButton.setEnabled(!inContinuousMode); 
			m_ContinuousAcquisitionButton.setEnabled(!inContinuousMode);
			m_FocusFinderButton.setEnabled(false);
			if (m_Role.equals("Analyst")) { 
				m_PreviewScanButton.setEnabled(false);
				AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
				boolean previewExists = protocol != null;
				m_RunProtocolButton.setEnabled(previewExists && !inContinuousMode);
			} else { 
				m_PreviewScanButton.setEnabled(!inContinuousMode); 
			} 
		} else if ((m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_DATA_REVIEW) ||
				(m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ANALYSIS)) {
			m_RunProtocolButton.setEnabled(!inContinuousMode); 
			m_ContinuousAcquisitionButton.setEnabled(!inContinuousMode);
			m_FocusFinderButton.setEnabled(false);
			if (m_Role.equals("Analyst")) { 
				m_PreviewScanButton.setEnabled(false);
				AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
				boolean previewExists = protocol != null;
				m_RunProtocolButton.setEnabled(previewExists && !inContinuousMode);
			} else { 
				m_PreviewScanButton.setEnabled(!inContinuousMode); 
			} 
		} else if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_SERVICE) {
			m_RunProtocolButton.setEnabled(!inContinuousMode); 
			m_ContinuousAcquisitionButton.setEnabled(!inContinuousMode);
			m_FocusFinderButton.setEnabled(!inContinuousMode);
			if (m_Role.equals("Analyst")) { 
				m_PreviewScanButton.setEnabled(false);
				AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
				boolean previewExists = protocol != null;
				m_RunProtocolButton.setEnabled(previewExists && !inContinuousMode);
			} else { 
				m_PreviewScanButton.setEnabled(!inContinuousMode); 
			} 
		}

		if (m_Role.equals("Analyst")) {
			m_NewButton.setEnabled(false);
		} else {
			m_NewButton.setEnabled(true);
		}

		m_OpenButton.setEnabled(true);

		// Save needs both unrestricted access and a non-Analyst role.
		boolean protocolSaveFlag = !m_MainFrame.getAccessState().isRestricted() && !m_Role.equals("Analyst");

		m_SaveButton.setEnabled(protocolSaveFlag);

		m_WizardButton.setEnabled(true);
		m_ObjectiveButton.setEnabled(true);
		// Stop stays enabled only while continuous acquisition is running.
		m_StopButton.setEnabled(inContinuousMode);
		m_MicroscopeModeButton.setEnabled(true);
		m_EjectButton.setEnabled(true);
		m_SoftFocusButton.setEnabled(true);
		m_LaserAutoFocusButton.setEnabled(true);
		m_StepUpButton.setEnabled(true);
		m_StepDownButton.setEnabled(true);
		
		// Save-Z0 and the microscope window's wavelength chooser are locked for Analysts, for
		// protocol type 1, or for a password-protected protocol with the editor locked; otherwise
		// both are unlocked.
		if (m_Role.equals("Analyst") || m_MainFrame.getCurrentProtocolType() == 1) {
			m_SaveProtocolButton.setEnabled(false);
			
			if(m_FullScreenOcularViewWindow != null) {
				m_FullScreenOcularViewWindow
					.getWavelengthChooserPanel()
					.lockUI();
			}
		}
		else if(m_MainFrame.isProtocolProtectedByPassword() && 
				BoxerAppWindow.getProtocolEditorWizardUI().isProtocolEditorLocked()) {			
			m_SaveProtocolButton.setEnabled(false);
			
			if(m_FullScreenOcularViewWindow != null) {
				m_FullScreenOcularViewWindow
					.getWavelengthChooserPanel()
					.lockUI();
			}
		}
		else {
			m_SaveProtocolButton.setEnabled(true);
			
			if(m_FullScreenOcularViewWindow != null) {
				m_FullScreenOcularViewWindow
					.getWavelengthChooserPanel()
					.unlockUI();
			}
		}
		

		m_FocusPositionField.setEditable(true);
		m_ZStepSpinner.setEnabled(true);
		m_PolychroicButton.setEnabled(true);
		m_SoftFocusButton.setEnabled(true);
		m_LaserAutoFocusButton.setEnabled(true);

		m_EnvironmentalControlPanel.changeGUIForScanEndOrFailed();
		
		if (m_LiquidHandlingPanel != null) {
			m_LiquidHandlingPanel.setScannerAvailable();
		}
		
	}

	/**
	 * Runs the current protocol. It sets the lamp preference, blocks a modified protected
	 * protocol, and reloads the preview protocol if one exists. It then pulls wizard values in
	 * (except for Analysts), validates and saves a changed protocol, and shows the acquisition
	 * session dialog.
	 */
	public void runProtocolButtonIsPushed() {

		// Only Boxer processes a plate scan with the lamp on; for other builds the flag is reset
		// to false.
		if (BaseApplication.isBoxer()) {
			m_MainFrame.getScanManager().setShouldProcessPlateScanWithLampOn(true);
		} else {
			// in case this value was changed earlier
			m_MainFrame.getScanManager().setShouldProcessPlateScanWithLampOn(false);
		}
		// An accessed protocol with a change code must be saved or discarded before running.
		if (m_MainFrame.getAccessState().isAccessed() && ProtocolConfig.getCurrentProtocol().hasChangeCode()) {
			JOptionPane.showMessageDialog(m_MainFrame,
					"You have modified a locked or passworded protocol.\n" +
							"Save or discard these changes before running a scan.",
					"Can't run a modified, protected protocol",
					JOptionPane.PLAIN_MESSAGE);
			return;
		}
		AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
		boolean protocolExists = protocol != null;
		if (protocolExists) {
			// Non-Analysts must confirm the reload; Analysts get it without asking.
			if(!m_MainFrame.getRole().equals("Analyst")) {
				if (JOptionPane.showConfirmDialog(m_MainFrame,
						String.format("The protocol %s will be reloaded.\n"
								+ "Any changes made in Preview mode will be discarded. Continue?",
								protocol.getNameP()),
								"Run Protocol", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
			}
			String status = String.format("Loaded protocol %s.", protocol.getNameP());
			BoxerAppWindow.getSharedInstance().displayStatus("Preview Mode", status);
			BoxerAppWindow.getSharedInstance().resetPreviewProtocol();
		}
		// The current protocol is read after the possible reset, so the protocol run is whatever
		// is current at this point.
		protocol = ProtocolConfig.getCurrentProtocol();
		if (protocol != null) {
			// Any role other than "Analyst", including "Default", copies excluded fields and
			// wizard values into the protocol before it runs.
			switch (m_Role) {
			case "Analyst":
				break;
			default:
				//Lets fill in the values in the current protocol with fields
				//set in the wizard
				BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().applyExcludedFieldsToProtocol(protocol);
				BoxerAppWindow.getProtocolEditorWizardUI().retrieveProtocolInfoFromGui();
			}
			// A changed protocol is validated and saved before running; an Analyst cannot do
			// either, so the run stops with an explanation.
			if (protocol.hasChangeCode()) {
				if (m_Role.equals("Analyst")) {
					m_MainFrame.displayErrorMessage("Cannot Run Protocol",
							"<HTML>The current protocol cannot be run.<UL>" +
							"<LI>Errors have been detected in the protocol. " +
							"<LI>The protocol must be modified to be runnable." +
							"<LI>You have Analyst permission and are not allowed to modify the protocol." +
							"<LI>Contact a user with Developer or Administator permission to correct the protocol.");
					return;
				}
				if (BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().validateProtocol(
						protocol, SaveProtocolFileAction.Reason.RUN_PROTOCOL) != 0) {
					m_MainFrame.displayErrorMessage("Cannot start acquisition",
							BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().getReport().toString());
					return;
				}
				// A new protocol needs a file name. A cancelled save returns silently, and only an
				// error response shows the report.
				if (protocol.isNew()) {
					Debug.info(this, "Save protocol - request a file name");
					SaveProtocolFileAction.Response response = BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().
							saveProtocolToFile1(protocol, false, false);
					if (response != SaveProtocolFileAction.Response.OK) {
						if (response == SaveProtocolFileAction.Response.Error) {
							m_MainFrame.displayErrorMessage("Unable to save protocol",
									BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().getReport().toString());
						}
						return;
					}
				} else {
					Debug.info(this, "Save protocol without prompting");
					if (!BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().
							saveWithoutPrompt(protocol)) {
						m_MainFrame.displayErrorMessage("Unable to save protocol",
								BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().getReport().toString());
						return;
					}
				}
			}

			// Show the acquisition mode UI if it is not already displayed
			if (m_MainFrame.getCurrentDisplayMode() != BoxerAppWindow.DISPLAY_MODE_ACQUISITION) {
				m_MainFrame.displayAcquisitionModeUI();
			}
			// Example: the run button at screen (900, 20) and a dialog 300 px wide put the dialog
			// at (600, 30), to the left of and just below the button.
			Point b = m_RunProtocolButton.getLocationOnScreen();

			AcquisitionSessionDialog dialog = AcquisitionSessionDialog
					.getSharedInstance(m_MainFrame);
			dialog.setReviewScanProtocol(protocol.getReviewScanProtocol()
					.isUseReviewScanProtocol());

			if (b != null) {
				// Place the dialog to the lower left of the run button
				dialog.setLocation(
						(int) ((double) b.x - dialog.getWidth()),
						(int) ((double) b.y + (double) Y_POSITION_OFFSET));
			}

			// The scan is marked in process before the session dialog appears.
			m_MainFrame.getScanManager().setScanInProcess(true);
			dialog.setVisible(true);
		} else {
			m_MainFrame.displayErrorMessage("Cannot Run Acquisition",
					"The acquisition protocol is not defined.");
		}
	}

	/** Move z cmd */
	private void _moveZ(double zZoneZpos_cc) {
		// Refuses outside the scannable area, warning only while m_NotifyOtherGuy is true.
		// Otherwise it moves to the given Z and takes a snapshot with the current protocol's ROI
		// and binning and the scanner's current filters and exposure.
		if (!ICScanner.getSharedInstance().isCameraInScannableArea()) {
			if (m_NotifyOtherGuy) {
				m_MainFrame
				.displayWarningMessage("Instrument Not Ready",
						"Move the plate/slide to a scannable area before adjusting the Z position.");
			}
			return;
		}

		// Get the ROI
		CameraRoiSettings roi = ProtocolConfig.getCurrentProtocol().getCamera().getRoiValue();

		// Get the binning
		int binning = ProtocolConfig.getCurrentProtocol().getCamera().getBinningValue();

		// Get the exposure
		ICScanner scanner = ICScanner.getSharedInstance();
		// The channel info takes the emission filter first, then excitation, then exposure, the
		// same order the preview handler uses.
		ChannelSetupInfo channelInfo = new ChannelSetupInfo(scanner.getCurrentEmissionFilter().getFilterName(),
				scanner.getCurrentExcitationFilter().getFilterName(), scanner.getCamera().getExposure_sec());

		boolean success = ICSController.getSharedInstance().moveToZTakeSnapshot(zZoneZpos_cc, m_Slide, channelInfo, roi, binning);

		// The autofocus panel's Z0 display is refreshed only after a successful move and snapshot.
		if (success) {
			// Update Z0 value
			BoxerAppWindow.getProtocolEditorWizardUI().getAutofocusCardPanel().refreshFirstChannelZPositionInfo();
		}
	}

	/**
	 * Shows the lamp-off balloon for 3000 ms. m_LampOffWarning exists only for Boxer, and the
	 * callers shown invoke this only when a lamp model is present.
	 */
	public void showLampOffWarning() {
		BoxerBalloonTipTimingUtil.showTimedBalloon(m_LampOffWarning,
					   3000, false);
	}
	
	public boolean isSaveProtocolButtonEnabled() {
		return m_SaveProtocolButton.isEnabled();
	}

	/**
	 * Whatever the argument, an Analyst always gets the save-Z0 button disabled.
	 */
	public void setEnableSaveProtocolButton(boolean enableSaveProtocolButton) {
		
		//Make sure the save protocol button is disabled for analyst
		if (m_Role.equals("Analyst")) {
			m_SaveProtocolButton.setEnabled(false); 
		} else { 
			m_SaveProtocolButton.setEnabled(enableSaveProtocolButton); 
		} 
		
	}

	//==================================================================
	// Method    :  mainFrameRequest
	//==================================================================
	
	@Override
	public void mainFrameRequest(MainFrameEvent e) {
		// Only CONTINUOUS_ACQUISITION_IN_PROGRESS is handled, with a Boolean first value saying
		// whether continuous acquisition is on.
		if (e.getId() == MainFrameEvent.CONTINUOUS_ACQUISITION_IN_PROGRESS) {
			boolean onContinuousAcquisition = (Boolean)e.getValue0();
			m_PreviewScanButton.setEnabled(!onContinuousAcquisition);
			m_ContinuousAcquisitionButton.setEnabled(!onContinuousAcquisition);
			m_RunProtocolButton.setEnabled(!onContinuousAcquisition);
			m_StopButton.setEnabled(onContinuousAcquisition);
			// The focus finder is clicked closed before being disabled, because
			// AbstractButton.doClick fires no action on a disabled button.
			if (m_FocusFinderButton.isSelected() && onContinuousAcquisition) {
				m_FocusFinderButton.doClick();
			}
			m_FocusFinderButton.setEnabled(!onContinuousAcquisition);

			if (m_ContinuousAcquisitionButton instanceof BoxerToolBarRunActionButton) {
				((BoxerToolBarRunActionButton)m_ContinuousAcquisitionButton).highlight(onContinuousAcquisition);
			}

		}
		
	}
	
	/**
	 * Analysts first get the full mode-based recompute, which checks for a preview protocol; every
	 * role then gets setScannerAvailable.
	 */
	@Override
	public void protocolChange(CurrentProtocolEvent e) {
		if ((m_Role != null) && (m_Role.equals("Analyst"))) {
			displayModeChanged();
		}
		setScannerAvailable();
	}
	
	/**
	 * Lock changes to other protocols are ignored; only the current protocol's lock state affects
	 * the buttons.
	 */
	@Override
	public void lockStateModified(LockStateModifiedEvent e) {
		if (e.isFromCurrentProtocol()) {
			setScannerAvailable();
		}
	}
	
	/**
	 * Inner drop-down button whose click chooses between launching the external environmental
	 * program, warning about licensing, and showing the built-in panel menu.
	 */
	public class EnvironmentControlDropDownButton extends DropDownButton {

		public EnvironmentControlDropDownButton(ImageIcon icon) {
			super(icon);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Holding the Alt key switches whether the external environmental control application is launched:
			boolean plainClickLaunchesSAC = BaseApplication.getInstance().usesIncellECStandalone();
			boolean altKeyModifierDownSwitchesLaunchMode = (e.getModifiers() & InputEvent.ALT_MASK) != 0;
			boolean launchExternalEnvControlApplication = plainClickLaunchesSAC && !altKeyModifierDownSwitchesLaunchMode ||
					!plainClickLaunchesSAC && altKeyModifierDownSwitchesLaunchMode;

			// However, if we do have a plate heating license, we should stay with the Boxer implementation:
			if (ScanManager.getSharedInstance().isPlateHeatingLicenseFileValid()) {
				// A valid plate heating license always keeps the built-in panel, whatever the key
				// state.
				launchExternalEnvControlApplication = false;
			}

			if (launchExternalEnvControlApplication) {
				try {
					BoxerApplicationConfigInfo boxerConfig = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
					Path appPath = Paths.get(boxerConfig.getIncellECPath());
					if (boxerConfig.isIncellECInstalled()) {

						// The configured path is the command, with its parent folder as the
						// working directory. Any Throwable during launch, including a failing
						// start, is reported in a warning dialog.
						ProcessBuilder pb = new ProcessBuilder(appPath.toString());
						pb.directory(appPath.getParent().toFile());
						pb.start();

					} else {
						JOptionPane.showMessageDialog(null, "Environmental Control is an optional feature.\n\n" +
								"For information about adding this option to your IN Cell,\n" +
								"contact your Northwind Instruments representative.\n",
	     						"Environmental Control Not Installed", JOptionPane.WARNING_MESSAGE);
					}
				} catch (Throwable x) {
					JOptionPane.showMessageDialog(null, "The Environmental Control software encountered an error during startup:\n\n" + x.getMessage(),
							"Environmental Control Problem", JOptionPane.WARNING_MESSAGE);
				}
			}
			else if (!ScanManager.getSharedInstance().isPlateHeatingLicenseFileValid()) {
				// Reached when no launch is wanted and no plate heating license is valid, so
				// neither route is available.
				JOptionPane.showMessageDialog(null, "A license is needed for the Environmental Control option (type 1).",
						"Environmental Control Not Licensed", JOptionPane.WARNING_MESSAGE);
			}
			else if ((dropDownMenu != null) && !dropDownMenu.isVisible()) {
				// Opens the panel menu at dropDownLocation, the button's bottom-left corner, only
				// when it is not already showing.
				dropDownMenu.show(this, (int)dropDownLocation.getX(), (int)dropDownLocation.getY());
			}

		}
	}

}
