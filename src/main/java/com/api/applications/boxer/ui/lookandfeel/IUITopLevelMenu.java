/*
 * Top-level menu that uses the larger DEFAULT_P2 standard font.
 */
package com.api.applications.boxer.ui.lookandfeel;

public class IUITopLevelMenu extends IUIMenu
{

	public IUITopLevelMenu(String name)
	{
		super(name);
	}

	public void updateUI()
	{
		// The font is set before the menu colour logic runs.
		this.setFont(IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_P2));
		super.updateUI();
	}
}
