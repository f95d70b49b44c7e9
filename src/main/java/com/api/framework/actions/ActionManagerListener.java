package com.api.framework.actions;

/**
 * Receives TaskActionEvents for actions run under the ActionManager.
 */
public interface ActionManagerListener
{
	/** Callback invoked when an action has been performed on an Actionable.
	 * 
	 * @param event
	 */
	public void actionPerformed(TaskActionEvent event);
}
