package com.api.applications.boxer.data;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.events.CachingTableModelChangeEvent;
import com.api.applications.boxer.listeners.CachingTableModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * 
 * Represents a caching table to store the user 2D acquisition of multiple objective choices 
 *
 */
public class CachingTable 
{
//==========================================================================================
//======================             variables                               ===============
//==========================================================================================
	private final ArrayList<ArrayList<Object>> m_ChannelInfoTable;
	private int m_CurrentNumberOfRows;
	private static CachingTable s_Instance;
	private final Vector<CachingTableModelListener> m_Listeners;
	
//==========================================================================================
//======================              constructors                           ===============
//==========================================================================================
	/**
	 * Constructs a CachingTable
	 */
	public CachingTable()
	{
		// The table always starts with 15 rows of 11 cells each, even though m_CurrentNumberOfRows
		// starts at 0. Row storage and the visible row count are tracked separately.
		m_ChannelInfoTable = new ArrayList<ArrayList<Object>>(15);  //sized to the maximal number of objectives
		
		for (int i=0 ; i < 15 ; i++) //the number of rows is the max number of objectives i.e 15
		{
			// Arrays.asList over a new Object[11] gives eleven null cells that the loop below can
			// set by index.
			m_ChannelInfoTable.add (new ArrayList<Object>(Arrays.asList(new Object[11]))) ; //the number of columns is 11 parameters to cache
		}
		
		for (ArrayList<Object> line : m_ChannelInfoTable)
		{
			for (int i = 0; i < 11; i++) 
			{
				if (i == 0)  //exposure
				{
					line.set(i, null); 
				}
				else if (i == 1) // retardation
				{
					line.set(i, null);
				}
				else if (i == 2) // mode
				{
					// Column defaults by index: 0 exposure, 1 retardation, 2 mode, 3 middle of Z
					// stack, 4 Z step, 5 slice count, 6 stack thickness, 7 slices, 8 to 10 top of
					// focus and its trim limits.
					line.set(i, ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D));
				}
				else if (i == 3) //middle of Z stack
				{
					line.set(i,true);
				}
				else if (i==4) // nominal Z Step CLSM
				{
					line.set(i, 0.1);
				}
				
				else if(i==5) //Nb Z Slices CLSM
				{
					line.set(i, 100.0);					
				}
				
				else if(i==6) //Z Stack thickness CLSM
				{
					line.set(i, 3.0);						
				}
				
				else if(i==7) //Nb Slices Z Stack CLSM
				{
					line.set(i, 1);			
				}
				else if(i==8) //top of focus
				{
					line.set(i, 0.0);
				}
				else if(i==9) //Trim Top of Focus lower
				{
					line.set(i, 0.0);
				}
				else if(i==10) //Trim Top of Focus upper
				{
					line.set(i, 0.0);
				}

			}
		}
		m_CurrentNumberOfRows = 0;
		m_Listeners = new Vector<CachingTableModelListener>();
	}
	
