package com.api.ui.components;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A one-line text field that reports an edit once it is committed: its action listeners hear
 * when Enter is pressed and when the field loses the focus with changed text, not at every
 * keystroke.
 */
public class TextControl extends JTextField
{
	private static final long serialVersionUID = 1L;

	/** The text as last committed (or set by code). */
	private String m_CommittedText = "";

	public TextControl()
	{
		super();
		addActionListener(e -> m_CommittedText = getText());
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e)
			{
				if (!getText().equals(m_CommittedText)) {
					// reaches the action listeners, which also note the commit
					postActionEvent();
				}
			}
		});
	}

	@Override
	public void setText(String text)
	{
		super.setText(text);
		m_CommittedText = getText();
	}
}
