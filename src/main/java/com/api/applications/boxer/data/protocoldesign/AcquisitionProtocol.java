/*
 * Holds one acquisition protocol as a tree of settings objects, such as camera, plate map,
 * wavelengths, focus, output and plate heater, and most of them are created with this protocol
 * passed in as owner. Setters compare the old and new values, and on a change they store the
 * value, record a change code through addChangeCode (often with a section label), and for several
 * members notify EventNotifier listeners. The constructor takes its defaults from shared
 * singletons: the scanner's camera, the last device in the preferences, the plate configuration
 * and, for a new protocol, the current lens, polychroic and binning. Derived counts of wells,
 * fields, images, data size and scan time combine the device's rows and columns with the plate
 * map's exclude set and the wavelengths' z steps. clone makes a copy whose rebuilt wavelengths
 * point at the copy, while equals, hashCode and isMergeCompatible compare member by member.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.BoxerPreferences;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.devicemanager.DefaultPlate;
import com.api.applications.boxer.config.devicemanager.Device;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.ui.actions.ChangeObjectiveAction;
import com.api.applications.boxer.ui.actions.ChangePolychroicAction;
import com.api.applications.boxer.utils.CameraNameUtility;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.scripting.IJyTimeSchedule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Cloneable is paired with the clone override below, which replaces most members of the shallow
 * super.clone copy with their own clones.
 */
public class AcquisitionProtocol extends ProtocolMember implements Cloneable{
	/**
	 * Compared in equals and hashed in hashCode, but since it is a final constant it is the same
	 * for every instance and never makes two protocols differ.
	 */
	private final String version = "99.9";
	/**
	 * Holds a Plate, a Slide or a DefaultPlate; its getRows and getColumns feed every well and
	 * field count below.
	 */
	private IDevice plate;
	private Specimen specimen;
	private Deconvolution deconvolution;
	private PlateMap plateMap;
	private ArrayList<Wavelength> wavelengths;
	private String userComment;
	private ProjectInformation metadata;
	private Microscopy microscopy;
	private ObjectiveLensInfo objectiveLensInfo;
	private Camera camera;
	private Polychroic polychroic;
	private SoftwareAutoFocus softwareAutofocus;
	private LaserAutoFocus laserAutoFocus;
	private Combining combining;
	private PlateHeater plateHeater;
	private ReviewScanProtocol reviewScanProtocol;
	private Output output;
	private StackDestination stackDestination;
	private AddTopBatchAnalysisQueue addToBatchAnalysisQueue;
	/**
	 * password and verifyPassword are set without change codes and are left out of equals and
	 * hashCode; encryptedPassword and fingerPrint take part in both.
	 */
	private String password;
	private String verifyPassword;
	private String encryptedPassword;
	private String fingerPrint;
	private boolean isNew = true;
	private File file;
	private String name;
	private boolean useSubFolders = true;
	/**
	 * Changed only through setProtocolState, which records no change code; it is not part of
	 * equals or hashCode.
	 */
	private ProtocolState m_ProtocolState = ProtocolState.UNLOADED;
	
	public enum ProtocolState {
		UNLOADED, LOADED, LOADING;
	}
	
	//To make a new one
	public AcquisitionProtocol(boolean isNew) {
		// Passes null to ProtocolMember, so this protocol is the root of its tree of members.
		super(null);
		wavelengths = new ArrayList<Wavelength>();
		userComment = new String("");
		metadata = new ProjectInformation(this);
		specimen = new Specimen(this);
		deconvolution = new Deconvolution(this);
		plateMap = new PlateMap(this);
		microscopy = new Microscopy(this);
		objectiveLensInfo = new ObjectiveLensInfo(this);
		// The camera name comes from the scanner, and the ICCamera fetched next supplies the
		// full-size column and row counts used as the initial frame.
		String strCameraName = CameraNameUtility.findCameraNameFromScanner(false);
		ICCamera camera = ICScanner.getSharedInstance().getCamera();
			
		this.camera = new Camera(this);
		this.camera.setName(strCameraName);
		// Fixed starting values of bias 100, gain 1.0 and binning 1; for a new protocol the
		// binning value is replaced with the scanner's binning further down.
		this.camera.setBias(100);
		this.camera.setGain(1.0);
		this.camera.setCols(camera.getColumns_FullSize());
		this.camera.setRows(camera.getRows_FullSize());
		this.camera.setRoiValue(new CameraRoiSettings());	
		this.camera.setBinning(1);
		softwareAutofocus = new SoftwareAutoFocus(this);
		laserAutoFocus = new LaserAutoFocus(this);
		output = new Output(this,ProtocolConfigConstants.IMAGE_FORMAT);
		combining = new Combining(this);
		plateHeater = new PlateHeater(this);
		addToBatchAnalysisQueue = new AddTopBatchAnalysisQueue(this);
		reviewScanProtocol = new ReviewScanProtocol(this);
		this.isNew = isNew;
		this.file = null;
		// An empty name rather than null is needed because setNameP calls equals on the current
		// name; it also ensures the first setNameP below always counts as a change.
		this.name = "";
		this.useSubFolders = true;

		// The device is chosen through a fallback chain: first the last device in the preferences
		// ("Plate" is looked up in plates, "Slide" in slides, and any other type is ignored), then
		// the configured default plate by name, then a built-in DefaultPlate.
		IDevice plate = null;
		BoxerPreferences boxerPreferences = BoxerConfigEngine.getSharedInstance().getBoxerPreferences();
		if(boxerPreferences != null) {
			String deviceType = boxerPreferences.getLastDeviceType();
			String deviceName = boxerPreferences.getLastDeviceName();
			if(deviceName != null && deviceName.isEmpty() == false &&
					deviceType != null && deviceType.isEmpty() == false) {
				if(deviceType.equals("Plate")) {
					plate = PlateConfig.getPlates().get(deviceName);
				} else if(deviceType.equals("Slide")) {
					plate = PlateConfig.getSlides().get(deviceName);
				}
			}
		}
		if (plate == null) {
			plate = PlateConfig.getPlates().get(BoxerConfigEngine.getSharedInstance().defaultPlate().getPlateName());
		}
		if (plate == null) {
			Debug.warn("No default plate definition found. Please check your configuration. Verify Plate Definition files are correct.");
			Debug.warn("Using default plate information.");
			plate = new DefaultPlate();
		}
		assert plate != null;
		if(plate == null) {
			Debug.fatal("Can't get default device. Please check your configuration. Verify Plate Definition files are correct.");
		}
		((Device)plate).m_Protocol = this;
        setPlate(plate);
		if (isNew) {
			// Picks a name of the form New or New_n that does not yet exist as a file, and
			// setNameP then fires notifyNameChanged.
			setNameP(_uniqueNewName());
			ICScanner scanner = ICScanner.getSharedInstance();
			this.camera.setBinningValue(scanner.getBinning());
			// The configured lenses are matched to the scanner's current lens by id. Only the
			// first match is applied through ChangeObjectiveAction and gets that lens's default
			// laser power. When there is no current lens, nothing matches and the objective is
			// left as it is.
			ICLen len  = ScanManager.getSharedInstance().getCurrentLens();
			for (DeltaVisionObjectiveLensConfigInfo lens : NonProtocolModel.getInstance().getLenses()) {
				if (len != null && lens.getId() == len.getId()) {
					ChangeObjectiveAction.exec(this, lens);
					laserAutoFocus.setPowerLevel_frac(ScanManager.getSharedInstance().getDefaultLaserPowerLevel_frac(len.getId()));
					break;
				}
			}
			if (BaseApplication.getInstance().hasPolychroicChanger()) {
				ChangePolychroicAction.exec(this, ScanManager.getSharedInstance().getCurrentPolychroicMirror());
			}
			// A single default wavelength for the current lens is added straight to the list,
			// bypassing setWavelengths. Its owner therefore has to be set by hand, and no channel
			// notification or change code is produced.
			if (len != null)
			{
				Wavelength wavelength = Wavelength.getDefaultWavelength(len.getId());
				wavelength.m_Protocol = this;
				wavelengths.add(wavelength);
			}

			// Pixel size is multiplied by binning so that the phase image geometry matches the binned
			// camera frame.
			int binning = scanner.getBinning();
			// Uses the camera's current rather than full-size columns and rows. Example: a 6.5 um
			// CCD pixel at binning 2 gives a phase-image pixel size of 13 um.
			ICCamera obj = ICScanner.getSharedInstance().getCamera();			
			//Set Geometry of phase image in Combining.
			if (getCombining() != null && getCombining().getPhaseImage() != null)
			    getCombining().getPhaseImage().setImageGeometry(obj.getColumns(), obj.getRows(), obj.getBitsPerPixel(),
						     obj.getCCDPixelSizeX_um() * binning, Double.valueOf(getObjectiveLensInfo().getMagnification()).floatValue());
		}
	}
	
