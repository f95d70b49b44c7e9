package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.HeatMapConfigEntry;
import com.api.applications.boxer.config.HeatMapConfigList;
import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.data.ScannedWellInfo;
import com.api.applications.boxer.data.ThumbnailInfo;
import com.api.applications.boxer.data.imagestack.FusedImageModel;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.imagestack.Images;
import com.api.applications.boxer.data.imagestack.PerformanceEvent;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ControlMap;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.PlateIndexEvent;
import com.api.applications.boxer.listeners.PlateIndexEventListener;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.ui.components.userdefined.ValueColorScale;
import com.api.applications.boxer.ui.components.userdefined.ValueMarkerScale;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.MontageModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.ComponentRepository;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.overlays.DefaultROIImageOverlayRenderer;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.applications.boxer.ui.panels.utils.DataReviewTransferHandler;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.ControlWellType;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.icsconnector.utils.PlateUtility;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.iwl.interfacedef.IImageOverlayRenderer;
import com.api.iwl.panel.BaseImageDisplayPanel;
import com.api.iwl.util.AbstractBackgroundQueueConsumer;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;
import com.api.iwl.util.PerfUtil;
import com.api.scripting.impl.IJyHeatMapScale;
import com.api.scripting.impl.JyHeatMapScale;
import com.api.tools.color.ColorMapManager;
import com.api.ui.dialogs.ProgressBarDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The panel is its own image mouse and motion listener, the key provider for its drag transfer
 * handler, the property change listener on its model and a data review renderer.
 */
