package com.api.framework.table.decorator.tableSorter;

import java.util.EventListener;

/**
 * A listener interface for events related to sorting.
 */
public interface SortListener
  extends EventListener
{
  
  /**
   * Fired before the row mapping is rebuilt.
   */
  public void preTableSort(SortEvent e);

  /**
   * Fired after the row mapping is rebuilt, even when no column is sorted.
   */
  public void tableSorted(SortEvent e);

}
