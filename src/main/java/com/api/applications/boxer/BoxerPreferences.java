/*
 * Keeps the application's user settings under a single preference node, "incell", by sending every
 * read and write through the inherited attribute methods of BasePreferences. One lazily created
 * instance is shared by all callers. Typed accessors wrap string keys for folder paths, the
 * last-used device, the main-frame geometry and a time-series dialog setting. Integer geometry
 * values are stored as decimal strings and parsed back, with -1 standing for an absent or
 * unparsable value.
 */
package com.api.applications.boxer;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.framework.preferences.BasePreferences;

public class BoxerPreferences extends BasePreferences {

    /**
     * This node name is passed as the first argument to every attribute read and write in this
     * class.
     */
    public static final String PREF_NODE_NAME = "incell";
    public static final String ATTRIBUTE_AUTO_UPDATE = "auto_update";
    public static final String ATTRIBUTE_LAST_WINDOW_STATE = "last_window_state";
    /**
     * Both window-state values begin with a space, so any comparison must use these constants
     * exactly.
     */
    public static final String VALUE_WINDOW_STATE_MINIMIZED = " Minimized";
    public static final String VALUE_WINDOW_STATE_MAXIMIZED = " Maximized";
    public static final String ATTRIBUTE_BASE_IMAGE_FOLDER = "base_image_folder";
    public static final String ATTRIBUTE_POINT_VALUE_RESULT_FOLDER = "point_value_result_folder";
    public static final String ATTRIBUTE_MEASURE_DISTANCE_RESULT_FOLDER = "measure_distance_result_folder";
    public static final String ATTRIBUTE_MOVIE_RESULT_FOLDER = "movie_result_folder";
    public static final String ATTRIBUTE_GUI_WIDTH = "incell_client_gui_mainframe_width";
    public static final String ATTRIBUTE_GUI_HEIGHT = "incell_client_gui_mainframe_height";
    public static final String ATTRIBUTE_GUI_LOCATION_X = "incell_client_gui_mainframe_location_x";
    public static final String ATTRIBUTE_GUI_LOCATION_Y = "incell_client_gui_mainframe_location_y";
    public static final String ATTRIBUTE_SCANNER_HOST_NAME = "incell_scanner_host_name";
    public static final String ATTRIBUTE_LAST_DEVICE_TYPE = "last_device_type";
    public static final String ATTRIBUTE_LAST_DEVICE_NAME = "last_device_name";
    public static final String ATTRIBUTE_USER_DEFINED_WAVELENGTHS_NAME = "user_defined_wavelengths";
    public static final String ATTRIBUTE_TIME_SERIES_INFO_DLG_SETTING = "time_series_warning_dlg";

    /**
     * The instance is created on the first call to getSharedInstance and then reused.
     */
    private static BoxerPreferences s_Instance = null;

    /**
     * The method is synchronized so that two threads making the first call at once cannot create
     * two instances.
     */
    public static synchronized BoxerPreferences getSharedInstance() {
        if (s_Instance == null) {
            s_Instance = new BoxerPreferences();
        }
        return s_Instance;
    }

    /**
     * The constructor is private, so getSharedInstance is the only way to obtain an instance.
     */
    private BoxerPreferences() {
    }

    public void setUserPreference(String key, String value) {
        setUserPreferenceAttribute(PREF_NODE_NAME, key, value);
    }

    /**
     * defaultValue is handed to the base lookup, while the one-argument overload below leaves the
     * absent-key result to the base class.
     */
    public String getUserPreference(String key, String defaultValue) {
        return getUserPreferenceAttribute(PREF_NODE_NAME, key, defaultValue);
    }

    public String getUserPreference(String key) {
        return getUserPreferenceAttribute(PREF_NODE_NAME, key);
    }

    public String getBaseImageFolderPath() {
        return getUserPreference(ATTRIBUTE_BASE_IMAGE_FOLDER);
    }

    public void setBaseImageFolderPath(String pathname) {
        setUserPreference(ATTRIBUTE_BASE_IMAGE_FOLDER, pathname);
    }

    public String getPointValueResultFolderPath() {
        return getUserPreference(ATTRIBUTE_POINT_VALUE_RESULT_FOLDER);
    }

    public void setPointValueResultFolderPath(String pathname) {
        setUserPreference(ATTRIBUTE_POINT_VALUE_RESULT_FOLDER, pathname);
    }

    public String getMeasureDistanceResultFolderPath() {
        return getUserPreference(ATTRIBUTE_MEASURE_DISTANCE_RESULT_FOLDER);
    }

