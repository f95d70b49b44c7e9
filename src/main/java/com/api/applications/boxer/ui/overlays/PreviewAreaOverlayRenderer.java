package com.api.applications.boxer.ui.overlays;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.iwl.interfacedef.IImageOverlayRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * This renderer is used to display the selected preview area of the slide as a rectangle
 * in the image panel of the main frame.
 */
public class PreviewAreaOverlayRenderer implements IImageOverlayRenderer {

    private BoxerAppWindow m_MainFrame;
    private Stroke m_Stroke;
    private Color m_ActiveColor;
    private Color m_DeActiveColor;
    private double m_StartX, m_StartY;
    private double m_EndX, m_EndY;
    // factor for dragging and changing the bounds of the bounding box
    private double m_factor;
    private int m_5DImageXBound;
    private int m_5DImageYBound;
    private double m_SlideHeight;
    private double m_SlideWidth;
    private boolean m_IsActive = false;
    private boolean m_IsBrandNew = true;

    public PreviewAreaOverlayRenderer(BoxerAppWindow mainFrame) {
        super();
        m_MainFrame = mainFrame;

        ICScanner scanner = ICScanner.getSharedInstance();
        ICSlide slide = scanner.getSlide();
        // get slide dimensions in micrometers from scanner
        m_SlideWidth = slide.getSlideWidth_um();
        m_SlideHeight = slide.getSlideHeight_um();
        m_Stroke = new BasicStroke( 2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
        m_ActiveColor = Color.ORANGE.darker();
        m_DeActiveColor = Color.LIGHT_GRAY;
        // The value -1 marks "no point set yet"; isBrandNew() reports the same state, and
        // refresh() restores both.
        m_StartX = -1;
        m_StartY = -1;
        m_EndX = -1;
        m_EndY = -1;
        m_factor = 0.05f;
        m_5DImageXBound = 0;
        m_5DImageYBound = 0;
    }

    public boolean isBrandNew()
    {
        return m_IsBrandNew;
    }

    public void refresh()
    {
        m_StartX = -1;
        m_StartY = -1;
        m_EndX = -1;
        m_EndY = -1;
        m_IsBrandNew = true;
    }

    public void setStartPoint(double x, double y)
    {
        m_StartX = x;
        m_StartY = y;
        // Setting either point clears the brand new flag, even if the other point is still -1.
        m_IsBrandNew = false;
    }

    public void setEndPoint(double x, double y)
    {
        m_EndX = x;
        m_EndY = y;
        m_IsBrandNew = false;
    }

    public double getMinX()
    {
        return m_StartX < m_EndX ? m_StartX : m_EndX;
    }

    public double getMaxX()
    {
        return m_StartX > m_EndX ? m_StartX : m_EndX;
    }

    public double getMinY()
    {
        return m_StartY < m_EndY ? m_StartY : m_EndY;
    }

    public double getMaxY()
    {
        return m_StartY > m_EndY ? m_StartY : m_EndY;
    }

    public double getWidth()
    {
        // Width and height are rounded to whole micrometers, while the min and max getters return
        // the exact values.
        return (double)Math.round(Math.abs(m_StartX - m_EndX));
    }

    public double getHeight()
    {
        return (double)Math.round(Math.abs(m_StartY - m_EndY));
    }

    public boolean isActive( ) {
        return m_IsActive;
    }

    public void setActive( boolean active ) {
        m_IsActive = active;
    }

    /**
     * Translate a slide position specified in um into an
     * image pixel position using current image size information.
     */
    public Point getPositionInImagePanel( double x, double y )
    {
        Point result = new Point( );
        // This uses the image size cached by the last drawOverlay call; before the first draw both
        // bounds are 0, so every position maps to (0,0). Unlike drawOverlay, no imageBounds offset
        // is added.
        int posX = (int)((x * m_5DImageXBound) / m_SlideWidth);
        // The slide y axis grows upward by default, so it is flipped against the slide height. For
        // example, y = 0 maps to the bottom pixel row, m_5DImageYBound.
        int posY = (int)(((m_SlideHeight-y) * m_5DImageYBound) / m_SlideHeight);
        if (m_MainFrame.isYAxisInverted()) {
            posY = (int)((y * m_5DImageYBound) / m_SlideHeight);
        }
        result.setLocation( posX, posY );
        return result;
    }

    // take a mouse x,y position and return one of 10 possible zones
    public int determineMouseLocation(double x, double y)
    {
        int ret = -1;

        // calculate constant margin offset
        double offset = (getWidth() < getHeight() ? getWidth() : getHeight()) * m_factor;

        // get all vertical and horizontal offsets
        double minXsubfactor = getMinX() - offset;
        double minXpluffactor = getMinX() + offset;
        double minYsubfactor = getMinY() - offset;
        double minYpluffactor = getMinY() + offset;
        double maxXpluffactor = getMaxX() + offset;
        double maxXsubfactor = getMaxX() - offset;
        double maxYpluffactor = getMaxY() + offset;
        double maxYsubfactor = getMaxY() - offset;

        // The tests are ordered so corners win over borders where the margin bands overlap, and
        // the inside test comes last.
        if (x < minXsubfactor || x > maxXpluffactor ||
                y < minYsubfactor || y > maxYpluffactor) // outside of bounding box
        {
            ret = 0;
        }
        else if (x >= maxXsubfactor && x <= maxXpluffactor && y >= maxYsubfactor && y <= maxYpluffactor) // Right Top
        {
            ret = 1;
            // With an inverted y axis the slide maximum y appears at the bottom of the screen, so
            // the top and bottom corner codes are swapped to match what the user sees. Border
            // codes 5 and 7 are not swapped.
            if (m_MainFrame.isYAxisInverted()) {
                ret = 2;
            }
        }
        else if (x >= maxXsubfactor && x <= maxXpluffactor && y >= minYsubfactor && y <= minYpluffactor) // Right Bottom
        {
            ret = 2;
            if (m_MainFrame.isYAxisInverted()) {
                ret = 1;
            }
        }
        else if (x >= minXsubfactor && x <= minXpluffactor && y >= minYsubfactor && y <= minYpluffactor) // Left Bottom
        {
            ret = 3;
            if (m_MainFrame.isYAxisInverted()) {
                ret = 4;
            }
        }
        else if (x >= minXsubfactor && x <= minXpluffactor && y >= maxYsubfactor && y <= maxYpluffactor) // Left Top
        {
            ret = 4;
            if (m_MainFrame.isYAxisInverted()) {
                ret = 3;
            }
        }

        // if we reach this then the point is on a border or inside
        // compare top and bottom border with "x" and then side borders with "y"
        else if (x >= minXpluffactor && x <= maxXsubfactor && y >= maxYsubfactor && y <= maxYpluffactor) // Top border
        {
            ret = 5;
        }
        else if (x >= maxXsubfactor && x <= maxXpluffactor && y >= minYpluffactor && y <= maxYsubfactor)
        {
            ret = 6;
        }
        else if (x >= minXpluffactor && x <= maxXsubfactor && y >= minYsubfactor && y <= minYpluffactor) // Bottom border
        {
            ret = 7;
        }
        else if (x >= minXsubfactor && x <= minXpluffactor && y >= minYpluffactor && y <= maxYsubfactor)
        {
            ret = 8;
        }
        else if (x >= minXpluffactor && x <= maxXsubfactor && y >= minYpluffactor && y <= maxYsubfactor) // Inside
        {
            ret = 9;
        }

        // Possible return values:
        // 0 = outside
        // 9 = inside --> imitate a dragging of the rectangle
        // Valid corners of rectangle:
        // 1 = upper right
        // 2 = lower right
        // 3 = lower left
        // 4 = upper left
        // Valid borders of rectangle:
        // 5 = top
        // 6 = right
        // 7 = bottom
        // 8 = left
        return ret;
    }

    @Override
    public int getZPriority() {
        return DEFAULT_ZPRIORITY;
    }

    @Override
    public void drawOverlay(Graphics2D g, Rectangle panelBounds, Rectangle imageBounds, Rectangle clipBounds, double zoom) {
        // draw box
        g.setColor( m_ActiveColor );
        g.setStroke( m_Stroke );

        // graphics drawing offsets in image pixel units and axis orientation
        m_5DImageXBound = imageBounds.width;
        m_5DImageYBound = imageBounds.height;
        // The box is placed relative to the image origin within the panel, using the slide to
        // pixel scale on each axis.
        int x = (int)((getMinX() * imageBounds.width) / m_SlideWidth) + imageBounds.x;
        // Without inversion the top edge on screen is the maximum slide y, flipped against the
        // slide height.
        int y = (int)(((m_SlideHeight - getMaxY()) * imageBounds.height) / m_SlideHeight) + imageBounds.y;
        if (m_MainFrame.isYAxisInverted())
        {
            y = (int)((getMinY() * imageBounds.height) / m_SlideHeight) + imageBounds.y;
        }
        g.drawRect( x, y,
                (int)((getWidth() * imageBounds.width) / m_SlideWidth),
                (int)((getHeight() * imageBounds.height) / m_SlideHeight) );
    }
}
