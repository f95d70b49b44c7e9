package com.api.tools.cellcounting;

/**
 * Immutable notification from a cell-counting model to its listeners, identifying what changed by
 * one of the event ID constants below.
 */
public class CellCountingModelEvent
{
  //--------------------------------------------------------------------------
  // Public constants
  //--------------------------------------------------------------------------
  /**
   * Unique ID representing a <u>new data event</u>: indicates that either
   * (a) new intensity data has been assigned to the model or (b) the model
   * data has been otherwise changed.
   */
  public final static int NEW_DATA_EVENT_ID = 0;
  
  /**
   * Unique ID representing a <u>new cell count event</u>: indicates that
   * cells in the source model image have been counted per the current
   * threshold.
   */
  public final static int NEW_CELL_COUNT_EVENT_ID = 1;
 
  /**
   * Unique ID representing a <u>new threshold event</u>: indicates that the
   * cell-counting threshold of the source model has changed.
   */
  public final static int NEW_THRESHOLD_EVENT_ID = 2;
  
  /**
   * Unique ID representing a <u>deleted segmentations event</u>.
   */
  public final static int DELETED_SEGMENTATION_EVENT_ID = 3;
  
  /**
   * Unique ID representing a <u>cleared data event</u>.
   */
  public final static int CLEARED_DATA_EVENT_ID = 4;
  
  //--------------------------------------------------------------------------
  // Private data members
  //--------------------------------------------------------------------------
  private final int m_EventId;
  /**
   * The model that raised the event; it is stored but no accessor is shown, so listeners identify
   * the change only through the event ID.
   */
  private final ICellCountingModel m_Source;

  //--------------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------------
  public CellCountingModelEvent(ICellCountingModel source, int eventId)
  {
    m_Source = source;
    // The event ID is not checked against the constants, so any int is accepted and passed through
    // to listeners.
    m_EventId = eventId;
  }
  
  //--------------------------------------------------------------------------
  // Public Methods
  //--------------------------------------------------------------------------
  public int getEventId()
  {
    return m_EventId;
  }
  
}
