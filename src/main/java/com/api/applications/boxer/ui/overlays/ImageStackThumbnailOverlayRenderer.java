package com.api.applications.boxer.ui.overlays;

import com.api.applications.boxer.data.ThumbnailInfo;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.plateviewer.PlateViewerPanel;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.iwl.interfacedef.IImageOverlayRenderer;
import com.api.iwl.util.AbstractBackgroundQueueConsumer;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.ui.dialogs.ProgressBarDialog;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.ArrayUtils;

/**
 * ImageStackThumbnailOverlayRenderer is responsible for drawing thumbnail images in appropriate positions on the 
 * plate viewer panel.
 */

public class ImageStackThumbnailOverlayRenderer implements IImageOverlayRenderer, PropertyChangeListener {
	
	// Model data
	private IDataReviewOverviewModel 	m_DrModel;
	private int 						m_DisplayMin = 0;
	private int 						m_DisplayMax = 100;

	// UI
	private int 						m_FrameWidth = 0;
	private float 						m_PlateWidth = 0;
	
	private int 						m_FrameHeight = 0;
	private float 						m_PlateHeight = 0;
	
	private double 						m_OriginalStartX = 0;
	private double 						m_OriginalStartY = 0;
	
	private DisplayScalingModel			m_DsModel;
	
	private HashMap<String, Image>		m_ImagesMap = new HashMap<String, Image>();
	
	private PlateViewerPanel			m_Parent;
	

	/**
	 * Overlay renderer that can be painted on top of the image pixel data,
	 * either in plate or field pixel space, or in UI (view) pixel space
	 */	
	public ImageStackThumbnailOverlayRenderer(PlateViewerPanel pvp) {
		m_Parent = pvp;
	}
	
