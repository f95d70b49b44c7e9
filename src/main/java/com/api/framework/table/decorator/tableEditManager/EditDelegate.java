package com.api.framework.table.decorator.tableEditManager;

/**
 * The EditDelegate interface can be used to alter the editability
 * state of a cell.
 */
public interface EditDelegate {

	/**
	 * Determines whether the cell at the given coordinate specifed by (row,
	 * col) is editable
	 * 
	 * @param row
	 *          the coordinate of the cell to determine editability
	 * @param col
	 *          the coordinate of the cell to determine editability
	 * @return true if the cell at coordinate (row,col) is editable
	 */
	public boolean isCellEditable(int row, int col);
}
