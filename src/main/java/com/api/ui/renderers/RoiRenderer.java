/*
 * Draws one region-of-interest box over a slice of a five-dimensional image. activate hands over
 * the RoiBox and turns drawing on, while inactivate turns it off but keeps the box. drawOverlay
 * paints only while active, with an image set and a box present. The RoiBox paints itself, given
 * its shape at the current timepoint and z section.
 */
package com.api.ui.renderers;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.geometry.RoiBox;
import com.api.framework.geometry.Shape2D;
import com.api.image.FiveDImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

public class RoiRenderer implements ImageOverlayRenderer {
    private RoiBox m_Roi;
    private boolean m_Active;
    private FiveDImage m_5DImage;
    private Color m_Color;
    private Stroke m_Style;
    private boolean m_RenderDragPoints;

    /**
     * Uses the look-and-feel's standard blue foreground color, a 2-pixel stroke and no drag
     * handles.
     */
    public RoiRenderer() {
        m_Active = false;
        m_Color = Color.red;
        m_Color = IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND);
        m_Style = new BasicStroke(2.0f);
        m_RenderDragPoints = false;
    }

    public RoiRenderer(Color c) {
        m_Active = false;
        m_Color = c;
        m_Style = new BasicStroke(2.0f);
        m_RenderDragPoints = false;
    }

    /**
     * The drag-point flag keeps its field default of false until renderDragControlPoints is
     * called.
     */
    public RoiRenderer(Color c, Stroke s) {
        m_Active = false;
        m_Color = c;
        m_Style = s;
    }

    public void setColor(Color c) {
        m_Color = c;
    }

    public Color getColor() {
        return m_Color;
    }

    public void setStrokeStyle(Stroke s) {
        m_Style = s;
    }

    public Stroke getStrokeStyle() {
        return m_Style;
    }

    public Object clone() {
        return null;
    }

    public void setCanvasScale(float scale) {
    }

    public void set5DImage(FiveDImage image) {
        m_5DImage = image;
    }

    public void activate(RoiBox roi) {
        m_Roi = roi;
        m_Active = true;
    }

    /**
     * The box stays referenced, so a later activate replaces it.
     */
    public void inactivate() {
        m_Active = false;
    }

    public boolean isActive() {
        return m_Active;
    }

    /**
     * The flag is passed to paintRoiBox on every draw, so a change shows on the next repaint.
     */
    public void renderDragControlPoints(boolean flag) {
        m_RenderDragPoints = flag;
    }

    public void drawOverlay(Graphics2D g, Rectangle r, Rectangle r1, Rectangle maxImageExtents, double imageScale, int currentZSection, int currentTimepoint) {
        if (m_Active) {
            if (m_5DImage != null) {
                if (m_Roi == null) {
                    return;
                }
                // get the 3D shape of the roi at the current timepoint, and render only its 2D version at the current z section...
                Shape2D shape = m_Roi.get3DShapeAtTimepoint(currentTimepoint).get2DShapeAtZSection(currentZSection);
                // r1 gives the origin and size that paintRoiBox receives together with the image
                // scale, color, stroke, the sliced shape and the drag-point flag.
                m_Roi.paintRoiBox(g, r1.x, r1.y, r1.width, r1.height, imageScale, m_Color, m_Style, shape, m_RenderDragPoints);
            }
        }
    }
}
