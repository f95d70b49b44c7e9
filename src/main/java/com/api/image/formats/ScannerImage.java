/*
 * Holds a scanner image in memory as a five-dimensional data set (width, height, channels, Z
 * sections, time points), together with well, field, stage, filter and acquisition metadata. Every
 * constructor calls _init after the superclass constructor. The sizing constructor allocates
 * buffers through a MemoryImageReader, builds a ScannerDecoder over those buffers with
 * initializeDecoder, and then sets the dimensions and channel ranges. setImageWidth and
 * setImageHeight keep the memory reader's size in step with the image. save5DImage streams the
 * frames an RoiBox selects through a PixelEncoder and reports progress, while copy5DImage and copy
 * carry attributes over from another image.
 */
package com.api.image.formats;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.framework.file.FileUtility;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnableToCreateFileException;
import com.api.image.exception.UnsupportedDecoderTypeException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.codecs.IFiveDImageDecoder;
import com.api.image.formats.codecs.ScannerDecoder;
import com.api.image.processing.PixelEncoder;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.readers.IDataReader;
import com.api.image.processing.readers.MemoryImageReader;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Scanner image held in memory, together with its well, field and acquisition attributes.
 */
public class ScannerImage extends FiveDImage implements IFiveDImageDecoder {
	/** File Format Name */
	static public final String FILE_FORMAT_NAME = "ScannerImage";
	/**
	 * Null until registerFileFormat has built the descriptor; getFileFormat returns whatever is
	 * held here, so it can return null before registration.
	 */
	static public FileFormat s_FileFormat;
	/**
	 * getVersion returns the literal 1 rather than this constant, so the two values are kept equal
	 * by hand.
	 */
	public static final int VERSION = 1;
	/** Column label */
	private String m_WellColumnLabel;
	/** Row Label */
	private String m_WellRowLabel;
	/** Field Index */
	private int m_FieldIndex;
	/** Field Column */
	private int m_FieldColumn;
	/** Field Row */
	private int m_FieldRow;
	/** X Stage Position */
	private float m_StagePositionX_cc;
	/** Y Stage Position */
	private float m_StagePositionY_cc;
	/** Z Stage Position */
	private float m_StagePositionZ_cc;
	/** Excitation Filter Name */
	private String m_ExFilterName;
	/** Emission Filter Name */
	private String m_EmFilterName;
	/** Channel Index */
	private int m_ChannelIndex;
	/** Time point index */
	private int m_TimePointIndex;
	/** Measurement Time */
	private long m_MeasurementTime_ms;
	/** Z Section Index */
	private int m_ZSectionIndex;
	/** Exposure time in seconds */
	private float m_ExposureTime_sec;
	/** Image type name */
	private String m_ImageTypeStr;
	/** Image Type as an integer index */
	private int m_ImageType;
	/** Determines whether or not the image is deconvolved or not */
	private boolean m_IsDeconvolved;
	/** Whether the image plane is at center of a Z stack */
	private boolean m_IsCenterZ;
	/** Well ID */
	private String m_WellID;
	/** User definable wavelength name */
	private String m_UserDefineWavelengthName;
	/** Whether the wavelength has been defined by the user */
	private boolean m_isUserDefinedWavelength;
	/** Number of aperture rows */
	private int m_ApertureRows;
	/** Laser Power */
	private double m_LaserPower_frac;
	
	/**
	 * The wavelength name and the user-defined flag are separate fields: setting the name does not
	 * set the flag.
	 */
	public String getUserDefineWavelengthName() {
		return m_UserDefineWavelengthName;
	}
	public void setUserDefineWavelengthName(String userDefineWavelengthName) {
		m_UserDefineWavelengthName = userDefineWavelengthName;
	}
	public boolean isUserDefinedWavelength() {
		return m_isUserDefinedWavelength;
	}
	public void setUserDefinedWavelength(boolean userDefinedWavelength) {
		m_isUserDefinedWavelength = userDefinedWavelength;
	}
	/**
	 * Registers the image module into the file format manager.
	 */
	static public void registerFileFormat( )
	{
		// Registration swallows every Exception and Error and only logs a warning, so callers
		// cannot tell whether it succeeded. If the FileFormat constructor throws, s_FileFormat
		// keeps its earlier value. If the manager call throws, s_FileFormat is assigned but not
		// registered.
		FileFormatManager fileFormatManager = FileFormatManager.getSharedInstance();
		try {
			s_FileFormat = new FileFormat(
					"com.api.image.formats.ScannerImage",
					FILE_FORMAT_NAME,
					".si", new String[] { ".si" });
			s_FileFormat.setDataFormat(true);
			s_FileFormat.setPictureFormat(false);
			// Marked neither readable nor writeable, which matches isValidImage always returning
			// false and isDecoderSupported refusing the URI decoder.
			s_FileFormat.setReadable(false);
			s_FileFormat.setWriteable(false);
			s_FileFormat.setUnsigned8BitDataSupported(true);
			s_FileFormat.setSigned8BitDataSupported(true);
			s_FileFormat.setUnsigned16BitDataSupported(true);
			s_FileFormat.setSigned16BitDataSupported(true);
			s_FileFormat.setFloatDataSupported(true);
			fileFormatManager.registerFileFormat(s_FileFormat);
		} catch (Exception e) {
			Debug.warn("Exception registering ScannerImage file format.");
		} catch (Error e) {
			Debug.warn("Error registering ScannerImage file format.");
		}
	}
	