	public boolean isNew() {
		return this.isNew;
	}
	/**
	 * Records the change code "isNew" without a section label, and only when the flag actually
	 * flips.
	 */
	public void setNew(boolean val) {
		if (this.isNew != val) {
			addChangeCode("isNew");
			this.isNew = val;
		}
	}
	
	public ProtocolState getProtocolState() {
		return this.m_ProtocolState;
	}
	
	public void setProtocolState(ProtocolState val) {
		this.m_ProtocolState = val;
	}
	
	public boolean getUseSubFolders() {
		return this.useSubFolders;
	}
	public void setUseSubFolders(boolean val) {
		if (this.useSubFolders != val) {
			addChangeCode( "useSubFolders", "Protocol Info");
			this.useSubFolders = val;
		}
	}
	
	public String getNameP() {
		return this.name;
	}
	/**
	 * The name is stored before the change code and the notification, so listeners that read
	 * getNameP already see the new value.
	 */
	public void setNameP(String val) {
		if (this.name.equals(val) == false) {
			this.name = val;			
			addChangeCode("name", "Protocol Info");
			EventNotifier.getInstance().notifyNameChanged(this, val);
		}
	}
	
	public File getFileP() {
		return this.file;
	}
	/**
	 * Compares by reference, so passing a different File object for the same path still counts as
	 * a change.
	 */
	public void setFileP(File val) {
		if (this.file != val){
			this.file = val;
			addChangeCode("file");
		}
	}
	
	public String getEncryptedPassword() {
		return encryptedPassword;
	}
	/**
	 * Most setters below use this null-aware guard. Null to null and equal values are no-ops, null
	 * to a value is a change, and a value to null is also a change because equals(null) is false.
	 */
	public void setEncryptedPassword(String encryptedPassword) {
		if ((this.encryptedPassword == null && encryptedPassword != null) ||
			(this.encryptedPassword != null && !this.encryptedPassword.equals(encryptedPassword))) {
			this.encryptedPassword = encryptedPassword;
			addChangeCode( "encryptedPassword");
		}
	}
	public String getVerifyPassword() {
		return verifyPassword;
	}
	/**
	 * Plain assignment with no change tracking.
	 */
	public void setVerifyPassword(String verifyPassword) {
		this.verifyPassword = verifyPassword;
	}
	public String getFingerPrint() {
		return fingerPrint;
	}
	/**
	 * Stores the value when it differs but records no change code, unlike the other tracked
	 * setters.
	 */
	public void setfingerPrint(String fingerPrint) {
		if ((this.fingerPrint == null && fingerPrint != null) ||
			(this.fingerPrint != null && !this.fingerPrint.equals(fingerPrint))) {
			this.fingerPrint = fingerPrint;
		}
	}
	
	public String getVersion() {
		return version;
	}
	
	public PlateMap getPlateMap() {
		return this.plateMap;
	}
	public void setPlateMap(PlateMap plateMap) {
		if ((this.plateMap == null && plateMap != null) ||
			(this.plateMap != null && !this.plateMap.equals(plateMap))) {
			this.plateMap = plateMap;
			addChangeCode( "plateMap");
		}
	}
	
	public String getUserComment() {
		return userComment;
	}
	
	public void setUserComment(String userComment) {
		if ((this.userComment == null && userComment != null) ||
			(this.userComment != null && !this.userComment.equals(userComment))) {
			this.userComment = userComment;
			addChangeCode( "userComment", "Protocol Info");
		}
	}
	
