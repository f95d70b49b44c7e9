/*
 * Left-aligned label that uses the link colour as its text colour.
 */
package com.api.applications.boxer.ui.lookandfeel;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class IUIStatusLabel extends JLabel
{
	public IUIStatusLabel(String name)
	{
		super(name, SwingConstants.LEFT);
	}

	public IUIStatusLabel(String name, int alignment)
	{
		super(name, alignment);
	}

	@Override
	public void updateUI()
	{
		// Disabled labels get the disabled-text colour, and blue is the fallback.
		this.setForeground(IUIResources.getLinkColor(this));
		super.updateUI();
	}
}
