package com.api.image.caching;

/**
 * Immutable record of one manager event.
 */
public class PooledDataBlockManagerEvent
{
  /** Constants **/
  public static final int PDB_ALLOCATED_EVENT 	= 0;
  /**
   * The free event is sent with a null block.
   */
  public static final int PDB_FREE_EVENT 		    = 1;
  /**
   * No shown code sends the cleared event.
   */
  public static final int PDB_CLEARED_EVENT 		= 2;
  /**
   * No shown code sends the reordered event.
   */
  public static final int PDB_REORDERED_EVENT 	= 3;
    
  /** Class Vars **/
  private PooledDataBlock m_PDB;
  /**
   * One of the PDB_*_EVENT constants.
   */
  private int m_EventID;
    
  /**
   * Constructs a PooledDataBlockManagerEvent given a pooled data block and eventID.
   *
   * @param pdb A pooled data block.
   * @param eventID The ID of the event.
   */
  public PooledDataBlockManagerEvent(PooledDataBlock pdb, int eventID) {
    // May be null.
    m_PDB = pdb;
    // Stores the event ID.
    m_EventID = eventID;
  }
    
  /**
   * This was the source that generated the event.
   * 
   * @return PooledDataBlock The PooledDataBlock source that generated the event.
   */
  public PooledDataBlock getSource() {
	// Null for free events.
	return m_PDB;
  }
    
  /**
   * If we need identification of the event.
   * PDB_ALLOCATED_EVENT, PDB_FREE_EVENT, PDB_CLEARED_EVENT, PDB_REORDERED_EVENT.
   * 
   * @return int The PDB id that generated the event.
   */
  public int getID() {
	// Returns one of the PDB_*_EVENT constants.
	return m_EventID;
  }

}
