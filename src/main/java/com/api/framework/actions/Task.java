package com.api.framework.actions;

import com.api.framework.preferences.PreferenceReferenceObject;
import com.api.framework.util.Debug;

import java.io.File;
import java.util.Vector;

/**
 * This class defines a logical task in its simplest form a task is just
 * a collection/list of Taskable items.
 *
 */
public class Task implements PreferenceReferenceObject, Cloneable
{
	private Vector<TaskListener> 	m_Listeners;
	private Vector<Taskable> 		m_Taskables;
	private String 				m_ReferenceName;
	private Taskable				m_CurrentAction;
	private String 				m_Name;
	
	/** Constructor
	 */
	public Task()
	{
		_init(null);
	}

	/** Constructor
	 * 
	 * @param strName
	 */
	public Task(String strName)
	{
		_init(strName);
	}
	
	/** Constructor
	 * 
	 * @param name
	 * @param inReferenceName
	 */
	public Task(String name, String inReferenceName)
	{
		_init(name);
		
		m_ReferenceName = inReferenceName;
	}
	
	/** Initialization method for the Task object.
	 * 
	 * @param name
	 */
	private void _init(String name)
	{
		m_Name = name;
		m_Taskables = new Vector<Taskable>();
		m_Listeners = new Vector<TaskListener>();
		m_CurrentAction=null;
	}
	
	/** Gets the name of the Task.
	 */
	public String getName()
	{
		return m_Name;
	}
	
	/** Sets the name of the Task.
	 */
	public void setName(String inName)
	{
		m_Name = inName;
	}

	/** Converts the Task to a String.
	 */
	public String toString()
	{
		return m_Name;
	}
	
	/** Get the Current action.
	 */
	public Taskable getCurrentAction() 
	{
		return m_CurrentAction;
	}

	/** Set the Current action.
	 */
	public void setCurrentAction(Taskable inCurrentAction) 
	{
		this.m_CurrentAction = inCurrentAction;
	}

	/** Returns a clone of the Task object.
	 * 
	 * @return Object	A clone of the taskList object.
	 */
	public final Object clone()
	{
		// Create the Task object
		//
		Task newTask = new Task(getName());
		int numTaskables = m_Taskables.size();
		
        for (int index = 0; index < numTaskables; index++)
        {
        	Taskable taskable = m_Taskables.elementAt(index);
        	
        	try
        	{
        		Taskable newTaskable = (Taskable) taskable.clone();
        		
        		// Add cloned Taskable item to the Task object
        		//
        		newTask.m_Taskables.add(newTaskable);
        	}
        	catch(Exception e)
        	{
        		Debug.warn(this, "clone() - Failed to clone Taskable:" + taskable.getName());
        	}
        }
        
        // Add listeners to the task
        //
        for(int index = 0; index < m_Listeners.size(); index++)
        {
       		newTask.addTaskListener(m_Listeners.elementAt(index));
        }
        
        // Reference name
        //
        newTask.m_ReferenceName = m_ReferenceName;
        newTask.m_CurrentAction = m_CurrentAction;
        
        return newTask;
	}
	
	/** Gets the unique name of the task.
	 */
	public String getReferenceName() 
	{
		return m_ReferenceName;
	}

		
	/** Sets the unique name of the task.
	 */
	public void setReferenceName(String referenceName) 
	{
		m_ReferenceName = referenceName;
	}

	/** Add an Taskable object to the task.
	 * 
	 * @param item
	 */
	public synchronized void addTaskable(Taskable item)
	{
		m_Taskables.add(item);
		
		// Notify
		//
		_notifyStateChanged();
	}
	
	/** Remove a Taskable object from the task.
	 * 
	 * @param item
	 */
	public synchronized void removeTaskable(Taskable item)
	{
		m_Taskables.remove(item);
		
		// Notify
		//
		_notifyStateChanged();				
	}
	
	/**
	 * An item that is not present has index -1. The remove does nothing, and add(-2) then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public synchronized void moveTaskableUp(Taskable item)
	{
		// Get index from lists, only raise an event if the item is not already first in the list
		//
		int index = m_Taskables.indexOf(item);
		
		// When the item is already first, nothing moves and no event fires.
		if(index != 0)
		{
			m_Taskables.remove(item);
			m_Taskables.add(index-1, item);
			
			// Notify
			//
			_notifyStateChanged();	
		}
	}
	
	/**
	 * An item that is not present gives index -1. When the list is non-empty, add(0) inserts it at
	 * the front.
	 */
	public synchronized void moveTaskableDown(Taskable item)
	{
		// Get index from lists, only raise an event if the item is not already last in the list
		//
		int index = m_Taskables.indexOf(item);
		
		if(index != m_Taskables.size() - 1)
		{
			m_Taskables.remove(item);
			m_Taskables.add(index+1, item);
			
			// Notify
			//
			_notifyStateChanged();	
		}
	}
	
