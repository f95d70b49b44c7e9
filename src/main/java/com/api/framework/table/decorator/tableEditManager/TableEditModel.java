/*
 * Acts as a pass-through table model that forwards data reads and writes to a wrapped TableModel
 * and answers isCellEditable from an EditConfiguration. setTableModel moves its EditModelHandler
 * listener from the old wrapped model to the new one. That handler shifts the configuration's
 * stored row indices on inserts and deletes, then re-fires the event from this model. The
 * editability setters write straight into the current configuration and fire no event. Replacing
 * or clearing the configuration fires a structure change.
 */
package com.api.framework.table.decorator.tableEditManager;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class TableEditModel extends AbstractTableModel{
	private static final long serialVersionUID = 7654831627358022814L;
	
	private TableModel m_model = null;
	private TableModelListener m_modelListener = null;
	/**
	 * Starts with a default configuration, so every cell is editable until rules are set.
	 */
	private EditConfiguration m_config = new EditConfiguration();

	public TableEditModel() {
		// The listener is created once and reused, so setTableModel removes the same instance it
		// added.
		m_modelListener = new EditModelHandler(this);
	}

	/**
	 * Creates an editable table model and reads the contents from the model
	 * specified.
	 * 
	 * @param model
	 *          the TableModel to read data from
	 */
	public TableEditModel(TableModel model) {
		this();
		setTableModel(model);
	}

	public TableModel getTableModel() {
		return m_model;
	}

	/**
	 * Sets the table model of this editable model.
	 * 
	 * @param model
	 *          the model whose editability is managed
	 */
	public void setTableModel(TableModel model) {
		if (m_model != null) {
			// Detaching first stops the old model's row events from shifting this configuration.
			m_model.removeTableModelListener(m_modelListener);
		}

		m_model = model;

		if (m_model != null) {
			m_model.addTableModelListener(m_modelListener);
		}

		// This fires even when the model is null, so views reread a table that now reports zero
		// rows and columns.
		fireTableStructureChanged();
	}

	public void setConfiguration(EditConfiguration config) {
		// The given object is stored as is, so later setter calls on this model also change the
		// caller's configuration object.
		m_config = config;
		fireTableStructureChanged();
	}

	public EditConfiguration getConfiguration() {
		return m_config;
	}

	public void clearConfiguration() {
		m_config = new EditConfiguration();
		fireTableStructureChanged();
	}

	public void setEditable(boolean isEditable) {
		m_config.setEditable(isEditable);
	}

	public boolean isEditable() {
		return m_config.isEditable();
	}

	public void setColumnEditable(String column, boolean isEditable) {
		m_config.setColumnEditable(column, isEditable);
	}

	public boolean isColumnEditable(String column) {
		return m_config.isColumnEditable(column);
	}

	public void setColumnTypeEditable(Class type, boolean isEditable) {
		m_config.setColumnTypeEditable(type, isEditable);
	}

	public boolean isColumnTypeEditable(Class type) {
		return m_config.isColumnTypeEditable(type);
	}

	public void setColumnEditable(int col, boolean isEditable) {
		// The index is resolved to its column name first, so the rule follows the name rather than
		// the position, and columns sharing a name share the rule.
		setColumnEditable(getColumnName(col), isEditable);
	}

	public boolean isColumnEditable(int col) {
		return isColumnEditable(getColumnName(col));
	}

	public void setRowEditable(int row, boolean isEditable) {
		m_config.setRowEditable(row, isEditable);
	}

	public boolean isRowEditable(int row) {
		return m_config.isRowEditable(row);
	}

	public void setCellEditable(int row, int col, boolean isEditable) {
		m_config.setCellEditable(row, col, isEditable);
	}

	public void setEditDelegate(EditDelegate newDelegate) {
		m_config.setEditDelegate(newDelegate);
	}

	public EditDelegate getEditDelegate() {
		return m_config.getEditDelegate();
	}

	/** {@inheritDoc} */
	public int getRowCount() {
		// With no wrapped model the table reports zero rows and zero columns, so a view requests
		// no cells.
		if (m_model == null) {
			return 0;
		} else {
			return m_model.getRowCount();
		}
	}

	/** {@inheritDoc} */
	public int getColumnCount() {
		if (m_model == null) {
			return 0;
		} else {
			return m_model.getColumnCount();
		}
	}

	/** {@inheritDoc} */
	public String getColumnName(int column) {
		return m_model.getColumnName(column);
	}

	/** {@inheritDoc} */
	public Class<?> getColumnClass(int columnIndex) {
		return m_model.getColumnClass(columnIndex);
	}

	/** {@inheritDoc} */
	public boolean isCellEditable(int row, int column) {
		// Checks run from broadest to narrowest, and the first failing check returns false. The
		// delegate is asked only when the table, column name, column class, row and cell all allow
		// editing. Example: if row 3 is marked uneditable, every column in row 3 returns false
		// without consulting the delegate.
		if (m_config.isEditable()) {

			// check column name and type
			String columnIdentifier = getColumnName(column);
			if (m_config.isColumnEditable(columnIdentifier)) {
				Class type = getColumnClass(column);
				if (m_config.isColumnTypeEditable(type)) {
					if (m_config.isRowEditable(row)) {
						if (m_config.isCellEditable(row, column)) {
							if (m_config.getEditDelegate() != null) {
								return m_config.getEditDelegate().isCellEditable(row, column);
							} else {
								return true;
							}
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else { // whole table is not editable
			return false;
		}
	}

	void rowDeleted(int row) {
		// EditModelHandler calls this once for each deleted index, from the highest index to the
		// lowest.
		m_config.rowDeleted(row);
	}

	void rowInserted(int row) {
		m_config.rowInserted(row);
	}

	/** {@inheritDoc} */
	public Object getValueAt(int row, int column) {
		// Row and column indices pass through unchanged, because this model neither hides nor
		// reorders rows.
		return m_model.getValueAt(row, column);
	}

	/** {@inheritDoc} */
	public void setValueAt(Object aValue, int row, int column) {
		m_model.setValueAt(aValue, row, column);
	}

}
