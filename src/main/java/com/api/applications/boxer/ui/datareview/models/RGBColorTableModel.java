/*
 * Table model with one row per channel of the image shown in an ImageCanvas: an enabled flag, the
 * channel label, and blue, green and red color cells. updateFromImageCanvas rebuilds the whole row
 * array from the image, or a single placeholder row when there is nothing to show, and fires a
 * full data change. setValueAt edits single cells in place. Rows live in m_Data from
 * BaseTableModel, which copyFrom replaces with another model's data.
 */
package com.api.applications.boxer.ui.datareview.models;

import com.api.image.FiveDImage;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;

public class RGBColorTableModel extends BaseTableModel 
{
	public static final String CHANNEL_ENABLED_TITLE = " ";
	public static final String CHANNEL_TITLE =         "   Channel";
	public static final String RED_COLOR_TITLE =        "   R";
	public static final String GREEN_COLOR_TITLE =      "   G";
	public static final String BLUE_COLOR_TITLE =       "   B";
	
	/**
	 * Order must match the index constants below: blue precedes green and red at indices 2, 3 and
	 * 4.
	 */
	private final String[] TITLES = 
	{ 
			CHANNEL_ENABLED_TITLE,
			CHANNEL_TITLE,  
			BLUE_COLOR_TITLE,
			GREEN_COLOR_TITLE,
			RED_COLOR_TITLE  
	 };

	public static final int CHANNEL_ENABLED_COLUMN_INDEX = 0;
	public static final int WAVELENGTH_COLUMN_INDEX = 1;
	public static final int BLUE_COLOR_COLUMN_INDEX =  2;
	public static final int GREEN_COLOR_COLUMN_INDEX =  3;
	public static final int RED_COLOR_COLUMN_INDEX =  4;
	
	/**
	 * Indexed by the same column constants; Boolean gives the first column JTable's default
	 * checkbox renderer and editor.
	 */
	private static final Class[] COLUMN_CLASSES = 
	{ 
		Boolean.class,
		String.class, 
		Color.class, 
		Color.class, 
		Color.class 
	};
	
	public void copyFrom(RGBColorTableModel other)
	{
		setData(other.getData());
	}
	
	public int getColumnCount() 
	{
		return TITLES.length;
	}

	public int getRowCount() 
	{
		int cnt = 0;
		
		if(m_Data!=null)
			cnt = m_Data.length;
		
		return cnt;
	}


	public String getColumnName(int col) 
	{
		return TITLES[col];
	}

	
	/**
	 * Returns null while no data has been set.
	 */
	public Object getValueAt(int row, int col) 
	{
		Object obj = null;
		
		if(m_Data!=null)
		{
			obj = m_Data[row][col];
		}
		
		return obj;
	}
	
	
	public Class getColumnClass(int col) 
	{
		return COLUMN_CLASSES[col];
	}
	
	
	/**
	 * Only the channel label column is read-only.
	 */
	public boolean isCellEditable(int row, int col) 
	{
		boolean editable = true;
		
		if(col==WAVELENGTH_COLUMN_INDEX)
			editable = false;
		
		return editable;
	}
	
	
	public void setValueAt(Object value, int row, int col) 
	{

		// Negative indices are ignored without firing an update.
		if(row>=0 && col>=0)
		{
			m_Data[row][col] = value;
			
			fireTableCellUpdated(row, col);
		}
	}

	
	public void updateFromImageCanvas(ImageCanvas canvas)
	{
		int len = 0;
		int cols = getColumnCount();
		Object newData[][] = null;
		
		if(canvas!=null)
		{
			FiveDImage image = canvas.get5DImage();
			if(image!=null)
			{
				len = image.getNumChannels();
				newData = new Object[len][cols];
			for(int idx=0; idx<newData.length; idx++)
			{
				
				// An enabled channel gets its assigned color only in the matching column, leaving
				// the other two null; a color other than exact red, green or blue leaves all three
				// null.
				if(image.isChannelEnabled(idx) == true)
				{
				newData[idx][CHANNEL_ENABLED_COLUMN_INDEX] = new Boolean(true);
	
				Color displayColor = image.getAssignedChannelColor(idx);
				if(displayColor.equals(Color.red) == true)
					newData[idx][RED_COLOR_COLUMN_INDEX] = Color.red;
				else if(displayColor.equals(Color.green) == true)
					newData[idx][GREEN_COLOR_COLUMN_INDEX] = Color.green;
				else if(displayColor.equals(Color.blue) == true)
					newData[idx][BLUE_COLOR_COLUMN_INDEX] = Color.blue;
				}
				else
				{
					// Disabled channels show white in all three color cells.
					newData[idx][CHANNEL_ENABLED_COLUMN_INDEX] = new Boolean(false);
					newData[idx][RED_COLOR_COLUMN_INDEX] = Color.white;
					newData[idx][GREEN_COLOR_COLUMN_INDEX] = Color.white;
					newData[idx][BLUE_COLOR_COLUMN_INDEX] = Color.white;
				}
				
				
				String label = image.getChannelLabel(idx);
				// A missing or empty label is shown as ???.
				if(label==null || label.length()==0)
					label = "???";
				newData[idx][WAVELENGTH_COLUMN_INDEX] = new String(label );	
					
			}
			m_Data = newData;
		}
	}
		
		// len stays 0 with no canvas, no image or no channels; one disabled placeholder row then
		// replaces m_Data, so the table shows one row instead of none.
		if(len==0)
		{
			newData = new Object[1][cols];
			newData[0][CHANNEL_ENABLED_COLUMN_INDEX] = new Boolean(false);
			newData[0][WAVELENGTH_COLUMN_INDEX] = new String("???");
			newData[0][RED_COLOR_COLUMN_INDEX] = Color.white;
			newData[0][GREEN_COLOR_COLUMN_INDEX] = Color.white;
			newData[0][BLUE_COLOR_COLUMN_INDEX] = Color.white;
			m_Data = newData;
		}
		
		fireTableDataChanged();
	
	}
}
