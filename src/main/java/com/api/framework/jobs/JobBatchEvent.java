package com.api.framework.jobs;

import com.api.framework.actions.TaskAction;

/**
 * An immutable value object describing something that happened to a UserJob. Its Job and
 * TaskAction fields may be null, depending on the event type.
 */
public class JobBatchEvent {

	/**
	 * The event types cover both single jobs and list changes, so consumers should switch on
	 * getID() rather than on which fields are set.
	 */
	public static enum JobBatchEventType {
		JOBMANAGER_STARTED_USERJOB_EVENT, JOBMANAGER_COMPLETED_USERJOB_EVENT, JOBMANAGER_CANCELED_USERJOB_EVENT,
		JOBMANAGER_CANCELED_JOB_EVENT, JOBMANAGER_ACTION_PROGRESS_EVENT, JOBMANAGER_PROGRESS_EVENT,
		JOBMANAGER_FAILED_USERJOB_EVENT, JOBMANAGER_LIST_CHANGED_EVENT, JOBMANAGER_ADDED_USERJOB
	};

	private final UserJob m_UserJob;
	private final JobBatchEventType m_EventID;
	private final TaskAction m_TaskAction;
	private final Job m_Job;

	/**
	 * UserJob event constructor requires UserJob, Job, TaskAction and event
	 * type.
	 * 
	 * @param p_UserJob
	 *            UserJob this job event was generated.
	 * @param p_Job
	 *            Job this event was generated.
	 * @param p_TaskAction
	 *            TaskAction this job event was generated.
	 * @param p_EventType
	 *            Event type.
	 */
	public JobBatchEvent(UserJob p_UserJob, Job p_Job, TaskAction p_TaskAction, JobBatchEventType p_EventType) {
		m_UserJob = p_UserJob;
		m_Job = p_Job;
		m_EventID = p_EventType;
		m_TaskAction = p_TaskAction;
	}

	/**
	 * Return the source of the event.
	 * 
	 * @return Source of the event.
	 */
	public UserJob getSource() {
		return m_UserJob;
	}

	/**
	 * Retrieves type of the event
	 * 
	 * @return JobBatchEventType of this event
	 */
	public JobBatchEventType getID() {
		return m_EventID;
	}

	/**
	 * Retrieves TaskAction associated with this event
	 * 
	 * @return TaskAction of this job event
	 */
	public TaskAction getTaskAction() {
		return m_TaskAction;
	}

	/**
	 * Retrieves Job associated with this event
	 * 
	 * @return Job of the event
	 */
	public Job getJob() {
		return m_Job;
	}

}
