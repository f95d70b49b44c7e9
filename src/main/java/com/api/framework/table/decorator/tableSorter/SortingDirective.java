package com.api.framework.table.decorator.tableSorter;

import java.io.Serializable;

/**
 * This class is not instantiated by service consumers of
 * this library and is provided for internal use during the
 * sorting/rendering processes.
 */
final class SortingDirective
  implements Serializable
{
  private static final long serialVersionUID = -3870161859546589750L;

  /**
   * Column name, or null for the shared empty directive.
   */
  private String m_column;
  /**
   * Holds one of DESCENDING, NOT_SORTED or ASCENDING.
   */
  private int m_direction;

  public SortingDirective(String column, int direction)
  {
    m_column = column;
    m_direction = direction;
  }

  public String getColumn()
  {
    return m_column;
  }

  public int getDirection()
  {
    return m_direction;
  }

  public void setDirection(int direction)
  {
    m_direction = direction;
  }

}