//==========================================================================================
//======================              accessors                              ===============
//==========================================================================================
	/**
	 *
	 * Set the current number of rows for updating the table only if needed 
	 * @param rows - int rows indicating the new number of rows
	 */
	public void setCurrentNumberOfRows(int rows)
	{
		// Listeners get event ID 2 with the new count when the table shrinks, and event ID 1 with
		// the index of the new last row when it grows. An unchanged count fires nothing.
		if(rows < m_CurrentNumberOfRows)
		{
			m_CurrentNumberOfRows = rows;				
			CachingTableModelChangeEvent event = new CachingTableModelChangeEvent (rows, -1, null);
			event.setEventID (CachingTableModelChangeEvent.EID_LINES_REMOVED); 
			fireCachingTableModelChangeEvent (event);
		}
		else if (rows > m_CurrentNumberOfRows)
		{
			m_CurrentNumberOfRows = rows;				
			CachingTableModelChangeEvent event = new CachingTableModelChangeEvent (rows-1, -1, null);
			event.setEventID (CachingTableModelChangeEvent.EID_LINES_ADDED); 
			fireCachingTableModelChangeEvent (event);
		}
	}
	
	/**
	 * 
	 * @return int the current number of rows
	 */
	public int getCurrentNumberOfRows()
	{
		return this.m_CurrentNumberOfRows;
	}

    /**
     * Add a line to the 2D caching table Model at position row
     */
	public void addLine(int rowPosition, Object[] values) 
	{
		if (m_ChannelInfoTable != null) 
		{
			// A row is only inserted past the current storage size; otherwise it replaces the
			// existing row, so the 15 preallocated rows are overwritten rather than shifted.
			if (m_ChannelInfoTable.size() < rowPosition+1)  //insert the new line
			{
				m_ChannelInfoTable.add(rowPosition, new ArrayList<Object>(Arrays.asList(values)));		
			}
			else // replace the existing line
			{
				m_ChannelInfoTable.set(rowPosition, new ArrayList<Object>(Arrays.asList(values)));					
			}	
		}
		// The visible count always grows by one, even when an existing row was replaced.
		setCurrentNumberOfRows(m_CurrentNumberOfRows+1); //update the MVC model that render the table from this basic data model.
	}
	
	/**
	 * Removes a line from the 2D caching Table model at position row
	 */
	public void removeLine(int row)
	{
		if (m_ChannelInfoTable != null)
		{
			m_ChannelInfoTable.remove(row);
			// Storage shrinks too, so the 15-row preallocation is lost after removals. A later
			// addLine at an index beyond the size throws.
			m_CurrentNumberOfRows--;
			CachingTableModelChangeEvent event = new CachingTableModelChangeEvent (row, -1, null);
			event.setEventID (CachingTableModelChangeEvent.EID_ONE_LINE_REMOVED); 
			fireCachingTableModelChangeEvent (event);
		}
	}
	
	/**
	 * Move a line to position
	 */
	public void moveLine(int currentPosition, int newPosition) 
	{
		// The target is clamped to the visible row count. For a downward move the rotation covers
		// currentPosition up to newPosition-1; for example, moving 1 to 3 rotates rows 1 and 2.
		if (newPosition > m_CurrentNumberOfRows) //if moved beyond the last row, move the row to last position
		{
			newPosition = m_CurrentNumberOfRows; 
		}
		if (currentPosition < newPosition)
		{
			Collections.rotate(m_ChannelInfoTable.subList(currentPosition, newPosition), -1);
		} 
		else
		{
		// For an upward move, rotating [newPosition, currentPosition] right by one brings the
		// moved row to newPosition; for example, moving 3 to 1 rotates rows 1 to 3.
		Collections.rotate(m_ChannelInfoTable.subList(newPosition, currentPosition+1), 1); //add 1 to currentPosition because subList excludes the end index
		}
		CachingTableModelChangeEvent event = new CachingTableModelChangeEvent (currentPosition, newPosition, null);
		event.setEventID (CachingTableModelChangeEvent.EID_LINES_MOVED); 
		fireCachingTableModelChangeEvent (event);

	}
	
	/**
	 * @return Object value at row column
	 */
	public Object getValueAt(int row, int column) 
	{
		return m_ChannelInfoTable.get(row).get(column);
	}

	/**
	 * Set value to Object at row, column position
	 * only update the MVC model if the component value has changed.
	 */
	public void setValueAt(Object value, int row, int column) 
	{
		Object oldValue = m_ChannelInfoTable.get(row).get(column);
		// The reference check skips identical objects; equals then skips values that are equal but
		// distinct, so only a real change fires event ID 0.
		if (oldValue != value)
		{
			if(oldValue==null || !oldValue.equals(value))  //this case must be displayed
			{
				m_ChannelInfoTable.get(row).set(column,value);
				CachingTableModelChangeEvent event = new CachingTableModelChangeEvent (row, column, value);
				event.setEventID (CachingTableModelChangeEvent.EID_VALUE_CHANGED);  
				fireCachingTableModelChangeEvent (event); //update the MVC model that render the table from this basic data model.
			}	
		}
	}
	
//==========================================================================================
//======================             methods                                 ===============
//==========================================================================================
	/**
	 * serves to register a listener to the CachingTable data model
	 * @param listener
	 */
	public void addCachingTableModelListener (CachingTableModelListener listener)
	{
		m_Listeners.add (listener);
	}
	
	/**
	 * serves to deregister a listener from the CachingTable data model
	 * @param listener
	 */
	public void removeCachingTableModelListener (CachingTableModelListener listener)
	{
		m_Listeners.remove (listener);
	}
	
	/**
	 * serves to notify each time the underlying data model must update the MVC model
	 * 
	 * @param event
	 */
	public void fireCachingTableModelChangeEvent (CachingTableModelChangeEvent event)
	{
		// Listeners are called in the order they registered, on the caller's thread.
		for (CachingTableModelListener listener : m_Listeners)
		{
			listener.cachingTableModelChanged (event);
		}
	}
}
