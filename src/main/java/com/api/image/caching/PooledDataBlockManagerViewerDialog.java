/*
 * Shows the pooled data blocks held by the shared PooledDataBlockManager in a sortable table, with
 * a summary panel of memory figures and an HTML pane describing the selected cell. _init stacks
 * the table above the info panel in a vertical split and puts the control buttons beneath. Opening
 * the window refreshes the listing and attaches header, selection and manager listeners; closing
 * detaches them. _displayListing is the one path that fills the table: it may refetch the pool
 * list, then sorts it by the active column and direction, rebuilds every row and updates the
 * totals. Header clicks re-sort the cached list without refetching, while manager events, the
 * Autoupdate checkbox and the refresh button refetch it; table rebuilds and detail updates both
 * lock m_SyncObject.
 */
package com.api.image.caching;

import com.api.applications.boxer.ui.lookandfeel.IUISplitPane;
import com.api.framework.table.UneditableTableModel;
import com.api.framework.util.Cursors;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.processing.dataprocessors.DataProcessingAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageProcessingAttributes;
import com.api.image.processing.dataprocessors.QuickProjectionProcessingAttributes;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.ui.components.LineSeparator;
import com.api.ui.windows.ToolWindow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The PooledDataBlockManagerViewerDialog displays a table view of current PooledDataBlocks.
 * It also displays important information such as the Java VM memory allocated, the total 
 * PDB memory available, the total PDB memory remaining, the total count of PDB objects,
 * and the total PDB allocation.
 * 
 */
public class PooledDataBlockManagerViewerDialog
extends ToolWindow
{
	private static final long serialVersionUID = 3313643504865667572L;

	/**
	 * Header labels; each is used both as the model's column name and as the text of that column's
	 * SortingTableHeaderRenderer, so editing one string changes both places.
	 */
	private static final String OBJECT_STR              = "Object";
	private static final String ORDERING_STR            = "Ordering";
	private static final String LOCK_COUNT_STR          = "Lock Count";
	private static final String CREATED_STR				= "Created";
	private static final String BYTE_SIZE_STR           = "Bytes";
	private static final String DATA_TYPE_STR           = "Data Type";
	private static final String OWNER_STR               = "Owner";
	private static final String KEYID_STR               = "Key ID";
	private static final String DOMAIN_OBJ_STR          = "Domain Object";
	private static final String PROCESSING_OBJ_STR      = "Processing Object";
	
	/** Column names for PooledDataBlock table. */
    private static final String[] PDB_COLUMN_NAMES = 
    {   
    	OBJECT_STR,
    	ORDERING_STR,
    	LOCK_COUNT_STR,
    	CREATED_STR,
    	BYTE_SIZE_STR,
    	DATA_TYPE_STR,
    	OWNER_STR,
    	KEYID_STR,
    	DOMAIN_OBJ_STR,
    	PROCESSING_OBJ_STR
    };
    
   /**
    * One row of ten empty strings used as the model's first data, so the table has ten columns
    * before the first refresh; its width must match PDB_COLUMN_NAMES and NUM_COLUMNS, and
    * _displayListing drops the row by setting the row count to zero.
    */
   private static final String[][] PDB_BLANK_ROW = 
	{{
    	"",
    	"",
    	"",
    	"",
    	"",
    	"",
    	"",
    	"",
    	"",
    	""
	}};
	
	/** Default display for cell data.*/
	private static final String NO_DATA = "<html><b>No data";
	    
	/** Column indexes/constants.  */
	private static final int COLUMN_OBJECT             = 0;
	/**
	 * Model column indexes; they must follow the order of PDB_COLUMN_NAMES, because rows are built
	 * by writing into these slots and _displayListing maps them to comparator keys. COLUMN_CREATED
	 * has no case in that mapping, so sorting by Created keeps the ordering key.
	 */
	private static final int COLUMN_ORDERING           = 1;
	private static final int COLUMN_LOCK_COUNT         = 2;
	private static final int COLUMN_CREATED  			     = 3;
	private static final int COLUMN_BYTE_SIZE          = 4;
	private static final int COLUMN_DATA_TYPE          = 5;
	private static final int COLUMN_OWNER              = 6;
	private static final int COLUMN_KEYID              = 7;
	private static final int COLUMN_DOMAIN_OBJECT      = 8;
	private static final int COLUMN_PROCESSING_OBJECT  = 9;

	/** Number of columns. */
	private static final int NUM_COLUMNS = 10;
		
	/** Initial Object Column width start value. */
	private static final int COLUMN_OBJECT_WIDTH    = 90;
	
	/** Initial Ordering Column width start value and minimum. */
	private static final int COLUMN_ORDERING_WIDTH    = 70;

	/** Initial Lock Count Column width start value and maximum. */
	private static final int COLUMN_LOCK_COUNT_WIDTH = 85;

	/** Initial Created Column width start value and maximum. */
	private static final int COLUMN_CREATED_WIDTH = 120;

	/** Initial Bytes Column width start value. */
	private static final int COLUMN_BYTE_SIZE_WIDTH = 80;

	/** Initial Bytes Column maximum value. */
	private static final int COLUMN_BYTE_SIZE_WIDTH_MAX = 120;
		
	/** Initial Data Type Column width start value. */
	private static final int COLUMN_DATA_TYPE_WIDTH = 120;

	/** Initial Owner Column width start value. */
	private static final int COLUMN_OWNER_WIDTH = 120;
	
	/** Initial KeyID Column width start value. */
	private static final int COLUMN_KEYID_WIDTH = 150;

	/** Initial Domain Column width start value. */
	private static final int COLUMN_DOMAIN_OBJECT_WIDTH = 150;

	/** Initial Processing Column width start value. */
	private static final int COLUMN_PROCESSING_OBJECT_WIDTH = 250;
		
	/** JTable used to display the pooled data blocks. */
	private JTable m_PDBManagerListTable;
    
	/** TableModel for the PDB table. */
	private UneditableTableModel m_PDBTableModel;

    /** TableColumnModel for the PDB table. */
    private TableColumnModel m_PDBTableColumnModel;
     	
    /** TableHeader for the PDB table. */
	private JTableHeader m_PDBTableHeader;

    /** Sorting Column Headers for the PDB table. */
	private SortingTableHeaderRenderer m_ColumnHeaders[];
	
	/** ScrollPane holding PDB table.  */
	private JScrollPane m_PDBTableScrollPane;
	
	/**
	 * Scroll pane wrapping m_InfoTextArea; both scroll bars are always shown so long detail text
	 * stays reachable.
	 */
	private JScrollPane  m_InfoScrollPane;

	/** Current Sort Column. */
	private int m_ActiveColumn;

	/** Current Sort Column's sort order. */
	private int m_ActiveColumnSortOrder;
	
	/** Handle to PooledDataBlock's manager. */
	private PooledDataBlockManager m_PooledDataBlockManager;
	
	/** List of PooledDataBlockReferences.  */
	private ArrayList<PooledDataBlockReference> m_PDBListing;
	
	/**
	 * HTML pane showing the domain or processing details of the selected row; its text is replaced
	 * only by _updateSelectedCell.
	 */
	private JEditorPane m_InfoTextArea;
	
	/**
	 * Vertical split with the table scroll pane on top and m_InfoPanel below.
	 */
	private JSplitPane m_SplitPane;
	private JPanel m_InfoPanel;
	/**
	 * Summary value labels; the count, allocation, available and remaining labels are rewritten
	 * after each listing that has a non-null pool list.
	 */
	private JLabel m_TotalCountLabel;
	private JLabel m_TotalAllocationLabel;
	private JLabel m_PDBMemoryAvailableLabel;
	private JLabel m_PDBMemoryRemainingLabel;
	
	/**
	 * Formats byte figures with the default locale's grouping, e.g. 1048576 shows as "1,048,576"
	 * under an English locale.
	 */
	private final NumberFormat m_SizeFormatter = NumberFormat.getInstance();
	
	/** Selected cell. */
	private int  m_SelectedRow;
	/**
	 * Last cell handled by _updateSelectedCell; _displayListing resets both fields to -1 so that
	 * the next real selection always counts as a change.
	 */
	private int  m_SelectedColumn;
	
	
	// autoupdate.
    private boolean m_AutoUpdate;

    /** Checkbox controlling autoupdate. */
    private JCheckBox m_AutoUpdateControl;
    
	/** Synchronization object. */
    private final Object m_SyncObject;
    
    /** MouseHandler for manager table column reset. */
    private MouseAdapter m_MouseHandler;
     
    /** ListSelectionListener for manager table selection handling. */
    private ListSelectionListener m_ListHandler;

    /** Handle to listen for PDB manager events. */
 	private PooledDataBlockManagerListener m_PooledDataBlockManagerListener;
 	
/**
 * The lock object is created before _init builds any component, because it is final and is later
 * shared by table rebuilds and selection updates.
 */
public PooledDataBlockManagerViewerDialog(JFrame parentFrame)
{
	super(800,600,"PooledDataBlock Manager Viewer",true);
	m_SyncObject = new Object();
	_init();
}
/**
 * The manager handle must be fetched before _addInfoArea, which queries it for the JVM and pool
 * memory figures; _addPDBTable and _addInfoArea must both run before the split pane is built,
 * since they create the two panes it joins.
 */
private void _init()
{
	
	m_Container.setLayout(new GridBagLayout());
    
	m_PooledDataBlockManager = PooledDataBlockManager.getSharedInstance();
	
	_addPDBTable();
	_addInfoArea();
	
	// Gives the table pane a preferred height of 250 so the split leaves room for the info panel
	// below it.
	Dimension d = new Dimension(800,250);
	m_PDBTableScrollPane.setPreferredSize(d);
	    
	m_SplitPane = new IUISplitPane(JSplitPane.VERTICAL_SPLIT,
										 m_PDBTableScrollPane,
										 m_InfoPanel);
										 
	
	// The split pane fills grid row 0 and takes all spare space (weights 1.0 and fill BOTH); the
	// control panel goes in row 2 with no vertical weight.
	m_Container.add(m_SplitPane,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,new Insets(5,5,0,5),0,0));
	_addControlButtons();
}
/**
 * Refreshes the listing first, then attaches the listeners; performClosingWindowActions detaches
 * what this attaches, so each open and close pair adds and removes one set of handlers.
 */
