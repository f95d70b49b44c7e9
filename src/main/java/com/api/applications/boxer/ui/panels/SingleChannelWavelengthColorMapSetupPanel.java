/*
 * Shows a four-column table with one row per image viewer panel, where a user toggles a channel,
 * picks a colour map from a combo box, or picks a single colour, and each choice is pushed onto
 * the matching panel's image canvas. Row i maps to index i of the list given to setListOfPanels.
 * The three cell-editor listeners installed in _createTable use the table's single selected row to
 * find the panel to update. The inner table model keeps each row as an Object array and sends a
 * WavelengthChooserEvent to the registered listeners on each edit of columns 0, 2 or 3.
 * updateWavelengthFromColorMapChange works the other way, copying a canvas's current palette back
 * into its row, and release frees the editor, the renderer and every cell combo box.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.WavelengthVisualItem;
import com.api.applications.boxer.events.WavelengthChooserEvent;
import com.api.applications.boxer.listeners.ImageViewWavelengthChooserListener;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.framework.table.ColorSwatchCellRenderer;
import com.api.iwl.util.GuiUtil;
import com.api.tools.color.ColorMapComboBox;
import com.api.tools.color.ColorMapComboBoxCellEditor;
import com.api.tools.color.ColorMapComboBoxTableCellRenderer;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.ui.UIUtility;
import com.api.ui.components.ImageCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SingleChannelWavelengthColorMapSetupPanel
	extends JPanel
{
	/**
	 * Header for the checkbox and colour columns, which show no label.
	 */
	public static final String EMPTY_TITLE = " "; //$NON-NLS-1$
	public static final String CHANNEL_TITLE = "Channel";  //$NON-NLS-1$
	public static final String VISUAL_TITLE = " Visuals ";  //$NON-NLS-1$

	/**
	 * Row height in pixels, also used by getPreferredSize to size the panel.
	 */
	private static final int TABLE_CELL_HEIGHT = 22;
	/**
	 * Widths in pixels that _createTable applies as equal minimum, maximum and preferred widths,
	 * which fixes the size of columns 0, 3 and 2.
	 */
	private static final int CHECKBOX_CELL_WIDTH = 30; 
	private static final int COLOR_CELL_WIDTH = 30; 
	private static final int VISUAL_CELL_WIDTH = 200; 
	
	/**
	 * Guarded by this panel's monitor in add and remove; _notifyEvent copies it before
	 * dispatching.
	 */
	private Vector< ImageViewWavelengthChooserListener> m_EventListeners = null;
	/**
	 * Panels in row order; it is null until setListOfPanels is called, and the editor listeners do
	 * nothing while it is null.
	 */
	private List<? extends ViewerImagePanel>	m_ListOfPanels;
	/**
	 * Default background of the panel, stored in colour cells to mean that no custom colour was
	 * chosen.
	 */
	private final Color m_BackgroundColor;	
    private JTable m_LookupTableSetupTable;
	private LookupTableSetupTableModel m_LookupTableSetupTableModel;
	private final Window m_ParentWindow;
	/**
	 * Kept in fields so that release can still reach them after they are cleared as the table
	 * defaults.
	 */
	private ColorMapComboBoxTableCellRenderer m_ColorMapRenderer;
	private ColorMapComboBoxCellEditor m_ColorMapEditor;
	
	public SingleChannelWavelengthColorMapSetupPanel( Window parent )
	{
		super(true);
		m_ParentWindow = parent;
		setBorder( GuiUtil.etchedBorder );
		// Must be read before _createTable, because _initTable fills every colour cell with this
		// value.
		m_BackgroundColor = getBackground();
		setLayout( new BorderLayout( ));
		_createTable();
		add( new JScrollPane( m_LookupTableSetupTable ), BorderLayout.CENTER );
		
        // Created after the table; _createTable never reaches _notifyEvent, so no event is
        // dispatched before this exists.
        m_EventListeners = new Vector<ImageViewWavelengthChooserListener>();
	}
	
	private void _createTable()
	{
        m_LookupTableSetupTableModel = new LookupTableSetupTableModel();
        m_LookupTableSetupTable = new JTable( m_LookupTableSetupTableModel );
        m_LookupTableSetupTable.setColumnSelectionAllowed( false );        
        m_LookupTableSetupTable.setShowGrid( true );
        // Only one row can be selected, and each editor listener reads that single selected row.
        m_LookupTableSetupTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // The field is assigned inline so that release frees this same instance.
        m_LookupTableSetupTable.setDefaultRenderer( ColorMapComboBox.class, m_ColorMapRenderer = new ColorMapComboBoxTableCellRenderer());
        m_LookupTableSetupTable.setDefaultEditor( ColorMapComboBox.class, m_ColorMapEditor = new ColorMapComboBoxCellEditor());
        ((ColorMapComboBoxTableCellRenderer)m_LookupTableSetupTable.getDefaultRenderer(ColorMapComboBox.class)).setShowingLabel(true);
        ((ColorMapComboBoxTableCellRenderer)m_LookupTableSetupTable.getDefaultRenderer(ColorMapComboBox.class)).setShowingColormapIcon(true);
        m_LookupTableSetupTable.setDefaultRenderer( Color.class, new ColorSwatchCellRenderer());
        // Colour cells get a swatch renderer and an editor opened over the parent window.
        m_LookupTableSetupTable.setDefaultEditor( Color.class, new ColorSwatchCellEditor( m_ParentWindow ));
        TableColumnModel tcm = m_LookupTableSetupTable.getColumnModel();

        TableColumn col0 = tcm.getColumn(0);
         {
	        tcm.getColumn(1);
         }
        
        TableColumn col2 = tcm.getColumn(2);
        TableColumn col3 = tcm.getColumn(3);
        // Column 1 gets whatever width is left; with the 450-pixel preferred panel width that is
        // about 190 pixels for the channel name.
        col0.setPreferredWidth( CHECKBOX_CELL_WIDTH  );
        col0.setMinWidth( CHECKBOX_CELL_WIDTH  );
        col0.setMaxWidth( CHECKBOX_CELL_WIDTH  );
        col2.setPreferredWidth( VISUAL_CELL_WIDTH  );
        col2.setMinWidth( VISUAL_CELL_WIDTH  );
        col2.setMaxWidth( VISUAL_CELL_WIDTH  );
        col3.setPreferredWidth( COLOR_CELL_WIDTH  );
        col3.setMinWidth( COLOR_CELL_WIDTH  );
        col3.setMaxWidth( COLOR_CELL_WIDTH  );
		
        // No column editor is set, so getCellEditor falls back to the default editor for
        // ColorMapComboBox, which is m_ColorMapEditor and is shared by every row; the listener
        // therefore runs for an edit in any row and takes the panel from the selected row.
        TableCellEditor editor = m_LookupTableSetupTable.getCellEditor( 0, 2 );
		editor.addCellEditorListener( new CellEditorListener(){

			public void editingCanceled( ChangeEvent arg0 )
			{
			}

			public void editingStopped( ChangeEvent arg0 )
			{
				ColorMapComboBoxCellEditor ed = (ColorMapComboBoxCellEditor )arg0.getSource();
				int selected = m_LookupTableSetupTable.getSelectedRow();
				if( selected < 0 )
				{
					return;
				}
				if( m_ListOfPanels == null )
				{
					return;
				}
				// Table row i is assumed to map to m_ListOfPanels index i. setListOfPanels adds
				// one row for every panel so that this holds.
				ViewerImagePanel vp = m_ListOfPanels.get( selected );
				if( vp != null )
				{
					Object o = ed.getCellEditorValue();
					// Puts the canvas in palette mode and applies the chosen map, then refreshes
					// the panel.
					vp.getImageCanvas().setPhotometricInterpretation( ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE );
					vp.getImageCanvas().setColormap( ((ColorMapModel)o ).getColorMap());
					vp.refresh( false );
				}
				
			}
        });
		
        // This is the shared ColorSwatchCellEditor for the Color column, used by every row.
        TableCellEditor ce3 = m_LookupTableSetupTable.getCellEditor( 0, 3 );
		ce3.addCellEditorListener( new CellEditorListener(){

			public void editingCanceled( ChangeEvent arg0 )
			{
			}

			public void editingStopped( ChangeEvent arg0 )
			{
				Color c = (Color)((CellEditor )arg0.getSource() ).getCellEditorValue();
				int selected = m_LookupTableSetupTable.getSelectedRow();
				if( m_ListOfPanels != null )
				{
					ViewerImagePanel vp = m_ListOfPanels.get( selected );
					if( vp != null )
					{
						// Storing the colour through the model also switches the row's combo box
						// to the custom map name and sends a blended-selection event.
						m_LookupTableSetupTable.getModel().setValueAt( c, selected, 3 );
						vp.getImageCanvas().setPhotometricInterpretation( ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE );
						// Builds a ramp from black at value 0 to the chosen colour at value 255,
						// so the brightest pixels show c.
						ColorMapModel cm = new ColorMapModel( "", new int[]{0, 255}, new Color[]{ Color.BLACK, c }, 0 ); //$NON-NLS-1$			
						vp.getImageCanvas().setColormap( cm.getColorMap());
						vp.refresh( false );
					}
				}
			}
		} );
		
        // This is the table's default Boolean editor, shared by every row.
        TableCellEditor ce0 = m_LookupTableSetupTable.getCellEditor( 0, 0 );
		ce0.addCellEditorListener( new CellEditorListener(){

			public void editingCanceled( ChangeEvent arg0 )
			{
			}

			public void editingStopped( ChangeEvent arg0 )
			{
				Boolean b = (Boolean)((CellEditor )arg0.getSource() ).getCellEditorValue();
				int selected = m_LookupTableSetupTable.getSelectedRow();
				if( m_ListOfPanels != null )
				{
					ViewerImagePanel vp = m_ListOfPanels.get( selected );
					if( vp != null )
					{
						if( vp.getImageCanvas().get5DImage() != null )
						{
							// Only channel index 0 of the panel's 5D image is switched; nothing
							// happens if the canvas holds no 5D image.
							vp.getImageCanvas().get5DImage().setChannelEnabled( 0, b.booleanValue());
						}
					}
				}
			}
		} );
		

        m_LookupTableSetupTable.setRowHeight( TABLE_CELL_HEIGHT );			
		// Fills 15 placeholder rows with empty names until setFilterNameList replaces them.
		m_LookupTableSetupTableModel._initTable();
	}

	/**
	 * 
	 * @param col
	 */
	public void hideColumn( int col )
	{
        // A minimum and maximum width of 0 collapses the column while leaving it in the model, so
        // getDisplayFilterSetList still reads its values.
        m_LookupTableSetupTable.getColumnModel().getColumn( col ).setMinWidth( 0 );
        m_LookupTableSetupTable.getColumnModel().getColumn( col ).setMaxWidth( 0 );
	}

	public void setFilterNameList( String[] list )
	{
		// removeAll frees the old combo boxes and clears every row, then updateTable appends one
		// row per name, so a list of 3 names leaves exactly 3 rows; setRowCount only records the
		// bound used by updateWavelengthFromColorMapChange.
		m_LookupTableSetupTableModel.removeAll();
		m_LookupTableSetupTableModel.setRowCount( list.length );
		m_LookupTableSetupTableModel.updateTable( list );
	}
	
	public Vector<WavelengthVisualItem> getDisplayFilterSetList() 
	{
		// One item per row, whose index equals the row number and whose colour map is the combo
		// box's current selection.
		Vector<WavelengthVisualItem> ret = new Vector<WavelengthVisualItem>();
		ColorMapModel colorMapModel;
		int rowCount = m_LookupTableSetupTableModel.getRowCount();
		for( int i = 0; i < rowCount; i++ )
		{
			colorMapModel = (ColorMapModel)((ColorMapComboBox) m_LookupTableSetupTable.getModel().getValueAt( i, 2)).getSelectedItem();
			WavelengthVisualItem item = new WavelengthVisualItem();
			item.setIndex( i );
			item.setWavelengthLabel((String)m_LookupTableSetupTable.getModel().getValueAt(i, 1));
			item.setSelected((Boolean)m_LookupTableSetupTable.getModel().getValueAt(i, 0));
			item.setColorMapModel(colorMapModel);
			item.setColor((Color)m_LookupTableSetupTable.getModel().getValueAt(i, 3));
			
			ret.addElement( item );			        	
		}
		return ret;
	}

	/**
	 * 
	 * @param index
	 * @param vp
	 */
	public void updateWavelengthFromColorMapChange( int index, ViewerImagePanel vp )
	{
		// Only palette canvases are synced back into the table; the monochrome branch does
		// nothing.
		ImageCanvas.ImageCanvasPhotometricInterp i = vp.getImageCanvas().getPhotometricInterpretation();
		//if user set color map, need to refresh, do not change it
		if( i == ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE )
		{
			// Checked against the recorded row count; after setFilterNameList it equals the number
			// of rows.
			if( index >= m_LookupTableSetupTableModel.rowCount )
			{
				return;
			}
	    	// The row must already show a map for a sync to happen.
	    	ColorMapModel cm = m_LookupTableSetupTableModel.getColorMapModelAtRow( index );
			if( cm != null )
			{
				ColorMapManager cmm = ColorMapManager.getSharedInstance();
				// Asks the shared manager for the name of the canvas's current map and then for
				// the model with that name; if none is found, the row stays as it is.
				String name = cmm.getImageCanvasColorMapName( vp.getImageCanvas(), true );
				ColorMapModel cm2 = cmm.getColorMap( name );
		        if( cm2 != null )
		        {
		        	// Goes through setValueAt, so the colour cell is also reset to the background
		        	// and a LUT-selection event is sent.
		        	m_LookupTableSetupTable.getModel().setValueAt( cm2, index, 2 );
		        }
		    }
		}
		else if( i == ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME )
		{
		}
	}

	/*
	 * support for observer
	 */
    public synchronized void addImageViewWavelengthChooserListener( ImageViewWavelengthChooserListener l )
    {
        // Synchronized to match the locked copy taken in _notifyEvent.
        m_EventListeners.addElement( l );
    }
	
    public synchronized void removeImageViewWavelengthChooserListener( ImageViewWavelengthChooserListener l )
    {
        m_EventListeners.removeElement( l );
    }
    
    @SuppressWarnings("unchecked")
	private void _notifyEvent( WavelengthChooserEvent ev )
    {
        Vector v;
        synchronized (this)
        {
            // Copying under the lock lets a listener add or remove listeners during dispatch
            // without changing the vector being walked; the calls themselves run outside the lock.
            v = (Vector) m_EventListeners.clone();
        }
        for( int i = 0; i < v.size(); i++ )
        {
            ImageViewWavelengthChooserListener l = (ImageViewWavelengthChooserListener) v.elementAt(i);
            l.selectedFilterInfoChanged( ev );
        }
    }

	/**
	 * @param vector
	 */
	public void setListOfPanels( List<? extends ViewerImagePanel> vector ) 
	{
		// Stored before the rows are rebuilt, so the editor listeners map rows onto this new list.
		m_ListOfPanels = vector;
		List<String> ll = new ArrayList<String>();
		// Panels with a null channel get a row with an empty name, so the row-to-panel mapping
		// used by the editor listeners stays aligned.
		for( ViewerImagePanel x : m_ListOfPanels )
		{
			String channel = x.getDataReviewModel().getDRChannel();
			ll.add( channel != null ? channel : "" ); //$NON-NLS-1$
		}
		// The row count becomes the panel count, which keeps the row-to-panel index mapping.
		setFilterNameList(ll.toArray( new String[0]));
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		// With no panels set, the panel is sized for one row.
		int rowCount = 1;		
		if( m_ListOfPanels != null )
		{
			// The visible row count is capped at four.
			rowCount = Math.min( 4, m_ListOfPanels.size());
		}
		// For example, 3 panels give 22*(3+1)+50 = 138 pixels of height and 10 panels give 22*5+50
		// = 160.
		Dimension ret = new Dimension( 450, TABLE_CELL_HEIGHT * (rowCount+1) + 50 );
		return ret;
	}

	public void release()
	{
		// Frees the editor and renderer, removes them as table defaults, then frees each combo box
		// still held in the cells.
		m_ColorMapEditor.release();
		m_ColorMapRenderer.release();
        m_LookupTableSetupTable.setDefaultRenderer( ColorMapComboBox.class, null );
        m_LookupTableSetupTable.setDefaultEditor( ColorMapComboBox.class, null );
		_releaseAllCells();
	}

	private void _releaseAllCells()
	{
		// Walks every cell through the table and releases any ColorMapComboBox found; only column
		// 2 holds one.
		for( int i = 0; i < m_LookupTableSetupTable.getRowCount(); i++ )
		{
			for( int j = 0; j <  m_LookupTableSetupTable.getColumnCount(); j++ )
			{
				Object o = m_LookupTableSetupTable.getValueAt(i,j);
				if( o instanceof ColorMapComboBox )
				{

					((ColorMapComboBox)o).release();
				}
			}
			
		}
		
	}

	/**
     * the model:
     * | enabled | CHANNEL_TITLE | VISUAL_TITLE | color |
	 */
	private class LookupTableSetupTableModel
		extends AbstractTableModel
	{
       
        /**
         * Recorded by setRowCount and used only as the bound in
         * updateWavelengthFromColorMapChange; getRowCount reports the size of m_Data instead.
         */
        private int rowCount = 15;
        
        /**
         * Header order matches COLUMN_TYPE and the layout of each row array.
         */
        private final String[] TITLES = new String[]{
        		EMPTY_TITLE,  
        		CHANNEL_TITLE,  
        		VISUAL_TITLE, 
        		EMPTY_TITLE, 
        		};

        /**
         * JTable picks renderers and editors by these classes: a checkbox for column 0, the colour
         * map combo renderer and editor for column 2 and the swatch pair for column 3.
         */
        private final Class<?>[] COLUMN_TYPE = new Class[]{
        		Boolean.class,
        		String.class,
        		ColorMapComboBox.class,
        		Color.class
        		};
     
        /**
         * Each element is an Object[4] of enabled Boolean, channel name, ColorMapComboBox and
         * Color.
         */
        private final Vector m_Data = new Vector();
        
        public LookupTableSetupTableModel()
        {
            super();
        }

        public void removeAll()
		{
        	// The combo boxes are released before their rows are dropped, and the change event
        	// makes the table read the model again.
        	_releaseAllCells();
			m_Data.clear();
			fireTableDataChanged();
		}

		/**
        * Fills the table with 15 default rows.
        */
        private void _initTable()
        {
        	// A fixed count that does not read rowCount, though both start at 15.
        	int rows = 15;
			int cols = getColumnCount();
			// Each combo box gets the visual column's width and the default widget height.
			Dimension dim = new Dimension( VISUAL_CELL_WIDTH , UIUtility.getDefaultWidgetHeight());
        	for( int i = 0; i < rows; i++ )
        	{
        		ColorMapComboBox color = new ColorMapComboBox();
        		color.setShowingLabel( true );
        		color.setPreferredSize( dim );
        		Object data[] = new Object[cols];
        		data[0] = new Boolean( true );
        		data[1] = new String( "" );
        		data[2] = color;
        		data[3] = m_BackgroundColor;
        		m_Data.add( data );
        	}
        	fireTableDataChanged();
        }

    	public void updateTable( String[] list )
		{
        	int rows = list.length;
			int cols = getColumnCount();
			Dimension dim = new Dimension( VISUAL_CELL_WIDTH , UIUtility.getDefaultWidgetHeight());
			// After removeAll the table is empty, so this releases nothing; the new rows are
			// appended after any rows still present.
			_releaseAllCells();
        	for( int i = 0; i < rows; i++ )
        	{
        		ColorMapComboBox color = new ColorMapComboBox();
        		color.setPreferredSize( dim );
        		color.setShowingLabel( true );
        		Object data[] = new Object[cols];
        		data[0] = new Boolean( true );
        		data[1] = list[i];
        		data[2] = color;
        		data[3] = m_BackgroundColor;
        		m_Data.add( data );
        	}
        	fireTableDataChanged();
		}

		public int getColumnCount()
        {
            return TITLES.length;
        }
        
        public String getColumnName(int column)
        {
            return TITLES[column];
        }
        
        public int getRowCount()
		{
			return m_Data.size();
		}
		

        public Class<?> getColumnClass(int columnIndex)
        {
            return COLUMN_TYPE[columnIndex];
        }

		public void setRowCount( int i )
		{
			// Only the field changes; no rows are added or removed and no event is fired.
			rowCount = i;
		}
        
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Object[] o = (Object[])m_Data.elementAt( rowIndex );
            return o[columnIndex];
        }
        
        /**
         * Returns the color map model shown in the given row, or null.
         * 
         * @param index
         * @return
         */
        public ColorMapModel getColorMapModelAtRow( int index )
        {
        	// Accepts either a combo box or a bare ColorMapModel in the cell, and returns null
        	// when the cell is empty or the combo box has nothing selected.
        	ColorMapModel ret = null;
			Object o = getValueAt( index, 2 );
			if( o != null )
			{
				if( o instanceof ColorMapComboBox )
				{
					ColorMapModel cm = (ColorMapModel)((ColorMapComboBox) o).getSelectedItem();
					if( cm != null )
					{					
						ret = cm;
					}
				}
				else if( o instanceof ColorMapModel )
				{
					ret = (ColorMapModel)o;
				}
			}
        	return ret;
        }
        
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
        	// Every cell reports itself editable, the channel name column included.
        	return true;
        }
        
        public void setValueAt( Object obj, int row, int col )
        {
        	// The given model is selected in the existing combo box instead of replacing the cell,
        	// and the colour cell is reset to the background, so a map choice drops any custom
        	// colour.
        	if( col == 2 )
        	{
	            Object[] o = (Object[])m_Data.elementAt(row);	            
	        	((ColorMapComboBox)o[col]).setSelectedItem( obj );	
	        	o[3] = m_BackgroundColor;
	            fireTableCellUpdated( row, col );
	            fireTableCellUpdated( row, 3 );
	            String name = (String)o[1];
				// The event carries the row's channel name so that listeners can tell which row
				// changed.
				WavelengthChooserEvent ev = new WavelengthChooserEvent( this, WavelengthChooserEvent.EID_LUT_SELECTION_CHANGED, name  );
				_notifyEvent( ev );
        	}
        	else if( col== 0 )
        	{
	            Object[] o = (Object[])m_Data.elementAt(row);
	        	o[col] = obj;
	            fireTableCellUpdated( row, col );
	            String name = (String)o[1];
				WavelengthChooserEvent ev = new WavelengthChooserEvent( this, WavelengthChooserEvent.EID_WAVELENGTH_SELECTION_CHANGED, name  );
				_notifyEvent( ev );
        	}
        	else if( col== 3 )
        	{
	            Object[] o = (Object[])m_Data.elementAt(row);
	        	((ColorMapComboBox)o[2]).setSelectedColorMapByName( ColorMapManager.CUSTOM_COLOR_MAP );	        	
	        	// The colour is stored after the combo box switches to the custom map, and both
	        	// cells are repainted.
	        	o[col] = obj;
	            fireTableCellUpdated( row, 2 );
	            fireTableCellUpdated( row, col );
	            String name = (String)o[1];
				WavelengthChooserEvent ev = new WavelengthChooserEvent( this, WavelengthChooserEvent.EID_BLENDED_SELECTION_CHANGED, name );
				_notifyEvent( ev );
        	}
        }
   }
}
