package com.api.ui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon showing a color as a rectangle with a black border.
 */
public class ColorIcon implements Icon
{
    /**
     * Default ColorIcon constructor
     */
    public ColorIcon()
    {
        this(Color.gray, 50, 15);
    }
    /**
     * Width and height include the one-pixel black border, so values below 2 leave no room for the
     * fill.
     */
    public ColorIcon(Color clr, int width, int height)
    {
        m_Color  = clr;
        m_Width  = width;
        m_Height = height;
    }

    /**
     * Paints the icon to the component
     * 
     * @param c - the component this icon is associated
     * @param g - the graphics object to draw on
     */
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        Color curColor = g.getColor();

        g.setColor(Color.black);
        // Outline spans width-1 by height-1 so it stays inside the icon; the fill is inset by one
        // pixel, e.g. 50x15 gives a 48x13 fill.
        g.drawRect(x, y, m_Width-1, m_Height-1);

        g.setColor(m_Color);
        g.fillRect(x+1, y+1, m_Width-2, m_Height-2);

        // Restores the caller's colour so painting the icon leaves the Graphics as it found it.
        g.setColor(curColor);
    }

    /**
     * Gets the color currently associated with the icon
     * 
     * @return <code>Color</code>
     */
    public Color getColor()
    {
        return m_Color;
    }

    /**
     * Defines the color associated with the icon
     * 
     * @param clr The new color
     */
    public void setColor(Color clr)
    {
        m_Color = clr;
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

        // Private members

    private Color m_Color;

    private final int m_Width;
    private final int m_Height;
}
