package com.api.applications.boxer.ui.overlays;

import com.api.iwl.interfacedef.IImageOverlayRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * This renderer is used to display the rectangle spanned by a start and an end position,
 * e.g. while a selection rectangle is being dragged out on the slide.
 */
public class PointListSelectionRoiOverlayRenderer implements IImageOverlayRenderer
{
    /**
     * The overlay starts inactive, so nothing is drawn until activate() is called, even if
     * positions were set before.
     */
    private boolean m_Active = false;
    private Color m_Color = Color.white;
    private Stroke m_Style = new BasicStroke(1);
    private int m_StartX;
    private int m_StartY;
    private int m_EndX;
    private int m_EndY;

    /**
     * Constructor.
     */
    public PointListSelectionRoiOverlayRenderer()
    {
        super();
    }

    /**
     * Activate the viewing of this overlay.
     */
    public void activate()
    {
        m_Active = true;
    }

    /**
     * Deactivate the viewing of this overlay.
     */
    public void inactivate()
    {
        m_Active = false;
    }

    /**
     * Gets whether this overlay is active.
     *
     * @return A flag indicating whether this overlay is active.
     */
    public boolean isActive()
    {
        return m_Active;
    }

    /**
     * Gets this overlay's Z priority.
     *
     * @return An integer that is the Z priority of this overlay.
     *
     * @see IImageOverlayRenderer#getZPriority
     */
    @Override
    public int getZPriority()
    {
        return DEFAULT_ZPRIORITY;
    }

    /**
     * Sets the start position of the rectangle.
     *
     * @param x The x position of the start of the rectangle.
     * @param y The y position of the start of the rectangle.
     */
    public void setStartPosition(int x, int y)
    {
        // Positions are image panel pixels and are drawn without scaling, so callers must convert
        // mouse coordinates themselves.
        m_StartX = x;
        m_StartY = y;
    }

    /**
     * Sets the end position of the rectangle.
     *
     * @param x The x position of the end of the rectangle.
     * @param y The y position of the end of the rectangle.
     */
    public void setEndPosition(int x, int y)
    {
        m_EndX = x;
        m_EndY = y;
    }

    /**
     * Draws this overlay.
     *
     * @param graphics The graphics to which this overlay should draw.
     * @param panelBounds The bounds of the image panel.
     * @param imageBounds The bounds of the image.
     * @param clipBounds The clipping bounds of the graphics.
     * @param zoom The amount by which the original image has been zoomed.
     */
    @Override
    public void drawOverlay(Graphics2D graphics, Rectangle panelBounds, Rectangle imageBounds,
                            Rectangle clipBounds, double zoom)
    {
        // refuse to do anything if we are inactive
        if (m_Active)
        {
            // draw box
            graphics.setColor(m_Color);
            graphics.setStroke(m_Style);
            // Taking the minimum corner and the absolute extents lets the drag go in any
            // direction. For example, start (50,40) and end (10,60) draw at (10,40) with size 40
            // by 20.
            graphics.drawRect(Math.min(m_StartX, m_EndX), Math.min(m_StartY, m_EndY),
                              Math.abs(m_EndX - m_StartX), Math.abs(m_EndY - m_StartY));
        }
    }
}
