/*
 * Checked exception for a failed memory allocation, which callers must catch or declare.
 */
package com.api.image.exception;

public final class FailedToAllocateMemoryException extends Exception
{				
	/**
	 * Constructor
	 */
	public FailedToAllocateMemoryException()
	{
		// The default message is the class name.
		super("FailedToAllocateMemoryException");
	}
	
	/**
	 * Constructor with message
	 * @param message
	 */
	public FailedToAllocateMemoryException(String message)
	{
		super(message);
	}

	private static final long serialVersionUID = -4328497577094813781L;	
}
