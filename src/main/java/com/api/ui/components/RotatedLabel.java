package com.api.ui.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * A label whose text reads bottom to top, turned 90 degrees counter-clockwise, for a caption
 * beside a vertical control.
 */
public class RotatedLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public RotatedLabel(String text)
	{
		super(text);
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// Width and height are swapped because the text is turned a quarter turn.
		return new Dimension(size.height, size.width);
	}

	@Override
	public Dimension getMinimumSize()
	{
		// Never squeezed below its size, as a narrower label would cut the text off.
		return getPreferredSize();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// Works on a copy, so the rotation does not reach later painting; the copy is disposed in
		// finally.
		Graphics2D g2 = (Graphics2D)g.create();
		try {
			if (isOpaque()) {
				g2.setColor(getBackground());
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			g2.setFont(getFont());
			g2.setColor(isEnabled() ? getForeground() : getBackground().darker());
			java.awt.FontMetrics fm = g2.getFontMetrics();
			String text = getText();
			if (text == null) {
				return;
			}
			Insets insets = getInsets();
			int textWidth = fm.stringWidth(text);
			// rotate about the origin, then the label's width becomes the text's height
			g2.rotate(-Math.PI / 2);
			// After the -90 degree turn, x runs upward from the bottom edge. With height 100 and
			// text 40 wide, the text runs from 70 up to 30, centred.
			int x = -(getHeight() + textWidth) / 2;
			// The rotated y runs across the width: the line of text is centred between the left
			// and right insets.
			int y = insets.left + (getWidth() - insets.left - insets.right - fm.getHeight()) / 2 + fm.getAscent();
			g2.drawString(text, x, y);
		} finally {
			g2.dispose();
		}
	}
}
