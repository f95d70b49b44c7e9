/*
 * Checked exception for a file whose format is invalid, with an optional message.
 */
package com.api.image.exception;

public final class InvalidFileFormatException extends Exception
{
	private static final long serialVersionUID = 5275341711707506959L;

	public InvalidFileFormatException()
	{
		super("InvalidFileFormatException");
	}

	public InvalidFileFormatException(String lineNumber)
	{
		super(lineNumber);
	}
}
