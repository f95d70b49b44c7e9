package com.api.framework.table.decorator.tableSorter.gui;

import com.api.framework.table.decorator.tableSorter.TableSorterModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * A component which receives mouse events for the table header and
 * handles sorting the column that was clicked, toggling the sorting
 * direction.
 */
class CycleSortMouseListener extends MouseAdapter
{
  
  private TableSorterModel m_model;

  /**
   * Constructs a new instance of this mouse adapter.
   *
   * @param model the model which this adapter is responding to mouse events on
   */
  public CycleSortMouseListener(TableSorterModel model)
  {
    m_model = model;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void mouseClicked(MouseEvent e)
  {
    JTableHeader h = (JTableHeader)e.getSource();
    TableColumnModel columnModel = h.getColumnModel();
    // getColumnIndexAtX returns a view index. It is converted to a model index because the sorter
    // resolves model indices through the underlying model.
    int columnIndex = columnModel.getColumnIndexAtX(e.getX());
    // A click outside of any column yields -1
    int column = columnIndex == -1 ? -1 : columnModel.getColumn(columnIndex).getModelIndex();

    if (column != -1) {
      int status = m_model.getSortingStatus(column);
      // A plain click replaces all sorting. Holding Ctrl keeps the other columns, and the clicked
      // column is re-added at the lowest priority.
      if (!e.isControlDown()) {
        m_model.clearSorting();
      }
      // Cycle the sorting states through ascending descending and unsorted.
      if (e.isShiftDown()) {
        status--;
      }
      else {
        status++;
      }

      // Adding 4 keeps the operand positive before the modulo. For example, status 2 gives 6%3-1 =
      // -1, and status -2 gives 2%3-1 = 1, so the value cycles ascending, descending, unsorted.
      status = (status + 4) % 3 - 1; // signed mod, returning {-1, 0, 1}
      m_model.setSortingStatus(column, status);
    }
  }

}
