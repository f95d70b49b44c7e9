/*
 * Lays out four composite image viewers in a rows-by-columns grid, under a shared master toolbar
 * and status bar, and keeps them in step. A master explorer model (m_DrModel) is the hub. When the
 * master model changes, propertyChange pushes its well, field, Z and time indices to the
 * actionable viewers. When a viewer reports a focus, slave, image-stack, scaling or position
 * change, propertyChange rewires the toolbar, ROI tool and visuals dialog to the focused viewer or
 * copies the change to the other actionable viewers. Drag-and-drop either swaps two viewers' grid
 * slots or opens a scanned well in a target viewer. Static helpers compare heap-based viewer
 * capacity against the viewers the preview and data review renderers need, and can release
 * mini-scan viewers.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.ScannedWellInfo;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.ui.actions.ImageInspectAction;
import com.api.applications.boxer.ui.datareview.models.DataReviewExplorerModel;
import com.api.applications.boxer.ui.datareview.models.DataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.ImagePositionModel;
import com.api.applications.boxer.ui.datareview.models.StatusBarModel;
import com.api.applications.boxer.ui.dialogs.DisplayScalingDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.ComponentRepository;
import com.api.applications.boxer.ui.imageviewers.ColorViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.applications.boxer.ui.imageviewers.MultiImageMasterToolBar;
import com.api.applications.boxer.ui.imageviewers.RendererContainer;
import com.api.applications.boxer.ui.imageviewers.SingleChannelViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerStatusBar;
import com.api.applications.boxer.ui.imageviewers.ViewerToolBarController;
import com.api.applications.boxer.ui.panels.utils.DataReviewTransferHandler;
import com.api.framework.util.Debug;
import com.api.icsconnector.managers.ScanManager;
import com.api.tools.ZoomModel;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.tools.roi.ImageRoiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Grid host for the composite viewers: it is their drop target, the listener for their models and
 * the owner of the shared master model, toolbar, zoom model and ROI tool.
 */
