package com.api.applications.boxer.ui.overlays;

import com.api.applications.boxer.data.ThumbnailHolder;
import com.api.applications.boxer.data.ThumbnailInfo;
import com.api.applications.boxer.managers.PlateViewerManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.iwl.interfacedef.IImageOverlayRenderer;
import com.api.iwl.util.PerfUtil;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

public class PreviewImageOverlayRenderer implements IImageOverlayRenderer, PropertyChangeListener
{
	/*----- Member Variables -----*/
	private PlateViewerManager m_PlateViewerManager = null;
	private BoxerAppWindow m_MainFrame = null;
	
	private Color m_BackgroundImageColor = null;
	
	// Stage bounds (um) of the currently displayed region. These values are
	// compared against the preview image's bounds to decide whether a new
	// preview image has to be generated.
	private int m_StageCurrentDisplayMinX = 0;
	private int m_StageCurrentDisplayMinY = 0;
	private int m_StageCurrentDisplayMaxX = 0;
	private int m_StageCurrentDisplayMaxY = 0;
	// The thumbnails of the channel we're previewing
	private Vector<ThumbnailInfo> m_PreviewChannelThumbnailInfoList = null;
	// List of Thumbnails in the display range
	private Vector<ThumbnailInfo> m_ThumbnailInfoListInDisplayRange = null;
	//display range for the preview image
	private int m_DisplayMin = 0;
	private int m_DisplayMax = 255;
	
	private Rectangle m_CurrentDisplayBounds = null;
	private Rectangle m_CurrentImageBounds = null;
	private Rectangle m_CurrentDisplayedImageBounds = null;
	private double    m_CurrentDisplayedScale = 0;
	private ChannelSetupInfo m_PreviewChannel = null;
	// The background preview image buffer
	private PreviewImage m_PreviewImage = null;
	
	//default color map
	private ColorMapModel m_ColorMapModel = ColorMapManager.getDefaultColorMap();
    private Rectangle m_ThumbnailRange = new Rectangle();
    
    /**
     * Public constructor.
     */
    public PreviewImageOverlayRenderer(BoxerAppWindow mainFrame)
    {
    	m_MainFrame = mainFrame;
    	m_PlateViewerManager = PlateViewerManager.getSharedInstance();
    	m_PlateViewerManager.addPropertyChangeListener(this);
    }
    
    /**
     * get notified when new thumbnails are added
     */
    public void propertyChange(PropertyChangeEvent pce)
    {
    	if (pce.getPropertyName().equals("ThumbnailHolder.thumbnail_added"))
    	{
    		Rectangle stageDisplayBounds = new Rectangle(
    				m_StageCurrentDisplayMinX,
    				m_StageCurrentDisplayMinY,
					m_StageCurrentDisplayMaxX - m_StageCurrentDisplayMinX,
					m_StageCurrentDisplayMaxY - m_StageCurrentDisplayMinY);
    		
    		
    		// On the first notification the list is fetched here. The in-range list starts empty,
    		// so only thumbnails added from now on are listed until the next full rebuild.
    		if (this.m_PreviewChannelThumbnailInfoList == null)
    		{
    			this.m_PreviewChannelThumbnailInfoList = 
    				m_PlateViewerManager.getPreviewThumbnailHolder().getThumbnailInfoList();
    			m_ThumbnailInfoListInDisplayRange = new Vector<ThumbnailInfo>();
    		}
    		
    		// The newly added thumbnail is taken to be the last element of the holder's list. It
    		// is appended to the in-range list only if it overlaps the current stage bounds.
    		ThumbnailInfo thumbnailInfo = m_PreviewChannelThumbnailInfoList.lastElement();
    		if (_thumbnailIsInRange(thumbnailInfo, stageDisplayBounds))
    			m_ThumbnailInfoListInDisplayRange.addElement(thumbnailInfo);
    	} else if (pce.getPropertyName().equals("ThumbnailHolder.list_set")
    			|| pce.getPropertyName().equals("ThumbnailHolder.list_cleared"))
    	{
            // Clearing the cached range forces _findThumbnailInfoListInDisplayedRange to rebuild
            // the in-range list the next time a preview image is created.
            this.m_ThumbnailRange = new Rectangle();
    	}
    }
    
