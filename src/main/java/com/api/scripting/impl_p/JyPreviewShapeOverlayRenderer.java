/*
 * Draws the outline of each shape in a shape model onto a preview image, using the model's color
 * and a 2-pixel stroke. Each shape is in image coordinates and is mapped into the image
 * rectangle's on-screen pixel space before it is drawn.
 */
package com.api.scripting.impl_p;

import com.api.scripting.IJyPreviewOverlayRenderer;
import com.api.scripting.IJyShapeModel;
import com.api.ui.renderers.ImageOverlayRenderer;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * Draws the IJyShapeModel on a preview image.
 */
public class JyPreviewShapeOverlayRenderer
        implements
            ImageOverlayRenderer,
            IJyPreviewOverlayRenderer {
    private IJyShapeModel m_Model;

    public JyPreviewShapeOverlayRenderer(IJyShapeModel model) {
        m_Model = model;
    }

    public Object clone() {
        return null;
    }

    public void setCanvasScale(float d) {
    }

    public void drawOverlay(Graphics2D g2, Rectangle pageLocation_pixel,
                            Rectangle imageRect_pixel, Rectangle host_pixel,
                            double theta, int pageWidth, int pageHeight) {
        // Draws on a copy of the graphics context, so the color and stroke set here do not change
        // the caller's context.
        Graphics2D g3 = (Graphics2D) g2.create();
        g3.setColor(m_Model.getColor());
        g3.setStroke(new BasicStroke(2.0f));

        // The transform is applied to the shapes rather than to the graphics context, so the
        // stroke stays 2 pixels wide at any zoom level.
        AffineTransform zoom = new AffineTransform();
        zoom.translate(imageRect_pixel.x, imageRect_pixel.y);
        // Because the translate comes before the scale, a point (x, y) maps to (imageRect.x +
        // theta*x, imageRect.y + theta*y). For example, with theta 0.5 and the rectangle at (10,
        // 20), the point (100, 40) lands at (60, 40).
        zoom.scale(theta, theta);
        for (Shape shape : m_Model.getShapes()) {
            g3.draw(zoom.createTransformedShape(shape));
        }
    }
}