	public ScannerImage() throws FailedToAllocateMemoryException
	{
		super();
		// _init runs after the superclass constructor, so its reference name, samples-per-pixel
		// and inversion settings apply on top of whatever the base class has set up.
		_init();
	}
	

	public ScannerImage( int useUniqueChannels ) throws FailedToAllocateMemoryException
	{
		super(useUniqueChannels);
		_init();
	}
	
	
	public ScannerImage(int useUniqueChannels, IDataReader dataReader) throws FailedToAllocateMemoryException 
	{
		super(useUniqueChannels, dataReader);
		_init();
	}
	
	
	/**
	 * Allocates an in-memory image with the given dimensions and data format.
	 */
	public ScannerImage(int newWidth,
							  int newHeight,
							  int newNumChannels,
							  int newNumZSections, 
							  int newNumTimePoints, 
							  int dataFormat) 
	throws FailedToAllocateMemoryException {
		// The memory reader type is what makes getDataReaderObject return a MemoryImageReader, and
		// the cast below relies on that.
		super(DataProcessor.DATAREADER_TYPE_MEMORY);
		int i;
		
		_init();
		try {
			Debug.debug(this, "ScannerImage(): allocating " + newWidth + "x" + newHeight + "image. (nw=" + newNumChannels + ", nz=" + newNumZSections + ", nt=" + newNumTimePoints + ")...");
			MemoryImageReader memoryImageReader = (MemoryImageReader)this.getDataReaderObject();
			memoryImageReader.allocateAllDataBuffers(
					newWidth,
					newHeight,
					dataFormat,
					newNumChannels, 
					newNumZSections,
					newNumTimePoints, 
					1,
					this.getByteArrayIOObject());
			// The decoder is created after allocation because it wraps the buffer just allocated.
			// If that buffer is neither byte[] nor byte[][][][], initializeDecoder throws, and the
			// catch below reports it as a failed allocation.
			initializeDecoder(IDecoder.DECODER_TYPE.MEMORY_DECODER, memoryImageReader.getDataBuffer());
			setDestinationDataType(dataFormat);
			setImageWidth(newWidth);
			setImageHeight(newHeight);
			setNumChannels(newNumChannels);
			setNumZSections(newNumZSections);
			setNumTimePoints(newNumTimePoints);
			// Every channel starts enabled, with a range from 0 to the maximum of the data type.
			// For example, three channels give indices 0, 1 and 2, each with that same maximum.
			for (i=0; i<newNumChannels; i++) {
				setFileChannelMinValue(i, 0);
				setFileChannelMaxValue(i, DataProcessor.getDataTypeValueMax(dataFormat));
				setChannelEnabled(i, true);
			}
		}
		catch (Exception e) {
			// Any failure, including a decoder or setter failure, is logged with its cause and
			// rethrown as FailedToAllocateMemoryException, which does not carry the original
			// exception.
			Debug.warn(this, "ScannerImage(): exception while allocating " + newWidth + "x" + newHeight + "image with nw=" + newNumChannels +", nz=" + newNumZSections + ", nt=" + newNumTimePoints, e);
			throw new FailedToAllocateMemoryException("ScannerImage() - Failed to allocate memory for image");
		}
	}
	
	
	public void setImageWidth( int width )
	{
		super.setImageWidth( width );
		
		// Set the data reader width if the image width is changed post-decoding.
		MemoryImageReader dataReader;
		// The cast assumes the data reader is a MemoryImageReader. The null check covers the case
		// where no reader exists yet, in which case only the superclass width changes.
		dataReader = (MemoryImageReader)this.getDataReaderObject();
		if (dataReader != null) {
			dataReader.setWidth(width);
		}
	}
	
