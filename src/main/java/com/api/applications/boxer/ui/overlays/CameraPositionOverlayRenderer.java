/*
 * Draws the camera's current field of view as an outlined rectangle over the slide image. The
 * constructor reads the slide size in micrometres and the camera from the shared scanner once.
 * Each drawOverlay call caches the on-screen image bounds, then converts the camera's centre
 * position and panel size from micrometres to panel pixels, scaling by image pixels per slide
 * micrometre. Drawing happens only while active, which it is from construction.
 */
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

public class CameraPositionOverlayRenderer implements IImageOverlayRenderer
{
    private final BoxerAppWindow m_MainFrame;
    private ICCamera m_Camera = null;
    private float m_SlideWidth;  // in um
    private float m_SlideHeight; // in um
    private boolean m_Active = true;
    private Color m_Color = IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_BACKGROUND);
    private Stroke m_Style = new BasicStroke(2.0f);
    private int m_5DImageXBound; // This is image bound size not the whole slide image panel size.
    private int m_5DImageYBound; // This is image bound size not the whole slide image panel size.
    private int m_5DImageXOffset;
    private int m_5DImageYOffset;

    public CameraPositionOverlayRenderer(BoxerAppWindow mainWindow)
    {
        m_MainFrame = mainWindow;
        ICScanner scanner = ICScanner.getSharedInstance();
        ICSlide slide = scanner.getSlide();
        m_Camera = scanner.getCamera();
        m_SlideWidth = slide.getSlideWidth_um();
        m_SlideHeight = slide.getSlideHeight_um();
    }

    public void activate()
    {
        m_Active = true;
    }

    public void inactivate()
    {
        m_Active = false;
    }

    public boolean isActive()
    {
        return m_Active;
    }

    public int getZPriority()
    {
        return DEFAULT_ZPRIORITY;
    }

    public void drawOverlay(Graphics2D g, Rectangle viewBounds, Rectangle imageBounds, Rectangle clipBounds, double zoom)
    {
        // The bounds are stored before the active check because the private conversion helpers
        // read these fields instead of taking parameters, so they only hold values after a draw
        // has run.
        m_5DImageXBound = imageBounds.width;
        m_5DImageYBound = imageBounds.height;
        m_5DImageXOffset = imageBounds.x;
        m_5DImageYOffset = imageBounds.y;
        if (m_Active)
        {
            g.setColor(m_Color);
            g.setStroke(m_Style);
            int width = _getCCDWidthInPixel();
            int height = _getCCDHeightInPixel();
            int x = _getXPositionInPixel(m_Camera.getCameraPositionX_cc());
            int y = _getYPositionInPixel(m_Camera.getCameraPositionY_cc());
            if (m_MainFrame.isYAxisInverted())
            {
                y = _getYPositionInPixel(m_Camera.getCameraPositionY_cc());
            }
            // drawRect takes the top-left corner, so half the frame size is subtracted to centre
            // it on the camera position.
            g.drawRect(x - width / 2, y - height / 2, width, height);
        }
    }

    private int _getXPositionInPixel(double x)
    {
        // Example: a 75000 um wide slide shown 1000 pixels wide at offset 20 maps x = 37500 to
        // 37500 * 1000 / 75000 + 20 = 520.
        return (int) (x * m_5DImageXBound / m_SlideWidth) + m_5DImageXOffset;
    }

    private int _getYPositionInPixel(double y)
    {
        // By default y is measured from the slide's far edge: with height 25000 um over 500
        // pixels, y = 5000 gives (25000 - 5000) * 500 / 25000 = 400 plus offset; an inverted axis
        // maps y directly, giving 100.
        int yPos = (int) ((m_SlideHeight - y) * m_5DImageYBound / m_SlideHeight) + m_5DImageYOffset;
        if (m_MainFrame.isYAxisInverted())
        {
            yPos = (int) (y * m_5DImageYBound / m_SlideHeight) + m_5DImageYOffset;
        }
        return yPos;
    }

    private int _getCCDWidthInPixel()
    {
        // Uses the same scale as positions: a 1500 um panel on a 75000 um slide drawn 1000 pixels
        // wide becomes 20 pixels.
        return (int) (m_5DImageXBound * m_Camera.getPanelWidth_um() / m_SlideWidth);
    }

    private int _getCCDHeightInPixel()
    {
        return (int) (m_5DImageYBound * m_Camera.getPanelHeight_um() / m_SlideHeight);
    }
}
