package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.icsconnector.data.CCDPanelInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Panel for field setup, which contains a table (each field position is shown in
 * a single row, with the position editable) and a row header table showing the
 * field index
 */
public class FieldSetupCustomPanel extends JPanel implements PropertyChangeListener, PlateMapListener,
        CurrentProtocolListener, TableModelListener
{
	/**
	 * Table of offset point details; one point per row
	 */
	private JTable m_FieldSetupDetailsTable;

	/**
	 * The field model
	 */
	private FieldSetupModel m_Model;

	/**
	 * Scroll pane for offset point details table
	 */
	private JScrollPane m_FieldSetupDetailsTableScroll;

	/**
	 * Header table for offset point details table
	 */
	private JTable m_RowTable;

	/**
	 * False while the table itself is pushing its selection to the model
	 */
	private boolean m_IsListening = true;

	/**
	 * The popup menu to be displayed for the FieldSetupDetailsTable
	 */
	private JPopupMenu m_PopupMenu;
	
	/**
	 * Allows the user to enable selection of individual fields on the <code>PlateMapView</code>
	 */
	private JCheckBox m_AllowFieldSelectionCheckBox;
	

	// ========================================================================
	// Inner classes....
	// ========================================================================
	private interface Reorderable
	{
		/**
		 * Moves the row at fromIndex so that it is inserted before toIndex in the original
		 * indexing.
		 */
		public void reorder( int fromIndex, int toIndex );
	}

	// ========================================================================
	// Inner classes....
	// ========================================================================
	private class OffsetPointTransferHandler extends TransferHandler
	{
		/**
		 * The drag payload is the source row index as an Integer, carried as a JVM-local object
		 * reference, so drops are accepted only from within this application.
		 */
		private final DataFlavor localObjectFlavor;
		private JTable table = null;
		private Reorderable reorderable = null;
		
		@SuppressWarnings("boxing")
        public OffsetPointTransferHandler( JTable table )
		{
			localObjectFlavor = new ActivationDataFlavor( Integer.class,
			        "application/x-java-jvm-local-objectref", "Integer Row Index" );
			
			this.table = table;
		}
		
		@SuppressWarnings("boxing")
        public OffsetPointTransferHandler( JTable table, Reorderable reorderable )
		{
			localObjectFlavor = new ActivationDataFlavor( Integer.class,
			        "application/x-java-jvm-local-objectref", "Integer Row Index" );
			
			this.table = table;
			this.reorderable = reorderable;
		}
		
		protected Transferable createTransferable( JComponent c )
		{
			assert (c == table);
			// Only the first selected row is sent; multi-row drags are refused in canImport.
			return new DataHandler( new Integer( table.getSelectedRow() ), localObjectFlavor.getMimeType() );
		}
		
		public boolean canImport( TransferHandler.TransferSupport info )
		{
			// Check several criteria to see if we can import the given data
			
			// Only support single rows
			if( table.getSelectedRows().length > 1 )
				return false;
			
			// Accepts only drops onto the same table that started the drag, and sets the cursor to
			// match.
			boolean b = info.getComponent() == table && info.isDrop() && info.isDataFlavorSupported( localObjectFlavor );
			table.setCursor( b ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop );
			return b;
		}
		
		protected void exportDone( JComponent c, Transferable t, int action )
		{
			if( action == MOVE )
			{
				table.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				table.clearSelection();
			}
		}
		
		public int getSourceActions( JComponent c )
		{
			return COPY_OR_MOVE;
		}
		
		@SuppressWarnings
		("boxing")
		public boolean importData( TransferHandler.TransferSupport info )
		{
			JTable target = (JTable)info.getComponent();
			JTable.DropLocation dropLocation = (JTable.DropLocation)info.getDropLocation();
			int row = dropLocation.getRow();
			int count = table.getRowCount();
			// A drop beyond the end, or an invalid row, is treated as an append.
			if( row < 0 || row > count )
				row = count;
			
			target.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
			
			try
			{
				// Get the dragged index
				Integer fromIndex = (Integer)info.getTransferable().getTransferData( localObjectFlavor );
				
				// Dropping a row onto its own position is not a move; -1 means nothing was
				// selected.
				if( fromIndex == -1 || fromIndex == row )
					return false;
				
				if( reorderable == null )
					reorderable = (Reorderable)table.getModel();
				
				// Reorder the model
				reorderable.reorder( fromIndex, row );
				
				// Account for the moved row before selecting it
				if( row > fromIndex )
					row--;
				
				target.getSelectionModel().addSelectionInterval( row, row );
				
				return true;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Column headers for the offset table; they are reused whenever the data vector is reset.
	 */
	private static Vector<String> s_ColumnNames = new Vector<String>();

	static
	{
		s_ColumnNames.add( "<HTML>X<sub>offset" );
		s_ColumnNames.add( "<HTML>Y<sub>offset" );
	}

	// ========================================================================
	// Inner classes....
	// ========================================================================
	private class OffsetPointTableModel extends DefaultTableModel implements Reorderable
	{
		public OffsetPointTableModel()
		{
			// Row data comes from the field model's offsets and is reloaded by _updateFromModel.
			super( m_Model.getPanelOffsets(), s_ColumnNames );
		}
		
		public Class<?> getColumnClass( int columnIndex )
		{
			return Double.class;
		}
		
		public Object getValueAt( int row, int column )
		{
			return super.getValueAt( row, column );
		}
		
		public boolean isCellEditable( int row, int column )
		{
			return true;
		}
		
		
		/**
		 * Reorders the model's panel list in place, then renumbers the field indices so they match
		 * the list positions.
		 */
		public void reorder( int from, int to )
		{
			Vector<CCDPanelInfo> v = m_Model.getPanelInfoList();
			
			if( from == to )
				return;
			if( to < 0 )
				to = v.size() - 1;
			// For a downward move, rotating [from, to) left by one puts the moved item at to-1.
			// For example, with from=1 and to=4, [b,c,d] becomes [c,d,b].
			if( from < to )
				Collections.rotate( v.subList( from, to ), -1 );
			else
				Collections.rotate( v.subList( to, from + 1 ), 1 );
			
			for( int index = 0; index < v.size(); index++ )
			{
				(v.get( index )).setFieldIndex( index );
			}
			m_Model.setPanelInfoList( v );
		}
		
		/**
		 * Null comes from an unparsable edit, which is ignored; any other value is written into
		 * the row and the whole data vector is pushed back to the field model.
		 */
		public void setValueAt( Object aValue, int row, int column )
		{
			if( aValue == null )
				return;
			
			Vector p = getDataVector();
			((Vector)p.get( row )).set( column, (Double)aValue );
			m_Model.setPanelOffsets( p );
		}
	}

	// ========================================================================
	// Inner classes....
	// ========================================================================
	private class OffsetPointValueEditor extends DefaultCellEditor
	{
		private NumberFormat doubleFormat;
		
		public OffsetPointValueEditor()
		{
			super( new JFormattedTextField() );
		}
		
		/**
		 * Returns a Double whenever possible, because the table model casts the value to Double.
		 */
		public Object getCellEditorValue()
		{
			JFormattedTextField ftf = (JFormattedTextField)getComponent();
			Object o = ftf.getValue();
			if( o == null )
				return null;
			
			if( o instanceof Double )
				return o;
			else if( o instanceof Number )
				return new Double( ((Number)o).doubleValue() );
			else
			{
				try
				{
					return doubleFormat.parseObject( o.toString() );
				}
				catch( ParseException exc )
				{
					System.err.println( "getCellEditorValue: can't parse o: " + o );
					return null;
				}
			}
		}
		
		/**
		 * Each editor uses one decimal place, matching the renderer.
		 */
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
		{
			JFormattedTextField ftf = (JFormattedTextField)super.getTableCellEditorComponent(
			        table, value, isSelected, row, column );
			if( value != null )
			{
				// With the "0.0" pattern, 12.34 is shown as 12.3, so opening and committing an
				// edit can round the stored value.
				DecimalFormat nf = new DecimalFormat( "0.0" );
				ftf.setFormatterFactory( new DefaultFormatterFactory( new NumberFormatter( nf ) ) );
				
				Number num = (Number)value;
				String s = nf.format( num );
				ftf.setHorizontalAlignment( SwingConstants.RIGHT );
				ftf.setText( s );
			}
			
			return ftf;
		}
	}

	// ========================================================================
	// Inner classes....
	// ========================================================================
	private class OffsetPointValueRenderer extends DefaultTableCellRenderer
	{
		DecimalFormat formatter;
		
		public OffsetPointValueRenderer()
		{
			super();
			setHorizontalAlignment( SwingConstants.RIGHT );
		}
		
		/**
		 * The renderer shows one decimal place; the formatter is created lazily on first use.
		 */
		public void setValue( Object value )
		{
			if( formatter == null )
			{
				formatter = new DecimalFormat( "0.0" );
			}
			setText( (value == null) ? "" : formatter.format( value ) );
		}
	}

	public FieldSetupCustomPanel( FieldSetupModel model )
	{
		// Set member variables
		m_Model = model;
		
		// Create the table model
		OffsetPointTableModel offsetPointTableModel = new OffsetPointTableModel();
		m_FieldSetupDetailsTable = new JTable( offsetPointTableModel );
		
		// Define renderer and editor for Double class in table
		m_FieldSetupDetailsTable.setRowHeight( 22 );
		m_FieldSetupDetailsTable
		        .setDefaultRenderer( Double.class, new OffsetPointValueRenderer() );
		m_FieldSetupDetailsTable.setDefaultEditor( Double.class, new OffsetPointValueEditor() );
		m_FieldSetupDetailsTable.setShowGrid( true );
		m_FieldSetupDetailsTable.getTableHeader().setReorderingAllowed( false );
		m_FieldSetupDetailsTable.getTableHeader().setResizingAllowed( false );
		m_FieldSetupDetailsTable.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
		
		// Set selection model to multiple-interval
		m_FieldSetupDetailsTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		
		// Disable re-ordering table columns
		m_FieldSetupDetailsTable.getTableHeader().setReorderingAllowed( false );
		
		// Enable drag and drop support
		m_FieldSetupDetailsTable.setDragEnabled(true);
		m_FieldSetupDetailsTable.setDropMode( DropMode.INSERT_ROWS );
		m_FieldSetupDetailsTable.setTransferHandler( new OffsetPointTransferHandler( m_FieldSetupDetailsTable ) );

		// Add a listener for the table's selection
		m_FieldSetupDetailsTable.getSelectionModel().addListSelectionListener(
		        new ListSelectionListener()
		        {
			        public void valueChanged( ListSelectionEvent e )
			        {
						// Only act on custom panels
						if( m_Model.getType() != FieldSetupModel.FieldSpacingType.CUSTOM )
							return;
						
				        // Suppresses propertyChange while this table pushes its own selection, so
				        // the echo from the model does not rewrite the selection mid-update.
				        m_IsListening = false;
				        
				        ArrayList<Integer> rows = new ArrayList<Integer>();
				        
				        // Converts view rows to model rows so that any sorting of the view is
				        // taken into account.
				        for( int row : m_FieldSetupDetailsTable.getSelectedRows() )
				        	rows.add( m_FieldSetupDetailsTable.convertRowIndexToModel( row ) );
				        
				        // Update field filter selection when this list changes
						m_Model.setSelectedPanelIndices( rows );

				        m_IsListening = true;
			        };
		        } );
		
		// Create the table header for row-numbering
		m_RowTable = new RowNumberTable( m_FieldSetupDetailsTable );
		m_RowTable.setShowGrid( true );
		m_RowTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		m_RowTable.getTableHeader().setReorderingAllowed( false );
		
		// Enable drag and drop support on the header
		m_RowTable.setDragEnabled(true);
		m_RowTable.setDropMode( DropMode.INSERT_ROWS );
		// The row header uses the main table's model for reordering, so dragging a row number
		// moves the offset row.
		m_RowTable.setTransferHandler( new OffsetPointTransferHandler( m_RowTable, (Reorderable)offsetPointTableModel ) );

		// Create the scroll pane
		m_FieldSetupDetailsTableScroll = new JScrollPane( m_FieldSetupDetailsTable );
		m_FieldSetupDetailsTable.setFillsViewportHeight( true );
		m_FieldSetupDetailsTableScroll.setRowHeaderView( m_RowTable );
		m_FieldSetupDetailsTableScroll.setCorner( JScrollPane.UPPER_LEFT_CORNER,
		        m_RowTable.getTableHeader() );
		m_FieldSetupDetailsTableScroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );

		// Add the popup menu
		m_PopupMenu = new FieldSetupPopupMenu( m_Model );
		m_FieldSetupDetailsTable.setComponentPopupMenu( m_PopupMenu );
		m_FieldSetupDetailsTableScroll.setComponentPopupMenu( m_PopupMenu );
		
		// Create a layout for the panel
		setLayout( new BorderLayout() );

		// Add the description label
		add( new JLabel( "<HTML><small>The table shows the offset of each field." +
				"Reposition fields by editing the table values or by moving the fields in the panel diagram to the right. " +
				"Reorder fields by dragging and dropping rows in the table." ), BorderLayout.NORTH );

		// Add the scroll pane
		add( m_FieldSetupDetailsTableScroll, BorderLayout.CENTER );
		
		// Add a listener for changes to the model
		m_FieldSetupDetailsTable.getModel().addTableModelListener( this );
		
		// Add the allow field selection checkbox and a listener
		m_AllowFieldSelectionCheckBox = new JCheckBox( "Allow field selection in Plate View" );
		m_AllowFieldSelectionCheckBox.setToolTipText( "<HTML>If enabled, allows individual fields to be selected for inclusion " +
				"or exclusion from a scan. <BR>Otherwise, all fields are of a well are included/excluded." );
		m_AllowFieldSelectionCheckBox.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				m_Model.setAllowFieldSelection( m_AllowFieldSelectionCheckBox.isSelected() );
			}
		} );		
		add( m_AllowFieldSelectionCheckBox, BorderLayout.SOUTH );
		
		// Register for model changes and events
		m_Model.addPropertyChangeListener( this );
		
		EventNotifier.getInstance().addPropertyListener(
				EventNotifier.PLATE_MAP_PROPERTY, this );
		EventNotifier.getInstance().addPropertyListener(
				EventNotifier.CURRENT_PROTOCOL_PROPERTY, this );
		
		setPreferredSize(new Dimension(200,200));
	}
	
	/**
	 * Responds to changes in the selected panel indices. Updates the selections
	 * in the table view.
	 */
	public void propertyChange( PropertyChangeEvent evt )
	{
		// The identity comparison only works if the event name is the same interned string
		// literal; equals would be needed for names built at runtime.
		if( evt.getPropertyName() == "Field.selected" && m_IsListening )
		{
			ListSelectionModel selectionModel = m_FieldSetupDetailsTable.getSelectionModel();
			
			// Copy the selected indices from the model
			ArrayList<Integer> indices = new ArrayList<Integer>(m_Model.getSelectedPanelIndices());
			
			selectionModel.clearSelection();
			for( int index : indices )
			{
				int viewIndex = m_FieldSetupDetailsTable.convertRowIndexToView( index );
				selectionModel.addSelectionInterval( viewIndex, viewIndex );
			}
		}
	}
	
	/**
	 * Listens for plate map changes
	 */
	public void plateMapChanged( PlateMapEvent e )
	{
		// Only reasons that change offsets or field selection trigger a reload.
		if( e.isFromCurrentProtocol() )
			if( e.getReason() == PlateMapEvent.Reason.FIELD_SHIFT_CHANGED
					|| e.getReason() == PlateMapEvent.Reason.NEW_FIELD_OFFSETS_SET
					|| e.getReason() == PlateMapEvent.Reason.ALLOW_FIELD_SELECTION_CHANGED )
				_updateFromModel();
	}
	
	/**
	 * Listens for protocol editor changes
	 */
	public void protocolChange( CurrentProtocolEvent e )
	{
		_updateFromModel();
	}
	
	/**
	 * Fires updates to the row table when the table model changes
	 */
	public void tableChanged( TableModelEvent e )
	{
		((DefaultTableModel)m_RowTable.getModel()).fireTableDataChanged();
	}
	
	public void lockUI()
	{
		m_FieldSetupDetailsTable.setEnabled( false );
		m_RowTable.setEnabled( false );
	}
	
	public void unlockUI()
	{
		m_FieldSetupDetailsTable.setEnabled( true );
		m_RowTable.setEnabled( true );
	}
	
	/**
	 * Updates this panel's UI to reflect the current data
	 * model
	 */
	private void _updateFromModel()
	{
		// Save the currently-selected rows so they can be restored after the table update
		int[] selectedRows = m_FieldSetupDetailsTable.getSelectedRows();
		
		// Get the table model
		DefaultTableModel model = (DefaultTableModel)m_FieldSetupDetailsTable.getModel();
		
		// Update the table model
		model.setDataVector( m_Model.getPanelOffsets(), s_ColumnNames );
		
		// Reset the renderers/editors
		m_FieldSetupDetailsTable.setDefaultRenderer( Double.class, new OffsetPointValueRenderer() );
		m_FieldSetupDetailsTable.setDefaultEditor( Double.class, new OffsetPointValueEditor() );
		
		// Restore row selection
		for( int row : selectedRows )
			if( row < m_FieldSetupDetailsTable.getRowCount() )
				m_FieldSetupDetailsTable.getSelectionModel().addSelectionInterval( row, row );
		
		m_AllowFieldSelectionCheckBox.setSelected( m_Model.isAllowFieldSelection() );
	}
}
