package com.api.framework.table;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose cells are never editable, whatever the data.
 */
public class UneditableTableModel extends DefaultTableModel {

	public UneditableTableModel() {
		super();
	}

	public UneditableTableModel(int numRows, int numColumns) {
		super(numRows, numColumns);
	}

	public UneditableTableModel(Vector rowData, int numColumns) {
		super(rowData, numColumns);
	}

	public UneditableTableModel(Object[] columnNames, int numRows) {
		super(columnNames, numRows);
	}

	public UneditableTableModel(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
	}

	public UneditableTableModel(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}

	/**
	 * 
	 * @param iRow row num (0 to n)
	 * @param iColumn column num (0 to n)
	 * @return boolean true if the cell with the specified coordinates is editable.
	 */
	public boolean isCellEditable(int iRow, int iColumn) {

		return (false);
	}
}
