package com.api.ui.renderers;

import com.api.image.FiveDImage;
import com.api.ui.components.ImageCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Draws a plus-shaped crosshair over the canvas image at a position given in image pixels, while
 * enabled and an image is present.
 */
public class CrossHairOverlayRenderer implements ImageOverlayRenderer
{
    public static enum CrossHairRenderPlacement
    {
        /** Specifies that the CrossHair is to be rendered at the center of the current 
         * Image pixel corresponding to the crosshair's position. 
         */
        CROSSHAIR_PIXEL_CENTER,

        /** Specifies that the CrossHair is to be rendered at the center of the current 
         * image, meaning that if the current image is of odd dimensions, this is the 
         * center of the current Image pixel corresponding to the crosshair's position. 
         * Otherwise, if the current image is of even dimensions, then the CrossHair will
         * rendered at the intersection between the 4 pixels that exactly compose the center of the image.
         */
        CROSSHAIR_IMAGE_CENTER
    }

    /**
     * In pixels. A size of -1 draws the lines across the whole clip area instead.
     */
    private static final int DEFAULT_CROSSHAIR_SIZE = 15;

    private boolean m_IsEnabled = false;

    private Color m_Color;
    private Stroke m_Style;
    private int m_CrossHairSize;
    private int m_CrossHairPositionX;
    private int m_CrossHairPositionY;

    private ImageCanvas m_ImageCanvas;
    private ActionListener m_CanvasListener;

    private FiveDImage m_QuantitativeImage;

    private CrossHairRenderPlacement m_Placement;


    ////////////////////////////////// Constructor Methods //////////////////////////////////

    public CrossHairOverlayRenderer()
    {
        _init(Color.red, new BasicStroke(2), DEFAULT_CROSSHAIR_SIZE);
    }
    public CrossHairOverlayRenderer(Color color)
    {
        _init(color, new BasicStroke(2), DEFAULT_CROSSHAIR_SIZE);
    }
    public CrossHairOverlayRenderer(Color color, Stroke stroke)
    {
        _init(color, stroke, DEFAULT_CROSSHAIR_SIZE);
    }
    public CrossHairOverlayRenderer(Color color, int crossHairSize)
    {
        _init(color, new BasicStroke(2), crossHairSize);
    }
    public CrossHairOverlayRenderer(Color color, Stroke stroke, int crossHairSize)
    {
        _init(color, stroke, crossHairSize);
    }

    private void _init(Color color, Stroke style, int crossHairSize)
    {
        m_Color = color;
        m_Style = style;
        m_CrossHairSize = crossHairSize;

        m_Placement = CrossHairRenderPlacement.CROSSHAIR_PIXEL_CENTER;

    }


    ////////////////////////////////// Modifier Methods //////////////////////////////////

    /** Sets the CrossHair render placement
     * @param placement crosshair render placement
     */
    public void setRenderPlacement(CrossHairRenderPlacement placement)
    {
        m_Placement = placement;
    }

    /** Gets the current crosshair render placement
     * @return crosshair render placement
     */
    public CrossHairRenderPlacement getRenderPlacement()
    {
        return m_Placement;
    }

    /** Sets the CrossHair rendering color
     * @param color rendering color
     */
    public void setColor(Color color)
    {
        m_Color = color;
    }

    /** Gets the current crosshair rendering color
     * @return rendering color
     */
    public Color getColor()
    {
        return m_Color;
    }

    /** Sets the CrossHair rendering stroke style
     * @param style rendering stroke style
     */
    public void setStrokeStyle(Stroke style)
    {
        m_Style = style;
    }

    /** Gets the current CrossHair rendering stroke style
     * @return rendering stroke style
     */
    public Stroke getStrokeStyle()
    {
        return m_Style;
    }

    /** Sets the CrossHair size
     * @param crossHairSize rendering size
     */
    public void setCrossHairSize(int crossHairSize)
    {
        m_CrossHairSize = crossHairSize;
    }

    /** Gets the current CrossHair size
     * @return rendering size
     */
    public int getCrossHairSize()
    {
        return m_CrossHairSize;
    }

    /** Sets the CrossHair position
     * @param crossHairPositionX rendering position x
     * @param crossHairPositionY rendering position y
     */
    public void setCrosshairPosition(int crossHairPositionX, int crossHairPositionY)
    {
        m_CrossHairPositionX = crossHairPositionX;
        m_CrossHairPositionY = crossHairPositionY;
    }

    /** Gets the CrossHair position x
     * @return rendering position x
     */
    public int getCrosshairPositionX()
    {
        return m_CrossHairPositionX;
    }

    /** Gets CrossHair position y
     * @return rendering position y
     */
    public int getCrosshairPositionY()
    {
        return m_CrossHairPositionY;
    }


    /**
     * Returns null, so callers cloning overlays get no copy of this renderer.
     */
    public Object clone()
    {
        // Not implemented
        return null;
    }

    public void setCanvasScale(float arg0)
    {
        // not used
    }


