package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Shows a list of the field points and their offsets from the Well center
 * 
 * There is also a rowHeader view showing the row numbers
 * 
 * Clicking the column header changes the sort order based on that column.
 * 
 * Selection and changes are bi-directional with the Plate view in the parent. 
 * 
 * When a field point entry is selected, so is the field point in the corresponding plate view. 
 * Conversely, selecting or modifying the plate view also updates the field point table.
 */
public class FieldSetupPointListPanel extends JPanel implements PropertyChangeListener, PlateMapListener, CurrentProtocolListener, TableModelListener  {


	private JTable					m_FieldSetupDetailsTable;
	private FieldSetupModel			m_Model;
	private JScrollPane				m_FieldSetupDetailsTableScroll;
	private JTable					m_RowTable;
	private boolean					m_IsListening = true;
	private JPopupMenu				m_Popup;
	

	private static Vector<String>	s_ColumnNames		= new Vector<String>();
	static	{
				s_ColumnNames.add("<HTML>Well");
				s_ColumnNames.add("<HTML>X<sub>offset");
				s_ColumnNames.add("<HTML>Y<sub>offset");
			}
	


	public FieldSetupPointListPanel(FieldSetupModel model)	{
		m_Model = model;


		// Create model and control for List view
		Vector<Vector<Object>> modelData = _buildTableData();
		OffsetPointTableModel tsm = new OffsetPointTableModel(modelData);

		// Table
		m_FieldSetupDetailsTable = new JTable(tsm);
		m_FieldSetupDetailsTable.setRowHeight(22);
		m_FieldSetupDetailsTable.setDefaultRenderer(Double.class, new OffsetPointValueRenderer());
		m_FieldSetupDetailsTable.setDefaultEditor(Double.class, new OffsetPointValueEditor());
		m_FieldSetupDetailsTable.setShowGrid(true);
		m_FieldSetupDetailsTable.getTableHeader().setReorderingAllowed(false);
		m_FieldSetupDetailsTable.getTableHeader().setResizingAllowed(false);
		m_FieldSetupDetailsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		m_FieldSetupDetailsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		m_FieldSetupDetailsTable.getTableHeader().setReorderingAllowed(false);
		TableRowSorter<OffsetPointTableModel> sorter = new PointListSorter(tsm);
		sorter.setSortsOnUpdates(true);
		m_FieldSetupDetailsTable.setRowSorter(sorter);

		m_FieldSetupDetailsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()	{
			@Override public void valueChanged(ListSelectionEvent e) {
				// inform the model that our selection has changed (we will get a callback so put a flag in to ignore that
				if (m_Model.getType() != FieldSetupModel.FieldSpacingType.POINTLIST)	{
					return;
				}
				// Suppresses our own propertyChange callback for the "Field.selected" event the
				// model fires back, so the table selection is not cleared and rebuilt while the
				// user is still selecting.
				m_IsListening = false;
				ArrayList<Integer>	selectedDataRows = new ArrayList<Integer>();
				for (int i : m_FieldSetupDetailsTable.getSelectedRows())	{
					// The model works in model row order, so view indices are converted through
					// the sorter before being handed over.
					selectedDataRows.add(m_FieldSetupDetailsTable.getRowSorter().convertRowIndexToModel(i));
				}
				m_Model.setSelectedPanelIndices(selectedDataRows);
				m_IsListening = true;
			}
		});
			
		m_RowTable = new RowNumberTable(m_FieldSetupDetailsTable);
		m_RowTable.setShowGrid(true);
		m_RowTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		m_RowTable.getTableHeader().setReorderingAllowed(false);
		
		m_RowTable.setDragEnabled(true);
		m_RowTable.setDropMode(DropMode.INSERT_ROWS);



