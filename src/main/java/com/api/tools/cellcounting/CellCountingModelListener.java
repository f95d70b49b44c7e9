/*
 * Callback for objects notified by a cell counting model; each event carries its source model and
 * an event ID.
 */
package com.api.tools.cellcounting;

public interface CellCountingModelListener
{
  //--------------------------------------------------------------------------
  // Public Methods
  //--------------------------------------------------------------------------
  void handleCellCountingEvent(CellCountingModelEvent event);
  
}
