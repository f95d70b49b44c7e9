/*
 * Shows the plate viewer as a layered work area, with toolbars on the north and east sides and a
 * strip of mode toggles above it. The plate viewer panel fills the area, and a current-well
 * overlay can sit in a chosen corner on top of it. The constructor builds the plate viewer panel
 * first and passes it to every toolbar, then registers for pixel size and UI mode notifications.
 * It also installs a toolkit-wide AWT listener that turns arrow, space, Escape, Ctrl and Shift
 * keys into stage moves, snapshots, mini scans and operation status changes. The operation status
 * in m_CurrentStatus is the shared state: it changes only through setCurrentOperation, which also
 * tells the plate viewer panel to refresh. The nested ModePanel shows its Imaging/Point Selection
 * toggles only in assay development mode, on the Fields page, with point list field spacing.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.PixelSizeEvent;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.events.UIModeEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.listeners.PixelSizeListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.applications.boxer.listeners.UIModeListener;
import com.api.applications.boxer.managers.PlateViewerManager;
import com.api.applications.boxer.ui.actions.MiniScanAction;
import com.api.applications.boxer.ui.actions.MoveStageAction;
import com.api.applications.boxer.ui.actions.MoveStageAction.MoveDirection;
import com.api.applications.boxer.ui.actions.MoveStageAction.MoveType;
import com.api.applications.boxer.ui.actions.SnapshotChannelAction;
import com.api.applications.boxer.ui.components.PlateViewerInternalFrameToolBar;
import com.api.applications.boxer.ui.components.PlateViewerInternalFrameToolBar2;
import com.api.applications.boxer.ui.components.PlateViewerInternalFrameToolBar3;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.plateviewer.CurrentWellPanel;
import com.api.applications.boxer.ui.panels.plateviewer.FineTuningPanel;
import com.api.applications.boxer.ui.panels.plateviewer.PlateViewerPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel.FieldSpacingType;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * The Plate Viewer Frame Panel is the GUI window panel that displays the plate viewer.
 */
@SuppressWarnings("serial")
public class PlateViewerInternalFramePanel extends JPanel implements IPlateViewerUI, AncestorListener, PixelSizeListener, UIModeListener {

    /**
     * Static, so it is shared by every instance: only the first panel ever added to a displayed
     * hierarchy moves the viewer home, and later instances or re-additions skip it.
     */
    static boolean s_Init = false;

    /** The preview binning used in Preview Pictures */
    private int m_PreviewBinning;

    /** The preview exposure used in Preview Pictures */
    private float m_PreviewExposure;

    /**
     * The main application window for the Boxer application.
     */
    private BoxerAppWindow m_MainFrame;

    /** The user logged in for the session */
    private String m_User;

    /** The user's role */
    private String m_Role = "Default";

    /** The current status of the main application window */
    private OperationStatus m_CurrentStatus = OperationStatus.OPERATION_NONE;

    /** Is the ctrl key down? */
    private boolean m_CtrlKeyIsOn;

    /** Is the shift key down? */
    private boolean m_ShiftKeyIsOn;

    /** The toolbar buttons for the Plate Viewer */
    private PlateViewerInternalFrameToolBar m_PlateViewerInternalFrameToolBar;

    /**
     * Toolbar placed on the east side; it also owns the current well position, fine tuning and
     * preview parameter setup panels that this class reaches through it.
     */
    private PlateViewerInternalFrameToolBar2 m_PlateViewerInternalFrameToolBar2;

    /**
     * Toolbar placed at the east end of the north strip; like toolbar 2 it receives role
     * permissions, which the west toolbar does not.
     */
    private PlateViewerInternalFrameToolBar3 m_PlateViewerInternalFrameToolBar3;

    /** The panel that holds all of the GUI components for the plate viewer */
    private JLayeredPane m_WorkingPanel;

    /** The panel that holds the main plate viewer window */
    private PlateViewerPanel m_PlateViewerPanel;

    /** The panel that displays information about the current well */
    private CurrentWellPanel m_CurrentWellPanel;

    /** Info/Warning message displayed to the GUI user of the Plate Viewer UI */
    private String m_Status;

    /** Is the current well panel shown? */
    private boolean m_CurrentWellShown = false;

    /** The point selection/imaging panel above the plate viewer */
    private ModePanel m_ModePanel;

