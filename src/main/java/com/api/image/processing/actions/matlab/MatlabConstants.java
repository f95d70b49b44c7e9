package com.api.image.processing.actions.matlab;

/**
 * A list of constants for the Matlab Action
 * 
 *
 */
public interface MatlabConstants {
	/**
	 * Evaluation statement attribute
	 */
	public static final String ATTR_EVAL_STATEMENT = "eval_statement";
}
