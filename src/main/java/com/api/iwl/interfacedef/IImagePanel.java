/*
 * Contract for a panel that holds a BufferedImage and reports its image, canvas, displayed and
 * view rectangles plus a scale factor.
 */
package com.api.iwl.interfacedef;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public interface IImagePanel
{

public BufferedImage getBufferedImage();

public void setBufferedImage(BufferedImage bufferedImage);

public void updateBufferedImage(BufferedImage bufferedImage);

public void redrawImage();

public Rectangle getBufferedImageBounds();

public Rectangle getDisplayCanvasBounds();

public Rectangle getDisplayedImageBounds();

public Rectangle getImageViewBounds();

public double getScaleFactor();

/**
 * cursorType is a plain int, so its meaning is left to each implementation.
 */
public void setImageCursor(int cursorType);

}
