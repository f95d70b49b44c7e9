/*
 * Holds one scan's setup as mutable fields with defaults, read and written through paired getters
 * and setters, and groups them as general and preview imaging, well selection, autofocus, heating,
 * time series and liquid handling, cell counting, review scan and burst settings. Every collection
 * setter keeps the caller's reference rather than a copy, so later changes to that collection show
 * through the getter. Only a few methods compute anything: picking the preview channel by filter
 * names, detecting deconvolution image types, finding a liquid handling operation by name, and
 * deriving burst mode from the time series mode. showInfo prints the whole state, nested objects
 * included, to standard output.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.LiquidHandlingOperation;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.PhaseContrastDIC;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.scripting.IJyAnalysis;

import java.util.HashSet;
import java.util.Vector;

/**
 * The class holds information about the current scan setup. It also stores information in order to setup the scan.
 *
 */
public class ScanSetupInfo {
	
	//##########################
	//##### CONST SECTION ######
	//##########################
	
	/**
	 * Axis Dimension range indicators
	 */
	public final static int					RANGE_LARGE									= 0;
	/**
	 * The RANGE values are plain ints; the only use in this class is as the default of
	 * m_SoftwareAutoFocusModeAdaptiveValue, which is RANGE_LARGE (0).
	 */
	public final static int					RANGE_MEDIUM								= 1;
	public final static int					RANGE_SMALL									= 2;
	
	/**
	 * The experiment acquisition pattern flags
	 * The acquisition pattern called "H-Raster" ( "Horizontal Raster" ) is a pattern that forces the plate to move in
	 * the same "horizontal axis" direction each time a new "horizontal line" of scanning is started.
	 */
	public final static int					ACQUISITION_PATTERN_HORIZONTAL_RASTER       = 0;
	/**
	 * These four pattern values are plain ints, and setAcquisitionPattern does not check its
	 * argument against them; the field's default is this one, value 1.
	 */
	public final static int					ACQUISITION_PATTERN_HORIZONTAL_SERPENTINE	= 1;
	public final static int					ACQUISITION_PATTERN_VERTICAL_RASTER			= 2;
	public final static int					ACQUISITION_PATTERN_VERTICAL_SERPENTINE		= 3;

    /**
     * Time series scan modes definitions.<br>
     * Defines how time series scan is executed :<br>
     *
     * 		# TIME_SERIES_SCAN_MODE_NONE :
     *          the time series scan is not performed ( the ICS-1K scan is performed only once )
     *
     *      # TIME_SERIES_SCAN_MODE_SINGLE_WELL :
     *          the time series scan is performed only on a <b>single</b> selected well.
     *          The list of selected well is received by the <b>getSelectedWellInfoList()</b> methods.
     *
	 * 	    # TIME_SERIES_SCAN_MODE_MULTI_WELL :
	 * 		    the time series scan is performed on *ALL* wells plate given.
	 * 		    The displayed selections on the plate are not used
	 *
	 *      # TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE :
	 *          the time series scan is performed on *ALL* wells plate given.
	 *          image aquired as fast as possible (not waiting till each well is done before taking 2nd image)
	 *
	 *		# TIME_SERIES_SCAN_MODE_BURST_IMAGE_COUNT : a certain number of images acquired close together for every time
	 * 				series point.
     *
     */
	public final static int                  	TIME_SERIES_SCAN_MODE_NONE					= 0;
	public final static int                   	TIME_SERIES_SCAN_MODE_SINGLE_WELL          	= 1;
	public final static int                   	TIME_SERIES_SCAN_MODE_MULTI_WELL           	= 2;
	public final static int						TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE   = 3;
	/**
	 * isBurstMode compares m_TimeSeriesScanMode against this value (4) only, so burst mode follows
	 * from the scan mode and not from m_BurstImageCount.
	 */
	public final static int						TIME_SERIES_SCAN_MODE_BURST_IMAGE_COUNT     = 4;

	//##########################
	//##### PROPERTY SECTION ###
	//##########################
	
	/**
	 * General ICS parameters
	 */

