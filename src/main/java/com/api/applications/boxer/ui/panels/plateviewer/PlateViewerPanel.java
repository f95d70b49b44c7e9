/*
 * Shows a plate image in a Swing panel with overlay renderers drawn on top, and turns mouse input
 * into camera moves, preview-area edits, well and field selection, and point-list edits. The
 * constructor attaches the overlay renderers and two mouse adapters to one BaseImageDisplayPanel,
 * then subscribes the panel to scanner, field-setup and EventNotifier events; later events update
 * the well list, the preview channel and display scaling, and then ask for a redraw. The parent
 * UI's current operation decides which adapter reacts: the point-list adapter handles point-list
 * selection (it can also open the popup), and the other adapter handles every other operation.
 * Positions are converted between screen pixels and slide microns using the slide size and the
 * initial image size read at construction. Well and field state lives in the WellInfo list of the
 * plate display renderer, and _dealWithExcludedWells copies it into the current protocol's plate
 * map.
 */
package com.api.applications.boxer.ui.panels.plateviewer;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.data.AccessState;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionMap;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.applications.boxer.data.protocoldesign.ExcludeMutable;
import com.api.applications.boxer.data.protocoldesign.PlateMap;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.CameraRoiEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.DeviceEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.events.PlateViewEvent;
import com.api.applications.boxer.listeners.CameraRoiListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.DeviceListener;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.applications.boxer.listeners.PlateViewEventListener;
import com.api.applications.boxer.listeners.UIModeListener;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.managers.PlateViewerManager;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.actions.ImageAutoContrastAction;
import com.api.applications.boxer.ui.actions.SnapshotChannelAtXYAction;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI.OperationStatus;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.overlays.CCDPanelOverlayRenderer;
import com.api.applications.boxer.ui.overlays.CameraPositionOverlayRenderer;
import com.api.applications.boxer.ui.overlays.DefaultROIImageOverlayRenderer;
import com.api.applications.boxer.ui.overlays.ImageStackThumbnailOverlayRenderer;
import com.api.applications.boxer.ui.overlays.PlateDisplayOverlayRenderer;
import com.api.applications.boxer.ui.overlays.PointListSelectionCursorOverlayRenderer;
import com.api.applications.boxer.ui.overlays.PointListSelectionRoiOverlayRenderer;
import com.api.applications.boxer.ui.overlays.PreviewAreaOverlayRenderer;
import com.api.applications.boxer.ui.overlays.PreviewImageOverlayRenderer;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.ControlWellFunction;
import com.api.icsconnector.data.ControlWellType;
import com.api.icsconnector.data.ScanArea;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.events.FilterWheelEvent;
import com.api.icsconnector.events.FilterWheelEventListener;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.ImageMouseAdapter;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.image.ImageUtil;
import com.api.image.formats.ScannerImage;
import com.api.iwl.event.ROIEvent;
import com.api.iwl.interfacedef.IImageViewer;
import com.api.iwl.listener.ROIEventListener;
import com.api.iwl.panel.BaseImageDisplayPanel;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.PerfUtil;
import com.api.tools.displayscaling.DisplayScalingModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * One instance receives scanner, filter wheel, acquisition, protocol, plate map, plate view,
 * device, camera ROI and main-frame events; the constructor registers it with the shared scanner,
 * the field setup model and the event notifier.
 */
