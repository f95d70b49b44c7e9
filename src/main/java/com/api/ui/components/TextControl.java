package com.api.ui.components;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * A one-line text field that reports an edit once it is committed: its action listeners hear
 * when Enter is pressed and when the field loses the focus with changed text, not at every
 * keystroke, unless it is set to generate key events: then each keystroke that changes the text
 * is reported too.
 */
public class TextControl extends JTextField
{
	private static final long serialVersionUID = 1L;

	/** The text as last committed (or set by code). */
	private String m_CommittedText = "";
	private boolean m_GeneratesKeyEvents;

	public TextControl()
	{
		this("");
	}

	public TextControl(String text)
	{
		super(text);
		// Set again here because the field initializer runs after the JTextField constructor.
		// Without it, the first focus loss would report unedited text.
		m_CommittedText = getText();
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Keys that leave the text unchanged, such as arrows, report nothing. A report
				// commits too, through the listener below.
				if (m_GeneratesKeyEvents && !getText().equals(m_CommittedText)) {
					postActionEvent();
				}
			}
		});
		// Every action event, from Enter, focus loss or a keystroke, makes the current text the
		// committed one.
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

	/**
	 * Whether every keystroke that changes the text is reported to the action listeners (off
	 * by default).
	 */
	public void setGeneratesKeyEvents(boolean generates)
	{
		m_GeneratesKeyEvents = generates;
	}

	@Override
	public void setText(String text)
	{
		super.setText(text);
		// Text set by code counts as committed, so losing the focus afterwards reports nothing.
		m_CommittedText = getText();
	}
}
