package com.api.framework.util;

/**
 * RunnableWithArgs is a abstract class to implement simple Runnable extension the accept arguments
 *
 */
public abstract class RunnableWithArgs<T> implements Runnable
{
	private T m_Args[];
	
	/**
	 * Constructor
	 * 
	 * @param args
	 */
	@SafeVarargs
	public RunnableWithArgs(T... args)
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
        	this.m_Args = (T[])new Object[0];
        }
	}
	
	
	/**
	 * Method to get the arguments
	 * 
	 * @return list of arguments
	 */
	public T[] getArgs()
	{
		return m_Args;
	}
}
