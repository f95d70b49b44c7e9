package com.api.tools.datainspector;

import com.api.framework.table.UneditableTableModel;

/**
* <p>This class provides a model for the roi values table.
*
*/
public class RoiValuesTableModel extends UneditableTableModel  {

	/**
	 * Every column reports Number so the table treats all cells as numbers.
	 */
	@Override
	public Class<Number> getColumnClass(int columnIndex) {
		return Number.class;
	}
}
