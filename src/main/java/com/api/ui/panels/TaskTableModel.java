package com.api.ui.panels;

import com.api.framework.actions.Taskable;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;

/**
 * The <code>AbstractTableModel</code> used to display the rules for a task, and 
 * allow the order and execution details for the rules to be managed by the user.
 * 
 *
 */
class TaskTableModel extends AbstractTableModel 
{
    /** Displayed Option for the source string */  
    private static final String SOURCE_FILE_OPTION_STR = "Selected File";    
    /** Displayed Option for the source string */  
    private static final String PREVIOUS_ACTIONS_OPTION_STR = "Previous Step's Result";
    
    /** String Options combo-box list to use when displaying the data source */
    public static final String[] SRC_OPTIONS = {
    	SOURCE_FILE_OPTION_STR, PREVIOUS_ACTIONS_OPTION_STR
    };
     
    private static final int TASK_NUM_COLUMN = 0;	// Column for task number
    private static final int DATA_SOURCE_COLUMN = 1;// Column for where the task should obtain it's data source
    private static final int NAME_COLUMN = 2;		// Column for the taskable's name    
    /**
     * This column is stored but not displayed, because getColumnCount returns only the three
     * titles.
     */
    private static final int TASKABLE_COLUMN = 3;	//  *** Hidden Column for the taskable object    
    
    /** The titles for each column in the table */                     
    private static final String[] TITLES = 
        {"Task #", "Data Source", "Action"};
    
    /** The classes for each column in the table */
    private static final Class<?>[] COLUMN_TYPE = 
         {String.class, JComboBox.class, String.class};
       
    /** Array of columns, where each column holds one entry per task */
    private final Vector[] m_Data = new Vector[4];
    
    /**
     * The constructor
     * 
     */
    public TaskTableModel() 
    {
       super();
       m_Data[TASK_NUM_COLUMN] = new Vector<Object>();    // Task Number Column
       m_Data[DATA_SOURCE_COLUMN] = new Vector<Object>(); // Task Data Source Column
       m_Data[NAME_COLUMN] = new Vector<Object>();        // Action Name Column  
       m_Data[TASKABLE_COLUMN] = new Vector<Object>();    // Action Column
    }
    
    /**
     * Removes all the data for the table.
     */
    public void removeAll() 
    {              
       m_Data[TASK_NUM_COLUMN].clear();
       m_Data[DATA_SOURCE_COLUMN].clear();
       m_Data[NAME_COLUMN].clear();
       m_Data[TASKABLE_COLUMN].clear();        
       
       fireTableDataChanged();
    }

    /**
     * Adds a Task Actionable to the table.
     * 
     * @param taskToDisplay The task to display
     */
    public void add(Taskable taskToDisplay) 
    {
       int taskNum = m_Data[TASK_NUM_COLUMN].size();
       // Task numbers are 1-based strings taken from the current row count, so a 3-row model
       // labels the new row "4".
       m_Data[TASK_NUM_COLUMN].add(String.valueOf(taskNum + 1));
       
       JComboBox opts = new JComboBox(SRC_OPTIONS);             
       
       if (taskToDisplay.isUsingPredecessorForSource())
       {       
           // Index 1 is the previous step's result option.
           opts.setSelectedIndex(1);
       }
       else
       {           
           opts.setSelectedIndex(0);
       }
       
       m_Data[DATA_SOURCE_COLUMN].add(opts);
       m_Data[NAME_COLUMN].add(taskToDisplay.getName());
       m_Data[TASKABLE_COLUMN].add(taskToDisplay);
       fireTableDataChanged();
    }
    
    /**
     * Returns a boolean indicating if a cell value is editable. The only value
     *  that can be edited is the data source for the action.
     * 
     * @return <code>true</code> if the curent column is editable
     */
    public boolean isCellEditable(int row, int column)
    {
        boolean editable = false;
        
        // Row 0 has no predecessor, so its data source cannot be edited.
        if (column == DATA_SOURCE_COLUMN && row > 0)
        {        
            editable = true;
        }
         
        return editable;
    }
    /**
     * Gets the number of rows which corresponds to the number of tasks within 
     * the pattern.
     * 
     * @return int - The number of tasks within the pattern.
     * 
     */
    public int getRowCount() 
    {
       // Every column vector grows together in add, so any of them gives the row count.
       return m_Data[NAME_COLUMN].size();
    }

    /**
     * Number of columns within the action pattern.
     *
     */
    public int getColumnCount() 
    {
       return TITLES.length;
    }

    /**
     * Column title
     * @param column - Column number
     * @return String - Column title
     */
    public String getColumnName(int column) 
    {
       return TITLES[column];
    }
    
    /**
     * Gets the class that matches the column name being requested.
     * 
     * @param columnIndex The index of the column for which we need
     * 					  to get the class
     */
    public Class<?> getColumnClass(int columnIndex) 
	{
    	
	    return COLUMN_TYPE[columnIndex];
	}

    /**
     * Returns the details for a particular property.
     * @param row - Row number (task number)
     * @param column - Column number (property number)
     * @return Object - Value of the requested property
     */
    public Object getValueAt(int row, int column) 
    {
       return m_Data[column].elementAt(row);
    }
    
    /**
	 * Gets the taskable shown in a row.
	 * 
	 * @return Returns the taskable for the given row.
	 */
	public Taskable getTaskable(int index) 
	{
		return (Taskable)m_Data[TASKABLE_COLUMN].elementAt(index);		
	}

    /**
     * Enables the editing of the data source column. 
     * 
     */
    public void setValueAt(Object value, int row, int column) 
    {
        if (column == DATA_SOURCE_COLUMN)
        {                
            ((JComboBox)m_Data[column].elementAt(row)).setSelectedItem(value);
        }
        else
        {
            // Other columns insert rather than replace, so that column's vector becomes longer
            // than the others.
            m_Data[column].insertElementAt(value, row);
        }
    }
    
}
