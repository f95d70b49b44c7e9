package com.api.framework.query;

/**
 * This interface must be implemented by objects wishing to be notified of QueryManager events.
 * 
 */
public interface IQueryManagementListener
{
	/**
	 * This is called on the thread that added, changed or removed the template.
	 */
	public void managementEventOccured(QueryManagementEvent evt);
}
