package com.api.image.formats;

import com.api.framework.file.FileUtility;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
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
import com.api.image.formats.codecs.PhotoshopDecoder;
import com.api.image.formats.codecs.SegmentedStream;
import com.api.image.formats.photoshop.ImageResourceBlock;
import com.api.image.formats.photoshop.ResolutionInfoResourceBlock;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class PhotoshopImage extends FiveDImage implements PhotoshopImageConstants, IFiveDImageDecoder
{

	public static FileFormat s_FileFormat = null;

	// File header data
	private int m_Mode;
	private int m_Depth;
	private int m_Compression;
	private int m_NumIRBs;
	private int m_NumLayeredChannels;
	private int  m_ColorModeDataSize;
	private int  m_ImageResourcesDataSize;
	private int m_LayerMaskDataSize;

	private Vector<ImageResourceBlock> m_IRBArray;

	private long m_PixelDataOffset;
	private long m_ImageDataSize;
	
	private byte [] m_FileHeaderBuffer;
	private byte [] m_ColorModelDataBuffer;
	private byte [] m_LayerMaskBuffer;
	
	private int [] m_RLELineSizeArray;
	private int [] m_RLELineOffsetArray;
	
	private int m_ColorModelDataSize;
	private int m_ImageResouceSize;
	private int m_LayerMaskSize;
	
	private static final int  VERSION = 1;
	
	
	/**
	 * This static method is used to register file format specific behavior with the the global
	 * FileFormatManager.  Failures are logged as warnings.
	 *
	 */
	public  static void registerFileFormat ()
	{
	    FileFormatManager fileFormatMgr = FileFormatManager.getSharedInstance();
		
		try
		{
			// Intialize the decoder attributes and register it.
			s_FileFormat = new FileFormat ("com.api.image.formats.PhotoshopImage", FILE_FORMAT_NAME, ".psd", new String[] {".psd"});
			s_FileFormat.setDataFormat (false);
			s_FileFormat.setPictureFormat (true);
			s_FileFormat.setReadable (true);
			
			// Register the format.
			fileFormatMgr.registerFileFormat  (s_FileFormat);
		}
		catch (Exception e)
		{
			// Failed to create PhotoshopImage Image object for use with FileFormatManager.
			Debug.warn("Exception in registering PhotoshopImage with FileFormatManager.");
		}
		catch (Error e)
		{
			Debug.warn("Error in registering PhotoshopImage with FileFormatManager.");
		}
	} // END: registerFileFormat --------------------------------------------------

	
    /**
     * Constructor for a 5D image.  This method allocates a PhotoshopImage to be used as an object.
     *
     * @param  None
     *
     * @return None.
     */
    public PhotoshopImage () throws FailedToAllocateMemoryException
    {
    	super();
    	_init();
    } // END: Constructor ---------------------------------------------------------------------
    
    /**
     * Constructor for a 5D image.  This method allocates a PhotoshopImage to be used as an object.
     *
     * @param  int tag
     *
     * @return None.
     */
    public PhotoshopImage (int tag) throws FailedToAllocateMemoryException
    {
    	super(tag);
    	_init();
    } // END: Constructor ---------------------------------------------------------------------
    
    
    private void _init()
    {
    	m_IRBArray = new Vector<>();
    	
		m_FileHeaderBuffer = null;
		m_ColorModelDataBuffer = null;
		m_LayerMaskBuffer = null;
		
		m_ColorModelDataSize = 0;
		m_ImageResouceSize = 0;
		m_LayerMaskSize = 0;
		
    	return;
    }
    
    public FileFormat getFileFormat ()
    {
    	return s_FileFormat;
    } // END: getFileFormat -------------------------------------------------------------------

    
    /**
	 * This will initialize a specific 5D Image decoder implementation.
	 *
	 * @param param				  DECODER_TYPE  decoder_type
		@param param				  Object        obj
	 *
	 * @return None.
	 */
	public void initializeDecoder (IDecoder.DECODER_TYPE decoderType, Object obj) throws UnsupportedDecoderTypeException
	{
		// Initialize the current Decoder.
		switch (decoderType)
		{
			case STREAM_DECODER:
				if (obj instanceof InputStream)
				{
					m_Decoder = new PhotoshopDecoder (this, (InputStream)obj);
				}
				else
				{
					throw new UnsupportedDecoderTypeException ("initializeDecoder() - Unknown argument class sent to STREAM_DECODER");
				}
				break;

			case SEGMENTED_STREAM_DECODER:
				if (obj instanceof SegmentedStream)
				{
					m_Decoder = new PhotoshopDecoder (this, (SegmentedStream)obj);
				}
				else
				{
					throw new UnsupportedDecoderTypeException ("initializeDecoder() - Unknown argument class sent to SEGMENTED_STREAM_DECODER");
				}
				break;

			case MEMORY_DECODER:
				if (obj instanceof byte[])
				{
					m_Decoder = new PhotoshopDecoder (this, (byte[])obj);
				}
				else
				{
					throw new UnsupportedDecoderTypeException ("initializeDecoder() - Unknown argument class sent to MEMORY_DECODER");
				}
				break;

			case URI_DECODER:
				if (obj instanceof String)
				{
					m_Decoder = new PhotoshopDecoder (this, (String)obj);
				}
				else if (obj instanceof URI)
				{
					m_Decoder = new PhotoshopDecoder (this, (URI)obj);
				}
				else
				{
					throw new UnsupportedDecoderTypeException ("initializeDecoder() - Unknown argument class sent to URI_DECODER");
				}
				break;

			default:
				// A switch on a null enum throws NullPointerException before reaching default, so
				// this null branch is never taken from the switch.
				if (decoderType == null)
				{
					throw new UnsupportedDecoderTypeException ("initializeDecoder() - decoder type cannot be null");
				}
				else
				{
					throw new UnsupportedDecoderTypeException ("initializeDecoder() - Unsupported decoder type:" + decoderType);
				}
		}
	} // END: initializeDecoder ------------------------------------------------------------------------

    
    /**
	 * This checks to see if the given DECODER_TYPE is supported.
	 *
	 * @param param DECODER_TYPE decoderType.
	 *
	 * @return true if the given decoder is supported.
     */
	public boolean isDecoderSupported (IDecoder.DECODER_TYPE decoderType)
	{
		boolean retFlag = true;

		// Only the segmented stream type is reported as unsupported, yet initializeDecoder still
		// accepts a SegmentedStream.
		if (decoderType == IDecoder.DECODER_TYPE.SEGMENTED_STREAM_DECODER) retFlag = false;

		return retFlag;
	} // END: isDecoderSupported  ----------------------------------------------------------------------



	/**
	 * This copies a PhotoshopImage object. This will generate a new object.
	 *
	 * @param param FiveDImageDataProcessor source
	 * @param param RoiBox                  region
	 *
	 * @return PhotoshopImage the new object.
	 */
	public static PhotoshopImage copy5DImage(FiveDImageDataProcessor source, RoiBox region)  throws FailedToAllocateMemoryException
	{
		FiveDImage fiveDImage;
		PhotoshopImage destImage = new PhotoshopImage();

		if (source instanceof FiveDImage)
		{
			// Use the source image as a basis for transfer.
			fiveDImage = (FiveDImage)source;
		}
		else
		{
			// Use the destination image as a basis for transfer.
			fiveDImage = source.getDestinationImage();
		}
		
		if (fiveDImage != null)
		{
			FiveDImage.cloneCommonAttributes (fiveDImage, region, destImage);
		}
		else
		{
			// When neither the source nor its destination image is available, null is returned
			// instead of a partly filled image.
			destImage = null;
			Debug.warn("PhotoshopImage::copy5DImage() - Failed to copy null source image.");
		}

		return destImage;
	} // END: copy5DImage -------------------------------------------------------------------------


	public void save5DImage (FiveDImageDataProcessor source, RoiBox region, String fileName, IGenericFileAttributes attribs)  throws FailedToAllocateMemoryException,
																															ErrorProcessingFileException,
																															UnsupportedFileFormatException,
																															UnableToCreateFileException,
																															FileNotFoundException,
																															IOException
	{
		save5DImage(source, region, fileName, null, attribs);
	}
	
	/**
	 * This method can be used to save a PhotoshopImage Image.
	 * If a canvas is given, its display settings are used for scaling; otherwise the
	 * source file attributes are used.
	 *
	 * @param param FiveDImageDataProcessor source.
	 * @param param RoiBox                  region.
	 * @param param String                  fileName.
	 * @param param ImageCanvas             canvas.
	 * @param param IGenericFileAttributes  attribs.
	 *
	 * @return None.
	 */
	public void save5DImage (FiveDImageDataProcessor source, RoiBox region, String fileName, ImageCanvas canvas, IGenericFileAttributes attribs)
		throws FailedToAllocateMemoryException,
			   ErrorProcessingFileException,
			   UnsupportedFileFormatException,
			   UnableToCreateFileException,
			   FileNotFoundException,
			   IOException
	{
		BufferedOutputStream bos = null;
		PixelEncoder rgbFileProcessor;
		int compressionFactor  = 0;
			
		PixelEncoder.ColorBlendingMode blendingMode;
		
		Color [] colorArray = null;
		// Fifteen slots are filled in both branches below, one per channel index from 0 to 14.
		ScalingProcessingAttributes [] scalingAttributeArray = new ScalingProcessingAttributes[15];
		
		float displayMin = 0.0F;
		float displayMax = 0.0F;
		float displayGamma = 1.0F;
		
		try
		{
			try
			{
				// Any failure while creating the file is rethrown as UnableToCreateFileException;
				// the finally block then finds bos null and closes nothing.
				bos = FileUtility.createBufferedOutputFile (fileName);
			}
			catch (Exception e)
			{
				throw new UnableToCreateFileException(e);
			}
	
			// Update last saves file name.
			this.setFullFilename (fileName);

			int minZ = region.getMinZ();
			int minT = region.getMinTime();

			rgbFileProcessor = createPixelEncoder (source, region, bos);
			
			
			// Check if canvas is available and create processing attributes accordingly
			if (canvas != null)
			{
				for (int i = 0; i < 15; i++)
				{
					displayMin = canvas.getDisplayMin(i);
					displayMax = canvas.getDisplayMax(i);
					displayGamma = canvas.getDisplayGamma(i);
					scalingAttributeArray[i] = new ScalingProcessingAttributes(displayMin,displayMax,displayGamma);
				}
					
				if (canvas.getPhotometricInterpretation() != ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE)
				{
					// Get appropriate blending mode.
					if(canvas.getColorBlendingMode() == FiveDImageBuffer.ColorBlendingMode.COLORBLENDING_KEEP_INTENSITY)
					{
						blendingMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY;
					}
					else
					{
						blendingMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR;
						
					}
					// Use assigned channel colors
					colorArray = this.getAssignedChannleColorArray();
				}
				else
				{
					blendingMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_PALETTE;
					
					// Create color palette
					int [] colorMapArray = canvas.getColormap();
					// A palette always has 256 entries, so canvas.getColormap() must return at
					// least 256 values or the loop throws ArrayIndexOutOfBoundsException.
					colorArray = new Color[256];
					for (int i = 0; i < 256; i++)
					{
						colorArray[i] = new Color(colorMapArray[i]);
					}
				}
			}
			else
			{
				// No canvas available, use source file processing attributes
				
				for (int i = 0; i < 15; i++)
				{
					displayMin = getFileChannelMinValue(i);
					displayMax = getFileChannelMaxValue(i);
					// With no canvas, gamma stays at its initial 1.0 and only min and max come
					// from the file channel values.
					scalingAttributeArray[i] = new ScalingProcessingAttributes(displayMin,displayMax,displayGamma);
				}
				
				// Use assigned channel colors
					blendingMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR;
					colorArray = this.getAssignedChannleColorArray();
			}
			
			// Data type 2 pairs with the 8-bit depth written into the header below; setPixelDepth
			// maps depth 8 to type 2 and depth 16 to type 4.
			setDestinationDataType(DataProcessor.DATATYPE_UBYTE);
			
			 
			// The image must be an RGB image.  Set color mode.
		     setMode(PS_COLORMODE_RGB);
			
			     setProgressBusy(false);
		         setProgressPercentDone(0);
		
			
		         // Create PhotoshopTM file header
		 		_createPopulatedFileHeader(3, 8);
		 		// The header is always 26 bytes: 4-byte signature, version at 4, six zero bytes at
		 		// 6..11, channels at 12, height at 14, width at 18, depth at 22 and mode at 24.
		 		bos.write (m_FileHeaderBuffer, 0, PS_HEADER_SIZE);
		 		setProgressPercentDone(10);
		 		
		 		// Create PhotoshopTM color mode data.
		 		_writeColorModeData (bos);
		 		setProgressPercentDone(15);
		 		
		 		// Create PhotoshopTM image resource data.
		 		ResolutionInfoResourceBlock irb = new ResolutionInfoResourceBlock();
		 		// Each save appends another block to m_IRBArray, and nothing here clears the list,
		 		// so saving the same object twice writes every earlier block again and the
		 		// resource section grows with each save.
		 		addImageResourceBlock (irb);
		 		_writeImageResourceData(bos);
		 		setProgressPercentDone(20);
		 		
		 		// Create PhotoshopTM layer and mask data.
		 		_writeLayerMaskData (bos);
		 		setProgressPercentDone(25);
		 		
		 		// Write the compression mode (raw data).
		 		byte [] byteHex8 = new byte[8];
		 		// Compression 0 means raw pixel data; only the first two bytes of the 8-byte
		 		// scratch buffer are written.
		 		m_ByteArrayIO.writeUShort(PS_COMPRESSION_NONE,0,byteHex8);
		 		bos.write (byteHex8, 0, 2);
		
		       

			// The pixel data must follow the compression word directly, so this call has to come
			// after every section above has been written in order.
			rgbFileProcessor.writeRGBFrameToDestinationFile(PixelEncoder.PLANAR_CONFIGURATION_PLANAR, colorArray, scalingAttributeArray,
													 blendingMode, PixelTransform.TransformMethod.TRANSFORM_METHOD_DISPLAY_MINMAX,
										 			 DataProcessor.DATATYPE_UBYTE, false, compressionFactor, minZ, minT, attribs);
		}
		finally
		{
			// Flushing and closing here also runs when a write fails partway, so the stream is
			// released even though the file may be left truncated.
			if (bos != null)
			{
				bos.flush();
	            bos.close();
	            bos = null;
			}
		}
	} // END: save5DImage --------------------------------------------------------------------------
	
	
	public void saveCanvasImage (ImageCanvas canvas, String filename) throws FailedToAllocateMemoryException,
																			 ErrorProcessingFileException,
																			 UnableToCreateFileException,
																			 FileNotFoundException,
																			 IOException
	{
		BufferedOutputStream bos = null;
		
		// This replaces the byte writer before anything is written, so every multi-byte field in
		// this save goes through the ByteArrayIOSwapped instance.
		m_ByteArrayIO  = new ByteArrayIOSwapped();
		
		try
		{
			// Get image copy
			BufferedImage img = canvas.getImageCopy();
			
			// The image must be an RGB image.  Set color mode.
		     setNumChannels(3);
		     setMode(PS_COLORMODE_RGB);
		     // Mode 3 gives three channels labelled R, G and B with red, green and blue colours;
		     // both values must already be set when the header is built.
		     _updateChannelsFromMode();
		     
		     // Set image attributes
		     setImageWidth (canvas.getCanvasWidth());
		     setImageHeight (canvas.getCanvasHeight());
		     
		     setDestinationDataType(DataProcessor.DATATYPE_UBYTE);
			
			try
			{
				bos = FileUtility.createBufferedOutputFile (filename);
			}
			catch (Exception e)
			{
				throw new UnableToCreateFileException(e);
			}
	
			// Update last saves file name.
			this.setFullFilename (filename);
			
			setProgressBusy(false);
	        setProgressPercentDone(0);
			
	        // Create PhotoshopTM file header
			_createPopulatedFileHeader(3, 8);
			bos.write (m_FileHeaderBuffer, 0, PS_HEADER_SIZE);
			setProgressPercentDone(10);
			
			// Create PhotoshopTM color mode data.
			_writeColorModeData (bos);
			setProgressPercentDone(15);
			
			// Create PhotoshopTM image resource data.
			ResolutionInfoResourceBlock irb = new ResolutionInfoResourceBlock();
			addImageResourceBlock (irb);
			_writeImageResourceData(bos);
			setProgressPercentDone(20);
			
			// Create PhotoshopTM layer and mask data.
			_writeLayerMaskData (bos);
			setProgressPercentDone(25);
			
			// Write image pixel data
			_writeBufferedImagePixelData(img, bos);
	        
		}
		finally
		{
			// Close stream
			if (bos != null)
			{
				bos.flush();
	            bos.close();
	            bos = null;
			}
			
			// Progress is reported as 100 even when the save ends with an exception.
			setProgressPercentDone(100);
		}
	} // END: saveCanvasImage ---------------------------------------------------------------------
	
	
	/**
	 * This will add an image resource block the list of IRBs
	 *
	 * @param param ImageResourceBlock irb
	 *
	 * @return None
     */
	public void addImageResourceBlock(ImageResourceBlock irb)
	{
		m_IRBArray.add (irb);
	} // END: addImageResourceBlock ----------------------------------------------------------------------

	
	/**
	 * This method can be used to retrieve the Photoshop image information and displays
	 * it in tree structure.
	 *
	 * @param param DefaultMutableTreeNode node.
	 *
	 * @return None.
	 */
	public void retrieveImageInfo (DefaultMutableTreeNode Node)
	{
		DefaultMutableTreeNode newNode;
		DefaultMutableTreeNode newDataNode;
	
		newNode = new DefaultMutableTreeNode("Photoshop Properties");
		newNode.setAllowsChildren (true);
		Node.add (newNode);
		
		//////////////////////////////
		newDataNode = new DefaultMutableTreeNode("File Header");
		newNode.add(newDataNode);
		newDataNode.add(new DefaultMutableTreeNode("Signature: 8BPS"));
		newDataNode.add(new DefaultMutableTreeNode("Version: 1"));
		newDataNode.add(new DefaultMutableTreeNode("Channels: "+ getNumLayeredChannels()));
		newDataNode.add(new DefaultMutableTreeNode("Rows: "+ getImageHeight()));
		newDataNode.add(new DefaultMutableTreeNode("Columns: "+ getImageWidth()));
		newDataNode.add(new DefaultMutableTreeNode("Depth: "+ getPixelDepth()));
		newDataNode.add(new DefaultMutableTreeNode("Mode: "+ getMode()));
		//////////////////////////////
		
		//////////////////////////////
		newDataNode = new DefaultMutableTreeNode("Color Mode Data");
		newNode.add(newDataNode);
		newDataNode.add(new DefaultMutableTreeNode("Data Size: "+ getColorModeDataSize()));
		//////////////////////////////
		
		//////////////////////////////
		newDataNode = new DefaultMutableTreeNode("Image Resources Data");
		newNode.add(newDataNode);
		int irdSize = getImageResourcesDataSize();
		newDataNode.add(new DefaultMutableTreeNode("Data Size: "+ irdSize));
		
		if ( irdSize > 0 )
		{
			int numIrbs = m_IRBArray.size();
			ImageResourceBlock irb;
			
			for (int i=0; i<numIrbs; i++)
			{
				irb = m_IRBArray.elementAt(i);
				
				if (irb instanceof ResolutionInfoResourceBlock)
				{
					ResolutionInfoResourceBlock r_irb = (ResolutionInfoResourceBlock)irb;
					
					DefaultMutableTreeNode r_irbNode = new DefaultMutableTreeNode ("Resolution Info");
					newDataNode.add(r_irbNode);
					
					r_irbNode.add(new DefaultMutableTreeNode("Horizontal Resolution: "+ r_irb.getHorizontalResolution()));
					r_irbNode.add(new DefaultMutableTreeNode("Horizontal Resolution Units: "+ r_irb.getHorizontalResolutionUnits()));
					r_irbNode.add(new DefaultMutableTreeNode("Width Units: "+ r_irb.getWidthUnits()));
					r_irbNode.add(new DefaultMutableTreeNode("Vertical Resolution: "+ r_irb.getVerticalResolution()));
					r_irbNode.add(new DefaultMutableTreeNode("Vertical Resolution Units: "+ r_irb.getVerticalResolutionUnits()));
					r_irbNode.add(new DefaultMutableTreeNode("Height Units: "+ r_irb.getHeightUnits()));
				}
			}
		}
		//////////////////////////////
		
		//////////////////////////////
		newDataNode = new DefaultMutableTreeNode("Layer and Mask Data");
		newNode.add(newDataNode);
		int lmSize = getLayerAndMaskDataSize();
		newDataNode.add(new DefaultMutableTreeNode("Data Size: "+ lmSize));
		//////////////////////////////
		
		//////////////////////////////
		newDataNode = new DefaultMutableTreeNode("Image Data");
		newNode.add(newDataNode);
		newDataNode.add(new DefaultMutableTreeNode("Compression: "+ getCompression()));
		newDataNode.add(new DefaultMutableTreeNode("Image Data Size: "+ getPixelDataSize()));
	} // END: retrieveImageInfo ---------------------------------------------------------------------

	
	/**
	 * This will create the PSD file header.
	 *
	 * @param param int numChannels
	 * @param param int numPixelBits
	 *
	 * @return None.
	 */
	private void _createPopulatedFileHeader (int numChannels, int numPixelBits)
	{
		// Create byte array to store the file header.
		m_FileHeaderBuffer = new byte[PS_HEADER_SIZE];

		// Set the array to 0x0.
		for (int i = 0; i < PS_HEADER_SIZE; i++ )
			m_FileHeaderBuffer[i] = 0x0;

		// Write the the file header.
		InterfaceByteArrayIO.writeString (PS_HDR_SIGNATURE_VALUE, PS_HDR_SIGNATURE_OFFSET, m_FileHeaderBuffer);
		m_ByteArrayIO.writeUShort (PS_HDR_VERSION_VALUE, PS_HDR_VERSION_OFFSET, m_FileHeaderBuffer);
		m_ByteArrayIO.writeUShort (0, PS_HDR_RESERVED_OFFSET, m_FileHeaderBuffer);
		m_ByteArrayIO.writeUShort (0, 8, m_FileHeaderBuffer);
		m_ByteArrayIO.writeUShort (0, 10, m_FileHeaderBuffer);
		m_ByteArrayIO.writeUShort (numChannels, PS_HDR_CHANNELS_OFFSET, m_FileHeaderBuffer);
		m_ByteArrayIO.writeInt (this.getImageHeight(), PS_HDR_ROWS_OFFSET, m_FileHeaderBuffer);
		m_ByteArrayIO.writeInt (this.getImageWidth(), PS_HDR_COLUMNS_OFFSET, m_FileHeaderBuffer);
		m_ByteArrayIO.writeUShort (numPixelBits, PS_HDR_DEPTH_OFFSET, m_FileHeaderBuffer);
		m_ByteArrayIO.writeUShort (this.getMode(), PS_HDR_MODE_OFFSET, m_FileHeaderBuffer);
	} // END: _createPopulatedFileHeader --------------------------------------------------------------


	private void _writeColorModeData (BufferedOutputStream bos) throws IOException
	{
		// An empty colour mode section is just a 4-byte length field of zero.
		m_ColorModelDataSize = 4;
		m_ColorModelDataBuffer = new byte[m_ColorModelDataSize];
		m_ByteArrayIO.writeInt(0, 0, m_ColorModelDataBuffer);
		bos.write(m_ColorModelDataBuffer, 0, m_ColorModelDataSize);
	} // END: _writeColorModeData ---------------------------------------------------------------------

	
	private void _writeImageResourceData (BufferedOutputStream bos) throws IOException
	{
		ImageResourceBlock irb;
		m_ImageResouceSize = 0;
		
		byte [] byteHex4 = new byte[8];
		int numIRBs = m_IRBArray.size();

		for (int i=0; i<numIRBs; i++)
		{
			irb = m_IRBArray.elementAt(i);
			m_ImageResouceSize += irb.getBlockSize();
		}
		// The length field holds the sum of all block sizes and excludes its own 4 bytes; with a
		// single 28-byte block it would hold 28.
		m_ByteArrayIO.writeInt(m_ImageResouceSize, 0, byteHex4);
		bos.write(byteHex4, 0, 4);
		
		numIRBs = m_IRBArray.size();

		for (int i=0; i<numIRBs; i++)
		{
			irb = m_IRBArray.elementAt(i);
			// The blocks must be written in the same order they were summed so that the length
			// field matches the bytes that follow.
			irb.write (m_ByteArrayIO, bos);
		}
	} // END: _writeImageResourceData -----------------------------------------------------------------
	
	private void _writeLayerMaskData (BufferedOutputStream bos) throws IOException
	{
		// An empty layer and mask section is likewise a 4-byte zero length, which tells a reader
		// no layers follow.
		m_LayerMaskSize = 4;
		m_LayerMaskBuffer = new byte[m_LayerMaskSize];
		m_ByteArrayIO.writeInt(0, 0, m_LayerMaskBuffer);
		bos.write(m_LayerMaskBuffer, 0, m_LayerMaskSize);
	} // END: _writeLayerMaskData ---------------------------------------------------------------------
	
	/**
	 * Channels are written as separate planes, all red rows first, then green, then blue, one byte
	 * per sample. A 2x2 image therefore gives 2 + 12 = 14 bytes.
	 */
	private void _writeBufferedImagePixelData (BufferedImage img, BufferedOutputStream bos) throws IOException
	{
		byte [] byteHex8 = new byte[8];
		
		// Set the compression mode to raw data.
		if (img != null)
		{
			// Write compresssion mode
			m_ByteArrayIO.writeUShort(PS_COMPRESSION_NONE,0,byteHex8);
			bos.write (byteHex8, 0, 2);
			
			Raster raster = img.getData();
			// Write the data to file as raw data.

			// Write red channel
			int width  = getImageWidth();
			int height = getImageHeight();
			
			// Width and height come from the image attributes rather than the raster, so the
			// raster must be at least that large or getSample throws.
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					// Write pixel bytes
					byteHex8[0] = (byte)(raster.getSample(x,y,0) & 0xFF);
	                bos.write (byteHex8, 0, 1);
				}
			}

			// Write green channel
            for (int y = 0; y < height; y++)
    		{
    			for (int x = 0; x < width; x++)
    			{
    				// Write pixel bytes
    				byteHex8[0] = (byte)(raster.getSample(x,y,1) & 0xFF);
	                bos.write (byteHex8, 0, 1);
			
    			}
    		}

              // Write blue channel
            for (int y = 0; y < height; y++)
    		{
    			for (int x = 0; x < width; x++)
    			{
    				// Write pixel bytes
    				byteHex8[0] = (byte)(raster.getSample(x,y,2) & 0xFF);
    				bos.write (byteHex8, 0, 1);
    			}
    		}
		}
	} // END: _writeBufferedImagePixelData ---------------------------------------------------------------------
	
	
	public int getColorModeDataSize()
	{
		return m_ColorModeDataSize;
	}
	public void setColorModeDataSize(int colorModeDataSize)
	{
		this.m_ColorModeDataSize = colorModeDataSize;
	}
	public long getPixelDataOffset()
	{
		return m_PixelDataOffset;
	}
	public void setPixelDataOffset(long pixelDataOffset)
	{
		this.m_PixelDataOffset = pixelDataOffset;
	}
	public int getImageResourcesDataSize()
	{
		return m_ImageResourcesDataSize;
	}
	public void setImageResourcesDataSize(int imageResourcesDataSize)
	{
		this.m_ImageResourcesDataSize = imageResourcesDataSize;
	}
	public int getNumImageResourceBlocks()
	{
		return m_NumIRBs;
	}
	public void setNumImageResourceBlocks(int numImageResourceBlocks)
	{
		this.m_NumIRBs = numImageResourceBlocks;
	}
	public int getLayerAndMaskDataSize()
	{
		return m_LayerMaskDataSize;
	}
	public void setLayerAndMaskDataSize(int layerAndMaskDataSize)
	{
		this.m_LayerMaskDataSize = layerAndMaskDataSize;
	}
	public long getPixelDataSize()
	{
		return m_ImageDataSize;
	}
	public void setPixelDataSize(long pixelDataSize)
	{
		this.m_ImageDataSize = pixelDataSize;
	}
	
	/**
	 * This method will return true if the given pathFileName is a valid
	 * Photoshop image or false if it is not.
	 *
	 * @param param String pathFileName
	 *
	 * @return true or false.
	 */
	public boolean isValidImage(String pathFileName)
	{
		boolean retVal = false;
		RandomAccessFile raf = null;

		try
		{
			raf = new RandomAccessFile (pathFileName, "r");

			if (raf != null)
			{
				byte [] byteArray = new byte[PS_HEADER_SIZE];
				raf.readFully(byteArray, 0, PS_HEADER_SIZE);

				String sig;
				short ver;
				
				ByteArrayIOSwapped byteArrayIO = new ByteArrayIOSwapped();
				
				sig = InterfaceByteArrayIO.readString(PS_HDR_SIGNATURE_OFFSET, byteArray, 4);
				// This reads the version through m_ByteArrayIO, not the local byteArrayIO created
				// above, so the byte order used depends on whatever writer the object currently
				// holds.
				ver = m_ByteArrayIO.readShort(PS_HDR_VERSION_OFFSET, byteArray);
				
				// Only the signature and a version of 1 are checked; the rest of the 26 header
				// bytes are read but not checked.
				if (PS_HDR_SIGNATURE_VALUE.compareTo(sig) == 0 && ver == PS_HDR_VERSION_VALUE)
				{
					retVal = true;
				}
				
				raf.close();
			}
		} // END: try
		catch (Exception e)
		{
			try
			{
				if (raf != null) raf.close();
			}
			catch (Exception e2)
			{
				// Do nothing
			}
		}
		
		return retVal;
	} // END: isValidImage ---------------------------------------------------------------------------

	
	public int getMode()
	{
		return m_Mode;
	}
	
	public void setMode(int mode)
	{
		this.m_Mode = mode;
	}
	
	private void _updateChannelsFromMode()
	{
		// Only modes 3 and 1 change the channels; any other mode leaves the current channel setup
		// untouched.
		switch (m_Mode)
		{
			case PS_COLORMODE_RGB:
				_setChannels(3);
				break;
			case PS_COLORMODE_GRAYSCALE:
				_setChannels(1);
				break;
		}
	}
	
	public int getDepth()
	{
		return this.m_Depth;
	}
	

	public void setPixelDepth (int depth)
	{
         m_Depth = depth;
         // Depths other than 8 and 16 are stored but leave the destination data type unchanged.
         if (m_Depth == 8)
         {
             setDestinationDataType (DataProcessor.DATATYPE_UBYTE);
         }
         else if (m_Depth == 16)
         {
             setDestinationDataType (DataProcessor.DATATYPE_USHORT);
         }
	}
	
	public int getPixelDepth()
	{
		return m_Depth;
	}
	
	public int getCompression()
	{
		return m_Compression;
	}
	
	public void setCompression(int compression)
	{
		this.m_Compression = compression;
	}
	
	public int getNumLayeredChannels()
	{
		return m_NumLayeredChannels;
	}
	
	public void setNumLayeredChannels(int numLayeredChannels)
	{
		this.m_NumLayeredChannels = numLayeredChannels;
	}
	
	public int[] getRLELineSizeArray()
	{
		return m_RLELineSizeArray;
	}
	
	public void setRLELineSizeArray(int[] lineSize)
	{
		this.m_RLELineSizeArray = lineSize;
	}
	
	public int[] getRLELineOffsetArray()
	{
		return m_RLELineOffsetArray;
	}
	
	public void setRLELineOffsetArray(int[] lineOffset)
	{
		this.m_RLELineOffsetArray = lineOffset;
	}
	
	private void _setChannels (int numChannels)
	{
		setNumChannels(numChannels);
		setSamplesPerPixel (numChannels);

		for (int i = 0; i < numChannels; i++)
		{
			setChannelEnabled (i, true);
		}

		// Channel counts other than 1 and 3 are enabled but get no default colours or labels.
		if (numChannels == 1)
		{
			setDefaultChannelColor   (0, Color.white);
			setAssignedChannelColor  (0, Color.white);
			setChannelLabel (0, "1");
		}
		else if (numChannels == 3)
		{
			setDefaultChannelColor   (0, Color.red);
			setAssignedChannelColor  (0, Color.red);
			setChannelLabel (0, "R");
			setDefaultChannelColor   (1, Color.green);
			setAssignedChannelColor  (1, Color.green);
			setChannelLabel (1, "G");
			setDefaultChannelColor   (2, Color.blue);
			setAssignedChannelColor  (2, Color.blue);
			setChannelLabel (2, "B");
		}
	}
	
	public int getVersion ()
	{
		return VERSION;
	}

} // END: PhotoshopImage  =============================================================================
