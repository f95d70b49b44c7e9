package com.api.applications.boxer.config;

import com.api.applications.boxer.BoxerPreferences;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.dialogs.ColorSchemeEntry;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.INCellLookAndFeel;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.tools.color.ColorMapManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;

/**
 * Singleton holding the application's folder and file paths and the per-user preferences. Values
 * come from three layers in order: hard-coded defaults, then the shared "key=value" ini file, then
 * the per-user preference store through BoxerPreferences. A later layer only replaces a value it
 * actually supplies, except where noted below.
 */
public class PreferenceConfigInfo {
	public static final String AttributeNameUserImageStackDestinationDir = "_UserImageStackDestinationDir";
	public static final String AttributeNameUserDeconvolutionProcessingQueueDir = "_UserDeconvolutionProcessingQueueDir";
	public static final String AttributeNameUserVisualsDir = "_UserVisualsDir";
	public static final String AttributeNameUserSavedImagesDir = "_UserSavedImagesDir";
	public static final String AttributeNameUserTempFolder = "_UserTempFolder";
	public static final String AttributeNameUserWavelengthManagerFilePath = "_UserWavelengthManagerFilePath";
    public static final String AttributeNameBatchAnalysisProgram = "_UserBatchAnalysisProgram";
    public static final String AttributeNameUserStartPage = "_UserStartPage";
    public static final String AttributeNameUserFileNamingConvention = "_UserFileNamingConvention";
	public static final String AttributeNameColorScheme = "_ColorScheme";
	/**
	 * These three attribute names are private, so only this class reads or writes those user
	 * preferences.
	 */
	private static final String AttributeNameUserDefaultColorMapName = "_DefaultColorMap";
	private static final String AttributeNameUserDefaultBrowserName = "_DefaultBrowser";
	/**
	 * Stored as one string joined with ";" (see setMostRecentAQPs and
	 * _retrieveUserDataFromPreferences).
	 */
	private static final String AttributeNameUserMRU = "_MostRecentAQPs";

	public static final String BATCH_ANALYSIS_PROGRAM_WORKSTATION = "Workstation";
	public static final String BATCH_ANALYSIS_PROGRAM_DEVELOPER = "Developer";

	//Singleton instance of this preference configuration class
	private static PreferenceConfigInfo s_Instance = null;

	private BoxerPreferences m_BoxerPreferences = null;

	//Application paths from ini file and defaults.
	private String  m_ApplicationPreferenceIniFilePath                = null;
	private String  m_ApplicationAcquisitionProtocolDir               = null;
	private String  m_ApplicationAnalysisProtocolDir                  = null;
	private String  m_ApplicationReviewScanAnalysisDir                = null;
	private String  m_ApplicationPointListsDir                        = null;
	private String  m_ApplicationPlateDefinitionDir                   = null;
	private String  m_ApplicationFlatFieldCorrectionRepositoryDir     = null;
	private String  m_ApplicationBatchAnalysisQueueFilePath           = null;
	private String  m_ApplicationOpticalTransformFunctionDir          = null;
	private String  m_ApplicationWavelengthManagerFilePath            = null;
	private String  m_ApplicationImageStackDestinationDir             = null;
	private String  m_ApplicationBatchAnalysisProgram                 = null;

	//User specific paths from ini file and defaults.
	private String  m_UserPlateDefinitionDir         = null;
	private String  m_UserImageStackDestinationDir   = null;
	private String  m_UserVisualsDir                 = null;
	private String  m_UserSavedImagesDir             = null;
	private String  m_UserTempFolder                 = null;
	private String  m_UserWavelengthManagerFilePath  = null;
	private String  m_UserDefaultColorMapName        = null;
	private String  m_UserDefaultBrowserName         = null;
	private String  m_BatchAnalysisProgram           = null;
	/**
	 * Set only when the ini file has an "ImageStackDestination" line. Once set,
	 * getUserImageStackDestinationDir returns the ini value instead of the user's own value.
	 */
	private boolean m_IsUserImageStackDestinationDirDefinedInINIFile = false;
	/**
	 * Set only when the ini file has a "BatchAnalysisProgram" line. Once set,
	 * getBatchAnalysisProgram returns the ini value instead of the user's stored choice.
	 */
	private boolean m_IsBatchAnalysisProgramDefinedInINIFile = false;

	private String  m_ApplicationHeatMapConfigFilePath               = null;
	
	private String m_StartPage;
	
	//The user preference for the file naming convention employed by acquired images.
	private String m_FileNamingConvention = FILE_NAMING_SORTING_FRIENDLY;
	/**
	 * _assignDefaultApplicationPreferences assigns this same value again, so a change here must be
	 * made there too.
	 */
	private ColorSchemeEntry m_ColorScheme = new ColorSchemeEntry(INCellLookAndFeel.class.getName());

	private List<String> m_MostRecentAQPs = new ArrayList<>();

	//File naming conventions, paired with their display strings in FILE_NAMING_MAP.
	public enum FileNamingConvention {
		SORTING_FRIENDLY,
		ALPHANUM,
		COMPACT
	}
	
	public static final String FILE_NAMING_COMPACT = "Compact (pre v4.6 style)";
	public static final String FILE_NAMING_SORTING_FRIENDLY = "Default";
	public static final String FILE_NAMING_ALPHANUM = "No Special Characters";
	
