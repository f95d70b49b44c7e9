/*
 * Main application frame, built once through createSharedInstance, that holds the menu bar, tool
 * bar, status bar and a card-switched centre with one card each for assay development,
 * acquisition, data review and analysis. The constructor's _init builds the panels before the
 * other components and registers the panels in ComponentRepository, where the static getters find
 * them. It then wires scanner and EventNotifier listeners and ends with createNewProtocol, which
 * relies on all of those panels existing. Scanner progress events arrive in
 * imageAcquirationStatusChanged, which switches the whole UI between busy and available and drives
 * the progress bar. Protocol, device, objective and name events keep the lens, the title and the
 * lock state in step. Closing goes through _closeApplication, which can defer the exit until a
 * cancelled scan reports back.
 */
package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.BoxerPreferences;
import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.AccessState;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.ProtocolChange;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Times;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.events.CallbackEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.DataReviewEvent;
import com.api.applications.boxer.events.DeviceEvent;
import com.api.applications.boxer.events.DeviceManagerEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.FlatFieldCorrectionRefreshEvent;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.NameEvent;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.events.PlateViewEvent;
import com.api.applications.boxer.listeners.BoxerImageProcessEventListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.DeviceListener;
import com.api.applications.boxer.listeners.DeviceManagerListener;
import com.api.applications.boxer.listeners.FlatFieldCorrectionRefreshEventListener;
import com.api.applications.boxer.listeners.LockStateModifiedListener;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.listeners.NameListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.managers.ImageExplorerPoolManager;
import com.api.applications.boxer.managers.InternalFrameLayoutManager;
import com.api.applications.boxer.managers.PasswordManager;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.managers.PlateViewerManager;
import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.applications.boxer.managers.SavingToNetworkDriveManager;
import com.api.applications.boxer.robotics.RoboticsControlDialog;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.actions.BoxerActions;
import com.api.applications.boxer.ui.actions.SaveProtocolFileAction;
import com.api.applications.boxer.ui.components.BoxerMenuBar;
import com.api.applications.boxer.ui.components.BoxerToolBar;
import com.api.applications.boxer.ui.components.BoxerToolBarData;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTip;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipRoundedStyle;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipStyle;
import com.api.applications.boxer.ui.components.userdefined.BoxerBalloonTipTimingUtil;
import com.api.applications.boxer.ui.components.userdefined.FocusFinderZControl;
import com.api.applications.boxer.ui.components.userdefined.SaveConfirmWithDetailsDialog;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.AcquisitionByChannelRenderer;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewOverviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.MiniScanCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.ProtocolByChannelRenderer;
import com.api.applications.boxer.ui.datareview.renderers.RendererFactory;
import com.api.applications.boxer.ui.dialogs.AcquisitionSessionDialog;
import com.api.applications.boxer.ui.dialogs.BugFixFileChooser;
import com.api.applications.boxer.ui.dialogs.LaserAutoFocusPowerSetupDialog;
import com.api.applications.boxer.ui.dialogs.LaserAutoFocusSetupDialog;
import com.api.applications.boxer.ui.dialogs.MergeImageStacksDialog;
import com.api.applications.boxer.ui.dialogs.PerformanceManagerDialog;
import com.api.applications.boxer.ui.dialogs.ProcessingQueueInfoDialog;
import com.api.applications.boxer.ui.dialogs.ProtocolFileChooser;
import com.api.applications.boxer.ui.dialogs.TimeSeriesInfoDialog;
import com.api.applications.boxer.ui.dialogs.WaitingDialog;
import com.api.applications.boxer.ui.dialogs.service.ContinuousAcquisitionDialog;
import com.api.applications.boxer.ui.frames.devicemanager.DeviceManagerDialog;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.applications.boxer.ui.frames.devicemanager.IUserDefinedWavelengthManagerUI;
import com.api.applications.boxer.ui.frames.devicemanager.UserDefinedWavelengthManagerDialog;
import com.api.applications.boxer.ui.frames.panels.AnalysisInternalFramePanel;
import com.api.applications.boxer.ui.frames.panels.Dashboard;
import com.api.applications.boxer.ui.frames.panels.IAnalysisUI;
import com.api.applications.boxer.ui.frames.panels.IFlatFieldCorrectionUI;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.applications.boxer.ui.frames.panels.IServiceConsoleUI;
import com.api.applications.boxer.ui.frames.panels.PlateViewerInternalFramePanel;
import com.api.applications.boxer.ui.frames.panels.ProtocolEditorWizardInternalFramePanel;
import com.api.applications.boxer.ui.lookandfeel.IUISplitPane;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.applications.boxer.ui.panels.FocusFinderPanel;
import com.api.applications.boxer.ui.panels.ReportManager;
import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.PlateSlideSelectionCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.applications.boxer.ui.test.IncellTestDialog;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.applications.boxer.utils.FlatFieldCalibrationManager;
import com.api.applications.boxer.utils.LaserAutoFocusDiagnosticsUtil;
import com.api.applications.boxer.utils.LaserAutoFocusSetupUtil;
import com.api.applications.boxer.utils.ProtocolFileChooserFilter;
import com.api.applications.boxer.utils.VisualFileChooserFilter;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.SimpleImageIcon;
import com.api.framework.util.SortableVector;
import com.api.icsconnector.ICScannerConstants;
import com.api.icsconnector.ICScannerToolInterface;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.events.ICSFault;
import com.api.icsconnector.events.ICSFaultListener;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.DeconvolutionManager;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;
import com.api.iwl.util.PerfUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

/**
 * The main window of the application. It holds the menu bar, the tool bar, the status bar
 * and the single desktop interface (SDI) card panels of the display modes.
 */
