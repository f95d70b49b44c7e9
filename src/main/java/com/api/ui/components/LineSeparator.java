package com.api.ui.components;

import javax.swing.JSeparator;

/**
 * A thin etched line between groups of controls: horizontal by default, or in the orientation
 * given (SwingConstants.HORIZONTAL or VERTICAL, e.g. 1 for a vertical line in a tool bar).
 */
public class LineSeparator extends JSeparator
{
	private static final long serialVersionUID = 1L;

	public LineSeparator()
	{
		super(HORIZONTAL);
	}

	/**
	 * JSeparator throws IllegalArgumentException for values other than HORIZONTAL and VERTICAL.
	 */
	public LineSeparator(int orientation)
	{
		super(orientation);
	}
}
