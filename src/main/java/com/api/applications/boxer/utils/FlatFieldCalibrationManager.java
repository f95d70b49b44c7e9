/*
 * Keeps flat-field correction calibration files in a repository folder and turns them into cached
 * correction filters for imaging channels. One shared instance, built with the main window, picks
 * the folder, builds the reference plate's well list and reads the configured filter-pair-to-well
 * map, then calls refresh. refresh scans the folder for gain/offset tif pairs, while
 * checkExistingFFCFileStatus builds each protocol channel's expected paths from the editor's
 * current objective, camera and mirror. The getters that take filter names, and setFFCFilter, read
 * only the list from checkExistingFFCFileStatus, so they find nothing until it has run. Getters
 * that take a full hardware setup read the list from refresh; loaded filters are cached by
 * file-name key until the next refresh.
 */
package com.api.applications.boxer.utils;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.FFCMap;
import com.api.icsconnector.data.PlateInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.filters.FlatFieldCorrectionFilter;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.utils.ICSCommonUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class FlatFieldCalibrationManager {

	private static FlatFieldCalibrationManager s_Instance = null; 
	
	/**
	 * Lazily creates the single instance; the mainFrame argument is used only on the first call
	 * and ignored afterwards. The method is synchronized so concurrent first calls cannot build
	 * two managers.
	 */
	public static synchronized FlatFieldCalibrationManager getSharedInstance(BoxerAppWindow mainFrame) {
		if(s_Instance == null) {
			s_Instance = new FlatFieldCalibrationManager(mainFrame);
		}
		
		return s_Instance;
	}
	
	/**
	 * Used only to ask whether the Y axis is inverted when laying out the reference plate's wells.
	 */
	private BoxerAppWindow m_MainFrame = null;
	
	/**
	 * Wells of the reference plate, searched linearly by well ID in getTargetWell.
	 */
	private Vector<WellInfo> m_FFCPlateWellInfoList = null;
	/**
	 * Configured map from filter-pair keys (built from a channel or from excitation/emission
	 * names) to the reference-plate well used for that pair.
	 */
	private Map<FFCMapKey, FFCMap> m_FFCMapList = null; 
	/**
	 * Every generated gain/offset path starts with this folder's absolute path, and refresh lists
	 * only this folder.
	 */
	private File m_FFCFolder = null;
	private String m_FFCPlateName = null;
	/**
	 * Set only when the configured plate name is present in PlateConfig's plate table.
	 */
	private boolean m_IsFFCReferencePlateFoundFromConfig = false;
	
	/**
	 * Snapshot of the editor selection taken by checkExistingFFCFileStatus; these four fields are
	 * overwritten on each call.
	 */
	private ICLen m_CurrentSelectedLen = null;
	private ICCamera m_Camera = null;
	private ICPolychroicMirror m_CurrentPolychroicMirror = null;
	private Vector<ChannelSetupInfo> m_CurrentChannelSetupInfoList = null;
	
	/**
	 * One holder per protocol channel, rebuilt by checkExistingFFCFileStatus; holders are added
	 * even when the files are missing, with containsFFCFiles false.
	 */
	private Vector<FFCImageFilePathHolder> m_FFCImageFilePathHolderList = null;
	
	/**
	 * Holders for gain/offset pairs actually found on disk by refresh, carrying absolute paths and
	 * modification times.
	 */
	private Vector<FFCImageFilePathHolder> m_CurrentAvailableFFCImageFilePathHolderList = null;
	
	/**
	 * Loaded filters keyed by _getKey (offset name, then gain name); replaced with an empty table
	 * on every refresh so stale filters are reloaded.
	 */
	private Hashtable<String, FlatFieldCorrectionFilter> m_FlatFieldCalibrationFilterMap = null;
	
	/**
	 * The folder must be settled before refresh runs at the end, since refresh lists its contents.
	 */
	private FlatFieldCalibrationManager(BoxerAppWindow mainFrame) {
		m_MainFrame = mainFrame;
		
		// A configured repository directory takes priority and is created with all parents when
		// missing; otherwise an "FFC" folder under the application directory is used.
		String boxerApplicationDir = PreferenceConfigInfo.getSharedInstance().getApplicationFlatFieldCorrectionRepositoryDir();
		if(boxerApplicationDir != null) {
			File boxerApplicationFile = new File(boxerApplicationDir);
			try {
				if(!boxerApplicationFile.exists()) {
					boxerApplicationFile.mkdirs();
				}
				m_FFCFolder = boxerApplicationFile;
			} catch (Exception ex) {
				Debug.warn(this, "Failed to create flat-field correction repository folder", ex);
			}
		} else { 
			m_FFCFolder = new File(Platform.getApplicationDir(), "FFC");
			if(!m_FFCFolder.exists()) {
				m_FFCFolder.mkdir();
			}
		}
		
		// The default reference plate comes from ICSCommonUtil and is replaced below only when the
		// configured plate name is found in PlateConfig.
		BoxerApplicationConfigInfo boxerApplicationConfigInfo = 
			 BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
		
		PlateInfo plateInfo = ICSCommonUtil.getFlatFieldCalibrationFluorescentReferencePlate();
		m_FFCPlateName = boxerApplicationConfigInfo.getFFCPlateName();
		if(PlateConfig.getPlates() != null) {
			Object thePlate = PlateConfig.getPlates().get(m_FFCPlateName);
			if(thePlate != null) {
				m_IsFFCReferencePlateFoundFromConfig = true;
				
				Plate p = (Plate)thePlate;
				try {
					String plateName = p.getName();
					int rows = p.getRows();
					int columns = p.getColumns();
					p.getPlateHeight_mm();
					double topLeftWellCenterOffset_X_mm = p.getTopLeftWellCenterOffsetHorizontal_MM();
					double topLeftWellCenterOffset_Y_mm = p.getTopLeftWellCenterOffsetVertical_MM();
					double wellWidthMm = p.getWellParametersWidth_MM();
					double wellHeightMm = p.getWellParametersHeight_MM();
					String wellShape = p.getWellParametersShape();
					double wellSpacingX_mm = p.getWellSpacingHorizontal_MM();
					double wellSpacingY_mm = p.getWellSpacingVertical_MM();
					
					plateInfo = new PlateInfo();
					plateInfo.setPlateName(plateName);
					plateInfo.setRows(rows);
					plateInfo.setColumns(columns);
					// Millimetres become micrometres: an offset of 14.38 mm is stored as 14380 µm.
					// The float cast applies to the millimetre value before multiplying.
					plateInfo.setWellOriginX_um((float)topLeftWellCenterOffset_X_mm * 1000f);
					plateInfo.setWellOriginY_um((float)topLeftWellCenterOffset_Y_mm * 1000f);
					plateInfo.setWellSizeX_um((float)wellWidthMm * 1000f);
					plateInfo.setWellSizeY_um((float)wellHeightMm * 1000f);
					plateInfo.setWellSpacingX_um((float)wellSpacingX_mm * 1000f);
					plateInfo.setWellSpacingY_um((float)wellSpacingY_mm * 1000f);
					// 0 = round wells, 1 = any other shape
					if(wellShape.equalsIgnoreCase(PlateTypeConfigInfo.PLATE_SHAPE_CIRCULAR_STRING)) {
						plateInfo.setPlateShape(PlateInfo.PLATE_SHAPE_CIRCULAR);
					} else {
						plateInfo.setPlateShape(PlateInfo.PLATE_SHAPE_SQUARE);
					}
				} catch (Exception ex) {
					Debug.warn(this, "Failed to parse plate information from configured plate: " + ex.getMessage());
				}
			}
		}
		
		// Well IDs produced here must match the well IDs stored in the FFC map for getTargetWell
		// to find a well.
		m_FFCPlateWellInfoList = ICSCommonUtil.getInitialedWellInfoList(plateInfo, m_MainFrame.isYAxisInverted());
		
		m_FFCMapList = boxerApplicationConfigInfo.getFFCMapList();
		
		// Starts empty so the name-based getters return null, false or -1 until
		// checkExistingFFCFileStatus fills it.
		m_FFCImageFilePathHolderList = new Vector<FlatFieldCalibrationManager.FFCImageFilePathHolder>();
		
		refresh();
	}
	
	/**
	 * Accepts plain files whose lowercase name starts with "gain" and ends with ".tif", so
	 * "Gain(...).TIF" passes as well; directories are always rejected.
	 */
	private class GainFFCImageFileFilter implements FileFilter {
		public GainFFCImageFileFilter() {
			// nothing to do
		}
		
		public boolean accept(File file) {
			boolean accept = false;
			if(file.isDirectory()) {
				return accept;
			}
			
			String fileName = (file.getName()).toLowerCase();
			if(fileName.startsWith("gain") && fileName.endsWith(".tif")) {
				accept = true;
			}
			return accept;
		}
	}
	
	/**
	 * Rebuilds the on-disk pair list and clears the filter cache. A gain file is kept only when an
	 * offset file with the same bracketed suffix exists and the text between "(wv" and "cam"
	 * splits on '-' into exactly two names.
	 */
	public void refresh() {
		m_CurrentAvailableFFCImageFilePathHolderList = new Vector<FlatFieldCalibrationManager.FFCImageFilePathHolder>();
		
		m_FlatFieldCalibrationFilterMap = new Hashtable<String, FlatFieldCorrectionFilter>();
		
		FileFilter gainFFCImageFileFilter = new GainFFCImageFileFilter();
		File[] gainFFCImageFileArray = m_FFCFolder.listFiles(gainFFCImageFileFilter);
		if(gainFFCImageFileArray != null && gainFFCImageFileArray.length > 0) {
			FFCImageFilePathHolder ffcImageFilePathHolder = null;
			String gainImageFilePath = null;
			String offsetImageFilePath = null;
			String objectiveName = null;
			for(int i = 0; i < gainFFCImageFileArray.length; i++) {
				gainImageFilePath = gainFFCImageFileArray[i].getName();
				int firstBracketIndex = gainImageFilePath.indexOf('(');
				if(firstBracketIndex < 0) {
					continue;
				}
				// The objective part keeps everything from the first '(' to the end, so "gain(wv A
				// - B cam C obj 3).tif" maps to the offset file "offset(wv A - B cam C obj
				// 3).tif"; a gain file with no '(' is skipped.
				objectiveName = gainImageFilePath.substring(firstBracketIndex, gainImageFilePath.length());
				offsetImageFilePath = "offset" + objectiveName; 
				File offsetFFCImageFile = new File(m_FFCFolder, offsetImageFilePath);
				if(!offsetFFCImageFile.exists()) {
					continue;
				}
				
				// For "gain(wv DAPI - FITC cam C1 obj 3).tif", "(wv" is at index 4, so the text
				// from index 7 up to "cam" is " DAPI - FITC ". Trimmed and split, it gives
				// excitation "DAPI" and emission "FITC". Filter names that contain '-' give more
				// than two tokens, and that file is skipped.
				int posOfwv = gainImageFilePath.indexOf("(wv");
				int posOfcam = gainImageFilePath.indexOf("cam");
				String exEmFilerNamePart = gainImageFilePath.substring(posOfwv + 3, posOfcam).trim();
				StringTokenizer st = new StringTokenizer(exEmFilerNamePart, "-");
				if(st.countTokens() == 2) {
					String exFilterName = st.nextToken().trim();
					String emFilterName = st.nextToken().trim();
					ffcImageFilePathHolder = new FFCImageFilePathHolder(exFilterName, emFilterName);
					ffcImageFilePathHolder.setGainImageFilePath(gainFFCImageFileArray[i].getAbsolutePath());
					ffcImageFilePathHolder.setOffsetImageFilePath(offsetFFCImageFile.getAbsolutePath());
					ffcImageFilePathHolder.setContainsFFCFiles(true);
					ffcImageFilePathHolder.setGainImageFileLastModifiedTime(gainFFCImageFileArray[i].lastModified());
					ffcImageFilePathHolder.setOffsetImageFileLastModifiedTime(offsetFFCImageFile.lastModified());
					
					m_CurrentAvailableFFCImageFilePathHolderList.addElement(ffcImageFilePathHolder);
				}
			}
		}
	}
	
	public String getFlatFieldCalibrationReferencePlateName() {
		return m_FFCPlateName;
	}
	
	public boolean isFFCReferencePlateFoundFromConfig() {
		return m_IsFFCReferencePlateFoundFromConfig;
	}
	
	/**
	 * Get the local FFC target well applied to the specified channel.
	 * The well is looked up by its well ID.
	 * @param channelSetupInfo
	 * @return the local FFC target well applied to the specified channel.
	 */
	public WellInfo getTargetWell(ChannelSetupInfo channelSetupInfo) {
		WellInfo wellInfo = null;
		// A channel with a missing excitation or emission name has no target well and gets null.
		if(channelSetupInfo == null || channelSetupInfo.getEmFilterName() == null || channelSetupInfo.getExFilterName() == null) {
			return wellInfo;
		}
		
		FFCMapKey ffcMapKey = new FFCMapKey(channelSetupInfo);
		FFCMap ffcMap = m_FFCMapList.get(ffcMapKey);
		if(ffcMap != null) {
			String wellID = ffcMap.getBoxerWellId();
			WellInfo currentWellInfo = null;
			for(int i = 0; i < m_FFCPlateWellInfoList.size(); i++) {
				currentWellInfo = m_FFCPlateWellInfoList.elementAt(i);
				// The first well with a matching ID wins. Null is returned when the pair has no
				// map entry or no well carries that ID.
				if(wellID.equals(currentWellInfo.getWellID())) {
					wellInfo = currentWellInfo;
					break;
				}
			}
		}
		
		return wellInfo;
	}
	
	/**
	 * Checks only the configured map; it says nothing about whether calibration files exist for
	 * the pair.
	 */
	public boolean targetWellDefined(String exFilterName, String emFilterName) {
		boolean defined = false;
		FFCMapKey ffcMapKey = new FFCMapKey(exFilterName, emFilterName);
		FFCMap ffcMap = m_FFCMapList.get(ffcMapKey);
		if(ffcMap != null) {
			defined = true;
		}
		
		return defined;
	}
	
	/**
	 * Searches the per-channel list from checkExistingFFCFileStatus; the first holder with both
	 * names equal decides. That holder's containsFFCFiles flag is the result, even when it is
	 * false.
	 */
	public boolean containsFFCImageFiles(String exFilterName, String emFilterName) {
		boolean contains = false;
		if(m_FFCImageFilePathHolderList == null || m_FFCImageFilePathHolderList.size() <= 0) {
			return contains;
		} 
		
		FFCImageFilePathHolder ffcImageFilePathHolder = null;
		for(int i = 0; i < m_FFCImageFilePathHolderList.size(); i++) {
			ffcImageFilePathHolder = m_FFCImageFilePathHolderList.elementAt(i);
			if(ffcImageFilePathHolder != null && ffcImageFilePathHolder.getExFilterName() != null && ffcImageFilePathHolder.getExFilterName().equals(exFilterName) &&
			   ffcImageFilePathHolder.getEmFilterName() != null && ffcImageFilePathHolder.getEmFilterName().equals(emFilterName)) {
				contains = ffcImageFilePathHolder.containsFFCFiles();
				break;
			}
		}
		
		return contains;
	}
	
	/**
	 * Builds the expected gain path for this setup and compares only its file name with the pairs
	 * refresh found. Both sides live in the same folder, so a name match means the same file.
	 */
	public boolean containsFFCImageFiles(
			ChannelSetupInfo channelSetupInfo,
			ICLen objective,
			ICCamera camera,
			ICPolychroicMirror polychroicMirror) {
		boolean contains = false;
		String currentGainImageFilePath = getGainImageFilePath(channelSetupInfo, objective, camera, polychroicMirror);
		if(currentGainImageFilePath == null || m_CurrentAvailableFFCImageFilePathHolderList == null || m_CurrentAvailableFFCImageFilePathHolderList.size() <= 0) {
			return contains;
		}
		
		FFCImageFilePathHolder ffcImageFilePathHolder = null;
		File currentGainImageFile = null;
		for(int i = 0; i < m_CurrentAvailableFFCImageFilePathHolderList.size(); i++) {
			ffcImageFilePathHolder = m_CurrentAvailableFFCImageFilePathHolderList.elementAt(i);
			if(ffcImageFilePathHolder == null || ffcImageFilePathHolder.getGainImageFilePath() == null) {
				continue;
			}
			
			File gainImageFile = new File(ffcImageFilePathHolder.getGainImageFilePath());
			currentGainImageFile = new File(currentGainImageFilePath);
			if(gainImageFile.getName().equals(currentGainImageFile.getName())) {
				contains = ffcImageFilePathHolder.containsFFCFiles();
				break;
			}
		}
		
		return contains;
	}
	
	public String getGainImageFilePath(String exFilterName, String emFilterName) {
		return getGainImageFilePath(exFilterName, emFilterName, false);
	}
	
	/**
	 * The first holder whose names match supplies the path. With removeRoiPortionFromFileName, a
	 * segment like " roi 512X512" is cut, so ".../gain(wv A - B cam C obj 3 roi 512X512).tif"
	 * becomes ".../gain(wv A - B cam C obj 3).tif". Only an uppercase X separator matches.
	 */
	public String getGainImageFilePath(String exFilterName, String emFilterName, boolean removeRoiPortionFromFileName) {
		String gainImageFile = null;
		if(m_FFCImageFilePathHolderList == null || m_FFCImageFilePathHolderList.size() <= 0) {
			return gainImageFile;
		} 
		
		FFCImageFilePathHolder ffcImageFilePathHolder = null;
		for(int i = 0; i < m_FFCImageFilePathHolderList.size(); i++) {
			ffcImageFilePathHolder = m_FFCImageFilePathHolderList.elementAt(i);
			if(ffcImageFilePathHolder.getExFilterName().equals(exFilterName) &&
			   ffcImageFilePathHolder.getEmFilterName().equals(emFilterName)) {
				gainImageFile = ffcImageFilePathHolder.getGainImageFilePath();
				if(removeRoiPortionFromFileName && gainImageFile != null) {
					gainImageFile = gainImageFile.replaceAll(" roi \\d+X\\d+", "");
				}
				break;
			}
		}
		return gainImageFile;
	}
	
	public String getOffsetImageFilePath(String exFilterName, String emFilterName) {
		return getOffsetImageFilePath(exFilterName, emFilterName, false);
	}
	
	/**
	 * Same lookup and ROI stripping as the gain variant, returning the offset path instead.
	 */
	public String getOffsetImageFilePath(String exFilterName, String emFilterName, boolean removeRoiPortionFromFileName) {
		String offsetImageFile = null;
		if(m_FFCImageFilePathHolderList == null || m_FFCImageFilePathHolderList.size() <= 0) {
			return offsetImageFile;
		} 
		
		FFCImageFilePathHolder ffcImageFilePathHolder = null;
		for(int i = 0; i < m_FFCImageFilePathHolderList.size(); i++) {
			ffcImageFilePathHolder = m_FFCImageFilePathHolderList.elementAt(i);
			if(ffcImageFilePathHolder.getExFilterName().equals(exFilterName) &&
			   ffcImageFilePathHolder.getEmFilterName().equals(emFilterName)) {
				offsetImageFile = ffcImageFilePathHolder.getOffsetImageFilePath();
				if(removeRoiPortionFromFileName && offsetImageFile != null) {
					offsetImageFile = offsetImageFile.replaceAll(" roi \\d+X\\d+", "");
				}
				break;
			}
		}
		return offsetImageFile;
	}
	
	/**
	 * Returns -1 when the list is empty or no holder matches. A matching holder whose files were
	 * missing also yields -1, because its timestamps are never set.
	 */
	public long getGainImageFileTimeStamp(String exFilterName, String emFilterName) {
		long timeStamp = -1L;
		if(m_FFCImageFilePathHolderList == null || m_FFCImageFilePathHolderList.size() <= 0) {
			return timeStamp;
		} 
		
		FFCImageFilePathHolder ffcImageFilePathHolder = null;
		for(int i = 0; i < m_FFCImageFilePathHolderList.size(); i++) {
			ffcImageFilePathHolder = m_FFCImageFilePathHolderList.elementAt(i);
			if(ffcImageFilePathHolder.getExFilterName().equals(exFilterName) &&
			   ffcImageFilePathHolder.getEmFilterName().equals(emFilterName)) {
				timeStamp = ffcImageFilePathHolder.getGainImageFileLastModifiedTime();
				break;
			}
		}
		
		return timeStamp;
	}
	
	/**
	 * Same name comparison against the refresh list as containsFFCImageFiles, returning the gain
	 * file's recorded modification time or -1.
	 */
	public long getGainImageFileTimeStamp(
			ChannelSetupInfo channelSetupInfo,
			ICLen objective,
			ICCamera camera,
			ICPolychroicMirror polychroicMirror) {
		long timeStamp = -1L;
		String currentGainImageFilePath = getGainImageFilePath(channelSetupInfo, objective, camera, polychroicMirror);
		if(currentGainImageFilePath == null || m_CurrentAvailableFFCImageFilePathHolderList == null || m_CurrentAvailableFFCImageFilePathHolderList.size() <= 0) {
			return timeStamp;
		}
		
		FFCImageFilePathHolder ffcImageFilePathHolder = null;
		File currentGainImageFile = null;
		for(int i = 0; i < m_CurrentAvailableFFCImageFilePathHolderList.size(); i++) {
			ffcImageFilePathHolder = m_CurrentAvailableFFCImageFilePathHolderList.elementAt(i);
			if(ffcImageFilePathHolder == null || ffcImageFilePathHolder.getGainImageFilePath() == null) {
				continue;
			}
			
			File gainImageFile = new File(ffcImageFilePathHolder.getGainImageFilePath());
			currentGainImageFile = new File(currentGainImageFilePath);
			if(gainImageFile.getName().equals(currentGainImageFile.getName())) {
				timeStamp = ffcImageFilePathHolder.getGainImageFileLastModifiedTime();
				break;
			}
		}
		
		return timeStamp;
	}
	
	/**
	 * Same search as the gain timestamp getter; -1 for no list, no match or missing files.
	 */
	public long getOffsetImageFileTimeStamp(String exFilterName, String emFilterName) {
		long timeStamp = -1L;
		if(m_FFCImageFilePathHolderList == null || m_FFCImageFilePathHolderList.size() <= 0) {
			return timeStamp;
		} 
		
		FFCImageFilePathHolder ffcImageFilePathHolder = null;
		for(int i = 0; i < m_FFCImageFilePathHolderList.size(); i++) {
			ffcImageFilePathHolder = m_FFCImageFilePathHolderList.elementAt(i);
			if(ffcImageFilePathHolder.getExFilterName().equals(exFilterName) &&
			   ffcImageFilePathHolder.getEmFilterName().equals(emFilterName)) {
				timeStamp = ffcImageFilePathHolder.getOffsetImageFileLastModifiedTime();
				break;
			}
		}
		
		return timeStamp;
	}
	
	public String getGainImageFilePath(
			ChannelSetupInfo channelSetupInfo,
			ICLen objective,
			ICCamera camera,
			ICPolychroicMirror polychroicMirror) {
		getTargetWell(channelSetupInfo);
		return _getImageFilePath("gain", channelSetupInfo, objective, camera, polychroicMirror);
	}
	
	public String getOffsetImageFilePath(
			ChannelSetupInfo channelSetupInfo,
			ICLen objective,
			ICCamera camera,
			ICPolychroicMirror polychroicMirror) {
		getTargetWell(channelSetupInfo);
		return _getImageFilePath("offset", channelSetupInfo, objective, camera, polychroicMirror);
	}
	
	/**
	 * Produces "<folder>/<type>(wv <ex> - <em> cam <camera> [poly <mirror> ]obj <id>[ roi
	 * <roi>]).tif". Example: gain, DAPI/FITC, camera "C1", no mirror, objective 3, full frame
	 * gives "<folder>/gain(wv DAPI - FITC cam C1 obj 3).tif". The " - " and "cam " pieces are what
	 * refresh relies on to recover the filter names. This method uses getExFilterName even for
	 * user-defined wavelengths.
	 */
	private String _getImageFilePath(
			String type,
			ChannelSetupInfo channelSetupInfo,
			ICLen objective,
			ICCamera camera,
			ICPolychroicMirror polychroicMirror) {
		StringBuffer buf = new StringBuffer();
		buf.append(m_FFCFolder.getAbsolutePath());
		buf.append(File.separator);
		buf.append(type + "(wv ");
		buf.append(channelSetupInfo.getExFilterName() + " - " + channelSetupInfo.getEmFilterName() + " ");
		
		String cameraName = camera.getCameraName();
		// A blank camera name falls back to the name reported through the scanner.
		if(cameraName == null || cameraName.trim().equals("")) {
			// Fall back to the camera name reported by the scanner.
			cameraName = CameraNameUtility.findCameraNameFromScanner(true); 
		}
		// Quote and apostrophe characters are dropped so the name can sit inside a file name, for
		// example "\"C1\"" becomes "C1".
		if (cameraName != null) {
			cameraName=cameraName.trim();
			StringBuffer buff= new StringBuffer();
			for (int n=0; n<cameraName.length(); n++) {
				char nextChar= cameraName.charAt(n);
				if (nextChar == '"' || nextChar == '\'') continue;
				buff.append(nextChar);
			}
			cameraName= buff.toString();
		}
		buf.append("cam " + cameraName + " ");
		if(polychroicMirror != null) {
			buf.append("poly " + polychroicMirror.getName() + " ");
		}
		buf.append("obj " + objective.getId());
		// The ROI part appears only for a non-full-size ROI, with its spaces removed so names from
		// different ROIs differ.
		if(!camera.getRoiValue().isFullSize()) {
			buf.append(" roi " + camera.getRoiValue().toString().replace(" ", ""));
		}
		buf.append(").tif");
		return buf.toString();
	}
	
	/**
	 * Must run before the name-based getters and setFFCFilter can find anything, because it
	 * rebuilds their list from the protocol editor's current objective, camera, mirror and
	 * channels. With no lens or no channels, it leaves the list empty.
	 */
	public void checkExistingFFCFileStatus() {
		m_FFCImageFilePathHolderList = new Vector<FlatFieldCalibrationManager.FFCImageFilePathHolder>();
		
		int lensId = BoxerAppWindow.getProtocolEditorWizardUI().getObjectiveCardPanel().getSelectedLensId();
		m_CurrentSelectedLen = ICScanner.getSharedInstance().getICLenList().getLensById(lensId);
		m_Camera = ICScanner.getSharedInstance().getCamera();
		m_CurrentPolychroicMirror = null;	
		// The editor's mirror is read only when the application has a polychroic changer;
		// otherwise paths carry no "poly" part.
		if (BaseApplication.getInstance().hasPolychroicChanger()) {
			m_CurrentPolychroicMirror = BoxerAppWindow.getProtocolEditorWizardUI().getMicroscopyCardPanel().getSelectedPolychroicMirror();
		}		
		m_CurrentChannelSetupInfoList = BoxerAppWindow.getProtocolEditorWizardUI().getChannelSetupInfoList();
		
		if(m_CurrentSelectedLen == null || m_CurrentChannelSetupInfoList == null || m_CurrentChannelSetupInfoList.size() <= 0) {
			return;
		}
		
		FFCImageFilePathHolder ffcImageFilePathHolder = null;
		String gainImageFilePath = null;
		String offsetImageFilePath = null;
		ChannelSetupInfo csInfo = null;
		ICPolychroicMirror icpolyMirror = null;
		for(int i = 0; i < m_CurrentChannelSetupInfoList.size(); i++) {
			csInfo = m_CurrentChannelSetupInfoList.elementAt(i);
			ffcImageFilePathHolder = new FFCImageFilePathHolder(csInfo);
			icpolyMirror = m_CurrentPolychroicMirror;
			// Override the polychroic mirror selected from the GUI with the one specified when the channel was created. 
			if(csInfo.isUserDefinedWavelength() && (csInfo.getPolychroicName() != null)) {
				ICPolychroicMirror pMirror = ICScanner.getSharedInstance().getICPolychroicMirrorList().getPolychroicMirrorByDisplayedName(csInfo.getPolychroicName());
				if(pMirror != null) {
					if(m_CurrentPolychroicMirror != null && !pMirror.getDisplayedName().equals(m_CurrentPolychroicMirror.getDisplayedName())) {
						icpolyMirror = pMirror;
					}
				}
			}
			gainImageFilePath = getGainImageFilePath(csInfo, m_CurrentSelectedLen, m_Camera, icpolyMirror);
			offsetImageFilePath = getOffsetImageFilePath(csInfo, m_CurrentSelectedLen, m_Camera, icpolyMirror);
			
			ffcImageFilePathHolder.setGainImageFilePath(gainImageFilePath);
			ffcImageFilePathHolder.setOffsetImageFilePath(offsetImageFilePath);
			
			if(gainImageFilePath != null && offsetImageFilePath != null) {
				File gainImageFile = new File(gainImageFilePath);
				File offsetImageFile = new File(offsetImageFilePath);
				// Both files must exist before the holder is flagged and timed; otherwise it is
				// still added with the flag false and -1 times.
				if(gainImageFile.exists() && offsetImageFile.exists()) {
					ffcImageFilePathHolder.setContainsFFCFiles(true);
					ffcImageFilePathHolder.setGainImageFileLastModifiedTime(gainImageFile.lastModified()); 
					ffcImageFilePathHolder.setOffsetImageFileLastModifiedTime(offsetImageFile.lastModified());
				}
			}
			
			m_FFCImageFilePathHolderList.addElement(ffcImageFilePathHolder);
		}
	}
	
	/**
	 * The channel's filter is cleared first, so every early return leaves it without one. The
	 * holder search uses the user-defined wavelength name when present, matching how
	 * FFCImageFilePathHolder names channels. It takes the first holder that also has its files.
	 */
	public void setFFCFilter(ChannelSetupInfo channelSetupInfo, int binning) {
		Debug.info(this, "Setting flat-field correction filter for channel " + channelSetupInfo.toString() + " with binning " + binning + "...");
		channelSetupInfo.setPossibleFlatFieldCorrectionFilter(null);
		
		// no DECON2D, REVDECON2D, FLAT PHASE, 2.5D
		int imageType = channelSetupInfo.getImageType();
		if(imageType == ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON.intValue() ||
		   imageType == ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON.intValue() ||
		   imageType == ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D.intValue() ||
		   imageType == ImageModeConfig.IMAGE_TYPE_FLAT_PHASE.intValue()) {
			Debug.info(this, "Flat-field correction does not apply to 2D deconvolution, 2.5D, or flat phase images.");
			return;
		}
		
		FFCImageFilePathHolder ffcImageFilePathHolder = null;
		String exFilterName = channelSetupInfo.isUserDefinedWavelength() ? channelSetupInfo.getUserDefinedWavelengthName() : channelSetupInfo.getExFilterName();
		if(!(m_FFCImageFilePathHolderList == null || m_FFCImageFilePathHolderList.size() <= 0)) {
			for(int i = 0; i < m_FFCImageFilePathHolderList.size(); i++) {
				ffcImageFilePathHolder = m_FFCImageFilePathHolderList.elementAt(i);
				// A non-matching holder is set to null, so after a full loop with no match the
				// variable ends as null.
				if(ffcImageFilePathHolder.getExFilterName().equals(exFilterName) &&
				   ffcImageFilePathHolder.getEmFilterName().equals(channelSetupInfo.getEmFilterName()) &&
				   ffcImageFilePathHolder.containsFFCFiles()) {
					break;
				} else {
					ffcImageFilePathHolder = null;
				}
			}
		}
		
		if(ffcImageFilePathHolder != null) {
			// A cached filter is shared by every channel with the same file pair. setBinning on it
			// changes the binning those channels see as well.
			String ffcKey = _getKey(ffcImageFilePathHolder.getOffsetImageFilePath(), ffcImageFilePathHolder.getGainImageFilePath());
			Object obj = m_FlatFieldCalibrationFilterMap.get(ffcKey);
			if(obj != null) {
				Debug.info(this, "Found flat-field correction from hashtable for channel " + channelSetupInfo.toString());
				FlatFieldCorrectionFilter ffcFilter = (FlatFieldCorrectionFilter) obj;
				ffcFilter.setBinning(binning);
				channelSetupInfo.setPossibleFlatFieldCorrectionFilter(ffcFilter);
				Debug.info(this, "Finished setting flat-field correction to channel " + channelSetupInfo.toString());
			} else {
				// Loads the gain and offset images from disk once, then stores the filter under
				// the file-name key for reuse.
				Debug.info(this, "Creating a new flat-field correction for channel " + channelSetupInfo.toString());
				FlatFieldCorrectionFilter ffcFilter = new FlatFieldCorrectionFilter(ffcImageFilePathHolder.getExFilterName(), ffcImageFilePathHolder.getEmFilterName());
				ffcFilter.setGainImageFile(new File(ffcImageFilePathHolder.getGainImageFilePath()));
				ffcFilter.setOffsetImageFile(new File(ffcImageFilePathHolder.getOffsetImageFilePath()));
				ffcFilter.loadDataFromFile();
				ffcFilter.setBinning(binning);
				channelSetupInfo.setPossibleFlatFieldCorrectionFilter(ffcFilter);
				m_FlatFieldCalibrationFilterMap.put(ffcKey, ffcFilter);
				Debug.info(this, "Finished creating a new flat-field correction for channel " + channelSetupInfo.toString());
			}
		} else {
			// When no holder has files, the user gets a status-message event and a warning is
			// logged; the channel keeps no filter.
			String msg = "Flat-field correction could not be applied to channel " + channelSetupInfo.toString() + ". The calibration file doesn't exist.";
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "FFC Not Applied", msg);
			Debug.warn(this, msg);
		}
	}
	
	/**
	 * Tries the cache first, then the refresh list, matching full absolute paths instead of names.
	 * A newly loaded filter is cached, and no binning is set here. Returns null when no on-disk
	 * pair matches.
	 */
	public FlatFieldCorrectionFilter findFlatFieldCorrectionFilter(
			ChannelSetupInfo channelSetupInfo,
			ICLen objective,
			ICCamera camera,
			ICPolychroicMirror polychroicMirror) {
		FlatFieldCorrectionFilter filter = null;
		String currentGainImageFilePath = getGainImageFilePath(channelSetupInfo, objective, camera, polychroicMirror);
		String currentOffsetImageFilePath = getOffsetImageFilePath(channelSetupInfo, objective, camera, polychroicMirror);
		
		if(currentGainImageFilePath == null || currentOffsetImageFilePath == null) {
			return filter;
		}
		
		String ffcKey = _getKey(currentOffsetImageFilePath, currentGainImageFilePath);
		Object obj = m_FlatFieldCalibrationFilterMap.get(ffcKey);
		if(obj != null) {
			Debug.info(this, "Found calibration in the local hashing table.");
			filter = (FlatFieldCorrectionFilter)obj;
			return filter;
		}
		
		// this list holds the FFC image files found in the repository folder
		if(m_CurrentAvailableFFCImageFilePathHolderList == null || m_CurrentAvailableFFCImageFilePathHolderList.size() <= 0) {
			return filter;
		}
		
		FFCImageFilePathHolder ffcImageFilePathHolder = null;
		for(int i = 0; i < m_CurrentAvailableFFCImageFilePathHolderList.size(); i++) {
			ffcImageFilePathHolder = m_CurrentAvailableFFCImageFilePathHolderList.elementAt(i);
			
			if(currentGainImageFilePath.equals(ffcImageFilePathHolder.m_GainImageFilePath) &&
			   currentOffsetImageFilePath.equals(ffcImageFilePathHolder.getOffsetImageFilePath()) &&
			   ffcImageFilePathHolder.containsFFCFiles()) {
				break;
			} else {
				ffcImageFilePathHolder = null;
			}
		}
		
		if(ffcImageFilePathHolder != null) {
			Debug.info(this, "Creating a new flat-field correction for channel " + channelSetupInfo.toString() + "...");
			filter = new FlatFieldCorrectionFilter(ffcImageFilePathHolder.getExFilterName(), ffcImageFilePathHolder.getEmFilterName());
			filter.setGainImageFile(new File(ffcImageFilePathHolder.getGainImageFilePath()));
			filter.setOffsetImageFile(new File(ffcImageFilePathHolder.getOffsetImageFilePath()));
			filter.loadDataFromFile();
			m_FlatFieldCalibrationFilterMap.put(ffcKey, filter);
		} 
		
		return filter;
	}
	
	/**
	 * Keys use file names only, for example "offset(wv A - B cam C obj 3).tif - gain(wv A - B cam
	 * C obj 3).tif". A null path gives a null key.
	 */
	private String _getKey(String offsetImageFilePath, String gainImageFilePath) {
		String key = null;
		if(offsetImageFilePath == null || gainImageFilePath == null) {
			return key;
		}
		
		File offsetImageFile = new File(offsetImageFilePath);
		File gainImageFile = new File(gainImageFilePath);
		key = offsetImageFile.getName() + " - " + gainImageFile.getName();
		return key;
	}

	/**
	 * Pairs one excitation/emission name pair with its gain and offset paths, whether both files
	 * exist, and their modification times, which stay -1 until set.
	 */
	private class FFCImageFilePathHolder {
		private String m_ExFilterName = null;
		private String m_EmFilterName = null;
		
		private String m_OffsetImageFilePath = null;
		private String m_GainImageFilePath = null;
		private boolean m_ContainsFFCFiles = false;
		
		private long m_OffsetImageFileLastModifiedTime = -1L;
		private long m_GainImageFileLastModifiedTime = -1L;
		
		public FFCImageFilePathHolder(ChannelSetupInfo channelSetupInfo) {
			m_ExFilterName = channelSetupInfo.getExFilterName();
			m_EmFilterName = channelSetupInfo.getEmFilterName();
			
			// A user-defined wavelength name replaces the excitation filter name, so lookups by
			// name must pass that name to match.
			if(channelSetupInfo.isUserDefinedWavelength()) {
				m_ExFilterName = channelSetupInfo.getUserDefinedWavelengthName();
			}
		}
		
		public FFCImageFilePathHolder(String exFilterName, String emFilterName) {
			m_ExFilterName = exFilterName;
			m_EmFilterName = emFilterName;
		}
		
		public String getExFilterName() {
			return m_ExFilterName;
		}
		
		public String getEmFilterName() {
			return m_EmFilterName;
		}
		
		public String getOffsetImageFilePath() {
			return m_OffsetImageFilePath;
		}

		public void setOffsetImageFilePath(String offsetImageFilePath) {
			m_OffsetImageFilePath = offsetImageFilePath;
		}

		public String getGainImageFilePath() {
			return m_GainImageFilePath;
		}

		public void setGainImageFilePath(String gainImageFilePath) {
			m_GainImageFilePath = gainImageFilePath;
		}

		public boolean containsFFCFiles() {
			return m_ContainsFFCFiles;
		}

		public void setContainsFFCFiles(boolean containsFFCFiles) {
			m_ContainsFFCFiles = containsFFCFiles;
		}

		public long getOffsetImageFileLastModifiedTime() {
			return m_OffsetImageFileLastModifiedTime;
		}

		public void setOffsetImageFileLastModifiedTime(
				long offsetImageFileLastModifiedTime) {
			m_OffsetImageFileLastModifiedTime = offsetImageFileLastModifiedTime;
		}

		public long getGainImageFileLastModifiedTime() {
			return m_GainImageFileLastModifiedTime;
		}

		public void setGainImageFileLastModifiedTime(long gainImageFileLastModifiedTime) {
			m_GainImageFileLastModifiedTime = gainImageFileLastModifiedTime;
		}
	}
}
