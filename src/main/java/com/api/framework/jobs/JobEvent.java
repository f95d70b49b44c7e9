/*
 * Immutable event naming a Job, the kind of change and the TaskAction given at construction,
 * passed to JobListener implementations.
 */
package com.api.framework.jobs;

import com.api.framework.actions.TaskAction;

public class JobEvent {
    private final Job m_Job;
    private final JobEventType m_EventID;
    private final TaskAction m_TaskAction;

    /**
     * Kinds of change a Job reports: start, completion, failure, cancellation, or progress of an
     * action.
     */
    public enum JobEventType {
        JOB_STARTED_EVENT,
        JOB_COMPLETED_EVENT,
        JOB_FAILED_EVENT,
        JOB_CANCELED_EVENT,
        JOB_ACTION_PROGRESS_EVENT
    }

    public JobEvent(final Job oJob, final TaskAction oTaskAction, final JobEventType oEventType) {
        m_Job= oJob;
        m_EventID= oEventType;
        m_TaskAction= oTaskAction;
    }

    public Job getSource() {
        return m_Job;
    }

    public JobEventType getID() {
        return m_EventID;
    }

    public TaskAction getTaskAction() {
        return m_TaskAction;
    }
}
