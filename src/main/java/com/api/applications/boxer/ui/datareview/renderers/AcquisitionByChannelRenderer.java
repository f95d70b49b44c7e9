/*
 * Shows one live image viewer per selected acquisition channel, laid out in a grid of rows by
 * columns that fills as a plate scan delivers images. The toolbar's wavelength chooser drives
 * refresh(). That method reuses or builds a SingleChannelViewer for each selected channel key,
 * pads any free grid slots with placeholder viewers, and keeps them all in m_RendererContainer.
 * Scan events arrive in imageAcquirationStatusChanged, which builds a key from the scanner image
 * and hands it to a _DrawingJob; the job titles the viewer stored under that key and pushes the
 * image through _updateImageInView on the Swing event thread. Focus, zoom and panning stay in step
 * across the viewers through property-change events on each viewer's proxy model and the shared
 * ZoomModel.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.ScannedWellInfo;
import com.api.applications.boxer.data.WavelengthVisualItem;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.WavelengthChooserEvent;
import com.api.applications.boxer.listeners.ImageViewWavelengthChooserListener;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.ui.actions.ImageTranslateAction;
import com.api.applications.boxer.ui.datareview.models.DataReviewByChannelModel;
import com.api.applications.boxer.ui.datareview.models.DataReviewByChannelProxyModel;
import com.api.applications.boxer.ui.datareview.models.DataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.StatusBarModel;
import com.api.applications.boxer.ui.dialogs.DisplayScalingDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.applications.boxer.ui.imageviewers.MultiImageMasterToolBar;
import com.api.applications.boxer.ui.imageviewers.RendererContainer;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerMouseAdapter;
import com.api.applications.boxer.ui.imageviewers.ViewerPopupMenu;
import com.api.applications.boxer.ui.imageviewers.ViewerStatusBar;
import com.api.applications.boxer.ui.imageviewers.ViewerToolBarController;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.panels.utils.DataReviewTransferHandler;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImage;
import com.api.image.formats.ScannerImage;
import com.api.iwl.util.AbstractBackgroundQueueConsumer;
import com.api.iwl.util.BackgroundProcessingQueue;
import com.api.iwl.util.GuiUtil;
import com.api.iwl.util.PerfUtil;
import com.api.scripting.IJySettings;
import com.api.scripting.impl_p.JySettings;
import com.api.tools.ZoomModel;
import com.api.tools.roi.ImageRoiTool;
import com.api.ui.components.ImageCanvas;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;

/**
 * Acts as the multi-viewer container, the panel provider for the master toolbar, the chooser
 * listener, the scan listener and the focus listener at once, so every one of those callbacks
 * works on the same m_RendererContainer.
 */
