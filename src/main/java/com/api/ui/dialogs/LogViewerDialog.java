/*
 * Shows the records captured from one named java.util.logging Logger in a sortable Swing table
 * inside a tool dialog. Construction detaches the logger from its parent handlers and attaches a
 * LogHandler that is given this dialog. It then builds either a seven-column debug table or a
 * three-column default table, with each header cell drawn by its own SortingTableHeaderRenderer.
 * Header clicks choose the active column and direction through _selectActiveColumn and
 * _setActiveColumn, which then re-run _displayListing on the stored listing. _displayListing maps
 * the active column to a ComparableLogRecord sort attribute, sorts the vector and rebuilds every
 * table row, while refreshDisplay first fetches a fresh vector from the handler.
 */
package com.api.ui.dialogs;

import com.api.framework.table.UneditableTableModel;
import com.api.framework.util.ComparableLogRecord;
import com.api.framework.util.SortableVector;
import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Holds one table layout for its whole life: m_IsDebugMode is fixed at construction, so only one
 * set of column constants applies to m_ActiveColumn and m_ColumnHeaders.
 */
public class LogViewerDialog extends ToolDialog
{
	private static final long serialVersionUID = -2353984136924098300L;

	private static final String     SEQUENCE_STR   = "Sequence";
    private static final String     LEVEL_STR      = "Level";
    private static final String     TIMESTAMP_STR  = "Timestamp";
    private static final String     NAME_STR       = "Name";
    private static final String     CLASS_STR      = "Class";
    private static final String     METHOD_STR     = "Method";
    /**
     * The leading spaces are part of the header text, so the message label, which its renderer
     * aligns left, appears indented from the column edge.
     */
    private static final String     MESSAGE_STR    = "        Message";
    /**
     * Order must match the DEBUG_COLUMN_* indexes and the value order of each row built in
     * _displayListing, since addRow fills model columns by position.
     */
    private static final String[]   DEBUG_COLUMN_NAMES = { SEQUENCE_STR, LEVEL_STR, TIMESTAMP_STR, NAME_STR, CLASS_STR, METHOD_STR, MESSAGE_STR };
    private static final String[]   DEFAULT_COLUMN_NAMES = { TIMESTAMP_STR, LEVEL_STR, MESSAGE_STR };
    /**
     * One empty row per layout, with as many cells as column names; it only gives the model its
     * shape and is removed by the first _displayListing call, which sets the row count to zero.
     */
    private static final String[][] DEBUG_BLANK_ROW = { { "", "", "", "", "", "", "" } };
    private static final String[][] DEFAULT_BLANK_ROW = { { "", "", "" } };
    private static final int        DEBUG_COLUMN_SEQUENCE = 0;
    private static final int        DEBUG_COLUMN_LEVEL = 1;
    private static final int        DEBUG_COLUMN_TIMESTAMP = 2;
    private static final int        DEBUG_COLUMN_NAME = 3;
    private static final int        DEBUG_COLUMN_CLASS = 4;
    private static final int        DEBUG_COLUMN_METHOD = 5;
    private static final int        DEBUG_COLUMN_MSG = 6;
    private static final int        DEBUG_NUM_COLUMNS = 7;
    /**
     * The default layout puts Timestamp first, so index 0 means Timestamp here but Sequence in
     * debug mode; m_ActiveColumn is only meaningful against the set that matches m_IsDebugMode.
     */
    private static final int        DEFAULT_COLUMN_TIMESTAMP = 0;
    private static final int        DEFAULT_COLUMN_LEVEL = 1;
    private static final int        DEFAULT_COLUMN_MSG = 2;
    private static final int        DEFAULT_NUM_COLUMNS = 3;
    /**
     * Pixel widths. Where a column has only a plain *_WIDTH, it serves as both maximum and
     * preferred width. A *_WIDTH_MAX caps how far the user may widen a column; for example, Level
     * starts at 60 and can be dragged to 80.
     */
    private static final int COLUMN_SEQUENCE_WIDTH    = 80;
    private static final int COLUMN_LEVEL_WIDTH       = 60;
    private static final int COLUMN_LEVEL_WIDTH_MAX   = 80;
    private static final int COLUMN_TIMESTAMP_WIDTH   = 90; 
    private static final int COLUMN_NAME_WIDTH        = 100; 
    private static final int COLUMN_NAME_WIDTH_MAX    = 200; 
    private static final int COLUMN_CLASS_WIDTH       = 100; 
    private static final int COLUMN_CLASS_WIDTH_MAX   = 130; 
    private static final int COLUMN_METHOD_WIDTH      = 100; 
    private static final int COLUMN_METHOD_WIDTH_MAX  = 130; 
    /**
     * Preferred width of the default layout's message column; with auto-resize off and the
     * horizontal scroll bar always shown, long messages stay on one row and are reached by
     * scrolling.
     */
    private static final int COLUMN_MSG_WIDTH         = 5000; 
    