	public Microscopy getMicroscopy() {
		return this.microscopy;
	}
	
	public void setMicroscopy(Microscopy microscopy) {
		if ((this.microscopy == null && microscopy != null) ||
			(this.microscopy != null && !this.microscopy.equals(microscopy))) {
			this.microscopy = microscopy;
			addChangeCode( "microscopy");
		}			
	}
	
	public ObjectiveLensInfo getObjectiveLensInfo() {
		return this.objectiveLensInfo;
	}
	/**
	 * Listeners are notified before the change code is recorded, with the stored reference rather
	 * than a copy.
	 */
	public void setObjectiveLensInfo(ObjectiveLensInfo objectiveLensInformation) {
		if ((this.objectiveLensInfo == null && objectiveLensInformation != null) ||
			(this.objectiveLensInfo != null && !this.objectiveLensInfo.equals(objectiveLensInformation)))
		{
			this.objectiveLensInfo = objectiveLensInformation;
			EventNotifier.getInstance().notifyObjectiveLensChanged(this, this.objectiveLensInfo);
			addChangeCode( "objectiveLensInfo", "Objective Lens");
		}	
	}
	
	public ProjectInformation getMetaData() {
		return metadata;
	}
	public void setMetaData(ProjectInformation metadata) {
		if ((this.metadata == null && metadata != null) ||
			(this.metadata != null && !this.metadata.equals(metadata))) {
			this.metadata = metadata;
			addChangeCode( "metadata", "Protocol Info");
		}
	}
	
	public Camera getCamera() {
		return this.camera;
	}
	public void setCamera(Camera camera) {
		if ((this.camera == null && camera != null) ||
			(this.camera != null && !this.camera.equals(camera))) {
			this.camera = camera;
			addChangeCode( "camera");
		}
	}
	
	public SoftwareAutoFocus getSoftwareAutofocus() {
		return this.softwareAutofocus;
	}
	/**
	 * Notifies swaf listeners before recording the change under the section "Focus Options".
	 */
	public void setSoftwareAutofocus(SoftwareAutoFocus softwareAutoFocus) {
		if ((this.softwareAutofocus == null && softwareAutoFocus != null) ||
			(this.softwareAutofocus != null && !this.softwareAutofocus.equals(softwareAutoFocus))){
			this.softwareAutofocus = softwareAutoFocus;
			EventNotifier.getInstance().notifySwafChanged(this, this.softwareAutofocus);
			addChangeCode( "softwareAutoFocus", "Focus Options");
		}
	}
	
	public Combining getCombining() {
		return this.combining;
	}
	public void setCombining(Combining combining) {
		if ((this.combining == null && combining != null) ||
			(this.combining != null && !this.combining.equals(combining)))
		{
			this.combining = combining;
			addChangeCode( "combining");
		}
	}
	
	public PlateHeater getPlateHeater() {
		return this.plateHeater;
	}
	
	public void setPlateHeater(PlateHeater plateHeater) {
		if ((this.plateHeater == null && plateHeater != null) ||
			(this.plateHeater != null && !this.plateHeater.equals(plateHeater))) {
			this.plateHeater = plateHeater;
			addChangeCode( "plateHeater", "Plate Heaters");
		}
	}

	/**
	 * Starts from rows × columns and subtracts one well for each exclude whose immutable field set
	 * is empty or holds exactly the configured number of fields, so partial excludes do not remove
	 * a well. Example: on an 8×12 plate with 4 fields, excludes of 4, 0 and 2 fields give 96 - 2 =
	 * 94. With no acquisition map the result is 0.
	 */
	public int getNumberOfSelectedWells() {		
		int numWells = 0;
		if (plateMap.getAcquisitionMap() != null) {
			numWells = plate.getRows() * plate.getColumns();
			HashSet<Exclude> excludes = plateMap.getAcquisitionMap().getExcludes();
			if (excludes != null && excludes.size() > 0) {
				// The field count is stored as text and parsed here, so text that is not an
				// integer throws NumberFormatException.
				int numFields = Integer.parseInt(plateMap.getAcquisitionMode().getFieldOffsets().getNumber_of_fields());
				Iterator<Exclude> iter = excludes.iterator();
				while (iter.hasNext()) {
					Exclude exclude = iter.next(); 
					if (exclude.getImmutableFields().size() == numFields || exclude.getImmutableFields().size() == 0)
						numWells--;
				}
			}
		}
		return numWells;
	}
	
	/**
	 * Returns false when there is no acquisition map and true when the exclude set is null. It
	 * also returns true when there are fewer excludes than wells, counting one exclude per well.
	 * Otherwise it is true only if some exclude fixes fewer fields than the configured count.
	 * Example: 96 wells with 96 excludes of 4 of 4 fields gives false, and making one of them 3
	 * fields gives true.
	 */
	public boolean hasSelectedWells() {		
		boolean doesExSel = false; //does exclude select wells
		if (plateMap.getAcquisitionMap() != null) {
			int rows = plate.getRows();
			int cols = plate.getColumns();
			HashSet<Exclude> excludes = plateMap.getAcquisitionMap().getExcludes();
			// The field count is parsed before the null check on excludes, so bad text throws even
			// when nothing is excluded.
			int numFields = Integer.parseInt(plateMap.getAcquisitionMode().getFieldOffsets().getNumber_of_fields());
			if (excludes != null) {
				int numWells = rows * cols;
				if (numWells <= excludes.size() && excludes.size() > 0) {
					Iterator<Exclude> iter = excludes.iterator();
					while (iter.hasNext()) {
						Exclude exclude = iter.next(); 
						if (exclude.getImmutableFields().size() < numFields) {
							doesExSel = true;
							break;
						}
					}
				}
				else
					doesExSel = true;
			}
			else
				doesExSel = true;
		}
		return doesExSel;
	}
	