public void performOpenedWindowActions()
{
	refreshDisplay();
	_addHandlers();
}

/**
 * Detaches the header, selection and manager listeners that were added when the window opened.
 */
protected void performClosingWindowActions()
{
	_removeHandlers();
}
/**
 * Puts a separator spanning the top row and the controls in the row below; only the checkbox cell
 * has horizontal weight, so it takes the spare width and its SOUTHEAST anchor keeps the buttons
 * grouped on the right.
 */
private void _addControlButtons()
{
	JPanel ctlPanel = new JPanel();
	ctlPanel.setLayout(new GridBagLayout());
	
	ctlPanel.add(new LineSeparator(), new GridBagConstraints(0,0,3,1,1.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0));
	
	// Autoupdate starts on; manager events reach the dialog only after _addHandlers runs when the
	// window opens, so the flag is set well before it is read.
	m_AutoUpdate = true;
	m_AutoUpdateControl = new JCheckBox("Autoupdate", m_AutoUpdate);
	ctlPanel.add(m_AutoUpdateControl,new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.SOUTHEAST,           GridBagConstraints.NONE,      new Insets(5,5,5,5),0,0));
	m_AutoUpdateControl.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Turning autoupdate back on refreshes at once so that changes missed while it was off
			// appear; turning it off only clears the flag.
			m_AutoUpdate = m_AutoUpdateControl.isSelected();
			if(m_AutoUpdate)
			{
				refreshDisplay();
			}
		}
	});
	
	
    // The refresh button always refetches the pool list, whatever the autoupdate setting.
    JButton refreshButton = new JButton("Refesh");
    ctlPanel.add(refreshButton,         new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.SOUTHEAST,         GridBagConstraints.NONE,       new Insets(5,5,5,5),0,0));
    refreshButton.addActionListener(new ActionListener()
    {
    	public void actionPerformed(ActionEvent e)
		{
    		refreshDisplay();
    	}
    });

    JButton removeButton = new JButton("Delete Unlocked PDB's");
    ctlPanel.add(removeButton,         new GridBagConstraints(2,1,1,1,0.0,0.0,GridBagConstraints.SOUTHEAST,         GridBagConstraints.NONE,       new Insets(5,5,5,5),0,0));
    removeButton.addActionListener(new ActionListener()
    {
    	public void actionPerformed(ActionEvent e)
		{
    		// The table is not rebuilt here; it changes only through a manager event handled while
    		// autoupdate is on, or through a manual refresh.
    		m_PooledDataBlockManager.removeUnLockedDataBlocks();
    	}
    });
    JButton closeButton = new JButton("Close");
    ctlPanel.add(closeButton,  	new GridBagConstraints(3,1,1,1,0.0,0.0,GridBagConstraints.SOUTHEAST,         GridBagConstraints.NONE,       new Insets(5,5,5,5),0,0));
	closeButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Hides the window rather than disposing it, so the built components stay in place for
			// the next opening.
			setVisible(false);
		}
	});
	// The control panel sits in grid row 2, stretches horizontally and takes no vertical space
	// beyond its own height.
	m_Container.add(ctlPanel, new GridBagConstraints(0,2,1,1,1.0,0.0,GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
}
/**
 * Full refresh: passing true makes _displayListing fetch a new pool list from the manager before
 * sorting and redrawing, unlike _redisplayCurrentListing, which re-sorts the cached list.
 */
public void refreshDisplay()
{
   _displayListing(true);
}
/**
 * Attaches three handlers: a header mouse handler that shades a pressed header and sorts on click,
 * a selection handler on both the row and column selection models, and a manager listener that
 * refreshes on pool changes.
 */
private void _addHandlers()
{
	m_PDBTableHeader.addMouseListener(m_MouseHandler = new MouseAdapter()
    {
		public void mousePressed(MouseEvent e)
		{
			// Only the primary button shades or sorts; other buttons are ignored in all three
			// mouse callbacks.
			if(MouseEvent.BUTTON1 == e.getButton())
			{
				int colIndex = _getActiveColumn(e);
				if(colIndex != -1)
				{
					// A press shades the header gray and the matching release restores its default
					// colour, so the colour change lasts only while the button is held down.
					m_ColumnHeaders[colIndex].setBackground(Color.GRAY);
				    m_PDBTableHeader.validate();
				    m_PDBTableHeader.repaint();
				}
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			if(MouseEvent.BUTTON1 == e.getButton())
			{
				int colIndex = _getActiveColumn(e);
				if(colIndex != -1)
				{
					m_ColumnHeaders[colIndex].setBackground(m_ColumnHeaders[colIndex].getDefaultBackgoundColor());
				    m_PDBTableHeader.repaint();
				}
			}
		}
		
		public void mouseClicked(MouseEvent e)
		{
			if(MouseEvent.BUTTON1 == e.getButton())
			{
				int colIndex = _getActiveColumn(e);
				if(colIndex != -1)
				{
					// A completed click changes the sort column or toggles its direction and then
					// re-sorts the cached list.
					_selectActiveColumn(colIndex);
				}
			}
		}
		
		// Turns the pointer x into a view column, then into a model column; getColumnIndexAtX
		// gives -1 when x lies past every column, and that -1 is returned so callers skip the
		// event.
		private int _getActiveColumn(MouseEvent e)
	    {
	        JTable table = ((JTableHeader) e.getSource()).getTable();
	        TableColumnModel colModel = table.getColumnModel();
	        int viewColumn = colModel.getColumnIndexAtX(e.getX());
	        // The modelColumn is the column number in the table model
	        int modelColumn = table.convertColumnIndexToModel(viewColumn);
	        
	        if (viewColumn == -1)
	            return -1;

	        Rectangle headerRect = table.getTableHeader().getHeaderRect(viewColumn);

	        // shrink the column headerRect by 3 pixels left and right.
	        if (viewColumn == 0) {
	            // the first column is only shrunk on the right
	            headerRect.width -= 3;
	        } else {
	            headerRect.grow(-3, 0);
	        }

	        if (!headerRect.contains(e.getX(), e.getY())) {
	            // Outside of the header column's bounds; the neighbouring
	            // column index is computed but not used.
	            int next = viewColumn;

	            if (e.getX() < headerRect.x) {
	                next--;
	            }
	        }

	        // Because header reordering is disabled in _addPDBTable, the model index equals the
	        // view index and can index m_ColumnHeaders directly.
	        return modelColumn;
	    }

    });
	m_ListHandler = new ListSelectionListener()
	{
		public void valueChanged(ListSelectionEvent e) 
		{
			// Waits until the selection settles, so dragging across cells builds the detail text
			// once rather than at every step.
			if(!e.getValueIsAdjusting())
			{
				_updateSelectedCell();
			}
		}
	};
	m_PDBManagerListTable.getSelectionModel().addListSelectionListener(m_ListHandler);
	// Cell selection is enabled, so moving to another column in the same row changes only the
	// column selection model; listening there too keeps the detail pane in step.
	m_PDBManagerListTable.getColumnModel().getSelectionModel().addListSelectionListener(m_ListHandler);
	
	m_PooledDataBlockManager.addManagerListener(m_PooledDataBlockManagerListener = new PooledDataBlockManagerListener()
	{
		public void handleEvent(PooledDataBlockManagerEvent e)
		{
			switch(e.getID())
			{
			    case PooledDataBlockManagerEvent.PDB_ALLOCATED_EVENT:
			    case PooledDataBlockManagerEvent.PDB_FREE_EVENT:
			    case PooledDataBlockManagerEvent.PDB_CLEARED_EVENT:
			    case PooledDataBlockManagerEvent.PDB_REORDERED_EVENT:
			    // The four pool-change events refresh only while autoupdate is on; any other event
			    // ID is ignored.
			    if(m_AutoUpdate)
			    {
			    	refreshDisplay();
			    }
				break;
			    default:
			    break;
			}
		}
	});
}
/**
 * Each removal is guarded by a null check so that a close without a matching open skips handlers
 * that were never added; the mouse and selection handler fields are cleared once removed.
 */
private void _removeHandlers()
{
	if(m_MouseHandler != null)
	{
		m_PDBTableHeader.removeMouseListener(m_MouseHandler);
		m_MouseHandler = null;
	}
	if(m_ListHandler != null)
	{
		m_PDBManagerListTable.getSelectionModel().removeListSelectionListener(m_ListHandler);
		m_PDBManagerListTable.getColumnModel().getSelectionModel().removeListSelectionListener(m_ListHandler);
		m_ListHandler = null;
	}
	if(m_PooledDataBlockManagerListener != null)
	{
		m_PooledDataBlockManager.removeManagerListener(m_PooledDataBlockManagerListener);
	}
}
/**
 * Rebuilds the detail text only when the selected cell differs from the last one seen; the column
 * picks the builder, and any column other than the domain or processing column shows NO_DATA.
 */
private void _updateSelectedCell()
{
	synchronized(m_SyncObject)
	{
		int selRow = m_PDBManagerListTable.getSelectedRow();
		int selCol = m_PDBManagerListTable.getSelectedColumn();
	
		// A cleared selection returns -1 for both row and column, and column -1 falls to the
		// default branch, so the pane shows NO_DATA.
		if( ((m_SelectedRow != selRow)) || (m_SelectedColumn != selCol) )
		{
			m_SelectedRow = selRow;
			m_SelectedColumn = selCol;
					
			Object oInfo = null;
			String infoText;
			switch(m_SelectedColumn)
			{
				case COLUMN_DOMAIN_OBJECT:			
				infoText = _createDomainString();
				break;
			
				case COLUMN_PROCESSING_OBJECT:
				infoText = _createProcessingString(); 
				break;
				
				default:
				infoText = NO_DATA;
				break;
			}
		    m_InfoTextArea.setText(infoText);
		}
	}
}
/**
 * The selected row indexes m_PDBListing directly, which holds because the table rows are built in
 * list order and every re-sort rebuilds the rows and clears the selection; e.g. row 2 is the third
 * reference in the sorted list.
 */
private String _createDomainString()
{
	StringBuffer sb = new StringBuffer();
	if(m_SelectedRow >= 0)
	{
		
		// The cast requires the domain object to be a FiveDDataBlockDomain; any other non-null
		// type throws ClassCastException here.
		FiveDDataBlockDomain domain= (FiveDDataBlockDomain)m_PDBListing.get(m_SelectedRow).getDataDomainObject();
		sb.append("<html>");
		if(domain !=null)
		{
			sb.append("<b><u>FiveDDataBlockDomain</u></b><br>");
			sb.append("<b>Data Columns: </b>" + domain.getDataColumns() + "<br>");
			sb.append("<b>Data Rows: </b>"+ domain.getDataRows() + "<br>");
			sb.append("<b>Channel: </b>" +domain.getChannel() + "<br>");
			sb.append("<b>Z-Section: </b>" +domain.getZSection() + "<br>");
			sb.append("<b>Timepoint: </b>" +domain.getTimepoint() + "<br>");
			sb.append("<b>Y1: </b>" +domain.getY1() + "<br>");
			sb.append("<b>Y2: </b>" +domain.getY2() + "<br>");
		}
		else
		{
			sb.append("null<br>");
		}
	}
	else
	{
		// A negative row means nothing is selected; this branch returns "null<br>" without the
		// html prefix.
		sb.append("null<br>");
	}
	
	return sb.toString();
}
/**
 * Handles three attribute types; a non-null object of any other type yields only the "<html>"
 * prefix, and a null object yields "null<br>" after it.
 */
private String _createProcessingString()
{
	StringBuffer sb = new StringBuffer();
	if(m_SelectedRow >= 0)
	{
		DataProcessingAttributes dpatts = m_PDBListing.get(m_SelectedRow).getDataProcessingAttributesObject();
		
		sb.append("<html>");
		if(dpatts != null)
		{
			if(dpatts instanceof FiveDImageProcessingAttributes)
			{
				FiveDImageProcessingAttributes fiveDImageProcAtts = (FiveDImageProcessingAttributes)dpatts;
				sb.append("<b><u>FiveDImageProcessingAttributes</u></b><br>");
				sb.append("<b>Last Modified: </b>" + fiveDImageProcAtts.getLastModified() + "<br>");
			}
			else if (dpatts instanceof ScalingProcessingAttributes)
			{
				ScalingProcessingAttributes scalingAtts = (ScalingProcessingAttributes)dpatts;
				sb.append("<b><u>ScalingProcessingAttributes</u></b><br>");
				// A data type code with no matching case adds no line; the scaling minimum,
				// maximum and gamma are still listed.
				switch(scalingAtts.getDataType())
				{
					case DataProcessor.DATATYPE_UNKNOWN:
					sb.append("<b>Src Data Type: </b>Unknown" + "<br>");
					break;
					case DataProcessor.DATATYPE_SBYTE:
					sb.append("<b>Src Data Type: </b>Signed Byte" + "<br>");
					break;
					case DataProcessor.DATATYPE_UBYTE:
					sb.append("<b>Src Data Type: </b>Unsigned Byte" + "<br>");
					break;
					case DataProcessor.DATATYPE_SSHORT:
					sb.append("<b>Src Data Type: </b>Signed Short" + "<br>");
					break;
					case DataProcessor.DATATYPE_USHORT:
					sb.append("<b>Src Data Type: </b>Unsigned Short" + "<br>");
					break;
					case DataProcessor.DATATYPE_SLONG:
					sb.append("<b>Src Data Type: </b>Signed Long" + "<br>");
					break;
					case DataProcessor.DATATYPE_ULONG:
					sb.append("<b>Src Data Type: </b>Unsigned Long" + "<br>");
					break;
					case DataProcessor.DATATYPE_FLOAT:
					sb.append("<b>Src Data Type: </b>Float" + "<br>");
					break;
					case DataProcessor.DATATYPE_DOUBLE:
					sb.append("<b>Src Data Type: </b>Double" + "<br>");
					break;
					
					default:
					break;
				}
				sb.append("<b>Min Scaling: </b>" + scalingAtts.getDisplayMin()  + "<br>");
				sb.append("<b>Max Scaling: </b>" + scalingAtts.getDisplayMax()  + "<br>");
				sb.append("<b>Gamma: </b>" + scalingAtts.getDisplayGamma() + "<br>");
			}
			else if (dpatts instanceof QuickProjectionProcessingAttributes)
			{
				QuickProjectionProcessingAttributes qProj = (QuickProjectionProcessingAttributes)dpatts;
				sb.append("<b><u>QuickProjectionProcessingAttributes</u></b><br>");
				// A calculation mode with no matching case adds no mode line, but the Z start and
				// end are still listed.
				switch(qProj.getCalculationMode())
				{
					case QuickProjectionProcessingAttributes.MODE_MAX_INTENSITY:
						sb.append("<b>Mode: </b>Max Intensity"+"<br>");
					break;
					case QuickProjectionProcessingAttributes.MODE_AVERAGE_INTENSITY:
						sb.append("<b>Mode: </b>Average Intensity" + "<br>");
					break;
					case QuickProjectionProcessingAttributes.MODE_SUMMED_INTENSITY:
						sb.append("<b>Mode: </b>Summation Intensity" + "<br>");
					break;
					case QuickProjectionProcessingAttributes.MODE_MIN_INTENSITY:
						sb.append("<b>Mode: </b>Min Intensity" + "<br>");
					break;
					case QuickProjectionProcessingAttributes.MODE_MEDIAN_INTENSITY:
						sb.append("<b>Mode: </b>Median Intensity" + "<br>");
					break;
					case QuickProjectionProcessingAttributes.MODE_STANDARD_DEVIATION_INTENSITY:
						sb.append("<b>Mode: </b>Standard Deviation Intensity" + "<br>");
					break;
							
					default:
					break;
				}
		
				sb.append("<b>Z-Start: </b>" +qProj.getZStart() + "<br>");
				sb.append("<b>Z-End: </b>" +qProj.getZEnd() + "<br>");
			}
		}
		else
		{
			sb.append("null<br>");
		}
	}
	else
	{
		sb.append("null<br>");
	}
	
	return sb.toString();
}
/**
 * With clearData true the pool list is refetched from the manager; with false the cached list is
 * only re-sorted. The table rows, selection and totals are then rebuilt from the list under
 * m_SyncObject, which _updateSelectedCell also takes.
 */
private void _displayListing(boolean clearData)
{
	synchronized(m_SyncObject)
	{
		// Comparator sort key; defaults to ordering.
		int dataType = PooledDataBlockReferenceComparator.SORT_ATTR_ORDERING;
		// One calendar, in the default time zone, is reused for every row's creation timestamp.
		GregorianCalendar cal = new GregorianCalendar();
		// The wait cursor is set on the container and the table for the duration of the rebuild
		// and reset to the default at the end.
		m_Container.setCursor(Cursors.WAIT_CURSOR);
		m_PDBManagerListTable.setCursor(Cursors.WAIT_CURSOR);
		
		// Update the PDB listing from the dataBlockManager.
		if(clearData)
		{
			// The previous list is emptied and dropped, then replaced by whatever getPoolVector
			// returns.
			if(m_PDBListing !=null)
			{
				m_PDBListing.clear();
				m_PDBListing = null;
			}
			m_PDBListing = m_PooledDataBlockManager.getPoolVector();
		}
	
		// Rows and selection are cleared before rebuilding so the selected index cannot point into
		// a stale row; setting both selected fields to -1 makes the next selection count as a
		// change.
		m_PDBTableModel.setRowCount(0);
		m_PDBManagerListTable.getSelectionModel().clearSelection();
		m_SelectedRow = -1;
		m_SelectedColumn = -1;
		
		if(m_PDBListing != null)
		{
			// Maps the active model column to a comparator key; a column with no case, such as
			// Created, keeps the ordering key set above.
			switch(m_ActiveColumn)
			{
				case COLUMN_OBJECT:
				dataType = PooledDataBlockReferenceComparator.SORT_ATTR_OBJECT;
				break;
				
				case COLUMN_ORDERING:
				dataType = PooledDataBlockReferenceComparator.SORT_ATTR_ORDERING;
				break;
				
				case COLUMN_LOCK_COUNT:
				dataType = PooledDataBlockReferenceComparator.SORT_ATTR_LOCK_COUNT;
				break;
				
				case COLUMN_BYTE_SIZE:
				dataType = PooledDataBlockReferenceComparator.SORT_ATTR_BYTE_SIZE;
				break;
				
				case COLUMN_DATA_TYPE:
				dataType = PooledDataBlockReferenceComparator.SORT_ATTR_DATA_TYPE;
				break;
				
				case COLUMN_OWNER:
				dataType = PooledDataBlockReferenceComparator.SORT_ATTR_OWNER;
				break;
				
				case COLUMN_KEYID:
				dataType = PooledDataBlockReferenceComparator.SORT_ATTR_KEYID;
				break;
				
				case COLUMN_DOMAIN_OBJECT:
				dataType = PooledDataBlockReferenceComparator.SORT_ATTR_DOMAIN_OBJ;
				break;
				
				case COLUMN_PROCESSING_OBJECT:
				dataType = PooledDataBlockReferenceComparator.SORT_ATTR_PROCESSING_OBJ;
				break;
				
				default:
				break;
			}
		
			// SORT_DOWN builds the comparator with false; any other order, including SORT_NONE,
			// builds it with true.
			if(m_ActiveColumnSortOrder == SortingTableHeaderRenderer.SORT_DOWN)
			{
				Collections.sort(m_PDBListing,new PooledDataBlockReferenceComparator(dataType,false));
			}
			else
			{
				Collections.sort(m_PDBListing,new PooledDataBlockReferenceComparator(dataType,true));
			}

			long totalAllocation = 0;
			// One table row per reference, in sorted order; e.g. three references give rows 0 to 2
			// and a total count of 3.
			long totalRows = m_PDBListing.size();
			Object rowData[];
	        for(int i=0; i<totalRows;i++)
			{
				PooledDataBlockReference ref= m_PDBListing.get(i);          
				rowData = new Object[NUM_COLUMNS];
				rowData[COLUMN_OBJECT]  = ref.getSourceObjectName();
				rowData[COLUMN_ORDERING] = String.valueOf(ref.getOrdering());
				rowData[COLUMN_LOCK_COUNT]     = String.valueOf(ref.getLockCount());
				cal.setTimeInMillis(ref.getCreationTimestamp());
				// HOUR is the 12-hour field and no part is zero-padded, so a block created at
				// 14:05:07.042 shows as "2:5:7:42".
				rowData[COLUMN_CREATED] = String.valueOf(cal.get(GregorianCalendar.HOUR) + ":" +
						                                 cal.get(GregorianCalendar.MINUTE) + ":" + 
						                                 cal.get(GregorianCalendar.SECOND) + ":" + 
						                                 cal.get(GregorianCalendar.MILLISECOND)); 
				long dataByteSize = ref.getDataBlockSize();
				// Running sum of block sizes; e.g. blocks of 1000 and 2048 bytes give a total
				// allocation of 3048, shown as "3,048".
				totalAllocation +=dataByteSize;
				rowData[COLUMN_BYTE_SIZE]  = String.valueOf(dataByteSize);
				rowData[COLUMN_DATA_TYPE]      = DataProcessor.getDataTypeAsString(ref.getDataType());
				rowData[COLUMN_OWNER]   = ref.getOwner();
				rowData[COLUMN_KEYID]    = ref.getKeyID();
				rowData[COLUMN_DOMAIN_OBJECT]    = ref.getDataDomainObjectName();
				rowData[COLUMN_PROCESSING_OBJECT]    = ref.getDataProcessingAttributesObjectName();
				m_PDBTableModel.addRow(rowData);
			}
			// The totals are updated only when a list exists; with a null list the table is
			// emptied but the labels keep their previous values.
			_setTotalCount(m_PDBListing.size());
			_setTotalAllocation(totalAllocation);
			_setPDBMemoryAvailable();
			_setPDBMemoryRemaining();
		}
		m_Container.setCursor(Cursors.DEFAULT_CURSOR);
		m_PDBManagerListTable.setCursor(Cursors.DEFAULT_CURSOR);
	}
}
/**
 * Clears the sort marker on all NUM_COLUMNS headers and then marks the chosen one, so at most one
 * header shows a direction; it changes only the fields and the header display, so callers must
 * redisplay the listing to apply the new order.
 */
private void _setActiveColumn(int colIndex, int sortOrder)
{
	for(int i=0;i<NUM_COLUMNS;i++)
	{
		m_ColumnHeaders[i].setSortDirection(SortingTableHeaderRenderer.SORT_NONE);
	}
	m_ColumnHeaders[colIndex].setSortDirection(sortOrder);
	
    m_ActiveColumn = colIndex;
    m_ActiveColumnSortOrder = sortOrder;
    m_PDBTableHeader.validate();
    m_PDBTableHeader.repaint();
}
/**
 * Picks the next sort direction: a newly chosen column starts at SORT_DOWN, and the active column
 * toggles. E.g. clicking Bytes gives down, clicking it again gives up, and a third click gives
 * down again.
 */
private void _selectActiveColumn(int colIndex)
{
    int order;
		    
    if(m_ActiveColumn != colIndex)
    {
	   order = SortingTableHeaderRenderer.SORT_DOWN;
    }
    else
    {
    	// Toggle the sort order of the current column.
    	if(m_ActiveColumnSortOrder == SortingTableHeaderRenderer.SORT_DOWN)
    	{
    		order = SortingTableHeaderRenderer.SORT_UP;
    	}
    	else
    	{
    		order = SortingTableHeaderRenderer.SORT_DOWN;
    	}
    }
    _setActiveColumn(colIndex,order);
    // make sure to redisplay.
    _redisplayCurrentListing();
}
/**
 * Re-sorts and redraws the cached m_PDBListing without asking the manager for a new list.
 */
private void _redisplayCurrentListing()
{
	_displayListing(false);
}

/**
 * Builds the table, its model, one sorting header renderer per column with width limits, and the
 * scroll pane that _init places in the split.
 */
private void _addPDBTable()
{
	/** Create JTable to hold current listing of PDBs. */
	m_PDBTableModel = new UneditableTableModel();
	// Starts the model with the blank row so all ten columns exist before renderers are attached
	// to them by index.
	m_PDBTableModel.setDataVector(PDB_BLANK_ROW, PDB_COLUMN_NAMES);
	
	m_PDBManagerListTable = new JTable(m_PDBTableModel);
	    
	m_PDBManagerListTable.setColumnSelectionAllowed(false);
	m_PDBManagerListTable.setColumnSelectionAllowed(false);
	// Cell selection lets a row and a column together choose which detail the info pane shows.
	m_PDBManagerListTable.setCellSelectionEnabled(true);
	m_PDBManagerListTable.setDragEnabled(false);
	// Single selection keeps one selected row and column for _updateSelectedCell to read.
	m_PDBManagerListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	m_PDBManagerListTable.setShowGrid(true);
	// Resizing adjusts the last column, so the wide Processing Object column absorbs width
	// changes.
	m_PDBManagerListTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

	
	// Reordering is disabled on the header so view and model column indexes stay equal, which the
	// header mouse handler relies on.
	m_PDBTableHeader = m_PDBManagerListTable.getTableHeader();
	//  Non reorderable.
	m_PDBTableHeader.setReorderingAllowed(false);
    
	// One renderer is kept per column so that sort markers and pressed colours can be changed by
	// model index.
	m_ColumnHeaders = new SortingTableHeaderRenderer[NUM_COLUMNS];
	    
	m_PDBTableColumnModel = m_PDBManagerListTable.getColumnModel();
	    
	/** COLUMN_OBJECT columns header. */
	m_ColumnHeaders[COLUMN_OBJECT] = new SortingTableHeaderRenderer(OBJECT_STR,SortingTableHeaderRenderer.SORT_NONE);
	m_PDBManagerListTable.getColumnModel().getColumn(COLUMN_OBJECT).setHeaderRenderer(m_ColumnHeaders[COLUMN_OBJECT]);
	/** Set column width characteristics. */
	m_PDBTableColumnModel.getColumn(COLUMN_OBJECT).setMinWidth(COLUMN_OBJECT_WIDTH);
	// The Object column has a minimum and preferred width of 90 and no maximum.
	m_PDBTableColumnModel.getColumn(COLUMN_OBJECT).setPreferredWidth(COLUMN_OBJECT_WIDTH);
	    
	/** COLUMN_ORDERING columns header. */
	m_ColumnHeaders[COLUMN_ORDERING] = new SortingTableHeaderRenderer(ORDERING_STR,SortingTableHeaderRenderer.SORT_NONE);
	m_PDBManagerListTable.getColumnModel().getColumn(COLUMN_ORDERING).setHeaderRenderer(m_ColumnHeaders[COLUMN_ORDERING]);
	/** Set column width characteristics. */
	m_PDBTableColumnModel.getColumn(COLUMN_ORDERING).setMaxWidth(COLUMN_ORDERING_WIDTH);
	// The Ordering column's maximum, minimum and preferred widths are all 70, which fixes its
	// width.
	m_PDBTableColumnModel.getColumn(COLUMN_ORDERING).setMinWidth(COLUMN_ORDERING_WIDTH);
	m_PDBTableColumnModel.getColumn(COLUMN_ORDERING).setPreferredWidth(COLUMN_ORDERING_WIDTH);
	    

	/** COLUMN_LOCK_COUNT columns header. */
	m_ColumnHeaders[COLUMN_LOCK_COUNT] = new SortingTableHeaderRenderer(LOCK_COUNT_STR,SortingTableHeaderRenderer.SORT_NONE);
	m_PDBManagerListTable.getColumnModel().getColumn(COLUMN_LOCK_COUNT).setHeaderRenderer(m_ColumnHeaders[COLUMN_LOCK_COUNT]);
	/** Set column width characteristics. */
	m_PDBTableColumnModel.getColumn(COLUMN_LOCK_COUNT).setMaxWidth(COLUMN_LOCK_COUNT_WIDTH);
	// The Lock Count column is capped at 85, its preferred width.
	m_PDBTableColumnModel.getColumn(COLUMN_LOCK_COUNT).setPreferredWidth(COLUMN_LOCK_COUNT_WIDTH);
	    
	/** COLUMN_CREATED columns header. */
	m_ColumnHeaders[COLUMN_CREATED] = new SortingTableHeaderRenderer(CREATED_STR,SortingTableHeaderRenderer.SORT_NONE);
	m_PDBManagerListTable.getColumnModel().getColumn(COLUMN_CREATED).setHeaderRenderer(m_ColumnHeaders[COLUMN_CREATED]);
	/** Set column width characteristics. */
	m_PDBTableColumnModel.getColumn(COLUMN_CREATED).setMaxWidth(COLUMN_CREATED_WIDTH);
	// The Created column is capped at 120, its preferred width.
	m_PDBTableColumnModel.getColumn(COLUMN_CREATED).setPreferredWidth(COLUMN_CREATED_WIDTH);
	    
	    
	/** COLUMN_BYTE_SIZE columns header. */
	m_ColumnHeaders[COLUMN_BYTE_SIZE] = new SortingTableHeaderRenderer(BYTE_SIZE_STR,SortingTableHeaderRenderer.SORT_NONE);
	m_PDBManagerListTable.getColumnModel().getColumn(COLUMN_BYTE_SIZE).setHeaderRenderer(m_ColumnHeaders[COLUMN_BYTE_SIZE]);
	/** Set column width characteristics. */
	m_PDBTableColumnModel.getColumn(COLUMN_BYTE_SIZE).setMaxWidth(COLUMN_BYTE_SIZE_WIDTH_MAX);
	// The Bytes column prefers 80 and may grow to 120.
	m_PDBTableColumnModel.getColumn(COLUMN_BYTE_SIZE).setPreferredWidth(COLUMN_BYTE_SIZE_WIDTH);
	   

	/** COLUMN_DATA_TYPE columns header. */
	m_ColumnHeaders[COLUMN_DATA_TYPE] = new SortingTableHeaderRenderer(DATA_TYPE_STR,SortingTableHeaderRenderer.SORT_NONE);
	// The remaining columns set only a preferred width, so they stretch freely.
	m_PDBManagerListTable.getColumnModel().getColumn(COLUMN_DATA_TYPE).setHeaderRenderer(m_ColumnHeaders[COLUMN_DATA_TYPE]);
	/** Set column width characteristics. */
	m_PDBTableColumnModel.getColumn(COLUMN_DATA_TYPE).setPreferredWidth(COLUMN_DATA_TYPE_WIDTH);


	/** COLUMN_OWNER columns header. */
	m_ColumnHeaders[COLUMN_OWNER] = new SortingTableHeaderRenderer(OWNER_STR,SortingTableHeaderRenderer.SORT_NONE);
	m_PDBManagerListTable.getColumnModel().getColumn(COLUMN_OWNER).setHeaderRenderer(m_ColumnHeaders[COLUMN_OWNER]);
	/** Set column width characteristics. */
	m_PDBTableColumnModel.getColumn(COLUMN_OWNER).setPreferredWidth(COLUMN_OWNER_WIDTH);
	
	
	/** COLUMN_KEYID columns header. */
	m_ColumnHeaders[COLUMN_KEYID] = new SortingTableHeaderRenderer(KEYID_STR,SortingTableHeaderRenderer.SORT_NONE);
	m_PDBManagerListTable.getColumnModel().getColumn(COLUMN_KEYID).setHeaderRenderer(m_ColumnHeaders[COLUMN_KEYID]);
	/** Set column width characteristics. */
	m_PDBTableColumnModel.getColumn(COLUMN_KEYID).setPreferredWidth(COLUMN_KEYID_WIDTH);
	 
	/** COLUMN_DOMAIN_OBJECT columns header. */
	m_ColumnHeaders[COLUMN_DOMAIN_OBJECT] = new SortingTableHeaderRenderer(DOMAIN_OBJ_STR,SortingTableHeaderRenderer.SORT_NONE);
	m_PDBManagerListTable.getColumnModel().getColumn(COLUMN_DOMAIN_OBJECT).setHeaderRenderer(m_ColumnHeaders[COLUMN_DOMAIN_OBJECT]);
	/** Set column width characteristics. */
	m_PDBTableColumnModel.getColumn(COLUMN_DOMAIN_OBJECT).setPreferredWidth(COLUMN_DOMAIN_OBJECT_WIDTH);

	/** COLUMN_PROCESSING_OBJECT columns header. */
	m_ColumnHeaders[COLUMN_PROCESSING_OBJECT] = new SortingTableHeaderRenderer(PROCESSING_OBJ_STR,SortingTableHeaderRenderer.SORT_NONE);
	m_PDBManagerListTable.getColumnModel().getColumn(COLUMN_PROCESSING_OBJECT).setHeaderRenderer(m_ColumnHeaders[COLUMN_PROCESSING_OBJECT]);
	/** Set column width characteristics. */
	m_PDBTableColumnModel.getColumn(COLUMN_PROCESSING_OBJECT).setPreferredWidth(COLUMN_PROCESSING_OBJECT_WIDTH);

	// The initial sort is Ordering with SORT_DOWN; this must run after all ten renderers exist,
	// because _setActiveColumn resets each of them.
	_setActiveColumn(COLUMN_ORDERING,SortingTableHeaderRenderer.SORT_DOWN);      
	
	m_PDBTableScrollPane = new JScrollPane();
	// The horizontal scroll bar is always shown because the preferred column widths add up to more
	// than the 800-pixel pane.
	m_PDBTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	m_PDBTableScrollPane.setViewportView(m_PDBManagerListTable);
}
/**
 * Builds the info panel: a fixed 280 by 120 panel of labelled figures on the left and the
 * scrollable HTML detail pane on the right, which takes the spare space. The count and allocation
 * start at zero and the pool figures are read from the manager.
 */
private void _addInfoArea()
{
	m_InfoPanel = new JPanel();
	m_InfoPanel.setLayout(new GridBagLayout());
	
	JPanel parametersPanel = new JPanel();
	parametersPanel.setLayout(new GridBagLayout());
	
	Dimension d = new Dimension(280,120);
	parametersPanel.setPreferredSize(d);
	parametersPanel.setMinimumSize(d);
	parametersPanel.setBorder(BorderFactory.createEtchedBorder());
		
	
	parametersPanel.add(new JLabel("<html><b>JVM Memory Allocated:") ,    new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHEAST,   GridBagConstraints.NONE,       new Insets(5,5,0,5),0,0));
	// The JVM memory figure is read once here and is not stored in a field, so refreshes never
	// update it.
	parametersPanel.add(new JLabel(String.valueOf(m_SizeFormatter.format(m_PooledDataBlockManager.getVMMemoryAllocated()))), new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,0,5),0,0));

	parametersPanel.add(new JLabel("<html><b>PDB Memory Available:") , new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.NORTHEAST,   GridBagConstraints.NONE,       new Insets(5,5,0,5),0,0));
	m_PDBMemoryAvailableLabel = new JLabel();
	parametersPanel.add(m_PDBMemoryAvailableLabel, new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,0,5),0,0));

	parametersPanel.add(new JLabel("<html><b>PDB Memory Remaining:") , new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.NORTHEAST,   GridBagConstraints.NONE,       new Insets(5,5,0,5),0,0));
	m_PDBMemoryRemainingLabel = new JLabel();
	parametersPanel.add(m_PDBMemoryRemainingLabel, new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,0,5),0,0));
	

	parametersPanel.add(new JLabel("<html><b>Total PDB Count:") ,    new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.NORTHEAST,   GridBagConstraints.NONE,       new Insets(5,5,0,5),0,0));
	m_TotalCountLabel = new JLabel();
	parametersPanel.add(m_TotalCountLabel,           new GridBagConstraints(1,3,1,1,1.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,0,5),0,0));
		
	/** Last row takes up the remaining height. */
	parametersPanel.add(new JLabel("<html><b>Total PDB Allocation:"),    new GridBagConstraints(0,4,1,1,0.0,1.0,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
	m_TotalAllocationLabel     = new JLabel();
	// Vertical weight on the last row pushes the spare height below it, keeping the rows packed at
	// the top.
	parametersPanel.add(m_TotalAllocationLabel,         new GridBagConstraints(1,4,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
	
	m_InfoPanel.add(parametersPanel, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,0,5),0,0));
	
	// The pane is created with the text/html content type so NO_DATA and the built detail strings
	// are rendered as HTML.
	m_InfoTextArea    = new JEditorPane("text/html", NO_DATA);
	m_InfoTextArea.setEditable(false);
	m_InfoScrollPane = new JScrollPane(m_InfoTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	m_InfoPanel.add(m_InfoScrollPane,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,0,5),0,0));
	
	_setTotalCount(0);
	_setTotalAllocation(0);
	_setPDBMemoryAvailable();
	_setPDBMemoryRemaining();

}
/**
 * The count is shown as plain digits with no grouping, e.g. 1234 shows as "1234" while the byte
 * figures use the formatter.
 */
private void _setTotalCount(int count)
{
	m_TotalCountLabel.setText(String.valueOf(count));
}
private void _setTotalAllocation(long totalAllocation)
{
	m_TotalAllocationLabel.setText(m_SizeFormatter.format(totalAllocation));
}
/**
 * Shows the manager's current pool memory available figure through the shared formatter.
 */
private void _setPDBMemoryAvailable()
{
	long available = m_PooledDataBlockManager.getPoolMemoryAvailable();
	m_PDBMemoryAvailableLabel.setText(m_SizeFormatter.format(available));
}
/**
 * Shows the manager's current free pool memory figure through the shared formatter.
 */
private void _setPDBMemoryRemaining()
{
	long remaining = m_PooledDataBlockManager.getPoolMemoryFree();
	m_PDBMemoryRemainingLabel.setText(m_SizeFormatter.format(remaining));
}
}
