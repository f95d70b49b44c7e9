package com.api.ui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * One page of a ToolOptionPanel: the option controls of one tool, shown under the option name
 * the page is registered by. The page is told before it is shown and before it is hidden.
 */
public class OptionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private String m_OptionName;

	/**
	 * @param optionName the name the page is registered and shown by
	 * @param content the option controls, or null for an empty page
	 * @param bgColor the background, or null for the default one
	 */
	public OptionPanel(String optionName, Component content, Color bgColor)
	{
		// BorderLayout lets the single content fill the whole page.
		super(new BorderLayout());
		m_OptionName = optionName;
		if (content != null) {
			add(content, BorderLayout.CENTER);
		}
		// With null, the look-and-feel background stays.
		if (bgColor != null) {
			setBackground(bgColor);
		}
	}

	public String getOptionName()
	{
		return m_OptionName;
	}

	/**
	 * Called right after the page has become the visible card; lays out and repaints it so it
	 * shows the current state of its controls. Subclasses extend it to refresh their values.
	 */
	public void preparePanelForShowing()
	{
		// Layout first, so the repaint draws the controls where they now sit.
		revalidate();
		repaint();
	}

	/**
	 * Called before another page replaces this one. The base page keeps no state to save;
	 * subclasses extend it to commit or close what they have open.
	 */
	public void preparePanelForHidding()
	{
	}
}