	/**
	 * @param height
	 */
	public void setImageHeight(int height)
	{
		super.setImageHeight( height );
		
		// Set the data reader height if the image height is changed post-decoding.
		MemoryImageReader dataReader;
		// Same pattern as setImageWidth: the superclass height is set first, then the memory
		// reader's height if a reader exists.
		dataReader = (MemoryImageReader)this.getDataReaderObject();
		if (dataReader != null) {
			dataReader.setHeight(height);
		}
	}
	
	/**
	 * _init()
	 * Performs common initialization of member variables.
	 */
	private void _init()
	{
		// The reference name is made unique only by the current time in milliseconds, so two
		// images created in the same millisecond get the same name.
		this.setReferenceName("ScannerImage:" + System.currentTimeMillis());
		this.setSamplesPerPixel(1);
		// Every ScannerImage is flagged as holding inverted data, whichever constructor made it.
		this.setDataInverted(true);
	}
	
	
	public FileFormat getFileFormat() {
		return s_FileFormat;
	}

	
	/**
	 * Stores the new decoder in the inherited m_Decoder, replacing any earlier one. Only
	 * MEMORY_DECODER is accepted, and its argument must be a flat byte[] or a byte[][][][]. A null
	 * argument fails both instanceof tests and throws.
	 */
	public void initializeDecoder(IDecoder.DECODER_TYPE decoderType, Object argument) throws UnsupportedDecoderTypeException {
		// Determine the type of decoder requested then create a decoder object.
		switch( decoderType )
		{
		case MEMORY_DECODER:
			if (argument instanceof byte[]) {
				m_Decoder = new ScannerDecoder(this, (byte[])argument);
			}
			else if (argument instanceof byte[][][][]) {
				m_Decoder = new ScannerDecoder(this, (byte[][][][])argument);
			}
			else {
				throw new UnsupportedDecoderTypeException("initializeDecoder() - Unknown argument class sent to MEMORY_DECODER");
			}
			break;
		default:
			if (decoderType != null)
				throw new UnsupportedDecoderTypeException("initializeDecoder() - Unsupported decoder type:" + decoderType);
			else
				throw new UnsupportedDecoderTypeException("initializeDecoder() - decoder type cannot be null");
		}
	}
	
	
	/**
	 * Returns false only for URI_DECODER. MEMORY_DECODER and every other type fall through to
	 * true, even though initializeDecoder builds a decoder only for MEMORY_DECODER.
	 */
	public boolean isDecoderSupported( IDecoder.DECODER_TYPE decoderType )
	{
		boolean result = true;
		
		switch( decoderType )
		{
		case URI_DECODER:
			result = false;
			break;
			
		case MEMORY_DECODER:
		default:
			break;
		}		
		return result;
	}


	public String getWellColumnLabel() {
		return m_WellColumnLabel;
	}


	public void setWellColumnLabel(String wellColumnLabel) {
		m_WellColumnLabel = wellColumnLabel;
	}


	public String getWellRowLabel() {
		return m_WellRowLabel;
	}


	public void setWellRowLabel(String wellRowLabel) {
		m_WellRowLabel = wellRowLabel;
	}


	public String getWellID() {
		return m_WellID;
	}


	public void setWellID(String wellID) {
		m_WellID = wellID;
	}


	public int getFieldIndex() {
		return m_FieldIndex;
	}


	public void setFieldIndex(int fieldIndex) {
		m_FieldIndex = fieldIndex;
	}


	public int getFieldColumn() {
		return m_FieldColumn;
	}


	public void setFieldColumn(int fieldColumn) {
		m_FieldColumn = fieldColumn;
	}


	public int getFieldRow() {
		return m_FieldRow;
	}


	public void setFieldRow(int fieldRow) {
		m_FieldRow = fieldRow;
	}


	public float getStagePositionX_cc() {
		return m_StagePositionX_cc;
	}


	public void setStagePositionX_cc(float stagePositionX_cc) {
		m_StagePositionX_cc = stagePositionX_cc;
	}


	public float getStagePositionY_cc() {
		return m_StagePositionY_cc;
	}


	public void setStagePositionY_cc(float stagePositionY_cc) {
		m_StagePositionY_cc = stagePositionY_cc;
	}


	public float getStagePositionZ_cc() {
		return m_StagePositionZ_cc;
	}


	public void setStagePositionZ_cc(float stagePositionZ_cc) {
		m_StagePositionZ_cc = stagePositionZ_cc;
	}