	private int									m_NumberOfChannels							 = 0;
	/**
	 * Null until setChannelSetupInfoList is called; getPreviewChannelSetupInfo,
	 * containsDeconvolutionJobs, clearPossibleFlatFieldCorrectionFilter and showInfo each check
	 * for null before iterating, and each treats null like an empty list.
	 */
	private Vector<ChannelSetupInfo> 			m_ChannelSetupInfoList						 = null;
	/**
	 * Starts at -1 and keeps it until setSelectedLenId is called; getSelectedLensId returns it
	 * unchanged.
	 */
	private int									m_LensId									 = -1;
	private double								m_SACCollarValue							 = 1.0;
	/**
	 * Starts at -1 until setSelectedPolychroicIndex is called; no bounds check is made on the
	 * value stored.
	 */
	private int									m_SelectedPolychroicIndex					 = -1;
	private int									m_BinningX									 = 1;
	private int									m_BinningY									 = 1;
	private boolean								m_SaveFlatFieldCorrection					 = false;
	/**
	 * Both preview filter names start as null; while either is null, getPreviewChannelSetupInfo
	 * finds no match, because String.equals(null) is false.
	 */
	private String								m_PreviewExcitationFilterName				 = null;
	private String								m_PreviewEmissionFilterName					 = null;
	private double								m_PreviewScanExposureTime					 = 0.0;
	private int									m_PreviewScanBinningX						 = 1;
	private int									m_PreviewScanBinningY						 = 1;
	/**
	 * Defaults to 0.01; the setter stores any double without a range check.
	 */
	private double								m_PreviewScanLaserPower_frac                 = 0.01;
	private int									m_PreviewApertureRows						 = 1;
	/**
	 * Null until set; showInfo prints its section only when it is non-null.
	 */
	private ScanArea							m_PreviewScanArea							 = null;

	
	/**
	 * Protected, so subclasses can read or replace the list directly without going through
	 * setSelectedWellInfoList.
	 */
	protected Vector<WellInfo> 					m_SelectWellInfoList						 = null;
	private int									m_AcquisitionPattern						 = ACQUISITION_PATTERN_HORIZONTAL_SERPENTINE;
	
	/**
	 * A separate list from m_TimePointList below: this one holds TimePoint objects through
	 * getTimePoints and setTimePoints, that one holds TimeSeriesPoint objects through
	 * getTimeSeriesList and setTimeSeriesPointList, and showInfo prints only the latter.
	 */
	private Vector<TimePoint>					m_TimePoints								 = null; 					

	/**
	 * Auto-Focus properties
	 */

	private boolean                           	m_UseLaserAutoFocus							 = false;
	private boolean                           	m_UseSoftwareAutoFocus						 = false;
	private double                            	m_InitialFocusPosition						 = 0;
	private boolean                           	m_SoftwareAutoFocusModeAdaptiveSelected		 = true;
	/**
	 * Holds one of the RANGE constants by convention, default RANGE_LARGE;
	 * m_SoftwareAutoFocusModeStaticValue next to it is a separate int, default 1.
	 */
	private int                               	m_SoftwareAutoFocusModeAdaptiveValue		 = RANGE_LARGE;
	private int                               	m_SoftwareAutoFocusModeStaticValue			 = 1;
	private boolean                           	m_SoftwareAutoFocusFirstWavelengthOnly		 = false;
	/**
	 * Both every-Nth counters default to 1; the setters store any int, zero or negative included.
	 */
	private int                               	m_AutoFocusOnEveryNthField					 = 1;
	private int                               	m_AutoFocusOnEveryNthWell					 = 1;
    private boolean                           	m_RefocusAtEachTimePoint				     = false;
	
	
	/**
	 * Plate heating config 
	 */
	
	private boolean                           m_IsPlateHeatingOn								= false;
	private boolean                           m_IsLidHeatingOn								= false;
	/**
	 * The temperature, 37 by default, is stored independently of the two heating flags, so it
	 * keeps its value while heating is off.
	 */
	private float                             m_PlateHeatingTemperature						= 37f;
		
	
	/**
	 * Definition of the time series scan mode parameters
	 * ( Look at the const definition of the TIME_SERIES_SCAN_MODE_SINGLE_WELL,TIME_SERIES_SCAN_MODE_MULTI_WELL)
	 */
	
	private Vector<TimeSeriesPoint>          m_TimePointList				                	= null;
	/**
	 * Starts as TIME_SERIES_SCAN_MODE_NONE, so isBurstMode is false until setTimeSeriesScanMode
	 * stores the burst value.
	 */
	private int                              m_TimeSeriesScanMode			                	= TIME_SERIES_SCAN_MODE_NONE;
	private boolean								m_IncubateBetweenTimePoints					 = false;
	/**
	 * Null until set; getLiquidHandlingOperationByName searches this list and returns null while
	 * it is null or empty.
	 */
	private Vector<LiquidHandlingOperation>  m_LiquidHandlingOperationList					= null;
	
	/**
	 * Only a stored flag; setting the compound or sample plate devices below does not change it.
	 */
	private boolean								m_IsCompoundPlateSelectedForLiquidHandling	= false; 
	private IDevice								m_CompoundPlate								= null;
	private IDevice								m_SamplePlate								= null;
	
	
	/**
	 * Definition of the cell counting parameters.
	 */

