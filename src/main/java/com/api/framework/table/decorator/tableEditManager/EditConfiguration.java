/*
 * Holds the editability rules that TableEditModel consults: a whole-table flag, sets of uneditable
 * column names, column classes, row indices and (row, column) cells, plus an optional delegate.
 * Each set is created lazily by its first setter call, and a null set counts as empty, so every
 * query returns true until something is marked uneditable. TableEditModel calls the
 * package-private rowDeleted and rowInserted when the wrapped model reports row changes, which
 * keeps the stored row indices aligned with the model's rows; cell entries are not shifted.
 */
package com.api.framework.table.decorator.tableEditManager;

import java.awt.Point;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class stores the editability state of the TableEditModel.
 */
public class EditConfiguration implements Serializable {
	
	private static final long serialVersionUID = 8306937466290925149L;

	/**
	 * Defaults to true, so a new configuration allows editing everywhere until rules are added.
	 */
	private boolean m_editable = true;
	/**
	 * Each of these sets stays null until its first setter call, and every isX check treats null
	 * as an empty set.
	 */
	private Set<String> m_columnsUneditable = null;
	private Set<Class> m_columnTypesUneditable = null;
	private Set<Integer> m_rowsUneditable = null;
	/**
	 * A point's x holds the row and its y the column, so lookups must build the Point in the same
	 * (row, column) order as the setter.
	 */
	private Set<Point> m_cellsUneditable = null;

	/**
	 * Null means no extra check; TableEditModel asks the delegate only after every set-based rule
	 * has allowed the cell.
	 */
	private EditDelegate m_delegate = null;

	public EditConfiguration() {
	}

	public void setEditable(boolean isEditable) {
		m_editable = isEditable;
	}

	public boolean isEditable() {
		return m_editable;
	}

	public void setColumnEditable(String column, boolean isEditable) {
		if (m_columnsUneditable == null) {
			m_columnsUneditable = new HashSet();
		}
		if (isEditable) {
			// Removing an absent entry has no effect, so marking a column editable that was never
			// blocked only allocates an empty set.
			m_columnsUneditable.remove(column);
		} else {
			m_columnsUneditable.add(column);
		}
	}

	public boolean isColumnEditable(String column) {
		if ((m_columnsUneditable != null) && (m_columnsUneditable.contains(column))) {
			return false;
		} else {
			return true;
		}
	}

	public void setColumnTypeEditable(Class type, boolean isEditable) {
		if (m_columnTypesUneditable == null) {
			m_columnTypesUneditable = new HashSet();
		}
		if (isEditable) {
			m_columnTypesUneditable.remove(type);
		} else {
			m_columnTypesUneditable.add(type);
		}
	}

	public boolean isColumnTypeEditable(Class type) {
		if ((m_columnTypesUneditable != null) && (m_columnTypesUneditable.contains(type))) {
			return false;
		} else {
			return true;
		}
	}

	public void setRowEditable(int row, boolean isEditable) {
		if (m_rowsUneditable == null) {
			m_rowsUneditable = new HashSet();
		}
		if (isEditable) {
			// Boxed values match by equals, so a later Integer for the same row finds this entry.
			m_rowsUneditable.remove(new Integer(row));
		} else {
			m_rowsUneditable.add(new Integer(row));
		}
	}

	public boolean isRowEditable(int row) {
		if ((m_rowsUneditable != null) && (m_rowsUneditable.contains(new Integer(row)))) {
			return false;
		} else {
			return true;
		}
	}

	public void setCellEditable(int row, int column, boolean isEditable) {
		if (m_cellsUneditable == null) {
			m_cellsUneditable = new HashSet();
		}
		if (isEditable) {
			m_cellsUneditable.remove(new Point(row, column));
		} else {
			m_cellsUneditable.add(new Point(row, column));
		}
	}

	public boolean isCellEditable(int row, int column) {
		if ((m_cellsUneditable != null) && (m_cellsUneditable.contains(new Point(row, column)))) {
			return false;
		} else {
			return true;
		}
	}

	public EditDelegate getEditDelegate() {
		return m_delegate;
	}

	public void setEditDelegate(EditDelegate newDelegate) {
		m_delegate = newDelegate;
	}

	//Following code keeps configuration up to date when rows change

	void rowDeleted(int row) {

		//Cells
		//Can't do Anything

		//Rows
		if (m_rowsUneditable != null) {
			// A new set is built instead of changing the set while iterating it. Example:
			// uneditable rows {2,5,7} with row 5 deleted gives {2,6}, because 2 is kept, 5 is
			// dropped as the deleted row, and 7 moves up to 6.
			Set newRows = new HashSet();
			Integer current;
			for (Iterator iterator = m_rowsUneditable.iterator(); iterator.hasNext();) {
				current = (Integer) iterator.next();
				if (current.intValue() < row) {
					newRows.add(current);
				} else if (current.intValue() > row) {
					newRows.add(new Integer(current.intValue() - 1));
				}
			}
			m_rowsUneditable = newRows;
		}
	}

	void rowInserted(int row) {
		//Cells
		//Can't do Anything

		//Rows
		if (m_rowsUneditable != null) {
			// Example: uneditable rows {2,5} with a row inserted at 5 gives {2,6}. The entry at
			// the insertion index moves down with its row, so the new row 5 is editable.
			Set newRows = new HashSet();
			Integer current;
			for (Iterator iterator = m_rowsUneditable.iterator(); iterator.hasNext();) {
				current = (Integer) iterator.next();
				if (current.intValue() < row) {
					newRows.add(current);
				} else if (current.intValue() >= row) {
					newRows.add(new Integer(current.intValue() + 1));
				}
			}
			m_rowsUneditable = newRows;
		}
	}

}
