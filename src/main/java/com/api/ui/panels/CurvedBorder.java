/*
 * Draws a rounded rectangle border with a 3-pixel stroke in a chosen color and corner radius,
 * defaulting to gray and 12. It reports fixed 2-pixel insets on every side.
 */
package com.api.ui.panels;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

/**
 * Rounded border drawn with a configurable corner radius and color.
 */
class CurvedBorder extends AbstractBorder
{
    /**
     * Returned by getWallColor, which paintBorder uses for the stroke color.
     */
    private Color wallColor = Color.gray;
    /**
     * Used as both the arc width and the arc height of the rounded corners.
     */
    private int m_Radius = 12;

    public CurvedBorder()
    {

    }

    public CurvedBorder( int round )
    {
        this.m_Radius = round;
    }

    public CurvedBorder( Color wallColor )
    {
        this.wallColor = wallColor;
    }

    public CurvedBorder( int round, Color wallColor )
    {
        this.m_Radius = round;
        this.wallColor = wallColor;
    }

    /**
     * (non-Javadoc)
     *
     * @see
     * javax.swing.border.AbstractBorder#paintBorder(java.awt.Component,
     * java.awt.Graphics, int, int, int, int)
     */
    @Override
    public void paintBorder( Component c, Graphics g, int x, int y,
            int width, int height )
    {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor( getWallColor());
        Stroke s = g2.getStroke();
        g2.setStroke( new BasicStroke( 3 ));
        // Subtracting 1 keeps the right and bottom edges inside the given area. For example, a 100
        // by 40 area is outlined as 99 by 39.
        g2.drawRoundRect( x, y, width - 1, height - 1, m_Radius, m_Radius );
        // Restores the caller's stroke; the color set above stays on the Graphics.
        g2.setStroke( s );
    }

    /**
     * (non-Javadoc)
     *
     * @see
     * javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component)
     */
    @Override
    public Insets getBorderInsets( Component c )
    {
        return new Insets( 2, 2, 2, 2 );
    }

    /**
     * (non-Javadoc)
     *
     * @see
     * javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component,
     * java.awt.Insets)
     */
    @Override
    public Insets getBorderInsets( Component c, Insets insets )
    {
        // Fills the caller's Insets in place with the same 2-pixel values as the other overload,
        // and returns that same object.
        insets.top = insets.bottom = 2;
        insets.right = insets.left = 2;
        return insets;
    }

    /**
     * (non-Javadoc)
     *
     * @see javax.swing.border.AbstractBorder#isBorderOpaque()
     */
    @Override
    public boolean isBorderOpaque()
    {
        return true;
    }

    /**
     * @return the radius
     */
    public int getRadius()
    {
        return m_Radius;
    }

    /**
     * @return the wallColor
     */
    public Color getWallColor()
    {
        return wallColor;
    }

}
