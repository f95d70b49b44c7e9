package com.api.framework.actions;

/**
 * Receives events raised by an Actionable.
 */
public interface TaskActionListener
{
	/** Callback invoked when an event has been performed on an Actionable.
	 * 
	 * @param event
	 */
	public void taskActionEventPerformed(TaskActionEvent event);
}
