/*
 * Mutable record of a table model change, where an EID_ id names the kind of change and a row,
 * column and value locate it.
 */
package com.api.applications.boxer.events;

public class CachingTableModelChangeEvent
{
	public static final int EID_VALUE_CHANGED = 0;
	public static final int EID_LINES_ADDED = 1;
	public static final int EID_LINES_REMOVED = 2;
	public static final int EID_LINES_MOVED = 3;
	public static final int EID_ONE_LINE_REMOVED = 4;
	
	private int m_EventID;

	private int rowIndex;
	private int columnIndex;
	
	private Object m_Value;

	/**
	 * Leaves the id, row and column at 0, so the event reads as EID_VALUE_CHANGED at row 0, column
	 * 0.
	 */
	public CachingTableModelChangeEvent()
	{
	}

	/**
	 * Does not set the id, so an event built here reports EID_VALUE_CHANGED unless setEventID is
	 * called.
	 */
	public CachingTableModelChangeEvent( int aRowIndex, int aColumnIndex, Object aValue )
	{
		rowIndex = aRowIndex;
		columnIndex = aColumnIndex;
		m_Value = aValue;
	}

	public int getEventID()
	{
		return m_EventID;
	}

	public void setEventID( int aEventID )
	{
		m_EventID = aEventID;
	}

	public int getRowIndex()
	{
		return rowIndex;
	}

	public void setRowIndex( int rowIndex )
	{
		this.rowIndex = rowIndex;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public void setColumnIndex( int columnIndex )
	{
		this.columnIndex = columnIndex;
	}

	public Object getValue()
	{
		return m_Value;
	}

	public void setValue( Object aValue )
	{
		m_Value = aValue;
	}
}
