/*
 * Checked exception for a failure while processing a file, which callers must catch or declare.
 */
package com.api.image.exception;

/***************************************************************************
 * Class NAME:          ErrorProcessingFileException.java
 *
 * Description: 		This class extends java Exception.
 *
  ****************************************************************************/
public final class ErrorProcessingFileException extends Exception
{
	/**
	 * A fixed serialVersionUID keeps the serialized form stable across recompiles.
	 */
	private static final long serialVersionUID = 2682060587604393851L;

	public ErrorProcessingFileException()
	{
		super("ErrorProcessingFileException");
	}

	/**
	 * The given string becomes the exception message.
	 */
	public ErrorProcessingFileException(String lineNumber)
	{
		super(lineNumber);
	}
}
