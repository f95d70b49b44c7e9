/*
 * Queues batches of jobs as UserJob entries and runs them one at a time on a single background
 * thread created with the shared instance. Callers add, reorder or cancel batches through
 * synchronized methods. The worker repeatedly picks the first entry in WAITING status, starts it,
 * and removes it once it ends as succeeded or cancelled. Events reported by the running UserJob
 * are translated into JobBatchEvent types and passed, together with events for additions, moves
 * and cancellations, to each registered JobBatchListener. Shared state is the m_UserJobs vector,
 * guarded by its own monitor, plus the current-entry and flag fields, and the worker sleeps on its
 * own Thread monitor until addJobs wakes it.
 */
package com.api.framework.jobs;

import com.api.framework.actions.TaskAction;

import java.util.Vector;

public class JobBatchManager {
    /**
     * Lazily created by getSharedInstance; creating it also starts the worker thread.
     */
    private static JobBatchManager m_Instance= null;
    /**
     * Condition of the worker's outer loop; set to true just before the thread starts.
     */
    private boolean m_Run;
    /**
     * Runs the drain loop and also serves as the monitor that _triggerJobExecution notifies and
     * the worker waits on.
     */
    private Thread m_WorkerThread;
    /**
     * Queue in execution order; the worker runs the first WAITING entry, and the reorder, cancel
     * and count methods lock this vector while they touch it.
     */
    private final Vector<UserJob> m_UserJobs= new Vector<>();
    /**
     * Entry the worker is running, or null between runs; the cancel methods act on it only while
     * it is set.
     */
    private UserJob m_CurrentUserJob= null;
    /**
     * Duplicates are allowed, so a listener added twice is notified twice for each event.
     */
    private final Vector<JobBatchListener> m_Listeners= new Vector<>();
    /**
     * Static lock for the listener vector, held only while adding, removing or copying it and
     * never while listeners run.
     */
    private static final Object LISTENERS_SYNC_OBJECT= new Object();
    /**
     * Attached to m_CurrentUserJob for one run and detached by _removeCurrentUserJobListener.
     */
    private UserJobListener m_CurrentUserJobListener;
    /**
     * Raised by cancelAllUserJobs until it has cleared the list; a worker that sees it set also
     * empties the queue.
     */
    private boolean m_Canceled;
    /**
     * Set and cleared only while holding the m_WorkerThread monitor.
     */
    private boolean m_Triggered;

    /**
     * Private, so instances come only from getSharedInstance; processing starts as soon as the
     * object is built.
     */
    private JobBatchManager() {
        _startJobProcesing();
    }

    /**
     * The class-level lock makes the null check and the construction atomic, so at most one
     * manager and one worker thread exist.
     */
    public synchronized static JobBatchManager getSharedInstance() {
        if (m_Instance== null) {
            m_Instance = new JobBatchManager();
        }
        return m_Instance;
    }

    public synchronized UserJob getCurrentUserJob() {
        return m_CurrentUserJob;
    }

    /**
     * Wraps the whole vector in one new UserJob appended at the end of the queue, so its jobs run
     * after every earlier batch. The event and the wake-up are sent on the caller's thread after
     * the list lock is released.
     */
    public void addJobs(final Vector<Job> oJobs) {
        UserJob oUserJob= null;
        synchronized (m_UserJobs) {
            oUserJob= new UserJob();
            oUserJob.addJobs(oJobs);
            m_UserJobs.add(oUserJob);
        }
        // Adding userjob triggers state change
        if (oUserJob!= null) {
            _stateChanged(oUserJob, null, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_ADDED_USERJOB);
            _triggerJobExecution();
        }
    }

    /**
     * Synchronizing on m_WorkerThread is required because notifyAll throws
     * IllegalMonitorStateException unless the caller holds that monitor.
     */
    private void _triggerJobExecution() {
        synchronized (m_WorkerThread) {
            m_Triggered= true;
            m_WorkerThread.notifyAll();
        }
    }

