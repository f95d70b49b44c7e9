/*
 * Runs a full-screen live microscope view: a screen-sized image panel sits on layer 10 of a
 * JLayeredPane, and seven sliding containers around the edges hold the microscope toolbar, the
 * zoom/close bar, a status area, and the objective, image-info, display-scaling and wavelength
 * panels. Mouse hovers near an edge slide a panel in; moving away slides it out unless its pin
 * flag is set. Keys, clicks, the wheel and a joystick mode move the camera through ICCamera and
 * then call captureImage, which asks ScanManager for a snapshot. The snapshot comes back through
 * imageAcquirationStatusChanged, which calls _displayNewScannerImage to show the image and rebuild
 * the info tree. The constructor builds everything, initializeState supplies the slide and
 * registers the scanner and acquisition listeners, and _closeViewer removes those listeners again.
 */
package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.components.userdefined.SplitToolbarButton;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.panels.DisplayScalingPanel;
import com.api.applications.boxer.ui.panels.LaserAutoFocusPowerSetupPanel;
import com.api.applications.boxer.ui.panels.ObjectiveSelectionPanel;
import com.api.applications.boxer.ui.panels.PolychroicSelectionPanel;
import com.api.applications.boxer.ui.panels.SoftwareAutoFocusRangePanel;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.ICSController;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.SoftwareAutoFocusModel;
import com.api.icsconnector.events.FilterWheelEvent;
import com.api.icsconnector.events.FilterWheelEventListener;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.events.ObjectiveWheelEvent;
import com.api.icsconnector.events.ObjectiveWheelEventListener;
import com.api.icsconnector.events.PolychroicWheelEvent;
import com.api.icsconnector.events.PolychroicWheelEventListener;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.exception.ErrorMessageException;
import com.api.icsconnector.exception.SocketConnectionLostException;
import com.api.icsconnector.exception.UnknownResponseException;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterSet;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.ui.panels.WavelengthChooserPanel;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.ICustomImageAutoScaler;
import com.api.iwl.util.Cursors;
import com.api.tools.color.ColorMapManager;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.ui.UIUtility;
import com.api.ui.components.FloatTextFieldControl;
import com.api.ui.components.OptionButton;
import com.api.ui.panels.DefaultImagePanel;
import com.api.ui.panels.FiveDInfoPanel;
import com.api.ui.panels.SlidingPanel;
import com.api.ui.panels.TranslucentPanel;
import com.api.ui.panels.ZoomControlPanel;
import com.api.ui.windows.FullScreenWindow;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A Full Screen Mode of Operation Window.
 */