	public String getExFilterName() {
		return m_ExFilterName;
	}


	public void setExFilterName(String exFilterName) {
		m_ExFilterName = exFilterName;
	}


	public String getEmFilterName() {
		return m_EmFilterName;
	}


	public void setEmFilterName(String emFilterName) {
		m_EmFilterName = emFilterName;
	}

	public int getChannelIndex() {
		return m_ChannelIndex;
	}


	public void setChannelIndex(int channelIndex) {
		m_ChannelIndex = channelIndex;
	}


	public int getTimePointIndex() {
		return m_TimePointIndex;
	}


	public void setTimePointIndex(int timePointIndex) {
		m_TimePointIndex = timePointIndex;
	}


	public long getMeasurementTime_ms() {
		return m_MeasurementTime_ms;
	}


	public void setMeasurementTime_ms(long measurementTime_ms) {
		m_MeasurementTime_ms = measurementTime_ms;
	}


	public int getZSectionIndex() {
		return m_ZSectionIndex;
	}


	public void setZSectionIndex(int sectionIndex) {
		m_ZSectionIndex = sectionIndex;
	}


	public float getExposureTime_sec() {
		return m_ExposureTime_sec;
	}


	public void setExposureTime_sec(float exposureTime_sec) {
		m_ExposureTime_sec = exposureTime_sec;
	}


	public int getApertureRows() {
		return m_ApertureRows;
	}


	public void setApertureRows(int apertureRows) {
		m_ApertureRows = apertureRows;
	}


	public double getLaserPower_frac() {
		return m_LaserPower_frac;
	}


	public void setLaserPower_frac(double laserPower_frac) {
		m_LaserPower_frac = laserPower_frac;
	}


	public String getImageTypeStr() {
		// The name is recomputed from the integer image type on every call and overwrites the
		// stored string, so a value passed to setImageTypeStr is never what this getter returns.
		m_ImageTypeStr = ImageModeConfig.getImageTypeNameByIndex(m_ImageType);
		return m_ImageTypeStr;
	}


	public void setImageTypeStr(String imageTypeStr) {
		m_ImageTypeStr = imageTypeStr;
	}


	public int getImageType() {
		return m_ImageType;
	}


	public void setImageType(int imageType) {
		m_ImageType = imageType;
	}


	public boolean isDeconvolved() {
		return m_IsDeconvolved;
	}


	public void setDeconvolved(boolean isDeconvolved) {
		m_IsDeconvolved = isDeconvolved;
	}


	public boolean isCenterZ() {
		return m_IsCenterZ;
	}


	public void setIsCenterZ(boolean isCenterZ) {
		m_IsCenterZ = isCenterZ;
	}