    /**
     * Constructor.
     * 
     * @param mainFrame The main window for Boxer
     */
    public PlateViewerInternalFramePanel(BoxerAppWindow mainFrame) {
        super();
        // Makes the panel focusable so the mouse adapter's requestFocusInWindow on pointer entry
        // can succeed.
        setFocusable(true);
        addMouseListener(new PlateViewerMouseAdapter());
        addAncestorListener(this);

        m_MainFrame = mainFrame;

        setLayout(new BorderLayout());
        m_WorkingPanel = new JLayeredPane();
        m_WorkingPanel.setLayout(new GridBagLayout());
        add(m_WorkingPanel, BorderLayout.CENTER);

        // Get the slide info
        ICSlide slide = ICScanner.getSharedInstance().getSlide();
        // Slide size in microns from the scanner's shared slide, read once at construction; later
        // slide changes are not picked up here.
        double slideW_microns = slide.getSlideWidth_um();
        double slideH_microns = slide.getSlideHeight_um();
        // Divides by 100 and truncates toward zero before passing the size to the viewer, so
        // 25,400.0 microns becomes 254 and 99.9 microns becomes 0.
        int dispSlideW_microns = (int) (slideW_microns / 100.0);
        int dispSlideH_microns = (int) (slideH_microns / 100.0);

        // Create the plate viewer panel
        CompoundBorder blackline = new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(0, 0, 0, 0));
        // Created before the toolbars because each toolbar constructor receives this panel.
        m_PlateViewerPanel = new PlateViewerPanel(mainFrame, this, dispSlideW_microns, dispSlideH_microns);
        m_PlateViewerPanel.setBorder(blackline);

        // Create the toolbar at the Left
        m_PlateViewerInternalFrameToolBar = new PlateViewerInternalFrameToolBar(mainFrame, this, m_PlateViewerPanel);

        // Create the toolbar at the East
        m_PlateViewerInternalFrameToolBar2 = new PlateViewerInternalFrameToolBar2(mainFrame, this, m_PlateViewerPanel);

        // Create the toolbar at the right
        m_PlateViewerInternalFrameToolBar3 = new PlateViewerInternalFrameToolBar3(mainFrame, this, m_PlateViewerPanel);

