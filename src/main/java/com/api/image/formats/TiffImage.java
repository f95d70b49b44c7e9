package com.api.image.formats;

import com.api.framework.file.FileUtility;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.framework.util.SortableVector;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.analysis.FrameInfo;
import com.api.image.analysis.MinMaxMean;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.attributes.ITiffFileAttributes;
import com.api.image.formats.attributes.TiffFileAttributesModel;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.IFiveDImageDecoder;
import com.api.image.formats.codecs.SegmentedStream;
import com.api.image.formats.codecs.TiffDecoder;
import com.api.image.formats.md.MolecularDynamicsGelData;
import com.api.image.formats.tiff.IFDEntry;
import com.api.image.formats.tiff.MultiFileTiff;
import com.api.image.formats.tiff.TiffFrame;
import com.api.image.formats.tiff.TiffStyle;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * TiffImage is the TIFF file format of the image library. Reading is done by the TiffDecoder,
 * which fills the frames (one per image file directory) and the TIFF-specific state kept here;
 * writing is done by save5DImage, which writes uncompressed, little-endian ("II") TIFF files of
 * 8/16/32-bit grey pages or 8-bit chunky RGB pages, in one multi-page file or, with the
 * multi-file format of the TIFF file attributes, one file per frame named by the TIFF style.
 */
public class TiffImage extends FiveDImage implements TiffImageConstants, IFiveDImageDecoder
{
	/** The file format of a TiffImage. */
	public static FileFormat s_FileFormat = null;

	/** The version of the TiffImage class. */
	private static final int VERSION = 2;

	/** The frames (image file directories) read, in file order. */
	private final Vector<TiffFrame> m_TiffImageFrames = new Vector<TiffFrame>();

	/** The set of files when the image is spread over several TIFF files. */
	private MultiFileTiff m_MultiFileTiff = new MultiFileTiff();

	/** Channel, z section and time point of the frame being read. */
	private int m_CurrentTiffChannel;
	private int m_CurrentTiffZSection;
	private int m_CurrentTiffTimePoint;

	/** Dimensions found in the TIFF file(s). */
	private int m_TiffNumChannels;
	private int m_TiffNumZSections;
	private int m_TiffNumTimePoints;

	/** Frames whose min/max values are still to be taken from their files, [c][z][t]. */
	private boolean[][][] m_ComputeMinMaxValues;

	/** Min, max and mean of each frame. */
	private MinMaxMean m_MinMaxMeanArray;

	/** True once the channel labels are set from the file. */
	private boolean m_ChannelLabelsSet;

	/** IMAGE_SEQUENCE_ONLY_Z or IMAGE_SEQUENCE_ZTW: how the pages of one file map to z and t. */
	private int m_ImageSequence = IMAGE_SEQUENCE_ONLY_Z;

	/** Resolution written when the image has no pixel size, in pixels per inch. */
	private final int m_Dpi;

	/** Tags added by the caller, written in every frame; they replace tags of the same number. */
	private final Vector<IFDEntry> m_TagEntries = new Vector<IFDEntry>();

	/**
	 * This method registers the TiffImage file format with the FileFormatManager singleton.
	 */
	public static void registerFileFormat()
	{
		FileFormatManager fileFormatManager = FileFormatManager.getSharedInstance();

		// Registration errors are only logged, so that one format failing does not stop start-up.
		try
		{
			s_FileFormat = new FileFormat("com.api.image.formats.TiffImage", FILE_FORMAT_NAME,
				".tif",
				new String[]{ ".tif", ".tiff" });

			s_FileFormat.setDataFormat(true);
			s_FileFormat.setPictureFormat(true);
			s_FileFormat.setSigned16BitDataSupported(true);
			s_FileFormat.setFloatDataSupported(true);

			fileFormatManager.registerFileFormat(s_FileFormat);
		}
		catch (Exception e)
		{
			Debug.warn("Exception in registering TiffImage with FileFormatManager.");
		}
		catch (Error e)
		{
			Debug.warn("Error in registering TiffImage with FileFormatManager.");
		}
	}

	/**
	 * Constructor
	 * @throws FailedToAllocateMemoryException if failed to allocate memory to data
	 */
	public TiffImage() throws FailedToAllocateMemoryException
	{
		this(DEFAULT_DPI);
	}

	/**
	 * Constructor
	 * @param dpi resolution in pixels/inch written when the image has no pixel size
	 * @throws FailedToAllocateMemoryException if failed to allocate memory to data
	 */
	public TiffImage(int dpi) throws FailedToAllocateMemoryException
	{
		super();
		m_Dpi = dpi;
	}

	/**
	 * Creates a TiffImage with the attributes of the source within the ROI, ready to save it.
	 * @param source the image or processor to copy from
	 * @param roi the region to copy
	 * @return the new image, or null for a null source image
	 * @throws FailedToAllocateMemoryException if failed to allocate memory to data
	 */
	public static TiffImage copy5DImage(FiveDImageDataProcessor source, RoiBox roi) throws FailedToAllocateMemoryException
	{
		TiffImage destImage = new TiffImage();
		FiveDImage srcImage;

		if (source instanceof FiveDImage)
			srcImage = (FiveDImage)source;
		else
			srcImage = source.getDestinationImage();

		if (srcImage != null)
		{
			if (roi == null)
				roi = srcImage.createDefaultRoi();
			FiveDImage.cloneCommonAttributes(srcImage, roi, destImage);
		}
		else
		{
			destImage = null;
			Debug.warn("TiffImage::copy5DImage() - Failed to copy null source image.");
		}

		return destImage;
	}

