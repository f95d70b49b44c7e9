/*
 * Checked exception with an optional message and cause, both passed straight to Exception's
 * constructors.
 */
package com.api.iwl.exception;

public class UnsupportedImageFormatException extends Exception
{
public UnsupportedImageFormatException()
	{
	}

public UnsupportedImageFormatException(String sMessage)
	{
	super(sMessage);
	}

public UnsupportedImageFormatException(String sMessage, Throwable trMessage)
	{
	super(sMessage, trMessage);
	}
}