	/**
	 * Returns -1 unless the plate map has an enabled schedule with time points. It then takes the
	 * last time point's planned acquisition time, used as is for the TIME_SERIES_SCAN_MODES[1]
	 * mode and multiplied by the selected well count for the TIME_SERIES_SCAN_MODES[0] mode. Any
	 * other mode also returns -1.
	 */
	public double getEstimatedMinScanTime_ms() {
		double minScanTime = -1;
		TimeSchedule timeSchedule = null;
		
		if (getPlateMap() != null) {
			timeSchedule = getPlateMap().getTimeSchedule();
		}
		
		if ((timeSchedule != null) && (timeSchedule.isEnabled()) && (!timeSchedule.isEmptyTimePointsList())) {
			if (timeSchedule.getModeName().equalsIgnoreCase(IJyTimeSchedule.TIME_SERIES_SCAN_MODES[1])) {
				TimePoint[] timePoints = timeSchedule.getTimes().getTimePoints();
				// the last time point's planned acquisition time should represent the total plan's min time.
				minScanTime = timePoints[timePoints.length - 1].getPlannedAcqTime_ms();
			}
			else if (timeSchedule.getModeName().equalsIgnoreCase(IJyTimeSchedule.TIME_SERIES_SCAN_MODES[0])) {
				TimePoint[] timePoints = timeSchedule.getTimes().getTimePoints();
				int selectedWellCount = getNumberOfSelectedWells();
				// the last time point's planned acquisition time times the number of selected wells should represent the total plan's min time.
				minScanTime = selectedWellCount * timePoints[timePoints.length - 1].getPlannedAcqTime_ms();
			}
		}	
		
		return minScanTime;
	}
	
	//for the current selected protocol. We ignore time points.
	public int getEstimatedNumberOfImagesPerTimePoint() {
		int totalNumImages = getNumberOfSelectedFields();
		int totalNumWavelengthZSteps = 0;
		for (Wavelength wavelength: getWavelengths()) {
			totalNumWavelengthZSteps += wavelength.getNumZ_steps(true);   
		}		
		totalNumImages *= totalNumWavelengthZSteps;
		return totalNumImages;		
	}
	
	//for the current selected protocol
	public int getEstimatedNumberOfImages() {
		TimeSchedule timeSchedule = null;
		if (getPlateMap() != null) {
			timeSchedule = getPlateMap().getTimeSchedule();
		}		
		int totalNumImages = getNumberOfSelectedFields();
		int numTimePoints = 1;
		if ((timeSchedule != null) && (timeSchedule.isEnabled())) {
			numTimePoints = timeSchedule.getTimes().getNumberOfTimePoints();
		}	
		if (numTimePoints < 1) {
			numTimePoints = 1;
		}		
		int totalNumWavelengthZSteps = 0;
		for (Wavelength wavelength: getWavelengths()) {
			totalNumWavelengthZSteps += wavelength.getNumZ_steps(true);		
		}
		
		totalNumImages *= (numTimePoints * totalNumWavelengthZSteps);
		
		return totalNumImages;
	}
	
	// Returns the number of images per field (takes into account number of wavelengths and time points and z steps).
	public int getNumberOfImagesPerField() {
		TimeSchedule timeSchedule = null;
		if (getPlateMap() != null) {
			timeSchedule = getPlateMap().getTimeSchedule();
		}		
		int numberOfImagesPerField = 1;
		int numTimePoints = 1;
		if ((timeSchedule != null) && (timeSchedule.isEnabled())) {
			numTimePoints = timeSchedule.getTimes().getNumberOfTimePoints();
		}	
		if (numTimePoints < 1) {
			numTimePoints = 1;
		}		
		int totalNumWavelengthZSteps = 0;
		for (Wavelength wavelength: getWavelengths()) {
			totalNumWavelengthZSteps += wavelength.getNumZ_steps(true);		
		}
		
		numberOfImagesPerField *= (numTimePoints * totalNumWavelengthZSteps);
		
		return numberOfImagesPerField;
	}
	
	/**
	 * Example: adjusted rows and columns of 2048 × 2048 at binning 2 give 2 × 4194304 / 4 /
	 * 1048576 = 2 MB per image, which is then multiplied by getEstimatedNumberOfImages.
	 */
	public double getEstimatedImageDataSizeMB() {
		double imageDataSize_MB = 2;		
		double TOTAL_BYTES_PER_MB = 1048576;
		// total megabytes per image = pixel count times 2 bytes,
		// divided by binning squared (assume same vertical and horizontal binning).
		imageDataSize_MB *= (getCamera().getAdjustedRows() * getCamera().getAdjustedCols());
		imageDataSize_MB /= (getCamera().getBinning() * getCamera().getBinning());
		imageDataSize_MB /= TOTAL_BYTES_PER_MB;
		
		// Now multiply total megabytes per level by the total number of images (includes all dimensions).
		int totalNumImages = getEstimatedNumberOfImages();
		imageDataSize_MB *= totalNumImages;
		
		return imageDataSize_MB;
	}
	
	/**
	 * The same per-image size as getEstimatedImageDataSizeMB, but multiplied by
	 * getNumberOfImagesPerField, so the field count and plate size do not enter.
	 */
	public double getImageDataSizePerFieldMB() {
		double imageDataSize_MB = 2;		
		double TOTAL_BYTES_PER_MB = 1048576;
		// total megabytes per image = pixel count times 2 bytes,
		// divided by binning squared (assume same vertical and horizontal binning).
		imageDataSize_MB *= (getCamera().getAdjustedRows() * getCamera().getAdjustedCols());
		imageDataSize_MB /= (getCamera().getBinning() * getCamera().getBinning());
		imageDataSize_MB /= TOTAL_BYTES_PER_MB;
		
		// Now multiply total megabytes per field by the total number of images (ie. includes all TIME,  
		// Z-Sections, Wavelength dimensions for a field).
		int totalNumImages = getNumberOfImagesPerField();
		imageDataSize_MB *= totalNumImages;
		
		return imageDataSize_MB;
	}

