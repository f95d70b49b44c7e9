/*
 * Check box menu item whose text colour is looked up from the look and feel's enabled or disabled
 * key each time updateUI runs.
 */
package com.api.applications.boxer.ui.lookandfeel;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.UIManager;

public class IUICheckBoxMenuItem extends JCheckBoxMenuItem
{

	public IUICheckBoxMenuItem(String text)
	{
		super(text);
	}

	public IUICheckBoxMenuItem(String text, Icon icon)
	{
		// The false argument creates the item unchecked.
		super(text, icon, false);
	}

	public void updateUI()
	{
		// The colour is chosen only here, so a later setEnabled call does not change it until the
		// UI is refreshed.
		if (this.isEnabled())
		{
			setForeground(UIManager.getColor("CheckBoxMenuItem[Enabled].textForeground"));
		}
		else
		{
			setForeground(UIManager.getColor("CheckBoxMenuItem[Disabled].textForeground"));
		}

		super.updateUI();
	}

}