	/**
	 * Initializes the TiffDecoder for the decoder type and source.
	 */
	public void initializeDecoder(IDecoder.DECODER_TYPE type, Object source) throws UnsupportedDecoderTypeException
	{
		switch (type)
		{
			case URI_DECODER:
				if (source instanceof String)
					m_Decoder = new TiffDecoder(this, (String)source);
				else if (source instanceof URI)
					m_Decoder = new TiffDecoder(this, (URI)source);
				else
					throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to URI_DECODER");
				break;
			case MEMORY_DECODER:
				if (source instanceof byte[])
					m_Decoder = new TiffDecoder(this, (byte[])source);
				else if (source instanceof byte[][][][])
					m_Decoder = new TiffDecoder(this, (byte[][][][])source);
				else
					throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to MEMORY_DECODER");
				break;
			case STREAM_DECODER:
				if (source instanceof InputStream)
					m_Decoder = new TiffDecoder(this, (InputStream)source);
				else
					throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to STREAM_DECODER");
				break;
			case SEGMENTED_STREAM_DECODER:
				if (source instanceof SegmentedStream)
					m_Decoder = new TiffDecoder(this, (SegmentedStream)source);
				else
					throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to SEGMENTED_STREAM_DECODER");
				break;
			default:
				if (type != null)
					throw new UnsupportedDecoderTypeException("initializeDecoder() - Unsupported decoder type:" + type);
				else
					throw new UnsupportedDecoderTypeException("initializeDecoder() - decoder type cannot be null");
		}
	}

	/**
	 * Every decoder type is supported.
	 */
	public boolean isDecoderSupported(IDecoder.DECODER_TYPE type)
	{
		return (type != null);
	}

	@Override
	public FileFormat getFileFormat()
	{
		return s_FileFormat;
	}

	@Override
	public int getVersion()
	{
		return VERSION;
	}

	// -------------------------------------------------------------------------------------------
	// TIFF reading state
	// -------------------------------------------------------------------------------------------

	/**
	 * Adds a new frame to the frames of the image and returns it.
	 */
	public synchronized TiffFrame allocateTiffFrame()
	{
		TiffFrame frame = new TiffFrame();
		m_TiffImageFrames.add(frame);
		return frame;
	}

	/**
	 * Returns the frames read, in file order.
	 */
	public Vector<TiffFrame> getTiffImageFrames()
	{
		return m_TiffImageFrames;
	}

	/**
	 * Returns the frame of the channel, z section and time point, or null. The samples of an RGB
	 * frame are the channels of the image, so any channel finds it.
	 */
	public synchronized TiffFrame getTiffFrame(int channel, int zSection, int timePoint)
	{
		// A single-file RGB image has one frame per z and t holding all channels, so the channel
		// number is not compared.
		boolean anyChannel = (!isMultifileImage()) &&
			(getPhotometricInterpretation() == FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB);

		for (int i = 0, n = m_TiffImageFrames.size(); i < n; i++)
		{
			TiffFrame frame = m_TiffImageFrames.elementAt(i);
			if ((frame.getZSection() == zSection) && (frame.getTimePoint() == timePoint) &&
				(anyChannel || (frame.getChannel() == channel)))
				return frame;
		}
		return null;
	}

	/**
	 * Returns the entry of the tag in the entries, or null.
	 */
	public IFDEntry findTag(int tag, SortableVector<IFDEntry> ifdArray)
	{
		if (ifdArray != null)
		{
			for (int i = 0, n = ifdArray.size(); i < n; i++)
			{
				IFDEntry entry = ifdArray.elementAt(i);
				if (entry.getTag() == tag)
					return entry;
			}
		}
		return null;
	}

	/**
	 * Adds a tag written with every frame when the image is saved; an entry of a tag already added
	 * or written by default replaces it.
	 */
	public synchronized void addTagEntry(IFDEntry entry)
	{
		// Iterates backwards so removals do not shift the indexes still to be checked.
		for (int i = m_TagEntries.size() - 1; i >= 0; i--)
		{
			if (m_TagEntries.elementAt(i).getTag() == entry.getTag())
				m_TagEntries.removeElementAt(i);
		}
		m_TagEntries.add(entry);
	}

	public MultiFileTiff getMultiFileTiff()
	{
		return m_MultiFileTiff;
	}

	/**
	 * Makes the image a single-file image again, forgetting the multi-file set.
	 */
	public void clearMultifile()
	{
		setMultifileImage(false);
		m_MultiFileTiff = new MultiFileTiff();
	}

	public int getCurrentTiffChannel()
	{
		return m_CurrentTiffChannel;
	}

	public void setCurrentTiffChannel(int channel)
	{
		m_CurrentTiffChannel = channel;
	}

	public int getCurrentTiffZSection()
	{
		return m_CurrentTiffZSection;
	}

	public void setCurrentTiffZSection(int zSection)
	{
		m_CurrentTiffZSection = zSection;
	}

	public int getCurrentTiffTimePoint()
	{
		return m_CurrentTiffTimePoint;
	}

	public void setCurrentTiffTimePoint(int timePoint)
	{
		m_CurrentTiffTimePoint = timePoint;
	}

	public int getTiffNumChannels()
	{
		return m_TiffNumChannels;
	}

	public void setTiffNumChannels(int numChannels)
	{
		m_TiffNumChannels = numChannels;
	}

	public int getTiffNumZSections()
	{
		return m_TiffNumZSections;
	}

	public void setTiffNumZSections(int numZSections)
	{
		m_TiffNumZSections = numZSections;
	}