	private boolean 						m_IsCellCountingEnabled							= false;
	private int 							m_MaxNumberOfCellCounting						= 0;
	/**
	 * Held as its own ChannelSetupInfo reference, apart from m_ChannelSetupInfoList; showInfo
	 * prints it in its own section when non-null.
	 */
	private ChannelSetupInfo 				m_CellCountingChannel							= null;

	private boolean 						m_ShouldApplyFlatFieldCorrection 				= false;
	private boolean 						m_ShouldSave3DImageAsDeltaVisionFormat 			= false;

	/**
	 * Phase contrast image to acquire
	 */

	private PhaseContrastDIC 				m_PhaseImage								= null;

	/**
	 * Review Scan information
	 */

	private HashSet<String> 				m_ReviewScanAnalyses						= new HashSet<String>();
	/**
	 * The review scan set and vector start as empty, non-null collections, unlike the other
	 * collections here, but their setters can still replace them with null.
	 */
	private Vector<IJyAnalysis> 			m_ReviewScanActive							= new Vector<IJyAnalysis>();
	private boolean 						m_UsingReviewScanProtocol					= false;
	private String 							m_ReviewScanProtocol						= null;

	/**
	 * Starts as a freshly constructed CameraRoiSettings, so getRoiValue returns non-null until
	 * setRoiValue is passed null.
	 */
	private CameraRoiSettings 				m_Roi										= new CameraRoiSettings();

	/**
	 * Burst mode number of images to collect at each time point
	 */
	private int 							m_BurstImageCount							= 1;

	/**
	 * flag for whether acquired data should include plate heater temperatures
	 */
	private boolean							m_RecordPlateHeaterTemperatures;
	
	/**
	 * Read and written only through isMCMode and setMCMode; nothing else in this class reads it.
	 */
	private boolean							m_IsMCMode									= false;

	public int getNumberOfChannels() {
		return m_NumberOfChannels;
	}

	public void setNumberOfChannels(int nbChannel) {
		m_NumberOfChannels = nbChannel;
	}
	
	public int getSelectedPolychroicIndex() {
		return m_SelectedPolychroicIndex;
	}

	public void setSelectedPolychroicIndex(int polychroicIndex) {
		m_SelectedPolychroicIndex = polychroicIndex;
	}
	

	public Vector<ChannelSetupInfo> getChannelSetupInfoList() {
		return m_ChannelSetupInfoList;
	}
	

	public void setChannelSetupInfoList(Vector<ChannelSetupInfo> channelSetupInfoList) {
		m_ChannelSetupInfoList = channelSetupInfoList;
	}

	
	/**
	 * Sets each channel's possible flat field correction filter to null in list order, and does
	 * nothing when the channel list is null or empty.
	 */
	public void clearPossibleFlatFieldCorrectionFilter() {
		/**
		 * Remove the flat field correction filter
		 */
		if( m_ChannelSetupInfoList != null && m_ChannelSetupInfoList.size() > 0) {
			for(int i = 0; i < m_ChannelSetupInfoList.size(); i++) {
				m_ChannelSetupInfoList.elementAt(i).setPossibleFlatFieldCorrectionFilter(null);
			}
		}

	}

	public void setRoiValue(CameraRoiSettings ROI) {
		m_Roi = ROI;
	}

	public CameraRoiSettings getRoiValue() {
		return m_Roi;
	}

	/**
	 * Returns horizontal binning value applied by the ICS. A value of 1
	 * indicates no binning is applied.
	 * 
	 */
	public int getBinningX() {
		return m_BinningX;
	}
	
	/**
	 * Set horizontal binning value applied by the ICS. A value of 1
	 * indicates no binning is applied.
	 * 
	 */
	public void setBinningX(int binningX) {
		m_BinningX = binningX;
	}
	
	
	/**
	 * Returns vertical binning value applied by the ICS. A value of 1
	 * indicates no binning is applied.
	 * 
	 */
	public int getBinningY() {
		return m_BinningY;
	}
	
	/**
	 * Set vertical binning value applied by the ICS. A value of 1 indicates
	 * no binning is applied.
	 * 
	 */
	public void setBinningY(int binningY) {
		m_BinningY = binningY;
	}

	
	public boolean shouldSaveFlatFieldCorrection() {
		return m_SaveFlatFieldCorrection;
	}
	
