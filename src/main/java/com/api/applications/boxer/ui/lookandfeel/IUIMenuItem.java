/*
 * Menu item that sets its text colour from the look and feel's enabled or disabled menu item key
 * each time the UI is refreshed.
 */
package com.api.applications.boxer.ui.lookandfeel;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

public class IUIMenuItem extends JMenuItem
{

	public IUIMenuItem(String text)
	{
		super(text);
	}

	public IUIMenuItem(String text, Icon icon)
	{
		super(text, icon);
	}

	public IUIMenuItem(String text, int mnemonic)
	{
		// The int is passed through to JMenuItem as the keyboard mnemonic.
		super(text, mnemonic);
	}

	public void updateUI()
	{
		// The colour tracks the enabled state only at refresh, not on later setEnabled calls.
		if (this.isEnabled())
		{
			setForeground(UIManager.getColor("MenuItem[Enabled].textForeground"));
		}
		else
		{
			setForeground(UIManager.getColor("MenuItem[Disabled].textForeground"));
		}

		super.updateUI();
	}

}
