package com.api.applications.boxer.ui.components.userdefined;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Two-state (pressed/released) action button of the ui framework, the toggle counterpart of
 * {@link ActionButton}.
 */
@SuppressWarnings("serial")
public class ToggleActionButton extends JToggleButton
{
	public ToggleActionButton()
	{
		super();
		// Every constructor calls _init; a new constructor must call it too, or the button becomes
		// focusable.
		_init();
	}

	public ToggleActionButton(String text)
	{
		super(text);
		_init();
	}

	public ToggleActionButton(Icon icon)
	{
		super(icon);
		_init();
	}

	private void _init()
	{
		// Kept unfocusable like ActionButton, so tool bar toggles do not take the keyboard focus.
		setFocusable(false);
	}
}
