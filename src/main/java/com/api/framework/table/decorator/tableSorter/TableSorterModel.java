package com.api.framework.table.decorator.tableSorter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model implementation which provides for sorting rows
 * for the underlying table data.  The contents of this table model may
 * be sorted on a set of columns, prioritized by the user.  Comparators
 * for sorting may be provided on a per-column basis.  Sorting parameters
 * are maintained separately in a {@link SortConfiguration} object.
 */
public class TableSorterModel extends AbstractTableModel
{
  private static final long serialVersionUID = 6763949985595128648L;

  /**
   * Indicates that the the data is being sorted in a descending
   * order with respect to a certain column.
   */
  public static final int DESCENDING = -1;

  /**
   * Indicates that the data is not being sorted with respect to
   * a certain column.
   */
  public static final int NOT_SORTED = 0;

  /**
   * Indicates that the data is being sorted in an ascending
   * order with respect to a certain column.
   */
  public static final int ASCENDING  = 1;

  private SortConfiguration m_config;

  protected TableModel m_tableModel;

  /**
   * Row view of the data. Index is the view row and the element holds the model row. Null means it
   * must be rebuilt on the next access.
   */
  private ComparableRow[] m_viewToModel;

  /**
   * Inverse of m_viewToModel: index is the model row and the value is the view row. It is built
   * from m_viewToModel, so it must be cleared whenever that array is cleared.
   */
  private int[] m_modelToView;

  private TableModelListener m_tableModelListener;

  private Vector<SortListener> m_sortListeners;

  /**
   * Creates an instance with no underlying {@link TableModel}.
   */
  public TableSorterModel()
  {
    m_config = new SortConfiguration();
    
    m_sortListeners = new Vector<SortListener>();

    m_tableModelListener = new TableSorterHandler();
  }

  /**
   * Creates an instance which overlays the data in the parameter
   * and provides sorting {@link Comparator}s for that data.
   */
  public TableSorterModel(TableModel tm)
  {
    this();
    setTableModel(tm);
  }

  /**
   * Clears the internal mapping of view rows to their corresponding
   * rows in the underlying data.  This will force a clean recalculation
   * of row ordering the next time its required.
   */
  private void _clearSortingState()
  {
    m_viewToModel = null;
    m_modelToView = null;
  }

  /**
   * Returns the underlying table model holding the data of
   * this sorting model.
   *
   * @return the underlying table model holding the data
   */
  public TableModel getTableModel()
  {
    return m_tableModel;
  }

  /**
   * Sets the underlying table model which holds the data over
   * which this model provides sorting.
   *
   * @param value the underlying table model holding the data
   */
  public void setTableModel(TableModel value)
  {
    if (m_tableModel != null) {
      m_tableModel.removeTableModelListener(m_tableModelListener);
    }

    m_tableModel = value;

    if (m_tableModel != null) {
      m_tableModel.addTableModelListener(m_tableModelListener);
    }

    // The old row mapping refers to the previous model's rows, so it is dropped before listeners
    // are told the structure changed.
    _clearSortingState();
    fireTableStructureChanged();
  }

  /**
   * Sets the {@link SortConfiguration} for this table model.
   * Note that setting this will override any existing table
   * model sorting configuration; the current configuration
   * will be replaced.
   *
   * @param value the configuration to use for sorting
   */
  public void setConfiguration(SortConfiguration value)
  {
    m_config = value;
    _clearSortingState();
    fireTableStructureChanged();
  }

  /**
   * Returns the {@link SortConfiguration} for this table model.
   *
   * @return the configuration for this table model
   */
  public SortConfiguration getConfiguration()
  {
    return m_config;
  }

  /**
   * Resets the {@link SortConfiguration} for this table model,
   * which will have the effect of clearing out any sorting
   * parameters.
   */
  public void clearConfiguration()
  {
    m_config = new SortConfiguration();
    _clearSortingState();
    fireTableStructureChanged();
  }

