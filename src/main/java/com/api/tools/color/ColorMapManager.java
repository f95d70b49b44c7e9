package com.api.tools.color;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.framework.util.Debug;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.ui.components.ColormapIcon;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;
import java.util.Vector;

/**
 * Holds every loaded color map in load order, so indices from getImageCanvasColorMapIndex and
 * getColorMapAtIndex follow the order used in _loadDefaultColorMaps. Names are matched exactly,
 * and on a duplicate name the first one added wins.
 */
public class ColorMapManager{

    /** Singleton instance of manager */
    private static ColorMapManager s_Instance = null;

    /** Collection of color map models/state */
    private final Vector<ColorMapModel> s_ColorMaps = new Vector<ColorMapModel>();

    /** Event listeners lists of color map changes */
    private final Vector<ColorMapManagerListener> m_EventListeners = new Vector<ColorMapManagerListener>();

    // Constants
    public static final String MONOCHROME_COLOR_MAP = "Monochrome";
    /**
     * getImageCanvasColorMapName skips the first and last entries when comparing against this map,
     * so an edit at either end still matches it.
     */
    public static final String CUSTOM_COLOR_MAP = "Custom";
    /**
     * Base name of the per-channel maps. Channel variants are stored as this name plus "[<em
     * filter>]", and any name containing "[" is shown in the UI under this base name.
     */
    public static final String CHANNEL_HILIGHTED_COLOR_MAP = "Auto Color HDR";

    /**
     * Constructor
     */
    private ColorMapManager(){
        // Every default map is added here while the instance is still being built. No listener can
        // be registered yet, so the add events reach nobody.
        _loadDefaultColorMaps();
    }

    /**
     * Returns the instance of the ColorMap Manager
     * @return ColorMap manager
     */
    public static synchronized ColorMapManager getSharedInstance(){
        // The lazy creation is guarded by the static synchronized method, so two threads can never
        // build two managers.
        if (s_Instance == null){
            s_Instance = new ColorMapManager();
        }
        return s_Instance;
    }

    /**
     * Returns definition for default monochrome color map
     * @return Monochrome color map
     */
    public static ColorMapModel getMonochromeColorMap(){
        return getSharedInstance().getColorMap(ColorMapManager.MONOCHROME_COLOR_MAP);
    }

    /**
     * Returns default color map stored in user preference
     * @return Default color map
     */
    public static ColorMapModel getDefaultColorMap() {
        // Falls back to the channel hilighted map when there is no preference, or when the
        // preferred name is null or unknown.
        PreferenceConfigInfo preference = BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo();
        ColorMapModel defaultColorMap = ColorMapManager.getSharedInstance().getColorMap(
            ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP);
        if (preference != null) {
            defaultColorMap = ColorMapManager.getSharedInstance().getColorMap((preference
                .getUserDefaultColorMapName()));
        }
        if (defaultColorMap == null) {
            defaultColorMap = ColorMapManager.getSharedInstance().getColorMap(
                ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP);
        }
        return defaultColorMap;
    }

    /**
     * Creates and adds color map model to manager
     * @param name Color map name
     * @param ptrY_pts y-position of all control points
     * @param ptrRGB_pts Color values for all control points
     * @param ptrRampType Ramp type (linear, flat, etc.)
     * @return Added color map
     */
    public synchronized ColorMapModel addColorMap(String name, int[] ptrY_pts, Color[] ptrRGB_pts, int ptrRampType){
        // Null name or control-point arrays are rejected with a warning and null is returned.
        // Nothing is added and no event is fired.
        ColorMapModel cmInList = null;
        if(name != null && ptrY_pts != null && ptrRGB_pts != null){
            cmInList = new ColorMapModel(name, ptrY_pts, ptrRGB_pts, ptrRampType);
            // No duplicate check is made. A second map with an existing name is appended but never
            // returned by getColorMap, because the first match wins.
            s_ColorMaps.add(cmInList);
            // Color map added event
            _generateEvent(ColorMapEvent.CME_ADDED_COLORMAP);
        } else {
            Debug.warn(this, "addColorMap() - Invalid parameters passed to method");
        }
        return cmInList;
    }

