/*
 * Lets the user pick a rectangular region of interest on the image shown by an IImagePanel, paints
 * it as an undimmed window in a translucent wash with a coloured border, and reports changes to
 * ROIEventListeners. The rectangle is kept as two corner points in image coordinates. mouseMoved
 * sorts the pointer into a location type and sets the cursor, mousePressed uses that type to start
 * a new rectangle or note a grab offset, mouseDragged grows, resizes or moves it, and
 * mouseReleased normalizes it, clips it to the image and notifies. Press, drag and release act
 * only after active() and while the panel holds an image.
 */
package com.api.applications.boxer.ui.overlays;

import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.iwl.event.ROIEvent;
import com.api.iwl.interfacedef.IImageOverlayRenderer;
import com.api.iwl.interfacedef.IImagePanel;
import com.api.iwl.listener.ROIEventListener;
import com.api.iwl.util.CommonUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

public class ImageNavigaterROIOverlayRenderer
  implements IImageOverlayRenderer, ImageMouseListener, ImageMouseMotionListener
{
  /**
   * Slave mode only lets the user move an existing rectangle by dragging its interior; master mode
   * also lets them draw a new one and resize it by edges and corners.
   */
  public static final int ROI_OVERLAY_RENDERER_WORKING_PATTERN_SLAVE = 0;
  public static final int ROI_OVERLAY_RENDERER_WORKING_PATTERN_MASTER = 1;
  private final IImagePanel m_ImagePanel;
  private Point m_StartPoint;
  private Point m_EndPoint;
  private Color m_Color;
  private Stroke m_Stroke;
  /**
   * Fraction of the rectangle's shorter side used as the grab margin around its border in
   * _determineMouseLocation.
   */
  private final float m_factor = 0.05F;
  private boolean m_IsActived = false;
  private boolean m_StartNewROI = false;

  /**
   * Location type from the last mouseMoved: -1 no rectangle or undetermined, 0 outside, 1 to 4 the
   * corners, 5 to 8 the edges, 9 the interior. Only mouseMoved writes it; press and drag read it.
   */
  private int m_MouseCurrentLocationType = -1;

  /**
   * Offset from the start corner to the point where an interior drag began, so a move keeps the
   * rectangle at the same place under the pointer.
   */
  private int m_DeltaX = 0;
  private int m_DeltaY = 0;
  private float m_Alpha = 0.5F;
  private AlphaComposite m_AC = null;

  private Color m_BGColor = Color.GRAY;

  private int m_WorkingPattern = ROI_OVERLAY_RENDERER_WORKING_PATTERN_SLAVE;

  /**
   * Guarded by this object's lock in add and remove; _notifyROIEvent iterates over a clone taken
   * under the same lock.
   */
  private final Vector m_ROIChangeListeners = new Vector<ROIEventListener>();
  /**
   * Last rectangle sent to listeners, used to suppress repeat events with identical bounds.
   */
  private Rectangle m_PreviousROI = null;

  public ImageNavigaterROIOverlayRenderer(IImagePanel aImagePanel)
  {
    this.m_ImagePanel = aImagePanel;

    this.m_Color = Color.ORANGE;
    this.m_Stroke = new BasicStroke(2.0F);

    this.m_AC = AlphaComposite.getInstance(3, m_Alpha);
  }

  public void setWorkingPattern(int aWorkingPattern)
  {
    this.m_WorkingPattern = aWorkingPattern;
  }

  public int getWorkingPattern()
  {
    return this.m_WorkingPattern;
  }

  public float getAlpha()
  {
    return m_Alpha;
  }

  public void setAlpha(float aAlpha)
  {
    this.m_Alpha = aAlpha;
  }

  public Color getBGColor()
  {
    return m_BGColor;
  }

  public void setBGColor(Color aBGColor)
  {
    this.m_BGColor = aBGColor;
  }

  public Color getROIColor()
  {
    return m_Color;
  }

  public void setROIColor(Color aColor)
  {
    this.m_Color = aColor;
  }

  public Stroke getROIStroke()
  {
    return this.m_Stroke;
  }

  public void setROIStroke(Stroke aStroke)
  {
    this.m_Stroke = aStroke;
  }

  /**
   * Clears any rectangle so a new session starts empty; neither this nor deActive repaints or
   * notifies.
   */
  public void active()
  {
    m_IsActived = true;
    m_StartPoint = null;
    m_EndPoint = null;
  }

  public void deActive()
  {
    m_IsActived = false;
    m_StartPoint = null;
    m_EndPoint = null;
  }

  public boolean isActive()
  {
    return m_IsActived;
  }

  /**
   * Stores the start corner at (x, y) and the end corner at (x + width, y + height), so resize
   * handles line up for a positive-sized rectangle. Sets state only: no redraw and no listener
   * event.
   */
  public void setROI(Rectangle aROI)
  {
    if (aROI != null)
    {
      m_StartPoint = new Point(aROI.x, aROI.y);
      m_EndPoint = new Point(aROI.x + aROI.width,
          aROI.y + aROI.height);
    }
    else
    {
      m_StartPoint = null;
      m_EndPoint = null;
    }
  }

  /**
   * Normalizes the two corners whatever their order, e.g. start (50,40) and end (20,10) give
   * Rectangle(20,10,30,30). Returns null while either corner is unset.
   */
  public Rectangle getROI()
  {
    if ((m_StartPoint != null) && (m_EndPoint != null))
    {
      int x = m_StartPoint.x <= m_EndPoint.x ? m_StartPoint.x
          : m_EndPoint.x;
      int y = m_StartPoint.y <= m_EndPoint.y ? m_StartPoint.y
          : m_EndPoint.y;
      int width = Math.abs(m_StartPoint.x - m_EndPoint.x);
      int height = Math.abs(m_StartPoint.y - m_EndPoint.y);

      return new Rectangle(x, y, width, height);
    }
    else
    {
      return null;
    }
  }

  /**
   * Listeners receive ROIChanged from _notifyROIEvent on the thread that delivers the mouse
   * events.
   */
  public synchronized void addROIEventListener(ROIEventListener aROIEventListener)
  {
    m_ROIChangeListeners.addElement(aROIEventListener);
  }

  public synchronized void removeROIEventListener(ROIEventListener aROIEventListener)
  {
    m_ROIChangeListeners.removeElement(aROIEventListener);
  }

  public int getZPriority()
  {
    return DEFAULT_ZPRIORITY;
  }

  /**
   * Paints only when a rectangle and an image both exist; leaves the clip, composite, colour and
   * stroke of g2D changed on return.
   */
  public void drawOverlay(Graphics2D g2D, Rectangle panelSize, Rectangle imageBounds, Rectangle clipRect, double zoomFactor)
  {
    if ((m_StartPoint != null) && (m_EndPoint != null)
        && (m_ImagePanel.getBufferedImage() != null))
    {
      // First washes the whole panel with the background colour through the translucent composite,
      // then switches to an opaque source composite for the window and border.
      g2D.setColor(m_BGColor);
      g2D.setClip(0, 0, panelSize.width, panelSize.height);
      g2D.setComposite(m_AC);
      g2D.fill3DRect(0, 0, panelSize.width, panelSize.height, false);
      g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 1f));

      int x = m_StartPoint.x <= m_EndPoint.x ? m_StartPoint.x
          : m_EndPoint.x;
      int y = m_StartPoint.y <= m_EndPoint.y ? m_StartPoint.y
          : m_EndPoint.y;
      int width = Math.abs(m_StartPoint.x - m_EndPoint.x);
      int height = Math.abs(m_StartPoint.y - m_EndPoint.y);

      // Maps image coordinates to panel coordinates: with imageBounds.x 50, zoom 2 and ROI x 10,
      // the window starts at panel x 70.
      x = (int) (imageBounds.x + x * zoomFactor);
      y = (int) (imageBounds.y + y * zoomFactor);
      width = (int) (width * zoomFactor);
      height = (int) (height * zoomFactor);

      // Clipping to the window and redrawing the full scaled image makes only the selected area
      // show through the wash at full strength.
      g2D.setClip(x, y, width, height);

      g2D.drawImage(m_ImagePanel.getBufferedImage(), imageBounds.x,
          imageBounds.y, imageBounds.width, imageBounds.height, null);

      g2D.setColor(m_Color);
      g2D.setStroke(m_Stroke);

      // Clip widened again before drawing the border, since a stroke centred on the window edge
      // would otherwise lose its outer half.
      g2D.setClip(0, 0, panelSize.width, panelSize.height);

      g2D.drawRect(x, y, width, height);
    }
  }

  public void mouseClicked(ImageMouseEvent aImageMouseEvent)
  {
  }

  /**
   * Clears the new-rectangle flag first, so a press that starts nothing cannot let a later drag or
   * release reuse a stale one.
   */
  public void mousePressed(ImageMouseEvent aImageMouseEvent)
  {
    m_StartNewROI = false;
    if ((m_IsActived)
        && (m_ImagePanel.getBufferedImage() != null))
    {
      if (m_WorkingPattern == ROI_OVERLAY_RENDERER_WORKING_PATTERN_MASTER)
      {
        // Pressing outside the rectangle, or with none, anchors a new one at the press point; the
        // old end corner stays until the first drag or the release replaces it.
        if ((m_MouseCurrentLocationType == -1)
            || (m_MouseCurrentLocationType == 0))
        {
          m_StartNewROI = true;
          m_StartPoint = new Point(aImageMouseEvent.getImageX(),
              aImageMouseEvent.getImageY());
        }
        else if (m_MouseCurrentLocationType == 9)
        {
          // Interior press: keeps the pointer's offset from the start corner for use by
          // mouseDragged.
          m_DeltaX = (aImageMouseEvent.getImageX() - m_StartPoint.x);
          m_DeltaY = (aImageMouseEvent.getImageY() - m_StartPoint.y);
        }
      }
      else if (m_MouseCurrentLocationType == 9)
      {
        m_DeltaX = (aImageMouseEvent.getImageX() - m_StartPoint.x);
        m_DeltaY = (aImageMouseEvent.getImageY() - m_StartPoint.y);
      }
    }
  }

  /**
   * Ends any edit in either mode. Nothing happens unless both corners are set, so a press and
   * release with no drag after active() leaves no rectangle.
   */
  public void mouseReleased(ImageMouseEvent aImageMouseEvent)
  {
    if ((m_IsActived)
        && (m_ImagePanel.getBufferedImage() != null))
    {
      if ((m_StartPoint != null) && (m_EndPoint != null))
      {
        // A freshly drawn rectangle takes its end corner from the release point; for moves and
        // resizes the corners already hold the final values.
        if (m_StartNewROI)
        {
          m_EndPoint = new Point(aImageMouseEvent.getImageX(),
              aImageMouseEvent.getImageY());
        }

        int x = m_StartPoint.x <= m_EndPoint.x ? m_StartPoint.x
            : m_EndPoint.x;
        int y = m_StartPoint.y <= m_EndPoint.y ? m_StartPoint.y
            : m_EndPoint.y;
        int width = Math.abs(m_StartPoint.x - m_EndPoint.x);
        int height = Math.abs(m_StartPoint.y - m_EndPoint.y);

        Rectangle selectedROI = new Rectangle(x, y, width, height);

        int imageWidth = m_ImagePanel.getBufferedImage().getWidth();
        int imageHeight = m_ImagePanel.getBufferedImage().getHeight();
        Rectangle imageRectangle = new Rectangle(0, 0, imageWidth,
            imageHeight);

        // Clips to the image. With a 100x100 image, corners (-5,-5) and (20,30) give (0,0,20,30).
        // With no overlap, Rectangle.intersection yields a negative size and the rectangle is
        // cleared. A zero-size result is kept.
        selectedROI = selectedROI.intersection(imageRectangle);
        if ((selectedROI.width < 0) || (selectedROI.height < 0))
        {
          m_StartPoint = null;
          m_EndPoint = null;
        }
        else
        {
          // Stores the corners in normalized order, start top-left and end bottom-right, which the
          // resize cases in mouseDragged depend on.
          m_StartPoint = new Point(selectedROI.x, selectedROI.y);
          m_EndPoint = new Point(selectedROI.x + selectedROI.width,
              selectedROI.y + selectedROI.height);
        }

        m_ImagePanel.redrawImage();

        _notifyROIEvent();
      }
    }
    m_StartNewROI = false;
  }

  public void mouseEntered(ImageMouseEvent aImageMouseEvent)
  {
  }

  public void mouseExited(ImageMouseEvent aImageMouseEvent)
  {
  }

  /**
   * Master mode applies all drags and always repaints. Slave mode only handles interior moves and
   * repaints just then. Resizes and new rectangles notify only on release, but moves notify at
   * every step.
   */
  public void mouseDragged(ImageMouseEvent aImageMouseEvent)
  {
    if ((m_IsActived)
        && (m_ImagePanel.getBufferedImage() != null))
    {
      if (m_WorkingPattern == ROI_OVERLAY_RENDERER_WORKING_PATTERN_MASTER)
      {
        if (m_StartNewROI)
        {
          m_EndPoint = new Point(aImageMouseEvent.getImageX(),
              aImageMouseEvent.getImageY());
        }
        else
        {
          // Resize and move read the constrained image position, while drawing a new rectangle
          // uses the plain image position.
          int x = aImageMouseEvent.getConstrainedImageX();
          int y = aImageMouseEvent.getConstrainedImageY();

          // Each corner or edge type rewrites only the coordinates of that side, e.g. type 1, the
          // top-right corner, sets the start y and the end x.
          if (m_MouseCurrentLocationType == 1)
          {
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
            // Moves the rectangle by the pointer minus the grab offset, keeping its width and
            // height.
            int newX = x - m_DeltaX;
            int newY = y - m_DeltaY;
            int width = m_EndPoint.x - m_StartPoint.x;
            int height = m_EndPoint.y - m_StartPoint.y;
            int newEndX = newX + width;
            int newEndY = newY + height;
            int imageWidth = m_ImagePanel.getBufferedImage().getWidth();
            int imageHeight = m_ImagePanel.getBufferedImage().getHeight();

            // The end corner must stay strictly below the image size. With width 100, rectangle
            // width 30 and offset 10, pointer x 75 gives 65 to 95 and moves; pointer x 85 gives
            // end 105, so only the vertical move is applied. If both axes are out, nothing moves.
            if ((newX >= 0) && (newEndX < imageWidth)
                && (newY >= 0) && (newEndY < imageHeight))
            {
              m_StartPoint.x = newX;
              m_StartPoint.y = newY;
              m_EndPoint.x = newEndX;
              m_EndPoint.y = newEndY;

              _notifyROIEvent();
            }
            else if (((newX < 0) || (newEndX >= imageWidth))
                && (newY >= 0) && (newEndY < imageHeight))
            {
              m_StartPoint.y = newY;
              m_EndPoint.y = newEndY;

              _notifyROIEvent();
            }
            else if (((newY < 0) || (newEndY >= imageHeight))
                && (newX >= 0) && (newEndX < imageWidth))
            {
              m_StartPoint.x = newX;
              m_EndPoint.x = newEndX;

              _notifyROIEvent();
            }
          }
        }

        m_ImagePanel.redrawImage();
      }
      else
      {
        // Same move logic as the master interior case, with the repaint inside the branch.
        if ((m_MouseCurrentLocationType == 9))
        {
          int x = aImageMouseEvent.getConstrainedImageX();
          int y = aImageMouseEvent.getConstrainedImageY();

          int newX = x - m_DeltaX;
          int newY = y - m_DeltaY;
          int width = m_EndPoint.x - m_StartPoint.x;
          int height = m_EndPoint.y - m_StartPoint.y;
          int newEndX = newX + width;
          int newEndY = newY + height;
          int imageWidth = m_ImagePanel.getBufferedImage().getWidth();
          int imageHeight = m_ImagePanel.getBufferedImage().getHeight();

          if ((newX >= 0) && (newEndX < imageWidth) && (newY >= 0)
              && (newEndY < imageHeight))
          {
            m_StartPoint.x = newX;
            m_StartPoint.y = newY;
            m_EndPoint.x = newEndX;
            m_EndPoint.y = newEndY;

            _notifyROIEvent();
          }
          else if (((newX < 0) || (newEndX >= imageWidth))
              && (newY >= 0) && (newEndY < imageHeight))
          {
            m_StartPoint.y = newY;
            m_EndPoint.y = newEndY;

            _notifyROIEvent();
          }
          else if (((newY < 0) || (newEndY >= imageHeight))
              && (newX >= 0) && (newEndX < imageWidth))
          {
            m_StartPoint.x = newX;
            m_EndPoint.x = newEndX;

            _notifyROIEvent();
          }

          m_ImagePanel.redrawImage();
        }
      }
    }
  }

  /**
   * Runs whether or not the renderer is active, so the location type and cursor are kept current
   * even before active().
   */
  public void mouseMoved(ImageMouseEvent aImageMouseEvent)
  {
    if (m_ImagePanel.getBufferedImage() != null)
    {
      if (CommonUtil.mouseIsInsideImage(aImageMouseEvent))
      {
        // FindMouseLocationType.
        m_MouseCurrentLocationType = _determineMouseLocation(
            aImageMouseEvent.getImageX(),
            aImageMouseEvent.getImageY());

        // Each location type maps to its own cursor code in master mode; slave mode only
        // distinguishes the interior from the rest.
        if (m_WorkingPattern == ROI_OVERLAY_RENDERER_WORKING_PATTERN_MASTER)
        {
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
          if (m_MouseCurrentLocationType == 9)
          {
            m_ImagePanel.setImageCursor(4);
          }
          else
          {
            m_ImagePanel.setImageCursor(2);
          }
        }
      }
      else
      {
        // Pointer off the image gets a separate cursor but leaves the location type at its last
        // value.
        m_ImagePanel.setImageCursor(0);
      }
    }
  }

  /**
   * Classifies a point against the rectangle plus a margin band on each side of its border.
   */
  private int _determineMouseLocation(float aX, float aY)
  {
    int locationType = -1; // -1: Undetermined.

    if ((m_StartPoint != null) && (m_EndPoint != null))
    {
      int minX = m_StartPoint.x < m_EndPoint.x ? m_StartPoint.x
          : m_EndPoint.x;
      int maxX = m_StartPoint.x >= m_EndPoint.x ? m_StartPoint.x
          : m_EndPoint.x;
      int minY = m_StartPoint.y < m_EndPoint.y ? m_StartPoint.y
          : m_EndPoint.y;
      int maxY = m_StartPoint.y >= m_EndPoint.y ? m_StartPoint.y
          : m_EndPoint.y;

      int width = maxX - minX;
      int height = maxY - minY;

      // Margin is 5% of the shorter side: for a 100x40 rectangle at (10,20) it is 2, so the
      // top-right corner zone spans x 108 to 112 and y 18 to 22.
      int shortBorder = width < height ? width : height;
      float marginWidth = shortBorder * m_factor;

      float outMinX = minX - marginWidth;
      float inMinX = minX + marginWidth;

      float outMinY = minY - marginWidth;
      float inMinY = minY + marginWidth;

      float outMaxX = maxX + marginWidth;
      float inMaxX = maxX - marginWidth;

      float outMaxY = maxY + marginWidth;
      float inMaxY = maxY - marginWidth;

      // Checks run in order: outside first, then the four corner zones, then the four edges, then
      // the interior. So where zones overlap at their bounds, a corner wins over an edge and an
      // edge over the interior.
      if ((aX < outMinX) || (aX > outMaxX) || (aY < outMinY)
          || (aY > outMaxY))
      {
        locationType = 0; // Outside.
      }
      else if ((aX >= inMaxX) && (aX <= outMaxX)
          && (aY >= inMaxY) && (aY <= outMaxY))
      {
        locationType = 2;
      }
      else if ((aX >= inMaxX) && (aX <= outMaxX)
          && (aY >= outMinY) && (aY <= inMinY))
      {
        locationType = 1;
      }
      else if ((aX >= outMinX) && (aX <= inMinX)
          && (aY >= outMinY) && (aY <= inMinY))
      {
        locationType = 4;
      }
      else if ((aX >= outMinX) && (aX <= inMinX)
          && (aY >= inMaxY) && (aY <= outMaxY))
      {
        locationType = 3;
      }
      else if ((aX >= inMinX) && (aX <= inMaxX)
          && (aY >= inMaxY) && (aY <= outMaxY))
      {
        locationType = 7;
      }
      else if ((aX >= inMaxX) && (aX <= outMaxX)
          && (aY >= inMinY) && (aY <= inMaxY))
      {
        locationType = 6;
      }
      else if ((aX >= inMinX) && (aX <= inMaxX)
          && (aY >= outMinY) && (aY <= inMinY))
      {
        locationType = 5;
      }
      else if ((aX >= outMinX) && (aX <= inMinX)
          && (aY >= inMinY) && (aY <= inMaxY))
      {
        locationType = 8;
      }
      else if ((aX >= inMinX) && (aX <= inMaxX)
          && (aY >= inMinY) && (aY <= inMaxY))
      {
        locationType = 9;
      }
      else
      {
        // Reached only by points that fall between zones, which the pointer rarely lands on.
        locationType = -1; // Undetermined.
      }
    }

    return locationType;
  }

  /**
   * Sends the current rectangle to every listener unless it equals the last one sent. If either is
   * null the value counts as changed, so clearing the rectangle also fires an event.
   */
  private void _notifyROIEvent()
  {
    Rectangle currentROI = getROI();
    boolean hasValueChanged = true;

    if ((m_PreviousROI != null) && (currentROI != null)
        && (m_PreviousROI.x == currentROI.x)
        && (m_PreviousROI.y == currentROI.y)
        && (m_PreviousROI.width == currentROI.width)
        && (m_PreviousROI.height == currentROI.height))
    {
      hasValueChanged = false;
    }

    if (hasValueChanged)
    {
      // Recorded before dispatch, so a listener that triggers another notification sees the new
      // value as already sent.
      m_PreviousROI = currentROI;
    }

    if ((m_ROIChangeListeners.size() > 0) && (hasValueChanged))
    {
      Vector clonedListeners = null;

      // Cloning under the lock lets listeners add or remove themselves during dispatch without
      // disturbing this loop.
      synchronized (this)
      {
        clonedListeners = (Vector) (m_ROIChangeListeners.clone());
      }

      // The event names the image panel as its source, not this renderer, and carries the
      // normalized rectangle or null.
      ROIEvent event = new ROIEvent(m_ImagePanel, ROIEvent.EID_ROI_POSITION_CHANGED, currentROI);

      int size = clonedListeners.size();
      for (int i = 0; i < size; i++)
      {
        ((ROIEventListener) (clonedListeners.elementAt(i)))
            .ROIChanged(event);
      }
    }
  }
}