    private void _startJobProcesing() {
        m_Run= true;
        m_WorkerThread= new Thread("JobBatchManager._startJobPolling") {
            public void run() {
                while (m_Run) {
                    // Clear current UserJob to avoid cancel to be called on completed UserJob
                    while (getNumberActiveUserJobs()> 0) {
                        synchronized (m_UserJobs) {
                            m_CurrentUserJob = null;
                            final int nUserJobs= m_UserJobs.size();
                            // Scans from the front, so the order set by moveUserJobUp and
                            // moveUserJobDown decides which WAITING entry runs next; entries in
                            // other states are skipped.
                            for (int nUserJob= 0; nUserJob < nUserJobs; nUserJob++) {
                                final UserJob oUserJob = m_UserJobs.elementAt(nUserJob);
                                if (oUserJob.getStatus()== UserJob.UserJobStatus.STATUS_USERJOB_WAITING) {
                                    m_CurrentUserJob= oUserJob;
                                    break;
                                }
                            }
                        }
                        // Adding listener and start UserJob only if found a UserJob
                        if (m_CurrentUserJob!= null) {
                            // Each UserJob event is turned into a JobBatchEvent and forwarded to
                            // the batch listeners; event types the switch does not list are
                            // dropped.
                            m_CurrentUserJob.addUserJobListener(m_CurrentUserJobListener= new UserJobListener() {
                                public void handleUserJobEvent(UserJobEvent oUserJobEvent) {
                                    final UserJobEvent.UserJobEventType oUserJobEventType = oUserJobEvent.getID();
                                    final UserJob oUserJob = oUserJobEvent.getSource();
                                    final Job oJob= oUserJobEvent.getJob();
                                    final TaskAction oTaskAction= oUserJobEvent.getAction();
                                    switch (oUserJobEventType) {
                                        case USERJOB_ACTION_PROGRESS_EVENT:
                                            _stateChanged(oUserJob, oJob, oTaskAction, JobBatchEvent.JobBatchEventType.JOBMANAGER_ACTION_PROGRESS_EVENT);
                                            break;
                                        case USERJOB_STARTED_PROCESSING_JOB:
                                            _stateChanged(oUserJob, oJob, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_STARTED_USERJOB_EVENT);
                                            break;
                                        case USERJOB_ENDED_PROCESSING_JOB:
                                            _stateChanged(oUserJob, oJob, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_PROGRESS_EVENT);
                                            break;

                                        // USERJOB_STARTED_EVENT and USERJOB_ENDED_PROCESSING_JOB
                                        // both become JOBMANAGER_PROGRESS_EVENT, while
                                        // USERJOB_STARTED_PROCESSING_JOB becomes
                                        // JOBMANAGER_STARTED_USERJOB_EVENT.
                                        case USERJOB_STARTED_EVENT:
                                            _stateChanged(oUserJob, oJob, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_PROGRESS_EVENT);
                                            break;
// USerJob events
                                        case USERJOB_COMPLETED_EVENT:
                                            // Removes the running entry before listeners hear of
                                            // completion, so a listing read in the handler no
                                            // longer shows it; the later removal after
                                            // startUserJob returns finds nothing, and
                                            // Vector.remove just returns false.
                                            synchronized (m_UserJobs) {
                                                m_UserJobs.remove(m_CurrentUserJob);
                                            }
                                            _stateChanged(oUserJob, oJob, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_COMPLETED_USERJOB_EVENT);
                                            break;
                                        case USERJOB_FAILED_EVENT:
                                            // A failed user job is reported along with the event's
                                            // TaskAction but is not removed here.
                                            _stateChanged(oUserJob, oJob, oTaskAction, JobBatchEvent.JobBatchEventType.JOBMANAGER_FAILED_USERJOB_EVENT);
                                            break;
                                        case USERJOB_CANCELED_EVENT:
                                            _stateChanged(oUserJob, oJob, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_CANCELED_USERJOB_EVENT);
                                            break;

                                        case USERJOB_CANCELED_JOB:
                                            _stateChanged(oUserJob, oJob, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_CANCELED_JOB_EVENT);
                                            break;
                                    }
                                }
                            });
                            // Called on the worker thread; the status is read as soon as this
                            // returns, to decide whether the entry is dropped.
                            m_CurrentUserJob.startUserJob();
                            // Detached before the status check, so later events from this UserJob
                            // no longer reach batch listeners.
                            _removeCurrentUserJobListener();

                            // Check if can remove current UserJob and continue with next one
                            final UserJob.UserJobStatus nStatus = m_CurrentUserJob.getStatus();
                            // Only SUCCEEDED and CANCELED entries are removed; any other status
                            // leaves the entry in the queue, where it still shows in listings and
                            // counts.
                            if (nStatus== UserJob.UserJobStatus.STATUS_USERJOB_SUCCEEDED ||
                                    nStatus== UserJob.UserJobStatus.STATUS_USERJOB_CANCELED) {
                                synchronized (m_UserJobs) {
                                    m_UserJobs.remove(m_CurrentUserJob);
                                }

                            }
                            // Cleared so that cancelCurrentJob and cancelCurrentUserJob do nothing
                            // until the next entry is picked.
                            m_CurrentUserJob = null;
                        }

                        // Checking canceled userjobs
                        if (m_Canceled) {
                            final int nUserJobs= m_UserJobs.size();
                            for (int nUserJob= 0; nUserJob < nUserJobs; nUserJob++) {
                                final UserJob oUserJob= m_UserJobs.elementAt(nUserJob);
                            }

                            synchronized (m_UserJobs) {
                                // Rechecked under the list lock, because cancelAllUserJobs lowers
                                // the flag itself once it has emptied the list.
                                if (m_Canceled) {
                                    m_UserJobs.removeAllElements();
                                }
                                m_Canceled= false;
                            }
                        }
                    }
                    // The worker idles here until notified. A notification sent while the worker
                    // is still inside the drain loop is remembered by a flag, so the worker does
                    // not wait and runs another drain pass instead.
                    synchronized (this) {
                        try {
                            if (!m_Triggered) {
                                wait();
                            }
                        } catch (InterruptedException oInterruptedException) {
                            // ignore
                        }
                        // Reset after every wake-up, interrupted or not, so the next idle period
                        // waits again unless addJobs triggers anew.
                        m_Triggered= false;
                    }
                }
            }
        };
        m_WorkerThread.start();
    }