	/**
	 * Starts from rows × columns × fields per well and subtracts each exclude's immutable field
	 * count, where an empty exclude removes the whole well's fields. Example: 96 wells × 4 = 384,
	 * and excludes of 2 fields and of none give 384 - 2 - 4 = 378. With no acquisition map the
	 * result is 0.
	 */
	public int getNumberOfSelectedFields () {		
		int numFields = 0;
		if (plateMap.getAcquisitionMap() != null) {
			int rows = plate.getRows();
			int cols = plate.getColumns();
			HashSet<Exclude> excludes = plateMap.getAcquisitionMap().getExcludes();
			int numberOfFields = Integer.parseInt(plateMap.getAcquisitionMode().getFieldOffsets().getNumber_of_fields());
			numFields = rows * cols * numberOfFields;
			if (excludes != null) {
				Iterator<Exclude> iter = excludes.iterator();
				while (iter.hasNext()) {
					Exclude exclude = iter.next();
					if (exclude.getImmutableFields().size() > 0)
						numFields -= exclude.getImmutableFields().size();
					else
						numFields -= numberOfFields;
				}
			}
		}
		return numFields;		
	}
	
	public ReviewScanProtocol getReviewScanProtocol() {
		return this.reviewScanProtocol;
	}
	
	/**
	 * Records the change under the section "Smart Scan".
	 */
	public void setReviewScanProtocol(ReviewScanProtocol reviewScanProtocol) {
		if ((this.reviewScanProtocol == null && reviewScanProtocol != null) ||
			(this.reviewScanProtocol != null && !this.reviewScanProtocol.equals(reviewScanProtocol))){
			this.reviewScanProtocol = reviewScanProtocol;
			addChangeCode( "reviewScanProtocol", "Smart Scan");
		}
	}
	
	public Output getOutput() {
		return this.output;
	}
	
	public void setOutput(Output output) {
		if ((this.output == null && output != null) ||
			(this.output != null && !this.output.equals(output))) {
			this.output = output;
			addChangeCode( "output");
		}
	}

	public StackDestination getStackDestination() {
		return stackDestination;
	}

	public void setStackDestination(StackDestination stackDestination) {
		if ((this.stackDestination == null && stackDestination != null) ||
			(this.stackDestination != null && !this.stackDestination.equals(stackDestination))){
			this.stackDestination = stackDestination;
			addChangeCode( "stackDestination");
		}
	}
	
	public AddTopBatchAnalysisQueue getAddToBatchAnalysisQueue() {
		return this.addToBatchAnalysisQueue;
	}
	
	public void setAddToBatchAnalysisQueue(AddTopBatchAnalysisQueue addToBatchAnalysisQueue) {
		if ((this.addToBatchAnalysisQueue == null && addToBatchAnalysisQueue != null) ||
			(this.addToBatchAnalysisQueue != null && !this.addToBatchAnalysisQueue.equals(addToBatchAnalysisQueue)))
		{
			this.addToBatchAnalysisQueue = addToBatchAnalysisQueue;
			addChangeCode( "addToBatchAnalysisQueue");
		}
	}
	
	public String getPassword()
	{
		return password;
	}

	public void setPassword(String val)
	{
		this.password = val;
	}

	public ArrayList<Wavelength> getWavelengths() {
		return wavelengths;
	}
	/**
	 * Null clears the current list in place, so callers holding the list see it emptied. A
	 * non-null list is renumbered 0..n-1 through setIndex and then adopted as given, not copied.
	 * Both paths notify channel listeners and record a "Channel Settings" change, but only when
	 * List.equals reports a difference.
	 */
	public void setWavelengths(ArrayList<Wavelength> al) {
		if ((this.wavelengths == null && al != null) ||
			(this.wavelengths != null && !this.wavelengths.equals(al)))
		{
			if (al == null) {
				this.wavelengths.clear();
			}
			else {
				int i = 0;
				for (Wavelength wave : al) {
					wave.setIndex(i++);
				}
				this.wavelengths = al;
			}
			EventNotifier.getInstance().notifyChannelsChanged(this, this.wavelengths);
			addChangeCode( "wavelengths", "Channel Settings");
		}
		assert this.wavelengths != null;
	}
	
	/**
	 * Returns the position of the first element that equals wl, or -1 when none does. Because the
	 * match uses equals rather than identity, an equal but distinct Wavelength matches too.
	 */
	public int getWavelengthIndex(Wavelength wl) {
		int ndx = -1;
		for (int i = 0; i < wavelengths.size(); i++) {
			if (wavelengths.get(i).equals(wl)) {
				ndx = i;
				break;
			}
		}
		return(ndx);
	}
		
	public IDevice getDevice(){
		return this.plate;
	}
	
	/**
	 * replace is true only when the old and new devices carry the same non-null name, meaning a
	 * same-named device is swapped for a different definition. Listeners get both the old and new
	 * device along with that flag.
	 */
	public void setPlate(IDevice plate){
		if ((this.plate == null && plate != null) ||
			(this.plate != null && !this.plate.equals(plate))) {
			boolean replace = false;
			if (this.plate != null && this.plate.getName() != null &&
					plate != null && plate.getName() != null) {
				if (this.plate.getName().equals(plate.getName())) {
					replace = true;
				}
			}
			IDevice oldPlate = this.plate;
			this.plate = plate;
			EventNotifier.getInstance().notifyDeviceChanged(this, oldPlate, this.plate, replace);
			addChangeCode( "plate", "Plate/Slide");
		}
	}	

	public LaserAutoFocus getLaserAutoFocus() {
		return laserAutoFocus;
	}

