package com.api.ui.components;

import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageBuffer;
import com.api.image.FiveDImageBufferFrame;
import com.api.image.FiveDImageConstants;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.processing.chains.FiveDImageProcessingChain;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageToImageProcessor;
import com.api.image.processing.dataprocessors.ICustomImageAutoScaler;
import com.api.image.processing.dataprocessors.ImagePixelScalingProcessor;
import com.api.ui.renderers.ImageOverlayRenderer;
import com.api.ui.renderers.SortedOverlayRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The image display canvas of the viewers. It shows a 5D image through a processing chain
 * (source, cropping, display scaling, render stage): the chain's render stage (a
 * FiveDImageBuffer) turns the displayed part of the current Z section and time point into
 * pixels, which the canvas draws, with its overlay renderers on top.
 * <p>
 * Geometry: the scale is a zoom in percent (100 shows one image pixel per screen pixel, scale
 * factor 1.0). The image position is the image pixel shown at the centre of the view, so image
 * pixel p has its left edge at screen x = viewWidth / 2 + (p - positionX) * scaleFactor, and the
 * image origin (the offset) at viewWidth / 2 - positionX * scaleFactor; likewise for y.
 * <p>
 * Action listeners hear of changes through ActionEvents whose id tells what changed:
 * NEW_IMAGE (3), PROCESSING_CHAIN_CHANGED (4), SCALE_CHANGED (8), IMAGE_POSITION_CHANGED (11),
 * IMAGE_CENTER_CHANGED (12), IMAGE_ABSOLUTE_CENTER_CHANGED (13) and COMPONENT_RESIZED (14).
 * ImageCanvasListeners get an ImageCanvasEvent, CANVAS_IMAGE_POSITION_CHANGED whenever the scale
 * or position moved the image on the canvas. Image mouse listeners get the mouse events of the
 * canvas with the image pixel under the mouse.
 */
public class ImageCanvas extends JComponent
{
	private static final long serialVersionUID = 1L;

	/** Action id: a new image is shown. */
	public static final int NEW_IMAGE = 3;
	/** Action id: another processing chain (so another displayed image) is active. */
	public static final int PROCESSING_CHAIN_CHANGED = 4;
	/** Action id: the scale (zoom) changed. */
	public static final int SCALE_CHANGED = 8;
	/** Action id: the image position (the pixel at the view centre) changed; the image was panned. */
	public static final int IMAGE_POSITION_CHANGED = 11;
	/** Action id: the image was re-centred (notifyImageCenterChanged). */
	public static final int IMAGE_CENTER_CHANGED = 12;
	/** Action id: the image was placed at its own centre (notifyImageAbsoluteCenterChanged). */
	public static final int IMAGE_ABSOLUTE_CENTER_CHANGED = 13;
	/** Action id: the component holding the canvas was resized (notifyComponentResized). */
	public static final int COMPONENT_RESIZED = 14;

	private static final Color DEFAULT_BACKGROUND = Color.black;
	private static final String DEFAULT_CHAIN_NAME = "Default";

	/**
	 * How the image pixels are turned into colours: MONOCHROME blends the enabled channels in
	 * their assigned colours, BW shows one channel (or a blend) in grey, PALETTE shows the first
	 * enabled channel through the colormap.
	 */
	public enum ImageCanvasPhotometricInterp
	{
		PHOTOINTERPRETATION_MONOCHROME, PHOTOINTERPRETATION_BW, PHOTOINTERPRETATION_PALETTE
	}

	/** Where an overlay is drawn relative to the others: LOW first (lowest), HIGH last (on top). */
	public enum CanvasOverlayRendererPriority
	{
		OVERLAY_PRIORITY_LOW, OVERLAY_PRIORITY_MEDIUM, OVERLAY_PRIORITY_HIGH
	}

	/**
	 * Set by the holder of the canvas while it rescales the canvas because the component was
	 * resized, so scale listeners can tell such a change from one the user made.
	 */
	public boolean CompResizeInProgress;

	private final Vector<FiveDImageProcessingChain> m_ProcessingChains = new Vector<FiveDImageProcessingChain>();
	private FiveDImageProcessingChain m_ActiveChain;
	private FiveDImage m_5DImage;

	private int m_ViewWidth;
	private int m_ViewHeight;
	private int m_Scale = 100;
	private boolean m_ScaleToFit;
	private int m_ImagePositionX = -1;
	private int m_ImagePositionY = -1;
	private boolean m_AutoCenteringNewImages = true;

	private ImageCanvasPhotometricInterp m_PhotometricInterpretation = ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME;
	private boolean m_AutoResettingPhotoInterpretation = true;
	private int[] m_Colormap;
	private boolean m_ReverseColorMap;
	private FiveDImageBuffer.ColorBlendingMode m_ColorBlendingMode = FiveDImageBuffer.ColorBlendingMode.COLORBLENDING_KEEP_COLOR;
	private ICustomImageAutoScaler m_CustomImageScaler;
	private Color m_CanvasBackgroundColor = DEFAULT_BACKGROUND;

	private boolean m_ImageReady;
	private boolean m_DrawingImage = true;
	private boolean m_DrawingOverlays = true;
	private boolean m_FrozenImage;
	private BufferedImage m_FrozenCopy;
	private String m_NoImageText;

	private final Vector<SortedOverlayRenderer> m_OverlayRenderers = new Vector<SortedOverlayRenderer>();
	private final Vector<ImageOverlayRenderer> m_InfoOverlayRenderers = new Vector<ImageOverlayRenderer>();
	private final Vector<ImageCanvasListener> m_CanvasListeners = new Vector<ImageCanvasListener>();
	private final Vector<ImageMouseListener> m_ImageMouseListeners = new Vector<ImageMouseListener>();
	private final Vector<ImageMouseMotionListener> m_ImageMouseMotionListeners = new Vector<ImageMouseMotionListener>();

	/**
	 * A canvas with no image, showing its background (and the no-image text, if set); it sizes
	 * its view to the component.
	 */
	public ImageCanvas()
	{
		try {
			_init(DEFAULT_CHAIN_NAME, 1, 1);
		} catch (FailedToAllocateMemoryException e) {
			Debug.warn(this, "ImageCanvas() - Failed to allocate the display buffer", e);
		}
	}