	/**
	 * Lookup from the enum to its display and storage string. The stored preference holds the
	 * string, not the enum name, so these strings must stay stable across releases or saved
	 * choices fall back to the default. This field is public and mutable; anything that changes it
	 * changes what other code shows and stores.
	 */
	public static Map<FileNamingConvention,String> FILE_NAMING_MAP = new HashMap<>();
	static {
		FILE_NAMING_MAP.put(FileNamingConvention.SORTING_FRIENDLY, FILE_NAMING_SORTING_FRIENDLY);
		FILE_NAMING_MAP.put(FileNamingConvention.ALPHANUM, FILE_NAMING_ALPHANUM);
		FILE_NAMING_MAP.put(FileNamingConvention.COMPACT, FILE_NAMING_COMPACT);
	}
	

	//----------------------------------------------------------------------------------------------------------------
	//This method to satisfy the singleton paradigm of instance creation.
	//----------------------------------------------------------------------------------------------------------------
	public static synchronized PreferenceConfigInfo getSharedInstance() {
		// The method is synchronized, so two threads asking at the same time still get one
		// instance and one run of the constructor. The constructor reads files and may create the
		// ini file.
		if(s_Instance == null) {
			s_Instance = new PreferenceConfigInfo();
		}

		return s_Instance;
	}

	//----------------------------------------------------------------------------------------------------------------
	//Private instance constructor
	//----------------------------------------------------------------------------------------------------------------
	private PreferenceConfigInfo() {
		//Access the singleton BoxerPreferences singleton instance which plays it's role when needed.
		m_BoxerPreferences = BoxerPreferences.getSharedInstance();

		//Assign default values before reading the application preferences file
		_assignDefaultApplicationPreferences(); 

		//Retrieve access to the preference storage and if any values are not null use them and replace the value for the key.
		_retrieveApplicationDataFromFile();
		// The order matters. The ini file overrides the defaults, and user preferences are read
		// last. If the defaults ran after either read, they would overwrite the loaded values.
		_retrieveUserDataFromPreferences();
	}

	//----------------------------------------------------------------------------------------------------------------
	//Assign default preferences in case the preference system (Windows Registry or Apple IList) missing the data.
	//----------------------------------------------------------------------------------------------------------------
	private void _assignDefaultApplicationPreferences() {
		//Assign the application root folder under the application data folder.
		File applicationRootFolder = new File(BoxerUtil.getSharedInstance().getUserAppDataDir_shared());

		//Application preferences ini file: "<application name> Preferences.ini"
		m_ApplicationPreferenceIniFilePath = new File(applicationRootFolder,BaseApplication.getInstance().getApplicationName()+" Preferences.ini").getAbsolutePath();

		//Assign default application folders and files. 
		m_ApplicationAcquisitionProtocolDir = new File(applicationRootFolder,"AQP").getAbsolutePath();
		m_ApplicationAnalysisProtocolDir = new File(applicationRootFolder,"ANP").getAbsolutePath();
		m_ApplicationReviewScanAnalysisDir = new File(applicationRootFolder,"ReviewScanAnalysis").getAbsolutePath();
		m_ApplicationPointListsDir = new File(applicationRootFolder,"PointLists").getAbsolutePath();
		
		m_UserPlateDefinitionDir  = new File(applicationRootFolder,"PLT").getAbsolutePath();
		m_ApplicationPlateDefinitionDir = new File(applicationRootFolder,"PLT_FactoryDefaults").getAbsolutePath();
		m_ApplicationFlatFieldCorrectionRepositoryDir = new File(applicationRootFolder,"FFC").getAbsolutePath();
		m_ApplicationBatchAnalysisQueueFilePath = new File(applicationRootFolder,"Queue.txt").getAbsolutePath();
		m_ApplicationOpticalTransformFunctionDir = new File(applicationRootFolder,"OTF").getAbsolutePath();
		m_ApplicationWavelengthManagerFilePath = new File(applicationRootFolder,"wavelength_manager.xml").getAbsolutePath();
		m_ApplicationHeatMapConfigFilePath = new File(applicationRootFolder,"heat_map_config.xml").getAbsolutePath();
		
		// Create the temp folder if it doesn't already exist
		m_UserTempFolder = BoxerUtil.getSharedInstance().getUserAppDataDir_personal() + File.separator + "Temp";
		File userTempFolder = new File(m_UserTempFolder);
		try {
			if (!userTempFolder.exists()) {
				_createFolder(userTempFolder);
			}
		} catch (Exception e) {
			Debug.info("Failed to create temporary directory " + m_UserTempFolder);
		}
		File userVisualsFolder = new File(BoxerUtil.getSharedInstance().getUserAppDataDir_personal(),"VIS");
		m_UserVisualsDir = userVisualsFolder.getAbsolutePath();
		m_UserSavedImagesDir = new File(BoxerUtil.getSharedInstance().getUserAppDataDir_personal(),"IMG").getAbsolutePath();
		//This is the DEFAULT value for _UserImageStackDestinationDir
		m_UserImageStackDestinationDir = Platform.getHomeDir();
		m_UserWavelengthManagerFilePath = new File(applicationRootFolder,"wavelength_manager_user.xml").getAbsolutePath();
		m_BatchAnalysisProgram = BATCH_ANALYSIS_PROGRAM_WORKSTATION;
		m_StartPage = "<HTML><I>Dashboard";
		m_FileNamingConvention = FILE_NAMING_SORTING_FRIENDLY;		
		m_ColorScheme = new ColorSchemeEntry(INCellLookAndFeel.class.getName());

		m_ApplicationBatchAnalysisProgram = BATCH_ANALYSIS_PROGRAM_WORKSTATION;

		m_UserDefaultColorMapName = ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP;
		m_UserDefaultBrowserName = "Internet Explorer(R)";
	}

