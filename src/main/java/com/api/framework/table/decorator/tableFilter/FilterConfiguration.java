/*
 * Stores the filter rules that TableFilterModel applies: a global enable flag, per-column upper
 * and lower bounds, and sets of excluded values, all keyed by column name, plus comparators chosen
 * by column class. This class filters no rows itself; TableFilterModel reads these maps when it
 * recomputes which rows are visible. getComparator uses a comparator registered for the exact
 * class if one exists, otherwise the shared Comparable-based comparator for Comparable types,
 * otherwise the lexical one.
 */
package com.api.framework.table.decorator.tableFilter;

import com.api.framework.table.ComparableComparator;
import com.api.framework.table.LexicalComparator;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class stores the filtering state of the TableFilterModel.
 */
public class FilterConfiguration implements Serializable {
	
	private static final long serialVersionUID = 3787700275638678672L;

	/**
	 * Comparator using Comparable interface.
	 */
	public static final Comparator<Object> COMPARABLE_COMPARATOR = new ComparableComparator();

	/**
	 * Comparator using a String's lexical ordering.
	 */
	public static final Comparator<Object> LEXICAL_COMPARATOR = new LexicalComparator();

	// map of Classes to Comparators
	private boolean m_isFilteringEnabled = true;
	/**
	 * Keys are matched by exact Class, so a comparator registered for Number is not used for a
	 * column whose class is Integer.
	 */
	private Map<Class, Comparator<Object>> m_columnComparators = new HashMap<Class, Comparator<Object>>();

	// basic "simple filtering" information
	private Map<String, Object> m_columnUpperBound = new HashMap<String, Object>();;
	private Map<String, Object> m_columnLowerBound = new HashMap<String, Object>();;
	/**
	 * A column's set is created by its first filterValue call, and unfilterValue never removes the
	 * set, so the set can remain present but empty.
	 */
	private Map<String, Set<Object>> m_columnFilteredValues = new HashMap<String, Set<Object>>();

	public FilterConfiguration() {
	}

	public void setColumnComparator(Class type, Comparator<Object> comparator) {
		// Passing null unregisters the comparator, so getComparator falls back to the default for
		// that class.
		if (comparator == null) {
			m_columnComparators.remove(type);
		} else {
			m_columnComparators.put(type, comparator);
		}
	}


	protected Comparator<Object> getComparator(Class type) {
		Comparator<Object> comparator = m_columnComparators.get(type);
		if (comparator != null) { // found one
			return comparator;
		} else if (Comparable.class.isAssignableFrom(type)) { // is Comparable
			return COMPARABLE_COMPARATOR;
		} else { // default - compare based on toString
			return LEXICAL_COMPARATOR;
		}
	}

	public boolean isFilteringEnabled() {
		return m_isFilteringEnabled;
	}

	public void setFilteringEnabled(boolean enable) {
		m_isFilteringEnabled = enable;
	}

	public void clearAllFilters() {
		// Fresh maps replace the old ones, so sets returned earlier by getFilteredValues stay
		// unchanged but no longer belong to this configuration.
		m_columnUpperBound = new HashMap<String, Object>();
		m_columnLowerBound = new HashMap<String, Object>();
		m_columnFilteredValues = new HashMap<String, Set<Object>>();
	}

	public void clearColumnFilters(String identifier) {
		m_columnUpperBound.remove(identifier);
		m_columnLowerBound.remove(identifier);
		m_columnFilteredValues.remove(identifier);
	}

	/**
	 * Returns true when any of the three rules exists, including a value set emptied by
	 * unfilterValue. A bound stored as null counts as absent, because the lookup returns null.
	 */
	public boolean isFiltering(String identifier) {
		if ((getUpperBound(identifier) == null) && (getLowerBound(identifier) == null)
		    && (getFilteredValues(identifier) == null)) {
			return false;
		} else {
			return true;
		}
	}


	public void setUpperBound(Object value, String columnIdentifier) {
		// Storing null leaves the key in the map but makes getUpperBound return null, so the bound
		// no longer applies.
		m_columnUpperBound.put(columnIdentifier, value);
	}

	public Object getUpperBound(String columnIdentifier) {
		return m_columnUpperBound.get(columnIdentifier);
	}

	public void setLowerBound(Object value, String columnIdentifier) {
		m_columnLowerBound.put(columnIdentifier, value);
	}

	public Object getLowerBound(String columnIdentifier) {
		return m_columnLowerBound.get(columnIdentifier);
	}

	public void filterValue(Object value, String columnIdentifier) {
		Set filterSet = getFilteredValues(columnIdentifier);
		if (filterSet == null) { //no filter set present, add it
			filterSet = new HashSet();
			// The new set is put into the map before the add, so the value lands in the stored
			// set.
			m_columnFilteredValues.put(columnIdentifier, filterSet);
		}
		filterSet.add(value);
	}

	public void unfilterValue(Object value, String columnIdentifier) {
		Set filterSet = getFilteredValues(columnIdentifier);
		if (filterSet != null) {
			filterSet.remove(value);
		}
	}

	public Set<Object> getFilteredValues(String columnIdentifier) {
		// Returns the stored set itself, so a caller's changes to it alter this column's filter
		// directly.
		return m_columnFilteredValues.get(columnIdentifier);
	}
}
