/*
 * Loads the application's XML configuration into one object of typed settings that the rest of the
 * program reads through getters. The constructor parses two files from one directory in a fixed
 * order, a default file and then a site file, both named after the running application. Any scalar
 * the site file sets replaces the default-file value, keyed maps replace entries with equal keys,
 * and list settings collect entries from both files. A single pass over the root element's direct
 * children dispatches on element names compared without regard to case. Each setting comes from
 * text content, from attributes or from nested elements, and a malformed value usually falls back
 * to a fixed number or keeps the earlier one. An XML syntax error ends the process, getters hand
 * out the live internal collections, and two setters let callers override settings at run time.
 */
package com.api.applications.boxer.config;

import com.api.applications.boxer.BoxerPreferences;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.TargetType;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.utils.FFCMapKey;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.data.ApertureCalibrationMap;
import com.api.icsconnector.data.ControlWellFunction;
import com.api.icsconnector.data.ControlWellType;
import com.api.icsconnector.data.FFCMap;
import com.api.icsconnector.data.FilterNamingMap;
import com.api.icsconnector.data.LensIdMap;
import com.api.iwl.exception.XmlDomErrorParsingXmlException;
import com.api.iwl.util.PerfUtil;
import com.api.iwl.util.XmlDom;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Holds every configurable setting with a compiled-in default in its field initializer. Parsing
 * only assigns a field when its tag is present, so an absent tag leaves the initializer value, or
 * the default file's value, in effect.
 */
public class BoxerApplicationConfigInfo {
	// String constants used for various tags
	private final static String SERVER_HOST_NAME_TAG = "server_host_name";
	private final static String SERVER_SOCKET_PORT_TAG = "server_socket_port";
	private final static String COORDINATE_INVERT_Y_AXIS = "coordinate_invert_y_axis";
	private final static String CLIENT_SOCKET_TIMEOUT_TAG = "client_socket_timeout";
	private final static String MIN_Z_OFFSET_TAG = "min_z_offset";
	private final static String MAX_Z_OFFSET_TAG = "max_z_offset";
	private final static String Z_OFFSET_INCREASE_STEP_TAG = "z_offset_increase_step";
	private final static String MIN_Z_STEP_TAG = "min_z_step";
	private final static String MAX_Z_STEP_TAG = "max_z_step";
	private final static String MIN_Z_SCAN_TAG = "min_z_scan";
	private final static String MAX_Z_SCAN_TAG = "max_z_scan";
	private final static String MIN_EXPOSURE_TIME_TAG = "min_exposure_time";
	private final static String MIN_BRIGHTFIELD_EXPOSURE_TIME_TAG = "min_brightfield_exposure_time";
	private final static String MAX_EXPOSURE_TIME_TAG = "max_exposure_time";
	private final static String STEP_EXPOSURE_TIME_TAG = "step_exposure_time";
	private final static String MIN_AUTOFOCUS_EXPOSURE_TIME_TAG = "min_autofocus_exposure_time";
	private final static String BURST_MODE_MEMORY_LIMIT_MB_TAG = "burst_mode_memory_mb";
	private final static String AUTO_SCALING_FACTOR_TAG = "auto_scaling_factor";
	/**
	 * Used both as the element name and as the attribute name read from that element, so the
	 * expected form is max_type with a max_type attribute. The element name is matched without
	 * regard to case, but the attribute name is compared case-sensitively.
	 */
	private final static String AUTO_SCALING_MAXSTRATEGY_TAG = "max_type";
	private final static String AUTO_SCALING_FACTOR_CHANNEL_TAG = "channel";
	private final static String LASER_AUTOFOCUS_OVERSCAN_FACTOR_TAG = "laser_autofocus_overscan_factor";
	private final static String LASER_AUTOFOCUS_OVERSCAN_MIN_TAG = "laser_autofocus_overscan_min";
	private final static String LASER_AUTOFOCUS_FACTOR_TAG = "laser_autofocus_factor";
	private final static String LASER_AUTOFOCUS_PEAK_SEP_FACTOR = "laser_autofocus_peak_separation_factor";
	private final static String LASER_AUTOFOCUS_USE_CELL_ARRAY_OPTIONS_TAG = "laser_autofocus_use_cell_array_options";
	private final static String SLIDE_HOLDER_BOTTOM_HEIGHT_TAG = "slide_holder_bottom_height";
	private final static String AUTOMATION_SERVER_SOCKET_TAG = "automation_server_socket";
	private final static String AUTOMATION_SERVER_SOCKET_HOST_TAG = "host";
	private final static String AUTOMATION_SERVER_SOCKET_PORT_TAG = "port";
	private final static String EMULATOR_DATA_FOLDER_TAG = "emulator_data_folder";
	private final static String REMOTE_CONTROL_LOAD_DELAY_TAG = "load_delay";
	private final static String REMOTE_CONTROL_AUTO_GEN_MESSAGE_ID_TAG = "auto_gen_rc_message_ids";
	private final static String ROBOTICS_SUPPRESS_UNSOLICITED_TAG = "suppress_unsolicited_robotics_messages";
	private final static String SAVE_IN_DV_FORMAT = "save_in_dv_format";
	private final static String POLLING_THREAD_TIME_DELAY_TAG = "ics_info_pulling_thread_time_delay";
	private final static String LENS_ID_MAPS_TAG = "lens_id_maps";
	private final static String MAP_TAG = "map";
	private final static String LENS_ID_ATT_TAG = "lens_id";
	private final static String Z_STEP_ATT_TAG = "z_step";
	private final static String MAX_Z_STEP_ATT_TAG = "max_z_step";
	private final static String OTF_FILE_NAME_ATT_TAG = "otf_file_name";
	private final static String LASER_AUTOFOCUS_POWER_ATT_TAG = "laf_power";
	private final static String LINE_CONFOCAL_ROWS_MIN_TAG = "line_confocal_rows_min";
	private final static String LINE_CONFOCAL_ROWS_MAX_TAG = "line_confocal_rows_max";
	private final static String LINE_CONFOCAL_OPEN_APERTURE_ROWS = "open_aperture_rows";
	private final static String EDGE_CONFOCAL_TAG = "edge";
	private final static String LASER_AUTOFOCUS_EXPECTED_PEAK_NUMBER_TAG = "laf_peak";
	private final static String TLED_INTENSITY_TAG = "tled_intensity";
	private final static String LASER_AUTOFOCUS_OFFSET_P1_B_TAG = "laf_offset_1_b";
	private final static String LASER_AUTOFOCUS_OFFSET_P2_B_TAG = "laf_offset_2_b";
	private final static String FILTER_MAPS_TAG = "filter_map";
	private final static String FILTER_MAPS_DYE_TAG = "dye";
	private final static String FILTER_MAPS_DYE_ATT_NAME_TAG = "name";
	private final static String FILTER_MAPS_DYE_ALTERNATE_NAME_TAG = "alternate_name";
	private final static String ROI_MAP_TAG = "roi_map";
	private final static String ROI_TAG = "roi";
	private final static String ROI_COLUMNS_TAG = "columns";
	private final static String ROI_ROWS_TAG = "rows";
	private final static String FFC_MAP_TAG = "ffc_map";
	private final static String FFC_MAP_TAG2 = "ffc_map2";
	/**
	 * The names plate, name, em, ex and well are reused under ffc_map, roi_map, target_map and
	 * aperture_calibration_maps. Matching is done within one parent element's children or
	 * attributes, so the reuse does not make the branches collide.
	 */
	private final static String FFC_MAP_PLATE_TAG = "plate";
	private final static String FFC_MAP_PLATE_NAME_TAG = "name";
	private final static String FFC_MAP_WAVELENGTH_TAG = "wavelength";
	private final static String FFC_MAP_EM_TAG = "em";
	private final static String FFC_MAP_EX_TAG = "ex";
	private final static String FFC_MAP_WELL_TAG = "well";
	private final static String APERTURE_CALIBRATION_MAPS_TAG = "aperture_calibration_maps";
	private final static String APERTURE_CALIBRATION_MAP_PLATE_TAG = "plate";
	private final static String APERTURE_CALIBRATION_MAP_PLATE_NAME_TAG = "name";
	private final static String APERTURE_CALIBRATION_MAP_WAVELENGTH_TAG = "wavelength";
	private final static String APERTURE_CALIBRATION_MAP_EX_TAG = "ex";
	private final static String APERTURE_CALIBRATION_MAP_WELL_TAG = "well";
	private final static String APERTURE_CALIBRATION_MAP_APERTURE_ROWS = "num_aperture_rows";
	private final static String TARGET_MAP_TAG = "target_map";
	private final static String TARGET_MAP_TARGET_TAG = "target";
	private final static String TARGET_MAP_EM_TAG = "em";
	private final static String TARGET_MAP_EX_TAG = "ex";
	private final static String TARGET_MAP_TYPE_TAG = "type";
	private final static String SOFTWARE_AUTOFOCUS_ADAPTIVE_RANGE_LARGE_TAG = "software_autofocus_adaptive_range_large";
	private final static String SOFTWARE_AUTOFOCUS_ADAPTIVE_RANGE_MEDIUM_TAG = "software_autofocus_adaptive_range_medium";
	private final static String SOFTWARE_AUTOFOCUS_ADAPTIVE_RANGE_SMALL_TAG = "software_autofocus_adaptive_range_small";
	private final static String FIRST_CHANNEL_RANGE_TAG = "first_channel_range";
	private final static String OTHER_CHANNEL_RANGE_TAG = "other_channel_range";
	private final static String PLATE_HEATING_SET_POINT_BOTTOM_LIMIT_TAG = "plate_heating_set_point_bottom_limit";
	private final static String PLATE_HEATING_SET_POINT_BOTH_LIMIT_TAG = "plate_heating_set_point_both_limit";
	private final static String PLATE_HEATING_DISCONNECTED_SIGNAL_TAG = "plate_heating_disconnected_signal";
	private final static String PLATE_HEATING_TOLERANCE_TAG = "plate_heating_tolerance";
	private final static String PERFORMANCE_TAG = "performance";
	private final static String ACQ_THUMBNAIL_TAG = "acquisition_thumbnails";
	private final static String ACQ_THUMBNAIL_MINWIDTH_ATT_TAG = "minWidth";
	private final static String ACQ_THUMBNAIL_MINHEIGHT_ATT_TAG = "minHeight";
	private final static String ACQ_THUMBNAIL_MAXWIDTH_ATT_TAG = "maxWidth";
	private final static String ACQ_THUMBNAIL_MAXHEIGHT_ATT_TAG = "maxHeight";
	private final static String ACQ_THUMBNAIL_DEFWIDTH_ATT_TAG = "defWidth";
	private final static String ACQ_THUMBNAIL_DEFHEIGHT_ATT_TAG = "defHeight";
	private final static String DR_THUMBNAIL_TAG = "data_review_thumbnails";
	private final static String DR_THUMBNAIL_DEFWIDTH_ATT_TAG = "defWidth";
	private final static String DR_THUMBNAIL_DEFHEIGHT_ATT_TAG = "defHeight";
	private final static String DR_THUMBNAIL_ADAPTIVE_ATT_TAG = "adaptive";
	private final static String DR_THUMBNAIL_MAXCACHE_ATT_TAG = "max_size_cached_mb";
	private final static String XDCE_WRITE_TAG = "xdce_write";
	private final static String XDCE_WRITE_INTERVAL_ATT_TAG = "interval";
	private final static String IMAGE_REFRESH_TAG = "image_refresh";
	private final static String IMAGE_REFRESH_INTERVAL_ATT_TAG = "interval";
	private final static String MAX_BULB_AGE_IN_HOURS_TAG = "max_bulb_age_in_hours";
	private final static String REAGENT_BOTTLE_VOLUME_TAG = "reagent_bottle_volume";
	private final static String WASH_BOTTLE_VOLUME_TAG = "wash_bottle_volume";
	private final static String ASPIRATE_EXTRA_BUBBLE_VOLUME_TAG = "liquid_handling_aspirate_extra_bubble_volume";
	private final static String ASPIRATE_ISOLATION_BUBBLE_VOLUME_TAG
		= "liquid_handling_aspirate_isolation_bubble_volume";
	private final static String LIQUID_HANDLING_MIN_MOVE_LENGTH
		= "liquid_handling_minimum_move_length";
	private final static String LIQUID_HANDLING_MIN_MOVE_FRACTION
		= "liquid_handling_minimum_move_fraction";
	private final static String LIQUID_HANDLING_MIN_FLOW_RATE
		= "liquid_handling_minimum_flow_rate";
	private final static String LIQUID_HANDLING_MAX_FLOW_RATE
		= "liquid_handling_maximum_flow_rate";
	private final static String LIQUID_HANDLING_MIN_MIXING_VOLUME
		= "liquid_handling_minimum_mixing_volume";
	private final static String LIQUID_HANDLING_MAX_MIXING_VOLUME
		= "liquid_handling_maximum_mixing_volume";
	private final static String LIQUID_HANDLING_MIN_MIXING_CYCLES
		= "liquid_handling_minimum_mixing_cycles";
	private final static String LIQUID_HANDLING_MAX_MIXING_CYCLES
		= "liquid_handling_maximum_mixing_cycles";
	private final static String LIQUID_HANDLING_MIXING_AVAILABLE
		= "liquid_handling_mixing_available";
	private final static String REMOTE_CONTROL_BEHAVIORS = "remote_control_behaviors";
	private final static String REMOTE_CONTROL_BEHAVIORS_EXCLUDE = "disable";
	/**
	 * Public, unlike the other tag names, so code outside this class can refer to it. It only has
	 * an effect through isRoboticsDeltaDisabled, when a disable entry under
	 * remote_control_behaviors carries exactly this text.
	 */
	public final static String REMOTE_CONTROL_BEHAVIORS_DISCONNECT_ON_ERROR
		= "disconnect_on_error";
	private final static String MEM_TUNE_TAG = "memory_tuning";
	private final static String MEM_TUNE_BASE_VIEWERS_ATT_TAG = "base_viewers";
	private final static String MEM_TUNE_VIEWER_COST_ATT_TAG = "viewer_cost";
	private final static String MEM_TUNE_RESERVED_VIEWERS_ATT_TAG = "reserved_viewers";
	private final static String CORES_TAG = "cores";
	private final static String NAMING_CONVENTION_TAG = "naming_convention";
	private final static String ALLOWED_CHARSET_ATTR = "allowed_charset";
	private final static String SAVE_TO_NETWORK_TAG = "save_to_network";
	private final static String MAX_QUEUE_SIZE_ATTR = "max_queue_size";
	private final static String TREE_SIZE_LIMIT = "tree_size_limit";
	private final static String DRAIN_PCT_ATTR = "drain_pct";
	private final static String DELETE_POLICY_ATTR = "delete_policy";
	private final static String DISPLAY_BEHAVIOR_ATTR = "display_behavior";
	private final static String SUPPORT_INCELL_MINER_TAG = "support_incell_miner";

