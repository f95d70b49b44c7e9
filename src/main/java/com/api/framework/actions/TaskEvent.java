/*
 * Carries a source object and an int code for a change to a Task; Task raises it with ACTION_ADDED
 * on every add, remove or move.
 */
package com.api.framework.actions;

public class TaskEvent 
{
	public static final int 	ACTION_ADDED 	= 0;
	public static final int 	ACTION_REMOVED 	= 1; 
	public static final int 	ACTION_EDITED 	= 2; 

	private final int m_ActionId;
	private final Object m_Source;

	public TaskEvent(Object source, int actionId)
	{
		m_ActionId = actionId;
		m_Source = source;
	}
	
	public int getActionId()
	{
		return m_ActionId;
	}
	
	public Object getSource()
	{
		return m_Source;
	}
}
