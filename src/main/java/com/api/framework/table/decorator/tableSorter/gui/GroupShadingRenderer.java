package com.api.framework.table.decorator.tableSorter.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer which changes the background and foreground colors of
 * rendered cells depending on whether the rendered cell is the
 * first row in a group or not.  If it's the first cell in a
 * group, then the normal text color is used; otherwise, the
 * inactive text color is used.
 */
public class GroupShadingRenderer extends DefaultTableCellRenderer
{
  private static final long serialVersionUID = -7846948864616624050L;

  private TableCellRenderer m_parent;
  private OrderedGroupingCalculator m_groupCalc;

  /**
   * Constructs an instance of this renderer which decorates
   * the existing renderer in the first parameter.
   *
   * @param r the renderer whose shading to manipulate
   * @param c an OrderedGroupingCalculator instance
   * which is used to figure out the group boundaries
   */
  public GroupShadingRenderer(TableCellRenderer r, OrderedGroupingCalculator c)
  {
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
    int topRow = groupRange[0];
    // Only the first row of a group shows its value in normal text; the other rows are dimmed.
    boolean mine = (row == topRow);

    // Nullify any default shading.
    if (isSelected && !hasFocus) {
      result.setBackground(UIManager.getColor("Table.selectionBackground"));
      result.setForeground(UIManager.getColor("Table.selectionForeground"));
    }
    else {
      if (mine) {
        result.setForeground(UIManager.getColor("textText"));
      }
      else {
        result.setForeground(UIManager.getColor("textInactiveText"));
      }
      result.setBackground(UIManager.getColor("Table.background"));
    }
    return result;
  }

}
