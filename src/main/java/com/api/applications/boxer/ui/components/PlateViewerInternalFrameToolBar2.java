/*
 * Builds a vertical, non-floatable toolbar that controls a plate viewer: field setup, preview
 * setup with exposure and binning, display scaling of thumbnails, the current-well panel,
 * well-grid fine tuning and an overlay image stack popup. The constructor builds the buttons,
 * wires their listeners, pushes the preview panel's default binning and exposure to the parent UI,
 * and then registers for six EventNotifier properties. Button enablement is derived from shared
 * state: the scanner-busy flag, the role string, the current protocol type and the main frame's
 * access state. A display scaling model drives the display range and colour map of the preview
 * overlay and current-well panel. The toolbar is also the custom auto-scaler for that model's
 * canvas, using the static helpers that derive a window from an image's file min, max and mean.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.AccessState;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.ChannelsEvent;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.events.UIModeEvent;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.LockStateModifiedListener;
import com.api.applications.boxer.listeners.UIModeListener;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.components.userdefined.SplitToolbarButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.panels.DisplayScalingPanel;
import com.api.applications.boxer.ui.panels.plateviewer.CurrentWellPositionPanel;
import com.api.applications.boxer.ui.panels.plateviewer.FineTuningPanel;
import com.api.applications.boxer.ui.panels.plateviewer.OverlayImageStackPanel;
import com.api.applications.boxer.ui.panels.plateviewer.PlateViewerPanel;
import com.api.applications.boxer.ui.panels.plateviewer.PreviewParameterSetupPanel;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.processing.dataprocessors.ICustomImageAutoScaler;
import com.api.iwl.interfacedef.IImageViewer;
import com.api.iwl.util.GuiUtil;
import com.api.tools.displayscaling.DisplayScalingEvent;
import com.api.tools.displayscaling.DisplayScalingListener;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.ui.UIUtility;
import com.api.ui.components.ImageCanvas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Tool bar to control various operations for the plate/slide viewer panel.
 *
 */