		m_FieldSetupDetailsTableScroll = new JScrollPane(m_FieldSetupDetailsTable);
		m_FieldSetupDetailsTable.setFillsViewportHeight(true);
		m_FieldSetupDetailsTableScroll.setRowHeaderView(m_RowTable);
		m_FieldSetupDetailsTableScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, m_RowTable.getTableHeader());
		m_FieldSetupDetailsTableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		setLayout(new BorderLayout());
		add(new JLabel("<HTML><small>The table shows the offset of each field." + 
					"Reposition fields by editing the table values or by moving the fields in the Plate View below. " + 
					"Delete points, export or import by right-clicking in the table"), BorderLayout.NORTH);
		add(m_FieldSetupDetailsTableScroll, BorderLayout.CENTER);
		m_FieldSetupDetailsTable.getModel().addTableModelListener(this);

		m_Popup = new FieldSetupPopupMenu(m_Model);
		setComponentPopupMenu(m_Popup);
		m_FieldSetupDetailsTable.setComponentPopupMenu(m_Popup);
		
		m_Model.addPropertyChangeListener(this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_MAP_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		
		setPreferredSize(new Dimension(200,200));
	}
	

	
	/**
	 * Disables the tables
	 */
	public void lockUI()	{
		m_FieldSetupDetailsTable.setEnabled(false);
		m_RowTable.setEnabled(false);;
	}

	
	/**
	 * Re-enables the tables
	 */
	public void unlockUI()	{
		m_FieldSetupDetailsTable.setEnabled(true);
		m_RowTable.setEnabled(true);;
	}


	

	/**
	 * We are listening to our model to keep us in sync when fields are added deleted etc as well as for selection changes
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
		// We watch for internal selection changes so we can make our list display consistent
		if (evt.getPropertyName() == "Field.selected")	{
			if (m_IsListening)	{
				ListSelectionModel lsm = m_FieldSetupDetailsTable.getSelectionModel();
				List<Integer> modelRows = new ArrayList<Integer>(m_Model.getSelectedPanelIndices());
				lsm.clearSelection();
				for (int row: modelRows)	{
					// Model rows are converted to view rows, because the sorter may show them in a
					// different order.
					int viewRow = m_FieldSetupDetailsTable.convertRowIndexToView(row);
					lsm.addSelectionInterval(viewRow, viewRow);
				}
			}
		}

		// We make our selection list consistent with the model
		else if (evt.getPropertyName() == "field.model_updated")	{
			if (m_IsListening)	{
				_updateFromModel();
			}
		}
	}
	

	
	/**
	 * Sets up/updates the offset list data
	 */
	@Override
	public void plateMapChanged(PlateMapEvent event) {
		if (event.isFromCurrentProtocol() && 
			(event.getReason() == PlateMapEvent.Reason.FIELD_SHIFT_CHANGED || event.getReason() == PlateMapEvent.Reason.FIELD_SPACING_MODE_CHANGED || event.getReason() == PlateMapEvent.Reason.NEW_FIELD_OFFSETS_SET))	{
			_updateFromModel();
		}
	}
	

	/**
	 * @see com.api.applications.boxer.listeners.CurrentProtocolListener#protocolChange(com.api.applications.boxer.events.CurrentProtocolEvent)
	 */
	@Override
	public void protocolChange(CurrentProtocolEvent event) {
		_updateFromModel();
	}

	
	/**
	 * Just so we sync up our row numbers
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
	    ((DefaultTableModel)m_RowTable.getModel()).fireTableDataChanged(); 
	}



	/**
	 * Applies the fields from the model 
	 */
	private void _updateFromModel()	{
		int[] selectedRows = m_FieldSetupDetailsTable.getSelectedRows();
		DefaultTableModel	tsm = (DefaultTableModel)m_FieldSetupDetailsTable.getModel();
		Vector<Vector<Object>> tableData = _buildTableData();
		// Replacing the data vector resets the column structure, so the renderer and editor are
		// set again just below.
		tsm.setDataVector(tableData, s_ColumnNames);

		// Recreate the renderer and editor
		m_FieldSetupDetailsTable.setDefaultRenderer(Double.class, new OffsetPointValueRenderer());
		m_FieldSetupDetailsTable.setDefaultEditor(Double.class, new OffsetPointValueEditor());
		
		// Selection is restored by view index. It is only correct when the rows keep the same
		// position, and indices beyond the new row count are dropped.
		for (int row: selectedRows)	{
			if (row < m_FieldSetupDetailsTable.getRowCount())	{
				m_FieldSetupDetailsTable.getSelectionModel().addSelectionInterval(row, row);
			}
		}
	}

	/**
	 * Builds the model offsets from the table data
	 */
	private Vector<Vector<Double>> _buildModelData()	{
		OffsetPointTableModel model = (OffsetPointTableModel)m_FieldSetupDetailsTable.getModel();
		Vector<Vector<Double>>	modelData = new Vector<Vector<Double>>();
		// Rebuilds the full offset list from the table in model row order, which is the same as
		// the field index order; column 0, the well ID, is skipped.
		for (Vector<Object> o: (Vector<Vector<Object>>)(Vector<?>)model.getDataVector())	{
			Vector<Double> offset = new Vector<Double>();
			offset.add((Double)o.get(1));
			offset.add((Double)o.get(2));
			modelData.add(offset);
		}
		return modelData;
	}
	
	
	/**
	 * Gets the column data based on our field panel offsets
	 */
	private Vector<Vector<Object>> _buildTableData()	{
		// Translate from field index to well Id/well
		Map<Integer, WellInfo> fieldToWellMap = m_Model.buildFieldToWellMap();
		Vector<Vector<Object>>	tableData = new Vector<Vector<Object>>();
		int fieldIndex = 0;
		for (Vector<Double> off: m_Model.getPanelOffsets())	{
			// The row index in the table is the field index in the model.
			WellInfo	wellInfo = fieldToWellMap.get(new Integer(fieldIndex));
			Vector<Object> rowData = new Vector<Object>();
			// Fields that have no well mapped to them are shown as "??".
			String strWellID = wellInfo == null ? "??" : wellInfo.getWellID();
			rowData.add(strWellID);
			// Each offset vector is expected to hold exactly the X and Y values, which fill
			// columns 1 and 2.
			rowData.addAll(off);
			tableData.add(rowData);
			fieldIndex++;
		}
		return tableData;
	}

	
	// -- Utility: Row sorting comparator --
	// --------------------------------------------------------------------------------------------
	private class PointListSorter extends TableRowSorter<OffsetPointTableModel>	{
		public PointListSorter(OffsetPointTableModel m) {
			super(m);
			setComparator(0, m_Model.getWellIdComparator());
		}
		@Override public void allRowsChanged() {
			// Set the resulting sort order back to us!
			_resort();
		}
		@Override
		public void modelStructureChanged() {
			this._resort();
		}

		private void _resort() {
			// Restores the default ascending sort on the well column when no sort keys are set, so
			// rows stay ordered by well after every full data reset. Because of operator
			// precedence the POINTLIST check only guards the null case; an empty key list re-sorts
			// in any mode.
			if	( (m_Model.getType() == FieldSetupModel.FieldSpacingType.POINTLIST && getSortKeys() == null) || getSortKeys().isEmpty())	{
				Vector<SortKey> myScope = new Vector<SortKey>();
				myScope.add(new SortKey(0, SortOrder.ASCENDING));
				setSortKeys(myScope);
			}
			sort();
		}
	}

	
	
	// Entries in a table model that can be reordered (which is also the same as the panel index ordering). 
	private interface	Reorderable	{
		public	void	reorder(int fromIndex, int toIndex);
	}
	
	// -- Utility: Table Model for custom field/well points --
	// --------------------------------------------------------------------------------------------
	private class OffsetPointTableModel extends DefaultTableModel implements Reorderable	{
		
		public OffsetPointTableModel(Vector<Vector<Object>> modelData) {
			super(modelData, s_ColumnNames);
		}
		
		@Override	// Cheat so the column of doubles are rendered right justified
		public Class<?> getColumnClass(int column) {
			if (column == 0)	{
				return String.class;
			}
			return Double.class;
		}
		@Override
		public Object getValueAt(int row, int column) {
			return super.getValueAt(row, column);
		}
		@Override	// Well name is not editable
		public boolean isCellEditable(int row, int column) {
			if (column == 0)	{
				return false;
			}
			return true;
		}
		
		
		@Override
		public void reorder(int fromIndex, int toIndex) {
			Vector<CCDPanelInfo> panelInfoList = m_Model.getPanelInfoList();
			if (fromIndex == toIndex)	{
				return;
			}
			if (toIndex < 0)	{
				// A negative target index is treated as the last position in the list.
				toIndex = panelInfoList.size() - 1;
			}
			if (fromIndex < toIndex)	{
				// Moving down: rotating [from, to) left by one puts the moved entry just before
				// the original toIndex. For example from=1, to=4 turns A,B,C,D,E into A,C,D,B,E,
				// which matches an INSERT_ROWS drop position.
				Collections.rotate(panelInfoList.subList(fromIndex, toIndex), -1);
			}
			else	{
				// Moving up: rotating [to, from] right by one brings the entry at fromIndex to
				// toIndex. For example from=3, to=1 turns A,B,C,D into A,D,B,C.
				Collections.rotate(panelInfoList.subList(toIndex, fromIndex + 1), 1);
			}
			// Renumber field indices
	        for (int i = 0; i < panelInfoList.size(); ++i) {
	            (panelInfoList.get(i)).setFieldIndex(i);
	        }
			// Update the model (and our table data from it)
			m_Model.setPanelInfoList(panelInfoList);
		}


		@Override	// We keep the offsets in sync
		public void setValueAt(Object aValue, int row, int column) {
			if (column == 0)	{
				//ignore well name
				return;
			}
			// A null comes from the editor when the text cannot be parsed, and it leaves the old
			// value unchanged.
			if (aValue == null)	{	// cannot set a point to nothing
				return;
			}
			// The row is a model index here, because JTable converts the view row before it calls
			// setValueAt.
			Vector<Object> cols = (Vector<Object>)getDataVector().get(row);
			cols.set(column, aValue);
			
			// Now update the model
			m_Model.setPanelOffsets(_buildModelData());
		}
	}

	

	// -- Utility: Renderer making certain table entries look right --
	// --------------------------------------------------------------------------------------------
	private class OffsetPointValueRenderer extends DefaultTableCellRenderer	{
		DecimalFormat formatter;
		public OffsetPointValueRenderer()	{
			setHorizontalAlignment(JLabel.RIGHT);
		}
		public void setValue(Object value) {
			if (formatter == null) {
				formatter = new DecimalFormat("0.0");
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}



	// -- Utility: Table cell editors --
	// --------------------------------------------------------------------------------------------
	private class OffsetPointValueEditor extends DefaultCellEditor	{
		
		private NumberFormat doubleFormat;


		public OffsetPointValueEditor() {
			super(new JFormattedTextField());
		}

		@Override	// Returns the edited value as a Double
		public Object getCellEditorValue() {
			JFormattedTextField tf = (JFormattedTextField)getComponent();
			try {
				tf.commitEdit();
			}
			catch (ParseException exc) {
				return null;
			}
			Object o = tf.getValue();
			// A null value is passed on to setValueAt, which then ignores the edit.
			if (o == null)	{
				return null;
			}
			if (o instanceof Double) {
				return o;
			}
			if (o instanceof Number) {
				return new Double(((Number)o).doubleValue());
			}
		    try {
		    	// doubleFormat is never assigned in this class, so this call depends on getValue
		    	// having already returned a Number.
		    	return doubleFormat.parseObject(o.toString());
		    }
		    catch (ParseException exc) {
		    	System.err.println("getCellEditorValue: can't parse o: "+ o);
		    	return null;
		    }
		}

		@Override	// Sets up the edit control
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			
			JFormattedTextField	comp = (JFormattedTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
			if (value != null) {
				// Both display and editing use one decimal place, so 12.345 is shown as "12.3".
				DecimalFormat format = new DecimalFormat("0.0");
				DefaultFormatterFactory factory = new DefaultFormatterFactory(new NumberFormatter(format));
				comp.setFormatterFactory(factory);
				String strVal = format.format((Number)value);
				comp.setHorizontalAlignment(JLabel.RIGHT);
				comp.setText(strVal);
			}
			return comp;
		}
	}


}
