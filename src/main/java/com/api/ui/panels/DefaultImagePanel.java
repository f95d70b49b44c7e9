package com.api.ui.panels;

import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageBuffer;
import com.api.image.IMouseScrollWheelImageHandler;
import com.api.image.ImageEvent;
import com.api.image.ImageListener;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.image.ImageUtil;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.formats.DeltaVisionConstants;
import com.api.image.formats.DeltaVisionImage;
import com.api.image.formats.FileFormat;
import com.api.image.formats.TiffImage;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.SegmentedStream;
import com.api.image.processing.chains.FiveDImageProcessingChain;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.ICustomImageAutoScaler;
import com.api.iwl.util.PerfUtil;
import com.api.ui.components.ImageCanvas;
import com.api.ui.components.ImageCanvasEvent;
import com.api.ui.components.ImageCanvasListener;
import com.api.ui.renderers.ImageOverlayRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RasterFormatException;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollBar;

/**
 * A class for displaying data inside of a scrollable area.  Displays data using
 * an ImageCanvas for rendering and optionally shows scrollbars.
 * <p/>
 * The component is essentially a wrapper around an ImageCanvas to make it more
 * usable as a control inside of a form by adding scrollbars and handling 
 * specific events that a configuration form might need to track.
 * <p/>
 * Most functionality is forwarded to the internal ImageCanvas instance.
 * 
 * @see FiveDImage
 * @see ImageCanvas
 * @see ImagePanel
 * @see ImagePanelEvent
 */
public class DefaultImagePanel extends ImagePanel implements DropTargetListener, Transferable, ClipboardOwner
{
	// UI
	private JScrollBar m_HSB;
	private JScrollBar m_VSB;
	private ImageCanvas m_ImageCanvas;
	
	// State
	protected FiveDImage m_5DImage; // The 5D image passed in by the user
	private FiveDImage m_Quantitative5DImage;
	private FiveDImage m_AutoCloseImage;
	private boolean m_IgnoreScrollEvents;
	private boolean m_ProcessScrollEvents = true;
	protected Vector<String> m_DroppedFilenames;
	private boolean m_ShowScrollers;
	private ImageListener m_ImageListener;
	private boolean m_SupportsMultiFileLoading;
	private boolean m_SupportsImageCopyPaste;

	private int m_LastWidth;
	private int m_LastHeight;
	
	/**
	 * Constructor.  Creates and displays an empty image of the desired initial
	 * dimensions
	 * 
	 * @param width The initial width of the canvas
	 * @param height The initial height of the canvas
	 * 
	 * @throws FailedToAllocateMemoryException if a failure occurs in memory
	 * 	allocation
	 */
	public DefaultImagePanel(int width, int height)
		throws FailedToAllocateMemoryException, IllegalArgumentException, RasterFormatException
	{
		_init("", width, height, true);
	}
	
	/**
	 * Constructor.  Creates the canvas with the specified filename and
	 * initial size
	 * 
	 * @param filename The filename to be loaded
	 * @param width The initial width of the canvas
	 * @param height The initial height of the canvas
	 * @param showScrollers Whether to show the scroll bars.
	 * 
	 * @throws FailedToAllocateMemoryException if a failure occurs in memory
	 * 	allocation
	 */
	public DefaultImagePanel(String filename, int width, int height, boolean showScrollers)
		throws FailedToAllocateMemoryException, IllegalArgumentException, RasterFormatException
	{
		_init(filename, width, height, showScrollers);
	}
	
	/**
	 * Initialization helper.  Builds the canvas and scroll bars and enables
	 * multi-file loading
	 * 
	 * @param filename The filename to be loaded
	 * @param width The initial width of the canvas
	 * @param height The initial height of the canvas
	 * @param showScrollers Whether to show the scroll bars.
	 * 
	 * @throws FailedToAllocateMemoryException if a failure occurs in memory
	 * 	allocation
	 */
	private void _init(String filename, int width, int height, boolean showScrollers)
		throws FailedToAllocateMemoryException, IllegalArgumentException, RasterFormatException
	{
		// Set state
		this.m_ShowScrollers = showScrollers;
		this.m_SupportsImageCopyPaste = false;
		
		// Multi-file loading is on by default and copy-paste off.
		this.setSupportingMultiFileLoading(true);
		
		// Called before the canvas exists, so the null check in setImageReady skips it.
		this.setImageReady(false);
		
		// Construct the main view components
		this.setLayout(new GridBagLayout());
		this.setSize(width, height);
		// The panel registers itself as its own mouse wheel listener.
		this.addMouseWheelListener(this);
		
		// Initialize main canvas
		m_ImageCanvas = new ImageCanvas(filename, width, height);
		this.add(
				m_ImageCanvas, 
				new GridBagConstraints(
						0, 0, 1, 1, 1.0, 1.0, 
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
						new Insets(0,0,0,0), 0, 0));
		m_ImageCanvas.addImageCanvasListener(new ImageCanvasListener() 
		{
			public void handleCanvasEvent(ImageCanvasEvent event) 
			{
                // Canvas event 2: update the scroll bars
                if (event.getID() == 2)
                    _updateScrollBars();
			}
		});
		
		// Add image mouse listener to forward events along
		m_ImageCanvas.addImageMouseListener(new ImageMouseListener()
		{
			@Override
			public void mouseClicked(ImageMouseEvent event)
			{
				forwardMouseClickedEvent(event);
			}

			@Override
			public void mouseEntered(ImageMouseEvent event)
			{
				forwardMouseEnteredEvent(event);
			}

			@Override
			public void mouseExited(ImageMouseEvent event)
			{
				forwardMouseExitedEvent(event);
			}

			@Override
			public void mousePressed(ImageMouseEvent event)
			{
				forwardMousePressedEvent(event);
			}

			@Override
			public void mouseReleased(ImageMouseEvent event)
			{
				forwardMouseReleasedEvent(event);
			}
		});
		
		// Add motion listener to forward events along
		m_ImageCanvas.addImageMouseMotionListener(new ImageMouseMotionListener()
		{
			@Override
			public void mouseMoved(ImageMouseEvent event)
			{
				forwardMouseMovedEvent(event);
			}

			@Override
			public void mouseDragged(ImageMouseEvent event)
			{
				forwardMouseDraggedEvent(event);
			}
		});

		
		// Init scroll bars if needed
		if (this.m_ShowScrollers == true)
		{
			m_HSB = new JScrollBar(JScrollBar.HORIZONTAL);
			m_VSB = new JScrollBar();
			
			// Vertical scrollbar
			m_VSB.setMinimum(0);
			m_VSB.setEnabled(false);
			this.add(
					m_VSB, 
					new GridBagConstraints(
							1, 0, 1, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, 
							new Insets(0,0,0,0), 0, 0));
			
			// Horizontal scrollbar
			m_HSB.setMinimum(0);
			m_HSB.setEnabled(false);
			this.add(
					m_HSB, 
					new GridBagConstraints(
							0, 1, 1, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
							new Insets(0,0,0,0), 0, 0));
			
		}
		
		// Handlers are added after the scroll bars exist because the bar listeners are attached to
		// them.
		_addHandlers();

		this.updateUI();
	}
	
