/*
 * Saves a Task under the tasks preference node and rebuilds one from stored data. addTask writes
 * the task name and one child per TaskAction through ActionPreferences, then edits the node under
 * the task's reference name or adds a new indexed node and stores its name on the task.
 * parseIndexedNode builds a Task whose reference name is the node index and fills it with the
 * actions stored under that index.
 */
package com.api.framework.actions;

import com.api.framework.preferences.BasePreferences;
import com.api.framework.preferences.PreferenceNode;

import java.util.HashMap;
import java.util.Vector;

public class TaskPreferences extends BasePreferences
{
	public static final String PREF_NODE_NAME		= "tasks";
	public static final String ATTR_NAME			= "name";
	
	public static final String TASK_NODE			= PREF_NODE_NAME + "/task";

	private final ActionPreferences m_ActionPrefs;
	
    // Constructor
    //
	public TaskPreferences()
    {
		m_ActionPrefs = new ActionPreferences();
    }
    
	public String addTask(Task task)
	{
		PreferenceNode prefTask = new PreferenceNode();
		ActionPreferences actionPrefs = new ActionPreferences();
		
		prefTask.addAttribute(ATTR_NAME, task.getName());
		
		// Add each action to the task
		//
		Vector<Taskable> taskables = task.getTaskables();
		int numTaskables = taskables.size();
			
		for(int index = 0; index < numTaskables; index++)
		{
			Taskable taskable = taskables.elementAt(index);
			
			// Taskables that are not TaskAction instances are skipped and not saved.
			if(taskable instanceof TaskAction)
			{
				actionPrefs.addAction(prefTask, (TaskAction) taskable);
			}
		}
		
        String refName = task.getReferenceName();
        
        if (refName != null)
        {
            editUserIndexedNode(prefTask, refName);
        }
        else
        {
   			task.setReferenceName(addUserIndexedNode(prefTask, TASK_NODE));
		}

       	// refName was read before saving, so for a task with no reference name this returns null;
       	// the newly assigned name is only on the task.
       	return refName;
	}
	
	protected Object parseIndexedNode(HashMap<String, String> map, String index)
	{
		final String name = map.get(TaskPreferences.ATTR_NAME);
		Task task = new Task(name, index);
		
		Vector actions = m_ActionPrefs.getIndexedNodes(index);
		
		if(actions != null)
		{
			// Add each action to the task
			//
			int numActions = actions.size();
			
			for(int actionIndex = 0; actionIndex < numActions; actionIndex++)
			{
				Taskable taskable = (Taskable) actions.elementAt(actionIndex);
				task.addTaskable(taskable);
			}
		}
		
		return task;
	}
}
