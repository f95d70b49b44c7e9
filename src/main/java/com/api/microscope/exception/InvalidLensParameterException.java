/*
 * Checked exception for an invalid lens parameter; its message always begins with the class name,
 * and any detail is appended after a colon.
 */
package com.api.microscope.exception;

/** A lens parameter is invalid.*/
public class InvalidLensParameterException extends Exception{
	private static final long serialVersionUID = -3075135494151011781L;

	public InvalidLensParameterException() {
		super("InvalidLensParameterException");
	}
	
	public InvalidLensParameterException(String msg) {
		super("InvalidLensParameterException: " + msg);		
	}
}