	public int getTiffNumTimePoints()
	{
		return m_TiffNumTimePoints;
	}

	public void setTiffNumTimePoints(int numTimePoints)
	{
		m_TiffNumTimePoints = numTimePoints;
	}

	public int getImageSequence()
	{
		return m_ImageSequence;
	}

	public void setImageSequence(int imageSequence)
	{
		m_ImageSequence = imageSequence;
	}

	public boolean isChannelLabelsSet()
	{
		return m_ChannelLabelsSet;
	}

	public void setChannelLabelsSet(boolean labelsSet)
	{
		m_ChannelLabelsSet = labelsSet;
	}

	/**
	 * Returns the custom image type (CUSTOM_IMAGE_TYPE_*) of the first frame.
	 */
	public int getCustomTiffImageType()
	{
		int type = CUSTOM_IMAGE_TYPE_NONE;
		if (m_TiffImageFrames.size() > 0)
			type = m_TiffImageFrames.elementAt(0).getCustomImageType();
		return type;
	}

	/**
	 * Allocates the flags of the frames whose min/max values are still to be read.
	 */
	public void allocateComputeMinMaxValuesArray(int numChannels, int numZSections, int numTimePoints)
	{
		m_ComputeMinMaxValues = new boolean[numChannels][numZSections][numTimePoints];
	}

	/**
	 * Sets whether the frame's min/max values are still to be read.
	 */
	public void setComputeMinMaxValue(int channel, int zSection, int timePoint, boolean compute)
	{
		if (m_ComputeMinMaxValues != null)
			m_ComputeMinMaxValues[channel][zSection][timePoint] = compute;
	}

	/**
	 * Sets whether the min/max values of all frames of the channel are still to be read.
	 */
	public void setComputeMinMaxValue(int channel, boolean compute)
	{
		if (m_ComputeMinMaxValues != null)
		{
			for (int z = 0; z < m_ComputeMinMaxValues[channel].length; z++)
				for (int t = 0; t < m_ComputeMinMaxValues[channel][z].length; t++)
					m_ComputeMinMaxValues[channel][z][t] = compute;
		}
	}

	/**
	 * Returns true if the frame's min/max values are still to be read.
	 */
	public boolean isMinMaxComputationRequired(int channel, int zSection, int timePoint)
	{
		return (m_ComputeMinMaxValues != null) && m_ComputeMinMaxValues[channel][zSection][timePoint];
	}

	/**
	 * Allocates the min, max and mean of each frame.
	 */
	public void allocateMinMaxMeanArray(int numChannels, int numZSections, int numTimePoints)
	{
		m_MinMaxMeanArray = new MinMaxMean(numChannels, numZSections, numTimePoints);
	}

	public MinMaxMean getMinMaxMeanArray()
	{
		return m_MinMaxMeanArray;
	}

	/**
	 * Creates the default color map (0xRRGGBB per index) from the frame's TIFF color map, whose
	 * red, green and blue thirds hold 16-bit values.
	 */
	public int[] createColormap(TiffFrame frame)
	{
		short[] tiffColorMap = frame.getColorMap();
		// The palette has one color per possible sample value. For example, 8 bits give 256 colors
		// and need at least 768 map values.
		int numColors = 1 << frame.getBitsPerSample();
		int[] colorMap = new int[numColors];

		if ((tiffColorMap != null) && (tiffColorMap.length >= 3 * numColors))
		{
			for (int i = 0; i < numColors; i++)
			{
				// Keeps the high byte of each 16-bit value. The mask undoes the sign extension of
				// the short, so 0xFFFF gives 255.
				int red   = (tiffColorMap[i] >> 8) & 0xFF;
				int green = (tiffColorMap[numColors + i] >> 8) & 0xFF;
				int blue  = (tiffColorMap[2 * numColors + i] >> 8) & 0xFF;
				colorMap[i] = (red << 16) | (green << 8) | blue;
			}
		}
		else
		{
			// Without a usable map the palette indexes are shown as grey levels.
			for (int i = 0; i < numColors; i++)
			{
				// Spreads the indexes over 0..255. For example, index 128 of 256 gives 127.
				int grey = (i * 255) / (numColors - 1);
				colorMap[i] = (grey << 16) | (grey << 8) | grey;
			}
		}
		return colorMap;
	}

	// -------------------------------------------------------------------------------------------
	// Information
	// -------------------------------------------------------------------------------------------

	@Override
	public void retrieveImageInfo(DefaultMutableTreeNode imageNode)
	{
		DefaultMutableTreeNode tiffNode = new DefaultMutableTreeNode("TIFF Properties");
		imageNode.add(tiffNode);

		tiffNode.add(new DefaultMutableTreeNode("Num Frames: " + m_TiffImageFrames.size()));

		for (int i = 0, n = m_TiffImageFrames.size(); i < n; i++)
		{
			TiffFrame frame = m_TiffImageFrames.elementAt(i);
			DefaultMutableTreeNode frameNode = new DefaultMutableTreeNode("Frame " + i +
				" (C:" + frame.getChannel() + " Z:" + frame.getZSection() + " T:" + frame.getTimePoint() + ")");
			tiffNode.add(frameNode);

			retrieveImageInfo(frameNode, frame.getIFDArray(), frame.getCustomImageType(), frame.getCustomImageDataObject());
		}
	}

