/*
 * Paints a single-colour zoom marker of fixed size, whose minimum and preferred size both equal
 * the side length.
 */
package com.api.ui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

//square outline with a filled circle inside
class ZoomSymbol
		extends JComponent {

	private final int m_SideLength;
	private final Color m_LineColor;

	public ZoomSymbol(int sideLength, Color lineColor) {
		m_SideLength = sideLength;
		m_LineColor = lineColor;

		Dimension dim = new Dimension(m_SideLength, m_SideLength);
		this.setMinimumSize(dim);
		this.setPreferredSize(dim);
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		Color prevColor = g2d.getColor();
		g2d.setColor(m_LineColor);
		// drawRect covers width plus one pixel, so the outline spans pixels 0 to side minus 1 and
		// fits the component.
		g2d.drawRect(0, 0, m_SideLength - 1, m_SideLength - 1);

		int fillPadding = 2;
		int loc = fillPadding;
		// The circle is inset by 2 on each side; for example, side 10 gives a 6-pixel circle at
		// (2,2).
		int side = m_SideLength - (2 * fillPadding);
		g2d.fillOval(loc, loc, side, side);
		// The previous colour is restored so later painting with this Graphics is unaffected.
		g2d.setColor(prevColor);
	}

}