public class BaseCompositeRenderer extends BaseRenderer implements IBaseCompositeRenderer,
	DataReviewTransferHandler.IObjectTransfer, PropertyChangeListener
{
	/**
	 * Cached result of maxViewers; a negative value means it has not been computed yet, so the
	 * next call computes it.
	 */
	private static long s_MaxViewers = -1;
	
	/**
	 * Main window handed to each viewer, the visuals dialog and the master toolbar during _init,
	 * so it must be set before _init runs.
	 */
	protected BoxerAppWindow m_MainFrame = null;
	/**
	 * Given to the master toolbar so it always reaches the viewer that currently has focus,
	 * instead of a viewer fixed when the toolbar was built.
	 */
	private class ProviderProxy implements IViewerImagePanelProvider
	{

		public List<ViewerImagePanel> getAllImagePanels()
		{
			// Raw list so the result of getAllImagePanels can be assigned. If no viewer has focus,
			// an empty list is returned. If several claim focus, the last one in iteration order
			// wins.
			List results = new ArrayList();
			for (IDataReviewRenderer currentRenderer : m_RendererContainer.values())
			{
				ISingleRendererContainer currentSingleRendererContainer = (ISingleRendererContainer) currentRenderer;
				if (currentSingleRendererContainer.getDataReviewModel().isFocusWindow())
				{
					results = currentSingleRendererContainer.getAllImagePanels();
				}
			}
			return results;
		}

		public ViewerImagePanel getFocusedImagePanel()
		{
			// Stays null when no viewer has focus; the last focused viewer in iteration order
			// wins.
			ViewerImagePanel panel = null;
			for (IDataReviewRenderer currentRenderer : m_RendererContainer.values())
			{
				ISingleRendererContainer currentSingleRendererContainer = (ISingleRendererContainer) currentRenderer;
				if (currentSingleRendererContainer.getDataReviewModel().isFocusWindow())
				{
					panel = currentSingleRendererContainer.getFocusedImagePanel();
				}
			}

			return panel;
		}

		public ImageRoiTool getImageRoiTool()
		{
			// Shared ROI tool; its panel provider is switched to the focused viewer in
			// propertyChange.
			return m_ImageRoiTool;
		}

		public ZoomModel getZoomModel()
		{
			// Reads the field on each call, and propertyChange replaces the field with the focused
			// viewer's zoom model, so callers get the zoom model of the current focus.
			return m_ZoomModel;
		}
		

	}

	/**
	 * Opens the display scaling dialog from the toolbar's visuals button, placing it beside this
	 * panel the first time it is shown.
	 */
	private class VisualsButtonListener implements ActionListener
	{

		public void actionPerformed(ActionEvent e)
		{
			if (!m_VisualsDialog.isVisible())
			{
				// move the dialog to the left of the internal frame
				Point location = getLocationOnScreen();
				// Example: with this panel at screen x=300 and a 400-pixel-wide dialog, x becomes
				// 300-420 = -120, which is clamped to 0. The position is only set while the dialog
				// is hidden, so a dialog the user has moved keeps its place.
				location.x -= m_VisualsDialog.getWidth()+20;
				if (location.x < 0)
				{
					location.x = 0;
				}
				m_VisualsDialog.setLocation(location);
			}
			m_VisualsDialog.open();		
		}
	}
	
	/* Constants for Memory Management */
	/**
	 * How many bytes in a gigabyte.
	 */
	private final static long GB = 1024l*1024l*1024l;
	/**
	 * Default number of bytes used per viewer (20MB).
	 */
	private final static long VIEWER_COST = 20480l * 1024l;
	/**
	 * Estimates whether the viewers required by the preview and
	 * data review panels exceed the viewers that fit in memory
	 * plus the reserved viewers.
	 * 
	 * @return true if memory usage is cutting things close.
	 */
	@SuppressWarnings("unchecked")
	public static boolean isMemoryCritical()
	{
		// Both composite renderers are looked up in the shared component repository; false is
		// returned unless both are registered.
		MiniScanCompositeRenderer miniRenderer = (MiniScanCompositeRenderer) ComponentRepository.
			getSharedInstance().get(ComponentRepository.COMPONENT_MINISCAN_RENDERER);
		DataReviewCompositeRenderer drRenderer = (DataReviewCompositeRenderer) ComponentRepository.
			getSharedInstance().get(ComponentRepository.COMPONENT_DATAREVIEW_RENDERER);

		if ((miniRenderer != null) && (drRenderer != null))
		{
			int drNumberOfChannels = 0;
			// A missing model counts as zero channels, so that renderer's possible-viewer term
			// becomes zero.
			if (drRenderer.getDataReviewModel() != null ) {
				drNumberOfChannels = drRenderer.getDataReviewModel().getDRNumberOfChannels();
			}
			// Cell count comes from the renderer's last grid size (m_Rows and m_Columns), not from
			// how many viewers it holds.
			int drCellCount = drRenderer.getCurrentCols() * drRenderer.getCurrentRows();
			
			int pcNumberOfChannels = 0;
			if (miniRenderer.getDataReviewModel() != null ) {
				pcNumberOfChannels = miniRenderer.getDataReviewModel().getDRNumberOfChannels();
			}
			
			int pcCellCount = miniRenderer.getCurrentCols() * miniRenderer.getCurrentRows();
			int pcViewersAllocated = 0;
			List<ISingleRendererContainer> pcRendererList = miniRenderer.getAllRenderers();
			for (ISingleRendererContainer current: pcRendererList)
			{
				// Each container's panel count is reduced by one, so a container holding a single
				// panel adds nothing to the allocated total.
				pcViewersAllocated += current.getAllImagePanels().size() - 1;
			}
			int drViewersAllocated = 0;
			List<ISingleRendererContainer> drRendererList = drRenderer.getAllRenderers();
			for (ISingleRendererContainer current: drRendererList)
			{
				drViewersAllocated += current.getAllImagePanels().size() - 1;
			}
			// InstanceCount counts every single-channel panel in the application; subtracting both
			// renderers' allocations leaves the panels held elsewhere.
			int otherViewersInMemory = SingleChannelViewerImagePanel.InstanceCount - pcViewersAllocated - drViewersAllocated;
			
			// The reserve defaults to 6 and is replaced by the configured reserved-viewer count
			// when application config is available.
			long RESERVED_VIEWER_COUNT = 6;			
			BoxerApplicationConfigInfo applicationConfigInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
			if(applicationConfigInfo != null)
			{
				RESERVED_VIEWER_COUNT = applicationConfigInfo.getMemoryTuningReservedViewers();
			}
			// The critical budget is the heap-based capacity plus the reserve, so critical is a
			// looser test than isMemoryLimited, which leaves the reserve out.
			long maxViewersAvail = BaseCompositeRenderer.maxViewers() + RESERVED_VIEWER_COUNT;
			// Each section counts the larger of its allocated viewers and its grid cells times
			// channels. Example: other 2; preview with 3 allocated and a 2x2 grid of 2 channels
			// gives max(3,8)=8; data review with 10 allocated and a 2x2 grid of 3 channels gives
			// max(10,12)=12; so 22 are required.
			long minViewersReqd = otherViewersInMemory+ //viewers created by other frames
					Math.max(pcViewersAllocated, pcCellCount*pcNumberOfChannels) + // viewers + optionally viewers creatable in Preview Mini Scan section
					Math.max(drViewersAllocated,  drCellCount*drNumberOfChannels); //viewers + optionally viewers creatable in Data Review section

			Debug.debug("Mem setup: other = " + otherViewersInMemory);
			Debug.debug("Mem setup: pcViewers = " + pcViewersAllocated + ", pcPossible = " + (pcCellCount*pcNumberOfChannels));
			Debug.debug("Mem setup: drViewers = " + drViewersAllocated + ", drPossible = " + (drCellCount*drNumberOfChannels));
			Debug.debug("Mem setup: reqViewers = " + minViewersReqd);
			// Continuing the example, with maxViewers 21 plus reserve 6 the budget is 27, so 27 <
			// 22 is false and memory is not critical.
			boolean result = (maxViewersAvail < minViewersReqd);
			// The logged value is taken before the small-preview override below, so the log can
			// show true while false is returned.
			Debug.info("Critical memory: " + result);
			// a small preview grid is never critical
			if (pcCellCount*pcNumberOfChannels <= 4) 
			{
				result = false;
			}
			
			return result;
		}
		
		return false;
	}
	
	/**
     * Estimates whether the viewers required by the preview and
     * data review panels exceed the viewers that fit in memory.
     * When memory is low and not critical, the mini-scan viewers
     * are released and the check is repeated.
     *          
     * @return true if memory has been limited.
     */
	@SuppressWarnings("unchecked")
	public static boolean isMemoryLimited(boolean isMemCritical)
	{
		// Works the same way as isMemoryCritical, but compares against capacity without the
		// reserve. When memory is limited but the caller reports it is not critical, it frees
		// preview viewers and counts again.
		MiniScanCompositeRenderer miniRenderer = (MiniScanCompositeRenderer) ComponentRepository.getSharedInstance().get(
				ComponentRepository.COMPONENT_MINISCAN_RENDERER);
		DataReviewCompositeRenderer drRenderer = (DataReviewCompositeRenderer) ComponentRepository.getSharedInstance().get(
				ComponentRepository.COMPONENT_DATAREVIEW_RENDERER);

		if ((miniRenderer != null) && (drRenderer != null))
		{
			int drNumberOfChannels = 0;
			if (drRenderer.getDataReviewModel() != null ) {
				drNumberOfChannels = drRenderer.getDataReviewModel().getDRNumberOfChannels();
			}
			int drCellCount = drRenderer.getCurrentCols() * drRenderer.getCurrentRows();
			
			int pcNumberOfChannels = 0;
			if (miniRenderer.getDataReviewModel() != null ) {
				pcNumberOfChannels = miniRenderer.getDataReviewModel().getDRNumberOfChannels();
			}
			
			int pcCellCount = miniRenderer.getCurrentCols() * miniRenderer.getCurrentRows();
			int pcViewersAllocated = 0;
			List<ISingleRendererContainer> pcRendererList = miniRenderer.getAllRenderers();
			for (ISingleRendererContainer current: pcRendererList)
			{
				pcViewersAllocated += current.getAllImagePanels().size() - 1;
			}

			int drViewersAllocated = 0;
			List<ISingleRendererContainer> drRendererList = drRenderer.getAllRenderers();
			for (ISingleRendererContainer current: drRendererList)
			{
				drViewersAllocated += current.getAllImagePanels().size() - 1;
			}

			int otherViewersInMemory = SingleChannelViewerImagePanel.InstanceCount - pcViewersAllocated - drViewersAllocated;
			long RESERVED_VIEWER_COUNT = 6;			
			BoxerApplicationConfigInfo applicationConfigInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
			if(applicationConfigInfo != null)
			{
				RESERVED_VIEWER_COUNT = applicationConfigInfo.getMemoryTuningReservedViewers();				
			}
			long maxViewersAvail = maxViewers() + RESERVED_VIEWER_COUNT;
			long minViewersReqd = otherViewersInMemory //viewers created by other frames
					+ Math.max(pcViewersAllocated, pcCellCount*pcNumberOfChannels) // viewers + optionally viewers creatable in Preview Mini Scan section
					+ Math.max(drViewersAllocated,  drCellCount*drNumberOfChannels); //viewers + optionally viewers creatable in Data Review section

			Debug.debug("Mem setup: other = " + otherViewersInMemory);
			Debug.debug("Mem setup: pcViewers = " + pcViewersAllocated + ", pcPossible = " + (pcCellCount*pcNumberOfChannels));
			Debug.debug("Mem setup: drViewers = " + drViewersAllocated + ", drPossible = " + (drCellCount*drNumberOfChannels));
			Debug.debug("Mem setup: reqViewers = " + minViewersReqd);
			// Example: maxViewers 21, reserve 6, required 24 gives limited (21 < 24) but not
			// critical (27 < 24 is false), so the release path below runs.
			boolean result = (maxViewers() < minViewersReqd);
			if (result)
			{
				Debug.info("Low memory: " + result);
			}
			// Viewers are released only when the caller has already found memory not critical.
			if (result && !isMemCritical)
			{
				Debug.info("Clearing mini-scan viewers");
				
				// The first release happens only while the mini-scan preview is hidden;
				// removeAllViewers also collapses the preview grid to 1x1.
				if (!BoxerAppWindow.getSharedInstance().isMiniScanShowing() && miniRenderer != null)
		        {
		            miniRenderer.removeAllViewers();
		        }
					
				// Counts again after the possible release, because removeAllViewers changes both
				// the allocated panels and the preview's grid size.
				List<ISingleRendererContainer> pcRendererList2 = miniRenderer.getAllRenderers();
				pcViewersAllocated = 0;
				for (ISingleRendererContainer current: pcRendererList2)
				{
					pcViewersAllocated += current.getAllImagePanels().size() - 1;
				}
				pcCellCount = miniRenderer.getCurrentCols() * miniRenderer.getCurrentRows();
				// Uses the same formula as above, with the refreshed preview figures; other
				// viewers are taken again from the current InstanceCount.
				minViewersReqd = SingleChannelViewerImagePanel.InstanceCount - pcViewersAllocated - drViewersAllocated + Math.max(pcViewersAllocated, pcCellCount*pcNumberOfChannels) + Math.max(drViewersAllocated,  drCellCount*drNumberOfChannels);
				result = (maxViewers() < minViewersReqd);
				// Repeats the critical test with the reserve added, on the new figures.
				boolean intermediateCheck = (maxViewersAvail < minViewersReqd);
				// If the reserved budget is still exceeded and the preview still holds viewers,
				// which happens when it was showing and skipped the first release, they are
				// removed anyway. The returned result keeps the value computed before this
				// removal.
				if (intermediateCheck && miniRenderer != null && pcViewersAllocated > 0)
				{
					miniRenderer.removeAllViewers();
				}
				Debug.debug("Mem setup: reqViewers = " + minViewersReqd);
				if (result)
				{
					Debug.info("Low memory: " + result);
				}
				if (intermediateCheck)
				{
					Debug.info("Critical memory: " + intermediateCheck);
				}
			}
			// Publishes the limited flag to the shared non-protocol model whenever both renderers
			// exist.
			NonProtocolModel.getInstance().setMemoryLimitedMode(result);
			
			return result;
		}
		
		return false;
	}

	/**
	 * Returns how many viewers can fit in memory by default.
	 * The value is computed once and cached; not thread safe.
	 * 
	 * @return how many viewers.
	 */
	public static long maxViewers()
	{
		// Defaults used when no application config exists: 21 base viewers and 20 MB per viewer.
		long baseViewers = 21;
		long viewerCost = VIEWER_COST;
		// Config and heap are read only on the first call that finds the cache negative; later
		// config changes have no effect once a non-negative value is stored.
		if (s_MaxViewers < 0)
		{
			BoxerApplicationConfigInfo applicationConfigInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
			if(applicationConfigInfo != null)
			{
				baseViewers = applicationConfigInfo.getMemoryTuningBaseViewers();
				// The configured viewer cost is in megabytes and is converted to bytes here.
				viewerCost = applicationConfigInfo.getMemoryTuningViewerCost() * 1024L * 1024L;
			}
			
			
			Runtime runtime = Runtime.getRuntime();
			// The first gigabyte of heap is set aside. Example: a 4 GB max heap at 20 MB per
			// viewer gives (4096-1024)/20 = 153 after integer division, plus 21 = 174. With a 512
			// MB heap the quotient truncates to -25, giving -4. That negative value fails the
			// cache test, so it is computed again on every call.
			s_MaxViewers = baseViewers + (runtime.maxMemory() - GB)/viewerCost;
			Debug.debug("Mem setup: maxMemory = " + runtime.maxMemory() + 
					", baseViewer = " + baseViewers +
					", viewerCost = " + viewerCost);
			Debug.debug("Mem setup: maxViewers = " + s_MaxViewers);
		}
		
		return s_MaxViewers;
	}
	
    /**
     * Handles clicks on a viewer. Ctrl-click adds the viewer to the active set, shift-click
     * removes it, and a plain click makes it the only active viewer and loads its position into
     * the master model.
     */
    private class _HolderMouseAdapter extends MouseAdapter
    {

        /**
         * Catches the mouse clicked event ...
         */
        public void mouseClicked(MouseEvent e)
        {
            if (e.getSource() instanceof CompositeViewer)
            {
                CompositeViewer srcViewer = (CompositeViewer) e.getSource();
                if (e.isControlDown())
                {
                    srcViewer._setActive(true);
                }
                else if (e.isShiftDown())
                {
                    srcViewer._setActive(false);
                }
                else
                {
                    // only this one is active; all others get inactive
                    Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
                    while (it.hasNext())
                    {
                        CompositeViewer current = (CompositeViewer) it.next();
                        if (current != srcViewer)
                        {
                            current._setActive(false);
                        }
                    }
                    // The source is activated only after every other viewer has been deactivated.
                    // Its image stack and indices are then copied into m_DrModel, which has this
                    // panel registered as a listener at the end of _init, so the changes flow
                    // through propertyChange.
                    srcViewer._setActive(true);
                    
                    // we need to set the models of this one on data review
                    // model
                    m_DrModel.setDRImageStack(srcViewer.getDataReviewModel().getDRImageStack());
                    m_DrModel.setDRWellId(srcViewer.getDataReviewModel().getDRWellId());
                    m_DrModel.setDRFieldIndex(srcViewer.getDataReviewModel().getDRFieldIndex());
                    m_DrModel.setDRZIndex(srcViewer.getDataReviewModel().getDRZIndex());
                    m_DrModel.setDRTimeIndex(srcViewer.getDataReviewModel().getDRTimeIndex());
                }
            }
        }
    }

    /**
     * Starts a drag from a viewer's title area. The transfer handler of the enclosing viewer is
     * the one built in _init with this panel as its object transfer.
     */
    private class _WorkingPanelMouseMotionAdapter extends MouseMotionAdapter
    {

        public void mouseDragged(MouseEvent e)
        {
            JComponent component = null;
            if (!(e.getSource() instanceof JComponent))
            {
                return;
            }

            // walk up to the enclosing viewer
            component = (JComponent) e.getSource();
            // Walks up the parent chain until a CompositeViewer is found; component becomes null
            // if there is none, and no drag starts.
            while ((component != null) && !(component instanceof CompositeViewer))
            {
                component = (JComponent) component.getParent();
            }

            if (component != null)
            {
                // A COPY drag is exported from the whole viewer, not from the title area where the
                // mouse moved.
                component.getTransferHandler().exportAsDrag(component, e, TransferHandler.COPY);
            }
        }
    }

    /**
     * Starts a drag from a viewer's copy label using the label's own transfer handler, which _init
     * builds with a null target.
     */
    private class _VisualsTransferMouseMotionAdapter extends MouseMotionAdapter
    {

        public void mouseDragged(MouseEvent e)
        {
            JComponent component = null;
            if (!(e.getSource() instanceof JComponent))
            {
                return;
            }

            component = (JComponent) e.getSource();
            if (component != null)
            {
                component.getTransferHandler().exportAsDrag(component, e, TransferHandler.COPY);
            }
        }
    }

    /**
     * Master toolbar shared by all viewers and rebound to the focused viewer on each focus change.
     */
    protected MultiImageMasterToolBar m_MasterToolBar;
    /**
     * Display scaling dialog opened by VisualsButtonListener; its viewer panel follows focus.
     */
    protected DisplayScalingDialog m_VisualsDialog;
    /**
     * Receives the viewers in grid order; rebuilt by each _refreshGrid call.
     */
    private JPanel             m_WorkingPanel; // where the divisions go

    private _WorkingPanelMouseMotionAdapter m_MouseMotionAdapter    = null;
    /**
     * Viewers keyed by well id. Grid slot order follows the container's iteration order, which
     * transferObject rebuilds to swap viewers.
     */
    RendererContainer m_RendererContainer     = null; // all display renderers, by key

    /**
     * Grid size from the last _refreshGrid call; the memory checks read it through getCurrentRows
     * and getCurrentCols.
     */
    protected int             m_Rows = 1;
    protected int             m_Columns = 1;

    /**
     * Replaced by the focused viewer's zoom model on focus changes; the instance created in _init
     * is used only until then.
     */
    private ZoomModel           m_ZoomModel             = null;
    /**
     * One ROI tool shared by all viewers; each CompositeViewer receives it, and its panel provider
     * follows focus.
     */
    private ImageRoiTool        m_ImageRoiTool          = null; 
    /**
     * Master explorer model: the well, field, Z and time indices set here are pushed to every
     * actionable viewer.
     */
    private DataReviewExplorerModel m_DrModel; 

    /**
     * Status bar shared by all viewers; each viewer's status bar model reports to it.
     */
    private ViewerStatusBar     m_StatusBar;

    // guards against re-entrant position updates
    private boolean m_IsPositionListening = true;


    /**
     * The frame and master model are assigned before _init, because _init passes the frame to the
     * viewers and toolbar and registers listeners on m_DrModel.
     */
    protected  BaseCompositeRenderer(BoxerAppWindow mainFrame, boolean displayImageControl, boolean useTableControl){    	
    	super();
    	m_MainFrame = mainFrame;
    	m_DrModel = new DataReviewExplorerModel();
        _init(displayImageControl, useTableControl);
    }
    
	public List<? extends ViewerImagePanel> asListOfViewerPanels() {

		return m_RendererContainer.asListOfViewerPanels();
	}
	
	/**
	 * Clears the image on every viewer's focused panel and titles each composite viewer "Empty";
	 * when isFirst is true, it also removes the viewers' panels.
	 */
	public void clear(boolean isFirst) {

		for (IDataReviewRenderer r : this.m_RendererContainer.values()) {
			ISingleRendererContainer s = (ISingleRendererContainer) r;
			s.getFocusedImagePanel().set5DImage(null);
            if (s instanceof CompositeViewer)
            {
                ((CompositeViewer) s).setTitle("Empty");
                if (isFirst) {
                        ((CompositeViewer) s).removeAllViewers();
                }
            }
		}

	}

    /**
     * Actionable viewers are the ones that follow master model changes; which ones qualify is
     * decided by the container.
     */
    public List<ISingleRendererContainer> getActionableRenderers()
    {
        return m_RendererContainer.getActionableRenderers();
    }


    public List<ISingleRendererContainer> getAllRenderers()
    {
        return m_RendererContainer.getAllRenderers();
    }

	

	/**
	 * Current grid size as last set by _refreshGrid, not the number of viewers in the container.
	 */
	public int getCurrentCols() {
		return m_Columns;
	}

	public int getCurrentRows() {
		return m_Rows;
	}

	public ImageInspectAction getDataInspectionAction()
    {
        return m_MasterToolBar.getDataInspectionAction();
    }

	public IDataReviewViewerModel getDataReviewModel()
    {
        return m_DrModel;
    }

	/**
	 * Returns the model of the viewer for wellId; a null wellId selects the first viewer, as in
	 * getImageExplorerPanelHolder.
	 */
	public IDataReviewViewerModel getDataReviewModel(String wellId)
    {
        return this.getImageExplorerPanelHolder(wellId).getDataReviewModel();
    }


    public Set<Map.Entry<String, ISingleRendererContainer>> getEntrySet()
    {
        return m_RendererContainer.getEntrySet();
    }

	/**
	 * Null when the container reports no focused renderer; otherwise that renderer's focused
	 * panel.
	 */
	public ViewerImagePanel getFocusedImagePanel() {
		if (getFocusedRenderer() == null)
			return null;
		else
			return getFocusedRenderer().getFocusedImagePanel();
	}

	public ISingleRendererContainer getFocusedRenderer()
    {
        return m_RendererContainer.getFocusedRenderer();
    }

    /**
     * The focused panel is cast to a color panel, so a holder whose focused panel is of another
     * type throws here.
     */
    public ColorViewerImagePanel getImageExplorerPanel(String wellId)
    {
        return (ColorViewerImagePanel) getImageExplorerPanelHolder(wellId).getFocusedImagePanel();
    }

    public ISingleRendererContainer getImageExplorerPanelHolder(String wellId)
    {
        // A null wellId selects the first key in iteration order; with an empty container the
        // array access throws.
        if (wellId == null)
        {
            wellId = m_RendererContainer.keySet().toArray(new String[0])[0];
        }
        return m_RendererContainer.get(wellId);
    }
    
    @Override
    public Dimension getMinimumSize()
    {
        // Zero minimum width and 50 pixels of height let layouts shrink this panel to any width.
        return new Dimension(0, 50);
    }

    /**
     * Text each viewer's canvas shows when it has no image; _init applies it to all four viewers.
     */
    public String getNoImageText(){
        return "No image";
    }
    
	public ISingleRendererContainer getRenderer(String wellId) {

		return this.m_RendererContainer.getRenderer(wellId);
	}

	public MultiImageMasterToolBar getToolbar() {
		return m_MasterToolBar;
	}
	
	/**
	 * Open and updateFrameTitle do nothing here.
	 */
	public void open() {
	}
	
    public void propertyChange(PropertyChangeEvent event)
    {

        // Changes on the master model are pushed to the actionable
        // renderers; updating their models may fire events that come
        // back here, so only events from m_DrModel are broadcast.

        if (event.getSource() == m_DrModel)
        {
            // The source test comes first, so an event from m_DrModel with any other property
            // name, such as focus or slave state, is ignored. WELLID events carry the whole model
            // as the new value, and the well id is read from it.
            if (event.getPropertyName().equals(IDataReviewViewerModel.WELLID_PROPERTY))
            {
                Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
                while (it.hasNext())
                {
                    ISingleRendererContainer current = it.next();
                    if (m_RendererContainer.isActionable(current))
                    {
                        String drWellId = ((IDataReviewViewerModel) event.getNewValue()).getDRWellId();
                        current.getDataReviewModel().setDRWellId(drWellId);
                    }
                }
            }

            
            else if (event.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY))
            {
                // Time, Z and field index changes follow the same pattern: each actionable viewer
                // takes the single index, and the other viewers keep their own.
                Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
                while (it.hasNext())
                {
                    ISingleRendererContainer current = it.next();
                    if (m_RendererContainer.isActionable(current))
                    {
                        current.getDataReviewModel().setDRTimeIndex(
                            ((IDataReviewViewerModel) event.getNewValue()).getDRTimeIndex());
                    }
                }
            }

            else if (event.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY))
            {
                Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
                while (it.hasNext())
                {
                    ISingleRendererContainer current = it.next();
                    if (m_RendererContainer.isActionable(current))
                    {
                        current.getDataReviewModel().setDRZIndex(
                            ((IDataReviewViewerModel) event.getNewValue()).getDRZIndex());
                    }
                }
            }

            else if (event.getPropertyName().equals(IDataReviewViewerModel.F_INDEX_PROPERTY))
            {
                Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
                while (it.hasNext())
                {
                    ISingleRendererContainer current = it.next();
                    if (m_RendererContainer.isActionable(current))
                    {
                        current.getDataReviewModel().setDRFieldIndex(
                            ((IDataReviewViewerModel) event.getNewValue()).getDRFieldIndex());
                    }
                }
            }

            else if (event.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY))
            {
                // set all indices at once on each actionable renderer
                IDataReviewViewerModel newModel = (IDataReviewViewerModel) event.getNewValue();
                Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
                while (it.hasNext())
                {
                    ISingleRendererContainer current = it.next();
                    if (m_RendererContainer.isActionable(current))
                    {
                        // On a data reset, the image stack and all four indices are handed over in
                        // one call per actionable viewer instead of separate setters.
                        current.getDataReviewModel().setDRIWFZTIndices(newModel.getDRImageStack(),
                            newModel.getDRWellId(), newModel.getDRFieldIndex(), newModel.getDRZIndex(),
                            newModel.getDRTimeIndex());
                    }
                }
            }

            else if (event.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY))
            {
                // a new image stack was set; clear the panels that are not in focus
                m_MasterToolBar.getDataInspectionAction().reset();
                // don't do this for mini scan view
                if (!(this instanceof MiniScanCompositeRenderer))
                {
                    // set blended mode
                    Iterator<ISingleRendererContainer> it1 = m_RendererContainer.values().iterator();
                    // Switches only the first composite viewer that has a color scaling model to
                    // blended mode, then stops.
                    while (it1.hasNext())
                    {
                        IDataReviewRenderer current = it1.next();
                        if (current instanceof CompositeViewer)
                        {
                            ColorDisplayScalingModel colorDisplayScalingModel = ((CompositeViewer) current).getColorDisplayScalingModel();
                            if (colorDisplayScalingModel != null)
                            {
                                colorDisplayScalingModel.setMode(ColorDisplayScalingModel.MODE.BLENDED_MODE);
                                colorDisplayScalingModel.updateBlendedFromImageCanvas(true);
                                break;
                            }
                        }
                    }
                    
                    // Every viewer without focus gets a fresh empty model and stops drawing, so
                    // only the focused viewer shows the new stack.
                    it1 = m_RendererContainer.values().iterator();
                    while (it1.hasNext())
                    {
                        IDataReviewRenderer current = it1.next();
                        if (!current.getDataReviewModel().isFocusWindow())
                        {
                            // We only need to clear it.
                            current.getDataReviewModel().setDRModel(new DataReviewViewerModel());
                            if (current instanceof CompositeViewer)
                            {
                                CompositeViewer renderer = (CompositeViewer) current;
                                renderer.getColorRenderer().getImageCanvas().setDrawingImage(false);
                            }
                        }
                    }
                }
            }
        }
        else if (event.getPropertyName().equals(IDataReviewViewerModel.SLAVE_ALL_PROPERTY))
        {
            // Turning slave-all on slaves every viewer, the source included. Turning it off
            // releases every viewer except the one whose model sent the event.
            if (((Boolean) event.getNewValue()).booleanValue())
            {
                // master switch to slave all explorer to one other
                Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
                while (it.hasNext())
                {
                    IDataReviewRenderer current = it.next();
                    current.getDataReviewModel().setSlaved(true);
                }
            }
            else
            {
                // get all explorers out of slave mode
                Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
                while (it.hasNext())
                {
                    IDataReviewRenderer current = it.next();
                    if (current.getDataReviewModel() != event.getSource())
                    {
                        current.getDataReviewModel().setSlaved(false);
                    }
                }                
            }
        }
        else if (event.getPropertyName().equals(IDataReviewViewerModel.FOCUS_WINDOW_PROPERTY))
        {
            // the one with focus needs a distinct look, and
            // the others lose the "lit" look.

            if (((Boolean) event.getNewValue()).booleanValue())
            {

                // first clear the focus state of all others
                Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
                // Clears focus on the others first. This panel listens to every viewer model, so
                // these calls can re-enter propertyChange with a false value, which resets
                // borders.
                while (it.hasNext())
                {
                    ISingleRendererContainer current = it.next();
                    if (current.getDataReviewModel() != event.getSource())
                    {
                        current.getDataReviewModel().setFocusWindow(false);
                    }
                }
                // Now set up the selected one...
                it = m_RendererContainer.values().iterator();
                while (it.hasNext())
                {
                    ISingleRendererContainer current = it.next();
                    // Only the first viewer whose model sent the event is set up. Propagation is
                    // suspended on its model while the master model and toolbar are rebound.
                    if (current.getDataReviewModel() == event.getSource())
                    {
                        // go into no propagation mode
                        current.getDataReviewModel().setNoPropagation(true);

                        // set the master model correctly so that the 
                        // explorers are synced OK
                        m_DrModel.setDRWellId(current.getDataReviewModel().getDRWellId());
                        // Copying the viewer's indices into m_DrModel keeps later master
                        // broadcasts from moving the other viewers away from what the focused
                        // viewer shows.
                        m_DrModel.setDRFieldIndex((current).getDataReviewModel().getDRFieldIndex());
                        m_DrModel.setDRTimeIndex((current).getDataReviewModel().getDRTimeIndex());
                        m_DrModel.setDRZIndex((current).getDataReviewModel().getDRZIndex());

                        // The zoom model, ROI provider, dialog panel, contrast control, wavelength
                        // choosers and inspection action all switch to the focused viewer; the
                        // casts rely on every viewer being a CompositeViewer, as _init creates
                        // them.
                        m_ZoomModel = current.getZoomModel();
                        // set the roi panel provider OK
                        m_ImageRoiTool.setPanelProvider(current);
                        // set the dialog to the correct provider
                        m_VisualsDialog.setViewerPanel(((CompositeViewer) current).getColorRenderer());
                        
                        // set the master toolbar correctly        
                        m_MasterToolBar.getContrastControl().setViewerPanelProvider(current);
                        
                        m_MasterToolBar.getColorImageWavelengthChooserPanel().setModel(
                            ((CompositeViewer) current).getColorDisplayScalingModel());
                        m_MasterToolBar.getColorImageWavelengthChooserPanel().setImageCanvas(
                            ((CompositeViewer) current).getColorRenderer().getImageCanvas());
                        m_MasterToolBar.getWavelengthChooser().setListOfPanels(
                            ((CompositeViewer) current).getSingleChannelRenderers());
                        // The toolbar toggles are set from the focused panel's tools, so they show
                        // that viewer's crosshair and scale bar state.
                        m_MasterToolBar.setCrosshairControlState(current.getFocusedImagePanel().getCrosshairTool().isEnabled());
                        m_MasterToolBar.setScaleBarControlState(current.getFocusedImagePanel().getScaleBarTool().isEnabled());
                        
                        m_MasterToolBar.getDataInspectionAction().setPanelProvider(current);
                        // The measure action gets the whole container rather than the focused
                        // viewer.
                        m_MasterToolBar.getImageMeasureAction().setRendererProvider(m_RendererContainer);
                        
                        // lock the toolbar when there is no image
                        if (((CompositeViewer) current).getColorRenderer().get5DImage()==null) {
                            // A focused viewer without an image locks the toolbar, matching the
                            // lock applied at the end of _init.
                            m_MasterToolBar.lockUI();
                        } else {
                            m_MasterToolBar.unlockUI();
                        }
                        
                        // out of no propagation mode
                        current.getDataReviewModel().setNoPropagation(false);
                        break;
                    }
                }
                // fix actionable state
                Iterator<ISingleRendererContainer> it1 = m_RendererContainer.values().iterator();
                // Actionable state depends on focus, so every viewer's look is recomputed after
                // the focus moves.
                while (it1.hasNext())
                {
                    ISingleRendererContainer current = it1.next();
                    boolean actionable = m_RendererContainer.isActionable(current);
                    current.updateOnActionableChanged(actionable);
                }
            }
            else
            {
                // focus lost: reset the panel borders
                Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
                // On focus loss, every focused panel gets a plain 2-pixel empty border; viewers
                // with no focused panel are skipped.
                while (it.hasNext())
                {
                    ISingleRendererContainer current = it.next();
                    if (current.getFocusedImagePanel() != null)
                    {
                        current.getFocusedImagePanel().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                    }
                }
            }
        }
        else if (event.getPropertyName().equals(IDataReviewViewerModel.SLAVE_STATE_PROPERTY))
        {
            // the slave indicator has a different look
            Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
            // A change in any viewer's slave state can change which viewers are actionable, so all
            // of them are updated.
            while (it.hasNext())
            {
                ISingleRendererContainer current = it.next();
                boolean actionable = m_RendererContainer.isActionable(current);
                current.updateOnActionableChanged(actionable);
            }
        }
        else if (event.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY))
        {
            // One of the renderers got a new image stack; set it on
            // our own model so that it reaches all of the renderers.
            IDataReviewViewerModel newModel = (IDataReviewViewerModel) event.getNewValue();
            // A viewer's new image stack is set on the master model; if m_DrModel fires for this,
            // the event comes back through the first branch and reaches the other viewers.
            m_DrModel.setDRImageStack(newModel.getDRImageStack());
        }
        else if (event.getPropertyName().equals("ColorImageWavelengthColorMapSetup.mode_changed"))
        {
            // the color wavelength model changed; need to react
            ColorDisplayScalingModel newColorModel = (ColorDisplayScalingModel) event.getNewValue();
            // A color mode change on one viewer is copied into the color model of every other
            // actionable composite viewer; the source is found by identity of its model.
            Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
            while (it.hasNext())
            {
                IDataReviewRenderer renderer = it.next();
                if (renderer instanceof CompositeViewer)
                {
                    CompositeViewer cv = (CompositeViewer) renderer;
                    // skip source
                    if (cv.getColorDisplayScalingModel() == newColorModel)
                    {
                        continue;
                    }
                    // if this one is actionable; then copy
                    if (DataReviewRendererUtils.isActionable(cv, this.getAllRenderers()))
                    {
                        cv.getColorDisplayScalingModel().copyFrom(newColorModel, false);
                    }
                }
            }
        }
        else if (event.getPropertyName().equals(DisplayScalingModel.MODEL_CHANGED_PROPERTY))
        {
            DisplayScalingModel newDsModel = (DisplayScalingModel) event.getNewValue();
            // Same propagation for single-channel display scaling. Each viewer's focused panel
            // model is compared with the event's model to skip the source.
            Iterator<ISingleRendererContainer> it = getAllRenderers().iterator();
            while (it.hasNext())
            {
                ISingleRendererContainer container = it.next();
                if (container instanceof CompositeViewer)
                {
                    CompositeViewer cv = (CompositeViewer) container;
                    // skip source
                    if (cv.getFocusedImagePanel().getDisplayScalingModel() == newDsModel)
                    {
                        continue;
                    }
                    // if this one is actionable; then copy
                    if (DataReviewRendererUtils.isActionable(cv, this.getAllRenderers()))
                    {
                    	cv.getFocusedImagePanel().getDisplayScalingModel().copyFrom(newDsModel, false);
                    }
                }
            }
        }
        else if (event.getPropertyName().equals("ImagePositionModel.position_changed"))
        {
        	// Copying positions below fires position events back into this method; the flag drops
        	// those nested events so a change is spread only once.
        	if (m_IsPositionListening == false)
        		return;
        	m_IsPositionListening = false;
        	
          ImagePositionModel newDsModel = (ImagePositionModel) event.getNewValue();
            
          // if the source of this event is not active; then do nothing
          if (!DataReviewRendererUtils.isActionable(((CompositeViewer) newDsModel.getSource()), this.getAllRenderers()))
          {
        	  // The flag is restored before this early return as well; otherwise later position
        	  // events would be ignored.
        	  m_IsPositionListening = true;
              return;
          }

          Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
            while (it.hasNext())
            {
                IDataReviewRenderer container = it.next();
                if (container instanceof CompositeViewer)
                {
                    CompositeViewer cv = (CompositeViewer) container;
                    // skip source
                    ImagePositionModel currentImagPositionModel = cv.getImagePositionModel();
                    // Positions are copied only to actionable viewers other than the source.
                    if (currentImagPositionModel != newDsModel
                        && DataReviewRendererUtils.isActionable(cv, this.getAllRenderers()))
                    {
                    	// keep the viewer's zoom from reacting while
                    	// the position is copied
                    	cv.m_ZoomIsListening = false;
                    	
                        // Zoom listening on the target viewer is off only for the duration of this
                        // copy.
                        currentImagPositionModel.copyFrom(newDsModel);
                        
                    	cv.m_ZoomIsListening = true;
                    }
                }
            }
            
            m_IsPositionListening = true;
        }
    }
    /**
     * Refresh and refreshLayout both rebuild the grid with the current size.
     */
    public void refresh()
    {
        _refreshGrid(m_Rows, m_Columns);
    }

    
    public void refreshLayout(){
        _refreshGrid(m_Rows, m_Columns);
    }
    
    /**
     * Detaches the ROI tool and empties every composite viewer, resetting it to scale-to-fit and
     * the "Empty" title. The grid then collapses to 1x1, which the memory checks see as a single
     * cell.
     */
    public void removeAllViewers()
    {
        m_ImageRoiTool.setPanelProvider(null);
        Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
        while (it.hasNext())
        {
            IDataReviewRenderer renderer = it.next();
            if (renderer instanceof CompositeViewer)
            {
                CompositeViewer cv = (CompositeViewer) renderer;
                cv.removeAllViewers();
                cv.getColorRenderer().set5DImage(null);
                cv.getColorRenderer().setScaleToFit(true);
                cv.setTitle("Empty");
            }
        }
        _refreshGrid(1, 1);
    }

    /**
     * Setting columns or rows rebuilds the grid at once; with more cells than viewers, the extra
     * cells stay empty.
     */
    public void setCurrentCols(int cols)
    {
        _refreshGrid(m_Rows, cols);
    }


    public void setCurrentRows(int rows)
    {
        _refreshGrid(rows, m_Columns);
    }


    /**
     * Two drop modes. With two strings, the viewers with those keys swap grid slots. Otherwise the
     * source is a scanned well that is opened in the target viewer.
     */
    public void transferObject(Object source, Object target)
    {
    	if(source instanceof String && target instanceof String)
    	{
    		// swap the positions of two viewers
    		String sourceWellId = (String) source;
        	String targetWellId = (String) target;
        	
        	// The snapshot keeps every viewer reachable by key after the live container is cleared
        	// below.
        	RendererContainer workingContainer = (RendererContainer) m_RendererContainer.clone();
        	
        	String[] keyArray = m_RendererContainer.keySet().toArray(new String[0]);
            int currentIndex = -1;
            boolean foundSource = false;
            boolean foundTarget = false;
            
            String currentKey = null;
            
            // Keys swap places in the array. Example: [K0,K1,K2,K3] with source K1 and target K3
            // becomes [K0,K3,K2,K1]; each key still maps to its own viewer, and only the order
            // changes.
            for (currentIndex = 0; currentIndex < keyArray.length; currentIndex++) {
            	currentKey = keyArray[currentIndex];
            	if(currentKey.equals(sourceWellId))
            	{
            		foundSource = true;
            		keyArray[currentIndex] = targetWellId;
            	}
            	else if(currentKey.equals(targetWellId))
            	{
            		foundTarget = true;
            		keyArray[currentIndex] = sourceWellId;
            	}
			}
            
            // An unknown id leaves the container untouched. The same happens when source equals
            // target, because only the first branch matches and foundTarget stays false.
            if(!foundSource || !foundTarget) {
            	
            	return;
            }
            
            m_RendererContainer.clear();
            
            currentKey = null;
            //rearrange container now
            for (currentIndex = 0; currentIndex < keyArray.length; currentIndex++) {
            	currentKey = keyArray[currentIndex];
            	// Re-inserting in the new key order is what moves the viewers, since _refreshGrid
            	// adds them in iteration order.
            	m_RendererContainer.put(currentKey, workingContainer.get(currentKey));
            }

    		// keep the current grid dimensions
            int rows = ((GridLayout) m_WorkingPanel.getLayout()).getRows();
            int columns = ((GridLayout) m_WorkingPanel.getLayout()).getColumns();
            _refreshGrid(rows, columns);
    	}
    	else 
    	{
    		// Any non-string pair is treated as a scanned well dropped on a viewer key, so the
    		// source must be a ScannedWellInfo and the target a String.
    		ScannedWellInfo srcWellInfo = (ScannedWellInfo) source;
        	String targetWellGuiId = (String) target;
        	
        	ImageStack srcImageStack = null;
            // Data Acquisition 
            if (ScanManager.getSharedInstance().isScanInProcess())
            {
                // While a scan is running the acquired stack is used; otherwise the current stack
                // is used.
                srcImageStack = ImageStackConfig.getAcquiredImageStack();
            }
            else
            {
                srcImageStack = ImageStackConfig.getCurrentImageStack();
            }

            IDataReviewRenderer currentRenderer = null;
            
            // set them all false.
            Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
            // Focus is cleared on every viewer before the image opens, then given to the target
            // alone.
            while (it.hasNext())
            {
                currentRenderer = it.next();
                currentRenderer.getDataReviewModel().setFocusWindow(false);
            }

            DataReviewRendererUtils.OpenImageInExplorer(false, srcImageStack, this,
            		targetWellGuiId, 
            		srcWellInfo.getWellId(), 
            		srcWellInfo.getCurrentSelectedFieldIndex(),
                    -1,
                    -1);
            // The target key must exist in the container; get would return null otherwise, and the
            // next line would fail.
            currentRenderer = m_RendererContainer.get(targetWellGuiId);
            currentRenderer.getDataReviewModel().setFocusWindow(true);
        }
        // Both branches end with a revalidate and repaint of the grid.
        m_WorkingPanel.revalidate();
        m_WorkingPanel.repaint();
    }

	public void updateFrameTitle(String title) {
	}

    /**
     * Rebuilds the grid from scratch. It adds the first rows times columns viewers in iteration
     * order, sets each one's look to non-actionable, and makes sure some viewer has focus. Rows
     * and columns must not both be zero, since GridLayout rejects that.
     */
    protected void _refreshGrid(int rows, int columns)
    {
        m_Rows = rows;
        m_Columns = columns;

        m_WorkingPanel.removeAll();
        m_WorkingPanel.setLayout(new GridLayout(rows, columns));
        int count = 0;
        boolean foundInFocus = false;
        Iterator<ISingleRendererContainer> it = m_RendererContainer.values().iterator();
        IDataReviewRenderer current = null;
        while (it.hasNext())
        {
            // The loop stops before taking the next viewer, so viewers beyond the visible cells
            // stay in the container but are not shown. Example: a 1x1 grid shows only the first
            // viewer.
            if (count >= (rows * columns))
            {
                break;
            }
            
            current = it.next();
            m_WorkingPanel.add((Component) current);
            ++count;
            
            ((CompositeViewer) current).updateOnActionableChanged(false);
            if (current.getDataReviewModel().isFocusWindow())
            {
            	foundInFocus = true;
            }
        }
        m_WorkingPanel.revalidate();
        m_WorkingPanel.repaint();
        
        // make sure one renderer has the focus
        if(!foundInFocus && m_RendererContainer.values()!=null && m_RendererContainer.values().iterator().hasNext()) {
        	// If the focused viewer was not among those shown, focus goes to the first viewer in
        	// iteration order.
        	it = m_RendererContainer.values().iterator();
        	current = it.next();
        	current.getDataReviewModel().setFocusWindow(true);
        }
    }

    /**
     * Builds the panel in this order: container, zoom and ROI tool; status bar; four viewers wired
     * for mouse, drag and model events; dialog and toolbar; working panel. The first grid build is
     * deferred until later.
     */
    private void _init(boolean displayImageControl, boolean useTableControl)
    {
        this.setLayout(new BorderLayout());

        m_RendererContainer = new RendererContainer();
        m_ZoomModel = new ZoomModel();

        // The ROI tool is created while the container is still empty; its provider is reassigned
        // on focus changes in propertyChange.
        m_ImageRoiTool = new ImageRoiTool(getFocusedRenderer());

        m_MouseMotionAdapter = new _WorkingPanelMouseMotionAdapter();
        _HolderMouseAdapter mouseAdapter = new _HolderMouseAdapter();

       
        // add the status bar
        m_StatusBar = new ViewerStatusBar();
        m_StatusBar.setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());
        add(m_StatusBar, java.awt.BorderLayout.SOUTH);

        String wellId;
        StatusBarModel statusBarModel;
        CompositeViewer newHolder;

        // create the four viewers; each has its own status bar model
        // reporting to the shared status bar
        for (int intIndex = 0; intIndex < 4; intIndex++)
        {
            // Viewer keys are "KEY | 0" to "KEY | 3"; transferObject and the well-id lookups work
            // with these keys.
            wellId = "KEY" + " | " + intIndex;
            ColorDisplayScalingModel dm = new ColorDisplayScalingModel(wellId, true);
            statusBarModel = new StatusBarModel();
            // Each viewer has its own status bar model, but all of them report to the one shared
            // status bar.
            statusBarModel.addPropertyChangeListener(m_StatusBar);

            newHolder = new CompositeViewer(m_MainFrame, this, wellId, "Empty", dm, statusBarModel, this.m_ImageRoiTool);
            newHolder.getFocusedImagePanel().getImageCanvas().setNoImageText(this.getNoImageText());
            newHolder.getFocusedImagePanel().setScrollbarsVisible(false);

            // This is the real drag gesture starting event.
            newHolder.getTitleArea().addMouseMotionListener(m_MouseMotionAdapter);

            newHolder.getCopyLabel().addMouseMotionListener(new _VisualsTransferMouseMotionAdapter());
            
            
            // highlight any one as needed.
            newHolder.addMouseListener(mouseAdapter);
            // Each viewer listens to property changes fired by this panel.
            addPropertyChangeListener(newHolder);
            
            // The viewer's handler uses this panel for object transfer, so drops on a viewer reach
            // transferObject; the copy label's handler has no transfer target.
            newHolder.setTransferHandler(new DataReviewTransferHandler(this));
            newHolder.getCopyLabel().setTransferHandler(new DataReviewTransferHandler(null));
            // This panel listens to the viewer model, color scaling model and position model,
            // which supply the events handled in propertyChange.
            newHolder.getDataReviewModel().addPropertyChangeListener(this);
            dm.addPropertyChangeListener(this);
            newHolder.getImagePositionModel().addPropertyChangeListener(this);
            
            // the first one starts with the focus
            if (intIndex == 0)
            {
                // The first viewer starts with focus, so _refreshGrid finds a focused viewer on
                // its first run.
                newHolder.getDataReviewModel().setFocusWindow(true);
            }

            // copy to renderer container
            m_RendererContainer.put(wellId, newHolder);
        }

        // set up the dialog
        m_VisualsDialog = new DisplayScalingDialog(m_MainFrame, true);

        // set up the master tool bar
        m_MasterToolBar = new MultiImageMasterToolBar(m_MainFrame, this, this, this, new ProviderProxy());
        
        // The WFTZ controls, bound to the master model, and the movie control are added only when
        // displayImageControl is true; the other controls are always present.
        m_MasterToolBar.addTableControl(useTableControl);
        m_MasterToolBar.addZoomControls(true);
        if (displayImageControl)
        {
            m_MasterToolBar.addWFTZControls(m_DrModel);
        }
        m_MasterToolBar.addCombinedWavelengthControl();
        m_MasterToolBar.addVisualsControl(new VisualsButtonListener());      
        m_MasterToolBar.addScaleBarControl();
        m_MasterToolBar.addAnnotationControl();
        m_MasterToolBar.addCrossHairControl(this);
        m_MasterToolBar.addExportControls(this, false);
        m_MasterToolBar.addContrastControl();
        m_MasterToolBar.addDataInspectionControl();
        m_MasterToolBar.addMeasurementsSupport();
        if (displayImageControl)
        {
            m_MasterToolBar.addMovieControl();
        }
        m_MasterToolBar.addDnDSupport();
        
        // set default to 2 rows / 2 columns
       m_MasterToolBar.getImageViewLayoutSetup().refresh(2,2);
        
        // The toolbar sits in its own bordered panel at the top, with a 3-pixel gap below it.
        JPanel toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new BorderLayout());
        toolbarPanel.add(m_MasterToolBar, BorderLayout.CENTER);
        toolbarPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        add(toolbarPanel, BorderLayout.NORTH);

        // Each viewer's scale bar and crosshair tools report changes to a controller bound to the
        // container and toolbar, so the toolbar toggles follow tool state.
        for (IDataReviewRenderer current: m_RendererContainer.values()) {
        	ISingleRendererContainer singleRendererContainer = (ISingleRendererContainer) current;

        	if (singleRendererContainer.getFocusedImagePanel().getScaleBarTool()!=null) {
        		singleRendererContainer.getFocusedImagePanel().getScaleBarTool().addPropertyChangeListener(new ViewerToolBarController(m_RendererContainer,m_MasterToolBar));
        	}

        	if (singleRendererContainer.getFocusedImagePanel().getCrosshairTool()!=null) {
        		singleRendererContainer.getFocusedImagePanel().getCrosshairTool().addPropertyChangeListener(new ViewerToolBarController(m_RendererContainer,m_MasterToolBar));
        	}
        }

		// Toolbar and wavelength chooser events, such as the color mode change, are handled by
		// propertyChange.
		m_MasterToolBar.addPropertyChangeListener(this);
		m_MasterToolBar.getColorImageWavelengthChooserPanel().addPropertyChangeListener(this);
		// Stays locked until a focus change finds a viewer with an image.
		m_MasterToolBar.lockUI(); // locks everything.

        // this is how we show the split panels
        m_WorkingPanel = new JPanel();
        // The working panel is created last and fills the center; _refreshGrid cannot run before
        // this point.
        m_WorkingPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.add(m_WorkingPanel, BorderLayout.CENTER);

        // The first grid build is queued on the event thread, so it runs after construction, with
        // one visible viewer.
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                _refreshGrid(1, 1);
            }
        });

      

        // add listeners
        m_DrModel.addPropertyChangeListener(this);
        // m_DrModel is registered last, so its WELLID and index broadcasts reach the viewers only
        // from here on.
        Debug.info(this, "Finished creating InternalFrame " + this.getClass().getName());
    }
   
}
