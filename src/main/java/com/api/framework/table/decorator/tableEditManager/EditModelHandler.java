package com.api.framework.table.decorator.tableEditManager;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Handles editing of a table model by maintaining a edit configuration, and
 * communicating with the table model whenever cell contents are changed.
 */
//Class adds a layer to maintain EditConfiguration integrity when rows
//are added and removed from the underlying model.
final class EditModelHandler implements TableModelListener {
	private TableEditModel m_model;

	public EditModelHandler(TableEditModel model) {
		m_model = model;
	}

	public void tableChanged(TableModelEvent e) {
		// Deleted row indices are passed in descending order, inserted ones in ascending order. Negative indices such as
		// TableModelEvent.HEADER_ROW skip the shift.
		if (e.getType() == TableModelEvent.DELETE) {
			if ((e.getFirstRow() >= 0) && (e.getLastRow() >= 0)) {
				for (int i = e.getLastRow(); i >= e.getFirstRow(); i--) {
					m_model.rowDeleted(i);
				}
			}
		} else if (e.getType() == TableModelEvent.INSERT) {
			if ((e.getFirstRow() >= 0) && (e.getLastRow() >= 0)) {
				for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
					m_model.rowInserted(i);
				}
			}
		}

		// The event is refired unchanged after the configuration is updated, so listeners already
		// see the shifted row settings.
		m_model.fireTableChanged(e);
	}
}