	public void setSaveFlatFieldCorrection(boolean value) {
		m_SaveFlatFieldCorrection = value;
	}
	
	
	public String getPreviewExcitationFilterName() {
		return m_PreviewExcitationFilterName;
	}

	public void setPreviewExcitationFilterName(String previewExcitationFilterName) {
		m_PreviewExcitationFilterName = previewExcitationFilterName;
	}
	

	public String getPreviewEmissionFilterName() {
		return m_PreviewEmissionFilterName;
	}

	public void setPreviewEmissionFilterName(String previewEmissionFilterName) {
		m_PreviewEmissionFilterName = previewEmissionFilterName;
	}


	public double getPreviewScanExposureTime() {
		return m_PreviewScanExposureTime;
	}
	
	public void setPreviewScanExposureTime(double previewScanExposureTime) {
		m_PreviewScanExposureTime = previewScanExposureTime;
	}
	
	public int getPreviewScanBinningX() {
		return m_PreviewScanBinningX;
	}
	
	public void setPreviewScanBinningX(int previewScanBinningX) {
		m_PreviewScanBinningX = previewScanBinningX;
	}
	
	public int getPreviewScanBinningY() {
		return m_PreviewScanBinningY;
	}
	
	public void setPreviewScanBinningY(int previewScanBinningY) {
		m_PreviewScanBinningY = previewScanBinningY;
	}
	
	
	public double getPreviewScanLaserPower_frac() {
		return m_PreviewScanLaserPower_frac;
	}
	
	public void setPreviewScanLaserPower_frac(double previewScanLaserPower) {
		m_PreviewScanLaserPower_frac = previewScanLaserPower;
	}

	
	public int getPreviewApertureRows() {
		return m_PreviewApertureRows;
	}
	
	public void setPreviewApertureRows(int previewApertureRows) {
		m_PreviewApertureRows = previewApertureRows;
	}

	public ScanArea getPreviewScanArea() {
		return m_PreviewScanArea;
	}
	
	public void setPreviewScanArea(ScanArea previewScanArea) {
		m_PreviewScanArea = previewScanArea;
	}
	
	
	public int getAcquisitionPattern() {
		return m_AcquisitionPattern;
	}

	public void setAcquisitionPattern(int acquisitionPattern) {
		m_AcquisitionPattern = acquisitionPattern;
	}

	public Vector<WellInfo> getSelectedWellInfoList() {
		return m_SelectWellInfoList;
	}
	
	public void setSelectedWellInfoList(Vector<WellInfo> selectedWellInfoList) {
		m_SelectWellInfoList = selectedWellInfoList;
	}

	public int getSelectedLensId() {
		return m_LensId;
	}
	
	/**
	 * Pairs with getSelectedLensId; both act on m_LensId.
	 */
	public void setSelectedLenId(int lensId) {
		m_LensId = lensId;
	}
	
	public double getSACCollarValue() {
		return m_SACCollarValue;
	}
	
	public void setSACCollarValue(double sacCollarValue) {
		m_SACCollarValue = sacCollarValue;
	}
	
	public boolean isPlateHeatingOn() {
		return m_IsPlateHeatingOn;
	}
	
	public void setIsPlateHeatingOn( boolean isPlateHeatingOn) {
		m_IsPlateHeatingOn = isPlateHeatingOn;
	}

	public boolean isLidHeatingOn() {
		return m_IsLidHeatingOn;
	}
	
	public void setIsLidHeatingOn( boolean isLidHeatingOn) {
		m_IsLidHeatingOn = isLidHeatingOn;
	}
	
	public float getPlateHeatingTemperature() {
		return m_PlateHeatingTemperature;
	}
	
	public void setPlateHeatingTemperature(float plateHeatingTemperature) {
		m_PlateHeatingTemperature = plateHeatingTemperature;
	}

	/**
	 * Return a ChannelSetupInfo object that is used of the preview acquisition
	 * 
	 * @return a ChannelSetupInfo object that is used of the preview acquisition
	 */
	public ChannelSetupInfo getPreviewChannelSetupInfo() {
		// Walks the channel list in order and takes the first channel whose emission and
		// excitation filter names both equal the preview filter names; null names on either side
		// never match.
		ChannelSetupInfo previewChannelSetupInfo = null;
		if (m_ChannelSetupInfoList != null) {
			for (int i = 0; i < m_ChannelSetupInfoList.size(); i++) {
				ChannelSetupInfo chsInfo = m_ChannelSetupInfoList.elementAt(i);
				if (chsInfo.getEmFilterName() != null
						&& chsInfo.getEmFilterName().equals(m_PreviewEmissionFilterName)
						&& chsInfo.getExFilterName() != null
						&& chsInfo.getExFilterName().equals(
								m_PreviewExcitationFilterName)) {
					// setZOffset on the next line is called on the object clone() returns, not on
					// the list element itself.
					previewChannelSetupInfo = chsInfo.clone();
					previewChannelSetupInfo.setZOffset(0.0);
					// The first match wins: if channels 0 and 2 both carry the preview filter
					// pair, channel 0's clone is returned and channel 2 is never examined.
					break;
				}
			}
		}
		// Null when the channel list is null, no channel matches, or either preview filter name is
		// unset.
		return previewChannelSetupInfo;
	}

	
	public boolean shouldUseLaserAutoFocus() {
		return m_UseLaserAutoFocus;
	}
	
