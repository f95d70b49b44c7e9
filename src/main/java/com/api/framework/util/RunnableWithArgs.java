package com.api.framework.util;

/**
 * RunnableWithArgs is a abstract class to implement simple Runnable extension the accept arguments
 *
 */
public abstract class RunnableWithArgs implements Runnable
{
	private Object m_Args[];
	
	/**
	 * Constructor
	 * 
	 * @param args
	 */
	public RunnableWithArgs(Object... args)
	{
		// Initialize args
        if (args != null)
        {
        	// The caller's array is kept as is, not copied, and getArgs exposes it too, so changes
        	// on either side are seen by both.
        	this.m_Args = args;
        }
        else
        {
        	// A null argument list becomes an empty array, so getArgs never returns null.
        	this.m_Args = new Object[0];
        }
	}
	
	
	/**
	 * Method to get the arguments
	 * 
	 * @return list of arguments
	 */
	public Object[] getArgs()
	{
		return m_Args;
	}
}