public class PlateViewerInternalFrameToolBar2 extends JToolBar implements ICustomImageAutoScaler, CurrentProtocolListener, CurrentChannelListener,
                      ChannelModifiedListener, ChannelsListener, LockStateModifiedListener, UIModeListener
{
  /**
   * Supplies the per-channel auto scaling factor read by getScalingMin and getScalingMax; fetched
   * once from the shared config engine when the toolbar is created.
   */
  private BoxerApplicationConfigInfo m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
  private final BoxerAppWindow m_MainFrame;
  /**
   * The same container passed to the constructor, cast to IPlateViewerUI; a parent that does not
   * implement that interface makes construction fail with ClassCastException.
   */
  private final IPlateViewerUI m_Parent;
  private final Frame m_ParentFrame;
  private final PlateViewerPanel m_PlateViewerPanel;
  /**
   * Compared against "Analyst" in setScannerAvailable and _setLockState and changed only by
   * setRolePermissions; the initial "Default" is treated like any non-Analyst role.
   */
  private String m_Role="Default";

  // Icons for dropdowns
  private final ImageIcon m_PreviewSetupIcon, m_FieldViewerIcon, m_ShowCurrentWellIcon, m_VisualsIcon, m_FineTuningIcon, m_OverlayImageStackIcon;

  // Dropdown for display scaling (visuals)
  private DropDownButton m_VisualsButton;
  /**
   * Display scaling panel shown by the visuals dropdown; _updateVisuals reads its model and writes
   * per-wavelength ranges back into it.
   */
  private DisplayScalingPanel m_VisualsPanel;
  /**
   * Scaling model shared by the visuals panel, the 1x1 canvas and the auto-scaler methods; the
   * code always works on its channel 0.
   */
  private DisplayScalingModel m_DisplayScalingModel;

  private SplitToolbarButton m_PreviewSetupButton;
  private PreviewParameterSetupPanel m_PreviewParameterSetupPanel;

  private SplitToolbarButton m_ShowCurrentWellButton;
  private CurrentWellPositionPanel m_CurrentWellPositionPanel;
  private ActionButton m_FieldSetupButton;
  private DropDownButton m_FineTuningButton;
  private FineTuningPanel m_FineTuningPanel;
  private DropDownButton m_OverlayImageStackButton;
  private OverlayImageStackPanel m_OverlayImageStackPanel;

  /**
   * Undecorated dialog shown under the overlay image stack button; it hides when it loses focus
   * with no visible owned window, or when the main window is activated.
   */
  private JDialog m_OverlayImageStackPopup;

  private boolean m_CurrentWellShown = false;

  /**
   * Set by setScannerBusy and cleared by setScannerAvailable; _setLockState reads it so lock or
   * protocol events cannot re-enable field setup during a scan.
   */
  private boolean m_ScannerBusy = false;

  private JDialog m_VisualsPopup;

  /**
   * Per-wavelength store of display min/max, indexed by wavelength index; its selected channel
   * records the wavelength last applied by _updateVisuals, separate from the panel's model, which
   * stays on channel 0.
   */
  private DisplayScalingModel m_DsModel_Local = new DisplayScalingModel("PlateViewer_Local");

  /**
   * Because this is true, the fine tuning button is always built; uiModeChange, setScannerBusy and
   * setScannerAvailable call m_FineTuningButton without a null check and depend on that.
   */
  private static final boolean s_UseFineTuning = true;

  /**
   * Visuals dropdown that puts the shared scaling model back on channel 0 each time it is pressed.
   */
  private class _LocalDropDownButton extends DropDownButton
  {
    public _LocalDropDownButton(ImageIcon icon)
    {
      super(icon);
    }
    public void actionPerformed(ActionEvent e)
    {
      // Visuals always work on the first channel
      m_DisplayScalingModel.setSelectedChannel(0);
      // The channel is reset before the inherited handler runs, so the popup opens already showing
      // channel 0.
      super.actionPerformed(e);
    }
  }
  /**
   * Constructor for <code>PlateViewerInternalFrameToolBar2</code>.
   * 
   * @param mainFrame
   *          <code>Frame</code> for the application.
   * @param parent
   *          <code>Container</code> for the panel customizing this tool bar.
   * @param plateViewer
   *          <code>ImageViewer</code> containing image and overlay.
   */
  public PlateViewerInternalFrameToolBar2(BoxerAppWindow mainFrame, Container parent, IImageViewer plateViewer)
  {
    super();

    m_MainFrame = mainFrame;
    m_Parent = (IPlateViewerUI) parent;
    // JOptionPane.getFrameForComponent walks up from the parent container; if none of its
    // ancestors is a Frame, it returns JOptionPane's shared root frame.
    m_ParentFrame = JOptionPane.getFrameForComponent(parent);

    setOrientation(JToolBar.VERTICAL);
    setFloatable(false);
    setRollover(true);
    setBorder(GuiUtil.emptyBorder);
    // The viewer must be a PlateViewerPanel; the cast fails for any other IImageViewer.
    m_PlateViewerPanel = (PlateViewerPanel) plateViewer;

    // Get the icons
    m_PreviewSetupIcon = SimpleImageIcon.loadImageIcon("/images/preview_setup20.png");
    m_FieldViewerIcon = SimpleImageIcon.loadImageIcon("/images/field_setup20.png");
    m_ShowCurrentWellIcon = SimpleImageIcon.loadImageIcon("/images/current_well20.png");
    m_VisualsIcon = SimpleImageIcon.loadImageIcon("/images/visuals20.png");
    m_FineTuningIcon = SimpleImageIcon.loadImageIcon("/images/fine_tuning20.png");
    m_OverlayImageStackIcon = SimpleImageIcon.loadImageIcon("/images/open20.png");

    // _buildToolBar must run first, because _addActionListeners attaches to the buttons it creates
    // and the next lines read the preview panel it creates.
    _buildToolBar();
    _addActionListeners();

    // Set defaults for exposure and binning
    m_Parent.setPreviewBinning(m_PreviewParameterSetupPanel.getPreviewBinning());
    // Seeds the parent with the preview panel's initial binning and exposure, so both agree before
    // the popup is ever opened.
    m_Parent.setPreviewExposure(m_PreviewParameterSetupPanel.getPreviewExposureTime());

    // Listen for protocol, lock, channel and UI mode changes
    EventNotifier.getInstance().addPropertyListener(EventNotifier.LOCK_STATE_PROPERTY, this);
    // Registration comes after the build, so any event handler that touches the buttons or panels
    // finds them already created.
    EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNELS_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(EventNotifier.UIMODE_PROPERTY, this);
  }

  /**
   * Put all the buttons together into the <code>JToolBar</code>.
   */
  private void _buildToolBar()
  {
    // Field setup
    m_FieldSetupButton = new IUIActionButton(m_FieldViewerIcon);
    m_FieldSetupButton.setToolTipText("Setup the imaging fields");
    m_FieldSetupButton.setMargin(new Insets(0, 5, 0, 6));
    // Size, preferred, minimum and maximum are all set to the same 50-pixel-wide, default-height
    // dimension so the vertical toolbar cannot stretch or shrink the button; the other buttons
    // repeat this.
    Dimension panelSize = new Dimension(50, UIUtility.getDefaultButtonHeight());
    m_FieldSetupButton.setSize(panelSize);
    m_FieldSetupButton.setPreferredSize(panelSize);
    m_FieldSetupButton.setMinimumSize(panelSize);
    m_FieldSetupButton.setMaximumSize(panelSize);
    add(m_FieldSetupButton);

    // Preview parameter setup
    m_PreviewSetupButton = new SplitToolbarButton(m_PreviewSetupIcon);
    // The sticky action is ended by updateUIWithNewStatus through endStickyAction, and
    // isPreviewSetupActive reports it through isActing.
    m_PreviewSetupButton.setSticky(true);
    m_PreviewSetupButton.setToolTipText("<HTML>Setup preview imaging." + "<BR>Press the left side to define the scan area using the cursor & left mouse button over the plate view."
                    + "<BR>Press the right side to setup the exposure time & binning.");
    m_PreviewSetupButton.setBorder(GuiUtil.emptyBorder);
    panelSize = new Dimension(50, UIUtility.getDefaultButtonHeight());
    m_PreviewSetupButton.setDropDownSize(5);
    m_PreviewSetupButton.setPreferredSize(panelSize);
    m_PreviewSetupButton.setMaximumSize(panelSize);
    m_PreviewSetupButton.setMinimumSize(panelSize);
    // The dropdown opens to the right of the button: x equals the button width of 50, and y is 0.
    m_PreviewSetupButton.setDropDownLocation(new Point((Double.valueOf(panelSize.getWidth())).intValue(), 0));

    // Preview setup panel
    m_PreviewParameterSetupPanel = new PreviewParameterSetupPanel();
    // The panel lives inside the button's menu; closing or cancelling that menu copies its
    // exposure and binning to the parent (see _addActionListeners).
    m_PreviewSetupButton.getMenu().add(m_PreviewParameterSetupPanel);
    m_PreviewSetupButton.setAlignmentX((float) .5);
    add(m_PreviewSetupButton);

    // Display scaling panel (visuals)
    m_VisualsButton = new _LocalDropDownButton(m_VisualsIcon);
    m_VisualsButton.setToolTipText("Adjust contrast of thumbnail images");
    m_VisualsButton.setMargin(new Insets(0, 5, 0, 6));
    panelSize = new Dimension(50, UIUtility.getDefaultButtonHeight());
    m_VisualsButton.setSize(panelSize);
    m_VisualsButton.setPreferredSize(panelSize);
    m_VisualsButton.setMinimumSize(panelSize);
    m_VisualsButton.setMaximumSize(panelSize);
    m_VisualsButton.setDropDownLocation(new Point((Double.valueOf(panelSize.getWidth())).intValue(), 0));
    m_VisualsButton.setTriangleSize(5);

    // Channel 0 is selected up front, and the listener below selects it again before reading, so
    // the range always comes from channel 0.
    m_DisplayScalingModel = new DisplayScalingModel("PlateViewerDisplayScalingModel");
    m_DisplayScalingModel.setSelectedChannel(0);
    m_DisplayScalingModel.addDisplayScalingListener(new DisplayScalingListener()
    {
      public void handleDisplayScalingEvent(DisplayScalingEvent disp_evt)
      {
        // While the model is not actionable, every scaling event is ignored.
        if (!m_DisplayScalingModel.isActionable())
        { // Don't respond if disabled.
          return;
        }
        // Min/max/gamma change: the display min and max are rounded half up to ints, for example
        // 99.6 gives 100 and 1200.4 gives 1200, since the factor of 1 leaves them unscaled.
        if (disp_evt.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_SCALING_MIN_MAX_GAMMA_CHANGE)
        {
          m_DisplayScalingModel.setSelectedChannel(0);

          double minVal = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
          double maxVal = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());
          double factor = 1;

          int rangeMin = (int) (factor * minVal + .5);
          int rangeMax = (int) (factor * maxVal + .5);
          m_PlateViewerPanel.getPreviewImageOverlayRenderer().setDisplayRange(rangeMin, rangeMax);
          // The current-well panel gets the same range as the preview overlay, so both views show
          // the same contrast.
          m_Parent.getCurrentWellPanel().setDisplayRange(rangeMin, rangeMax);
          m_PlateViewerPanel.redrawPlateViewerImage();
        }
        else if (disp_evt.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_COLORMAP_CHANGE)
        {
          m_PlateViewerPanel.getPreviewImageOverlayRenderer().setColorMapModel(m_DisplayScalingModel.getColorMapModel());
          // A colour map change only refreshes the image, while a range change calls
          // redrawPlateViewerImage.
          m_PlateViewerPanel.refreshImage();
        }
        else if (disp_evt.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_NEW_IMAGE)
        {
          // A new image restores the stored range of the current wavelength through
          // _updateVisuals.
          _updateVisuals();
        }
      }
    });
    ImageCanvas imgCanvas;
    try
    {
      // A 1x1 monochrome canvas, marked not ready, that gives the scaling model a canvas to work
      // with.
      imgCanvas = new ImageCanvas(1, 1);
      imgCanvas.setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME);
      imgCanvas.setImageReady(false);
      // Installs this toolbar as the canvas's ICustomImageAutoScaler, which getScalingMin,
      // getScalingMax and getScalingGamma implement.
      imgCanvas.setCustomImageScaler(this);
      m_DisplayScalingModel.setImageCanvas(imgCanvas);
    }
    catch (FailedToAllocateMemoryException ex)
    {
      // On allocation failure only a warning is logged; the model is left without a canvas and the
      // toolbar is still built.
      Debug.warn(this, "Unable to create image canvas for plate/slide viewer display scaling", ex);
    }

    // The panel is set up for thumbnails with its histogram hidden, and is popped up as a dialog
    // over the main frame.
    m_VisualsPanel = new DisplayScalingPanel((Container) m_Parent, null, true, m_DisplayScalingModel, true, false, false, false, false,
    450, 100);
    m_VisualsPanel.configureForThumbnails();
    m_VisualsPanel.showHistogram(false);
    m_VisualsButton.addDialogPopup(m_MainFrame, m_VisualsPanel);
    m_VisualsButton.setAlignmentX((float) .5);
    add(m_VisualsButton);

    // Show current well
    m_ShowCurrentWellButton = new SplitToolbarButton(m_ShowCurrentWellIcon);
    m_ShowCurrentWellButton.setToolTipText("Show current well");
    panelSize = new Dimension(50, UIUtility.getDefaultButtonHeight());
    m_ShowCurrentWellButton.setDropDownSize(5);
    m_ShowCurrentWellButton.setPreferredSize(panelSize);
    m_ShowCurrentWellButton.setMaximumSize(panelSize);
    m_ShowCurrentWellButton.setMinimumSize(panelSize);
    m_ShowCurrentWellButton.setDropDownLocation(new Point((Double.valueOf(panelSize.getWidth())).intValue(), 0));

    // Current well position panel
    m_CurrentWellPositionPanel = new CurrentWellPositionPanel(m_Parent);
    m_ShowCurrentWellButton.getMenu().add(m_CurrentWellPositionPanel);
    m_ShowCurrentWellButton.setAlignmentX((float) .5);
    add(m_ShowCurrentWellButton);

    // Fine tuning panel
    if (s_UseFineTuning)
    {
      m_FineTuningButton = new DropDownButton(m_FineTuningIcon);
      m_FineTuningButton.setToolTipText("Fine tune the well grid");
      m_FineTuningButton.setMargin(new Insets(0, 5, 0, 6));
      // Reuses the 50-pixel by default-height dimension created for the current-well button.
      m_FineTuningButton.setSize(panelSize);
      m_FineTuningButton.setPreferredSize(panelSize);
      m_FineTuningButton.setMinimumSize(panelSize);
      m_FineTuningButton.setMaximumSize(panelSize);
      m_FineTuningButton.setDropDownLocation(new Point((Double.valueOf(panelSize.getWidth())).intValue(), 0));
      m_FineTuningButton.setTriangleSize(5);
      m_FineTuningPanel = new FineTuningPanel(m_MainFrame, m_Parent, m_FineTuningButton);
      m_FineTuningButton.getMenu().add(m_FineTuningPanel);
      m_FineTuningButton.setAlignmentX((float) .5);
      add(m_FineTuningButton);
    }

    // Overlay Image Stack panel
    m_OverlayImageStackButton = new DropDownButton(m_OverlayImageStackIcon);
    m_OverlayImageStackButton.setToolTipText("Overlay thumbnails from an existing, previously acquired image stack");
    m_OverlayImageStackButton.setMargin(new Insets(0, 5, 0, 6));
    m_OverlayImageStackButton.setSize(panelSize);
    m_OverlayImageStackButton.setPreferredSize(panelSize);
    m_OverlayImageStackButton.setMinimumSize(panelSize);
    m_OverlayImageStackButton.setMaximumSize(panelSize);
    m_OverlayImageStackButton.setDropDownLocation(new Point((Double.valueOf(panelSize.getWidth())).intValue(), 0));
    m_OverlayImageStackButton.setTriangleSize(5);
    m_OverlayImageStackButton.setAlignmentX((float) .5);
    m_OverlayImageStackPanel = new OverlayImageStackPanel(m_MainFrame, m_PlateViewerPanel);
    // This runs during construction, before the toolbar has a parent, so getFrameForComponent
    // returns JOptionPane's shared root frame as the dialog's owner.
    m_OverlayImageStackPopup = new JDialog(JOptionPane.getFrameForComponent(PlateViewerInternalFrameToolBar2.this));
    m_OverlayImageStackPopup.setUndecorated(true);
    m_OverlayImageStackPopup.setLayout(new BorderLayout());
    m_OverlayImageStackPopup.add(m_OverlayImageStackPanel, BorderLayout.CENTER);
    m_OverlayImageStackPopup.pack();
    m_OverlayImageStackPopup.setFocusable(true);
    m_OverlayImageStackPopup.setEnabled(true);
    // DropDownButton is registered as its own ActionListener; removing it replaces the default
    // dropdown with the custom dialog below.
    m_OverlayImageStackButton.removeActionListener(m_OverlayImageStackButton);
    m_OverlayImageStackButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // Clicking while the dialog is already visible does nothing; the dialog is hidden by the
        // focus and activation listeners.
        if (m_OverlayImageStackPopup != null && !m_OverlayImageStackPopup.isVisible())
        {
          // Places the dialog directly below the button in screen coordinates; adjustWindowToApp
          // may then move it to fit the application.
          m_OverlayImageStackPopup.setLocation(m_OverlayImageStackButton.getLocationOnScreen().x, m_OverlayImageStackButton.getLocationOnScreen().y
                          + m_OverlayImageStackButton.getHeight());
          GuiUtil.adjustWindowToApp(m_OverlayImageStackPopup);
          m_OverlayImageStackPopup.setVisible(true);
        }
      }
    });
    m_OverlayImageStackPopup.addWindowFocusListener(new WindowAdapter()
    {
      public void windowLostFocus(WindowEvent e)
      {
        // On focus loss the dialog hides itself unless any window it owns is visible, so a child
        // dialog opened from the panel does not close it.
        boolean bOwnedWinActive = false;
        Window[] ownedWin = m_OverlayImageStackPopup.getOwnedWindows();
        for (int k = 0; k < m_OverlayImageStackPopup.getOwnedWindows().length; k++)
        {
          if ((ownedWin[k]).isVisible())
          {
            bOwnedWinActive = true;
          }
        }
        if (m_OverlayImageStackPopup.isVisible() && bOwnedWinActive == false)
        {
          m_OverlayImageStackPopup.setVisible(false);
        }
      }
    });
    // Hide the popup when the main window is activated.
    m_MainFrame.addWindowListener(new WindowAdapter()
    {
      public void windowActivated(WindowEvent e)
      {
        if (m_OverlayImageStackPopup.isVisible())
        {
          m_OverlayImageStackPopup.setVisible(false);
        }
      }
    });
    add(m_OverlayImageStackButton);

  }

  /**
   * Add action listeners to the buttons.
   */
  private void _addActionListeners()
  {
    // Call to setup preview capture and add panels
    m_PreviewSetupButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The operation is set and the panel notified only on the first press; pressing again
        // while preview setup is active does nothing.
        if (m_Parent.getCurrentOperation() != IPlateViewerUI.OperationStatus.OPERATION_PREVIEW_SETUP)
        {
          m_Parent.setCurrentOperation(IPlateViewerUI.OperationStatus.OPERATION_PREVIEW_SETUP);
          m_PlateViewerPanel.plateSetupStatusChanged();
        }
      }
    });

    // Handle popup menu events
    m_PreviewSetupButton.getMenu().addPopupMenuListener(new PopupMenuListener()
    {
      public void popupMenuCanceled(PopupMenuEvent e)
      {
        // Cancelling is handled exactly like closing, so exposure and binning are pushed to the
        // parent on either path.
        popupMenuWillBecomeInvisible(e);
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
        // The popup menu closed, so get the new exposure & binning values
        m_Parent.setPreviewExposure(m_PreviewParameterSetupPanel.getPreviewExposureTime());
        // Exposure is applied before binning, the reverse of the constructor's order.
        m_Parent.setPreviewBinning(m_PreviewParameterSetupPanel.getPreviewBinning());
      }

      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
        // Nothing to do
      }
    });

    // Show the fields card of the protocol editor wizard
    m_FieldSetupButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Opens the protocol editor wizard at the card named "Fields".
        BoxerAppWindow.getProtocolEditorWizardUI().showWizardCard("Fields");
      }
    });

    // Toggle show current well
    m_ShowCurrentWellButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The main side of the button toggles the current-well panel on the parent.
        m_Parent.toggleCurrentWellPanel();
      }
    });

    m_ShowCurrentWellButton.addDropDownActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The dropdown side refreshes the position panel with the overlay renderer's current well
        // list before showing it.
        m_CurrentWellPositionPanel.updateWellInfoList(m_PlateViewerPanel.getPlateDisplayOverlayRenderer().getCurrentWellInfoList());
      }
    });
  }

  public void updateUIWithNewStatus()
  {
    // Ends the sticky preview setup action for the listed operations; any other status, such as
    // preview setup itself, leaves the button acting.
    IPlateViewerUI.OperationStatus currentStatus = m_Parent.getCurrentOperation();
    switch (currentStatus)
    {
      case OPERATION_NONE:
      case OPERATION_SELECT_WELL_FOR_SCANNING:
      case OPERATION_ZOOM_IN_TO_ROI:
      case OPERATION_ZOOM_IN_TO_WELL:
      case OPERATION_POINTLIST_POINT_SELECTION:
        m_PreviewSetupButton.endStickyAction();
        break;

      default:
        break;
    }
  }

  /**
   * Implements UIModeListener. Update button states based on the UI mode.
   * 
   * @param modeEvt
   *          UIModeEvent with new UI mode information.
   */
  public void uiModeChange(UIModeEvent modeEvt)
  {
    // POINTLIST_SETUP_ON disables preview setup and fine tuning; every other mode enables both,
    // without consulting the busy flag or the role.
    boolean btnsEnabled = true;
    UIMode newMode = modeEvt.getUIMode();
    if (newMode == UIMode.POINTLIST_SETUP_ON)
    {
      btnsEnabled = false;
    }
    m_PreviewSetupButton.setEnabled(btnsEnabled);
    m_FineTuningButton.setEnabled(btnsEnabled);
  }

  /**
   * Disable buttons. This is called by the plate viewer when the scanner has been acquired.
   */
  public void setScannerBusy()
  {
    // The UI mode and operation are reset before the flag and buttons change, so no setup mode
    // stays active while the scanner is in use.
    NonProtocolModel.getInstance().setUIMode(UIMode.NORMAL);
    m_Parent.setCurrentOperation(IPlateViewerUI.OperationStatus.OPERATION_NONE);
    updateUIWithNewStatus();
    m_PlateViewerPanel.plateSetupStatusChanged();
    // Setting the flag lets later _setLockState calls keep field setup disabled until
    // setScannerAvailable clears it.
    m_ScannerBusy = true;
    m_PreviewSetupButton.setEnabled(false);
    m_FieldSetupButton.setEnabled(false);
    m_FineTuningButton.setEnabled(false);
  }

  /**
   * Enable buttons. This is called by the plate viewer when the scanner has been released.
   */

  public void setScannerAvailable()
  {
      // Don't change button states if robotics server is active
      if (RoboticsServerSocketManager.isActive())
        return;
    // The flag is cleared only after the robotics check, so while robotics is active the toolbar
    // stays in its busy state.
    m_ScannerBusy = false;
    
    // Analysts get both setup buttons disabled whatever the protocol type.
    if (m_Role.equals("Analyst"))
    {
      m_PreviewSetupButton.setEnabled(false);
      m_FieldSetupButton.setEnabled(false);
    }
    else
    {
      // Protocol type 1 allows preview setup but not field setup; any other type allows both.
      if (m_MainFrame.getCurrentProtocolType() == 1)
      {
        m_PreviewSetupButton.setEnabled(true);
        m_FieldSetupButton.setEnabled(false);
      }
      else
      {
        m_PreviewSetupButton.setEnabled(true);
        m_FieldSetupButton.setEnabled(true);
      }
    }
    // Fine tuning is re-enabled for every role and protocol type.
    m_FineTuningButton.setEnabled(true);
    // Recomputes field setup from the access state, so restricted access disables it again even
    // after the branches above enabled it.
    _setLockState();
  }

  public FineTuningPanel getFineTuningPanel()
  {
    return m_FineTuningPanel;
  }

  public PreviewParameterSetupPanel getPreviewParameterSetupPanel()
  {
    return m_PreviewParameterSetupPanel;
  }

  public OverlayImageStackPanel getOverlayImageStackPanel()
  {
    return m_OverlayImageStackPanel;
  }

  public CurrentWellPositionPanel getCurrentWellPositionPanel()
  {
    return m_CurrentWellPositionPanel;
  }

  public DisplayScalingPanel getVisualsPanel()
  {
    return m_VisualsPanel;
  }

  public boolean isPreviewSetupActive()
  {
    // True while the sticky preview setup action is in progress.
    return m_PreviewSetupButton.isActing();
  }

  /**
  *
  * Store the new role and disable the setup buttons for the Analyst role.
  *
  * @param oldRole
  * @param newRole
  */
 public void setRolePermissions(String oldRole, String newRole)
  {
   // The role is stored before the checks, so later enablement in setScannerAvailable and
   // _setLockState uses it; a null newRole throws NullPointerException at equals.
   m_Role = newRole;
   // Only Analyst changes button state here; Administrator, Developer, Service and any other role
   // leave the buttons as they are.
   if (!newRole.equals("Administrator"))
  {
      if (newRole.equals("Analyst"))
	  {
	      m_PreviewSetupButton.setEnabled(false);
		  m_FieldSetupButton.setEnabled(false);
	  }
      else if (newRole.equals("Developer") ||
          newRole.equals("Service"))
    {      
            
    }
  }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.api.image.processing.dataprocessors.ICustomImageAutoScaler#getScalingMin(com.api.image.FiveDImage, int)
   */
  public float getScalingMin(FiveDImage image, int imagePlane)
  {
    // If the image is null or the model's minimum is NaN, the model's value is returned without
    // auto scaling.
    double dispMin = m_DisplayScalingModel.getDisplayMin(imagePlane);
    if ((image != null) && !Double.isNaN(dispMin))
    {
      // get image info
      double fileChannelMin = image.getFileChannelMinValue(imagePlane);
      double fileChannelMax = image.getFileChannelMaxValue(imagePlane);
      double mean = image.getFileChannelMeanValue(imagePlane);
      // The auto scaling factor is looked up by the image channel's label in the application
      // config.
      float percent = m_AppInfo.getAutoScalingFactor(image.getChannelLabel(imagePlane));

      dispMin = getAutoScaleMin(fileChannelMin, fileChannelMax, mean, dispMin, m_DisplayScalingModel.isAutoScaling(), percent);
    }

    // The double result is narrowed to float as the interface requires.
    return (float) dispMin;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.api.image.processing.dataprocessors.ICustomImageAutoScaler#getScalingMax(com.api.image.FiveDImage, int)
   */
  public float getScalingMax(FiveDImage image, int imagePlane)
  {
    // Mirrors getScalingMin: a null image or NaN maximum returns the model's value unchanged.
    double dispMax = m_DisplayScalingModel.getDisplayMax(imagePlane);

    if ((image != null) && !Double.isNaN(dispMax))
    {
      // get image info
      double fileChannelMin = image.getFileChannelMinValue(imagePlane);
      double fileChannelMax = image.getFileChannelMaxValue(imagePlane);
      double mean = image.getFileChannelMeanValue(imagePlane);
      float percent = m_AppInfo.getAutoScalingFactor(image.getChannelLabel(imagePlane));

      dispMax = getAutoScaleMax(fileChannelMin, fileChannelMax, mean, dispMax, m_DisplayScalingModel.isAutoScaling(), percent);
    }

    return (float) dispMax;
  }

  public float getScalingGamma(FiveDImage image, int imagePlane)
  {
    // Gamma is never auto-scaled; it comes straight from the model for the given plane.
    return m_DisplayScalingModel.getDisplayGamma(imagePlane);
  }

  public void setMode(int mode)
  {
    // Assay development mode shows the overlay, field setup, fine tuning and preview buttons and
    // hides the current-well button; any other mode does the reverse, and the visuals button is
    // not touched.
    m_ShowCurrentWellButton.setVisible(mode != BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT);
    m_OverlayImageStackButton.setVisible(mode == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT);
    m_FieldSetupButton.setVisible(mode == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT);
    m_FineTuningButton.setVisible(mode == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT);
    m_PreviewSetupButton.setVisible(mode == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.api.applications.boxer.listeners.CurrentProtocolListener#protocolChange(com.api.applications.boxer.events.CurrentProtocolEvent)
   */
  public void protocolChange(CurrentProtocolEvent evt)
  {
    // A protocol change recomputes field setup enablement and then reloads the preview exposure.
    _setLockState();
    _updateExposure();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.api.applications.boxer.listeners.ChannelsListener#channelsChange(com.api.applications.boxer.events.ChannelsEvent)
   */
  public void channelsChange(ChannelsEvent evt)
  {
    // Channel events only reload the preview exposure for the current wavelength.
    _updateExposure();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.api.applications.boxer.listeners.CurrentChannelListener#currentChannelChange(com.api.applications.boxer.events.CurrentChannelEvent)
   */
  public void currentChannelChange(CurrentChannelEvent evt)
  {
    _updateExposure();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.api.applications.boxer.listeners.ChannelModifiedListener#channelModified(com.api.applications.boxer.events.ChannelModifiedEvent)
   */
  public void channelModified(ChannelModifiedEvent evt)
  {
    _updateExposure();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.api.applications.boxer.listeners.LockStateModifiedListener#lockStateModified(com.api.applications.boxer.events.LockStateModifiedEvent)
   */
  public void lockStateModified(LockStateModifiedEvent evt)
  {
    // Lock changes for protocols other than the current one are ignored.
    if (evt.isFromCurrentProtocol())
    {
      _setLockState();
    }
  }

  private void _updateExposure()
  {
    // With no current wavelength nothing changes, and the parent keeps its previous exposure.
    if (NonProtocolModel.getInstance().getCurrentWavelength() != null)
    {
      // The exposure is looked up by the current wavelength's excitation filter name and pushed to
      // the parent; binning is left alone.
      m_PreviewParameterSetupPanel.updateExposure(NonProtocolModel.getInstance().getCurrentWavelength().getExFilterName());
      m_Parent.setPreviewExposure(m_PreviewParameterSetupPanel.getPreviewExposureTime());
    }
  }

  private void _updateVisuals()
  {
    Wavelength wavelengthObj = null;
    if ((m_VisualsPanel != null) && (m_VisualsPanel.getDisplayScalingModel() != null))
    {
      // The panel's model shows the range in its channel 0, while m_DsModel_Local keeps one saved
      // range per wavelength index.
      DisplayScalingModel dsModel = m_VisualsPanel.getDisplayScalingModel();
      if ((wavelengthObj = NonProtocolModel.getInstance().getCurrentWavelength()) != null)
      {
        int wl_index = wavelengthObj.getIndex();
        // For example, switching from wavelength 0 to 2 saves the panel's current channel-0 range
        // under 0 and then loads the range saved under 2.
        int dsm_lastused_channel = m_DsModel_Local.getSelectedChannel();
        if (wl_index != dsm_lastused_channel)
        {
          // A last-used channel of -1 is treated as none, so no range is saved.
          if (dsm_lastused_channel != -1)
          { // Save the visuals of the previously selected channel
            // Saving happens before the selection changes, so the outgoing wavelength's range is
            // not lost.
            m_DsModel_Local.setDisplayMinMax(dsm_lastused_channel, dsModel.getDisplayMin(0), dsModel.getDisplayMax(0));
          }
          m_DsModel_Local.setSelectedChannel(wl_index);
          float newDispMin = m_DsModel_Local.getDisplayMin(wl_index);
          float newDispMax = m_DsModel_Local.getDisplayMax(wl_index);
          // The panel's intensity range is set even when the stored maximum is zero.
          m_VisualsPanel.setIntensityRange(newDispMin, newDispMax);

          if (newDispMax != 0)
          { // Don't update the slider for a zero max
            dsModel.setDisplayMinMax(0, newDispMin, newDispMax);
          }
        }
      }
    }
  }
  
  private void _setLockState()
  {
    // Only field setup is recomputed here; the other buttons keep whatever state other methods
    // gave them.
    AccessState accessState = m_MainFrame.getAccessState();
    // Field setup is enabled only under unrestricted access, for non-analysts, protocol types
    // other than 1, and while the scanner is not busy.
    m_FieldSetupButton.setEnabled(accessState.isUnrestricted() && !m_ScannerBusy && !m_Role.equals("Analyst")
                    && m_MainFrame.getCurrentProtocolType() != 1);
  }
  
  /**
   * Compute the auto scaling minimum display value
   * 
   * @param fileMin Min image value for imagePlane.
   * @param fileMax Max image value for imagePlane.
   * @param mean Mean image value for imagePlane.
   * @param displayMin The minimum display value for channel imagePlane.
   * @param autoScaling Whether to auto-scale (true) or use the absolute min/max values (false).
   * @param autoFactor Auto scaling factor.
   * @return The computed minimum display value.
   */
  public static double getAutoScaleMin(double fileMin, double fileMax, double mean, double displayMin, boolean autoScaling, float autoFactor)
  {
    // When autoScaling is false or displayMin is NaN, the input displayMin is returned unchanged.
    if (!Double.isNaN(displayMin) && autoScaling)
    {
      // Equal or inverted file limits lower fileMin by 1 so the span is nonzero; for example 300
      // and 300 become 299 and 300.
      if (fileMin >= fileMax)
        fileMin = (fileMin - 1);
      
      double ratio = (mean - fileMin) / (fileMax - fileMin);
      // The bias level comes from the shared scanner's camera, queried with argument 1.
      float biasLevel = (float) ICScanner.getSharedInstance().getCamera().getBiasLevel(1);
      // The minimum sits one eighth of the way from fileMin to the mean; for example fileMin 100
      // and mean 500 give 150, and a bias of 800 then raises it to 200.
      displayMin = (fileMin + (mean - fileMin) / (8.));
      // Keep the minimum at or above a quarter of the camera bias level
      if (displayMin < biasLevel * 0.25f)
      {
        displayMin = biasLevel * 0.25f;
      }
      // This final clamp runs after the bias clamp, so the result is never below fileMin.
      if (displayMin < fileMin)
      {
        displayMin = fileMin;
      }
    }
    return displayMin;
  }

  /**
   * Compute the auto scaling maximum display value
   * 
   * @param fileMin Min image value for imagePlane.
   * @param fileMax Max image value for imagePlane.
   * @param mean Mean image value for imagePlane.
   * @param displayMax The maximum display value for channel imagePlane.
   * @param autoScaling True to auto-scale contrast levels, or false to use absolute max/min intensities.
   * @param autoFactor Auto scaling factor.
   * @return The computed maximum display value.
   */
  public static double getAutoScaleMax(double fileMin, double fileMax, double mean, double displayMax, boolean autoScaling, float autoFactor)
  {
    // When autoScaling is false or displayMax is NaN, the input displayMax is returned unchanged.
    if (!Double.isNaN(displayMax) && autoScaling)
    {
      if (fileMin >= fileMax)
        fileMin = (fileMin - 1);
      double ratio = (mean - fileMin) / (fileMax - fileMin);
      float actFact = autoFactor;

      // Any factor below 1, including 0 or a negative value, is replaced by 20.
      if (actFact < 1)
      {
        actFact = 20.f; // Default factor
      }
      float biasLevel = (float) ICScanner.getSharedInstance().getCamera().getBiasLevel(1);
      // The maximum extends actFact times the mean's distance above fileMin; for example fileMin
      // 100, mean 500 and factor 2 give 1300.
      displayMax = mean + actFact * (mean - fileMin);
      // The result is clamped to fileMax; with factor 20 the example above would give 8500, which
      // becomes fileMax, say 4000.
      if ((displayMax > fileMax))
      {
        displayMax = fileMax; // Just safety
      }
    }
    return displayMax;
  }

}
