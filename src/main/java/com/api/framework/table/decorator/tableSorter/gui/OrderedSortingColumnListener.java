package com.api.framework.table.decorator.tableSorter.gui;

import com.api.framework.table.decorator.tableSorter.TableSorterModel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * This class listens to table column events and refreshes the
 * sorting of the table model when columns are added, moved or
 * removed.  This class is not typically used or
 * instantiated by service consumers of this library.
 */
class OrderedSortingColumnListener implements TableColumnModelListener, MouseListener
{

  private JTable m_table;

  private TableSorterModel m_sorter;

  /**
   * Constructs an instance for listening to events on the table
   * header row.
   *
   * @param t a table instance to use to get table column models
   * from
   * @param s the table sorter model instance to notify when column
   * changes occur
   */
  public OrderedSortingColumnListener(JTable t, TableSorterModel s)
  {
    m_table = t;
    m_sorter = s;
  }

  /**
   * Called to notify the change to the model.
   */
  public void refresh()
  {
    // Every visible column is given a sort status. Unsorted columns become ascending, and each
    // call moves that column to the lowest priority, so the final priority follows the view order
    // from left to right.
    for (int i = 0; i < m_table.getColumnCount(); i++) {
      int sortType = m_sorter.getSortingStatus(
        m_table.convertColumnIndexToModel(i)
      );
      if (sortType == TableSorterModel.NOT_SORTED) {
        sortType = TableSorterModel.ASCENDING;
      }

      m_sorter.setSortingStatus(m_table.convertColumnIndexToModel(i), sortType);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void columnAdded(TableColumnModelEvent e)
  {
    refresh();
  }

  /**
   * {@inheritDoc}
   */
  public void columnMarginChanged(ChangeEvent e)
  {
  }

  /**
   * {@inheritDoc}
   */
  public void columnMoved(TableColumnModelEvent e)
  {
    refresh();
  }

  /**
   * {@inheritDoc}
   */
  public void columnRemoved(TableColumnModelEvent e)
  {
    refresh();
  }

  /**
   * {@inheritDoc}
   */
  public void columnSelectionChanged(ListSelectionEvent e)
  {
  }

  /**
   * {@inheritDoc}
   */
  public void mouseClicked(MouseEvent e)
  {
  }

  /**
   * {@inheritDoc}
   */
  public void mouseEntered(MouseEvent e)
  {
  }

  /**
   * {@inheritDoc}
   */
  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * {@inheritDoc}
   */
  public void mousePressed(MouseEvent e)
  {
  }

  /**
   * {@inheritDoc}
   */
  public void mouseReleased(MouseEvent e)
  {
  }

}
