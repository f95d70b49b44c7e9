package com.api.framework.actions;

/**
 * Notified after a Task's Taskable list changes.
 */
public interface TaskListener 
{
	/** Callback when an ActionSet has been performed.
	 * 
	 * @param event
	 */
	public void actionPerformed(TaskEvent event);
}
