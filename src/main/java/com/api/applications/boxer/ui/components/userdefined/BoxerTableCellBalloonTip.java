package com.api.applications.boxer.ui.components.userdefined;

import java.awt.Rectangle;

import javax.swing.JTable;

/**
 * A balloon tip pointing at one cell of a table.
 */
@SuppressWarnings("serial")
public class BoxerTableCellBalloonTip extends BoxerBalloonTip
{
	private int m_Row;
	private int m_Column;

	/**
	 * @param table the table
	 * @param caption the caption (may be html)
	 * @param text the text below the caption (may be html)
	 * @param row the row of the cell; -1 points at the table itself
	 * @param column the column of the cell; -1 points at the table itself
	 * @param style the look of the balloon
	 * @param orientation where the balloon sits relative to the attach point
	 * @param attachLocation the point of the cell the tip points at
	 * @param horizontalOffset distance of the tip from the balloon's side
	 * @param verticalOffset height of the tip
	 * @param useCloseButton true to show a close button
	 */
	public BoxerTableCellBalloonTip(JTable table, String caption, String text, int row, int column, BoxerBalloonTipStyle style,
			Orientation orientation, AttachLocation attachLocation, int horizontalOffset, int verticalOffset, boolean useCloseButton)
	{
		// The superclass constructor may already place the balloon while m_Row and m_Column are
		// still 0. That first placement uses cell 0,0 when the table has one.
		super(table, caption, text, style, orientation, attachLocation, horizontalOffset, verticalOffset, useCloseButton);
		m_Row = row;
		m_Column = column;
	}

	/**
	 * Points the balloon at another cell; {@link #refreshLocation()} moves it there.
	 */
	public void setCellPosition(int row, int column)
	{
		// The balloon stays where it is until refreshLocation is called.
		m_Row = row;
		m_Column = column;
	}

	@Override
	protected Rectangle getAttachedRectangle()
	{
		JTable table = (JTable)m_AttachedComponent;
		// A negative or out-of-range cell, for example after rows were removed, points at the
		// whole table instead.
		if ((m_Row < 0) || (m_Column < 0) || (m_Row >= table.getRowCount()) || (m_Column >= table.getColumnCount()))
		{
			return super.getAttachedRectangle();
		}
		// true includes the intercell spacing in the rectangle.
		return table.getCellRect(m_Row, m_Column, true);
	}
}
