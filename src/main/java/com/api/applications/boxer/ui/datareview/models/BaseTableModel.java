package com.api.applications.boxer.ui.datareview.models;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the data review's channel table models: the cells are held row by row in one array,
 * which subclasses fill.
 */
@SuppressWarnings("serial")
public abstract class BaseTableModel extends AbstractTableModel
{
	/**
	 * The cells, [row][column]; null before the model is first filled.
	 */
	protected Object[][] m_Data = null;

	/**
	 * @return a copy of the cells, row by row, or null before the model is filled
	 */
	public Object[][] getData()
	{
		if (m_Data == null)
		{
			return null;
		}
		Object[][] copy = new Object[m_Data.length][];
		for (int row = 0; row < m_Data.length; row++)
		{
			// Each row is cloned so a caller cannot change this model's rows through the copy; the
			// cell objects themselves are shared.
			copy[row] = m_Data[row].clone();
		}
		return copy;
	}

	/**
	 * Replaces the cells and tells the table listeners.
	 */
	public void setData(Object[][] data)
	{
		// The array is kept as given, not copied, so later changes by the caller reach the table.
		m_Data = data;
		fireTableDataChanged();
	}

	/**
	 * Models are equal when they are of the same class and hold equal cells.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass()))
		{
			return false;
		}
		return java.util.Arrays.deepEquals(m_Data, ((BaseTableModel)obj).m_Data);
	}

	@Override
	public int hashCode()
	{
		// Built from the same cells as equals, so equal models give equal hash codes.
		return java.util.Arrays.deepHashCode(m_Data);
	}
}
