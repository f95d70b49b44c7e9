package com.api.ui.components;

/**
 * Short version of the numeric field: the whole number field of {@link IntegerTextFieldControl}
 * over a range of shorts, whose upper bound can be moved; text that is not a short is rejected,
 * the field going back to its last value.
 */
public class ShortTextFieldControl extends IntegerTextFieldControl
{
	private static final long serialVersionUID = 1L;

	public ShortTextFieldControl(int columns, short min, short max, short value)
	{
		// The shorts widen to int, so the integer field keeps their range.
		super(columns, min, max, value);
		m_ValueChangedCommand = "ShortValueChanged";
	}

	/**
	 * Sets the largest value allowed; it applies from the next value set or committed.
	 */
	public void setMax(short max)
	{
		// The current value is not clamped here, so it may stay above the new maximum until the
		// next set.
		m_MaxAllowed = max;
	}

	protected int parseValue(String text)
	{
		// Text outside -32768..32767, such as "40000", is rejected and the last value shown again,
		// rather than clamped.
		return Short.parseShort(text);
	}
}
