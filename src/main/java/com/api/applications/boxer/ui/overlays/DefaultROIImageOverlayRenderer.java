/*
 * Lets the user draw, resize and move one rectangular region of interest on an image panel with
 * the mouse, and paints it as an outlined rectangle. Hovering classifies the pointer against the
 * current rectangle into a region code and sets a matching cursor; the next press uses that code
 * to either start a new rectangle or prepare to move it, drags then change the corners, and
 * release normalizes the rectangle and clips it to the image. The two corner points are kept in
 * image coordinates and scaled by the zoom only when drawing.
 */
package com.api.applications.boxer.ui.overlays;

import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.iwl.interfacedef.IImageOverlayRenderer;
import com.api.iwl.interfacedef.IImagePanel;
import com.api.iwl.util.CommonUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

public class DefaultROIImageOverlayRenderer implements IImageOverlayRenderer, ImageMouseListener, ImageMouseMotionListener
{
    private final IImagePanel m_ImagePanel;
    /**
     * Start and end corners in image pixels; after a release the start is the top-left and the end
     * the bottom-right, which the edge-drag cases depend on.
     */
    private Point m_StartPoint;
    private Point m_EndPoint;
    private Color m_Color;
    private Stroke m_Stroke;
    /**
     * Grab band thickness on each side of an edge, as a fraction of the rectangle's shorter side.
     */
    private final float m_factor = 0.05f;
    private boolean m_IsActived = false;
    /**
     * True only between a press that begins a fresh rectangle and the following release.
     */
    private boolean m_StartNewROI = false;
    /**
     * Region code from the last hover: -1 no rectangle, 0 outside it, 1 to 4 corners, 5 to 8
     * edges, 9 interior.
     */
    private int m_MouseCurrentLocationType = -1;
    /**
     * Offset from the start corner to the press point, kept so a moved rectangle does not jump to
     * put its corner under the pointer.
     */
    private int m_DeltaX = 0;
    private int m_DeltaY = 0;

    public DefaultROIImageOverlayRenderer(IImagePanel imagePanel)
    {
        m_ImagePanel = imagePanel;
        m_Color = Color.ORANGE;
        m_Stroke = new BasicStroke(2.0f);
    }

    public Color getROIColor()
    {
        return m_Color;
    }

    public void setROIColor(Color color)
    {
        m_Color = color;
    }

    public Stroke getROIStroke()
    {
        return m_Stroke;
    }

    public void setROIStroke(Stroke stroke)
    {
        m_Stroke = stroke;
    }

    /**
     * Clears any previous rectangle so each activation starts empty.
     */
    public void activate()
    {
        m_IsActived = true;
        m_StartPoint = null;
        m_EndPoint = null;
    }

    /**
     * Also resets the panel cursor, since mouseMoved may have left a resize or move cursor
     * showing.
     */
    public void inactivate()
    {
        m_IsActived = false;
        m_StartPoint = null;
        m_EndPoint = null;
        if (null != m_ImagePanel)
        {
            m_ImagePanel.setImageCursor(0);
        }
    }

    public boolean isActive()
    {
        return m_IsActived;
    }

    /**
     * Returns null until both corners exist; otherwise normalizes them, so start (300,200) and end
     * (100,100) both give x 100, y 100, width 200, height 100.
     */
    public Rectangle getROI()
    {
        Rectangle roi = null;
        if (m_StartPoint != null && m_EndPoint != null)
        {
            int x = m_StartPoint.x <= m_EndPoint.x ? m_StartPoint.x : m_EndPoint.x;
            int y = m_StartPoint.y <= m_EndPoint.y ? m_StartPoint.y : m_EndPoint.y;
            int width = Math.abs(m_StartPoint.x - m_EndPoint.x);
            int height = Math.abs(m_StartPoint.y - m_EndPoint.y);
            roi = new Rectangle(x, y, width, height);
        }
        return roi;
    }

    @Override
    public int getZPriority()
    {
        return DEFAULT_ZPRIORITY;
    }

