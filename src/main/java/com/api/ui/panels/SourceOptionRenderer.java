/*
 * Renders each data-source cell of the task table with one shared combo box over
 * TaskTableModel.SRC_OPTIONS, mirroring the selection held by the cell's own JComboBox value.
 */
package com.api.ui.panels;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class SourceOptionRenderer extends JComboBox 
		implements TableCellRenderer 
{
	
	public SourceOptionRenderer() 
	{
		super(TaskTableModel.SRC_OPTIONS);
	  
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, 
												   boolean isSelected, boolean hasFocus, int row, int column) 
	{		  		  		  	  
	    addNotify();
		if (value != null && value instanceof JComboBox)
		{									
		    // Row 0 stays locked to the first option, matching TaskTableModel.isCellEditable,
		    // which refuses edits there.
		    if (row > 0)
		    {
		        this.setEnabled(true);
		    	this.setSelectedIndex(((JComboBox)value).getSelectedIndex());
		    }
		    else
		    {
		        this.setEnabled(false);
		    	this.setSelectedIndex(0);
		    }
		}		
		
	    
	    return this;
	}
		 		  
		    
	  		 
}