	/**
	 * 
	 * @param sourceImage
	 * @param roiBoxToCopy
	 * 
	 * @return a new ScannerImage with the common attributes of the source image, or null if there is no source image.
	 * 
	 * @throws FailedToAllocateMemoryException
	 */
	static public ScannerImage copy5DImage(FiveDImageDataProcessor sourceImage, RoiBox roiBoxToCopy)
	throws FailedToAllocateMemoryException 
	{
		// The destination is allocated before the source is checked, and is discarded, with null
		// returned, when no source image can be found.
		ScannerImage destImage = new ScannerImage();
		FiveDImage srcImage;
		
		// If we're coming in with a 5D image override then grab the image being operated on.
		if ( sourceImage instanceof FiveDImage )
		{
			srcImage = (FiveDImage)sourceImage;
		}
		else
		{
			srcImage = sourceImage.getDestinationImage();
		}
		if (srcImage != null) {
			// Only the attributes the shared FiveDImage clone routine handles are copied, limited
			// to the given RoiBox. Scanner-specific fields keep the defaults from the new
			// instance.
			FiveDImage.cloneCommonAttributes(srcImage, roiBoxToCopy, destImage);
		}
		else {
			destImage = null;
			Debug.warn("ScanImage::copy5DImage() - Failed to copy null source image.");
		}
		return destImage;
	}

	
	/**
	 * Save this data set to the specified file path.
	 */
	public void save5DImage( FiveDImageDataProcessor imageProcessor, RoiBox roiBoxToSave, String fullFilename, IGenericFileAttributes dicomFileAttributes) 
	throws ErrorProcessingFileException, FailedToAllocateMemoryException, FileNotFoundException, IOException, UnsupportedFileFormatException, UnableToCreateFileException 
	{
		PixelEncoder pixelEncoder;
		BufferedOutputStream outputStream = null;
		int b,c,z,t;
		int idx;
		int totalNumAvailableFrames;
		int numAvailableFramesSaved;
		double progressDelta;
		
		// The frame count is enabled channels × time points × Z sections, all taken from the ROI.
		// For example, 2 × 3 × 4 = 24 frames gives a progressDelta of about 4.17, so progress
		// reads 50 after 12 frames.
		totalNumAvailableFrames = (roiBoxToSave.getNumEnabledChannels() * roiBoxToSave.getNumTimePoints() * roiBoxToSave.getNumZSections());
		
		// If the number of available frames is 0 then there's gotta be at least 1 frame coming in
		// src wants x, y, z, t but there might be a case where just 1/2-D is coming in so just make it 1.
		if (totalNumAvailableFrames == 0) totalNumAvailableFrames = 1;
		numAvailableFramesSaved = 0;
		progressDelta = (double)100 / (double)totalNumAvailableFrames;
		

		// The filename is recorded on this image before the file is opened, so it stays set even
		// when file creation fails.
		this.setFullFilename( fullFilename );
		
		try {
			try {
				// Any failure to open the output file is wrapped in UnableToCreateFileException
				// with the original exception attached.
				outputStream = FileUtility.createBufferedOutputFile(fullFilename);
			} catch (Exception e) {
				throw new UnableToCreateFileException(e);
			}
			pixelEncoder = this.createPixelEncoder( imageProcessor, roiBoxToSave, outputStream );
	
			setProgressBusy(false);
			setProgressPercentDone(0);
	
			// Channels form the outer loop, then time points, then Z sections, so the file holds
			// all frames of one channel before the next. b counts enabled channels and is mapped
			// to the real channel index. t and z are ROI positions mapped to actual time point and
			// Z section numbers.
			for (b=0; b<roiBoxToSave.getNumEnabledChannels(); b++) {
				c = roiBoxToSave.getEnabledImageChannelIndex(b);
				for (t=0; t<roiBoxToSave.getNumTimePoints(); t++) {
					idx = roiBoxToSave.getTimePointFromIndex(t);
					for (z=0; z<roiBoxToSave.getNumZSections(); z++) {
						// Each frame is written unencoded, and the given file attributes are
						// passed along with every frame.
						pixelEncoder.writeFrameToDestinationFile(c, roiBoxToSave.getZSectionFromIndex(z), idx, PixelEncoder.NO_ENCODING, dicomFileAttributes);
						numAvailableFramesSaved++;
						// Progress is truncated to an int after each frame. With 3 frames it steps
						// 33, 66, 100.
						this.setProgressPercentDone((int)((double)numAvailableFramesSaved * progressDelta));
					}
				}
			}
		}
		finally {
			// Flush and close run even when encoding throws. An IOException from either call
			// propagates and replaces any exception already in flight.
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		}
	}

	
	/**
	 * Not supported; always returns false.
	 */
	public boolean isValidImage(String fileName) {
		return false;
	}
	
	
	/**
	 * Leaves the given tree node unchanged, since the body is empty.
	 */
	public void retrieveImageInfo( DefaultMutableTreeNode rootNode ) {
		
	}
	
	
	public int getVersion()
	{
		return 1;
	}
	
	
	/**
	 * Copies the source image and, for a scanner image, its field index, stage position, filter names and exposure time.
	 */
	public void copy( FiveDImage srcImage ) {
		ScannerImage rawImage;
		
		try {
			// The base copy runs first. The scanner fields below are copied only when the source
			// is itself a ScannerImage. Well labels, well ID, channel, time and Z indices, image
			// type, deconvolution and centre-Z flags, aperture rows and laser power are not copied
			// here.
			super.copy(srcImage);
			
			if (srcImage instanceof ScannerImage) {
				rawImage = (ScannerImage)srcImage;
				this.m_FieldIndex = rawImage.getFieldIndex();
				
				this.m_StagePositionX_cc = rawImage.getStagePositionX_cc();
				this.m_StagePositionY_cc = rawImage.getStagePositionY_cc();
				this.m_StagePositionZ_cc = rawImage.getStagePositionZ_cc();
				
				this.m_ExFilterName = rawImage.getExFilterName();
				this.m_EmFilterName = rawImage.getEmFilterName();
				
				this.m_ExposureTime_sec = rawImage.getExposureTime_sec();
			}
		}
		catch (Exception e) {
			// Any exception, from the base copy or the field copies, is logged and swallowed, so
			// the image may be left partly copied without the caller knowing.
			Debug.warn(this, "copy() - Exception copying attributes.",e);
		}
	}

}