    /**
     * Returns color map model by name.
     * @param name Color map name
     * @return Color map
     */
    public synchronized ColorMapModel getColorMap(String name){
        // Exact, case-sensitive match. A null name returns null.
        ColorMapModel result = null;
        if(name != null){
            int colorMapCount = s_ColorMaps.size();
            for (int i=0; i < colorMapCount; ++i){
                ColorMapModel currItem = s_ColorMaps.elementAt(i);
                if (currItem.getName().compareTo(name) == 0){
                    result = currItem;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns corresponding color mapping based on color map name and display scaling model. Returns default color
     * map if corresponding not found. Handles the additional "Auto Color HDR[<channel>]" color maps.
     *
     * @param name Color map name
     * @param dsModel Display scaling model use to determine the "<channel>" name
     * @return Corresponding color map to be used for display
     */
    public ColorMapModel getColorMap(String name, DisplayScalingModel dsModel){
        // Only names containing the channel hilighted base are rewritten. Any other name is looked
        // up unchanged.
        return getColorMap(_adjustName(name, dsModel));
    }

    /**
     * Returns corresponding color mapping based on color map name and channel name (Ex: BlueHS). Returns default color
     * map if corresponding not found. Handles the additional "Auto Color HDR[<channel>]" color maps.
     * @param name Color map name
     * @param channelName Corresponding channel name
     * @return Corresponding color map to be used for display
     */
    public ColorMapModel getColorMap(String name, String channelName){
        return getColorMap(_adjustName(name, channelName));
    }

    /**
     * Returns color map at specified index
     * @param index Index within color map collection
     * @return Color map at specified index
     */
    public synchronized ColorMapModel getColorMapAtIndex(int index){
        // An out-of-range index returns null rather than throwing.
        ColorMapModel cmInList = null;
        int colorMapCount = s_ColorMaps.size();
        if (index >= 0 && index < colorMapCount){
            cmInList =  s_ColorMaps.elementAt(index);
        }
        return cmInList;
    }

    /**
     * Returns number of loaded color maps
     * @return Number of loaded color maps
     */
    public int getNumberColorMaps(){
        // Not synchronized. The count can be stale if another thread adds a map at the same
        // moment.
        return s_ColorMaps.size();
    }

    /**
     * Returns collection of loaded color maps
     * @return Collection of loaded color maps
     */
    public Vector<ColorMapModel> getColorMaps(){
        // Returns the live backing Vector, so changes made by callers alter the manager's
        // collection directly.
        return s_ColorMaps;
    }

    /**
     * Returns index of color map currently displayed
     * @param anImageCanvas Image canvas use to determine display color map
     * @return Selected color map index >=0, -1 no color map selected
     */
    public int getImageCanvasColorMapIndex(ImageCanvas anImageCanvas){
        // A reference match is tried first, so a canvas sharing a model's own array is found
        // without comparing contents. Only then are all 256 entries compared.
        int result = -1;
        int colorMapCount = 0;
        boolean colormapsEqual = false;
        if (anImageCanvas != null){
            int[] iCMap = anImageCanvas.getColormap();
            if (iCMap != null){
                colorMapCount = s_ColorMaps.size();
                for (int i=0; i < colorMapCount; ++i){
                    ColorMapModel currModel = s_ColorMaps.elementAt(i);
                    if (currModel.getColorMap() == iCMap){
                        result = i;
                        break;
                    }
                }
                if (result == -1){
                    for (int i=0; i < colorMapCount; ++i){
                        ColorMapModel currModel = s_ColorMaps.elementAt(i);
                        int[] tempCMap = currModel.getColorMap();
                        colormapsEqual = true;
                        // Assumes both tables have at least 256 entries. A shorter canvas table
                        // throws ArrayIndexOutOfBoundsException.
                        for (int kk=0; kk < 256; ++kk){
                            if (tempCMap[kk] != iCMap[kk]){
                                colormapsEqual = false;
                                break;
                            }
                        }
                        if (colormapsEqual){
                            result = i;
                            break;
                        }
                    }
                }

            }
        }
        return result;
    }

    /**
     * Method to compare all color map indices to see if they are the same.
     * @param iCMap1 Color map 1
     * @param iCMap2 Color map 2
     * @return True if equal, False otherwise
     */
    public static boolean isColorMapEqual(int[] iCMap1, int[] iCMap2) {
        // Tables whose length is not 256 are reported equal without comparing, as long as neither
        // is null.
        if (iCMap1 != null && iCMap2 != null) {
            if (iCMap1.length == 256 &&
                    iCMap2.length == 256) {
                for (int i = 0; i < 256; i++) {
                    if (iCMap1[i] != iCMap2[i]) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the name of the color map that is currently displayed
     * @param anImageCanvas Image canvas use to determine display color map
     * @param forDisplay True if color map name is to be used for UI, False for internal (overwrite) name
     * @return Name of the selected color map, the channel hilighted color map if none matches
     */
    public String getImageCanvasColorMapName(ImageCanvas anImageCanvas, boolean forDisplay){
        // Same two-pass search as getImageCanvasColorMapIndex, except the Custom map is compared
        // only over indices 1..254. This lets an edited Custom map still be recognised by its
        // name.
        String result = null;
        int colorMapCount = 0;
        if (anImageCanvas != null){
            int[] iCMap = anImageCanvas.getColormap();
            if (iCMap != null){
                colorMapCount = s_ColorMaps.size();
                for (int i=0; i < colorMapCount; ++i){
                    ColorMapModel currModel = s_ColorMaps.elementAt(i);
                    if (currModel.getColorMap() == iCMap){
                        result = currModel.getName();
                        break;
                    }
                }
                if (result == null){
                    for (int i=0; i < colorMapCount; ++i){
                        ColorMapModel currModel = s_ColorMaps.elementAt(i);
                        int[] tempCMap = currModel.getColorMap();
                        boolean colormapsEqual = true;
                        // For Custom the range becomes 1..254. Entry 1 was nudged at load, and
                        // entries 0 and 255 are left out of the comparison.
                        int startIdx = 0;
                        int stopIdx = 256;
                        if (currModel.getName().equals(ColorMapManager.CUSTOM_COLOR_MAP)){
                            startIdx++;
                            stopIdx--;
                        }
                        for (int kk=startIdx; kk < stopIdx; ++kk){
                            if (tempCMap[kk] != iCMap[kk]){
                                colormapsEqual = false;
                                break;
                            }
                        }
                        if (colormapsEqual){
                            result = currModel.getName();
                            break;
                        }
                    }
                }
            }
        }
        // Default to the channel hilighted color map in case no match is found
        if (result == null) {
            result = ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP;
        }
        // Convert color map name if name is for display (UI)
        if (forDisplay) {
            // A channel name such as "Auto Color HDR[Blue]" is reported as plain "Auto Color HDR"
            // for display. forDisplay=false keeps the bracketed internal name.
            if (result.contains("[")) {
                result = ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP;
            }
        }
        return result;
    }

    /**
     * Updates the color map with the provided define values.
     * @param ptrName Correct color map name to be edited.
     * @param ptrY_pts y-position of all control points
     * @param ptrRGB_pts Color values for all control points
     * @return Updated existing color map
     */
    public ColorMapModel editColorMapByName(String ptrName, int[] ptrY_pts, Color[] ptrRGB_pts){
        ColorMapModel temp = null;
        // Editing always rebuilds the table with a linear ramp, whatever ramp type the map was
        // created with.
        ColorMapModel existingColorMapModel = getColorMap(ptrName);

        if (existingColorMapModel !=  null){
            // A new array and icon replace the old ones. Holders of the previous array no longer
            // match this model by reference, only by content.
            int[] iCM = ColormapUtility.createColorMap(ptrY_pts, ptrRGB_pts, ColormapUtility.RAMP_TYPE_LINEAR);
            ColormapIcon icon = new ColormapIcon(iCM);

            // Overwrite old values in ColorMap object
            existingColorMapModel.setColorMap(iCM);
            existingColorMapModel.setColorMapIcon(icon);
            temp = existingColorMapModel;

            // Notify observers (color map edited event)
            _generateEvent(ColorMapEvent.CME_EDITED_COLORMAP);
        }
        // Returns null, with no event fired, when the name is unknown.
        return temp;
    }

    /**
     * Add color map manager listener
     * @param listener Listener to add
     */
    public synchronized void addColorMapManagerListener(ColorMapManagerListener listener){
        m_EventListeners.addElement(listener);
    }

    /**
     * Removes color map manager listener
     * @param listener Listener to remove
     */
    public synchronized void removeColorMapManagerListener(ColorMapManagerListener listener){
        m_EventListeners.removeElement(listener);
    }

    /**
     * Method to notify any listeners about a state change in color map manager.
     * @param type The type of event that occurred
     */
    private void _generateEvent(int type){
        // Event types used here: 0 means a map was added, 1 means a map was edited.
        ColorMapEvent event = new ColorMapEvent(this, type);

        // Notify all observers that state has changed
        Vector<?> toNotify = null;
        synchronized (m_EventListeners){
            // Listeners are notified from a snapshot, so a listener may add or remove listeners
            // during the callback without a ConcurrentModificationException.
            toNotify = (Vector<?>)m_EventListeners.clone();
        }
        int notifyCount = toNotify.size();
        for (int i=0; i < notifyCount; ++i){
            ColorMapManagerListener currListener = (ColorMapManagerListener)toNotify.elementAt(i);
            currListener.handleColorMapManagerStateChange(event);
        }
    }

    /**
     * Returns adjustment to color map name based on display scaling model.
     * @param name Color map name
     * @param dsModel Display scaling model
     * @return Color map name adjust based on display scaling model
     */
    private String _adjustName(String name, DisplayScalingModel dsModel) {
        // Assumes name is non-null. A null name throws NullPointerException.
        if (name.contains(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP)) {
            if (dsModel != null && dsModel.get5DImage() != null) {
                name = _adjustName(name, dsModel.get5DImage().getChannelLabel(dsModel.getSelectedChannel()));
            }
        }
        return name;
    }

    /**
     * Returns adjustment to color map name based on channel name (Ex: BlueHS).
     * @param name Color map name
     * @param channelName Corresponding channel name
     * @return Color map name adjust based on channel name
     */
    private String _adjustName(String name, String channelName) {
        // Determine the channel specific color map name from the channel's filters.
        if (name.contains(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP) && channelName != null &&
                !channelName.isEmpty()) {
            // Brightfield channels always use the plain base map. Other channels use the map keyed
            // by their em filter, for example "Auto Color HDR[DAPI]".
            if (Wavelength.getExFilterFromWavelengthPair(channelName).contains("Brightfield")) {
                name = ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP;
            } else {
                String emFilter = Wavelength.getEmFilterFromWavelengthPair(channelName);
                name = String.format("%s[%s]", ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP, emFilter);
            }
            // If the channel color map is not available, revert back to the default channel hilighted color map.
            if (getColorMap(name) == null) {
                name = ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP;
            }
        }
        return name;
    }

    /**
     * Method to load and prepare all default color maps.
     */
    private void _loadDefaultColorMaps() {
        // Add order fixes each map's index and its priority when two maps have equal tables. The
        // first equal map found is the one reported.
        int[] y_pts;
        Color[] rgb_pts;

        // ADD CHANNEL HILIGHTED COLOR MAP BY EM FILTER
        y_pts = new int[]{0, 254, 255};
        // 254 is kept one step off pure white, so this table differs from Monochrome and content
        // matching can tell the two apart.
        rgb_pts = new Color[]{Color.black, new Color(254, 254, 253), Color.white};
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP, y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        // Channel hilighted color map lookup tables
        y_pts = new int[]{0, 150, 255};
        rgb_pts = new Color[]{Color.black, new Color(40, 100, 220), new Color(220, 220, 255)};
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Blue]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[BlueHS]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[DAPI]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[DAPI_Quad]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        y_pts = new int[]{0, 150, 255};
        rgb_pts = new Color[]{Color.black, new Color(40, 220, 40), new Color(220, 255, 220)};
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Green]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Green1]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[GreenHS]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[FITC]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[FITC_Quad]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        // Breakpoint 151 instead of 150 keeps these tables distinct from the other green maps, so
        // content matching can tell them apart.
        y_pts = new int[]{0, 151, 255};
        rgb_pts = new Color[]{Color.black, new Color(40, 220, 40), new Color(220, 255, 220)};
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Green2]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[FITC2]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        y_pts = new int[]{0, 150, 255};
        rgb_pts = new Color[]{Color.black, new Color(255, 150, 0), new Color(255, 220, 220)};
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Orange]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[OrangeHS]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Cy3]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Cy3_Quad]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[dsRed]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[dsRed_Quad]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        y_pts = new int[]{0, 150, 255};
        rgb_pts = new Color[]{Color.black, new Color(220, 40, 40), new Color(255, 220, 220)};
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[FarRed]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[FarRedHS]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Cy5]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Cy5_Quad]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        y_pts = new int[]{0, 150, 255};
        rgb_pts = new Color[]{Color.black, new Color(255, 100, 10), new Color(255, 220, 220)};
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Red]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[TexasRed]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        y_pts = new int[]{0, 150, 255};
        rgb_pts = new Color[]{Color.black, new Color(32, 240, 240), new Color(220, 220, 255)};
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Cyan]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        y_pts = new int[]{0, 150, 255};
        rgb_pts = new Color[]{Color.black, new Color(255, 255, 0), new Color(255, 255, 220)};
        addColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP+"[Yellow]", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);

        // ADD MONOCHROME COLOR MAP
        y_pts = new int[]{0, 255};
        Color[] ptrRGB_pts = new Color[]{Color.black, Color.white};
        addColorMap(ColorMapManager.MONOCHROME_COLOR_MAP, y_pts, ptrRGB_pts, ColormapUtility.RAMP_TYPE_LINEAR);
        y_pts = new int[]{0, 255};
        ptrRGB_pts = new Color[]{Color.white, Color.black};
        addColorMap("Reverse Gray", y_pts, ptrRGB_pts, ColormapUtility.RAMP_TYPE_LINEAR);

        // ADD HEAT MAP COLOR MAP
        y_pts = new int[]{0, 255, 0, 100, 128, 255, 0, 200, 196, 255, 0, 400};
        // RGB ramp layout, four values per channel: start index, stop index, starting value, step
        // x100. Red here is 0..255 from 0 in steps of 1.0. Blue's 400 gives steps of 4.0, with the
        // value wrapping mod 256.
        rgb_pts = new Color[]{Color.black, Color.red, Color.black, Color.green, Color.black, Color.blue};
        addColorMap("Heat Map", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_RGB);

        // ADD HEAT MAP 2 COLOR MAP
        y_pts = new int[]{0, 255, 64, 74, 128, 255, 0, 190, 196, 255, 0, 300};
        rgb_pts = new Color[]{Color.black, Color.red, Color.black, Color.green, Color.black, Color.blue};
        addColorMap("Heat Map 2", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_RGB);

        // ADD CUSTOM COLOR MAP
        y_pts = new int[]{0, 255};
        ptrRGB_pts = new Color[]{Color.black, Color.white};
        addColorMap(ColorMapManager.CUSTOM_COLOR_MAP, y_pts, ptrRGB_pts, ColormapUtility.RAMP_TYPE_LINEAR);

        // Nudge one entry so the custom color map is not identical to the monochrome one
        getColorMap(ColorMapManager.CUSTOM_COLOR_MAP).getColorMap()[1]++;

        // ADD SPECTRUM COLOR MAP
        y_pts = new int[]{0, 36, 73, 109, 146, 182, 219, 255};
        rgb_pts = new Color[]{Color.black, Color.red, Color.yellow, Color.green, Color.cyan, Color.blue, Color.magenta,
            Color.white};
        addColorMap("Spectral", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);

        // ADD SPECTRUM 2 COLOR MAP
        y_pts = new int[]{0, 42, 85, 127, 170, 212, 255};
        rgb_pts = new Color[]{Color.black, Color.red, Color.yellow, Color.green, Color.blue, Color.magenta, Color.white};
        addColorMap("Spectral 2", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);

        // ADD RAINBOW COLOR MAP
        y_pts = new int[]{0, 42, 85, 127, 170, 212, 255};
        rgb_pts = new Color[]{Color.black, Color.magenta, Color.blue, Color.cyan, Color.green, Color.yellow, Color.red};
        addColorMap("Rainbow", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);

        // ADD RAINBOW NO BLACK COLOR MAP
        y_pts = new int[]{0, 85, 127, 170, 212, 255};
        rgb_pts = new Color[]{Color.magenta, Color.blue, Color.cyan, Color.green, Color.yellow, Color.red};
        addColorMap("Rainbow_NoBlack", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);

        // ADD RED COLOR MAP
        y_pts = new int[]{0, 128, 255};
        rgb_pts = new Color[]{Color.black, new Color(128, 15, 15), new Color(255, 20, 20)};
        addColorMap("Red", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);

        // ADD GREEN COLOR MAP
        y_pts = new int[]{0, 128, 255};
        rgb_pts = new Color[]{Color.black, new Color(30, 128, 30), new Color(40, 255, 40)};
        addColorMap("Green", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);

        // ADD ORANGE COLOR MAP
        y_pts = new int[]{0, 255};
        rgb_pts = new Color[]{Color.black, new Color(255, 150, 0)};
        addColorMap("Orange", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);

        // ADD BLUE COLOR MAP
        y_pts = new int[]{0, 128, 255};
        rgb_pts = new Color[]{Color.black, new Color(20, 50, 128), new Color(20, 50, 255)};
        addColorMap("Blue", y_pts, rgb_pts, ColormapUtility.RAMP_TYPE_LINEAR);
    }
}
