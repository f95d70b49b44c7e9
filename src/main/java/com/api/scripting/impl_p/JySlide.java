/*
 * Exposes a slide device to scripts. It reuses the common device properties from JyDevice and adds
 * bottom thickness and cover-slip details read from the wrapped Slide. print writes the slide's
 * attributes as one tag line, then prints at most four wells from the well map.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.framework.util.Debug;
import com.api.scripting.IJySlide;
import com.api.scripting.IJyWell;

public class JySlide extends JyDevice implements IJySlide {
    private Slide m_Slide;

    public JySlide(final Slide slide) {
        super(slide);
        m_Slide = slide;
    }

    public double getThickness() {
        // Returns the slide's bottom thickness, which print labels in um.
        return m_Slide.getBottomThickness_um();
    }

    public String getCoverSlipPosition() {
        return m_Slide.getCoverSlipPosition();
    }

    public double getCoverSlipThickness() {
        return m_Slide.getCoverSlipThickness_um();
    }

    public void print(int tabs) {
        Debug.info("<Slide Name=\"" + getName() + "\"" +
                " Version=\"" + getVersion() + "\"" +
                " Rows=\"" + getRows() + "\"" +
                " Columns=\"" + getColumns() + "\"" +
                " InterfaceType=\"" + getSubstrateMaterial() + "\"" +
                " Thickness=\"" + getThickness() + "um\"" +
                " BottomHeight=\"" + getBottomHeight() + "mm\"" +
                " WellShape=\"" + getWellShape() + "\"" +
                " WellSize=\"" + getWellSize() + "mm\"" +
                " WellSpacingHorizontal=\"" + getWellSpacingHorizontal() + "mm\"" +
                " WellSpacingVertical=\"" + getWellSpacingVertical() + "mm\"" +
                " TopLeftWellCenterOffsetHorizontal=\"" + getTopLeftWellCenterOffsetHorizontal() + "mm\"" +
                " TopLeftWellCenterOffsetVertical=\"" + getTopLeftWellCenterOffsetVertical() + "mm\"" +
                " CoverSlipThickness=\"" + getCoverSlipThickness() + "mm\"" +
                " CoverSlipPosition=\"" + getCoverSlipPosition() + "\"" +
                ">");
        Debug.info("<WellMap>");
        int i = 0;
        for (final IJyWell well : getWellMap().values()) {
            // i counts the wells already printed, and the loop stops once it exceeds 3. At most
            // four wells are printed, in the map's iteration order.
            if (i > 3) {
                break;
            }
            well.print(tabs+8);
            i++;
        }
        Debug.info("</WellMap>");
        Debug.info("</Slide>");
    }
}
