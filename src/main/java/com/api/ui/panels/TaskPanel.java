/*
 * Shows the taskables of one Task as rows of a JTable backed by TaskTableModel, with an Edit
 * button beneath it. The model is rebuilt from the task when a task is set and whenever that task
 * reports an added action. Selecting a row stores the matching taskable and enables Edit; Edit or
 * a double-click opens the configuration of a TaskAction in the parent dialog. Changing a row's
 * data-source combo sets that taskable's predecessor-source flag, and selections and clicks are
 * passed to registered ActionListeners as ItemSelected or PanelSelected events.
 */
package com.api.ui.panels;

import com.api.framework.actions.Task;
import com.api.framework.actions.TaskAction;
import com.api.framework.actions.TaskEvent;
import com.api.framework.actions.TaskListener;
import com.api.framework.actions.Taskable;
import com.api.framework.applications.BaseApplication;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TaskPanel extends JPanel 
{

    private static final String ACTIONABLE_TABLE_TOOLTIP = "Sequential list of actions for this task";
    
    // EVENTS
	// ----------------------------------
    public final static int EVENT_ITEM_SELECTED_ID = 0;
    public final static int EVENT_PANEL_SELECTED_ID = 1;
    
    public final static String EVENT_ITEM_SELECTED_CMD = "ItemSelected";
    public final static String EVENT_PANEL_SELECTED_CMD = "PanelSelected";

	/**
	 * Indexed by the event ids, so id 0 gives ItemSelected and id 1 gives PanelSelected; a new id
	 * needs its command at the matching position.
	 */
	private static final String[] EVENT_CMDS = {EVENT_ITEM_SELECTED_CMD, EVENT_PANEL_SELECTED_CMD};
	
	// ATTRIBUTES
	// ----------------------------------
    
    private JTable m_ActionableTable;
    private TaskTableModel m_TableModel;
    private Task m_Task;	
    private Vector<ActionListener> m_Listeners;
    /**
     * Taskable of the selected row, looked up in the task by row index; null when the selection is
     * empty.
     */
    private Taskable m_SelectedTaskable;
    private BaseApplication m_BaseApplication;
    private JDialog m_ParentWindow;
    private JButton m_EditButton;
	
	public TaskPanel(JDialog parent, Task task)
	{			
		_init(parent, task);
	}
	
	// PUBLIC METHODS
	// ----------------------------------    
    
	public Taskable getSelectedTaskable() 
	{
        return m_SelectedTaskable;    
    }
	
	public int getSelectedRowIndex()
	{
		return m_ActionableTable.getSelectedRow();
	}
	
    /**
     * JTable throws IllegalArgumentException if index is outside 0 to getRowCount() - 1.
     */
    public void setSelectedRowIndex(int index) 
    {      
            m_ActionableTable.setRowSelectionInterval(index, index);         
    }	
    
    public int getNumTaskables()
    {
    	return m_ActionableTable.getRowCount();
    }
	 
    /**
     * Rebuilds the model from scratch, so rows always follow the task's own order and are numbered
     * 1 to n by TaskTableModel.add.
     */
    private void _updateTableView()
    {
        m_ActionableTable.removeAll();
        m_TableModel.removeAll();            
        Vector items = m_Task.getTaskables();        
        int numItems = items.size();
        for (int itemIndex = 0; itemIndex < numItems; itemIndex++) 
        {
        	// The task's vector is raw, so each element is cast here; a non-Taskable element would
        	// throw ClassCastException.
        	Taskable item = (Taskable)items.elementAt(itemIndex);
            m_TableModel.add(item);            
        }
        
        m_ActionableTable.validate();
    }
    
	private void _init(JDialog parent, Task task)
	{		
		setLayout(new GridBagLayout());
		m_Listeners = new Vector<ActionListener>();
		m_BaseApplication = BaseApplication.getInstance();
		
		m_ParentWindow = parent;
		
		// The table and button must exist before setTask, because setTask fills the table model;
		// handlers are attached last, once both exist.
		_createTable();		 
		_addEditButton();		
		setTask(task);	

		_addHandlers();
	}
	
	/**
	 * Only ACTION_ADDED refreshes the table; other task event ids are ignored.
	 */
	public void setTask(Task task)
	{
		m_Task = task;
		_updateTableView();
		
		m_Task.addTaskListener(new TaskListener()
		{
			public void actionPerformed(TaskEvent event)
			{
				
			    switch (event.getActionId())
			    {
			        case TaskEvent.ACTION_ADDED:
			        	_updateTableView();
			        	break;
			    }
			}
		});
	}
	
	private void _createTable()
	{	    
	    m_TableModel = new TaskTableModel();
        m_ActionableTable = new JTable(m_TableModel);
        m_ActionableTable.setToolTipText(ACTIONABLE_TABLE_TOOLTIP);
        m_ActionableTable.setColumnSelectionAllowed(false);
        m_ActionableTable.setShowGrid(true);
        m_ActionableTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Applies to column 1 only, since the model reports JComboBox.class just for the
        // data-source column.
        m_ActionableTable.setDefaultRenderer(JComboBox.class, new SourceOptionRenderer());
        
        TableColumnModel columnModel = m_ActionableTable.getColumnModel();
        TableColumn taskNumCol      = columnModel.getColumn(0);
        TableColumn taskDataSrcCol  = columnModel.getColumn(1);
        
        taskNumCol.setMaxWidth(52);
        taskDataSrcCol.setMinWidth(120);
        
        JComboBox opts = new JComboBox(TaskTableModel.SRC_OPTIONS);
        
        // The editor uses its own combo box, separate from the renderer and from the combo boxes
        // stored in the model.
        TableCellEditor editor = new DefaultCellEditor(opts);
        m_ActionableTable.setDefaultEditor(JComboBox.class, editor);
        
        editor.addCellEditorListener(new CellEditorListener()
        {

			public void editingCanceled(ChangeEvent e)
			{
				
			}
			
			// Index 0 ("Selected File") clears the predecessor flag and any other index sets it;
			// choosing "Previous Step's Result" (index 1) in row 2 calls
			// setUsingPredecessorForSource(true) on row 2's taskable. The row comes from the table
			// selection, so the edited row must be the selected one.
			public void editingStopped(ChangeEvent e)
			{
				JComboBox opts = (JComboBox)((DefaultCellEditor)e.getSource()).getComponent();								
				int selectedIndex = opts.getSelectedIndex();
		        int selectedRow = m_ActionableTable.getSelectedRow();
		        
		        // With no selected row the choice is not written to any taskable.
		        if (selectedRow >= 0)
		        {
		        	Taskable taskable = m_TableModel.getTaskable(selectedRow);						        		
			        
		        	if (selectedIndex == 0)
			        	taskable.setUsingPredecessorForSource(false);			        	
			        else
			        	taskable.setUsingPredecessorForSource(true);	

		        }
			}
        
        });
        
        m_ActionableTable.setRowHeight(25);
        
        add(new JScrollPane(m_ActionableTable, 
        		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
        		JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS), 
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                        new Insets(0, 0, 0, 0), 0, 0));
        
	}
	
	private void _addEditButton()
	{
		m_EditButton = new JButton("Edit...");		
		// Stays disabled until the selection listener sees a selected row.
		m_EditButton.setEnabled(false);

		add(m_EditButton, 
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                        new Insets(3, 0, 0, 0), 0, 0));
		
		m_EditButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only TaskAction items have a configuration to show; other taskables make the
				// button do nothing.
				if (m_SelectedTaskable instanceof TaskAction )
				{
					((TaskAction)m_SelectedTaskable).getInstance().displayConfiguration(m_ParentWindow);
				}
			}
		});
	}
	
    /**
     * True when the table has at least one row, false when it is empty.
     */
    public boolean isValidattributes()
    {
        boolean valid = false;
                   
        if (m_TableModel.getRowCount() > 0)
        {
            valid = true;
        }
        
        return valid;
    }

		
	
	private void _addHandlers()
	{		
		m_ActionableTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
			 	  
				// Skips the intermediate events of a drag so listeners see one event per finished
				// selection.
				if ( event.getValueIsAdjusting()) 
		        {
		            return;
		        }
				
				ListSelectionModel lsm = (ListSelectionModel)event.getSource();
								
				if (lsm.isSelectionEmpty()) 
		        {
					m_SelectedTaskable = null;
		            m_EditButton.setEnabled(false);
		        } 
				else 
		        {
		            // Single selection mode makes the minimum index the selected row, and because
		            // rows follow the task's order, the same index finds the taskable in the task.
		            int selectedRow = lsm.getMinSelectionIndex();
		            
		            m_SelectedTaskable = m_Task.getTaskableItem(selectedRow);
			   		m_EditButton.setEnabled(true);
		        }
				
				_notifyStateChanged(EVENT_ITEM_SELECTED_ID);
			}
		});
		
		m_ActionableTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double-click opens the configuration, while every click, single or double,
				// then fires PanelSelected.
				if (e.getClickCount() >= 2)
				{
					if ( m_SelectedTaskable instanceof TaskAction )
					{
						((TaskAction)m_SelectedTaskable).getInstance().displayConfiguration(m_ParentWindow);
					}										
				}
				
				_notifyStateChanged(EVENT_PANEL_SELECTED_ID);
			}
		});
	}
	
	/**
	 * Synchronized on this panel, the same lock _notifyStateChanged holds while copying the list.
	 */
	public synchronized void addActionListener(ActionListener listener)
	{
		m_Listeners.addElement(listener);						
	}


	public synchronized void removeActionListener(ActionListener listener)
	{
		m_Listeners.removeElement(listener);						
	}
	
	private void _notifyStateChanged(int actionId)
	{
		// actionId doubles as the index into EVENT_CMDS, so it must be 0 or 1.
		ActionEvent evt = new ActionEvent(this, actionId, EVENT_CMDS[actionId]);      
		Vector<ActionListener> l;
		
		synchronized (this)
		{
			// Iterating a copy lets listeners add or remove listeners during notification without
			// changing this loop.
			l = (Vector<ActionListener>)m_Listeners.clone();
		}
		
		int size = l.size();
		for (int i=0; i<size; i++)
		{
			(l.elementAt(i)).actionPerformed(evt);
		}
	}
	
}
