/*
 * Contract for painters that draw over a canvas image: cloning, following the canvas scale, and
 * drawing for given bounds, zoom and z/t indices.
 */
package com.api.ui.renderers;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface ImageOverlayRenderer {
    public Object clone();

    public void setCanvasScale(float canvasScale);


    public void drawOverlay(Graphics2D graphics2D, Rectangle canvasSize,
                            Rectangle canvasVisibleRect, Rectangle imageBounds,
                            double zoomRatio, int zIndex, int tIndex);
}
