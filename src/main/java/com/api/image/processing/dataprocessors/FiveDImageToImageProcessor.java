package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageBuffer;
import com.api.image.FiveDImageBufferFrame;
import com.api.image.ImageEvent;
import com.api.image.ImageListener;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;

import java.awt.Color;
import java.io.IOException;

/**
 * The FiveDImageToImageProcessor abstract class implements a data processor whose source can be a
 * FiveDImageDataProcessor, and whose data buffer is a Java BufferedImage object.
 */
public abstract class FiveDImageToImageProcessor extends DataProcessor
	implements Cloneable
{
	/**
	 * Enum defining possible photometric interpretations for monochrome
	 * image data buffers including color palette and black and white transparency.
	 */
	public enum ImageBufferPhotometricInterp
	{
		/**
		 * Order matters if ordinal() is relied on. UNKNOWN is first so that it is the lowest
		 * ordinal.
		 */
		PHOTOINTERPRETATION_UNKNOWN, PHOTOINTERPRETATION_MONOCHROME, PHOTOINTERPRETATION_BW, PHOTOINTERPRETATION_PALETTE
	}

	/** The source FiveDImage object for the process 5D image. */
	private FiveDImage m_Src5DImage;

	/** An image listener for the source image. */
	private ImageListener m_ImageListener;
	
	/**
	 * Constructor for processes that retrieve their source data from a FiveDImage class.
	 * @param processorName the processor name.
	 */
	public FiveDImageToImageProcessor(String processorName)
	{
		// No source is attached here. Subclasses call startImageListening to attach one.
		super(processorName);
	}

	/**
	 * Get the buffered image frame for this source listener.
	 * @return the buffered image frame for this source listener.
	 */
	public abstract FiveDImageBufferFrame getBufferedImageFrame();
	
	/**
	 * Set the image for the data processor.
	 * @param image the image for the data processor.
	 */
	public abstract void set5DImage(FiveDImage image);

	/**
	 * Get the image for the data processor.
	 * @return the image for the data processor.
	 */
	public abstract FiveDImage get5DImage();

	/**
	 * Set the display size of this data processor destination image.
	 * @param x the x dimension of this data processor destination image.
	 * @param y the y dimension of this data processor destination image.
	 */
	public abstract void setDisplaySize(int x, int y);

	/**
	 * Get the display width of the processed image.
	 * This represents the part of the image viewable from the data processor.
	 * @return the display width.
	 */
	public abstract int getDisplayWidth();

	/**
	 * Get the display height of the processed image.
	 * This represents the part of the image viewable from the data processor.
	 * @return the display height.
	 */
	public abstract int getDisplayHeight();
	
	/**
	 * Get the number of offscreen pixels of the processed image on the x axis.
	 * This property defines that part of the image that is not viewable in 
	 * the data processor and can be scrolled into view.
	 * @return the number of offscreen pixels of the processed image on the x axis.
	 */
	public abstract int getOffscreenPixelsX();
	
	/**
	 * Get the number of offscreen pixels of the processed image on the y axis.
	 * This property defines that part of the image that is not viewable in 
	 * the data processor and can be scrolled into view.
	 * @return the number of offscreen pixels of the processed image on the y axis.
	 */
	public abstract int getOffscreenPixelsY();
	
	/**
	 * Set the pixel position of the processed image in the viewable data processor window.
	 * This allows the image to be scrolled to different position in the window.  The
	 * x, y position represent the position of the center of the image relative
	 * to the processor window.
	 * @param x the x value of the processed image position in the viewable data processor window.
	 * @param y the y value of the processed image position in the viewable data processor window.
	 */
	public abstract void setImagePosition(int x, int y);

	/**
	 * Get the x value of the position of the processed image in the viewable data processor window.
	 * This represents the pixel position of the center of the image in processor window coordinates.
	 * @return the x value of the processed image position in the viewable data processor window.
	 */
	public abstract int getImagePositionX();
	
	/**
	 * Get the y value of the position of the processed image in the viewable data processor window.
	 * This represents the pixel position of the center of the image in processor window coordinates.
	 * @return the y value of the processed image position in the viewable data processor window.
	 */
	public abstract int getImagePositionY();
	
	/**
	 * Set the scaling for rendering the data processor image.
	 * @param scaling the scaling for rendering the data processor image.
	 */
	public abstract void setScaling(float scaling);

	/**
	 * Get the scaling for rendering the data processor image or the rendered Java BufferedImage dimensions
	 * to the underlying FiveDImage dimensions.
	 * @return the scaling for rendering the data processor image.
	 */
	public abstract float getScaling();

	/**
	 * Return a value indicating whether or not the image in the destination buffer should be 
	 * rendered from the underlying processed FiveDImage.
	 * @return true if the image in the destination buffer should be rendered.
	 */
	public abstract boolean isImageRendered();
	
	/**
	 * Set a boolean flag indicating whether or not the colormap should be reversed 
	 * when rendering the image.
	 * @param reverseColorMap a boolean flag indicating whether or not the colormap should be reversed
	 * when rendering the image.
	 */
	public abstract void setReverseColorMap(boolean reverseColorMap);

	/**
	 * Return a boolean flag indicating whether or not the colormap should be reversed when
	 * rendering the image.
	 * @return a boolean flag indicating whether or not the colormap should be reversed when
	 * rendering the image.
	 */
	public abstract boolean isReverseColorMap();
	
	/**
	 * Get the color blending mode used for rendering each pixel in a pseudocolor image.
	 * @return the color blending mode used for rendering each pixel in a pseudocolor image.
	 */
	public abstract FiveDImageBuffer.ColorBlendingMode getColorBlendingMode();

	/**
	 * Set the color blending mode used for rendering each pixel in a pseudocolor image.
	 * @param colorBlendingMode the color blending mode used for rendering each pixel in a pseudocolor image.
	 */
	public abstract void setColorBlendingMode(FiveDImageBuffer.ColorBlendingMode colorBlendingMode);

	/**
	 * Set the colormap used to display monochrome images.  This is not used for interleaved RGB images.
	 * @param colormap the color map values.
	 */
	public abstract void setColormap(int[] colormap);

	/**
	 * Get the colormap used to display pseudoRGB images.
	 * @return the colormap used to display pseudoRGB images.
	 */
	public abstract int[] getColormap();
	
	/**
	 * Get a flag that indicates whether or not the colormap has changed since
	 * the image was rendered.
	 * @return the colormap changed flag that indicates whether or not the colormap has changed since
	 * the image was rendered.
	 */
	public abstract boolean hasColormapChanged();

	/**
	 * Set the photometric interpretation (interpretation of pixel color) of the image buffer.
	 * @param imageBufferPI the photometric interpretation of the image render buffer.
	 */
	public abstract void setPhotometricInterpretation(ImageBufferPhotometricInterp imageBufferPI);

	/**
	 * Get the photometric interpretation (interpretation of pixel color) of the image buffer.
	 * @return the photometric interpretation of the image render buffer.
	 */
	public abstract ImageBufferPhotometricInterp getPhotometricInterpretation();
	
	/**
	 * Set the canvas background color when rendering pixels.
	 * @param backgroundColor the canvas background color when rendering pixels.
	 */
	public abstract void setCanvasBackgroundColor(Color backgroundColor);

	/**
	 * Render the monochrome or RGB pixels to the data processor output buffer.
	 * @exception ErrorProcessingFileException error opening the file so that it can be mapped to memory.
	 * @exception FailedToAllocateMemoryException failed to allocate enough memory to perform a required conversion.
	 * @exception IOException Signals that an I/O exception has occurred.
	 */
	public abstract void renderPixels()
		throws ErrorProcessingFileException,
		FailedToAllocateMemoryException, IOException;

	/**
	 * Render the monochrome or RGB pixels to the data processor output buffer..
	 * @param wSrcDestDisplacement the horizontal displacement of the rendered image buffer from the center.
	 * @param hSrcDestDisplacement the vertical displacement of the rendered image buffer from the center.
	 * @exception ErrorProcessingFileException error opening the file so that it can be mapped to memory.
	 * @exception FailedToAllocateMemoryException failed to allocate enough memory to perform a required conversion.
	 * @exception IOException Signals that an I/O exception has occurred.
	 */
	public abstract void renderPixels(int wSrcDestDisplacement, int hSrcDestDisplacement)
		throws ErrorProcessingFileException,
		FailedToAllocateMemoryException, IOException;

	/**
	 * Get the data processor source image.
	 * @return the data processor source image.
	 */
	public synchronized FiveDImage DataProcessorSourceImage()
	{
		// Synchronized only against other synchronized methods. startImageListening and
		// stopImageListening write this field without a lock.
		return m_Src5DImage;
	}

	/**
	 * Helper method for subclasses to start listening to the image.
	 * @param image the image to listener for events from.
	 */
	protected void startImageListening(FiveDImage image)
	{
		//  Get the source image.
		m_Src5DImage = image;

		//  Watch for changes to the source image.
		if(m_Src5DImage != null)
		{
			//  Create a image listener.
			m_ImageListener =
				new ImageListener()
				{
					// Every event currently reaches the empty default case, so the source image
					// can fire into this processor without effect.
					public void imageChanged(ImageEvent event)
					{
						//  No event types are handled yet.
						switch(event.getID())
						{
							// Event cases added here will run on the thread that fires the source
							// image event.
							default :
							{
							}
						}
					}
				};

			//  Add the image listener to the source image.
			m_Src5DImage.addImageListener(m_ImageListener);
		}
	}

	/**
	 * Helper method for subclasses to stop listening to the image.
	 */
	protected void stopImageListening()
	{
		//  Stop listening to source image.
		if(m_Src5DImage != null && m_ImageListener != null)
		{
			// The listener is removed before the fields are cleared, so the old image stops
			// referring to this processor.
			m_Src5DImage.removeImageListener(m_ImageListener);
		}

		//  Null source image.
		m_Src5DImage = null;
		// Both fields end null, so repeated calls do nothing.
		m_ImageListener = null;
	}

	/**
	 * Clone the object.
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		//  Clone the object.
		DataProcessor dp = null;
		try
		{
			// This is a shallow copy, so the clone shares m_Src5DImage and m_ImageListener with
			// the original. A listener stopped on the clone is also removed for the original.
			dp = (DataProcessor)super.clone();
		}
		catch(Exception e)
		{
			Debug.warn(this, "clone() - Exception cloning data processor.", e);
		}

		// Returns null when cloning throws. The exception is only logged.
		return dp;
	}
}