public class BoxerAppWindow extends JFrame implements ICSFaultListener, ICScannerToolInterface
  , ImageAcquirationEventListener, CurrentProtocolListener
  , LockStateModifiedListener, NameListener, DeviceListener,
  ObjectiveListener, MainFrameListener, ICScannerListener
{
  // Constants
  public static final String SETUP_FAILURE_REASON_NO_OBJECTIVE         = "Select an objective lens before using this feature.";
  /**
   * Reason texts that isSnapShotSetupOK appends to its caller's StringBuilder; each failing check
   * appends exactly one of these and returns false.
   */
  public static final String SETUP_FAILURE_REASON_NO_POLYCHROIC        = "Select a polychroic mirror before using this feature.";
  public static final String SETUP_FAILURE_REASON_NO_BINNING            = "Select the camera binning level before using this feature.";
  public static final String SETUP_FAILURE_REASON_INVALID_CHANNEL       = "Select the illumination and emission settings before using this feature.";
  public static final String SETUP_FAILURE_REASON_SCAN_IS_IN_PROGRESS   = "A scan is in progress";
  public static final String SETUP_FAILURE_REASON_ROBOTICS_IS_ENABLED   = "Robotics is enabled";
  public static final String SETUP_FAILURE_REASON_OUT_OF_AREA = "The plate is not within the scannable area.";
  
  
  // status icon tool tips
  private static final String SCANNER_DOOR_IS_OPEN = "Scanner door is open";
  /**
   * Tool tips for the status tray icons, set in _init and by the update*Icon methods; the
   * closed-door text is shared by the locked and unlocked closed states.
   */
  private static final String SCANNER_DOOR_IS_CLOSED = "Scanner door is closed";
  private static final String PLATE_HEATER_ON = "Plate heater(s) are On";
  private static final String PLATE_HEATER_OFF = "Plate heaters are Off";
  private static final String CO2_ON = "CO2 is On";
  private static final String CO2_OFF = "CO2 is Off";
  
  
  /**
   * Display modes; String.valueOf of modes 1, 2, 3 and 5 is the CardLayout key of the matching
   * card in m_SDIPane, while service mode has no card and opens a dialog instead.
   */
  public static final int DISPLAY_MODE_NONE = 0;
  public static final int DISPLAY_MODE_ASSAY_DEVELOPMENT = 1;
  public static final int DISPLAY_MODE_ACQUISITION = 2;
  public static final int DISPLAY_MODE_DATA_REVIEW = 3;
  public static final int DISPLAY_MODE_SERVICE = 4;
  public static final int DISPLAY_MODE_ANALYSIS = 5;

  /**
   * Card names used inside the preview panel holder's CardLayout to switch between the
   * protocol-by-channel viewer and the mini-scan or multi-channel views.
   */
  public static final String TAG_IMAGE_EXPLORER_VIEWER = "ImageExplorerViewer";
  public static final String TAG_PANEL_VIEWER = "PanelViewer";
  public static final String TAG_MULTI_CHANNEL_VIEWER = "MultiChannelViewer";

  public static final int VIEW_PER_CHANNEL_TAB_INDEX = 0;
  public static final int VIEW_AS_COLOR_TAB_INDEX = 1;


  // private static constants
  private static final int PREFERRED_WIDTH                          = 1560;
  /**
   * Default frame size, used by refreshWindowBounds and by _init whenever no stored width and
   * height exist.
   */
  private static final int PREFERRED_HEIGHT                         = 1160;



  // Members variables
  private BaseApplication m_App                                                                 = null;
  /**
   * Set only by setRolePermissions; the role is compared as a plain string ("Default", "Analyst",
   * "Service", "Administrator") in saving, scan-end and shutdown logic.
   */
  private String m_User                                                                         = null;
  private String m_Role                                                                         = "Default";
  /**
   * Copied from the protocol type computed in updateUI (true only for type 1), so other threads
   * can read the lock state without touching the current protocol.
   */
  private boolean m_IsOriginalProtocolLockedByAdmin                                             = false;
  private BoxerApplicationConfigInfo m_AppInfo                                     = null;
  /**
   * Protocol lock type from updateUI: 0 normal, 1 administrator locked, 2 unlocked, 3 password
   * locked.
   */
  private int m_CurrentProtocolType                                                             = 0;

  /**
   * Hardware singleton obtained in _init; source of the lamp age, CO2, plate heater and door load
   * states read by this window.
   */
  private ICScanner m_Scanner                                                                   = null;

  /**
   * Protocol editor panel shared by the assay development and acquisition modes; it supplies
   * binning, polychroic, objective and channel settings to the setup checks.
   */
  private IProtocolEditorWizardUI m_PreviewProtocolEditorWizardUI                               = null;
  private ProtocolByChannelRenderer m_ProtocolByChannelImageViewerUI         = null;
  private IPlateViewerUI m_PreviewPlateViewerUI                                                 = null;
  /**
   * Its selected excitation and emission filter names decide which channel becomes the preview
   * channel in isPlateScanSetupOK.
   */
  private WavelengthChooserInternalFrame m_WavelengthChooserInternalFrame                       = null;

  /**
   * Re-parented into the acquisition card each time acquisition mode is shown, after its filter
   * name list is refreshed.
   */
  private AcquisitionByChannelRenderer m_AcquisitionByChannellImageViewerUI;
  
  private DataReviewOverviewRenderer m_DataReviewOverviewUI = null;
  private IAnalysisUI m_AnalysisUI = null;
  private IFlatFieldCorrectionUI m_FlatFieldCorrectionInternalFrame                             = null;
  private IServiceConsoleUI m_ServiceConsoleUI                                                  = null;
  private IDeviceManagerUI m_DeviceManagerUI                                                    = null;
  private IUserDefinedWavelengthManagerUI m_UserDefinedWavelengthManagerUI                      = null;
  private ReportManager m_ReportManager                                                         = null;

  private AcquisitionSessionDialog m_AcquisitionSessionDialog;
  private ProcessingQueueInfoDialog m_ProcessingQueueInfoDialog;

  /**
   * Created in _init and guarded by this window's monitor; the notify methods deliver events to a
   * snapshot copy so listeners may add or remove themselves during delivery.
   */
  private Vector<BoxerImageProcessEventListener> m_BoxerImageProcessEventListeners                    = null;
  private Vector<FlatFieldCorrectionRefreshEventListener> m_FlatFieldCorrectionEventListeners         = null;

  private ImageIcon m_FrameIcon                                                                 = null;

  private BoxerMenuBar m_BoxerMenuBar;

  private JDesktopPane m_JDesktopPane;
  private JLabel m_Status                                                                       = null;
  /**
   * Prefixes each status history entry with hours, minutes and seconds, which also decides when a
   * repeated message counts as new.
   */
  private SimpleDateFormat m_StatusDateStampFormatter = new SimpleDateFormat("HH:mm:ss: ");
  /**
   * Status history for the status label tool tip: at most 10 entries, oldest at index 0, shown
   * newest first.
   */
  private ArrayList<String> m_StatusMessages = new ArrayList<String>();
  private String m_ErrorMessage                                                                 = null;
  /**
   * Balloon attached to the status label; shown for a few seconds whenever a status arrives with a
   * caption.
   */
  private BoxerBalloonTip m_StatusTip;

  private BoxerBalloonTipStyle m_StatusTipStyle;

  /**
   * Last cursor requested through setCurrentCursor; read back by the glass pane runnable on the
   * event thread.
   */
  private Cursor m_CurrentCursor                                                                = new Cursor(java.awt.Cursor.DEFAULT_CURSOR);



  /**
   * Created in _buildComponents; their filters and starting folders are set later on the event
   * thread.
   */
  private JFileChooser m_OpenProtocolFileChooser;
	private JFileChooser m_SaveProtocolFileChooser;
	private JFileChooser m_ReviewScanProtocolFileChooser;
  private JFileChooser m_ImageFileChooser;
  private JFileChooser m_VisualFileChooser;

  /**
   * Modifier and letter key states, tracked by the global key listener from _addKeyListener; each
   * holds the state of the last press or release seen from a JComponent.
   */
  private boolean m_CtrlKeyIsOn                                                                 = false;
  private boolean m_ShiftKeyIsOn                                                                = false;
  private boolean m_DKeyIsOn                                                                    = false;
  private boolean m_TKeyIsOn                                                                    = false;
  private boolean m_AltKeyIsOn                                                                  = false;

  /**
   * Set when the user closes the window during a scan; the scan finished and cancelled handlers
   * then disconnect and exit instead of leaving the application running.
   */
  private boolean m_ShouldCancelScanAndShutDownClient                                           = false;

  /**
   * Singleton instance; null until createSharedInstance has finished the constructor.
   */
  private static BoxerAppWindow s_Instance = null;

  private com.api.icsconnector.managers.ScanManager m_ScanManager                                        = null;
  /**
   * Pool that lends and takes back DataReviewCompositeRenderer instances for the data review card.
   */
  private ImageExplorerPoolManager m_ImageExplorerPoolManager                                = null;
  private FlatFieldCalibrationManager m_FlatFieldCalibrationManager = null;
  private InternalFrameLayoutManager m_InternalFrameLayoutManager = null;

  /**
   * Changed only by setCurrentDisplayMode; mainFrameRequest reads it to decide which view a viewer
   * request applies to.
   */
  private int m_CurrentDisplayMode                                                              = DISPLAY_MODE_NONE;

  /**
   * Initialised from the application configuration in _init.
   */
  private boolean m_IsYAxisInverted                                                             = false;

  private long m_ParsingTime;
  /**
   * Built in _init to format doubles with three decimal places.
   */
  private NumberFormatter m_TimePointFormatter = null;

  /**
   * At most one countdown thread is live: a new waiting event aborts the previous one before
   * replacing it, and plate scan cancel or failure aborts it.
   */
  private DisplayTimeSeriesWaitingTimeThread m_DisplayTimeSeriesWaitingTimeThread = null;
  
  /**
   * Mouse event passer for blocking input from being passed to mouse listeners
   * on underlying components.
   */
  private final MouseAdapter m_mouseAdapter = new MouseAdapter() {
  };

  /**
   * CardLayout container whose cards are keyed by the display mode number as a string.
   */
  private JPanel m_SDIPane;
  private JPanel m_PreviewCardPanel;
  
  private JPanel m_AcquisitionCardPanel;
  
  private JPanel m_DataReviewCardPanel;
  private JPanel m_AnalysisCardPanel;
  /**
   * Holder for the plate viewer in the preview card; the same plate viewer component moves between
   * this holder and the acquisition holder.
   */
  private JPanel m_SDIPreviewPlateViewerHolder;
  
  private Dashboard m_PreviewDashboardPanel;

  /**
   * Top half of the west splitter; holds the protocol editor wizard.
   */
  private JPanel m_SDIPreviewDashboardHolder;
  private JPanel m_SDIAquisitionPlateViewerHolder;
  private JPanel m_SDIAcquisitionPanelViewerHolder;
  /**
   * CardLayout holder on the right of the preview card; switches between the panel viewer,
   * mini-scan and multi-channel cards.
   */
  private JPanel m_SDIPreviewPanelViewerHolder;
  
  /**
   * Horizontal splitter of the preview card: protocol editor and plate viewer on the left, image
   * view and focus finder on the right.
   */
  private JSplitPane m_SDIPreviewSplitter;
  /**
   * The CENTER slot of its BorderLayout holds the active data review image explorer, which
   * getActiveImageExplorer reads back.
   */
  private JPanel m_ImageExplorerHolder;
  /**
   * Progress bar with range 0 to 100, visible only while a plate scan runs or when a request asks
   * for it.
   */
  private JProgressBar m_ProgressBar;
  
  /**
   * Part of the AccessState snapshot; protocolChange resets it to false and setProtocolAccessed
   * sets it.
   */
  private boolean m_ProtocolAccess = false;
  
  /**
   * While true, protocolChange leaves the objective lens turret where it is.
   */
  private boolean m_ValidatingProtocolChain = false;
  
  private JSplitPane m_WestSplitPane;

  // glass pane used to capture mouse input while busy
  private BoxerGlassPane m_GlassPane;

  private boolean painted;

  /**
   * Mirrors the laser autofocus trace setting; changing it goes through
   * setIsLafTraceDiagnosticsMode, which also attaches or detaches the diagnostics listener.
   */
  private boolean m_IsLafTraceDiagnosticsMode = false;
  private JPanel m_StatusExtras;
  /**
   * Tray of 16-pixel status and license icons at the right end of the status bar.
   */
  private JPanel m_IconTray;
  private JLabel m_HeaterStatusIcon;
  private JLabel m_DoorStatusIcon;

  private JLabel m_Co2StatusIcon;
  private JLabel m_PlateHeatingLicenseIcon;
  private JLabel m_3DDLicenseIcon;
  private JLabel m_TledLicenseIcon;
  private JPanel m_EastPane;
  
  private com.api.applications.boxer.ui.panels.FocusFinderPanel m_FocusFinderUI;
  /**
   * Set to HORIZONTAL in _buildPanels; it decides both the focus finder split direction and the
   * divider arithmetic used to show or hide it.
   */
  private FocusFinderZControl.Orientation m_Orientation;

  /**
   * Tray images shared by every instance, loaded once by the static block below.
   */
  private static Image s_DoorOpenUnlockedStatusImage;
  private static Image s_DoorClosedLockedStatusImage;
  private static Image s_DoorClosedUnlockedStatusImage;
  private static Image s_PlateHeaterOnStatusImage;
  private static Image s_PlateHeaterOffStatusImage;
  private static Image s_Co2OffStatusImage;
  private static Image s_Co2OnStatusImage;
  private static Image s_PlateHeatingLicenseImage;
  private static Image s_3DDLicenseImage;
  private static Image s_TledLicenseImage;
  private static Image s_BFLicenseImage;
  /**
   * Splitter between the preview image area and the focus finder; disabled and collapsed until
   * displayInitialFocusFinder(true).
   */
  private JSplitPane m_FfSplitPane;

  /**
   * Scaling to width 16 with height -1 makes AWT keep each image's aspect ratio, so all tray icons
   * share one width.
   */
  static
  {
    // pre-load icons
    s_DoorOpenUnlockedStatusImage = SimpleImageIcon.loadImageIcon("/images/door_open.png").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
    s_DoorClosedLockedStatusImage = SimpleImageIcon.loadImageIcon("/images/door_lock_closed.png").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
    s_DoorClosedUnlockedStatusImage = SimpleImageIcon.loadImageIcon("/images/door_closed.png").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
    s_PlateHeaterOnStatusImage = SimpleImageIcon.loadImageIcon("/images/heater_on.gif").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
    s_PlateHeaterOffStatusImage = SimpleImageIcon.loadImageIcon("/images/heater_off.gif").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
    s_Co2OffStatusImage = SimpleImageIcon.loadImageIcon("/images/co2_off.png").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
    s_Co2OnStatusImage = SimpleImageIcon.loadImageIcon("/images/co2_on.png").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
    s_PlateHeatingLicenseImage = SimpleImageIcon.loadImageIcon("/images/plate_licensed.png").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
    s_3DDLicenseImage = SimpleImageIcon.loadImageIcon("/images/3dd_licensed.png").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
    s_TledLicenseImage = SimpleImageIcon.loadImageIcon("/images/tled_licensed.png").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
    s_BFLicenseImage = SimpleImageIcon.loadImageIcon("/images/bf_licensed.png").getImage()
        .getScaledInstance(16, -1, Image.SCALE_SMOOTH);
  }

  /**
   * get the singleton object
   *
   * @return unique instance of the BoxerAppWindow class
   */
  public static synchronized BoxerAppWindow createSharedInstance()
  {
    // Synchronized so two threads cannot construct two frames; the whole _init, including panel
    // construction, runs on the thread that makes the first call.
    if (s_Instance == null)
      s_Instance = new BoxerAppWindow();
    return s_Instance;
  }
  
  /**
   * provides a filter to identify the currently opened AcquisitionProtocol
   *
   * @param object -object being evaluated
   *
   * @return true if parameter object is the currently opened AcquisitionProtocol, false
   *         otherwise
   */
  public static boolean filterCurrentProtocol(Object object)
  {
    // Compares by identity, not equals, so a clone of the current protocol (such as the preview
    // copy) is rejected.
    if (object instanceof AcquisitionProtocol == false)
      return false;
    return (((AcquisitionProtocol)object) == ProtocolConfig.getCurrentProtocol());
  }

  public static IAnalysisUI getAnalysisUI()
  {
    // The static getters fetch components that _buildPanels registers in ComponentRepository under
    // fixed keys, so they depend on _buildPanels having run.
    return (IAnalysisUI) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_ANALYSISREVIEW);
  }
  
  /**
   * get the dashboard panel
   *
   * @return the dashboard panel
   */
  public static Dashboard getDashboardUI()
  {
    return (Dashboard) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_DASHBOARD);
  }

  public static AcquisitionByChannelRenderer getDataReviewByChannelRenderer() 
  {
    return (AcquisitionByChannelRenderer) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_DATAREVIEW_IMAGEVIEW);
  }
  
  public static DataReviewOverviewRenderer getDataReviewOverviewRenderer() 
  {
    return (DataReviewOverviewRenderer) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_DATAREVIEW_OVERVIEW);
  }
  
  public static AcquisitionByChannelRenderer getAcquisitionByChannelRenderer() 
  {
    return (AcquisitionByChannelRenderer) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_ACQUISITION_BYCHANNEL_RENDERER);
  }
  

  public static ProtocolByChannelRenderer getProtocolByChannelRenderer()
  {
    return (ProtocolByChannelRenderer) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_PROTOCOL_BYCHANNEL_RENDERER);
  }

  
  public static IPlateViewerUI getPlateViewerUI()
  {
    return (IPlateViewerUI) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_PLATEVIEWER);
  }

  
  public static IProtocolEditorWizardUI getProtocolEditorWizardUI()
  {
    return (IProtocolEditorWizardUI) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_PROTOCOLWIZARD);
  }

  /**
   * get the singleton object
   *
   * @return unique instance of the BoxerAppWindow class
   */
  public static synchronized BoxerAppWindow getSharedInstance()
  {
    // The assert only fires with assertions enabled; otherwise the call returns null before
    // construction, so callers that may run early should check isReady first.
    assert (s_Instance != null);
    return s_Instance;
  }

  /**
   * checks if this BoxerAppWindow instance is ready
   *
   * @return true if there is a BoxerAppWindow instance, false otherwise
   */
  public static boolean isReady()
  {
    return (s_Instance != null);
  }

  /**
   * Constructor, private for singleton
   */
  private BoxerAppWindow()
  {
    // initialization
    _init();
    
    // Divider locations depend on the realized frame size, so they are deferred until after
    // construction; the colour scheme is reapplied now that all panels exist.
    SwingUtilities.invokeLater(new Runnable() {

      public void run()
      {
        // update the initial color scheme
        PreferenceConfigInfo.getSharedInstance().setColorScheme (BoxerAppWindow.this, 
          PreferenceConfigInfo.getSharedInstance().getColorScheme(), true);
        
        // Left share of the preview splitter is the wizard's preferred width over the frame width
        // plus 0.12, capped at 0.8; for example 600 / 1500 = 0.40 gives a divider at 0.52.
        double leftWidth = ((JComponent)BoxerAppWindow.getProtocolEditorWizardUI()).getPreferredSize().width
          / (double)BoxerAppWindow.this.getWidth();
        double dividerLocationPercent = Math.min(0.8, leftWidth + .12);

        m_SDIPreviewSplitter.setDividerLocation(dividerLocationPercent);
        
        
        // Top share of the west splitter is the wizard's preferred height over the frame height
        // plus 0.1, capped at 0.9; for example 500 / 1160 ≈ 0.43 gives about 0.53.
        double TopHeight = ((JComponent)BoxerAppWindow.getProtocolEditorWizardUI())
                .getPreferredSize().height / (double) BoxerAppWindow.this.getHeight();
        double topDividerLocationPercent = Math.min(0.9, TopHeight + 0.1);
        
        m_WestSplitPane.setDividerLocation(topDividerLocationPercent);

        
        // Collapses the focus finder: with VERTICAL it is the left component, so divider 0 hides
        // it; with HORIZONTAL it is the bottom component, so divider 1 hides it.
        double f = m_Orientation ==  FocusFinderZControl.Orientation.VERTICAL ? .0 : 1.;
        m_FfSplitPane.setDividerLocation(f);

        // This runnable is queued after the one in _buildPanels that sets the acquisition split to
        // 0.3, so the 0.4 set here is the value that stays.
        m_DataReviewHorizontalSplitPane.setDividerLocation(.4);
        m_AcquisitionHorizontalSplitPane.setDividerLocation(.4);
      }
    });
  }


  /**
   * add a BoxerImageProcessEventListener to the list
   *
   * @param listener - BoxerImageProcessEventListener to add
   */
  public synchronized void addBoxerImageProcessEventListener(BoxerImageProcessEventListener listener)
  {
    // Duplicate registrations are ignored here, unlike addFlatFieldCorrectionRefreshEventListener,
    // where a listener added twice receives each event twice.
    if (m_BoxerImageProcessEventListeners.contains(listener) == false)
      m_BoxerImageProcessEventListeners.addElement(listener);
  }

  /**
   * Adds a listener to the list of {@code
   * FlatFieldCorrectionRefreshEventListener}s.
   *
   * @param listener the listener to add.
   */
  public synchronized void addFlatFieldCorrectionRefreshEventListener(FlatFieldCorrectionRefreshEventListener listener)
  {
    m_FlatFieldCorrectionEventListeners.addElement(listener);
  }

  /**
   * Set up flat-field correction for images being acquired with the specified
   * scan.
   *
   * @param scanSetupInfo the scan configuration.
   */
  public void applyFlatFieldCorrectionFilter(ScanSetupInfo scanSetupInfo)
  {
    // Installs one flat-field correction filter per channel, using the scan's X binning for all
    // channels; a null or empty channel list leaves the filters untouched.
    Vector channelSetupInfoList = scanSetupInfo.getChannelSetupInfoList();
    if ((channelSetupInfoList != null)
            && (channelSetupInfoList.size() > 0))
    {
      FlatFieldCalibrationManager ffcManager = FlatFieldCalibrationManager.getSharedInstance(this);

      for (int channelIndex = 0; channelIndex < channelSetupInfoList.size(); ++channelIndex)
      {
        ChannelSetupInfo channelSetupInfo = (ChannelSetupInfo) channelSetupInfoList
                .elementAt(channelIndex);
        ffcManager.setFFCFilter(channelSetupInfo, scanSetupInfo.getBinningX());
      }
    }
  }
  
  public void checkBulbAge()
  {
    Debug.debug("Checking bulb age");

    // Warns from 90% of the allowed bulb age: with a 1000-hour limit nothing is shown below 900
    // hours, a warning from 900 to just under 1000, and an error from 1000 on.
    float maxBulbAge_hours = m_AppInfo.getMaxBulbAgeInHours();
    float bulbAge_hours = m_Scanner.getLamp().getBulbAge_hours();
    if (bulbAge_hours >= (0.90f * maxBulbAge_hours))
    {
      String message = "The illuminator bulb should be replaced soon.";
      String detail = "Current age: " + bulbAge_hours
        + " hours"
        + "\nMaximum allowed age: "
        + maxBulbAge_hours
        + " hours";
      if (bulbAge_hours < maxBulbAge_hours)
        JOptionPane.showMessageDialog(this, detail, message,
          JOptionPane.WARNING_MESSAGE);
      else
      {
        // bulb is expired!
        JOptionPane.showMessageDialog(this, detail,
          "The illuminator bulb must be replaced.",
          JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Returns true when the lamp is on or the user chooses Proceed; Cancel, closing the dialog or
   * any exception returns false, and with showDialog false an unlit lamp only updates the status
   * line and still returns true.
   */
  public boolean checkLampStatusBeforeScan(boolean showDialog)
  {
    boolean proceedWithScan = true;

    try
    {
      if (m_ScanManager.isLampOn() == false)
      {
        if (showDialog == true)
        {
          Object[] options =
          { "Proceed", "Cancel" };
          int choice = JOptionPane.showOptionDialog(
              BoxerAppWindow.this,
              "The illuminator is off",
              "Illuminator status",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE,
              null,
              options,
              options[0]);
          if (choice == JOptionPane.YES_OPTION)
          {
            proceedWithScan = true;

            // After the user proceeds with the lamp off, the scan manager is told not to require
            // the lamp for the plate scan.
            m_ScanManager.setShouldProcessPlateScanWithLampOn(false);
          }
          else if (choice == JOptionPane.NO_OPTION)
            proceedWithScan = false;
          else
            proceedWithScan = false;
        }
        else
          displayStatus("The illuminator is off");
      }
    }
    catch (Exception e)
    {
      Debug.warn(this, "Failed to check the illuminator status before the scan", e);

      proceedWithScan = false;
    }

    return proceedWithScan;
  }

  public void clear(boolean clearPlateOverlays)
  {
    // True drops all plate viewer overlays and repaints; false keeps the overlays and only
    // refreshes the preview image layer.
    if (clearPlateOverlays)
    {
      PlateViewerManager.getSharedInstance().clean();
      getPlateViewerUI().getPlateViewerPanel().refresh();
    }
    else
    {
    	getPlateViewerUI().getPlateViewerPanel().getPreviewImageOverlayRenderer().updatePreviewImage();
    }
  }

  

  public void clearImageDataReviewMode()
  {
    _displayModeChanged();
  }

  /**
   * closes the application
   */
  public void closeApplication()
  {
    _closeApplication();
  }

  /**
   * Create a new, empty protocol which never as been saved (untitled).
   */
  public void createNewProtocol()
  {
    // Installs an untitled protocol, then resets access, lock type, well selection, plate and
    // robotics UI before refreshing every panel through updateGUI.
    ProtocolConfig.setCurrentProtocol(new AcquisitionProtocol(true));
    setProtocolAccessed(false);
    
    this.setCurrentProtocolType(0);

    // Setting the same protocol again re-runs whatever ProtocolConfig.setCurrentProtocol triggers,
    // now with lock type 0 already in place.
    ProtocolConfig.setCurrentProtocol(ProtocolConfig.getCurrentProtocol());

    getPlateViewerUI().getPlateViewerPanel().getPlateDisplayOverlayRenderer().setCurrentWellInfoList(null);

    EventNotifier.getInstance().notifyPlateViewEvent(this,
         PlateViewEvent.Reason.PLATE_CONFIG_INFO_UPDATE_NEEDED, BoxerConfigEngine.getSharedInstance().defaultPlate());

    // Overlays are cleared because the well selection above was set to null.
    clear(true);

    RoboticsControlDialog.getSharedInstance(this).clearUI();

    updateGUI();

    // Queued behind the GUI updates above, so the fingerprint is taken and the change codes
    // cleared after those updates have run; the fresh protocol then carries no change codes when
    // _saveProtocolWithConfirmation checks for them on exit.
    SwingUtilities.invokeLater(new Runnable() {

      public void run()
      {
        m_PreviewProtocolEditorWizardUI.setProtocolFingerprint(ProtocolConfig.getCurrentProtocol(), false);

        ProtocolConfig.getCurrentProtocol().clearChangeCodes();
      }
    });
  }

  /**
   * returns true if this component is contained by the desktop host
   *
   * @param component
   *
   * @return true if this component is contained by the desktop host
   */
  public boolean desktopPaneContains(Component component)
  {
    // Checks only the desktop pane's direct children, using equals, and stops at the first match.
    boolean contains = false;
    int count = m_JDesktopPane.getComponentCount();
    for (int i = 0; i < count; ++i)
    {
      if (m_JDesktopPane.getComponent(i).equals(component))
      {
        contains = true;
        break;
      }
    }
    return contains;
  }

  /**
   * ************************************************************************ PUBLIC INTERFACE
   * METHODS *
   * ***********************************************************************
   */

  /**
   * called by the device manager when a device is changed.
   * @param deviceEvent 
   */
  public void deviceChanged(DeviceEvent deviceEvent) 
  {
    // Events about other protocols (such as a preview copy) are ignored.
    if (!deviceEvent.isFromCurrentProtocol()) return;

    m_PreviewProtocolEditorWizardUI.getAcquisitionOptionCardPanel().updateGuiInfoFromProtocol();

    // The boolean result is not used here; the call only refreshes the laser autofocus
    // compatibility message in the status line.
    isPlateObjectiveLAFComboValid(); // display warning if not compatible

    // A device that was only edited keeps the plate overlays; a different device clears them.
    clear(!deviceEvent.isEditedOnly());


    BoxerConfigEngine.getSharedInstance().getBoxerPreferences().setLastDevice(deviceEvent.getNewDevice());
    
    ScanManager sm = ScanManager.getSharedInstance();
    // Logged nominal focus is the device's nominal focus plus the current lens Z shift, for
    // example 1200.0 + 3.5 logs "NOMINAL FOCUS: 1203.5".
    double nominalFocus = deviceEvent.getNewDevice().calculateNominalFocus_um() + sm.getCurrentLens().getZShift();
    sm.addLogNote(String.format("\"NOMINAL FOCUS: %.1f\"", nominalFocus));
  }

  /**
   * display and set the protocol-by-channel UI components
   */
  public void displayAcquisitionModeUI()
  {
    // Shows the acquisition card; the shared plate viewer and the acquisition renderer are
    // re-parented into the acquisition holders, which removes them from wherever they were before.
    setCurrentDisplayMode(DISPLAY_MODE_ACQUISITION);

    updateMultiChannelImageViewerWavelengthInfo(m_AcquisitionByChannellImageViewerUI);
    m_PreviewPlateViewerUI.getPlateViewerInternalFrameToolBar3().setVisible(false);
    m_PreviewPlateViewerUI.setMode(DISPLAY_MODE_ACQUISITION);
    m_PreviewPlateViewerUI.getPlateViewerInternalFrameToolBar2().setMode(DISPLAY_MODE_ACQUISITION);

    // A Swing component has a single parent, so adding the plate viewer here takes it out of the
    // preview card until displayAssayDevelopmentModeUI adds it back.
    m_SDIAquisitionPlateViewerHolder.add ((Component) m_PreviewPlateViewerUI, BorderLayout.CENTER);
    m_SDIAcquisitionPanelViewerHolder.add(m_AcquisitionByChannellImageViewerUI, BorderLayout.CENTER);
    m_SDIAcquisitionPanelViewerHolder.revalidate();
    
    ((CardLayout)m_SDIPane.getLayout()).show (m_SDIPane, String.valueOf(DISPLAY_MODE_ACQUISITION));
    // Menu bar and tool bar refresh their enabled actions for the new mode.
    _displayModeChanged();
  }


  public void displayAnalysisModeUI() 
  {
      setCurrentDisplayMode(DISPLAY_MODE_ANALYSIS);

      ((CardLayout) m_SDIPane.getLayout()).show(m_SDIPane, String.valueOf(DISPLAY_MODE_ANALYSIS));
      _displayModeChanged();
  }

  /**
   * display and set the preview UI components
   */
  public void displayAssayDevelopmentModeUI()
  {
    // Shows the preview card and moves the shared plate viewer back into the preview holder, with
    // the third tool bar visible again.
    setCurrentDisplayMode(DISPLAY_MODE_ASSAY_DEVELOPMENT);
    m_PreviewPlateViewerUI.setMode(DISPLAY_MODE_ASSAY_DEVELOPMENT);
    m_PreviewPlateViewerUI.getPlateViewerInternalFrameToolBar3().setVisible(true);
    m_PreviewPlateViewerUI.getPlateViewerInternalFrameToolBar2().setMode(DISPLAY_MODE_ASSAY_DEVELOPMENT);
    
    m_SDIPreviewPlateViewerHolder.add((Component)m_PreviewPlateViewerUI, BorderLayout.CENTER);
    m_SDIPane.setVisible(true);
    ((CardLayout)m_SDIPane.getLayout()).show (m_SDIPane, String.valueOf(DISPLAY_MODE_ASSAY_DEVELOPMENT));
    _displayModeChanged();
  }

  /**
   * displays the specified component as the current image explorer
   *
   * @param component
   *   the component to make visible.
   */
  public void setActiveImageExplorer(Component component)
  {
    // Only the CENTER slot of the layout is cleared before the new component is added there; the
    // holder is revalidated so the change is laid out.
    Component oldComponent = ((BorderLayout)m_ImageExplorerHolder.getLayout()).getLayoutComponent (BorderLayout.CENTER);
    if (oldComponent != null)
      ((BorderLayout)m_ImageExplorerHolder.getLayout()).removeLayoutComponent (oldComponent);
    
    m_ImageExplorerHolder.add (component, BorderLayout.CENTER);
    m_ImageExplorerHolder.revalidate();
  }
  
  /**
   * Returns null when the CENTER slot is empty or holds something other than a
   * DataReviewCompositeRenderer.
   */
  public DataReviewCompositeRenderer getActiveImageExplorer()
  {
    Component component = ((BorderLayout)m_ImageExplorerHolder.getLayout()).getLayoutComponent (BorderLayout.CENTER);
    if (component == null || !(component instanceof DataReviewCompositeRenderer))
      return null;
    
    return (DataReviewCompositeRenderer)component;
  }

  /**
   * displays the specified {@code ActiveImageExplorer} as the current
   * ActiveImageExplorer
   *
   * @param imageExplorerDesktopPane
   *   the ActiveImageExplorer to make visible.
   */
  public void displayDataReviewImageExplorer(DataReviewCompositeRenderer imageExplorerDesktopPane)
  {
    // Must run on the event thread; a different previous explorer is handed back to the pool
    // before the new one is shown, and passing the explorer already shown re-adds it without
    // releasing it.
    assert (SwingUtilities.isEventDispatchThread());

    DataReviewCompositeRenderer oldImageExplorer = getActiveImageExplorer();
    /*
    ** release the previous active image explorer
    */
    if ((oldImageExplorer != imageExplorerDesktopPane) &&
        (oldImageExplorer != null)) {
      if (oldImageExplorer instanceof DataReviewCompositeRenderer)
      {
        getImageExplorerPoolManager().releaseImageExplorerInstance(oldImageExplorer);
      }
    }

    /*
    ** display the specified image explorer
    */
    if (imageExplorerDesktopPane != null)
    {
      m_ImageExplorerHolder.setVisible(true);
      m_ImageExplorerHolder.add (imageExplorerDesktopPane, BorderLayout.CENTER);
      setActiveImageExplorer(imageExplorerDesktopPane);
      m_ImageExplorerHolder.revalidate();
    }
  }

  /**
   * display and set the Data Review UI components
   */
  public void displayDataReviewModeUI()
  {
    // At most one warning is shown: pending deconvolution jobs take precedence over pending
    // network saves.
    if (DeconvolutionManager.getSharedInstance().getDeconvolutionQueue().getQueueSize() > 0)
      EventNotifier.getInstance().notifyMainFrameRequest (MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, 
              "Deconvolution Jobs in Progress", 
              "Deconvolution Jobs are being processed. Not all data may be available. See the Processing Queue Dialog for details.");
    else if (SavingToNetworkDriveManager.getSharedInstance(this).getBackgroundJobQueue().getQueueSize() > 0)
      EventNotifier.getInstance().notifyMainFrameRequest (MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, 
              "Save To Network Jobs in Progress", 
              "Save To Network Jobs are being processed. Not all data may be available. See the Processing Queue Dialog for details.");
    
    setCurrentDisplayMode(DISPLAY_MODE_DATA_REVIEW);

    
    // The first visit to data review sends DATA_REVIEW_FIRST_DISPLAY once; every later visit sends
    // DISPLAY_RENDERER.
    if (m_DataReviewFirstTime)
    {
      EventNotifier.getInstance ().notifyDataReviewRequest(DataReviewEvent.DATA_REVIEW_FIRST_DISPLAY, null, true);
      m_DataReviewFirstTime = false;
    }
    else
      EventNotifier.getInstance ().notifyDataReviewRequest(DataReviewEvent.DISPLAY_RENDERER, null, true);
    
    ((CardLayout) m_SDIPane.getLayout()).show(m_SDIPane, String.valueOf(DISPLAY_MODE_DATA_REVIEW));
    
    _displayModeChanged();
  }

  public void displayDeviceManagerUI()
  {
    ((java.awt.Component) m_DeviceManagerUI).setLocation(30,30);
    m_DeviceManagerUI.open();
  }

  public void displayReportManager()
  {
    m_ReportManager.setLocation(30, 30);
    m_ReportManager.setVisible(true);
  }

  public void displayPerformanceManagerDialog()
  {
    PerformanceManagerDialog.getSharedInstance().setLocation(300, 80);
    PerformanceManagerDialog.getSharedInstance().setVisible(true);
  }

  public void displayMergeImageStackTool()
  {
    MergeImageStacksDialog mergeImageStacks = MergeImageStacksDialog.getSharedInstance();
    mergeImageStacks.setVisible(true);
  }

  /**
   * Display a message that does not block the main window.
   *
   * @param messageType the type of message to display.
   * @param title the title of the message box.
   * @param message the message to display.
   */
  public void displayNonModalMessage(int messageType, String title, String message)
  {
    // A non-modal option pane has no built-in close path, so the OK button walks up its parents
    // until it finds the JDialog and disposes it; the method returns without waiting for the user.
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        Object source = e.getSource();
        while ((source != null) && !(source instanceof JDialog))
        {
          if (source instanceof JComponent)
            source = ((JComponent) source).getParent();
          else
            source = null;
        }

        if ((source != null) && (source instanceof JDialog))
          ((JDialog) source).dispose();
      }
    });

    JOptionPane jop = new JOptionPane(message, messageType);
    Object[] options =
    { ok };
    jop.setOptions(options);

    JDialog dialog = jop.createDialog(this, title);
    dialog.setModal(false);
    dialog.setAlwaysOnTop(true);
    dialog.setVisible(true);
  }

  /**
   * display an error message
   *
   * @param title   - error message dialog title
   * @param message - error message string to display
   */
  public void displayErrorMessage(String title, String message)
  {
    JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * display a warning message
   *
   * @param title   - warning message dialog title
   * @param Message - warning message string to display
   */
  public void displayWarningMessage(String title, String Message)
  {
    JOptionPane.showMessageDialog(this, Message, title, JOptionPane.WARNING_MESSAGE);
  }

  /**
   * loads the current image stack from the mini-scan and displays it in this window's image explorer
   *
   * @param showMiniScan - if true, displays mini-scan image from current image
   *                       stack, if false, show the plate viewer
   */
  public void displayMiniScanImageExplorer(boolean showMiniScan)
  {
    // The wait cursor is requested through the event bus and reset in the finally block, so every
    // early return below also restores the cursor.
    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
    
    try 
    {
      if (showMiniScan)
      {
        // create the mini-scan explorer
        ImageStack imageStack = ImageStackConfig.getCurrentImageStack();
        // For a burst-mode time schedule the view is left unchanged.
        if (imageStack != null && imageStack.getProtocol().getPlateMap() != null 
            && imageStack.getProtocol().getPlateMap().getTimeSchedule() != null 
            && imageStack.getProtocol().getPlateMap().getTimeSchedule().isBurstMode()) return;

        if (imageStack == null || imageStack.getImagesElement() == null || imageStack.getImagesElement().getImageSet() == null)
        {
          displayStatus("No images were generated by the mini-scan");
          return;
        }

        // The well shown is that of the first image in the image set's iteration order, and the
        // view opens at field 0.
        String wellId = WellInfo.wellLabelToWellId (imageStack.getImagesElement().getImageSet().toArray(new com.api.applications.boxer.data.imagestack.Image[1]) [0].getWellLabel());
        int fieldNum = 0;
        // The mini-scan renderer is reused from the repository and only created and registered
        // when absent.
        m_MiniscanColorRenderer = (MiniScanCompositeRenderer)ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_MINISCAN_RENDERER);
        if (m_MiniscanColorRenderer == null)
        {
          m_MiniscanColorRenderer = RendererFactory.createMiniscanColorRenderer(this);
        ComponentRepository.getSharedInstance().put(ComponentRepository.COMPONENT_MINISCAN_RENDERER, m_MiniscanColorRenderer);        
      }
      m_MiniscanColorRenderer.configure(imageStack, wellId, fieldNum, 0, 0);
      ComponentRepository.getSharedInstance().put(ComponentRepository.COMPONENT_MINISCAN_RENDERER, m_MiniscanColorRenderer);        
      // Added under the image explorer card name and then shown, so the preview holder displays
      // the mini-scan instead of the panel viewer.
      m_SDIPreviewPanelViewerHolder.add(m_MiniscanColorRenderer, TAG_IMAGE_EXPLORER_VIEWER);        
      ((CardLayout)m_SDIPreviewPanelViewerHolder.getLayout()).show (m_SDIPreviewPanelViewerHolder, TAG_IMAGE_EXPLORER_VIEWER);
      
      /*
      ** give focus to plate viewer for keystrokes
      */
      ((Component)m_PreviewPlateViewerUI).requestFocusInWindow();
      
      // Recorded for isMiniScanShowing; the false branch below flips the holder back to the panel
      // viewer card.
      m_IsMiniScanShowing = true;
    }
    else
    {
      ((CardLayout) m_SDIPreviewPanelViewerHolder.getLayout()).show(m_SDIPreviewPanelViewerHolder, TAG_PANEL_VIEWER);
      m_IsMiniScanShowing = false;
    }
    }
    finally
    {
      EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
    }
  }

  public boolean isMiniScanShowing()
  {
    return m_IsMiniScanShowing;
  }
  
  /**
   * display and set the Service UI components
   */
  public void displayServiceModeUI()
  {
    // Service mode has no card; the service console dialog opens over the current card.
    setCurrentDisplayMode(DISPLAY_MODE_SERVICE);
    m_ServiceConsoleUI.open();
  }

  /**
   * Showing enables the split and, after layout, sizes the divider to the focus finder's preferred
   * size; hiding collapses the divider and disables the split.
   */
  public void displayInitialFocusFinder(boolean show)
  {
    if (show)
    {
      m_FfSplitPane.setEnabled(true);
      m_FocusFinderUI.setVisible(true);

      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          double f = 0;
          if (m_Orientation == FocusFinderZControl.Orientation.VERTICAL)
          {
            double width = m_FocusFinderUI.getPreferredSize().width;
            // In the vertical orientation the focus finder is on the left, so the divider fraction
            // is its preferred width over the split width.
            f =  width / m_FfSplitPane.getWidth();
          }
          else
          {
            double height = m_FocusFinderUI.getPreferredSize().height;
            // In the horizontal orientation the focus finder is at the bottom; for example a
            // preferred height of 200 in an 800-pixel split gives 1 - 0.25 = 0.75.
            f =  1. - height / m_FfSplitPane.getHeight();
          }
          m_FfSplitPane.setDividerLocation(f);
        }
      });
    }
    else
    {
      double f = m_Orientation ==  FocusFinderZControl.Orientation.VERTICAL ? .0 : 1.;
      m_FfSplitPane.setDividerLocation(f);
      m_FfSplitPane.setEnabled(false);
      m_FocusFinderUI.setVisible(false);
    }

  }

  @Override
  public void displayStatus (String text)
  {
    displayStatus(text, true);
  }
  
  public void displayStatus(String caption, String text)
  {
    displayStatus(caption, text, true);
  }

  /**
   * Blank or null text shows a single space, which keeps the label's height, and leaves history
   * and balloon alone; with a caption the label shows "caption: text" and a balloon pops up for 3
   * seconds; otherwise the plain text is shown.
   */
  public void displayStatus(String caption, String text, boolean updateTooltip)
  {
    if (text == null || text.trim().length() == 0) 
      m_Status.setText(" ");
    else if (caption != null)
    {
      m_Status.setText(caption + ": " + text);
      if (updateTooltip) 
        _updateStatusToolTip (caption + ": " + text);
      m_StatusTip.setCaption(caption);
      m_StatusTip.setText(text);
      BoxerBalloonTipTimingUtil.showTimedBalloon(m_StatusTip, 3000, false);
    }
    else
    {
      m_Status.setText(text);
      if (updateTooltip) _updateStatusToolTip(text);
    }
    
    m_Status.repaint();
  }

  @Override
  public void displayStatus(String text, boolean updateTooltip)
  {
    displayStatus(null, text, updateTooltip);
  }
  
  /**
   * displays a status which must be displayed immediately or is critical for real-time feedback
   * @param msg 
   */
  public synchronized void displayStatusDirect(final String msg)
  {
    // Must run on the event thread; paintImmediately draws the text at once instead of waiting for
    // the next repaint, so it appears even while the event thread is busy.
    assert SwingUtilities.isEventDispatchThread();

    m_Status.setText (msg);
    m_Status.paintImmediately (0, 0, m_Status.getBounds().width, m_Status.getBounds().height);
    
    _updateStatusToolTip(msg);
  }

  private void _updateStatusToolTip(final String msg)
  {
    // Records a status message in the tool tip history; it always runs the update on the event
    // thread because it touches m_StatusMessages and the label.
    if (msg == null) return;

    Runnable updateStatusTip = new RunnableWithArgs(msg)
    {

      @Override
      public void run()
      {
        String text = ((String) getArgs()[0]).trim();
        // Blank messages and "Position:" messages never enter the history.
        if (text.isEmpty()) return;

        //ignore position messages
        if (text.startsWith("Position:")) return;

        Debug.info("Status message: " + text);

        // The time stamp is part of the compared text, so an identical message repeated within the
        // same second is dropped while the same text a second later is recorded again.
        String newMsg = m_StatusDateStampFormatter.format(new Date()) + text;

        /*
         ** does this message == last message?
         */
        if ((m_StatusMessages.size() < 1)
            || (newMsg.equals(m_StatusMessages.get(m_StatusMessages.size() - 1)) == false))
        {
          m_StatusMessages.add(newMsg);
          // The history keeps the 10 most recent entries; the eleventh entry pushes out the
          // oldest.
          if (m_StatusMessages.size() > 10)
            m_StatusMessages.remove(0);

          // Builds an HTML tool tip listing the history newest first.
          String message = "<HTML><B>Message History</B><UL>";
          for (int i = m_StatusMessages.size() - 1; i >= 0; --i)
            message += "<LI>" + m_StatusMessages.get(i) + "</LI>";
          message += "</UL>";

          m_Status.setToolTipText(message);
        }
      }
    };

    if (SwingUtilities.isEventDispatchThread())
      updateStatusTip.run();
    else
      SwingUtilities.invokeLater(updateStatusTip);
  }

  /**
   * displays a balloon status for a limited time 
   * @param caption balloon caption
   * @param text balloon text
   */
  public void displayBalloonStatus(final String caption, final String text)
  {
      // Runs on a SwingWorker thread and returns at once; a null caption or blank text shows
      // nothing, otherwise the balloon stays for 6 seconds.
      new SwingWorker<Void, Void >()
      {
        @Override
        protected Void doInBackground() throws Exception
        {
          Thread.currentThread().setName("BalloonStatusBThread");

          if (text == null || text.trim().length() == 0 || caption == null) return null;

      // update balloon display
          m_StatusTip.setCaption(caption);
          m_StatusTip.setText(text);

          BoxerBalloonTipTimingUtil.showTimedBalloon(m_StatusTip, 6000, false);

          return null;
        }
      }.execute();
   }


  /**
   * display and set the User Defined Wavelength Manager UI components
   */
  public void displayUserDefinedWavelengthManagerUI()
  {
    ((java.awt.Component) m_UserDefinedWavelengthManagerUI).setLocation(30,30);
    m_UserDefinedWavelengthManagerUI.open();
  }

  /**
   * displays the waiting dialog with the specified message
   *
   *
   * @param waitingMessage   - message below spinning wheel icon
   *
   * @return WaitingDialog object being displayed
   */
  public WaitingDialog displayWaitingDialog(String waitingMessage, CallbackEvent callbackEvent)
  {
    // Returns the dialog at once; setVisible runs on the worker thread, and done() disposes the
    // dialog on the event thread once doInBackground returns.
    final WaitingDialog dialog = new WaitingDialog(this, callbackEvent);
    dialog.setMessage(waitingMessage);
    new SwingWorker<Void, Void >()
    {
        @Override
        protected Void doInBackground() throws Exception
        {
          Thread.currentThread().setName ("WaitDialogBThread");
          dialog.setAlwaysOnTop(true);
          dialog.setVisible(true);

          return null;
        }

        @Override
        protected void done()
        {
          dialog.dispose();
        }


    }.execute();

    return dialog;
  }

  /**
   * ************************************************************************** PUBLIC ACCESSOR
   * METHODS *
   * *************************************************************************
   */
  /**
   * get a reference to the {@code AcquisitionSessionDialog} that is dedicated
   * to this platform
   *
   * @return reference to the {@code AcquisitionSessionDialog} that is dedicated
   * to this platform
   */
  public AcquisitionSessionDialog getAcquisitionSessionDialog()
  {
    return m_AcquisitionSessionDialog;
  }

  /**
   * get the menu bar owned by BoxerAppWindow
   *
   * @return the reference of the menu bar owned by BoxerAppWindow
   */
  public BoxerMenuBar getBoxerMenuBar()
  {
    return m_BoxerMenuBar;
  }

  /**
   * get the current cursor
   *
   * @return current cursor
   */
  public Cursor getCurrentCursor()
  {
    return m_CurrentCursor;
  }

  public int getCurrentDisplayMode()
  {
    return m_CurrentDisplayMode;
  }

  public int getCurrentProtocolType()
  {
    return m_CurrentProtocolType;
  }

  /**
   * get the primary desktop pane of this application
   *
   * @return primary desktop pane of this application
   */
  public JDesktopPane getDesktopPane()
  {
    return m_JDesktopPane;
  }

  /**
   * get the error message
   *
   * @return error message
   */
  public String getErrorMessage()
  {
    return m_ErrorMessage;
  }

  /**
   * convenience method for retrieiving the FFC manager
   *
   * @return reference to FFC manager
   */
  public FlatFieldCalibrationManager getFlatFieldCalibrationManager()
  {
    return m_FlatFieldCalibrationManager;
  }

  /**
   * get the IFlatFieldCorrectionUI interface
   *
   * @return IFlatFieldCorrectionUI interface
   */
  public IFlatFieldCorrectionUI getFlatFieldCorrectionInternalFrame()
  {
    return m_FlatFieldCorrectionInternalFrame;
  }

  public ImageExplorerPoolManager getImageExplorerPoolManager()
  {
    return m_ImageExplorerPoolManager;
  }

