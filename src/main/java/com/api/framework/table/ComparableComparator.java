/*
 * Orders objects by their own natural ordering.
 */
package com.api.framework.table;

import java.io.Serializable;
import java.util.Comparator;

public class ComparableComparator implements Comparator<Object>, Serializable
{
	private static final long serialVersionUID = -7623962328834182242L;

	@SuppressWarnings("unchecked")
	public int compare(Object oPossibleComparable1, Object oPossibleComparable2)
	{
		// The first argument must implement Comparable or this cast throws ClassCastException;
		// using the raw type is why the warning is suppressed.
		Comparable objectValue1 = (Comparable) oPossibleComparable1;

		return objectValue1.compareTo(oPossibleComparable2);
	}
}