  /**
   * Returns true if the sorting configuration for this table
   * model indicates that one or more columns is being sorted.
   *
   * @return true if this model is currently sorting on one
   * or more columns
   */
  public boolean isSorting()
  {
    return m_config.isSorting();
  }

  /**
   * Adds a sort event listener to receive events related to
   * sorting operations.
   *
   * @param listener a sort event listener instance to register
   */
  public void addSortListener(SortListener listener)
  {
    m_sortListeners.add(listener);
  }

  /**
   * Removes a sort event listener from the list of objects
   * to receive events related to sorting operations.
   *
   * @param listener a sort event listener instance to remove
   */
  public void removeSortListener(SortListener listener)
  {
    m_sortListeners.remove(listener);
  }

  /**
   * Returns a list of all registered {@link SortListener}s.
   *
   * @return the list of sort event listeners
   */
  public SortListener[] getSortListeners()
  {
    SortListener[] result = new SortListener[m_sortListeners.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = m_sortListeners.elementAt(i);
    }
    return result;
  }

  /**
   * Sends a notification to all event listeners registered
   * for pre-sort notification which indicates that the table
   * is about to be sorted.
   */
  protected void notifyListenersPreSort()
  {
    for (int i = 0; i < m_sortListeners.size(); i++) {
      (m_sortListeners.elementAt(i)).preTableSort(
        new SortEvent(this)
      );
    }
  }

  /**
   * Sends a notification to all event listeners registered
   * for sort event notification which indicates that the table
   * has been sorted.
   */
  protected void notifyListenersOfSort()
  {
    for (int i = 0; i < m_sortListeners.size(); i++) {
      (m_sortListeners.elementAt(i)).tableSorted(
        new SortEvent(this)
      );
    }
  }

  /**
   * Returns the sorting priority of the column specified by
   * the first parameter.  If a column does not have a sorting
   * priority, then {@link Integer#MAX_VALUE} is returned.
   *
   * @param columnIndex the index of the column for which to
   * return the sorting priority
   * @return the sort priority for the column
   */
  public int getSortingPriority(int columnIndex)
  {
    // The column is resolved to its name, so sort settings follow the name rather than the index
    // and survive column reordering.
    return getSortingPriority(getColumnName(columnIndex));
  }

  /**
   * Returns the sorting priority of the column specified by
   * the first parameter.  If a column does not have a sorting
   * priority, then {@link Integer#MAX_VALUE} is returned.
   *
   * @param ordinal the name of the column for which to
   * return the sorting priority
   * @return the sort priority for the column
   */
  public int getSortingPriority(String ordinal)
  {
    return m_config.getSortingPriority(ordinal);
  }

  /**
   * Returns the sorting status of the column specified by
   * the first parameter.
   *
   * @param columnIndex the index of the column for which to
   * return the sorting status
   * @return the sort status (ascending, descending, etc.)
   * for the column
   */
  public int getSortingStatus(int columnIndex)
  {
    return getSortingStatus(getColumnName(columnIndex));
  }

  /**
   * Returns the sorting status of the column specified by
   * the first parameter.
   *
   * @param ordinal the column for which to return the sorting status
   * @return the sort status (ascending, descending, etc.) for the column
   */
  public int getSortingStatus(String ordinal)
  {
    return m_config.getSortingStatus(ordinal);
  }

  /**
   * Sets the sorting status of the column specified by
   * the first parameter to the direction indicated in the second
   * parameter.
   *
   * @param columnIndex the index of the column for which to
   * set the sorting status
   * @param status the new sort status (ascending, descending, etc.) for the column
   */
  public void setSortingStatus(int columnIndex, int status)
  {
    setSortingStatus(getColumnName(columnIndex), status);
  }

