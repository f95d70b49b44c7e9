/*
 * Contract for painters that draw beneath a canvas image, given canvas, visible region, image
 * bounds and zoom.
 */
package com.api.ui.renderers;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface ImageUnderlayRenderer {
    public void drawUnderlay(
        Graphics2D g2d, 
        Rectangle canvasSize, 
        Rectangle canvasVisibleRegion, 
        Rectangle imageBounds, 
        double zoomRatio);
}
