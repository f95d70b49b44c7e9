package com.api.tools.roi;

import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Cursors;
import com.api.image.FiveDImage;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.ui.components.ImageCanvas;
import com.api.ui.panels.ImagePanel;
import com.api.ui.renderers.RoiRenderer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class provides a mechanism to draw a region of interest (targetting reticle)
 * on a specified canvas, and allows other classes to query the ROI settings.
 */
public class ImageRoiTool
implements ImageMouseListener, ImageMouseMotionListener
{
	// --== Constants ==--

	/** Mouse location relative to image: not over image data. */
	private static final int MOUSE_LOCATION_OUTSIDE_BOUNDS = 0;
	/** Mouse location relative to image: over image data. */
	private static final int MOUSE_LOCATION_OVER_IMAGE = 1;

	/** Default mouse mode. */
	private static final int MOUSE_FUNCTION_NONE = 0;
	/** Defines open mouse mode, zoomer starts. */
	private static final int MOUSE_FUNCTION_ROI_START = 1;
	/** Defines dragging mouse mode. */
	private static final int MOUSE_FUNCTION_CREATE_ROI = 2;
	
	// --== Variables ==--
	
	private RoiRenderer m_RoiRenderer;
	
	private int m_MouseMode;
	private RoiBox m_Roi;
	
	private boolean m_RoiDragged;
	
	/** The canvas where mouse events originate from. */
	private ImageCanvas m_MouseActiveCanvas;
	
	/** Image panel provider for obtaining registered panels that render the ROI. */
	private IViewerImagePanelProvider m_PanelProvider = null;
	
	/** The image represented by this ROI tool. */
	private FiveDImage m_5DImage;

	private Vector<ImageRoiToolListener> m_Listeners;
	
	/** Holds the previous cursor setting, so it may be restored at the appropriate time. */
	private Cursor m_PrevCursor;
	
	
	/**
	 * Constructor.
	 */
	public ImageRoiTool()
	{
		m_RoiRenderer = new RoiRenderer(Color.yellow);
		m_Listeners = new Vector<ImageRoiToolListener>();
	}
	
	/**
	 * Constructor.
	 */
	public ImageRoiTool(IViewerImagePanelProvider provider)
	{
		m_PanelProvider = provider;
		m_RoiRenderer = new RoiRenderer(Color.yellow);
		m_Listeners = new Vector<ImageRoiToolListener>();
	}
	
	
	/**
	 * Sets the color of the ROI.
	 * 
	 * @param color The ROI color.
	 */
	public void setRoiColor(Color color)
	{
		m_RoiRenderer.setColor(color);
	}
	
	/**
	 * Sets the style of the ROI.
	 * 
	 * @param stroke The Stroke describing the line style.
	 */
	public void setRoiStyle(Stroke stroke)
	{
		m_RoiRenderer.setStrokeStyle(stroke);
	}
	
	/**
	 * Set the imagePanel provider.
	 * @param panelProvider New imagePanel provider.
	 */
	public void setPanelProvider(IViewerImagePanelProvider panelProvider)
	{
		// Remove the ROI renderer from the panels of the current
		//  provider first, so stale panels are not reused.
		_removeExistingImagePanels();
		
		// Set the image panel provider
		m_PanelProvider = panelProvider;

		// Reset the current 5D image based on the focused
		//  image panel in the new provider.
		if( (m_PanelProvider != null)
			&& (m_PanelProvider.getFocusedImagePanel() != null)
		)
		{
			// Switching images also resets the ROI to the image's default ROI.
			this.set5DImage(m_PanelProvider.getFocusedImagePanel().get5DImage());
		}
		else
		{
			this.set5DImage(null);
		}
		
		// Add the ROI renderer as an overlay on these panels.
		if(m_PanelProvider != null)
		{
			List<? extends ImagePanel> panels =
				m_PanelProvider.getAllImagePanels();
			
			Iterator<? extends ImagePanel> iter = panels.iterator();
			while(iter.hasNext())
			{
				ImagePanel image = (ImagePanel) iter.next();
				if(image != null)
				{
					image.addOverlayRenderer(m_RoiRenderer);
				}
			}
		}
	}
	
	/**
	 * Get the imagePanel provider for this tool.
	 * @return The imagePanel provider for this tool.
	 */
	public IViewerImagePanelProvider getPanelProvider()
	{
		return m_PanelProvider;
	}
	
	/**
	 * Remove the ROI renderer from the image panels of the current provider.
	 */
	private void _removeExistingImagePanels()
	{
		if( (m_PanelProvider == null) || (m_RoiRenderer == null) )
		{
			return;
		}
		
		List<? extends ImagePanel> panels = m_PanelProvider.getAllImagePanels();
		Iterator<? extends ImagePanel> iter = panels.iterator();
		while(iter.hasNext())
		{
			ImagePanel image = (ImagePanel) iter.next();
			if(image != null)
			{
				image.removeOverlayRenderer(m_RoiRenderer);
			}
		}
	}
	
	/**
	 * Sets the image for this ROI tool.
	 * 
	 * @param image The image.
	 */
	public void set5DImage(FiveDImage image)
	{
		m_5DImage = image;

		if(m_5DImage != null)
		{
			m_Roi = m_5DImage.createDefaultRoi();	
		}
		else
		{
			m_Roi = null;
		}
		
		m_RoiRenderer.set5DImage(m_5DImage);
	}
	
	
	/**
	 * Currently unused.
	 */
	public void mouseClicked(ImageMouseEvent e)
	{
		// Do Nothing
	}
	
	/**
	 * Currently unused.
	 */
	public void mouseEntered(ImageMouseEvent e)
	{
		// Do Nothing
	}
	
	/**
	 * Restores the previous cursor when the mouse exits the canvas.
	 */
	public void mouseExited(ImageMouseEvent e)
	{
		Object source = e.getSource();
		if(source instanceof ImageCanvas)
		{
			ImageCanvas canvas = (ImageCanvas) source;
			
			// Restore the previous cursor when we exit the zoomer
			_setCursor(canvas, m_PrevCursor);
		}
	}
	
	/**
	 * Enables/Disables the ROI tool.
	 * Will enable/disable ROI observers across all registered image panels.
	 * 
	 * @param enabled true to be enabled, false for disabled.
	 */
	public void setEnabled(boolean enabled)
	{		
		// NOP if no provider was specified
		if(m_PanelProvider == null)
		{
			return;
		}
		
		if(enabled)
		{
			m_MouseMode = MOUSE_FUNCTION_ROI_START;
			
			// Make this object a listener of image mouse and
			//  image mouse motion, on all of the relevant
			//  image panels.
			List<? extends ImagePanel> panels = m_PanelProvider.getAllImagePanels();
			Iterator<? extends ImagePanel> iter = panels.iterator();
			while(iter.hasNext())
			{
				ImagePanel image = (ImagePanel) iter.next();
				// Calling this twice with true registers the listeners again; whether that
				// duplicates them depends on ImagePanel.
				image.addImageMouseListener(this);
				image.addImageMouseMotionListener(this);
			}
		}
		else
		{
			m_MouseMode = MOUSE_FUNCTION_NONE;
			
			// Remove this object from being a listener of image mouse and
			//  image mouse motion, on all of the relevant
			//  image panels.
			List<? extends ImagePanel> panels = m_PanelProvider.getAllImagePanels();
			Iterator<? extends ImagePanel> iter = panels.iterator();
			while(iter.hasNext())
			{
				ImagePanel image = (ImagePanel) iter.next();
				// Restores the cursor on each panel and its parents before listening stops, so no
				// crosshair is left behind.
				_setCursor(image, m_PrevCursor);
				image.removeImageMouseListener(this);
				image.removeImageMouseMotionListener(this);
			}
		}
	}
	
	/**
	 * Determines if the ROI is set for observing mouse related events.
	 * @return true if enabled, otherwise false.
	 */
	public boolean isEnabled()
	{
		boolean enabled = false;
		if(m_MouseMode != MOUSE_FUNCTION_NONE)
		{
			enabled = true;
		}
		return enabled;
	}
	
	/**
	 * Computes the pixel coordinates of the center point defined by the ROI intersections.
	 * @return The ROI center point.
	 */
	public Point computeRoiCenter()
	{
		// Integer division truncates, so a span from 0 to 5 gives a center of 2.
		int cx = (m_Roi.getMaxX()+m_Roi.getMinX())/2;
		int cy = (m_Roi.getMaxY()+m_Roi.getMinY())/2;
		return new Point(cx,cy);
	}
	
	/**
	 * Computes the Zoom % of the imagePanel (relative to the main Viewer). This value would be disregarded if the intent is to use absolute coordinates.
	 * @return The Zoom % value.
	 */
	public int computeRoiZoom()
	{
		int zoom = 100;
		
		// Only return valid if there is a panel provider
		if(m_PanelProvider == null)
		{
			return zoom;
		}
		
		
		// Spans are clamped to at least 1 so the divisions below never divide by zero.
		int dx = m_Roi.getMaxX()-m_Roi.getMinX();
		if(dx < 1) dx = 1;
		int dy = m_Roi.getMaxY()-m_Roi.getMinY();
		if(dy < 1) dy = 1;
		
		ImagePanel ip = m_PanelProvider.getFocusedImagePanel();
		
		// Assumes a focused panel exists whenever there is a provider.
		float w = (float)ip.getViewWidth();
		float h = (float)ip.getViewHeight();
		
		float zx = w / (float)dx;
		float zy = h / (float)dy;
		
		// The smaller of the two ratios is used so the whole ROI fits in the view. For example, a
		// 400x300 view with an ROI of 100x50 gives zx = 4, zy = 6 and a zoom of 400.
		if(zx <= zy)
		{
			zoom = (int)(zx*100.0);
		}
		else
		{
			zoom = (int)(zy*100.0);
		}
		
		return zoom;
	}
	
	/**
	 * Performs different functions based on the mouse location.
	 * 
	 */
	public void mousePressed(ImageMouseEvent e)
	{		
		if(m_MouseMode == MOUSE_FUNCTION_ROI_START)
		{
			// Find the location of the mouse and determine if we are
			//   in the active area or not. If we are in the active area
			//   draw the square, if not make sure we abort.
			Object source = e.getSource();
			if(source instanceof ImageCanvas)
			{
				m_MouseActiveCanvas = (ImageCanvas) source;
				// Update the canvas so the ROI elements may be rendered.
				m_MouseActiveCanvas.refresh(false);
			}
			else
			{
				m_MouseActiveCanvas = null;
				// A non-canvas source drops back to no mode, so the rest of this drag is ignored.
				m_MouseMode = MOUSE_FUNCTION_NONE;
			}
			
			// Disregard any events if there is no ROI or active image canvas.
			if(m_MouseActiveCanvas != null && m_Roi != null)
			{
				int location = _determineMouseLocation(e);
	
				if(e.getButton() == MouseEvent.BUTTON1 && 
						location == MOUSE_LOCATION_OVER_IMAGE)
				{
					m_MouseMode = MOUSE_FUNCTION_CREATE_ROI;
			
					int ilx = e.getConstrainedImageX();
					int ily = e.getConstrainedImageY();
					
					// Both corners start at the press point; mouseDragged then moves only the
					// bottom-right corner.
					m_Roi.setTopLeft(ilx, ily);
					m_Roi.setBottomRight(ilx, ily);
					
					// Reset so that a press with no drag counts as a cancel on release.
					m_RoiDragged = false;
					
					// Activate the ROI renderer.
					m_RoiRenderer.activate(m_Roi);
					m_MouseActiveCanvas.refresh(false);
				}
			}
		}
	}
	
	/**
	 * Finalizes the location of the ROI and generates the related state changed signals.
	 */
	public void mouseReleased(ImageMouseEvent e)
	{		
		// Inactivate the ROI renderer.
		m_RoiRenderer.inactivate();
		
		Object source = e.getSource();
		
		if(m_Roi != null)
		{
			// If the ROI has been moved/drawn...
			if(m_RoiDragged && m_MouseMode == MOUSE_FUNCTION_CREATE_ROI)
			{	
				// Calculate width
				int dx = (m_Roi.getMaxX()-m_Roi.getMinX());
				if(dx < 1) dx = 1;
				
				// Calculate height
				int dy = (m_Roi.getMaxY()-m_Roi.getMinY());
				if(dy < 1) dy = 1;
	
				// Calculate center x, y position
				int cx = m_Roi.getMinX() + dx/2;
				// Uses the same center formula as _generateEvent, so the panels and the listeners
				// get the same point.
				int cy = m_Roi.getMinY() + dy/2;
				
				// Set the new center value for all image panels.
				for(ImagePanel ip : m_PanelProvider.getAllImagePanels())
				{
					ip.setImageCenterPoint(cx, cy);
					ip.getImageCanvas().notifyImageCenterChanged();
				}
				
				// Notify all registered observers of a state change.
				_generateEvent(ImageRoiEvent.ROI_EVENT_MOUSE_RELEASE);
			}
			// Otherwise just cancel it
			else
			{
				// Generate a cancel event.
				_generateEvent(ImageRoiEvent.ROI_EVENT_CANCELLED);
			}
	
			m_MouseMode = MOUSE_FUNCTION_NONE;
			m_RoiDragged = false;
			
			// Disable the ROI other image canvases
			this.setEnabled(false);
			
			for(ImagePanel ip : m_PanelProvider.getAllImagePanels())
			{
				ip.refresh(false);
			}	
		}
		
		//
		// Check mouse location and reset image viewer cursor accordingly
		//
		
		if(source instanceof ImageCanvas)
		{
			ImageCanvas canvas = (ImageCanvas) source;
		
			Cursor cursor = canvas.getCursor();
			if(cursor != m_PrevCursor)
			{
				_setCursor(canvas,m_PrevCursor);
			}
		}
	}
	
	/**
	 * Cancel ROI manipulation and Inactivate the ROI renderer.
	 * @param ic The canvas whose cursor is restored.
	 */
	public void cancel(ImageCanvas ic)
	{
		// Inactivate the ROI renderer.
		m_RoiRenderer.inactivate();

		if(m_Roi != null)
		{
			// Generate a cancel event.
			_generateEvent(ImageRoiEvent.ROI_EVENT_CANCELLED);

			m_MouseMode = MOUSE_FUNCTION_NONE;
			m_RoiDragged = false;
			
			// Disable the ROI other image canvases
			this.setEnabled(false);
			
			for(ImagePanel ip : m_PanelProvider.getAllImagePanels())
			{
				ip.refresh(false);
			}	
		}
		
		//
		// Check mouse location and reset image viewer cursor if necessary
		//
		
		Cursor cursor = ic.getCursor();
		if(cursor != m_PrevCursor)
		{
			_setCursor(ic,m_PrevCursor);
		}
	}
	
	/**
	 * While creating the ROI, extends it to the current mouse location
	 * and refreshes the active canvas.
	 */
	public void mouseDragged(ImageMouseEvent e)
	{
		// m_MouseActiveCanvas was set in mousePressed whenever this mode is entered.
		if(m_MouseMode == MOUSE_FUNCTION_CREATE_ROI)
		{
			int ilx = e.getConstrainedImageX();
			int ily = e.getConstrainedImageY();
			
			// Track mouse.
			m_Roi.setBottomRight(ilx, ily);
			
			// Update the canvas so the ROI elements may be rendered.
			m_MouseActiveCanvas.refresh(false); 
			
			// Set bounds for releasing the mouse.
			m_RoiDragged = true;
		}
	}
	
	/**
	 * Shows the crosshair cursor while over the image, and the previous
	 * cursor otherwise.
	 */
	public void mouseMoved(ImageMouseEvent e)
	{
		Object source = e.getSource();
		if(source instanceof ImageCanvas)
		{
			ImageCanvas canvas = (ImageCanvas) source;
			Cursor cursor = canvas.getCursor();
			
			m_MouseActiveCanvas = (ImageCanvas) source;
			
			// Determine where the mouse is.
			int loc = _determineMouseLocation(e);
	
			// If not over the image, return to the default pointer
			switch(loc)
			{
			case MOUSE_LOCATION_OUTSIDE_BOUNDS:
				_setCursor(canvas, m_PrevCursor);
				break;
			case MOUSE_LOCATION_OVER_IMAGE:
				// The crosshair itself is never saved, so leaving the image restores the cursor
				// that was there before.
				if(cursor != Cursors.CROSSHAIR_CURSOR)
				{
					m_PrevCursor = cursor;
				}
				_setCursor(canvas,Cursors.CROSSHAIR_CURSOR);
				break;
			}
		}
	}
	
	/**
	 * Sets the cursor for the given container.
	 * @param container The container containing the canvas that requires the cursor to be set.
	 * @param cursor The cursor.
	 */
	private void _setCursor(Container container, Cursor cursor)
	{	
		// All parent container cursors must be changed too for the cursor
		// 	to be actually changed...
		Container c = container;
		// Walks up to the top-level container, because a parent's cursor can mask the child's.
		while(c != null)
		{
			c.setCursor(cursor);
			c = c.getParent();
		}
	}
	
	/**
	 * Determines the location of the mouse, relative to the image.
	 * @return MOUSE_LOCATION_OVER_IMAGE or MOUSE_LOCATION_OUTSIDE_BOUNDS.
	 */
	private int _determineMouseLocation(ImageMouseEvent e)
	{
		int state;
		
		int x = e.getImageX();
		int y = e.getImageY();
				
		// Compute mouse location
		int view_x0 = e.getX();
		int view_y0 = e.getY();
		
		if(m_5DImage == null)
		{
			state = MOUSE_LOCATION_OUTSIDE_BOUNDS;
		}
		else if( (x<0) || (x>=m_5DImage.getImageWidth()) 
				|| (y<0) || (y>m_5DImage.getImageHeight()) 
				|| (view_x0 > m_MouseActiveCanvas.getViewWidth())
				|| (view_y0 > m_MouseActiveCanvas.getViewHeight() ) 
		)
		{
			state = MOUSE_LOCATION_OUTSIDE_BOUNDS;
		}
		else
		{
			state = MOUSE_LOCATION_OVER_IMAGE;
			view_x0 = e.getX();
			view_y0 = e.getY();
		}
		
		return state;
	}

	/**
	 * @param l The listener to add.
	 */
	public synchronized void addListener(ImageRoiToolListener l)
	{
		m_Listeners.addElement(l);
	}
	
	/**
	 * @param l The listener to remove.
	 */
	public synchronized void removeListener(ImageRoiToolListener l)
	{
		m_Listeners.removeElement(l);
	}
	
	/**
	 * Notifies all registered listeners with an event describing the current ROI.
	 * @param eventID The ID of the event to send.
	 */
	private void _generateEvent(int eventID)
	{	
		// The ROI is only read when listeners exist; callers have already checked that m_Roi is
		// not null.
		if(m_Listeners.size() > 0)
		{
			// Calculate width
			int dx = (m_Roi.getMaxX()-m_Roi.getMinX());
			if(dx < 1) dx = 1;
			
			// Calculate height
			int dy = (m_Roi.getMaxY()-m_Roi.getMinY());
			if(dy < 1) dy = 1;

			// Calculate center x, y position
			int cx = m_Roi.getMinX() + dx/2;
			int cy = m_Roi.getMinY() + dy/2;
			
			ImageRoiEvent ice = new ImageRoiEvent(this, eventID, dx, dy, cx, cy);
			
			Vector<?> v;
			synchronized(this)
			{
				// Listeners are notified from a snapshot, so a listener can add or remove
				// listeners during stateChanged without breaking the loop, and no lock is held
				// during the callbacks.
				v = (Vector<?>) m_Listeners.clone();
			}
			int len = v.size();
			for(int i=0; i<len; i++)
			{
				((ImageRoiToolListener)v.elementAt(i)).stateChanged(ice);
			}
		}
	}
}
