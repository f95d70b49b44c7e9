package com.api.framework.table.decorator.tableFilter;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class FilterModelHandler implements TableModelListener {
	private TableFilterModel m_model;

	public FilterModelHandler(TableFilterModel model) {
		m_model = model;
	}

	public void tableChanged(TableModelEvent evt) {
		// Inserts, deletes and full reloads can change the row count, so the maps are resized before the event is
		// forwarded. Filtering itself is recomputed lazily on the next read.
		m_model.recalculate();

		if ((evt.getType() == TableModelEvent.DELETE) || (evt.getType() == TableModelEvent.INSERT)
				|| (evt.getFirstRow() == TableModelEvent.HEADER_ROW) || (evt.getLastRow() == Integer.MAX_VALUE)) {
			m_model.reallocateMaps();
		}

		// While filters hide rows, the event's model rows are not view rows, so a full data change is forwarded
		// instead.
		if (m_model.isFilteringEnabled() && m_model.isFiltering() && (evt.getFirstRow() != TableModelEvent.HEADER_ROW)) {
			m_model.fireTableDataChanged();
		} else {
			m_model.fireTableChanged(evt);
		}
	}
}
