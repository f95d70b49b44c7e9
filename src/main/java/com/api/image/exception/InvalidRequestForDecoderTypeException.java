/*
 * Checked exception for a request that is not valid for the decoder type.
 */
package com.api.image.exception;

public final class InvalidRequestForDecoderTypeException extends Exception
{	
	private static final long serialVersionUID = -2522125260870362205L;

	public InvalidRequestForDecoderTypeException()
	{
		super("InvalidRequestForDecoderTypeException");
	}

	/**
	 * The given string is passed on unchanged as the message.
	 */
	public InvalidRequestForDecoderTypeException(String lineNumber)
	{
		super(lineNumber);
	}
}