    /**
     * Removing listener from current userjob
     */
    synchronized private void _removeCurrentUserJobListener() {
        // The field is nulled, so a second call before the next attachment does nothing.
        if (m_CurrentUserJobListener!= null) {
            m_CurrentUserJob.removeUserJobListener(m_CurrentUserJobListener);
            m_CurrentUserJobListener= null;
        }
    }

    /**
     * Cancel current job in current user job
     */
    synchronized public void cancelCurrentJob() {
        // Delegates to the running UserJob; when none is running the call does nothing.
        if (m_CurrentUserJob!= null) {
            m_CurrentUserJob.cancelCurrentJob();
        }
    }

    /**
     * Cancel current user job
     */
    synchronized public void cancelCurrentUserJob() {
        // The UserJob reports its cancellation through its listener as
        // JOBMANAGER_CANCELED_USERJOB_EVENT, and the worker then removes it if its status is
        // CANCELED.
        if (m_CurrentUserJob!= null) {
            m_CurrentUserJob.cancel();
        }
    }

    /**
     * Cancel specific job in specific user job
     */
    synchronized public void cancelJob(final UserJob oUserJob, final Job oJob) {
        UserJob oLocalUserJob= null;
        boolean bFound= false;
        // oUserJob must be non-null whenever the queue has entries, since its unique ID is read
        // while matching; a null oJob or an unknown user job makes the call do nothing.
        oLocalUserJob= _getLocalUserJob(oUserJob);
        if (oLocalUserJob!= null && oJob!= null) {
            synchronized (m_UserJobs) {
                // Find UserJob in the list
                final int nUserJobs= m_UserJobs.size();
                for (int nUserJob= 0; nUserJob < nUserJobs; nUserJob++) {
                    final UserJob oLoopUserJob= m_UserJobs.elementAt(nUserJob);
                    // The entry found by ID is matched again with equals, so the cancel reaches
                    // the queued instance rather than the caller's object.
                    if (oLoopUserJob.equals(oLocalUserJob))   {
                        // Cancel specific userJob's job
                        oLoopUserJob.cancelJob(oJob);
                        bFound= true;
                        break;
                    }
                }
            }

            // Not triggering notification if UserJob is in progress - job cancel will be handled by UserJobevent
            if (bFound && !oLocalUserJob.equals(m_CurrentUserJob)) {
                // Found and not the current UserJob
                _stateChanged(oLocalUserJob, oJob, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_CANCELED_JOB_EVENT);
            }
        }

    }

