package com.api.framework.table.decorator.tableSorter;

import com.api.framework.table.ComparableComparator;
import com.api.framework.table.LexicalComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds configuration for how to sort a {@link TableSorterModel}.
 * This configuration includes the columns included in sorting, their directions
 * and priorities. It also maintains a list of column name and comparator pairs.
 * Options with respect to this configuration must
 * be performed on here, not on the table model itself.
 */
public class SortConfiguration implements Serializable
{
  private static final long serialVersionUID = 6683642840696730366L;

  /**
   * Sort the values using {@link Comparable#compareTo}.
   */
  public static final Comparator<Object> COMPARABLE_COMPARATOR = new ComparableComparator();

  /**
   * Sort the values in lexical order using
   * {@link Object#toString()}.
   */
  public static final Comparator<Object> LEXICAL_COMPARATOR = new LexicalComparator();

  /**
   * Shared placeholder returned for columns that are not sorted. It is compared by identity, so
   * callers must test with == and must never add it to the sorting list or change its direction.
   */
  private static final SortingDirective EMPTY_DIRECTIVE = new SortingDirective(null, TableSorterModel.NOT_SORTED);

  private Map<Class, Comparator<Object>> m_columnComparators;

  /**
   * List order is sort priority: index 0 is compared first. Each column appears at most once, and
   * no entry here holds NOT_SORTED.
   */
  private List<SortingDirective> m_sortingColumns;

  /**
   * Constructs the default configuration.
   */
  public SortConfiguration()
  {
    m_columnComparators = new HashMap<Class, Comparator<Object>>();
    m_sortingColumns = new ArrayList<SortingDirective>();
  }

  /**
   * Returns {@code true} if this configuration is sorting the
   * data (ie. at least one column is being sorted) and returns
   * {@code false} otherwise.
   * @return returns true if this configuration is sorting the
   * data, {@code false} otherwise
   */
  public boolean isSorting()
  {
    return m_sortingColumns.size() != 0;
  }

  /**
   * Returns the {@link SortingDirective} for the column
   * indicated in the first parameter.
   *
   * @param ordinal the column name to return the {@code SortingDirective}
   * for
   * @return the {@code SortingDirective} for the column
   * indicated, or an "empty" {@code SortingDirective} if
   * the column is not being sorted
   */
  private SortingDirective _getDirective(String ordinal)
  {
    // Linear scan by column name. The first match wins, and a null ordinal falls through to
    // EMPTY_DIRECTIVE because the equals call is made on the stored name.
    for (int i = 0; i < m_sortingColumns.size(); i++) {
      SortingDirective sd = m_sortingColumns.get(i);
      if (sd.getColumn().equals(ordinal)) {
        return sd;
      }
    }
    return EMPTY_DIRECTIVE;
  }

  /**
   * Returns the sorting priority of the column specified in
   * the first parameter.
   *
   * @param ordinal the name of the column to return the sorting priority for
   * @return the sorting priority of the column specified
   */
  public int getSortingPriority(String ordinal)
  {
    SortingDirective sd = _getDirective(ordinal);
    if (sd == EMPTY_DIRECTIVE) {
      // Unsorted columns report the largest int, so they order after every sorted column, whose
      // priority is its list index.
      return Integer.MAX_VALUE;
    }

    return m_sortingColumns.indexOf(sd);
  }

  /**
   * Returns the sorting status of the column specified in
   * the first parameter.
   *
   * @param ordinal the name of the column to return the sorting status for
   * @return the sorting status of the column specified
   */
  public int getSortingStatus(String ordinal)
  {
    SortingDirective sd = _getDirective(ordinal);
    return sd.getDirection();
  }

  /**
   * Sets the sorting status of the column indicated in the
   * first parameter to the status indicated in the second
   * parameter.
   *
   * @param ordinal the name of the column to set the status for
   * @param status the status to set the column to
   */
  public void setSortingStatus(String ordinal, int status)
  {
    // Re-setting a status removes the old entry and appends a new one, so the column moves to the
    // lowest priority. NOT_SORTED only removes it.
    SortingDirective sd = _getDirective(ordinal);

    if (sd != EMPTY_DIRECTIVE) {
      m_sortingColumns.remove(sd);
    }

    if (status != TableSorterModel.NOT_SORTED) {
      m_sortingColumns.add(new SortingDirective(ordinal, status));
    }
  }

  /**
   * Toggles the sort direction for the column indicated.
   *
   * @param ordinal the name of the column on which to toggle sorting direction
   */
  public void toggleSortingDirection(String ordinal)
  {
    // Toggling flips the existing directive in place, so the column keeps its priority. An
    // unsorted column is left unsorted, and EMPTY_DIRECTIVE is never modified.
    SortingDirective sd = _getDirective(ordinal);
    int newDirection = sd.getDirection();
    if (newDirection != TableSorterModel.NOT_SORTED) {
      if (newDirection == TableSorterModel.ASCENDING) {
        newDirection = TableSorterModel.DESCENDING;
      }
      else if (newDirection == TableSorterModel.DESCENDING) {
        newDirection = TableSorterModel.ASCENDING;
      }
      sd.setDirection(newDirection);
    }
  }

  /**
   * Cancels the sort operations on this configuration.
   */
  public void cancelSorting()
  {
    m_sortingColumns.clear();
  }

  /**
   * Defines the comparator to use when sorting data of the column
   * class type indicated in the first parameter.
   *
   * @param columnClass the column class (object type)
   * @param comparator the comparator to use when sorting data of this
   * column class
   */
  public void setColumnComparator(Class columnClass, Comparator<Object> comparator)
  {
    // A null comparator clears the per-class override, and getComparator falls back to the
    // defaults.
    if (comparator == null) {
      m_columnComparators.remove(columnClass);
    }
    else {
      m_columnComparators.put(columnClass, comparator);
    }
  }

  /**
   * Returns the Comparator to use when sorting the column with the
   * column class type identified in the first parameter.
   *
   * @param columnClass the column class (object type)
   * @return the Comparator for use with this column
   */
  protected Comparator<Object> getComparator(Class columnClass)
  {
    // Lookup is by exact class only; a comparator registered for a superclass is not used for a
    // subclass. Without an override, Comparable types use compareTo and all others compare by
    // toString.
    Comparator<Object> result = m_columnComparators.get(columnClass);
    if (result != null) {
      return result;
    }

    if (Comparable.class.isAssignableFrom(columnClass)) {
      return COMPARABLE_COMPARATOR;
    }

    return LEXICAL_COMPARATOR;
  }

  /**
   * This method is not normally called by service consumers of
   * this library and is provided internally for use during the
   * sorting/rendering processes.
   */
  public List<SortingDirective> getDirectives()
  {
    // Returns the live list, not a copy, and ComparableRow iterates it during every sort.
    return m_sortingColumns;
  }

}