  /**
   * Sets the sorting status of the column specified by
   * the first parameter to the direction indicated in the second
   * parameter.
   *
   * @param ordinal the name of the column for which to
   * set the sorting status
   * @param status the new sort status (ascending, descending, etc.) for the column
   */
  public void setSortingStatus(String ordinal, int status)
  {
    m_config.setSortingStatus(ordinal, status);
    _sortingStatusChanged();
  }

  /**
   * Toggles the sort direction for the column indicated by
   * the first parameter.
   *
   * @param columnIndex the index of the column for which
   * to toggle the sorting direction
   */
  public void toggleSortingDirection(int columnIndex)
  {
    toggleSortingDirection(getColumnName(columnIndex));
  }

  /**
   * Toggles the sort direction for the column indicated by
   * the first parameter.
   *
   * @param ordinal the name of the column for which
   * to toggle the sorting direction
   */
  public void toggleSortingDirection(String ordinal)
  {
    m_config.toggleSortingDirection(ordinal);
    _sortingStatusChanged();
  }

  /**
   * Called when the sort configuration for this table
   * model changes.
   */
  private void _sortingStatusChanged()
  {
    // Clearing the mapping before the event makes table repaints rebuild the sort, because they
    // call modelIndex when reading cell values.
    _clearSortingState();
    fireTableDataChanged();
  }

  /**
   * Clears sort status for all columns in this table model.
   */
  public void clearSorting()
  {
    m_config.cancelSorting();
    _sortingStatusChanged();
  }

  /**
   * Sets the Comparator to use when comparing objects of the
   * column class type specified in the first parameter.
   *
   * @param columnClass a column class (object type)
   * @param comparator to Comparator to use when comparing values
   * of this column type
   */
  public void setColumnComparator(Class columnClass, Comparator<Object> comparator)
  {
    // No refresh is fired here, so a new comparator only takes effect at the next re-sort.
    m_config.setColumnComparator(columnClass, comparator);
  }

  /**
   * Returns the appropriate Comparator to compare objects in
   * the column indicated in the first parameter.
   *
   * @param column the index of the column for which to return
   * the Comparator
   */
  protected Comparator<Object> getComparator(int column)
  {
    Class columnClass = m_tableModel.getColumnClass(column);
    return m_config.getComparator(columnClass);
  }

  /**
   * This method is usually used internally to provide lazy initialization
   * of the m_viewToModel array.
   *
   * @return the view row to model row mapping array
   */
  private ComparableRow[] _getViewToModel()
  {
    // The sort is rebuilt lazily. Listeners are notified on every rebuild, including when the
    // mapping is just the identity order because nothing is sorted.
    if (m_viewToModel == null) {
      notifyListenersPreSort();

      int tableModelRowCount = m_tableModel.getRowCount();
      m_viewToModel = new ComparableRow[tableModelRowCount];
      for (int row = 0; row < tableModelRowCount; row++) {
        m_viewToModel[row] = new ComparableRow(row);
      }

      if (isSorting()) {
        // Arrays.sort is stable for objects, so rows that compare equal keep their model order.
        Arrays.sort(m_viewToModel);
      }

      notifyListenersOfSort();
    }
    return m_viewToModel;
  }

  /**
   * Returns the index in the original table model of the row
   * indicated as the parameter.
   *
   * @param viewRowIndex a row index in this view of the data
   * @return the corresponding row index in the original
   * table model
   */
  public int modelIndex(int viewRowIndex)
  {
    return _getViewToModel()[viewRowIndex].m_modelIndex;
  }

