package com.api.framework.table.decorator.tableSorter.gui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the borders for a grouped table.
 */
public class GroupBorderRenderer extends DefaultTableCellRenderer
{
  private static final long serialVersionUID = 5484309891540999274L;

  private GroupingBorder m_borderPainter;

  private TableCellRenderer m_parent;

  private OrderedGroupingCalculator m_groupCalc;

  /**
   * Constructs a new instance of this renderer.
   *
   * @param r the delegate renderer
   * @param c an ordered grouping calculator object to use when calculating
   * group borders
   */
  public GroupBorderRenderer(TableCellRenderer r, OrderedGroupingCalculator c)
  {
    // One border instance is shared by all cells and mutated before each use. This relies on each
    // cell being painted before the next cell is rendered.
    m_borderPainter = new GroupingBorder();
    m_parent = r;
    m_groupCalc = c;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Component getTableCellRendererComponent(
    JTable t, 
    Object value, 
    boolean isSelected, 
    boolean hasFocus, 
    int row, 
    int col)
  {
    Component result;
    result = m_parent.getTableCellRendererComponent(
      t, value, isSelected, hasFocus, row, col
    );

    int[] groupRange = m_groupCalc.getRangeForCell(row, col);
    // A stronger bottom line marks the last row of the cell's innermost group.
    int bottomRow = groupRange[1];

    if (result instanceof JComponent) {
      JComponent jc = (JComponent)result;
      if (row == bottomRow) {
        m_borderPainter.setStrength(GroupingBorder.STRONG);
      }
      else {
        m_borderPainter.setStrength(GroupingBorder.WEAK);
      }
      m_borderPainter.setHasFocus(hasFocus);
      jc.setBorder(m_borderPainter);
    }
    return result;
  }

}
