package com.api.framework.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a Color cell as a swatch, lowering the bevel for selected cells. One label is reused for
 * every cell, so each call resets border and background.
 */
public class ColorSwatchCellRenderer extends JLabel implements TableCellRenderer
{
	// Bevel borders we use
	private static final Border RAISED_BORDER = new BevelBorder(BevelBorder.RAISED);
	private static final Border LOWERED_BORDER = new BevelBorder(BevelBorder.LOWERED);

	public ColorSwatchCellRenderer()
	{
		super();
		setOpaque(true);
		setBorder(RAISED_BORDER);
	}

	public Component getTableCellRendererComponent(JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		// Get the specific color value
		Color color = (Color)value;

		// Change the border depending on whether the cell is selected or not
		if (isSelected == true)
			setBorder(LOWERED_BORDER);
		else
			setBorder(RAISED_BORDER);

		// And change the backround of the swatch to the selected color
		setBackground(color);

		return this;
	}
}
