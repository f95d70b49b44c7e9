package com.api.framework.table.decorator.tableSorter;

import java.util.EventObject;

/**
 * The event object which is passed to event listeners.
 */
public class SortEvent
  extends EventObject
{
  /**
   * The source is the TableSorterModel that sorted its rows.
   */
  private static final long serialVersionUID = 192653615048477149L;

  /**
   * Constructs a new instance of this event object.
   *
   * @param source the table model instance which the event represents
   */
  public SortEvent(Object source)
  {
    super(source);
  }

}