    /**
     Stores the background color for the preview image.
     */
    public void setBackgroundImageColor(Color previewImageColor)
    {
    	m_BackgroundImageColor = previewImageColor;
    }
    
    public void refresh()
    {
        // Dropping the image stops drawOverlay from drawing anything until updatePreviewImage or a
        // channel or range change creates a new one.
        this.m_PreviewImage = null;
    }
    
    /**
     * Whenever a new image is acquired by any channel, the Preview Image needs to be modified
     * to stitch in the newly acquired thumbnail, or created if it can't be reused. This method
     * changes the Preview Image.  
     */
    public void updatePreviewImage()
    {
    	ThumbnailHolder previewThumbnailHolder = 
    		m_PlateViewerManager.getPreviewThumbnailHolder();
    	if (previewThumbnailHolder != null)
    	{
    		m_PreviewChannelThumbnailInfoList = previewThumbnailHolder.getThumbnailInfoList();
    		// Note: it's possible the user's switched the preview channel, in which
    		// case we'll have an out-of-date preview image.
    		if (m_PreviewImage != null && m_PreviewChannel != null &&
    			previewThumbnailHolder.getChannelIndex() == m_PreviewChannel.getChannelIndex() &&
    			previewThumbnailHolder.getEmFilterName().equals(m_PreviewChannel.getEmFilterName()) &&
    			previewThumbnailHolder.getExFilterName().equals(m_PreviewChannel.getExFilterName()) &&
    			!m_PreviewImage.previewImageShouldBeRefreshed())
    		{
    			_modifyPreviewImage();
    		}	else
    		{
    			// The channel is taken from the manager before rebuilding, so the comparison on
    			// the next update matches the holder.
    			m_PreviewChannel = m_PlateViewerManager.getPreviewChannel();
    			_createPreviewImage();
    		}
    	}	else
    	{
    		// Without a preview holder, no image is drawn.
    		m_PreviewImage = null;
    	}
    }
    
    /**
     * This method should be called whenever the user switches channels in the GUI.
     */
    public void newPreviewChannelSelected(ChannelSetupInfo previewChannelSetupInfo)
    {
    	// The image is only rebuilt when the channel index or either filter name differs.
    	// Reselecting the same channel keeps the current image.
    	if (m_PreviewChannel == null || m_PreviewChannel.getChannelIndex() != previewChannelSetupInfo.getChannelIndex()
    			|| !m_PreviewChannel.getEmFilterName().equals(previewChannelSetupInfo.getEmFilterName())
    			|| !m_PreviewChannel.getExFilterName().equals(previewChannelSetupInfo.getExFilterName()))
    	{
    		m_PreviewChannel = previewChannelSetupInfo;
    		ThumbnailHolder previewThumbnailHolder = 
    			m_PlateViewerManager.getPreviewThumbnailHolder();
    		if (previewThumbnailHolder != null)
    		{
    			m_PreviewChannelThumbnailInfoList = previewThumbnailHolder.getThumbnailInfoList();
                // This resets the cached range so the new channel's thumbnails are searched even
                // if the view is unchanged.
                this.m_ThumbnailRange = new Rectangle();
    			_createPreviewImage();
    		}	else
    		{
    			m_PreviewImage = null;
    		}
    	}
    }
    
    /**
     * Each preview channel has a display range that it is displayed with. This 
     * method tells the PreviewImageOverlayRenderer what display range it should
     * use when drawing the Preview Image.
     */
    public void setDisplayRange(int min, int max)
    {
    	if (min != m_DisplayMin || max != m_DisplayMax)
    	{
    		m_DisplayMin = min;
        	m_DisplayMax = max;
        	
        	//makes sure display range isn't zero even if user entered the same value for min and max
        	if (m_DisplayMax <= m_DisplayMin)
        	{
        		if (m_DisplayMax < 65535)
        			m_DisplayMax++;
        		else
        			m_DisplayMin--;
        	}
    		
    		// Any real change of range regenerates every thumbnail at the new scaling.
    		_createPreviewImage();
    	}
    }
    