	private JTable					m_LogTable;
	private UneditableTableModel	m_TableModel;
    private JTableHeader			m_TableHeader;
	/**
	 * One renderer per model column, indexed by model index; each carries its column's sort arrow
	 * state and the pressed-highlight background.
	 */
	private SortingTableHeaderRenderer[] m_ColumnHeaders;
	private TableColumnModel		m_TableColumnModel;
	private JScrollPane				m_ScrollPane;
	private boolean					m_IsDebugMode;
	/**
	 * Model index of the column the listing is sorted by; it is zero until _setActiveColumn sets
	 * it during table creation.
	 */
	private int						m_ActiveColumn;
	/**
	 * SortingTableHeaderRenderer direction; SORT_DOWN selects vector.sort and any other value
	 * selects vector.sortReverse.
	 */
	private int						m_ActiveColumnSortOrder;
    private DialogOptionsPanel      m_ApproveCancelPanel;
	private String					m_LoggerName;
	private Logger					m_Logger;
	private LogHandler				m_LogHandler;
	/**
	 * Length of m_ColumnHeaders, used by _setActiveColumn to reset every arrow.
	 */
	private int						m_NumColumns;
	/**
	 * Listing shown last and re-sorted whenever a header click changes the order; it starts empty,
	 * and refreshDisplay replaces it with the handler's vector.
	 */
	private SortableVector<ComparableLogRecord> m_CurrentListing;
	
	
	public LogViewerDialog( JFrame parent,
							String title,
							String loggerName,
							boolean isDebugMode )
	{
		super( parent, 600, 400, title, false, true );
		_init( loggerName, 
			   isDebugMode );
	}
	
	
	/**
	 * Sets up logging before the table. The table must then be built before _addHandlers, which
	 * needs m_TableHeader, and before the scroll pane, which needs m_LogTable; the button row goes
	 * last, below the table.
	 */
	private void _init( String loggerName,
						boolean isDebugMode )
	{
		m_LoggerName = loggerName;
		m_IsDebugMode = isDebugMode;
		m_CurrentListing = new SortableVector<ComparableLogRecord>();
		// Logger.getLogger returns the JVM-wide logger of that name, so every dialog built with
		// the same name adds another handler to the same logger.
		m_Logger = Logger.getLogger( m_LoggerName );
		// Stops records of this logger from also reaching parent handlers, such as the root
		// logger's console output.
		m_Logger.setUseParentHandlers( false );
		m_LogHandler = new LogHandler( this );
		m_Logger.addHandler( m_LogHandler );
		if( m_IsDebugMode )
		{
			_createDebugTable();
		}
		else
		{
			_createDefaultTable();
		}
		_addHandlers();
		m_ScrollPane = new JScrollPane();
		m_ScrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );
		m_ScrollPane.setViewportView( m_LogTable );
		// Row 0 with both weights at 1.0 and BOTH fill, so the table takes all extra space when
		// the dialog is resized; the button row below has weighty 0.
		m_Container.add( m_ScrollPane,
						 new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
						 						 new Insets( 5, 5, 0, 5 ), 0, 0 ) );
		_addControlButtons();
	}
	
	
    /**
     * Passes the limit straight to the handler; this class does not check the value.
     */
    public void setMaxRecords( int maxRecords )
    {
    	m_LogHandler.setMaxRecords( maxRecords );
    }
    
    
    /**
     * Until refreshDisplay has run, m_CurrentListing is the empty vector from _init, so this
     * removes the placeholder blank row and shows no records.
     */
    public void performOpeningWindowActions()
    {
    	_displayListing( m_CurrentListing );
    }
    
    
    private void _addControlButtons()
    {
    	// The panel's approve action is labelled Clear Log; isApproved tells the listener which of
    	// its buttons fired.
    	m_ApproveCancelPanel = new DialogOptionsPanel( "Clear Log" );
        m_Container.add( m_ApproveCancelPanel, 
                         new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL,
                         						 new Insets( 10, 10, 10, 10 ), 0, 0 ) );
        m_ApproveCancelPanel.addActionListener
        (
        	new ActionListener()
        	{
        		public void actionPerformed( ActionEvent event )
        		{
        			if( m_ApproveCancelPanel.isApproved() )
        			{
        				m_LogHandler.clear();
        			}
        			else
        			{
    					// Hiding rather than disposing keeps the table, the sort state and the
    					// logger handler, so the dialog can be shown again as it was.
    					setVisible( false );
        			}
        		}
        	}
        );
    }
    
    
    /**
     * Replaces the stored listing with whatever the handler returns now, then sorts and shows it
     * with the current column and direction.
     */
    public void refreshDisplay()
    {
    	m_CurrentListing = m_LogHandler.getLogVector();
    	_displayListing( m_CurrentListing );
    }
    
    
    /**
     * Synchronized on the dialog, the same monitor that _displayListing uses, so this call cannot
     * overlap a display pass running on another thread.
     */
    public synchronized SortableVector<ComparableLogRecord> getLogVector()
    {
    	return( m_LogHandler.getLogVector() );
    }
    
    
	/**
	 * The three listeners act only on the left button, and only when _getActiveColumn finds a
	 * column under the pointer. Press and release change the header colour, while a click changes
	 * the sort.
	 */
	private void _addHandlers()
    {
    	m_TableHeader.addMouseListener
    	(
    		new MouseAdapter()
    		{
    	            /**
    	             * Triggered when the mouse is pressed, highlight that column.
    	             * @param event the MouseEvent which we are processing.
    	             */
                    public void mousePressed( MouseEvent event )
                    {
                            if( MouseEvent.BUTTON1 == event.getButton() )
                            {
                                    int column = _getActiveColumn( event );
                                    if( -1 != column )
                                    {
                                            // The stored renderer paints the header cell, so the
                                            // background is set on it, and the header is
                                            // revalidated and repainted to show the change.
                                            m_ColumnHeaders[column].setBackground( Color.GRAY );
                                            m_TableHeader.validate();
                                            m_TableHeader.repaint();
                                    }
                            }
                    }
            
                    /**
                     * Triggered when the mouse is lifted, remove the highlight from that column.
                     * @param event the MouseEvent which we are processing.
                     */
                    public void mouseReleased( MouseEvent event )
                    {
                            if( MouseEvent.BUTTON1 == event.getButton() )
                            {
                                    int column = _getActiveColumn( event );
                                    if( -1 != column )
                                    {
                                            // Restores the renderer's own default colour, undoing
                                            // the gray set on press.
                                            m_ColumnHeaders[column].setBackground( m_ColumnHeaders[column].getDefaultBackgoundColor() );
                                            m_TableHeader.repaint();
                                    }
                            }
                    }
            
                    /**
                     * Triggered when the user clicks a column header, select that column for sorting.
                     * @param event the MouseEvent which we are processing.
                     */
                    public void mouseClicked( MouseEvent event )
                    {
                            if( MouseEvent.BUTTON1 == event.getButton() )
                            {
                                    int column = _getActiveColumn( event );
                                    if( -1 != column )
                                    {
                                    	_selectActiveColumn( column );
                                    }
                            }
                    }
            
                    /**
                     * Find the model column whose header is under the mouse, or -1 if there is none.
                     */
                    private int _getActiveColumn( MouseEvent event )
                    {
                        JTableHeader header = (JTableHeader)event.getSource();
                        JTable table = header.getTable();
                        TableColumnModel columnModel = table.getColumnModel();
                        // getColumnIndexAtX gives the view index, or -1 when x lies past the last
                        // column.
                        int viewColumn = columnModel.getColumnIndexAtX( event.getX() );
                        // Converted to the model index because m_ColumnHeaders and the sort
                        // mapping are indexed by model column. For example, if the user drags
                        // Level ahead of Timestamp in the default layout, view index 0 maps to
                        // model index 1.
                        int column = table.convertColumnIndexToModel( viewColumn );
                        
                        // A press or click to the right of the last column selects nothing.
                        if( -1 == viewColumn )
                        {
                            return( -1 );
                        }
                            
                        Rectangle headerRect = table.getTableHeader().getHeaderRect( viewColumn );
                        if( 0 == viewColumn )
                        {
                            headerRect.width -= 3;
                        }
                        else
                        {
                            headerRect.grow( -3, 0 );
                        }
                        if( !headerRect.contains( event.getX(), event.getY() ) )
                        {
                            int headerColumn = viewColumn;
                            if( event.getX() < headerRect.x )
                            {
                                headerColumn--;
                            }
                        }
            
                        return( column );
                    }
    		}
    	);
    }


	/**
	 * Runs in three steps: empty the model and selection, sort the given vector, then append one
	 * row per record in vector order. A null vector leaves the table empty and sorts nothing.
	 */
	private synchronized void _displayListing( SortableVector<ComparableLogRecord> vector )
	{
		// Fallback attribute, kept when m_ActiveColumn matches no case of the current layout.
		int tableColumn = ComparableLogRecord.SORT_ATTR_SEQUENCE;
		// Clearing first means the rows are rebuilt from scratch each time, so neither old records
		// nor the blank placeholder row remain.
		m_TableModel.setRowCount( 0 );
		// Clears the selection so no highlighted row index points at a different record after
		// re-sorting.
		m_LogTable.getSelectionModel().clearSelection();
		if( null != vector )
		{
			// Translate the active table column into the record field to sort on.
			if( m_IsDebugMode )
			{
		        // Debug indexes map one to one onto attributes; for example, index 4
		        // (DEBUG_COLUMN_CLASS) sorts on SORT_ATTR_SOURCE_CLASS.
		        switch( m_ActiveColumn )
		        {
		        	case DEBUG_COLUMN_SEQUENCE:
		        	{
		        		tableColumn = ComparableLogRecord.SORT_ATTR_SEQUENCE;
		        		break;
		        	}
		        	case DEBUG_COLUMN_LEVEL:
		        	{
		        		tableColumn = ComparableLogRecord.SORT_ATTR_LEVEL;
		        		break;
		        	}
		        	case DEBUG_COLUMN_TIMESTAMP:
		        	{
		        		tableColumn = ComparableLogRecord.SORT_ATTR_TIMESTAMP;
		        		break;
		        	}
		        	case DEBUG_COLUMN_NAME:
		        	{
		        		tableColumn = ComparableLogRecord.SORT_ATTR_NAME;
		        		break;
		        	}
		        	case DEBUG_COLUMN_CLASS:
		        	{
		        		tableColumn = ComparableLogRecord.SORT_ATTR_SOURCE_CLASS;
		        		break;
		        	}
		        	case DEBUG_COLUMN_METHOD:
		        	{
		        		tableColumn = ComparableLogRecord.SORT_ATTR_SOURCE_METHOD;
		        		break;
		        	}
		        	case DEBUG_COLUMN_MSG:
		        	{
		        		tableColumn = ComparableLogRecord.SORT_ATTR_MSG;
		        		break;
		        	}
		        }
			}
			else
			{
				// Same mapping for the three default columns; index 0 here is Timestamp, not
				// Sequence, so the two switches cannot share one table.
				switch( m_ActiveColumn )
				{
					case DEFAULT_COLUMN_TIMESTAMP:
					{
						tableColumn = ComparableLogRecord.SORT_ATTR_TIMESTAMP;
						break;
					}
					case DEFAULT_COLUMN_LEVEL:
					{
						tableColumn = ComparableLogRecord.SORT_ATTR_LEVEL;
						break;
					}
					case DEFAULT_COLUMN_MSG:
					{
						tableColumn = ComparableLogRecord.SORT_ATTR_MSG;
						break;
					}
				}
			}
	
			// The sort is called on the vector itself, which in every call here is
			// m_CurrentListing, so the stored listing keeps the new order.
			if( m_ActiveColumnSortOrder == SortingTableHeaderRenderer.SORT_DOWN )
			{
				vector.sort( tableColumn );
			}
			else
			{
				vector.sortReverse( tableColumn );
			}
			if( m_IsDebugMode )
			{
				Object rowObj[];
				int size = vector.size();
				for( int i = 0;
					 i < size;
					 i++ )
				{
				    ComparableLogRecord tableRecord = vector.elementAt( i );
				    // Value order must follow DEBUG_COLUMN_NAMES, since addRow fills model columns
				    // by position.
				    rowObj = new Object[] { tableRecord.getSequenceAsString(),
				    						tableRecord.getLevelAsString(),
				    						tableRecord.getTimeStampStr(),
				    						tableRecord.getNameStr(),
				    						tableRecord.getClassStr(),
				    						tableRecord.getMethodStr(),
				    						tableRecord.getMessageStr() };
				    m_TableModel.addRow( rowObj );
				}
			}
			else
			{
				Object rowObj[];
				ComparableLogRecord nextRecord;
				int size = vector.size();
				for( int i = 0;
					 i < size;
					 i++ )
				{
					nextRecord = vector.elementAt( i );
					// Same positional rule for the three default columns: timestamp, level,
					// message.
					rowObj = new Object[] { nextRecord.getTimeStampStr(),
											nextRecord.getLevelAsString(),
											nextRecord.getMessageStr() };
					m_TableModel.addRow( rowObj );
				}
			}
		}
	}


    /**
     * Set the column we are currently looking at, and the sorting order of that column.
     * @param activeColumn the column index to sort by
     * @param activeColumnSortOrder how to sort this column
     *
     */
	private void _setActiveColumn( int activeColumn,
                                   int activeColumnSortOrder )
	{
		// Resets every arrow first and then sets the chosen one, so exactly one header shows a
		// direction; reversing the two steps would clear the arrow just set.
		for( int i = 0;
			 i < m_NumColumns;
			 i++ )
		{
			m_ColumnHeaders[i].setSortDirection( SortingTableHeaderRenderer.SORT_NONE );
		}
		// activeColumn must be a model index below m_NumColumns, or the array access throws.
		m_ColumnHeaders[ activeColumn ].setSortDirection( activeColumnSortOrder );
		m_ActiveColumn = activeColumn;
		m_ActiveColumnSortOrder = activeColumnSortOrder;
		// Only the header is repainted here; the caller reorders the rows through _displayListing.
		m_TableHeader.validate();
		m_TableHeader.repaint();
	}
	
	
	/**
	 * Clicking the active column flips its direction, and clicking another column starts it at
	 * SORT_DOWN. For example, with Level active at SORT_DOWN, a click on Level gives SORT_UP and a
	 * second click gives SORT_DOWN again. A click on Timestamp then makes Timestamp active at
	 * SORT_DOWN.
	 */
	private void _selectActiveColumn( int column )
	{
		if( m_ActiveColumn == column )
		{
			// Any order other than SORT_DOWN, including the SORT_UP the default layout starts
			// with, flips to SORT_DOWN.
			int newSortOrder = SortingTableHeaderRenderer.SORT_DOWN;
			if( m_ActiveColumnSortOrder == SortingTableHeaderRenderer.SORT_DOWN )
			{
				newSortOrder = SortingTableHeaderRenderer.SORT_UP;
			}
			_setActiveColumn( column, newSortOrder );
		}
		else
		{
			_setActiveColumn( column, SortingTableHeaderRenderer.SORT_DOWN );
		}
		// Re-sorts and redraws the stored listing without asking the handler for new records.
		_redisplayCurrentListing();
	}
	
	
	private void _redisplayCurrentListing()
	{
		_displayListing( m_CurrentListing );
	}
	
	
	/**
	 * Builds the seven-column table. The model gets its columns before the JTable is created, and
	 * the table builds its column model from them, so getColumn for indexes 0 to 6 succeeds.
	 */
	private void _createDebugTable()
	{
        m_TableModel = new UneditableTableModel();
        m_TableModel.setDataVector( DEBUG_BLANK_ROW, DEBUG_COLUMN_NAMES );
        m_LogTable = new JTable( m_TableModel );
        m_LogTable.setColumnSelectionAllowed( false );
        m_LogTable.setShowGrid( true );
        // Auto-resize off keeps the set widths and lets the table grow wider than the viewport,
        // which the always-on horizontal scroll bar then exposes.
        m_LogTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        m_TableHeader = m_LogTable.getTableHeader();
        // Sized to the debug column count; each slot is filled in the same step that installs it
        // as that column's header renderer.
        m_ColumnHeaders = new SortingTableHeaderRenderer[DEBUG_NUM_COLUMNS];
        m_TableColumnModel = m_LogTable.getColumnModel();
        m_ColumnHeaders[DEBUG_COLUMN_SEQUENCE] = new SortingTableHeaderRenderer( SEQUENCE_STR, SortingTableHeaderRenderer.SORT_NONE );
        m_LogTable.getColumnModel().getColumn( DEBUG_COLUMN_SEQUENCE ).setHeaderRenderer( m_ColumnHeaders[DEBUG_COLUMN_SEQUENCE] );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_SEQUENCE ).setMaxWidth( COLUMN_SEQUENCE_WIDTH );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_SEQUENCE ).setPreferredWidth( COLUMN_SEQUENCE_WIDTH );
        m_ColumnHeaders[DEBUG_COLUMN_LEVEL] = new SortingTableHeaderRenderer( LEVEL_STR, SortingTableHeaderRenderer.SORT_NONE );
        m_LogTable.getColumnModel().getColumn( DEBUG_COLUMN_LEVEL ).setHeaderRenderer( m_ColumnHeaders[DEBUG_COLUMN_LEVEL] );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_LEVEL ).setMaxWidth( COLUMN_LEVEL_WIDTH_MAX );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_LEVEL ).setPreferredWidth( COLUMN_LEVEL_WIDTH );
        m_ColumnHeaders[DEBUG_COLUMN_TIMESTAMP] = new SortingTableHeaderRenderer( TIMESTAMP_STR, SortingTableHeaderRenderer.SORT_NONE );
        m_LogTable.getColumnModel().getColumn( DEBUG_COLUMN_TIMESTAMP ).setHeaderRenderer( m_ColumnHeaders[DEBUG_COLUMN_TIMESTAMP] );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_TIMESTAMP ).setMaxWidth( COLUMN_TIMESTAMP_WIDTH );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_TIMESTAMP ).setPreferredWidth( COLUMN_TIMESTAMP_WIDTH );
        m_ColumnHeaders[DEBUG_COLUMN_NAME] = new SortingTableHeaderRenderer( NAME_STR, SortingTableHeaderRenderer.SORT_NONE );
        m_LogTable.getColumnModel().getColumn( DEBUG_COLUMN_NAME ).setHeaderRenderer( m_ColumnHeaders[DEBUG_COLUMN_NAME] );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_NAME ).setMaxWidth( COLUMN_NAME_WIDTH_MAX );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_NAME ).setPreferredWidth( COLUMN_NAME_WIDTH );
        m_ColumnHeaders[DEBUG_COLUMN_CLASS] = new SortingTableHeaderRenderer( CLASS_STR, SortingTableHeaderRenderer.SORT_NONE );
        m_LogTable.getColumnModel().getColumn( DEBUG_COLUMN_CLASS ).setHeaderRenderer( m_ColumnHeaders[DEBUG_COLUMN_CLASS] );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_CLASS ).setMaxWidth( COLUMN_CLASS_WIDTH_MAX );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_CLASS ).setPreferredWidth( COLUMN_CLASS_WIDTH );
        m_ColumnHeaders[DEBUG_COLUMN_METHOD] = new SortingTableHeaderRenderer( METHOD_STR, SortingTableHeaderRenderer.SORT_NONE );
        m_LogTable.getColumnModel().getColumn( DEBUG_COLUMN_METHOD ).setHeaderRenderer( m_ColumnHeaders[DEBUG_COLUMN_METHOD] );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_METHOD ).setMaxWidth( COLUMN_METHOD_WIDTH_MAX );
        m_TableColumnModel.getColumn( DEBUG_COLUMN_METHOD ).setPreferredWidth( COLUMN_METHOD_WIDTH );
        // The message column alone uses left alignment and gets no width settings, so in debug
        // mode it keeps the width JTable assigns by default.
        m_ColumnHeaders[DEBUG_COLUMN_MSG] = new SortingTableHeaderRenderer( MESSAGE_STR, SortingTableHeaderRenderer.SORT_NONE, SwingConstants.LEFT );
        m_LogTable.getColumnModel().getColumn( DEBUG_COLUMN_MSG ).setHeaderRenderer( m_ColumnHeaders[DEBUG_COLUMN_MSG] );
        // Must be set before _setActiveColumn, whose reset loop runs up to this count.
        m_NumColumns = DEBUG_NUM_COLUMNS;
        // Debug mode starts sorted by Sequence at SORT_DOWN, so _displayListing calls vector.sort
        // on the sequence attribute.
        _setActiveColumn( DEBUG_COLUMN_SEQUENCE, SortingTableHeaderRenderer.SORT_DOWN );
	}
	
	
	/**
	 * Builds the three-column table the same way as _createDebugTable, with its own indexes and
	 * widths.
	 */
	private void _createDefaultTable()
	{
        m_TableModel = new UneditableTableModel();
        m_TableModel.setDataVector( DEFAULT_BLANK_ROW, DEFAULT_COLUMN_NAMES );
        m_LogTable = new JTable( m_TableModel );
        m_LogTable.setColumnSelectionAllowed( false );
        m_LogTable.setShowGrid( true );
        m_LogTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        m_TableHeader = m_LogTable.getTableHeader();
        m_ColumnHeaders = new SortingTableHeaderRenderer[DEFAULT_NUM_COLUMNS];
        m_TableColumnModel = m_LogTable.getColumnModel();
        m_ColumnHeaders[DEFAULT_COLUMN_TIMESTAMP] = new SortingTableHeaderRenderer( TIMESTAMP_STR, SortingTableHeaderRenderer.SORT_NONE );
        m_LogTable.getColumnModel().getColumn( DEFAULT_COLUMN_TIMESTAMP ).setHeaderRenderer( m_ColumnHeaders[DEFAULT_COLUMN_TIMESTAMP] );
        m_TableColumnModel.getColumn( DEFAULT_COLUMN_TIMESTAMP ).setMaxWidth( COLUMN_TIMESTAMP_WIDTH );
        m_TableColumnModel.getColumn( DEFAULT_COLUMN_TIMESTAMP ).setPreferredWidth( COLUMN_TIMESTAMP_WIDTH );
        m_ColumnHeaders[DEFAULT_COLUMN_LEVEL] = new SortingTableHeaderRenderer( LEVEL_STR, SortingTableHeaderRenderer.SORT_NONE );
        m_LogTable.getColumnModel().getColumn( DEFAULT_COLUMN_LEVEL ).setHeaderRenderer( m_ColumnHeaders[DEFAULT_COLUMN_LEVEL] );
        m_TableColumnModel.getColumn( DEFAULT_COLUMN_LEVEL ).setMaxWidth( COLUMN_LEVEL_WIDTH_MAX );
        m_TableColumnModel.getColumn( DEFAULT_COLUMN_LEVEL ).setPreferredWidth( COLUMN_LEVEL_WIDTH );
        m_ColumnHeaders[DEFAULT_COLUMN_MSG] = new SortingTableHeaderRenderer( MESSAGE_STR, SortingTableHeaderRenderer.SORT_NONE, SwingConstants.LEFT );
        m_LogTable.getColumnModel().getColumn( DEFAULT_COLUMN_MSG ).setHeaderRenderer( m_ColumnHeaders[DEFAULT_COLUMN_MSG] );
        // Only a preferred width is set, so the message column starts 5000 pixels wide and has no
        // maximum.
        m_TableColumnModel.getColumn( DEFAULT_COLUMN_MSG ).setPreferredWidth( COLUMN_MSG_WIDTH );
        m_NumColumns = DEFAULT_NUM_COLUMNS;
        // Default mode starts on Timestamp at SORT_UP, so _displayListing calls vector.sortReverse
        // on the timestamp attribute; the first click on Timestamp switches to SORT_DOWN.
        _setActiveColumn( DEFAULT_COLUMN_TIMESTAMP, SortingTableHeaderRenderer.SORT_UP );
	}
}
