package com.api.iwl.panel;

import com.api.applications.boxer.managers.PerformanceManager;
import com.api.framework.util.SortableVector;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.iwl.event.ImageViewBoundEvent;
import com.api.iwl.interfacedef.IImageOverlayRenderer;
import com.api.iwl.interfacedef.IImagePanel;
import com.api.iwl.listener.ImageViewBoundChangeListener;
import com.api.iwl.util.BackgroundProcessingQueue;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.PerfUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ReplicateScaleFilter;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * A simple image panel that can display a BufferedImage with optional scroll bars and zoom support. It also responds to mouse actions.
 * 
 * @see com.api.iwl.interfacedef.IImagePanel
 */
public class BaseImageDisplayPanel extends JPanel implements IImagePanel
{
	private static final int MIN_SCROLLBAR_VALUE = 0;
	private static final int MAX_SCROLLBAR_VALUE = 100;
	private static final int SCROLLBAR_VISIBLE_AMOUNT = 10;
	/** Max diff allowed between center of image and center of canvas in the x or y direction. If the diff is less than this number, then the image is centered in the panel. */
	private static final double ALLOWED_DIFF = 0.02;
	/** Zoom table index that will give a 100% zoom */
	private static final int ZOOM_TABLE_DEFAULT_INDEX = 19;
	private static final int[] s_ZoomLevels = { 1, 2, 3, 4, 5, 7, 10, 15, 20, 25, 30, 35, 40, 45, 50, 60, 70, 80, 90,
			100,
			110, 120, 130, 150, 175, 200, 225, 250, 300, 350, 400, 475, 550, 650, 800, 1000, 1300, 1700, 2200,
			2800,
			3500, 4400, 5400, 6500, 7800, 9300, 11000, 13000, 15200, 17700, 20500, 23300, 26300, 29600, 33200,
			37200,
			41600, 46400, 51400, 56800, 62600, 68800, 75200, 82000, 89200, 97000, 105300, 114100, 123700, 134300,
			146300, 162300, 182300 };
	/** Horizontal Scroll bar */
	protected JScrollBar m_HSB;
	/** Vertical Scroll bar */
	protected JScrollBar m_VSB;
	/** Image canvas that the image is drawn on */
	private BaseImageDisplayCanvas m_ImageCanvas;
	/** Current image being displayed. */
	private BufferedImage m_BufferedImage;
	/** Canvas x position of the center of the image */
	private int m_BufferedImageCenterX = -1;
	/** Canvas y position of the center of the image */
	private int m_BufferedImageCenterY = -1;
	/** Flag to ignore change events from scroll bar */
	private boolean m_IgnoreScrollEvents = false;
	/** Scale factor that is applied to image (1.0 = 100%) */
	private double m_ScaleFactor = 1.0;
	/** Scale factor we use to compute the zoom levels */
	private double m_ZoomStandardScaleFactor = 1.0;
	/** Current zoom level */
	private int m_CurrentZoomIndex = ZOOM_TABLE_DEFAULT_INDEX;
	/** Previous canvas width */
	private int m_PreviousCanvasWidth = -1;
	/** Previous canvas height */
	private int m_PreviousCanvasHeight = -1;
	/** Whether to show scroll bars */
	private boolean m_ShowScrollers = true;
	/** whether to enable zoom actions */
	private boolean m_EnableZoom = true;
	/** whether to enable mouse wheel support */
	private boolean m_EnableMouseWheel = true;
	/** previous view bound */
	private Rectangle m_PreviousViewBound = null;
	/** whether the image is in the center of the canvas or not */
	private boolean m_IsInCenter = true;
	/** Image location that is at the center of the canvasl */
	private Point2D m_ImageLocationOfCanvasCenter;
	/** whether the image location center has changed because the user scrolled */
	private boolean m_ImageLocationCenterChanged = false;
	/** List of mouse listeners */
	private final Vector<ImageMouseListener> m_MouseListeners = new Vector<ImageMouseListener>();
	/** List of mouse motion listeners */
	private final Vector<ImageMouseMotionListener> m_MouseMotionListeners = new Vector<ImageMouseMotionListener>();
	/** List of change listeners */
	private final Vector<ImageViewBoundChangeListener> m_ImageViewBoundChangeListeners = new Vector<ImageViewBoundChangeListener>();
	/** List of image overlay renderers */
	private final Vector<IImageOverlayRenderer> m_OverlayRenderer = new Vector<IImageOverlayRenderer>();
	/** Double buffered image used to reduce CPU load when drawing. */
	private BufferedImage m_DoubleBufferedImage;
	/** whether to use a double buffer to reduce CPU when drawing or not. */
	private boolean m_UseDoubleBuffer = true;
	/** drawing queue */
	private BackgroundProcessingQueue m_DrawingQueue = new BackgroundProcessingQueue(
			"_PlateViewDrawingQueue");

	/**
	 * Default Constructor
	 */
	public BaseImageDisplayPanel()
	{
		_init();
	}

	/**
	 * Constructor that takes in parameters to control displayed UI components
	 * 
	 * @param showScrollers whether to display scroll bars or not
	 * @param enableZoom whether to enable zoom actions or not
	 */
	public BaseImageDisplayPanel(boolean showScrollers, boolean enableZoom)
	{
		m_ShowScrollers = showScrollers;
		m_EnableZoom = enableZoom;
		_init();
	}

	/**
	 * Constructor that takes in parameters to control displayed UI components
	 * 
	 * @param showScrollers whether to display scroll bars or not
	 * @param enableZoom whether to enable zoom actions or not
	 * @param enableMouseWheel whether to enable mouse wheel support or not
	 */
	public BaseImageDisplayPanel(boolean showScrollers, boolean enableZoom, boolean enableMouseWheel)
	{
		m_ShowScrollers = showScrollers;
		m_EnableZoom = enableZoom;
		m_EnableMouseWheel = enableMouseWheel;
		_init();
	}

