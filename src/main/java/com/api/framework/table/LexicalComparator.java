/*
 * Compares any two objects by their toString text, so "10" sorts before "9"; null arguments throw
 * NullPointerException.
 */
package com.api.framework.table;

import java.io.Serializable;
import java.util.Comparator;

public class LexicalComparator implements Comparator<Object>, Serializable
{
	private static final long serialVersionUID = -3741508792303364140L;

	public int compare(Object oPossibleComparable1, Object oPossibleComparable2)
	{
		return oPossibleComparable1.toString().compareTo(
			oPossibleComparable2.toString());
	}
}
