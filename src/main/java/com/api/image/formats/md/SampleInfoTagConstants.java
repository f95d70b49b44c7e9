/*
 * Tag names forming the left side of each "Tag: value" line in the sample info text, plus the
 * allowed matrix type values. Parsing compares these names ignoring case, so changing a name's
 * spelling changes which text lines are recognised.
 */
package com.api.image.formats.md;

public interface SampleInfoTagConstants
{
	public static final String USER_NAME_TAG = "User name";
	public static final String USER_COMMENT_TAG = "User Comment";
	public static final String INSTRUMENT_NAME_TAG = "Instrument name";
	public static final String INSTRUMENT_SERIAL_NUMBER_TAG = "Instrument serial number";
	public static final String CASSETTE_NAME_TAG = "Cassette name";
	public static final String GEL_FORMAT_TAG = "Gel format";
	public static final String GEL_ID_TAG = "Gel ID";
	public static final String GEL_NUMBER_TAG = "Gel number";
	public static final String EMISSION_MECHANISM_TAG = "Emission mechanism";
	public static final String CHANNEL_NUMBER_TAG = "Channel number";
	public static final String SENSITIVITY_TAG = "Sensitivity";
	/**
	 * Written by createSampleInfoTag; EXPOSURE_TIME_TAG_DEPRECATED below is only accepted when
	 * parsing.
	 */
	public static final String EXPOSURE_TIME_TAG = "Exposure";
	public static final String EXPOSURE_TIME_TAG_DEPRECATED = "Exposure time";
	public static final String DIGE_FILE_NAMING_FORMAT_TAG = "DIGE file naming format";
	public static final String PIXEL_SIZE_TAG = "Pixel size";
	public static final String DYE_TAG = "Dye";
	/**
	 * The value under this tag is "Standard" or "Unassigned", mapped to a boolean.
	 */
	public static final String SAMPLE_TAG = "Default Group";
	public static final String PMT_VOLTAGE_TAG = "PMT voltage";
	public static final String EXCITATION_WAVELENGTH_TAG = "Excitation wavelength";
	public static final String EMISSION_WAVELENGTH_TAG = "Emission wavelength";
	public static final String SCAN_AREA_TAG = "Scan Area";
	public static final String SPLITTER_WAVELENGTH_TAG = "Splitter wavelength";
	public static final String FOCAL_PLANE_TAG = "Focal plane";
	public static final String CHEMISTRY_TAG = "Chemistry";
	public static final String MATRIX_TAG = "Matrix type";
	/**
	 * MATRIX_GEL is the default for new instances. These two are values for MATRIX_TAG, not tag
	 * names.
	 */
	public static final String MATRIX_GEL = "Gel";
	public static final String MATRIX_MEMBRANE = "Membrane";
	public static final String INDIVIDUAL_SOURCE_TAG = "Individual Source";
	public static final String SAMPLE_ID_TAG = "Sample ID";	
}
