package com.api.framework.jobs;

import com.api.framework.actions.Actionable;
import com.api.framework.actions.Task;
import com.api.framework.actions.TaskAction;
import com.api.framework.actions.TaskActionEvent;
import com.api.framework.actions.TaskActionListener;
import com.api.framework.util.Debug;

import java.io.File;
import java.util.Vector;
import java.util.logging.Logger;

public class Job implements Cloneable {
	private static final String LOGGER_TASK = "Running Job - ";
	private static Logger s_Logger = Logger.getLogger("task.job");
	static {
		s_Logger.setUseParentHandlers(true);
	}

	private Task m_Task;
	private File m_SourceFile;
	private JobStatus m_Status;
	private JobStatus m_ActionStatus;
	private Vector<JobListener> m_Listeners;
	private volatile TaskAction m_CurrentTaskAction;
	private String m_UniqueID;
	private int m_BatchJobProcessingOrder;

	public static enum JobStatus {
		STATUS_JOB_WAITING, STATUS_JOB_STARTED, STATUS_JOB_SUCCEEDED, STATUS_JOB_FAILED, STATUS_JOB_CANCELED, STATUS_UNSUPPORTED_MULTIFILE_SOURCE
	};

	/**
	 * Job constructor requires task and a source file.
	 * 
	 * @param p_Task
	 * @param p_SourceFile
	 */
	public Job(Task p_Task, File p_SourceFile) {
		_init(p_Task, p_SourceFile);
	}

	/**
	 * Job constructor requires task only - source file may be input to the job
	 * by specifying "use previous action" option for that action.
	 * 
	 * @param p_Task
	 */
	public Job(Task p_Task) {
		_init(p_Task, null);
	}

	/**
	 * Initializes the object.
	 * 
	 * @param p_Task
	 * @param p_SourceFile
	 */
	private void _init(Task p_Task, File p_SourceFile) {
		m_Task = p_Task;
		m_SourceFile = p_SourceFile;
		m_Status = JobStatus.STATUS_JOB_WAITING;
		m_Listeners = new Vector<JobListener>();
		// The id mixes the identity hash with the start time, so two jobs built in the same
		// millisecond differ only by hash. equals() compares this id alone.
		m_UniqueID = "JOB_" + hashCode() + "_" + System.currentTimeMillis();
	}

	/**
	 * Retrieves the unique id of the Job
	 * 
	 * @return Unique id
	 */
	public String getUniqueID() {
		return m_UniqueID;
	}

	/**
	 * Retrieves the task for this job
	 * 
	 * @return Task for this job
	 */
	public Task getTask() {
		return m_Task;
	}

	/**
	 * Sets the batch processing order of this job
	 * 
	 * @param p_BatchJobProcessingOrder
	 */
	public void setBatchProcessingOrder(int p_BatchJobProcessingOrder) {
		m_BatchJobProcessingOrder = p_BatchJobProcessingOrder;
	}

	/**
	 * Gets the batch processing order of this job
	 * 
	 * @return batch processing order
	 */
	public int getBatchProcessingOrder() {
		return m_BatchJobProcessingOrder;
	}

	/**
	 * Retrieves the source file for this job
	 * 
	 * @return Source file for this job
	 */
	public File getSourceFile() {
		return m_SourceFile;
	}

	/**
	 * Retrieves the source file Name for this job
	 * 
	 * @return Source file name for this job
	 */
	public String getSourceFileName() {
		String sourceName = null;
		if (m_SourceFile != null)
			sourceName = m_SourceFile.getName();
		return sourceName;
	}

	/**
	 * Sets the source file for this job
	 * 
	 * @param p_SourceFile
	 *            Source File.
	 */
	public void setSourceFile(File p_SourceFile) {
		m_SourceFile = p_SourceFile;
	}

