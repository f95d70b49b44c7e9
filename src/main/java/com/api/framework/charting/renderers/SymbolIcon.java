package com.api.framework.charting.renderers;

import com.api.framework.charting.IChart;
import com.api.iwl.util.GuiUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 *******************************************************************************
 * A symbol icon.
 */

public class SymbolIcon
	implements Icon
{
	// private static members.

	private static final int					TOTAL_BORDER_PIXELS			= 4;
	/**
	 * Half the border padding sits on each side of the symbol, so with a border of 4 the symbol is
	 * inset 2 pixels from the icon's left and top edges.
	 */
	private static final int					IMAGE_OFFSET				= TOTAL_BORDER_PIXELS / 2;

	// instance members

	private final IChart.ChartSymbolType		m_SymbolType;
	private final int							m_SymbolSize;
	private int									m_IconWidth;
	private int									m_IconHeight;
	private final Color							m_SymbolColor;
	private final Color							m_BackgroundColor;

	/**
	 * Construct a Symbol Icon.
	 *
	 * @param symbolType			The symbol type.
	 * @param symbolSize			The symbol size.
	 * @param theColor				The color of the symbol.
	 * @param backgroundColor		The background color of the symbol, filled shapes.
	 */

	public SymbolIcon(IChart.ChartSymbolType symbolType, int symbolSize, Color theColor, Color backgroundColor)
	{
		m_SymbolType = symbolType;
		m_SymbolSize = symbolSize;
		m_SymbolColor = theColor;
		m_BackgroundColor = backgroundColor;

		// set icon size

		switch (m_SymbolType)
		{
			case SYMBOL_FILLED_CIRCLE:
			case SYMBOL_HOLLOW_CIRCLE:
			case SYMBOL_FILLED_SQUARE:
			case SYMBOL_HOLLOW_SQUARE:
				// Circles and squares fit exactly in the symbol size, so the icon is the symbol
				// size plus the border, e.g. 8 + 4 = 12 pixels square.
				m_IconWidth = m_SymbolSize + TOTAL_BORDER_PIXELS;
				m_IconHeight = m_SymbolSize + TOTAL_BORDER_PIXELS;
				break;
			case SYMBOL_FILLED_UP_TRIANGLE:
			case SYMBOL_HOLLOW_UP_TRIANGLE:
			case SYMBOL_FILLED_DOWN_TRIANGLE:
			case SYMBOL_HOLLOW_DOWN_TRIANGLE:
			case SYMBOL_FILLED_DIAMOND:
			case SYMBOL_HOLLOW_DIAMOND:
				// Triangles and diamonds get one extra pixel, e.g. 8 + 4 + 1 = 13, so their points
				// are not clipped at the icon edge.
				m_IconWidth = m_SymbolSize + TOTAL_BORDER_PIXELS + 1;
				m_IconHeight = m_SymbolSize + TOTAL_BORDER_PIXELS + 1;
				break;
		}
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public synchronized void paintIcon(Component component, Graphics graphics, int x, int y)
	{
		// This cast assumes Swing always paints with a Graphics2D, and it fails with a
		// ClassCastException for any other Graphics.
		Graphics2D g2d = (Graphics2D) graphics;
		GuiUtil.antiAlias(g2d);

		// The icon offset is passed as well as being added to x and y, so the symbol is positioned
		// inside the padded icon area rather than at its corner.
		AbstractChartRenderer.renderSymbol(
			m_SymbolType,
			m_SymbolSize,
			IMAGE_OFFSET,
			m_SymbolColor,
			m_BackgroundColor,
			g2d,
			x + IMAGE_OFFSET,
			y + IMAGE_OFFSET);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getIconWidth()
	{
		return m_IconWidth;
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getIconHeight()
	{
		return m_IconHeight;
	}
}

/**
 * End of file.
 */
