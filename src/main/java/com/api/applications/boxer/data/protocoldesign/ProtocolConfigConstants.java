package com.api.applications.boxer.data.protocoldesign;

import java.util.ArrayList;

/**
 * @class:							ProtocolConfigConstants 
 * 
 * @description: 					This class defines constants relevant for the Boxer Protocol design
 * 									It includes also enum and method utilities for this task.   
 * 
 */

public class ProtocolConfigConstants {

	/** Xml File type string for an protocol */
	public final static String XAQP = "xaqp";
	public final static String XDCE = "xdce";
	public final static String XANP = "xanp";
	public final static String XPLT = "xplt";
	public final static String XATT = "xatt";

	public final static String XPLT_SUFFIX = ".xplt";
	/** Suffix for application aquisition protocol */
	public final static String XAQP_SUFFIX = ".xaqp";
	/**
	 * Static List of Keywords to represent a Protocol Name that is reserved for system behavior in the Boxer application.
	 */
	final static public ArrayList<String> RESERVED_NAMES = new ArrayList<String>();
	static {
		// These names are kept for system protocols. They differ from the map keys "MINSCAN" and
		// "PREVIEW" that ProtocolConfig looks up.
		RESERVED_NAMES.add("__MiniScan__");
		RESERVED_NAMES.add("<Preview");
	}

	/** Microscopy mode for acquisition < String > */
	public final static String MICROSCOPY_TYPE = "Fluorescence";
	/** TIFF image format for acquisition < String > */
	public final static String IMAGE_FORMAT = "TIFF";
	/** Imgstack sub folder set name */
	public final static String IMGSTACK_FOLDER_NAME = "IMGSTACK";
	public final static String DATE_TIME_STACK_DESTINATION_FOLDER = "";
	public final static String UNIQUE_ID_STACK_DESTINATION_FOLDER = "";
	/** Scrap... will write to a destination folder named "scratch"  */
	public final static String SCRAP_STACK_DESTINATION_FOLDER = "scratch";
	/** Folder styles from ProtocolAttributes */
	public final static String FOLDER_STYLE_DATETIME = "DATETIME";	// String values 
	public final static String FOLDER_STYLE_UNIQUE   = "UNIQUE";	// String values 
	public final static String FOLDER_STYLE_SCRATCH  = "SCRATCH";	// String values
	/** Protocol origin values */
	public final static String ORIGINATED_FROM_ROBOTICS = "ROBOTICS";
	public final static String ORIGINATED_FROM_APPLICATION = "APPLICATION";
	/**
	 * ProtocolConfig uses this same literal as the key for the miniscan protocol in its map.
	 */
	public final static String ORIGINATED_FROM_MINISCAN = "MINSCAN";
	/** Preview has its own protocol */
	public final static String PREVIEW_PROTOCOL = "PREVIEW";

	/** Units for time-based parameters */
	public enum TimeUnit {

		MS("ms"), SEC("sec"), MIN("min");

		TimeUnit(String s) {
			value = s;
		}

		private final String value;

		public String value() {
			return value;
		}
	};

	public enum DICIntensityModulation {
		/**
		 * The enum name and the shown text differ (SCALED shows as "Enhanced"), so stored or
		 * displayed values depend on text(), not name().
		 */
		DISABLED("Disable"), STANDARD("Standard"), SCALED("Enhanced");

		DICIntensityModulation(String s) {
			value = s;
		}

		private final String value;

		public String text() {
			return value;
		}

		public static String[] DICIntensityModulationOptions(){
			// The option order here is the order in which the choices are listed.
			return new String[]{DISABLED.text(), STANDARD.text(), SCALED.text()};
		}
	};
	/**
	 * Enum definitions for the Protocol.NoiseFilter value
	 */
	public enum NoiseFiltering {
		HIGH("High"), MEDIUM("Medium"), LOW("Low");

		NoiseFiltering(String s) {
			value = s;
		}

		private final String value;

		public String text() {
			return value;
		}

		public static String[] noiseFilteringOption(){
			return new String[]{HIGH.text(), MEDIUM.text(), LOW.text()};
		}
		 
	};

	/** Acquisition scan directions */
	public enum AcquisitionModeDirection {

		HORIZONTAL_RASTER("Horizontal"),
		HORIZONTAL_SNAKE("Horizontal Snake"),
		VERTICAL_RASTER("Vertical"),
		VERTICAL_SNAKE("Vertical Snake");
		