	/**
	 * Adds the tags of one frame under the node, one node per entry, and the properties of its
	 * custom image data, if any.
	 * @param frameNode the node of the frame
	 * @param ifdArray the entries of the frame
	 * @param customImageType the CUSTOM_IMAGE_TYPE_* of the frame
	 * @param customImageDataObject the custom image data of the frame, or null
	 */
	public void retrieveImageInfo(DefaultMutableTreeNode frameNode, SortableVector<IFDEntry> ifdArray,
			int customImageType, Object customImageDataObject)
	{
		if (ifdArray != null)
		{
			DefaultMutableTreeNode tagsNode = new DefaultMutableTreeNode("TIFF Tags");
			frameNode.add(tagsNode);

			for (int e = 0, m = ifdArray.size(); e < m; e++)
			{
				IFDEntry entry = ifdArray.elementAt(e);
				tagsNode.add(new DefaultMutableTreeNode("Tag " + entry.getTag() + ": " + entry.getValueAsString()));
			}
		}

		if ((customImageType == CUSTOM_IMAGE_TYPE_MOLECULAR_DYNAMICS_GEL) && (customImageDataObject instanceof MolecularDynamicsGelData))
			((MolecularDynamicsGelData)customImageDataObject).retrieveCustomTiffImageInfo(frameNode);
	}

	/**
	 * Returns true if the file starts with a TIFF header ("II" or "MM" and 42).
	 */
	@Override
	public boolean isValidImage(String fileSpec)
	{
		boolean valid = false;
		RandomAccessFile file = null;

		try
		{
			file = new RandomAccessFile(fileSpec, "r");
			byte[] header = new byte[4];
			file.readFully(header);

			// Little-endian files have the magic value in byte 2, big-endian files in byte 3; the
			// other byte must be 0.
			if ((header[0] == 'I') && (header[1] == 'I'))
				valid = ((header[2] & 0xFF) == TIFF_MAGIC_VALUE) && (header[3] == 0);
			else if ((header[0] == 'M') && (header[1] == 'M'))
				valid = (header[2] == 0) && ((header[3] & 0xFF) == TIFF_MAGIC_VALUE);
		}
		catch (Exception e)
		{
			// Any failure, including a file shorter than 4 bytes, counts as not a TIFF.
			valid = false;
		}
		finally
		{
			try
			{
				if (file != null)
					file.close();
			}
			catch (IOException e)
			{
			}
		}
		return valid;
	}

	// -------------------------------------------------------------------------------------------
	// Writing
	// -------------------------------------------------------------------------------------------

	/**
	 * Saves the ROI of the processor's image as TIFF. Grey images are written as one page per
	 * channel, z section and time point in the transform pixel type of the attributes; with an
	 * RGB photometric interpretation in the attributes one 8-bit chunky RGB page per z section and
	 * time point is written from the enabled channels and their colors. With the multi-file
	 * format of TIFF file attributes and more than one page, each page goes to its own file named
	 * by the TIFF style from the file name without its suffix.
	 */
	@Override
	public void save5DImage(FiveDImageDataProcessor processor, RoiBox roi, String fullFilename,
			IGenericFileAttributes attributes)
				throws FailedToAllocateMemoryException, ErrorProcessingFileException,
					UnsupportedFileFormatException, UnableToCreateFileException, FileNotFoundException, IOException
	{
		// A processor that is not itself an image is saved from its destination image.
		FiveDImage srcImage = (processor instanceof FiveDImage) ? (FiveDImage)processor : processor.getDestinationImage();

		if (roi == null)
			roi = srcImage.createDefaultRoi();

		if (attributes == null)
		{
			attributes = new TiffFileAttributesModel();
			attributes.setTransformScalingMethod(PixelTransform.TransformMethod.TRANSFORM_METHOD_NONE);
		}
		// An unknown transform type falls back to the processor's active destination type.
		if (attributes.getTransformPixelType() == DataProcessor.DATATYPE_UNKNOWN)
			attributes.setTransformPixelType(processor.getActiveDestinationDataType());

		boolean rgb = (attributes.getPhotometricInterpretation() == FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB);

		// Pages as {channel, z, t}: channel outermost, then time, then z, so a z stack reads back
		// as the z sections of its channel. An RGB page holds all enabled channels (-1).
		ArrayList<int[]> pages = new ArrayList<int[]>();
		// RGB saves one page per z and t, so the channel loop runs once.
		int numChannels = rgb ? 1 : roi.getNumEnabledChannels();
		for (int c = 0; c < numChannels; c++)
			for (int t = 0; t < roi.getNumTimePoints(); t++)
				for (int z = 0; z < roi.getNumZSections(); z++)
					pages.add(new int[] { rgb ? -1 : roi.getEnabledImageChannelIndex(c), roi.getZSectionFromIndex(z), roi.getTimePointFromIndex(t) });

		// Rows are written top first.
		setDataInverted(false);
		setProgressBusy(false);
		setProgressPercentDone(0);

		// A single page is always written to fullFilename itself, even with the multi-file format.
		boolean multiFile = (attributes instanceof ITiffFileAttributes) &&
			(((ITiffFileAttributes)attributes).getMultiFrameFormat() == MULTIFRAME_MULTFILE_FORMAT) &&
			(pages.size() > 1);

		if (multiFile)
		{
			TiffStyle style = ((ITiffFileAttributes)attributes).getTiffStyle();
			String root = fullFilename;
			String lower = root.toLowerCase();
			// The suffix test ignores case, but the cut is made on the original name, so the root
			// keeps its case.
			if (lower.endsWith(".tif"))
				root = root.substring(0, root.length() - 4);
			else if (lower.endsWith(".tiff"))
				root = root.substring(0, root.length() - 5);

			// An RGB file set is named by the first enabled channel's label.
			String[] labels = rgb ? new String[] { srcImage.getChannelLabel(roi.getEnabledImageChannelIndex(0)) } :
				style.createEnabledChannelLabelArray(srcImage, roi);
			String[][][] names = style.generateMultiFileFilenames(root, labels, numChannels,
				roi.getNumZSections(), roi.getNumTimePoints());

			// Pages are visited in the same c, t, z order they were built in, so page numbers
			// match names[c][z][t].
			int page = 0;
			for (int c = 0; c < numChannels; c++)
				for (int t = 0; t < roi.getNumTimePoints(); t++)
					for (int z = 0; z < roi.getNumZSections(); z++)
					{
						ArrayList<int[]> onePage = new ArrayList<int[]>();
						onePage.add(pages.get(page++));
						// pagesDone is this page's overall index, so progress counts pages across
						// all files.
						_writeTiffFile(processor, srcImage, roi, style.getMultiFileFilename(names, c, z, t), attributes, rgb, onePage, page - 1, pages.size());
					}
			// The image's file name becomes the first file of the set.
			setFullFilename(style.getMultiFileFilename(names, 0, 0, 0));
		}
		else
		{
			_writeTiffFile(processor, srcImage, roi, fullFilename, attributes, rgb, pages, 0, pages.size());
			setFullFilename(fullFilename);
		}
	}

