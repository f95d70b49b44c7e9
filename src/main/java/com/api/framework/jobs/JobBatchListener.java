package com.api.framework.jobs;

/**
 * Receives batch-level events, as opposed to JobListener, which receives per-job events.
 */
public interface JobBatchListener {
	/**
	 * Invoked when any job event is generated
	 * 
	 * @param p_JobEvent
	 *            Job Event.
	 */
	public void handleJobBatchEvent(JobBatchEvent p_JobEvent);
}
