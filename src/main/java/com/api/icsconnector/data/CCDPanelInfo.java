/*
 * Describes one camera panel tile placed inside a well: its center position, width and height,
 * row/column position in the well, field index, enabled flag and an id string. The min/max and
 * bounds methods derive the panel's rectangle from center and size, so changing either moves all
 * of them. A thumbnail image is kept with a cached display copy: setThumbnailImage invalidates the
 * cache and getScaledThumbnail rebuilds it on demand for a color model and display range. equals
 * compares geometry rounded to hundredths plus the indices, and clone copies those fields and the
 * id.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.data.ThumbnailInfo;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public class CCDPanelInfo
{
    private double        m_PanelCenterPositionX;
    private double        m_PanelCenterPositionY;
    /**
     * Boxed so that null can mean no Z position; equals treats null and non-null as different.
     */
    private Double        m_PanelCenterPositionZ    = null;
    private double        m_CCDPanelWidth;
    private double        m_CCDPanelHeight;
    /**
     * -1 marks row and column indices that have not been assigned.
     */
    private int           m_RowIndexInWell          = -1;
    private int           m_ColIndexInWell          = -1;
    private boolean       m_IsLowLeftPanel;
    private int           m_FieldIndex;
    private boolean       m_Enabled;

    private BufferedImage m_ThumbnailImage;
    /**
     * Display range of the currently cached scaled thumbnail, compared against each request to
     * decide whether to rebuild.
     */
    private int  m_LastDisplayMax         = 255;
    private int  m_LastDisplayMin         = 0;
    private BufferedImage m_ScaledThumbnail;

    private String m_Guid;
    
    public int getFieldIndex()
    {
        return m_FieldIndex;
    }

    public void setFieldIndex(int fieldIndex)
    {
        m_FieldIndex = fieldIndex;
    }

    /**
     * A new panel sits at the origin with zero size, no Z, unassigned well indices, and is
     * enabled.
     */
    public CCDPanelInfo()
    {
        m_PanelCenterPositionX = 0.0;
        m_PanelCenterPositionY = 0.0;
        m_PanelCenterPositionZ = null;
        m_CCDPanelHeight = 0.0;
        m_CCDPanelWidth = 0.0;
        m_RowIndexInWell = -1;
        m_ColIndexInWell = -1;
        m_IsLowLeftPanel = false;
        m_Enabled = true;
    }

    public double getCCDPanelWidth()
    {
        return m_CCDPanelWidth;
    }

    public void setCCDPanelWidth(double panelWidth)
    {
        m_CCDPanelWidth = panelWidth;
    }

    public double getCCDPanelHeight()
    {
        return m_CCDPanelHeight;
    }

    public void setCCDPanelHeight(double panelHeight)
    {
        m_CCDPanelHeight = panelHeight;
    }

    public boolean isLowLeftPanel()
    {
        return m_IsLowLeftPanel;
    }

    public void setIsLowLeftPanel(boolean isLowLeftPanel)
    {
        m_IsLowLeftPanel = isLowLeftPanel;
    }

    /**
     * Left edge: a panel centered at X 10 with width 4 spans 8 to 12, so this returns 8 and
     * getPanelMaxPositionX returns 12.
     */
    public double getPanelMinPositionX()
    {
        return m_PanelCenterPositionX - m_CCDPanelWidth / 2.0;
    }

    public double getPanelMinPositionY()
    {
        return m_PanelCenterPositionY - m_CCDPanelHeight / 2.0;
    }

    public double getPanelMaxPositionX()
    {
        return m_PanelCenterPositionX + m_CCDPanelWidth / 2.0;
    }

    public double getPanelMaxPositionY()
    {
        return m_PanelCenterPositionY + m_CCDPanelHeight / 2.0;
    }

    /**
     * The rectangle starts at the min corner and takes the panel width and height, so it agrees
     * with the four min/max methods.
     */
    public Rectangle2D getPanelBounds()
    {
        return new Rectangle2D.Double(getPanelMinPositionX(), getPanelMinPositionY(), getCCDPanelWidth(), getCCDPanelHeight());
    }

    public double getPanelCenterPositionX()
    {
        return m_PanelCenterPositionX;
    }

    public void setPanelCenterPositionX(double centerPositionX)
    {
        m_PanelCenterPositionX = centerPositionX;
    }

    public double getPanelCenterPositionY()
    {
        return m_PanelCenterPositionY;
    }

    public void setPanelCenterPositionY(double centerPositionY)
    {
        m_PanelCenterPositionY = centerPositionY;
    }

    public Double getPanelCenterPositionZ()
    {
        return m_PanelCenterPositionZ;
    }

    public void setPanelCenterPositionZ(Double centerPositionZ)
    {
        m_PanelCenterPositionZ = centerPositionZ;
    }

    public int getRowIndexInWell()
    {
        return m_RowIndexInWell;
    }

    public void setRowIndexInWell(int rowIndexInWell)
    {
        m_RowIndexInWell = rowIndexInWell;
    }

    public int getColIndexInWell()
    {
        return m_ColIndexInWell;
    }

    public void setColIndexInWell(int colIndexInWell)
    {
        m_ColIndexInWell = colIndexInWell;
    }

    public boolean isEnabled()
    {
        return m_Enabled;
    }

    public void setEnabled(boolean enabled)
    {
        m_Enabled = enabled;
    }
    
    public BufferedImage getThumbnailImage()
    {
        return m_ThumbnailImage;
    }

    public void setThumbnailImage(BufferedImage thumbnailImage)
    {
        m_ThumbnailImage = thumbnailImage;
        // Clears the cached scaled image so that the next getScaledThumbnail call rebuilds it.
        m_ScaledThumbnail = null;
        // The stored range is reset to 0..65535, but because the cache is now null the next
        // getScaledThumbnail call rebuilds whatever range it asks for.
        m_LastDisplayMin = 0;
        m_LastDisplayMax = 65535;
    }

    public BufferedImage getScaledThumbnail(ColorModel colorModel, int minDisplay, int maxDisplay)
    {
        // The scaled image is rebuilt only when none is cached or the display range differs from
        // the last call; a new color model with the same range returns the cached image.
        if ((m_ThumbnailImage != null)
                && ((m_ScaledThumbnail == null) || (m_LastDisplayMax != maxDisplay) || (m_LastDisplayMin != minDisplay)))
        {
            m_LastDisplayMax = maxDisplay;
            m_LastDisplayMin = minDisplay;
            WritableRaster srcRaster = m_ThumbnailImage.getRaster();
            
            // The source image is used as-is when its color model already equals the requested
            // one; otherwise ThumbnailInfo builds a recolored copy from the source raster.
            m_ScaledThumbnail = m_ThumbnailImage;
            if (!m_ScaledThumbnail.getColorModel().equals(colorModel))
            {
                m_ScaledThumbnail = ThumbnailInfo.getRescaledThumbnail(colorModel, srcRaster);
            }
        }
        // Null while no thumbnail has been set.
        return m_ScaledThumbnail;
    }
    
    public void showInfo()
    {
        System.out.println("m_PanelCenterPositionX = " + m_PanelCenterPositionX);
        System.out.println("m_PanelCenterPositionY = " + m_PanelCenterPositionY);
        System.out.println("m_PanelCenterPositionZ = " + m_PanelCenterPositionZ);

        System.out.println("m_CCDPanelWidth        = " + m_CCDPanelWidth);
        System.out.println("m_CCDPanelHeight       = " + m_CCDPanelHeight);

        System.out.println("m_RowIndexInWell       = " + m_RowIndexInWell);
        System.out.println("m_ColIndexInWell       = " + m_ColIndexInWell);

        System.out.println("m_FieldIndex           = " + m_FieldIndex);
    }

    /**
     * Ignores the enabled flag, id and thumbnail; doubles are compared after scaling by 100,
     * adding 0.5 and truncating to int.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CCDPanelInfo other = (CCDPanelInfo) obj;

        // Example: heights 2.004 and 1.996 give 200.9 and 200.1, both truncating to 200, so they
        // count as equal.
        if ((int) (0.5 + 100.0 * m_CCDPanelHeight) != (int) (0.5 + 100.0 * other.m_CCDPanelHeight))
            return false;
        if ((int) (0.5 + 100.0 * m_CCDPanelWidth) != (int) (0.5 + 100.0 * other.m_CCDPanelWidth))
            return false;
        if (m_ColIndexInWell != other.m_ColIndexInWell)
            return false;
        if (m_FieldIndex != other.m_FieldIndex)
            return false;
        if (m_IsLowLeftPanel != other.m_IsLowLeftPanel)
            return false;
        if ((int) (0.5 + 100.0 * m_PanelCenterPositionX) != (int) (0.5 + 100.0 * other.m_PanelCenterPositionX))
            return false;
        if ((int) (0.5 + 100.0 * m_PanelCenterPositionY) != (int) (0.5 + 100.0 * other.m_PanelCenterPositionY))
            return false;
        // Two null Z values match, one null and one set do not, and two set values use the same
        // hundredths rounding.
        if ((m_PanelCenterPositionZ == null && other.m_PanelCenterPositionZ != null)
                || (m_PanelCenterPositionZ != null && other.m_PanelCenterPositionZ == null))
        {
            return false;
        } else if (m_PanelCenterPositionZ != null && other.m_PanelCenterPositionZ != null)
        {
            if ((int) (0.5 + 100.0 * m_PanelCenterPositionZ) != (int) (0.5 + 100.0 * other.m_PanelCenterPositionZ))
                return false;
        }
        if (m_RowIndexInWell != other.m_RowIndexInWell)
            return false;
        return true;
    }

    /**
     * Builds a fresh panel through the constructor and copies center, size, well indices, low-left
     * flag, field index and id; the Z box is shared, which is harmless because Double is
     * immutable.
     */
    @Override
    public CCDPanelInfo clone()
    {
        CCDPanelInfo clone = new CCDPanelInfo();
        clone.m_PanelCenterPositionX = this.m_PanelCenterPositionX;
        clone.m_PanelCenterPositionY = this.m_PanelCenterPositionY;
        clone.m_PanelCenterPositionZ = this.m_PanelCenterPositionZ;

        clone.m_CCDPanelWidth = this.m_CCDPanelWidth;
        clone.m_CCDPanelHeight = this.m_CCDPanelHeight;

        clone.m_RowIndexInWell = this.m_RowIndexInWell;
        clone.m_ColIndexInWell = this.m_ColIndexInWell;
        clone.m_IsLowLeftPanel = this.m_IsLowLeftPanel;
        clone.m_FieldIndex = this.m_FieldIndex;
        clone.m_Guid = this.m_Guid;
        
        return clone;
    }

    /**
     * The id is carried into clones but plays no part in equals.
     */
    public void setGuid(String uuid)
    {
        m_Guid = uuid;   
    }
    
    public String getGuid()
    {
        return m_Guid;
    }
    
}
