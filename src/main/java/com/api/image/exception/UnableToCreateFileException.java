package com.api.image.exception;

/**
 * Thrown when an image file cannot be created or written, either with a message or wrapping the
 * exception that made the creation fail.
 */
public class UnableToCreateFileException extends Exception
{
	private static final long serialVersionUID = 5046331917628245125L;

	public UnableToCreateFileException()
	{
		// With no argument, the class name becomes the message.
		super("UnableToCreateFileException");
	}

	/**
	 * The message is passed through unchanged.
	 */
	public UnableToCreateFileException(String message)
	{
		super(message);
	}

	/**
	 * The cause is kept, and its text becomes the message.
	 */
	public UnableToCreateFileException(Throwable cause)
	{
		// The cause stays reachable through getCause() for callers that catch this exception.
		super(cause);
	}
}
