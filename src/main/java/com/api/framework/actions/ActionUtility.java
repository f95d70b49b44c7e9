package com.api.framework.actions;

/**
 * Static helpers over the shared ActionManager.
 */
public class ActionUtility 
{
	/** Register an action with the ActionManager.
	 * 
	 * @param actionClass	Class used by action.
	 * @param actionName	Name of action.
	 */
	public final static void registerAction(Class<?> actionClass, String actionName)
	{
		// Get the action manager singleton
		//
		ActionManager actionManager = ActionManager.getSharedInstance();
		
		// Create TaskaAction
		//
		TaskAction taskAction = new TaskAction(actionClass, actionName);
		
		// Add to action manager
		//
		actionManager.addAction(taskAction);
	}
	
	/** Remove an action from the ActionManager.
	 * 
	 * @param action
	 */
	public final static void unregisterAction(TaskAction action)
	{
		ActionManager actionManager = ActionManager.getSharedInstance();
		
		// Remove from action manager
		//
		actionManager.removeAction(action);		
	}
	
	/** Checks if an action is registered or not (equality is based on the action class name).
	 * 
	 * @param taskAction
	 * @return		True if action is registered. False if it is not registered.
	 */
	public static boolean isActionRegistered(TaskAction taskAction)
	{
		return ActionManager.getSharedInstance().isActionRegistered(taskAction);
	}
}
