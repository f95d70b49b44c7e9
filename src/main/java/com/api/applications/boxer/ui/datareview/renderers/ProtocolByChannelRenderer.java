/*
 * Displays the most recent non-plate-scan panel image in one single-channel viewer, with a
 * toolbar, a status bar and a flat-field correction (FFC) button. When a panel image arrives,
 * imageAcquirationStatusChanged removes the preview overlays, refreshes the FFC button state and
 * sets the first zoom, then hands the rest of the work to the Swing event thread. That deferred
 * work fetches the image from ScanManager, shows it, builds a title and unlocks the toolbar. The
 * FFC button runs _applyFFC, which corrects the shown image's pixel buffer in place using the
 * lens, mirror, binning and channel that _updateFFCStatus last stored. Left clicks inside the
 * image move the camera by the click's offset from the image centre and take a new snapshot. The
 * constructor must create the toolbar before _initializeFFCControl, because that method adds the
 * FFC button to the toolbar.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.AnalysisResultEvent;
import com.api.applications.boxer.events.FlatFieldCorrectionRefreshEvent;
import com.api.applications.boxer.listeners.AnalysisResultEventListener;
import com.api.applications.boxer.listeners.FlatFieldCorrectionRefreshEventListener;
import com.api.applications.boxer.ui.actions.ImageSnapshotAction;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.StatusBarModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.imageviewers.MultiImageMasterToolBar;
import com.api.applications.boxer.ui.imageviewers.RendererContainer;
import com.api.applications.boxer.ui.imageviewers.SingleChannelViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerMouseAdapter;
import com.api.applications.boxer.ui.imageviewers.ViewerStatusBar;
import com.api.applications.boxer.ui.imageviewers.ViewerToolBarController;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.filters.FlatFieldCorrectionFilter;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.image.analysis.MinMaxMean;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.readers.MemoryImageReader;
import com.api.scripting.IJyAnalysis;
import com.api.scripting.IJyPreviewOverlayRenderer;
import com.api.tools.ZoomModel;
import com.api.tools.roi.ImageRoiTool;
import com.api.ui.renderers.ImageOverlayRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Registers itself for flat-field refresh events in the constructor; image acquisition and
 * analysis results come in through the other listener interfaces it implements, and the
 * IMultipleRendererContainer methods delegate to one container that holds a single viewer.
 */
public class ProtocolByChannelRenderer extends JPanel implements ImageAcquirationEventListener, FlatFieldCorrectionRefreshEventListener, AnalysisResultEventListener, IMultipleRendererContainer
{
    /**
     * Key for the only viewer stored in m_RendererContainer. getFocusedRenderer and getViewerPanel
     * both look it up by this key, so every focused-panel access resolves to this one entry.
     */
    private static final String s_DefaultKey = "DefaultHolder";

    private BoxerAppWindow m_MainFrame;
    
    
    /**
     * Image currently shown in the preview. It is re-read from ScanManager each time a panel image
     * is received, and _applyFFC rewrites its pixel buffer in place.
     */
    private ScannerImage m_ScannerImage;
    /**
     * Cursor the motion listener puts on the canvas while the pointer is over image pixels; a
     * click moves the camera only when the canvas cursor is null or of type 0.
     */
    private Cursor m_DefaultImageCursor;
    
    //Flat-field correction
    private ActionButton m_ApplyFlatFieldCorrectionButton;
    /**
     * Button icons: a cross when no calibration files exist, a check mark when files and a gain
     * timestamp exist, and a warning when files exist but the timestamp lookup returns -1.
     */
    private ImageIcon m_FfcCheckMarkIcon;
    private ImageIcon m_FfcCrossIcon;
    private ImageIcon m_FfcWarningIcon;
    /**
     * The calibration condition is stored by _updateFFCStatus and read back by _applyFFC. This way
     * the filter that gets applied is looked up with the same four keys the button tooltip
     * describes.
     */
    private ChannelSetupInfo m_CurrentChannelSetupInfo;
    private ICLen m_CurrentLen;
    private ICPolychroicMirror m_CurrentPolychroicMirror;
    /**
     * Camera binning read in _updateFFCStatus. _applyFFC divides the camera's column and row
     * counts by it, so it starts at 1 rather than 0.
     */
    private int m_CurrentBinning = 1;
    /**
     * Created once in _initializeFFCControl and reused after each correction to recompute the
     * channel 0 statistics.
     */
    private MinMaxMean m_MinMaxMean;
    
    /**
     * Holds the viewer in CENTER and at most one analysis results component in SOUTH;
     * analysisResult swaps that component and set5DImage(null) removes it.
     */
    private JPanel m_InnerWorkingPanel;    
    /**
     * Fills this panel's centre and wraps the inner panel, with the shared mouse adapter attached
     * to it.
     */
    private JPanel m_WorkingPanel;
    /**
     * One adapter instance, given this panel, serves the working panel and the focused image
     * panel.
     */
    private ViewerMouseAdapter m_MouseAdapter=null;

    
    //Toolbar
    public MultiImageMasterToolBar m_MasterToolBar;
    
    
    /**
     * Holds the single viewer under s_DefaultKey. The toolbar, the toolbar controllers and the
     * list accessors all read renderers from here.
     */
    RendererContainer m_RendererContainer;
    
