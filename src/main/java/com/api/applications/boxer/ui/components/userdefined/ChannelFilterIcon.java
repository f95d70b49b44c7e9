/*
 * Paints two filled 14-pixel circles side by side, the excitation color first and the emission
 * color second, centered vertically on the host component. A missing color is painted white.
 */
package com.api.applications.boxer.ui.components.userdefined;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

public class ChannelFilterIcon implements Icon {
	private final static int m_PrefSize = 14;
	Color m_ExColor = null, m_EmColor = null;

	public ChannelFilterIcon(Color excitationColor, Color emissionColor) {
		m_ExColor = excitationColor;
		m_EmColor = emissionColor;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		
		Graphics2D g2d = (Graphics2D) g;
		
		// A null color is replaced with white and stored in the field, so every later paint also
		// uses white.
		if (m_ExColor == null) {
			m_ExColor =  Color.WHITE;
		}
		if (m_EmColor == null) {
			m_EmColor =  Color.WHITE;
		}

		// The x and y arguments are ignored. The circles sit at x=4 and x=20, and y is centered
		// with integer division; for example, a height of 28 gives (28-14)/2 = 7.
		Ellipse2D.Double outer = new Ellipse2D.Double(4, (c.getHeight() - m_PrefSize) / 2, m_PrefSize, m_PrefSize);

		g2d.setColor(m_ExColor);
		g2d.fill(outer);
		
		g2d.setColor(m_EmColor);
		g2d.fill(new Ellipse2D.Double(20, (c.getHeight() - m_PrefSize) / 2, m_PrefSize, m_PrefSize));

	}

	@Override
	public int getIconWidth() {
		return 32;
	}

	@Override
	public int getIconHeight() {
		return m_PrefSize;
	}
}