	/**
	 * Counts the bytes written through it, which gives the file offsets of the data and the IFDs.
	 */
	private static class CountingOutputStream extends FilterOutputStream
	{
		private long m_Count;

		CountingOutputStream(OutputStream out)
		{
			super(out);
		}

		@Override
		public void write(int b) throws IOException
		{
			out.write(b);
			m_Count++;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			// Forwards the whole range at once. FilterOutputStream's default would write byte by
			// byte and could count twice.
			out.write(b, off, len);
			m_Count += len;
		}

		long getCount()
		{
			return m_Count;
		}
	}

	/**
	 * Writes the pages to one file: the header, then for each page its pixel data followed by its
	 * IFD. The offsets of the IFDs are patched into the header and the preceding IFDs afterwards.
	 */
	private void _writeTiffFile(FiveDImageDataProcessor processor, FiveDImage srcImage, RoiBox roi, String filename,
			IGenericFileAttributes attributes, boolean rgb, ArrayList<int[]> pages, int pagesDone, int totalPages)
				throws FailedToAllocateMemoryException, ErrorProcessingFileException,
					UnsupportedFileFormatException, UnableToCreateFileException, IOException
	{
		BufferedOutputStream fileStream;
		try
		{
			fileStream = FileUtility.createBufferedOutputFile(filename);
		}
		catch (Exception e)
		{
			// Any failure to open the file is reported as UnableToCreateFileException, with the
			// original exception as cause.
			throw new UnableToCreateFileException(e);
		}

		// In multi-file saves this is updated to each file in turn.
		attributes.setDestinationFilePath(filename);

		InterfaceByteArrayIO byteArrayIO = getByteArrayIOObject();
		CountingOutputStream out = new CountingOutputStream(fileStream);
		// Positions of the 4-byte IFD offsets to patch, and the offsets they get.
		ArrayList<long[]> patches = new ArrayList<long[]>();

		try
		{
			byte[] header = new byte[TIFF_HEADER_SIZE];
			byteArrayIO.writeShort((short)TIFF_INTEL_BYTE_ORDER, TIFF_HDR_BYTE_ORDER, header);
			byteArrayIO.writeShort((short)TIFF_MAGIC_VALUE, TIFF_HDR_MAGIC, header);
			out.write(header, 0, header.length);
			// The first IFD offset is patched into the header at this position after all pages are
			// written.
			long pointerPosition = TIFF_HDR_OFFSET;

			// The encoder writes through the counting stream, so the count covers the pixel bytes
			// it writes.
			PixelEncoder encoder = createPixelEncoder(processor, roi, out);

			// RGB pages are always 8 bits per sample, whatever transform pixel type the attributes
			// hold.
			int pixelType = rgb ? DataProcessor.DATATYPE_UBYTE : attributes.getTransformPixelType();
			int bytesPerSample = DataProcessor.getDataTypeByteSize(pixelType);
			int samplesPerPixel = rgb ? 3 : 1;
			int width = roi.getWidth();
			int height = roi.getHeight();

			for (int p = 0; p < pages.size(); p++)
			{
				int[] czt = pages.get(p);
				// The counting stream has written the header and the earlier pages, so this is the
				// absolute file offset of this page's pixels.
				long dataOffset = out.getCount();

				FrameInfo frameInfo;
				if (rgb)
					frameInfo = _writeRGBPage(encoder, srcImage, roi, attributes, czt[1], czt[2]);
				else
					frameInfo = encoder.writeFrameToDestinationFile(czt[0], czt[1], czt[2], PixelEncoder.NO_ENCODING, attributes);

				long dataBytes = out.getCount() - dataOffset;
				// IFDs start on a word boundary.
				if ((out.getCount() & 1) != 0)
					out.write(0);

				long ifdOffset = out.getCount();
				// Records the pointer to fill with this IFD's offset: the header for the first
				// page, the previous IFD's next-pointer after that.
				patches.add(new long[] { pointerPosition, ifdOffset });

				SortableVector<IFDEntry> entries = _createFrameEntries(srcImage, attributes, rgb, czt[0], width, height,
					pixelType, bytesPerSample, samplesPerPixel, dataOffset, dataBytes, frameInfo);

				byte[] ifd = _createIFD(entries, ifdOffset, byteArrayIO);
				out.write(ifd, 0, ifd.length);
				// This is where this IFD's next-IFD pointer sits: after the 2-byte count and the
				// entries. For example, 15 entries of 12 bytes at offset 1000 put it at 1000 + 2 +
				// 180 = 1182. The next page patches its IFD offset there.
				pointerPosition = ifdOffset + 2 + (entries.size() * TIFF_IFD_ENTRY_SIZE);

				// Long arithmetic keeps (pages done × 100) from overflowing. In multi-file saves,
				// pagesDone carries progress across files; for example, page 3 of 12 gives 25.
				setProgressPercentDone((int)(((pagesDone + p + 1) * 100L) / totalPages));
			}
		}
		finally
		{
			// The buffered bytes must reach the file before it is reopened below for patching, or
			// the patches would be overwritten or lost.
			out.flush();
			out.close();
		}

		// The pointer of the last IFD stays 0, which ends the chain.
		RandomAccessFile file = new RandomAccessFile(filename, "rw");
		try
		{
			byte[] value = new byte[4];
			for (long[] patch : patches)
			{
				byteArrayIO.writeUInt(patch[1], 0, value);
				file.seek(patch[0]);
				file.write(value);
			}
		}
		finally
		{
			file.close();
		}
	}