    //Status bar
    private StatusBarModel m_StatusBarModel;
    /**
     * Redraws itself from StatusBarModel property changes, so code updates the model rather than
     * the bar.
     */
    private ViewerStatusBar m_StatusBar;
    
    
    /**
     * Built without a panel provider; the viewer is handed to it as provider once the viewer
     * exists.
     */
    private ImageRoiTool m_ImageRoiTool;
    
    
    /**
     * Time of the last accepted left click, used by the 250 ms repeat filter in
     * _PanelImageMouseListener; ignored clicks do not update it.
     */
    public long m_LastMouseClickTime;
    
    
    /**
     * Builds the layout in a fixed order. The container and panels come first, then the viewer,
     * which must be registered before the toolbar reads the focused renderer. The toolbar and
     * status bar follow, then the FFC button, which needs the toolbar.
     */
    protected ProtocolByChannelRenderer(final BoxerAppWindow mainFrame) 
    {
        super();
        
        this.m_MainFrame = mainFrame;
        
        // Created first because the toolbar and the ViewerToolBarController instances below are
        // given this container.
        this.m_RendererContainer = new RendererContainer();
        
     
        // Create the ui  
        this.setLayout(new BorderLayout() );
        
        
        
        this.m_MouseAdapter = new ViewerMouseAdapter(this);
        

        
        this.m_WorkingPanel = new JPanel();        
        this.m_WorkingPanel.setLayout(new BorderLayout());
        this.m_WorkingPanel.addMouseListener( this.m_MouseAdapter );
        // Added without a constraint, so BorderLayout places it in CENTER; the toolbar and status
        // bar later take PAGE_START and SOUTH.
        this.add(this.m_WorkingPanel);
        
        
        this.m_InnerWorkingPanel = new JPanel();
        this.m_InnerWorkingPanel.setLayout(new BorderLayout());
        this.m_WorkingPanel.add(this.m_InnerWorkingPanel, BorderLayout.CENTER);
        
        
        
        
        
        //Build single image panel
        try
        {            
            this.m_StatusBarModel   = new StatusBarModel();   
            
            this.m_ImageRoiTool =   new ImageRoiTool(null);                                     

            // Creates the only viewer, passing the status model and ROI tool so that image changes
            // and ROI work are reflected there; "KEY | 0" and the HTML text are passed to it as
            // given.
            final SingleChannelViewer singleAppViewer = new SingleChannelViewer(mainFrame, this, null, m_StatusBarModel, m_ImageRoiTool, "KEY | 0", "<HTML><B>Panel View");
            // Keeps the image position stable when a new image has a different size.
            singleAppViewer.getFocusedImagePanel().setUseConstantPositioningOnImageSizeChange(true);
            
            
            this.m_ImageRoiTool.setPanelProvider(singleAppViewer);

            
            // The same adapter receives plain, motion and wheel events from the image panel as
            // well as events from the working panel.
            singleAppViewer.getFocusedImagePanel().addMouseListener(m_MouseAdapter);
            singleAppViewer.getFocusedImagePanel().addMouseMotionListener(m_MouseAdapter);
            singleAppViewer.getFocusedImagePanel().addMouseWheelListener(m_MouseAdapter);
            // Fits the image to the panel with scrollbars hidden; the zoom-to-fit in
            // imageAcquirationStatusChanged sets the zoom model for the first image.
            singleAppViewer.getFocusedImagePanel().setScaleToFit(true);
            singleAppViewer.getFocusedImagePanel().setScrollbarsVisible(false);

            
            // Placeholder text drawn until the first image is set.
            singleAppViewer.getFocusedImagePanel().getImageCanvas().setNoImageText("No Image. Click in the Plate View" + "\n" + "to acquire an image.");
            
            
            // These listeners handle the click-to-move-camera behaviour and the cursor switching
            // described in the inner classes below.
            singleAppViewer.getFocusedImagePanel().addImageMouseListener(new _PanelImageMouseListener());
            singleAppViewer.getFocusedImagePanel().addImageMouseMotionListener(new _PanelImageMouseMotionListener());
            
            
            //Repaint when the viewer is resized
            singleAppViewer.addComponentListener(new _MyComponentAdapter());            

            
            
            this.m_InnerWorkingPanel.add(singleAppViewer, BorderLayout.CENTER);
            // Registering under s_DefaultKey must happen before the toolbar is built on the next
            // statement, because getFocusedRenderer() looks the viewer up in the container.
            this.m_RendererContainer.put(s_DefaultKey, singleAppViewer);

            
            //Instantiate the toolbar...
            this.m_MasterToolBar = new MultiImageMasterToolBar(this.m_MainFrame, this, this, this, getFocusedRenderer());      //...for setting the appropriate renderer state


            //...and initialize it      
            this.m_MasterToolBar.addZoomControls(true);
            this.m_MasterToolBar.addVisualsControl();
            this.m_MasterToolBar.addScaleBarControl();
            this.m_MasterToolBar.addCrossHairControl(this);
            this.m_MasterToolBar.addExportControls(this, true);
            this.m_MasterToolBar.addContrastControl();
            // Keeps every toolbar control disabled until the first received image calls unlockUI
            // on the event thread.
            this.m_MasterToolBar.lockUI();
            this.add(this.m_MasterToolBar, BorderLayout.PAGE_START);
 
            //Init it..       
            this.m_StatusBar  = new ViewerStatusBar();
            this.m_StatusBar.setBorder(BorderFactory.createLoweredBevelBorder());
            this.add(this.m_StatusBar,  BorderLayout.SOUTH);         
            // From here on, the set5DImage and setPos calls on the model are what update the
            // visible status bar.
            this.m_StatusBarModel.addPropertyChangeListener(this.m_StatusBar);

            
            Debug.info(this, "Finished creating InternalFrame " + this.getClass().getName() );


            //------------------------------------------
            //------------------------------------------
            //Chain the toolbar controllers in.

            singleAppViewer.getFocusedImagePanel().getScaleBarTool().addPropertyChangeListener(new ViewerToolBarController(m_RendererContainer, m_MasterToolBar));
            
            // Like the scale-bar tool above, the crosshair tool gets its own controller over the
            // same container and toolbar, so changes to either tool's properties reach the
            // toolbar.
            singleAppViewer.getFocusedImagePanel().getCrosshairTool().addPropertyChangeListener(new ViewerToolBarController(m_RendererContainer, m_MasterToolBar));
            //------------------------------------------
            //------------------------------------------
            
       
        }
        catch (Exception e)
        {
            // Any exception while building the viewer, toolbar or status bar is only logged, and
            // construction continues with the FFC setup.
            Debug.warn(this, "Exception creating image panel", e);
        }        


        
        
        // Must run after the try block, because it adds the FFC button to m_MasterToolBar.
        _initializeFFCControl();
       
        
        // After any refresh event, the button icon, tooltip and enabled state are recomputed for
        // the stored channel condition.
        this.m_MainFrame.addFlatFieldCorrectionRefreshEventListener(this);
    }
    

    
    /**
     * Keeps at most one results component in the SOUTH region of the inner panel. A null analysis
     * clears it, and any other analysis replaces it with the component built for preview-window
     * mode.
     */
    @Override
    public void analysisResult(AnalysisResultEvent e)
    {
        IJyAnalysis analysis = e.getAnalysis();
        
        if (analysis == null)
        {        	
    		//Try to remove existing UI
    		BorderLayout borderLayout = (BorderLayout)this.m_InnerWorkingPanel.getLayout();
    		// BorderLayout returns the component held in that region, or null when the region is
    		// empty.
    		Component o = borderLayout.getLayoutComponent(BorderLayout.SOUTH);
    		if (o != null)
    			this.m_InnerWorkingPanel.remove(o);
        }
        else
        {
	        // Built before the old component is removed; a failure here leaves the previous
	        // results UI in place.
	        Component uiComp = analysis.getResultsUI(IJyAnalysis.Mode.UI_FOR_IMAGE_PREVIEW_WINDOW);

    		//Try to remove existing UI
    		BorderLayout borderLayout = (BorderLayout)this.m_InnerWorkingPanel.getLayout();
    		Component o = borderLayout.getLayoutComponent(BorderLayout.SOUTH);
    		if (o != null)
    			this.m_InnerWorkingPanel.remove(o);


	        //Add our new UI
	        this.m_InnerWorkingPanel.add(uiComp, BorderLayout.SOUTH);
	        // Revalidating makes the layout give the new component space, and repainting shows it
	        // straight away.
	        this.m_InnerWorkingPanel.revalidate();
	        this.m_InnerWorkingPanel.repaint();
        }                            
    }
    
    
    @Override
    public List<? extends ViewerImagePanel> asListOfViewerPanels()
    {
        return this.m_RendererContainer.asListOfViewerPanels();
    }

    
    
