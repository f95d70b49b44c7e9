/*
 * Defines shared integer codes and string keys for configuring deconvolution. Numeric codes pick
 * the method and the noise-filtering level, ATTR_ strings name individual settings, VALUE_ strings
 * give text forms of codes, and PROP_ strings name ROI, border-rolloff and 5D image changes. The
 * two arrays map codes to text by index, so the integer constants and the array order must stay
 * aligned.
 */
package com.api.image.processing.actions.decon;

/**
 * Every field declared in an interface is implicitly public, static and final, so these are
 * compile-time constants shared by any class that references or implements this interface.
 */
public interface DeconvolutionConstants {
	/**
	 * Method codes run from 0 to 3, and DeconvolutionDefaults starts with
	 * DECON_METHOD_ENHANCED_RATIO, code 1.
	 */
	public static final int DECON_METHOD_RATIO = 0;
	public static final int DECON_METHOD_ENHANCED_RATIO = 1;
	public static final int DECON_METHOD_ADDITIVE = 2;
	public static final int DECON_METHOD_ENCHANCED_ADDITIVE = 3;
	
	/**
	 * Noise-filtering codes run from 0 to 3 and double as indexes into
	 * NOISE_FILTERING_VALUE_ARRAY. DeconvolutionDefaults switches on these same values to pick its
	 * smoothing and prefilter limits.
	 */
	public static final int NOISE_FILTERING_HIGH = 0;
	public static final int NOISE_FILTERING_MEDIUM = 1;
	public static final int NOISE_FILTERING_LOW= 2;
	public static final int NOISE_FILTERING_MANUAL= 3;
	
	public static final String ATTR_OTF_PATH = "otf_path";
	public static final String ATTR_METHOD = "method";
	public static final String ATTR_NUM_CYCLES = "num_cycles";
	public static final String ATTR_NOISE_FILTERING_METHOD = "noise_filtering_method";
	public static final String ATTR_SIZE_Z_TRANSFORMS = "size_z_transforms";
	public static final String ATTR_SAVE_AS_FLOATING_POINT = "save_as_floating_point";
	public static final String ATTR_MAXIMIZE_MEMORY = "maximize_memory";
	public static final String ATTR_SMOOTHING = "smoothing";
	public static final String ATTR_BORDER_ROLLOFF = "border_rolloff";
	public static final String ATTR_PREFILTER_LIMIT_START = "prefilter_limit_start";
	public static final String ATTR_PREFILTER_LIMIT_END = "prefilter_limit_end";
	public static final String ATTR_WIENER_FILTER_ENHANCEMENT = "wiener_filter_enhancement";
	public static final String ATTR_WIENER_FILTER_SMOOTHING = "wiener_filter_smoothing";
	public static final String ATTR_INTENSITY_SCALE_FACTOR = "intensity_scale_factor";
	public static final String ATTR_PERFORM_IMAGE_CORRECTION = "perform_image_correction";
	public static final String ATTR_PERFORM_NORMALIZATION_CORRECTION = "perform_normalization_correction";
	public static final String ATTR_PERFORM_ZLINE_CORRECTION = "perform_zline_correction";
	public static final String ATTR_PERFORM_ZLINE_SMOOTHING = "perform_zline_smoothing";
	public static final String ATTR_PERFORM_BLEACH_CORRECTION = "perform_bleach_correction";
	public static final String ATTR_PERFORM_PHOTOSENSOR_CORRECTION = "perform_photosensor_correction";
	public static final String ATTR_DECONVOLVE_PROJECTIONS = "deconvolve_projections";
	public static final String ATTR_AUTO_CALCULATE_BORDER_ROLLOFF = "auto_calculate_border_rolloff";
	public static final String ATTR_CAMERA_INTENSITY_OFFSET = "camera_intensity_offset";
	


	public static final String VALUE_METHOD_RATIO = "ratio";
	public static final String VALUE_METHOD_ENHANCED_RATIO = "enhanced_ratio";
	public static final String VALUE_NOISE_FILTERING_HIGH = "noise_filter_high";
	public static final String VALUE_NOISE_FILTERING_MEDIUM = "noise_filter_medium";
	public static final String VALUE_NOISE_FILTERING_LOW= "noise_filter_low";
	public static final String VALUE_NOISE_FILTERING_MANUAL= "noise_filter_manual";

	public static final String PROP_CHANGE_5D_IMAGE = "prop_change_5D_image";
	public static final String PROP_CHANGE_ROI_SIZE = "prop_change_ROI_size";
	public static final String PROP_CHANGE_ROI_X_START = "prop_ROI_x_start";
	public static final String PROP_CHANGE_ROI_X_END = "prop_ROI_x_end";
	public static final String PROP_CHANGE_ROI_Y_START = "prop_ROI_y_start";
	public static final String PROP_CHANGE_ROI_Y_END = "prop_ROI_y_end";
	public static final String PROP_CHANGE_BORDER_ROLLOFF = "prop_border_rolloff";

	/**
	 * Index i holds the text for method code i, and the array has two entries, for codes 0 and 1;
	 * for example METHOD_VALUE_ARRAY[DECON_METHOD_ENHANCED_RATIO] reads index 1 and gives
	 * "enhanced_ratio".
	 */
	public static final String [] METHOD_VALUE_ARRAY = new String[]{VALUE_METHOD_RATIO, VALUE_METHOD_ENHANCED_RATIO};
	/**
	 * Ordered to match the codes: NOISE_FILTERING_VALUE_ARRAY[NOISE_FILTERING_LOW] reads index 2
	 * and gives "noise_filter_low", so reordering either the array or the codes breaks the
	 * mapping.
	 */
	public static final String [] NOISE_FILTERING_VALUE_ARRAY = new String []{VALUE_NOISE_FILTERING_HIGH, VALUE_NOISE_FILTERING_MEDIUM,
		VALUE_NOISE_FILTERING_LOW, VALUE_NOISE_FILTERING_MANUAL};
	
	/**
	 * Suffix starting with an underscore, so appending it to a base name such as "stack" yields
	 * "stack_log.txt".
	 */
	public static final String LOG_FILE_EXTENSION = "_log.txt";
}
