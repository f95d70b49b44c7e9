/*
 * Thumbnail component that draws a BufferedImage scaled so its longer side is 200 pixels, keeping
 * the aspect ratio. setImage computes the scaled size once and sizes the component to it;
 * paintComponent then draws at the top-left corner using those cached dimensions.
 */
package com.api.ui.panels;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * The PictureIcon is a JComponent to display a small representation of an image.
 * 
 */
class PictureIcon extends JComponent
{
    private static final long serialVersionUID = -1725764901301405562L;
    
    //----------------------------------------------------------------------------------------------
    private BufferedImage m_Image;
    /**
     * Target length in pixels for the image's longer side, and the initial square size of the
     * component.
     */
    private int m_ImageCanvasSize = 200;
    private int m_ScaledWidth;
    private int m_ScaledHeight;
    
    //----------------------------------------------------------------------------------------------
    public PictureIcon() {
        super();
        Dimension canvasDim = new Dimension(m_ImageCanvasSize, m_ImageCanvasSize);
        this.setMaximumSize(canvasDim);
        this.setMinimumSize(canvasDim);
        this.setPreferredSize(canvasDim);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D)g;
        if (m_Image != null) {
            // Nothing is drawn until a non-null image is set; the drawing is stretched to the
            // cached size.
            g2d.drawImage(m_Image, 0, 0, m_ScaledWidth, m_ScaledHeight, null);
        }
    }
    
    //----------------------------------------------------------------------------------------------
    public void setImage(BufferedImage image) {
        m_Image = image;
        // Passing null clears the image but keeps the previous sizes, so the component keeps its
        // area with nothing painted.
        if (m_Image != null) {
            final int width = m_Image.getWidth();
            final int height = m_Image.getHeight();
            
            int scale = width > height ? width : height;
            // Example: a 400x100 image gives scale 400 and factor 2.0, so it is drawn 200x50; a
            // 50x25 image gives factor 0.25 and is enlarged to 200x100.
            double scaleFactor = (double)scale / (double)m_ImageCanvasSize;
            m_ScaledWidth = (int)((double)width / scaleFactor);
            m_ScaledHeight = (int)((double)height / scaleFactor);
            
            final Dimension scaledDim = new Dimension(m_ScaledWidth, m_ScaledHeight);
            this.setMaximumSize(scaledDim);
            this.setMinimumSize(scaledDim);
            this.setPreferredSize(scaledDim);
        }
    }

}