    /**
     * Does nothing unless the focused panel is a SingleChannelViewerImagePanel; the focus-finder
     * ROI method below follows the same rule.
     */
    public void displayCellCountingOverlay(boolean display)
    {
        ViewerImagePanel imagePanel = getFocusedImagePanel();
        if (imagePanel instanceof SingleChannelViewerImagePanel)
        {
        	((SingleChannelViewerImagePanel)imagePanel).displayCellCountingOverlay(display);
        }
    }
    
    public void displayFocusFinderROIOverlay(boolean display, CameraRoiSettings r)
    {
        ViewerImagePanel imagePanel = getFocusedImagePanel();
        if (imagePanel instanceof SingleChannelViewerImagePanel)
        {
        	((SingleChannelViewerImagePanel)imagePanel).displayFocusFinderROIOverlay(display, r);
        }
    }
    
    
    /**
     * Reuses the channel info from the last acquisition event; if that was null, _updateFFCStatus
     * changes no button state.
     */
    public void flatFieldCorrectionRefreshed(final FlatFieldCorrectionRefreshEvent event)
    {
        _updateFFCStatus(this.m_CurrentChannelSetupInfo);
    }                   


    public List<ISingleRendererContainer> getActionableRenderers() 
    {
        return this.m_RendererContainer.getActionableRenderers();
    }


