package com.api.microscope.exception;

/** ID of the lens is not a unique ID.*/
public class DuplicateLensIDException extends Exception{
	/**
	 * Fixed serial version so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 3899196329418382034L;

	public DuplicateLensIDException() {
		super("DuplicateLensIDException");
	}
	
	public DuplicateLensIDException(String msg) {
		// The message always starts with the class name, so callers should pass only the detail.
		super("DuplicateLensIDException: " + msg);
	}
}