    /**
     * Cancel specific UserJob
     */
    synchronized public void cancelUserJob(final UserJob oUserJob) {
        UserJob oLoopUserJob= null;
        boolean bFound= false;
        if (oUserJob!= null) {
            boolean bIsCurrentUserJob= false;
            // The current entry is recognised with equals, while the queue search below compares
            // unique IDs; cancelling the current entry is left to its own events and to the
            // worker.
            if (m_CurrentUserJob!= null && oUserJob.equals(m_CurrentUserJob)) {
                cancelCurrentUserJob();
                bIsCurrentUserJob= true;
            }

            if (!bIsCurrentUserJob) {
                synchronized (m_UserJobs) {
                    // Find UserJob in the list
                    final int nUserJobs= m_UserJobs.size();
                    for (int nUserJob= 0; nUserJob < nUserJobs; nUserJob++) {
                        oLoopUserJob= m_UserJobs.elementAt(nUserJob);
                        if (oLoopUserJob.getUniqueID().compareTo(oUserJob.getUniqueID())== 0) {
                            // Delete UserJob
                            m_UserJobs.remove(nUserJob);
                            bFound= true;
                            break;
                        }
                    }
                }
                if (bFound) {
                    // Found and not the current UserJob
                    _stateChanged(oLoopUserJob, null, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_CANCELED_USERJOB_EVENT);
                }
            }

        }
    }

    /**
     * Canceling whole job list
     */
    synchronized public void cancelAllUserJobs() {
        // The flag stays up from here until the list is cleared, so a worker that checks it in
        // that window also empties the queue.
        m_Canceled= true;
        cancelCurrentUserJob();
        synchronized (m_UserJobs) {
            m_UserJobs.removeAllElements();
            m_Canceled= false;
        }
        // Fired with a null user job for the whole list, so listeners must accept a null source
        // for this event type.
        _stateChanged(null, null, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_CANCELED_USERJOB_EVENT);

    }

    /**
     * Returns current number of user jobs
     */
    synchronized public int getCurrentNumberUserJobs() {
        // Counts every entry regardless of status, including entries left in the queue after a
        // run.
        int nSize= 0;
        synchronized (m_UserJobs) {
            nSize= m_UserJobs.size();
        }
        return nSize;
    }

    /**
     * Returns 1 if there is at least one active user job (status= STATUS_USERJOB_STARTED| STATUS_USERJOB_WAITING), otherwise 0
     */
    synchronized public int getNumberActiveUserJobs() {
        int nNumberUserJobs= 0;
        synchronized (m_UserJobs) {
            if (m_UserJobs.size()> 0) {
                for (int n= 0; n< m_UserJobs.size(); n++) {
                    final UserJob.UserJobStatus nStatus= m_UserJobs.elementAt(n).getStatus();
                    if (nStatus== UserJob.UserJobStatus.STATUS_USERJOB_WAITING ||
                            nStatus== UserJob.UserJobStatus.STATUS_USERJOB_STARTED) {
                        nNumberUserJobs++;
                        // Stops at the first active entry, so the result is never above 1; the
                        // worker uses this as its loop condition and so briefly takes the
                        // manager's monitor on each pass.
                        break;
                    }
                }
            }
        }
        return nNumberUserJobs;
    }

