/*
 * Callback interface through which a Job's changes arrive as JobEvent objects.
 */
package com.api.framework.jobs;

public interface JobListener {
    void handleJobEvent(final JobEvent oJobEvent);
}