public class PlateViewerPanel extends JPanel implements
		 IImageViewer, PopupMenuListener, ROIEventListener, ICScannerListener,
		 ImageAcquirationEventListener, FilterWheelEventListener, MainFrameListener, PropertyChangeListener, 
		 PlateMapListener, PlateViewEventListener, CurrentProtocolListener,DeviceListener,CameraRoiListener
{
	/**
	 * The single display component: every overlay renderer and both mouse adapters are attached to
	 * it, and a call to redrawImage on it is what makes any state change visible.
	 */
	private final BaseImageDisplayPanel	m_DefaultImagePanel;
	
	/**
	 * Pixel size given to the constructor and only assigned there. Divided by the slide size in
	 * microns, it sets the micron-to-pixel scale used by zoomToWell, _showCoordinate and the
	 * right-click zoom.
	 */
	private int							m_InitialImageWidthInPixel		= 0;

	private int							m_InitialImageHeightInPixel		= 0;

	//
	// Main frame reference:
	//
	private final BoxerAppWindow	m_MainFrame;
	//
	// Parent UI of this panel:
	//
	private final IPlateViewerUI	m_Parent;

	/**
	 * Read once in the constructor; PlatePopupMenu builds its control-well submenu from its
	 * control well types, so it must be set before the popup is created.
	 */
	private BoxerApplicationConfigInfo	m_AppInfo						= null;

	/**
	 * Set by setRolePermissions; mouseReleased compares it with "Analyst" to limit which
	 * operations a release may finish.
	 */
	private String						m_Role							= "Default";

	/**
	 * Slide taken from the shared scanner; it supplies the slide size and the scan bounds that
	 * _isInsideScanableArea tests against.
	 */
	private ICSlide						m_Slide							= null;

	/**
	 * Camera of the shared scanner; the press and drag handlers move it with setCameraPosition_cc
	 * and read its position to compute offsets.
	 */
	private final ICCamera	 			m_Camera;

	/**
	 * Used as the thumbnail range for fluorescence images; phase contrast and DIC plate scans pass
	 * 65535 instead.
	 */
	private final int					m_MaxPixelValue;

	// Scan Manager:
	private ScanManager					m_ScanManager					= null;
	
	// Plate imaging data manager:
	private PlateViewerManager m_PlateViewerManager	= null;


	/**
	 * Unlike the other renderers, it is attached to the image panel only between zoomToROIRequired
	 * and zoomToROICancelled; while it is active, mouseReleased zooms to the rectangle drawn with
	 * it.
	 */
	private final DefaultROIImageOverlayRenderer			m_ROIImageOverlayRenderer;

	private final PreviewImageOverlayRenderer 	m_PreviewImageOverlayRenderer;

	/**
	 * Owns the displayed WellInfo list that the selection, lookup and exclusion code all read and
	 * modify.
	 */
	private final PlateDisplayOverlayRenderer	m_PlateDisplayOverlayRenderer;

	/**
	 * Draws the fields, holds the selection rectangle during a well-selection drag, and gives the
	 * panel width and height used to snap the preview box.
	 */
	private final CCDPanelOverlayRenderer		m_CCDPanelOverlayRenderer;

	/**
	 * Holds the preview box in slide microns; its min and max corners feed getPreviewScanArea and
	 * the preview press, drag and release handlers.
	 */
	private final PreviewAreaOverlayRenderer	m_PreviewAreaOverlayRenderer;
	
	/**
	 * Its active flag decides whether plain presses and drags move the camera;
	 * plateSetupStatusChanged turns it on only when no operation is running.
	 */
	private final CameraPositionOverlayRenderer m_CameraPositionRenderer;
	
	private final PointListSelectionCursorOverlayRenderer m_PointListCursorRenderer;

	/**
	 * Last cursor id passed to setImageCursor; mouseMoved does not reset the cursor while this is
	 * 1, the id that mainFrameRequest sets for the wait cursor.
	 */
	private int							m_CurrentCursor					= 0;

	/**
	 * Created on the first plain left-button release with no operation; the panel registers as its
	 * listener so its done and preview events reach propertyChange.
	 */
	private SnapshotChannelAtXYAction	m_SnapshotAction				= null;

	//
	// Slide physical dimensions in microns:
	//
	private final double				m_SlideHeight;

	/**
	 * Slide size in microns. A micron value times the initial image size divided by this gives a
	 * pixel: with 1000 px over 100000 um, 50000 um maps to pixel 500.
	 */
	private final double				m_SlideWidth;
	
	
	// 
	// Variable used to handle mouse events by the plate viewer panel:
	//
	
	private double						m_StartX						= 0.0;
	/**
	 * Slide position of the last accepted press, in microns. The constructor sets it to -1; a
	 * preview drag replaces it with the drag point whenever it lies outside the scan bounds.
	 */
	private double						m_StartY						= 0.0;
	
	/**
	 * Camera position read at the last accepted press; the snapshot action gets it on release
	 * along with the target point.
	 */
	private double                      m_CameraPositionXWhenMousePressed = 0.0;
	private double                      m_CameraPositionYWhenMousePressed = 0.0;
	/**
	 * Offset from the pressed point to the camera center. The deferred press handler makes it
	 * nonzero only when the press falls on the camera's current field, so a drag keeps the camera
	 * under the cursor at the same relative place instead of jumping its center to the cursor.
	 */
	private double						m_CameraPositionOffsetX			= 0.0;
	private double						m_CameraPositionOffsetY			= 0.0;


	/**
	 * Preview box hit code from determineMouseLocation, refreshed on every move during preview
	 * setup and read by mouseDragged. Codes 1 to 9 are the corners, edges and interior named in
	 * the drag handler, 0 draws from the press point, and the constructor sets -1.
	 */
	private int                         m_MouseCurrentLocationType;

	/**
	 * Preview box corners captured on press: for an existing box, start is (min X, max Y) and end
	 * is (max X, min Y); for a new box both equal the press point. Drags rebuild the box from
	 * these fixed values, so the changes do not compound.
	 */
	private double 						m_PreviewStartX                 = -1;
	private double 						m_PreviewStartY                 = -1;
	private double						m_PreviewEndX					= -1;
	private double						m_PreviewEndY					= -1;

	private PlatePopupMenu				m_PlatePopup;

	/**
	 * Slide position of a well-selection press; m_DragStartPoint holds the same point and anchors
	 * the selection rectangle.
	 */
	private Point2D.Double				m_StartPoint;

	private int							m_StartIndex;

	/**
	 * Set by a well-selection press; the release applies the drag rectangle only while it is set,
	 * then clears it.
	 */
	private boolean						m_DragSelect;

	/**
	 * Set when a multi-select press or a zoom-to-well release has already handled the gesture, so
	 * mouseClicked returns early; only a well-selection press clears it.
	 */
	private boolean                     m_ClickDone;

	private Point2D						m_DragStartPoint;

	/**
	 * Shift state at the well-selection press; when true, the release excludes the intersected
	 * fields instead of including them.
	 */
	private boolean						m_IsRemoving;
	
	// Thumbnail renderer:
	private ImageStackThumbnailOverlayRenderer		m_ThumbnailRenderer;
	
	// Mouse handlers:
    private _OriginalMouseAdapter m_OriginalMouseHandler;
    
    /**
     * Attached alongside m_OriginalMouseHandler; the two adapters split the work through their own
     * _isActive checks.
     */
    private _PointListMouseAdapter m_PointListMouseHandler;

	/**
	 * Rubber band drawn by the point-list adapter while it selects fields by dragging; it works in
	 * screen coordinates.
	 */
	private PointListSelectionRoiOverlayRenderer m_PointListRoiRenderer;

	private int m_ImageCount;
	
	
    private static final double log2  = Math.log(2);
   
    private static boolean m_lastAutoScaling = false;

	
	// -------------------------------------------------------------------------
	// Public Static methods:
	// -------------------------------------------------------------------------
    public static Vector<WellInfo> getWellInfoList(PlateTypeConfigInfo cfg, AcquisitionProtocol protocol)
    {
        // With a protocol, a throwaway PlateDisplayOverlayRenderer builds that protocol's wells
        // from cfg, leaving the displayed renderer alone. Without one, the list comes from the
        // live plate viewer panel reached through the main window, so that path needs the UI to
        // exist. In both cases the field layout is then filled in before the list is returned.
        Vector<WellInfo> list = new Vector<WellInfo>();
        if (protocol != null){
            PlateDisplayOverlayRenderer r = new PlateDisplayOverlayRenderer();
            r.setPlateTypeConfigInfo(cfg);
            r.updateCurrentSelectedWells(protocol);
            list = r.getCurrentWellInfoList();
        }else{
            list = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getPlateDisplayOverlayRenderer().getCurrentWellInfoList();
        }
        
        updateWellInfoListPanels(protocol,list);

        return list;
    }
    
    /**
     * Rewrites each WellInfo from a FieldSetupModel: the shared instance when protocol is null,
     * otherwise a new model built from that protocol. For each well it sets the CCD rows and
     * columns, drops excluded indices at or beyond the model's field count, shifts the center, and
     * replaces the panel vector with absolute copies. A null list changes nothing.
     */
    public static void updateWellInfoListPanels(AcquisitionProtocol protocol,
            Vector<WellInfo> list) {
        FieldSetupModel model;
        if (protocol == null){
            model = FieldSetupModel.getInstance();
        }else{
            model = new FieldSetupModel(protocol);
        }
       
        if (list != null){

            // Spacing defaults to 0 when a getter throws; if the X getter throws, the Y call is
            // skipped and Y also stays 0.
            double spacinggX = 0;
            double spacingY = 0;
            try {
                spacinggX = model.getFixedSpacingXY_X();
                spacingY = model.getFixedSpacingXY_Y();
            }
            catch (Exception e) {}
            
            Vector<CCDPanelInfo> panelInfoList = model.getPanelInfoList();
            // Field count of the model, used below as the exclusive upper bound for excluded
            // indices.
            int numFields = panelInfoList.size();
            
            for (int i =0;i<list.size();i++){
                WellInfo m = list.elementAt(i);
                
                m.setNumberOfCCDRows(model.getCurrentNumRows());
                m.setNumberOfCCDCols(model.getCurrentNumCols());
                
                // check to see if excluded fields exceeded number of FOVs.
                List<Integer> excludedListInRange = new ArrayList<Integer>();
                // Example: with 4 fields and excluded [1, 5], the well keeps [1]; index 5 is
                // dropped because there is no panel 5.
                for (Integer index : m.getExcludedFields()){
                	if (index.intValue() < numFields){
                		excludedListInRange.add(index);
                	}
                }
                m.setExcludedFields(excludedListInRange);
                
                // The center is recomputed from the nominal position on each call, so repeated
                // calls apply the shift once and do not add it up.
                double x = m.getNominalCenterPositionX_um();
                double y = m.getNominalCenterPositionY_um();
                
                m.setCenterPositionX_um(x + model.getShiftPositionX());
                m.setCenterPositionY_um(y + model.getShiftPositionY());
                m.setPanelSpaceX(spacinggX);
                m.setPanelSpaceY(spacingY);
                
                Vector<CCDPanelInfo> panelInfoListNew = new Vector<CCDPanelInfo>();
                
                if (panelInfoList != null){
                    for (int iPanel = 0; iPanel < panelInfoList.size(); iPanel++){
                        CCDPanelInfo panelInfo = panelInfoList.elementAt(iPanel);
                        
                        // New CCDPanelInfo objects keep the model's relative offsets from being
                        // overwritten with absolute positions.
                        CCDPanelInfo panelInfoNew = new CCDPanelInfo();
                        panelInfoNew.setCCDPanelHeight(panelInfo.getCCDPanelHeight());
                        panelInfoNew.setCCDPanelWidth(panelInfo.getCCDPanelWidth());
                        panelInfoNew.setRowIndexInWell(panelInfo.getRowIndexInWell());
                        panelInfoNew.setColIndexInWell(panelInfo.getColIndexInWell());
                        panelInfoNew.setFieldIndex(panelInfo.getFieldIndex());
                        
                        // Example: a well centered at (9000, 4500) um with a panel offset of
                        // (-300, 150) gives that panel an absolute center of (8700, 4650).
                        double xn = m.getCenterPositionX_um() + panelInfo.getPanelCenterPositionX();
                        double yn = m.getCenterPositionY_um() + panelInfo.getPanelCenterPositionY();
                        
                        panelInfoNew.setPanelCenterPositionX(xn);
                        panelInfoNew.setPanelCenterPositionY(yn);
                        
                        panelInfoListNew.addElement(panelInfoNew);
                    }
                }
                m.setCCDPanelVector(panelInfoListNew);
            } 
        }
    }
	
	/**
	 * The main constructor.
	 * 
	 * @param mainFrame
	 * @param parent
	 * @param width
	 *            The width of image panel
	 * @param height
	 *            The height of image panel
	 */
	public PlateViewerPanel(final BoxerAppWindow mainFrame,
			final IPlateViewerUI parent, final int width, final int height)
	{
		// Order matters here: the image panel and renderers must exist before setBufferedImage and
		// _plateTypeConfigInfoChanged run, and m_AppInfo must be set before PlatePopupMenu reads
		// control well types.
		super();
		
		// Initialize member variables:
		m_MainFrame = mainFrame;

		m_Parent = parent;
		
		m_AppInfo = BoxerConfigEngine.getSharedInstance()
				.getBoxerApplicationConfigInfo();

		m_InitialImageWidthInPixel = width;
		m_InitialImageHeightInPixel = height;

		ICScanner scanner = ICScanner.getSharedInstance();
		m_Slide = scanner.getSlide();

		m_Camera = scanner.getCamera();
		// Read once; a camera that reports a different maximum later does not change the thumbnail
		// range used here.
		m_MaxPixelValue = m_Camera.getMaxDigitalValue();

		// From here on, scanner events reach ScannerStatusChanged, even before the rest of
		// construction finishes.
		scanner.addScannerEventListener(this);
		// Get a shared instance of the Plate viewer data manager
		m_PlateViewerManager = PlateViewerManager.getSharedInstance();

		m_SlideWidth = m_Slide.getSlideWidth_um();
		m_SlideHeight = m_Slide.getSlideHeight_um();
		
		m_DefaultImagePanel = new BaseImageDisplayPanel();
		m_DefaultImagePanel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		
		
		// Add the preview image renderer to the panel:
		m_PreviewImageOverlayRenderer = new PreviewImageOverlayRenderer(m_MainFrame);
		// The renderers are attached one after another; the ROI renderer created below is not
		// attached here but by zoomToROIRequired.
		m_DefaultImagePanel.addImageOverlayRenderer(m_PreviewImageOverlayRenderer);
		
		// Add the plate and Wells graphics to the panel:
		m_PlateDisplayOverlayRenderer = new PlateDisplayOverlayRenderer();
		m_DefaultImagePanel.addImageOverlayRenderer(m_PlateDisplayOverlayRenderer);

		// Add the initial position of `CCD panels' to the panel:
		m_CCDPanelOverlayRenderer = new CCDPanelOverlayRenderer(m_MainFrame);
		m_DefaultImagePanel.addImageOverlayRenderer(m_CCDPanelOverlayRenderer);

		// Add the slide preview area selection
		m_PreviewAreaOverlayRenderer = new PreviewAreaOverlayRenderer(
				m_MainFrame);
		m_DefaultImagePanel.addImageOverlayRenderer(m_PreviewAreaOverlayRenderer);

	    //
        // The mouse handler:
        //
		m_OriginalMouseHandler = new _OriginalMouseAdapter();
		m_PointListMouseHandler = new _PointListMouseAdapter();

        // Both adapters get every click and motion event from the same panel; each checks the
        // current operation in its own _isActive, so normally only one of them acts.
        m_DefaultImagePanel.addImageMouseListener(m_OriginalMouseHandler);
        m_DefaultImagePanel.addImageMouseMotionListener(m_OriginalMouseHandler);

        m_DefaultImagePanel.addImageMouseListener(m_PointListMouseHandler);
        m_DefaultImagePanel.addImageMouseMotionListener(m_PointListMouseHandler);

		// Add the ROI renderer to the panel:
		m_ROIImageOverlayRenderer = new DefaultROIImageOverlayRenderer(m_DefaultImagePanel);
		
		// Point List Selection Cursor:
		m_PointListCursorRenderer = new PointListSelectionCursorOverlayRenderer(m_MainFrame);

		// Point List Selection Roi:
		
		m_PointListRoiRenderer = new PointListSelectionRoiOverlayRenderer();
		
		// Add the Point List renderer to the image panel
		m_DefaultImagePanel.addImageOverlayRenderer(m_PointListCursorRenderer);
		m_DefaultImagePanel.addImageOverlayRenderer(m_PointListRoiRenderer);
		
		// Add the camera present position renderer to the panel:
        m_CameraPositionRenderer = new CameraPositionOverlayRenderer(m_MainFrame);
        m_DefaultImagePanel.addImageOverlayRenderer(m_CameraPositionRenderer); 


		this.setLayout(new BorderLayout());

		this.add(m_DefaultImagePanel, BorderLayout.CENTER);
	

		// Look and feel colors.
		Color bgcolor = IUIResources.getPlateGraphicsColor();
		
		// The starting image is a plain background of the requested size; slide micron coordinates
		// are scaled onto it.
		BufferedImage img = ImageUtil.createEmptyBufferedImage(width, height, bgcolor);
		// Also fits the image to the canvas and inactivates the ROI renderer, which is why that
		// renderer has to be created before this call.
		this.setBufferedImage(img);
		
		m_PreviewImageOverlayRenderer.setBackgroundImageColor(bgcolor);

		//
		// Set initial values for the scan area boundary.
		//
		m_StartX = -1;
		m_StartY = -1;
		// -1 means no preview location is known yet; mousePressed overwrites these fields before
		// the drag handlers read them.
		m_MouseCurrentLocationType = -1;

		m_PreviewStartX = -1;
		m_PreviewStartY = -1;
		m_PreviewEndX = -1;
		m_PreviewEndY = -1;

		// Default plate config info to show an empty image panel.
		this._plateTypeConfigInfoChanged(BoxerConfigEngine.getSharedInstance()
				.defaultPlate());
		
		this.m_ScanManager = ScanManager.getSharedInstance();
		
		// Created after m_AppInfo is set, because its constructor reads control well types from
		// it; the panel listens to its show and hide events.
		m_PlatePopup = this.new PlatePopupMenu();
		m_PlatePopup.addPopupMenuListener(this);
		
        
        // propertyChange receives general property changes from the field setup model and the
        // notifier; the typed registrations that follow route protocol, device, plate map, plate
        // view, camera ROI and main-frame events to their handlers.
        FieldSetupModel.getInstance().addPropertyChangeListener(this);

        EventNotifier.getInstance().addPropertyChangeListener(this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY,this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.DEVICE_PROPERTY,this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_MAP_PROPERTY,this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_VIEW_PROPERTY, this);    
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CAMERAROI_PROPERTY, this);    
        EventNotifier.getInstance().addPropertyListener(EventNotifier.MAINFRAME_REQUEST_PROPERTY, this);               


	}
	
	/**
	 * JPanel's own constructor calls updateUI before the final fields here are assigned, hence the
	 * null check. Later calls, such as on a look-and-feel change, repaint the background in the
	 * current plate color at the current image size.
	 */
	@Override
	public void updateUI() {
		// The updateUI method can be called before the overlay renderers are constructed.
		// In that case, just bail out.
		if (m_DefaultImagePanel != null) {
			Color bgcolor = IUIResources.getPlateGraphicsColor();

			BufferedImage bi = m_DefaultImagePanel.getBufferedImage();
			
			BufferedImage img = ImageUtil.createEmptyBufferedImage(bi.getWidth(), bi.getHeight(), bgcolor);

			// setBufferedImage also refits the image to the canvas, so this resets any zoom.
			setBufferedImage(img);

		}

		super.updateUI();
    	
    }

	/**
	 * Add thumbnails to preview image panel
	 * @param model
	 * @param dsmodel
	 */
	public void addImageStackThumbnails(IDataReviewOverviewModel model, DisplayScalingModel dsmodel) {
		// The renderer is created and attached once; later calls only replace its models.
		if (m_ThumbnailRenderer == null) {
			m_ThumbnailRenderer = new ImageStackThumbnailOverlayRenderer(this);
			
			// Add the thumbnail renderer to the image panel
			m_DefaultImagePanel.addImageOverlayRenderer(m_ThumbnailRenderer);
		}
		m_ThumbnailRenderer.setModels(model, dsmodel);
		this.repaint();
	}
	
	/**
	 * Device events need no response in this panel.
	 */
	@Override
	public void deviceChanged(DeviceEvent event) {
	}
	
	// For very basic debug purposes only:
	public void dumpInfo(Vector<WellInfo> v){
		// Prints each well's ID and whether it has selected fields, or a note when the list is
		// null or empty.
		if (v != null && v.size() >0){
			for(int i=0;i< v.size();i++){
				WellInfo w = v.elementAt(i);
				System.out.println("   "+w.getWellID()+"selected = "+w.hasSelectedFields());
			}
		}else{
		  System.out.println("WellInfo List is null or empty...\n");
		}
	}

	/**
	 * Only reacts to new-filter-selected events. It looks in the protocol editor's channels for
	 * one whose excitation and emission filter names both match, and clones it so the preview does
	 * not share the editor's object. With no match, a bare ChannelSetupInfo holding just the two
	 * names is used. The channel becomes the preview channel in the manager and renderer, and the
	 * view is redrawn.
	 */
	public void filterWheelStatusChanged(FilterWheelEvent e) {
		if (e.getEventID() != FilterWheelEvent.EID_NEW_FILTER_SELECTED) {
			return;
		}
		
		String exf = e.getExFilterName();
		String emf = e.getEmFilterName();
		
		// Find a protocol-defined channel by looking for matching filter names.
		ChannelSetupInfo csi = null;
		Vector<ChannelSetupInfo> channels = BoxerAppWindow.getProtocolEditorWizardUI().getChannelSetupInfoList();
		for (int i = 0; i < channels.size(); i++) {
			ChannelSetupInfo temp = channels.elementAt(i);
			if (exf.equals(temp.getExFilterName()) && emf.equals(temp.getEmFilterName())) {
				csi = temp.clone();
				break;
			}
		}
		if (csi == null) {
			csi = new ChannelSetupInfo();
			csi.setEmFilterName(e.getEmFilterName()); 
			csi.setExFilterName(e.getExFilterName()); 
		}

		m_Parent.setPreviewFilterSetNames(exf, emf);
		m_PlateViewerManager.setPreviewChannel(csi);		
		m_PreviewImageOverlayRenderer.newPreviewChannelSelected(csi);
		m_DefaultImagePanel.redrawImage();
	}

	/**
	 * @return the m_DefaultImagePanel
	 */
	public BaseImageDisplayPanel getBaseImageDisplayPanel()
	{
		return m_DefaultImagePanel;
	}
	
	/**
	 * @return the m_CCDPanelOverlayRenderer
	 */
	public CCDPanelOverlayRenderer getCCDPanelOverlayRenderer()
	{
		return m_CCDPanelOverlayRenderer;
	}
	
	/**
	 * @return the m_CurrentCursor
	 */
	public int getCurrentCursorShapeId()
	{
		return m_CurrentCursor;
	}

	/**
	 * @return the m_PlateDisplayOverlayRenderer
	 */
	public PlateDisplayOverlayRenderer getPlateDisplayOverlayRenderer()
	{
		return m_PlateDisplayOverlayRenderer;
	}
	/**
	 * @return the PreviewImageOverlayRenderer
	 */
	public PreviewImageOverlayRenderer getPreviewImageOverlayRenderer()
	{
		return m_PreviewImageOverlayRenderer;
	}


	/**
	 * Removes the preview scan area from the image panel:
	 * 
	 */
	public void clearPreviewScanArea()
	{
		// Clears and hides the box; only a running preview setup operation is ended, any other
		// current operation is left unchanged.
		m_PreviewAreaOverlayRenderer.setActive(false);

		m_PreviewAreaOverlayRenderer.setStartPoint(-1, -1);
		m_PreviewAreaOverlayRenderer.setEndPoint(-1, -1);
		
		if (IPlateViewerUI.OperationStatus.OPERATION_PREVIEW_SETUP == m_Parent
				.getCurrentOperation())
		{
			// Set the current operation status to none:
			m_Parent
					.setCurrentOperation(IPlateViewerUI.OperationStatus.OPERATION_NONE);
		}

		refresh();
	}


	/**
	 * 
	 * @return the coordinates of the corners for preview scan area in stage coordinates (microns)
	 */
	public ScanArea getPreviewScanArea()
	{
		// Returns null unless the box's min corner and both sizes are non-negative; a box of zero
		// size still yields an area.
		ScanArea area = null;
		
		double x = m_PreviewAreaOverlayRenderer.getMinX();
		double y = m_PreviewAreaOverlayRenderer.getMinY();
		double w = m_PreviewAreaOverlayRenderer.getWidth();
		double h = m_PreviewAreaOverlayRenderer.getHeight();	
		
		if(x >=0 && y >=0 && w>=0 && h>=0){
			area = new ScanArea(x, y, w, h);
		}
		
		return area;
	}
	
	/**
	 * Handles the image acquisition events.
	 */
	public void imageAcquirationStatusChanged(ImageAcquirationEvent event)
	{
		// For a received panel image of the center Z plane, it first passes the image to the plate
		// viewer manager as a thumbnail. Then, if the image is in the preview channel, it loads it
		// into the display scaling model, may adjust the display maximum, and redraws. Other event
		// ids trigger auto contrast at the end of a preview scan or a redraw at the end of a plate
		// scan.
		PerfUtil.PerfMark mark = PerfUtil.getSharedInstance().get(this);
		int id = event.getEventID();					

		if (id == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED)
		{

			// 	PlateViewer preview channel scan event; or plate scan event
			ScannerImage panelImage = m_ScanManager.getScannerImage();
			PerfUtil.PerfMark scannerImageMark = PerfUtil.getSharedInstance().get(this);

			// Ignore images that are not the center Z plane.
			if (!panelImage.isCenterZ()) {
				return;
			}
			
			ChannelSetupInfo previewChannel = m_PlateViewerManager.getPreviewChannel();

			// When no preview channel has been chosen yet, the event's channel becomes the preview
			// channel, so later images compare against it.
			if(previewChannel == null){
				// In case the filter wheel event arrives later than the acquisition.
				previewChannel = event.getCurrentChannelSetupInfo();
				m_PlateViewerManager.setPreviewChannel(previewChannel);
			}			
			
			//
			// first, do the thumbnails, unless it's scan type 3 and not the preview channel
			//
			if (event.getScanType() != ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN
					|| previewChannel.getChannelIndex() == panelImage.getChannelIndex()) {
				// Thumbnails are made for every image of other scan types; for plate scans, only
				// for images in the preview channel.
				if (PerformanceManager.getSharedInstance().isGenerateAcquisitionThumbnails()) {
					// Only plate-scan images with a known channel of phase contrast or DIC type
					// get the wider range.
					if (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN 
							&& event.getCurrentChannelSetupInfo() != null 
							&& (event.getCurrentChannelSetupInfo().getImageType() == ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST
							|| event.getCurrentChannelSetupInfo().getImageType() == ImageModeConfig.IMAGE_TYPE_DIC)) {  
						
						// Phase contrast or DIC: use the full 16-bit range
						m_PlateViewerManager.panelDataAcquired(m_ScanManager.getScannerImage(), 65535, event.getCurrentWellInfo());	
						scannerImageMark.mark("panelDataAcquired1");  
					} else {
						// Fluorescence: use normal thumbnail
						scannerImageMark.reset();
						m_PlateViewerManager.panelDataAcquired(m_ScanManager.getScannerImage(), m_MaxPixelValue, event.getCurrentWellInfo());
						scannerImageMark.mark("panelDataAcquired2");

					}
				} else {
					// When acquisition thumbnails are turned off, the overload with the extra true
					// argument is called instead, with the camera maximum as range.
					m_PlateViewerManager.panelDataAcquired(m_ScanManager.getScannerImage(), m_MaxPixelValue, event.getCurrentWellInfo(), true);
					scannerImageMark.mark("dummyThumbnail event");
				}
			}
			
			
			// 	Preview scan event:
			if (previewChannel.getChannelIndex() == panelImage.getChannelIndex())
			{
				// The toolbar's display scaling model receives each preview image, so its
				// histogram and display max follow the latest image.
				DisplayScalingModel dm = m_Parent.getPlateViewerInternalFrameToolBar2().getVisualsPanel().getDisplayScalingModel();
				
				// set the image for the display scaling model
				dm.getImageCanvas().set5DImage(panelImage, 1);
				
				// The display max is set automatically so that a user does not need to adjust it
				// after every pass.
				int nThumbnails = m_PreviewImageOverlayRenderer.getNumberOfThumbnails();
				
				scannerImageMark.mark("nThumbs = " + nThumbnails);
				
				// Only set the display scaling on an auto scale, and only while
				// there are few thumbnails in the display.
				if (dm.isAutoScaling()) {
					// The display max is only changed under auto scaling while at most 10
					// thumbnails are shown, so later images in a long scan keep the current
					// setting.
					int displayMax = (int)m_Parent.getPlateViewerInternalFrameToolBar2().getScalingMax(panelImage, dm.getSelectedChannel());
					if (m_PreviewImageOverlayRenderer.getNumberOfThumbnails() <= 10) {
						// For scan types 3 and 2, only rescale on the first thumbnail
						// or when the new display max is lower.
						if (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN || event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PREVIEW_SCAN) {
							// For plate and preview scans the max changes only on the first
							// thumbnail or when it falls: with a max of 3000, a new 2500 lowers it
							// and a 3500 is ignored. Other scan types take every new value.
							if (m_PreviewImageOverlayRenderer.getNumberOfThumbnails() == 1 || displayMax < dm.getDisplayMax(dm.getSelectedChannel())) {
								Debug.debug("Rescaling thumbnails, nThumbnails = " + nThumbnails + "; displayMax = " + displayMax);
								dm.setDisplayMax(dm.getSelectedChannel(), displayMax, true);
								scannerImageMark.mark(" SCAN_TYPE_PLATE_SCAN event " + id);
							}
						} else {	
							Debug.debug("Rescaling thumbnails, nThumbnails = " + nThumbnails + "; displayMax = " + displayMax);
							dm.setDisplayMax(dm.getSelectedChannel(), displayMax, true);
							scannerImageMark.mark("setDisplayMax event");
						}
					}
				}
				scannerImageMark.mark("scaled");
				
				
				// Update the preview image:
				m_PreviewImageOverlayRenderer.updatePreviewImage();
				
				scannerImageMark.mark("updated");

				m_DefaultImagePanel.redrawImage();
				scannerImageMark.mark("PlateViewer: redraw event");

			}
		} else if (id == ImageAcquirationEvent.EID_PREVIEW_SCAN_FINISHED){
	        // Auto contrast runs once when a preview scan ends, and is skipped if the toolbar has
	        // no scaling model.
	        DisplayScalingModel dm = m_Parent.getPlateViewerInternalFrameToolBar2()
	                .getVisualsPanel().getDisplayScalingModel();
	        if (dm != null) {
			    ImageAutoContrastAction.exec(dm);
	        }

		} else if (id == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED_PERFORMANCE_EVENT) {
			// A finished plate scan only needs a redraw; thumbnails were already handed over image
			// by image.
			m_DefaultImagePanel.redrawImage();
			
		} else if (id == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_SCAN_START) {
			// Nothing to do for a time series scan: the image scale ratio is kept.
		}

		// Records the time spent on this event id in the performance marks.
		mark.mark("event " + id);
	
			
	}
	

	/**
	 * These image viewer callbacks need no work in this panel.
	 */
	public void measureDistanceCancelled()
	{
	}

	public void measureDistanceRequired()
	{
	}

	public void moveImageCancelled()
	{
	}

	public void moveImageRequired()
	{
	}

	@Override
	public void plateMapChanged(PlateMapEvent event) {
		// Only events from the current protocol count; any of the listed reasons rebuilds the
		// field layout from the shared FieldSetupModel and redraws.
		if (event.isFromCurrentProtocol()) {
			if (   
					  event.getReason() == PlateMapEvent.Reason.FIELD_SHIFT_CHANGED 
					|| event.getReason() == PlateMapEvent.Reason.NEW_FIELD_OFFSETS_SET
				    || event.getReason() == PlateMapEvent.Reason.FIELD_SPACING_MODE_CHANGED
				    || event.getReason() == PlateMapEvent.Reason.NUMBER_OF_FIELDS_CHANGED
				    || event.getReason() == PlateMapEvent.Reason.ALLOW_FIELD_SELECTION_CHANGED
					) {
                _updateWellListInfo();
			} else if (event.getReason().equals(PlateMapEvent.Reason.FIELD_SPACING_MODE_CHANGED)) {
				refresh();
			}
		}
	}
	
	public void plateViewEventGenerated(PlateViewEvent event){
		// The event's info is cast by reason: a plate type config for a config update, an
		// acquisition protocol for a selected-wells update.
		if (event.getReason() == PlateViewEvent.Reason.PLATE_CONFIG_INFO_UPDATE_NEEDED) {
			_plateTypeConfigInfoChanged((PlateTypeConfigInfo) event.getInfo());
		}else if (event.getReason() == PlateViewEvent.Reason.CURRENT_SELECTED_WELLS_UPDATE_NEEDED) {
			getPlateDisplayOverlayRenderer().updateCurrentSelectedWells((AcquisitionProtocol)event.getInfo());
		}
	}
	

	/**
	 * Plate set up status changed handler function
	 */
	public void plateSetupStatusChanged()
	{
		// Set the camera initial position
		if (IPlateViewerUI.OperationStatus.OPERATION_NONE == m_Parent
				.getCurrentOperation())
		{


			// The camera renderer is active only when no operation is running, so camera clicks
			// and drags are off during any other operation; a redraw happens only when its state
			// actually changes.
			if (false == m_CameraPositionRenderer.isActive())
			{
		        m_CameraPositionRenderer.activate();
		        m_DefaultImagePanel.redrawImage();
			}

		}
		else
		{

			if (true == m_CameraPositionRenderer.isActive())
			{
		        m_CameraPositionRenderer.inactivate();
		        m_DefaultImagePanel.redrawImage();
			}

		}

		// Set the preview area operation active:
		if (IPlateViewerUI.OperationStatus.OPERATION_PREVIEW_SETUP == m_Parent
				.getCurrentOperation())
		{

			// Entering preview setup activates the box renderer; leaving it does not deactivate
			// the renderer here, clearPreviewScanArea does.
			m_PreviewAreaOverlayRenderer.setActive(true);

			m_DefaultImagePanel.redrawImage();
		}

	}

	// Process the plate configuration information
	private void _plateTypeConfigInfoChanged(PlateTypeConfigInfo plateTypeConfigInfo)
	{
		// Order matters: the plate renderer takes the new config first so its well list exists,
		// _updateWellListInfo fills the field layout into those wells, and only then does the CCD
		// renderer receive the same list.
		m_PlateDisplayOverlayRenderer.setPlateTypeConfigInfo(plateTypeConfigInfo);
		
		this._updateWellListInfo();

		m_CCDPanelOverlayRenderer.setPlateTypeConfigInfo(plateTypeConfigInfo);

		m_CCDPanelOverlayRenderer.setCurrentWellInfoList(m_PlateDisplayOverlayRenderer.getCurrentWellInfoList());
		
		m_DefaultImagePanel.redrawImage();
		
	}

	public void popupMenuCanceled(PopupMenuEvent arg0)
	{
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0)
	{
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent arg0)
	{
	}
	

	//
	// Property change listener
	//
	public void propertyChange(PropertyChangeEvent event){
		// Handles the snapshot action's done and preview events and field selection. A preview
		// event carries the new ChannelSetupInfo as its new value and makes it the preview
		// channel, as a filter change does, but without a redraw.
		String evtName = event.getPropertyName();
		if (evtName.equals("SnapshotChannelAtXYAction.done_working")) {
			m_DefaultImagePanel.redrawImage();
		} else if (evtName.equals("SnapshotChannelAtXYAction.preview")){
		    ChannelSetupInfo csi = (ChannelSetupInfo)event.getNewValue();
		    m_Parent.setPreviewFilterSetNames(csi.getExFilterName(), csi.getEmFilterName());
		    m_PlateViewerManager.setPreviewChannel(csi);	
	        m_PreviewImageOverlayRenderer.newPreviewChannelSelected(csi);
		}else if (evtName.equals("Field.selected")){
			m_DefaultImagePanel.redrawImage();
		}
		
	}
	
	// 
	// Current Protocol handlers:
	//

	// Current protocol changed:
	public void protocolChange(CurrentProtocolEvent event) {
		// Ignored while a mini scan is running, with or without save, so its view and thumbnails
		// stay. Otherwise the field layout is rebuilt, the view is fit to the canvas and zoomed
		// out, the plate viewer data is cleaned, and the preview is redrawn.
		if (    event.isFromCurrentProtocol() 
				&& !NonProtocolModel.getInstance().isMiniScanInProgress() 
				&& !NonProtocolModel.getInstance().isMiniScanInProgressWithSave()) {
			_updateWellListInfo();
			resetToDefault();
			zoomOut();
			PlateViewerManager.getSharedInstance().clean();
			refresh();
		}		
	}

	/**
	 * Redraws the plate viewer image
	 */
	public void redrawPlateViewerImage()
	{
		m_DefaultImagePanel.redrawImage();
	}
	

	
	/**
	 * Refreshes the current displayed image
	 */
	public void refresh()
	{	
		m_PreviewImageOverlayRenderer.refresh();
		
		m_DefaultImagePanel.redrawImage();
	}
	
	
	/**
	 * Refreshes the current displayed image
	 */
	public void refreshImage()
	{	
		// Unlike refresh, also rebuilds the preview image before redrawing.
		m_PreviewImageOverlayRenderer.refresh();
		
		m_PreviewImageOverlayRenderer.updatePreviewImage();
		
		m_DefaultImagePanel.redrawImage();
		
	}
	
	
	public void resetToCenter()
	{
		m_DefaultImagePanel.resetImageToCenter();
	}
	
	public void resetToDefault()
	{
		// Fits the whole image to the canvas, which also ends any current zoom.
		m_DefaultImagePanel.fitToCanvas(false);
		m_DefaultImagePanel.redrawImage();
	}
	
			
	//
	// Camera Roi change method.
	//
	public void cameraRoiChange(CameraRoiEvent event) {
		// Only camera ROI changes of the current protocol cause a redraw.
		if (event.isFromCurrentProtocol()){
          m_DefaultImagePanel.redrawImage();
		}
	}
	
	public void ROIChanged(ROIEvent evt)
	{
		m_DefaultImagePanel.moveToROI(evt.getROI());
	}
	
	public void rotateRuler(double degree)
	{
		
	}

	/**
	 * Update UI when the scanner status has changed.
	 */
	public void ScannerStatusChanged(ICScannerEvent event)
	{
		// Null events are ignored; only camera position and objective changes redraw the view.
		if (event != null) {
		    int evtID = event.getEventID();
		    if (evtID == ICScannerEvent.EID_CAMERA_POSITION_CHANGED) {
	            m_DefaultImagePanel.redrawImage();
	            
		    } else if (evtID == ICScannerEvent.EID_OBJECTIVE_CHANGED) {
		        m_DefaultImagePanel.redrawImage();
		    }
		}
	}
	
	/**
	 * @param bufferedImage The image to set.
	 */
	public void setBufferedImage(final BufferedImage bufferedImage)
	{
		// Any new image is refit to the canvas and ends a pending ROI drawing by inactivating its
		// renderer; the renderer stays attached until zoomToROICancelled.
		m_DefaultImagePanel.setBufferedImage(bufferedImage);
		m_DefaultImagePanel.fitToCanvas(false);
		
		m_ROIImageOverlayRenderer.inactivate();
		
		m_DefaultImagePanel.redrawImage();
	}

	public void setRolePermissions(String access, String role) {
		// The popup disables control-well marking for the Analyst role; the role is also kept for
		// mouseReleased.
		m_Role = role;
		m_PlatePopup.setRolePermissions(access, role);
	}
	
	/**
	 * Update UI elements to reflect that the scanner is currently available:
	 * 
	 */
	public void setScannerAvailable()
	{
		// While robotics is active, the toolbars are not switched to available and keep their
		// current state.
		if (RoboticsServerSocketManager.isActive()){
		    // robotics in progress, do nothing.
            return;
        }
        m_Parent.getPlateViewerInternalFrameToolBar3().setScannerAvailable();
		m_Parent.getPlateViewerInternalFrameToolBar2().setScannerAvailable();
	}

	public void setScannerBusy()
	{
		m_Parent.getPlateViewerInternalFrameToolBar3().setScannerBusy();
		m_Parent.getPlateViewerInternalFrameToolBar2().setScannerBusy();
	}
	
	public void zoomIn()
	{
		m_DefaultImagePanel.zoomIn();
	}
	
	public void zoomOut()
	{
		m_DefaultImagePanel.zoomOut();
	}
	
	public void zoomToROICancelled()
	{
		// Undoes the three registrations made by zoomToROIRequired, so the two calls need to come
		// in pairs.
		m_ROIImageOverlayRenderer.inactivate();
		
		m_DefaultImagePanel.removeImageOverlayRenderer(m_ROIImageOverlayRenderer);
		m_DefaultImagePanel.removeImageMouseListener(m_ROIImageOverlayRenderer);
		m_DefaultImagePanel.removeImageMouseMotionListener(m_ROIImageOverlayRenderer);
		
		m_DefaultImagePanel.redrawImage();
	}

	public void zoomToROIRequired()
	{
		// Attaches the ROI renderer as overlay and as mouse listener so it can draw the box;
		// mouseReleased then reads its ROI and zooms.
		m_ROIImageOverlayRenderer.activate();
		
		m_DefaultImagePanel.addImageOverlayRenderer(m_ROIImageOverlayRenderer);
		m_DefaultImagePanel.addImageMouseListener(m_ROIImageOverlayRenderer);
		m_DefaultImagePanel.addImageMouseMotionListener(m_ROIImageOverlayRenderer);
	}
	
	/**
	 * Zooms panel to a specific well, using the well's nominal center position.
	 * 
	 * @param wellInfo The well to zoom into.
	 */
	public void zoomToWell(WellInfo wellInfo)
	{
		// Example: on a 1000 px, 100000 um slide, a well at x 20000 with 9000 um spacing gives
		// center pixel 200, width 90, left edge 155. Y goes through the flipping converter, so the
		// box lands correctly for both Y axis directions.
		int centerXInPixel = _getImagePositionXInPixel(wellInfo.getNominalCenterPositionX_um());
		int centerYInPixel = _getImagePositionYInPixel(wellInfo.getNominalCenterPositionY_um());
		int widthInPixel = (int)Math.round(wellInfo.getWellSpacingX_um() * m_InitialImageWidthInPixel / m_SlideWidth);
		int heightInPixel = (int)Math.round(wellInfo.getWellSpacingY_um() * m_InitialImageHeightInPixel / m_SlideHeight);
		int x = centerXInPixel - widthInPixel / 2;
		int y = centerYInPixel - heightInPixel / 2;
		Rectangle roi = new Rectangle(x, y, widthInPixel, heightInPixel);
		m_DefaultImagePanel.zoomToROI(roi);
	
	}
	
	// This method makes sure the excluded fields in the selected wells are the same in the plate map.
	private void _dealWithExcludedWells()
	{
		// Copies exclusions from the displayed wells into the current protocol's acquisition map,
		// creating the plate map and acquisition map when they are absent. With no exclusions at
		// all, the map's excludes are set to null instead of an empty set. With no current
		// protocol nothing changes.
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		
		if (protocol != null) {
			Vector<WellInfo> wells = m_PlateDisplayOverlayRenderer.getCurrentWellInfoList();	
			HashSet<Exclude> excludes = new HashSet<Exclude>();
			if (wells!=null&& wells.size() > 0) {
				for (int i =0;i< wells.size();i++){
					WellInfo w0 = wells.elementAt(i);
					
					if (w0.hasExcludedFields()) {
						ExcludeMutable exclMut = new ExcludeMutable(protocol);
						// Row and column are stored one higher than the WellInfo values, so well
						// column 0 becomes 1.
						exclMut.setCol(w0.getWellCol() + 1);
						exclMut.setRow(w0.getWellRow() + 1);
						exclMut.setFields(w0.getExcludedFields());
						// add only when an exclusion actually happen.
						if (!excludes.contains(exclMut)) {
							excludes.add(exclMut);
						}
					}
				}
			}
			if (excludes !=null && excludes.size() > 0) {
				if (protocol.getPlateMap() == null) {
					protocol.setPlateMap(new PlateMap(protocol));
				}
				if (protocol.getPlateMap().getAcquisitionMap() == null) {
					AcquisitionMap map = new AcquisitionMap(protocol);
					protocol.getPlateMap().setAcquisitionMap(map);
				}
				protocol.getPlateMap().getAcquisitionMap().setExcludes(excludes);
			} else {
				if (protocol.getPlateMap() == null) {
					protocol.setPlateMap(new PlateMap(protocol));
				}
				AcquisitionMap map = protocol.getPlateMap().getAcquisitionMap();
				if (map == null) {
					map = new AcquisitionMap(protocol);
					protocol.getPlateMap().setAcquisitionMap(map);
				}				
				if (map.getExcludes() != null) {
					map.setExcludes(null);
				}
			}
		}
		
	}
	
	//
	// Return the well index (x) and panel index (y) of the panel containing the point,
	// or (-1, -1) if there is none.
	//
	private Point _findPanelAt(Point2D point, int startIndex)
	{
		// Scans wells in list order and panels in vector order, returning the first panel whose
		// bounds contain the point, so overlapping panels resolve to the earlier one; (-1, -1)
		// means no panel was hit.
		Vector<WellInfo> wells = m_PlateDisplayOverlayRenderer.getCurrentWellInfoList();
		Point index = new Point(-1, -1);
		Vector<CCDPanelInfo> panels;
		for (int i=0;i<wells.size();i++){
			WellInfo w = wells.get(i);
			panels = w.getCCDPanelVector();
			for(int j=0;j<panels.size();j++){
				CCDPanelInfo pp = panels.get(j);
				Rectangle2D r = pp.getPanelBounds();
				if (r.contains(point)){
					index.x = i;
					index.y = j;
					return index;
				}
			}
		}

		return index;
	}
	

	/**
	 * Collects (well, panel position) pairs for panels that intersect rect. With field selection
	 * off, the first hit stops the inner loop and all of that well's panels are added, so a drag
	 * touching one field selects the whole well: a well with 4 panels yields (i,0) to (i,3).
	 */
	private ArrayList<Point> _findPanelsIn(Rectangle2D.Double rect)
	{
		Vector<WellInfo> wells = m_PlateDisplayOverlayRenderer
				.getCurrentWellInfoList();
		ArrayList<Point> v = new ArrayList<Point>();
		for (int i = 0; i < wells.size(); i++) {
			boolean approved = true;
			WellInfo w = wells.get(i);
			Vector<CCDPanelInfo> panels = w.getCCDPanelVector();
			for (int j = 0; j < panels.size(); j++) {
				CCDPanelInfo pp = panels.get(j);
				Rectangle2D r = pp.getPanelBounds();
				if (rect.intersects(r)) {
					// If field selection is not allowed, touching any panel selects the whole well.
					if (!FieldSetupModel.getInstance().isAllowFieldSelection()) {
						approved = false;
						break;
					}
					Point index = new Point(i, j);
					v.add(index);
				}
			}
			if (!FieldSetupModel.getInstance().isAllowFieldSelection() && !approved) {
				for (int j = 0; j < panels.size(); j++) {
					Point index = new Point(i, j);
					if (!v.contains(index)) {
						v.add(index);
					}
				}	
			}
			
		}
		return v;
	}
	
	
	//
	// Return the well of the current well list that contains the given position.
	//
	private WellInfo _findWell(double x, double y)
	{
		// A point matches a well when it lies within half the well spacing of the nominal center
		// on both axes, borders included; a center of 9000 with spacing 9000 covers 4500 to 13500.
		// On a shared border, the earlier well in the list wins.
		if (x < 0 || y < 0){
			return null;
		}
		
		WellInfo w = null;
		
		Vector<WellInfo> wells = m_PlateDisplayOverlayRenderer.getCurrentWellInfoList();
		
	    if (wells != null){
	        for(int ii=0;ii<wells.size();ii++){
	            w = wells.elementAt(ii);
	            
	            double x0 = w.getNominalCenterPositionX_um();
	            double y0 = w.getNominalCenterPositionY_um();
	            double dx0 = w.getWellSpacingX_um();
	            double dy0 = w.getWellSpacingY_um();
	            
	            if (x <= (x0+dx0/2.0) && x >= (x0-dx0/2.0) && 
	                    y <= (y0+dy0/2.0) && y >= (y0-dy0/2.0)){
	                return w;
	            }
	        }
	    }
	    return null;
	}
	
	// Converts X position from glass slide coordinates to image coordinates:
	private int _getImagePositionXInPixel(double slideX_um)
	{
		// Example: 1000 px over a 100000 um slide maps x 25000 um to pixel 250.
		return (int) Math.round(slideX_um * m_InitialImageWidthInPixel / m_SlideWidth);
	}
	
	// Converts Y position from glass slide coordinates to image coordinates:
	private int _getImagePositionYInPixel(double slideY_um)
	{
		// Initial value for the image pixel position:
		int positionInPixel = (int) Math
				.round(m_InitialImageHeightInPixel - slideY_um
						* m_InitialImageHeightInPixel / m_SlideHeight);
				
		// Without inversion, slide Y grows upward while image rows grow downward, so the value is
		// flipped: with 1000 px and 100000 um, y 25000 gives pixel 750, or 250 when inverted.
		if (m_MainFrame.isYAxisInverted()) {
			positionInPixel = (int) Math.round(slideY_um * m_InitialImageHeightInPixel / m_SlideHeight);
		}
		
		return positionInPixel;	
	}

	//
	//  Get the x and y coordinate in the glass slide coordinate:
	//
	private Point2D _getPlatePosition(int X0, int Y0)
	{
		// Undoes the display transform: the image is drawn centered on the panel's image center at
		// the current scale, so its left edge is the center minus half the scaled width. Example:
		// a 1000 px image at scale 2 centered at 600 starts at -400; mouse x 100 gives image u
		// 250, then 25000 um on a 100000 um slide. Without an image, (-1, -1) is returned.
		double u = 0;
		double v = 0;
		
		Point2D point = new Point2D.Float(-1, -1);

		BufferedImage bufferedImage = m_DefaultImagePanel.getBufferedImage();

		if (bufferedImage != null) {
			int iW = bufferedImage.getWidth();
			int iH = bufferedImage.getHeight();
			
			int iWc = m_DefaultImagePanel.getBufferedImageCenterX();
			int iHc = m_DefaultImagePanel.getBufferedImageCenterY();

			double iYBase = 0;
			double iXBase = 0;

			double scaleFactor = m_DefaultImagePanel.getScaleFactor();
			iXBase = (float)iWc - (float)(iW * scaleFactor/2f);
			iYBase = (float)iHc - (float)(iH * scaleFactor/2f);
			
			// u, v are in image coordinates, starting at the upper left point of the image.
			u = (float)((X0 - iXBase) / scaleFactor);
			v = (float)((Y0 - iYBase) / scaleFactor);
			
			u = m_SlideWidth * u / iW;
			
			// In inverted Y axis case:
			if (m_MainFrame.isYAxisInverted()) {
				v = m_SlideHeight * v / iH;
			} else {
				// Image rows count downward while slide Y counts upward, so v is measured from the
				// bottom unless the Y axis is inverted.
				v = m_SlideHeight * (iH - v)/ iH;
			}
			
			// Stored as floats, so the micron values are rounded to float precision.
			point = new Point2D.Float((float) u, (float) v);
		}
		return point;
	}
	
	// get the x and y coordinate in the glass slide coordinate:
	// could be used to set the camera:
	private double _getPositionX(final ImageMouseEvent e)
	{
		// Each call repeats the full conversion; callers that need both axes at once use
		// _getPlatePosition directly.
		return _getPlatePosition(e.getX(), e.getY()).getX();
	}
	private double _getPositionY(final ImageMouseEvent e)
	{
		return _getPlatePosition(e.getX(), e.getY()).getY();
	}
	
	/**
	 * Lists every (well, panel position) pair, then removes those whose position appears among the
	 * well's excluded field indices; removal matches by Point equality.
	 */
	private List<Point> _getSelectedPanelIndices()
	{
		Vector<WellInfo> wells = m_PlateDisplayOverlayRenderer.getCurrentWellInfoList();
		ArrayList<Point> v = new ArrayList<Point>();
		for(int i=0;i< wells.size();i++){
			WellInfo w = wells.get(i);
			for(int j=0;j < w.getCCDPanelVector().size();j++){					
				v.add(new Point(i,j));
			}
			for(Integer index : w.getExcludedFields()) {
				v.remove(new Point(i,index));
			}
		}
		return v;
	}
	
	//
	// Returns true if the point is strictly inside the scan bounds of the slide.
	//
	private boolean _isInsideScanableArea(double x, double y)
	{
		// Comparisons are strict, so a point exactly on a scan bound counts as outside.
		if (x > m_Slide.getScanBoundMinX_sc()
				&& x < m_Slide.getScanBoundMaxX_sc()
				&& y > m_Slide.getScanBoundMinY_sc()
				&& y < m_Slide.getScanBoundMaxY_sc())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
					
	
	/**
	 * Treats the pointer as over the image when the raw image coordinates equal their constrained
	 * versions on both axes.
	 */
	private boolean _mouseIsInsideImage(final ImageMouseEvent e){
		int x = e.getImageX();
		int y = e.getImageY();
		int cx= e.getConstrainedImageX();
		int cy= e.getConstrainedImageY();
		if(x==cx&&y==cy){
			return true;
		}
		return false;
	}
	
	//
	// Shows the mouse cursor position on the image panel:
	//
	private void _showCoordinate(final ImageMouseEvent e)
	{
	    
		// Uses the initial image size, not the current buffered image, and reports millimetres: x
		// 500 on a 1000 px image of a 100000 um slide shows 50.0 mm. The well label and any
		// control well name from the current protocol are appended; off-image positions clear the
		// status.
		int x0 = e.getImageX();
		int y0 = e.getImageY();
		
		//
		// (x, y) is located inside the image panel.
		//
		int x = e.getConstrainedImageX();
		int y = e.getConstrainedImageY();
		
		if (x0 == x && y0 == y) {
			
			double u = (m_SlideWidth * x) / m_InitialImageWidthInPixel;
			double v = m_SlideHeight * (m_InitialImageHeightInPixel - y)
					/ m_InitialImageHeightInPixel;
			
			u = u / 1000.0;
			v = v / 1000.0;
			
			// In inverted Y axis case:
			if (m_MainFrame.isYAxisInverted()) {
				// With an inverted Y axis, the value is rounded to whole microns before it is
				// converted to millimetres.
				v = Math.round(m_SlideHeight * y / m_InitialImageHeightInPixel) / 1000.0f;
			}
			
			
			// _findWell works in microns, so the millimetre values are scaled back.
			WellInfo well = _findWell(u * 1000, v * 1000);
			String positionDesc= String.format("Position: (%5.1f, %5.1f) mm", u,v);
			if (well != null) {
				positionDesc += String.format(", Well: %s",well.getStdWellLabel());
				AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
				if (p!=null&&p.getPlateMap() != null && p.getPlateMap().getControlMap() != null) {
					ControlWellType cwt = p.getPlateMap().getControlMap().getControlWells().get(well.getWellID());
					if (cwt != null) {
						positionDesc +=  String.format("  (Control Well: %s)", cwt.m_Name);
					}
				} 				
			}
			m_Parent.setStatus(positionDesc);
		} else {
			m_Parent.setStatus("");
		}
	}
	
	private void _updateWellListInfo()
	{
		// A null protocol makes updateWellInfoListPanels use the shared FieldSetupModel on the
		// displayed wells.
		updateWellInfoListPanels(null, getPlateDisplayOverlayRenderer().getCurrentWellInfoList());	
		redrawPlateViewerImage();
	}
	
	//
	// Main frame request handler: cursor changes.
	//
	public void mainFrameRequest(MainFrameEvent event)
	{
		// Only a null cursor (id 0) and the wait cursor (id 1) are mapped; any other cursor leaves
		// both the panel and m_CurrentCursor unchanged.
		if (event.getId() == MainFrameEvent.CURSOR_REQUEST) {
			Cursor cursor = (Cursor) event.getValue0();
			if (cursor == null) {
				m_DefaultImagePanel.setImageCursor(0);
				m_CurrentCursor = 0;
			} else if (cursor == Cursors.WAIT_CURSOR) {
				m_DefaultImagePanel.setImageCursor(1);
				m_CurrentCursor = 1;
			}
		}
	}

	
	
	/**
	 * Handles every operation except point-list selection: preview box editing, well and field
	 * selection, zoom to well and ROI, camera moves, snapshots and the popup. mousePressed sets
	 * the outer fields (start point, preview corners, drag flags) that mouseDragged and
	 * mouseReleased read, so they depend on a press having passed the same filters.
	 */
	private class _OriginalMouseAdapter extends ImageMouseAdapter implements ImageMouseMotionListener
	{
		/**
		 * Set while a double click is being handled.
		 */
		private boolean m_InDoubleClick = false;
		
		/**
		 * Previous mouse-click time.
		 */
		protected long		m_LastMouseClickTime;


		private boolean _isActive(){
			if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_POINTLIST_POINT_SELECTION){
				return false;
			}
			return true;
		}
		
		@Override
		public void mouseClicked(ImageMouseEvent e) {
			// A field is toggled only with Ctrl or Shift; a plain hit still runs
			// _dealWithExcludedWells and redraws. With field selection allowed, the field under
			// the pointer flips state; otherwise the whole well flips, all indices excluded or
			// none.
			if (m_ClickDone){
			  return;
			}
			
			if (!_isActive()){
				return;
			}
			if (m_InDoubleClick) {
				return;
			}
			
			Point2D.Double p = new Point2D.Double(_getPositionX(e),
					_getPositionY(e));
			Point index = _findPanelAt(p,m_StartIndex);
			if (index.x!= -1 && index.y!= -1){

				// toggle from selected to not-selected state and vise-versa
				Vector<WellInfo> wells = m_PlateDisplayOverlayRenderer.getCurrentWellInfoList();
				// The clicked field's state decides the direction of the toggle for both the
				// single-field and the whole-well case.
				boolean included = !wells.get(index.x).getExcludedFields().contains(index.y);
				
				if (e.isControlDown() || e.isShiftDown()) {	
					int fieldcount = wells.get(index.x).getCCDPanelVector().size();
					
					List<Integer> excludedFields = wells.get(index.x).getExcludedFields();
						
					if (FieldSetupModel.getInstance().isAllowFieldSelection()) {
						// The index must be below the panel count before it is added as excluded;
						// otherwise the field is only removed from the excluded list.
						if (included && index.y < fieldcount) {
							if ( !excludedFields.contains(index.y)){
								excludedFields.add(index.y);
							}
						}else{
							excludedFields.remove(new Integer(index.y));
						}
					} else {
						excludedFields.clear();
						// Whole well is disabled:
						if (included) {
							for (int ii = 0; ii < fieldcount; ii++) {
								excludedFields.add(ii);
							}
						}

					}
				}
				_dealWithExcludedWells();
			}

			m_DefaultImagePanel.redrawImage();

		}

		/**
		 * Dragging selection box.
		 */
		@Override
		public void mouseDragged(ImageMouseEvent e)
		{
			// Ignored during a double click, in point-list mode, during a scan or robotics run, or
			// when the access state forbids the current operation. Then the operation decides:
			// preview setup reshapes the box, well selection updates the selection rectangle, and
			// with no operation an active camera renderer moves the camera.
			if (m_InDoubleClick){
				return;
			}
			if (!_isActive()){
				return;
			}
			if (m_ScanManager.isScanInProcess()||RoboticsServerSocketManager.isActive()) {
				return;
			}
			
			final AccessState accessState = m_MainFrame.getAccessState();
			// Analyst-restricted users may drag only with no operation running, or to draw a zoom
			// ROI.
			if (accessState.isAnalystRestricted())
			{
				if (m_Parent.getCurrentOperation() != OperationStatus.OPERATION_NONE
						&& !(m_ROIImageOverlayRenderer.isActive())) {
					return;
				}
			}
			else if (accessState.isPasswordRestricted() || accessState.isAdminLockRestricted())
			{
				if ( 
						   m_Parent.getCurrentOperation() != OperationStatus.OPERATION_PREVIEW_SETUP
						&& m_Parent.getCurrentOperation() != OperationStatus.OPERATION_NONE
						&& !(m_ROIImageOverlayRenderer.isActive())
					) {
					return;
				}
			}

			if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_PREVIEW_SETUP)
			{
				Point2D p = _getPlatePosition(e.getX(), e.getY());
				double x = p.getX();
				double y = p.getY();
				
				double x0;
				double y0; 
				double dx;
				double dy;
					
				// Drag points outside the scan bounds change nothing.
				if ( _isInsideScanableArea(x, y))
				{
						// If this is the very first time to set the preview area,
						// then use the x= x, y = y as the start point of the
						// preview area
						// otherwise, use the current preview area start point
						// stored in the m_PreviewStartX & m_PreviewStartY

					if (  false == _isInsideScanableArea(m_StartX, m_StartY) ) {
						m_StartX = x;
						m_StartY = y;
					}
						
						// 
						// Move the current preview position with an offset.
						//
						if (m_MouseCurrentLocationType == 0){
							
							// Type 0 draws a box from the press point to the pointer.
							m_PreviewAreaOverlayRenderer.setStartPoint(m_StartX, m_StartY);
							m_PreviewAreaOverlayRenderer.setEndPoint(x, y);
							
						}else if (m_MouseCurrentLocationType == 1){ // Up right points:
							// For corners, the opposite corner stays fixed and the dragged corner
							// follows the pointer; which stored Y is the opposite one depends on
							// the axis direction, since the stored start Y is the box's max Y and
							// end Y its min Y.
							if (m_MainFrame.isYAxisInverted()) {
								
								m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewStartX, m_PreviewStartY);
								m_PreviewAreaOverlayRenderer.setEndPoint(x, y);			
							}else{
								m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewStartX, m_PreviewEndY);
								m_PreviewAreaOverlayRenderer.setEndPoint(x, y);										
							}
						}else if (m_MouseCurrentLocationType == 2){ // Down right points:
							
							if (m_MainFrame.isYAxisInverted()) {
								
								m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewStartX, m_PreviewEndY);
								m_PreviewAreaOverlayRenderer.setEndPoint(x, y);			
							}
							else
							{ 
								m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewStartX, m_PreviewStartY);
								m_PreviewAreaOverlayRenderer.setEndPoint(x, y);
								
							}

						}else if (m_MouseCurrentLocationType == 3) { // Down left points:
							if (m_MainFrame.isYAxisInverted()) {
								
								m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewEndX, m_PreviewEndY);
								m_PreviewAreaOverlayRenderer.setEndPoint(x, y);			
							} else{
								
								m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewEndX, m_PreviewStartY);
								m_PreviewAreaOverlayRenderer.setEndPoint(x, y);		
							}
						}else if (m_MouseCurrentLocationType == 4) { //Top left points;							
							if (m_MainFrame.isYAxisInverted()) {
								
								m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewEndX, m_PreviewStartY);
								m_PreviewAreaOverlayRenderer.setEndPoint(x, y);			
							}else{
								m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewEndX, m_PreviewEndY);
								m_PreviewAreaOverlayRenderer.setEndPoint(x, y);			
							}
						}else if (m_MouseCurrentLocationType == 5) {//Bottom Line;
							// For edges, one coordinate of the end point comes from the pointer
							// and the rest from the stored box, so only that edge moves.
							m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewStartX, m_PreviewEndY);
							m_PreviewAreaOverlayRenderer.setEndPoint(m_PreviewEndX, y);
							
						}else if (m_MouseCurrentLocationType == 6) {//Left Line;
							m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewStartX, m_PreviewStartY);
							m_PreviewAreaOverlayRenderer.setEndPoint(x, m_PreviewEndY);

						}else if (m_MouseCurrentLocationType == 7) {//Top Line;
							m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewStartX, m_PreviewStartY);
							m_PreviewAreaOverlayRenderer.setEndPoint(m_PreviewEndX, y);
					
						}else if (m_MouseCurrentLocationType == 8) {//Right Line;
							m_PreviewAreaOverlayRenderer.setStartPoint(m_PreviewEndX, m_PreviewEndY);
							m_PreviewAreaOverlayRenderer.setEndPoint(x, m_PreviewStartY);
							
						}else if (m_MouseCurrentLocationType == 9) {//Entire Area;

							// Type 9 moves the whole box by the pointer's offset from the press
							// point, using the press-time corners so moves do not compound: a
							// press at (5000, 5000) with the pointer at (5200, 4900) shifts both
							// corners by (200, -100). dx and dy are reused to hold the new end
							// corner, and the move is skipped if either corner leaves the scan
							// bounds.
							dx = x-m_StartX;
							dy = y - m_StartY;

							x0 = m_PreviewStartX + dx;
							y0 = m_PreviewStartY + dy;
					
							dx = m_PreviewEndX + dx;
							dy = m_PreviewEndY + dy;
					
							if (_isInsideScanableArea(x0, y0) && _isInsideScanableArea(dx, dy)){	
								m_PreviewAreaOverlayRenderer.setStartPoint(x0, y0);
								m_PreviewAreaOverlayRenderer.setEndPoint(dx, dy);
							}
												
						}

					m_DefaultImagePanel.redrawImage();
					
				}
			}
			else if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_SELECT_WELL_FOR_SCANNING)	
			{
				// The rectangle is normalized so its width and height stay non-negative whichever
				// way the drag goes; m_DragStartPoint comes from the well-selection press.
				Point2D.Double p = new Point2D.Double(_getPositionX(e),
						_getPositionY(e));

				Rectangle2D.Double rect = new Rectangle2D.Double(
						m_DragStartPoint.getX() < p.getX() ? m_DragStartPoint.getX() : p.getX(),
						m_DragStartPoint.getY() < p.getY() ? m_DragStartPoint.getY() : p.getY(),
						Math.abs(p.getX() - m_DragStartPoint.getX()),
						Math.abs(p.getY() - m_DragStartPoint.getY())
				);
				
				m_CCDPanelOverlayRenderer.setSelectionRectangle(rect);
				
				m_DefaultImagePanel.redrawImage();
			}
			else if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_NONE && 
					 !m_ScanManager.isScanInProcess()&&!RoboticsServerSocketManager.isActive()){
			    //
			    // Move the camera position:
			    //
			    if ( m_CameraPositionRenderer.isActive() )
			    {
			        // The camera follows the pointer plus the offset from the press, so it keeps
			        // its position relative to the cursor.
			        Point2D p = _getPlatePosition(e.getX(), e.getY());
				    
				    double x = p.getX(); 
				    double y = p.getY();
				    
				    m_Camera.setCameraPosition_cc(x+m_CameraPositionOffsetX,y+m_CameraPositionOffsetY);
				    m_DefaultImagePanel.redrawImage();
			    }
			}
		}
		
		@Override
		public void mouseEntered(ImageMouseEvent e) {}
		
		@Override
		public void mouseExited(ImageMouseEvent e) {}

		@Override
		public void mouseMoved(ImageMouseEvent e) {
			if (m_InDoubleClick){
				return;
			}
			if (!_isActive()){
				return;
			}
			if (m_ScanManager.isScanInProcess()||RoboticsServerSocketManager.isActive()) {
				return;
			}
			
			// The position and well readout in the status bar updates on every accepted move, in
			// any operation.
			_showCoordinate(e);
			
			if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_PREVIEW_SETUP) 
			{
				// Set the preview box cursor shape:
				Point2D p = _getPlatePosition(e.getX(), e.getY());
				
				double x = p.getX(); 
				double y = p.getY();
				
				// Computed on every move, so a drag uses the hit code found at the last move
				// before the press.
				m_MouseCurrentLocationType = m_PreviewAreaOverlayRenderer.determineMouseLocation(x, y);

				if ( _mouseIsInsideImage(e) ) {

						// Each hit code maps to its own cursor id, which is also stored for
						// getCurrentCursorShapeId.
						if ( 0 == m_MouseCurrentLocationType )
						{
							m_DefaultImagePanel.setImageCursor(2);
							m_CurrentCursor = 2;
						} 	
						else if  ( 1 == m_MouseCurrentLocationType ){

							m_DefaultImagePanel.setImageCursor(9);
							m_CurrentCursor = 9;

						} 	
						else if  ( 2 == m_MouseCurrentLocationType ){

							m_DefaultImagePanel.setImageCursor(10);
							m_CurrentCursor = 10;

						} 	
						else if  ( 3 == m_MouseCurrentLocationType ){

							m_DefaultImagePanel.setImageCursor(11);
							m_CurrentCursor = 11;
	
						} 	
						else if  ( 4 == m_MouseCurrentLocationType ){

							m_DefaultImagePanel.setImageCursor(12);
							m_CurrentCursor = 12;

						} 	
						else if  ( 5 == m_MouseCurrentLocationType ){

							m_DefaultImagePanel.setImageCursor(7);
							m_CurrentCursor = 7;

						}
						else if  ( 6 == m_MouseCurrentLocationType ){
							m_DefaultImagePanel.setImageCursor(5);
							m_CurrentCursor = 5;
						}
						else if  ( 7 == m_MouseCurrentLocationType ){
							
							m_DefaultImagePanel.setImageCursor(8);
							m_CurrentCursor = 8;	

						}
						else if  ( 8 == m_MouseCurrentLocationType ){
							
							m_DefaultImagePanel.setImageCursor(6);
							m_CurrentCursor = 6;
						}
						else if  ( 9 == m_MouseCurrentLocationType ){
							// The point is located inside the preview box:
							m_DefaultImagePanel.setImageCursor(4);
							m_CurrentCursor = 4;
						}
					
				} 
				else
				{
					m_DefaultImagePanel.setImageCursor(Cursor.DEFAULT_CURSOR);
					m_CurrentCursor = Cursor.DEFAULT_CURSOR;
				}
	
			}
			else if(m_CurrentCursor != 1)
			{
				// Outside preview setup the cursor goes back to default, unless id 1 from a wait
				// cursor request is set.
				m_DefaultImagePanel.setImageCursor(Cursor.DEFAULT_CURSOR);
				m_CurrentCursor = Cursor.DEFAULT_CURSOR;
			}
		}
		
		@Override
		public void mousePressed(ImageMouseEvent e) {
	
			if (!_isActive()){
				return;
			}
			
			
			// Uses the main frame's scan manager here, while the other handlers use m_ScanManager.
			if (m_MainFrame.getScanManager().isScanInProcess() ||RoboticsServerSocketManager.isActive()) {
				return;
			}


			final AccessState accessState = m_MainFrame.getAccessState();
			if (accessState.isAnalystRestricted())
			{
				if ( m_Parent.getCurrentOperation() != OperationStatus.OPERATION_NONE ){
					return;
				}
			}
			else if (accessState.isPasswordRestricted() || accessState.isAdminLockRestricted())
			{
				if ( 
						   m_Parent.getCurrentOperation() != OperationStatus.OPERATION_PREVIEW_SETUP
						&& m_Parent.getCurrentOperation() != OperationStatus.OPERATION_NONE
	            ) {
					return;
				}
			}
			

			long timeNow = System.currentTimeMillis();
			// A second press within this interval is treated as a double click.
			if ((timeNow - m_LastMouseClickTime) < 334L)
			{
				m_InDoubleClick = true;
				return;
			}
			else
			{
				m_LastMouseClickTime = timeNow;
				m_InDoubleClick = false; 
			}
			
			
		    // The press point and the camera position are recorded for every operation; the
		    // release and the deferred camera move read them.
		    Point2D p = _getPlatePosition(e.getX(), e.getY());
		    m_StartX = p.getX();
			m_StartY = p.getY();
			m_CameraPositionXWhenMousePressed = m_Camera.getCameraPositionX_cc();
			m_CameraPositionYWhenMousePressed = m_Camera.getCameraPositionY_cc();
			
			if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_PREVIEW_SETUP) {
				
				// A new box is seeded only when the press lies within the scan bounds; an existing
				// box has its current corners captured for the drag to work from.
				if (m_PreviewAreaOverlayRenderer.isBrandNew()) {

					if (_isInsideScanableArea(m_StartX, m_StartY)) {
						m_PreviewStartX = m_StartX;
						m_PreviewStartY = m_StartY;
						m_PreviewEndX = m_StartX;
						m_PreviewEndY = m_StartY;
						m_PreviewAreaOverlayRenderer.setStartPoint(m_StartX,
								m_StartY);
						m_PreviewAreaOverlayRenderer
								.setEndPoint(m_StartX, m_StartY);
					}

				} else {

					m_PreviewStartX = m_PreviewAreaOverlayRenderer.getMinX();
					m_PreviewStartY = m_PreviewAreaOverlayRenderer.getMaxY();
					m_PreviewEndX = m_PreviewAreaOverlayRenderer.getMaxX();
					m_PreviewEndY = m_PreviewAreaOverlayRenderer.getMinY();

				}

				
			} else if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_SELECT_WELL_FOR_SCANNING) { 
				m_StartPoint = new Point2D.Double(_getPositionX(e),
						_getPositionY(e));
				Point2D.Double p2 = m_StartPoint;
				
				// CTRL or Shift depressed:
				boolean multipleSelection = (e.isControlDown() || e.isShiftDown());
				
				// find the panel:
				Point index = _findPanelAt(p2,m_StartIndex);
				boolean panelFound = ( index.x!= -1 && index.y!= -1 ) ;
	
				boolean panelSelected = false;
	
				Vector<WellInfo> wells = m_PlateDisplayOverlayRenderer.getCurrentWellInfoList();
				
				if (panelFound)
				{
					List<Point> v = _getSelectedPanelIndices(); 
					for(Point i : v){
						Vector<CCDPanelInfo> w = wells.get(index.x).getCCDPanelVector();
						CCDPanelInfo panel = w.get(index.y);
						if (panel.getPanelBounds().contains(p2)){
							panelSelected = true;
						}
					}
				}
				
				m_DragSelect = true;
				m_ClickDone = false;
				m_DragStartPoint = p2;
				
				// Shift starts a removing drag; Ctrl alone adds.
				m_IsRemoving = e.isShiftDown();
				
				// if a panel from well was clicked on, enable it
				if (panelFound) {
					List<Integer> excludedFields = wells.get(index.x).getExcludedFields();

					// With Ctrl or Shift on a field that is not selected, the field is re-included
					// right away and m_ClickDone stops mouseClicked from toggling it back.
					if (multipleSelection ) {
						if (!panelSelected)
						{
							// reinstate field previously excluded.
							excludedFields.remove(new Integer(index.y));
							m_ClickDone = true;
						}
					} 
				}
			}else if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_NONE)
			{				
				        
				//
				// Move the camera to the clicked position unless the right button was used.
				//
				SwingUtilities.invokeLater(new Runnable() 
				{
				       // The camera move runs later on the Swing event thread and checks the scan
				       // state again at that point; a right-button (BUTTON3) press never moves the
				       // camera.
				       public void run() 
				       {
				    	
						if (!m_MainFrame.getScanManager().isScanInProcess() ){
                            if (m_CameraPositionRenderer.isActive() && e.getButton() != MouseEvent.BUTTON3) {
	                      
                                // If a camera is already at clicked position, do not move
                                // camera to the same position.
                                double x = m_StartX;
                                double y = m_StartY;
                                // When the camera already covers the pressed point it is not
                                // moved, and the offset makes later drags keep the same relative
                                // position.
                                boolean cameraIsThereAlready = m_Camera.contains(x, y);

                                // If camera is already there, then camera position offset is
                                // basically the distance from camera center to the clicked point.
                                if (cameraIsThereAlready) {
                                    m_CameraPositionOffsetX = m_Camera.getCameraPositionX_cc()
                                            - x;
                                    m_CameraPositionOffsetY = m_Camera.getCameraPositionY_cc()
                                            - y;
                                } else {
                                    // Set camera position offset as zero.
                                    m_CameraPositionOffsetX = 0;
                                    m_CameraPositionOffsetY = 0;
                                }

                                // Get the scanner reference:
                                ICScanner scanner = ICScanner.getSharedInstance();

                                // Check to see if the clicked point is inside the scannable area:
                                boolean isInsideScannableArea = scanner
                                        .isInScannableArea(x, y);

                                // Move the camera if the point is within the scanable area;
                                if (isInsideScannableArea) {
									if (!cameraIsThereAlready){
						                m_Camera.setCameraPosition_cc(x, y);
									}

                                } else {
                                    // Notify of the invalid position:
                                    m_MainFrame
                                            .displayStatus(
                                                    "Plate/stage position",
                                                    "Cannot move outside the scannable area");
                                }

                                m_DefaultImagePanel.redrawImage();
                            }
					}
					}});
				
				}

		}

		@Override
		public void mouseReleased(ImageMouseEvent e)
		{
		    // The release of a double click only clears the flag and does nothing else.
		    if (m_InDoubleClick) {
		        m_InDoubleClick = false;
		        return;
		    }
			if (!_isActive()){
				return;
			}
			// During a scan or robotics run, only zoom to well and ROI zooms can finish on
			// release.
			if ((m_ScanManager.isScanInProcess() ||RoboticsServerSocketManager.isActive()) &&
					m_Parent.getCurrentOperation() != OperationStatus.OPERATION_ZOOM_IN_TO_WELL &&
					!m_ROIImageOverlayRenderer.isActive())
			{
				return;
			}
			
			// This check uses the role string set by setRolePermissions, while press and drag
			// check the access state.
			if (m_Role.equals("Analyst")) {
				if (m_Parent.getCurrentOperation() != OperationStatus.OPERATION_NONE
						&& !(m_Parent.getCurrentOperation() == OperationStatus.OPERATION_ZOOM_IN_TO_WELL) 
						&& !(m_ROIImageOverlayRenderer.isActive())) {
					return;
				}
			} else if (m_MainFrame.getCurrentProtocolType() == 1
					) {
				// When the main frame reports protocol type 1, only preview setup, no operation
				// and zoom to well may finish unless an ROI is being drawn.
				if (!(
						   m_Parent.getCurrentOperation() == OperationStatus.OPERATION_PREVIEW_SETUP
						|| m_Parent.getCurrentOperation() == OperationStatus.OPERATION_NONE
						|| (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_ZOOM_IN_TO_WELL)
	            )
				   && !(m_ROIImageOverlayRenderer.isActive())) {
					return;
				}
			}

	
			// Finishing an ROI notifies the toolbar, detaches the ROI renderer, then zooms to the
			// drawn rectangle.
			if (m_ROIImageOverlayRenderer.isActive()) {
				Rectangle rectangle = m_ROIImageOverlayRenderer.getROI(); 
				if (rectangle != null) {
					m_Parent.getPlateViewerInternalFrameToolBar().zoomToROIFinished();
					zoomToROICancelled();
					m_DefaultImagePanel.zoomToROI(rectangle);
				}
			} else if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_PREVIEW_SETUP) {
				double minX = m_PreviewAreaOverlayRenderer.getMinX();
				double maxY = m_PreviewAreaOverlayRenderer.getMaxY();
				double maxX = m_PreviewAreaOverlayRenderer.getMaxX();
				double minY = m_PreviewAreaOverlayRenderer.getMinY();
				
				// Snap the preview area to a whole number of CCD panels:
				double panelWidth = m_CCDPanelOverlayRenderer.getCCDPanelWidth();
				double panelHeight = m_CCDPanelOverlayRenderer.getCCDPanelHeight();

				// Snaps to a whole number of panels: a 2500 um wide box with 700 um panels rounds
				// to 4 and ends at minX + 2800, while 2300 um rounds to 3 and ends at minX + 2100.
				// The box is rebuilt from its (min X, min Y) corner.
				int nx = (int) Math.round((maxX - minX) / panelWidth);
				int ny = (int) Math.round((maxY - minY) / panelHeight);
				
				double newEndX = minX + nx * panelWidth;
				double newEndY = minY + ny * panelHeight;            				
	
				m_PreviewAreaOverlayRenderer.setStartPoint(minX, minY);
				m_PreviewAreaOverlayRenderer.setEndPoint(newEndX, newEndY);

				m_DefaultImagePanel.redrawImage();

				
				//
				// Reset the current operation to the none for plate button UI elements:
				//
				boolean isPointListOp = m_Parent.getCurrentOperation() == OperationStatus.OPERATION_POINTLIST_POINT_SELECTION;	
				// Unless the toolbar keeps preview setup active, the operation ends here and
				// plateSetupStatusChanged turns the camera renderer back on.
				if (!m_Parent.getPlateViewerInternalFrameToolBar2().isPreviewSetupActive()) {
					m_Parent.setCurrentOperation(isPointListOp?OperationStatus.OPERATION_POINTLIST_POINT_SELECTION:
						                           OperationStatus.OPERATION_NONE);
					
					PlateViewerPanel.this.plateSetupStatusChanged();
				}
			} else if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_ZOOM_IN_TO_WELL) {
				WellInfo well = _findWell(_getPositionX(e), _getPositionY(e));
				if (well != null) {
					zoomToWell(well);
				}	
				m_Parent.getPlateViewerInternalFrameToolBar().zoomToWellFinished();
				
				// Prevents the mouseClicked that follows from treating this release as a field
				// toggle.
				m_ClickDone = true;
				
			} else if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_NONE) {
				
				// Where this release is not a popup trigger, a right-button release zooms to a
				// square of twice the camera panel width around the pointer: a 700 um panel on a
				// 1000 px, 100000 um slide gives z 7 and a 14 px square.
				if (e.isPopupTrigger()) {
					m_PlatePopup.setImageEvent(e);
					m_PlatePopup.show(PlateViewerPanel.this, e.getX(), e.getY());
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					int z = (int)(m_Camera.getPanelWidth_um() * m_InitialImageWidthInPixel / m_SlideWidth);
					Rectangle r = new Rectangle(e.getImageX() - z, e.getImageY() - z, 2*z, 2*z);
					m_DefaultImagePanel.zoomToROI(r);
				}
				else{

					if (m_SnapshotAction == null) {
						m_SnapshotAction = new SnapshotChannelAtXYAction();
						m_SnapshotAction.addPropertyChangeListener(PlateViewerPanel.this);
					}
					Point2D p = _getPlatePosition(e.getX(), e.getY());
					double x = p.getX(); 
					double y = p.getY();
					
					// With the camera renderer active, the target keeps the press offset, so the
					// snapshot is taken where a drag would have put the camera center.
					if(m_CameraPositionRenderer.isActive()){
						x = x+m_CameraPositionOffsetX;
						y = y+m_CameraPositionOffsetY;
					}
					m_SnapshotAction.execute(!m_CameraPositionRenderer.isActive(), x, y, m_CameraPositionXWhenMousePressed,
							m_CameraPositionYWhenMousePressed);
				}
			} else if (m_Parent.getCurrentOperation() == OperationStatus.OPERATION_SELECT_WELL_FOR_SCANNING) {
				if (m_DragSelect){
					Vector<WellInfo> wells = m_PlateDisplayOverlayRenderer.getCurrentWellInfoList();
					
					Point2D.Double p = new Point2D.Double(_getPositionX(e),
							_getPositionY(e));
					Rectangle2D.Double rect = new Rectangle2D.Double(
							m_DragStartPoint.getX() < p.getX() ? m_DragStartPoint.getX() : p.getX(),
							m_DragStartPoint.getY() < p.getY() ? m_DragStartPoint.getY() : p.getY(),
							Math.abs(p.getX() - m_DragStartPoint.getX()),
							Math.abs(p.getY() - m_DragStartPoint.getY())
					);
					
					ArrayList<Point> v = _findPanelsIn(rect);

					for (Point index : v) {
						
						WellInfo well = wells.get(index.x);
						
						int fieldCount = well.getCCDPanelVector().size();

						List<Integer> excludedFields = well.getExcludedFields();

						ControlWellType controlType = well.getControlWellType();

						// Control wells ignore the add or remove choice: ALWAYS wells are fully
						// included, NEVER_RS wells get the list [-1], and a remove attempt on any
						// control well also posts a status message.
						if (controlType != null) {
							if (m_IsRemoving) {
								EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Control wells cannot be deselected.", null);
							}
							if (controlType.m_Function == ControlWellFunction.ALWAYS) {
								well.getExcludedFields().clear();
							}
							// make turn off if being removed:
							if (controlType.m_Function == ControlWellFunction.NEVER_RS) {
								List<Integer> l = new ArrayList<Integer>();
								l.add(-1);
								well.setExcludedFields(l);
							}
						} else {
							// Other wells exclude or re-include each field hit by the rectangle,
							// with the same index bound as mouseClicked.
							if (m_IsRemoving && index.y < fieldCount){
								if (!excludedFields.contains(index.y)){
								  excludedFields.add(index.y);
								}
							}else{
								excludedFields.remove(new Integer(index.y));
							}							
						}
					}	 
					_dealWithExcludedWells();
					m_DefaultImagePanel.redrawImage();
				}

				// Drag flags are reset even when no drag was in progress.
				m_DragSelect = false;
				m_IsRemoving = false;

				m_DefaultImagePanel.redrawImage();
				
			} 
			
			// Any release that gets past the filters hides the selection rectangle.
			m_CCDPanelOverlayRenderer.setSelectionRectangle(null);

		}
	}	
			
	// Right mouse button popup menu:
	private class PlatePopupMenu extends JPopupMenu implements ActionListener
	{
		/**
		 * Built once in the constructor; setVisible re-enables items for the current mode each
		 * time the menu opens. setImageEvent must be called before show, because the zoom and
		 * control-well actions read the stored event's position.
		 */
		private JMenuItem m_ZoomItem;

		private ImageMouseEvent m_ImageEvent;

		// Control Wells Menu item
		private JMenuItem m_ControlItem;
		
		// For point list mode:
		private JMenuItem m_DeletePoints;
		
		private JMenuItem m_AddPoint;
		
		public PlatePopupMenu()
		{
			super();

			m_ZoomItem = new JMenuItem("Zoom To Location");
			m_ZoomItem.addActionListener(this);

			add (m_ZoomItem);

			addSeparator();
			
			// Holds one item per configured control well type, plus one built from
			// CONTROL_WELL_OFF_STR; actionPerformed removes a well's control type only when the
			// chosen name equals "Off".
			m_ControlItem = new JMenu("Mark As Control Well");
			List<ControlWellType>	cwTypes = m_AppInfo.getControlWellTypes();;
			Iterator i = cwTypes.iterator();
			while (i.hasNext()) {
				ControlWellType ctype = (ControlWellType)i.next();
				ControlWellMenuItem ci = new ControlWellMenuItem(this, ctype);
				m_ControlItem.add(ci);
			}
			ControlWellMenuItem ci = new ControlWellMenuItem(this, new ControlWellType(ControlWellType.CONTROL_WELL_OFF_STR, ControlWellFunction.SELECT, Color.blue));
			m_ControlItem.add(ci);

			add(m_ControlItem);
			
			addSeparator();
			
			m_AddPoint = new JMenuItem("Add Location to Point List");
			m_AddPoint.addActionListener(this);
			add (m_AddPoint);
			
			m_DeletePoints = new JMenuItem("Remove Location from Point List");
			m_DeletePoints.addActionListener(this);
			add (m_DeletePoints);
			
			addSeparator();
			
			// Each name other than "Default" must match a public static field of java.awt.Color
			// once lowercased.
			String[] colorStrings = {"Default", "Black","White", "Yellow",  "Green", "Blue", "Orange","Red"};
			
	 
			JMenu m = new JMenu("Field Outline Color");
			for (String cs : colorStrings){
				JMenuItem item = new JMenuItem(cs);
				item.addActionListener(new _FieldColorActionListener(cs));
				m.add(item);
			}
			add(m);

		}
		
		/**
		 * Control-well marking is enabled only outside point-list mode, adding points only in it,
		 * and removal only while point-list setup is on with at least one point selected.
		 */
		public void setVisible(boolean v){
			// enable control well option?
			boolean isPointList = FieldSetupModel.getInstance().isPointList();
			m_ControlItem.setEnabled(!isPointList);
			m_AddPoint.setEnabled(isPointList);
			boolean pointListON = NonProtocolModel.getInstance().getUIMode() == UIModeListener.UIMode.POINTLIST_SETUP_ON;
			int count = FieldSetupModel.getInstance().getSelectedPanelIndices().size();
			m_DeletePoints.setEnabled(pointListON&&count>0);
			
			super.setVisible(v);
		}
		
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == m_ZoomItem) {
				// Same zoom as a right-button release, centered on the event that opened the menu.
				int z = (int)(m_Camera.getPanelWidth_um() * m_InitialImageWidthInPixel / m_SlideWidth);
				Rectangle r = new Rectangle(m_ImageEvent.getImageX() - z, m_ImageEvent.getImageY() - z, 2*z, 2*z);
				m_DefaultImagePanel.zoomToROI(r);
				
			} else if (e.getSource() instanceof ControlWellMenuItem) {
				ControlWellType cwt = ((ControlWellMenuItem)e.getSource()).m_ControlWellType;

				double x = _getPositionX(m_ImageEvent);
				double y = _getPositionY(m_ImageEvent);
				// The well comes from the position where the menu was opened; the action is
				// dropped when it lies outside every well or the protocol has no control map.
				WellInfo well = _findWell(x, y);
				if (well == null) {
					// The popup was opened outside of any well.
					return;
				}
				String wellID = well.getWellID();
				AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
				if (p == null || p.getPlateMap() == null || p.getPlateMap().getControlMap() == null) {
					return;
				}
				HashMap<String, ControlWellType> cwts = p.getPlateMap().getControlMap().getControlWells();
				
				if (cwt.m_Name.equals("Off")) {
					if (cwts.containsKey(wellID)) {
						cwts.remove(wellID);
					}					
				} else {
					cwts.put(wellID, cwt);
				}
				// Other listeners learn about the change through the notifier, including this
				// panel's plateViewEventGenerated, before the preview is rebuilt.
				EventNotifier.getInstance().notifyPlateViewEvent(null
						,PlateViewEvent.Reason.CURRENT_SELECTED_WELLS_UPDATE_NEEDED
						,p); // notify of update
				refreshImage();
			} else if (e.getSource() == m_DeletePoints) {
				FieldSetupModel.getInstance().deleteCurrentlySelectedPoints();
			} else if (e.getSource() == m_AddPoint) {
				ICScanner scanner = ICScanner.getSharedInstance();
				// A point is added at the current stage position, not where the menu was opened;
				// any failure is reported as a status message and logged.
				if (!scanner.isCameraInScannableArea()) {
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Outside Scannable Area", "Current Location is not within the scannable area.");
				} else {
					try {
						ScanManager sm = ScanManager.getSharedInstance();
						// The first two values are used as the X and Y of the new point.
						float[] val = sm.getICCommands().getCurrentStagePosition(false);					
						FieldSetupModel.getInstance().addPointListField(val[0], val[1], null);		
					} catch (Exception ex) {
						String msg = "Failed to add current location to point list";
						EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, msg, null);
						Debug.warn(msg, ex);
					}

				} 
			}
		}


		public void setImageEvent(ImageMouseEvent e) {
			m_ImageEvent = e;
		}
		
		public void setRolePermissions(String s, String f) {
			m_ControlItem.setEnabled(!f.equals("Analyst"));
		}
		
	}
	
	/**
	 * Resolves the name by reflection to a public static Color field, so "Green" gives
	 * Color.green; "Default" or an unknown name leaves m_Color null, and null is passed to the
	 * renderer as is.
	 */
	private class _FieldColorActionListener implements ActionListener {
		Color m_Color = null;
		public _FieldColorActionListener(String nameOfColor) {
			try {
				if (!nameOfColor.equalsIgnoreCase("default")) {
					Class cls = Class.forName("java.awt.Color");
					Field field = cls.getField(nameOfColor.toLowerCase());
					m_Color = (Color)field.get(null);
				}
				}catch (Exception e){
					Debug.info("No color names "+ nameOfColor+" found.");
				}	
		}
		
		public void actionPerformed(ActionEvent e) {
			m_CCDPanelOverlayRenderer.setCCDPanelColor(m_Color);
			m_DefaultImagePanel.redrawImage();
		}
	};
	
	/**
	 * Carries its ControlWellType so actionPerformed can identify the chosen type from the event
	 * source.
	 */
	private class ControlWellMenuItem extends JMenuItem {
		private ControlWellType m_ControlWellType;
		public ControlWellMenuItem(ActionListener a, ControlWellType cwt) {
			super();
			m_ControlWellType = cwt;
			setText(cwt.m_Name);
			addActionListener(a);
		}
	}
	
	

	/**
	 * Works in point-list selection only, with no scan or robotics running and no access
	 * restriction. A press either grabs fields to move, shown by the cursor renderer, or starts a
	 * rubber band; drags move the fields or stretch the band; release applies the band or rebuilds
	 * the point list after a move. Its fields shadow the outer fields of the same names.
	 */
	private class _PointListMouseAdapter implements ImageMouseListener, ImageMouseMotionListener {
        private Point2D.Float m_StartPoint = null;
        private int m_StartIndex;
        private boolean m_DragSelect;
        private Point2D m_DragStartPoint;
        private boolean m_IsRemoving;
        private FieldSetupModel m_Model = FieldSetupModel.getInstance();
		
        
        private boolean _isActive(){
        	// if not currently in pointlist mode, don't bother returning true.
        	boolean rc = m_Parent.getCurrentOperation() == OperationStatus.OPERATION_POINTLIST_POINT_SELECTION;
        	if (!rc) {
        		return rc;
        	}
        	
        	// scanner or robotics busy
        	if (m_ScanManager.isScanInProcess() || RoboticsServerSocketManager.isActive()) {
    			return false;
    		}
        	
        	// security
        	final AccessState accessState = m_MainFrame.getAccessState();
        	if (accessState.isAnalystRestricted() 
        			|| accessState.isPasswordRestricted()
        			|| accessState.isAdminLockRestricted())
        	{
        		rc = false;
        	}
        	return rc;
        }
        
        public _PointListMouseAdapter() {
        }
        
        /**
         * A modified press adds the field under the pointer and keeps the band. An unmodified
         * press with nothing selected, or on an unselected field, selects just that field, then
         * moves it if one was hit or starts a band. An unmodified press on a selected field keeps
         * the selection and moves it.
         */
        public void mousePressed(ImageMouseEvent e) {
        	if (!_isActive()) {
        		return;
        	}
            if (e.getButton() == MouseEvent.BUTTON1) {
                Point2D p = _getPlatePosition(e.getX(), e.getY());
                m_StartPoint = new Point2D.Float((float) p.getX(), (float) p.getY());
                Point2D.Float p2 = m_StartPoint;
                
                boolean modified =  e.isControlDown() || e.isShiftDown() ;
                boolean currentlySelected =  m_Model.getSelectedPanelIndices().size() > 0;
                int index = m_Model.getPointListFieldAtPoint(m_StartPoint.getX(),
                        m_StartPoint.getY());                 
                boolean found =  index != -1;
                boolean selected = m_Model.getSelectedPanelIndices().contains(index);
                
                m_DragSelect = true;
                m_DragStartPoint = p2;
                m_IsRemoving = e.isShiftDown();
                
                // A click on a point selects it for moving; otherwise a selection box is dragged.
                if (modified){
                    if (!selected) {
                        _addSelectedPanelIndex(index);
                    }
                } else if (!modified && !currentlySelected) {
                    _setSelectedPanelIndex(index);
                    m_DragSelect = !found;
                } else if (!modified && currentlySelected && !selected) {
                    _setSelectedPanelIndex(index);
                    m_DragSelect = !found;
                } else if (!modified && currentlySelected && selected) {
                    m_DragSelect = false;
                }
               
                if (m_DragSelect) {
                	// The band is drawn in screen coordinates, while the release converts its end
                	// point to slide coordinates to find fields.
                	m_PointListRoiRenderer.setStartPosition(e.getX(), e.getY());
                	m_PointListRoiRenderer.setEndPosition(e.getX(), e.getY());
                	m_PointListRoiRenderer.activate();
                	
                	m_PointListCursorRenderer.inactivate();
                	 
                } else {
                	m_PointListRoiRenderer.inactivate();
                	m_PointListCursorRenderer.setPosition(e.getX(), e.getY());
                	m_PointListCursorRenderer.activate();

                }
            }
        }
       
        public void mouseDragged(ImageMouseEvent e) {
        	if (!_isActive()) {
        		return;
        	}
        	
        	// Without the left button held, a drag only moves the cursor marker.
        	if ((e.getModifiersEx()&MouseEvent.BUTTON1_DOWN_MASK) == 0) {
        		m_PointListCursorRenderer.setPosition(e.getX(), e.getY());
            	m_PointListCursorRenderer.activate();
            	repaint();
        		return;
        	}

            
            if (!m_DragSelect) {
            	m_PointListCursorRenderer.inactivate();
                // Moves the selected fields step by step as the pointer moves.
                _updatePanelPosition(e.getX(), e.getY());
            } else { 
            	m_PointListRoiRenderer.setEndPosition(e.getX(), e.getY());
            	
                repaint();
            }
        }

        public void mouseReleased(ImageMouseEvent e) {
        	// The popup check comes before _isActive, so this adapter can open the menu even when
        	// it is not active.
        	if (e.isPopupTrigger()) {
				m_PlatePopup.setImageEvent(e);
				m_PlatePopup.show(PlateViewerPanel.this, e.getX(), e.getY());
			}

        	if (!_isActive()) {
        		return;
        	}
        	
            if (e.getButton() == MouseEvent.BUTTON1) {
            	
                if (m_DragSelect) {
                    Point2D p = _getPlatePosition(e.getX(), e.getY());
                    Point2D.Float pEnd = new Point2D.Float((float) p.getX(), (float) p.getY());
                
                   
                    Rectangle2D.Double rect = new Rectangle2D.Double(
                            m_DragStartPoint.getX() < pEnd.getX() ? m_DragStartPoint.getX() : pEnd.getX(),
                            m_DragStartPoint.getY() < pEnd.getY() ? m_DragStartPoint.getY() : pEnd.getY(),
                            Math.abs(pEnd.getX() - m_DragStartPoint.getX()),
                            Math.abs(pEnd.getY() - m_DragStartPoint.getY())
                        );
                    // A click with no drag gives a zero-size rectangle; widening it to 1 um lets
                    // it still intersect the field under the pointer.
                    if (rect.width == 0.0) {
                    	rect.width = 1.0;
                    }
                    if (rect.height == 0.0) {
                    	rect.height = 1.0;
                    }

           
                    // The y of each pair is a field index, which the selection helpers take
                    // directly.
                    ArrayList<Point> v = _findPanelsIn(rect);
                   
                    for (Point i : v) {
	                    	if (m_IsRemoving) {
	                    		_removeSelectedPanelIndex((int) i.getY());	
	                    	} else {
	                    		_addSelectedPanelIndex((int) i.getY());
	                    	}
                    }	
                    repaint();
                } else {
                	                	
                	// save panel list with any offsets applied
                	Vector<Vector<Double>> panelList = m_Model.getFieldsInAbsoluteCoordinates();
                	// save selected points
                	ArrayList<Integer> selectedIndicies = (ArrayList<Integer>)m_Model.getSelectedPanelIndices();
                	
                	
                	//recalculate point list from the absolute list
                	m_Model.rebuildPointList((Vector<Vector<Double>>)panelList.clone());
                
                	// get our new field list
                	Vector<Vector<Double>> newPanelList = m_Model.getFieldsInAbsoluteCoordinates();	
                
                	// set our new selections
                	ArrayList<Integer> newIndicies = m_Model.rebuildSelectedIndices(panelList, selectedIndicies, newPanelList);
                	// After a move, the point list is rebuilt from absolute coordinates; a clone
                	// of the old list is passed so the original stays intact for mapping the saved
                	// selection onto the new list.
                	m_Model.setSelectedPanelIndices(newIndicies);

                }

                // Every left release returns to cursor mode and clears the drag state.
                m_DragSelect = false;
            	m_PointListRoiRenderer.inactivate();
            	m_PointListCursorRenderer.setPosition(e.getX(), e.getY());
            	m_PointListCursorRenderer.activate();

            	
                m_IsRemoving = false;
                repaint();
            } 	            
        }
        public void mouseMoved(ImageMouseEvent e) {
        	
        	// When inactive, the marker is hidden so it does not linger after the mode changes.
        	if (!_isActive()) {
        		m_PointListCursorRenderer.inactivate();
        		return;
        	}
            if (!m_DragSelect) {            	
            	m_PointListCursorRenderer.setPosition(e.getX(), e.getY());
            	m_PointListCursorRenderer.activate();
            } else {
            	m_PointListCursorRenderer.inactivate();
            }
            
            PlateViewerPanel.this.repaint();

        }

        // if contained in any field, perform the selection; otherwise add a point
        public void mouseClicked(ImageMouseEvent e) {
        	 // A left click outside any field adds a point there, if wells exist, and selects only
        	 // that point. A plain click on a field selects only that field, while Ctrl or Shift
        	 // clicks keep the selection mousePressed made.
        	 if (!_isActive()) {
             	return;
             }
             if (e.getButton() == MouseEvent.BUTTON1) {
                 Point2D p2 = _getPlatePosition(e.getX(), e.getY());

                 int index = m_Model.getPointListFieldAtPoint(p2.getX(), p2.getY());
                 // if not within field list, then add clicked point
                 if (index < 0) {
                	 Vector<WellInfo> wells = m_PlateDisplayOverlayRenderer.getCurrentWellInfoList();
                	 if (wells != null && wells.size()>0) {
	                     m_Model.addOffsetPointField(_getPositionX(e),_getPositionY(e));
	                     // The new point is found again by looking up the same position.
	                     int newIndex = m_Model.getPointListFieldAtPoint(p2.getX(), p2.getY());
	                     ArrayList<Integer> selectedIndicies = new ArrayList<Integer>();
	                     selectedIndicies.add(newIndex);
	                     m_Model.setSelectedPanelIndices(selectedIndicies);      
                	 } else { 
                		 Debug.warn("No field added because no well defined.");
                	 }
                	 
                 } else {
	                 if (!e.isShiftDown() && !e.isControlDown()) {
	                	 ArrayList<Integer> selectedIndicies = new ArrayList<Integer>();
	                     selectedIndicies.add(index);
	                     m_Model.setSelectedPanelIndices(selectedIndicies);
	                 }
                 }    
             }
        }
        public void mouseExited(ImageMouseEvent e) {
        	m_PointListCursorRenderer.inactivate();
          
        	PlateViewerPanel.this.repaint();
        }
        public void mouseEntered(ImageMouseEvent e) {
        }

        /**
         * Unlike the outer version, it skips excluded fields, ignores the field-selection setting,
         * and records each panel's field index rather than its position in the vector.
         */
        private ArrayList<Point> _findPanelsIn(Rectangle2D.Double rect) {
    		Vector<WellInfo> wells = m_PlateDisplayOverlayRenderer.getCurrentWellInfoList();
    		ArrayList<Point> v = new ArrayList<Point>();
    		for (int i = 0; i < wells.size(); i++) {
    			WellInfo w = wells.get(i);
    			Vector<CCDPanelInfo> panels = w.getCCDPanelVector();
    			for (int j = 0; j < panels.size(); j++) {
    				CCDPanelInfo pp = panels.get(j);
    				// Excluded fields are skipped.
    				if (!w.getExcludedFields().contains(pp.getFieldIndex())) {
    					Rectangle2D r = pp.getPanelBounds();
	    				if (rect.intersects(r)) {
	    		    		Point index = new Point(i, pp.getFieldIndex());
	    		    		v.add(index);
	    				}
	    			}
	    		}
    		}
    		return v;
    	}

        // update point list value for the selected panels
        private void _updatePanelPosition(double x, double y) {
        	// Moves every selected field by the pointer's displacement since the last call, then
        	// moves the anchor to the pointer, so successive drag events add up to the total move:
        	// an anchor at (1000, 1000) and a pointer at (1050, 980) shift each center by (50,
        	// -20).
        	if (m_Model.getSelectedPanelIndices().size() > 0) {
		        Point2D p = _getPlatePosition((int)x, (int)y);
		       	        
		        double pX = p.getX();
		        double pY = p.getY();
		        
		        double dx = pX - m_StartPoint.getX();
		        double dy = pY - m_StartPoint.getY();
		        Vector<CCDPanelInfo> panelInfoList = m_Model.getPanelInfoList();
		        
		       	CCDPanelInfo panelInfo = null;
		       	for(Integer i : m_Model.getSelectedPanelIndices()) {
		       		int index = i.intValue();

				    if (index >= 0 && index < panelInfoList.size()) {
				        panelInfo = panelInfoList.get(index);
				    } 		
		       			       
			        if (panelInfo != null) {
			       	    panelInfo.setPanelCenterPositionX(panelInfo.getPanelCenterPositionX() + dx);
				        panelInfo.setPanelCenterPositionY(panelInfo.getPanelCenterPositionY() + dy);
			        }
		       	} 
		        
		        m_StartPoint = new Point2D.Float((float) pX, (float) pY);
		        
		        // Writes the edited list back so the model can report the change.
		        m_Model.setPanelInfoList(panelInfoList);
        	}
 
        }

        /**
         * Works on a copy of the current selection; -1 is ignored and an index already present is
         * not added again.
         */
        private void _addSelectedPanelIndex(int index) {
	        if (index == -1) {
	        	return;
	        }
        			
	           ArrayList<Integer> selectedIndicies = new ArrayList<Integer>(m_Model.getSelectedPanelIndices());
	           if (!selectedIndicies.contains(index)) {
	        	   selectedIndicies.add(index);
	           }
	        	  
	           m_Model.setSelectedPanelIndices(selectedIndicies);
        }
        
        private void _removeSelectedPanelIndex(int index) {

	        if (index == -1) {
	        	return;
	        }
        			
	           // Works on a copy; -1 or an index that is not selected leaves the selection as it
	           // is.
	           ArrayList<Integer> selectedIndicies = new ArrayList<Integer>(m_Model.getSelectedPanelIndices());
	           if (selectedIndicies.contains(index)) {
	        	   selectedIndicies.remove(new Integer(index));
	           }
	        	  
	           m_Model.setSelectedPanelIndices(selectedIndicies);
        }
                
        // rebuild with a single selected panel
        private void _setSelectedPanelIndex(int index) {
			
	        // -1 clears the selection by passing null to the model and resets m_StartIndex to 0;
	        // otherwise the selection holds just that index and m_StartIndex is set one past it.
	        if (index != -1) {
	        	ArrayList<Integer> selectedIndicies = new ArrayList<Integer>();
	        	selectedIndicies.add(index);
	        	
	        	m_Model.setSelectedPanelIndices(selectedIndicies);
	        	m_StartIndex = index + 1;
	        } else {
	            m_Model.setSelectedPanelIndices(null);
	            m_StartIndex = 0;
	        }
	    }
    }
}