	/**
	 * Initialize the UI components
	 */
	private void _init()
	{
		this.setLayout(new GridBagLayout());
		m_ImageCanvas = new BaseImageDisplayCanvas();
		this.add(m_ImageCanvas, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		m_HSB = new JScrollBar(JScrollBar.HORIZONTAL);
		m_HSB.setMinimum(MIN_SCROLLBAR_VALUE);
		m_HSB.setMaximum(MAX_SCROLLBAR_VALUE);
		m_HSB.setVisibleAmount(SCROLLBAR_VISIBLE_AMOUNT);
		m_HSB.setValue(MAX_SCROLLBAR_VALUE / 2 - 5);
		m_VSB = new JScrollBar(JScrollBar.VERTICAL);
		m_VSB.setMinimum(MIN_SCROLLBAR_VALUE);
		m_VSB.setMaximum(MAX_SCROLLBAR_VALUE);
		m_VSB.setVisibleAmount(SCROLLBAR_VISIBLE_AMOUNT);
		m_VSB.setValue(MAX_SCROLLBAR_VALUE / 2 - 5);
		if (m_ShowScrollers)
		{
			this.add(m_VSB, new GridBagConstraints(1, 0, 1, 1, 0, 0.0, GridBagConstraints.NORTHEAST,
					GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
			this.add(m_HSB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		_addHandlers();
	}

	/**
	 * Add event handlers
	 */
	private void _addHandlers()
	{
		m_HSB.addAdjustmentListener(new AdjustmentListener()
		{
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e)
			{
				// The +5 undoes the -5 offset used whenever a value is written. With visible
				// amount 10, it turns the bar's left edge into its midpoint, so value 45 maps to
				// 50, which is max/2 and leaves the image centered.
				int hbValue = e.getValue() + 5;
				if (m_BufferedImage != null && m_IgnoreScrollEvents == false)
				{
					Rectangle imageBounds = getBufferedImageBounds();

					// Scrolling right (a larger value) moves the image left. The offset is the
					// drawn width scaled by the distance from mid-range over the usable range (max
					// - visible). Value 95 with max 100 and a 900px-wide drawn image gives
					// (50-100)*900/90 = -500.
					m_BufferedImageCenterX = m_ImageCanvas.getWidth()
							/ 2
							+ (int) (((double) (m_HSB.getMaximum() / 2 - hbValue) * imageBounds.width) / (m_HSB
									.getMaximum() - m_HSB.getVisibleAmount()));
					// Marks the zoom anchor stale, so the next _zoom recomputes the image point
					// under the canvas center instead of reusing the last zoom or ROI anchor.
					m_ImageLocationCenterChanged = true;
					_checkIfImageIsInCenter();
					redrawImage();
					_notifyViewBoundChangeEvent();
				}
			}
		});
		m_VSB.addAdjustmentListener(new AdjustmentListener()
		{
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e)
			{
				int vbValue = e.getValue() + 5;
				if (m_BufferedImage != null && m_IgnoreScrollEvents == false)
				{
					Rectangle imageBounds = getBufferedImageBounds();

					m_BufferedImageCenterY = m_ImageCanvas.getHeight()
							/ 2
							+ (int) (((double) (m_VSB.getMaximum() / 2 - vbValue) * imageBounds.height) / (m_VSB
									.getMaximum() - m_VSB.getVisibleAmount()));
					m_ImageLocationCenterChanged = true;
					_checkIfImageIsInCenter();
					redrawImage();
					_notifyViewBoundChangeEvent();
				}
			}
		});
		this.addComponentListener(new ComponentListener()
		{
			@Override
			public void componentResized(ComponentEvent event)
			{
				if (m_BufferedImage != null)
				{
					// When the panel shows no scroll bars and cannot zoom, there is no other way
					// to see the whole image. Each resize therefore refits it.
					if (!m_ShowScrollers && !m_EnableZoom)
					{
						fitToCanvas(false);
					}
					else
					{
						// Recomputes both centers from the current scroll values and the new
						// canvas size, using the same formula as the adjustment listeners. This
						// keeps the view relative to the canvas middle after a resize.
						int hbValue = m_HSB.getValue() + 5;
						int vbValue = m_VSB.getValue() + 5;
						Rectangle imageBounds = getBufferedImageBounds();
						m_BufferedImageCenterX = m_ImageCanvas.getWidth()
								/ 2
								+ (int) (((double) (m_HSB.getMaximum() / 2 - hbValue) * imageBounds.width) / (m_HSB
										.getMaximum() - m_HSB.getVisibleAmount()));
						m_BufferedImageCenterY = m_ImageCanvas.getHeight()
								/ 2
								+ (int) (((double) (m_VSB.getMaximum() / 2 - vbValue) * imageBounds.height) / (m_VSB
										.getMaximum() - m_VSB.getVisibleAmount()));
					}
					redrawImage();
					_notifyViewBoundChangeEvent();
				}
			}

			@Override
			public void componentHidden(ComponentEvent event)
			{
			}

			@Override
			public void componentShown(ComponentEvent event)
			{
			}

			@Override
			public void componentMoved(ComponentEvent event)
			{
			}
		});
		this.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				_notifyMouseClickedEvent(e);
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				_notifyMousePressedEvent(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				_notifyMouseReleasedEvent(e);
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				_notifyMouseEnteredEvent(e);
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				_notifyMouseExitedEvent(e);
			}
		});
		this.addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				_notifyMouseMovedEvent(e);
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				_notifyMouseDraggedEvent(e);
			}
		});
		if (m_EnableMouseWheel)
		{
			this.addMouseWheelListener(new MouseWheelListener()
			{
				@Override
				public void mouseWheelMoved(MouseWheelEvent e)
				{
					int rotation = e.getWheelRotation();
					// Wheel up (negative rotation) zooms out and wheel down zooms in. Swapping
					// these branches reverses the wheel direction users see.
					if (rotation < 0)
					{
						zoomOut();
					}
					else if (rotation > 0)
					{
						zoomIn();
					}
				}
			});
		}
	}

	public BaseImageDisplayCanvas getImageCanvas()
	{
		return m_ImageCanvas;
	}

	/**
	 * @see com.api.iwl.interfacedef.IImagePanel#getBufferedImage()
	 */
	@Override
	public BufferedImage getBufferedImage()
	{
		return m_BufferedImage;
	}

	/**
	 * @see com.api.iwl.interfacedef.IImagePanel#setBufferedImage(java.awt.image.BufferedImage)
	 */
	@Override
	public void setBufferedImage(BufferedImage img)
	{
		m_BufferedImage = img;
		m_ScaleFactor = 1.0;
		m_ZoomStandardScaleFactor = m_ScaleFactor;
		m_CurrentZoomIndex = ZOOM_TABLE_DEFAULT_INDEX;
		// Changing the maximum can clamp the value and fire adjustment events. The flag stops
		// those events from moving the image center while the state is being reset. The same
		// pattern follows every setMaximum/setValue below.
		m_IgnoreScrollEvents = true;
		m_HSB.setMaximum(MAX_SCROLLBAR_VALUE);
		m_VSB.setMaximum(MAX_SCROLLBAR_VALUE);
		m_IgnoreScrollEvents = false;
		// Guards the call made during construction order, because _reCenter dereferences the
		// canvas.
		if (m_ImageCanvas != null)
		{
			_reCenter();
		}
		this.redrawImage();
	}

	/**
	 * @see com.api.iwl.interfacedef.IImagePanel#updateBufferedImage(java.awt.image.BufferedImage)
	 */
	@Override
	public void updateBufferedImage(BufferedImage img)
	{
		// The first image goes through full setup (scale, zoom index, centering). Later images
		// replace the pixels only and keep the current zoom and pan, which assumes they have the
		// same size.
		if (m_BufferedImage == null)
		{
			setBufferedImage(img);
		}
		else
		{
			m_BufferedImage = img;
		}
		this.redrawImage();
	}

	/**
	 * Get the center of the canvas in terms of image coordinates
	 */
	public Point2D getImageLocationOfCanvasCenter()
	{
		return _getImageLocationOfCanvasCenter();
	}

	public int getBufferedImageCenterX()
	{
		return m_BufferedImageCenterX;
	}

	public int getBufferedImageCenterY()
	{
		return m_BufferedImageCenterY;
	}

	public int getCurrentZoomIndex()
	{
		return m_CurrentZoomIndex;
	}

	/**
	 * Set the zoom table index and zoom the image accordingly
	 */
	public void setCurrentZoomIndex(int index)
	{
		m_CurrentZoomIndex = index;
		if (m_EnableZoom && m_BufferedImage != null)
		{
			// Set the zoom level if the new value if not the last item in the
			// list (the largest).
			if (0 <= m_CurrentZoomIndex
					&& m_CurrentZoomIndex < s_ZoomLevels.length - 1)
			{
				_zoom();
			}
			else
			{
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	public Vector<IImageOverlayRenderer> getOverlayRenderList()
	{
		return m_OverlayRenderer;
	}

	/**
	 * Whether the canvas should ignore the screen refresh rate when the screen is dirty or not
	 * 
	 * @return true if it should ignore the refresh rate
	 */
	public boolean ignoreRefreshRate()
	{
		// default does not ignore the refresh rate by default
		return false;
	}

	/**
	 * Center the image on the canvas
	 */
	public void resetImageToCenter()
	{
		_reCenter();
		redrawImage();
		_notifyViewBoundChangeEvent();
	}

	/**
	 * Sets the zoom level to 100% and center the image
	 */
	public void displayImageAtAcutalSize()
	{
		if (m_BufferedImage != null)
		{
			m_ScaleFactor = 1.0;
			m_ZoomStandardScaleFactor = m_ScaleFactor;
			m_CurrentZoomIndex = ZOOM_TABLE_DEFAULT_INDEX;
			m_IgnoreScrollEvents = true;
			m_HSB.setMaximum(MAX_SCROLLBAR_VALUE);
			m_VSB.setMaximum(MAX_SCROLLBAR_VALUE);
			m_IgnoreScrollEvents = false;
			_reCenter();
			_notifyViewBoundChangeEvent();
		}
	}

	/**
	 * Scale the image to fit the canvas. Unless forced, an image that already fits is shown at 100%.
	 * 
	 * @param force whether to always scale the image to the canvas
	 */
	public void fitToCanvas(boolean force)
	{
		if (m_BufferedImage != null)
		{
			boolean needsToBeAdjusted = false;
			if (force == true)
			{
				needsToBeAdjusted = true;
			}
			else
			{
				// Offsets are non-negative only when the image at 1:1 fits the canvas in both
				// directions. In that case it is shown at actual size rather than enlarged.
				int xOffset = (m_ImageCanvas.getWidth() - m_BufferedImage.getWidth()) / 2;
				int yOffset = (m_ImageCanvas.getHeight() - m_BufferedImage.getHeight()) / 2;
				if (xOffset >= 0 && yOffset >= 0)
				{
					m_ScaleFactor = 1.0;
					m_ZoomStandardScaleFactor = m_ScaleFactor;
					m_CurrentZoomIndex = ZOOM_TABLE_DEFAULT_INDEX;
					m_IgnoreScrollEvents = true;
					m_HSB.setMaximum(MAX_SCROLLBAR_VALUE);
					m_VSB.setMaximum(MAX_SCROLLBAR_VALUE);
					m_IgnoreScrollEvents = false;
				}
				else
				{
					needsToBeAdjusted = true;
				}
			}
			if (needsToBeAdjusted)
			{
				int canvasHeight = m_ImageCanvas.getHeight();
				int canvasWidth = m_ImageCanvas.getWidth();
				int imageWidth = _getBufferedImageWidth();
				int imageHeight = _getBufferedImageHeight();
				// A zero canvas size (not yet laid out) or a missing image would divide by zero.
				// In that case the scale is left as it was and only the recenter runs.
				if (canvasHeight > 0
						&& canvasWidth > 0
						&& imageWidth > 0
						&& imageHeight > 0)
				{
					// When the canvas is relatively wider than the image, height is the limiting
					// side. For an 800x400 canvas and a 1000x1000 image, 2.0 is less than 1.0 is
					// false, so the scale is 800/1000 = 0.8.
					if ((double) canvasWidth / (double) canvasHeight >= (double) imageWidth
							/ (double) imageHeight)
					{
						m_ScaleFactor = (double) canvasHeight / (double) imageHeight;
					}
					else
					{
						m_ScaleFactor = (double) canvasWidth / (double) imageWidth;
					}
					m_ZoomStandardScaleFactor = m_ScaleFactor;
					m_CurrentZoomIndex = ZOOM_TABLE_DEFAULT_INDEX;
					// Must run after m_ScaleFactor is set, because the range is derived from the
					// new drawn width.
					int scrollerMaxValue = _findMaxScrollBarValue();
					m_IgnoreScrollEvents = true;
					m_HSB.setMaximum(scrollerMaxValue);
					m_VSB.setMaximum(scrollerMaxValue);
					m_IgnoreScrollEvents = false;
				}
			}
			_reCenter();
			_notifyViewBoundChangeEvent();
		}
	}

	/**
	 * Create an image
	 */
	private BufferedImage _createBufferedImage(int width, int height)
	{
		BufferedImage bufferedImage = null;
		// Prefers an image compatible with the first screen device so blits to the screen are
		// cheap. It falls back to a plain ABGR image when no screen configuration is available,
		// for example in headless mode.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		if (ge != null)
		{
			GraphicsDevice[] devices = ge.getScreenDevices();
			if (devices != null && devices.length > 0)
			{
				GraphicsConfiguration[] configurations = devices[0].getConfigurations();
				if (configurations != null && configurations.length > 0)
				{
					bufferedImage = configurations[0].createCompatibleImage(width, height,
							Transparency.TRANSLUCENT);
				}
			}
		}
		if (bufferedImage == null)
		{
			bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		}
		return bufferedImage;
	}

	/**
	 * @return false by default
	 */
	public boolean paintIfNotShowing()
	{
		return false;
	}

	/**
	 * @see com.api.iwl.interfacedef.IImagePanel#redrawImage()
	 */
	@Override
	public void redrawImage()
	{
		// Drawing is skipped entirely while the panel is not on screen. The double buffer is then
		// refreshed on the next redraw after it becomes visible.
		if (!isShowing())
		{
			return;
		}
		Runnable drawingJob = new BaseImageDisplayPanel._DrawingJob();
		// Drawing touches Swing components, so off-EDT callers are deferred to the event dispatch
		// thread.
		if (SwingUtilities.isEventDispatchThread())
		{
			drawingJob.run();
		}
		else
		{
			SwingUtilities.invokeLater(drawingJob);
		}
	}

	/**
	 * Increment zoom level to the next value in list
	 */
	public void zoomIn()
	{
		if (m_EnableZoom && m_BufferedImage != null)
		{
			// Set the zoom level if the new value if not the last item in the
			// list (the largest).
			if (m_CurrentZoomIndex < s_ZoomLevels.length - 2)
			{
				m_CurrentZoomIndex++;
				_zoom();
			}
			else
			{
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	/**
	 * Decrement zoom level to the previous value in list
	 */
	public void zoomOut()
	{
		if (m_EnableZoom && m_BufferedImage != null)
		{
			// Set the zoom level if the new value if not the first item in
			// the list (the smallest).
			if (m_CurrentZoomIndex > 0)
			{
				m_CurrentZoomIndex--;
				_zoom();
			}
			else
			{
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	/**
	 * Zoom to a rectangle drawn by the user
	 * 
	 * @param userROI selected rectangle
	 */
	public void zoomToROI(Rectangle userROI)
	{
		if (m_BufferedImage != null)
		{
			if (userROI != null)
			{
				Rectangle imageBounds = new Rectangle(0, 0, _getBufferedImageWidth(),
						_getBufferedImageHeight());
				// Clips the selection to the image. A selection wholly outside gives an empty
				// intersection and skips the zoom below, but listeners are still notified.
				userROI = userROI.intersection(imageBounds);

				int canvasHeight = m_ImageCanvas.getHeight();
				int canvasWidth = m_ImageCanvas.getWidth();

				if (canvasHeight > 0
						&& canvasWidth > 0
						&& userROI.width > 0
						&& userROI.height > 0)
				{
					double canvasRatio = (double) canvasWidth / (double) canvasHeight;
					double rectRatio = (double) userROI.width / (double) userROI.height;

					// find the new image position of the canvas center
					m_ImageLocationOfCanvasCenter.setLocation((double) userROI.x
							+ (userROI.width / 2.0), (double) userROI.y
							+ (userROI.height / 2.0));

					if (canvasRatio >= rectRatio)
					{
						m_ScaleFactor = (double) canvasHeight / (double) userROI.height;
					}
					else
					{
						m_ScaleFactor = (double) canvasWidth / (double) userROI.width;
					}

					// Top-left of the drawn image that places the anchor point at the canvas
					// middle. The center is that corner plus half the drawn size.
					int x = (int) ((double) (m_ImageCanvas.getWidth()) / 2.0
							- m_ImageLocationOfCanvasCenter.getX() * m_ScaleFactor);
					int y = (int) ((double) (m_ImageCanvas.getHeight()) / 2.0
							- m_ImageLocationOfCanvasCenter.getY() * m_ScaleFactor);
					m_BufferedImageCenterX = x + (int) ((double) (_getBufferedImageWidth()) * m_ScaleFactor / 2.0);
					m_BufferedImageCenterY = y + (int) ((double) (_getBufferedImageHeight()) * m_ScaleFactor / 2.0);

					int maxScrollerValue = _findMaxScrollBarValue();

					Rectangle bounds = getBufferedImageBounds();
					int hbValue = (int) (maxScrollerValue / 2.0
							- (m_BufferedImageCenterX - ((double) (m_ImageCanvas.getWidth()) / 2.0))
							* (maxScrollerValue - m_HSB.getVisibleAmount()) / (double) (bounds.width) - 5);
					int vbValue = (int) (maxScrollerValue / 2.0
							- (m_BufferedImageCenterY - ((double) (m_ImageCanvas.getHeight()) / 2.0))
							* (maxScrollerValue - m_VSB.getVisibleAmount()) / (double) (bounds.height) - 5);

					m_IgnoreScrollEvents = true;
					m_HSB.setMaximum(maxScrollerValue);
					m_VSB.setMaximum(maxScrollerValue);
					m_HSB.setValue(hbValue);
					m_VSB.setValue(vbValue);
					m_IgnoreScrollEvents = false;

					_checkIfImageIsInCenter();
					// Picks the table entry whose scale is closest to the ROI scale, so later
					// zoomIn/zoomOut step from a nearby level. The actual scale is not snapped to
					// it.
					int index = s_ZoomLevels.length - 1;
					double lowestDiff = Double.MAX_VALUE;
					for (int i = 0; i < s_ZoomLevels.length; ++i)
					{
						double scaleFactor = m_ZoomStandardScaleFactor
								* s_ZoomLevels[i] / 100.0;
						double diff = Math.abs(m_ScaleFactor - scaleFactor);
						if (lowestDiff > diff)
						{
							lowestDiff = diff;
							index = i;
						}
					}
					m_CurrentZoomIndex = index;
					redrawImage();
				}
				_notifyViewBoundChangeEvent();
			}
		}
	}

	/**
	 * Pans without changing scale or the scroll range. Listeners are told only when the view size
	 * changes, not for a pure move, although m_PreviousViewBound is always updated.
	 */
	public void moveToROI(Rectangle userROI)
	{
		m_ImageLocationOfCanvasCenter.setLocation((double) userROI.x
				+ (userROI.width / 2.0), (double) userROI.y
				+ (userROI.height / 2.0));

		int x = (int) ((double) (m_ImageCanvas.getWidth()) / 2.0
				- m_ImageLocationOfCanvasCenter.getX() * m_ScaleFactor);
		int y = (int) ((double) (m_ImageCanvas.getHeight()) / 2.0
				- m_ImageLocationOfCanvasCenter.getY() * m_ScaleFactor);
		m_BufferedImageCenterX = x + (int) ((double) (_getBufferedImageWidth()) * m_ScaleFactor / 2.0);
		m_BufferedImageCenterY = y + (int) ((double) (_getBufferedImageHeight()) * m_ScaleFactor / 2.0);

		Rectangle bounds = getBufferedImageBounds();
		// Both bars share one maximum, so the horizontal maximum is used for the vertical bar too.
		int maxSrollerValue = m_HSB.getMaximum();
		int hbValue = (int) ((maxSrollerValue / 2.0) - (m_BufferedImageCenterX - ((double) (m_ImageCanvas.getWidth()) / 2.0))
				* (maxSrollerValue - m_HSB.getVisibleAmount()) / (double) (bounds.width) - 5);
		int vbValue = (int) ((maxSrollerValue / 2.0) - (m_BufferedImageCenterY - ((double) (m_ImageCanvas.getHeight()) / 2.0))
				* (maxSrollerValue - m_VSB.getVisibleAmount()) / (double) (bounds.height) - 5);

		m_IgnoreScrollEvents = true;
		m_HSB.setValue(hbValue);
		m_VSB.setValue(vbValue);
		m_IgnoreScrollEvents = false;

		_checkIfImageIsInCenter();

		redrawImage();

		Rectangle currView = getImageViewBounds();
		if (m_PreviousViewBound == null
				|| currView.width != m_PreviousViewBound.width
				|| currView.height != m_PreviousViewBound.height)
		{
			_notifyViewBoundChangeEvent();
		}
		m_PreviousViewBound = getImageViewBounds();
	}

	/**
	 * Centers the canvas on image coordinate (x, y) at the current scale. Notification works as in
	 * moveToROI.
	 */
	public void moveTo(double x, double y)
	{
		m_ImageLocationOfCanvasCenter.setLocation(x, y);

		int ix = (int) ((double) (m_ImageCanvas.getWidth()) / 2.0
				- m_ImageLocationOfCanvasCenter.getX() * m_ScaleFactor);
		int iy = (int) ((double) (m_ImageCanvas.getHeight()) / 2.0
				- m_ImageLocationOfCanvasCenter.getY() * m_ScaleFactor);
		m_BufferedImageCenterX = ix + (int) ((double) (_getBufferedImageWidth()) * m_ScaleFactor / 2.0);
		m_BufferedImageCenterY = iy + (int) ((double) (_getBufferedImageHeight()) * m_ScaleFactor / 2.0);

		Rectangle bounds = getBufferedImageBounds();
		int maxSrollerValue = m_HSB.getMaximum();
		int hbValue = (int) ((maxSrollerValue / 2.0) - (m_BufferedImageCenterX - ((double) (m_ImageCanvas.getWidth()) / 2.0))
				* (maxSrollerValue - m_HSB.getVisibleAmount()) / (double) (bounds.width) - 5);
		int vbValue = (int) ((maxSrollerValue / 2.0) - (m_BufferedImageCenterY - ((double) (m_ImageCanvas.getHeight()) / 2.0))
				* (maxSrollerValue - m_VSB.getVisibleAmount()) / (double) (bounds.height) - 5);

		m_IgnoreScrollEvents = true;
		m_HSB.setValue(hbValue);
		m_VSB.setValue(vbValue);
		m_IgnoreScrollEvents = false;

		_checkIfImageIsInCenter();

		redrawImage();

		Rectangle currView = getImageViewBounds();
		if (m_PreviousViewBound == null
				|| currView.width != m_PreviousViewBound.width
				|| currView.height != m_PreviousViewBound.height)
		{
			_notifyViewBoundChangeEvent();
		}
		m_PreviousViewBound = getImageViewBounds();
	}

	/**
	 * @see com.api.iwl.interfacedef.IImagePanel#getScaleFactor()
	 */
	@Override
	public double getScaleFactor()
	{
		return m_ScaleFactor;
	}

	public void setScaleFactor(double scale)
	{
		m_ScaleFactor = scale;
	}

	public void enableZoom(boolean enable)
	{
		m_EnableZoom = enable;
	}

	/**
	 * @see com.api.iwl.interfacedef.IImagePanel#getBufferedImageBounds()
	 */
	@Override
	public Rectangle getBufferedImageBounds()
	{
		if (m_BufferedImage == null || m_ImageCanvas == null)
		{
			return null;
		}
		else
		{
			return new Rectangle(_getBufferedImageStartX(), _getBufferedImageStartY(),
					(int) ((double) (_getBufferedImageWidth()) * m_ScaleFactor),
					(int) ((double) (_getBufferedImageHeight()) * m_ScaleFactor));
		}
	}

	/**
	 * @see com.api.iwl.interfacedef.IImagePanel#getDisplayedImageBounds()
	 */
	@Override
	public Rectangle getDisplayedImageBounds()
	{
		if (m_BufferedImage != null && m_ImageCanvas != null)
		{
			Rectangle imageBounds = getBufferedImageBounds();
			Rectangle canvasRect = new Rectangle(0, 0, m_ImageCanvas.getWidth(),
					m_ImageCanvas.getHeight());
			return canvasRect.intersection(imageBounds);
		}
		return null;
	}

	/**
	 * @see com.api.iwl.interfacedef.IImagePanel#getDisplayCanvasBounds()
	 */
	@Override
	public Rectangle getDisplayCanvasBounds()
	{
		if (m_ImageCanvas == null)
		{
			return null;
		}
		else
		{
			return new Rectangle(0, 0, m_ImageCanvas.getWidth(), m_ImageCanvas.getHeight());
		}
	}

	/**
	 * @see com.api.iwl.interfacedef.IImagePanel#getImageViewBounds()
	 */
	@Override
	public Rectangle getImageViewBounds()
	{
		Rectangle currView = getDisplayedImageBounds();
		if (currView == null)
		{
			return null;
		}

		if (currView.width < 0 || currView.height < 0)
		{
			return null;
		}

		Rectangle imageRect = getBufferedImageBounds();
		Rectangle canvasRect = getDisplayCanvasBounds();
		// When the whole drawn image fits on the canvas, the full pixel extent is reported, which
		// avoids rounding from dividing by the scale.
		if (canvasRect.contains(imageRect))
		{
			// entire image is in view
			return new Rectangle(0, 0, m_BufferedImage.getWidth(), m_BufferedImage.getHeight());
		}
		else
		{
			// Converts the visible canvas part back to image pixels by undoing the offset and
			// scale. At scale 2 with the image starting at -100, canvas x 0 maps to image x 50.
			int x = (int) ((currView.x - imageRect.x) / m_ScaleFactor);
			int y = (int) ((currView.y - imageRect.y) / m_ScaleFactor);
			int width = (int) (currView.width / m_ScaleFactor);
			int height = (int) (currView.height / m_ScaleFactor);
			return new Rectangle(x, y, width, height);
		}
	}

	/**
	 * @see com.api.iwl.interfacedef.IImagePanel#setImageCursor(int)
	 */
	@Override
	public void setImageCursor(int cursorId)
	{
		Cursor cursor = Cursors.getCursorFromID(cursorId);
		this.setCursor(cursor);
	}

	/**
	 * Convert a canvas point into image coordinates.
	 * 
	 * @return the raw image point and the point clamped to the image, or null if there is no image
	 */
	public Point[] getImagePointsFromCanvasPoint(int x, int y)
	{
		// Returns null with no image, and the mouse notifiers then send nothing. Element 0 may lie
		// outside the image; element 1 is clamped to valid pixel indexes.
		Point[] ptArray = null;
		if (m_BufferedImage != null)
		{
			Rectangle imageRect = getBufferedImageBounds();
			ptArray = new Point[2];
			x = (int) ((double) (x - imageRect.x) / m_ScaleFactor);
			y = (int) ((double) (y - imageRect.y) / m_ScaleFactor);
			ptArray[0] = new Point(x, y);

			if (x < 0)
			{
				x = 0;
			}
			if (x > m_BufferedImage.getWidth() - 1)
			{
				x = m_BufferedImage.getWidth() - 1;
			}
			if (y < 0)
			{
				y = 0;
			}
			if (y > m_BufferedImage.getHeight() - 1)
			{
				y = m_BufferedImage.getHeight() - 1;
			}
			ptArray[1] = new Point(x, y);
		}
		return ptArray;
	}

	public synchronized void addImageMouseListener(ImageMouseListener l)
	{
		m_MouseListeners.addElement(l);
	}

	public synchronized void removeImageMouseListener(ImageMouseListener l)
	{
		m_MouseListeners.removeElement(l);
	}

	public synchronized void addImageMouseMotionListener(ImageMouseMotionListener l)
	{
		m_MouseMotionListeners.addElement(l);
	}

	public synchronized void removeImageMouseMotionListener(ImageMouseMotionListener l)
	{
		m_MouseMotionListeners.removeElement(l);
	}

	public synchronized void addImageViewBoundChangeListener(ImageViewBoundChangeListener l)
	{
		m_ImageViewBoundChangeListeners.addElement(l);
	}

	public synchronized void removeImageViewBoundChangeListener(ImageViewBoundChangeListener l)
	{
		m_ImageViewBoundChangeListeners.removeElement(l);
	}

	public synchronized void addImageOverlayRenderer(IImageOverlayRenderer l)
	{
		m_OverlayRenderer.addElement(l);
	}

	public synchronized void removeImageOverlayRenderer(IImageOverlayRenderer l)
	{
		m_OverlayRenderer.removeElement(l);
	}

	public Dimension getHorizontalScrollBarDimensions()
	{
		return new Dimension(m_HSB.getWidth(), m_HSB.getHeight());
	}

	public Dimension getVerticalScrollBarDimensions()
	{
		return new Dimension(m_VSB.getWidth(), m_VSB.getHeight());
	}

	/**
	 * Send the mouse dragged event to all registered mouse motion listeners.
	 * 
	 * @param e the mouse event.
	 */
	private void _notifyMouseDraggedEvent(MouseEvent e)
	{
		Point[] points = getImagePointsFromCanvasPoint(e.getX(), e.getY());
		if (points != null)
		{
			Vector listeners = null;
			synchronized (this)
			{
				// Listeners are called on a copy taken under the lock, so a listener can add or
				// remove listeners during dispatch without breaking the loop. The other notifiers
				// follow the same pattern.
				listeners = (Vector) m_MouseMotionListeners.clone();
			}
			ImageMouseEvent ime = new ImageMouseEvent((Component) e.getSource(), e.getID(),
					e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
					e.isPopupTrigger(), e.getButton(), points[0].x, points[0].y, points[1].x,
					points[1].y);
			int size = listeners.size();
			for (int i = 0; i < size; i++)
			{
				((ImageMouseMotionListener) listeners.elementAt(i)).mouseDragged(ime);
			}
		}
	}

	/**
	 * Send the mouse moved event to all registered mouse motion listeners.
	 * 
	 * @param e the mouse event.
	 */
	private void _notifyMouseMovedEvent(MouseEvent e)
	{
		Point[] points = getImagePointsFromCanvasPoint(e.getX(), e.getY());
		if (points != null)
		{
			Vector listeners = null;
			synchronized (this)
			{
				listeners = (Vector) m_MouseMotionListeners.clone();
			}
			ImageMouseEvent ime = new ImageMouseEvent((Component) e.getSource(), e.getID(),
					e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
					e.isPopupTrigger(), e.getButton(), points[0].x, points[0].y, points[1].x,
					points[1].y);
			int size = listeners.size();
			for (int i = 0; i < size; i++)
			{
				((ImageMouseMotionListener) listeners.elementAt(i)).mouseMoved(ime);
			}
		}
	}

	/**
	 * Send the mouse clicked event to all registered mouse listeners.
	 * 
	 * @param e the mouse event.
	 */
	private void _notifyMouseClickedEvent(MouseEvent e)
	{
		Point[] points = getImagePointsFromCanvasPoint(e.getX(), e.getY());
		if (points != null)
		{
			Vector listeners;
			synchronized (this)
			{
				listeners = (Vector) m_MouseListeners.clone();
			}
			ImageMouseEvent ime = new ImageMouseEvent((Component) e.getSource(), e.getID(),
					e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
					e.isPopupTrigger(), e.getButton(), points[0].x, points[0].y, points[1].x,
					points[1].y);
			int size = listeners.size();
			for (int i = 0; i < size; i++)
			{
				((ImageMouseListener) listeners.elementAt(i)).mouseClicked(ime);
			}
		}
	}

	/**
	 * Send the mouse pressed event to all registered mouse listeners.
	 * 
	 * @param e the mouse event.
	 */
	private void _notifyMousePressedEvent(MouseEvent e)
	{
		Point[] points = getImagePointsFromCanvasPoint(e.getX(), e.getY());
		if (points != null)
		{
			Vector listeners;
			synchronized (this)
			{
				listeners = (Vector) m_MouseListeners.clone();
			}
			ImageMouseEvent ime = new ImageMouseEvent((Component) e.getSource(), e.getID(),
					e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
					e.isPopupTrigger(), e.getButton(), points[0].x, points[0].y, points[1].x,
					points[1].y);
			int size = listeners.size();
			for (int i = 0; i < size; i++)
			{
				((ImageMouseListener) listeners.elementAt(i)).mousePressed(ime);
			}
		}
	}

	/**
	 * Send the mouse released event to all registered mouse listeners.
	 * 
	 * @param e the mouse event.
	 */
	private void _notifyMouseReleasedEvent(MouseEvent e)
	{
		Point[] points = getImagePointsFromCanvasPoint(e.getX(), e.getY());
		if (points != null)
		{
			Vector listeners;
			synchronized (this)
			{
				listeners = (Vector) m_MouseListeners.clone();
			}
			ImageMouseEvent ime = new ImageMouseEvent((Component) e.getSource(), e.getID(),
					e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
					e.isPopupTrigger(), e.getButton(), points[0].x, points[0].y, points[1].x,
					points[1].y);
			int size = listeners.size();
			for (int i = 0; i < size; i++)
			{
				((ImageMouseListener) listeners.elementAt(i)).mouseReleased(ime);
			}
		}
	}

	/**
	 * Send the mouse entered event to all registered mouse listeners.
	 * 
	 * @param e the mouse event.
	 */
	private void _notifyMouseEnteredEvent(MouseEvent e)
	{
		Point[] points = getImagePointsFromCanvasPoint(e.getX(), e.getY());
		if (points != null)
		{
			Vector listeners;
			synchronized (this)
			{
				listeners = (Vector) m_MouseListeners.clone();
			}
			ImageMouseEvent ime = new ImageMouseEvent((Component) e.getSource(), e.getID(),
					e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
					e.isPopupTrigger(), e.getButton(), points[0].x, points[0].y, points[1].x,
					points[1].y);
			int size = listeners.size();
			for (int i = 0; i < size; i++)
			{
				((ImageMouseListener) listeners.elementAt(i)).mouseEntered(ime);
			}
		}
	}

	/**
	 * Send the mouse exited event to all registered mouse listeners.
	 * 
	 * @param e the mouse event.
	 */
	private void _notifyMouseExitedEvent(MouseEvent e)
	{
		Point[] points = getImagePointsFromCanvasPoint(e.getX(), e.getY());
		if (points != null)
		{
			Vector listeners;
			synchronized (this)
			{
				listeners = (Vector) m_MouseListeners.clone();
			}
			ImageMouseEvent ime = new ImageMouseEvent((Component) e.getSource(), e.getID(),
					e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
					e.isPopupTrigger(), e.getButton(), points[0].x, points[0].y, points[1].x,
					points[1].y);
			int size = listeners.size();
			for (int i = 0; i < size; i++)
			{
				((ImageMouseListener) listeners.elementAt(i)).mouseExited(ime);
			}
		}
	}

	/**
	 * Send the view bound changed event to all registered change listeners.
	 */
	private void _notifyViewBoundChangeEvent()
	{
		Rectangle currView = getImageViewBounds();
		// The event fires only when x, y, width or height differ from the last reported bounds. A
		// null current view always counts as a change and resets the stored bounds to null.
		boolean changed = true;
		if (m_PreviousViewBound != null && currView != null)
		{
			if (m_PreviousViewBound.x == currView.x
					&& m_PreviousViewBound.y == currView.y
					&& m_PreviousViewBound.width == currView.width
					&& m_PreviousViewBound.height == currView.height)
			{
				changed = false;
			}
		}
		if (changed)
		{
			m_PreviousViewBound = currView;
		}
		if (m_ImageViewBoundChangeListeners.size() > 0 && changed)
		{
			Vector listeners;
			synchronized (this)
			{
				listeners = (Vector) m_ImageViewBoundChangeListeners.clone();
			}
			ImageViewBoundEvent ive = new ImageViewBoundEvent(this, currView);
			int listenerSize = listeners.size();
			for (int i = 0; i < listenerSize; i++)
			{
				((ImageViewBoundChangeListener) listeners.elementAt(i)).imageViewBoundChanged(ive);
			}
		}
	}

	/**
	 * Re center the image in the canvas
	 */
	private void _reCenter()
	{
		// Recentering sets the canvas center as the image anchor in canvas pixels, not image
		// coordinates. This is consistent with how _zoom reads it only while the image is
		// centered.
		m_BufferedImageCenterX = m_ImageCanvas.getWidth() / 2;
		m_BufferedImageCenterY = m_ImageCanvas.getHeight() / 2;
		m_IgnoreScrollEvents = true;
		// Value (max - visible)/2 plus the +5 offset equals max/2, the value the listeners treat
		// as centered.
		m_HSB.setValue((m_HSB.getMaximum() - m_HSB.getVisibleAmount()) / 2);
		m_VSB.setValue((m_VSB.getMaximum() - m_VSB.getVisibleAmount()) / 2);
		m_IgnoreScrollEvents = false;
		m_IsInCenter = true;

		m_ImageLocationOfCanvasCenter = new Point2D.Double();
		m_ImageLocationOfCanvasCenter.setLocation(m_BufferedImageCenterX,
				m_BufferedImageCenterY);
	}

	/**
	 * Perform zoom operation by scaling the image
	 */
	private void _zoom()
	{
		// Only rebuild the anchor point after a scroll. Otherwise repeated zooms reuse the same
		// image location, so rounding of the center does not drift the view.
		if (m_ImageLocationCenterChanged)
		{
			m_ImageLocationOfCanvasCenter = _getImageLocationOfCanvasCenter();
			m_ImageLocationCenterChanged = false;
		}
		// The zoom table is in percent relative to the standard scale, so index 19 (100)
		// reproduces m_ZoomStandardScaleFactor exactly. After fitToCanvas, "100%" therefore means
		// fit-to-canvas, not actual pixels.
		m_ScaleFactor = m_ZoomStandardScaleFactor * s_ZoomLevels[m_CurrentZoomIndex] / 100.0;
		int x = (int) ((double) (m_ImageCanvas.getWidth()) / 2.0
				- m_ImageLocationOfCanvasCenter.getX() * m_ScaleFactor);
		int y = (int) ((double) (m_ImageCanvas.getHeight()) / 2.0
				- m_ImageLocationOfCanvasCenter.getY() * m_ScaleFactor);
		m_BufferedImageCenterX = x + (int) ((double) _getBufferedImageWidth() * m_ScaleFactor / 2.0);
		m_BufferedImageCenterY = y + (int) ((double) _getBufferedImageHeight() * m_ScaleFactor / 2.0);

		int maxVBValue = _findMaxScrollBarValue();

		Rectangle bounds = getBufferedImageBounds();
		// Map the new image center back to a scroll value, inverting the listener formula. For
		// example, with max 100, visible 10, a 1000px-wide drawn image and the center 90px right
		// of canvas middle, the value is 50 - 90*90/1000 - 5 = 36.9, which truncates to 36.
		int hbValue = (int) (maxVBValue / 2.0
				- (m_BufferedImageCenterX - ((double) (m_ImageCanvas.getWidth()) / 2.0))
				* (maxVBValue - m_HSB.getVisibleAmount()) / (double) (bounds.width) - 5);
		int vbValue = (int) (maxVBValue / 2.0
				- (m_BufferedImageCenterY - ((double) (m_ImageCanvas.getHeight()) / 2.0))
				* (maxVBValue - m_VSB.getVisibleAmount()) / (double) (bounds.height) - 5);

		m_IgnoreScrollEvents = true;
		// The maxima are raised before the values are set because JScrollBar clamps a value to its
		// current range. Setting the value first could lose it at high zoom.
		m_HSB.setMaximum(maxVBValue);
		m_VSB.setMaximum(maxVBValue);
		// A centered image stays centered across zoom steps. The computed scroll values are only
		// used once the user has moved the view away from center.
		if (m_IsInCenter)
		{
			_reCenter();
		}
		else
		{
			m_HSB.setValue(hbValue);
			m_VSB.setValue(vbValue);
		}
		m_IgnoreScrollEvents = false;

		redrawImage();
		_notifyViewBoundChangeEvent();
	}

	/**
	 * Get the width of the image
	 * 
	 * @return the width of the image or -1 if the image is null
	 */
	private int _getBufferedImageWidth()
	{
		if (m_BufferedImage != null)
		{
			return m_BufferedImage.getWidth();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Get the height of the image
	 * 
	 * @return the height of the image or -1 if the image is null
	 */
	private int _getBufferedImageHeight()
	{
		if (m_BufferedImage != null)
		{
			return m_BufferedImage.getHeight();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Get x coordinate of upper left corner of bitmap on canvas.
	 * 
	 * @return upper left corner x coordinate in pixels.
	 */
	private int _getBufferedImageStartX()
	{
		return m_BufferedImageCenterX - (int) ((double) _getBufferedImageWidth() * m_ScaleFactor / 2.0);
	}

	/**
	 * Get y coordinate of upper left corner of bitmap on canvas.
	 * 
	 * @return upper left corner y coordinate in pixels.
	 */
	private int _getBufferedImageStartY()
	{
		return m_BufferedImageCenterY - (int) ((double) _getBufferedImageHeight() * m_ScaleFactor / 2.0);
	}

	/**
	 * Find the scroller maximum value based on the scale factor
	 * 
	 * @return scroller maximum value
	 */
	private int _findMaxScrollBarValue()
	{
		final int ORIGINAL_MAX_VALUE = 90;
		// The scroll range grows with the drawn size. It is 100 when the drawn width equals the
		// image width (90*(w+c)/(w+c)+10). For a 500px image on a 500px canvas at 2x it is
		// 90*1500/1000+10 = 145. Only widths are used, so both bars share this value.
		int maxValue = ORIGINAL_MAX_VALUE * (getBufferedImageBounds().width + m_ImageCanvas.getWidth())
				/ (_getBufferedImageWidth() + m_ImageCanvas.getWidth()) + 10;
		return maxValue;
	}

	/**
	 * Get the center of the canvas in terms of image coordinates
	 * 
	 * @return the center of the canvas in image location
	 */
	private Point2D _getImageLocationOfCanvasCenter()
	{
		Point2D p = new Point2D.Double();
		Rectangle bounds = getBufferedImageBounds();
		p.setLocation((m_ImageCanvas.getWidth() / 2.0 - bounds.x) / m_ScaleFactor,
				(m_ImageCanvas.getHeight() / 2.0 - bounds.y) / m_ScaleFactor);

		return p;
	}

	/**
	 * Determine whether the image is in the center of the canvas within a tolerance "ALLOWED_DIFF".
	 */
	private void _checkIfImageIsInCenter()
	{
		// A canvas with zero size would divide by zero, so the previous centered state is kept.
		if (m_ImageCanvas.getWidth() != 0 && m_ImageCanvas.getHeight() != 0)
		{
			// Tolerance is a fraction of canvas size. On a 1000px-wide canvas the image center may
			// be off by up to 20px and still count as centered.
			double xdiff = Math.abs(m_ImageCanvas.getWidth() / 2.0 - m_BufferedImageCenterX)
					/ m_ImageCanvas.getWidth();
			double ydiff = Math.abs(m_ImageCanvas.getHeight() / 2.0 - m_BufferedImageCenterY)
					/ m_ImageCanvas.getHeight();
			if (xdiff <= ALLOWED_DIFF && ydiff <= ALLOWED_DIFF)
			{
				m_IsInCenter = true;
			}
			else
			{
				m_IsInCenter = false;
			}
		}
	}

	/**
	 * Display some information about the current state of the canvas
	 */
	public void showInfo()
	{
		System.out.println("\nImage Center (m_BufferedImageCenterX, "
				+ "m_BufferedImageCenterY) = (" + m_BufferedImageCenterX
				+ ", " + m_BufferedImageCenterY + ")");
		System.out.println("Max Value = " + m_HSB.getMaximum() + ", m_HSB = "
				+ m_HSB.getValue() + ", m_VSB = " + m_VSB.getValue());
		System.out.println("Canvas Size (width, height) = ("
				+ m_ImageCanvas.getWidth() + ", " + m_ImageCanvas.getHeight() + ")");
		System.out.println("Scal Foactor = " + m_ScaleFactor);
		Point2D p = _getImageLocationOfCanvasCenter();
		System.out.println("Canvas Center Image Location (x, y) = ("
				+ p.getX() + ", " + p.getY() + ")");
		Rectangle bounds = getBufferedImageBounds();
		if (bounds != null)
		{
			System.out.println("ImageBounds           = " + bounds.toString());
		}
		System.out.println("CanvasBounds          = " + m_ImageCanvas.getBounds().toString());
		Rectangle view = getDisplayedImageBounds();
		if (view != null)
		{
			System.out.println("ViewBounds            = " + view.toString());
		}
		System.out.println();
	}

	/**
	 * Inner class that holds the drawing code
	 */
	private class BaseImageDisplayCanvas extends JComponent
	{
		public BaseImageDisplayCanvas()
		{
			this.setDoubleBuffered(true);
		}

		/**
		 * Called to paint the component.
		 * 
		 * @param g the graphics context where the image will be drawn in.
		 */
		@Override
		protected synchronized void paintComponent(Graphics g)
		{
			// With double buffering, painting only blits the buffer filled by _DrawingJob. Changes
			// appear only after redrawImage runs.
			Graphics2D g2d = (Graphics2D) g;
			PerfUtil.PerfMark mark = PerfUtil.getSharedInstance().get(this);
			if (!m_UseDoubleBuffer)
			{
				draw(g2d);
				mark.mark("paintComponnent without double buffer");
			}
			else
			{
				g2d.drawImage(m_DoubleBufferedImage, null, 0, 0);
				mark.mark("paintComponent with double buffer");
			}
		}

		/**
		 * Base method that does the drawing.
		 * 
		 * @param g the graphics context where everything will be drawn.
		 */
		public synchronized void draw(Graphics2D g)
		{
			PerfUtil.getSharedInstance().get(this);
			PerfUtil.getSharedInstance().get(this);
			int currentWidth = getWidth();
			int currentHeight = getHeight();

			// The stored sizes are seeded only from the first draw and never updated here.
			if (m_PreviousCanvasWidth < 0)
			{
				m_PreviousCanvasWidth = currentWidth;
			}
			if (m_PreviousCanvasHeight < 0)
			{
				m_PreviousCanvasHeight = currentHeight;
			}

			// clear everything
			g.setBackground(new Color(255, 255, 255, 0));
			g.clearRect(0, 0, currentWidth, currentHeight);

			if (m_BufferedImage != null)
			{
				g.setClip(0, 0, currentWidth, currentHeight);

				// draw image
				int startX = _getBufferedImageStartX();
				int startY = _getBufferedImageStartY();
				int imageDrawWidth = (int) (_getBufferedImageWidth() * m_ScaleFactor);
				int imageDrawHeight = (int) (_getBufferedImageHeight() * m_ScaleFactor);
				Image smoothImage;
				try
				{
					// Scales on the fly at every draw. If the graphics pipeline throws, the image
					// is rescaled by pixel replication instead. A failure there leaves only the
					// cleared background for the image, and overlays are still drawn.
					g.drawImage(m_BufferedImage, startX, startY, imageDrawWidth, imageDrawHeight,
							this);
				}
				catch (Exception e)
				{
					// if java cannot scale the image correctly, then we need to perform our own scaling
					try
					{
						ReplicateScaleFilter imageFilter = new ReplicateScaleFilter(imageDrawWidth, imageDrawHeight);
						smoothImage = createImage(new FilteredImageSource(
									m_BufferedImage.getSource(), imageFilter));
						g.drawImage(smoothImage, startX, startY, this);
					}
					catch (Exception ee)
					{
					}
				}

				SortableVector<IImageOverlayRenderer> sortedList = new SortableVector<IImageOverlayRenderer>();
				sortedList.addAll(m_OverlayRenderer);
				sortedList.sort(new Comparator<IImageOverlayRenderer>()
				{
					@Override
					public int compare(IImageOverlayRenderer renderer1, IImageOverlayRenderer renderer2)
					{
						// Lower Z priority is drawn first, so higher priorities paint on top.
						// Subtraction assumes priorities small enough not to overflow.
						return renderer1.getZPriority() - renderer2.getZPriority();
					}
				});

				//  call overlay renderers
				int renderCount = sortedList.size();
				if (renderCount > 0)
				{
					// sort list by priority
					sortedList.sort(new Comparator<IImageOverlayRenderer>()
					{
						@Override
						public int compare(IImageOverlayRenderer ir1, IImageOverlayRenderer ir2)
						{
							return ir1.getZPriority() - ir2.getZPriority();
						}
					});
					Rectangle canvasRect = new Rectangle(0, 0, currentWidth, currentHeight);
					Rectangle imageRect = getBufferedImageBounds();
					Rectangle view = getDisplayedImageBounds();
					for (int ii = 0; ii < renderCount; ii++)
					{
						IImageOverlayRenderer render = sortedList.elementAt(ii);
						render.drawOverlay(g, canvasRect, imageRect, view, m_ScaleFactor);
					}
				}
			}
		}
	}

	/**
	 * Drawing operation, run on the event dispatch thread
	 */
	private class _DrawingJob implements Runnable
	{
		/**
		 * Main drawing method
		 */
		@Override
		public void run()
		{
			if (m_UseDoubleBuffer)
			{
				int canvasWidth = m_ImageCanvas.getWidth();
				int canvasHeight = m_ImageCanvas.getHeight();

				// createCompatibleImage and BufferedImage reject zero sizes, so an unlaid-out
				// canvas gets a 1x1 buffer.
				int nonZeroWidth = Math.max(1, canvasWidth);
				int nonZeroHeight = Math.max(1, canvasHeight);

				if (m_DoubleBufferedImage == null
						|| m_DoubleBufferedImage.getWidth() != nonZeroWidth
						|| m_DoubleBufferedImage.getHeight() != nonZeroHeight)
				{
					m_DoubleBufferedImage = _createBufferedImage(nonZeroWidth, nonZeroHeight);
				}

				// When the performance manager reports no refresh is needed, the buffer is not
				// redrawn and no repaint is requested, so the last frame stays on screen.
				if (ignoreRefreshRate() || PerformanceManager.getSharedInstance().isRefreshNeeded())
				{
					Graphics2D g2 = (Graphics2D) m_DoubleBufferedImage.getGraphics();
					m_ImageCanvas.draw(g2);
				}
				else
				{
					return;
				}
			}
			
			m_ImageCanvas.repaint();
		}
	}
}