	// From PropertyChangeListener interface: used to detect when the image stack has changed
	public void propertyChange(PropertyChangeEvent e) {
		
		if(e.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY) || e.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY)) {
			if(m_DrModel.getDRImageStack() != null && m_DrModel.getDRImageStack().getImagesElement() != null) {

				// If a new ImageStack is loaded, build keys for all of the images
				Set imageSet = m_DrModel.getDRImageStack().getImagesElement().getImageSet();
				
				if (imageSet != null) {
					
					// The map is only rebuilt when a non-null image set exists; otherwise the
					// previous entries are kept.
					m_ImagesMap.clear();

					for (Iterator< Image > itImg = imageSet.iterator(); itImg.hasNext();) {
						Image img = itImg.next();
						
						// The key joins column, row, field, time and z indices with dots; images
						// sharing all five overwrite one another in the map.
						String fieldGuid = img.getWellColNum() + "." + img.getWellRowNum() + "." + img.getFieldIndex() +
								"." + img.getTimeIndex() + "." + img.getZIndex();
						
						m_ImagesMap.put(fieldGuid, img);
					}
					
				}
				
				// Shows the wait cursor while thumbnails are generated; the finally block always
				// restores it and closes the dialog, even if generation throws.
				EventNotifier.getInstance().notifyMainFrameRequest(
						MainFrameEvent.CURSOR_REQUEST,
						Cursors.WAIT_CURSOR, null);
				
				ProgressBarDialog progressDialog = new ProgressBarDialog(BoxerAppWindow.getSharedInstance(), "Generating Thumbnails", "Please wait. This may take a few moments.", false, true);
				
				try {
					// Have the data review model go ahead and create thumbnail images
					String[] allThumbGuids = new String[]{};
					
					// Assemble GUIDs from all of the images
					for(int f = 0; f < m_DrModel.getDRNumberOfFields(); f++) {
						
						// Collects GUIDs for every field at the current time, z and channel; the
						// model's generateThumbnails then receives them in a single call.
						allThumbGuids = ArrayUtils.addAll(allThumbGuids, m_DrModel.getDRImageStack().findAllGuidsForFTZC(f, m_DrModel.getDRTimeIndex(), 
								m_DrModel.getDRZIndex(), m_DrModel.getDRChannelIndex()));
						
					}
					
					// Small batches finish quickly, so the progress dialog is only shown for more
					// than 10 thumbnails.
					if(allThumbGuids.length > 10) {
						progressDialog.display(true);
					}
					
					m_DrModel.generateThumbnails(allThumbGuids, m_DrModel.getDRChannelIndex(), 0, m_DrModel.getDRTimeIndex(), m_DrModel.getDRZIndex(), progressDialog);
					
				} finally {
					
					EventNotifier.getInstance().notifyMainFrameRequest(
							MainFrameEvent.CURSOR_REQUEST,
							null, null);
					
					progressDialog.setDone();
					progressDialog.display(false);
				}
				
			}
		}
		
	}
	
	
	/**
	 * Bind to the data review model so we can get image data
	 * @param drModel
	 * @param dsModel
	 */
	public void setModels(IDataReviewOverviewModel drModel, DisplayScalingModel dsModel) {
		m_DrModel = drModel;
		m_DsModel = dsModel;
		// Registers this renderer for model change events; calling this again adds another
		// registration on the new model without removing the old one.
		drModel.addPropertyChangeListener(this);
	}

	
	/**
	 * Get the z-priority of this object. Z-priority is used to compare the importance of sibling
	 * renderers within a container. This value is used by a container object to arrange its list
	 * of renderers in order of priority before drawing.
	 * 
	 * @return int The priority of rendering.
	 */
	public int getZPriority() {
		return 1;
	}  

	
	/**
	 * Draw any data that this object renderer pertains to on the given graphics context. The coordinate
	 * space of the graphics context given in param g is that of the target rendering area for this overlay, 
	 * whatever it happens to be.
	 *  
	 * @param g The graphics context for rendering
	 * @param outerBounds The outer bounding rectangle for the target rendering area
	 * @param drawBounds The width dimension of the target rendering area that is available for drawing
	 * @param innerBounds The width dimension of the target rendering area as it corresponds to the source
	 * 					  pixel data to be rendered
	 * @param viewScale The scaling factor for converting source pixel coordinates into rendering space coordinates
	 */
	public void drawOverlay(Graphics2D g, Rectangle outerBounds, Rectangle drawBounds, Rectangle innerBounds, double viewScale) {
		
        // When the main window is not ready yet, drawing goes ahead regardless of display mode.
        if (BoxerAppWindow.isReady() ? BoxerAppWindow.getSharedInstance().getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ASSAY_DEVELOPMENT : true) {

        	if(m_DrModel == null || m_DsModel == null) {
    			return;
    		}
    		
    		// A negative selected channel means none is chosen.
    		if(m_DsModel.getSelectedChannel() < 0) {
    			// No thumbnails to show if no channel selected 
    			return;
    		}

    		// Get the slide dimensions
    		ICSlide slideObj = ICScanner.getSharedInstance().getSlide();
    		
    		m_PlateWidth = slideObj.getSlideWidth_um();
    		m_PlateHeight = slideObj.getSlideHeight_um();
    		
    		// Get the current display scaling for the selected channel
    		m_DisplayMin = (int)m_DsModel.getDisplayMin(m_DrModel.getDRChannelIndex());
    		m_DisplayMax = (int)m_DsModel.getDisplayMax(m_DrModel.getDRChannelIndex());
    		Debug.debug("TH: ImageStackThumbnailoverlayRenderer::drawOverlay " + m_DisplayMin + ", " + m_DisplayMax); 
    		
    		final int width = drawBounds.width;
    		
    		final int height = drawBounds.height;																
    				
    		GuiUtil.antiAlias(g);
    		
    		// Set the shared render hints for this renderer
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    		
    	    if(width != 0) {
    	    	
    	    	// Calculate the aspect ratio
    	    	float aspectRatio = m_PlateHeight / m_PlateWidth;
    	    
    	    	// Compares the available height/width ratio with the slide's. If the area is
    	    	// relatively taller than the slide, width is the limiting side and height follows
    	    	// from it. Example: slide 75000 x 25000 um gives ratio 0.333; a 600 x 400 area has
    	    	// ratio 0.667, so the frame becomes 600 x 200.
    	    	if(((float)height / (float)width) >= aspectRatio) {
    	    		// Need to fit on width
    	    		m_FrameWidth = width;
    	    		m_FrameHeight = (int)((float)m_FrameWidth * aspectRatio);
    	    	} else {
    	    		// Need to fit on height
    	    		m_FrameHeight = height;
    	    		m_FrameWidth = (int)((float)m_FrameHeight / aspectRatio);
    				
    	    	}
			} else {
				// A zero-width area collapses the frame, so every panel is drawn at size 0.
				m_FrameHeight = 0;
				m_FrameWidth = 0;
			}
    		
    		// Get the actual starting offset of the drawing rectangle           
			m_OriginalStartX = ((double)(drawBounds.x)) + 0.5 * ((double)(width - m_FrameWidth)); 
			m_OriginalStartY = (((double)drawBounds.y) + 0.5 * ((double)(height - m_FrameHeight)));
            
	    	// Get a list of wells, panels, etc. from the image stack
	    	Vector wellInfoList = m_DrModel.getWellInfoList();
	    	
	    	if(wellInfoList == null) {
	    		return;
	    	}
	    	
	    	boolean redrawNeeded = false;
	    	
	    	// Used to scale the image
	    	ColorModel colorModel = ThumbnailInfo.getColorModel(m_DsModel.getColorMapModel(),m_DisplayMin,m_DisplayMax); 
	    	
	    	/**
	    	 * Find all thumbnails
	    	 */
	    	// Drop any pending resize requests before queuing new ones
	    	
	    	ConcurrencyManager.s_ThumbnailResizingQueue.flushQueue();
	    	
	    	for(int wellInd = 0; wellInd < wellInfoList.size(); wellInd++) {
	    		WellInfo wi = (WellInfo)wellInfoList.elementAt(wellInd);
	    		
	    		Iterator iterator = wi.getCCDPanelVector().iterator();
	    		while(iterator.hasNext()) {
	    			CCDPanelInfo panel = (CCDPanelInfo)iterator.next();
    			    			
	    			double panelDrawWidth = (panel.getCCDPanelWidth() * (double)m_FrameWidth) / (double)m_PlateWidth;
	    			double panelDrawHeight = (panel.getCCDPanelHeight() * (double)m_FrameHeight) / (double)m_PlateHeight;
	    			
	    			// The X offset is scaled by m_FrameHeight / m_PlateHeight rather than by
	    			// width; with an aspect-preserving frame both ratios are nearly equal,
	    			// differing only by the int truncation of the frame size.
	    			double exactStartX = m_OriginalStartX + 
	    				((panel.getPanelCenterPositionX() - (0.5 * panel.getCCDPanelWidth())) * (double)m_FrameHeight) / (double)m_PlateHeight;
	    			
	    			double exactStartY = m_OriginalStartY + 
	    				((panel.getPanelCenterPositionY() - (0.5 * panel.getCCDPanelHeight())) * (double)m_FrameHeight) / (double)m_PlateHeight;
	    			int drawWidth = ((int)(panelDrawWidth + 0.5));
	    			// Thumbnails are always drawn square, using the rounded panel width for both
	    			// sides.
	    			int drawHeight = drawWidth; // Always a square image
	    			
	    			int drawStartX = (int)(exactStartX + 0.5);
	    			// The thumbnail is square with the side taken from the panel width, so it is
	    			// centred vertically within the panel's drawn height. Example: panelDrawHeight
	    			// 40 and drawWidth 30 shift the top down by 5 pixels.
	    			int drawStartY = (int)(exactStartY + 0.5) + (int)(0.5 + (0.5 * (panelDrawHeight - drawHeight)));

	    			Rectangle panelRect = new Rectangle(drawStartX, drawStartY, drawWidth, drawHeight);
	    			
    			    // Only draw thumbnails that fall within the parent panel
	    			if((panelRect.x + panelRect.width >= 0) &&
	    					(panelRect.y + panelRect.height >= 0) &&
	    					(panelRect.x <= m_Parent.getWidth()) &&
	    					(panelRect.y <= m_Parent.getHeight())) {

	    					// Request the thumbnail for the given panel at the drawing size
	    					redrawNeeded |= m_DrModel.generateNewThumbnail(drawWidth, drawHeight, wi.getGEWellLabel(), panel);
	    					
	    					BufferedImage currentImage = panel.getScaledThumbnail(colorModel, m_DisplayMin, m_DisplayMax);
	    					
	    					if(currentImage != null) {
		    					Debug.debug("TH: Draw thumbnail to " + drawStartX + ", " + drawStartY + ", " + drawWidth + ", " + drawHeight);
		    					
		    					// TODO: Check what happens when image hasn't been fully loaded
		    					g.drawImage(currentImage, drawStartX, drawStartY, 
		    							drawWidth, drawHeight, null);
	    					}
	    			}
	    			
	    		}
	    	}
	    	
	    	// Repaint is queued behind the resize work on the same queue rather than called here,
	    	// so it runs after the pending thumbnail requests and does not recurse into painting.
	    	if(redrawNeeded) {
	    		// Call repaint through a chain facilitated by a background thread
	    		ConcurrencyManager.s_ThumbnailResizingQueue.put(new _RedrawRequest());
	    	}
    	}
	}

	
    /**
     * The background thread to notify the EDT that a drawing event is necessary
     */
    private class _RedrawRequest extends AbstractBackgroundQueueConsumer {
    
		/**
		 * Runs on the queue's background thread; the actual refresh is handed to the Swing event
		 * thread through invokeLater, since components may only be touched there.
		 */
		@Override
		public boolean process() throws Exception {
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	m_Parent.refreshImage();
	            }
	        });
			
			return true;
		}
    }
		
}
