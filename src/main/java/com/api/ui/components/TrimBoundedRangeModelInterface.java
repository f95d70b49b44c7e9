package com.api.ui.components;

import javax.swing.event.ChangeListener;

/**
 * The model of a TrimSliderControl: a range minimum..maximum and two trims inside it, the start
 * trim never above the end trim. Listeners hear of every change.
 */
public interface TrimBoundedRangeModelInterface
{
	int getMinimum();

	void setMinimum(int min);

	int getMaximum();

	void setMaximum(int max);

	/** The number of values in the range, maximum - minimum + 1. */
	int getRange();

	/**
	 * Trims outside the new range are moved to its nearest end.
	 */
	void setRange(int min, int max);

	int getStartTrimValue();

	/** Sets the start trim, kept inside the range and not above the end trim; returns the value set. */
	int setStartTrimValue(int value);

	int getEndTrimValue();

	/** Sets the end trim, kept inside the range and not below the start trim; returns the value set. */
	int setEndTrimValue(int value);

	/**
	 * Both trims change together, the end never put below the start.
	 */
	void setTrimValues(int startTrim, int endTrim);

	/**
	 * Moves by one value; at a bound nothing changes.
	 */
	void incrementStartTrim();

	void decrementStartTrim();

	void incrementEndTrim();

	void decrementEndTrim();

	void addChangeListener(ChangeListener listener);

	void removeChangeListener(ChangeListener listener);
}