public class AcquisitionByChannelRenderer extends BaseRenderer 
                                          implements IMultipleRendererContainer, 
                                                     ImageViewWavelengthChooserListener, 
                                                     IViewerImagePanelProvider,
                                                     ImageAcquirationEventListener,
                                                     PropertyChangeListener {
    

	/* (non-Javadoc)
	 * @see com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider#asListOfViewerPanels()
	 */
	public List<? extends ViewerImagePanel> asListOfViewerPanels()
	{
		// Returns the same list as getAllImagePanels; both read the live container, so callers see
		// whatever refresh, refreshLayout or transferObject last stored there.
		return m_RendererContainer.asListOfViewerPanels();
	}

	
    //////////////////////////////////////////
    public    BoxerAppWindow                                                          m_MainFrame;
    /**
     * Built in the constructor, locked again after every refresh, and unlocked only when
     * _DrawingJob has put a scanner image into the tools.
     */
    public    MultiImageMasterToolBar                                                 m_MasterToolBar;
    /**
     * Holds the viewer grid; its GridLayout is rebuilt from m_CurrentRow by m_CurrentCol in
     * refresh, refreshLayout and transferObject.
     */
    public    JPanel                                                                  m_WorkingPanel;
    /**
     * Maps each renderer key to its viewer; channel keys look like "label | index" and placeholder
     * keys like "Empty | n". refresh replaces the whole container when the scanner image object
     * changes.
     */
    public    RendererContainer                                                       m_RendererContainer;
    /**
     * Grid rows and columns start at 1 by 1; their product is the number of slots refresh fills,
     * e.g. 2 by 2 gives 4 viewers.
     */
    public    int                                                                     m_CurrentRow = 1;
    public    int                                                                     m_CurrentCol = 1;
    /**
     * Last channel list seen by setFilterNameList. It starts as a one-element array holding null,
     * so the first call counts as a change for any list: either the lengths differ, or equals
     * against null returns false.
     */
    public    String[]                                                                m_LastFilterLength = new String[1];
    /**
     * Fetched from the main window the first time a plate-scan panel image arrives.
     */
    public    ScanManager                                                             m_ScanManager;
    /**
     * Image taken from the scan manager for each centre-Z panel image; refresh compares it by
     * reference against m_LastScannerImage.
     */
    public    ScannerImage                                                            m_ScannerImage;
    /**
     * Scanner image that refresh last built viewers for; a different object makes refresh release
     * and rebuild every viewer.
     */
    public    ScannerImage                                                            m_LastScannerImage;
    /**
     * Image stack that clearPanelsContent last cleared for; panels are blanked only when the
     * current stack is a different object.
     */
    public    ImageStack                                                              m_LastImageStack = null;
    /**
     * One adapter shared by the working panel and every channel viewer's panel, so refresh
     * detaches it explicitly before releasing a viewer.
     */
    private   ViewerMouseAdapter                                                      m_MouseAdapter = null;
    /**
     * Shared by every viewer; while it is enabled, dragging does not pan the image.
     */
    private   ImageRoiTool                                                            m_ImageRoiTool = null;
    /**
     * Its title is rewritten by updateTitleBar with the well, field and, when scheduled, the time
     * point.
     */
    private   TitledBorder                                                            m_TitledBorder;
    /**
     * Master model: every channel viewer gets a DataReviewByChannelProxyModel wrapping it, and
     * updatePanelImages and the scan handler write the well, field and time indices here.
     */
    private   DataReviewViewerModel                                                   m_DrModel;
    private   ViewerStatusBar                                                         m_StatusBar;
    /**
     * Set on every channel viewer's panel; once a panel has zoom set, _updateImageInView takes its
     * scale from here.
     */
    private   ZoomModel                                                               m_ZoomModel;
    /**
     * Follows the focused viewer: propertyChange hands it that viewer's panel whenever focus
     * moves.
     */
    private   DisplayScalingDialog                                                    m_VisualsDialog;

    /**
     * Cleared by _ImagePositionListener while it pushes a centre or scale change to the other
     * panels, so the events those panels raise return at once instead of propagating again.
     */
    public    boolean                                                                 m_ZoomIsListening = true;

    /**
     * Static, never reset and incremented once per placeholder, so each "Empty | n" key is unique
     * across all calls and instances.
     */
    private   static int                                                              s_KeyCode = 0;
	
    // this is a very simple queue to hold jobs to be processed by the drawing background thread
    private   BackgroundProcessingQueue                                               m_DrawingQueue = new BackgroundProcessingQueue( "AcquisitionRendererDrawingQueue" );

	
    /**
     * constructor.
     * @param mainFrame instance to <code>BoxerAppWindow</code>
     */
    protected AcquisitionByChannelRenderer( BoxerAppWindow mainFrame ) {
        super();

        setLayout( new BorderLayout());
        m_MainFrame = mainFrame;
        // The by-channel model is the master that every proxy model created in refresh wraps.
        m_DrModel = new DataReviewByChannelModel();
        m_RendererContainer = new RendererContainer();
        m_ZoomModel = new ZoomModel();
        m_ImageRoiTool = new ImageRoiTool( this );
        m_VisualsDialog = new DisplayScalingDialog( m_MainFrame, true, null, true );

        // toolbar
        m_MasterToolBar = new MultiImageMasterToolBar( m_MainFrame, this, this, this, this );       
        m_MasterToolBar.addTableControl( true );
        m_MasterToolBar.addZoomControls( false );
        m_MasterToolBar.addSingleChannelWavelengthControl();
        // Wavelength selection changes arrive in selectedFilterInfoChanged, which rebuilds the
        // grid through refresh.
        m_MasterToolBar.getWavelengthChooser().addImageViewWavelengthChooserListener( this );
        m_MasterToolBar.addVisualsControl( new _VisualsButtonListener());
        m_MasterToolBar.addScaleBarControl();
        m_MasterToolBar.addCrossHairControl( this );
        m_MasterToolBar.addExportControls( this, false );
        m_MasterToolBar.addContrastControl();
        m_MasterToolBar.addDnDSupport(); // drag and drop support for wavelength menu
        m_MasterToolBar.addRefreshRateControl();
        
        // Stays locked until the first scanner image reaches the tools in _DrawingJob.
        m_MasterToolBar.lockUI();
        add( m_MasterToolBar, "First" );
        
        // viewer
        m_MouseAdapter = new _AcqViewerMouseAdapter( this );
        m_WorkingPanel = new JPanel(); 
        m_WorkingPanel.addMouseListener( m_MouseAdapter );
        m_WorkingPanel.addMouseWheelListener( m_MouseAdapter );
        m_WorkingPanel.setLayout( new BorderLayout());
        m_TitledBorder = new TitledBorder( GuiUtil.emptyBorder, " " ); // non-empty content is needed to properly set the title
        m_WorkingPanel.setBorder( m_TitledBorder ); // for the title
        add( m_WorkingPanel, "Center" );
        // Focus changes raised on the master model reach propertyChange, like those raised on each
        // channel proxy.
        m_DrModel.addPropertyChangeListener( this );
        
        // status bar
        m_StatusBar = new ViewerStatusBar();
        m_StatusBar.setBorder( BorderFactory.createLoweredBevelBorder());
        add( m_StatusBar, "South" );

        // Builds the initial 1 by 1 grid; if no wavelength is selected yet, its one slot gets an
        // Empty placeholder.
        refresh();
        
    }

    
    /* (non-Javadoc)
	 * @see com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider#clearPanelsContent()
	 */
	public void clearPanelsContent()
	{
        // The work touches Swing components, so it must run on the event dispatch thread.
        Runnable doWorkRunnable = new Runnable() {
            public void run() 
            {
            	updateTitleBar();
            	// Compared by reference: while the same stack stays current, only the title is
            	// refreshed and images are kept.
            	if ( m_LastImageStack != ImageStackConfig.getCurrentImageStack())
            	{
            		m_LastImageStack = ImageStackConfig.getCurrentImageStack();
        			// A NoSuchElementException from the container ends the whole clear, so panels
        			// after the failing key keep their images.
        			for ( String pKey : m_RendererContainer.keySet())
        			{
        				try
        				{
        					ISingleRendererContainer container = m_RendererContainer.get( pKey );
        					if ( container != null )
        					{
        						ViewerImagePanel viewerPanel = container.getFocusedImagePanel();
        						// Clearing the zoom flag makes _updateImageInView fit the next
        						// image anew instead of reusing the shared zoom.
        						viewerPanel.set5DImage( null );
        						viewerPanel.setZoomSet( false );
        					}
        				}
        				catch( NoSuchElementException nsee )
        				{
        					Debug.warn( "clearPanelsContent: NoSuchElement exception" );
        					return;
        				}
        			}
        			return;
            		
            	}
            }
        };
    
        // Runs inline when already on the event thread, so the caller sees the cleared panels at
        // once; otherwise the work is queued.
        if ( SwingUtilities.isEventDispatchThread())
        {
	        doWorkRunnable.run();
        }
        else SwingUtilities.invokeLater( doWorkRunnable );

	}
	
	/*
	 *  (non-Javadoc)
     * @see com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer#getActionableRenderers()
     */
    public List<ISingleRendererContainer> getActionableRenderers()
    {
        return m_RendererContainer.getAllRenderers();
    }

    /* (non-Javadoc)
     * @see com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer#getAllImagePanels()
     */
    public List<ViewerImagePanel> getAllImagePanels()
    {
        return m_RendererContainer.asListOfViewerPanels();
    }

    
    /* (non-Javadoc)
     * @see com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer#getAllRenderers()
     */
    public List<ISingleRendererContainer> getAllRenderers()
    {
        return m_RendererContainer.getAllRenderers();
    }
    

    
    /** 
     * method which returns the number of columns in grid layout
     * @return columns number for layout
     */
    public int getCurrentCols(){
        return m_CurrentCol;
    }

    /** 
     * method which returns the number of rows in grid layout
     * @return rows number for layout
     */
    public int getCurrentRows(){
        return m_CurrentRow;
    }

    /* (non-Javadoc)
     * @see com.api.applications.boxer.ui.datareview.renderers.IDataReviewRenderer#getDataReviewModel()
     */
    public IDataReviewViewerModel getDataReviewModel()
    {
        return m_DrModel;
    }


    public Set<Map.Entry<String,ISingleRendererContainer>> getEntrySet()
    {
        return m_RendererContainer.getEntrySet();
    }
    
	
    public Vector<WavelengthVisualItem> getFilterNameList()
    {
    	return m_MasterToolBar.getWavelengthChooser().getDisplayFilterSetList();
    }

    
    /* (non-Javadoc)
	 * @see com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider#getFocusedImagePanel()
	 */
	public ViewerImagePanel getFocusedImagePanel()
	{
		// Each call to getFocusedRenderer can mark the first viewer focused when none is, so this
		// getter may change focus state.
		if ( getFocusedRenderer() == null ) return null;
		return getFocusedRenderer().getFocusedImagePanel();
	}
	
	
	/* (non-Javadoc)
	 * @see com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer#getFocusedRenderer()
	 */
	public ISingleRendererContainer getFocusedRenderer() 
	{
		ISingleRendererContainer focusedRenderer = null;
		// The first viewer whose model reports focus is returned, in the container's iteration
		// order.
		for ( ISingleRendererContainer renderer : m_RendererContainer.values())
		{
			if ( renderer.getDataReviewModel().isFocusWindow())
			{
				return renderer;
			}
		}
		
		// if there is no focused renderer, use the first one by default
		if ( m_RendererContainer.size() > 0 ) 
		{
			// With no focused viewer, the first in iteration order is marked focused. For channel
			// viewers, whose proxy models this class listens to, that fires propertyChange and
			// moves the border and tools too. An empty container yields null.
			focusedRenderer = (ISingleRendererContainer) m_RendererContainer.values().toArray()[0];
			focusedRenderer.getDataReviewModel().setFocusWindow( true );
		}
		return focusedRenderer;

	}
    

	 /* (non-Javadoc)
     * @see com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer#getImageRoiTool()
     */
    public ImageRoiTool getImageRoiTool()
    {
        return m_ImageRoiTool;
    }

	
    public MultiImageMasterToolBar getMultiMasterToolBar()
    {
        return m_MasterToolBar;
    }

    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // fixed height, allow width to float
        return new Dimension( super.getPreferredSize().width, 760 );
    }
    
    
    /* (non-Javadoc)
     * @see com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer#getRenderer(java.lang.String)
     */
    public ISingleRendererContainer getRenderer( String pkey )
    {
        // Returns the viewer stored under the key, as kept in the container.
        return m_RendererContainer.getRenderer( pkey );
    }

	/* (non-Javadoc)
	 * @see com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider#getToolbar()
	 */
	public MultiImageMasterToolBar getToolbar()
	{
	    return m_MasterToolBar;
	}
	
	
	public ViewerPopupMenu getViewerPopupMenu()
	{
		// The popup menu belongs to the shared mouse adapter, so every viewer in the grid uses the
		// same menu.
		return m_MouseAdapter.getViewerPopupMenu();
	}

	
	
	/* (non-Javadoc)
	 * @see com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider#getZoomModel()
	 */
	public ZoomModel getZoomModel()
	{
		return m_ZoomModel;
	}

	
	/* (non-Javadoc)
	 * @see com.api.icsconnector.events.ImageAcquirationEventListener#imageAcquirationStatusChanged(com.api.icsconnector.events.ImageAcquirationEvent)
	 */
	public void imageAcquirationStatusChanged( ImageAcquirationEvent evt )
	{
        // Start time for the slow-event log at the end, which reports any event taking more than 2
        // ms.
        long stTime = System.currentTimeMillis();
        
        // A hidden renderer ignores every scan event, so images acquired while it is hidden are
        // not drawn here.
        if ( !isVisible() ) return;

        // ignore all normal plate scan events if we are in miniscan mode
        if ( NonProtocolModel.getInstance().isMiniScanInProgress() || 
                NonProtocolModel.getInstance().isMiniScanInProgressWithSave() )
        {
            return;
        }

        // At the start of each time point, channels that the time point's status list marks false
        // are blanked.
        if ( evt.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_SCAN_START )
        {
            // refresh only if necessary
            if ( !PerformanceManager.getSharedInstance().isRefreshNeeded()) return;
                        
                    // The status list is matched to renderers by position, which assumes the
                    // container's iteration order follows channel order. Renderers beyond the
                    // end of the status list are left as they are.
                    Boolean[] currentFilterList = evt.getTimePoint().getChannelStatusList();
                    // Position in the status list; the walk stops once the list runs out.
                    int i = 0;
                    for ( ISingleRendererContainer container : m_RendererContainer.values())
                    {
                        if ( i >= currentFilterList.length ) break;
                        // Passing a null image keeps each panel's last image but marks it not
                        // ready, as _updateImageInView shows.
                        if ( !currentFilterList[ i++ ] ){
                            _updateImageInView( null /* blank out the display*/, 
                                                container.getFocusedImagePanel(), 
                                                "", 
                                                0 ); // changes display thread
                        }
                    }
                    // Clears the toolbar's image until the first image of the new time point
                    // arrives.
                    m_MasterToolBar.setImageInTools( null /* scanner image */ );
                    updateTitleBar();
        }
        else if ( evt.getEventID() == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED )
        {
            // Only plate-scan panel images are drawn; other scan types pass through to the timing
            // log.
            if ( evt.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN ) 
            {
            	// Fetched lazily once and kept for later events.
            	if ( m_ScanManager == null ) m_ScanManager = BoxerAppWindow.getSharedInstance().getScanManager();
                m_ScannerImage = m_ScanManager.getScannerImage();
                // The model's well, field and time are updated before the centre-Z check, so the
                // title and proxies track the position even for planes that are not drawn.
                m_DrModel.setDRWellId( evt.getCurrentWellInfo().getWellID());
                m_DrModel.setDRFieldIndex( evt.getCurrentFieldIndex());
                m_DrModel.setDRTimeIndex( evt.getTimePointIndex());

                // special case - center Z plane only
                if ( !m_ScannerImage.isCenterZ() ) return;

                // use the standard exciter-emitter naming convention
					String pKey = m_ScannerImage.getExFilterName() + " | " + 
										   m_ScannerImage.getEmFilterName() +  
										   " | " + m_ScannerImage.getChannelIndex(); // make sure the key string is unique

					
					// A non-empty user-defined name replaces the exciter part only. Example:
					// exciter "A", emitter "B", channel 2 gives "A | B | 2"; with user name "N"
					// the key becomes "N | B | 2".
					if ( m_ScannerImage.isUserDefinedWavelength() ) 
					{
						if ( m_ScannerImage.getUserDefineWavelengthName() != null && m_ScannerImage.getUserDefineWavelengthName().length() > 0 )
						{
							pKey = m_ScannerImage.getUserDefineWavelengthName() + " | " + 
							       m_ScannerImage.getEmFilterName() + 
							       " | " + m_ScannerImage.getChannelIndex(); 
						}
					}


					// refresh only if necessary
					if ( !PerformanceManager.getSharedInstance().isRefreshNeeded()) return;

					// The job is processed right here on the calling thread rather than queued;
					// only its final image update is moved to the event thread.
					_DrawingJob job = new _DrawingJob( evt, pKey );
					job.process();
            }     
        }

        // Elapsed milliseconds for this event, covering the early returns that skip drawing as
        // well.
        long totalTime = System.currentTimeMillis() - stTime;
        if ( totalTime > 2 ) Debug.info( this, " event " + evt.getEventID() + ", dt=" + totalTime );

	}

	
    public void open()
    {
    }

	
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange( PropertyChangeEvent evt )
	{
		// Only focus-window changes matter here; other property changes from the models are
		// ignored.
		if ( evt.getPropertyName().equals( IDataReviewViewerModel.FOCUS_WINDOW_PROPERTY ))
		{
			// Loss-of-focus events are ignored. The first loop below raises exactly those when it
			// clears the other viewers, so without this check the method would re-enter for each
			// of them.
			if ( ( Boolean )evt.getNewValue() == false ) return;
			
			// Clears focus on every other viewer and gives each a 2-pixel empty border, the same
			// width as the focused line border, so the grid does not shift when focus moves.
			for ( IDataReviewRenderer renderer : m_RendererContainer.values())
			{
				// The cast assumes every value in the container is an ISingleRendererContainer,
				// which holds for the viewers refresh and transferObject add.
				ISingleRendererContainer src = ( ISingleRendererContainer ) renderer;
				if ( src.getDataReviewModel() != evt.getSource())
				{
					src.getDataReviewModel().setFocusWindow( false );
					((JComponent)renderer ).setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ));
				}
			}
			for ( IDataReviewRenderer renderer : m_RendererContainer.values())
			{
				ISingleRendererContainer src = ( ISingleRendererContainer ) renderer;
				if ( src.getDataReviewModel() == evt.getSource())
				{
					// The focused viewer's panel becomes the target of the visuals dialog and the
					// contrast control, with the model's no-propagation flag set around the
					// handoff and cleared again after it.
					src.getDataReviewModel().setNoPropagation( true );
					m_VisualsDialog.setViewerPanel( src.getFocusedImagePanel());
                                        m_MasterToolBar.getContrastControl().setViewerPanelProvider(src);
					src.getDataReviewModel().setNoPropagation( false );
					((JComponent)renderer ).setBorder( BorderFactory.createLineBorder( IUIResources.getStandardColor( IUIResources.StandardColor.BLUE_FOREGROUND ), 2 ));
					// Only one model can be the event source, so the search ends at the first
					// match.
					break;
				}
			}
		}
	}


	/* (non-Javadoc)
     * @see com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer#refresh()
     */
	public void refresh() {

		// The chooser's list order decides which selected channels fill the grid and in what
		// order.
		Vector<WavelengthVisualItem>    filterNameList = m_MasterToolBar.getWavelengthChooser().getDisplayFilterSetList();
		Point                  currentCenterPoint = null;
		int                    currentScale = -1;

		// The focused panel's centre and scale are captured before the rebuild, so every viewer
		// can be put back at that same view afterwards.
		if ( getFocusedImagePanel() != null && getFocusedImagePanel().isZoomSet())
		{
			currentCenterPoint = getFocusedImagePanel().getImageCenterPoint();
			currentScale = getFocusedImagePanel().getScale();
		}

		// Keeps the toolbar's layout control showing the current rows and columns.
		m_MasterToolBar.getImageViewLayoutSetup().refreshActive( m_CurrentRow, m_CurrentCol );
		// Every viewer is removed from the panel here and added back below, so the grid always
		// matches this call's result.
		m_WorkingPanel.removeAll();
		m_WorkingPanel.setLayout( new GridLayout( m_CurrentRow, m_CurrentCol ));
		// On the first call the current image is adopted, so no teardown happens.
		if ( m_LastScannerImage == null )
		{
			m_LastScannerImage = m_ScannerImage;
		}

		// if the scanner image has changed, it is possible to have leftover stuff 
		if ( m_LastScannerImage != m_ScannerImage )
		{
		    // When the scanner image object has changed, every viewer, placeholders included, has
		    // its listeners removed and is released, and a fresh container replaces the old one.
		    m_LastScannerImage = m_ScannerImage;
		    if ( m_RendererContainer != null )
		    {
		        for ( IDataReviewRenderer renderer : m_RendererContainer.values())
		        {
		            ISingleRendererContainer rc = (ISingleRendererContainer) renderer;
		            ViewerImagePanel focusedImagePanel = rc.getFocusedImagePanel();
		            focusedImagePanel.removeMouseListener( m_MouseAdapter );
		            focusedImagePanel.removeMouseMotionListener( m_MouseAdapter );
		            focusedImagePanel.removeMouseWheelListener( m_MouseAdapter );
		            ((JComponent)rc).removeMouseListener( m_MouseAdapter );
		            rc.release();
		        }
		        m_RendererContainer.clear();
		        m_RendererContainer = null;
		    }
		    m_RendererContainer = new RendererContainer();
		}

		// Number of grid slots filled with channel viewers so far; it stops the chooser loop once
		// the grid is full.
		int count = 0;
		// Number of grid slots, e.g. 2 rows by 3 columns gives 6.
		int total = m_CurrentRow * m_CurrentCol;
		
		// clean up both the map items and their ui counterparts that are in the map but do not appear in the wavelength chooser
	    for ( Iterator it = m_RendererContainer.keySet().iterator(); it.hasNext(); )
	    {
	        String pKey = ( String ) it.next();
            // Removes any viewer whose key is not one of the first total selected items.
            // Placeholders from earlier calls are dropped here too whenever their key matches no
            // selected item, so each call rebuilds the padding.
            if ( !_hasSelectedKey( filterNameList, pKey, total ))
            {
                // The shared adapter is removed from both the panel and the viewer before release;
                // removing through the iterator keeps the key walk valid.
                ViewerImagePanel viewerImagePanel = m_RendererContainer.get( pKey ).getFocusedImagePanel();
                viewerImagePanel.removeMouseListener( m_MouseAdapter );
                viewerImagePanel.removeMouseMotionListener( m_MouseAdapter );
                viewerImagePanel.removeMouseWheelListener( m_MouseAdapter );
                ((JComponent) m_RendererContainer.get( pKey )).removeMouseListener( m_MouseAdapter );
                m_RendererContainer.get( pKey ).release();
                it.remove();
            }
	    }
		
		for ( int i = 0; i < filterNameList.size(); i++ )
		{
			WavelengthVisualItem filterInfo = filterNameList.elementAt( i );

			// Null and unselected chooser entries take no slot.
			if ( filterInfo == null || !filterInfo.isSelected() ) continue;

			// Key format shared with _hasSelectedKey, e.g. label "Green" at index 1 gives "Green |
			// 1"; a mismatch would make refresh discard the viewer on every call.
			String rendererKey = filterInfo.getWavelengthLabel() + " | " + filterInfo.getIndex();
			SingleChannelViewer renderer = null;

			if ( m_RendererContainer.containsKey( rendererKey ))// DR window already exists
			{
				renderer = ( SingleChannelViewer ) m_RendererContainer.remove( rendererKey ); // put back below, in chooser order
			}
			else // new key
			{ 
				// Each viewer gets its own status model, but all of them report to the one shared
				// status bar.
				StatusBarModel statusBarModel = new StatusBarModel();
				statusBarModel.addPropertyChangeListener( m_StatusBar );

				// The proxy wraps the master model, and this class listens to it so that focus
				// changes on the viewer reach propertyChange.
				IDataReviewViewerModel proxyModel = new DataReviewByChannelProxyModel( m_DrModel );
				proxyModel.addPropertyChangeListener( this );
				
				renderer = new SingleChannelViewer( m_MainFrame, 
						this,
						proxyModel, 
						statusBarModel,
						m_ImageRoiTool,
						rendererKey, filterInfo.getWavelengthLabel());
				
				// Keeps the other panels' centre and scale in step whenever this canvas reports a
				// change.
				renderer.getFocusedImagePanel().getImageCanvas().addActionListener( new _ImagePositionListener());

				// The channel index passed is the item's position in the full chooser list,
				// unselected entries included, not its grid slot.
				renderer.getDataReviewModel().setSlaved( true );
				renderer.getDataReviewModel().setDRChannelIndex( i, filterInfo.getWavelengthLabel());
				renderer.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ));
				renderer.getDataReviewModel().addPropertyChangeListener( this );
				renderer.addMouseMotionListener( m_MouseAdapter );
                // Scale-bar and crosshair changes are routed to a controller that works on the
                // container and the toolbar; placeholder viewers get the same wiring below.
                if ( renderer.getFocusedImagePanel().getScaleBarTool() != null ) renderer.getFocusedImagePanel().getScaleBarTool().addPropertyChangeListener( new ViewerToolBarController( m_RendererContainer, m_MasterToolBar ));
                if ( renderer.getFocusedImagePanel().getCrosshairTool() != null ) renderer.getFocusedImagePanel().getCrosshairTool().addPropertyChangeListener( new ViewerToolBarController( m_RendererContainer, m_MasterToolBar ));
				renderer.setTransferHandler( new DataReviewTransferHandler( this ));
				
				// this makes focus changes by the user cause a propertyChange event - the listener is set above ( added to DR model ) 
				renderer.getFocusedImagePanel().addMouseListener( new _FocusMouseAdapter( renderer.getFocusedImagePanel()));
				
				// The shared adapter is attached to new viewers only; reused viewers keep the
				// listeners they already have.
				renderer.getFocusedImagePanel().addMouseListener( m_MouseAdapter );
				renderer.getFocusedImagePanel().addMouseMotionListener( m_MouseAdapter );
				renderer.getFocusedImagePanel().addMouseWheelListener( m_MouseAdapter );

				// set the zoom model to the ui
				renderer.getFocusedImagePanel().setZoomModel( m_ZoomModel );
				// Panels hide their scrollbars; panning goes through dragging and the shared zoom
				// model instead.
				renderer.getFocusedImagePanel().setScrollbarsVisible( false );
			}

			// The captured view is applied to reused and new viewers alike; with no captured zoom,
			// the flag is cleared so the next image is fitted.
			if ( currentCenterPoint != null && currentScale != -1 )
			{
				// Point stores its coordinates as doubles here, so they are truncated to whole
				// pixels.
				renderer.getFocusedImagePanel().setImageCenterPoint( Double.valueOf( currentCenterPoint.getX()).intValue(), 
						Double.valueOf( currentCenterPoint.getY()).intValue());
				renderer.getFocusedImagePanel().setScale( currentScale );
				renderer.getFocusedImagePanel().setZoomSet( true );
			}
			else
			{
				renderer.getFocusedImagePanel().setZoomSet( false );
			}
			
			// Put back after the remove above, so a reused viewer keeps its key but is stored
			// afresh.
			m_RendererContainer.put( rendererKey, renderer );
			m_WorkingPanel.add( renderer);
			// Selected channels beyond the slot count get no viewer, and images for them find no
			// key in _DrawingJob.
			if ( ++count >= total ) break; // stop once all grid slots are filled
		}
		
		int i = 0;
		// Pads the grid with placeholders, e.g. a 2 by 2 grid with 3 selected channels gets one.
		// Placeholders get no focus listener, zoom model, image-position listener or proxy
		// listener.
		for ( i = count; i< m_CurrentRow * m_CurrentCol; ++i ) // to cover slots left vacant due to unchecked wavelengths
		{
			String rendererKey = "Empty | " + s_KeyCode++; 
			StatusBarModel statusBarModel = new StatusBarModel();
			statusBarModel.addPropertyChangeListener( m_StatusBar );
			
			SingleChannelViewer renderer = new SingleChannelViewer( m_MainFrame,
			        this,
			        new DataReviewByChannelProxyModel( m_DrModel ), 
			        statusBarModel, 
			        m_ImageRoiTool, 
			        rendererKey,
			        "Empty" );
			
			renderer.addMouseMotionListener( m_MouseAdapter );
			renderer.setTransferHandler( new DataReviewTransferHandler( this ));
            if ( renderer.getFocusedImagePanel().getScaleBarTool() != null ) renderer.getFocusedImagePanel().getScaleBarTool().addPropertyChangeListener( new ViewerToolBarController( m_RendererContainer, m_MasterToolBar ));
            if ( renderer.getFocusedImagePanel().getCrosshairTool() != null ) renderer.getFocusedImagePanel().getCrosshairTool().addPropertyChangeListener( new ViewerToolBarController( m_RendererContainer, m_MasterToolBar ));

			m_RendererContainer.put( rendererKey, renderer );
			m_WorkingPanel.add( renderer );
		}

		// Revalidating lays out the viewers added to the rebuilt grid.
		m_WorkingPanel.revalidate();
		m_WorkingPanel.repaint();

		// The toolbar is pointed at this renderer again and locked until the next scanner image
		// arrives.
		m_MasterToolBar.setViewerPanelProvider( this );
		m_MasterToolBar.lockUI();


	}


    public void refreshLayout() 
    {
        // The main window pushes its current wavelength info into this renderer first, but only
        // once it reports itself ready.
        if ( BoxerAppWindow.isReady())
        {
          BoxerAppWindow.getSharedInstance().updateMultiChannelImageViewerWavelengthInfo( this );
        }

        refresh();

        // After refresh the grid is rebuilt from the container, topping it up with placeholders
        // only when it holds fewer viewers than slots.
        m_WorkingPanel.setLayout( new GridLayout( m_CurrentRow, m_CurrentCol ));
        int currentRenderersize = m_RendererContainer.size();
        int totalRenderersCount = m_CurrentRow * m_CurrentCol;
        if ( currentRenderersize < totalRenderersCount )
        {
            for ( int i = currentRenderersize; i < totalRenderersCount; ++i ) // to cover slots left vacant due to unchecked wavelengths
            {
                String rendererKey = "Empty | " + s_KeyCode++; 
                StatusBarModel statusBarModel = new StatusBarModel();
                statusBarModel.addPropertyChangeListener( m_StatusBar );

                SingleChannelViewer renderer = new SingleChannelViewer( m_MainFrame, 
                		this,
                		new DataReviewByChannelProxyModel( m_DrModel ), 
                        statusBarModel,
                        m_ImageRoiTool,
                        rendererKey,
                        "Empty" );

                renderer.addMouseMotionListener( m_MouseAdapter );
                renderer.setTransferHandler( new DataReviewTransferHandler( this ));
                if ( renderer.getFocusedImagePanel().getScaleBarTool() != null ) renderer.getFocusedImagePanel().getScaleBarTool().addPropertyChangeListener( new ViewerToolBarController( m_RendererContainer, m_MasterToolBar ));
                if ( renderer.getFocusedImagePanel().getCrosshairTool() != null ) renderer.getFocusedImagePanel().getCrosshairTool().addPropertyChangeListener( new ViewerToolBarController( m_RendererContainer, m_MasterToolBar ));

                m_RendererContainer.put( rendererKey, renderer );
            }

        }

        // Re-adds at most rows by columns viewers in the container's iteration order, counting
        // only SingleChannelViewer entries.
        m_WorkingPanel.removeAll();
        int count = 0;
        
        for ( Object obj : m_RendererContainer.values().toArray())
        {
            if ( obj instanceof SingleChannelViewer )
            {
                SingleChannelViewer renderer = (SingleChannelViewer) obj;
                m_WorkingPanel.add( renderer);
                ++count;
            }
            if ( count >= totalRenderersCount ) break;
        }
        // The whole renderer is revalidated here, not just the working panel as in refresh.
        revalidate();
        repaint();
    }
	
    

    // rebuild the panels when the wavelength selection changes
    public void selectedFilterInfoChanged( WavelengthChooserEvent evt )
    {
        // Null events and any event other than a selection change are ignored.
        if ( evt == null || evt.getEventID() != WavelengthChooserEvent.EID_WAVELENGTH_SELECTION_CHANGED ) return;
        refresh();
            
    }
        
    /** 
    * method which sets the number of columns in grid layout
    * and only change visual layout, no actual data changed. 
    * @param cols number for layout
    */
    public void setCurrentCols(int cols){
        // Takes effect only at the next refresh, refreshLayout or transferObject, which rebuild
        // the grid.
        m_CurrentCol = cols;
    }
    
    
    /** 
    * method which sets the number of rows in grid layout
    * and only change visual layout, no actual data changed. 
    * @param rows number for layout
    */
    public void setCurrentRows(int rows){
       // Like setCurrentCols, this is read only when the grid is next rebuilt.
       m_CurrentRow = rows;
    }
    
    public void setFilterNameList(String[] filterList) 
    {
    	// The chooser is updated first, so the refresh below already sees the new list.
    	m_MasterToolBar.getWavelengthChooser().setFilterNameList( filterList );
    	// we need to detect if the list of wavelengths have changed
    	// and if so, we need to reset to default acquisition mode
    	boolean wavelengthsChangedFlag = ( filterList.length != m_LastFilterLength.length);
    	// Equal lengths still need an element-by-element check: ["A","B"] then ["A","C"] counts as
    	// a change.
    	if ( !wavelengthsChangedFlag ) 
    	{
    		for ( int i = 0; i < filterList.length; ++i ) 
    		{
    			if ( !filterList[ i ].equals( m_LastFilterLength[ i ])) 
    			{
    				wavelengthsChangedFlag = true;
    				break; // outta the for loop 
    			}
    		}
    	}
    	
    	if ( wavelengthsChangedFlag ) 
    	{
    		// reset to default
    		m_LastFilterLength = filterList.clone();
    				    		
    		// The status message is sent before the layout is reset.
    		EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.STATUS_MESSAGE_REQUEST, "Channel list has changed. Acquisition mode has been reset.", null );
    		{
	    		// Default layout from the channel count: 0 or 1 gives 1 by 1, 2 gives 1 by 2, 3
	    		// gives 1 by 3, and 4 or more gives 2 by 2.
	    		int defWavelengthCount = Math.min( 4, filterList.length );
	    		if ( defWavelengthCount > 0 ) 
	    		{
		    		if ( defWavelengthCount > 3 ) 
		    		{
		    			m_CurrentRow = 2;
		    			m_CurrentCol = 2;
		    		}
		    		else 
		    		{
		    			m_CurrentRow = 1;
		    			m_CurrentCol = defWavelengthCount;
		    		}
	    		}
	    		else 
	    		{
	    			m_CurrentRow = 1;
	    			m_CurrentCol = 1;
	    		}
	
	    		// An unchanged list refreshes nothing here, so the user's grid stays as it was.
	    		refresh();
    		}
    	}

    }
    
    /* (non-Javadoc)
     * @see com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer#transferObject(java.lang.Object, java.lang.Object)
     */
    public void transferObject( Object src, Object dst )
    {
    	/*
    	 *  first possible use-case 
    	 */
    	if ( src instanceof String && dst instanceof String )
    	{
    		// A drag between two viewers: the two keys swap places in the container's order, while
    		// each key keeps its own viewer.
    		String srcKey = ( String ) src;
    		String dstKey = ( String ) dst;

    		// The copy lets each viewer be looked up by key after the live container is cleared.
    		// Example: keys [A, B, C], dragging A onto C gives [C, B, A].
    		RendererContainer tmpContainer = ( RendererContainer)  m_RendererContainer.clone();
    		boolean okFlag = false;
    		boolean dstFound = false;
    		String[] newKeys = m_RendererContainer.keySet().toArray( new String[0] );
    		for ( int i = 0; i < newKeys.length; ++i ) 
    		{
        		if ( newKeys[ i ].equals( srcKey )) 
        		{
        			newKeys[ i ] = dstKey; // swap the source key with the destination key
        			okFlag = true;
        		}
        		else if ( newKeys[ i ].equals(  dstKey )) 
        		{
        			newKeys[ i ] = srcKey;
        			dstFound = true;
        		}
    		}
    		
    		// Both keys must exist in this container, otherwise nothing changes.
    		if ( !dstFound || !okFlag ) 
    		{
    			// both keys must exist in this container, otherwise ignore the request
    			return;
    		}

    		// Cleared and refilled in the new key order, so the order in which values are returned
    		// changes.
    		m_RendererContainer.clear();

			for ( int  i = 0; i < newKeys.length; ++i ) 
			{
				m_RendererContainer.put( newKeys[ i ], tmpContainer.get( newKeys[ i ] ));
			}

    		// and update the ui display
    		m_WorkingPanel.removeAll();
    		// The grid is rebuilt in the swapped order, capped at rows by columns viewers.
    		m_WorkingPanel.setLayout( new GridLayout( m_CurrentRow, m_CurrentCol ));

    		int count = 0;
    		
    		for ( IDataReviewRenderer renderer : m_RendererContainer.values())
    		{
    			m_WorkingPanel.add((JComponent) renderer );
    			
    			if ( ++count >= m_CurrentRow * m_CurrentCol ) break;
    		}

    		int i = 0; // to cover slots left vacant due to unchecked wavelengths
    		// Padding is added only when the container holds fewer viewers than slots, which a
    		// full grid does not.
    		int currentRenderersize = m_RendererContainer.size();
    		for ( i = currentRenderersize; i < m_CurrentRow * m_CurrentCol; ++i ) 
    		{
    			String rendererKey = "Empty | " + s_KeyCode++;
    			StatusBarModel statusBarModel = new StatusBarModel();
    			statusBarModel.addPropertyChangeListener( m_StatusBar );
    			SingleChannelViewer renderer = new SingleChannelViewer( m_MainFrame, 
    			        this,
    			        new DataReviewByChannelProxyModel( m_DrModel ), 
    			        statusBarModel,
    			        m_ImageRoiTool,
    			        rendererKey,
                        "Empty" );

    			renderer.addMouseMotionListener( m_MouseAdapter );
    			renderer.setTransferHandler( new DataReviewTransferHandler( this ));
                if ( renderer.getFocusedImagePanel().getScaleBarTool() != null ) renderer.getFocusedImagePanel().getScaleBarTool().addPropertyChangeListener( new ViewerToolBarController( m_RendererContainer, m_MasterToolBar ));
                if ( renderer.getFocusedImagePanel().getCrosshairTool() != null ) renderer.getFocusedImagePanel().getCrosshairTool().addPropertyChangeListener( new ViewerToolBarController( m_RendererContainer, m_MasterToolBar ));

    			m_RendererContainer.put( rendererKey, renderer );
    			m_WorkingPanel.add( renderer );
    		}
    		
    	}
    	else
    	{
    	    // A well dropped onto a viewer loads its selected field, time and Z; the destination
    	    // key plays no part.
    	    if ( src instanceof ScannedWellInfo && dst instanceof String )  
        	{
        		ScannedWellInfo wellInfo = ( ScannedWellInfo ) src;
        		
        		updatePanelImages( wellInfo.getCurrentSelectedFieldIndex(), wellInfo.getCurrentSelectedTimePoint(), wellInfo.getCurrentSelectedZIndex(),
        				wellInfo.getWellId(), wellInfo.getWellLabel());
        		
        	}

    	}
    	

		// Runs after either branch, and also when neither type pair matches.
		m_WorkingPanel.revalidate();
		m_WorkingPanel.repaint();

   
    }

    

    /**
     * Sets the well, field, Z and time indices of the model from the acquired or current image stack.
     * @param fIndex field index
     * @param tIndex time index
     * @param zIndex Z index
     * @param wellId well id
     * @param activeCell well label
     */
    public void updatePanelImages( int fIndex, int tIndex, int zIndex, String wellId, String activeCell )
    {
        // While a scan runs, the stack being acquired is used; otherwise the current stack is
        // used.
        ImageStack imageStack = ScanManager.getSharedInstance().isScanInProcess() ? ImageStackConfig.getAcquiredImageStack() :  
        	                                                    ImageStackConfig.getCurrentImageStack();
        // we want to set the indices all at once, without the wavelength change events interfering!!!
        m_DrModel.setDRIWFZTIndices( imageStack, wellId, fIndex, zIndex, tIndex );
    }
    
    
    
    // true when key belongs to one of the first total selected wavelengths, the ones refresh places
    private static boolean _hasSelectedKey( Vector<WavelengthVisualItem> list, String key, int total )
    {
        // Counts only selected items toward total, so with total 2 and selected items A, B and C,
        // the key for C returns false.
        for ( WavelengthVisualItem item : list )
        {
            if ( item == null || !item.isSelected() ) continue;
            // The post-decrement stops the walk after total selected items have been checked.
            if ( total-- <= 0 ) break;
            if ( key.equals( item.getWavelengthLabel() + " | " + item.getIndex())) return true;
        }
        return false;
    }

    private void _updateImageInView( final FiveDImage image, 
                                     final ViewerImagePanel viewerPanel, 
                                     final String wellID, 
                                     final int fieldIndex )
    {

        Runnable doWorkRunnable = new Runnable() {
            public void run() 
            {
                // Performance marks record how long each stage of the update takes.
                PerfUtil.PerfMark pfMark = PerfUtil.getSharedInstance().get( this );
                if ( image != null )
                {
                    // Default scale that both branches below replace.
                    int scale = 100;
                    // The first image after zoom was cleared is fitted to the panel, and the flag
                    // is then set so later images use the shared zoom.
                    if ( !viewerPanel.isZoomSet())
                    {
                        // determine aspect ratio to use the smaller scale
                        scale = viewerPanel.determineZoomToFitScale( image );
                        viewerPanel.setZoomSet( true );
                    }
                    else
                    {
                        // The panel takes the shared zoom, so all panels show the same scale.
                        viewerPanel.setScale( m_ZoomModel.getZoom());
                        scale = viewerPanel.getScale(); 
                    }
                    
                    // Position and centre are saved before the image is copied in and restored
                    // afterwards unless scale-to-fit is on.
                    int viewX = viewerPanel.getImagePositionX();
                    int viewY = viewerPanel.getImagePositionY();
                    Point viewCenter = viewerPanel.getImageCenterPoint();
                    
                    boolean scaleToFitMode = viewerPanel.isScaleToFit();
                    pfMark.mark( "_updateImageInView setup" );
                    viewerPanel.set5DImageCopySrcImage( image, viewCenter, scale );
                    
                    if ( !scaleToFitMode )
                    {
                        viewerPanel.setImageCenterPoint( viewX, viewY );
                    }
                    
                    pfMark.mark( "_updateImageInView: image copied" );
                    for ( ViewerImagePanel panel : m_RendererContainer.asListOfViewerPanels())
                    {
                        // Only panels that have never received an image, or that
                        // clearPanelsContent blanked, get this copy; it gives them the same fit
                        // mode, scale and centre as the panel being updated.
                        if ( panel.get5DImage() == null && panel != viewerPanel )
                        {
                            panel.setScaleToFit( scaleToFitMode );
                            panel.set5DImageCopySrcImage( image, viewCenter, scale );
                            if ( !scaleToFitMode )
                            {
                                panel.setImageCenterPoint( viewX, viewY );
                            }
                            panel.setImageReady( false ); // this prevents wasting time drawing an empty image
                        }
                    }

                    pfMark.mark( "_updateImageInView: panels updated" );
                    // Stamps the well and field onto the panel's cached scanner image, when it has
                    // one.
                    if ( viewerPanel.getCachedScannerImage() != null )
                    {
                        viewerPanel.getCachedScannerImage().setFieldIndex( fieldIndex );
                        viewerPanel.getCachedScannerImage().setWellID( wellID );
                    }
                    // The image is marked ready only after it is copied and the other panels are
                    // seeded.
                    viewerPanel.setImageReady( true );
                    updateTitleBar();
                    pfMark.mark( "_updateImageInView: updated" );
                }
                else
                {
                    // keep the last image, but mark it as not ready
                    if ( viewerPanel.get5DImage() != null )
                    {
                        // A panel that never had an image is left untouched.
                        viewerPanel.getImageCanvas().setImageReady( false );
                    }
                    
                    updateTitleBar();
                    pfMark.mark( "_updateImageInView: image off" );
                }

            }
          };
    
          if ( SwingUtilities.isEventDispatchThread())
          {
              doWorkRunnable.run();
          }
          else SwingUtilities.invokeLater( doWorkRunnable );

    }

    public void updateTitleBar()
    {
        // Used as is when the model has no well.
        String title = "Current Image";
        
        if ( m_DrModel.getDRWellId() != null && !m_DrModel.getDRWellId().isEmpty())
        {
            String wellLabel = "Well: " + m_DrModel.getDRWellId();
            int fieldIndex = m_DrModel.getDRFieldIndex();
            // The field is shown 1-based, e.g. well "B3" with field index 1 gives "Well: B3,
            // Field: 2".
            title = wellLabel + ", Field: " + ( 1+fieldIndex );
        }

        // The time label is added only when the current protocol has a time schedule that is
        // enabled and has at least one active time point.
        IJySettings settings = new JySettings( ProtocolConfig.getCurrentProtocol());
        
        if ( settings.getTimeSchedule() != null && 
             settings.getTimeSchedule().isEnabled() &&
             settings.getTimeSchedule().getActiveTimePoints().size() > 0 )
        {
                title += ", " + DataReviewViewerModel.formattedTimeLabel( m_DrModel, ProtocolConfig.getCurrentProtocol());
        }
        
        m_TitledBorder.setTitle( title );
        // Repaints the renderer so the changed border title is shown.
        repaint();
        
    }
    

    
    /**
     * Extends the shared viewer mouse handling so that dragging either starts a drag-and-drop or
     * pans one panel.
     */
    private class _AcqViewerMouseAdapter extends ViewerMouseAdapter
    {

        public _AcqViewerMouseAdapter( IMultipleRendererContainer container )
        {
            super( container );
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
         */
        public void mouseDragged( MouseEvent evt )
        {
            // Pointer position in the source component's coordinates.
            Point mtp = evt.getPoint();

            boolean dropLocationSet = false;

            // A drag on a whole viewer starts a drag-and-drop copy through its
            // DataReviewTransferHandler, which ends in transferObject.
            if ( !isProtocolByChannelRenderer && evt.getSource() instanceof ISingleRendererContainer )
            {
				if ( !dropLocationSet )
				{
				    JComponent sourceComponent = ( JComponent) evt.getSource();
				    sourceComponent.getTransferHandler().exportAsDrag( sourceComponent, evt, TransferHandler.COPY );
				}
            }
            else if ( m_MousePoint != null && m_MousePoint.distance( mtp ) > 5 )
            {
                // Panning starts only after the pointer has moved more than 5 pixels from the
                // press point; the offset is measured from that press point.
                Point mdiff = new Point( mtp.x - m_MousePoint.x, mtp.y - m_MousePoint.y );

                // move the image in the dragged panel, but only if the roi tool is not on, and scale/annotation tools are inactive
                for ( ViewerImagePanel p : m_RendererContainer.asListOfViewerPanels() )
                {
                    // Only the panel whose canvas raised the event is moved.
                    if ( p.getImageCanvas() != evt.getSource() ) continue;
                    if ( !m_ImageRoiTool.isEnabled() && !p.getScaleBarTool().isMoving() && !p.getAnnotationTool().isMoving() )
                    {
                        // Scrolls to the position recorded at the press, minus the drag offset, so
                        // the image follows the pointer.
                        ImageTranslateAction.exec( p, 
                                                   m_ScrollHorizontalPos - mdiff.x, 
                                                   m_ScrollVerticalPos - mdiff.y );
                    }
                }   
            }
        }

    }
    
    /**
     * Holds one panel-image event and the key of the viewer it targets.
     */
    private class _DrawingJob extends AbstractBackgroundQueueConsumer
    {
        private ImageAcquirationEvent   m_Event;
        private String                  m_PKey;
        
        public _DrawingJob( ImageAcquirationEvent evt, String pKey )
        {
            m_Event = evt;
            m_PKey = pKey;
        }

        /**
         * Titles and updates the matching viewer. It returns true even when the container holds no
         * viewer under the key, so the image is dropped silently.
         */
        public boolean process()
        {
            if ( m_RendererContainer != null )
            {
                // No entry exists for channels that are unselected or beyond the grid.
                Object obj = m_RendererContainer.get( m_PKey );
                if ( obj != null )
                {
                    SingleChannelViewer renderer = (SingleChannelViewer) obj;
                    ViewerImagePanel viewerPanel = renderer.getFocusedImagePanel();
                    // The panel is marked not ready until _updateImageInView sets it ready on the
                    // event thread.
                    viewerPanel.setImageReady( false );
                    String wellID = "";
                    WellInfo wellInfo = m_Event.getCurrentWellInfo();
                    if ( wellInfo != null )
                    {
                        // Well id from row and column labels, e.g. "B" and "3" give "B3".
                        wellID = wellInfo.getWellRowLabel() + wellInfo.getWellColLabel();
                    }
                    
                    // The title starts as exciter and emitter names and is replaced by the
                    // protocol wavelength's user-defined name when the channel index is within the
                    // protocol's wavelength list.
                    String newtitle = m_ScannerImage.getExFilterName() + " | " + m_ScannerImage.getEmFilterName();
                    int wavelengthIndex = m_ScannerImage.getChannelIndex();
					ArrayList wavelengths = null;
					Wavelength currentWave = null;
                    if ( ProtocolConfig.getCurrentProtocol() != null && ( wavelengths = ProtocolConfig.getCurrentProtocol().getWavelengths()) != null && wavelengthIndex >= 0 && wavelengthIndex < wavelengths.size())
                    {
                        currentWave = ( Wavelength) wavelengths.get( wavelengthIndex );
                        if ( currentWave != null && currentWave.hasUserDefinedName())
                        {
                            newtitle = currentWave.wavelengthPairAsStrings1();
                        }
                    }

                    // The image type string is always appended in parentheses.
                    newtitle += " (" + m_ScannerImage.getImageTypeStr() + ")";
                    renderer.setTitle( newtitle );
                    renderer.repaint();

                    // Draws the scanner image on the event thread, using the field index the image
                    // itself carries.
                    _updateImageInView( m_ScannerImage, 
                                        viewerPanel, 
                                        wellID, 
                                        m_ScannerImage.getFieldIndex());

                    // Once an image exists, the toolbar tools are given it and unlocked.
                    m_MasterToolBar.setImageInTools( m_ScannerImage );
                    m_MasterToolBar.unlockUI();
                }
            }
        
            return true;
        }
        
    }

    
    /**
     * When one canvas reports a new centre or scale, every other panel is moved to match.
     */
    private class _ImagePositionListener implements ActionListener
    {
        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed( ActionEvent e )
        {
            // Returns at once while a change from this listener is still being pushed to the other
            // panels.
            if ( !m_ZoomIsListening ) return;
            
            List<ViewerImagePanel> vpc = m_RendererContainer.asListOfViewerPanels();
            // Events from anything other than an ImageCanvas are ignored.
            if ( !(  e.getSource() instanceof ImageCanvas )) return;

            boolean updateUIItems = false;
            ImageCanvas ic = (ImageCanvas)e.getSource();
            // 12: image center changed
            if ( e.getID() == 12 )
            {
                updateUIItems = true;
                // Cleared while the other panels are updated, so the events they raise do not
                // start another round.
                m_ZoomIsListening = false;
                for ( ViewerImagePanel vp : vpc )
                {
                    // The source panel already shows the new centre.
                    if ( vp.getImageCanvas() == ic ) continue;

                    // Each other panel takes the shared absolute centre, redraws, and moves its
                    // scale bar to match.
                    vp.setImageAbsoluteCenter();
                    vp.refresh( true );
                    vp.getScaleBarTool().reposition();

                }
                m_ZoomIsListening = true;
            }
            // 13: image scale changed
            else if ( e.getID() == 13 )
            {
                updateUIItems = true;
                m_ZoomIsListening = false;
                // These stay -1 if the source canvas belongs to none of the container's panels.
                double hpos = -1.0;
                double vpos = -1.0;
                 //first, get information from the one that changes
                for ( ViewerImagePanel vp : vpc )
                {
                    if ( vp.getImageCanvas() != ic ) continue;
                    hpos = vp.getRelativeHorizontalScrollPosition();
                    vpos = vp.getRelativeVerticalScrollPosition();
                    // A user zoom turns scale-to-fit off on the source panel.
                    vp.setScaleToFit( false );
                    break;
                }
                
                for ( ViewerImagePanel vp : vpc )
                {
                    if ( vp.getImageCanvas() == ic ) continue;

                    // Panels without an image are skipped; _updateImageInView seeds them later.
                    if ( vp.get5DImage() != null )
                    {
                        // scroll to the same relative position to make sure the centering functions work
                        vp.setRelativeHorizontalScrollPosition( hpos );
                        vp.setRelativeVerticalScrollPosition( vpos );
                        vp.setScaleToFit( false );
                        vp.getScaleBarTool().reposition();
                        
                    }
                }
                m_ZoomIsListening = true;
            }
            
            if ( updateUIItems )
            {
                // Every panel, the source included, is repainted once after a centre or scale
                // change.
                for ( ViewerImagePanel vp : vpc )
                {
                    vp.repaint();
                }
            }
        }
    }
    
 
    /**
     * Opens the display-scaling dialog, placing it to the left of this renderer when it is not
     * already shown.
     */
    private class _VisualsButtonListener implements ActionListener
    {
        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed( ActionEvent evt )
        {
            if ( !m_VisualsDialog.isVisible())
            {
                // position the dialog to the west of the parent panel
                Point location = getLocationOnScreen();
                // Places the dialog's right edge 20 pixels left of the renderer, e.g. renderer at
                // x 300 with a 400-wide dialog gives -120, which the next step clamps to 0.
                location.x -= ( m_VisualsDialog.getWidth() + 20 );
                if ( location.x < 0 ) location.x = 0;
                m_VisualsDialog.setLocation( location );
            }
            // Open is called every time; an already visible dialog keeps its position.
            m_VisualsDialog.open();
        }
    }
    
    
    // add a mouse clicked listener to each panel to pass focus
    // to their drm
    private class _FocusMouseAdapter extends MouseAdapter
    {
        /**
         * Panel whose data review model receives focus when the panel is clicked.
         */
        private ViewerImagePanel m_Panel;
        
        /**
         * @param panel the panel whose model receives the focus
         */
        public _FocusMouseAdapter( ViewerImagePanel panel )
        {
            super();
            m_Panel = panel;
        }

        public void mouseClicked( MouseEvent evt )
        {
            // Only a left click moves focus; through the model's listener this reaches
            // propertyChange, which updates borders, the dialog and the contrast tools.
            if ( evt.getButton() == MouseEvent.BUTTON1 ) m_Panel.getDataReviewModel().setFocusWindow( true );
        }
    }

}