    /**
     * Each preview channel has a colormap that it is displayed with. This 
     * method tells the PreviewImageOverlayRenderer what colormap it should
     * use when drawing the Preview Image.
     */
    public void setColorMapModel(ColorMapModel colorMapModel)
    {
    	// Only the stored model changes here. The current preview image keeps its colors until the
    	// image is next generated or a thumbnail is added.
    	if (m_ColorMapModel == null || colorMapModel == null  || !m_ColorMapModel.equals(colorMapModel))
    	{
    		m_ColorMapModel = colorMapModel;
    	}
    }
    
    /**
     * This method returns a priority number that will determine in what order this
     * overlay will be drawn relative to other overlays sharing the ImageCanvas.
     * See the IImageOverlayRenderer class for details on the prioritization.
     */
    public int getZPriority()
    {
        // Fixed draw order among overlays on the same canvas.
        return 5;
    }
    
    /**
     * This method is used by the ImageCanvas Component to have an 
     * IImageOverlayRenderer instance draw itself. 
     */
    public void drawOverlay(Graphics2D g2d, Rectangle displayBounds,
            Rectangle imageBounds, Rectangle displayedImageBounds, double displayedScale)
    {
    	m_CurrentDisplayBounds = displayBounds;
    	m_CurrentImageBounds = imageBounds;
    	m_CurrentDisplayedImageBounds = displayedImageBounds;
    	m_CurrentDisplayedScale = displayedScale;
    	_findStageDisplayBounds(imageBounds, displayedImageBounds);
    	
    	if (m_PreviewImage != null)
    	{	
        	// The image is rebuilt here when the view scrolled or zoomed in since it was built,
        	// using the bounds just recorded above.
        	if (m_PreviewImage.previewImageShouldBeRefreshed())
        		_createPreviewImage();
        	
        	// draw background preview image
        	PerfUtil.PerfMark perfMark = PerfUtil.getSharedInstance().get(this);
            // The buffer is stretched to the displayed image bounds. When the scale has dropped
            // since it was built, this downsamples it.
            g2d.drawImage(m_PreviewImage.getPreviewImage(), 
                m_CurrentDisplayedImageBounds.x, m_CurrentDisplayedImageBounds.y,
                m_CurrentDisplayedImageBounds.width, m_CurrentDisplayedImageBounds.height, null);    	
            perfMark.mark("drawImage");
    	}
    }
    
    /**
     * Given the image bounds and the displayed image bounds, we find the
     * corresponding stage display bounds.
     */
    private void _findStageDisplayBounds(Rectangle imageBounds, Rectangle displayedImageBounds)
    {
    	// Converts the pixel offset of the visible part into stage micrometres in proportion to
    	// the full image. For example, with imageBounds.width 1000 px and a 100000 um stage, a 200
    	// px shift is 20000 um.
    	int shiftX = displayedImageBounds.x - imageBounds.x;
    	int shiftY = displayedImageBounds.y - imageBounds.y;
    	
    	double distXToMove = shiftX * m_PlateViewerManager.getScannerStageWidth_um() / imageBounds.width;
    	double distYToMove = shiftY * m_PlateViewerManager.getScannerStageHeight_um() / imageBounds.height;
    	
    	double stageDisplayWidth = displayedImageBounds.width * m_PlateViewerManager.getScannerStageWidth_um() / imageBounds.width;
    	double stageDisplayHeight = displayedImageBounds.height * m_PlateViewerManager.getScannerStageHeight_um() / imageBounds.height;
    	
    	// With the Y axis not inverted, stage Y grows upward while canvas Y grows downward. The
    	// top of the visible area is therefore measured from the stage height, minus the shift and
    	// the visible height.
    	if (!m_MainFrame.isYAxisInverted())
    		distYToMove = m_PlateViewerManager.getScannerStageHeight_um() - distYToMove - stageDisplayHeight;
    	
    	// The values are truncated to whole micrometres. previewImageShouldBeRefreshed compares
    	// them exactly against the bounds stored in PreviewImage.
    	m_StageCurrentDisplayMinX = (int) distXToMove;
    	m_StageCurrentDisplayMinY = (int) distYToMove;
    	m_StageCurrentDisplayMaxX = (int) (distXToMove + stageDisplayWidth);
    	m_StageCurrentDisplayMaxY = (int) (distYToMove + stageDisplayHeight);
    }
    
