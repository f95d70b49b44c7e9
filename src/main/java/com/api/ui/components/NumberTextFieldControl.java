package com.api.ui.components;

import java.text.NumberFormat;

import javax.swing.JTextField;

/**
 * Base of the numeric text fields: the shared number formatter used to read formatted text
 * back, and the formatting flags the subclasses render their values with.
 */
public class NumberTextFieldControl extends JTextField
{
	private static final long serialVersionUID = 1L;

	/** Parses the text of a formatting field, grouping commas included ("1,000.5"). */
	protected static final NumberFormat NUMBERFORMATTER = NumberFormat.getNumberInstance();

	/** Values are shown through a NumberFormat (precision) rather than as plain numbers. */
	protected boolean m_FormatNumbers;
	/** Formatted values keep their grouping commas. */
	protected boolean m_ShowCommas;

	public NumberTextFieldControl()
	{
		super();
		// Right aligned so the digits of stacked fields line up by place.
		setHorizontalAlignment(RIGHT);
	}

	public NumberTextFieldControl(int columns)
	{
		super(columns);
		setHorizontalAlignment(RIGHT);
	}

	public void setFormattingNumbers(boolean formatNumbers)
	{
		m_FormatNumbers = formatNumbers;
	}

	public boolean isFormattingNumbers()
	{
		return m_FormatNumbers;
	}

	/**
	 * The text without any of the given character, e.g. "1,000.5" without ',' is "1000.5".
	 */
	protected String stripChar(String text, char c)
	{
		// Sized to the input, which the result never exceeds.
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			// Every occurrence is dropped, wherever it stands; empty text gives empty text.
			if (text.charAt(i) != c) {
				result.append(text.charAt(i));
			}
		}
		return result.toString();
	}
}
