package com.api.framework.table.decorator.tableSorter.gui;

import com.api.framework.table.decorator.tableSorter.SortEvent;
import com.api.framework.table.decorator.tableSorter.SortListener;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * An implementation designed to work with SortConfiguration-style
 * table sorting to provide for creation of groups (or categories)
 * of sorted rows.  Because the GroupingCalculator works inherently
 * alongside sorting code, the groups/categories are referred to
 * as "ordered".
 */
public class OrderedGroupingCalculator implements SortListener
{
  private RangeNode m_groupRoot = null;
  
  /**
   * The length of the largest group found that has more than one row.
   */
  private int m_maxRangeCount = 1;

  private JTable m_table;

  /**
   * Constructs a new instance of this calculator.
   *
   * @param t the table for which group details are required
   */
  public OrderedGroupingCalculator(JTable t)
  {
    m_table = t;
  }

  public void preTableSort(SortEvent e)
  {
  }

  public void tableSorted(SortEvent e)
  {
    rediscoverGroups();
  }
  
  /**
   * Returns the start index and end index of the range (or group)
   * for the cell coordinates passed as parameters.
   */
  public int[] getRangeForCell(int row, int col)
  {
    // Starts with the whole-table node and descends one level per column up to col. The result
    // holds the innermost range found, as [start, end]. Before any sort notification it stays
    // [0,0].
    int[] result = new int[2];
    
    int colCursor = -1;
    RangeNode rCursor = m_groupRoot;
    while (rCursor != null && colCursor != col) {
      rCursor = rCursor.getChildContaining(row);
      if (rCursor != null) {
        result[0] = rCursor.getStart();
        result[1] = rCursor.getEnd();
      }
      colCursor++;
    }
    
    return result;
  }
  
  /**
   * Discovers the entire range/group tree and stores it in
   * memory for future access.  In order for this operation to work,
   * the table's table model should be sorted on all columns to be
   * searched.
   */
  protected void rediscoverGroups()
  {
    // An empty table gets a single placeholder node covering row 0.
    if (m_table.getColumnCount() > 0 && m_table.getRowCount() > 0) {
      m_maxRangeCount = 1;
      m_groupRoot = new RangeNode(0, m_table.getRowCount() - 1);
      discoverRanges(0, m_groupRoot.getStart(), m_groupRoot.getEnd(), m_groupRoot);
    }
    else {
      m_maxRangeCount = 0;
      m_groupRoot = new RangeNode(0, 0);
    }
  }

  /**
   * Calculates the ranges (groups) for the data in the level of
   * the column specified by the first parameter, contained inside
   * the parent range specified by the parameters in the second and
   * third parameters (the start and end row of the parent range).
   * This method calls itself recursively to build the entire range
   * tree.
   *
   * @param columnIndex the index of the column to search for ranges
   * @param startRow a row index in this table which represents the start
   * of the range to use when searching for new ranges
   * @param endRow a row index in this table which represents the end
   * of the parent range to use when searching for new ranges
   * @param parent the parent range in the range tree
   */
  private void discoverRanges(
    int columnIndex,
    int startRow,
    int endRow,
    RangeNode parent)
  {
    if (columnIndex >= m_table.getColumnCount()) {
      return;
    }
    TableModel tm = m_table.getModel();

    // translate the column index from a UI index to a model index
    int modelColumnIndex = m_table.convertColumnIndexToModel(columnIndex);

    // This reads the model at view rows, which assumes the table's model is the sorter so that
    // rows are in sorted order.
    Object valueCursor = tm.getValueAt(startRow, modelColumnIndex);
    int rowCursor = startRow;
    
    for (int row = startRow + 1; row <= endRow; row++) {
      Object rowValue = tm.getValueAt(row, modelColumnIndex);

      // Two nulls count as equal, and null never equals a non-null value.
      boolean equal = (rowValue == null || valueCursor == null) ? rowValue == valueCursor :
        rowValue.equals(valueCursor);

      if (!equal) {
        RangeNode newRange = new RangeNode(rowCursor, row - 1);

        parent.addChild(newRange);

        // only look further as long as we found multiple entries at this level
        if (!(rowCursor == row - 1)) {
          int range = (newRange.getEnd() - newRange.getStart()) + 1;
          if (range > m_maxRangeCount) {
            m_maxRangeCount = range;
          }

          // recursively find next sub-range, if one exists
          discoverRanges(
            columnIndex + 1,
            newRange.getStart(),
            newRange.getEnd(),
            newRange
          );
        }

        rowCursor = row;
        valueCursor = rowValue;
      }
    }

    // The trailing run up to endRow is never closed inside the loop, so it is added here.
    RangeNode newRange = new RangeNode(rowCursor, endRow);
    parent.addChild(newRange);

    if (!(rowCursor == endRow)) {
      int range = (newRange.getEnd() - newRange.getStart()) + 1;
      if (range > m_maxRangeCount) {
        m_maxRangeCount = range;
      }

      // recursively find next sub-range, if one exists
      discoverRanges(
        columnIndex + 1,
        newRange.getStart(),
        newRange.getEnd(),
        newRange
      );
    }
  }

}
