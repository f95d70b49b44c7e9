package com.api.image.caching;

/**
 * Called while the manager lock is held, so handleEvent should return quickly and not wait on
 * other threads.
 */
public interface PooledDataBlockManagerListener
{
  /**
   * Handles the given event from the PooledDataBlockManager.
   * Examine the event to determine which action to take.
   *
   * @param evt Event that this listener should react to.
   */
  public abstract void handleEvent(PooledDataBlockManagerEvent evt);
}