    @Override
    public void drawOverlay(Graphics2D g, Rectangle viewBounds, Rectangle imageBounds, Rectangle clipBounds, double zoom)
    {
        g.setColor(m_Color);
        g.setStroke(m_Stroke);
        // Paints whenever both corners exist, even while inactive, so a rectangle left from before
        // stays visible.
        if (m_StartPoint != null && m_EndPoint != null)
        {
            int x = m_StartPoint.x <= m_EndPoint.x ? m_StartPoint.x : m_EndPoint.x;
            int y = m_StartPoint.y <= m_EndPoint.y ? m_StartPoint.y : m_EndPoint.y;
            int width = Math.abs(m_StartPoint.x - m_EndPoint.x);
            int height = Math.abs(m_StartPoint.y - m_EndPoint.y);
            // Converts image to view pixels: with zoom 0.5 and image left edge 20, image x 100 is
            // drawn at 20 + 100 * 0.5 = 70.
            g.drawRect((int) (imageBounds.x + x * zoom),
                       (int) (imageBounds.y + y * zoom),
                       (int) (width * zoom),
                       (int) (height * zoom));
        }
    }

    @Override
    public void mouseClicked(ImageMouseEvent event)
    {
    }

    @Override
    public void mousePressed(ImageMouseEvent event)
    {
        if (m_IsActived && m_ImagePanel.getBufferedImage() != null)
        {
            m_StartNewROI = false;
            // With no rectangle or the pointer outside it, a press anchors a new rectangle; the
            // end point is only set by a later drag.
            if (m_MouseCurrentLocationType == -1 || m_MouseCurrentLocationType == 0)
            {
                m_StartNewROI = true;
                m_StartPoint = new Point(event.getImageX(), event.getImageY());
            }
            else if (m_MouseCurrentLocationType == 9)
            {
                // For a move the press offset from the start corner is recorded; corner and edge
                // codes need no setup here because the drag handler edits the points directly.
                m_DeltaX = event.getImageX() - m_StartPoint.x;
                m_DeltaY = event.getImageY() - m_StartPoint.y;
            }
        }
    }

    @Override
    public void mouseReleased(ImageMouseEvent event)
    {
        // Needs both corners, so a press that was never followed by a drag since activation leaves
        // nothing to finish.
        if (m_IsActived && m_ImagePanel.getBufferedImage() != null && m_StartPoint != null && m_EndPoint != null)
        {
            if (m_StartNewROI)
            {
                // A fresh rectangle ends exactly where the button is released.
                m_EndPoint = new Point(event.getImageX(), event.getImageY());
            }
            int x = m_StartPoint.x <= m_EndPoint.x ? m_StartPoint.x : m_EndPoint.x;
            int y = m_StartPoint.y <= m_EndPoint.y ? m_StartPoint.y : m_EndPoint.y;
            int width = Math.abs(m_StartPoint.x - m_EndPoint.x);
            int height = Math.abs(m_StartPoint.y - m_EndPoint.y);
            Rectangle roi = new Rectangle(x, y, width, height);
            int iWidth = m_ImagePanel.getBufferedImage().getWidth();
            int iHeight = m_ImagePanel.getBufferedImage().getHeight();
            Rectangle totalRect = new Rectangle(0, 0, iWidth, iHeight);
            // Clips to the image: on a 500 x 400 image, (450, 350, 100, 100) becomes (450, 350,
            // 50, 50).
            roi = roi.intersection(totalRect);
            // Rectangle.intersection yields a negative width or height when the two do not
            // overlap, so the selection is dropped entirely.
            if (roi.width < 0 || roi.height < 0)
            {
                m_StartPoint = null;
                m_EndPoint = null;
            }
            else
            {
                // Storing the clipped rectangle as top-left and bottom-right restores the corner
                // order that the edge and corner drag cases assume.
                m_StartPoint = new Point(roi.x, roi.y);
                m_EndPoint = new Point(roi.x + roi.width, roi.y + roi.height);
            }
            m_ImagePanel.redrawImage();
        }
        // Cleared on every release, even an ignored one, so a later drag cannot keep extending a
        // rectangle.
        m_StartNewROI = false;
    }

