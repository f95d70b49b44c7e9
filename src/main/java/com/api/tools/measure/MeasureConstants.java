/*
 * Integer codes and matching display names for the measure tool's spatial units, temporal units
 * and calculation methods, short unit abbreviations, and hit-test codes. Each unit and method code
 * has a display-name string beside it, and each unit has an abbreviation.
 */
package com.api.tools.measure;

/**
 * Constants used by GUI components for the 
 * measure tool.
 *
 */
public interface MeasureConstants 
{
	//Integer Constants
	//Spatial Units
	public static final int SPATIAL_UNIT_PIXELS = 0;
	public static final int SPATIAL_UNIT_NANOMETERS = 1;
	public static final int SPATIAL_UNIT_MICROMETERS = 2;
	public static final int SPATIAL_UNIT_MILLIMETERS = 3;
	//TemporalUnits
	public static final int TEMPORAL_UNIT_SECONDS = 0;
	public static final int TEMPORAL_UNIT_MILLISECONDS = 1;
	//Calculation Methods
	public static final int METHOD_TWO_POINT = 0;
	public static final int METHOD_SINGLE_REFERENCE = 1;
	public static final int METHOD_LEAP_FROG = 2;
	public static final int METHOD_MULTIPLE_SEGMENT = 3;
	
	//String Constants
	//Calculation Method Strings
	public static final String METHOD_TWO_POINT_STRING = "Standard Two Point";
	public static final String METHOD_SINGLE_REFERENCE_STRING = "Single Reference";
	public static final String METHOD_LEAP_FROG_STRING = "Leap Frog";
	public static final String METHOD_MULTIPLE_SEGMENT_STRING = "Multiple Segment";
	//Spatial Units Strings
	public static final String SPATIAL_UNIT_PIXELS_STRING  = "Pixels";
	public static final String SPATIAL_UNIT_NANOMETERS_STRING  = "Nanometers";
	public static final String SPATIAL_UNIT_MICROMETERS_STRING  = "Micrometers";
	public static final String SPATIAL_UNIT_MILLIMETERS_STRING = "Millimeters";
	//Temporal Units Strings
	public static final String TEMPORAL_UNIT_SECONDS_STRING = "Seconds";
	public static final String TEMPORAL_UNIT_MILLISECONDS_STRING = "MilliSeconds";	
	//Spatial and Temporal Abbreviation Strings
	public static final String PIXEL_UNIT_ABBREVIATION = "pixels";
	public static final String NANOMETERS_UNIT_ABBREVIATION = "nm";
	/**
	 * The micro sign is built from a char array holding a Unicode escape, so the source stays
	 * ASCII while the string reads "µm".
	 */
	public static final char[] CHAR_MICROMETERS_UNIT_ABBREVIATION = {'\u00b5','m'};
	public static final String MICROMETERS_UNIT_ABBREVIATION = new String(CHAR_MICROMETERS_UNIT_ABBREVIATION); 
	public static final String MILLIMETERS_UNIT_ABBREVIATION = "mm";
	public static final String SECONDS_UNIT_ABBREVIATION = "S";
	public static final String MILLISECONDS_UNIT_ABBREVIATION = "mS";
	
	//CALCULATION CONSTANTS
	public static final int OUTSIDE_WINDOW_MASK = 0x00000000;
	public static final int OBJECT_NONE_MASK = 0x00000001;
	public static final int OBJECT_POINT_MASK = 0x00000002;
	public static final int OBJECT_LINE_MASK = 0x00000004;
}