	/**
	 * A canvas whose view is width x height pixels until the component gets a size of its own.
	 */
	public ImageCanvas(int width, int height) throws FailedToAllocateMemoryException
	{
		_init(DEFAULT_CHAIN_NAME, width, height);
	}

	/**
	 * A canvas whose default processing chain is named after the file it is to show.
	 */
	public ImageCanvas(String filename, int width, int height) throws FailedToAllocateMemoryException
	{
		// A null or empty file name falls back to the default chain name.
		_init((filename == null || filename.length() == 0) ? DEFAULT_CHAIN_NAME : filename, width, height);
	}

	private void _init(String chainName, int width, int height) throws FailedToAllocateMemoryException
	{
		// At least 1 x 1, so the render buffer and preferred size never get a zero dimension.
		m_ViewWidth = Math.max(1, width);
		m_ViewHeight = Math.max(1, height);
		setPreferredSize(new Dimension(m_ViewWidth, m_ViewHeight));
		setOpaque(true);

		MouseAdapter mouseHandler = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) { _dispatchImageMouseEvent(e); }
			@Override
			public void mousePressed(MouseEvent e) { _dispatchImageMouseEvent(e); }
			@Override
			public void mouseReleased(MouseEvent e) { _dispatchImageMouseEvent(e); }
			@Override
			public void mouseEntered(MouseEvent e) { _dispatchImageMouseEvent(e); }
			@Override
			public void mouseExited(MouseEvent e) { _dispatchImageMouseEvent(e); }
			@Override
			public void mouseMoved(MouseEvent e) { _dispatchImageMouseEvent(e); }
			@Override
			public void mouseDragged(MouseEvent e) { _dispatchImageMouseEvent(e); }
		};
		// Registered through the JComponent methods directly, so an override in a subclass does
		// not affect the internal handler.
		super.addMouseListener(mouseHandler);
		super.addMouseMotionListener(mouseHandler);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e)
			{
				// Nothing is recalculated while the component has no size, and nothing is rendered
				// before the image is ready.
				if (recalcSizes() && m_ImageReady) {
					refresh(true);
				}
			}
		});

		FiveDImageProcessingChain chain = new FiveDImageProcessingChain(chainName, m_ViewWidth, m_ViewHeight);
		// Without a render stage there is nothing to draw into. The no-argument constructor logs
		// this, and the canvas then has no chain.
		if (chain.getRenderProcessor() == null) {
			throw new FailedToAllocateMemoryException("Unable to allocate a " + m_ViewWidth + "x" + m_ViewHeight + " display buffer");
		}
		m_ProcessingChains.add(chain);
		m_ActiveChain = chain;
	}

	////////////////////////////////////////////////////////////////////////////
	// Image
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Shows the image at the scale (percent) through the active processing chain. The image is
	 * centred when auto-centring is on or the current position lies outside it; with
	 * auto-resetting on, the photometric interpretation follows the image's. The pixels are
	 * rendered before this returns (when the canvas is ready), and listeners hear NEW_IMAGE.
	 */
	public synchronized void set5DImage(FiveDImage image, int scale)
	{
		m_5DImage = image;
		// At least 1 keeps the scale factor above zero, since the geometry methods divide by it.
		m_Scale = Math.max(1, scale);
		if (m_ActiveChain != null) {
			m_ActiveChain.set5DImage(image);
			// Passes false: a new image keeps the chain's scaling as it is and only takes on the
			// custom scaler.
			_applySettingsToChain(m_ActiveChain, false);
		}
		// Position and interpretation are checked against the image the chain displays, not the
		// one passed in.
		FiveDImage shown = getQuantitativeDataImage();
		if (shown != null) {
			if (m_AutoResettingPhotoInterpretation) {
				_resetPhotometricInterpretation(shown);
			}
			// Example: a new 512x512 image with the previous position at 800 is out of range, so
			// it is centred at 256, 256 even with auto-centring off.
			if (m_AutoCenteringNewImages || m_ImagePositionX < 0 || m_ImagePositionY < 0
					|| m_ImagePositionX >= shown.getImageWidth() || m_ImagePositionY >= shown.getImageHeight()) {
				m_ImagePositionX = shown.getImageWidth() / 2;
				m_ImagePositionY = shown.getImageHeight() / 2;
			}
		}
		// While the canvas is not ready, rendering waits for setImageReady(true), but the
		// listeners are still told.
		if (m_ImageReady) {
			refresh(true);
		}
		_fireAction(NEW_IMAGE);
		_fireCanvasEvent(ImageCanvasEvent.CANVAS_IMAGE_POSITION_CHANGED);
	}

	/** The image given to set5DImage. */
	public FiveDImage get5DImage()
	{
		return m_5DImage;
	}

	/**
	 * The image the active chain displays before display scaling, whose pixel values are the
	 * quantitative data (null without an image).
	 */
	public FiveDImage getQuantitativeDataImage()
	{
		return (m_ActiveChain == null) ? null : m_ActiveChain.getQuantitativeImage();
	}

	public FiveDImageDataProcessor getQuantitativeDataProcessor()
	{
		return (m_ActiveChain == null) ? null : m_ActiveChain.getQuantitativeDataProcessor();
	}

	/**
	 * The render stage of the active chain: the buffer the displayed pixels are rendered into.
	 */
	public FiveDImageToImageProcessor getPixelRenderer()
	{
		return (m_ActiveChain == null) ? null : (FiveDImageToImageProcessor)m_ActiveChain.getRenderProcessor();
	}

	/**
	 * Marks the image as set up (or not). When it becomes ready its pixels are rendered, so an
	 * image set while the canvas was not ready shows at once.
	 */
	public void setImageReady(boolean ready)
	{
		boolean wasReady = m_ImageReady;
		m_ImageReady = ready;
		// Renders only on the change from not ready to ready; every other call just repaints.
		if (ready && !wasReady) {
			refresh(true);
		} else {
			repaint();
		}
	}

	/** Whether the image is fully set up; nothing of it is rendered or drawn before. */
	public boolean isImageReady()
	{
		return m_ImageReady;
	}

	/** Whether the render buffer holds rendered image pixels. */
	public boolean isImageRendered()
	{
		FiveDImageToImageProcessor renderer = getPixelRenderer();
		return renderer != null && renderer.isImageRendered();
	}

	/**
	 * Renders the displayed part of the image again with the current settings (unless the
	 * canvas is frozen) and repaints. Unless quiet, canvas listeners hear CANVAS_CHANGED.
	 */
	public synchronized void refresh(boolean quiet)
	{
		// While frozen nothing is rendered, but the repaint and the event still happen.
		if (!m_FrozenImage) {
			FiveDImageToImageProcessor renderer = getPixelRenderer();
			if (renderer != null && renderer.get5DImage() != null) {
				_configureRenderer(renderer);
				try {
					renderer.renderPixels();
				} catch (Exception e) {
					Debug.warn(this, "refresh() - Unable to render the image pixels", e);
				}
			}
		}
		repaint();
		if (!quiet) {
			_fireCanvasEvent(ImageCanvasEvent.CANVAS_CHANGED);
		}
	}

	/**
	 * A copy of what the canvas shows (image and overlays), view width x view height pixels.
	 */
	public BufferedImage getImageCopy()
	{
		// TYPE_INT_RGB has no alpha, so the copy always has the background filled in.
		BufferedImage copy = new BufferedImage(getViewWidth(), getViewHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = copy.createGraphics();
		try {
			_paintCanvas(g2);
		} finally {
			g2.dispose();
		}
		return copy;
	}

	/**
	 * While frozen the canvas keeps showing what it shows now; refreshes do not render.
	 */
	public void setFrozenImage(boolean frozen)
	{
		if (frozen && !m_FrozenImage) {
			// The copy is taken before the flag is set and only on the change to frozen, so
			// freezing again while frozen keeps the first copy.
			m_FrozenCopy = getImageCopy();
		}
		m_FrozenImage = frozen;
		if (!frozen) {
			m_FrozenCopy = null;
		}
		repaint();
	}

	/**
	 * Whether the canvas follows changes: false while it is frozen.
	 */
	public boolean isListening()
	{
		return !m_FrozenImage;
	}

	public void setDrawingImage(boolean drawing)
	{
		m_DrawingImage = drawing;
		repaint();
	}

	public boolean isDrawingImage()
	{
		return m_DrawingImage;
	}

	public void setDrawingOverlays(boolean drawing)
	{
		m_DrawingOverlays = drawing;
		repaint();
	}

	/** The text shown, centred, while there is no image; lines are separated by "\n". */
	public void setNoImageText(String text)
	{
		m_NoImageText = text;
		repaint();
	}

	////////////////////////////////////////////////////////////////////////////
	// Geometry: view, scale, position
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the size of the view the image is rendered for, e.g. for a canvas that renders off
	 * the screen; a displayed canvas takes its component size when it is resized.
	 */
	public void setViewSize(int width, int height)
	{
		m_ViewWidth = Math.max(1, width);
		m_ViewHeight = Math.max(1, height);
	}

	/**
	 * Takes the view size from the component's size. Returns false, changing nothing, while the
	 * component has no size yet.
	 */
	public boolean recalcSizes()
	{
		// A zero-sized component leaves the view size as it was.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return false;
		}
		m_ViewWidth = getWidth();
		m_ViewHeight = getHeight();
		return true;
	}

	/**
	 * The width of the view the image is rendered for: the component's width once it has a
	 * size, else the width given to the constructor or setViewSize.
	 */
	public int getViewWidth()
	{
		// The component size is used only once both its width and height are positive.
		return (getWidth() > 0 && getHeight() > 0) ? getWidth() : m_ViewWidth;
	}

	public int getViewHeight()
	{
		return (getWidth() > 0 && getHeight() > 0) ? getHeight() : m_ViewHeight;
	}

	/** The width of the canvas drawing area, the view width. */
	public int getCanvasWidth()
	{
		return getViewWidth();
	}

	public int getCanvasHeight()
	{
		return getViewHeight();
	}

	/** The widest view the render buffer holds without growing. */
	public int getMaxWidth()
	{
		FiveDImageToImageProcessor renderer = getPixelRenderer();
		return (renderer instanceof FiveDImageBuffer) ? ((FiveDImageBuffer)renderer).getCanvasWidth() : getViewWidth();
	}

	public int getMaxHeight()
	{
		FiveDImageToImageProcessor renderer = getPixelRenderer();
		return (renderer instanceof FiveDImageBuffer) ? ((FiveDImageBuffer)renderer).getCanvasHeight() : getViewHeight();
	}

	/** The zoom in percent. */
	public int getScale()
	{
		return m_Scale;
	}

	/**
	 * Sets the zoom in percent (at least 1); listeners hear SCALE_CHANGED. The caller refreshes.
	 */
	public void setScale(int scale)
	{
		scale = Math.max(1, scale);
		// Compared after clamping, so setScale(0) while the scale is already 1 fires nothing.
		if (scale != m_Scale) {
			m_Scale = scale;
			_fireAction(SCALE_CHANGED);
			_fireCanvasEvent(ImageCanvasEvent.CANVAS_IMAGE_POSITION_CHANGED);
		}
	}

	/** Screen pixels per image pixel: the scale / 100. */
	public float getScaleFactor()
	{
		// Example: 150 gives 1.5.
		return m_Scale / 100.0f;
	}

	public void setScaleToFit(boolean scaleToFit)
	{
		m_ScaleToFit = scaleToFit;
	}

	/** Whether the holder scales the image to fit the view when it changes size. */
	public boolean isScaleToFit()
	{
		return m_ScaleToFit;
	}

	/**
	 * The largest zoom (percent, at least 1) at which the whole image fits in the view; the
	 * current scale when there is no image.
	 */
	public int determineZoomToFitScale(FiveDImage image)
	{
		if (image == null || image.getImageWidth() <= 0 || image.getImageHeight() <= 0) {
			return m_Scale;
		}
		double fit = Math.min((double)getViewWidth() / image.getImageWidth(), (double)getViewHeight() / image.getImageHeight());
		// Floor ensures the fitted image never exceeds the view. Example: view 500x400 and image
		// 1000x1000 give min(0.5, 0.4) = 0.4, so 40. The floor of 1 keeps very large images at a
		// usable scale.
		return Math.max(1, (int)Math.floor(fit * 100.0));
	}

	/**
	 * Sets the image pixel shown at the centre of the view (-1, -1 marks no position: the next
	 * image is centred); listeners hear IMAGE_POSITION_CHANGED. The caller refreshes.
	 */
	public void setImagePosition(int x, int y)
	{
		// Events only for a real move; the same position fires nothing.
		if (x != m_ImagePositionX || y != m_ImagePositionY) {
			m_ImagePositionX = x;
			m_ImagePositionY = y;
			_fireAction(IMAGE_POSITION_CHANGED);
			_fireCanvasEvent(ImageCanvasEvent.CANVAS_IMAGE_POSITION_CHANGED);
		}
	}

	public int getImagePositionX()
	{
		return m_ImagePositionX;
	}

	public int getImagePositionY()
	{
		return m_ImagePositionY;
	}

	public void setAutoCenteringNewImages(boolean autoCentering)
	{
		m_AutoCenteringNewImages = autoCentering;
	}

	public boolean isAutoCenteringNewImages()
	{
		return m_AutoCenteringNewImages;
	}

	/** The screen x of the image's left edge (image pixel 0). */
	public int getOffsetX()
	{
		// Floor keeps negative offsets rounding down like positive ones. Example: view 400,
		// position 50, scale 150% gives 200 - 75 = 125.
		return (int)Math.floor(getViewWidth() / 2.0 - m_ImagePositionX * (double)getScaleFactor());
	}

	/** The screen y of the image's top edge (image pixel 0). */
	public int getOffsetY()
	{
		return (int)Math.floor(getViewHeight() / 2.0 - m_ImagePositionY * (double)getScaleFactor());
	}

	/**
	 * Where the whole image lies on the canvas, in canvas pixels (it may reach past the view);
	 * empty without an image.
	 */
	public Rectangle getImageBounds()
	{
		FiveDImage image = getQuantitativeDataImage();
		if (image == null) {
			return new Rectangle();
		}
		float scale = getScaleFactor();
		// Rounded, not floored: a 101-pixel-wide image at 150% gives 151.5, so 152.
		return new Rectangle(getOffsetX(), getOffsetY(), Math.round(image.getImageWidth() * scale),
				Math.round(image.getImageHeight() * scale));
	}

	/**
	 * The part of the canvas, in canvas pixels, where image pixels are shown.
	 */
	public Rectangle getImagePixelBounds()
	{
		Rectangle visible = getImageBounds().intersection(new Rectangle(0, 0, getViewWidth(), getViewHeight()));
		// When the image lies wholly outside the view, Rectangle.intersection can give a negative
		// width or height; callers get a 0 x 0 rectangle instead.
		if (visible.width < 0 || visible.height < 0) {
			visible.setSize(0, 0);
		}
		return visible;
	}

	/**
	 * The part of the image shown in the view, in image pixels.
	 */
	public Rectangle getSourceBounds()
	{
		FiveDImage image = getQuantitativeDataImage();
		if (image == null) {
			return new Rectangle();
		}
		double scale = getScaleFactor();
		// Example: view 400, offset -100, scale 2.0 gives x0 = floor(100 / 2) = 50 and x1 =
		// min(image width, ceil(500 / 2)) = 250, so 200 image columns are visible. Both ends are
		// clamped to the image, and the width never goes negative.
		int x0 = Math.max(0, (int)Math.floor(-getOffsetX() / scale));
		int y0 = Math.max(0, (int)Math.floor(-getOffsetY() / scale));
		int x1 = Math.min(image.getImageWidth(), (int)Math.ceil((getViewWidth() - getOffsetX()) / scale));
		int y1 = Math.min(image.getImageHeight(), (int)Math.ceil((getViewHeight() - getOffsetY()) / scale));
		return new Rectangle(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
	}

	/**
	 * The image pixel under the canvas point; with constrained it is moved to the nearest pixel
	 * of the image when the point lies outside it. Null without an image.
	 */
	public Point getImagePointFromCanvasPoint(int x, int y, boolean constrained)
	{
		FiveDImage image = getQuantitativeDataImage();
		if (image == null) {
			return null;
		}
		double scale = getScaleFactor();
		double originX = getViewWidth() / 2.0 - m_ImagePositionX * scale;
		double originY = getViewHeight() / 2.0 - m_ImagePositionY * scale;
		// Math.floor rather than an int cast, because a cast truncates toward zero. With scale
		// 2.0, origin 10 and x = 9, (9 - 10) / 2 = -0.5 must give pixel -1, not 0, or the column
		// left of the image would read as pixel 0.
		int imageX = (int)Math.floor((x - originX) / scale);
		int imageY = (int)Math.floor((y - originY) / scale);
		if (constrained) {
			imageX = Math.max(0, Math.min(image.getImageWidth() - 1, imageX));
			imageY = Math.max(0, Math.min(image.getImageHeight() - 1, imageY));
		}
		return new Point(imageX, imageY);
	}

	/** Tells the listeners the image was re-centred (IMAGE_CENTER_CHANGED). */
	public void notifyImageCenterChanged()
	{
		_fireAction(IMAGE_CENTER_CHANGED);
	}

	/** Tells the listeners the image was placed at its own centre (IMAGE_ABSOLUTE_CENTER_CHANGED). */
	public void notifyImageAbsoluteCenterChanged()
	{
		_fireAction(IMAGE_ABSOLUTE_CENTER_CHANGED);
	}

	/** Tells the listeners the holder of the canvas was resized (COMPONENT_RESIZED). */
	public void notifyComponentResized()
	{
		_fireAction(COMPONENT_RESIZED);
	}

	////////////////////////////////////////////////////////////////////////////
	// Display settings
	////////////////////////////////////////////////////////////////////////////

	public void setPhotometricInterpretation(ImageCanvasPhotometricInterp interp)
	{
		m_PhotometricInterpretation = interp;
		_fireCanvasEvent(ImageCanvasEvent.CANVAS_ATTRIBUTE_CHANGED);
	}

	public ImageCanvasPhotometricInterp getPhotometricInterpretation()
	{
		return m_PhotometricInterpretation;
	}

	/**
	 * With auto-resetting on, each new image sets the photometric interpretation from its own:
	 * RGB shows the channels blended in colour (MONOCHROME), a colormap image uses PALETTE, and
	 * a grey image BW.
	 */
	public void setAutoResettingPhotoInterpretation(boolean autoResetting)
	{
		m_AutoResettingPhotoInterpretation = autoResetting;
	}

	public boolean isAutoResettingPhotoInterpretation()
	{
		return m_AutoResettingPhotoInterpretation;
	}

	/** The 256 packed RGB colours a PALETTE image is shown with. */
	public void setColormap(int[] colormap)
	{
		m_Colormap = colormap;
		_fireCanvasEvent(ImageCanvasEvent.CANVAS_ATTRIBUTE_CHANGED);
	}

	public int[] getColormap()
	{
		if (m_Colormap == null) {
			FiveDImageToImageProcessor renderer = getPixelRenderer();
			return (renderer == null) ? null : renderer.getColormap();
		}
		return m_Colormap;
	}

	public void setReverseColorMap(boolean reverse)
	{
		m_ReverseColorMap = reverse;
		_fireCanvasEvent(ImageCanvasEvent.CANVAS_ATTRIBUTE_CHANGED);
	}

	public boolean isReverseColorMap()
	{
		return m_ReverseColorMap;
	}

	public void setColorBlendingMode(FiveDImageBuffer.ColorBlendingMode blendingMode)
	{
		m_ColorBlendingMode = blendingMode;
		_fireCanvasEvent(ImageCanvasEvent.CANVAS_ATTRIBUTE_CHANGED);
	}

	public FiveDImageBuffer.ColorBlendingMode getColorBlendingMode()
	{
		return m_ColorBlendingMode;
	}

	public void setCanvasBackgroundColor(Color color)
	{
		// A null colour resets to the default background.
		m_CanvasBackgroundColor = (color == null) ? DEFAULT_BACKGROUND : color;
		repaint();
	}

	public Color getCanvasBackgroundColor()
	{
		return m_CanvasBackgroundColor;
	}

	public void resetCanvasBackgroundColor()
	{
		setCanvasBackgroundColor(DEFAULT_BACKGROUND);
	}

	/** The display minimum of the channel in the active chain's scaling stage (NaN without one). */
	public float getDisplayMin(int channelID)
	{
		return (m_ActiveChain == null) ? Float.NaN : m_ActiveChain.getScalingMin(channelID);
	}

	public void setDisplayMin(int channelID, float min)
	{
		if (m_ActiveChain != null && m_ActiveChain.setScalingMin(channelID, min)) {
			_fireCanvasEvent(ImageCanvasEvent.CANVAS_ATTRIBUTE_CHANGED);
		}
	}

	public float getDisplayMax(int channelID)
	{
		return (m_ActiveChain == null) ? Float.NaN : m_ActiveChain.getScalingMax(channelID);
	}

	public void setDisplayMax(int channelID, float max)
	{
		if (m_ActiveChain != null && m_ActiveChain.setScalingMax(channelID, max)) {
			_fireCanvasEvent(ImageCanvasEvent.CANVAS_ATTRIBUTE_CHANGED);
		}
	}

	public float getDisplayGamma(int channelID)
	{
		return (m_ActiveChain == null) ? Float.NaN : m_ActiveChain.getScalingGamma(channelID);
	}

	public void setDisplayGamma(int channelID, float gamma)
	{
		if (m_ActiveChain != null && m_ActiveChain.setScalingGamma(channelID, gamma)) {
			_fireCanvasEvent(ImageCanvasEvent.CANVAS_ATTRIBUTE_CHANGED);
		}
	}

	public void setDisplayMinMaxGamma(int channelID, float min, float max, float gamma)
	{
		if (m_ActiveChain != null && m_ActiveChain.setScalingMinMaxGamma(channelID, min, max, gamma)) {
			_fireCanvasEvent(ImageCanvasEvent.CANVAS_ATTRIBUTE_CHANGED);
		}
	}

	/**
	 * A scaler that sets the display minimum, maximum and gamma of each channel in place of
	 * the automatic ones (null for the automatic scaling).
	 */
	public void setCustomImageScaler(ICustomImageAutoScaler scaler)
	{
		m_CustomImageScaler = scaler;
		ImagePixelScalingProcessor scaling = _getScalingProcessor(m_ActiveChain);
		if (scaling != null) {
			scaling.setCustomScaler(scaler);
		}
	}

	public ICustomImageAutoScaler getCustomImageScaler()
	{
		return m_CustomImageScaler;
	}

	public boolean isUsingCustomScaling()
	{
		ImagePixelScalingProcessor scaling = _getScalingProcessor(m_ActiveChain);
		return scaling != null && scaling.isUsingCustomScaling();
	}

	/** Works the automatic (or custom) display scaling out again for the current image. */
	public void recalculateAutoScaling()
	{
		ImagePixelScalingProcessor scaling = _getScalingProcessor(m_ActiveChain);
		if (scaling != null) {
			scaling.calculateAutoScaling();
			_fireCanvasEvent(ImageCanvasEvent.CANVAS_ATTRIBUTE_CHANGED);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Processing chains
	////////////////////////////////////////////////////////////////////////////

	public synchronized void addProcessingChain(FiveDImageProcessingChain chain)
	{
		if (chain != null && !m_ProcessingChains.contains(chain)) {
			m_ProcessingChains.add(chain);
		}
	}

	/**
	 * Removes the chain at the index; removing the active chain leaves no chain active until
	 * another one is set.
	 */
	public synchronized void removeProcessingChain(int index)
	{
		if (index >= 0 && index < m_ProcessingChains.size()) {
			FiveDImageProcessingChain removed = m_ProcessingChains.remove(index);
			// With no active chain, every getter that goes through the chain returns null or NaN,
			// and refresh renders nothing.
			if (removed == m_ActiveChain) {
				m_ActiveChain = null;
			}
		}
	}

	/** The chain of that name, or null. */
	public synchronized FiveDImageProcessingChain getProcessingChain(String name)
	{
		for (FiveDImageProcessingChain chain : m_ProcessingChains) {
			if (chain.getName().equals(name)) {
				return chain;
			}
		}
		return null;
	}

	public synchronized FiveDImageProcessingChain getActiveProcessingChain()
	{
		return m_ActiveChain;
	}

	/**
	 * Makes the chain (added if it is new) the active one and works out its display scaling
	 * for its image afresh. Returns false for a null chain.
	 */
	public boolean setActiveProcessingChain(FiveDImageProcessingChain chain)
	{
		return _activate(chain, false, false);
	}

	public boolean setActiveProcessingChain(String name)
	{
		return setActiveProcessingChain(getProcessingChain(name));
	}

	/**
	 * Makes the chain the active one, keeping the display scaling it already has.
	 */
	public boolean setActiveProcessingChainKeepSettings(FiveDImageProcessingChain chain)
	{
		return _activate(chain, false, true);
	}

	public boolean setActiveProcessingChainKeepSettings(String name)
	{
		return setActiveProcessingChainKeepSettings(getProcessingChain(name));
	}

	/**
	 * Makes the chain the active one and gives it the display scaling (minimum, maximum and
	 * gamma of each channel) of the chain active before.
	 */
	public boolean setActiveProcessingChainReusingSettings(FiveDImageProcessingChain chain)
	{
		return _activate(chain, true, true);
	}

	public boolean setActiveProcessingChainReusingSettings(String name)
	{
		return setActiveProcessingChainReusingSettings(getProcessingChain(name));
	}

	private synchronized boolean _activate(FiveDImageProcessingChain chain, boolean reuseSettings, boolean keepSettings)
	{
		if (chain == null) {
			return false;
		}
		// A chain that is not yet known is added to the list, so it can later be found by name.
		addProcessingChain(chain);
		FiveDImageProcessingChain previous = m_ActiveChain;
		m_ActiveChain = chain;
		// Settings are copied for the channels of the previous chain's image; nothing is copied
		// when there was no previous chain or it is the same chain.
		if (reuseSettings && previous != null && previous != chain) {
			FiveDImage image = previous.getQuantitativeImage();
			int channels = (image == null) ? 0 : image.getNumChannels();
			for (int channel = 0; channel < channels; channel++) {
				chain.setScalingMinMaxGamma(channel, previous.getScalingMin(channel), previous.getScalingMax(channel),
						previous.getScalingGamma(channel));
			}
		}
		// Reusing passes keepSettings as true, so the copied minimum, maximum and gamma are not
		// overwritten by a fresh automatic scaling.
		_applySettingsToChain(chain, !keepSettings);
		// The canvas image follows the chain only when the chain holds an image; otherwise the
		// previous image is kept.
		if (chain.get5DImage() != null) {
			m_5DImage = chain.get5DImage();
		}
		if (m_ImageReady) {
			refresh(true);
		}
		_fireAction(PROCESSING_CHAIN_CHANGED);
		return true;
	}

	private void _applySettingsToChain(FiveDImageProcessingChain chain, boolean recalculateScaling)
	{
		ImagePixelScalingProcessor scaling = _getScalingProcessor(chain);
		if (scaling != null) {
			scaling.setCustomScaler(m_CustomImageScaler);
			if (recalculateScaling && chain.getQuantitativeImage() != null) {
				scaling.calculateAutoScaling();
			}
		}
	}

	private static ImagePixelScalingProcessor _getScalingProcessor(FiveDImageProcessingChain chain)
	{
		if (chain == null) {
			return null;
		}
		DataProcessor processor = chain.getScalingProcessor();
		// A scaling stage of another type is treated as none, so the display-scaling setters do
		// nothing then.
		return (processor instanceof ImagePixelScalingProcessor) ? (ImagePixelScalingProcessor)processor : null;
	}

	private void _resetPhotometricInterpretation(FiveDImage image)
	{
		FiveDImageConstants.ImagePhotometricInterp interp = image.getPhotometricInterpretation();
		// Other image interpretations leave the current one unchanged.
		if (interp == FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB) {
			m_PhotometricInterpretation = ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME;
		} else if (interp == FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_COLORMAP) {
			m_PhotometricInterpretation = ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE;
		} else if (interp == FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME
				|| interp == FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_BW) {
			m_PhotometricInterpretation = ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_BW;
		}
	}

	/** Gives the render buffer the view, scale, position and colour settings of the canvas. */
	private void _configureRenderer(FiveDImageToImageProcessor renderer)
	{
		// The render buffer's mode is found by constant name, so each ImageCanvasPhotometricInterp
		// constant needs a same-named ImageBufferPhotometricInterp constant; otherwise valueOf
		// throws IllegalArgumentException during refresh.
		renderer.setPhotometricInterpretation(
				FiveDImageToImageProcessor.ImageBufferPhotometricInterp.valueOf(m_PhotometricInterpretation.name()));
		// A null colormap leaves the renderer's own colormap in place; getColormap then returns
		// the renderer's.
		if (m_Colormap != null) {
			renderer.setColormap(m_Colormap);
		}
		renderer.setReverseColorMap(m_ReverseColorMap);
		renderer.setColorBlendingMode(m_ColorBlendingMode);
		renderer.setCanvasBackgroundColor(m_CanvasBackgroundColor);
		renderer.setDisplaySize(getViewWidth(), getViewHeight());
		renderer.setScaling(getScaleFactor());
		renderer.setImagePosition(m_ImagePositionX, m_ImagePositionY);
	}

	////////////////////////////////////////////////////////////////////////////
	// Overlays
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Adds an overlay, drawn after those of lower and equal priority added before it.
	 */
	public synchronized void addOverlayRenderer(ImageOverlayRenderer renderer, CanvasOverlayRendererPriority priority)
	{
		// A renderer already in either list is not added again.
		if (renderer == null || isOverlayRendererInstalled(renderer)) {
			return;
		}
		int index = 0;
		// Skips every entry whose priority is lower or equal, so equal priorities keep their
		// insertion order. For example, with LOW, MEDIUM, MEDIUM, HIGH, a new MEDIUM is inserted
		// at index 3, before HIGH.
		while (index < m_OverlayRenderers.size()
				&& m_OverlayRenderers.get(index).getPriority().ordinal() <= priority.ordinal()) {
			index++;
		}
		m_OverlayRenderers.add(index, new SortedOverlayRenderer(renderer, priority));
		repaint();
	}

	public synchronized void removeOverlayRenderer(ImageOverlayRenderer renderer)
	{
		for (int i = 0; i < m_OverlayRenderers.size(); i++) {
			// Renderers are matched by identity. The sorted list is searched first, then the
			// information overlays.
			if (m_OverlayRenderers.get(i).getOverlayRenderer() == renderer) {
				m_OverlayRenderers.remove(i);
				repaint();
				return;
			}
		}
		if (m_InfoOverlayRenderers.remove(renderer)) {
			repaint();
		}
	}

	/**
	 * Adds an information overlay, drawn on top of all the other overlays.
	 */
	public synchronized void addInfoOverlayRenderer(ImageOverlayRenderer renderer)
	{
		if (renderer != null && !m_InfoOverlayRenderers.contains(renderer)) {
			m_InfoOverlayRenderers.add(renderer);
			repaint();
		}
	}

	public synchronized void removeAllOverlayRenderers()
	{
		m_OverlayRenderers.clear();
		m_InfoOverlayRenderers.clear();
		repaint();
	}

	/** The overlays (SortedOverlayRenderer, in drawing order), the information overlays apart. */
	public synchronized Vector<SortedOverlayRenderer> getOverlayRenderers()
	{
		return new Vector<SortedOverlayRenderer>(m_OverlayRenderers);
	}

	/** The overlays of exactly this class. */
	public synchronized List<ImageOverlayRenderer> getOverlayRenderersOfClass(Class<?> theClass)
	{
		List<ImageOverlayRenderer> result = new ArrayList<ImageOverlayRenderer>();
		for (SortedOverlayRenderer sorted : m_OverlayRenderers) {
			// Exact class match, so subclasses are not included.
			if (sorted.getOverlayRenderer().getClass() == theClass) {
				result.add(sorted.getOverlayRenderer());
			}
		}
		return result;
	}

	/** The overlays that are instances of this class or interface. */
	public synchronized List<ImageOverlayRenderer> getOverlayRenderersInstanceOfClass(Class<?> theClass)
	{
		List<ImageOverlayRenderer> result = new ArrayList<ImageOverlayRenderer>();
		for (SortedOverlayRenderer sorted : m_OverlayRenderers) {
			if (theClass.isInstance(sorted.getOverlayRenderer())) {
				result.add(sorted.getOverlayRenderer());
			}
		}
		return result;
	}

	public synchronized boolean isOverlayRendererInstalled(ImageOverlayRenderer renderer)
	{
		for (SortedOverlayRenderer sorted : m_OverlayRenderers) {
			if (sorted.getOverlayRenderer() == renderer) {
				return true;
			}
		}
		return m_InfoOverlayRenderers.contains(renderer);
	}

	////////////////////////////////////////////////////////////////////////////
	// Painting
	////////////////////////////////////////////////////////////////////////////

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g.create();
		try {
			// The frozen copy is drawn at its original size; if the component has grown since, the
			// background fills the rest.
			if (m_FrozenImage && m_FrozenCopy != null) {
				g2.setColor(m_CanvasBackgroundColor);
				g2.fillRect(0, 0, getWidth(), getHeight());
				g2.drawImage(m_FrozenCopy, 0, 0, null);
			} else {
				_paintCanvas(g2);
			}
		} finally {
			g2.dispose();
		}
	}

	private void _paintCanvas(Graphics2D g2)
	{
		// Fills the larger of view and component, so the background covers both a displayed
		// component and an off-screen copy sized to the view.
		int width = Math.max(getViewWidth(), getWidth());
		int height = Math.max(getViewHeight(), getHeight());
		g2.setColor(m_CanvasBackgroundColor);
		g2.fillRect(0, 0, width, height);

		FiveDImage image = getQuantitativeDataImage();
		// Before the image is ready only the background is drawn; the no-image text appears only
		// when there is no image at all.
		if (image == null || !m_ImageReady) {
			if (image == null && m_NoImageText != null) {
				_paintNoImageText(g2, width, height);
			}
			return;
		}
		if (m_DrawingImage) {
			_paintImage(g2);
		}
		if (m_DrawingOverlays) {
			Rectangle canvasBounds = new Rectangle(0, 0, getViewWidth(), getViewHeight());
			Rectangle imageBounds = getImageBounds();
			Rectangle visibleBounds = getImagePixelBounds();
			double zoom = getScaleFactor();
			int z = image.getCurrentZSection();
			int t = image.getCurrentTimePoint();
			Vector<SortedOverlayRenderer> overlays;
			Vector<ImageOverlayRenderer> infoOverlays;
			// The overlay lists are copied under the lock and drawn outside it, so overlays can be
			// added or removed from other threads (or by an overlay) while painting runs.
			synchronized (this) {
				overlays = new Vector<SortedOverlayRenderer>(m_OverlayRenderers);
				infoOverlays = new Vector<ImageOverlayRenderer>(m_InfoOverlayRenderers);
			}
			for (SortedOverlayRenderer sorted : overlays) {
				_paintOverlay(g2, sorted.getOverlayRenderer(), canvasBounds, imageBounds, visibleBounds, zoom, z, t);
			}
			for (ImageOverlayRenderer info : infoOverlays) {
				_paintOverlay(g2, info, canvasBounds, imageBounds, visibleBounds, zoom, z, t);
			}
		}
	}

	/**
	 * Draws the rendered pixels: the buffer holds the visible source rectangle, starting with
	 * its left, top pixel at the buffer origin.
	 */
	private void _paintImage(Graphics2D g2)
	{
		FiveDImageToImageProcessor renderer = getPixelRenderer();
		// Only a FiveDImageBuffer render stage has pixels to draw here.
		if (!(renderer instanceof FiveDImageBuffer)) {
			return;
		}
		FiveDImageBuffer buffer = (FiveDImageBuffer)renderer;
		FiveDImageBufferFrame frame = buffer.getBufferedImageFrame();
		if (frame == null || frame.getBufferedImage() == null) {
			return;
		}
		Rectangle source = buffer.getSourceBounds();
		Dimension scaled = buffer.getScaledBounds();
		if (scaled.width <= 0 || scaled.height <= 0) {
			return;
		}
		// placed by the view, position and scale the pixels were rendered with
		double scale = buffer.getScaling();
		// The pixels are placed by the view size, position and scale they were rendered with, not
		// the canvas's current ones, so after setScale or setImagePosition the old pixels stay
		// where they were until refresh renders again. For example, display width 400, scale 2.0,
		// position 100 and source.x 0 give x = 200 + (0 - 100) * 2 = 0.
		int x = (int)Math.floor(buffer.getDisplayWidth() / 2.0 + (source.x - buffer.getImagePositionX()) * scale);
		int y = (int)Math.floor(buffer.getDisplayHeight() / 2.0 + (source.y - buffer.getImagePositionY()) * scale);
		BufferedImage pixels = frame.getBufferedImage();
		int w = Math.min(scaled.width, pixels.getWidth());
		int h = Math.min(scaled.height, pixels.getHeight());
		// Source and destination rectangles are both w x h, so the buffer is copied one to one
		// without resampling. The width and height are cut to the buffer image so a scaled size
		// larger than the image never reads past it.
		g2.drawImage(pixels, x, y, x + w, y + h, 0, 0, w, h, null);
	}

	private void _paintOverlay(Graphics2D g2, ImageOverlayRenderer renderer, Rectangle canvasBounds, Rectangle imageBounds,
			Rectangle visibleBounds, double zoom, int z, int t)
	{
		// Each overlay gets its own Graphics copy so its colour, clip or transform changes do not
		// reach the next overlay. A RuntimeException is logged so one failing overlay does not
		// stop the rest or the paint.
		Graphics2D overlayGraphics = (Graphics2D)g2.create();
		try {
			renderer.drawOverlay(overlayGraphics, canvasBounds, imageBounds, visibleBounds, zoom, z, t);
		} catch (RuntimeException e) {
			Debug.warn(this, "paint - overlay " + renderer.getClass().getName() + " failed", e);
		} finally {
			overlayGraphics.dispose();
		}
	}

	private void _paintNoImageText(Graphics2D g2, int width, int height)
	{
		String[] lines = m_NoImageText.split("\n");
		g2.setFont(getFont());
		g2.setColor(getForeground() != null ? getForeground() : Color.white);
		FontMetrics fm = g2.getFontMetrics();
		// Centres the block of lines and moves to the first baseline. Example: height 100, two
		// lines of font height 15 and ascent 12 give (100 - 30) / 2 + 12 = 47.
		int y = (height - lines.length * fm.getHeight()) / 2 + fm.getAscent();
		for (String line : lines) {
			g2.drawString(line, (width - fm.stringWidth(line)) / 2, y);
			y += fm.getHeight();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Listeners and events
	////////////////////////////////////////////////////////////////////////////

	public void addActionListener(ActionListener listener)
	{
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		listenerList.remove(ActionListener.class, listener);
	}

	public ActionListener[] getActionListeners()
	{
		return listenerList.getListeners(ActionListener.class);
	}

	public void addImageCanvasListener(ImageCanvasListener listener)
	{
		m_CanvasListeners.add(listener);
	}

	public void addImageMouseListener(ImageMouseListener listener)
	{
		m_ImageMouseListeners.add(listener);
	}

	public void addImageMouseMotionListener(ImageMouseMotionListener listener)
	{
		m_ImageMouseMotionListeners.add(listener);
	}

	private void _fireAction(int id)
	{
		// getListeners returns an array, so a listener may add or remove listeners while the event
		// is delivered. All listeners get the same event object.
		ActionListener[] listeners = getActionListeners();
		if (listeners.length == 0) {
			return;
		}
		ActionEvent event = new ActionEvent(this, id, "ImageCanvas");
		for (ActionListener listener : listeners) {
			listener.actionPerformed(event);
		}
	}

	private void _fireCanvasEvent(int id)
	{
		ImageCanvasEvent event = new ImageCanvasEvent(this, id);
		// Iterates over a copy so a listener may add or remove listeners while being called.
		for (ImageCanvasListener listener : new ArrayList<ImageCanvasListener>(m_CanvasListeners)) {
			listener.handleCanvasEvent(event);
		}
	}

	/**
	 * Passes a mouse event of the canvas on to the image mouse listeners with the image pixel
	 * under the mouse, as is and constrained to the image; nothing is passed on without an image.
	 */
	private void _dispatchImageMouseEvent(MouseEvent e)
	{
		// Without an image no image mouse event is sent. The constrained point is only taken once
		// the raw one exists.
		Point raw = getImagePointFromCanvasPoint(e.getX(), e.getY(), false);
		if (raw == null) {
			return;
		}
		Point constrained = getImagePointFromCanvasPoint(e.getX(), e.getY(), true);
		ImageMouseEvent event = new ImageMouseEvent(this, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
				e.getClickCount(), e.isPopupTrigger(), e.getButton(), raw.x, raw.y, constrained.x, constrained.y);
		switch (e.getID()) {
			case MouseEvent.MOUSE_MOVED:
			case MouseEvent.MOUSE_DRAGGED:
				for (ImageMouseMotionListener l : new ArrayList<ImageMouseMotionListener>(m_ImageMouseMotionListeners)) {
					if (e.getID() == MouseEvent.MOUSE_MOVED) {
						l.mouseMoved(event);
					} else {
						l.mouseDragged(event);
					}
				}
				break;
			default:
				for (ImageMouseListener l : new ArrayList<ImageMouseListener>(m_ImageMouseListeners)) {
					switch (e.getID()) {
						case MouseEvent.MOUSE_CLICKED: l.mouseClicked(event); break;
						case MouseEvent.MOUSE_PRESSED: l.mousePressed(event); break;
						case MouseEvent.MOUSE_RELEASED: l.mouseReleased(event); break;
						case MouseEvent.MOUSE_ENTERED: l.mouseEntered(event); break;
						case MouseEvent.MOUSE_EXITED: l.mouseExited(event); break;
						default: break;
					}
				}
				break;
		}
	}
}