	/**
	 * Handles status change for the job and updates its status.
	 * 
	 * @param p_Status
	 */
	private void _setStatusChange(JobStatus p_Status) {
		// The status is stored before listeners are notified, so a listener reading getStatus()
		// sees the new value.
		setStatus(p_Status);
		if (p_Status != null) {
			switch (p_Status) {
			case STATUS_JOB_STARTED:
				_generateEvent(this, null, JobEvent.JobEventType.JOB_STARTED_EVENT);
				break;
			case STATUS_JOB_SUCCEEDED:
				_generateEvent(this, null, JobEvent.JobEventType.JOB_COMPLETED_EVENT);
				break;
			case STATUS_JOB_FAILED:
				_generateEvent(this, null, JobEvent.JobEventType.JOB_FAILED_EVENT);
				break;
			case STATUS_JOB_CANCELED:
				_generateEvent(this, null, JobEvent.JobEventType.JOB_CANCELED_EVENT);
				break;
			// A multifile-source abort is reported to listeners as an ordinary failure. Only
			// getStatus() tells the two apart.
			case STATUS_UNSUPPORTED_MULTIFILE_SOURCE:
				_generateEvent(this, null, JobEvent.JobEventType.JOB_FAILED_EVENT);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets status of the job
	 * 
	 * @param p_Status
	 */
	public void setStatus(JobStatus p_Status) {
		m_Status = p_Status;
	}

	/**
	 * Retrieves the status of the job
	 * 
	 * @return Status
	 */
	public JobStatus getStatus() {
		return m_Status;
	}

	/**
	 * Retrieves a string describing the status of the job
	 * 
	 * @return A string describing the status of the job
	 */
	public String getStatusString() {
		String statusText = "";
		// A null status throws NullPointerException here. That happens only if setStatus() was
		// given null.
		switch (m_Status) {
		case STATUS_JOB_STARTED:
			statusText = "Job Started";
			break;
		case STATUS_JOB_SUCCEEDED:
			statusText = "Job Succeeded";
			break;
		case STATUS_JOB_FAILED:
			statusText = "Job Failed";
			break;
		case STATUS_JOB_CANCELED:
			statusText = "Job Canceled";
			break;
		case STATUS_UNSUPPORTED_MULTIFILE_SOURCE:
			statusText = "Job Failed Because of Unsupported Multifile Source";
			break;
		case STATUS_JOB_WAITING:
			statusText = "Waiting";
		}
		return statusText;
	}

	/**
	 * Verifies if the task specified in the job has valid attributes to
	 * initialize and to perform the action.
	 **/
	public boolean hasValidAttributes() {
		boolean bValid = false;
		if (m_Task != null) {
			bValid = m_Task.hasValidAttributes();
		}
		return bValid;
	}

	/**
	 * Starts running a job by performing the specified actions in the task.
	 **/
	public void startJob() {
		int jobActionToStart = 0; // Just for clarity. intially start with the
									// first action in the job
		Object sourceFile = null;
		boolean usePredecessorForSource = false;
		_setStatusChange(JobStatus.STATUS_JOB_STARTED);
		Vector actions = m_Task.getTaskables();
		int jobActionNumbers = actions.size();
		boolean isPredecessorResultMultiFile = false;
		for (int nCurActIdx = jobActionToStart; nCurActIdx < jobActionNumbers; nCurActIdx++) {
			// Go through all the possible actions and assign source
			// file (if needed)
			// Also add listener for each action and
			// perform them one at a time in a synchronous fashion
			boolean bSucceeded = true;
			// Stops before the next action once the last action reported failed or canceled. The
			// listener for the previous action sets this flag during its execute().
			if ((m_ActionStatus == JobStatus.STATUS_JOB_FAILED) || (m_ActionStatus == JobStatus.STATUS_JOB_CANCELED)) {
				Debug.warn(this, "startJob() - Previous step failed in Job. "
						+ "Other actions in Job will not be executed.");
				break;
			}

			m_CurrentTaskAction = (TaskAction) actions.elementAt(nCurActIdx);
			Actionable action = m_CurrentTaskAction.getActionObject();
			usePredecessorForSource = m_CurrentTaskAction.isUsingPredecessorForSource();
			// On the first action the predecessor option is ignored, and the action keeps whatever
			// input it already has. sourceFile stays null until some action executes successfully.
			if (usePredecessorForSource && nCurActIdx != 0) {
				// use the sourceFile as the previous
				// action's output - nCurActIdx != 0 is for
				// the special case when the action is the
				// first action in a job.
				if (isPredecessorResultMultiFile && !action.isMultifileInputSupported()) {
					// Abort the job
					m_ActionStatus = JobStatus.STATUS_UNSUPPORTED_MULTIFILE_SOURCE;
					String errText = "The previous action " + "produced a multifile result. Action \""
							+ m_CurrentTaskAction.getName() + "\" does not support " + "a multifile input.";
					s_Logger.warning(LOGGER_TASK + errText);
					bSucceeded = false;
				}
				// This still runs when the multifile check has just failed. The job stops right
				// after it without executing the action.
				action.setInput(sourceFile);
			}

			if (bSucceeded) {
				// Only order 0 gets prepareForBatchHandler(). Any other order skips it, and a
				// failure there is logged without stopping the job.
				if (getBatchProcessingOrder() == 0) {
					// Batch handler expects the actions to prepare for
					// processing batch files and accordingly return output of
					// the action
					try {
						action.prepareForBatchHandler();
					} catch (Exception e) {
						Debug
								.warn(this,
										"startJob() - Exception in performing prepareForBatchHandler() for Action:"
												+ action.getName());
					}
				}
				TaskActionListener listener = null;
				action.addTaskActionListener(listener = new TaskActionListener() {
					public void taskActionEventPerformed(TaskActionEvent e) {
						// The numeric ids come from TaskActionEvent. Only started, failed,
						// completed and canceled change m_ActionStatus; progress is forwarded to
						// job listeners, and any other id is ignored.
						switch (e.getID()) {
						case TaskActionEvent.ACTION_STARTED: // action started
							m_ActionStatus = JobStatus.STATUS_JOB_STARTED;
							break;
						case TaskActionEvent.ACTION_FAILED: // action failed
							m_ActionStatus = JobStatus.STATUS_JOB_FAILED;
							break;
						case TaskActionEvent.ACTION_SUCCEEDED: // action completed
							m_ActionStatus = JobStatus.STATUS_JOB_SUCCEEDED;
							break;
						case TaskActionEvent.ACTION_PROGRESS_UPDATE: // action progress
							_generateEvent(Job.this, m_CurrentTaskAction,
									JobEvent.JobEventType.JOB_ACTION_PROGRESS_EVENT);
							break;
						case TaskActionEvent.ACTION_CANCELED: // action canceled
							m_ActionStatus = JobStatus.STATUS_JOB_CANCELED;
							break;
						}
					}
				});

				// The listener must be attached before execute() so that the status reported by
				// the action is seen. The finally block detaches it even when execute() throws.
				try {
					// Set current action before performing operations on a
					// action. This is a must for canceling an action.
					m_Task.setCurrentAction(m_CurrentTaskAction);
					// The output is read only on a true result. On false, sourceFile keeps the
					// output of an earlier successful action.
					if (m_CurrentTaskAction.execute()) {
						// Pick up the output file
						sourceFile = action.getOutput();
						isPredecessorResultMultiFile = action.isResultMultiFile();
					}
				} catch (Exception e) {
					// this would set the status of action to failed
					m_ActionStatus = JobStatus.STATUS_JOB_FAILED;
				} finally {
					// Remove the Listener
					action.removeTaskActionListener(listener);
				}
				listener = null; // To be able to garbage collect
			} else {
				// Cleanup / release any locked resources
				Debug.warn(this, "startJob() - Failed to perform all steps in Job");
				m_CurrentTaskAction = null;
				m_Task.setCurrentAction(null);
				break;
			}
			m_CurrentTaskAction = null;
			m_Task.setCurrentAction(null);
		}
		// The final job status comes from the last action status seen. If no action reported a
		// status, the job is treated as succeeded.
		_setStatusChange(m_ActionStatus != null ? m_ActionStatus : JobStatus.STATUS_JOB_SUCCEEDED);
	}

	/**
	 * Checks if two jobs are same.
	 * 
	 * @param p_Other
	 *            Other job being compared.
	 * 
	 * @return true, if both the jobs are same.
	 */
	public boolean equals(Object p_Other) {
		boolean isEqual = false;
		try {
			// A null argument or an object of another type ends in an exception here, which is
			// swallowed, so the result is false.
			Job other = (Job) p_Other;
			if (getUniqueID().compareTo(other.m_UniqueID) == 0) {
				isEqual = true;
			}
		} catch (Exception e) {
		}
		return isEqual;
	}

	/**
	 * Cancels the current action performed on the job invoked for canceling the
	 * running of entire job.
	 */
	public boolean cancel() {
		boolean canceled = false;
		try {
			// When no action is running, m_CurrentTaskAction is null. The call then throws, the
			// exception is logged, and the status is still set to canceled.
			canceled = m_CurrentTaskAction.cancel();
		} catch (Exception e) {
			Debug.warn(this, "cancel() - Exception in canceling job");
		}
		_setStatusChange(JobStatus.STATUS_JOB_CANCELED);
		return canceled;
	}

	/**
	 * Performs necessary cleanup after job cancelation.
	 */
	public void performCancelCleanup() {
		if (m_CurrentTaskAction != null) {
			m_CurrentTaskAction.performCancelCleanup();
		}
	}

	/**
	 * Clones the object and returns object having same data.
	 * 
	 * @return cloned object of type Job
	 */
	public Object clone() {
		// The clone gets the task, file, status and id but not listeners, batch order or the
		// action state. Since the id is copied, the clone equals the original.
		Job job = new Job(m_Task, m_SourceFile);
		job.m_Status = m_Status;
		job.m_UniqueID = new String(m_UniqueID); // The new object has same
													// unique ID
		return job;
	}

	// -- start Listener support --

	/**
	 * Adds Job Listener
	 * 
	 * @param p_Listener
	 *            - JobListener
	 */
	synchronized void addJobListener(JobListener p_Listener) {
		m_Listeners.addElement(p_Listener);
	}

	/**
	 * Removes Job Listener
	 * 
	 * @param p_Listener
	 *            - JobListener
	 */
	synchronized void removeJobListener(JobListener p_Listener) {
		m_Listeners.removeElement(p_Listener);
	}

	/**
	 * Posts a job event to all listeners
	 * 
	 * @param p_JobSource
	 *            Source of the event.
	 * @param p_TaskAction
	 *            TaskAction associated with the event.
	 * @param p_EventType
	 *            Event type.
	 */
	private synchronized void _generateEvent(Job p_JobSource, TaskAction p_TaskAction, JobEvent.JobEventType p_EventType) {
		JobEvent evt = new JobEvent(p_JobSource, p_TaskAction, p_EventType);
		Vector targets;
		synchronized (this) {
			// The listener list is copied so that a listener may add or remove listeners while
			// being notified without disturbing this loop.
			targets = (Vector) m_Listeners.clone();
		}
		int len = targets.size();
		for (int i = 0; i < len; i++) {
			JobListener target = (JobListener) targets.elementAt(i);
			target.handleJobEvent(evt);
		}
	}

	// -- end Listener support --

}