public class PlateOverviewRenderer extends BaseImageDisplayPanel implements ImageMouseMotionListener, ImageMouseListener, 
DataReviewTransferHandler.IKeyProvider, PropertyChangeListener, IDataReviewRenderer {

    /**
     * Chooses how getPanelBounds measures the field layout in micrometres: OFFSETS_WITH_SPACING
     * keeps the configured spacing and bounds only the field centre points, OFFSETS_ZERO_SPACING
     * resets spacing and panel positions first, and PANEL_ZERO_SPACING also resets them but unions
     * full panel rectangles so panel edges are included.
     */
    protected enum BoundsType {
        OFFSETS_WITH_SPACING,
        OFFSETS_ZERO_SPACING,
        PANEL_ZERO_SPACING;
    }
    
    /**
     * Static, so shared by every instance, and read on the Swing thread by _RedrawRequest: a
     * queued redraw happens only when s_NeedRedraw is true and s_HasError is false, and s_HasError
     * is cleared after every such check whether or not a redraw ran.
     */
    public static boolean s_NeedRedraw = false;
    public static boolean s_HasError = false;

    /**
     * Drawn at canvas position (20, 30) by either overlay when no well or field was painted in a
     * non-white colour and no thumbnail image was drawn.
     */
    private static final String NO_IMAGES_MSG = "No images found for these wells and fields at the current channel, time-point and/or Z slice";
    /**
     * Drawn at (20, 15) when the current channel is 2D but the stack holds more than one Z
     * section.
     */
    private static final String TWOD_MSG = "The overview of a channel with a single Z slice is displayed at all Z";

    //Constants
    /** Size and Position of the plate frame **/
    private int m_OriginalStartX = 5; //Start position X of the plate
    /**
     * With m_OriginalStartX, the top-left pixel of the plate frame; each overlay renderer resets
     * both on every paint to centre the frame in the canvas rectangle, so the value 5 only holds
     * before the first paint.
     */
    private int m_OriginalStartY = 5; //Start position Y of the plate
    protected final int m_Margin=5; //Set to leave a bit of a margin around the control

    /**
     * Well id labels are drawn only when the paint margin argument is above this value; from here
     * up to 4 the font is 8, from 4 up to 5 it is 10, and from 5 on it is 12.
     */
    private final double m_MinScaleToDisplayLabel = 1.5;
	
    /** Plate specifications **/
    protected PlateTypeConfigInfo m_PlateTypeConfigInfo= null;
    /**
     * Plate grid size from the plate type, set in _refresh; m_WellList holds m_Rows * m_Cols wells
     * and every pointer-to-index computation multiplies by m_Cols.
     */
    protected int m_Rows;
    protected int m_Cols;
    /**
     * Plate size in micrometres; the constructor replaces both with the scanner slide size, and
     * frame pixels divided by these give the pixels-per-micron used for wells, fields, the
     * mini-map and the status-bar position.
     */
    protected float m_PlateWidth = 127760;  //In Micrometer
    protected float m_PlateHeight= 85480;   //In Micrometer
    /**
     * Raw plate-type values in micrometres; the getters of the same names apply the montage well
     * scale and shift the origin so the scaled grid stays centred.
     */
    private float m_TopLeftWellCenterOffsetHorizontal;
    private float m_TopLeftWellCenterOffsetVertical;
    private float m_WellSpacingHorizontal;
    private float m_WellSpacingVertical;
    
    /**
     * Both are recomputed from the canvas rectangle on every paint and are zero when the canvas
     * width is zero, so geometry computed before the first paint has zero pixels per micron.
     */
    private int m_FrameWidth = 0;	// Width of the plate frame in pixels
    private int m_FrameHeight = 0;	// Height of the plate frame in pixels
    
    /**
     * Added as an overlay, mouse listener and motion listener only between zoomToROIRequired and
     * zoomToROICancelled; while it is active, drags neither start an export nor pan.
     */
    protected final DefaultROIImageOverlayRenderer m_ROIImageOverlayRenderer;;
    
    /** Information of the wells selected from the Montage plate **/
    protected HashMap<String, ScannedWellInfo> m_SelectedWellItems = new HashMap< String, ScannedWellInfo >();
    /**
     * Row-major list of every well; _initWellList replaces this list, m_WellMap and both edge
     * lists as whole new objects, and every entry is a _PlateIndexWell, which the colour casts
     * rely on.
     */
    protected Vector<_PlateBaseWell> m_WellList = new Vector<_PlateBaseWell>();
    protected HashMap<String, _PlateBaseWell> m_WellMap = new HashMap<String, _PlateBaseWell>();
    /**
     * Wells of the first row and first column, used by _findCol and _findRow to turn a pointer x
     * or y into a 1-based column or row.
     */
    protected Vector<_PlateBaseWell> m_FirstRowWellList, m_FirstColWellList;
    /**
     * 1-based indices, -1 outside the grid; the column is only recomputed when a row is found, so
     * it can keep an older value while the row is -1, and every use therefore checks both.
     */
    protected int m_CurrentPointedRow = -1;
    protected int m_CurrentPointedCol = -1;
    /**
     * Field under the last click, from _findField; both are null when the click missed every
     * non-excluded field.
     */
    protected WellInfo m_CurrentPointedWellInfo = null;
    protected Integer m_CurrentPointedFieldIndex = null;
    /**
     * Last well that triggered a redraw in thumbnail mode; mouseMoved compares the pointed indices
     * against these to redraw only once per newly entered well.
     */
    protected int m_PreviousPointedRow= -1;
    protected int m_PreviousPointedCol= -1;
    
    /** The list that had been used to report certain event **/
    protected ScannedWellInfo m_CurrentSelectedScannedWellInfo = null; //Information about the well currently being selected
    /**
     * Copied under the instance lock before each dispatch, so listeners may add or remove
     * themselves while being notified.
     */
    protected Vector<PlateIndexEventListener> m_EventListeners = null; //REF - Listeners
    /**
     * Both the data source and the event source; the constructor registers this panel on it before
     * any data arrives.
     */
    protected IDataReviewOverviewModel m_DrModel;	//REF - property change listener
    
    //The colors
    public static final Color s_WhiteWellColor = Color.white; 		//Plate graphic color for unselected wells
    public static final Color s_RedWellColor = Color.red.darker();
    public static final Color s_YellowWellColor = Color.yellow.darker(); 	//Scanned wells without an image for the field
    public static final Color s_GreenWellColor = Color.green.darker(); 	//Scanned wells with an image for the field
    private final Color m_DefaultWellColor = Color.white; 		//Plate graphic color for unselected wells
    /**
     * Used only by the thumbnail renderer: scanned wells get a yellow outline, the pointed well a
     * gray one, and unscanned wells a white 3D fill when empty fields are shown.
     */
    private final Color m_ScannedWellColor = Color.yellow; 		//Plate graphic color for wells that have been scanned
    private final Color m_CurrentPointedWellColor = Color.gray; //Color for the current pointed well
    /**
     * Both 2 px: the selected stroke draws thumbnail-mode fusion rectangles, the scanned stroke
     * draws well outlines and heat-map fusion arcs.
     */
    private final BasicStroke m_SelectedWellStroke = new BasicStroke(2F); 
    private final BasicStroke m_ScannedWellStroke = new BasicStroke(2F); 
    private final Color m_UserWellSelectionColor = Color.magenta.darker(); //Color for the well selection stroke
    
    /**
     * Set by _updateWellList; null hides the scale, and its style picks a gradient bar or coloured
     * markers.
     */
    private IJyHeatMapScale m_Scale  ; //For HeatMap
    /**
     * Replaced by a fresh directory listing whenever _getDefaultColorMap runs without skipListing,
     * and passed to doesFileExist so each field check can reuse the listing.
     */
    private HashSet<String> m_FileNameMap ; // file names of the image folder, used by _getDefaultColorMap
    
    //Menu items
    private JPopupMenu m_Popup = null;
    /**
     * The popup and its three items are built once in _initCanvas; _mayActivatePopupMenu enables
     * or disables the first two before each show.
     */
    private JMenuItem m_ExploreImageMenuItem = null;
    private JMenuItem m_SaveFusedImagesMenuItem = null;
    private JMenuItem m_ExportHeatMapMenuItem ;
    /**
     * Intensity window for thumbnails, passed to the colour model and to getScaledThumbnail; set
     * by rescaleThumbnails.
     */
    protected int m_DisplayMin = 0;
    protected int m_DisplayMax = 255;
    /**
     * Rebuilt only for Spectrum heat maps and null for every other map type, so
     * getFormattedWellValue and getHeatMapMin/Max fall back to their defaults outside Spectrum
     * mode.
     */
    private _ValueColorMap m_ValueMap ;
    /**
     * Singleton supplying the well and field scale factors and the outline and empty-field drawing
     * flags read throughout painting.
     */
    private MontageModel m_MontageModel = MontageModel.getInstance();
    private Point m_Point ;      // Original dragging Point for image panning.
    private Point2D m_Center ;   // center point of the viewport - image coordinates, used for panning
    /**
     * True while a scrollbar is held down; it keeps the mini-map visible, and releasing the bar
     * clears it and redraws.
     */
    protected boolean m_ScrollActive = false;
    
    /**
     * User display range for Spectrum heat maps, copied into each new _ValueColorMap; null bounds
     * make the colours fall back to the data minimum and maximum.
     */
    private Double m_ColorMapDisplayMin;
    private Double m_ColorMapDisplayMax;
    
    
     /**
      * Pixel rectangle of one well, refreshed by _setWellsPosition on every paint, together with
      * its labels and the scanned and fusion flags that drawing and click handling read.
      */
     protected class _PlateBaseWell{
        
        public int StartX = 0;
        public int StartY = 0;
        public int Width = 0;
        public int Height = 0;
        public String RowLabel = ""; //For example, A, B..etc
        public String ColLabel = ""; //For example, 00, 01...etc
        public int Row = 0;
        public int Col = 0;
        public boolean IsScannedWell = false; //indicating the well has been selected or scanned
        /**
         * Set when the well is in the fusion list for the current field, time and Z; CTRL-clicks
         * toggle it and the colour and drawing passes recompute it from the fusion model.
         */
        public boolean isFusableWell = false;
        
        public _PlateBaseWell(){}
        
        /**
         * Row label followed by column label, both trimmed; the same id keys m_WellMap,
         * m_SelectedWellItems and the model's well info map, and prefixes the "wellId.field" keys
         * of field colours and panel bounds.
         */
        public String getWellId(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(RowLabel.trim());
        buffer.append(ColLabel.trim());
        return buffer.toString();
        }
    }
    
    
     /**
      * Adds heat-map colours: one for the whole well and one per field index; a missing or null
      * field colour is drawn white.
      */
     private class _PlateIndexWell extends _PlateBaseWell{
     	public Map<Integer,Color> field_color = new HashMap<Integer,Color>();
     	
     	public Color color = null;
     }
	 
     
     /**
      * Queued on the thumbnail resizing queue after thumbnails needed resampling; process posts
      * the redraw through SwingUtilities.invokeLater, so painting runs on the Swing event thread
      * whatever thread consumes the queue.
      */
     private class _RedrawRequest extends AbstractBackgroundQueueConsumer
     {
         @Override
         public boolean process() throws Exception
         {
             SwingUtilities.invokeLater(new Runnable() {

                 public void run() {
                     // The flags are read on the event thread, so a request arriving while
                     // s_HasError is set is dropped and the error is cleared for the next one.
                     if (s_NeedRedraw && !s_HasError) {
                         s_NeedRedraw = false;
                         redrawImage();
                     }
                     s_HasError = false;
                 }});
             
             return true;
         }
     }

    /////////////////////////////////////////////////////////////////////
    //                          Constructors                           //
    /////////////////////////////////////////////////////////////////////

    // Renders the plate overview of the data review, either as a heat map or as thumbnails
    protected PlateOverviewRenderer( IDataReviewOverviewModel model ) {
        super(true, true);
        m_EventListeners = new Vector<PlateIndexEventListener>();
        m_DrModel = model;
        // Registered before any data loads, so the first WELLINFO_PROPERTY change reaches
        // _refresh.
        m_DrModel.addPropertyChangeListener( this );
        
        //Get needed information from the control
        ICSlide slide = ICScanner.getSharedInstance().getSlide();
		// The slide size replaces the default plate size and sets the scale for all
		// micrometre-to-pixel conversions.
		m_PlateWidth = slide.getSlideWidth_um(); 
		m_PlateHeight= slide.getSlideHeight_um(); 
        
		// Created once and kept inactive; zoomToROIRequired attaches it only when a region zoom is
		// requested.
		m_ROIImageOverlayRenderer = new DefaultROIImageOverlayRenderer(this);
        
        // The base panel gets a backing image; the plate itself is drawn by the overlay renderers
        // registered below, sized from the canvas rectangle they receive.
        BufferedImage bi = new BufferedImage(800,600,BufferedImage.TYPE_4BYTE_ABGR);
        setBufferedImage( bi );
        
        this.addImageMouseMotionListener(this);
        this.addImageMouseListener(this);

        // Builds the popup menu before any click can ask for it.
        _initCanvas();
        
        // Empty until the first directory listing in _getDefaultColorMap.
        m_FileNameMap=new HashSet<String>();
        
        // render the items on images (well decoration, thumbnails,...)
        addImageOverlayRenderer(new _PlateIndexOverlayRenderer());
        // Both overlays stay installed; each returns at once unless the model's thumbnail flag
        // matches its mode, so exactly one of them draws per paint.
        addImageOverlayRenderer(new _PlateThumbnailOverlayRenderer());
        
        // Handle exporting as drag and drop
        setTransferHandler( new DataReviewTransferHandler(null) );
        
        // Holding either scrollbar keeps the mini-map visible through m_ScrollActive; releasing it
        // clears the flag and redraws so the mini-map goes away and the view repaints.
        m_HSB.addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed( MouseEvent e ) {
                m_ScrollActive = true;
            }
            @Override
            public void mouseReleased( MouseEvent e ) {
                m_ScrollActive = false;
                PlateOverviewRenderer.this.redrawImage();
            }
          });
        
        m_VSB.addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed( MouseEvent e ) {
                m_ScrollActive = true;
            }
            @Override
            public void mouseReleased( MouseEvent e ) {
                m_ScrollActive = false;
                PlateOverviewRenderer.this.redrawImage();
            }
          });
    }
    
    @Override
    public IDataReviewViewerModel getDataReviewModel() {
        return m_DrModel;
    }
    
    // Key handed to the transfer handler: the scanned well under the pointer
    @Override
    public Object getKey() {
        
        // On a scanned well the key is looked up again, and because only a well whose current
        // field equals the model field is found, a mismatch yields null; off the grid or on an
        // unscanned well the previous key is returned unchanged. Example: pointed row 2, column 3
        // on a 12-column plate gives index (2-1)*12 + (3-1) = 14.
        if( m_CurrentPointedRow != -1 && m_CurrentPointedCol != -1 ) {
            _PlateBaseWell well = m_WellList.elementAt( (m_CurrentPointedRow-1) * m_Cols + (m_CurrentPointedCol-1) );

            if( well.IsScannedWell ) {
                m_CurrentSelectedScannedWellInfo = _findScannedWellInfoByWellAndFieldIndex( well.getWellId(), 
                        m_DrModel.getDRFieldIndex() );
            }
        }
        
        return m_CurrentSelectedScannedWellInfo;
    }
    
    /**
     * Heat-map and thumbnail modes share the steps: locate the pointed row, column and field,
     * treat double clicks as opening a well or field, and treat single clicks with modifiers as
     * fusion toggles or single-click events. In heat-map mode single clicks are handled only when
     * the popup exists and CTRL is tested before ALT; in thumbnail mode ALT is tested first, so
     * CTRL+ALT sends a single-click event instead of toggling fusion.
     */
    @Override
    public void mouseClicked( ImageMouseEvent e ) {
        
        if( ! m_DrModel.isThumbnails() ){
            m_CurrentPointedRow = _findRow(e.getY() );
            if( m_CurrentPointedRow != -1 ) {
                m_CurrentPointedCol = _findCol( e.getX() );
            }        
            // _findField returns [WellInfo, field index] or an empty list, so the size tests leave
            // both fields null on a miss.
            List lst = _findField( e.getX(), e.getY());
            m_CurrentPointedWellInfo = (WellInfo) ( lst.size() > 0 ? lst.get(0) : null );
            m_CurrentPointedFieldIndex = ( Integer ) ( lst.size() > 1 ? lst.get(1) : null );
            
            if(e.getClickCount() > 1) {
                Debug.debug("DBL CLICK ::::::");
                
                // Well mode opens the pointed well only if it was scanned; the model's well info
                // list is refreshed before the lookup so the event carries current data.
                if( ! m_DrModel.isDisplayAllFields() ) {
                    
                    if( m_CurrentPointedRow != -1 && m_CurrentPointedCol != -1) { 
                        _PlateBaseWell well = m_WellList.elementAt( (m_CurrentPointedRow-1) * m_Cols + (m_CurrentPointedCol-1) );               
                        if (well.IsScannedWell){
                        	m_DrModel.updateWellInfoList();
                        	m_CurrentSelectedScannedWellInfo = _findCurrentSelectedScannedWellInfo(well.getWellId());
                            _notifyEvent( new PlateIndexEvent( this, PlateIndexEvent.EID_WELL_DOUBLE_CLICKED, m_CurrentSelectedScannedWellInfo ) );
                        }
                    }
                    
                } else if( m_DrModel.isDisplayAllFields()
                        && m_CurrentPointedWellInfo != null
                        && m_CurrentPointedFieldIndex != null
                        && ! m_CurrentPointedWellInfo.getExcludedFields().contains( m_CurrentPointedFieldIndex ) ) {
                    
                    // All-fields mode opens a field only when a non-excluded field was hit; the
                    // clicked field index is stored on the scanned well before the event is sent,
                    // and nothing is sent when the well is not in the scanned map.
                    m_DrModel.updateWellInfoList();
                    m_CurrentSelectedScannedWellInfo = _findCurrentSelectedScannedWellInfo(m_CurrentPointedWellInfo.getWellID());
                    if( m_CurrentSelectedScannedWellInfo != null ) {
                        m_CurrentSelectedScannedWellInfo.setCurrentSelectedFieldIndex( m_CurrentPointedFieldIndex );
                        _notifyEvent( new PlateIndexEvent( this, PlateIndexEvent.EID_WELL_DOUBLE_CLICKED, m_CurrentSelectedScannedWellInfo ) );
                    }
                }
                
            } else if( m_Popup != null ){
                
                // CTRL toggles whether the pointed scanned well belongs to the fusion list for the
                // current field.
                if( e.isControlDown() ) {
                    Debug.debug( "@@@@@@ DATA REVIEW DOWN CTRL+CLICK" );
                    if( m_CurrentPointedRow != -1 && m_CurrentPointedCol != -1) { 
                        _PlateBaseWell well = m_WellList.elementAt( (m_CurrentPointedRow-1) * m_Cols + (m_CurrentPointedCol-1) );                            
                        
                        // Adding: the well is flagged, the shared scanned well is stamped with the
                        // model's field, time and Z, and a clone of it, not the shared object, is
                        // appended to the fusion list of the current image stack.
                        if( well.IsScannedWell && ! well.isFusableWell ) {
                            well.isFusableWell = true;
                            
                            m_CurrentSelectedScannedWellInfo = _findCurrentSelectedScannedWellInfo( well.getWellId() );
                            FusedImageModel fModel = ImageStackConfig.getCurrentImageStack().getFusedImageModel();
                            if( fModel != null ) {
                                // we have a valid model in the config
                                Vector<ScannedWellInfo> fusableWells = fModel.getFusableWells();
                                // If the stack has no fusion model or list nothing is appended,
                                // yet the flag is still set and the event still sent.
                                if( fusableWells != null ) {
                                    fusableWells.add( (ScannedWellInfo) m_CurrentSelectedScannedWellInfo.clone() );
                                    fModel.setFusableWells( fusableWells );
                                }
                            }
                            
                            PlateIndexEvent evt = new PlateIndexEvent( this, PlateIndexEvent.EID_WELLS_SELECTED_FOR_FUSING,
                                    m_CurrentSelectedScannedWellInfo );
                            // Redrawn before notifying, so the new fusion mark is already painted
                            // when listeners run.
                            redrawImage();
                            _notifyEvent(evt);
                            
                        } else if( well.IsScannedWell && well.isFusableWell ) {
                            // un-select from fusable wells
                            well.isFusableWell = false;
                            
                            // Removing: this lookup returns null when the well's stored field
                            // differs from the model field, and the deselect event then carries
                            // null.
                            m_CurrentSelectedScannedWellInfo = _findScannedWellInfoByWellAndFieldIndex(
                                    well.getWellId(), m_DrModel.getDRFieldIndex() );
                            FusedImageModel fModel = ImageStackConfig.getCurrentImageStack().getFusedImageModel();
                            if( fModel != null ) {
                                // we have a valid model in the config
                                for( ScannedWellInfo inf : fModel.getFusableWells() ) {
                                    // Removes only the first entry for this well at the model
                                    // field; the break matters because removing while the for-each
                                    // iterator is still active would make its next step throw
                                    // ConcurrentModificationException.
                                    if( inf.getCurrentSelectedFieldIndex() == m_DrModel.getDRFieldIndex() 
                                        && inf.getWellId().equals( well.getWellId() ) ) 
                                    {
                                        // unselected state, remove from fusable
                                        fModel.getFusableWells().remove( inf );
                                        break;
                                    }
                                }
                            }
                            
                            PlateIndexEvent evt = new PlateIndexEvent( this, PlateIndexEvent.EID_WELLS_DESELECTED,
                                    m_CurrentSelectedScannedWellInfo );
                            redrawImage();
                            _notifyEvent(evt);
                        }
                    }
                    
                } else if( e.isAltDown() ) {
                    
                    // ALT sends a single-click event for a scanned well, stamped with the model's
                    // field, time and Z.
                    Debug.info("Regular view mode ALT + CLICK ::::::");
                    if( m_CurrentPointedRow != -1 && m_CurrentPointedCol != -1) { 
                        _PlateBaseWell well = m_WellList.elementAt( (m_CurrentPointedRow-1) * m_Cols + (m_CurrentPointedCol-1) );               
                        
                        Debug.info("ALT click : well selected = " + well.IsScannedWell );
                        if (well.IsScannedWell){
                        	m_CurrentSelectedScannedWellInfo = _findCurrentSelectedScannedWellInfo(well.getWellId());
                            _notifyEvent( new PlateIndexEvent( this, PlateIndexEvent.EID_WELL_SINGLE_CLICK, m_CurrentSelectedScannedWellInfo 
                            ) );
                        }
                    }
                }
            } 
            
        } else {
            
            // Thumbnail mode: the same lookups, but events also carry the on-screen click
            // location.
            m_CurrentPointedRow = _findRow(e.getY() );
            if( m_CurrentPointedRow != -1 ) {
                m_CurrentPointedCol = _findCol( e.getX() );
            }        
            List lst = _findField( e.getX(), e.getY());
            m_CurrentPointedWellInfo = (WellInfo) ( lst.size() > 0 ? lst.get(0) : null );
            m_CurrentPointedFieldIndex = ( Integer ) ( lst.size() > 1 ? lst.get(1) : null );
            
            if(e.getClickCount() > 1) {
                Debug.debug("DBL CLICK ::::::");
                
                if( ! m_DrModel.isDisplayAllFields() ) {
                    
                    if( m_CurrentPointedRow != -1 && m_CurrentPointedCol != -1) { 
                        _PlateBaseWell well = m_WellList.elementAt( (m_CurrentPointedRow-1) * m_Cols + (m_CurrentPointedCol-1) );               
                        if (well.IsScannedWell){
                        	m_CurrentSelectedScannedWellInfo = _findCurrentSelectedScannedWellInfo(well.getWellId());
                            PlateIndexEvent evt = new PlateIndexEvent( this, PlateIndexEvent.EID_WELL_DOUBLE_CLICKED, m_CurrentSelectedScannedWellInfo );
                            evt.setEventTriggerLocation( e.getLocationOnScreen() );
                            _notifyEvent( evt );
                        }
                    }
                    
                } else if( m_DrModel.isDisplayAllFields()
                        && m_CurrentPointedWellInfo != null
                        && m_CurrentPointedFieldIndex != null
                        && ! m_CurrentPointedWellInfo.getExcludedFields().contains( m_CurrentPointedFieldIndex ) ) {
                    
                    // As in heat-map mode the clicked field is stored on the scanned well before
                    // the event, but here the model's well info list is not refreshed first.
                    m_CurrentSelectedScannedWellInfo = _findCurrentSelectedScannedWellInfo(m_CurrentPointedWellInfo.getWellID());
                    m_CurrentSelectedScannedWellInfo.setCurrentSelectedFieldIndex( m_CurrentPointedFieldIndex );
                    PlateIndexEvent evt = new PlateIndexEvent( this, PlateIndexEvent.EID_WELL_DOUBLE_CLICKED, m_CurrentSelectedScannedWellInfo );
                    evt.setEventTriggerLocation( e.getLocationOnScreen() );
                    _notifyEvent( evt );
                }
                
            } else if( e.isAltDown() ) {
                if( m_CurrentPointedRow != -1 && m_CurrentPointedCol != -1) { 
                    _PlateBaseWell well = m_WellList.elementAt( (m_CurrentPointedRow-1) * m_Cols + (m_CurrentPointedCol-1) );               
                    if (well.IsScannedWell){
                    	m_CurrentSelectedScannedWellInfo = _findCurrentSelectedScannedWellInfo(well.getWellId());
                        PlateIndexEvent evt = new PlateIndexEvent( this, PlateIndexEvent.EID_WELL_SINGLE_CLICK, m_CurrentSelectedScannedWellInfo );
                        evt.setEventTriggerLocation( e.getLocationOnScreen() );
                        _notifyEvent( evt );
                    }
                }
            } else if( e.isControlDown() ) {
                // CTRL toggles fusion exactly as in heat-map mode, with the same add, remove and
                // event steps.
                Debug.debug( "@@@@@@ THUMBNAIL FUSING IMAGES DOWN CTRL+CLICK" );
                if( m_CurrentPointedRow != -1 && m_CurrentPointedCol != -1) { 
                    _PlateBaseWell well = m_WellList.elementAt( (m_CurrentPointedRow-1) * m_Cols + (m_CurrentPointedCol-1) );                            
                    
                    if( well.IsScannedWell && ! well.isFusableWell ) {
                        well.isFusableWell = true;
                        
                        m_CurrentSelectedScannedWellInfo = _findCurrentSelectedScannedWellInfo( well.getWellId() );
                        FusedImageModel fModel = ImageStackConfig.getCurrentImageStack().getFusedImageModel();
                        if( fModel != null ) {
                            // we have a valid model in the config
                            Vector<ScannedWellInfo> fusableWells = fModel.getFusableWells();
                            if( fusableWells != null ) {
                                fusableWells.add( (ScannedWellInfo) m_CurrentSelectedScannedWellInfo.clone() );
                                fModel.setFusableWells( fusableWells );
                            }
                        }
                        
                        PlateIndexEvent evt = new PlateIndexEvent( this, PlateIndexEvent.EID_WELLS_SELECTED_FOR_FUSING,
                                m_CurrentSelectedScannedWellInfo );
                        redrawImage();
                        _notifyEvent(evt);
                        
                    } else if( well.IsScannedWell && well.isFusableWell ) {
                        // un-select from fusable wells
                        well.isFusableWell = false;
                        
                        m_CurrentSelectedScannedWellInfo = _findScannedWellInfoByWellAndFieldIndex(
                                well.getWellId(), m_DrModel.getDRFieldIndex() );
                        FusedImageModel fModel = ImageStackConfig.getCurrentImageStack().getFusedImageModel();
                        if( fModel != null ) {
                            // we have a valid model in the config
                            for( ScannedWellInfo inf : fModel.getFusableWells() ) {
                                if( inf.getCurrentSelectedFieldIndex() == m_DrModel.getDRFieldIndex() 
                                    && inf.getWellId().equals( well.getWellId() ) ) 
                                {
                                    // unselected state, remove from fusable
                                    fModel.getFusableWells().remove( inf );
                                    break;
                                }
                            }
                        }
                        
                        PlateIndexEvent evt = new PlateIndexEvent( this, PlateIndexEvent.EID_WELLS_DESELECTED,
                                m_CurrentSelectedScannedWellInfo );
                        redrawImage();
                        _notifyEvent(evt);
                    }
                }
            }
        }
    }

    // Without CTRL: starts a drag of the field under the pointer.
    // With CTRL: pans the view.
    @Override
    public void mouseDragged( ImageMouseEvent e ) {
        // Nothing happens while a region zoom is active, since the ROI overlay handles those
        // drags.
        if ( ! m_ROIImageOverlayRenderer.isActive() ) { 
            if ( ! e.isControlDown() ) {
                // Starting an export drag hides the mini-map.
                cancelSketch();  // canceling the sketch when we start dragging
                Object hdl = null;
                // The model's well and field are set from the pointer first, so the drop target
                // can read them through the key; a drag that starts off every non-excluded field
                // exports nothing.
                if ( hdl == null
                        && _updateModel(e) )
                {
                    // a key is sent to the destination, which uses it to fetch and render the data
                    JComponent src = (JComponent)e.getSource();
                    // The handler installed in the constructor.
                    TransferHandler tHandler = src.getTransferHandler();
                    tHandler.exportAsDrag( src, e, TransferHandler.COPY );
                }
            } else {
                // CTRL-drag pans: the pointer offset in canvas pixels is divided by the scale
                // factor to get image units and the view centre moves the opposite way. Example: a
                // 40 px drag right at scale 2 gives dx = 20, so a centre at x 500 moves to 480 and
                // the content follows the pointer.
                if ( m_Center != null && m_Point != null )
                {
                    Point pt = e.getPoint();
                    double dx = pt.getX() - m_Point.getX();
                    double dy = pt.getY() - m_Point.getY();
                    
                    double scaleFactor = getScaleFactor();
                    dx /= scaleFactor;
                    dy /= scaleFactor;

                    moveTo( m_Center.getX() - dx,  m_Center.getY() - dy );
                }
            }
        }
    }
    
    /**
     * Forgets the panning start point, which also hides the mini-map sketch.
     */
    private void cancelSketch()
    {
        m_Center = null;
        m_Point = null;
    }
    
    /**
     * Sets the model's well and field from the pointer; returns false, leaving the model as it
     * was, when no non-excluded field is hit.
     */
    private boolean _updateModel(ImageMouseEvent e) {

        List lst = _findField( e.getX(), e.getY());
        WellInfo wi = (WellInfo) (lst.size() > 0  ? lst.get(0) : null);
        if( wi == null ) return false;
        
        int fieldIndex = lst.size() > 1 ? (Integer) lst.get(1) : -1;
        if( fieldIndex < 0 ) return false;
        
        m_DrModel.setDRWellId( wi.getWellID() );
        m_DrModel.setDRFieldIndex( fieldIndex );

        return true;
    }
    
    @Override
    public void mouseEntered( ImageMouseEvent e ) { }
    
    /**
     * Leaving the panel drops the pan origin, which also hides the mini-map.
     */
    @Override
    public void mouseExited( ImageMouseEvent e ) 
    {
        cancelSketch();
    }

    /**
     * Tracks the pointed well, redraws when a different scanned well is entered, and sends a
     * mouse-move event on every move, with null info off the grid or over unscanned wells. Only
     * thumbnail mode records the well as previous, so in heat-map mode the comparison is against
     * whatever thumbnail mode last stored, usually -1, and most moves over a scanned well redraw.
     */
    @Override
    public void mouseMoved( ImageMouseEvent e ) {
    	
        m_CurrentPointedRow = _findRow(e.getY() );
        if( m_CurrentPointedRow != -1 ) {
            m_CurrentPointedCol = _findCol( e.getX() );
        }
        
        if( m_CurrentPointedRow != -1 && m_CurrentPointedCol != -1) {
            _PlateBaseWell well = m_WellList.elementAt( (m_CurrentPointedRow-1) * m_Cols + (m_CurrentPointedCol-1) );
            if( well.IsScannedWell ) {
                //find the well if initial pointing or repointing another well.
                if(m_PreviousPointedRow != m_CurrentPointedRow || m_PreviousPointedCol != m_CurrentPointedCol ){
                    if( m_DrModel.isThumbnails() ) {
                        // in thumbnail mode, redraw only once per newly pointed well
                        m_PreviousPointedRow = m_CurrentPointedRow;
                        m_PreviousPointedCol = m_CurrentPointedCol;
                    }
                    redrawImage();
                }
                
                //pass along more info if full field mode
                if( m_DrModel.isDisplayAllFields() ) {
                    // In all-fields mode the event names the field under the pointer; off every
                    // field the id is empty and the index -1, which finds no scanned well.
                    List lst = _findField( e.getX(), e.getY() );
                    WellInfo wi = (WellInfo) (lst.size() > 0 ? lst.get(0) : null);
                    int fieldIndex = lst.size() > 1 ? (Integer) lst.get(1) : -1;
                    _findWellAndShootMouseMoveEvent( wi != null ? wi.getWellID() : "", fieldIndex );
                    
                } else {
                    // Well mode stamps the model's current field, time and Z on the scanned well.
                    _findWellAndShootMouseMoveEvent(well.getWellId());
                }
                
            } else {
                // A null id finds nothing in the scanned-well map, so listeners get an event with
                // null info.
                _findWellAndShootMouseMoveEvent( null );
            }
            
        } else {
            _findWellAndShootMouseMoveEvent( null );
        }
        
        // Status-bar position and well id are updated on every move.
        _showCoordinate(e); //display X,Y position
    }

    @Override
    public void mousePressed( ImageMouseEvent e ) {
        // Records the pan origin and the view centre; a non-null centre also makes the mini-map
        // appear until release or exit.
        m_Point = e.getPoint();
        m_Center = getImageLocationOfCanvasCenter();
        
        // Popup triggers are checked on press here and on release in mouseReleased, since the
        // triggering event differs between platforms.
        _mayActivatePopupMenu(e);
    }

    @Override
    public void mouseReleased( ImageMouseEvent e ) {
        // Release always ends panning and hides the mini-map.
        cancelSketch();
        
        // Finishing a region zoom: zoom to the drawn rectangle, tell the toolbar, then detach the
        // ROI overlay and its listeners.
        if ( m_ROIImageOverlayRenderer.isActive() )
        {
            zoomToROI( m_ROIImageOverlayRenderer.getROI() );
            BoxerAppWindow.getDataReviewOverviewRenderer().getDataReviewInternalFrameToolBar().zoomToROIFinished();
            zoomToROICancelled();
            
        } else if ( m_DrModel.getCurrentOperation() == IPlateViewerUI.OperationStatus.OPERATION_ZOOM_IN_TO_WELL ) {
            // Zoom-to-well tries a field hit first, accepting excluded fields, then the well
            // rectangle; a click on neither still notifies the toolbar.
            Point p = new Point( e.getX(), e.getY() );
            _PlateBaseWell wll = _findField(p);
            if( wll == null ) {
                wll = _findWell( p );
            }
            if( wll != null ){
                _zoomToWell(wll);
            }
            BoxerAppWindow.getDataReviewOverviewRenderer().getDataReviewInternalFrameToolBar().zoomToWellFinished();
            
        } else {        
            // Otherwise a release may open the popup, and a redraw follows.
            _mayActivatePopupMenu(e);
            redrawImage();
        }
    }

    /**
     * Dispatches model changes: geometry and scanned wells are rebuilt on well info and stack
     * updates, thumbnails are regenerated for field, Z, time, channel, map type or all-fields
     * changes in thumbnail mode, and the heat map is recoloured for those changes otherwise.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        
        // Without an image stack nothing changes; without a protocol the default plate is laid out
        // with no scanned wells.
        if( e.getPropertyName().equals( IDataReviewViewerModel.WELLINFO_PROPERTY ) )
        {
        	ImageStack is = m_DrModel.getDRImageStack() ;
        	if (is != null) {
        		AcquisitionProtocol p = is.getProtocol();
	    		if (p != null) {
		    		PlateTypeConfigInfo info = 
		        			ProtocolConfig.mapDeviceToPlateTypeConfigInfo(p.getDevice());

		    		// The scanned-well map from the stack becomes m_SelectedWellItems in _refresh.
		    		HashMap<String, ScannedWellInfo> m = is.retrieveScannedWellsFromImageStack2();
		    		
		    		_refresh( info, m );
	    		} else {
	    	        _refresh( BoxerConfigEngine.getSharedInstance().defaultPlate(), new HashMap<String, ScannedWellInfo>() );
	    		}
	    		
	    		// Recolouring must follow _refresh, which rebuilds the well list the colours are
	    		// written into.
	    		_refreshHeatMap();
        	}
        	
            
        } 
        else if( e.getPropertyName().equals( IDataReviewViewerModel.IMAGE_STACK_UPDATE_PROPERTY ) )
        {
            // The old value carries a Boolean blocking flag; while it is true the scanned wells
            // are still read from the stack but nothing is refreshed.
            boolean blocking = (Boolean) e.getOldValue();
            if( ! m_DrModel.isThumbnails() )
            {
                // Heat-map mode lays out the plate again and recolours it.
                HashMap<String, ScannedWellInfo> m = m_DrModel.getDRImageStack().retrieveScannedWellsFromImageStack2();
                if( ! blocking ) {
                    PlateTypeConfigInfo info = ProtocolConfig.mapDeviceToPlateTypeConfigInfo(
                            m_DrModel.getDRImageStack().getProtocol().getDevice() );
                    m_DrModel.updateWellInfoList();
                    _refresh( info, m );
                    _refreshHeatMap();
                }
                
            } else {
                
                // Thumbnail mode only swaps in the new scanned-well map and refreshes thumbnail
                // state.
                HashMap<String, ScannedWellInfo> m = m_DrModel.getDRImageStack().retrieveScannedWellsFromImageStack2();
                if( ! blocking ) {
                    _updateSelectedWells( m );
                }
            }
            
        } else if( e.getPropertyName().equals( IDataReviewViewerModel.WELLID_PROPERTY ) ) {
            // nothing to do on a well id change
            
        } else if( e.getPropertyName().equals( IDataReviewViewerModel.DATA_RESET_PROPERTY ) ) {
            // A data reset refreshes thumbnail state and redraws; it does nothing unless the map
            // type is "Thumbnails".
            _updateThumbnailInfo( true );
            
        } else if( e.getPropertyName().equals( IDataReviewOverviewModel.DISPLAY_ALL_FIELDS_PROPERTY ) 
                || e.getPropertyName().equals( IDataReviewOverviewModel.MAP_TYPE_PROPERTY )
                || e.getPropertyName().equals( IDataReviewViewerModel.F_INDEX_PROPERTY )
                || e.getPropertyName().equals( IDataReviewViewerModel.Z_INDEX_PROPERTY )
                || e.getPropertyName().equals( IDataReviewViewerModel.T_INDEX_PROPERTY )
                || e.getPropertyName().equals( IDataReviewViewerModel.WV_INDEX_PROPERTY ))
        {
            // In thumbnail mode thumbnails are regenerated on this thread behind a wait cursor and
            // a progress dialog; the finally block restores the cursor and closes the dialog even
            // when generation throws.
            if( m_DrModel.getDRImageStack() != null && m_DrModel.isThumbnails() ) {
                
                int t = m_DrModel.getDRTimeIndex();
                int z = m_DrModel.getDRZIndex();
                int f = m_DrModel.getDRFieldIndex();
                boolean displayAllFields = m_DrModel.isDisplayAllFields();
                int wv = m_DrModel.getDRChannelIndex();
                // A negative channel index is treated as channel 0.
                if(wv < 0) wv = 0;
                
                EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null );
                ProgressBarDialog worker = new ProgressBarDialog( BoxerAppWindow.getSharedInstance(), 
                    "Generating Thumbnails", "Please wait. This may take a few moments.", false, true );
                try {
                    worker.display( true );

                    // All-fields mode gathers the image GUIDs of every field at this time, Z and
                    // channel into one array; ArrayUtils.addAll returns a new concatenated array
                    // on each pass.
                    if( displayAllFields ) {
                        int nf = m_DrModel.getDRNumberOfFields();
                        
                        String[] guids = new String[0];
                        for( f = 0; f < nf; f++ ) {
                            guids = ArrayUtils.addAll( guids, 
                                    m_DrModel.getDRImageStack().findAllGuidsForFTZC(f, t, z, wv) );
                        }

                        m_DrModel.generateThumbnails( guids, wv, f, t, z, worker );
                        
                    } else {
                        String[] guids = m_DrModel.getDRImageStack().findAllGuidsForFTZC(f, t, z, wv);

                        m_DrModel.generateThumbnails( guids, wv, f, t, z, worker );
                    }
                } finally {
                        
                    EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.CURSOR_REQUEST, null, null );
                    worker.setDone();
                    worker.display( false );
                }
                
                // Thumbnail state is refreshed from the new thumbnails and the panel redrawn.
                _updateThumbnailInfo( true );
                
            } else {     
                // Outside thumbnail mode the change is a heat-map recolour.
                _refreshHeatMap();
            }
        }
   }
    
    /**
     * Resets the zoom to fit the canvas and redraws.
     */
    public void resetToDefault() {
        fitToCanvas(false); // reset zoom to default
        redrawImage();
    }
    
    /**
     * Deactivates the ROI overlay and detaches it from painting and mouse events, then redraws so
     * its rectangle disappears.
     */
    public void zoomToROICancelled() {
        m_ROIImageOverlayRenderer.inactivate();
        removeImageOverlayRenderer( m_ROIImageOverlayRenderer );
        removeImageMouseListener( m_ROIImageOverlayRenderer );
        removeImageMouseMotionListener( m_ROIImageOverlayRenderer );
        
        redrawImage();
    }

    /**
     * Activates the ROI overlay and attaches it; mouseDragged and mouseReleased test isActive to
     * leave those events to it.
     */
    public void zoomToROIRequired() {
        m_ROIImageOverlayRenderer.activate();
        addImageOverlayRenderer( m_ROIImageOverlayRenderer );
        addImageMouseListener( m_ROIImageOverlayRenderer );
        addImageMouseMotionListener( m_ROIImageOverlayRenderer );
    }
    
    /**
     * Asks listeners to export the heat map as CSV; the event carries the current selection, which
     * may be null.
     */
    private void _exportAsCsv() {
        
        PlateIndexEvent evt = new PlateIndexEvent( this, PlateIndexEvent.EID_EXPORT_HEATMAP_AS_CSV,
                m_CurrentSelectedScannedWellInfo );
        _notifyEvent(evt);
    }

    /////////////////////////////////////////////////////////////////////
    //                          Private functions                      //
    /////////////////////////////////////////////////////////////////////
    
    private ScannedWellInfo _findScannedWellInfoByWellAndFieldIndex( String well, int fieldIndex ) {
        
        // Returns the scanned well only when its current field equals fieldIndex, and null
        // otherwise even if the well exists. Example: well B03 whose current field is 2, asked for
        // field 0, gives null.
        ScannedWellInfo wi = null;
        
        if( m_SelectedWellItems != null ) {
            wi = m_SelectedWellItems.get( well );
            if( wi != null ) {
                // only a well whose current field is the requested one is returned
                if( wi.getCurrentSelectedFieldIndex() == fieldIndex ) {
                    Debug.info( "found ITEM " + wi.getWellLabel() 
                            + " | " + wi.getCurrentSelectedFieldIndex()
                            + " | " + wi.getCurrentSelectedTimePoint()
                            + " | " + wi.getCurrentSelectedZIndex() );
                    
                    wi.setCurrentSelectedFieldIndex( fieldIndex );
                    
                }  else {
                    wi = null;
                }
            }
        }
        
        return wi;
    }
    
    /**
     * Marks as scanned each layout well whose id is in the scanned-well map; ids not on the
     * current layout are ignored and no flag is cleared.
     */
    private void _findScannedWells() {
        Iterator<ScannedWellInfo> it = m_SelectedWellItems.values().iterator();
        while( it.hasNext() ) {
            ScannedWellInfo swi = it.next();
            String wid = swi.getWellId();
            
            if( m_WellMap.containsKey( wid ) ) {
                _PlateBaseWell wl = m_WellMap.get( wid );
                wl.IsScannedWell = true;
            }
        }
    }

    /**
     * For field f, records in each scanned well's scanned-field array whether an image file exists
     * (1) or not (-1), then returns green for wells with an image and yellow for wells with a
     * negative entry or an array too short for f; wells whose entry is 0 get no colour and stay
     * white. It also marks wells scanned and sets their fusion flags from the fusion model.
     */
    private HashMap<String, Color> _getDefaultColorMap( int wv, int f, int t, int z, boolean skipListing ) {
        
        PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);
        HashMap<String, Color> map = new HashMap<String, Color>();
        if( m_DrModel.getDRImageStack() != null ) {
            Debug.info( "updateWellList() :: wvIndex = "+wv + " f = " + f + " t = " + t + " z = " + z );

            Images images = m_DrModel.getDRImageStack().getImagesElement();
            
            if( m_SelectedWellItems != null && images != null ) {
                
                // skipListing reuses the previous directory listing; _getDefaultColorMapAllFields
                // lists only for field 0.
                if( ! skipListing ) {
                    String path = images.getPath();
                    if( m_FileNameMap != null )
                    {
                        m_FileNameMap.clear();
                    }
                    if( path != null )
                    {
                        m_FileNameMap = FileUtility.listFilesInDir( path );
                    }
                    pm.mark("listFiles complete");
                }
                // The stack map is refreshed before the existence checks below.
                m_DrModel.getDRImageStack().refreshMap();
                Iterator<ScannedWellInfo> it = m_SelectedWellItems.values().iterator();
                while( it.hasNext() ) {
                    ScannedWellInfo swi = it.next();
                    int[] sf = swi.getScannedFields();
                    boolean b = m_DrModel.getDRImageStack().doesFileExist(wv, f, t, z, swi.getWellLabel(), m_FileNameMap );
                    
                    // 1: image exists, -1: no image for this field
                    if( f >= 0 && f < sf.length ) {
                        // The array returned by getScannedFields is written in place. Example:
                        // entries [0, 0, 0], f = 1 and an existing file give [0, 1, 0].
                        if(b) {
                            sf[f] = 1;
                        } else {
                            sf[f] = -1;
                        }
                        
                    } else Debug.warn("Field index out of range with field color values");
                }
                pm.mark("doesFileExist done");
            }
            
            // Fusion keys have the form "wellId.field.time.z", built from each fusion entry's
            // stored field, time point and Z.
            Vector<ScannedWellInfo> fWells = null;
            Vector<String> fStrings = null;
            FusedImageModel fModel = m_DrModel.getDRImageStack().getFusedImageModel();
            if( fModel != null ) { // we have a valid model in the config
                fWells = fModel.getFusableWells();
                // create our reference vector for determining fusable wells
                fStrings = new Vector<String>();
                for( ScannedWellInfo wi : fWells ) {
                    fStrings.add( 
                            String.format( "%s.%d.%d.%d", wi.getWellId(), wi.getCurrentSelectedFieldIndex(), 
                                    wi.getCurrentSelectedTimePoint(), wi.getCurrentSelectedZIndex() )
                    );
                }
            }

            Iterator<ScannedWellInfo> it = m_SelectedWellItems.values().iterator();
            while( it.hasNext() ) {
                ScannedWellInfo swi = it.next();
                
                int[] sf = swi.getScannedFields();
                String wid = swi.getWellId();
                // Only wells present on the current plate layout get colours or flags.
                if( m_WellMap.containsKey( wid ) ) {
                    _PlateBaseWell wl = m_WellMap.get( wid );
                    if(wl == null) continue;
                    wl.IsScannedWell = true; 
                    
                    // An entry above 0 gives green, exactly 0 gives no colour, and a negative
                    // entry or f beyond the array gives yellow. Example: entry -1 gives yellow.
                    if( f < sf.length && sf[f] >= 0 ) {
                        if( sf[ f ] > 0 ) {
                            map.put( wid,  s_GreenWellColor);
                        }
                    } else {
                        map.put( wid, s_YellowWellColor);
                    }
                    
                    // set fusion related properties
                    String key = String.format( "%s.%d.%d.%d", wid, f, t, z );
                    // The well is fusable only if its key for the requested field, time and Z is
                    // in the fusion list; otherwise, and when no fusion model exists, the flag is
                    // cleared.
                    if( fWells != null && fStrings != null ) {
                        if( fStrings.contains(key) ) {
                            wl.isFusableWell = true;
                            
                        } else {
                            wl.isFusableWell = false;
                        }
                        
                    } else {
                        wl.isFusableWell = false;
                    }
                }
            }
        }
        
        String fusem = "colorMap done";
        pm.mark( fusem );
        
        return map;
    }

    /**
     * Builds colours for every field of the protocol: field i's colours go under "wellId.i", and
     * the requested field f's colours also go under the plain well ids so the whole-well colour
     * follows that field. Example: 4 fields and f = 2 give keys A01.0 to A01.3, with A01 taking
     * field 2's colour.
     */
    private HashMap<String, Color> _getDefaultColorMapAllFields( int wv, int f, int t, int z ) {
        
        HashMap<String,Color> colorMap = new HashMap<String,Color>();
        
        // create a panel setup model for this protocol
        FieldSetupModel model = new FieldSetupModel( 
            m_DrModel.getDRImageStack().getProtocol()
        );
        
        for( int i = 0; i < model.getCurrentNumFields(); i ++ ) {
            // Only field 0 lists the image directory; later fields reuse that listing.
            HashMap<String, Color> scColorMap = _getDefaultColorMap( wv, i, t, z, i != 0 );
            if( i == f )
                colorMap.putAll( scColorMap );
            for( Map.Entry<String,Color> _se : scColorMap.entrySet() ) {
                colorMap.put( _se.getKey() + "." + i, _se.getValue() );
            }
        }
        
        return colorMap;
    }
    
    /**
     * Builds the popup; each item sends an event with whatever m_CurrentSelectedScannedWellInfo
     * holds when it is chosen.
     */
    private void _initCanvas(){
		 setFocusable(true);

		 m_Popup = new JPopupMenu( "Popup Menu" ); 
		 m_ExploreImageMenuItem = new JMenuItem( "View Image" );
		 m_Popup.add( m_ExploreImageMenuItem ); 
		 m_ExploreImageMenuItem.addActionListener( new ActionListener() {
			 public void actionPerformed( ActionEvent e )
            {
			    PlateIndexEvent evt = new PlateIndexEvent( PlateOverviewRenderer.this, PlateIndexEvent.EID_EXPLORE_IMAGE,
	                    m_CurrentSelectedScannedWellInfo );
				_notifyEvent(evt);
	 		}
	 	});
		 
		 m_SaveFusedImagesMenuItem = new JMenuItem( "Save Fused Images..." );
		 m_Popup.add( m_SaveFusedImagesMenuItem ); 
		 m_SaveFusedImagesMenuItem.addActionListener( new ActionListener() {
			 public void actionPerformed( ActionEvent e )
            {
                PlateIndexEvent evt = new PlateIndexEvent( PlateOverviewRenderer.this, PlateIndexEvent.EID_SAVE_FUSED_IMAGE,
                        m_CurrentSelectedScannedWellInfo );
                _notifyEvent(evt);
            }
        });
        
        m_ExportHeatMapMenuItem = new JMenuItem( "Export as CSV..." );
        m_Popup.add( m_ExportHeatMapMenuItem ); 
         m_ExportHeatMapMenuItem.addActionListener( new ActionListener() {
             public void actionPerformed( ActionEvent e )
            {
                 _exportAsCsv();
            }
        });
	}
     
	/**
	 * Lays out every well row by row with its row and column labels and a white colour. Example: 8
	 * rows by 12 columns give 96 wells; the well at row i, column j sits at index i*12 + j, the
	 * first-row list holds 12 wells and the first-column list 8.
	 */
	private void _initWellList( )
    {
    	// clear existing data
        m_WellList = new Vector<_PlateBaseWell>();
        // Fresh collections are created rather than cleared, so earlier references keep the old
        // wells.
        m_WellMap = new HashMap<String, _PlateBaseWell>();
        
        m_FirstRowWellList = new Vector<_PlateBaseWell>();
        m_FirstColWellList = new Vector<_PlateBaseWell>();
        _PlateBaseWell wl = null;
 
        //Start with the well at top left to bottom right
        for(int i=0; i<m_Rows; i++){
            for(int j=0; j<m_Cols; j++){
                wl = new _PlateIndexWell();
                wl.ColLabel = PlateUtility.getPlateColumnLabel(j);
                wl.RowLabel = PlateUtility.getPlateRowLabel(i);
                ((_PlateIndexWell)wl).color = s_WhiteWellColor;
                m_WellList.addElement(wl);
                m_WellMap.put(wl.getWellId(), wl);
                
                // Edge lists used by _findCol and _findRow.
                if( i == 0 ){
                	m_FirstRowWellList.addElement( wl );
                }
                if( j == 0 ){
                	m_FirstColWellList.addElement( wl );
                }
             
            }
        }
    }

    /**
     * Shows the popup only for a popup trigger over a scanned well. Both image items are disabled
     * when the well's current field differs from the model field, so the lookup returns null, or
     * when that field's scanned entry is -1; otherwise they are enabled except in all-fields mode.
     * The CSV item is not touched here.
     */
    private void _mayActivatePopupMenu( MouseEvent _me ) {
        if( m_Popup != null ) {
            if( _me.isPopupTrigger() ) {

                if( m_CurrentPointedRow != -1 && m_CurrentPointedCol != -1 ) { 
                    _PlateBaseWell well = m_WellList.elementAt( (m_CurrentPointedRow-1) * m_Cols + (m_CurrentPointedCol-1) );               
                    if( well.IsScannedWell ) {
                        m_CurrentSelectedScannedWellInfo = _findScannedWellInfoByWellAndFieldIndex(
                                well.getWellId(), m_DrModel.getDRFieldIndex() );
                        if( m_CurrentSelectedScannedWellInfo != null ) {
                            // Disable if the field was not scanned.
                            if( m_CurrentSelectedScannedWellInfo.getScannedFields()[m_DrModel.getDRFieldIndex()] == -1 ) {
                                m_ExploreImageMenuItem.setEnabled( false );
                                m_SaveFusedImagesMenuItem.setEnabled( false );
                                
                            } else {                        
                                // Disable if displaying all fields.
                                m_ExploreImageMenuItem.setEnabled( ! m_DrModel.isDisplayAllFields() );
                                m_SaveFusedImagesMenuItem.setEnabled( ! m_DrModel.isDisplayAllFields() );
                            }
                            
                        } else {
                            m_ExploreImageMenuItem.setEnabled( false );
                            m_SaveFusedImagesMenuItem.setEnabled( false );
                        }

                        m_Popup.show( this, _me.getX(), _me.getY() );
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the heat map for the model's field, time, Z and channel and hands the colours and
     * scale to _updateWellList; thumbnail mode and map types without a config entry leave the
     * wells untouched.
     */
    private void _refreshHeatMap()
    {
        int z = m_DrModel.getDRZIndex();
        int f = m_DrModel.getDRFieldIndex();
        int t = m_DrModel.getDRTimeIndex();
        int wv = m_DrModel.getDRChannelIndex();
        if( m_DrModel.getDRImageStack() != null 
                && m_DrModel.getDRImageStack().getProtocol() != null 
                && m_DrModel.getDRImageStack().getProtocol().isWavelength2D( wv ) ) {
            z = 0;  // a channel with a single Z slice is shown at Z 0
        }

        //Store Colors for wells
        if (!m_DrModel.isThumbnails()) {
            // "Acquisition State" colours wells by image-file presence across all fields and shows
            // no scale.
            if (m_DrModel.getMapType().equals("Acquisition State")) {
                _updateWellList(_getDefaultColorMapAllFields(wv, f, t, z), null);
                redrawImage();
            } else {
                
                // Other map types need a heat-map config entry.
                HeatMapConfigEntry hmc = HeatMapConfigList.getInfo(m_DrModel.getMapType());
                if (hmc != null) {
                    
                    if (m_DrModel.getDRImageStack() != null) {
                        ImageStack is = m_DrModel.getDRImageStack();
                        HashMap<String, Color> colors = null;
                        JyHeatMapScale scale = null;
                        m_ValueMap = null;
                        // Spectrum types collect numeric values into a fresh _ValueColorMap and
                        // show a colour bar; other types read a packed colour per image and show
                        // markers.
                        if (hmc.getType().equalsIgnoreCase("Spectrum")) {
                            scale = new ValueColorScale(this, IJyHeatMapScale.Style.COLOR_BAR, IJyHeatMapScale.Orientation.HORIZONTAL, m_DrModel.getMapType(), hmc.getColorMap());
                            m_ValueMap = new _ValueColorMap(hmc.getColorMap());
                            m_ValueMap.m_DisplayMin = m_ColorMapDisplayMin;
                            m_ValueMap.m_DisplayMax = m_ColorMapDisplayMax;
                        } else {
                            scale = new ValueMarkerScale(this, IJyHeatMapScale.Style.MARKERS, IJyHeatMapScale.Orientation.HORIZONTAL, m_DrModel.getMapType(), hmc.getColorMap());
                            colors = new HashMap<String, Color>();
                        }

                        // With no image set no values are gathered, so every scanned well ends up
                        // white.
                        if (is != null
                                && is.getImagesElement() != null
                                && is.getImagesElement().getImageSet() != null) {
                            // compute relative timestamps
                            Double t0 = -1.0;
                            // A recorded scan start time, converted from milliseconds to seconds,
                            // wins; otherwise t0 is the earliest image timestamp, and with no
                            // images it stays -1.
                            if (is.getPerformanceEvents() != null
                                    && is.getPerformanceEvents().get(PerformanceEvent.PLATE_SCAN_TIME_SERIES_T0) != null) {
                                // If the PerformanceEvents element exists, it takes precedence, if not, find the minimum timestamp.
                                t0 = 0.001 * is.getPerformanceEvents().get(PerformanceEvent.PLATE_SCAN_TIME_SERIES_T0).m_Time;
                            } else if (is.getImagesElement().getImageSet().size() > 0) {
                                t0 = Double.MAX_VALUE;
                                for (Image i : is.getImagesElement().getImageSet()) {
                                    double ts = i.getTimestamp_sec();
                                    if (ts < t0) {
                                        t0 = ts;
                                    }
                                }
                            }
                            // t0 is moved by the gap between the first image in set order and t0,
                            // rounded to whole 1800 s steps. Example: first image at 7300 s and t0
                            // = 100 give 7200 / 1800 = 4 steps, so t0 becomes 7300 and that image
                            // reads 0; a 1000 s gap rounds to one step and t0 grows by 1800.
                            if (is != null
                                    && is.getImagesElement() != null
                                    && is.getImagesElement().getImageSet().size() > 0) {
                                // Rebase in whole half hours (60 x 30 sec) so the first image is near zero
                                long round = 60 * 30 * Math.round((is.getImagesElement().getImageSet().iterator().next().getTimestamp_sec() - t0) / (60 * 30));
                                t0 += round;
                            }

                            // Only images at the current Z, time and channel count, and only the
                            // current field unless all fields are shown.
                            for (Image i : is.getImagesElement().getImageSet()) {
                                if (i != null
                                        && i.getZIndex() == z
                                        && (m_DrModel.isDisplayAllFields() || i.getFieldIndex() == f)
                                        && i.getTimeIndex() == t
                                        && i.getWaveIndex() == wv) {
                                    if (hmc.getType().equalsIgnoreCase("Spectrum")) {
                                        // Double.MAX_VALUE marks "no value", and such images are
                                        // skipped below.
                                        Double value = Double.MAX_VALUE;
                                        // Extract value from standard extrema.
                                        if (m_DrModel.getMapType().equals("Minimum Intensity")) {
                                            value = i.getMinimum();
                                        } else if (m_DrModel.getMapType().equals("Maximum Intensity")) {
                                            value = i.getMaximum();
                                        } else if (m_DrModel.getMapType().equals("Mean Intensity")) {
                                            value = i.getMean();
                                        } else if (m_DrModel.getMapType().equals("Z Focus Position")) {
                                            value = i.getFocusPosition_cc_um();
                                        } else if (m_DrModel.getMapType().equals("Cell Count")) {
                                            value = (double) i.getCell_count();
                                        } else if (m_DrModel.getMapType().equals("Time Stamp")) {
                                            value = i.getTimestamp_sec() - t0;
                                        } else {
                                            // Extract value from extended map.
                                            HashMap map = i.getMetaInfoMap();
                                            if (map != null && map.containsKey(hmc.getKey())) {
                                                value = Double.parseDouble((String) map.get(hmc.getKey()));
                                            }
                                        }
                                        String wellKey = ImageStack.makeIdFromLabel(i.getWellLabel());
                                        if (value != Double.MAX_VALUE) {
                                            // The plain well key takes the value in well mode, or
                                            // field 0's value in all-fields mode; the
                                            // "wellKey.field" key is always set. Example: in
                                            // all-fields mode, field 3 of B02 adds only "B02.3".
                                            if (!m_DrModel.isDisplayAllFields() || i.getFieldIndex() == 0) {
                                                m_ValueMap.addValue(wellKey, value);
                                            }
                                            m_ValueMap.addValue(wellKey + "." + i.getFieldIndex(), value);
                                        }
                                        
                                    } else {
                                        // Marker types read a packed colour integer from meta
                                        // info, with Integer.MAX_VALUE when absent, and let the
                                        // scale map it to a colour.
                                        Integer argb = Integer.MAX_VALUE;
                                        HashMap map = i.getMetaInfoMap();
                                        if (map != null && map.containsKey(hmc.getKey())) {
                                            argb = Integer.parseInt((String) map.get(hmc.getKey()));
                                        }
                                        String wellKey = ImageStack.makeIdFromLabel(i.getWellLabel());
                                        Color color = ((ValueMarkerScale) scale).getColor(argb);
                                        if (!m_DrModel.isDisplayAllFields() || i.getFieldIndex() == 0) {
                                            colors.put(wellKey, color);
                                        }
                                        colors.put(wellKey + "." + i.getFieldIndex(), color);
                                    }
                                }
                            }
                        }

                        // The scale label becomes the scale's main label followed by ": avg +/-
                        // sd" in the config format, plus Z' only when calcStats computed one below
                        // 1.001. Example: format "%.1f" gives ": 120.4 +/- 8.2".
                        if (m_ValueMap != null) {
                            m_ValueMap.calcStats();
                            String fmt = String.format(": %s +/- %s", hmc.getFormat(), hmc.getFormat());
                            String label = scale.getMainLabel() + String.format(fmt, m_ValueMap.getAvg(), m_ValueMap.getSD());
                            if (m_ValueMap.m_ZPrime < 1.001) {
                                label += String.format(",   Z'=%.2f", m_ValueMap.m_ZPrime);
                            }
                            scale.setMainLabel(label);

                            // End labels appear only when at least one value or display bound
                            // exists, since an empty map keeps the ±Double.MAX_VALUE sentinels.
                            if (m_ValueMap.getDisplayMin() < Double.MAX_VALUE) {
                                scale.addLabel(0.0f, String.format(hmc.getFormat(), m_ValueMap.getDisplayMin()));
                            }
                            if (m_ValueMap.getDisplayMax() > -Double.MAX_VALUE) {
                                scale.addLabel(1.0f, String.format(hmc.getFormat(), m_ValueMap.getDisplayMax()));
                            }

                            // Spectrum colours come from the value map; marker colours were filled
                            // per image above.
                            if (hmc.getType().equalsIgnoreCase("Spectrum")) {
                                colors = m_ValueMap.getColorMap();
                            }
                        }
                        _updateWellList(colors, scale);
                    }
                }
            }
        }
    }
    
    /**
     * Text for one well or field: the key is the label alone when fieldNo is negative, else
     * "label.field". Returns null when there is no value map (every non-Spectrum type), no value
     * for the key, or a MAX_VALUE sentinel. Example: "Mean Intensity" with 12.345 gives "Mean
     * Intensity: 12.35".
     */
    public String getFormattedWellValue( String wellLabel, int fieldNo )
    {
        String ret = null;
        String gid = (fieldNo < 0) ? wellLabel : wellLabel + "." + fieldNo;
        if (m_ValueMap != null && m_ValueMap.getValue(gid) != null) {
            List<HeatMapConfigEntry> l = BoxerConfigEngine.getSharedInstance().getHeatMapConfigInfo().getHeatMapConfig();

            if (m_DrModel.getMapType().equals("Maximum Intensity")
                    || m_DrModel.getMapType().equals("Minimum Intensity")
                    || m_DrModel.getMapType().equals("Cell Count")) {
                ret = String.format("%s: %.0f", m_DrModel.getMapType(), m_ValueMap.getValue(gid));

            } else if (m_DrModel.getMapType().equals("Mean Intensity")
                    || m_DrModel.getMapType().equals("Z Focus Position")) {
                ret = String.format("%s: %.2f", m_DrModel.getMapType(), m_ValueMap.getValue(gid));

            } else if (m_DrModel.getMapType().equals("Time Stamp")) {
                ret = String.format("%s: %.3f", m_DrModel.getMapType(), m_ValueMap.getValue(gid));

            } else if (m_DrModel.getMapType().equals("Acquisition State")
                    || m_DrModel.getMapType().equals("Thumbnails")) {
                // no value shown for these map types

            } else {

                // Config-defined types use the format of the entry whose display name matches the
                // map type; without a match the result is null.
                Number v = m_ValueMap.getValue(gid);
                if (v.doubleValue() != Double.MAX_VALUE && v.intValue() != Integer.MAX_VALUE) {
                    for (HeatMapConfigEntry hmce : l) {
                        if (hmce.getDisplayName().equals(m_DrModel.getMapType())) {
                            ret = String.format("%s: " + hmce.getFormat(), m_DrModel.getMapType(), m_ValueMap.getValue(gid));
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Places every well in pixels: a cell one well spacing wide is stepped across the frame from
     * the top-left well centre minus half a spacing, and the well rectangle is centred in its
     * cell. Example: 1270 px for 127760 µm gives about 0.00994 px/µm; a 9000 µm spacing is then
     * about 89.5 px and a 6400 µm well about 63.6 px, so each well starts about 13 px into its
     * cell.
     */
    private void _setWellsPosition( ) {
        
    	// the well list does not match the plate dimensions yet
    	if( m_WellList.size() != (m_Rows * m_Cols) ) return;
        
        float w_x = m_FrameWidth  / m_PlateWidth; 
        float w_y = m_FrameHeight / m_PlateHeight;
        
        float xstart = w_x * ( getTopLeftWellCenterOffsetHorizontal() - getWellSpacingHorizontal() / 2.0f ); 
        float ystart = w_y * ( getTopLeftWellCenterOffsetVertical() - getWellSpacingVertical() / 2.0f );
        float stepX = ( getWellSpacingHorizontal() * w_x );
        float stepY = ( getWellSpacingVertical() * w_y );
        float w=0, h=0;
        // Without a plate type the well size stays 0 and every well is a zero-size rectangle.
        if(m_PlateTypeConfigInfo!=null){
        	w = m_PlateTypeConfigInfo.getWellSizeX_um() * w_x;
        	h = m_PlateTypeConfigInfo.getWellSizeY_um() * w_y;
        }
        
        // Positions accumulate in float and are rounded per well, so rounding does not add up
        // across a row.
        float yPosition = m_OriginalStartY + ystart;
        for(int r=0; r < m_Rows; r++){
            float xPosition = m_OriginalStartX + xstart;
            for(int c=0; c < m_Cols; c++){
                _PlateBaseWell w2b = m_WellList.elementAt( r * m_Cols + c );
                w2b.StartX = Math.round(xPosition + (stepX - w)/2);
                w2b.StartY = Math.round(yPosition + (stepY - h)/2);
                w2b.Width = Math.round(w);
                w2b.Height = Math.round(h);
                xPosition = xPosition + stepX;
            }
            yPosition = yPosition + stepY;
        }
    }
    
    /**
     * Takes the given map as the scanned-well set and refreshes thumbnail state with a redraw.
     */
    private void _updateSelectedWells( HashMap<String, ScannedWellInfo> wellItems  )
    {
        m_SelectedWellItems = wellItems;
        _updateThumbnailInfo( true );
    }
    
    /**
     * Uses the model's time, Z and channel, with Z forced to 0 for a 2D channel.
     */
    private void _updateThumbnailInfo(boolean refreshDisplay) {
        
        int t = m_DrModel.getDRTimeIndex();
        int z = m_DrModel.getDRZIndex();
        int wv = m_DrModel.getDRChannelIndex();
        if( m_DrModel.getDRImageStack() != null 
                && m_DrModel.getDRImageStack().getProtocol() != null 
                && m_DrModel.getDRImageStack().getProtocol().isWavelength2D( wv ) ) {
            z = 0;  // a channel with a single Z slice is shown at Z 0
        }

        _updateThumbnailInfo( t, z, wv, refreshDisplay );
    }
    
    public void rescaleThumbnails( int displayMin, int displayMax )
    {
        m_DisplayMin = displayMin;
        m_DisplayMax = displayMax;
        redrawImage();
    }
    
    /**
     * Stores the range and rebuilds the heat map so the new _ValueColorMap picks it up; null
     * bounds mean the data range.
     */
    public void rescaleHeatMap( Double displayMin, Double displayMax )
    {
        m_ColorMapDisplayMin = displayMin;
        m_ColorMapDisplayMax = displayMax;
        _refreshHeatMap();
    }
    
    /**
     * Defaults are 0 and 100 without a value map; an empty one returns the sentinels
     * Double.MAX_VALUE and -Double.MAX_VALUE.
     */
    public double getHeatMapMin()
    {
        return (m_ValueMap != null) ? m_ValueMap.getMin() : 0;
    }
    
    public double getHeatMapMax()
    {
        return (m_ValueMap != null) ? m_ValueMap.getMax() : 100;
    }
    
    /**
     * Applies only when the map type is "Thumbnails": updates the thumbnail cache for the given
     * time, Z and channel, clears the status message, and marks each layout well scanned exactly
     * when its well info has selected fields.
     */
    private void _updateThumbnailInfo( int t, int z, int wv, boolean refreshDisplay )
    {

        if( ! m_DrModel.getMapType().equals("Thumbnails") )
        {
            return;
        }

        ThumbnailMasterCache.updateThumbnailInfo( m_DrModel, t, z, wv );

        EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.STATUS_MESSAGE_REQUEST, " ", null );
        
        // update well map
        Vector<WellInfo> wiv = m_DrModel.getWellInfoList();
        for( WellInfo wi : wiv ) {
            String wid = wi.getWellID();
            if( m_WellMap.containsKey( wid ) ) {
                _PlateBaseWell wl = m_WellMap.get( wid );
                wl.IsScannedWell = wi.hasSelectedFields();
            }
        }
        
        // Callers that are rebuilding the layout pass false so nothing paints halfway through.
        if( refreshDisplay )
            redrawImage();
    }
    
    /**
     * Colors the scanned wells and their fields from the given map and sets the heat map scale.
     * 
     * @param colorMap - colors by well id and by "wellId.fieldIndex"
     * @param scale - heat map scale, or null
     */
    private void _updateWellList( HashMap<String, Color> colorMap, IJyHeatMapScale scale )
    {      
        PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);
        // The scale is replaced even when null, so a map without a scale hides the old one.
        m_Scale = scale;
        
        // reset map to default WHITE
        for( _PlateBaseWell well : m_WellMap.values() ) {
            ((_PlateIndexWell)well).color = s_WhiteWellColor;
        }

        // Colours apply only with an image stack; without one every well stays white and no redraw
        // is asked for.
        if( m_DrModel.getDRImageStack() != null ) {
            // update map based on scans
            Iterator<ScannedWellInfo> it = m_SelectedWellItems.values().iterator();
            while( it.hasNext() ) {
                ScannedWellInfo swi = it.next();
                String wid = swi.getWellId();
                
                if( m_WellMap.containsKey( wid ) ) {
                    _PlateBaseWell wl = m_WellMap.get( wid );
                    ((_PlateIndexWell)wl).color = colorMap.get(wid) != null ? colorMap.get(wid) : s_WhiteWellColor;
                    // Each scanned well gets its whole-well colour, white if absent, and its field
                    // colours are rebuilt from "wellId.i" for every scanned field index; a missing
                    // field colour is stored as null and drawn white.
                    wl.IsScannedWell = true; 
                    
                    // create ref for field keys
                    ((_PlateIndexWell)wl).field_color.clear();
                    int[] sf = swi.getScannedFields();
                    for( int i = 0; i < sf.length; i ++ ) {
                        ((_PlateIndexWell)wl).field_color.put(new Integer(i), colorMap.get(wid + "." + i ));
                    }
                }
            }
            
            redrawImage();
        }
        
        pm.mark( "Updated Well List" );
    }
 
    /**
     * Zooms to the well rectangle grown by 2 px on each side, converting the corner to image
     * coordinates and the size through the scale factor. Example: a 40 px wide well at scale 2
     * becomes (40 + 4) / 2 = 22 image units.
     */
    protected void _zoomToWell( _PlateBaseWell wll ) {
        Point[] corners = getImagePointsFromCanvasPoint( wll.StartX-2, wll.StartY-2 );
        Rectangle r = new Rectangle( corners[0].x, corners[0].y, 
                (int)Math.round( (wll.Width + 4) / getScaleFactor() ), 
                (int)Math.round( (wll.Height + 4) / getScaleFactor() )
           );
        
        zoomToROI( r );
    }
    
	/**
	 * Returns the 1-based index of the first first-row well whose x span, both edges included,
	 * contains x, or -1 in the gaps between wells. Example: wells at x 10 to 50 and 60 to 100; x =
	 * 55 gives -1 and x = 60 gives 2.
	 */
	protected int _findCol( int x ){
    	int col=-1;
    	if( m_FirstRowWellList!=null ) {
        	for( int i=0; i< m_FirstRowWellList.size(); i++){
        		_PlateBaseWell wll = m_FirstRowWellList.elementAt( i );
        		if( x>=wll.StartX && x<= wll.StartX+wll.Width  ){
        			col = i+1;
        			break;
        		}
        	}
    	}
    	return col;
    }
	
	/**
	 * Returns the scanned well for the id and stamps the model's current field, time and Z on that
	 * shared object; null when the id is unknown.
	 */
	protected ScannedWellInfo _findCurrentSelectedScannedWellInfo( String wellId ) {
	    ScannedWellInfo ret = null;
        if( m_SelectedWellItems != null ) {
            ret = m_SelectedWellItems.get( wellId );
        }
        if( ret != null ) {
            ret.setCurrentSelectedFieldIndex( m_DrModel.getDRFieldIndex() );
            ret.setCurrentSelectedTimePoint( m_DrModel.getDRTimeIndex() );
            ret.setCurrentSelectedZSession( m_DrModel.getDRZIndex() );
        }
        return ret;
	}
	
	/**
	 * Finds the _Well intersected with the point in the canvas coordinates.
	 */
    protected _PlateBaseWell _findWell( Point pt )
    {
        // Returns the first well whose rectangle contains the point; Rectangle.contains excludes
        // the right and bottom edges, unlike the inclusive tests of _findRow and _findCol.
        _PlateBaseWell ret = null;
        
        for( _PlateBaseWell wl : m_WellList ) {
            
            Rectangle r = new Rectangle( wl.StartX, wl.StartY, wl.Width, wl.Height );
            if( r.contains( pt ) ) {
                ret = wl;
                break;
            }
        }
        
        return ret; 
    }

    /**
     * Finds the _Well on which the field containing the Point in the canvas coordinates is located.
     */
    protected _PlateBaseWell _findField( Point pt )
    {
        // Returns the well owning the first field panel that contains the point, excluded fields
        // included; wells without well info are skipped, and panel bounds are rebuilt on each
        // call.
        _PlateBaseWell ret = null;
        Map<String,Rectangle> panelMap = _getPanelBoundMap();
        
        for( int i = 0; i < m_WellList.size(); i ++ ) {
            _PlateBaseWell wl = m_WellList.elementAt(i);
            
            WellInfo wi = m_DrModel.getWellInfoMap().get( wl.getWellId() );
            if( wi != null ) {
                for( int idx = 0; idx < wi.getCCDPanelVector().size(); idx ++ ) {
                    Rectangle2D r = panelMap.get( wl.getWellId() + "." + idx );
                    if( r != null ) {
                        if( r.contains( pt ) ) {
                            return wl;
                        
                        } 
                    }
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Finds the non-excluded field containing the canvas point.
     * Returns [WellInfo, field index], or an empty list if none.
     */
    protected List<Object> _findField( int x, int y )
    {   
        // Same search as the Point overload, but it skips excluded fields and returns the hit well
        // info and field index; if panels overlap, the first hit in row-major well order wins.
        List<Object> ret = new ArrayList<Object>();
        Map<String,Rectangle> panelMap = _getPanelBoundMap();
        Point pt = new Point( x, y );
        for( int i = 0; i < m_WellList.size(); i ++ ) {
            _PlateBaseWell wl = m_WellList.elementAt(i);
            
            WellInfo wi = m_DrModel.getWellInfoMap().get( wl.getWellId() );
            if( wi != null ) {
                List ecl = wi.getExcludedFields();
                for( int idx = 0; idx < wi.getCCDPanelVector().size(); idx ++ ) {
                    if( ecl.contains( idx ) ) continue;
                    Rectangle2D r = panelMap.get( wl.getWellId() + "." + idx );
                    if( r != null ) {
                        if( r.contains( pt ) ) {
                            ret.add( wi );
                            ret.add( new Integer( idx ) );
                            return ret;
                            
                        } 
                    }
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Returns the 1-based row whose y span, both edges included, contains y, scanning first-column
     * wells; -1 in gaps.
     */
    protected int _findRow(int y){
    	int row=-1;
    	if( m_FirstColWellList != null ) {
        	for( int i=0; i< m_FirstColWellList.size(); i++){
        		_PlateBaseWell wll = m_FirstColWellList.elementAt( i );
        		if( y>=wll.StartY && y <= wll.StartY+wll.Height  ){
        			row = i+1;
        			break;
        		}
        	}
    	}
    	
    	return row;
    }
    
    /**
     * Notifies listeners of the well and field under the pointer.
     * 
     * @param wellId - id of well
     * @param fieldIndex - included fov index
     */
    protected void _findWellAndShootMouseMoveEvent( String wellId, int fieldIndex )
    {
    	// The lookup stamps the model's field, which is then replaced by the pointed field, or -1
    	// when none.
    	ScannedWellInfo swi = _findCurrentSelectedScannedWellInfo(wellId);
    	if( swi != null ) {
    	    swi.setCurrentSelectedFieldIndex( fieldIndex );
    	}

        _notifyEvent( new PlateIndexEvent(this, PlateIndexEvent.EID_WELL_MOUSE_MOVE, swi ) );
    }
            
    /**
     * Notifies listeners of the well under the pointer.
     * 
     * @param wellId - id of well
     */
    protected void _findWellAndShootMouseMoveEvent( String wellId )
    {
        ScannedWellInfo swi = _findCurrentSelectedScannedWellInfo(wellId);
        _notifyEvent( new PlateIndexEvent(this, PlateIndexEvent.EID_WELL_MOUSE_MOVE, swi ) );
    }
    
    /**
     * Refreshes the well info list and notifies listeners that the well was opened.
     * 
     * @param wellId - id of well
     */
    protected void _findWellAndShootWellEvent( String wellId)
    {
    	// Refreshes the model's well info list before the lookup, as a double click does.
    	m_DrModel.updateWellInfoList();
        ScannedWellInfo swi = _findCurrentSelectedScannedWellInfo(wellId);
        _notifyEvent( new PlateIndexEvent(this, PlateIndexEvent.EID_WELL_DOUBLE_CLICKED, swi ) );
    }

    /**
     * Sends a Z/time change event for the well, stamped with the model's current field, time and
     * Z.
     */
    protected void _findWellAndShootZTEvent( String wellId) {
    	
        ScannedWellInfo swi = _findCurrentSelectedScannedWellInfo(wellId);
        _notifyEvent( new PlateIndexEvent( this, PlateIndexEvent.EID_WELL_ZT_CHANGED, swi ) );
    }
    
    /**
     * Maps "wellId.field" to each field's pixel rectangle for every well on the plate, or returns
     * an empty map without a stack or protocol; panel size in pixels is its size in micrometres
     * times frame pixels per plate micrometre.
     */
    protected Map<String,Rectangle> _getPanelBoundMap() {
        
        HashMap<String,Rectangle> ret = new HashMap<String,Rectangle>();
        
        if( m_DrModel.getDRImageStack() == null 
            || m_DrModel.getDRImageStack().getProtocol() == null ) return ret;

        // create a panel setup model for this protocol
        FieldSetupModel model = new FieldSetupModel( 
            m_DrModel.getDRImageStack().getProtocol()
        );

        Vector<Vector<Double>> offsets = model.getPanelOffsets();
        
        double w = m_FrameWidth / m_PlateWidth;
        double h = m_FrameHeight / m_PlateHeight;
        
        double _w = model.getPanelWidthInMicron()  * w;
        double _h = model.getPanelHeightInMicron() * h;

        for( int i = 0; i < m_WellList.size(); i ++ ) {
            _PlateBaseWell well = m_WellList.elementAt(i);
            
            ret.putAll(
                    _getPanelBounds( offsets, well, w, h, _w, _h )
            );
        }
        
        return ret;
    }
    
    /**
     * Centres the panel on the well centre and shifts it by its offset in micrometres, scaled by
     * the montage field scale and pixels per micron. Example: StartX 100 and Width 40 give a
     * centre of 120; a 10 px panel starts at 115, and a 500 µm offset at 0.01 px/µm with scale 1
     * moves it to 120. Width / 2 is integer division, so odd widths lose half a pixel.
     */
    protected Map<String,Rectangle> _getPanelBounds( Vector<Vector<Double>> offsets, _PlateBaseWell well, double w, double h, double _w, double _h ) {

        HashMap<String,Rectangle> ret = new HashMap<String,Rectangle>();
        
        double x = ((double) well.StartX + well.Width / 2 - _w / 2);
        double y = ((double) well.StartY + well.Height / 2 - _h / 2);
        
        int field_idx = 0;
        for( Vector<Double> o : offsets ) {
            double _x = ( x + m_MontageModel.getFieldScaleX() * o.get(0) * w );
            double _y = ( y + m_MontageModel.getFieldScaleY() * o.get(1) * h );
            
            Rectangle field_rect = new Rectangle( 
                (int) Math.round( _x ),
                (int) Math.round( _y ),
                (int) Math.round( _w ), (int) Math.round( _h )
            );
            
            ret.put(
                String.format("%s.%d", well.getWellId(), field_idx ), field_rect 
            );

            field_idx ++;
        }
        
        return ret;
    }
    
    protected void adjustThumbnailsFromFile(String uid, byte[] bytes ) {
        
    }
    
    /**
     * Notifies all plate index listeners of the event.
     */
    protected void _notifyEvent( PlateIndexEvent e ){
        Vector<PlateIndexEventListener> lisVector;
        // The clone is taken under the same lock as add and remove, and listeners then run on the
        // caller's thread without the lock.
        synchronized(this){
            lisVector = (Vector<PlateIndexEventListener>)m_EventListeners.clone();
        }

        for(int i=0;i<lisVector.size();i++){
            PlateIndexEventListener lis = lisVector.elementAt(i);
            lis.plateIndexEventGenerated( e );
        }
    }
    
    /**
     * Rebuilds the plate layout for the given plate type and scanned wells.
     */
    protected void _refresh( PlateTypeConfigInfo info, HashMap<String, ScannedWellInfo > wellItems )
    {
    	// The map is kept as passed; spacing and origin are set before the well list is rebuilt,
    	// and pixel positions are filled in on the next paint.
    	m_SelectedWellItems = wellItems;
    	this.m_PlateTypeConfigInfo = info;
		m_Rows = info.getRows();
		m_Cols = info.getColumns();
		
		setWellSpacingHorizontal(info.getWellSpacingX_um());
		setWellSpacingVertical(info.getWellSpacingY_um());
		
		setTopLeftWellCenterOffsetHorizontal(info.getWellOriginX_um());
		setTopLeftWellCenterOffsetVertical(info.getWellOriginY_um());
		
        _initWellList();
        
        _updateThumbnailInfo( false ); // false to avoid painting
        
		// Runs after the well-info pass, so every well in the scanned-well map ends up marked even
		// when its well info has no selected fields.
		_findScannedWells();
    }
    
    protected synchronized void _addPlateIndexEventListener( PlateIndexEventListener lis ){
        m_EventListeners.addElement( lis );
    }
    
    /**
     * Calculate the well position in the control coordinates system
     */
	protected Point _getClickedWellPosition( int dir ){
		// Requires a valid pointed row and column. The result starts at the well's centre; bit 2
		// of dir moves it to the bottom edge and bit 8 to the right edge, keeping the other axis
		// centred. Example: a 40 by 30 well at (100, 50) with dir 8 gives (140, 65).
		_PlateBaseWell wll = m_WellList.elementAt( (m_CurrentPointedRow-1) * m_Cols + (m_CurrentPointedCol-1) );
		Point p = new Point(0,0);
		p.x = wll.StartX;
		p.y = wll.StartY;
		int xOffset=0, yOffset=0;
		if( (dir & 0 ) == 0 ){
			xOffset = wll.Width/2;
			yOffset = wll.Height/2;
		}
		if( (dir & 2) != 0 ){
			yOffset = wll.Height;
		}
		if( (dir & 8) != 0 ){
			xOffset = wll.Width;
		}
		p.x +=  xOffset;
		p.y +=  yOffset;
		
		return p;
	}
    
    protected synchronized void removePlateIndexEventListener( PlateIndexEventListener lis ){
        m_EventListeners.removeElement( lis );
    }

    /**
     * Shows the plate position and the well under the pointer in the status bar.
     */
    private void _showCoordinate( ImageMouseEvent _me ) {
        
        // Coordinates are only shown when the wells are drawn to scale
        if( m_MontageModel.getWellScaleX() == 1.0d && m_MontageModel.getWellScaleY() == 1.0d ) {
            
            // Pointer position relative to the frame origin, converted to millimetres. Example:
            // plate 127760 µm drawn 1270 px wide, X = 635 gives 127760 * 635 / 1270 / 1000 = 63.88
            // mm.
            int X = _me.getX() - m_OriginalStartX;
            int Y = _me.getY() - m_OriginalStartY;

            double mm_x = m_PlateWidth * X / m_FrameWidth / 1000f; // converting microns to millimeters
            double mm_y = m_PlateHeight * (m_FrameHeight - Y) / m_FrameHeight / 1000f; // Y measured from the bottom

            // With an inverted Y axis the value is measured from the top, rounded to whole
            // micrometres before dividing by 1000.
            if( BoxerAppWindow.getSharedInstance().isYAxisInverted() )
            {
                mm_y = Math.round( m_PlateHeight * Y / m_FrameHeight ) / 1000f;
            }
            
            if ( m_PlateTypeConfigInfo != null && mm_x > 0f && mm_y > 0f && mm_x < m_PlateWidth && mm_y < m_PlateHeight )
            {
                // A plate with a single column or row uses the well size in place of the spacing
                // on that axis.
                double spacing_x_um = (m_PlateTypeConfigInfo.getColumns() > 1) ? m_PlateTypeConfigInfo.getWellSpacingX_um() : m_PlateTypeConfigInfo.getWellSizeX_um();
                double spacing_y_um = (m_PlateTypeConfigInfo.getRows() > 1) ? m_PlateTypeConfigInfo.getWellSpacingY_um() : m_PlateTypeConfigInfo.getWellSizeY_um();
                
                double offset_x_um = getTopLeftWellCenterOffsetHorizontal() - 0.5 * ( spacing_x_um );
                double offset_y_um = getTopLeftWellCenterOffsetVertical() - 0.5 * ( spacing_y_um );
    
                // Fractional column and row of the cell under the pointer, counted from half a
                // spacing before the top-left well centre; the row always counts from the top.
                // Example: origin 14380 µm and spacing 9000 µm give an offset of 9880; at 30 mm,
                // (30000 - 9880) / 9000 = 2.24, the third column.
                double ix = ((mm_x * 1000.0 - offset_x_um) / spacing_x_um);
                double iy = ((m_PlateHeight * Y / m_FrameHeight - offset_y_um) / spacing_y_um);
                
                int _iy = (int) iy;
                int _ix = (int) ix;
                
                String message = String.format("Position: (%5.1f, %5.1f) mm", mm_x, mm_y );
                if( ix >= 0 && iy >= 0 
                    && _iy < m_PlateTypeConfigInfo.getRows()
                    && _ix < m_PlateTypeConfigInfo.getColumns() )
                {
                    String wellId = PlateUtility.getPlateRowLabel( _iy ) + PlateUtility.getPlateColumnLabel( _ix );
                    message += String.format( ", Well: %s", wellId );
    
                    AcquisitionProtocol protocol = m_DrModel.getDRImageStack().getProtocol();
                    if( protocol != null 
                            && protocol.getPlateMap() != null 
                            && protocol.getPlateMap().getControlMap() != null )
                    {
                        // For a control well its type name is appended.
                        ControlWellType cwt = protocol.getPlateMap().getControlMap().getControlWells().get( wellId );
                        if( cwt != null ) {
                            message += String.format( "  (Control Well: %s)", cwt.m_Name );
                        }
                    }
                }
                
                EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.STATUS_MESSAGE_REQUEST, message, "" );
                
            } else {
                EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.STATUS_MESSAGE_REQUEST, "", "" );   
            }
            
        } else {
            // When the montage model scales wells, no position is shown.
            EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.STATUS_MESSAGE_REQUEST, "Position: Well/Field display not to scale.", "" );   
        }
    }

    /**
     * Returns the extent of the protocol's field layout in micrometres plus a margin; the field
     * setup model is given a clone of the protocol, so the resets below act on the clone rather
     * than on the stack's protocol object. The empty starting rectangle sits at the origin, so the
     * result also spans (0, 0).
     */
    protected Rectangle2D getPanelBounds( BoundsType t, double margin ) {

        Rectangle2D bounds = new Rectangle2D.Double();
        if( m_DrModel.getDRImageStack() == null 
            || m_DrModel.getDRImageStack().getProtocol() == null ) return bounds;

        // create a panel setup model for this protocol
        FieldSetupModel model = new FieldSetupModel( (AcquisitionProtocol) m_DrModel.getDRImageStack().getProtocol().clone() );

        // reset spacing X/Y and panel positions to defaults
        if( t != BoundsType.OFFSETS_WITH_SPACING ) {
            model.setFixedSpacingXY_X( 0.0 );
            model.setFixedSpacingXY_Y( 0.0 );
            model.resetCCDPanelPositions( false );
        }
        
        Vector<Vector<Double>> offsets = model.getPanelOffsets();
        
        double _w = model.getPanelWidthInMicron()  ;
        double _h = model.getPanelHeightInMicron() ;
        
        for( Vector<Double> o : offsets ) {
            
            double _x = o.get(0);
            double _y = o.get(1);

            // PANEL_ZERO_SPACING unions whole panel rectangles centred on each offset; the other
            // types add only the centre points.
            if( t == BoundsType.PANEL_ZERO_SPACING ) 
                bounds = bounds.createUnion( new Rectangle2D.Double( 
                    _x - _w / 2, _y - _h / 2, _w, _h
                ));

            else bounds.add( new Point2D.Double( _x, _y ) );
        }

        // provide enough space to see the edges easily
        double h_margin = margin * ( (double) m_PlateWidth / m_FrameWidth  );
        // The margin is given in frame pixels and becomes micrometres through the plate-to-frame
        // ratio. Example: 5 px with 127760 µm over 1270 px is about 503 µm on each side.
        double v_margin = margin * ( (double) m_PlateHeight / m_FrameHeight  );

        // with a margin of about one or more, keep at least one unit of border
        if( margin > 0.99 ) {
            // With a margin near one or more, at least 1 µm is kept on each side.
            if( h_margin < 1.0 ) h_margin = 1.0;
            if( v_margin < 1.0 ) v_margin = 1.0;
        } 

        bounds.add( bounds.getMinX() - h_margin, bounds.getMinY() - v_margin );
        bounds.add( bounds.getMaxX() + h_margin, bounds.getMaxY() + v_margin );
        
        return bounds;
    }
    
    protected float getWellSpacingHorizontal_Raw() {
        return m_WellSpacingHorizontal;
    }
    /**
     * Montage well scale times the raw spacing.
     */
    protected float getWellSpacingHorizontal() {
        return m_MontageModel.getWellScaleX() * m_WellSpacingHorizontal;
    }

    protected void setWellSpacingHorizontal(float wellSpacingHorizontal) {
        m_WellSpacingHorizontal = wellSpacingHorizontal;
    }

    protected float getWellSpacingVertical_Raw() {
        return m_WellSpacingVertical;
    }
    protected float getWellSpacingVertical() {
        return m_MontageModel.getWellScaleY() * m_WellSpacingVertical;
    }
    
    protected void setWellSpacingVertical(float wellSpacingVertical) {
        m_WellSpacingVertical = wellSpacingVertical;
    }

    /**
     * Shifts the origin by half the spacing change over all gaps so the scaled grid stays centred.
     * Example: 12 columns, spacing 9000 µm and scale 1.5 give 0.5 * 11 * (9000 - 13500) = -24750
     * µm, half the grid's growth from 99000 to 148500 µm.
     */
    protected float getTopLeftWellCenterOffsetHorizontal() {
        return m_TopLeftWellCenterOffsetHorizontal
            + ((float) .5) * ( m_Cols - 1 ) * ( m_WellSpacingHorizontal - getWellSpacingHorizontal() )
        ;
    }

    protected void setTopLeftWellCenterOffsetHorizontal(float topLeftWellCenterOffsetHorizontal) {
        m_TopLeftWellCenterOffsetHorizontal = topLeftWellCenterOffsetHorizontal;
    }

    protected float getTopLeftWellCenterOffsetVertical() {
        return m_TopLeftWellCenterOffsetVertical
            + ((float) .5) * ( m_Rows - 1 ) * ( m_WellSpacingVertical - getWellSpacingVertical() )
        ;
    }

    protected void setTopLeftWellCenterOffsetVertical(float topLeftWellCenterOffsetVertical) {
        m_TopLeftWellCenterOffsetVertical = topLeftWellCenterOffsetVertical;
    }
    
    /**
     * Below a well scale of 1.11 the frame is drawn as computed; above it the frame grows with the
     * scale and its origin moves left by half the growth. Example: a 1000 px frame at scale 1.5
     * starts 250 px further left and getAdjFrameWidth gives 1500.
     */
    protected int getAdjOriginalStartX() {
        if( m_MontageModel.getWellScaleX() < 1.11 ) return m_OriginalStartX;
        return (int) ( m_OriginalStartX - 0.5f * m_FrameWidth * ( m_MontageModel.getWellScaleX() - 1 ));
    }

    protected void setOriginalStartX(int originalStartX) {
        m_OriginalStartX = originalStartX;
    }

    protected int getAdjOriginalStartY() {
        if( m_MontageModel.getWellScaleY() < 1.11 ) return m_OriginalStartY;
        return (int) ( m_OriginalStartY - 0.5f * m_FrameHeight * ( m_MontageModel.getWellScaleY() - 1 ) );
    }

    protected void setOriginalStartY(int originalStartY) {
        m_OriginalStartY = originalStartY;
    }

    protected int getAdjFrameHeight() {
        if( m_MontageModel.getWellScaleY() < 1.11 ) return m_FrameHeight;
        return (int) ( m_FrameHeight * m_MontageModel.getWellScaleY() );
    }

    protected void setFrameHeight(int frameHeight) {
        m_FrameHeight = frameHeight;
    }

    protected int getAdjFrameWidth() {
        if( m_MontageModel.getWellScaleX() < 1.11 ) return m_FrameWidth;
        return (int) ( m_FrameWidth * m_MontageModel.getWellScaleX() );
    }

    protected void setFrameWidth(int frameWidth) {
        m_FrameWidth = frameWidth;
    }
    
    /**
     * Values per well (and per field) with their statistics, mapped to colors of a color map.
     */
    private class _ValueColorMap
    {
        /**
         * Value per key, the keys being well ids and "wellId.field".
         */
        HashMap<String, Double> m_Map = new HashMap<String, Double>();
        /**
         * Optional display range copied from the panel; null means the data range.
         */
        Double m_DisplayMin = null;
        Double m_DisplayMax = null;
        /**
         * Sentinels that the first added value replaces.
         */
        Double m_Min = Double.MAX_VALUE;
        Double m_Max = -Double.MAX_VALUE;
        /**
         * Running totals kept by addValue; calcStats recomputes them only when they are empty.
         */
        Double m_Sum = 0.0;
        Double m_Avg = 0.0;
        Double m_SD = 0.0;
        Integer m_N = 0;
        /**
         * Mean, standard deviation and count of positive and negative control wells for Z'.
         */
        Double m_Avg_pos = 0.0;
        Double m_SD_pos = 0.0;
        Integer m_N_pos = 0;
        Double m_Avg_neg = 0.0;
        Double m_SD_neg = 0.0;
        Integer m_N_neg = 0;
        /**
         * 2.0 marks Z' as not computed; the caller shows Z' only below 1.001.
         */
        Double m_ZPrime = 2.0;
        String m_ColorMapName;

        public _ValueColorMap( String colorMapName )
        {
            m_ColorMapName = colorMapName;
        }

        /**
         * Updates running min, max, sum, count and average and stores the value; every call counts
         * toward the totals even when the key is already present or the value is stored again
         * under a second key, as field 0 is in all-fields mode.
         */
        public void addValue( String key, Double value )
        {
            if( value > m_Max ) {
                m_Max = value;
            }
            if( value < m_Min ) {
                m_Min = value;
            }
            m_Sum = m_Sum + value;
            m_N = m_N + 1;
            if( m_N > 0 ) {
                m_Avg = m_Sum / m_N;
            }
            m_Map.put( key, value );
        }

        public Double getValue( String key )
        {
            return m_Map.get( key );
        }

        /**
         * Recomputes sum, count and average from the stored values only when the count is 0 or the
         * sum is exactly 0.0, then sums squared deviations over the stored values, divides by
         * count minus one, and returns the root. Example: values 2, 4, 6 give a mean of 4, squared
         * deviations summing to 8, and SD sqrt(8 / 2) = 2.
         */
        public Double calcStats()
        {
            if( m_N < 1 || m_Sum == 0.0 ) {
                m_Sum = 0.0;
                m_Avg = 0.0;
                m_N = 0;
                for( Map.Entry<String, Double> e : m_Map.entrySet() ) {
                    m_Sum = m_Sum + e.getValue();
                    m_N = m_N + 1;
                }
                if( m_N > 0 ) {
                    m_Avg = m_Sum / m_N;
                }
            }

            m_SD = 0.0;
            if( m_N > 0 ) {
                for( Map.Entry<String, Double> e : m_Map.entrySet() ) {
                    Double d = e.getValue() - m_Avg;
                    m_SD = m_SD + d * d;
                }
                m_SD = Math.sqrt( m_SD / ( m_N - 1 ) );
            }

            // Z' factor from the positive and negative control wells
            m_ZPrime = 2.0;
            // Z' needs a protocol with a control map; keys are looked up as-is among its control
            // wells, and names containing "Positive" are counted before "Negative" is tested.
            AcquisitionProtocol protocol = m_DrModel.getDRImageStack().getProtocol();
            if( protocol != null && protocol.getPlateMap() != null && protocol.getPlateMap().getControlMap() != null ) {
                ControlMap controlMap = protocol.getPlateMap().getControlMap();
                m_Avg_pos = 0.0;
                m_N_pos = 0;
                m_Avg_neg = 0.0;
                m_N_neg = 0;
                for( Map.Entry<String, Double> e : m_Map.entrySet() ) {
                    ControlWellType cwt = controlMap.getControlWells().get( e.getKey() );
                    if( cwt != null ) {
                        if( cwt.m_Name.contains( "Positive" ) ) {
                            m_Avg_pos = m_Avg_pos + e.getValue();
                            m_N_pos = m_N_pos + 1;
                            continue;
                        }
                        if( cwt.m_Name.contains( "Negative" ) ) {
                            m_Avg_neg = m_Avg_neg + e.getValue();
                            m_N_neg = m_N_neg + 1;
                        }
                    }
                }
                // Means are divided only with more than one value, and Z' is computed only with
                // more than one positive and more than one negative well.
                if( m_N_pos > 1 ) {
                    m_Avg_pos = m_Avg_pos / m_N_pos;
                }
                if( m_N_neg > 1 ) {
                    m_Avg_neg = m_Avg_neg / m_N_neg;
                }
                if( m_N_pos > 1 && m_N_neg > 1 ) {
                    // Near-equal control means would make the ratio blow up, so -999 is reported
                    // instead.
                    if( Math.abs( m_Avg_pos - m_Avg_neg ) < 1e-05 ) {
                        m_ZPrime = -999.0;
                    } else {
                        m_SD_pos = 0.0;
                        m_SD_neg = 0.0;
                        for( Map.Entry<String, Double> e : m_Map.entrySet() ) {
                            ControlWellType cwt = controlMap.getControlWells().get( e.getKey() );
                            if( cwt != null ) {
                                if( cwt.m_Name.contains( "Positive" ) ) {
                                    double d = m_Avg_pos - e.getValue();
                                    m_SD_pos = m_SD_pos + d * d;
                                    continue;
                                }
                                if( cwt.m_Name.contains( "Negative" ) ) {
                                    double d = m_Avg_neg - e.getValue();
                                    m_SD_neg = m_SD_neg + d * d;
                                }
                            }
                        }
                        m_SD_pos = Math.sqrt( m_SD_pos / ( m_N_pos - 1.0 ) );
                        m_SD_neg = Math.sqrt( m_SD_neg / ( m_N_neg - 1.0 ) );
                        // Example: positive mean 100 with SD 5 and negative mean 20 with SD 3 give
                        // 1 - 3 * 8 / 80 = 0.70.
                        m_ZPrime = 1.0 - 3.0 * ( m_SD_pos + m_SD_neg ) / Math.abs( m_Avg_pos - m_Avg_neg );
                    }
                }
                if( m_ZPrime < 1.001 ) {
                    Debug.info( String.format( "Z'=%.2f (pos stats=%.1f/%.1f/%d, neg stats=%.1f/%.1f/%d)", m_ZPrime,
                            m_Avg_pos, m_SD_pos, m_N_pos, m_Avg_neg, m_SD_neg, m_N_neg ) );
                }
            }
            return m_SD;
        }

        /**
         * Maps each value to a colour table entry by round(255 * (value - min) / range), clamped
         * to the table. The display range is used only when both bounds are set, the display
         * minimum whenever it is set, and a zero or negative range becomes 0.1. Example: min 10,
         * max 60 and value 35 give round(127.5) = 128.
         */
        public HashMap<String, Color> getColorMap()
        {
            int[] colorMap = ColorMapManager.getSharedInstance().getColorMap( m_ColorMapName ).getColorMap();
            double range = m_Max - m_Min;
            if( m_DisplayMax != null && m_DisplayMin != null ) {
                range = m_DisplayMax - m_DisplayMin;
            }
            if( range <= 0.0 ) {
                range = 0.1;
            }
            HashMap<String, Color> map = new HashMap<String, Color>();
            double min = m_DisplayMin != null ? m_DisplayMin : m_Min;
            for( Map.Entry<String, Double> e : m_Map.entrySet() ) {
                int idx = (int) Math.round( 255.0 * ( e.getValue() - min ) / range );
                if( idx < 0 ) {
                    idx = 0;
                }
                if( idx >= colorMap.length ) {
                    idx = colorMap.length - 1;
                }
                map.put( e.getKey(), new Color( colorMap[idx] ) );
            }
            return map;
        }

        public Double getMax()
        {
            return m_Max;
        }

        public Double getMin()
        {
            return m_Min;
        }

        public Double getAvg()
        {
            return m_Avg;
        }

        public Double getSD()
        {
            return m_SD;
        }

        /**
         * Display bounds fall back to the data bounds.
         */
        public Double getDisplayMin()
        {
            return m_DisplayMin != null ? m_DisplayMin : m_Min;
        }

        public Double getDisplayMax()
        {
            return m_DisplayMax != null ? m_DisplayMax : m_Max;
        }
    }
    
    //Generate plate overview by Java 2D.
    private abstract class _PlateBaseOverlayRenderer extends JComponent implements IImageOverlayRenderer {

        public _PlateBaseOverlayRenderer() {
            super();
        }

        /**
         * Both overlays use the default z-priority.
         */
        public int getZPriority() {
            return DEFAULT_ZPRIORITY;
        }
        
        // Draws a mini-map of the plate with the visible area while panning or scrolling
        protected void _drawSketch(Graphics2D g, Rectangle rc, Rectangle bufferedImageRect, double margin ) {
            
            // Shown while panning or while a scrollbar is held: a 100 px wide plate outline whose
            // height follows the plate aspect, with a box in the standard blue foreground colour
            // for the visible area. Example: 127760 by 85480 µm gives a 66 px tall outline.
            if( m_Center != null || m_ScrollActive ) {    
            
            	// dimensions of mini-plate
        		int minimapXOffset = 20;
        		int minimapYOffset = 20;
        		int minimapWidth = 100;
        		int minimapHeight = (int) (minimapWidth * m_PlateHeight / m_PlateWidth);
        		
            	// image mask scale factor
                double scaleFactorX = minimapWidth / rc.getWidth();
                double scaleFactorY = minimapHeight / rc.getHeight();
                
                // pixels per micron in mini-plate
                double pixelsForMicronX = minimapWidth / m_PlateWidth;
                double pixelsForMicronY = minimapHeight / m_PlateHeight;
                
                // location of canvas area
                int xpos = (int)(minimapXOffset - (rc.getX() * scaleFactorX));
                int ypos = (int)(minimapYOffset - (rc.getY() * scaleFactorY));
                
                // panel canvas dimension
                int panelWidth = (int)((double)PlateOverviewRenderer.this.getWidth() * scaleFactorX);
                int panelHeight = (int)((double)PlateOverviewRenderer.this.getHeight() * scaleFactorY);
                
                // dimension of entire canvas
            	int compositionWidth = 2*minimapXOffset + minimapWidth;
            	int compositionHeight = 2*minimapYOffset + minimapHeight;
            	
            	// draw the mask
            	g.setStroke(new BasicStroke(1));
            	g.setColor(Color.LIGHT_GRAY);
            	g.fillRect(0, 0, compositionWidth, compositionHeight);
            	g.setColor(Color.WHITE);
            	g.drawLine(compositionWidth, 0, compositionWidth, compositionHeight);
            	g.drawLine(0, compositionHeight, compositionWidth, compositionHeight);
            	
            	g.setColor(Color.YELLOW);
            	g.drawRect(minimapXOffset, minimapYOffset, minimapWidth, minimapHeight);
            	g.setColor(IUIResources.getStandardColor( IUIResources.StandardColor.BLUE_FOREGROUND ));
            	// Kept at least 2 px so the visible-area box stays visible when zoomed far in.
            	if( panelWidth < 2 ) 
            	    panelWidth = 2;
            	if( panelHeight < 2 )
            	    panelHeight = 2;
                g.drawRect(xpos, ypos, panelWidth, panelHeight);
                
                // draw wells
                PlateTypeConfigInfo info = ProtocolConfig.mapDeviceToPlateTypeConfigInfo( 
                    m_DrModel.getDRImageStack().getProtocol().getDevice() 
                );
                
                // Well outlines follow the plate type of the protocol's device, converted from
                // micrometres to mini-map pixels, each centred on the origin plus its column or
                // row spacing.
                double startX = pixelsForMicronX * info.getWellOriginX_um();
                double startY = pixelsForMicronY * info.getWellOriginY_um();
                double width = pixelsForMicronX * info.getWellSizeX_um();
                double height = pixelsForMicronY * info.getWellSizeY_um();
                double spacingX = pixelsForMicronX * info.getWellSpacingX_um();
                double spacingY = pixelsForMicronY * info.getWellSpacingY_um();

                
                _PlateBaseWell tempWell = m_WellList.elementAt(0);
                for(int col = 0; col < info.getColumns(); ++col)
                {
                    for( int row = 0; row < info.getRows(); ++row)
                    {
                        double x = (double)minimapXOffset + startX + (col * spacingX) - (0.5 * width);
                        double y = (double)minimapYOffset + startY + (row * spacingY) - (0.5 * height);
                        WellInfo wellInfo = m_DrModel.getWellInfoMap().get( tempWell.getWellId() );
                        
                        g.setColor(((_PlateIndexWell)tempWell).color);

                        if( wellInfo.getWellShape() == WellInfo.WELL_SHAPE_SQUARE )
                        {
                            g.drawRect((int)x, (int)y, (int)width, (int)height);
                        }
                        else
                        {
                            g.drawOval((int)x, (int)y, (int)width, (int)height);
                        }

                    }
                }
            }
        }

        /**
         * Label font size follows the first well's width: above 30 px it is 12, above 15 px 10,
         * above 5 px 8, else 4. Row labels sit in a column left of the first well and column
         * labels in a row above it, each kept at least a few percent inside the frame edge.
         */
        protected void _drawLabels(Graphics2D g) {

            // Draw labels
            g.setColor(UIManager.getColor("text"));
            Font bf = IUIResources.getStandardFont( IUIResources.StandardFont.BOLD );
            if( m_WellList != null && m_WellList.size() > 0 ) {
                _PlateBaseWell well = m_WellList.elementAt(0);
                int min_fsize = 12;
                int fsize = min_fsize;
                if ( well.Width > 30 )
                    fsize = 12;
                else if ( well.Width <= 30 && well.Width > 15 )
                    fsize = 10;
                else if ( well.Width <= 15 && well.Width > 5 )
                    fsize = 8;
                else
                    fsize = 4;
             
                Font ssf = IUIResources.getCustomFont( IUIResources.StandardFont.BOLD , fsize);
                g.setFont(ssf);
                int x = Math.max( PlateOverviewRenderer.this.getAdjOriginalStartX() + (int)((float)PlateOverviewRenderer.this.getAdjFrameWidth() * 0.03),
                        PlateOverviewRenderer.this.m_WellList.elementAt(0).StartX - (int)((float)PlateOverviewRenderer.this.getAdjFrameWidth() * 0.06) );
                int y = Math.max( PlateOverviewRenderer.this.getAdjOriginalStartY() + (int)((float)PlateOverviewRenderer.this.getAdjFrameHeight() * 0.06),
                        PlateOverviewRenderer.this.m_WellList.elementAt(0).StartY - (int)((float)PlateOverviewRenderer.this.getAdjFrameWidth() * 0.03) );
            
                // column labels
                for(int i=0; i<PlateOverviewRenderer.this.m_Cols; i++){
                    // Column labels start at 35% of each first-row well's width; row labels sit at
                    // 65% of each first-column well's height.
                    well = PlateOverviewRenderer.this.m_WellList.elementAt(i);
                    g.drawString(well.ColLabel, well.StartX + (int)((float)well.Width * 0.35), y );
                }

                // row labels
                for(int i=0; i<PlateOverviewRenderer.this.m_Rows; i++){
                    well = PlateOverviewRenderer.this.m_WellList.elementAt(i*PlateOverviewRenderer.this.m_Cols);
                    g.drawString(well.RowLabel, x, well.StartY + (int)((float)well.Height * 0.65));
                }
            }
        }

        /**
         * Draws a gray rounded frame and a plate-coloured inner rectangle inset by 2 px; corner
         * arcs are 1/50 of the frame size, and the adjusted getters enlarge the frame with the
         * montage well scale.
         */
        protected void _drawFrame( Graphics2D g ) {
            //Create the appearence of a physical plate by using two rectangle to form a frame surrounding the well plate
            //Draw the very back (fill) rectangle
            int border = 2;
            
            g.setColor( Color.gray );
            g.fillRoundRect(PlateOverviewRenderer.this.getAdjOriginalStartX(), PlateOverviewRenderer.this.getAdjOriginalStartY(),
            		PlateOverviewRenderer.this.getAdjFrameWidth(), PlateOverviewRenderer.this.getAdjFrameHeight(),
            		PlateOverviewRenderer.this.getAdjFrameWidth()/50, PlateOverviewRenderer.this.getAdjFrameHeight()/50);

            //Draw the inner rectangle in the plate color
            g.setColor( IUIResources.getPlateGraphicsColor() );
            g.fillRoundRect(PlateOverviewRenderer.this.getAdjOriginalStartX() + border, PlateOverviewRenderer.this.getAdjOriginalStartY() + border,
            		PlateOverviewRenderer.this.getAdjFrameWidth() - border*2, PlateOverviewRenderer.this.getAdjFrameHeight() - border*2,
            		PlateOverviewRenderer.this.getAdjFrameWidth()/50, PlateOverviewRenderer.this.getAdjFrameHeight()/50);
        }

        /**
         * Outlines in red the well chosen in the composite data review renderer's model, or only
         * its current field in all-fields mode, and restores the previous colour and stroke at the
         * end; skipped when well outlines are off.
         */
        protected void _highlightSelectedWell( Graphics2D g ) {

            if( ! m_MontageModel.isDrawWellOutline() ) return;
            
            int offset = 2;
            int h_margin = 1;
            
            Color c = g.getColor();
            Stroke s = g.getStroke();
            
            DataReviewCompositeRenderer dlg = (DataReviewCompositeRenderer)
                ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_DATAREVIEW_RENDERER);
            if( dlg != null ) {
                String id = dlg.getDataReviewModel().getDRWellId();
                if( id != null && ! id.isEmpty() ) {
                    _PlateBaseWell wll = m_WellMap.get( id );
                    if( wll != null ) {
                        g.setColor( Color.red );
                        g.setStroke( new BasicStroke( offset ) );
                        
                        if( m_DrModel.isDisplayAllFields() ) {
                            
                            int fieldIndex = dlg.getDataReviewModel().getDRFieldIndex();
                            FieldSetupModel model = new FieldSetupModel( 
                                    m_DrModel.getDRImageStack().getProtocol()
                            );

                            Vector<Vector<Double>> panelOffsets = model.getPanelOffsets();
                            
                            double w = m_FrameWidth / m_PlateWidth;
                            double h = m_FrameHeight / m_PlateHeight;
                            double panelW = model.getPanelWidthInMicron() * w;
                            double panelH = model.getPanelHeightInMicron() * h;
                            
                            Map<String,Rectangle> panelBounds = _getPanelBounds( 
                                    panelOffsets, wll, w, h, panelW, panelH
                            );
                            
                            // Panel keys use the same "wellId.field" form as _getPanelBoundMap.
                            Rectangle r = panelBounds.get( String.format( "%s.%d", wll.getWellId(), fieldIndex ) );
                            
                            if( r != null ) {
                                g.drawRect( r.x - h_margin, r.y - h_margin, r.width + h_margin, r.height + 2 * h_margin ); 
                            }
                            
                        } else {
                            g.drawRect( wll.StartX - h_margin, wll.StartY - h_margin, wll.Width + h_margin, wll.Height + 2 * h_margin ); 
                        }
                    }
                }
            }
            
            g.setStroke( s );
            g.setColor( c );
        }

    }
    
    private class _PlateIndexOverlayRenderer extends _PlateBaseOverlayRenderer {

        private _PlateIndexOverlayRenderer() {
            super();
        }
        
        /**
         * Sizes the frame to the canvas rectangle keeping the plate aspect, centres it, places the
         * wells, then draws frame, wells, fields, labels, fusion arcs, scale, mini-map and
         * selection in that order. Example: an 800 by 600 rectangle and ratio 85480 / 127760 ≈
         * 0.669 give 0.75 ≥ ratio, so the frame is 790 by 528 px, offset 5 and 36 px.
         */
        public void drawOverlay(Graphics2D g, Rectangle bounds, Rectangle rc, Rectangle bufferedImageRect, double margin ) 
        {                         
            if( m_DrModel.isThumbnails() ) return; // thumbnails are drawn by the thumbnail renderer
            
            GuiUtil.antiAlias( g );

            int W = rc.width;
            int H = rc.height;

            // adjust panel size based on padding
            if( W != 0 ) {
                
                // Account for plate aspect
                float _m_PlateRatio = m_PlateHeight / m_PlateWidth;
                if( ((float) H) / W >= _m_PlateRatio ) {
                    // Width of frame is maximal, and height is moderated by plate ratio
                    setFrameWidth(W - 10);
                    setFrameHeight((int) (m_FrameWidth * _m_PlateRatio));

                } else {   
                    // height of frame is maximal, and width is moderated by plate ratio   
                    setFrameHeight(H - 10);
                    setFrameWidth((int) (m_FrameHeight / _m_PlateRatio));
                } 
                
            } else {
                setFrameWidth( 0 );
                setFrameHeight( 0 );
            }
            
            setOriginalStartX( rc.x + (W - m_FrameWidth) / 2 );
            setOriginalStartY( rc.y + (H - m_FrameHeight) / 2);
            //Create the appearence of a physical plate by using two rectangle to form a frame surrounding the well plate
            _drawFrame( g );
            // Positions are recomputed on every paint, and the hit tests read them.
            _setWellsPosition(); //Calculate well position
            //Plate outlines
          
            _drawWellList( g, rc, margin, true );
            // The first pass (empty = true) may also fill empty wells and fields; this second pass
            // paints only coloured ones on top.
            _drawWellList( g, rc, margin, false ); //Redraw well list in case some control fill shape covers some
            _drawLabels(g);
            _drawSelectionArc(g);
            _drawScale(g);
            _drawSketch( g, rc, bufferedImageRect, margin );
            _highlightSelectedWell( g );
        }

        /**
         * The scale is drawn at font size 12 and the previous font restored.
         */
        private void _drawScale( Graphics2D g ) {

            Font f = g.getFont();
            g.setFont( f.deriveFont( 12F ) );
            if ( m_Scale != null )
            {
                if( m_Scale.getStyle() == IJyHeatMapScale.Style.MARKERS )
                {
                    _drawScaleMarkers( g );

                } else {
                    _drawScaleBar( g );
                }
            }
            g.setFont( f );
        }

        /**
         * Fills the scale rectangle with a gradient built from the scale's colour stops, then
         * draws the labels and, for a ValueColorScale, the main label; LinearGradientPaint throws
         * IllegalArgumentException unless there are at least two stops with increasing fractions.
         */
        private void _drawScaleBar( Graphics2D g )
        {
            float[] fractions = new float[ m_Scale.getColors().size() ];
            Color[] colors = new Color[ m_Scale.getColors().size() ];
            int i = 0;
            for( Map.Entry<Float,Color> e : m_Scale.getColors() )
            {
                fractions[i] = e.getKey();
                colors[ i++ ] = e.getValue(); 
            }
            
            LinearGradientPaint paint;
            if( m_Scale.getOrientation() == IJyHeatMapScale.Orientation.HORIZONTAL )
            {
                paint = new LinearGradientPaint( 
                        0.0f, 0.0f,
                        m_Scale.getSize().width, 0.0f,
                        fractions, 
                        colors 
                    );

            } else {
                paint = new LinearGradientPaint( 
                        0.0f, 0.0f,
                        0.0f, m_Scale.getSize().height,
                        fractions, 
                        colors 
                    );
            }
                
            g.setPaint( paint );
            
            g.fill( new Rectangle( m_Scale.getLocation(), m_Scale.getSize() ) );
            Dimension d = m_Scale.getSize();
            Point p = m_Scale.getLocation();
            int x = p.x;
            int y = p.y;
            
            FontMetrics fm = g.getFontMetrics();
            for( Map.Entry<Float,String> e : m_Scale.getLabels() )
            {
                int _x, _y;
                
                // Vertical scales put labels 30 px right of the bar at their fraction of its
                // height; horizontal ones centre each label at its fraction of the width, 30 px
                // below the top.
                if( m_Scale.getOrientation() == IJyHeatMapScale.Orientation.VERTICAL )
                {
                    _x = p.x + 30;
                    _y = p.y + (int)( d.height * ( e.getKey() ) );
                    
                } else {
                    int w = fm.stringWidth( e.getValue() );
                    _x = p.x + (int)( d.width * ( e.getKey() ) ) - w / 2;
                    _y = p.y + 30;
                }
                
                g.setColor( UIManager.getColor("text") );
                g.drawString( e.getValue(), _x, _y );
            }
            
            // The main label is centred on the bar, also 30 px below its top.
            if( m_Scale instanceof ValueColorScale )
            {
                int w = fm.stringWidth( ((ValueColorScale)m_Scale).getMainLabel() );
                int _x = p.x + (int)( d.width * (0.5) ) - w / 2;
                int _y = p.y + 30;

                g.setColor( UIManager.getColor("text") );
                g.drawString( ((ValueColorScale)m_Scale).getMainLabel(), _x, _y );
            }
        }
        

        /**
         * Draws a 24 px circle per colour stop centred on its fraction position, then the labels;
         * horizontal scales lift the circles 15 px and put labels 25 px below the scale top.
         */
        private void _drawScaleMarkers( Graphics2D g )
        {

            Dimension d = m_Scale.getSize();
            Point p = m_Scale.getLocation();
            int x = p.x;
            int y = p.y;
            
            if( m_Scale.getOrientation() == IJyHeatMapScale.Orientation.VERTICAL )
            {
                x += 15;

            } else {
                y -= 15;
            }
            
            for( Map.Entry<Float,Color> e : m_Scale.getColors() )
            {
                if( m_Scale.getOrientation() == IJyHeatMapScale.Orientation.VERTICAL )
                {
                    y = p.y + (int)( d.height * ( e.getKey() ) ) - 12;
                    
                } else {
                    x = p.x + (int)( d.width * ( e.getKey() ) ) - 12;
                }               
                
                g.setColor( e.getValue() );
                g.fill( new Ellipse2D.Float( x, y, 24, 24 ) );
            }

            // Draw labels
            for( Map.Entry<Float,String> e : m_Scale.getLabels() )
            {
                int _x, _y;
                
                if( m_Scale.getOrientation() == IJyHeatMapScale.Orientation.VERTICAL )
                {
                    _x = p.x + 35;
                    _y = p.y + (int)( d.height * ( e.getKey() ) );
                    
                } else {
                    _x = p.x + (int)( d.width * ( e.getKey() ) );
                    _y = p.y + 25;    
                }
                
                g.setColor( UIManager.getColor("text") );
                g.drawString( e.getValue(), _x, _y );
            }
        }
        
        /**
         * Circles each scanned fusable well in the selection colour with the 2 px stroke, starting
         * 1 px outside its top-left; that stroke stays set afterward.
         */
        private void _drawSelectionArc( Graphics2D g ) {
            g.setColor(s_WhiteWellColor);
    
            for( int i=0; i<PlateOverviewRenderer.this.m_WellList.size(); i++ ) {
                _PlateBaseWell wll = PlateOverviewRenderer.this.m_WellList.elementAt(i);
                
                if( wll.IsScannedWell && wll.isFusableWell ) {
                    g.setColor( m_UserWellSelectionColor );
                    g.setStroke( PlateOverviewRenderer.this.m_ScannedWellStroke );
                    g.drawArc( 
                            wll.StartX - (int)( PlateOverviewRenderer.this.m_ScannedWellStroke.getLineWidth() / 2 ), 
                            wll.StartY - (int)( PlateOverviewRenderer.this.m_ScannedWellStroke.getLineWidth() / 2 ), 
                            wll.Width + (int)( PlateOverviewRenderer.this.m_ScannedWellStroke.getLineWidth() / 2 ), 
                            wll.Height + (int)( PlateOverviewRenderer.this.m_ScannedWellStroke.getLineWidth() / 2 ),
                            0, 360);
                    
                } else {
                    g.setColor(s_WhiteWellColor);
                }
            }
        }

        /**
         * Draws every well with well info, filled in its colour in well mode and outlined in
         * all-fields mode, with id labels when zoomed in, then fills each field panel in
         * all-fields mode; bFoundData decides whether the no-images message appears.
         */
        private void _drawWellList( Graphics2D g, Rectangle rc, double margin, boolean empty ) 
        {
            g.setColor(s_WhiteWellColor);
            
            boolean bFoundData = false;

            boolean pointList = ( m_DrModel != null 
                                    && m_DrModel.getDRImageStack() != null
                                    && m_DrModel.getDRImageStack().getProtocol() != null ) ? 
                                        m_DrModel.getDRImageStack().getProtocol().isPointList() 
                                        : false;

            for( int i=0; i<PlateOverviewRenderer.this.m_WellList.size(); i++ ) {
                _PlateBaseWell wll = PlateOverviewRenderer.this.m_WellList.elementAt(i);
                
                WellInfo wi = PlateOverviewRenderer.this.m_DrModel.getWellInfoMap().get( wll.getWellId() );
                if( wi != null ) {
                    
                    g.setColor( ((_PlateIndexWell)wll).color );
                    // Colours are compared by reference with Color.white, which every unset well
                    // and field uses, so a colour map entry that merely equals white still counts
                    // as data.
                    if(g.getColor() != Color.white) bFoundData = true;

                    // White wells are drawn only in the empty pass and only when empty fields are
                    // shown.
                    if(g.getColor() != Color.white || ( PlateOverviewRenderer.this.m_MontageModel.isDrawEmptyFields() && empty ) ) {
                            
                        if( wi.getWellShape() == WellInfo.WELL_SHAPE_SQUARE ) {
                            if( ! PlateOverviewRenderer.this.m_DrModel.isDisplayAllFields() ) {
                                
                                g.fillRect(wll.StartX, wll.StartY, wll.Width, wll.Height);
                            
                            } else {
                                if( m_MontageModel.isDrawWellOutline() ) 
                                    g.drawRect(wll.StartX, wll.StartY, wll.Width, wll.Height);
                            }
                            
                        } else {
                            if( ! PlateOverviewRenderer.this.m_DrModel.isDisplayAllFields() ) {
                                
                                g.fillOval(wll.StartX, wll.StartY, wll.Width, wll.Height);
                            
                            } else {
                                if( m_MontageModel.isDrawWellOutline() )
                                    g.drawOval(wll.StartX, wll.StartY, wll.Width, wll.Height);
                            }
                        }
                    }
                    
                    int x = wll.StartX;
                    int y = wll.StartY;

                    // Labels sit up and left of the well by a quarter of the gap between spacing
                    // and inner well width, in pixels. Example: spacing 9000 µm and inner width
                    // 6000 µm at 0.01 px/µm move the label about 7.5 px.
                    int x0 = (int)( x - ( PlateOverviewRenderer.this.m_PlateTypeConfigInfo.getWellSpacingX_um() - wi.getInternalWellWidth_um() )
                            * (float) PlateOverviewRenderer.this.m_FrameWidth / PlateOverviewRenderer.this.m_PlateWidth * .25 );
                    int y0 = (int)( y - ( PlateOverviewRenderer.this.m_PlateTypeConfigInfo.getWellSpacingY_um() - wi.getInternalWellWidth_um() )
                            * (float) PlateOverviewRenderer.this.m_FrameHeight / PlateOverviewRenderer.this.m_PlateHeight * .25 );

                    if( m_MontageModel.isDrawWellOutline() && margin > m_MinScaleToDisplayLabel )
                    {
                        g.setColor(Color.gray);
                        
                        int min_fsize = 12;
                        int fsize = min_fsize;
                    
                        if( margin > m_MinScaleToDisplayLabel && margin < 4 ) fsize = 8;
                        else if( margin >= 4 && margin < 5 ) fsize = 10;
                        else if( margin >= 5 ) fsize = min_fsize;

                        Font ssf = IUIResources.getCustomFont( IUIResources.StandardFont.BOLD, fsize);
                     
                        g.setFont(ssf);
                        g.drawString(wll.getWellId(), x0, y0);
                    }
                }
            }
            
            if( PlateOverviewRenderer.this.m_DrModel.isDisplayAllFields() 
                    && m_DrModel.getDRImageStack() != null
                    && m_DrModel.getDRImageStack().getProtocol() != null ) {
                
                Map<String,Rectangle> panelMap = _getPanelBoundMap();
                
                for( int i = 0; i < m_WellList.size(); i ++ ) {
                    _PlateBaseWell wl = m_WellList.elementAt(i);
                    
                    WellInfo wi = m_DrModel.getWellInfoMap().get( wl.getWellId() );
                    if( wi != null ) {
                        for( int idx = 0; idx < wi.getCCDPanelVector().size(); idx ++ ) {
                            boolean isSel = wi.isFieldSelected(idx);
                            // Point-list protocols skip unselected fields; other protocols draw
                            // them white.
                            if( pointList && ! isSel ) continue;
                            
                            Rectangle r = panelMap.get( wl.getWellId() + "." + idx );

                            if( r != null ) {
                                // use the field color, white for unselected fields
                                Color c = ((_PlateIndexWell)wl).field_color.get( idx );
                                if( c == null || ! isSel ) c = Color.white;
                                
                                g.setColor( c );
                                if(g.getColor() != Color.white) bFoundData = true;

                                if(g.getColor() != Color.white 
                                  || ( PlateOverviewRenderer.this.m_MontageModel.isDrawEmptyFields() && empty ) ) {
                                    g.fillRect( r.x, r.y, r.width, r.height );
                                    g.setColor( Color.gray );
                                    g.drawRect( r.x, r.y, r.width, r.height ); 
                                }
                            }
                        }
                    }
                }
            }

            if (m_DrModel != null
                    && m_DrModel.getDRImageStack() != null 
                    && m_DrModel.getDRImageStack().getProtocol() != null ) {
                // The 2D notice appears only when more than one Z section exists.
                if (m_DrModel.getDRImageStack().getProtocol().isWavelength2D(m_DrModel.getDRChannelIndex())) {
                    int zslc = m_DrModel.getDRMaxNumberOfZSections();
                    if( zslc > 1 ) {
                        g.setFont(g.getFont().deriveFont(12F));
                        g.setColor(UIManager.getColor("text"));
                        g.drawString(TWOD_MSG, 20, 15);
                    }
                }
            }
            
            if(bFoundData == false){
                g.setFont(g.getFont().deriveFont(12F));
                g.setColor(UIManager.getColor("text"));
                g.drawString(NO_IMAGES_MSG, 20, 30);
            }
        }
    }

    private class _PlateThumbnailOverlayRenderer extends _PlateBaseOverlayRenderer {

        private _PlateThumbnailOverlayRenderer() {
            super();
        }

        /**
         * Same frame sizing as the heat-map overlay; without an image stack only the frame is
         * drawn.
         */
        public void drawOverlay(Graphics2D g, Rectangle bounds, Rectangle rc, Rectangle bufferedImageRect, double margin ) 
        {
            if( ! m_DrModel.isThumbnails() ) return; // heat maps are drawn by the index renderer

            int W = rc.width;
            int H = rc.height;

            // Account for plate aspect
            if( W != 0 ) {
                float _m_PlateRatio = m_PlateHeight / m_PlateWidth;
                if( ((float) H) / W >= _m_PlateRatio ) {
                    // Width of frame is maximal, and height is moderated by plate ratio
                    PlateOverviewRenderer.this.setFrameWidth(W - 10);
                    PlateOverviewRenderer.this.setFrameHeight((int) ((float)PlateOverviewRenderer.this.m_FrameWidth * _m_PlateRatio));

                } else {    
                    // height of frame is maximal, and width is moderated by plate ratio   
                    PlateOverviewRenderer.this.setFrameHeight(H - 10);
                    PlateOverviewRenderer.this.setFrameWidth((int) ((float)PlateOverviewRenderer.this.m_FrameHeight / _m_PlateRatio));
                } 
                
            } else {
                PlateOverviewRenderer.this.setFrameWidth(0);
                PlateOverviewRenderer.this.setFrameHeight(0);
            }
            
            PlateOverviewRenderer.this.setOriginalStartX(rc.x + (W - PlateOverviewRenderer.this.m_FrameWidth) / 2 );
            PlateOverviewRenderer.this.setOriginalStartY(rc.y + (H - PlateOverviewRenderer.this.m_FrameHeight) / 2);
            //Create the appearence of a physical plate by using two rectangle to form a frame surrounding the well plate
            _drawFrame( g );
            
            if( PlateOverviewRenderer.this.m_DrModel.getDRImageStack() == null ) return;
            
            _setWellsPosition(); //Calculate well position
            
            _drawWellList( g, margin, true );
            // Empty wells are filled under the thumbnails, and outlines are drawn over them in the
            // pass after.
            _drawThumbnails( g );
            _drawWellList( g, margin, false );
            _drawLabels(g);
            _drawSelectionArc(g);
            _drawSketch( g, rc, bufferedImageRect, margin );
            _highlightSelectedWell( g );
        }
        
        /**
         * Recomputes every well's fusion flag from the fusion list for the model's field, time and
         * Z, so the flags match that list, and boxes each scanned fusable well 2 px outside its
         * edges.
         */
        private void _drawSelectionArc( Graphics2D g ) {
            
            g.setColor( m_DefaultWellColor );
            FusedImageModel fModel = PlateOverviewRenderer.this.m_DrModel.getDRImageStack().getFusedImageModel();
            
            Vector<ScannedWellInfo> fusableWells = null;
            Vector<String> fusableStrings = null;
            if( fModel != null ) {
                // we have a valid model in the config
                fusableWells = fModel.getFusableWells();
                // create our reference vector for determining fusable wells
                fusableStrings = new Vector<String>();
                for( ScannedWellInfo wi : fusableWells ) {
                    fusableStrings.add( 
                            String.format( "%s.%d.%d.%d", wi.getWellId(), wi.getCurrentSelectedFieldIndex(), 
                                    wi.getCurrentSelectedTimePoint(), wi.getCurrentSelectedZIndex() )
                    );
                }
            }

            
            for( int i=0; i<PlateOverviewRenderer.this.m_WellList.size(); i++ ) {
                _PlateBaseWell wll = PlateOverviewRenderer.this.m_WellList.elementAt(i);
                String key = String.format( "%s.%d.%d.%d", 
                        wll.getWellId(), m_DrModel.getDRFieldIndex(), 
                        m_DrModel.getDRTimeIndex(), m_DrModel.getDRZIndex()
                );
                
                if( fusableWells != null && fusableStrings != null ) {
                    if( fusableStrings.contains( key ) ) {
                        wll.isFusableWell = true;
                        
                    } else {
                        wll.isFusableWell = false;
                    }
                    
                } else {
                    wll.isFusableWell = false;
                }
                
                if( wll.IsScannedWell && wll.isFusableWell ) {
                    g.setColor( m_UserWellSelectionColor );
                    g.setStroke( PlateOverviewRenderer.this.m_SelectedWellStroke );
                    g.drawRect( 
                            wll.StartX - 2, 
                            wll.StartY - 2, 
                            wll.Width + 4, 
                            wll.Height + 4
                    );
                    
                } else {
                    g.setColor( m_DefaultWellColor );
                }
            }
        }
        
        /**
         * Draws each well's thumbnail, or one per field in all-fields mode, through a colour model
         * built from the display scaling and the intensity window. The resizing queue is flushed
         * first; panels whose thumbnails need resampling set needResizing, and a _RedrawRequest is
         * then queued.
         */
        private void _drawThumbnails( Graphics2D g ) 
        {
            PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);

            Vector<WellInfo> wiv = PlateOverviewRenderer.this.m_DrModel.getWellInfoList();
            if( wiv == null ) return;
            
            boolean needResizing = false;

            Map<String,Rectangle> panelMap = _getPanelBoundMap();

            long ms1 = 0;
            long ms2 = 0;
            
            double perCt = 100.0 / wiv.size();
            int lastPct = 0;
            
            boolean bFoundData = false;
            
            ColorModel cm = ThumbnailInfo.getColorModel( 
                BoxerAppWindow.getDataReviewOverviewRenderer().getDisplayScalingModel().getColorMapModel(),
                PlateOverviewRenderer.this.m_DisplayMin, 
                PlateOverviewRenderer.this.m_DisplayMax
            );

            ConcurrencyManager.s_ThumbnailResizingQueue.flushQueue();
            g.setClip( 0, 0, PlateOverviewRenderer.this.getWidth(), PlateOverviewRenderer.this.getHeight() );

            // the well list does not match the well info list yet
            if( PlateOverviewRenderer.this.m_WellList.size() != wiv.size() ) return;
            
            // The well list and the model's well info list must line up index by index, so drawing
            // stops when their sizes differ.
            for( int i=0; i<wiv.size(); i++) {
                 _PlateBaseWell wll = PlateOverviewRenderer.this.m_WellList.elementAt(i);
                 WellInfo wi = wiv.elementAt(i);
                 if( PlateOverviewRenderer.this.m_DrModel.isDisplayAllFields() ) {
                     
                     Vector<CCDPanelInfo> panelVector = wi.getCCDPanelVector();

                     for(CCDPanelInfo CCDPanel: panelVector ){
                         
                         Rectangle r = panelMap.get( wll.getWellId() + "." + CCDPanel.getFieldIndex() );
                         // skip panels that are off the visible area
                         if( r.x + r.width < 0 || r.y + r.height < 0
                                 || r.x > PlateOverviewRenderer.this.getWidth() || r.y > PlateOverviewRenderer.this.getHeight() ) continue;
                         
                         // Panels wholly outside the panel area were skipped above; the times
                         // gathered here only feed the performance mark.
                         long time3 = System.currentTimeMillis();

                         // Reports whether the panel's thumbnail still needs resampling to this
                         // size.
                         boolean bRes = PlateOverviewRenderer.this.m_DrModel.generateNewThumbnail( r.width, r.height, 
                                 wi.getGEWellLabel(), CCDPanel );
                         
                         needResizing |= bRes;
                         BufferedImage image = CCDPanel.getScaledThumbnail( cm, PlateOverviewRenderer.this.m_DisplayMin, PlateOverviewRenderer.this.m_DisplayMax );
                         long time4 = System.currentTimeMillis();
                         ms1 += (time4-time3);

                         if( image != null ) {
                             long time5 = System.currentTimeMillis();

                             g.drawImage( image, r.x, r.y, r.width, r.height, this );
                             bFoundData = true;
                             long time6 = System.currentTimeMillis();
                             ms2 += (time6-time5); 
                         }
                     }
                     
                 } else {
                     PlateOverviewRenderer.this.m_DrModel.getDRChannel();
                     
                     // Well mode draws only the model's current field, scaled into the whole well
                     // rectangle; a field with an empty GUID has no image and is skipped.
                     CCDPanelInfo CCDPanel = wi.getCCDPanelVector().get( PlateOverviewRenderer.this.m_DrModel.getDRFieldIndex() );
                     if( CCDPanel.getGuid().isEmpty() ) continue;
    
                     boolean bRes = PlateOverviewRenderer.this.m_DrModel.generateNewThumbnail( wll.Width, wll.Height, 
                         wi.getGEWellLabel(), CCDPanel );
                     
                     needResizing |= bRes;
                     BufferedImage image = CCDPanel.getScaledThumbnail( cm, PlateOverviewRenderer.this.m_DisplayMin, PlateOverviewRenderer.this.m_DisplayMax );
                             
                     if( image != null ) {
                         g.drawImage( image, wll.StartX, wll.StartY, wll.Width, wll.Height, this );
                         bFoundData = true;
                     }
                 }

                 int curPct = (int)(i * perCt);
                 if( curPct != lastPct ) {
                     lastPct = curPct;
                 }
            } // for each well info in list

            if( needResizing ) {
                // some panels were resampled: enqueue a redraw request
                ConcurrencyManager.s_ThumbnailResizingQueue.put( new _RedrawRequest() );
            }
            
            // Same 2D notice as the heat-map overlay.
            if (PlateOverviewRenderer.this.m_DrModel.getDRImageStack().getProtocol()
                    .isWavelength2D(PlateOverviewRenderer.this.m_DrModel.getDRChannelIndex())) {
                int zslc = PlateOverviewRenderer.this.m_DrModel.getDRMaxNumberOfZSections();
                if( zslc > 1 ) {
                    g.setFont(g.getFont().deriveFont(12F));
                    g.setColor(UIManager.getColor("text"));
                    g.drawString(TWOD_MSG, 20, 15);
                }
            }
            
            if(bFoundData == false){
                g.setFont(g.getFont().deriveFont(12F));
                g.setColor(UIManager.getColor("text"));
                g.drawString(NO_IMAGES_MSG, 20, 30);
            }

            String fusem = "Drawing thumbnails, scaling time = " + ms1 + ", drawing time = " + ms2;
            pm.mark( fusem );
        }
        
        
        /**
         * With outlines on, scanned wells are outlined in yellow, or gray when pointed, by shape
         * in all-fields mode and always as rectangles in well mode; in the empty pass unscanned
         * wells get a white 3D fill when empty fields are shown, and id labels follow the heat-map
         * rules.
         */
        private void _drawWellList( Graphics2D g, double margin, boolean empty ) 
        {
            g.setColor(m_DefaultWellColor);
            for( int i=0; i<PlateOverviewRenderer.this.m_WellList.size(); i++ ){
                 _PlateBaseWell wll = PlateOverviewRenderer.this.m_WellList.elementAt(i);
                 WellInfo wi = PlateOverviewRenderer.this.m_DrModel.getWellInfoMap().get( wll.getWellId() );
                 if( wi != null ) {
                     if(wll.IsScannedWell){
                         if( PlateOverviewRenderer.this.m_MontageModel.isDrawWellOutline() ) {
                             if( wll.Col == m_CurrentPointedCol && wll.Row == m_CurrentPointedRow) {
                            	 g.setColor(m_CurrentPointedWellColor);
                                 g.setStroke( PlateOverviewRenderer.this.m_ScannedWellStroke );
                             }
                             else {
                            	 g.setColor(m_ScannedWellColor);
                                 g.setStroke( PlateOverviewRenderer.this.m_ScannedWellStroke );
                             }
                             
                             if( PlateOverviewRenderer.this.m_DrModel.isDisplayAllFields() ) {

                                 if( wi.getWellShape() == WellInfo.WELL_SHAPE_SQUARE ) {
                                     g.drawRect(wll.StartX, wll.StartY, wll.Width, wll.Height);
                                 }
                                 else{
                                     g.drawOval(wll.StartX, wll.StartY, wll.Width, wll.Height);
                                 }
                             } else {
                                 g.drawRect(wll.StartX, wll.StartY, wll.Width, wll.Height);
                             }
                         }
                         
                     } else if( PlateOverviewRenderer.this.m_MontageModel.isDrawEmptyFields() && empty ) {
                         g.setColor(m_DefaultWellColor);
                         g.fill3DRect(wll.StartX, wll.StartY, wll.Width, wll.Height, true);
                     }
                     
                     int x = wll.StartX;
                     int y = wll.StartY;

                     int x0 = (int)( x - ( PlateOverviewRenderer.this.m_PlateTypeConfigInfo.getWellSpacingX_um() - wi.getInternalWellWidth_um() )
                             * (float) PlateOverviewRenderer.this.m_FrameWidth / PlateOverviewRenderer.this.m_PlateWidth * .25 );
                     int y0 = (int)( y - ( PlateOverviewRenderer.this.m_PlateTypeConfigInfo.getWellSpacingY_um() - wi.getInternalWellWidth_um() )
                             * (float) PlateOverviewRenderer.this.m_FrameHeight / PlateOverviewRenderer.this.m_PlateHeight * .25 );

                     if( m_MontageModel.isDrawWellOutline() && margin > m_MinScaleToDisplayLabel ) {
                         
                         g.setColor(Color.gray);
                         
                         int min_fsize = 12;
                         int fsize = min_fsize;
                     
                         if( margin > m_MinScaleToDisplayLabel && margin < 4 ) fsize = 8;
                         else if( margin >= 4 && margin < 5 ) fsize = 10;
                         else if( margin >= 5 ) fsize = min_fsize;

                         Font ssf = IUIResources.getCustomFont( IUIResources.StandardFont.BOLD, fsize);
                      
                         g.setFont(ssf);
                         g.drawString(wll.getWellId(), x0, y0);
                     }
                 }
            }
        }
    }
}