    public List<ISingleRendererContainer> getAllRenderers() 
    {
        return this.m_RendererContainer.getAllRenderers();
    }    


    /**
     * One viewer means a fixed 1 x 1 grid; both getters return 1 and the setters further down
     * ignore their arguments.
     */
    public int getCurrentCols() 
    {
        return 1;
    }

    public int getCurrentRows() 
    {
        return 1;
    }

    
    /**
     * Always returns null, so callers must handle the absence of a data review model.
     */
    public IDataReviewViewerModel getDataReviewModel() 
    {
        return null;
    }


	public Set<Map.Entry<String, ISingleRendererContainer>> getEntrySet() 
	{
		return this.m_RendererContainer.getEntrySet();
	}


	/**
	 * Always resolves through the default entry; no other renderer can hold focus.
	 */
	public ViewerImagePanel getFocusedImagePanel() 
	{
        return getFocusedRenderer().getFocusedImagePanel();
	}


	/**
	 * Returns the entry under s_DefaultKey whatever the user last interacted with.
	 */
	public ISingleRendererContainer getFocusedRenderer() 
	{
		return this.m_RendererContainer.get(s_DefaultKey);    	
	}


	public ISingleRendererContainer getRenderer(String key)
	{
		return this.m_RendererContainer.getRenderer(key);
	}


    public MultiImageMasterToolBar getToolbar() 
    {
        return this.m_MasterToolBar;
    }
    
    
    /**
     * Same panel as getFocusedImagePanel, read from the container directly.
     */
    public ViewerImagePanel getViewerPanel()
    {
        ViewerImagePanel displayPanel = this.m_RendererContainer.get(s_DefaultKey).getFocusedImagePanel();
        return displayPanel;
    }
    
    
    /**
     * Acts only on received panel images that are not part of a plate scan. Overlay removal, the
     * FFC status update and the first zoom run in the calling thread. Fetching, showing and
     * titling the image runs later through invokeLater, so the timing measured below leaves that
     * part out.
     */
    public void imageAcquirationStatusChanged(final ImageAcquirationEvent evt)
    {		  
        long startTime = System.currentTimeMillis();  
        
        
        // Every other event ID, and every plate-scan image, falls through to the timing log only.
        if (evt.getEventID() == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED && evt.getScanType() != ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN)
        {
            //Remove the preview overlays from the focused viewer panel
            ViewerImagePanel focusedImagePanel = getViewerPanel();
            
            // Removes only the preview overlays produced by scripts, so they do not stay drawn
            // over the new image; other overlays remain.
            List<ImageOverlayRenderer> imageOverlayRenderers = focusedImagePanel.getOverlayRenderersInstanceOfClass(IJyPreviewOverlayRenderer.class);
            for (ImageOverlayRenderer o : imageOverlayRenderers)
            {
                focusedImagePanel.removeOverlayRenderer(o);
            }
            
            
            
            //Always update the FFC status (if necessary)            
            ChannelSetupInfo currentChannelSetupInfo = evt.getCurrentChannelSetupInfo();
            // With null channel info, the stored condition becomes null while the button keeps its
            // previous icon and enabled state.
            _updateFFCStatus(currentChannelSetupInfo);   
            
            
            //Make a zoom-to-fit if this is the first image to see
            ZoomModel zoomModel = getViewerPanel().getZoomModel();
            
            // The zoom is fitted only for the first image. Because the model stays initialized,
            // later images keep whatever zoom the user chose.
            if (zoomModel.isInitialized() == false)
            {
                // The scale is computed from ScanManager's current image, the same image the
                // deferred code will display.
                int scaleToFit = getViewerPanel().determineZoomToFitScale(ScanManager.getSharedInstance().getScannerImage());

                zoomModel.setZoom(scaleToFit);
                zoomModel.setInitialized(true);
            }            
            
                                    
            //Close the mini scan image explorer and show the received image
            SwingUtilities.invokeLater( 
                    new Runnable()
                    {
                        public void run()
                        {
                            m_MainFrame.displayMiniScanImageExplorer(false);
                            // The image is read again from ScanManager on the event thread instead
                            // of from the event object.
                            m_ScannerImage = ScanManager.getSharedInstance().getScannerImage();
                                                        
                            // For a non-null image this only copies it into the panel; it does not
                            // unlock the toolbar, which is done further down.
                            set5DImage(m_ScannerImage);
                            
                            // Default title is the excitation and emission filter names separated
                            // by " | ".
                            String	title = "<HTML><B>" + m_ScannerImage.getExFilterName() + " | " + m_ScannerImage.getEmFilterName();


                            
                            //Check if we need to display the 'user defined wavelength label'
                            int channelIndex = m_ScannerImage.getChannelIndex();
                            
                            
                            // The title is replaced by the wavelength's user-defined name only
                            // when the current protocol has a wavelength at the channel index. For
                            // example, with three wavelengths index 2 qualifies, but index 3 or -1
                            // keeps the filter title.
                            if (ProtocolConfig.getCurrentProtocol() != null)
                            {
	                            ArrayList<Wavelength> wavelengths = ProtocolConfig.getCurrentProtocol().getWavelengths();  
	                            if (wavelengths != null)
	                            {
	                                if ((channelIndex >= 0) && (channelIndex < wavelengths.size()))             
	                                {
	                                	Wavelength w = wavelengths.get(channelIndex);
	                                	if (w != null)
	                                    {
		                                	if (w.hasUserDefinedName() == true)
		                                	{
		                                		title =  w.wavelengthPairAsStrings1();
		                                	}
	                                    }
	                                }                       
	                            }
                            }
                            

                            
                            //Append the well nearest to the image position
	                        WellInfo foundWell = _findNearestWell(m_ScannerImage.getStagePositionX_cc(), m_ScannerImage.getStagePositionY_cc());
	                        // The nearest well is null only when the plate's well list is empty,
	                        // and then nothing is appended.
	                        if (foundWell != null)
	                        {
	                        	title += "  (Nearest Well: " + foundWell.getStdWellLabel() + ")";
	                        }                                                                                                                     


                            getFocusedRenderer().setTitle(title);                                                         
                            
                            
                            // The ROI tool must see the same image the panel shows so its
                            // measurements match.
                            m_ImageRoiTool.set5DImage(m_ScannerImage);
                            
                            
                            // The first image received releases the lock placed by the constructor
                            // or by set5DImage(null).
                            m_MasterToolBar.unlockUI();
                            
                            
                            // Position -1, -1 clears the cursor readout left over from the
                            // previous image.
                            if (m_StatusBarModel != null)
                            {
                                m_StatusBarModel.set5DImage(m_ScannerImage);
                                m_StatusBarModel.setPos(-1, -1);
                            }
                        }                        
                    }
            );   
        }
        

        
        long stopTime = System.currentTimeMillis();
        
        long actualDeltaTime = stopTime - startTime;
        
        // Only event handling that took more than 2 ms is logged, with the event ID and the
        // elapsed time.
        if (actualDeltaTime > 2)
        {
            Debug.info(this, " event " + evt.getEventID() + ", dt=" + actualDeltaTime);
        }  
    }


