/*
 * Checked exception for a file format that is not supported, which callers must catch or declare.
 */
package com.api.image.exception;

/***************************************************************************
 * Class NAME:          UnsupportedFileFormatException
 *
 * Description: This class extends java Exception.
 *
  ****************************************************************************/
public final class UnsupportedFileFormatException extends Exception
{
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across recompiles.
	 */
	private static final long serialVersionUID = -8521098123148681797L;

	public UnsupportedFileFormatException()
	{
		super("UnsupportedFileFormatException");
	}

	/**
	 * The given string becomes the message that getMessage returns.
	 */
	public UnsupportedFileFormatException(String lineNumber)
	{
		super(lineNumber);
	}
}
