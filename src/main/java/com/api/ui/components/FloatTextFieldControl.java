/*
 * Holds a float clamped to a min/max range in a numeric text field, formats it to a set number of
 * fraction digits, and notifies its own listeners when the value changes. Here setValue compares
 * the new value with the old one and calls generateEvent itself unless told not to. That lets the
 * field's action, focus and key listeners simply parse the text and pass the result to setValue.
 * Listeners added through addActionListener are kept in m_Listeners, apart from the field's own
 * ones.
 */
package com.api.ui.components;

import com.api.ui.UIUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Vector;

public class FloatTextFieldControl extends NumberTextFieldControl {

	public static final float DEFAULT_VALUE = 0.0f;
	/**
	 * -Float.MAX_VALUE is the most negative finite float, so the default range admits every finite
	 * value.
	 */
	public static final float DEFAULT_MIN = -Float.MAX_VALUE;
	public static final float DEFAULT_MAX = Float.MAX_VALUE;
	private static final int DEFAULT_DISPLAY_PRECISION = 3;
	private static final float DEFAULT_SUB_INCREMENT = 0.1f;
	private static final float DEFAULT_INCREMENT = 1.0f;
	private static final float DEFAULT_PAGE_INCREMENT = 10.0f;
	
	/************************************************************************
	 *                  attributes										*
	 ************************************************************************/
	private Vector<ActionListener> m_Listeners;
	private float m_SubIncrement;
	private float m_Increment;
	private float m_PageIncrement;
	/**
	 * Returned by _parseFloat when the text is null or cannot be parsed, so a failed commit falls
	 * back to the construction value.
	 */
	private float m_DefaultVal;
	private float m_ActualValue;
	private float m_MinAllowed;
	private float m_MaxAllowed;
	private int m_DisplayPrecision;
	private boolean m_ShowNanAsDashes;
	/**
	 * Text last written by setValue; focusLost skips its commit while the text still equals it.
	 */
	private String m_DisplayedText;


	public FloatTextFieldControl() {
		super();
		_init(DEFAULT_VALUE, DEFAULT_MIN, DEFAULT_MAX);
	}

	public FloatTextFieldControl(float min, float max) {
		super();
		_init(DEFAULT_VALUE, min, max);
	}

	public FloatTextFieldControl(float min, float max, float value) {
		super();
		_init(value, min, max);
	}

	public FloatTextFieldControl(int columns, float min, float max, float value) {
		super(columns);
		_init(value, min, max);
	}

	/**
	 * Formatting is switched on for every constructor. If clamping changes the initial value, the
	 * final setValue fires, but m_Listeners is still empty, so no outside listener hears it.
	 */
	private void _init(float value, float minVal, float maxVal) {
		m_Listeners = new Vector<ActionListener>();
		m_DisplayPrecision = DEFAULT_DISPLAY_PRECISION;
		m_DefaultVal = value;
		m_ActualValue = m_DefaultVal;
		m_MinAllowed = minVal;
		m_MaxAllowed = maxVal;
		m_SubIncrement = DEFAULT_SUB_INCREMENT;
		m_Increment = DEFAULT_INCREMENT;
		m_PageIncrement = DEFAULT_PAGE_INCREMENT;
		setFormattingNumbers(true);
		_initListeners();
		setValue(value);
	}
	
	public void setShowingNanAsDashes(boolean showDashesForNaN) {
		m_ShowNanAsDashes = showDashesForNaN;
	}
	
	public boolean isShowingNanAsDashes() {
		return m_ShowNanAsDashes;
	}

	/**
	 * Precision, range and increments take effect on the next setValue; the shown text is not
	 * refreshed here.
	 */
	public void setPrecision(int precision) {
		m_DisplayPrecision = precision;
	}

	public int getPrecision() {
		return m_DisplayPrecision;
	}

	public void setMax(float dMax) {
		m_MaxAllowed = dMax;
	}

	public float getMax() {
		return m_MaxAllowed;
	}

	public void setMin(float dMin) {
		m_MinAllowed = dMin;
	}

	public float getMin() {
		return m_MinAllowed;
	}

	public void setSubIncrement(float subIncrement) {
		m_SubIncrement = subIncrement;
	}

	public float getSubIncrement() {
		return m_SubIncrement;
	}

	public void setIncrement(float increment) {
		m_Increment = increment;
	}

	public float getIncrement() {
		return m_Increment;
	}

	public void setPageIncrement(float pageIncrement) {
		m_PageIncrement = pageIncrement;
	}

	public float getPageIncrement() {
		return m_PageIncrement;
	}

	public void setValue(float value) {
		setValue(value, true);
	}