	/**
	 * Writes one chunky 8-bit RGB page of the enabled channels, each in its assigned color and
	 * scaled from the display range of the attributes, or from the file range where the
	 * attributes give none.
	 */
	private FrameInfo _writeRGBPage(PixelEncoder encoder, FiveDImage srcImage, RoiBox roi, IGenericFileAttributes attributes,
			int zSection, int timePoint)
				throws ErrorProcessingFileException, FailedToAllocateMemoryException, UnsupportedFileFormatException, IOException
	{
		ScalingProcessingAttributes[] scaling = new ScalingProcessingAttributes[15];
		for (int c = 0; c < 15; c++)
		{
			float min = attributes.getDisplayMin(c);
			float max = attributes.getDisplayMax(c);
			float gamma = attributes.getDisplayGamma(c);
			// Also rejects NaN limits. An empty or inverted display range falls back to the file's
			// channel range.
			if (!(max > min))
			{
				min = srcImage.getFileChannelMinValue(c);
				max = srcImage.getFileChannelMaxValue(c);
			}
			// Gamma that is not positive, including NaN, is treated as linear.
			if (!(gamma > 0.0f))
				gamma = 1.0f;
			scaling[c] = new ScalingProcessingAttributes(min, max, gamma);
		}

		PixelEncoder.ColorBlendingMode blendingMode = attributes.getColorBlendingMode();
		Color[] colors = srcImage.getAssignedChannleColorArray();
		// Palette blending without a color map falls back to blending that keeps the assigned
		// channel colors.
		if ((blendingMode == PixelEncoder.ColorBlendingMode.COLORMODE_RGB_PALETTE) && (attributes.getColorMap() != null))
			colors = attributes.getColorMap();
		else if (blendingMode == PixelEncoder.ColorBlendingMode.COLORMODE_RGB_PALETTE)
			blendingMode = PixelEncoder.ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR;

		// The data type of the written samples, the row order (not inverted), z and t go in the
		// quality, alpha and block places of the chunky RGB writer.
		return encoder.writeRGBFrameToDestinationFile(PixelEncoder.PLANAR_CONFIGURATION_CHUNKY, colors, scaling, blendingMode,
			PixelTransform.TransformMethod.TRANSFORM_METHOD_DISPLAY_MINMAX, DataProcessor.DATATYPE_UBYTE, false,
			PixelEncoder.NO_ENCODING, zSection, timePoint, attributes);
	}