    /**
     * Given the real position and size of a rectangle on the screen (all in um),
     * this function returns the coordinates on the current canvas panel.
     */
	private Rectangle _realPositionToCanvasPosition(double realX, double realY, 
			double panelWidth, double panelHeight, Rectangle canvasImageBounds)
	{
		// Maps stage micrometres to canvas pixels. With a canvas width of 1000 px and a stage
		// width of 100000 um, realX 50000 gives x = 500 + canvasImageBounds.x.
		int centerX = (int) (realX * canvasImageBounds.width /
			m_PlateViewerManager.getScannerStageWidth_um() + canvasImageBounds.x);
		int centerY = (int) ((m_PlateViewerManager.getScannerStageHeight_um() - realY) * canvasImageBounds.height / 
			m_PlateViewerManager.getScannerStageHeight_um() + canvasImageBounds.y);
		
		// reverse y axes
		if (m_MainFrame.isYAxisInverted())
		{
			centerY = (int) (realY * canvasImageBounds.height /
				m_PlateViewerManager.getScannerStageHeight_um() + canvasImageBounds.y);
		}
		
		int width = (int) (panelWidth * canvasImageBounds.width / m_PlateViewerManager.getScannerStageWidth_um());
		int height = (int) (panelHeight * canvasImageBounds.height / m_PlateViewerManager.getScannerStageHeight_um());
		
		// Shift the center to the start point of the region.
		int startX = centerX - width / 2;
		int startY = centerY - height / 2;
		
		// Calculate a 0 pixel (on displayedimage) displayed rect. 
		//
		// If our region is so small and/or our zoom is so low that
		// it gets displayed at 0 pixels, it won't display! What
		// we do here is make sure that the region will be drawn 
		// with at least 1 pixel on all sides. We just extend the displayed
		// rectangle's size by 2 and move the start corner up and left 1.
		// This will result in a rectangle with minimally 1 pixel width and 
		// height showing up on screen.
		startX-= 1;
		startY-=1;
		width+=2;
		height+=2;
		
		Rectangle canvasPanelBounds = new Rectangle(startX, startY, 
				width, height);
		return canvasPanelBounds;
	}
	
	
	private void _findThumbnailInfoListInDisplayedRange(Rectangle realStageDisplayBounds)
	{
		// This is skipped when the range equals the last one computed. Callers that change the
		// thumbnail list reset m_ThumbnailRange to an empty Rectangle so the next call rebuilds
		// the list.
		if (realStageDisplayBounds == null || this.m_ThumbnailRange.equals(realStageDisplayBounds))
			return;
		
        this.m_ThumbnailRange = realStageDisplayBounds;
		m_ThumbnailInfoListInDisplayRange = new Vector<ThumbnailInfo>();
		if (m_PreviewChannelThumbnailInfoList != null && m_PreviewChannelThumbnailInfoList.size() > 0)
		{
			for (int i = 0; i < m_PreviewChannelThumbnailInfoList.size(); i++)
			{
				ThumbnailInfo thumbnailInfoi = m_PreviewChannelThumbnailInfoList.elementAt(i);
				if (_thumbnailIsInRange(thumbnailInfoi, realStageDisplayBounds))
					m_ThumbnailInfoListInDisplayRange.addElement(thumbnailInfoi);
			}
		}
	}
	/*
     * This function is used to check if a thumbnail should be displayed in 
     * the displayed range.
     */
    private boolean _thumbnailIsInRange(ThumbnailInfo thumbnailInfo, Rectangle stageDisplayBounds)
    {
    	boolean isInRange = false;
    	
    	// First, let's find the upper left and lower right corners of this
		// thumbnail in stage coords
		int realUpLeftX = (int)(thumbnailInfo.getPositionX() - 
			0.5*m_PlateViewerManager.getCameraPanelWidth_um());
		int realUpLeftY = (int)(thumbnailInfo.getPositionY() -
			0.5*m_PlateViewerManager.getCameraPanelHeight_um());
		int realDownRightX = (int)(realUpLeftX + m_PlateViewerManager.getCameraPanelWidth_um());
		int realDownRightY = (int)(realUpLeftY + m_PlateViewerManager.getCameraPanelHeight_um());
		// Now, lets see if any of the 4 corners are inside the display bounds.
		boolean topLeftIsInRange = stageDisplayBounds.contains(realUpLeftX, realUpLeftY);
		boolean bottomRightIsInRange = stageDisplayBounds.contains(realDownRightX, realDownRightY);
		boolean bottomLeftIsInRange = stageDisplayBounds.contains(realUpLeftX, realDownRightY);
		boolean topRightIsInRange = stageDisplayBounds.contains(realDownRightX, realUpLeftY);
		
    	if (topLeftIsInRange || bottomRightIsInRange || bottomLeftIsInRange || topRightIsInRange)
    	{
    		isInRange = true;
    	}
    	
    	if (!isInRange)
    	{
    		Rectangle tsrec = new Rectangle(realUpLeftX, realUpLeftY, realDownRightX - realUpLeftX,
    				realDownRightY - realUpLeftY);
    		Rectangle srec = new Rectangle(stageDisplayBounds.x, stageDisplayBounds.y, 
    				stageDisplayBounds.width, stageDisplayBounds.height);
    		if (tsrec.intersects(srec))
    			isInRange = true;
    	}
    	
    	return isInRange;
    }
    