	/**
	 * Specifies whether the scrollbars associated with this component are
	 * visible
	 * 
	 * @param visible Whether to show the scrollbars
	 */
	public void setScrollbarsVisible(boolean visible)
	{
		// Scroll bars exist only when the panel was built with showScrollers true; otherwise these
		// members are null.
		m_HSB.setVisible(visible);
		m_VSB.setVisible(visible);
	}
	
	/**
	 * Checks whether the scrollbars are visible
	 * 
	 * @return true if and only if the scrollbars are made visible
	 */
	public boolean isScrollbarsVisible()
	{
		return (m_HSB.isVisible());
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Canvas Operations
	////////////////////////////////////////////////////////////////////////////
	
	public Color getCanvasBackgroundColor()
	{
		return (m_ImageCanvas.getCanvasBackgroundColor());
	}

	public void resetCanvasBackgroundColor()
	{
		m_ImageCanvas.resetCanvasBackgroundColor();
	}
	
	public void setCanvasBackgroundColor(Color color)
	{
		m_ImageCanvas.setCanvasBackgroundColor(color);
	}
	
	public boolean isSupportingImageCopyPaste() 
	{
		return m_SupportsImageCopyPaste;
	}

	public void setSupportingImageCopyPaste(boolean supporting) 
	{
		this.m_SupportsImageCopyPaste = supporting;
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	// Data Processing
	////////////////////////////////////////////////////////////////////////////
	
	
	public FiveDImageDataProcessor getQuantitativeDataProcessor() 
	{
		return m_ImageCanvas.getQuantitativeDataProcessor();
	}
	
	public boolean setActiveProcessingChainReusingSettings(FiveDImageProcessingChain imageChain) 
	{
		// Remove handler
		_removeImageListener();
		
		// Set the processing chain
		boolean result = m_ImageCanvas.setActiveProcessingChainReusingSettings(imageChain);
		
		// Get the quantitative data image and add a listener to handle some
		// changes that might occur
		m_Quantitative5DImage = getQuantitativeDataImage();
		_addImageListener();

		return (result);
	}

	public boolean setActiveProcessingChainKeepSettings(FiveDImageProcessingChain imageChain) 
	{
		// Remove handler
		_removeImageListener();
		
		// Set the processing chain
		boolean result = m_ImageCanvas.setActiveProcessingChainKeepSettings(imageChain);
		
		// Get the quantitative data image and add a listener to handle some
		// changes that might occur
		m_Quantitative5DImage = getQuantitativeDataImage();
		_addImageListener();

		return (result);
	}
	
	public boolean setActiveProcessingChain(FiveDImageProcessingChain imageChain)
	{
		// Remove handler
		_removeImageListener();
		
		// Set the processing chain
		boolean result = m_ImageCanvas.setActiveProcessingChain(imageChain);
		
		// Get the quantitative data image and add a listener to handle some
		// changes that might occur
		m_Quantitative5DImage = getQuantitativeDataImage();
		_addImageListener();

		return (result);
	}
	
	public boolean setActiveProcessingChainReusingSettings(String name) 
	{
		// Remove handler
		_removeImageListener();
		
		// Set the processing chain
		boolean result = m_ImageCanvas.setActiveProcessingChainReusingSettings(name);
		
		// Get the quantitative data image and add a listener to handle some
		// changes that might occur
		m_Quantitative5DImage = getQuantitativeDataImage();
		_addImageListener();

		return (result);
	}
	
	public boolean setActiveProcessingChainKeepSettings(String name) 
	{
		// Remove handler
		_removeImageListener();
		
		// Set the processing chain
		boolean result = m_ImageCanvas.setActiveProcessingChainKeepSettings(name);
		
		// Get the quantitative data image and add a listener to handle some
		// changes that might occur
		m_Quantitative5DImage = getQuantitativeDataImage();
		_addImageListener();

		return (result);
	}
	
	
	public boolean setActiveProcessingChain(String name)
	{
		// Remove handler
		_removeImageListener();
		
		// Set the processing chain
		boolean result = m_ImageCanvas.setActiveProcessingChain(name);
		
		// Get the quantitative data image and add a listener to handle some
		// changes that might occur
		m_Quantitative5DImage = getQuantitativeDataImage();
		_addImageListener();

		return (result);
	}
	
	
	public synchronized void addProcessingChain(FiveDImageProcessingChain chain)
	{
		m_ImageCanvas.addProcessingChain(chain);
	}
	
	public synchronized void addMouseMotionListener(MouseMotionListener listener)
	{
		m_ImageCanvas.addMouseMotionListener(listener);
	}
	
	public synchronized void removeMouseMotionListener(MouseMotionListener listener)
	{
		m_ImageCanvas.removeMouseMotionListener(listener);
	}
	
	public synchronized void addMouseListener(MouseListener listener)
	{
		m_ImageCanvas.addMouseListener(listener);
	}
	
	public synchronized void removeMouseListener(MouseListener listener)
	{
		m_ImageCanvas.removeMouseListener(listener);
	}

	public synchronized FiveDImageProcessingChain getActiveProcessingChain()
	{
		return (m_ImageCanvas.getActiveProcessingChain());
	}
	
	public synchronized FiveDImageProcessingChain getProcessingChain(String name)
	{
		return (m_ImageCanvas.getProcessingChain(name));
	}

	
	////////////////////////////////////////////////////////////////////////////
	// Methods passed along to ImageCanvas
	////////////////////////////////////////////////////////////////////////////
	public void setReverseColorMap(boolean reverse) 
	{
		m_ImageCanvas.setReverseColorMap(reverse);
	}
	 
	public boolean isReverseColorMap()
	{
		return (m_ImageCanvas.isReverseColorMap());
	}
	
	/**
	 * Attempts to open the specified filename.  If successful, the file is
	 * displayed, otherwise a warning is logged and no file is loaded
	 * 
	 * @param filename The filename to load
	 * @param scaleToFit Whether to scale the image to fit the canvas bounds
	 * 
	 * @return The 5D image loaded by this call or null if an error occurred
	 * 	or the file is already loaded
	 */
	public FiveDImage readImage(String filename, boolean scaleToFit)
	{
		// Variables
		FileFormat fileFormat = null;
		FiveDImage fiveDImage = null;

		
		// Attempt to load image
		if (isFileSameAsLoaded(filename) == false)
		{
			// Close auto close image if necessary
			if (m_AutoCloseImage != null)
				closeImage();
			
			// Scale to fit flag
			m_ImageCanvas.setScaleToFit(scaleToFit);
			
			// Read file
			try
			{
				// Acquire a basic file format instance that is used to create the
				// specific image type object
				fileFormat = ImageUtil.determineImageFileFormat(filename);
				// An unrecognised format returns null with no error logged and the current image
				// kept, though the auto-close image and scale to fit flag have already changed.
				if (fileFormat == null)
					return (null);
				
				// Parse file with an image parser of the supported type
				fiveDImage = ImageUtil.createImage(fileFormat);
				// Multi-file loading is turned off only for TIFF images, and only when this panel
				// has it disabled.
				if ((m_SupportsMultiFileLoading == false) && (fiveDImage instanceof TiffImage))
					((TiffImage)fiveDImage).setMultiFileImagesSupported(false);
				fiveDImage.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, filename);
				// Metadata is read before the image is set so the canvas and zoom-to-fit work from
				// the known dimensions.
				fiveDImage.readMetaData();

				// Turn off the image ready flag while loading the image
				this.setImageReady(false);
				
				// Set the resulting 5D image into the canvas
				set5DImage(fiveDImage);
				
				// Set the extended per channel display parameters if present
				if (fiveDImage instanceof DeltaVisionImage)
				{
					DeltaVisionImage dvImage = (DeltaVisionImage)fiveDImage;
					// Only DeltaVision images of the extended channel type bring their own display
					// min, max and gamma for each channel; these are applied after the image is
					// set so the canvas does not reset them.
					if (dvImage.getImageType() == DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT)
					{
						for (int i=0; i<fiveDImage.getNumChannels(); i++)
						{							
							// Set per channel display values
							setDisplayMinMaxGamma(
									i, 
									dvImage.getExtendedChannelDisplayMin(i),  
									dvImage.getExtendedChannelDisplayMax(i),
									dvImage.getExtendedChannelDisplayGamma(i));
						}
					}
				}
				
				// Turn on image ready flag to show image is ready to be displayed
				this.setImageReady(true);
			}
			catch (Exception e)
			{
				// Log image load failure
				Debug.warn(this, "readImage() - Error loading image. File handle will be closed", e);
				closeImage(fiveDImage);
				fiveDImage = null;
			}
		}
		
		return (fiveDImage);
	}

	/**
	 * Attempts to open the specified segmented stream.  If successful, the image is
	 * displayed, otherwise a warning is logged and no image is loaded
	 * 
	 * @param stream The segmented stream used to create the image to be loaded
	 * @param fileFormat The file format to use in loading from a segmented 
	 * 	stream.  If null, nothing is loaded.
	 * @param scaleToFit Whether to scale the image to fit the canvas bounds
	 * 
	 * @return The 5D image loaded by this call or null if an error occurred
	 */
	public FiveDImage readImage(SegmentedStream stream, FileFormat fileFormat, boolean scaleToFit)
	{
		// Variables
		FiveDImage fiveDImage = null;

		
		// Close auto close image if necessary
		if (m_AutoCloseImage != null)
			closeImage();
		
		// Scale to fit flag
		m_ImageCanvas.setScaleToFit(scaleToFit);
		
		// Read file
		try
		{
			// A null format returns null, but the old auto-close image has already been closed
			// above.
			if (fileFormat == null)
				return (null);
			
			// Parse file with an image parser of the supported type
			fiveDImage = ImageUtil.createImage(fileFormat);
			fiveDImage.initializeDecoder(IDecoder.DECODER_TYPE.SEGMENTED_STREAM_DECODER, stream);
			fiveDImage.readMetaData();

			// Turn off the image ready flag while loading the image
			this.setImageReady(false);
			
			// Set the resulting 5D image into the canvas
			set5DImage(fiveDImage);
			m_AutoCloseImage = fiveDImage;
			
			// Set the extended per channel display parameters if present
			if (fiveDImage instanceof DeltaVisionImage)
			{
				DeltaVisionImage dvImage = (DeltaVisionImage)fiveDImage;
				if (dvImage.getImageType() == DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT)
				{
					for (int i=0; i<fiveDImage.getNumChannels(); i++)
					{							
						// Set per channel display values
						setDisplayMinMaxGamma(
								i, 
								dvImage.getExtendedChannelDisplayMin(i),  
								dvImage.getExtendedChannelDisplayMax(i),
								dvImage.getExtendedChannelDisplayGamma(i));
					}
				}
			}
			
			// Turn on image ready flag to show image is ready to be displayed
			this.setImageReady(true);
		}
		catch (Exception e)
		{
			// Log image load failure
			Debug.warn(this, "readImage() - Error loading image. File handle will be closed", e);
			closeImage(fiveDImage);
			fiveDImage = null;
		}
		
		return (fiveDImage);
	}
	
	/**
	 * Checks whether the specified filename is the same as what is currently
	 * loaded.  The comparison ignores case
	 * 
	 * @param filename The filename to be checked to see if it is the same
	 * 	as the filename for the loaded image
	 * 
	 * @return true if the filename is already loaded, false otherwise
	 */
	protected boolean isFileSameAsLoaded(String filename)
	{
	 	boolean sameFileAsCurrentlyLoaded = false;
		
		// No need to reload file if we already have it open
	 	// Also consider if the file handle is open or not - if the file handle
	 	// is not open then the data stored is not in sync with the file data and
	 	// a reload should be considered
	 	FiveDImage fiveDImage = get5DImage();
		// A file whose handle is closed counts as different, so its data is read again even when
		// the name matches.
		if ((fiveDImage != null) &&
			(fiveDImage.getFullFilename().compareToIgnoreCase(filename) == 0) &&
			(fiveDImage.isFileOpen() == true))
		{
			sameFileAsCurrentlyLoaded = true;
		}
		
		return (sameFileAsCurrentlyLoaded);
	}
	
	/**
	 * Closes the current image.  Removes it from the canvas and forces
	 * a repaint to show a default blank image
	 */
	public void closeImage()
	{
		// Cleared first so the set5DImage(null, 0) reached through closeImage(image) does not
		// close it again.
		m_AutoCloseImage = null;
		closeImage(get5DImage());
	}
	
	/**
	 * Closes the passed in image.  Removes it from the canvas and forces
	 * a repaint to show a default blank image
	 * 
	 * @param image The image to be closed
	 */
	public void closeImage(FiveDImage image)
	{
		// The cache worker is stopped before the handle is closed so it cannot read from a closed
		// file. A null image does nothing, with no repaint.
		if (image != null)
		{
			// Forcefully stop cache worker and close file handle
			image.stopSrcDataCache();
			image.close();
		
			// Remove image from canvas
			set5DImage(null, 0);

			// Refresh to change the image
			refresh(false);
		}
	}
	
	/**
	 * Returns any filename drop event data that might be queued.  The internal
	 * drop buffer is cleared by this call.
	 * 
	 * @return A copy of the internal dropped filenames buffer, or null if
	 * 	nothing was dropped.
	 */
	public Vector<String> getDroppedFilenames()
	{
		// Filenames are handed over once: a copy is returned and the buffer cleared, so a second
		// call returns null until the next drop.
		Vector<String> v = null;
		if (m_DroppedFilenames != null)
		{
			v = new Vector<String>(m_DroppedFilenames);
			m_DroppedFilenames = null;
		}
		
		return (v);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// DropTargetListener Implementation
	////////////////////////////////////////////////////////////////////////////
	public void drop(DropTargetDropEvent event)
	{
		try
		{
			Transferable tr = event.getTransferable();
			// Only file lists are accepted; any other drop is rejected.
			if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
				event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				List<?> fileList = (List<?>)tr.getTransferData(DataFlavor.javaFileListFlavor); 
				Iterator<?> iterator = fileList.iterator();
				// Each drop replaces the earlier buffer, so names not yet read are lost.
				m_DroppedFilenames = new Vector<String>();
				while (iterator.hasNext())
				{
					File file = (File)iterator.next();
					String filename = file.getAbsolutePath();
					m_DroppedFilenames.add(filename);
				}
				
				// Observers learn of the drop through this property event and collect the names
				// with getDroppedFilenames().
				firePropertyChange("fileDrop", null, null);
				
				event.getDropTargetContext().dropComplete(true);
			}
			else
			{
				event.rejectDrop();
			}
		}
		catch (IOException exception)
		{
			Debug.warn(this, "drop() - IOException", exception);
		}
		catch (UnsupportedFlavorException ufException)
		{
			Debug.warn(this, "drop() - UnsupportedFlavorException", ufException);
		}
		catch (Exception ufgException)
		{
			Debug.warn(this, "drop() - Exception", ufgException);
		} 
	}

	public void dragEnter(DropTargetDragEvent dtde) { }

	public void dragExit(DropTargetEvent dte) { }

	public void dragOver(DropTargetDragEvent dtde) { }

	public void dropActionChanged(DropTargetDragEvent dtde) { }
	
	////////////////////////////////////////////////////////////////////////////
	// ImageClient Implementation
	////////////////////////////////////////////////////////////////////////////
	
	public FiveDImageBuffer.ColorBlendingMode getColorBlendingMode() 
	{
		return (m_ImageCanvas.getColorBlendingMode());
	}
	
	public void setColorBlendingMode(FiveDImageBuffer.ColorBlendingMode blendingMode) 
	{
		m_ImageCanvas.setColorBlendingMode(blendingMode);
	}
	/**
	 * Informs the image canvas and it's clients that the image is ready
	 * 
	 * @param ready The flag to set
	 */
	public void setImageReady(boolean ready)
	{
		if (m_ImageCanvas != null)
			this.m_ImageCanvas.setImageReady(ready);
	}
	
	/**
	 * Indicates whether the image is ready to be used 
	 * 
	 * @return true if and only if the image is ready for use
	 */
	public boolean isImageReady()
	{
		boolean ready = false;
		if (m_ImageCanvas != null)
			ready = this.m_ImageCanvas.isImageReady();
		
		return (ready);
	}
	
	/**
	 * Specifies whether to automatically center newly loaded images
	 * 
	 * @param autoCentering Whether to automatically center images when they
	 * 	are loaded
	 */
	public void setAutoCenteringNewImages(boolean autoCentering)
	{
		this.m_ImageCanvas.setAutoCenteringNewImages(autoCentering);
	}
	
	/**
	 * Returns whether newly loaded images are automatically centered
	 * 
	 * @return true if new images are automatically centered
	 */
	public boolean isAutoCenteringNewImages()
	{
		return (this.m_ImageCanvas.isAutoCenteringNewImages());
	}
	
	/**
	 * Invalidates the current image focus position.  Useful if a new filename
	 * is going to be opened
	 */
	public void invalidateImagePosition()
	{
		// -1, -1 marks the position as invalid.
		m_ImageCanvas.setImagePosition(-1, -1);
	}
	/**
	 * With scale to fit on, the start scale comes from the canvas zoom-to-fit for this image;
	 * otherwise it is 100.
	 */
	public void set5DImage(FiveDImage image)
	{
		// Use a zoom to fit scale if scale to fit is requested, otherwise 100
		if (m_ImageCanvas.isScaleToFit() == true)
		{
			int initialScaling = m_ImageCanvas.determineZoomToFitScale(image);
			set5DImage(image, initialScaling);
		}
		else
		{
			set5DImage(image, 100);
		}
	}
	
	public void set5DImage(FiveDImage image, int scale)
	{
		// Set image not ready while fully loading image
		this.setImageReady(false);
		
		// Perf timing
		PerfUtil.PerfMark nativeCompSetImage = PerfUtil.getSharedInstance().get(this);
        PerfUtil.PerfMark setImage = PerfUtil.getSharedInstance().get(this);
        
        // Unhook from the previous quantitative image
		_removeImageListener();
		setImage.mark("set5DImage(): t1 to t2");
		
		//
		// Close the auto-closing image instance if necessary
		//
		if (m_AutoCloseImage != null)
		{
			closeImage();
		}
		setImage.mark("set5DImage(): t2 to t3");
		
		//
		// Hold onto passed in image
		//
		this.m_5DImage = image;
		
		// Scroll wheel handler hook
		IMouseScrollWheelImageHandler imageHandler = getMouseScrollWheelImageHandler();
		if (imageHandler != null)
			imageHandler.set5DImage(m_5DImage);
		setImage.mark("set5DImage(): t3 to t4");
		
		//
		// Update source image into image canvas
		//
		
		// Give image canvas the passed along image
		m_ImageCanvas.set5DImage(m_5DImage, scale);
		setImage.mark("set5DImage(): t4 to t5");
		
		// Get quantitative data image from image canvas
		m_Quantitative5DImage = getQuantitativeDataImage();
		setImage.mark("set5DImage(): t5 to t6");

		// Update scrollbars
		_updateScrollBars();
		
		// After the main image is set, install the handler to track changes in
		// the image so they can be applied to the final quantitative output
		_addImageListener();
		
		// Trigger state changed to tell observers to do their view updates
		this.triggerStateChanged(ImagePanelEvent.ImagePanelEventType.EVENT_NEW_ACTIVE_IMAGE);
		setImage.mark("set5DImage(): t6 to t7");
		
		//
		// Set image ready again
		//
		setImageReady(true);
		setImage.mark("set5DImage(): t7 to t8");
		
		// Dump results of timing
		nativeCompSetImage.mark("set5DImage() - ET to set new image");
	}
	
	public void updateFromSourceDataProcessor()
	{
		// Unhook old image handler
		_removeImageListener();
		
		// Hold on to newly created image
		m_5DImage = getActiveProcessingChain().getFileProcessor().getDestinationImage();
		
		// Update quantitative data image
		m_Quantitative5DImage = getQuantitativeDataImage();

		// Update scaling
		setScale(determineZoomToFitScale(m_Quantitative5DImage));
		
		// Update scrollbars if there is a quantitative image to display
		if (m_Quantitative5DImage != null)
		{
			_updateScrollBars();
			
			// After the main image is set, install the handler to track changes in
			// the image
			_addImageListener();
		}
	}
	
	/**
	 * Forwards image changes to the quantitative image
	 */
	private void _addImageListener()
	{
		if (m_Quantitative5DImage != null)
		{
			m_ImageListener = new ImageListener()
			{
				public synchronized void imageChanged(ImageEvent e)
				{
					// Variables
					int index;
					
					switch (e.getID())
					{
						// Z index changed (forced): refresh and re-notify Z index update (3)
						case ImageEvent.IE_REQUEST_Z_SECTION_CHANGE:
						{
							index = m_Quantitative5DImage.getCurrentZSection();
							refresh(false);
							m_Quantitative5DImage.notifyImageChanged(ImageEvent.IE_Z_SECTION_CHANGE, -1, index, -1);
							break;
						}
						
						// Time index changed (forced): refresh and re-notify time index update (4)
						case ImageEvent.IE_REQUEST_TIME_POINT_CHANGE:
						{
							index = m_Quantitative5DImage.getCurrentTimePoint();
							refresh(false);
							m_Quantitative5DImage.notifyImageChanged(ImageEvent.IE_TIME_POINT_CHANGE, -1, -1, index);
							break;
						}
						
						// Z index changed (quiet, forced)
						case ImageEvent.IE_REQUEST_Z_SECTION_CHANGE_SYNC:
						{
							index = m_Quantitative5DImage.getCurrentZSection();
							refresh(true);
							m_Quantitative5DImage.notifyImageChanged(ImageEvent.IE_Z_SECTION_CHANGE, -1, index, -1);
							break;
						}
						
						// Time index changed (quiet, forced)
						case ImageEvent.IE_REQUEST_TIME_POINT_CHANGE_SYNC:
						{
							index = m_Quantitative5DImage.getCurrentTimePoint();
							refresh(true);
							m_Quantitative5DImage.notifyImageChanged(ImageEvent.IE_TIME_POINT_CHANGE, -1, -1, index);
							break;
						}
						
						// Channel states changed
						case ImageEvent.IE_REQUEST_ZT_SECTION_CHANGE:
						{
							// Update all view settings
							refresh(false);
							m_Quantitative5DImage.notifyImageChanged(ImageEvent.IE_Z_SECTION_CHANGE);
							m_Quantitative5DImage.notifyImageChanged(ImageEvent.IE_TIME_POINT_CHANGE);
							break;
						}

						// Display min/max/gamma changed (quiet, forced)
						case ImageEvent.IE_REQUEST_CHANNEL_ACTIVATION:
						{
							refresh(true);
							m_Quantitative5DImage.notifyImageChanged(ImageEvent.IE_CHANNEL_ACTIVATION);
							break;
						}
					}
				}
			};
			m_Quantitative5DImage.addImageListener(m_ImageListener);
		}
	}
	
	/**
	 * Removes image listener from the quantitative image
	 */
	private void _removeImageListener()
	{
		// Both must be present; after a chain or image switch the listener is removed from the
		// quantitative image it was added to, so this must run before m_Quantitative5DImage is
		// reassigned.
		if ((m_ImageListener != null) && (m_Quantitative5DImage != null))
		{
			m_Quantitative5DImage.removeImageListener(m_ImageListener);
		}
	}
	
	
	public BufferedImage getCopyOfCanvasImage() 
	{
		return (m_ImageCanvas.getImageCopy());
	}

	public ImageCanvas getImageCanvas()
	{
		return (m_ImageCanvas);
	}
	
	/**
	 * Nothing is drawn while the image is not ready, so a refresh during loading is dropped rather
	 * than queued.
	 */
	public void refresh(boolean quiet)
	{
		// Make sure we have all the portions of our UI
		if (m_ImageCanvas != null)
		{
			// Only display if the image is ready
			if (m_ImageCanvas.isImageReady() == true)
			{
				m_ImageCanvas.refresh(quiet);
			}
		}
	}
	
	public boolean isImageRendered()
	{
		return (m_ImageCanvas.isImageRendered());
	}
	
	public FiveDImage get5DImage()
	{
		return (m_5DImage);
	}
	
	public FiveDImage getQuantitativeDataImage()
	{
		return (m_ImageCanvas.getQuantitativeDataImage());
	}
	
	public void addOverlayRenderer(ImageOverlayRenderer overlayRenderer)
	{
		m_ImageCanvas.addOverlayRenderer(overlayRenderer,
			ImageCanvas.CanvasOverlayRendererPriority.OVERLAY_PRIORITY_MEDIUM);
	}
	
	public void addOverlayRenderer(ImageOverlayRenderer overlayRenderer, 
		ImageCanvas.CanvasOverlayRendererPriority priority)
	{
		m_ImageCanvas.addOverlayRenderer(overlayRenderer, priority);
	}
	
	public void removeOverlayRenderer(ImageOverlayRenderer overlayRenderer)
	{
		m_ImageCanvas.removeOverlayRenderer(overlayRenderer);
	}
	
	public List<ImageOverlayRenderer> getOverlayRenderersOfClass(Class<?> theClass)
	{
		return (m_ImageCanvas.getOverlayRenderersOfClass(theClass));
	}

	public List<ImageOverlayRenderer> getOverlayRenderersInstanceOfClass(Class<?> theClass)
	{
		return (m_ImageCanvas.getOverlayRenderersInstanceOfClass(theClass));
	}
	
	public synchronized boolean isOverlayRendererInstalled(ImageOverlayRenderer overlayRenderer)
	{
		return (m_ImageCanvas.isOverlayRendererInstalled(overlayRenderer));
	}
	
	public void addInfoOverlayRenderer(ImageOverlayRenderer infoRenderer)
	{
		m_ImageCanvas.addInfoOverlayRenderer(infoRenderer);
	}
	
	public synchronized void removeAllOverlayRenderers()
	{
		m_ImageCanvas.removeAllOverlayRenderers();
	}
	
	public Point getPixelPointFromDataPoint(Point srcPoint)
	{
		float fScaleFactor = m_ImageCanvas.getScaleFactor();
		int iSourceOffsetX = m_ImageCanvas.getOffsetX();
		int iSourceOffsetY = m_ImageCanvas.getOffsetY();
		
		// Data to screen: scale, then add the canvas offset, truncated. Example: point 10 at
		// factor 2.5 and offset 30 gives pixel 55.
		int iPixelX = (int)(srcPoint.x * fScaleFactor + iSourceOffsetX); 
		int iPixelY = (int)(srcPoint.y * fScaleFactor + iSourceOffsetY);
		
		return (new Point(iPixelX, iPixelY));
	}
	
	public Point getPixelPointFromDataPoint(int dataX, int dataY)
	{
		float fScaleFactor = m_ImageCanvas.getScaleFactor();
		int iSourceOffsetX = m_ImageCanvas.getOffsetX();
		int iSourceOffsetY = m_ImageCanvas.getOffsetY();
		
		int iPixelX = (int)(dataX * fScaleFactor + iSourceOffsetX); 
		int iPixelY = (int)(dataY * fScaleFactor + iSourceOffsetY);
		
		return (new Point(iPixelX, iPixelY));
	}
	
	public int getHorizScrollBarHeightInPixels()
	{
		int hscrollbarheight = 0;
		if (m_ShowScrollers == true)
			hscrollbarheight = m_HSB.getHeight() + 2;
		return (hscrollbarheight);
	}
	
	public int getVertScrollBarWidthInPixels()
	{
		int vscrollbarWidth = 0;
		if (m_ShowScrollers == true)
			vscrollbarWidth = m_VSB.getWidth() + 2;
		return (vscrollbarWidth);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// ImageCanvas Interaction
	////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Sets the photometric interpretation to be used in rendering the image
	 * 
	 * @param flag The flag to set
	 */
	public void setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp flag)
	{
		m_ImageCanvas.setPhotometricInterpretation(flag);
	}
	
	/**
	 * Returns the current photometric interpretation in use
	 * 
	 * @return The flag set above
	 */
	public ImageCanvas.ImageCanvasPhotometricInterp getPhotometricInterpretation()
	{
		return (m_ImageCanvas.getPhotometricInterpretation());
	}
	
	
	/**
	 * Sets whether this widget will automatically adjust the photometric
	 * interpretation parameter based on color representation in the source
	 * image.
	 * 
	 * @param autoResetting If true, the photometric interpretation will be
	 * 	automatically set based on the loaded images color space to RGB or 
	 * 	monochrome
	 */
	public void setAutoResettingPhotoInterpretation(boolean  autoResetting)
	{
		m_ImageCanvas.setAutoResettingPhotoInterpretation(autoResetting);
	}
	
	/**
	 * Returns whether this widget is automatically resetting the photometric
	 * interpretation based on the loaded image or have been fixed by the user
	 * 
	 * @return true if the photometric interpretation will be determined by the
	 * 	loaded image, false if it has been fixed by the user
	 */
	public boolean isAutoResettingPhotoInterpretation()
	{
		return (m_ImageCanvas.isAutoResettingPhotoInterpretation());
	}
	
	/**
	 * Specifies the color map the image canvas should use to generate it's
	 * color indexed image.  A color map is necessary to display a color
	 * indexed image.
	 * 
	 * @param colorMap The color map to use
	 */
	public void setColormap(int[] colorMap)
	{
		m_ImageCanvas.setColormap(colorMap);
	}
	
	/**
	 * Returns the colormap that is in use
	 * 
	 * @return The color map in use
	 */
	public int[] getColormap()
	{
		return (m_ImageCanvas.getColormap());
	}
	
	public void setScale(int scale)
	{
		// If no change has happened short circuit
		if (scale == m_ImageCanvas.getScale())
			return;
		
		m_ImageCanvas.setScale(scale);
		
		// Update scrollers
		_updateScrollBars();

		// Refresh display
		refresh(false);
	}
	
	
	public void setRelativeScale(double relativeScale)
	{
		// Converts the relative scale to an absolute scale in pixels
		int scale = Math.round(((float)relativeScale) * (getWidth()));
		setScale(scale);
	}
	
	public int determineZoomToFitScale(FiveDImage image)
	{
		return (m_ImageCanvas.determineZoomToFitScale(image));
	}
	
	public boolean toggleChannel(int channel)
	{
		boolean result = false;
		// Channel indices at or past the channel count are ignored and false is returned.
		if ((m_5DImage != null) && (channel < m_5DImage.getNumChannels()))
		{
			// Different channel handling for monochrome than rgb
			if (m_ImageCanvas.getPhotometricInterpretation() == ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME)
			{
				// Only process if we have more than 1 channel enabled, or
				// we have a single channel but it isn't the one we are
				// trying to toggle.  If we have 1 channel and it's this
				// channel we should ignore the call
				boolean process = true;
				// In monochrome mode the last enabled channel cannot be turned off; toggling it
				// does nothing and returns false.
				if ((m_5DImage.getNumEnabledChannels() == 1) &&
					(m_5DImage.isChannelEnabled(channel) == true))
				{
					process = false;
				}
				
				if (process == true)
				{
					m_5DImage.toggleChannel(channel);
					result = true;
				}
			}
			else
			{
				// Manually turn off all channels other than this one
				boolean[] channelEnabledArray = new boolean[15];
				int numChannels = m_5DImage.getNumChannels();
				for (int i=0; i<numChannels; i++)
				{
					if (i == channel)
						channelEnabledArray[i] = true;
					else
						channelEnabledArray[i] = false;
				}
				m_5DImage.setChannelsEnabled(channelEnabledArray);
				m_5DImage.setMostRecentlyEnabledChannel(channel);
				
				result = true;
			}
		}
		
		return (result);
	}
	
	public boolean[] getChannelEnabledArray()
	{
		boolean[] channelEnabledArray = null;
		
		if (m_ImageCanvas != null)
		{
			FiveDImage quantitativeDataImage = m_ImageCanvas.getQuantitativeDataImage();
			if (quantitativeDataImage != null)
			{
				channelEnabledArray = quantitativeDataImage.getChannelEnabledArray();
			}
		}
		
		return (channelEnabledArray);
	}
	
	public int getScale()
	{
		return (m_ImageCanvas.getScale());
	}
	
	public double getScaling()
	{
		return (m_ImageCanvas.getScaleFactor());
	}
	
	public int getViewWidth()
	{
		return (m_ImageCanvas.getViewWidth());
	}
	
	public int getViewHeight()
	{
		return (m_ImageCanvas.getViewHeight());
	}
	
    public void setImageAbsoluteCenter()
    {
    	_setImageAbsoluteCenter();
    }
	
	private void _setImageAbsoluteCenter()
	{
		if (m_Quantitative5DImage != null)
		{
			// Place image in center of window
			int imageCenterX = m_Quantitative5DImage.getCenterX();
			int imageCenterY = m_Quantitative5DImage.getCenterY();
			m_ImageCanvas.setImagePosition(imageCenterX, imageCenterY);
			
			m_ImageCanvas.notifyImageAbsoluteCenterChanged();
		}
	}
	
	private void _updateScrollBars()
	{
		if (m_ShowScrollers == true)
		{
			// Provides support for updating horizontal and vertical scroll
			// bars.  Scroll bar ranges are the scaled image size plus the view
			// size; scroll bar values are the image position converted to
			// screen coordinates
			// 
			// Current scale factor
			float fScaleFactor = m_ImageCanvas.getScaleFactor();
			// The unit step is one scaled image pixel, truncated and kept at least 1 so zoomed-out
			// views below factor 1.0 can still scroll.
			int unitIncrement = (int)fScaleFactor;
			if (unitIncrement < 1)
				unitIncrement = 1;
			
			// Default maximums if there is no image
			int maxHorizScrollbarValue = 1;
			int maxVertScrollbarValue = 1;
			
			// Only acquire image data points if we have them
			// Set scroll bar maximums
			if (m_Quantitative5DImage != null)
			{
				// Calculate scroll bar maximums
				maxHorizScrollbarValue = (int)(m_Quantitative5DImage.getImageWidth() * fScaleFactor);
				maxVertScrollbarValue = (int)(m_Quantitative5DImage.getImageHeight() * fScaleFactor);
			
				// Enable scroll bars
				m_HSB.setEnabled(true);
				m_VSB.setEnabled(true);
			}
			else
			{
				// Disable scroll bars
				m_HSB.setEnabled(false);
				m_VSB.setEnabled(false);
			}
			
			// Acquire image position data point
			int imagePositionX = m_ImageCanvas.getImagePositionX();
			int imagePositionY = m_ImageCanvas.getImagePositionY();
			
			// Update scrollbar views
			int viewWidth = m_ImageCanvas.getViewWidth();
			int viewHeight = m_ImageCanvas.getViewHeight();
			
			// Set up to ignore the scroll events that will result from this
			// update
			m_IgnoreScrollEvents = true;
			
			// The range is the scaled image size plus one view width, so the value can run from 0
			// to the scaled width and the image position can reach either edge. Example: a 512
			// pixel wide image at factor 2.0 in a 300 pixel view gives a maximum of 1324, visible
			// amount 300, values 0 to 1024.
			m_HSB.setMaximum(maxHorizScrollbarValue + viewWidth);
			m_HSB.setVisibleAmount(viewWidth);
			// The value is the image position in screen pixels, the position times the scale
			// factor; the adjustment listeners undo this by dividing by the same factor.
			m_HSB.setValue(Math.round(imagePositionX * fScaleFactor));
			m_HSB.setBlockIncrement(viewWidth);
			m_HSB.setUnitIncrement(unitIncrement);
			
			m_VSB.setMaximum(maxVertScrollbarValue + viewHeight);
			m_VSB.setVisibleAmount(viewHeight);
			m_VSB.setValue(Math.round(imagePositionY * fScaleFactor));
			m_VSB.setBlockIncrement(viewHeight);
			m_VSB.setUnitIncrement(unitIncrement);
			
			// Resume processing scroll events
			m_IgnoreScrollEvents = false;
		}
		
	}
	
	public Point getImageCenterPoint()
	{
		return (new Point(m_ImageCanvas.getImagePositionX(), m_ImageCanvas.getImagePositionY()));
	}
	
	public int getImagePositionX()
	{
		return (m_ImageCanvas.getImagePositionX());
	}
	
	public int getImagePositionY()
	{
		return (m_ImageCanvas.getImagePositionY());
	}
	
	public void setCenterFromCanvasPoint(Point canvasPoint)
	{
		Point newCenter = m_ImageCanvas.getImagePointFromCanvasPoint(canvasPoint.x, canvasPoint.y, true);
		if (newCenter != null)
			m_ImageCanvas.setImagePosition(newCenter.x, newCenter.y);
	}
	
	public void setImageCenterPoint(int x, int y)
	{
		m_ImageCanvas.setImagePosition(x, y);
	}

	/**
	 * Adds support in responding to change events from the sliders and
	 * window resize events.
	 */
	private void _addHandlers()
	{
		///
		// Scroll bars
		///
		
		if (m_ShowScrollers == true)
		{
			// Horizontal
			m_HSB.addAdjustmentListener(new AdjustmentListener()
			{
				public void adjustmentValueChanged(AdjustmentEvent e)
				{
					int value = e.getValue();
					if (m_IgnoreScrollEvents == false)
					{
						// Convert scroll position to unscaled image pixels
						int imagePositionX = (int)Math.round((double)value / m_ImageCanvas.getScaleFactor());
						m_ImageCanvas.setImagePosition(imagePositionX, m_ImageCanvas.getImagePositionY());
						
						// Refresh always in immediate update mode
						m_ImageCanvas.refresh(false);
					}
				}
			});
			
			// Vertical
			m_VSB.addAdjustmentListener(new AdjustmentListener()
			{
				public void adjustmentValueChanged(AdjustmentEvent e)
				{
					int value = e.getValue();
					if (m_IgnoreScrollEvents == false)
					{
						// Convert scroll position to unscaled image pixels
						int imagePositionY = (int)Math.round((double)value / m_ImageCanvas.getScaleFactor());
						m_ImageCanvas.setImagePosition(m_ImageCanvas.getImagePositionX(), imagePositionY);
						
						// Refresh always in immediate update mode
						m_ImageCanvas.refresh(false);
					}
				}
			});
		}
		
		///
		// Window Resize
		///
		addComponentListener(new ComponentListener()
		{
			public void componentResized(ComponentEvent e) 
			{
				// Use changes in the width and height to determine if
				// resizing actually occurred
				int widthDelta = getWidth() - m_LastWidth;
				int heightDelta = getHeight() - m_LastHeight;
				boolean resized = (widthDelta != 0) || (heightDelta != 0);
				
				// Only bother with resizing work if an image is actually loaded
				// and the bounds actually changed
				if ((m_Quantitative5DImage != null) && (resized == true))
				{
					// Adjust scaling if necessary
					performResizeScaling();
				
					// Ask for any layout to occur
					validate();
				
					// Update scroll bars
					_updateScrollBars();
				
					// Refresh display
					refresh(false);
					// Let the canvas react to the new component size
					m_ImageCanvas.notifyComponentResized();
				}
				
				// Hold onto the new width and height
				m_LastWidth = getWidth();
				m_LastHeight = getHeight();
			}

			public void componentMoved(ComponentEvent e) { }
			public void componentShown(ComponentEvent e) { }
			public void componentHidden(ComponentEvent e) { }
		});
	}
	
	public void performResizeScaling()
	{
		// If scale to fit has been requested,
		// perform a scaling to fit the available space
		if (m_ImageCanvas.isScaleToFit() == true)
		{
			int newScale = m_ImageCanvas.determineZoomToFitScale(m_Quantitative5DImage);
	
			// Skipping an unchanged scale avoids setting the resize flag and a refresh for
			// nothing.
			if (newScale != m_ImageCanvas.getScale())
			{
				// Have to set this flag when we do resize scaling
				m_ImageCanvas.CompResizeInProgress = true;
				setScale(newScale);
				m_ImageCanvas.CompResizeInProgress = false;
			}
		}
	}
	
	public void copyImageToClipboard()
	{	
		if (m_SupportsImageCopyPaste == true)
		{
			// Acquire clipboard
			Clipboard clipboard = getToolkit().getSystemClipboard();
		
			// Set self as the clipboard contents
			try
			{
				// This panel is both the clipboard contents and its owner. Without copy-paste
				// support nothing happens, and a failure is only logged.
				clipboard.setContents(this, this);
			}
			catch (Exception e)
			{
				Debug.warn(this, "copyImageToClipboard() - Exception in setting clipboard image");
			}
		}
	}
	
	public void setImageCursor(int cursorType)
	{
		this.setCursor(Cursors.getCursorFromID(cursorType));
	}
	
	public void setImageCursor(Cursor cursor)
	{
		this.setCursor(cursor);
	}
	
	public boolean isSupportingMultiFileLoading() 
	{
		return m_SupportsMultiFileLoading;
	}

	public void setSupportingMultiFileLoading(boolean supporting) 
	{
		this.m_SupportsMultiFileLoading = supporting;
	}

	public void setDisplayMin(int channelID, float min) 
	{
		m_ImageCanvas.setDisplayMin(channelID, min);
	}
	
	public float getDisplayMin(int channelID) 
	{
		return (m_ImageCanvas.getDisplayMin(channelID));
	}
	
	public void setDisplayMax(int channelID, float max) 
	{
		m_ImageCanvas.setDisplayMax(channelID, max);
	}
	
	public float getDisplayMax(int channelID) 
	{
		return (m_ImageCanvas.getDisplayMax(channelID));
	}
	
	public void setDisplayGamma(int channelID, float gamma) 
	{
		m_ImageCanvas.setDisplayGamma(channelID, gamma);
	}
	
	public float getDisplayGamma(int channelID) 
	{
		return (m_ImageCanvas.getDisplayGamma(channelID));
	}

	public void setDisplayMinMaxGamma(int channelID, float min, float max, float gamma) 
	{
		m_ImageCanvas.setDisplayMinMaxGamma(channelID, min, max, gamma);
	}
	
	public ICustomImageAutoScaler getCustomImageScaler() 
	{
		return (m_ImageCanvas.getCustomImageScaler());
	}

	public void setCustomImageScaler(ICustomImageAutoScaler imageAutoScaler) 
	{
		m_ImageCanvas.setCustomImageScaler(imageAutoScaler);
	}

	public boolean isUsingCustomScaling()
	{
		return (m_ImageCanvas.isUsingCustomScaling());
	}
	
	public void recalculateAutoScaling()
	{
		m_ImageCanvas.recalculateAutoScaling();
	}
	
	public int getMaxWidth()
	{
		return (m_ImageCanvas.getMaxWidth());
	}
	
	public int getMaxHeight()
	{
		return (m_ImageCanvas.getMaxHeight());
	}

	public void setScaleToFit(boolean scaleToFit) 
	{
		m_ImageCanvas.setScaleToFit(scaleToFit);
	}

	public boolean isScaleToFit()
	{
		return (m_ImageCanvas.isScaleToFit());
	}
	
	/**
	 * Returns the image position in unscaled image pixels, while the setter below scales its
	 * argument by the factor into a scroll bar value.
	 */
	public double getRelativeHorizontalScrollPosition()
	{
		int imagePositionX = m_ImageCanvas.getImagePositionX();
		return (imagePositionX);
	}
	
    public void setRelativeHorizontalScrollPosition(double newPosition)
    {
        setHorizontalScrollPosition((int)Math.round(newPosition * m_ImageCanvas.getScaleFactor()));
    }

	public int getHorizontalScrollPosition()
	{
		return (m_HSB.getValue());
	}
	
    public void setHorizontalScrollPosition(int newPosition)
    {
    	// The value is set only when it changes, so no adjustment event fires and the image is not
    	// moved for a value it already has.
    	if (m_HSB.getValue() != newPosition)
    		m_HSB.setValue(newPosition);
    }

	public double getRelativeVerticalScrollPosition()
	{
		int imagePositionY = m_ImageCanvas.getImagePositionY();
		return (imagePositionY);
	}
	
    public void setRelativeVerticalScrollPosition(double newPosition)
    {
        setVerticalScrollPosition((int)Math.round(newPosition * m_ImageCanvas.getScaleFactor()));
    }

	public int getVerticalScrollPosition()
	{
		return (m_VSB.getValue());
	}
	
    public void setVerticalScrollPosition(int newPosition)
    {
    	if (m_VSB.getValue() != newPosition)
    		m_VSB.setValue(newPosition);
    }
	
	public boolean isIgnoreScrollEvents()
	{
		return (m_IgnoreScrollEvents);
	}
	
	public boolean isProcessScrollEvents()
	{
		return (m_ProcessScrollEvents);
	}
	
	/**
	 * Sets the flag for whether scroll events are processed.
	 * 
	 * @param processing Flag for whether to process scroll events
	 * 	<li>If true event processing will occur
	 * 	<li>If false event processing will not occur
	 */
	public void setProcessScrollEvents(boolean processing)
	{
		m_ProcessScrollEvents = processing;
	}
	
	public AdjustmentListener[] getHorizontalAdjustmentListeners()
	{
		return (m_HSB.getAdjustmentListeners());
	}
	
	public void addHorizontalAdjustmentListener(AdjustmentListener adjustmentListener)
	{
		m_HSB.addAdjustmentListener(adjustmentListener);
	}
	
	public void removeHorizontalAdjustmentListener(AdjustmentListener adjustmentListener)
	{
		m_HSB.removeAdjustmentListener(adjustmentListener);
	}
	
	public AdjustmentListener[] getVerticalAdjustmentListeners()
	{
		return (m_VSB.getAdjustmentListeners());
	}
	
	public void addVerticalAdjustmentListener(AdjustmentListener adjustmentListener)
	{
		m_VSB.addAdjustmentListener(adjustmentListener);
	}
	
	public void removeVerticalAdjustmentListener(AdjustmentListener adjustmentListener)
	{
		m_VSB.removeAdjustmentListener(adjustmentListener);
	}
	
}