	private final static String VERBOSE_TAG = "verbose";
	private final static String DEBUG_MODE_ATTR = "level";
	private final static String FILELOG_ATTR = "file_log";
	private final static String STDOUT_ATTR = "std_out";
	private final static String MAX_LOG_FILE_SIZE = "max_log_file_size";
	private final static String PERF_MARKS = "perf_marks";
	private final static String IGNORED_THREADS = "ignored_threads";
	private final static String DOWNLOADS = "downloads";
	private final static String DOWNLOADS_URL_ATTR = "url";
	private final static String BROWSER = "browser";
	private final static String BROWSER_NAME_ATTR = "name";
	private final static String BROWSER_CMD_ATTR = "cmd";
	private final static String BROWSER_ARGS_ATTR = "args";
	private final static String NUMBER_OF_TIME_POINTS_TAG = "number_of_time_points";
	private final static String NUMBER_OF_TIME_POINTS_WARN_AT_ATTR = "warn_at";
	private final static String LAYOUT_TAG = "layout";
	private final static String LAYOUT_OPTION_ATTR = "option";
	private final static String LAYOUT_COLORS_ATTR = "colors";
	private final static String OPTIONAL_LIMITS_TAG = "optional_limits";
	private final static String INCELLEC_TAG = "incellec";
	private final static String INCELLEC_PATH_ATTR = "path";

	// Default config file name
	private String m_DefaultConfigFilePath;

	// Site-specific config file name
	private String m_ConfigFilePath;

	// InCell EC scanner host name read from configuration file.
	// That field can be replaced by the name entered by the user when the configured name is 'ask'
	private String m_ScannerHostName_CFG = "scanner";

	// InCell EC socket
	private int m_ScannerSocketPort_CFG = 51234;
	/**
	 * Timeout in milliseconds, read from client_socket_timeout. An unparseable value is swallowed
	 * by an empty catch, so the previous value stays.
	 */
	private int m_InstControlSocketTimeOut_ms = 30000;

	// Exposure time constraints in seconds
	private double m_MinExposureTime_secs = 0.1;
	private double m_MaxExposureTime_secs = 10.0;
	/**
	 * -1 is the unset marker. Any value not above zero makes both brightfield getters fall back to
	 * m_MinExposureTime_secs.
	 */
	private double m_MinBrightfieldExposureTime_secs = -1.0;
	/**
	 * Set from milliseconds in the file. A bad number sets 0.001 s rather than this 0.1 s initial
	 * value.
	 */
	private double m_MinAutoFocusExposureTime_secs = 0.1;

	// Z (focus) offset constraints
	private float m_MinZOffset = -10.0f, m_MaxZOffset = 10.0f;
	/**
	 * Z step limits in micrometres. A bad number in the file restores these same plus and minus 50
	 * values.
	 */
	private float m_MinZStep_um = -50.0f, m_MaxZStep_um = 50.0f;
	private float m_ZOffsetIncreaseStep = 0.1f;

	// Min and Max number of Z scan sections
	private int m_MinZScan = 3;
	/**
	 * Whole-number limits on the count of Z scan sections. Decimals in the file fail
	 * Integer.parseInt and restore 3 and 99.
	 */
	private int m_MaxZScan = 99;
	private float m_MaxBulbAgeInHours = 1000.0f;
	private float m_ReagentBottleVol_ml = 125.0f;
	private float m_WashBottleVol_ml = 125.0f;
	/**
	 * Bubble volumes are kept as whole microlitres. Decimal values in the file are rounded when
	 * read.
	 */
	private int m_AspirateExtraBubbleVol_ul = 10;
	private int m_AspirateIsolationBubbleVol_ul = 20;
	/**
	 * Double field, but the parser rounds the file value to a whole number before storing it here.
	 */
	private double m_LiquidHandlingMinMoveLength_um = 200.0;
	private double m_LiquidHandlingMinMoveFraction = 0.1;
	private double m_LiquidHandlingMinFlowRate = 50.0;
	private double m_LiquidHandlingMaxFlowRate = 200.0;


	// Auto scaling factor
	private Map<String, Float> m_AutoScalingFactor = new HashMap<>();
	/**
	 * Key of the fallback auto-scaling factor in m_AutoScalingFactor. The constructor puts 20.0
	 * under it, so a lookup by this key always finds a value.
	 */
	private static final String DEFAULT_AUTOSCALE_FACTOR_STR = "Default";

	// Laser autofocus parameters
	private float m_LAF_RangeFactor_OLD = 0.0f;
	/**
	 * Laser autofocus overscan settings. A bad number restores 2.0 and 85.0 micrometres
	 * respectively.
	 */
	private double m_LAF_OverscanFactor = 2.0;
	// Overscan limit in microns
	private double m_LAF_OverscanMin_um = 85.0;
	/**
	 * Restored to 0.8 when the configured value is not a number.
	 */
	private float m_LAF_MinPeakSeparationFactor = 0.8f;
	private boolean m_LAF_UseCellArrayOptions = false;

	// Slide holder bottom (stage) position
	private float m_SlideHolderBottomHeight = 1500;

	// Software autofocus adaptive ranges
	private float m_AdaptiveLargeFirstChannelRange;
	/**
	 * These six adaptive ranges have no initializer, so they are 0 unless a file sets them. A bad
	 * number also sets 0.
	 */
	private float m_AdaptiveLargeOtherChannelRange;
	private float m_AdaptiveMediumFirstChannelRange;
	private float m_AdaptiveMediumOtherChannelRange;
	private float m_AdaptiveSmallFirstChannelRange;
	private float m_AdaptiveSmallOtherChannelRange;

	// Automation Server Socket parameters
	private String m_AutomationServerSocketHost = BoxerConfigConstants.AUTOMATION_SERVER_SOCKET_HOST_NAME;
	/**
	 * Starts from BoxerConfigConstants. A non-numeric port attribute sets 9999 instead of that
	 * constant.
	 */
	private int m_AutomationServerSocketPort = BoxerConfigConstants.AUTOMATION_SERVER_SOCKET_PORT;
	// Map used to store information associated with lens IDs
	private HashMap<Integer, LensIdMap> m_LensIdMapList = new HashMap<>();
	/**
	 * One FFCMap per wavelength element. The key is an FFCMapKey built from the map itself, so an
	 * equal key read later replaces the earlier map.
	 */
	private HashMap<FFCMapKey, FFCMap> m_FFCMapList = new HashMap<>();
	/**
	 * These lists are appended to and never cleared during parsing, so entries from the default
	 * file and the site file accumulate.
	 */
	private List<ControlWellType> m_ControlWellList = new ArrayList<>();
	private ArrayList<TargetType> m_TargetList = new ArrayList<>();
	private ArrayList<CameraRoiSettings> m_ROIList = new ArrayList<>();
	/**
	 * Behavior ids collected from disable elements, stored untrimmed and with duplicates kept.
	 */
	private ArrayList<String> m_RoboticsBehaviors = new ArrayList<>();
	/**
	 * Null until a plate element with a name attribute is seen under ffc_map or roi_map. Both
	 * branches write it, and the last one parsed wins.
	 */
	private String m_FFCPlateName = null;
	// Aperture Calibration map
	private LinkedHashMap<String, HashMap<String, ApertureCalibrationMap>> m_ApertureCalibrationPlateMapList
		= new LinkedHashMap<>();
	/**
	 * Restored to 50 when open_aperture_rows is not an integer.
	 */
	private int m_OpenApertureNumRows = 50;
	private boolean m_EdgeConfocal = false;
	// Map of Filter Naming system used for alternates
	private HashMap<String, FilterNamingMap> m_FilterAlternateNamingMapList = new HashMap<>();

	// Delay to wait for additional commands during the loading stage. Measured in milliseconds
	private int m_LoadDelay_msec = 10000;

	// Generate Random ID or Serial Numbers to messages
	private boolean m_AutoGenRCMessageIDs = false;

	/**
	 * Set only from save_in_dv_format, and only ever switched to true by the parser.
	 */
	private boolean m_Save3DTypeImageInDeltaVisionFormatFile = false;

	// Y-Axis orientation
	private boolean m_IsYAxisInverted = false;

	// InCellInfo polling thread sleeping Delay in seconds
	private float m_ICSInfoPollingThreadTimeDelay_secs = 5.0f;

	// Default number of concurrent jobs
	private int m_MaxNumConcurrentJobs = 1;

    // Saving to network settings
	private boolean m_SaveToNetwork = true;
	/**
	 * Logging level from the verbose element's level attribute. A non-integer ends parsing of the
	 * rest of the file, because that parse is not guarded.
	 */
	private int m_DebugMode = 4;
	private boolean m_StdOut = true;
	private boolean m_FileLog = true;
	/**
	 * Plate heating values are parsed as doubles. A bad number logs a warning and keeps the
	 * previous value.
	 */
	private double m_PlateHeatingTolerance = 0.5;
	// Step Exposure Time in seconds
	private float m_StepExposureTime_secs = 0.01f;
	// Max log file size
	private int m_MaxLogFileSize = 0;
	// Tells whether to execute RC unsolicited messages or discard them.
	private boolean m_SuppressUnsolicited = false;
	// The Maximum size of the network queue
	private int m_MaxQueueSize = -1;
	// Number of images threshold of a well/site/etc. above which the drain is not paused when transferring images
	private int m_TreeSizeLimit = 0;
	// Determines how long (as percent of the queue) the drain must be so that the drain is no longer paused when TreeSize exceeds tree_limit size
	private int m_DrainPct = 0;
	// The images deletion policy
	private BoxerConfigConstants.SaveToNetworkDeletePolicy m_DeletePolicy
		= BoxerConfigConstants.SaveToNetworkDeletePolicy.DELETE_ON_COPY;

	// Allowed Character Set in the format accepted by a regular expression
	private String m_AllowedCharset = "A-Za-z0-9_ \\-\\.";

	// Names of log-ignored threads
	private String[] m_IgnoredThreads = new String[0];

	// Save to network images display behavior
	private BoxerConfigConstants.SaveToNetworkDisplayBehavior m_SaveToNetworkDisplayBehavior
		= BoxerConfigConstants.SaveToNetworkDisplayBehavior.DEFAULT;

	// Default Data Review thumbnail sizes
	private int m_DrThumbnailDefWidth = 64;
	/**
	 * Data review thumbnail settings, all from attributes of performance/data_review_thumbnails.
	 * The cache limit comes from max_size_cached_mb.
	 */
	private int m_DrThumbnailDefHeight = 64;
	private int m_DrThumbnailMaxCacheSize = 1000;
	private boolean m_DrThumbnailUseAdaptive = true;


	// Acquisition thumbnail sizes
	private int m_AcqThumbnailMinWidth = 64;
	/**
	 * Acquisition thumbnail bounds from performance/acquisition_thumbnails. Each is taken as
	 * written, with no cross-check between the min, default and max values.
	 */
	private int m_AcqThumbnailMinHeight = 64;
	private int m_AcqThumbnailMaxHeight = 64;
	private int m_AcqThumbnailMaxWidth = 64;
	private int m_AcqThumbnailDefWidth = 64;
	private int m_AcqThumbnailDefHeight = 64;

	// Memory tuning for image viewers
	private Integer m_MemoryTuningBaseViewers = 21;
	/**
	 * Integer objects, but they start non-null and are only assigned from Integer.valueOf results,
	 * so the int getters always have a value to unbox.
	 */
	private Integer m_MemoryTuningViewerCost = 20;
	private Integer m_MemoryTuningReservedViewers = 6;

	// Memory limit in MB for Burst Mode acquisitions
	private int m_BurstModeMemoryLimitMB = 500;

	// Scanner Host Name stored before it is possibly overwritten by the user's choice
	private String m_ConfiguredScannerHostName = "undefined";

	// Liquid Handler settings
	private int m_LiquidHandlingMinMixingCycles = 1;
	/**
	 * Mixing limits must be whole numbers in the file. A bad value restores these initial values.
	 */
	private int m_LiquidHandlingMaxMixingCycles = 10;
	private int m_LiquidHandlingMinMixingVolume = 1;
	private int m_LiquidHandlingMaxMixingVolume = 100;
	private boolean m_LiquidHandlingMixingIsAvailable = false;

	// Plate Heater settings
	private double m_PlateHeatingDisconnectedSignal = 47.0;
	/**
	 * Plate heater thresholds in the same unit as the file values. Nothing here relates them to
	 * one another.
	 */
	private double m_PlateHeatingSetPointBothLimit = 44.0;
	private double m_PlateHeatingSetPointBottomLimit = 41.0;

	// Image writing frequency
	private Integer m_XdceWriteInterval = 100;
	/**
	 * Both intervals come from attributes named interval, on performance/xdce_write and
	 * performance/image_refresh respectively.
	 */
	private Integer m_ImageRefreshInterval = 1;

	// Auto scaling max strategy
	private String m_AutoScalingMaxStrategy = BoxerConfigConstants.AUTO_SCALE_MAXMAX_STRATEGY;

	// Downloads - Browser Tab
	private Map<String, DownloadUrl> m_DownloadUrls = new HashMap<>();

	// Optional limits for calculation
	private OptionalLimitsMap m_OptionalLimitsMap;

	// Layout Option
	private int m_LayoutOption = 6;
	/**
	 * Set together with m_LayoutOption from the layout element. A non-integer ends parsing of the
	 * rest of the file.
	 */
	private int m_ColorOption = 2;
	
	// Path configured for INCellEC executable
	private String m_IncellECPath = "C:\\Program Files\\Example Imaging\\INCellEC\\incellec.exe";

