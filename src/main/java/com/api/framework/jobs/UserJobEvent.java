package com.api.framework.jobs;

import com.api.framework.actions.TaskAction;

/**
 * An event sent by a UserJob to its UserJobListener(s)
 */
public class UserJobEvent
{
  /** The source of the event */
  private final UserJob m_UserJob;
  
  /** The job that caused the event */
  private final Job m_Job;
  
  /** The job's task's action that caused the event */
  private final TaskAction m_Action;
  
  /** The event type */
  private final UserJobEventType m_EventID;
  
  /**
   * Creates the event
   * @param user
   * @param job
   * @param action
   * @param id
   */
  public UserJobEvent(UserJob user, Job job, TaskAction action, UserJobEventType id)
  {
    this.m_UserJob = user;
    this.m_Job = job;
    this.m_Action = action;
    this.m_EventID = id;
  }
  
  /**
   * Get the source
   */
  public UserJob getSource()
  {
    return(this.m_UserJob);
  }
  
  /**
   * Get the event id
   */
  public UserJobEventType getID()
  {
    return(this.m_EventID);
  }
  
  /**
   * Get the Job
   */
  public Job getJob()
  {
    return(this.m_Job);
  }
  
  /**
   * Get the Action - may be null (means the event did not involve an action and instead involved
   * an entire test)
   */
  public TaskAction getAction()
  {
    return(this.m_Action);
  }
  
  /**
   * The kinds of UserJobEvent
   */
  public static enum UserJobEventType
  {
    /**
     * The first four types match UserJob status changes; the last four are about single jobs in
     * the batch.
     */
    USERJOB_STARTED_EVENT,
    USERJOB_COMPLETED_EVENT,
    USERJOB_FAILED_EVENT,
    USERJOB_CANCELED_EVENT,
    USERJOB_ACTION_PROGRESS_EVENT,
    USERJOB_STARTED_PROCESSING_JOB,
    USERJOB_ENDED_PROCESSING_JOB,
    USERJOB_CANCELED_JOB,
  }
}