	public void setUseLaserAutoFocus(boolean value) {
		m_UseLaserAutoFocus = value;
	}
	
	public boolean shouldUseSoftwareAutoFocus() {
		return m_UseSoftwareAutoFocus;
	}
	
	public void setUseSoftwareAutoFocus(boolean value) {
		m_UseSoftwareAutoFocus = value;
	}

	public boolean shouldRefocusAtEachTimePoint() {
		return m_RefocusAtEachTimePoint;
	}

	public void setRefocusAtEachTimePoint(boolean refocusAtEachTimePoint) {
		m_RefocusAtEachTimePoint = refocusAtEachTimePoint;
	}
	
	public double getInitialFocusPosition() {
		return m_InitialFocusPosition;
	}
	
	public void setInitialFocusPosition(double value) {
		m_InitialFocusPosition = value;
	}

	public boolean isSoftwareAutoFocusModeAdaptiveSelected() {
		return m_SoftwareAutoFocusModeAdaptiveSelected;
	}
	
	public void setSoftwareAutoFocusModeAdaptiveSelected(boolean value) {
		m_SoftwareAutoFocusModeAdaptiveSelected = value;
	}
	
	public int getSoftwareAutoFocusModeAdaptiveValue() {
		return m_SoftwareAutoFocusModeAdaptiveValue;
	}
	
	public void setSoftwareAutoFocusModeAdaptiveValue(int value) {
		m_SoftwareAutoFocusModeAdaptiveValue = value;
	}
	
	public int getSoftwareAutoFocusModeStaticValue() {
		return m_SoftwareAutoFocusModeStaticValue;
	}
	
	public void setSoftwareAutoFocusModeStaticValue(int value) {
		m_SoftwareAutoFocusModeStaticValue = value;
	}
	
	public boolean shouldSoftwareAutoFocusFirstWavelengthOnly() {
		return m_SoftwareAutoFocusFirstWavelengthOnly;
	}
	
	public void setSoftwareAutoFocusFirstWavelengthOnly(boolean value) {
		m_SoftwareAutoFocusFirstWavelengthOnly = value;
	}
	
	
	public int getAutoFocusOnNthField() {
		return m_AutoFocusOnEveryNthField;
	}
	
	public void setAutoFocusOnNthField(int value) {
		m_AutoFocusOnEveryNthField = value;
	}

	public int getAutoFocusOnNthWell() {
		return m_AutoFocusOnEveryNthWell;
	}
	
	public void setAutoFocusOnNthWell(int value) {
		m_AutoFocusOnEveryNthWell = value;
	}
	
	public boolean shouldApplyFlatFieldCorrection() {
		return m_ShouldApplyFlatFieldCorrection;
	}
	
	public void setShouldApplyFlatFieldCorrection(boolean value) {
		m_ShouldApplyFlatFieldCorrection = value;
	}

	public boolean shouldSave3DImageAsDeltaVisionFormat() {
		return m_ShouldSave3DImageAsDeltaVisionFormat;
	}
	
	public void setShouldSave3DImageAsDeltaVisionFormat(boolean value) {
		m_ShouldSave3DImageAsDeltaVisionFormat = value;
	}


	/**
	 * Scans channels in order and stops at the first one whose image type is either the signal max
	 * type or the 3D deconvolution type; for example, channel types {plain, signal max} return
	 * true at index 1.
	 */
	public boolean containsDeconvolutionJobs() {
		boolean containsDeconvolution = false;
		// A null or empty channel list yields false.
		if( m_ChannelSetupInfoList != null) {
			for(int i = 0; i < m_ChannelSetupInfoList.size(); i++) {
				ChannelSetupInfo chsInfo = m_ChannelSetupInfoList.elementAt(i);
				// getImageType is compared as an int against each ImageModeConfig constant's
				// intValue(), so the two types are matched by number.
				if( chsInfo.getImageType() == ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX.intValue() ||
					chsInfo.getImageType() == ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION.intValue()) {
					containsDeconvolution = true;
					break;
				}
			}
		}
		return containsDeconvolution;
	}
	