	/** Retrieve task item at specified index.
	 * 
	 * @param index
	 * @return Desired task item if it exists. NULL if it doesn't. 
	 */
	public synchronized Taskable getTaskableItem(int index)
	{
		Taskable item = null;
		
		// A negative index is not checked here, and elementAt will throw for it.
		if(index < m_Taskables.size())
		{
			item = m_Taskables.elementAt(index);
		}
		
		return item;
	}
	
	/** Retrieve number of action items in action list.
	 * 
	 * @return		Number of action items.
	 */
	public int getNumItems()
	{
		return m_Taskables.size();
	}
	
	/** Get the Taskable items present in the Task.
	 * This provides the objects for reading ONLY.
	 * The objects themselves should NOT be modified.
	 * 
	 * @return a clone of the taskable items as a Vector.
	 * Users are allowed to change the structure of the Vector but NOT the underlying Taskable objects.
	 */
	public synchronized Vector<Taskable> getTaskables()
	{
		// Returns a shallow copy, so the Taskable elements are shared with this Task.
		return (Vector<Taskable>) m_Taskables.clone();
	}

	/** Gets the possible resultant file paths from tasks that had been executed.
	 *
	 * @return	A vector of the possible output file paths.
	 * If no results file path exist it returns null.
	 */
	public Vector<String> getOutputPathResults()
	{
		Vector<String> resultPath = new Vector<String>();
		int actionCount = 0; 
		
		// Go through the items iterating through each
		//
		if(m_Taskables != null)
		{
			int numTaskables = m_Taskables.size();
			
			for (int actionIndex = 0; actionIndex < numTaskables; actionIndex++)
			{
				Taskable taskable = m_Taskables.elementAt(actionIndex);
				
				if(taskable != null && taskable instanceof TaskAction)
				{
					// Convert to task action
					//
					TaskAction action = (TaskAction) taskable;
					
					if(action != null)
					{
						Actionable actionable = action.getActionObject();
						
						if(actionable != null)
						{
							// Get the output of the action - this may be null
							//
							Object outputObj = actionable.getOutput();
								
							if((outputObj != null))
							{
								if(outputObj instanceof File)
								{
									resultPath.add(((File)outputObj).getAbsolutePath());
									
									actionCount++;
								}
							}
						}
					}
				}
			}		
		}
		
		// No results exist
		//
		if (actionCount==0)
		{
			resultPath = null;
		}
 
		return resultPath;
	}
	
	/** Checks if Task has all required attributes set.
	 * 
	 * @return	True if all required attributes are set. False if it doesn't.
	 */
	public boolean hasValidAttributes()
	{
		boolean validAttributes = false;
		int numTaskables = m_Taskables.size();
		
		for (int index = 0; index < numTaskables; index++)
		{
			Taskable taskable = m_Taskables.elementAt(index);
			
			// Stops at the first invalid Taskable. A null entry throws NullPointerException.
			validAttributes = taskable.hasValidAttributes();
			
			if(!validAttributes)
			{
				break;
			}
		}

		return validAttributes;
	}

	/**  
	 * Executes the task.
	 * TODO: Add abstract call back or listeners
	 */
	public boolean execute() 
	{
		boolean result = false;
		
		return result;
	}

	/**
	 * Adds a listener.
	 * 
	 * @param listener TaskListener of the TaskListener to add.
	 */
	public synchronized void addTaskListener(TaskListener listener)
	{
		m_Listeners.addElement(listener);
	}
	
	/**
	 * Removes an listener with the specified TaskListener.
	 * 
	 * @param listener TaskListener of the TaskListener to remove.
	 */
	public synchronized void removeTaskListener(TaskListener listener)
	{
		m_Listeners.removeElement(listener);
	}

	/**
	 * Always sends ACTION_ADDED, even when the change was a removal or a move.
	 */
	private void _notifyStateChanged()
	{
		TaskEvent event = new TaskEvent(this, TaskEvent.ACTION_ADDED);
		Vector<TaskListener> listeners;
		
		// Clone listener list so we can safely remove listeners during the callback
		//
		synchronized(this)
		{
			// Listeners are invoked outside the lock on a copy, so a callback can add or remove
			// listeners without disturbing the loop.
			listeners = (Vector<TaskListener>) m_Listeners.clone();	
		}
		
		// Notify listeners
		//
		int numListeners = listeners.size();
		
		for(int index = 0; index < numListeners; index++)
		{
			TaskListener taskListener = listeners.elementAt(index);
			taskListener.actionPerformed(event);
		}
	}

}
