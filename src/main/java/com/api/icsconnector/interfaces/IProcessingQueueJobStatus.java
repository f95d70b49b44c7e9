/*
 * Holds a status code and a text message for a processing queue job, using the shared integer
 * codes below.
 */
package com.api.icsconnector.interfaces;

public interface IProcessingQueueJobStatus {
	/**
	 * Codes 0 to 4 describe a single job, and codes 5 to 7 describe a whole experiment.
	 */
	public static final int	JOB_STATUS_WAITING_FOR_PROCESSING = 0;
	public static final	int JOB_STATUS_FINISHED = 1;
	public static final	int JOB_STATUS_FAILED = 2;
	public static final	int JOB_STATUS_CANCELLED = 3;
	public static final int	JOB_STATUS_IN_PROCESSING = 4;
	public static final	int EXPERIMENT_STATUS_FINISHED = 5;
	public static final	int EXPERIMENT_STATUS_CANCELLED = 6;
	public static final	int EXPERIMENT_STATUS_FAILED = 7;

	public int getStatus();
	public void setStatus(int status);
	public String getMessage();
	public void setMessage(String message);
}