  /**
   * This method is usually used internally to provide lazy initialization
   * of the m_modelToView array.
   *
   * @return the model row to view row mapping array
   */
  private int[] _getModelToView()
  {
    if (m_modelToView == null) {
      int n = _getViewToModel().length;
      m_modelToView = new int[n];
      for (int i = 0; i < n; i++) {
        // This inverts the permutation. For example, with viewToModel [2,0,1], modelToView becomes
        // [1,2,0].
        m_modelToView[modelIndex(i)] = i;
      }
    }
    return m_modelToView;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public int getRowCount()
  {
    // This reads the underlying model rather than the cached mapping, so it stays 0 when no model
    // is set.
    int result = 0;
    if (m_tableModel != null) {
      result = m_tableModel.getRowCount();
    }
    return result;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public int getColumnCount()
  {
    int result = 0;
    if (m_tableModel != null) {
      result = m_tableModel.getColumnCount();
    }
    return result;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getColumnName(int column)
  {
    return m_tableModel.getColumnName(column);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public Class<?> getColumnClass(int column)
  {
    return m_tableModel.getColumnClass(column);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean isCellEditable(int row, int column)
  {
     return m_tableModel.isCellEditable(modelIndex(row), column);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public Object getValueAt(int row, int column)
  {
      return m_tableModel.getValueAt(modelIndex(row), column);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void setValueAt(Object value, int row, int column)
  {
      m_tableModel.setValueAt(value, modelIndex(row), column);
  }

//////////////////////////////////////////////////////////////////////
// inner classes
//////////////////////////////////////////////////////////////////////

  /**
   * Event handler for table model events.  This class is used internally
   * by the table model to update sort state in response to table model
   * changes.
   */
  private final class TableSorterHandler implements TableModelListener
  {

    @Override
    public void tableChanged(TableModelEvent e)
    {
        // With nothing sorted, view and model rows are identical, so the event can be forwarded
        // unchanged after the mapping is dropped.
        if (!isSorting() || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            _clearSortingState();
            fireTableChanged(e);
            return;
        }

        int column = e.getColumn();
        // A change to one cell in an unsorted column cannot reorder the rows. It is forwarded with
        // its row translated to the view, but only when an inverse mapping already exists.
        if (e.getFirstRow() == e.getLastRow() &&
            column != TableModelEvent.ALL_COLUMNS &&
            getSortingStatus(column) == NOT_SORTED &&
            m_modelToView != null) {

            int viewIndex =_getModelToView()[e.getFirstRow()];
            fireTableChanged(new TableModelEvent(
                TableSorterModel.this,
                viewIndex, viewIndex,
                column, e.getType()
            ));
            return;
        }

      // Any other change may reorder the rows, so the whole mapping is rebuilt and a full data
      // change is reported.
      _clearSortingState();
      fireTableDataChanged();
    }

  }

  /**
   * This class is part of the internal mechanism of this
   * table model.  It is used to hold a {@link java.lang.Comparable} object for
   * a record in this view of the data so that the data records can
   * be sorted.
   */
  private class ComparableRow implements Comparable
  {
    private int m_modelIndex;

    public ComparableRow(int modelIndex)
    {
      m_modelIndex = modelIndex;
    }

    /**
     * Compares rows column by column in priority order. The first column where the values differ
     * decides the result, and a descending column negates it.
     */
    public int compareTo(Object o2)
    {
      int result = 0;
      int row1 = m_modelIndex;
      int row2 = ((ComparableRow)o2).m_modelIndex;

      Iterator<SortingDirective> iterator = m_config.getDirectives().iterator();
      while (iterator.hasNext()) {
        SortingDirective sd = iterator.next();
        // The model column is found by name through AbstractTableModel.findColumn, which returns
        // -1 when no column has that name.
        int column = findColumn(sd.getColumn());
        if (column == -1) {
          continue;
        }

        Object o1 = m_tableModel.getValueAt(row1, column);
        o2 = m_tableModel.getValueAt(row2, column);

        if (o1 == null && o2 == null) {
          result = 0;
        }
        else if (o1 == null) {
          // Null sorts before any non-null value in ascending order, and after it in descending
          // order.
          result = -1;
        }
        else if (o2 == null) {
          result = 1;
        }
        else {
          result = getComparator(column).compare(o1, o2);
        }

        if (result != 0) {
          if (sd.getDirection() == DESCENDING) {
            result *= -1;
          }
          break;
        }
      }
      return result;
    }
    
  }
}
