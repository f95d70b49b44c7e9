/*
 * Event passed to TaskActionListener that carries the Actionable that raised it and an int code;
 * the deprecated codes 0 to 2 repeat TaskEvent's values.
 */
package com.api.framework.actions;

public class TaskActionEvent 
{
	// Deprecated
	//   
	@Deprecated
	public static final int ACTION_ADDED = 0;
	@Deprecated
	public static final int ACTION_REMOVED = 1; 
	@Deprecated
	public static final int ACTION_EDITED = 2; 
	//  End

	public static final int	ACTION_ATTRIBUTES_CHANGED = 3;
	public static final int ACTION_STARTED = 4;
	public static final int ACTION_FAILED = 5;
	public static final int ACTION_SUCCEEDED = 6;
	public static final int ACTION_PROGRESS_UPDATE = 7;
	public static final int ACTION_CANCELED = 8;
	
	private final int m_ActionId;
	private final Actionable m_Source;
	
	/**
	 * No check is made that actionId is one of the listed codes.
	 */
	public TaskActionEvent(Actionable source, int actionId)
	{
		m_ActionId = actionId;
		m_Source = source;
	}
	
	public int getID()
	{
		return m_ActionId;
	}
	
	public Actionable getSource()
	{
		return m_Source;
	}
}