    public void open() 
    {
    }


	public void refresh() 
	{
	}


    public void refreshLayout() 
    {
    }


    /**
     * The panel receives a copy of the source image. A null image also removes the analysis
     * results UI, locks the toolbar and contrast control, and disables FFC; a non-null image
     * unlocks nothing here.
     */
    public void set5DImage(FiveDImage img)
    {
        getFocusedRenderer().getFocusedImagePanel().set5DImageCopySrcImage(img);
        
        if (img == null)
        {
        	//Try to remove existing UI
    		BorderLayout borderLayout = (BorderLayout)this.m_InnerWorkingPanel.getLayout();
    		Component o = borderLayout.getLayoutComponent(BorderLayout.SOUTH);
    		if (o != null)
    			this.m_InnerWorkingPanel.remove(o);
    		
            
            //Disable all preview-window knobs
            this.m_MasterToolBar.lockUI();
            this.m_MasterToolBar.getContrastControl().lockUI();
            this.m_ApplyFlatFieldCorrectionButton.setEnabled(false);
        }
    }


    public void setCurrentCols(int cols) {}        
    public void setCurrentRows(int rows) {}

    
    
    
    /**
     * Disables the button first. It is re-enabled only by _updateFFCStatus, so one acquired image
     * cannot be corrected twice through its in-place buffer. A missing filter, a false filter
     * result and any exception each end in an error dialog.
     */
    private void _applyFFC()
    {     
        m_ApplyFlatFieldCorrectionButton.setEnabled(false);
        
        ICCamera	camera    = ICScanner.getSharedInstance().getCamera();
                
        // Uses the four keys stored by _updateFFCStatus, so it finds the calibration the tooltip
        // advertised.
        FlatFieldCorrectionFilter  filter  =  this.m_MainFrame.getFlatFieldCalibrationManager().findFlatFieldCorrectionFilter(this.m_CurrentChannelSetupInfo, this.m_CurrentLen, camera, this.m_CurrentPolychroicMirror);
        if (filter != null)
        {       
            try 
            {
                // Binning is set before filtering so the filter works at the image's binned size.
                filter.setBinning(this.m_CurrentBinning);
                
                
                //Update the image 'in place'!       
                //Note: (m_ScannerImage is our 5D-image that is shown on the preview-panel)
                MemoryImageReader im =  (MemoryImageReader)this.m_ScannerImage.getDataReaderObject();
                byte[] data = im.getDataBuffer(0, 0, 0);
                // Example: a camera with 2048 columns and 2048 rows at binning 2 gives a 1024 x
                // 1024 pixel area.
                int filterCoverageWidthInPixels  = camera.getColumns() / this.m_CurrentBinning;
                int filterCoverageHeightInPixels = camera.getRows() / this.m_CurrentBinning;
                
                // Two bytes per pixel; the 1024 x 1024 example gives 1024 * 1024 * 2 = 2,097,152
                // bytes.
                int coverage = filterCoverageWidthInPixels * filterCoverageHeightInPixels * 2;     //words!
                
                // The data array is changed in place; a false result is reported to the user as a
                // dimension mismatch with the calibration.
                boolean filteringSuccess = filter.filter(data, coverage, filterCoverageWidthInPixels, filterCoverageHeightInPixels);
                if (filteringSuccess)
                {
                    this.m_ScannerImage.setDataTransformed(true);
                    
                    
                    // The corrected pixels change the range, so channel 0 min, max and mean are
                    // recomputed and written back into the image before it is shown again.
                    this.m_MinMaxMean.computeMinMaxMeanValues(this.m_ScannerImage);                
                    this.m_ScannerImage.setFileChannelMinValue(0, this.m_MinMaxMean.getChannelMin(0));
                    this.m_ScannerImage.setFileChannelMaxValue(0, this.m_MinMaxMean.getChannelMax(0));
                    this.m_ScannerImage.setFileChannelMeanValue(0, this.m_MinMaxMean.getChannelMean(0));                     

                     // Pushes the corrected buffer into the panel again, because the panel holds a
                     // copy made by set5DImageCopySrcImage.
                     set5DImage(this.m_ScannerImage);

                    
                    // After success the tooltip states which condition was applied, while the
                    // button stays disabled.
                    this.m_ApplyFlatFieldCorrectionButton.setToolTipText("Flat-field correction for channel " + this.m_CurrentChannelSetupInfo.toString() + ", " +
                                                                          "lens " + this.m_CurrentLen.getName() + 
                                                                          ((this.m_CurrentPolychroicMirror != null) ? ", and polychroic mirror " + this.m_CurrentPolychroicMirror.getDisplayedName() : "") +
                                                                          " with binning " + this.m_CurrentBinning + " applied.");
                }
                else
                {
                    JOptionPane.showMessageDialog(this, 
                            "The acquired image does not match the dimensions of the existing flat-field calibration.\n" +
                            "Possibly the camera configuration has changed.", 
                            "Unable to process flat-field correction",
                            JOptionPane.ERROR_MESSAGE);  
                }              
            }            
            catch (Exception e3)
            {
                // Any exception, including the reader cast and the filter call, ends in this
                // dialog, and the button stays disabled.
                JOptionPane.showMessageDialog(this, "Unable to process flat-field correction: " + e3.getMessage(), 
                        "Unable to process flat-field correction",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        else {
            JOptionPane.showMessageDialog(this, "Could not find flat-field correction file.", 
                    "Unable to process flat-field correction",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
   
    
    
    /**
     * Returns the Well entry nearest to the given stage coordinates (null if there are no wells).
     */
    private WellInfo _findNearestWell(double xpos, double ypos)
    {
        // Reads the well list of the current plate layout from the plate viewer; nothing is cached
        // here.
        Vector<WellInfo>  wellInfoList = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getPlateDisplayOverlayRenderer().getCurrentWellInfoList();      
        WellInfo foundWell = null;
        // Starting from Double.MAX_VALUE means the first well always becomes the initial
        // candidate.
        double  foundDistance       = Double.MAX_VALUE;    
        
        for (WellInfo w : wellInfoList)
        {              
            double wellPosX = w.getCenterPositionX_um();
            double wellPosY = w.getCenterPositionY_um();  
            
            
            //Squared distance
            double distance_um = ((xpos - wellPosX)*(xpos - wellPosX)) + ((ypos - wellPosY)*(ypos - wellPosY));
            
            // The strict comparison keeps the earlier well when two are equally close.
            if (distance_um < foundDistance)
            {
                foundDistance = distance_um;
                foundWell = w;
            }
        }

        
        return foundWell;
    }       
    
    
    /**
     * Loads the three status icons and creates the button disabled with the cross icon. It then
     * appends the button to the toolbar, so m_MasterToolBar must already exist.
     */
    private void _initializeFFCControl()
    {
        this.m_FfcCheckMarkIcon = SimpleImageIcon.loadImageIcon("/images/checkmark.gif");
        this.m_FfcCrossIcon     = SimpleImageIcon.loadImageIcon("/images/cross.gif");
        this.m_FfcWarningIcon   = SimpleImageIcon.loadImageIcon("/images/warning.png");
       
        this.m_ApplyFlatFieldCorrectionButton = new IUIActionButton();;
        this.m_ApplyFlatFieldCorrectionButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Runs on the event thread, so the error dialogs in _applyFFC are modal
                        // over this panel.
                        _applyFFC();
                    }
                }
        );
        
        
        Insets     buttonInsets = new Insets(0, 0, 0, 0);
        // A fixed 26 x 26 size with zero margins, forced through all three size hints so the
        // toolbar cannot stretch the icon-only button.
        Dimension  buttonSize = new Dimension(26, 26);
        
        this.m_ApplyFlatFieldCorrectionButton.setText(null);
        this.m_ApplyFlatFieldCorrectionButton.setIcon(this.m_FfcCrossIcon);
        this.m_ApplyFlatFieldCorrectionButton.setMargin(buttonInsets);
        this.m_ApplyFlatFieldCorrectionButton.setMinimumSize(buttonSize);
        this.m_ApplyFlatFieldCorrectionButton.setMaximumSize(buttonSize);
        this.m_ApplyFlatFieldCorrectionButton.setPreferredSize(buttonSize);
        this.m_ApplyFlatFieldCorrectionButton.setEnabled(false);
        this.m_ApplyFlatFieldCorrectionButton.setToolTipText("Apply Flat-field Correction. Only available if a correction has already been measured.");
        
        this.m_MasterToolBar.add(this.m_ApplyFlatFieldCorrectionButton);
        

        // The three arguments are passed as given; only the channel 0 values are read after a
        // correction.
        this.m_MinMaxMean = new MinMaxMean(1, 1, 1);
    }
    
    
    /**
     * Stores the channel, binning, lens and mirror, then decides the button state. Calibration
     * files plus a gain timestamp give the check mark and enable the button, files with timestamp
     * -1 give the warning and enable it, and no files give the cross and disable it.
     */
    private void _updateFFCStatus(ChannelSetupInfo c)
    {
        // Stored even when null, so a later _applyFFC or refresh event sees the null condition.
        this.m_CurrentChannelSetupInfo = c;
        if (this.m_CurrentChannelSetupInfo != null)
        {
            ICScanner scanner = ICScanner.getSharedInstance();
            
            this.m_CurrentBinning = scanner.getBinning();            
            this.m_CurrentLen = this.m_MainFrame.getScanManager().getCurrentLens();
            
            this.m_CurrentPolychroicMirror = null;
            // The mirror stays null unless the application has a polychroic changer, and null is
            // then passed to every calibration lookup.
            if (BaseApplication.getInstance().hasPolychroicChanger())
               this.m_CurrentPolychroicMirror = this.m_MainFrame.getScanManager().getCurrentPolychroicMirror();
            
            ICCamera    camera    = scanner.getCamera();
            
            
            if (this.m_MainFrame.getFlatFieldCalibrationManager().containsFFCImageFiles(this.m_CurrentChannelSetupInfo, this.m_CurrentLen, camera, this.m_CurrentPolychroicMirror) == true)
            {
                //Try to get quantitative timestamp file
                long timeStamp = this.m_MainFrame.getFlatFieldCalibrationManager().getGainImageFileTimeStamp(this.m_CurrentChannelSetupInfo, this.m_CurrentLen, camera, this.m_CurrentPolychroicMirror);
                // -1 means no gain timestamp could be read; the correction is still offered, but
                // with the warning icon.
                if (timeStamp != -1)
                {
                    this.m_ApplyFlatFieldCorrectionButton.setIcon(this.m_FfcCheckMarkIcon);
                }
                else
                {
                    this.m_ApplyFlatFieldCorrectionButton.setIcon(this.m_FfcWarningIcon);
                }                
                
                // Example tooltip ending for binning 2: "..., 2x2binning"; the mirror part appears
                // only when a mirror is set.
                this.m_ApplyFlatFieldCorrectionButton.setToolTipText("Apply flat-field correction to condition: " + this.m_CurrentChannelSetupInfo.toString() + ", " + 
                        this.m_CurrentLen.getName() + ", " +                                                                           
                        ((this.m_CurrentPolychroicMirror != null) ? this.m_CurrentPolychroicMirror.getDisplayedName() + ", " : "") +                        
                        this.m_CurrentBinning + "x" + this.m_CurrentBinning + "binning");
                this.m_ApplyFlatFieldCorrectionButton.setEnabled(true);
            }
            else
            {
                this.m_ApplyFlatFieldCorrectionButton.setIcon(this.m_FfcCrossIcon);
                this.m_ApplyFlatFieldCorrectionButton.setToolTipText("Flat-field correction not available for condition: " + this.m_CurrentChannelSetupInfo.toString() + ", " + 
                                                                      this.m_CurrentLen.getName() + ", " + 
                                                                      ((this.m_CurrentPolychroicMirror != null) ? this.m_CurrentPolychroicMirror.getDisplayedName() + ", " : "") +
                                                                      this.m_CurrentBinning + "x" + this.m_CurrentBinning + "binning");
                this.m_ApplyFlatFieldCorrectionButton.setEnabled(false);
            }
        }
    }


    

    
    //-------------------------------------------------------------------------------------------         
    private final class _PanelImageMouseMotionListener implements ImageMouseMotionListener
    {
        public void mouseDragged(ImageMouseEvent e)
        {
        }

        /**
         * Only acts when getButton reports 0. The cursor switches to m_DefaultImageCursor over
         * image pixels and to the default cursor elsewhere or when there is no image.
         */
        public void mouseMoved(ImageMouseEvent e)
        {
            if (e.getButton() == 0)
            {
                int imageX = e.getImageX();
                int imageY = e.getImageY(); 
                
                //Use the default image cursor inside the image, the default cursor outside
                FiveDImage img = getFocusedImagePanel().getQuantitativeDataImage();
                if (img != null)
                {        
                    // Bounds are checked in image pixels; for a 512 x 512 image, x = 511 is inside
                    // and x = 512 is outside.
                    if ((imageX >= 0) && (imageY >= 0) && 
                        (imageX < img.getImageWidth()) && (imageY < img.getImageHeight()))
                    {
                        // The cursor is set only when it differs, avoiding a reset on every mouse
                        // move.
                        if (getFocusedImagePanel().getImageCanvas().getCursor() != m_DefaultImageCursor)            
                            getFocusedImagePanel().getImageCanvas().setCursor(m_DefaultImageCursor);
                    }
                    else
                    {
                        getFocusedImagePanel().getImageCanvas().setCursor(Cursors.DEFAULT_CURSOR);   
                    }
                }
                else
                {
                    getFocusedImagePanel().getImageCanvas().setCursor(Cursors.DEFAULT_CURSOR);         
                }                
            }
        }        
    }
    //-------------------------------------------------------------------------------------------   
    
    
    
    //-------------------------------------------------------------------------------------------    
    private final class _PanelImageMouseListener implements ImageMouseListener
    {
        /**
         * Acts only on button 1 with an image loaded. After the repeat filter, it moves the camera
         * so the clicked point becomes the new image centre, then takes a snapshot.
         */
        public void mouseClicked(ImageMouseEvent e)
        {
            FiveDImage  img = getFocusedImagePanel().get5DImage();            
            if ((img != null) && (e.getButton() == 1))
            {
                //Ignore rapidly repeated click events (if between them there is less than 250ms).
                long curTime = System.currentTimeMillis();
                final int MouseClickWatchDogTimeoutInMillisecs = 250;
                // Example: accepted click at 1000 ms, next at 1200 ms, so 200 < 250 and it is
                // ignored; a click at 1300 ms is accepted.
                if ((curTime - m_LastMouseClickTime) < MouseClickWatchDogTimeoutInMillisecs)   
                {                  
                    return; //Spurious click event. Ignore it!
                }                
                m_LastMouseClickTime = curTime;                
                
                // True when the canvas cursor is null or has type 0, AWT's default cursor type;
                // any other cursor blocks the camera move.
                boolean defaultCursor = !(getFocusedImagePanel().getImageCanvas().getCursor() != null && getFocusedImagePanel().getImageCanvas().getCursor().getType() != 0);
                // Uses the event's canvas point against the image's pixel bounds on the canvas,
                // not the image coordinates.
                boolean insideImage = getFocusedImagePanel().getImageCanvas().getImagePixelBounds().contains(e.getPoint());

                //Move the camera to the clicked position and take a new snapshot
                if (defaultCursor && insideImage)
                {                  
                    double pixelDim_um = img.getPixelDimension_um(FiveDImageConstants.IF_REF_X);
                
                    ICCamera camera = ICScanner.getSharedInstance().getCamera();
                    int centerX  = img.getCenterX();                                                    //[Pixels]
                    int centerY  = img.getCenterY();                                                    //[Pixels]
                    // Offset from the centre in micrometres. Example: a click at x = 600 with
                    // centre 512 and 0.5 um pixels gives (600 - 512) * 0.5 = 44 um.
                    double vectorScalarX = (double)(e.getImageX() - centerX) * pixelDim_um;             //[micrometers]
                    // Y uses its own pixel dimension, so non-square pixels are handled.
                    double vectorScalarY = (double)(e.getImageY() - centerY) * img.getPixelDimension_um(FiveDImageConstants.IF_REF_Y);             //[micrometers]
                    // Adds the offsets to the current camera X and Y and keeps Z unchanged.
                    camera.setCameraPosition_cc(camera.getCameraPositionX_cc() + vectorScalarX, camera.getCameraPositionY_cc() + vectorScalarY, camera.getCameraPositionZ_cc());                        
                    
                    // The new image comes back through imageAcquirationStatusChanged, which
                    // replaces the shown image and title.
                    ImageSnapshotAction.exec();                                                        
                    
                    // Recentres the view on the image centre so the new image starts centred.
                    getFocusedImagePanel().getImageCanvas().setImagePosition(centerX, centerY);
                }                
            }
        }
        
        
        public void mouseEntered(ImageMouseEvent e) { }         
        /**
         * Leaving the image restores the default cursor and clears the position readout.
         */
        public void mouseExited(ImageMouseEvent e)   
        { 
            getFocusedImagePanel().setCursor(Cursors.DEFAULT_CURSOR);
            getFocusedImagePanel().clearStatusPosition();	                 
        }        
        
        
        public void mousePressed(ImageMouseEvent e) {}
        public void mouseReleased(ImageMouseEvent e) {}
    }
    //-------------------------------------------------------------------------------------------    
            

    
    
    //-------------------------------------------------------------------------------------------    
    private class _MyComponentAdapter extends ComponentAdapter
    {
        public _MyComponentAdapter() 
        {
        }
        
        
        //Invoked when a Components size changes        
        public void componentResized(ComponentEvent e)
        {
            // Any resize of the viewer repaints this whole panel, so the toolbar, status bar and
            // results area redraw along with the image.
            Object o = e.getSource();
            
            if (o instanceof Component)
            {
                ProtocolByChannelRenderer.this.repaint();
            }
        }
    }    
    //------------------------------------------------------------------------------------------- 
}