    private void _createPreviewImage()
    {
    	PerfUtil.PerfMark perfMark = PerfUtil.getSharedInstance().get(this);
    	
    	// The stage rectangle is rebuilt from the min/max fields, so _findStageDisplayBounds must
    	// have run (drawOverlay does this) for it to match the canvas the image is drawn against.
    	Rectangle stageDisplayBounds = new Rectangle(
				m_StageCurrentDisplayMinX,
				m_StageCurrentDisplayMinY,
				m_StageCurrentDisplayMaxX - m_StageCurrentDisplayMinX,
				m_StageCurrentDisplayMaxY - m_StageCurrentDisplayMinY);
    	m_PreviewImage = new PreviewImage(m_CurrentDisplayBounds, m_CurrentImageBounds, m_CurrentDisplayedImageBounds, m_CurrentDisplayedScale, stageDisplayBounds);
    	
    	perfMark.mark("_createPreviewImage");    	
    }
    
    private void _modifyPreviewImage()
    {
    	PerfUtil.PerfMark perfMark = PerfUtil.getSharedInstance().get(this);
    	
    	m_PreviewImage.newPanelImageAcquired();
    	perfMark.mark("_modifyPreviewImage");
    }
    
    
    public int getNumberOfThumbnails()
    {
    	// Returns 0 before any thumbnail list has been fetched.
    	return m_PreviewChannelThumbnailInfoList != null ? 
    		m_PreviewChannelThumbnailInfoList.size() : 0;
    }
    
    /*------------------------------------------------------------------------
     * Class that manages the actual background preview image.
     */
    private class PreviewImage
    {
    	private BufferedImage m_BufferedPreviewImage = null;
    	private Rectangle m_PreviewDisplayBounds = null;
    	private Rectangle m_PreviewImageBounds = null;
    	private Rectangle m_PreviewDisplayedImageBounds = null;
    	private double    m_PreviewDisplayedScale = 0;
    	private Rectangle m_RealStageDisplayBounds = null;
    	
    	public PreviewImage(Rectangle displayBounds, Rectangle imageBounds, 
		    Rectangle displayedImageBounds, double displayedScale, 
		    Rectangle realStageDisplayBounds)
    	{
    		m_PreviewDisplayBounds = displayBounds;
        	m_PreviewImageBounds = imageBounds;
        	m_PreviewDisplayedImageBounds = displayedImageBounds;
        	m_PreviewDisplayedScale = displayedScale;
        	m_RealStageDisplayBounds = realStageDisplayBounds;

        	// The in-range list must be computed before _generateImage, which draws only the
        	// thumbnails in it.
        	_findThumbnailInfoListInDisplayedRange(m_RealStageDisplayBounds);
        	_generateImage();
		}
    	
