/*
 * Borderless, transparent, left-aligned button drawn as a larger text link whose colour follows
 * the look and feel.
 */
package com.api.applications.boxer.ui.lookandfeel;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class IUILinkButton extends JButton
{
	public IUILinkButton(String name)
	{
		super(name);

		// Padding of 10 on the left and bottom only.
		this.setBorder(new EmptyBorder(0, 10, 10, 0));
		this.setHorizontalAlignment(SwingConstants.LEFT);
		int size = this.getFont().getSize();
		// The font grows by four points, for example 12 becomes 16.
		this.setFont(this.getFont().deriveFont((float) (size + 4)));
		this.setContentAreaFilled(false);
		this.setOpaque(false);
	}

	public void updateUI()
	{
		// Disabled buttons get the disabled-text colour, and blue is used when no key is set.
		this.setForeground(IUIResources.getLinkColor(this));
		super.updateUI();
	}
}
