package com.api.tools.measure;

import com.api.framework.preferences.BasePreferences;

/**
 * Maintains the internal set of preference node name and attribute constant values.
 */
public class MeasurePreferences extends BasePreferences
{
	/** Primary preference node name for the measurement tool. */
	public static final String PREF_NODE_NAME = "measurements";

	/** Constant for default measurement method. */
    public static final String ATTRIBUTE_DEFAULT_MEASUREMENT_METHOD = "measure_method";

	/** Constant for default spatial units. */
    public static final String ATTRIBUTE_DEFAULT_SPATIAL_UNITS = "spatial_units";

    /** Constant for default temporal units. */
    public static final String ATTRIBUTE_DEFAULT_TEMPORAL_UNITS = "temporal_units";

	/** Constant for default crosshair color. */
    public static final String ATTRIBUTE_DEFAULT_CROSSHAIR_COLOR = "crosshair_color";

	/** Constant for default crosshair color values. */
    public static final String ATTRIBUTE_DEFAULT_CROSSHAIR_COLOR_VALUES = "crosshair_color_values";

	/** Constant for default measurement line color. */
    public static final String ATTRIBUTE_DEFAULT_LINE_COLOR = "line_color";

	/** Constant for default measurement line values. */
    public static final String ATTRIBUTE_DEFAULT_LINE_COLOR_VALUES = "line_color_values";

	/** Constant for default measurement label values. */
    public static final String ATTRIBUTE_DEFAULT_LABEL_COLOR_VALUES = "label_color_values";

	/** Constant for default font size. */
    public static final String ATTRIBUTE_DEFAULT_FONT_SIZE = "font_size";

	/** Constant for default label point. */
    public static final String ATTRIBUTE_DEFAULT_LABEL_POINTS = "label_points";
}