    @Override
    public void mouseEntered(ImageMouseEvent event)
    {
    }

    @Override
    public void mouseExited(ImageMouseEvent event)
    {
    }

    @Override
    public void mouseDragged(ImageMouseEvent event)
    {
        if (m_IsActived && m_ImagePanel.getBufferedImage() != null)
        {
            if (m_StartNewROI)
            {
                // A new rectangle follows the raw image position, which may lie outside the image;
                // release clips it.
                m_EndPoint = new Point(event.getImageX(), event.getImageY());
            }
            else
            {
                // Resizing and moving use coordinates constrained to the image instead.
                int x = event.getConstrainedImageX();
                int y = event.getConstrainedImageY();

                if (m_MouseCurrentLocationType == 1)
                {
                    // Top-right corner: moves the top edge, held by the start point, and the right
                    // edge, held by the end point.
                    m_StartPoint.y = y;
                    m_EndPoint.x = x;
                }
                else if (m_MouseCurrentLocationType == 2)
                {
                    m_EndPoint.x = x;
                    m_EndPoint.y = y;
                }
                else if (m_MouseCurrentLocationType == 3)
                {
                    m_StartPoint.x = x;
                    m_EndPoint.y = y;
                }
                else if (m_MouseCurrentLocationType == 4)
                {
                    m_StartPoint.x = x;
                    m_StartPoint.y = y;
                }
                else if (m_MouseCurrentLocationType == 5)
                {
                    m_StartPoint.y = y;
                }
                else if (m_MouseCurrentLocationType == 6)
                {
                    m_EndPoint.x = x;
                }
                else if (m_MouseCurrentLocationType == 7)
                {
                    m_EndPoint.y = y;
                }
                else if (m_MouseCurrentLocationType == 8)
                {
                    m_StartPoint.x = x;
                }
                else if (m_MouseCurrentLocationType == 9)
                {
                    // The new top-left is the pointer minus the press offset, and width and height
                    // are kept unchanged.
                    int sx = x - m_DeltaX;
                    int sy = y - m_DeltaY;
                    int width = m_EndPoint.x - m_StartPoint.x;
                    int height = m_EndPoint.y - m_StartPoint.y;
                    int ex = sx + width;
                    int ey = sy + height;

                    int iWidth = m_ImagePanel.getBufferedImage().getWidth();
                    int iHeight = m_ImagePanel.getBufferedImage().getHeight();

                    // The move is applied only if the whole rectangle stays inside the image;
                    // otherwise it stays where it was. Example: image width 500, width 100, sx 450
                    // gives ex 550, so the step is ignored.
                    if (sx >= 0 && ex < iWidth && sy >= 0 && ey < iHeight)
                    {
                        m_StartPoint.x = sx;
                        m_StartPoint.y = sy;
                        m_EndPoint.x = ex;
                        m_EndPoint.y = ey;
                    }
                }
            }
            // Repaints after every active drag so the outline follows the pointer.
            m_ImagePanel.redrawImage();
        }
    }