	/**
	 * Builds the settings by parsing application-name.xml_default and then application-name.xml
	 * from dir, in that order. The file names come from
	 * BaseApplication.getInstance().getApplicationName(), so that instance has to be available
	 * when this runs. Because the site file is parsed second, its values win wherever both files
	 * set the same scalar.
	 */
	public BoxerApplicationConfigInfo(File dir) {
		// Created before any parsing because the optional_limits branch of _parseFile writes into
		// this map.
		m_OptionalLimitsMap = new OptionalLimitsMap();

		// Try to read configuration file, containing the Scanner host name and socket port
		m_DefaultConfigFilePath = dir.getAbsolutePath() + java.io.File.separator
				+ BaseApplication.getInstance().getApplicationName() + ".xml_default";
		// A missing default file is reported in a modal error dialog that blocks until dismissed.
		// Construction then continues, and every field keeps its initializer value unless the site
		// file sets it.
		if (!(new File(m_DefaultConfigFilePath)).exists()) {
			Debug.warn("Default config file " + m_DefaultConfigFilePath + " not found!");
			JOptionPane.showMessageDialog(null,
					"The program configuration file \"" + m_DefaultConfigFilePath + "\" was not found.\n" +
					"This file is essential for proper operation. Restore the file or reinstall the INCell software.",
					"Configuration Problem", JOptionPane.ERROR_MESSAGE);
		} else
			_parseFile(m_DefaultConfigFilePath);

		// Default Auto Scaling factor
		m_AutoScalingFactor.put(DEFAULT_AUTOSCALE_FACTOR_STR, 20.0f);

		// Now read site configuration file
		m_ConfigFilePath = dir.getAbsolutePath() + java.io.File.separator
				+ BaseApplication.getInstance().getApplicationName() + ".xml";
		// The Default auto-scaling entry was just reset to 20.0 after the default file was read.
		// Only an untagged auto_scaling_factor in the site file can change it now. A missing site
		// file is only logged.
		if (!(new File(m_ConfigFilePath)).exists()) {
			Debug.warn("Site-specific config file " + m_ConfigFilePath + " not found!");
		} else
			_parseFile(m_ConfigFilePath);
	}

