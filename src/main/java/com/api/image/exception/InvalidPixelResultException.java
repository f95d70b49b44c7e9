/*
 * Checked exception for an invalid pixel result. The class is not final, so it can be subclassed.
 */
package com.api.image.exception;

/***************************************************************************
 * Class NAME:          InvalidPixelResultException.java
 *
 * Description: 		This class extends java Exception.
 *
  ****************************************************************************/
public class InvalidPixelResultException extends Exception
{
	private static final long serialVersionUID = 7373318372268694802L;

	public InvalidPixelResultException()
	{
		super("ErrorProcessingFileException");
	}

	/**
	 * The given string becomes the message returned by getMessage.
	 */
	public InvalidPixelResultException(String lineNumber)
	{
		super(lineNumber);
	}
}
