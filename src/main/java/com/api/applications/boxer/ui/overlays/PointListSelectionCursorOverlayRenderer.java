package com.api.applications.boxer.ui.overlays;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.iwl.interfacedef.IImageOverlayRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * This renderer is used to display a box the size of the camera panel on the slide.
 * The box is centered on the position set by {@link #setPosition(int, int)}.
 */
public class PointListSelectionCursorOverlayRenderer implements IImageOverlayRenderer
{
    private final BoxerAppWindow m_MainFrame;
    private ICCamera m_Camera = null;
    private float m_SlideWidth;
    private float m_SlideHeight;
    private boolean m_Active = false;
    private Color m_Color;
    private Stroke m_Style;
    private int m_5DImageXBound;
    private int m_5DImageYBound;
    private int m_X;
    private int m_Y;

    public PointListSelectionCursorOverlayRenderer(BoxerAppWindow mainFrame)
    {
        super();
        m_MainFrame = mainFrame;
        // get slide dimensions in micrometers from scanner
        ICScanner scanner = ICScanner.getSharedInstance();
        ICSlide slide = scanner.getSlide();
        m_Camera = scanner.getCamera();
        // Slide size is read once here, so a later change of slide is not seen by this renderer. A
        // zero slide size would make the CCD size a float division by zero, which the int cast
        // turns into an extreme value.
        m_SlideWidth = slide.getSlideWidth_um();
        m_SlideHeight = slide.getSlideHeight_um();
        // set fields used for drawing
        m_Color = IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND);
        float[] dashPattern = { 1f, 4f };
        // The dash pattern of 1 on and 4 off with round caps draws a dotted line, which tells the
        // cursor apart from the solid preview box.
        m_Style = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10, dashPattern, 0);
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
     * Sets the center of the cursor.
     *
     * @param x The x position of the center of the cursor.
     * @param y The y position of the center of the cursor.
     */
    public void setPosition(int x, int y)
    {
        m_X = x;
        m_Y = y;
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
        // The image bounds are stored before the active check, so the CCD size always follows the
        // latest image size even while the overlay is hidden.
        m_5DImageXBound = imageBounds.width;
        m_5DImageYBound = imageBounds.height;
        // refuse to do anything if we are inactive
        if (m_Active)
        {
            // draw box
            graphics.setColor(m_Color);
            graphics.setStroke(m_Style);
            int ccdWidthPix = _getCCDWidthInPixel();
            int ccdHeightPix = _getCCDHeightInPixel();
            // The position is used as given, in the same pixel space as the graphics; unlike the
            // preview area, no imageBounds offset is added.
            int x = m_X;
            int y = m_Y;
            if (m_MainFrame.isYAxisInverted())
            {
            }
            // The box is centred on m_X/m_Y by offsetting half its size; with integer division an
            // odd size puts the extra pixel on the right or bottom.
            graphics.drawRect(x - ccdWidthPix / 2, y - ccdHeightPix / 2, ccdWidthPix, ccdHeightPix);
        }
    }

    private int _getCCDWidthInPixel()
    {
        // Scales the camera panel width from micrometers to image pixels. For example, a 1000
        // pixel wide image of a 25000 um slide with a 500 um panel gives 1000 * 500 / 25000 = 20
        // pixels.
        return (int)((m_5DImageXBound) * m_Camera.getPanelWidth_um() / m_SlideWidth);
    }

    private int _getCCDHeightInPixel()
    {
        return (int)((m_5DImageYBound) * m_Camera.getPanelHeight_um() / m_SlideHeight);
    }
}