	/**
	 * Creates the entries of one frame, sorted by tag: the baseline tags, the min/max/mean of the
	 * written data, the texts of the TIFF file attributes, and the tags added by the caller.
	 */
	private SortableVector<IFDEntry> _createFrameEntries(FiveDImage srcImage, IGenericFileAttributes attributes, boolean rgb,
			int channel, int width, int height, int pixelType, int bytesPerSample, int samplesPerPixel,
			long dataOffset, long dataBytes, FrameInfo frameInfo)
	{
		ArrayList<IFDEntry> entries = new ArrayList<IFDEntry>();
		int bitsPerSample = bytesPerSample * 8;
		int lineBytes = width * bytesPerSample * samplesPerPixel;

		// One strip, or strips of DEFAULT_WRITE_STRIP_HEIGHT rows where the attributes ask for
		// several; the data is contiguous either way.
		int rowsPerStrip = height;
		if ((attributes instanceof ITiffFileAttributes) && ((ITiffFileAttributes)attributes).isMultipleStripsSupported())
			rowsPerStrip = Math.min(height, DEFAULT_WRITE_STRIP_HEIGHT);
		// Rounds up, so a partial last strip still counts. For example, 100 rows in strips of 16
		// give 7 strips, the last with 4 rows.
		int numStrips = (height + rowsPerStrip - 1) / Math.max(rowsPerStrip, 1);
		int[] stripOffsets = new int[numStrips];
		int[] stripByteCounts = new int[numStrips];
		for (int s = 0; s < numStrips; s++)
		{
			int rows = Math.min(rowsPerStrip, height - s * rowsPerStrip);
			// Strips follow one another with no gaps, so each offset is the data start plus the
			// bytes of the full strips before it.
			stripOffsets[s] = (int)(dataOffset + (long)s * rowsPerStrip * lineBytes);
			stripByteCounts[s] = rows * lineBytes;
		}
		// A single strip uses the bytes the encoder actually wrote, not the computed row size.
		if (numStrips == 1)
			stripByteCounts[0] = (int)dataBytes;

		entries.add(new IFDEntry(TIFF_TAG_NEW_SUBFILE_TYPE, TIFF_TYPE_LONG, 0));
		entries.add(new IFDEntry(TIFF_TAG_IMAGE_WIDTH, TIFF_TYPE_LONG, width));
		entries.add(new IFDEntry(TIFF_TAG_IMAGE_LENGTH, TIFF_TYPE_LONG, height));
		if (rgb)
			entries.add(new IFDEntry(TIFF_TAG_BITS_PER_SAMPLE, TIFF_TYPE_SHORT, new int[] { bitsPerSample, bitsPerSample, bitsPerSample }));
		else
			entries.add(new IFDEntry(TIFF_TAG_BITS_PER_SAMPLE, TIFF_TYPE_SHORT, (short)bitsPerSample));
		entries.add(new IFDEntry(TIFF_TAG_COMPRESSION, TIFF_TYPE_SHORT, (short)TIFF_COMPRESSION_NONE));
		entries.add(new IFDEntry(TIFF_TAG_PHOTOMETRIC_INTERP, TIFF_TYPE_SHORT,
			(short)(rgb ? PHOTOINTERP_RGB_VALUE : (isZeroWhite() ? PHOTOINTERP_BILEVEL_WHITEISZERO_VALUE : PHOTOINTERP_BILEVEL_BLACKISZERO_VALUE))));
		entries.add(new IFDEntry(TIFF_TAG_STRIP_OFFSETS, TIFF_TYPE_LONG, stripOffsets));
		entries.add(new IFDEntry(TIFF_TAG_SAMPLES_PER_PIXEL, TIFF_TYPE_SHORT, (short)samplesPerPixel));
		entries.add(new IFDEntry(TIFF_TAG_ROWS_PER_STRIP, TIFF_TYPE_LONG, rowsPerStrip));
		entries.add(new IFDEntry(TIFF_TAG_STRIP_BYTE_COUNTS, TIFF_TYPE_LONG, stripByteCounts));
		entries.add(new IFDEntry(TIFF_TAG_PLANAR_CONFIG, TIFF_TYPE_SHORT, (short)TIFF_PLANARCONFIG_CHUNKY));

		int sampleFormat = TIFF_SAMPLEFORMAT_UNSIGNED_INT;
		if ((pixelType == DataProcessor.DATATYPE_SBYTE) || (pixelType == DataProcessor.DATATYPE_SSHORT) || (pixelType == DataProcessor.DATATYPE_SLONG))
			sampleFormat = TIFF_SAMPLEFORMAT_TWOS_COMP_SIGNED_INT;
		else if (pixelType == DataProcessor.DATATYPE_FLOAT)
			sampleFormat = TIFF_SAMPLEFORMAT_IEEE_FLOATING;
		entries.add(new IFDEntry(TIFF_TAG_SAMPLE_FORMAT, TIFF_TYPE_SHORT, (short)sampleFormat));

		// Resolution: from the pixel size in pixels per centimetre, else the dpi in pixels per inch.
		double xSize = srcImage.getPixelDimension_um(FiveDImageConstants.IF_REF_X);
		double ySize = srcImage.getPixelDimension_um(FiveDImageConstants.IF_REF_Y);
		if ((xSize > 0.0) && (ySize > 0.0))
		{
			// Pixel size is in micrometres: 10000 / size gives pixels per centimetre, written as a
			// rational over 1000 to keep three decimals. For example, 0.65 µm gives 15384615/1000,
			// about 15384.615 px/cm.
			entries.add(new IFDEntry(TIFF_TAG_X_RESOLUTION, TIFF_TYPE_RATIONAL, (int)Math.round(10000.0 * 1000.0 / xSize), 1000L));
			entries.add(new IFDEntry(TIFF_TAG_Y_RESOLUTION, TIFF_TYPE_RATIONAL, (int)Math.round(10000.0 * 1000.0 / ySize), 1000L));
			entries.add(new IFDEntry(TIFF_TAG_RESOLUTION_UNIT, TIFF_TYPE_SHORT, (short)TIFF_RESOLUTIONUNIT_CENTIMETER));
		}
		else
		{
			// Without a pixel size on both axes, the dpi from construction is written, with inch
			// units.
			entries.add(new IFDEntry(TIFF_TAG_X_RESOLUTION, TIFF_TYPE_RATIONAL, m_Dpi, 1L));
			entries.add(new IFDEntry(TIFF_TAG_Y_RESOLUTION, TIFF_TYPE_RATIONAL, m_Dpi, 1L));
			entries.add(new IFDEntry(TIFF_TAG_RESOLUTION_UNIT, TIFF_TYPE_SHORT, (short)TIFF_RESOLUTIONUNIT_INCH));
		}

		// Min/max of the written data, and its mean, for grey pages.
		if (!rgb && (frameInfo != null))
		{
			if (pixelType == DataProcessor.DATATYPE_FLOAT)
			{
				// Float values are passed as their IEEE bit pattern, to be stored in a FLOAT
				// entry.
				entries.add(new IFDEntry(TIFF_TAG_SMIN_SAMPLE_VALUE, TIFF_TYPE_FLOAT, Float.floatToIntBits(frameInfo.getFrameMin())));
				entries.add(new IFDEntry(TIFF_TAG_SMAX_SAMPLE_VALUE, TIFF_TYPE_FLOAT, Float.floatToIntBits(frameInfo.getFrameMax())));
			}
			else if (bytesPerSample <= 2)
			{
				// Only types of up to 2 bytes per sample get the SHORT min/max tags. Unsigned
				// 16-bit values above 32767 keep their bit pattern through the short cast.
				entries.add(new IFDEntry(TIFF_TAG_MIN_SAMPLE_VALUE, TIFF_TYPE_SHORT, (short)frameInfo.getFrameMin()));
				entries.add(new IFDEntry(TIFF_TAG_MAX_SAMPLE_VALUE, TIFF_TYPE_SHORT, (short)frameInfo.getFrameMax()));
			}
			// A NaN mean means no mean was produced, so no mean tag is written.
			if (!Float.isNaN(frameInfo.getFrameMean()))
				entries.add(new IFDEntry(TIFF_TAG_API_CHANNEL_MEAN_VALUE, TIFF_TYPE_FLOAT, Float.floatToIntBits(frameInfo.getFrameMean())));
		}

		// Texts: the image comments as description, the rest from the TIFF file attributes.
		_addText(entries, TIFF_TAG_IMAGE_DESCRIPTION, srcImage.getImageComments());
		_addText(entries, TIFF_TAG_SOFTWARE, srcImage.getApplicationName());
		if (!rgb)
			_addText(entries, TIFF_TAG_PAGE_NAME, srcImage.getChannelLabel(channel));
		if (attributes instanceof ITiffFileAttributes)
		{
			ITiffFileAttributes tiffAttributes = (ITiffFileAttributes)attributes;
			_addText(entries, TIFF_TAG_MAKE, tiffAttributes.getMake());
			_addText(entries, TIFF_TAG_MODEL, tiffAttributes.getModel());
			_addText(entries, TIFF_TAG_ARTIST, tiffAttributes.getArtist());
			_addText(entries, TIFF_TAG_HOST_COMPUTER, tiffAttributes.getHostComputer());
			_addText(entries, TIFF_TAG_COPYRIGHT, tiffAttributes.getCopyright());
			if ((srcImage.getImageComments() == null) || (srcImage.getImageComments().length() == 0))
				_addText(entries, TIFF_TAG_IMAGE_DESCRIPTION, tiffAttributes.getComments());
		}

		// The caller's tags replace the ones above.
		for (IFDEntry added : m_TagEntries)
		{
			for (int i = entries.size() - 1; i >= 0; i--)
			{
				if (entries.get(i).getTag() == added.getTag())
					entries.remove(i);
			}
			entries.add(added);
		}

		// Entries are written in ascending tag order.
		entries.sort((a, b) -> Integer.compare(a.getTag(), b.getTag()));
		return new SortableVector<IFDEntry>(entries);
	}

