/*
 * Checked exception for a decoder type that is not supported.
 */
package com.api.image.exception;

public final class UnsupportedDecoderTypeException extends Exception
{		
	public UnsupportedDecoderTypeException()
	{
		super("UnsupportedDecoderTypeException");
	}

	/**
	 * The string is stored as the exception message.
	 */
	public UnsupportedDecoderTypeException(String lineNumber)
	{
		super(lineNumber);
	}
	
	private static final long serialVersionUID = -8488718962116228734L;
}
