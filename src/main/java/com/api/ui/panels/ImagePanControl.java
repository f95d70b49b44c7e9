/*
 * Draws a thumbnail-sized outline of the image shown in a linked ImagePanel, scaled to fit within
 * the maximum width and height, with a filled yellow box marking the part of the image the canvas
 * currently shows. Call setImagePanel before updateImageThumbnail, because updateImageThumbnail
 * reads the canvas that setImagePanel caches. updateImageThumbnail computes m_ScaleFactor and the
 * box, and the mouse handlers divide by that same factor to turn a click or drag back into image
 * pixels. The panel is then re-centred there, repainted and the box recomputed.
 */
package com.api.ui.panels;

import com.api.image.FiveDImage;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

/**
		A class to display a navigable image thumbnail with zoom and scrolling indicated.
	*/
class ImagePanControl extends JComponent {
    private final Color m_LineColor;
    private final int m_MaxWidth, m_MaxHeight;
    private int m_ImageIconWidth, m_ImageIconHeight;
    /**
     * Thumbnail pixels per image pixel, set only when updateImageThumbnail finds an image; the
     * mouse handlers divide by it to map clicks back to image pixels.
     */
    private float m_ScaleFactor;

    /**
     * View box in thumbnail pixels; width and height count both end pixels, so x1 = 37 to x2 = 62
     * gives width 26.
     */
    private int m_CanvasIconX1,	m_CanvasIconY1,	m_CanvasIconWidth, m_CanvasIconHeight;
    private ImagePanel m_ImagePanel;
    private ImageCanvas m_ImageCanvas;

	public ImagePanControl(int maxWidth, int maxHeight,	Color lineColor) {
		m_LineColor = lineColor;
		m_MaxWidth = maxWidth;
		m_MaxHeight = maxHeight;

        // Add selection listener
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int x = e.getX();
                int y = e.getY();

                // Transform to original coordinates
                x = (int) (x / m_ScaleFactor);
                y = (int) (y / m_ScaleFactor);
				
                if (m_ImagePanel != null) {
                    m_ImagePanel.setImageCenterPoint(x, y);
                    // false repaints the existing rendering instead of reloading from the image
                    // source, which keeps dragging cheap.
                    m_ImagePanel.refresh(false);
                    // Recomputes the yellow box so it follows the new centre.
                    updateImageThumbnail();
                }
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                int x = e.getX(), y = e.getY();

                // Transform to original coordinates
                x = (int) (x / m_ScaleFactor);
                y = (int) (y / m_ScaleFactor);
                if (m_ImagePanel != null) {
                    m_ImagePanel.setImageCenterPoint(x, y);
                    m_ImagePanel.refresh(false);
                    updateImageThumbnail();
                }
            }
        });
    }

    /**
     * Only caches the canvas; the thumbnail keeps its old geometry until updateImageThumbnail is
     * called.
     */
    public void setImagePanel(ImagePanel imagePanel) {
        m_ImagePanel = imagePanel;
        if (m_ImagePanel != null) {
            m_ImageCanvas = m_ImagePanel.getImageCanvas();
        } else {
            m_ImageCanvas = null;
        }
    }

	public void updateImageThumbnail() {
		boolean imageValid = false;
		if (m_ImageCanvas != null) {
			// Calculate the scaling needed
			int nW = m_ImageCanvas.getCanvasWidth();
			int nH = m_ImageCanvas.getCanvasHeight();
			FiveDImage img = m_ImageCanvas.get5DImage();		
			if (img != null) {

                // Get image origin (centre of the displayed image part)
				float nX = m_ImageCanvas.getImagePositionX();
				float nY = m_ImageCanvas.getImagePositionY();

                // Calculate a suitable scaling for the thumbnail panel

                int iW = img.getImageWidth();
				int iH = img.getImageHeight();

				float zoom1 = (float) m_MaxWidth  / (float) iW;
				float zoom2 = (float) m_MaxHeight / (float) iH;

				// The smaller ratio makes both sides fit: a 400x200 image in 100x100 gives 0.25
				// and 0.5, so 0.25 is used and the icon is 100x50.
				m_ScaleFactor = zoom1;
				if (zoom2 < zoom1) {
					m_ScaleFactor = zoom2;
				}

				// Set new panel size
				m_ImageIconWidth  = (int) (iW * m_ScaleFactor);
				m_ImageIconHeight = (int) (iH * m_ScaleFactor);

                // Get the scale factor
                float fZ = m_ImageCanvas.getScaleFactor();
                // Half the visible extent in image pixels: a 200-pixel-wide canvas at zoom 2 shows
                // 100 image pixels, so halfWidth is 50.
                float halfWidth  = ((float) nW / fZ) / 2.0F;
                float halfHeight = ((float) nH / fZ) / 2.0F;

				// Calculate zoom box
				int x1, x2;
				int y1, y2;

				// Centre x 200 with halfWidth 50 and scale 0.25 gives x1 = 37 and x2 = 62.
				x1 = (int) ((nX - halfWidth)  * m_ScaleFactor);
				x2 = (int) ((nX + halfWidth)  * m_ScaleFactor);
				// Clamping keeps the box inside the icon when the view extends past an image edge
				// or the image is smaller than the canvas.
				if (x1 < 0) {
					x1 = 0;
				}
				if (x2 > (m_ImageIconWidth-1)) {
					x2 = m_ImageIconWidth - 1;
				}

				y1 = (int) ((nY - halfHeight) * m_ScaleFactor);
				y2 = (int) ((nY + halfHeight) * m_ScaleFactor);
				if (y1 < 0) {
					y1 = 0;
				}
				if (y2 > (m_ImageIconHeight-1)) {
					y2 = (m_ImageIconHeight - 1);
				}

				m_CanvasIconX1 = x1;
				m_CanvasIconY1 = y1;
				m_CanvasIconWidth =  x2 - x1 + 1;
				m_CanvasIconHeight = y2 - y1 + 1;

				imageValid = true;
			}
		}

		// With no canvas or no image, the control takes its maximum size and the box fills all of
		// it.
		if (!imageValid) {
			m_ImageIconWidth = m_MaxWidth;
			m_ImageIconHeight = m_MaxHeight;
			m_CanvasIconX1 = 0;
			m_CanvasIconY1 = 0;
			m_CanvasIconWidth = m_MaxWidth;
			m_CanvasIconHeight = m_MaxHeight;
		}

		// Resize panel
		Dimension d = new Dimension(m_ImageIconWidth, m_ImageIconHeight);
		// All four sizes are set so a layout manager can neither stretch nor shrink the control
		// away from the icon size.
		setPreferredSize(d);
		setMaximumSize(d);
		setMinimumSize(d);
		setSize(d);
		validate();

		repaint();
	}

	/**
		Paint the thumbnail image.
	*/
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        // Setup rendering
        Color c = g2.getColor();

        // Paint the outline of the image
        g2.setColor(m_LineColor);
        // drawRect covers width + 1 pixels, so subtracting 1 keeps the outline inside the
        // component.
        g2.drawRect(0, 0, m_ImageIconWidth - 1, m_ImageIconHeight - 1);

        g2.setColor(Color.yellow);

        // Paint the area being viewed
        g2.fillRect(m_CanvasIconX1, m_CanvasIconY1, m_CanvasIconWidth,	m_CanvasIconHeight);
		
        g2.setColor(c);
    }
}
