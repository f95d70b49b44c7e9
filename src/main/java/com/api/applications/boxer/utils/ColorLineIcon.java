package com.api.applications.boxer.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * A tool bar icon that shows its current color as a bar under the plain icon (as for a line,
 * crosshair or font color button).
 */
public class ColorLineIcon
{
	private static final int BAR_HEIGHT = 4;

	private final ImageIcon m_NakedIcon;
	private final Color     m_Background;
	private Color           m_Color;
	private ImageIcon       m_ImageIcon;

	public ColorLineIcon(ImageIcon nakedIcon, Color color, Color background)
	{
		m_NakedIcon = nakedIcon;
		m_Background = background;
		setColor(color);
	}

	public void setColor(Color color)
	{
		m_Color = color;
		m_ImageIcon = null;
	}

	/**
	 * @return the plain icon with the color bar drawn over its bottom rows
	 */
	public ImageIcon getImageIcon()
	{
		if (m_ImageIcon == null)
		{
			int width = m_NakedIcon != null && m_NakedIcon.getIconWidth() > 0 ? m_NakedIcon.getIconWidth() : 16;
			int height = m_NakedIcon != null && m_NakedIcon.getIconHeight() > 0 ? m_NakedIcon.getIconHeight() : 16;
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			if (m_Background != null)
			{
				g.setColor(m_Background);
				g.fillRect(0, 0, width, height);
			}
			if (m_NakedIcon != null)
			{
				g.drawImage(m_NakedIcon.getImage(), 0, 0, null);
			}
			if (m_Color != null)
			{
				g.setColor(m_Color);
				g.fillRect(0, height - BAR_HEIGHT, width, BAR_HEIGHT);
			}
			g.dispose();
			m_ImageIcon = new ImageIcon(image);
		}
		return m_ImageIcon;
	}
}
