package com.api.framework.util.exception;

/**
 * The detail of a failed assertion (assert ... : new AssertionException()); it records where
 * the assertion failed through its stack trace.
 */
public class AssertionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public AssertionException()
	{
		// Every instance carries the same message; only the stack trace tells where the assertion
		// failed.
		super("Assertion failed");
	}
}
