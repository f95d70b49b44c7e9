/*
 * Checked exception whose single constructor supplies a fixed unsupported-feature message.
 */
package com.api.icsconnector.exception;

public class FeatureHasNotBeenSupported extends Exception{
	
	public FeatureHasNotBeenSupported() {
		super("This feature has not been supported in current release.");
	}
	
}