	public void setLaserAutoFocus(LaserAutoFocus laserAutoFocus) {
		if ((this.laserAutoFocus == null && laserAutoFocus != null) ||
			(this.laserAutoFocus != null && !this.laserAutoFocus.equals(laserAutoFocus))) {
			this.laserAutoFocus = laserAutoFocus;
			EventNotifier.getInstance().notifyHwafChanged(this, this.laserAutoFocus);
			addChangeCode( "laserAutoFocus");
		}
	}

	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen val) {
		if ((this.specimen == null && val != null) ||
			(this.specimen != null && !this.specimen.equals(val))) {
			this.specimen = val;
			addChangeCode( "specimen", "Slide Imaging");
		}
	}

	public Deconvolution getDeconvolution() {
		return this.deconvolution;
	}
	public void setDeconvolution(Deconvolution val) {
		if ((this.deconvolution == null && val != null) ||
			(this.deconvolution != null && !this.deconvolution.equals(val))) {
			this.deconvolution = val;
			addChangeCode( "deconvolution");
		}
	}
	
	public Polychroic getPolychroic() {
		return polychroic;
	}

	public void setPolychroic(Polychroic polychroic) {
		if ((this.polychroic == null && polychroic != null) ||
			(this.polychroic != null && !this.polychroic.equals(polychroic))) {
			this.polychroic = polychroic;
			EventNotifier.getInstance().notifyPolychroicChanged(this, this.polychroic);
			addChangeCode( "polychroic", "Channel Settings");
		}
	}
	
	/**
	 * super.clone copies every reference, then members are replaced with clones. camera, plateMap,
	 * metadata, deconvolution, microscopy, objectiveLensInfo, softwareAutofocus and output are
	 * cloned without a null check. The device is cloned only when it is a Plate or a Slide, and
	 * any other device type stays shared. combining, specimen and reviewScanProtocol are not
	 * replaced, so the copy shares them with this protocol.
	 */
	public Object clone(){
		AcquisitionProtocol acquisitionprotocol = null;
		try
		{
			acquisitionprotocol = (AcquisitionProtocol)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		acquisitionprotocol.camera = (Camera)camera.clone();
		acquisitionprotocol.plateMap = (PlateMap)plateMap.clone();
		acquisitionprotocol.metadata = (ProjectInformation)metadata.clone();
		if(acquisitionprotocol.plate instanceof Plate){
			acquisitionprotocol.plate = (Plate)((Plate)plate).clone();
		}else if(acquisitionprotocol.plate instanceof Slide){
			acquisitionprotocol.plate = (Slide)((Slide)plate).clone();
		}
		acquisitionprotocol.deconvolution = (Deconvolution)deconvolution.clone();
		
		if (acquisitionprotocol.wavelengths != null && acquisitionprotocol.wavelengths.size() > 0) { 
			// Wavelengths are rebuilt field by field into new Wavelength objects rather than taken
			// from the clone. Each new wavelength is constructed with the copy, not this protocol,
			// so its owner reference points at the cloned protocol.
			ArrayList<Wavelength> al = new ArrayList<Wavelength>();
			for (int i = 0; i < acquisitionprotocol.wavelengths.size(); i++) {
				// wave is a clone of this protocol's wavelength at the same index and serves only
				// as the source of values. newWave is the element actually kept, because it is
				// constructed with the copy as owner.
				Wavelength wave = (Wavelength)wavelengths.get(i).clone();
				Wavelength newWave = new Wavelength(acquisitionprotocol);
				newWave.setEmFilterName(wave.getEmFilterName());
				newWave.setEmFilterWavelength_nm(wave.getEmFilterWavelength_nm());
				newWave.setExFilterName(wave.getExFilterName());
				newWave.setExFilterWavelength_nm(wave.getExFilterWavelength_nm());
				newWave.setExposure_sec(wave.getExposure_sec());
				newWave.setTargetType(wave.getTargetType());
				newWave.setFocusOffset_um(wave.getFocusOffset_um());
				newWave.setHwafOffset_um(wave.getHwafOffset_um());
				if (wave.getWave_polychroic() != null)
				    newWave.setWave_polychroic((Polychroic)wave.getWave_polychroic().clone());
				else
				    newWave.setWave_polychroic(null);
				newWave.setImageModeName(wave.getImageModeName());
				newWave.setOpenAperture(wave.getOpenAperture());
				newWave.setEdgeConfocalMode(wave.getEdgeConfocalMode());
				newWave.setLaser_power_pct(wave.getLaser_power_pct());
				newWave.setAperture_rows(wave.getAperture_rows());
				// Each wavelength keeps its original index rather than being renumbered, since
				// setWavelengths is not used here.
				newWave.setIndex(wave.getIndex());
				newWave.setName(wave.getName());
				newWave.setLabel(wave.getLabel(false));
				newWave.setShow(wave.isShow());
				newWave.setUser_defined(wave.isUser_defined());
				newWave.setVisuals(wave.getVisuals());
				newWave.setZ_section(wave.getZ_section_um());
				newWave.setNumZ_steps(wave.getNumZ_steps());
				newWave.setZ_step_um(wave.getZ_step_um());
				newWave.setFramesToAvg(wave.getFramesToAvg());
				newWave.setDOF_Factor(wave.getDOF_Factor());
				al.add(newWave);
			}
			acquisitionprotocol.wavelengths = al;
		}
		// Strings are immutable, so sharing the reference is enough here.
		if (acquisitionprotocol.userComment != null) {
			acquisitionprotocol.userComment = this.userComment;
		}
		acquisitionprotocol.microscopy  = (Microscopy)microscopy.clone();
		acquisitionprotocol.objectiveLensInfo = (ObjectiveLensInfo)objectiveLensInfo.clone();
		if (acquisitionprotocol.polychroic != null && polychroic != null) {
		    acquisitionprotocol.polychroic = (Polychroic)polychroic.clone();
		}
		acquisitionprotocol.softwareAutofocus = (SoftwareAutoFocus)softwareAutofocus.clone();
		if (acquisitionprotocol.laserAutoFocus != null)
			acquisitionprotocol.laserAutoFocus = (LaserAutoFocus)laserAutoFocus.clone();
		if (acquisitionprotocol.plateHeater != null) {
		    acquisitionprotocol.plateHeater = (PlateHeater)plateHeater.clone();
		}
		acquisitionprotocol.output = (Output)output.clone();
		if (acquisitionprotocol.stackDestination != null ) {
			acquisitionprotocol.stackDestination = (StackDestination)stackDestination.clone();
		}
		if (acquisitionprotocol.addToBatchAnalysisQueue != null) {
		    acquisitionprotocol.addToBatchAnalysisQueue = (AddTopBatchAnalysisQueue)addToBatchAnalysisQueue.clone();
		}
		acquisitionprotocol.name = this.name != null? new String(name) : null;
		// The copy's file is rebuilt from the absolute path, so it is a distinct File object with
		// the absolute form of the path.
		acquisitionprotocol.file = this.file != null ? new File(file.getAbsolutePath()) : null;
		acquisitionprotocol.isNew = isNew;

		return acquisitionprotocol;
	}

	/**
	 * Divides the device's bottom thickness by the current lens's SAC collar unit multiplier.
	 * Example: 170 um with a multiplier of 10 gives 17.0. The result is 0 when there is no device,
	 * when the thickness equals the -1 sentinel, when the lens id is 0 or less, or when the
	 * multiplier is 0.
	 */
	public float getDefaultSACCollarValue() {
		double thickness = -1;
		float sacValue = 0;

		if (plate != null) {
			thickness = plate.getBottomThickness_um();
		}
		if ((thickness != -1) && (getObjectiveLensInfo().getId() > 0)) {
		    ICLen len = ICScanner.getSharedInstance().getICLenList().getLensById(getObjectiveLensInfo().getId());
		    sacValue = (len.getSACCollarUnitMultiplier() != 0) ? (float)(thickness / len.getSACCollarUnitMultiplier()) : 0;
		}
		
		return sacValue;
	}

	/**
	 * Hashes the same members that equals compares, combining each with the usual factor of 31 and
	 * using 0 for null. wavelengths and metadata are hashed without a null check, and
	 * reviewScanProtocol, the password fields, isNew, useSubFolders and the protocol state do not
	 * take part.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((addToBatchAnalysisQueue == null) ? 0 : addToBatchAnalysisQueue.hashCode());
		result = prime * result + ((camera == null) ? 0 : camera.hashCode());
		result = prime * result + ((combining == null) ? 0 : combining.hashCode());
		result = prime * result + ((deconvolution == null) ? 0 : deconvolution.hashCode());
		result = prime * result + ((encryptedPassword == null) ? 0 : encryptedPassword.hashCode());
		result = prime * result + ((fingerPrint == null) ? 0 : fingerPrint.hashCode());
		result = prime * result + ((laserAutoFocus == null) ? 0 : laserAutoFocus.hashCode());
		result = prime * result + ((microscopy == null) ? 0 : microscopy.hashCode());
		result = prime * result + ((objectiveLensInfo == null) ? 0 : objectiveLensInfo.hashCode());
		result = prime * result + ((output == null) ? 0 : output.hashCode());
		result = prime * result + ((plate == null) ? 0 : plate.hashCode());
		result = prime * result + ((plateHeater == null) ? 0 : plateHeater.hashCode());
		result = prime * result + ((plateMap == null) ? 0 : plateMap.hashCode());
		result = prime * result + ((polychroic == null) ? 0 : polychroic.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		result = prime * result + ((softwareAutofocus == null) ? 0 : softwareAutofocus.hashCode());
		result = prime * result + ((specimen == null) ? 0 : specimen.hashCode());
		result = prime * result + ((stackDestination == null) ? 0 : stackDestination.hashCode());
		result = prime * result + ((userComment == null) ? 0 : userComment.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result + wavelengths.hashCode();
		result = prime * result + metadata.hashCode();
		return result;
	}

	/**
	 * Two protocols must share the exact runtime class and have equal members, with nulls matching
	 * only nulls. The name and file are included, so identical settings saved under different
	 * names are not equal.
	 */
	public boolean equals(Object obj) {
		boolean result = true;
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AcquisitionProtocol other = (AcquisitionProtocol) obj;
		if (addToBatchAnalysisQueue == null) {
			if (other.addToBatchAnalysisQueue != null)
				return false;
		} else if (!addToBatchAnalysisQueue.equals(other.addToBatchAnalysisQueue))
			return false;
		if (camera == null) {
			if (other.camera != null)
				return false;
		} else if (!camera.equals(other.camera))
			return false;
		if (combining == null) {
			if (other.combining != null)
				return false;
		} else if (!combining.equals(other.combining))
			return false;
		if (deconvolution == null) {
			if (other.deconvolution != null)
				return false;
		} else if (!deconvolution.equals(other.deconvolution))
			return false;
		if (encryptedPassword == null) {
			if (other.encryptedPassword != null)
				return false;
		} else if (!encryptedPassword.equals(other.encryptedPassword))
			return false;
		if (fingerPrint == null) {
			if (other.fingerPrint != null)
				return false;
		} else if (!fingerPrint.equals(other.fingerPrint))
			return false;
		if (laserAutoFocus == null) {
			if (other.laserAutoFocus != null)
				return false;
		} else if (!laserAutoFocus.equals(other.laserAutoFocus))
			return false;
		if (microscopy == null) {
			if (other.microscopy != null)
				return false;
		} else if (!microscopy.equals(other.microscopy))
			return false;
		if (objectiveLensInfo == null) {
			if (other.objectiveLensInfo != null)
				return false;
		} else if (!objectiveLensInfo.equals(other.objectiveLensInfo))
			return false;
		if (output == null) {
			if (other.output != null)
				return false;
		} else if (!output.equals(other.output))
			return false;
		if (plate == null) {
			if (other.plate != null)
				return false;
		} else if (!plate.equals(other.plate))
			return false;
		if (plateHeater == null) {
			if (other.plateHeater != null)
				return false;
		} else if (!plateHeater.equals(other.plateHeater))
			return false;
		if (plateMap == null) {
			if (other.plateMap != null)
				return false;
		} else if (!plateMap.equals(other.plateMap))
			return false;
		if (polychroic == null) {
			if (other.polychroic != null)
				return false;
		} else if (!polychroic.equals(other.polychroic))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (file == null) {
			if (other.file != null)
				return false;
		} else if (!file.equals(other.file))
			return false;
		if (softwareAutofocus == null) {
			if (other.softwareAutofocus != null)
				return false;
		} else if (!softwareAutofocus.equals(other.softwareAutofocus))
			return false;
		if (specimen == null) {
			if (other.specimen != null)
				return false;
		} else if (!specimen.equals(other.specimen))
			return false;
		if (stackDestination == null) {
			if (other.stackDestination != null)
				return false;
		} else if (!stackDestination.equals(other.stackDestination))
			return false;
		if (userComment == null) {
			if (other.userComment != null)
				return false;
		} else if (!userComment.equals(other.userComment))
			return false;
		// Compared from the other side, so other.metadata must not be null.
		if (!other.metadata.equals(this.metadata))
		    return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		// Wavelengths are compared as lists, which means order and element equality both matter.
		if (!wavelengths.equals(other.wavelengths)) {
		    return(false);
		}
		return result;
	}
	public boolean protocolHasReviewScan() {
		return reviewScanProtocol.isUseReviewScanProtocol();
	}	

	/**
	 * True when scan analysis is enabled, or when the review-scan protocol is enabled together
	 * with its own analysis.
	 */
	public boolean protocolHasAnalysis() {
		int numAnalysis = 0;
		if (reviewScanProtocol.isUseScanAnalysis()) {
			return true;
		}
		if (reviewScanProtocol.isUseReviewScanProtocol() && reviewScanProtocol.isUseReviewScanAnalysis()) {
			return true;
		}
		return false;
	}
	/**
	 * True whenever scan analysis is enabled. Otherwise it is false only when the review-scan
	 * protocol and its analysis are both enabled, and true in every other case.
	 */
	public boolean protocolIsAnalysisOnly() {
		int numAnalysis = 0;
		if (reviewScanProtocol.isUseScanAnalysis()) {
			return true;
		}
		if (reviewScanProtocol.isUseReviewScanProtocol() && reviewScanProtocol.isUseReviewScanAnalysis()) {
			return false;
		}
		return true;
	}

	public boolean isMCMode() {
		return false;
	}
	/**
	 * An index out of range, negative or past the end, counts as 2D instead of throwing.
	 */
	public boolean isWavelength2D(int ndx) {
		boolean is2D = true;
		
		if ((ndx >= 0) && (getWavelengths().size() > ndx)) {
			is2D = getWavelengths().get(ndx).is2D(); 
		}
		
		return is2D;
	}

	/**
	 * False unless the plate map, acquisition mode, field offsets and mode are all present and the
	 * mode equals the point-list constant.
	 */
	public boolean isPointList() {
		boolean result = false;
		FieldOffsets offsets = null;
		PlateMap plateMap = getPlateMap();
		if (plateMap != null) {
			PlateMapAcquisitionMode acqmode = plateMap.getAcquisitionMode();
			if (acqmode != null) {
				offsets = acqmode.getFieldOffsets();
				if (offsets != null && offsets.getMode() != null)
					result = offsets.getMode().equals(ProtocolConfigConstants.ACQUISITIONMODE_MODE_POINTLIST);
			}
		}
		return result;
	}
	
	/**
	 * Returns an empty string for an empty list or an index out of range, and otherwise that
	 * wavelength's wavelengthPairAsStrings1 text.
	 */
	public String getChannelLabel(int ch) {
	    String channelLabel = "";
	    if ((getWavelengths() != null) && (getWavelengths().size() > 0)) {
			List<Wavelength> wavelengths = getWavelengths();
			if ((wavelengths != null) && (wavelengths.size() > 0) && (ch > -1) && (ch < wavelengths.size())) {
			    channelLabel = wavelengths.get(ch).wavelengthPairAsStrings1();
			}  
	    }
	    return channelLabel;
	}

	/**
	 * Tries New, then New_1, New_2 and so on in the protocol directory with the protocol suffix,
	 * until a file does not exist. Example: if New and New_1 exist, the result is New_2. Only
	 * files on disk are checked.
	 */
	private String _uniqueNewName() {
		String dir = PreferenceConfigInfo.getSharedInstance().getApplicationAcquisitionProtocolDir();
		int count = 1;
		String name = "New";
		String newName = name;
		File f = new File(dir + File.separatorChar + newName + ProtocolConfigConstants.XAQP_SUFFIX);
		while (f.exists())
		{
			newName = String.format("%s_%d", name, count++);
			f = new File(dir + File.separatorChar + newName + ProtocolConfigConstants.XAQP_SUFFIX);
		}
		return(newName);		
    }

	/**
	 * A narrower equals used for merging. It checks the hardware and imaging members and the
	 * wavelengths, but leaves the plate map to its own isMergeCompatible. The name, file, output,
	 * comment, metadata, combining, stack destination, batch queue and password fields are
	 * ignored.
	 */
	public boolean isMergeCompatible(AcquisitionProtocol rhs) {
		boolean result = true;
		if (this == rhs)
			return true;
		if (rhs == null)
			return false;
		if (getClass() != rhs.getClass())
			return false;
		if (camera == null) {
			if (rhs.camera != null)
				return false;
		} else if (!camera.equals(rhs.camera))
			return false;
		if (deconvolution == null) {
			if (rhs.deconvolution != null)
				return false;
		} else if (!deconvolution.equals(rhs.deconvolution))
			return false;
		if (laserAutoFocus == null) {
			if (rhs.laserAutoFocus != null)
				return false;
		} else if (!laserAutoFocus.equals(rhs.laserAutoFocus))
			return false;
		if (microscopy == null) {
			if (rhs.microscopy != null)
				return false;
		} else if (!microscopy.equals(rhs.microscopy))
			return false;
		if (objectiveLensInfo == null) {
			if (rhs.objectiveLensInfo != null)
				return false;
		} else if (!objectiveLensInfo.equals(rhs.objectiveLensInfo))
			return false;
		if (plate == null) {
			if (rhs.plate != null)
				return false;
		} else if (!plate.equals(rhs.plate))
			return false;
		if (plateHeater == null) {
			if (rhs.plateHeater != null)
				return false;
		} else if (!plateHeater.equals(rhs.plateHeater))
			return false;
		// plateMap is dereferenced directly, so this protocol must have one, and whether
		// rhs.plateMap may be null depends on PlateMap.isMergeCompatible.
		if (!plateMap.isMergeCompatible(rhs.plateMap))
			return false;
		if (polychroic == null) {
			if (rhs.polychroic != null)
				return false;
		} else if (!polychroic.equals(rhs.polychroic))
			return false;
		if (softwareAutofocus == null) {
			if (rhs.softwareAutofocus != null)
				return false;
		} else if (!softwareAutofocus.equals(rhs.softwareAutofocus))
			return false;
		if (specimen == null) {
			if (rhs.specimen != null)
				return false;
		} else if (!specimen.equals(rhs.specimen))
			return false;
		if (!wavelengths.equals(rhs.wavelengths)) {
		    return(false);
		}
		return result;
	}

}
