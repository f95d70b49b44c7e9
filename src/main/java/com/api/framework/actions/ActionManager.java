package com.api.framework.actions;

import java.util.Vector;

/**
 * Process-wide registry of TaskActions and their listeners. The action list is guarded by this
 * instance's monitor, and the listener list by its own monitor.
 */
public class ActionManager 
{
	private static ActionManager	s_Instance	= null;
	private final Vector<TaskAction> m_Actions;
	private final Vector<ActionManagerListener> m_ActionManagerListeners = new Vector<ActionManagerListener>();

	/** Constructor (private for singleton pattern).
	 */
	private ActionManager()
	{
		m_Actions = new Vector<TaskAction>();
	}
	
	/** Get the static instance of the ActionManager singleton.
	 * 
	 * @return		Handle to the singleton ActionManager.
	 */
	public static synchronized ActionManager getSharedInstance()
	{
		if(s_Instance == null)
		{
			s_Instance = new ActionManager();
		}
		
		return s_Instance;
	}
	
	/** Retrieves a list of the registered actions.
	 * 
	 * @return		Registered actions.
	 */
	public synchronized Vector<TaskAction> getActions()
	{
		// Returns a shallow copy, so callers can iterate it without holding the lock. The
		// TaskAction objects themselves are shared.
		return (Vector<TaskAction>) m_Actions.clone();
	}
	
	/** Checks if an action is registered or not (equality is based on the action class name).
	 * 
	 * @param taskAction
	 * @return		True if action is registered. False if it is not registered.
	 */
	public synchronized boolean isActionRegistered(TaskAction taskAction)
	{
		boolean found = false;
		
		// Throws NullPointerException if taskAction, its class name, or any registered action's
		// class name is null.
		String actionClassName = taskAction.getActionClassName();
		int numActions = m_Actions.size();
		
		// Iterate through the registered actions
		//
		for(int index = 0; index < numActions; index++)
		{
			TaskAction candidateAction = m_Actions.elementAt(index);
			
			if (candidateAction.getActionClassName().compareTo(actionClassName) == 0)
			{
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	/** Add an action to the manager.
	 * 
	 * @param taskAction	Action to add to the ActionManager.
	 */
	public synchronized void addAction(TaskAction taskAction)
	{
		// Duplicates are not rejected. Callers check isActionRegistered first when they need
		// uniqueness.
		m_Actions.add(taskAction);
	}
	
	/** Remove an action to the manager.
	 * 
	 * @param action	Action to Remove to the ActionManager.
	 */
	public synchronized void removeAction(TaskAction action)
	{
		// Removal uses equals, which is identity here because TaskAction does not override it, so
		// a clone will not match.
		m_Actions.remove(action);
	}
	
	/** Adds an ActionManagerListener
	 * 
	 * @param listener	ActionManagerListener to be added.
	 */
	public void addActionManagerListener(ActionManagerListener listener)
	{
		synchronized(m_ActionManagerListeners)
		{
			m_ActionManagerListeners.add(listener);
		}
	}
	
	/** Removes an ActionManagerListener
	 * 
	 * @param listener	ActionManagerListener to be removed.
	 */
	public void removeActionManagerListener(ActionManagerListener listener)
	{
		synchronized(m_ActionManagerListeners)
		{
			m_ActionManagerListeners.remove(listener);
		}
	}
	
	/** Search the ActionManager for a TaskAction that uses the specified classname.
	 * 
	 * @param actionClassName
	 * @return		TaskAction matching class name OR NULL (no match found).
	 */
	public synchronized TaskAction findTaskActionByClassName(String actionClassName)
	{
		// Assume we haven't found a match yet
		//
		TaskAction taskAction = null;
		int numActions = m_Actions.size();
		
		for(int index = 0; index < numActions; index++)
		{
			TaskAction tmpTaskAction = m_Actions.elementAt(index);
			
			// Check if a matching class name exists
			//
			if(tmpTaskAction.getActionClassName().compareTo(actionClassName) == 0)
			{
				// We have a match
				//
				taskAction = tmpTaskAction;
				break;
			}
		}
		
		return taskAction;
	}
}