	/**
	 * Parses the given configuration file
	 *
	 * @param fileName the configuration file name
	 */
	private void _parseFile(String fileName) {
		// A new XmlDom is built for each file, so nothing from the previous parse's document is
		// reused.
		XmlDom XmlDomObj = new XmlDom();

		// Any failure other than an XML syntax error reaches the final catch, which logs it and
		// abandons the rest of this file. Settings read before the failing element stay, and later
		// elements are never seen. Such failures include a first child that is not a Text node
		// (the casts below throw ClassCastException) and the unguarded integer parses in roi_map,
		// aperture_calibration_maps, save_to_network, layout and verbose.
		try {
			Debug.info(this, "Parsing configuration file: " + fileName);

			XmlDomObj.parseFile(fileName);

			// Only the root element's direct children are examined. Names that match no tag
			// constant, whitespace text nodes included, are ignored. A tag that appears twice is
			// processed twice, so for a scalar the later occurrence wins.
			NodeList childrenNodes = XmlDomObj.getRootNode().getChildNodes();

			// Local to each call, so a downloads url from the default file is not the fallback for
			// browsers declared in the site file.
			String defaultUrl = "<Unknown>";		// URL used for downloads Unknown if not specified

			// Loop using all children nodes
			for (int cnt = 0; cnt < childrenNodes.getLength(); cnt++) {
				Node child = childrenNodes.item(cnt);

				if (child.getNodeName() == null)
					continue;

				// The trimmed text is stored twice. m_ConfiguredScannerHostName keeps the value as
				// written, while m_ScannerHostName_CFG is what getScannerHostName returns and may
				// be replaced by the user's entry below.
				if (child.getNodeName().equalsIgnoreCase(SERVER_HOST_NAME_TAG)) {
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();
						if (tmp != null) {
							//
							// Set the scanner host name, and check if is set to 'ask'
							//
							m_ConfiguredScannerHostName = tmp.trim();
							m_ScannerHostName_CFG = m_ConfiguredScannerHostName;
							// The word ask, in any case, starts a blocking prompt on the Swing
							// event thread through invokeAndWait. This must not run on the event
							// thread itself, where invokeAndWait throws an Error that the catch
							// (Exception) clauses do not handle. An interrupt or an exception
							// inside run() instead ends parsing of this file through the outer
							// catch.
							if (m_ScannerHostName_CFG.equalsIgnoreCase("ask"))
								SwingUtilities.invokeAndWait(new Runnable() {
									@Override
									public void run() {
										// The last name the user entered, kept in user
										// preferences, pre-fills the text field, so a later start
										// only needs a confirmation.
										BoxerPreferences prefs
											= BoxerPreferences.getSharedInstance();
										String username = prefs.getUserPreference(
											BoxerPreferences.ATTRIBUTE_SCANNER_HOST_NAME);
										JTextField nameField = new JTextField(username);
										nameField.setEditable(true);
										Integer buttonPushed = null;
										// The loop repeats while the trimmed field text is blank,
										// whichever button was pressed. The dialog therefore
										// cannot be left with an empty name, and Cancel on a blank
										// field simply shows it again.
										do {
											JOptionPane derivedOptionPane = new JOptionPane();
											derivedOptionPane.setIcon(SimpleImageIcon
												.loadImageIcon("/images/simulator.gif"));
											// With null options, showOptionDialog returns
											// JOptionPane.OK_OPTION (0), CANCEL_OPTION (2) or
											// CLOSED_OPTION (-1).
											buttonPushed = JOptionPane
												.showOptionDialog(null, nameField,
													"Scanner name",
													JOptionPane.OK_CANCEL_OPTION,
													JOptionPane.QUESTION_MESSAGE,
													SimpleImageIcon.loadImageIcon(
														"/images/simulator.gif"),
													null, null);
										} while (nameField.getText().trim().equals(""));
										// Only Cancel (2) is greater than zero, and it quits the
										// whole application with status 0. Closing the dialog (-1)
										// is treated like OK and accepts the typed name.
										if (buttonPushed > 0)
											System.exit(0);
										else {
											// The accepted name replaces only
											// m_ScannerHostName_CFG and is saved back to
											// preferences for the next prompt.
											// m_ConfiguredScannerHostName still reads ask.
											m_ScannerHostName_CFG = nameField.getText()
												.trim();
											prefs.setUserPreference(
												BoxerPreferences.ATTRIBUTE_SCANNER_HOST_NAME,
												m_ScannerHostName_CFG);
										}
									}
								});
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(SERVER_SOCKET_PORT_TAG)) {
					// An unparseable port is swallowed by the empty catch, keeping the earlier
					// value: 51234, unless the default file set another.
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_ScannerSocketPort_CFG = Integer.parseInt(tmp.trim());
							} catch (Exception e) {
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(COORDINATE_INVERT_Y_AXIS)) {
					Text temp1Nodeed = (Text) child.getFirstChild();

					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							// Assigned on every occurrence. Text equal to true, in any case and
							// with surrounding spaces, gives true; anything else gives false, so
							// the site file can turn off what the default file turned on.
							if (tmp.trim().toLowerCase().equals("true")) {
								m_IsYAxisInverted = true;
							} else {
								m_IsYAxisInverted = false;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(PLATE_HEATING_TOLERANCE_TAG)) {
					// The four plate-heating tags share this pattern. A NumberFormatException logs
					// a warning and leaves the previous value, unlike most numeric tags here,
					// which substitute a fixed fallback.
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();
						if (tmp != null) {
							try {
								m_PlateHeatingTolerance = Double.parseDouble(tmp.trim());
							} catch (NumberFormatException nfe) {
								Debug.warn("Incorrect number format for plate heating "
									+ "tolerance. Using default.");
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(PLATE_HEATING_SET_POINT_BOTTOM_LIMIT_TAG)) {
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();
						if (tmp != null) {
							try {
								m_PlateHeatingSetPointBottomLimit = Double.parseDouble(tmp.trim());
							} catch (NumberFormatException nfe) {
								Debug.warn("Incorrect number format for plate heating "
									+ "set point bottom limit. Using default.");
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(PLATE_HEATING_SET_POINT_BOTH_LIMIT_TAG)) {
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();
						if (tmp != null) {
							try {
								m_PlateHeatingSetPointBothLimit = Double.parseDouble(tmp.trim());
							} catch (NumberFormatException nfe) {
								Debug.warn("Incorrect number format for plate heating "
									+ "set point both limit. Using default.");
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(PLATE_HEATING_DISCONNECTED_SIGNAL_TAG)) {
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();
						if (tmp != null) {
							try {
								m_PlateHeatingDisconnectedSignal = Double.parseDouble(tmp.trim());
							} catch (NumberFormatException nfe) {
								Debug.warn("Incorrect number format for plate heating "
									+ "disconnected signal. Using default.");
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(PERFORMANCE_TAG)) {
					// Performance settings live in nested elements that carry attributes:
					// data_review_thumbnails, acquisition_thumbnails, xdce_write and
					// image_refresh. Other children and attributes are skipped. Any attribute that
					// fails to parse is silently ignored, so its field keeps the previous value.
					NodeList error_performance_tag_children = child.getChildNodes();
					for (int j = 0; j < error_performance_tag_children.getLength(); j++) {
						Node error_drthumbnail_tag_child
							= error_performance_tag_children.item(j);
						if (error_drthumbnail_tag_child != null
							&& error_drthumbnail_tag_child.getNodeName().equalsIgnoreCase(DR_THUMBNAIL_TAG)) {
							NamedNodeMap attrMap = error_drthumbnail_tag_child.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);
								// Attribute values are trimmed before parsing, so a width written
								// with surrounding spaces still yields its number.
								String attr_value = attr.getValue().trim();
								if (attr.getName().trim().equalsIgnoreCase(DR_THUMBNAIL_DEFWIDTH_ATT_TAG)) {
									try {
										m_DrThumbnailDefWidth = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								} else if (attr.getName().trim().equalsIgnoreCase(DR_THUMBNAIL_DEFHEIGHT_ATT_TAG)) {
									try {
										m_DrThumbnailDefHeight = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								} else if (attr.getName().trim().equalsIgnoreCase(DR_THUMBNAIL_ADAPTIVE_ATT_TAG)) {
									try {
										// Boolean.valueOf does not throw. Any value other than
										// true, ignoring case, turns adaptive thumbnails off.
										m_DrThumbnailUseAdaptive = Boolean.valueOf(attr_value);
									} catch (Exception e) {}
								} else if (attr.getName().trim().equalsIgnoreCase(DR_THUMBNAIL_MAXCACHE_ATT_TAG)) {
									try {
										m_DrThumbnailMaxCacheSize = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								}
							}
						} else if (error_drthumbnail_tag_child != null
							&& error_drthumbnail_tag_child.getNodeName().equalsIgnoreCase(ACQ_THUMBNAIL_TAG)) {
							NamedNodeMap attrMap = error_drthumbnail_tag_child.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);
								String attr_value = attr.getValue().trim();
								if (attr.getName().trim().equalsIgnoreCase(ACQ_THUMBNAIL_MINWIDTH_ATT_TAG)) {
									try {
										m_AcqThumbnailMinWidth = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								} else if (attr.getName().trim().equalsIgnoreCase(ACQ_THUMBNAIL_MINHEIGHT_ATT_TAG)) {
									try {
										m_AcqThumbnailMinHeight = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								} else if (attr.getName().trim().equalsIgnoreCase(ACQ_THUMBNAIL_MAXHEIGHT_ATT_TAG)) {
									try {
										m_AcqThumbnailMaxHeight = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								} else if (attr.getName().trim().equalsIgnoreCase(ACQ_THUMBNAIL_MAXWIDTH_ATT_TAG)) {
									try {
										m_AcqThumbnailMaxWidth = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								} else if (attr.getName().trim().equalsIgnoreCase(ACQ_THUMBNAIL_DEFWIDTH_ATT_TAG)) {
									try {
										m_AcqThumbnailDefWidth = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								} else if (attr.getName().trim().equalsIgnoreCase(ACQ_THUMBNAIL_DEFHEIGHT_ATT_TAG)) {
									try {
										m_AcqThumbnailDefHeight = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								}
							}
						} else if (error_drthumbnail_tag_child != null && error_drthumbnail_tag_child.getNodeName().equalsIgnoreCase(XDCE_WRITE_TAG)) {
							// Only the interval attribute is read. A non-integer leaves the
							// interval at 100, or at the default file's value.
							NamedNodeMap attrMap = error_drthumbnail_tag_child.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);
								String attr_value = attr.getValue().trim();
								if (attr.getName().trim().equalsIgnoreCase(XDCE_WRITE_INTERVAL_ATT_TAG)) {
									try {
										m_XdceWriteInterval = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								}
							}
						} else if (error_drthumbnail_tag_child != null && error_drthumbnail_tag_child.getNodeName().equalsIgnoreCase(IMAGE_REFRESH_TAG)) {
							// Same handling as xdce_write: only the interval attribute is read,
							// and a bad integer is ignored.
							NamedNodeMap attrMap = error_drthumbnail_tag_child.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);
								String attr_value = attr.getValue().trim();
								if (attr.getName().trim().equalsIgnoreCase(IMAGE_REFRESH_INTERVAL_ATT_TAG)) {
									try {
										m_ImageRefreshInterval = Integer.valueOf(attr_value);
									} catch (Exception e) {}
								}
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(MEM_TUNE_TAG)) {
					// memory_tuning carries its three integer attributes directly on the element
					// rather than on children. An unparseable attribute is ignored.
					NamedNodeMap attrMap = child.getAttributes();
					for (int k = 0; k < attrMap.getLength(); k++) {
						Attr attr = (Attr) attrMap.item(k);
						String attr_value = attr.getValue().trim();
						if (attr.getName().trim().equalsIgnoreCase(MEM_TUNE_BASE_VIEWERS_ATT_TAG)) {
								try {
									m_MemoryTuningBaseViewers = Integer.valueOf(attr_value);
								} catch (Exception e) {}
						} else if (attr.getName().trim().equalsIgnoreCase(MEM_TUNE_VIEWER_COST_ATT_TAG)) {
							try {
								m_MemoryTuningViewerCost = Integer.valueOf(attr_value);
							} catch (Exception e) {}
						} else if (attr.getName().trim().equalsIgnoreCase(MEM_TUNE_RESERVED_VIEWERS_ATT_TAG)) {
							try {
								m_MemoryTuningReservedViewers = Integer.valueOf(attr_value);
							} catch (Exception e) {}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(REMOTE_CONTROL_BEHAVIORS)) {
					// Each disable child adds one behavior id. Entries from both files accumulate,
					// and a disable element with no text adds nothing.
					NodeList remoteControlBehaviorNodeList = child.getChildNodes();
					for (int j = 0; j < remoteControlBehaviorNodeList.getLength(); j++) {
						Node remoteControlBehavior = remoteControlBehaviorNodeList.item(j);
						if (remoteControlBehavior != null
							&& remoteControlBehavior.getNodeName().equalsIgnoreCase(
								REMOTE_CONTROL_BEHAVIORS_EXCLUDE) ) {
							Text p = (Text) remoteControlBehavior.getFirstChild();
							if (p != null) {
								String element = p.getData();
								// The text is stored exactly as written, without trim.
								// isRoboticsDeltaDisabled only matches an id that is equal to it
								// character for character, surrounding whitespace included.
								m_RoboticsBehaviors.add(element);
							}

						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(CLIENT_SOCKET_TIMEOUT_TAG)) {
					// An unparseable timeout is swallowed, keeping 30000 ms or the default file's
					// value.
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_InstControlSocketTimeOut_ms = Integer.parseInt(tmp.trim());
							} catch (Exception e) {
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(MIN_Z_OFFSET_TAG)) {
					// The Z offset tags parse as float. On a bad number they substitute a fixed
					// fallback of -20 or 20, not the field's initial -10 or 10.
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_MinZOffset = Float.parseFloat(tmp.trim());
							} catch (Exception e) {
								m_MinZOffset = -20.0f;
							}
						}
					}
				}
				// Max Z Offset tag
				else if (child.getNodeName().equalsIgnoreCase(MAX_Z_OFFSET_TAG)) {
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_MaxZOffset = Float.parseFloat(tmp.trim());
							} catch (Exception e) {
								m_MaxZOffset = 20.0f;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(MIN_Z_STEP_TAG)) {
					// Z step limits in micrometres. The fallback for a bad number is the same plus
					// or minus 50 as the initial values.
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_MinZStep_um = Float.parseFloat(tmp.trim());
							} catch (Exception e) {
								m_MinZStep_um = -50.0f;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(MAX_Z_STEP_TAG)) {
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_MaxZStep_um = Float.parseFloat(tmp.trim());
							} catch (Exception e) {
								m_MaxZStep_um = 50.0f;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(Z_OFFSET_INCREASE_STEP_TAG)) {
					// A bad increase step falls back to 0.1, matching the initial value.
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_ZOffsetIncreaseStep = Float.parseFloat(tmp.trim());
							} catch (Exception e) {
								m_ZOffsetIncreaseStep = 0.1f;
							}
						}
					}
				}
				// Min Z scan number
				else if (child.getNodeName().equalsIgnoreCase(MIN_Z_SCAN_TAG)) {
					// Counts of Z scan sections. A value such as 3.5 fails Integer.parseInt and
					// falls back to 3, or to 99 for the maximum below.
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_MinZScan = Integer.parseInt(tmp.trim());
							} catch (Exception e) {
								m_MinZScan = 3;
							}
						}
					}
				}
				// Max Z scan number
				else if (child.getNodeName().equalsIgnoreCase(MAX_Z_SCAN_TAG)) {
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_MaxZScan = Integer.parseInt(tmp.trim());
							} catch (Exception e) {
								m_MaxZScan = 99;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(MIN_EXPOSURE_TIME_TAG)) {
					// Exposure times are written in milliseconds and stored in seconds. For
					// example, a min_exposure_time of 50 becomes 50 / 1000.0 = 0.05 s. A bad
					// number sets 0.001 s, not the initial 0.1 s.
					Text temp1Nodeed = (Text) child.getFirstChild();

					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								// The text is parsed with Float.parseFloat although the field is a
								// double, so the millisecond value carries float precision before
								// the division.
								m_MinExposureTime_secs = Float.parseFloat(tmp.trim()) / 1000.0;
							} catch (Exception e) {
								m_MinExposureTime_secs = 0.001;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(MIN_BRIGHTFIELD_EXPOSURE_TIME_TAG)) {
					// Converted from milliseconds like the other exposure times. The -1 fallback
					// restores the unset marker, so the brightfield getters revert to the general
					// minimum. A configured 0 also counts as unset, since they test for greater
					// than zero.
					Text temp1Nodeed = (Text) child.getFirstChild();

					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_MinBrightfieldExposureTime_secs = Float.parseFloat(tmp.trim()) / 1000.0;
							} catch (Exception e) {
								m_MinBrightfieldExposureTime_secs = -1;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(MIN_AUTOFOCUS_EXPOSURE_TIME_TAG)) {
					Text temp1Nodeed = (Text) child.getFirstChild();

					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							// Autofocus minimum exposure, converted from milliseconds. A bad
							// number sets 0.001 s.
							try {
								m_MinAutoFocusExposureTime_secs
									= Float.parseFloat(tmp.trim()) / 1000.0;
							} catch (Exception e) {
								m_MinAutoFocusExposureTime_secs = 0.001;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(POLLING_THREAD_TIME_DELAY_TAG)) {
					// The polling delay is written in seconds and stored without conversion. A bad
					// number restores 5.0.
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();
						if (tmp != null) {
							try {
								m_ICSInfoPollingThreadTimeDelay_secs = Float.parseFloat(tmp.trim());
							} catch (Exception e) {
								m_ICSInfoPollingThreadTimeDelay_secs = 5.0f;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(AUTOMATION_SERVER_SOCKET_TAG)) {
					// Host and port come from attributes of automation_server_socket. The host is
					// taken as written after trim. A non-numeric port sets 9999 rather than the
					// constant default.
					NamedNodeMap attrMap = child.getAttributes();
					for (int k = 0; k < attrMap.getLength(); k++) {
						Attr attr = (Attr) attrMap.item(k);
						String attr_value = attr.getValue().trim();
						if (attr.getName().trim().equalsIgnoreCase(AUTOMATION_SERVER_SOCKET_HOST_TAG)) {
							m_AutomationServerSocketHost = attr_value;
						} else if (attr.getName().trim().equalsIgnoreCase(AUTOMATION_SERVER_SOCKET_PORT_TAG)) {
							try {
								m_AutomationServerSocketPort = Integer.parseInt(attr_value);
							} catch (Exception e) {
								m_AutomationServerSocketPort = 9999;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(MAX_EXPOSURE_TIME_TAG)) {
					// Milliseconds to seconds as above, so 3000 gives 3.0 s. A bad number sets 3.0
					// s, not the initial 10.0 s.
					Text temp1Nodeed = (Text) child.getFirstChild();

					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_MaxExposureTime_secs = Float.parseFloat(tmp.trim()) / 1000.0;
							} catch (Exception e) {
								m_MaxExposureTime_secs = 3.0;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(STEP_EXPOSURE_TIME_TAG)) {
					Text temp1Nodeed = (Text) child.getFirstChild();

					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								// Float division here, so a value of 10 ms is stored as 0.01f s. A
								// bad number restores that same 0.01.
								m_StepExposureTime_secs = Float.parseFloat(tmp.trim()) / 1000.0f;
							} catch (Exception e) {
								m_StepExposureTime_secs = 0.01f;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(BURST_MODE_MEMORY_LIMIT_MB_TAG)) {
					// Burst memory limit in megabytes. A bad number sets 1000, while an absent tag
					// leaves the initial 500.
					Text temp1Nodeed = (Text) child.getFirstChild();

					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_BurstModeMemoryLimitMB = Integer.parseInt(tmp.trim());
							} catch (Exception e) {
								m_BurstModeMemoryLimitMB = 1000;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(AUTO_SCALING_FACTOR_TAG)) {
					// auto_scaling_factor may appear once per channel. The channel attribute name
					// is compared case-sensitively, and the first match stops the search; without
					// it the value goes under Default. For example, channel ch1 with text 15
					// stores ch1 mapped to 15.0, and a bad number stores 20.0 for that channel.
					NamedNodeMap attrMap = child.getAttributes();
					String ch = DEFAULT_AUTOSCALE_FACTOR_STR;
					for (int k = 0; k < attrMap.getLength(); k++) {
						Attr attr = (Attr) attrMap.item(k);
						if (attr.getName().equals(AUTO_SCALING_FACTOR_CHANNEL_TAG)) {
							ch = attr.getValue().trim();
							break;
						}
					}
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();
						if (tmp != null) {
							try {
								m_AutoScalingFactor.put(ch, Float.parseFloat(tmp.trim()));
							} catch (Exception e) {
								m_AutoScalingFactor.put(ch, 20.0f);
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(AUTO_SCALING_MAXSTRATEGY_TAG)) {
					NamedNodeMap attrMap = child.getAttributes();

					// Iterate through all attributes
					for (int k = 0; k < attrMap.getLength(); k++) {
						Attr attr = (Attr) attrMap.item(k);

						// The attribute must be spelled exactly max_type in lower case. Its
						// trimmed value replaces the strategy string without any check against
						// known strategies.
						if (attr.getName().equals(AUTO_SCALING_MAXSTRATEGY_TAG)) {
							m_AutoScalingMaxStrategy = attr.getValue().trim();
						}
					}
				}
				// Tag used to specify what will be the delay of waiting for commands from Robotics
				// in the loading stage.
				else if (child.getNodeName().equalsIgnoreCase(REMOTE_CONTROL_LOAD_DELAY_TAG)) {
					// Load delay in milliseconds. A bad number restores 10000.
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();

						if (tmp != null) {
							try {
								m_LoadDelay_msec = Integer.parseInt(tmp.trim());
							} catch (Exception e) {
								m_LoadDelay_msec = 10000;
							}
						}
					}
				}
				// Tag used to specify whether Remote/Control will use random or serial message IDs
				else if (child.getNodeName().equalsIgnoreCase(REMOTE_CONTROL_AUTO_GEN_MESSAGE_ID_TAG)) {
					// Boolean.parseBoolean never throws, so this catch is not reached. Any text
					// other than true, ignoring case, yields false.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_AutoGenRCMessageIDs = Boolean.parseBoolean(tmp2.trim());
							} catch (Exception e) {
								// If not found, then use the default value
								m_AutoGenRCMessageIDs = false;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(ROBOTICS_SUPPRESS_UNSOLICITED_TAG)) {
					// Same rule: only true, in any case, suppresses unsolicited messages, and
					// every occurrence reassigns the flag. setSuppressUnsolicited can change it
					// later.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_SuppressUnsolicited = Boolean.parseBoolean(tmp2.trim());
							} catch (Exception e) {
								m_SuppressUnsolicited = false;
							}
						}
					}
				}
				// Tag used to specify whether or not 3D images will be saved in DeltaVision format
				else if (child.getNodeName().equalsIgnoreCase(SAVE_IN_DV_FORMAT)) {
					// Only true, in any case, has an effect. Other text leaves the flag unchanged,
					// so once either file sets it to true it stays true for the session.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							if (tmp2.trim().toLowerCase().equals("true")) {
								m_Save3DTypeImageInDeltaVisionFormatFile = true;
							}
						}
					}
				}
				// Tag used to specify the overscan ratio of the laser autofocus overscan scanning mode
				else if (child.getNodeName().equalsIgnoreCase(LASER_AUTOFOCUS_OVERSCAN_FACTOR_TAG)) {
					// Overscan factor as a plain ratio. A bad number restores 2.0.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_LAF_OverscanFactor = Double.parseDouble(tmp2.trim());
							} catch (Exception e) {
								// If not found, then use the default value
								m_LAF_OverscanFactor = 2.0;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LASER_AUTOFOCUS_OVERSCAN_MIN_TAG)) {
					// Overscan minimum in micrometres. A bad number restores 85.0.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_LAF_OverscanMin_um = Double.parseDouble(tmp2.trim());
							} catch (Exception e) {
								// Use the default value
								m_LAF_OverscanMin_um = 85.0;
							}
						}
					}
				}
				// Tag used to specify the laser autofocus range factor
				else if (child.getNodeName().equalsIgnoreCase(LASER_AUTOFOCUS_FACTOR_TAG)) {
					// A bad number resets the factor to 0.0, its initial value.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_LAF_RangeFactor_OLD = Float.parseFloat(tmp2.trim());
							} catch (Exception e) {
								// If not found, then use the default value
								m_LAF_RangeFactor_OLD = 0.0f;
							}
						}
					}
				} else if (child.getNodeName() != null
					&& child.getNodeName().equalsIgnoreCase(LASER_AUTOFOCUS_PEAK_SEP_FACTOR)) {
					// A bad number restores 0.8, the initial value.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_LAF_MinPeakSeparationFactor = Float.parseFloat(tmp2.trim());
							} catch (Exception e) {
								// If not found, then use the default value
								m_LAF_MinPeakSeparationFactor = 0.8f;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LASER_AUTOFOCUS_USE_CELL_ARRAY_OPTIONS_TAG)) {
					// Boolean.parseBoolean does not throw, so only text equal to true, ignoring
					// case, enables the cell array options.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_LAF_UseCellArrayOptions = Boolean.parseBoolean(tmp2.trim());
							} catch (Exception e) {
								// If not found, then use the default value
								m_LAF_UseCellArrayOptions = false;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(SLIDE_HOLDER_BOTTOM_HEIGHT_TAG)) {
					// Slide holder bottom height as a float. A bad number restores 1500.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_SlideHolderBottomHeight = Float.parseFloat(tmp2.trim());
							} catch (Exception e) {
								m_SlideHolderBottomHeight = 1500.0f;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(MAX_BULB_AGE_IN_HOURS_TAG)) {
					// Maximum bulb age in hours. A bad number restores 1000.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_MaxBulbAgeInHours = Float.parseFloat(tmp2.trim());
							} catch (Exception e) {
								m_MaxBulbAgeInHours = 1000.0f;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(REAGENT_BOTTLE_VOLUME_TAG)) {
					// Bottle volumes in millilitres. A bad number restores 125 for this tag and
					// for the wash bottle below.
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_ReagentBottleVol_ml = Float.parseFloat(tmp2.trim());
							} catch (Exception e) {
								m_ReagentBottleVol_ml = 125.0f;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(WASH_BOTTLE_VOLUME_TAG)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_WashBottleVol_ml = Float.parseFloat(tmp2.trim());
							} catch (Exception e) {
								m_WashBottleVol_ml = 125.0f;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(
					ASPIRATE_EXTRA_BUBBLE_VOLUME_TAG)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								// Volumes may be written with decimals but are stored as whole
								// microlitres: 12.6 rounds to 13, and 12.4 to 12. A bad number
								// sets 10.
								m_AspirateExtraBubbleVol_ul = Math.round(Float.parseFloat(tmp2.trim()));
							} catch (Exception e) {
								m_AspirateExtraBubbleVol_ul = 10;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(
					ASPIRATE_ISOLATION_BUBBLE_VOLUME_TAG)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								// Rounded like the extra bubble volume. A bad number sets 20.
								m_AspirateIsolationBubbleVol_ul = Math.round(Float.parseFloat(tmp2.trim()));
							} catch (Exception e) {
								m_AspirateIsolationBubbleVol_ul = 20;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LIQUID_HANDLING_MIN_MOVE_LENGTH)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								// Rounded to a whole number before being stored in a double field,
								// so 200.7 becomes 201.0. A bad number restores 200.0.
								m_LiquidHandlingMinMoveLength_um =  Math.round(Float.parseFloat(tmp2.trim()));
							} catch (Exception e) {
								m_LiquidHandlingMinMoveLength_um = 200.0;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LIQUID_HANDLING_MIN_MOVE_FRACTION)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								// Parsed as a double and kept with its decimals, so 0.15 stays
								// 0.15, unlike the rounded length and flow rates.
								m_LiquidHandlingMinMoveFraction = Double.parseDouble(tmp2.trim());
							} catch (Exception e) {
								m_LiquidHandlingMinMoveFraction = 0.1;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LIQUID_HANDLING_MIN_FLOW_RATE)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								// Flow rates are rounded the same way as the move length: 49.5
								// becomes 50.0. Bad numbers restore 50.0 and 200.0.
								m_LiquidHandlingMinFlowRate =  Math.round(Float.parseFloat(tmp2.trim()));
							} catch (Exception e) {
								m_LiquidHandlingMinFlowRate = 50.0;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LIQUID_HANDLING_MAX_FLOW_RATE)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_LiquidHandlingMaxFlowRate =  Math.round(Float.parseFloat(tmp2.trim()));
							} catch (Exception e) {
								m_LiquidHandlingMaxFlowRate = 200.0;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LIQUID_HANDLING_MIXING_AVAILABLE)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								// Only text equal to true, ignoring case, enables mixing.
								// Boolean.parseBoolean does not throw, so the catch never runs.
								m_LiquidHandlingMixingIsAvailable = Boolean.parseBoolean(tmp2.trim());
							} catch (Exception e) {
								m_LiquidHandlingMixingIsAvailable = false;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LIQUID_HANDLING_MIN_MIXING_CYCLES)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								// Mixing cycle and volume limits must be whole numbers. A value
								// such as 2.5 fails parseInt and falls back to the initial value:
								// 1, 10, 1 or 100.
								m_LiquidHandlingMinMixingCycles = Integer.parseInt(tmp2.trim());
							} catch (Exception e) {
								m_LiquidHandlingMinMixingCycles = 1;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LIQUID_HANDLING_MAX_MIXING_CYCLES)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_LiquidHandlingMaxMixingCycles = Integer.parseInt(tmp2.trim());
							} catch (Exception e) {
								m_LiquidHandlingMaxMixingCycles = 10;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LIQUID_HANDLING_MIN_MIXING_VOLUME)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_LiquidHandlingMinMixingVolume = Integer.parseInt(tmp2.trim());
							} catch (Exception e) {
								m_LiquidHandlingMinMixingVolume = 1;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LIQUID_HANDLING_MAX_MIXING_VOLUME)) {
					Text temp2Nodeed = (Text) child.getFirstChild();
					if (temp2Nodeed != null) {
						String tmp2 = temp2Nodeed.getData();
						if (tmp2 != null) {
							try {
								m_LiquidHandlingMaxMixingVolume = Integer.parseInt(tmp2.trim());
							} catch (Exception e) {
								m_LiquidHandlingMaxMixingVolume = 100;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(
					SOFTWARE_AUTOFOCUS_ADAPTIVE_RANGE_LARGE_TAG)) {
					// Each adaptive range element holds two nested elements, first_channel_range
					// and other_channel_range, parsed as floats. A bad number sets 0. A missing
					// nested element leaves the field at 0, or at the default file's value.
					NodeList error_adaptive_tag_children = child.getChildNodes();
					for (int j = 0; j < error_adaptive_tag_children.getLength(); j++) {
						Node child2 = error_adaptive_tag_children.item(j);
						if (child2 != null && child2.getNodeName().equalsIgnoreCase(FIRST_CHANNEL_RANGE_TAG)) {
							Text error_tag = (Text) child2.getFirstChild();
							if (error_tag != null) {
								String drthumbnail_tag_child2
									= error_tag.getData();
								try {
									m_AdaptiveLargeFirstChannelRange = Float
										.parseFloat(drthumbnail_tag_child2.trim());
								} catch (Exception e) {
									m_AdaptiveLargeFirstChannelRange = 0;
								}
							}
						} else if (child2 != null && child2.getNodeName().equalsIgnoreCase(
							OTHER_CHANNEL_RANGE_TAG)) {
							Text error_tag = (Text) child2.getFirstChild();
							if (error_tag != null) {
								String drthumbnail_tag_child2
									= error_tag.getData();
								try {
									m_AdaptiveLargeOtherChannelRange = Float
										.parseFloat(drthumbnail_tag_child2.trim());
								} catch (Exception e) {
									m_AdaptiveLargeOtherChannelRange = 0;
								}
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(
					SOFTWARE_AUTOFOCUS_ADAPTIVE_RANGE_MEDIUM_TAG)) {
					// Same layout as the large range, writing the medium pair of fields.
					NodeList error_adaptive_tag_children = child.getChildNodes();
					for (int j = 0; j < error_adaptive_tag_children
						.getLength(); j++) {
						Node child2 = error_adaptive_tag_children.item(j);
						if (child2 != null && child2.getNodeName().equalsIgnoreCase(
							FIRST_CHANNEL_RANGE_TAG)) {
							Text error_tag = (Text) child2.getFirstChild();
							if (error_tag != null) {
								String drthumbnail_tag_child2
									= error_tag.getData();
								try {
									m_AdaptiveMediumFirstChannelRange = Float
										.parseFloat(drthumbnail_tag_child2.trim());
								} catch (Exception e) {
									m_AdaptiveMediumFirstChannelRange = 0;
								}
							}
						} else if (child2 != null && child2.getNodeName().equalsIgnoreCase(
							OTHER_CHANNEL_RANGE_TAG)) {
							Text error_tag = (Text) child2.getFirstChild();
							if (error_tag != null) {
								String drthumbnail_tag_child2
									= error_tag.getData();
								try {
									m_AdaptiveMediumOtherChannelRange = Float
										.parseFloat(drthumbnail_tag_child2.trim());
								} catch (Exception e) {
									m_AdaptiveMediumOtherChannelRange = 0;
								}
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(
					SOFTWARE_AUTOFOCUS_ADAPTIVE_RANGE_SMALL_TAG)) {
					// Same layout again, writing the small pair of fields.
					NodeList error_adaptive_tag_children = child.getChildNodes();
					for (int j = 0; j < error_adaptive_tag_children.getLength(); j++) {
						Node child2 = error_adaptive_tag_children.item(j);
						if (child2 != null && child2.getNodeName().equalsIgnoreCase(
							FIRST_CHANNEL_RANGE_TAG)) {
							Text error_tag = (Text) child2.getFirstChild();
							if (error_tag != null) {
								String drthumbnail_tag_child2 = error_tag.getData();
								try {
									m_AdaptiveSmallFirstChannelRange= Float
										.parseFloat(drthumbnail_tag_child2.trim());
								} catch (Exception e) {
									m_AdaptiveSmallFirstChannelRange = 0;
								}
							}
						} else if (child2 != null && child2.getNodeName().equalsIgnoreCase(
							OTHER_CHANNEL_RANGE_TAG)) {
							Text error_tag = (Text) child2.getFirstChild();
							if (error_tag != null) {
								String drthumbnail_tag_child2 = error_tag.getData();
								try {
									m_AdaptiveSmallOtherChannelRange = Float
										.parseFloat(drthumbnail_tag_child2.trim());
								} catch (Exception e) {
									m_AdaptiveSmallOtherChannelRange = 0;
								}
							}
						}
					}
				}
				// Number of open aperture rows
				else if (child.getNodeName().equalsIgnoreCase(LINE_CONFOCAL_OPEN_APERTURE_ROWS)) {
					// Open aperture row count as an integer. A bad number restores 50.
					Text temp1Nodeed = (Text) child.getFirstChild();

					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData().trim();
						if (tmp != null) {
							try {
								m_OpenApertureNumRows = Integer.parseInt(tmp);
							} catch (Exception e) {
								m_OpenApertureNumRows = 50;
							}
						}
					}
				}
				// Now check for <lens_id_maps> tag
				else if (child.getNodeName().equalsIgnoreCase(LENS_ID_MAPS_TAG)) {
					// Now read all children maps
					NodeList error_lens_id_maps_children = child.getChildNodes();
					// Each map child of lens_id_maps describes one lens entirely through its
					// attributes. Other children are ignored.
					for (int j = 0; j < error_lens_id_maps_children.getLength(); j++) {
						Node specified_error_child = error_lens_id_maps_children.item(j);

						// ...if map...
						if (specified_error_child != null
							&& specified_error_child.getNodeName().equalsIgnoreCase(MAP_TAG)) {
							// A fresh LensIdMap is filled from this element's attributes and,
							// after the loop, stored under its getLensId() value. A later map with
							// the same lens id, in either file, replaces the earlier one entirely
							// rather than merging attributes.
							LensIdMap tmp_map = new LensIdMap();
							NamedNodeMap attrMap = specified_error_child.getAttributes();

							// Iterate through all attributes
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);

								// ...Check for lens_id...
								if (attr.getName().trim().equalsIgnoreCase(LENS_ID_ATT_TAG)) {
									try {
										int tmp_id = Integer.parseInt(
											attr.getValue().trim());
										tmp_map.setLensId(tmp_id);
									} catch (Exception e) {
										Debug.warn(this,
											"Unable to parse lens id number");
									}
								}
								// ..OR check for z-step
								else if (attr.getName().trim().equalsIgnoreCase(Z_STEP_ATT_TAG)) {
									try {
										float tmp_z_step = Float.parseFloat(
											attr.getValue().trim());
										tmp_map.setAutoFocusZStep_um(tmp_z_step);
									} catch (Exception e) {
										Debug.warn(this, "Unable to parse z step value");
									}
								}
								// ..OR check for max z-step
								else if (attr.getName().trim().equalsIgnoreCase(MAX_Z_STEP_ATT_TAG)) {
									try {
										float tmp_max_z_step = Float.parseFloat(
											attr.getValue().trim());
										tmp_map.setMaxAutoFocusZStep_um(tmp_max_z_step);
									} catch (Exception e) {
										Debug.warn(this,
											"Unable to parse max z step size value");
									}
								}
								// ..OR check for line confocal rows min
								else if (attr.getName().trim().equalsIgnoreCase(LINE_CONFOCAL_ROWS_MIN_TAG)) {
									try {
										int tmp_min_rows = Integer.parseInt(
											attr.getValue().trim());
										tmp_map.setLineConfocalRowsMin(tmp_min_rows);
									} catch (Exception e) {
										Debug.warn(this,
											"Unable to parse line confocal rows minimum value");
									}
								}
								// ..OR check for line confocal rows max
								else if (attr.getName().trim().equalsIgnoreCase(LINE_CONFOCAL_ROWS_MAX_TAG)) {
									try {
										int tmp_max_rows = Integer.parseInt(
											attr.getValue().trim());
										tmp_map.setLineConfocalRowsMax(tmp_max_rows);
									} catch (Exception e) {
										Debug.warn(this,
											"Unable to parse line confocal rows maximum value");
									}
								} else if (attr.getName().trim().equalsIgnoreCase(EDGE_CONFOCAL_TAG)) {
									try {
										boolean edgeConfocal = Boolean.parseBoolean(
											attr.getValue().trim());
										tmp_map.setEdgeConfocal(edgeConfocal);
									} catch (Exception e) {
										Debug.warn(this, "Unable to parse edge confocal value");
									}
								}
								// ..OR check for laser autofocus power
								else if (attr.getName().trim().equalsIgnoreCase(LASER_AUTOFOCUS_POWER_ATT_TAG)) {
									try {
										double tmp_laser_autofocus_power =
											Double.parseDouble(attr.getValue().trim());
										tmp_map.setLaserAutoFocusPower_frac(
											tmp_laser_autofocus_power);
									} catch (Exception e) {
										Debug.warn(this, "Unable to parse laser "
											+ "autofocus power value");
									}
								}
								// ..OR check for laser autofocus P1 B value
								else if (attr.getName().trim().equalsIgnoreCase(
									LASER_AUTOFOCUS_OFFSET_P1_B_TAG)) {
									try {
										float laf_p1_b = Float.parseFloat(
											attr.getValue().trim());
										tmp_map.setLafZOffsetBForPeak1(laf_p1_b);
									} catch (Exception e) {
										Debug.warn(this, "Unable to parse laser "
											+ "autofocus P1 B value");
									}
								}
								// ..OR check for laser autofocus P2 B value
								else if (attr.getName().trim().equalsIgnoreCase(
									LASER_AUTOFOCUS_OFFSET_P2_B_TAG)) {
									try {
										float laf_p2_b = Float.parseFloat(
											attr.getValue().trim());
										tmp_map.setLafZOffsetBForPeak2(laf_p2_b);
									} catch (Exception e) {
										Debug.warn(this, "Unable to parse laser "
											+ "autofocus P2 B value");
									}
								}
								// ..OR check for TLED intensity value
								else if (attr.getName().trim().equalsIgnoreCase(TLED_INTENSITY_TAG)) {
									try {
										float tled_intensity =
											Float.parseFloat(attr.getValue().trim());
										tmp_map.setTLEDIntensity(tled_intensity);
									} catch (Exception e) {
										Debug.warn(this,
											"Unable to parse TLED intensity value");
									}
								}
								// ..OR check for laser autofocus peak value
								else if (attr.getName().trim().equalsIgnoreCase(
									LASER_AUTOFOCUS_EXPECTED_PEAK_NUMBER_TAG)) {
									// laf_peak accepts either a plain peak number or a conditional
									// form. Only when the integer parse fails is the conditional
									// form tried.
									String laf_peak_str = attr.getValue().trim();
									int tmp_laser_autofocus_expected_peak = -1;
									try {
										// try to parse the peak number
										tmp_laser_autofocus_expected_peak = Integer
												.parseInt(laf_peak_str);
										// The file counts peaks from 1 and the stored value counts
										// from 0, so laf_peak of 2 stores 1.
										tmp_map.setExpectedPeakNumber(
											tmp_laser_autofocus_expected_peak - 1);
									} catch (Exception e) {
										// Ok. Now check for special parsing policy.
										StringTokenizer tokenizer = new StringTokenizer(
											laf_peak_str, "?");
										// The conditional form must contain exactly one question
										// mark, separating a condition from a qualifier. With any
										// other number of parts the value is only logged.
										if (tokenizer.countTokens() == 2) {
											String dummy = tokenizer.nextToken();
											String qualifier = tokenizer.nextToken();
											try {
												String red_line_str = "";
												String plate_material_str = "";
												String left_number_str = "";
												String right_number_str = "";
												StringTokenizer dummy_tokenizer
													= new StringTokenizer(dummy, ">@");
												if (dummy_tokenizer.countTokens() == 2) {
													// Split the red line and plate
													// material information
													red_line_str = dummy_tokenizer
														.nextToken().trim();
													plate_material_str = dummy_tokenizer
														.nextToken().trim();
													tmp_map.setExpectedNumberOfPeaksPolicyRedLine(
														Float.parseFloat(red_line_str));
													tmp_map.setRequiredPlateMaterial(
														plate_material_str);
												}
												dummy_tokenizer = new StringTokenizer(
													qualifier, ":");
												// If the qualifier does not split into exactly two
												// parts, no left or right value is set, but the
												// special policy is still switched on below.
												if (dummy_tokenizer.countTokens() == 2) {
													// Extract and set the left and right
													// number of peaks
													left_number_str = dummy_tokenizer
														.nextToken().trim();
													right_number_str = dummy_tokenizer
														.nextToken().trim();
													int left_number = Integer.parseInt(
														left_number_str);
													int right_number = Integer.parseInt(
														right_number_str);
													tmp_map.setExpectedNumberOfPeaksPolicyLeftValue(left_number);
													tmp_map.setExpectedNumberOfPeaksPolicyRightValue(right_number);
												}
												// Reached whenever nothing above threw, even if
												// neither part had two tokens. A bad number instead
												// skips this call, though a red line and material
												// stored before the failure remain on the map.
												tmp_map.setSpecialPolicyForExpectedNumberOfPeaks(true);
											} catch (Exception e1) {
												Debug.warn(this, "Unable to parse "
													+ dummy + " and " + qualifier + ": "
													+ e1.getMessage());
											}
										} else {
											Debug.warn(this, "Unable to parse laser "
												+ "autofocus number of peaks value: "
												+ laf_peak_str);
										}
									}
								}
								// ..OR check for OTF file name value
								else if (attr.getName().trim().equalsIgnoreCase(OTF_FILE_NAME_ATT_TAG)) {
									// The OTF file name is stored as trimmed text without checking
									// that the file exists.
									tmp_map.setOtfFileName(attr.getValue().trim());
								}
							}
							// Put the map in the lens id map list
							m_LensIdMapList.put(tmp_map.getLensId(), tmp_map);
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(FFC_MAP_TAG)) {
					//...Check if has child...<wavelength>
					NodeList temp1Nodes2 = child.getChildNodes();
					// Children of ffc_map are either wavelength entries or a plate element naming
					// the plate. Both are checked for every child.
					for (int j = 0; j < temp1Nodes2.getLength(); j++) {
						Node child2 = temp1Nodes2.item(j);

						// .. if wavelength..
						if (child2 != null && child2.getNodeName()
							.equalsIgnoreCase(FFC_MAP_WAVELENGTH_TAG)) {
							// One FFCMap per wavelength element, built from its em, ex and well
							// attributes. Missing attributes are left unset on the map.
							FFCMap map = new FFCMap();

							NamedNodeMap attrMap = child2.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);

								// .. if EM
								if (attr.getName().trim().equalsIgnoreCase(FFC_MAP_EM_TAG)) {
									map.setEmFilterName(attr.getValue().trim());
								}
								// ..if EX
								else if (attr.getName().trim().equalsIgnoreCase(FFC_MAP_EX_TAG)) {
									map.setExFilterName(attr.getValue().trim());
								}
								// ..OR check for well id
								else if (attr.getName().trim().equalsIgnoreCase(FFC_MAP_WELL_TAG)) {
									map.setWellId(attr.getValue().trim());
								}
							}
							m_FFCMapList.put(new FFCMapKey(map), map);
						}
						// Checked with a separate if rather than else-if. A plate child sets the
						// shared FFC plate name, and the last plate parsed wins.
						if (child2 != null && child2.getNodeName()
							.equalsIgnoreCase(FFC_MAP_PLATE_TAG)) {
							NamedNodeMap attrMap = child2.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);
								if (attr.getName().trim().equalsIgnoreCase(FFC_MAP_PLATE_NAME_TAG)) {
									m_FFCPlateName = attr.getValue().trim();
								}
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(TARGET_MAP_TAG)) {
					//...Check if has child...<target>
					NodeList temp1Nodes2 = child.getChildNodes();
					for (int j = 0; j < temp1Nodes2.getLength(); j++) {
						Node child2 = temp1Nodes2.item(j);

						// .. if target..
						if (child2 != null && child2.getNodeName()
							.equalsIgnoreCase(TARGET_MAP_TARGET_TAG)) {
							NamedNodeMap attrMap = child2.getAttributes();
							// Each target element becomes one TargetType from its em, ex and type
							// attributes and is appended. The list thus collects targets from both
							// files in document order.
							TargetType type = new TargetType();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);

								// .. if EM
								if (attr.getName().trim().equalsIgnoreCase(TARGET_MAP_EM_TAG)) {
									type.setEmFilter(attr.getValue().trim());
								}
								// ..if EX
								else if (attr.getName().trim().equalsIgnoreCase(TARGET_MAP_EX_TAG)) {
									type.setExFilter(attr.getValue().trim());
								} else if (attr.getName().trim().equalsIgnoreCase(TARGET_MAP_TYPE_TAG)) {
									type.setType(attr.getValue().trim());
								}
							}
							m_TargetList.add(type);
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(ROI_MAP_TAG)) {
					//...Check if has child...<roi>
					NodeList temp1Nodes2 = child.getChildNodes();
					for (int j = 0; j < temp1Nodes2.getLength(); j++) {
						Node child2 = temp1Nodes2.item(j);

						// .. if roi..
						if (child2 != null && child2.getNodeName()
							.equalsIgnoreCase(ROI_TAG)) {
							// A missing rows or columns attribute leaves 2048. A non-integer value
							// makes Integer.valueOf throw, which ends parsing of the whole file at
							// the outer catch.
							int Rows = 2048;
							int Columns = 2048;
							NamedNodeMap attrMap = child2.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);

								// .. if rows
								if (attr.getName().trim().equalsIgnoreCase(ROI_ROWS_TAG)) {
									Rows = Integer.valueOf(attr.getValue().trim());
								}
								// ..if columns
								else if (attr.getName().trim().equalsIgnoreCase(ROI_COLUMNS_TAG)) {
									Columns = Integer.valueOf(attr.getValue().trim());
								}
							}
							// Appended, so ROIs from the default and site files are both kept, in
							// document order.
							m_ROIList.add(new CameraRoiSettings(Rows, Columns));
						}
						// A plate element under roi_map also writes the FFC plate name, competing
						// with the ffc_map branch.
						if (child2 != null && child2.getNodeName()
							.equalsIgnoreCase(FFC_MAP_PLATE_TAG)) {
							NamedNodeMap attrMap = child2.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);
								if (attr.getName().trim().equalsIgnoreCase(FFC_MAP_PLATE_NAME_TAG)) {
									m_FFCPlateName = attr.getValue().trim();
								}
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(APERTURE_CALIBRATION_MAPS_TAG)) {
					// Builds a two-level map: plate name, then excitation filter name, then
					// calibration entry. Only plate children are read at the first level and
					// wavelength children at the second.
					NodeList calibrationMapsChildren = child.getChildNodes();
					for (int i = 0; i < calibrationMapsChildren.getLength(); i++) {
						Node plateChild = calibrationMapsChildren.item(i);
						//...Check if has child...<plate>
						if (plateChild != null && plateChild.getNodeName()
							.equalsIgnoreCase(APERTURE_CALIBRATION_MAP_PLATE_TAG)) {
							// plateName stays null when the plate element has no name attribute.
							// The LinkedHashMap then stores that plate's map under the null key.
							String plateName = null;
							HashMap<String, ApertureCalibrationMap> exMap = new HashMap<>();

							NamedNodeMap attrMap = plateChild.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);
								if (attr.getName().trim().equalsIgnoreCase(
									APERTURE_CALIBRATION_MAP_PLATE_NAME_TAG)) {
									plateName = attr.getValue().trim();
								}
							}
							// Wavelength entries are keyed by excitation filter name, so two
							// entries with the same ex in one plate replace each other.
							NodeList calibrationChildren2 = plateChild.getChildNodes();
							for (int j = 0; j < calibrationChildren2
								.getLength(); j++) {
								Node child2 = calibrationChildren2.item(j);
								//...Check if has child...<wavelength>
								if (calibrationChildren2 != null && child2
									.getNodeName().equalsIgnoreCase(
										APERTURE_CALIBRATION_MAP_WAVELENGTH_TAG)) { // <wavelength ex="555" well="B4" num_aperture_rows="84" />
									ApertureCalibrationMap map
										= new ApertureCalibrationMap();

									NamedNodeMap attrMap2 = child2.getAttributes();
									for (int k = 0; k < attrMap2.getLength(); k++) {
										Attr attr = (Attr) attrMap2.item(k);
										if (attr.getName().trim().equalsIgnoreCase(
											APERTURE_CALIBRATION_MAP_EX_TAG)) {
											map.setExFilterName(attr.getValue()
												.trim());
										} else if (attr.getName().trim().equalsIgnoreCase(
											APERTURE_CALIBRATION_MAP_WELL_TAG)) {
											map.setWellId(attr.getValue().trim());
										} else if (attr.getName().trim().equalsIgnoreCase(
											APERTURE_CALIBRATION_MAP_APERTURE_ROWS)) {
											// An unparseable row count throws out of this loop and
											// ends parsing of the file at the outer catch, so this
											// plate is never stored.
											map.setNumApertureRows(Integer.parseInt(
												attr.getValue().trim()));
										}
									}
									exMap.put(map.getExFilterName(), map);
								}
							}
							// The LinkedHashMap keeps plates in first-seen order. A plate named
							// again in the site file replaces its whole wavelength map but keeps
							// its original position.
							m_ApertureCalibrationPlateMapList.put(plateName, exMap);
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(ControlWellType.CONTROL_WELL_TYPES_TAG)) {
					//...Check if has child...<ControlWellType>
					NodeList temp1Nodes2 = child.getChildNodes();
					for (int j = 0; j < temp1Nodes2.getLength(); j++) {
						Node child2 = temp1Nodes2.item(j);

						// .. if ControlWellType
						if (child2 != null && child2.getNodeName()
							.equalsIgnoreCase(ControlWellType.CONTROL_WELL_TYPE_TAG)) {
							FilterNamingMap tmp_alternate_naming_map
								= new FilterNamingMap();

							// Iterate through all attributes of current node and get the
							// necessary info
							NamedNodeMap attrMap = child2.getAttributes();

							ControlWellType type = new ControlWellType();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);

								// ..if name
								if (attr.getName().trim().equalsIgnoreCase(ControlWellType.CONTROL_WELL_TYPE_NAME_ATT_TAG)) {
									// Name and rescan are matched with two independent if
									// statements. The rescan value is lower-cased before
									// ControlWellFunction.fromString, so its case in the file does
									// not matter.
									type.m_Name = attr.getValue().trim();
								}
								// ..OR check for rescan function
								if (attr.getName().trim().equalsIgnoreCase(ControlWellType.CONTROL_WELL_TYPE_RESCAN_ATT_TAG)) {
									type.m_Function
										= ControlWellFunction.fromString(
										attr.getValue().trim().toLowerCase());
								}
							}
							// Appended for every ControlWellType element, even one with no
							// recognized attributes.
							m_ControlWellList.add(type);
						}
					}
				}
				// Now check for <filter_map>
				else if (child.getNodeName().equalsIgnoreCase(FILTER_MAPS_TAG)) {
					//...Check if has child...<dye>
					NodeList temp1Nodes2 = child.getChildNodes();
					// Each dye under filter_map gives one filter's name and its alternate names.
					for (int j = 0; j < temp1Nodes2.getLength(); j++) {
						Node child2 = temp1Nodes2.item(j);

						// .. if dye..
						if (child2 != null && child2.getNodeName()
							.equalsIgnoreCase(FILTER_MAPS_DYE_TAG)) {
							// Get the dye attributes
							FilterNamingMap tmp_alternate_naming_map
								= new FilterNamingMap();

							// Iterate through all attributes of current node and get the
							// necessary info
							NamedNodeMap attrMap = child2.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);

								// ..if filter name
								if (attr.getName().trim().equalsIgnoreCase(FILTER_MAPS_DYE_ATT_NAME_TAG)) {
									tmp_alternate_naming_map.setFilterName(attr.getValue()
										.trim());
								}
							}
							// Iterate through all child nodes
							NodeList temp1Nodes3 = child2.getChildNodes();
							// Each alternate_name child contributes its trimmed text. An empty
							// alternate_name element has no text child and is skipped.
							for (int k = 0; k < temp1Nodes3.getLength(); k++) {
								Node child3 = temp1Nodes3.item(k);

								if (child3 != null && child3.getNodeName()
									.equalsIgnoreCase(FILTER_MAPS_DYE_ALTERNATE_NAME_TAG)) {
									Text temp3Text = (Text) child3.getFirstChild();
									if (temp3Text != null) {
										String alternate_name = temp3Text.getData().trim();
										tmp_alternate_naming_map.addAlternateName(alternate_name);
									}
								}
							}
							// Keyed by the filter name trimmed and lower-cased, so lookups must
							// apply the same normalization. A dye repeated in the site file
							// replaces the whole naming map, so alternates given only in the
							// default file are dropped.
							m_FilterAlternateNamingMapList.put(
								tmp_alternate_naming_map.getFilterName().trim().toLowerCase(),
								tmp_alternate_naming_map);
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(CORES_TAG)) {
					// Maximum number of concurrent jobs. A bad number restores 1.
					Text temp1Nodeed = (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();
						if (tmp != null) {
							try {
								m_MaxNumConcurrentJobs = Integer.parseInt(tmp.trim());
							} catch (Exception e) {
								m_MaxNumConcurrentJobs = 1;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(NAMING_CONVENTION_TAG)) {
					NamedNodeMap attrMap = child.getAttributes();
					for (int k = 0; k < attrMap.getLength(); k++) {
						Attr attr = (Attr) attrMap.item(k);
						if (attr.getName().trim().equalsIgnoreCase(ALLOWED_CHARSET_ATTR)) {
							// Stored without trim, because spaces are meaningful: the value is the
							// body of a regular-expression character class. The initial value
							// allows letters, digits, underscore, space, hyphen and period.
							m_AllowedCharset = attr.getValue();
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(
					SUPPORT_INCELL_MINER_TAG)) {
					Text temp1NodeEd2 = (Text) child.getFirstChild();
					if (temp1NodeEd2 != null) {
						String tmp = temp1NodeEd2.getData();
						if (tmp != null) {
							// A true value only shows a warning dialog that names the file. No
							// setting is stored from this tag.
							if (tmp.trim().toLowerCase().equals("true")) {
								JOptionPane.showMessageDialog(null,
									"Exporting data to IN Cell Miner is not supported "
										+ "by the acquisition software.\n\nThe configuration "
										+ "setting called \"" + SUPPORT_INCELL_MINER_TAG
										+ "\" should be removed\nfrom \""
										+ fileName + "\"", "Configuration Problem",
									JOptionPane.WARNING_MESSAGE);
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(SAVE_TO_NETWORK_TAG)) {
					Text temp1Nodeed
						= (Text) child.getFirstChild();
					if (temp1Nodeed != null) {
						String tmp = temp1Nodeed.getData();
						if (tmp != null) {
							// Only false turns network saving off. Other text leaves the flag as
							// it was, so a site file cannot re-enable what the default file turned
							// off, although overrideSaveToNetwork can.
							if (tmp.trim().toLowerCase().equals("false")) {
								m_SaveToNetwork = false;
							}
						}
					}
					// The queue, tree-size and drain percentages are parsed without a guard. A
					// non-integer ends parsing of the rest of the file.
					NamedNodeMap attrMap = child.getAttributes();
					for (int j = 0; j < attrMap.getLength(); j++) {
						Attr attr = (Attr) attrMap.item(j);
						if (attr.getName().trim().equalsIgnoreCase(MAX_QUEUE_SIZE_ATTR)) {
							m_MaxQueueSize = Integer.parseInt(attr.getValue().trim());
						} else if (attr.getName().trim().equalsIgnoreCase(TREE_SIZE_LIMIT)) {
							m_TreeSizeLimit = Integer.parseInt(attr.getValue().trim());
						} else if (attr.getName().trim().equalsIgnoreCase(DRAIN_PCT_ATTR)) {
							m_DrainPct = Integer.parseInt(attr.getValue().trim());
						} else if (attr.getName().trim().equalsIgnoreCase(DELETE_POLICY_ATTR)) {
							// Only on_plate_completion, in any case, changes the policy. Other
							// values keep the current one.
							if (attr.getValue().trim().toLowerCase().equals("on_plate_completion")) {
								m_DeletePolicy = BoxerConfigConstants.SaveToNetworkDeletePolicy.DELETE_ON_PLATE_COMPLETION;
							}
						} else if (attr.getName().trim().equalsIgnoreCase(DISPLAY_BEHAVIOR_ATTR)) {
							// Unlike delete_policy, any unrecognized display behavior resets to
							// DEFAULT instead of keeping the previous value.
							String tmp = attr.getValue().trim();
							if (tmp.toLowerCase().equals("load_image_stack")) {
								m_SaveToNetworkDisplayBehavior
									= BoxerConfigConstants.SaveToNetworkDisplayBehavior.LOAD_IMAGE_STACK;
							} else if (tmp.toLowerCase()
									.equals("load_image_stack_if_not_robotics")) {
								m_SaveToNetworkDisplayBehavior
									= BoxerConfigConstants.SaveToNetworkDisplayBehavior.LOAD_IMAGE_STACK_IF_NOT_ROBOTICS;
							} else {
								m_SaveToNetworkDisplayBehavior
									= BoxerConfigConstants.SaveToNetworkDisplayBehavior.DEFAULT;
							}
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(OPTIONAL_LIMITS_TAG)) {
					NamedNodeMap attrMap = child.getAttributes();
					for (int j = 0; j < attrMap.getLength(); j++) {
						Attr attr = (Attr) attrMap.item(j);
						// Every attribute on optional_limits is passed to the map as a trimmed
						// name and value pair, with no filtering of names.
						m_OptionalLimitsMap.put(attr.getName().trim(), attr.getValue().trim());
					}
				} else if (child.getNodeName().equalsIgnoreCase(INCELLEC_TAG)) {
					// path of InCellEC executable
					NamedNodeMap attrMap = child.getAttributes();
					for (int j = 0; j < attrMap.getLength(); j++) {
						Attr attr = (Attr) attrMap.item(j);
						// Only the path attribute is read. Its existence is checked later, at call
						// time, by isIncellECInstalled.
						if (attr.getName().trim().equalsIgnoreCase(INCELLEC_PATH_ATTR)) {
							m_IncellECPath = attr.getValue().trim();
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(LAYOUT_TAG)) {
					// Options
					NamedNodeMap attrMap = child.getAttributes();
					for (int j = 0; j < attrMap.getLength(); j++) {
						Attr attr = (Attr) attrMap.item(j);
						if (attr.getName().trim().equalsIgnoreCase(LAYOUT_OPTION_ATTR)) {
							// Layout and color options are plain integers with no range check
							// here. A non-integer ends parsing of the rest of the file.
							m_LayoutOption = Integer.parseInt(attr.getValue().trim());
						} else if (attr.getName().trim().equalsIgnoreCase(LAYOUT_COLORS_ATTR)) {
							m_ColorOption = Integer.parseInt(attr.getValue().trim());
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(VERBOSE_TAG)) {
					// Logging options
					NamedNodeMap attrMap = child.getAttributes();
					for (int j = 0; j < attrMap.getLength(); j++) {
						Attr attr = (Attr) attrMap.item(j);
						if (attr.getName().trim().equalsIgnoreCase(DEBUG_MODE_ATTR)) {
							// Logging level and max_log_file_size are parsed with unguarded
							// Integer.parseInt, while std_out and file_log accept any text, with
							// only true giving true.
							m_DebugMode = Integer.parseInt(attr.getValue().trim());
						}
						else if (attr.getName().trim().equalsIgnoreCase(STDOUT_ATTR)) {
							m_StdOut = Boolean.parseBoolean(attr.getValue().trim());
						}
						else if (attr.getName().trim().equalsIgnoreCase(FILELOG_ATTR)) {
							m_FileLog = Boolean.parseBoolean(attr.getValue().trim());
						}
						else if (attr.getName().trim().equalsIgnoreCase(MAX_LOG_FILE_SIZE)) {
							m_MaxLogFileSize = Integer.parseInt(attr.getValue().trim());
						}
						else if (attr.getName().trim().equalsIgnoreCase(PERF_MARKS)) {
							// perf_marks switches the shared PerfUtil instance during parsing
							// rather than being stored here. The last file to set it decides the
							// final state.
							boolean on = Boolean.parseBoolean(attr.getValue().trim());
							PerfUtil.getSharedInstance().setOn(on);
						}
						else if (attr.getName().trim().equalsIgnoreCase(IGNORED_THREADS)) {
							// Split on commas without trimming the parts: "a,b" gives a and b, but
							// "a, b" gives a and " b" with a leading space.
							m_IgnoredThreads = attr.getValue().trim().split(",");
						}
					}
				} else if (child.getNodeName().equalsIgnoreCase(DOWNLOADS)) {
					// Downloads
					NamedNodeMap attrMap = child.getAttributes();
					for (int j = 0; j < attrMap.getLength(); j++) {
						Attr attr = (Attr) attrMap.item(j);
						if (attr.getName().trim().equalsIgnoreCase(DOWNLOADS_URL_ATTR)) {
							// The element-level url is read before the browser children, so its
							// position among the attributes does not matter.
							defaultUrl = attr.getValue().trim();
						}
					}
					NodeList downloadNodes = child.getChildNodes();
					for (int j = 0; j < downloadNodes.getLength(); j++) {
						Node downloadChild = downloadNodes.item(j);
						if (downloadChild != null && downloadChild.getNodeName()
							.equalsIgnoreCase(BROWSER)) {
							attrMap = downloadChild.getAttributes();
							String name = new String("<Unknown>");
							// Every browser gets the element-level url, since browser elements
							// carry no url of their own. A missing name, cmd or args falls back to
							// a placeholder string.
							String url = defaultUrl;
							String cmd = new String("<Unknown> %1");
							String args = new String("");
							for (int k = 0; k < attrMap.getLength(); k++) {
								Attr attr = (Attr) attrMap.item(k);
								if (attr.getName().trim()
									.equalsIgnoreCase(BROWSER_NAME_ATTR)) {
									name = attr.getValue().trim();
								}
								else if (attr.getName().trim()
									.equalsIgnoreCase(BROWSER_CMD_ATTR)) {
									cmd = attr.getValue().trim();
								}
								else if (attr.getName().trim()
									.equalsIgnoreCase(BROWSER_ARGS_ATTR)) {
									args = attr.getValue().trim();
								}
							}
							// Browsers are keyed by name, so a repeated name, or two unnamed
							// browsers both under the placeholder name, keeps only the last entry.
							m_DownloadUrls.put(name, new DownloadUrl(name, url, cmd, args));
						}
					}
				}
			} // for end

		} catch (XmlDomErrorParsingXmlException e) {
			// An XML error is treated as fatal. After the modal dialog is dismissed, the process
			// exits with status -1, whichever of the two files failed.
			JOptionPane.showMessageDialog(null,
					"<html>The configuration file is missing or contains an error.<BR>"
							+ "Verify the configuration file is correctly installed.<BR><BR>"
							+ "Configuration file: " + fileName + "<BR><BR>"
							+ "Details: " + e.getMessage(),
					"Configuration File Missing", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		} catch (Exception e) {
			// Any other exception is logged and the remaining elements of this file are skipped.
			// The constructor still goes on to the next file.
			Debug.warn(this, "Unable to parse '" + fileName + "' : ", e);
		}
	}

	/**
	 * Returns the site file path even when that file did not exist at startup.
	 */
	public String getConfigFilePath() {
		return m_ConfigFilePath;
	}

	public String getDefaultConfigFilePath() { return m_DefaultConfigFilePath; }

	public int getDebugMode() { return m_DebugMode; }
	public boolean isStdOut() { return m_StdOut; }
	public boolean isFileLog() { return m_FileLog; }
	public int getMaxLogFileSize() { return m_MaxLogFileSize; }
	public String[] getIgnoredThreads() { return m_IgnoredThreads; }

	/**
	 * The host name exactly as configured, which may be the literal ask even after the user has
	 * entered a real name.
	 */
	public String getConfiguredScannerHostName() {
		return m_ConfiguredScannerHostName;
	}

	/**
	 * The host name to connect to: the configured value, or the name the user typed when the
	 * configuration said ask.
	 */
	public String getScannerHostName() { return m_ScannerHostName_CFG; }

	// Scanner socket
	public int getScannerSocketPort() { return m_ScannerSocketPort_CFG; }

	public int getOpenApertureNumRows() { return m_OpenApertureNumRows; }

	// Instrument control socket timeout
	public int getInstControlSocketTimeOut_ms() {
		return m_InstControlSocketTimeOut_ms;
	}

	public double getMinExposureTime_secs() { return m_MinExposureTime_secs; }
	/**
	 * With a 0.1 s minimum and no brightfield tag (-1), this returns 0.1. With a brightfield value
	 * of 250 ms it returns 0.25.
	 */
	public double getMinBrightfieldExposureTime_secs() {
		return m_MinBrightfieldExposureTime_secs > 0 ?
				m_MinBrightfieldExposureTime_secs : m_MinExposureTime_secs;
	}
	/**
	 * The brightfield override applies only when one is configured above zero and the channel,
	 * after trim, is exactly Brightfield in that case. Any other spelling gets the general
	 * minimum, and channel is only dereferenced when an override exists.
	 */
	public double getMinExposureTime_secs(String channel) {
		double exp;
		exp = m_MinExposureTime_secs;
		if (m_MinBrightfieldExposureTime_secs > 0) {
			if (channel.trim().equals("Brightfield")) {
				exp = m_MinBrightfieldExposureTime_secs;
			}
		}
		return exp;
	}
	public double getMaxExposureTime_secs() { return m_MaxExposureTime_secs; }
	public double getStepExposureTime_secs() { return m_StepExposureTime_secs; }
	public double getMinAutoFocusExposureTime_secs() {
		return m_MinAutoFocusExposureTime_secs;
	}

	public float getMinZOffset() { return m_MinZOffset; }
	public float getMaxZOffset() { return m_MaxZOffset; }
	public float getZOffsetIncreaseStep() { return m_ZOffsetIncreaseStep; }
	/**
	 * Scan section counts are stored as int but returned widened to float.
	 */
	public float getMinZScan() { return m_MinZScan; }
	public float getMaxZScan() { return m_MaxZScan; }
	public float getMinZStep_um() { return m_MinZStep_um; }
	public float getMaxZStep_um() { return m_MaxZStep_um; }

	public int burstModeMemoryLimitMB() { return m_BurstModeMemoryLimitMB; }

	/**
	 * Unboxing cannot meet a missing value, because the constructor inserts the Default key and
	 * nothing in this class removes it.
	 */
	public float getAutoScalingFactor() {
		return m_AutoScalingFactor.get(DEFAULT_AUTOSCALE_FACTOR_STR);
	}
	public float getAutoScalingFactor(String channel) {
		// The channel is first reduced through Wavelength.getEmFilterFromWavelengthPair, and an
		// empty result means the raw channel is used as the key. With Default 20.0 and a factor of
		// 15.0 configured for key k, a channel resolving to k gives 15.0 and any other gives 20.0.
		String key = Wavelength.getEmFilterFromWavelengthPair(channel);
		if (key.isEmpty())
			key = channel;
		float autoScalingFactor = getAutoScalingFactor();
		if (m_AutoScalingFactor.containsKey(key))
			autoScalingFactor = m_AutoScalingFactor.get(key);
		return autoScalingFactor;
	}

	// Laser autofocus parameters
	public double getLAF_OverscanFactor() { return m_LAF_OverscanFactor; }
	public double getLAF_OverscanMin_um() { return m_LAF_OverscanMin_um; }
	public float getLAF_RangeFactor_OLD() { return m_LAF_RangeFactor_OLD; }
	public float getLAF_MinPeakSeparationFactor() {
		return m_LAF_MinPeakSeparationFactor;
	}
	public boolean getLAF_UseCellArrayOptions() {
		return m_LAF_UseCellArrayOptions;
	}

	// Slide holder bottom height
	public float getSlideHolderBottomHeight() { return m_SlideHolderBottomHeight; }

	// Max age of bulb in Hours
	public float getMaxBulbAgeInHours() { return m_MaxBulbAgeInHours; }

	// Method used to get the Reagent bottle volume
	public float getReagentBottleVol_ml() { return m_ReagentBottleVol_ml; }

	// Method used to get the Wash bottle volume
	public float getWashBottleVol_ml() { return m_WashBottleVol_ml; }

	// Liquid handler
	public int getAspirateExtraBubbleVol_ul() { return m_AspirateExtraBubbleVol_ul; }
	public int getAspirateIsolationBubbleVol_ul() { return m_AspirateIsolationBubbleVol_ul; }
	/**
	 * Move length and flow rates come back as doubles but hold whole numbers, because the parser
	 * rounds them. The move fraction keeps its decimals.
	 */
	public double getLiquidHandlingMinMoveLength_um() {
		return m_LiquidHandlingMinMoveLength_um;
	}
	public double getLiquidHandlingMinMoveFraction() {
		return m_LiquidHandlingMinMoveFraction;
	}
	public double getLiquidHandlingMinFlowRate() {
		return m_LiquidHandlingMinFlowRate;
	}
	public double getLiquidHandlingMaxFlowRate() {
		return m_LiquidHandlingMaxFlowRate;
	}
	public boolean getLiquidHandlingMixingIsAvailable() {
		return m_LiquidHandlingMixingIsAvailable;
	}
	public int getLiquidHandlingMinMixingCycles() {
		return m_LiquidHandlingMinMixingCycles;
	}
	public int getLiquidHandlingMaxMixingCycles() {
		return m_LiquidHandlingMaxMixingCycles;
	}
	public int getLiquidHandlingMinMixingVolume() {
		return m_LiquidHandlingMinMixingVolume;
	}
	public int getLiquidHandlingMaxMixingVolume() {
		return m_LiquidHandlingMaxMixingVolume;
	}

	// ICSInfo Polling thread time delay in seconds
	public float getICSInfoPollingThreadTimeDelay_secs() {
		return m_ICSInfoPollingThreadTimeDelay_secs;
	}

	// Max number of concurrent jobs
	public int getMaxNumConcurrentJobs() {
		return m_MaxNumConcurrentJobs;
	}

	// Allowed Charset for naming files in the format accepted by a regular expression
	public String getAllowedCharset() { return m_AllowedCharset; }

	// Save to Network
	public void overrideSaveToNetwork(boolean desiredState) {
		// Run-time override that replaces the file setting for the rest of the session. The file
		// is not read again.
		m_SaveToNetwork = desiredState;
	}
	public boolean shouldSaveToNetwork() { return m_SaveToNetwork; }
	public int getMaxQueueSize() { return m_MaxQueueSize; }
	public int getTreeSizeLimit() { return m_TreeSizeLimit; }
	public int getDrainPct() { return m_DrainPct; }
	public BoxerConfigConstants.SaveToNetworkDisplayBehavior getSaveToNetworkDisplayBehavior() {
		return m_SaveToNetworkDisplayBehavior;
	}
	public BoxerConfigConstants.SaveToNetworkDeletePolicy getDeletePolicy() { return m_DeletePolicy; }

	// Automation server socket host and port
	public String getAutomationServerSocketHost() { return m_AutomationServerSocketHost; }
	public int getAutomationServerSocketPort() { return m_AutomationServerSocketPort; }

	// Software autofocus adaptive ranges
	public float getAdaptiveLargeFirstChannelRange() {
		return m_AdaptiveLargeFirstChannelRange;
	}
	public float getAdaptiveLargeOtherChannelRange() {
		return m_AdaptiveLargeOtherChannelRange;
	}
	public float getAdaptiveMediumFirstChannelRange() {
		return m_AdaptiveMediumFirstChannelRange;
	}
	public float getAdaptiveMediumOtherChannelRange() {
		return m_AdaptiveMediumOtherChannelRange;
	}
	public float getAdaptiveSmallFirstChannelRange() {
		return m_AdaptiveSmallFirstChannelRange;
	}
	public float getAdaptiveSmallOtherChannelRange() {
		return m_AdaptiveSmallOtherChannelRange;
	}

	// Lens Id Map List
	public Map<Integer, LensIdMap> getLensIdMapList() {
		// Returns the internal map itself, so changes made through it are seen by every later
		// caller. The FFC map, control well list and aperture map getters below behave the same
		// way.
		return m_LensIdMapList;
	}

	// Return the Flat field correction map
	public Map<FFCMapKey, FFCMap> getFFCMapList() {
		return m_FFCMapList;
	}

	// Return the control well types
	public List<ControlWellType> getControlWellTypes() {
		return m_ControlWellList;
	}
	/**
	 * Logs a warning on every call while the list is empty, but still returns the empty list
	 * rather than failing.
	 */
	public List<TargetType> getTargetTypes() {
		if (m_TargetList.isEmpty()) {
			Debug.warn("Configuration file problem. The target list is empty. Missing tags: \"" + TARGET_MAP_TAG + "\"");
		}
		return m_TargetList;
	}

	// <ROI_MAP> List
	public List<CameraRoiSettings> getROIList() {
		// On the first call with no roi entries, adds one 1024 by 1024 ROI to the stored list, so
		// later calls find that entry. This differs from the 2048 per-attribute default used while
		// parsing.
		if (m_ROIList.size() == 0)
			m_ROIList.add(new CameraRoiSettings(1024,1024));
		return m_ROIList;
	}

	// FFC Plate Name
	public String getFFCPlateName() { return m_FFCPlateName; }

	// Return the aperture map
	public Map<String, HashMap<String, ApertureCalibrationMap>>
			getApertureCalibrationMapList() {
		// Outer keys are plate names in first-seen order, possibly including null. Inner keys are
		// excitation filter names.
		return m_ApertureCalibrationPlateMapList;
	}

	// Filter Aliases map list
	public Map<String, FilterNamingMap> getFilterAlternateNamingMapList() {
		// Keys are trimmed and lower-cased filter names, so callers must normalize a name the same
		// way before a lookup.
		return m_FilterAlternateNamingMapList;
	}

	// Y Axis inversion flag
	public boolean isYAxisInverted() {
		return m_IsYAxisInverted;
	}

	// Plate Temperature Controller tolerance
	public double getPlateHeatingTolerance() {
		return m_PlateHeatingTolerance;
	}
	public double getPlateHeatingSetPointBottomLimit() {
		return m_PlateHeatingSetPointBottomLimit;
	}
	public double getPlateHeatingSetPointBothLimit() {
		return m_PlateHeatingSetPointBothLimit;
	}
	public double getPlateHeatingSetPointDisconnectedSignal() {
		return m_PlateHeatingDisconnectedSignal;
	}

	// Thumbnail default sizes
	public int getDrThumbnailDefWidth() { return m_DrThumbnailDefWidth; }
	public int getDrThumbnailDefHeight() { return m_DrThumbnailDefHeight; }
	public int getAcqThumbnailMinWidth() { return m_AcqThumbnailMinWidth; }
	public int getAcqThumbnailMinHeight() { return m_AcqThumbnailMinHeight; }
	public int getAcqThumbnailMaxWidth() { return m_AcqThumbnailMaxWidth; }
	public int getAcqThumbnailMaxHeight() { return m_AcqThumbnailMaxHeight; }
	public int getAcqThumbnailDefWidth() { return m_AcqThumbnailDefWidth; }
	public int getAcqThumbnailDefHeight() { return m_AcqThumbnailDefHeight; }

	// Max strategy method
	public String getAutoScalingMaxStrategy() { return m_AutoScalingMaxStrategy; }

	// Tell whether to use adaptive thumbnails or not
	public boolean isAdaptiveThumbnails() { return m_DrThumbnailUseAdaptive; }
	public int getThumbnailMaxCacheSize() { return m_DrThumbnailMaxCacheSize; }
	/**
	 * These getters unbox Integer fields that are always non-null, since they start with values
	 * and are only assigned from Integer.valueOf.
	 */
	public int getXdceWriteInterval() { return m_XdceWriteInterval; }
	public int getImageRefreshInterval() { return m_ImageRefreshInterval; }
	public int getMemoryTuningBaseViewers() { return m_MemoryTuningBaseViewers; }
	public int getMemoryTuningViewerCost() { return m_MemoryTuningViewerCost; }
	public int getMemoryTuningReservedViewers() { return m_MemoryTuningReservedViewers;	}
	public OptionalLimitsMap getOptionalLimitsMap() { return m_OptionalLimitsMap; }

	// Method used to get the selected layout
	public int getLayoutOption() { return m_LayoutOption; }
	
	public String getIncellECPath() { return m_IncellECPath; }
	
	public boolean isIncellECInstalled() {
		Path p = Paths.get(m_IncellECPath);
		// Checks the configured path with Files.isExecutable at call time, so the answer reflects
		// the file system now, not at startup. Paths.get throws InvalidPathException for a string
		// that is not a valid path on this platform.
		return Files.isExecutable(p);
	}

	// Method used to get the selected color option
	public int getColorOption() { return m_ColorOption; }

	// Show the Information stored in this class
	public void showInfo() {
		// Prints a subset of the settings to standard output, not to the debug log. Filter maps,
		// FFC data, liquid handling and thumbnails are not included.
		System.out.println("m_ScannerHostName_CFG             = " + m_ScannerHostName_CFG);
		System.out.println("m_ScannerSocketPort_CFG           = " + m_ScannerSocketPort_CFG);

		System.out.println("m_IsYAxisInverted                 = " + m_IsYAxisInverted);

		System.out.println("m_InstControlSocketTimeOut        = " + m_InstControlSocketTimeOut_ms);

		System.out.println("m_MinExposureTime_secs            = " + m_MinExposureTime_secs);
		System.out.println("m_MinBrightfieldExposureTime_secs = " + m_MinBrightfieldExposureTime_secs);
		System.out.println("m_MaxExposureTime_secs            = " + m_MaxExposureTime_secs);
		System.out.println("m_StepExposureTime_secs           = " + m_StepExposureTime_secs);
		System.out.println("m_MinAutoFocusExposureTime_secs   = " + m_MinAutoFocusExposureTime_secs);

		System.out.println("m_MinZOffset                      = " + m_MinZOffset);
		System.out.println("m_MaxZOffset                      = " + m_MaxZOffset);
		System.out.println("m_ZOffsetIncreaseStep             = " + m_ZOffsetIncreaseStep);
		System.out.println("m_MinZStep_um                     = " + m_MinZStep_um);
		System.out.println("m_MaxZStep_um                     = " + m_MaxZStep_um);
		System.out.println("m_MinZScan                        = " + m_MinZScan);
		System.out.println("m_MaxZScan                        = " + m_MaxZScan);

		System.out.println("m_AutoScalingFactor               = " + m_AutoScalingFactor);

		System.out.println("m_LAF_OverscanFactor              = " + m_LAF_OverscanFactor);
		System.out.println("m_LAF_OverscanMin_um              = " + m_LAF_OverscanMin_um);
		System.out.println("m_LAF_RangeFactor_OLD             = " + m_LAF_RangeFactor_OLD);
		System.out.println("m_LAF_MinPeakSeparationFactor     = " + m_LAF_MinPeakSeparationFactor);

		System.out.println("m_ICSInfoPollingThreadTimeDelay   = " + m_ICSInfoPollingThreadTimeDelay_secs);

		System.out.println("m_AutomationServerSocketHost      = " + m_AutomationServerSocketHost);
		System.out.println("m_AutomationServerSocketPort      = " + m_AutomationServerSocketPort);

		System.out.println("m_AdaptiveLargeFirstChannelRange  = " + m_AdaptiveLargeFirstChannelRange);
		System.out.println("m_AdaptiveLargeOtherChannelRange  = " + m_AdaptiveLargeOtherChannelRange);
		System.out.println("m_AdaptiveMediumFirstChannelRange = " + m_AdaptiveMediumFirstChannelRange);
		System.out.println("m_AdaptiveMediumOtherChannelRange = " + m_AdaptiveMediumOtherChannelRange);
		System.out.println("m_AdaptiveSmallFirstChannelRange  = " + m_AdaptiveSmallFirstChannelRange);
		System.out.println("m_AdaptiveSmallOtherChannelRange  = " + m_AdaptiveSmallOtherChannelRange);

		System.out.println("m_MaxNumConcurrentJobs            = " + m_MaxNumConcurrentJobs);

		if (m_LensIdMapList != null) {
			System.out.println("-------- LensId and Z Step Maps ----------");
			// Iterates in HashMap key order. Each lens map prints its own details through
			// LensIdMap.showInfo, followed by a blank line.
			Iterator itr = m_LensIdMapList.keySet().iterator();
			while (itr.hasNext()) {
				LensIdMap currMap
					= m_LensIdMapList.get((Integer) itr.next());
				currMap.showInfo();
				System.out.println();
			}
		}
	}

	public int getLoadDelay_msec() {
		return m_LoadDelay_msec;
	}

	public boolean getAutoGenRCMessageIDs() {
		return m_AutoGenRCMessageIDs;
	}

	public boolean getSuppressUnsolicited() {
		return m_SuppressUnsolicited;
	}

	public boolean isRoboticsDeltaDisabled(String id) {
		// Exact, case-sensitive comparison against the untrimmed text collected from disable
		// elements.
		return m_RoboticsBehaviors.contains(id);
	}

	public void setSuppressUnsolicited(boolean in) {
		// Run-time override of the file setting. Later reads through getSuppressUnsolicited see
		// this value.
		m_SuppressUnsolicited = in;
	}

	public boolean shouldSave3DTypeImageInDeltaVisionFormatFile() {
		return m_Save3DTypeImageInDeltaVisionFormatFile;
	}

	public DownloadUrl getDownloadUrl(String browser) {
		// Returns null when no browser with exactly this name was configured, since the key is the
		// case-sensitive name attribute.
		return m_DownloadUrls.get(browser);
	}

	public Collection<DownloadUrl> getDownloadUrls() {
		// A live view of the map's values, so it reflects the current download entries and follows
		// the map's unspecified order.
		return m_DownloadUrls.values();
	}
}
