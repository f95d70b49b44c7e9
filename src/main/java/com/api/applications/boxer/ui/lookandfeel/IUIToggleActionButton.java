/*
 * Toggle button that keeps its first icon and, on each UI refresh, shows that icon filtered
 * through IUIActionButton.applyFilters.
 */
package com.api.applications.boxer.ui.lookandfeel;

import com.api.applications.boxer.ui.components.userdefined.ToggleActionButton;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IUIToggleActionButton extends ToggleActionButton
{
	/**
	 * The original icon that every refresh filters, so filtering never runs on an already filtered
	 * image.
	 */
	private Icon	m_Icon	= null;
	
	public IUIToggleActionButton()
	{
		this.m_Icon = null;
	}

	public IUIToggleActionButton(String text)
	{
		super(text);
		this.m_Icon = null;
	}

	public IUIToggleActionButton(ImageIcon new_icon)
	{
		super(new_icon);
		this.m_Icon = new_icon;
	}

	public void setIcon(Icon icon)
	{
		// Only the first icon is stored, so later icons are shown but are replaced by the stored
		// one at the next refresh.
		if (this.m_Icon == null)
		{
			this.m_Icon = icon;
		}
		super.setIcon(icon);
	}

	public void updateUI()
	{
		// super.setIcon is called here so the stored original stays unchanged, and icons that are
		// not ImageIcons are shown as they are.
		super.setIcon((this.m_Icon instanceof ImageIcon ? IUIActionButton.applyFilters((ImageIcon) this.m_Icon) : this.m_Icon));

		super.updateUI();
	}

}
