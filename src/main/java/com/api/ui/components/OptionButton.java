package com.api.ui.components;

import javax.swing.JButton;

/**
 * A tool bar button that opens a set of options.
 */
public class OptionButton extends JButton
{
	/**
	 * Behaves as a plain JButton; the type alone marks option buttons.
	 */
	private static final long serialVersionUID = 1L;
}