	public Vector<TimeSeriesPoint> getTimeSeriesList() {
		return m_TimePointList;
	}
	
	public void setTimeSeriesPointList(Vector<TimeSeriesPoint> timeSeriesPointList) {
		m_TimePointList = timeSeriesPointList;
	}
	
	
	public int getTimeSeriesScanMode() {
		return m_TimeSeriesScanMode;
	}

	public void setTimeSeriesScanMode(int timeSeriesScanMode) {
		m_TimeSeriesScanMode = timeSeriesScanMode;
	}


	
	public void setLiquidHandlingOperationList (Vector<LiquidHandlingOperation> liquidHandlingOperationList) {
		m_LiquidHandlingOperationList = liquidHandlingOperationList;
	}

	
	public boolean getIncubateBetweenTimePoints () {
		return m_IncubateBetweenTimePoints;
	}

	public void setIncubateBetweenTimePoints (boolean incubateBetweenTimePoints ) {
		m_IncubateBetweenTimePoints = incubateBetweenTimePoints;
	}
	
	
	/**
	 * Linear search returning the first operation whose name equals operationName; a null argument
	 * never matches, because String.equals(null) is false, and the result is then null.
	 */
	public LiquidHandlingOperation getLiquidHandlingOperationByName(String operationName) {
		LiquidHandlingOperation liquidHandlingOperation = null;
		
		if (m_LiquidHandlingOperationList != null && m_LiquidHandlingOperationList.size() > 0) {
			for (int i = 0; i < m_LiquidHandlingOperationList.size(); i++) {
				LiquidHandlingOperation liquidHandlingOperationInList = m_LiquidHandlingOperationList.elementAt(i);
				// Calls equals on each listed operation's name, so every operation reached before
				// a match must have a non-null name.
				if ( liquidHandlingOperationInList.getOperationName().equals(operationName) ) {
					liquidHandlingOperation = liquidHandlingOperationInList;
					break;
				}
			}
		}
		
		return liquidHandlingOperation;
	}
	
	public Vector<LiquidHandlingOperation> getLiquidHandlingOperationList () {
		return m_LiquidHandlingOperationList;
	}
	
	public boolean isCompoundPlateSelectedForLiquidHandling () {
		return m_IsCompoundPlateSelectedForLiquidHandling;
	}
	
	public void setCompoundPlateSelectedForLiquidHandling (boolean isCompoundPlateSelectedForLiquidHandling ) {
		m_IsCompoundPlateSelectedForLiquidHandling = isCompoundPlateSelectedForLiquidHandling;
	}

	public void setSamplePlate( IDevice samplePlate ) {
		m_SamplePlate = samplePlate;
	}

	public IDevice getSamplePlate() {
		return m_SamplePlate;
	}

	
	public void setCompoundPlate( IDevice compoundPlate ) {
		m_CompoundPlate = compoundPlate;
	}

	public IDevice getCompoundPlate() {
		return m_CompoundPlate;
	}
	
	
	public boolean isCellCountingEnabled() {
		return m_IsCellCountingEnabled;
	}

	
	public void setCellCountingEnabled(boolean isCellCountingEnabled ) {
		this.m_IsCellCountingEnabled = isCellCountingEnabled;
	}

	
	public int getMaxNumberOfCellCounting() {
		return m_MaxNumberOfCellCounting;
	}

	
	public void setMaxNumberOfCellCounting( int value ) {
		this.m_MaxNumberOfCellCounting=value;
	}

	
	public ChannelSetupInfo getCellCountingChannel() {
		return m_CellCountingChannel;
	}

	
	public void setCellCountingChannel( ChannelSetupInfo channelSetupInfo ) {
		m_CellCountingChannel=channelSetupInfo;
	}


