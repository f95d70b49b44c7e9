package com.api.framework.table;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This is an extension of JTable which allows the program to
 * set different colors for alternate rows in the JTable.
 */

public class ColoredLineTable extends JTable
{
	/**
	 * This is a color which will be rendered for alternate
	 * rows in the JTable.
	 */

	private Color m_AltLineColor;

	public ColoredLineTable()
	{
		super();
		_init();
	}

	public ColoredLineTable(TableModel dm)
	{
		super(dm);
		_init();
	}

	public ColoredLineTable(TableModel dm, TableColumnModel cm)
	{
		super(dm, cm);
		_init();
	}

	public ColoredLineTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm)
	{
		super(dm, cm, sm);
		_init();
	}

	public ColoredLineTable(int numRows, int numColumns)
	{
		super(numRows, numColumns);
		_init();
	}

	public ColoredLineTable(Vector rowData, Vector columnNames)
	{
		super(rowData, columnNames);
		_init();
	}

	public ColoredLineTable(Object[][] rowData, Object[] columnNames)
	{
		super(rowData, columnNames);
		_init();
	}

	private void _init()
	{
		// Set the default (light blue color).
		m_AltLineColor = new Color(200, 230, 255);
	}

	public void setAlternateColor(Color thisColor)
	{
		m_AltLineColor = thisColor;
	}

	public Color getAlternateColor()
	{
		return m_AltLineColor;
	}

	/**
	 * Even rows use the table background and odd rows the alternate colour, so row 0 is plain.
	 * Selected cells keep the selection colours from super.
	 */
	public Component prepareRenderer(TableCellRenderer r, int rowIndex, int colIndex)
	{
		Component comp = super.prepareRenderer(r, rowIndex, colIndex);
		if ((rowIndex % 2) == 0 && (!isCellSelected(rowIndex, colIndex)))
		{
			comp.setBackground(getBackground());
		}
		else
		{
			// The colour is reapplied on each call because the renderer component is shared
			// between cells.
			if (!isCellSelected(rowIndex, colIndex)) { comp.setBackground(m_AltLineColor); }
		}
		return comp;
	}
}
