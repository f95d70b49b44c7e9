/*
 * Text area that refreshes its UI exactly as JTextArea does.
 */
package com.api.applications.boxer.ui.lookandfeel;

import javax.swing.JTextArea;

public class IUITextArea extends JTextArea
{
	public IUITextArea()
	{
		super();
	}

	public void updateUI()
	{
		super.updateUI();
	}
}
