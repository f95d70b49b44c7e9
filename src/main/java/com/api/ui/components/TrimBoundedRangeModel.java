/*
 * Keeps an integer range and two trim points inside it, clamping every value set instead of
 * rejecting it. Each single-trim setter clamps against the other trim, so pushing one trim past
 * the other stops it there rather than moving both. Each setter except setRange fires a
 * ChangeEvent only when a value actually changed; setRange fires on every call.
 */
package com.api.ui.components;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The default TrimBoundedRangeModelInterface: minimum <= start trim <= end trim <= maximum is
 * kept whatever is set, and a change event follows every change.
 */
public class TrimBoundedRangeModel implements TrimBoundedRangeModelInterface
{
	private int m_Minimum;
	private int m_Maximum;
	private int m_StartTrim;
	private int m_EndTrim;
	private EventListenerList m_Listeners = new EventListenerList();

	/** The range 0..100 trimmed to all of it. */
	public TrimBoundedRangeModel()
	{
		this(0, 100, 0, 100);
	}

	public TrimBoundedRangeModel(int min, int max, int startTrim, int endTrim)
	{
		m_Minimum = min;
		// A maximum below the minimum collapses the range to the single value min.
		m_Maximum = Math.max(min, max);
		m_StartTrim = _clamp(startTrim, m_Minimum, m_Maximum);
		// The end trim is clamped against the already clamped start, e.g. (0, 100, 80, 50) gives
		// start 80 and end 80.
		m_EndTrim = _clamp(endTrim, m_StartTrim, m_Maximum);
	}

	public int getMinimum()
	{
		return m_Minimum;
	}

	public void setMinimum(int min)
	{
		// Raising the minimum past the maximum drags the maximum along, e.g. 150 with maximum 100
		// gives 150..150.
		setRange(min, Math.max(min, m_Maximum));
	}

	public int getMaximum()
	{
		return m_Maximum;
	}

	public void setMaximum(int max)
	{
		setRange(Math.min(m_Minimum, max), max);
	}

	public int getRange()
	{
		// Inclusive count, e.g. 0..100 is 101 values.
		return m_Maximum - m_Minimum + 1;
	}

	/**
	 * Sets the range; trims outside it are moved to its nearest end.
	 */
	public void setRange(int min, int max)
	{
		m_Minimum = min;
		m_Maximum = Math.max(min, max);
		m_StartTrim = _clamp(m_StartTrim, m_Minimum, m_Maximum);
		// Start is clamped first so the end can be clamped against its new value.
		m_EndTrim = _clamp(m_EndTrim, m_StartTrim, m_Maximum);
		_fireStateChanged();
	}

	public int getStartTrimValue()
	{
		return m_StartTrim;
	}

	public int setStartTrimValue(int value)
	{
		// Example: with start 10 and end 40, setting 50 keeps 40 and returns 40.
		int newValue = _clamp(value, m_Minimum, m_EndTrim);
		if (newValue != m_StartTrim) {
			m_StartTrim = newValue;
			_fireStateChanged();
		}
		return m_StartTrim;
	}

	public int getEndTrimValue()
	{
		return m_EndTrim;
	}

	public int setEndTrimValue(int value)
	{
		int newValue = _clamp(value, m_StartTrim, m_Maximum);
		if (newValue != m_EndTrim) {
			m_EndTrim = newValue;
			_fireStateChanged();
		}
		return m_EndTrim;
	}

	/**
	 * Sets both trims at once (start first, end not below it) with one change event.
	 */
	public void setTrimValues(int startTrim, int endTrim)
	{
		int newStart = _clamp(startTrim, m_Minimum, m_Maximum);
		// Clamping the start only to the maximum lets both trims move past the old end together,
		// e.g. end 40 to (60, 70), where setStartTrimValue(60) would stop at 40.
		int newEnd = _clamp(endTrim, newStart, m_Maximum);
		if (newStart != m_StartTrim || newEnd != m_EndTrim) {
			m_StartTrim = newStart;
			m_EndTrim = newEnd;
			_fireStateChanged();
		}
	}

	public void incrementStartTrim()
	{
		setStartTrimValue(m_StartTrim + 1);
	}

	public void decrementStartTrim()
	{
		setStartTrimValue(m_StartTrim - 1);
	}

	public void incrementEndTrim()
	{
		setEndTrimValue(m_EndTrim + 1);
	}

	public void decrementEndTrim()
	{
		setEndTrimValue(m_EndTrim - 1);
	}

	public void addChangeListener(ChangeListener listener)
	{
		m_Listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		m_Listeners.remove(ChangeListener.class, listener);
	}

	private void _fireStateChanged()
	{
		ChangeEvent event = new ChangeEvent(this);
		// getListeners gives an array copy, so a listener may remove itself while being notified.
		for (ChangeListener listener : m_Listeners.getListeners(ChangeListener.class)) {
			listener.stateChanged(event);
		}
	}

	private static int _clamp(int value, int min, int max)
	{
		return Math.max(min, Math.min(max, value));
	}
}