	//----------------------------------------------------------------------------------------------------------------
	//Retrieve application data from file if it already exists or create a new one whose data would be default data.
	//----------------------------------------------------------------------------------------------------------------
	private void _retrieveApplicationDataFromFile() {
		//The file holds one "key=value" entry per line.
		File file = new File(m_ApplicationPreferenceIniFilePath);
		// If the file is missing, it is created from the current defaults. The file then exists
		// for later starts, and its values are read back from then on.
		if(file.exists()) {
			//Then access and read data from the ini file.
			FileInputStream inputStream = null; 
			BufferedReader reader = null;

			Debug.info(this,"_retrieveApplicationDataFromFile() - Read application preferences from " + file.getName());
			try {

				inputStream = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(inputStream));

				String record = null;
				StringTokenizer stk = null;
				String key = null;
				String value = null;

				while((record = reader.readLine()) != null) {
					//Each line correspond to a record and ignore possible white space characters in the record.
					//Parse the line and assign data read from each line to currently assigned default or user's values.
					//We don't know the order of the lines so we have to parse each line and validate the key and the corresponding value.
					stk = new StringTokenizer(record,"=");

					if(stk.countTokens() == 2) {
						//Read the key name and it's value.
						key = stk.nextToken().trim(); //trim() removes spaces if there are any before or after the "=" separator character.
						value = stk.nextToken().trim();

						//Put the key and the corresponding value to data data set at application level.
						//Which of the key-value entries we have to consider.
						if(key.equals("AcquisitionProtocols")) {
							m_ApplicationAcquisitionProtocolDir   = value;
						}  else if(key.equals("AnalysisProtocols")) {
							m_ApplicationAnalysisProtocolDir   = value;
						} else if(key.equals("PlateSlideDefinitions")) {
							// This ini key sets the user plate folder, not the application one.
							// The "PLT_FactoryDefaults" folder cannot be changed from the ini
							// file.
							m_UserPlateDefinitionDir   = value;
						} else if(key.equals("FlatFieldCorrection")) {
							m_ApplicationFlatFieldCorrectionRepositoryDir   = value;
						} else if(key.equals("BatchAnalysisQueue")) {
							m_ApplicationBatchAnalysisQueueFilePath   = value;
						} else if(key.equals("WavelengthManager")) {
							m_ApplicationWavelengthManagerFilePath   = value;
						} else if(key.equals("ImageStackDestination")) {
							// The flag is set even though the path itself is not checked here.
							m_IsUserImageStackDestinationDirDefinedInINIFile = true;
							m_ApplicationImageStackDestinationDir =  value;
						} else if(key.equals("BatchAnalysisProgram")) {
							// The flag is set even when the value trims to blank. In that case the
							// default program stays in effect but still counts as defined in the
							// ini file.
							m_IsBatchAnalysisProgramDefinedInINIFile = true;

							if ((value != null) && !value.trim().equals("")) {
								// This is a case-insensitive substring test. For example,
								// "MyWorkStation PC" maps to Workstation, while any other
								// non-blank text, including a typo such as "Workstaton", maps to
								// Developer.
								if (value.trim().toLowerCase().indexOf(BATCH_ANALYSIS_PROGRAM_WORKSTATION.toLowerCase()) != -1) {
									m_ApplicationBatchAnalysisProgram = BATCH_ANALYSIS_PROGRAM_WORKSTATION;
								} else {
									m_ApplicationBatchAnalysisProgram = BATCH_ANALYSIS_PROGRAM_DEVELOPER;
								}
							}
						}
					}
				}

				//Close the buffered reader and the file input streams.
				reader.close();
				// These closes run again in the finally block. That is harmless, because closing
				// an already-closed stream has no effect.
				inputStream.close();

			} catch (Exception Ex) {
				//Report the reason you have failed to create a file input stream for preference retrieval.
				Debug.warn(this,"Failed to read file " + file.getAbsolutePath(),Ex);
			} finally {
				try {
					if (reader !=null) reader.close();
					if (inputStream !=null) inputStream.close();
				} catch (IOException E) {} 
			}
		} else {
			//In this block create a preference file and write data to the file using existing assigned data values.
			FileOutputStream outputStream = null;
			PrintStream printer = null;

			//First create the lowest parent directory in the directory tree until the directory itself in the directory tree.
			file.getParentFile().mkdirs();

			//Now create the file object
			Debug.info(this,"Trying to create file application preference file: " + file.getAbsolutePath());
			try {
				outputStream = new FileOutputStream(file);
				printer = new PrintStream(outputStream);

				//Fill the file stream. Assign directory paths
				printer.println("AcquisitionProtocols=" + m_ApplicationAcquisitionProtocolDir);
				printer.println("AnalysisProtocols=" + m_ApplicationAnalysisProtocolDir);
				printer.println("PlateSlideDefinitions=" + m_UserPlateDefinitionDir);
				printer.println("FlatFieldCorrection=" + m_ApplicationFlatFieldCorrectionRepositoryDir);
				printer.println("BatchAnalysisQueue=" + m_ApplicationBatchAnalysisQueueFilePath);
				printer.println("WavelengthManager=" + this.m_ApplicationWavelengthManagerFilePath);

				//Close the writing stream.
				printer.close();
				outputStream.close();

			} catch (Exception Ex) {
				//Report the reason you have failed to create a file output stream for preference storage.
				Debug.warn(this,"Failed to create application preference file",Ex);
			} finally {
				try {
					if (printer != null) printer.close();
					if (outputStream != null) outputStream.close();
				} catch (IOException E) {} 
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	//Retrieve user specific data from operating system based user preference system.
	//These data are those data that exist while dealing with imaging experiments.
	//If they are already existing, access the data and assign them to instance data members.
	//else retain the currently assigned instance data values. 
	//----------------------------------------------------------------------------------------------------------------
	private void _retrieveUserDataFromPreferences() {
		// Each stored value replaces its default only when it is non-null and not blank after
		// trimming. The stored string itself is kept untrimmed.
		String string = null;

		//Read the user specific image stack destination folder path from system specific preference system.
		string = m_BoxerPreferences.getUserPreference(PreferenceConfigInfo.AttributeNameUserImageStackDestinationDir);
		if((string != null) && !string.trim().equals("")) {
			m_UserImageStackDestinationDir = string;
		}

		string = m_BoxerPreferences.getUserPreference(PreferenceConfigInfo.AttributeNameUserSavedImagesDir);
		if((string != null) && !string.trim().equals("")) {
			m_UserSavedImagesDir = string;
		}

		string = m_BoxerPreferences.getUserPreference(PreferenceConfigInfo.AttributeNameUserWavelengthManagerFilePath);
		if((string != null) && !string.trim().equals("")) {
			m_UserWavelengthManagerFilePath = string;
		}

		string = m_BoxerPreferences.getUserPreference(PreferenceConfigInfo.AttributeNameUserStartPage);
		
		if((string != null) && !string.trim().equals("")) {
			m_StartPage = string;
			
		}

		string = m_BoxerPreferences.getUserPreference(PreferenceConfigInfo.AttributeNameUserFileNamingConvention);
		
		if((string != null) && !string.trim().equals("")) {
			m_FileNamingConvention = string;
			
		}

		string = m_BoxerPreferences.getUserPreference(PreferenceConfigInfo.AttributeNameUserDefaultColorMapName);
		
		if((string != null) && !string.trim().equals("")) {
			m_UserDefaultColorMapName = string;
		}

		string = m_BoxerPreferences.getUserPreference(PreferenceConfigInfo.AttributeNameUserDefaultBrowserName);
		
		if((string != null) && !string.trim().equals("")) {
			m_UserDefaultBrowserName = string;
		}
		//Most recently used acquisition protocols, separated by semicolons.
		string = m_BoxerPreferences.getUserPreference(PreferenceConfigInfo.AttributeNameUserMRU);
		
		if((string != null) && !string.trim().equals("")) {
			// The split result replaces the current list contents. StringUtils.split skips empty
			// parts, so "a;;b;" gives [a, b]. Entries are not deduplicated.
			m_MostRecentAQPs.clear();
			m_MostRecentAQPs.addAll(Arrays.asList(StringUtils.split(string, ";")));
		}

		// Like the values above, this value replaces the Workstation default that was assigned
		// earlier only when the store returns a non-blank value.
		string = m_BoxerPreferences.getUserPreference(PreferenceConfigInfo.AttributeNameBatchAnalysisProgram);
		if((string != null) && !string.trim().equals("")) {
			m_BatchAnalysisProgram = string;
		}
	}

	/**
	 * Returns true only when the directory could be opened and has no entries. Any failure,
	 * including a missing directory or a path that is a file, returns false. A folder that could
	 * not be created is therefore reported only by its creation error and not also as empty.
	 */
	private static boolean isDirEmpty(Path directory) {
		boolean isEmpty = false;
		try(DirectoryStream<Path> dirStream = Files.newDirectoryStream(directory)) {
			isEmpty = !dirStream.iterator().hasNext();
		} catch (Exception e) {
			Debug.warn("Failure to check directory contents.");
			isEmpty = false;
		}
		return isEmpty;
	}
	
	//----------------------------------------------------------------------------------------------------------------
	//This method has to validate created folders and files for the first time the application tries to access it.
	//Before deciding if there are problems, the validation has to first gather all the information.
	//If the saved images folder cannot be created, it is reverted to its default value.
	//Perform a number of validations.
	//----------------------------------------------------------------------------------------------------------------
	public void validate() {
		// Every check below runs and only adds to errorMessage, so all problems are gathered into
		// one dialog instead of stopping at the first failure.
		boolean errorFound = false;
		String errorMessage = "";

		// - app data directory
		File appResourcesDir = new File(m_ApplicationWavelengthManagerFilePath).getParentFile();
		try {
			if (!appResourcesDir.exists()) {
				_createFolder(appResourcesDir);
			}
		} catch (Exception e) {
			Debug.warn(this, "Failed to create app resource folder " + appResourcesDir.getAbsolutePath(),e);
			errorFound = true;
			errorMessage += " - Application resource folder & files: " + appResourcesDir.getAbsolutePath() + "\n";
		}
		
		// - user data directory
		File userResourcesDir = new File(m_UserWavelengthManagerFilePath).getParentFile();
		try {
			if (!userResourcesDir.exists()) {
				_createFolder(userResourcesDir);
			}
		} catch (Exception e) {
			Debug.warn(this, "Failed to create user resource folder " + userResourcesDir.getAbsolutePath(),e);
			errorFound = true;
			errorMessage += " - User resource folder & files: " + userResourcesDir.getAbsolutePath() + "\n";
		}

		// The raw user field is used here, not getUserImageStackDestinationDir(), so the ini
		// override folder is not created by this check.
		File imageResultFile = new File(m_UserImageStackDestinationDir);
		try {
			if(!imageResultFile.exists()) {
				_createFolder(imageResultFile);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create scan results folder " + imageResultFile.getAbsolutePath(),e);
			errorFound = true;
			errorMessage += " - Image results folder: " + imageResultFile.getAbsolutePath() + "\n";
		}

		File visualsFolder = new File(m_UserVisualsDir);
		try {
			if(!visualsFolder.exists()) {
				_createFolder(visualsFolder);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create visuals folder " + visualsFolder.getAbsolutePath(),e);
			errorFound = true;
			errorMessage += " - User visuals folder: " + visualsFolder.getAbsolutePath() + "\n";
		}

		// This is the only folder with a fallback. On failure the field is reset to the default
		// IMG folder, and an error is reported only if that default also cannot be created. The
		// reset is kept in memory only and is not written back to the user preference store.
		File savedImagesFolder = new File(m_UserSavedImagesDir);
		try {
			if(!savedImagesFolder.exists()) {
				_createFolder(savedImagesFolder);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create saved images folder " + savedImagesFolder.getAbsolutePath() +". Restoring default...",e);

			//Apply default saved images folder and create it.
			m_UserSavedImagesDir = new File(BoxerUtil.getSharedInstance().getUserAppDataDir_personal(),"IMG").getAbsolutePath();
			File createSavedImagesDir = new File(m_UserSavedImagesDir);
			try {
				if (!createSavedImagesDir.exists()) {
					Debug.warn(this,"Recreating saved images folder " + createSavedImagesDir.getAbsolutePath()+"...");
					_createFolder(createSavedImagesDir);
				}
			}
			catch (Exception ex) {
				errorFound = true;
				Debug.warn(this,"Failed to recreate default saved images folder " + createSavedImagesDir.getAbsolutePath(),ex);
				errorMessage += " - User saved images folder: " + createSavedImagesDir.getAbsolutePath() + "\n";
			}
		}

		File tempFolder = new File(m_UserTempFolder);
		try {
			if(!tempFolder.exists()) {
				_createFolder(tempFolder);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create temp folder " + tempFolder.getAbsolutePath(),e);
			errorFound = true;
			errorMessage += " - Temp folder: " + tempFolder.getAbsolutePath() + "\n";
		}

		File aqpFolder = new File(m_ApplicationAcquisitionProtocolDir);
		try {
			if(!aqpFolder.exists()) {
				_createFolder(aqpFolder);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create AQP file folder " + aqpFolder.getAbsolutePath());
			errorFound = true;
			errorMessage += " - Acquisition protocol folder: " + aqpFolder.getAbsolutePath() + "\n";
		}
		// The acquisition protocol, ReviewScanAnalysis, factory plate definition and OTF folders
		// must also contain files. A folder that was just created, and is therefore empty, is
		// reported as a problem.
		if (isDirEmpty(aqpFolder.toPath())) {
			errorFound = true;
			errorMessage += " - Acquisition protocol folder is empty, " +aqpFolder.getAbsolutePath() + "\n";
		}

		File atpFolder = new File(m_ApplicationAnalysisProtocolDir);
		try {
			if(!atpFolder.exists()) {
				_createFolder(atpFolder);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create analysis protocol folder " + atpFolder.getAbsolutePath(),e);
			errorFound = true;
			errorMessage += " - Analysis protocol folder: " + atpFolder.getAbsolutePath() + "\n";
		}

		// - app dir, ReviewScanAnalysis
		File scanAnalysisFolder = new File(m_ApplicationReviewScanAnalysisDir);
		try {
			if(!scanAnalysisFolder.exists()) {
				_createFolder(scanAnalysisFolder);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create ReviewScan folder " + scanAnalysisFolder.getAbsolutePath(),e);
			errorFound = true;
			errorMessage += " - ReviewScanAnalysis protocol folder: " + scanAnalysisFolder.getAbsolutePath() + "\n";
		}
		if (isDirEmpty(scanAnalysisFolder.toPath())) {
			errorFound = true;
			errorMessage += " - ReviewScanAnalysis folder is empty, " + scanAnalysisFolder.getAbsolutePath() + "\n";
		}

		// - app dir, PointLists
		File pointListsFolder = new File(m_ApplicationPointListsDir);
		try {
			if(!pointListsFolder.exists()) {
				_createFolder(pointListsFolder);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create point list folder " + pointListsFolder.getAbsolutePath(),e);
			errorFound = true;
			errorMessage += " - Point lists folder: " + pointListsFolder.getAbsolutePath() + "\n";
		}

		File pltFolder = new File(m_ApplicationPlateDefinitionDir);
		try {
			if(!pltFolder.exists()) {
				_createFolder(pltFolder);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create application plate definition folder " + pltFolder.getAbsolutePath());
			errorFound = true;
			errorMessage += " - Application plate definition folder: " + pltFolder.getAbsolutePath() + "\n";
		}
		if (isDirEmpty(pltFolder.toPath())) {
			errorFound = true;
			errorMessage += " - Plate definition folder is empty, " + pltFolder.getAbsolutePath() + "\n";
		}

		// - User-Specific Plate Definition Folder
		File userPltFolder = new File(m_UserPlateDefinitionDir);
		try {
			if(!userPltFolder.exists()) {
				_createFolder(userPltFolder);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create user plate definition folder " + userPltFolder.getAbsolutePath());
			errorFound = true;
			errorMessage += " - User plate definition folder: " + userPltFolder.getAbsolutePath() + "\n";
		}

		File ffcFolder = new File(m_ApplicationFlatFieldCorrectionRepositoryDir);
		try {
			if(!ffcFolder.exists()) {
				_createFolder(ffcFolder);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create FFC folder " + ffcFolder.getAbsolutePath(),e);
			errorFound = true;
			errorMessage += " - FFC file folder: " + ffcFolder.getAbsolutePath() + "\n";
		}

		//Make sure the folder of the batch analysis queue file exists.
		File  batchQueueFile = new File(m_ApplicationBatchAnalysisQueueFilePath).getParentFile();
		try {
			if(!batchQueueFile.exists()) {
				_createFolder(batchQueueFile);
			}
		} catch (Exception e) {
			Debug.warn(this,"Failed to create batch analysis folder " + batchQueueFile.getAbsolutePath());
			errorFound = true;
			errorMessage += " - Batch analysis folder: " + batchQueueFile.getAbsolutePath() + "\n";
		}

		// The OTF folder is checked only when the application is not confocal.
		if (!BaseApplication.getInstance().isConfocal()) {
			File  otfFolder = new File(m_ApplicationOpticalTransformFunctionDir);
			try {
				if(!otfFolder.exists()) {
					_createFolder(otfFolder);
				}
			} catch (Exception e) {
				Debug.warn(this,"Failed to create OTF folder " + otfFolder.getAbsolutePath());
				errorFound = true;
				errorMessage += " - OTF file folder: " + otfFolder.getAbsolutePath() + "\n";
			}
			if (isDirEmpty(otfFolder.toPath())) {
				errorFound = true;
				errorMessage += " - OTF file folder is empty, " + otfFolder.getAbsolutePath() + "\n";
			}
		}

		if (errorFound) {
			// The dialog has no parent component and is modal, so this call blocks the calling
			// thread until the user dismisses it.
			JOptionPane.showMessageDialog(
					null,
					"Essential folders are either empty or absent. A list of issues is reported below.\n" +
					 "Please review the folders and files shown in the \"Preferences\" dialog box.\n"+
					 "The software may need to be restarted after the necessary files have been located.\n\n"+
					 "Summary of problems detected during initialization:\n"+errorMessage,
					"Configuration Problem",
					JOptionPane.ERROR_MESSAGE
			);
		}
	}

	public void refresh() {
		// The user field is passed regardless of any ini override. This differs from what
		// getUserImageStackDestinationDir returns when the ini defines the folder.
		m_BoxerPreferences.setBaseImageFolderPath(m_UserImageStackDestinationDir);
	}

	public String getApplicationAcquisitionProtocolDir() {
		return m_ApplicationAcquisitionProtocolDir;
	}

	public String getApplicationReviewScanAnalysisDir() {
		return m_ApplicationReviewScanAnalysisDir;
	}

	public String getApplicationPointListsDir() {
		return m_ApplicationPointListsDir;
	}

	public String getApplicationAnalysisProtocolDir() {
		return m_ApplicationAnalysisProtocolDir;
	}

	public String getApplicationPlateDefinitionDir() {
		return m_ApplicationPlateDefinitionDir;
	}

	/**
	 * @return - Returns the user specific plate definition files directory
	 */
	public String getUserPlateDefinitionDir() {
		return m_UserPlateDefinitionDir;
	}

	public String getApplicationFlatFieldCorrectionRepositoryDir() {
		return m_ApplicationFlatFieldCorrectionRepositoryDir;
	}

	public String getApplicationBatchAnalysisQueueFilePath() {
		return m_ApplicationBatchAnalysisQueueFilePath;
	}

	public String getApplicationOpticalTransformFunctionDir() {
		return m_ApplicationOpticalTransformFunctionDir;
	}

	public String getApplicationWavelengthManagerFilePath() {
		return m_ApplicationWavelengthManagerFilePath;
	}

	public String getApplicationHeatMapConfigFilePath() {
		return m_ApplicationHeatMapConfigFilePath;
	}

	
	/**
	 * This method returns the current user specific image stack destination directory. 
	 * If the directory is defined in the ini file, that value is returned instead.
	 * @return The image stack destination directory path.
	 */
	public String getUserImageStackDestinationDir() { 
		// The ini value wins whenever the ini file had the key, even if the user later calls
		// setUserImageStackDestinationDir. The setter stores the new value but this getter keeps
		// returning the ini path.
		String ret = m_UserImageStackDestinationDir;
		if (m_IsUserImageStackDestinationDirDefinedInINIFile) {
			ret = m_ApplicationImageStackDestinationDir;
		} 
		
		return ret;
	}

	/**
	 * This method modifies the entry for current user specific image stack destination directory.
	 * @param destinationDir The new directory path.
	 */
	public void setUserImageStackDestinationDir(String destinationDir) { 
		// The store is written before the field. If setUserPreference throws, the in-memory value
		// keeps its old state. The other setters below follow the same order.
		m_BoxerPreferences.setUserPreference(AttributeNameUserImageStackDestinationDir,destinationDir);
		m_UserImageStackDestinationDir = destinationDir;
	}

	
	/** 
	 * @return true if image stack destination dir is defined in ini file
	 */
	public boolean isUserImageStackDestinationDirDefinedInINIFile() {
		return m_IsUserImageStackDestinationDirDefinedInINIFile;
	}

	/**
	 * @return true if batch analysis program is defined in ini file
	 */
	public boolean isBatchAnalysisProgramDefinedInINIFile() {
		return m_IsBatchAnalysisProgramDefinedInINIFile;
	}

	public String getApplicationImageStackDestinationDir() {
		return m_ApplicationImageStackDestinationDir;
	}

	public String getApplicationBatchAnalysisProgram() {
		return m_ApplicationBatchAnalysisProgram;
	}

	public String getUserVisualsDir() {
		return m_UserVisualsDir;
	}

	public String getUserSavedImagesDir() {return m_UserSavedImagesDir;}
	public void setUserSavedImagesDir(String userSavedImagesDir) {
		m_BoxerPreferences.setUserPreference(AttributeNameUserSavedImagesDir, userSavedImagesDir);
		m_UserSavedImagesDir = userSavedImagesDir;
	}

	public String getUserTempFolder() {
		return m_UserTempFolder;
	}

	public String getUserWavelengthManagerFilePath() {
		return m_UserWavelengthManagerFilePath;
	}

	public void setUserWavelengthManagerFilePath(String wavelengthFilePath) {
		m_BoxerPreferences.setUserPreference(AttributeNameUserWavelengthManagerFilePath, wavelengthFilePath);
		m_UserWavelengthManagerFilePath = wavelengthFilePath;
	}
	
	/**
	 * @return - The page the user wants to see on startup.
	 */
	public String getUserStartPage() {
		return m_StartPage;
	}
	
	/**
	 * @param startPage - The startPage to save for the next start up
	 */
	public void setUserStartPage(String startPage) {
		m_BoxerPreferences.setUserPreference(AttributeNameUserStartPage, startPage);
		m_StartPage = startPage;
	}

	public FileNamingConvention getUserFileNamingConvention() {

		FileNamingConvention ret = FileNamingConvention.SORTING_FRIENDLY; //the default value for this preference.
		
		// The stored display string is mapped back to the enum. Any string that is not one of the
		// two alternatives, including an unknown or older value, yields SORTING_FRIENDLY.
		if (FILE_NAMING_ALPHANUM.equals(m_FileNamingConvention)) {
			ret = FileNamingConvention.ALPHANUM;
		} else if (FILE_NAMING_COMPACT.equals(m_FileNamingConvention)) {
			ret = FileNamingConvention.COMPACT;
		}

		return ret;

	}
	
	/**
	 * The caller must pass one of the FILE_NAMING_* display strings. Anything else is stored as-is
	 * and read back as SORTING_FRIENDLY.
	 */
	public void setUserFileNamingConvention(String namingConvention) {
		m_BoxerPreferences.setUserPreference(AttributeNameUserFileNamingConvention, namingConvention);
		m_FileNamingConvention = namingConvention;
	}

	public String getUserDefaultColorMapName() {
		return m_UserDefaultColorMapName;
	}

	public void setUserDefaultColorMapName(String userDefaultColorMapName) {
		// Only a real change is stored and announced. The notice tells the user the new map
		// applies after a restart. A null argument never equals the current name, so it is stored.
		if (!m_UserDefaultColorMapName.equals(userDefaultColorMapName)) {
			m_BoxerPreferences.setUserPreference(AttributeNameUserDefaultColorMapName, userDefaultColorMapName);
			m_UserDefaultColorMapName = userDefaultColorMapName;
			EventNotifier.getInstance().notifyMainFrameRequest(
					MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
					"Preference Change Requires Restart",
					"The Default Display Method preference will apply after the next restart of the INCell client");
		}
	}

	public String getUserDefaultBrowserName() {
		return m_UserDefaultBrowserName;
	}

	public void setUserDefaultBrowserName(String userDefaultBrowserName) {
		// Only a real change is stored.
		if (!m_UserDefaultBrowserName.equals(userDefaultBrowserName)) {
			m_BoxerPreferences.setUserPreference(AttributeNameUserDefaultBrowserName, userDefaultBrowserName);
			m_UserDefaultBrowserName = userDefaultBrowserName;
		}
	}

	public void setColorScheme(BoxerAppWindow bAppWindow, ColorSchemeEntry colorScheme, boolean forceColorScheme) {
		// A null scheme clears the in-memory choice but leaves the stored preference untouched, so
		// the old scheme comes back on the next start. getColorScheme returns null afterwards.
		if (colorScheme == null) {
			//clear all color scheme customization.
			m_ColorScheme = null;
			IUIResources.chooseLookAndFeel(bAppWindow);
			return;
		}
		// forceColorScheme re-applies the look and feel even when the scheme is unchanged. If
		// chooseLookAndFeel throws, the new scheme has already been stored and assigned, and the
		// error is only logged.
		if (forceColorScheme || (m_ColorScheme == null) || !m_ColorScheme.equals(colorScheme)) {
			try {
				m_BoxerPreferences.setUserPreference(AttributeNameColorScheme, colorScheme.getClassName());
				m_ColorScheme = colorScheme;
				IUIResources.chooseLookAndFeel(bAppWindow);
			} catch (Exception e) {
				Debug.warn("Error loading look and feel: " + e.getMessage());
			}
		}
	}

	public ColorSchemeEntry getColorScheme() {
		return m_ColorScheme;
	}

	public String getBatchAnalysisProgram() {
		// The ini value takes precedence over the user's stored choice, and
		// setBatchAnalysisProgram cannot change what is returned while the flag is set.
		if (m_IsBatchAnalysisProgramDefinedInINIFile) return m_ApplicationBatchAnalysisProgram;
		return m_BatchAnalysisProgram;
	}

	public void setBatchAnalysisProgram(String batchAnalysisProgram) {
		m_BoxerPreferences.setUserPreference(AttributeNameBatchAnalysisProgram, batchAnalysisProgram);
		m_BatchAnalysisProgram = batchAnalysisProgram;
	}
	
	public List<String> getMostRecentAQPs() {
		// This returns the live list, not a copy. Changes made by a caller alter this object but
		// are not persisted until setMostRecentAQPs is called.
		return m_MostRecentAQPs;
	}

	public void setMostRecentAQPs(List<String> mostRecentAQPs) {
		// The joined string is read back by splitting on ";". An entry containing ";" comes back
		// as several entries, and empty entries are lost. For example, ["a;b", ""] is stored as
		// "a;b;" and read back as [a, b]. StringUtils.join returns null for a null list.
		String s = StringUtils.join(mostRecentAQPs, ";");
		m_BoxerPreferences.setUserPreference(AttributeNameUserMRU, s);
		// The caller's list is kept by reference, so later changes the caller makes to it show up
		// here.
		m_MostRecentAQPs = mostRecentAQPs;
	}

	public void showInfo() {
		System.out.println("m_ApplicationPreferenceIniFilePath = " + m_ApplicationPreferenceIniFilePath);
		System.out.println("m_ApplicationAcquisitionProtocolDir           = " + m_ApplicationAcquisitionProtocolDir);
		System.out.println("m_ApplicationAnalysisProtocolDir              = " + m_ApplicationAnalysisProtocolDir );
		System.out.println("m_ApplicationReviewScanAnalysisDir            = " + m_ApplicationReviewScanAnalysisDir );
		System.out.println("m_ApplicationPointListsDir                    = " + m_ApplicationPointListsDir );
		System.out.println("m_ApplicationPlateDefinitionDir               = " + m_ApplicationPlateDefinitionDir );
		System.out.println("m_ApplicationFlatFieldCorrectionRepositoryDir = " + m_ApplicationFlatFieldCorrectionRepositoryDir );
		System.out.println("m_ApplicationBatchAnalysisQueueFilePath       = " + m_ApplicationBatchAnalysisQueueFilePath );
		System.out.println("m_ApplicationOpticalTransformFunctionDir      = " + m_ApplicationOpticalTransformFunctionDir );
		System.out.println("m_ApplicationWavelengthManagerFilePath        = " + m_ApplicationWavelengthManagerFilePath );
		System.out.println("m_ApplicationImageStackDestinationDir         = " + m_ApplicationImageStackDestinationDir );
		System.out.println("m_ApplicationBatchAnalysisProgram             = " + m_ApplicationBatchAnalysisProgram); 
		System.out.println("m_IsUserImageStackDestinationDirDefinedInINIFile = " + m_IsUserImageStackDestinationDirDefinedInINIFile );
		System.out.println("m_IsBathAnalysisProgramDefinedInINIFile          = " + m_IsBatchAnalysisProgramDefinedInINIFile );
		System.out.println("m_UserPlateDefinitionDir                      = " + m_UserPlateDefinitionDir);
		System.out.println("m_UserImageStackDestinationDir                = " + m_UserImageStackDestinationDir);
		System.out.println("m_UserVisualsDir                              = " + m_UserVisualsDir );
		System.out.println("m_UserSavedImagesDir                          = " + m_UserSavedImagesDir);
		System.out.println("m_UserTempFolder                              = " + m_UserTempFolder);
		System.out.println("m_UserWavelengthManagerFilePath               = " + m_UserWavelengthManagerFilePath);
		System.out.println("m_UserStartPage                               = " + m_StartPage);
		System.out.println("m_FileNamingConvention                        = " + m_FileNamingConvention);
		System.out.println("m_ColorScheme                                 = " + m_ColorScheme);
		System.out.println("m_UserDefaultColorMapName                     = " + m_UserDefaultColorMapName);
		System.out.println("m_UserDefaultBrowserName                      = " + m_UserDefaultBrowserName);
	}

	private File _getRoot(File aFile) {
		File ret = aFile;

		if (aFile == null) {
			return null;
		}
		File parent = aFile.getParentFile();
		if (parent != null) {
			return _getRoot(parent);
		}

		return ret;
	}

	/**
	 * Missing ancestors are created first, top-down, by recursion. An exception is thrown when a
	 * missing path has no parent, for example a drive root that does not exist. It is also thrown
	 * when mkdir returns false, which includes the case where another process created the folder
	 * between the exists() check and the mkdir call.
	 */
	private void _createFolder(File path) throws Exception {
		if (!path.exists()) {
			File parent = path.getParentFile();
			if (parent == null) {
				throw new Exception("Failed to create directory. Parent file was null.");
			}
			_createFolder(parent);
			if (!path.mkdir()) {
				throw new Exception("Failed to create directory");
			}
		}
	}
}
