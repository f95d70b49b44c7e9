/*
 * Gives the image model a JPEG format: it picks a JpegDecoder that matches the kind of input given
 * for reading, and it writes JPEG files in two ways. save5DImage renders one plane of the region
 * of interest through a PixelEncoder, applying per-channel display scaling and colour blending.
 * saveCanvasImage takes an RGB BufferedImage that is already rendered and writes it through
 * ImageIO at an explicit quality. registerFileFormat must run before getFileFormat returns
 * anything other than null, because the shared s_FileFormat is set only there. copy5DImage makes
 * an empty JpegImage that carries the common attributes of a source image.
 */
package com.api.image.formats;

import com.api.framework.file.FileUtility;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageBuffer;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.IFiveDImageDecoder;
import com.api.image.formats.codecs.JpegDecoder;
import com.api.image.formats.codecs.SegmentedStream;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.tree.DefaultMutableTreeNode;

public class JpegImage
extends FiveDImage
    implements JpegImageConstants, IFiveDImageDecoder
{
	/**
	 * Stays null until registerFileFormat runs, and that is the only place it is assigned.
	 */
	public static FileFormat s_FileFormat;		// Accessed by FileFormatManager to display the filetype if the file is to be opened.

	private BufferedImage m_PixelImage; 	// Incoming RGB BufferedImage when saving a canvas image.
	private BufferedImage m_DecodedImage;	// RGB BufferedImage as decoded, before transfer to the 5D image buffer.
	private static final int VERSION = 2;

	private Raster	m_Raster;
	/**
	 * Lookup table that clamps a non-negative intensity to the byte range: entries 0 to 255 map to
	 * themselves and entries 256 to 3839 map to 255, so a lookup of 300 gives 255.
	 */
	private static final int PIXEL_CLIPPER[] = new int[3840];

	static
	{
		int i;
 
		for (i = 0; i < 256; i++)
		{
			PIXEL_CLIPPER[i] = i;
		}
		
		for (i = 256; i < PIXEL_CLIPPER.length; i++)
		{
			PIXEL_CLIPPER[i] = 255;
		}
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	public static void registerFileFormat ()
	{
		FileFormatManager fileFormatManager = FileFormatManager.getSharedInstance();
		
		// Failures are only logged, so s_FileFormat may be left null, or set but never registered
		// with the manager.
		try
		{
			// ".jpg" is the default extension used when saving, and both ".jpg" and ".jpeg" are
			// recognised.
			JpegImage.s_FileFormat = new FileFormat (
				"com.api.image.formats.JpegImage",
				"JPEG Image File",
				".jpg",
				new String [] { ".jpg", ".jpeg" });
			JpegImage.s_FileFormat.setDataFormat (true);
			JpegImage.s_FileFormat.setPictureFormat (true);
			fileFormatManager.registerFileFormat (JpegImage.s_FileFormat);
		}
		catch (Exception x)
		{
			Debug.warn ("Exception in registering JpegImage with FileFormatManager.");
		}
		catch (Error x)
		{
			Debug.warn ("Error in registering JpegImage with FileFormatManager.");
		}
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	public JpegImage ()
		throws FailedToAllocateMemoryException
	{
		this._init ();
	}

	public JpegImage (int maxNumZPlanes)
		throws FailedToAllocateMemoryException
	{
		// The plane limit is handed to FiveDImage, and no JPEG-specific setup depends on it.
		super (maxNumZPlanes);
		this._init ();
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	private void _init ()
	{
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	/**
	 * Retrieves this associated file format instance.
	 */
	@Override
	public FileFormat getFileFormat ()
	{
		return JpegImage.s_FileFormat;
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	/**
	 * Creates the JPEG decoder for the given decoder type and input object.
	 */
	@Override
	public void initializeDecoder (IDecoder.DECODER_TYPE eDecoderType, Object inputObject)
		throws UnsupportedDecoderTypeException
	{
		switch (eDecoderType)
		{
		// A URI decoder accepts a String path or a URI. Any other argument class throws instead of
		// leaving the previous decoder in place.
		case URI_DECODER:
			if (inputObject instanceof String)
				m_Decoder = new JpegDecoder (this, (String)inputObject);
			else if (inputObject instanceof URI)
				m_Decoder = new JpegDecoder (this, (URI)inputObject);
			else
				throw new UnsupportedDecoderTypeException ("initializeDecoder() - Unknown argument class sent to URI_DECODER");
			break;
		// A memory decoder needs the whole encoded file as a byte array.
		case MEMORY_DECODER:
			if (inputObject instanceof byte[])
				m_Decoder = new JpegDecoder (this, (byte[])inputObject);
			else
				throw new UnsupportedDecoderTypeException ("initializeDecoder() - Unknown argument class sent to MEMORY_DECODER");
			break;
		case STREAM_DECODER:
			if (inputObject instanceof InputStream)
				m_Decoder = new JpegDecoder (this, (InputStream)inputObject);
			else
				throw new UnsupportedDecoderTypeException ("initializeDecoder() - Unknown argument class sent to STREAM_DECODER");
			break;
		case SEGMENTED_STREAM_DECODER:
			if (inputObject instanceof SegmentedStream)
				m_Decoder = new JpegDecoder (this, (SegmentedStream)inputObject);
			else
				throw new UnsupportedDecoderTypeException ("initializeDecoder() - Unknown argument class sent to SEGMENTED_STREAM_DECODER");
			break;
		default:
			if (eDecoderType == null)				
				throw new UnsupportedDecoderTypeException ("initializeDecoder() - decoder type cannot be null");
			else
				throw new UnsupportedDecoderTypeException ("initializeDecoder() - Unsupported decoder type:" + eDecoderType);
		}
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	/**
	 * Returns TRUE if the associated 5D Image supports the given decoder type.
	 */
	@Override
	public boolean isDecoderSupported (IDecoder.DECODER_TYPE eDecoderType)
	{
		// Only SEGMENTED_STREAM_DECODER reports false, so every other value, null included,
		// reports true.
		boolean ok = true;
		if (eDecoderType == IDecoder.DECODER_TYPE.SEGMENTED_STREAM_DECODER)
			ok = false;
		return ok;
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	@Override
	public void retrieveImageInfo (DefaultMutableTreeNode root)
	{
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	@Override
	public void save5DImage (FiveDImageDataProcessor dataProcessor, RoiBox roiBox, String fullFilename,
		IGenericFileAttributes genericFileAttributes)
		throws FailedToAllocateMemoryException, ErrorProcessingFileException,
			UnsupportedFileFormatException, UnableToCreateFileException, FileNotFoundException, IOException
	{
		// Passes a null canvas, which makes the five-argument overload scale each channel by the
		// file's own min and max, not by on-screen display settings.
		save5DImage (dataProcessor, roiBox, fullFilename, null, genericFileAttributes);
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	public void save5DImage (FiveDImageDataProcessor dataProcessor, RoiBox roiBox, String fullFilename,
		ImageCanvas imageCanvas, IGenericFileAttributes genericFileAttributes)
		throws FailedToAllocateMemoryException, ErrorProcessingFileException,
			UnsupportedFileFormatException, UnableToCreateFileException, FileNotFoundException, IOException
	{
		int i;

		BufferedOutputStream bufferedOutputStream = null;

// Create the appropriate attributes for getting proper pixel intensities from the image buffer.
		ScalingProcessingAttributes[] scalingAttributesArray = new ScalingProcessingAttributes[15];
		
		float fDisplayMin[] = new float[15];
		float fDisplayMax[] = new float[15];
		float fDisplayGamma[] = new float[15];

		try
		{
			try
			{
				// Any failure to open the file is wrapped, so callers see only
				// UnableToCreateFileException, with the cause attached.
				bufferedOutputStream = FileUtility.createBufferedOutputFile (fullFilename);
			}
			catch (Exception x)
			{
				throw new UnableToCreateFileException (x);
			}
			setFullFilename (fullFilename);

			// Only the lowest z plane and time point of the ROI are encoded, so the JPEG holds a
			// single frame even when the ROI spans several planes or times.
			int nZPlaneNum = roiBox.getMinZ ();
			int nTimePointNum = roiBox.getMinTime ();

			PixelEncoder pixelEncoder = createPixelEncoder (dataProcessor, roiBox, bufferedOutputStream);

			PixelEncoder.ColorBlendingMode eColorMode;

			Color[] channelColors;

// Use the image pixel colors as well as the individual channel attributes to create the pixel arrays.
			if (imageCanvas != null)
			{
				// Fills all 15 channel slots from the canvas, so each channel's min, max and gamma
				// match what is shown on screen.
				for (i = 0; i < 15; i++)
				{
					fDisplayMin[i] = imageCanvas.getDisplayMin (i);
					fDisplayMax[i] = imageCanvas.getDisplayMax (i);
					fDisplayGamma[i] = imageCanvas.getDisplayGamma (i);
					scalingAttributesArray [i] = new ScalingProcessingAttributes (fDisplayMin[i], fDisplayMax[i], fDisplayGamma[i]);
				}

				// With a non-palette display the channels blend by their assigned colours, keeping
				// either intensity or colour as the canvas chooses. With a palette display, the
				// canvas colormap is expanded into 256 Color entries instead.
				if (imageCanvas.getPhotometricInterpretation () != ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE)
				{
					if (imageCanvas.getColorBlendingMode () == FiveDImageBuffer.ColorBlendingMode.COLORBLENDING_KEEP_INTENSITY)
						eColorMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY;
					else
						eColorMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR;
					channelColors = getAssignedChannleColorArray ();
				}
				else
				{
					eColorMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_PALETTE;
					// Needs a colormap of at least 256 packed RGB ints, or the loop below throws
					// ArrayIndexOutOfBoundsException.
					int[] palette = imageCanvas.getColormap ();
					channelColors = new java.awt.Color[256];
					for (i = 0; i < 256; i++)
					{
						channelColors[i] = new java.awt.Color (palette[i]);
					}
				}
			}

// Use the file's internal channel colors and attributes to create the pixel arrays.
			else
			{
				// Without a canvas, gamma is fixed at 1.0, so intensities map linearly between the
				// file's channel min and max.
				for (i = 0; i < 15; i++)
				{
					fDisplayMin[i] = getFileChannelMinValue (i);
					fDisplayMax[i] = getFileChannelMaxValue (i);
					scalingAttributesArray [i] = new ScalingProcessingAttributes (fDisplayMin[i], fDisplayMax[i], 1.0f);
				}
				eColorMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR;
				channelColors = getAssignedChannleColorArray ();
			}
			// Writes chunky unsigned-byte RGB with JPEG encoding, mapping each channel through its
			// display min and max before blending.
			pixelEncoder.writeRGBFrameToDestinationFile (PixelEncoder.PLANAR_CONFIGURATION_CHUNKY, channelColors, scalingAttributesArray, eColorMode,
				PixelTransform.TransformMethod.TRANSFORM_METHOD_DISPLAY_MINMAX, DataProcessor.DATATYPE_UBYTE, false, PixelEncoder.JPEG_ENCODING,
				nZPlaneNum, nTimePointNum, genericFileAttributes);
		}
		finally
		{
			// Runs on success and on failure. The stream is still null only when opening the file
			// failed.
			if (bufferedOutputStream != null)
			{
				bufferedOutputStream.flush ();
				bufferedOutputStream.close ();
			}
		}
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	public boolean saveCanvasImage (BufferedImage bufferedImage,
		String fullFilename, float jpegQuality)
		throws UnableToCreateFileException, IOException
	{
		BufferedOutputStream bufferedOutputStream = null;

		try
		{
			// The image size recorded on this object comes from the canvas image, not from any 5D
			// data.
			m_PixelImage = bufferedImage;
			setImageWidth (m_PixelImage.getWidth ());
			setImageHeight (m_PixelImage.getHeight ());

			try
			{
				bufferedOutputStream = FileUtility.createBufferedOutputFile (fullFilename);
			}
			catch (Exception x)
			{
				throw new UnableToCreateFileException (x);
			}

			setFullFilename (fullFilename);
			// Progress goes from not busy at 0 percent to 100 percent in the outer finally, with
			// nothing in between.
			setProgressBusy (false);
			setProgressPercentDone (0);

// Copy the canvas image into a TYPE_INT_RGB image before writing it as JPEG.
			BufferedImage outputBufferedImage = new BufferedImage (m_PixelImage.getWidth (),
				m_PixelImage.getHeight (), BufferedImage.TYPE_INT_RGB);

			// An identity bilinear transform only copies pixels. Filtering into a TYPE_INT_RGB
			// target turns any source layout, an alpha one included, into plain three-channel RGB
			// for the JPEG writer.
			AffineTransform xform = new AffineTransform ();

			AffineTransformOp transOp =
				new AffineTransformOp (xform, AffineTransformOp.TYPE_BILINEAR);

			transOp.filter (m_PixelImage, outputBufferedImage);
			// Takes the first registered JPEG writer. next() throws NoSuchElementException if
			// ImageIO has none.
			ImageWriter jpegWriter = ImageIO.getImageWritersByFormatName ("jpg").next ();
			ImageWriteParam writeParam = jpegWriter.getDefaultWriteParam ();
			// Explicit mode is needed, or setCompressionQuality throws. The quality must lie in
			// 0.0 to 1.0, where higher values mean less compression.
			writeParam.setCompressionMode (ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionQuality (jpegQuality);
			ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream (bufferedOutputStream);
			try
			{
				jpegWriter.setOutput (imageOutputStream);
				jpegWriter.write (null, new IIOImage (outputBufferedImage, null, null), writeParam);
			}
			finally
			{
				jpegWriter.dispose ();
				imageOutputStream.close ();
			}
		}
		finally
		{
			if (bufferedOutputStream != null)
			{
				bufferedOutputStream.flush ();
				bufferedOutputStream.close ();
			}
			// Progress is reported as 100 percent even when the save failed with an exception.
			setProgressPercentDone (100);
		}
		return true;
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	@Override
	public boolean isValidImage (String filename)
	{
		// Reports false for every filename, whatever the file holds.
		return false;
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	@Override
	public int getVersion ()
	{
		return JpegImage.VERSION;
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	public void setDecodedImage (BufferedImage bufferedImage)
	{
		// Holds the decoded RGB image until it is moved into the 5D image buffer.
		m_DecodedImage = bufferedImage;
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	public BufferedImage getDecodedImage ()
	{
		return m_DecodedImage;
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	public void setImageRaster (Raster raster)
	{
		m_Raster = raster;
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	public Raster getImageRaster ()
	{
		return m_Raster;
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *


	public static JpegImage copy5DImage (FiveDImageDataProcessor dataProcessor, RoiBox roiBox)
		throws FailedToAllocateMemoryException
	{
		FiveDImage fiveDImage;
		// Carries no pixel data; only the common attributes are copied into it below.
		JpegImage jpegImage = new JpegImage ();

// Handle the special case that the data processor is itself the source image.
		if (dataProcessor instanceof FiveDImage)
			fiveDImage = (FiveDImage)dataProcessor;
		else
			fiveDImage = dataProcessor.getDestinationImage ();
		
		if (fiveDImage != null)
			FiveDImage.cloneCommonAttributes (fiveDImage, roiBox, jpegImage);
		else
		{
			// With no source image the caller receives null, not an empty JpegImage.
			jpegImage = null;
			Debug.warn ("JpegImage::copy5DImage() - Failed to copy null source image.");
		}
		return jpegImage;
	}


// * * * * * * * * * * * * * * * * * * * * * * * * * * *
  
  
}
