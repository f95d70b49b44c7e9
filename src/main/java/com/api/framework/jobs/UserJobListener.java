package com.api.framework.jobs;

/**
 * Receives UserJobEvent(s) from a UserJob
 */
public interface UserJobListener
{
  /**
   * Called on the thread that generated the event, in the order the listeners were added.
   */
  public void handleUserJobEvent(UserJobEvent event);
}