		AcquisitionModeDirection(String s){
			value = s;
		}
		
		private final String value;
		
		public String text(){
			return value;
		}
		
		/**
		 * The match ignores case and returns null for unknown text. A null argument throws
		 * NullPointerException.
		 */
		public static AcquisitionModeDirection parse(String s) {
			AcquisitionModeDirection r = null;

			if (s.equalsIgnoreCase(HORIZONTAL_RASTER.text() )) {
				r = HORIZONTAL_RASTER;
			} else if (s.equalsIgnoreCase(VERTICAL_RASTER.text() )) {
				r = VERTICAL_RASTER;
			} else if (s.equalsIgnoreCase(HORIZONTAL_SNAKE.text() )) {
				r = HORIZONTAL_SNAKE;
			} else if (s.equalsIgnoreCase(VERTICAL_SNAKE.text() )) {
				r = VERTICAL_SNAKE;
			}
			
			return r;
		}
	};

	/**
	 * Sample Holder Type Enum
	 */
	public enum SampleHolderType {

		PLATE("Well Plate"), SLIDE("Slide Holder");

		SampleHolderType(String s) {
			value = s;
		}

		private final String value;

		public String value() {
			return value;
		}
	};

	/** Acquistion Modes */
	public final static String ACQUISITIONMODE_MODE_FORMATION = "formation";
	public final static String ACQUISITIONMODE_MODE_USERDEFINED = "user_defined";
	public final static String ACQUISITIONMODE_MODE_RANDOM = "random";
	public final static String ACQUISITIONMODE_MODE_CUSTOM = "custom";
	public final static String ACQUISITIONMODE_MODE_POINTLIST = "pointlist";
	public final static String ACQUISITIONMODE_MODE_CENTER = "center";
	public final static String ACQUISITIONMODE_MODE_EDGE = "edge";

	/** Well Formation Types */
	public final static String LINEARTYPE_DEFAULT = "7";

	/** Deconvolution Methods Enum */
	public enum DeconvolutionMethods {
		RATIO("Ratio (conservative)", "ratio"),
		ERATIO("Enhanced Ratio (aggressive)", "eratio"),
		ADDITIVE("Additive", "additive"),
		EADDITIVE("Enhanced Additive", "eadditive");

		DeconvolutionMethods(String s1, String s2) {
			value = s1;
			key = s2;
		}
		
		/**
		 * value is the label shown to users and key is the short lowercase token.
		 */
		private final String value, key;

		public static String[] methods() {
			DeconvolutionMethods[] vals = DeconvolutionMethods.values();
			String[] methods = new String[vals.length];
			
			for ( int i = 0; i < vals.length; i++ )
				methods[i] = vals[i].value();
			
			return methods;
		}

		public String value() {
			return value;
		}
		
		public String key() {
			return key;
		}
	};

	/** Device Manager New/Edit options */
	public final static String DEVICEMANAGER_NEW = "new";
	public final static String DEVICEMANAGER_EDIT = "edit";

	/**
	 * AutoFocus first vs. every Constants String
	 */
	public final static String FOCUS_FIRST_CHANNEL = "first";
	public final static String FOCUS_EVERY_CHANNEL = "every";
	/** Report Type ... String representations of the Report type. */
	public final static String REPORT_TYPE_SYSTEM = "system";
	public final static String REPORT_TYPE_CUSTOM = "custom";	
	/** String name for a new generated report name */
	public final static String REPORT_NEW_NAME = "#NewReport";
	
	
	/**
	 * If you add or remove column from the channel info table you need to change this value and the indexes for each column.
	 */
	public final static int COLUMN_COUNT_OF_CHANNEL_INFO_TABLE = 11;
	

	/** ChannelInfoTable Column Index */
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_EXFILTER = 0;
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_EMFILTER = 1;
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_IMAGE = 2;
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_OPEN_APERTURE = 3;
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_EXPOSURE_TIME = 4;
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_LASER_POWER = 5;
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_APERTURE = 6;
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_Z_SLICES = 7;
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_Z_STEP = 8;
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_Z_SECTION = 9;
	public final static int CHANNEL_INFO_TABLE_COL_INDEX_Z_OFFSET = 10;
	
	//Default Temperature SetPoint
	public final static double DEFAULT_TEMPERATURE = 37.0;

}
