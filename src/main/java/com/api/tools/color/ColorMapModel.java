package com.api.tools.color;

import com.api.ui.components.ColormapIcon;

import java.awt.Color;
import java.util.Arrays;

/**
 * A named 256-entry lookup table of packed 0xRRGGBB values, plus an icon drawn from that table.
 */
public class ColorMapModel implements Cloneable{

    private final String m_Name;
    private int[] m_ColorMap;
    private ColormapIcon m_ColorMapIcon;

    /**
     * Equality compares name and table contents. The icon is ignored. hashCode is not overridden
     * to match.
     */
    @Override
    public boolean equals(Object obj){
        if (this == obj)
            return true;
              if (obj==null)
                return false;
        if (getClass() != obj.getClass())
            return false;
        ColorMapModel other = (ColorMapModel)obj;
        if (!Arrays.equals(m_ColorMap, other.m_ColorMap))
            return false;
        if (m_Name == null){
            if (other.m_Name != null)
                return false;
        } else if (!m_Name.equals(other.m_Name))
            return false;
        return true;
    }

    /**
     * Constructor for class.
     * @param ptrName Name of color map.
     * @param ptrY_pts y-position on all control points.
     * @param ptrRGB_pts Color values of all control points.
     * @param ptrRampType Ramp type (linear, flat, etc.)
     */
    public ColorMapModel(String ptrName, int[] ptrY_pts, Color[] ptrRGB_pts, int ptrRampType){
        this.m_Name = ptrName;
        this.m_ColorMap = ColormapUtility.createColorMap(ptrY_pts, ptrRGB_pts, ptrRampType);
        // The icon is built from this table. Replacing the table through setColorMap leaves the
        // icon stale until setColorMapIcon is called.
        this.m_ColorMapIcon = new ColormapIcon(this.m_ColorMap);
    }

    /**
     * Internal use constructor for cloning.
     * @param ptrName Name of color map
     */
    private ColorMapModel(String ptrName){
        this.m_Name = ptrName;
    }

    @Override
    public Object clone(){
        // Create new color map object
        ColorMapModel temp = new ColorMapModel(this.m_Name);

        // Clone all data from this object to the temporary object
        temp.m_ColorMap = this.m_ColorMap.clone();
        // Deep copy: the clone gets its own table and icon, so editing one does not affect the
        // other.
        temp.m_ColorMapIcon = (ColormapIcon)this.m_ColorMapIcon.clone();

        return temp;
    }

    /**
     * Returns the live array. Writes through it change this model without refreshing the icon.
     */
    public int[] getColorMap() {
        return m_ColorMap;
    }

    /**
     * Set new colormap for model.
     * @param m_ColorMap Sets the colormap.
     */
    public void setColorMap(int[] m_ColorMap) {
        this.m_ColorMap = m_ColorMap;
    }

    public ColormapIcon getColorMapIcon() {
        return m_ColorMapIcon;
    }

    /**
     * setter.
     * @param m_ColorMapIcon Set icon.
     */
    public void setColorMapIcon(ColormapIcon m_ColorMapIcon) {
        this.m_ColorMapIcon = m_ColorMapIcon;
    }

    /**
     * @return Actual name of the color map
     */
    public String getName(){
        return m_Name;
    }

    /**
     * @return Name to be displayed in the user interface
     */
    public String getDisplayName(){
        String dName = m_Name;
        if (m_Name.contains("[")) // Channel specific maps are shown under the channel hilighted name
            dName = ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP ;
        return dName;
    }

    /**
     * Method that allows color at specific index to be reset.
     * @param idx Index of color map.
     * @param clr New color of color map.
     */
    public void setColorAtIndex(int idx, Color clr) {
        //Verify index is not out of range.
        if(!(idx < 0) && !(idx > 255)){
            int r = ((clr.getRed() & 0x000000FF) << 16) ;
            int g = ((clr.getGreen() & 0x000000FF) << 8);
            int b = (clr.getBlue() & 0x000000FF) ;
            // Packs to 0xRRGGBB with no alpha. For example, red 255, green 150, blue 0 packs to
            // 0xFF9600.
            m_ColorMap[idx] = (r | g | b);
            // Update colormap icon.
            m_ColorMapIcon = new ColormapIcon(m_ColorMap);
        }
    }

    /**
     * Returns red color component at the requested index in the color map
     * @param idx Index within map
     * @param iCM Color map array
     * @return Red color component at index
     */
    public static int getRedAtIndex(int idx, int[] iCM){
        return ((iCM[idx] >> 16) & 0x000000FF);
    }

    /**
     * Returns green color component at the requested index in the color map
     * @param idx Index within map
     * @param iCM Color map array
     * @return Green color component at index
     */
    public static int getGreenAtIndex(int idx, int[] iCM){
        return ((iCM[idx] >> 8) & 0x000000FF);
    }

    /**
     * Returns blue color component at the requested index in the color map
     * @param idx Index within map
     * @param iCM Color map array
     * @return Blue color component at index
     */
    public static int getBlueAtIndex(int idx, int[] iCM){
        return (iCM[idx] & 0x000000FF);
    }
}