public class FullScreenOcularViewWindow
		extends FullScreenWindow
		implements ICustomImageAutoScaler, ImageAcquirationEventListener
{
	/** Specific width/height/layers values for various windows */
	private static final int MICROSCOPE_PANEL_WIDTH = 650;
	/**
	 * The panel height is also the y distance below which the mouse handler slides the top panel
	 * away. Layers 50 to 55 put a shown panel above the image panel on layer 10; hidden panels are
	 * dropped to layer -1, beneath the image.
	 */
	private static final int MICROSCOPE_PANEL_HEIGHT = 50;
	private static final int MICROSCOPE_PANEL_LAYER = 50;

	/**
	 * The status area is anchored bottom-centre, so it overlaps the bottom control bar's region;
	 * popupMessage lifts it to layer 100 so it paints above everything else.
	 */
	private static final int MESSAGE_PANEL_WIDTH = 600;
	private static final int MESSAGE_PANEL_HEIGHT = 104;

	/**
	 * The objective panel is centred on a quarter of the screen height at the left edge; its width
	 * is the x distance at which the hover handler hides it again.
	 */
	private static final int OBJECTIVE_PANEL_WIDTH = 300;
	private static final int OBJECTIVE_PANEL_HEIGHT = 350;
	private static final int OBJECTIVE_PANEL_LAYER = 51;

	/**
	 * The info panel is centred on three quarters of the screen height at the left edge; its width
	 * is also its hide threshold.
	 */
	private static final int INFO_PANEL_WIDTH = 300;
	private static final int INFO_PANEL_HEIGHT = 350;
	private static final int INFO_PANEL_LAYER = 52;

	/**
	 * The display-scaling panel sits at the right edge, centred on three quarters of the screen
	 * height.
	 */
	private static final int VISUALS_PANEL_WIDTH = 450;
	private static final int VISUALS_PANEL_HEIGHT = 400;
	private static final int VISUALS_PANEL_LAYER = 53;

	/**
	 * The wavelength chooser sits at the right edge, centred on a quarter of the screen height.
	 */
	private static final int WAVELENGTH_CHOOSER_PANEL_WIDTH = 450;
	private static final int WAVELENGTH_CHOOSER_PANEL_HEIGHT = 400;
	private static final int WAVELENGTH_PANEL_LAYER = 54;

	/**
	 * The control bar height, plus a 10 px margin, sets how far the cursor must move up from the
	 * bottom before the bar hides.
	 */
	private static final int CONTROL_PANEL_WIDTH = 600;
	private static final int CONTROL_PANEL_HEIGHT = 52;
	private static final int CONTROL_PANEL_LAYER = 55;
	
	/** Number of pixels in from the edge we begin to respond to. */
	private static final int EDGE_THRESHOLD = 20;

	/** Fraction of the field of view to move on a keypress */
	private static final float PERCENT_FOV_TO_MOVE = 0.333333F;

	/** Fraction of the field of view to move for a joystick action */
	private static final float JOYSTICK_PERCENT_FOV_TO_MOVE = 0.125F;

	/** Reference to the main application object */
	private final BoxerAppWindow m_MainFrame;

	/** General applicaton configuration and setting info */
	private BoxerApplicationConfigInfo	m_AppInfo;

	// Layout elements
	private DefaultImagePanel m_ImageDisplayPanel;
	/**
	 * Each sliding container is sized and placed once in _createUIPanels; the mouse-motion handler
	 * asks each one whether it is hidden and toggles it.
	 */
	private SlidingPanel m_TopPanel;
	private SlidingPanel m_LowerLeftPanel;
	private SlidingPanel m_UpperLeftPanel;
	private SlidingPanel m_LowerRightPanel;
	private SlidingPanel m_UpperRightPanel;
	private SlidingPanel m_BottomPanel;

	// Panels
	private TranslucentPanel m_MessagePanel;
	/**
	 * Holds the zoom control and the close button and slides up inside m_BottomPanel.
	 */
	private TranslucentPanel m_ImageVisualsControlPanel;
	/**
	 * Holds the microscope toolbar, the joystick toggle and the pin button, and slides down inside
	 * m_TopPanel.
	 */
	private TranslucentPanel m_MicroscopeControlPanel;
	private TranslucentPanel m_ObjectivePanel;
	private TranslucentPanel m_InfoPanel;
	private TranslucentPanel m_VisualsPanel;
	private TranslucentPanel m_WavelengthsPanel;
	/**
	 * Its tree is replaced wholesale by _updateImageInfo each time a new image is shown or Z
	 * changes.
	 */
	private FiveDInfoPanel m_MetadataTabPanel;

	// Visibility status variables
	private boolean m_ShowObjective;
	private boolean m_ShowImageInfo;
	private boolean m_ShowVisuals;
	private boolean m_ShowWavelengthChooser;
	private boolean m_ShowMicroscopyControls;

	// Screen size variables
	private int m_ScreenWidth;
	private int m_ScreenHeight;

	// Various states
	private boolean m_SlidingPanelsReady;

	// Important object references
	private ZoomControlPanel m_ZoomControlPanel;
	/**
	 * Taken from ScanManager's shared instance; the objective and polychroic listeners fetch it
	 * again from the main window if it is null.
	 */
	private ScanManager m_ScanManager;
	/**
	 * The most recently displayed scanner image; _updateImageInfo lists its width and height and
	 * treats null as no image.
	 */
	private ScannerImage m_ScannerImage;
	
	// Control panel components.  Nice global references to easily manipulate states.
	private SplitToolbarButton m_LaserAutoFocusButton;
	private SplitToolbarButton m_SoftwareAutoFocusButton;
	private OptionButton m_ConfigureChannelsButton;
	private OptionButton m_DisplayScalingButton;
	/**
	 * Shows the Z position in µm; the scanner listener keeps it in step with the camera, and
	 * pressing Enter in it moves the stage.
	 */
	private FloatTextFieldControl m_FocusPositionCtrl;
	private ActionButton m_StepUpButton;
	private ActionButton m_StepDownButton;

	private ActionButton m_ObjectivePanelPinButton;
	private ActionButton m_InfoPanelPinButton;
	private ActionButton m_VisualsPanelPinButton;
	private ActionButton m_WavelengthsPanelPinButton;
	private JToggleButton m_JoystickButton;
	private ActionButton m_MicroscopyPanelPinButton;

	/**
	 * Holds the Z step used by the step buttons, _stepZ and the keyboard; numpad 7 and 1 change
	 * it.
	 */
	private BoxerNumberSpinner m_ZStepSpinner;
	private JFormattedTextField m_ZStepField;

	// A few references to state objects.
	private ICSlide m_Slide;
	/**
	 * Null when AWT refuses to create a Robot; joystick mode then cannot be switched on.
	 */
	private Robot m_JoystickRobot;
	/**
	 * Screen coordinates of the image panel's centre, set when joystick mode is switched on;
	 * joystick offsets are measured from here.
	 */
	private Point m_JoystickPosition;
	/**
	 * Dead-zone half-width in screen pixels: the cursor must move more than this from the centre
	 * on an axis before the joystick moves the stage that way.
	 */
	private static int JOYSTICK_MOVE = 10;
	
	private DropDownButton m_PolychroicButton;

	/**
	 * The shared scanner model; its camera, filters, binning and autofocus model are read for
	 * every snapshot and key command.
	 */
	private ICScanner m_ScannerModel;

	private DisplayScalingPanel m_DisplayScalingPanel;
	/**
	 * The model bound to the image canvas; getScalingMin, getScalingMax and getScalingGamma read
	 * auto-scaling and manual values from it.
	 */
	private DisplayScalingModel m_DisplayScalingModel;

	private WavelengthChooserPanel m_WavelengthChooserPanel;
	private ObjectiveSelectionPanel m_ObjectiveSelectionPanel;
	private PolychroicSelectionPanel m_PolychroicSelectionPanel;
	private SoftwareAutoFocusRangePanel m_SoftwareAutoFocusRangePanel;
	private LaserAutoFocusPowerSetupPanel m_LaserAutoFocusPowerSetupPanel;

	private JComponent m_CurrentTool;
	/**
	 * One two-decimal formatter ("###0.00") shared by all three formatter slots of the Z step
	 * editor.
	 */
	private NumberFormatter m_NumberFormatter;
	/**
	 * Built in _addhandlers during construction, registered in initializeState and removed in
	 * _closeViewer.
	 */
	private ICScannerListener m_ICScannerListener;

	// Misc GUI effects
	private ImageIcon m_PushPinInIcon;
	private ImageIcon m_PushPinOutIcon;
	private ImageIcon m_JoystickIcon;
	/**
	 * An opaque copy of the look-and-feel label background, used behind the sub-panels and pin
	 * strips.
	 */
	private Color m_PanelBackgroundColor;
	private SlidingPanel m_StatusPanel;

	/** Central screen component */
	private JLayeredPane m_LayeredPane;

	/** Messaging area */
	private JEditorPane m_MessageArea;

	/**
	 * Creates the full screen ocular view.
	 *
	 * @param window
	 * @param isCurrentApp
	 */
	public FullScreenOcularViewWindow(BoxerAppWindow window, boolean isCurrentApp)
	{
		// m_MainFrame must be set before _init, because _init passes it to the wavelength chooser
		// and later handlers use it to reach the scan manager.
		super(isCurrentApp);
		m_MainFrame = window;
		_init();
	}


	/**
	 * 
	 * @param slide
	 */
	public void initializeState(ICSlide slide)
	{
		// Until a slide is set, _moveZ, _incrementX, _incrementY and _incrementXY all do nothing,
		// so clicks, arrow keys and joystick moves have no effect.
		m_Slide = slide;

		// Relies on the listener already built by _addhandlers in the constructor; each call adds
		// it again, and _closeViewer removes it once.
		m_ScannerModel.addScannerEventListener(m_ICScannerListener);

		// Listen for image acquisitions so that newly received images get displayed
		m_MainFrame.getScanManager().addImageAcquirationEventListener(this);
	}


	/**
	 *
	 */
	private void _init()
	{
		// Try and load the app icon
		ImageIcon icon = SimpleImageIcon.loadImageIcon("/images/" + BaseApplication.getInstance().getApplicationName() + " icon 64.gif");
		// Falls back to a generic icon when no icon exists for the application name; if both loads
		// return null, no window icon is set.
		if(icon == null)
		{
			icon = SimpleImageIcon.loadImageIcon("/images/app_fallback_icon.gif");
		}
		if(icon != null)
		{
			setIconImage(icon.getImage());
		}

		// Grab application settings
		m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();

		// Initialize class variables
		m_ScanManager = ScanManager.getSharedInstance();
		// Shared scanner and scan manager singletons; the sub-panels built below read camera and
		// autofocus state from the scanner.
		m_ScannerModel = ICScanner.getSharedInstance();


		// Setup a single number formatter to use everywhere
		m_NumberFormatter = new NumberFormatter(new DecimalFormat("###0.00"));
		// Making Double the value class keeps committed editor text as Double, which the step
		// handlers expect when they cast the spinner value.
		m_NumberFormatter.setValueClass(Double.class);

		// Try and load one robot for all components
		try
		{
			// One Robot serves joystick mode by warping the cursor back to centre; if creation
			// throws AWTException the field stays null and joystick mode is refused.
			m_JoystickRobot = new Robot();
		}
		catch(AWTException e)
		{
			m_JoystickRobot = null;
			Debug.warn(this, "Failed to create joystick robot.");
		}

		// Joystick icon
		m_JoystickIcon = SimpleImageIcon.loadImageIcon("/images/joystick.png");
		// Scaled to 24 px wide; a height of -1 keeps the aspect ratio. The same image becomes the
		// joystick cursor.
		Image joystickImage = m_JoystickIcon.getImage().getScaledInstance(24, -1, Image.SCALE_SMOOTH);
		m_JoystickIcon.setImage(joystickImage);

        // Get screen dimensions
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        // The default device's display mode gives the full screen resolution; everything below
        // assumes the window covers that screen.
        DisplayMode mode = device.getDisplayMode();

        m_ScreenWidth = mode.getWidth();
        m_ScreenHeight = mode.getHeight();

        // Set standard black background
        setBackground(Color.black);

        // Get standard container background color
        Color labelBack = UIManager.getColor("Label.background");
        // Builds a plain opaque Color from the red, green and blue of the look-and-feel label
        // background.
        m_PanelBackgroundColor = new Color(labelBack.getRed(), labelBack.getGreen(), labelBack.getBlue());

        // Load icons
        m_PushPinInIcon = SimpleImageIcon.loadImageIcon("/images/push-pin_in.gif");
        m_PushPinOutIcon = SimpleImageIcon.loadImageIcon("/images/push-pin.gif");

        // Setup display layered pane
        m_LayeredPane = new JLayeredPane();
        // The layered pane fills the screen; it has no layout manager role here, so each child is
        // given explicit bounds below.
        m_LayeredPane.setPreferredSize(new Dimension(m_ScreenWidth, m_ScreenHeight));
        getContentPane().add(m_LayeredPane);

        try
        {
            // The image panel covers the whole screen at position 0,0 and scales the image to fit
            // by default.
            m_ImageDisplayPanel = new DefaultImagePanel("Full Screen Image Panel", m_ScreenWidth, m_ScreenHeight, false);
            m_ImageDisplayPanel.setScaleToFit(true);
            m_ImageDisplayPanel.setSupportingMultiFileLoading(false);
            m_ImageDisplayPanel.setAutoResettingPhotoInterpretation(false);
            m_ImageDisplayPanel.setBackground(Color.black);
            m_ImageDisplayPanel.setSize(m_ScreenWidth, m_ScreenHeight);
            m_ImageDisplayPanel.setLocation(0, 0);
            // Starts with the default colour map from ColorMapManager.
            m_ImageDisplayPanel.setColormap(ColorMapManager.getDefaultColorMap().getColorMap());
            // Left click inside the image recentres the camera on the clicked pixel and snaps a
            // new image; right click recentres the view on that pixel and zooms.
            m_ImageDisplayPanel.addImageMouseListener(new ImageMouseListener()
            {
                public void mouseClicked(ImageMouseEvent imageMouseEvent)
                {
                	// Clicks before any image is loaded are ignored here; the plain mouse listener
                	// in _addhandlers captures the first image instead.
                	if(m_ImageDisplayPanel.get5DImage() != null)
                	{
	                    if(imageMouseEvent.getButton() == MouseEvent.BUTTON1)
	                    {
	                        // Only clicks that land on the image's own pixels count, not clicks on
	                        // the black margin around a fitted image.
	                        if(m_ImageDisplayPanel.getImageCanvas().getImagePixelBounds().contains(imageMouseEvent.getPoint()))
	                        {
	                            m_ImageDisplayPanel.get5DImage().getPixelDimension_um(FiveDImageConstants.IF_REF_X);

	                            // Cursor Position
	                            double cameraShift_um_x = 0;
	                            double cameraShift_um_y = 0;

	                            // Check the current camera position
	                            ICScanner scanner = ICScanner.getSharedInstance();
	                            ICCamera slideCamera = scanner.getCamera();

	                            // Center the camera on the clicked position
	                            cameraShift_um_x = (imageMouseEvent.getImageX() - m_ImageDisplayPanel.getImageCenterPoint().getX()) * slideCamera.getPixelSizeX_um() * slideCamera.getBinning();
	                            cameraShift_um_y = (imageMouseEvent.getImageY() - m_ImageDisplayPanel.getImageCenterPoint().getY()) * slideCamera.getPixelSizeY_um() * slideCamera.getBinning();

	                            // Moves X and Y by the computed shift, keeps Z, then captures an
	                            // image at the new position.
	                            slideCamera.setCameraPosition_cc(slideCamera.getCameraPositionX_cc() + cameraShift_um_x, slideCamera.getCameraPositionY_cc() + cameraShift_um_y, slideCamera.getCameraPositionZ_cc());
	                            captureImage();
	                        }
	                    }
	                    else
	                    	if(imageMouseEvent.getButton() == MouseEvent.BUTTON3)
	                    {
	                        //move the selected pixel to canvas's center position
	                        m_ImageDisplayPanel.setImageCenterPoint(imageMouseEvent.getImageX(), imageMouseEvent.getImageY());
	                        // Shift with a right click zooms out; a plain right click zooms in,
	                        // after centring the view on the clicked pixel.
	                        if(imageMouseEvent.isShiftDown())
	                        {
	                            m_ZoomControlPanel.getImageZoomControl().decreaseZoom();
	                        }
	                        else
	                        {
	                            m_ZoomControlPanel.getImageZoomControl().increaseZoom();
	                        }
	                    }
                	}
                }

                public void mouseEntered(ImageMouseEvent imageMouseEvent){}
                public void mouseExited(ImageMouseEvent imageMouseEvent){}
                public void mousePressed(ImageMouseEvent imageMouseEvent){}
                public void mouseReleased(ImageMouseEvent imageMouseEvent){}
            });
            // In joystick mode, cursor offset from the centre drives the stage; otherwise the
            // cursor becomes a target cross-hair over image pixels.
            m_ImageDisplayPanel.addImageMouseMotionListener(new ImageMouseMotionListener()
            {
                public void mouseDragged(ImageMouseEvent imageMouseEvent){}

                public void mouseMoved(ImageMouseEvent imageMouseEvent)
                {
                    //handling joystick-mode
                	if(m_JoystickButton.isSelected() && m_JoystickRobot != null)
                    {
                        //calulate offset from center
                        int xOffset = imageMouseEvent.getLocationOnScreen().x - m_JoystickPosition.x;
                        int yOffset = imageMouseEvent.getLocationOnScreen().y - m_JoystickPosition.y;

                        boolean changed = false;

                        try
                        {
                          //determine direction & apply camera motion
                            if((xOffset < JOYSTICK_MOVE) && (xOffset > -JOYSTICK_MOVE) && (yOffset < -JOYSTICK_MOVE))
                            {
                                _incrementY(-1, JOYSTICK_PERCENT_FOV_TO_MOVE);
                                changed = true;
                            }
    
                            if((xOffset > JOYSTICK_MOVE) && (yOffset < -JOYSTICK_MOVE))
                            {
                                _incrementXY(1, -1, JOYSTICK_PERCENT_FOV_TO_MOVE);
                                changed = true;
                            }
    
                            if((xOffset > JOYSTICK_MOVE) && (yOffset < JOYSTICK_MOVE) && (yOffset > -JOYSTICK_MOVE))
                            {
                                _incrementX(1, JOYSTICK_PERCENT_FOV_TO_MOVE);
                                changed = true;
                            }
    
                            if(xOffset > JOYSTICK_MOVE && yOffset > JOYSTICK_MOVE)
                            {
                                _incrementXY(1, 1, JOYSTICK_PERCENT_FOV_TO_MOVE);
                                changed = true;
                            }
    
                            if((xOffset < JOYSTICK_MOVE) && (xOffset > -JOYSTICK_MOVE) && (yOffset > JOYSTICK_MOVE))
                            {
                                _incrementY(1, JOYSTICK_PERCENT_FOV_TO_MOVE);
                                changed = true;
                            }
    
                            if((xOffset < -JOYSTICK_MOVE) && (yOffset > JOYSTICK_MOVE))
                            {
                                _incrementXY(-1, 1, JOYSTICK_PERCENT_FOV_TO_MOVE);
                                changed = true;
                            }
    
                            if((xOffset < -JOYSTICK_MOVE) && (yOffset < JOYSTICK_MOVE) && (yOffset > -JOYSTICK_MOVE))
                            {
                                _incrementX(-1, JOYSTICK_PERCENT_FOV_TO_MOVE);
                                changed = true;
                            }
    
                            if((xOffset < -JOYSTICK_MOVE) && (yOffset < -JOYSTICK_MOVE))
                            {
                                _incrementXY(-1, -1, JOYSTICK_PERCENT_FOV_TO_MOVE);
                                changed = true;
                            }
                        }
                        catch(CameraOutsideScanableAreaException e) {}

                        // Warping the cursor back to centre makes the next event measure a fresh
                        // offset; the warp's own motion event lands in the dead zone and does
                        // nothing.
                        if(changed)
                        {
                            //move cursor back to center
                        	m_JoystickRobot.mouseMove(m_JoystickPosition.x, m_JoystickPosition.y);
                        }
                    
                    }

                    // Handling regular mode
                    else
                    {
                    	// Regular mode: a cross-hair over image pixels and the default cursor
                    	// elsewhere, with no change before an image exists.
                    	if(m_ImageDisplayPanel.get5DImage() != null)
                    	{
	                        if(m_ImageDisplayPanel.getImageCanvas().getImagePixelBounds().contains(imageMouseEvent.getPoint()))
	                        {
	                            //changing the cursor to target cross-hair
	                            if(!m_ImageDisplayPanel.getCursor().equals(Cursors.WAIT_CURSOR))
	                            {
	                                Image image = SimpleImageIcon.loadImageIcon("/images/target_cursor.png").getImage();
	                                // The hotspot is the centre of the target image, so the
	                                // cross-hair's middle marks the pixel that a left click
	                                // recentres on.
	                                m_ImageDisplayPanel.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(image.getWidth(null) / 2, image.getHeight(null) / 2), "target_cursor"));
	                            }
	                        }
	                        else
	                        {
	                            m_ImageDisplayPanel.setCursor(Cursors.DEFAULT_CURSOR);
	                        }
                        }
                    }
                }
            });

            //add the handling for image auto scaling
            m_DisplayScalingModel = new DisplayScalingModel("FullOcularDisplayScalingModel");
            m_DisplayScalingModel.setImageCanvas(m_ImageDisplayPanel.getImageCanvas());
            m_ImageDisplayPanel.setCustomImageScaler(this);

            // The image sits on layer 10; hidden panels at -1 are beneath it and shown panels at
            // 50 and above are over it.
            m_LayeredPane.add(m_ImageDisplayPanel, new Integer(10));

            //set focusable to true so keyboard handling happens
            setFocusable(true);

            // Panels are built only after the image panel exists, since they bind to it; handlers
            // come last because they use the buttons and containers made here.
            _createUIPanels();
            _addhandlers();

            m_ImageDisplayPanel.validate();
        }
        catch(Exception e)
        {
            // Any failure while building is only logged, which can leave the window partly built.
            Debug.warn(this, "FullScreenImageViewer() - Exception in creating object.", e);
        }
	}


	/**
	 * 
	 */
	private void _createUIPanels()
	{
        // Create the top panel
        m_TopPanel = new SlidingPanel();
        // Non-opaque so only the slid-in content paints, not the container's full rectangle.
        m_TopPanel.setOpaque(false);
        m_TopPanel.setSize(MICROSCOPE_PANEL_WIDTH, MICROSCOPE_PANEL_HEIGHT);

        // Centred horizontally: on a 1920 px screen, (1920 - 650) / 2 = 635.
        int xLocation = (m_ScreenWidth - MICROSCOPE_PANEL_WIDTH) / 2;

        m_TopPanel.setLocation(xLocation, 0);

        // Initialize sub panels
        m_DisplayScalingPanel = new DisplayScalingPanel(this, m_PanelBackgroundColor, true, null, true);
        DisplayScalingModel displayScalingModel = new DisplayScalingModel("FullOcularDisplayScalingPanel");
        displayScalingModel.setSelectedChannel(0);
        // The scaling panel edits m_DisplayScalingModel, the same model the custom scaler methods
        // read.
        m_DisplayScalingPanel.setImagePanel(m_ImageDisplayPanel, m_DisplayScalingModel);

        // The wavelength chooser gets the main window and this window; its filter wheel events are
        // forwarded to the scan manager below.
        m_WavelengthChooserPanel = new WavelengthChooserPanel(m_MainFrame, this, Color.black, m_PanelBackgroundColor, false, false);
        m_WavelengthChooserPanel.addExFilterWheelEventListener(
            new FilterWheelEventListener()
            {
                public void filterWheelStatusChanged(FilterWheelEvent filterWheelEvent)
                {
                    // Only a new-filter selection is forwarded, and a null selection is skipped so
                    // the hardware keeps its current filter.
                    if(filterWheelEvent.getEventID() == FilterWheelEvent.EID_NEW_FILTER_SELECTED)
                    {
                        ICFilter filter = m_WavelengthChooserPanel.getSelectedExFilter();
                        if(filter != null)
                        {
                            ScanManager.getSharedInstance().setExcitationFilter(filter);
                        }
                    }
                }
            });

        m_WavelengthChooserPanel.addEmFilterWheelEventListener(
            new FilterWheelEventListener()
            {
                public void filterWheelStatusChanged(FilterWheelEvent filterWheelEvent)
                {
                    // Same forwarding for the emission wheel, again ignoring events other than a
                    // new selection and null filters.
                    if(filterWheelEvent.getEventID() == FilterWheelEvent.EID_NEW_FILTER_SELECTED)
                    {
                        ICFilter filter = m_WavelengthChooserPanel.getSelectedEmFilter();
                        if(filter != null)
                        {
                            ScanManager.getSharedInstance().setEmissionFilter(filter);
                        }
                    }
                }
            });
        m_ObjectiveSelectionPanel = new ObjectiveSelectionPanel(m_PanelBackgroundColor);
        m_ObjectiveSelectionPanel.addObjectiveWheelEventListener(
            new ObjectiveWheelEventListener()
            {
                public void objectiveWheelStatusChanged(ObjectiveWheelEvent objectiveWheelEvent)
                {
                    // Reacts only to a new objective selection; the scan manager is fetched from
                    // the main window if the field is still null.
                    if(objectiveWheelEvent.getEventID() == ObjectiveWheelEvent.EID_NEW_OBJECTIVE_SELECTED)
                    {
                        if(m_ScanManager == null)
                        {
                            m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
                        }

                        Object value = objectiveWheelEvent.getValue();

                        if(value != null)
                        {
                            // The event value is cast to ICLen without a type check, so it must be
                            // a lens object; a null value changes nothing.
                            ICLen lenObject = (ICLen)value;
                            m_ScanManager.setLens(lenObject.getId(), true);
                        }

                    }
                }
            });

        m_PolychroicSelectionPanel = new PolychroicSelectionPanel(m_PanelBackgroundColor);
        m_PolychroicSelectionPanel.addPolychroicWheelEventListener(
            new PolychroicWheelEventListener()
            {
                public void polychroicWheelStatusChanged(PolychroicWheelEvent polychroicWheelEvent)
                {
                    // Same pattern for the polychroic changer: only new selections, lazy scan
                    // manager lookup, null values skipped.
                    if(polychroicWheelEvent.getEventID() == PolychroicWheelEvent.EID_NEW_POLYCHROIC_SELECTED)
                    {
                        if(m_ScanManager == null)
                        {
                            m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
                        }

                        Object value = polychroicWheelEvent.getValue();

                        if(value != null)
                        {
                            // The event value must be an ICPolychroicMirror for this cast to
                            // succeed.
                            ICPolychroicMirror polychroicObject = (ICPolychroicMirror)value;
                            m_ScanManager.setPolychroic(polychroicObject);
                        }

                    }
                }
            });

        // These two panels become the drop-down menus of the laser and software autofocus buttons;
        // the range panel edits the scanner's software autofocus model, which F6 to F8 also set.
        m_LaserAutoFocusPowerSetupPanel = new LaserAutoFocusPowerSetupPanel(m_PanelBackgroundColor);
        m_SoftwareAutoFocusRangePanel = new SoftwareAutoFocusRangePanel(m_ScannerModel.getSoftwareAutoFocusModel(), m_PanelBackgroundColor);

		// No matter which one we may be showing, create the panels which hold each control
        _createMicroscopePanel();

		// Added on layer -1, beneath the image, until the hover handler raises it.
		m_LayeredPane.add(m_TopPanel, new Integer(-1));

        //create status/error messaging panel
        m_StatusPanel = new SlidingPanel();
        m_StatusPanel.setOpaque(false);
        m_StatusPanel.setSize(MESSAGE_PANEL_WIDTH, MESSAGE_PANEL_HEIGHT);
        // Bottom-centred: on 1920×1080, x = (1920 - 600) / 2 = 660 and y = 1080 - 104 = 976.
        xLocation = (m_ScreenWidth - MESSAGE_PANEL_WIDTH) / 2;
        int yLocation = m_ScreenHeight - MESSAGE_PANEL_HEIGHT;
        m_StatusPanel.setLocation(xLocation, yLocation);

        _createMessagePanel();

        m_LayeredPane.add(m_StatusPanel, new Integer(-1));

        m_UpperLeftPanel = new SlidingPanel();
        m_UpperLeftPanel.setOpaque(false);
        m_UpperLeftPanel.setSize(new Dimension(OBJECTIVE_PANEL_WIDTH, OBJECTIVE_PANEL_HEIGHT));
        xLocation = 0;
        // Multiplying before dividing keeps the integer math exact; on 1080 px, 1080 × 1 / 4 =
        // 270, minus 175 gives y = 95.
        yLocation = m_ScreenHeight * 1 / 4 - OBJECTIVE_PANEL_HEIGHT / 2;
        m_UpperLeftPanel.setLocation(xLocation, yLocation);

		_createObjectivePanel();

        m_LayeredPane.add(m_UpperLeftPanel, new Integer(-1));

        m_LowerLeftPanel = new SlidingPanel();
        m_LowerLeftPanel.setOpaque(false);
        m_LowerLeftPanel.setSize(new Dimension(INFO_PANEL_WIDTH, INFO_PANEL_HEIGHT));
        xLocation = 0;
        // On 1080 px, 1080 × 3 / 4 = 810, minus 175 gives y = 635.
        yLocation = m_ScreenHeight * 3 / 4 - INFO_PANEL_HEIGHT / 2;
        m_LowerLeftPanel.setLocation(xLocation, yLocation);

	    _createInfoPanel();

        m_LayeredPane.add(m_LowerLeftPanel, new Integer(-1));

        m_LowerRightPanel = new SlidingPanel();
        m_LowerRightPanel.setOpaque(false);
        m_LowerRightPanel.setSize(new Dimension(VISUALS_PANEL_WIDTH, VISUALS_PANEL_HEIGHT));
        // Right-aligned: on 1920×1080, x = 1920 - 450 = 1470 and y = 810 - 200 = 610.
        xLocation = m_ScreenWidth - VISUALS_PANEL_WIDTH;
        yLocation = m_ScreenHeight * 3 / 4 - VISUALS_PANEL_HEIGHT / 2;
        m_LowerRightPanel.setLocation(xLocation, yLocation);

		_createVisualsPanel();

        m_LayeredPane.add(m_LowerRightPanel, new Integer(-1));

        m_UpperRightPanel = new SlidingPanel();
        m_UpperRightPanel.setOpaque(false);
        m_UpperRightPanel.setSize(new Dimension(WAVELENGTH_CHOOSER_PANEL_WIDTH, WAVELENGTH_CHOOSER_PANEL_HEIGHT));
        xLocation = m_ScreenWidth - WAVELENGTH_CHOOSER_PANEL_WIDTH;
        // On 1080 px, y = 270 - 200 = 70, at the same right-aligned x as the visuals panel.
        yLocation = m_ScreenHeight * 1 / 4 - WAVELENGTH_CHOOSER_PANEL_HEIGHT / 2;
        m_UpperRightPanel.setLocation(xLocation, yLocation);

        _createWavelengthChooserPanel();

        m_LayeredPane.add(m_UpperRightPanel, new Integer(-1));

        m_BottomPanel = new SlidingPanel();
        m_BottomPanel.setOpaque(false);
        m_BottomPanel.setSize(new Dimension(CONTROL_PANEL_WIDTH, CONTROL_PANEL_HEIGHT));
        // On 1920×1080, x = (1920 - 600) / 2 = 660 and y = 1080 - 52 = 1028.
        xLocation = (m_ScreenWidth - CONTROL_PANEL_WIDTH) / 2;
        yLocation = m_ScreenHeight - CONTROL_PANEL_HEIGHT;
        m_BottomPanel.setLocation(xLocation, yLocation);

        _createControlPanel();

        m_LayeredPane.add(m_BottomPanel, new Integer(-1));

        // Hide the panels initially
        m_TopPanel.hidePanel();
        m_BottomPanel.hidePanel();
        m_StatusPanel.hidePanel();
        m_LowerLeftPanel.hidePanel();
        m_LowerRightPanel.hidePanel();
        m_UpperRightPanel.hidePanel();
	}


	/**
	 * 
	 */
	private void _createControlPanel()
	{
		// For grid bag layout
		int iColIdx = 0;

        // Add the controls
        m_ImageVisualsControlPanel = new TranslucentPanel();
        // Black translucent bar with rounded corners holding the zoom control and the close
        // button.
        m_ImageVisualsControlPanel.setBackground(Color.black);
        m_ImageVisualsControlPanel.enableRoundedEdges(14, true);
        m_ImageVisualsControlPanel.setLayout(new GridBagLayout());
        m_ImageVisualsControlPanel.setPreferredSize(new Dimension(CONTROL_PANEL_WIDTH + 300, CONTROL_PANEL_HEIGHT));

        Dimension buttonSize = new Dimension(40, 40);

        //zoom control to toggle between fit to screen and actual size(100%) of image
        m_ZoomControlPanel = new ZoomControlPanel();
        m_ZoomControlPanel.showImagePanControl();
        m_ZoomControlPanel.show100PercentControl();
        m_ZoomControlPanel.setOpaque(false);
        // iColIdx advances once per component, placing each one in the next grid column.
        m_ImageVisualsControlPanel.add(m_ZoomControlPanel, new GridBagConstraints(iColIdx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,8,0,0), 0, 0));

        //add button to exit full screen mode
        ImageIcon closeBigXButtonIcon = SimpleImageIcon.loadImageIcon("/images/big_x_close.gif");
        JButton closeBigXButton = new JButton(closeBigXButtonIcon);
        closeBigXButton.setOpaque(false);
        closeBigXButton.setContentAreaFilled(false);
        closeBigXButton.setBorderPainted(false);
        closeBigXButton.setPreferredSize(buttonSize);
        closeBigXButton.setToolTipText("Exit full screen mode (Esc)");
        m_ImageVisualsControlPanel.add(closeBigXButton, new GridBagConstraints(iColIdx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,8,0,8), 0, 0));
        // Same exit path as Esc when joystick mode is off: close the image, dispose the window,
        // unregister listeners.
        closeBigXButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _closeViewer();
            }
        });

        // Slide it in
        m_BottomPanel.setPanelToSlide(m_ImageVisualsControlPanel, SlidingPanel.SlideOrientation.SLIDE_FROM_BOTTOM, SlidingPanel.PanelXJustification.CENTER_JUSTIFIED, SlidingPanel.PanelYJustification.TOP_JUSTIFIED);
	}


	/**
	 * 
	 */
	private void _createMicroscopePanel()
	{
        // The toolbar panel uses the standard blue background so it stands apart from the black
        // panels.
        Color blue = IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_BACKGROUND);

        JToolBar microscopeControlBar = new JToolBar();
        microscopeControlBar.setFloatable(false);
        microscopeControlBar.setOpaque(false);
        // A left-aligned FlowLayout replaces the toolbar's default layout so the controls wrap in
        // order.
        microscopeControlBar.setLayout(new FlowLayout(FlowLayout.LEFT));

        m_MicroscopeControlPanel = new TranslucentPanel();
        m_MicroscopeControlPanel.setBackground(blue);
        m_MicroscopeControlPanel.enableRoundedEdges(14, true);

        Dimension panelSize = new Dimension(MICROSCOPE_PANEL_WIDTH, MICROSCOPE_PANEL_HEIGHT);
        m_MicroscopeControlPanel.setPreferredSize(panelSize);
        m_MicroscopeControlPanel.setSize(panelSize);

        m_PolychroicButton = new DropDownButton(SimpleImageIcon.loadImageIcon("/images/polychroic20.png"));
        m_PolychroicButton.setMargin(new Insets(0, 6, 0, 6));
        // Each toolbar button is 50 px wide and one default widget high; the drop-down origin at
        // that height opens the menu just below the button.
        Dimension buttonSize = new Dimension(50, UIUtility.getDefaultWidgetHeight());
        m_PolychroicButton.setSize(buttonSize);
        m_PolychroicButton.setPreferredSize(buttonSize);
        m_PolychroicButton.setMinimumSize(buttonSize);
        m_PolychroicButton.setMaximumSize(buttonSize);
        m_PolychroicButton.setDropDownLocation(new Point(0, Double.valueOf(buttonSize.getHeight()).intValue()));
        m_PolychroicButton.setTriangleSize(5);
        m_PolychroicButton.setToolTipText("Polychroic Changer");
        m_PolychroicButton.getMenu().add(m_PolychroicSelectionPanel);
        // The polychroic button is always created, since the hover handler hides its menu, but it
        // is added to the bar only when the application reports a polychroic changer.
        if(BaseApplication.getInstance().hasPolychroicChanger())
        {
            microscopeControlBar.add(m_PolychroicButton);
            microscopeControlBar.addSeparator();
        }

        m_LaserAutoFocusButton = new SplitToolbarButton(SimpleImageIcon.loadImageIcon("/images/r_laser_autofocus.gif"));
        m_LaserAutoFocusButton.setToolTipText("Perform Laser Autofocus");
        m_LaserAutoFocusButton.setDropDownSize(5);
        m_LaserAutoFocusButton.setPreferredSize(buttonSize);
        m_LaserAutoFocusButton.setMaximumSize(buttonSize);
        m_LaserAutoFocusButton.setMinimumSize(buttonSize);
        m_LaserAutoFocusButton.setDropDownLocation(new Point(0, Double.valueOf(buttonSize.getHeight()).intValue()));
        m_LaserAutoFocusButton.getMenu().add(m_LaserAutoFocusPowerSetupPanel);
        // Laser autofocus runs with the current acquisition protocol; on success the scanner's
        // latest image is shown directly instead of capturing a new one.
        m_LaserAutoFocusButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    BoxerAppWindow.getSharedInstance();
                    AcquisitionProtocol acquisitionProtocol = ProtocolConfig.getCurrentProtocol();

                    if(m_ScanManager.performLaserAutoFocus(acquisitionProtocol).isSuccessful())
                    {
                        _displayNewScannerImage();
                    }
                }
            });
        microscopeControlBar.add(m_LaserAutoFocusButton);

        m_SoftwareAutoFocusButton = new SplitToolbarButton(SimpleImageIcon.loadImageIcon("/images/r_autofocus.png"));
        m_SoftwareAutoFocusButton.setToolTipText("Perform Software Autofocus");
        m_SoftwareAutoFocusButton.setDropDownSize(5);
        m_SoftwareAutoFocusButton.setPreferredSize(buttonSize);
        m_SoftwareAutoFocusButton.setMaximumSize(buttonSize);
        m_SoftwareAutoFocusButton.setMinimumSize(buttonSize);
        m_SoftwareAutoFocusButton.setDropDownLocation(new Point(0, Double.valueOf(buttonSize.getHeight()).intValue()));
        m_SoftwareAutoFocusButton.getMenu().add(m_SoftwareAutoFocusRangePanel);
        m_SoftwareAutoFocusButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    // Software autofocus uses whatever range the autofocus model holds, which the
                    // drop-down range panel sets.
                    if(m_ScanManager.performSoftwareAutoFocus().isSuccessful())
                    {
                        _displayNewScannerImage();
                    }
                }
            });
        microscopeControlBar.add(m_SoftwareAutoFocusButton);

        JLabel focusPositionLabel = new JLabel("Z Position (\u00b5m)");
        focusPositionLabel.setForeground(Color.white);
        microscopeControlBar.add(focusPositionLabel);

        // Z field bounded to -1500 … 5050 µm, starting at 2525, shown with two decimals.
        m_FocusPositionCtrl = new FloatTextFieldControl(6, -1500.0F, 5050.0F, 2525.0F);
        m_FocusPositionCtrl.setPrecision(2);
        m_FocusPositionCtrl.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));
        m_FocusPositionCtrl.setToolTipText("Z Position in \u00b5m");
        Dimension focusPositionSize = new Dimension(50, UIUtility.getDefaultWidgetHeight());
        m_FocusPositionCtrl.setPreferredSize(focusPositionSize);
        m_FocusPositionCtrl.setMinimumSize(focusPositionSize);
        m_FocusPositionCtrl.setMaximumSize(focusPositionSize);

        // Move the focus when a new Z position is entered
        m_FocusPositionCtrl.addActionListener(
            new ActionListener()
            {
                // Pressing Enter compares the typed Z with the camera's Z; only a different value
                // triggers a move and snapshot.
                public void actionPerformed(ActionEvent actionEvent)
                {
                    try
                    {
                        ICScanner scanner = ICScanner.getSharedInstance();
                        ICCamera Cam = scanner.getCamera();
                        double oldZPos_um = Cam.getCameraPositionZ_cc();
                        double newZPos_um = m_FocusPositionCtrl.getValue();

                        if(newZPos_um != oldZPos_um)
                        {
                            // When _moveZ fails (no slide, camera outside the scannable area, or
                            // the controller reports failure), the field reverts to the camera's
                            // Z.
                            if(!_moveZ(newZPos_um))
                            {
                                // Restore value
                                m_FocusPositionCtrl.setValue((float)oldZPos_um);
                            }
                            else
                            {
                                // After a successful move the info tree is rebuilt so its Z entry
                                // matches.
                                _updateImageInfo();
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // Failures are only logged; the field keeps whatever was typed.
                        Debug.warn(this, "Failed to set z position: ", e);
                    }
                }
            });



        microscopeControlBar.add(m_FocusPositionCtrl);

       // Add up and down buttons
        m_StepUpButton = new IUIActionButton(SimpleImageIcon.loadImageIcon("/images/step_up20.png"));
        Dimension stepUpPosition = new Dimension(24, UIUtility.getDefaultWidgetHeight());
        m_StepUpButton.setPreferredSize(stepUpPosition);
        m_StepUpButton.setMinimumSize(stepUpPosition);
        m_StepUpButton.setMaximumSize(stepUpPosition);
        m_StepUpButton.setToolTipText("Increase Focus Position by Z-Step Value");

        m_StepUpButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    try
                    {
                        float zPos_um = m_FocusPositionCtrl.getValue();
                        // The cast assumes the spinner model holds Double values; the model below
                        // is built from double arguments.
                        float deltaZ_um = ((Double)m_ZStepSpinner.getValue()).floatValue();
                        m_FocusPositionCtrl.setValue(zPos_um + deltaZ_um);
                    }
                    catch(Exception e)
                    {
                        Debug.warn(this, "Failed to step up z position: ", e);
                    }
                }
            });
        microscopeControlBar.add(m_StepUpButton);

        m_StepDownButton = new IUIActionButton(SimpleImageIcon.loadImageIcon("/images/step_down20.png"));
        Dimension stepDownPosition = new Dimension(24, UIUtility.getDefaultWidgetHeight());
        m_StepDownButton.setPreferredSize(stepDownPosition);
        m_StepDownButton.setMinimumSize(stepDownPosition);
        m_StepDownButton.setMaximumSize(stepDownPosition);
        m_StepDownButton.setToolTipText("Decrease Focus Position by Z-Step Value");

        m_StepDownButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    try
                    {
                        float zPos_um = m_FocusPositionCtrl.getValue();
                        float deltaZ_um = ((Double)m_ZStepSpinner.getValue()).floatValue();
                        // Subtracts the Z step from the field value, e.g. 2525.00 − 1.0 gives
                        // 2524.00.
                        m_FocusPositionCtrl.setValue(zPos_um - deltaZ_um);
                    }
                    catch(Exception e)
                    {
                        Debug.warn(this, "Failed to step down z position: ", e);
                    }
                }
            });
        microscopeControlBar.add(m_StepDownButton);


        // Add the Z Motion UI elements

        JLabel textLabel = new JLabel("Z Step:");
        textLabel.setForeground(Color.white);
        microscopeControlBar.add(textLabel);

        // Create the numberSpinnerModel for the Z Step Spinner
        m_ZStepSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(1.0, 0.1, 100.0, 1.0));
        m_ZStepSpinner.enforceLimits(true);
        // The same formatter serves the default, display and edit slots, so the step shows two
        // decimals both while editing and while not.
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(m_NumberFormatter, m_NumberFormatter, m_NumberFormatter);
        Dimension stepSize = new Dimension(75, UIUtility.getDefaultWidgetHeight());
        m_ZStepSpinner.setPreferredSize(stepSize);
        m_ZStepSpinner.setMinimumSize(stepSize);
        m_ZStepSpinner.setMaximumSize(stepSize);

        // Assumes the spinner's editor is a JSpinner.DefaultEditor so its text field can be
        // reached and reformatted.
        m_ZStepField = ((JSpinner.DefaultEditor)m_ZStepSpinner.getEditor()).getTextField();
        m_ZStepField.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));
        m_ZStepField.setEditable(true);
        m_ZStepField.setFormatterFactory(formatterFactory);

        microscopeControlBar.add(m_ZStepSpinner);

        m_MicroscopeControlPanel.add(microscopeControlBar, BorderLayout.PAGE_START);

        // Turning joystick mode on changes the cursor, records the screen centre of the image
        // panel and warps the mouse there.
        m_JoystickButton = new JToggleButton(m_JoystickIcon);
        m_JoystickButton.setToolTipText("Joystick");
        Dimension joystickSize = new Dimension(26, UIUtility.getDefaultWidgetHeight()+3);
        m_JoystickButton.setPreferredSize(joystickSize);
        m_JoystickButton.setMinimumSize(joystickSize);
        m_JoystickButton.setMaximumSize(joystickSize);
        // Not focusable, so clicking it leaves keyboard focus on the window and Esc can still
        // leave joystick mode.
        m_JoystickButton.setFocusable(false);
        m_JoystickButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    if(m_JoystickButton.isSelected())
                    {
                    	// Without an image or a Robot the toggle is deselected at once, so
                    	// joystick mode cannot stay on.
                    	if(m_ImageDisplayPanel.get5DImage() != null && m_JoystickRobot != null)
                    	{
	                        //change cursor icon to joystick
	                        if(!m_ImageDisplayPanel.getCursor().equals(Cursors.WAIT_CURSOR))
	                        {
	                            Image image = m_JoystickIcon.getImage();
	                            m_ImageDisplayPanel.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(image.getWidth(null) / 2, image.getHeight(null) / 2), "joystick_cursor"));
	                            // Centre of the image panel on screen, e.g. a 1920×1080 panel at
	                            // 0,0 gives (960, 540).
	                            m_JoystickPosition = new Point(m_ImageDisplayPanel.getLocationOnScreen().x + m_ImageDisplayPanel.getWidth()/2,
	                                                           m_ImageDisplayPanel.getLocationOnScreen().y + m_ImageDisplayPanel.getHeight()/2);
	                            m_JoystickRobot.mouseMove(m_JoystickPosition.x, m_JoystickPosition.y);
	                        }
                    	}
                    	else
                    	{
                    		m_JoystickButton.setSelected(false);
                    	}
                    }
                }
            });
        m_MicroscopeControlPanel.add(m_JoystickButton, BorderLayout.LINE_END);

        m_MicroscopyPanelPinButton = new IUIActionButton(m_PushPinOutIcon);
        Dimension pinSize = new Dimension(24, UIUtility.getDefaultWidgetHeight());
        m_MicroscopyPanelPinButton.setPreferredSize(pinSize);
        m_MicroscopyPanelPinButton.setMinimumSize(pinSize);
        m_MicroscopyPanelPinButton.setMaximumSize(pinSize);
        m_MicroscopyPanelPinButton.setFocusable(false);
        // Toggles m_ShowMicroscopyControls; while it is true the top panel neither slides in nor
        // out on hover, and the icon shows the pinned state.
        m_MicroscopyPanelPinButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if(!m_ShowMicroscopyControls)
                    {
                        m_ShowMicroscopyControls = true;
                        m_MicroscopyPanelPinButton.setIcon(m_PushPinInIcon);
                    }
                    else
                    {
                        m_ShowMicroscopyControls = false;
                        m_MicroscopyPanelPinButton.setIcon(m_PushPinOutIcon);
                    }
                }
            });
        m_MicroscopeControlPanel.add(m_MicroscopyPanelPinButton, BorderLayout.PAGE_END);

        m_TopPanel.setPanelToSlide(m_MicroscopeControlPanel, SlidingPanel.SlideOrientation.SLIDE_FROM_TOP, SlidingPanel.PanelXJustification.CENTER_JUSTIFIED, SlidingPanel.PanelYJustification.TOP_JUSTIFIED);

        // Fills the Z field from the camera once the toolbar exists.
        _updateUIFromSystemState();
	}


	/**
	 *
	 */
	private void _updateUIFromSystemState()
	{
		// Sync up the UI
        m_FocusPositionCtrl.setValue((float)m_ScannerModel.getCamera().getCameraPositionZ_cc());
	}


    /**
     * Builds the transparent status area: an HTML text pane with a small close button, set to
     * slide up from the bottom.
     */
    private void _createMessagePanel()
    {
        m_MessagePanel = new TranslucentPanel();
        // Fully transparent (alpha 0) so only the translucent panel's painting and the text show.
        m_MessagePanel.setBackground(new Color(0, 0, 0, 0));
        m_MessagePanel.enableRoundedEdges(14, true);
        m_MessagePanel.setLayout(new BorderLayout());
        m_MessagePanel.setPreferredSize(new Dimension(MESSAGE_PANEL_WIDTH, MESSAGE_PANEL_HEIGHT));

        ImageIcon closeButtonIcon = SimpleImageIcon.loadImageIcon("/images/big_x_close.gif");
        // The large close image is shrunk to 16×16 for this small button.
        closeButtonIcon.setImage(closeButtonIcon.getImage().getScaledInstance(16, 16, Image.SCALE_FAST));
        JButton closeButton = new JButton(closeButtonIcon);
        closeButton.setBackground(new Color(0, 0, 0, 0));
        closeButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Slides the message away first, then drops it to layer -1 under the image
                    // until popupMessage raises it again.
                    m_StatusPanel.slideToHidePanel();
                    m_LayeredPane.setLayer(m_StatusPanel, -1);
                }
            });

        m_MessagePanel.add(closeButton, BorderLayout.EAST);

        m_MessageArea = new JEditorPane();
        m_MessageArea.setBackground(new Color(0, 0, 0, 0));
        m_MessageArea.setEditable(false);
        m_MessageArea.setOpaque(false);
        // Content type HTML must be set before setText so the placeholder and later messages are
        // parsed as markup.
        m_MessageArea.setContentType("text/html");
        m_MessageArea.setForeground(Color.white);
        m_MessageArea.setText("<html><body>No text");

        m_MessagePanel.add(m_MessageArea, BorderLayout.CENTER);

        m_StatusPanel.setPanelToSlide(m_MessagePanel, SlidingPanel.SlideOrientation.SLIDE_FROM_BOTTOM, SlidingPanel.PanelXJustification.CENTER_JUSTIFIED, SlidingPanel.PanelYJustification.TOP_JUSTIFIED);
    }

	/**
	 *
	 */
	private void _createObjectivePanel()
	{
		// For grid bag layout
		int iColIdx = 0;

        // Black translucent panel: a pin strip on top and the objective selector filling the rest.
        m_ObjectivePanel = new TranslucentPanel();
        m_ObjectivePanel.setBackground(Color.black);
        m_ObjectivePanel.enableRoundedEdges(14, true);
        m_ObjectivePanel.setLayout(new GridBagLayout());
        m_ObjectivePanel.setPreferredSize(new Dimension(OBJECTIVE_PANEL_WIDTH, OBJECTIVE_PANEL_HEIGHT));

        JPanel topPanel = new JPanel();
        topPanel.setBackground(m_PanelBackgroundColor);
        topPanel.setLayout(new GridBagLayout());

        // Toggles m_ShowObjective; while true, hovering neither shows nor hides the objective
        // panel.
        m_ObjectivePanelPinButton = new IUIActionButton(m_PushPinOutIcon);
        m_ObjectivePanelPinButton.setFocusable(false);
        m_ObjectivePanelPinButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if(!m_ShowObjective)
                    {
                        m_ShowObjective = true;
                        m_ObjectivePanelPinButton.setIcon(m_PushPinInIcon);
                    }
                    else
                    {
                        m_ShowObjective = false;
                        m_ObjectivePanelPinButton.setIcon(m_PushPinOutIcon);
                    }
                }
            });
        // Weight 1 with EAST anchor pushes the pin to the right, the inner edge of a panel that
        // slides in from the left.
        topPanel.add(m_ObjectivePanelPinButton, new GridBagConstraints(iColIdx++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

        // Row 0 has vertical weight 0 so the pin strip keeps its height and the selector in row 1
        // takes the remaining space.
        m_ObjectivePanel.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));

        m_ObjectivePanel.add(m_ObjectiveSelectionPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        // Slides in from the left edge, right-justified within its container.
        m_UpperLeftPanel.setPanelToSlide(m_ObjectivePanel, SlidingPanel.SlideOrientation.SLIDE_FROM_LEFT, SlidingPanel.PanelXJustification.RIGHT_JUSTIFIED, SlidingPanel.PanelYJustification.CENTER_JUSTIFIED);
	}


	/**
	 *
	 */
	private void _createInfoPanel()
	{
		// For grid bag layout
		int iColIdx = 0;

        // Same structure for the image-info panel: pin strip over a metadata tree.
        m_InfoPanel = new TranslucentPanel();
        m_InfoPanel.setBackground(Color.black);
        m_InfoPanel.enableRoundedEdges(14, true);
        m_InfoPanel.setLayout(new GridBagLayout());
        m_InfoPanel.setPreferredSize(new Dimension(INFO_PANEL_WIDTH, INFO_PANEL_HEIGHT));

        JPanel topPanel = new JPanel();
        topPanel.setBackground(m_PanelBackgroundColor);
        topPanel.setLayout(new GridBagLayout());

        // Toggles m_ShowImageInfo, which pins or releases the info panel.
        m_InfoPanelPinButton = new IUIActionButton(m_PushPinOutIcon);
        m_InfoPanelPinButton.setFocusable(false);
        m_InfoPanelPinButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if(!m_ShowImageInfo)
                    {
                        m_ShowImageInfo = true;
                        m_InfoPanelPinButton.setIcon(m_PushPinInIcon);
                    }
                    else
                    {
                        m_ShowImageInfo = false;
                        m_InfoPanelPinButton.setIcon(m_PushPinOutIcon);
                    }
                }
            });
        topPanel.add(m_InfoPanelPinButton, new GridBagConstraints(iColIdx++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

        m_InfoPanel.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));

        // Starts with an empty root; _updateImageInfo replaces the tree when an image arrives.
        m_MetadataTabPanel = new FiveDInfoPanel("Image Properties");
        m_InfoPanel.add(m_MetadataTabPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        DefaultMutableTreeNode imageTreeRoot = new DefaultMutableTreeNode("Root");
        imageTreeRoot.setAllowsChildren(true);
        m_MetadataTabPanel.setMetadata(imageTreeRoot, true);

        m_LowerLeftPanel.setPanelToSlide(m_InfoPanel, SlidingPanel.SlideOrientation.SLIDE_FROM_LEFT, SlidingPanel.PanelXJustification.RIGHT_JUSTIFIED, SlidingPanel.PanelYJustification.CENTER_JUSTIFIED);
	}


	/**
	 *
	 */
	private void _createVisualsPanel()
	{
		// For grid bag layout
		int iColIdx = 0;

        // Same structure for the display-scaling panel, which slides in from the right.
        m_VisualsPanel = new TranslucentPanel();
        m_VisualsPanel.setBackground(Color.black);
        m_VisualsPanel.enableRoundedEdges(14, true);
        m_VisualsPanel.setLayout(new GridBagLayout());
        m_VisualsPanel.setPreferredSize(new Dimension(VISUALS_PANEL_WIDTH, VISUALS_PANEL_HEIGHT));

        JPanel topPanel = new JPanel();
        topPanel.setBackground(m_PanelBackgroundColor);
        topPanel.setLayout(new GridBagLayout());

        // Toggles m_ShowVisuals, which pins or releases the scaling panel.
        m_VisualsPanelPinButton = new IUIActionButton(m_PushPinOutIcon);
        m_VisualsPanelPinButton.setFocusable(false);
        m_VisualsPanelPinButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if(!m_ShowVisuals)
                    {
                        m_ShowVisuals = true;
                        m_VisualsPanelPinButton.setIcon(m_PushPinInIcon);
                    }
                    else
                    {
                        m_ShowVisuals = false;
                        m_VisualsPanelPinButton.setIcon(m_PushPinOutIcon);
                    }
                }
            });
        // WEST anchor puts the pin on the left, the inner edge of a panel sliding in from the
        // right.
        topPanel.add(m_VisualsPanelPinButton, new GridBagConstraints(iColIdx++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

        m_VisualsPanel.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));

        m_VisualsPanel.add(m_DisplayScalingPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        m_LowerRightPanel.setPanelToSlide(m_VisualsPanel, SlidingPanel.SlideOrientation.SLIDE_FROM_RIGHT, SlidingPanel.PanelXJustification.LEFT_JUSTIFIED, SlidingPanel.PanelYJustification.CENTER_JUSTIFIED);
	}


	/**
	 *
	 */
    private void _createWavelengthChooserPanel()
    {
        // For grid bag layout
        int iColIdx = 0;

        // Same structure for the wavelength chooser, sliding in from the right.
        m_WavelengthsPanel = new TranslucentPanel();
        m_WavelengthsPanel.setBackground(Color.black);
        m_WavelengthsPanel.enableRoundedEdges(14, true);
        m_WavelengthsPanel.setLayout(new GridBagLayout());
        m_WavelengthsPanel.setPreferredSize(new Dimension(WAVELENGTH_CHOOSER_PANEL_WIDTH, WAVELENGTH_CHOOSER_PANEL_HEIGHT));

        JPanel topPanel = new JPanel();
        topPanel.setBackground(m_PanelBackgroundColor);
        topPanel.setLayout(new GridBagLayout());

        // Toggles m_ShowWavelengthChooser, which pins or releases the wavelength panel.
        m_WavelengthsPanelPinButton = new IUIActionButton(m_PushPinOutIcon);
        m_WavelengthsPanelPinButton.setFocusable(false);
        m_WavelengthsPanelPinButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if(!m_ShowWavelengthChooser)
                    {
                        m_ShowWavelengthChooser = true;
                        m_WavelengthsPanelPinButton.setIcon(m_PushPinInIcon);
                    }
                    else
                    {
                        m_ShowWavelengthChooser = false;
                        m_WavelengthsPanelPinButton.setIcon(m_PushPinOutIcon);
                    }
                }
            });
        topPanel.add(m_WavelengthsPanelPinButton, new GridBagConstraints(iColIdx++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

        m_WavelengthsPanel.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));

        m_WavelengthsPanel.add(m_WavelengthChooserPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        m_UpperRightPanel.setPanelToSlide(m_WavelengthsPanel, SlidingPanel.SlideOrientation.SLIDE_FROM_RIGHT, SlidingPanel.PanelXJustification.LEFT_JUSTIFIED, SlidingPanel.PanelYJustification.CENTER_JUSTIFIED);
    }


	/**
	 * We're done for now, close up show
	 */
	private void _closeViewer()
	{
		// Closes the image before disposing the window, then unregisters both listeners so later
		// scanner and acquisition events no longer reach this window.
		_closeImage();
		disposeWindow();

        m_ScannerModel.removeScannerEventListener(m_ICScannerListener);

        // Remove the image acquisition listener
        m_MainFrame.getScanManager().removeImageAcquirationEventListener(this);
	}


	/**
	 *
	 * @param zPos_um
	 */
	private boolean _moveZ(double zPos_um)
	{
	    // Returns false when there is no slide, when the camera is outside the scannable area, or
	    // when the controller reports failure.
	    boolean success = false;

	    // Make sure the slide is defined
	    if(m_Slide != null)
	    {
		    // Move the focus to the desired position.
	        ICSController scannerController = ICSController.getSharedInstance();

	        ICScanner scanner = ICScanner.getSharedInstance();
	        // Outside the scannable area nothing is moved and success stays false, so the caller
	        // restores the old Z.
	        if(!scanner.isCameraInScannableArea())
            {
                // Do Nothing well, if we can't move.
            }
            else
            {
                // Channel settings come from the current emission and excitation filters and the
                // camera exposure.
                ChannelSetupInfo channelSetupInfo = new ChannelSetupInfo(m_ScannerModel.getCurrentEmissionFilter().getFilterName(), m_ScannerModel.getCurrentExcitationFilter().getFilterName(), m_ScannerModel.getCamera().getExposure_sec());

                int xbinning = m_ScannerModel.getBinning();

                // Moves Z and takes a snapshot in one controller call, using the camera ROI and
                // binning; a successful result is then shown directly.
                success = scannerController.moveToZTakeSnapshot(zPos_um, m_Slide, channelSetupInfo, m_ScannerModel.getCamera().getRoiValue(), xbinning);

                if(success)
                {
                    _displayNewScannerImage();
                }
            }
	    }
        return success;
	}


	/**
	 * Moves the camera along the x axis in a direction given by 'direction'
	 * 1 for right, -1 for left, by the given fraction of the FOV.
	 */
	private void _incrementX(int direction, float fraction) throws CameraOutsideScanableAreaException
	{
		// With no slide the call is a no-op. Example: a panel width of 800 µm at the keypress
		// fraction 0.333333 moves about 266.7 µm; the joystick fraction 0.125 moves 100 µm.
		if(m_Slide != null){
            ICCamera camera = ICScanner.getSharedInstance().getCamera();
            double xFOV = camera.getPanelWidth_um();	    //field of view length along x in microns.
            double incX = xFOV * direction * fraction;
            // Only X changes; Y and Z are passed back unchanged. The declared
            // CameraOutsideScanableAreaException propagates to the callers, which swallow it.
            camera.setCameraPosition_cc((camera.getCameraPositionX_cc() + incX), camera.getCameraPositionY_cc(), camera.getCameraPositionZ_cc());
            // Each step captures a fresh image so the display follows the stage.
            captureImage();
		}
	}


	/**
	 * Moves the camera along the y axis in a direction given by 'direction'
	 * -1 for up, 1 for down, by the given fraction of the FOV.
	 */
	private void _incrementY(int direction, float fraction) throws CameraOutsideScanableAreaException
	{
        // Same as _incrementX along Y with the panel height; direction -1 subtracts from Y, which
        // the keyboard and joystick use for up.
        if(m_Slide != null)
		{
            ICCamera camera = ICScanner.getSharedInstance().getCamera();
            double yFOV = camera.getPanelHeight_um();
            double incY = yFOV * direction * fraction;    //increment in y direction in microns to move camera
            camera.setCameraPosition_cc(camera.getCameraPositionX_cc(), (camera.getCameraPositionY_cc() + incY), camera.getCameraPositionZ_cc());
            captureImage();
        }
	}


	/**
	 * Moves the camera in a direction in both the x axis and y axis.
	 */
	private void _incrementXY(int horizontalDirection, int verticalDirection, float fraction) throws CameraOutsideScanableAreaException
	{
        // Moves both axes by their own field-of-view fraction, e.g. 800×600 µm at 0.125 with
        // directions (1, -1) gives +100 µm X and −75 µm Y.
        if(m_Slide != null)
		{
            ICCamera camera = ICScanner.getSharedInstance().getCamera();
            double xFOV = camera.getPanelWidth_um();	    //field of view length along x in microns.
            double yFOV = camera.getPanelHeight_um();	    //field of view length along y in microns.
            double incX = xFOV * horizontalDirection * fraction;
            double incY = yFOV * verticalDirection * fraction;
            camera.setCameraPosition_cc(camera.getCameraPositionX_cc() + incX, camera.getCameraPositionY_cc() + incY, camera.getCameraPositionZ_cc());
            captureImage();
        }
	}


	/**
	 * Initialization method that covers visual handlers, primarily for this screen
	 */
	private void _addhandlers()
	{
        //keeping the focus on this window so that keyboard handling is possible
        addFocusListener(new FocusListener()
        {
            // While the window has focus this dispatcher reports Alt key events as handled, so
            // they are consumed before normal dispatch.
            private final KeyEventDispatcher altDisabler = new KeyEventDispatcher()
            {
                public boolean dispatchKeyEvent(KeyEvent e)
                {
                    return (e.getKeyCode() == KeyEvent.VK_ALT);
                }
            };

            public void focusGained(FocusEvent fe)
            {
                // Installed on focus gain and removed on focus loss, so Alt is blocked only while
                // this window is focused.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(altDisabler);
            }

            public void focusLost(FocusEvent fe)
            {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(altDisabler);
            }

        });

        // Acts on key release; each case moves the stage, changes focus or step, switches filters
        // or exposure, and most end by capturing an image.
        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent keyEvent)
            {
                ICSController.getSharedInstance();
                int keyCode = keyEvent.getKeyCode();

                switch(keyCode)
                {

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_ESCAPE:
                        // Esc first leaves joystick mode; only a second Esc, with joystick mode
                        // off, closes the viewer.
                        if(m_JoystickButton.isSelected())
                        {
                            // Turn off joystick mode
                            m_JoystickButton.setSelected(false);
                            m_ImageDisplayPanel.setCursor(Cursors.DEFAULT_CURSOR);
                        }
                        else
                        {
                            // Exit full screen view
                            _closeViewer();
                        }
                        break;
                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_NUMPAD6:
                    case KeyEvent.VK_RIGHT:
                    {
                        try
                        {
                            // Right arrow or numpad 6 moves a third of the field of view to the
                            // right; out-of-area moves are ignored.
                            _incrementX(1, PERCENT_FOV_TO_MOVE);
                        }

                        //swallow this exception
                        catch(CameraOutsideScanableAreaException e) {}
                        break;
                    }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_NUMPAD8:
                    case KeyEvent.VK_UP:
                    {
                        try
                        {
                            // Up arrow or numpad 8 moves a third of the field up, using Y
                            // direction -1.
                            _incrementY(-1, PERCENT_FOV_TO_MOVE);

                        }

                        //swallow this exception
                        catch(CameraOutsideScanableAreaException e){}
                        break;
                    }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_PAGE_UP:
                    {
                        // Page Up changes the Z field by a tenth of the Z step, e.g. +0.1 µm for a
                        // 1.0 µm step.
                        _stepZ(0.1f);
                        break;
                    }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_PAGE_DOWN:
                    {
                        // Page Down changes the Z field by minus a tenth of the Z step.
                        _stepZ(-0.1f);
                        break;
                    }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_NUMPAD7:
                    {
                        try
                        {
                            // Numpad 7 raises the Z step: Ctrl+Shift by the model's small
                            // increment, Ctrl by its major increment, otherwise by its normal
                            // increment.
                            if(keyEvent.isControlDown() && keyEvent.isShiftDown())
                            {
                                BoxerSpinnerNumberModel numberModel = (BoxerSpinnerNumberModel)m_ZStepSpinner.getModel();
                                m_ZStepSpinner.setValue(numberModel.getNextSmallValue());
                            }
                            else
                            	if(keyEvent.isControlDown())
                            {
                                BoxerSpinnerNumberModel numberModel = (BoxerSpinnerNumberModel)m_ZStepSpinner.getModel();
                                m_ZStepSpinner.setValue(numberModel.getNextMajorValue());
                            }
                            else
                            {
                                BoxerSpinnerNumberModel numberModel = (BoxerSpinnerNumberModel)m_ZStepSpinner.getModel();
                                m_ZStepSpinner.setValue(numberModel.getNextValue());
                            }
                        }
                        catch(IllegalArgumentException e){}// ignore values the spinner rejects
                        break;
                    }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_NUMPAD1:
                    {
                        try
                        {
                            // Numpad 1 mirrors numpad 7 and lowers the Z step by small, major or
                            // normal decrements.
                            if(keyEvent.isControlDown() && keyEvent.isShiftDown())
                            {
                                BoxerSpinnerNumberModel numberModel = (BoxerSpinnerNumberModel)m_ZStepSpinner.getModel();
                                m_ZStepSpinner.setValue(numberModel.getPreviousSmallValue());
                            }
                            else
                            	if(keyEvent.isControlDown())
                            {
                                BoxerSpinnerNumberModel numberModel = (BoxerSpinnerNumberModel)m_ZStepSpinner.getModel();
                                m_ZStepSpinner.setValue(numberModel.getPreviousMajorValue());
                            }
                            else
                            {
                                BoxerSpinnerNumberModel numberModel = (BoxerSpinnerNumberModel)m_ZStepSpinner.getModel();
                                m_ZStepSpinner.setValue(numberModel.getPreviousValue());
                            }
                        }
                        catch(IllegalArgumentException ae){}// ignore values the spinner rejects
                        break;
                    }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_NUMPAD4:
                    case KeyEvent.VK_LEFT:
                        {
                            try
                            {
                                // Left arrow or numpad 4 moves a third of the field of view to the
                                // left.
                                _incrementX(-1, PERCENT_FOV_TO_MOVE);
                            }
                            catch(CameraOutsideScanableAreaException e) {}
                            break;
                        }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_SPACE:
                        {
                            // Space captures a fresh image without moving anything.
                            captureImage();
                            break;
                       }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_NUMPAD2:
                    case KeyEvent.VK_DOWN:
                        {
                            try
                            {
                                // Down arrow or numpad 2 moves a third of the field down, using Y
                                // direction +1.
                                _incrementY(1, PERCENT_FOV_TO_MOVE);
                            }
                            catch(CameraOutsideScanableAreaException e){}
                            break;
                        }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_NUMPAD3:
                        {
                            // Numpad 3 changes the Z field by one full Z step down; numpad 9 by
                            // one step up.
                            _stepZ(-1.0f);
                            break;
                        }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_NUMPAD9:
                        {
                            _stepZ(1.0f);
                            break;
                        }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_F5:  // laser auto-focus
                        {
                            // F5 runs the same laser autofocus as the toolbar button and shows the
                            // resulting image only on success.
                            BoxerAppWindow.getSharedInstance();
                            AcquisitionProtocol acquisitionProtocol = ProtocolConfig.getCurrentProtocol();

                            if(m_ScanManager.performLaserAutoFocus(acquisitionProtocol).isSuccessful())
                            {
                                _displayNewScannerImage();
                            }
                            break;
                        }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_F6:  // Large
                    	// F6, F7 and F8 set the software autofocus range to large, medium or
                    	// small, run autofocus, and capture whatever the result was.
                    	m_ScannerModel.getSoftwareAutoFocusModel().setRange(SoftwareAutoFocusModel.AutoFocusRange.RangeLarge);
                    	m_ScanManager.performSoftwareAutoFocus();
                    	captureImage();
                    	break;
                    	
                       //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_F7:  // Medium
                    	m_ScannerModel.getSoftwareAutoFocusModel().setRange(SoftwareAutoFocusModel.AutoFocusRange.RangeMedium);
                    	m_ScanManager.performSoftwareAutoFocus();
                    	captureImage();
                    	break;                    	

                       //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_F8:  // Small
                    	m_ScannerModel.getSoftwareAutoFocusModel().setRange(SoftwareAutoFocusModel.AutoFocusRange.RangeSmall);
                    	m_ScanManager.performSoftwareAutoFocus();
                    	captureImage();
                    	break;
                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_MULTIPLY:
                        {
                            // Numpad * moves to the next excitation filter, skipping Brightfield,
                            // finds its emission partner, and sets both on the scanner.
                            String excitationFilterName = _getNextExFilter();
                            int exIndex = m_ScannerModel.getFilterSet().getExFilterWheel().getFilterIndexByName(excitationFilterName);
                            int emIndex = _getCorrespondingEmFilterIndex(excitationFilterName, exIndex);
                            try
                            {
                                m_ScanManager.setFilterSetOnScanner(exIndex, emIndex);
                            }
                            catch(Exception ex)
                            {
                                // Failure to change filters is only logged; no message is shown.
                                Debug.warn(this, "Exception changing filters");
                            }

                            break;
                        }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_DIVIDE:
                        {
                            // Numpad / does the same with the previous excitation filter.
                            String excitationFilterName = _getPreviousExFilter();
                            int exIndex = m_ScannerModel.getFilterSet().getExFilterWheel().getFilterIndexByName(excitationFilterName);
                            int emIndex = _getCorrespondingEmFilterIndex(excitationFilterName, exIndex);
                            try
                            {
                                m_ScanManager.setFilterSetOnScanner(exIndex, emIndex);
                            }
                            catch(Exception ex)
                            {
                                Debug.warn(this, "Exception changing filters");
                            }

                            break;
                        }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_ADD:
                    {
    	                // Numpad + raises exposure by one configured step, capped at the maximum:
    	                // 0.5 s + 0.1 s gives 0.6 s; at 1.95 s with a 2.0 s cap the result is 2.0
    	                // s.
    	                double maxExposureTime = m_AppInfo.getMaxExposureTime_secs();
    	                // One exposure step up, capped at the configured maximum.
    	                double exposureTime = Math.min(m_ScannerModel.getCamera().getExposure_sec() + m_AppInfo.getStepExposureTime_secs(), maxExposureTime);

    	                m_ScannerModel.setExposureTime_sec(exposureTime);
    	                captureImage();
                        break;
                    }

                    //////////////////////////////////////////////////////////////////////////////////////////
                    case KeyEvent.VK_SUBTRACT:
                    {
    	                // Numpad − lowers exposure by one step but not below the minimum
    	                // configured for the current excitation filter: 0.05 s − 0.1 s with a 0.01
    	                // s minimum gives 0.01 s.
    	                double lowExposureTime = m_ScannerModel.getCamera().getExposure_sec();
                        // Get the name of the current excitation filter
                        ICFilter currentExFilter = m_ScannerModel.getCurrentExcitationFilter();
                        // The minimum exposure is looked up by excitation filter name, so each
                        // filter can have its own floor.
                        String excitationName = currentExFilter.getFilterName();

                        double minExposureTime = m_AppInfo.getMinExposureTime_secs(excitationName);
    	                // One exposure step down, but not below the filter's configured minimum.
    	                double exposureTime = Math.max(lowExposureTime - m_AppInfo.getStepExposureTime_secs(), minExposureTime);

                        m_ScannerModel.setExposureTime_sec(exposureTime);
                        captureImage();
                        break;
                    }

                    default:
                        break;
                    //////////////////////////////////////////////////////////////////////////////////////////
                }
            }
        });

        // Before any image exists, a plain click anywhere on the panel captures the first one;
        // once an image is shown, clicks go to the image mouse listener instead.
        m_ImageDisplayPanel.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent me)
            {
            	if(m_ImageDisplayPanel.get5DImage() == null)
            	{
                    captureImage();
            	}
            }
        });

        // Ctrl+Shift+wheel steps Z by tenths of the step, Ctrl+wheel by whole steps, and the plain
        // wheel zooms once an image is shown.
        m_ImageDisplayPanel.addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved(MouseWheelEvent wheelEvent)
            {
                if(wheelEvent.isControlDown() && wheelEvent.isShiftDown())
                {
                    // A negative rotation, wheel turned away from the user, steps Z down; a
                    // positive rotation steps it up.
                    if(wheelEvent.getWheelRotation() < 0)
                    {
                        _stepZ(-0.1f);
                    }
                    else
                    {
                        _stepZ(0.1f);
                    }
                }
                else
                if(wheelEvent.isControlDown())
                {
                    if(wheelEvent.getWheelRotation() < 0)
                    {
                        _stepZ(-1);
                    }
                    else
                    {
                        _stepZ(1);
                    }
                }
                else
                {
                	if(m_ImageDisplayPanel.get5DImage() != null)
                	{
	                    // Zoom out here
	                    if(wheelEvent.getWheelRotation() < 0)
	                    {
	                        // The plain wheel zooms out for negative rotation and in for positive.
	                        m_ZoomControlPanel.getImageZoomControl().decreaseZoom();
	                    }
	                    else
	                    {
	                        m_ZoomControlPanel.getImageZoomControl().increaseZoom();
	                    }
                	}
                }
            }
        });

        m_ImageDisplayPanel.addMouseMotionListener(
            new MouseMotionListener()
            {
                public void mouseDragged(MouseEvent mouseEvent){}

                // Slides edge panels in and out from the cursor position: a panel shows when the
                // cursor reaches its edge band and hides when the cursor leaves its area.
                public void mouseMoved(MouseEvent mouseEvent)
                {
                    Point pos = mouseEvent.getPoint();
                    // Compares against the window's current size, while the vertical bands below
                    // use m_ScreenHeight from construction.
                    int screenHeight = getHeight();
                    int screenWidth = getWidth();

                    // Each flag is true when the container is currently hidden, meaning it may be
                    // shown on this move.
                    boolean showMicrocopicsPanel = m_TopPanel.isPanelHdden();
                    boolean showControlPanel = m_BottomPanel.isPanelHdden();
                    boolean showObjectivePanel = m_UpperLeftPanel.isPanelHdden();
                    boolean showInfoPanel = m_LowerLeftPanel.isPanelHdden();
                    boolean showWavePanel = m_UpperRightPanel.isPanelHdden();
                    boolean showVisualsPanel = m_LowerRightPanel.isPanelHdden();

                    // Until the cursor has once been in the middle band, no panel moves; the else
                    // branch below sets the flag on that first visit.
                    if(m_SlidingPanelsReady)
                    {
						if(!m_ShowMicroscopyControls)
						{
							if(showMicrocopicsPanel)
							{
								// Within 20 px of the top, the panel is raised to its layer before
								// sliding so it paints over the image.
								if(pos.y <= EDGE_THRESHOLD)
								{
									m_LayeredPane.setLayer(m_TopPanel, MICROSCOPE_PANEL_LAYER);
									m_TopPanel.slideToShowPanel();
								}
							}
							else
							{
								// Once the cursor is 50 px or more down, the toolbar hides, any
								// open drop-down menus are closed so they don't float alone, and
								// focus returns to the window for keyboard control.
								if(pos.y >= MICROSCOPE_PANEL_HEIGHT)
								{
									m_TopPanel.slideToHidePanel();
									m_LayeredPane.setLayer(m_TopPanel, -1);
									m_PolychroicButton.getMenu().setVisible(false);
									m_LaserAutoFocusButton.getMenu().setVisible(false);
									m_SoftwareAutoFocusButton.getMenu().setVisible(false);
									requestFocus();
								}
							}
						}

						if(showControlPanel)
						{
							// On a 1080 px window the bar shows when y ≥ 1060 and hides again when
							// y ≤ 1080 − 52 − 10 = 1018.
							if(pos.y >= screenHeight - EDGE_THRESHOLD)
							{
								m_LayeredPane.setLayer(m_BottomPanel, CONTROL_PANEL_LAYER);
								m_BottomPanel.slideToShowPanel();
							}
						}
						else
						{
							if(pos.y <= screenHeight - CONTROL_PANEL_HEIGHT - 10)
							{
								m_BottomPanel.slideToHidePanel();
								m_LayeredPane.setLayer(m_BottomPanel, -1);
								requestFocus();
							}
						}
						if(!m_ShowObjective)
						{
							if(showObjectivePanel)
							{
								// On 1080 px the objective band is y 95 … 445; the panel shows
								// when x ≤ 20 inside it and hides once x ≥ 300.
								int topYRange = (m_ScreenHeight * 1 / 4) - (OBJECTIVE_PANEL_HEIGHT / 2);
								int bottomYRange = (m_ScreenHeight * 1 / 4) + (OBJECTIVE_PANEL_HEIGHT / 2);
								if(pos.x <= EDGE_THRESHOLD && pos.y >= topYRange && pos.y <= bottomYRange)
								{
									m_UpperLeftPanel.revalidate();
									m_LayeredPane.setLayer(m_UpperLeftPanel, OBJECTIVE_PANEL_LAYER);
									m_UpperLeftPanel.slideToShowPanel();
								}
							}
							else
							{
								if(pos.x >= OBJECTIVE_PANEL_WIDTH)
								{
									m_UpperLeftPanel.slideToHidePanel();
									m_LayeredPane.setLayer(m_UpperLeftPanel, -1);
									requestFocus();
								}
							}
						}

						if(!m_ShowImageInfo)
						{
							if(showInfoPanel)
							{
								// On 1080 px the info band is y 635 … 985 at the left edge; the
								// panel hides once x ≥ 300.
								int topYRange = (m_ScreenHeight * 3 / 4) - (INFO_PANEL_HEIGHT / 2);
								int bottomYRange = (m_ScreenHeight * 3 / 4) + (INFO_PANEL_HEIGHT / 2);
								if(pos.x <= EDGE_THRESHOLD && pos.y >= topYRange && pos.y <= bottomYRange)
								{
									m_LayeredPane.setLayer(m_LowerLeftPanel, INFO_PANEL_LAYER);
									m_LowerLeftPanel.slideToShowPanel();
								}
							}
							else
							{
								if(pos.x >= INFO_PANEL_WIDTH)
								{
									m_LowerLeftPanel.slideToHidePanel();
									m_LayeredPane.setLayer(m_LowerLeftPanel, -1);
									requestFocus();
								}
							}
						}

						if(!m_ShowVisuals)
						{
							if(showVisualsPanel)
							{
								// On 1920×1080 the visuals band is y 610 … 1010; the panel shows
								// at x ≥ 1900 and hides once x ≤ 1470.
								int topYRange = (m_ScreenHeight * 3 / 4) - (VISUALS_PANEL_HEIGHT / 2);
								int bottomYRange = (m_ScreenHeight * 3 / 4) + (VISUALS_PANEL_HEIGHT / 2);
								if(pos.x >= (screenWidth - EDGE_THRESHOLD) && pos.y >= topYRange && pos.y <= bottomYRange)
								{
									m_LayeredPane.setLayer(m_LowerRightPanel, VISUALS_PANEL_LAYER);
									m_LowerRightPanel.slideToShowPanel();
								}
							}
							else
							{
								if(pos.x <= screenWidth - VISUALS_PANEL_WIDTH)
								{
									m_LowerRightPanel.slideToHidePanel();
									m_LayeredPane.setLayer(m_LowerRightPanel, -1);
									requestFocus();
								}
							}
						}

						if(!m_ShowWavelengthChooser)
						{
							if(showWavePanel)
							{
								// On 1920×1080 the wavelength band is y 70 … 470; the panel shows
								// at x ≥ 1900 and hides once x ≤ 1470.
								int topYRange = (m_ScreenHeight * 1 / 4) - (WAVELENGTH_CHOOSER_PANEL_HEIGHT / 2);
								int bottomYRange = (m_ScreenHeight * 1 / 4) + (WAVELENGTH_CHOOSER_PANEL_HEIGHT / 2);
								if(pos.x >= (screenWidth - EDGE_THRESHOLD) && pos.y >= topYRange && pos.y <= bottomYRange)
								{
									m_LayeredPane.setLayer(m_UpperRightPanel, WAVELENGTH_PANEL_LAYER);
									m_UpperRightPanel.slideToShowPanel();
								}
							}
							else
							{
								if(pos.x <= screenWidth - WAVELENGTH_CHOOSER_PANEL_WIDTH)
								{
									m_UpperRightPanel.slideToHidePanel();
									m_LayeredPane.setLayer(m_UpperRightPanel, -1);
									requestFocus();
								}
							}
						}
                    }
                    else if(pos.y >= EDGE_THRESHOLD && pos.y <= screenHeight - EDGE_THRESHOLD)
                    {
                        //prevents sliding of panels as soon as entering the full screen mode since user's mouse will be placed at the center of the screen
                        //and no panels should slide out unless the user hovers on the edges of the screen for a while
                        m_SlidingPanelsReady = true;
                    }

                    //forces the component focus back on itself to re-enable keyboard control as soon as mouse left the sliding panels
                    requestFocus();
                }
            });

        //callback listener
        m_ICScannerListener = new ICScannerListener()
        {
            //listens to external scanner events and modifies its display settings accordingly
            //to keep up with microscope changes
            public void ScannerStatusChanged(ICScannerEvent evt)
            {
                // Null events are ignored.
                if(evt != null)
                {
                    // A camera move only refreshes the Z field, so stage moves made elsewhere keep
                    // the display in step.
                    if(evt.getEventID() == ICScannerEvent.EID_CAMERA_POSITION_CHANGED)
                    {
                        m_FocusPositionCtrl.setValue((float)m_ScannerModel.getCamera().getCameraPositionZ_cc());
                    }
                    else
                    if(evt.getEventID() == ICScannerEvent.EID_OBJECTIVE_CHANGED
                    || evt.getEventID() == ICScannerEvent.EID_OBJECTIVE_CORRECTION_COLLAR_CHANGED
                     || evt.getEventID() == ICScannerEvent.EID_POLYCHROIC_MIRROR_CHANGED
                     || evt.getEventID() == ICScannerEvent.EID_FILTER_SET_CHANGED)
                    {
                        // Objective, correction collar, polychroic or filter-set changes trigger a
                        // fresh snapshot, so the shown image matches the new optics.
                        captureImage();
                    }
                }
            }
        };
	}


	/**
	 * Get the previous Ex Filter, skipping Brightfield
	 */
	private String _getPreviousExFilter()
	{
		// Figure out the previous Ex Filter
		String excitationFilterName = null;
		// Get the count of number of excitation filters
        int filterCount = m_ScannerModel.getNumberExcitationFilters();
        // Starts from the scanner's current excitation filter and finds its index on the
        // excitation wheel by name.
        ICFilter exFilter = m_ScannerModel.getCurrentExcitationFilter();
        excitationFilterName = exFilter.getFilterName();
        // Map exFilterIndex to filterName
        ICFilterSet filterSetModel = m_ScannerModel.getFilterSet();

        int exFilterIndex = filterSetModel.getExFilterWheel().getFilterIndexByName(excitationFilterName);
        // Steps back one index and wraps to the last filter below 0: with 5 filters, index 0
        // becomes 4.
        exFilterIndex -= 1;

        if(exFilterIndex < 0)
        {
            exFilterIndex = filterCount - 1;
        }
        excitationFilterName = filterSetModel.getExFilterWheel().getFilterAt(exFilterIndex).getFilterName();
        // One Brightfield is skipped by stepping back once more with the same wrap. E.g. wheel [A,
        // Brightfield, C] from C: index 1 is Brightfield, so the result is A.
        if(excitationFilterName.compareTo("Brightfield") == 0)
        {
            exFilterIndex -= 1;
            if(exFilterIndex < 0)
            {
                exFilterIndex = filterCount - 1;
            }
            excitationFilterName = filterSetModel.getExFilterWheel().getFilterAt(exFilterIndex).getFilterName();
        }
        return excitationFilterName;
	}


	/**
	 * Get the next Ex Filter, skipping Brightfield
	 */
	private String _getNextExFilter()
	{
		// Figure out the next Ex Filter
		String excitationFilterName = null;
		// Get the count of number of excitation filters
        int filterCount = m_ScannerModel.getNumberExcitationFilters();
        ICFilter exFilter = m_ScannerModel.getCurrentExcitationFilter();
        excitationFilterName = exFilter.getFilterName();
        // Map exFilterIndex to filterName
        ICFilterSet filterSetModel = m_ScannerModel.getFilterSet();

        // Same lookup as _getPreviousExFilter, stepping forward instead.
        int exFilterIndex = filterSetModel.getExFilterWheel().getFilterIndexByName(excitationFilterName);
        exFilterIndex += 1;

        // Past the last index wraps to 0: with 5 filters, index 4 + 1 = 5 becomes 0.
        if(exFilterIndex > filterCount - 1)
        {
            exFilterIndex = 0;
        }
        excitationFilterName = filterSetModel.getExFilterWheel().getFilterAt(exFilterIndex).getFilterName();
        // One Brightfield is skipped forward with the same wrap. E.g. wheel [A, Brightfield, C]
        // from A gives C.
        if(excitationFilterName.compareTo("Brightfield") == 0)
        {
            exFilterIndex += 1;
            if(exFilterIndex > filterCount - 1)
            {
                exFilterIndex = 0;
            }
            excitationFilterName = filterSetModel.getExFilterWheel().getFilterAt(exFilterIndex).getFilterName();
        }
        return excitationFilterName;
    }


	/** Finds the Em Filter index matching the given Ex Filter: the Em Filter with the same name,
	 * otherwise the same index if such an Em Filter exists, otherwise 0.
	 *
	 * @param filterName
	 * @param exIndex
	 * @return
	 */
	private int _getCorrespondingEmFilterIndex(String filterName, int exIndex)
	{
        // Reset the Em Filter Wheel as well
        int emIndex = 0;
        // An emission filter with the same name as the excitation filter wins; -1 means no such
        // name.
        int index = m_ScannerModel.getFilterSet().getEmFilterWheel().getFilterIndexByName(filterName);

        if(index != -1)
        {
            emIndex = index;

        }
        else
        {
            // Otherwise the emission filter at the same index is used if one exists there, else
            // index 0. E.g. excitation index 3 with only 2 emission filters gives 0.
            ICFilter emFilter  = m_ScannerModel.getFilterSet().getEmFilterWheel().getFilterAt(exIndex);

            if(emFilter != null)
            {
                emIndex = exIndex;
            }
        }

        return emIndex;
	}


	/**
	 * Step z by the z step size times invert. ( -z to go down +z to go up)
	 */
	private void _stepZ(float invert)
	{
		// Only the Z field changes; the stage is not moved here. Example: 2525.0 with a 1.0 step
		// and invert -0.1 gives 2524.9.
		float zVal = m_FocusPositionCtrl.getValue();
		float zStep = ((Double)m_ZStepSpinner.getValue()).floatValue();
		m_FocusPositionCtrl.setValue(zVal + zStep * invert );
	}


	/**
	 *
	 */
	private void captureImage()
	{
        // Reads channel settings on the calling thread: filter names and exposure, then laser
        // power, aperture rows and edge confocal mode.
        final ChannelSetupInfo channelSetupInfo = new ChannelSetupInfo(m_ScannerModel.getCurrentEmissionFilter().getFilterName(), m_ScannerModel.getCurrentExcitationFilter().getFilterName(), m_ScannerModel.getCamera().getExposure_sec());

        channelSetupInfo.setLaserPower_frac(m_ScannerModel.getCurrentExcitationFilter().getLaserPower());
        channelSetupInfo.setApertureRows(m_ScannerModel.getCamera().getShutterRows());
        channelSetupInfo.setEdgeConfocalMode(m_ScannerModel.getCamera().getEdgeConfocalMode());

        // ROI and binning are read now as final values so a deferred snapshot still uses the
        // settings from the moment of the call.
        final CameraRoiSettings roiSettings = m_ScannerModel.getCamera().getRoiValue();
        final int xbinning = m_ScannerModel.getBinning();

        // The snapshot and its cursor changes must run on the Swing event thread, so calls from
        // other threads are queued with invokeLater.
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        snapShot(channelSetupInfo, roiSettings, xbinning);
                    }
                });
        }
        else
        {
            snapShot(channelSetupInfo, roiSettings, xbinning);
        }
	}


    /**
     *
     * @param channelSetupInfo
     * @param roiSettings
     * @param xbinning
     */
	private void snapShot(ChannelSetupInfo channelSetupInfo, CameraRoiSettings roiSettings, int xbinning)
	{
        // Saves the panel's cursor so the cross-hair or joystick cursor comes back after the wait
        // cursor.
        Cursor origCursor = m_ImageDisplayPanel.getCursor();

        // Only starts the acquisition; the image arrives later through
        // imageAcquirationStatusChanged as a snapshot scan. The same binning value is used for
        // both axes.
        try
        {
            //show a wait cursor while grabbing a snap
            setCursor(Cursors.WAIT_CURSOR);
            m_ImageDisplayPanel.setCursor(Cursors.WAIT_CURSOR);

            //take the snapshot with the same binning in x and y
            m_ScanManager.justPsSnapShot(channelSetupInfo, roiSettings, xbinning, xbinning);
        }
        catch(IOException ex)
        {
            // Each failure type is logged and shown in the status area; the returns still run the
            // finally block.
            Debug.warn(this, "Exception while acquiring image", ex);
            popupMessage("Exception while acquiring image");
            return;
        }
        catch(SocketConnectionLostException ex)
        {
            Debug.warn(this, "SocketConnectionLostException while acquiring image", ex);
            popupMessage("SocketConnectionLostException while acquiring image");
            return;
        }
        catch(ErrorMessageException ex)
        {
            Debug.warn(this, "ErrorMessageException while acquiring image", ex);
            popupMessage("ErrorMEssageException while acquiring image");
            return;
        }
        catch(UnknownResponseException ex)
        {
            Debug.warn(this, "UnknownResponseException while acquiring image", ex);
            popupMessage("UnknownResponseException while acquiring image");
            return;
        }
        catch(Exception ex)
        {
            // Any other failure shows the exception's own message.
            Debug.warn(this, "Snapshot failed : ", ex);
            popupMessage(ex.getMessage());
            return;
        }
        finally
        {
            // Restores the panel's saved cursor, but resets the window cursor to the default
            // rather than a saved one.
            m_ImageDisplayPanel.setCursor(origCursor);
        	setCursor(Cursors.DEFAULT_CURSOR);
        }
	}


    /**
     *
     */
    private void _updateImageInfo()
    {
        // A new tree is built on each call and replaces the old one.
        DefaultMutableTreeNode imageTreeRoot = new DefaultMutableTreeNode("Root");
        imageTreeRoot.setAllowsChildren(true);

        // Without an image the empty root clears the panel. Filters, exposure, binning and
        // positions come from the scanner's current state, not from data stored with the image.
        if(m_ScannerImage != null)
        {
            imageTreeRoot.add(new DefaultMutableTreeNode("Image Width: " + m_ScannerImage.getImageWidth()));
            imageTreeRoot.add(new DefaultMutableTreeNode("Image Height: " + m_ScannerImage.getImageHeight()));
            imageTreeRoot.add(new DefaultMutableTreeNode("Excitation Filter: " + m_ScannerModel.getCurrentExcitationFilter().getFilterName()));
            imageTreeRoot.add(new DefaultMutableTreeNode("Emission Filter: " + m_ScannerModel.getCurrentEmissionFilter().getFilterName()));
            imageTreeRoot.add(new DefaultMutableTreeNode("Exposure Time: " + m_ScannerModel.getCamera().getExposure_sec()));
            imageTreeRoot.add(new DefaultMutableTreeNode("Binning: " + m_ScannerModel.getBinning()));
            imageTreeRoot.add(new DefaultMutableTreeNode("X Position: " + m_ScannerModel.getCamera().getCameraPositionX_cc()));
            imageTreeRoot.add(new DefaultMutableTreeNode("Y Position: " + m_ScannerModel.getCamera().getCameraPositionY_cc()));
            imageTreeRoot.add(new DefaultMutableTreeNode("Z Position: " + m_ScannerModel.getCamera().getCameraPositionZ_cc()));
        }

        m_MetadataTabPanel.setMetadata(imageTreeRoot, true);
    }


	/**
	 *
	 */
	private void _displayNewScannerImage()
	{
        // Pulls the scan manager's latest image; null leaves the current display untouched.
        m_ScannerImage = m_ScanManager.getScannerImage();

        if(m_ScannerImage != null)
        {
            // The panel is marked not ready while the image and scale are swapped.
            m_ImageDisplayPanel.setImageReady(false);
            // Fit mode is on whenever 100 percent zoom is not in use. Keeping the current scale only
            // applies when an image is already shown and fit mode is off.
            boolean scaleToFit = !m_ZoomControlPanel.isUsing100PercentZoom();
            // In fit mode, zoom 100 is passed. In 100 percent mode with an image already shown,
            // the current scale is kept, e.g. 250 stays 250; with no image yet it starts at 100.
            int zoomPct = 100;

            if(!scaleToFit && m_ImageDisplayPanel.get5DImage() != null)
            {
                zoomPct = m_ImageDisplayPanel.getScale();
            }

            m_ImageDisplayPanel.setScaleToFit(scaleToFit);
            m_ImageDisplayPanel.setScale(zoomPct);
            m_ImageDisplayPanel.set5DImage(m_ScannerImage, zoomPct);

	        // Lets the zoom control refresh from the newly set image and scale.
	        m_ZoomControlPanel.triggerImageUpdate(m_ImageDisplayPanel);

            m_ImageDisplayPanel.setImageReady(true);

	        // Rebuilds the info tree for the new image.
	        _updateImageInfo();
        }
	}


	/**
	 *
	 */
	private void _closeImage()
	{
	    // Releases the displayed image; called by _closeViewer before the window is disposed.
	    m_ImageDisplayPanel.closeImage();
	}


	/**
	 *
	 * @param image
	 * @param channelNum
	 * @return
	 */
	public float getScalingMin(FiveDImage image, int channelNum)
	{
	    // With auto-scaling on, the lower display bound is the channel's minimum pixel value;
	    // otherwise the manual minimum from the scaling model.
	    float minScaling = 0.0f;

	    if(m_DisplayScalingModel.isAutoScaling())
	    {
	    	minScaling = image.getFileChannelMinValue(channelNum);
	    }
	    else
	    {
	        minScaling = m_DisplayScalingModel.getDisplayMin(channelNum);
	    }
	    return minScaling;
	}


	/**
	 *
	 * @param image
	 * @param channelNum
	 * @return
	 */
	public float getScalingMax(FiveDImage image, int channelNum)
	{
	    float maxScaling = 0.0f;

	    if(m_DisplayScalingModel.isAutoScaling())
	    {
	        // The factor is looked up per channel label; a value under 1 is replaced by 5.
	        float autoScalingFactor = m_AppInfo.getAutoScalingFactor(image.getChannelLabel(channelNum));
	        // Upper bound = min(max, mean + k × (mean − min)). E.g. min 100, mean 300, max 4000, k
	        // 5 gives 300 + 5 × 200 = 1300; with k 20, 300 + 4000 = 4300 is capped to 4000.
	        maxScaling = Math.min(image.getFileChannelMaxValue(channelNum), image.getFileChannelMeanValue(channelNum) + (autoScalingFactor >= 1.0f ? autoScalingFactor : 5.0f) * (image.getFileChannelMeanValue(channelNum) - image.getFileChannelMinValue(channelNum)));
	    }
	    else
	    {
	    	// With auto-scaling off, the manual maximum from the scaling model is used.
	    	maxScaling = m_DisplayScalingModel.getDisplayMax(channelNum);
	    }
	    return maxScaling;
	}


	/**
	 *
	 * @param image
	 * @param channelNum
	 * @return
	 */
	public float getScalingGamma(FiveDImage image, int channelNum)
	{
	    // Gamma comes from the scaling model whether or not auto-scaling is on.
	    float gammaScaling = m_DisplayScalingModel.getDisplayGamma(channelNum);

	    return gammaScaling;
	}

	/**
	 * Exposes the wavelength chooser built in _createUIPanels.
	 */
	public WavelengthChooserPanel getWavelengthChooserPanel()
	{
	    return m_WavelengthChooserPanel;
	}


	/**
	 *
	 * @param imageAcquirationEvent
	 */
	public void imageAcquirationStatusChanged(ImageAcquirationEvent imageAcquirationEvent)
	{
	    // Only images received from snapshot scans are shown; other events and scan types are
	    // ignored.
	    if(imageAcquirationEvent.getEventID() == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED && imageAcquirationEvent.getScanType() == ImageAcquirationEvent.SCAN_TYPE_SNAP_SHOT)
	    {
	        _displayNewScannerImage();
	    }
    }


    /**
     * Shows the text in the status area and raises it to layer 100, above every other panel. The
     * text is inserted into HTML as is, so markup in it is rendered.
     */
    public void popupMessage(String errorMessage)
    {
        // Set the status string on the embedded display
        m_MessageArea.setText("<HTML><B>" + errorMessage);

        // Make it visable
        m_LayeredPane.setLayer(m_StatusPanel, new Integer(100));
        m_StatusPanel.slideToShowPanel();
    }
}
