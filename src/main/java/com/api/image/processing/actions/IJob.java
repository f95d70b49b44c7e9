package com.api.image.processing.actions;

/**
 * Methods that should be supported by any job class.
 *
 */
public interface IJob {
	/**
	 * Executes the job
	 * @return job status
	 */
	int execute();
	/**
	 * Checks if the job is still running.
	 * @return whether the job is busy
	 */
	boolean isBusy(); 
	/**
	 * Cancels the job
	 * @return whether the job was cancelled successfully
	 */
	boolean cancel();
}
