/*
 * Contract for painting an overlay onto a plain AWT Graphics.
 */
package com.api.ui.renderers;

import java.awt.Graphics;

public interface OverlayRenderer {
    void drawOverlay(Graphics g);
}