    /**
     * The listener on the previous canvas is removed first, so a replaced canvas no longer
     * triggers updates here.
     */
    public void setImageCanvas(ImageCanvas canvas)
    {
        // remove old listener
        _removeCanvasListener();

        // set new canvas
        m_ImageCanvas = canvas;

        if(m_ImageCanvas != null)
        {
            // Add Listener so we can refresh on image and constraint changes.
            m_CanvasListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Event 3 resets the position only while the crosshair is enabled; events 4, 7
                    // and 8 always reset it. Any reset discards a position set earlier with
                    // setCrosshairPosition.
                    switch (ae.getID())
                    {
                        // image source changed: only refresh while enabled
                        case 3:
                            if(m_IsEnabled) _setNewCanvas();
                            break;

                        case 4:
                        case 7:
                        case 8:
                            _setNewCanvas();
                            break;

                        default:
                            break;
                    }
                }
            };

            m_ImageCanvas.addActionListener(m_CanvasListener);
        }

        // Runs even when the canvas is null, in which case it returns without clearing the
        // previous image.
        _setNewCanvas();
    }


    private void _removeCanvasListener()
    {
        if(m_ImageCanvas != null && m_CanvasListener != null)
            m_ImageCanvas.removeActionListener(m_CanvasListener);
    }


    private void _setNewCanvas()
    {
        if(m_ImageCanvas == null)
            return;

        m_QuantitativeImage = m_ImageCanvas.getQuantitativeDataImage();

        // attempt to set the crosshair position to the center, if we have an image
        if(m_QuantitativeImage != null)
        {
            int imgWidth = m_QuantitativeImage.getImageWidth();
            int imgHeight = m_QuantitativeImage.getImageHeight();
            // For even sizes the pixel is at the upper left of the center, so a 512x512 image gives
            // (255,255), while a 5x5 image gives its center pixel (2,2). Placing the crosshair at the
            // image center then adds one pixel for even sizes.
            setCrosshairPosition((imgWidth - 1) / 2, (imgHeight - 1) / 2);
        }
    }


    /**Enables or disables the CrossHair rendering. If
     * disabled, the CrossHair will not be rendered
     * @param doRender
     */
    public void setEnabled(boolean doRender)
    {
        m_IsEnabled = doRender;
    }


    public boolean isEnabled()
    {
        return m_IsEnabled;
    }


    public void drawOverlay(Graphics2D g, Rectangle displayBounds, Rectangle imageBounds,
            Rectangle clipBounds, double viewScale, int rotateIndex, int flipMode)
    {
        // Draw the crosshair, if enabled and we have a FiveDImage
        if(m_IsEnabled && m_QuantitativeImage != null)
        {
            // Calculate the offset of the crosshair position in terms of the viewing object
            float halfpixel = (float) (viewScale / 2.0);
            int vpX0 = imageBounds.x;
            int vpY0 = imageBounds.y;

            int centerX = 0;
            int centerY = 0;

            switch(m_Placement)
            {
                case CROSSHAIR_PIXEL_CENTER:
                    // Truncated to int, so with viewScale 4 and offset 0, position 255 gives 1022.
                    centerX = (int) (m_CrossHairPositionX * viewScale + vpX0 + halfpixel);
                    centerY = (int) (m_CrossHairPositionY * viewScale + vpY0 + halfpixel);
                    break;

                case CROSSHAIR_IMAGE_CENTER:
                    // Determine for the x-axis
                    if((m_QuantitativeImage.getImageWidth() & 0x01) == 0x01)
                        // odd - add the half pixel
                        centerX = (int) (m_CrossHairPositionX * viewScale + vpX0 + halfpixel);
                    else
                        // even - just get the scaled crosshair position to the upper left of where the center is.
                        centerX = (int) ((m_CrossHairPositionX + 1) * viewScale + vpX0);

                    // Determine for the y-axis
                    if((m_QuantitativeImage.getImageHeight() & 0x01) == 0x01)
                        // odd - add the half pixel
                        centerY = (int) (m_CrossHairPositionY * viewScale + vpY0 + halfpixel);
                    else
                        // even - just get the scaled crosshair position to the upper left of where the center is.
                        centerY = (int) ((m_CrossHairPositionY + 1) * viewScale + vpY0);

                    break;
            }

            // Draw the horizontal line on the specified colour and stroke
            Stroke origStroke = g.getStroke();

            g.setColor(m_Color);
            g.setStroke(m_Style);

            int x1 = 0;
            int y1 = 0;
            int x2 = 0;
            int y2 = 0;

            // Only the low ends are clamped at 0; the high ends may pass beyond the canvas.
            if(m_CrossHairSize != -1)
            {
                // Size specified, we will draw only the specified line segments of the plus
                int axisOffsetPixels = m_CrossHairSize/2;

                x1 = centerX - axisOffsetPixels;
                if(x1 < 0)
                    x1 = 0;

                x2 = centerX + axisOffsetPixels;
                y1 = centerY - axisOffsetPixels;
                if(y1 < 0)
                    y1 = 0;

                y2 = centerY + axisOffsetPixels;
            }
            else
            {
                // Full length plus axes!
                x1 = clipBounds.x;                          // left bound
                // The minus 1 keeps the line inside the last pixel column and row of the clip.
                x2 = clipBounds.x + clipBounds.width -1;    // right bound
                y1 = clipBounds.y;                          // up bound
                y2 = clipBounds.y + clipBounds.height -1;   // down bound
            }

            // Horizontal line
            g.drawLine(x1, centerY, x2, centerY);

            // Vertical line
            g.drawLine(centerX, y1, centerX, y2);

            // restore
            g.setStroke(origStroke);

        }
    }

}
