/*
 * Checked exception whose message always begins with the class name, optionally followed by a
 * colon and the caller's detail.
 */
package com.api.framework.file.exception;

public class InvalidDestinationFolderException extends Exception {

	private static final long serialVersionUID = -7991600291425761708L;

	public InvalidDestinationFolderException() {
		super("InvalidDestinationFolderException");
	}

	public InvalidDestinationFolderException(String message) {
		super("InvalidDestinationFolderException: " + message);
	}

}
