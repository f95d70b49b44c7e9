package com.api.iwl.interfacedef;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface IImageOverlayRenderer
{
/**
 * Default value for getZPriority.
 */
public static final int DEFAULT_ZPRIORITY = 10;

public int getZPriority();

//----------------------------------------------------------------------------
// Draws the overlay utilizing the supplied graphics content, at the canvas size.
// The frame size is the size of the image as displayed on the screen (including any zoom)
// The cursor is where the mouse pointer currently is (canvas coordinates)
// zoomFactor: 2 -> image has been zoomed by 200%. 0.5 -> image has been reduced by 50%
public void drawOverlay(Graphics2D g2,
					    Rectangle clipFrame,
					    Rectangle canvasSize,
						Rectangle canvasCursor,
					    double zoomFactor);

}
