/*
 * Carries everything needed to run, track and report one deconvolution request for one well,
 * channel, field and time point: source and output image paths, the OTF file, image geometry,
 * filter names, plate position, per-plane time and Z lists, and the advanced deconvolution
 * settings. Almost every member is a plain getter/setter pair, so the object is filled in step by
 * step by whoever builds the job. mapDefaultsIntoJob overwrites the advanced settings on a given
 * job with the values from DeconvolutionDefaults. The status object is created once in the
 * constructor and handed out by reference, so callers update the job's status in place.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.icsconnector.interfaces.IExperiment;
import com.api.image.processing.actions.decon.DeconvolutionConstants;
import com.api.image.processing.actions.decon.DeconvolutionDefaults;

import java.util.HashMap;

public class DeconvolutionJob
{

	/**
	 * Values for m_JobType, which starts as JOB_TYPE_PROCESSING; setJobType accepts any int
	 * without checking it against these two.
	 */
	public final static int JOB_TYPE_INFORMATION = 0;
	public final static int JOB_TYPE_PROCESSING = 1;
	

	/**
	 * Values for m_Info, which starts as INFORMATION_NONE; like the job type, setInfoType stores
	 * whatever int it is given.
	 */
	public final static int INFORMATION_NONE = 0;
	public final static int INFORMATION_PLATE_SCAN_FINISHED = 1;
	public final static int INFORMATION_PLATE_SCAN_CANCELLED = 2;
	public final static int INFORMATION_PLATE_SCAN_FAILED = 3;



	// Type of Job including the status of the current job (information)	
	private int m_JobType = JOB_TYPE_PROCESSING;
	private int m_Info = INFORMATION_NONE;
	
	// The experiment
	private IExperiment m_Experiment = null;

	// Well information/data
	private String m_WellId = null;
	/**
	 * Labels and numeric row/column are set separately and never derived from each other here, so
	 * callers must keep them consistent.
	 */
	private String m_WellColLabel;
	private String m_WellRowLabel;
	private int m_WellRow;
	private int m_WellCol;
	/**
	 * Starts at 0 until a caller sets the well's field count.
	 */
	private int m_NumberOfFieldsInWell = 0;

	// The current channel index for which data has to be saved (index)
	private int m_ChannelIndex = 0;

	//The field index - used for multifield images, index of the acquired field of view within a well.
	private int m_FieldIndex = 0;
	
	// The time point index - used for time lapse images. Index of the time point in the sequence of time points.
	private int m_TimePointIndex = 0;
	
	// The measurement time
	private long m_MeasurementTime_ms;
	
	// Input data
	private String m_SourceDVImageFilePath;

	// Otf file
	private String m_OtfFileFullPath;

	// Output 
	private String m_OutputDVImageFilePath;
	/**
	 * Path of the status file, kept apart from the log file path held in DeconvolutionJobStatus.
	 */
	private String m_StatusFilePath;
	/**
	 * Stored exactly as the caller supplies it; this class never builds or checks the command
	 * string.
	 */
	private String m_DeconvolutionCommand;

	// The name of the temporary source data folder
	private String m_SourceDataTempFolder;
	
	// Image information
	private int m_ImageWidth = 0;
	private int m_ImageHeight = 0;
	
	// Filter names
	private String m_ExFilterName = null;
	private String m_EmFilterName = null;

	// pixel size
	private double m_PixelSizeX = 0.0;
	private double m_PixelSizeY = 0.0;
	
	// Culture center in plate coordinate system from top left
	private double m_PlatePositionX_cc = 0.0;
	private double m_PlatePositionY_cc = 0.0;
	
	private double m_WellCenterX = 0.0;  // from left
	private double m_WellCenterY = 0.0;	 // from top
	
	// Z-Stack info
	private int m_NumberOfZStack = 0;
	
	
	/**
	 * Defaults to 3D deconvolution; setImageType replaces it without validation.
	 */
	private int m_ImageType = ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION;
	
	// Objective Magnification
	private double m_ObjectiveMagnification = 1.0;
	
	// The Setup Info of the current Channel
	private ChannelSetupInfo m_CurrentChannelSetupInfo = null;
	
	// List of Tiff Image File Paths
	private String[] m_TiffImageFilePathList = null;
	
	// Deconvolution Job Status
	private DeconvolutionJobStatus m_DeconvolutionJobStatus = null;
	
	// Number of pixels to crop from left, bottom, right, top to remove the border roll off
	private int m_DeconvolvedImageBorderRolloff = 0;
	
	// The acquiration time list
	private float[] m_AcquirationTimeList = null;
	
	// The timestamp list
	private double[] m_TimestampList = null;

	// The Z position list [cc]
	private float[] m_ImageZList_cc = null;
	
	/**
	 * Executable file names; the DECON_* statics below pick the 64-bit or 32-bit name for the
	 * running process.
	 */
	public final static String WIN32_2D_DECON = "decon2d_i386_scanner.exe";
	public final static String WIN32_3D_DECON = "decon3d_i386_scanner_ge.exe";
	public final static String WIN64_2D_DECON = "decon2d_x86_64_scanner.exe";
	public final static String WIN64_3D_DECON = "decon3d.exe";

	/**
	 * Relative paths under bin, written with Windows backslash separators; they are picked by
	 * bitness the same way as the bare names.
	 */
	public final static String WIN32_2D_DECON_PATH = "bin\\decon2d_i386_scanner.exe";
	public final static String WIN64_2D_DECON_PATH = "bin\\decon2d_x86_64_scanner.exe";
	public final static String WIN32_3D_DECON_PATH = "bin\\decon3d_i386_scanner_ge.exe";
	public final static String WIN64_3D_DECON_PATH = "bin\\decon3d.exe";
	
	/*Advanced Deconvolution Settings Parameters*/
	private int m_deconvolutionMethod = DeconvolutionConstants.DECON_METHOD_ENHANCED_RATIO;
	/**
	 * These start with fixed defaults (enhanced-ratio method, 10 cycles, zero noise range and
	 * offset, medium noise filtering) until mapDefaultsIntoJob copies in the values from
	 * DeconvolutionDefaults.
	 */
	private int m_numberOfCycles= 10;
	private float m_noiseFilteringRangeHigh= 0;
	private float m_noiseFilteringRangeLow=0;
	private int m_cameraIntensityOffset=0;
	/**
	 * Not touched by mapDefaultsIntoJob, so it stays 0 unless set explicitly.
	 */
	private float m_CurrentWavelength=0;
	/**
	 * Besides selecting the filtering level, this value is the key mapDefaultsIntoJob uses to look
	 * up the prefilter limits.
	 */
	private int m_NoiseMethod=DeconvolutionConstants.NOISE_FILTERING_MEDIUM;
	 
	public int getNoiseMethod() {
		return m_NoiseMethod;
	}

	public void setNoiseMethod(int noiseMethod) {
		m_NoiseMethod = noiseMethod;
	}

	public float getCurrentWavelength() {
		return m_CurrentWavelength;
	}

	public void setCurrentWavelength(float currentWavelength) {
		m_CurrentWavelength = currentWavelength;
	}
	
	/***Advanced Settings Parameters****/
    private boolean m_isNormalizeIntensityChoosed= true;
    /**
     * All four correction switches default to on; mapDefaultsIntoJob replaces each one from
     * DeconvolutionDefaults.
     */
    private boolean m_isCorrectBleachingChoosed=true;
    private boolean m_isReplaceZLinesChoosed=true;
	private boolean m_isSmoothZLinesChoosed=true;
	
	// Output file names
	private String[][][] m_Filenames;
	// Lens ID
	private int m_LensID;
	// Temp name for output image name 
	private String m_TempName;
	// OTF name to store the OTF file in OTF library
	private String m_OtfFileName;
	
	// meta info map
	private HashMap<String, String> m_MetaInfoMap = null;

	/**
	 * Z shift value, defaulting to 0.0 and not printed by showInfo.
	 */
	private double m_ZShift;
	
	/**
	 * Stored and returned unchanged through setPlateScanDT and getPlateScanDT; defaults to 0.
	 */
	private long m_PlateScanDT;
	
	public int getDeconvolutionMethod()
	{
		return m_deconvolutionMethod;
	}

	public void setDeconvolutionMethod(int deconvolutionMethod)
	{
		m_deconvolutionMethod = deconvolutionMethod;
	}

	public int getNumberOfCycles()
	{
		return m_numberOfCycles;
	}

	public void setNumberOfCycles(int numberOfCycles)
	{
		m_numberOfCycles = numberOfCycles;
	}

	public float getNoiseFilteringRangeHigh()
	{
		return m_noiseFilteringRangeHigh;
	}

	public void setNoiseFilteringRangeHigh(float noiseFilteringRangeHigh)
	{
		m_noiseFilteringRangeHigh = noiseFilteringRangeHigh;
	}

	public float getNoiseFilteringRangeLow()
	{
		return m_noiseFilteringRangeLow;
	}

	public void setNoiseFilteringRangeLow(float noiseFilteringRangeLow)
	{
		m_noiseFilteringRangeLow = noiseFilteringRangeLow;
	}

	public int getCameraIntensityOffset()
	{
		return m_cameraIntensityOffset;
	}

	public void setCameraIntensityOffset(int cameraIntensityOffset)
	{
		m_cameraIntensityOffset = cameraIntensityOffset;
	}

	public boolean isNormalizeIntensityChoosed()
	{
		return m_isNormalizeIntensityChoosed;
	}

	public void setIsNormalizeIntensityChoosed(boolean isNormalizeIntensityChoosed)
	{
		m_isNormalizeIntensityChoosed = isNormalizeIntensityChoosed;
	}

	public boolean isCorrectBleachingChoosed()
	{
		return m_isCorrectBleachingChoosed;
	}

	public void setIsCorrectBleachingChoosed(boolean isBleachingChoosed)
	{
		m_isCorrectBleachingChoosed = isBleachingChoosed;
	}

	public boolean isReplaceZLinesChoosed()
	{
		return m_isReplaceZLinesChoosed;
	}

	public void setIsReplaceZLinesChoosed(boolean isReplaceZLinesChoosed)
	{
		m_isReplaceZLinesChoosed = isReplaceZLinesChoosed;
	}

	public boolean isSmoothZLinesChoosed()
	{
		return m_isSmoothZLinesChoosed;
	}

	public void setIsSmoothZLinesChoosed(boolean isSmoothZLinesChoosed)
	{
		m_isSmoothZLinesChoosed = isSmoothZLinesChoosed;
	}
	
	/**
	 * Creates the status object here because there is no setter for it; getDeconvolutionJobStatus
	 * therefore never returns null and always returns this same instance.
	 */
	public DeconvolutionJob()
	{
		m_DeconvolutionJobStatus = new DeconvolutionJobStatus();
	}
	
	public IExperiment getExperiment()
	{
		return m_Experiment;
	}

	public void setExperiment(IExperiment experiment)
	{
		m_Experiment = experiment;
	}

	public String getWellId()
	{
		return m_WellId;
	}

	public void setWellId(String wellId)
	{
		m_WellId = wellId;
	}

	public int getChannelIndex()
	{
		return m_ChannelIndex;
	}

	public void setChannelIndex(int channelIndex)
	{
		m_ChannelIndex = channelIndex;
	}

	public int getFieldIndex()
	{
		return m_FieldIndex;
	}

	public void setFieldIndex(int fieldIndex)
	{
		m_FieldIndex = fieldIndex;
	}

	public int getTimePointIndex()
	{
		return m_TimePointIndex;
	}

	public void setTimePointIndex(int timePointIndex)
	{
		m_TimePointIndex = timePointIndex;
	}
	
	public long getMeasurementTime_ms()
	{
		return m_MeasurementTime_ms;
	}

	public void setMeasurementTime_ms(long measurementTime)
	{
		m_MeasurementTime_ms = measurementTime;
	}

	public String getSourceDVImageFilePath()
	{
		return m_SourceDVImageFilePath;
	}

	public void setSourceDVImageFilePath(String dvImageFilePath)
	{
		m_SourceDVImageFilePath = dvImageFilePath;
	}
	
    public String getSourceDataTempFolder()
    {
    	return m_SourceDataTempFolder;
    }

    public void setSourceDataTempFolder(String m_SourceDataTempFolder)
    {
    	this.m_SourceDataTempFolder = m_SourceDataTempFolder;
    }

	public String getOtfFileFullPath()
	{
		return m_OtfFileFullPath;
	}

	public void setOtfFileFullPath(String otfFile)
	{
		m_OtfFileFullPath = otfFile;
	}

	public String getOutputDVImageFilePath()
	{
		return m_OutputDVImageFilePath;
	}

	public void setOutputDVImageFilePath(String dvImageFilePath)
	{
		m_OutputDVImageFilePath = dvImageFilePath;
	}
	
	public String getStatusFilePath()
	{
		return m_StatusFilePath;
	}

	public void setStatusFilePath(String statusFilePath)
	{
		m_StatusFilePath = statusFilePath;
	}
	
	public String getDeconvolutionCommand()
	{
		return m_DeconvolutionCommand;
	}

	public void setDeconvolutionCommand(String deconCommand)
	{
		m_DeconvolutionCommand = deconCommand;
	}

	public int getImageWidth()
	{
		return m_ImageWidth;
	}

	public void setImageWidth(int imageWidth)
	{
		m_ImageWidth = imageWidth;
	}

	public int getImageHeight()
	{
		return m_ImageHeight;
	}

	public void setImageHeight(int imageHeight)
	{
		m_ImageHeight = imageHeight;
	}

	public String getExFilterName()
	{
		return m_ExFilterName;
	}

	public void setExFilterName(String exFilterName)
	{
		m_ExFilterName = exFilterName;
	}

	public String getEmFilterName()
	{
		return m_EmFilterName;
	}

	public void setEmFilterName(String emFilterName)
	{
		m_EmFilterName = emFilterName;
	}
	
	public double getPixelSizeX()
	{
		return m_PixelSizeX;
	}

	public void setPixelSizeX(double pixelSizeX)
	{
		m_PixelSizeX = pixelSizeX;
	}

	public double getPixelSizeY()
	{
		return m_PixelSizeY;
	}

	public void setPixelSizeY(double pixelSizeY)
	{
		m_PixelSizeY = pixelSizeY;
	}

	public double getPlatePositionX_cc()
	{
		return m_PlatePositionX_cc;
	}

	public void setPlatePositionX_cc(double positionX)
	{
		m_PlatePositionX_cc = positionX;
	}

	public double getPlatePositionY_cc()
	{
		return m_PlatePositionY_cc;
	}

	public void setPlatePositionY_cc(double positionY)
	{
		m_PlatePositionY_cc = positionY;
	}
	
	public double getZShift()
	{
		return m_ZShift;
	}

	public void setZShift(double shift)
	{
		m_ZShift = shift;
	}
	
    public double getWellCenterX()
    {
    	return m_WellCenterX;
    }

    public void setWellCenterX(double m_WellCenterX)
    {
    	this.m_WellCenterX = m_WellCenterX;
    }

    public double getWellCenterY()
    {
    	return m_WellCenterY;
    }

    public void setWellCenterY(double m_WellCenterY)
    {
    	this.m_WellCenterY = m_WellCenterY;
    }

	public int getNumberOfZStack()
	{
		return m_NumberOfZStack;
	}

	public void setNumberOfZStack(int numberOfZStack)
	{
		m_NumberOfZStack = numberOfZStack;
	}

	public int getImageType()
	{
		return m_ImageType;
	}

	public void setImageType(int imageType)
	{
		m_ImageType = imageType;
	}
	
	public int getJobType()
	{
		return m_JobType;
	}

	public void setJobType(int jobType)
	{
		m_JobType = jobType;
	}

	public int getInfoType()
	{
		return m_Info;
	}

	public void setInfoType(int info)
	{
		m_Info = info;
	}
	
	public double getObjectiveMagnification()
	{
		return m_ObjectiveMagnification;
	}

	public void setObjectiveMagnification(double objectiveMagnification)
	{
		m_ObjectiveMagnification = objectiveMagnification;
	}
	
	public ChannelSetupInfo getCurrentChannelSetupInfo()
	{
		return m_CurrentChannelSetupInfo;
	}
	
	public void setCurrentChannelSetupInfo(ChannelSetupInfo currentChannelSetupInfo)
	{
		m_CurrentChannelSetupInfo = currentChannelSetupInfo;
	}

    public String getWellColLabel()
    {
    	return m_WellColLabel;
    }

    public int getWellRow()
    {
    	return m_WellRow;
    }

    public void setWellRow(int m_WellRow)
    {
    	this.m_WellRow = m_WellRow;
    }

    public int getWellCol()
    {
    	return m_WellCol;
    }

    public void setWellCol(int m_WellCol)
    {
    	this.m_WellCol = m_WellCol;
    }

    public void setWellColLabel(String wellColLabel)
    {
    	m_WellColLabel = wellColLabel;
    }

    public String getWellRowLabel()
    {
    	return m_WellRowLabel;
    }

    public void setWellRowLabel(String wellRowLabel)
    {
    	m_WellRowLabel = wellRowLabel;
    }
    
    public int getNumberOfFieldsInWell()
    {
    	return m_NumberOfFieldsInWell;
    }

    public void setNumberOfFieldsInWell(int numberOfFieldsInWell)
    {
    	m_NumberOfFieldsInWell = numberOfFieldsInWell;
    }
    
    /**
     * Returns the array itself, not a copy, so changes made by the caller are seen by the job and
     * by showInfo.
     */
    public String[] getTiffImageFilePathList()
    {
    	return m_TiffImageFilePathList;
    }

    public void setTiffImageFilePathList(String[] tiffImageFilePathList)
    {
    	m_TiffImageFilePathList = tiffImageFilePathList;
    }
    
    /**
     * Callers change status and message on the returned object directly; the job has no other way
     * to record its state.
     */
    public DeconvolutionJobStatus getDeconvolutionJobStatus()
    {
    	return m_DeconvolutionJobStatus;
    }
    
    public int getDeconvolvedImageBorderRolloff()
    {
    	return m_DeconvolvedImageBorderRolloff;
    }

    public void setDeconvolvedImageBorderRolloff(int imageBorderRolloff)
    {
    	m_DeconvolvedImageBorderRolloff = imageBorderRolloff;
    }
    
    /**
     * Returns the stored array itself; setAcquirationTimeList likewise keeps the caller's array
     * rather than copying it.
     */
    public float[] getAcquirationTimeList()
    {
    	return m_AcquirationTimeList;
    }

    public void setAcquirationTimeList(float[] m_AcquirationTimeList)
    {
    	this.m_AcquirationTimeList = m_AcquirationTimeList;
    }
    
    /**
     * Returns -1.0f as a "no value" marker when the list is null or the index is past its end;
     * with a 3-element list, index 1 returns element 1 and index 3 returns -1.0f. The index must
     * be non-negative, since a negative value reaches the array access and throws
     * ArrayIndexOutOfBoundsException.
     */
    public float getAcquirationTime(int index)
    {
    	float acquirationTime = -1.0f;
    	
    	if (m_AcquirationTimeList != null)
    	{
    		if (m_AcquirationTimeList.length > index)
    		{
    			acquirationTime = m_AcquirationTimeList[index];
    		}
    	}
    	
        return acquirationTime;
    }
    
    public double[] getTimestampList()
    {
    	return m_TimestampList;
    }

    public void setTimestampList(double[] m_TimestampList)
    {
    	this.m_TimestampList = m_TimestampList;
    }
    
    public void setPlateScanDT(long dt)
    {
    	this.m_PlateScanDT = dt;
    }
    
    public long getPlateScanDT()
    {
    	return m_PlateScanDT;
    }
    
    /**
     * Same lookup rule as getAcquirationTime: -1.0 when the list is null or index >= length,
     * otherwise the stored timestamp; a negative index throws ArrayIndexOutOfBoundsException.
     */
    public double getTimestamp(int index)
    {
    	double timestamp = -1.0;
    	
    	if (m_TimestampList != null)
    	{
    		if (m_TimestampList.length > index)
    		{
    			timestamp = m_TimestampList[index];
    		}
    	}
    	
        return timestamp;
    }
    
    public float[] getImageZList_cc()
    {
    	return m_ImageZList_cc;
    }
    
    public void setImageZList_cc(float[] zList)
    {
    	this.m_ImageZList_cc = zList;
    }
    
    /**
     * Same lookup rule as the other list getters, but a miss also logs a warning through Debug,
     * including when the list is null; the caller still gets -1.0f, so a real Z of -1.0 cannot be
     * told apart from a miss by the value alone.
     */
    public float getImageZ_cc(int index)
    {
    	float z = -1.0f;
    	
    	if (m_ImageZList_cc != null && m_ImageZList_cc.length > index)
    	{
    		z = m_ImageZList_cc[index];
    	}
    	else 
    		Debug.warn("Error obtaining image Z position: index out of range.");
    	
        return z;
    }
    
    /**
     * Reads a field declared further down the class, which defaults to false.
     */
    public boolean shouldKeepOriginalDVFile()
    {
    	return m_ShouldKeepOriginalDVFile;
    }

    public void setShouldKeepOriginalDVFile(boolean imageSource)
    {
    	m_ShouldKeepOriginalDVFile = imageSource;
    }
    
    public String getJobTitle(){
    	return m_JobTitle;
    }
    
    public void setJobTitle(String title){
    	m_JobTitle=title;
    }
	
	/**
	 * Dumps the job to standard output for debugging. Null arrays and a null channel setup are
	 * skipped rather than printed, and several fields (advanced settings, status, meta info map,
	 * well centers, Z shift, lens and OTF names) are not printed at all.
	 */
	public void showInfo()
	{
		
		System.out.println("m_WellId                      = " + m_WellId);
		System.out.println("m_ChannelIndex                = " + m_ChannelIndex);
		System.out.println("m_FieldIndex                  = " + m_FieldIndex);	
		System.out.println("m_TimePointIndex              = " + m_TimePointIndex);
		System.out.println("m_SourceDVImageFilePath       = " + m_SourceDVImageFilePath);
		System.out.println("m_OtfFileFullPath             = " + m_OtfFileFullPath);	
		System.out.println("m_OutputDVImageFilePath       = " + m_OutputDVImageFilePath);	
		System.out.println("m_DeconvolutionCommand        = " + m_DeconvolutionCommand);
		System.out.println("m_ImageWidth                  = " + m_ImageWidth);
		System.out.println("m_ImageHeight                 = " + m_ImageHeight);
		System.out.println("m_ExFilterName                = " + m_ExFilterName);
		System.out.println("m_EmFilterName                = " + m_EmFilterName);
		System.out.println("m_PixelSizeX                  = " + m_PixelSizeX);
		System.out.println("m_PixelSizeY                  = " + m_PixelSizeY);
		System.out.println("m_PlatePositionX              = " + m_PlatePositionX_cc);
		System.out.println("m_PlatePositionY              = " + m_PlatePositionY_cc);
		System.out.println("m_NumberOfZStack              = " + m_NumberOfZStack);
		System.out.println("m_ImageType                   = " + m_ImageType);
		System.out.println("m_JobType                     = " + m_JobType);
		System.out.println("m_Info                        = " + m_Info);
		System.out.println("m_ObjectiveMagnification      = " + m_ObjectiveMagnification);	
		System.out.println("m_WellColLabel = " + m_WellColLabel);
		System.out.println("m_WellRowLabel = " + m_WellRowLabel);
		System.out.println("m_WellRow = " + m_WellRow);
		System.out.println("m_WellCol = " + m_WellCol);
		System.out.println("m_NumberOfFieldsInWell = " + m_NumberOfFieldsInWell);
		System.out.println("m_DeconvolvedImageBorderRolloff = " + m_DeconvolvedImageBorderRolloff);
		System.out.println("m_JobTitle               = " + m_JobTitle);
		
	

		// Only the null case is reported; a present experiment is not printed.
		if (m_Experiment == null)
		{
			System.out.println("m_Experiment is null.");
		}


		System.out.println("\n===========Tiff Image File Path============== ");
		// Each list is printed one element per line with its index, and only when it is non-null.
		if (m_TiffImageFilePathList != null)
		{
			for (int i=0;i<m_TiffImageFilePathList.length;i++)
			{
				System.out.println("m_TiffImageFilePathList[" + i + "] = " + m_TiffImageFilePathList[i]);
			}
		}
		
		if (m_CurrentChannelSetupInfo != null)
		{
			System.out.println("\n============= Channel Setup Info =============");
			// Delegates the channel section to ChannelSetupInfo's own showInfo.
			m_CurrentChannelSetupInfo.showInfo();
		}		

		
		if (m_AcquirationTimeList != null)
		{
			System.out.println("\n============= Acquiration Time List ==============");
			for (int i=0;i<m_AcquirationTimeList.length;i++)
			{
				System.out.println(i + " : " + m_AcquirationTimeList[i]);
			}
		}	
		

		if (m_TimestampList != null)
		{
			System.out.println("\n============= Timestamp List ==============");
			for (int i=0;i<m_TimestampList.length;i++)
			{
				System.out.println(i + " : " + m_TimestampList[i]);
			}
		}	
		

		if (m_ImageZList_cc != null)
		{
			System.out.println("\n============= Image Z List ==============");
			for (int i=0;i<m_ImageZList_cc.length;i++)
			{
				System.out.println(i + " : " + m_ImageZList_cc[i]);
			}
		}			
	}	
	
	/**
	 * Declared after the methods that use it; Java field order does not affect access, and the
	 * default is false.
	 */
	private boolean m_ShouldKeepOriginalDVFile = false;

	/**
	 * Stays null until setJobTitle is called, so getJobTitle can return null.
	 */
	private String m_JobTitle = null;
	
	/**
	 * Evaluated once when the class is initialised, choosing the 64-bit executable name and path
	 * when Platform reports 64-bit mode and the 32-bit ones otherwise. These fields are not final,
	 * so later assignments would replace the choice for every job.
	 */
	public static String DECON_2D_EXECUTABLE = (Platform.isRunning64BitMode() ? 
			WIN64_2D_DECON : WIN32_2D_DECON);
	public static String DECON_2D_EXECUTABLE_PATH = (Platform.isRunning64BitMode() ? 
			WIN64_2D_DECON_PATH : WIN32_2D_DECON_PATH);
	public static String DECON_3D_EXECUTABLE = (Platform.isRunning64BitMode() ? 
			WIN64_3D_DECON : WIN32_3D_DECON);
	public static String DECON_3D_EXECUTABLE_PATH = (Platform.isRunning64BitMode() ? 
			WIN64_3D_DECON_PATH : WIN32_3D_DECON_PATH);

	
	/**
	 * Copies the DeconvolutionDefaults values into the job passed as the argument, which need not
	 * be this instance; fields outside the advanced settings, including the current wavelength,
	 * are left as they were.
	 */
	public void mapDefaultsIntoJob(DeconvolutionJob deconvolutionJob){
		
		deconvolutionJob.setDeconvolutionMethod(DeconvolutionDefaults.getMethod());
		deconvolutionJob.setNumberOfCycles(DeconvolutionDefaults.getNumberCycles());
		deconvolutionJob.setCameraIntensityOffset(DeconvolutionDefaults.getCameraIntensityOffset());
		deconvolutionJob.setIsCorrectBleachingChoosed(DeconvolutionDefaults.isBleachCorrectionPerformed());
		deconvolutionJob.setIsNormalizeIntensityChoosed(DeconvolutionDefaults.isNormalizationCorrectionPerformed());
		deconvolutionJob.setIsReplaceZLinesChoosed(DeconvolutionDefaults.isZLineCorrectionPerformed());
		deconvolutionJob.setIsSmoothZLinesChoosed(DeconvolutionDefaults.isZLineSmoothingPerformed());
		// The noise method must be set before the two range calls below, because they read it back
		// through getNoiseMethod to look up the matching prefilter limits; reordering would use
		// the previous method's limits.
		deconvolutionJob.setNoiseMethod(DeconvolutionDefaults.getNoiseFilteringMethod());
		// The high end of the range takes the prefilter start limit and the low end takes the end
		// limit for the chosen noise method.
		deconvolutionJob.setNoiseFilteringRangeHigh(DeconvolutionDefaults.getPrefilterLimitStart(deconvolutionJob.getNoiseMethod()));
		deconvolutionJob.setNoiseFilteringRangeLow(DeconvolutionDefaults.getPrefilterLimitEnd(deconvolutionJob.getNoiseMethod()));
		
	}

	public String[][][] getFilenames() {
		return m_Filenames;
	}

	public void setFilenames(String[][][] filenames) {
		m_Filenames = filenames;
	}

	public int getLensID() {
		return m_LensID;
	}

	public void setLensID(int lensID) {
		m_LensID = lensID;
	}

	public String getTempName() {
		return m_TempName;
	}

	public void setTempName(String tempName) {
		m_TempName = tempName;
	}

	public String getOtfFileName() {
		return m_OtfFileName;
	}

	public void setOtfFileName(String otfName) {
		m_OtfFileName = otfName;
	}
	
	/**
	 * Keeps the caller's map itself, so later changes to that map show through getMetaInfoMap; it
	 * is null until set.
	 */
	public void setMetaInfoMap(HashMap<String, String> metaInfoMap)
	{
		m_MetaInfoMap = metaInfoMap;
	}
	
	public HashMap<String, String> getMetaInfoMap()
	{
		return m_MetaInfoMap;
	}

}
