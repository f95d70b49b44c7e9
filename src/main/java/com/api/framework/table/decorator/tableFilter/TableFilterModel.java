package com.api.framework.table.decorator.tableFilter;

import java.util.Comparator;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model decorator with support for "simple filtering".<br>
 * Filtration is done on a per column basis.  Each column can have an upper and lower bounds of acceptable values.  A column can have a list of values which should be filtered.
 */
public class TableFilterModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 7674302541221526755L;

	/**
	 * Flag specifying that a row was not filtered because of a value in a
	 * specific column.
	 */
	public static final int CELL_UNFILTERED = 0;

	/**
	 * Flag specifying that a row was filtered because of a value in a specific
	 * column.
	 */
	public static final int CELL_CAUSED_ROW_FILTER = 1;

	/**
	 * Flag specifying that a row was filtered because of a different column.
	 * 
	 * @see #modelIndex
	 */
	public static final int CELL_FILTERED = 2;

	private FilterConfiguration m_config = new FilterConfiguration();
	private TableModel m_model = null;

	/**
	 * m_rowMap holds the model indices of visible rows, and only its first m_numUnfilteredRows
	 * entries are valid. m_rowFilteredAt is indexed by model row: it holds -1 if the row is
	 * visible, otherwise the column that first failed a filter. Both arrays are sized to the model
	 * row count.
	 */
	private int[] m_rowMap = new int[0];
	private int[] m_rowFilteredAt = new int[0];
	private int m_numUnfilteredRows = 0;
	private TableModelListener m_modelListener = null;
	/**
	 * Set by recalculate(). The maps are rebuilt lazily on the next read that needs them.
	 */
	private boolean m_recalculate = true;

	public TableFilterModel() {
		m_modelListener = new FilterModelHandler(this);
	}

	/**
	 * Creates a filtered table model based off the TableModel provided.
	 * 
	 * @param model
	 *          the model whose contents are filtered
	 */
	public TableFilterModel(TableModel model) {
		this();
		setTableModel(model);
	}

	public TableModel getTableModel() {
		return m_model;
	}

	/**
	 * Sets the table model of this filter model.
	 * 
	 * @param model
	 *          the model whose contents are filtered
	 */
	public void setTableModel(TableModel model) {
		if (m_model != null) {
			m_model.removeTableModelListener(m_modelListener);
		}

		m_model = model;

		if (m_model != null) {
			m_model.addTableModelListener(m_modelListener);
		}

		// The row maps must be sized to the new model before anything reads them.
		reallocateMaps();
		fireTableStructureChanged();
	}

	public void setConfiguration(FilterConfiguration config) {
		m_config = config;
		reallocateMaps();
		fireTableStructureChanged();
	}

	public FilterConfiguration getConfiguration() {
		return m_config;
	}

	public void clearConfiguration() {
		m_config = new FilterConfiguration();
		reallocateMaps();
		fireTableStructureChanged();
	}

	/**
	 * For each row, columns are tested left to right: upper bound, then lower bound, then filtered
	 * values. The first failing column stops the scan. Example: five rows where rows 1 and 3 fail
	 * gives m_rowMap starting [0, 2, 4], three visible rows, and -1 at indices 0, 2 and 4 of
	 * m_rowFilteredAt.
	 */
	private int[] _recalculateFiltering() {
		if (m_recalculate && (m_model != null)) {
			// Filters are looked up once per column by name rather than once per cell.
			Object[] upperBounds = new Object[m_model.getColumnCount()];
			Object[] lowerBounds = new Object[m_model.getColumnCount()];
			Set[] filterSets = new Set[m_model.getColumnCount()];

			for (int column = 0; column < m_model.getColumnCount(); column++) {
				String identifier = m_model.getColumnName(column);
				upperBounds[column] = m_config.getUpperBound(identifier);
				lowerBounds[column] = m_config.getLowerBound(identifier);
				filterSets[column] = m_config.getFilteredValues(identifier);
			}

			m_numUnfilteredRows = 0;

			for (int row = 0; row < m_model.getRowCount(); row++) {
				boolean filteredRow = false;
				int column = 0;
				for (column = 0; column < m_model.getColumnCount(); column++) {
					Object value = m_model.getValueAt(row, column);

					// quick and dirty filter comparison
					Object upperBound = upperBounds[column];
					// compareCells orders null below any value, so a null cell never exceeds an
					// upper bound but falls below any lower bound.
					if ((upperBound != null) && (compareCells(value, upperBound, column) > 0)) {
						filteredRow = true;
					}

					if (!filteredRow) {
						Object lowerBound = lowerBounds[column];
						if ((lowerBound != null) && (compareCells(value, lowerBound, column) < 0)) {
							filteredRow = true;
						}
					}

					if (!filteredRow) {
						Set filterSet = filterSets[column];
						if ((filterSet != null) && (filterSet.contains(value))) {
							filteredRow = true;
						}
					}

					if (filteredRow) {
						break;
					}
				}

				if (filteredRow) {
					// Filtered rows take no slot in m_rowMap.
					m_rowFilteredAt[row] = column;
				} else {
					m_rowMap[m_numUnfilteredRows] = row;
					m_numUnfilteredRows++;
					m_rowFilteredAt[row] = -1;
				}
			}

			m_recalculate = false;
		}

		return m_rowMap;
	}

	/**
	 * Maps a view row to its model row. row must be below the visible row count.
	 */
	public int modelIndex(int row) {
		_recalculateFiltering();
		return m_rowMap[row];
	}

	/**
	 * Sets the comparator used to compare values of the specified column type.
	 * 
	 * @param type
	 *          the column type to change comparator for
	 * @param comparator
	 *          the comparator to use, or null to remove it
	 */
	public void setColumnComparator(Class type, Comparator<Object> comparator) {
		m_config.setColumnComparator(type, comparator);
	}

	protected Comparator<Object> getComparator(int column) {
		Class columnType = m_model.getColumnClass(column);
		return m_config.getComparator(columnType);
	}

	/**
	 * Null sorts before any non-null value, and two nulls are equal. Only non-null pairs reach the
	 * column comparator.
	 */
	protected int compareCells(Object value1, Object value2, int column) {
		int result = 0;

		if ((value1 == null) && (value2 == null)) {
			result = 0;
		} else if (value1 == null) {
			result = -1;
		} else if (value2 == null) {
			result = 1;
		} else {
			result = getComparator(column).compare(value1, value2);
		}

		return result;
	}

	/**
	 * row is a model row index. Columns left of the one that filtered the row passed every check
	 * and report CELL_UNFILTERED. Columns right of it were never checked and report CELL_FILTERED.
	 */
	public int getFilterStatus(int row, int column) {
		int result = CELL_UNFILTERED;

		int filterLocation = m_rowFilteredAt[row];
		if (filterLocation == -1) { // not filtered
			result = CELL_UNFILTERED;
		} else if (column == filterLocation) {
			result = CELL_CAUSED_ROW_FILTER;
		} else if (column > filterLocation) {
			result = CELL_FILTERED;
		}

		return result;
	}

	public boolean isFilteringEnabled() {
		return m_config.isFilteringEnabled();
	}

	public void setFilteringEnabled(boolean enable) {
		m_config.setFilteringEnabled(enable);
		// The computed maps do not depend on this flag, so no recalculation is requested.
		fireTableChanged(new TableModelEvent(this));
	}

	public void clearAllFilters() {
		m_config.clearAllFilters();
		recalculate();
		fireTableChanged(new TableModelEvent(this));
	}

	public void clearColumnFilters(int column) {
		clearColumnFilters(getColumnName(column));
	}

	public void clearColumnFilters(String identifier) {
		m_config.clearColumnFilters(identifier);
		recalculate();
		fireTableChanged(new TableModelEvent(this));
	}

	public boolean isFiltering(int column) {
		return isFiltering(getColumnName(column));
	}

	public boolean isFiltering(String identifier) {
		if ((getUpperBound(identifier) == null) && (getLowerBound(identifier) == null)
		    && (getFilteredValues(identifier) == null)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True if any column has a bound or a filtered-values set.
	 */
	public boolean isFiltering() {
		boolean result = false;
		for (int i = 0; i < getColumnCount(); i++) {
			if (isFiltering(i)) {
				result = true;
				break;
			}
		}

		return result;
	}

	public void setUpperBound(Object value, int column) {
		setUpperBound(value, getColumnName(column));
	}

	public void setUpperBound(Object value, String identifier) {
		m_config.setUpperBound(value, identifier);
		recalculate();
		fireTableChanged(new TableModelEvent(this));
	}

	public Object getUpperBound(int column) {
		return getUpperBound(getColumnName(column));
	}

	public Object getUpperBound(String identifier) {
		return m_config.getUpperBound(identifier);
	}

	public void setLowerBound(Object value, int column) {
		setLowerBound(value, getColumnName(column));
	}

	public void setLowerBound(Object value, String identifier) {
		m_config.setLowerBound(value, identifier);
		recalculate();
		fireTableChanged(new TableModelEvent(this));
	}

	public Object getLowerBound(int column) {
		return getLowerBound(getColumnName(column));
	}

	public Object getLowerBound(String identifier) {
		return m_config.getLowerBound(identifier);
	}

	/**
	 * Removes the value so that no rows with this particular value are visible.
	 * 
	 * @param value
	 *          the value to filter
	 * @param column
	 *          the column to filter
	 * @see #unfilterValue
	 * @see #getFilteredValues
	 */
	public void filterValue(Object value, int column) {
		filterValue(value, getColumnName(column));
	}

	/**
	 * Removes the value so that no rows with this particular value are visible.
	 * 
	 * @param value
	 *          the value to filter
	 * @param identifier
	 *          the column name to filter
	 * @see #unfilterValue
	 * @see #getFilteredValues
	 */
	public void filterValue(Object value, String identifier) {
		m_config.filterValue(value, identifier);
		recalculate();
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Stops filtering of the value and allows for visible rows of this value.
	 * 
	 * @param value
	 *          the value to not filter
	 * @param column
	 *          the column not to filter
	 */
	public void unfilterValue(Object value, int column) {
		unfilterValue(value, getColumnName(column));
	}

	/**
	 * Stops filtering of the value and allows for visible rows of this value.
	 * 
	 * @param value
	 *          the value to not filter
	 * @param identifier
	 *          the column name not to filter
	 */
	public void unfilterValue(Object value, String identifier) {
		m_config.unfilterValue(value, identifier);
		recalculate();
		fireTableChanged(new TableModelEvent(this));
	}

	public Set getFilteredValues(int column) {
		return getFilteredValues(getColumnName(column));
	}

	public Set getFilteredValues(String identifier) {
		return m_config.getFilteredValues(identifier);
	}

	/** {@inheritDoc} */
	public int getRowCount() {
		// The maps are computed even when filtering is disabled. With filtering off, every model
		// row is reported.
		_recalculateFiltering();
		int result = 0;

		if (m_model != null) {
			if (m_config.isFilteringEnabled()) {
				result = m_numUnfilteredRows;
			} else {
				result = m_model.getRowCount();
			}
		}

		return result;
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
		// With filtering disabled, view rows equal model rows.
		int index = row;
		if (m_config.isFilteringEnabled()) {
			index = modelIndex(row);
		}

		return m_model.isCellEditable(index, column);
	}

	/** {@inheritDoc} */
	public Object getValueAt(int row, int column) {
		int index = row;
		if (m_config.isFilteringEnabled()) {
			index = modelIndex(row);
		}

		return m_model.getValueAt(index, column);
	}

	/** {@inheritDoc} */
	public void setValueAt(Object aValue, int row, int column) {
		int index = row;
		if (m_config.isFilteringEnabled()) {
			index = modelIndex(row);
		}

		m_model.setValueAt(aValue, index, column);
	}

	void recalculate() {
		m_recalculate = true;
	}

	void reallocateMaps() {
		// Visible rows never exceed total rows, so a map sized to the model row count always fits.
		m_rowMap = new int[(m_model == null) ? 0 : m_model.getRowCount()];
		m_rowFilteredAt = new int[(m_model == null) ? 0 : m_model.getRowCount()];
		recalculate();
	}

}
