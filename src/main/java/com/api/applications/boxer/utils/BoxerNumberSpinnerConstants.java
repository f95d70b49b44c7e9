package com.api.applications.boxer.utils;

/**
 * Constants associated with a BoxerNumberSpinner
 *
 */
public class BoxerNumberSpinnerConstants
{
	/**
	 * Command to identify the spinner's  previous button.
	 */
	public static final int PREVIOUS_BUTTON = 1;
	
	/**
	 * Command to specify number format for the spinner
	 */
	public static final int INTEGER_VALUE = 0;
	public static final int DOUBLE_VALUE = 1;

}
