/*
 * Split pane that takes its divider size from the look and feel key on each UI refresh, if that
 * key is set.
 */
package com.api.applications.boxer.ui.lookandfeel;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class IUISplitPane extends JSplitPane
{
	public IUISplitPane(int newOrientation, boolean newContinuousLayout, Component newLeftComponent, Component newRightComponent)
	{
		super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
	}

	public IUISplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent)
	{
		super(newOrientation, newLeftComponent, newRightComponent);
	}

	public void updateUI()
	{
		// UIManager.getInt returns 0 when the key is missing or does not hold an Integer.
		Integer divider_size = (Integer) UIManager.getInt("SplitPane.dividerSize");

		// A zero result leaves the current divider size unchanged, so a look and feel without the
		// key cannot collapse the divider to nothing.
		if (divider_size != 0)
		{
			setDividerSize(divider_size);
		}

		super.updateUI();
	}

}