    public void setMeasureDistanceResultFolderPath(String pathname) {
        setUserPreference(ATTRIBUTE_MEASURE_DISTANCE_RESULT_FOLDER, pathname);
    }

    public String getMovieResultFolderPath() {
        return getUserPreference(ATTRIBUTE_MOVIE_RESULT_FOLDER);
    }

    public void setMovieResultFolderPath(String pathname) {
        setUserPreference(ATTRIBUTE_MOVIE_RESULT_FOLDER, pathname);
    }

    public String getLastDeviceName() {
        return getUserPreference(ATTRIBUTE_LAST_DEVICE_NAME);
    }

    public String getLastDeviceType() {
        return getUserPreference(ATTRIBUTE_LAST_DEVICE_TYPE);
    }

    /**
     * Every device that is not a Plate is recorded as "Slide", and the type is written before the
     * name. A null device writes "Slide" and then throws NullPointerException at getName.
     */
    public void setLastDevice(IDevice device) {
        boolean bPlateType = (device instanceof Plate);
        setUserPreference(ATTRIBUTE_LAST_DEVICE_TYPE, (bPlateType ? "Plate" : "Slide"));
        setUserPreference(ATTRIBUTE_LAST_DEVICE_NAME, device.getName());
    }

    /**
     * The method returns -1 when the stored value is null, blank or not an integer, and it trims
     * spaces first, so " 120 " gives 120 while "12a" gives -1.
     */
    public int getBoxerClientMainFrameLocationX() {
        int locationX = -1;
        String locationXStr = getUserPreference(ATTRIBUTE_GUI_LOCATION_X);
        if (locationXStr != null && !locationXStr.trim().equals("")) {
            try {
                locationX = Integer.parseInt(locationXStr.trim());
            } catch (Exception e) {
                locationX = -1;
            }
        }
        return locationX;
    }

    public void setBoxerClientMainFrameLocationX(int x) {
        // Concatenating with "" stores the int as a decimal string, so -5 is written as "-5". A
        // stored -1 reads back the same as an absent value.
        setUserPreference(ATTRIBUTE_GUI_LOCATION_X, "" + x);
    }

    /**
     * The Y location uses the same parsing rules as the X location, with -1 for a missing or bad
     * value.
     */
    public int getBoxerClientMainFrameLocationY() {
        int locationY = -1;
        String locationYStr = getUserPreference(ATTRIBUTE_GUI_LOCATION_Y);
        if (locationYStr != null && !locationYStr.trim().equals("")) {
            try {
                locationY = Integer.parseInt(locationYStr.trim());
            } catch (Exception e) {
                locationY = -1;
            }
        }
        return locationY;
    }

    public void setBoxerClientMainFrameLocationY(int y) {
        setUserPreference(ATTRIBUTE_GUI_LOCATION_Y, "" + y);
    }

    /**
     * The width follows the same trim-and-parse rules and returns -1 on failure.
     */
    public int getBoxerClientMainFrameWidth() {
        int width = -1;
        String widthStr = getUserPreference(ATTRIBUTE_GUI_WIDTH);
        if (widthStr != null && !widthStr.trim().equals("")) {
            try {
                width = Integer.parseInt(widthStr.trim());
            } catch (Exception e) {
                width = -1;
            }
        }
        return width;
    }

    public void setBoxerClientMainFrameWidth(int width) {
        setUserPreference(ATTRIBUTE_GUI_WIDTH, "" + width);
    }

    /**
     * The height follows the same trim-and-parse rules and returns -1 on failure.
     */
    public int getBoxerClientMainFrameHeight() {
        int height = -1;
        String heightStr = getUserPreference(ATTRIBUTE_GUI_HEIGHT);
        if (heightStr != null && !heightStr.trim().equals("")) {
            try {
                height = Integer.parseInt(heightStr.trim());
            } catch (Exception e) {
                height = -1;
            }
        }
        return height;
    }

    public void setBoxerClientMainFrameHeight(int height) {
        setUserPreference(ATTRIBUTE_GUI_HEIGHT, "" + height);
    }

    /**
     * This method reads the same key that setTimeSeriesInfoDlgSetting writes, even though the two
     * method names differ.
     */
    public String getTimeInfoWarningDlgSetting() {
        return getUserPreference(ATTRIBUTE_TIME_SERIES_INFO_DLG_SETTING);
    }

    public void setTimeSeriesInfoDlgSetting(String setting) {
        setUserPreference(ATTRIBUTE_TIME_SERIES_INFO_DLG_SETTING, setting);
    }
}
