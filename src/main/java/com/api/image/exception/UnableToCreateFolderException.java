/*
 * Checked exception for a folder that could not be created. The class is not final, unlike most of
 * these exceptions.
 */
package com.api.image.exception;

public class UnableToCreateFolderException extends Exception
{
	private static final long serialVersionUID = 2368179354258833839L;

	public UnableToCreateFolderException()
	{
		super("UnableToCreateFolderException");
	}

	public UnableToCreateFolderException(String message)
	{
		super(message);
	}
}