    	private void _generateImage()
    	{
    		if (m_PreviewDisplayedImageBounds == null)
    	    	return;
    		
    		int width = m_PreviewDisplayedImageBounds.width;
    		int height = m_PreviewDisplayedImageBounds.height;
    		// An empty or negative displayed area leaves the buffer null (or as it was), and
    		// nothing is drawn into it.
    		if (width <= 0 || height <= 0) return;
    		
    		PerfUtil.PerfMark perfMark = PerfUtil.getSharedInstance().get(this);
    		// The buffer is reallocated only when its size changes. Otherwise it is cleared and
    		// redrawn in place.
    		if (m_BufferedPreviewImage == null
        			|| m_BufferedPreviewImage.getWidth() != width
        			|| m_BufferedPreviewImage.getHeight() != height)
            {
                m_BufferedPreviewImage = _createBufferedImage(width, height);
            }
    		
    		// draw background preview image on component
            Graphics2D g2d = (Graphics2D) m_BufferedPreviewImage.getGraphics();
            assert g2d != null;

            // Draw a Rectangle that is totally transparent (i.e. Alpha = 0)
            Color BGColor = new Color(255, 255, 255, 0);
            g2d.setColor(BGColor);
            g2d.fillRect(0, 0, width, height);
            
            if (m_ColorMapModel == null)
            	m_ColorMapModel = ColorMapManager.getDefaultColorMap();
            
            // Use the appropriate color model selected by the user. We need to
            // make sure to create ONLY 1 color model for all the thumbnails
            // we draw!
	    	ColorModel colorModel = ThumbnailInfo.getColorModel(m_ColorMapModel, m_DisplayMin, m_DisplayMax);
	    		
	    	for (int i = 0; i < m_ThumbnailInfoListInDisplayRange.size(); i++)
	    	{
	    		ThumbnailInfo thumbnailInfoi = m_ThumbnailInfoListInDisplayRange.elementAt(i);
	    		if (thumbnailInfoi == null)
	    			continue;
	    		
	    		BufferedImage thumbnailIScaledImage = thumbnailInfoi.getScaledThumbnail();
	    		// A cached scaled thumbnail is reused unless the color map name or display range
	    		// differs from what it was scaled with. A thumbnail with no raw image keeps
	    		// whatever scaled image it has.
	    		if (thumbnailInfoi.getThumbnail() != null && 
	    				(thumbnailIScaledImage == null || 
	    				 // if the display range for the image has changed,
	    				 // re-calculate the scaled thumbnail.
	    				 !thumbnailInfoi.scaleEqual(m_ColorMapModel.getName(), 
	    						 					m_DisplayMin, m_DisplayMax)))
				{
					thumbnailInfoi.setScaledThumbnail(ThumbnailInfo.getRescaledThumbnail(colorModel, 
						thumbnailInfoi.getThumbnail().getRaster()), 
						m_ColorMapModel.getName(), m_DisplayMin, m_DisplayMax);
				}
	    		_addThumbnailImage(g2d, thumbnailInfoi);
	    	}
	    	
			g2d.dispose();
	    	perfMark.mark("_generateImage");
    	}
    	
    	private void _addThumbnailImage(Graphics2D g2d, ThumbnailInfo thumbnailInfo)
    	{
    		// find the position of this thumbnail within the canvas
    		Rectangle thumbnailRectangleLoc = _realPositionToCanvasPosition(thumbnailInfo.getPositionX(), 
    			thumbnailInfo.getPositionY(), thumbnailInfo.getPanelWidth(), thumbnailInfo.getPanelHeight(),
				m_PreviewImageBounds);
			
        	BufferedImage partialImage = thumbnailInfo.getScaledThumbnail();
        	if (partialImage == null)
        		partialImage = thumbnailInfo.getThumbnail();
        	
        	// This is checked against the bounds stored when the image was built, not the current
        	// view. Images added later are clipped to that region.
        	if (partialImage != null && _thumbnailIsInRange(thumbnailInfo, m_RealStageDisplayBounds))
        	{
    			g2d.drawImage(partialImage, 
    					thumbnailRectangleLoc.x - m_PreviewDisplayedImageBounds.x, 
    					thumbnailRectangleLoc.y - m_PreviewDisplayedImageBounds.y,
    					thumbnailRectangleLoc.width, thumbnailRectangleLoc.height, null);
        	}
    	}
    	
    	private boolean _mapsEqual(ColorModel cm1, ColorModel cm2)
    	{
    		boolean mapsEqual = false;
    		if (cm1 instanceof IndexColorModel && cm2 instanceof IndexColorModel)
    		{
    			IndexColorModel icm1 = (IndexColorModel) cm1;
    			IndexColorModel icm2 = (IndexColorModel) cm2;
    			int map1Size = 0;
    			int map2Size = 0;
    			
    			/* first sizes, then the RGB entries */
    		    if ( (map1Size = icm1.getMapSize()) != (map2Size = icm2.getMapSize()))
    		    	return false;
    		    int[] reds1 = new int[map1Size];
    		    int[] reds2 = new int[map2Size];
    		    icm1.getRGBs(reds1);
    		    icm2.getRGBs(reds2);
    		    return Arrays.equals(reds1, reds2);
    		}
    		return mapsEqual;
    	}
    	