    /**
     * Returns UserJob collection
     */
    synchronized public Vector<UserJob> getUserJobListing() {
        // Vector.clone is shallow: reordering the returned vector leaves the queue alone, but its
        // elements are the queued UserJob objects themselves.
        return (Vector<UserJob>)m_UserJobs.clone();   // return copy 
    }

    /**
     * Dumping full listing to system
     */
    synchronized public void dumpFullListing() {
        // Writes one line per user job and an indented line per job source file to standard
        // output, skipping null entries.
        final int nUserJobs= m_UserJobs.size();
        for (int nUserJob= 0; nUserJob < nUserJobs; nUserJob++) {
            final UserJob oUserJob= m_UserJobs.elementAt(nUserJob);
            if (oUserJob!= null) {
                System.out.println("UserJob:"+ oUserJob.getName()+ " #"+ oUserJob.getIndex()+ " hash:"+ oUserJob.hashCode());
                final Vector<Job> oJobs= oUserJob.getJobListing();
                if (oJobs!= null) {
                   final int nJobs= oJobs.size();
                    for (int nJob= 0; nJob< nJobs; nJob++) {
                        final Job oJob= oJobs.elementAt(nJob);
                        if (oJob!= null) {
                            System.out.println("    Job:"+ oJob.getSourceFileName());
                        }
                    }
                }
            }
        }
    }

    public synchronized void addJobBatchListener(final JobBatchListener oListener) {
        synchronized (LISTENERS_SYNC_OBJECT) {
            m_Listeners.addElement(oListener);
        }
    }

    public synchronized void removeJobBatchListener(final JobBatchListener oListener) {
        synchronized (LISTENERS_SYNC_OBJECT) {
            // removeElement drops only the first occurrence, so a listener added twice needs two
            // removals.
            m_Listeners.removeElement(oListener);
        }
    }

    /**
     * Listeners run on whichever thread called the method that raised the event: the worker, a
     * UserJob callback or an API caller.
     */
    private void _stateChanged(final UserJob oUserJob, final Job oJob, final TaskAction oTaskAction, final JobBatchEvent.JobBatchEventType oEventType) {
        final JobBatchEvent oEvent= new JobBatchEvent(oUserJob, oJob, oTaskAction, oEventType);
        Vector<JobBatchListener> oLocalListeners= null;
        synchronized (LISTENERS_SYNC_OBJECT) {
            // The copy lets listeners add or remove listeners while being notified without
            // changing the current round.
            oLocalListeners=(Vector<JobBatchListener>) m_Listeners.clone();
        }
        final int nLisnters= oLocalListeners.size();
        for (int nLisnter= 0; nLisnter< nLisnters; nLisnter++) {
            // An exception from a listener propagates to the caller, and the remaining listeners
            // are not called.
            oLocalListeners.elementAt(nLisnter).handleJobBatchEvent(oEvent);
        }
    }

    /**
     * Moves the entry up only when the one above it is WAITING. Example: for [A started, B
     * waiting, C waiting], moving C up gives [A, C, B], while moving B up does nothing because A
     * is not waiting.
     */
    public synchronized  void moveUserJobUp(final UserJob oUserJob) {
        UserJob oLocalUserJob= null;
        boolean bMoved= false;
        synchronized (m_UserJobs) {
            oLocalUserJob= _getLocalUserJob(oUserJob);

            if (oLocalUserJob!= null) {
                final int nIndex= m_UserJobs.indexOf(oLocalUserJob);
                if (nIndex!=-1) {
                    if (nIndex> 0) {
                        // Check if could move up, can not move running or completed jobs
                        if (m_UserJobs.elementAt(nIndex-1).getStatus()== UserJob.UserJobStatus.STATUS_USERJOB_WAITING) {

                            // The remove leaves the elements before nIndex in place, so inserting
                            // at nIndex-1 puts the entry just ahead of its former neighbour.
                            m_UserJobs.remove(oLocalUserJob);
                            m_UserJobs.add(nIndex-1, oLocalUserJob);
                            bMoved= true;
                        }
                    }
                }
            }
        }
        if (bMoved) {
            _stateChanged(oLocalUserJob, null, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_LIST_CHANGED_EVENT);
        }
    }

