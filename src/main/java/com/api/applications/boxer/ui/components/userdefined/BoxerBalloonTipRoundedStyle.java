package com.api.applications.boxer.ui.components.userdefined;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

/**
 * Balloon tip look with rounded corners, a fill colour and a border line.
 */
public class BoxerBalloonTipRoundedStyle extends BoxerBalloonTipStyle
{
	private final int m_ArcWidth;
	private final int m_ArcHeight;
	private final int m_BorderThickness;
	private final Color m_FillColor;
	private final Color m_BorderColor;

	/**
	 * @param arcWidth horizontal diameter of the rounded corners
	 * @param arcHeight vertical diameter of the rounded corners
	 * @param borderThickness width of the border line and of the padding inside it
	 * @param fillColor the balloon colour
	 * @param borderColor the border line colour
	 */
	public BoxerBalloonTipRoundedStyle(int arcWidth, int arcHeight, int borderThickness, Color fillColor, Color borderColor)
	{
		m_ArcWidth = arcWidth;
		m_ArcHeight = arcHeight;
		m_BorderThickness = borderThickness;
		m_FillColor = fillColor;
		m_BorderColor = borderColor;
	}

	@Override
	public void paintBalloon(Graphics2D g, int width, int height, int tipX, int tipHeight, boolean tipBelow)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The stroke is centred on the outline, so the outline is inset by half the stroke width
		// to keep the whole line inside the component.
		float half = m_BorderThickness / 2.0f;
		// The tip's height is reserved above the body when the tip points up, and below it when
		// the tip points down.
		int bodyTop = tipBelow ? 0 : tipHeight;
		int bodyHeight = height - tipHeight;

		Area shape = new Area(new RoundRectangle2D.Float(half, bodyTop + half, width - m_BorderThickness, bodyHeight - m_BorderThickness, m_ArcWidth, m_ArcHeight));
		// The tip's base is at least 8 pixels wide; with a tipHeight of 12 it is 12 wide.
		int baseHalf = Math.max(tipHeight / 2, 4);
		// The base reaches borderThickness + 1 pixels into the body, so no border line crosses the
		// tip's base in the joined shape. The point stays on the last pixel row.
		Polygon tip = tipBelow
			? new Polygon(new int[] { tipX - baseHalf, tipX, tipX + baseHalf }, new int[] { bodyHeight - m_BorderThickness - 1, height - 1, bodyHeight - m_BorderThickness - 1 }, 3)
			: new Polygon(new int[] { tipX - baseHalf, tipX, tipX + baseHalf }, new int[] { tipHeight + m_BorderThickness + 1, 0, tipHeight + m_BorderThickness + 1 }, 3);
		shape.add(new Area(tip));

		g.setColor(m_FillColor);
		g.fill(shape);
		g.setColor(m_BorderColor);
		g.setStroke(new BasicStroke(m_BorderThickness));
		g.draw(shape);
	}

	@Override
	public Insets getBorderInsets()
	{
		// Keeps the contents clear of the border and the rounded corners. With thickness 1 and arc
		// height 16, the top and bottom padding are 2 + 4 = 6.
		int pad = 2 * m_BorderThickness + m_ArcHeight / 4;
		return new Insets(pad, 2 * m_BorderThickness + m_ArcWidth / 4, pad, 2 * m_BorderThickness + m_ArcWidth / 4);
	}
}
