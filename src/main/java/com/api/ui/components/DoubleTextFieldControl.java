/*
 * Wraps a numeric text field so that it holds a double clamped to a min/max range, shows it with a
 * chosen number of fraction digits, and reports changes to its own listeners. setValue is the one
 * path that clamps, renders and records the value, and it fires nothing by itself. The listeners
 * attached to the underlying field in _initListeners parse the text back with _parseDouble, pass
 * the result to setValue and then call generateEvent. Listeners added through addActionListener
 * live in m_Listeners and only ever receive those value-change events.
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

public class DoubleTextFieldControl extends NumberTextFieldControl {
	private static final long serialVersionUID = 1211572398750766498L;
	
	private static final int DEFAULT_DISPLAY_PRECISION = 3;
	private static final double DEFAULT_VALUE = 0.0;
	/**
	 * -Double.MAX_VALUE is the most negative finite double, so the default range admits every
	 * finite value.
	 */
	private static final double DEFAULT_MIN = -Double.MAX_VALUE;
	private static final double DEFAULT_MAX = Double.MAX_VALUE;
	private static final double DEFAULT_SUB_INCREMENT = 0.1;
	private static final double DEFAULT_INCREMENT = 1.0;
	private static final double DEFAULT_PAGE_INCREMENT = 10.0;

	/************************************************************************
	 *                  attributes										*
	 ************************************************************************/
	private Vector<ActionListener> m_Listeners;
	private double m_SubIncrement;
	private double m_Increment;
	private double m_PageIncrement;
	/**
	 * The construction value; _parseDouble falls back to it when the text is null or parsing
	 * throws, so committing unparsable text restores this value rather than zero.
	 */
	private double m_DefaultVal;
	/**
	 * Last value accepted by setValue after clamping, possibly NaN; getValue returns it without
	 * reparsing, so uncommitted typing is not reflected.
	 */
	private double m_ActualValue;
	private double m_MinAllowed;
	private double m_MaxAllowed;
	private int m_DisplayPrecision;
	private boolean m_ShowNanAsDashes;
	/**
	 * Text as last written by setValue; focusLost compares the current text with it to tell
	 * whether anything was edited.
	 */
	private String m_DisplayedText;

	public DoubleTextFieldControl() {
		super();
		_init(true, DEFAULT_VALUE, DEFAULT_MIN, DEFAULT_MAX);
	}

	public DoubleTextFieldControl(double min, double max) {
		super();
		_init(true, DEFAULT_VALUE, min, max);
	}

	public DoubleTextFieldControl(double min, double max, double value) {
		super();
		_init(true, value, min, max);
	}

	public DoubleTextFieldControl(int columns, double min, double max,
			double value) {
		super(columns);
		_init(true, value, min, max);
	}

	/**
	 * m_Listeners must exist before _initListeners and setValue run. The autoRedraw flag goes to
	 * setFormattingNumbers before the first setValue, so it decides whether the initial text is
	 * formatted.
	 */
	private void _init(boolean autoRedraw, double value, double minVal,
			double maxVal) {
		m_Listeners = new Vector<ActionListener>();
		m_DisplayPrecision = DEFAULT_DISPLAY_PRECISION;
		m_DefaultVal = value;
		m_ActualValue = m_DefaultVal;
		m_MinAllowed = minVal;
		m_MaxAllowed = maxVal;
		m_SubIncrement = DEFAULT_SUB_INCREMENT;
		m_Increment = DEFAULT_INCREMENT;
		m_PageIncrement = DEFAULT_PAGE_INCREMENT;
		setFormattingNumbers(autoRedraw);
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
	 * Changing precision, min or max neither re-renders nor re-clamps the current value; the
	 * change applies from the next setValue.
	 */
	public void setPrecision(int precision) {
		m_DisplayPrecision = precision;
	}

	public int getPrecision() {
		return m_DisplayPrecision;
	}

	public void setMax(double dMax) {
		m_MaxAllowed = dMax;
	}

	public double getMax() {
		return m_MaxAllowed;
	}

	public void setMin(double dMin) {
		m_MinAllowed = dMin;
	}

	public double getMin() {
		return m_MinAllowed;
	}

	public void setSubIncrement(double subIncrement) {
		m_SubIncrement = subIncrement;
	}

	public double getSubIncrement() {
		return m_SubIncrement;
	}

	public void setIncrement(double increment) {
		m_Increment = increment;
	}

	public double getIncrement() {
		return m_Increment;
	}

	public void setPageIncrement(double pageIncrement) {
		m_PageIncrement = pageIncrement;
	}

	public double getPageIncrement() {
		return m_PageIncrement;
	}

	/**
	 * Clamps, renders and records the value but fires no event, so a caller that wants listeners
	 * told must call generateEvent itself, as the field's listeners do.
	 */
	public void setValue(double value) {
		double actualVal = value;

		//-- keep the value in the allowed range
		if (!Double.isNaN(value))
			actualVal = _keepInRange(value, m_MinAllowed, m_MaxAllowed);
		else
			actualVal = Double.NaN;

		// With dashes off, NaN falls through to the branches below and is rendered by the
		// formatter or Double.toString.
		if ((Double.isNaN(actualVal) && m_ShowNanAsDashes)) {
			setText(UIUtility.getBlankFieldFiller());
		}
		else if (m_FormatNumbers) {
			// At the default precision of 3 with at least one fraction digit, 5 shows as 5.0 and
			// 1234.56789 as 1,234.568 in a locale that groups with commas.
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(m_DisplayPrecision);
			nf.setMinimumFractionDigits(1);
			String numberText ="";
			if(m_ShowCommas)
				numberText = nf.format(actualVal);
			else {
				String number = nf.format(actualVal);
				// Removing the locale's grouping separator turns the same value into 1234.568.
				numberText =stripChar(number, DecimalFormatSymbols.getInstance().getGroupingSeparator());
			}

			setText(numberText);
		}
		else {
			setText(Double.toString(actualVal));
		}

		m_ActualValue = actualVal;
		// Read back after setText so focusLost compares against exactly what was written.
		m_DisplayedText = getText();
	}

	public double getValue() {
		return m_ActualValue;
	}

	private void _initListeners() {
		// Registered through super so they attach to the underlying field; this class's own
		// addActionListener would put them in m_Listeners instead. The action handler fires even
		// when the committed value is unchanged.
		super.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				double parsedVal = _parseDouble();

				setValue(parsedVal);

				generateEvent();
			}
		});

		super.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field commits and fires only when the text was edited.
				if (m_DisplayedText != null && m_DisplayedText.equals(getText()))
					return;
				double parsedVal = _parseDouble();

				setValue(parsedVal);

				generateEvent();
			}
		});

		super.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final java.awt.event.KeyEvent e) {
				// Each step starts from the parsed text, not m_ActualValue, and fires only if the
				// clamped value changed. With max 10 and text 9.5, Up gives 10.5, clamped to 10,
				// and fires; a second Up stays at 10 and fires nothing.
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					double current = _parseDouble();
					double newVal = 0.0;
					if (e.isControlDown()) {
						newVal = current - m_SubIncrement;
					}
					else {
						newVal = current - m_Increment;
					}

					double oldVal = m_ActualValue;
					setValue(newVal);

					if (m_ActualValue != oldVal)
						generateEvent();
				}
				else if (e.getKeyCode() == KeyEvent.VK_UP) {
					double current = _parseDouble();
					double newVal = 0.0;
					if (e.isControlDown()) {
						newVal = current + m_SubIncrement;
					}
					else {
						newVal = current + m_Increment;
					}

					double oldVal = m_ActualValue;
					setValue(newVal);

					if (m_ActualValue != oldVal)
						generateEvent();
				}
				if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
					double current = _parseDouble();
					double newVal = 0.0;
					newVal = current - m_PageIncrement;

					double oldVal = m_ActualValue;
					setValue(newVal);

					if (m_ActualValue != oldVal)
						generateEvent();
				}
				else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
					double current = _parseDouble();
					double newVal = 0.0;
					newVal = current + m_PageIncrement;

					double oldVal = m_ActualValue;
					setValue(newVal);

					if (m_ActualValue != oldVal)
						generateEvent();
				}
			}
		});
	}

	//-- utility methods
	private double _keepInRange(double actualValue, double minAllowed,
			double maxAllowed) {
		// With range 0 to 10, 12.5 returns 10 and -3 returns 0; NaN passes both tests unchanged.
		double ret = actualValue;

		if (actualValue < minAllowed)
			ret = minAllowed;
		else if (actualValue > maxAllowed)
			ret = maxAllowed;

		return ret;
	}

	/**
	 * Any exception while reading the text yields m_DefaultVal, as does null text.
	 */
	private double _parseDouble() {
		double result;

		try {
			String text = getText();
			if (text != null) {
				if (isFormattingNumbers()) {
					Number num = NUMBERFORMATTER.parse(text);
					result = num.doubleValue();
				} else {
					result = Double.parseDouble(text);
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
		// Duplicates are stored and each copy is notified; removeElement drops only the first
		// match.
		m_Listeners.addElement( l );
	}

	public synchronized void removeActionListener( ActionListener l )
	{
		m_Listeners.removeElement( l );
	}

	protected void generateEvent()
	{
		// The event carries no value, so a listener has to call getValue to learn the new one.
		final ActionEvent evtNew = new ActionEvent( this, 0, "DoubleValueChanged" );
		final Vector<ActionListener> listeners;
		synchronized( this )
		{
			// Copied under the same lock as add and remove, so a listener that adds or removes
			// listeners during notification only affects later events.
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