    	public double getDisplayScaleWhenPreviewImageCreated()
    	{
    		return m_PreviewDisplayedScale;
    	}
    	
    	public Rectangle getRealStageDisplayBoundsWhenPreviewCreated()
    	{
    		return m_RealStageDisplayBounds;
    	}
    	
    	public BufferedImage getPreviewImage()
    	{
    		return m_BufferedPreviewImage;
    	}
    	
    	/**
    	 * This function is called whenever a new Panel Image has been aquired, and
    	 * the Preview image needs to be managed.  The new Panel image is appended to
    	 * the preview image.
    	 */
    	public void newPanelImageAcquired()
    	{
    		if (m_BufferedPreviewImage != null && m_PreviewChannelThumbnailInfoList != null && m_PreviewChannelThumbnailInfoList.size() > 0)
    		{
    			// The newest thumbnail is always rescaled with the current map and range before
    			// drawing, without checking any cached scale.
    			ThumbnailInfo newestThumbnailInfo = m_PreviewChannelThumbnailInfoList.lastElement();
	            
    			// This draws onto the existing buffer without clearing it, so earlier thumbnails
    			// stay and the new one is painted over them.
    			Graphics2D g2d = (Graphics2D) m_BufferedPreviewImage.getGraphics();
    			newestThumbnailInfo.setScaledThumbnail(ThumbnailInfo.getRescaledThumbnail(
    	    			ThumbnailInfo.getColorModel(m_ColorMapModel, 
    	    					                    m_DisplayMin, 
    												m_DisplayMax), 
    					newestThumbnailInfo.getThumbnail().getRaster()),
    					m_ColorMapModel.getName(), m_DisplayMin, m_DisplayMax);
    			_addThumbnailImage(g2d, newestThumbnailInfo);
   				g2d.dispose();
	    	}
    	}
    	
    	/**
    	 * Returns true if a new preview image needs to be generated based on
    	 * a difference in the real stage bounds from when the image was first
    	 * generated. This could be the case when scrolling and/or zooming.
    	 */
    	public boolean previewImageShouldBeRefreshed()
    	{
    		// Reuse the image only when the stage bounds are unchanged and the scale has not grown
    		// since it was built. Zooming in would otherwise stretch a buffer built at a lower
    		// scale, and any scroll exposes regions that were never drawn.
    		boolean shouldRefresh = true;
    		
    		if ( m_RealStageDisplayBounds.x == m_StageCurrentDisplayMinX &&
    			 m_RealStageDisplayBounds.y == m_StageCurrentDisplayMinY &&
    			 (m_RealStageDisplayBounds.x + m_RealStageDisplayBounds.width) == m_StageCurrentDisplayMaxX &&
    			 (m_RealStageDisplayBounds.y + m_RealStageDisplayBounds.height) == m_StageCurrentDisplayMaxY &&
    			 m_PreviewDisplayedScale >= m_CurrentDisplayedScale)
    		{
    			shouldRefresh = false;
    		}
    		return shouldRefresh;
    	}	
    	
    	/**
    	 * Creates a compatible translucent buffered image.
    	 */
    	private BufferedImage _createBufferedImage(int width, int height)
    	{
    		BufferedImage bufferedImage = null;
    		// A translucent image compatible with the first screen's first configuration is
    		// preferred. A 4-byte ABGR image, which also has alpha, is used when no device or
    		// configuration is available.
    		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    		if (ge != null)
    		{
    			GraphicsDevice[] gs = ge.getScreenDevices();
    			if (gs != null && gs.length > 0)
    			{
    				GraphicsConfiguration[] gcs = gs[0].getConfigurations();
    				if (gcs != null && gcs.length > 0)
    					bufferedImage = gcs[0].createCompatibleImage(width, height, BufferedImage.TRANSLUCENT);
    			}
    		}
    		// default image type
    		if (bufferedImage == null)	
    			bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
    		return bufferedImage;
    	}
    }
}
