/*
 * Describes one searchable attribute: a grouping label, the name shown to the user, and the actual
 * name used in the query, such as "lower(image.name)" as built by QueryManager.
 */
package com.api.framework.query;

import com.api.framework.query.operators.QueryOperator;

import java.util.Vector;

/**
 * A queriable attribute that can be used in a query.
 * 
 */
public class QueryAttribute
{
	// METHODS /////////////////////////////////////////////////////////////

	public QueryAttribute( String group, String displayName, String actualName )
	{
		m_Grouping    = group;
		m_DisplayName = displayName;
		m_ActualName  = actualName;
	}
	
	public String getDisplayName()   { return m_DisplayName; }
	public String getActualName()    { return m_ActualName; }
	public String getGrouping()      { return m_Grouping; }
	/**
	 * Returns the live list rather than a copy, so callers that change it change this attribute's
	 * operators.
	 */
	public Vector<QueryOperator> getOperators() { return m_Operators; }
	public void addOperator( QueryOperator operator ) { m_Operators.add( operator ); }
	
	/**
	 * String conversion yields the display name.
	 */
	public String toString()         { return getDisplayName(); }
	
	// MEMBERS /////////////////////////////////////////////////////////////

	private String m_DisplayName;
	private String m_ActualName;
	private String m_Grouping;
	
	/**
	 * Starts empty; addOperator appends in call order and accepts duplicates.
	 */
	private Vector<QueryOperator> m_Operators = new Vector<QueryOperator>();
}