        // Create the Current Well Display panel
        m_CurrentWellPanel = new CurrentWellPanel(mainFrame, this);
        // Moves the overlay whenever the corner selection in toolbar 2's position panel changes,
        // even while the overlay is hidden, so it appears in the right place when shown.
        ChangeListener cl = new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                _setCurrentWellDisplayPosition();
            }
        };
        m_PlateViewerInternalFrameToolBar2.getCurrentWellPositionPanel().addChangeListener(cl);
        // The overlay and the viewer share grid cell (0,0). The overlay has zero weight and no
        // fill, so it keeps its preferred size and sits at its anchor corner, while the viewer
        // stretches over the whole cell.
        m_WorkingPanel.add(m_CurrentWellPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(1, 1, 24,
                24), 0, 0));
        // Starts hidden; only toggleCurrentWellPanel and setMode make it visible.
        m_CurrentWellPanel.setVisible(false);
        // Layer -1 is below the viewer's default layer 0, so the hidden overlay cannot cover the
        // viewer. Showing it moves it to layer 1, above the viewer.
        m_WorkingPanel.setLayer(m_CurrentWellPanel, -1);

        // Add the PlateViewerPanel to the GridBag working Panel
        m_WorkingPanel.add(m_PlateViewerPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1),
                0, 0));
        // Layer 0 is the reference the overlay's -1 and 1 layers are measured against.
        m_WorkingPanel.setLayer(m_PlateViewerPanel, JLayeredPane.DEFAULT_LAYER.intValue());
        
        // North strip with toolbar 1 on the west, the mode toggles in the centre and toolbar 3 on
        // the east.
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout());
        northPanel.add(m_PlateViewerInternalFrameToolBar, BorderLayout.WEST);

        // Add the point selection/imaging button panel above the plate viewer
        m_ModePanel = new ModePanel();
        northPanel.add(m_ModePanel, BorderLayout.CENTER);
        northPanel.add(m_PlateViewerInternalFrameToolBar3, BorderLayout.EAST);
        add(northPanel, BorderLayout.PAGE_START);

        // Add the toolbars to the plate viewer
        add(m_PlateViewerInternalFrameToolBar2, BorderLayout.EAST);
        
        // Add a listener for the key events (ctrl & shift)
        _addKeyListener();

        // Registration routes pixel size events to pixelSizeChanged and UI mode events to
        // uiModeChange on this instance.
        EventNotifier.getInstance().addPropertyListener(EventNotifier.PIXEL_SIZE_PROPERTY, this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.UIMODE_PROPERTY, this);        
    }

    /**
     * @return the minimum size for the panel for proper display
     */
    public Dimension getMinimumSize() {
        // Fixed 50 by 100 minimum, so an enclosing layout may shrink the panel down to that size.
        return new Dimension(50, 100);
    }

    /**
     * On first display, move the plate viewer home.
     */
    public void ancestorAdded(AncestorEvent event) {
        // Guarded by the static flag, so later ancestor additions, for example after the frame is
        // re-parented, do not move the viewer home again.
        if (!s_Init) {
            m_PlateViewerInternalFrameToolBar.actionHome();
            s_Init = true;
        }
    }

    /**
     * Needed only to satisfy AncestorListener; moves and removals need no action.
     */
    public void ancestorMoved(AncestorEvent event) {
    }

    public void ancestorRemoved(AncestorEvent event) {
    }

    /**
     * Starts as OPERATION_NONE and is changed by setCurrentOperation, by key handling and by UI
     * mode events.
     */
    public OperationStatus getCurrentOperation() {
        return m_CurrentStatus;
    }

    public CurrentWellPanel getCurrentWellPanel() {
        return m_CurrentWellPanel;
    }

    /**
     * Delegates to toolbar 2, which creates and holds the fine tuning panel.
     */
    public FineTuningPanel getFineTuningPanel() {
        return m_PlateViewerInternalFrameToolBar2.getFineTuningPanel();
    }

    public BoxerAppWindow getMainFrame() {
        return m_MainFrame;
    }

    public PlateViewerInternalFrameToolBar getPlateViewerInternalFrameToolBar() {
        return m_PlateViewerInternalFrameToolBar;
    }

    public PlateViewerInternalFrameToolBar2 getPlateViewerInternalFrameToolBar2() {
        return m_PlateViewerInternalFrameToolBar2;
    }

    public PlateViewerInternalFrameToolBar3 getPlateViewerInternalFrameToolBar3() {
        return m_PlateViewerInternalFrameToolBar3;
    }

    /**
     * @return The window within the Plate Viewer where the Plate Viewer images display.
     */
    public PlateViewerPanel getPlateViewerPanel() {
        return m_PlateViewerPanel;
    }

    /** @return info/warning message displayed to the GUI user about the status of the Plate Viewer UI */
    public String getStatus() {
        return m_Status;
    }

    /**
     * Has no body; opening requires no action here.
     */
    public void open() {
    }

    /**
     * Order matters: the preview channel is stored with the manager and the overlay renderer is
     * told of it before the redraw, so the redrawn image reflects the new channel. csi must be
     * non-null because its filter names are read first.
     */
    public void setCurrentPreviewChannel(ChannelSetupInfo csi) {
        setPreviewFilterSetNames(csi.getExFilterName(), csi.getEmFilterName());
        PlateViewerManager.getSharedInstance().setPreviewChannel(csi);
        m_PlateViewerPanel.getPreviewImageOverlayRenderer().newPreviewChannelSelected(csi);
        m_PlateViewerPanel.redrawPlateViewerImage();
    }

    /**
     * Set the operation status of the plate viewer UI.
     */
    public void setCurrentOperation(OperationStatus status) {
        // Stores the status before notifying, so the plate viewer panel can read the new value
        // when it refreshes. Every status change made in this class passes through here.
        m_CurrentStatus = status;
        m_PlateViewerPanel.plateSetupStatusChanged();
    }

    /**
     * Only stored here; updateScanSetupInfoFromGUI later writes it to both the X and the Y preview
     * binning.
     */
    public void setPreviewBinning(int binning) {
        m_PreviewBinning = binning;
    }

    /**
     * Only stored here; it stays 0.0f until set and is copied into the scan setup by
     * updateScanSetupInfoFromGUI.
     */
    public void setPreviewExposure(float exposure) {
        m_PreviewExposure = exposure;
    }

    /**
     * Empty body; setCurrentPreviewChannel calls it with the channel's filter names, but nothing
     * is stored.
     */
    public void setPreviewFilterSetNames(String ex, String em) {
    }

    /** Set the data security role permissions for the user that just logged in */
    public void setRolePermissions(String user, String role) {
        // Keeps the user and role here and passes them to toolbars 2 and 3 and the viewer panel;
        // toolbar 1 is not updated.
        m_User = user;
        m_Role = role;
        m_PlateViewerInternalFrameToolBar2.setRolePermissions(user, role);
        m_PlateViewerInternalFrameToolBar3.setRolePermissions(user, role);
        m_PlateViewerPanel.setRolePermissions(user, role);
    }

    /** @param status info/warning message displayed to the GUI user about the status of the Plate Viewer UI */
    public void setStatus(String status) {
        String oldStatus = m_Status;
        m_Status = status;
        // Forwards the message as a status message request to the main frame, with an empty second
        // value, so the status line shows it. A null status is passed through unchanged.
        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, status, "");
    }

    /**
     * Toggle the visibility of the Current Well Panel.
     */
    public void toggleCurrentWellPanel() {
        // On show, the overlay is positioned before it becomes visible so it appears straight away
        // in the chosen corner. m_CurrentWellShown records the user's choice so setMode can
        // restore it after leaving assay development mode.
        if (!m_CurrentWellPanel.isVisible()) {
            _setCurrentWellDisplayPosition();
            m_CurrentWellPanel.setVisible(true);
            m_WorkingPanel.setLayer(m_CurrentWellPanel, 1);
            m_CurrentWellShown = true;
        } else {
            m_CurrentWellPanel.setVisible(false);
            m_WorkingPanel.setLayer(m_CurrentWellPanel, -1);
            m_CurrentWellShown = false;
        }
    }

    /**
     * Action performed when the camera pixel size changes.
     */
    public void pixelSizeChanged(PixelSizeEvent event) {
        // Runs the whole refresh sequence for every pixel size notification, regardless of the
        // event's contents.
        updateGUIWhenPixelSizeChanged();
    }
    
    public void uiModeChange(UIModeEvent event) {
        // Any UI mode other than NORMAL, including POINTLIST_SETUP_ON set by the mode toggle, maps
        // to the point selection operation.
        if (event.getUIMode() == UIMode.NORMAL) {
            setCurrentOperation(OperationStatus.OPERATION_NONE);
        }
        else {
            setCurrentOperation(OperationStatus.OPERATION_POINTLIST_POINT_SELECTION);
        }
    }

    /**
     * Update the GUI after a pixel size change: refresh the CCD panel list, redraw the image
     * and refresh the preview parameter setup panel.
     */
    public void updateGUIWhenPixelSizeChanged() {

        FieldSetupModel fsm = FieldSetupModel.getInstance();
        // True only for FIXED field spacing; any other spacing type refreshes the CCD panel list
        // with objectives unselected.
        boolean objectivesShouldBeSelected = (fsm.getType() == FieldSpacingType.FIXED) ? true : false;
        // The CCD list is refreshed before the redraw, so the image is painted with the list that
        // matches the new pixel size.
        m_PlateViewerPanel.getCCDPanelOverlayRenderer().refreshCCDPanelListAfterObjectiveChanged(objectivesShouldBeSelected);
        m_PlateViewerPanel.redrawPlateViewerImage();

        // Refresh the preview parameter setup panel
        m_PlateViewerInternalFrameToolBar2.getPreviewParameterSetupPanel().refresh();
    }

    public void updateScanSetupInfoFromGUI(ScanSetupInfo ssi) {
        // Copies the preview exposure, the binning (used for both axes) and the viewer's preview
        // area into ssi. The overlay renderer then adds its own fields to the same object. Unset
        // values go in as 0 and 0.0f.
        ssi.setPreviewScanExposureTime(m_PreviewExposure);
        ssi.setPreviewScanBinningX(m_PreviewBinning);
        ssi.setPreviewScanBinningY(m_PreviewBinning);
        ssi.setPreviewScanArea(m_PlateViewerPanel.getPreviewScanArea());

        m_PlateViewerPanel.getPlateDisplayOverlayRenderer().updateScanSetupInfoFromGUI(ssi);
    }

    /**
     * Set up a listener to listen for key events (stage moves, snapshots, ctrl & shift) and mouse exits
     */
    private void _addKeyListener() {
        // Registered with the Toolkit, so it sees key and mouse events for every component in the
        // application, not just this panel, whichever component has focus.
        getToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {

                if (event instanceof KeyEvent) {
                    KeyEvent ke = (KeyEvent) event;

                    // Key events from non-Swing sources are ignored completely, including Ctrl and
                    // Shift tracking.
                    if (ke.getSource() instanceof JComponent) {
                        int id = ke.getID();
                        int kc = ke.getKeyCode();
                        // Arrow keys move the stage only in assay development mode, only on press,
                        // and only while the pointer is over the viewer panel (getMousePosition is
                        // null otherwise). Keypad and normal arrows are treated the same.
                        if ((BoxerAppWindow.getSharedInstance().getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT) && (id == KeyEvent.KEY_PRESSED)
                                && (m_PlateViewerPanel.getMousePosition() != null)
                                && ((kc == KeyEvent.VK_LEFT) || (kc == KeyEvent.VK_KP_LEFT) || (kc == KeyEvent.VK_RIGHT) || (kc == KeyEvent.VK_KP_RIGHT)
                                        || (kc == KeyEvent.VK_UP) || (kc == KeyEvent.VK_KP_UP) || (kc == KeyEvent.VK_DOWN) || (kc == KeyEvent.VK_KP_DOWN))) {

                            int mods = ke.getModifiers();
                            MoveType moveType = MoveType.NORMAL;
                            // Ctrl plus Shift gives SMALL moves and Ctrl alone gives LARGE. Shift
                            // alone or no modifier gives NORMAL.
                            if (((mods & InputEvent.CTRL_MASK) != 0) && ((mods & InputEvent.SHIFT_MASK) != 0)) {
                                moveType = MoveType.SMALL;
                            } else if ((mods & InputEvent.CTRL_MASK) != 0) {
                                moveType = MoveType.LARGE;
                            }

                            // The LEFT default is never kept, because the condition above admits
                            // only the eight arrow codes handled by the switch.
                            MoveDirection dir = MoveDirection.LEFT;
                            switch (kc) {
                            case KeyEvent.VK_LEFT:
                            case KeyEvent.VK_KP_LEFT:
                                dir = MoveDirection.LEFT;
                                break;
                            case KeyEvent.VK_RIGHT:
                            case KeyEvent.VK_KP_RIGHT:
                                dir = MoveDirection.RIGHT;
                                break;
                            case KeyEvent.VK_UP:
                            case KeyEvent.VK_KP_UP:
                                dir = MoveDirection.UP;
                                break;
                            case KeyEvent.VK_DOWN:
                            case KeyEvent.VK_KP_DOWN:
                                dir = MoveDirection.DOWN;
                                break;
                            }
                            // Consuming stops the focused component from also acting on the arrow,
                            // for example by scrolling. The return skips the Ctrl/Shift status
                            // handling below, so Ctrl plus arrow does not also start well
                            // selection.
                            MoveStageAction.exec(dir, moveType);
                            ke.consume();
                            return;
                        }

                        // Space works only in assay development mode, on press, with a focus owner
                        // in the main frame that is not a text component, so typing a space in a
                        // text field still works.
                        if ((BoxerAppWindow.getSharedInstance().getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT) && (id == KeyEvent.KEY_PRESSED)
                                && (kc == KeyEvent.VK_SPACE)) {
                            Component focus = m_MainFrame.getFocusOwner();
                            if ((focus != null) && (!(focus instanceof JTextComponent))) {
                                int mods = ke.getModifiers();
                                // Ctrl or Shift plus space runs a mini scan and consumes the key.
                                // A plain space snapshots the current wavelength, looked up by
                                // index in the current protocol, and the key is not consumed.
                                if (((mods & InputEvent.CTRL_MASK) != 0) || ((mods & InputEvent.SHIFT_MASK) != 0)) {
                                    MiniScanAction.exec();
                                    ke.consume();
                                } else {
                                    Wavelength waveSelected = NonProtocolModel.getInstance().getCurrentWavelength();
                                    SnapshotChannelAction.exec(ProtocolConfig.getCurrentProtocol().getWavelengthIndex(waveSelected));
                                }
                            }
                        }

                        // Cancel Process?
                        if (kc == KeyEvent.VK_ESCAPE && id != KeyEvent.KEY_PRESSED) {
                            if (id == KeyEvent.KEY_RELEASED) {
                                setCurrentOperation(OperationStatus.OPERATION_NONE);
                                NonProtocolModel npm = NonProtocolModel.getInstance();
                                npm.setUIMode(UIMode.NORMAL);
                                m_PlateViewerInternalFrameToolBar.updateUIWithNewStatus();
                                m_PlateViewerInternalFrameToolBar2.updateUIWithNewStatus();
                                m_PlateViewerPanel.plateSetupStatusChanged();
                            }
                        }

                        // Record the use of the ctrl key
                        if (kc == KeyEvent.VK_CONTROL) {
                            if (id == KeyEvent.KEY_PRESSED) {
                                m_CtrlKeyIsOn = true;
                            } else if (id == KeyEvent.KEY_RELEASED) {
                                m_CtrlKeyIsOn = false;
                            }
                        }

                        // Record the use of the shift key
                        if (kc == KeyEvent.VK_SHIFT) {
                            if (id == KeyEvent.KEY_PRESSED) {
                                m_ShiftKeyIsOn = true;
                            } else if (id == KeyEvent.KEY_RELEASED) {
                                m_ShiftKeyIsOn = false;
                            }
                        }

                        // If ctrl key was just pressed/released activate/deactivate the scan field button.
                        if (id == KeyEvent.KEY_PRESSED && m_CtrlKeyIsOn && !m_ShiftKeyIsOn) {

                            FieldSetupModel fsm = FieldSetupModel.getInstance();

                            // Not available in point list mode
                            if (fsm.isPointList()) {
                                return;
                            }

                            // See if the operation is already activated
                            OperationStatus status = getCurrentOperation();
                            if (status == OperationStatus.OPERATION_SELECT_WELL_FOR_SCANNING) {
                                return;
                            }

                            // Set the scan field activation
                            setCurrentOperation(OperationStatus.OPERATION_SELECT_WELL_FOR_SCANNING);
                            m_PlateViewerInternalFrameToolBar.updateUIWithNewStatus();
                            m_PlateViewerInternalFrameToolBar2.updateUIWithNewStatus();
                            m_PlateViewerPanel.plateSetupStatusChanged();
                        } else if (id == KeyEvent.KEY_PRESSED && (m_CtrlKeyIsOn || m_ShiftKeyIsOn)) {

                            FieldSetupModel fsm = FieldSetupModel.getInstance();

                            // Not available in point list mode
                            if (fsm.isPointList()) {
                                return;
                            }

                            // See if the operation is already activated
                            OperationStatus status = getCurrentOperation();
                            if (status == OperationStatus.OPERATION_SELECT_WELL_FOR_SCANNING) {
                                return;
                            }

                            // Set the scan field activation
                            setCurrentOperation(OperationStatus.OPERATION_SELECT_WELL_FOR_SCANNING);
                            m_PlateViewerInternalFrameToolBar.updateUIWithNewStatus();
                            m_PlateViewerInternalFrameToolBar2.updateUIWithNewStatus();
                            m_PlateViewerPanel.plateSetupStatusChanged();

                        } else if (id == KeyEvent.KEY_RELEASED && !m_CtrlKeyIsOn && !m_ShiftKeyIsOn) {

                            // See if the operation is already deactivated
                            OperationStatus status = getCurrentOperation();
                            if (status != OperationStatus.OPERATION_SELECT_WELL_FOR_SCANNING) {
                                return;
                            }

                            // Set the scan field deactivation
                            setCurrentOperation(OperationStatus.OPERATION_NONE);
                            m_PlateViewerInternalFrameToolBar.updateUIWithNewStatus();
                            m_PlateViewerInternalFrameToolBar2.updateUIWithNewStatus();
                            m_PlateViewerPanel.plateSetupStatusChanged();
                        }
                    }
                } else if (event instanceof MouseEvent) {
                    MouseEvent me = (MouseEvent) event;
                    // The isShowing guard is needed because getLocationOnScreen throws when the
                    // component is not on screen. Exit events come from every component, so the
                    // bounds check ignores exits between child components inside this panel.
                    if (me.getID() == MouseEvent.MOUSE_EXITED && isShowing()) {
                        Rectangle plateViewerBounds = new Rectangle(getLocationOnScreen(), getSize());
                        // Calls the toolbar's zoom-in-ROI action only while that operation is
                        // active, with no modifier or button held, and with the pointer outside
                        // this panel.
                        if (getCurrentOperation() == OperationStatus.OPERATION_ZOOM_IN_TO_ROI && me.getModifiers() == 0
                                && !plateViewerBounds.contains(me.getLocationOnScreen())) {
                            m_PlateViewerInternalFrameToolBar.actionZoomInRoi();
                        }
                    }
                }
            }
        }, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Place the Current Well Display in the selected corner of the plate viewer
     */
    private void _setCurrentWellDisplayPosition() {

        // GridBagLayout.getConstraints returns a copy, so the edited constraints take effect only
        // through setConstraints below.
        GridBagLayout gbl = (GridBagLayout) m_WorkingPanel.getLayout();
        GridBagConstraints c = gbl.getConstraints(m_CurrentWellPanel);
        Dimension dim = null;

        // Horizontal scroll bar height keeps the bottom corners clear of that bar; vertical scroll
        // bar width does the same for the right corners.
        dim = m_PlateViewerPanel.getBaseImageDisplayPanel().getHorizontalScrollBarDimensions();
        Dimension dim2 = m_PlateViewerPanel.getBaseImageDisplayPanel().getVerticalScrollBarDimensions();

        // 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right; any other value leaves the
        // previous anchor and insets unchanged. In case 3, a 17-pixel horizontal bar and a 2-pixel
        // etched border bottom give a bottom inset of 19.
        switch (m_PlateViewerInternalFrameToolBar2.getCurrentWellPositionPanel().getCurrentWellPosition()) {
        case 0:
            c.anchor = GridBagConstraints.FIRST_LINE_START;
            c.insets = new Insets(m_PlateViewerPanel.getBorder().getBorderInsets(m_PlateViewerPanel).top, m_PlateViewerPanel.getBorder().getBorderInsets(
                    m_PlateViewerPanel).left, 1, 1);
            break;
        case 1:
            c.anchor = GridBagConstraints.FIRST_LINE_END;
            c.insets = new Insets(m_PlateViewerPanel.getBorder().getBorderInsets(m_PlateViewerPanel).top, 1, 1, dim2.width
                    + m_PlateViewerPanel.getBorder().getBorderInsets(m_PlateViewerPanel).right);
            break;
        case 2:
            c.anchor = GridBagConstraints.LAST_LINE_START;
            c.insets = new Insets(1, m_PlateViewerPanel.getBorder().getBorderInsets(m_PlateViewerPanel).left, dim.height
                    + m_PlateViewerPanel.getBorder().getBorderInsets(m_PlateViewerPanel).bottom, 1);
            break;
        case 3:
            c.anchor = GridBagConstraints.LAST_LINE_END;
            c.insets = new Insets(1, 1, dim.height + m_PlateViewerPanel.getBorder().getBorderInsets(m_PlateViewerPanel).bottom, dim2.width
                    + m_PlateViewerPanel.getBorder().getBorderInsets(m_PlateViewerPanel).right);
            break;
        }

        // Revalidation lays the pane out again, so the overlay moves to its new corner even while
        // it is visible.
        gbl.setConstraints(m_CurrentWellPanel, c);
        m_WorkingPanel.revalidate();
    }
    
    /**
     * Assay development mode always hides the overlay but leaves m_CurrentWellShown untouched.
     * Other modes show or hide the overlay to match that flag, and only if its visibility differs.
     * Both paths then recompute the mode strip's visibility.
     */
    public void setMode(int mode) {
        if (mode == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT) {
            m_CurrentWellPanel.setVisible(false);
            m_WorkingPanel.setLayer(m_CurrentWellPanel, -1);
            m_ModePanel.setVisibility();
        }
        else {
            if (m_CurrentWellShown && !m_CurrentWellPanel.isVisible()) {
                _setCurrentWellDisplayPosition();
                m_CurrentWellPanel.setVisible(true);
                m_WorkingPanel.setLayer(m_CurrentWellPanel, 1);
            }
            else if (!m_CurrentWellShown && m_CurrentWellPanel.isVisible()) {
                m_CurrentWellPanel.setVisible(false);
                m_WorkingPanel.setLayer(m_CurrentWellPanel, -1);
            }
            m_ModePanel.setVisibility();
        }
    }

    /**
     * Two toggle buttons in one ButtonGroup, so at most one is selected. Clicks write the UI mode
     * into NonProtocolModel, and uiModeChange mirrors the mode back onto the buttons. Protocol,
     * plate map, page and UI mode events each recompute whether the strip is shown.
     */
    private class ModePanel extends JPanel implements UIModeListener, PlateMapListener, 
                                                    CurrentProtocolListener, MainFrameListener {

        private JToggleButton m_NormalButton;
        private JToggleButton m_PointListButton;

        public ModePanel() {
            super();
            ButtonGroup bg = new ButtonGroup();            
            
            // Imaging mode button
            m_NormalButton = new JToggleButton("Imaging");
            m_NormalButton.setToolTipText("Only acquire an image when moving to a new field position. Do not add a point.");
            // Acts only when the button ends up selected. Clicking an already selected group
            // member keeps it selected, so NORMAL is set again.
            m_NormalButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (m_NormalButton.isSelected()) {
                        NonProtocolModel npm = NonProtocolModel.getInstance();
                        npm.setUIMode(UIMode.NORMAL);
                    }
                }
            });
            
            // Point selection mode button
            m_PointListButton = new JToggleButton("Point Selection");
            m_PointListButton.setToolTipText("Add a new point whenever the field position is moved to a new location.");
            // Selecting this button sets POINTLIST_SETUP_ON, which the outer panel's uiModeChange
            // turns into the point selection operation.
            m_PointListButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (m_PointListButton.isSelected()) {
                        NonProtocolModel npm = NonProtocolModel.getInstance();
                        npm.setUIMode(UIMode.POINTLIST_SETUP_ON);
                    }
                }
            });
            
            // Gives Imaging the preferred size of Point Selection, so both toggles have the same
            // size.
            m_NormalButton.setPreferredSize(m_PointListButton.getPreferredSize());
            bg.add(m_NormalButton);
            bg.add(m_PointListButton);
                        
            // Lay out the mode buttons
            setLayout(new GridBagLayout());
            add(m_NormalButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
            add(m_PointListButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
            
            // Hidden until setVisibility finds the display mode, protocol page and field spacing
            // all suitable.
            setVisible(false);
            EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_MAP_PROPERTY, this);
            EventNotifier.getInstance().addPropertyListener(EventNotifier.UIMODE_PROPERTY, this);
            EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
            EventNotifier.getInstance().addPropertyListener(EventNotifier.MAINFRAME_REQUEST_PROPERTY, this);                        
        }
        
        //
        // CurrentProtocolListener interface implementation
        //
        public void protocolChange(CurrentProtocolEvent event) {
            // Visibility is recomputed first, so the UI mode is forced back to NORMAL only when
            // the strip is shown for the new protocol.
            setVisibility();
            if (isVisible()) {
                NonProtocolModel npm = NonProtocolModel.getInstance();
                npm.setUIMode(UIMode.NORMAL);
            }
        }
        
        //
        // MainFrameListener interface implementation
        //
        public void mainFrameRequest(MainFrameEvent event) {
            if (event.getId() == MainFrameEvent.PROTOCOL_PAGE_CHANGED) {
                // Leaving the Fields page forces NORMAL mode before hiding the strip, so point
                // selection does not stay active on other pages. getValue0 must be non-null here.
                if (!event.getValue0().equals("Fields")) {
                    NonProtocolModel npm = NonProtocolModel.getInstance();
                    npm.setUIMode(UIMode.NORMAL);                    
                }
                setVisibility();
            }
        }
        
        //
        // PlateMapListener interface implementation
        //
        public void plateMapChanged(PlateMapEvent event) {
            // Reacts only to field spacing changes in the current protocol; other plate map
            // changes leave visibility alone.
            if (event.isFromCurrentProtocol() && event.getReason().equals(PlateMapEvent.Reason.FIELD_SPACING_MODE_CHANGED)) {
                setVisibility();
            }
        }
        
        //
        // UIModeListener interface implementation
        //
        public void uiModeChange(UIModeEvent event) {
            if (event.getUIMode() == UIMode.NORMAL) {
                // Programmatic setSelected fires no ActionEvent, so the button listeners do not
                // call setUIMode again and no notification loop forms. The group deselects the
                // other button.
                m_NormalButton.setSelected(true);
            } else {
                m_PointListButton.setSelected(true);
            }   
            setVisibility();
        }
        
        /**
         * Modify the component's visibility settings based on the application state.
         */
        public void setVisibility() {
            boolean visible = true;
            // Before the main window is ready, the display mode check is skipped and visible stays
            // true. For example, a ready window in assay development mode, on the Fields page,
            // with point list spacing shows the strip, while any other display mode hides it.
            if (BoxerAppWindow.isReady()) {
                if (BoxerAppWindow.getSharedInstance().getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT) {
                    visible = true;
                }  else {
                    visible = false;
                }
            }
            
            visible = visible && NonProtocolModel.getInstance().getCurrentProtocolPageName().equals("Fields");
            setVisible(visible && FieldSetupModel.getInstance().isPointList());
        }
    }

    /**
     * MouseAdapter for the PlateViewerPanel JPanel.
     */
    private class PlateViewerMouseAdapter extends MouseAdapter {

        /**
         * On mouse entering the Plate Viewer JPanel, request the focus.
         */
        public void mouseEntered(MouseEvent evt) {
            // Gives this panel keyboard focus as soon as the pointer enters it.
            PlateViewerInternalFramePanel.this.requestFocusInWindow();
        }
        
        public void mouseExited(MouseEvent evt) {
            // Sends an empty status message, clearing the main frame's status line when the
            // pointer leaves this panel.
            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "", "");
        }
    }


}
