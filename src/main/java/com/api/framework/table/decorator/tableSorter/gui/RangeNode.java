package com.api.framework.table.decorator.tableSorter.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the range (group) tree built by OrderedGroupingCalculator: the rows start to end,
 * both inclusive, that hold equal values in one column, with the sub-ranges of the next column
 * as children.
 */
public class RangeNode
{
  private int m_start;
  private int m_end;
  private List<RangeNode> m_children = new ArrayList<RangeNode>();

  public RangeNode(int start, int end)
  {
    m_start = start;
    m_end = end;
  }

  public int getStart()
  {
    return m_start;
  }

  public int getEnd()
  {
    return m_end;
  }

  public void addChild(RangeNode child)
  {
    m_children.add(child);
  }

  /**
   * The child range that holds the row, or null when no child does.
   */
  public RangeNode getChildContaining(int row)
  {
    for (RangeNode child : m_children) {
      // Both ends are inclusive. Children are checked in the order added, so where children
      // overlap the first one added wins.
      if (row >= child.m_start && row <= child.m_end) {
        return child;
      }
    }
    return null;
  }
}