    @Override
    public void mouseMoved(ImageMouseEvent event)
    {
        // Runs even when inactive, so the stored region code and cursor stay current for the next
        // press.
        if (m_ImagePanel.getBufferedImage() != null)
        {
            if (CommonUtil.mouseIsInsideImage(event))
            {
                // Each region code gets its own cursor id from the panel; outside the image the
                // cursor resets to 0.
                m_MouseCurrentLocationType = _determineMouseLocation(event.getImageX(), event.getImageY());
                if (m_MouseCurrentLocationType == 1)
                {
                    m_ImagePanel.setImageCursor(9);
                }
                else if (m_MouseCurrentLocationType == 2)
                {
                    m_ImagePanel.setImageCursor(10);
                }
                else if (m_MouseCurrentLocationType == 3)
                {
                    m_ImagePanel.setImageCursor(11);
                }
                else if (m_MouseCurrentLocationType == 4)
                {
                    m_ImagePanel.setImageCursor(12);
                }
                else if (m_MouseCurrentLocationType == 5)
                {
                    m_ImagePanel.setImageCursor(7);
                }
                else if (m_MouseCurrentLocationType == 6)
                {
                    m_ImagePanel.setImageCursor(5);
                }
                else if (m_MouseCurrentLocationType == 7)
                {
                    m_ImagePanel.setImageCursor(8);
                }
                else if (m_MouseCurrentLocationType == 8)
                {
                    m_ImagePanel.setImageCursor(6);
                }
                else if (m_MouseCurrentLocationType == 9)
                {
                    m_ImagePanel.setImageCursor(4);
                }
                else
                {
                    m_ImagePanel.setImageCursor(2);
                }
            }
            else
            {
                m_ImagePanel.setImageCursor(0);
            }
        }
    }

    /**
     * Builds a band of width percent on both sides of each edge. Example: corners (100,100) and
     * (300,200) give width 200, height 100, so percent = 0.05 * 100 = 5. The point (300,200) is a
     * bottom-right corner (2), (200,100) lies on the top edge (5), and (200,150) is inside (9).
     */
    private int _determineMouseLocation(float x, float y)
    {
        int regionType = -1;
        if (m_StartPoint != null && m_EndPoint != null)
        {
            // Corners are sorted again here so hit testing still works while a drag has left start
            // below or right of end.
            int sx = m_StartPoint.x < m_EndPoint.x ? m_StartPoint.x : m_EndPoint.x;
            int ex = m_StartPoint.x >= m_EndPoint.x ? m_StartPoint.x : m_EndPoint.x;
            int sy = m_StartPoint.y < m_EndPoint.y ? m_StartPoint.y : m_EndPoint.y;
            int ey = m_StartPoint.y >= m_EndPoint.y ? m_StartPoint.y : m_EndPoint.y;
            int width = ex - sx;
            int height = ey - sy;
            int minLength = width < height ? width : height;
            float percent = m_factor * minLength;

            float leftX = sx - percent;
            float leftOuterX = sx + percent;
            float upY = sy - percent;
            float upOuterY = sy + percent;
            float rightX = ex + percent;
            float rightOuterX = ex - percent;
            float bottomY = ey + percent;
            float bottomOuterY = ey - percent;
            // First check whether outside the envelope
            if (x < leftX || x > rightX || y < upY || y > bottomY)
            {
                regionType = 0;
            }
            // next check corner
            else if (x >= rightOuterX && x <= rightX && y >= bottomOuterY && y <= bottomY)
            { // right bottom corner
                regionType = 2;
            }
            else if (x >= rightOuterX && x <= rightX && y >= upY && y <= upOuterY)
            {
                regionType = 1;
            }
            else if (x >= leftX && x <= leftOuterX && y >= upY && y <= upOuterY)
            {
                regionType = 4;
            }
            else if (x >= leftX && x <= leftOuterX && y >= bottomOuterY && y <= bottomY)
            {
                regionType = 3;
            }
            // next check four edges
            else if (x >= leftOuterX && x <= rightOuterX && y >= bottomOuterY && y <= bottomY)
            {
                regionType = 7;
            }
            else if (x >= rightOuterX && x <= rightX && y >= upOuterY && y <= bottomOuterY)
            {
                regionType = 6;
            }
            else if (x >= leftOuterX && x <= rightOuterX && y >= upY && y <= upOuterY)
            {
                regionType = 5;
            }
            else if (x >= leftX && x <= leftOuterX && y >= upOuterY && y <= bottomOuterY)
            {
                regionType = 8;
            }
            // check whether inside the rectangle
            else if (x >= leftOuterX && x <= rightOuterX && y >= upOuterY && y <= bottomOuterY)
            {
                regionType = 9;
            }
        }
        return regionType;
    }
}
