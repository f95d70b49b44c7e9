package com.api.ui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Draws a colormap as an icon.
 */
public class ColormapIcon implements Icon, Cloneable
{
    /**
     * The array is kept, not copied, and painting reads indices 0 to 255, so it must hold at least
     * 256 entries.
     */
    public ColormapIcon(int[] colormapData, int width, int height)
    {
        m_ColormapData  = colormapData;
        m_Width         = width;
        m_Height        = height;
        m_DrawHorizontal= true;
    }
    public ColormapIcon(int[] colormapData)
    {
        m_ColormapData  = colormapData;
        m_Width         = DEFAULT_ICON_WIDTH;
        m_Height        = DEFAULT_ICON_HEIGHT;
        m_DrawHorizontal= true;
    }
    /**
     * Deep-copies the colormap so the clone's array is separate from this icon's.
     */
    public Object clone()
    {
        ColormapIcon icon = new ColormapIcon(m_ColormapData.clone(),
            m_Width, m_Height);

        icon.m_DrawHorizontal = m_DrawHorizontal;
        return icon;
    }
    /**
     * Paints the icon to the component
     * 
     * @param c - the component this icon is associated
     * @param g - the graphics object to draw on
     */
    public synchronized void paintIcon(Component c, Graphics g, int x, int y)
    {
        Color curColor = g.getColor();
        int w = getIconWidth();
        int h = getIconHeight();


        if (m_DrawHorizontal)
        {
            int     rgb;
            int     index;
            float   fScaleFactor;

            // Maps columns onto the 256 entries; with w = 50, step is 5.12, so column 49 reads
            // entry 250.
            fScaleFactor = (float)256./(float)w;
            // Lines run from y to y+h inclusive, so h is reduced by one to stay inside the icon.
            h -= 1;

                // One vertical line per column, sampled from the 256 colormap entries
            for (int col = 0; col < w; col++)
            {
                index = (int)((float)col * fScaleFactor);

                rgb = m_ColormapData[index];

                g.setColor(new Color(rgb));
                g.drawLine(x+col, y, x+col, y+h);
            }
                // Paint both ends with the first and last colormap entries
            rgb = m_ColormapData[0];
            g.setColor(new Color(rgb));
            g.drawLine(x, y, x, y+h);
            rgb = m_ColormapData[255];
            g.setColor(new Color(rgb));
            g.drawLine(x+w-1, y, x+w-1, y+h);
        }
        else
        {
            int     rgb;
            int     index;
            float   fScaleFactor;
            int     yPos;
            int     x2 = x + w - 1;
            int     y2 = y + h - 1;

            // Same sampling down the height; row 0 is drawn at the bottom, so entry 0 sits at y2
            // and higher entries rise.
            fScaleFactor = (float)256./(float)h;

                // One horizontal line per row, from the bottom up
            for (int row = 0; row < h; row++)
            {
                index = (int)((float)row * fScaleFactor);
                yPos  = y2 - row;

                rgb = m_ColormapData[index];

                g.setColor(new Color(rgb));
                g.drawLine(x, yPos, x2, yPos);
            }
                // Paint both ends with the first and last colormap entries
            rgb = m_ColormapData[0];
            g.setColor(new Color(rgb));
            g.drawLine(x, y2, x2, y2);
            rgb = m_ColormapData[255];
            g.setColor(new Color(rgb));
            g.drawLine(x, y, x2, y);
        }

        g.setColor(curColor);
    }

    /**
     * Gets the icon width
     * 
     * @return <code>int</code>
     */
    public int getIconWidth()
    {
        return m_Width;
    }

    /**
     * Gets the icon height
     * 
     * @return <code>int</code>
     */
    public int getIconHeight()
    {
        return m_Height;
    }

    /**
     * Synchronized with paintIcon so a paint never mixes old and new size or orientation.
     */
    public synchronized void setIconSize(int width, int height, boolean horizontal)
    {
        m_Width  = width;
        m_Height = height;
        m_DrawHorizontal = horizontal;
    }

        // Private members

    private static final int DEFAULT_ICON_WIDTH = 50;
    private static final int DEFAULT_ICON_HEIGHT = 14;

    private final int[] m_ColormapData;
    private int m_Height;
    private int m_Width;
    private boolean m_DrawHorizontal;
}
