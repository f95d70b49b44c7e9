/*
 * Menu whose text colour comes from the look and feel's enabled or disabled menu key on each UI
 * refresh.
 */
package com.api.applications.boxer.ui.lookandfeel;

import javax.swing.JMenu;
import javax.swing.UIManager;

public class IUIMenu extends JMenu
{

	public IUIMenu(String title)
	{
		super(title);
	}

	public void updateUI()
	{
		// The enabled state is read only when updateUI runs.
		if (this.isEnabled())
		{
			setForeground(UIManager.getColor("Menu[Enabled].textForeground"));
		}
		else
		{
			setForeground(UIManager.getColor("Menu[Disabled].textForeground"));
		}

		super.updateUI();
	}

}