	/**
	 * Adds an ASCII entry of the text unless it is empty or the tag is already there.
	 */
	private static void _addText(ArrayList<IFDEntry> entries, int tag, String text)
	{
		if ((text == null) || (text.length() == 0))
			return;
		// The first text added for a tag wins; later texts for that tag are ignored.
		for (IFDEntry entry : entries)
		{
			if (entry.getTag() == tag)
				return;
		}
		entries.add(new IFDEntry(tag, text));
	}

	/**
	 * Creates the bytes of one IFD at the offset: the entry count, the entries, a next-IFD pointer
	 * of 0, then the values that do not fit in an entry, each on a word boundary.
	 */
	private static byte[] _createIFD(SortableVector<IFDEntry> entries, long ifdOffset, InterfaceByteArrayIO byteArrayIO)
	{
		int numEntries = entries.size();
		// Layout is a 2-byte entry count, the entries, then a 4-byte next-IFD pointer. Values
		// longer than 4 bytes follow that table.
		int tableSize = 2 + (numEntries * TIFF_IFD_ENTRY_SIZE) + 4;
		int valuesSize = 0;
		for (IFDEntry entry : entries)
		{
			if (entry.getDataSize() > 4)
				valuesSize += (entry.getDataSize() + 1) & ~1;
		}

		byte[] ifd = new byte[tableSize + valuesSize];
		byteArrayIO.writeUShort(numEntries, 0, ifd);

		int entryPosition = 2;
		int valuePosition = tableSize;
		for (IFDEntry entry : entries)
		{
			byteArrayIO.writeUShort(entry.getTag(), entryPosition + TIFF_IFD_TAG_OFFSET, ifd);
			byteArrayIO.writeUShort(entry.getType(), entryPosition + TIFF_IFD_TYPE_OFFSET, ifd);
			byteArrayIO.writeInt(entry.getCount(), entryPosition + TIFF_IFD_NUM_VALUES_OFFSET, ifd);

			// Values of up to 4 bytes go in the entry's own value field. Longer values are stored
			// after the table and the field holds their offset.
			if (entry.getDataSize() <= 4)
			{
				entry.writeData(ifd, entryPosition + TIFF_IFD_VALUE_OFFSET, byteArrayIO);
			}
			else
			{
				// Offsets in TIFF are absolute within the file, so the IFD's own file offset is
				// added to the position inside this array.
				byteArrayIO.writeUInt(ifdOffset + valuePosition, entryPosition + TIFF_IFD_VALUE_OFFSET, ifd);
				entry.writeData(ifd, valuePosition, byteArrayIO);
				// Advances by the same rounded size used to size the array, so the values exactly
				// fill it.
				valuePosition += (entry.getDataSize() + 1) & ~1;
			}
			entryPosition += TIFF_IFD_ENTRY_SIZE;
		}
		// The next-IFD pointer after the entries stays 0 here; save5DImage patches it.
		return ifd;
	}
}