	/**
	 * Passing fireEvent as false updates the display and stored value silently. NaN is stored
	 * without clamping.
	 */
	public void setValue(float value, boolean fireEvent) {
		float oldVal = m_ActualValue;
		float actualVal = value;

		//-- keep the value in the allowed range
		if (!Float.isNaN(value))
			actualVal = _keepInRange(value, m_MinAllowed, m_MaxAllowed);
		else
			actualVal = Float.NaN;

		// When dashes are off, NaN shows as the text NaN from Float.toString rather than going
		// through the formatter.
		if (Float.isNaN(actualVal)) {
			if (m_ShowNanAsDashes) 
				setText(UIUtility.getBlankFieldFiller());
			else 
				setText(Float.toString(actualVal));
		}
		else {
			if (m_FormatNumbers) {
				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setMaximumFractionDigits(m_DisplayPrecision);
				// At precision 3, 5 shows as 5.0 and 2.34567 as 2.346; with commas off the
				// grouping separator is stripped from larger values.
				nf.setMinimumFractionDigits(1);
				String numberText ="";
				if(m_ShowCommas)
					numberText = nf.format(actualVal);
				else {
					String number = nf.format(actualVal);
					numberText =stripChar(number, DecimalFormatSymbols.getInstance().getGroupingSeparator());
				}
				setText(numberText);
			} else {
				setText(Float.toString(actualVal));
			}
		}

		m_ActualValue = actualVal;
		m_DisplayedText = getText();
		// Committing text that yields the stored value fires nothing. Since NaN != NaN is true,
		// storing NaN when the value was already NaN counts as a change.
		if (m_ActualValue != oldVal && fireEvent)
			generateEvent();
	}

	public float getValue() {
		return m_ActualValue;
	}

	private void _initListeners() {
		// Added through super so they reach the underlying field rather than m_Listeners. No
		// explicit event call is needed here because setValue fires on change.
		super.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				float parsedVal = _parseFloat();

				setValue(parsedVal);
			}
		});

		super.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (m_DisplayedText != null && m_DisplayedText.equals(getText()))
					return;
				float parsedVal = _parseFloat();

				setValue(parsedVal);
			}
		});

		super.addKeyListener(new KeyAdapter() {
			public void keyPressed(final java.awt.event.KeyEvent e) {
				// Tab and Enter commit the typed text. Each branch compares the same key code, so
				// at most one of these tests matches.
				if (e.getKeyCode() == KeyEvent.VK_TAB) {
					float current = _parseFloat();
					setValue(current);
				 }
				
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					float current = _parseFloat();
					setValue(current);
				 }
				else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					// Steps use float arithmetic from the parsed text: Ctrl+Down from 1.0 gives
					// 0.9f, shown as 0.9 at precision 3.
					float current = _parseFloat();
					float newVal = 0.0f;
					if (e.isControlDown()) {
						newVal = current - m_SubIncrement;
					}
					else {
						newVal = current - m_Increment;
					}

					setValue(newVal);
				}
				else if (e.getKeyCode() == KeyEvent.VK_UP) {
					float current = _parseFloat();
					float newVal = 0.0f;
					if (e.isControlDown()) {
						newVal = current + m_SubIncrement;
					}
					else {
						newVal = current + m_Increment;
					}

					setValue(newVal);
				}
				if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
					float current = _parseFloat();
					float newVal = 0.0f;
					newVal = current - m_PageIncrement;

					setValue(newVal);
				}
				else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
					float current = _parseFloat();
					float newVal = 0.0f;
					newVal = current + m_PageIncrement;

					setValue(newVal);
				}
			}
		});
	}

	//-- utility methods
	private float _keepInRange(float actualValue, float minAllowed,
			float maxAllowed) {
		// With range 0 to 10, 12.5f returns 10 and -3f returns 0.
		float ret = actualValue;

		if (actualValue < minAllowed)
			ret = minAllowed;
		else if (actualValue > maxAllowed)
			ret = maxAllowed;

		return ret;
	}

	/**
	 * The text goes through NUMBERFORMATTER when formatting is on and Float.parseFloat otherwise;
	 * any exception returns m_DefaultVal.
	 */
	private float _parseFloat() {
		float result;

		try {
			String text = getText();
			if (text != null) {
				if (isFormattingNumbers()) {
					Number num = NUMBERFORMATTER.parse(text);
					result = num.floatValue();
				} else {
					result = Float.parseFloat(text);
				}
			} else {
				result = m_DefaultVal;
			}
		} catch (Exception e) {
			result = m_DefaultVal;
		}

		return result;
	}

	//---------------------------------------------------------------------
	// Value-change listeners, kept apart from the text field's own ones
	//---------------------------------------------------------------------
	public synchronized void addActionListener( ActionListener l )
	{
		// Duplicates are kept and each is notified; removeElement removes only the first match.
		m_Listeners.addElement( l );
	}

	public synchronized void removeActionListener( ActionListener l )
	{
		m_Listeners.removeElement( l );
	}

	protected void generateEvent()
	{
		// The event carries no value; a listener reads the new one through getValue.
		final ActionEvent evtNew = new ActionEvent( this, 0, "FloatValueChanged" );
		final Vector<ActionListener> listeners;
		synchronized( this )
		{
			// Copying under the lock shared with add and remove means listeners changed during
			// dispatch only affect later events.
			listeners = (Vector<ActionListener>)m_Listeners.clone();
		}

		final int nCount = listeners.size();
		for( int i = 0; i < nCount; i++ )
		{
			final ActionListener l = listeners.elementAt( i );
			l.actionPerformed( evtNew );
		}
	}
}