	/**
	 * Prints the scalar fields one per line, then the cell counting channel, preview area, channel
	 * list, time series points and selected wells; each nested section is printed only when its
	 * field is non-null, and the time series section also needs a non-empty list.
	 */
	public void showInfo() {
		System.out
				.println	("m_NumberOfChannels                      = "		+ m_NumberOfChannels);
		System.out
				.println	("m_BinningX                              = "		+ m_BinningX);
		System.out
				.println	("m_BinningY                              = "		+ m_BinningY);
		System.out
				.println	("m_SaveFlatFieldCorrection               = "		+ m_SaveFlatFieldCorrection);
		System.out
				.println	("m_PreviewExcitationFilterName           = "		+ m_PreviewExcitationFilterName);
		System.out
				.println	("m_PreviewEmissionFilterName             = "		+ m_PreviewEmissionFilterName);
		System.out
				.println	("m_PreviewScanExposureTime               = "		+ m_PreviewScanExposureTime);
		System.out
				.println	("m_PreviewScanBinningX                   = "		+ m_PreviewScanBinningX);
		System.out
				.println	("m_PreviewScanBinningY                   = "		+ m_PreviewScanBinningY);
		System.out
				.println	("m_PreviewScanLaserPower_frac            = "		+ m_PreviewScanLaserPower_frac);
		System.out
				.println	("m_PreviewApertureRows                   = "		+ m_PreviewApertureRows);
		System.out
				.println	("m_AcquisitionPattern                    = "		+ m_AcquisitionPattern);
		System.out
				.println	("m_UseLaserAutoFocus                     = "		+ m_UseLaserAutoFocus);
		System.out
				.println	("m_UseSoftwareAutoFocus                  = "		+ m_UseSoftwareAutoFocus);
        System.out
                .println	("m_RefocusAtEachTimePoint                = "		+ m_RefocusAtEachTimePoint);
		System.out
				.println	("m_InitialFocusPosition                  = "		+ m_InitialFocusPosition);
		System.out
				.println	("m_SoftwareAutoFocusModeAdaptiveSelected = "		+ m_SoftwareAutoFocusModeAdaptiveSelected);
		System.out
				.println	("m_SoftwareAutoFocusModeAdaptiveValue    = "		+ m_SoftwareAutoFocusModeAdaptiveValue);
		System.out
				.println	("m_SoftwareAutoFocusModeStaticValue      = "		+ m_SoftwareAutoFocusModeStaticValue);
		System.out
				.println	("m_SoftwareAutoFocusFirstWavelengthOnly  = "		+ m_SoftwareAutoFocusFirstWavelengthOnly);
		System.out
				.println	("m_AutoFocusOnEveryNthField              = "		+ m_AutoFocusOnEveryNthField);
		System.out
				.println	("m_AutoFocusOnEveryNthWell               = "		+ m_AutoFocusOnEveryNthWell);
		System.out
				.println	("m_LenId                                 = "		+ m_LensId);
		System.out
				.println	("m_SACCollarValue                        = "		+ m_SACCollarValue);
		System.out
				.println	("m_SelectedPolychroicIndex               = "		+ m_SelectedPolychroicIndex);
		System.out
				.println	("m_TimeSeriesScanMode                    = "		+ m_TimeSeriesScanMode);
		System.out
				.println	("m_IsLidHeatingOn                        = "		+ m_IsLidHeatingOn);
		System.out
				.println	("m_CallStandbyAfterTimeSeriesScan        = "		+ m_IncubateBetweenTimePoints);
		System.out
				.println	("m_IsCompoundPlateSelectedForLiquidHandling = "		+ m_IsCompoundPlateSelectedForLiquidHandling);
		System.out
				.println	("m_CompoundPlate                         = "		+ m_CompoundPlate);
		System.out
				.println	("m_SamplePlate                           = "		+ m_SamplePlate);
		System.out
				.println	("m_IsCellCountingEnabled                 = "	    + m_IsCellCountingEnabled);
		System.out
				.println    ("m_MaxNumberOfCellCounting               = "	    + m_MaxNumberOfCellCounting);
		System.out
				.println	("m_ShouldApplyFlatFieldCorrection        = "	    + m_ShouldApplyFlatFieldCorrection);
		System.out
				.println	("m_ShouldSave3DImageAsDeltaVisionFormat  = "	    + m_ShouldSave3DImageAsDeltaVisionFormat);


		if( m_CellCountingChannel != null ) {
			System.out.println("\n========== Cell Counting Channel ===========");
			m_CellCountingChannel.showInfo();
		}
		
		if (m_PreviewScanArea!=null) {
			System.out.println("\n========= Preview Scan Area ==========");
			m_PreviewScanArea.showInfo();
		}
		
		if (m_ChannelSetupInfoList != null) {
			System.out.println("\n========= Channel Info List ===============");
			
			for (int i = 0; i < m_ChannelSetupInfoList.size(); i++) {
				m_ChannelSetupInfoList.elementAt(i).showInfo();
				System.out.println();
			}
		}
		
		// Time series points are labelled by zero-based position, so a two-point list prints "Time
		// Series Point 0" and "Time Series Point 1".
		if ( m_TimePointList != null && m_TimePointList.size() > 0) {
			System.out.println("\n========= TimeSeriesPoint List ===============");
			for(int i = 0; i < m_TimePointList.size(); i++ ) {
				TimeSeriesPoint timeSeriesPoint = m_TimePointList.elementAt(i);
				System.out.println("\n Time Series Point " + i);
				timeSeriesPoint.showInfo();
			}
		}
		
		// For each selected well, prints its toString() and then the showInfo of each panel in
		// getCCDPanelVector(); a null or empty panel vector prints only the panel header line.
		if (m_SelectWellInfoList != null) {
			System.out.println("\n========= Selected WellInfo List ==========");
			for (int i = 0; i < m_SelectWellInfoList.size(); i++) {
				WellInfo wellInfo = m_SelectWellInfoList.elementAt(i);
				System.out.println(wellInfo.toString() + "\n");
			
				System.out.println("---- Panel Info List inside the well ----");
				Vector<CCDPanelInfo> panelInfoVector =  wellInfo.getCCDPanelVector();
				if( panelInfoVector != null && panelInfoVector.size() > 0 ) {
					for(int j = 0; j < panelInfoVector.size(); j++ ) {
						panelInfoVector.elementAt(j).showInfo();
						System.out.println();
					}
				}
					
				System.out.println("\n");
			}
		}
		
	}