    /**
     * Unlike moveUserJobUp, the moved entry itself must be WAITING and must not be last. Example:
     * in [A, B, C], B at index 1 is below size-1 = 2, so removing it gives [A, C] and inserting at
     * 2 yields [A, C, B].
     */
    public synchronized void moveUserJobDown(final UserJob oUserJob) {
        UserJob oLocalUserJob= null;
        boolean bMoved= false;
        synchronized (m_UserJobs) {
            oLocalUserJob= _getLocalUserJob(oUserJob);

            if (oLocalUserJob!= null) {
                if (oLocalUserJob.getStatus()== UserJob.UserJobStatus.STATUS_USERJOB_WAITING) {
                    final int nIndex = m_UserJobs.indexOf(oLocalUserJob);
                    // For speed, check for size only if index is not -1
                    if (nIndex != -1) {
                        final int nSize = m_UserJobs.size();
                        if (nIndex < nSize-1) {
                            // Switch position
                            m_UserJobs.remove(oLocalUserJob);
                            m_UserJobs.add(nIndex+1, oLocalUserJob);
                            bMoved= true;
                        }
                    }
                }
            }
        }
        if (bMoved) {
            _stateChanged(oLocalUserJob, null, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_LIST_CHANGED_EVENT);
        }
    }

    /**
     * UserJob.moveJobUp does the reordering within the user job, and an event is sent only when it
     * reports a move.
     */
    public synchronized void moveJobUp(final UserJob oUserJob, final Job oJob) {
        UserJob oLocalUserJob= null;
        boolean bMoved= false;
        oLocalUserJob= _getLocalUserJob(oUserJob);
        if (oLocalUserJob!= null) {
            bMoved= oLocalUserJob.moveJobUp(oJob);
            if (bMoved) {
                _stateChanged(oLocalUserJob, oJob, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_LIST_CHANGED_EVENT);
            }
        }
    }

    /**
     * Same flow as moveJobUp, delegating to UserJob.moveJobDown.
     */
    public synchronized void moveJobDown(final UserJob oUserJob, final Job oJob) {
        UserJob oLocalUserJob= null;
        boolean bMoved= false;
        oLocalUserJob= _getLocalUserJob(oUserJob);
        if (oLocalUserJob!= null) {
            bMoved= oLocalUserJob.moveJobDown(oJob);
            if (bMoved) {
                _stateChanged(oLocalUserJob, oJob, null, JobBatchEvent.JobBatchEventType.JOBMANAGER_LIST_CHANGED_EVENT);
            }
        }
    }

    /**
     * Returns the queued entry whose unique ID compares equal to the argument's, so any object
     * with that ID maps to the queued instance, or null when none matches; null queue entries are
     * skipped.
     */
    private UserJob _getLocalUserJob(final UserJob oUserJob) {
        UserJob oLocalUserJob=null;
        // Get UserJob from local collection
        final int nUserJobs= m_UserJobs.size();
        for (int nUserJob= 0; nUserJob<nUserJobs; nUserJob++) {
            final UserJob oLoopUserJob= m_UserJobs.elementAt(nUserJob);
            if (oLoopUserJob!= null) {
                if (oLoopUserJob.getUniqueID().compareTo(oUserJob.getUniqueID())== 0) {
                    // local UserJob found
                    oLocalUserJob= oLoopUserJob;
                    break;
                }
            }
        }
        return oLocalUserJob;
    }
}
