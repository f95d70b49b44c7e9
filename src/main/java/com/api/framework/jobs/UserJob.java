package com.api.framework.jobs;

import com.api.framework.actions.Task;
import com.api.framework.actions.TaskAction;
import com.api.framework.jobs.Job.JobStatus;
import com.api.framework.jobs.JobEvent.JobEventType;
import com.api.framework.jobs.UserJobEvent.UserJobEventType;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;

import java.net.InetAddress;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * A job is a formal defined collection of actions that are performed (in some order) to achieve a
 * logical action. A UserJob is collection of task(s) and/or action(s).
 */
public class UserJob
  implements Cloneable
{
  /** The logging object */
  private static Logger s_Logger = Logger.getLogger("task.user.job");

  /** The signature for logging */
  private static final String LOGGER_TASK = "Running User Job - ";

  /** The unique job count */
  private static int s_Index = 0;

  /** The host name */
  private static String s_Host = null;

  /** The user name */
  private static String s_UserName = null;

  /** The collection of UserJobListener(s) */
  private Vector<UserJobListener> m_Listeners;

  /** The collection of Job(s) */
  private Vector<Job> m_Jobs = new Vector<Job>();

  /** The active Job */
  private volatile Job m_CurrentJob;

  /** The UserJob status */
  private UserJobStatus m_Status;

  /** The thread that runs the current job */
  private Thread m_CurrentJobThread;

  /** The unique identifier for this user job */
  private String m_UniqueID;

  /** The UserJob name */
  private String m_Name;

  /** The unique UserJob index */
  private int m_Index;

  /** The number of total Job(s) */
  private int m_NumJobs;

  /** The number of completed Job(s) */
  private int m_NumJobsCompleted;

  /** The canceled flag */
  private boolean m_Canceled;

  /** The JobListener associated with the current Job */
  private JobListener m_CurrentJobListener;

  /**
   * Get the host name/user name
   */
  static
  {
    s_Logger.setUseParentHandlers(true);
    
    try
    {
      // Any lookup failure is ignored and the host falls back to "???".
      s_Host = InetAddress.getLocalHost().getHostName();

    } catch (Exception exe)
    {

    }

    if (s_Host == null)
    {
      s_Host = "???";
    }

    s_UserName = Platform.getUserName();

  }

  /**
   * Creates an empty UserJob
   */
  public UserJob()
  {
    this._init(true);
  }

  /**
   * Creates an empty UserJob, optionally without advancing the job count
   */
  private UserJob(boolean increment)
  {
    this._init(increment);
  }

  /**
   * Init the UserJob
   */
  private void _init(boolean increment)
  {
    this.m_Listeners = new Vector<UserJobListener>();

    this.m_Status = UserJobStatus.STATUS_USERJOB_WAITING;

    if (increment)
    {
      // s_Index is static and not synchronized, so UserJobs built at the same time on different
      // threads can get the same index.
      UserJob.s_Index++;
    }

    // A clone passes false here and keeps the same s_Index; it then copies m_Index and m_UniqueID
    // from the source.
    this.m_Index = s_Index;

    // The ID looks like "UJOB_3_user_host_<millis>"; equals() compares only this value.
    StringBuffer sb = new StringBuffer();
    
    sb.append("UJOB_");
    sb.append(this.m_Index);
    sb.append("_");
    sb.append(UserJob.s_UserName);
    sb.append("_");
    sb.append(UserJob.s_Host);
    sb.append("_");
    sb.append(System.currentTimeMillis());

    this.m_UniqueID = sb.toString();
  }

  /**
   * Get the unique identifier for this user job
   */
  public String getUniqueID()
  {
    return (this.m_UniqueID);
  }

  /**
   * Get the unique (to this VM) job index
   */
  public int getIndex()
  {
    return (this.m_Index);
  }

  /**
   * Add a collection of jobs to this UserJob. This method does NOT put this
   * job in the execute queue.
   * 
   * @param jobs
   */
  public synchronized void addJobs(Vector<Job> jobs)
  {
    // The counters are reset before the list is copied, so the completed count starts again at 0
    // for each new batch.
    this.m_NumJobs = 0;
    this.m_NumJobsCompleted = 0;

    /*
     * Get the Jobs from the list
     */
    this.m_Jobs = (Vector<Job>) jobs.clone();

    if (this.m_Jobs != null)
    {

      this.m_NumJobs = this.m_Jobs.size();

      if (this.m_NumJobs > 0)
      {
        /*
         * Use the name of the first job's task as the name of the batch
         */
        Job j = this.m_Jobs.elementAt(0);

        Task t = j.getTask();

        if (t != null)
        {
          // The name stays unchanged when the first job has no task.
          this.m_Name = t.getName();
        }
      }
    }
  }

  /**
   * Get the name - which will be that of the first job added
   * @return the name
   */
  public String getName()
  {
    return(this.m_Name);
  }

  /**
   * Returns the total number of jobs
   */
  public int getNumberJobs()
  {
    return (this.m_NumJobs);
  }

  /**
   * Returns the total number of completed jobs in this batch
   */
  public int getNumberCompletedJobs()
  {
    return (this.m_NumJobsCompleted);
  }

  /**
   * Set the total number of completed jobs
   * @param numberCompleted
   */
  public void setNumberCompletedJobs(int numberCompleted)
  {
    this.m_NumJobsCompleted = numberCompleted;
  }

  /**
   * Get a list of all Jobs in this UserJob
   */
  public synchronized Vector<Job> getJobListing()
  {
    return ((Vector<Job>) this.m_Jobs.clone());
  }

  /**
   * Two UserJobs are equal when their unique identifiers match
   */
  public boolean equals(Object oobj)
  {
    boolean equals = false;

    try
    {
      // Anything that is not a UserJob, including null, causes an exception that is caught, so
      // equals() returns false.
      UserJob other = (UserJob) oobj;

      if (this.getUniqueID().compareTo(other.m_UniqueID) == 0)
      {
        equals = true;
      }
    } catch (Exception e)
    {

    }

    return (equals);
  }

  /**
   * Start this user job
   */
  public void startUserJob()
  {
    UserJobStatus currentStatus = UserJobStatus.STATUS_USERJOB_SUCCEEDED;
    Job finishedJob = null;
    
    this.m_Canceled = false;
        
    this._setStatusChange(null, UserJobStatus.STATUS_USERJOB_STARTED);

    if (this.containsJobs())
    {
      /*
       * While we have jobs and things haven't been canceled
       */
      while ((this.m_CurrentJob = this.getNextWaitingJob()) != null)
      {
        /*
         * Set the processing index
         */
        this.m_CurrentJob.setBatchProcessingOrder(this.m_NumJobsCompleted);

        /*
         * Create new thread to handle
         */
        this.m_CurrentJobThread = new Thread("Executing Job " + this.m_CurrentJob.getTask().getName())
        {
          public void run()
          {
            UserJob.this.m_CurrentJob.startJob();
          }
        };

        // The listener is added to each job as it starts, and only action progress events are
        // forwarded to UserJobListener(s).
        this.m_CurrentJob.addJobListener(this.m_CurrentJobListener = new JobListener()
        {
          public void handleJobEvent(JobEvent event)
          {
            JobEventType id = event.getID();
            Job job = event.getSource();
            TaskAction action = event.getTaskAction();

            switch (id)
            {
            case JOB_ACTION_PROGRESS_EVENT:
              _generateEvent(UserJob.this, job, action, UserJobEventType.USERJOB_ACTION_PROGRESS_EVENT);
              break;
            }
          }
        });

        /*
         * Send event
         */
        this._generateEvent(this, this.m_CurrentJob, null, UserJobEventType.USERJOB_STARTED_PROCESSING_JOB);

        /*
         * Start job processing
         */
        this.m_CurrentJobThread.start();

        /*
         * Wait for job to finish or has been terminated
         */
        try
        {
          // join() waits for the worker thread to end; if this thread is interrupted,
          // m_CurrentJobThread stays set and the loop reads the job status anyway, which may still
          // be running.
          this.m_CurrentJobThread.join();

          this.m_CurrentJobThread = null;

        } catch (InterruptedException e)
        {
          Debug.warn(this, "startUserJob() - Job thread was interrupted", e);
        }

        // The worker thread never clears m_CurrentJob, so this test holds within this method; a
        // job that neither succeeded nor was canceled stays in m_Jobs and marks the whole UserJob
        // failed.
        if (this.m_CurrentJob != null)
        {
          finishedJob = this.m_CurrentJob;
          
          /*
           * Did job succeed
           */
          if (this.m_CurrentJob.getStatus() == JobStatus.STATUS_JOB_SUCCEEDED)
          {
            this.m_NumJobsCompleted++;
            
            /*
             * Remove job from TODO queue
             */
            this.removeJob(this.m_CurrentJob);
            
          }
          else if(this.m_CurrentJob.getStatus() == JobStatus.STATUS_JOB_CANCELED)
          {
            this.removeJob(this.m_CurrentJob);
          }
          else
          {
            currentStatus = UserJobStatus.STATUS_USERJOB_FAILED;
          }

        }

        /*
         * The current job ended
         */
        this._generateEvent(this, this.m_CurrentJob, null, UserJobEventType.USERJOB_ENDED_PROCESSING_JOB);

        // m_Canceled is set by cancel() from another thread; the loop only checks it after the
        // current job has ended.
        if (this.m_Canceled)
        {
          /*
           * On cancel, drop the remaining jobs
           */
          int n = this.m_Jobs.size();

          for (int nLoop = 0; nLoop < n; nLoop++)
          {
            Job j = this.m_Jobs.elementAt(nLoop);
          }

          // Clearing the list also makes containsJobs() false afterwards, so a canceled UserJob
          // has nothing left to run.
          this.m_Jobs.removeAllElements();

          break;
        }
      }
    }

    /*
     * Determine if user cancelled job processing
     */
    if (this.m_Canceled)
    {
      // The flag is reset so that a later startUserJob() call starts out not canceled.
      currentStatus = UserJobStatus.STATUS_USERJOB_CANCELED;
      this.m_Canceled = false;
    }

    // finishedJob is the last job that ran, or null when there were no jobs, so end events may
    // carry a null job.
    this._setStatusChange(finishedJob, currentStatus);    
  }

  /**
   * Return true if this job contains at least one job
   */
  public synchronized boolean containsJobs()
  {
    boolean hasJobs = false;

    if (this.m_Jobs.size() > 0)
    {
      hasJobs = true;
    }

    return (hasJobs);
  }

  /**
   * Remove job
   * 
   * @param job
   */
  public synchronized boolean removeJob(Job job)
  {
    return (this.m_Jobs.remove(job));
  }

  /**
   * Move this job up in the waiting order
   */
  public synchronized boolean moveJobUp(Job job)
  {
    boolean moved = false;

    synchronized (this.m_Jobs)
    {
      if (job != null)
      {
        int index = this.m_Jobs.indexOf(job);

        if (index > 0)
        {
          // A job can only move up past a job that is still waiting, so it never moves ahead of a
          // job that is running or finished.
          Job precededingJob = this.m_Jobs.elementAt(index - 1);

          if (precededingJob != null &&
              precededingJob.getStatus() == JobStatus.STATUS_JOB_WAITING)
          {
            this.m_Jobs.remove(index);
            this.m_Jobs.add(index - 1, job);
            moved = true;
          }
        }
      }
    }

    return (moved);
  }

  /**
   * Move this job down in the waiting order
   */
  public synchronized boolean moveJobDown(Job job)
  {
    boolean moved = false;

    synchronized (this.m_Jobs)
    {
      if (job != null)
      {
        int index = this.m_Jobs.indexOf(job);
        int numberJobs = this.m_Jobs.size();

        // The last job and any job not in the list are not moved.
        if (index >= 0 && index < (numberJobs - 1))
        {
          if (job.getStatus() == JobStatus.STATUS_JOB_WAITING)
          {
            this.m_Jobs.remove(index);
            this.m_Jobs.add(index + 1, job);
            moved = true;
          }
        }
      }
    }

    return (moved);
  }

  /**
   * Return the next job that is in a waiting state and has not been started.
   * Will return null if the collection has no waiting jobs.
   */
  public synchronized Job getNextWaitingJob()
  {
    Job retJob = null;

    int n = this.m_Jobs.size();

    for (int nLoop = 0; nLoop < n; nLoop++)
    {
      Job job = this.m_Jobs.elementAt(nLoop);

      /*
       * Get waiting job
       */
      if (job.getStatus() == JobStatus.STATUS_JOB_WAITING)
      {
        retJob = job;
        break;
      }
    }

    return (retJob);
  }

  /**
   * Return job at a specific index in the order list
   * 
   * @param n
   * @return job - may be null
   */
  public synchronized Job getJobAtIndex(int n)
  {
    Job j = null;

    if (this.m_Jobs == null)
    {
      return (j);
    }

    int numberJobs = this.m_Jobs.size();

    // Out-of-range indexes give null instead of throwing.
    if (n >= 0 && numberJobs > n)
    {
      j = this.m_Jobs.elementAt(n);
    }

    return (j);
  }

  /**
   * Always returns null
   */
  public synchronized Job getCurrentJob()
  {
    return (null);
  }

  /**
   * Set the status
   * 
   * @param status
   */
  public void setStatus(UserJobStatus status)
  {
    this.m_Status = status;
  }

  /**
   * Get the status
   */
  public UserJobStatus getStatus()
  {
    return (this.m_Status);
  }

  /**
   * Return the status as a string
   */
  public String getStatusString()
  {
    String status = "";

    switch (this.m_Status)
    {
    case STATUS_USERJOB_WAITING:
      status = "Waiting";
      break;

    case STATUS_USERJOB_STARTED:
      status = "User Job Started";
      break;

    case STATUS_USERJOB_SUCCEEDED:
      status = "User Job Succeeded";
      break;

    case STATUS_USERJOB_FAILED:
      status = "User Job Failed";
      break;

    case STATUS_USERJOB_CANCELED:
      status = "User Job Canceled";
      break;

    }

    return (status);
  }

  /*
   * Private utility method to set a UserJobStatus and send the matching event
   */
  private void _setStatusChange(Job job, UserJobStatus newStatus)
  {
    this.setStatus(newStatus);

    if (newStatus != null)
    {
      switch (newStatus)
      {
      case STATUS_USERJOB_STARTED:
        this._generateEvent(this, job, null, UserJobEventType.USERJOB_STARTED_EVENT);
        break;

      case STATUS_USERJOB_SUCCEEDED:
        this._generateEvent(this, job, null, UserJobEventType.USERJOB_COMPLETED_EVENT);
        break;

      case STATUS_USERJOB_FAILED:
        this._generateEvent(this, job, null, UserJobEventType.USERJOB_FAILED_EVENT);
        break;

      case STATUS_USERJOB_CANCELED:
        this._generateEvent(this, job, null, UserJobEventType.USERJOB_CANCELED_EVENT);
        break;
      }
    }
  }

  /**
   * Cancel the currently running UserJobs jobs
   */
  public synchronized void cancel()
  {
    this.m_Canceled = true;

    /*
     * Stop current job - if possible - otherwise terminate
     */
    this.cancelCurrentJob();

    this.setStatus(UserJobStatus.STATUS_USERJOB_CANCELED);
  }
  
  /**
   * Cancel the current job
   */
  public synchronized void cancelCurrentJob()
  {
    if(this.m_CurrentJob != null)
    {
      // cancel() on the Job returns false when the job did not take the request, and only then is
      // the thread stopped by force.
      boolean notified = this.m_CurrentJob.cancel();
      
      /*
       * Forcibly kill the current job if it doesn't respond to cancel
       */
      if(!notified)
      {
        this._forceKillCurrentJob();
      }
      
      // Cleanup and the event run after both a normal cancel and a forced stop.
      this.m_CurrentJob.performCancelCleanup();
      this._generateEvent(this, this.m_CurrentJob, null, UserJobEventType.USERJOB_CANCELED_JOB);
    }
  }
  
  /**
   * Cancel the given job
   * @param job
   */
  public synchronized void cancelJob(Job job)
  {
    /*
     * Guard against cancelling the current job - handle gracefully
     */
    boolean handled = false;
    
    if(this.m_CurrentJob != null && this.m_CurrentJob.equals(job))
    {
      this.cancelCurrentJob();
      handled = true;
    }
    
    /*
     * If we didn't handle (it isn't current) - iterate through the queue and remove the JOB
     */
    if(!handled)
    {
      if(this.m_Jobs != null)
      {
        int size = this.m_Jobs.size();
        
        for(int i = 0; i < size; i++)
        {
          Job iterated = this.m_Jobs.elementAt(i);
          
          if(iterated.equals(job))
          {
            // Only the first match is removed, and since the loop stops right there, the shrunk
            // list is never indexed.
            this.m_Jobs.remove(i);
            this._generateEvent(this, job, null, UserJobEventType.USERJOB_CANCELED_JOB);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Forcibly kill the thread running the current job - the current job's state might be hard to define
   */
  @SuppressWarnings("deprecation")
  private void _forceKillCurrentJob()
  {
    if(this.m_CurrentJobThread != null)
    {
      if(this.m_CurrentJob != null)
      {
        this.m_CurrentJob.setStatus(JobStatus.STATUS_JOB_CANCELED);
      }
      
      // Thread.stop() ends the worker thread wherever it is, so the job is marked CANCELED first;
      // that way startUserJob removes it instead of counting it as failed.
      this.m_CurrentJobThread.stop();
    }
    
    this.m_CurrentJobThread = null;
    
  }

  /**
   * Return a copy of this Object
   */
  public Object clone()
  {
    UserJob clonedStack = new UserJob(false);

    Job currentTest = this.m_CurrentJob;
    Vector<Job> testExecutionStack = this.m_Jobs;

    if (testExecutionStack != null)
    {
      clonedStack.m_Jobs = new Vector<Job>();

      int n = testExecutionStack.size();

      for (int nLoop = 0; nLoop < n; nLoop++)
      {
        Job job = testExecutionStack.elementAt(nLoop);
        // Each Job is cloned on its own, and the current job is mapped to its clone by identity.
        Job clonedJob = (Job) job.clone();

        clonedStack.m_Jobs.add(clonedJob);

        if (job == currentTest)
        {
          clonedStack.m_CurrentJob = clonedJob;
        }
      }
    }

    /*
     * Clone other attributes that don't change
     */
    clonedStack.m_Name = (this.m_Name == null) ? null : new String(this.m_Name);
    clonedStack.m_Index = this.m_Index;
    clonedStack.m_Status = this.m_Status;
    clonedStack.m_NumJobs = this.m_NumJobs;
    clonedStack.m_NumJobsCompleted = this.m_NumJobsCompleted;

    /*
     * The id won't change
     */
    clonedStack.m_UniqueID = new String(this.m_UniqueID);

    return (clonedStack);
  }

  /**
   * Add a UserJobListener
   * 
   * @param listener
   */
  public synchronized void addUserJobListener(UserJobListener listener)
  {
    this.m_Listeners.addElement(listener);
  }

  /**
   * Remove a UserJobListener
   * 
   * @param listener
   */
  synchronized void removeUserJobListener(UserJobListener listener)
  {
    this.m_Listeners.removeElement(listener);
  }

  /*
   * Generate a UserJobEvent and send to all UserJobListener(s)
   */
  @SuppressWarnings("synthetic-access")
  private synchronized void _generateEvent(UserJob source, Job job,
      TaskAction action, UserJobEventType id)
  {
    UserJobEvent event = new UserJobEvent(source, job, action, id);

    Vector<UserJobListener> v = null;

    synchronized (this)
    {
      // Listeners are called on a copy, so a listener can add or remove listeners while it handles
      // an event.
      v = (Vector<UserJobListener>) this.m_Listeners.clone();
    }

    int size = v.size();

    for (int i = 0; i < size; i++)
    {
      UserJobListener listener = v.elementAt(i);
      // Listeners run on the calling thread; this includes the job's worker thread when the event
      // is forwarded action progress.
      listener.handleUserJobEvent(event);
    }
  }

  /**
   * The states of a UserJob
   */
  public static enum UserJobStatus
  {
    STATUS_USERJOB_WAITING,
    STATUS_USERJOB_STARTED,
    STATUS_USERJOB_SUCCEEDED,
    STATUS_USERJOB_FAILED,
    STATUS_USERJOB_CANCELED,
  }

}
