package com.api.ui.renderers;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A renderer that draws a text string over the image. Draws just
 * a single string of text at the top, middle or bottom of the image.
 * 
 */
public class TextOverlayRenderer implements ImageOverlayRenderer
{
	/**
	 * Enumeration of Y-position modes.
	 * 
	 */
	public static enum TextYPosition {ALIGN_TOP, ALIGN_CENTER, ALIGN_BOTTOM};
	
	
	/**
	 * Defaults to a bold font, but m_FontSize stays 0 until setFont or setFontSize is called.
	 */
	private Font m_Font = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M1);
	private Color m_FontColor = Color.black;
	private Color m_ShadowColor = Color.white;
	private boolean m_DisplayText = true;
	private String m_Text;
	
	// Font size.
	private int m_FontSize;

	// Vertical text position mode.
	private TextYPosition m_PosY = TextYPosition.ALIGN_CENTER;


	
	/**
	 * Sets the font.
	 * @param pFont Reference to font object.
	 */
	public void setFont(Font pFont)
	{
		m_Font = pFont;
		
		// A null font is accepted here and keeps the old size, but drawOverlay later calls getSize
		// on it and fails.
		if (m_Font != null)
		{
			// Remember this value for later.
			m_FontSize = m_Font.getSize();
		}
	}
	
	
	/**
	 * Sets the font color.
	 * @param pColor Reference a color object.
	 */
	public void setFontColor(Color pColor)
	{
		m_FontColor = pColor;
	}
	

	/**
	 * Sets the color of the shadow background.
	 * @param pColor Reference a color object.
	 */
	public void setShadowColor(Color pColor)
	{
		m_ShadowColor = pColor;
	}
	
	
	/**
	 * Sets whether the text will be displayed.
	 * @param bEnable True to be displayed.
	 */
	public void setDisplayText(boolean bEnable)
	{
		m_DisplayText = bEnable;
	}
	
	
	/**
	 * Sets the text to be displayed in the image data bounds.
	 * @param pString Reference to string.
	 */
	public void setText(String pString)
	{
		m_Text = pString;
	}
	
	
	/**
	 * Y-position of text.
	 * @param nPosY One of ALIGN_TOP, ALIGN_CENTER or ALIGN_BOTTOM.
	 */
	public void setAlignmentY(TextYPosition nPosY)
	{
		m_PosY = nPosY;
	}

	
	/* (non-Javadoc)
	 * @see com.api.ui.renderers.ImageOverlayRenderer#clone()
	 */
	public Object clone()
	{
		// Always returns null, so callers cannot copy this renderer through clone.
		return null;
	}

	
	/**
	 * Sets the font size.
	 * @param nSize Font size.
	 */
	public void setFontSize(int nSize)
	{
		m_FontSize = nSize;

		// Set the text's font size.  
		m_Font = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT).deriveFont((float)m_FontSize);
	}
	

	/**
	 * Returns the font size.
	 * @return Font size.
	 */
	public int getFontSize()
	{
		return m_FontSize;
	}
	
	
	/* (non-Javadoc)
	 * @see com.api.ui.renderers.ImageOverlayRenderer#setCanvasScale(float)
	 */
	public void setCanvasScale(float canvasScale)
	{
		// No-op.
	}

	
	/* (non-Javadoc)
	 * @see com.api.ui.renderers.ImageOverlayRenderer#
	 * 			drawOverlay(java.awt.Graphics2D, java.awt.Rectangle, java.awt.Rectangle, java.awt.Rectangle, double, int, int)
	 */
	public void drawOverlay(Graphics2D g, Rectangle canvasBounds, Rectangle paintBounds, Rectangle extraBounds, double scale, int ox, int oy)
	{
		// Clip rectangle assumed not used. Give that we are filling the entire image bounds, there should never
		//  be a need to use it.
		if (canvasBounds != null && m_DisplayText && m_Text != null && m_Text.length() > 0)
		{
			String pTxt = new String(m_Text);
			int Px1 = canvasBounds.x;
			// Px2 and Py2 are the width and height, not far edges, so nWidth and nHeight subtract
			// the origin from the size.
			int Px2 = canvasBounds.width;
			int Py1 = canvasBounds.y;
			int Py2 = canvasBounds.height;
			int sPosX, sPosY;
			int nTxtWidth;
			
			g.setFont(m_Font);
			
			// Get the text width (in pixels) at the current font size.
			nTxtWidth = g.getFontMetrics().stringWidth(pTxt);
			// The point size stands in for the text height when positioning the baseline.
			int ptSize = m_Font.getSize();
			
			int nWidth = Px2 - Px1;
			int nHeight = Py2 - Py1;
			
			// Get the starting position.
			sPosX = (nWidth - nTxtWidth) / 2;
			// Text wider than the area is pinned to the left edge instead of being centered
			// off-screen.
			if (sPosX < 0)
			{
				sPosX = 0;
			}

			// Get the start vertical (y) position.
			switch (m_PosY)
			{
				case ALIGN_TOP:
					// The baseline is placed one font height plus 10 pixels down, so the text sits
					// fully inside the top.
					sPosY = ptSize + 10;
					break;
				case ALIGN_CENTER:
					sPosY = (nHeight - ptSize) / 2;
					if (sPosY < 0)
					{
						sPosY = 0;
					}
					break;
				case ALIGN_BOTTOM:
					sPosY = Py2 - ptSize;
					break;
				default:
					sPosY = 0;
					break;
			}

			// Shadow.
			g.setColor(m_ShadowColor);
			// The shadow is drawn first, one pixel up and to the left, so the main text paints
			// over it.
			g.drawString(pTxt, sPosX - 1, sPosY - 1);
			
			g.setColor(m_FontColor);			
			g.drawString(pTxt, sPosX, sPosY);
		}
	}

	
}