public JFileChooser getImageFileChooser() {
    return m_ImageFileChooser;
}

public InternalFrameLayoutManager getInternalFrameLayoutManager() {
    return m_InternalFrameLayoutManager;
}
  
  public long getParsingTime()
  {
    return m_ParsingTime;
  }


public ProcessingQueueInfoDialog getProcessingQueueInfoDialog() {
    return m_ProcessingQueueInfoDialog;
}
  
  public JFileChooser getOpenProtocolFileChooser()
  {
    return m_OpenProtocolFileChooser;
  }

  public JFileChooser getReviewScanProtocolFileChooser()
  {
    return m_ReviewScanProtocolFileChooser;
  }

 /**
   * getSaveProtocolFileChooser method
   *
   */
   public JFileChooser getSaveProtocolFileChooser()
  {
    return m_SaveProtocolFileChooser;
  }

  public String getRole()
  {
    return m_Role;
  }

  public com.api.icsconnector.managers.ScanManager getScanManager()
  {
    return m_ScanManager;
  }

  public IServiceConsoleUI getServiceConsoleUI()
  {
    return m_ServiceConsoleUI;
  }

  public String getUser()
  {
    return m_User;
  }

  public JFileChooser getVisualFileChooser()
  {
    return m_VisualFileChooser;
  }

  /**
   * get the WavelengthChooser UI component
   *
   * @return WavelengthChooser UI component
   */
  public WavelengthChooserInternalFrame getWavelengthChooserInternalFrame()
  {
    return m_WavelengthChooserInternalFrame;
  }

  public void setScannerAvailable()
  {
    // While robotics is active the whole call is skipped, leaving every part of the UI in its busy
    // state; setScannerBusy has no such check.
    if (RoboticsServerSocketManager.isActive()) return;
    BoxerToolBarData.getInstance().setScannerAvailable();
    m_BoxerMenuBar.setScannerAvailable();
    m_PreviewPlateViewerUI.getPlateViewerPanel().setScannerAvailable();
    m_AnalysisUI.setScannerAvailable();
    m_FocusFinderUI.setScannerAvailable();
    m_PreviewProtocolEditorWizardUI.unlockUI();
    // Dashboard and flat-field frame are checked for null; the other parts are used directly.
    if (m_PreviewDashboardPanel != null)
      m_PreviewDashboardPanel.setScannerAvailable();
    if (m_FlatFieldCorrectionInternalFrame != null)
      m_FlatFieldCorrectionInternalFrame.setScannerAvailable();
  }

  public void setScannerBusy()
  {
    BoxerToolBarData.getInstance().setScannerBusy();
    m_BoxerMenuBar.setScannerBusy();
    m_PreviewPlateViewerUI.getPlateViewerPanel().setScannerBusy();
    m_AnalysisUI.setScannerBusy();
    m_FocusFinderUI.setScannerBusy();
    m_PreviewProtocolEditorWizardUI.lockUI();
    if (m_PreviewDashboardPanel != null)
      m_PreviewDashboardPanel.setScannerBusy();
    if (m_FlatFieldCorrectionInternalFrame != null)
      m_FlatFieldCorrectionInternalFrame.setScannerBusy();
  }
  /**
   * ************************************************************************** PUBLIC ALTER STATE
   * METHODS *
   * *************************************************************************
   */
  /**
   * captures image acquisition progress notification return strings for display
   *
   * @param ImageAcquirationEvent object that is sent from ScanManagrr
   */
  public void imageAcquirationStatusChanged(ImageAcquirationEvent imageAcquirationEvent)
  {
    // Dispatches on the event id; any handler that takes more than 2 ms is logged with its
    // duration.
    long t0 = System.currentTimeMillis();
    if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED
            || imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_ANALYSIS_STARTED)
    {
      // Only a plate scan start, not an analysis start, warns about deconvolution jobs left from
      // an earlier scan.
      if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED 
          && DeconvolutionManager.getSharedInstance().getDeconvolutionQueue().getQueueSize() > 0)
        EventNotifier.getInstance().notifyMainFrameRequest (MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, 
               "Deconvolution Jobs in Progress", 
               "Deconvolution Jobs from a previous scan are still being processed. See the Processing Queue Dialog for details.");
      String statusMessage = "Starting plate scan...";
      if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_ANALYSIS_STARTED)
        statusMessage = "Analyzing...";
      displayStatus(statusMessage);

      setScannerBusy();

      if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED)
      {
        // get total number of fields to be scanned
        AcquisitionProtocol acquisitionProtocol = ProtocolConfig.getCurrentProtocol();
        // Prepares progress tracking: the expected image count and minimum scan time come from the
        // current protocol's estimates.
        m_ScannedFieldCount = 0;
        m_NumScanFields = acquisitionProtocol.getEstimatedNumberOfImages();
        m_MinScanTime = acquisitionProtocol.getEstimatedMinScanTime_ms();
        m_MultiWellMinScanTime = m_MinScanTime;
        m_IsMultiWell = false;
        TimeSchedule timeSchedule = null;
        // Multi-well mode is used only when the plate map has an enabled time schedule marked
        // multi-well.
        if (acquisitionProtocol.getPlateMap() != null
                && (timeSchedule = acquisitionProtocol.getPlateMap().getTimeSchedule()) != null
                && timeSchedule.isEnabled() && timeSchedule.isMultiWell())
          m_IsMultiWell = timeSchedule.isMultiWell();
        
        // At least 1 field avoids a zero denominator in _updateProgressBar.
        if (m_NumScanFields < 1)
          m_NumScanFields = 1;
        // Progress updates every 1% of fields, rounded, and at least every field: 250 fields give
        // (2.5 + 0.5) = 3, while 40 fields give 0 and then 1.
        m_ScanUpdateFreq = (int) ((m_NumScanFields * .01) + 0.5);
        if (m_ScanUpdateFreq < 1)
          m_ScanUpdateFreq = 1;
        m_ScanStartTime = System.currentTimeMillis();
        m_ProgressBar.setVisible(true);
        m_ProgressBar.setString("");
      }
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PREVIEW_SCAN_STARTED)
    {
      displayStatus("Starting preview scan...");
      setScannerBusy();
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_SNAP_SHOT_STARTED)
    {
      String msg = "Acquiring a single image...";
      Wavelength wl = NonProtocolModel.getInstance().getCurrentWavelength();
      if (wl.getFramesToAvg() > 1)
        msg = "Acquiring a single image (averaging " + NonProtocolModel.getInstance().getCurrentWavelength().getFramesToAvg() + " frames)...";
      displayStatus(msg);
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED
            || imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_ANALYSIS_FINISHED)
    {
      String status = "Plate scan complete.";
      if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_ANALYSIS_FINISHED)
        status = "Analysis complete.";
        // A requested analysis stop suppresses the completion message; the UI is still returned to
        // available.
        if(!ReviewScanManager.getInstance(this).isAnalysisStopRequested())
          displayStatus(status);
      setScannerAvailable();
      m_ScanManager.setScanInProcess(false);
      m_ProgressBar.setVisible(false);
      if (getActiveImageExplorer() != null)
        getActiveImageExplorer().clear(false);
      // A close that was deferred until the scan ended finishes here by disconnecting and exiting.
      if (m_ShouldCancelScanAndShutDownClient)
      {
        _disConnectToScannerAndShutDown();
      }
      // For restricted access the finished protocol is stored again as the preview copy; the
      // cancelled and failed branches below use the "Analyst" role test instead.
      if (this.getAccessState().isRestricted())
        this.setPreviewProtocol(ProtocolConfig.getCurrentProtocol());
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PREVIEW_SCAN_FINISHED)
    {
      displayStatus("Preview scan complete.");
      setScannerAvailable();
      m_ScanManager.setScanInProcess(false);
      if (m_ShouldCancelScanAndShutDownClient)
      {
        _disConnectToScannerAndShutDown();
      }
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_SNAP_SHOT_FAILED)
    {
      // The event value, when present, is shown as the balloon text with the failure as caption.
      String errorMsg = imageAcquirationEvent.getValue() != null ? imageAcquirationEvent.getValue().toString() : null;
      displayStatus("Acquisition unsuccessful. ", errorMsg);
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_SNAP_SHOT_FINISHED)
    {
      String text = "Acquisition complete.";
      Debug.info(text);
      displayStatus(text);
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED)
    {
      if (m_DisplayTimeSeriesWaitingTimeThread != null)
        m_DisplayTimeSeriesWaitingTimeThread.abort();
      displayStatus("Plate scan canceled.");
      setScannerAvailable();
      m_ScanManager.setScanInProcess(false);
      m_ProgressBar.setVisible(false);
      if (getActiveImageExplorer() != null)
        getActiveImageExplorer().clear(false);
      if (m_ShouldCancelScanAndShutDownClient)
      {
        _disConnectToScannerAndShutDown();
      }
      if (m_Role.equals("Analyst"))
        setPreviewProtocol(ProtocolConfig.getCurrentProtocol());
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PREVIEW_SCAN_CANCELLED)
    {
      displayStatus("Preview scan canceled.");
      setScannerAvailable();
      m_ScanManager.setScanInProcess(false);
      if (m_ShouldCancelScanAndShutDownClient)
      {
        _disConnectToScannerAndShutDown();
      }
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED)
    {
      if (m_DisplayTimeSeriesWaitingTimeThread != null)
        m_DisplayTimeSeriesWaitingTimeThread.abort();
      String detail = imageAcquirationEvent.getValue() != null ? imageAcquirationEvent.getValue().toString() : null;
      displayStatus("Plate scan unsuccessful. ", detail);

      setScannerAvailable();
      m_ScanManager.setScanInProcess(false);
      m_ProgressBar.setVisible(false);
      if (getActiveImageExplorer() != null)
        getActiveImageExplorer().clear(false);
      if (m_Role.equals("Analyst"))
        setPreviewProtocol(ProtocolConfig.getCurrentProtocol());
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PREVIEW_SCAN_FAILED)
    {
      String detail = imageAcquirationEvent.getValue() != null ? imageAcquirationEvent.getValue().toString() : null;
      displayStatus("Preview scan unsuccessful. ", detail);

      setScannerAvailable();
      m_ScanManager.setScanInProcess(false);
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED)
    {
      // The first received image is only counted; _updateProgressBar also ignores counts of 1 or
      // less, so the bar first moves at the second image.
      if (m_ScannedFieldCount == 0)
      {
        m_ScannedFieldCount++;
        return;
      }
      else
      {
        m_ScannedFieldCount++;

        _updateProgressBar();
      }
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_DECONVOLUTION_FAILED)
    {
      String detail = imageAcquirationEvent.getValue() != null ? imageAcquirationEvent.getValue().toString() : null;
      displayStatus("Deconvolution unsuccessful. ", detail);
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_DECONVOLUTION_FINISHED)
      displayStatus("Deconvolution complete.");
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_DECONVOLUTION_STARTED)
      displayStatus("Deconvolution started...");

    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_SCAN_WAITING)
    {
      // Any running countdown is aborted so only one waiting thread updates the status at a time.
      if (m_DisplayTimeSeriesWaitingTimeThread != null)
        m_DisplayTimeSeriesWaitingTimeThread.abort();
      m_DisplayTimeSeriesWaitingTimeThread = new DisplayTimeSeriesWaitingTimeThread(imageAcquirationEvent);
      m_DisplayTimeSeriesWaitingTimeThread.start();
    }
    else if (imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_SCAN_START)
    {
      // The time point is shown one-based: index 2 with a planned time of 30.0 seconds shows
      // "Acquiring time 3 (30.0 secs) at <well>...", and the seconds are left out in
      // as-fast-as-possible mode.
      if (imageAcquirationEvent.getTimePoint() != null
              && imageAcquirationEvent.getTimePointIndex() != -1
              && imageAcquirationEvent.getCurrentWellInfo() != null)
      {
        String timePointText = "";
        try
        {
          String theTime = String.format("%d", imageAcquirationEvent.getTimePointIndex() + 1);
          timePointText = theTime;
          // scan mode 3 has no planned acquisition time
          if (m_ScanManager.getScanSetupInfo().getTimeSeriesScanMode() != ScanSetupInfo.TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE)
            timePointText = theTime + " ("
                    + String.format("%.1f", imageAcquirationEvent.getTimePoint().getPlannedAcqTime_sec()) + " secs)";
          String wellId = imageAcquirationEvent.getCurrentWellInfo().getWellID();
          if (imageAcquirationEvent.getTimeSeriesWellGroupNum() > 0)
          {
            wellId += " (scan group " + imageAcquirationEvent.getTimeSeriesWellGroupNum() + ")";
          }
          // False keeps these frequent messages out of the status history; any exception while
          // building the text means no status at all for this event.
          displayStatus("Acquiring time " + timePointText + " at " + wellId + "...", false);
        }
        catch (Exception e)
        {
        } // out of range checks 
      }
    }
    else if (imageAcquirationEvent.getEventID() 
            == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_OPERATION_START)
    {
      String timePointText = "";
      // This fallback text is shown when the time point or well is missing, or when building the
      // detailed text throws.
      String statusMessage = "Starting liquid handling operation " + imageAcquirationEvent.getLiquidHandlingOperationName() + "...";
      if (imageAcquirationEvent.getTimePoint() != null 
              && imageAcquirationEvent.getCurrentWellInfo() != null)
      {
        try
        {
          String theTime = String.format("%d", imageAcquirationEvent.getTimePointIndex() + 1);
          timePointText = theTime;
          if (m_ScanManager.getScanSetupInfo().getTimeSeriesScanMode() != ScanSetupInfo.TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE)
            timePointText = theTime + " ("
                    + String.format("%.1f", imageAcquirationEvent.getTimePoint().getPlannedAcqTime_sec()) + " secs)";
          String wellId = imageAcquirationEvent.getCurrentWellInfo().getWellID();
          if (imageAcquirationEvent.getTimeSeriesWellGroupNum() > 0)
          {
            wellId += " (scan group " + imageAcquirationEvent.getTimeSeriesWellGroupNum() + ")";
          }
          statusMessage = "Starting liquid handling operation \"" + imageAcquirationEvent.getLiquidHandlingOperationName()
                  + "\" at time " + timePointText + " at " + wellId + "...";
        } 
        catch (Exception e)
        { 
        } // out of range checks 
      }
      
      displayStatus(statusMessage); 
    } 
    else if (imageAcquirationEvent.getEventID() 
            == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_OPERATION_END)
    {
      // Same construction as the operation start branch, with a completed fallback message.
      String statusMessage = "Completed liquid handling operation \"" + imageAcquirationEvent.getLiquidHandlingOperationName() + "\".";
      String timePointText = "";
      if (imageAcquirationEvent.getTimePoint() != null 
              && imageAcquirationEvent.getCurrentWellInfo() != null)
      {
        try
        {
          String theTime = String.format("%d", imageAcquirationEvent.getTimePointIndex() + 1);
          timePointText = theTime;
          if (m_ScanManager.getScanSetupInfo().getTimeSeriesScanMode() != ScanSetupInfo.TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE)
            timePointText = theTime + " ("
                    + String.format("%.1f", imageAcquirationEvent.getTimePoint().getPlannedAcqTime_sec()) + " secs)";
          String wellId = imageAcquirationEvent.getCurrentWellInfo().getWellID();
          if (imageAcquirationEvent.getTimeSeriesWellGroupNum() > 0)
          {
            wellId += " (scan group " + imageAcquirationEvent.getTimeSeriesWellGroupNum() + ")";
          }
          statusMessage = "Finished liquid handling operation \"" + imageAcquirationEvent.getLiquidHandlingOperationName()
                  + "\" at time " + timePointText + " at " + wellId + "...";
        } 
        catch (Exception e) 
        { 
        } // out of range checks 
      }
      
      displayStatus(statusMessage);      
    } 
    else if (imageAcquirationEvent.getEventID() 
            == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_EVENT_START)
    {
      // Same construction as the operation branches, using the event name instead of the operation
      // name.
      String statusMessage = "Starting liquid handling event \"" + imageAcquirationEvent.getLiquidHandlingEventName() + "\"...";
      String timePointText = "";
      if (imageAcquirationEvent.getTimePoint() != null 
              && imageAcquirationEvent.getCurrentWellInfo() != null)
      {
        try
        {
          String theTime = String.format("%d", imageAcquirationEvent.getTimePointIndex() + 1);
          timePointText = theTime;
          if (m_ScanManager.getScanSetupInfo().getTimeSeriesScanMode() != ScanSetupInfo.TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE)
            timePointText = theTime + " ("
                    + String.format("%.1f", imageAcquirationEvent.getTimePoint().getPlannedAcqTime_sec()) + " secs)";
          String wellId = imageAcquirationEvent.getCurrentWellInfo().getWellID();
          if (imageAcquirationEvent.getTimeSeriesWellGroupNum() > 0)
          {
            wellId += " (scan group " + imageAcquirationEvent.getTimeSeriesWellGroupNum() + ")";
          }
          statusMessage = "Starting liquid handling event \"" + imageAcquirationEvent.getLiquidHandlingEventName()
                  + "\" at time " + timePointText + " at " + wellId + "...";
        } 
        catch (Exception e)
        { 
        } // out of range checks 
      }
        
      displayStatus(statusMessage);      
    } 
    else if (imageAcquirationEvent.getEventID() 
            == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_EVENT_END) 
    {
      // Same construction as the event start branch, with a completed fallback message.
      String statusMessage = "Completed liquid handling event \"" + imageAcquirationEvent.getLiquidHandlingEventName() + "\".";
      String timePointText = "";
      if (imageAcquirationEvent.getTimePoint() != null 
              && imageAcquirationEvent.getCurrentWellInfo() != null)
      {
        try
        {
          String theTime = String.format("%d", imageAcquirationEvent.getTimePointIndex() + 1);
          timePointText = theTime;
          if (m_ScanManager.getScanSetupInfo().getTimeSeriesScanMode() != ScanSetupInfo.TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE)
            timePointText = theTime + " ("
                    + String.format("%.1f", imageAcquirationEvent.getTimePoint().getPlannedAcqTime_sec()) + " secs)";
          String wellId = imageAcquirationEvent.getCurrentWellInfo().getWellID();
          if (imageAcquirationEvent.getTimeSeriesWellGroupNum() > 0)
          {
            wellId += " (scan group " + imageAcquirationEvent.getTimeSeriesWellGroupNum() + ")";
          }
          statusMessage = "Completed liquid handling event \"" + imageAcquirationEvent.getLiquidHandlingEventName()
                  + "\" at time " + timePointText + " at " + wellId + "...";
        } 
        catch (Exception e) 
        { 
        } // out of range checks 
      }
      
      displayStatus(statusMessage);      
    }

    long dt = System.currentTimeMillis() - t0;
    if (dt > 2)
      Debug.info(this, " event " + imageAcquirationEvent.getEventID() + ", dt=" + dt);
  }
  
  /**
   * Progress state: reset at each plate scan start and read by _updateProgressBar, which the
   * countdown thread also calls.
   */
  private long m_ScanStartTime;
  
  private int m_ScannedFieldCount;
  private int m_NumScanFields = 1;

  private int m_ScanUpdateFreq = 1;

  /**
   * While true, setCurrentCursor ignores all cursor requests.
   */
  private Boolean m_ContAcqInProgress = false;
  private JSplitPane m_DataReviewHorizontalSplitPane;
  /**
   * Makes displayDataReviewModeUI send the first-display request only once.
   */
  private boolean m_DataReviewFirstTime = true;
  private MiniScanCompositeRenderer m_MiniscanColorRenderer;

  private JSplitPane m_AcquisitionHorizontalSplitPane;
  
  private String m_MainFrameTitle;

  private boolean m_IsMiniScanShowing = false;

  /**
   * Stays at -1 until the first plate scan start; a positive value switches the progress bar from
   * image counts to elapsed time.
   */
  private double m_MinScanTime = -1;

  private boolean m_IsMultiWell;

  /**
   * Running estimate of the total multi-well scan time, revised during the first time point.
   */
  private double m_MultiWellMinScanTime;
  
  /**
   * Sets the bar from one of three fractions: images done, elapsed over minimum scan time, or
   * elapsed over the revised multi-well estimate.
   */
  private void _updateProgressBar() {
    if (m_ScannedFieldCount <= 1)
    {
      return;
    }
    if (m_ScannedFieldCount % m_ScanUpdateFreq != 0)
    {
      return;
    }
    // Count-based fraction: the 51st image of 200 gives 50 / 200 = 0.25.
    double completedFraction = (m_ScannedFieldCount - 1) / (double) m_NumScanFields;
    long elapsedTime_ms = System.currentTimeMillis() - m_ScanStartTime;
    if (m_IsMultiWell && m_MinScanTime > 0)
    {
      int numImagesPerTimePoint = ProtocolConfig.getCurrentProtocol().getEstimatedNumberOfImagesPerTimePoint();
      // During the first time point, revise m_MultiWellMinScanTime until we reach numImagesPerTimePoint. 
      // Then estimate the minimum scan time based on the current time.
      if (m_ScannedFieldCount < numImagesPerTimePoint)
      {
        Times times = ProtocolConfig.getCurrentProtocol().getPlateMap().getTimeSchedule().getTimes();
        int timePointCount = 0;
        for (TimePoint timePoint: times.getTimePoints())
        {
          if (timePoint.isSelected())
            ++timePointCount;
        }
        // For example elapsed 10000 ms, 20 images per time point and 5 images gives 40000 ms; with
        // 3 selected time points and a 60000 ms minimum the estimate becomes max(100000, 120000) =
        // 120000 ms.
        double timePerImage_ms = elapsedTime_ms*numImagesPerTimePoint/m_ScannedFieldCount;
        m_MultiWellMinScanTime = Math.max(m_MinScanTime + timePerImage_ms, timePerImage_ms*timePointCount);
      }
      
      // Time-based fractions are capped at 1 so an overrun never shows more than 100%.
      completedFraction = Math.min(1, (double) elapsedTime_ms / m_MultiWellMinScanTime);
    }
    else if (m_MinScanTime > 0)
    {
      completedFraction = Math.min(1, (double) elapsedTime_ms / m_MinScanTime);
    }
    // Rounds to the nearest whole percent, for example 0.083 shows 8.
    m_ProgressBar.setValue ((int) ((completedFraction * 100) + .5));

    m_ProgressBar.setString(getTimeRemainingString("Scan Time Remaining", elapsedTime_ms, completedFraction));
  }
  
  /**
   * Projects remaining time as elapsed / fraction - elapsed: 600000 ms at 0.25 done gives 1800000
   * ms, shown as "00:30:00"; a fraction of 0.000001 or less shows "--:--:--".
   */
  public String getTimeRemainingString(String timeType, long elapsedTime_ms, double completedFraction)
  {
    String retString = timeType + ": --:--:--";
    if (completedFraction > .000001) {
      long remainingTime_ms = (long) (((double) elapsedTime_ms / completedFraction) - (double) elapsedTime_ms);
      long remainingTime_hr = (long) (((double) remainingTime_ms) / 3600000.);
      double remTime_ms = remainingTime_ms - (double) 3600000 * remainingTime_hr;
      int remainingTime_min = (int) ((remTime_ms) / 60000.);
      int remainingTime_sec = (int) ((remTime_ms - 60000 * remainingTime_min) / 1000.);
      retString = String.format("%s: %02d:%02d:%02d", timeType, remainingTime_hr, remainingTime_min,
          remainingTime_sec);
    }
    return retString;
  }

  /**
   * returns true if the ALT key is pressed
   *
   * @return true if the ALT key is pressed
   */
  public boolean isAltKeyOn()
  {
    return m_AltKeyIsOn;
  }

  /**
   * returns true if the CTRL key is pressed
   *
   * @return true if the CTRL key is pressed
   */
  public boolean isCtrlKeyOn()
  {
    return m_CtrlKeyIsOn;
  }

  /**
   * get the original protocol is locked by administrator status. This is to be used by others
   * instead of checking the current protocol. Useful in a multithreaded environment.
   * @return true if the original protocol is locked by administrator. 
   */
  public boolean isOriginalProtocolLockedByAdmin() 
  {
      return m_IsOriginalProtocolLockedByAdmin;
  }

  /**
   * Returns false when the instrument reports no plate or the query throws; showDialog chooses
   * between a warning dialog and a captioned status, and a query failure without showDialog is
   * only logged.
   */
  public boolean isPlateLoaded(boolean showDialog) 
  {
      boolean isPlateLoaded = true;
      try
      {
          if (m_ScanManager.getICCommands().isPlateLoaded() == false)
          {
              String message = "Plate/Slide Status";
              String detail = "<HTML>A plate/slide does not appear to be loaded.<BR>Is the plate/slide fully loaded within the instrument?";
              if (showDialog)
              {
                  displayStatus(detail);
                  displayWarningMessage(message, detail);
              }
              else
              {
                  displayStatus(message, detail);
              }
              
              isPlateLoaded = false;
              
              Debug.warn(this, detail);
          }
      } catch (Exception e)
      {
          String detail = "Unable to check plate/slide status. Is the instrument running?";
          Debug.warn(this, detail, e);
          
          if (showDialog)
          {
              displayStatus(detail);
              displayErrorMessage("Problem Checking Plate Status", detail);
          }
          isPlateLoaded = false;
      }
      
      return isPlateLoaded;
  }
  
  /**
   * Returns true without checking when showWarning is false or the lens has no configuration
   * entry; otherwise compares the working distance in µm plus 170 against 60% of the bottom
   * thickness.
   */
  public boolean isPlateObjectiveLAFComboValid(IDevice device, ObjectiveLensInfo objectiveLensInfo, 
          boolean showWarning)
  {
    boolean isOk = true;
    if (showWarning)
    {
      DeltaVisionObjectiveLensConfigInfo objectiveConfigInfo = BoxerConfigEngine.getSharedInstance().getDeltaVisionObjectiveLensConfigEngine().getDeltaVisionObjectiveLensConfigInfoById(objectiveLensInfo.getId());

      double bottomThickness_mm = 0.;
      if (objectiveConfigInfo == null)
      {
        return true;
      }
      float wd = objectiveConfigInfo.getWorkingDistance_mm();

      // 120 µm is used when no device is given.
      bottomThickness_mm = 120;
      // try to get info from the current plate
      if (device != null)
        bottomThickness_mm = device.getBottomThickness_um();
      // For example a working distance of 0.2 mm gives 370 µm; a 1000 µm bottom gives 600 µm, so
      // the pair fails and a warning is queued on the event thread.
      if ((wd * 1000  + 170) < bottomThickness_mm * .6)
      {
        final String title = "Objective Incompatible with Plate For Laser Autofocus";
        final String msg = "<HTML>For Laser Autofocus, the current Plate and Objective selections are incompatible. <BR>"
                + "You will not be able to run a scan. Turn off Laser Autofocus or use a <BR>"
                + "different plate or objective.";
        SwingUtilities.invokeLater(new Runnable()
        {

          @Override
          public void run()
          {
            JOptionPane.showMessageDialog(BoxerAppWindow.this,
                    msg,
                    title,
                    JOptionPane.WARNING_MESSAGE);
          }
        });
        isOk = false;
      }
    }
    return isOk;
  }
  
  public boolean isPlateObjectiveLAFComboValid()
  {
    // Refreshes the scan setup from the GUI first, so the laser autofocus flag reflects the
    // current controls.
    ScanSetupInfo scanSetupInfo = m_ScanManager.getScanSetupInfo();
    updateScanSetupInfo(scanSetupInfo);

    final String title = "Objective Incompatible with Plate For Laser Autofocus";
    String msg = null;
    // Fails only when laser autofocus is on and the lens working distance plus 170 µm is below the
    // device's optical bottom thickness; the result goes to the status line, and success blanks
    // the status.
    if (m_ScanManager.getScanSetupInfo().shouldUseLaserAutoFocus()
            && m_ScanManager.getCurrentLens().getWorkingDistance_um() + 170
            < ProtocolConfig.getCurrentProtocol().getDevice().getOpticalBottomThickness_um())
    {
      msg = "For Laser Autofocus, the current Plate and Objective selections are incompatible. You will not be able to run a scan. Turn off Laser Autofocus or use a different plate or objective.";
      displayStatus(title, msg);
      return false;
    }
    displayStatus(null);
    return true;

  }
  
  /**
   * Checks the plate scan setup (binning level, selected objective lens, filters
   * settings, etc.). It makes sure all data are valid
   *
   *
   * @return false if the plate scan setup is not ready
   */
  public boolean isPlateScanSetupOK()
  {
    return isPlateScanSetupOK(true, true);
  }

  /**
   * Checks the plate scan setup (binning level, selected objective lens, filters
   * settings, etc.). It makes sure all data are valid
   *
   *
   * @return false if the plate scan setup is not ready
   */
  public boolean isPlateScanSetupOK(boolean checkLamp, boolean displayErrors)
  {

    // Runs the checks in a fixed order; the first failure shows a status message and an error
    // dialog and returns false, and passing checks also set the preview channel and filters as a
    // side effect.
    ScanSetupInfo scanSetupInfo = m_ScanManager.getScanSetupInfo();
    updateScanSetupInfo(scanSetupInfo);

    String excitationName = m_WavelengthChooserInternalFrame.getWavelengthChooserPanel().getSelectedExcitationFilterName();
    String emmisionName = m_WavelengthChooserInternalFrame.getWavelengthChooserPanel().getSelectedEmissionFilterName();

    /*
     ** if laser autofocus is active...
     */
    String title = "Protocol Settings Issue";
    String msg = null;
    if (m_ScanManager.getScanSetupInfo().shouldUseLaserAutoFocus()
            && m_ScanManager.getCurrentLens().getWorkingDistance_um() + 170
            < ProtocolConfig.getCurrentProtocol().getDevice().getOpticalBottomThickness_um())
    {
      LaserAutoFocusSetupUtil.getSharedInstance();
      msg = "Laser autofocus with the selected objective ("
              + m_ScanManager.getCurrentLens().getName()
              + ") is incompatible with the plate/slide ("
              + ProtocolConfig.getCurrentProtocol().getDevice().getName()
              + ")";
      displayStatus(title, msg);
      displayErrorMessage(title, msg);
      return false;
    }

    Vector channelSetupInfoList = m_ScanManager.getScanSetupInfo().getChannelSetupInfoList();

    ChannelSetupInfo channelSetupInfo;
    // Stays true only while every examined channel uses the "Brightfield" excitation filter; such
    // setups skip the lamp check at the end.
    boolean brightfieldOnly = true;

    if ((channelSetupInfoList != null) && (channelSetupInfoList.size() > 0))
    {
      /*
       ** are all channel definitions valid?
       */
      boolean goodChannels = true;
      for (int i = 0; i < channelSetupInfoList.size(); ++i)
      {
        channelSetupInfo = (ChannelSetupInfo) channelSetupInfoList.elementAt(i);
        if (brightfieldOnly && channelSetupInfo.getExFilterName().equals("Brightfield") == false)
          brightfieldOnly = false;
        if (channelSetupInfo.isValid() == false)
        {
          goodChannels = false;
          break;
        }
        else if (channelSetupInfo.getPanelScanType() == ICScannerConstants.PS_IMAGE_OAI)
        {
          // make sure scan range is not incompatible with objective
          double zRange = channelSetupInfo.getZRange();
          // OAI Z range may be at most 20 times the working distance: 500 µm allows up to 10000
          // µm.
          double allowedRange = 20 * this.m_ScanManager.getCurrentLens().getWorkingDistance_um();
          if (zRange > allowedRange)
          {
            msg = "The selected Z range (" + zRange + "\u00b5m" + ") is larger than the maximum allowed value ("
                    + allowedRange + "\u00b5m" + ") for "
                    + channelSetupInfo.getExFilterName() + " | " + channelSetupInfo.getEmFilterName()
                    + " OAI scan";
            displayStatus(title, msg);
            displayErrorMessage(title, msg);
            return false;
          }
        }
      }

      if (goodChannels == false)
      { 
        msg = "The imaging channel is incompletely configured.";
        displayStatus(title, msg);
        displayErrorMessage(title, msg);
        return false;
      }

      /*
       ** does the default (i.e. the last? selected) channel exist?
       */
      channelSetupInfo = null;
      // Prefers the channel matching the wavelength chooser's filters; without a match the first
      // channel is used and the scanner filters are moved to it, where a failed move is only
      // logged.
      for (int i = 0; i < channelSetupInfoList.size(); ++i)
      {
        ChannelSetupInfo csi = (ChannelSetupInfo) channelSetupInfoList.elementAt(i);
        if (csi.getExFilterName().equals(excitationName)
                && csi.getEmFilterName().equals(emmisionName))
        {
          channelSetupInfo = csi;
          break;
        }
      }
      if (channelSetupInfo == null)
      {
        channelSetupInfo = (ChannelSetupInfo) channelSetupInfoList.elementAt(0);
        // jump to the first valid filter 
        try
        {
          m_ScanManager.setFilterSetOnScanner(channelSetupInfo.getExFilterName()
                  , channelSetupInfo.getEmFilterName());
        } catch (Exception e)
        {
          Debug.warn(this, "An error occured while changing filters.");
        }
      }
      /*
       ** set preview channel
       */
      PlateViewerManager.getSharedInstance().setPreviewChannel(channelSetupInfo);
      m_PreviewPlateViewerUI.getPlateViewerPanel().getPreviewImageOverlayRenderer().newPreviewChannelSelected(channelSetupInfo);

      m_PreviewPlateViewerUI.setPreviewFilterSetNames(channelSetupInfo.getExFilterName(), channelSetupInfo.getEmFilterName());
    }
    else
    { 
      msg = "The illumination and emission settings need to be selected.";
      displayStatus(title, msg);
      displayErrorMessage(title, msg);
      return false;
    }

    /*
     ** is scan area valid?
     */
    Vector currentWellInfoList = m_PreviewPlateViewerUI.getPlateViewerPanel().getPlateDisplayOverlayRenderer().getCurrentWellInfoList();
    // A null or empty well list fails, as does a list in which no well has a selected field.
    if ((currentWellInfoList == null) || (currentWellInfoList.size() == 0))
    {
      // At least one field needs to be selected.
      msg = "At least one field must be selected.";
      displayStatus(title, msg);
      displayErrorMessage(title, msg);
      return false;
    }
    else
    {
      /*
       ** make sure we have at least 1 field selected
       */
      boolean noneSelected = true;
      for (int j = 0; j < currentWellInfoList.size(); ++j)
      {
        WellInfo wellInfo = (WellInfo) currentWellInfoList.elementAt(j);
        if (wellInfo.hasSelectedFields())
        {
          noneSelected = false;
          break;
        }
      }
      if (noneSelected)
      {
        // At least one field needs to be selected.
        if (ReviewScanManager.getInstance().isReviewScanInProcess())
        {
          msg = "No fields were selected by the ReviewScan Analysis. The Review Scan will not be run.";
        } 
        else
        {
          msg = "At least one field needs to be selected.";
        }
        displayStatus(title, msg);
        displayErrorMessage(title, msg);
        return false;
      }
    }

    /*
     ** is binning selected?
     */
    if (m_PreviewProtocolEditorWizardUI.getMicroscopyCardPanel().isBinningSelected() == false)
    {
      // The camera binning level needs to be selected.
      msg = "The camera binning level needs to be selected.";
      displayStatus(title, msg);
      displayErrorMessage(title, msg);
      return false;
    }

    /*
     ** is a polychroic selected?
     */
    if ((m_PreviewProtocolEditorWizardUI.getMicroscopyCardPanel().getSelectedPolychroicMirrorPosition() == -1)
      && BaseApplication.getInstance().hasPolychroicChanger())
    {
      // The polychroic mirror is undefined.
      msg = "The polychroic mirror is undefined.";
      displayStatus(title, msg);
      displayErrorMessage(title, msg);
      return false;
    }

    /*
     ** is theObjective lens is selected?
     */
    if (m_PreviewProtocolEditorWizardUI.getObjectiveCardPanel().getSelectedLensId() < 1)
    {
      // The objective lens has not been selected
      msg = "The objective lens has not been selected.";
      displayStatus(title, msg);
      displayErrorMessage(title, msg);
      return false;
    }
    
    if (BaseApplication.getInstance().hasPlateSensor() && !isPlateLoaded(true))
    {
        return false;
    }

    /*
     ** is the illuminator on?
     */
    if (brightfieldOnly)
    {
      // Brightfield-only setups pass without a lamp check; the lamp is checked only when requested
      // and only for the Boxer application.
      return true;
    } else if (checkLamp && BaseApplication.isBoxer())
    {
      boolean isNotCancelled = checkLampStatusBeforeScan(true);
      if (isNotCancelled == false)
      {
        /*
         ** notify that we are done with the dialog
         */
        ImageAcquirationEvent event = new ImageAcquirationEvent(
                ImageAcquirationEvent.EID_IMAGE_PROCESSING_SETUP_TERMINATED, ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN);

        this.m_ScanManager.notifyImageAcquisitionEvent(event);
        return false;
      }
    }

    return true;
  }

  public boolean isPreviewScanSetupOK()
  {
    String title = "Not Ready For Preview Scan";
    String msg = null;
    // A preview scan needs a preview area; a Brightfield excitation filter skips the lamp check.
    if (m_PreviewPlateViewerUI.getPlateViewerPanel().getPreviewScanArea() == null)
    {
      msg = "Define a preview area before starting the scan.";
      displayStatus(title, msg);
      displayWarningMessage(title, msg);
      return false;
    }
    if (m_WavelengthChooserInternalFrame.getWavelengthChooserPanel().getSelectedExcitationFilterName().equals("Brightfield"))
    {
      return true;
    }
    return checkLampStatusBeforeScan(true);
  }
  

  /**
   * False when there is no current protocol; otherwise asks PasswordManager about the protocol's
   * encrypted password.
   */
  public boolean isProtocolProtectedByPassword()
  {
    boolean isLocked = false;
    AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
    if (currentProtocol != null)
    {
      isLocked = PasswordManager.getSharedInstance().protocolPasswordExists(currentProtocol.getEncryptedPassword());
    }
    return isLocked;
  }

  /**
   * "Default" may always save, "Analyst" never, "Administrator" always; any other role, "Service"
   * included, is refused only when the original protocol is administrator locked, and each refusal
   * appends its reason.
   */
  public boolean isSaveAllowedByRole(StringBuilder reason, File fileP)
  {
    if (this.getRole().equals("Default")) return true;
    boolean save = true;
    try
    {
      if (this.getRole().equals("Analyst"))
      {
        reason.append("Attempt to save protocol with changes.");
        save = false;
      } else if (this.getRole().equals("Service") && this.isOriginalProtocolLockedByAdmin())
      {
        reason.append("Attempt to save a locked protocol. Administrator access is required to save the protocol.");
        save = false;
      } else if (!this.getRole().equals("Administrator") && !this.getRole().equals("Default") && this.isOriginalProtocolLockedByAdmin())
      {
        reason.append("Attempt to save a locked protocol. Administrator access is required to save the protocol.");
        save = false;
      }
    } catch (NullPointerException e)
    {
      save = false;
    }
    return save;
  }

  public boolean isSaveProtocolButtonEnabled()
  {
    return BoxerToolBarData.getInstance().isSaveProtocolButtonEnabled();
  }

  /**
   * returns true if the SHIFT key is pressed
   *
   * @return true if the SHIFT key is pressed
   */
  public boolean isShiftKeyOn()
  {
    return m_ShiftKeyIsOn;
  }

  /**
   * Determines if the specified channel setup information is sufficient for a
   * snapshot acquisition.
   *
   * @param channelSetupInfo
   *   the channel information to examine.
   * @param reason
   *   a buffer which receives a textual description of why the acquisition
   *   cannot happen with the specified channel.
   *
   * @return {@code true} if snapshot acquisition can happen,
   *   {@code false} if it cannot.
   */
  public boolean isSnapShotSetupOK(ChannelSetupInfo channelSetupInfo, StringBuilder reason)
  {
    //check if robotics is enabled
    if (RoboticsServerSocketManager.isActive())
    {
      // Checks run in order and stop at the first failure: robotics, running scan, camera
      // position, channel validity, binning, polychroic, objective; the final lamp check shows no
      // dialog, so an unlit lamp only updates the status and still passes.
      reason.append(SETUP_FAILURE_REASON_ROBOTICS_IS_ENABLED);
      return false;
    }
    if (m_ScanManager.isScanInProcess())
    {
      reason.append(SETUP_FAILURE_REASON_SCAN_IS_IN_PROGRESS);
      return false;
    }
    if (!ICScanner.getSharedInstance().isCameraInScannableArea()) {
      reason.append(SETUP_FAILURE_REASON_OUT_OF_AREA);
      return false;
    }
    if (channelSetupInfo != null)
    {
      if (channelSetupInfo.isValid() == false)
      {
        reason.append(SETUP_FAILURE_REASON_INVALID_CHANNEL);
        return false;
      }

      /*
       ** set preview channel
       */
      if (PlateViewerManager.getSharedInstance().setPreviewChannel(channelSetupInfo))
      {

        // The overlay and filter names are refreshed only when setPreviewChannel reports that the
        // preview channel changed.
        m_PreviewPlateViewerUI.getPlateViewerPanel().getPreviewImageOverlayRenderer().newPreviewChannelSelected(channelSetupInfo);
        m_PreviewPlateViewerUI.setPreviewFilterSetNames(channelSetupInfo.getExFilterName(), channelSetupInfo.getEmFilterName());
      }

      if (m_PreviewProtocolEditorWizardUI.getMicroscopyCardPanel().isBinningSelected() == false)
      {
        reason.append(SETUP_FAILURE_REASON_NO_BINNING);

        return false;
      }
      /*
       ** is a polychroic selected?
       */
      if ((m_PreviewProtocolEditorWizardUI.getMicroscopyCardPanel().getSelectedPolychroicMirrorPosition() == -1)
        && BaseApplication.getInstance().hasPolychroicChanger())
      {
        reason.append(SETUP_FAILURE_REASON_NO_POLYCHROIC);

        return false;
      }
      /*
       ** is theObjective lens is selected?
       */
      if (m_PreviewProtocolEditorWizardUI.getObjectiveCardPanel().getSelectedLensId() < 1)
      {
        reason.append(SETUP_FAILURE_REASON_NO_OBJECTIVE);
        return false;
      }
    }
    else
    {
      reason.append(SETUP_FAILURE_REASON_INVALID_CHANNEL);

      return false;
    }

    return checkLampStatusBeforeScan(false);
  }
  
  /**
   * Determines if the Y-axis is currently inverted.
   *
   * @return {@code true} if the Y axis is inverted,
   *    {@code false} if it is not.
   */
  public boolean isYAxisInverted()
  {
    return m_IsYAxisInverted;
  }
  

  public void mainFrameRequest(MainFrameEvent e)
  {
      // Dispatches requests posted through EventNotifier by other components.
      switch (e.getId())
      {
        case MainFrameEvent.CURSOR_REQUEST: // cursor change
        {
          // A null cursor value means restore the default cursor.
          Cursor cursor = (Cursor)e.getValue0();
          if (cursor != null)
            setCurrentCursor(cursor);
          else
            resetCurrentCursor();
        }
        break;
        case MainFrameEvent.STATUS_MESSAGE_REQUEST: // status message
        {
          String status = (String)e.getValue0();
          // A Boolean true second value asks for an immediate repaint, honoured only on the event
          // thread; otherwise the normal status path is used.
          if (e.getValue1() instanceof Boolean 
            && ((Boolean)e.getValue1()).booleanValue()
            && SwingUtilities.isEventDispatchThread())
            displayStatusDirect(status);
          else
            displayStatus(status);
        }
        break;
        case MainFrameEvent.EX_STATUS_MESSAGE_REQUEST: // status message with caption
          displayStatus((String)e.getValue0(), (String)e.getValue1());
        break;
        case MainFrameEvent.ERROR_MESSAGE_REQUEST: // error message
          displayErrorMessage("Error", (String)e.getValue0());
        break;
        case MainFrameEvent.DISPLAY_IMAGE_VIEWER: // stack view
        {
          String viewMode = (String)e.getValue0();

          // "Color" marks the active explorer's image as ready; in assay development the preview
          // holder is first switched to the image explorer card.
          if (viewMode.equals("Color")) 
          {
            if (getCurrentDisplayMode() == DISPLAY_MODE_DATA_REVIEW) 
            {
                DataReviewCompositeRenderer miCamImageExplorerDesktopPane = getActiveImageExplorer();
                if (miCamImageExplorerDesktopPane != null 
                        && miCamImageExplorerDesktopPane instanceof com.api.applications.boxer.ui.datareview.renderers.DataReviewCompositeRenderer) 
                {
                    (miCamImageExplorerDesktopPane).getImageExplorerPanel(null).getImageCanvas().setImageReady(true);
                }
            }
            else if (getCurrentDisplayMode() == DISPLAY_MODE_ASSAY_DEVELOPMENT) 
            {
              ((CardLayout) m_SDIPreviewPanelViewerHolder.getLayout()).show(m_SDIPreviewPanelViewerHolder, TAG_IMAGE_EXPLORER_VIEWER);

              DataReviewCompositeRenderer miCamImageExplorerDesktopPane = getActiveImageExplorer();
                if (miCamImageExplorerDesktopPane != null
                        && miCamImageExplorerDesktopPane instanceof DataReviewCompositeRenderer) 
                {
                    (miCamImageExplorerDesktopPane).getImageExplorerPanel(null).getImageCanvas().setImageReady(true);
                }
              }
            } 
            else if (viewMode.equals("ByChannel")) 
            {
              // "ByChannel" only acts in assay development, where the preview holder is switched
              // to the multi-channel card.
              if (getCurrentDisplayMode() != DISPLAY_MODE_DATA_REVIEW) 
              {
                if (getCurrentDisplayMode() == DISPLAY_MODE_ASSAY_DEVELOPMENT) 
                {
                  IDataReviewViewerModel model = (IDataReviewViewerModel) e.getValue1();
                  int fieldNum = model.getDRFieldIndex();
                  int zNum = model.getDRZIndex();
                  int timeNum = model.getDRTimeIndex();
                  WellInfo.wellIdToWellLabel(model.getDRWellId());

                  ((CardLayout) m_SDIPreviewPanelViewerHolder.getLayout()).show(m_SDIPreviewPanelViewerHolder, TAG_MULTI_CHANNEL_VIEWER);
                }
              }
            }
          
        }
        break;        
        case MainFrameEvent.ANALYSIS_TITLE_UPDATE: // analysis progress title

            // The analysis card's title is updated only when its border is a TitledBorder.
            if (m_AnalysisCardPanel instanceof JComponent) 
          {
              Border border = ((JComponent) m_AnalysisCardPanel).getBorder();
              if (border instanceof TitledBorder) 
              {
                  String status = e.getValue0().toString();
                  ((TitledBorder) border).setTitle(status);
                }
        }
        break;
        case MainFrameEvent.SET_PROGRESS_BAR_VISIBILITY: // progress bar visibility
      {
        // Visibility changes also reset the value to 0 and clear the text; like the value request
        // below, it runs on the event thread.
        Runnable showProgresssRunnable = new RunnableWithArgs(e.getValue0())
        {
          public void run()
        {
            m_ProgressBar.setVisible((Boolean)getArgs()[0]);
          m_ProgressBar.setValue(0);
            m_ProgressBar.setString("");
        }
        };

        if (SwingUtilities.isEventDispatchThread())
          showProgresssRunnable.run();
        else
          SwingUtilities.invokeLater(showProgresssRunnable);
      }
        break;
        case MainFrameEvent.SET_PROGRESS_BAR_VALUE: // progress bar value and text
        {
          Runnable showProgresssRunnable = new RunnableWithArgs(e.getValue0(), e.getValue1())
          {
            public void run()
            {
              m_ProgressBar.setValue((Integer)getArgs()[0]);
              m_ProgressBar.setString((String)getArgs()[1]);
            }
          };

          if (SwingUtilities.isEventDispatchThread())
            showProgresssRunnable.run();
          else
            SwingUtilities.invokeLater(showProgresssRunnable);
        }
        break;
      case MainFrameEvent.MEMORY_LIMITED_MODE: // memory limited mode
        // The title is refreshed whether or not low memory mode is on, so leaving the mode removes
        // the title suffix.
        if (NonProtocolModel.getInstance().isMemoryLimitedMode()) {          
          displayStatus ("Low Memory", "The number of image viewers has been limited due to low system memory.");
        }
        updateTitle();
      break;
      default:
      break;
      } 
  }
  
  /**
   * notifies listeners that Boxer has a processed an image
   *
   * @param event
   */
  public void notifyBoxerImageProcessEvent(BoxerImageProcessEvent event)
  {
    // Snapshots the listener list under the lock, then calls each listener outside it; an
    // exception from one listener is logged and the rest are still called.
    Vector listeners;
    synchronized (this)
    {
      listeners = (Vector)m_BoxerImageProcessEventListeners.clone();
    }

    for (int i = 0; i < listeners.size(); ++i)
    {
      try
      {

        ((BoxerImageProcessEventListener)listeners.elementAt(i)).boxerImageProcessed (event);
      }
      catch (Exception e)
      {
        Debug.warn(this, "notifyBoxerImageProcessEvent() - Failed to send BoxerImageProcessEvent.", e);
      }
    }
  }

  /**
   * notify listeners that the flat-field correction has been updated.
   *
   * @param event the change event.
   */
  public void notifyFFCRefreshEvent(FlatFieldCorrectionRefreshEvent event)
  {
    Vector listeners;
    synchronized (this)
    {
      listeners = (Vector) m_FlatFieldCorrectionEventListeners.clone();
    }

    for (int i = 0; i < listeners.size(); ++i)
    {
      try
      {
        ((FlatFieldCorrectionRefreshEventListener)listeners.elementAt(i)).flatFieldCorrectionRefreshed(event);

      }
      catch (Exception e)
      {
        Debug.warn(this, "notifyFFCRefreshEvent() - Failed to send FlatFieldCorrectionRefreshEvent.", e);
      }
    }
  }

  public void objectiveChange(ObjectiveEvent objectiveEvent) 
  {
    // Acts only on NEW_OBJECTIVE events from the current protocol.
    if ((!objectiveEvent.isFromCurrentProtocol()) || (objectiveEvent.getReason() != ObjectiveEvent.Reason.NEW_OBJECTIVE))
        return;
    
    /*
    ** update UI for plate, objective and for preview LAF status
    */
    isPlateObjectiveLAFComboValid();
    AcquisitionProtocol protocol = objectiveEvent.getProtocol();

    ObjectiveLensInfo lensInfo = protocol.getObjectiveLensInfo();

    // The lens is looked up in the scanner's lens list by id; a protocol without lens info, or a
    // lens missing from the list, logs nothing.
    ICLen lens = (lensInfo != null) ? ICScanner.getSharedInstance().getICLenList().getLensById(lensInfo.getId()) : null;

    if (lens != null)
    {
      ScanManager sm = ScanManager.getSharedInstance();
      double nominalFocus = protocol.getDevice().calculateNominalFocus_um() + lens.getZShift();
      sm.addLogNote(String.format("\"NOMINAL FOCUS: %.1f\"", nominalFocus));
    }
  }

  /**
   * Pushes a new current protocol's optics to the instrument: polychroic, lens and correction
   * collar, then logs the nominal focus.
   */
  public void protocolChange(CurrentProtocolEvent currentProtocolEvent)
  {
    // update UI for plate, objective and for preview LAF status
    isPlateObjectiveLAFComboValid();

    ScanManager sm = ScanManager.getSharedInstance();
    // reset flag
    AcquisitionProtocol protocol = currentProtocolEvent.getProtocol();
    // Access is reset so that restriction applies again to the new protocol.
    m_ProtocolAccess = false;
    ObjectiveLensInfo lensInfo = null;

    if (sm != null && protocol != null)
    {

      if (BaseApplication.getInstance().hasPolychroicChanger()
          && protocol.getPolychroic() != null)
        sm.setPolychroic(protocol.getPolychroic().getId());

      if ((lensInfo = protocol.getObjectiveLensInfo()) != null)
      {
        if (m_ValidatingProtocolChain == false)
        {
          // A turret left in an unconfigured position (no current lens) is not moved either.
          if (sm.getCurrentLens() != null)
          {

            sm.setLens(lensInfo.getId(), true);
            // A collar value of 0 leaves the correction collar where it is.
            if (lensInfo.getSac_collar() != 0)
            {
              sm.setCorrectionCollarPosition(lensInfo.getId(),
                  (float) lensInfo.getSac_collar());
            }
            double nominalFocus = protocol.getDevice().calculateNominalFocus_um() + sm.getCurrentLens().getZShift();
            sm.addLogNote(String.format("\"NOMINAL FOCUS: %.1f\"", nominalFocus));
          }
        }
      }

    }

    // Remembers the device so the next session can reuse it.
    if (protocol != null)
      BoxerConfigEngine.getSharedInstance().getBoxerPreferences().setLastDevice(protocol.getDevice());
  }

  public void nameChange(NameEvent nameEvent)
  {
    // Only a non-null current protocol updates the title.
    if (!nameEvent.isFromCurrentProtocol() || nameEvent.getProtocol() == null) return;
    
    setTitle (nameEvent.getProtocol().getNameP(), nameEvent.getProtocol().getFileP());
  }

  /**
   * does size and centering of window on virtual display
   *
   */
  public void refreshWindowBounds()
  {
    GuiUtil.centerWindow(BoxerAppWindow.this, PREFERRED_WIDTH, PREFERRED_HEIGHT);
  }

  /**
   * removes a BoxerImageProcessEventListener from the list
   *
   * @param listener - BoxerImageProcessEventListener to remove
   */
  public synchronized void removeBoxerImageProcessEventListener(BoxerImageProcessEventListener listener)
  {
    m_BoxerImageProcessEventListeners.removeElement(listener);
  }

  /**
   * Removes a listener from the list of {@code
   * FlatFieldCorrectionRefreshEventListener}s.
   *
   * @param listener the listener to remove.
   */
  public synchronized void removeFlatFieldCorrectionRefreshEventListener(FlatFieldCorrectionRefreshEventListener listener)
  {
    m_FlatFieldCorrectionEventListeners.removeElement(listener);
  }

  public void resetCurrentCursor()
  {
    resetCurrentCursor(false);
  }


  /**
   * Does nothing during startup or while a mini-scan is running, so its wait cursor stays; it runs
   * at once only when bgthread is true and on the event thread, so the no-argument form always
   * queues the work.
   */
  public void resetCurrentCursor(boolean bgthread)
  {
    //if the app is still starting, don't change the cursor
    if (!BoxerAppWindow.isReady()) {
      return;
    }
    
    if ( (NonProtocolModel.getInstance().isMiniScanInProgress()) ||
         (NonProtocolModel.getInstance().isMiniScanInProgressWithSave()) )
      return;
    Runnable runnable = new Runnable()
    {
      public void run()
      {
        Debug.debug("Remove glass pane");
        // Removes the adapter that setCurrentCursor added; the glass pane itself stays visible.
        m_GlassPane.removeMouseListener(m_mouseAdapter);
        setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
      }
    };
    if (bgthread && SwingUtilities.isEventDispatchThread())
    {
      runnable.run();
    }
    else
    {
      SwingUtilities.invokeLater(runnable);
    }
  }

  /**
   * called by the scanner when a fault is generated
   *
   * @param fault detailed listing of the fault.
   */
  public void ScannerFaultGenerated(ICSFault fault)
  {
    String message = null;

    final String sourceCommand = fault.getSourceCommand();
    message = "Failed to run command: " + sourceCommand + "\nError Message: " + fault.getErrorMessage();

    if (sourceCommand != null && sourceCommand.indexOf("LAMP") != -1)
    {
      fault.getReason();
    }
    String caption = "Failed to run command";

    // The status shows the command and error text with a caption, so a balloon pops up as well.
    String shortMessage = sourceCommand + "; Error Message: " + fault.getErrorMessage();
    Debug.warn(this, shortMessage);

    displayStatus(caption, shortMessage);
  }

  public AccessState getAccessState()
  {
    // A new snapshot on each call, built from the current protocol, role and access flag.
    return new AccessState(ProtocolConfig.getCurrentProtocol(), m_Role, m_ProtocolAccess);
  }

  /**
   * saves the current protocol as the active preview protocol
   *
   * @param protocol protocol to clone
   */
  public void setPreviewProtocol(AcquisitionProtocol protocol)
  {
    // Only under restricted access: a clone without change codes is stored under the preview
    // protocol name for resetPreviewProtocol to restore, and listeners are notified with the
    // original.
    AccessState state = getAccessState();
    if (state.isRestricted())
    {
      AcquisitionProtocol clone = (AcquisitionProtocol) protocol.clone();
      clone.clearChangeCodes();
      ProtocolConfig.setProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL, clone);
      EventNotifier.getInstance().notifyCurrentProtocolChanged(protocol);
      updateGUI();
    }
  }

  /**
   * restores the active preview protocol
   */
  public void resetPreviewProtocol()
  {
    // Makes the stored preview copy current and empties the slot, so a second call does nothing
    // until setPreviewProtocol stores another copy.
    AcquisitionProtocol protocol = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
    if (protocol != null)
      try 
    {
        setCurrentCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));

        ProtocolConfig.setCurrentProtocol(protocol);
        ProtocolConfig.setProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL, null);

        getProtocolEditorWizardUI().updateGUI();
      } 
      finally { resetCurrentCursor(); }
    }

  /**
   * set the current cursor (to be used during wait cursor displays)
   * and place glass pane in front of everything
   *
   * @param cursor - Cursor object
   */
  public void setCurrentCursor(Cursor cursor)
  {
    //if the app is still starting, don't change the cursor
    if (!BoxerAppWindow.isReady()) {
      return;
    }
    
    // Ignored during startup and while continuous acquisition runs; otherwise the glass pane is
    // shown with the mouse adapter attached and the cursor applied on the event thread.
    if (m_ContAcqInProgress)
      return;
    m_CurrentCursor = cursor;

    Runnable runnable = new Runnable()
    {
      public void run()
      {
        Debug.debug("Set glass pane");
        if (m_GlassPane.isVisible() == false)
        {
          m_GlassPane.setVisible(true);
        }
        m_GlassPane.addMouseListener(m_mouseAdapter);
        setCursor(m_CurrentCursor);
      }
    };

    if (SwingUtilities.isEventDispatchThread())
    {
      runnable.run();
    }
    else
    {
      SwingUtilities.invokeLater(runnable);
    }
  }

  /**
   * set the diaylay mode
   *
   * @param mode -
   */
  public void setCurrentDisplayMode(int mode)
  {
    // Only records the mode; the display methods switch the visible card.
    m_CurrentDisplayMode = mode;
  }

  public void setCurrentProtocolType(int protocolType)
  {
    // Fires a lock-state event on every call, even when the type is unchanged.
    m_CurrentProtocolType = protocolType;

    // protocol type 1 is admin locked
    LockStateModifiedEvent.Reason reason = (protocolType == 1) ?
            LockStateModifiedEvent.Reason.ADMIN_LOCK_ON : 
            LockStateModifiedEvent.Reason.ADMIN_LOCK_OFF;
    EventNotifier.getInstance().notifyProtocolLockStateModified(ProtocolConfig.getCurrentProtocol(), reason);
  }

  @Override
  public void setHistogramEnabled(boolean enabled)
  {
    getPlateViewerUI().getPlateViewerInternalFrameToolBar2().getVisualsPanel().showHistogram(enabled);
  }

  public boolean getIsLafTraceDiagnosticsMode() {
    return m_IsLafTraceDiagnosticsMode;
  }

  public void setIsLafTraceDiagnosticsMode(boolean bEnabled)
  {
    // The request carries the old and the new setting; enabling deletes any earlier diagnostics
    // file and subscribes the diagnostics utility to acquisition events, and disabling
    // unsubscribes it.
    EventNotifier.getInstance ().notifyMainFrameRequest(MainFrameEvent.SAVE_LAF_TRACE_REQUEST, m_IsLafTraceDiagnosticsMode, bEnabled);

    m_IsLafTraceDiagnosticsMode = bEnabled;
    if (bEnabled )
    {
      File f = new File(PreferenceConfigInfo.getSharedInstance().getUserTempFolder() + File.separator + LaserAutoFocusDiagnosticsUtil.LAF_DIAGNOSTICS_FILENAME);
      if (f.exists() && !f.delete())
        Debug.warn("Failed to remove previous LAF diagnostics file.");

      ScanManager.getSharedInstance().addImageAcquirationEventListener(LaserAutoFocusDiagnosticsUtil.getSharedInstance());
    }
    else
    {
      ScanManager.getSharedInstance().removeImageAcquirationEventListener(LaserAutoFocusDiagnosticsUtil.getSharedInstance());
    }
  }
  /**
   * set the original protocol is locked by administrator status. This is to be used by others
   * instead of checking the current protocol. Useful in a multithreaded environment.
   * @param locked true if the original protocol is locked by administrator. 
   */
  public void setOriginalProtocolIsLockedByAdmin(boolean locked)
  {
      m_IsOriginalProtocolLockedByAdmin = locked;
  }

  public void setParsingTime(long parsingTime)
  {
    m_ParsingTime = parsingTime;
  }

  public boolean isValidatingProtocolChain() 
    {
    return m_ValidatingProtocolChain;
  }

  public void setValidatingProtocolChain(boolean validatingProtocolChain)
  {
    m_ValidatingProtocolChain = validatingProtocolChain;
  }
  
  /**
   * Stores the user and role, then passes them on to every role-aware part.
   */
  public void setRolePermissions(String user, String role)
  {
      m_User = user;
      m_Role = role;
      
      // The mode switch happens only once the dashboard exists: an Analyst lands in acquisition
      // mode with a hint, every other role in assay development.
      if (this.m_PreviewDashboardPanel != null)
      {
        m_PreviewDashboardPanel.setRolePermissions(m_User, m_Role);
     
        if (this.m_Role.equals("Analyst"))
        {
            this.displayAcquisitionModeUI();
            this.displayStatus("Analyst Mode", "Open a protocol to get started");
        }
        else
            this.displayAssayDevelopmentModeUI();
      }
      
      m_BoxerMenuBar.setRolePermissions(user, role);
      BoxerToolBarData.getInstance().setRolePermissions(user, role);
      m_PreviewProtocolEditorWizardUI.setRolePermissions(user, role);
      m_PreviewPlateViewerUI.setRolePermissions(user, role);
      m_WavelengthChooserInternalFrame.getWavelengthChooserPanel().setRolePermissions(user, role);
      m_AnalysisUI.setRolePermissions(user, role);
  }
  
  public void updateTitle()
  {
    // Appends the low memory marker to the stored title without changing the stored title itself.
    String mainFrameTitle = m_MainFrameTitle;
    if (NonProtocolModel.getInstance().isMemoryLimitedMode())
      mainFrameTitle += " [Low Memory Mode]";
    
    super.setTitle (mainFrameTitle);
  }

  /**
   * set the frame title
   *
   * @param title -
   */
  public void setTitle(String title)
  {
    // Rebuilds the stored title from the application name and a fixed suffix, adds "(desktop)" for
    // desktop installs, and adds ": " plus the title for any non-null title, so an empty title
    // still ends with ": ".
    m_MainFrameTitle = BaseApplication.getInstance().getApplicationName() + " - " + "7.0";
    if (Platform.isDesktopInstallation())
      m_MainFrameTitle += " (desktop)";
    m_MainFrameTitle += title != null ? ": " + title : "";
    updateTitle();
  }

  /**
   * Reserved protocol names give an empty title; otherwise the protocol name is used, followed by
   * the file name in parentheses when the file name without the protocol suffix differs from it.
   */
  public void setTitle(String protocolName, File fileP)
  {
      String title = "";
      
      if (!ProtocolConfigConstants.RESERVED_NAMES.contains(protocolName))
      {
          if (protocolName != null)
              title  = protocolName;

          if (fileP != null)
          {
              String fileName = fileP.getName().replace(ProtocolConfigConstants.XAQP_SUFFIX, "");
              if ((fileName != null) && (!fileName.equals(protocolName)))
                  title += (" (" + fileP.getName() + ")");
          }
      }
 
      // The simulator marker is added even when the title is otherwise empty.
      if (BaseApplication.isInstSimulated())
      {
          String simulatorMessage = "     *** Instrument Simulator ***";
          title += simulatorMessage;
      }

      setTitle(title);
  }

  /**
   * set the y axis inversion flag
   *
   * @param yAxisInverted
   */
  public void setYAxisInverted(boolean yAxisInverted)
  {
      m_IsYAxisInverted = yAxisInverted;
  }

  /**
   * Both branches update the status line and show a non-modal dialog; only a severe disconnect
   * also drops robotics, unless configured not to, and captures log files first.
   */
  public void switchToOffLineMode(final boolean isSevere, String cause)
  {
    String title = "";
    String shortMessage = "";
    String longMessage = "";
    shortMessage = cause + ": The acquisition program is disconnected from the instrument";
    if (isSevere)
    {
      if (BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().isRoboticsDeltaDisabled("disconnect_on_error"))
      {

      } 
      else if (RoboticsServerSocketManager.isActive()) {
          RoboticsControlDialog.getRoboticsControlDialog().disconnect();
      }

      //dump logs for more information
      BoxerActions.getSharedInstance(this).getCaptureLogFilesAction().actionPerformed(null);
      
      longMessage = "The instrument has been disconnected or is turned off.\n"
              + "Please check that the instrument is turned on and is properly connected.\n\n"
              + "If necessary, contact Acme service (for contact information see \"Help\").\n"
              + "To help diagnose the cause of this issue, please capture the logs and record the time & date of failure.\n"
              + "Including the log files at the time of failure will help Acme diagnose the problem more quickly.\n";
      if (cause != null)
      {
        longMessage += "\n\nDetails: \"" + cause + "\"";
      }
      
      this.displayStatus(shortMessage);

      displayNonModalMessage(JOptionPane.ERROR_MESSAGE, "Error Message", longMessage);
    } 
    else
    {
       longMessage = "The acquisition program is not connected to the instrument.";
      if (cause != null)
      {
            longMessage += "\n\nDetails: \"" + cause + "\"";
      }

      this.displayStatus(shortMessage);

      displayNonModalMessage(JOptionPane.INFORMATION_MESSAGE, "Disconnected", longMessage);
    }

  }

  public void updateMultiChannelImageViewerWavelengthInfo(AcquisitionByChannelRenderer anAcquisitionImageViewer)
  {
    // Only valid channels are passed to the viewer, in protocol channel order, each under its
    // filter pair name.
    Vector channelSetupInfoList = m_PreviewProtocolEditorWizardUI.getChannelSetupInfoList();
    Vector filters = new Vector();
    for (int i = 0; i < channelSetupInfoList.size(); i++)
    {
      ChannelSetupInfo channelSetupInfo = (ChannelSetupInfo) channelSetupInfoList.elementAt(i);
     if (channelSetupInfo.isValid())
        filters.addElement(channelSetupInfo);
    }
    String[] filterNames = new String[filters.size()];
    for (int i = 0; i < filters.size(); i++)
    {
      filterNames[i] = ((ChannelSetupInfo) filters.elementAt(i)).getFilterPairName();
    }
    anAcquisitionImageViewer.setFilterNameList(filterNames);
  }

  @Override
  public void updateScanSetupInfo(ScanSetupInfo scanSetupInfo)
  {
    // Refreshes the scan setup from the GUI, then deconvolution and laser autofocus parameters,
    // and finally rechecks the flat-field calibration files.
    updateScanSetupInfoFromGUI(scanSetupInfo);
    
    this.m_PreviewProtocolEditorWizardUI.getImageProcessingCardPanel().retrieveDeconvolutionInfoFromGUI();
    LaserAutoFocusSetupUtil.getSharedInstance().setupParameters(null);
    
    m_FlatFieldCalibrationManager.checkExistingFFCFileStatus();     
  }

  /**
   * The protocol editor writes first and the plate viewer second, so the plate viewer wins where
   * both set the same value.
   */
  public void updateScanSetupInfoFromGUI(ScanSetupInfo scanSetupInfo)
  {
    m_PreviewProtocolEditorWizardUI.updateScanSetupInfoFromGUI(scanSetupInfo);
    m_PreviewPlateViewerUI.updateScanSetupInfoFromGUI(scanSetupInfo);

    Wavelength wl = NonProtocolModel.getInstance().getCurrentWavelength();
    if (wl != null)
    {
      scanSetupInfo.setPreviewEmissionFilterName(wl.getEmFilterName());
      scanSetupInfo.setPreviewExcitationFilterName(wl.getExFilterName());
      // The wavelength stores laser power in percent while the setup takes a fraction: 25 becomes
      // 0.25.
      scanSetupInfo.setPreviewScanLaserPower_frac(0.01 * wl.getLaser_power_pct());
      scanSetupInfo.setPreviewApertureRows(wl.getAperture_rows());
    }
  }
  public void updateGUI()
  {
    updateUI(false);
  }

  /**
   * Computes the lock type from fingerprints and then refreshes the panels, right away on the
   * event thread, queued from other threads, or with invokeAndWait when mustRunInEdt is true.
   */
  public void updateUI(boolean mustRunInEdt)
  {
    AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
    if (protocol != null)
    {
      String lockFingerPrint = PasswordManager.getSharedInstance().getLockedProtocolFingerPrint(protocol);
      String addAdminLockFingerPrint = PasswordManager.getSharedInstance().getUnLockedProtocolFingerPrint(protocol);
      String addPasswordLockFingerPrint = PasswordManager.getSharedInstance().getProtocolFingerPrint(protocol);
      String fingerPrint = protocol.getFingerPrint();

      // protocol types: 0 normal, 1 admin locked, 2 unlocked, 3 password locked
      int protocolType = 0;
      // The first matching fingerprint decides the type; a null fingerprint or no match means type
      // 0.
      if (fingerPrint != null)
      {
        if (fingerPrint.equals(lockFingerPrint)) {
          protocolType = 1;
        } else if (fingerPrint.equals(addAdminLockFingerPrint)) {
          protocolType = 2;
        } else if (fingerPrint.equals(addPasswordLockFingerPrint)) {
          protocolType = 3;
        }  
      }
      
      this.setOriginalProtocolIsLockedByAdmin(protocolType == 1);
      setCurrentProtocolType(protocolType);

      if (SwingUtilities.isEventDispatchThread() == true)
        new UpdateUIRunnable(protocolType, protocol).run();
      else if (!mustRunInEdt)
        SwingUtilities.invokeLater(new UpdateUIRunnable(protocolType, protocol));
      else
      {
        try 
        {
          // Blocks the calling thread until the update has run; exceptions are only printed.
          SwingUtilities.invokeAndWait(new UpdateUIRunnable(protocolType, protocol));
        } 
        catch (InvocationTargetException e) {
          e.printStackTrace();
        } 
        catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }
  /**
   * ************************************************************************* PRIVATE HELP METHODS
   * *
   * ************************************************************************
   */
  /**
   * add the device manager listener
   */
  private void _addDeviceManagerListener()
  {
    // Each event refreshes every plate combo box; a removed plate or slide in the current protocol
    // is replaced by the first one whose name sorts after it, or by the last one.
    m_DeviceManagerUI.addDeviceManagerListener(new DeviceManagerListener()
    {
      public void deviceManagerStateChange(DeviceManagerEvent deviceManagerEvent)
      {
        AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
        PlateSlideSelectionCardPanel plateSlideSelectionCardPanel = getProtocolEditorWizardUI().getPlateSlideSelectionCardPanel();
         LiquidHandingCardPanel liquidHandingPanel = getProtocolEditorWizardUI().getLiquidHandingCardPanel();
        getPlateViewerUI().getPlateViewerInternalFrameToolBar3().updatePlateComboBox();
        m_PreviewDashboardPanel.updatePlateComboBox();
        plateSlideSelectionCardPanel.updatePlateComboBox();

        switch (deviceManagerEvent.getEventID())
        {
          case DeviceManagerEvent.DME_PLATE_ADDED:
          case DeviceManagerEvent.DME_SLIDE_ADDED:
            liquidHandingPanel.updatePlateComboBox(true);
            break;
          case DeviceManagerEvent.DME_PLATE_REMOVED:
          case DeviceManagerEvent.DME_SLIDE_REMOVED:
            // replace a removed device of the current protocol
            if (protocol != null)
            {
              IDevice originalDevice = protocol.getDevice();
              IDevice newDevice = null;
              
              if (originalDevice instanceof com.api.applications.boxer.config.devicemanager.Plate)
              {
                SortableVector availablePlates = PlateConfig.getSortedPlates();
                if (availablePlates.contains(originalDevice) == false)
                {
                  String name1 = originalDevice.getName();
                  String name2;
                  for (Plate plate : (SortableVector<Plate>)availablePlates)
                  {
                    name2 = plate.getName();
                    // For example with plates "A", "C", "D", removing "B" selects "C" and removing
                    // "Z" selects "D"; plate names compare ignoring case, slide names by case.
                    if (name2.compareToIgnoreCase(name1) > 0)
                    {
                      newDevice = plate;
                      break;
                    }
                  }
                  if (newDevice == null)
                    newDevice = (IDevice) availablePlates.lastElement();
                  
                  protocol.setPlate(newDevice);
                }
              }
              else if (originalDevice instanceof com.api.applications.boxer.config.devicemanager.Slide)
              {
                SortableVector availableSlides = PlateConfig.getSortedSlides();
                if (availableSlides.contains(originalDevice) == false)
                {
                  String name1 = originalDevice.getName();
                  String name2;
                  for (Slide slide : (SortableVector<Slide>)availableSlides)
                  {
                    name2 = slide.getName();
                    if (name2.compareTo(name1) > 0)
                    {
                      newDevice = slide;
                      break;
                    }
                  }
                  if (newDevice == null)
                    newDevice = (IDevice) availableSlides.lastElement();
                  
                  protocol.setPlate(newDevice);
                }
              }
            }
            liquidHandingPanel.updatePlateComboBox(true);
            break;
          case DeviceManagerEvent.DME_PLATE_EDITED:
          case DeviceManagerEvent.DME_SLIDE_EDITED:
            plateSlideSelectionCardPanel.deviceEdited();
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * add the key listener to listen to the control keystroke
   */
  private void _addKeyListener()
  {
    // Global toolkit listener, so it sees key events from every window of the application, not
    // only this frame.
    getToolkit().addAWTEventListener(new AWTEventListener()
    {
      private IncellTestDialog m_TestDialog;
      private boolean m_PKeyIsOn;
      private boolean m_AKeyIsOn;
      public void eventDispatched(AWTEvent awtEvent)
      {
        if (awtEvent instanceof KeyEvent == false)
          return;
        KeyEvent keyEvent = (KeyEvent) awtEvent;
        if ((keyEvent.getSource() instanceof JComponent) == false)
          return;
        int eventID = keyEvent.getID();
        int keyCode = keyEvent.getKeyCode();
        // Key-typed events have an undefined key code and are ignored.
        if (keyCode == KeyEvent.VK_UNDEFINED) return;
        if (keyCode == 0x11)	// ctrl
        {
          if (eventID == KeyEvent.KEY_PRESSED)
            m_CtrlKeyIsOn = true;
          else if (eventID == KeyEvent.KEY_RELEASED)
            m_CtrlKeyIsOn = false;
        }
        if (keyCode == 0x12)  // alt
        {
          if (eventID == KeyEvent.KEY_PRESSED)
            m_AltKeyIsOn = true;
          else if (eventID == KeyEvent.KEY_RELEASED)
            m_AltKeyIsOn = false;
        }
        if (keyCode == 0x10)	// SHIFT key
        {
          if (eventID == KeyEvent.KEY_PRESSED)
            m_ShiftKeyIsOn = true;
          else if (eventID == KeyEvent.KEY_RELEASED)
            m_ShiftKeyIsOn = false;
        }

        if (keyCode == 0x44)	// D key
        {
          if (eventID == KeyEvent.KEY_PRESSED)
            m_DKeyIsOn = true;
          else if (eventID == KeyEvent.KEY_RELEASED)
            m_DKeyIsOn = false;
        }
        if (keyCode == 0x41)	// 'A' key
        {
          if (eventID == KeyEvent.KEY_PRESSED)
            m_AKeyIsOn = true;
          else if (eventID == KeyEvent.KEY_RELEASED)
            m_AKeyIsOn = false;
        }

        if (keyCode == 0x50)	// P key
        {
          if (eventID == KeyEvent.KEY_PRESSED)
            m_PKeyIsOn = true;
          else if (eventID == KeyEvent.KEY_RELEASED)
            m_PKeyIsOn = false;
        }

        if (keyCode == 0x54)	// T key
        {
          if (eventID == KeyEvent.KEY_PRESSED) {
            m_TKeyIsOn = true;
          }
          else if (eventID == KeyEvent.KEY_RELEASED) {
            m_TKeyIsOn = false;
          }
        }

        // Combinations are checked on every key event while the keys are held, so repeated presses
        // re-run them; Alt+P therefore toggles on each such event.
        if (m_CtrlKeyIsOn && m_ShiftKeyIsOn && m_DKeyIsOn)
        {
          m_BoxerMenuBar.enableDiagnosticsMenu();
        }

        if (m_AltKeyIsOn && m_PKeyIsOn) {
          PerfUtil.getSharedInstance().toggle();
        }

        //Select all fields (Ctrl + A), but only if the current page is
        //"Fields" and the field spacing is Custom or Point List
        if (m_CtrlKeyIsOn && m_AKeyIsOn &&
            NonProtocolModel.getInstance().getCurrentProtocolPageName().equals("Fields") &&
            (FieldSetupModel.getInstance().getType() == FieldSetupModel.FieldSpacingType.CUSTOM ||
             FieldSetupModel.getInstance().getType() == FieldSetupModel.FieldSpacingType.POINTLIST)
           )
          
        {
          ArrayList<Integer> indices = new ArrayList<Integer>();
          for (int i = 0; i < FieldSetupModel.getInstance().getCurrentNumFields(); i++) {
              indices.add (i);
          }
          FieldSetupModel.getInstance().setSelectedPanelIndices(indices);
        }

        // The test dialog is created once and reopened on later presses, and only in test mode.
        if (BaseApplication.isTestMode() && m_AltKeyIsOn && m_TKeyIsOn) {
          if (m_TestDialog == null) {
            m_TestDialog = new IncellTestDialog(BoxerAppWindow.this, "Incell Tests");
          }
          m_TestDialog.setVisible(true);
        }
      }
    }, AWTEvent.KEY_EVENT_MASK);
  }

  /**
   * build the internal GUI components and to the panels
   */
  private void _buildComponents()
  {
    // Runs after _buildPanels, so the card pane is already in the content pane's centre.
    getContentPane().add(new BoxerToolBar(this), BorderLayout.PAGE_START);

    // add the menu bar
    m_BoxerMenuBar = new BoxerMenuBar(this,
            BoxerToolBarData.getInstance());
    setJMenuBar(m_BoxerMenuBar);

    m_AcquisitionSessionDialog = AcquisitionSessionDialog.getSharedInstance(this);
    m_ProcessingQueueInfoDialog = ProcessingQueueInfoDialog.getSharedInstance(this);
    
    m_Scanner.addScannerEventListener(LaserAutoFocusPowerSetupDialog.getSharedInstance());

    m_OpenProtocolFileChooser = new ProtocolFileChooser(true);
    m_ReviewScanProtocolFileChooser = new ProtocolFileChooser(false);  

    m_SaveProtocolFileChooser = new BugFixFileChooser();
    m_ImageFileChooser = new BugFixFileChooser();
    m_VisualFileChooser = new BugFixFileChooser();
 
    // File chooser filters and starting folders are set later on the event thread; folders missing
    // from the preferences leave the chooser's default.
    SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
            ProtocolFileChooserFilter protocolFilter = new ProtocolFileChooserFilter();
            String folderName = PreferenceConfigInfo.getSharedInstance().getApplicationAcquisitionProtocolDir();
                
            m_SaveProtocolFileChooser.addChoosableFileFilter(protocolFilter);
            m_SaveProtocolFileChooser.setFileFilter(protocolFilter);
            m_SaveProtocolFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            m_SaveProtocolFileChooser.setAcceptAllFileFilterUsed(false);
            
            // set the starting directory
            if (folderName != null)
            {
                File folder = new File(folderName);
                m_SaveProtocolFileChooser.setCurrentDirectory(folder);
            }

            m_ImageFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            m_ImageFileChooser.setMultiSelectionEnabled(false);
            m_ImageFileChooser.setAcceptAllFileFilterUsed(false);

            folderName = PreferenceConfigInfo.getSharedInstance().getUserSavedImagesDir();
            
            // set the starting directory
            if (folderName != null)
            {
                File folder = new File(folderName);
                m_ImageFileChooser.setCurrentDirectory(folder);
            }

            m_VisualFileChooser.setFileFilter(new VisualFileChooserFilter());
            m_VisualFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            folderName = PreferenceConfigInfo.getSharedInstance().getUserVisualsDir();
            
            // set the starting directory
            if (folderName != null)
            {
                File folder = new File(folderName);
                m_VisualFileChooser.setCurrentDirectory(folder);
            }
        }
    });
    
    
    DeconvolutionManager dm = DeconvolutionManager.getSharedInstance();
    // Deconvolution jobs are queued in the user temp folder.
    dm.setDeconvolutionProcessingQueueFolder(PreferenceConfigInfo.getSharedInstance().getUserTempFolder());

    m_FlatFieldCalibrationManager = FlatFieldCalibrationManager.getSharedInstance(this);
  }

  /**
   * build the panels of the GUI
   */
  private void _buildPanels()
  {
    // Builds every panel and registers it in ComponentRepository; later parts of this method and
    // the static getters depend on that order.
    BoxerActions.getSharedInstance(this);
    // initialize the continuous acquisition dialog
    ContinuousAcquisitionDialog continuousAcquisitionDialog = ContinuousAcquisitionDialog.getSharedInstance(this);
    m_JDesktopPane = new JDesktopPane();
    m_DeviceManagerUI = DeviceManagerDialog.getSharedInstance(this);
    _addDeviceManagerListener();
    m_ReportManager = ReportManager.getSharedInstance(this);
    m_UserDefinedWavelengthManagerUI = UserDefinedWavelengthManagerDialog.getSharedInstance(this);

    m_PreviewDashboardPanel = new Dashboard (this);

    ComponentRepository.getSharedInstance().put (ComponentRepository.COMPONENT_DASHBOARD, m_PreviewDashboardPanel);
 
// Applies to BOTH AcquisitionProtocol mode (preview) and Acquisition mode.
    m_PreviewProtocolEditorWizardUI = new ProtocolEditorWizardInternalFramePanel(this);
        ((JComponent)m_PreviewProtocolEditorWizardUI).setMinimumSize (new Dimension (100, 100));
        ComponentRepository.getSharedInstance().put (ComponentRepository.COMPONENT_PROTOCOLWIZARD, (Component)m_PreviewProtocolEditorWizardUI);

    m_PreviewPlateViewerUI = new PlateViewerInternalFramePanel(this);    
    ComponentRepository.getSharedInstance().put (ComponentRepository.COMPONENT_PLATEVIEWER, (Component)m_PreviewPlateViewerUI);
    
    m_ProtocolByChannelImageViewerUI = RendererFactory.createProtocolByChannelRenderer(this);
    ComponentRepository.getSharedInstance().put (ComponentRepository.COMPONENT_PROTOCOL_BYCHANNEL_RENDERER, m_ProtocolByChannelImageViewerUI);        

    m_PreviewProtocolEditorWizardUI.getAcquisitionOptionCardPanel().setImageViewer(m_ProtocolByChannelImageViewerUI);
    
    m_AcquisitionByChannellImageViewerUI = RendererFactory.createAcquisitionByChannelRenderer(this);
    m_AcquisitionByChannellImageViewerUI.setMinimumSize(new Dimension(100, 100));
    m_AcquisitionByChannellImageViewerUI.setName("AcquisitionMultiImageViewer");
    ComponentRepository.getSharedInstance().put (ComponentRepository.COMPONENT_ACQUISITION_BYCHANNEL_RENDERER, m_AcquisitionByChannellImageViewerUI);
    
    // Sent only after the plate viewer exists, so it receives the default plate.
    EventNotifier.getInstance().notifyPlateViewEvent(null, 
            PlateViewEvent.Reason.PLATE_CONFIG_INFO_UPDATE_NEEDED, 
            BoxerConfigEngine.getSharedInstance().defaultPlate());

// COMMON (BOTH ProtocolEntryMode and AcquisionMode)
    m_WavelengthChooserInternalFrame = WavelengthChooserInternalFrame.getSharedInstance(this);

    m_DataReviewOverviewUI = RendererFactory.createDataReviewOverviewRenderer(this);
    m_DataReviewOverviewUI.setMinimumSize(new Dimension(150, m_DataReviewOverviewUI.getPreferredSize().height));
    ComponentRepository.getSharedInstance().put(ComponentRepository.COMPONENT_DATAREVIEW_OVERVIEW, m_DataReviewOverviewUI);

    m_MiniscanColorRenderer = RendererFactory.createMiniscanColorRenderer(this);
    ComponentRepository.getSharedInstance().put (ComponentRepository.COMPONENT_MINISCAN_RENDERER, m_MiniscanColorRenderer);
    
  // The analysis UI will be unlocked when a protocol is changed.
    m_AnalysisUI = new AnalysisInternalFramePanel(this);
    ComponentRepository.getSharedInstance().put (ComponentRepository.COMPONENT_ANALYSISREVIEW, (Component)m_AnalysisUI);

    m_FlatFieldCorrectionInternalFrame = FlatFieldCorrectionDialog.getSharedInstance(this);
    m_ServiceConsoleUI = ServiceConsoleDialog.getSharedInstance(this);

    String ex = m_WavelengthChooserInternalFrame.getWavelengthChooserPanel().getSelectedEmissionFilterName();
    String em = m_WavelengthChooserInternalFrame.getWavelengthChooserPanel().getSelectedExcitationFilterName();
    m_PreviewPlateViewerUI.setPreviewFilterSetNames(em, ex);

// panels with splitters
    m_SDIPane = new JPanel();
    m_SDIPane.setLayout(new CardLayout());

//  PREVIEW
    m_PreviewCardPanel = new JPanel();
    m_PreviewCardPanel.setLayout(new BorderLayout());
     m_SDIPreviewPlateViewerHolder = new JPanel();
    m_SDIPreviewPlateViewerHolder.setLayout(new BorderLayout());

    m_SDIPreviewPlateViewerHolder.add((Component)m_PreviewPlateViewerUI, BorderLayout.CENTER);

    m_SDIPreviewDashboardHolder = new JPanel();
    m_SDIPreviewDashboardHolder.setLayout(new BorderLayout());

    m_SDIPreviewDashboardHolder.add((JPanel)m_PreviewProtocolEditorWizardUI, BorderLayout.CENTER);
    
    // Top: protocol editor wizard; bottom: plate viewer.
    m_WestSplitPane = new IUISplitPane(JSplitPane.VERTICAL_SPLIT, m_SDIPreviewDashboardHolder, m_SDIPreviewPlateViewerHolder);
    
    m_SDIPreviewPanelViewerHolder = new JPanel();
    m_SDIPreviewPanelViewerHolder.setLayout(new CardLayout());
    m_SDIPreviewPanelViewerHolder.add(m_ProtocolByChannelImageViewerUI, TAG_PANEL_VIEWER);
    m_ProtocolByChannelImageViewerUI.setMinimumSize(new Dimension(150, m_ProtocolByChannelImageViewerUI.getPreferredSize().height));

    m_SDIPreviewPanelViewerHolder.setMinimumSize (new Dimension(100,100));

    m_WestSplitPane.setMinimumSize (m_SDIPreviewDashboardHolder.getMinimumSize());

    m_Orientation = com.api.applications.boxer.ui.components.userdefined.FocusFinderZControl.Orientation.HORIZONTAL;

    m_FocusFinderUI = new FocusFinderPanel(this, m_Orientation);

    m_EastPane = new JPanel();
    m_EastPane.setLayout(new BorderLayout());

    m_EastPane.add(m_SDIPreviewPanelViewerHolder, BorderLayout.CENTER);
     m_FfSplitPane = null;

    // The orientation set just above is HORIZONTAL, so the focus finder sits below the image area.
    if (m_Orientation == FocusFinderZControl.Orientation.VERTICAL)
    {
       m_FfSplitPane = new IUISplitPane(JSplitPane.HORIZONTAL_SPLIT, m_FocusFinderUI, m_EastPane);
    }
    else
    {
      m_FfSplitPane = new IUISplitPane(JSplitPane.VERTICAL_SPLIT, m_EastPane, m_FocusFinderUI);
    }
    m_FocusFinderUI.setVisible(false);

    // Resize weight 1.0 gives extra space to the image area rather than to the focus finder.
    m_FfSplitPane.setEnabled(false);
    m_FfSplitPane.setResizeWeight(1.0);

    m_SDIPreviewSplitter = new IUISplitPane(JSplitPane.HORIZONTAL_SPLIT, m_WestSplitPane, m_FfSplitPane);

    m_PreviewCardPanel.add(m_SDIPreviewSplitter, BorderLayout.CENTER);
    m_SDIPane.add(m_PreviewCardPanel, String.valueOf(DISPLAY_MODE_ASSAY_DEVELOPMENT));

//  ACQUISITION
    m_AcquisitionCardPanel = new JPanel();
    m_AcquisitionCardPanel.setLayout(new BorderLayout());

    m_SDIAquisitionPlateViewerHolder = new JPanel();
    m_SDIAquisitionPlateViewerHolder.setLayout(new BorderLayout());

    m_SDIAcquisitionPanelViewerHolder = new JPanel();
    m_SDIAcquisitionPanelViewerHolder.setLayout(new BorderLayout());

    m_AcquisitionHorizontalSplitPane = new IUISplitPane(JSplitPane.HORIZONTAL_SPLIT, m_SDIAquisitionPlateViewerHolder, m_SDIAcquisitionPanelViewerHolder);

    m_AcquisitionCardPanel.add(m_AcquisitionHorizontalSplitPane, BorderLayout.CENTER);

    m_SDIPane.add(m_AcquisitionCardPanel, String.valueOf(DISPLAY_MODE_ACQUISITION));

//  DATA REVIEW
    m_ImageExplorerHolder = new JPanel();
    m_ImageExplorerHolder.setLayout (new BorderLayout());
    
    DataReviewCompositeRenderer imageExplorer = null;
    try 
    {
      // A failure is only logged, leaving the data review splitter without an explorer on its
      // right.
      imageExplorer = getImageExplorerPoolManager().getImageExplorerInstance(this);
      setActiveImageExplorer(imageExplorer);
      ComponentRepository.getSharedInstance().put (ComponentRepository.COMPONENT_DATAREVIEW_RENDERER, imageExplorer);        
    } 
    catch (Exception e) {
      Debug.warn ("Failed to create image explorer", e);
    }
    
    m_DataReviewCardPanel = new JPanel();
    m_DataReviewCardPanel.setLayout(new BorderLayout());

    m_DataReviewHorizontalSplitPane = new IUISplitPane(JSplitPane.HORIZONTAL_SPLIT, m_DataReviewOverviewUI, imageExplorer);
    m_DataReviewCardPanel.add(m_DataReviewHorizontalSplitPane, BorderLayout.CENTER);

    m_SDIPane.add(m_DataReviewCardPanel, String.valueOf(DISPLAY_MODE_DATA_REVIEW));

//  ANALYSIS
    m_AnalysisCardPanel = new JPanel();
    m_AnalysisCardPanel.setLayout(new BorderLayout());

    m_AnalysisCardPanel.add ((Component)m_AnalysisUI, BorderLayout.CENTER);

    m_SDIPane.add(m_AnalysisCardPanel, String.valueOf(DISPLAY_MODE_ANALYSIS));

    // Queued before the constructor's runnable, which later sets this divider to 0.4.
    SwingUtilities.invokeLater(new RunnableWithArgs(m_AcquisitionHorizontalSplitPane)
    {
      public void run()
      {
        ((JSplitPane)getArgs()[0]).setDividerLocation(.3);
      }
    });
  }

  public void hideAcquisitionOverview()
  {
    // Moves the divider fully left so the plate viewer side of the acquisition card is hidden.
    m_AcquisitionHorizontalSplitPane.setDividerLocation(0);
  }

  @Override
  public void paint(Graphics g)
  {
    super.paint(g);
    if (!painted)
    {
      painted = true;

    }

  }

  private void _closeApplication()
  {
    // Saves window layout and size first, so they are kept even when the close is then aborted.
    m_InternalFrameLayoutManager.saveLocationsToPreference();

// schedule storage of current window size and postion
    BoxerPreferences preferences = BoxerPreferences.getSharedInstance();

    Rectangle bounds = getBounds();
    int currentWidth = getWidth();
    int currentHeight = getHeight();

    preferences.setBoxerClientMainFrameWidth(currentWidth);
    preferences.setBoxerClientMainFrameHeight(currentHeight);

    preferences.setBoxerClientMainFrameLocationX(bounds.x);
    preferences.setBoxerClientMainFrameLocationY(bounds.y);

    if (m_ScanManager.isOnLine())
    {
      // Returns when the user keeps the scan running; also returns when the scan was cancelled for
      // shutdown, since the cancel event completes the exit.
      if (_ifPlateScanShouldBeFinishedBeforeShutDown())
      {
        return;
      }

      // If the scan is cancelled, let _disConnectToScannerAndShutDown do the rest closing.
      if (m_ShouldCancelScanAndShutDownClient)
      {
        return;
      }
    }

    if (_ifBackgroundJobsShouldBeFinishedBeforeShutDown())
    {
      return;
    }
    int deconvolutionLogQueueSize = DeconvolutionManager.getSharedInstance().getDeconvolutionQueue().getQueueSize();

    boolean deconvolutionIsBusy = DeconvolutionManager.getSharedInstance().isBusy();
    // Kills leftover deconvolution processes by executable name, chosen by 32- or 64-bit mode.
    if (deconvolutionLogQueueSize > 0 || deconvolutionIsBusy)
    {
      displayStatus("Terminating deconvolution processes...");
      Debug.info(this, "Terminating deconvolution processes...");

      DeconvolutionManager.getSharedInstance().getDeconvolutionQueue().flushQueue();

      BoxerUtil.getSharedInstance().terminateWindowsProcess(Platform.isRunning64BitMode() ? "decon2d_x86_64_scanner.exe" : "decon2d_i386_scanner.exe");
      BoxerUtil.getSharedInstance().terminateWindowsProcess(Platform.isRunning64BitMode() ? "decon3d.exe" : "decon3d_i386_scanner_ge.exe");
    }

    
    AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
    SaveRequest saveResult = SaveRequest.SAVE_OK;
    if (currentProtocol != null)
    {
      BoxerActions.getSharedInstance(this).getSaveProtocolFileAction().applyExcludedFieldsToProtocol(currentProtocol);
      getProtocolEditorWizardUI().retrieveProtocolInfoFromGui();

      String message = null;
      String title = "Save Protocol";
      // An administrator closing an administrator-locked protocol is asked to confirm overwriting
      // the file.
      if (m_Role.equals("Administrator")
          && this.m_CurrentProtocolType == 1)
        if (this.isOriginalProtocolLockedByAdmin())
        {
          message = "The original protocol was locked by an administrator.\nDo you want to overwrite the existing file?";
          title = "Confirm Overwrite";
        }
      saveResult = _saveProtocolWithConfirmation(currentProtocol, message, title);
      // Cancel in the save dialog aborts the whole close.
      if (saveResult == SaveRequest.SAVE_CANCELLED)
      {
        return;
      }
    }
    
    // A running preview scan is cancelled first; its cancel or finish event then disconnects and
    // exits.
    if ( (m_ScanManager.isScanInProcess()) && 
         (m_ScanManager.getScanType()==ImageAcquirationEvent.SCAN_TYPE_PREVIEW_SCAN) ) {
      m_ShouldCancelScanAndShutDownClient=true;
      m_ScanManager.cancelScan();
      displayWaitingDialog(WaitingDialog.MESSAGE_CANCEL_SCAN,null);
      return;
    }
    ConcurrencyManager.s_ThumbnailResizingQueue.flushQueue();
    // A save with warnings leaves the application open so the user can fix the protocol.
    if (saveResult == SaveRequest.SAVE_OK
            || saveResult == SaveRequest.SAVE_CANCELLED)
    {
      m_ScanManager.stopICSPollingThread();
      _disConnectToScannerAndShutDown();
    } 
  }

  private enum SaveRequest {SAVE_OK, SAVE_HAD_WARNINGS, SAVE_CANCELLED};

  /**
   * Exits even if the disconnect fails, after logging the failure.
   */
  private void _disConnectToScannerAndShutDown()
  {
    try
    {
      m_ScanManager.disconnectScanner();
    } catch (Exception e)
    {
      Debug.warn(this, "Failed to disconnect the socket connection", e);
    }
    System.exit(0);
  }

  private void _displayModeChanged()
  {
    m_BoxerMenuBar.displayModeChanged();
    BoxerToolBarData.getInstance().displayModeChanged();
  }

  /**
   * Check if there are any background jobs running. If there are background jobs running, ask the user to decide if they want to shut down
   * the application.
   *
   * @return true if there are background jobs running and the user wants to cancel shutting down at that time,
   *         otherwise, return false.
   */
  private boolean _ifBackgroundJobsShouldBeFinishedBeforeShutDown()
  {
    // Returns true only when background work exists and the user answers No; with no work nothing
    // is asked.
    boolean shouldCancelShutdown = false;
    boolean shouldShutdown = false;
    int deconvolutionQueueSize = DeconvolutionManager.getSharedInstance().getDeconvolutionQueue().getQueueSize();
    boolean deconvolutionIsBusy = DeconvolutionManager.getSharedInstance().isBusy();
    int SavingToNetworkDriveQueueSize = SavingToNetworkDriveManager.getSharedInstance(this).getBackgroundJobQueue().getQueueSize();

    if (deconvolutionIsBusy || deconvolutionQueueSize > 0 || SavingToNetworkDriveQueueSize > 0)
    {
      String message = "There are processing job(s) running in the background.\n"
              + "If " + BaseApplication.getInstance().getApplicationName() + " software is shut down, image files for these jobs will be lost.";

      String logMsg = BaseApplication.getInstance().getApplicationName() + " software is shut down before ";
      if (deconvolutionQueueSize > 0)
      {
        message = message + "\n\n"
                + deconvolutionQueueSize + " deconvolution job(s) are waiting in the processing queue.";
        logMsg = logMsg + deconvolutionQueueSize + " deconvolution job(s) are waiting in the processing queue.";
      }

      if (deconvolutionIsBusy)
      {
        message = message + "\n\nA deconvolution job is being processed.";
        logMsg = logMsg + "1 deconvolution job is being processed.";
      }

      if (SavingToNetworkDriveQueueSize > 0)
      {
        message = message + "\n\n" + SavingToNetworkDriveQueueSize + " saving to network drive job(s) are waiting in the processing queue.";
        logMsg = logMsg + SavingToNetworkDriveQueueSize + " saving to network drive job(s) are waiting in the processing queue.";
      }

      shouldShutdown = JOptionPane.showConfirmDialog(this, message
              + "\n\nDo you still want to shut down the " + BaseApplication.getInstance().getApplicationName() + " software?",
              BaseApplication.getInstance().getApplicationName() + " software shut down confirmation",
              JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
      if (shouldShutdown)
      {
        shouldCancelShutdown = false;
        Debug.warn(this, logMsg);
      } else
        shouldCancelShutdown = true;

    }
    return shouldCancelShutdown;
  }

  /**
   * Check if there is a plate scan running. If so, ask the user to decide what to do with the plate scan.
   *
   * @return true if a plate scan is running and the user decided to finish the plate scan first,
   *         otherwise, return false.
   */
  private boolean _ifPlateScanShouldBeFinishedBeforeShutDown()
  {
    // Clears the cancel-and-exit flag first; when a plate scan runs and the user confirms, the
    // scan is cancelled and the flag set, so _closeApplication returns and the cancel event
    // finishes the exit.
    boolean shouldCancelShutdown = false;
    m_ShouldCancelScanAndShutDownClient = false;

    if (m_ScanManager.isScanInProcess() && m_ScanManager.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN)
    {
      String message = "A plate scan is running at this moment,\n"
              + "if " + BaseApplication.getInstance().getApplicationName() + " software is shut down, resulting image files could be lost!";

      String logMsg = BaseApplication.getInstance().getApplicationName() + " software is shut down before plate scan is finished";

      boolean shouldShutdown = JOptionPane.showConfirmDialog(this, message
              + "\n\nDo you still want to shut down the " + BaseApplication.getInstance().getApplicationName() + " program?",
              BaseApplication.getInstance().getApplicationName() + " program shut down confirmation",
              JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
      if (shouldShutdown)
      {
        shouldCancelShutdown = false;
        Debug.warn(this, logMsg);
      } else
        shouldCancelShutdown = true;

      if (m_ScanManager.isScanInProcess())
      {
        if (!shouldCancelShutdown)
        {
          // If the scan is cancelled, let _disConnectToScannerAndShutDown do the rest closing.
          m_ShouldCancelScanAndShutDownClient = true;
          m_ScanManager.cancelScan();
          ReviewScanManager.getInstance().setAnalysisStopRequested(true);
          displayWaitingDialog(WaitingDialog.MESSAGE_CANCEL_SCAN, null);
        }
      }

    }

    return shouldCancelShutdown;
  }

  private void _init()
  {
    // The glass pane is installed first so cursor requests during construction have a target.
    m_GlassPane = new BoxerGlassPane();
    m_GlassPane.setOpaque(false);
    m_GlassPane.setVisible(true);
    this.setGlassPane(m_GlassPane);

    // Tool tips stay up for 20 seconds.
    ToolTipManager.sharedInstance().setDismissDelay(20000);

    //set the current default color scheme
    PreferenceConfigInfo.getSharedInstance().setColorScheme (this, 
          PreferenceConfigInfo.getSharedInstance().getColorScheme(), true);
    
    UIManager.getDefaults().put ("Tree.leftChildIndent", new Integer (5));

    BoxerAppWindow.this.setTitle("");
    // The window listener below calls _closeApplication, which decides whether to close at all.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    // initialize the application
    m_App = BaseApplication.getInstance();
    m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();

    
    m_BoxerImageProcessEventListeners = new Vector();
    m_FlatFieldCorrectionEventListeners = new Vector();

    // get all the ini file values
    m_IsYAxisInverted = m_AppInfo.isYAxisInverted();

    m_TimePointFormatter = new NumberFormatter (new DecimalFormat("###########0.000"));
    m_TimePointFormatter.setValueClass(Double.TYPE);

    m_Scanner = ICScanner.getSharedInstance();

    m_Scanner.addFaultListener(this);


    m_ScanManager = ScanManager.getSharedInstance(this);
    ReviewScanManager.getInstance(this);
    TimeSeriesInfoDialog.getInstance(this);

    m_ImageExplorerPoolManager = new ImageExplorerPoolManager();
    m_InternalFrameLayoutManager = InternalFrameLayoutManager.getSharedInstance(this);
    // load the icon for this frame

    String iconPath = null;
    // The icon depends on the product variant; a missing icon falls back to a generic one, and
    // with neither available the default is kept.
    if (BaseApplication.isLynx())
      iconPath = "/images/cytell_utility_app_32.gif";
    else if (BaseApplication.isBearCub())
      iconPath = "/images/cytell_analyzer_app_32.gif";
    else
      iconPath = "/images/" + m_App.getApplicationName() + " icon 64.gif";
    m_FrameIcon = com.api.framework.util.SimpleImageIcon.loadImageIcon(iconPath);
    
    if (m_FrameIcon == null)
      m_FrameIcon = SimpleImageIcon.loadImageIcon ("/images/app_fallback_icon.gif");
    if (m_FrameIcon != null)
    {
      setIconImage(m_FrameIcon.getImage());
    }


    // position and size the main frame from preferences (if available)
    BoxerPreferences preferences = BoxerPreferences.getSharedInstance();
    
    int boxerClientMainFrameWidth = preferences.getBoxerClientMainFrameWidth();
    int boxerClientMainFrameHeight = preferences.getBoxerClientMainFrameHeight();
    int boxerClientMainFrameLocationX = preferences.getBoxerClientMainFrameLocationX();
    int boxerClientMainFrameLocationY = preferences.getBoxerClientMainFrameLocationY();

    int width = PREFERRED_WIDTH;
    int height = PREFERRED_HEIGHT;
    
    // The stored size is used only when both width and height were saved; -1 means not saved.
    if (boxerClientMainFrameWidth != -1 && boxerClientMainFrameHeight != -1) {
      width = boxerClientMainFrameWidth;
      height = boxerClientMainFrameHeight;
    }
    
    Rectangle virtualDisplaySize = _calcVirtualDisplaySize();
    Rectangle windowBounds = new Rectangle(boxerClientMainFrameLocationX, boxerClientMainFrameLocationY, width, height);
      // The stored position is reused only when it was saved and the window rectangle overlaps
      // some screen; otherwise the window is centred and maximised, as after a monitor that held
      // it is removed.
      if (virtualDisplaySize.intersects(windowBounds) && boxerClientMainFrameLocationX != -1 && boxerClientMainFrameLocationY != -1)
      {
        setBounds (boxerClientMainFrameLocationX, 
                boxerClientMainFrameLocationY,
                width,
                height);

        setPreferredSize(new Dimension(width, height));
    }
    else {
      GuiUtil.centerWindow (this, width, height);
      this.setExtendedState(JFrame.MAXIMIZED_BOTH);
    }

    // Tool bar data must exist before the panels and the menu bar are built.
    BoxerToolBarData.initInstance(this);
    Container contentContainer = getContentPane();

    _buildPanels();
    contentContainer.add(m_SDIPane, BorderLayout.CENTER);

    _buildComponents();

    m_Status = new IUIStatusLabel("    ", SwingConstants.LEFT);

    JPanel statusContainer = new JPanel();
    // The negative insets shrink the status bar by 4 pixels top and bottom.
    statusContainer.setBorder(new CompoundBorder (GuiUtil.etchedBorder, new EmptyBorder(-4, 0, -4, 0)));
    statusContainer.setLayout(new BorderLayout());
    statusContainer.add(m_Status, BorderLayout.CENTER);

    m_StatusExtras = new JPanel();
    m_StatusExtras.setBorder(BorderFactory.createEmptyBorder(-4,0,-4,0));
    
    m_ProgressBar = new JProgressBar(0, 100);
    m_ProgressBar.setPreferredSize(new Dimension(250, m_ProgressBar.getPreferredSize().height));
    m_ProgressBar.setStringPainted(true);
    m_ProgressBar.setVisible(false);

    m_StatusExtras.add (m_ProgressBar);
    
    m_IconTray = new JPanel();
    CompoundBorder etched = new CompoundBorder (BorderFactory.createLoweredBevelBorder(), new EmptyBorder(-4, 0, -4, 0)); 
    m_IconTray.setBorder(etched);

    ImageIcon plateHeaterOffStatusIcon = new ImageIcon();
    plateHeaterOffStatusIcon.setImage(s_PlateHeaterOffStatusImage);
    m_HeaterStatusIcon = new JLabel(plateHeaterOffStatusIcon);
    m_HeaterStatusIcon.setToolTipText(PLATE_HEATER_OFF);

    ImageIcon doorOpenUnlockedStatusIcon = new ImageIcon();
    doorOpenUnlockedStatusIcon.setImage(s_DoorOpenUnlockedStatusImage);
    m_DoorStatusIcon = new JLabel(doorOpenUnlockedStatusIcon);
    m_DoorStatusIcon.setToolTipText(SCANNER_DOOR_IS_OPEN);

    ImageIcon co2OffStatusIcon = new ImageIcon();
    co2OffStatusIcon.setImage(s_Co2OffStatusImage);
    m_Co2StatusIcon = new JLabel(co2OffStatusIcon);
    m_Co2StatusIcon.setToolTipText(CO2_OFF);

    // License icons appear only for licensed features; the door icon always follows, heater and
    // CO2 icons only on hardware that has them.
    if (ScanManager.getSharedInstance().is3DDeconvolutionFeatureLicensed())
    {
      ImageIcon licenseIcon = new ImageIcon();
      licenseIcon.setImage(s_3DDLicenseImage);
      m_3DDLicenseIcon = new JLabel (licenseIcon);
      m_3DDLicenseIcon.setToolTipText("You have a valid license for the 3D deconvolution feature.");
      m_IconTray.add(m_3DDLicenseIcon);
    }

    if (ScanManager.getSharedInstance().isBrightFieldLicensed()) 
    {
      ImageIcon licenseIcon = new ImageIcon();
      licenseIcon.setImage(s_BFLicenseImage);
      m_TledLicenseIcon = new JLabel(licenseIcon);
      m_TledLicenseIcon.setToolTipText("You have a valid license for basic BrightField imaging.");
      m_IconTray.add(m_TledLicenseIcon);
    }

    if (ScanManager.getSharedInstance().isIatia_QPI_Licensed())
    {
      ImageIcon licenseIcon = new ImageIcon();
      licenseIcon.setImage(s_TledLicenseImage);
      m_TledLicenseIcon = new JLabel(licenseIcon);
      m_TledLicenseIcon
              .setToolTipText("You have a valid license for BrightField imaging based on Iatia image processing (DIC & Phase Contrast)");
      m_IconTray.add(m_TledLicenseIcon);
    }

    if (ScanManager.getSharedInstance().isPlateHeatingLicensed())
    {
      ImageIcon licenseIcon = new ImageIcon();
      licenseIcon.setImage(s_PlateHeatingLicenseImage);
      m_PlateHeatingLicenseIcon = new JLabel(licenseIcon);
      m_PlateHeatingLicenseIcon.setToolTipText("You have a valid license for the Environmental Control feature.");
      m_IconTray.add(m_PlateHeatingLicenseIcon);
    }

    m_IconTray.add(m_DoorStatusIcon);

    if (BaseApplication.getInstance().hasPlateHeater())
      m_IconTray.add(m_HeaterStatusIcon);

    if (BaseApplication.getInstance().mayHaveGasFlowControl())
      m_IconTray.add(m_Co2StatusIcon);
   
    m_StatusExtras.add(m_IconTray);

    statusContainer.add(m_StatusExtras, BorderLayout.EAST);

    contentContainer.add(statusContainer, BorderLayout.SOUTH);

    // The balloon is attached to the status label and opens above it to the right.
    m_StatusTipStyle = new BoxerBalloonTipRoundedStyle(10, 10, 3, new Color(0xfe, 0xff, 0xdd), Color.BLACK);
    m_StatusTip = new BoxerBalloonTip(m_Status, "", "", m_StatusTipStyle, BoxerBalloonTip.Orientation.ABOVE_RIGHT, BoxerBalloonTip.AttachLocation.ALIGNED, 10, 15, false);
    m_StatusTip.setIcon(SimpleImageIcon.loadImageIcon ("/images/info.png"));
    m_StatusTip.setIconTextGap (10);

    // add the window listener to terminate cleanly when  user closes this frame
    this.addWindowListener(new WindowAdapter()
    {

      // All close requests go through _closeApplication.
      public void windowClosing(WindowEvent windowEvent)
      {
        _closeApplication();
      }
    }); // addWindowListener


    //Add a listener for the ctrl key
    _addKeyListener();

    // Listeners are registered after the UI exists, so events cannot reach missing panels.
    m_Scanner.addScannerEventListener(this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.NAME_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.DEVICE_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.MAINFRAME_REQUEST_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.LOCK_STATE_PROPERTY, this, 0);
    
    setCursor(Cursors.DEFAULT_CURSOR);
    PerformanceManager.getSharedInstance();

    // Runs last because it updates the plate viewer, wizard, robotics dialog and tool bar.
    createNewProtocol();
  }
  /**
   * saves the current {@code AquisitionProtocol} to a protocol file
   * or simply ignores the request when the protocol was not modified.
   * A dialog shows up asking for confirmation before saving.
   */
  private SaveRequest _saveProtocolWithConfirmation(final AcquisitionProtocol protocol, final String msg, final String title)
  {
    // Prompts only when the protocol has change codes; otherwise it returns SAVE_OK without
    // saving.
    SaveRequest saveResult = SaveRequest.SAVE_OK;
    if (protocol == null) return saveResult;

    String messageText;
    if (msg != null && !msg.trim().equals("")) {
      messageText = msg;
    }
    else {
      if (protocol.getNameP() != null && protocol.getNameP().length() >= 1) {
        messageText = "Save the current protocol (\"" + protocol.getNameP() + "\") before exiting?";
      }
      else {
        messageText = "Save the current protocol before exiting?";
      }
    }

    String messageTitle = "Message";
    if (title != null && !title.trim().equals("")) {
      messageTitle = title;
    }

    if (protocol.hasChangeCode ())
    {
      // Logs the first change code; debug mode 4 also lists every code.
      Debug.info ("Protocol change code " + protocol.getChangeCodes(false).get(0).m_Name + " while saving before exit.");

      // debug mode 4 lists every change code
      if (Debug.getDebugMode() == 4)
      {
        for (ProtocolChange change : protocol.getChangeCodes(true))
          Debug.debug("   Additional change code: " + change.m_Name);
      }
      
      int response =  SaveConfirmWithDetailsDialog.showDialog(this, messageTitle, messageText, 
              protocol.getChangeCodeDetailsText(), 1);

      // Cancel aborts the close; No returns SAVE_OK with nothing saved.
      if (response == JOptionPane.CANCEL_OPTION) {
        return SaveRequest.SAVE_CANCELLED;
      }
      
      if (response == JOptionPane.YES_OPTION) {
        
        int canSaveRetCd = BoxerActions.getSharedInstance(this).getSaveProtocolFileAction().validateProtocol(protocol, SaveProtocolFileAction.Reason.SAVE_PROTOCOL);
        // Validation code 1 reports an incomplete protocol, any other non-zero code an invalid
        // one; both return SAVE_HAD_WARNINGS, as does a failed file write.
        if (canSaveRetCd != 0) {
          saveResult = SaveRequest.SAVE_HAD_WARNINGS;
          JOptionPane.showMessageDialog (this, BoxerActions.getSharedInstance(this).getSaveProtocolFileAction().getReport().toString(),
                  canSaveRetCd == 1 ? "The protocol is incomplete." : "The protocol is invalid.",
                  JOptionPane.INFORMATION_MESSAGE);
        }
        else {
          if (BoxerActions.getSharedInstance(this).getSaveProtocolFileAction().saveProtocolToFile(protocol, 
            false, false))
            saveResult = SaveRequest.SAVE_OK;
          else
            saveResult = SaveRequest.SAVE_HAD_WARNINGS;
        }
      }
    }
    
    return saveResult;
  }
  /**
   * @param accessed - was current protocol recently accessed?
   */
  public void setProtocolAccessed(boolean accessed)
  {
      // Marking the protocol as accessed restores the saved preview protocol when one exists.
      m_ProtocolAccess = accessed;
      if (m_ProtocolAccess)
      {
         resetPreviewProtocol();
      }
      m_ProtocolAccess = accessed;
  }

  /**
   * An unknown state shows an empty icon with an empty tool tip.
   */
  public void updateDoorIcon(BoxerConfigConstants.DoorState doorState)
  {
    ImageIcon newDoorIcon = new ImageIcon();
    String newToolTip = "";
    switch (doorState)
    {
      case DOOR_OPEN_UNLOCKED:
        newToolTip = SCANNER_DOOR_IS_OPEN;
        newDoorIcon.setImage(s_DoorOpenUnlockedStatusImage);
        break;
      case DOOR_CLOSED_LOCKED:
        newToolTip = SCANNER_DOOR_IS_CLOSED;
        newDoorIcon.setImage(s_DoorClosedLockedStatusImage);
        break;
      case DOOR_CLOSED_UNLOCKED:
        newToolTip = SCANNER_DOOR_IS_CLOSED;
        newDoorIcon.setImage(s_DoorClosedUnlockedStatusImage);
        break;
      default:
        break;
    }

    m_DoorStatusIcon.setIcon(newDoorIcon);
    m_DoorStatusIcon.setToolTipText(newToolTip);
  }

  public void updateHeaterIcon(Boolean isOn)
  {
    ImageIcon newheaterIcon = new ImageIcon();
    String newToolTip = "";
    // Updates icon and tool tip together so they always match.
    newheaterIcon.setImage((isOn) ? s_PlateHeaterOnStatusImage : s_PlateHeaterOffStatusImage);
    newToolTip = (isOn) ? PLATE_HEATER_ON : PLATE_HEATER_OFF;

    m_HeaterStatusIcon.setIcon(newheaterIcon);
    m_HeaterStatusIcon.setToolTipText(newToolTip);
  }

  public void updateCo2Icon(Boolean isOn)
  {
    ImageIcon newheaterIcon = new ImageIcon();
    String newToolTip = "";
    newheaterIcon.setImage((isOn) ? s_Co2OnStatusImage : s_Co2OffStatusImage);
    newToolTip = (isOn) ? CO2_ON : CO2_OFF;

    m_Co2StatusIcon.setIcon(newheaterIcon);
    m_Co2StatusIcon.setToolTipText(newToolTip);
  }

  @Override
  public void lockStateModified(LockStateModifiedEvent event)
  {
}

  /**
   * Updates tray icons from scanner status events; the door branch only reports open or
   * closed-unlocked, so the locked image appears only when updateDoorIcon is called elsewhere.
   */
  public void ScannerStatusChanged(ICScannerEvent event)
{
    int eventId = event.getEventID();
    if (eventId == ICScannerEvent.EID_CO2_STATUS_CHANGED) // CO2 status
    {
      Boolean isOn = m_Scanner.getCO2().isCO2On();
      updateCo2Icon(isOn);
    }
    else if (eventId == ICScannerEvent.EID_PLATE_HEATER_STATUS_CHANGED) // plate heater status
    {
    Boolean isOn = m_Scanner.getPlateHeater().isPlateHeaterOn();
    updateHeaterIcon(isOn);
    }
  else if (eventId == ICScannerEvent.EID_LOAD_STATUS_CHANGED) // door status
  {
    BoxerConfigConstants.DoorState newState = m_Scanner.getLoadStatus().isDoorOpen() ? BoxerConfigConstants.DoorState.DOOR_OPEN_UNLOCKED : BoxerConfigConstants.DoorState.DOOR_CLOSED_UNLOCKED;
      updateDoorIcon(newState);
    }
  }

  
 /**
  * returns the minimum rectangle that covers all physical monitors
  * @return the virtual monitor
  */
  Rectangle _calcVirtualDisplaySize()
{
    // Unites the bounds of every configuration of every screen, starting from an empty rectangle
    // at the origin; screens at (-1920, 0) and (0, 0), each 1920 by 1080, give (-1920, 0, 3840,
    // 1080).
    Rectangle virtualBounds = new Rectangle();
    GraphicsEnvironment ge = GraphicsEnvironment
            .getLocalGraphicsEnvironment();
    GraphicsDevice[] gs = ge.getScreenDevices();   
    for (int j = 0; j < gs.length; j++) { 
      GraphicsDevice gd = gs[j]; 
      GraphicsConfiguration[] gc =  
        gd.getConfigurations();
      for (int i=0; i < gc.length; i++) {
	virtualBounds = virtualBounds.union(gc[i].getBounds()); 
      }
    }
    return virtualBounds;
  }
  
    /**
     * Glass pane installed in _init; setCurrentCursor attaches and resetCurrentCursor detaches a
     * mouse adapter on it.
     */
    private class BoxerGlassPane extends JComponent
  {

      @Override
      public boolean contains(int x, int y)
      {
        // A point counts as inside only when it falls on a child component, so with no children
        // the pane is never the hit-test target.
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++)
        {
            Component c = components[i];
            if (c.contains(SwingUtilities.convertPoint(this, x, y, c)))
            {
                return true;
            }
        }
            return false;
        }
    }

  /**
   * Counts down to the next time-series time point in the status line once a second, updating the
   * progress bar on each tick.
   */
  private class DisplayTimeSeriesWaitingTimeThread extends Thread
  {

    private long m_EndWaitTime_ms = 0;

    private boolean m_Abort = false;

    private ImageAcquirationEvent m_Event = null;

    private String m_WaitStatusString = null;

    public DisplayTimeSeriesWaitingTimeThread(ImageAcquirationEvent event)
    {
      m_EndWaitTime_ms = 0;
      m_Abort = false;
      m_Event = event;
      m_WaitStatusString = "";
      // Without a time point or well the end time stays 0, so run exits at once and just blanks
      // the status.
      if (event.getTimePoint() == null
              || event.getCurrentWellInfo() == null)
        return;
      try
      {
        // The end time is fixed at construction from the event's wait time.
        m_EndWaitTime_ms = System.currentTimeMillis() + event.getTimeSeriesWaitTime_ms();
        m_WaitStatusString = "Waiting until time " + (event.getTimePointIndex() + 1)
                + " (" + String.format("%.1f", event.getTimePoint().getPlannedAcqTime_sec()) + " secs)"
                + " at well " + event.getCurrentWellInfo().getWellID();
        if (event.getTimeSeriesWellGroupNum() > 0)
        {
          m_WaitStatusString += " (scan group " + event.getTimeSeriesWellGroupNum() + ")";
        }
      } 
      catch (Exception e)
      {
        m_WaitStatusString = "";// out of range checks 
      }
    }

    public void abort()
    {
      m_Abort = true;
    }

    public void run()
    {
      long remainingTime_ms = m_EndWaitTime_ms - System.currentTimeMillis();
      // Stops once 1015 ms or less remain or after abort; a 25-second wait shows 25 down to 1,
      // recording 20, 10 and 9 through 1 in the history.
      while (remainingTime_ms > 1015 && !m_Abort)
      {
        long remainingTime_sec = remainingTime_ms / 1000;
        // Reduce how often status messages are published if it is a long wait
        boolean storeTheToolTip = true;
        // Above 9 seconds only multiples of 10 enter the history, so a long wait does not flood
        // it.
        if (remainingTime_sec > 9 && remainingTime_sec % 10 != 0)
          storeTheToolTip = false;
        displayStatus(m_WaitStatusString + "  " + remainingTime_sec + "...", storeTheToolTip);
        _updateProgressBar();
        try
        {
          Thread.sleep(1000);
        } 
        catch (Exception e)
        {
        }
        remainingTime_ms = m_EndWaitTime_ms - System.currentTimeMillis();
      }
      // Blanks the status line when the wait ends or is aborted.
      displayStatus("  ");
    }
  }

  /**
   * Applies a computed lock type to the panels; updateUI runs it on the event thread.
   */
  private class UpdateUIRunnable implements Runnable
  {
    private final int protocolType;
    private final AcquisitionProtocol protocol;
    
    private UpdateUIRunnable(int protocolType, AcquisitionProtocol protocol) 
    {
      this.protocolType = protocolType;
      this.protocol     = protocol;
    }
    
    public void run()
    {
      // protocol type 1 is admin locked
      if (protocolType == 1)
      {
        getProtocolEditorWizardUI().lockUI();
        getDashboardUI().lockUI();
        BoxerToolBarData.getInstance().setEnableSaveProtocolButton(false);
        BoxerAppWindow.this.getWavelengthChooserInternalFrame().getWavelengthChooserPanel().lockUI();
        getAnalysisUI().lockUI();
        FullScreenOcularViewWindow fullScreenOcularViewWindow = BoxerToolBarData.getInstance().getFullScreenOcularViewWindow();
        if (fullScreenOcularViewWindow != null)
          fullScreenOcularViewWindow.getWavelengthChooserPanel().lockUI();
      }
      else if (com.api.applications.boxer.managers.PasswordManager.getSharedInstance().protocolPasswordExists(protocol.getEncryptedPassword())) 
      {
        getDashboardUI().lockUI();
        getProtocolEditorWizardUI().lockUI();
        BoxerAppWindow.this.getWavelengthChooserInternalFrame().getWavelengthChooserPanel().lockUI();
        FullScreenOcularViewWindow fullScreenOcularViewWindow = BoxerToolBarData.getInstance().getFullScreenOcularViewWindow();
        if (fullScreenOcularViewWindow != null)
          fullScreenOcularViewWindow.getWavelengthChooserPanel().lockUI();
        BoxerToolBarData.getInstance().setEnableSaveProtocolButton(false);
        EventNotifier.getInstance().notifyProtocolLockStateModified(protocol, LockStateModifiedEvent.Reason.PASSWORD_ADDED);
      }
      else
      {
        getProtocolEditorWizardUI().unlockUI();
        BoxerToolBarData.getInstance().setEnableSaveProtocolButton(true);
        BoxerAppWindow.this.getWavelengthChooserInternalFrame().getWavelengthChooserPanel().unlockUI();
        getAnalysisUI().unlockUI();
        FullScreenOcularViewWindow fullScreenOcularViewWindow = BoxerToolBarData.getInstance().getFullScreenOcularViewWindow();
        if (fullScreenOcularViewWindow != null)
          fullScreenOcularViewWindow.getWavelengthChooserPanel().unlockUI();
        BoxerToolBarData.getInstance().setEnableSaveProtocolButton(true);
        EventNotifier.getInstance().notifyProtocolLockStateModified(protocol, LockStateModifiedEvent.Reason.PASSWORD_REMOVED);
      }
      // Refreshes that run for every lock type: editor, acquisition filter list, session dialog,
      // laser autofocus dialog, plate image, scan setup and flat-field status.
      BoxerAppWindow.this.m_PreviewProtocolEditorWizardUI.updateGUI();
      updateMultiChannelImageViewerWavelengthInfo(m_AcquisitionByChannellImageViewerUI);
      AcquisitionSessionDialog.getSharedInstance(BoxerAppWindow.this).clearAnnotation();
      AcquisitionSessionDialog.getSharedInstance(BoxerAppWindow.this).setReviewScanProtocol(protocol.getReviewScanProtocol().isUseReviewScanProtocol());
      LaserAutoFocusSetupDialog.getSharedInstance(BoxerAppWindow.this).refresh();
      getPlateViewerUI().getPlateViewerPanel().getBaseImageDisplayPanel().redrawImage();
      // clear the image shown by the protocol-by-channel viewer
      BoxerAppWindow.getProtocolByChannelRenderer().set5DImage(null);
      updateScanSetupInfo(BoxerAppWindow.this.getScanManager().getScanSetupInfo ());
      BoxerAppWindow.this.getFlatFieldCalibrationManager().checkExistingFFCFileStatus();
        
      // The title is rebuilt from the protocol's name and file.
      BoxerAppWindow.this.setTitle(protocol.getNameP(), protocol.getFileP());
    }
  }
  
}
