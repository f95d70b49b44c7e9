package com.api.ui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

/**
 * Integer version of the numeric field: a value kept within min..max. Text is committed on
 * Enter and on focus loss; a value out of range is clamped, and text that is not a whole number
 * is rejected, the field going back to its last value. The field's own action listeners hear
 * only of changes of the value.
 */
public class IntegerTextFieldControl extends NumberTextFieldControl
{
	private static final long serialVersionUID = 1L;

	private Vector<ActionListener> m_Listeners = new Vector<ActionListener>();
	private int m_ActualValue;
	private int m_MinAllowed;
	/** Largest value allowed; subclasses may move it. */
	protected int m_MaxAllowed;
	/** Action command of the value-change events. */
	protected String m_ValueChangedCommand = "IntegerValueChanged";

	public IntegerTextFieldControl(int columns, int min, int max, int value)
	{
		super(columns);
		m_MinAllowed = min;
		m_MaxAllowed = max;
		// Clamped at construction; no event is sent for the first value.
		m_ActualValue = Math.max(min, Math.min(max, value));
		setText(Integer.toString(m_ActualValue));
		// Goes to JTextField directly so Enter commits the text. This class's own
		// addActionListener only collects value-change listeners, which Enter never reaches.
		super.addActionListener(e -> _commitText());
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e)
			{
				_commitText();
			}
		});
	}

	public int getValue()
	{
		return m_ActualValue;
	}

	/**
	 * Sets the value, clamped to the range, and shows it; listeners hear of it if it changed.
	 */
	public void setValue(int value)
	{
		int oldValue = m_ActualValue;
		m_ActualValue = Math.max(m_MinAllowed, Math.min(m_MaxAllowed, value));
		setText(Integer.toString(m_ActualValue));
		// The text is shown again even when the value is unchanged, so " 007" becomes "7" with no
		// event.
		if (m_ActualValue != oldValue) {
			_generateEvent();
		}
	}

	private void _commitText()
	{
		try {
			// Surrounding spaces are accepted. Empty text or grouping commas, as in "1,000", fail
			// to parse.
			setValue(parseValue(getText().trim()));
		} catch (NumberFormatException e) {
			// not a whole number: show the last value again
			setText(Integer.toString(m_ActualValue));
		}
	}

	/**
	 * Reads the committed text; a NumberFormatException rejects it.
	 */
	protected int parseValue(String text)
	{
		return Integer.parseInt(text);
	}

	public synchronized void addActionListener(ActionListener l)
	{
		m_Listeners.addElement(l);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		m_Listeners.removeElement(l);
	}

	private void _generateEvent()
	{
		ActionEvent event = new ActionEvent(this, 0, m_ValueChangedCommand);
		Vector<ActionListener> listeners;
		synchronized (this) {
			// Copied under the lock, so a listener may add or remove listeners while events go
			// out; listeners run outside the lock.
			listeners = new Vector<ActionListener>(m_Listeners);
		}
		for (ActionListener l : listeners) {
			l.actionPerformed(event);
		}
	}
}