	// ---------------------------------
	// TIMEPOINTS
	// ---------------------------------

	public Vector<TimePoint> getTimePoints() {
		return m_TimePoints;
	}

	public void setTimePoints(Vector<TimePoint> timePoints) {
		this.m_TimePoints = timePoints;
	}
	
	// ---------------------------------
	// PHASE CONTRAST
	// ---------------------------------

	public void setPhaseImage(PhaseContrastDIC phaseImage) {
		m_PhaseImage = phaseImage;
	}

	public PhaseContrastDIC getPhaseImage() {
		return m_PhaseImage;
	}

	// ---------------------------------
	// REVIEW SCAN
	// ---------------------------------

	public HashSet<String> getReviewScanAnalyses() {
		return m_ReviewScanAnalyses;
	}

	public void setReviewScanAnalyses(HashSet<String> reviewScanAnalyses) {
		this.m_ReviewScanAnalyses = reviewScanAnalyses;
	}

	public Vector<IJyAnalysis> getReviewScanActive() {
		return m_ReviewScanActive;
	}

	public void setReviewScanActive(Vector<IJyAnalysis> reviewScanActive) {
		m_ReviewScanActive = reviewScanActive;
	}

	public boolean isUsingReviewScanProtocol() {
		return m_UsingReviewScanProtocol;
	}

	public void setUsingReviewScanProtocol(boolean usingReviewScanProtocol) {
		this.m_UsingReviewScanProtocol = usingReviewScanProtocol;
	}

	public String getReviewScanProtocol() {
		return m_ReviewScanProtocol;
	}

	public void setReviewScanProtocol(String reviewScanProtocol) {
		this.m_ReviewScanProtocol = reviewScanProtocol;
	}

	
	// ---------------------------------
	// Multi-Camera support
	// ---------------------------------

	public boolean isMCMode() {
		return m_IsMCMode;
	}

	public void setMCMode(boolean isMCMode) {
		this.m_IsMCMode = isMCMode;
	}



	// ---------------------------------
	// BURST Image mode
	// ---------------------------------

	/**
	 * Returns whether burst image acquisition mode is enabled.
	 *
	 */
	public boolean isBurstMode() {
		// Derived on each call from m_TimeSeriesScanMode and not stored, so changing the scan mode
		// alone switches burst mode on or off.
		return m_TimeSeriesScanMode == TIME_SERIES_SCAN_MODE_BURST_IMAGE_COUNT;
	}

	/**
	 * Returns number of images to acquire per time interval in burst image
	 * mode.
	 *
	 */
	public int getBurstImageCount() {
		return m_BurstImageCount;
	}

	/**
	 *
	 * Set number of images to acquire per time interval in burst mode.
	 *
	 */
	public void setBurstImageCount(Integer burstImageCount) {
		// Takes an Integer and unboxes it on assignment, so passing null throws
		// NullPointerException and leaves the previous count in place.
		this.m_BurstImageCount = burstImageCount;
	}
	

	public void setRecordPlateHeaterTemperatures(boolean recordPlateHeaterTemperatures ) {
		m_RecordPlateHeaterTemperatures = recordPlateHeaterTemperatures;
	}

	/**
	 * Returns false until setRecordPlateHeaterTemperatures(true) is called, since the field has no
	 * explicit initializer.
	 */
	public boolean isRecordPlateHeaterTemperatures() {
		return m_RecordPlateHeaterTemperatures;
	}
	
}
